// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public class BedrockAnimation {
	private final String name;
	private final double duration;
	public BedrockAnimation(String name, double duration) { this.name = name; this.duration = duration; }
	public String getName() { return name; }
	public double getDuration() { return duration; }
}
