// Stand-in for Minecraft: net.minecraft.class_287.
package net.minecraft;

public class class_287 implements class_4588 {
	private final class_293.class_5596 drawMode;
	private final java.util.List<float[]> vertices = new java.util.ArrayList<>();
	private float[] current;
	public class_287(class_293.class_5596 drawMode) { this.drawMode = drawMode; }
	@Override public class_4588 method_22912(float x, float y, float z) { current = new float[] {x, y, z, 255, 255, 255, 255, 0, 0}; vertices.add(current); return this; }
	@Override public class_4588 method_1336(int red, int green, int blue, int alpha) { current[3] = red; current[4] = green; current[5] = blue; current[6] = alpha; return this; }
	@Override public class_4588 method_22913(float u, float v) { current[7] = u; current[8] = v; return this; }
	/**
	 * Overlay, light and normal are dropped here and in the next two lines, while the real builder
	 * writes each one when its vertex format holds that element.
	 */
	@Override public class_4588 method_60796(int u, int v) { return this; }
	@Override public class_4588 method_22921(int u, int v) { return this; }
	@Override public class_4588 method_22914(float x, float y, float z) { return this; }
	/** end: the vertices written */
	public class_9801 method_60800() { class_9801 built = method_60794(); if (built == null) throw new IllegalStateException("BufferBuilder was empty"); return built; }
	/** endNullable: null when nothing was written */
	public class_9801 method_60794() { if (vertices.isEmpty()) return null; class_9801 built = new class_9801(drawMode, new java.util.ArrayList<>(vertices)); vertices.clear(); return built; }
}
