// Stand-in for Minecraft: net.minecraft.class_1802 (Items).
package net.minecraft;

/**
 * Unlike Minecraft, most items here keep default settings: the diamond sword is a plain item with
 * no durability, and the experience bottle, enchanted book, command block, barrier and knowledge
 * book stay COMMON, where Minecraft makes them uncommon or epic.
 */
public class class_1802 {
	/** register: puts the item in Registries.ITEM under minecraft:path */
	private static class_1792 register(String path, class_1792 item) {
		return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), item);
	}

	/** AIR */
	public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
	/** PAPER */
	public static final class_1792 field_8407 = register("paper", new class_1792(new class_1792.class_1793()));
	/** DIAMOND_SWORD */
	public static final class_1792 field_8802 = register("diamond_sword", new class_1792(new class_1792.class_1793()));
	/** BARRIER */
	public static final class_1792 field_8077 = register("barrier", new class_1792(new class_1792.class_1793()));
	/** EXPERIENCE_BOTTLE */
	public static final class_1792 field_8287 = register("experience_bottle", new class_1792(new class_1792.class_1793()));
	/** ENCHANTED_BOOK */
	public static final class_1792 field_8598 = register("enchanted_book", new class_1792(new class_1792.class_1793()));
	/** COMMAND_BLOCK */
	public static final class_1792 field_8866 = register("command_block", new class_1792(new class_1792.class_1793()));
	/** KNOWLEDGE_BOOK */
	public static final class_1792 field_8361 = register("knowledge_book", new class_1792(new class_1792.class_1793()));

	/** CLOCK */
	public static final class_1792 field_8557 = register("clock", new class_1792(new class_1792.class_1793()));
	/** DIAMOND */
	public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
	/** NETHERITE_INGOT */
	public static final class_1792 field_22020 = register("netherite_ingot", new class_1792(new class_1792.class_1793().method_24359()));
	/** NETHERITE_SHOVEL */
	public static final class_1792 field_22023 = register("netherite_shovel", new class_1821(class_1834.field_22033, new class_1792.class_1793().method_24359()));
	/** NETHERITE_AXE */
	public static final class_1792 field_22025 = register("netherite_axe", new class_1743(class_1834.field_22033, new class_1792.class_1793().method_24359()));
	/** NETHERITE_HOE */
	public static final class_1792 field_22026 = register("netherite_hoe", new class_1794(class_1834.field_22033, new class_1792.class_1793().method_24359()));
	/** COMPASS */
	public static final class_1792 field_8251 = register("compass", new class_1792(new class_1792.class_1793()));
	/** GOLD_NUGGET */
	public static final class_1792 field_8397 = register("gold_nugget", new class_1792(new class_1792.class_1793()));
	/** A vanilla item (its id stands in for the registry name). */
	public static final class_1792 field_8106 = register("item.field_8106", new class_1792(new class_1792.class_1793()));
	/** A vanilla item (its id stands in for the registry name). */
	public static final class_1792 field_17525 = register("item.field_17525", new class_1792(new class_1792.class_1793()));
}
