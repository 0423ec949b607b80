/*
 * Sends a ranked menu request: a request number, action, format, scope, sort and search text, two
 * list offsets and a reward id. No constructor normalizes these, so values reach the writer
 * exactly as given. The writer and reader lambdas must keep the same field order and the same
 * string limits: 16 for the short keys, 32 for search and 256 for the reward id.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedMenuActionPayload(
        long requestId,
        String action,
        String format,
        String scope,
        String sort,
        String search,
        int offset,
        int rewardOffset,
        String rewardId
) implements class_8710 {
    public static final class_8710.class_9154<RankedMenuActionPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("ranked_menu_action"));
    public static final class_9139<class_9129, RankedMenuActionPayload> CODEC = class_9139.method_56438(
            (v, b) -> {
                b.method_52974(v.requestId());
                b.method_10788(v.action(), 16);
                b.method_10788(v.format(), 16);
                b.method_10788(v.scope(), 16);
                b.method_10788(v.sort(), 16);
                b.method_10788(v.search(), 32);
                // Both offsets are read back with readInt in this same order, offset before
                // rewardOffset, so swapping them here would swap them on the receiving side.
                b.method_53002(v.offset());
                b.method_53002(v.rewardOffset());
                b.method_10788(v.rewardId(), 256);
            },
            b -> new RankedMenuActionPayload(
                    b.readLong(),
                    b.method_10800(16),
                    b.method_10800(16),
                    b.method_10800(16),
                    b.method_10800(16),
                    b.method_10800(32),
                    b.readInt(),
                    b.readInt(),
                    b.method_10800(256)
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
