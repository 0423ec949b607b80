// Stand-in for Minecraft: net.minecraft.class_1834 (ToolMaterials).
package net.minecraft;

/**
 * Only diamond and netherite; the game's wood, stone, iron and gold tiers are absent.
 */
public enum class_1834 implements class_1832 {
	/** DIAMOND */
	field_8930(class_3481.field_49928, 1561, 8.0F, 3.0F, 10),
	/** NETHERITE */
	field_22033(class_3481.field_49927, 2031, 9.0F, 4.0F, 15);

	private final class_6862<class_2248> inverseTag;
	private final int durability;
	private final float miningSpeed;
	private final float attackDamage;
	private final int enchantability;

	class_1834(class_6862<class_2248> inverseTag, int durability, float miningSpeed, float attackDamage, int enchantability) {
		this.inverseTag = inverseTag;
		this.durability = durability;
		this.miningSpeed = miningSpeed;
		this.attackDamage = attackDamage;
		this.enchantability = enchantability;
	}

	@Override public int method_8025() { return durability; }
	@Override public float method_8027() { return miningSpeed; }
	@Override public float method_8028() { return attackDamage; }
	@Override public class_6862<class_2248> method_58419() { return inverseTag; }
	@Override public int method_8026() { return enchantability; }
	/** The repair ingredient: a diamond or a netherite ingot. */
	@Override public class_1856 method_8023() { return class_1856.method_8091(this == field_8930 ? class_1802.field_8477 : class_1802.field_22020); }
}
