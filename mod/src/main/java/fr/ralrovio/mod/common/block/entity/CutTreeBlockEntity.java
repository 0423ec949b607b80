/*
 * Tracks, per player UUID, the wall-clock millisecond at which that player cut this tree. The tree
 * counts as cut for that player until a clamped regrow delay passes, or forever while neverRegrows
 * is set. canPlayerPass combines that state with a short System.nanoTime grace window, so a player
 * still inside the tree's three-block-tall box when the cut lapses can walk out. Expired cuts are
 * dropped lazily by pruneExpired, and saving leaves out expired entries. Loading and unloading
 * notify CutTreePassability with the world and position.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.cuttree.CutTreePassability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

/** Stores per-player cut state for client passability and expiry. */
public class CutTreeBlockEntity extends class_2586 {
    /**
     * Five minutes, used when saved data lacks a regrow value.
     */
    public static final long DEFAULT_REGROW_SECONDS = 5 * 60L;
    /**
     * One year in seconds; configure and loading clamp the regrow time to 1 up to this.
     */
    public static final long MAX_REGROW_SECONDS = 365L * 24L * 60L * 60L;
    /**
     * Sentinel expiry meaning the cut never lapses; sums that would overflow are capped to it.
     */
    private static final long PERMANENT_EXPIRY = Long.MAX_VALUE;
    /**
     * Five seconds in nanoseconds.
     */
    private static final long EGRESS_GRACE_NANOS = 5_000_000_000L;

    private final Map<UUID, Long> cutAtByPlayer = new HashMap<>();
    /**
     * Deadlines come from System.nanoTime, so they are compared by subtraction and are never
     * saved.
     */
    private final Map<UUID, Long> egressGraceUntilNanos = new HashMap<>();
    private long regrowSeconds = DEFAULT_REGROW_SECONDS;
    private boolean neverRegrows;

    public CutTreeBlockEntity(class_2338 pos, class_2680 state) {
        super(RalrovioBlockEntities.CUT_TREE, pos, state);
    }

    @Override
    public void method_31662(class_1937 world) {
        super.method_31662(world);
        CutTreePassability.onClientTreeLoaded(world, this.field_11867);
    }

    @Override
    public void method_11012() {
        CutTreePassability.onClientTreeUnloaded(this.field_11863, this.field_11867);
        super.method_11012();
    }

    public long getRegrowSeconds() {
        return this.regrowSeconds;
    }

    public boolean neverRegrows() {
        return this.neverRegrows;
    }

    public void configure(long regrowSeconds, boolean neverRegrows) {
        // Pruning under the old settings drops cuts that had already lapsed before a longer delay
        // could revive them; the second pass drops those lapsed under the new delay. Both passes
        // are skipped while cuts are permanent.
        if (!this.neverRegrows) {
            this.pruneExpired(System.currentTimeMillis());
        }
        // Example: 0 becomes 1, and ten years becomes one year.
        this.regrowSeconds = Math.max(1L, Math.min(MAX_REGROW_SECONDS, regrowSeconds));
        this.neverRegrows = neverRegrows;
        if (!this.neverRegrows) {
            this.pruneExpired(System.currentTimeMillis());
        }
        this.method_5431();
    }

    public void cutFor(UUID playerId, long nowMillis) {
        if (playerId == null) {
            return;
        }
        this.pruneExpired(nowMillis);
        // Negative times are stored as 0; cutting again restarts the player's timer.
        this.cutAtByPlayer.put(playerId, Math.max(0L, nowMillis));
        this.method_5431();
    }

    public boolean isCutFor(UUID playerId, long nowMillis) {
        // expiresAtMillis returns 0 exactly when the player has no active cut.
        return this.expiresAtMillis(playerId, nowMillis) != 0L;
    }

    /**
     * Returns whether a player may occupy or traverse this tree's collision space.
     * Active cuts and a short post-expiry grace prevent players from becoming stuck inside regrown trees.
     */
    public boolean canPlayerPass(class_3222 player, long nowMillis) {
        if (player == null) {
            return false;
        }

        var playerId = player.method_5667();
        var nowNanos = System.nanoTime();
        // While the cut is active, each check moves the grace deadline five seconds past that
        // check.
        if (this.isCutFor(playerId, nowMillis)) {
            this.egressGraceUntilNanos.put(playerId, this.graceDeadline(nowNanos));
            return true;
        }

        Long graceUntil = this.egressGraceUntilNanos.get(playerId);
        // Comparing by subtraction keeps the test correct even if nanoTime wraps around.
        if (graceUntil == null || nowNanos - graceUntil > 0L) {
            this.egressGraceUntilNanos.remove(playerId);
            return false;
        }

        // One block wide and three tall from the tree's base, grown by 0.0001 on each side so that
        // merely touching the edge counts as overlap.
        class_238 treeBox = new class_238(
            this.field_11867.method_10263(), this.field_11867.method_10264(), this.field_11867.method_10260(),
            this.field_11867.method_10263() + 1.0D, this.field_11867.method_10264() + 3.0D, this.field_11867.method_10260() + 1.0D
        ).method_1011(0.0001D);
        // Grace only holds while the player still overlaps the tree; once they are outside it ends
        // at once, so re-entry is refused.
        if (player.method_5829().method_994(treeBox)) {
            return true;
        }

        this.egressGraceUntilNanos.remove(playerId);
        return false;
    }

