/*
 * Sends a position, a regrow delay in seconds, a never-regrows flag and a player count as one
 * payload, written and read back in that field order by CODEC. Decoded values pass through the
 * compact constructor, so its clamping applies on both ends.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CutTreeAdminPayload(class_2338 pos, long regrowSeconds, boolean neverRegrows, int cutPlayerCount) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_admin");
    public static final class_8710.class_9154<CutTreeAdminPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, CutTreeAdminPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52974(payload.pos.method_10063());
                buf.method_52974(payload.regrowSeconds);
                buf.method_52964(payload.neverRegrows);
                buf.method_10804(payload.cutPlayerCount);
            },
            buf -> new CutTreeAdminPayload(
                    class_2338.method_10092(buf.readLong()),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.method_10816()
            )
    );

    public CutTreeAdminPayload {
        // A null position falls back to class_2338.field_10980, and otherwise the result of
        // method_10062 is stored rather than the caller's object.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        // Negative values clamp to zero: regrowSeconds -30 becomes 0, and cutPlayerCount -1
        // becomes 0.
        regrowSeconds = Math.max(0, regrowSeconds);
        cutPlayerCount = Math.max(0, cutPlayerCount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
