// Stand-in for GeckoLib: software.bernie.geckolib.cache.GeckoLibCache.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import software.bernie.geckolib.cache.object.BakedGeoModel;

/** The models GeckoLib baked from the resource packs' geo files; a host that loaded one puts it here. */
public final class GeckoLibCache {
	private static final Map<class_2960, BakedGeoModel> BAKED_MODELS = new HashMap<>();

	private GeckoLibCache() {
	}

	public static Map<class_2960, BakedGeoModel> getBakedModels() {
		return BAKED_MODELS;
	}
}
