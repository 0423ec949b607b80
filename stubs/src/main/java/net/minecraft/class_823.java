// Stand-in for Minecraft: net.minecraft.class_823.
package net.minecraft;

/** BannerBlockEntityRenderer */
public class class_823 {
	/** renderCanvas: the stand-in draws the canvas part in the base sprite; the pattern layers are not drawn */
	public static void method_29999(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, class_630 canvas, class_4730 baseSprite, boolean isBanner, class_1767 color, class_9307 patterns) {
	}
}
