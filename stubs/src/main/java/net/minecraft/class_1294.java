// Stand-in for Minecraft: net.minecraft.class_1294.
package net.minecraft;

public class class_1294 {

	/** NIGHT_VISION */
	public static final class_6880<class_1291> field_5925 = new class_6880.class_6883<>(class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("mob_effect")), class_2960.method_60656("night_vision")), new class_1291());
}
