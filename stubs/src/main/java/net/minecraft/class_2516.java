// Stand-in for Minecraft: net.minecraft.class_2516 (NbtShort).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2516 extends class_2514 {
	private final short value;

	/**
	 * of makes a new instance on each call, while the game's NbtShort.of caches -128 to 1024.
	 */
	public class_2516(short value) { this.value = value; }

	/** of */
	public static class_2516 method_23254(short value) { return new class_2516(value); }

	public Short method_10702() { return value; }

	public byte method_10711() { return 2; }

	public class_2516 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeShort(value); }

	@Override
	public String toString() { return value + "s"; }
}
