/*
 * Overrides part visibility for the local player's model with a bit mask from
 * TrainerProfileEntityRenderContext, so the layers chosen in a preview are drawn instead of the
 * player's own settings.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.trainer.TrainerProfileEntityRenderContext;

import net.minecraft.class_1657;
import net.minecraft.class_1664;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerEntityWardrobeSkinMixin {
    @Inject(method = "isPartVisible", at = @At("HEAD"), cancellable = true)
    private void ralrovio$previewSkinOptions(class_1664 part, CallbackInfoReturnable<Boolean> cir) {
        int mask = TrainerProfileEntityRenderContext.wardrobeSkinLayers();
        // A negative mask means no override is active, and the original method answers.
        if (mask < 0) return;
        // Only the client's field_1724 entity is affected; every other player keeps its own part
        // settings.
        if ((Object) this != class_310.method_1551().field_1724) return;
        // Each part is tested by its method_7430() bit: with mask 0b101, a part whose bit is 0b100
        // is visible and one whose bit is 0b010 is not.
        cir.setReturnValue((mask & part.method_7430()) != 0);
    }
}
