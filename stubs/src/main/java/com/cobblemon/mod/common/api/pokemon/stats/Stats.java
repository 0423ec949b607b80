// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.stats.Stats.
package com.cobblemon.mod.common.api.pokemon.stats;

/** The stats of a Pokémon, as the Kotlin enum has them. */
public enum Stats {
	HP,
	ATTACK,
	DEFENCE,
	SPECIAL_ATTACK,
	SPECIAL_DEFENCE,
	SPEED,
	EVASION,
	ACCURACY;
}
