// Stand-in for Minecraft: net.minecraft.class_2246 (Blocks): the vanilla blocks the mod names.
package net.minecraft;

public class class_2246 {
	/** AIR */
	public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637().method_51371().method_9634().method_42327().method_26250());
	/** GLASS */
	public static final class_2248 field_10033 = new class_2248(class_4970.class_2251.method_9637().method_9632(0.3F).method_9626(class_2498.field_11537).method_22488());
	/** a vanilla block whose settings the Arceus altar copies */
	public static final class_2248 field_10485 = new class_2248(class_4970.class_2251.method_9637());
}
