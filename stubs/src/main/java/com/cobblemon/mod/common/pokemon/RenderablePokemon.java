// Stand-in for Cobblemon: com.cobblemon.mod.common.pokemon.RenderablePokemon.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;
import net.minecraft.class_1799;

public class RenderablePokemon {
	private final Species species;
	private final Set<String> aspects;
	private final class_1799 heldItem;

	public RenderablePokemon(Species species, Set<String> aspects, class_1799 heldItem) {
		this.species = species;
		this.aspects = aspects;
		this.heldItem = heldItem;
	}

	public Species getSpecies() { return species; }
	public Set<String> getAspects() { return aspects; }
	public class_1799 getHeldItem() { return heldItem; }
	public FormData getForm() { return species.getForm(aspects); }
}
