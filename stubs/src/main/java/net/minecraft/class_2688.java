// Stand-in for Minecraft: net.minecraft.class_2688 (State): an owner and one value per property.
package net.minecraft;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public abstract class class_2688<O, S> {
	/** owner */
	protected final O field_24739;
	private final Map<class_2769<?>, Comparable<?>> entries;
	/** The owner's states by their values, shared by all of them; set by the state manager. */
	Map<Map<class_2769<?>, Comparable<?>>, S> table;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
		this.field_24739 = owner;
		this.entries = Collections.unmodifiableMap(entries);
	}

	/** get */
	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		Comparable<?> value = entries.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
		return property.method_11902().cast(value);
	}

	/** getOrEmpty */
	public <T extends Comparable<T>> Optional<T> method_28500(class_2769<T> property) {
		Comparable<?> value = entries.get(property);
		return value == null ? Optional.empty() : Optional.of(property.method_11902().cast(value));
	}

	/** contains */
	public boolean method_28498(class_2769<?> property) {
		return entries.containsKey(property);
	}

	/** with: the owner's state that differs from this one in that property only */
	public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
		Comparable<?> current = entries.get(property);
		if (current == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
		if (!property.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739 + ", it is not an allowed value");
		java.util.Map<class_2769<?>, Comparable<?>> key = new java.util.LinkedHashMap<>(entries);
		key.put(property, value);
		return table.get(key);
	}

	/** cycle: the next allowed value, wrapping round */
	public <T extends Comparable<T>> S method_28493(class_2769<T> property) {
		java.util.List<T> values = new java.util.ArrayList<>(property.method_11898());
		int index = values.indexOf(method_11654(property));
		return method_11657(property, values.get((index + 1) % values.size()));
	}

	/** getEntries */
	public Map<class_2769<?>, Comparable<?>> method_11656() {
		return entries;
	}

	private static <T extends Comparable<T>> String valueName(class_2769<T> property, Comparable<?> value) {
		return property.method_11901(property.method_11902().cast(value));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(field_24739));
		if (!entries.isEmpty()) {
			sb.append('[');
			boolean first = true;
			for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
				if (!first) sb.append(',');
				first = false;
				sb.append(e.getKey().method_11899()).append('=').append(valueName(e.getKey(), e.getValue()));
			}
			sb.append(']');
		}
		return sb.toString();
	}
}
