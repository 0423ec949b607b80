/*
 * Sends an admin action on a strength boulder: a block position, a maximum distance and a
 * reset-to-origin flag. The constructor replaces a null position and clamps the distance, on both
 * send and decode. The position travels packed into one long and is rebuilt from that long.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StrengthBoulderAdminActionPayload(class_2338 pos, int maxDistance, boolean resetToOrigin) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_admin_action");
    public static final class_8710.class_9154<StrengthBoulderAdminActionPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, StrengthBoulderAdminActionPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                // method_10063 packs the position into one long. The reader turns the readLong
                // result back with class_2338.method_10092, so the two must stay paired.
                buf.method_52974(payload.pos().method_10063());
                buf.method_10804(payload.maxDistance());
                buf.method_52964(payload.resetToOrigin());
            },
            buf -> new StrengthBoulderAdminActionPayload(
                    class_2338.method_10092(buf.readLong()),
                    buf.method_10816(),
                    buf.readBoolean()));

    public StrengthBoulderAdminActionPayload {
        // A null position falls back to class_2338.field_10980 so the writer never dereferences
        // null; otherwise the result of method_10062 is stored.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        // Negative distances become 0, so -4 is stored as 0.
        maxDistance = Math.max(0, maxDistance);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
