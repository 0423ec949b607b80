/*
 * Carries two JSON texts, quests and experience sources, under the trainer_quest_editor_save
 * identifier. Each text is encoded as UTF-8 bytes. It is decoded back into a String from a byte
 * array that is read with a size cap.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorSavePayload(String questsJson, String experienceSourcesJson) implements class_8710 {

    // Upper bound for each JSON blob read from the buffer
    private static final int MAX_JSON_BYTES = 2_000_000;

    public static final class_2960 PACKET_ID =
            RalrovioCommon.getIdentifier("trainer_quest_editor_save");

    public static final class_8710.class_9154<TrainerQuestEditorSavePayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * The cap counts encoded UTF-8 bytes, not characters: 1,000,000 characters that take two bytes
     * each make 2,000,000 bytes, right at the limit.
     */
    public static final class_9139<class_9129, TrainerQuestEditorSavePayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10813(packet.questsJson().getBytes(StandardCharsets.UTF_8));
                buf.method_10813(packet.experienceSourcesJson().getBytes(StandardCharsets.UTF_8));
            },
            buf -> new TrainerQuestEditorSavePayload(
                    new String(buf.method_10803(MAX_JSON_BYTES), StandardCharsets.UTF_8),
                    new String(buf.method_10803(MAX_JSON_BYTES), StandardCharsets.UTF_8)
            )
    );

    public TrainerQuestEditorSavePayload {
        // A null quests text defaults to an empty JSON object and a null experience sources text
        // to an empty JSON array, so getBytes in the encoder is never called on null.
        questsJson = questsJson == null ? "{}" : questsJson;
        experienceSourcesJson = experienceSourcesJson == null ? "[]" : experienceSourcesJson;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
