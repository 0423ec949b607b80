/*
 * Owns one `HordeVfx` engine per instance and exposes the boss raid's effects as calls that spawn
 * into it. Colours, flow ids and mote slots come from static per-type tables filled at class load
 * and indexed by a type slot from `typeIndex`. Pose effects (charge, blow, release, beam, roar,
 * explosions) spawn directly into the engine. Damage and buff areas are forwarded to
 * `HordeTypedFx.strike`, so they draw from the same strike budget as move strikes. `render` must
 * be called every frame: it advances the engine by elapsed real time converted to ticks, then
 * draws each render pass in engine order.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeNet;
import fr.ralrovio.mod.common.horde.HordeTypes;

import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The raid boss's per-type effects, plus the thin facade around {@link HordeVfx}. The engine is generic
 * (geometry, animation, physics); the *look* of each boss special lives here, so this file is the place to
 * re-skin, add, or remove an effect without touching the engine.
 *
 * <p>Bigger bosses play larger effects through the {@code width} and {@code height} passed in.
 */
public final class RaidVfx {

    private static final float TAU = 6.2831855F;
    private static final Random R = HordeVfx.RANDOM;

    /**
     * Each instance has its own engine, so its particles, floor and strike budget are separate
     * from those of other instances.
     */
    private final HordeVfx vfx = new HordeVfx();
    /**
     * Seeded at construction, so the first `render` measures time since the instance was created;
     * the clamp in `render` limits that first step.
     */
    private long lastFrame = System.nanoTime();

    // ---- palettes, indexed by the raid's HordeTypes.index(name) mod 18 ----
    private static final int[] COLOR   = new int[18];
    private static final int[] FLOW    = new int[18];
    private static final int[] MOTE    = new int[18]; // mote slot per type (see HordeTypedFx.mote)

    static {
        type( 0, 0xF0E6C8, 2,  34);
        type( 1, 0xFF8A3A, 0,  12);
        type( 2, 0x4FA8FF, 1,  15);
        type( 3, 0x6FD650, 6,  34);
        type( 4, 0xFFE14A, 4,  29);
        type( 5, 0x9BEBFF, 7,   9);
        type( 6, 0xE0533F, 9,  12);
        type( 7, 0xB45AE0, 5,  15);
        type( 8, 0xD8A65A, 9,  12);
        type( 9, 0xC8DCFF, 8,  34);
        type(10, 0xFF6FB0, 10, 34);
        type(11, 0xA8C83A, 6,  34);
        type(12, 0xC8B070, 9,  12);
        type(13, 0x9C6BFF, 3,   2);
        type(14, 0x7A6BFF, 2,   2);
        type(15, 0x6B5A70, 3,   5);
        type(16, 0xB8C8D8, 11, 34);
        type(17, 0xFFB3F0, 10, 34);
    }

    /** Register one type slot: colour, flow id and mote slot. */
    private static void type(int t, int boss, int fx, int mote) {
        // Overwrites any earlier registration for the same slot.
        COLOR[t] = boss; FLOW[t] = fx; MOTE[t] = mote;
    }

    /** Slot for a type name, wrapped with floorMod 18 so it is never negative. */
    public static int typeIndex(String type) { return Math.floorMod(HordeTypes.index(type), 18); }

    /** Boss colour for a type slot. */
    public static int color(int type) { return COLOR[type]; }

    /** Queue a camera shake, see {@link HordeClient#shake}. */
    public static void shake(float amount, int durationTicks) { HordeClient.shake(amount, durationTicks); }

    /**
     * Stored straight into the engine's floor field, which applies to effects spawned afterwards.
     */
    public void ground(float groundY) { vfx.floor = groundY; }

    public void clear() { vfx.clear(); }

    // ============================== special intents ==============================

