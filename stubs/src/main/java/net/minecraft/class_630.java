// Stand-in for Minecraft: net.minecraft.class_630.
package net.minecraft;

public class class_630 {
	/**
	 * Cuboids here emit only their eight corners, with no texture coordinates or normals, unlike
	 * Minecraft, which emits a textured quad for each face.
	 */
	public static class class_628 {
		/** minX */
		public final float field_3645;
		/** minY */
		public final float field_3644;
		/** minZ */
		public final float field_3643;
		/** maxX */
		public final float field_3648;
		/** maxY */
		public final float field_3647;
		/** maxZ */
		public final float field_3646;
		public class_628(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) { this.field_3645 = minX; this.field_3644 = minY; this.field_3643 = minZ; this.field_3648 = maxX; this.field_3647 = maxY; this.field_3646 = maxZ; }
		/** renderCuboid: writes the eight corners, transformed by the entry */
		public void method_32089(class_4587.class_4665 entry, class_4588 buffer, int light, int overlay, int color) { for (int c = 0; c < 8; c++) buffer.method_22918(entry.method_23761(), ((c & 1) == 0 ? field_3645 : field_3648) / 16.0F, ((c & 2) == 0 ? field_3644 : field_3647) / 16.0F, ((c & 4) == 0 ? field_3643 : field_3646) / 16.0F).method_39415(color).method_22922(overlay).method_60803(light); }
	}
	/** pitch */
	public float field_3654;
	/** yaw */
	public float field_3675;
	/** roll */
	public float field_3674;
	/** pivotX */
	public float field_3657;
	/** pivotY */
	public float field_3656;
	/** pivotZ */
	public float field_3655;
	/** rotate: moves to the pivot (1/16 block units) and turns by roll, yaw, pitch. */
	public void method_22703(class_4587 matrices) { matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F); if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654)); }
	/** visible */
	public boolean field_3665 = true;
	/** hidden */
	public boolean field_38456;
	/** cuboids */
	public final java.util.List<class_628> field_3663;
	/** children */
	public final java.util.Map<String, class_630> field_3661;
	public class_630(java.util.List<class_628> cuboids, java.util.Map<String, class_630> children) { this.field_3663 = cuboids; this.field_3661 = children; }
	/** hasChild */
	public boolean method_41919(String child) { return field_3661.containsKey(child); }
	/** getChild */
	public class_630 method_32086(String name) { class_630 child = field_3661.get(name); if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name); return child; }
	/** forEachCuboid */
	public void method_35745(class_4587 matrices, class_6229 consumer) { forEachCuboid(matrices, consumer, ""); }
	private void forEachCuboid(class_4587 matrices, class_6229 consumer, String path) { if (field_3663.isEmpty() && field_3661.isEmpty()) return; matrices.method_22903(); method_22703(matrices); class_4587.class_4665 entry = matrices.method_23760(); for (int i = 0; i < field_3663.size(); i++) consumer.visit(entry, path, i, field_3663.get(i)); String prefix = path + "/"; field_3661.forEach((name, child) -> child.forEachCuboid(matrices, consumer, prefix + name)); matrices.method_22909(); }
	/** CuboidConsumer */
	@FunctionalInterface public interface class_6229 { void visit(class_4587.class_4665 matrices, String path, int index, class_628 cuboid); }
}
