// Stand-in for Minecraft: net.minecraft.class_8567 (LootContextParameterSet).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_8567 {
	/** Builder: the parameters a loot roll is given */
	public static class class_8568 {
		private final class_3218 world;
		private final Map<class_169<?>, Object> parameters = new HashMap<>();

		public class_8568(class_3218 world) { this.world = world; }

		/** getWorld */
		public class_3218 method_51863() { return world; }

		/** add */
		public <T> class_8568 method_51874(class_169<T> parameter, T value) { parameters.put(parameter, value); return this; }

		/** addOptional: skipped when null */
		public <T> class_8568 method_51877(class_169<T> parameter, T value) { if (value != null) parameters.put(parameter, value); return this; }

		/** getOptional */
		@SuppressWarnings("unchecked")
		public <T> T method_51876(class_169<T> parameter) { return (T) parameters.get(parameter); }
	}
}
