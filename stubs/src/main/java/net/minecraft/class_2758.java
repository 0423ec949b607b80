// Stand-in for Minecraft: net.minecraft.class_2758 (IntProperty).
package net.minecraft;

import java.util.List;
import java.util.stream.IntStream;

/**
 * Parsing needs exact names here, so "07" gives empty; the game parses it as 7.
 */
public class class_2758 extends class_2769<Integer> {
	/** min */
	public final int field_37655;
	/** max */
	public final int field_37656;
	private final List<Integer> values;

	protected class_2758(String name, int min, int max) {
		super(name, Integer.class);
		if (min < 0) throw new IllegalArgumentException("Min value of " + name + " must be 0 or greater");
		if (max <= min) throw new IllegalArgumentException("Max value of " + name + " must be greater than min (" + min + ")");
		this.field_37655 = min;
		this.field_37656 = max;
		this.values = IntStream.rangeClosed(min, max).boxed().toList();
	}

	/** of */
	public static class_2758 method_11867(String name, int min, int max) { return new class_2758(name, min, max); }

	@Override
	public List<Integer> method_11898() { return values; }

	@Override
	public String method_11901(Integer value) { return value.toString(); }
}
