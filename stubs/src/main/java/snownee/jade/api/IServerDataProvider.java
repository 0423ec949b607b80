// Stand-in for Jade: snownee.jade.api.IServerDataProvider.
package snownee.jade.api;

import net.minecraft.class_2487;

/** Writes, on the server, the data a client tooltip reads back from its accessor. */
public interface IServerDataProvider<T extends Accessor<?>> extends IJadeProvider {
	void appendServerData(class_2487 data, T accessor);

	default boolean shouldRequestData(T accessor) { return true; }
}
