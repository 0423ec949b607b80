/*
 * Sends one player's quest states to the quest editor: a player name, a status line and a list of
 * QuestState entries. The constructor replaces nulls with empty values and trims only the player
 * name. Each QuestState normalizes its own fields. readPayload mirrors writePayload field for
 * field, with the cadence carried as its enum name.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerQuestCadence;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerQuestEditorPlayerPayload(String playerName, String status, List<QuestState> quests)
        implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_quest_editor_player");
    public static final class_8710.class_9154<TrainerQuestEditorPlayerPayload> ID =
            new class_8710.class_9154(PACKET_ID);
    public static final class_9139<class_9129, TrainerQuestEditorPlayerPayload> CODEC =
            class_9139.method_56438(TrainerQuestEditorPlayerPayload::writePayload, TrainerQuestEditorPlayerPayload::readPayload);

    public TrainerQuestEditorPlayerPayload {
        playerName = playerName == null ? "" : playerName.trim();
        // Unlike playerName, status keeps its surrounding whitespace.
        status = status == null ? "" : status;
        quests = List.copyOf(quests == null ? List.of() : quests);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static TrainerQuestEditorPlayerPayload readPayload(class_9129 buf) {
        String playerName = buf.method_19772();
        String status = buf.method_19772();
        // The entry count is written just before the entries and sizes the list.
        int count = buf.method_10816();
        List<QuestState> quests = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // Arguments are evaluated left to right: id, title, category, subcategory, cadence,
            // completed, progress, amount, matching writePayload.
            quests.add(new QuestState(
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_19772(),
                    TrainerQuestCadence.from(buf.method_19772()),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816()));
        }
        return new TrainerQuestEditorPlayerPayload(playerName, status, quests);
    }

    private static void writePayload(TrainerQuestEditorPlayerPayload payload, class_9129 buf) {
        buf.method_10814(payload.playerName());
        buf.method_10814(payload.status());
        buf.method_10804(payload.quests().size());
        for (QuestState quest : payload.quests()) {
            buf.method_10814(quest.id());
            buf.method_10814(quest.title());
            buf.method_10814(quest.category());
            buf.method_10814(quest.subcategory());
            // Sent by name and read back through TrainerQuestCadence.from.
            buf.method_10814(quest.cadence().name());
            buf.method_52964(quest.completed());
            buf.method_10804(quest.progress());
            buf.method_10804(quest.amount());
        }
    }

    public record QuestState(String id, String title, String category, String subcategory,
                             TrainerQuestCadence cadence, boolean completed, int progress, int amount) {
        public QuestState {
            id = id == null ? "" : id.trim();
            // Only id is trimmed, and a blank title falls back to it; a non-blank title, the
            // category and the subcategory are kept as given. Unlike the pinned-quests Entry,
            // there is no actions list.
            title = title == null || title.isBlank() ? id : title;
            category = category == null ? "" : category;
            subcategory = subcategory == null ? "" : subcategory;
            cadence = cadence == null ? TrainerQuestCadence.STANDARD : cadence;
            // Progress below 0 becomes 0 and amount below 1 becomes 1, so amount is never zero.
            progress = Math.max(0, progress);
            amount = Math.max(1, amount);
        }

        public boolean daily() {
            return cadence == TrainerQuestCadence.DAILY;
        }

        public boolean weekly() {
            return cadence == TrainerQuestCadence.WEEKLY;
        }
    }
}