    /** "power" pose: motes converge into the body while a glow grows at its core and on the ground.
     *  A bigger boss (larger {@code width}) gathers its motes from further out and lights a wider glow. */
    public void charge(float x, float y, float z, float width, float height, int type, float durationTicks) {
        // `fx` is the mote slot, not a flow id.
        int tint = COLOR[type], fx = MOTE[type];
        float bxc = x, byc = y + height * 0.62f, bzc = z;   // target: gather into the body/core
        // Durations under 6 ticks are raised to 6, so very short charges still show converging
        // motes.
        float life = Math.max(6f, durationTicks);
        int n = vfx.scaled(22, 8);
        for (int i = 0; i < n; i++) {
            float ang = R.nextFloat() * TAU;
            // Elevation runs from about -0.46 to +0.85 radians, which biases the start points
            // above the core.
            float elev = (R.nextFloat() - 0.35f) * 1.3f;
            // gather radius scales with the boss width
            float dist = width * 0.7f + 2f + R.nextFloat() * 2.5f;
            // Spherical to Cartesian: the cosine of the elevation shrinks the horizontal spread as
            // motes start higher.
            float sx = bxc + class_3532.method_15362(ang) * class_3532.method_15362(elev) * dist;
            float sy = byc + class_3532.method_15374(elev) * dist;
            float sz = bzc + class_3532.method_15374(ang) * class_3532.method_15362(elev) * dist;
            float mlife = life * (0.4f + 0.5f * R.nextFloat());
            // Since delay is at most life minus mlife, each mote finishes within the charge; with
            // life 20 and mlife 12, the start delay falls between 0 and 8.
            float delay = (life - mlife) * R.nextFloat();   // stagger start so they arrive over the full span
            // The velocity is the start-to-core offset divided by lifetime, so straight-line
            // motion covers the gap exactly as the mote expires.
            float vx = (bxc - sx) / mlife, vy = (byc - sy) / mlife, vz = (bzc - sz) / mlife;
            int mt = fx == 9 || fx == 15 ? 0xFFFFFFFF : 0xFF000000 | lighten(tint, 0.35f); // slots 9 and 15 stay untinted
            // Slot 2 has its own fixed tint, and slots 2 and 29 add the 0x10 flag on top of 0x20.
            vfx.spawn(fx, sx, sy, sz, vx, vy, vz, mlife, 0.32f, 0.14f, fx == 2 ? 0xF0A070FF : mt,
                            0x20 | (fx == 2 || fx == 29 ? 0x10 : 0)).rotation(R.nextFloat() * TAU, 0).delay(delay);
            // a faint glow travelling with each mote
            vfx.spawn(277, sx, sy, sz, vx, vy, vz, mlife, 0.5f, 0.2f, HordeVfx.rgb(tint, 150), 0x20).delay(delay);
        }
        // a glow growing at the upper body over the charge
        vfx.spawn(277, bxc, byc, bzc, 0, 0, 0, life + 2, 0.3f, Math.max(1.2f, width * 0.75f), HordeVfx.rgb(tint, 215), 0x60);
        // ground glow at the feet
        vfx.floorGlow(x, y + 0.05f, z, life + 4, width * 0.5f, width * 1.6f, HordeVfx.rgb(tint, 130), 0x20);
    }

    /** "action" pose: a tinted outer shockwave, a white inner one and a dust kick. A bigger boss
     *  (larger {@code width}) throws a wider wave. */
    public void blow(float cx, float footY, float cz, float width, int type) {
        // Lightened toward white by 30 percent; this result has no alpha byte, which `shockwave`
        // accepts.
        int tint = lighten(COLOR[type], 0.3f);
        // Outer radius is width * 1.8 + 3 and inner is width * 1.1 + 1.5, so a width-2 boss gives
        // waves of 6.6 and 3.7.
        vfx.shockwave(cx, footY, cz, width * 1.8f + 3f, tint, 13);
        vfx.shockwave(cx, footY, cz, width * 1.1f + 1.5f, 0xFFFFFF, 8);
        dust(cx, footY, cz, width, 14);
    }

    /** "action" release: a type tinted flash at chest height, an expanding glow ring and a spray of sparks. */
    public void release(float bx, float y, float bz, float width, float height, int type) {
        int tint = COLOR[type];
        float cy = y + height * 0.62f;   // the effects anchor at chest height, not the feet
        // type tinted flash
        vfx.flash(bx, y, cy, bz, Math.max(2f, width * 1.2f), 7, 0xFF000000 | lighten(tint, 0.4f));
        // a tinted glow expanding with the boss width
        vfx.spawn(278, bx, cy, bz, 0, 0, 0, 9, 0.3f, width * 1.8f + 2f,
                        HordeVfx.rgb(lighten(tint, 0.3f), 235), 0x280);
        // radial sparks with drag
        int n = vfx.scaled(14, 5);
        for (int i = 0; i < n; i++) {
            // Elevation ranges from -0.24 to 0.96 radians, so most sparks spray upward; speed
            // ranges from 0.22 to 0.40.
            float a = R.nextFloat() * TAU, e = (R.nextFloat() - 0.2f) * 1.2f, s = 0.22f + R.nextFloat() * 0.18f;
            vfx.spawn(275, bx, cy, bz, class_3532.method_15362(a) * class_3532.method_15362(e) * s,
                            class_3532.method_15374(e) * s, class_3532.method_15374(a) * class_3532.method_15362(e) * s,
                            7 + R.nextFloat() * 4, 0.4f, 0.14f, i % 3 == 0 ? 0xFFFFFFFF : 0xFF000000 | lighten(tint, 0.3f), 1).physics(0, 0.12f);
        }
    }

