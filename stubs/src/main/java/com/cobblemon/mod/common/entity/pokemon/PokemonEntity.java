// Stand-in for Cobblemon: com.cobblemon.mod.common.entity.pokemon.PokemonEntity.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1309;

public abstract class PokemonEntity extends class_1309 implements com.cobblemon.mod.common.pokedex.scanner.ScannableEntity {
	private Pokemon pokemon;

	public Pokemon getPokemon() { return pokemon; }
	public void setPokemon(Pokemon pokemon) { this.pokemon = pokemon; }
	private java.util.UUID ownerUuid;
	/** getOwnerUuid (Tameable): null for a wild Pokémon */
	public java.util.UUID method_6139() { return ownerUuid; }
	/** setOwnerUuid */
	public void method_6174(java.util.UUID ownerUuid) { this.ownerUuid = ownerUuid; }
	/** getOwner (Tameable): the owning player when it is in this world */
	public net.minecraft.class_1309 method_35057() { return ownerUuid == null || method_37908() == null ? null : method_37908().method_18470(ownerUuid); }
}
