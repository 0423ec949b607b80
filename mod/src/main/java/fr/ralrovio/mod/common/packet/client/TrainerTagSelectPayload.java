/*
 * Carries a tag id and a variant under the trainer_tag_select identifier, using the same
 * two-string wire layout as the purchase payload.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerTagSelectPayload(String tagId, String variant) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_tag_select");
    public static final class_8710.class_9154<TrainerTagSelectPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerTagSelectPayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10814(packet.tagId);
                buf.method_10814(packet.variant);
            },
            buf -> new TrainerTagSelectPayload(buf.method_19772(), buf.method_19772())
    );

    /**
     * Serves callers with no variant; it delegates with an empty variant, which then goes through
     * the compact constructor's normalization.
     */
    public TrainerTagSelectPayload(String tagId) {
        this(tagId, "");
    }

    /**
     * Null becomes empty and both values are trimmed, covering records built by callers and by the
     * decoder.
     */
    public TrainerTagSelectPayload {
        tagId = tagId == null ? "" : tagId.trim();
        variant = variant == null ? "" : variant.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
