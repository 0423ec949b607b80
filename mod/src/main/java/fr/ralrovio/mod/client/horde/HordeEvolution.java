/*
 * Plays one client-side evolution cinematic at a time, driven by a scene clock that only runs
 * while the game is unpaused. start() replaces any running scene and starts its music. of(state)
 * is the gate every other entry point goes through: it advances the clock and ends the scene when
 * the run changes, the run ends, or the timeline is over. Curve methods turn the clock into scale,
 * spin, height, whiteness, morph and screen values for the renderers. update() spawns particles
 * for the interval since its last call, and render() draws glow discs and ray rings. Jump skips
 * ahead and reports the skip to the server.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.horde.HordeCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kotlin.Unit;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4668;

import org.joml.Matrix4f;

/**
 * The partner's evolution step, played as one scene of its own:
 *
 * <ul>
 *   <li>0.0s - 4.2s Sparkles spiral up into the partner while it glows
 *       white and sparks converge on it.</li>
 *   <li>2.1s - 4.6s The partner shrinks, spins and rises, wrapped in a
 *       pastel cloud, while the old form morphs into the new one.</li>
 *   <li>4.5s - 6.0s Reveal: burst of sparkles, confetti, shockwave and
 *       flash, the partner drops back down and cries.</li>
 * </ul>
 */
final class HordeEvolution {

    /** Scene timeline, seconds. */
    static final float GLOW = 0.2f;
    /**
     * Old form is fully white here. This also starts the pastel cloud and ends the buildup ramp.
     */
    static final float WHITE = 2.2f;
    /** Converging sparks start. */
    static final float BUILDUP = 0.8f;
    /** Shrink before the spin. */
    static final float SHRINK = 2.1f;
    /**
     * The shrink eases over 2.1 to 2.4 seconds, down to 0.75 scale.
     */
    static final float SHRUNK = 2.4f;
    /**
     * Six turns ease in over this window. SPUN falls after REVEAL, so the spin is still settling
     * when the new form appears.
     */
    static final float SPIN = 2.2f;
    static final float SPUN = 4.6f;
    /**
     * The partner climbs over 2.3 to 3.1 seconds and then holds its height until FALL.
     */
    static final float RISE = 2.3f;
    static final float RISEN = 3.1f;
    /** The old form starts morphing into the new one. */
    static final float MORPH = 2.6f;
    /** Spinning rays behind the partner. */
    static final float RAYS = 2.3f;
    /**
     * The rays start fading here and are gone by 4.7, a time written directly in render().
     */
    static final float RAYS_END = 4.1f;
    /** The first, larger twinkle. */
    static final float BIG_SPARKLE = 3.1f;
    /** Sparks implode right before the reveal. */
    static final float IMPLODE = 4.2f;
    /**
     * The morph reaches 1 here and the cloud stops. reveal() fires once on the frame that crosses
     * this time.
     */
    static final float REVEAL = 4.5f;
    /** After the reveal: drop back down, grow back, colour returns, cry. */
    static final float FALL = 4.6f;
    /**
     * GROWN comes before LANDED, so the partner regains full scale while it is still dropping.
     */
    static final float LANDED = 4.85f;
    static final float GROWN = 4.7f;
    static final float COLOURED = 5.2f;
    static final float CRY = 5.1f;
    /**
     * of() ends the scene at this time or later.
     */
    static final float END = 6.0f;
    /** Skipping jumps here. */
    static final float SKIP_TO = 4.0f;

    /** Twinkle bursts. */
    private static final float[] TWINKLES = { 3.1f, 3.6f, 4.0f };

    /** Music fades out between these times. */
    private static final float MUSIC_FADE = 3.6f;
    /**
     * Music.method_16896 keeps the track at full level until 3.6 s and fades it to nothing by 4.3
     * s.
     */
    private static final float MUSIC_OUT = 4.3f;

    /** Back-and-forth flickers over the morph. */
    private static final int FLICKERS = 11;
    /** Spin turns. */
    private static final int TURNS = 6;
    /**
     * One full turn in radians, used for spiral angles and ray spacing.
     */
    private static final float TAU = (float) (Math.PI * 2);

    /**
     * Looped scene track, played through Music and cut on skip or stop.
     */
    private static final class_2960 MUSIC = class_2960.method_60655("cobblemon", "evolution.full");
    /**
     * One-shot jingle played in reveal().
     */
    private static final class_2960 JINGLE = class_2960.method_60655("cobblemon", "evolution.ui");

    /** Sparkle colours. */
    private static final int[] SPARKLES = { 0xFFFF9BAF, 0xFFFFF864, 0xFFD39BFF, 0xFF8AFFF0, 0xFFFFFFFF };
    /**
     * Plain RGB without alpha; each use adds alpha through HordeVfx.rgb.
     */
    private static final int[] PASTEL = { 0xFFFFFF, 0xCCFFFC, 0xDCE5FE, 0xFADDFE, 0x86FBFF };

