// Stand-in for Minecraft: net.minecraft.class_3727 (EntityShapeContext): the entity a shape is asked for, if any.
package net.minecraft;

public class class_3727 implements class_3726 {
	/** ABSENT */
	protected static final class_3726 field_17593 = new class_3727(null);
	private final class_1297 entity;

	protected class_3727(class_1297 entity) { this.entity = entity; }

	/** getEntity */
	public class_1297 method_32480() { return entity; }
}
