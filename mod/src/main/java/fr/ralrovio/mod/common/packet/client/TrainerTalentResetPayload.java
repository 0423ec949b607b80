/*
 * Requests a talent reset. The payload has no fields, so the packet carries only its type id.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerTalentResetPayload() implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_talent_reset");

    public static final class_8710.class_9154<TrainerTalentResetPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * Nothing is written. The decoder returns a fresh empty instance without reading from the
     * buffer.
     */
    public static final class_9139<class_9129, TrainerTalentResetPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                    },
                    buf -> new TrainerTalentResetPayload()
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

}
