// Stand-in for Minecraft: net.minecraft.class_3620.
package net.minecraft;

/**
 * Only part of Minecraft's map color set is declared here, so ids 31 to 33 and every id above 34
 * have no constant.
 */
public class class_3620 {
	/** CLEAR */
	public static final class_3620 field_16008 = new class_3620(0, 0x000000);
	/** PALE_GREEN */
	public static final class_3620 field_15999 = new class_3620(1, 0x7FB238);
	/** PALE_YELLOW */
	public static final class_3620 field_15986 = new class_3620(2, 0xF7E9A3);
	/** WHITE_GRAY */
	public static final class_3620 field_15979 = new class_3620(3, 0xC7C7C7);
	/** BRIGHT_RED */
	public static final class_3620 field_16002 = new class_3620(4, 0xFF0000);
	/** PALE_PURPLE */
	public static final class_3620 field_16016 = new class_3620(5, 0xA0A0FF);
	/** IRON_GRAY */
	public static final class_3620 field_16005 = new class_3620(6, 0xA7A7A7);
	/** DARK_GREEN */
	public static final class_3620 field_16004 = new class_3620(7, 0x007C00);
	/** WHITE */
	public static final class_3620 field_16022 = new class_3620(8, 0xFFFFFF);
	/** LIGHT_BLUE_GRAY */
	public static final class_3620 field_15976 = new class_3620(9, 0xA4A8B8);
	/** DIRT_BROWN */
	public static final class_3620 field_16000 = new class_3620(10, 0x976D4D);
	/** STONE_GRAY */
	public static final class_3620 field_16023 = new class_3620(11, 0x707070);
	/** WATER_BLUE */
	public static final class_3620 field_16019 = new class_3620(12, 0x4040FF);
	/** OAK_TAN */
	public static final class_3620 field_15996 = new class_3620(13, 0x8F7748);
	/** OFF_WHITE */
	public static final class_3620 field_16025 = new class_3620(14, 0xFFFCF5);
	/** ORANGE */
	public static final class_3620 field_15987 = new class_3620(15, 0xD87F33);
	/** MAGENTA */
	public static final class_3620 field_15998 = new class_3620(16, 0xB24CD8);
	/** LIGHT_BLUE */
	public static final class_3620 field_16024 = new class_3620(17, 0x6699D8);
	/** YELLOW */
	public static final class_3620 field_16010 = new class_3620(18, 0xE5E533);
	/** LIME */
	public static final class_3620 field_15997 = new class_3620(19, 0x7FCC19);
	/** PINK */
	public static final class_3620 field_16030 = new class_3620(20, 0xF27FA5);
	/** GRAY */
	public static final class_3620 field_15978 = new class_3620(21, 0x4C4C4C);
	/** LIGHT_GRAY */
	public static final class_3620 field_15993 = new class_3620(22, 0x999999);
	/** CYAN */
	public static final class_3620 field_16026 = new class_3620(23, 0x4C7F99);
	/** PURPLE */
	public static final class_3620 field_16014 = new class_3620(24, 0x7F3FB2);
	/** BLUE */
	public static final class_3620 field_15984 = new class_3620(25, 0x334CB2);
	/** BROWN */
	public static final class_3620 field_15977 = new class_3620(26, 0x664C33);
	/** GREEN */
	public static final class_3620 field_15995 = new class_3620(27, 0x667F33);
	/** RED */
	public static final class_3620 field_16020 = new class_3620(28, 0x993333);
	/** BLACK */
	public static final class_3620 field_16009 = new class_3620(29, 0x191919);
	/** GOLD */
	public static final class_3620 field_15994 = new class_3620(30, 0xFAEE4D);
	/** SPRUCE_BROWN */
	public static final class_3620 field_16017 = new class_3620(34, 0x815631);
	/** color */
	public final int field_16011;
	/** id */
	public final int field_16021;
	/**
	 * Unlike Minecraft's constructor, this one does not record the color in a table indexed by id,
	 * so no color can be looked up by its id.
	 */
	private class_3620(int id, int color) { this.field_16021 = id; this.field_16011 = color; }
}
