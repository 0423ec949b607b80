// Stand-in for Minecraft: net.minecraft.class_181 (LootContextParameters).
package net.minecraft;

/**
 * Only five parameters; the game's damage source and others are absent.
 */
public class class_181 {
	/** THIS_ENTITY */
	public static final class_169<class_1297> field_1226 = new class_169<>(class_2960.method_60656("this_entity"));
	/** ORIGIN */
	public static final class_169<class_243> field_24424 = new class_169<>(class_2960.method_60656("origin"));
	/** BLOCK_STATE */
	public static final class_169<class_2680> field_1224 = new class_169<>(class_2960.method_60656("block_state"));
	/** BLOCK_ENTITY */
	public static final class_169<class_2586> field_1228 = new class_169<>(class_2960.method_60656("block_entity"));
	/** TOOL */
	public static final class_169<class_1799> field_1229 = new class_169<>(class_2960.method_60656("tool"));
}