    private long graceDeadline(long nowNanos) {
        // Caps at PERMANENT_EXPIRY instead of overflowing.
        return nowNanos > PERMANENT_EXPIRY - EGRESS_GRACE_NANOS ? PERMANENT_EXPIRY : nowNanos + EGRESS_GRACE_NANOS;
    }

    public long expiresAtMillis(UUID playerId, long nowMillis) {
        if (playerId == null) {
            return 0L;
        }
        Long cutAt = this.cutAtByPlayer.get(playerId);
        if (cutAt == null) {
            return 0L;
        }
        if (this.neverRegrows) {
            return PERMANENT_EXPIRY;
        }
        long delayMillis = this.safeDelayMillis();
        // Example: cutAt 1000 with 300 seconds gives 301000, and the cut is active only while
        // nowMillis is below that.
        long expiresAt = cutAt > PERMANENT_EXPIRY - delayMillis ? PERMANENT_EXPIRY : cutAt + delayMillis;
        return nowMillis < expiresAt ? expiresAt : 0L;
    }

    public int activeCutPlayerCount(long nowMillis) {
        this.pruneExpired(nowMillis);
        return this.cutAtByPlayer.size();
    }

    public boolean resetAllPlayers() {
        if (this.cutAtByPlayer.isEmpty()) {
            return false;
        }
        this.cutAtByPlayer.clear();
        this.method_5431();
        return true;
    }

    public void pruneExpired(long nowMillis) {
        var nowNanos = System.nanoTime();
        // Grace deadlines are pruned on every call, even when cuts are permanent or the cut map is
        // empty.
        this.egressGraceUntilNanos.values().removeIf(deadline -> nowNanos - deadline > 0L);
        if (this.neverRegrows || this.cutAtByPlayer.isEmpty()) {
            return;
        }

        long delayMillis = this.safeDelayMillis();
        boolean changed = false;
        Iterator<Map.Entry<UUID, Long>> iterator = this.cutAtByPlayer.entrySet().iterator();
        while (iterator.hasNext()) {
            long cutAt = iterator.next().getValue();
            long expiresAt = cutAt > PERMANENT_EXPIRY - delayMillis ? PERMANENT_EXPIRY : cutAt + delayMillis;
            if (nowMillis >= expiresAt) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            this.method_5431();
        }
    }

    private long safeDelayMillis() {
        // Prevents overflow when converting to milliseconds; with the one-year clamp the result is
        // at most 31,536,000,000.
        return this.regrowSeconds > Long.MAX_VALUE / 1_000L ? PERMANENT_EXPIRY : this.regrowSeconds * 1_000L;
    }

    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11007(nbt, registryLookup);
        nbt.method_10544("RegrowSeconds", this.regrowSeconds);
        nbt.method_10556("NeverRegrows", this.neverRegrows);

        class_2499 cuts = new class_2499();
        for (var entry : this.cutAtByPlayer.entrySet()) {
            // Lapsed entries are left out even if pruneExpired has not run yet.
            if (!this.neverRegrows && this.expiryFor(entry.getValue()) <= System.currentTimeMillis()) {
                continue;
            }
            class_2487 cut = new class_2487();
            cut.method_25927("Player", entry.getKey());
            cut.method_10544("CutAt", entry.getValue());
            cuts.add(cut);
        }
        nbt.method_10566("PlayerCuts", cuts);
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
        super.method_11014(nbt, registryLookup);
        // Type 4 is a long tag; a missing or differently typed value falls back to the default.
        this.regrowSeconds = nbt.method_10573("RegrowSeconds", 4)
            ? Math.max(1L, Math.min(MAX_REGROW_SECONDS, nbt.method_10537("RegrowSeconds")))
            : DEFAULT_REGROW_SECONDS;
        this.neverRegrows = nbt.method_10577("NeverRegrows");
        this.cutAtByPlayer.clear();
        // 10 is the compound tag type
        class_2499 cuts = nbt.method_10554("PlayerCuts", 10);
        for (int index = 0; index < cuts.size(); index++) {
            class_2487 cut = cuts.method_10602(index);
            if (cut.method_25928("Player")) {
                // Entries without a player UUID are skipped, and negative cut times become 0.
                this.cutAtByPlayer.put(cut.method_25926("Player"), Math.max(0L, cut.method_10537("CutAt")));
            }
        }
        // Drops cuts that lapsed while the data was stored.
        this.pruneExpired(System.currentTimeMillis());
    }

    private long expiryFor(long cutAt) {
        long delayMillis = this.safeDelayMillis();
        return cutAt > PERMANENT_EXPIRY - delayMillis ? PERMANENT_EXPIRY : cutAt + delayMillis;
    }
}
