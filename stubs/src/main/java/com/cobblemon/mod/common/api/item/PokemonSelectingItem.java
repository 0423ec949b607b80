// Stand-in for Cobblemon: com.cobblemon.mod.common.api.item.PokemonSelectingItem.
package com.cobblemon.mod.common.api.item;

import com.cobblemon.mod.common.item.battle.BagItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** An item the player uses on a Pokémon picked from their party. */
public interface PokemonSelectingItem {
	/** The battle bag form of the item, or null when it cannot be used in battle. */
	BagItem getBagItem();

	boolean canUseOnPokemon(class_1799 stack, Pokemon pokemon);

	class_1271<class_1799> applyToPokemon(class_3222 player, class_1799 stack, Pokemon pokemon);

	/** use: applies to the Pokémon the player picks; the stand-in has no party to pick from */
	default class_1271<class_1799> use(class_3222 player, class_1799 stack) {
		return class_1271.method_22430(stack);
	}
}
