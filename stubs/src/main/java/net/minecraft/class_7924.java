// Stand-in for Minecraft: net.minecraft.class_7924.
package net.minecraft;

public class class_7924 {
	/** ITEM */
	public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(class_2960.method_60656("item"));
	/** BLOCK */
	public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(class_2960.method_60656("block"));
	/** BLOCK_ENTITY_TYPE */
	public static final class_5321<class_2378<class_2591<?>>> field_41255 = class_5321.method_29180(class_2960.method_60656("block_entity_type"));
	/** SOUND_EVENT */
	public static final class_5321<class_2378<class_3414>> field_41225 = class_5321.method_29180(class_2960.method_60656("sound_event"));
	/** ENTITY_TYPE */
	public static final class_5321<class_2378<class_1299<?>>> field_41266 = class_5321.method_29180(class_2960.method_60656("entity_type"));
	/** ITEM_GROUP */
	public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.method_29180(class_2960.method_60656("item_group"));
	/** ARMOR_MATERIAL */
	public static final class_5321<class_2378<class_1741>> field_48975 = class_5321.method_29180(class_2960.method_60656("armor_material"));
	/** DATA_COMPONENT_TYPE */
	public static final class_5321<class_2378<class_9331<?>>> field_49659 = class_5321.method_29180(class_2960.method_60656("data_component_type"));
	/** BANNER_PATTERN */
	public static final class_5321<class_2378<class_2582>> field_41252 = class_5321.method_29180(class_2960.method_60656("banner_pattern"));
}
