// Stand-in for Cobblemon: com.cobblemon.mod.common.item.PokemonItem.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.Set;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

/** The item that shows a Pokémon; each stack it made holds the Pokémon in a data component, so copies keep it. */
public class PokemonItem extends class_1792 {
	/** POKEMON_MODEL, registered as Cobblemon registers it */
	public static final PokemonItem INSTANCE = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", "pokemon_model"), new PokemonItem());
	/** The stack's Pokémon (Cobblemon's pokemon_item component). */
	private static final class_9331<RenderablePokemon> POKEMON = new class_9331<>("cobblemon:pokemon_item");

	public PokemonItem() {
		super(new class_1792.class_1793());
	}

	/** A stack showing the properties' species, or the empty stack when the species is unknown. */
	public static class_1799 from(PokemonProperties properties, int count) {
		class_2960 id = properties.getSpecies() == null ? null
				: class_2960.method_12829(properties.getSpecies().contains(":") ? properties.getSpecies() : "cobblemon:" + properties.getSpecies());
		Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
		if (species == null) return class_1799.field_8037;
		class_1799 stack = new class_1799(INSTANCE, count);
		stack.method_57379(POKEMON, new RenderablePokemon(species, Set.copyOf(properties.getValues().keySet()), class_1799.field_8037));
		return stack;
	}

	/** A stack showing the species with the aspects, tinted (the tint only colours the drawn model). */
	public static class_1799 from(Species species, Set<String> aspects, int count, org.joml.Vector4f tint) {
		class_1799 stack = new class_1799(INSTANCE, count);
		stack.method_57379(POKEMON, new RenderablePokemon(species, aspects, class_1799.field_8037));
		return stack;
	}

	/** The Pokémon the stack shows, or null. */
	public RenderablePokemon asRenderablePokemon(class_1799 stack) {
		return stack.method_57824(POKEMON);
	}
}
