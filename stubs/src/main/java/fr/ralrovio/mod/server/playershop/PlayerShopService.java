// Stands in for the game's server: fr.ralrovio.mod.server.playershop.PlayerShopService (not rebuilt).
package fr.ralrovio.mod.server.playershop;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3218;

/** The directory of player shops: each shop block entity registers itself with its position. */
public class PlayerShopService {
	private final Map<class_2338, class_2586> shops = new LinkedHashMap<>();

	public void trackShop(class_3218 world, class_2338 pos, class_2586 shop) {
		shops.put(pos.method_10062(), shop);
	}

	public Map<class_2338, class_2586> getShops() {
		return shops;
	}
}
