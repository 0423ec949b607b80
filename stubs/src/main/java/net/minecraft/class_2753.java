// Stand-in for Minecraft: net.minecraft.class_2753 (DirectionProperty).
package net.minecraft;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Repeated directions are kept here; the game's EnumProperty throws on two values with one name.
 */
public class class_2753 extends class_2769<class_2350> {
	private final List<class_2350> values;

	protected class_2753(String name, List<class_2350> values) {
		super(name, class_2350.class);
		this.values = List.copyOf(values);
	}

	/** of(name, filter): the directions, in declaration order, that pass */
	public static class_2753 method_11844(String name, Predicate<class_2350> filter) {
		return new class_2753(name, Arrays.stream(class_2350.values()).filter(filter).toList());
	}

	/** of(name, values) */
	public static class_2753 method_11845(String name, class_2350... values) {
		return new class_2753(name, Arrays.asList(values));
	}

	@Override
	public List<class_2350> method_11898() { return values; }

	@Override
	public String method_11901(class_2350 value) { return value.method_10151(); }
}
