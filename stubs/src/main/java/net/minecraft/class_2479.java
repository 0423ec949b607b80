// Stand-in for Minecraft: net.minecraft.class_2479 (NbtByteArray).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Minecraft's byte array tag can also be walked element by element as byte tags; this stub is only
 * an element around the raw array.
 */
public class class_2479 implements class_2520 {
	private final byte[] value;

	public class_2479(byte[] value) { this.value = value; }

	/** getByteArray */
	public byte[] method_10521() { return value; }

	public byte method_10711() { return 7; }

	public class_2479 method_10707() { return new class_2479(value.clone()); }

	public void method_10713(DataOutput output) throws IOException {
		output.writeInt(value.length);
		output.write(value);
	}

	@Override
	public boolean equals(Object o) { return o instanceof class_2479 other && Arrays.equals(value, other.value); }

	@Override
	public int hashCode() { return Arrays.hashCode(value); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[B;");
		for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]).append('B');
		return sb.append(']').toString();
	}
}
