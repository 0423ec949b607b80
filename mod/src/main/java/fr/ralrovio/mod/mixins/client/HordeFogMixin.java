/*
 * Narrows the shader fog once vanilla applyFog has finished. It acts only for one fog type and one
 * camera submersion value, and only when HordeScenery.fogRange() returns a range. The start and
 * end are then each lowered to the scenery's values.
 */
package fr.ralrovio.mod.mixins.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.horde.HordeScenery;

import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tightens the terrain fog to the Horde scenery's range when the camera is not
 * submerged. Runs after {@code applyFog} has set the base values and only ever
 * tightens the fog, so anything that already brings it closer still wins.
 */
@Mixin(class_758.class)
public abstract class HordeFogMixin {

    @Inject(method = "applyFog", at = @At("TAIL"))
    private static void ralrovio$hordeFog(class_4184 camera,
                                            class_758.class_4596 fogType, float viewDistance, boolean thickFog,
                                            float tickDelta, CallbackInfo ci) {
        // Only fog type field_20946 with submersion value field_27888 passes. Every other
        // combination keeps vanilla fog untouched.
        if (fogType != class_758.class_4596.field_20946) return;
        if (camera.method_19334() != class_5636.field_27888) return;

        float[] fog = HordeScenery.fogRange();
        if (fog == null) return;

        // Each bound takes the minimum, with fog[0] as the start and fog[1] as the end. For
        // example, a vanilla end of 192 and a scenery end of 48 gives 48, while a scenery end of
        // 300 leaves 192.
        RenderSystem.setShaderFogStart(Math.min(RenderSystem.getShaderFogStart(), fog[0]));
        RenderSystem.setShaderFogEnd(Math.min(RenderSystem.getShaderFogEnd(), fog[1]));
    }
}
