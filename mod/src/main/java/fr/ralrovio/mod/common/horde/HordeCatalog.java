/*
 * Builds a fixed registry at class load and serves it through static lookups: moves and their
 * evolutions, passives, charms, vitamins, two bonuses, and the combos derived from them. The
 * static blocks run in textual order and depend on that order. Base moves are registered first and
 * their evolved forms next. evolves() then rewrites the remaining base moves and adds their
 * evolutions, and mastery and signature combos are generated only once charms and moves exist.
 * Upgrade and Combo are immutable records. The shared state is the maps, the lists and the
 * PHYSICAL/STATUS sets; these are changed only during class initialization, except MOVE_FX, which
 * moveFx fills on first use.
 */
package fr.ralrovio.mod.common.horde;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static catalog of Horde upgrades: learned moves and their evolutions, held passives, the two shared bonuses,
 * charms and vitamins, plus the combos built from held items.
 */
public final class HordeCatalog {

    /**
     * Kind codes stored in Upgrade.kind. BONUS has no predicate on Upgrade and is used only for
     * HEAL and POWER at the end of initialization.
     */
    public static final int MOVE = 0, PASSIVE = 1, BONUS = 2, CHARM = 3, VITAMIN = 4;

    /** Ids of the two shared bonus upgrades. */
    public static final String HEAL = "heal", POWER = "power";

    /** Level caps and thresholds: base moves climb to {@link #MOVE_LEVELS} and evolve there, evolved moves cap at
     *  {@link #EVOLVED_LEVELS}, passives at {@link #PASSIVE_LEVELS}, vitamins at {@link #VITAMIN_LEVELS}. */
    public static final int MOVE_LEVELS = 12, EVOLVE_LEVEL = MOVE_LEVELS, MASTERY_LEVEL = 8, EVOLVED_LEVELS = 3, PASSIVE_LEVELS = 8, VITAMIN_LEVELS = 10;

    /** A catalog entry. {@code evolution} is the move this one evolves into, {@code evolvedFrom} the move it
     *  evolved from (set on the evolved move itself), {@code catalyst} the item that forms its signature combo. */
    public record Upgrade(String id, int kind, String type, int color, String icon,
                          int maxLevel, String catalyst, String evolution, String evolvedFrom) {
        /**
         * These kind checks compare the int code directly, so a BONUS entry answers false to all
         * four.
         */
        public boolean move()    { return kind == MOVE; }
        public boolean passive() { return kind == PASSIVE; }
        public boolean charm()   { return kind == CHARM; }
        public boolean vitamin() { return kind == VITAMIN; }
        /** Held items: passives and charms. */
        public boolean object()  { return kind == PASSIVE || kind == CHARM; }

        /** A charm bound to a type. */
        public boolean typeCharm() { return kind == CHARM && !type.isEmpty(); }

        /** An evolved move, which always counts as mastered. */
        public boolean evolved()        { return !evolvedFrom.isEmpty(); }
        /**
         * A non-evolved entry is mastered at MASTERY_LEVEL, or at its own cap when that is lower.
         * A base move (cap 12), a passive (cap 8) or a vitamin (cap 10) is mastered at 8, a
         * passive5 entry at min(8, 5) = 5, and a single-level charm at 1.
         */
        public boolean mastered(int lv) { return evolved() || lv >= Math.min(MASTERY_LEVEL, maxLevel); }
        /** A move with an evolution that has reached the evolve level. */
        public boolean readyToEvolve(int lv) { return !evolution.isEmpty() && lv >= EVOLVE_LEVEL; }
        /**
         * Looks the id up in the outer static sets, so the answer reflects PHYSICAL and STATUS as
         * they stand after every static block has run. That includes flags copied by evolves() and
         * the removal of water_spout.
         */
        public boolean physical() { return HordeCatalog.PHYSICAL.contains(id); }
        public boolean status() { return HordeCatalog.STATUS.contains(id); }
        /** Move category, status checked first. */
        public String category() { return status() ? "status" : physical() ? "physical" : "special"; }
        /** Translation keys for this item's name and description. */
        public String nameKey() { return "horde.ralrovio.upgrade." + id; }
        /**
         * Example: id "ember" gives "horde.ralrovio.upgrade.ember" and
         * "horde.ralrovio.upgrade.ember.desc".
         */
        public String descKey() { return nameKey() + ".desc"; }
        /** The id with its underscores removed. */
        public String learnId() { return id.replace("_", ""); }
    }

    /** Items held together. A signature ({@code move} set) pairs a move with its catalyst; a mastery
     *  ({@code type} set) is a single typed charm; otherwise it is a plain named combo. */
    public record Combo(String id, int color, List<String> members, String type, String move) {
        /**
         * signature() and mastery() test for non-empty strings, so move and type must not be null.
         * Every builder in the catalog passes "" for the field it does not use.
         */
        public boolean signature()     { return !move.isEmpty(); }
        public boolean mastery()       { return !type.isEmpty(); }
        /**
         * Mastery is tested before signature, so a combo with both fields set would take the
         * mastery key. All mastery combos share one name key and all signatures share another,
         * with the varying part supplied by nameArgKey. Named combos use their own id, e.g.
         * "horde.ralrovio.combo.vampire".
         */
        public String nameKey()        { return mastery() ? "horde.ralrovio.combo.mastery" : signature() ? "horde.ralrovio.combo.signature" : "horde.ralrovio.combo." + id; }
        /**
         * Signatures have no shared description key: "evo_ember" gives
         * "horde.ralrovio.combo.evo_ember.desc", so each signature needs its own description
         * entry while all mastery combos share one.
         */
        public String descKey()        { return mastery() ? "horde.ralrovio.combo.mastery.desc" : "horde.ralrovio.combo." + id + ".desc"; }
        /** The key filled into the name: the type for a mastery, the move's name for a signature. */
        public String nameArgKey()     { return mastery() ? typeKey() : signature() ? HordeCatalog.get(move).nameKey() : ""; }
        /**
         * Example: a mastery with type "fire" yields "cobblemon.type.fire". Other combos have an
         * empty type and would get the bare prefix, but nameArgKey never asks them for it.
         */
        public String typeKey()        { return "cobblemon.type." + type; }
    }

