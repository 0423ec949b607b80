// Stand-in for Fabric API: net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2960;

/** Adds models to the model loading; registered plugins run each time models load. */
@FunctionalInterface
public interface ModelLoadingPlugin {
	/** The registered plugins, in order (stand-in list). */
	List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

	static void register(ModelLoadingPlugin plugin) {
		PLUGINS.add(plugin);
	}

	void onInitializeModelLoader(Context pluginContext);

	interface Context {
		void addModels(class_2960... ids);

		void addModels(Collection<? extends class_2960> ids);
	}
}
