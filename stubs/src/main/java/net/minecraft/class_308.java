// Stand-in for Minecraft: net.minecraft.class_308.
package net.minecraft;

public class class_308 {

	/** enableGuiDepthLighting */
	public static void method_24210() {
	}
	/** disableGuiDepthLighting */
	public static void method_24211() {
	}
}
