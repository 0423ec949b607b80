// Stand-in for Minecraft: net.minecraft.class_2370 (SimpleRegistry): keeps what is registered, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class class_2370<T> implements class_2378<T> {
	private final class_5321<? extends class_2378<T>> key;
	private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
	private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
	private final List<class_6880.class_6883<T>> byRawId = new ArrayList<>();

	public class_2370(class_5321<? extends class_2378<T>> key) {
		this.key = key;
	}

	/** A registry without a key of its own (named "unnamed"). */
	public class_2370() {
		this(class_5321.method_29180(class_2960.method_60656("unnamed")));
	}

	/** add(id, value) */
	public class_6880.class_6883<T> add(class_2960 id, T value) {
		return add(class_5321.method_29179(key, id), value);
	}

	/** add(key, value): refuses an id or a value registered before. */
	public synchronized class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
		// Nothing here ever freezes the registry, so adding works at any time. Minecraft's
		// SimpleRegistry throws on add once it has been frozen after bootstrap.
		if (value == null) throw new NullPointerException("Tried to register a null value as " + entryKey);
		class_2960 id = entryKey.method_29177();
		if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.method_29177());
		if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
		class_6880.class_6883<T> reference = new class_6880.class_6883<>(entryKey, value);
		byId.put(id, reference);
		byValue.put(value, reference);
		byRawId.add(reference);
		return reference;
	}

	public class_5321<? extends class_2378<T>> method_30517() {
		return key;
	}

	public synchronized T method_10223(class_2960 id) {
		class_6880.class_6883<T> reference = id == null ? null : byId.get(id);
		return reference == null ? null : reference.comp_349();
	}

	public T method_29107(class_5321<T> entryKey) {
		return entryKey == null ? null : method_10223(entryKey.method_29177());
	}

	public synchronized class_2960 method_10221(T value) {
		class_6880.class_6883<T> reference = byValue.get(value);
		return reference == null ? null : reference.method_40237().method_29177();
	}

	public synchronized Optional<class_5321<T>> method_29113(T value) {
		return Optional.ofNullable(byValue.get(value)).map(class_6880.class_6883::method_40237);
	}

	public synchronized int method_10206(T value) {
		return byRawId.indexOf(byValue.get(value));
	}

	public synchronized T method_10200(int rawId) {
		return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId).comp_349() : null;
	}

	public synchronized boolean method_10250(class_2960 id) {
		return byId.containsKey(id);
	}

	public boolean method_35842(class_5321<T> entryKey) {
		return method_10250(entryKey.method_29177());
	}

	public synchronized Set<class_2960> method_10235() {
		// A snapshot taken now, so later registrations do not show in it. Minecraft's getIds gives
		// an unmodifiable view of the live id set.
		return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
	}

	public synchronized Set<class_5321<T>> method_42021() {
		// Returns a fresh, modifiable copy. Minecraft's getKeys gives an unmodifiable view of the
		// live key set.
		Set<class_5321<T>> keys = new java.util.LinkedHashSet<>();
		for (class_6880.class_6883<T> reference : byRawId) keys.add(reference.method_40237());
		return keys;
	}

	public synchronized Set<Map.Entry<class_5321<T>, T>> method_29722() {
		Map<class_5321<T>, T> map = new LinkedHashMap<>();
		for (class_6880.class_6883<T> reference : byRawId) map.put(reference.method_40237(), reference.comp_349());
		return Collections.unmodifiableSet(map.entrySet());
	}

	public synchronized Optional<class_6880.class_6883<T>> method_55841(class_2960 id) {
		return Optional.ofNullable(byId.get(id));
	}

	public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
		return method_55841(entryKey.method_29177());
	}

	public synchronized class_6880<T> method_47983(T value) {
		class_6880.class_6883<T> reference = byValue.get(value);
		return reference != null ? reference : class_6880.method_40223(value);
	}

	public synchronized int method_10204() {
		return byRawId.size();
	}

	@Override
	public synchronized Iterator<T> iterator() {
		List<T> values = new ArrayList<>();
		for (class_6880.class_6883<T> reference : byRawId) values.add(reference.comp_349());
		return values.iterator();
	}

	@Override
	public String toString() {
		return "Registry[" + key.method_29177() + "]";
	}
}
