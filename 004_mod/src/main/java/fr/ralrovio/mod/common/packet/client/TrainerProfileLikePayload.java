/*
 * Carries a target UUID and a liked flag as a payload keyed by the trainer_profile_like
 * identifier, with a codec that writes and reads both fields.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerProfileLikePayload(UUID targetId, boolean liked) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_profile_like");
    public static final class_8710.class_9154<TrainerProfileLikePayload> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * The decoder reads the UUID and then the boolean, the same order in which the encoder writes
     * them; swapping either side would misread every packet.
     */
    public static final class_9139<class_9129, TrainerProfileLikePayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10797(packet.targetId);
                buf.method_52964(packet.liked);
            },
            buf -> new TrainerProfileLikePayload(buf.method_10790(), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
