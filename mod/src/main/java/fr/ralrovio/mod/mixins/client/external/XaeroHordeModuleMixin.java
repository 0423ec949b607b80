/*
 * Gives XaeroHordeMinimap the first say over the transform any Xaero HudModule uses. A non-null
 * result from transform(this) is returned at once and Xaero's own logic is skipped, while null
 * lets getUsedTransform run normally.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Overrides the transform of Xaero HUD modules when the Horde minimap supplies one. */
@Pseudo
@Mixin(targets = "xaero.hud.module.HudModule", remap = false)
public abstract class XaeroHordeModuleMixin {
    @Inject(method = "getUsedTransform", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$hordeCorner(CallbackInfoReturnable<Object> cir) {
        // The value travels as Object, so XaeroHordeMinimap must return an instance of the type
        // getUsedTransform declares.
        Object transform = XaeroHordeMinimap.transform(this);
        if (transform != null) {
            cir.setReturnValue(transform);
        }
    }
}
