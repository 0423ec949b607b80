// Stand-in for Minecraft: net.minecraft.class_5253.
package net.minecraft;

public class class_5253 {
	/** Argb */
	public static class class_5254 {
		/** fullAlpha: the colour made opaque */
		public static int method_57174(int argb) { return argb | 0xFF000000; }
	}
	/** Abgr */
	public static class class_8045 {
		/** toAbgr: swaps the red and blue channels of an ARGB colour */
		public static int method_60675(int argb) { return argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF; }
	}
}
