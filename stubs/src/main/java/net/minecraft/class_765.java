// Stand-in for Minecraft: net.minecraft.class_765.
package net.minecraft;

public class class_765 {

	/** getBlockLightCoordinates */
	public static int method_24186(int light) {
		return light >> 4 & 0xFFFF;
	}
	/** getSkyLightCoordinates */
	public static int method_24187(int light) {
		return light >> 20 & 0xFFFF;
	}
	/** pack */
	public static int method_23687(int block, int sky) {
		return block << 4 | sky << 20;
	}
}
