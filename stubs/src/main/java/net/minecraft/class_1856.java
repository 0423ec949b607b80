// Stand-in for Minecraft: net.minecraft.class_1856 (Ingredient): the items a recipe slot accepts.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1856 implements java.util.function.Predicate<class_1799> {
	private final List<class_1792> items;

	private class_1856(List<class_1792> items) { this.items = List.copyOf(items); }

	/** ofItems */
	public static class_1856 method_8091(class_1935... items) {
		return new class_1856(Arrays.stream(items).map(class_1935::method_8389).toList());
	}

	/** test */
	@Override
	public boolean test(class_1799 stack) { return stack != null && items.contains(stack.method_7909()); }
}
