// Stand-in for Cobblemon: com.cobblemon.mod.common.api.moves.MoveTemplate.
package com.cobblemon.mod.common.api.moves;

/** A move, by its name. */
public class MoveTemplate {
	private final String name;

	public MoveTemplate(String name) { this.name = name; }

	public String getName() { return name; }
}
