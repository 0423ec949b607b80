/*
 * Makes canSprint return false from its head while HordeClient.blocksSprint() holds, so the
 * original checks never run. When the flag is off, the original method decides as usual.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the player from sprinting while the Horde client blocks sprinting.
 */
@Mixin(class_746.class)
public abstract class HordeSprintMixin {

    @Inject(method = "canSprint", at = @At("HEAD"), cancellable = true)
    private void ralrovio$noSprintInRuns(CallbackInfoReturnable<Boolean> cir) {
        if (HordeClient.blocksSprint()) cir.setReturnValue(false);
    }
}
