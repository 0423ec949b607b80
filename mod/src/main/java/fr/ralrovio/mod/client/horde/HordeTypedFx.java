/*
 * Builds the client-side visuals for typed moves: strikes, boosts and ground zones, each drawn in
 * colours from an 18-entry palette table indexed by type. `strike` is the single entry point for
 * one-shot effects. It decodes style and type from the packed kind and spends one unit of the
 * engine's strike budget. It then picks `punch`, `blast` or `boost`, and those feed `mote` through
 * `burst` or their own loops. `camera` must run before `punch`, because the streaks read the
 * shared static `RIGHT` and `UP` vectors that `camera` overwrites. Zones are plain data holders
 * drawn each frame by `drawZone`, which fades them by their remaining ticks.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeNet;

import java.util.Random;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Vector3f;

/// Client side recipes for the typed move strikes and zones, kept apart from the generic HordeVfx engine.
/// Every recipe is built from sprites tinted with the palette of the move's type.
///
/// TIERING: the full recipe runs only inside the engine strike budget. Over budget a strike collapses
/// to one shockwave, except for boosts, which always play in full.
final class HordeTypedFx {

    /**
     * Angles throughout are drawn from 0 to TAU and fed to the cos and sin wrappers below.
     */
    private static final float TAU = (float) (Math.PI * 2);
    private static final float PI = (float) Math.PI;
    /**
     * Shares the engine's `Random`, so every recipe here draws from the same stream as `HordeVfx`.
     */
    private static final Random R = HordeVfx.RANDOM;

    private static final int WHITE = 0xFFFFFFFF;

    /** Per type colours: body, core and glow tints, the flow id, the mote slot and the mote tint. */
    private record Palette(int body, int core, int glow, int flow, int mote, int moteTint) {}
    private static final Palette[] PALETTES = new Palette[18];

    private HordeTypedFx() {}

    /**
     * Uniform float in [lo, hi); for example, rand(10, 15) gives a mote lifetime between 10 and 15
     * ticks.
     */
    private static float rand(float lo, float hi) { return lo + R.nextFloat() * (hi - lo); }

    /**
     * Symmetric noise in (-range, range); jitter(0.5f) shifts a streak angle by up to half a
     * radian either way.
     */
    private static float jitter(float range) { return (R.nextFloat() - 0.5f) * 2 * range; }

    private static float cos(float a) { return class_3532.method_15362(a); }

    private static float sin(float a) { return class_3532.method_15374(a); }

    /**
     * Shared mutable scratch vectors that hold the camera basis last written by `camera()`, so
     * readers must call `camera()` first in the same strike.
     */
    private static final Vector3f RIGHT = new Vector3f(1, 0, 0);
    private static final Vector3f UP = new Vector3f(0, 1, 0);

    /** Updates the camera's right and up axes for camera aligned effects, without allocating. */
    private static void camera() {
        // Reads the live game camera through the client singleton rather than a render context, so
        // the basis reflects the camera at the moment the strike is spawned.
        class_4184 cam = class_310.method_1551().field_1773.method_19418();
        cam.method_23767().transform(1, 0, 0, RIGHT);
        cam.method_23767().transform(0, 1, 0, UP);
    }

    /**
     * One elemental mote. The palette's mote slot is both the sprite and the key that picks the mote's
     * size, flags and physics.
     */
    private static void mote(HordeVfx v, Palette p, float x, float y, float z,
                             float vx, float vy, float vz, float life, float size) {
        // The full slot is passed to `spawn` as the sprite, but only its low byte picks the
        // recipe: 268 & 0xFF is 12, 275 & 0xFF is 19, and 259 & 0xFF is 3, which has no case and
        // falls to default.
        int slot = p.mote;
        switch (slot & 0xFF) {
            case 2 ->
                    v.spawn(slot, x, y, z, vx, vy + 0.03f, vz, life, size, size * 0.3f,
                                    p.moteTint, 0x10).frame(R.nextInt(4)).physics(-0.001f, 0.06f);
            case 5 ->
                    v.spawn(slot, x, y, z, vx * 0.6f, vy + 0.02f, vz * 0.6f, life * 1.4f, size, size * 2.2f,
                                    p.moteTint, 0x88).rotation(R.nextBoolean() ? 0 : PI, 0)
                            .physics(-0.001f, 0.08f);
            case 6 ->
                    v.spawn(slot, x, y, z, vx, vy, vz, life * 1.5f, size, size * 0.6f, p.moteTint,
                                    0x140).variant().rotation(R.nextFloat() * TAU, jitter(0.5f))
                            .physics(0.004f, 0.06f);
            case 9 ->
                    v.spawn(slot, x, y, z, vx, vy, vz, life * 1.3f, size * 0.8f, size * 0.3f,
                                    p.moteTint, 0).rotation(R.nextFloat() * TAU, jitter(0.3f))
                            .physics(0.002f, 0.06f);
            case 11 ->
                    v.spawn(slot, x, y, z, vx, vy + 0.10f, vz, life * 1.4f, size * 0.9f, size * 0.7f,
                                    p.moteTint, 0x140).variant().rotation(R.nextFloat() * TAU, jitter(0.4f))
                            .physics(0.04f, 0.02f);
            case 12 ->
                    v.spawn(slot, x, y, z, vx, vy + 0.03f, vz, life, 0.08f, 0.03f,
                                    p.moteTint, 0x100).physics(0.008f, 0.05f);
            case 13 ->
                    v.spawn(slot, x, y, z, vx, vy + 0.08f, vz, life * 1.3f, size * 0.8f, size * 0.45f,
                                    p.moteTint, 0x100).variant().physics(0.026f, 0.02f);
            case 15 ->
                    v.spawn(slot, x, y, z, vx, vy + 0.03f, vz, life, size * 0.7f, size * 0.4f,
                                    p.moteTint, 0).physics(0.002f, 0.06f);
            case 19 ->
                    v.spawn(slot, x, y, z, vx * 1.6f, vy, vz * 1.6f, life * 0.7f, size * 0.8f, size * 0.3f,
                                    p.moteTint, 1).physics(0.01f, 0.12f);
            case 34 ->
                    v.spawn(slot, x, y, z, vx, vy, vz, life, size, size * 0.3f, p.moteTint,
                                    0x40).rotation(R.nextFloat() * TAU, 0.2f).physics(0.004f, 0.08f);
            // Any low byte without a case, including 3 from slot 259, gets a random frame from the
            // first two and the generic physics.
            default ->
                    v.spawn(slot, x, y, z, vx, vy, vz, life, size, size * 0.3f, p.moteTint,
                                    0x10).frame(R.nextInt(2)).physics(0.004f, 0.08f);
        }
    }

    private static void burst(HordeVfx v, Palette p, float x, float y, float z,
                              int count, float speed, float size) {
        // The second argument never exceeds the requested count; with count 2, both arguments are
        // 2.
        int n = v.scaled(count, Math.min(count, 2));
        for (int i = 0; i < n; i++) {
            float a = R.nextFloat() * TAU;
            // Each mote gets between half and all of `speed` horizontally in a random direction,
            // plus its own small upward kick.
            float s = speed * rand(0.5f, 1.0f);
            mote(v, p, x, y, z, cos(a) * s, rand(0.02f, 0.10f), sin(a) * s,
                    rand(10, 15), size);
        }
    }

    /**
     * Pick the matching recipe for the strike's style. Above the engine strike budget a strike falls
     * back to a lone shockwave, boosts excepted.
     */
    static void strike(HordeVfx v, int kind, float x, float y, float z, float radius) {
        camera();
        // Style and type are both unpacked from the same kind with the same 64 argument that
        // `RaidVfx` uses when packing through `HordeNet.typed`.
        int style = HordeNet.typedStyle(64, kind);
        int type = HordeNet.typedType(64, kind);
        Palette p = PALETTES[type];
        // Post-decrement means the budget is spent even when it is already at zero or below, and
        // even by boosts, so a strike is full only while the count before this call is positive.
        boolean full = v.strikeBudget-- > 0;
        // Clamped so that tiny or zero radii still give a visible shockwave and punch size; a
        // radius of 0.2 becomes 0.5.
        radius = Math.max(0.5f, radius);
        // Style 7 (boost) skips the fallback and always plays in full.
        if (!full && style != 7) {
            // The glow's alpha byte is masked off because `shockwave` takes a 24-bit colour.
            v.shockwave(x, y, z, radius, p.glow & 0xFFFFFF, 8);
            return;
        }
        switch (style) {
            // Punch is lifted by 0.9 so it centres around body height rather than the feet.
            case 2 -> punch(v, p, x, y + 0.9f, z, radius);
            case 7 -> boost(v, p, x, y, z);
            default -> blast(v, p, x, y, z, radius);
        }
        // Boosts play their own status sound inside `boost`, so the landing sound is only for
        // punch and blast.
        if (style != 7) HordeMoveSounds.land(0, type, x, z);
    }

    /** Physical contact: a flash, a star, a glow ring, four streaks along the screen axes and a few motes. */
    private static void punch(HordeVfx v, Palette p, float x, float y, float z, float radius) {
        // Punch scale grows with radius but caps at 1.6; radius 1 gives 0.85, and radius 3 would
        // give 2.55 but is capped.
        float s = Math.min(1.6f, radius * 0.85f);
        // `punch` receives y already raised by 0.9, so the ground height is looked up from x and z
        // rather than taken from y.
        v.flash(x, v.groundAt(x, z), y, z, s * 1.3f, 4, p.glow);
        v.spawn(260, x, y, z, 0, 0, 0, 6, s * 0.5f, s, p.core, 0x88).rotation(R.nextFloat() * TAU, 0);
        v.spawn(278, x, y, z, 0, 0, 0, 6, s * 0.3f, s * 1.1f, p.body, 0x280);
        // Four short streak rays along the actual screen axes, built from the basis directly.
        for (int i = 0; i < 4; i++) {
            // One quarter turn apart plus jitter, so the four streaks roughly form a cross in the
            // screen plane.
            float a = TAU * i / 4 + jitter(0.5f);
            float rx = cos(a), ry = sin(a);
            // Mixes the camera right and up axes by the angle, which keeps each streak flat to the
            // view wherever the camera faces.
            float ax = RIGHT.x * rx + UP.x * ry, ay = RIGHT.y * rx + UP.y * ry, az = RIGHT.z * rx + UP.z * ry;
            v.spawn(275, x, y, z, ax * 0.22f, ay * 0.22f, az * 0.22f, 5, 0.12f, 0.04f, p.core, 1).physics(0, 0.15f);
        }
        burst(v, p, x, y, z, 2, 0.08f, 0.13f);
    }

    /** Special blast: element flash, bright core, ground glow, wavefront, motes, a puff and a shake for big ones. */
    private static void blast(HordeVfx v, Palette p, float x, float y, float z, float radius) {
        // Blast effects anchor 0.9 above the given y, while the ground glow and shockwave stay at
        // y itself.
        float cy = y + 0.9f;
        v.flash(x, y, cy, z, radius * 1.1f, 6, p.glow);
        v.spawn(277, x, cy, z, 0, 0, 0, 4, Math.min(1.2f, radius * 0.4f), 0.3f, p.core, 0);
        v.floorGlow(x, y + 0.06f, z, 14, radius * 0.7f, radius * 0.5f, HordeVfx.rgb(p.glow & 0xFFFFFF, 170), 0x200);
        v.shockwave(x, y, z, radius, p.glow & 0xFFFFFF, 10);
        // Mote count grows with radius and caps at 14: radius 1 gives 6, radius 3 gives 10, and
        // radius 5 and above give 14.
        int n = v.scaled(Math.min(14, 4 + (int) (radius * 2.0f)), 3);
        for (int i = 0; i < n; i++) {
            float a = R.nextFloat() * TAU;
            // Mote speed is proportional to radius, so larger blasts throw their motes further in
            // the same lifetime.
            float s = radius * rand(0.05f, 0.09f);
            mote(v, p, x, cy, z, cos(a) * s, rand(0.03f, 0.12f), sin(a) * s,
                    rand(11, 16), 0.17f);
        }
        v.puff(x, cy - 0.3f, z, p.body & 0xFFFFFF, 2, Math.min(1.0f, radius * 0.3f));
        // Only blasts of radius 3 or more shake the camera.
        if (radius >= 3) HordeClient.shake(0.3f, 6);
    }

    /** Status onto an ally: a spark star, a ground glow and a ring of rising streaks. */
    private static void boost(HordeVfx v, Palette p, float x, float y, float z) {
        v.spawn(22, x, y + 0.08f, z, 0, 0, 0, 14, 0.5f, 1.6f, p.glow,
                0x282);
        v.floorGlow(x, y + 0.06f, z, 16, 1.0f, 1.5f, HordeVfx.rgb(p.glow & 0xFFFFFF, 110), 0x200);
        // Streaks are spaced evenly around a circle, unlike the random angles in `burst`; with n =
        // 8, they sit 45 degrees apart.
        int n = v.scaled(8, 4);
        for (int i = 0; i < n; i++) {
            float a = TAU * i / n;
            float d = rand(0.6f, 1.0f);
            v.spawn(275, x + cos(a) * d, y + rand(0.1f, 0.5f), z + sin(a) * d, 0,
                    rand(0.10f, 0.17f), 0, rand(11, 15), 0.14f, 0.05f, p.core, 1)
                    .delay(i * 0.5f);
        }
        // The status sound is rate-limited by `HordeSounds.allow`, so boosts landing together do
        // not stack the sound.
        if (HordeSounds.allow(55, 400L))
            HordeSounds.event("status.up.actor", -6, 1.0f);
    }

    /** One typed ground zone. */
    static final class Zone {
        /** Raw kind decoded once: kind / 18 and the type kind % 18. */
        final int kind, type, fx; final float x, z, radius; float ticks, life; float emit;
        /**
         * Stores the decoded quotient and remainder, so a raw kind of 40 gives kind 2 and type 4.
         * `ticks` and `life` both start at the duration, and `ticks` is the countdown.
         */
        Zone(int rawKind, float x, float z, float radius, int ticks, int fx) {
            this.kind = rawKind / 18;
            this.type = rawKind % 18;
            this.fx = fx;
            this.x = x; this.z = z; this.radius = radius;
            this.ticks = this.life = ticks;
        }
    }

    /**
     * Draws at the x, y, z passed in, not at the zone's stored x and z, so the caller chooses the
     * position.
     */
    static void drawZone(HordeVfx.Canvas c, Zone zone, float x, float y, float z) {
        Palette p = PALETTES[zone.type];
        // Fades in over the first ticks and out as the remaining ticks run down.
        float fade = Math.min(1, Math.min(zone.ticks / 8.0f, (zone.life - zone.ticks + 1) / 4.0f));
        if (fade <= 0) return;
        // Ring and floor alpha scale with fade from peaks of 130 and 46.
        c.ring(x, y + 0.05f, z, zone.radius, 0.14f, HordeVfx.rgb(p.glow & 0xFFFFFF, Math.round(130 * fade)));
        c.floorGlow(x, y + 0.03f, z, zone.radius, HordeVfx.rgb(p.glow & 0xFFFFFF, Math.round(46 * fade)));
    }

    /** RGB tint per status. */
    static int statusTint(int status) {
        // Returns 24-bit RGB with no alpha byte; unknown statuses give white.
        return switch (status) {
            case 1 -> 0xC890E8;
            case 2 -> 0xFFA070;
            case 3 -> 0xF4E070;
            case 4 -> 0x9AA4D8;
            case 5 -> 0xA8E088;
            default -> 0xFFFFFF;
        };
    }

    /** Colour of the status number. */
    static int statusNumber(int status) {
        // Unlike `statusTint`, these values carry a full alpha byte; statuses other than 2 and 5
        // share the default colour.
        return switch (status) {
            case 2 -> 0xFFFF9A50;
            case 5 -> 0xFF8AE060;
            default -> 0xFFC88AF0;
        };
    }

    static {
        // Index is the type number used by `strike` and `Zone`. The `mote` slot must be a value
        // whose low byte `mote` recognises, or it falls to the default recipe.
        PALETTES[0]  = new Palette(0xFFF0E6C8, 0xFFFFFFFF, 0xFFE0D0A0, 2,  7,   0xFFFFF3C0);
        PALETTES[1]  = new Palette(0xFFFF8A3A, 0xFFFFE0A0, 0xFFFF6A1C, 0,  268, 0xFFFFA040);
        PALETTES[2]  = new Palette(0xFF4FA8FF, 0xFFD8F0FF, 0xFF2E86FF, 1,  13,  0xFFFFFFFF);
        PALETTES[3]  = new Palette(0xFF6FD650, 0xFFE0FFC0, 0xFF45C93A, 6,  6,   0xFFFFFFFF);
        PALETTES[4]  = new Palette(0xFFFFE14A, 0xFFFFFBD0, 0xFFFFC81E, 4,  259, 0xFFFFF2A0);
        PALETTES[5]  = new Palette(0xFF9BEBFF, 0xFFF0FCFF, 0xFF4AC0FF, 7,  9,   0xFFFFFFFF);
        PALETTES[6]  = new Palette(0xFFE0533F, 0xFFFFD8C0, 0xFFFF6A3A, 9,  275, 0xFFFF9A70);
        PALETTES[7]  = new Palette(0xFFB45AE0, 0xFFF0D0FF, 0xFFA040D0, 5,  15,  0xFFC070F0);
        PALETTES[8]  = new Palette(0xFFD8A65A, 0xFFFFE8C0, 0xFFB08850, 9,  11,  0xFFB08A58);
        PALETTES[9]  = new Palette(0xFFC8DCFF, 0xFFFFFFFF, 0xFFA0C0FF, 8,  275, 0xFFE8F2FF);
        PALETTES[10] = new Palette(0xFFFF6FB0, 0xFFFFE0F0, 0xFFFF70C0, 10, 259, 0xFFFFA0D8);
        PALETTES[11] = new Palette(0xFFA8C83A, 0xFFF0FFB0, 0xFF8AB020, 6,  34,  0xFFD0F060);
        PALETTES[12] = new Palette(0xFFC8B070, 0xFFF0E0C0, 0xFFA08850, 9,  11,  0xFFB09870);
        PALETTES[13] = new Palette(0xFF9C6BFF, 0xFFD8C0FF, 0xFF7A3DFF, 3,  2,   0xF0B48CFF);
        PALETTES[14] = new Palette(0xFF7A6BFF, 0xFFD0C8FF, 0xFF5040FF, 2,  2,   0xF08A7CFF);
        PALETTES[15] = new Palette(0xFF6B5A70, 0xFFC8A8B0, 0xFF802040, 3,  5,   0xE02A1420);
        PALETTES[16] = new Palette(0xFFB8C8D8, 0xFFFFFFFF, 0xFF90A8C0, 11, 34,  0xFFE8F4FF);
        PALETTES[17] = new Palette(0xFFFFB3F0, 0xFFFFF0FC, 0xFFFF90E0, 10, 259, 0xFFFFD8F6);
    }
}
