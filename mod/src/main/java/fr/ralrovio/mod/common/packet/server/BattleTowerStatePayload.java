/*
 * Bundles the whole battle tower screen state into one payload: currencies, towers with an
 * optional run, shop categories, offers and a profile summary, plus token, replyTo, open,
 * focusTower and tab. write and read are mirror images that must visit every field in the same
 * order, with nested records handled by writeTower/readTower, writeMon/readMon and inline lambdas.
 * Every collection goes through the two list helpers, which cap each list at MAX_LIST, and every
 * text and stack goes through text/stack, which replace null with a fixed value before encoding.
 * Optional parts, a tower's run and a run's reroll, are preceded by a boolean presence flag.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleTowerStatePayload(
        UUID token,
        UUID replyTo,
        boolean open,
        String focusTower,
        String tab,
        List<Currency> currencies,
        List<Tower> towers,
        List<Category> categories,
        List<Offer> offers,
        Profile profile
) implements class_8710 {
    /**
     * The cap applies to each list separately, nested ones included, so a tower may carry 256
     * description lines and a run 256 team members; a 257th element makes the writer throw and the
     * reader reject.
     */
    private static final int MAX_LIST = 256;

    /**
     * Reads build these records through their canonical constructors with positional arguments in
     * wire order, so reordering the components of any record here also changes which wire field
     * lands in which component.
     */
    public record Currency(String id, class_2561 name, class_1799 icon, int balance) {
    }

    public record Tower(
            String id,
            class_2561 name,
            class_2561 difficulty,
            int color,
            boolean rental,
            int teamSize,
            int level,
            boolean heal,
            String teamMode,
            int supplyEvery,
            class_1799 icon,
            List<class_2561> description,
            List<class_2561> rules,
            List<class_2561> rewards,
            boolean available,
            class_2561 lockedReason,
            int bestStreak,
            int runs,
            int wins,
            int earned,
            Run run
    ) {
    }

    /**
     * Null on a Tower when there is no run; writeTower then sends a false flag and nothing else.
     */
    public record Run(
            String phase,
            int battle,
            int series,
            int battleInSeries,
            int seriesLength,
            int streak,
            int maxBattles,
            boolean canChangeTeam,
            boolean canReorder,
            int pickCount,
            class_2561 nextTrainer,
            List<class_2561> nextRewards,
            List<Mon> team,
            List<Mon> choices,
            List<Mon> opponent,
            List<Consumable> consumables,
            Reroll reroll
    ) {
    }

    /**
     * Each consumable carries its own counted list of Target entries, a UUID and an int per
     * target, capped like any other list.
     */
    public record Consumable(
            String id,
            class_2561 name,
            class_1799 icon,
            List<class_2561> description,
            boolean wholeTeam,
            String rarity,
            class_2561 tag,
            List<Target> targets
    ) {
    }

    public record Target(UUID id, int hpAfter) {
    }

    /**
     * Optional within Run: when absent it is sent as a single false flag and comes back as null.
     */
    public record Reroll(class_1799 icon, int cost, int balance, boolean possible, int remaining) {
    }

    public record Mon(
            UUID id,
            class_2561 name,
            String gender,
            int level,
            int hp,
            int maxHp,
            String status,
            boolean eligible,
            class_2561 reason,
            class_1799 icon,
            List<class_2561> details
    ) {
    }

    public record Category(String id, class_2561 name, class_1799 icon) {
    }

    /**
     * limit, remaining and canBuy are sent as given; the codec does not check remaining against
     * limit.
     */
    public record Offer(
            String id,
            String category,
            class_2561 name,
            class_1799 icon,
            class_2561 tag,
            String cosmetic,
            List<class_2561> lore,
            List<Price> prices,
            int limit,
            int remaining,
            boolean canBuy,
            class_2561 blockedReason
    ) {
    }

    public record Price(String currency, int amount) {
    }

    /**
     * Written unconditionally with no presence flag, unlike run and reroll.
     */
    public record Profile(int runs, int wins, int bestStreak, int earned, int spent, int purchases) {
    }

    public static final class_8710.class_9154<BattleTowerStatePayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("battle_tower_state")
    );

    /**
     * CODEC only pairs the two static methods; all layout decisions live in write and read.
     */
    public static final class_9139<class_9129, BattleTowerStatePayload> CODEC = class_9139.method_56438(
            BattleTowerStatePayload::write,
            BattleTowerStatePayload::read
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Writes the header fields first, then currencies, towers, categories and offers as counted
     * lists, and ends with the six profile counters; read consumes exactly this sequence.
     */
    private static void write(BattleTowerStatePayload p, class_9129 buffer) {
        buffer.method_10797(p.token);
        buffer.method_10797(p.replyTo);
        buffer.method_52964(p.open);
        buffer.method_10788(p.focusTower, 48);
        buffer.method_10788(p.tab, 16);

        // A null currencies list is written as a zero count by the list helper, so the receiver
        // gets an empty list rather than null.
        list(buffer, p.currencies, (buf, c) -> {
            buf.method_10788(c.id, 48);
            text(buf, c.name);
            stack(buf, c.icon);
            buf.method_10804(c.balance);
        });
        list(buffer, p.towers, BattleTowerStatePayload::writeTower);
        list(buffer, p.categories, (buf, c) -> {
            buf.method_10788(c.id, 48);
            text(buf, c.name);
            stack(buf, c.icon);
        });
        list(buffer, p.offers, (buf, o) -> {
            buf.method_10788(o.id, 64);
            buf.method_10788(o.category, 48);
            text(buf, o.name);
            stack(buf, o.icon);
            text(buf, o.tag);
            buf.method_10788(o.cosmetic, 64);
            texts(buf, o.lore);
            // Prices form a nested counted list inside each offer, with its own 256 cap.
            list(buf, o.prices, (bb, price) -> {
                bb.method_10788(price.currency, 48);
                bb.method_10804(price.amount);
            });
            buf.method_10804(o.limit);
            buf.method_10804(o.remaining);
            buf.method_52964(o.canBuy);
            text(buf, o.blockedReason);
        });

        // Six counters in the fixed order runs, wins, bestStreak, earned, spent, purchases; read
        // rebuilds Profile positionally in that same order.
        Profile profile = p.profile;
        buffer.method_10804(profile.runs);
        buffer.method_10804(profile.wins);
        buffer.method_10804(profile.bestStreak);
        buffer.method_10804(profile.earned);
        buffer.method_10804(profile.spent);
        buffer.method_10804(profile.purchases);
    }

    /**
     * Mirror of write; the inline lambdas rely on constructor arguments being evaluated left to
     * right, so each new Currency, Category or Offer reads its fields in wire order. Every
     * returned list comes from the list helper and is unmodifiable.
     */
    private static BattleTowerStatePayload read(class_9129 buffer) {
        UUID token = buffer.method_10790();
        UUID replyTo = buffer.method_10790();
        boolean open = buffer.readBoolean();
        String focus = buffer.method_10800(48);
        String tab = buffer.method_10800(16);
        List<Currency> currencies = list(buffer, buf -> new Currency(
                buf.method_10800(48),
                text(buf),
                stack(buf),
                buf.method_10816()
        ));
        List<Tower> towers = list(buffer, BattleTowerStatePayload::readTower);
        List<Category> categories = list(buffer, buf -> new Category(buf.method_10800(48), text(buf), stack(buf)));
        List<Offer> offers = list(buffer, buf -> new Offer(
                buf.method_10800(64),
                buf.method_10800(48),
                text(buf),
                stack(buf),
                text(buf),
                buf.method_10800(64),
                texts(buf),
                list(buf, bb -> new Price(bb.method_10800(48), bb.method_10816())),
                buf.method_10816(),
                buf.method_10816(),
                buf.readBoolean(),
                text(buf)
        ));
        // Read last, matching write, which appends the profile after the offers.
        Profile profile = new Profile(
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816()
        );
        return new BattleTowerStatePayload(token, replyTo, open, focus, tab, currencies, towers, categories, offers, profile);
    }

    /**
     * color travels through method_53002 and readInt instead of the call used for the other ints,
     * so both sides must keep using that same pair.
     */
    private static void writeTower(class_9129 buffer, Tower t) {
        buffer.method_10788(t.id, 48);
        text(buffer, t.name);
        text(buffer, t.difficulty);
        buffer.method_53002(t.color);
        buffer.method_52964(t.rental);
        buffer.method_10804(t.teamSize);
        buffer.method_10804(t.level);
        buffer.method_52964(t.heal);
        buffer.method_10788(t.teamMode, 16);
        buffer.method_10804(t.supplyEvery);
        stack(buffer, t.icon);
        texts(buffer, t.description);
        texts(buffer, t.rules);
        texts(buffer, t.rewards);
        buffer.method_52964(t.available);
        text(buffer, t.lockedReason);
        buffer.method_10804(t.bestStreak);
        buffer.method_10804(t.runs);
        buffer.method_10804(t.wins);
        buffer.method_10804(t.earned);
        // Presence flag for the run: false ends the tower here, true is followed by every Run
        // field.
        buffer.method_52964(t.run != null);
        if (t.run == null) {
            return;
        }
        Run r = t.run;
        buffer.method_10788(r.phase, 16);
        buffer.method_10804(r.battle);
        buffer.method_10804(r.series);
        buffer.method_10804(r.battleInSeries);
        buffer.method_10804(r.seriesLength);
        buffer.method_10804(r.streak);
        buffer.method_10804(r.maxBattles);
        buffer.method_52964(r.canChangeTeam);
        buffer.method_52964(r.canReorder);
        buffer.method_10804(r.pickCount);
        text(buffer, r.nextTrainer);
        texts(buffer, r.nextRewards);
        // team, choices and opponent are three separate counted lists with the same Mon layout,
        // each capped on its own.
        list(buffer, r.team, BattleTowerStatePayload::writeMon);
        list(buffer, r.choices, BattleTowerStatePayload::writeMon);
        list(buffer, r.opponent, BattleTowerStatePayload::writeMon);
        list(buffer, r.consumables, (buf, c) -> {
            buf.method_10788(c.id, 48);
            text(buf, c.name);
            stack(buf, c.icon);
            texts(buf, c.description);
            buf.method_52964(c.wholeTeam);
            buf.method_10788(c.rarity, 16);
            text(buf, c.tag);
            list(buf, c.targets, (bb, target) -> {
                bb.method_10797(target.id);
                bb.method_10804(target.hpAfter);
            });
        });
        // Second presence flag, nested inside the run; reroll.remaining goes out through
        // method_53002 like the tower color.
        buffer.method_52964(r.reroll != null);
        if (r.reroll != null) {
            stack(buffer, r.reroll.icon);
            buffer.method_10804(r.reroll.cost);
            buffer.method_10804(r.reroll.balance);
            buffer.method_52964(r.reroll.possible);
            buffer.method_53002(r.reroll.remaining);
        }
    }

    /**
     * Reads a tower in writeTower's order; after earned, the boolean decides whether a Run follows
     * or run stays null.
     */
    private static Tower readTower(class_9129 buffer) {
        String id = buffer.method_10800(48);
        class_2561 name = text(buffer);
        class_2561 difficulty = text(buffer);
        int color = buffer.readInt();
        boolean rental = buffer.readBoolean();
        int teamSize = buffer.method_10816();
        int level = buffer.method_10816();
        boolean heal = buffer.readBoolean();
        String teamMode = buffer.method_10800(16);
        int supplyEvery = buffer.method_10816();
        class_1799 icon = stack(buffer);
        List<class_2561> description = texts(buffer);
        List<class_2561> rules = texts(buffer);
        List<class_2561> rewards = texts(buffer);
        boolean available = buffer.readBoolean();
        class_2561 locked = text(buffer);
        int best = buffer.method_10816();
        int runs = buffer.method_10816();
        int wins = buffer.method_10816();
        int earned = buffer.method_10816();
        Run run = null;
        // Because arguments evaluate left to right, the reroll flag is read only after the
        // consumables list, exactly where writeTower put it; inside new Reroll the stack, cost,
        // balance, possible and readInt for remaining follow the same order.
        if (buffer.readBoolean()) {
            run = new Run(
                    buffer.method_10800(16),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.method_10816(),
                    text(buffer),
                    texts(buffer),
                    list(buffer, BattleTowerStatePayload::readMon),
                    list(buffer, BattleTowerStatePayload::readMon),
                    list(buffer, BattleTowerStatePayload::readMon),
                    list(buffer, buf -> new Consumable(
                            buf.method_10800(48),
                            text(buf),
                            stack(buf),
                            texts(buf),
                            buf.readBoolean(),
                            buf.method_10800(16),
                            text(buf),
                            list(buf, bb -> new Target(bb.method_10790(), bb.method_10816()))
                    )),
                    buffer.readBoolean()
                            ? new Reroll(stack(buffer), buffer.method_10816(), buffer.method_10816(), buffer.readBoolean(), buffer.readInt())
                            : null
            );
        }
        return new Tower(id, name, difficulty, color, rental, teamSize, level, heal, teamMode, supplyEvery, icon, description, rules, rewards, available, locked, best, runs, wins, earned, run);
    }

    /**
     * Shared by team, choices and opponent; gender is limited to 16 and status to 32 on both
     * sides.
     */
    private static void writeMon(class_9129 buffer, Mon m) {
        buffer.method_10797(m.id);
        text(buffer, m.name);
        buffer.method_10788(m.gender, 16);
        buffer.method_10804(m.level);
        buffer.method_10804(m.hp);
        buffer.method_10804(m.maxHp);
        buffer.method_10788(m.status, 32);
        buffer.method_52964(m.eligible);
        text(buffer, m.reason);
        stack(buffer, m.icon);
        texts(buffer, m.details);
    }

    /**
     * Eleven reads in constructor order, matching writeMon field by field.
     */
    private static Mon readMon(class_9129 buffer) {
        return new Mon(
                buffer.method_10790(),
                text(buffer),
                buffer.method_10800(16),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10816(),
                buffer.method_10800(32),
                buffer.readBoolean(),
                text(buffer),
                stack(buffer),
                texts(buffer)
        );
    }

    /**
     * Null becomes class_2561.method_43473() before encoding, so a null lockedReason, tag or
     * blockedReason needs no presence flag and arrives as that value.
     */
    private static void text(class_9129 buffer, class_2561 text) {
        class_8824.field_49668.encode(buffer, text == null ? class_2561.method_43473() : text);
    }

    private static class_2561 text(class_9129 buffer) {
        return class_8824.field_49668.decode(buffer);
    }

    private static void texts(class_9129 buffer, List<class_2561> texts) {
        list(buffer, texts, BattleTowerStatePayload::text);
    }

    private static List<class_2561> texts(class_9129 buffer) {
        return list(buffer, BattleTowerStatePayload::text);
    }

    /**
     * Same null substitution for stacks, using class_1799.field_8037, so optional icons need no
     * presence flag.
     */
    private static void stack(class_9129 buffer, class_1799 stack) {
        class_1799.field_49268.encode(buffer, stack == null ? class_1799.field_8037 : stack);
    }

    private static class_1799 stack(class_9129 buffer) {
        return class_1799.field_49268.decode(buffer);
    }

    /**
     * Null is treated as an empty list, so null and empty cannot be told apart after transit. The
     * size check runs before the count is written; anything already in the buffer stays there when
     * it throws.
     */
    private static <T> void list(class_9129 buffer, List<T> values, BiConsumer<class_9129, T> writer) {
        List<T> safe = values == null ? List.of() : values;
        if (safe.size() > MAX_LIST) throw new IllegalArgumentException("Battle tower list is too large");
        buffer.method_10804(safe.size());
        for (T value : safe) {
            writer.accept(buffer, value);
        }
    }

    /**
     * Rejects a negative or oversize count before allocating, so a count of 300 fails at once
     * instead of sizing an ArrayList; List.copyOf then makes the result unmodifiable and throws if
     * a reader returned null.
     */
    private static <T> List<T> list(class_9129 buffer, Function<class_9129, T> reader) {
        int size = buffer.method_10816();
        if (size < 0 || size > MAX_LIST) throw new IllegalArgumentException("Battle tower list is too large");
        List<T> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(reader.apply(buffer));
        }
        return List.copyOf(values);
    }
}
