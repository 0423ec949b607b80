/*
 * Sends quest editor data: two JSON texts, a status string and two suggestion lists. The JSON
 * texts travel as UTF-8 byte arrays, each read back under the MAX_JSON_BYTES limit, while status
 * and the suggestions travel as strings. decode reads in the order encode writes and rebuilds
 * through the constructor, which fills in defaults for null fields.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorPayload(
        String questsJson,
        String experienceSourcesJson,
        String status,
        List<String> playerSuggestions,
        List<String> npcSuggestions
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_editor");
    public static final class_8710.class_9154<TrainerQuestEditorPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerQuestEditorPayload> CODEC = class_9139.method_56438(
            TrainerQuestEditorPayload::encode,
            TrainerQuestEditorPayload::decode
    );
    /**
     * This is the limit passed to each of the two byte-array reads in decode, so it applies to
     * each JSON text separately, not to the whole payload.
     */
    private static final int MAX_JSON_BYTES = 2_000_000;
    public TrainerQuestEditorPayload {
        // Null JSON becomes "{}" for quests and "[]" for experience sources, an empty object and
        // an empty array; non-null text is not checked.
        questsJson = questsJson == null ? "{}" : questsJson;
        experienceSourcesJson = experienceSourcesJson == null ? "[]" : experienceSourcesJson;
        status = status == null ? "" : status;
        playerSuggestions = List.copyOf(playerSuggestions == null ? List.of() : playerSuggestions);
        npcSuggestions = List.copyOf(npcSuggestions == null ? List.of() : npcSuggestions);
    }

    /**
     * Reads a count, then that many strings, matching the size-then-items loops in encode; decode
     * calls it twice, for the player list and then the NPC list.
     */
    private static List<String> readSuggestions(class_9129 buf) {
        int size = buf.method_10816();
        List<String> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) values.add(buf.method_19772());
        return values;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerQuestEditorPayload decode(class_9129 buf) {
        return new TrainerQuestEditorPayload(
                new String(buf.method_10803(MAX_JSON_BYTES), StandardCharsets.UTF_8),
                new String(buf.method_10803(MAX_JSON_BYTES), StandardCharsets.UTF_8),
                buf.method_19772(),
                readSuggestions(buf),
                readSuggestions(buf)
        );
    }

    private static void encode(TrainerQuestEditorPayload payload, class_9129 buf) {
        buf.method_10813(payload.questsJson.getBytes(StandardCharsets.UTF_8));
        buf.method_10813(payload.experienceSourcesJson.getBytes(StandardCharsets.UTF_8));
        buf.method_10814(payload.status);
        buf.method_10804(payload.playerSuggestions.size());
        for (String value : payload.playerSuggestions) buf.method_10814(value);
        buf.method_10804(payload.npcSuggestions.size());
        for (String value : payload.npcSuggestions) buf.method_10814(value);
    }
}
