/*
 * Turns horde-mode move events into client-side particles, billboard pictures and sounds. A static
 * table maps move names to looks. Each look holds staged steps (cast, land, after, zone) and may
 * add a flying head and a trail. Moves without a look fall back to defaults built from an 18-entry
 * type table. The event entry points (launch, land, trail, strike, line, cone, the zone calls, hit
 * and the boss calls) resolve a look and a type, then feed steps through play, which places,
 * sizes, tints and delays one emitter per step. The draw passes read the shared client state every
 * frame for shot heads, hostile orbs, lobs, windups and orbiting leaves. defineEffects must run
 * before any of this class's own effect ids can be played.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.horde.HordeNet;
import fr.ralrovio.mod.common.horde.HordeTypes;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * Client-side move visuals: particle recipes per move, the heads and trails of
 * flying shots, line and cone strikes, zones, hostile threat markers and boss cues.
 */
final class HordeMoveFx {

    /**
     * Holds only static tables and functions, so no instance is ever made.
     */
    private HordeMoveFx() {
    }

    /** Where a recipe step anchors: the caster's chest, its feet, the target, or the ground under the target. */
    private static final int AT_SELF = 0, AT_FEET = 1, ON_TARGET = 2, ON_GROUND = 3;

    /** Default playback rate of a step. */
    private static final float PACE = 1.15F;

    /** One stage of a cue. */
    private static final class Step {
        /**
         * Effect id to spawn. It may hold two ids joined by "|": play uses the first when it is
         * drawable and the second otherwise.
         */
        final String effect;
        /**
         * One of AT_SELF, AT_FEET, ON_TARGET or ON_GROUND. play treats any value other than the
         * first two and ON_GROUND like ON_TARGET.
         */
        final int at;
        /** Seconds to wait before the emitter starts. */
        float delay;
        /** Size multiplier. */
        float scale = 1F;
        /** Playback rate. */
        float speed = PACE;
        /** Radius the effect was drawn for; 0 uses the default sizing. */
        float fit;
        /** Share of the emitter's particles that is kept. */
        float amount = 1F;
        /** RGB tint, or -1 for none. */
        int tint = -1;
        /** Nova bursts size themselves to the full radius. */
        final boolean area;

        /**
         * Ring steps start with fit 1, so they scale with the requested radius instead of the base
         * size. Nova steps are flagged as area bursts. Only an exact id match sets these defaults,
         * so an "a|b" pair whose first half is a ring or nova gets neither.
         */
        Step(String effect, int at) {
            this.effect = effect;
            this.at = at;
            if (effect.equals("ralrovio:ring")) fit = 1F;
            area = effect.equals("ralrovio:nova");
        }

        /**
         * Rebuilds through the constructor, which derives area and the default fit again from the
         * effect; fit and the other tunables are then overwritten with this step's values. line
         * and cone copy shared cached steps this way before they change scale, amount or delay.
         */
        Step copy() {
            Step s = new Step(effect, at);
            s.delay = delay; s.scale = scale; s.speed = speed; s.fit = fit; s.amount = amount; s.tint = tint;
            return s;
        }

        /**
         * These fluent setters change this step and return it. A step stored in a look or a cached
         * default is shared by every later play, so tune a step only while building it.
         */
        Step in(float seconds) { this.delay = seconds; return this; }
        Step scale(float s) { this.scale = s; return this; }
        Step speed(float s) { this.speed = s; return this; }
        Step tint(int rgb) { this.tint = rgb; return this; }
        /** Radius in blocks the named effect was drawn for. */
        Step fit(float blocks) { this.fit = blocks; return this; }
        /**
         * Fraction of the emitter's particles kept. For example, blast_burn keeps a quarter of its
         * explosion burst with 0.25.
         */
        Step share(float a) { this.amount = a; return this; }
    }

    /**
     * Chest anchor: play lifts it 0.9 above the origin and aims it toward the target.
     */
    private static Step self(String e) {
        return new Step(e, AT_SELF);
    }

    /**
     * Feet anchor: play lifts it 0.05 above the origin and aims it like self steps.
     */
    private static Step feet(String e) {
        return new Step(e, AT_FEET);
    }

    /**
     * Placed 0.9 above the target point.
     */
    private static Step target(String e) {
        return new Step(e, ON_TARGET);
    }

    /**
     * Placed 0.05 above the target point, so floor marks sit just over the surface.
     */
    private static Step ground(String e) {
        return new Step(e, ON_GROUND);
    }

    /** A billboard picture a shot flies as. */
    private static final class Sprite {
        /**
         * Flipbook picture handed to the snow draw calls together with an age in seconds.
         */
        final HordeSnow.Picture picture;
        /** Picture size in blocks. */
        final float size;
        /** Color the picture is drawn in (-1 keeps the texture's colors). */
        final int tint;
        /** Spin in degrees per tick (0 for none). */
        final float spin;
        /** Stretched and pointed along the flight instead of facing the camera. */
        final boolean aligned;
        /** Pointed against the flight. */
        final boolean flipped;

        /**
         * Shorter form that always leaves flipped false.
         */
        Sprite(HordeSnow.Picture picture, float size, int tint, float spin, boolean aligned) {
            this(picture, size, tint, spin, aligned, false);
        }

        Sprite(HordeSnow.Picture picture, float size, int tint, float spin, boolean aligned, boolean flipped) {
            this.picture = picture;
            this.size = size;
            this.tint = tint;
            this.spin = spin;
            this.aligned = aligned;
            this.flipped = flipped;
        }
        /**
         * Each builder returns a new Sprite and leaves this one untouched. That is why the type
         * table can retint the shared energy, rock, needle and slash bases for every type without
         * one type's tint leaking into another.
         */
        Sprite tinted(int rgb) { return new Sprite(picture, size, rgb, spin, aligned, flipped); }
        Sprite sized(float s) { return new Sprite(picture, s, tint, spin, aligned, flipped); }
        Sprite spinning(float degPerTick) { return new Sprite(picture, size, tint, degPerTick, aligned, flipped); }
        /**
         * Clears flipped, so along() applied to a flipped sprite points it with the flight again.
         */
        Sprite along() { return new Sprite(picture, size, tint, spin, true, false); }
        /** Along the flight, drawn the other way round. */
        Sprite alongFlipped() { return new Sprite(picture, size, tint, spin, true, true); }
    }

    /** One move: what it casts, what lands, what follows, what its zone churns, its flying head and its trail. */
    private static final class Look {
        /**
         * One step array per stage; null means the stage is absent, and play skips a null array.
         * cast plays at the caster and land where a shot or strike ends. For strikes whose style
         * is not 5 or 9, after plays in place of cast and land. zone replays at random points
         * while a zone lasts.
         */
        Step[] cast, land, after, zone;
        /**
         * When set, drawShots draws it instead of the type default, strike only marks the hit with
         * a ring and an impact, and trail leaves no puffs unless a trail is also set.
         */
        Sprite head;
        /**
         * Trail script, and how many ticks of dt pass between puffs. The interval is 2.5 unless
         * trail(script, everyTicks) overrides it.
         */
        String trail; float trailEvery = 2.5F;

        /**
         * Each stage setter replaces the whole array, so a second call for the same stage drops
         * the first.
         */
        Look cast(Step... steps) { this.cast = steps; return this; }
        Look land(Step... steps) { this.land = steps; return this; }
        Look after(Step... steps) { this.after = steps; return this; }
        Look zone(Step... steps) { this.zone = steps; return this; }
        Look head(Sprite sprite) { this.head = sprite; return this; }

        /** An untinted, unspinning picture as the head. */
        Look head(HordeSnow.Picture picture, float size) { this.head = new Sprite(picture, size, -1, 0F, false); return this; }
        /**
         * Keeps the current trailEvery, 2.5 unless changed.
         */
        Look trail(String script) { this.trail = script; return this; }
        Look trail(String script, float everyTicks) { this.trail = script; this.trailEvery = everyTicks; return this; }
    }

    /** Shorthand for a flipbook picture. */
    private static HordeSnow.Picture picture(String file, int width, int height, int frameU, int frameV, int stepU, int stepV, int frames, float fps) {
        // Arguments in order: texture path, sheet width and height in pixels, frame width and
        // height, the step between frames in u and v, frame count and frames per second. FIRE is a
        // 160 by 16 strip of ten 16-pixel frames stepping along u at 16 fps. A zero step with one
        // frame, as for SLUDGE, gives a still picture.
        return new HordeSnow.Picture(file, width, height, frameU, frameV, stepU, stepV, frames, fps);
    }

    private static final HordeSnow.Picture FIRE = picture("generic/fire/cloudyfire_white", 160, 16, 16, 16, 16, 0, 10, 16F);
    private static final HordeSnow.Picture FLAME = picture("generic/fire/flame", 56, 10, 8, 10, 8, 0, 7, 14F);
    /**
     * BUBBLE steps along v instead of u: a 16 by 64 sheet with four 16-pixel frames stacked
     * vertically.
     */
    private static final HordeSnow.Picture BUBBLE = picture("generic/bubble/largebubble", 16, 64, 16, 16, 0, 16, 4, 6F);
    private static final HordeSnow.Picture WATER_HEAD = picture("generic/water/waterjet_head", 32, 128, 32, 32, 0, 32, 4, 14F);
    private static final HordeSnow.Picture RIPPLE = picture("generic/ring/warblingring", 408, 17, 17, 17, 17, 0, 24, 24F);
    private static final HordeSnow.Picture ICE = picture("generic/ice/iceshard", 42, 14, 14, 14, 14, 0, 3, 4F);
    private static final HordeSnow.Picture LEAF = picture("generic/grass/razorleaf", 8, 64, 8, 8, 0, 8, 8, 12F);
    private static final HordeSnow.Picture WHITE_LEAF = picture("generic/grass/razorleaf_white", 8, 64, 8, 8, 0, 8, 8, 12F);
    private static final HordeSnow.Picture SEED = picture("generic/grass/seed", 72, 9, 9, 9, 9, 0, 8, 10F);
    private static final HordeSnow.Picture STAR = picture("generic/star", 16, 32, 16, 16, 0, 16, 2, 4F);
    private static final HordeSnow.Picture WISH_STAR = picture("moves/wish_star", 32, 64, 16, 16, 16, 0, 2, 8F);
    private static final HordeSnow.Picture ELECTRIC = picture("generic/electricity/electricity_yellow", 16, 96, 16, 16, 0, 16, 6, 20F);
    private static final HordeSnow.Picture ELECTRIC_WHITE = picture("generic/electricity/electricity_white", 16, 96, 16, 16, 0, 16, 6, 20F);
    private static final HordeSnow.Picture ENERGY = picture("generic/orb/energyorb", 32, 128, 32, 32, 0, 32, 4, 10F);
    private static final HordeSnow.Picture SMOKE = picture("generic/orb/smokeorb", 99, 9, 9, 9, 9, 0, 11, 14F);
    private static final HordeSnow.Picture GHOST_BALL = picture("generic/orb/mediumfadeorb", 99, 9, 9, 9, 9, 0, 11, 16F);
    private static final HordeSnow.Picture SWIRL = picture("generic/psychic/psyswirl", 68, 17, 17, 17, 17, 0, 4, 12F);
    private static final HordeSnow.Picture SLUDGE = picture("moves/sludgebomb", 15, 15, 15, 15, 0, 0, 1, 0F);
    private static final HordeSnow.Picture MUD = picture("moves/mudbomb", 13, 13, 13, 13, 0, 0, 1, 0F);
    private static final HordeSnow.Picture CHEMICAL = picture("generic/goo/chemicalball", 11, 11, 11, 11, 0, 0, 1, 0F);
    private static final HordeSnow.Picture ROCK = picture("generic/impact/impact_rock_white", 8, 56, 8, 8, 0, 8, 1, 0F);
    private static final HordeSnow.Picture SWIPE = picture("generic/swipe", 32, 192, 32, 32, 0, 32, 6, 18F);
    private static final HordeSnow.Picture SLASH = picture("generic/slash", 32, 160, 32, 32, 0, 32, 5, 16F);
    /**
     * A single still frame from a 256 by 32 sheet, taken through from() at u 224, the last
     * 32-pixel cell of that row.
     */
    private static final HordeSnow.Picture SPIKE = new HordeSnow.Picture("generic/spike", 256, 32, 32, 32, 0, 0, 1, 0F).from(224, 0);

    // Textures under the ralrovio namespace.
    private static final HordeSnow.Picture BONE = new HordeSnow.Picture("ralrovio", "move_bone", 16, 16, 16, 16, 0, 0, 1, 0F);
    /**
     * These two use the constructor that takes a namespace before the texture name, unlike the
     * path-only pictures above.
     */
    private static final HordeSnow.Picture COIN = new HordeSnow.Picture("ralrovio", "move_coin", 64, 16, 16, 16, 16, 0, 4, 10F);

    /** Per type: its name, reference tint, default shot heads and fallback trail. */
    private static final String[] TYPE_NAMES = new String[18];
    /**
     * The seven per-type arrays are filled together by type() in the static block below. They are
     * indexed by the numbers HordeTypes.index returns, so the order 0 to 17 there must match that
     * index. These arrays must be declared before that block, and any index outside 0..17 throws.
     */
    private static final int[] TINT = new int[18];
    private static final Sprite[] ORB = new Sprite[18];
    private static final Sprite[] CHUNK = new Sprite[18];
    private static final Sprite[] DART = new Sprite[18];
    private static final Sprite[] BLADE = new Sprite[18];
    private static final String[] TRAIL = new String[18];

    /**
     * Trail scripts. Their particle definitions are registered under the same ids in
     * defineEffects, so these strings and the define calls must stay in step.
     */
    private static final String TRAIL_SMOKE = "ralrovio:trail_smoke";
    private static final String TRAIL_FIRE = "ralrovio:trail_fire";
    private static final String TRAIL_WATER = "ralrovio:trail_water";
    private static final String TRAIL_LEAF = "ralrovio:trail_leaf";
    private static final String TRAIL_SPARK = "ralrovio:trail_spark";
    private static final String TRAIL_ICE = "ralrovio:trail_ice";
    private static final String TRAIL_DOTS = "ralrovio:trail_dots";
    private static final String TRAIL_BUBBLE = "ralrovio:trail_bubble";
    private static final String TRAIL_SLUDGE = "ralrovio:trail_sludge";
    private static final String TRAIL_DUST = "ralrovio:trail_dust";
    private static final String TRAIL_STAR = "ralrovio:trail_star";
    /**
     * Shared effect ids, also defined in defineEffects. RING and NOVA carry the same text the Step
     * constructor checks for its fit and area defaults.
     */
    private static final String RING = "ralrovio:ring";
    private static final String METEOR = "ralrovio:meteor";
    private static final String METEOR_FLAME = "ralrovio:meteor_flame";
    private static final String NOVA = "ralrovio:nova";
    private static final String STREAK = "ralrovio:streak";
    private static final String PILLAR = "ralrovio:pillar";
    private static final String WEB = "ralrovio:web";
    private static final String ROCKS = "ralrovio:rocks";
    private static final String TOXIC_SPIKES = "ralrovio:toxic_spikes";
    private static final String GUST = "ralrovio:gust";

    /**
     * Two pi as a float, used for full-circle random angles and for spacing points around a
     * circle.
     */
    private static final float TAU = 6.2831855F;

    // ----- type table
    static {
        // The four base heads are built once and retinted per type. Each type() call supplies, in
        // order, the orb, chunk, dart and blade heads plus the fallback trail. Untyped shots use
        // the orb; typed shots pick the others by style in defaultHead.
        Sprite energy = head(ENERGY, 1.1F, 0xFFFFFF);
        Sprite slash = head(SWIPE, 1.6F, 0xFFFFFF).spinning(24F);
        Sprite needle = head(SPIKE, 1.25F, 0xFFFFFF).along();
        Sprite rock = head(ROCK, 1.1F, 0xFFFFFF).spinning(14F);
        type(0, "normal", 0xFFF0D0, energy.tinted(0xFFF0D0), rock.tinted(0xE8DCC8), needle.tinted(0xFFF0D0),
                slash.tinted(0xFFF0D0), TRAIL_DOTS);
        type(1, "fire", 0xFF8A3A, head(FIRE, 1.2F, 0xFFB050), rock.tinted(0xFF8A3A), needle.tinted(0xFF8A3A),
                slash.tinted(0xFF8A3A), TRAIL_FIRE);
        // Water's dart is a jet picture pointed against the flight, unlike the needle most types
        // use.
        type(2, "water", 0x4FA8FF, head(BUBBLE, 1.1F, 0xFFFFFF), rock.tinted(0x4FA8FF),
                head(WATER_HEAD, 1.2F, 0xFFFFFF).alongFlipped(), slash.tinted(0x7FC0FF), TRAIL_WATER);
        type(3, "grass", 0x6FD650, head(SEED, 1.1F, 0xFFFFFF), head(SEED, 1.2F, 0xFFFFFF),
                head(LEAF, 1.1F, 0xFFFFFF).spinning(20F), head(LEAF, 1.2F, 0xFFFFFF).spinning(24F), TRAIL_LEAF);
        type(4, "electric", 0xFFE14A, head(ELECTRIC, 1.3F, 0xFFFFFF), rock.tinted(0xFFE14A), needle.tinted(0xFFE14A),
                slash.tinted(0xFFE14A), TRAIL_SPARK);
        type(5, "ice", 0x9BEBFF, head(ICE, 1.1F, 0xFFFFFF), head(ICE, 1.4F, 0xFFFFFF).spinning(10F),
                head(ICE, 1.1F, 0xFFFFFF).spinning(8F), slash.tinted(0xBBF0FF), TRAIL_ICE);
        type(6, "fighting", 0xE0533F, energy.tinted(0xFF7050), rock.tinted(0xE0533F), needle.tinted(0xFF7050),
                slash.tinted(0xFF7050), TRAIL_DOTS);
        type(7, "poison", 0xB45AE0, head(SLUDGE, 1F, 0xFFFFFF), head(CHEMICAL, 1.1F, 0xFFFFFF),
                needle.tinted(0xC070F0), slash.tinted(0xC070F0), TRAIL_SLUDGE);
        type(8, "ground", 0xD8A65A, head(MUD, 1F, 0xFFFFFF), head(MUD, 1.1F, 0xFFFFFF).spinning(10F),
                needle.tinted(0xD8A65A), slash.tinted(0xD8A65A), TRAIL_DUST);
        type(9, "flying", 0xD8E8FF, energy.tinted(0xD8E8FF), rock.tinted(0xD8E8FF), needle.tinted(0xD8E8FF),
                slash.tinted(0xE8F2FF), TRAIL_DOTS);
        type(10, "psychic", 0xFF6FB0, head(SWIRL, 1.2F, 0xFFFFFF).spinning(12F), rock.tinted(0xFF8FC0),
                needle.tinted(0xFF8FC0), slash.tinted(0xFF8FC0), TRAIL_DOTS);
        type(11, "bug", 0xA8C83A, energy.tinted(0xB8D850), rock.tinted(0xB8D850), needle.tinted(0xC8E060),
                slash.tinted(0xC8E060), TRAIL_DOTS);
        type(12, "rock", 0xC8B070, energy.tinted(0xC8B070), head(ROCK, 1.2F, 0xC8B898).spinning(14F),
                rock.tinted(0xC8B898), slash.tinted(0xC8B070), TRAIL_DUST);
        type(13, "ghost", 0x9C6BFF, head(GHOST_BALL, 1.2F, 0xB48CFF), rock.tinted(0x9C6BFF), needle.tinted(0xB48CFF),
                slash.tinted(0xB48CFF), TRAIL_SMOKE);
        type(14, "dragon", 0x7A6BFF, energy.tinted(0x8A7CFF), rock.tinted(0x8A7CFF), needle.tinted(0x8A7CFF),
                slash.tinted(0x8A7CFF), TRAIL_DOTS);
        type(15, "dark", 0x6B5A70, head(SMOKE, 1.2F, 0x806878), rock.tinted(0x806878), needle.tinted(0x806878),
                slash.tinted(0x806878), TRAIL_SMOKE);
        type(16, "steel", 0xB8C8D8, energy.tinted(0xC8D8E8), rock.tinted(0xC8D8E8), needle.tinted(0xC8D8E8),
                slash.tinted(0xE0ECF8), TRAIL_DOTS);
        type(17, "fairy", 0xFFB3F0, head(STAR, 1F, 0xFFD0F6).spinning(8F), rock.tinted(0xFFB3F0),
                needle.tinted(0xFFD0F6), slash.tinted(0xFFD0F6), TRAIL_STAR);
    }

