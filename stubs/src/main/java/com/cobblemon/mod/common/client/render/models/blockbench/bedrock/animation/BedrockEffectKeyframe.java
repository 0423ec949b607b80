// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockEffectKeyframe.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

/**
 * Empty in this stub, unlike Cobblemon's class, which has a keyframe time and runs an effect.
 */
public class BedrockEffectKeyframe {
}
