/*
 * Cancels the boss bar overlay's render at its head on every frame where
 * HordeClient.hidesVanillaHud() is true. The check runs on each render call, so the bars come back
 * as soon as that flag clears.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeClient;

import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the vanilla boss bars while the Horde client hides the vanilla HUD.
 */
@Mixin(class_337.class)
public abstract class HordeBossBarHudMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void ralrovio$hideDuringHorde(class_332 context, CallbackInfo ci) {
        if (HordeClient.hidesVanillaHud()) ci.cancel();
    }
}
