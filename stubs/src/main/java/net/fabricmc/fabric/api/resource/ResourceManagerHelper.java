// Stand-in for Fabric API: net.fabricmc.fabric.api.resource.ResourceManagerHelper.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3264;

public class ResourceManagerHelper {
	private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

	private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

	public static synchronized ResourceManagerHelper get(class_3264 type) {
		return HELPERS.computeIfAbsent(type, ignored -> new ResourceManagerHelper());
	}

	public void registerReloadListener(IdentifiableResourceReloadListener listener) {
		listeners.add(listener);
	}

	/** The listeners registered, in order; a run reloads resources by calling them. */
	public List<IdentifiableResourceReloadListener> listeners() {
		return listeners;
	}
}
