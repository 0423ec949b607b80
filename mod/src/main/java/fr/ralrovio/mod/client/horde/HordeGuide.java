/*
 * Runs the client side of a horde run's guidance: it turns network events into a single wild
 * Pokémon record and announcements, then draws that wild and other markers in two passes each
 * frame. register hooks three callbacks. START decides whether outlines may be drawn.
 * AFTER_ENTITIES draws chest pillars, the wild, beams over fallen mates and the outline pass, and
 * it captures the view and projection matrices. The HUD callback reuses those matrices to pin
 * arrows to the screen edge and to place tags. The static fields owner, wild, outlines, outlined,
 * VIEW, PROJECTION, camera and projected are shared between the passes. The world pass must
 * therefore run before the HUD pass, and the HUD stays silent until projected is set.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.client.utils.IrisEntityGroups;
import fr.ralrovio.mod.mixins.client.HordeOutlineAccessor;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4618;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The player-guidance layer. It points at things and shows what they are.
 *
 * Three surfaces:
 *  - the <i>wild Pokémon</i>, whose {@link Wild state} this class owns: a pointer off the
 *    screen edge, a tag over it, a floor ring of the size of the catch area and its timer;
 *  - the <i>off-screen pointers</i> for elites, bosses, gilded chests, the raid rally star and
 *    co-op mates, drawn in the 2D pass;
 *  - the <i>world overlays</i>: a pillar over every gilded chest, a beam over fallen mates,
 *    entity outlines and the modelled wild Pokémon.
 */
public final class HordeGuide {

    /**
     * Receives the failures caught by the render callbacks, by resolve and by drawModel, so a
     * broken frame is logged instead of thrown out of the render event.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(HordeGuide.class);

    /** Fullbright. */
    private static final int LIGHT = 0x00f000f0;

    // ---- palette -----------------------------------------------------------------------------

    static final int WILD = 0x66dded;
    /**
     * Used both for boss outlines (enemy flag bit 2) and for the pulsing boss pointers in
     * renderHud.
     */
    static final int BOSS = 0xff4a4a;
    /** Gold — one colour for everything that is a gift to pick up (chests and unlocks alike). */
    static final int ELITE = 0xffd629;
    /**
     * An alias, so chest pillars, chest pointers and chest outlines all change when ELITE changes.
     */
    static final int CHEST = ELITE;
    /**
     * Also an alias of ELITE; the two unlock announcements in event use it for their headline.
     */
    static final int UNLOCK = ELITE;
    /** The fallen's beam — red. */
    static final int FALLEN = 0xff3030;

    /** The item shown as the wild's icon. */
    private static final String WILD_BALL = "cobblemon:premier_ball";

    /**
     * One context shared by every wild draw. drawModel overwrites its species, aspects, pose,
     * texture and scale entries each time, so at any moment it only holds the values of the last
     * draw.
     */
    private static final RenderContext CONTEXT = new RenderContext();

    /**
     * Zero point of the animation clock. drawModel divides the elapsed nanoseconds by 50,000,000,
     * so the clock advances 20 units per second; 1.5 s after class load it reads 30.
     */
    private static final long EPOCH = System.nanoTime();

