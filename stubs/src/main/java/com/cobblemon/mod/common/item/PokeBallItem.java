// Stand-in for Cobblemon: com.cobblemon.mod.common.item.PokeBallItem.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.class_1792;

/** The item of a Poké Ball. */
public class PokeBallItem extends class_1792 {
	private final PokeBall pokeBall;

	public PokeBallItem(PokeBall pokeBall) {
		this.pokeBall = pokeBall;
	}

	public PokeBall getPokeBall() { return pokeBall; }
}
