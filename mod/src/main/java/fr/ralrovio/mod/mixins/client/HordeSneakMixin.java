/*
 * Runs at the end of the keyboard input tick and forces field_3903, inherited from class_744, to
 * false while HordeClient.replacesSneak() holds.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_743;
import net.minecraft.class_744;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the sneak input after the keyboard input has been computed, while the
 * Horde dash replaces sneaking.
 */
@Mixin(class_743.class)
public abstract class HordeSneakMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void ralrovio$dashReplacesSneak(boolean slowDown, float slowDownFactor, CallbackInfo ci) {
        // TAIL matters here, because the tick sets field_3903 itself and an earlier write would be
        // lost. The cast through Object is needed because this mixin class is not declared as a
        // class_744.
        if (HordeClient.replacesSneak()) {
            ((class_744) (Object) this).field_3903 = false;   // class_744.field_3903 = sneaking
        }
    }
}
