/*
 * Carries only a match id, telling the client which ranked lead selection to close. The codec
 * writes and reads that single string. The constructor turns null into an empty string and trims
 * it, the same way RankedLeadSelectionPayload normalizes its matchId, so the two ids compare
 * equal.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedLeadSelectionClosePayload(String matchId) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_lead_selection_close");
    public static final class_8710.class_9154<RankedLeadSelectionClosePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, RankedLeadSelectionClosePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10814(payload.matchId()),
            buf -> new RankedLeadSelectionClosePayload(buf.method_19772())
    );

    public RankedLeadSelectionClosePayload {
        matchId = matchId == null ? "" : matchId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
