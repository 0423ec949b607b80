/*
 * Carries a block position with two free-form strings, action and value. The CODEC sends the
 * position as one long from method_10063, then action, then value. The reader rebuilds them in
 * that same order through the compact constructor.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ElevatorAccessActionPayload(class_2338 pos, String action, String value) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("elevator_access_action");
    public static final class_8710.class_9154<ElevatorAccessActionPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ElevatorAccessActionPayload> CODEC = class_9139.method_56438(
            (ElevatorAccessActionPayload packet, class_9129 buf) -> {
                buf.method_52974(packet.pos.method_10063());
                buf.method_10814(packet.action);
                buf.method_10814(packet.value);
            },
            (class_9129 buf) -> new ElevatorAccessActionPayload(class_2338.method_10092(buf.readLong()), buf.method_19772(), buf.method_19772())
    );

    public ElevatorAccessActionPayload {
        // Null fields get defaults so the encoder can dereference every field. Unlike several
        // other payloads here, action and value are not trimmed, so a leading space survives the
        // round trip.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        action = action == null ? "" : action;
        value = value == null ? "" : value;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
