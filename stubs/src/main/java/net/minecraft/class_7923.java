// Stand-in for Minecraft: net.minecraft.class_7923 (Registries).
package net.minecraft;

public class class_7923 {
	/** ITEM: unknown ids give AIR */
	public static final class_7922<class_1792> field_41178 = new class_2348<>("air", class_7924.field_41197);
	/** BLOCK: unknown ids give AIR */
	public static final class_7922<class_2248> field_41175 = new class_2348<>("air", class_7924.field_41254);
	/** BLOCK_ENTITY_TYPE */
	public static final class_2378<class_2591<?>> field_41181 = new class_2370<>(class_7924.field_41255);
	/** SOUND_EVENT */
	public static final class_2378<class_3414> field_41172 = new class_2370<>(class_7924.field_41225);
	/** ENTITY_TYPE: unknown ids give PIG */
	public static final class_7922<class_1299<?>> field_41177 = new class_2348<>("pig", class_7924.field_41266);
	/** ITEM_GROUP */
	public static final class_2378<class_1761> field_44687 = new class_2370<>(class_7924.field_44688);
	/** ARMOR_MATERIAL */
	public static final class_2378<class_1741> field_48976 = new class_2370<>(class_7924.field_48975);
	/** DATA_COMPONENT_TYPE */
	public static final class_2378<class_9331<?>> field_49658 = new class_2370<>(class_7924.field_49659);
}
