// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer.
package com.cobblemon.mod.common.client.render.pokemon;

public class PokemonRenderer {
}
