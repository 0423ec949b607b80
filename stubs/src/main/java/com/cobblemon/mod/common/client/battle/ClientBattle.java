// Stand-in for Cobblemon: com.cobblemon.mod.common.client.battle.ClientBattle.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ClientBattle {
	private final UUID battleId;
	/** Requests the server sent that wait for this player's choice. */
	private final List<Object> pendingActionRequests = new ArrayList<>();

	public ClientBattle(UUID battleId) {
		this.battleId = battleId;
	}

	public UUID getBattleId() { return battleId; }
	public List<Object> getPendingActionRequests() { return pendingActionRequests; }
}
