/*
 * Sends the feature ids selected in the new-feature editor, plus a reannounce flag. The list is
 * normalized by TrainerNewFeatureTargets.normalizeSelection in the compact constructor, which runs
 * both when the client builds the payload and when readFeatureIds feeds the decoder. The encoder
 * writes the list size first, then each id, then the flag. The decoder relies on that count prefix
 * to know how many ids to read.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerNewFeatureEditorSavePayload(
        List<String> selectedFeatureIds,
        boolean reannounce
) implements class_8710 {

    /**
     * Upper bound on the count that readFeatureIds accepts from the wire.
     */
    private static final int MAX_TARGETS = 1024;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_new_feature_editor_save");
    public static final class_8710.class_9154<TrainerNewFeatureEditorSavePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    /**
     * Each id is written with a 192 limit, matching the 192 passed to method_10800 when reading.
     */
    public static final class_9139<class_9129, TrainerNewFeatureEditorSavePayload> CODEC =
            class_9139.method_56438(
                    (payload, buf) -> {
                        buf.method_10804(payload.selectedFeatureIds().size());
                        for (String featureId : payload.selectedFeatureIds()) {
                            buf.method_10788(featureId, 192);
                        }
                        buf.method_52964(payload.reannounce());
                    },
                    buf -> new TrainerNewFeatureEditorSavePayload(readFeatureIds(buf), buf.readBoolean()));

    public TrainerNewFeatureEditorSavePayload {
        // Applies to decoded lists too, since the decoder calls this canonical constructor.
        selectedFeatureIds = TrainerNewFeatureTargets.normalizeSelection(selectedFeatureIds);
    }

    /**
     * Reads the count prefix, then exactly that many ids. A negative count or one above 1024, such
     * as 5000, throws IllegalArgumentException before any list is allocated.
     */
    private static List<String> readFeatureIds(class_9129 buf) {
        int count = buf.method_10816();
        if (count < 0 || count > MAX_TARGETS) {
            throw new IllegalArgumentException("Invalid trainer new-feature target count: " + count);
        }
        // The capacity comes from a count already checked against MAX_TARGETS, so a bogus count
        // cannot size this list.
        List<String> featureIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            featureIds.add(buf.method_10800(192));
        }
        return featureIds;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
