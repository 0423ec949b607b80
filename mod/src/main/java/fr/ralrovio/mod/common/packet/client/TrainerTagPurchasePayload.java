/*
 * Carries a tag id and a variant under the trainer_tag_purchase identifier; the codec writes both
 * strings and reads them back in the same order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerTagPurchasePayload(String tagId, String variant) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_tag_purchase");
    public static final class_8710.class_9154<TrainerTagPurchasePayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerTagPurchasePayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10814(packet.tagId);
                buf.method_10814(packet.variant);
            },
            buf -> new TrainerTagPurchasePayload(buf.method_19772(), buf.method_19772())
    );

    /**
     * Both fields turn null into empty text and are trimmed, so " tag " with a null variant is
     * sent as "tag" and "".
     */
    public TrainerTagPurchasePayload {
        tagId = tagId == null ? "" : tagId.trim();
        variant = variant == null ? "" : variant.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
