// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockPoseAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockPoseAnimation extends com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation {
	private final BedrockAnimation animation;
	public BedrockPoseAnimation(BedrockAnimation animation) { this.animation = animation; }
	public BedrockAnimation getAnimation() { return animation; }
}
