// Stand-in for Minecraft: net.minecraft.class_1304 (EquipmentSlot).
package net.minecraft;

public enum class_1304 {
	/** MAINHAND */ field_6173(0, "mainhand"),
	/** OFFHAND */ field_6171(0, "offhand"),
	/** FEET */ field_6166(0, "feet"),
	/** LEGS */ field_6172(1, "legs"),
	/** CHEST */ field_6174(2, "chest"),
	/** HEAD */ field_6169(3, "head"),
	/** BODY */ field_48824(0, "body");

	private final int entityId;
	private final String name;

	class_1304(int entityId, String name) {
		this.entityId = entityId;
		this.name = name;
	}

	/** getEntitySlotId: the index in its kind's list (armor: feet 0 .. head 3) */
	public int method_5927() { return entityId; }

	/** getName */
	public String method_5923() { return name; }
}
