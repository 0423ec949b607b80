// Stand-in for Minecraft: net.minecraft.class_1832 (ToolMaterial).
package net.minecraft;

public interface class_1832 {
	/** getDurability */
	int method_8025();

	/** getMiningSpeedMultiplier */
	float method_8027();

	/** getAttackDamage */
	float method_8028();

	/** getInverseTag: the blocks this tier cannot mine */
	class_6862<class_2248> method_58419();

	/** getEnchantability */
	int method_8026();

	/** getRepairIngredient */
	class_1856 method_8023();

	/** createComponent: never drops the inverse tag, mines the given tag at this speed */
	default class_9424 method_58418(class_6862<class_2248> tag) {
		return new class_9424(java.util.List.of(class_9424.class_9425.method_58427(method_58419()), class_9424.class_9425.method_58428(tag, method_8027())), 1.0F, 1);
	}
}
