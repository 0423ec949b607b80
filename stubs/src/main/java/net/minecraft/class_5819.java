// Stand-in for Minecraft: net.minecraft.class_5819 (Random).
package net.minecraft;

/**
 * A concrete class built from a seed over java.util.Random, where Minecraft's Random is an
 * interface made through its factory methods.
 */
public class class_5819 {
	private final java.util.Random random;

	public class_5819(long seed) {
		this.random = new java.util.Random(seed);
	}

	/** nextInt */
	public int method_43048(int bound) {
		return random.nextInt(bound);
	}

	/** nextFloat */
	public float method_43057() {
		return random.nextFloat();
	}
	/** nextDouble */
	public double method_43058() { return random.nextDouble(); }
}