    /**
     * The only running scene. start() replaces it and stop() clears it.
     */
    private static HordeEvolution current;

    /**
     * Ties the scene to one run; of() drops the scene when the state's runId differs.
     */
    final int runId;
    /**
     * Compared with loadout.partnerStage() to tell whether the server has applied the evolution.
     */
    final int target;
    final String from;
    final String to;

    /** Mega evolution: the new form is the old one plus this aspect. */
    final boolean mega;
    /**
     * Never null, because the constructor turns null into an empty string; empty means not a mega.
     */
    final String megaAspect;
    /**
     * Type colour used in the confetti (forced opaque), the burst and the shockwave.
     */
    private final int color;

    /**
     * Last clock sample; elapsedNanos only gains the gaps that pass while unpaused.
     */
    private long clockNanos = System.nanoTime();
    private long elapsedNanos;
    /**
     * Scene time at the end of the previous update(). crossed() tests the interval (last, t], so
     * one-shot events fire exactly once.
     */
    private float last;
    private boolean skipped;

    /**
     * Becomes null after a skip so the music is not cut twice.
     */
    private Music music;

    /**
     * Fractional spawn accumulators that carry leftovers between frames, so rates do not depend on
     * frame rate. At 40 per second and 0.016 s frames, one frame adds 0.64 and spawns nothing; the
     * next reaches 1.28, spawns one and keeps 0.28.
     */
    private float sparkleBank;
    private float buildupBank;
    private float cloudBank;
    private float flyBank;
    private float fallBank;
    /**
     * Ever-increasing counter. Its parity alternates the two spiral arms, and it also supplies
     * particle frame indices.
     */
    private int arm;
    /**
     * NaN until the first yaw() call, which fixes the starting direction.
     */
    private float startYaw = Float.NaN;

    /** The cry animation, applied by hand until it runs out. */
    private ActiveAnimation cry;
    /**
     * Ensures the cry is tried once, even if looking it up throws.
     */
    private boolean cryTried;
    /**
     * Animation time already applied. cryStarted marks the start, for the three-second cap.
     */
    private float cryFrom;
    private float cryStarted;

    private HordeEvolution(int runId, int target, String from, String to, int color, String aspect) {
        this.runId = runId;
        this.target = target;
        this.from = from;
        this.to = to;
        this.color = color;
        this.megaAspect = aspect == null ? "" : aspect;
        this.mega = !this.megaAspect.isEmpty();
    }

    /**
     * Aspects for the new form, given what the old form carried. A mega
     * only adds its aspect to the list.
     */
    List<String> toAspects(List<String> aspects) {
        // Returns the caller's own list, not a copy, when there is nothing to add. Otherwise it
        // builds a new list and leaves the input untouched.
        if (!mega || aspects.contains(megaAspect)) {
            return aspects;
        }
        var all = new ArrayList<>(aspects);
        all.add(megaAspect);
        return all;
    }

    static void start(HordeClientState state, int target, String from, String to) {
        start(state, target, from, to, "");
    }

    static void start(HordeClientState state, int target, String from, String to, String megaAspect) {
        // Cuts any earlier scene and its music before the new one takes over.
        stop(true);
        var evolution = new HordeEvolution(
                state.runId, target, from, to, HordeCatalog.typeColor(state.partnerType), megaAspect);
        var client = class_310.method_1551();
        // The music object reads this scene's clock for its fade.
        evolution.music = new Music(evolution);
        client.method_1483().method_4873(evolution.music);
        // Drop jump presses queued before the scene.
        while (client.field_1690.field_1903.method_1436()) {}
        // Published last, so of() never sees a scene whose music has not started.
        current = evolution;
    }

    /**
     * Every accessor calls this, so each call also advances the clock. A null result means no
     * scene or that the scene just ended.
     */
    static HordeEvolution of(HordeClientState state) {
        var evolution = current;
        if (evolution == null) return null;
        // A null state, another run or a finished run ends the scene at once and cuts the music.
        if (state == null || state.runId != evolution.runId || state.end != null) {
            stop(true);
            return null;
        }
        evolution.advance();
        // Ends once the loadout shows the target stage, or four seconds late
        // either way.
        var arrived = state.loadout != null && state.loadout.partnerStage() >= evolution.target;
        // For example, at t = 6.5 with the loadout still below target, the scene keeps playing
        // until t = 10.0.
        var t = evolution.time();
        if (t >= END && (arrived || t >= END + 4.0f)) {
            // A natural end lets the music finish its own fade.
            stop(false);
            return null;
        }
        return evolution;
    }

    /**
     * Also advances the clock and may end the scene, like every call through of().
     */
    static boolean playing() {
        return of(HordeClientState.current()) != null;
    }

