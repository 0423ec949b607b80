// Stand-in for Minecraft: net.minecraft.class_3922.
package net.minecraft;

/** CampfireBlock */
public class class_3922 extends class_2248 {
	public class_3922(class_4970.class_2251 settings) { super(settings); }

	/** isLitCampfire: a campfire in the stand-in burns from when it is placed */
	public static boolean method_23896(class_2680 state) { return state.method_26204() instanceof class_3922; }
}
