/*
 * Sends the chosen lead Pokemon for a ranked match as a match id and a list of Pokemon UUIDs held
 * as strings. The compact constructor trims both and replaces nulls with empty values, and the
 * reader passes its result through that constructor as well. CODEC writes the list size before the
 * entries, and readPokemonUuids uses that size to read them back.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedLeadSelectPayload(String matchId, List<String> pokemonUuids) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_lead_select");

    public static final class_8710.class_9154<RankedLeadSelectPayload> ID = new class_8710.class_9154<>(
            PACKET_ID
    );

    public static final class_9139<class_9129, RankedLeadSelectPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10814(payload.matchId());
                // The count goes first so readPokemonUuids knows how many strings follow.
                buf.method_10804(payload.pokemonUuids().size());
                for (String pokemonUuid : payload.pokemonUuids()) {
                    buf.method_10814(pokemonUuid);
                }
            },
            buf -> new RankedLeadSelectPayload(buf.method_19772(), readPokemonUuids(buf))
    );

    public RankedLeadSelectPayload {
        matchId = matchId == null ? "" : matchId.trim();
        // A null list becomes empty. Null entries become empty strings instead of being dropped,
        // so positions in the list are kept. toList returns an unmodifiable list.
        pokemonUuids = pokemonUuids == null
                ? List.of()
                : pokemonUuids.stream()
                        .map(pokemonUuid -> pokemonUuid == null ? "" : pokemonUuid.trim())
                        .toList();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Reads the count, then that many strings in writer order. The count must lie in 0..6 and is
     * checked before the list is allocated; otherwise an IllegalArgumentException aborts decoding.
     */
    private static List<String> readPokemonUuids(class_9129 buf) {
        int count = buf.method_10816();
        if (count < 0 || count > 6) {
            throw new IllegalArgumentException("Ranked lead selection count must be between 0 and 6");
        }

        List<String> pokemonUuids = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            pokemonUuids.add(buf.method_19772());
        }
        return pokemonUuids;
    }
}
