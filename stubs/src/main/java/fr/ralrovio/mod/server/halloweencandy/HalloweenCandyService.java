// Stands in for the game's server: fr.ralrovio.mod.server.halloweencandy.HalloweenCandyService (not rebuilt).
package fr.ralrovio.mod.server.halloweencandy;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Halloween candies: any player may start a use (the Pokémon is chosen next), and a candy is
 * consumed when applied to a Pokémon. The effect is the item's HalloweenCandyItem.Effect (a mod type, so held as an enum
 * here).
 */
public class HalloweenCandyService {
	public boolean canStartUse(class_3222 player) {
		return player != null;
	}

	/** Every effect applies to any Pokémon that is not a battle clone. */
	public boolean canUse(Enum<?> effect, Pokemon pokemon) {
		return effect != null && pokemon != null && !pokemon.isBattleClone();
	}

	public class_1271<class_1799> use(class_3222 player, class_1799 stack, Enum<?> effect, Pokemon pokemon) {
		if (!canUse(effect, pokemon)) return class_1271.method_22431(stack);
		if (!player.method_7337()) stack.method_7934(1);
		return class_1271.method_22427(stack);
	}
}
