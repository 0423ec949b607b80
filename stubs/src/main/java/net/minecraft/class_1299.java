// Stand-in for Minecraft: net.minecraft.class_1299.
package net.minecraft;

public class class_1299<T> {
	/** PLAYER */
	public static final class_1299<class_1657> field_6097 = new class_1299<>();
}
