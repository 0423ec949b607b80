/*
 * Applies the queued camera shakes to the view, where vanilla tilts it when the player is hurt:
 * CameraShakeClientService.tick moves and rolls the world matrices by the shakes still running.
 */
package fr.ralrovio.mod.mixins.client;

import com.llamalad7.mixinextras.sugar.Local;

import fr.ralrovio.mod.client.RalrovioClient;

import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shakes the world view by the shakes the server asked for.
 */
@Mixin(class_757.class)
public abstract class CameraShakeMixin {

    @Inject(method = "renderWorld", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/render/GameRenderer;tiltViewWhenHurt(Lnet/minecraft/client/util/math/MatrixStack;F)V", shift = At.Shift.AFTER))
    private void ralrovio$cameraShake(class_9779 tickCounter, CallbackInfo ci, @Local class_4587 matrices) {
        RalrovioClient client = RalrovioClient.getInstance();
        if (client != null && client.getShakeService() != null) client.getShakeService().tick(tickCounter.method_60636(), matrices);
    }
}
