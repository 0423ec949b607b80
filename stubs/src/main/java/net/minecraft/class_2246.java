// Stand-in for Minecraft: net.minecraft.class_2246 (Blocks): the vanilla blocks the mod names.
package net.minecraft;

/**
 * Every block is a plain block with few or no settings, so fire, cactus, cobweb, portals, leaves
 * and the rest lack the game's own block classes and behaviour.
 */
public class class_2246 {
	/** AIR */
	public static final class_2248 field_10124 = new class_2248(class_4970.class_2251.method_9637().method_51371().method_9634().method_42327().method_26250());
	/** GLASS */
	public static final class_2248 field_10033 = new class_2248(class_4970.class_2251.method_9637().method_9632(0.3F).method_9626(class_2498.field_11537).method_22488());
	/** a vanilla block whose settings the Arceus altar copies */
	public static final class_2248 field_10485 = new class_2248(class_4970.class_2251.method_9637());
	/** GRASS_BLOCK */
	public static final class_2248 field_10219 = new class_2248(class_4970.class_2251.method_9637().method_31710(class_3620.field_15999));
	/** FIRE */
	public static final class_2248 field_10036 = new class_2248(class_4970.class_2251.method_9637());
	/** SOUL_FIRE */
	public static final class_2248 field_22089 = new class_2248(class_4970.class_2251.method_9637());
	/** MAGMA_BLOCK */
	public static final class_2248 field_10092 = new class_2248(class_4970.class_2251.method_9637());
	/** CACTUS */
	public static final class_2248 field_10029 = new class_2248(class_4970.class_2251.method_9637());
	/** SWEET_BERRY_BUSH */
	public static final class_2248 field_16999 = new class_2248(class_4970.class_2251.method_9637());
	/** WITHER_ROSE */
	public static final class_2248 field_10606 = new class_2248(class_4970.class_2251.method_9637());
	/** POWDER_SNOW */
	public static final class_2248 field_27879 = new class_2248(class_4970.class_2251.method_9637());
	/** POINTED_DRIPSTONE */
	public static final class_2248 field_28048 = new class_2248(class_4970.class_2251.method_9637());
	/** COBWEB */
	public static final class_2248 field_10343 = new class_2248(class_4970.class_2251.method_9637());
	/** NETHER_PORTAL */
	public static final class_2248 field_10316 = new class_2248(class_4970.class_2251.method_9637());
	/** END_PORTAL */
	public static final class_2248 field_10027 = new class_2248(class_4970.class_2251.method_9637());
	/** OAK_LEAVES */
	public static final class_2248 field_10503 = new class_2248(class_4970.class_2251.method_9637());
	/** TUFF */
	public static final class_2248 field_27165 = new class_2248(class_4970.class_2251.method_9637());
}
