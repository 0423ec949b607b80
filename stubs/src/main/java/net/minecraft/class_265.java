// Stand-in for Minecraft: net.minecraft.class_265.
package net.minecraft;

public abstract class class_265 {
	protected final java.util.List<class_238> boxes;
	protected class_265(java.util.List<class_238> boxes) { this.boxes = java.util.List.copyOf(boxes); }
	/** offset */
	public class_265 method_1096(double x, double y, double z) { return new class_259.Boxes(boxes.stream().map(b -> b.method_989(x, y, z)).toList()); }
	/** getBoundingBoxes */
	public java.util.List<class_238> method_1090() { return boxes; }
	/** isEmpty */
	public boolean method_1110() { return boxes.isEmpty(); }
}
