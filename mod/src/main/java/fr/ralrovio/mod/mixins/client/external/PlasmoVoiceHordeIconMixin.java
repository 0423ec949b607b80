/*
 * Cancels PlasmoVoice's HudIconRenderer.onRender at its start whenever
 * HordeClient.hidesVanillaHud() is true, so the speaker icon vanishes along with the vanilla HUD.
 * With require = 0, a missing method leaves PlasmoVoice unaffected.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.horde.HordeClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hides PlasmoVoice's speaker HUD icon while the Horde client hides the vanilla HUD. */
@Pseudo
@Mixin(targets = "su.plo.voice.client.render.voice.HudIconRenderer", remap = false)
public abstract class PlasmoVoiceHordeIconMixin {
    @Inject(method = "onRender", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$hideVoiceIcon(CallbackInfo ci) {
        if (HordeClient.hidesVanillaHud()) {
            ci.cancel();
        }
    }
}
