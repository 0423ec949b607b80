// Stand-in for Minecraft: net.minecraft.class_9304 (ItemEnchantmentsComponent): enchantment levels by id.
package net.minecraft;

import java.util.Map;

public class class_9304 {
	/** DEFAULT: no enchantments */
	public static final class_9304 field_49385 = new class_9304(Map.of());
	private final Map<class_2960, Integer> levels;

	public class_9304(Map<class_2960, Integer> levels) { this.levels = Map.copyOf(levels); }

	/** isEmpty */
	public boolean method_57543() { return levels.isEmpty(); }

	/** getSize */
	public int method_57541() { return levels.size(); }
}
