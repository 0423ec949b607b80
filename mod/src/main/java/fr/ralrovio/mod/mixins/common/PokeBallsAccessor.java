/*
 * Exposes the private static defaults map of PokeBalls, keyed by identifier, through a static
 * accessor that Mixin fills in at load time.
 */
package fr.ralrovio.mod.mixins.common;

import com.cobblemon.mod.common.api.pokeball.PokeBalls;
import com.cobblemon.mod.common.pokeball.PokeBall;

import java.util.HashMap;

import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = PokeBalls.class, remap = false)
public interface PokeBallsAccessor {

    @Accessor(value = "defaults", remap = false)
    static HashMap<class_2960, PokeBall> ralrovio$getDefaults() {
        // Mixin replaces this body, so the throw is reached only if the accessor was not applied.
        throw new AssertionError();
    }
}
