/*
 * Carries no data. The CODEC writes no bytes and reads back a fresh instance, so only the id built
 * from "trainer_nametag_request" tells this packet apart.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerNametagRequestPayload() implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_nametag_request");
    public static final class_8710.class_9154<TrainerNametagRequestPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * Any field added to the record must be written in the first lambda and read in the second, in
     * the same order.
     */
    public static final class_9139<class_9129, TrainerNametagRequestPayload> CODEC = class_9139.method_56438(
        (TrainerNametagRequestPayload payload, class_9129 buf) -> {
        },
        (class_9129 buf) -> new TrainerNametagRequestPayload()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
