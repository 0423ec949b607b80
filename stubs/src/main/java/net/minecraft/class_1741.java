// Stand-in for Minecraft: net.minecraft.class_1741 (ArmorMaterial).
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public record class_1741(Map<class_1738.class_8051, Integer> comp_2299, int comp_2300, class_6880<class_3414> comp_2301, Supplier<class_1856> comp_2302, List<class_9196> comp_2303, float comp_2304, float comp_2305) {
	/** Layer: a texture layer of the armor */
	public static final class class_9196 {
		private final class_2960 id;
		private final String suffix;
		/**
		 * Stored but never read, since this stub has no accessor for it, unlike Minecraft's Layer,
		 * which exposes isDyeable().
		 */
		private final boolean dyeable;

		public class_9196(class_2960 id, String suffix, boolean dyeable) {
			this.id = id;
			this.suffix = suffix;
			this.dyeable = dyeable;
		}

		public class_9196(class_2960 id) { this(id, "", false); }

		/** getTexture(secondLayer) */
		public class_2960 method_56696(boolean secondLayer) {
			return class_2960.method_60655(id.method_12836(), "textures/models/armor/" + id.method_12832() + "_layer_" + (secondLayer ? 2 : 1) + suffix + ".png");
		}
	}
}
