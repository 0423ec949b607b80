// Stand-in for Minecraft: net.minecraft.class_2487 (NbtCompound).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
	/**
	 * Keeps insertion order, so getKeys, write and toString give entries in the order they were
	 * put, while the game's NbtCompound keeps them in a HashMap, whose order follows the key
	 * hashes.
	 */
	private final Map<String, class_2520> entries = new LinkedHashMap<>();

	public class_2487() {
	}

	/** getKeys */
	public Set<String> method_10541() { return entries.keySet(); }

	/** getSize */
	public int method_10546() { return entries.size(); }

	/** isEmpty */
	public boolean method_33133() { return entries.isEmpty(); }

	/** put */
	public class_2520 method_10566(String key, class_2520 element) {
		if (element == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
		return entries.put(key, element);
	}

	/** putByte */
	public void method_10567(String key, byte value) { entries.put(key, class_2481.method_23233(value)); }

	/** putShort */
	public void method_10575(String key, short value) { entries.put(key, class_2516.method_23254(value)); }

	/** putInt */
	public void method_10569(String key, int value) { entries.put(key, class_2497.method_23247(value)); }

	/** putLong */
	public void method_10544(String key, long value) { entries.put(key, class_2503.method_23251(value)); }

	/** putFloat */
	public void method_10548(String key, float value) { entries.put(key, class_2494.method_23244(value)); }

	/** putDouble */
	public void method_10549(String key, double value) { entries.put(key, class_2489.method_23241(value)); }

	/** putString */
	public void method_10582(String key, String value) { entries.put(key, class_2519.method_23256(value)); }

	/** putBoolean */
	public void method_10556(String key, boolean value) { entries.put(key, class_2481.method_23234(value)); }

	/** putByteArray */
	public void method_10570(String key, byte[] value) { entries.put(key, new class_2479(value)); }

	/** putIntArray */
	public void method_10539(String key, int[] value) { entries.put(key, new class_2495(value)); }

	/** putLongArray */
	public void method_10564(String key, long[] value) { entries.put(key, new class_2501(value)); }

	/** putUuid: four ints, as NbtHelper.fromUuid writes it */
	public void method_25927(String key, UUID value) {
		long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
		entries.put(key, new class_2495(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
	}

	/** getUuid */
	public UUID method_25926(String key) {
		int[] ints = entries.get(key) instanceof class_2495 array ? array.method_10588() : null;
		// A key that is missing or not an int array is reported here as length 0, while the game's
		// helper reports the wrong tag type instead.
		if (ints == null || ints.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + (ints == null ? 0 : ints.length) + ".");
		return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
	}

	/** containsUuid */
	public boolean method_25928(String key) {
		return entries.get(key) instanceof class_2495 array && array.method_10588().length == 4;
	}

	/** get */
	public class_2520 method_10580(String key) { return entries.get(key); }

	/** getType: 0 when absent */
	public byte method_10540(String key) {
		class_2520 element = entries.get(key);
		return element == null ? 0 : element.method_10711();
	}

	/** contains */
	public boolean method_10545(String key) { return entries.containsKey(key); }

	/** contains(key, type): 99 matches any number */
	public boolean method_10573(String key, int type) {
		byte actual = method_10540(key);
		return actual == type || type == class_2520.field_33263 && actual >= 1 && actual <= 6;
	}

	private class_2514 number(String key) {
		return entries.get(key) instanceof class_2514 number ? number : null;
	}

	/** getByte */
	public byte method_10571(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10698(); }

	/** getShort */
	public short method_10568(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10696(); }

	/** getInt */
	public int method_10550(String key) { class_2514 n = number(key); return n == null ? 0 : n.method_10701(); }

	/** getLong */
	public long method_10537(String key) { class_2514 n = number(key); return n == null ? 0L : n.method_10699(); }

	/** getFloat */
	public float method_10583(String key) { class_2514 n = number(key); return n == null ? 0.0F : n.method_10700(); }

	/** getDouble */
	public double method_10574(String key) { class_2514 n = number(key); return n == null ? 0.0 : n.method_10697(); }

	/** getBoolean */
	public boolean method_10577(String key) { return method_10571(key) != 0; }

	/** getString: "" when absent or not a string */
	public String method_10558(String key) {
		return entries.get(key) instanceof class_2519 string ? string.method_10714() : "";
	}

	/** getByteArray */
	public byte[] method_10547(String key) {
		return entries.get(key) instanceof class_2479 array ? array.method_10521() : new byte[0];
	}

	/** getIntArray */
	public int[] method_10561(String key) {
		return entries.get(key) instanceof class_2495 array ? array.method_10588() : new int[0];
	}

	/** getLongArray */
	public long[] method_10565(String key) {
		return entries.get(key) instanceof class_2501 array ? array.method_10615() : new long[0];
	}

	/** getCompound: a new empty compound when absent */
	public class_2487 method_10562(String key) {
		return entries.get(key) instanceof class_2487 compound ? compound : new class_2487();
	}

	/** getList: an empty list when absent or of another element type */
	public class_2499 method_10554(String key, int type) {
		if (entries.get(key) instanceof class_2499 list && (list.isEmpty() || list.method_10601() == type)) return list;
		return new class_2499();
	}

	/** remove */
	public void method_10551(String key) { entries.remove(key); }

	/** copyFrom: puts every entry of the source (compounds merged) */
	public class_2487 method_10543(class_2487 source) {
		for (Map.Entry<String, class_2520> entry : source.entries.entrySet()) {
			class_2520 element = entry.getValue();
			if (element instanceof class_2487 compound && entries.get(entry.getKey()) instanceof class_2487 own) own.method_10543(compound);
			else entries.put(entry.getKey(), element.method_10707());
		}
		return this;
	}

	public byte method_10711() { return 10; }

	/** copy */
	public class_2487 method_10553() {
		class_2487 copy = new class_2487();
		for (Map.Entry<String, class_2520> entry : entries.entrySet()) copy.entries.put(entry.getKey(), entry.getValue().method_10707());
		return copy;
	}

	public class_2487 method_10707() { return method_10553(); }

	public void method_10713(DataOutput output) throws IOException {
		for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
			output.writeByte(entry.getValue().method_10711());
			output.writeUTF(entry.getKey());
			entry.getValue().method_10713(output);
		}
		output.writeByte(0);
	}

	@Override
	public boolean equals(Object o) { return o instanceof class_2487 other && entries.equals(other.entries); }

	@Override
	public int hashCode() { return entries.hashCode(); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		// Entries print in insertion order here, while the game's SNBT writer sorts the keys
		// first, so {b:1,a:2} prints as {a:2,b:1} there.
		for (Map.Entry<String, class_2520> entry : entries.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			String key = entry.getKey();
			sb.append(key.matches("[A-Za-z0-9._+-]+") ? key : class_2519.method_23256(key).toString()).append(':').append(entry.getValue());
		}
		return sb.append('}').toString();
	}
}
