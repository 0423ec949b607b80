// Stand-in for Minecraft: net.minecraft.class_3481 (BlockTags).
package net.minecraft;

public class class_3481 {
	private static class_6862<class_2248> of(String id) { return class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(id)); }

	/** LEAVES */
	public static final class_6862<class_2248> field_15503 = of("leaves");
	/** AXE_MINEABLE */
	public static final class_6862<class_2248> field_33713 = of("mineable/axe");
	/** HOE_MINEABLE */
	public static final class_6862<class_2248> field_33714 = of("mineable/hoe");
	/** PICKAXE_MINEABLE */
	public static final class_6862<class_2248> field_33715 = of("mineable/pickaxe");
	/** SHOVEL_MINEABLE */
	public static final class_6862<class_2248> field_33716 = of("mineable/shovel");
	/** INCORRECT_FOR_DIAMOND_TOOL */
	public static final class_6862<class_2248> field_49928 = of("incorrect_for_diamond_tool");
	/** INCORRECT_FOR_NETHERITE_TOOL */
	public static final class_6862<class_2248> field_49927 = of("incorrect_for_netherite_tool");
}
