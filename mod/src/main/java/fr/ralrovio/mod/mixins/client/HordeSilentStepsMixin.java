/*
 * Rewrites the player's getMoveEffect result after vanilla has computed it. While
 * HordeClient.silencesSteps() holds, the result becomes class_1297.class_5799.field_28632.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns the player's move effect into none while the Horde client silences
 * steps, so no footstep sounds are played.
 */
@Mixin(class_1657.class)
public abstract class HordeSilentStepsMixin {

    @Inject(method = "getMoveEffect", at = @At("RETURN"), cancellable = true)
    private void ralrovio$noFootsteps(CallbackInfoReturnable<class_1297.class_5799> cir) {
        // Only results whose method_33578() is true are replaced. Results where it is already
        // false are returned unchanged, whatever the flag says.
        if (cir.getReturnValue().method_33578() && HordeClient.silencesSteps()) {
            cir.setReturnValue(class_1297.class_5799.field_28632);
        }
    }
}
