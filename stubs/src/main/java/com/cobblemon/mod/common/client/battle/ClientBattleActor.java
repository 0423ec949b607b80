// Stand-in for Cobblemon: com.cobblemon.mod.common.client.battle.ClientBattleActor.
package com.cobblemon.mod.common.client.battle;

import java.util.ArrayList;
import java.util.List;

public class ClientBattleActor {
	/** The actor's battle slots. */
	private final List<ActiveClientBattlePokemon> activePokemon = new ArrayList<>();

	public List<ActiveClientBattlePokemon> getActivePokemon() { return activePokemon; }
}
