// Stand-in for Minecraft: net.minecraft.class_2902.
package net.minecraft;

public class class_2902 {
	/** Heightmap.Type */
	public enum class_2903 {
		/** WORLD_SURFACE */
		field_13202,
		/** OCEAN_FLOOR */
		field_13200,
		/** MOTION_BLOCKING */
		field_13197
	}
}
