/*
 * Describes a player's battle-pass state for the client: season text and time left, level and XP
 * progress, rank, the XP multiplier and its remaining time, several toggle flags, and optionally a
 * list of levels each holding a free and a premium reward cell. write and read are hand-written
 * mirrors, and the cell pair encodes each cell's state byte, giveAll flag, roll count and rewards.
 * The text and list helpers are package-private and reused by the leaderboard and sources
 * payloads, so changing their wire format changes all three. status() builds a reply with no level
 * data that carries only a status string.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattlePassStatePayload(
    long requestId, String status, class_2561 season, long remainingMillis,
    int level, int maxLevel, double xp, double neededXp, double totalXp, int rank,
    float multiplier, long multiplierRemainingMillis, boolean premium, boolean overLevel,
    boolean actionBarAvailable, boolean actionBar, boolean autoClaim, int claimable,
    long levelsToken, boolean levelsIncluded, List<Level> levels
) implements class_8710 {
    /**
     * State byte of a reward cell. Only CELL_EMPTY is interpreted here, by Cell.present; the other
     * values are passed through unchanged.
     */
    public static final byte CELL_EMPTY = 0;
    public static final byte CELL_LOCKED = 1;
    public static final byte CELL_CLAIMABLE = 2;
    public static final byte CELL_CLAIMED = 3;
    public static final byte CELL_PREMIUM_LOCKED = 4;

    public BattlePassStatePayload {
        status = status == null ? "ok" : status;
        season = season == null ? class_2561.method_43473() : season;
        levels = levels == null ? List.of() : List.copyOf(levels);
    }

    /**
     * Builds a minimal reply with just the request id and status and neutral values: multiplier
     * 1.0, all flags false, zero progress, and an empty level list with levelsIncluded set to
     * true.
     */
    public static BattlePassStatePayload status(long requestId, String status) {
        return new BattlePassStatePayload(requestId, status, class_2561.method_43473(), 0L,
            0, 0, 0.0D, 0.0D, 0.0D, 0, 1.0F, 0L, false, false,
            false, false, false, 0, 0L, true, List.of());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static final class_8710.class_9154<BattlePassStatePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("battlepass_state"));
    public static final class_9139<class_9129, BattlePassStatePayload> CODEC = class_9139.method_56438(
        (payload, buf) -> write(payload, buf),
        BattlePassStatePayload::read
    );

    private static final int MAX_LEVELS = 1024;
    private static final int MAX_REWARDS = 32;

    private static void write(BattlePassStatePayload p, class_9129 buf) {
        buf.method_52974(p.requestId);
        buf.method_10788(p.status, 32);
        text(buf, p.season);
        // Both remaining-time fields are clamped so a negative duration is sent as 0 through the
        // var-long write.
        buf.method_10791(Math.max(0L, p.remainingMillis));
        buf.method_10804(p.level);
        buf.method_10804(p.maxLevel);
        buf.method_52940(p.xp);
        buf.method_52940(p.neededXp);
        buf.method_52940(p.totalXp);
        buf.method_10804(p.rank);
        buf.method_52941(p.multiplier);
        buf.method_10791(Math.max(0L, p.multiplierRemainingMillis));
        buf.method_52964(p.premium);
        buf.method_52964(p.overLevel);
        buf.method_52964(p.actionBarAvailable);
        buf.method_52964(p.actionBar);
        buf.method_52964(p.autoClaim);
        buf.method_10804(p.claimable);
        // levelsToken and levelsIncluded are written just before the level list and read back in
        // the same position.
        buf.method_52974(p.levelsToken);
        buf.method_52964(p.levelsIncluded);
        // Each level writes its number, then the free cell, then the premium cell.
        list(buf, p.levels, MAX_LEVELS, (b, level) -> {
            b.method_10804(level.level);
            cell(b, level.free);
            cell(b, level.premium);
        });
    }

    private static BattlePassStatePayload read(class_9129 buf) {
        long requestId = buf.readLong();
        String status = buf.method_10800(32);
        class_2561 season = text(buf);
        long remaining = buf.method_10792();
        int level = buf.method_10816();
        int maxLevel = buf.method_10816();
        double xp = buf.readDouble();
        double neededXp = buf.readDouble();
        double totalXp = buf.readDouble();
        int rank = buf.method_10816();
        float multiplier = buf.readFloat();
        long multiplierRemaining = buf.method_10792();
        boolean premium = buf.readBoolean();
        boolean overLevel = buf.readBoolean();
        boolean actionBarAvailable = buf.readBoolean();
        boolean actionBar = buf.readBoolean();
        boolean autoClaim = buf.readBoolean();
        int claimable = buf.method_10816();
        long token = buf.readLong();
        boolean included = buf.readBoolean();
        // Java evaluates arguments left to right, so the first cell(b) becomes the free cell and
        // the second the premium cell, matching write.
        List<Level> levels = list(buf, MAX_LEVELS, b -> new Level(b.method_10816(), cell(b), cell(b)));
        return new BattlePassStatePayload(requestId, status, season, remaining, level, maxLevel, xp, neededXp, totalXp, rank, multiplier, multiplierRemaining, premium, overLevel, actionBarAvailable, actionBar, autoClaim, claimable, token, included, levels);
    }

    private static void cell(class_9129 buf, Cell cell) {
        buf.method_52997(cell.state);
        buf.method_52964(cell.giveAll);
        // Rolls below one are sent as one, so a cell with rolls 0 arrives with rolls 1. The reader
        // does not clamp again.
        buf.method_10804(Math.max(1, cell.rolls));
        list(buf, cell.rewards, MAX_REWARDS, (b, reward) -> {
            class_1799.field_49268.encode(b, reward.stack); text(b, reward.name);
            b.method_52940(reward.chance); b.method_52964(reward.locked);
        });
    }

    private static Cell cell(class_9129 buf) {
        byte state = buf.readByte(); boolean giveAll = buf.readBoolean(); int rolls = buf.method_10816();
        // Each cell carries at most MAX_REWARDS rewards. Each reward is decoded as stack, name,
        // chance and locked flag, mirroring the writer lambda above.
        List<Reward> rewards = list(buf, MAX_REWARDS, b -> new Reward(class_1799.field_49268.decode(b), text(b), b.readDouble(), b.readBoolean()));
        return new Cell(state, giveAll, rolls, rewards);
    }

    static void text(class_9129 buf, class_2561 text) {
        // Null text is sent as an empty component, so callers may pass null.
        class_8824.field_49668.encode(buf, text == null ? class_2561.method_43473() : text);
    }

    static class_2561 text(class_9129 buf) {
        return class_8824.field_49668.decode(buf);
    }

    static <T> void list(class_9129 buf, List<T> values, int max, BiConsumer<class_9129, T> writer) {
        // Overlong lists are truncated to the first max elements rather than rejected. For
        // example, 150 values with max 100 sends values 0 to 99, with a count of 100.
        List<T> safe = values == null ? List.of() : values.size() > max ? values.subList(0, max) : values;
        buf.method_10804(safe.size()); for (T value : safe) writer.accept(buf, value);
    }

    static <T> List<T> list(class_9129 buf, int max, Function<class_9129, T> reader) {
        int size = buf.method_10816();
        // The count is checked before the ArrayList is allocated, so a corrupt or negative count
        // cannot force a huge allocation. The same message is raised for all three payloads that
        // share this helper.
        if (size < 0 || size > max) throw new IllegalArgumentException("Pok\u00e9Pass list is too large");
        List<T> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) values.add(reader.apply(buf));
        // Returns a mutable ArrayList; immutability comes from the record constructors that copy
        // it.
        return values;
    }

    public record Level(int level, Cell free, Cell premium) {}
    public record Cell(byte state, boolean giveAll, int rolls, List<Reward> rewards) {
        /**
         * Placeholder for an absent reward slot, with giveAll true and one roll so it matches the
         * write-side clamp.
         */
        public static final Cell EMPTY = new Cell(CELL_EMPTY, true, 1, List.of());
        public Cell { rewards = rewards == null ? List.of() : List.copyOf(rewards); }
        public boolean present() { return state != CELL_EMPTY; }
    }
    public record Reward(class_1799 stack, class_2561 name, double chance, boolean locked) {
        public Reward { stack = stack == null ? class_1799.field_8037 : stack; name = name == null ? class_2561.method_43473() : name; }
    }

}
