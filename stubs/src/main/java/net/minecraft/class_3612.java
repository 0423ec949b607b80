// Stand-in for Minecraft: net.minecraft.class_3612 (Fluids).
package net.minecraft;

public class class_3612 {
	/** EMPTY */
	public static final class_3611 field_15906 = new class_3611();
	/** WATER */
	public static final class_3611 field_15910 = new class_3611();
	/** LAVA */
	public static final class_3611 field_15908 = new class_3611();
}
