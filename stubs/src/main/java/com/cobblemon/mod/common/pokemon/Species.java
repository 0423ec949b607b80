// Stand-in for Cobblemon: com.cobblemon.mod.common.pokemon.Species.
package com.cobblemon.mod.common.pokemon;

import java.util.Locale;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
	private final String name;
	private final class_2960 resourceIdentifier;
	private final FormData standardForm;

	public Species(String name, class_2960 resourceIdentifier, FormData standardForm) {
		this.name = name;
		this.resourceIdentifier = resourceIdentifier;
		this.standardForm = standardForm;
	}

	public String getName() { return name; }
	public class_2960 getResourceIdentifier() { return resourceIdentifier; }
	public FormData getStandardForm() { return standardForm; }
	/** The form for the given aspects: the stand-in species has its standard form only. */
	public FormData getForm(Set<String> aspects) { return standardForm; }
	public class_5250 getTranslatedName() {
		return class_2561.method_43471(resourceIdentifier.method_12836() + ".species." + name.toLowerCase(Locale.ROOT) + ".name");
	}
	private final java.util.Set<String> labels = new java.util.HashSet<>();
	private final java.util.List<FormData> forms = new java.util.ArrayList<>();
	/** The species' labels (legendary, gen1...). */
	public java.util.Set<String> getLabels() { return labels; }
	/** The forms besides the standard one. */
	public java.util.List<FormData> getForms() { return forms; }
	public com.cobblemon.mod.common.api.types.ElementalType getPrimaryType() { return standardForm == null ? null : standardForm.getPrimaryType(); }
	/** The name lower-cased with only letters and digits kept, as Showdown names species. */
	public String showdownId() { return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", ""); }
}
