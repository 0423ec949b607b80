// Stand-in for Minecraft: net.minecraft.class_3486.
package net.minecraft;

/** FluidTags */
public class class_3486 {
	/** WATER */
	public static final class_6862<class_3611> field_15517 = class_6862.method_40092(class_5321.method_29180(class_2960.method_60656("fluid")), class_2960.method_60656("water"));
	/** LAVA */
	public static final class_6862<class_3611> field_15518 = class_6862.method_40092(class_5321.method_29180(class_2960.method_60656("fluid")), class_2960.method_60656("lava"));

	static {
		// Minecraft's water and lava tags also contain the flowing fluids.
		class_6862.bind(field_15517, class_3612.field_15910);
		class_6862.bind(field_15518, class_3612.field_15908);
	}
}
