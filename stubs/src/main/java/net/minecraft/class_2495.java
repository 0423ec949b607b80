// Stand-in for Minecraft: net.minecraft.class_2495 (NbtIntArray).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Minecraft's int array tag can also be walked element by element as int tags; this stub is only
 * an element around the raw array.
 */
public class class_2495 implements class_2520 {
	private final int[] value;

	public class_2495(int[] value) { this.value = value; }

	/** getIntArray */
	public int[] method_10588() { return value; }

	public byte method_10711() { return 11; }

	public class_2495 method_10707() { return new class_2495(value.clone()); }

	public void method_10713(DataOutput output) throws IOException {
		output.writeInt(value.length);
		for (int v : value) output.writeInt(v);
	}

	@Override
	public boolean equals(Object o) { return o instanceof class_2495 other && Arrays.equals(value, other.value); }

	@Override
	public int hashCode() { return Arrays.hashCode(value); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[I;");
		for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]);
		return sb.append(']').toString();
	}
}
