// Stand-in for Minecraft: net.minecraft.class_9334.
package net.minecraft;

/**
 * Holds only some of Minecraft's component types, each a bare named key with no registry entry or
 * codec, unlike Minecraft's registered types.
 */
public class class_9334 {
	/** CONTAINER */
	public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");
	/** CUSTOM_MODEL_DATA */
	public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data");
	/** ENCHANTMENT_GLINT_OVERRIDE */
	public static final class_9331<Boolean> field_49641 = new class_9331<>("minecraft:enchantment_glint_override");
	/** BLOCK_ENTITY_DATA */
	public static final class_9331<class_9279> field_49611 = new class_9331<>("minecraft:block_entity_data");
	/** ITEM_NAME */
	public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name");

	/** LORE */
	public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
	/** CUSTOM_DATA */
	public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
	/** UNBREAKABLE */
	public static final class_9331<class_9300> field_49630 = new class_9331<>("minecraft:unbreakable");
	/** ATTRIBUTE_MODIFIERS */
	public static final class_9331<class_9285> field_49636 = new class_9331<>("minecraft:attribute_modifiers");
	/** STORED_ENCHANTMENTS */
	public static final class_9331<class_9304> field_49643 = new class_9331<>("minecraft:stored_enchantments");
	/** TOOL */
	public static final class_9331<class_9424> field_50077 = new class_9331<>("minecraft:tool");
	/** DAMAGE */
	public static final class_9331<Integer> field_49629 = new class_9331<>("minecraft:damage");
	/** ENCHANTMENTS */
	public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments");
}
