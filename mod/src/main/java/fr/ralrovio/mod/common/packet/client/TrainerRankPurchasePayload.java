/*
 * Sends one rank id under the trainer_rank_purchase identifier, written and read as a single
 * string.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerRankPurchasePayload(String rankId) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_rank_purchase");
    public static final class_8710.class_9154<TrainerRankPurchasePayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerRankPurchasePayload> CODEC = class_9139.method_56438(
            (packet, buf) -> buf.method_10814(packet.rankId),
            buf -> new TrainerRankPurchasePayload(buf.method_19772())
    );

    public TrainerRankPurchasePayload {
        // A null id becomes empty and other ids are trimmed, so the encoder never sees null;
        // decoded packets are trimmed again, since the decoder uses this constructor.
        rankId = rankId == null ? "" : rankId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
