// Stand-in for Minecraft: net.minecraft.class_9066 (EntityAttachments).
package net.minecraft;

/** The attachment points of an entity, from its size: the name tag on top of it. */
public class class_9066 {
	private final float width;
	private final float height;

	public class_9066(float width, float height) { this.width = width; this.height = height; }

	/** getPointNullable: the index-th point of the type, turned by the yaw (null when there is none) */
	public class_243 method_55675(class_9064 type, int index, float yaw) {
		if (type != class_9064.field_47745 || index != 0) return null;
		return new class_243(0.0, height, 0.0);
	}
}
