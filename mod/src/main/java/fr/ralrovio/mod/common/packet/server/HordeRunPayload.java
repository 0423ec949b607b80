/*
 * Packs one Cobblebonk run update sent to a client into a single custom payload, encoded field by
 * field. The record holds one nullable slot per kind of update, and the static factories fill
 * exactly one of them. write picks a part tag from whichever slot wins its priority check
 * (unwatch, start, loadout, choices, shop, else end) and writes only that slot. read switches on
 * the same tag and rebuilds the record through the same factories, so the two must write and read
 * fields in identical order. Paired helpers handle each nested list type, and every list read goes
 * through count to reject impossible sizes.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.ranked.RankedMenuState;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Everything a client needs to play, spectate, or read a Cobblebonk run. Each
 * payload fills only one part — {@link #start()}, {@link #loadout()},
 * {@link #choices()}, {@link #shop()}, {@link #end()} — or only carries the
 * {@link #unwatch()} flag.
 */
public record HordeRunPayload(int runId, Start start, Loadout loadout, Choices choices, End end, Shop shop,
                              boolean unwatch) implements class_8710 {

    /**
     * Single key shared by every instance, built from the mod's "horde_run" identifier and
     * returned by method_56479.
     */
    public static final class_8710.class_9154<HordeRunPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("horde_run"));
    /**
     * Binds the two hand-written methods below; a field added to write must be added to read at
     * the same position, or every later field on the client is read from the wrong bytes.
     */
    public static final class_9139<class_9129, HordeRunPayload> CODEC = class_9139.method_56438(HordeRunPayload::write, HordeRunPayload::read);

    /**
     * Leaves shop null and, through the next constructor, unwatch false; the start, loadout,
     * choices and end factories use it.
     */
    public HordeRunPayload(int runId, Start start, Loadout loadout, Choices choices, End end) {
        this(runId, start, loadout, choices, end, null);
    }

    /**
     * Fills unwatch with false, so the flag is true only when the canonical constructor is called
     * with it, as unwatch() does.
     */
    public HordeRunPayload(int runId, Start start, Loadout loadout, Choices choices, End end, Shop shop) {
        this(runId, start, loadout, choices, end, shop, false);
    }

    /**
     * One enemy appearance; flags and color are plain ints passed through the codec unchanged.
     */
    public record EnemyLook(String species, List<String> aspects, float scale, int flags, int color) {}

    /**
     * Opening state of a run. hud, terrain and team may be null when written: write substitutes
     * HudInfo.NONE, an empty array and an empty list, so a decoded Start always has them. watching
     * stays null on both sides when absent.
     */
    public record Start(double x, double y, double z, float radius, float camera, float eliteScale,
                        String partnerType, List<EnemyLook> enemies, HudInfo hud,
                        int terrainHalf, byte[] terrain, java.util.List<Mate> team, Watching watching) {
        /** Largest terrain byte array the client accepts. */
        public static final int MAX_TERRAIN = 176400;

        /**
         * Solo start: delegates with an empty team, and the next constructor then sets watching to
         * null.
         */
        public Start(double x, double y, double z, float radius, float camera, float eliteScale,
                     String partnerType, List<EnemyLook> enemies, HudInfo hud, int terrainHalf, byte[] terrain) {
            this(x, y, z, radius, camera, eliteScale, partnerType, enemies, hud, terrainHalf, terrain, List.of());
        }

        /**
         * Start with no watched player; a null watching goes out as a false flag and is read back
         * as null.
         */
        public Start(double x, double y, double z, float radius, float camera, float eliteScale,
                     String partnerType, List<EnemyLook> enemies, HudInfo hud, int terrainHalf,
                     byte[] terrain, java.util.List<Mate> team) {
            this(x, y, z, radius, camera, eliteScale, partnerType, enemies, hud, terrainHalf, terrain, team, null);
        }
    }

    /**
     * The player whose run is being shown; sent only when present, behind a boolean flag.
     */
    public record Watching(String id, String name, boolean admin) {}

    /** One teammate in the run. */
    public record Mate(String id, String name, List<String> stages, List<String> aspects, String type, String mega) {}

    /**
     * HUD scores, boss schedule, slot caps, dash tuning and revive radius; bossMinutes travels as
     * a count followed by one float per entry.
     */
    public record HudInfo(long best, long top, String topName, boolean topSelf, java.util.List<Float> bossMinutes, float bossCycle,
                          float lateBossFrom, float lateBossMinutes, int maxMoves, int maxPassives,
                          float dashSpeed, int dashTicks, int dashCooldown, float reviveRadius) {
        /**
         * What write sends whenever Start.hud is null: no scores, no boss minutes, six move and
         * six passive slots, and every dash value zero so dash() reports false.
         */
        public static final HudInfo NONE = new HudInfo(0, 0, "", false, java.util.List.of(), 0, 0, 0, 6, 6, 0, 0, 0, 0);

        /** Dash off when any part is missing. */
        public boolean dash() {
            // Example: speed 0.8, 5 ticks and cooldown 0 give false; all three must be positive.
            return dashSpeed > 0 && dashTicks > 0 && dashCooldown > 0;
        }
    }

    /**
     * An equipped move, passive or vitamin; slots() writes id, then level, then cooldown.
     */
    public record Slot(String id, int level, int cooldown) {}

    /**
     * Current build of the player. write reads each list's size directly with no null
     * substitution, so every list here must be non-null when sent.
     */
    public record Loadout(String partnerSpecies, List<String> partnerAspects, int partnerStage, List<Slot> moves,
                          List<Slot> passives, List<Float> stats, int orbitCount, float orbitRadius,
                          float orbitSpeed, float orbitSize, String orbitMove,
                          float auraRadius, String auraMove, int ultimateKills, List<Slot> vitamins,
                          int vitaminSlots, List<String> combos) {}

    /** One combo link: the combo id, the partner it pairs with, and its level. */
    public record ComboLink(String combo, String with, int level) {}

    /** One level-up option: a move, a passive, or a partner evolution. */
    public record Choice(String id, int from, int to, boolean evolution, List<class_2561> lines,
                         List<ComboLink> links) {}

    /**
     * Level-up offer with remaining rerolls, banishes and skips; chest is the last value on the
     * wire.
     */
    public record Choices(int level, List<Choice> options, int rerolls, int banishes, int skips, boolean chest) {
        /**
         * Defaults chest to false.
         */
        public Choices(int level, List<Choice> options, int rerolls, int banishes, int skips) {
            this(level, options, rerolls, banishes, skips, false);
        }
    }

    /**
     * One shop entry; price is shifted by one on the wire, so a price of -1 goes out as 0 and
     * comes back as -1.
     */
    public record Offer(String id, int rarity, int price, int from, int to, java.util.List<class_2561> lines,
                        java.util.List<ComboLink> links) {
        /**
         * Offer with an empty link list, so write can always take its size.
         */
        public Offer(String id, int rarity, int price, int from, int to, java.util.List<class_2561> lines) {
            this(id, rarity, price, from, to, lines, java.util.List.of());
        }
    }

    /** The shop's offers. {@code site} is -1 when no shop is open. */
    public record Shop(int site, int kind, java.util.List<Offer> offers, int refresh) {
        /**
         * Used when no shop is open: site -1 makes open() false, and write sends that site as 0.
         */
        public static final Shop CLOSED = new Shop(-1, 0, java.util.List.of(), 0);

        /**
         * Example: CLOSED has site -1, so false; site 0 already counts as open.
         */
        public boolean open() {
            return site >= 0;
        }
    }

    /** One move's haul inside the end report. */
    public record MoveStat(String id, int level, long damage, int kills) {}

    /** A held item as the end report ships it. */
    public record Held(String id, int level) {}

    /** One runner's line in the end report. */
    public record Member(String name, String partnerSpecies, List<String> partnerAspects, int level,
                         int kills, long damage, List<MoveStat> moves, List<Held> items,
                         boolean you, boolean left) {}

    /**
     * End-of-run report: totals, partner look, per-move stats, leaderboard positions and record
     * flags, rewards, co-op totals, zone, held items and one line per member.
     */
    public record End(String reason, long ticks, int kills, int level, long damage, String partnerSpecies,
                      List<String> partnerAspects, List<MoveStat> moves,
                      int position, int positionAll,
                      boolean personalBest, boolean seasonRecord, boolean allTimeRecord, long previousBest,
                      List<RankedMenuState.Preview> rewards, boolean storage,
                      int teamSize, int teamKills, String zone, List<Held> items, List<Member> team) {
        /**
         * Fills zone with an empty string and items and team with empty lists, so write never
         * reads a null there.
         */
        public End(String reason, long ticks, int kills, int level, long damage, String partnerSpecies,
                   List<String> partnerAspects, List<MoveStat> moves, int position, int positionAll,
                   boolean personalBest, boolean seasonRecord, boolean allTimeRecord, long previousBest,
                   List<RankedMenuState.Preview> rewards, boolean storage, int teamSize, int teamKills) {
            this(reason, ticks, kills, level, damage, partnerSpecies, partnerAspects, moves, position,
                    positionAll, personalBest, seasonRecord, allTimeRecord, previousBest, rewards, storage,
                    teamSize, teamKills, "", List.of(), List.of());
        }

        /**
         * Solo report: teamSize and teamKills become 0, then the constructor above fills zone and
         * the lists.
         */
        public End(String reason, long ticks, int kills, int level, long damage, String partnerSpecies,
                   List<String> partnerAspects, List<MoveStat> moves, int position, int positionAll,
                   boolean personalBest, boolean seasonRecord, boolean allTimeRecord, long previousBest,
                   List<RankedMenuState.Preview> rewards, boolean storage) {
            this(reason, ticks, kills, level, damage, partnerSpecies, partnerAspects, moves, position,
                    positionAll, personalBest, seasonRecord, allTimeRecord, previousBest, rewards, storage, 0, 0);
        }

        /**
         * Example: teamSize 0 (from the solo constructor) or 1 gives false; 2 or more marks a
         * co-op run.
         */
        public boolean coop() {
            return teamSize > 1;
        }
    }

    /**
     * Each factory sets one part and leaves the rest null; write depends on this, because when
     * several parts are set it keeps only the first by priority.
     */
    public static HordeRunPayload start(int runId, Start start) {
        return new HordeRunPayload(runId, start, null, null, null);
    }

    public static HordeRunPayload loadout(int runId, Loadout loadout) {
        return new HordeRunPayload(runId, null, loadout, null, null);
    }

    public static HordeRunPayload choices(int runId, Choices choices) {
        return new HordeRunPayload(runId, null, null, choices, null);
    }

    public static HordeRunPayload end(int runId, End end) {
        return new HordeRunPayload(runId, null, null, null, end);
    }

    public static HordeRunPayload shop(int runId, Shop shop) {
        // Goes through the six-argument constructor because shop comes after end in the component
        // order.
        return new HordeRunPayload(runId, null, null, null, null, shop);
    }

    /** A payload carrying only the unwatch flag. */
    public static HordeRunPayload unwatch(int runId) {
        // Uses the canonical constructor because no shorter one exposes the unwatch flag.
        return new HordeRunPayload(runId, null, null, null, null, null, true);
    }

    /**
     * Every instance reports the one ID declared above.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Writes runId, then the part tag, then the fields of that part alone, in the exact order read
     * consumes them.
     */
    private static void write(HordeRunPayload v, class_9129 b) {
        b.method_10804(v.runId);
        // Priority: unwatch 5, start 0, loadout 1, choices 2, shop 4, otherwise 3 for end.
        // Example: a payload with both shop and end set gets 4, and the end report is not sent.
        var part = v.unwatch ? 5
                : v.start != null ? 0 : v.loadout != null ? 1 : v.choices != null ? 2 : v.shop != null ? 4 : 3;
        // Read back with readByte; the tags used here are 0 to 5.
        b.method_52997(part);
        switch (part) {
            case 0 -> {
                var s = v.start;
                b.method_52940(s.x);
                b.method_52940(s.y);
                b.method_52940(s.z);
                b.method_52941(s.radius);
                b.method_52941(s.camera);
                b.method_52941(s.eliteScale);
                // Each string write carries a numeric argument, and read passes the same number
                // for the same field; the two must change together.
                b.method_10788(s.partnerType, 32);
                // Enemy list: count first, then for each enemy its species, aspects, scale, flags
                // and color, the order in which read builds EnemyLook.
                b.method_10804(s.enemies.size());
                for (var look : s.enemies) {
                    b.method_10788(look.species, 128);
                    strings(b, look.aspects);
                    b.method_52941(look.scale);
                    b.method_10804(look.flags);
                    b.method_53002(look.color);
                }
                // A null HUD falls back to NONE, so the reader always finds a full block of HUD
                // fields.
                var h = s.hud == null ? HudInfo.NONE : s.hud;
                b.method_10791(h.best);
                b.method_10791(h.top);
                b.method_10788(h.topName, 64);
                b.method_52964(h.topSelf);
                // Boss minutes: count, then one float each; read sizes its list through count.
                b.method_10804(h.bossMinutes.size());
                for (var minute : h.bossMinutes) b.method_52941(minute);
                b.method_52941(h.bossCycle);
                b.method_52941(h.lateBossFrom);
                b.method_52941(h.lateBossMinutes);
                b.method_10804(h.maxMoves);
                b.method_10804(h.maxPassives);
                b.method_52941(h.dashSpeed);
                b.method_10804(h.dashTicks);
                b.method_10804(h.dashCooldown);
                b.method_52941(h.reviveRadius);
                b.method_10804(s.terrainHalf);
                // A null terrain goes out as an empty array; read passes Start.MAX_TERRAIN when
                // reading it back.
                b.method_10813(s.terrain == null ? new byte[0] : s.terrain);
                // A null team goes out as a zero count.
                var team = s.team == null ? List.<Mate>of() : s.team;
                b.method_10804(team.size());
                for (var mate : team) {
                    b.method_10788(mate.id, 40);
                    b.method_10788(mate.name, 32);
                    strings(b, mate.stages);
                    strings(b, mate.aspects);
                    b.method_10788(mate.type, 32);
                    b.method_10788(mate.mega, 32);
                }
                // Presence flag for the optional watching block; read checks it to decide whether
                // three more fields follow.
                b.method_52964(s.watching != null);
                if (s.watching != null) {
                    b.method_10788(s.watching.id, 40);
                    b.method_10788(s.watching.name, 32);
                    b.method_52964(s.watching.admin);
                }
            }
            case 1 -> {
                var l = v.loadout;
                // Loadout order: partner look and stage, move and passive slots, stats, orbit and
                // aura settings, ultimate kills, vitamins, vitamin slots, combos.
                b.method_10788(l.partnerSpecies, 128);
                strings(b, l.partnerAspects);
                b.method_10804(l.partnerStage);
                slots(b, l.moves);
                slots(b, l.passives);
                b.method_10804(l.stats.size());
                // Stats: count, then one float each.
                for (float f : l.stats) b.method_52941(f);
                b.method_10804(l.orbitCount);
                b.method_52941(l.orbitRadius);
                b.method_52941(l.orbitSpeed);
                b.method_52941(l.orbitSize);
                b.method_10788(l.orbitMove, 32);
                b.method_52941(l.auraRadius);
                b.method_10788(l.auraMove, 32);
                b.method_10804(l.ultimateKills);
                slots(b, l.vitamins);
                b.method_10804(l.vitaminSlots);
                strings(b, l.combos);
            }
            case 2 -> {
                var c = v.choices;
                b.method_10804(c.level);
                b.method_10804(c.options.size());
                for (var option : c.options) {
                    b.method_10788(option.id, 32);
                    b.method_10804(option.from);
                    b.method_10804(option.to);
                    b.method_52964(option.evolution);
                    // Text lines: a count, then each line through class_8824.field_49668, the same
                    // codec read decodes them with.
                    b.method_10804(option.lines.size());
                    for (var line : option.lines) {
                        class_8824.field_49668.encode(b, line);
                    }
                    // Links follow the lines of each option, matching read.
                    links(b, option.links);
                }
                b.method_10804(c.rerolls);
                b.method_10804(c.banishes);
                b.method_10804(c.skips);
                b.method_52964(c.chest);
            }
            case 4 -> {
                var s = v.shop;
                // site -1 for a closed shop goes out as 0; read subtracts 1.
                b.method_10804(s.site + 1);
                b.method_10804(s.kind);
                // refresh is written before the offers although it is the record's last component;
                // read follows this wire order.
                b.method_10804(s.refresh);
                b.method_10804(s.offers.size());
                for (var offer : s.offers) {
                    b.method_10788(offer.id, 32);
                    b.method_10804(offer.rarity);
                    // Same +1 shift as site, so a price of -1 goes out as 0.
                    b.method_10804(offer.price + 1);
                    b.method_10804(offer.from);
                    b.method_10804(offer.to);
                    b.method_10804(offer.lines.size());
                    for (var line : offer.lines) {
                        class_8824.field_49668.encode(b, line);
                    }
                    links(b, offer.links);
                }
            }
            // Unwatch carries nothing beyond runId and the tag.
            case 5 -> {}
            // Tag 3: the end report.
            default -> {
                var e = v.end;
                b.method_10788(e.reason, 16);
                b.method_10791(e.ticks);
                b.method_10804(e.kills);
                b.method_10804(e.level);
                b.method_10791(e.damage);
                b.method_10788(e.partnerSpecies, 128);
                strings(b, e.partnerAspects);
                b.method_10804(e.moves.size());
                for (var m : e.moves) {
                    b.method_10788(m.id, 32);
                    b.method_10804(m.level);
                    b.method_10791(m.damage);
                    b.method_10804(m.kills);
                }
                b.method_10804(e.position);
                b.method_10804(e.positionAll);
                b.method_52964(e.personalBest);
                b.method_52964(e.seasonRecord);
                b.method_52964(e.allTimeRecord);
                b.method_10791(e.previousBest);
                // Rewards: a count, then each Preview through preview().
                b.method_10804(e.rewards.size());
                for (var reward : e.rewards) preview(b, reward);
                b.method_52964(e.storage);
                b.method_10804(e.teamSize);
                b.method_10804(e.teamKills);
                // zone, items and team are the fields the shorter End constructors fill with empty
                // values, and they come last on the wire.
                b.method_10788(e.zone, 32);
                held(b, e.items);
                b.method_10804(e.team.size());
                // One line per member: name, partner look, level, kills, damage, move stats, held
                // items, then the you and left flags.
                for (var m : e.team) {
                    b.method_10788(m.name, 32);
                    b.method_10788(m.partnerSpecies, 128);
                    strings(b, m.partnerAspects);
                    b.method_10804(m.level);
                    b.method_10804(m.kills);
                    b.method_10791(m.damage);
                    b.method_10804(m.moves.size());
                    for (var ms : m.moves) {
                        b.method_10788(ms.id, 32);
                        b.method_10804(ms.level);
                        b.method_10791(ms.damage);
                        b.method_10804(ms.kills);
                    }
                    held(b, m.items);
                    b.method_52964(m.you);
                    b.method_52964(m.left);
                }
            }
        }
    }

    /**
     * Mirror of write: reads runId, switches on the tag and rebuilds the payload through the
     * matching factory. Any tag other than 0, 1, 2, 4 or 5 is read as an end report.
     */
    private static HordeRunPayload read(class_9129 b) {
        var id = b.method_10816();
        switch (b.readByte()) {
            case 0 -> {
                double x = b.readDouble(), y = b.readDouble(), z = b.readDouble();
                float radius = b.readFloat(), camera = b.readFloat(), eliteScale = b.readFloat();
                var type = b.method_10800(32);
                int n = count(b);
                var enemies = new ArrayList<EnemyLook>(n);
                for (int i = 0; i < n; i++) {
                    // Java evaluates constructor arguments left to right, so this line reads
                    // species, aspects, scale, flags and color in wire order; reordering the
                    // arguments would misread the stream.
                    enemies.add(new EnemyLook(b.method_10800(128), strings(b), b.readFloat(), b.method_10816(), b.readInt()));
                }
                long best = b.method_10792(), top = b.method_10792();
                var topName = b.method_10800(64);
                boolean topSelf = b.readBoolean();
                int bn = count(b);
                var bossMinutes = new ArrayList<Float>(bn);
                for (int i = 0; i < bn; i++) bossMinutes.add(b.readFloat());
                float bossCycle = b.readFloat();
                float lateBossFrom = b.readFloat();
                float lateBossMinutes = b.readFloat();
                int maxMoves = b.method_10816(), maxPassives = b.method_10816();
                float dashSpeed = b.readFloat();
                int dashTicks = b.method_10816(), dashCooldown = b.method_10816();
                float reviveRadius = b.readFloat();
                // A decoded Start therefore always holds a HudInfo, never null.
                var hud = new HudInfo(best, top, topName, topSelf, bossMinutes, bossCycle,
                        lateBossFrom, lateBossMinutes, maxMoves, maxPassives,
                        dashSpeed, dashTicks, dashCooldown, reviveRadius);
                int terrainHalf = b.method_10816();
                byte[] terrain = b.method_10803(Start.MAX_TERRAIN);
                int tn = count(b);
                var team = new ArrayList<Mate>(tn);
                for (int i = 0; i < tn; i++) {
                    // The two strings(b) calls read stages, then aspects, in argument order.
                    team.add(new Mate(b.method_10800(40), b.method_10800(32), strings(b), strings(b), b.method_10800(32), b.method_10800(32)));
                }
                // The three Watching fields are read only when the flag is true; otherwise nothing
                // more is read.
                Watching watching = b.readBoolean() ? new Watching(b.method_10800(40), b.method_10800(32), b.readBoolean()) : null;
                return start(id, new Start(x, y, z, radius, camera, eliteScale, type, enemies, hud, terrainHalf, terrain, team, watching));
            }
            case 1 -> {
                var partnerSpecies = b.method_10800(128);
                var partnerAspects = strings(b);
                int partnerStage = b.method_10816();
                var moves = slots(b);
                var passives = slots(b);
                int sn = count(b);
                var stats = new ArrayList<Float>(sn);
                // Stats list, sized by count before allocation.
                for (int i = 0; i < sn; i++) stats.add(b.readFloat());
                int orbitCount = b.method_10816();
                float orbitRadius = b.readFloat();
                float orbitSpeed = b.readFloat();
                float orbitSize = b.readFloat();
                var orbitMove = b.method_10800(32);
                float auraRadius = b.readFloat();
                var auraMove = b.method_10800(32);
                int ultimateKills = b.method_10816();
                var vitamins = slots(b);
                int vitaminSlots = b.method_10816();
                var combos = strings(b);
                return loadout(id, new Loadout(partnerSpecies, partnerAspects, partnerStage, moves, passives, stats,
                        orbitCount, orbitRadius, orbitSpeed, orbitSize, orbitMove, auraRadius, auraMove,
                        ultimateKills, vitamins, vitaminSlots, combos));
            }
            case 2 -> {
                int level = b.method_10816();
                int n = count(b);
                var options = new ArrayList<Choice>(n);
                for (int i = 0; i < n; i++) {
                    var option = b.method_10800(32);
                    int from = b.method_10816(), to = b.method_10816();
                    boolean evolution = b.readBoolean();
                    int ln = count(b);
                    var lines = new ArrayList<class_2561>(ln);
                    for (int j = 0; j < ln; j++) {
                        lines.add(class_8824.field_49668.decode(b));
                    }
                    // links(b) is read after the lines of each option, matching write.
                    options.add(new Choice(option, from, to, evolution, lines, links(b)));
                }
                // The trailing values are read left to right as rerolls, banishes, skips and
                // chest.
                return choices(id, new Choices(level, options, b.method_10816(), b.method_10816(), b.method_10816(), b.readBoolean()));
            }
            case 4 -> {
                // Undoes the +1 shift: wire 0 gives site -1, a closed shop.
                int site = b.method_10816() - 1;
                int kind = b.method_10816();
                // refresh comes before the offer count, as write sends it.
                int refresh = b.method_10816();
                int n = count(b);
                var offers = new ArrayList<Offer>(n);
                for (int i = 0; i < n; i++) {
                    var option = b.method_10800(32);
                    int rarity = b.method_10816();
                    // Same shift for price: wire 0 gives -1.
                    int price = b.method_10816() - 1;
                    int from = b.method_10816(), to = b.method_10816();
                    int ln = count(b);
                    var lines = new ArrayList<class_2561>(ln);
                    for (int j = 0; j < ln; j++) {
                        lines.add(class_8824.field_49668.decode(b));
                    }
                    offers.add(new Offer(option, rarity, price, from, to, lines, links(b)));
                }
                return shop(id, new Shop(site, kind, offers, refresh));
            }
            case 5 -> {
                // Nothing else to read; the factory sets the flag.
                return unwatch(id);
            }
            // Tag 3 and any unknown tag end up here.
            default -> {
                var reason = b.method_10800(16);
                long ticks = b.method_10792();
                int kills = b.method_10816();
                int level = b.method_10816();
                long damage = b.method_10792();
                var partnerSpecies = b.method_10800(128);
                var partnerAspects = strings(b);
                int mn = count(b);
                var moves = new ArrayList<MoveStat>(mn);
                for (int i = 0; i < mn; i++) {
                    // MoveStat arguments are read in order: id, level, damage, kills.
                    moves.add(new MoveStat(b.method_10800(32), b.method_10816(), b.method_10792(), b.method_10816()));
                }
                int position = b.method_10816(), positionAll = b.method_10816();
                boolean personalBest = b.readBoolean(), seasonRecord = b.readBoolean(), allTimeRecord = b.readBoolean();
                long previousBest = b.method_10792();
                int rn = count(b);
                var rewards = new ArrayList<RankedMenuState.Preview>(rn);
                for (int i = 0; i < rn; i++) rewards.add(preview(b));
                boolean storage = b.readBoolean();
                int teamSize = b.method_10816(), teamKills = b.method_10816();
                var zone = b.method_10800(32);
                var items = held(b);
                int cn = count(b);
                var team = new ArrayList<Member>(cn);
                for (int i = 0; i < cn; i++) {
                    var name = b.method_10800(32);
                    var species = b.method_10800(128);
                    var aspects = strings(b);
                    // Member level, then kills; damage follows separately.
                    int ml = b.method_10816(), mk = b.method_10816();
                    long md = b.method_10792();
                    int ms = count(b);
                    var ms2 = new ArrayList<MoveStat>(ms);
                    for (int j = 0; j < ms; j++) {
                        ms2.add(new MoveStat(b.method_10800(32), b.method_10816(), b.method_10792(), b.method_10816()));
                    }
                    // Held items come after the move stats of each member, then the two flags.
                    var ms3 = held(b);
                    boolean you = b.readBoolean(), left = b.readBoolean();
                    team.add(new Member(name, species, aspects, ml, mk, md, ms2, ms3, you, left));
                }
                // Uses the full constructor, so zone, items and team come from the stream rather
                // than defaults.
                return end(id, new End(reason, ticks, kills, level, damage, partnerSpecies, partnerAspects,
                        moves, position, positionAll, personalBest, seasonRecord, allTimeRecord, previousBest,
                        rewards, storage, teamSize, teamKills, zone, items, team));
            }
        }
    }

    /**
     * A garbled list count would otherwise size an allocation to whatever
     * came first: a count larger than what is left to read is malformed, so it
     * fails as a codec error.
     */
    private static int count(class_9129 b) {
        int n = b.method_10816();
        // Example: a count of 500 with 120 readable bytes left throws; a count of 0 always passes.
        // A negative count also throws.
        if (n < 0 || n > b.readableBytes()) {
            throw new DecoderException("Bad Cobblebonk list size " + n);
        }
        return n;
    }

    /**
     * Count, then each value; every string in these lists uses 64 on both sides.
     */
    private static void strings(class_9129 b, List<String> list) {
        b.method_10804(list.size());
        for (var value : list) b.method_10788(value, 64);
    }

    /**
     * Reader pair of the method above; count checks the size before the list is allocated.
     */
    private static List<String> strings(class_9129 b) {
        int n = count(b);
        var list = new ArrayList<String>(n);
        for (int i = 0; i < n; i++) list.add(b.method_10800(64));
        return list;
    }

    /**
     * Count, then id and level for each item.
     */
    private static void held(class_9129 b, List<Held> list) {
        b.method_10804(list.size());
        for (var h : list) {
            b.method_10788(h.id, 32);
            b.method_10804(h.level);
        }
    }

    /**
     * Reads what the method above writes, with the same 32 for the id.
     */
    private static List<Held> held(class_9129 b) {
        int n = count(b);
        var list = new ArrayList<Held>(n);
        for (int i = 0; i < n; i++) list.add(new Held(b.method_10800(32), b.method_10816()));
        return list;
    }

    /**
     * Count, then combo id (64), partner (32) and level for each link; the reader below uses the
     * same numbers.
     */
    private static void links(class_9129 b, List<ComboLink> list) {
        b.method_10804(list.size());
        for (var l : list) {
            b.method_10788(l.combo, 64);
            b.method_10788(l.with, 32);
            b.method_10804(l.level);
        }
    }

    /**
     * Arguments are read left to right: combo, with, level.
     */
    private static List<ComboLink> links(class_9129 b) {
        int n = count(b);
        var list = new ArrayList<ComboLink>(n);
        for (int i = 0; i < n; i++) {
            list.add(new ComboLink(b.method_10800(64), b.method_10800(32), b.method_10816()));
        }
        return list;
    }

    /**
     * Count, then id, level and cooldown for each slot.
     */
    private static void slots(class_9129 b, List<Slot> slots) {
        b.method_10804(slots.size());
        for (var slot : slots) {
            b.method_10788(slot.id, 32);
            b.method_10804(slot.level);
            b.method_10804(slot.cooldown);
        }
    }

    /**
     * Reads each Slot in the order written above.
     */
    private static List<Slot> slots(class_9129 b) {
        int n = count(b);
        var slots = new ArrayList<Slot>(n);
        for (int i = 0; i < n; i++) {
            slots.add(new Slot(b.method_10800(32), b.method_10816(), b.method_10816()));
        }
        return slots;
    }

    /**
     * Writes Preview fields in accessor order; read passes them to the Preview constructor in the
     * same order, so both lists must stay aligned.
     */
    private static void preview(class_9129 b, RankedMenuState.Preview p) {
        b.method_10788(p.item(), 256);
        b.method_10804(p.count());
        b.method_10788(p.kind(), 32);
        b.method_10804(p.customModelData());
        b.method_10788(p.translationKey(), 128);
        b.method_10788(p.currency(), 32);
        b.method_10788(p.nameColor(), 8);
        b.method_52964(p.nameBold());
    }

    /**
     * Left-to-right argument evaluation reads item, count, kind, customModelData, translationKey,
     * currency, nameColor and nameBold in wire order.
     */
    private static RankedMenuState.Preview preview(class_9129 b) {
        return new RankedMenuState.Preview(
                b.method_10800(256), b.method_10816(), b.method_10800(32), b.method_10816(),
                b.method_10800(128), b.method_10800(32), b.method_10800(8), b.readBoolean());
    }
}
