/*
 * Keeps a fixed-capacity pool of client-side particles and jagged bolts in parallel arrays,
 * advances them each tick and writes their geometry into vertex buffers one pass at a time.
 * Emitters such as burst, puff, flash, shockwave and lightning call spawn, which returns this so
 * physics, rotation, frame, delay, strip and tube can adjust the particle just spawned. tick ages,
 * moves, bounces and steers particles, removes expired ones by swapping in the last entry, and
 * resets the per-frame emitter budgets. render is called once per pass with the shared Canvas from
 * canvas(...), which routes particles to atlas sprite passes, flow passes or the shape pass, where
 * procedural shapes and bolts are drawn. Static helpers build rings, discs, glows, bands and other
 * untextured shapes from position-and-colour vertices.
 */
package fr.ralrovio.mod.client.horde;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4668;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Bounded and reusable client-side visual effects.
 */
final class HordeVfx {
    /**
     * Type codes taken by add: DISC, SPARK, PUFF, STAR, LEAF and FLAKE map to fixed atlas sprites,
     * while every other code, here RING, SHOCK, BEAM and DIAMOND, is stored as SHAPE_BASE plus the
     * code and drawn procedurally in the shape pass.
     */
    static final int DISC = 0;
    static final int SPARK = 1;
    static final int RING = 2;
    static final int PUFF = 3;
    static final int STAR = 4;
    static final int LEAF = 5;
    static final int FLAKE = 6;
    static final int SHOCK = 7;
    static final int BEAM = 8;
    static final int DIAMOND = 9;
    /**
     * Shape kind reached only through floorGlow; renderShapes draws it with its eased size instead
     * of the linear size the other shapes use.
     */
    private static final int FLOOR_GLOW = 10;
    /**
     * Largest floor-glow radius still drawn as the ground sprite; floorGlow and Canvas.floorLight
     * switch to the procedural glow above it, so 1.6 stays a sprite and 1.7 becomes a shape.
     */
    private static final float SMOOTH_GLOW = 1.6F;

    /**
     * Length of every per-particle array; limit() may use fewer slots, never more.
     */
    static final int CAPACITY = 4096;
    /**
     * render skips sprite values at or above this and renderShapes draws only those; values below
     * it index the atlas through their low byte.
     */
    private static final int SHAPE_BASE = 1000;
    /**
     * 2π as a float, used for random angles and ring subdivision.
     */
    private static final float TAU = 6.2831855F;

    /**
     * One shared generator for all emitters and for variant; it is not seeded, so effects differ
     * every run.
     */
    static final Random RANDOM = new Random();

    // Flags.
    static final int M_ALIGN = 1;
    /**
     * Each flag is a separate bit and they combine with |. M_GROUND lays the particle flat on the
     * horizontal plane, and with M_STRIP it stretches along the strip axis instead of rotating.
     */
    static final int M_GROUND = 2;
    /**
     * Vertical quad that turns toward the camera about the world up axis; with M_STRIP it becomes
     * a wall along the axis.
     */
    static final int M_UPRIGHT = 4;
    /**
     * Plays the sprite's frames once over the particle's life: with 8 frames, t = 0.5 shows frame
     * 4.
     */
    static final int M_ANIM = 8;
    /**
     * Steps from the stored frame by one frame every two ticks of age; quad wraps the index with
     * floorMod.
     */
    static final int M_LOOP = 16;
    /**
     * Multiplies alpha by min(1, 6t), so it reaches full strength at about one sixth of the life.
     */
    static final int M_FADE_IN = 32;
    /**
     * Keeps full alpha until t = 0.75 and then fades over the last quarter, instead of the default
     * fade over the last half.
     */
    static final int M_HOLD = 64;
    /**
     * Eases size, and strip length, with 1 - (1 - t)^2, so growth is fast early: at t = 0.5 it is
     * 75% of the way.
     */
    static final int M_EASE = 128;
    /**
     * Stops the particle at floor height plus 0.05 and bounces or settles it in tick.
     */
    static final int M_FLOOR = 256;
    /**
     * Alpha falls as 1 - t over the whole life.
     */
    static final int M_LINEAR = 512;
    /**
     * Set by strip: the particle is a quad along axisX/Y/Z with a half-length that lerps from
     * length0 to length1.
     */
    static final int M_STRIP = 1024;
    /**
     * Steers toward the point given to seek and expires on arrival; has no effect while seekX is
     * NaN.
     */
    static final int M_SEEK = 2048;
    /**
     * Set by tube: drawn only in a flow pass as a procedural tube, with frame holding the flow id
     * and spin the scroll speed.
     */
    static final int M_TUBE = 4096;

    // Render passes.
    static final int PASS_UNDER = 0;
    /**
     * Non-additive atlas sprites; additive atlas sprites go to PASS_UNDER, or to PASS_OVER when
     * their id carries bit 0x100 (see Canvas.accepts).
     */
    static final int PASS_SPRITES = 1;
    static final int PASS_OVER = 2;
    static final int PASS_SHAPES = 3;
    /**
     * Flow passes carry tubes, balls and ribbons; Canvas.acceptsFlow sends additive flows to
     * PASS_FLOW_LIGHT and the rest to PASS_FLOW_BODY.
     */
    static final int PASS_FLOW_BODY = 4;
    static final int PASS_FLOW_LIGHT = 5;
    /**
     * Number of pass ids; ORDER lists each of them once.
     */
    static final int PASSES = 6;
    /**
     * Pass sequence: additive under-sprites, flow bodies, normal sprites, additive over-sprites,
     * flow lights and finally the shapes and bolts.
     */
    static final int[] ORDER = {
            PASS_UNDER,
            PASS_FLOW_BODY,
            PASS_SPRITES,
            PASS_OVER,
            PASS_FLOW_LIGHT,
            PASS_SHAPES
    };

