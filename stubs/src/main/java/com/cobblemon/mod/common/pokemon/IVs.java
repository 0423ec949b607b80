// Stand-in for Cobblemon: com.cobblemon.mod.common.pokemon.IVs.
package com.cobblemon.mod.common.pokemon;

import java.util.EnumMap;
import java.util.Map;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

/** A Pokémon's individual values, by stat (0 to 31). */
public class IVs {
	private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

	/** The value of the stat, 0 when none is set. */
	public int getOrDefault(Stats stat) { return values.getOrDefault(stat, 0); }

	public void set(Stats stat, int value) { values.put(stat, value); }
}
