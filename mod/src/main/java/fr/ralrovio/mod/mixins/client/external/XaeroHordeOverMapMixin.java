/*
 * Copies the projection inputs of Xaero's over-map element renderer into XaeroHordeMinimap at the
 * start of each prepareRender call, together with the handler instance, so Horde markers can be
 * placed with the same projection.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Captures Xaero's over-map projection inputs for the Horde markers. */
@Pseudo
@Mixin(targets = "xaero.hud.minimap.element.render.over.MinimapElementOverMapRendererHandler", remap = false)
public abstract class XaeroHordeOverMapMixin {
    /**
     * Only ps, pc, zoom, halfViewW, circle and minimapScale are forwarded. specW, specH and
     * halfViewH are declared only so the handler signature matches the target.
     */
    @Inject(method = "prepareRender", at = @At("HEAD"), remap = false, require = 0)
    private void ralrovio$captureProjection(double ps, double pc, double zoom, int specW, int specH,
                                              int halfViewW, int halfViewH, boolean circle,
                                              float minimapScale, CallbackInfo ci) {
        XaeroHordeMinimap.prepare(this, ps, pc, zoom, halfViewW, circle, minimapScale);
    }
}
