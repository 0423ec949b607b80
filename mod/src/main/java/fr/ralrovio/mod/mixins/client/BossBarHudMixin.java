/*
 * Raises the second int local stored in class_337.render by 21 for each boss bar message that
 * RalrovioClient holds. The value is left unchanged when the client or its message list is null.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.RalrovioClient;

import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_337.class)
public class BossBarHudMixin {

    @ModifyVariable(
            method = "render",
            at = @At("STORE"),
            ordinal = 1
    )
    private int modifyHeight(int i) {
        RalrovioClient client = RalrovioClient.getInstance();
        if(client != null && client.getBossBarMessages() != null) {
            // For example, with 2 messages a stored value of 12 becomes 12 + 42 = 54.
            return i + (21 * client.getBossBarMessages().size());
        }
        return i;
    }

}
