/*
 * Carries no data. The write lambda writes nothing and the read lambda just builds a new instance,
 * so the packet is told apart only by the id built from "trainer_double_jump".
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerDoubleJumpPayload() implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_double_jump");
    public static final class_8710.class_9154<TrainerDoubleJumpPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * Any field added to the record must be written in the first lambda and read in the second, in
     * the same order.
     */
    public static final class_9139<class_9129, TrainerDoubleJumpPayload> CODEC = class_9139.method_56438(
        (TrainerDoubleJumpPayload packet, class_9129 buf) -> {
        },
        (class_9129 packet) -> {
            return new TrainerDoubleJumpPayload();
        }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
