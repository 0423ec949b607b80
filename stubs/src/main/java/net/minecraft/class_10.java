// Stand-in for Minecraft: net.minecraft.class_10 (NavigationType).
package net.minecraft;

public enum class_10 {
	/** LAND */
	field_50,
	/** WATER */
	field_48,
	/** AIR */
	field_51;
}
