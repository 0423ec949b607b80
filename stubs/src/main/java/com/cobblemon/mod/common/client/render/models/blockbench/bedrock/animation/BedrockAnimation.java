// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockAnimation {
	private final boolean shouldLoop;
	private final double animationLength;
	private final java.util.List<BedrockEffectKeyframe> effects;
	private final java.util.Map<String, BedrockBoneTimeline> boneTimelines;
	/** The animation's full name, set when loaded (null until then). */
	private String name;
	public BedrockAnimation(boolean shouldLoop, double animationLength, java.util.List<BedrockEffectKeyframe> effects, java.util.Map<String, BedrockBoneTimeline> boneTimelines) { this.shouldLoop = shouldLoop; this.animationLength = animationLength; this.effects = effects; this.boneTimelines = boneTimelines; }
	public boolean getShouldLoop() { return shouldLoop; }
	public double getAnimationLength() { return animationLength; }
	public java.util.List<BedrockEffectKeyframe> getEffects() { return effects; }
	public java.util.Map<String, BedrockBoneTimeline> getBoneTimelines() { return boneTimelines; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
