/*
 * Reports a profile's like count and whether it is liked; encode writes the UUID, the count and
 * the flag, and decode reads them in that same order.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerProfileLikeStatePayload(UUID profileId, int likeCount, boolean liked)
        implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_profile_like_state");
    public static final class_8710.class_9154<TrainerProfileLikeStatePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerProfileLikeStatePayload> CODEC = class_9139.method_56438(
            TrainerProfileLikeStatePayload::encode,
            TrainerProfileLikeStatePayload::decode
    );
    public TrainerProfileLikeStatePayload {
        // Only likeCount is normalised, so -2 becomes 0; profileId and liked pass unchanged.
        likeCount = Math.max(0, likeCount);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerProfileLikeStatePayload decode(class_9129 buf) {
        // Arguments are evaluated left to right, so the UUID, count and flag are read in the order
        // encode writes them.
        return new TrainerProfileLikeStatePayload(buf.method_10790(), buf.method_10816(), buf.readBoolean());
    }

    private static void encode(TrainerProfileLikeStatePayload payload, class_9129 buf) {
        buf.method_10797(payload.profileId());
        buf.method_10804(payload.likeCount());
        buf.method_52964(payload.liked());
    }
}
