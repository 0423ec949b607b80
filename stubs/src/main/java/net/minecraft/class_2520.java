// Stand-in for Minecraft: net.minecraft.class_2520 (NbtElement).
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
	/** END */
	int field_33250 = 0;
	/** BYTE */
	int field_33251 = 1;
	/** SHORT */
	int field_33252 = 2;
	/** INT */
	int field_33253 = 3;
	/** LONG */
	int field_33254 = 4;
	/** FLOAT */
	int field_33255 = 5;
	/** DOUBLE */
	int field_33256 = 6;
	/** BYTE_ARRAY */
	int field_33257 = 7;
	/** STRING */
	int field_33258 = 8;
	/** LIST */
	int field_33259 = 9;
	/** COMPOUND */
	int field_33260 = 10;
	/** INT_ARRAY */
	int field_33261 = 11;
	/** LONG_ARRAY */
	int field_33262 = 12;
	/** NUMBER: any numeric type, for contains(key, type) */
	int field_33263 = 99;

	/** getType */
	byte method_10711();

	/** copy */
	class_2520 method_10707();

	/** write: the payload without the type byte */
	void method_10713(DataOutput output) throws IOException;

	/** asString: the SNBT form */
	default String method_10714() {
		return toString();
	}

	/** Reads the payload of an element of the given type (the NbtTypes readers). */
	static class_2520 read(byte type, DataInput input, int depth) throws IOException {
		if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		switch (type) {
			case 1: return class_2481.method_23233(input.readByte());
			case 2: return class_2516.method_23254(input.readShort());
			case 3: return class_2497.method_23247(input.readInt());
			case 4: return class_2503.method_23251(input.readLong());
			case 5: return class_2494.method_23244(input.readFloat());
			case 6: return class_2489.method_23241(input.readDouble());
			case 7: {
				byte[] bytes = new byte[input.readInt()];
				input.readFully(bytes);
				return new class_2479(bytes);
			}
			case 8: return class_2519.method_23256(input.readUTF());
			case 9: {
				byte held = input.readByte();
				int size = input.readInt();
				if (held == 0 && size > 0) throw new IOException("Missing type on ListTag");
				class_2499 list = new class_2499();
				for (int i = 0; i < size; i++) list.add(read(held, input, depth + 1));
				return list;
			}
			case 10: {
				class_2487 compound = new class_2487();
				byte t;
				while ((t = input.readByte()) != 0) {
					String key = input.readUTF();
					compound.method_10566(key, read(t, input, depth + 1));
				}
				return compound;
			}
			case 11: {
				int[] ints = new int[input.readInt()];
				for (int i = 0; i < ints.length; i++) ints[i] = input.readInt();
				return new class_2495(ints);
			}
			case 12: {
				long[] longs = new long[input.readInt()];
				for (int i = 0; i < longs.length; i++) longs[i] = input.readLong();
				return new class_2501(longs);
			}
			default: throw new IOException("Invalid tag id: " + type);
		}
	}
}
