/*
 * Sends the vertical scroll amount to HordeCamera.scroll before vanilla sees it. When scroll
 * returns true, the vanilla handler is cancelled and the scroll goes no further. When it returns
 * false, vanilla handles the scroll as usual. The horizontal value is ignored.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeCamera;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the scroll wheel drive the Horde camera zoom; the scroll is consumed
 * whenever the camera takes it.
 */
@Mixin(class_312.class)
public abstract class HordeMouseMixin {

    @Inject(method = "onMouseScroll", at = @At("HEAD"), cancellable = true)
    private void ralrovio$hordeZoom(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (HordeCamera.scroll(vertical)) ci.cancel();
    }
}
