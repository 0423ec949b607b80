// Stand-in for Minecraft: net.minecraft.class_5684.
package net.minecraft;

/** TooltipComponent: one block of a tooltip. */
public interface class_5684 {
	/** getHeight */
	int method_32661();

	/** getWidth */
	int method_32664(class_327 textRenderer);

	/** drawText */
	default void method_32665(class_327 textRenderer, int x, int y, org.joml.Matrix4f matrix, class_4597.class_4598 vertexConsumers) {
	}

	/** drawItems */
	default void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
	}
}
