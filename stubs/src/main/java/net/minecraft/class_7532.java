// Stand-in for Minecraft: net.minecraft.class_7532.
package net.minecraft;

public class class_7532 {

	/** draw: the face (and hat layer) of a 64×64 skin at the given size. */
	public static void method_44443(class_332 context, class_2960 texture, int x, int y, int size) {
		context.method_25293(texture, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
		context.method_25293(texture, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
	}
	/** draw(context, skinTextures, ...) */
	public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
		method_44443(context, textures.comp_1626(), x, y, size);
	}
}
