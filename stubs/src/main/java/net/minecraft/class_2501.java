// Stand-in for Minecraft: net.minecraft.class_2501 (NbtLongArray).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Minecraft's long array tag can also be walked element by element as long tags; this stub is only
 * an element around the raw array.
 */
public class class_2501 implements class_2520 {
	private final long[] value;

	public class_2501(long[] value) { this.value = value; }

	/** getLongArray */
	public long[] method_10615() { return value; }

	public byte method_10711() { return 12; }

	public class_2501 method_10707() { return new class_2501(value.clone()); }

	public void method_10713(DataOutput output) throws IOException {
		output.writeInt(value.length);
		for (long v : value) output.writeLong(v);
	}

	@Override
	public boolean equals(Object o) { return o instanceof class_2501 other && Arrays.equals(value, other.value); }

	@Override
	public int hashCode() { return Arrays.hashCode(value); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[L;");
		for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]).append('L');
		return sb.append(']').toString();
	}
}
