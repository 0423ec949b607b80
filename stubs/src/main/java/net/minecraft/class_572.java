// Stand-in for Minecraft: net.minecraft.class_572.
package net.minecraft;

public class class_572<T> {
	/** copyStateTo: hands this model's part poses to the other model (the stand-in model has no parts). */
	public void method_2818(class_572<T> model) {
	}
	/** head */
	public final class_630 field_3398 = new class_630(java.util.List.of(), java.util.Map.of());
	/** body */
	public final class_630 field_3391 = new class_630(java.util.List.of(), java.util.Map.of());
	/** rightArm */
	public final class_630 field_3401 = new class_630(java.util.List.of(), java.util.Map.of());
	/** leftArm */
	public final class_630 field_27433 = new class_630(java.util.List.of(), java.util.Map.of());
	/** rightLeg */
	public final class_630 field_3392 = new class_630(java.util.List.of(), java.util.Map.of());
	/** leftLeg */
	public final class_630 field_3397 = new class_630(java.util.List.of(), java.util.Map.of());
}
