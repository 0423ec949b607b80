// Stand-in for Cobblemon: com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket.
package com.cobblemon.mod.common.net.messages.client;

import java.util.UUID;

public class PlayerInteractOptionsPacket {
	/** The player the interaction wheel is for. */
	private final UUID targetId;

	public PlayerInteractOptionsPacket(UUID targetId) {
		this.targetId = targetId;
	}

	public UUID getTargetId() { return targetId; }
}
