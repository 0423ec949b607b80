// Stand-in for Minecraft: net.minecraft.class_5599 (EntityModelLoader).
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_5599 {
	private final Map<class_5601, class_630> models = new HashMap<>();

	/** The vanilla layers the game bakes: the banner, with its flag. */
	public class_5599() {
		models.put(class_5602.field_27678, new class_630(List.of(), Map.of("flag", new class_630(List.of(), Map.of()))));
	}

	/** getModelPart: the real one throws when the layer has no model. */
	public class_630 method_32072(class_5601 layer) {
		class_630 part = models.get(layer);
		if (part == null) throw new IllegalArgumentException("No model for layer " + layer);
		return part;
	}
}
