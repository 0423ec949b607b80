/*
 * Sends a battle tower team of up to six Pokemon, each encoded with Pokemon.getS2C_CODEC(),
 * together with active and open flags and a selected index. The writer and reader lambdas in CODEC
 * follow the same order: two booleans, selected, the count, then each Pokemon.
 */
package fr.ralrovio.mod.common.packet.server;

import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleTowerTeamPayload(
        boolean active,
        boolean open,
        int selected,
        List<Pokemon> team
) implements class_8710 {
    /**
     * Both sides enforce it: more than six on write throws, and a decoded count outside 0 to 6 is
     * rejected before any Pokemon is decoded.
     */
    private static final int MAX_TEAM = 6;

    public static final class_8710.class_9154<BattleTowerTeamPayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("battle_tower_team")
    );

    public static final class_9139<class_9129, BattleTowerTeamPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_52964(payload.active);
                buffer.method_52964(payload.open);
                buffer.method_10804(payload.selected);
                if (payload.team.size() > MAX_TEAM) throw new IllegalArgumentException("Battle tower team is too large");
                buffer.method_10804(payload.team.size());
                for (Pokemon pokemon : payload.team) {
                    Pokemon.getS2C_CODEC().encode(buffer, pokemon);
                }
            },
            buffer -> {
                boolean active = buffer.readBoolean();
                boolean open = buffer.readBoolean();
                // selected is passed through unchecked; nothing here ties it to a valid index into
                // team.
                int selected = buffer.method_10816();
                int size = buffer.method_10816();
                if (size < 0 || size > MAX_TEAM) throw new IllegalArgumentException("Battle tower team is too large");

                List<Pokemon> team = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    team.add(Pokemon.getS2C_CODEC().decode(buffer));
                }
                // List.copyOf makes the received team unmodifiable.
                return new BattleTowerTeamPayload(active, open, selected, List.copyOf(team));
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
