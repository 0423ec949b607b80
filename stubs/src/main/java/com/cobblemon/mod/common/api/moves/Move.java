// Stand-in for Cobblemon: com.cobblemon.mod.common.api.moves.Move.
package com.cobblemon.mod.common.api.moves;

/** A move a Pokémon knows, with its PP. */
public class Move {
	private final String name;
	private int currentPp;

	public Move(String name, int currentPp) {
		this.name = name;
		this.currentPp = currentPp;
	}

	public String getName() { return name; }
	public int getCurrentPp() { return currentPp; }
	public void setCurrentPp(int currentPp) { this.currentPp = currentPp; }
}