    /** "beam" body FX: a type tinted tube between the two points and a glow at the start. */
    public void beam(float v0x, float v0y, float v0z, float v1x, float v1y, float v1z, float beamEnd,
                     int type, float durationTicks) {
        float dx = v1x - v0x, dy = v1y - v0y, dz = v1z - v0z;
        // Euclidean length of the span through the math helper's square root.
        float len = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
        // Spans under half a block draw nothing, not even the start glow.
        if (len < 0.5f) return;
        float cx = (v0x + v1x) * 0.5f, cy = (v0y + v1y) * 0.5f, cz = (v0z + v1z) * 0.5f;
        int tint = COLOR[type];
        // tube centred on the midpoint, stretched along the direction with the type's flow texture
        vfx.spawn(21, cx, cy, cz, 0, 0, 0, durationTicks, beamEnd, beamEnd * 0.35f,
                        0xF0000000 | lighten(tint, 0.25f), 0x40).tube(FLOW[type], dx, dy, dz, len * 0.5f, len * 0.5f, 0.4f);
        vfx.spawn(277, v0x, v0y, v0z, 0, 0, 0, durationTicks, beamEnd * 2.4f, beamEnd, // base glow
                        HordeVfx.rgb(tint, 200), 0x20);
    }

    // ============================== targeted area ==============================

    /** Damage event AOE, played as a typed strike. */
    public void impact(float cx, float footY, float cz, float radius, int type, boolean physical) {
        // routed through the typed move strikes (style 2 = physical, 0 otherwise), so they share the engine strike budget.
        HordeTypedFx.strike(vfx, HordeNet.typed(64, physical ? 2 : 0, type), cx, footY, cz, radius);
    }

    /** Buff AOE: the typed boost recipe at the boss's feet. */
    public void boost(float cx, float footY, float cz, int type) {
        // Style 7 routes to the boost recipe, which ignores radius, so the 2 only passes the
        // radius clamp in `strike`.
        HordeTypedFx.strike(vfx, HordeNet.typed(64, 7, type), cx, footY, cz, 2);
    }

    /** Roar knockback AOE: a staggered stack of wide glow rings, a shockwave and a dust kick. */
    public void roar(float bx, float y, float bz, float width, float height, int boss) {
        int tint = lighten(boss, 0.3f);
        // Rings sit at 70 percent of height, and the range grows with width; width 2 gives 8.8 and
        // a shockwave of 9.8.
        float cy = y + height * 0.7f, range = width * 2.4f + 4.0f;
        // a stack of soft rings expanding outward, each one fainter and later
        for (int k = 0; k < 3; k++)
            vfx.spawn(278, bx, cy, bz, 0, 0, 0, 13, 0.6f, range,
                            HordeVfx.rgb(tint, 205 - k * 50), 0x280).delay(k * 4);
        vfx.shockwave(bx, y, bz, range + 1f, tint, 17); // the hard wavefront just past the rings
        dust(bx, y, bz, width, 16);
    }

    // ============================== setpieces ==============================

    /** A tinted explosion: flash, spark burst, smoke puff and shockwave. */
    public void explosion(float bx, float y, float bz, float boom, int boss) {
        // Explosion parts mix three tints: the flash uses the colour lightened 50 percent with
        // opaque alpha, the burst takes the raw boss colour, and the shockwave uses it lightened
        // 40 percent.
        int tint = lighten(boss, 0.5f);
        vfx.flash(bx, y, y + boom * 0.5f, bz, boom, 9, 0xFF000000 | tint);
        vfx.burst(bx, y + boom * 0.5f, bz, boss, 20, 0.34f, 0.42f);
        // The smoke puff uses a fixed dark colour regardless of boss type.
        vfx.puff(bx, y + boom * 0.3f, bz, 0x302828, 8, boom * 0.9f);
        vfx.shockwave(bx, y, bz, boom * 2.2f, lighten(boss, 0.4f), 12);
    }

