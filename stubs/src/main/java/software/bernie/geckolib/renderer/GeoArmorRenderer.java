// Stand-in for GeckoLib: software.bernie.geckolib.renderer.GeoArmorRenderer.
package software.bernie.geckolib.renderer;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_572;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

/** Draws GeckoLib armor as a biped model, for the entity, stack and slot given to prepForRender. */
@SuppressWarnings("rawtypes")
public class GeoArmorRenderer<A extends class_1792 & GeoItem> extends class_572 implements GeoRenderer<A> {
	protected final GeoModel<A> model;
	protected A animatable;
	protected class_1297 currentEntity;
	protected class_1799 currentStack;
	protected class_1304 currentSlot;
	protected class_572<?> baseModel;
	protected class_4597 bufferSource;
	protected float partialTick;

	public GeoArmorRenderer(GeoModel<A> model) {
		this.model = model;
	}

	@Override
	public GeoModel<A> getGeoModel() { return model; }

	@Override
	public A getAnimatable() { return animatable; }

	public class_1297 getCurrentEntity() { return currentEntity; }
	public class_1799 getCurrentStack() { return currentStack; }
	public class_1304 getCurrentSlot() { return currentSlot; }

	/** Keeps what the next renderToBuffer draws. */
	@SuppressWarnings("unchecked")
	public void prepForRender(class_1297 entity, class_1799 stack, class_1304 slot, class_572<?> baseModel, class_4597 bufferSource,
			float partialTick, float limbSwing, float limbSwingAmount, float netHeadYaw, float headPitch) {
		this.currentEntity = entity;
		this.currentStack = stack;
		this.currentSlot = slot;
		this.baseModel = baseModel;
		this.bufferSource = bufferSource;
		this.partialTick = partialTick;
		this.animatable = (A) stack.method_7909();
	}

	/** renderToBuffer */
	public void method_2828(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int colour) {
		// packedOverlay and colour are dropped, and baseModel and currentSlot are never read.
		// GeckoLib poses the bones from the base model and hides them by slot.
		defaultRender(poseStack, animatable, bufferSource, null, buffer, partialTick, packedLight);
	}
}
