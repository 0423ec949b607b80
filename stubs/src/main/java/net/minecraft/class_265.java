// Stand-in for Minecraft: net.minecraft.class_265.
package net.minecraft;

public abstract class class_265 {
	/**
	 * The boxes are kept as they were given and are not merged. So getBoundingBoxes and forEachBox
	 * can report overlapping or touching boxes that Minecraft would join into one.
	 */
	protected final java.util.List<class_238> boxes;
	protected class_265(java.util.List<class_238> boxes) { this.boxes = java.util.List.copyOf(boxes); }
	/** offset */
	public class_265 method_1096(double x, double y, double z) { return new class_259.Boxes(boxes.stream().map(b -> b.method_989(x, y, z)).toList()); }
	/** getBoundingBoxes */
	public java.util.List<class_238> method_1090() { return boxes; }
	/** isEmpty */
	public boolean method_1110() { return boxes.isEmpty(); }
	/** forEachBox */
	public void method_1089(class_259.class_260 consumer) { for (class_238 b : boxes) consumer.consume(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324); }
	/** getMin(axis): +infinity for an empty shape */
	public double method_1091(class_2350.class_2351 axis) {
		double min = Double.POSITIVE_INFINITY;
		for (class_238 b : boxes) min = Math.min(min, axis == class_2350.class_2351.field_11048 ? b.field_1323 : axis == class_2350.class_2351.field_11052 ? b.field_1322 : b.field_1321);
		return min;
	}
	/** getMax(axis): -infinity for an empty shape */
	public double method_1105(class_2350.class_2351 axis) {
		double max = Double.NEGATIVE_INFINITY;
		for (class_238 b : boxes) max = Math.max(max, axis == class_2350.class_2351.field_11048 ? b.field_1320 : axis == class_2350.class_2351.field_11052 ? b.field_1325 : b.field_1324);
		return max;
	}
	/** getBoundingBox */
	public class_238 method_1107() {
		if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
		return new class_238(method_1091(class_2350.class_2351.field_11048), method_1091(class_2350.class_2351.field_11052), method_1091(class_2350.class_2351.field_11051),
			method_1105(class_2350.class_2351.field_11048), method_1105(class_2350.class_2351.field_11052), method_1105(class_2350.class_2351.field_11051));
	}
}