    /** Physical moves; evolutions of these are added as they are registered. */
    private static final Set<String> PHYSICAL = new HashSet<>(List.of(
            "razor_leaf", "earthquake", "avalanche", "dig", "bonemerang", "rock_slide", "iron_tail", "shadow_force", "fissure",
            "tackle", "quick_attack", "slash", "body_slam", "double_edge", "pay_day", "self_destruct", "super_fang",
            "guillotine", "horn_drill", "flail", "giga_impact", "pin_missile", "bug_bite", "x_scissor", "leech_life",
            "fury_cutter", "megahorn", "wing_attack", "aerial_ace", "drill_peck", "brave_bird", "karate_chop",
            "mach_punch", "double_kick", "high_jump_kick", "seismic_toss", "dynamic_punch", "drain_punch", "counter",
            "close_combat", "dragon_claw", "outrage", "bite", "night_slash", "sucker_punch", "crunch", "poison_sting",
            "gunk_shot", "rock_throw", "rollout", "stone_edge", "metal_claw", "steel_wing", "bullet_punch", "gyro_ball",
            "magnet_bomb", "meteor_mash", "sand_tomb", "bulldoze", "drill_run", "flame_charge", "fire_punch",
            "flare_blitz", "aqua_jet", "crabhammer", "waterfall", "vine_whip", "seed_bomb", "power_whip", "spark",
            "thunder_punch", "volt_tackle", "ice_shard", "icicle_spear", "ice_punch", "zen_headbutt", "play_rough",
            "lick", "shadow_claw", "shadow_sneak"));

    /** Status moves; evolutions of these are added as they are registered. */
    private static final Set<String> STATUS = new HashSet<>(List.of(
            "sing", "metronome_move", "transform", "recover", "swords_dance", "agility", "splash", "string_shot",
            "dragon_dance", "toxic", "toxic_spikes", "stealth_rock", "iron_defense", "will_o_wisp", "leech_seed",
            "sleep_powder", "stun_spore", "synthesis", "thunder_wave", "hypnosis", "calm_mind", "confuse_ray"));

    /** Every upgrade by id, in registration order. */
    private static final Map<String, Upgrade> BY_ID = new LinkedHashMap<>();
    /** Base moves, in registration order. */
    private static final List<String> MOVES = new ArrayList<>();
    /**
     * Passives of both caps (8 and 5), in registration order.
     */
    private static final List<String> PASSIVES = new ArrayList<>();
    /** Evolved moves, in registration order. */
    private static final List<String> EVOLUTIONS = new ArrayList<>();
    /**
     * Charms in registration order, typed ones first and then untyped ones; the mastery loop walks
     * this list.
     */
    private static final List<String> CHARMS = new ArrayList<>();
    /**
     * Vitamins in registration order.
     */
    private static final List<String> VITAMINS = new ArrayList<>();
    /**
     * All combos in build order: named ones, then mastery, then signature combos. comboIndex
     * returns a position in this list.
     */
    private static final List<Combo> COMBOS = new ArrayList<>();
    /**
     * Combos by id, used by combo() and comboIndex(). Generated ids start with "mastery_" or
     * "evo_", which no named combo uses, and each typed charm has a distinct type, so no entry is
     * overwritten.
     */
    private static final Map<String, Combo> COMBO_BY_ID = new LinkedHashMap<>();
    /** Signature combo per base move and per its evolution. */
    private static final Map<String, Combo> SIGNATURES = new LinkedHashMap<>();

    /**
     * Collections.unmodifiableList returns read-only views over the live lists, not copies.
     */
    public static List<String> charms()  { return Collections.unmodifiableList(CHARMS); }
    public static List<String> vitamins() { return Collections.unmodifiableList(VITAMINS); }

    /**
     * The read-only view keeps build order, so a combo's position here equals its comboIndex.
     */
    public static List<Combo> combos() { return Collections.unmodifiableList(COMBOS); }
    /**
     * A null id returns null without touching the map; an unknown id also returns null.
     */
    public static Combo combo(String id) { return id == null ? null : COMBO_BY_ID.get(id); }
    /**
     * Gives -1 for an unknown or null id, because the map lookup yields null and COMBOS never
     * holds null. Example: "vampire" is built first and gives 0.
     */
    public static int comboIndex(String id) { return COMBOS.indexOf(COMBO_BY_ID.get(id)); }

    /** Registers a base move with its type, color, icon, catalyst and evolution. */
    private static void move(String id, String type, int color, String icon, String catalyst, String evolution) {
        // Base moves always get MOVE_LEVELS as their cap and "" for evolvedFrom. Every call in the
        // catalog passes catalyst and evolution either both set or both "".
        BY_ID.put(id, new Upgrade(id, MOVE, type, color, icon, MOVE_LEVELS, catalyst, evolution, ""));
        // MOVES fixes the base-move order that moveFx numbering and signature generation both
        // follow.
        MOVES.add(id);
    }

    /** Registers an evolved move of {@code from}. */
    private static void evolved(String id, String type, int color, String icon, String from) {
        // Evolved moves get cap EVOLVED_LEVELS, no catalyst or evolution of their own, and a
        // non-empty evolvedFrom, which makes evolved() and mastered() true. This method does not
        // touch PHYSICAL or STATUS, so a move registered directly here is physical only if
        // PHYSICAL lists it by name.
        BY_ID.put(id, new Upgrade(id, MOVE, type, color, icon, EVOLVED_LEVELS, "", "", from));
        // Append order places each evolved move's moveFx index after all base moves.
        EVOLUTIONS.add(id);
    }

    /** Gives a base move its evolution and catalyst and registers the evolved move, keeping the source's color when
     *  the type matches; the evolved move inherits the source's physical and status flags. */
    private static void evolves(String from, String id, String type, String catalyst) {
        // from must already be registered. An unregistered id leaves old null, the next line
        // throws, and class initialization fails.
        Upgrade old = BY_ID.get(from);
        // Records are immutable, so the entry is replaced while keeping type, color, icon and cap.
        // LinkedHashMap keeps the original insertion position on re-put and MOVES is not touched,
        // so the move's order and moveFx index stay the same.
        BY_ID.put(from, new Upgrade(from, MOVE, old.type(), old.color(), old.icon(), old.maxLevel(), catalyst, id, ""));
        // The icon is always the gem of the new type. Example: pay_day (normal) evolving into
        // make_it_rain (steel) takes typeColor("steel") = 12110040, which is 0xB8C8D8, the color
        // steel moves use. tackle evolving into skull_bash keeps tackle's 0xF0E6C8.
        evolved(id, type, type.equals(old.type()) ? old.color() : typeColor(type), "cobblemon:" + type + "_gem", from);
        // Copies the flag from the base move, so only what the sets hold at this moment counts:
        // their initial contents plus additions from earlier evolves() calls.
        if (PHYSICAL.contains(from)) PHYSICAL.add(id);
        // A status base move always makes its evolution status here. water_spout is the one entry
        // taken out again, by a later static block.
        if (STATUS.contains(from)) STATUS.add(id);
    }

    /** Registers a passive capped at {@link #PASSIVE_LEVELS}. */
    private static void passive(String id, int color, String icon) {
        // Passives carry type "normal" but never count as typeCharm(), which also requires kind
        // CHARM.
        BY_ID.put(id, new Upgrade(id, PASSIVE, "normal", color, icon, PASSIVE_LEVELS, "", "", ""));
        PASSIVES.add(id);
    }

