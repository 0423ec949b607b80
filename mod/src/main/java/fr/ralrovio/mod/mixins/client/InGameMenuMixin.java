/*
 * Replaces class_433.method_47632 entirely. It calls method_8525() on field_1687, then either
 * hands method_56134 a class_424 built from field_41613 or calls method_18099(), and finally
 * passes a new class_442 to method_1507.
 */
package fr.ralrovio.mod.mixins.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_424;
import net.minecraft.class_433;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_433.class)
public class InGameMenuMixin {
    @Shadow
    private static class_2561 field_41613;

    @Overwrite
    private void method_47632() {
        class_310 client = class_310.method_1551();
        // Captured before method_8525 runs, so the branch uses the earlier value.
        boolean singleplayer = client.method_1542();
        client.field_1687.method_8525();
        if (singleplayer) {
            client.method_56134(new class_424(field_41613));
        } else {
            client.method_18099();
        }

        class_442 titleScreen = new class_442();
        client.method_1507(titleScreen);
    }
}
