// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokeball.PokeBalls.
package com.cobblemon.mod.common.api.pokeball;

import java.util.HashMap;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.class_2960;

/** The registry of Poké Balls; defaults holds the built-in ones by id. */
public class PokeBalls {
	private static final HashMap<class_2960, PokeBall> defaults = new HashMap<>();

	private static final PokeBall POKE_BALL = register(new PokeBall(class_2960.method_60655("cobblemon", "poke_ball"), rate -> rate, java.util.List.of(), 0.8F,
			class_2960.method_60655("cobblemon", "poke_ball"), class_2960.method_60655("cobblemon", "item/poke_ball_model"), 1.25F, false));

	private static PokeBall register(PokeBall ball) {
		defaults.put(ball.getName(), ball);
		return ball;
	}

	/** The plain Poké Ball. */
	public static PokeBall getPokeBall() { return POKE_BALL; }

	/** getPokeBall(id): a built-in ball, or null */
	public static PokeBall getPokeBall(class_2960 id) { return defaults.get(id); }

	public static java.util.Collection<PokeBall> all() { return defaults.values(); }
}
