/*
 * Wraps the call in the cobblemonintegrations Jade species tooltip that appends the form suffix to
 * the species text. When the looked-at Pokémon's form name starts with "genesis-", the suffix is
 * swapped for a fixed Genesis icon. The mixin is @Pseudo with require = 0, so if the target class
 * or call is absent, nothing is applied and no error is raised.
 */
package fr.ralrovio.mod.mixins.client.external;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Replaces the form suffix in the Jade species tooltip with the Genesis icon for Genesis forms. */
@Pseudo
@Mixin(targets = "com.arcaryx.cobblemonintegrations.jade.PokemonTooltip$SPECIES", remap = false)
public abstract class CobblemonIntegrationsGenesisFormTooltipMixin {
    /**
     * Matching is by prefix only, so every form whose name begins with this string gets the icon,
     * whatever follows the hyphen.
     */
    private static final String GENESIS_FORM_PREFIX = "genesis-";
    /**
     * Built once and shared by every tooltip; each call passes the result of method_27661 on it
     * rather than the constant itself.
     */
    private static final class_2561 GENESIS_ICON = class_2561.method_43470(" ")
        .method_10852(class_2561.method_43470("\uE000").method_10862(class_2583.field_24360.method_27704(RalrovioCommon.getIdentifier("genesis"))));

    @WrapOperation(
        method = "computeTooltipResult",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_5250;method_10852(Lnet/minecraft/class_2561;)Lnet/minecraft/class_5250;"),
        remap = false,
        require = 0
    )
    private class_5250 ralrovio$genesisFormIcon(class_5250 species, class_2561 formSuffix,
                                                  Operation<class_5250> original,
                                                  @Local(argsOnly = true) PokemonEntity pokemonEntity) {
        // The original call runs in both branches, so only its argument changes and the species
        // text in front of the suffix stays as Jade built it.
        boolean genesis = pokemonEntity.getPokemon().getForm().getName().startsWith(GENESIS_FORM_PREFIX);
        return original.call(species, genesis ? GENESIS_ICON.method_27661() : formSuffix);
    }
}
