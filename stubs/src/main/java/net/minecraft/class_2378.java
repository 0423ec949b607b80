// Stand-in for Minecraft: net.minecraft.class_2378 (Registry).
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T> {
	/** getId: null when the entry is not registered */
	class_2960 method_10221(T entry);

	/** get: null when the id is not registered */
	T method_10223(class_2960 id);

	/** containsId */
	boolean method_10250(class_2960 id);

	/** getIds */
	java.util.Set<class_2960> method_10235();

	/** register(registry, id, entry) */
	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
		((class_2370<V>) registry).add(id, entry);
		return entry;
	}
	/** register(registry, key, entry) */
	static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T entry) {
		((class_2370<V>) registry).add(key, entry);
		return entry;
	}

	/** registerReference(registry, id, entry) */
	static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T entry) {
		return method_47984(registry, class_5321.method_29179(registry.method_30517(), id), entry);
	}

	/** registerReference(registry, key, entry) */
	static <T> class_6880.class_6883<T> method_47984(class_2378<T> registry, class_5321<T> key, T entry) {
		return ((class_2370<T>) registry).add(key, entry);
	}

	/** getKey: the registry's own key. */
	class_5321<? extends class_2378<T>> method_30517();

	/** get(key) */
	T method_29107(class_5321<T> key);

	/** getKey(entry) */
	Optional<class_5321<T>> method_29113(T entry);

	/** getRawId */
	int method_10206(T entry);

	/** get(rawId) */
	T method_10200(int rawId);

	/** contains(key) */
	boolean method_35842(class_5321<T> key);

	/** getKeys */
	Set<class_5321<T>> method_42021();

	/** getEntrySet */
	Set<Map.Entry<class_5321<T>, T>> method_29722();

	/** getOrEmpty(id) */
	default Optional<T> method_17966(class_2960 id) {
		return Optional.ofNullable(method_10250(id) ? method_10223(id) : null);
	}

	/** getEntry(id) */
	Optional<class_6880.class_6883<T>> method_55841(class_2960 id);

	/** getEntry(key) */
	Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

	/** getEntry(entry) */
	class_6880<T> method_47983(T entry);

	/** size */
	int method_10204();

	/** stream */
	default Stream<T> method_10220() {
		return java.util.stream.StreamSupport.stream(spliterator(), false);
	}

	/** stream (the name the callers use) */
	default Stream<T> stream() {
		return method_10220();
	}
}
