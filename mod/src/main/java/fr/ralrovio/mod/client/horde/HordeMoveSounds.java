/*
 * Turns move events into sound playback at positions in the world. On the first lookup, a fixed
 * listing of cast and land specs is parsed into cues keyed by move name. That map is then
 * flattened through HordeCatalog into a table indexed by fx id. cast and land each resolve the cue
 * and compute a falloff from the distance to the focused player, dropping the event when it is out
 * of range. Otherwise they play the cue's next rotating part through HordeSounds at a base level
 * plus the falloff. When a move has no cue, land plays a generic impact clip picked by type, and
 * cry parts go to the partner's cry instead of a clip.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.horde.HordeTypes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1657;

/**
 * Move sounds: each move names a cue of cast and land parts, played at the position the event is
 * reported at. Volume falls off with horizontal distance to the focused player, from {@link #NEAR}
 * to {@link #FAR} blocks, and nothing plays beyond. Each part's pitch is jittered by ±4%. Cast and
 * land parts rotate, advancing only when a part actually played.
 *
 * <p>The {@link #CRY} marker plays the loadout partner's cry, rate limited by {@link #CRY_GAP}.
 */
final class HordeMoveSounds {
    /** The cast level in dB. */
    private static final float LEVEL_CAST = -30f;

    /** The land level in dB. */
    private static final float LEVEL_LAND = -32f;

    /** Voice limits handed to the sound player. */
    private static final int LAND_VOICES = 8;
    private static final int CAST_VOICES = 12;

    /** Falloff anchors: full level inside NEAR, FAR_DB at FAR, silent past it. */
    private static final float NEAR = 30f, FAR = 70f, FAR_DB = -14f;

    /** Per-voice pitch jitter, each side. */
    private static final float PITCH_SPREAD = 0.04f;

    /** The marker for the partner's cry in listings. */
    private static final String CRY = "cry";
    /** An empty listing: nothing plays for that side. */
    private static final String SILENT = "";
    /**
     * CRY_LEVEL and CRY_LIFT only shift the level of cry parts: a cry is requested at base +
     * CRY_LIFT - CRY_LEVEL, so a near cast cue at -30 dB asks for -30 + 3 + 19 = -8 dB before
     * HordeSounds.linear converts it.
     */
    private static final float CRY_LEVEL = -19f, CRY_LIFT = 3f;
    /**
     * Every cry attempt calls HordeSounds.allow with this gap and the same other argument, so the
     * cry parts of all cues are limited together.
     */
    private static final long CRY_GAP = 1400L;

    /** One sound to play and its pitch. */
    private record Part(HordeSounds.Clip clip, float pitch) {}

    /** A move's cast and land parts with their rotation counters. */
    private static final class Cue {
        /**
         * cast is never null; land is null only when on() was given a null land spec, and an empty
         * array means that side stays silent.
         */
        final Part[] cast, land;
        /**
         * A counter picks the part as turn % length and grows only after a part actually played;
         * on() shares one Cue among all its moves, so those moves rotate through the same
         * counters.
         */
        int castTurn, landTurn;

        Cue(Part[] cast, Part[] land) {
            this.cast = cast;
            this.land = land;
        }
    }

    /**
     * Filled once by loadCues and keyed by move name; a move listed in two on() calls keeps the
     * later cue. Only read while building byFx.
     */
    private static final Map<String, Cue> CUES = new HashMap<>();
    /**
     * Built lazily by cue(); null doubles as the not-yet-loaded flag, so loadCues runs only once.
     */
    private static Cue[] byFx;
    /**
     * Built lazily by impact(): one generic part per type index 0 to 17, all at pitch 1.
     */
    private static Part[] impacts;

    private HordeMoveSounds() {}