    /** Coloured lightning strike, delegated to the engine. */
    public void lightning(float cx, float cy, float cz, float height, int boss) {
        vfx.lightning(cx, cy, cz, height, boss, true);
    }

    /** Dust puff: soft motes kicked outward at the feet. */
    private void dust(float cx, float footY, float cz, float width, int n) {
        // The caller's count is passed through the engine's `scaled` with 5 as the second
        // argument.
        n = vfx.scaled(n, 5);
        for (int i = 0; i < n; i++) {
            float a = R.nextFloat() * TAU, len = 0.16f + R.nextFloat() * 0.2f;
            // Puffs start on a circle of 0.45 widths around the centre and move outward along the
            // same angle.
            float ox = cx + class_3532.method_15362(a) * width * 0.45f, oz = cz + class_3532.method_15374(a) * width * 0.45f;
            // settling dust, 14..22 ticks
            vfx.spawn(5, ox, footY + 0.3f, oz, class_3532.method_15362(a) * len, 0.015f + R.nextFloat() * 0.04f,
                            class_3532.method_15374(a) * len,
                            14 + R.nextFloat() * 8, 0.8f + R.nextFloat() * 0.6f, 2.0f + R.nextFloat(),
                            0x90B0A890, 0x88).physics(0, 0.08f);
        }
    }

    // ============================== colour helpers ==============================

    private static int lighten(int rgb, float amount) {
        // Discards the alpha byte; callers that need opacity OR in 0xFF000000 themselves.
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // Moves each channel toward 255 by the fraction, truncating. For example, 0x804020
        // lightened by 0.5 gives r = 128 + 63, g = 64 + 95, b = 32 + 111, which is 0xBF9F8F.
        r += (int) ((255 - r) * amount); g += (int) ((255 - g) * amount); b += (int) ((255 - b) * amount);
        return (r << 16) | (g << 8) | b;
    }

    // ============================== world render ==============================

    /** Tick the engine by real frame time (scaled to 20 TPS ticks) then draw the boss's particles. */
    public void render(WorldRenderContext ctx) {
        long now = System.nanoTime();
        // Elapsed seconds are capped at 0.25 and then converted to 20-per-second ticks, so a stall
        // advances at most 5 ticks; a 60 fps frame advances about 0.33 ticks.
        float dt = Math.min(0.25f, (now - lastFrame) / 1_000_000_000f) * 20f;
        // Updated before the early returns, so an empty frame does not pile time into the next
        // one.
        lastFrame = now;
        vfx.tick(dt);
        // Skips all drawing when the engine holds no particles, after ticking so expiring
        // particles are still removed.
        if (vfx.count() == 0) return;
        class_4597 consumers = ctx.consumers();
        if (consumers == null) return;
        class_4184 cam = ctx.camera();
        class_243 pos = cam.method_19326();
        Quaternionf rot = cam.method_23767();
        // Fresh vectors each frame, in contrast to the static scratch axes in `HordeTypedFx`.
        Vector3f right = rot.transform(new Vector3f(1, 0, 0));
        Vector3f up = rot.transform(new Vector3f(0, 1, 0));
        Matrix4f pose = ctx.matrixStack().method_23760().method_23761();
        // Draw each pass in HordeVfx.ORDER, then flush the effect layers of an immediate buffer.
        for (int i : HordeVfx.ORDER)
            vfx.render(HordeVfx.canvas(consumers.getBuffer(HordeVfx.layer(i)), pose, i, pos, right, up));
        // Only an immediate buffer source is flushed here; other consumer types are left to their
        // owner.
        if (consumers instanceof class_4597.class_4598 source) {
            source.method_22994(HordeVfx.SOFT);
            source.method_22994(HordeVfx.GLOW);
            source.method_22994(HordeAtlas.FLOW_BODY);
            source.method_22994(HordeAtlas.SPRITES);
            source.method_22994(HordeAtlas.LIGHTS);
            source.method_22994(HordeAtlas.FLOW_LIGHT);
        }
    }
}
