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
}
