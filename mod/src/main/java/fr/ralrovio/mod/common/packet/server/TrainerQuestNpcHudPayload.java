/*
 * Sends quest HUD target data: an active flag, a quest id, a label, targetX and targetZ, and a
 * directional flag. encode and decode handle the six fields in the same order, and decode builds
 * through the constructor so that the strings arrive trimmed.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestNpcHudPayload(
        boolean active,
        String questId,
        String label,
        int targetX,
        int targetZ,
        boolean directional
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_npc_hud");
    public static final class_8710.class_9154<TrainerQuestNpcHudPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerQuestNpcHudPayload> CODEC = class_9139.method_56438(
            TrainerQuestNpcHudPayload::encode,
            TrainerQuestNpcHudPayload::decode
    );
    public TrainerQuestNpcHudPayload {
        // Only the two strings are normalised: null becomes "" and surrounding spaces are trimmed.
        // Coordinates and flags pass unchanged, negative X or Z included.
        questId = questId == null ? "" : questId.trim();
        label = label == null ? "" : label.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerQuestNpcHudPayload decode(class_9129 buf) {
        // The argument order matches encode: active, questId, label, targetX, targetZ,
        // directional.
        return new TrainerQuestNpcHudPayload(
                buf.readBoolean(),
                buf.method_19772(),
                buf.method_19772(),
                buf.method_10816(),
                buf.method_10816(),
                buf.readBoolean()
        );
    }

    private static void encode(TrainerQuestNpcHudPayload payload, class_9129 buf) {
        buf.method_52964(payload.active());
        buf.method_10814(payload.questId());
        buf.method_10814(payload.label());
        buf.method_10804(payload.targetX());
        buf.method_10804(payload.targetZ());
        buf.method_52964(payload.directional());
    }
}
