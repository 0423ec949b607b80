// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import com.cobblemon.mod.common.entity.PoseType;

import java.util.Set;

public class Pose {
	private final String poseName;
	private final Set<PoseType> poseTypes;

	public Pose(String poseName, Set<PoseType> poseTypes) {
		this.poseName = poseName;
		this.poseTypes = poseTypes;
	}

	public String getPoseName() { return poseName; }
	public Set<PoseType> getPoseTypes() { return poseTypes; }
	private com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation[] animations = new com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation[0];
	private com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[] quirks = new com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[0];
	private int transformTicks = 10;
	private java.util.Map<String, ?> transitions = new java.util.HashMap<>();
	public Pose(String poseName, Set<PoseType> poseTypes, int transformTicks, java.util.Map<String, ?> transitions, com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation[] animations, com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[] quirks) { this(poseName, poseTypes); this.transformTicks = transformTicks; this.transitions = transitions; this.animations = animations; this.quirks = quirks; }
	public com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation[] getAnimations() { return animations; }
	public com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[] getQuirks() { return quirks; }
	public int getTransformTicks() { return transformTicks; }
	public java.util.Map<String, ?> getTransitions() { return transitions; }
}
