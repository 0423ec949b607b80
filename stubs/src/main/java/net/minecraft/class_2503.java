// Stand-in for Minecraft: net.minecraft.class_2503 (NbtLong).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2503 extends class_2514 {
	private final long value;

	/**
	 * of makes a new instance on each call, while the game's NbtLong.of caches -128 to 1024.
	 */
	public class_2503(long value) { this.value = value; }

	/** of */
	public static class_2503 method_23251(long value) { return new class_2503(value); }

	public Long method_10702() { return value; }

	public byte method_10711() { return 4; }

	public class_2503 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeLong(value); }

	@Override
	public String toString() { return value + "L"; }
}
