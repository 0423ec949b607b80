/*
 * Carries a battle tower leaderboard: a header with tower, period, month, two timestamps and a
 * total, then up to 200 ranked entries, then one more entry stored as self. CODEC's writer and
 * reader lambdas walk the same field order. Both use writeEntry and readEntry, so a row has the
 * same layout whether it sits in the list or is the self row.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleTowerRankingPayload(
        String tower,
        String period,
        String month,
        long serverTime,
        long resetsAt,
        int total,
        List<Entry> entries,
        Entry self
) implements class_8710 {
    /**
     * The codec never compares period with these values; any string within the 16 limit passes
     * through.
     */
    public static final String ALL_TIME = "all";
    public static final String MONTHLY = "month";
    /**
     * Enforced on both sides: the writer throws when entries exceed 200, and the reader rejects a
     * count above 200 or below zero, so 201 rows fail instead of being truncated.
     */
    public static final int MAX_ENTRIES = 200;

    public static final class_8710.class_9154<BattleTowerRankingPayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("battle_tower_ranking")
    );

    public static final class_9139<class_9129, BattleTowerRankingPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10788(payload.tower, 48);
                buffer.method_10788(payload.period, 16);
                buffer.method_10788(payload.month, 16);
                buffer.method_52974(payload.serverTime);
                buffer.method_52974(payload.resetsAt);
                buffer.method_10804(payload.total);
                // Checked before the count is written, but after the header fields have already
                // gone into the buffer.
                if (payload.entries.size() > MAX_ENTRIES) throw new IllegalArgumentException("Battle tower ranking is too large");
                buffer.method_10804(payload.entries.size());
                for (Entry entry : payload.entries) {
                    writeEntry(buffer, entry);
                }
                writeEntry(buffer, payload.self);
            },
            buffer -> {
                String tower = buffer.method_10800(48);
                String period = buffer.method_10800(16);
                String month = buffer.method_10800(16);
                long serverTime = buffer.readLong();
                long resetsAt = buffer.readLong();
                int total = buffer.method_10816();
                int size = buffer.method_10816();
                // A negative count is rejected here as well, before it can reach the ArrayList
                // capacity.
                if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("Battle tower ranking is too large");

                List<Entry> entries = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    entries.add(readEntry(buffer));
                }
                // Arguments are evaluated left to right, so the final readEntry runs after the
                // loop and picks up the self row the writer emitted last; List.copyOf leaves the
                // entries list unmodifiable.
                return new BattleTowerRankingPayload(
                        tower,
                        period,
                        month,
                        serverTime,
                        resetsAt,
                        total,
                        List.copyOf(entries),
                        readEntry(buffer)
                );
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static void writeEntry(class_9129 buffer, Entry entry) {
        buffer.method_10804(entry.rank);
        buffer.method_10797(entry.player);
        buffer.method_10788(entry.name, 32);
        buffer.method_10804(entry.best);
        buffer.method_52974(entry.bestAt);
        buffer.method_10804(entry.wins);
        buffer.method_10804(entry.runs);
    }

    /**
     * Constructor arguments evaluate in order, so the seven reads happen in the same sequence
     * writeEntry writes them; reordering either side shifts every later field.
     */
    private static Entry readEntry(class_9129 buffer) {
        return new Entry(
                buffer.method_10816(),
                buffer.method_10790(),
                buffer.method_10800(32),
                buffer.method_10816(),
                buffer.readLong(),
                buffer.method_10816(),
                buffer.method_10816()
        );
    }

    public record Entry(
            int rank,
            UUID player,
            String name,
            int best,
            long bestAt,
            int wins,
            int runs
    ) {
    }
}
