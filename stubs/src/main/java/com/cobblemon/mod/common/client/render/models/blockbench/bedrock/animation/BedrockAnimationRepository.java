// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationRepository.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockAnimationRepository {
	public static final BedrockAnimationRepository INSTANCE = new BedrockAnimationRepository();
	/** Animation groups (file names) to their animations by full name, as loaded from the resources. */
	private final java.util.Map<String, java.util.Map<String, BedrockAnimation>> animationGroups = new java.util.HashMap<>();
	public java.util.Map<String, java.util.Map<String, BedrockAnimation>> getAnimationGroups() { return animationGroups; }
	/** The animation, or null when the group or the animation is unknown. */
	public BedrockAnimation getAnimationOrNull(String fileName, String animationName) { java.util.Map<String, BedrockAnimation> group = animationGroups.get(fileName); return group == null ? null : group.get(animationName); }
}
