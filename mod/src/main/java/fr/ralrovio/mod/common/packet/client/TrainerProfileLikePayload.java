/*
 * Sends a like or unlike for a trainer profile, identified by UUID, plus a remote flag. The codec
 * writes the UUID and then the two booleans. The decoder reads them back in that order, relying on
 * left-to-right argument evaluation.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerProfileLikePayload(UUID targetId, boolean liked, boolean remote)
        implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_profile_like");
    public static final class_8710.class_9154<TrainerProfileLikePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * The UUID is written with method_10797 and read with method_10790. liked is read before
     * remote, matching the write order.
     */
    public static final class_9139<class_9129, TrainerProfileLikePayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        buf.method_10797(value.targetId);
                        buf.method_52964(value.liked);
                        buf.method_52964(value.remote);
                    },
                    buf -> new TrainerProfileLikePayload(buf.method_10790(), buf.readBoolean(), buf.readBoolean()));

    /**
     * Convenience constructor for the common case; remote defaults to false.
     */
    public TrainerProfileLikePayload(UUID targetId, boolean liked) {
        this(targetId, liked, false);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
