// Stand-in for Fabric API: net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_2960;

/** Fabric's addition to the game's BakedModelManager (class_1092 implements it). */
public interface FabricBakedModelManager {
	/** getModel(id): the extra model loaded under the id, or null. */
	class_1087 getModel(class_2960 id);
}
