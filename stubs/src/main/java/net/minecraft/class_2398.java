// Stand-in for Minecraft: net.minecraft.class_2398.
package net.minecraft;

public class class_2398 {
	/** BLOCK */
	public static final class_2396<class_2388> field_11217 = new class_2396<>(false) {};
	/** DUST */
	public static final class_2396<class_2390> field_11212 = new class_2396<>(false) {};
}
