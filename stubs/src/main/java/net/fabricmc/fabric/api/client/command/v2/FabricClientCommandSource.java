// Stand-in for Fabric API: net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Unlike Fabric API's interface, this one does not extend the game's command source interface.
 */
public interface FabricClientCommandSource {
	/** sendFeedback */
	void sendFeedback(class_2561 message);

	/** sendError */
	void sendError(class_2561 message);

	/** getClient */
	class_310 getClient();

	/** getPlayer */
	default class_746 getPlayer() {
		return getClient().field_1724;
	}

	/** getWorld */
	default class_638 getWorld() {
		return getClient().field_1687;
	}
}
