/*
 * Notifies XaeroHordeMinimap at the start of every XaeroMinimapCore.handleRenderModOverlay call,
 * so each HUD overlay pass is reported. The injection never cancels or changes the call.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports each Xaero HUD overlay pass to the Horde minimap. */
@Pseudo
@Mixin(targets = "xaero.common.core.XaeroMinimapCore", remap = false)
public abstract class XaeroHordeHudPassMixin {
    /**
     * The handler is static because the target method is, and Mixin requires the two to match.
     */
    @Inject(method = "handleRenderModOverlay", at = @At("HEAD"), remap = false, require = 0)
    private static void ralrovio$countHudPass(CallbackInfo ci) {
        XaeroHordeMinimap.onHudPass();
    }
}
