// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.moves.Learnset.
package com.cobblemon.mod.common.api.pokemon.moves;

import java.util.LinkedHashSet;
import java.util.Set;

import com.cobblemon.mod.common.api.moves.MoveTemplate;

/** The moves a form learns; here only those it gains on changing into the form. */
public class Learnset {
	private final Set<MoveTemplate> formChangeMoves = new LinkedHashSet<>();

	public Set<MoveTemplate> getFormChangeMoves() { return formChangeMoves; }
}