    /**
     * Layer returned for PASS_SHAPES, so renderShapes and the static shape helpers, which write
     * only position and colour per vertex, fill it. Its 64 * 1024 buffer size matches SOFT and
     * DYE.
     */
    static final class_1921 GLOW = class_1921.method_24049(
            "ralrovio_horde_glow",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            64 * 1024,
            false,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29429)
                    .method_23615(class_4668.field_21367)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false));

    /**
     * Built like GLOW but with the blending state SOFT uses, one extra state entry that the other
     * layers leave at its default, and a smaller 16 * 1024 buffer.
     */
    static final class_1921 LINES_XRAY = class_1921.method_24049(
            "ralrovio_horde_lines_xray",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            16 * 1024,
            false,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29429)
                    .method_23615(class_4668.field_21370)
                    .method_23604(class_4668.field_21346)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false));

    /**
     * Same state as LINES_XRAY minus the extra entry, with a 64 * 1024 buffer and the sixth
     * constructor argument set to true where the other layers pass false.
     */
    static final class_1921 SOFT = class_1921.method_24049(
            "ralrovio_horde_soft",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            64 * 1024,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29429)
                    .method_23615(class_4668.field_21370)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false));

    /**
     * Custom blend for DYE: colour = src * dst + dst * (1 - srcAlpha) and destination alpha is
     * kept. With a premultiplied dye colour c·a this gives dst * (1 - a + c·a): strength 0 leaves
     * the scene unchanged and strength 1 multiplies it by c.
     */
    private static final class_4668.class_4685 DYE_BLEND = new class_4668.class_4685(
            "ralrovio_horde_dye_blend",
            () -> {
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(
                        GlStateManager.class_4535.DST_COLOR,
                        GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.class_4535.ZERO,
                        GlStateManager.class_4534.ONE);
            },
            () -> {
                // Teardown restores the default blend function so layers drawn afterwards don't
                // inherit the multiply.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            });

    /** Multiply-style blend; vertex alpha sets the dye strength. */
    static final class_1921 DYE = class_1921.method_24049(
            "ralrovio_horde_dye",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            64 * 1024,
            false,
            false,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29429)
                    .method_23615(DYE_BLEND)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false));

    /**
     * Maps a pass id to the layer its vertices belong to; PASS_UNDER, PASS_OVER and any unknown id
     * share HordeAtlas.LIGHTS.
     */
    static class_1921 layer(int pass) {
        return switch (pass) {
            case PASS_SPRITES -> HordeAtlas.SPRITES;
            case PASS_SHAPES -> GLOW;
            case PASS_FLOW_BODY -> HordeAtlas.FLOW_BODY;
            case PASS_FLOW_LIGHT -> HordeAtlas.FLOW_LIGHT;
            default -> HordeAtlas.LIGHTS;
        };
    }

    // sprite low byte 0..255 atlas id; 1000+ built-in GPU shape.
    private final int[] sprite = new int[CAPACITY];
    /**
     * Per-particle state lives in parallel arrays indexed by slot; spawn and move write them
     * together so a slot never mixes fields from two particles.
     */
    private final int[] flags = new int[CAPACITY];
    /**
     * Atlas frame index, or the flow id for tube particles.
     */
    private final int[] frame = new int[CAPACITY];
    /**
     * ARGB; alpha is further scaled by the fade curve at draw time.
     */
    private final int[] color = new int[CAPACITY];

    private final float[] x = new float[CAPACITY];
    private final float[] y = new float[CAPACITY];
    private final float[] z = new float[CAPACITY];
    /**
     * Velocity in blocks per tick; tick multiplies it by dt.
     */
    private final float[] vx = new float[CAPACITY];
    private final float[] vy = new float[CAPACITY];
    private final float[] vz = new float[CAPACITY];
    /**
     * Ticks since spawn, negative while delayed; the particle is removed once age reaches life.
     */
    private final float[] age = new float[CAPACITY];
    /**
     * At least 1, so age / life never divides by zero.
     */
    private final float[] life = new float[CAPACITY];
    /**
     * Size at birth and at death, lerped by t (eased under M_EASE); for tubes these are the
     * radius.
     */
    private final float[] size0 = new float[CAPACITY];
    private final float[] size1 = new float[CAPACITY];
    /**
     * Subtracted from vy each tick, scaled by dt; negative values make particles rise, as in puff.
     */
    private final float[] gravity = new float[CAPACITY];
    /**
     * Fraction of velocity lost per tick, applied as (1 - drag)^dt.
     */
    private final float[] drag = new float[CAPACITY];
    /**
     * Rotation in radians and its change per tick; tube particles reuse spin as the flow scroll
     * speed.
     */
    private final float[] rot = new float[CAPACITY];
    private final float[] spin = new float[CAPACITY];
    /**
     * Unit axis and half-lengths written by strip, read only for particles whose flags include
     * M_STRIP or M_TUBE. spawn leaves them untouched, so those flags must come from strip or tube,
     * not from spawn's flag bits.
     */
    private final float[] axisX = new float[CAPACITY];
    private final float[] axisY = new float[CAPACITY];
    private final float[] axisZ = new float[CAPACITY];
    private final float[] length0 = new float[CAPACITY];
    private final float[] length1 = new float[CAPACITY];
    /**
     * Radius share at a tube's start end, written only by tube.
     */
    private final float[] tail = new float[CAPACITY];

    /**
     * Live particles occupy slots 0..count-1 with no gaps, since removal moves the last one into
     * the hole.
     */
    private int count;
    /**
     * Rotating start point for slot's eviction sampling once the pool is full.
     */
    private int cursor;

    /**
     * Slot of the particle spawned most recently, or -1; the chained setters write to it and do
     * nothing at -1.
     */
    private int last = -1;
    /**
     * NaN means no seek target, which turns M_SEEK steering off in tick.
     */
    private float seekX = Float.NaN;
    private float seekY;
    private float seekZ;

    // ---- Ground ----
    /** Surface queries fall back to the current scene floor whenever terrain is unavailable. */
    float floor = -1.0E9F;
    /**
     * Terrain height sampler; when null, groundAt and floor collisions use floor.
     */
    Ground ground;
    /**
     * Set to the dt of the latest tick call.
     */
    float frameDt;

    // ---- Per-frame emitter budgets ----
    int hitBudget;
    int deathBudget;
    int impactBudget;
    int strikeBudget;

    /**
     * Bolt pool size; bolt recycles the bolt closest to its end once all 64 are in use.
     */
    private static final int MAX_BOLTS = 64;
    /**
     * Points per bolt, so a bolt has at most 13 segments.
     */
    private static final int BOLT_POINTS = 14;

    /**
     * Ground height at a horizontal point, falling back to the flat floor when no sampler is set.
     */
    float groundAt(float x, float z) {
        return ground == null ? floor : ground.at(x, z);
    }
    /**
     * Bolt b owns floats b * 42 to b * 42 + 41, as x, y, z triples for up to 14 points; boltSize
     * holds how many are used.
     */
    private final float[] boltPoints = new float[MAX_BOLTS * BOLT_POINTS * 3];
    private final int[] boltSize = new int[MAX_BOLTS];
    private final int[] boltColor = new int[MAX_BOLTS];
    private final float[] boltWidth = new float[MAX_BOLTS];
    private final float[] boltAge = new float[MAX_BOLTS];
    private final float[] boltLife = new float[MAX_BOLTS];
    private int boltCount;

    /**
     * Drops every particle and bolt by resetting the counts; array contents stay and are
     * overwritten on reuse. Resetting last keeps the chained setters from touching a dead slot.
     */
    void clear() {
        count = 0;
        boltCount = 0;
        last = -1;
    }

    int count() {
        return count;
    }

    /**
     * Spawn scale from pool load: full up to half of limit(), then falling 1.8 per unit of load to
     * a floor of 0.2. At load 0.75 it is 1 - 0.25 * 1.8 = 0.55; at load 1 it would be 0.1, so it
     * clamps to 0.2.
     */
    float density() {
        float load = (float) count / limit();
        return load < 0.5F ? 1.0F : Math.max(0.2F, 1.0F - (load - 0.5F) * 1.8F);
    }

    /**
     * Scales an emitter count by density with a lower bound: n = 16 at density 0.55 gives
     * round(8.8) = 9, and min keeps at least that many.
     */
    int scaled(int n, int min) {
        return Math.max(min, Math.round(n * density()));
    }

    /**
     * Claims a slot from slot(), which may evict a live particle, and resets every field a plain
     * sprite uses; strip and tube fields are left as they are. Returns this so setters chain onto
     * the new particle through last.
     */
    HordeVfx spawn(int spriteId, float px, float py, float pz, float pvx, float pvy, float pvz,
                   float lifeTicks, float startSize, float endSize, int argb, int flagBits) {
        int i = slot();
        sprite[i] = spriteId;
        flags[i] = flagBits;
        frame[i] = 0;
        color[i] = argb;
        x[i] = px;
        y[i] = py;
        z[i] = pz;
        vx[i] = pvx;
        vy[i] = pvy;
        vz[i] = pvz;
        age[i] = 0.0F;
        // A life below one tick is raised to one so age / life stays finite.
        life[i] = Math.max(1.0F, lifeTicks);
        size0[i] = startSize;
        size1[i] = endSize;
        gravity[i] = 0.0F;
        drag[i] = 0.0F;
        rot[i] = 0.0F;
        spin[i] = 0.0F;
        last = i;
        return this;
    }

    /**
     * Applies to the particle from the latest spawn; after clear or tick it does nothing.
     */
    HordeVfx physics(float gravityValue, float dragValue) {
        if (last >= 0) {
            gravity[last] = gravityValue;
            drag[last] = dragValue;
        }
        return this;
    }

    HordeVfx rotation(float rotation, float spinValue) {
        if (last >= 0) {
            rot[last] = rotation;
            spin[last] = spinValue;
        }
        return this;
    }

    HordeVfx frame(int value) {
        if (last >= 0) {
            frame[last] = value;
        }
        return this;
    }

    /** Delays rendering and physics until the given number of ticks has passed. */
    HordeVfx delay(float ticks) {
        if (last >= 0) {
            // A negative age counts up to zero before the particle is drawn or moved; life is
            // still measured against age, so a 5-tick delay with 20 ticks of life lasts 25 ticks
            // in total. slot() also treats it as the least advanced particle to evict.
            age[last] = -Math.max(0.0F, ticks);
        }
        return this;
    }

    /** Orients the last particle along a direction with a half-length that lerps over its life. */
    HordeVfx strip(float dx, float dy, float dz, float halfLength0, float halfLength1) {
        if (last < 0) {
            return this;
        }

        float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A zero-length direction falls back to +x so the axis is never NaN.
        if (l < 0.00001F) {
            dx = 1.0F;
            dy = 0.0F;
            dz = 0.0F;
            l = 1.0F;
        }

        // Half-lengths are not clamped here; flat and wall skip quads whose half-length is not
        // positive.
        flags[last] |= M_STRIP;
        axisX[last] = dx / l;
        axisY[last] = dy / l;
        axisZ[last] = dz / l;
        length0[last] = halfLength0;
        length1[last] = halfLength1;
        return this;
    }

    /**
     * Procedural flow tube along a direction; frame holds the flow id and spin the scroll speed.
     */
    HordeVfx tube(int flow, float dx, float dy, float dz, float halfLength0,
                           float halfLength1, float scroll) {
        // tailShare 1 gives a tube of even radius at both ends.
        return tube(flow, dx, dy, dz, halfLength0, halfLength1, scroll, 1.0F);
    }

    /** tailShare scales the radius at the trailing end of the tube. */
    HordeVfx tube(int flow, float dx, float dy, float dz, float halfLength0,
                           float halfLength1, float scroll, float tailShare) {
        if (last < 0) {
            return this;
        }

        // strip normalises the axis and stores the half-lengths; the tube fields are then layered
        // onto the same particle.
        strip(dx, dy, dz, halfLength0, halfLength1);

        flags[last] |= M_TUBE;
        // frame and spin are reused for the flow id and scroll, so calling frame or rotation
        // afterwards would overwrite them.
        frame[last] = flow;
        spin[last] = scroll;
        tail[last] = tailShare;
        return this;
    }

    /** Sets the point that M_SEEK particles steer toward; they expire on arrival. */
    void seek(float x, float y, float z) {
        // Shared by every M_SEEK particle; the target stays until seek is called again.
        seekX = x;
        seekY = y;
        seekZ = z;
    }

    HordeVfx variant() {
        // Only atlas sprites have frames, so shape kinds are skipped; FRAMES is indexed by the low
        // byte of the sprite id.
        if (last >= 0 && sprite[last] < SHAPE_BASE) {
            frame[last] = RANDOM.nextInt(HordeAtlas.FRAMES[sprite[last] & 0xFF]);
        }
        return this;
    }

    /**
     * Returns the next free slot while count is under limit(). When full it samples 24 live slots
     * and evicts the one furthest through its life, so new effects replace nearly finished ones.
     */
    private int slot() {
        int limit = limit();

        if (count < limit) {
            return count++;
        }

        // span is count rather than limit(), so a quality drop that lowers limit below count still
        // picks among live particles.
        int span = Math.max(1, count);
        int best = cursor % span;
        float progress = -1.0F;

        for (int k = 0; k < 24; k++) {
            // Stride 167 spreads the samples over the pool: with span 4096 and cursor 0 they land
            // on 0, 167, 334 and so on up to 3841.
            int j = (cursor + k * 167) % span;
            // age / life is progress; delayed particles have negative progress and lose to any
            // particle already running.
            float p = age[j] / life[j];

            if (p > progress) {
                progress = p;
                best = j;
            }
        }

        // Shifting the start by 31 each call keeps consecutive evictions from sampling the same
        // slots.
        cursor = (cursor + 31) % span;
        return best;
    }

    private static int limit() {
        // Pool size allowed at the current effects quality: 4096 at 1.0, 2048 at 0.5, and never
        // under 256.
        return Math.max(256, Math.round(CAPACITY * HordeQuality.effects()));
    }

    /**
     * Spawns one particle by type code with gravity and drag. Atlas types rescale or recolour
     * their sprite, and the rest become shapes with a random rotation and spin.
     */
    void add(int type, float px, float py, float pz, float pvx, float pvy, float pvz,
                   float lifeTicks, float startSize, float endSize, int argb,
                   float gravityValue, float dragValue) {
        switch (type) {
            // DISC and SPARK sizes are scaled by 1.5 and 1.6.
            case DISC -> spawn(21, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize * 1.5F, endSize * 1.5F, argb, M_FADE_IN);
            case SPARK -> spawn(275, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize * 1.6F, endSize * 1.6F, argb, M_ALIGN);
            case PUFF -> spawn(5, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize, endSize, argb, M_ANIM | M_EASE);
            case STAR -> spawn(7, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize, endSize, argb, 0)
                    .rotation(RANDOM.nextFloat() * TAU, (RANDOM.nextFloat() - 0.5F) * 0.4F);
            // LEAF and FLAKE force the RGB bits to white and keep only the caller's alpha; LEAF
            // also picks a random atlas frame.
            case LEAF -> spawn(6, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize, endSize, argb | 0xFFFFFF, 0)
                    .variant()
                    .rotation(RANDOM.nextFloat() * TAU, (RANDOM.nextFloat() - 0.5F) * 0.6F);
            case FLAKE -> spawn(9, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize, endSize, argb | 0xFFFFFF, 0)
                    .rotation(RANDOM.nextFloat() * TAU, (RANDOM.nextFloat() - 0.5F) * 0.2F);
            // RING, SHOCK, BEAM, DIAMOND and any other code become shape kinds drawn in
            // renderShapes; kinds without a case there draw nothing.
            default -> spawn(SHAPE_BASE + type, px, py, pz, pvx, pvy, pvz,
                    lifeTicks, startSize, endSize, argb, 0)
                    .rotation(RANDOM.nextFloat() * TAU, (RANDOM.nextFloat() - 0.5F) * 0.4F);
        }

        // Runs after the switch so it reaches the particle each branch just spawned.
        physics(gravityValue, dragValue);
    }

    /**
     * World-space jagged bolt; its noise is removed at both endpoints so it meets them exactly.
     */
    int bolt(float x0, float y0, float z0, float x1, float y1, float z1, int argb,
                      float width, int segments, float jitter, float lifeTicks) {
        // Segment count is clamped to 1..13 so the points fit in one BOLT_POINTS block.
        segments = Math.max(1, Math.min(BOLT_POINTS - 1, segments));
        int b;

        // When all slots are busy the bolt with the highest age / life is overwritten, as slot()
        // does for particles but scanning all 64.
        if (boltCount < MAX_BOLTS) {
            b = boltCount++;
        } else {
            b = 0;
            float best = -1.0F;

            for (int j = 0; j < MAX_BOLTS; j++) {
                float p = boltAge[j] / boltLife[j];

                if (p > best) {
                    best = p;
                    b = j;
                }
            }
        }

        int base = b * BOLT_POINTS * 3;
        float wx = 0.0F;
        float wy = 0.0F;
        float wz = 0.0F;

        // Random walk: each point's offset halves the previous one and adds fresh noise, with
        // vertical noise at 40% so bolts wander sideways more than up and down. Point 0 has no
        // offset.
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;

            if (i > 0) {
                wx = wx * 0.5F + (RANDOM.nextFloat() - 0.5F) * jitter;
                wy = wy * 0.5F + (RANDOM.nextFloat() - 0.5F) * jitter * 0.4F;
                wz = wz * 0.5F + (RANDOM.nextFloat() - 0.5F) * jitter;
            }

            // Base position is the straight line from start to end at t = i / segments.
            boltPoints[base + i * 3] = x0 + (x1 - x0) * t + wx;
            boltPoints[base + i * 3 + 1] = y0 + (y1 - y0) * t + wy;
            boltPoints[base + i * 3 + 2] = z0 + (z1 - z0) * t + wz;
        }

        // End the sequential noise walk exactly on the requested endpoint.
        for (int i = 1; i <= segments; i++) {
            // Subtracting the final offset times t leaves point 0 untouched and brings the last
            // point, at t = 1, exactly onto (x1, y1, z1); points between keep part of the walk.
            float t = (float) i / segments;
            boltPoints[base + i * 3] -= wx * t;
            boltPoints[base + i * 3 + 1] -= wy * t;
            boltPoints[base + i * 3 + 2] -= wz * t;
        }

        // Returns the slot so branch can attach to this bolt's points.
        boltSize[b] = segments + 1;
        boltColor[b] = argb;
        boltWidth[b] = width;
        boltAge[b] = 0.0F;
        boltLife[b] = Math.max(1.0F, lifeTicks);
        return b;
    }

    /** Attaches a child bolt at a point of an existing bolt. */
    void branch(int from, int index, float dx, float dy, float dz, int argb,
                         float width, int segments, float jitter, float lifeTicks) {
        // index is clamped to the points the source bolt has, so a value past the end snaps to its
        // last point.
        index = Math.max(0, Math.min(boltSize[from] - 1, index));
        int p = (from * BOLT_POINTS + index) * 3;
        float sx = boltPoints[p];
        float sy = boltPoints[p + 1];
        float sz = boltPoints[p + 2];

        // The start point is read before bolt() runs, because bolt() may recycle any slot, the
        // source included, once all 64 are busy.
        bolt(sx, sy, sz, sx + dx, sy + dy, sz + dz,
                argb, width, segments, jitter, lifeTicks);
    }

    /**
     * Advances every particle and bolt by dt ticks, removes expired ones in place and resets the
     * per-frame emitter budgets; it also resets last, so setters need a fresh spawn afterwards.
     */
    void tick(float dt) {
        frameDt = dt;

        float share = HordeQuality.effects();
        // Budgets scale with effects quality but keep floors: at share 0.5 they are 13, 10, 12 and
        // 6. This class only sets them.
        hitBudget = Math.max(6, Math.round(26.0F * share));
        deathBudget = Math.max(5, Math.round(20.0F * share));
        impactBudget = Math.max(6, Math.round(24.0F * share));
        strikeBudget = Math.max(3, Math.round(12.0F * share));

        // Resting height on the flat floor; with a ground sampler it is recomputed per particle.
        float rest = floor + 0.05F;
        boolean seeking = !Float.isNaN(seekX);

        for (int i = 0; i < count; i++) {
            // Age advances before the expiry check, so delayed particles still count up toward
            // zero.
            age[i] += dt;

            if (age[i] >= life[i]) {
                // Swap-remove: the last live particle moves into slot i and i is revisited, so the
                // moved particle still gets exactly one update this tick.
                int end = --count;

                if (i != end) {
                    move(end, i);
                }

                i--;
                continue;
            }

            // Delayed particles stay frozen until their age reaches zero.
            if (age[i] < 0.0F) {
                continue;
            }

            if (seeking && (flags[i] & M_SEEK) != 0) {
                float dx = seekX - x[i];
                float dy = seekY - y[i];
                float dz = seekZ - z[i];
                float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Target speed grows with age, 0.10 at spawn and 0.55 at age 10, so older
                // particles close in faster.
                float speed = 0.10F + 0.045F * age[i];

                // Arrival within 0.35 blocks, or within one step's travel, sets age to life so the
                // particle is removed on the next tick.
                if (d < 0.35F || d < speed * dt) {
                    age[i] = life[i];
                    continue;
                }

                // Blend rate per tick starts at 0.06 and rises by 0.025 per tick of age to 0.6,
                // made dt-independent as 1 - (1 - rate)^dt; at dt = 1 and age 0, velocity moves 6%
                // toward the target velocity.
                float turn = 1.0F - (float) Math.pow(
                        1.0F - Math.min(0.6F, 0.06F + 0.025F * age[i]), dt);

                vx[i] += (dx / d * speed - vx[i]) * turn;
                vy[i] += (dy / d * speed - vy[i]) * turn;
                vz[i] += (dz / d * speed - vz[i]) * turn;
            }

            if (drag[i] != 0.0F) {
                // Frame-rate independent drag: drag 0.12 keeps 0.88 of the velocity after one tick
                // and 0.88^2 after two, however dt splits them.
                float d = (float) Math.pow(1.0F - drag[i], dt);
                vx[i] *= d;
                vy[i] *= d;
                vz[i] *= d;
            }

            // Gravity updates vy first, then the new velocity moves the particle.
            vy[i] -= gravity[i] * dt;
            x[i] += vx[i] * dt;
            y[i] += vy[i] * dt;
            z[i] += vz[i] * dt;
            rot[i] += spin[i] * dt;

            // With a ground sampler the rest height is sampled under this particle; the assignment
            // inside the condition runs only in that branch.
            if ((flags[i] & M_FLOOR) != 0 && y[i] < (ground == null ? rest
                    : (rest = ground.at(x[i], z[i]) + 0.05F))) {
                y[i] = rest;
                // A fall faster than 0.08 per tick bounces back at 30% speed; slower contact stops
                // vertical motion. Horizontal speed drops 40% and spin halves on each contact.
                vy[i] = vy[i] < -0.08F ? -vy[i] * 0.3F : 0.0F;
                vx[i] *= 0.6F;
                vz[i] *= 0.6F;
                spin[i] *= 0.5F;
            }
        }

        // Bolts expire the same way and stay packed in 0..boltCount-1 by moving the last bolt's
        // points and fields into the freed slot.
        for (int b = 0; b < boltCount; b++) {
            boltAge[b] += dt;

            if (boltAge[b] < boltLife[b]) {
                continue;
            }

            // Move the last bolt into the freed slot.
            int end = --boltCount;

            if (b != end) {
                // Copies all 42 floats of the block; points past boltSize are never read.
                System.arraycopy(boltPoints, end * BOLT_POINTS * 3,
                        boltPoints, b * BOLT_POINTS * 3, BOLT_POINTS * 3);
                boltSize[b] = boltSize[end];
                boltColor[b] = boltColor[end];
                boltWidth[b] = boltWidth[end];
                boltAge[b] = boltAge[end];
                boltLife[b] = boltLife[end];
            }

            // Revisits b so the moved bolt is aged this tick too.
            b--;
        }

        // Slots may have moved, so last no longer names a known particle; setters do nothing until
        // the next spawn.
        last = -1;
    }

    /**
     * Copies every per-particle field from one slot to another; a field added to the pool must be
     * added here too or removal will leave it behind.
     */
    private void move(int from, int to) {
        sprite[to] = sprite[from];
        flags[to] = flags[from];
        frame[to] = frame[from];
        color[to] = color[from];
        x[to] = x[from];
        y[to] = y[from];
        z[to] = z[from];
        vx[to] = vx[from];
        vy[to] = vy[from];
        vz[to] = vz[from];
        age[to] = age[from];
        life[to] = life[from];
        size0[to] = size0[from];
        size1[to] = size1[from];
        gravity[to] = gravity[from];
        drag[to] = drag[from];
        rot[to] = rot[from];
        spin[to] = spin[from];
        axisX[to] = axisX[from];
        axisY[to] = axisY[from];
        axisZ[to] = axisZ[from];
        length0[to] = length0[from];
        length1[to] = length1[from];
        tail[to] = tail[from];
    }

    /**
     * Fade over normalised life t: default min(1, 2(1 - t)), full until half-life; M_HOLD min(1,
     * 4(1 - t)); M_LINEAR 1 - t. At t = 0.8 these give 0.4, 0.8 and 0.2. M_FADE_IN then multiplies
     * by min(1, 6t).
     */
    private static float alpha(int bits, float t) {
        float a = (bits & M_HOLD) != 0
                ? Math.min(1.0F, (1.0F - t) * 4.0F)
                : (bits & M_LINEAR) != 0
                ? 1.0F - t
                : Math.min(1.0F, (1.0F - t) * 2.0F);

        if ((bits & M_FADE_IN) != 0) {
            a *= Math.min(1.0F, t * 6.0F);
        }

        return a;
    }

    /**
     * Draws the particles that belong to the canvas's current pass; the shape pass is handed to
     * renderShapes, and tube particles draw only in the two flow passes.
     */
    void render(Canvas c) {
        if (c.pass == PASS_SHAPES) {
            renderShapes(c);
            return;
        }

        boolean flowPass = c.pass == PASS_FLOW_BODY || c.pass == PASS_FLOW_LIGHT;

        for (int i = 0; i < count; i++) {
            int id = sprite[i];
            int bits = flags[i];

            // Shape kinds belong to PASS_SHAPES and delayed particles are not yet visible.
            if (id >= SHAPE_BASE || age[i] < 0.0F) {
                continue;
            }

            // Tubes are skipped in sprite passes whatever their sprite id; Canvas.tube then picks
            // the body or light pass from the flow id.
            if ((bits & M_TUBE) != 0) {
                if (flowPass) {
                    renderTube(c, i);
                }

                continue;
            }

            // Checked early so particles of other passes skip the size and culling math.
            if (!c.accepts(id)) {
                continue;
            }

            // Vertices are written relative to the camera position held by the canvas.
            float fx = (float) (x[i] - c.camX);
            float fy = (float) (y[i] - c.camY);
            float fz = (float) (z[i] - c.camZ);
            float t = age[i] / life[i];
            // e is the eased progress under M_EASE, else t; size and strip length both use it.
            float e = (bits & M_EASE) != 0 ? 1.0F - (1.0F - t) * (1.0F - t) : t;
            float s = size0[i] + (size1[i] - size0[i]) * e;
            boolean strip = (bits & M_STRIP) != 0;
            float length = strip ? length0[i] + (length1[i] - length0[i]) * e : 0.0F;

            // Culls beyond 90 blocks, or when the offset along the b axis exceeds a margin of 2 +
            // 3 × size + strip length, so large or long quads near the edge are kept.
            if (fx * fx + fy * fy + fz * fz > 90.0F * 90.0F ||
                    fx * c.bx + fy * c.by + fz * c.bz > 2.0F + s * 3.0F + length) {
                continue;
            }

            int sid = id & 0xFF;
            // Frame choice: M_ANIM spreads the frames over life and clamps to the last, so t near
            // 1 stays on the final frame; M_LOOP counts up from the stored frame every two ticks;
            // otherwise the stored frame.
            int f = (bits & M_ANIM) != 0
                    ? Math.min(HordeAtlas.FRAMES[sid] - 1, (int) (t * HordeAtlas.FRAMES[sid]))
                    : (bits & M_LOOP) != 0
                    ? frame[i] + (int) (age[i] * 0.5F)
                    : frame[i];
            float a = alpha(bits, t);

            // Strip particles use their axis: M_GROUND lays a flat quad, M_UPRIGHT stands a wall,
            // otherwise the quad turns toward the camera about the axis. flat and wall read only
            // the horizontal axis parts.
            if (strip) {
                if ((bits & M_GROUND) != 0) {
                    c.flat(id, f, fx, fy, fz, axisX[i], axisZ[i], length, s, color[i], a);
                } else if ((bits & M_UPRIGHT) != 0) {
                    c.wall(id, f, fx, fy, fz, axisX[i], axisZ[i], length, s, color[i], a);
                } else {
                    c.aligned(id, f, fx, fy, fz, axisX[i], axisY[i], axisZ[i],
                            length, s, color[i], a);
                }
            } else if ((bits & M_GROUND) != 0) {
                c.ground(id, f, fx, fy, fz, s, rot[i], color[i], a);
            } else if ((bits & M_ALIGN) != 0) {
                // Stretch along the particle's velocity, longer when it moves faster.
                float speed = (float) Math.sqrt(vx[i] * vx[i] + vy[i] * vy[i] + vz[i] * vz[i]);
                // Half-length is 1.5 to 6 times the half-width: speed 0.2 gives 1.5 + 2.8 = 4.3.
                float stretch = class_3532.method_15363(1.5F + speed * 14.0F, 1.5F, 6.0F);
                // Velocity is the direction; aligned normalises it and falls back to the camera
                // right for a still particle.
                c.aligned(id, f, fx, fy, fz, vx[i], vy[i], vz[i], s * stretch, s, color[i], a);
            } else if ((bits & M_UPRIGHT) != 0) {
                c.upright(id, f, fx, fy, fz, s, color[i], a);
            } else {
                c.sprite(id, f, fx, fy, fz, s, rot[i], color[i], a);
            }
        }
    }

    /** Draws a tube particle as a flow tube along its axis; age * spin scrolls the flow. */
    private void renderTube(Canvas c, int i) {
        // Size lerps into the radius and the strip lengths into the tube half-length, both eased
        // the same way as in render.
        float t = age[i] / life[i];
        int bits = flags[i];
        float e = (bits & M_EASE) != 0 ? 1.0F - (1.0F - t) * (1.0F - t) : t;
        float r = size0[i] + (size1[i] - size0[i]) * e;
        float l = length0[i] + (length1[i] - length0[i]) * e;
        float fx = (float) (x[i] - c.camX);
        float fy = (float) (y[i] - c.camY);
        float fz = (float) (z[i] - c.camZ);

        // Only distance culling here; back-facing sides are dropped inside Canvas.tube.
        if (fx * fx + fy * fy + fz * fz > 90.0F * 90.0F) {
            return;
        }

        // The tube runs from centre - axis × l to centre + axis × l; the start radius is r × tail,
        // so tailShare 0.5 gives a cone from half radius to full. Additive flows get rim -0.35 and
        // others 0.45, and 12% of each end fades.
        c.tube(frame[i],
                fx - axisX[i] * l, fy - axisY[i] * l, fz - axisZ[i] * l,
                fx + axisX[i] * l, fy + axisY[i] * l, fz + axisZ[i] * l,
                r * tail[i], r, age[i] * spin[i], color[i], alpha(bits, t),
                HordeAtlas.FLOW_ADDITIVE[frame[i]] ? -0.35F : 0.45F, 0.12F);
    }

    /**
     * Shape pass: draws shape kinds straight into the canvas buffer, then every live bolt as three
     * layered bands.
     */
    private void renderShapes(Canvas c) {
        class_4588 buffer = c.buffer;
        Matrix4f matrix = c.matrix;

        for (int i = 0; i < count; i++) {
            if (sprite[i] < SHAPE_BASE || age[i] < 0.0F) {
                continue;
            }

            int kind = sprite[i] - SHAPE_BASE;
            float t = age[i] / life[i];
            // Shapes other than FLOOR_GLOW grow linearly, ignoring M_EASE.
            float s = size0[i] + (size1[i] - size0[i]) * t;
            float fx = (float) (x[i] - c.camX);
            float fy = (float) (y[i] - c.camY);
            float fz = (float) (z[i] - c.camZ);

            if (kind == FLOOR_GLOW) {
                // Large floor glow drawn as a procedural disc.
                float s2 = size0[i] + (size1[i] - size0[i])
                        * ((flags[i] & M_EASE) != 0 ? 1.0F - (1.0F - t) * (1.0F - t) : t);
                floorGlow(buffer, matrix, fx, fy, fz, s2, fade(color[i], alpha(flags[i], t)));
                continue;
            }

            // RING and SHOCK fade as (1 - t)^2, 0.25 at half life. Others rise to full by t = 0.15
            // and then fall linearly to zero: at t = 0.5, 1 - 0.35 / 0.85 ≈ 0.59.
            float a = kind == RING || kind == SHOCK ? (1.0F - t) * (1.0F - t)
                    : t < 0.15F ? t / 0.15F : 1.0F - (t - 0.15F) / 0.85F;
            int argb = fade(color[i], a);

            switch (kind) {
                // Ring band half-width is 12% of the radius but at least 0.08.
                case RING ->
                        groundRing(buffer, matrix, fx, fy, fz, s, Math.max(0.08F, s * 0.12F), argb);
                case SHOCK -> groundDisc(buffer, matrix, fx, fy, fz, s, argb);
                // Beam half-width is s and its height 8 + 4s, so larger beams are both wider and
                // taller.
                case BEAM -> beam(buffer, matrix, fx, fy, fz, s, 8.0F + s * 4.0F, c.right, argb);
                case DIAMOND -> diamond(buffer, matrix, fx, fy, fz, s, rot[i], c.right, c.up, argb);
                // Other kinds draw nothing.
                default -> {
                }
            }
        }

        // Bolts flicker: every third step of their age dims them.
        for (int b = 0; b < boltCount; b++) {
            float t = boltAge[b] / boltLife[b];
            // (int)(age × 1.5) % 3 == 1 holds for ages from about 0.67 to 1.33, 2.67 to 3.33 and
            // so on, so the bolt dims to 45% a third of the time on top of its (1 - t) fade.
            float k = (1.0F - t)
                    * ((int) (boltAge[b] * 1.5F) % 3 == 1 ? 0.45F : 1.0F);
            // Three bands per segment: a faint halo 3.2 times the width at 22% alpha, the body in
            // the bolt colour, and a white core 0.38 times the width; -1 has every bit set, so
            // fade gives white at the faded alpha.
            int body = fade(boltColor[b], k);
            int halo = fade(boltColor[b], k * 0.22F);
            int core = fade(-1, k);

            // Width narrows to 65% by the end of the bolt's life.
            float w = boltWidth[b] * (1.0F - t * 0.35F);
            int base = b * BOLT_POINTS * 3;

            // Each consecutive pair of points becomes one segment; points are stored absolute and
            // made camera-relative here.
            for (int i = 0; i + 1 < boltSize[b]; i++) {
                int p = base + i * 3;
                float x0 = (float) (boltPoints[p] - c.camX);
                float y0 = (float) (boltPoints[p + 1] - c.camY);
                float z0 = (float) (boltPoints[p + 2] - c.camZ);
                float x1 = (float) (boltPoints[p + 3] - c.camX);
                float y1 = (float) (boltPoints[p + 4] - c.camY);
                float z1 = (float) (boltPoints[p + 5] - c.camZ);
                band(buffer, matrix, x0, y0, z0, x1, y1, z1,
                        w * 3.2F, c.right, c.up, halo, halo);
                band(buffer, matrix, x0, y0, z0, x1, y1, z1,
                        w, c.right, c.up, body, body);
                band(buffer, matrix, x0, y0, z0, x1, y1, z1,
                        w * 0.38F, c.right, c.up, core, core);
            }
        }
    }

    // Shared canvas, reset for each pass by canvas(...).
    private static final Canvas CANVAS = new Canvas();

    /**
     * Returns the single shared Canvas set up for one pass; callers must finish with it before the
     * next canvas(...) call, which overwrites its fields.
     */
    static Canvas canvas(class_4588 buffer, Matrix4f matrix, int pass,
                                  class_243 cam, Vector3f right, Vector3f up) {
        return CANVAS.begin(buffer, matrix, pass, cam, right, up);
    }

    /** Per-pass drawing state: target buffer, camera offset and screen basis. */
    static final class Canvas {
        class_4588 buffer;
        Matrix4f matrix;
        int pass;
        double camX;
        double camY;
        double camZ;
        /** Screen basis; b = right x up. */
        Vector3f right;
        Vector3f up;
        /**
         * Copies of the right and up components, refreshed by begin.
         */
        float rx;
        float ry;
        float rz;
        float ux;
        float uy;
        float uz;
        /**
         * b = right × up, the axis used for culling, facing tests and side vectors.
         */
        float bx;
        float by;
        float bz;
        /** Normalized horizontal component of right, used by upright quads. */
        private float hx;
        private float hz;

        // Tessellation of flow balls and tubes.
        private static final int BALL_LAT = 8;
        /**
         * Balls use 8 latitude bands by 14 longitude slices and tubes 10 sides per ring.
         */
        private static final int BALL_LON = 14;
        private static final int TUBE_SIDES = 10;

        /**
         * Copies the buffer, matrix, camera position and basis, and precomputes b = right × up and
         * the horizontal right direction used by upright quads.
         */
        private Canvas begin(class_4588 buffer, Matrix4f matrix, int pass, class_243 cam,
                              Vector3f right, Vector3f up) {
            this.buffer = buffer;
            this.matrix = matrix;
            this.pass = pass;
            this.camX = cam.field_1352;
            this.camY = cam.field_1351;
            this.camZ = cam.field_1350;
            this.right = right;
            this.up = up;
            rx = right.x;
            ry = right.y;
            rz = right.z;
            ux = up.x;
            uy = up.y;
            uz = up.z;
            bx = ry * uz - rz * uy;
            by = rz * ux - rx * uz;
            bz = rx * uy - ry * ux;

            float h = (float) Math.sqrt(rx * rx + rz * rz);
            // If right is almost vertical, the horizontal direction falls back to +x.
            hx = h > 1.0E-4F ? rx / h : 1.0F;
            hz = h > 1.0E-4F ? rz / h : 0.0F;
            return this;
        }

        /**
         * True only while drawing the shape pass.
         */
        boolean shapes() {
            return pass == PASS_SHAPES;
        }

        /**
         * Pass routing for an atlas id: non-additive sprites go only to PASS_SPRITES; additive
         * ones go to PASS_OVER when bit 0x100 is set, else to PASS_UNDER.
         */
        boolean accepts(int id) {
            if (!HordeAtlas.ADDITIVE[id & 0xFF]) {
                return pass == PASS_SPRITES;
            }

            return pass == ((id & 0x100) != 0 ? PASS_OVER : PASS_UNDER);
        }

        /** Camera-facing billboard rotated about the view axis. */
        void sprite(int id, int f, float x, float y, float z, float size,
                            float rotation, int argb, float alpha) {
            // Non-positive sizes and alphas at or under 0.004 write nothing, and the accepts check
            // keeps a direct call outside render within its pass.
            if (size <= 0.0F || alpha <= 0.004F || !accepts(id)) {
                return;
            }

            int s = id & 0xFF;
            // Half-axes: width size along the rotated screen right, height size × aspect along the
            // direction 90° further, both spanned by right and up so the quad faces the camera.
            float c = class_3532.method_15362(rotation);
            float n = class_3532.method_15374(rotation);
            float h = size * HordeAtlas.ASPECT[s];
            float ax = size * c;
            float ay = size * n;
            float bxl = -h * n;
            float byl = h * c;

            quad(s, f, x, y, z,
                    rx * ax + ux * ay,
                    ry * ax + uy * ay,
                    rz * ax + uz * ay,
                    rx * bxl + ux * byl,
                    ry * bxl + uy * byl,
                    rz * bxl + uz * byl,
                    argb, alpha);
        }

        /** Rotated camera-facing quad: half-length along world dx/dy/dz, width across. */
        void aligned(int id, int f, float x, float y, float z,
                             float dx, float dy, float dz, float halfLength,
                             float halfWidth, int argb, float alpha) {
            if (halfWidth <= 0.0F || alpha <= 0.004F || !accepts(id)) {
                return;
            }

            // Direction is normalised; a zero vector falls back to the camera right.
            float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (l < 0.00001F) {
                dx = rx;
                dy = ry;
                dz = rz;
            } else {
                dx /= l;
                dy /= l;
                dz /= l;
            }

            // Side = b × direction lies across the strip; if the direction is parallel to b the
            // camera up is used instead.
            float sx = by * dz - bz * dy;
            float sy = bz * dx - bx * dz;
            float sz = bx * dy - by * dx;
            float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
            if (sl < 0.0001F) {
                sx = ux;
                sy = uy;
                sz = uz;
                sl = 1.0F;
            }

            // Dividing by the side length makes the half-width exact in world units.
            float k = halfWidth / sl;
            quad(id & 0xFF, f, x, y, z,
                    dx * halfLength, dy * halfLength, dz * halfLength,
                    sx * k, sy * k, sz * k, argb, alpha);
        }

        /** Full-span wrapper over the aligned primitive. */
        void strip(int id, int f, float x0, float y0, float z0,
                           float x1, float y1, float z1, float halfWidth,
                           int argb, float alpha) {
            // Full span becomes a midpoint and half its length: from (0,0,0) to (4,0,0) gives
            // centre (2,0,0) and half-length 2.
            float dx = x1 - x0;
            float dy = y1 - y0;
            float dz = z1 - z0;
            float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            aligned(id, f, (x0 + x1) * 0.5F, (y0 + y1) * 0.5F, (z0 + z1) * 0.5F,
                    dx, dy, dz, l * 0.5F, halfWidth, argb, alpha);
        }

        /** Horizontal quad rotated about the vertical axis, preserving sprite aspect. */
        void ground(int id, int f, float x, float y, float z, float size,
                            float rotation, int argb, float alpha) {
            if (size <= 0.0F || alpha <= 0.004F || !accepts(id)) {
                return;
            }

            int s = id & 0xFF;
            // Horizontal half-axes (cos, 0, sin) × size and (sin, 0, -cos) × size × aspect are
            // perpendicular, so the quad lies flat and turns about the vertical axis.
            float c = class_3532.method_15362(rotation);
            float n = class_3532.method_15374(rotation);
            float h = size * HordeAtlas.ASPECT[s];
            quad(s, f, x, y, z, c * size, 0.0F, n * size, n * h, 0.0F, -c * h, argb, alpha);
        }

        /** Horizontal quad stretched along a ground direction. */
        void flat(int id, int f, float x, float y, float z,
                          float dx, float dz, float halfLength, float halfWidth,
                          int argb, float alpha) {
            // A direction (dx, dz) gets the perpendicular (dz, -dx) as its width axis on the
            // ground plane.
            if (halfWidth <= 0.0F || halfLength <= 0.0F || alpha <= 0.004F || !accepts(id)) {
                return;
            }

            quad(id & 0xFF, f, x, y, z,
                    dx * halfLength, 0.0F, dz * halfLength,
                    dz * halfWidth, 0.0F, -dx * halfWidth, argb, alpha);
        }

        /** Vertical quad stretched along a ground direction. */
        void wall(int id, int f, float x, float y, float z,
                          float dx, float dz, float halfLength, float halfHeight,
                          int argb, float alpha) {
            if (halfHeight <= 0.0F || halfLength <= 0.0F || alpha <= 0.004F || !accepts(id)) {
                return;
            }

            // Width runs along the ground direction and height straight up, regardless of the
            // camera.
            quad(id & 0xFF, f, x, y, z,
                    dx * halfLength, 0.0F, dz * halfLength,
                    0.0F, halfHeight, 0.0F, argb, alpha);
        }

        /** Vertical quad turned toward the camera around the world up axis. */
        void upright(int id, int f, float x, float y, float z, float size, int argb, float alpha) {
            if (size <= 0.0F || alpha <= 0.004F || !accepts(id)) {
                return;
            }

            int s = id & 0xFF;
            // Width follows the horizontal part of the camera right and height is size × aspect,
            // so the quad stays vertical while turning to face the viewer.
            quad(s, f, x, y, z,
                    hx * size, 0.0F, hz * size,
                    0.0F, size * HordeAtlas.ASPECT[s], 0.0F, argb, alpha);
        }

        /** Ground ring, drawn only in the shape pass. */
        void ring(float x, float y, float z, float radius, float width, int argb) {
            // An alpha byte of zero writes nothing.
            if (pass == PASS_SHAPES && argb >>> 24 > 0) {
                groundRing(buffer, matrix, x, y, z, radius, width, argb);
            }
        }

        /** Floor light: small radii use the glow sprite, larger ones a procedural glow in the shape pass. */
        void floorLight(float x, float y, float z, float radius, int argb, float alpha) {
            // Radius 1.6 or less uses atlas sprite 21 through ground(), which checks the pass
            // itself; larger radii draw only in the shape pass.
            if (radius <= SMOOTH_GLOW) {
                ground(21, 0, x, y, z, radius, 0.0F, argb, alpha);
            } else if (pass == PASS_SHAPES) {
                HordeVfx.floorGlow(buffer, matrix, x, y, z, radius, fade(argb, alpha));
            }
        }

        /** Ground disc, drawn only in the shape pass. */
        void floorGlow(float x, float y, float z, float radius, int argb) {
            if (pass == PASS_SHAPES && argb >>> 24 > 0) {
                HordeVfx.groundDisc(buffer, matrix, x, y, z, radius, argb);
            }
        }

        // Precomputed tube ring angles and scratch space for ball vertices.
        private static final float[] RING_C = new float[TUBE_SIDES + 1];
        private static final float[] RING_S = new float[TUBE_SIDES + 1];
        /**
         * Shared scratch for ball vertices, (BALL_LAT + 1) × (BALL_LON + 1) = 135 entries; every
         * ball call refills it before reading, so balls must be drawn from one thread.
         */
        private static final float[] SCRATCH_X = new float[(BALL_LAT + 1) * (BALL_LON + 1)];
        private static final float[] SCRATCH_Y = new float[SCRATCH_X.length];
        private static final float[] SCRATCH_Z = new float[SCRATCH_X.length];

        static {
            // Tables hold TUBE_SIDES + 1 angles, the last a full turn back to the first, so tube
            // can read index k + 1 for every side.
            for (int k = 0; k <= TUBE_SIDES; k++) {
                RING_C[k] = class_3532.method_15362(TAU * k / TUBE_SIDES);
                RING_S[k] = class_3532.method_15374(TAU * k / TUBE_SIDES);
            }
        }

        /** Additive flows draw in the light pass, the others in the body pass. */
        boolean acceptsFlow(int flow) {
            return pass == (HordeAtlas.FLOW_ADDITIVE[flow] ? PASS_FLOW_LIGHT : PASS_FLOW_BODY);
        }

        /** Facing term: negative rim sharpens toward the viewer, positive rim brightens the edges. */
        private float fresnel(float nx, float ny, float nz, float rim) {
            // f is how far the normal faces along b, clamped at zero.
            float f = Math.max(0.0F, nx * bx + ny * by + nz * bz);

            if (rim < 0.0F) {
                // Negative rim raises f to a power: rim -0.35 gives exponent 0.77.
                return (float) Math.pow(f, -rim * 2.2F);
            }

            float edge = 1.0F - f;
            // Positive rim blends toward an edge boost: with rim 0.45, f = 1 gives 0.55 + 0.45 ×
            // 0.25 ≈ 0.66 and f = 0 gives 0.55 + 0.45 × 1.85 ≈ 1.38, which flowVertex allows since
            // it caps alpha at 1.5.
            return 1.0F - rim + rim * (0.25F + 1.6F * edge * edge);
        }

        /**
         * Flow sphere around a center; spin turns it about the vertical axis, scroll shifts U
         * and tilt rotates it about the x axis.
         */
        void ball(int flow, float x, float y, float z, float radius, float spin, float scroll,
                  float tilt, int argb, float alpha, float rim) {
            if (radius <= 0.0F || alpha <= 0.004F || !acceptsFlow(flow)) {
                return;
            }

            // V spans the flow's row from pole to pole; U wraps the texture twice around the
            // sphere plus the scroll.
            float v0 = HordeAtlas.flowV0(flow);
            float dv = HordeAtlas.flowSpanV();
            float ct = class_3532.method_15362(tilt);
            float st = class_3532.method_15374(tilt);
            float[] px = SCRATCH_X;
            float[] py = SCRATCH_Y;
            float[] pz = SCRATCH_Z;

            // Builds unit normals for 9 latitude rows from -π/2 to π/2 by 15 longitudes; the last
            // longitude repeats the first angle so the seam carries U values 0 and 2.
            for (int i = 0; i <= BALL_LAT; i++) {
                float phi = -1.5707964F + 3.1415927F * i / BALL_LAT;
                float cp = class_3532.method_15362(phi);
                float sp = class_3532.method_15374(phi);

                for (int j = 0; j <= BALL_LON; j++) {
                    float th = spin + TAU * j / BALL_LON;
                    float nx = cp * class_3532.method_15362(th);
                    float ny = sp;
                    float nz = cp * class_3532.method_15374(th);
                    int k = i * (BALL_LON + 1) + j;
                    px[k] = nx;
                    // Tilt rotates each normal about the x axis: y' = y cos - z sin, z' = y sin +
                    // z cos.
                    py[k] = ny * ct - nz * st;
                    pz[k] = ny * st + nz * ct;
                }
            }

            for (int i = 0; i < BALL_LAT; i++) {
                for (int j = 0; j < BALL_LON; j++) {
                    int a = i * (BALL_LON + 1) + j;
                    int b = a + 1;
                    int c = a + BALL_LON + 1;
                    int d = c + 1;
                    // The sum of the four corner normals stands for the patch normal; patches
                    // where it falls below -0.20 along b are skipped as facing away.
                    float cxn = px[a] + px[b] + px[c] + px[d];
                    float cyn = py[a] + py[b] + py[c] + py[d];
                    float czn = pz[a] + pz[b] + pz[c] + pz[d];

                    if (cxn * bx + cyn * by + czn * bz < -0.20F) {
                        continue;
                    }

                    float u0 = j / (float) BALL_LON * 2.0F + scroll;
                    float u1 = (j + 1) / (float) BALL_LON * 2.0F + scroll;
                    float va = v0 + dv * i / BALL_LAT;
                    float vb = v0 + dv * (i + 1) / (float) BALL_LAT;
                    // Each patch is one quad in corner order a, c, d, b, with alpha shaped per
                    // vertex by fresnel.
                    flowVertex(flow, x + px[a] * radius, y + py[a] * radius, z + pz[a] * radius,
                            u0, va, argb, alpha * fresnel(px[a], py[a], pz[a], rim));
                    flowVertex(flow, x + px[c] * radius, y + py[c] * radius, z + pz[c] * radius,
                            u0, vb, argb, alpha * fresnel(px[c], py[c], pz[c], rim));
                    flowVertex(flow, x + px[d] * radius, y + py[d] * radius, z + pz[d] * radius,
                            u1, vb, argb, alpha * fresnel(px[d], py[d], pz[d], rim));
                    flowVertex(flow, x + px[b] * radius, y + py[b] * radius, z + pz[b] * radius,
                            u1, va, argb, alpha * fresnel(px[b], py[b], pz[b], rim));
                }
            }
        }

        /**
         * Flow tube from (x0,y0,z0) to (x1,y1,z1), radius r0 at the start and r1 at the end.
         * scroll shifts U; endFade fades alpha toward both ends.
         */
        void tube(int flow, float x0, float y0, float z0, float x1, float y1, float z1,
                  float r0, float r1, float scroll, int argb, float alpha, float rim,
                  float endFade) {
            // Nothing is drawn for near-zero alpha, two non-positive radii or a flow of the other
            // pass.
            if (alpha <= 0.004F || (r0 <= 0.0F && r1 <= 0.0F) || !acceptsFlow(flow)) {
                return;
            }

            float dx = x1 - x0;
            float dy = y1 - y0;
            float dz = z1 - z0;
            float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

            if (l < 1.0E-4F) {
                return;
            }

            dx /= l;
            dy /= l;
            dz /= l;

            // Arbitrary axis -> stable frame.
            float ex = by * dz - bz * dy;
            float ey = bz * dx - bx * dz;
            float ez = bx * dy - by * dx;
            // e = b × axis is normalised, falling back to the camera right when the axis lies
            // along b; f = axis × e completes the frame, so ring normals e cos + f sin are
            // perpendicular to the axis.
            float el = (float) Math.sqrt(ex * ex + ey * ey + ez * ez);

            if (el < 1.0E-4F) {
                ex = rx;
                ey = ry;
                ez = rz;
                el = 1.0F;
            }

            ex /= el;
            ey /= el;
            ez /= el;
            float fx = dy * ez - dz * ey;
            float fy = dz * ex - dx * ez;
            float fz = dx * ey - dy * ex;
            float v0 = HordeAtlas.flowV0(flow);
            float dv = HordeAtlas.flowSpanV();
            // Segments follow length over radius: l = 5 with both radii 0.5 gives int(5 / 0.6) + 1
            // = 9, clamped to 2..28.
            float mean = Math.max(0.02F, (r0 + r1) * 0.5F);
            int segments = class_3532.method_15340((int) (l / (mean * 1.2F)) + 1, 2, 28);
            // U repeats once per max(1.5, 4 × mean radius) of length: l = 5 and mean 0.5 give 2.5
            // repeats.
            float repeat = l / Math.max(1.5F, mean * 4.0F);

            // Ring angles come from the precomputed tables; nothing is allocated per frame.
            for (int s = 0; s < segments; s++) {
                float t0 = (float) s / segments;
                float t1 = (float) (s + 1) / segments;
                float ra = r0 + (r1 - r0) * t0;
                float rb = r0 + (r1 - r0) * t1;
                // ends() fades alpha near both ends of the tube by the endFade share.
                float fa = ends(t0, endFade);
                float fb = ends(t1, endFade);
                // Subtracting scroll moves the texture along the tube as scroll grows.
                float ua = t0 * repeat - scroll;
                float ub = t1 * repeat - scroll;

                // a = start of the segment, b = its end.
                float ax = x0 + (x1 - x0) * t0;
                float ay = y0 + (y1 - y0) * t0;
                float az = z0 + (z1 - z0) * t0;
                float bxp = x0 + (x1 - x0) * t1;
                float byp = y0 + (y1 - y0) * t1;
                float bzp = z0 + (z1 - z0) * t1;

                for (int k = 0; k < TUBE_SIDES; k++) {
                    float c0 = RING_C[k];
                    float s0 = RING_S[k];
                    float c1 = RING_C[k + 1];
                    float s1 = RING_S[k + 1];
                    float n0x = ex * c0 + fx * s0;
                    float n0y = ey * c0 + fy * s0;
                    float n0z = ez * c0 + fz * s0;
                    float n1x = ex * c1 + fx * s1;
                    float n1y = ey * c1 + fy * s1;
                    float n1z = ez * c1 + fz * s1;

                    // A side whose summed edge normals fall below -0.30 along b is skipped as
                    // facing away.
                    if ((n0x + n1x) * bx + (n0y + n1y) * by + (n0z + n1z) * bz < -0.30F) {
                        continue;
                    }

                    // V folds around the ring as |2k / sides - 1|, going 1 → 0 → 1, so the texture
                    // meets itself at the seam.
                    float w0 = v0 + dv * Math.abs(k / (float) TUBE_SIDES * 2.0F - 1.0F);
                    float w1 = v0 + dv * Math.abs((k + 1) / (float) TUBE_SIDES * 2.0F - 1.0F);
                    float f0 = fresnel(n0x, n0y, n0z, rim);
                    float f1 = fresnel(n1x, n1y, n1z, rim);
                    // Quad corners: start ring at angle k, end ring at k, end ring at k + 1, start
                    // ring at k + 1.
                    flowVertex(flow, ax + n0x * ra, ay + n0y * ra, az + n0z * ra, ua, w0, argb,
                            alpha * fa * f0);
                    flowVertex(flow, bxp + n0x * rb, byp + n0y * rb, bzp + n0z * rb, ub, w0, argb,
                            alpha * fb * f0);
                    flowVertex(flow, bxp + n1x * rb, byp + n1y * rb, bzp + n1z * rb, ub, w1, argb,
                            alpha * fb * f1);
                    flowVertex(flow, ax + n1x * ra, ay + n1y * ra, az + n1z * ra, ua, w1, argb,
                            alpha * fa * f1);
                }
            }
        }

        /** Fade factor near both ends of a span; fade is the share of the span used. */
        private static float ends(float t, float fade) {
            // A fade of zero or less disables the end fade.
            if (fade <= 0.0F) {
                return 1.0F;
            }

            // With fade 0.12, t = 0.06 gives 0.5 and anything from 0.12 to 0.88 gives 1.
            return Math.min(1.0F, Math.min(t / fade, (1.0F - t) / fade));
        }

        /**
         * Camera-facing ribbon through packed x/y/z points. w0/w1 are start/end half-widths,
         * scroll shifts U and alpha rises smoothly from the start to the end.
         */
        void ribbon(int flow, float[] points, int n, float w0, float w1, float scroll,
                    int argb, float alpha) {
            // Fewer than two points, near-zero alpha or a flow of the other pass draw nothing.
            if (n < 2 || alpha <= 0.004F || !acceptsFlow(flow)) {
                return;
            }

            // Below half effects quality ribbons are not drawn at all.
            if (HordeQuality.effects() < 0.5F) {
                return;
            }

            float v0 = HordeAtlas.flowV0(flow);
            float v1 = v0 + HordeAtlas.flowSpanV();
            float total = 0.0F;

            // Total polyline length turns each point's running distance into t.
            for (int i = 1; i < n; i++) {
                float dx = points[i * 3] - points[i * 3 - 3];
                float dy = points[i * 3 + 1] - points[i * 3 - 2];
                float dz = points[i * 3 + 2] - points[i * 3 - 1];
                total += (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            }

            // Mean half-width, at least 0.05, sets the U rate: one texture repeat every four
            // widths of length.
            float width = Math.max(0.05F, (w0 + w1) * 0.5F);
            float along = 0.0F;
            float pAx = 0.0F;
            float pAy = 0.0F;
            float pAz = 0.0F;

            float pBx = 0.0F;
            float pBy = 0.0F;
            float pBz = 0.0F;

            float pu = 0.0F;
            float pa = 0.0F;

            for (int i = 0; i < n; i++) {
                int p = i * 3;
                // Tangent by central difference, one-sided at the two ends.
                int a = Math.max(0, i - 1) * 3;
                int b = Math.min(n - 1, i + 1) * 3;
                float dx = points[b] - points[a];
                float dy = points[b + 1] - points[a + 1];
                float dz = points[b + 2] - points[a + 2];
                // Side = b × tangent; dividing by its length later makes the offset exactly the
                // half-width in world units, and a tangent along b falls back to the camera up.
                float sx = by * dz - bz * dy;
                float sy = bz * dx - bx * dz;
                float sz = bx * dy - by * dx;
                float sl = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);

                if (sl < 1.0E-5F) {
                    sx = ux;
                    sy = uy;
                    sz = uz;
                    sl = 1.0F;
                }

                if (i > 0) {
                    float ddx = points[p] - points[p - 3];
                    float ddy = points[p + 1] - points[p - 2];
                    float ddz = points[p + 2] - points[p - 1];
                    along += (float) Math.sqrt(ddx * ddx + ddy * ddy + ddz * ddz);
                }

                // If every point coincides, t falls back to the point's index share.
                float t = total > 0.0F ? along / total : i / (float) (n - 1);
                // Half-width lerps from w0 to w1 along the ribbon, pre-divided by the side length.
                float w = (w0 + (w1 - w0) * t) / sl;
                float ax = points[p] + sx * w;
                float ay = points[p + 1] + sy * w;
                float az = points[p + 2] + sz * w;
                float bxp = points[p] - sx * w;
                float byp = points[p + 1] - sy * w;
                float bzp = points[p + 2] - sz * w;
                float u = along / (width * 4.0F) - scroll;
                // Smoothstep alpha: 0 at the start, 0.156 at t = 0.25, 0.5 at t = 0.5 and full at
                // the end.
                float aa = alpha * t * t * (3.0F - 2.0F * t);

                // Each point after the first closes a quad with the previous point's two edge
                // vertices, carried in the p* variables.
                if (i > 0) {
                    flowVertex(flow, pAx, pAy, pAz, pu, v0, argb, pa);
                    flowVertex(flow, ax, ay, az, u, v0, argb, aa);
                    flowVertex(flow, bxp, byp, bzp, u, v1, argb, aa);
                    flowVertex(flow, pBx, pBy, pBz, pu, v1, argb, pa);
                }

                pAx = ax;
                pAy = ay;
                pAz = az;

                pBx = bxp;
                pBy = byp;
                pBz = bzp;

                pu = u;
                pa = aa;
            }
        }

        /**
         * Additive flows fold alpha into the color and stay opaque; the others scale vertex alpha.
         */
        private void flowVertex(int flow, float x, float y, float z,
                                float u, float v, int argb, float alpha) {
            // The alpha factor is clamped to 0..1.5 so fresnel boosts can brighten past 1.
            int r = argb >> 16 & 0xFF;
            int g = argb >> 8 & 0xFF;
            int b = argb & 0xFF;
            int a = argb >>> 24;
            float k = Math.max(0.0F, Math.min(1.5F, alpha));

            if (HordeAtlas.FLOW_ADDITIVE[flow]) {
                // Additive: the factor times the colour's own alpha scales RGB, capped at 255, and
                // the vertex is written opaque; red 200 with factor 1.2 and alpha 255 gives 240.
                k *= a / 255.0F;
                r = Math.min(255, (int) (r * k));
                g = Math.min(255, (int) (g * k));
                b = Math.min(255, (int) (b * k));
                a = 255;
            } else {
                // Otherwise only the alpha byte scales.
                a = Math.min(255, (int) (a * k));
            }

            buffer.method_22918(matrix, x, y, z).method_22913(u, v).method_1336(r, g, b, a);
        }

        /**
         * Writes one atlas quad around a center with half axes (xx,xy,xz) and (yx,yy,yz).
         */
        private void quad(int s, int f, float x, float y, float z,
                          float xx, float xy, float xz,
                          float yx, float yy, float yz,
                          int argb, float alpha) {
            int frames = HordeAtlas.FRAMES[s];
            // U starts at the sprite's cell plus frame × STEP for animated sprites; floorMod keeps
            // negative or overflowing frames in range, so frame 9 of 8 shows frame 1.
            float u0 = HordeAtlas.U0[s]
                    + (frames > 1 ? Math.floorMod(f, frames) : 0) * HordeAtlas.STEP[s];
            float u1 = u0 + HordeAtlas.SPAN_U[s];
            float v0 = HordeAtlas.V0[s];
            float v1 = v0 + HordeAtlas.SPAN_V[s];

            int r = argb >> 16 & 0xFF;
            int g = argb >> 8 & 0xFF;
            int b = argb & 0xFF;
            int a = argb >>> 24;
            // The alpha factor is capped at 1 here, unlike flowVertex.
            float k = Math.min(1.0F, alpha);

            if (HordeAtlas.ADDITIVE[s]) {
                // Additive sprites premultiply: colour is scaled by alpha factor × colour alpha
                // and alpha is written as 255.
                k *= a / 255.0F;
                r *= k;
                g *= k;
                b *= k;
                a = 255;

                // Additive quads carrying no light are invisible; skip them.
                if ((r | g | b) == 0) {
                    return;
                }
            } else {
                // Non-additive quads are dropped when the alpha byte would be under 4.
                a *= k;

                if (a < 4) {
                    return;
                }
            }

            // Corners go (-x,+y), (+x,+y), (+x,-y), (-x,-y) with matching U0/U1 and V0/V1.
            vertex(x - xx + yx, y - xy + yy, z - xz + yz, u0, v0, r, g, b, a);
            vertex(x + xx + yx, y + xy + yy, z + xz + yz, u1, v0, r, g, b, a);
            vertex(x + xx - yx, y + xy - yy, z + xz - yz, u1, v1, r, g, b, a);
            vertex(x - xx - yx, y - xy - yy, z - xz - yz, u0, v1, r, g, b, a);
        }

        private void vertex(float x, float y, float z, float u, float v,
                            int r, int g, int b, int a) {
            buffer.method_22918(matrix, x, y, z).method_22913(u, v).method_1336(r, g, b, a);
        }
    }

    /**
     * Scales only the alpha byte by a factor clamped to 0..1: alpha 255 × 0.55 rounds to 140, and
     * RGB is untouched.
     */
    static int fade(int argb, float factor) {
        int a = Math.round((argb >>> 24 & 0xFF) * Math.max(0.0F, Math.min(1.0F, factor)));
        return a << 24 | argb & 0xFFFFFF;
    }

    /**
     * Packs an RGB value with an alpha clamped to 0..255; any bits above RGB in rgb are dropped.
     */
    static int rgb(int rgb, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | rgb & 0xFFFFFF;
    }

    /** Premultiplied tint for the DYE layer; the strength becomes vertex alpha. */
    static int dye(int rgb, float strength) {
        // Each channel and alpha are multiplied by the clamped strength: strength 0.5 on red 200
        // gives alpha 127 and red 100.
        float a = class_3532.method_15363(strength, 0.0F, 1.0F);
        return (int) (a * 255.0F) << 24
                | (int) (((rgb >> 16) & 0xFF) * a) << 16
                | (int) (((rgb >> 8) & 0xFF) * a) << 8
                | (int) ((rgb & 0xFF) * a);
    }

    /**
     * Position and colour only, no texture coordinate, for the untextured shape helpers.
     */
    private static void vertex(class_4588 buffer, Matrix4f matrix,
                               float px, float py, float pz, int argb) {
        buffer.method_22918(matrix, px, py, pz)
                .method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    /**
     * Camera-facing disc in the right/up plane, 10 slices with the centre colour in the middle and
     * the rim colour at the edge.
     */
    static void disc(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                              float radius, Vector3f right, Vector3f up, int center, int rim) {
        int segments = 10;

        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;
            float c0 = class_3532.method_15362(a0) * radius;
            float s0 = class_3532.method_15374(a0) * radius;
            float c1 = class_3532.method_15362(a1) * radius;
            float s1 = class_3532.method_15374(a1) * radius;

            // Each primitive takes four vertices, so the centre is written twice to make a
            // triangle slice.
            vertex(buffer, matrix, cx, cy, cz, center);
            vertex(buffer, matrix, cx, cy, cz, center);
            vertex(buffer, matrix, cx + right.x * c1 + up.x * s1,
                    cy + right.y * c1 + up.y * s1,
                    cz + right.z * c1 + up.z * s1, rim);
            vertex(buffer, matrix, cx + right.x * c0 + up.x * s0,
                    cy + right.y * c0 + up.y * s0,
                    cz + right.z * c0 + up.z * s0, rim);
        }
    }

    /**
     * Height source for terrain-following shapes and floor collisions; at(x, z) returns the
     * surface y.
     */
    interface Ground {
        float at(float x, float z);
    }

    /**
     * Ring band that follows the terrain height, solid on its radius and clear on both edges.
     */
    static void terrainRing(class_4588 buffer, Matrix4f matrix, float cx, float cz,
                                     float radius, float width, int argb, Ground ground) {
        // Slices scale with radius, 12 per block, clamped to 32..1024: radius 10 gives 120.
        int segments = Math.max(32, Math.min(1024, (int) (radius * 12.0F)));
        int clear = argb & 0xFFFFFF;
        float inner = Math.max(0.0F, radius - width);
        float outer = radius + width;

        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;
            float c0 = class_3532.method_15362(a0);
            float s0 = class_3532.method_15374(a0);
            float c1 = class_3532.method_15362(a1);
            float s1 = class_3532.method_15374(a1);
            // Height is sampled on the ring radius only and reused for the inner and outer edges
            // of that slice.
            float y0 = ground.at(cx + c0 * radius, cz + s0 * radius);
            float y1 = ground.at(cx + c1 * radius, cz + s1 * radius);

            // Inner half of the band, then its outer half.
            vertex(buffer, matrix, cx + c0 * inner, y0, cz + s0 * inner, clear);
            vertex(buffer, matrix, cx + c1 * inner, y1, cz + s1 * inner, clear);
            vertex(buffer, matrix, cx + c1 * radius, y1, cz + s1 * radius, argb);
            vertex(buffer, matrix, cx + c0 * radius, y0, cz + s0 * radius, argb);
            // The second quad shares the solid edge on the radius and fades to clear at the outer
            // edge.
            vertex(buffer, matrix, cx + c0 * radius, y0, cz + s0 * radius, argb);
            vertex(buffer, matrix, cx + c1 * radius, y1, cz + s1 * radius, argb);
            vertex(buffer, matrix, cx + c1 * outer, y1, cz + s1 * outer, clear);
            vertex(buffer, matrix, cx + c0 * outer, y0, cz + s0 * outer, clear);
        }
    }

    static void groundRing(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                                    float radius, float width, int argb) {
        // 10 slices per block of radius, clamped to 16..64; the band is clear at radius ± width
        // and solid on the radius, like terrainRing but flat at cy.
        int segments = Math.max(16, Math.min(64, (int) (radius * 10.0F)));
        int clear = argb & 0xFFFFFF;
        float inner = Math.max(0.0F, radius - width);
        float outer = radius + width;

        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;
            float c0 = class_3532.method_15362(a0);
            float s0 = class_3532.method_15374(a0);
            float c1 = class_3532.method_15362(a1);
            float s1 = class_3532.method_15374(a1);

            vertex(buffer, matrix, cx + c0 * inner, cy, cz + s0 * inner, clear);
            vertex(buffer, matrix, cx + c1 * inner, cy, cz + s1 * inner, clear);
            vertex(buffer, matrix, cx + c1 * radius, cy, cz + s1 * radius, argb);
            vertex(buffer, matrix, cx + c0 * radius, cy, cz + s0 * radius, argb);
            vertex(buffer, matrix, cx + c0 * radius, cy, cz + s0 * radius, argb);
            vertex(buffer, matrix, cx + c1 * radius, cy, cz + s1 * radius, argb);
            vertex(buffer, matrix, cx + c1 * outer, cy, cz + s1 * outer, clear);
            vertex(buffer, matrix, cx + c0 * outer, cy, cz + s0 * outer, clear);
        }
    }

    static void groundDisc(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                                    float radius, int argb) {
        // 8 slices per block, clamped to 16..48; the centre carries a quarter of the alpha, so the
        // disc is brightest at its edge.
        int segments = Math.max(16, Math.min(48, (int) (radius * 8.0F)));
        int center = fade(argb, 0.25F);

        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;

            vertex(buffer, matrix, cx, cy, cz, center);
            vertex(buffer, matrix, cx, cy, cz, center);
            vertex(buffer, matrix, cx + class_3532.method_15362(a1) * radius, cy,
                    cz + class_3532.method_15374(a1) * radius, argb);
            vertex(buffer, matrix, cx + class_3532.method_15362(a0) * radius, cy,
                    cz + class_3532.method_15374(a0) * radius, argb);
        }
    }

    /** Procedural floor glow: bright center fading to a clear rim. */
    static void floorGlow(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                           float radius, int argb) {
        // Nothing is written when the alpha byte is zero.
        if ((argb >>> 24) == 0) {
            return;
        }

        // 5 slices per block, clamped to 12..32. Full colour at the centre, 36% alpha at 40% of
        // the radius and clear at the rim, as two rings of quads per slice.
        int segments = Math.max(12, Math.min(32, (int) (radius * 5.0F)));
        int mid = fade(argb, 0.36F);
        int clear = argb & 0xFFFFFF;
        float inner = radius * 0.40F;

        for (int i = 0; i < segments; i++) {
            float a0 = TAU * i / segments;
            float a1 = TAU * (i + 1) / segments;
            float c0 = class_3532.method_15362(a0);
            float s0 = class_3532.method_15374(a0);
            float c1 = class_3532.method_15362(a1);
            float s1 = class_3532.method_15374(a1);

            vertex(buffer, matrix, cx, cy, cz, argb);
            vertex(buffer, matrix, cx, cy, cz, argb);
            vertex(buffer, matrix, cx + c1 * inner, cy, cz + s1 * inner, mid);
            vertex(buffer, matrix, cx + c0 * inner, cy, cz + s0 * inner, mid);
            vertex(buffer, matrix, cx + c0 * inner, cy, cz + s0 * inner, mid);
            vertex(buffer, matrix, cx + c1 * inner, cy, cz + s1 * inner, mid);
            vertex(buffer, matrix, cx + c1 * radius, cy, cz + s1 * radius, clear);
            vertex(buffer, matrix, cx + c0 * radius, cy, cz + s0 * radius, clear);
        }
    }

    /** Ground ring with a disc that fills it as progress goes from 0 to 1. */
    static void telegraph(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                           float radius, float progress, int argb) {
        // Outline ring with a 0.12 half-width; the inner disc grows from radius 0.05 to the full
        // radius at 55% alpha as progress reaches 1.
        groundRing(buffer, matrix, cx, cy, cz, radius, 0.12F, argb);
        groundDisc(buffer, matrix, cx, cy, cz, Math.max(0.05F, radius * progress), fade(argb, 0.55F));
    }

    /** Camera-facing strip fading toward its end; width is the full width. */
    static void segment(class_4588 buffer, Matrix4f matrix, float x0, float y0, float z0,
                                 float x1, float y1, float z1, float width,
                                 Vector3f right, Vector3f up, int argb) {
        // Tail alpha is 15% of head alpha.
        band(buffer, matrix, x0, y0, z0, x1, y1, z1, width, right, up, argb, fade(argb, 0.15F));
    }

    /** Single quad whose endpoints may carry different alpha (transparent = tapered end). */
    private static void band(class_4588 buffer, Matrix4f matrix, float x0, float y0, float z0,
                              float x1, float y1, float z1, float width,
                              Vector3f right, Vector3f up, int head, int tail) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float dz = z1 - z0;

        // Side vector = segment x view direction; falls back to right when the segment
        // points along the view.
        float vx = right.y * up.z - right.z * up.y;
        float vy = right.z * up.x - right.x * up.z;
        float vz = right.x * up.y - right.y * up.x;

        // Side = segment × (right × up), perpendicular to the segment across the view; a segment
        // along that axis falls back to right.
        float sx = dy * vz - dz * vy;
        float sy = dz * vx - dx * vz;
        float sz = dx * vy - dy * vx;

        float l = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
        if (l < 0.00001F) {
            sx = right.x;
            sy = right.y;
            sz = right.z;
            l = 1.0F;
        }

        // Scaled so each edge sits half the width off the centre line: width 1 puts the edges 0.5
        // either side.
        float w = width * 0.5F / l;
        sx *= w;
        sy *= w;
        sz *= w;

        // Start corners take head and end corners tail, so alpha blends along the band.
        vertex(buffer, matrix, x0 - sx, y0 - sy, z0 - sz, head);
        vertex(buffer, matrix, x0 + sx, y0 + sy, z0 + sz, head);
        vertex(buffer, matrix, x1 + sx, y1 + sy, z1 + sz, tail);
        vertex(buffer, matrix, x1 - sx, y1 - sy, z1 - sz, tail);
    }

    static void star(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                              float radius, float rotation, Vector3f right, Vector3f up, int argb) {
        // Five points: each slice is centre, outer tip, inner notch at 42% of the radius and next
        // tip, with edges at 70% alpha.
        int points = 5;
        float inner = radius * 0.42F;
        int edge = fade(argb, 0.70F);

        for (int i = 0; i < points; i++) {
            float a = rotation + TAU * i / points;
            float b = a + TAU / points / 2.0F;
            float c = a + TAU / points;
            float ox = class_3532.method_15362(a) * radius;
            float oy = class_3532.method_15374(a) * radius;
            float ix = class_3532.method_15362(b) * inner;
            float iy = class_3532.method_15374(b) * inner;
            float nx = class_3532.method_15362(c) * radius;
            float ny = class_3532.method_15374(c) * radius;

            vertex(buffer, matrix, cx, cy, cz, argb);
            vertex(buffer, matrix, cx + right.x * ox + up.x * oy,
                    cy + right.y * ox + up.y * oy,
                    cz + right.z * ox + up.z * oy, edge);
            vertex(buffer, matrix, cx + right.x * ix + up.x * iy,
                    cy + right.y * ix + up.y * iy,
                    cz + right.z * ix + up.z * iy, edge);
            vertex(buffer, matrix, cx + right.x * nx + up.x * ny,
                    cy + right.y * nx + up.y * ny,
                    cz + right.z * nx + up.z * ny, edge);
        }
    }

    static void diamond(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                                 float radius, float rotation, Vector3f right, Vector3f up, int argb) {
        // Long axis of length radius along the rotation and short axis at 45% across it, both in
        // the camera plane; tips at 60% alpha and sides full.
        float c = class_3532.method_15362(rotation);
        float s = class_3532.method_15374(rotation);
        float lx = c * radius;
        float ly = s * radius;
        float wx = -s * radius * 0.45F;
        float wy = c * radius * 0.45F;
        int edge = fade(argb, 0.60F);

        vertex(buffer, matrix, cx + right.x * lx + up.x * ly,
                cy + right.y * lx + up.y * ly,
                cz + right.z * lx + up.z * ly, edge);
        vertex(buffer, matrix, cx + right.x * wx + up.x * wy,
                cy + right.y * wx + up.y * wy,
                cz + right.z * wx + up.z * wy, argb);
        vertex(buffer, matrix, cx - right.x * lx - up.x * ly,
                cy - right.y * lx - up.y * ly,
                cz - right.z * lx - up.z * ly, edge);
        vertex(buffer, matrix, cx - right.x * wx - up.x * wy,
                cy - right.y * wx - up.y * wy,
                cz - right.z * wx - up.z * wy, argb);
    }

    static void beam(class_4588 buffer, Matrix4f matrix, float cx, float cy, float cz,
                              float width, float height, Vector3f right, int argb) {
        // Vertical quad along the horizontal part of the camera right with half-width width,
        // fading from full colour at the base to clear at height.
        float rx = right.x * width;
        float rz = right.z * width;
        int top = argb & 0xFFFFFF;

        vertex(buffer, matrix, cx - rx, cy, cz - rz, argb);
        vertex(buffer, matrix, cx + rx, cy, cz + rz, argb);
        vertex(buffer, matrix, cx + rx, cy + height, cz + rz, top);
        vertex(buffer, matrix, cx - rx, cy + height, cz - rz, top);
    }

    // ---- Emitters ----

    void burst(float px, float py, float pz, int rgb, int sparks, float speed, float size) {
        // Spark count follows density, at least 1.
        int n = scaled(sparks, 1);

        for (int i = 0; i < n; i++) {
            float a = RANDOM.nextFloat() * TAU;
            // Elevation factor from -0.42 to 0.98, so most sparks go up; speed varies from 0.4 to
            // 1.2 times the given speed.
            float e = (RANDOM.nextFloat() - 0.3F) * 1.4F;
            float s = speed * (0.4F + RANDOM.nextFloat() * 0.8F);

            // Every third spark is white; sparks land on the floor and slow with drag.
            spawn(275, px, py, pz, class_3532.method_15362(a) * s,
                            e * s, class_3532.method_15374(a) * s,
                            8.0F + RANDOM.nextFloat() * 8.0F, size * 1.5F, size * 0.6F,
                            rgb(i % 3 == 0 ? 0xFFFFFF : rgb, 255),
                            M_ALIGN | M_FLOOR)
                    .physics(0.02F, 0.12F);
        }

        // One looping particle per eight sparks, n = 16 giving 2, each starting on a different
        // frame.
        for (int i = 0; i < n / 8; i++) {
            float a = RANDOM.nextFloat() * TAU;
            float s = speed * 0.4F;

            spawn(259, px, py, pz, class_3532.method_15362(a) * s,
                            0.06F, class_3532.method_15374(a) * s, 14.0F,
                            size * 2.6F, size * 0.6F, rgb(rgb, 255), M_LOOP)
                    .frame(i)
                    .physics(0.004F, 0.08F);
        }

        // A short glow at the centre, growing from 9 to 13 times the size.
        spawn(21, px, py, pz, 0.0F, 0.0F, 0.0F, 6.0F, size * 9.0F, size * 13.0F,
                rgb(rgb, 210), M_FADE_IN);
    }

    void puff(float px, float py, float pz, int rgb, int count, float size) {
        // Puffs start within 0.2 blocks horizontally and 0.4 above the point, drift outward and
        // rise because their gravity is negative.
        int n = scaled(count, 1);

        for (int i = 0; i < n; i++) {
            float a = RANDOM.nextFloat() * TAU;
            float s = 0.04F + RANDOM.nextFloat() * 0.06F;

            // Rotation 0 or π mirrors half of them.
            spawn(5, px + class_3532.method_15362(a) * 0.2F,
                            py + RANDOM.nextFloat() * 0.4F,
                            pz + class_3532.method_15374(a) * 0.2F,
                            class_3532.method_15362(a) * s,
                            0.02F + RANDOM.nextFloat() * 0.03F,
                            class_3532.method_15374(a) * s,
                            14.0F + RANDOM.nextFloat() * 10.0F,
                            size * 0.8F, size * 1.9F, rgb(rgb, 205),
                            M_ANIM | M_EASE)
                    .rotation(RANDOM.nextBoolean() ? 0.0F : 3.1415927F, 0.0F)
                    .physics(-0.001F, 0.08F);
        }
    }

    /** Floor glow under the flash point plus a glow in the air above it. */
    void flash(float px, float ground, float py, float pz, float radius,
               float lifeTicks, int argb) {
        // The ground glow lasts 1.4 times longer and grows from radius to 1.3 × radius, eased.
        floorGlow(px, ground + 0.06F, pz, lifeTicks * 1.4F, radius, radius * 1.3F, argb,
                M_EASE);

        // Air glow size is capped by height above ground: 0.9 above gives air 1.26, so sizes run
        // from min(0.6r, 1.008) to min(0.8r, 1.26).
        float air = 1.4F * Math.max(0.2F, py - ground);
        spawn(21, px, py, pz, 0.0F, 0.0F, 0.0F, lifeTicks,
                Math.min(radius * 0.6F, air * 0.8F), Math.min(radius * 0.8F, air),
                argb, 0);
    }

    void floorGlow(float px, float py, float pz, float lifeTicks, float startSize,
                   float endSize, int argb, int flagBits) {
        // Small glows use the ground sprite; a size above 1.6 at either end switches to the
        // procedural shape kind.
        if (Math.max(startSize, endSize) <= SMOOTH_GLOW) {
            spawn(21, px, py, pz, 0.0F, 0.0F, 0.0F, lifeTicks, startSize, endSize, argb,
                    M_GROUND | flagBits);
        } else {
            spawn(SHAPE_BASE + FLOOR_GLOW, px, py, pz, 0.0F, 0.0F, 0.0F,
                    lifeTicks, startSize, endSize, argb, flagBits);
        }
    }

    void shockwave(float px, float py, float pz, float radius, int rgb, float lifeTicks) {
        // The ring grows from 15% to full radius; a fainter disc at alpha 110 grows from 30% over
        // 70% of the life.
        add(RING, px, py + 0.05F, pz, 0.0F, 0.0F, 0.0F, lifeTicks,
                radius * 0.15F, radius, rgb(rgb, 255), 0.0F, 0.0F);
        add(SHOCK, px, py + 0.04F, pz, 0.0F, 0.0F, 0.0F, lifeTicks * 0.7F,
                radius * 0.3F, radius, rgb(rgb, 110), 0.0F, 0.0F);
    }

    void lightning(float px, float py, float pz, float radius, int rgb, boolean big) {
        // big doubles the bolts and makes them wider and longer-lived.
        int bolts = big ? 2 : 1;
        float width = big ? 0.5F : 0.3F;
        float life = big ? 8.0F : 6.0F;

        for (int b = 0; b < bolts; b++) {
            // Bolt tops start 15 to 18 blocks up and up to 1 block off to the side (2 when big),
            // ending within 0.15 of the impact.
            float ox = (RANDOM.nextFloat() - 0.5F) * (big ? 4 : 2);
            float oz = (RANDOM.nextFloat() - 0.5F) * (big ? 4 : 2);
            float tx = px + (RANDOM.nextFloat() - 0.5F) * 0.3F;
            float tz = pz + (RANDOM.nextFloat() - 0.5F) * 0.3F;
            // The second bolt is 60% as wide; 12 segments give points 0..12, so the branch points
            // 3..9 always exist.
            int main = bolt(px + ox, py + 15.0F + RANDOM.nextFloat() * 3.0F, pz + oz,
                    tx, py + 0.02F, tz, rgb(rgb, 255), b == 0 ? width : width * 0.6F,
                    12, big ? 1.7F : 1.2F, life);
            // One or two branches, or two or three when big.
            int branches = (big ? 2 : 1) + RANDOM.nextInt(2);

            for (int k = 0; k < branches; k++) {
                float a = RANDOM.nextFloat() * TAU;
                float length = 2.0F + RANDOM.nextFloat() * 3.0F;
                // Branches drop by their length with 0.7 of it sideways, thinner and shorter-lived
                // than the main bolt.
                branch(main, 3 + RANDOM.nextInt(7),
                        class_3532.method_15362(a) * length * 0.7F, -length,
                        class_3532.method_15374(a) * length * 0.7F,
                        rgb(rgb, 230), width * 0.42F, 5, 0.8F, life * 0.75F);
            }
        }

        // Impact: flash, glows, ground arcs, a lingering mark, shockwave and sparks.
        flash(px, py, py + 0.9F, pz, radius * (big ? 1.9F : 1.5F), big ? 5.0F : 4.0F, 0xFFFFF6D0);
        // Brief small glow just above the impact point, white since -1 sets every bit.
        spawn(277, px, py + 0.60F, pz, 0.0F, 0.0F, 0.0F, 4.0F, 0.75F, 0.45F, -1, 0);
        // Ground glow shrinks from 0.95 to 0.60 of the radius with a linear fade.
        floorGlow(px, py + 0.06F, pz, big ? 20.0F : 14.0F, radius * 0.95F, radius * 0.60F, rgb(rgb, 190), M_LINEAR);
        // Ground arcs spread evenly around the impact with up to ±0.45 rad jitter, each centred
        // halfway out and rotated along its angle.
        int arcs = big ? 6 : 3;

        for (int k = 0; k < arcs; k++) {
            float a = TAU * k / arcs + (RANDOM.nextFloat() - 0.5F) * 0.9F;
            float length = radius * (0.55F + RANDOM.nextFloat() * 0.45F);
            spawn(282, px + class_3532.method_15362(a) * length * 0.50F, py + 0.07F,
                    pz + class_3532.method_15374(a) * length * 0.50F,
                    0.0F, 0.0F, 0.0F, 5.0F + RANDOM.nextFloat() * 4.0F,
                    length * 0.50F, length * 0.55F, 0xFFFFF2A0,
                    M_GROUND | M_LOOP)
                    .rotation(a, 0.0F).frame(RANDOM.nextInt(3));
        }

        // Long-lived ground mark held at full alpha until the last quarter of its life.
        spawn(24, px, py + 0.03F, pz, 0.0F, 0.0F, 0.0F,
                big ? 70.0F : 45.0F, radius * 0.50F, radius * 0.55F,
                0xB0FFFFFF, M_GROUND | M_HOLD).rotation(RANDOM.nextFloat() * TAU, 0.0F);
        shockwave(px, py, pz, radius * 1.25F, rgb, big ? 10.0F : 8.0F);

        // At least 3 sparks even at low density; every other one is white.
        int sparks = scaled(big ? 16 : 8, 3);

        for (int i = 0; i < sparks; i++) {
            float a = RANDOM.nextFloat() * TAU;
            float s = 0.12F + RANDOM.nextFloat() * 0.22F;

            spawn(275, px, py + 0.3F, pz, class_3532.method_15362(a) * s,
                    0.12F + RANDOM.nextFloat() * 0.18F, class_3532.method_15374(a) * s,
                    8.0F + RANDOM.nextFloat() * 7.0F, 0.08F, 0.03F,
                    i % 2 == 0 ? -1 : rgb(rgb, 255), M_ALIGN | M_FLOOR)
                    .physics(0.035F, 0.08F);
        }
    }
}
