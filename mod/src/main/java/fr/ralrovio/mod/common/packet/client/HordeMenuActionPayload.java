/*
 * Carries one horde menu interaction with twelve fields, from request id through board filter. The
 * writer and the reader go through them in declaration order. The reader relies on Java's
 * left-to-right argument evaluation, so adding or moving a field means changing both lambdas in
 * step.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * One horde menu interaction.
 */
public record HordeMenuActionPayload(long requestId, String action, String partner, String scope,
                                     String search, int offset, int rewardOffset, String rewardId,
                                     String zone, int teamSize, String board, String boardFilter)
        implements class_8710 {
    public static final class_8710.class_9154<HordeMenuActionPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("horde_menu_action"));
    public static final class_9139<class_9129, HordeMenuActionPayload> CODEC = class_9139.method_56438(
            (v, b) -> {
                b.method_52974(v.requestId);
                // Each string has its own bound, and the reader must use the same bound at that
                // position: 24 for action, 64 for partner, 16 for scope, 32 for search, zone and
                // board, and 128 for reward id and board filter.
                b.method_10788(v.action, 24);
                b.method_10788(v.partner, 64);
                b.method_10788(v.scope, 16);
                b.method_10788(v.search, 32);
                b.method_10804(v.offset);
                b.method_10804(v.rewardOffset);
                b.method_10788(v.rewardId, 128);
                b.method_10788(v.zone, 32);
                b.method_10804(v.teamSize);
                b.method_10788(v.board, 32);
                b.method_10788(v.boardFilter, 128);
            },
            b -> new HordeMenuActionPayload(
                    b.readLong(), b.method_10800(24), b.method_10800(64),
                    b.method_10800(16), b.method_10800(32),
                    b.method_10816(), b.method_10816(), b.method_10800(128),
                    b.method_10800(32), b.method_10816(), b.method_10800(32), b.method_10800(128))
    );

    /** Shorter form with no team size, board or board filter. */
    public HordeMenuActionPayload(long requestId, String action, String partner, String scope,
                                  String search, int offset, int rewardOffset, String rewardId,
                                  String zone) {
        // A team size of zero and empty board strings keep the writer from meeting null in those
        // three fields.
        this(requestId, action, partner, scope, search, offset, rewardOffset, rewardId, zone, 0, "", "");
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
