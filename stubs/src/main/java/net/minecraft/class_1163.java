// Stand-in for Minecraft: net.minecraft.class_1163.
package net.minecraft;

/** BiomeColors: the stand-in world has the plains biome everywhere. */
public class class_1163 {
	/** getWaterColor */
	public static int method_4961(class_1922 world, class_2338 pos) { return 0x3F76E4; }
	/** getGrassColor */
	public static int method_4962(class_1922 world, class_2338 pos) { return 0x91BD59; }
	/** getFoliageColor */
	public static int method_4966(class_1922 world, class_2338 pos) { return 0x77AB2F; }
}
