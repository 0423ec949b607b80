// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.PosableState.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1297;

public class PosableState {
	private PosableModel currentModel;
	private Set<String> currentAspects = new HashSet<>();
	private String currentPose;
	/** Ticks of animation played, and the partial tick of the frame. */
	protected float age;
	protected float currentPartialTicks;

	/** The entity being posed; null for a floating (GUI or block) state. */
	public class_1297 getEntity() { return null; }

	public PosableModel getCurrentModel() { return currentModel; }
	public void setCurrentModel(PosableModel model) { this.currentModel = model; }

	public Set<String> getCurrentAspects() { return currentAspects; }
	public void setCurrentAspects(Set<String> aspects) { this.currentAspects = aspects; }

	public String getCurrentPose() { return currentPose; }
	public void setCurrentPose(String pose) { this.currentPose = pose; }

	public void updatePartialTicks(float partialTicks) { this.currentPartialTicks = partialTicks; }

	/** Takes the current model's first pose for the type. */
	public void setPoseToFirstSuitable(com.cobblemon.mod.common.entity.PoseType type) {
		if (currentModel != null) setCurrentPose(currentModel.getFirstSuitablePose(this, type).getPoseName());
	}

	/** Seconds of animation: (age + partial ticks) / 20. */
	public float getAnimationSeconds() { return (age + currentPartialTicks) / 20F; }
	private com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation primaryAnimation;
	private final java.util.List<com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation> activeAnimations = new java.util.ArrayList<>();
	private final com.bedrockk.molang.runtime.MoLangRuntime runtime = new com.bedrockk.molang.runtime.MoLangRuntime();
	public com.cobblemon.mod.common.api.scheduling.SchedulingTracker getSchedulingTracker() { return null; }
	public com.bedrockk.molang.runtime.MoLangRuntime getRuntime() { return runtime; }
	/** Sets the pose by name; the current model's pose must exist. */
	public void setPose(String pose) { setCurrentPose(pose); }
	public com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation getPrimaryAnimation() { return primaryAnimation; }
	public void setPrimaryAnimation(com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation primaryAnimation) { this.primaryAnimation = primaryAnimation; }
	/** Starts a primary animation now, replacing any other. */
	public void addPrimaryAnimation(com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation primaryAnimation) { primaryAnimation.setStarted(getAnimationSeconds()); this.primaryAnimation = primaryAnimation; }
	public java.util.List<com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation> getActiveAnimations() { return activeAnimations; }
	/** Adds an animation unless preventOverlap answers true for one already running. */
	public void addActiveAnimation(com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation animation, kotlin.jvm.functions.Function1<? super com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation, ?> preventOverlap) { for (com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation running : activeAnimations) if (Boolean.TRUE.equals(preventOverlap.invoke(running))) return; activeAnimations.add(animation); }
	/** Sets the age in ticks. */
	public void updateAge(int age) { this.age = age; }
	public void setCurrentPartialTicks(float partialTicks) { this.currentPartialTicks = partialTicks; }
	public float getCurrentPartialTicks() { return currentPartialTicks; }
}
