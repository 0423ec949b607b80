// Stand-in for Cobblemon: com.cobblemon.mod.common.client.storage.ClientParty.
package com.cobblemon.mod.common.client.storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** The player's party as the client knows it: six slots, empty ones null. */
public class ClientParty implements Iterable<Pokemon> {
	private final List<Pokemon> slots = new ArrayList<>(java.util.Collections.nCopies(6, null));

	public List<Pokemon> getSlots() { return slots; }

	public void set(int slot, Pokemon pokemon) { slots.set(slot, pokemon); }

	@Override
	public Iterator<Pokemon> iterator() { return slots.iterator(); }
}
