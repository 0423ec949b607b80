/*
 * Makes Cobblemon's party overlay report that it cannot render whenever
 * HordeClient.hidesVanillaHud() is true, so the party panel disappears along with the vanilla HUD.
 */
package fr.ralrovio.mod.mixins.client.cobblemon;

import com.cobblemon.mod.common.client.gui.PartyOverlay;

import fr.ralrovio.mod.client.horde.HordeClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides Cobblemon's party overlay while the Horde client hides the vanilla HUD. */
@Mixin(value = PartyOverlay.Companion.class, remap = false)
public abstract class HordePartyOverlayMixin {
    @Inject(method = "canRender", at = @At("HEAD"), cancellable = true, remap = false)
    private void ralrovio$hideDuringHorde(CallbackInfoReturnable<Boolean> cir) {
        // Setting a return value at HEAD skips the rest of canRender, so none of Cobblemon's own
        // visibility checks run in this state.
        if (HordeClient.hidesVanillaHud()) {
            cir.setReturnValue(false);
        }
    }
}
