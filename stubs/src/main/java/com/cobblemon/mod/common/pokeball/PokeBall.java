// Stand-in for Cobblemon: com.cobblemon.mod.common.pokeball.PokeBall.
package com.cobblemon.mod.common.pokeball;

public class PokeBall {
}