    /**
     * Parses "clip@pitch|..." where clip is a {@link HordeSounds} id or the {@link #CRY} marker and
     * pitch defaults to 1.
     */
    private static Part[] parts(String spec) {
        // An empty spec such as SILENT yields a zero-length array, which cast and land treat as
        // play nothing; splitting an empty string would instead give one empty token.
        if (spec.isEmpty()) return new Part[0];
        String[] tokens = spec.split("\\|");
        Part[] out = new Part[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            int at = tokens[i].indexOf('@');
            String id = at < 0 ? tokens[i] : tokens[i].substring(0, at);
            float pitch = at < 0 ? 1f : Float.parseFloat(tokens[i].substring(at + 1));
            // The CRY marker becomes a part with a null clip, which play() treats as a cry
            // request.
            out[i] = new Part(id.equals(CRY) ? null : HordeSounds.clip(id), pitch);
        }
        return out;
    }

    /**
     * Registers one cue for every listed move, so all of them share the same parts and rotation
     * counters; cast must not be null because parts() calls isEmpty on it, while a null land
     * leaves that side null and makes land() fall back to the type impact.
     */
    private static void on(String cast, String land, String... moves) {
        Cue cue = new Cue(parts(cast), land == null ? null : parts(land));
        for (String move : moves) CUES.put(move, cue);
    }

