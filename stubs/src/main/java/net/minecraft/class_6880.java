// Stand-in for Minecraft: net.minecraft.class_6880.
package net.minecraft;

public interface class_6880<T> {
	/** value() */
	T comp_349();

	/** getKey */
	java.util.Optional<class_5321<T>> method_40230();

	/** matchesKey */
	default boolean method_40225(class_5321<T> key) {
		return method_40230().map(key::equals).orElse(false);
	}

	/** matchesId */
	default boolean method_40226(class_2960 id) {
		return method_40230().map(k -> k.method_29177().equals(id)).orElse(false);
	}

	/** getIdAsString */
	default String method_55840() {
		return method_40230().map(k -> k.method_29177().toString()).orElse("[unregistered]");
	}

	/** of(value): an entry standing for a value outside any registry (Direct). */
	static <T> class_6880<T> method_40223(T value) {
		return new class_6881<>(value);
	}

	/** Direct */
	record class_6881<T>(T comp_349) implements class_6880<T> {
		public java.util.Optional<class_5321<T>> method_40230() {
			return java.util.Optional.empty();
		}
	}

	/** Reference: a registered entry, its key and value. */
	public static class class_6883<T> implements class_6880<T> {
		private final class_5321<T> key;
		private final T value;

		public class_6883(class_5321<T> key, T value) {
			this.key = key;
			this.value = value;
		}

		/** registryKey */
		public class_5321<T> method_40237() {
			return key;
		}

		public T comp_349() {
			return value;
		}

		public java.util.Optional<class_5321<T>> method_40230() {
			return java.util.Optional.of(key);
		}

		@Override
		public String toString() {
			return "Reference{" + key + "=" + value + "}";
		}
	}
}
