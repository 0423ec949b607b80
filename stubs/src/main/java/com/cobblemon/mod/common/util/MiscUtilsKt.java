// Stand-in for Cobblemon: com.cobblemon.mod.common.util.MiscUtilsKt.
package com.cobblemon.mod.common.util;

public class MiscUtilsKt {
	/** The colour 0xAARRGGBB as red, green, blue, alpha in 0..1. */
	public static org.joml.Vector4f toRGBA(int color) { return new org.joml.Vector4f((color >> 16 & 0xFF) / 255F, (color >> 8 & 0xFF) / 255F, (color & 0xFF) / 255F, (color >>> 24) / 255F); }
}
