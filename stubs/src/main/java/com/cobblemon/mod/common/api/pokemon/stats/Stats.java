// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.stats.Stats.
package com.cobblemon.mod.common.api.pokemon.stats;

public class Stats {
}
