// Stand-in for Cobblemon: com.cobblemon.mod.common.CobblemonItems (the items the mod names by id).
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.item.PokemonItem;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Cobblemon's items, registered under cobblemon:path as this class loads. */
public final class CobblemonItems {
	public static final class_1792 POKE_BALL = register("poke_ball", new class_1792(new class_1792.class_1793()));
	public static final class_1792 POKEDEX_RED = register("pokedex_red", new class_1792(new class_1792.class_1793()));
	public static final PokemonItem POKEMON_MODEL = PokemonItem.INSTANCE;

	private CobblemonItems() {
	}

	private static class_1792 register(String path, class_1792 item) {
		return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("cobblemon", path), item);
	}

	/** Cobblemon's initializer: its items are registered once, at the game's start. */
	public static void register() {
	}
}
