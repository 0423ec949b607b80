/*
 * Carries one player's name, a status text and per-quest state rows. encode writes name, status,
 * the row count and eight fields per row, and decode reads them back in that order. decode builds
 * through both compact constructors, so received data is normalised the same way as data built
 * locally. Unlike the pinned HUD entries, QuestState has no actions list and keeps title, category
 * and subcategory untrimmed.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorPlayerPayload(String playerName, String status, List<QuestState> quests)
        implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_editor_player");
    public static final class_8710.class_9154<TrainerQuestEditorPlayerPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerQuestEditorPlayerPayload> CODEC = class_9139.method_56438(
            TrainerQuestEditorPlayerPayload::encode,
            TrainerQuestEditorPlayerPayload::decode
    );
    public TrainerQuestEditorPlayerPayload {
        // Only playerName is trimmed; status keeps any surrounding spaces, and a null one becomes
        // "".
        playerName = playerName == null ? "" : playerName.trim();
        status = status == null ? "" : status;
        quests = List.copyOf(quests == null ? List.of() : quests);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerQuestEditorPlayerPayload decode(class_9129 buf) {
        String playerName = buf.method_19772();
        String status = buf.method_19772();
        int size = buf.method_10816();
        List<QuestState> quests = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            // Four strings (id, title, category, subcategory), two flags (daily, completed), then
            // progress and amount, matching the write order in encode.
            quests.add(new QuestState(
                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.readBoolean(), buf.readBoolean(), buf.method_10816(), buf.method_10816()
            ));
        }
        return new TrainerQuestEditorPlayerPayload(playerName, status, quests);
    }

    private static void encode(TrainerQuestEditorPlayerPayload payload, class_9129 buf) {
        buf.method_10814(payload.playerName);
        buf.method_10814(payload.status);
        buf.method_10804(payload.quests.size());
        for (QuestState quest : payload.quests) {
            buf.method_10814(quest.id());
            buf.method_10814(quest.title());
            buf.method_10814(quest.category());
            buf.method_10814(quest.subcategory());
            buf.method_52964(quest.daily());
            buf.method_52964(quest.completed());
            buf.method_10804(quest.progress());
            buf.method_10804(quest.amount());
        }
    }

    public record QuestState(
            String id, String title, String category, String subcategory,
            boolean daily, boolean completed, int progress, int amount
    ) {
        public QuestState {
            id = id == null ? "" : id.trim();
            // A blank title is replaced by the trimmed id, but a non-blank title is kept exactly
            // as given, spaces included.
            title = title == null || title.isBlank() ? id : title;
            category = category == null ? "" : category;
            subcategory = subcategory == null ? "" : subcategory;
            // Same bounds as the HUD entry: progress -1 becomes 0 and amount 0 becomes 1.
            progress = Math.max(0, progress);
            amount = Math.max(1, amount);
        }
    }
}
