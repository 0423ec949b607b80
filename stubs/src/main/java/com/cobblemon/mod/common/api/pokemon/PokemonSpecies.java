// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.PokemonSpecies.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;

/** The species registry: keeps the species registered, by identifier. */
public class PokemonSpecies {
	public static final PokemonSpecies INSTANCE = new PokemonSpecies();
	private static final Map<class_2960, Species> SPECIES = new LinkedHashMap<>();

	public static void register(Species species) { SPECIES.put(species.getResourceIdentifier(), species); }
	public static Collection<Species> getSpecies() { return Collections.unmodifiableCollection(SPECIES.values()); }
	public static Species getByIdentifier(class_2960 identifier) { return SPECIES.get(identifier); }
	/** getByName: the species in the "cobblemon" namespace with this path */
	public static Species getByName(String name) { return SPECIES.get(class_2960.method_60655("cobblemon", name)); }
}
