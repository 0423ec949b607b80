// Stand-in for Minecraft: net.minecraft.class_1092 (BakedModelManager; Fabric adds FabricBakedModelManager to it).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;

public class class_1092 implements FabricBakedModelManager {
	/** The extra models baked (by ModelLoadingPlugin), by id. */
	public final Map<class_2960, class_1087> models = new HashMap<>();

	public class_1087 getModel(class_2960 id) {
		return models.get(id);
	}
}
