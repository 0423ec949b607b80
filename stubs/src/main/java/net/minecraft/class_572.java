// Stand-in for Minecraft: net.minecraft.class_572.
package net.minecraft;

public class class_572<T> {
	/** copyStateTo: hands this model's part poses to the other model (the stand-in model has no parts). */
	public void method_2818(class_572<T> model) {
	}
}
