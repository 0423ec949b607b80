// Stand-in for Minecraft: net.minecraft.class_2494 (NbtFloat).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2494 extends class_2514 {
	private final float value;

	public class_2494(float value) { this.value = value; }

	/** of */
	public static class_2494 method_23244(float value) { return new class_2494(value); }

	/**
	 * Narrowing getters truncate toward zero here, so -1.5f gives int -1, while the game's
	 * NbtFloat floors and gives -2.
	 */
	public Float method_10702() { return value; }

	public byte method_10711() { return 5; }

	public class_2494 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeFloat(value); }

	@Override
	public String toString() { return value + "f"; }
}
