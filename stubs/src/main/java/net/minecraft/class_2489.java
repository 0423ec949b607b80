// Stand-in for Minecraft: net.minecraft.class_2489 (NbtDouble).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2489 extends class_2514 {
	private final double value;

	public class_2489(double value) { this.value = value; }

	/** of */
	public static class_2489 method_23241(double value) { return new class_2489(value); }

	/**
	 * Narrowing getters truncate toward zero here, so -1.5 gives int -1, while the game's
	 * NbtDouble floors and gives -2.
	 */
	public Double method_10702() { return value; }

	public byte method_10711() { return 6; }

	public class_2489 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeDouble(value); }

	@Override
	public String toString() { return value + "d"; }
}
