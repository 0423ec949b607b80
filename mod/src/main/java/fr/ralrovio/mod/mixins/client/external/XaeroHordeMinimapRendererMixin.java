/*
 * Lets XaeroHordeMinimap steer Xaero's renderMinimap. It can cancel the whole call. It also
 * rewrites the shape, lockedNorth and mainEntityAs locals as they are stored, plus each read of
 * the mainEntityAs settings field. Every hook forwards Xaero's computed value and uses whatever
 * XaeroHordeMinimap returns, so Xaero's value survives only where that helper hands it back
 * unchanged.
 */
package fr.ralrovio.mod.mixins.client.external;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adjusts Xaero's main minimap renderer while the Horde minimap is active. */
@Pseudo
@Mixin(targets = "xaero.common.minimap.render.MinimapRenderer", remap = false)
public abstract class XaeroHordeMinimapRendererMixin {
    @Inject(method = "renderMinimap", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void ralrovio$startMinimap(CallbackInfo ci) {
        // Cancelling at HEAD skips the rest of renderMinimap, including every variable hook below.
        if (XaeroHordeMinimap.skipMinimap()) {
            ci.cancel();
        }
    }

    /**
     * STORE with a name targets each assignment to the local with that name. That name only
     * resolves when the target carries local variable names; otherwise require = 0 lets the hook
     * apply nowhere without failing.
     */
    @ModifyVariable(method = "renderMinimap", at = @At("STORE"), name = "shape", remap = false, require = 0)
    private int ralrovio$roundMinimap(int shape) {
        return XaeroHordeMinimap.shape(shape);
    }

    @ModifyVariable(method = "renderMinimap", at = @At("STORE"), name = "lockedNorth", remap = false, require = 0)
    private boolean ralrovio$turningMinimap(boolean lockedNorth) {
        return XaeroHordeMinimap.lockedNorth(lockedNorth);
    }

    @ModifyVariable(method = "renderMinimap", at = @At("STORE"), name = "mainEntityAs", remap = false, require = 0)
    private int ralrovio$playerArrow(int mainEntityAs) {
        return XaeroHordeMinimap.mainEntityAs(mainEntityAs);
    }

    /**
     * mainEntityAs is filtered both where the local is stored and where the ModSettings field is
     * read, so code reading the setting directly sees the same replaced value.
     */
    @ModifyExpressionValue(
        method = "renderMinimap",
        at = @At(value = "FIELD", target = "Lxaero/common/settings/ModSettings;mainEntityAs:I", opcode = Opcodes.GETFIELD, remap = false),
        remap = false,
        require = 0
    )
    private int ralrovio$playerArrowSetting(int mainEntityAs) {
        return XaeroHordeMinimap.mainEntityAs(mainEntityAs);
    }
}
