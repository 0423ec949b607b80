// Stand-in for Minecraft: net.minecraft.class_2784 (WorldBorder): a square around a centre.
package net.minecraft;

public class class_2784 {
	private double centerX;
	private double centerZ;
	private double size = 5.999997E7F;

	/** setCenter */
	public void method_11978(double x, double z) { this.centerX = x; this.centerZ = z; }

	/** setSize */
	public void method_11969(double size) { this.size = size; }

	/** getSize */
	public double method_11965() { return size; }

	/** contains(pos) */
	public boolean method_11952(class_2338 pos) {
		double half = size / 2;
		return pos.method_10263() + 1 > centerX - half && pos.method_10263() < centerX + half
			&& pos.method_10260() + 1 > centerZ - half && pos.method_10260() < centerZ + half;
	}
	/** contains(box): the box lies within the border */
	public boolean method_11966(class_238 box) {
		double half = size / 2;
		return box.field_1320 > centerX - half && box.field_1323 < centerX + half
			&& box.field_1324 > centerZ - half && box.field_1321 < centerZ + half;
	}
}
