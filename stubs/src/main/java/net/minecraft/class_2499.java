// Stand-in for Minecraft: net.minecraft.class_2499 (NbtList): elements of one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends class_2483<class_2520> {
	private final List<class_2520> value = new ArrayList<>();
	private byte type;

	public class_2499() {
	}

	@Override
	public class_2520 get(int index) { return value.get(index); }

	@Override
	public int size() { return value.size(); }

	@Override
	public class_2520 set(int index, class_2520 element) {
		if (!canAdd(element)) throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
		return value.set(index, element);
	}

	@Override
	public void add(int index, class_2520 element) {
		if (!canAdd(element)) throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
		if (type == 0) type = element.method_10711();
		value.add(index, element);
	}

	@Override
	public class_2520 remove(int index) {
		class_2520 removed = value.remove(index);
		if (value.isEmpty()) type = 0;
		return removed;
	}

	@Override
	public void clear() {
		value.clear();
		type = 0;
	}

	private boolean canAdd(class_2520 element) {
		return element.method_10711() != 0 && (type == 0 || type == element.method_10711());
	}

	/** getHeldType */
	public byte method_10601() { return type; }

	/** getCompound: an empty compound when the element is not one. */
	public class_2487 method_10602(int index) {
		return index >= 0 && index < value.size() && value.get(index) instanceof class_2487 c ? c : new class_2487();
	}

	/** getList */
	public class_2499 method_10603(int index) {
		return index >= 0 && index < value.size() && value.get(index) instanceof class_2499 l ? l : new class_2499();
	}

	/** getInt */
	public int method_10600(int index) {
		return index >= 0 && index < value.size() && value.get(index) instanceof class_2497 i ? i.method_10701() : 0;
	}

	/** getString: the element's text, "" when out of range. */
	public String method_10608(int index) {
		if (index < 0 || index >= value.size()) return "";
		class_2520 element = value.get(index);
		return element instanceof class_2519 ? element.method_10714() : element.toString();
	}

	public byte method_10711() { return 9; }

	public class_2499 method_10707() {
		class_2499 copy = new class_2499();
		for (class_2520 element : value) copy.add(element.method_10707());
		return copy;
	}

	public void method_10713(DataOutput output) throws IOException {
		output.writeByte(value.isEmpty() ? 0 : type);
		output.writeInt(value.size());
		for (class_2520 element : value) element.method_10713(output);
	}

	@Override
	public boolean equals(Object o) { return o instanceof class_2499 other && value.equals(other.value); }

	@Override
	public int hashCode() { return value.hashCode(); }

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < value.size(); i++) sb.append(i == 0 ? "" : ",").append(value.get(i));
		return sb.append(']').toString();
	}
}