    /** Drops the scene; with {@code cut}, the music too. */
    static void stop(boolean cut) {
        var evolution = current;
        // Cleared before the music is touched, so later of() calls already see no scene.
        current = null;
        if (cut && evolution != null && evolution.music != null) {
            class_310.method_1551().method_1483().method_4870(evolution.music);
        }
    }

    /** The camera pulls in at the start and back out at the end. */
    static float cameraZoom(HordeClientState state) {
        // Full view is 1. t = 0 gives 1, from 0.9 s to 5.4 s it is 0.55, and by END it eases back
        // to 1.
        var evolution = of(state);
        if (evolution == null) return 1f;
        var t = evolution.time();
        return 1f - 0.45f * smooth(0f, 0.9f, t) * (1f - smooth(END - 0.6f, END, t));
    }

    /** The evolution owns the input. */
    static void tick(class_310 client) {
        var evolution = of(HordeClientState.current());
        if (evolution == null) return;
        var player = client.field_1724;
        if (player == null) return;
        class_315 options = client.field_1690;
        // Each tick, the listed bindings are set back with method_23481(false) so they do not act
        // during the scene.
        for (class_304 key : new class_304[] { options.field_1894, options.field_1881, options.field_1913,
                options.field_1849, options.field_1903, options.field_1832, options.field_1867 }) {
            key.method_23481(false);
        }

        // Jump skips the scene.
        boolean held = false;
        while (options.field_1903.method_1436()) held = true;
        // Queued jump presses are drained every tick, so a press while skipping is not allowed is
        // dropped, not held for later. Skipping needs client.field_1755 to be null and canSkip()
        // to agree.
        if (held && client.field_1755 == null && evolution.canSkip()) {
            evolution.skip();
        }
    }

    /** Seconds into the scene. */
    float time() {
        // Nanoseconds to seconds; 1.5e9 ns gives 1.5.
        return elapsedNanos / 1_000_000_000f;
    }

    /** Advances the scene clock, but never while the game is paused. */
    private void advance() {
        var now = System.nanoTime();
        // The sample is taken before the pause check, and clockNanos is always updated. Time spent
        // paused is therefore thrown away, not added later.
        if (!class_310.method_1551().method_1493()) {
            elapsedNanos += now - clockNanos;
        }
        clockNanos = now;
    }

    boolean skipped() {
        return skipped;
    }

    boolean canSkip() {
        var t = time();
        var state = HordeClientState.current();
        // Skipping is allowed only between 0.5 s and SKIP_TO, only once, and not when the state
        // reports watching().
        return !skipped && t > 0.5f && t < SKIP_TO && (state == null || !state.watching());
    }

    /** Jumps to SKIP_TO, cuts the music and tells the server. */
    private void skip() {
        skipped = true;
        // max keeps the clock from ever moving backward.
        elapsedNanos = Math.max(elapsedNanos, (long) (SKIP_TO * 1_000_000_000L));
        // Effects up to here are not replayed.
        last = SKIP_TO;
        // The music is cut outright, not faded, and the server is notified with a zero argument.
        var client = class_310.method_1551();
        if (music != null) {
            client.method_1483().method_4870(music);
        }
        music = null;
        HordeClient.send("skip_evolution", 0);
    }

    /**
     * Sound instance whose level follows the scene clock rather than its own timer.
     */
    private static final class Music extends class_1101 {
        private final HordeEvolution evolution;

        Music(HordeEvolution evolution) {
            super(class_3414.method_47908(MUSIC), class_3419.field_15250, class_1113.method_43221());
            this.evolution = evolution;
            field_18936 = true;
            field_5440 = class_1113.class_1114.field_5478;
            field_5442 = 1f;
            field_5441 = 1f;
        }

        @Override
        public void method_16896() {
            // 1 until MUSIC_FADE and 0 by MUSIC_OUT; at the midpoint, 3.95 s, it is 0.5.
            field_5442 = 1f - smooth(MUSIC_FADE, MUSIC_OUT, evolution.time());
            // Once nearly silent, method_24876 ends the sound, so it never lingers at zero.
            if (field_5442 <= 0.01f) method_24876();
        }
    }

    /**
     * Smoothstep: clamps progress to 0..1, then eases it. With edges 0 and 1, t = 0.25 gives 0.25²
     * × 2.5 = 0.15625. edge0 must differ from edge1.
     */
    static float smooth(float edge0, float edge1, float t) {
        var u = class_3532.method_15363((t - edge0) / (edge1 - edge0), 0f, 1f);
        return u * u * (3f - 2f * u);
    }

    /** Whiteness of the old form. */
    float oldWhite() {
        return smooth(GLOW, WHITE, time());
    }

    /** Whiteness of the new form, fading out after the reveal. */
    float newWhite() {
        // 1 until 4.55 s, then fading to 0 by 5.2 s.
        return 1f - smooth(REVEAL + 0.05f, REVEAL + 0.7f, time());
    }

