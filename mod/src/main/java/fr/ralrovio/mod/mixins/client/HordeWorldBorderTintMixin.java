/*
 * Reads the camera entity's distance inside the world border as endless while
 * HordeClient.hidesWorldBorderTint() holds, so the vignette never takes the border's warning tint.
 * The vignette itself is still drawn.
 */
package fr.ralrovio.mod.mixins.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Hides the world border tint during a run and in the arena dimension.
 */
@Mixin(class_329.class)
public abstract class HordeWorldBorderTintMixin {

    @ModifyExpressionValue(method = "renderVignetteOverlay", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/border/WorldBorder;getDistanceInsideBorder(Lnet/minecraft/entity/Entity;)D"))
    private double ralrovio$noBorderTint(double distanceInside) {
        return HordeClient.hidesWorldBorderTint() ? Double.MAX_VALUE : distanceInside;
    }
}
