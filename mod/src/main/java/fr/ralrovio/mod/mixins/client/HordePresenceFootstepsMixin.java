/*
 * Makes the optional Presence Footsteps sound engine's isRunning return false from its head while
 * HordeClient.silencesSteps() holds. Otherwise the real method runs. With @Pseudo, remap = false
 * and require = 0, a missing mod or method raises no error, and the hook simply does not apply.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes Presence Footsteps report its sound engine as not running while the
 * Horde client silences steps, so no footstep plays.
 *
 * The footsteps live in an optional mod, so the target is pseudo and allowed
 * to be absent at run time.
 */
@Pseudo
@Mixin(targets = "eu.ha3.presencefootsteps.sound.SoundEngine", remap = false)
public abstract class HordePresenceFootstepsMixin {

    @Inject(method = "isRunning", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private void ralrovio$standStill(CallbackInfoReturnable<Boolean> cir) {
        if (HordeClient.silencesSteps()) cir.setReturnValue(false);
    }
}
