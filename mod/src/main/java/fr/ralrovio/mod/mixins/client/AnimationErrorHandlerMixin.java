/*
 * Runs when ClientMoLangFunctions.animationFunctions returns and edits the returned map in place.
 * Each function is replaced by a wrapper that calls the original. If the original throws an
 * Exception, the wrapper logs a warning naming the function and returns null instead.
 */
package fr.ralrovio.mod.mixins.client;

import com.bedrockk.molang.runtime.MoParams;
import com.cobblemon.mod.common.client.ClientMoLangFunctions;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;

import java.util.HashMap;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Wraps all animation functions to catch errors gracefully.
 */
@Mixin(value = ClientMoLangFunctions.class, remap = false)
public class AnimationErrorHandlerMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("AnimationErrorHandler");

    @Inject(method = "animationFunctions", at = @At("RETURN"), remap = false)
    private static void wrapAnimationFunctions(PosableModel model, CallbackInfoReturnable<HashMap<String, Function<MoParams, Object>>> cir) {
        // The caller's own map is edited, so whoever receives this return value gets the wrapped
        // functions.
        HashMap<String, Function<MoParams, Object>> functions = cir.getReturnValue();

        // Create wrapped versions of all functions
        HashMap<String, Function<MoParams, Object>> wrappedFunctions = new HashMap<>();

        // Wrappers go into a separate map and are copied back after the loop, so the source map is
        // not altered while forEach iterates it.
        functions.forEach((name, function) -> {
            Function<MoParams, Object> safeFunction = params -> {
                try {
                    return function.apply(params);
                } catch (Exception e) {
                    LOGGER.warn("Animation function '{}' failed, skipping: {}", name, e.getMessage());
                    // null becomes the function's result in place of the failed value. Only
                    // Exception is caught, so Errors still propagate.
                    return null;
                }
            };
            wrappedFunctions.put(name, safeFunction);
        });

        // Replace the original functions with wrapped versions
        functions.clear();
        // After the clear, the map holds the same keys as before, each bound to its wrapper.
        functions.putAll(wrappedFunctions);
    }
}
