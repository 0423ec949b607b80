// Stand-in for Minecraft: net.minecraft.class_3726 (ShapeContext).
package net.minecraft;

public interface class_3726 {
	/** absent: the context of no entity */
	static class_3726 method_16194() { return class_3727.field_17593; }

	/** of(entity) */
	static class_3726 method_16195(class_1297 entity) { return new class_3727(entity); }
}
