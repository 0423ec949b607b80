// Stand-in for Minecraft: net.minecraft.class_9279 (NbtComponent).
package net.minecraft;

public final class class_9279 {
	/** DEFAULT */
	public static final class_9279 field_49302 = new class_9279(new class_2487());
	private final class_2487 nbt;

	private class_9279(class_2487 nbt) {
		this.nbt = nbt;
	}

	/** of: keeps a copy */
	public static class_9279 method_57456(class_2487 nbt) {
		return new class_9279(nbt.method_10553());
	}

	/** copyNbt */
	public class_2487 method_57461() {
		return nbt.method_10553();
	}

	/** isEmpty */
	public boolean method_57458() {
		return nbt.method_33133();
	}

	/** getNbt: the held compound itself (not to be changed) */
	public class_2487 method_57463() {
		return nbt;
	}

	/** contains(key) */
	public boolean method_57450(String key) {
		return nbt.method_10545(key);
	}

	/** apply: edits a copy of the stack's compound and sets it back (removed when left empty) */
	public static void method_57452(class_9331<class_9279> type, class_1799 stack, java.util.function.Consumer<class_2487> nbtSetter) {
		class_2487 copy = stack.method_57825(type, field_49302).method_57461();
		nbtSetter.accept(copy);
		stack.method_57379(type, copy.method_33133() ? null : new class_9279(copy));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9279 other && nbt.equals(other.nbt);
	}

	@Override
	public int hashCode() {
		return nbt.hashCode();
	}

	@Override
	public String toString() {
		return nbt.toString();
	}
}
