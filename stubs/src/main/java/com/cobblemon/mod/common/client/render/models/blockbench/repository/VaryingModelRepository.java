// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public class VaryingModelRepository {
	public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

	/** What a species is drawn with: its model, texture and extra layers. */
	public record Variation(PosableModel poser, class_2960 texture, List<ModelLayer> layers) {
	}

	/** The species loaded from the resources (none until some are put). */
	private final Map<class_2960, Variation> variations = new HashMap<>();

	public Map<class_2960, Variation> getVariations() { return variations; }

	private Variation variation(class_2960 species) {
		Variation variation = variations.get(species);
		if (variation == null) throw new IllegalStateException("No model for " + species);
		return variation;
	}

	/**
	 * The state argument is ignored and each species has a single variation in this stub, whereas
	 * Cobblemon picks the variation that matches the state's aspects.
	 */
	public PosableModel getPoser(class_2960 species, PosableState state) { return variation(species).poser(); }

	public class_2960 getTexture(class_2960 species, PosableState state) { return variation(species).texture(); }

	public class_2960 getTextureNoSubstitute(class_2960 species, PosableState state) { return variations.containsKey(species) ? variations.get(species).texture() : null; }

	public List<ModelLayer> getLayers(class_2960 species, PosableState state) { return variation(species).layers(); }
}
