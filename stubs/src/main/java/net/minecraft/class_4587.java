// Stand-in for Minecraft: net.minecraft.class_4587.
package net.minecraft;

public class class_4587 {
	public static class class_4665 {
		final org.joml.Matrix4f position;
		/**
		 * scale here multiplies this matrix by the same factors and never clears
		 * canSkipNormalization, unlike Minecraft, which scales it by the reciprocals and clears
		 * that flag, or, for equal magnitudes, only by the signs.
		 */
		final org.joml.Matrix3f normal;
		/** canSkipNormalization: the normal matrix needs no normalizing (no scaling applied). */
		boolean canSkipNormalization = true;
		class_4665(org.joml.Matrix4f position, org.joml.Matrix3f normal) { this.position = position; this.normal = normal; }
		/** getPositionMatrix */
		public org.joml.Matrix4f method_23761() { return position; }
		/** getNormalMatrix */
		public org.joml.Matrix3f method_23762() { return normal; }
	}
	private final java.util.ArrayDeque<class_4665> stack = new java.util.ArrayDeque<>(java.util.List.of(new class_4665(new org.joml.Matrix4f(), new org.joml.Matrix3f())));
	/** push */
	public void method_22903() { class_4665 top = stack.getLast(); stack.addLast(new class_4665(new org.joml.Matrix4f(top.position), new org.joml.Matrix3f(top.normal))); }
	/** pop */
	public void method_22909() { stack.removeLast(); }
	/** peek */
	public class_4665 method_23760() { return stack.getLast(); }
	/** scale */
	public void method_22905(float x, float y, float z) { class_4665 top = stack.getLast(); top.position.scale(x, y, z); top.normal.scale(x, y, z); }
	/** translate */
	public void method_46416(float x, float y, float z) { stack.getLast().position.translate(x, y, z); }
	/** translate */
	public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }
	/** multiply */
	public void method_22907(org.joml.Quaternionf rotation) { class_4665 top = stack.getLast(); top.position.rotate(rotation); top.normal.rotate(rotation); }
}
