// Stand-in for Minecraft: net.minecraft.class_2519 (NbtString).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2519 implements class_2520 {
	private final String value;

	private class_2519(String value) {
		this.value = java.util.Objects.requireNonNull(value, "Null string not allowed");
	}

	/** of */
	public static class_2519 method_23256(String value) {
		return new class_2519(value);
	}

	public byte method_10711() { return 8; }

	public class_2519 method_10707() { return this; }

	public void method_10713(DataOutput output) throws IOException { output.writeUTF(value); }

	/** asString: the raw string */
	@Override
	public String method_10714() { return value; }

	@Override
	public boolean equals(Object o) { return o instanceof class_2519 other && value.equals(other.value); }

	@Override
	public int hashCode() { return value.hashCode(); }

	@Override
	public String toString() {
		// Always uses double quotes, while the game's SNBT uses single quotes when a double quote
		// comes first, giving 'a"b'.
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