    /** 0 old shape, 1 new shape, flickering between them faster and faster. */
    float morph() {
        var t = time();
        if (t <= MORPH) return 0f;
        if (t >= REVEAL) return 1f;
        // Progress through the morph window, from 0 at MORPH to 1 at REVEAL.
        var u = (t - MORPH) / (REVEAL - MORPH);
        // The cosine argument grows with u², so each swing between old and new comes faster than
        // the last. phase runs from 0 at u = 0.
        var phase = 0.5f - 0.5f * class_3532.method_15362(34.55752f * u * u);
        // Smoothstep over 0.25 to 0.75 flattens phase into short switches between plateaus near 0
        // and 1.
        return smooth(0.25f, 0.75f, phase);
    }

    /** Scale factor: 0.75 while shrunk, 1 otherwise. */
    float shrink() {
        var t = time();
        // At t = 2.4 it gives 0.75, and from GROWN on 1 again; between FALL and GROWN the second
        // term regrows it.
        return 1f - 0.25f * smooth(SHRINK, SHRUNK, t) + 0.25f * smooth(FALL, GROWN, t);
    }

    /** Degrees of spin. */
    float spin() {
        // 2160 degrees in all, eased in and out.
        return 360f * TURNS * smooth(SPIN, SPUN, time());
    }

    /** Height offset: the rise, the fall back down, then a small hop on landing. */
    float rise(float eyeHeight) {
        var t = time();
        // eyeHeight is clamped to 0.8..1.4, so the peak rise is 1.0 to 1.75 blocks.
        var high = 1.25f * class_3532.method_15363(eyeHeight, 0.8f, 1.4f);
        if (t < FALL) return high * smooth(RISE, RISEN, t);
        if (t < LANDED) {
            // A drop of 1 − u² over 0.25 s: slow at first, fastest at landing.
            var u = (t - FALL) / (LANDED - FALL);
            return high * (1f - u * u);
        }
        // The hop is a half sine lasting 0.165 s, peaking at 0.12 × eyeHeight, which here is not
        // clamped.
        var hop = (t - LANDED) / 0.165f;
        return hop < 1f ? 0.12f * eyeHeight * class_3532.method_15374((float) Math.PI * hop) : 0f;
    }

    /** Turns from the partner's starting yaw toward the camera over the first 0.6 seconds. */
    float yaw(float anchor, float toward) {
        // Only the first anchor counts, so later changes in the partner's yaw do not move the
        // start.
        if (Float.isNaN(startYaw)) startYaw = anchor;
        // The difference passes through class_3532.method_15393 and is eased in over the first 0.6
        // s.
        var delta = class_3532.method_15393(toward - startYaw);
        return startYaw + delta * smooth(0f, 0.6f, time());
    }

    /** Cinematic bars strength. */
    float bars() {
        var t = time();
        // In over the first 0.35 s and out over the last 0.4 s before END.
        return smooth(0f, 0.35f, t) * (1f - smooth(END - 0.4f, END, t));
    }

    /** Alpha 0-255 of the pure white screen flash. */
    int screenFlash() {
        var t = time();
        // Rises to 0.45 just before REVEAL, then jumps to 0.92 and fades over 0.6 s. The result is
        // about 115 just before the reveal, then 235 on it.
        var a = t < REVEAL ? 0.45f * smooth(IMPLODE, REVEAL, t)
                : 0.92f * (1f - smooth(REVEAL, REVEAL + 0.6f, t));
        return Math.round(255f * a);
    }

    /** Starts the cry once and applies its effects by hand for up to three seconds. */
    void animate(PosableModel model, PosableState state) {
        // Uses the model state's animation clock, not the scene clock.
        var t = state.getAnimationSeconds();
        if (!cryTried && time() >= CRY) {
            cryTried = true;
            // A failed lookup or start leaves cry null; cryTried prevents any retry.
            try {
                var animation = model.getAnimation(state, "cry", state.getRuntime());
                if (animation instanceof PrimaryAnimation primary) {
                    state.addPrimaryAnimation(primary);
                } else if (animation != null) {
                    // The callback does nothing beyond returning Unit.
                    state.addActiveAnimation(animation, p -> Unit.INSTANCE);
                }
                cry = animation;
                cryStarted = cryFrom = t;
            } catch (RuntimeException ignored) {
                cry = null;
            }
        }
        var animation = cry;
        if (animation == null) return;
        try {
            // Effects cover only the time between the last applied point and now; nothing runs if
            // the clock stood still.
            if (t > cryFrom) animation.applyEffects(null, state, cryFrom, t);
        } catch (RuntimeException ignored) {
            // One failure stops the manual cry for good.
            cry = null;
            return;
        }
        cryFrom = Math.max(cryFrom, t);
        // Three seconds after it started, manual application ends.
        if (t - cryStarted > 3f) cry = null;
    }

