// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.PosableModel.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public class PosableModel {
	/** The render context of the current draw (a @JvmField in Cobblemon). */
	public RenderContext context = new RenderContext();
	private final Bone rootPart;
	private float red = 1F, green = 1F, blue = 1F, alpha = 1F;
	private class_4597 layerBuffers;
	private List<ModelLayer> layers = List.of();

	public PosableModel(Bone rootPart) {
		this.rootPart = rootPart;
	}

	public Bone getRootPart() { return rootPart; }

	/** The model's poses by name, in registration order. */
	private final java.util.Map<String, com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose> poses = new java.util.LinkedHashMap<>();

	public java.util.Map<String, com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose> getPoses() { return poses; }

	/** The first pose made for the type, else the first pose; throws when the model has none. */
	public com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose getFirstSuitablePose(PosableState state, com.cobblemon.mod.common.entity.PoseType type) {
		return poses.values().stream().filter(pose -> type != null && pose.getPoseTypes().contains(type)).findFirst()
			.orElseGet(() -> poses.values().iterator().next());
	}

	public void setContext(RenderContext context) { this.context = context; }

	public float getRed() { return red; }
	public float getGreen() { return green; }
	public float getBlue() { return blue; }
	public float getAlpha() { return alpha; }
	public void setRed(float red) { this.red = red; }
	public void setGreen(float green) { this.green = green; }
	public void setBlue(float blue) { this.blue = blue; }
	public void setAlpha(float alpha) { this.alpha = alpha; }

	/** Poses the parts for the state's current pose and animations; the stand-in has none to apply. */
	public void applyAnimations(class_1297 entity, PosableState state, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch) {
		state.setCurrentModel(this);
	}

	/** Resets every part to its rest pose. */
	public void setDefault() {
	}

	/** Draws the part tree, then the extra layers given by setLayerContext. */
	public void render(RenderContext context, class_4587 stack, class_4588 buffer, int packedLight, int packedOverlay, int color) {
		rootPart.render(context, stack, buffer, packedLight, packedOverlay, color);
	}

	public void setLayerContext(class_4597 buffers, PosableState state, List<ModelLayer> layers) {
		this.layerBuffers = buffers;
		this.layers = layers;
	}

	public void resetLayerContext() {
		this.layerBuffers = null;
		this.layers = List.of();
	}
	/** The pose with this name, or null. */
	public com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose getPose(String name) { return poses.get(name); }
	/** Adds a pose under its name and answers it. */
	public com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose registerPose(String poseName, java.util.Set<com.cobblemon.mod.common.entity.PoseType> poseTypes, kotlin.jvm.functions.Function1<PosableState, Boolean> condition, int transformTicks, int transitionTicks, java.util.Map<String, ?> namedAnimations, kotlin.jvm.functions.Function1<PosableState, kotlin.Unit> onTransitionedInto, com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation[] animations, com.cobblemon.mod.common.client.render.models.blockbench.pose.ModelPartTransformation[] transformedParts, com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[] quirks) { com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose pose = new com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose(poseName, poseTypes, transformTicks, new java.util.HashMap<String, Object>(), animations, quirks); poses.put(poseName, pose); return pose; }
	/** Moves the state to the pose (the stand-in has no transition to play: the pose is taken at once). */
	public void moveToPose(PosableState state, com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose pose) { state.setCurrentPose(pose.getPoseName()); }
	/** The animation the model's poses name so, or null (the stand-in model names none). */
	public com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation getAnimation(PosableState state, String name, com.bedrockk.molang.runtime.MoLangRuntime runtime) { return null; }
}