    /** Maps each move to its cast and land sounds. */
    private static void loadCues() {
        // Specs shared by many cues below; leaves already holds two parts, so the cues using it
        // alternate between them.
        String throwing = "poke_ball.throw", dash = "move.quickattack.actor";
        String swing = "move.aerialace.actor_2", big = "move.aerialace.actor_1";
        String jab = "move.closecombat.actor_2", windup = "move.closecombat.actor_1";
        String beam = "move.icebeam.actor", leaves = "move.magicalleaf.actor_1|move.magicalleaf.actor_2";
        String up = "status.up.actor", down = "status.down.actor";

        // Each call is on(castSpec, landSpec, moves...); a suffix such as @0.85 scales that part's
        // pitch before the random jitter is applied.
        on("move.ember.actor", "move.ember.target", "ember");
        on("move.lavaplume.actor", "move.lavaplume.target", "fire_blast", "magma_storm");
        on("move.flamethrower.actor", "move.flamethrower.target", "flamethrower");
        on("move.flamethrower.actor@0.85", "move.lavaplume.target", "blast_burn");
        on("move.ember.actor", "move.flamethrower.target", "fire_spin");
        on(dash, "impact.fire", "flame_charge");
        on(dash, "move.lavaplume.target", "flare_blitz");
        on(dash, "move.eruption.target", "v_create");
        on("move.willowisp.actor_2", "move.lavaplume.target", "sacred_fire");
        // SILENT as the cast spec means no cast sound, while the listed land clip still plays.
        on(SILENT, "impact.fire", "fire_punch");
        on(jab, "impact.fire", "blaze_kick");
        on("move.willowisp.actor_1", "move.willowisp.target", "will_o_wisp");
        on("move.willowisp.actor_2", "move.flamethrower.target", "inferno");
        on("move.flamethrower.actor", "move.ember.target", "heat_wave");
        on("move.eruption.actor", "move.eruption.target", "eruption");
        on("move.watergun.actor", "move.watergun.target", "water_gun");
        on("move.watergun.actor@0.85", "move.waterpulse.target", "hydro_pump");
        on("move.waterpulse.actor", "fishing.splash_big", "surf");
        on("move.waterpulse.actor@0.85", "fishing.splash_big@0.85", "origin_pulse");
        on(SILENT, "fishing.splash_small", "splash");
        on("move.watersport.actor", "fishing.splash_big", "water_spout");
        on("move.bubblebeam.actor", "move.bubblebeam.target", "bubble_beam");
        on("move.bubblebeam.actor", "move.bubble.target", "sparkling_aria");
        on(dash, "impact.water", "aqua_jet");
        on(dash, "fishing.splash_small", "wave_crash");
        on(SILENT, "impact.water", "crabhammer");
        on(SILENT, "impact.water@0.85", "liquidation");
        on("move.watergun.actor", "fishing.splash_small", "waterfall");
        on(windup, "impact.water", "surging_strikes");
        on(SILENT, "move.watergun.target", "whirlpool");
        on(SILENT, "move.mudbomb.target", "muddy_water");
        on("move.watergun.actor", "move.watergun.target", "scald");
        on("move.watergun.actor@0.85", "move.waterpulse.target", "steam_eruption");
        on("move.waterpulse.actor", "move.waterpulse.target", "water_pulse");
        on("move.waterpulse.actor@0.85", "move.waterpulse.target@0.85", "hydro_cannon");
        on("move.razorleaf.actor_1|move.razorleaf.actor_2", "move.razorleaf.target", "razor_leaf");
        on("move.razorleaf.actor_1@0.85|move.razorleaf.actor_2@0.85", "move.razorleaf.target@0.85", "leaf_storm");
        on(beam + "@1.15", "impact.grass", "solar_beam", "solar_blade");
        on(leaves, "move.magicalleaf.target", "magical_leaf", "leaf_blade", "petal_dance", "petal_blizzard");
        on("move.magicalleaf.actor_1", "impact.grass", "giga_drain", "horn_leech");
        on(swing, "impact.grass", "vine_whip");
        on(big, "impact.grass@0.85", "power_whip");
        on(throwing, "impact.grass", "leech_seed");
        on("move.magicalleaf.actor_2", down, "strength_sap");
        on("move.mudbomb.actor", "impact.grass", "seed_bomb", "seed_flare");
        on("move.sleeppowder.actor", "move.sleeppowder.target", "sleep_powder");
        on("move.stunspore.actor", "move.stunspore.target", "stun_spore");
        on("move.powder.actor", "move.powder.target", "cotton_spore");
        on("move.spore.actor", "move.spore.target", "spore");
        on(SILENT, "item.medicine.herb.use", "synthesis", "jungle_healing");
        on("move.thundershock.actor", "move.thundershock.target", "thunder_shock", "electro_ball", "electro_drift");
        on("move.thunder.actor", "move.thunder.target", "thunder");
        on("move.thunderbolt.actor", "move.thunderbolt.target", "thunderbolt", "discharge", "zap_cannon", "electro_shot");
        on("move.thunderbolt.actor@0.85", "move.thunderbolt.target@0.85", "bolt_strike");
        on("move.thunderwave.actor", "move.thundershock.target", "parabolic_charge");
        on("move.thunderwave.actor", "move.thunderwave.target", "thunder_wave");
        on(dash, "move.thundershock.target", "spark");
        on(dash, "move.thunderbolt.target", "wild_charge", "volt_tackle", "fusion_bolt");
        on(SILENT, "impact.electric", "thunder_punch");
        on(jab, "move.thunderwave.target", "plasma_fists");
        on("move.thunderbolt.actor", "impact.electric", "charge_beam", "rising_voltage");
        on("particle.shiny_ambient_chime", "impact.normal", "swift");
        on(beam + "@0.8", "move.bodyslam.target", "hyper_beam", "blood_moon");
        // The CRY cast part plays the partner's cry instead of a clip, subject to the cry gate in
        // play().
        on(CRY, "impact.normal", "hyper_voice", "boomburst");
        on(SILENT, "impact.normal", "tackle", "skull_bash", "flail", "endeavor");
        on(dash, "move.quickattack.target", "quick_attack", "extreme_speed");
        on(swing, "impact.normal", "slash", "crush_claw");
        on(big, "move.aerialace.target", "guillotine", "behemoth_blade");
        on("move.bodyslam.actor_1", "move.bodyslam.target", "body_slam", "crush_grip");
        on("move.bodyslam.actor_1", "move.bodyslam.actor_2", "double_edge", "giga_impact");
        on("move.confusion.actor@1.2", "impact.normal", "tri_attack", "techno_blast");
        on("block.relic_coin_pouch.place", "block.relic_coin_sack.hit", "pay_day");
        on("block.relic_coin_sack.place", "block.relic_coin_pouch.break", "make_it_rain");
        // A SILENT land yields an empty array, not null, so these moves play nothing on landing
        // rather than the generic type impact.
        on("move.sing.actor", SILENT, "sing", "relic_song");
        on(SILENT, "minecraft:entity.generic.explode", "self_destruct", "explosion");
        on("move.superfang.actor", "move.superfang.target", "super_fang");
        on(SILENT, "move.hyperfang.target", "hyper_fang");
        on(dash, "impact.normal", "horn_drill", "megahorn");
        on(SILENT, "item.medicine.liquid.use", "recover");
        on(SILENT, "particle.shiny_chime", "wish");
        on(SILENT, "move.swordsdance.actor", "swords_dance");
        on(SILENT, up, "belly_drum");
        // Both sides are silent, and because the land side is an empty array these moves also
        // bypass the type impact fallback.
        on(SILENT, SILENT, "metronome_move", "assist", "transform", "sketch");
        on("move.infestation.actor", "impact.bug", "string_shot");
        on("move.infestation.actor", "move.infestation.residual", "sticky_web");
        on(throwing, "impact.bug", "pin_missile", "attack_order");
        on(SILENT, "move.bite.target", "bug_bite");
        on(SILENT, "move.crunch.target", "lunge");
        on(swing, "impact.bug", "x_scissor", "first_impression", "fury_cutter");
        on("move.infestation.actor", "move.infestation.target", "bug_buzz");
        on("animation.chitin.wing_flap.large", "move.gust.target", "silver_wind");
        on(beam + "@1.2", "impact.bug", "signal_beam");
        on("move.psychic.actor", "impact.psychic", "prismatic_laser");
        on(SILENT, "impact.bug", "leech_life");
        on(big, "impact.fighting", "sacred_sword");
        on("move.gust.actor", "move.gust.target", "gust");
        on("animation.plumage.wing_flap.medium", "impact.flying", "wing_attack", "dual_wingbeat", "oblivion_wing");
        on("move.aerialace.actor_1|move.aerialace.actor_2", "move.aerialace.target", "aerial_ace", "acrobatics");
        on(dash, "impact.flying", "drill_peck", "sky_attack");
        on(swing, "move.aerialace.target", "air_slash", "aeroblast");
        on(dash, "move.bodyslam.target", "brave_bird", "dragon_ascent");
        on("move.gust.actor@0.8", "move.gust.target@0.8", "hurricane");
        on(jab, "impact.fighting", "karate_chop", "double_kick", "triple_kick");
        on("move.closecombat.actor_1|move.closecombat.actor_2", "move.closecombat.target", "close_combat");
        on(SILENT, "move.bulletpunch.target", "mach_punch", "sky_uppercut", "power_up_punch", "bullet_punch", "double_iron_bash");
        on(dash, "move.closecombat.target", "high_jump_kick", "axe_kick");
        on("move.seismictoss.actor", "move.seismictoss.target", "seismic_toss");
        on("move.seismictoss.actor", "move.seismictoss.target2", "circle_throw");
        on(SILENT, "move.closecombat.target", "dynamic_punch", "focus_punch");
        on(windup, "impact.fighting", "focus_blast", "secret_sword");
        on("move.confusion.actor", "impact.fighting", "aura_sphere", "collision_course");
        on(SILENT, "impact.fighting", "drain_punch");
        on("move.protect.actor", "impact.fighting", "counter", "metal_burst");
        on("move.gust.actor", "impact.dragon", "twister", "spacial_rend");
        on("move.flamethrower.actor@1.1", "impact.dragon", "dragon_breath", "dragon_energy");
        on("move.ember.actor@0.8", "impact.dragon", "dragon_rage");
        on("move.confusion.actor@0.8", "impact.dragon", "dragon_pulse", "dragon_darts");
        on("move.lavaplume.actor@0.85", "move.eruption.target", "draco_meteor");
        on(SILENT, "impact.dragon", "dragon_claw", "glaive_rush");
        on(jab, "impact.dragon", "outrage", "dragon_rush");
        on(SILENT, up, "dragon_dance", "clangorous_soul");
        on(SILENT, "move.bite.target", "bite");
        on(SILENT, "move.crunch.target", "crunch");
        on("move.shadowball.actor", "impact.dark", "dark_pulse", "night_daze");
        on(swing, "impact.dark", "night_slash", "wicked_blow");
        on(dash, "move.pursuit.target", "sucker_punch", "knock_off");
        on("move.sludgebomb.actor", "move.sludgebomb.target", "sludge_bomb", "sludge_wave", "belch");
        on(throwing, "impact.poison", "poison_sting", "barb_barrage");
        on("move.acid.actor", "move.acid.target", "acid", "acid_spray", "venoshock", "shell_side_arm");
        on("move.poisonpowder.actor", "status.nonvolatile.toxpoison.actor", "toxic", "malignant_chain");
        on("move.poisonpowder.actor", "move.poisonpowder.target", "smog", "corrosive_gas");
        on("move.sandattack.actor", "impact.poison", "toxic_spikes", "mortal_spin");
        on("move.sludgebomb.actor@0.85", "move.sludgebomb.target@0.85", "gunk_shot");
        on("block.tumblestone.break", "impact.rock", "rock_slide", "rock_wrecker");
        on(throwing, "impact.rock", "rock_throw");
        on("move.kinesis.actor", "impact.rock", "ancient_power", "meteor_beam");
        on(dash, "impact.rock", "rollout", "head_smash");
        on(beam + "@1.2", "impact.rock", "power_gem", "diamond_storm");
        on("block.tumblestone.hit", "impact.rock", "stealth_rock", "stone_axe");
        on("block.tumblestone.block_break", "impact.rock@0.85", "stone_edge");
        on(big, "impact.steel", "iron_tail", "sunsteel_strike");
        on(SILENT, "impact.steel", "metal_claw");
        on("animation.steel.wing_flap.medium", "impact.steel", "steel_wing", "iron_head");
        on(beam + "@1.1", "impact.steel", "flash_cannon", "steel_beam");
        on("move.bodyslam.actor_1", "impact.steel@0.85", "gyro_ball", "heavy_slam");
        on(SILENT, "move.withdraw.actor", "iron_defense");
        on(SILENT, "move.protect.actor", "kings_shield");
        on("move.thunderwave.target", "impact.steel", "magnet_bomb", "gear_grind");
        on("move.lavaplume.actor@1.1", "impact.steel", "meteor_mash");
        on("move.bulldoze.actor", "move.bulldoze.target", "earthquake", "bulldoze", "high_horsepower");
        on("move.bulldoze.actor@0.85", "move.bulldoze.target@0.85", "fissure");
        on("move.sandattack.actor", "impact.ground", "dig", "lands_wrath");
        on(throwing, "impact.ground", "bonemerang", "bone_rush");
        on("move.mudbomb.actor", "move.mudbomb.target", "mud_shot", "mud_bomb");
        on("move.sandattack.actor", "move.sandattack.target", "sand_tomb", "thousand_waves");
        on("move.bulldoze.actor", "impact.ground", "earth_power", "precipice_blades");
        on(dash, "impact.ground", "drill_run", "headlong_rush");
        on("move.powdersnow.actor", "impact.ice", "icy_wind");
        on("move.powdersnow.actor@0.8", "move.powdersnow.target@0.8", "blizzard");
        // Two land parts: successive landings that actually played alternate between target_1 and
        // target_2.
        on(beam, "move.icebeam.target_1|move.icebeam.target_2", "ice_beam");
        on(beam + "@0.85", "move.icebeam.target_1@0.85", "ice_burn");
        on("move.bulldoze.actor", "impact.ice", "avalanche", "mountain_gale");
        on(throwing, "impact.ice", "ice_shard", "triple_axel", "icicle_spear", "glacial_lance");
        on("move.powdersnow.actor", "move.powdersnow.target", "powder_snow");
        on("move.powdersnow.actor@0.85", "move.icebeam.target_2", "sheer_cold");
        on(beam + "@1.1", "move.icebeam.target_2", "aurora_beam", "glaciate");
        on(SILENT, "impact.ice", "ice_punch");
        on(windup, "impact.ice@0.85", "ice_hammer");
        on("move.psychic.actor", "move.psychic.target", "psychic", "psystrike");
        on("move.confusion.actor", "move.confusion.target", "confusion", "psybeam", "psycho_boost");
        on(SILENT, up, "agility", "shift_gear", "calm_mind", "geomancy");
        on(dash, "impact.psychic", "zen_headbutt", "psyshield_bash");
        on("move.kinesis.actor", "status.volatile.confusion.actor", "hypnosis", "dark_void");
        on("move.confusion.actor", "impact.psychic", "dream_eater", "nightmare");
        on(SILENT, down, "glare");
        on("move.kinesis.actor", "move.psychic.target", "future_sight");
        on("particle.shiny_ambient_chime", "impact.fairy", "moonblast", "dazzling_gleam");
        on(beam + "@1.2", "impact.fairy", "fleur_cannon");
        on("move.gust.actor", "impact.fairy", "fairy_wind", "springtide_storm");
        on(SILENT, "impact.fairy", "draining_kiss", "lovely_kiss");
        on(CRY, "impact.fairy", "disarming_voice", "misty_explosion");
        on(jab, "impact.fairy", "play_rough", "spirit_break");
        on("move.shadowball.actor", "move.shadowball.target", "shadow_ball");
        on("move.shadowball.actor@0.85", "move.shadowball.target@0.85", "shadow_force");
        on("move.shadowball.actor", "impact.ghost", "night_shade", "poltergeist");
        on(SILENT, "move.lick.target", "lick");
        on(SILENT, "impact.ghost", "spirit_shackle", "shadow_claw", "spectral_thief");
        on("move.willowisp.actor_2", "status.volatile.confusion.actor", "confuse_ray");
        on(SILENT, down, "curse");
        on("move.willowisp.actor_2", "impact.ghost", "hex", "infernal_parade");
        on(dash, "impact.ghost", "shadow_sneak", "phantom_force");
    }

