/*
 * Sends one position to the server. The constructor replaces null with class_2338.field_10980, so
 * the codec always has a position to pack.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Asks the server for the state of the cut tree at one position, sent as a single packed long.
 */
public record CutTreeStateRequestPayload(class_2338 pos) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_state_request");
    public static final class_9154<CutTreeStateRequestPayload> ID = new class_9154(PACKET_ID);
    /**
     * The reader rebuilds the position with method_10092 from the single long that method_10063
     * wrote, so both sides must use this same pair.
     */
    public static final class_9139<class_9129, CutTreeStateRequestPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_52974(payload.pos.method_10063()),
            buf -> new CutTreeStateRequestPayload(class_2338.method_10092(buf.readLong()))
    );

    public CutTreeStateRequestPayload {
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
