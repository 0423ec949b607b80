// Stand-in for Minecraft: net.minecraft.class_1829 (SwordItem).
package net.minecraft;

public class class_1829 extends class_1831 {
	public class_1829(class_1832 material, class_1792.class_1793 settings) { super(material, settings); }

	/** createAttributeModifiers: the material's damage added to the base, and the speed */
	public static class_9285 method_57394(class_1832 material, int baseAttackDamage, float attackSpeed) {
		return new class_9285(baseAttackDamage + material.method_8028(), attackSpeed, true);
	}

	/** canMine: a sword breaks no block in creative */
	@Override
	public boolean method_7885(class_2680 state, class_1937 world, class_2338 pos, class_1657 miner) { return !miner.method_7337(); }
}
