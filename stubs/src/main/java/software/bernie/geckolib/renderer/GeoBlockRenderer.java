// Stand-in for GeckoLib: software.bernie.geckolib.renderer.GeoBlockRenderer.
package software.bernie.geckolib.renderer;

import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_827;

import org.joml.Quaternionf;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** Renders a GeckoLib block entity. */
public class GeoBlockRenderer<T extends class_2586 & GeoAnimatable> implements GeoRenderer<T>, class_827<T> {
	protected final GeoModel<T> model;
	protected T animatable;
	/**
	 * No code in this class applies scaleWidth or scaleHeight, and nothing runs the animation
	 * controllers; GeckoLib's block renderer scales, centres and animates the model before
	 * drawing.
	 */
	protected float scaleWidth = 1;
	protected float scaleHeight = 1;

	public GeoBlockRenderer(GeoModel<T> model) {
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

	public GeoBlockRenderer<T> withScale(float scale) {
		return withScale(scale, scale);
	}

	public GeoBlockRenderer<T> withScale(float scaleWidth, float scaleHeight) {
		this.scaleWidth = scaleWidth;
		this.scaleHeight = scaleHeight;
		return this;
	}

	/** render */
	@Override
	public void method_3569(T animatable, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight, int packedOverlay) {
		this.animatable = animatable;
		defaultRender(poseStack, animatable, bufferSource, null, null, partialTick, packedLight);
	}

	/** Turns the pose to the block's facing (north is unrotated). */
	protected void rotateBlock(class_2350 facing, class_4587 poseStack) {
		// Up and down stay unrotated here, while GeckoLib tilts them about the x axis.
		float degrees = facing == class_2350.field_11035 ? 180 : facing == class_2350.field_11039 ? 90 : facing == class_2350.field_11034 ? 270 : 0;
		if (degrees != 0) poseStack.method_22907(new Quaternionf().rotationY((float) Math.toRadians(degrees)));
	}
}