    private static Cue cue(int fx) {
        if (byFx == null) {
            loadCues();
            // Table indexed by fx id; slot 0 stays empty.
            int slots = HordeCatalog.moves().size() + HordeCatalog.evolutions().size() + 1;
            // For example, 40 moves and 5 evolutions give 46 slots covering ids 1 to 45; an id
            // whose name has no entry in CUES leaves its slot null.
            Cue[] whole = new Cue[slots];
            for (int i = 1; i < slots; i++) whole[i] = CUES.get(HordeCatalog.moveOfFx(i));
            // byFx is assigned only after the table is complete, so no half-filled array is ever
            // seen and loadCues is not repeated.
            byFx = whole;
        }
        // An id of 0, a negative id or an id past the table returns null, which cast ignores and
        // land treats as a request for the type impact.
        return fx > 0 && fx < byFx.length ? byFx[fx] : null;
    }

    private static Part impact(int type) {
        if (impacts == null) {
            // 18 slots, one per type index; each clip id is "impact." followed by
            // HordeTypes.name(i).
            Part[] part = new Part[18];
            for (int i = 0; i < part.length; i++) part[i] = new Part(HordeSounds.clip("impact." + HordeTypes.name(i)), 1f);
            impacts = part;
        }
        // floorMod keeps any int in range: type 18 maps to 0 and type -1 to 17, so an unexpected
        // type still picks a clip instead of throwing.
        return impacts[Math.floorMod(type, 18)];
    }

