// Stand-in for GeckoLib: software.bernie.geckolib.renderer.GeoRenderer.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.util.RenderUtil;

/** The render pipeline: preRender, actuallyRender (bones, cubes, quads), doPostRenderCleanup. */
public interface GeoRenderer<T extends GeoAnimatable> {
	GeoModel<T> getGeoModel();

	T getAnimatable();

	default class_2960 getTextureLocation(T animatable) {
		return getGeoModel().getTextureResource(animatable, this);
	}

	default class_1921 getRenderType(T animatable, class_2960 texture, class_4597 bufferSource, float partialTick) {
		return getGeoModel().getRenderType(animatable, texture);
	}

	default int getPackedOverlay(T animatable, float u, float partialTick) {
		return class_4608.field_21444;
	}

	default long getInstanceId(T animatable) {
		return animatable.hashCode();
	}

	/** Draws the model: pre-render, the bones, then the cleanup. */
	default void defaultRender(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType, class_4588 buffer, float partialTick, int packedLight) {
		poseStack.method_22903();
		BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable, this));
		if (renderType == null) renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
		if (buffer == null && renderType != null && bufferSource != null) buffer = bufferSource.getBuffer(renderType);
		int packedOverlay = getPackedOverlay(animatable, 0, partialTick);
		// A model that is missing from the cache is skipped without drawing. GeckoLib's
		// getBakedModel throws for a missing model file.
		if (model != null) {
			// Colour is always -1, which is opaque white. GeckoLib takes it from the renderer's
			// getRenderColor.
			preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, -1);
			actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight, packedOverlay, -1);
		}
		poseStack.method_22909();
		doPostRenderCleanup();
	}

	default void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
	}

	default void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_1921 renderType, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
		for (GeoBone bone : model.topLevelBones()) {
			renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
		}
	}

	default void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
		poseStack.method_22903();
		// Each bone moves only by its position and scale, and its rotation and pivot are ignored.
		// Hidden bones still draw here, while GeckoLib rotates each bone about its pivot and skips
		// hidden ones.
		poseStack.method_46416(bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
		poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
		if (buffer != null) renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
		for (GeoBone child : bone.getChildBones()) {
			renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
		}
		poseStack.method_22909();
	}

	default void renderCubesOfBone(class_4587 poseStack, GeoBone bone, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
		for (GeoCube cube : bone.getCubes()) {
			poseStack.method_22903();
			renderCube(poseStack, cube, buffer, packedLight, packedOverlay, colour);
			poseStack.method_22909();
		}
	}

	default void renderCube(class_4587 poseStack, GeoCube cube, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
		RenderUtil.translateToPivotPoint(poseStack, cube);
		RenderUtil.rotateMatrixAroundCube(poseStack, cube);
		RenderUtil.translateAwayFromPivotPoint(poseStack, cube);
		Matrix3f normalisedPoseState = poseStack.method_23760().method_23762();
		Matrix4f poseState = new Matrix4f(poseStack.method_23760().method_23761());
		for (GeoQuad quad : cube.quads()) {
			if (quad == null) continue;
			Vector3f normal = normalisedPoseState.transform(new Vector3f(quad.normal()));
			RenderUtil.fixInvertedFlatCube(cube, normal);
			createVerticesOfQuad(quad, poseState, normal, buffer, packedLight, packedOverlay, colour);
		}
	}

	/** Writes the quad's four vertices: position, colour, uv, overlay, light, normal. */
	default void createVerticesOfQuad(GeoQuad quad, Matrix4f poseState, Vector3f normal, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
		for (GeoVertex vertex : quad.vertices()) {
			Vector3f position = vertex.position();
			buffer.method_22918(poseState, position.x(), position.y(), position.z())
					.method_39415(colour)
					.method_22913(vertex.texU(), vertex.texV())
					.method_22922(packedOverlay)
					.method_60803(packedLight)
					.method_22914(normal.x(), normal.y(), normal.z());
		}
	}

	default void scaleModelForRender(float widthScale, float heightScale, class_4587 poseStack, T animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
		if (widthScale != 1 || heightScale != 1) poseStack.method_22905(widthScale, heightScale, widthScale);
	}

	default void doPostRenderCleanup() {
	}
}
