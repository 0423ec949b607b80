// Stand-in for Minecraft: net.minecraft.class_5636.
package net.minecraft;

/** CameraSubmersionType */
public enum class_5636 {
	/** LAVA */
	field_27885,
	/** WATER */
	field_27886,
	/** POWDER_SNOW */
	field_27887,
	/** NONE */
	field_27888;
}
