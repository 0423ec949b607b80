/*
 * Carries one position from client to server, packed into a long by the codec. It uses the same
 * null fallback as the other boulder payloads.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StrengthBoulderUsePayload(
        class_2338 pos
) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_use");

    public static final class_8710.class_9154<StrengthBoulderUsePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * The decoded long goes back through the canonical constructor, so decoded positions get the
     * same normalization as locally built ones.
     */
    public static final class_9139<class_9129, StrengthBoulderUsePayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> buf.method_52974(value.pos.method_10063()),
                    buf -> new StrengthBoulderUsePayload(class_2338.method_10092(buf.readLong()))
            );

    public StrengthBoulderUsePayload {
        // Null becomes class_2338.field_10980 instead of reaching the encoder's method_10063 call.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

}
