/*
 * A payload with no fields: encode writes nothing and decode returns a new instance, so the packet
 * carries only its PACKET_ID type.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class VersionServerPayload implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("version_s");
    public static final class_8710.class_9154<VersionServerPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, VersionServerPayload> CODEC = class_9139.method_56438(
            VersionServerPayload::encode,
            VersionServerPayload::decode
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static VersionServerPayload decode(class_9129 buf) {
        // Skip an optional trailing int if one was sent.
        if (buf.readableBytes() >= 4) {
            // readInt consumes four bytes and its value is discarded; with fewer than four bytes
            // left, nothing is read.
            buf.readInt();
        }
        // The class holds no state, so every decoded instance is interchangeable.
        return new VersionServerPayload();
    }

    private static void encode(VersionServerPayload value, class_9129 buf) {
    }
}
