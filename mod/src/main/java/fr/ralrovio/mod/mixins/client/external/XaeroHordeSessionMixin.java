/*
 * Forces two MinimapSession visibility getters to return false while
 * XaeroHordeMinimap.overriding() is true, so the minimap stays shown while a screen is open or the
 * debug overlay is up. When it is not overriding, both getters run unchanged.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps Xaero's minimap visible under screens and the debug overlay while the Horde minimap overrides it. */
@Pseudo
@Mixin(targets = "xaero.hud.minimap.module.MinimapSession", remap = false)
public abstract class XaeroHordeSessionMixin {
    /**
     * Both handlers use the same check, so changing the override condition changes screen hiding
     * and debug hiding together.
     */
    @Inject(method = "getHideMinimapUnderScreen", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$showUnderScreens(CallbackInfoReturnable<Boolean> cir) {
        if (XaeroHordeMinimap.overriding()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "getHideMinimapUnderF3", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$showUnderDebug(CallbackInfoReturnable<Boolean> cir) {
        if (XaeroHordeMinimap.overriding()) {
            cir.setReturnValue(false);
        }
    }
}
