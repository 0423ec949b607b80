/*
 * Carries a selection of feature ids and a status line for the trainer new-feature editor. The
 * constructor passes the ids through TrainerNewFeatureTargets.normalizeSelection and turns a null
 * status into an empty one, trimming it otherwise. readPayload reads the count-prefixed ids and
 * then the status, in the order writePayload sends them.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerNewFeatureEditorPayload(List<String> selectedFeatureIds, String status) implements class_8710 {
    private static final int MAX_TARGETS = 1024;
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_new_feature_editor");
    public static final class_8710.class_9154<TrainerNewFeatureEditorPayload> ID =
            new class_8710.class_9154(PACKET_ID);
    public static final class_9139<class_9129, TrainerNewFeatureEditorPayload> CODEC =
            class_9139.method_56438(TrainerNewFeatureEditorPayload::writePayload, TrainerNewFeatureEditorPayload::readPayload);

    public TrainerNewFeatureEditorPayload {
        selectedFeatureIds = TrainerNewFeatureTargets.normalizeSelection(selectedFeatureIds);
        status = status == null ? "" : status.trim();
    }

    private static List<String> readFeatureIds(class_9129 buf) {
        int count = buf.method_10816();
        // The count is bounded to 0..1024 before the list is allocated; each id is read with the
        // 192-character limit that writePayload uses.
        if (count < 0 || count > MAX_TARGETS) throw new IllegalArgumentException("Invalid trainer new-feature target count: " + count);
        List<String> featureIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) featureIds.add(buf.method_10800(192));
        return featureIds;
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerNewFeatureEditorPayload readPayload(class_9129 buf) {
        // The ids are read before the status because readFeatureIds is the first argument and
        // arguments are evaluated left to right.
        return new TrainerNewFeatureEditorPayload(readFeatureIds(buf), buf.method_19772());
    }

    private static void writePayload(TrainerNewFeatureEditorPayload payload, class_9129 buf) {
        // Writes the list as normalized by the constructor, not the list originally passed in.
        buf.method_10804(payload.selectedFeatureIds().size());
        for (String featureId : payload.selectedFeatureIds()) buf.method_10788(featureId, 192);
        buf.method_10814(payload.status());
    }
}
