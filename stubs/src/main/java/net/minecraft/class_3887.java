// Stand-in for Minecraft: net.minecraft.class_3887.
package net.minecraft;

public abstract class class_3887<T, M> {
	private final class_3883<T, M> field_17155;

	public class_3887(class_3883<T, M> context) {
		this.field_17155 = context;
	}

	/** getContextModel */
	public M method_17165() { return field_17155.method_4038(); }

	/** render */
	public abstract void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);
}
