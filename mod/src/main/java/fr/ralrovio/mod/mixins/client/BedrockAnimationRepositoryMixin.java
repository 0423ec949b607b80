/*
 * Intercepts BedrockAnimationRepository.getAnimation before its body runs. The animation is looked
 * up with getAnimationOrNull, and when that returns null the mixin logs a warning and ends the
 * call with a shared placeholder that has no effect keyframes and no bone timelines. When the
 * lookup succeeds, the original method runs unchanged.
 */
package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationRepository;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockBoneTimeline;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockEffectKeyframe;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns an empty fallback animation when a requested animation is missing.
 */
@Mixin(value = BedrockAnimationRepository.class, remap = false)
public class BedrockAnimationRepositoryMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("RalrovioAnimationFix");
    /**
     * Created on the first missing animation, then reused for every later miss whatever name was
     * requested.
     */
    private static BedrockAnimation emptyAnimation = null;

    /**
     * Returns an empty animation to prevent crashes when animations are missing.
     */
    private static BedrockAnimation getEmptyAnimation(String animationName) {
        // The animationName argument plays no part here; every caller receives the same instance.
        if (emptyAnimation == null) {
            // Create an empty animation instance with no effects and no bone timelines
            List<BedrockEffectKeyframe> emptyEffects = Collections.emptyList();
            Map<String, BedrockBoneTimeline> emptyTimelines = Collections.emptyMap();
            // Built from empty effect and timeline collections, so the placeholder holds no
            // keyframes or bones to play.
            emptyAnimation = new BedrockAnimation(false, 0.0, emptyEffects, emptyTimelines);
            emptyAnimation.setName("empty_fallback_animation");
        }
        return emptyAnimation;
    }

    @Inject(method = "getAnimation", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onGetAnimation(String fileName, String animationName, CallbackInfoReturnable<BedrockAnimation> cir) {
        // Check if animation exists
        BedrockAnimation animation = BedrockAnimationRepository.INSTANCE.getAnimationOrNull(fileName, animationName);

        if (animation == null) {
            LOGGER.warn("Animation '{}' not found in group '{}'. Returning empty animation as fallback.", animationName, fileName);
            // Setting a return value on this cancellable HEAD injection skips the original method
            // body.
            cir.setReturnValue(getEmptyAnimation(animationName));
        }
    }
}
