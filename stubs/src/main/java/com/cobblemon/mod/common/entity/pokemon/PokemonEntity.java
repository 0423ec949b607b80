// Stand-in for Cobblemon: com.cobblemon.mod.common.entity.pokemon.PokemonEntity.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1309;

public abstract class PokemonEntity extends class_1309 {
	private Pokemon pokemon;

	public Pokemon getPokemon() { return pokemon; }
	public void setPokemon(Pokemon pokemon) { this.pokemon = pokemon; }
}