    /**
     * The volume falloff in dB from the horizontal distance to the focused player, or
     * {@link Float#NaN} past {@link #FAR}.
     */
    private static float distance(float x, float z) {
        class_1657 player = HordeClient.focus();
        // With no focused player the event plays at full level, a 0 dB falloff, rather than being
        // dropped.
        if (player == null) return 0f;
        // Only x and z enter the distance, so a difference in height never lowers the volume.
        float dx = (float) player.method_23317() - x, dz = (float) player.method_23321() - z;
        float squared = (dx * dx + dz * dz);
        // Comparing squared distances avoids a square root in the near and far cases; exactly 30
        // blocks still counts as near, and exactly 70 already counts as out of range.
        if (squared <= NEAR * NEAR) return 0f;
        if (squared >= FAR * FAR) return Float.NaN;
        // Linear in dB between the anchors: at 50 blocks, -14 * (50 - 30) / 40 = -7 dB, so a cast
        // part plays at -37 dB.
        return FAR_DB * ((float) Math.sqrt(squared) - NEAR) / (FAR - NEAR);
    }

    /** Plays a part at the given level with jittered pitch; true when it played. */
    private static boolean play(Part part, float base, int slot) {
        // If HordeMolang.random() spans 0 to 1, the factor spans 1 ± PITCH_SPREAD; a draw of 0.75
        // gives 1 + 0.25 * 2 * 0.04 = 1.02, so a part listed at 0.85 plays at about 0.867.
        float pitch = part.pitch * (1f + (HordeMolang.random() - 0.5f) * 2f * PITCH_SPREAD);
        // A non-null clip goes to HordeSounds.voice with the dB level and the voice slot, and its
        // boolean decides whether the caller's rotation advances.
        if (part.clip != null) return HordeSounds.voice(part.clip, base, pitch, slot);
        // A cry: under the shared gap, and only with a loaded partner.
        HordeClientState state = HordeClientState.current();
        if (state != null && state.loadout != null && HordeSounds.allow(56, CRY_GAP)) {
            // The cry gets a linear volume instead of dB, and the voice slot argument is not used
            // on this path.
            return HordeSounds.cry(state.loadout.partnerSpecies(), HordeSounds.linear(base + CRY_LIFT - CRY_LEVEL), pitch);
        }
        // A missing state or loadout, or a refused gate, returns false, so the same cry part is
        // tried again on the next event instead of being skipped.
        return false;
    }

