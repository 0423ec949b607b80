// Stand-in for Accessories: io.wispforest.accessories.api.AccessoriesCapability.
package io.wispforest.accessories.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1309;

/** An entity's accessory slots: its containers by slot name ("head", "chest"...). */
public class AccessoriesCapability {
	private static final Map<class_1309, AccessoriesCapability> CAPABILITIES = new WeakHashMap<>();

	private final Map<String, AccessoriesContainer> containers = new LinkedHashMap<>();

	/** The entity's capability, made on first use. */
	public static synchronized AccessoriesCapability get(class_1309 entity) {
		return entity == null ? null : CAPABILITIES.computeIfAbsent(entity, key -> new AccessoriesCapability());
	}

	/** The containers by slot name; a host adds the slots it has. */
	public Map<String, AccessoriesContainer> getContainers() { return containers; }
}
