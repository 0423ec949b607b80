package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps Daycare eggs from inflating their containing pasture block.
 *
 * <p>The mixin runs at the end of the renderer's scale step and halves the
 * final render scale of Pokémon whose showdown id is {@code egg}.</p>
 */
@Mixin(value = PokemonRenderer.class, remap = false)
public abstract class PokemonRendererDaycareEggScaleMixin {

    /**
     * Applied on top of the renderer's own scale, so an egg drawn at 1.0 ends at 0.5.
     */
    @Unique
    private static final float RALROVIO$DAYCARE_EGG_RENDER_SCALE = 0.5F;

    /**
     * TAIL means the halving multiplies whatever scale the original method left on the matrix
     * stack.
     */
    @Inject(method = "scale",
            at = @At("TAIL"),
            remap = false)
    private void ralrovio$fitDaycareEggInsidePastureDisplay(
        PokemonEntity entity,
        class_4587 matrices,
        float tickDelta,
        CallbackInfo ci
    ) {
        Pokemon pokemon = entity.getPokemon();
        // Matching ignores case, and a null Pokemon or a null showdown id never scales.
        if (pokemon != null && "egg".equalsIgnoreCase(pokemon.showdownId())) {
            matrices.method_22905(
                RALROVIO$DAYCARE_EGG_RENDER_SCALE,
                RALROVIO$DAYCARE_EGG_RENDER_SCALE,
                RALROVIO$DAYCARE_EGG_RENDER_SCALE
            );
        }
    }
}
