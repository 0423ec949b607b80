// Stand-in for Fabric API: net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public interface IdentifiableResourceReloadListener {
	class_2960 getFabricId();
}