    static {
        // Set once here; the per-draw puts in drawModel never touch these two keys, so they hold
        // for every wild render.
        CONTEXT.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.WORLD);
        CONTEXT.put(RenderContext.Companion.getDO_QUIRKS(), false);
    }

    /**
     * A vertex consumer that discards everything — for item layers that have no outline
     * counterpart. Returning {@code this} for every setter keeps the chain going at no cost.
     */
    private static final class_4588 NOTHING = new class_4588() {
        // Every method returns this same instance without storing anything, so a caller that
        // chains calls on a layer with no outline counterpart keeps going and draws nothing.
        public class_4588 method_22912(float x, float y, float z) { return this; }
        public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        public class_4588 method_22913(float u, float v) { return this; }
        public class_4588 method_60796(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }
        public class_4588 method_22914(float x, float y, float z) { return this; }
    };

    // ---- state -------------------------------------------------------------------------------

    private static HordeClientState owner;
    /**
     * The single wild for owner. A new object replaces it on every event 40; it becomes null when
     * owner changes or 700 ms after the wild ends.
     */
    private static Wild wild;
    /**
     * Decided once per frame in startFrame. Every outline method checks it first, so when it is
     * false no outline geometry is produced that frame.
     */
    private static boolean outlines;
    /**
     * Raised by any outline draw during the frame. finishOutlines runs the post processor only
     * when it is set, and clears it.
     */
    private static boolean outlined;

    /** View, projection and camera of the world pass, captured so the 2D pass can project. */
    private static final Matrix4f PROJECTION = new Matrix4f();
    /**
     * Holds the world pass position matrix multiplied by the matrix stack top at AFTER_ENTITIES
     * time, so project reproduces the same transform the world draws used.
     */
    private static final Matrix4f VIEW = new Matrix4f();

    /**
     * Camera position at capture. project subtracts it from world coordinates in doubles before
     * narrowing to float, which keeps precision far from the origin.
     */
    private static class_243 camera = class_243.field_1353;
    /**
     * True only after a world pass that had a live state. It is cleared when owner changes or when
     * renderWorld bails out, so the HUD never projects with matrices from another run or a skipped
     * frame.
     */
    private static boolean projected;
    /**
     * Wall-clock time of the previous world pass in ms. Zero marks the first frame, which then
     * gets a zero time step.
     */
    private static long lastFrame;

    /**
     * Output slot of project: screen x at index 0 and y at index 1. Each project call overwrites
     * it, so callers read it right after their own call.
     */
    private static final float[] SCREEN = new float[2];

    /** The wild Pokémon currently offered in the run, as the client sees it. */
    private static final class Wild {
        /**
         * Server id. Events 41 and 42 only act when their id matches this one and endAt is still
         * 0.
         */
        int id;
        /**
         * Species id as sent. It is parsed lazily by resolve on the first render.
         */
        String species = "";
        /**
         * Immutable; an empty set when the server sent a blank string.
         */
        Set<String> aspects = Set.of();
        /**
         * Filled only by a successful resolve. It stays null until then, and drawModel is only
         * reached after resolve has run.
         */
        class_2960 speciesId;
        /**
         * Server position relative to state.cx and state.cz, in blocks. Event 41 moves it, and
         * follow eases the drawn position toward it.
         */
        float x;
        float z;
        /**
         * rx and rz are the drawn position. follow eases them toward x and z, and the minimap, the
         * pointers and the catch effects all read these rather than the server values.
         */
        float rx;
        float rz;
        /**
         * Heading in degrees. follow turns it toward the direction of motion.
         */
        float yaw;
        /**
         * Capture progress from the server, from 0 to 1.
         */
        float progress;
        /**
         * Displayed progress. follow eases it toward progress, and the ground arc, tag bar and
         * pointer gauge show it.
         */
        float shown;
        /**
         * Catch-area radius in blocks. Event 40 overwrites this default with a floor of 0.5.
         */
        float radius = 2.6F;
        /**
         * The form's base scale, filled by resolve. drawModel and the HUD marker both cap it at
         * 1.6.
         */
        float baseScale = 1F;
        /**
         * Model height in blocks, set by resolve to the form's hitbox value times baseScale. It
         * sizes the sparkles and the tag height.
         */
        float height = 1F;
        /**
         * Remaining life in ticks from the server. wildTag shows it as whole seconds, rounded up.
         */
        int life;
        int maxLife;
        /**
         * Time of event 40, in ms. It drives the 350 ms grow-in in renderWild.
         */
        long bornAt;
        /**
         * 0 while the wild is active. Event 42 sets it, which freezes follow, starts the fade and
         * turns off every active-only marker.
         */
        long endAt;
        /**
         * Time of the last sparkle, which limits sparkles to one every 140 ms.
         */
        long lastSparkle;
        /**
         * Outcome byte from event 42. Values 1 and 3 play the catch effects; any other value plays
         * the flight effects.
         */
        int outcome;
        boolean owned;
        /**
         * Walking state with hysteresis; drawModel picks the walk or stand pose from it.
         */
        boolean moving;
        /**
         * Set before resolution is tried, so resolve runs at most once per wild, even when it
         * fails.
         */
        boolean resolved;
        /**
         * Once set, renderWild stops drawing the model for this wild, while the ground markers
         * keep showing.
         */
        boolean failed;
        /** The wild's own pose state, apart from any other render's. */
        final HordeWorldRenderer.PoseState pose = new HordeWorldRenderer.PoseState();
    }

    /**
     * Static-only holder; there are no instances.
     */
    private HordeGuide() {
    }

    /**
     * Each call adds one more listener to each event, so a second call would draw and announce
     * everything twice.
     */
    static void register() {
        // Runs before the world draws, so outline availability is settled before any enemy or
        // pickup render calls outline.
        WorldRenderEvents.START.register(context -> startFrame());
        // Any runtime failure in the world pass is logged at warn and swallowed, so the render
        // event keeps running for other listeners.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            try {
                renderWorld(context);
            } catch (RuntimeException failure) {
                LOGGER.warn("Horde guide rendering failed", failure);
            }
        });
        // HUD failures are logged only at debug, since they may repeat every frame.
        HudRenderCallback.EVENT.register((c, counter) -> {
            try {
                renderHud(c, counter);
            } catch (RuntimeException failure) {
                LOGGER.debug("Horde guide HUD failed", failure);
            }
        });
    }

    // ---- wild: networking and collection ------------------------------------------------------

    /** Scoped to the client state: a wild must never leak into the next run. */
    private static Wild wild(HordeClientState state) {
        // Compared by identity. A new client state object drops the old wild and clears projected,
        // so nothing from a previous run is drawn or pointed at.
        if (owner != state) {
            owner = state;
            wild = null;
            projected = false;
        }
        return wild;
    }

    /** The wild's catch-area centre for the minimap, or null once it has gone. */
    static float[] wildPosition(HordeClientState state) {
        Wild w = wild(state);
        // Returns the drawn rx and rz relative to the state centre, not world coordinates. It
        // returns null as soon as endAt is set, even though the fading wild is still drawn for 700
        // ms.
        return w == null || w.endAt != 0L ? null : new float[]{w.rx, w.rz};
    }

    /** The icon shown on the wild's pointer. */
    static class_1799 wildIcon() {
        return HordeWorldRenderer.stack(WILD_BALL, false);
    }

    /**
     * Display name of a zone id: its own translation if there is one, else the biome's, else the
     * id as is — never a raw translation key.
     */
    static class_2561 zoneName(String zone) {
        // Tries the zone's own key first, then the biome key built from the same id, and falls
        // back to the literal id text.
        String key = "screen.ralrovio.horde.zone." + zone;
        if (class_1074.method_4663(key)) {
            return class_2561.method_43471(key);
        }
        String biome = "biome.ralrovio.cobblebonk_" + zone;
        return class_1074.method_4663(biome) ? class_2561.method_43471(biome) : class_2561.method_43470(zone);
    }

    /** Ground height at a world column. */
    private static double ground(HordeClientState state, double x, double z) {
        // Every ground lookup in this class goes through here, so all markers agree on floor
        // height.
        return state.groundY(x, z);
    }

    /**
     * Added to a mate's position to place his pointer above him. matePointer subtracts it again to
     * find his feet when his tag must go under him.
     */
    private static final double MATE_POINT = 1.2;
    /** Screen fraction taken by the bars at the top of the HUD. */
    private static final float TOP_BARS = 0.14F;
    /**
     * Tags are clamped horizontally to [44, sw − 44], so a tag up to this half width stays fully
     * on screen.
     */
    private static final float FALLEN_TAG_HALF = 44.0F;

    /**
     * Dispatches on the event type: 40 creates or replaces the wild, 41 updates its target, 42
     * ends it, and 43 announces an unlock; other types are ignored. Each branch reads its fields
     * in a fixed order, and the reads happen before the id checks, so a stale event still consumes
     * its bytes.
     */
    static void event(HordeClientState state, int type, class_2540 buf, long now) {
        // Called first so that a wild left from another run is dropped before any id comparison.
        Wild current = wild(state);
        switch (type) {
            case 40 -> {
                Wild w = new Wild();
                w.id = buf.method_10816();
                w.species = buf.method_10800(64);
                String aspects = buf.method_10800(128);
                // The aspects are comma-separated. Duplicates collapse in the HashSet and copyOf
                // makes the result immutable; "a,b,a" gives {a, b}.
                w.aspects = aspects.isBlank() ? Set.of() : Set.copyOf(new HashSet<>(Arrays.asList(aspects.split(","))));
                // Positions travel as shorts in 1/32 block, so 96 gives 3.0. Setting the server
                // and drawn positions together keeps the first frame from gliding in from the old
                // position.
                w.x = w.rx = buf.readShort() / 32F;
                w.z = w.rz = buf.readShort() / 32F;
                // Life is floored at 1 tick, so a zero from the server still shows one second on
                // the tag.
                w.life = w.maxLife = Math.max(1, buf.method_10816());
                // The radius byte is in sixteenths: 40 gives 2.5, and bytes 0 to 7 all give the
                // 0.5 floor.
                w.radius = Math.max(0.5F, buf.readUnsignedByte() / 16F);
                // Only the lowest bit of this byte is used.
                w.owned = (buf.readUnsignedByte() & 1) != 0;
                w.bornAt = now;
                // This must be computed before wild is replaced, since it compares against the
                // previous object. A resend still swaps in the new object, which snaps the drawn
                // position and restarts the grow-in, but it skips the announcements and effects.
                boolean again = current != null && current.id == w.id && current.endAt == 0L;
                wild = w;
                if (again) {
                    return; // the server re-sending its position, not a new wild
                }
                announce(state, class_2561.method_43469("screen.ralrovio.horde.wild.appeared",
                        HordeGui.species(w.species)), WILD, 3600L, true, now);
                announce(state,
                        class_2561.method_43471(w.owned
                                ? "screen.ralrovio.horde.wild.instructions_owned"
                                : "screen.ralrovio.horde.wild.instructions"),
                        0xdecfcf, 3600L, false, now);
                HordeSounds.cry(w.species, 1F, 1F);
                HordeSounds.event("particle.wild_shiny_chime");
                // Effects go at the world position: the state centre plus the relative offset, set
                // on the ground height at that column.
                float x = (float) (state.cx + w.x);
                float z = (float) (state.cz + w.z);
                float y = (float) ground(state, x, z);
                state.vfx.shockwave(x, y, z, 3F, WILD, 18F);
                state.vfx.burst(x, y + 0.8F, z, WILD, 18, 0.3F, 0.08F);
            }
            case 41 -> {
                int id = buf.method_10816();
                float x = buf.readShort() / 32F;
                float z = buf.readShort() / 32F;
                // The progress byte is scaled to 0..1, so 128 gives about 0.502.
                float progress = buf.readUnsignedByte() / 255F;
                int life = buf.method_10816();
                // Only the target and the counters change; follow glides rx and rz toward the new
                // x and z. Updates for another id, or after the end, are dropped.
                if (current != null && current.id == id && current.endAt == 0L) {
                    current.x = x;
                    current.z = z;
                    current.progress = progress;
                    current.life = life;
                }
            }
            case 42 -> {
                int id = buf.method_10816();
                int outcome = buf.readUnsignedByte();
                // Only the first end for the matching id applies; a repeat finds endAt already set
                // and does nothing.
                if (current != null && current.id == id && current.endAt == 0L) {
                    current.endAt = now;
                    current.outcome = outcome;
                    // Effects are placed at the drawn position rx and rz, where the player sees
                    // the wild, not at the server's last target.
                    float x = (float) (state.cx + current.rx);
                    float z = (float) (state.cz + current.rz);
                    float y = (float) ground(state, x, z);
                    // Outcomes 1 and 3 share the capture sound and sparks; only outcome 1 adds the
                    // caught announcements and the register sound.
                    if (outcome == 1 || outcome == 3) {
                        // Forces the meter full at once, so the arc and bar read as complete
                        // during the fade instead of easing up.
                        current.shown = 1F;
                        current.progress = 1F;
                        if (outcome == 1) {
                            announce(state, class_2561.method_43469("screen.ralrovio.horde.wild.caught",
                                            HordeGui.species(current.species)), ELITE, 4200L, true, now);
                            announce(state, class_2561.method_43471("screen.ralrovio.horde.wild.caught_detail"),
                                            0x8ad22a, 4200L, false, now);
                            HordeSounds.event("item.pokedex.scan_register_pokemon");
                        }
                        // the catch: a flash, a shockwave, a burst and gold sparks rising
                        HordeSounds.event("poke_ball.capture_succeeded", 3F, 1F);
                        state.vfx.add(8, x, y, z, 0F, 0F, 0F, 30F, 1.2F, 0.3F, 0xF0FFFFFF, 0F, 0F);
                        state.vfx.shockwave(x, y, z, 4F, ELITE, 22F);
                        state.vfx.burst(x, y + 0.7F, z, ELITE, 34, 0.38F, 0.1F);
                        // Ten sparks scattered in a 1.6-block square, starting 0.4 to 1.4 blocks
                        // above the ground and rising slowly.
                        for (int i = 0; i < 10; i++) {
                            state.vfx.add(4,
                                    x + (HordeVfx.RANDOM.nextFloat() - 0.5F) * 1.6F,
                                    y + 0.4F + HordeVfx.RANDOM.nextFloat(),
                                    z + (HordeVfx.RANDOM.nextFloat() - 0.5F) * 1.6F,
                                    0F, 0.04F, 0F, 24F, 0.35F, 0.05F, 0xfffff3a6, 0F, 0.05F);
                        }
                    } else {
                        // Every other outcome value is treated as the wild fleeing: a grey
                        // announcement and falling debris, with no second line.
                        announce(state,
                                class_2561.method_43469("screen.ralrovio.horde.wild.fled",
                                        HordeGui.species(current.species)), 0xaaaaaa, 3000L, false, now);
                        // the ball snapping open: debris falling away, nothing held
                        HordeSounds.event("poke_ball.break");
                        for (int i = 0; i < 8; i++) {
                            state.vfx.add(3, x + (HordeVfx.RANDOM.nextFloat() - 0.5F),
                                    y + 0.3F + HordeVfx.RANDOM.nextFloat() * 0.6F,
                                    z + (HordeVfx.RANDOM.nextFloat() - 0.5F), 0F, 0.02F, 0F, 20F,
                                    0.6F, 1.2F, 0xc0ffffff, 0F, 0.05F);
                        }
                    }
                }
            }
            case 43 -> {
                // Kind 3 is a skin, kind 1 a zone, and any other value is announced as a partner.
                int kind = buf.readUnsignedByte();
                String id = buf.method_10800(64);
                if (kind == 3) {
                    // a skin: named alongside its species
                    class_2561 skin = HordeSkinWindow.name(buf.method_10800(64), buf.method_10800(64));
                    announce(state, class_2561.method_43469("screen.ralrovio.horde.unlock.skin",
                                    skin, HordeGui.species(id)), UNLOCK, 5000L, true, now);
                    announce(state, class_2561.method_43471("screen.ralrovio.horde.unlock.skin_detail"),
                                    0xdecfcf, 5000L, false, now);
                    HordeSounds.event("particle.wild_shiny_chime");
                } else {
                    // For kinds other than 1 and 3 the id is formatted as a species name.
                    class_2561 text = kind == 1
                            ? class_2561.method_43469("screen.ralrovio.horde.unlock.zone", zoneName(id))
                            : class_2561.method_43469("screen.ralrovio.horde.unlock.partner", HordeGui.species(id));
                    announce(state, text, UNLOCK, 5000L, true, now);
                    announce(state,
                            class_2561.method_43471(kind == 1
                                    ? "screen.ralrovio.horde.unlock.zone_detail"
                                    : "screen.ralrovio.horde.unlock.partner_detail"),
                            0xdecfcf, 5000L, false, now);
                    HordeSounds.event("pc.wallpaper.unlock", 3F, 1F);
                }
            }
            default -> {
            }
        }
    }

    /** A recruited pet: loudly, once, with the species' own voice and what it does for the team. */
    static void familiarJoined(HordeClientState state, HordeClientState.Familiar f, long now) {
        // Each call adds two announcements and plays a cry pitched at 1.2. Nothing here stops a
        // repeat, so the caller must call it once per recruit.
        announce(state, class_2561.method_43469("screen.ralrovio.horde.wild.familiar",
                        HordeGui.species(f.species())), WILD, 4600L, true, now);
        announce(state, class_2561.method_43469("screen.ralrovio.horde.wild.familiar_detail",
                        familiarBonus(f.bonus(), f.value())), 0x8ad22a, 4600L, false, now);
        HordeSounds.cry(f.species(), 1F, 1.2F);
    }

    /** The bonus line, its value formatted by kind. */
    static class_2561 familiarBonus(String bonus, float value) {
        // Formats by kind: regen shows one decimal (1.5 gives "+1.5"), armor drops the decimal
        // when whole (3.0 gives "+3", 2.5 gives "+2.5"), and any other kind is a fraction shown as
        // a percent (0.15 gives "+15%").
        String number = switch (bonus) {
            case "regen" -> "+" + String.format(Locale.ROOT, "%.1f", value);
            case "armor" -> value == Math.round(value)
                    ? "+" + Math.round(value)
                    : "+" + String.format(Locale.ROOT, "%.1f", value);
            default -> "+" + Math.round(value * 100) + "%";
        };
        // The bonus string becomes part of the translation key, so each bonus kind needs its own
        // key.
        return class_2561.method_43469("screen.ralrovio.horde.bonus." + bonus, number);
    }

    private static void announce(HordeClientState state, class_2561 text, int rgb, long duration,
                                 boolean big, long now) {
        // The alpha byte is forced opaque, so callers pass plain RGB.
        state.announcements.add(new HordeClientState.Announcement(text, 0xff000000 | rgb, now, duration, big));
        // The list keeps the five newest entries by dropping the oldest. Since each event adds a
        // headline and a detail, about two events stay visible at once.
        if (state.announcements.size() > 5) {
            state.announcements.removeFirst();
        }
    }

    // ---- outlines ----------------------------------------------------------------------------

    private static void startFrame() {
        // Reset at the start of every frame, so finishOutlines only runs for outlines drawn in
        // this frame.
        outlined = false;
        var client = class_310.method_1551();
        // Outlines are enabled only with an active run, both checked client fields present, an
        // outline processor available, and no entity outlined by the client's own check.
        outlines = HordeClientState.current() != null
                && client.field_1687 != null
                && client.field_1769 != null
                && processor(client) != null
                && !vanillaOutlines(client);
    }

    private static class_279 processor(class_310 client) {
        // The processor is read through the accessor mixin on the renderer; a null result disables
        // outlines for the frame.
        return ((HordeOutlineAccessor) client.field_1769).ralrovio$getEntityOutlinePostProcessor();
    }

    /** When vanilla already outlines an entity, the shader is its own and this steps back. */
    private static boolean vanillaOutlines(class_310 client) {
        // Walks every entity each frame, and a single hit turns this class's outlines off for that
        // frame.
        for (var entity : client.field_1687.method_18112()) {
            if (client.method_27022(entity)) {
                return true;
            }
        }
        return false;
    }

    private static class_4618 outlineConsumers(int rgb) {
        // The shared outline provider is recoloured before each use, split into 0..255 channels at
        // full alpha: 0xffd629 gives 255, 214, 41.
        var provider = class_310.method_1551().method_22940().method_23003();
        provider.method_23286((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, 255);
        return provider;
    }

    /** Boss red over elite gold; other enemies get no outline. */
    static void outline(HordeClientState.Enemy enemy, PosableModel model, RenderContext context,
                        class_4587 matrices, class_2960 texture) {
        // Dying enemies are skipped even when they are bosses or elites.
        if (!outlines || enemy.dyingAt > 0L) { // a dying enemy is not outlined
            return;
        }
        // Flag bit 2 (boss) wins over bit 1 (elite); neither bit gives −1, which means no outline.
        int rgb = (enemy.flags & 2) != 0 ? BOSS
                : (enemy.flags & 1) != 0 ? ELITE : -1;
        if (rgb < 0) {
            return;
        }
        // Drawn with the enemy's own texture into the outline layer, at full light and the default
        // overlay.
        model.render(context, matrices, outlineConsumers(rgb).getBuffer(class_1921.method_23287(texture)),
                LIGHT, class_4608.field_21444, -1);
        outlined = true;
    }

    /** A slow pulse between deep red and white. */
    static int fallenGlow() {
        // The sine period is 2π × 180 ms, about 1.13 s. t runs from 0 to 1 and sets green and blue
        // between 48 and 255 while red stays 255, so the colour moves from (255, 48, 48) to white.
        float t = 0.5F + 0.5F * (float) Math.sin(System.currentTimeMillis() / 180.0);
        int g = class_3532.method_48781(t, 48, 255);
        int b = class_3532.method_48781(t, 48, 255);
        return 0xff0000 | (g << 8) | b;
    }

    /**
     * Same as outline, but the caller chooses the colour and no enemy state is checked.
     */
    static void outlineModel(PosableModel model, RenderContext context, class_4587 matrices,
                             class_2960 texture, int rgb) {
        if (!outlines) {
            return;
        }
        // drop any layer context left over from this model's last draw
        model.resetLayerContext();
        model.render(context, matrices, outlineConsumers(rgb).getBuffer(class_1921.method_23287(texture)),
                LIGHT, class_4608.field_21444, -1);
        outlined = true;
    }

    /** The silhouette of a dropped pickup's item. */
    static void outlineItem(class_918 items, class_1799 stack, class_4587 matrices, int kind, int seed) {
        if (!outlines) {
            return;
        }
        var client = class_310.method_1551();
        // gilded chests wear their beam's gold, other pickups their own colour
        int rgb = kind == 5 || kind == 6
                ? ELITE
                : HordeColors.pickup(kind);
        var provider = outlineConsumers(rgb);
        // Routes each item layer: a layer that is already an outline layer is drawn as is, a layer
        // with an outline counterpart is drawn through it, and anything else goes to NOTHING.
        class_4597 only = layer -> {
            if (layer.method_24295()) {
                return provider.getBuffer(layer); // the outline layer itself, in ours
            }
            Optional<class_1921> outline = layer.method_23289();
            return outline.isPresent() ? provider.getBuffer(outline.get()) : NOTHING;
        };
        // The caller's seed is passed through unchanged, so any seed-dependent choice in the item
        // render matches its normal draw.
        items.method_23178(stack, class_811.field_4318, LIGHT,
                class_4608.field_21444, matrices, only, client.field_1687, seed);
        outlined = true;
    }

    private static void finishOutlines(WorldRenderContext context) {
        // Skipped when nothing was outlined, so the post processor costs nothing on frames without
        // outlines.
        if (!outlined) {
            return;
        }
        // Cleared before the null check, so an early return still leaves the flag reset.
        outlined = false;
        var client = class_310.method_1551();
        var processor = processor(client);
        if (processor == null) {
            return;
        }
        // The pending outline batch is finished first, so the processor below sees the completed
        // outlines.
        var immediate = client.method_22940().method_23003();
        immediate.method_23285();
        // The processor runs with the frame's tick delta.
        processor.method_1258(context.tickCounter().method_60636());
        client.method_1522().method_1235(false);
    }

    // ---- the world: overlays and the wild -----------------------------------------------------

    private static void renderWorld(WorldRenderContext context) {
        HordeClientState state = HordeClientState.current();
        var client = class_310.method_1551();
        // Bailing out clears projected, so the HUD pass draws no pointers with matrices from an
        // earlier frame.
        if (state == null || client.field_1724 == null
                || context.matrixStack() == null || context.consumers() == null) {
            projected = false;
            return;
        }
        Wild w = wild(state);
        class_4184 cameraObject = context.camera();
        class_243 cam = cameraObject.method_19326();
        class_4587 matrices = context.matrixStack();

        // captured here, once the camera is set up, so the HUD pass can project
        PROJECTION.set(context.projectionMatrix());
        VIEW.set(context.positionMatrix()).mul(matrices.method_23760().method_23761());
        camera = cam;
        projected = true;

        long now = System.currentTimeMillis();
        // Frame step in seconds, capped at 0.25 so a stall does not make follow jump. At 60 fps it
        // is about 0.016, and on the first frame it is 0.
        float seconds = lastFrame == 0L ? 0F : Math.min(0.25F, (now - lastFrame) / 1000F);
        lastFrame = now;

        class_4597 consumers = context.consumers();
        Quaternionf rotation = cameraObject.method_23767();
        // The camera's local x axis in world space. The beams use it to lay their quads across the
        // view.
        Vector3f right = rotation.transform(new Vector3f(1F, 0F, 0F));
        Matrix4f matrix = matrices.method_23760().method_23761();
        class_4588 glow = consumers.getBuffer(HordeVfx.GLOW);
        // Wraps every 600 s, so the float stays small enough for smooth sine phases.
        float time = (now % 600_000L) / 1000F;

        // Only chests (kinds 5 and 6) with a negative collect value get a pillar.
        for (HordeClientState.Pickup pickup : state.pickups.values()) {
            if (pickup.collect >= 0F || (pickup.kind != 5 && pickup.kind != 6)) {
                continue;
            }
            double x = state.cx + pickup.x;
            double z = state.cz + pickup.z;
            float bx = (float) (x - cam.field_1352);
            float bz = (float) (z - cam.field_1350);
            float by = (float) (ground(state, x, z) - cam.field_1351);
            // Kind 6 gets a wider, taller pillar (0.55 × 18 against 0.4 × 12). The phase offset of
            // id × 0.7 keeps neighbouring pillars from breathing in step.
            pillar(glow, matrix, bx, by, bz, right, ELITE,
                    pickup.kind == 6 ? 0.55F : 0.4F,
                    pickup.kind == 6 ? 18F : 12F, time + pickup.id * 0.7F);
        }

        if (w != null) {
            // An ended wild keeps drawing for 700 ms, longer than its 450 or 400 ms shrink, and is
            // then dropped.
            if (w.endAt != 0L && now - w.endAt > 700L) {
                wild = null;
            } else {
                follow(w, seconds);
                renderWild(state, w, client, matrices, consumers, cam, glow, matrix, right, now, time);
            }
        }

        // a mate who is down gets a beam over him; an alive mate has his body to look at
        if (state.coop()) {
            float partial = context.tickCounter().method_60637(false);
            // Ranges from 0.5 to 1 and is shared by every fallen-mate beam.
            float breath = 0.75F + 0.25F * (float) Math.sin(time * 5F);
            for (HordeClientState.Mate mate : state.mates()) {
                if (!mate.down()) {
                    continue;
                }
                class_243 at = HordeClient.matePosition(state, mate, partial);
                float px = (float) (at.field_1352 - cam.field_1352);
                float py = (float) (at.field_1351 - cam.field_1351);
                float pz = (float) (at.field_1350 - cam.field_1350);
                // fainter close by, where the eye already sees him
                float strength = breath * class_3532.method_15363(
                        ((float) Math.sqrt(px * px + pz * pz) - 8F) / 18F, 0.08F, 1F);
                // A wide red outer beam (1.1 × 40, alpha up to 170) with a thin white core (0.3 ×
                // 34, alpha up to 190).
                HordeVfx.beam(glow, matrix, px, py, pz, 1.1F, 40F, right,
                        HordeVfx.rgb(FALLEN, (int) (170 * strength)));
                HordeVfx.beam(glow, matrix, px, py, pz, 0.3F, 34F, right,
                        HordeVfx.rgb(0xffffff, (int) (190 * strength)));
            }
        }
        // flush the glow batch before the outline pass draws over the screen
        if (consumers instanceof class_4597.class_4598 immediate) {
            immediate.method_22994(HordeVfx.GLOW);
        }
        // Run last, after every outline in the world pass has been drawn.
        finishOutlines(context);
    }

    /** Glide the drawn position toward the server's last one, and derive heading and motion. */
    private static void follow(Wild w, float seconds) {
        if (w.endAt != 0L) {
            return; // an ending wild stays where it is
        }
        // An exponential approach that does not depend on frame rate: k is about 0.18 at 16 ms and
        // about 0.63 at 80 ms, so the drawn position covers 63% of the gap every 80 ms.
        float k = 1F - (float) Math.exp(-seconds / 0.08F);
        float bx = w.rx;
        float bz = w.rz;
        w.rx += (w.x - w.rx) * k;
        w.rz += (w.z - w.rz) * k;

        float dx = w.rx - bx;
        float dz = w.rz - bz;
        // Drawn speed in blocks per second; 0 when no time has passed, which avoids a division by
        // zero.
        float speed = seconds > 0F ? (float) Math.sqrt(dx * dx + dz * dz) / seconds : 0F;
        // hysteresis: small corrections must not flip it between walking and standing
        w.moving = w.moving ? speed > 0.4F : speed > 1F;
        if (speed > 0.4F) {
            // The heading of the motion in degrees; moving along +z gives 0.
            float target = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Wraps the turn into [−180, 180) so the wild turns the short way: with yaw −170 and
            // target 170, delta is −20.
            float delta = ((target - w.yaw) % 360F + 540F) % 360F - 180F;
            // Turns by 12 × seconds of the remaining angle per frame, never overshooting.
            w.yaw += delta * Math.min(1F, seconds * 12F);
        }
        // Displayed progress eases at 10 × seconds per frame, capped at a full step.
        w.shown += (w.progress - w.shown) * Math.min(1F, seconds * 10F);
    }

    private static void renderWild(HordeClientState state, Wild w, class_310 client, class_4587 matrices,
                                   class_4597 consumers, class_243 cam, class_4588 glow, Matrix4f matrix,
                                   Vector3f right, long now, float time) {
        double x = state.cx + w.rx;
        double z = state.cz + w.rz;
        double y = ground(state, x, z);
        // Linear from 0 to 1 over 350 ms, then an ease-out cube: at 175 ms, 0.5 becomes 0.875.
        float grow = class_3532.method_15363((now - w.bornAt) / 350F, 0F, 1F);
        grow = 1F - (1F - grow) * (1F - grow) * (1F - grow);
        // 1 while active. After the end it falls to 0 over 450 ms for outcome 1 and over 400 ms
        // otherwise.
        float end = w.endAt == 0L ? 1F
                : 1F - class_3532.method_15363((now - w.endAt) / (w.outcome == 1 ? 450f : 400f), 0F, 1F);

        // Must run before scale is computed, since it fills baseScale and height.
        resolve(w);
        // Base scale capped at 1.6, then × 1.1 × grow × end: a base of 2 gives 1.76 once fully
        // grown.
        float scale = Math.min(1.6F, w.baseScale) * 1.1F * grow * end;
        float bx = (float) (x - cam.field_1352);
        float by = (float) (y - cam.field_1351);
        float bz = (float) (z - cam.field_1350);

        float pulse = 0.5F + 0.5F * (float) Math.sin(time * 4F);
        // The floor glow, ring, arc, pillar and sparkles are drawn only while the wild is active;
        // an ending wild shows just its shrinking model.
        if (w.endAt == 0L) {
            // the catch area on the ground, with the capture progress around it
            HordeVfx.floorGlow(glow, matrix, bx, by + 0.03F, bz, w.radius,
                    HordeVfx.rgb(WILD, 40 + (int) (25 * pulse)));
            HordeVfx.groundRing(glow, matrix, bx, by + 0.05F, bz, w.radius, 0.06F,
                    HordeVfx.rgb(WILD, 90));
            if (w.shown > 0.01F) {
                // Hidden below 1% so an empty meter draws no sliver.
                arc(glow, matrix, bx, by + 0.06F, bz, w.radius, 0.16F, w.shown, HordeVfx.rgb(0xffffff, 230));
            }
            pillar(glow, matrix, bx, by, bz, right, WILD, 0.45F, 22F, time);
            // an occasional sparkle around the wild
            if (now - w.lastSparkle > 140L) {
                w.lastSparkle = now;
                float a = HordeVfx.RANDOM.nextFloat() * 3.1415927F * 2F;
                float r = 0.3F + HordeVfx.RANDOM.nextFloat() * 0.6F;
                state.vfx.add(4, (float) x + class_3532.method_15362(a) * r,
                        (float) y + 0.2F + HordeVfx.RANDOM.nextFloat() * w.height,
                        (float) z + class_3532.method_15374(a) * r,
                        0F, 0.03F, 0F, 22F, 0.22F, 0.04F, 0xffffffff, 0F, 0.04F);
            }
        }

        // Skipped once the model is nearly invisible, or after a failed resolve or load.
        if (scale > 0.02F && !w.failed) {
            drawModel(w, matrices, consumers, x, y, z, cam, scale,
                    w.endAt != 0L && w.outcome == 1
                            ? class_4608.method_23625(class_4608.method_23210(1F), 10) : class_4608.field_21444,
                    w.endAt == 0L);
        }
    }

    private static void resolve(Wild w) {
        if (w.resolved) {
            return;
        }
        // Marked first, so an exception below still stops further attempts.
        w.resolved = true;
        try {
            // A null id and an unknown species both throw into the catch below, which marks the
            // wild failed.
            class_2960 id = class_2960.method_12829(w.species);
            Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
            if (species == null) {
                throw new IllegalArgumentException("unknown species " + w.species);
            }
            FormData form = species.getForm(w.aspects);
            w.speciesId = id;
            w.baseScale = form.getBaseScale();
            // Height is the form's hitbox value scaled by baseScale. renderWild and renderHud
            // scale it further for sparkles and markers.
            w.height = form.getHitbox().comp_2186() * w.baseScale;
            // The pose state carries the aspects, so the repository picks the matching model
            // variant and texture.
            w.pose.setCurrentAspects(w.aspects);
        } catch (RuntimeException failure) {
            w.failed = true;
            LOGGER.warn("Unable to draw the wild Pokémon {}", w.species, failure);
        }
    }

    /**
     * Tries the types in order and accepts a pose only if it really lists the requested type,
     * since the lookup may return a fallback. If none matches, it takes the first pose suitable
     * for a null type.
     */
    private static String pose(PosableModel model, PosableState state, PoseType... types) {
        for (PoseType type : types) {
            Pose pose = model.getFirstSuitablePose(state, type);
            if (pose.getPoseTypes().contains(type)) {
                return pose.getPoseName();
            }
        }
        return model.getFirstSuitablePose(state, null).getPoseName();
    }

    private static void drawModel(Wild w, class_4587 matrices, class_4597 consumers, double x, double y,
                                  double z, class_243 cam, float scale, int overlay, boolean outline) {
        var repository = VaryingModelRepository.INSTANCE;
        PosableModel model;
        class_2960 texture;
        try {
            // Model and texture depend on speciesId and the pose state's aspects.
            model = repository.getPoser(w.speciesId, w.pose);
            texture = repository.getTexture(w.speciesId, w.pose);
        } catch (RuntimeException failure) {
            w.failed = true; // once: a model that cannot load is not retried every frame
            return;
        }

        // The model may be shared with other renders of the species, so its context is saved here
        // and restored in the finally block.
        RenderContext previous = model.context;
        // Paired with the pop in the finally block, so the caller's matrix stack is unchanged
        // whatever happens.
        matrices.method_22903();
        try {
            CONTEXT.put(RenderContext.Companion.getSPECIES(), w.speciesId);
            CONTEXT.put(RenderContext.Companion.getASPECTS(), w.aspects);
            CONTEXT.put(RenderContext.Companion.getPOSABLE_STATE(), w.pose);
            CONTEXT.put(RenderContext.Companion.getTEXTURE(), texture);
            CONTEXT.put(RenderContext.Companion.getSCALE(), w.baseScale);
            model.setContext(CONTEXT);

            // The same clock drives the pose time and the animation inputs below.
            double clock = (System.nanoTime() - EPOCH) / 50_000_000D;
            w.pose.setTime(clock);
            // walk while moving, stand otherwise, falling back to walk when there is no stand pose
            String wanted = pose(model, w.pose, w.moving ? PoseType.WALK : PoseType.STAND, PoseType.WALK);
            // On the first draw with this model, or with no pose yet, the pose is set directly.
            // Later changes are applied only when no primary animation is playing, so such an
            // animation is not cut short.
            if (w.pose.getCurrentModel() != model || w.pose.getCurrentPose() == null) {
                w.pose.setCurrentModel(model);
                w.pose.setPose(wanted);
            } else if (!wanted.equals(w.pose.getCurrentPose()) && w.pose.getPrimaryAnimation() == null) {
                // transitioned into, not snapped
                var target = model.getPose(wanted);
                if (target != null) {
                    model.moveToPose(w.pose, target);
                }
            }
            // The limb input runs at 0.6 × clock with an amount of 0.8 while walking and 0 while
            // standing.
            model.applyAnimations(null, w.pose, (float) (clock * 0.6), w.moving ? 0.8F : 0F, (float) clock, 0F, 0F);
            model.setLayerContext(consumers, w.pose, repository.getLayers(w.speciesId, w.pose));

            // Translation is relative to the camera, matching the matrix stack of the world pass.
            // The rotation of 180 − yaw and the negative x/y scale orient the model for this
            // render.
            matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180F - w.yaw));
            matrices.method_22905(-1F, -1F, 1F);
            matrices.method_22905(scale, scale, scale);
            // a hair below the ground line
            matrices.method_22904(0D, -0.0009999999999998899D, 0D);
            // its own Iris entity group for the draw
            boolean group = IrisEntityGroups.begin(consumers);
            try {
                model.render(CONTEXT, matrices, consumers.getBuffer(class_1921.method_23576(texture)),
                        LIGHT, overlay, -1);
            } finally {
                IrisEntityGroups.end(consumers, group);
            }
            // The second pass into the outline layer needs the layer context cleared first, so
            // extra layers are not drawn into the outline.
            if (outline && outlines) {
                model.resetLayerContext();
                model.render(CONTEXT, matrices,
                        outlineConsumers(WILD).getBuffer(class_1921.method_23287(texture)),
                        LIGHT, class_4608.field_21444, -1);
                outlined = true;
            }
        } catch (RuntimeException failure) {
            // A render failure is logged only at debug and does not set failed, so the draw is
            // tried again next frame.
            LOGGER.debug("Wild Pokémon failed to render", failure);
        } finally {
            // Restores the model's layer context, default pose and previous context, so other
            // renders of the same model are not affected by this draw.
            model.resetLayerContext();
            model.setDefault();
            model.context = previous;
            matrices.method_22909();
        }
    }

    /** A vertical beam: a tinted body and a white core, both facing the camera axially. */
    private static void pillar(class_4588 glow, Matrix4f matrix, float x, float y, float z, Vector3f right,
                               int rgb, float width, float height, float time) {
        // Breath runs from 0.5 to 1 at 2.2 rad/s. The body is 1.8 × width at alpha up to 55; the
        // core is 0.45 × width and 85% of the height at alpha up to 70.
        float breath = 0.75F + 0.25F * (float) Math.sin(time * 2.2F);
        HordeVfx.beam(glow, matrix, x, y, z, width * 1.8F, height, right,
                HordeVfx.rgb(rgb, (int) (55 * breath)));
        HordeVfx.beam(glow, matrix, x, y, z, width * 0.45F, height * 0.85F, right,
                HordeVfx.rgb(0xffffff, (int) (70 * breath)));
    }

    /** A flat arc on the ground — the capture meter around the catch area. */
    private static void arc(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz, float radius,
                            float width, float fraction, int argb) {
        // Segments scale with the fraction: 48 for a full ring, 24 at 0.5, and never fewer than 2.
        int segments = Math.max(2, Math.round(48 * class_3532.method_15363(fraction, 0F, 1F)));
        float inner = radius - width;
        float outer = radius + width;
        // The arc starts at angle −π/2 and sweeps 2π × fraction from there.
        float start = -1.5707964F;
        float sweep = 6.2831855F * fraction;
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int a = (argb >>> 24) & 0xff;
        // Each segment is one quad, built from inner a0, inner a1, outer a1 and outer a0, with a
        // half width on each side of the radius.
        for (int i = 0; i < segments; i++) {
            float a0 = start + sweep * i / segments;
            float a1 = start + sweep * (i + 1) / segments;
            float c0 = class_3532.method_15362(a0), s0 = class_3532.method_15374(a0);
            float c1 = class_3532.method_15362(a1), s1 = class_3532.method_15374(a1);
            buffer.method_22918(matrix, cx + c0 * inner, cy, cz + s0 * inner).method_1336(r, g, b, a);
            buffer.method_22918(matrix, cx + c1 * inner, cy, cz + s1 * inner).method_1336(r, g, b, a);
            buffer.method_22918(matrix, cx + c1 * outer, cy, cz + s1 * outer).method_1336(r, g, b, a);
            buffer.method_22918(matrix, cx + c0 * outer, cy, cz + s0 * outer).method_1336(r, g, b, a);
        }
    }

    // ---- the HUD: off-screen pointers and the wild tag ----------------------------------------

    private static void renderHud(class_332 c, class_9779 counter) {
        HordeClientState state = HordeClientState.current();
        var client = class_310.method_1551();
        // Also requires owner == state, so the HUD only draws for the state the world pass last
        // used. Both checked client fields must be in the stated state.
        if (state == null || state.ended() || !projected || owner != state
                || client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        int sw = c.method_51421();
        int sh = c.method_51443();
        long now = System.currentTimeMillis();
        // Every distance label is horizontal and measured from the focus entity.
        double px = HordeClient.focus().method_23317();
        double pz = HordeClient.focus().method_23321();
        // one shared pulse for every pulsing marker
        float pulse = 0.5F + 0.5F * (float) Math.sin(now / 160.0);

        // Elite pointers exist only for enemies with bit 1 and without bit 2; bosses get their own
        // loop below.
        for (HordeClientState.Enemy enemy : state.enemies.values()) {
            if ((enemy.flags & 1) != 0 && (enemy.flags & 2) == 0) {
                double x = state.cx + enemy.rx;
                double z = state.cz + enemy.rz;
                pointer(c, sw, sh, x, state.enemyY(enemy) + 1D, z, px, pz, ELITE, 5F, null,
                        null, 0F, false);
            }
        }
        for (HordeClientState.Pickup pickup : state.pickups.values()) {
            if (pickup.collect >= 0F || (pickup.kind != 5 && pickup.kind != 6)) {
                continue;
            }
            double x = state.cx + pickup.x;
            double z = state.cz + pickup.z;
            // The chest pointer sits 0.6 above the ground, and kind 6 shows the yellow chest icon.
            pointer(c, sw, sh, x, ground(state, x, z) + 0.6D, z, px, pz, ELITE, 6F,
                    HordeWorldRenderer.stack(pickup.kind == 6
                            ? "cobblemon:yellow_gilded_chest" : "cobblemon:gilded_chest", false),
                    null, 0F, false);
        }
        for (HordeClientState.Enemy enemy : state.enemies.values()) {
            if ((enemy.flags & 2) == 0) {
                continue;
            }
            double x = state.cx + enemy.rx;
            double z = state.cz + enemy.rz;
            // Bosses point 2 blocks above the enemy's height, with a size pulsing between 7 and 8
            // and the enemy's name as label.
            pointer(c, sw, sh, x, state.enemyY(enemy) + 2D, z, px, pz, BOSS, 7F + pulse, null,
                    state.enemyName(enemy.type), 0F, false);
        }
        // the wild
        Wild w = wild;
        if (w != null && w.endAt == 0L) {
            double x = state.cx + w.rx;
            double z = state.cz + w.rz;
            double y = ground(state, x, z);
            // sized to the drawn model, so the marker sits over it
            float height = Math.max(0.6F, (w.baseScale > 1.6F ? w.height * 1.6F / w.baseScale : w.height) * 1.1F);
            // The pointer aims at 60% of the height. The tag goes 0.45 above the top, and only
            // when the wild is on screen.
            boolean onScreen = pointer(c, sw, sh, x, y + height * 0.6D, z, px, pz, WILD, 7F + pulse,
                    wildIcon(), HordeGui.species(w.species), w.shown, true);
            if (onScreen) {
                wildTag(c, sw, sh, w, x, y + height + 0.45D, z, px, pz);
            }
        }

        // the raid rally point, while it waits, with its charge
        if (state.raidState == 1) {
            // Shown only while raidState is 1, 2 blocks above the ground at the rally point, with
            // raidCharge as its gauge.
            double y = ground(state, state.raidX, state.raidZ) + 2D;
            pointer(c, sw, sh, state.raidX, y, state.raidZ, px, pz, 0xf27bd0, 7F + pulse,
                    HordeWorldRenderer.stack("minecraft:nether_star", true),
                    class_2561.method_43471("screen.ralrovio.horde.raid.pointer"), state.raidCharge, true);
        }
        // co-op mates that are still in the run
        if (state.coop()) {
            float partial = counter.method_60637(false);
            for (HordeClientState.Mate mate : state.mates()) {
                // Mates that are out are skipped. A down mate's marker pulses between sizes 7 and
                // 9.
                if (mate.out()) {
                    continue;
                }
                class_243 at = HordeClient.matePosition(state, mate, partial);
                // a fallen mate's marker pulses
                matePointer(c, sw, sh, state, mate, at.field_1352, at.field_1351 + MATE_POINT, at.field_1350,
                        px, pz, mate.down() ? 7F + 2F * pulse : 7F, now);
            }
        }
    }

    /** A mate's marker: nothing while an alive mate is on screen, a tag and needle over a fallen one,
     *  otherwise an arrow at the screen edge with his initial or fallen tag, name and distance. */
    private static void matePointer(class_332 c, int sw, int sh, HordeClientState state,
                                    HordeClientState.Mate mate, double x, double y, double z,
                                    double px, double pz, float size, long now) {
        // SCREEN is read right after this call, before any later project call overwrites it.
        boolean front = project(x, y, z, sw, sh);
        float sx = SCREEN[0];
        float sy = SCREEN[1];
        // These margins are 2 px wider than the ones pointer uses.
        float left = 18F, right = sw - 18F, top = 36F, bottom = sh - 36F;
        double distance = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));

        if (front && sx >= left && sx <= right && sy >= top && sy <= bottom) {
            if (!mate.down()) {
                return; // alive and visible: the model speaks for itself
            }
            // Within the revive radius plus 1 block, the tag shrinks to the mark and gauge,
            // because the player is already next to him.
            boolean beside = distance <= state.reviveRadius + 1F;
            // the tag goes above him, or under his feet when above would run into the top bars
            float tagY = sy - 9F - fallenTagHeight(mate, beside);
            // Puts the tag under him when its top would cross the top bars: on a 480 px screen,
            // that is any tagY − 7 above 67.2.
            boolean under = tagY - 7F < sh * TOP_BARS;
            if (under) {
                // Re-projects at his feet. Only the y is taken from the new result, and sx keeps
                // the head's x.
                project(x, y - MATE_POINT, z, sw, sh); // his feet, not the head above them
                sy = SCREEN[1] + 1F;
                tagY = sy + 16F;
            }
            // π/2 points down the screen at him; −π/2 points up when the tag sits below.
            float pointing = 1.5707964F * (under ? -1 : 1); // up when the tag is below him
            arrow(c, sx, sy, pointing, 5.5F, 0xe0101010);
            // blinking red and white
            arrow(c, sx, under ? sy + 1F : sy - 1F, pointing, 4F,
                    (now / 400) % 2 == 0 ? 0xffff3030 : 0xffffffff);
            fallenTag(c, class_3532.method_15363(sx, FALLEN_TAG_HALF, sw - FALLEN_TAG_HALF), tagY, mate, distance,
                    beside, now);
            return;
        }

        // Off-screen: an arrow clamped to the screen edge in the mate's colour. Behind the camera
        // the projection mirrors through the centre, so the direction is flipped back.
        float cx = (left + right) / 2F;
        float cy = (top + bottom) / 2F;
        float tx = sx - cx;
        float ty = sy - cy;
        if (!front) {
            tx = -tx;
            ty = -ty;
        }
        // When the direction is almost zero it defaults to straight down, so atan2 and the edge
        // scaling have a usable direction.
        if (tx * tx + ty * ty < 1e-4F) {
            ty = 1F;
        }
        // t scales the direction until it reaches the nearer edge. On an 800 × 480 screen the
        // centre is (400, 240) with half-sizes 382 and 204; the direction (100, 50) gives 3.82
        // against 4.08, so the tip lands at (782, 431).
        float tx1 = tx == 0F ? Float.MAX_VALUE : (right - cx) / Math.abs(tx);
        float ty1 = ty == 0F ? Float.MAX_VALUE : (bottom - cy) / Math.abs(ty);
        float t = Math.min(tx1, ty1);
        float ex = cx + tx * t;
        float ey = cy + ty * t;
        float angle = (float) Math.atan2(ty, tx);
        float cosA = class_3532.method_15362(angle), sinA = class_3532.method_15374(angle);

        int rgb = mate.color();
        arrow(c, ex, ey, angle, size + 1.5F, 0xe0101010);
        // a fallen mate's arrow blinks white
        int tint = mate.down() && ((now / 400) % 2) != 0 ? 0xffffffff : (0xff000000 | rgb);
        arrow(c, ex, ey, angle, size, tint);

        // identity and distance, set just behind the head of the needle
        float bx = ex - cosA * (size + 12F);
        float by = ey - sinA * (size + 12F);
        if (mate.down()) {
            // A positive sine means the arrow points down the screen. The tag is raised by its
            // height in proportion, so it does not run off the bottom.
            if (sinA > 0F) {
                by -= fallenTagHeight(mate, false) * sinA; // lift the tag off a low tip
            }
            fallenTag(c, class_3532.method_15363(bx, FALLEN_TAG_HALF, sw - FALLEN_TAG_HALF), by, mate, distance,
                    false, now);
            return;
        }
        // Uses his first letter in upper case, or "?" for an empty name.
        badge(c, bx, by, rgb, mate.name.isEmpty() ? "?" : mate.name.substring(0, 1).toUpperCase(Locale.ROOT));
        float textY = by + 8F;
        HordeGui.centerOutlined(c, class_2561.method_43470(mate.name), bx, textY, 0.75F, 0xff000000 | rgb);
        HordeGui.centerOutlined(c, class_2561.method_43470(Math.round(distance) + "m"), bx, textY + 8F,
                0.7F, 0xffdecfcf);
    }

    /** How far the fallen tag rises above its mark. */
    private static float fallenTagHeight(HordeClientState.Mate mate, boolean markOnly) {
        boolean gauge = mate.revive > 0.01F;
        // With markOnly the tag is 7 px high, or 13 with a gauge; the full tag is 26 px, or 31
        // with a gauge.
        return markOnly ? (gauge ? 13F : 7F) : (gauge ? 31F : 26F);
    }

    /** The fallen tag: a mark, then unless {@code markOnly} his name, time left and distance,
     *  and the revive gauge while a revive is under way. */
    private static void fallenTag(class_332 c, float x, float y, HordeClientState.Mate mate,
                                  double distance, boolean markOnly, long now) {
        HordeMinimap.fallen(c.method_51450().getBuffer(class_1921.method_51784()), c.method_51448().method_23760().method_23761(),
                Math.round(x), Math.round(y), now);
        // The mark's batch must be drawn before the text, or the text would end up under it.
        c.method_51452(); // flush the mark before the text
        if (!markOnly) {
            class_2561 detail = class_2561.method_43469("screen.ralrovio.horde.hud.coop.down",
                    Math.max(0, mate.downTicks / 20)).method_27693(" · " + Math.round(distance) + "m");
            HordeGui.centerOutlined(c, class_2561.method_43470(mate.name), x, y + 9F, 0.85F, 0xffffffff);
            HordeGui.centerOutlined(c, detail, x, y + 18F, 0.85F, 0xffff7070);
        }
        if (mate.revive > 0.01F) {
            // The gauge goes right under the mark (9 px) in markOnly mode, or under the two text
            // lines (27 px) otherwise.
            bar(c, x - 16F, y + (markOnly ? 9 : 27), 32F, 3F, mate.revive, 0x8ad22a);
        }
    }

    /** A rounded badge in the mate's colour, outlined dark, holding his initial. */
    private static void badge(class_332 c, float cx, float cy, int rgb, String letter) {
        int x = Math.round(cx), y = Math.round(cy);
        // half-widths of each row, rounding the badge's shape
        final int[] half = {3, 5, 6, 6, 7, 7, 7, 7, 7, 7, 6, 6, 5, 3}; // rows y-7 .. y+6
        int ring = 0xe0101010;
        for (int i = 0; i < half.length; i++) { // 1px outline: each row widened by one each side
            int w = half[i], yy = y - 7 + i;
            c.method_25294(x - w - 1, yy, x + w + 1, yy + 1, ring);
        }
        // The caps extend the outline one row above and below the rows, closing the ring.
        c.method_25294(x - 3, y - 8, x + 3, y - 7, ring); // top cap
        c.method_25294(x - 3, y + 7, x + 3, y + 8, ring); // bottom cap
        for (int i = 0; i < half.length; i++) {
            // The fill is one pixel narrower on each side than the row, so the dark ring shows
            // around it.
            int w = half[i] - 1, yy = y - 7 + i;
            if (w > 0) {
                c.method_25294(x - w, yy, x + w, yy + 1, 0xff000000 | rgb); // the mate's colour
            }
        }
        class_2561 text = class_2561.method_43470(letter);
        // The letter is centred on x with a 1 px nudge and sits 3 px above the badge centre.
        c.method_51439(class_310.method_1551().field_1772, text,
                x - class_310.method_1551().field_1772.method_27525(text) / 2 + 1, y - 3, 0xff1a1b1a, false);
    }

    /** A marker at a world point: an arrow pinned to the screen edge when it is out of view.
     *  Returns whether the point is on screen. */
    private static boolean pointer(class_332 c, int sw, int sh, double x, double y, double z,
                                   double px, double pz, int rgb, float size, class_1799 icon,
                                   class_2561 label, float gauge, boolean showGauge) {
        boolean front = project(x, y, z, sw, sh);
        float sx = SCREEN[0];
        float sy = SCREEN[1];
        // A 16 px side margin and 34 px top and bottom margins; only points inside them count as
        // on screen.
        float left = 16F, right = sw - 16F, top = 34F, bottom = sh - 34F;
        if (front && sx >= left && sx <= right && sy >= top && sy <= bottom) {
            return true; // on screen: the world itself speaks
        }

        float cx = (left + right) / 2F;
        float cy = (top + bottom) / 2F;
        float tx = sx - cx;
        float ty = sy - cy;
        if (!front) { // behind the camera the projection mirrors through the centre
            tx = -tx;
            ty = -ty;
        }
        // A zero direction defaults to straight down, as in matePointer.
        if (tx * tx + ty * ty < 1e-4F) {
            ty = 1F;
        }
        float tx1 = tx == 0F ? Float.MAX_VALUE : (right - cx) / Math.abs(tx);
        float ty1 = ty == 0F ? Float.MAX_VALUE : (bottom - cy) / Math.abs(ty);
        float t = Math.min(tx1, ty1);
        float ex = cx + tx * t;
        float ey = cy + ty * t;
        float angle = (float) Math.atan2(ty, tx);

        float cosA = class_3532.method_15362(angle);
        float sinA = class_3532.method_15374(angle);
        arrow(c, ex, ey, angle, size + 1.5F, 0xe0101010);
        arrow(c, ex, ey, angle, size, 0xff000000 | rgb);

        // The icon, label, distance and gauge are stacked around a point size + 11 px behind the
        // tip.
        float ix = ex - cosA * (size + 11F);
        float iy = ey - sinA * (size + 11F);
        if (icon != null) {
            HordeGui.item(c, icon, ix - 6F, iy - 6F, 12F);
        }
        // Text goes 7 px below the icon centre, or 3 px above the anchor when there is no icon.
        float textY = iy + (icon != null ? 7 : -3);
        if (label != null) {
            HordeGui.centerOutlined(c, label, ix, textY, 0.75F, 0xff000000 | rgb);
        }
        double distance = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
        HordeGui.centerOutlined(c, class_2561.method_43470(Math.round(distance) + "m"), ix,
                textY + (label != null ? 8 : 0), 0.7F, 0xffdecfcf);

        // The gauge appears only on the off-screen arrow; the on-screen wild shows its progress
        // through wildTag instead.
        if (showGauge && gauge > 0.01F) {
            bar(c, ix - 14F, textY + (label != null ? 16 : 8), 28F, 3F, gauge, rgb);
        }
        return false;
    }

    /** The tag above the wild when it is visible: owned mark, name, fill, remaining time, hint. */
    private static void wildTag(class_332 c, int sw, int sh, Wild w, double x, double y, double z,
                                double px, double pz) {
        // Nothing is drawn when the tag point is behind the camera.
        if (!project(x, y, z, sw, sh)) {
            return;
        }
        float sx = SCREEN[0];
        float sy = SCREEN[1];
        if (w.owned) {
            // the wild is one the player already owns
            HordeGui.centerOutlined(c, class_2561.method_43471("screen.ralrovio.horde.wild.owned_tag"),
                    sx, sy - 26F, 0.65F, 0xff8ad22a);
        }
        HordeGui.centerOutlined(c, HordeGui.species(w.species), sx, sy - 18F, 0.85F, 0xff66dded);
        bar(c, sx - 22F, sy - 8F, 44F, 4F, w.shown, WILD);
        // Ticks become seconds rounded up: 21 ticks give 2. From 10 seconds down, the timer turns
        // red.
        int seconds = Math.max(0, (w.life + 19) / 20);
        // Shown as minutes and two-digit seconds: 75 gives "1:15".
        HordeGui.centerOutlined(c,
                class_2561.method_43470(seconds / 60 + ":" + String.format("%02d", seconds % 60)), sx, sy - 1F,
                0.65F, seconds <= 10 ? 0xffff5555 : 0xffdecfcf);
        double distance = Math.sqrt((x - px) * (x - px) + (z - pz) * (z - pz));
        // The hint appears only while there is no progress and the player stands outside the catch
        // radius.
        if (w.shown < 0.02F && distance > w.radius) {
            HordeGui.centerOutlined(c, class_2561.method_43471("screen.ralrovio.horde.wild.hint"),
                    sx, sy + 7F, 0.65F, 0xfff4ec97);
        }
    }

    /**
     * Draws a 1 px dark frame, a grey track, then a fill whose width is rounded from the clamped
     * fraction.
     */
    private static void bar(class_332 c, float x, float y, float w, float h, float fraction, int rgb) {
        int x0 = Math.round(x);
        int y0 = Math.round(y);
        int x1 = Math.round(x + w);
        int y1 = Math.round(y + h);
        c.method_25294(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xc0101010);
        c.method_25294(x0, y0, x1, y1, 0x80303030);
        // On a 44 px bar, a fraction of 0.5 fills 22 px; fractions outside 0..1 are clamped.
        int fill = Math.round((x1 - x0) * class_3532.method_15363(fraction, 0F, 1F));
        if (fill > 0) {
            c.method_25294(x0, y0, x0 + fill, y1, 0xff000000 | rgb);
        }
    }

    /** A chevron drawn in the 2D pipeline, pointing along {@code angle}. */
    private static void arrow(class_332 c, float x, float y, float angle, float size, int argb) {
        Matrix4f pose = c.method_51448().method_23760().method_23761();
        var buffer = c.method_51450().getBuffer(class_1921.method_51784());
        float cosA = class_3532.method_15362(angle);
        float sinA = class_3532.method_15374(angle);
        // The base sits 1.4 × size behind the tip. The wings are ±size across it, and the notch is
        // 0.85 × size back from the tip.
        float baseX = x - cosA * size * 1.4F;
        float baseY = y - sinA * size * 1.4F;
        // a dart with a notch: tip, one wing, the notch, the other wing
        float[] xs = {x, baseX - sinA * size, x - cosA * size * 0.85F, baseX + sinA * size};
        float[] ys = {y, baseY + cosA * size, y - sinA * size * 0.85F, baseY - cosA * size};
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        int a = (argb >>> 24) & 0xff;
        for (int i = 0; i < 4; i++) {
            buffer.method_22918(pose, xs[i], ys[i], 0F).method_1336(r, g, b, a);
        }
        // the same quad in reverse order, so it shows whatever its winding
        for (int i = 3; i >= 0; i--) {
            buffer.method_22918(pose, xs[i], ys[i], 0F).method_1336(r, g, b, a);
        }
        // Flushed at once, so each arrow is drawn before anything drawn after it in the same
        // frame.
        c.method_51452(); // flush the batch
    }

    /**
     * World point → GUI pixel, with the matrices captured in the world pass. The camera is
     * subtracted in doubles first. Returns whether the point is in front of the camera.
     */
    private static boolean project(double x, double y, double z, int sw, int sh) {
        // The camera is subtracted while still in doubles, then the float vector goes through view
        // and projection.
        Vector4f v = new Vector4f((float) (x - camera.field_1352), (float) (y - camera.field_1351),
                (float) (z - camera.field_1350), 1F);
        VIEW.transform(v);
        PROJECTION.transform(v);
        // A w near zero is replaced by a small positive value to avoid dividing by zero. Such
        // points are still reported as behind by the return below.
        float w = Math.abs(v.w) < 1e-4F ? 1e-4F : v.w;
        // Normalised coordinates go to pixels, with y flipped because screen y grows downward: (0,
        // 0) maps to the centre and (1, 1) to the top-right corner.
        SCREEN[0] = (v.x / w * 0.5F + 0.5F) * sw;
        SCREEN[1] = (1F - (v.y / w * 0.5F + 0.5F)) * sh;
        // Points count as in front only when w exceeds 0.05, so points close to the camera plane
        // are treated as behind.
        return v.w > 0.05F;
    }
}
