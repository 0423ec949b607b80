// Stand-in for Minecraft: net.minecraft.class_2497 (NbtInt).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2497 extends class_2514 {
	private final int value;

	/**
	 * of makes a new instance on each call, while the game's NbtInt.of caches -128 to 1024.
	 */
	public class_2497(int value) { this.value = value; }

	/** of */
	public static class_2497 method_23247(int value) { return new class_2497(value); }

	public Integer method_10702() { return value; }

	public byte method_10711() { return 3; }

	public class_2497 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeInt(value); }

	@Override
	public String toString() { return value + ""; }
}
