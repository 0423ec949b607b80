/*
 * Turns a field-move key press into a Strength boulder push or a tree Cut request sent to the
 * server. tryHandle returns true only when it sent a packet. Strength is checked first, so a
 * looked-at boulder wins over a tree in view. Both actions need a party Pokémon that knows the
 * move and still has PP, and a server that accepts the payload.
 */
package fr.ralrovio.mod.client.fieldmove;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.ralrovio.mod.client.strengthboulder.StrengthBoulderClientState;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.block.CutTreeBlock;
import fr.ralrovio.mod.common.packet.client.CutTreeInteractPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderInteractPayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

public final class FieldMoveKeyClientHandler {
    private static final String CUT_MOVE_ID = "cut";
    private static final String STRENGTH_MOVE_ID = "strength";

    private FieldMoveKeyClientHandler() {
    }

    public static boolean tryHandle() {
        class_310 client = class_310.method_1551();
        // The press is ignored without a player or world, while any screen is open, when
        // method_7325 holds for the player, while riding a PokemonEntity, or during a battle.
        if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null || client.field_1724.method_7325() ||
                client.field_1724.method_5854() instanceof PokemonEntity || CobblemonClient.INSTANCE.getBattle() != null) {
            return false;
        }

        // canSend guards against a server that has not registered the payload; without it, send
        // would target an unknown channel.
        class_2338 strengthBoulderAnchor = StrengthBoulderClientState.getLookedAtAnchor(true);
        if (strengthBoulderAnchor != null && hasUsableMove(STRENGTH_MOVE_ID) &&
                ClientPlayNetworking.canSend(StrengthBoulderInteractPayload.ID)) {
            ClientPlayNetworking.send(new StrengthBoulderInteractPayload(strengthBoulderAnchor, true));
            return true;
        }

        // Ray cast from the player out to the distance given by method_55754, with false as the
        // last argument; only a block hit can lead to a Cut.
        class_239 target = client.field_1724.method_5745(client.field_1724.method_55754(), 1.0F, false);
        if (target instanceof class_3965 blockTarget) {
            class_2338 pos = blockTarget.method_17777();
            class_2680 state = client.field_1687.method_8320(pos);
            if (state.method_27852(RalrovioBlocks.CUT_TREE) && hasUsableMove(CUT_MOVE_ID) &&
                    ClientPlayNetworking.canSend(CutTreeInteractPayload.ID)) {
                // The root position from CutTreeBlock is sent, so the server gets one position
                // whichever part of the tree was aimed at.
                ClientPlayNetworking.send(new CutTreeInteractPayload(CutTreeBlock.getRootPos(state, pos)));
                return true;
            }
        }

        return false;
    }

    /**
     * Names are lowercased with Locale.ROOT, so "Cut" matches "cut" in any locale. Null and
     * fainted Pokémon are skipped. Any RuntimeException from the client party storage counts as no
     * usable move.
     */
    private static boolean hasUsableMove(String moveId) {
        try {
            for (Pokemon pokemon : CobblemonClient.INSTANCE.getStorage().getParty()) {
                if (pokemon == null || pokemon.isFainted()) {
                    continue;
                }
                for (Move move : pokemon.getMoveSet().getMoves()) {
                    if (move != null && move.getCurrentPp() > 0 &&
                            moveId.equals(move.getName().toLowerCase(Locale.ROOT))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
