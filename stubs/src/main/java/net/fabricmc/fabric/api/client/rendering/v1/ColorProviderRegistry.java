// Stand-in for Fabric API: net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_1935;
import net.minecraft.class_326;

public interface ColorProviderRegistry<T, Provider> {
	/** ITEM: item tint providers, by item. */
	ColorProviderRegistry<class_1935, class_326> ITEM = new ColorProviderRegistry<>() {
		private final Map<class_1792, class_326> providers = new HashMap<>();

		@Override
		public synchronized void register(class_326 provider, class_1935... objects) {
			for (class_1935 object : objects) providers.put(object.method_8389(), provider);
		}

		@Override
		public synchronized class_326 get(class_1935 object) {
			return providers.get(object.method_8389());
		}
	};

	/** register(provider, objects...) */
	@SuppressWarnings("unchecked")
	void register(Provider provider, T... objects);

	/** get(object): the provider registered for it, or null. */
	Provider get(T object);
}
