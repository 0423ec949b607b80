// Stand-in for Cobblemon: com.cobblemon.mod.common.client.battle.ClientBattlePokemon (a Pokémon as a battle client sees it).
package com.cobblemon.mod.common.client.battle;

public class ClientBattlePokemon {
}
