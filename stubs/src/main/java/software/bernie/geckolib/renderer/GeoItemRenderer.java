// Stand-in for GeckoLib: software.bernie.geckolib.renderer.GeoItemRenderer.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/** Draws a GeckoLib item (a BuiltinModelItemRenderer). */
public class GeoItemRenderer<A extends class_1792 & GeoAnimatable> implements GeoRenderer<A> {
	protected final GeoModel<A> model;
	protected A animatable;
	protected class_1799 currentItemStack;
	protected class_811 renderPerspective;
	protected boolean useEntityGuiLighting;

	public GeoItemRenderer(GeoModel<A> model) {
		this.model = model;
	}

	@Override
	public GeoModel<A> getGeoModel() { return model; }

	@Override
	public A getAnimatable() { return animatable; }

	public class_1799 getCurrentItemStack() { return currentItemStack; }

	/** Lights the item in GUIs as an entity is lit. */
	public GeoItemRenderer<A> useAlternateGuiLighting() {
		this.useEntityGuiLighting = true;
		return this;
	}

	/** renderByItem */
	@SuppressWarnings("unchecked")
	public void method_3166(class_1799 stack, class_811 transformType, class_4587 poseStack, class_4597 bufferSource, int packedLight, int packedOverlay) {
		this.animatable = (A) stack.method_7909();
		this.currentItemStack = stack;
		this.renderPerspective = transformType;
		// Partial tick is fixed at 0, and renderPerspective and useEntityGuiLighting are never
		// read here. GeckoLib uses the game's partial tick and lights GUI items separately.
		defaultRender(poseStack, animatable, bufferSource, null, null, 0, packedLight);
	}
}
