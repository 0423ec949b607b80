// Stand-in for Minecraft: net.minecraft.class_5602.
package net.minecraft;

/** EntityModelLayers */
public class class_5602 {
	/** BANNER */
	public static final class_5601 field_27678 = new class_5601(class_2960.method_60656("banner"), "main");
}
