/*
 * Builds the mod's extra Poké Balls and inserts them straight into Cobblemon's defaults map
 * through the accessor. Registration is therefore a side effect of this class's static
 * initialization.
 */
package fr.ralrovio.mod.common.pokeball;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.pokeball.PokeBall;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.mixins.common.PokeBallsAccessor;

import java.util.List;

import net.minecraft.class_2960;

/** Registers the mod's custom Poké Balls into Cobblemon's default ball registry. */
public final class RalrovioPokeBalls {
    /**
     * This is a static field initializer, so the ball is put into the defaults map the first time
     * the class is loaded.
     */
    public static final PokeBall HALLOWEEN_BALL = register("halloween_ball");

    private RalrovioPokeBalls() {
    }

    /** Loads this class, which puts its balls into Cobblemon's defaults map. */
    public static void initialize() {
    }

    private static PokeBall register(String path) {
        class_2960 identifier = RalrovioCommon.getIdentifier(path);
        PokeBall ball = new PokeBall(
            identifier,
            PokeBalls.getPokeBall().getCatchRateModifier(),
            List.of(),
            0.8f,
            identifier,
            RalrovioCommon.getIdentifier("item/" + path + "_model"),
            1.25f,
            false
        );
        // Calling put with an identifier that is already present replaces the earlier ball.
        PokeBallsAccessor.ralrovio$getDefaults().put(identifier, ball);
        return ball;
    }
}
