// Stand-in for Minecraft: net.minecraft.class_259.
package net.minecraft;

public class class_259 {
	/** A shape made of boxes. */
	static final class Boxes extends class_265 { Boxes(java.util.List<class_238> boxes) { super(boxes); } }
	/** empty */
	public static class_265 method_1073() { return new Boxes(java.util.List.of()); }
	/** fullCube */
	public static class_265 method_1077() { return new Boxes(java.util.List.of(new class_238(0, 0, 0, 1, 1, 1))); }
	/** cuboid */
	public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) { return new Boxes(java.util.List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ))); }
}