    /**
     * Writes all seven per-type tables at one index. The static block above fills every index from
     * 0 to 17.
     */
    private static void type(int type, String name, int tint, Sprite orb, Sprite chunk, Sprite dart, Sprite blade, String trail) {
        TYPE_NAMES[type] = name;
        TINT[type] = tint;
        ORB[type] = orb;
        CHUNK[type] = chunk;
        DART[type] = dart;
        BLADE[type] = blade;
        TRAIL[type] = trail;
    }

    /**
     * Unlike Look.head(picture, size), this takes an explicit tint. drawShots treats -1 and
     * 0xFFFFFF the same, both keeping the texture's own colors.
     */
    private static Sprite head(HordeSnow.Picture picture, float size, int tint) {
        return new Sprite(picture, size, tint, 0F, false);
    }

    /** A plain particles_alpha burst: a puff of flipbook particles that lives and fades. */
    private static String burst(String id, String texture, int width, int height,
                                int frameU, int frameV, int stepU, int stepV, int frames,
                                float life, float size, int count, float radius,
                                float speed, float gravity, float drag, String colors) {
        // Instant one-shot emitter of count particles thrown outward from a sphere of the given
        // radius. Each particle lives for life times a random factor between 0.7 and 1.3 and
        // starts at a random quarter turn. It accelerates vertically by gravity, so negative
        // values fall and positive ones rise, and slows with the given drag. It shrinks to half
        // size by the end, runs its flipbook once over its lifetime and is tinted along the
        // gradient by age.
        return "{\"particle_effect\":{\"description\":{\"identifier\":\"" + id
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"" + texture + "\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":" + count + "},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:emitter_shape_sphere\":{\"radius\":" + radius + ",\"direction\":\"outwards\"},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":\"" + life + "*(0.7+v.particle_random_1*0.6)\"},\n"
                + "\"minecraft:particle_initial_speed\":" + speed + ",\"minecraft:particle_initial_spin\":{\"rotation\":\"math.round(v.particle_random_4*3)*90\"},\n"
                + "\"minecraft:particle_motion_dynamic\":{\"linear_acceleration\":[0," + gravity + ",0],\"linear_drag_coefficient\":" + drag + "},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[\"" + size + "*(1-v.particle_age/v.particle_lifetime*0.5)\",\""
                + size + "*(1-v.particle_age/v.particle_lifetime*0.5)\"],\"facing_camera_mode\":\"rotate_xyz\",\n"
                + "\"uv\":{\"texture_width\":" + width + ",\"texture_height\":" + height
                + ",\"flipbook\":{\"base_UV\":[0,0],\"size_UV\":[" + frameU + "," + frameV + "],\"step_UV\":[" + stepU + "," + stepV
                + "],\"max_frame\":" + frames + ",\"stretch_to_lifetime\":true}}},\n"
                + "\"minecraft:particle_appearance_tinting\":{\"color\":{\"interpolant\":\"v.particle_age/v.particle_lifetime\",\"gradient\":" + colors + "}}}}}";
    }

    /** A single flat particle lying on the ground, sized to the emitter radius. */
    private static String flat(String id, String texture, int width, int height, int frameU, int frameV,
                               int stepU, int stepV, int frames, float life, String colors) {
        // Spawns one particle 1.5 times the emitter's entity radius across, lying in the emitter's
        // xz plane so it reads as a mark on the floor. Its flipbook stretches over life seconds.
        return "{\"particle_effect\":{\"description\":{\"identifier\":\"" + id
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"" + texture + "\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":1},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":" + life + "},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[\"v.entity_radius*1.5\",\"v.entity_radius*1.5\"],\"facing_camera_mode\":\"emitter_transform_xz\",\n"
                + "\"uv\":{\"texture_width\":" + width + ",\"texture_height\":" + height
                + ",\"flipbook\":{\"base_UV\":[0,0],\"size_UV\":[" + frameU + "," + frameV + "],\"step_UV\":[" + stepU + "," + stepV
                + "],\"max_frame\":" + frames + ",\"stretch_to_lifetime\":true}}},\n"
                + "\"minecraft:particle_appearance_tinting\":{\"color\":{\"interpolant\":\"v.particle_age/v.particle_lifetime\",\"gradient\":" + colors + "}}}}}";
    }

    /** A few particles scattered on a disc on the floor, each picking a random frame of the texture. */
    private static String scatter(String id, String texture, int tall, int wide, int bigU, int bigV, int count, float scale) {
        // Always emits three particles on a flat disc of the entity radius. Each picks a frame by
        // setting its u offset to floor(random times count) times bigU: for the rocks scatter,
        // count 4 and bigU 16 give u 0, 16, 32 or 48. A particle grows from nothing to full scale
        // over its first sixth of a second and fades over the last fifth of its 1.1 s life.
        return "{\"particle_effect\":{\"description\":{\"identifier\":\"" + id
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"" + texture + "\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":3},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:emitter_shape_disc\":{\"radius\":\"v.entity_radius\",\"plane_normal\":[0,1,0],\"direction\":[0,1,0]},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":1.1},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[\"" + scale + "*math.min(v.particle_age*6,1)\",\"" + scale + "*math.min(v.particle_age*6,1)\"],\"facing_camera_mode\":\"rotate_y\",\n"
                + "\"uv\":{\"texture_width\":" + tall + ",\"texture_height\":" + wide + ",\"uv\":[\"math.floor(v.particle_random_1*" + count + ")*" + bigU + "\",0],\"uv_size\":[" + bigU + "," + bigV + "]}},\n"
                + "\"minecraft:particle_appearance_tinting\":{\"color\":{\"interpolant\":\"v.particle_age/v.particle_lifetime\",\"gradient\":{\"0.0\":\"#FFFFFFFF\",\"0.8\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}}}}}}";
    }

    /**
     * Registers every effect id this class defines itself, boss effects first. Ids without this
     * class's prefix are not defined here. play returns without effect when the snow system gives
     * no emitter, so these definitions must be in place before the looks play them.
     */
    static void defineEffects() {
        defineBossEffects();
        // burst arguments after the sheet layout are life, size, count, radius, speed, gravity,
        // drag and gradient. The fire trail rises with gravity 1.5, while the water and sludge
        // trails fall at -8 and -6 with no drag.
        HordeSnow.define("ralrovio:trail_fire", burst("ralrovio:trail_fire", "generic/fire/cloudyfire_white", 160, 16, 16, 16, 16, 0, 10, 0.4F, 0.26F, 1, 0.08F, 0.2F, 1.5F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.25\":\"#FFFFE872\",\"0.5\":\"#FFFFCC00\",\"0.75\":\"#FFFF4700\",\"1.0\":\"#00531C0E\"}"));
        HordeSnow.define("ralrovio:trail_smoke", burst("ralrovio:trail_smoke", "vanilla/generic", 8, 64, 8, 8, 0, 8, 8, 0.5F, 0.24F, 1, 0.08F, 0.2F, 0.3F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        HordeSnow.define("ralrovio:trail_water", burst("ralrovio:trail_water", "generic/water/splash", 12, 2, 2, 2, 2, 0, 6, 0.4F, 0.14F, 1, 0.1F, 0.8F, -8F, 0F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        HordeSnow.define("ralrovio:trail_leaf", burst("ralrovio:trail_leaf", "generic/grass/razorleaf", 8, 64, 8, 8, 0, 8, 8, 0.6F, 0.14F, 1, 0.1F, 0.3F, -1F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        // The spark trail is the only one emitting two particles per puff, and its 0.25 s life is
        // the shortest.
        HordeSnow.define("ralrovio:trail_spark", burst("ralrovio:trail_spark", "vanilla/critical_hit", 8, 8, 8, 8, 0, 0, 1, 0.25F, 0.12F, 2, 0.12F, 1.2F, 0F, 2F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        HordeSnow.define("ralrovio:trail_ice", burst("ralrovio:trail_ice", "generic/ice/icy_snow", 16, 4, 4, 4, 4, 0, 4, 0.5F, 0.12F, 1, 0.1F, 0.25F, -1F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        HordeSnow.define("ralrovio:trail_dots", burst("ralrovio:trail_dots", "generic/orb/xsfadeorb", 45, 5, 5, 5, 5, 0, 9, 0.4F, 0.15F, 1, 0.1F, 0.2F, 0F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        HordeSnow.define("ralrovio:trail_bubble", burst("ralrovio:trail_bubble", "generic/bubble/smallbubble", 48, 8, 8, 8, 8, 0, 6, 0.5F, 0.14F, 1, 0.12F, 0.3F, 1F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        HordeSnow.define("ralrovio:trail_sludge", burst("ralrovio:trail_sludge", "generic/goo/sludgesplash", 8, 56, 8, 8, 0, 8, 7, 0.45F, 0.15F, 1, 0.1F, 0.5F, -6F, 0F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        // Unlike the other trails, the dust gradient is not plain white, and usesTint leaves it
        // untinted.
        HordeSnow.define("ralrovio:trail_dust", burst("ralrovio:trail_dust", "vanilla/generic", 8, 64, 8, 8, 0, 8, 8, 0.45F, 0.2F, 1, 0.1F, 0.25F, 0.2F, 1F, "{\"0.0\":\"#FFC8B078\",\"0.6\":\"#FFA88858\",\"1.0\":\"#00806838\"}"));
        HordeSnow.define("ralrovio:trail_star", burst("ralrovio:trail_star", "generic/sparkle/smallsparkle", 49, 7, 7, 7, 7, 0, 7, 0.4F, 0.14F, 1, 0.1F, 0.2F, 0F, 1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));

        // The ring lives 0.45 s over seven frames. Its default fit of 1 in Step makes play scale
        // it by the requested radius.
        HordeSnow.define("ralrovio:ring", flat("ralrovio:ring", "generic/ring/giantring_white", 448, 64, 64, 64, 64, 0, 7, 0.45F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));
        // scatter arguments: sheet width, sheet height, frame width and height, number of frames
        // to pick from, and size. Toxic spikes has one frame, the rocks four.
        HordeSnow.define(TOXIC_SPIKES, scatter(TOXIC_SPIKES, "toxic_spikes", 15, 15, 15, 15, 1, 0.4F));
        HordeSnow.define(ROCKS, scatter(ROCKS, "stealth_rock", 64, 16, 16, 16, 4, 0.42F));
        // The web reuses flat with a single 48-pixel frame that lasts 1.1 s.
        HordeSnow.define(WEB, flat(WEB, "sticky_web", 48, 48, 48, 48, 0, 0, 1, 1.1F, "{\"0.0\":\"#FFFFFFFF\",\"0.6\":\"#FFFFFFFF\",\"1.0\":\"#00FFFFFF\"}"));

        // Particle count grows with the entity radius as 10 + 7r, capped at 48: radius 2 gives 24,
        // and radius 6 would give 52, so it is held at 48. Particles leave the rim of a 0.5 disc
        // half a block up at 5 to 7 times the radius, and drag 3 slows them.
        HordeSnow.define(NOVA, "{\"particle_effect\":{\"description\":{\"identifier\":\"" + NOVA
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/orb/xsfadeorb\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":\"math.min(10+v.entity_radius*7,48)\"},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:emitter_shape_disc\":{\"radius\":0.5,\"plane_normal\":[0,1,0],\"surface_only\":true,\"offset\":[0,0.5,0],\"direction\":\"outwards\"},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":\"0.32+v.particle_random_1*0.14\"},\n"
                + "\"minecraft:particle_initial_speed\":\"v.entity_radius*(5+v.particle_random_2*2)\",\n"
                + "\"minecraft:particle_motion_dynamic\":{\"linear_acceleration\":[0,1,0],\"linear_drag_coefficient\":3},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[0.26,0.26],\"facing_camera_mode\":\"rotate_xyz\",\n"
                + "\"uv\":{\"texture_width\":45,\"texture_height\":5,\"flipbook\":{\"base_UV\":[0,0],\"size_UV\":[5,5],\"step_UV\":[5,0],\"max_frame\":9,\"stretch_to_lifetime\":true}}}}}}");

        // One beam particle stretched from the emitter toward the target.
        HordeSnow.define(STREAK, "{\"particle_effect\":{\"description\":{\"identifier\":\"" + STREAK
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/smallbeam\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":1},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:emitter_shape_point\":{\"direction\":[\"-v.target_deltax\",\"v.target_deltay\",\"-v.target_deltaz\"]},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":0.34},\"minecraft:particle_initial_speed\":0.02,\"minecraft:particle_motion_dynamic\":{},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[\"1.5*v.target_distance\",\"0.42*(1-v.particle_age/v.particle_lifetime)\"],\"facing_camera_mode\":\"lookat_direction\",\n"
                + "\"uv\":{\"texture_width\":140,\"texture_height\":91,\"flipbook\":{\"base_UV\":[0,0],\"size_UV\":[140,7],\"step_UV\":[0,7],\"frames_per_second\":30,\"max_frame\":13,\"loop\":true}}}}}}");

        // A rock falling from nine blocks up onto the emitter.
        HordeSnow.define(METEOR, "{\"particle_effect\":{\"description\":{\"identifier\":\"" + METEOR
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/impact/impact_rock_white\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":1},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":0.6},\n"
                + "\"minecraft:particle_motion_parametric\":{\"relative_position\":[0,\"9*(1-v.particle_age/v.particle_lifetime)\",0]},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[1.1,1.1],\"facing_camera_mode\":\"rotate_xyz\",\"uv\":{\"texture_width\":8,\"texture_height\":56,\"uv\":[0,0],\"uv_size\":[8,8]}}}}}");

        // The flames that follow the falling rock down.
        HordeSnow.define(METEOR_FLAME, "{\"particle_effect\":{\"description\":{\"identifier\":\"" + METEOR_FLAME
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/fire/cloudyfire_white\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_steady\":{\"spawn_rate\":40,\"max_particles\":14},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.36},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":0.6},\n"
                + "\"minecraft:particle_motion_parametric\":{\"relative_position\":[\"(v.particle_random_1-0.5)*0.4\",\"10*(1-v.particle_age/v.particle_lifetime)\",\"(v.particle_random_2-0.5)*0.4\"]},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[\"0.55*(1.2-v.particle_age/v.particle_lifetime)\",\"0.55*(1.2-v.particle_age/v.particle_lifetime)\"],\"facing_camera_mode\":\"rotate_xyz\",\n"
                + "\"uv\":{\"texture_width\":160,\"texture_height\":16,\"flipbook\":{\"base_UV\":[0,0],\"size_UV\":[16,16],\"step_UV\":[16,0],\"max_frame\":10,\"stretch_to_lifetime\":true}}},\n"
                + "\"minecraft:particle_appearance_tinting\":{\"color\":{\"interpolant\":\"v.particle_age/v.particle_lifetime\",\"gradient\":{\"0.0\":\"#FFFFFFFF\",\"0.4\":\"#FFFFCC00\",\"0.8\":\"#FFFF4700\",\"1.0\":\"#80531C0E\"}}}}}}");

        // Vertical light beams rising from a disc.
        HordeSnow.define(PILLAR, "{\"particle_effect\":{\"description\":{\"identifier\":\"" + PILLAR
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/lightbeam\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_steady\":{\"spawn_rate\":24,\"max_particles\":10},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.3},\n"
                + "\"minecraft:emitter_shape_disc\":{\"radius\":\"v.entity_radius*0.6\",\"plane_normal\":[0,1,0],\"offset\":[0,1.2,0]},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":0.35},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[\"0.32*(1-v.particle_age/v.particle_lifetime)\",1.9],\"facing_camera_mode\":\"rotate_y\",\n"
                + "\"uv\":{\"texture_width\":6,\"texture_height\":128,\"uv\":[0,0],\"uv_size\":[6,128]}}}}}");

        // Spinning swipes scattered over a disc.
        HordeSnow.define(GUST, "{\"particle_effect\":{\"description\":{\"identifier\":\"" + GUST
                + "\",\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/swipe\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_steady\":{\"spawn_rate\":14,\"max_particles\":10},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.45},\n"
                + "\"minecraft:emitter_shape_disc\":{\"radius\":\"v.entity_radius\",\"plane_normal\":[0,1,0],\"offset\":[0,\"v.particle_random_1*2\",0]},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":0.32},\n"
                + "\"minecraft:particle_initial_spin\":{\"rotation\":\"v.particle_random_2*360\",\"rotation_rate\":400},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[0.8,0.8],\"facing_camera_mode\":\"rotate_xyz\",\n"
                + "\"uv\":{\"texture_width\":32,\"texture_height\":192,\"flipbook\":{\"base_UV\":[0,0],\"size_UV\":[32,32],\"step_UV\":[0,32],\"max_frame\":6,\"stretch_to_lifetime\":true}}}}}}");
    }

    // ==================================================================
    //  Per-move looks. Moves without one fall back to type defaults.
    // ==================================================================

    /** Registers one look under every given move name. */
    private static Look on(String... moves) {
        // Every name given shares the same Look instance, so a stage set through the returned look
        // shows for all of them. Registering a name again replaces its earlier look. The static
        // blocks below call this while LOOKS is already set up, because its declaration comes
        // before them in the file.
        Look look = new Look();
        for (String m : moves) LOOKS.put(m, look);
        return look;
    }

    /** A ground ring, a smaller delayed ring and a nova burst, followed by the given steps. */
    private static Step[] wave(int color, Step... staged) {
        // Example: wave(c, a, b) returns five steps, all three fixed ones tinted c: a ground ring,
        // a second ring 0.09 s later at 0.72 scale, a nova sized to the full radius, then a and b.
        Step[] out = new Step[3 + staged.length];
        out[0] = ground("ralrovio:ring").tint(color);
        out[1] = ground("ralrovio:ring").tint(color).in(0.09F).scale(0.72F);
        out[2] = ground("ralrovio:nova").tint(color);
        System.arraycopy(staged, 0, out, 3, staged.length);
        return out;
    }

    /** A falling rock and its flames, landing on the ground mark. */
    private static Step[] falling(int color) {
        // Both run at speed 1 rather than PACE, so the fall lasts the 0.6 s the effects were
        // defined with.
        return new Step[]{ground(METEOR).tint(color).speed(1F), ground(METEOR_FLAME).tint(color).speed(1F)};
    }

    /**
     * Keyed by move name. Only on() writes to it, and on() is only called from the static blocks
     * below.
     */
    private static final Map<String, Look> LOOKS = new HashMap<>();

    // ----- fire
    static {
        // The per-move looks start here. Looks with a head fly as a picture and play land when the
        // shot ends. For looks without a head, strike also uses the land stage.
        on("ember").cast(self("ember_actor")).head(FLAME, 1.2F)
                .trail(TRAIL_FIRE, 2F)
                .land(target("ember_target"), target("ember_targetlinger"));
        // Fire blast stacks five target effects on landing. None of them has a delay, so all spawn
        // at once.
        on("fire_blast").cast(self("fireblast_actorshoot")).head(head(FIRE, 1.8F, 0xFF9A30))
                .trail(TRAIL_FIRE, 1.5F)
                .land(target("fireblast_target"),
                target("daimonji1"), target("daimonji2"), target("daimonji3"), target("daimonji4"));
        on("flamethrower").cast(self("flamethrower_actor").speed(1.6F))
                .land(target("flamethrower_targetburst").scale(0.8F));
        on("blast_burn").cast(self("flamethrower_actor").scale(1.25F).speed(1.6F),
                        feet("explosion_actorfire").share(0.25F))
                .land(target("flamethrower_targetburst").scale(1.3F), ground("explosion_actorfloorscorch").scale(0.8F));
        // fire_spin has a zone stage, so zoneTick replays firespin_target at random points for as
        // long as its zone lasts.
        on("fire_spin").land(ground("firespin_targetburst"))
                .zone(ground("firespin_target"));
        // The smoke step plays heatransmoke when it is drawable, else flameburst_targetsmoke.
        // Unlike fire_spin, this zone churns two effects.
        on("magma_storm").land(ground("firespin_targetburst").scale(1.2F),
                        ground("lavaplume_target"), target("heatransmoke|flameburst_targetsmoke").speed(2F))
                .zone(ground("firespin_target"), ground("lavaplume_target"));
        on("flame_charge").cast(feet("flamecharge_actorspiral"), self("flamecharge_actor"))
                .land(target("flamecharge_target"), target("flamecharge_targetcover"));
        on("flare_blitz").cast(feet("flamewheel_actorboost"), self("flamewheel_actor"))
                .land(target("flamewheel_target"), target("flamewheel_targetcover"), target("ember_targetlinger"));
        on("v_create").cast(feet("flamewheel_actorboost").scale(1.2F), self("flamecharge_actor").scale(1.2F))
                .land(target("fireblast_target"), target("flamethrower_targetburst"));
        on("sacred_fire").cast(feet("mysticalfire_actorburst"), self("flamewheel_actor"))
                .land(target("mysticalfire_target"), target("mysticalfire_targetsparkle"));
        on("fire_punch").land(target("firepunch_target"));
        on("blaze_kick").land(target("firepunch_target").scale(1.15F), target("stomp_target_foot"));
        on("will_o_wisp").cast(self("willowisp_actorproj").speed(2F))
                .land(target("willowisp_target"), target("willowisp_actorwisp"));
        on("inferno").cast(self("mysticalfire_actorshot").speed(2F))
                .land(target("mysticalfire_target"), target("firespin_targetburst"));
        on("heat_wave").cast(self("flamethrower_actor").tint(0xFFA040).speed(1.6F),
                        self("ember_firesparks"))
                .land(target("ember_impact"));
        on("eruption").cast(feet("eruption_actorburst"),
                self("flamethrower_actor").scale(1.2F).speed(1.6F),
                feet("heatransmoke|lavaplume_actorsmoke").speed(2F))
                .land(target("eruption_targetburst"), ground("lavaplume_target"));
    }

    // ----- water
    static {
        // alongFlipped points the jet picture against the flight, and a tint of -1 keeps the
        // texture's colors.
        on("water_gun").cast(self("watergun_spray"),
                        self("watergun_actor").share(0.5F).speed(1.6F))
                .head(head(WATER_HEAD, 0.9F, -1).alongFlipped()).trail(TRAIL_WATER, 1.5F)
                .land(target("watergun_target"), target("watergun_targetfoam"));
        on("hydro_pump").cast(self("watergun_spray").scale(1.3F),
                        self("watergun_actor").scale(1.4F).share(0.7F).speed(1.6F))
                .head(head(WATER_HEAD, 1.4F, -1).alongFlipped()).trail(TRAIL_WATER, 1.0F)
                .land(target("waterpulse_targetsplash"), target("watergun_targetfoam").scale(1.3F));
        // The extra ground steps are fitted to 2 and 1.2 blocks. At radius 4, play draws the
        // splash at twice its scale and the foam at about 3.3 times.
        on("surf").cast(feet("watersport_actor"))
                .land(wave(0x7FC0FF, ground("waterpulse_target").fit(2F), ground("watergun_targetfoam").fit(1.2F)));
        on("origin_pulse").cast(feet("watersport_actor").scale(1.2F), self("waterpulse_actorring").scale(1.6F))
                .land(wave(0x4FA8FF, ground("waterpulse_target").fit(2F), ground("watergun_targetfoam").fit(1F)));
        on("splash").land(wave(0xBFE0FF, ground("watersport_target"), ground("waterpulse_targetsplash").fit(2F)));
        on("water_spout").cast(feet("watersport_actor").scale(1.4F))
                .land(ground("ralrovio:ring").tint(0x7FC0FF), ground("watersport_targetrain"),
                        ground("waterpulse_targetsplash").fit(1.6F));
        // bubble_beam and sparkling_aria share one look: a bubble head with bubble puffs every 3
        // ticks of dt.
        on("bubble_beam", "sparkling_aria")
                .cast(self("bubble_actorspray")).head(BUBBLE, 0.8F).trail(TRAIL_BUBBLE, 3F)
                .land(target("bubble_targetpop"), target("impact_water"));
        on("aqua_jet").cast(feet("watergun_targetfoam"), self("watergun_actor").speed(2.2F))
                .land(target("watergun_target"), target("tackle_target"));
        on("wave_crash").cast(feet("waterpulse_actorsplash"), self("watergun_actor").scale(1.3F).speed(2.2F))
                .land(target("waterpulse_targetsplash"), target("waterpulse_target"));
        on("crabhammer").land(target("hit").tint(0x7FC0FF), target("waterpulse_targetsplash"));
        on("liquidation").land(target("bite_target").tint(0x7FC0FF),
                target("waterpulse_targetsplash"), ground("ralrovio:ring").tint(0x7FC0FF).fit(1F));
        on("waterfall").cast(self("watergun_spray").scale(1.4F))
                .land(target("waterpulse_targetsplash"));
        on("surging_strikes").cast(self("watergun_spray").scale(1.6F))
                .land(target("closecombat_target").tint(0x7FC0FF).speed(3F), target("waterpulse_targetsplash"));
        on("whirlpool").land(ground("waterpulse_target"), ground("waterpulse_targetsplash"))
                .zone(ground("waterpulse_actorsuds"), ground("impact_water"));
        on("muddy_water").land(ground("mudsport_actor"), ground("mudbomb_targetdust"))
                .zone(ground("mudsport_targetbubbles"), ground("mudsport_actorbubbles"));
        on("scald").cast(self("watergun_spray"),
                        self("watergun_actor").share(0.4F).speed(1.6F))
                .head(head(BUBBLE, 1.2F, 0xFFC8A8)).trail(TRAIL_WATER, 1.5F)
                .land(target("watergun_target"), target("watergun_targetfoam"), target("flamethrower_targetcinder"));
        on("steam_eruption").cast(self("watergun_spray").scale(1.3F),
                        self("watergun_actor").share(0.5F).speed(1.6F),
                        feet("heatransmoke|watergun_targetfoam").speed(2F))
                .head(head(BUBBLE, 1.5F, 0xFFC8A8)).trail(TRAIL_SMOKE, 1.5F)
                .land(target("waterpulse_targetsplash"), target("watergun_targetfoam"), target("flamethrower_targetcinder"));
        // water_pulse and hydro_cannon fly a blue-tinted ripple ring as their head.
        on("water_pulse", "hydro_cannon").cast(self("waterpulse_actorsplash"))
                .head(head(RIPPLE, 1.7F, 0x7FC0FF)).trail(TRAIL_WATER, 2F)
                .land(target("waterpulse_target"), target("waterpulse_targetsplash"));
    }

    // ----- grass
    static {
        // Grass looks follow. razor_leaf plays no cast stage, so its shot has only its landing
        // effect plus the type default head and trail.
        on("razor_leaf").land(target("razorleaf_target"));
        on("leaf_storm").land(wave(0x6FD650, feet("razorleaf_actorexcess").scale(1.6F), target("razorleaf_targetexcess")));
        // The sun cast is a target step, so it appears at the aim point ahead of the caster while
        // the tinted beam leaves the chest.
        on("solar_beam", "solar_blade").cast(target("synthesis_sun").scale(0.5F),
                                self("aurorabeam_actorpilot").tint(0xFFF2A0))
                .land(target("aurorabeam_targetburst").tint(0xFFF2A0), target("synthesis_sun").scale(0.6F));
        // These heads use the white leaf sheet with star puffs every 2 ticks of dt.
        on("magical_leaf", "leaf_blade").head(WHITE_LEAF, 0.9F)
                .trail(TRAIL_STAR, 2F)
                .land(target("magicalleaf_target"), target("magicalleaf_targetspark"));
        on("giga_drain", "horn_leech").cast(self("gigadrain_actor"), self("gigadrain_actordrainaccent"))
                .land(target("gigadrain_actorhit"));
        on("vine_whip").cast(self("thundershock_actor").tint(0x6FD650))
                .land(target("razorleaf_target"), target("hit").tint(0x8AE060).scale(0.6F));
        on("power_whip").cast(self("thunderbolt_actor").tint(0x6FD650).speed(2F))
                .land(target("razorleaf_target").scale(1.3F), target("hit").tint(0x8AE060));
        on("leech_seed").cast(self("leechseed_actor").scale(1.4F))
                .land(target("leechseed_target"), ground("leechseed_sprout").scale(1.5F));
        on("strength_sap").cast(self("megadrain_actor"), self("megadrain_actordrainaccent"))
                .land(target("megadrain_actorhit"), target("statdown_actor"));
        on("petal_dance", "petal_blizzard")
                .land(wave(0xFFB0E0, feet("magicalleaf_actorexcess").tint(0xFFA0D8).scale(1.6F),
                        target("shaymin_petal1|magicalleaf_targetexcess")));
        // seed_bomb and seed_flare stack three target effects, the first at 0.8 scale.
        on("seed_bomb", "seed_flare").cast(self("seedbomb_actor"))
                .head(SEED, 1F).trail(TRAIL_LEAF, 3F)
                .land(target("seedbomb_target").scale(0.8F),
                        target("seedbomb_targetboom"), target("seedbomb_targetorbs"));
        // Each powder move ends with a feet step fitted to 3 blocks. A landing at radius 1.5 draws
        // it at half scale, which is also the lowest factor play allows.
        on("sleep_powder").land(ground("sleeppowder_land"), target("sleeppowder_landcloud"), feet("sleeppowder").fit(3F));
        on("stun_spore", "cotton_spore").land(ground("stunspore_land"),
                        target("stunspore_landcloud"), feet("stunspore").fit(3F));
        on("spore").land(ground("spore_land"), target("spore_landcloud"), feet("spore").fit(3F));
        on("synthesis", "jungle_healing").land(target("synthesis_sunlight"),
                target("synthesis_sun").scale(0.6F), target("heal_circles"), target("heal_sparkles"));
    }

    // ----- electric
    static {
        on("thunder_shock").cast(self("thundershock_actor"))
                .land(target("thundershock_target"), target("thundershock_targetbolts"), target("thundershock_targetimpact"));
        // thunder hits the ground with a scorch and a ring fitted to 1 block, so the ring's scale
        // equals the strike radius.
        on("thunder").cast(self("thunderbolt_actorsparks"))
                .land(ground("thunder_target"), ground("thunder_actorfloorscorch").scale(0.7F),
                        ground("ralrovio:ring").tint(0xFFE14A).fit(1F));
        on("thunderbolt", "bolt_strike").cast(self("thunderbolt_actorsparks"))
                .head(ELECTRIC, 1F).trail(TRAIL_SPARK, 2F)
                .land(target("thunderbolt_target"), target("thunderbolt_targetimpact"));
        // discharge and parabolic_charge land as a yellow wave with sparks at the feet, fitted to
        // 2 blocks.
        on("discharge", "parabolic_charge").cast(feet("thunderbolt_actorbolts"))
                .land(wave(0xFFE14A, feet("thundershock_actorsparks").fit(2F)));
        on("thunder_wave").cast(self("thunderwave_launch"))
                .land(target("thunderwave_impact1"), target("thunderwave_impact2"), target("thunderwave_sparking"));
        on("spark").cast(self("thundershock_actorsparks"), feet("quickattack_dust").scale(0.8F))
                .land(target("thunderbolt_target"), target("tackle_target"));
        on("wild_charge", "volt_tackle", "fusion_bolt")
                .cast(self("thunderbolt_actorbolts"), self("thundershock_actorbolts"))
                .land(target("thunderbolt_target"), target("thunderbolt_targetsparks"), target("tackle_target"));
        on("thunder_punch").land(target("thunderpunch_target"));
        on("plasma_fists").land(target("thunderpunch_target").scale(1.2F), target("thunderwave_impact2"));
        on("electro_ball", "electro_drift").cast(self("thundershock_actorsparks"))
                .head(ELECTRIC_WHITE, 1.1F).trail(TRAIL_SPARK, 2F)
                .land(target("thunderbolt_targetimpact"), target("thundershock_target"));
        // The larger electric head, 1.7, drops puffs every 1.5 ticks of dt and rings the ground at
        // a 2-block fit.
        on("zap_cannon", "electro_shot").cast(self("thunderbolt_actorsparks"))
                .head(ELECTRIC, 1.7F).trail(TRAIL_SPARK, 1.5F)
                .land(target("thunderbolt_target").scale(1.3F), ground("thunder_actorring").fit(2F));
        on("charge_beam", "rising_voltage").cast(self("thunderbolt_actor"), self("thundershock_actorbolts"))
                .land(target("thunderbolt_target"), target("thundershock_targetimpact"));
    }

    // ----- normal
    static {
        // The swift star spins 18 degrees per tick of shot age.
        on("swift").head(head(STAR, 0.9F, 0xFFF2A0).spinning(18F))
                .trail(TRAIL_STAR, 2F)
                .land(target("impact_normal"), target("hit").scale(0.6F));
        // hyper_beam has no head, so as a line it uses this cast and land; blood_moon below is the
        // same recipe retinted.
        on("hyper_beam").cast(self("psybeam_actorpilot").tint(0xFFD070),
                        self("psybeam_actorspray").tint(0xFFD070))
                .land(target("psybeam_targetburst").tint(0xFFD070),
                        target("explosion_burst_flash").scale(0.5F));
        on("blood_moon").cast(self("psybeam_actorpilot").tint(0xFF3838),
                        self("psybeam_actorspray").tint(0xFF5050))
                .land(target("psybeam_targetburst").tint(0xFF3838),
                        target("explosion_burst_flash").scale(0.5F));
        on("hyper_voice", "boomburst").cast(self("sing_actorwave").tint(0xFFF0D0).speed(3F))
                .land(wave(0xFFF0D0));
        // Four names share this plain impact look.
        on("tackle", "skull_bash", "flail", "endeavor").land(target("tackle_target"), target("tackle_targetsparks"));
        on("quick_attack").cast(self("quickattack_dashlines"), feet("quickattack_dust"))
                .land(target("tackle_target"), target("quickattack_targetsparks"));
        on("extreme_speed").cast(self("closecombat_dashlines"),
                self("closecombat_actor"), feet("quickattack_dust"))
                .land(target("tackle_target").scale(1.2F), target("quickattack_targetsparks"));
        on("slash", "crush_claw").land(target("scratch_target"));
        on("guillotine", "behemoth_blade").land(target("aerialace_targetcut1"),
                target("aerialace_targetcut2"), target("closecombat_targetsparks"));
        // The floor impact is fitted to 2 blocks and the smoke to 5, and a nova is sized to the
        // radius.
        on("body_slam", "crush_grip")
                .land(ground("bodyslam_impactfloor").fit(2F), ground("bodyslam_actor_smoke").fit(5F),
                        ground("ralrovio:nova").tint(0xE8DCC8));
        on("double_edge", "giga_impact")
                .cast(self("closecombat_dashlines"), feet("quickattack_dust").scale(1.2F))
                .land(target("pound_target").scale(1.3F), target("pound_targetsparks"),
                        ground("bodyslam_impactfloor").scale(0.7F));
        // tri_attack and techno_blast share this look. It has a trail but no head, so drawShots
        // picks one of TRI_HEADS per shot.
        on("tri_attack", "techno_blast").cast(self("confusion_actorglint"))
                .land(target("impact_normal"), target("hit").scale(0.5F))
                .trail(TRAIL_STAR, 3F);
        // The coin head is built directly because it uses the namespaced COIN picture with its own
        // colors.
        on("pay_day", "make_it_rain")
                .head(new Sprite(COIN, 0.8F, -1, 0F, false)).trail(TRAIL_STAR, 3F)
                .land(target("impact_normal"), target("mysticalfire_targetsparkle"));
        on("sing", "relic_song").cast(self("sing_actor").scale(1.5F))
                .land(wave(0x8CC8FF, target("sing_target").scale(1.4F),
                        self("sing_actorwave").speed(2F)));
        // The explosion stacks four heavy bursts on a wave but keeps only 30 to 40 percent of the
        // particles of three of them.
        on("self_destruct", "explosion")
                .land(wave(0xFFA040, ground("explosion_actorrings").share(0.4F),
                        target("explosion_actorrelease").share(0.3F),
                        feet("explosion_actorfire").share(0.3F),
                        ground("explosion_actorfloorscorch").fit(3F)));
        on("super_fang").land(target("superfang_target"), target("superfang_targetspark"));
        on("hyper_fang").land(target("hyperfang_target"), target("hyperfang_targetspark"),
                target("hyperfang_targetdot"));
        on("horn_drill", "megahorn").cast(self("hornattack_actor"), self("quickattack_dashlines"))
                .land(target("pound_target"), target("pound_targetsparks"));
        on("recover").land(target("heal_circles"), target("heal_sparkles"));
        on("wish").land(target("heal_sparkles"), target("heal_circles"), target("present_targetdots"));
        on("swords_dance").land(target("swordsdance_actor").speed(2.5F), target("statup_actor"));
        on("belly_drum").land(target("statup_actor").scale(1.3F), target("hit").tint(0xFFE0B0));
        // These moves only play a cast glint. With no land stage, a strike with this look uses
        // strikeDefault for its landing.
        on("metronome_move", "assist", "transform", "sketch").cast(self("confusion_actorglint"));
    }

    // ----- bug
    static {
        // The needle spike is stretched along the flight in near white.
        on("string_shot").cast(self("stringshot_actorspray"))
                .head(head(SPIKE, 1F, 0xF0F0F0).along())
                .land(target("stringshot_target1"));
        // On the ground, the web falls back to the string-shot effect when it cannot be drawn.
        on("sticky_web").cast(self("stringshot_actorspray"))
                .head(head(SPIKE, 1F, 0xF0F0F0).along())
                .land(ground("ralrovio:web|stringshot_target1"), target("stringshot_target1"));
        // Both names fly a bug-green needle with no cast and no trail of their own. Because the
        // look has a head, trail leaves no puffs.
        on("pin_missile", "attack_order").head(head(SPIKE, 1F, 0xC8E060).along())
                .land(target("impact_bug"));
        on("bug_bite").land(target("bite_target").tint(0xC8E060), target("impact_bug"));
        on("lunge").land(target("bite_target").tint(0xC8E060).scale(1.2F),
                target("impact_bug"), target("statdown_actor"));
        on("x_scissor", "first_impression").land(target("aerialace_targetcut1").tint(0xC8E060),
                target("aerialace_targetcut2").tint(0xC8E060), target("impact_bug"));
        // The sound-wave cast plays at 3 times speed, followed by a green wave carrying a bug
        // impact.
        on("bug_buzz", "silver_wind").cast(self("sing_actorwave").tint(0xC8E060).speed(3F))
                .land(wave(0xC8E060, target("impact_bug")));
        on("signal_beam").cast(self("psybeam_actorpilot").tint(0xC8E060))
                .land(target("psybeam_targetburst").tint(0xC8E060));
        on("prismatic_laser").cast(self("aurorabeam_actorpilot").scale(1.3F),
                self("psybeam_actorpilot"))
                .land(target("aurorabeam_targetburst"), target("psybeam_targetburst"));
        on("leech_life").cast(self("leechlife_actor"))
                .land(target("leechlife_target"), target("leechlife_targetspark"));
        on("fury_cutter").land(target("aerialace_targetcut1").tint(0xC8E060), target("impact_bug"));
        on("sacred_sword").land(target("aerialace_targetcut1").tint(0xFFF0B0),
                target("aerialace_targetcut2").tint(0xFFF0B0), target("swordsdance_sparkle"));
    }

    // ----- flying
    static {
        // target(GUST).fit(1F) scales the gust disc by the radius, so a landing at radius 3 draws
        // it at three times scale.
        on("gust").head(head(SWIPE, 1.7F, 0xE8F2FF).spinning(30F))
                .land(target(GUST).fit(1F), target("impact_flying"));
        on("wing_attack", "dual_wingbeat").land(target("aerialace_targetcut1"),
                target("impact_flying"));
        on("aerial_ace", "acrobatics").head(head(SLASH, 1.5F, 0xE8F2FF).spinning(24F))
                .trail(TRAIL_DOTS, 3F)
                .land(target("aerialace_target"), target("impact_flying"));
        on("drill_peck", "sky_attack").cast(self("quickattack_dashlines"), feet("aerialace_actorjump"))
                .land(target("pound_target"), target("impact_flying"));
        on("air_slash", "aeroblast").head(head(SLASH, 1.5F, 0xD8E8FF).spinning(24F))
                .land(target("aerialace_targetcut1"), target("impact_flying"));
        on("brave_bird", "dragon_ascent").cast(self("closecombat_dashlines"),
                feet("aerialace_actorjump"), self("flamewheel_actor").tint(0xD8E8FF))
                .land(target("pound_target").scale(1.2F), target("impact_flying"));
        // hurricane keeps spawning gusts at a 1.6-block fit for as long as its zone lasts.
        on("hurricane").land(ground(GUST).fit(1.6F), target("impact_flying"))
                .zone(ground(GUST).fit(1.6F));
        on("oblivion_wing").cast(self("gigadrain_actor").tint(0xFF4060))
                .land(target("gigadrain_actorhit").tint(0xFF4060), target("aerialace_targetcut1").tint(0xFF4060));
    }

    // ----- fighting
    static {
        on("karate_chop").land(target("aerialace_targetcut1").tint(0xFFA080),
                target("impact_fighting"));
        // Both close-combat hits play at 2.5 times speed.
        on("close_combat").land(target("closecombat_target").speed(2.5F),
                target("closecombat_target2").speed(2.5F));
        on("mach_punch", "sky_uppercut", "power_up_punch")
                .land(target("bulletpunch_target").tint(0xFFA080).speed(2F),
                        target("impact_fighting"));
        on("double_kick", "triple_kick").land(target("stomp_target_foot").scale(1.5F),
                target("closecombat_targetimpact"), target("impact_fighting"));
        on("high_jump_kick", "axe_kick")
                .cast(self("closecombat_dashlines"), feet("aerialace_actorjump"))
                .land(target("stomp_target_foot").scale(1.5F),
                        target("closecombat_targetimpact"), target("closecombat_targetsparks"));
        on("seismic_toss", "circle_throw")
                .land(target("seismictoss_actorgrab"), target("seismictoss_targetdust").scale(0.4F),
                        ground("bodyslam_impactfloor").scale(0.8F));
        on("dynamic_punch", "focus_punch")
                .land(target("firepunch_target").tint(0xFF7050),
                        target("closecombat_targetimpact"), target("impact_fighting"));
        // The orange energy head, at size 1.5, lands with a ring fitted to 1 block so the ring
        // follows the landing radius.
        on("focus_blast", "secret_sword").head(head(ENERGY, 1.5F, 0xFF9060)).trail(TRAIL_DOTS, 2F)
                .land(target("closecombat_targetimpact").scale(1.4F), target("impact_fighting"),
                        ground("ralrovio:ring").tint(0xFF9060).fit(1F));
        on("aura_sphere", "collision_course").head(head(ENERGY, 1.1F, 0x70B0FF)).trail(TRAIL_DOTS, 2F)
                .land(target("closecombat_targetimpact"), target("impact_water"));
        on("drain_punch").cast(self("megadrain_actordrainaccent"))
                .land(target("firepunch_target").tint(0xFF7050), target("megadrain_actorhit"));
        on("counter", "metal_burst").land(target("protect-shine"),
                target("closecombat_targetimpact"), target("impact_fighting"));
    }

    // ----- dragon
    static {
        // d is the dragon tint reused by this block's steps.
        final int d = 0x8A7CFF;
        on("twister", "spacial_rend").head(head(SWIPE, 1.9F, d).spinning(30F))
                .land(target("ralrovio:gust").tint(d).fit(1F), target("impact_dragon"));
        on("dragon_breath", "dragon_energy").cast(self("flamethrower_actor").tint(0x7A6BFF).speed(1.8F))
                .land(target("flamethrower_targetburst").tint(d).scale(0.8F), target("impact_dragon"));
        on("dragon_rage").head(head(FIRE, 1.2F, d)).trail(TRAIL_FIRE, 2F)
                .land(target("impact_dragon"), target("hit_dragon"));
        on("dragon_pulse", "dragon_darts").head(head(ENERGY, 1.1F, d)).trail(TRAIL_DOTS, 2F)
                .land(target("impact_dragon"), target("hit_dragon"));
        // draco_meteor has an after stage. strike plays the falling rock only for styles 5 and 9;
        // for other styles it plays the after steps instead (see strike).
        on("draco_meteor").land(falling(d))
                .after(target("fireblast_target").tint(d).scale(0.7F), ground("ralrovio:ring").tint(d), target("impact_dragon"));
        on("dragon_claw", "glaive_rush").land(target("dragonclaw_target"));
        on("outrage", "dragon_rush").land(target("dragonclaw_target").scale(1.2F), target("impact_dragon"));
        on("dragon_dance", "clangorous_soul").land(target("statup_actor"),
                target("dragonclaw_hand"), target("impact_dragon"));
    }

    // ----- dark
    static {
        on("bite").land(target("bite_target"), target("bite_targetspark"));
        on("crunch").land(target("crunch_target"), target("crunch_targetrocks"), target("crunch_targetspark"));
        on("dark_pulse", "night_daze")
                .land(wave(0x806878, target("impact_dark").scale(1.3F),
                        target("shadowball_actorlaunch").tint(0x806878).fit(1F)));
        on("night_slash", "wicked_blow")
                .land(target("aerialace_targetcut1").tint(0x9060A0),
                        target("aerialace_targetcut2").tint(0x9060A0), target("impact_dark"));
        on("sucker_punch", "knock_off")
                .cast(self("quickattack_dashlines").tint(0x806878))
                .land(target("pursuit_targethit"), target("pursuit_targetdots"), target("impact_dark"));
    }

    // ----- poison
    static {
        // The sludge head drops sludge puffs every 2 ticks of dt.
        on("sludge_bomb").cast(self("sludgebomb_actorfling")).head(SLUDGE, 1F).trail(TRAIL_SLUDGE, 2F)
                .land(target("sludgebomb_target"), target("sludgebomb_targetbubbles"), target("impact_poison"));
        on("poison_sting", "barb_barrage").head(head(SPIKE, 1F, 0xC070F0).along()).land(target("impact_poison"));
        on("acid").cast(self("acid_actorfling"), self("acid_actor"))
                .land(target("acid_target"), target("acid_targetsmoke"));
        on("acid_spray").cast(self("acidspray_actorfling"), self("acid_actor"))
                .land(target("acidspray_target"), target("acidspray_targetsizzle"), target("acidspray_targetsmoke"));
        on("toxic", "malignant_chain").land(target("toxpoison_actor"), target("impact_poison"));
        // Smog keeps only part of each gas emitter: 60 percent on landing, and 60 and 30 percent
        // while the zone churns.
        on("smog", "corrosive_gas").land(target("poisongas_target").share(0.6F))
                .zone(target("poisongas_actorbubbles").share(0.6F), target("poisongas_target").share(0.3F));
        on("sludge_wave", "belch")
                .land(wave(0xB45AE0, target("sludge_target").fit(1.6F), ground("sludgebomb_targetbubbles").fit(1.2F)));
        // Spikes scatter on the ground, falling back to the poison impact when they cannot be
        // drawn; the zone stage repeats the same step.
        on("toxic_spikes", "mortal_spin").land(ground("ralrovio:toxic_spikes|impact_poison").fit(1F))
                .zone(ground("ralrovio:toxic_spikes|impact_poison").fit(1F));
        on("venoshock", "shell_side_arm").cast(self("acidspray_actorfling"))
                .head(CHEMICAL, 1F).trail(TRAIL_SLUDGE, 2F)
                .land(target("acidspray_target"), target("acidspray_targetsizzle"));
        on("gunk_shot").cast(self("sludgebomb_actorfling")).head(SLUDGE, 1.5F).trail(TRAIL_SLUDGE, 1.5F)
                .land(target("sludgebomb_target").scale(1.3F),
                        target("sludgebomb_targetdust"), target("sludgebomb_targetbubbles"));
    }

    // ----- rock
    static {
        // sand is the rock tint reused below.
        final int sand = 0xC8B070;
        // The meteor falls at speed 1. The ring, impact, stars and rumble wait 0.5 s, close to the
        // end of the rock's 0.6 s fall.
        on("rock_slide", "rock_wrecker").land(ground("ralrovio:meteor").speed(1F),
                ground("ralrovio:ring").tint(sand).in(0.5F),
                target("rockthrow_target").in(0.5F), target("rockthrow_targetstars").in(0.5F),
                ground("bulldoze_targetrumble").in(0.5F));
        on("rock_throw").cast(self("rockthrow_actorsend")).head(head(ROCK, 1.2F, -1).spinning(14F))
                .trail(TRAIL_DUST, 3F)
                .land(target("rockthrow_target"), target("rockthrow_targetstars"));
        on("ancient_power", "meteor_beam").head(head(ROCK, 1F, -1).spinning(14F)).trail(TRAIL_DUST, 3F)
                .land(target("rockthrow_target"));
        on("rollout", "head_smash").cast(self("quickattack_dashlines").tint(sand),
                feet("quickattack_dust"))
                .land(target("rockthrow_target"), target("pound_target"));
        on("power_gem", "diamond_storm").cast(self("aurorabeam_actorpilot").tint(0xFFB8E0))
                .land(target("aurorabeam_targetsparkle"), target("rockthrow_target"));
        // Like toxic_spikes, the same scatter step plays on landing and on every zone churn.
        on("stealth_rock", "stone_axe").land(ground("ralrovio:rocks|impact_rock").fit(1F))
                .zone(ground("ralrovio:rocks|impact_rock").fit(1F));
        // A sand-tinted pillar sized to the radius, then rocks and a larger rock impact on the
        // ground.
        on("stone_edge").land(ground("ralrovio:pillar").tint(sand).fit(1F), ground("eruption_targetrocks").scale(0.5F),
                        ground("rockthrow_target").scale(1.2F));
    }

    // ----- steel
    static {
        // st is the steel tint reused by this block.
        final int st = 0xE0ECF8;
        on("iron_tail", "sunsteel_strike").land(target("aerialace_targetcut1").tint(st),
                target("aerialace_targetcut2").tint(st), target("impact_steel"));
        on("metal_claw").land(target("dragonclaw_target").tint(st), target("impact_steel"));
        on("steel_wing", "iron_head").land(target("aerialace_targetcut1").tint(st),
                target("impact_steel"));
        on("bullet_punch", "double_iron_bash").land(target("bulletpunch_target"));
        on("flash_cannon", "steel_beam")
                .cast(self("aurorabeam_actorpilot").tint(st), self("aurorabeam_actorspray").tint(st))
                .land(target("aurorabeam_targetburst").tint(st), target("impact_steel"));
        // The floor impact is fitted to 2 blocks and steel-tinted, and a steel impact at the feet
        // is fitted to 1.2.
        on("gyro_ball", "heavy_slam")
                .land(ground("bodyslam_impactfloor").fit(2F).tint(st), feet("impact_steel").fit(1.2F));
        on("iron_defense").land(target("withdraw_actor1"), target("statup_actor"));
        on("kings_shield").land(target("protect-shine"), target("protect-sparkle"), target("statup_actor"));
        on("magnet_bomb", "gear_grind").head(head(ENERGY, 1.1F, 0xC8D8E8)).trail(TRAIL_DOTS, 3F)
                .land(target("closecombat_targetimpact"), target("impact_steel"));
        // Built like draco_meteor: a falling rock, then an after stage of impact, ring and steel
        // impact.
        on("meteor_mash").land(falling(st))
                .after(target("firepunch_target").tint(st), ground("ralrovio:ring").tint(st), target("impact_steel"));
    }

    // ----- ground
    static {
        // A wave plus a quake at 1.3 scale, a floor crack fitted to 1.2 blocks, and a dust cloud
        // fitted to 4 blocks at 40 percent and double speed.
        on("earthquake", "fissure").land(wave(0xD8A65A,
                ground("bulldoze_actorquake").scale(1.3F), ground("bulldoze_targetfloor").fit(1.2F),
                ground("seismictoss_targetdust").fit(4F).share(0.4F).speed(2F)));
        on("dig", "lands_wrath")
                .land(ground("mudsport_actor").scale(0.9F), ground("eruption_targetrocks").scale(0.6F),
                        ground("impact_ground").scale(1.3F));
        on("bonemerang", "bone_rush").head(new Sprite(BONE, 1F, -1, 28F, false))
                .land(target("impact_normal"), target("hit").scale(0.6F));
        on("mud_shot").cast(self("mudbomb_actorfling")).head(MUD, 1F).trail(TRAIL_DUST, 2F)
                .land(target("mudbomb_target").scale(0.6F), target("impact_ground"));
        on("mud_bomb").cast(self("mudbomb_actorfling")).head(MUD, 1.3F).trail(TRAIL_DUST, 2F)
                .land(target("mudbomb_target"), target("mudbomb_targetdust"));
        on("sand_tomb", "thousand_waves")
                .land(ground("sandattack_impact"), ground("sandattack_impactresidual"))
                .zone(ground("sandattack_impactresidual"), ground("sandattack_impact").scale(0.6F));
        on("bulldoze", "high_horsepower").land(
                ground("bulldoze_actorquake").fit(2.6F), ground("bulldoze_targetfloor").fit(1.2F));
        on("earth_power", "precipice_blades")
                .land(ground("eruption_targetrocks").scale(0.6F), ground("ralrovio:pillar").tint(0xD8A65A).fit(1F),
                        ground("bulldoze_actorquake").fit(2.6F));
        on("drill_run", "headlong_rush").cast(self("quickattack_dashlines").tint(0xD8A65A),
                feet("quickattack_dust").scale(1.2F))
                .land(target("impact_ground"), target("pound_target"));
    }

    // ----- ice
    static {
        on("icy_wind").land(target("icywind_target"));
        on("blizzard").land(wave(0xBBF0FF,
                ground("frostbreath_target").fit(2F), target("icywind_targetfrost").fit(2F)));
        on("ice_beam", "ice_burn").cast(self("icebeam_actorpilot"))
                .land(target("icebeam_target"), target("icebeam_targetburst"));
        // Reuses the meteor fall with a pale tint, and delays its landing steps by 0.5 s like
        // rock_slide.
        on("avalanche", "mountain_gale").land(ground("ralrovio:meteor").tint(0xC8F0FF).speed(1F),
                        ground("ralrovio:ring").tint(0xC8F0FF).in(0.5F),
                        target("icebeam_targetburst").in(0.5F).scale(0.7F), ground("iceshard_target").in(0.5F));
        // The ice head spins 8 degrees per tick and drops ice puffs every 2 ticks of dt.
        on("ice_shard", "triple_axel").cast(self("iceshard_actormist"))
                .head(head(ICE, 0.9F, -1).spinning(8F)).trail(TRAIL_ICE, 2F)
                .land(target("iceshard_target"), target("iceshard_targetmist"));
        on("icicle_spear", "glacial_lance")
                .head(head(ICE, 1.1F, -1).spinning(4F)).trail(TRAIL_ICE, 2F)
                .land(target("iceshard_target"), target("impact_ice"));
        on("powder_snow").cast(self("powdersnow_actor").speed(1.5F), self("powdersnow_actormist").speed(1.5F))
                .land(target("powdersnow_target"));
        on("sheer_cold").cast(self("frostbreath_actor").speed(1.6F).share(0.6F),
                self("frostbreath_actorsparkle").speed(1.6F))
                .land(target("frostbreath_target"), target("icywind_targetfrost"));
        on("aurora_beam", "glaciate").cast(self("aurorabeam_actorpilot"))
                .land(target("aurorabeam_target"), target("aurorabeam_targetburst"));
        on("ice_punch").land(target("icepunch_target"));
        on("ice_hammer").land(target("icepunch_target").scale(1.25F),
                ground("iceshard_target"));
    }

    // ----- psychic
    static {
        on("psychic").land(target("psychic_impact"), target("psychic_impactdots"),
                ground("psychic_target").speed(2F));
        on("confusion").cast(feet("confusion_actor"))
                .land(target("confusion_impact"), target("confusion_impactdots"));
        on("agility", "shift_gear").land(target("doubleteam_dashlines"), target("statup_actor"));
        on("calm_mind", "geomancy").land(target("statup_actor"), target("psychic_actordots"));
        on("psybeam", "psycho_boost").cast(self("psybeam_actorpilot"))
                .land(target("psybeam_target"), target("psybeam_targetburst"));
        on("zen_headbutt", "psyshield_bash").cast(self("quickattack_dashlines").tint(0xFF8FC0))
                .land(target("confusion_impact"), target("confusion_impactdots"), target("tackle_target"));
        on("hypnosis").cast(self("hypnosis_actor"))
                .land(target("hypnosis_targetimpact"), target("hypnosis_target"));
        on("dark_void").cast(self("hypnosis_actor").tint(0x806878))
                .land(target("hypnosis_targetimpact").tint(0x806878), target("sleep_actor"));
        on("dream_eater", "nightmare").cast(self("gigadrain_actordrainaccent").tint(0xFF8FC0))
                .land(target("psychic_impact"), target("sleep_actor"));
        on("glare").land(target("scaryface_actor").speed(2.4F), target("thunderwave_impact2"));
        // future_sight marks the ground on landing and keeps the pillar and psychic impact for its
        // after stage.
        on("future_sight").land(ground("ralrovio:ring").tint(0xFF8FC0),
                        target("psychic_actordots"))
                .after(ground("ralrovio:pillar").tint(0xFF8FC0).fit(1F), target("psychic_impact"), target("psychic_impactdots"));
        // Both psychic impacts are fitted to 3 blocks, so their scale follows radius over 3.
        on("psystrike").land(wave(0xFF8FC0,
                target("psychic_impact").fit(3F), target("psychic_impactdots").fit(3F)));
    }

    // ----- fairy
    static {
        // t is the fairy tint reused by this block.
        final int t = 0xFFC0F0;
        on("moonblast").head(head(WISH_STAR, 1.3F, -1).spinning(6F)).trail(TRAIL_STAR, 2F)
                .land(target("impact_fairy").scale(1.4F), ground("ralrovio:ring").tint(t).fit(1F), target("mysticalfire_targetsparkle").tint(t));
        on("dazzling_gleam").land(wave(t, target("shine_sparkle1").fit(1F),
                target("shine_sparkle2").fit(1F), target("aurorabeam_targetsparkle")));
        // The beam fallback is thinned hard: 12 percent of its particles, at 0.6 scale and 2.5
        // times speed.
        on("fleur_cannon").land(wave(t,
                target("angebeam|aurorabeam_targetsparkle").share(0.12F).scale(0.6F).speed(2.5F),
                target("shine_sparkle1").fit(1F), target("shine_sparkle2").fit(1F)));
        on("fairy_wind", "springtide_storm").head(head(SWIPE, 1.3F, t).spinning(30F))
                .trail(TRAIL_STAR, 3F)
                .land(target("impact_fairy"));
        on("draining_kiss", "lovely_kiss").head(head(STAR, 0.9F, t).spinning(10F)).trail(TRAIL_STAR, 2F)
                .land(target("infatuate_actor"), target("impact_fairy"));
        on("disarming_voice", "misty_explosion").cast(self("sing_actorwave").tint(t).speed(3F))
                .land(wave(t, target("impact_fairy").scale(1.3F)));
        on("play_rough", "spirit_break").land(target("hit").tint(t),
                target("scratch_target").tint(t), target("impact_fairy"));
    }

    // ----- ghost
    static {
        // The ghost ball head, tinted violet, drops smoke puffs every 1.5 ticks of dt.
        on("shadow_ball", "shadow_force").cast(self("shadowball_actorlaunch"))
                .head(head(GHOST_BALL, 1.3F, 0xB48CFF)).trail(TRAIL_SMOKE, 1.5F)
                .land(target("shadowball_targetimpact"), target("shadowball_targetimpactsplotch"), target("impact_ghost"));
        on("night_shade", "poltergeist")
                .land(target("shadowball_targetimpact").scale(0.7F),
                        target("impact_ghost").scale(1.3F), target("scaryface_gleam").scale(1.3F));
        on("lick").land(target("lick_target"), target("lick_targetsplash"));
        on("spirit_shackle").land(target("lick_target").tint(0xB48CFF), target("impact_ghost"));
        // The hand is a target step, so it appears at the target point rather than at the caster.
        on("shadow_claw").cast(target("shadowclaw_hand")).land(target("shadowclaw_target"));
        on("spectral_thief").land(target("shadowclaw_target").scale(1.2F),
                target("gigadrain_actorhit").tint(0xB48CFF));
        on("confuse_ray").cast(self("mysticalfire_actormotilesparkle"))
                .land(target("confused_actor"), target("impact_ghost"));
        on("curse").land(target("statdown_actor"), target("impact_ghost"),
                target("scaryface_actor").speed(2.4F));
        on("hex", "infernal_parade").land(target("shadowball_targetblob").tint(0xB48CFF),
                target("impact_ghost"), target("willowisp_actorwisp"));
        on("shadow_sneak", "phantom_force")
                .cast(self("quickattack_dashlines").tint(0xB48CFF),
                        feet("shadowball_targetsplotching"))
                .land(target("shadowball_targetflaring"), target("impact_ghost"));
    }

    /**
     * Both names were registered in one on() call, so these two constants hold the same Look, and
     * drawShots compares against them by identity. They are read after the static blocks that fill
     * LOOKS because they come later in the file.
     */
    private static final Look TRI_ATTACK = LOOKS.get("tri_attack");
    private static final Look TECHNO_BLAST = LOOKS.get("techno_blast");
    /** Heads the tri-attack moves cycle through by shot id: fire, electric, ice. */
    private static final Sprite[] TRI_HEADS = {
            head(FLAME, 1.3F, -1),
            head(ELECTRIC, 1.3F, -1),
            head(ICE, 1.1F, -1).spinning(8F)
    };

    /**
     * Goes from fx id to move name through the catalog, then to a look. Unknown fx ids and moves
     * without a look both give null.
     */
    private static Look look(int fx) {
        String move = HordeCatalog.moveOfFx(fx);
        return move == null ? null : LOOKS.get(move);
    }

    /**
     * Returns null for an unregistered name or for null, which line relies on when moveOfBeam has
     * no match.
     */
    private static Look named(String move) {
        return LOOKS.get(move);
    }

    /** A move's type from its catalog entry, or the fallback. */
    private static int typeOf(int fx, int fallback) {
        // Falls back when the fx has no move, or when HordeTypes.index gives a negative index for
        // the move's type.
        String move = HordeCatalog.moveOfFx(fx);
        if (move != null) {
            int type = HordeTypes.index(HordeCatalog.get(move).type());
            if (type >= 0) return type;
        }
        return fallback;
    }

    /** The type's impact effect. */
    private static String impact(int type) {
        // Builds the impact id from the type's name: type 1 gives "impact_fire".
        return "impact_" + TYPE_NAMES[type];
    }

    /** Default landing steps for a strike, by style and type, cached. */
    private static Step[] strikeDefault(int style, int type) {
        // Cached under style times 100 plus type, so style 4 with type 5 uses key 405; types below
        // 18 keep the keys distinct. Styles 1 to 3 pair a tinted bite, hit or scratch with the
        // impact; 4 is a pillar with ground impact and ring; 5 falls; 6 waves; 7 stat-up; 8 heals;
        // 9 stat-down. Any other style, including 0, gives an enlarged impact with a ring and a
        // small hit. The cached arrays are shared, so callers copy a step before editing it.
        return LAND_DEFAULTS.computeIfAbsent(style * 100 + type, k -> {
            int c = TINT[type];
            String id = impact(type);
            return switch (style) {
                case 1 -> new Step[]{target("bite_target").tint(c), target(id)};
                case 2 -> new Step[]{target("hit").tint(c), target(id)};
                case 3 -> new Step[]{target("scratch_target").tint(c), target(id)};
                case 4 -> new Step[]{ground("ralrovio:pillar").tint(c).fit(1F),
                        ground(id).scale(1.5F), ground("ralrovio:ring").tint(c).fit(1F)};
                case 5 -> falling(c);
                case 6 -> wave(c, target(id).scale(1.3F));
                case 7 -> new Step[]{target("statup_actor").tint(c), target(id)};
                case 8 -> new Step[]{target("heal_circles"), target("heal_sparkles")};
                case 9 -> new Step[]{target(id), target("statdown_actor").tint(c)};
                default -> new Step[]{target(id).scale(1.5F),
                        ground("ralrovio:ring").tint(c).fit(1F), target("hit").tint(c).scale(0.7F)};
            };
        });
    }

    /**
     * Grows by one entry for each style and type pair strikeDefault first meets.
     */
    private static final Map<Integer, Step[]> LAND_DEFAULTS = new HashMap<>();
    /**
     * Empty step list for cone styles with no cast effect.
     */
    private static final Step[] NONE = {};

    // ==================================================================
    //  Playback
    // ==================================================================

    /** Base size multiplier for steps without a fit radius. */
    private static final float BASE_SCALE = 1.35F;

    /**
     * Null arrays, from a look lacking that stage, are skipped. Steps start in array order, but
     * each applies its own delay.
     */
    private static void play(HordeClientState st, Step[] steps,
                             float ox, float oy, float oz, float tx, float ty, float tz, float radius) {
        if (steps == null) return;
        for (Step s : steps) play(st, s, ox, oy, oz, tx, ty, tz, radius);
    }

    /**
     * ox, oy, oz is the caster or origin point and tx, ty, tz the target. radius drives the sizing
     * below.
     */
    private static void play(HordeClientState st, Step s,
                             float ox, float oy, float oz, float tx, float ty, float tz, float radius) {
        // Steps at the caster are aimed toward the target.
        boolean chestOut = false;
        float x, y, z;
        switch (s.at) {
            // Targets lift 0.9 and ground steps 0.05, mirroring the chest and feet offsets at the
            // caster.
            case AT_SELF -> { x = ox; y = oy + 0.9F; z = oz; chestOut = true; }
            case AT_FEET -> { x = ox; y = oy + 0.05F; z = oz; chestOut = true; }
            case ON_GROUND -> { x = tx; y = ty + 0.05F; z = tz; }
            default -> { x = tx; y = ty + 0.9F; z = tz; }
        }
        // "a|b" plays a when it can be drawn, otherwise b.
        String id = s.effect;
        // For "heatransmoke|lavaplume_actorsmoke", heatransmoke plays when HordeSnow.drawable
        // accepts it, otherwise the lava smoke. Only the first bar splits the id.
        int bar = id.indexOf('|');
        if (bar >= 0) {
            String head = id.substring(0, bar);
            id = HordeSnow.drawable(head) ? head : id.substring(bar + 1);
        }
        // The last two arguments pass the horizontal offset from origin to target as a facing.
        // When no emitter comes back, the step is dropped with nothing else applied.
        HordeSnow.Emitter e = st.snow.play(id, x, y, z, tx - ox, tz - oz);
        if (e == null) return;
        if (s.delay > 0F) e.delay = s.delay;
        // Only caster steps are aimed, and only when the target differs horizontally, since with
        // no horizontal offset there is no direction. The aim height uses the same lift as the
        // step itself.
        if (chestOut && (tx != ox || tz != oz)) HordeSnow.aim(e, tx, ty + (s.at == AT_FEET ? 0.05F : 0.9F), tz);
        e.speed = s.speed;
        e.amount = s.amount;
        // Three sizing cases. Area steps such as the nova keep their scale and get a size of twice
        // the radius. Fitted steps scale by radius over fit, never below half: fit 2 at radius 3
        // gives 1.5 times and size 4. All others take their scale times 1.35, and a size of twice
        // the radius held between 1 and 2.5: radius 0.5 gives 1, radius 3 gives 2.5.
        if (s.area) {
            e.scale = s.scale;
            e.size = radius * 2F;
        } else if (s.fit > 0F) {
            // Scale from the radius the effect was drawn for to the requested one.
            e.scale = s.scale * Math.max(0.5F, radius / s.fit);
            // Size stays at the fitted diameter; only the scale carries the requested radius.
            e.size = s.fit * 2F;
        } else {
            e.scale = s.scale * BASE_SCALE;
            e.size = class_3532.method_15363(radius * 2F, 1F, 2.5F);
        }
        // -1 means no tint. Black (0) is still a valid tint because the test is >= 0.
        if (s.tint >= 0) HordeSnow.tint(e, s.tint);
    }

    // ==================================================================
    //  Projectiles
    // ==================================================================

    /** A shot leaves the caster: cast sound and cast steps. */
    static void launch(HordeClientState st, HordeClientState.Projectile p) {
        // Local positions are made world positions by adding the state's cx and cz. The cast sound
        // plays even when no visual follows.
        float sx = (float) (st.cx + p.x), sz = (float) (st.cz + p.z), sy = (float) st.projectileY(p);
        HordeMoveSounds.cast(p.fx, sx, sz);
        Look look = look(p.fx);
        // Cast visuals are skipped below half particle density.
        if (look == null || look.cast == null || st.snow.density() < 0.5F) return;
        // The cast aims six blocks ahead along the shot's horizontal velocity. A shot with almost
        // no speed aims along +x.
        float sp = class_3532.method_15355(p.vx * p.vx + p.vz * p.vz);
        float ex = sp > 1e-4F ? p.vx / sp : 1F, ez = sp > 1e-4F ? p.vz / sp : 0F;
        // Radius 1 gives unfitted cast steps a size of 2.
        play(st, look.cast, sx, sy, sz, sx + ex * 6F, sy, sz + ez * 6F, 1F);
    }

    /** A shot ends: its landing steps, or the type's impact and a tinted hit. */
    static void land(HordeClientState st, HordeClientState.Projectile p) {
        // Landing position uses the same world conversion as launch.
        float lx = (float) (st.cx + p.x), lz = (float) (st.cz + p.z), ly = (float) st.projectileY(p);
        int type = shotType(p);
        // Shots that expire with little life left only get a small impact.
        if (p.life <= 1F) {
            // Shots ending with life at or below 1 only get a half-scale type impact, drawn above
            // half density. They use neither the impact budget nor a sound.
            if (st.snow.density() > 0.5F)
                play(st, target(impact(type)).scale(0.5F), lx, ly, lz, lx, ly, lz, 1F);
            return;
        }
        // Post-decrement: every call charges the budget, even once it is spent, and the full
        // landing plays only while the value before the call was positive.
        if (st.vfx.impactBudget-- <= 0) return;
        Look look = look(p.fx);
        if (look != null && look.land != null) {
            // Landing radius is 0.5 plus the shot size, so a size-1 shot sizes its steps for a
            // 1.5-block radius.
            play(st, look.land, lx, ly, lz, lx, ly, lz, 0.5F + p.size);
        } else {
            play(st, new Step[]{
                    target(impact(type)),
                    target("hit").tint(TINT[type]).scale(0.6F)}, lx, ly, lz, lx, ly, lz, 0.5F + p.size);
        }
        // Only friendly shots play a landing sound.
        if (!p.hostile) HordeMoveSounds.land(p.fx, type, lx, lz);
    }

    /** A shot in flight: the move's own trail, or the type's fallback trail. */
    static void trail(HordeClientState st, HordeClientState.Projectile p, float dt) {
        // Hostile shots leave no trail.
        if (p.hostile) return;
        Look look = look(p.fx);
        int type = shotType(p);
        String script;
        float every;
        // A look's own trail uses its own interval. The type fallback puffs every 3 ticks of dt.
        if (look != null && look.trail != null) {
            script = look.trail;
            every = look.trailEvery;
        } else if (look != null && look.head != null) {
            return;                       // a move with its own head and no trail leaves none.
        } else {
            script = TRAIL[type];
            every = 3F;
        }
        // The clock resets to zero instead of subtracting the interval, so the leftover fraction
        // is dropped. It also resets when low density skips the puff.
        p.trailClock += dt;
        if (p.trailClock < every) return;
        p.trailClock = 0F;
        if (st.snow.density() < 0.4F) return;
        float px = (float) (st.cx + p.x), pz = (float) (st.cz + p.z);
        // Puffs spawn 0.9 above the shot's height, the same height drawShots uses for the head.
        float py = (float) st.projectileY(p) + 0.9F;
        HordeSnow.Emitter e = st.snow.play(script, px, py, pz, p.vx, p.vz);
        // Only the dot and smoke trails are recolored to the type tint; the others keep their own
        // gradients.
        if (e != null && usesTint(script)) HordeSnow.tint(e, TINT[type]);
    }

    /** Fallback trails that take the type's tint. */
    private static boolean usesTint(String script) {
        return script.equals(TRAIL_DOTS) || script.equals(TRAIL_SMOKE);
    }

    /** The type a shot shows, from its typed kind, its fixed kind, or its move. */
    private static int shotType(HordeClientState.Projectile p) {
        // Typed kinds from 64 up get their type from HordeNet.typedType with base 64. Kinds 20 to
        // 36 map to fixed table indices, such as 25 to fire (1) and 24 to water (2). Anything else
        // takes the type of the shot's move, or normal (0).
        if (p.kind >= 64) return HordeNet.typedType(64, p.kind);
        return switch (p.kind) {
            case 20 -> 13;
            case 21 -> 7;
            case 22 -> 12;
            case 23 -> 10;
            case 24 -> 2;
            case 25 -> 1;
            case 26 -> 5;
            case 27 -> 0;
            case 28 -> 4;
            case 29 -> 6;
            case 30 -> 8;
            case 31 -> 9;
            case 32 -> 11;
            case 33 -> 14;
            case 34 -> 15;
            case 35 -> 16;
            case 36 -> 17;
            default -> typeOf(p.fx, 0);
        };
    }

    /** Draws the head of every friendly shot in flight. */
    static void drawShots(HordeClientState st, double camX, double camZ) {
        // Walks the live projectile map each frame, so the heads follow whatever the state holds
        // at that moment.
        for (HordeClientState.Projectile p : st.projectiles.values()) {
            if (p.hostile) continue;     // hostile shots are drawn by the threat pass.
            float sx = (float) (st.cx + p.x - camX), sz = (float) (st.cz + p.z - camZ);
            // Skips shots more than 90 blocks from the camera horizontally, comparing squared
            // distance with 90 squared.
            if (sx * sx + sz * sz > 90f * 90f) continue;
            // A shot with negative life fades over four units: at life -2 it draws at half alpha,
            // and at -4 or below it is skipped. Kind 13 never fades.
            float fade = p.life < 0 && p.kind != 13 ? Math.max(0F, 1F + p.life / 4F) : 1F;
            if (fade <= 0F) continue;
            Look look = look(p.fx);
            int type = shotType(p);
            // Head choice, in order: the look's own head; for the shared tri-attack look,
            // TRI_HEADS by shot id modulo 3 (id 5 flies as ice, id 7 as electric); otherwise the
            // type default.
            Sprite spr = look != null && look.head != null ? look.head
                    : (look == TRI_ATTACK || look == TECHNO_BLAST) ? TRI_HEADS[Math.floorMod(p.id, 3)]
                    : defaultHead(p, type);
            if (spr == null) continue;
            // Heads grow from 45 percent at age 0 to full size at about two ticks of age.
            float grow = Math.min(1F, 0.45F + p.age * 0.28F);
            // Example: sprite size 1.1 and shot size 0.5 give 1.1 x 1.25 x 0.39, about 0.54 blocks
            // at full growth.
            float size = spr.size * 1.25F * (0.14F + p.size * 0.5F) * grow;
            int a = (int) (255 * fade);
            // The fade sets the alpha in the top byte. A negative tint draws as white, so the
            // texture's colors show.
            int col = (a << 24) | (spr.tint >= 0 ? spr.tint : 0xFFFFFF);
            float ax = (float) (st.cx + p.x), az = (float) (st.cz + p.z);
            float ay = (float) st.projectileY(p) + 0.9F;
            // Age in ticks over 20 gives the flipbook time in seconds.
            float age = p.age / 20F;
            // Aligned heads need a flight direction, so a shot with almost no speed is not drawn.
            // The length is 1.6 times size, negative when flipped, and the width 0.8 times size.
            if (spr.aligned) {
                float sp = class_3532.method_15355(p.vx * p.vx + p.vz * p.vz);
                if (sp < 1e-4F) continue;
                st.snow.aligned(spr.picture, ax, ay, az, p.vx / sp, 0F, p.vz / sp,
                        (spr.flipped ? -1.6F : 1.6F) * size, size * 0.8F, col, age);
            } else {
                // Spinning heads turn spin degrees per tick of age, offset 37 degrees per shot id
                // so shots fired together do not turn in step.
                st.snow.picture(spr.picture, ax, ay, az, size,
                        spr.spin == 0F ? 0F : spr.spin * p.age + p.id * 37, col, age);
            }
        }
    }

    /** The type head for a shot without a look of its own, by typed style. */
    private static Sprite defaultHead(HordeClientState.Projectile p, int type) {
        // Untyped kinds always use the orb. Typed styles map 0 to dart, 2 to blade, 3 to chunk, 4
        // to a plain bubble and 5 to a type-tinted spinning swipe; style 1 and any other style use
        // the orb. Styles 4 and 5 build a new Sprite on each call.
        if (p.kind < 64) return ORB[type];
        return switch (HordeNet.typedStyle(64, p.kind)) {
            case 0 -> DART[type];
            case 2 -> BLADE[type];
            case 3 -> CHUNK[type];
            case 4 -> head(BUBBLE, 1F, 0xFFFFFF);
            case 5 -> head(SWIPE, 1.7F, TINT[type]).spinning(30F);
            default -> ORB[type];
        };
    }

    // ==================================================================
    //  Strikes, lines and cones by sim kind
    // ==================================================================

    /** The move whose look stands in for an untyped strike kind. */
    private static String moveOfStrike(int kind) {
        // Kinds without an entry give null. isMove then counts such a strike as a move only if fx
        // or a typed kind says so.
        return switch (kind) {
            case 1 -> "thunder_shock";
            case 2 -> "earthquake";
            case 3 -> "fire_blast";
            case 4 -> "moonblast";
            case 6 -> "explosion";
            case 7 -> "body_slam";
            case 9 -> "thunder";
            case 10 -> "fissure";
            case 11 -> "leaf_storm";
            case 12 -> "blizzard";
            case 16 -> "dig";
            case 17 -> "rock_slide";
            case 18 -> "avalanche";
            case 19 -> "night_shade";
            case 20 -> "psychic";
            case 21 -> "giga_drain";
            case 22 -> "discharge";
            case 23 -> "hyper_voice";
            case 24 -> "dazzling_gleam";
            case 25 -> "surf";
            case 26 -> "sludge_bomb";
            default -> null;
        };
    }

    static boolean isMove(int kind, int fx) {
        // True when the event carries a move fx, a typed kind (64 and up), or an untyped kind
        // listed in moveOfStrike.
        return fx > 0 || kind >= 64 || moveOfStrike(kind) != null;
    }

    static void strike(HordeClientState st, int fx, int shotKind, float x, float y, float z,
                       float radius, float cx, float cz) {
        Look look = look(fx);
        // For typed kinds (64 and up), type and style come from the kind. Otherwise the type comes
        // from the fx's move, or normal, and the style is 0.
        int type = shotKind >= 64 ? HordeNet.typedType(64, shotKind) : typeOf(fx, 0);
        int style = shotKind >= 64 ? HordeNet.typedStyle(64, shotKind) : 0;
        // Untyped kinds borrow the look, type and sound of a stand-in move.
        int cue = fx;
        // An untyped kind without a look of its own borrows a listed move's look, type and sound
        // id. For example, kind 2 plays as earthquake with earthquake's type and fx.
        if (look == null && shotKind < 64) {
            String shotMove = moveOfStrike(shotKind);
            look = shotMove == null ? null : named(shotMove);
            if (shotMove != null) {
                type = HordeTypes.index(HordeCatalog.get(shotMove).type());
                cue = HordeCatalog.moveFx(shotMove);
            }
        }
        // Radius is raised to at least 0.5 before any sizing.
        radius = Math.max(0.5F, radius);
        // The strike budget is charged on every call, as in land. When it is spent, only the first
        // landing step plays.
        boolean full = st.vfx.strikeBudget-- > 0;
        // Steps anchor at cx, cz at the ground height there and target x, y, z.
        float cyFloor = (float) st.groundY(cx, cz);
        // Three branches. A look with a head gets a ring and a fitted type impact. A look with an
        // after stage and a style other than 5 or 9 plays only its after steps. Anything else
        // plays the look's land or strikeDefault, with cast steps first while budget remains.
        boolean config = look != null && look.head != null;
        // Moves with a flying head only mark the hit with a ring and the type's impact.
        if (config) {
            play(st, new Step[]{
                    ground(RING).tint(TINT[type]),
                    target(impact(type)).fit(1F),
            }, cx, cyFloor, cz, x, y, z, radius);
        } else if (look != null && look.after != null && style != 5 && style != 9) {
            play(st, look.after, cx, cyFloor, cz, x, y, z, radius);
        } else {
            Step[] land = look != null && look.land != null ? look.land : strikeDefault(style, type);
            if (full) {
                if (look != null && look.cast != null) play(st, look.cast, cx, cyFloor, cz, x, y, z, radius);
                play(st, land, cx, cyFloor, cz, x, y, z, radius);
            } else if (land.length > 0) {
                play(st, land[0], cx, cyFloor, cz, x, y, z, radius);
            }
        }
        // Strikes of radius 5 or more call HordeClient.shake, except for the stat-up (7) and heal
        // (8) styles.
        if (style != 7 && style != 8 && radius >= 5F) HordeClient.shake(0.3F, 6);
        // Sound trace: a head look plays only the landing sound, and a look without after plays
        // both. With after, styles 5 and 9 play only the cast sound, while other styles play only
        // the landing sound.
        boolean later = look != null && look.after != null;
        boolean second = later && style != 5 && style != 9;
        if (!config && !second) HordeMoveSounds.cast(cue, cx, cz);
        if (config || !later || second) HordeMoveSounds.land(cue, type, x, z);
    }

    /** The move whose look stands in for an untyped beam kind. */
    private static String moveOfBeam(int shotKind) {
        // Untyped beam kinds 1 to 3 borrow these looks. Others give null, and named(null) then
        // finds no look.
        return switch (shotKind) {
            case 1 -> "hyper_beam";
            case 2 -> "solar_beam";
            case 3 -> "ice_beam";
            default -> null;
        };
    }

    /**
     * x, z is the caster, ground its floor height, angle the heading, and length and width the
     * beam's size.
     */
    static void line(HordeClientState st, int fx, int shotKind, float x, float ground, float z,
                     float angle, float length, float width) {
        Look look = look(fx);
        // Typed beam kinds start at 16 and are split by HordeNet with base 16. Untyped kinds below
        // 16 may borrow a look from moveOfBeam.
        if (look == null && shotKind < 16) look = named(moveOfBeam(shotKind));
        int style = shotKind >= 16 ? HordeNet.typedStyle(16, shotKind) : 0;
        int type = shotKind >= 16 ? HordeNet.typedType(16, shotKind)
                : look == named("ice_beam") ? 5 : look == named("solar_beam") ? 3 : 0;
        // When the fx maps to a catalog move, its type overrides the one picked from the kind.
        type = typeOf(fx, type);
        // The sound id comes from the borrowed beam move only when no fx was given.
        int cue = fx <= 0 && moveOfBeam(shotKind) != null ? HordeCatalog.moveFx(moveOfBeam(shotKind)) : fx;
        float c = class_3532.method_15362(angle), s = class_3532.method_15374(angle);
        float start = Math.min(0.5F, length * 0.25F);
        float sx = x + c * start, sz = z + s * start;
        float ex = x + c * length, ez = z + s * length;
        // The end point takes the ground height there, so the landing sits on the floor even on
        // slopes.
        float ey = (float) st.groundY(ex, ez);
        boolean full = st.vfx.strikeBudget-- > 0;
        // Half width, held between 0.15 and 2.
        float hw = class_3532.method_15363(width * 0.5F, 0.15F, 2F);
        switch (style) {
            // Style 1 dashes along the line, style 2 runs water along the ground, and every other
            // style is a beam.
            case 1 -> {
                // Dash: cast steps, a streak along the line, and trail puffs on the ground.
                Step[] fly = look != null && look.cast != null ? look.cast : new Step[]{
                        self("quickattack_dashlines").tint(TINT[type]), feet("quickattack_dust")};
                play(st, fly, sx, ground, sz, ex, ey, ez, hw);
                play(st, self(STREAK).tint(TINT[type]).scale(Math.max(1F, hw)).speed(1F),
                        sx, ground, sz, ex, ey, ez, hw);
                if (full) {
                    // One puff per 1.8 blocks, at most six, spaced evenly between the ends: length
                    // 8 gives four puffs at 1.6, 3.2, 4.8 and 6.4 blocks, started 0.03 s apart.
                    // Each plays the type's trail script as a target step at its own ground
                    // height.
                    int panes = Math.min(6, (int) (length / 1.8F));
                    for (int i = 1; i <= panes; i++) {
                        float t = length * i / (panes + 1);
                        float pxp = x + c * t, pzp = z + s * t;
                        float pyp = (float) st.groundY(pxp, pzp);
                        play(st, target(TRAIL[type]).in(i * 0.03F),
                                pxp, pyp, pzp, pxp, pyp, pzp, 1F);
                    }
                }
            }
            case 2 -> {
                // Water line: splashes staggered along the ground.
                if (look != null && look.cast != null)
                    play(st, look.cast, sx, ground, sz, ex, ey, ez, hw);
                if (full) {
                    // One splash per 1.5 blocks, at most six: length 8 gives five at steps of 8/6
                    // blocks, each 0.05 s after the previous, scaled 0.9 plus 0.4 times the half
                    // width.
                    int panes = Math.min(6, (int) (length / 1.5F));
                    for (int i = 1; i <= panes; i++) {
                        float t = length * i / (panes + 1);
                        float pxp = x + c * t, pzp = z + s * t;
                        float pyp = (float) st.groundY(pxp, pzp);
                        play(st, ground("waterpulse_targetsplash").in(i * 0.05F)
                                .scale(0.9F + hw * 0.4F), pxp, pyp, pzp, pxp, pyp, pzp, 1F);
                        play(st, ground("watergun_targetfoam").in(i * 0.05F)
                                .scale(0.9F + hw * 0.4F), pxp, pyp, pzp, pxp, pyp, pzp, 1F);
                    }
                }
            }
            default -> {
                // Beam: cast steps widened to the beam's width.
                Step[] casting = look != null && look.cast != null ? look.cast : new Step[]{
                        self("psybeam_actorpilot").tint(TINT[type]), self("psybeam_actorspray").tint(TINT[type])};
                // Widening is 2.4 times the width, held between 1.5 and 3.6. Dividing by
                // BASE_SCALE cancels the 1.35 that play applies to unfitted steps, so at width 1
                // each cast step plays at exactly 2.4 times its own scale. The steps are copied
                // because the cast arrays are shared.
                float widen = class_3532.method_15363(width * 2.4F, 1.5F, 3.6F);
                for (Step step : casting) {
                    Step t = step.copy();
                    t.scale = step.scale * widen / BASE_SCALE;
                    play(st, t, sx, ground, sz, ex, ey, ez, hw);
                }
            }
        }
        // Landing steps play at the end point, sized for the half width plus 0.5; without budget,
        // only the first plays.
        Step[] bites = look != null && look.land != null ? look.land : new Step[]{
                target(impact(type)).scale(1.2F), target("hit").tint(TINT[type]).scale(0.7F)};
        if (full) play(st, bites, sx, ground, sz, ex, ey, ez, hw + 0.5F);
        else if (bites.length > 0) play(st, bites[0], sx, ground, sz, ex, ey, ez, hw + 0.5F);
        // Sounds always play: the cast at the caster and the landing at the end point.
        HordeMoveSounds.cast(cue, x, z);
        HordeMoveSounds.land(cue, type, ex, ez);
    }

    static void cone(HordeClientState st, int fx, int shotKind, float x, float ground, float z,
                     float angle, float range, float half) {
        Look look = look(fx);
        // Untyped cone kind 2 is a fire breath: flamethrower look, style 1, type fire. Any other
        // untyped kind below 16 is a steel swing: iron_tail look, style 0, type 16.
        if (look == null && shotKind < 16) look = named(shotKind == 2 ? "flamethrower" : "iron_tail");
        int style = shotKind >= 16 ? HordeNet.typedStyle(16, shotKind)
                : shotKind == 2 ? 1 : 0;
        int type = shotKind >= 16 ? HordeNet.typedType(16, shotKind)
                : shotKind == 2 ? 1 : 16;
        type = typeOf(fx, type);
        // As in line, the borrowed move gives the sound id only when no fx was given.
        int cue = fx <= 0 && shotKind < 16 ? HordeCatalog.moveFx(shotKind == 2 ? "flamethrower" : "iron_tail") : fx;
        float c = class_3532.method_15362(angle), s = class_3532.method_15374(angle);
        // tx, tz is the cone's tip on its center line at full range.
        float tx = x + c * range, tz = z + s * range;
        float ty = (float) st.groundY(tx, tz);
        boolean full = st.vfx.strikeBudget-- > 0;
        // Default casts by style: 1 a tinted flamethrower, 2 a tinted thundershock, anything else
        // none.
        Step[] blast = look != null && look.cast != null ? look.cast : switch (style) {
            case 1 -> new Step[]{
                    self("flamethrower_actor").tint(TINT[type]).speed(1.8F)};
            case 2 -> new Step[]{
                    self("thundershock_actor").tint(TINT[type])};
            default -> NONE;
        };
        Step[] bites = look != null && look.land != null ? look.land : switch (style) {
            case 1 -> new Step[]{target(impact(type))};
            case 2 -> new Step[]{
                    target("hit").tint(TINT[type]).scale(0.6F), target(impact(type))};
            default -> new Step[]{
                    target("aerialace_targetcut1").tint(TINT[type]), target(impact(type))};
        };
        // The side casts point 0.6 times the half angle off center, so a half angle of 0.5 puts
        // them 0.3 radians out. Each copy keeps 40 percent of the particles.
        if (style == 1 && half > 0.2F && full) {
            // A wide breath plays three thinner casts across the cone.
            for (int k = -1; k <= 1; k++) {
                float ang = angle + k * half * 0.6F;
                float kx = x + class_3532.method_15362(ang) * range;
                float kz = z + class_3532.method_15374(ang) * range;
                for (Step step : blast) {
                    Step t = step.copy();
                    t.amount = step.amount * 0.4F;
                    play(st, t, x, ground, z, kx, (float) st.groundY(kx, kz), kz, 1F);
                }
            }
        } else {
            play(st, blast, x, ground, z, tx, ty, tz, 1F);
        }
        // Landing marks sit at 72 percent of the range.
        float near = range * 0.72F;
        // Wide swings land up to three marks spread over the cone.
        int bitesOut = style == 0 && full ? Math.min(3, 1 + (int) (half * 2.2F)) : 1;
        // Only swings (style 0) with budget spread marks: a half angle of 0.5 gives 1 + 1 = 2
        // marks, 1.0 gives 3, and 3 is the cap. With three marks the offsets are -0.65, 0 and
        // +0.65 times the half angle; with two, -0.65 and +0.65.
        for (int i = 0; i < bitesOut; i++) {
            float ang = angle + (bitesOut == 1 ? 0F : (i / (float) (bitesOut - 1) - 0.5F) * half * 1.3F);
            float px = x + class_3532.method_15362(ang) * near;
            float pz = z + class_3532.method_15374(ang) * near;
            float py = (float) st.groundY(px, pz);
            for (Step step : bites) {
                if (!full && step != bites[0]) continue;   // without budget only the first step plays.
                Step t = step.copy();
                // Marks scale with 0.3 times the range, never below 1, so a 5-block cone draws
                // them at 1.5 times. Each further mark waits another 0.06 s.
                t.scale = step.scale * Math.max(1F, range * 0.3F);
                if (bitesOut > 1) t.delay = step.delay + i * 0.06F;
                play(st, t, x, ground, z, px, py, pz, 1F);
            }
        }
        HordeMoveSounds.cast(cue, x, z);
        HordeMoveSounds.land(cue, type, tx, tz);
    }

    /** A zone opens: its move's landing steps and sounds. */
    static void zoneStart(HordeClientState st, HordeTypedFx.Zone z) {
        // Zone positions are local and shifted by the state's cx and cz. Landing steps are sized
        // to the full zone radius, and the sounds play even without a look.
        double wx = st.cx + z.x, wz = st.cz + z.z;
        float cx = (float) wx, cz = (float) wz;
        float cy = (float) st.groundY(wx, wz);
        Look look = look(z.fx);
        if (look != null && look.land != null) play(st, look.land, cx, cy, cz, cx, cy, cz, z.radius);
        HordeMoveSounds.cast(z.fx, cx, cz);
        HordeMoveSounds.land(z.fx, z.type, cx, cz);
    }

    /** A zone lasting: its steps replay at random points inside it, faster for larger zones. */
    static void zoneTick(HordeClientState st, HordeTypedFx.Zone z, float dt) {
        // The gap is 8 divided by half the radius, held between 0.6 and 1.6: radius 1 gives about
        // 13.3, radius 2 gives 8, and 3.2 or more gives 5, in units of dt. Nothing plays before
        // the zone reaches 6 ticks, and the accumulator resets even when low density skips the
        // replay.
        z.emit += dt;
        float gap = 8F / Math.max(0.6F, Math.min(1.6F, z.radius * 0.5F));
        if (z.emit < gap || z.ticks < 6F) return;
        z.emit = 0F;
        if (st.snow.density() < 0.3F) return;
        double wx = st.cx + z.x, wz = st.cz + z.z;
        float radius = z.radius;
        Look look = look(z.fx);
        Step[] churn = look != null && look.zone != null ? look.zone : zoneDefault(z);
        // Each step picks its own point. Taking the square root of a uniform random spreads points
        // evenly over a disc of 0.7 times the radius instead of bunching them at the center. Steps
        // are sized for the radius capped at 3.
        for (Step step : churn) {
            float a = HordeMolang.random() * TAU;
            float d = class_3532.method_15355(HordeMolang.random()) * radius * 0.7F;
            float x = (float) wx + class_3532.method_15362(a) * d, zz = (float) wz + class_3532.method_15374(a) * d;
            float y = (float) st.groundY(x, zz);
            play(st, step, x, y, zz, x, y, zz, Math.min(radius, 3F));
        }
    }

    private static Step[] zoneDefault(HordeTypedFx.Zone z) {
        // Cached under kind times 100 plus type. Kind 1 gives a thin tinted gas, 2 the type
        // impact, 3 a tinted gust fitted to the radius, and any other kind the impact plus the
        // type's trail script.
        return ZONE_DEFAULTS.computeIfAbsent(z.kind * 100 + z.type, k -> {
            String id = impact(z.type);
            int c = TINT[z.type];
            return switch (z.kind) {
                case 1 -> new Step[]{target("poisongas_target").tint(c).share(0.3F)};
                case 2 -> new Step[]{ground(id)};
                case 3 -> new Step[]{ground(GUST).tint(c).fit(1F)};
                default -> new Step[]{ground(id), ground(TRAIL[z.type])};
            };
        });
    }

    /**
     * Grows by one entry for each zone kind and type pair zoneDefault first meets.
     */
    private static final Map<Integer, Step[]> ZONE_DEFAULTS = new HashMap<>();

    // ==================================================================
    //  Hostile threats: a ground mark, a streak and an orb per shot.
    // ==================================================================

    private static HordeSnow.Picture threat(int cel) {
        // Each threat picture is one 32-pixel cell of a 160 by 32 sheet, picked at u = cel times
        // 32; cels 0 to 4 cover all five.
        return new HordeSnow.Picture("ralrovio", "hostile_orb", 160, 32, 32, 32, 0, 0, 1, 0F).from(cel * 32, 0);
    }

    private static final HordeSnow.Picture THREAT_DISC = threat(0);
    private static final HordeSnow.Picture THREAT_BALL = threat(1);
    private static final HordeSnow.Picture THREAT_GLOW = threat(2);
    private static final HordeSnow.Picture THREAT_RING = threat(3);
    private static final HordeSnow.Picture THREAT_STREAK = threat(4);
    /**
     * Dark color drawn beneath the colored layers of marks, streaks and orbs as an edge.
     */
    private static final int THREAT_EDGE = 0x12040F;
    private static final float THREAT_RADIUS = 0.5F;
    /**
     * Milliseconds a windup orb takes to reach full size.
     */
    private static final float WINDUP_GROW = 500F;
    private static final int WINDUP_COLOR = 0xFF2A20;

    /**
     * A lobbed shot from (x0, y0, z0) to (x1, y1, z1), flying between the start and end
     * millisecond clock times, drawn with the colors and inner picture of the given shot kind. It
     * stays in st.lobs until drawLobs finds it finished.
     */
    record Lob(float x0, float y0, float z0, float x1, float y1, float z1,
               long start, long end, int kind, float radius) {}

    /**
     * Threats vanish within 2.5 blocks of the eye and are at full strength from 4.5 blocks.
     */
    private static final float THREAT_NEAR = 2.5F, THREAT_CLEAR = 4.5F;

    /** Threats fade out as they come close to the camera. */
    private static float threatFade(float x, float y, float z, class_243 eye) {
        // Squared distance is checked first, so far threats skip the square root. Example: at 3.5
        // blocks the fade is 0.5.
        float dx = x - (float) eye.field_1352, dy = y - (float) eye.field_1351, dz = z - (float) eye.field_1350;
        float d2 = dx * dx + dy * dy + dz * dz;
        if (d2 >= THREAT_CLEAR * THREAT_CLEAR) return 1F;
        float d = class_3532.method_15355(d2);
        return class_3532.method_15363((d - THREAT_NEAR) / (THREAT_CLEAR - THREAT_NEAR), 0F, 1F);
    }

    /** More than 90 blocks away horizontally. */
    private static boolean threatFar(float x, float z, class_243 eye) {
        float dx = x - (float) eye.field_1352, dz = z - (float) eye.field_1350;
        // 8100 is 90 squared, matching the 90-block cutoff in drawShots.
        return dx * dx + dz * dz > 8100F;
    }

    /** New hostile shots grow in over their first ticks. */
    private static float threatGrow(HordeClientState.Projectile p) {
        // Half size at age 0 and full size from age 2.
        return Math.min(1F, 0.5F + p.age * 0.25F);
    }

    /** Expiring shots fade out. */
    private static float shotFade(HordeClientState.Projectile p) {
        // Same fade as drawShots, but without the kind 13 exception.
        return p.life < 0 ? Math.max(0F, 1F + p.life / 4F) : 1F;
    }

    /** The glow pass behind hostile shots. */
    static void drawThreatsGlow(HordeClientState st, class_243 eye) {
        // A separate pass from drawThreats, so the caller decides the order of the glow relative
        // to the orbs. The glow's alpha is 170 scaled by both fades, and its size is 0.85 times
        // the growth.
        for (HordeClientState.Projectile p : st.projectiles.values()) {
            if (!p.hostile) continue;
            float x = (float) (st.cx + p.x), z = (float) (st.cz + p.z), y = (float) st.projectileY(p) + 0.9F;
            if (threatFar(x, z, eye)) continue;
            float fade = shotFade(p) * threatFade(x, y, z, eye);
            if (fade <= 0F) continue;
            st.snow.picture(THREAT_GLOW, x, y, z, 0.85F * threatGrow(p), 0F,
                    HordeVfx.rgb(HordeColors.projectile(p.kind), (int) (170 * fade)), 0F);
        }
    }

    /** Hostile shots, lobs and enemy windups. */
    static void drawThreats(HordeClientState st, class_243 eye) {
        // One clock reading is shared by lobs and windups, so both use the same time this frame.
        long now = System.currentTimeMillis();
        // Ground marks first, then the shots themselves.
        for (HordeClientState.Projectile p : st.projectiles.values()) {
            if (!p.hostile) continue;
            float x = (float) (st.cx + p.x), z = (float) (st.cz + p.z);
            if (threatFar(x, z, eye)) continue;
            // Ground marks use only the shot fade, so they stay visible while the orb above fades
            // near the camera.
            threatMark(st, x, z, THREAT_RADIUS * threatGrow(p), HordeColors.projectile(p.kind), shotFade(p));
        }
        // This second loop runs after every mark is drawn, so no mark is drawn over an orb from
        // this pass.
        for (HordeClientState.Projectile p : st.projectiles.values()) {
            if (!p.hostile) continue;
            float x = (float) (st.cx + p.x), z = (float) (st.cz + p.z);
            float y = (float) st.projectileY(p) + 0.9F;
            if (threatFar(x, z, eye)) continue;
            float fade = shotFade(p) * threatFade(x, y, z, eye);
            if (fade <= 0F) continue;
            float r = THREAT_RADIUS * threatGrow(p);
            float sp = class_3532.method_15355(p.vx * p.vx + p.vz * p.vz);
            // The streak's half length is three times the horizontal speed, capped at 1.4: speed
            // 0.2 gives 0.6. Shots with almost no speed get no streak.
            if (sp > 1e-3F) threatStreak(st, x, y, z, p.vx / sp, 0F, p.vz / sp,
                    Math.min(1.4F, sp * 3F), r, HordeColors.projectile(p.kind), fade);
            threatBall(st, x, y, z, r, HordeColors.projectile(p.kind),
                    threatInside(p.kind), p.age, p.id, fade);
        }
        drawLobs(st, eye, now);
        drawWindups(st, eye, now);
    }

    /** A dark disc and a colored ring on the ground under a threat. */
    private static void threatMark(HordeClientState st, float x, float z, float radius, int rgb, float fade) {
        // Marks sit 0.09 above the ground: the dark disc at alpha 120 and the colored ring at 235,
        // both scaled by fade.
        float y = (float) st.groundY(x, z) + 0.09F;
        st.snow.flat(THREAT_DISC, x, y, z, radius, HordeVfx.rgb(THREAT_EDGE, (int) (120 * fade)));
        st.snow.flat(THREAT_RING, x, y, z, radius, HordeVfx.rgb(rgb, (int) (235 * fade)));
    }

    /** A dark-edged streak behind a threat, pointing along its flight. */
    private static void threatStreak(HordeClientState st, float x, float y, float z,
                                     float ux, float uy, float uz, float half, float radius, int rgb, float fade) {
        // The streak is centered half a length behind the shot along its flight. The dark copy
        // goes down first, slightly longer and wider (1.04 and 1.08), and the colored one goes on
        // top, narrower at 0.85, so a dark edge frames it.
        float mx = x - ux * half, my = y - uy * half, mz = z - uz * half;
        st.snow.aligned(THREAT_STREAK, mx, my, mz, ux, uy, uz, half * 1.04F, radius * 1.08F,
                HordeVfx.rgb(THREAT_EDGE, (int) (150 * fade)), 0F);
        st.snow.aligned(THREAT_STREAK, mx, my, mz, ux, uy, uz, half, radius * 0.85F,
                HordeVfx.rgb(rgb, (int) (230 * fade)), 0F);
    }

    /** A pulsing orb: dark disc, colored ball, an optional type picture inside, and a white core. */
    private static void threatBall(HordeClientState st, float x, float y, float z, float radius, int rgb,
                                   Sprite inside, float age, int id, float fade) {
        // The pulse changes the radius by up to 5 percent, and adding id shifts its phase so
        // neighbors do not pulse together. Layers from the back: dark disc at 1.2r, colored ball
        // at r, the optional inner picture at r times its size, and a white core at 0.7r.
        float beat = 1F + 0.05F * class_3532.method_15374(age * 0.45F + id);
        float r = radius * beat;
        int a = (int) (255 * fade);
        st.snow.picture(THREAT_DISC, x, y, z, r * 1.2F, 0F, HordeVfx.rgb(THREAT_EDGE, (int) (235 * fade)), 0F);
        st.snow.picture(THREAT_BALL, x, y, z, r, 0F, HordeVfx.rgb(rgb, a), 0F);
        if (inside != null) {
            st.snow.picture(inside.picture, x, y, z, r * inside.size,
                    inside.spin == 0F ? 0F : inside.spin * age + id * 37,
                    HordeVfx.rgb(inside.tint >= 0 ? inside.tint : 0xFFFFFF, a), age / 20F);
        }
        st.snow.picture(THREAT_GLOW, x, y, z, r * 0.7F, 0F, HordeVfx.rgb(0xFFFFFF, (int) (235 * fade)), 0F);
    }

    /** The picture drawn inside a hostile orb, by shot kind. */
    private static Sprite threatInside(int kind) {
        // Kinds without an entry get no inner picture, and windups pass null themselves. Kinds 22
        // and 30 share the rock picture.
        return switch (kind) {
            case 20 -> THREAT_GHOST;
            case 21 -> THREAT_POISON;
            case 22, 30 -> THREAT_ROCK;
            case 23 -> THREAT_PSY;
            case 24 -> THREAT_WATER;
            case 25 -> THREAT_FIRE;
            case 26 -> THREAT_ICE;
            case 28 -> THREAT_ELECTRIC;
            case 34 -> THREAT_DARK;
            case 36 -> THREAT_FAIRY;
            default -> null;
        };
    }

    /**
     * Declared after threatInside but only read when it runs, so the static order does not matter
     * for these.
     */
    private static final Sprite THREAT_PSY = head(SWIRL, 0.85F, 0xFFFFFF).spinning(14F);
    private static final Sprite THREAT_WATER = head(BUBBLE, 0.95F, 0xFFFFFF);
    private static final Sprite THREAT_FIRE = head(FIRE, 1.05F, 0xFFD040);
    private static final Sprite THREAT_GHOST = head(GHOST_BALL, 0.8F, 0xD8C4FF);
    private static final Sprite THREAT_ROCK = head(ROCK, 0.72F, 0xFFE4B0).spinning(14F);
    private static final Sprite THREAT_ICE = head(ICE, 0.9F, 0xFFFFFF).spinning(8F);
    private static final Sprite THREAT_POISON = head(BUBBLE, 0.8F, 0xF0B8FF);
    private static final Sprite THREAT_ELECTRIC = head(ELECTRIC, 1F, 0xFFFFFF);
    private static final Sprite THREAT_DARK = head(SMOKE, 0.9F, 0xC0A8D8);
    private static final Sprite THREAT_FAIRY = head(STAR, 0.8F, 0xFFFFFF).spinning(8F);

    /** Lobbed boss shots along their arc; finished ones are removed. */
    private static void drawLobs(HordeClientState st, class_243 eye, long now) {
        // Only this loop removes lobs, once their end time has passed. Lobs that have not started
        // yet stay queued and are not drawn.
        Iterator<Lob> it = st.lobs.iterator();
        while (it.hasNext()) {
            Lob l = it.next();
            if (now >= l.end) { it.remove(); continue; }
            if (now < l.start) continue;
            // g runs from 0 to 1 over the flight. The arc adds the straight-line distance times
            // g(1-g) above the line, peaking halfway at a quarter of that distance: an 8-block lob
            // rises 2 blocks above its midpoint.
            float g = (float) (now - l.start) / (l.end - l.start);
            float dx = l.x1 - l.x0, dy = l.y1 - l.y0, dz = l.z1 - l.z0;
            float arc = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
            float x = l.x0 + dx * g, y = l.y0 + dy * g + arc * g * (1F - g), z = l.z0 + dz * g;
            int col = HordeColors.projectile(l.kind);
            threatMark(st, x, z, l.radius, col, 1F);
            float vy = dy + arc * (1F - 2F * g);   // vertical slope of the arc at this point.
            float sp = class_3532.method_15355(dx * dx + vy * vy + dz * dz);
            if (sp > 1e-3F) threatStreak(st, x, y, z, dx / sp, vy / sp, dz / sp, 0.9F, l.radius, col, threatFade(x, y, z, eye));
            // Elapsed milliseconds over 50 give ticks for the pulse and spin, and the start time
            // serves as the phase id.
            threatBall(st, x, y, z, l.radius, col, threatInside(l.kind), (now - l.start) / 50F, (int) l.start, threatFade(x, y, z, eye));
        }
    }

    /** A growing orb above every living enemy that is charging or casting. */
    private static void drawWindups(HordeClientState st, class_243 eye, long now) {
        for (HordeClientState.Enemy e : st.enemies.values()) {
            // Skips enemies with neither bit of the 0x18 mask set, and enemies already dying.
            if ((e.flags & 0x18) == 0 || e.dyingAt != 0) continue;
            float x = (float) (st.cx + e.rx), z = (float) (st.cz + e.rz);
            if (threatFar(x, z, eye)) continue;
            // ws is the enemy's look scale when its type indexes st.looks, otherwise 1.
            float ws = e.type >= 0 && e.type < st.looks.size() ? st.looks.get(e.type).scale() : 1F;
            // The orb sits 0.6 plus 0.7 times the scale (capped at 2.5) above the enemy: scale 1
            // puts it 1.3 up, and any scale from 2.5 puts it 2.35 up.
            float y = (float) st.enemyY(e) + 0.6F + 0.7F * Math.min(2.5F, ws);
            // Example: 250 ms into a charge the warmth is 0.5, giving radius 0.29; from 500 ms on
            // the radius stays at 0.42.
            float warmth = Math.min(1F, (now - e.chargingAt) / WINDUP_GROW);
            threatBall(st, x, y, z, 0.16F + 0.26F * warmth, WINDUP_COLOR, null, now / 50F, e.nid, threatFade(x, y, z, eye));
        }
    }

    /** Leaves orbiting the player, plus a rising funnel for leaf storm. */
    static void drawOrbit(HordeClientState st, float px, float py, float pz, float time) {
        HordeRunPayload.Loadout loadout = st.loadout;
        // With no loadout or no orbiting leaves, nothing is drawn.
        if (loadout == null || loadout.orbitCount() <= 0) return;
        boolean storm = "leaf_storm".equals(loadout.orbitMove());
        int n = loadout.orbitCount();
        float radius = loadout.orbitRadius(), speed = loadout.orbitSpeed();
        float leafSize = Math.max(0.3F, loadout.orbitSize() * 0.62F);
        for (int i = 0; i < n; i++) {
            // The n leaves are spaced evenly around the circle and turn with time times speed.
            // Each bobs 0.12 up and down on its own phase.
            float a = time * speed + TAU * i / n;
            float h = py + 0.85F + 0.12F * class_3532.method_15374(time * 0.15F + i * 1.7F);
            float x = px + class_3532.method_15362(a) * radius, z = pz + class_3532.method_15374(a) * radius;
            // Leaves spin 40 degrees per unit of time plus 120 per leaf, and their flipbook time
            // is offset 0.3 per leaf.
            st.snow.picture(LEAF, x, h, z, leafSize, time * 40F + i * 120, -1, time / 20F + i * 0.3F);
        }
        if (storm) {
            for (int j = 0; j < 14; j++) {
                // Each of the 14 funnel leaves climbs from 0.15 to 2.55 above the player as rise
                // goes from 0 to 1, then starts again. Its swirl radius is 0.5 to 1.05 times the
                // orbit radius, from the fractional part of j times 0.618034, and the
                // 2.39996-radian step spreads their start angles.
                float rise = (time * 0.011F + j * 0.137F) % 1F;
                float swirl = radius * (0.5F + 0.55F * (j * 0.618034F % 1F));
                float a = time * speed * 1.5F + j * 2.39996F + rise * 2F;
                // Alpha is 255 times the sine of rise times pi: zero at the bottom and top and
                // full halfway up, so each leaf fades in and out over its climb.
                int tint = (int) (255 * class_3532.method_15374(rise * 3.1415927F)) << 24 | 0xFFFFFF;
                st.snow.picture(LEAF, px + class_3532.method_15362(a) * swirl, py + 0.15F + rise * 2.4F,
                        pz + class_3532.method_15374(a) * swirl, leafSize * 0.5F, time * 30F + j * 60,
                        tint, time / 20F + j * 0.2F);
            }
        }
    }

    /** Frost or snow puffs at random points of the player's aura. */
    static void auraTick(HordeClientState st, float px, float py, float pz, float dt) {
        HordeRunPayload.Loadout loadout = st.loadout;
        if (loadout == null || loadout.auraRadius() <= 0F) return;
        boolean gale = "blizzard".equals(loadout.auraMove());
        st.auraClock += dt;
        // One puff every 3 units of dt for blizzard and every 5 otherwise. Density below 0.4 drops
        // the puff but still resets the clock.
        if (st.auraClock < (gale ? 3 : 5)) return;
        st.auraClock = 0F;
        if (st.snow.density() < 0.4F) return;
        float r = loadout.auraRadius();
        // Puffs land at 30 to 100 percent of the aura radius, so none fall in the inner 30
        // percent.
        float a = HordeMolang.random() * TAU, d = r * (0.3F + 0.7F * HordeMolang.random());
        float x = px + class_3532.method_15362(a) * d, z = pz + class_3532.method_15374(a) * d;
        play(st, target(gale ? "icywind_targetfrost" : "powdersnow_target")
                        .scale(gale ? 0.9F : 0.7F).speed(1.6F), x, py, z, x, py, z, 1F);
    }

    // ==================================================================
    //  Impact and status particles
    // ==================================================================

    static void hit(HordeClientState st, float x, float y, float z, float scale, boolean crit) {
        // A crit plays the larger pound effect plus sparks, a normal hit the hit effect. Scale
        // example: target scale 1 gives 0.55 for a hit and 0.8 for a crit, and from scale 2 the
        // factor caps at 1.4.
        HordeSnow.Emitter e = st.snow.play(crit ? "pound_target" : "hit", x, y, z, 1F, 0F);
        if (e == null) return;
        // Grows with the target's scale, capped.
        e.scale = (crit ? 0.8F : 0.55F) * Math.min(1.4F, 0.6F + 0.4F * scale);
        e.speed = 1.3F;
        if (crit) {
            HordeSnow.Emitter sparks = st.snow.play("tackle_targetsparks", x, y, z, 1F, 0F);
            if (sparks != null) sparks.speed = 1.3F;
        }
    }

    /**
     * Unknown status codes play nothing, and motes are skipped below 0.6 density, a stricter limit
     * than trails or zones.
     */
    static void statusMote(HordeClientState st, int status, float x, float y, float z) {
        String id = switch (status) {
            case 1 -> "poison_passive";
            case 2 -> "burn_actorresidual";
            case 3 -> "paralysis_passive";
            case 4 -> "sleep_actorresidual";
            case 5 -> "leechseed_sproutpassive";
            case 6 -> "confused_actor";
            case 7 -> "statdown_actor";
            default -> null;
        };
        if (id == null || st.snow.density() < 0.6F) return;
        HordeSnow.Emitter e = st.snow.play(id, x, y, z, 1F, 0F);
        if (e != null) {
            e.size = 1.2F;
            e.speed = 1.2F;
        }
    }

    /** A shock wave plus ten staggered type impacts around the center. */
    static void ultimate(HordeClientState st, String type, float x, float y, float z, float radius) {
        // floorMod keeps the index in 0..17, so an unknown type reported as -1 maps to 17.
        int idx = Math.floorMod(HordeTypes.index(type), 18);
        int c = TINT[idx];
        play(st, wave(c,
                        ground(RING).scale(0.45F).tint(0xFFFFFF).in(0.16F),
                        feet("explosion_actorrelease").tint(c).share(0.5F)),
                x, y, z, x, y, z, radius);
        // Ten impacts, 36 degrees apart, at 30, 55 or 80 percent of the radius by i mod 3, each
        // 0.04 s after the previous.
        for (int i = 0; i < 10; i++) {
            float a = TAU * i / 10F, d = radius * (0.3F + 0.5F * (i % 3) / 2F);
            float ix = x + class_3532.method_15362(a) * d, iz = z + class_3532.method_15374(a) * d;
            float iy = (float) st.groundY(ix, iz);
            play(st, target(impact(idx)).scale(1.8F).in(0.04F * i), x, y, z, ix, iy, iz, 1F);
        }
    }

    /** Seven staggered thunder strikes at random points inside the radius. */
    static void bomb(HordeClientState st, float x, float y, float z, float radius) {
        // Distance uses a plain random rather than its square root, so strikes gather toward the
        // center. Each starts 0.06 s after the previous and keeps 30 percent of its particles.
        for (int i = 0; i < 7; i++) {
            float a = HordeMolang.random() * TAU, d = HordeMolang.random() * radius;
            float px = x + class_3532.method_15362(a) * d, pz = z + class_3532.method_15374(a) * d;
            float py = (float) st.groundY(px, pz);
            play(st, ground("thunder_target").share(0.3F).scale(0.8F).in(i * 0.06F),
                    px, py, pz, px, py, pz, 1F);
        }
    }

    // ==================================================================
    //  Boss kits
    // ==================================================================

    private static void defineBossEffects() {
        // An ice shard falling eleven blocks onto the emitter.
        HordeSnow.define("ralrovio:ice_fall", "{\"particle_effect\":{\"description\":{\"identifier\":\"cobblemoon:ice_fall\","
                + "\"basic_render_parameters\":{\"material\":\"particles_alpha\",\"texture\":\"generic/ice/iceshard\"}},\n"
                + "\"components\":{\"minecraft:emitter_rate_instant\":{\"num_particles\":1},"
                + "\"minecraft:emitter_lifetime_once\":{\"active_time\":0.1},\n"
                + "\"minecraft:particle_lifetime_expression\":{\"max_lifetime\":1},\n"
                + "\"minecraft:particle_motion_parametric\":{\"relative_position\":[0,\"11*(1-v.particle_age/v.particle_lifetime)\",0]},\n"
                + "\"minecraft:particle_appearance_billboard\":{\"size\":[1.3,1.3],\"facing_camera_mode\":\"rotate_xyz\","
                + "\"uv\":{\"texture_width\":42,\"texture_height\":14,\"uv\":[14,0],\"uv_size\":[14,14]}}}}}");
    }

    /** The charge-up effect of a boss kit. */
    private static String gathering(int kit) {
        // Kits 0 to 5 each have their own gathering effect; any other value uses the psychic dots.
        // The KIT arrays below have six entries, so callers that index them expect a kit from 0 to
        // 5.
        return switch (kit) {
            case 0 -> "flamecharge_actorcharge";
            case 1 -> "withdraw_actorbubbles";
            case 2 -> "thunderbolt_actorsparks";
            case 3 -> "icebeam_actorsparkle";
            case 4 -> "shadowball_actorcharge";
            default -> "psychic_actordots";
        };
    }

    /**
     * Parallel per-kit tables: the type index for the release impact, the tint, and the hostile
     * shot kind whose colors and inner picture lobs use. Through the type table and threatInside,
     * kit 0 is fire (type 1, shot kind 25), 1 water, 2 electric, 3 ice, 4 ghost and 5 psychic.
     */
    private static final int[] KIT_TYPE = {1, 2, 4, 5, 13, 10};
    private static final int[] KIT_TINT = {0xFF7A2A, 0x48A8FF, 0x7CF08A, 0xA8E8FF, 0x9A5CFF, 0xFF7AD0};
    private static final int[] KIT_SHOT = {25, 24, 28, 26, 20, 23};

    /** A boss charging: its kit's gathering effect and tinted orbs, timed to the charge. */
    static void bossCharge(HordeClientState st, int kit, float x, float y, float z, float w, float h, float ticks) {
        // ticks over 20 gives the charge in seconds, at least 0.3. A playback speed of 1/life
        // stretches the gathering effect over the charge: 40 ticks give 2 s and speed 0.5, and the
        // tinted body runs at half that rate.
        float life = Math.max(0.3F, ticks / 20F);
        // Both effects center at 62 percent of the body height.
        float mid = y + h * 0.62F;
        float gather = 1.3F + w * 0.4F;
        HordeSnow.Emitter core = st.snow.play(gathering(kit), x, mid, z, 1F, 0F);
        if (core != null) {
            core.scale = gather;
            core.size = w;
            core.speed = 1F / life;
        }
        HordeSnow.Emitter body = st.snow.play("aurorabeam_charge", x, mid, z, 1F, 0F);
        if (body != null) {
            body.scale = gather;
            body.size = w;
            body.speed = 0.5F / life;
            HordeSnow.tint(body, KIT_TINT[kit]);
        }
    }

    /** A boss blow hitting the ground. */
    static void bossBlow(HordeClientState st, int kit, float x, float groundY, float z, float radius, float w) {
        // The floor impact is fitted to 0.6 times the radius plus 1, so radius 5 draws it at 5/4 =
        // 1.25 times. The dust scales with width, and the ring with the radius.
        play(st, new Step[]{
                ground(RING).tint(KIT_TINT[kit]),
                ground("bodyslam_impactfloor").fit(radius * 0.6F + 1F),
                ground("quickattack_dust").scale(w * 0.7F)}, x, groundY, z, x, groundY, z, radius);
    }

    /** A boss releasing its charge: a ground ring and a burst at its body. */
    static void bossRelease(HordeClientState st, int kit, float x, float y, float z, float w, float h) {
        // The ring spans 1.5w + 1. The burst is placed 0.9 below mid because target steps add 0.9,
        // which puts it exactly at mid.
        float groundY = (float) st.groundY(x, z);
        float mid = y + h * 0.62F;
        play(st, ground(RING).tint(KIT_TINT[kit]), x, groundY, z, x, groundY, z, w * 1.5F + 1F);
        play(st, new Step[]{
                target(impact(KIT_TYPE[kit])).scale(1.2F + w * 0.3F),
                target("hit").tint(KIT_TINT[kit]).scale(0.6F + w * 0.4F)}, x, mid - 0.9F, z, x, mid - 0.9F, z, 1F);
    }

    /** A footstep's dust cloud. */
    static void bossDust(HordeClientState st, float x, float groundY, float z, float stature, float lead) {
        // lead is a delay in seconds before the dust appears.
        play(st, ground("quickattack_dust").scale(stature * 0.7F).in(lead), x, groundY, z, x, groundY, z, 1F);
    }

    /** A roar: three staggered rings and a dust cloud. */
    static void bossRoar(HordeClientState st, int kit, float x, float groundY, float z, float w) {
        // Three rings start at 0, 0.18 and 0.36 s over a radius of 2w + 3.
        float radius = w * 2F + 3F;
        for (int i = 0; i < 3; i++)
            play(st, ground(RING).tint(KIT_TINT[kit]).in(i * 0.18F), x, groundY, z, x, groundY, z, radius);
        play(st, ground("quickattack_dust").scale(w * 0.8F), x, groundY, z, x, groundY, z, 1F);
    }

    /** Queues a lobbed shot that lands when the attack resolves. */
    static void bossLob(HordeClientState st, int kit, float x0, float y0, float z0,
                        float ix, float iy, float iz, float radius, float ticks, float air) {
        // At 50 ms per tick, the lob starts after ticks minus air and flies for air, so it lands
        // exactly when the ticks have passed. Example: ticks 30 and air 12 start it in 900 ms and
        // land it at 1500 ms. The end point is raised 0.3, and the lob's radius is 0.5 plus a
        // tenth of the blow radius.
        long start = System.currentTimeMillis() + (long) ((ticks - air) * 50F);
        st.lobs.add(new Lob(x0, y0, z0, ix, iy + 0.3F, iz, start, start + (long) (air * 50F),
                KIT_SHOT[kit], 0.5F + 0.1F * radius));
    }

    /** A falling ice shard timed to land when the attack resolves, plus snow at the spot. */
    static void bossHail(HordeClientState st, float x, float y, float z, float stature, float ticks) {
        // The fall lasts ticks minus one, at most 10, and charges under 4 ticks get no shard or
        // snow. The shard's 1 s fall is delayed (ticks - air)/20 s and sped up 20/air times, so it
        // lands at ticks/20 s: ticks 16 give a 0.3 s delay and a 0.5 s fall, landing at 0.8 s.
        float air = Math.min(ticks - 1F, 10F);
        if (air < 3F) return;
        HordeSnow.Emitter shard = st.snow.play("ralrovio:ice_fall", x, y, z, 1F, 0F);
        if (shard != null) {
            shard.delay = (ticks - air) / 20F;
            shard.speed = 20F / air;
            shard.scale = 0.8F + stature * 0.15F;
        }
        // Snow plays 1.5 above y, plus the 0.9 lift every target step gets.
        play(st, ground("powdersnow_target").scale(0.6F + stature * 0.2F), x, y + 1.5F, z, x, y + 1.5F, z, 1F);
    }

    /** A dark cloud over the spot and staggered sparks under it. */
    static void bossStorm(HordeClientState st, float x, float groundY, float z, float stature, float ticks) {
        // The cloud hangs 3.4 above the ground, keeps 12 percent of its particles, plays at 1.6
        // speed and gets a fixed tint.
        float sky = groundY + 3.4F;
        HordeSnow.Emitter cloud = st.snow.play("thunder_actorcloud", x, sky, z, 1F, 0F);
        if (cloud != null) {
            cloud.amount = 0.12F;
            cloud.scale = 0.8F + stature * 0.25F;
            cloud.speed = 1.6F;
            HordeSnow.tint(cloud, 0x505868);
        }
        // Sparks appear at the cloud's height (sky - 0.9 plus the 0.9 target lift) at 30, 52 and
        // 74 percent of the charge time.
        for (int i = 0; i < 3; i++)
            play(st, target("thunderbolt_targetsparks").in((ticks / 20F) * (0.3F + 0.22F * i)),
                    x, sky - 0.9F, z, x, sky - 0.9F, z, 1F);
    }

    /** Every effect id the move looks name, including trails. */
    static List<String> namedEffects() {
        // The list has repeats, because an aliased look appears once per name in LOOKS.values().
        // "a|b" ids are kept whole, and head pictures are not included.
        List<String> names = new ArrayList<>();
        for (Look look : LOOKS.values()) {
            for (Step[] steps : new Step[][]{look.cast, look.land, look.after, look.zone}) {
                if (steps != null) for (Step step : steps) names.add(step.effect);
            }
            if (look.trail != null) names.add(look.trail);
        }
        return names;
    }
}
