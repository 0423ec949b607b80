/*
 * Adds a call at the end of Xaero's minimap element render pass. The call hands the handler
 * instance, the graphics context and the render position to XaeroHordeMinimap.afterElements, so
 * Horde markers are drawn after Xaero's own elements.
 */
package fr.ralrovio.mod.mixins.client.external;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_332;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws Horde markers after Xaero has rendered minimap elements. */
@Pseudo
@Mixin(targets = "xaero.hud.minimap.element.render.MinimapElementRendererHandler", remap = false)
public abstract class XaeroHordeElementPassMixin {
    /**
     * TAIL places the call before the method's return. partialTicks, target,
     * backgroundCoordinateScale and dimension are declared only so the handler signature matches
     * the target, and they are not used.
     */
    @Inject(method = "render", at = @At("TAIL"), remap = false, require = 0)
    private void ralrovio$drawHordeMarkers(class_332 graphics, class_243 renderPos, float partialTicks,
                                             class_276 target, double backgroundCoordinateScale,
                                             class_5321<class_1937> dimension, CallbackInfo ci) {
        XaeroHordeMinimap.afterElements(this, graphics, renderPos);
    }
}
