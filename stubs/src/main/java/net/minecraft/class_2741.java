// Stand-in for Minecraft: net.minecraft.class_2741 (Properties): the shared state properties.
package net.minecraft;

public class class_2741 {
	/** HORIZONTAL_FACING */
	public static final class_2753 field_12481 = class_2753.method_11844("facing", d -> d.method_10166() != class_2350.class_2351.field_11052);
}
