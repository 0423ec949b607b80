// Stand-in for Minecraft: net.minecraft.class_918.
package net.minecraft;

/** ItemRenderer */
public class class_918 {
	/** renderItem(stack, mode, light, overlay, matrices, vertexConsumers, world, seed): a render call, a no-op in the stand-in */
	public void method_23178(class_1799 stack, class_811 renderMode, int light, int overlay, class_4587 matrices, class_4597 vertexConsumers, class_1937 world, int seed) {
	}
}
