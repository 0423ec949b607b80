// Stand-in for Minecraft: net.minecraft.class_2481 (NbtByte).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2481 extends class_2514 {
	private final byte value;

	/**
	 * of makes a new instance on each call, while the game's NbtByte.of hands back cached
	 * instances.
	 */
	public class_2481(byte value) { this.value = value; }

	/** of */
	public static class_2481 method_23233(byte value) { return new class_2481(value); }

	/** of(boolean) */
	public static class_2481 method_23234(boolean value) { return new class_2481((byte) (value ? 1 : 0)); }

	public Byte method_10702() { return value; }

	public byte method_10711() { return 1; }

	public class_2481 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeByte(value); }

	@Override
	public String toString() { return value + "b"; }
}
