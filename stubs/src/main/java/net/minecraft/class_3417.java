// Stand-in for Minecraft: net.minecraft.class_3417.
package net.minecraft;

public class class_3417 {
	/** BLOCK_HONEY_BLOCK_BREAK? a block sound */
	public static final class_3414 field_14737 = class_3414.method_47908(class_2960.method_60656("block.honey_block.break"));
	/** a block step sound */
	public static final class_3414 field_14998 = class_3414.method_47908(class_2960.method_60656("block.honey_block.step"));

	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14561 = class_3414.method_47908(class_2960.method_60656("sound.field_14561"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_34375 = class_3414.method_47908(class_2960.method_60656("sound.field_34375"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14917 = class_3414.method_47908(class_2960.method_60656("sound.field_14917"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_15195 = class_3414.method_47908(class_2960.method_60656("sound.field_15195"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14709 = class_3414.method_47908(class_2960.method_60656("sound.field_14709"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_19153 = class_3414.method_47908(class_2960.method_60656("sound.field_19153"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_15203 = class_3414.method_47908(class_2960.method_60656("sound.field_15203"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_15222 = class_3414.method_47908(class_2960.method_60656("sound.field_15222"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_26980 = class_3414.method_47908(class_2960.method_60656("sound.field_26980"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_15240 = class_3414.method_47908(class_2960.method_60656("sound.field_15240"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_38831 = class_3414.method_47908(class_2960.method_60656("sound.field_38831"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14858 = class_3414.method_47908(class_2960.method_60656("sound.field_14858"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14865 = class_3414.method_47908(class_2960.method_60656("sound.field_14865"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14956 = class_3414.method_47908(class_2960.method_60656("sound.field_14956"));
	/** A vanilla sound event held as a registry entry (its id stands in for the registry name). */
	public static final class_6880.class_6883<class_3414> field_14708 = new class_6880.class_6883<>(class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("sound_event")), class_2960.method_60656("sound.field_14708")), class_3414.method_47908(class_2960.method_60656("sound.field_14708")));
	/** A vanilla sound event held as a registry entry (its id stands in for the registry name). */
	public static final class_6880.class_6883<class_3414> field_15152 = new class_6880.class_6883<>(class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("sound_event")), class_2960.method_60656("sound.field_15152")), class_3414.method_47908(class_2960.method_60656("sound.field_15152")));
	/** A vanilla sound event held as a registry entry (its id stands in for the registry name). */
	public static final class_6880.class_6883<class_3414> field_23060 = new class_6880.class_6883<>(class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("sound_event")), class_2960.method_60656("sound.field_23060")), class_3414.method_47908(class_2960.method_60656("sound.field_23060")));
	/** ENTITY_EXPERIENCE_ORB_PICKUP */
	public static final class_3414 field_14627 = class_3414.method_47908(class_2960.method_60656("entity.experience_orb.pickup"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_15115 = class_3414.method_47908(class_2960.method_60656("sound.field_15115"));
	/** A vanilla sound event (its id stands in for the registry name). */
	public static final class_3414 field_14891 = class_3414.method_47908(class_2960.method_60656("sound.field_14891"));
	/** ITEM_ARMOR_EQUIP_NETHERITE */
	public static final class_6880<class_3414> field_21866 = class_6880.method_40223(class_3414.method_47908(class_2960.method_60656("item.armor.equip_netherite")));
}
