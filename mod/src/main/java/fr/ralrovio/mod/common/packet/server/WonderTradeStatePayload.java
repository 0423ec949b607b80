/*
 * Encodes the WonderTrade view as one payload. It carries session UUIDs and an open flag, the pool
 * window position and counts with a revision number, server and daily progress, legendary points,
 * a cooldown and a copy limit. Two entry lists follow for the pool and candidates, then the
 * candidate window and search fields, optional selected and received entries, a message and three
 * daily reward texts. writeEntry and readEntry give every entry the same layout, including an
 * optional details block. The codec reader checks both list sizes against WINDOW_SIZE before
 * reading any entry.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.wondertrade.WonderTradePokemonDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Paged WonderTrade pool and candidate state. */
public record WonderTradeStatePayload(
        UUID token,
        UUID replyTo,
        boolean open,
        int poolRow,
        int poolCount,
        int total,
        int poolRevision,
        int serverProgress,
        int serverGoal,
        int legendaryPoints,
        int dailyProgress,
        int dailyGoal,
        long cooldownMillis,
        int maxCopies,
        List<Entry> pool,
        List<Entry> candidates,
        int candidateRow,
        int candidateCount,
        String query,
        String candidateSource,
        Entry selected,
        Entry received,
        String message,
        DailyRewardText dailyRewardText
) implements class_8710 {
    public static final int COLUMNS = 5;
    public static final int CANDIDATE_COLUMNS = 4;
    /**
     * Upper bound the decoder enforces on both the pool and candidate lists. The writer does not
     * check it, so senders must keep each list at 250 entries or fewer, or decoding throws.
     */
    public static final int WINDOW_SIZE = 250;
    public static final int MIN_WINDOW_SIZE = 25;
    public static final int WINDOW_BYTE_BUDGET = 128 * 1024;

    public record Entry(
            UUID id,
            String species,
            class_2561 name,
            int level,
            String source,
            int copies,
            class_1799 preview,
            WonderTradePokemonDetails details
    ) {
        /**
         * Shorthand for an entry without details; writeEntry then sends only a false details flag
         * for it.
         */
        public Entry(
                final UUID id,
                final String species,
                final class_2561 name,
                final int level,
                final String source,
                final int copies,
                final class_1799 preview
        ) {
            this(id, species, name, level, source, copies, preview, null);
        }

        /**
         * Returns the same instance when details is already absent, otherwise a copy without them,
         * so the entry encodes without the details block.
         */
        public Entry previewOnly() {
            return details == null ? this : new Entry(id, species, name, level, source, copies, preview);
        }
    }

    /**
     * Always written and read as three text values with no presence flag, so the payload's
     * dailyRewardText must not be null when encoding.
     */
    public record DailyRewardText(class_2561 title, class_2561 progress, class_2561 description) {
    }

    public static final class_8710.class_9154<WonderTradeStatePayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("wondertrade_state"));

    public static final class_9139<class_9129, WonderTradeStatePayload> CODEC =
            class_9139.method_56438((payload, buffer) -> {
                buffer.method_10797(payload.token);
                buffer.method_10797(payload.replyTo);
                buffer.method_52964(payload.open);
                buffer.method_10804(payload.poolRow);
                buffer.method_10804(payload.poolCount);
                buffer.method_10804(payload.total);
                buffer.method_10804(payload.poolRevision);
                buffer.method_10804(payload.serverProgress);
                buffer.method_10804(payload.serverGoal);
                buffer.method_10804(payload.legendaryPoints);
                buffer.method_10804(payload.dailyProgress);
                buffer.method_10804(payload.dailyGoal);
                buffer.method_52974(payload.cooldownMillis);
                buffer.method_10804(payload.maxCopies);
                // Each list goes out as a count followed by that many entries with no end marker,
                // so the reader relies on the count alone.
                buffer.method_10804(payload.pool.size());
                for (Entry entry : payload.pool) {
                    writeEntry(buffer, entry);
                }
                buffer.method_10804(payload.candidates.size());
                for (Entry entry : payload.candidates) {
                    writeEntry(buffer, entry);
                }
                buffer.method_10804(payload.candidateRow);
                buffer.method_10804(payload.candidateCount);
                // These strings use limits of 80 and 5, and the message uses 64; the reader passes
                // the same numbers, so keep each pair equal.
                buffer.method_10788(payload.query, 80);
                buffer.method_10788(payload.candidateSource, 5);
                // Optional entries are preceded by a presence flag and omitted entirely when null,
                // mirrored by the reader's ternaries.
                buffer.method_52964(payload.selected != null);
                if (payload.selected != null) {
                    writeEntry(buffer, payload.selected);
                }
                buffer.method_52964(payload.received != null);
                if (payload.received != null) {
                    writeEntry(buffer, payload.received);
                }
                buffer.method_10788(payload.message, 64);
                class_8824.field_49668.encode(buffer, payload.dailyRewardText.title);
                class_8824.field_49668.encode(buffer, payload.dailyRewardText.progress);
                class_8824.field_49668.encode(buffer, payload.dailyRewardText.description);
            }, buffer -> {
                UUID token = buffer.method_10790();
                UUID reply = buffer.method_10790();
                boolean open = buffer.readBoolean();
                int poolRow = buffer.method_10816();
                int poolCount = buffer.method_10816();
                int total = buffer.method_10816();
                int poolRevision = buffer.method_10816();
                int progress = buffer.method_10816();
                int goal = buffer.method_10816();
                int legendaryPoints = buffer.method_10816();
                int daily = buffer.method_10816();
                int dailyGoal = buffer.method_10816();
                long cooldown = buffer.readLong();
                int copies = buffer.method_10816();
                int size = buffer.method_10816();
                // Rejecting a negative count or one above WINDOW_SIZE before the loop stops a bad
                // count from driving an unbounded number of entry reads.
                if (size < 0 || size > WINDOW_SIZE) {
                    throw new IllegalArgumentException("Invalid WonderTrade window");
                }
                // Both lists are later wrapped with List.copyOf, so the decoded payload exposes
                // unmodifiable lists.
                List<Entry> pool = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    pool.add(readEntry(buffer));
                }
                size = buffer.method_10816();
                if (size < 0 || size > WINDOW_SIZE) {
                    throw new IllegalArgumentException("Invalid WonderTrade candidates");
                }
                List<Entry> candidates = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    candidates.add(readEntry(buffer));
                }
                int candidateRow = buffer.method_10816();
                int candidateCount = buffer.method_10816();
                String query = buffer.method_10800(80);
                String candidateSource = buffer.method_10800(5);
                Entry selected = buffer.readBoolean() ? readEntry(buffer) : null;
                Entry received = buffer.readBoolean() ? readEntry(buffer) : null;
                // The message and the three reward texts are read inside the argument list.
                // Left-to-right evaluation keeps them in the writer's order of message, title,
                // progress, description.
                return new WonderTradeStatePayload(token, reply, open, poolRow, poolCount, total, poolRevision,
                        progress, goal, legendaryPoints, daily, dailyGoal, cooldown, copies,
                        List.copyOf(pool), List.copyOf(candidates), candidateRow, candidateCount,
                        query, candidateSource, selected, received, buffer.method_10800(64),
                        new DailyRewardText(class_8824.field_49668.decode(buffer),
                                class_8824.field_49668.decode(buffer),
                                class_8824.field_49668.decode(buffer)));
            });

    /**
     * Field order here must match readEntry exactly. Species and source go out with no explicit
     * length argument, unlike the payload's other strings.
     */
    public static void writeEntry(final class_9129 buffer, final Entry entry) {
        buffer.method_10797(entry.id);
        buffer.method_10814(entry.species);
        class_8824.field_49668.encode(buffer, entry.name);
        buffer.method_10804(entry.level);
        buffer.method_10814(entry.source);
        buffer.method_10804(entry.copies);
        class_1799.field_48349.encode(buffer, entry.preview);
        // details is optional per entry: a flag, then the WonderTradePokemonDetails block only
        // when present.
        buffer.method_52964(entry.details != null);
        if (entry.details != null) {
            WonderTradePokemonDetails.write(buffer, entry.details);
        }
    }

    /**
     * Counterpart of writeEntry; it always builds through the eight-argument constructor, so
     * details is null exactly when the flag was false.
     */
    static Entry readEntry(final class_9129 buffer) {
        final UUID id = buffer.method_10790();
        final String species = buffer.method_19772();
        final class_2561 name = class_8824.field_49668.decode(buffer);
        final int level = buffer.method_10816();
        final String source = buffer.method_19772();
        final int copies = buffer.method_10816();
        final class_1799 preview = class_1799.field_48349.decode(buffer);
        final WonderTradePokemonDetails details = buffer.readBoolean() ? WonderTradePokemonDetails.read(buffer) : null;
        return new Entry(id, species, name, level, source, copies, preview, details);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