    private static float rand() {
        return HordeVfx.RANDOM.nextFloat();
    }

    private static int pick(int[] colors) {
        return colors[HordeVfx.RANDOM.nextInt(colors.length)];
    }

    /**
     * True only on the update whose interval passes at. After a skip, last is 4.0, so the 4.0
     * twinkle and all earlier events never fire, while IMPLODE and REVEAL still do.
     */
    private boolean crossed(float at, float t) {
        return last < at && t >= at;
    }

    /** Spawns the particles due since the last frame. */
    void update(HordeClientState state, float x, float y, float z, float chestY, float width, float height) {
        var t = time();
        // dt is capped at 0.25 s, so one frame spawns at most a quarter second's worth of
        // particles.
        var dt = class_3532.method_15363(t - last, 0f, 0.25f);
        // Nothing spawns, and last stays as it was, when the clock has not moved.
        if (dt <= 0f) return;
        var vfx = state.vfx;
        // Effect scale from the larger body dimension, kept within 0.6..3.
        var size = class_3532.method_15363(Math.max(width, height), 0.6f, 3f);

        // Sparkles spiralling up from the ground around the partner, the
        // rate climbing and the spiral tightening.
        if (t < IMPLODE) {
            // 40 per second at the start, climbing to 70 by IMPLODE.
            var rate = 40f + 30f * smooth(0f, IMPLODE, t);
            sparkleBank += rate * dt;
            // With width 1 the radius is 0.9, tightening to 0.675 between WHITE and IMPLODE.
            var hr = (0.45f * Math.max(width, 0.6f) + 0.45f) * (1f - 0.25f * smooth(WHITE, IMPLODE, t));
            var n = (int) sparkleBank;
            sparkleBank -= n;
            for (int i = 0; i < n; i++) {
                // Spreads the n sparkles evenly across the frame interval, so the spiral angle
                // stays continuous between frames.
                var at = last + dt * (i + 1) / n;
                // 1.5 turns per second; odd arm values add half a turn, giving two opposite arms
                // with a little jitter.
                var a = at * TAU * 1.5f + arm++ % 2 * (float) Math.PI + (rand() - 0.5f) * 0.3f;
                var cx = class_3532.method_15362(a);
                var cz = class_3532.method_15374(a);
                vfx.spawn(259, x + cx * hr, y + 0.05f + rand() * 0.2f, z + cz * hr,
                        -cz * 0.02f, 0.02f, cx * 0.02f,
                        18 + rand() * 8, 0.11f, 0.05f, pick(SPARKLES), 48)
                        .frame(i).physics(-0.0045f, 0f);
            }
        }

        // Sparks converging on the partner from a sphere around it.
        if (t >= BUILDUP && t < IMPLODE) {
            // 16 per second at BUILDUP, up to 80 per second at WHITE.
            var ramp = 16f + 64f * smooth(BUILDUP, WHITE, t);
            buildupBank += ramp * dt;
            var reach = Math.max(1.4f, size * 1.6f);
            while (buildupBank >= 1f) {
                buildupBank -= 1f;
                // A random point in a cube, normalised to a direction. Points too close to the
                // centre are dropped but still use up their bank unit.
                var sx = rand() * 2f - 1f;
                var sy = rand() * 2f - 1f;
                var sz = rand() * 2f - 1f;
                var d = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
                if (d < 0.05f) continue;
                sx /= d;
                sy /= d;
                sz /= d;
                var v = reach * 0.0228f;
                vfx.spawn(268, x + sx * reach, chestY + sy * reach, z + sz * reach,
                        -sx * v, -sy * v, -sz * v,
                        15, 0.07f, 0.03f, rand() < 0.5f ? 0xFFFFFFFF : 0xFFBFFFFF, 32)
                        .physics(0f, -0.12f);
            }
        }

        // Pastel cloud swirling around the partner through the white.
        if (t >= WHITE && t < REVEAL) {
            // 24 puffs per second. About 70% take the first style; the rest are larger, rotating
            // puffs set slightly further out.
            cloudBank += 24f * dt;
            while (cloudBank >= 1f) {
                cloudBank -= 1f;
                var a = rand() * TAU;
                var r = (0.5f * width + 0.35f) * (0.8f + 0.4f * rand());
                var cx = class_3532.method_15362(a);
                var cz = class_3532.method_15374(a);
                var py = chestY + (rand() - 0.5f) * height * 0.9f;
                if (rand() < 0.7f) {
                    vfx.spawn(21, x + cx * r, py, z + cz * r, -cz * 0.015f, 0.004f, cx * 0.015f, 30, 0.3f * size,
                            0.55f * size, HordeVfx.rgb(pick(PASTEL), 70), 32);
                    continue;
                }
                vfx.spawn(5, x + cx * r * 1.15f, py, z + cz * r * 1.15f, -cz * 0.012f, 0.006f, cx * 0.012f, 36,
                        0.22f * size, 0.45f * size, HordeVfx.rgb(pick(PASTEL), 120), 136)
                        .rotation(rand() * TAU, (rand() - 0.5f) * 0.1f);
            }
        }

        // Sparks flying out of the partner while it morphs.
        if (t >= MORPH && t < IMPLODE) {
            // 20 per second, bursting from the chest in random directions.
            flyBank += 20f * dt;
            while (flyBank >= 1f) {
                flyBank -= 1f;
                var a = rand() * TAU;
                var tilt = (rand() - 0.3f) * 0.8f;
                var speed = 0.08f + rand() * 0.07f;
                vfx.spawn(259, x, chestY + (rand() - 0.5f) * height * 0.6f, z, class_3532.method_15362(a) * speed,
                        tilt * speed, class_3532.method_15374(a) * speed, 18 + rand() * 8, 0.09f, 0.04f,
                        rand() < 0.5f ? 0xFFFFFFFF : 0xFFFFE680, 16).frame(arm++).physics(0f, 0.08f);
            }
        }

        // Twinkle bursts, the first one larger.
        for (var at : TWINKLES) {
            if (!crossed(at, t)) continue;
            // Exact float comparison is enough because BIG_SPARKLE and the first TWINKLES entry
            // are the same literal.
            var big = at == BIG_SPARKLE ? 1f : 0.6f;
            vfx.spawn(259, x, chestY, z, 0, 0, 0, 14, 0.2f * big, 0.9f * size * big, 0xFFFFFFFF, 128);
            vfx.spawn(277, x, chestY, z, 0, 0, 0, 10, 0.4f * size, 0.9f * size * big, 0x90FFFFFF, 32);
        }

        // Implosion: a shell of sparks rushing into the partner.
        if (crossed(IMPLODE, t)) {
            // The shell starts at least 2 blocks out.
            var reach = Math.max(2f, size * 2.2f);
            for (int i = 0; i < 48; i++) {
                var sx = rand() * 2f - 1f;
                // The vertical component is drawn from a narrower range before normalising, which
                // flattens the shell.
                var sy = rand() * 1.6f - 0.8f;
                var sz = rand() * 2f - 1f;
                var d = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
                if (d < 0.05f) {
                    continue;
                }
                sx /= d;
                sy /= d;
                sz /= d;
                var v = reach / 8.4f;
                vfx.spawn(275, x + sx * reach, chestY + sy * reach, z + sz * reach,
                        -sx * v, -sy * v, -sz * v, 8, 0.12f, 0.08f, i % 3 == 0 ? 0xFF8AFFF0 : 0xFFFFFFFF, 1);
            }
        }

        // Triggered by crossing, so a frame that jumps past REVEAL still fires it, exactly once.
        if (crossed(REVEAL, t)) {
            reveal(state, vfx, x, y, z, chestY, size);
        }

        // Sparkles drifting down over the revealed partner.
        if (t >= REVEAL && t < END) {
            // 10 per second, from the reveal until END.
            fallBank += 10f * dt;
            while (fallBank >= 1f) {
                fallBank -= 1f;
                var a = rand() * TAU;
                var r = rand() * (0.6f * width + 0.6f);
                vfx.spawn(259, x + class_3532.method_15362(a) * r, chestY + height * 0.6f + rand() * 0.8f,
                        z + class_3532.method_15374(a) * r, 0, -0.02f, 0, 24 + rand() * 10f, 0.08f, 0.03f,
                        rand() < 0.5f ? 0xFFFFE680 : 0xFFFFFFFF, 48).frame(arm++);
            }
        }
        // Must come last: every crossed() call above relies on the previous value.
        last = t;
    }

