/*
 * Sends a Trainer Hunt reward-slot action: a period, a slot index and a reward string. The fields
 * are written in that order and read back in the same order. There is no compact constructor, so
 * values pass through unchanged.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client-to-server request to interact with a Trainer Hunt reward slot.
 */
public record TrainerHuntActionPayload(long period, int slot, String reward) implements class_8710 {

    public static final class_8710.class_9154<TrainerHuntActionPayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("trainer_hunt_action"));

    /**
     * The reward is written and read with a limit of 16. The slot uses method_10804 and
     * method_10816 as a matching pair, and the period is written with method_52974 and read with
     * readLong.
     */
    public static final class_9139<class_9129, TrainerHuntActionPayload> CODEC = class_9139.method_56438(
            (p, b) -> {
                b.method_52974(p.period);
                b.method_10804(p.slot);
                b.method_10788(p.reward, 16);
            },
            b -> new TrainerHuntActionPayload(b.readLong(),
                    b.method_10816(), b.method_10800(16)));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
