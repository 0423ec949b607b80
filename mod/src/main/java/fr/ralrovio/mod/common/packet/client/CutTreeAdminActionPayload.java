/*
 * Sends one admin action on a cut tree: a position, a regrow delay in seconds and two flags. The
 * codec packs the position into one long with method_10063 and writes the fields in a fixed order,
 * which the reader mirrors.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CutTreeAdminActionPayload(
        class_2338 pos,
        long regrowSeconds,
        boolean neverRegrows,
        boolean resetAll
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_admin_action");
    public static final class_9154<CutTreeAdminActionPayload> ID = new class_9154(PACKET_ID);
    public static final class_9139<class_9129, CutTreeAdminActionPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52974(payload.pos.method_10063());
                buf.method_52974(payload.regrowSeconds);
                buf.method_52964(payload.neverRegrows);
                buf.method_52964(payload.resetAll);
            },
            buf -> new CutTreeAdminActionPayload(
                    class_2338.method_10092(buf.readLong()),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    public CutTreeAdminActionPayload {
        // A null position becomes class_2338.field_10980, and any other position passes through
        // method_10062. A negative regrow delay is clamped, so -30 is stored as 0.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        regrowSeconds = Math.max(0L, regrowSeconds);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
