// Stand-in for Minecraft: net.minecraft.class_2382 (Vec3i).
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
	private int x;
	private int y;
	private int z;

	public class_2382(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** getX */
	public int method_10263() { return x; }

	/** getY */
	public int method_10264() { return y; }

	/** getZ */
	public int method_10260() { return z; }

	/** getManhattanDistance */
	public int method_19455(class_2382 other) {
		return Math.abs(other.x - x) + Math.abs(other.y - y) + Math.abs(other.z - z);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2382 other && x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() { return (y + z * 31) * 31 + x; }

	@Override
	public int compareTo(class_2382 o) {
		if (y != o.y) return Integer.compare(y, o.y);
		if (z != o.z) return Integer.compare(z, o.z);
		return Integer.compare(x, o.x);
	}

	/**
	 * Prints as "[x, y, z]". Minecraft's Vec3i builds its string with Guava's toStringHelper, as
	 * the class name followed by x=, y= and z= fields.
	 */
	@Override
	public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
