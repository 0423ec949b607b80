/*
 * Sends the root position of the cut tree a player interacted with, written as one long from
 * method_10063 and rebuilt with method_10092.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CutTreeInteractPayload(class_2338 rootPos) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_interact");
    public static final class_9154<CutTreeInteractPayload> ID = new class_9154(PACKET_ID);
    public static final class_9139<class_9129, CutTreeInteractPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_52974(payload.rootPos.method_10063()),
            buf -> new CutTreeInteractPayload(class_2338.method_10092(buf.readLong()))
    );

    public CutTreeInteractPayload {
        // A null root becomes class_2338.field_10980 before the encoder reads it, and any other
        // position passes through method_10062.
        rootPos = rootPos == null ? class_2338.field_10980 : rootPos.method_10062();
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
