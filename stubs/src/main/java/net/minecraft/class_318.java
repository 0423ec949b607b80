// Stand-in for Minecraft: net.minecraft.class_318.
package net.minecraft;

public class class_318 {
	/** takeScreenshot: an image of the framebuffer's size (the stand-in framebuffer holds no pixels, so it is blank) */
	public static class_1011 method_1663(class_276 framebuffer) { return new class_1011(Math.max(1, framebuffer.field_1480), Math.max(1, framebuffer.field_1477), false); }
}
