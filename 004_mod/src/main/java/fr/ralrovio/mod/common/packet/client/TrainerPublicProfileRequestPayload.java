/*
 * Carries one target UUID under the trainer_public_profile_request identifier; the codec writes
 * that UUID and reads it back as the only field.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerPublicProfileRequestPayload(UUID targetId) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_public_profile_request");
    public static final class_8710.class_9154<TrainerPublicProfileRequestPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerPublicProfileRequestPayload> CODEC = class_9139.method_56438(
            (p, buf) -> buf.method_10797(p.targetId),
            buf -> new TrainerPublicProfileRequestPayload(buf.method_10790())
    );

    /**
     * The returned ID is built from PACKET_ID, so this payload is matched by the key made with the
     * mod's identifier helper.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
