/*
 * Carries a match id and a pokemonUuid string as two text fields. The CODEC writes matchId and
 * then pokemonUuid, and it rebuilds the record through the compact constructor. Decoded values
 * therefore get the same null-to-empty and trim rules as records built locally.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedLeadSelectPayload(String matchId, String pokemonUuid) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_lead_select");
    public static final class_8710.class_9154<RankedLeadSelectPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, RankedLeadSelectPayload> CODEC = class_9139.method_56438(
        (RankedLeadSelectPayload packet, class_9129 buf) -> {
            buf.method_10814(packet.matchId());
            buf.method_10814(packet.pokemonUuid());
        },
        (class_9129 packet) -> {
            // Java evaluates arguments left to right, so the first read fills matchId and the
            // second fills pokemonUuid, which matches the write order.
            return new RankedLeadSelectPayload(packet.method_19772(), packet.method_19772());
        }
    );

    public RankedLeadSelectPayload {
        matchId = matchId == null ? "" : matchId.trim();
        pokemonUuid = pokemonUuid == null ? "" : pokemonUuid.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
