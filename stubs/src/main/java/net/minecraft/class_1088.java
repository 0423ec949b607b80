// Stand-in for Minecraft: net.minecraft.class_1088.
package net.minecraft;

public class class_1088 {
	/** BANNER_BASE */
	public static final class_4730 field_20847 = new class_4730(class_2960.method_60656("textures/atlas/banner_patterns.png"), class_2960.method_60656("entity/banner_base"));
}
