/*
 * Reports lead-selection progress for one match: whether the own side is ready, whether the
 * opponent is ready, and whether the selection was rejected. The codec encodes the match id
 * followed by the three booleans in declaration order, and the decoder reads them back in that
 * order. The match id is made null-safe and trimmed, as in the other ranked lead selection
 * payloads, so all of them carry comparable ids.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedLeadSelectionStatusPayload(
        String matchId,
        boolean ownReady,
        boolean opponentReady,
        boolean rejected
) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_lead_selection_status");
    public static final class_8710.class_9154<RankedLeadSelectionStatusPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, RankedLeadSelectionStatusPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10814(payload.matchId());
                buf.method_52964(payload.ownReady());
                buf.method_52964(payload.opponentReady());
                buf.method_52964(payload.rejected());
            },
            buf -> new RankedLeadSelectionStatusPayload(
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    public RankedLeadSelectionStatusPayload {
        matchId = matchId == null ? "" : matchId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
