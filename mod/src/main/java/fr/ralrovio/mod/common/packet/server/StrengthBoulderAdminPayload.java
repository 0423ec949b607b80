/*
 * Sends a boulder's position, its origin, a maximum distance and a moving flag. Both positions
 * travel as longs, followed by the distance and the flag.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StrengthBoulderAdminPayload(
    class_2338 pos,
    class_2338 origin,
    int maxDistance,
    boolean moving
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_admin");
    public static final class_9154<StrengthBoulderAdminPayload> ID = new class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, StrengthBoulderAdminPayload> CODEC = class_9139.method_56438(
        (payload, buffer) -> {
            buffer.method_52974(payload.pos.method_10063());
            buffer.method_52974(payload.origin.method_10063());
            buffer.method_10804(payload.maxDistance);
            buffer.method_52964(payload.moving);
        },
        buffer -> new StrengthBoulderAdminPayload(
            class_2338.method_10092(buffer.readLong()),
            class_2338.method_10092(buffer.readLong()),
            buffer.method_10816(),
            buffer.readBoolean()
        )
    );

    /**
     * A null pos falls back to class_2338.field_10980, and a null origin falls back to the already
     * reassigned pos, so origin equals pos when none is given. The order matters because origin
     * reads the normalised pos.
     */
    public StrengthBoulderAdminPayload {
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        origin = origin == null ? pos : origin.method_10062();
        // Negative distances become 0, so -3 yields 0 while 5 stays 5.
        maxDistance = Math.max(0, maxDistance);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