    /** Registers a passive capped at level 5. */
    private static void passive5(String id, int color, String icon) {
        // Same as passive() except for the cap, so mastered() is reached at level 5.
        BY_ID.put(id, new Upgrade(id, PASSIVE, "normal", color, icon, 5, "", "", ""));
        PASSIVES.add(id);
    }

    /** Registers a single-level charm; a non-empty type makes it a typed charm. */
    private static void charm(String id, String type, int color, String icon) {
        // Cap 1 means any owned charm counts as mastered. Charms with a type are the ones the
        // mastery-combo loop picks up.
        BY_ID.put(id, new Upgrade(id, CHARM, type, color, icon, 1, "", "", ""));
        CHARMS.add(id);
    }

    /** A vitamin (additive stat boost). */
    private static void vitamin(String id, int color, String icon) {
        // Vitamins carry an empty type. They cap at VITAMIN_LEVELS and count as mastered from
        // level 8.
        BY_ID.put(id, new Upgrade(id, VITAMIN, "", color, icon, VITAMIN_LEVELS, "", "", ""));
        VITAMINS.add(id);
    }

    /** The signature combo of a base move or of its evolution, or null. */
    public static Combo signature(String id) { return id == null ? null : SIGNATURES.get(id); }

    /**
     * Named combos take any number of members and have no type and no move, so they use their own
     * name and description keys.
     */
    private static void combo(String id, int color, String... members) {
        // List.of makes the member list unmodifiable and rejects null members.
        Combo c = new Combo(id, color, List.of(members), "", "");
        COMBOS.add(c);
        COMBO_BY_ID.put(id, c);
    }

    /** The display color of a move type. */
    public static int typeColor(String type) {
        // A null type is treated like an unknown one and falls through to the default color.
        return switch (type == null ? "" : type) {
            // Colors are packed 0xRRGGBB ints written in decimal: 16742958 is 0xFF7A2E, the same
            // value ember is registered with.
            case "fire" -> 16742958;
            case "water" -> 5220607;
            case "grass" -> 7329360;
            case "electric" -> 16769354;
            case "ghost" -> 10251263;
            case "ground" -> 14198362;
            case "ice" -> 10218495;
            case "fairy" -> 16757744;
            case "psychic" -> 16740272;
            case "fighting" -> 14701375;
            case "poison" -> 11819744;
            case "dragon" -> 8023039;
            case "dark" -> 7035471;
            case "rock" -> 13152368;
            case "steel" -> 12110040;
            case "bug" -> 11061306;
            case "flying" -> 10535167;
            default -> 16051351; // normal and unknown types
        };
    }

    /** Effect index of a move: base moves from 1, then evolved moves after them; 0 if unknown. */
    public static synchronized int moveFx(String id) {
        // The map is built lazily on the first call, after all static blocks have filled MOVES and
        // EVOLUTIONS. The empty check means it is built once.
        if (MOVE_FX.isEmpty()) {
            // Base moves are numbered from 1 in MOVES order, so "ember", the first one registered,
            // gets 1 and 0 stays free for unknown ids.
            for (int i = 0; i < MOVES.size(); i++) MOVE_FX.put(MOVES.get(i), i + 1);
            // Evolved moves continue after the last base move: with N base moves, the first
            // evolved move, fire_blast, gets N + 1.
            for (int i = 0; i < EVOLUTIONS.size(); i++) MOVE_FX.put(EVOLUTIONS.get(i), MOVES.size() + i + 1);
        }
        // Unknown ids, including upgrades that are not moves, give 0, and moveOfFx maps 0 back to
        // null.
        return MOVE_FX.getOrDefault(id, 0);
    }

    /** Reverse of {@link #moveFx}: the move for an effect index, or null. */
    public static String moveOfFx(int fx) {
        // Reverses the 1-based numbering by indexing the same lists directly, without the map.
        int i = fx - 1;
        // An fx of 0 or below is the unknown marker.
        if (i < 0) return null;
        // Example: fx 1 gives i = 0 and returns MOVES.get(0), which is "ember".
        if (i < MOVES.size()) return MOVES.get(i);
        // Shifts past the base moves so that i indexes EVOLUTIONS: fx N + 1 becomes 0, which is
        // fire_blast.
        i -= MOVES.size();
        // Any fx past the last evolved move returns null.
        return i < EVOLUTIONS.size() ? EVOLUTIONS.get(i) : null;
    }
    /**
     * Declared after the methods that use it but before the static blocks, so it is an empty map
     * when class initialization finishes.
     */
    private static final Map<String, Integer> MOVE_FX = new HashMap<>();

    /**
     * No instances are made; every member is static.
     */
    private HordeCatalog() {}

    /** The upgrade with this id, or null. */
    public static Upgrade get(String id) { return id == null ? null : BY_ID.get(id); }

    /**
     * Read-only views of base moves, passives and evolved moves, each in registration order.
     */
    public static List<String> moves()     { return Collections.unmodifiableList(MOVES); }
    public static List<String> passives()  { return Collections.unmodifiableList(PASSIVES); }
    public static List<String> evolutions() { return Collections.unmodifiableList(EVOLUTIONS); }

