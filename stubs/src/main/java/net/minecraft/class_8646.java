// Stand-in for Minecraft: net.minecraft.class_8646.
package net.minecraft;

/** ScoreboardDisplaySlot */
public enum class_8646 {
	/** SIDEBAR */
	field_45157
}
