/*
 * Asks the server for the state of the Strength Boulder at one anchor position. The position is
 * the only field and travels as a single long. Null positions are replaced in the compact
 * constructor, so both sender and receiver always see a non-null value.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S request for the state of a Strength Boulder.
 */
public record StrengthBoulderStateRequestPayload(
        class_2338 anchorPos
) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_state_request");

    public static final class_8710.class_9154<StrengthBoulderStateRequestPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * The encoder writes method_10063 of the position as a long, and the decoder rebuilds it with
     * class_2338.method_10092 from that same long.
     */
    public static final class_9139<class_9129, StrengthBoulderStateRequestPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> buf.method_52974(value.anchorPos.method_10063()),
                    buf -> new StrengthBoulderStateRequestPayload(class_2338.method_10092(buf.readLong()))
            );

    public StrengthBoulderStateRequestPayload {
        // A null anchor falls back to class_2338.field_10980; any other value is stored as
        // returned by method_10062.
        anchorPos = anchorPos == null ? class_2338.field_10980 : anchorPos.method_10062();
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

}
