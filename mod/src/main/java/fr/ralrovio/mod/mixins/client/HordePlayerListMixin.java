/*
 * Cancels the player list overlay's render at its head on every frame where
 * HordeBigMap.hidesPlayerList() is true, so the Tab key shows the run's map instead. The list comes
 * back as soon as that flag clears.
 */
package fr.ralrovio.mod.mixins.client;

import fr.ralrovio.mod.client.horde.HordeBigMap;

import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_332;
import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the vanilla player list while the Horde map may replace it.
 */
@Mixin(class_355.class)
public abstract class HordePlayerListMixin {

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void ralrovio$mapReplacesList(class_332 context, int scaledWindowWidth, class_269 scoreboard,
                                          class_266 objective, CallbackInfo ci) {
        if (HordeBigMap.hidesPlayerList()) ci.cancel();
    }
}