    /**
     * The one-shot reveal: puffs, stars, confetti, burst, shockwave, flash, shake and jingle, all
     * at once.
     */
    private void reveal(HordeClientState state, HordeVfx vfx, float x, float y, float z, float chestY, float size) {
        // Cloud puffs blasting out.
        for (int i = 0; i < 18; i++) {
            var a = rand() * TAU;
            var tilt = (rand() - 0.4f) * 0.9f;
            var speed = 0.12f + rand() * 0.1f;
            vfx.spawn(5, x, chestY, z, class_3532.method_15362(a) * speed, tilt * speed,
                    class_3532.method_15374(a) * speed,
                    30 + rand() * 12, 0.4f * size, 1.1f * size, HordeVfx.rgb(pick(PASTEL), 170), 136)
                    .rotation(rand() * TAU, (rand() - 0.5f) * 0.1f).physics(-0.001f, 0.12f);
        }
        // Star burst in every direction.
        for (int i = 0; i < 36; i++) {
            var a = rand() * TAU;
            var tilt = (rand() - 0.3f) * 1.2f;
            var speed = 0.25f + rand() * 0.2f;
            vfx.spawn(259, x, chestY, z, class_3532.method_15362(a) * speed, tilt * speed,
                    class_3532.method_15374(a) * speed,
                    18 + rand() * 10, 0.16f, 0.05f, pick(SPARKLES), 16).frame(i).physics(0.004f, 0.1f);
        }
        // Confetti, partly in the partner's type colour.
        int[] confetti = { 0xFF000000 | color, 0xFFFFD15A, 0xFFFF9BD0, 0xFF75FEFF, 0xFFFFFFFF };
        // Every other confetti piece is larger.
        for (int i = 0; i < 44; i++) {
            var a = rand() * TAU;
            var speed = 0.08f + rand() * 0.14f;
            var flat = i % 2 == 0 ? 0.09f : 0.06f;
            vfx.spawn(7, x, chestY + 0.2f, z, class_3532.method_15362(a) * speed, 0.22f + rand() * 0.18f,
                    class_3532.method_15374(a) * speed,
                    40 + rand() * 20, flat, flat * 0.8f, pick(confetti), 320)
                    .rotation(rand() * TAU, (rand() - 0.5f) * 0.5f).physics(0.014f, 0.06f);
        }
        // The shockwave and flash grow with size, so larger partners get wider rings.
        vfx.burst(x, chestY, z, color, 30, 0.45f, 0.12f);
        vfx.shockwave(x, y, z, 3.5f + size, color, 22f);
        vfx.flash(x, y, chestY, z, 3f + size, 14f, 0xE0FFFFFF);
        HordeClient.shake(0.3f, 6);
        HordeSounds.play(class_3414.method_47908(JINGLE), 1f, 1f);
    }

