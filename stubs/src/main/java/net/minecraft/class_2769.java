// Stand-in for Minecraft: net.minecraft.class_2769 (Property): a named state property and its allowed values.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
	private final Class<T> type;
	private final String name;

	protected class_2769(String name, Class<T> type) {
		this.type = type;
		this.name = name;
	}

	/** getName */
	public String method_11899() { return name; }

	/** getType */
	public Class<T> method_11902() { return type; }

	/** getValues, in order; the first is the default */
	public abstract List<T> method_11898();

	/** name(value) */
	public abstract String method_11901(T value);

	/** parse */
	public Optional<T> method_11900(String name) {
		for (T value : method_11898()) if (method_11901(value).equals(name)) return Optional.of(value);
		return Optional.empty();
	}

	@Override
	public String toString() { return getClass().getSimpleName() + "{name=" + name + ", clazz=" + type + ", values=" + method_11898() + "}"; }
}
