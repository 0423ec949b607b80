/*
 * Carries a list of quest summaries to the client, each with id, title, action strings, category,
 * subcategory, daily and completed flags, progress and amount. CODEC pairs encode and decode,
 * which must write and read the fields in the same order. decode rebuilds every Entry through its
 * compact constructor, so trimming, the title fallback and clamping apply on both ends. The outer
 * list and each actions list are held as unmodifiable copies.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerPinnedQuestsHudPayload(List<Entry> quests) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_pinned_quests_hud");
    public static final class_8710.class_9154<TrainerPinnedQuestsHudPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, TrainerPinnedQuestsHudPayload> CODEC = class_9139.method_56438(
            TrainerPinnedQuestsHudPayload::encode,
            TrainerPinnedQuestsHudPayload::decode
    );
    public TrainerPinnedQuestsHudPayload {
        // A null list becomes empty, and List.copyOf rejects null elements, so every Entry in
        // quests is non-null.
        quests = List.copyOf(quests == null ? List.of() : quests);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Reads a count, then that many strings, mirroring the actions loop in encode, which writes
     * the list size before its items.
     */
    private static List<String> readStringList(class_9129 buf) {
        int count = buf.method_10816();
        List<String> values = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            values.add(buf.method_19772());
        }
        return values;
    }

    private static TrainerPinnedQuestsHudPayload decode(class_9129 buf) {
        int count = buf.method_10816();
        List<Entry> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates these arguments left to right, so they are read as id, title,
            // actions, category, subcategory, daily, completed, progress and amount, the order
            // encode writes them; swapping any two reads would shift every following field.
            entries.add(new Entry(
                    buf.method_19772(),
                    buf.method_19772(),
                    readStringList(buf),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816()
            ));
        }
        return new TrainerPinnedQuestsHudPayload(entries);
    }

    private static void encode(TrainerPinnedQuestsHudPayload payload, class_9129 buf) {
        buf.method_10804(payload.quests.size());
        for (Entry entry : payload.quests) {
            buf.method_10814(entry.id());
            buf.method_10814(entry.title());
            // The size goes first so that readStringList knows how many action strings follow.
            buf.method_10804(entry.actions().size());
            for (String action : entry.actions()) {
                buf.method_10814(action);
            }
            buf.method_10814(entry.category());
            buf.method_10814(entry.subcategory());
            buf.method_52964(entry.daily());
            buf.method_52964(entry.completed());
            buf.method_10804(entry.progress());
            buf.method_10804(entry.amount());
        }
    }

    public record Entry(
            String id,
            String title,
            List<String> actions,
            String category,
            String subcategory,
            boolean daily,
            boolean completed,
            int progress,
            int amount
    ) {
        public Entry {
            id = id == null ? "" : id.trim();
            // This runs after id is normalised, so a null or blank title takes the trimmed id: id
            // " q7 " with title "  " gives title "q7".
            title = title == null || title.isBlank() ? id : title.trim();
            actions = List.copyOf(actions == null ? List.of() : actions);
            category = category == null ? "" : category.trim();
            subcategory = subcategory == null ? "" : subcategory.trim();
            // Progress below zero becomes 0 and amount below one becomes 1, so progress -3 and
            // amount 0 arrive as 0 and 1; nothing caps progress, so it may exceed amount.
            progress = Math.max(0, progress);
            amount = Math.max(1, amount);
        }
    }
}
