// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.Summary.
package com.cobblemon.mod.common.client.gui.summary;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/** The Pokémon summary screen for a party. */
public class Summary extends class_437 {
	public static final Companion Companion = new Companion();

	private final List<Pokemon> party;
	private final boolean editable;
	private final int selection;

	public Summary(Collection<Pokemon> party, boolean editable, int selection) {
		super(class_2561.method_43471("cobblemon.ui.summary.title"));
		this.party = new ArrayList<>(party);
		this.editable = editable;
		this.selection = selection;
	}

	public List<Pokemon> getParty() { return party; }
	public boolean getEditable() { return editable; }
	public int getSelection() { return selection; }

	public static final class Companion {
		private Companion() {
		}

		/** Opens the summary of the party at the selected slot. */
		public void open(Collection<Pokemon> party, boolean editable, int selection) {
			class_310.method_1551().method_1507(new Summary(party, editable, selection));
		}
	}
}
