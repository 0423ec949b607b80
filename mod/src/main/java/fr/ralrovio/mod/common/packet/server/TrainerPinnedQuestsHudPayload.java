/*
 * Sends the player's pinned quests for a HUD as a list of entries. Each Entry normalizes its
 * fields on construction, so decoded and code-built entries follow the same rules: no null
 * strings, a default cadence, progress at least 0 and amount at least 1. The cadence travels by
 * enum name and is parsed back through TrainerQuestCadence.from. readPayload must read fields in
 * exactly writePayload's order.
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

public record TrainerPinnedQuestsHudPayload(List<Entry> quests) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_pinned_quests_hud");
    public static final class_8710.class_9154<TrainerPinnedQuestsHudPayload> ID =
            new class_8710.class_9154(PACKET_ID);
    public static final class_9139<class_9129, TrainerPinnedQuestsHudPayload> CODEC =
            class_9139.method_56438(TrainerPinnedQuestsHudPayload::writePayload, TrainerPinnedQuestsHudPayload::readPayload);

    public TrainerPinnedQuestsHudPayload {
        // A null list becomes empty; List.copyOf makes it immutable and throws on null entries.
        quests = List.copyOf(quests == null ? List.of() : quests);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Reads a count and then that many strings, mirroring the actions loop in writePayload.
     */
    private static List<String> readStringList(class_9129 buf) {
        int size = buf.method_10816();
        List<String> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(buf.method_19772());
        }
        return values;
    }

    private static TrainerPinnedQuestsHudPayload readPayload(class_9129 buf) {
        int size = buf.method_10816();
        List<Entry> quests = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are evaluated left to right, so this order is the wire order: id, title,
            // actions, category, subcategory, cadence, completed, progress, amount.
            quests.add(new Entry(
                    buf.method_19772(),
                    buf.method_19772(),
                    readStringList(buf),
                    buf.method_19772(),
                    buf.method_19772(),
                    TrainerQuestCadence.from(buf.method_19772()),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816()));
        }
        return new TrainerPinnedQuestsHudPayload(quests);
    }

    private static void writePayload(TrainerPinnedQuestsHudPayload payload, class_9129 buf) {
        buf.method_10804(payload.quests.size());
        for (Entry quest : payload.quests) {
            buf.method_10814(quest.id());
            buf.method_10814(quest.title());
            buf.method_10804(quest.actions().size());
            for (String action : quest.actions()) {
                buf.method_10814(action);
            }
            buf.method_10814(quest.category());
            buf.method_10814(quest.subcategory());
            // The enum name is sent as text and parsed back by TrainerQuestCadence.from on read.
            buf.method_10814(quest.cadence().name());
            buf.method_52964(quest.completed());
            buf.method_10804(quest.progress());
            buf.method_10804(quest.amount());
        }
    }

    public record Entry(String id, String title, List<String> actions, String category, String subcategory,
                        TrainerQuestCadence cadence, boolean completed, int progress, int amount) {
        public Entry {
            id = id == null ? "" : id.trim();
            // A null or blank title falls back to the already-trimmed id, so an entry with id " q1
            // " and no title gets the title "q1".
            title = title == null || title.isBlank() ? id : title.trim();
            actions = List.copyOf(actions == null ? List.of() : actions);
            category = category == null ? "" : category.trim();
            subcategory = subcategory == null ? "" : subcategory.trim();
            cadence = cadence == null ? TrainerQuestCadence.STANDARD : cadence;
            // Progress is clamped to at least 0 and amount to at least 1, so progress -3 with
            // amount 0 becomes 0 and 1, and amount is never zero.
            progress = Math.max(0, progress);
            amount = Math.max(1, amount);
        }

        /**
         * True only for DAILY. A null cadence was already replaced by STANDARD, so in that case
         * neither this method nor weekly() returns true.
         */
        public boolean daily() {
            return cadence == TrainerQuestCadence.DAILY;
        }

        public boolean weekly() {
            return cadence == TrainerQuestCadence.WEEKLY;
        }
    }
}
