// Stand-in for Minecraft: net.minecraft.class_5455 (DynamicRegistryManager).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The world's data-driven registries, by key; each starts empty and keeps what is registered in it. */
public class class_5455 {
	private final Map<class_5321<?>, class_2378<?>> registries = new HashMap<>();

	/** get(key) */
	@SuppressWarnings("unchecked")
	public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
		return (class_2378<E>) registries.computeIfAbsent(key, k -> new class_2370<>((class_5321<? extends class_2378<E>>) k));
	}
}
