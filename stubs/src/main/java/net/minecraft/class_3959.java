// Stand-in for Minecraft: net.minecraft.class_3959.
package net.minecraft;

public class class_3959 {
	public enum class_242 {
		/** NONE */
		field_1348,
		/** SOURCE_ONLY */
		field_1345,
		/** ANY */
		field_1347,
		/** WATER */
		field_36338
	}
	public enum class_3960 {
		/** COLLIDER */
		field_17558,
		/** OUTLINE */
		field_17559,
		/** VISUAL */
		field_17560,
		/** FALLDAMAGE_RESETTING */
		field_23142
	}

	private final class_243 start;
	private final class_243 end;
	private final class_3960 shapeType;
	private final class_242 fluid;
	private final class_1297 entity;

	public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluid, class_1297 entity) {
		this.start = start;
		this.end = end;
		this.shapeType = shapeType;
		this.fluid = fluid;
		this.entity = entity;
	}

	/**
	 * Minecraft's entity constructor also fills the shape context from its entity; here only the
	 * second constructor sets it, otherwise it stays null.
	 */
	private class_3726 shapeContext;
	public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluid, class_3726 shapeContext) {
		this(start, end, shapeType, fluid, (class_1297) null);
		this.shapeContext = shapeContext;
	}
	/** getStart */
	public class_243 method_17750() {
		return start;
	}

	/** getEnd */
	public class_243 method_17747() {
		return end;
	}
}