    /** Plays the next cast part of the move's cue, if it has any. */
    static void cast(int fx, float x, float z) {
        Cue cue = cue(fx);
        // A null cue or an empty cast side returns before any distance is computed; unlike land,
        // casts have no fallback clip.
        if (cue == null || cue.cast.length == 0) return;
        float falloff = distance(x, z);
        // NaN marks an event out of range: nothing plays and castTurn stays where it was.
        if (Float.isNaN(falloff)) return;
        // Example: with two cast parts and castTurn 3, index 1 plays, and castTurn becomes 4 only
        // if that part played.
        if (play(cue.cast[cue.castTurn % cue.cast.length], LEVEL_CAST + falloff, CAST_VOICES)) cue.castTurn++;
    }

    /** Plays the next land part of the move's cue, or the type's generic impact when there is no cue. */
    static void land(int fx, int type, float x, float z) {
        Cue cue = cue(fx);
        // Distance is checked first, so a landing out of range plays neither the cue nor the
        // fallback impact.
        float falloff = distance(x, z);
        if (Float.isNaN(falloff)) return;
        // Only a missing cue or a null land side falls back to the generic impact for the type;
        // the fallback has no rotation, so its result is ignored.
        if (cue == null || cue.land == null) {
            play(impact(type), LEVEL_LAND + falloff, LAND_VOICES);
        } else if (cue.land.length > 0 && play(cue.land[cue.landTurn % cue.land.length], LEVEL_LAND + falloff, LAND_VOICES)) {
            cue.landTurn++; // a part that did not play does not advance the rotation
        }
    }
}
