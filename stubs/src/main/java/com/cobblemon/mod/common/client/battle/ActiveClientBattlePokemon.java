// Stand-in for Cobblemon: com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon.
package com.cobblemon.mod.common.client.battle;

public class ActiveClientBattlePokemon {
	/** The Pokémon in the slot; null while the slot is empty. */
	private ClientBattlePokemon battlePokemon;

	public ClientBattlePokemon getBattlePokemon() { return battlePokemon; }
	public void setBattlePokemon(ClientBattlePokemon battlePokemon) { this.battlePokemon = battlePokemon; }
}
