package fr.ralrovio.mod.mixins.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokedex.scanner.PokemonScanner;
import com.cobblemon.mod.common.pokedex.scanner.ScannableEntity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scopes the Pokédex scanner to Pokémon the player is allowed to identify.
 *
 * The scan target is rejected when it is a PokemonEntity whose owner is a
 * different player, either tracked as an entity by the client or present in
 * the client's player list. If the raycast resolved anything other than a
 * PokemonEntity it is left intact.
 */
@Mixin(PokemonScanner.class)
public abstract class PokemonScannerOwnershipMixin {

    /**
     * Runs after the raycast, so it can only narrow the result and never pick a different target.
     */
    @Inject(
            method = "findScannableEntity",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void ralrovio$excludeOtherPlayersPokemon(class_1297 castingEntity, int zoomLevel, CallbackInfoReturnable<ScannableEntity> cir) {
        ScannableEntity result = cir.getReturnValue();
        if (!(result instanceof PokemonEntity pokemon)) {
            // Not a Pokémon — nothing to withhold.
            return;
        }

        UUID ownerUuid = pokemon.method_6139();
        // Ownership is compared by UUID against the scanning entity, so only the caster's own
        // Pokémon pass this check.
        if (ownerUuid == null || ownerUuid.equals(castingEntity.method_5667())) {
            // Wild Pokémon, or the player's own — scannable as before.
            return;
        }

        class_634 networkHandler = class_310.method_1551().method_1562();
        // The owner entity is only present when loaded nearby; the player list lookup also covers
        // owners out of range but still online.
        boolean ownerIsPlayer = pokemon.method_35057() instanceof class_1657
                || (networkHandler != null && networkHandler.method_2871(ownerUuid) != null);

        // An owner UUID that matches neither check, such as a player who logged off, leaves the
        // Pokémon scannable.
        if (ownerIsPlayer) {
            // Owned by another player — not scannable.
            cir.setReturnValue(null);
        }
    }
}
