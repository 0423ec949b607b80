// Stand-in for Minecraft: net.minecraft.class_758.
package net.minecraft;

public class class_758 {
	/** FogType */
	public enum class_4596 {
		/** FOG_SKY */
		field_20945,
		/** FOG_TERRAIN */
		field_20946;
	}
}
