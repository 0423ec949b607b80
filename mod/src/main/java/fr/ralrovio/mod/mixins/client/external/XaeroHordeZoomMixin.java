/*
 * Replaces the target zoom that Xaero's MinimapProcessor reports with XaeroHordeMinimap.zoom()
 * whenever that value is positive.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Forces the Horde minimap zoom in Xaero's map processor when one is set. */
@Pseudo
@Mixin(targets = "xaero.common.minimap.MinimapProcessor", remap = false)
public abstract class XaeroHordeZoomMixin {
    @Inject(method = "getTargetZoom", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$arenaZoom(CallbackInfoReturnable<Double> cir) {
        double zoom = XaeroHordeMinimap.zoom();
        // Zero or negative means no Horde zoom. For example, 0.0 lets getTargetZoom compute
        // Xaero's own value, while 2.0 is returned as is.
        if (zoom > 0.0) {
            cir.setReturnValue(zoom);
        }
    }
}
