// Stand-in for Fabric API: net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

/** Keeps the code-drawn renderer of each item. */
public class BuiltinItemRendererRegistry {
	public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();

	private final Map<class_1792, DynamicItemRenderer> renderers = new HashMap<>();

	/**
	 * A null renderer is stored here, and a later register for that item replaces it, whereas
	 * Fabric API refuses a null renderer.
	 */
	public void register(class_1935 item, DynamicItemRenderer renderer) {
		if (renderers.putIfAbsent(item.method_8389(), renderer) != null) {
			throw new IllegalArgumentException("Item " + item + " already has a builtin renderer");
		}
	}

	public DynamicItemRenderer get(class_1935 item) {
		return renderers.get(item.method_8389());
	}

	@FunctionalInterface
	public interface DynamicItemRenderer {
		void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
	}
}
