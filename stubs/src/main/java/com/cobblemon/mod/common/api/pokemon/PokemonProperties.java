// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.PokemonProperties.
package com.cobblemon.mod.common.api.pokemon;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** Properties parsed from text such as "pikachu shiny level=5": the species (a bare word or species=) and key=value pairs. */
public class PokemonProperties {
	public static final Companion Companion = new Companion();
	private String species;
	private final Map<String, String> values = new LinkedHashMap<>();

	public String getSpecies() { return species; }
	public void setSpecies(String species) { this.species = species; }
	public boolean hasSpecies() { return species != null; }
	public Map<String, String> getValues() { return values; }

	public static final class Companion {
		private Companion() {
		}

		public PokemonProperties parse(String text) {
			PokemonProperties properties = new PokemonProperties();
			for (String token : text.trim().split("\\s+")) {
				if (token.isEmpty()) continue;
				int equals = token.indexOf('=');
				String key = equals < 0 ? token.toLowerCase(Locale.ROOT) : token.substring(0, equals).toLowerCase(Locale.ROOT);
				String value = equals < 0 ? "true" : token.substring(equals + 1);
				if (key.equals("species")) properties.species = value.toLowerCase(Locale.ROOT);
				else if (equals < 0 && properties.species == null) properties.species = key;
				else properties.values.put(key, value);
			}
			return properties;
		}
	}
	/** The species named, looked up in PokemonSpecies (a bare name is in the cobblemon namespace); null when unknown. */
	private com.cobblemon.mod.common.pokemon.Species resolveSpecies() {
		if (species == null) return null;
		net.minecraft.class_2960 id = net.minecraft.class_2960.method_12829(species.contains(":") ? species : "cobblemon:" + species);
		return id == null ? null : PokemonSpecies.getByIdentifier(id);
	}
	/** A Pokémon of the named species (none when unknown), with the bare words as aspects. */
	public com.cobblemon.mod.common.pokemon.Pokemon create() {
		com.cobblemon.mod.common.pokemon.Pokemon pokemon = new com.cobblemon.mod.common.pokemon.Pokemon();
		pokemon.setSpecies(resolveSpecies());
		pokemon.setAspects(aspects());
		return pokemon;
	}
	/** What a model needs to draw these properties. */
	public com.cobblemon.mod.common.pokemon.RenderablePokemon asRenderablePokemon() {
		return new com.cobblemon.mod.common.pokemon.RenderablePokemon(resolveSpecies(), aspects(), net.minecraft.class_1799.field_8037);
	}
	private java.util.Set<String> aspects() {
		java.util.Set<String> aspects = new java.util.HashSet<>();
		values.forEach((key, value) -> { if ("true".equals(value)) aspects.add(key); });
		return aspects;
	}
}
