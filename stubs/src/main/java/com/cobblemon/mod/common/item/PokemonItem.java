// Stand-in for Cobblemon: com.cobblemon.mod.common.item.PokemonItem.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

/** The item that shows a Pokémon; the stand-in remembers which Pokémon each stack it made shows. */
public class PokemonItem extends class_1792 {
	/** POKEMON_MODEL */
	public static final PokemonItem INSTANCE = new PokemonItem();
	private static final Map<class_1799, RenderablePokemon> POKEMON = new WeakHashMap<>();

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
		POKEMON.put(stack, new RenderablePokemon(species, Set.copyOf(properties.getValues().keySet()), class_1799.field_8037));
		return stack;
	}

	/** A stack showing the species with the aspects, tinted (the tint only colours the drawn model). */
	public static class_1799 from(Species species, Set<String> aspects, int count, org.joml.Vector4f tint) {
		class_1799 stack = new class_1799(INSTANCE, count);
		POKEMON.put(stack, new RenderablePokemon(species, aspects, class_1799.field_8037));
		return stack;
	}

	/** The Pokémon the stack shows, or null. */
	public RenderablePokemon asRenderablePokemon(class_1799 stack) {
		return POKEMON.get(stack);
	}
}
