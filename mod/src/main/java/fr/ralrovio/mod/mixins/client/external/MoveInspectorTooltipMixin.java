/*
 * Uses MixinSquared to reach the handler that Move Inspector injects into Cobblemon's
 * BattleMoveSelection.MoveTile. It filters the actors list that the handler reads from a battle
 * side. Only actors whose first active slot holds a battle Pokémon are kept, so the tooltip code
 * never sees an empty opponent slot.
 */
package fr.ralrovio.mod.mixins.client.external;

import com.bawnorton.mixinsquared.TargetHandler;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Skips empty opponent battle slots before Move Inspector prepares move tooltips. */
@Mixin(value = BattleMoveSelection.MoveTile.class, priority = 1500, remap = false)
public abstract class MoveInspectorTooltipMixin {
    @TargetHandler(
        mixin = "com.starlotte.cobblemon_move_inspector.mixin.client.BattleMoveSelectionGUIMixin",
        name = "tooltipRenderMixin"
    )
    @ModifyExpressionValue(
        method = "@MixinSquared:Handler",
        at = @At(value = "INVOKE", target = "Lcom/cobblemon/mod/common/client/battle/ClientBattleSide;getActors()Ljava/util/List;", remap = false),
        remap = false,
        require = 0
    )
    private List<ClientBattleActor> ralrovio$skipEmptyOpponentSlots(List<ClientBattleActor> actors) {
        // A new list is built instead of removing from the original, so the list from getActors is
        // left untouched. Order is kept, and an empty input gives an empty result. For example,
        // actors [A with a Pokémon, B with an empty slot] become [A].
        List<ClientBattleActor> withActivePokemon = new ArrayList<>(actors.size());

        for (ClientBattleActor actor : actors) {
            if (ralrovio$hasFirstActivePokemon(actor)) {
                withActivePokemon.add(actor);
            }
        }

        return withActivePokemon;
    }

    /**
     * Only index 0 is checked. An actor with an empty active list, or whose first slot has a null
     * battle Pokémon, is dropped even if a later slot is filled.
     */
    private static boolean ralrovio$hasFirstActivePokemon(ClientBattleActor actor) {
        List<ActiveClientBattlePokemon> activePokemon = actor.getActivePokemon();
        return !activePokemon.isEmpty() && activePokemon.get(0).getBattlePokemon() != null;
    }
}
