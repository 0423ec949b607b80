/*
 * Sends a client-to-server request naming a Strength Boulder anchor position, along with a
 * fieldMoveShortcut flag. The codec encodes these as a long followed by a boolean. Every instance
 * passes through the compact constructor, including decoded ones, so a null anchor is replaced by
 * class_2338.field_10980 before it is stored.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * C2S request to interact with a Strength Boulder.
 */
public record StrengthBoulderInteractPayload(
        class_2338 anchorPos,
        boolean fieldMoveShortcut
) implements class_8710 {

    /**
     * Delegates to the canonical constructor with fieldMoveShortcut false, so the compact
     * constructor's null handling still runs.
     */
    public StrengthBoulderInteractPayload(class_2338 anchorPos) {
        this(anchorPos, false);
    }

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_interact");

    public static final class_8710.class_9154<StrengthBoulderInteractPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * The decoder's constructor arguments are evaluated left to right, so readLong runs before
     * readBoolean. This matches the order the encoder writes the two fields; swapping either side
     * would misread the packet.
     */
    public static final class_9139<class_9129, StrengthBoulderInteractPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_52974(value.anchorPos.method_10063());
                        buf.method_52964(value.fieldMoveShortcut);
                    },
                    buf -> new StrengthBoulderInteractPayload(class_2338.method_10092(buf.readLong()), buf.readBoolean())
            );

    public StrengthBoulderInteractPayload {
        // Runs for both constructors and for the decoder, so anchorPos is never null after
        // construction.
        anchorPos = anchorPos == null ? class_2338.field_10980 : anchorPos.method_10062();
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

}
