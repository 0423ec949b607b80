// Stand-in for Jade: snownee.jade.api.IWailaCommonRegistration: keeps the server data providers registered, by entity class.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1297;

public class IWailaCommonRegistration {
	private final List<Map.Entry<IServerDataProvider<EntityAccessor>, Class<? extends class_1297>>> entityDataProviders = new ArrayList<>();

	public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends class_1297> entityClass) {
		entityDataProviders.add(Map.entry(provider, entityClass));
	}

	/** The providers that apply to the entity, in registration order. */
	public List<IServerDataProvider<EntityAccessor>> getEntityDataProviders(class_1297 entity) {
		return entityDataProviders.stream().filter(e -> e.getValue().isInstance(entity)).map(Map.Entry::getKey).toList();
	}
}
