// Stand-in for Jade: snownee.jade.api.IWailaClientRegistration: keeps the tooltip providers and ray trace callbacks registered.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;
import snownee.jade.api.callback.JadeRayTraceCallback;

public class IWailaClientRegistration {
	private final List<Map.Entry<IEntityComponentProvider, Class<? extends class_1297>>> entityComponents = new ArrayList<>();
	private final List<JadeRayTraceCallback> rayTraceCallbacks = new ArrayList<>();

	public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends class_1297> entityClass) {
		entityComponents.add(Map.entry(provider, entityClass));
	}

	public void addRayTraceCallback(JadeRayTraceCallback callback) {
		rayTraceCallbacks.add(callback);
	}

	/** The tooltip providers that apply to the entity, in registration order. */
	public List<IEntityComponentProvider> getEntityComponents(class_1297 entity) {
		return entityComponents.stream().filter(e -> e.getValue().isInstance(entity)).map(Map.Entry::getKey).toList();
	}

	public List<JadeRayTraceCallback> getRayTraceCallbacks() {
		return rayTraceCallbacks;
	}
}