    /**
     * Camera-facing glow discs behind and in front of the partner, spinning
     * rays during the morph and a ray burst at the reveal.
     */
    void render(HordeVfx.Canvas c, float x, float chestY, float z, float size) {
        // Drawing happens only when the canvas accepts shapes.
        if (!c.shapes()) return;
        var t = time();
        // Partner position relative to the camera; the unit vector from this gives the view
        // direction.
        var fx = (float) (x - c.camX);
        var fy = (float) (chestY - c.camY);
        var fz = (float) (z - c.camZ);
        var d = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
        // A camera almost inside the partner would mean dividing by near zero, so nothing is
        // drawn.
        if (d < 1e-3f) return;
        var dirX = fx / d;
        var dirY = fy / d;
        var dirZ = fz / d;
        // The glow and rays sit behind the partner, away from the camera.
        var back = 0.5f * size;
        // The back disc and the rays sit half a size further along the view direction, behind the
        // partner.
        var bx = fx + dirX * back;
        var by = fy + dirY * back;
        var bz = fz + dirZ * back;
        // 0 up to GLOW, 0.35 by WHITE, 1 by REVEAL. After the reveal it is replaced by a 0.6 s
        // fade from 1.
        var glow = 0.35f * smooth(GLOW, WHITE, t) + 0.65f * smooth(WHITE, REVEAL, t);
        if (t > REVEAL) glow = 1f - smooth(REVEAL, REVEAL + 0.6f, t);
        if (glow > 0.01f) {
            HordeVfx.disc(c.buffer, c.matrix, bx, by, bz, (1.1f + 0.5f * glow) * size, c.right, c.up,
                    HordeVfx.rgb(0xDFFFFF, Math.round(150 * glow)), HordeVfx.rgb(0x86FBFF, 0));
            // A dimmer, smaller disc toward the camera that veils the partner itself.
            var front = 0.6f * size;
            HordeVfx.disc(c.buffer, c.matrix, fx - dirX * front, fy - dirY * front, fz - dirZ * front, 0.55f * size,
                    c.right, c.up, HordeVfx.rgb(0xFFFFFF, Math.round(55 * glow)), HordeVfx.rgb(0xFFFFFF, 0));
        }
        // Fades in over 2.3 to 2.8 s and out over 4.1 to 4.7 s.
        var hold = smooth(RAYS, 2.8f, t) * (1f - smooth(RAYS_END, 4.7f, t));
        // 1 at REVEAL, fading to 0 by 5.3 s.
        var flash = t >= REVEAL ? 1f - smooth(REVEAL, 5.3f, t) : 0f;
        if (hold > 0.01f) {
            // Two rings with different counts turn in opposite directions, with clocks offset so
            // their breathing does not line up.
            rays(c, bx, by, bz, 10, t * 0.9f, (1.3f + 0.4f * hold) * size,
                    0.05f * size, 0.2f * size, 0xC9FFF4, Math.round(170 * hold), t);
        }
        if (hold > 0.01f) {
            rays(c, bx, by, bz, 7, -t * 0.6f + 0.3f, 1f * size,
                    0.04f * size, 0.16f * size, 0xFFE9FD, Math.round(110 * hold), t + 2f);
        }
        if (flash > 0.01f) {
            // As the flash fades, this ring's reach grows from 1.5 to 4 times size.
            rays(c, bx, by, bz, 14, 0.2f, (1.5f + 2.5f * (1f - flash)) * size,
                    0.08f * size, 0.35f * size, 0xFFFFFF, Math.round(230 * flash), t);
        }
    }

