/*
 * Wraps a raw byte array: the encoder writes the whole array, and the decoder reads it back but
 * refuses anything over 1 << 20 (1,048,576) bytes.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record HordeFramePayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<HordeFramePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("horde_frame"));
    public static final class_9139<class_9129, HordeFramePayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10813(payload.data),
            buf -> new HordeFramePayload(buf.method_10803(1 << 20))
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
