/*
 * Stops a Pokémon's moves from being updated on a form change when the old and new forms list the
 * same form-change move names. setForm records the current form at its head, and
 * updateMovesOnFormChange reads and clears that record. Both injections therefore rely on setForm
 * running before the move update on the same instance.
 */
package fr.ralrovio.mod.mixins.common;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Pokemon.class, remap = false)
public abstract class PokemonFormChangeMovesMixin {

    /**
     * Holds the form from the latest setForm until the next move update uses it; null means there
     * is no comparison pending.
     */
    @Unique
    private FormData ralrovio$previousForm;

    @Inject(method = "setForm", at = @At("HEAD"))
    private void ralrovio$rememberPreviousForm(FormData value, CallbackInfo ci) {
        this.ralrovio$previousForm = ((Pokemon)(Object)this).getForm();
    }

    // Skips the move update when the old and new forms share the same non-empty set of form-change moves.
    @Inject(method = "updateMovesOnFormChange", at = @At("HEAD"), cancellable = true)
    private void ralrovio$keepSharedFormChangeMoves(FormData newForm, CallbackInfo ci) {
        FormData previousForm = this.ralrovio$previousForm;
        // Cleared before any check, so a stale form cannot affect a later update that was not
        // preceded by setForm.
        this.ralrovio$previousForm = null;
        if (previousForm == null) return;

        Set<String> previousMoves = ralrovio$formChangeMoveNames(previousForm);
        // A previous form with no form-change moves always falls through to the normal update.
        if (previousMoves.isEmpty()) return;

        Set<String> nextMoves = ralrovio$formChangeMoveNames(newForm);
        // Names are compared as sets, so order and duplicates do not matter: {A, B} against {B, A}
        // cancels, but {A} against {A, C} does not.
        if (previousMoves.equals(nextMoves)) {
            ci.cancel();
        }
    }

    @Unique
    private static Set<String> ralrovio$formChangeMoveNames(FormData form) {
        Set<String> names = new HashSet<>();
        for (MoveTemplate move : form.getMoves().getFormChangeMoves()) {
            names.add(move.getName());
        }
        return names;
    }
}
