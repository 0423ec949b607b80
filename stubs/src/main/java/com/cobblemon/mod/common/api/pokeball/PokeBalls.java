// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokeball.PokeBalls.
package com.cobblemon.mod.common.api.pokeball;

public class PokeBalls {
}
