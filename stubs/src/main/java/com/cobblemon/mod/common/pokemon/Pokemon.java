// Stand-in for Cobblemon: com.cobblemon.mod.common.pokemon.Pokemon.
package com.cobblemon.mod.common.pokemon;

import java.util.HashSet;
import java.util.Set;

public class Pokemon {
	private Species species;
	private FormData form;
	private Set<String> aspects = new HashSet<>();

	public Species getSpecies() { return species; }
	public void setSpecies(Species species) { this.species = species; }
	/** The form set, else the species' form for the aspects. */
	public FormData getForm() { return form != null ? form : species == null ? null : species.getForm(aspects); }
	public void setForm(FormData form) { this.form = form; }
	public Set<String> getAspects() { return aspects; }
	public void setAspects(Set<String> aspects) { this.aspects = aspects; }

	/** S2C_CODEC: the species id (when set) and the aspects */
	private static final net.minecraft.class_9139<net.minecraft.class_9129, Pokemon> S2C_CODEC = net.minecraft.class_9139.method_56438(
			(pokemon, buf) -> {
				buf.method_43826(pokemon.species == null ? null : pokemon.species.getResourceIdentifier(), (b, id) -> b.method_10812(id));
				buf.method_34062(pokemon.aspects, (b, aspect) -> b.method_10814(aspect));
			},
			buf -> {
				Pokemon pokemon = new Pokemon();
				net.minecraft.class_2960 id = buf.method_43827(b -> b.method_10810());
				if (id != null) pokemon.species = com.cobblemon.mod.common.api.pokemon.PokemonSpecies.getByIdentifier(id);
				pokemon.aspects = new HashSet<>(buf.method_34066(b -> b.method_19772()));
				return pokemon;
			});

	/** Companion.getS2C_CODEC, static on the JVM */
	public static net.minecraft.class_9139<net.minecraft.class_9129, Pokemon> getS2C_CODEC() { return S2C_CODEC; }

	private boolean battleClone;
	private boolean wild;
	/** Whether this is the copy a battle works on. */
	public boolean isBattleClone() { return battleClone; }
	public void setBattleClone(boolean battleClone) { this.battleClone = battleClone; }
	/** Whether it belongs to no trainer (wild). */
	public boolean isWild() { return wild; }
	public void setWild(boolean wild) { this.wild = wild; }
	private final com.cobblemon.mod.common.api.moves.MoveSet moveSet = new com.cobblemon.mod.common.api.moves.MoveSet();
	private int currentHealth = 1;
	public com.cobblemon.mod.common.api.moves.MoveSet getMoveSet() { return moveSet; }
	public int getCurrentHealth() { return currentHealth; }
	public void setCurrentHealth(int currentHealth) { this.currentHealth = currentHealth; }
	/** No health left. */
	public boolean isFainted() { return currentHealth <= 0; }
	/** The species' Showdown id ("" without a species). */
	public String showdownId() { return species == null ? "" : species.showdownId(); }
	private final IVs ivs = new IVs();
	public IVs getIvs() { return ivs; }
}
