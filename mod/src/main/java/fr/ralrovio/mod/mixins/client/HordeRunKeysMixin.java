/*
 * The game's key-code map holds one binding a key code, and the run keys share theirs with vanilla
 * ones (the dash is on Left Shift, as sneak is). So HordeClient.isRunKey keeps the run keys out of
 * that map whenever updateKeysByCode rebuilds it (after the options load, and on each rebinding),
 * and a key keeps doing what it did. Each press of a key then also counts for the run keys that
 * HordeClient.runKeysOn returns for it, which is none with no run.
 */
package fr.ralrovio.mod.mixins.client;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import fr.ralrovio.mod.client.horde.HordeClient;

import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Presses the Horde run keys alongside whatever binding holds the pressed key.
 */
@Mixin(class_304.class)
public abstract class HordeRunKeysMixin {

    @WrapWithCondition(method = "updateKeysByCode", at = @At(value = "INVOKE", target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"))
    private static boolean ralrovio$runKeysHoldNoCode(Map<?, ?> keysByCode, Object key, Object binding) {
        return !HordeClient.isRunKey((class_304) binding);
    }

    @Inject(method = "onKeyPressed", at = @At("HEAD"))
    private static void ralrovio$pressRunKeys(class_3675.class_306 key, CallbackInfo ci) {
        for (class_304 runKey : HordeClient.runKeysOn(key)) {
            HordeRunKeyAccessor counter = (HordeRunKeyAccessor) runKey;
            counter.ralrovio$setTimesPressed(counter.ralrovio$getTimesPressed() + 1);
        }
    }
}
