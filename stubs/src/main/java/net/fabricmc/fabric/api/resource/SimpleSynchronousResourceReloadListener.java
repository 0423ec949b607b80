// Stand-in for Fabric API: net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener {
	/** SynchronousResourceReloader.reload: called with the new resources on each reload. */
	void method_14491(class_3300 manager);
}