    /**
     * A ring of tapered quad rays in the camera plane, each ray's length
     * breathing with the clock.
     */
    private static void rays(HordeVfx.Canvas c, float x, float y, float z, int count, float phase,
            float extent, float center, float halfWidth, int rgb, int alpha, float clock) {
        var buffer = c.buffer;
        var matrix = c.matrix;
        var color = HordeVfx.rgb(rgb, alpha);
        var fade = HordeVfx.rgb(rgb, 0);
        for (int i = 0; i < count; i++) {
            var a = phase + TAU * i / count;
            // Each ray's length swings between 0.5 and 1.0 of extent, with its own phase offset.
            var d = extent * (0.75f + 0.25f * class_3532.method_15374(clock * 3f + i * 1.7f));
            var ca = class_3532.method_15362(a);
            var sa = class_3532.method_15374(a);
            // d is the ray direction in the plane of c.r and c.u; p is perpendicular to it in that
            // plane.
            var dx = c.rx * ca + c.ux * sa;
            var dy = c.ry * ca + c.uy * sa;
            var dz = c.rz * ca + c.uz * sa;
            var px = -c.rx * sa + c.ux * ca;
            var py = -c.ry * sa + c.uy * ca;
            var pz = -c.rz * sa + c.uz * ca;
            var ex = x + dx * d;
            var ey = y + dy * d;
            var ez = z + dz * d;
            // Each quad has a base 2 × center wide at the origin in full colour and a tip 2 ×
            // halfWidth wide at the ray end, fading to zero alpha.
            vertex(buffer, matrix, x + px * center, y + py * center, z + pz * center, color);
            vertex(buffer, matrix, x - px * center, y - py * center, z - pz * center, color);
            vertex(buffer, matrix, ex - px * halfWidth, ey - py * halfWidth, ez - pz * halfWidth, fade);
            vertex(buffer, matrix, ex + px * halfWidth, ey + py * halfWidth, ez + pz * halfWidth, fade);
        }
    }

    private static void vertex(class_4588 buffer, Matrix4f matrix,
            float x, float y, float z, int argb) {
        // Transforms by the matrix, then sets the packed colour.
        buffer.method_22918(matrix, x, y, z).method_39415(argb);
    }

    /** Overlay texture: upper rows a flat tint, lower rows fading out along u. */
    private static class_1043 overlay;

    private static int overlayId() {
        // Built once on first use and reused from then on.
        if (overlay == null) {
            overlay = new class_1043(16, 16, false);
            class_1011 image = overlay.method_4525();
            for (int v = 0; v < 16; v++) {
                for (int u = 0; u < 16; u++) {
                    if (v < 8) {
                        image.method_4305(u, v, 0xB20000FF);
                    } else {
                        // Alpha 255 at u = 0 and 0 at u = 15; u = 7 gives (1 − 7/15) × 255 = 136.
                        var fade = (int) ((1f - u / 15f) * 0xFF);
                        image.method_4305(u, v, (fade << 24) | 0xFFFFFF);
                    }
                }
            }
            // Pixels are written first, then method_4524 is called, once.
            overlay.method_4524();
        }
        return overlay.method_4624();
    }

    /** Binds the overlay texture to sampler 1. */
    private static final class_4668.class_4684 WHITE_OVERLAY = new class_4668.class_4684(
            "ralrovio_horde_white_overlay", () -> RenderSystem.setShaderTexture(1, overlayId()), () -> {});

    /** The silhouette layer per texture, drawn with the white overlay. */
    private static final Function<class_2960, class_1921> SILHOUETTE = class_156.method_34866(texture -> class_1921.method_24049(
            "ralrovio_horde_silhouette",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            1536,
            true,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29451)
                    .method_34577(new class_4668.class_4683(texture, false, false))
                    .method_23615(class_4668.field_21364)
                    .method_23608(class_4668.field_21383)
                    .method_23611(class_4668.field_21385)
                    .method_23614(WHITE_OVERLAY)
                    .method_23617(true)));

    static class_1921 silhouette(class_2960 texture) {
        // Layers come from the SILHOUETTE function, keyed by texture.
        return SILHOUETTE.apply(texture);
    }

    /** Packed overlay UV: the column from the white amount, row 10 of the overlay texture. */
    static int overlayUv(float white) {
        // white = 0.5 gives round(7.5) = 8, which returns 8 | 10 << 16 = 655368. Row 10 lies in
        // the fading half, so white 0 picks alpha 255 and white 1 picks alpha 0.
        var uv = Math.round(class_3532.method_15363(white, 0f, 1f) * 15f);
        return uv | (10 << 16);
    }
}
