package fr.ralrovio.mod.client.wondertrade;

import fr.ralrovio.mod.common.packet.server.WonderTradeStatePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One deposit's roulette session. */
final class WonderTradeRoll {
    /** Scroll speed before the server answers. */
    private static final double SPEED = 9D;
    /** Shortest time the strip rolls before it may start settling. */
    private static final double MIN_ROLL_SECONDS = 1.2D;
    /**
     * Lower bound on the settle time, currently not read by the settling math.
     */
    private static final double MIN_SETTLE_SECONDS = 6.0D;

    /**
     * Times are measured from construction using nanoTime, which is monotonic and not wall clock
     * time.
     */
    private final long started = System.nanoTime();
    private final WonderTradeStatePayload.Entry offered;
    private List<WonderTradeStatePayload.Entry> roster = List.of();
    /** Entries already picked per strip cell, so a cell keeps its Pokémon; bounded to the latest 128. */
    private final Map<Long, WonderTradeStatePayload.Entry> strip =
            new LinkedHashMap<>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Long, WonderTradeStatePayload.Entry> eldest) {
                    return size() > 128;
                }
            };

    private WonderTradeStatePayload.Entry awarded;
    private long settlingAt;
    private long landedAt;
    private long winnerIndex;
    private double settlingFrom;
    private double settlingSeconds;

    WonderTradeRoll(WonderTradeStatePayload.Entry offered, List<WonderTradeStatePayload.Entry> previews) {
        this.offered = offered;
        roster(previews);
    }

    WonderTradeStatePayload.Entry offered() { return offered; }

    WonderTradeStatePayload.Entry awarded() { return awarded; }

    int poolSize() { return roster.size(); }

    boolean landed() { return landedAt != 0L; }

    /** 0 before the landing, then seconds since it. */
    double landedSeconds(long now) { return landedAt == 0L ? 0D : (now - landedAt) / 1_000_000_000D; }

    /** Replaces the pool with a shuffled copy; an empty list keeps the current one. */
    void roster(List<WonderTradeStatePayload.Entry> entries) {
        // A late empty update must not blank the strip while it rolls.
        if (entries.isEmpty()) return;
        ArrayList<WonderTradeStatePayload.Entry> shuffled = new ArrayList<>(entries);
        Collections.shuffle(shuffled);
        roster = List.copyOf(shuffled);
    }

    void award(WonderTradeStatePayload.Entry entry) {
        // Only the first non-null award counts; later ones cannot change the winner mid-settle.
        if (awarded == null && entry != null) awarded = entry;
    }

    /** Strip-cell position, advancing toward the awarded cell once one has arrived. */
    double position(long now) {
        double elapsed = Math.max(0D, (now - started) / 1_000_000_000D);
        // Settling starts once, on the first frame after both the award has arrived and the
        // minimum roll time has passed.
        if (settlingAt == 0L && awarded != null && elapsed >= MIN_ROLL_SECONDS) {
            settlingAt = now;
            settlingFrom = elapsed * SPEED;
            // At least two seconds' worth of cells ahead (18 cells at speed 9), so the ease always
            // moves forward.
            winnerIndex = (long) Math.ceil(settlingFrom + SPEED * 2D);
            // Start settling at the free scroll pace, then ease into the cell: the handoff has no jump.
            settlingSeconds = 3D * (winnerIndex - settlingFrom) / SPEED;
            // Pins the winner cell in the cache so drawing it before or after settling shows the
            // same Pokémon.
            strip.put(winnerIndex, awarded);
        }
        if (settlingAt == 0L) return elapsed * SPEED;

        // Clamping holds the strip on the winner after the ease ends. landedAt is set on the first
        // frame that reaches it.
        double progress = Math.clamp((now - settlingAt) / 1_000_000_000D / settlingSeconds, 0D, 1D);
        if (progress >= 1D && landedAt == 0L) landedAt = now;
        return settlingFrom + (winnerIndex - settlingFrom) * (1D - Math.pow(1D - progress, 3D));
    }

    WonderTradeStatePayload.Entry entry(long index) {
        // Checked before the cache because the cache could evict the winner.
        if (settlingAt != 0L && index == winnerIndex) return awarded;
        if (roster.isEmpty()) return null;
        // floorMod keeps negative cells valid. The cache keeps a cell's Pokémon stable even if a
        // new roster is shuffled.
        return strip.computeIfAbsent(index, i -> roster.get(
                (int) Math.floorMod(i, (long) roster.size())));
    }
}
