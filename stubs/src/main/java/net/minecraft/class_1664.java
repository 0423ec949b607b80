// Stand-in for Minecraft: net.minecraft.class_1664.
package net.minecraft;

/** PlayerModelPart: the skin layers a player can show or hide. */
public enum class_1664 {
	/** CAPE */
	field_7559(0, "cape"),
	/** JACKET */
	field_7564(1, "jacket"),
	/** LEFT_SLEEVE */
	field_7568(2, "left_sleeve"),
	/** RIGHT_SLEEVE */
	field_7570(3, "right_sleeve"),
	/** LEFT_PANTS_LEG */
	field_7566(4, "left_pants_leg"),
	/** RIGHT_PANTS_LEG */
	field_7565(5, "right_pants_leg"),
	/** HAT */
	field_7563(6, "hat");

	private final int bitFlag;
	private final String name;

	class_1664(int id, String name) {
		this.bitFlag = 1 << id;
		this.name = name;
	}

	/** getBitFlag */
	public int method_7430() { return bitFlag; }
	/** getName */
	public String method_7429() { return name; }
}
