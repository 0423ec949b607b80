// Stand-in for Minecraft: net.minecraft.class_9323 (ComponentMap): data component values by type.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public interface class_9323 {
	/** EMPTY */
	class_9323 field_49584 = of(Map.of());

	/** get */
	<T> T method_58694(class_9331<? extends T> type);

	/** getTypes */
	Set<class_9331<?>> method_57831();

	/** A map holding these values. */
	static class_9323 of(Map<class_9331<?>, Object> values) {
		Map<class_9331<?>, Object> copy = Map.copyOf(values);
		return new class_9323() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> T method_58694(class_9331<? extends T> type) { return (T) copy.get(type); }

			@Override
			public Set<class_9331<?>> method_57831() { return copy.keySet(); }
		};
	}
}
