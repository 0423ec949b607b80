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
	/** union */
	public static class_265 method_1084(class_265 first, class_265 second) {
		// This only joins the two box lists, so overlapping boxes stay separate, while Minecraft
		// merges the union into a simplified shape.
		java.util.List<class_238> all = new java.util.ArrayList<>(first.boxes);
		all.addAll(second.boxes);
		return new Boxes(all);
	}
	/** union(first, others...) */
	public static class_265 method_17786(class_265 first, class_265... others) {
		class_265 result = first;
		for (class_265 other : others) result = method_1084(result, other);
		return result;
	}
	/** combineAndSimplify: AND keeps where both shapes are, OR where either is */
	public static class_265 method_1072(class_265 first, class_265 second, class_247 function) {
		boolean both = function.apply(true, true), onlyFirst = function.apply(true, false), onlySecond = function.apply(false, true);
		if (both && onlyFirst && onlySecond) return method_1084(first, second);
		if (both && !onlyFirst && !onlySecond) {
			java.util.List<class_238> overlaps = new java.util.ArrayList<>();
			for (class_238 a : first.boxes) for (class_238 b : second.boxes) {
				double minX = Math.max(a.field_1323, b.field_1323), minY = Math.max(a.field_1322, b.field_1322), minZ = Math.max(a.field_1321, b.field_1321);
				double maxX = Math.min(a.field_1320, b.field_1320), maxY = Math.min(a.field_1325, b.field_1325), maxZ = Math.min(a.field_1324, b.field_1324);
				// Each overlapping pair adds its own box, and the boxes are never merged together.
				if (minX < maxX && minY < maxY && minZ < maxZ) overlaps.add(new class_238(minX, minY, minZ, maxX, maxY, maxZ));
			}
			return new Boxes(overlaps);
		}
		// Minecraft accepts any boolean function, such as ONLY_FIRST, but this stub throws for
		// every function other than AND and OR.
		throw new UnsupportedOperationException("The stand-in combines shapes with AND or OR only");
	}
	/** BoxConsumer */
	@FunctionalInterface
	public interface class_260 {
		void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
	}
	/** cuboid(box) */
	public static class_265 method_1078(class_238 box) { return new Boxes(java.util.List.of(box)); }
}
