/*
 * One mixin applies to both Xaero waypoint renderers, the map one and the world one. It makes
 * shouldRender return false while XaeroHordeMinimap.overriding() is true, which hides waypoints in
 * both places.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides Xaero waypoints while the Horde minimap overrides the minimap. */
@Pseudo
@Mixin(targets = {
    "xaero.hud.minimap.waypoint.render.WaypointMapRenderer",
    "xaero.hud.minimap.waypoint.render.world.WaypointWorldRenderer"
}, remap = false)
public abstract class XaeroHordeWaypointsMixin {
    // The same method name is targeted in both classes, and require = 0 tolerates either class
    // lacking it instead of failing the load.
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$hideWaypoints(CallbackInfoReturnable<Boolean> cir) {
        if (XaeroHordeMinimap.overriding()) {
            cir.setReturnValue(false);
        }
    }
}
