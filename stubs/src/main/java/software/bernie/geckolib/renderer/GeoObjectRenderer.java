// Stand-in for GeckoLib: software.bernie.geckolib.renderer.GeoObjectRenderer.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** Renders an animatable that is neither an entity, a block entity nor an item. */
public class GeoObjectRenderer<T extends GeoAnimatable> implements GeoRenderer<T> {
	protected final GeoModel<T> model;
	protected T animatable;
	protected float scaleWidth = 1;
	protected float scaleHeight = 1;
	/**
	 * Nothing in this class writes to or reads these matrices or the scale fields. GeckoLib's
	 * object renderer records the render pose and applies the scale before drawing.
	 */
	protected Matrix4f objectRenderTranslations = new Matrix4f();
	protected Matrix4f modelRenderTranslations = new Matrix4f();

	public GeoObjectRenderer(GeoModel<T> model) {
		this.model = model;
	}

	@Override
	public GeoModel<T> getGeoModel() {
		return model;
	}

	@Override
	public T getAnimatable() {
		return animatable;
	}

	public void render(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType, class_4588 buffer, int packedLight, float partialTick) {
		this.animatable = animatable;
		defaultRender(poseStack, animatable, bufferSource, renderType, buffer, partialTick, packedLight);
	}

	/** Poses the bones (animations, then setCustomAnimations) unless re-rendering, then draws them. */
	@Override
	public void actuallyRender(class_4587 poseStack, T animatable, software.bernie.geckolib.cache.object.BakedGeoModel model, class_1921 renderType, class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
		if (!isReRender) getGeoModel().handleAnimations(animatable, getInstanceId(animatable), new software.bernie.geckolib.animation.AnimationState<>(animatable, partialTick, false), partialTick);
		GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
	}
}
