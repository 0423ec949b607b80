// Stand-in for Minecraft: net.minecraft.class_1738 (ArmorItem): an armor piece of a material for one slot.
package net.minecraft;

public class class_1738 extends class_1792 {
	private final class_6880<class_1741> material;
	private final class_8051 type;

	public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
		// Unlike Minecraft, this constructor registers no dispenser behaviour and sets up no armor
		// attribute modifiers.
		super(settings);
		this.material = material;
		this.type = type;
	}

	/** getMaterial */
	public class_6880<class_1741> method_7686() { return material; }

	/** getType */
	public class_8051 method_48398() { return type; }

	/** getSlotType */
	public class_1304 method_7685() { return type.method_48399(); }

	/** getProtection */
	public int method_7687() { return material.comp_349().comp_2299().getOrDefault(type, 0); }

	/** Type */
	public enum class_8051 {
		/** HELMET */
		field_41934(class_1304.field_6169, 11, "helmet"),
		/** CHESTPLATE */
		field_41935(class_1304.field_6174, 16, "chestplate"),
		/** LEGGINGS */
		field_41936(class_1304.field_6172, 15, "leggings"),
		/** BOOTS */
		field_41937(class_1304.field_6166, 13, "boots"),
		/** BODY */
		field_48838(class_1304.field_48824, 16, "body");

		private final class_1304 equipmentSlot;
		private final int baseDurability;
		private final String name;

		class_8051(class_1304 equipmentSlot, int baseDurability, String name) {
			this.equipmentSlot = equipmentSlot;
			this.baseDurability = baseDurability;
			this.name = name;
		}

		/** getMaxDamage */
		public int method_56690(int multiplier) { return baseDurability * multiplier; }

		/** getEquipmentSlot */
		public class_1304 method_48399() { return equipmentSlot; }

		/** getName */
		public String method_48400() { return name; }
	}
}