    static {
        // Base moves with a catalyst and an evolution
        move("ember", "fire", 0xFF7A2E, "cobblemon:fire_gem", "charcoal", "fire_blast");
        // The first eight base moves name their catalyst and evolution directly. The matching
        // evolved moves are registered in the next static block.
        move("water_gun", "water", 0x4FA8FF, "cobblemon:water_gem", "wide_lens", "hydro_pump");
        move("razor_leaf", "grass", 0x6FD650, "cobblemon:grass_gem", "leftovers", "leaf_storm");
        move("thunder_shock", "electric", 0xFFE14A, "cobblemon:electric_gem", "magnet", "thunder");
        move("swift", "normal", 0xFFF3A6, "cobblemon:normal_gem", "scope_lens", "moonblast");
        move("shadow_ball", "ghost", 0x9C6BFF, "cobblemon:ghost_gem", "spell_tag", "shadow_force");
        move("earthquake", "ground", 0xD8A65A, "cobblemon:ground_gem", "rocky_helmet", "fissure");
        move("icy_wind", "ice", 0x9BEBFF, "cobblemon:ice_gem", "choice_scarf", "blizzard");
        // Mixed types
        move("flamethrower", "fire", 0xFF6A1A, "cobblemon:fire_gem", "", "");
        // Moves registered with an empty catalyst and evolution get both later from evolves(),
        // which is what gives them a signature combo.
        move("solar_beam", "grass", 0xC8F04A, "cobblemon:grass_gem", "", "");
        move("magical_leaf", "grass", 0x7CE6A0, "cobblemon:grass_gem", "", "");
        move("giga_drain", "grass", 0x5FC85A, "cobblemon:grass_gem", "", "");
        // sludge_bomb is the exception in this group: it evolves into gunk_shot with expert_belt
        // from the start.
        move("sludge_bomb", "poison", 0xB45AE0, "cobblemon:poison_gem", "expert_belt", "gunk_shot");
        move("surf", "water", 0x3E9BFF, "cobblemon:water_gem", "", "");
        move("ice_beam", "ice", 0x8FE6FF, "cobblemon:ice_gem", "", "");
        move("avalanche", "ice", 0xBFEFFF, "cobblemon:ice_gem", "", "");
        move("thunderbolt", "electric", 0xFFE66A, "cobblemon:electric_gem", "", "");
        move("discharge", "electric", 0xFFD84A, "cobblemon:electric_gem", "", "");
        move("dig", "ground", 0xB98A4A, "cobblemon:ground_gem", "", "");
        move("bonemerang", "ground", 0xEDE3C4, "cobblemon:ground_gem", "", "");
        move("rock_slide", "rock", 0xB8A070, "cobblemon:rock_gem", "", "");
        move("iron_tail", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        move("hyper_beam", "normal", 0xFFE9B0, "cobblemon:normal_gem", "", "");
        move("hyper_voice", "normal", 0xF0E6FF, "cobblemon:normal_gem", "", "");
        move("psychic", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "twisted_spoon", "psystrike");
        move("dazzling_gleam", "fairy", 0xFFC8F0, "cobblemon:fairy_gem", "", "");
        move("night_shade", "ghost", 0x6A4FA8, "cobblemon:ghost_gem", "", "");
        // Normal
        move("tackle", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("quick_attack", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("slash", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("body_slam", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("double_edge", "normal", 0xF0E6C8, "cobblemon:normal_gem", "life_orb", "giga_impact");
        move("tri_attack", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("pay_day", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("sing", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("metronome_move", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("transform", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("self_destruct", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("super_fang", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("guillotine", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        // horn_drill is normal, but its evolution megahorn is registered as a bug move, and
        // megahorn's type and color come from its own evolved() call.
        move("horn_drill", "normal", 0xF0E6C8, "cobblemon:normal_gem", "loaded_dice", "megahorn");
        move("recover", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        move("swords_dance", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        // agility and splash are filed with the normal moves but keep their own types and colors.
        move("agility", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "", "");
        move("splash", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("flail", "normal", 0xF0E6C8, "cobblemon:normal_gem", "", "");
        // Bug
        move("string_shot", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("pin_missile", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("bug_bite", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("x_scissor", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("bug_buzz", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("signal_beam", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("leech_life", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        move("fury_cutter", "bug", 0xA8C83A, "cobblemon:bug_gem", "", "");
        // Flying
        move("gust", "flying", 0xA0C0FF, "cobblemon:flying_gem", "sharp_beak", "hurricane");
        move("wing_attack", "flying", 0xA0C0FF, "cobblemon:flying_gem", "", "");
        move("aerial_ace", "flying", 0xA0C0FF, "cobblemon:flying_gem", "", "");
        move("drill_peck", "flying", 0xA0C0FF, "cobblemon:flying_gem", "", "");
        move("air_slash", "flying", 0xA0C0FF, "cobblemon:flying_gem", "", "");
        move("brave_bird", "flying", 0xA0C0FF, "cobblemon:flying_gem", "", "");
        // Fighting
        move("karate_chop", "fighting", 0xE0533F, "cobblemon:fighting_gem", "muscle_band", "close_combat");
        move("mach_punch", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("double_kick", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("high_jump_kick", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("seismic_toss", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("dynamic_punch", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("focus_blast", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("aura_sphere", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("drain_punch", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        move("counter", "fighting", 0xE0533F, "cobblemon:fighting_gem", "", "");
        // Dragon
        move("twister", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "", "");
        move("dragon_breath", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "", "");
        // dragon_rage is the one dragon move with an evolution set here, draco_meteor, with
        // dragon_fang as catalyst.
        move("dragon_rage", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "dragon_fang", "draco_meteor");
        move("dragon_pulse", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "", "");
        move("dragon_claw", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "", "");
        move("outrage", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "", "");
        move("dragon_dance", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "", "");
        // Dark
        move("bite", "dark", 0x8A7060, "cobblemon:dark_gem", "razor_claw", "crunch");
        move("dark_pulse", "dark", 0x8A7060, "cobblemon:dark_gem", "", "");
        move("night_slash", "dark", 0x8A7060, "cobblemon:dark_gem", "", "");
        move("sucker_punch", "dark", 0x8A7060, "cobblemon:dark_gem", "", "");
        // Poison
        move("poison_sting", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        move("acid", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        move("toxic", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        move("smog", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        move("sludge_wave", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        move("toxic_spikes", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        move("venoshock", "poison", 0xB45AE0, "cobblemon:poison_gem", "", "");
        // Rock
        move("rock_throw", "rock", 0xC8B070, "cobblemon:rock_gem", "scope_lens", "stone_edge");
        move("ancient_power", "rock", 0xC8B070, "cobblemon:rock_gem", "", "");
        move("rollout", "rock", 0xC8B070, "cobblemon:rock_gem", "", "");
        move("power_gem", "rock", 0xC8B070, "cobblemon:rock_gem", "", "");
        move("stealth_rock", "rock", 0xC8B070, "cobblemon:rock_gem", "", "");
        // Steel
        move("metal_claw", "steel", 0xB8C8D8, "cobblemon:steel_gem", "metal_coat", "meteor_mash");
        move("steel_wing", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        move("bullet_punch", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        move("flash_cannon", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        move("gyro_ball", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        move("iron_defense", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        move("magnet_bomb", "steel", 0xB8C8D8, "cobblemon:steel_gem", "", "");
        // Ground
        move("mud_shot", "ground", 0xD8A65A, "cobblemon:ground_gem", "", "");
        move("sand_tomb", "ground", 0xD8A65A, "cobblemon:ground_gem", "", "");
        move("bulldoze", "ground", 0xD8A65A, "cobblemon:ground_gem", "", "");
        move("earth_power", "ground", 0xD8A65A, "cobblemon:ground_gem", "", "");
        move("drill_run", "ground", 0xD8A65A, "cobblemon:ground_gem", "", "");
        // Fire
        move("fire_spin", "fire", 0xFF7A2E, "cobblemon:fire_gem", "", "");
        move("flame_charge", "fire", 0xFF7A2E, "cobblemon:fire_gem", "", "");
        move("fire_punch", "fire", 0xFF7A2E, "cobblemon:fire_gem", "", "");
        move("will_o_wisp", "fire", 0xFF7A2E, "cobblemon:fire_gem", "", "");
        move("heat_wave", "fire", 0xFF7A2E, "cobblemon:fire_gem", "", "");
        move("flare_blitz", "fire", 0xFF7A2E, "cobblemon:fire_gem", "", "");
        // Water
        move("bubble_beam", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("aqua_jet", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("crabhammer", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("waterfall", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("whirlpool", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("scald", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        move("water_pulse", "water", 0x4FA8FF, "cobblemon:water_gem", "", "");
        // Grass
        move("vine_whip", "grass", 0x6FD650, "cobblemon:grass_gem", "miracle_seed", "power_whip");
        move("leech_seed", "grass", 0x6FD650, "cobblemon:grass_gem", "", "");
        move("petal_dance", "grass", 0x6FD650, "cobblemon:grass_gem", "", "");
        move("seed_bomb", "grass", 0x6FD650, "cobblemon:grass_gem", "", "");
        move("sleep_powder", "grass", 0x6FD650, "cobblemon:grass_gem", "", "");
        move("stun_spore", "grass", 0x6FD650, "cobblemon:grass_gem", "", "");
        move("synthesis", "grass", 0x6FD650, "cobblemon:grass_gem", "", "");
        // Electric
        move("thunder_wave", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        move("spark", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        move("thunder_punch", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        move("electro_ball", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        move("volt_tackle", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        move("zap_cannon", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        move("charge_beam", "electric", 0xFFE14A, "cobblemon:electric_gem", "", "");
        // Ice
        move("ice_shard", "ice", 0x9BEBFF, "cobblemon:ice_gem", "", "");
        move("icicle_spear", "ice", 0x9BEBFF, "cobblemon:ice_gem", "", "");
        move("powder_snow", "ice", 0x9BEBFF, "cobblemon:ice_gem", "", "");
        move("aurora_beam", "ice", 0x9BEBFF, "cobblemon:ice_gem", "", "");
        move("ice_punch", "ice", 0x9BEBFF, "cobblemon:ice_gem", "", "");
        // Psychic
        move("confusion", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "zoom_lens", "future_sight");
        move("psybeam", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "", "");
        move("zen_headbutt", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "", "");
        move("hypnosis", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "", "");
        move("dream_eater", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "", "");
        move("calm_mind", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "", "");
        // Fairy
        move("fairy_wind", "fairy", 0xFFB3F0, "cobblemon:fairy_gem", "", "");
        move("draining_kiss", "fairy", 0xFFB3F0, "cobblemon:fairy_gem", "", "");
        move("disarming_voice", "fairy", 0xFFB3F0, "cobblemon:fairy_gem", "", "");
        move("play_rough", "fairy", 0xFFB3F0, "cobblemon:fairy_gem", "", "");
        // Ghost
        move("lick", "ghost", 0x9C6BFF, "cobblemon:ghost_gem", "", "");
        move("shadow_claw", "ghost", 0x9C6BFF, "cobblemon:ghost_gem", "", "");
        move("confuse_ray", "ghost", 0x9C6BFF, "cobblemon:ghost_gem", "", "");
        move("hex", "ghost", 0x9C6BFF, "cobblemon:ghost_gem", "", "");
        move("shadow_sneak", "ghost", 0x9C6BFF, "cobblemon:ghost_gem", "", "");
    }

    static {
        // Evolved moves of the base moves registered with an evolution above.
        evolved("fire_blast", "fire", 0xFF4A1A, "cobblemon:fire_gem", "ember");
        // Each evolvedFrom must name a base move from the previous block. The order here fixes the
        // first EVOLUTIONS entries and so their moveFx numbers.
        evolved("hydro_pump", "water", 0x2E86FF, "cobblemon:water_gem", "water_gun");
        evolved("leaf_storm", "grass", 0x45C93A, "cobblemon:grass_gem", "razor_leaf");
        evolved("thunder", "electric", 0xFFD21F, "cobblemon:electric_gem", "thunder_shock");
        // Evolved moves may change type: swift (normal) becomes moonblast (fairy), with the color
        // given explicitly rather than derived as evolves() does.
        evolved("moonblast", "fairy", 0xFFB3F0, "cobblemon:fairy_gem", "swift");
        evolved("shadow_force", "ghost", 0x7A3DFF, "cobblemon:ghost_gem", "shadow_ball");
        evolved("fissure", "ground", 0xC48A3A, "cobblemon:ground_gem", "earthquake");
        evolved("blizzard", "ice", 0x7FE0FF, "cobblemon:ice_gem", "icy_wind");
        // giga_impact, like the other evolved moves here that are physical, counts as physical
        // only because PHYSICAL lists it by name; evolved() copies no flag from double_edge.
        evolved("giga_impact", "normal", 0xF0E6C8, "cobblemon:normal_gem", "double_edge");
        evolved("megahorn", "bug", 0xA8C83A, "cobblemon:bug_gem", "horn_drill");
        evolved("hurricane", "flying", 0xA0C0FF, "cobblemon:flying_gem", "gust");
        evolved("close_combat", "fighting", 0xE0533F, "cobblemon:fighting_gem", "karate_chop");
        evolved("draco_meteor", "dragon", 0x7A6BFF, "cobblemon:dragon_gem", "dragon_rage");
        evolved("crunch", "dark", 0x8A7060, "cobblemon:dark_gem", "bite");
        evolved("gunk_shot", "poison", 0xB45AE0, "cobblemon:poison_gem", "sludge_bomb");
        evolved("stone_edge", "rock", 0xC8B070, "cobblemon:rock_gem", "rock_throw");
        evolved("meteor_mash", "steel", 0xB8C8D8, "cobblemon:steel_gem", "metal_claw");
        evolved("power_whip", "grass", 0x6FD650, "cobblemon:grass_gem", "vine_whip");
        evolved("future_sight", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "confusion");
        // psystrike closes this block, so every evolution added by evolves() gets a higher moveFx
        // index than it.
        evolved("psystrike", "psychic", 0xFF6FB0, "cobblemon:psychic_gem", "psychic");
    }

    static {
        // Evolutions for the remaining base moves, each with its catalyst.
        // Normal
        evolves("tackle", "skull_bash", "normal", "protective_pads");
        // Every evolves() call below rewrites a base move registered without an evolution. Since
        // it sets both catalyst and evolution, each of these base moves also gets a signature
        // combo.
        evolves("quick_attack", "extreme_speed", "normal", "quick_claw");
        evolves("slash", "crush_claw", "normal", "razor_claw");
        evolves("body_slam", "crush_grip", "normal", "assault_vest");
        evolves("tri_attack", "techno_blast", "normal", "silk_scarf");
        // When the type changes, the color comes from typeColor and the icon from the new type's
        // gem, e.g. make_it_rain gets the steel gem.
        evolves("pay_day", "make_it_rain", "steel", "amulet_coin");
        evolves("sing", "relic_song", "normal", "soothe_bell");
        // The catalyst is the metronome charm. The move is registered as metronome_move, so the
        // two ids do not overwrite each other in BY_ID.
        evolves("metronome_move", "assist", "normal", "metronome");
        evolves("transform", "sketch", "normal", "destiny_knot");
        evolves("self_destruct", "explosion", "normal", "focus_band");
        evolves("super_fang", "hyper_fang", "normal", "kings_rock");
        evolves("guillotine", "behemoth_blade", "steel", "zoom_lens");
        evolves("recover", "wish", "normal", "lucky_egg");
        evolves("swords_dance", "belly_drum", "normal", "muscle_band");
        evolves("agility", "shift_gear", "steel", "choice_scarf");
        // splash is in STATUS, so water_spout is added to STATUS here; the block right after this
        // one takes it out again.
        evolves("splash", "water_spout", "water", "mystic_water");
        evolves("flail", "endeavor", "normal", "sitrus_berry");
        evolves("hyper_beam", "blood_moon", "normal", "life_orb");
        evolves("hyper_voice", "boomburst", "normal", "silk_scarf");
        // Bug
        evolves("string_shot", "sticky_web", "bug", "binding_band");
        evolves("pin_missile", "attack_order", "bug", "loaded_dice");
        evolves("bug_bite", "lunge", "bug", "silver_powder");
        evolves("x_scissor", "first_impression", "bug", "scope_lens");
        evolves("bug_buzz", "silver_wind", "bug", "bright_powder");
        evolves("signal_beam", "prismatic_laser", "psychic", "wide_lens");
        evolves("leech_life", "oblivion_wing", "flying", "shell_bell");
        evolves("fury_cutter", "sacred_sword", "fighting", "metronome");
        // Flying
        evolves("wing_attack", "dual_wingbeat", "flying", "sharp_beak");
        evolves("aerial_ace", "acrobatics", "flying", "zoom_lens");
        evolves("drill_peck", "sky_attack", "flying", "power_herb");
        evolves("air_slash", "aeroblast", "flying", "kings_rock");
        evolves("brave_bird", "dragon_ascent", "flying", "protective_pads");
        // Fighting
        evolves("mach_punch", "sky_uppercut", "fighting", "punching_glove");
        evolves("double_kick", "triple_kick", "fighting", "loaded_dice");
        evolves("high_jump_kick", "axe_kick", "fighting", "black_belt");
        evolves("seismic_toss", "circle_throw", "fighting", "red_card");
        evolves("dynamic_punch", "focus_punch", "fighting", "punching_glove");
        evolves("focus_blast", "secret_sword", "fighting", "expert_belt");
        evolves("aura_sphere", "collision_course", "fighting", "black_belt");
        evolves("drain_punch", "power_up_punch", "fighting", "shell_bell");
        evolves("counter", "metal_burst", "steel", "rocky_helmet");
        // Dragon
        evolves("twister", "spacial_rend", "dragon", "light_clay");
        evolves("dragon_breath", "dragon_energy", "dragon", "weakness_policy");
        evolves("dragon_pulse", "dragon_darts", "dragon", "expert_belt");
        evolves("dragon_claw", "glaive_rush", "dragon", "razor_claw");
        evolves("outrage", "dragon_rush", "dragon", "lum_berry");
        evolves("dragon_dance", "clangorous_soul", "dragon", "white_herb");
        // Dark
        evolves("dark_pulse", "night_daze", "dark", "black_glasses");
        evolves("night_slash", "wicked_blow", "dark", "scope_lens");
        evolves("sucker_punch", "knock_off", "dark", "sticky_barb");
        // Poison
        evolves("poison_sting", "barb_barrage", "poison", "poison_barb");
        evolves("acid", "acid_spray", "poison", "black_sludge");
        evolves("toxic", "malignant_chain", "poison", "binding_band");
        evolves("smog", "corrosive_gas", "poison", "smoke_ball");
        evolves("sludge_wave", "belch", "poison", "black_sludge");
        evolves("toxic_spikes", "mortal_spin", "poison", "sticky_barb");
        evolves("venoshock", "shell_side_arm", "poison", "weakness_policy");
        // Rock
        evolves("ancient_power", "meteor_beam", "rock", "power_herb");
        evolves("rollout", "head_smash", "rock", "iron_ball");
        evolves("power_gem", "diamond_storm", "rock", "wide_lens");
        evolves("stealth_rock", "stone_axe", "rock", "rocky_helmet");
        // rock_slide is in PHYSICAL, so rock_wrecker becomes physical too.
        evolves("rock_slide", "rock_wrecker", "rock", "hard_stone");
        // Steel
        evolves("steel_wing", "iron_head", "steel", "kings_rock");
        evolves("bullet_punch", "double_iron_bash", "steel", "punching_glove");
        evolves("flash_cannon", "steel_beam", "steel", "wide_lens");
        evolves("gyro_ball", "heavy_slam", "steel", "iron_ball");
        evolves("iron_defense", "kings_shield", "steel", "assault_vest");
        evolves("magnet_bomb", "gear_grind", "steel", "magnet");
        evolves("iron_tail", "sunsteel_strike", "steel", "metal_coat");
        // Ground
        evolves("mud_shot", "mud_bomb", "ground", "soft_sand");
        evolves("sand_tomb", "thousand_waves", "ground", "binding_band");
        evolves("bulldoze", "high_horsepower", "ground", "iron_ball");
        evolves("earth_power", "precipice_blades", "ground", "soft_sand");
        evolves("drill_run", "headlong_rush", "ground", "choice_scarf");
        evolves("dig", "lands_wrath", "ground", "light_clay");
        evolves("bonemerang", "bone_rush", "ground", "muscle_band");
        // Fire
        evolves("flamethrower", "blast_burn", "fire", "power_herb");
        evolves("fire_spin", "magma_storm", "fire", "binding_band");
        evolves("flame_charge", "v_create", "fire", "choice_scarf");
        evolves("fire_punch", "blaze_kick", "fire", "punching_glove");
        evolves("will_o_wisp", "inferno", "fire", "spell_tag");
        evolves("heat_wave", "eruption", "fire", "wide_lens");
        evolves("flare_blitz", "sacred_fire", "fire", "life_orb");
        // Water
        evolves("surf", "origin_pulse", "water", "mystic_water");
        evolves("bubble_beam", "sparkling_aria", "water", "luminous_moss");
        evolves("aqua_jet", "wave_crash", "water", "quick_claw");
        evolves("crabhammer", "liquidation", "water", "scope_lens");
        evolves("waterfall", "surging_strikes", "water", "kings_rock");
        evolves("whirlpool", "muddy_water", "water", "binding_band");
        evolves("scald", "steam_eruption", "water", "smoke_ball");
        evolves("water_pulse", "hydro_cannon", "water", "zoom_lens");
        // Grass
        evolves("solar_beam", "solar_blade", "grass", "power_herb");
        evolves("magical_leaf", "leaf_blade", "grass", "zoom_lens");
        evolves("giga_drain", "horn_leech", "grass", "big_root");
        evolves("leech_seed", "strength_sap", "grass", "big_root");
        evolves("petal_dance", "petal_blizzard", "grass", "lum_berry");
        evolves("seed_bomb", "seed_flare", "grass", "expert_belt");
        evolves("sleep_powder", "spore", "grass", "bright_powder");
        evolves("stun_spore", "cotton_spore", "grass", "luminous_moss");
        evolves("synthesis", "jungle_healing", "grass", "leftovers");
        // Electric
        evolves("thunderbolt", "bolt_strike", "electric", "cell_battery");
        evolves("discharge", "parabolic_charge", "electric", "light_clay");
        // thunder_wave is a status move, so glare is added to STATUS. Its type differs from the
        // base move's, so its color is typeColor("normal"), which is the default value.
        evolves("thunder_wave", "glare", "normal", "eviolite");
        evolves("spark", "wild_charge", "electric", "protective_pads");
        evolves("thunder_punch", "plasma_fists", "electric", "punching_glove");
        evolves("electro_ball", "electro_drift", "electric", "choice_scarf");
        evolves("volt_tackle", "fusion_bolt", "electric", "life_orb");
        evolves("zap_cannon", "electro_shot", "electric", "power_herb");
        evolves("charge_beam", "rising_voltage", "electric", "cell_battery");
        // Ice
        evolves("ice_beam", "ice_burn", "ice", "never_melt_ice");
        evolves("avalanche", "mountain_gale", "ice", "weakness_policy");
        evolves("ice_shard", "triple_axel", "ice", "quick_claw");
        evolves("icicle_spear", "glacial_lance", "ice", "loaded_dice");
        evolves("powder_snow", "sheer_cold", "ice", "bright_powder");
        evolves("aurora_beam", "glaciate", "ice", "light_clay");
        evolves("ice_punch", "ice_hammer", "ice", "punching_glove");
        // Psychic
        evolves("psybeam", "psycho_boost", "psychic", "wide_lens");
        evolves("zen_headbutt", "psyshield_bash", "psychic", "kings_rock");
        evolves("hypnosis", "dark_void", "dark", "black_glasses");
        evolves("dream_eater", "nightmare", "ghost", "shell_bell");
        evolves("calm_mind", "geomancy", "fairy", "power_herb");
        // Fairy
        evolves("fairy_wind", "springtide_storm", "fairy", "fairy_feather");
        evolves("draining_kiss", "lovely_kiss", "normal", "shell_bell");
        evolves("disarming_voice", "misty_explosion", "fairy", "soothe_bell");
        evolves("play_rough", "spirit_break", "fairy", "muscle_band");
        evolves("dazzling_gleam", "fleur_cannon", "fairy", "bright_powder");
        // Ghost
        evolves("lick", "spirit_shackle", "ghost", "sticky_barb");
        evolves("shadow_claw", "spectral_thief", "ghost", "razor_claw");
        evolves("confuse_ray", "curse", "ghost", "destiny_knot");
        evolves("hex", "infernal_parade", "ghost", "spell_tag");
        evolves("shadow_sneak", "phantom_force", "ghost", "quick_claw");
        // This is the last evolves() call: EVOLUTIONS is complete after it, and poltergeist holds
        // the highest moveFx index.
        evolves("night_shade", "poltergeist", "ghost", "destiny_knot");
    }

    /** water_spout evolves from a status move but is not a status move itself. */
    static { STATUS.remove("water_spout"); }

    static {
        // Passives capped at PASSIVE_LEVELS
        passive("leftovers", 0x6FCF6F, "cobblemon:leftovers");
        // Several passive ids also serve as catalysts, e.g. leftovers for razor_leaf and
        // rocky_helmet for earthquake.
        passive("rocky_helmet", 0xB0A090, "cobblemon:rocky_helmet");
        passive("quick_claw", 0xF4EC97, "cobblemon:quick_claw");
        passive("wide_lens", 0x66DDED, "cobblemon:wide_lens");
        passive("loaded_dice", 0xFFFFFF, "cobblemon:loaded_dice");
        passive("choice_scarf", 0x5AB0FF, "cobblemon:choice_scarf");
        passive("magnet", 0xD0D0E0, "cobblemon:magnet");
        passive("lucky_egg", 0xFFE9A8, "cobblemon:lucky_egg");
        passive("scope_lens", 0xFF8080, "cobblemon:scope_lens");
        // Passives capped at level 5
        passive5("life_orb", 0xD04AE0, "cobblemon:life_orb");
        // Passives from here on cap at 5, so they count as mastered at level 5 instead of 8.
        passive5("expert_belt", 0xE0533F, "cobblemon:expert_belt");
        passive5("shell_bell", 0xF4D9A0, "cobblemon:shell_bell");
        passive5("focus_band", 0xE84A4A, "cobblemon:focus_band");
        passive5("kings_rock", 0xF0C850, "cobblemon:kings_rock");
        passive5("big_root", 0x9AC85A, "cobblemon:big_root");
        // amulet_coin is the only entry whose icon is a minecraft item rather than a cobblemon
        // one.
        passive5("amulet_coin", 0xFFD15A, "minecraft:gold_nugget");
        passive5("smoke_ball", 0xA8A8B8, "cobblemon:smoke_ball");
        passive5("light_clay", 0xC8E0A0, "cobblemon:light_clay");
        passive5("power_herb", 0xF4B84A, "cobblemon:power_herb");
        passive5("eviolite", 0xC890F0, "cobblemon:eviolite");
        passive5("bright_powder", 0xF8F0B0, "cobblemon:bright_powder");
        passive5("assault_vest", 0x4A80C8, "cobblemon:assault_vest");
    }

    static {
        // Charms: typed ones first (each later gets a mastery combo), then untyped ones.
        charm("charcoal", "fire", 0xFF7A2E, "cobblemon:charcoal_stick");
        // Typed charms come first. Each one feeds one mastery combo, and no two share a type, so
        // every mastery id is distinct.
        charm("mystic_water", "water", 0x4FA8FF, "cobblemon:mystic_water");
        charm("miracle_seed", "grass", 0x6FD650, "cobblemon:miracle_seed");
        charm("cell_battery", "electric", 0xFFE14A, "cobblemon:cell_battery");
        charm("silk_scarf", "normal", 0xFFF3A6, "cobblemon:silk_scarf");
        charm("spell_tag", "ghost", 0x9C6BFF, "cobblemon:spell_tag");
        charm("soft_sand", "ground", 0xD8A65A, "cobblemon:soft_sand");
        charm("never_melt_ice", "ice", 0x9BEBFF, "cobblemon:never_melt_ice");
        charm("poison_barb", "poison", 0xB45AE0, "cobblemon:poison_barb");
        charm("hard_stone", "rock", 0xC8B070, "cobblemon:hard_stone");
        charm("metal_coat", "steel", 0xB8C8D8, "cobblemon:metal_coat");
        charm("twisted_spoon", "psychic", 0xFF6FB0, "cobblemon:twisted_spoon");
        charm("fairy_feather", "fairy", 0xFFB3F0, "cobblemon:fairy_feather");
        charm("silver_powder", "bug", 0xA8C83A, "cobblemon:silver_powder");
        charm("sharp_beak", "flying", 0xA0C0FF, "cobblemon:sharp_beak");
        charm("black_belt", "fighting", 0xE0533F, "cobblemon:black_belt");
        charm("dragon_fang", "dragon", 0x7A6BFF, "cobblemon:dragon_fang");
        charm("black_glasses", "dark", 0x8A7060, "cobblemon:black_glasses");
        // From here on, charms have an empty type, so typeCharm() is false and the mastery loop
        // skips them.
        charm("muscle_band", "", 0xE0533F, "cobblemon:muscle_band");
        charm("zoom_lens", "", 0x66DDED, "cobblemon:zoom_lens");
        charm("metronome", "", 0xC8C8D0, "cobblemon:metronome");
        charm("weakness_policy", "", 0xF4D040, "cobblemon:weakness_policy");
        charm("sticky_barb", "", 0x8AB04A, "cobblemon:sticky_barb");
        charm("red_card", "", 0xE84A4A, "cobblemon:red_card");
        charm("everstone", "", 0xB0A8A0, "cobblemon:everstone");
        charm("soothe_bell", "", 0xF4E0A0, "cobblemon:soothe_bell");
        charm("black_sludge", "", 0x7A5A90, "cobblemon:black_sludge");
        charm("iron_ball", "", 0x8090A0, "cobblemon:iron_ball");
        charm("sitrus_berry", "", 0xF4D050, "cobblemon:sitrus_berry");
        charm("destiny_knot", "", 0xFF80A0, "cobblemon:destiny_knot");
        charm("razor_claw", "", 0xD0D0E0, "cobblemon:razor_claw");
        charm("punching_glove", "", 0xE05050, "cobblemon:punching_glove");
        charm("protective_pads", "", 0xA0C0E0, "cobblemon:protective_pads");
        charm("binding_band", "", 0xC08040, "cobblemon:binding_band");
        charm("luminous_moss", "", 0x80E0A0, "cobblemon:luminous_moss");
        charm("white_herb", "", 0xF0F0F0, "cobblemon:white_herb");
        charm("lum_berry", "", 0x8AD22A, "cobblemon:lum_berry");
        charm("ability_patch", "", 0xFFD15A, "cobblemon:ability_patch");
        // Vitamins
        vitamin("hp_up", 0x8AD22A, "cobblemon:hp_up");
        // Every vitamin shares cap VITAMIN_LEVELS and has no type, catalyst or evolution.
        vitamin("protein", 0xF2A65A, "cobblemon:protein");
        vitamin("iron", 0xB0B8C8, "cobblemon:iron");
        vitamin("calcium", 0x66DDED, "cobblemon:calcium");
        vitamin("zinc", 0x6FCF6F, "cobblemon:zinc");
        vitamin("carbos", 0x5AB0FF, "cobblemon:carbos");
        vitamin("pp_up", 0xF4EC97, "cobblemon:pp_up");
        vitamin("pp_max", 0xC8E0A0, "cobblemon:pp_max");
        vitamin("dire_hit", 0xFF8080, "cobblemon:dire_hit");
        vitamin("x_accuracy", 0xD0D0E0, "cobblemon:x_accuracy");
        vitamin("exp_candy_m", 0xFFE9A8, "cobblemon:exp_candy_m");
        vitamin("max_ether", 0xC890F0, "cobblemon:max_ether");
    }

    static {
        // Named combos: pairs of held items.
        combo("vampire", 0xE05070, "shell_bell", "big_root");
        // Named combos mix passives and charms. Members are plain ids that combo() stores as
        // given.
        combo("fortress", 0xB0A090, "rocky_helmet", "assault_vest");
        combo("sharpshooter", 0xFF8080, "scope_lens", "razor_claw");
        combo("storm", 0x66DDED, "wide_lens", "light_clay");
        combo("fortune", 0xFFD15A, "amulet_coin", "lucky_egg");
        combo("quicksilver", 0x5AB0FF, "quick_claw", "choice_scarf");
        combo("last_stand", 0xE84A4A, "focus_band", "sitrus_berry");
        combo("eternal", 0xC890F0, "everstone", "eviolite");
        combo("rage", 0xD04AE0, "weakness_policy", "life_orb");
        combo("champion", 0xE0533F, "muscle_band", "expert_belt");
        combo("thorns", 0x8AB04A, "sticky_barb", "rocky_helmet");
        combo("chain", 0xC8C8D0, "metronome", "loaded_dice");
        // This is the last named combo; the mastery and signature combos are appended to COMBOS
        // after it.
        combo("deep_freeze", 0xE8B84A, "binding_band", "kings_rock");
    }

    static {
        // One mastery combo per typed charm.
        for (String charm : CHARMS) {
            // u is never null here, because charm() put every id in CHARMS into BY_ID.
            Upgrade u = BY_ID.get(charm);
            // Skips untyped charms such as muscle_band.
            if (!u.typeCharm()) continue;
            // Example: charcoal yields id "mastery_fire", members ["charcoal"], type "fire", color
            // 0xFF7A2E and an empty move, so mastery() holds and signature() does not.
            Combo master = new Combo("mastery_" + u.type(), u.color(), List.of(charm), u.type(), "");
            COMBOS.add(master);
            COMBO_BY_ID.put(master.id(), master);
        }
    }

    static {
        // One signature combo per base move with a catalyst, looked up by the move and by its evolution.
        for (String id : MOVES) {
            // Walks base moves only; evolved moves have an empty catalyst anyway. It reads BY_ID,
            // so it sees the catalysts set by evolves().
            Upgrade u = BY_ID.get(id);
            // A base move still without a catalyst at this point gets no signature combo.
            if (u.catalyst().isEmpty()) continue;
            // Example: ember gives id "evo_ember", color 0xFF7A2E, members ["charcoal"] and move
            // "ember", so nameArgKey resolves to ember's name key.
            Combo signature = new Combo("evo_" + id, u.color(), List.of(u.catalyst()), "", id);
            COMBOS.add(signature);
            COMBO_BY_ID.put(signature.id(), signature);
            // Both keys map to the same Combo instance, so signature("ember") and
            // signature("fire_blast") return one object.
            SIGNATURES.put(id, signature);
            // A base move with a catalyst always has a non-empty evolution here, because move()
            // receives both or neither and evolves() sets both. So no "" key is added.
            SIGNATURES.put(u.evolution(), signature);
        }
    }

    static {
        // The two shared bonus upgrades: Heal (Oran Berry) and Power (Rare Candy).
        BY_ID.put(HEAL, new Upgrade(HEAL, BONUS, "normal", 0x8AD22A, "cobblemon:oran_berry", 1, "", "", ""));
        // Bonuses go only into BY_ID, not into any list. They are reached only through get(HEAL)
        // or get(POWER), have no moveFx index and cap at level 1.
        BY_ID.put(POWER, new Upgrade(POWER, BONUS, "normal", 0xF4EC97, "cobblemon:rare_candy", 1, "", "", ""));
    }
}
