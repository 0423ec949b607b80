/*
 * Carries a snapshot of the wonder-trade screen from server to client: one window of pool entries,
 * one window of candidate entries, counters, cooldown, search state, optional selected and
 * received entries, a message and three reward texts. The codec writes these fields in a fixed
 * order and the decoder reads them back in that same order, so the two lambdas must be changed
 * together. Entries go through writeEntry and readEntry, which WonderTradeReelPayload also uses.
 * The decoder checks each list count against WINDOW_SIZE before it reads any entries.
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

/**
 * pool, candidates and dailyRewardText must not be null because the encoder reads them directly;
 * selected and received may be null and are sent behind a presence flag.
 */
public record WonderTradeStatePayload(UUID token, UUID replyTo, boolean open, int poolRow, int poolCount,
        int total, int poolRevision, int serverProgress, int serverGoal, int dailyProgress,
        int dailyGoal, long cooldownMillis, int maxCopies, List<Entry> pool, List<Entry> candidates,
        int candidateRow, int candidateCount, String query, String candidateSource, Entry selected,
        Entry received, String message, DailyRewardText dailyRewardText) implements class_8710 {
    public static final int COLUMNS = 5;
    public static final int CANDIDATE_COLUMNS = 4;
    /**
     * The decoder's upper bound for both the pool count and the candidate count.
     */
    public static final int WINDOW_SIZE = 250;
    /**
     * 5 * 5 = 25, which is five full rows of COLUMNS.
     */
    public static final int MIN_WINDOW_SIZE = COLUMNS * 5;
    /**
     * 128 * 1024 = 131072 bytes.
     */
    public static final int WINDOW_BYTE_BUDGET = 128 * 1024;
    public static final class_8710.class_9154<WonderTradeStatePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("wondertrade_state"));
    public static final class_9139<class_9129, WonderTradeStatePayload> CODEC = class_9139.method_56438((p, b) -> {
        b.method_10797(p.token);
        b.method_10797(p.replyTo);
        b.method_52964(p.open);
        b.method_10804(p.poolRow);
        b.method_10804(p.poolCount);
        b.method_10804(p.total);
        b.method_10804(p.poolRevision);
        b.method_10804(p.serverProgress);
        b.method_10804(p.serverGoal);
        b.method_10804(p.dailyProgress);
        b.method_10804(p.dailyGoal);
        b.method_52974(p.cooldownMillis);
        b.method_10804(p.maxCopies);
        // Each list is sent as a count followed by that many entries. The reader rejects any count
        // above WINDOW_SIZE, so senders must keep each list at 250 entries or fewer.
        b.method_10804(p.pool.size());
        for (Entry e : p.pool) writeEntry(b, e);
        b.method_10804(p.candidates.size());
        for (Entry e : p.candidates) writeEntry(b, e);
        b.method_10804(p.candidateRow);
        b.method_10804(p.candidateCount);
        // The decoder uses the same caps of 80, 5 and 64 for these strings, so change both sides
        // together.
        b.method_10788(p.query, 80);
        b.method_10788(p.candidateSource, 5);
        // A boolean comes first, and the entry is written only when it is present. The reader
        // turns a false flag back into null.
        b.method_52964(p.selected != null);
        if (p.selected != null) writeEntry(b, p.selected);
        b.method_52964(p.received != null);
        if (p.received != null) writeEntry(b, p.received);
        b.method_10788(p.message, 64);
        // All three texts are always written, in title, progress, description order.
        class_8824.field_49668.encode(b, p.dailyRewardText.title);
        class_8824.field_49668.encode(b, p.dailyRewardText.progress);
        class_8824.field_49668.encode(b, p.dailyRewardText.description);
    }, b -> {
        UUID token=b.method_10790(); UUID reply=b.method_10790(); boolean open=b.readBoolean();
        int poolRow=b.method_10816(); int poolCount=b.method_10816(); int total=b.method_10816();
        int poolRevision=b.method_10816(); int progress=b.method_10816(); int goal=b.method_10816();
        int daily=b.method_10816(); int dailyGoal=b.method_10816(); long cooldown=b.readLong();
        int copies=b.method_10816(); int size=b.method_10816();
        // The count is checked before any entry is read, so a negative count or one over 250 fails
        // at once with IllegalArgumentException.
        if (size < 0 || size > WINDOW_SIZE) throw new IllegalArgumentException("Invalid WonderTrade window");
        List<Entry> pool=new ArrayList<>();
        for (int i=0;i<size;i++) pool.add(readEntry(b));
        size=b.method_10816();
        if (size < 0 || size > WINDOW_SIZE) throw new IllegalArgumentException("Invalid WonderTrade candidates");
        List<Entry> candidates=new ArrayList<>();
        for (int i=0;i<size;i++) candidates.add(readEntry(b));
        // Java evaluates constructor arguments left to right, so the inline reads consume
        // candidateRow, candidateCount, query, candidateSource, selected, received, message and
        // then the three texts in the writer's order. Reordering these arguments would misread the
        // stream. List.copyOf makes both lists unmodifiable.
        return new WonderTradeStatePayload(token, reply, open, poolRow, poolCount, total, poolRevision,
                progress, goal, daily, dailyGoal, cooldown, copies, List.copyOf(pool), List.copyOf(candidates),
                b.method_10816(), b.method_10816(), b.method_10800(80), b.method_10800(5),
                b.readBoolean()?readEntry(b):null, b.readBoolean()?readEntry(b):null, b.method_10800(64),
                new DailyRewardText(class_8824.field_49668.decode(b),
                        class_8824.field_49668.decode(b), class_8824.field_49668.decode(b)));
    });

    /**
     * Writes id, species, name, level, source, copies and preview, then a details flag, then the
     * details only when present. readEntry must follow this exact order.
     */
    public static void writeEntry(class_9129 b, Entry e) { b.method_10797(e.id); b.method_10814(e.species); class_8824.field_49668.encode(b, e.name); b.method_10804(e.level); b.method_10814(e.source); b.method_10804(e.copies); class_1799.field_48349.encode(b, e.preview); b.method_52964(e.details!=null); if(e.details!=null)WonderTradePokemonDetails.write(b,e.details); }
    /**
     * The last constructor argument is read after preview, so it consumes the details flag and
     * then the details if the flag is true.
     */
    static Entry readEntry(class_9129 b) { UUID id=b.method_10790(); String species=b.method_19772(); class_2561 name=class_8824.field_49668.decode(b); int level=b.method_10816(); String source=b.method_19772(); int copies=b.method_10816(); class_1799 preview=class_1799.field_48349.decode(b); return new Entry(id, species, name, level, source, copies, preview, b.readBoolean()?WonderTradePokemonDetails.read(b):null); }

    public record Entry(UUID id, String species, class_2561 name, int level, String source, int copies,
            class_1799 preview, WonderTradePokemonDetails details) {
        /**
         * Builds an entry with details set to null, so writeEntry sends only a false flag for it.
         */
        public Entry(UUID id, String species, class_2561 name, int level, String source, int copies, class_1799 preview) {
            this(id, species, name, level, source, copies, preview, null);
        }
        /**
         * Returns the same instance when there are no details. Otherwise it returns a copy without
         * details, keeping every other field.
         */
        public Entry previewOnly() { return details == null ? this : new Entry(id, species, name, level, source, copies, preview); }
    }
    public record DailyRewardText(class_2561 title, class_2561 progress, class_2561 description) {}
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
