/*
 * Spawns the client-side effects of a horde run: enemy hits and deaths, area strikes, level-ups,
 * dashes, heals, chest beams, and the per-pass aura ring and zone drawing. Each entry point first
 * calls prepare, which writes the arena floor height into the shared HordeVfx, then issues spawn,
 * add, shockwave and flash calls on it. Effects that should read toward the viewer call camera()
 * to cache its position and axes in static fields, then nudge() to pull the spawn point toward the
 * camera into ox, oy, oz. Because those statics are shared, camera must run before nudge within
 * the same effect, and each call overwrites them.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import java.util.Random;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Vector3f;

final class HordeEffects {
    private HordeEffects() {}

    private static final float TAU = (float) (Math.PI * 2.0);
    private static final float PI = (float) Math.PI;
    private static final float HALF_PI = (float) (Math.PI * 0.5);
    /**
     * Draws come from HordeVfx.RANDOM itself, not from a separate generator.
     */
    private static final Random R = HordeVfx.RANDOM;
    /**
     * Opaque white in ARGB form, unlike the 0xRRGGBB values that lighten and HordeVfx.rgb take.
     */
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Uniform in [lo, hi); jitter is uniform in [-amount, amount), so jitter(0.25f) shifts an
     * angle by at most a quarter radian either way.
     */
    private static float rand(float lo, float hi) { return lo + R.nextFloat() * (hi - lo); }
    private static float jitter(float amount) { return (R.nextFloat() - 0.5f) * 2f * amount; }

    private static float cos(float a) { return class_3532.method_15362(a); }

    private static float sin(float a) { return class_3532.method_15374(a); }

    /**
     * Moves each channel the given fraction of the way to 255: with amount 0.35, a channel of 128
     * gains round(127 × 0.35) = 44 and becomes 172. Any alpha byte in the input is dropped, so the
     * result is always 0xRRGGBB.
     */
    private static int lighten(int rgb, float amount) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        r += Math.round((255 - r) * amount);
        g += Math.round((255 - g) * amount);
        b += Math.round((255 - b) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Every effect entry point except orbitAndAura calls this first, so the shared floor holds the
     * current arena centre's Y before anything is spawned.
     */
    private static HordeVfx prepare(HordeClientState st) {
        st.vfx.floor = (float) st.cy;
        return st.vfx;
    }

    private static final Vector3f RIGHT = new Vector3f(1f, 0f, 0f);
    private static final Vector3f UP = new Vector3f(0f, 1f, 0f);
    /**
     * Filled by camera() and read by nudge; they hold stale values until camera() runs in the
     * current effect.
     */
    private static double camX, camY, camZ;
    private static float ox, oy, oz;

    /**
     * Turns the unit X and Y axes by the camera's orientation into RIGHT and UP, and caches the
     * camera's world position.
     */
    private static void camera() {
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        camera.method_23767().transform(1f, 0f, 0f, RIGHT);
        camera.method_23767().transform(0f, 1f, 0f, UP);
        class_243 p = camera.method_19326();
        camX = p.field_1352; camY = p.field_1351; camZ = p.field_1350;
    }

    /**
     * Slides the point toward the camera by min(maxPull, half the distance), so it never moves
     * more than halfway. At distance 4 with maxPull 1.6, the pull is 1.6 and k = 0.4; within 0.001
     * of the camera, k is zero and the point stays put.
     */
    private static void nudge(float x, float y, float z, float maxPull) {
        float dx = (float) (camX - x), dy = (float) (camY - y), dz = (float) (camZ - z);
        float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        float k = l > 1e-3f ? Math.min(maxPull, l * 0.5f) / l : 0f;
        ox = x + dx * k; oy = y + dy * k; oz = z + dz * k;
    }

    /**
     * Uses the look's scale when type indexes into looks, otherwise 1; enemy flag bit 1 then
     * multiplies it by eliteScale.
     */
    private static float enemyScale(HordeClientState st, int type, int flags) {
        float s = (type >= 0 && type < st.looks.size()) ? st.looks.get(type).scale() : 1f;
        return (flags & 1) != 0 ? s * st.eliteScale : s;
    }

    /**
     * Places puffs at evenly spaced angles plus up to 0.25 rad of jitter, starting 0.3 out and
     * drifting outward at 7.5–9.5% of reach, with life varied by ±15%. A count of zero spawns
     * nothing.
     */
    private static void smokeRing(HordeVfx vfx, float cx, float cy, float cz, int count, float reach,
                                  float footprint, int argb, float life) {
        for (int i = 0; i < count; i++) {
            float a = TAU * i / count + jitter(0.25f);
            float s = reach * rand(0.075f, 0.095f);
            vfx.spawn(5, cx + cos(a) * 0.3f, cy, cz + sin(a) * 0.3f,
                    cos(a) * s, rand(0.008f, 0.025f), sin(a) * s,
                    life * rand(0.85f, 1.15f), footprint * 0.45f, footprint, argb, 136)
                    .rotation(R.nextBoolean() ? 0f : PI, 0f).physics(-0.0008f, 0.10f);
        }
    }

    private static float screenAngle(float dx, float dz) {
        return (float) Math.atan2(dx * UP.x + dz * UP.z, dx * RIGHT.x + dz * RIGHT.z);
    }

    static void hit(HordeClientState st, HordeClientState.Enemy e, boolean crit) {
        HordeVfx vfx = prepare(st);
        // Each drawn hit spends one unit of hitBudget, and nothing at all is drawn once it is used
        // up.
        if (vfx.hitBudget <= 0) return;
        vfx.hitBudget--;
        camera();
        float scale = enemyScale(st, e.type, e.flags);
        boolean boss = (e.flags & 2) != 0;
        // The enemy's rx and rz are offsets from the arena centre cx/cz, so adding them gives
        // world coordinates.
        float x = (float) (st.cx + e.rx);
        float z = (float) (st.cz + e.rz);
        // Bosses (enemy flag bit 2) aim 1.6 above their Y; other enemies aim at 0.45 + 0.4 ×
        // scale, capped at 1.6 (0.85 for scale 1), and are pulled 0.7 toward the camera at scale
        // 1.
        float y = (float) st.enemyY(e) + (boss ? 1.6f : Math.min(1.6f, 0.45f + 0.4f * scale));
        nudge(x, y, z, Math.min(1.6f, 0.35f + 0.35f * scale));
        HordeMoveFx.hit(st, ox, oy, oz, scale, crit);
    }

    /**
     * Unlike hit, x and z arrive as world coordinates, and the boss and flying tests read the
     * look's flags; only the elite test uses the enemy's own flags.
     */
    static void death(HordeClientState st, HordeClientState.Enemy e, float x, float z, int type) {
        HordeVfx vfx = prepare(st);
        camera();
        HordeRunPayload.EnemyLook look = (type >= 0 && type < st.looks.size()) ? st.looks.get(type) : null;
        // A missing look falls back to white, and the colour is lightened 35% toward white in
        // either case.
        int color = lighten(look != null ? look.color() : 0xFFFFFF, 0.35f);
        boolean boss = look != null && (look.flags() & 4) != 0;
        boolean flying = look != null && (look.flags() & 1) != 0;
        boolean elite = (e.flags & 1) != 0;

        float ground = (float) st.groundY(x, z);
        float scale = enemyScale(st, type, e.flags);

        // Bosses take their own path and return before deathBudget is touched.
        if (boss) {
            bossDeath(vfx, x, ground, z, color);
            return;
        }

        // The comparison sees the budget before the decrement, so every non-boss death lowers it;
        // a full burst also needs density above 0.35.
        boolean full = vfx.deathBudget-- > 0 && vfx.density() > 0.35f;
        // The size factor is 0.75 + 0.3 × scale clamped to [0.8, 1.9], then ×1.25 for elites, so
        // scale 1 gives 1.05, or 1.3125 for an elite.
        float k = class_3532.method_15363(0.75f + 0.30f * scale, 0.8f, 1.9f) * (elite ? 1.25f : 1f);

        // Flying enemies centre the burst 1.1 above ground and others 0.15, plus 0.55 × k in both
        // cases.
        nudge(x, ground + (flying ? 1.1f : 0.15f) + 0.55f * k, z, Math.min(1.2f, 0.3f + 0.3f * scale));
        int n = full ? 3 : 1;
        for (int i = 0; i < n; i++) {
            float a = R.nextFloat() * TAU;
            float d = 0.22f * k;
            vfx.spawn(5, ox + cos(a) * d, oy + rand(-0.15f, 0.2f) * k, oz + sin(a) * d,
                    cos(a) * 0.035f * k, 0.025f, sin(a) * 0.035f * k,
                    rand(11f, 15f), 0.32f * k, 0.78f * k, 0xF2FFFFFF, 136)
                    .rotation(R.nextBoolean() ? 0f : PI, 0f).physics(-0.001f, 0.14f);
        }

        // Glow at the death spot, gold for elites.
        vfx.spawn(278, ox, oy, oz, 0f, 0f, 0f, 8f,
                0.25f * k, 1.05f * k, HordeVfx.rgb(elite ? 0xFFD629 : color, 0xDC), 640);

        // Budget-limited deaths stop after the puffs and glow, so sparks and the elite extras
        // appear only with a full burst.
        if (!full) return;

        // Sparks alternate between the enemy colour (a gold for elites) and white, and frame(i)
        // gives each one a different frame.
        int sparkCount = elite ? 8 : 3;
        for (int i = 0; i < sparkCount; i++) {
            float a = R.nextFloat() * TAU;
            float s = rand(0.05f, 0.11f);
            vfx.spawn(259, ox, oy, oz, cos(a) * s, rand(0.06f, 0.14f), sin(a) * s,
                    rand(12f, 17f), 0.17f * k, 0.04f,
                    (i % 2 == 0) ? HordeVfx.rgb(elite ? 0xFFE070 : color, 0xFF) : WHITE, 16)
                    .frame(i).physics(0.01f, 0.07f);
        }

        // The shockwave sits on the true ground spot x, z rather than on the nudged point.
        if (elite) {
            vfx.shockwave(x, ground, z, 2.6f, 0xFFD629, 12f);
            vfx.flash(ox, ground, oy, oz, 2.2f, 6f, 0xFFFFE070);
        }
    }

    /**
     * Only the smoke ring and falling particle counts pass through vfx.scaled; the flash, glow,
     * shockwaves and 40-particle burst are fixed, and the effect ends with a screen shake.
     */
    private static void bossDeath(HordeVfx vfx, float x, float ground, float z, int color) {
        float y = ground + 1.3f;
        vfx.flash(x, ground, y, z, 4.5f, 7f, 0xFFFFFFFF);
        vfx.floorGlow(x, ground + 0.06f, z, 20f, 4.5f, 2.4f, HordeVfx.rgb(color, 0xE6), 512);

        vfx.spawn(278, x, y, z, 0f, 0f, 0f, 12f, 0.6f, 4.5f,
                HordeVfx.rgb(color, 0xE6), 640);

        vfx.shockwave(x, ground, z, 9f, color, 20f);
        vfx.shockwave(x, ground, z, 5f, 0xFFFFFF, 14f);

        smokeRing(vfx, x, ground + 0.4f, z, vfx.scaled(16, 8), 4.5f, 1.6f, 0xF2FFFFFF, 26f);

        vfx.burst(x, y, z, color, 40, 0.55f, 0.12f);

        int n = vfx.scaled(12, 4);
        for (int i = 0; i < n; i++) {
            float a = R.nextFloat() * TAU;
            float s = rand(0.05f, 0.14f);
            vfx.spawn(7, x, y, z, cos(a) * s, rand(0.15f, 0.3f), sin(a) * s,
                    rand(22f, 30f), 0.3f, 0.1f, 0xFFFFE14A, 64)
                    .rotation(R.nextFloat() * TAU, jitter(0.3f)).physics(0.012f, 0.04f);
        }
        HordeClient.shake(1.2f, 18);
    }

    private static void sparkles(HordeVfx vfx, float x, float y, float z, int count, int argb) {
        for (int i = 0; i < count; i++) {
            float a = R.nextFloat() * TAU;
            float s = rand(0.04f, 0.10f);
            vfx.spawn(259, x, y, z, cos(a) * s, rand(0.02f, 0.10f), sin(a) * s,
                    rand(10f, 15f), 0.2f, 0.05f, argb, 16)
                    .frame(i).physics(0.006f, 0.08f);
        }
    }

    private static float screenAngle(HordeVfx.Canvas c, float dx, float dz) {
        return (float) Math.atan2(dx * c.ux + dz * c.uz, dx * c.rx + dz * c.rz);
    }

    /**
     * Runs on every render pass; seeking, sound flushing and the aura tick are gated on pass 0 so
     * they happen once, while zones and the aura ring are drawn on each pass.
     */
    static void orbitAndAura(HordeClientState st, HordeVfx.Canvas c, class_243 player) {
        if (c.pass == 0) {
            // Keeps the HordeVfx seek point one block above the player's feet.
            st.vfx.seek((float) player.field_1352, (float) player.field_1351 + 1f, (float) player.field_1350);
            HordeSounds.flush();
        }
        zones(st, c);
        HordeRunPayload.Loadout lo = st.loadout;
        // Zones are already drawn by this point, so a missing loadout or a non-positive radius
        // skips only the aura.
        if (lo == null || lo.auraRadius() <= 0) return;

        // Canvas draws in camera-relative space, so every position subtracts the camera
        // coordinates stored in c.
        float px = (float) (player.field_1352 - c.camX);
        float py = (float) (player.field_1351 - c.camY);
        float pz = (float) (player.field_1350 - c.camZ);
        int color = "blizzard".equals(lo.auraMove()) ? 0x7FE0FF : 0x9BEBFF;
        c.ring(px, py + 0.05f, pz, lo.auraRadius(), 0.22f, HordeVfx.rgb(color, 0x78));
        c.floorGlow(px, py + 0.04f, pz, lo.auraRadius(), HordeVfx.rgb(color, 0x18));

        // Ticks the aura only while unpaused and with a positive frame time, so a zero-dt frame
        // adds nothing.
        if (c.pass == 0 && !st.paused() && st.vfx.frameDt > 0f) {
            HordeMoveFx.auraTick(st, (float) player.field_1352, (float) player.field_1351, (float) player.field_1350,
                    st.vfx.frameDt);
        }
    }

    /**
     * Zone x and z are arena-relative like enemy offsets, and each zone is drawn at the terrain
     * height under it.
     */
    private static void zones(HordeClientState st, HordeVfx.Canvas c) {
        for (HordeTypedFx.Zone z : st.zones.values()) {
            double wx = st.cx + z.x, wz = st.cz + z.z;
            double ground = st.groundY(wx, wz);
            float x = (float) (wx - c.camX), zz = (float) (wz - c.camZ);
            // Skips zones more than 90 units from the camera horizontally, comparing squared
            // lengths so no square root is needed.
            if (x * x + zz * zz > 90f * 90f) continue;
            HordeTypedFx.drawZone(c, z, x, (float) (ground - c.camY), zz);
        }
    }

    static void strike(HordeClientState st, int fx, int kind, float x, float y, float z, float r, float fromX, float fromZ) {
        HordeVfx vfx = prepare(st);
        camera();
        // HordeMoveFx claims any kind/fx pair it recognises first; only the rest reach the switch,
        // and unlisted kinds draw nothing.
        if (HordeMoveFx.isMove(kind, fx)) {
            HordeMoveFx.strike(st, fx, kind, x, y, z, r, fromX, fromZ);
            return;
        }
        switch (kind) {
            case 8 -> {
                HordeMoveFx.bomb(st, x, y, z, r);
                HordeHud.flash(0xFFE14A);
                HordeClient.shake(1.0f, 14);
                HordeSounds.event("minecraft:entity.generic.explode", 3f, 1.0f);
                HordeSounds.event("move.thunder.target", 3f, 1.0f);
            }
            case 13 -> {
                revive(vfx, x, y, z, r);
            }
            case 14 -> {
                portal(vfx, x, y, z, r);
            }
            case 15 -> {
                vfx.add(2, x, y + 0.05f, z, 0f, 0f, 0f, 22f, r, r * 1.2f, 0xFFFF4040, 0, 0);
                smokeRing(vfx, x, y + 0.15f, z, 5, r * 0.8f, 0.6f, 0xC0C8B090, 14f);
            }
            case 5 -> {
                // The partner type picks the ultimate visual, the HUD flash colour and the impact
                // sound key; the cry plays only when a loadout supplies the species.
                HordeMoveFx.ultimate(st, st.partnerType, x, y, z, r);
                HordeHud.flash(HordeCatalog.typeColor(st.partnerType));
                HordeClient.shake(1.5f, 20);
                HordeSounds.event("minecraft:entity.generic.explode", 6f, 0.7f);
                HordeSounds.event("impact." + st.partnerType, 3f, 0.8f);
                if (st.loadout != null) HordeSounds.cry(st.loadout.partnerSpecies(), 0.8f, 0.9f);
            }
            default -> {
            }
        }
    }

    private static void revive(HordeVfx vfx, float x, float y, float z, float r) {
        vfx.add(8, x, y, z, 0f, 0f, 0f, 30f, 1.6f, 0.4f, 0xE0FFF3A6, 0, 0);
        vfx.shockwave(x, y, z, r, 0xFFF3A6, 22f);
        vfx.flash(x, y, y + 1f, z, 4.5f, 8f, 0xFFFFF3A6);
        // The 24 sparks sit evenly on a 1.2 radius with velocity (−sin a, cos a), tangent to the
        // circle, so they swirl around the spot while rising.
        for (int i = 0; i < 24; i++) {
            float a = TAU * i / 24f;
            vfx.spawn(259, x + cos(a) * 1.2f, y + 0.2f, z + sin(a) * 1.2f,
                    -sin(a) * 0.06f, rand(0.08f, 0.16f), cos(a) * 0.06f,
                    rand(20f, 28f), 0.24f, 0.06f, (i % 2 == 0) ? 0xFFFFF3A6 : WHITE, 16)
                    .frame(i).physics(0f, 0.03f);
        }
        for (int i = 0; i < 8; i++) {
            float a = R.nextFloat() * TAU;
            vfx.spawn(7, x + cos(a) * 0.6f, y + 0.5f, z + sin(a) * 0.6f,
                    cos(a) * 0.05f, rand(0.12f, 0.20f), sin(a) * 0.05f, 24f, 0.24f, 0.08f, 0xFFFFE680, 64)
                    .rotation(R.nextFloat() * TAU, jitter(0.3f)).physics(0.006f, 0.03f);
        }
        HordeHud.flash(0xFFF3A6);
        HordeSounds.event("block.healing_machine.active", 3f, 1f);
    }

    /**
     * The shockwave, ground disc and smoke all scale with r; the eight particles start at 0.4 r,
     * move tangentially and alternate between two colours.
     */
    private static void portal(HordeVfx vfx, float x, float y, float z, float r) {
        vfx.shockwave(x, y, z, r, 0x7A3DFF, 18f);
        vfx.add(2, x, y + 0.06f, z, 0f, 0f, 0f, 16f, r, r * 0.25f, 0xFFB070FF, 0, 0);
        vfx.flash(x, y, y + 1f, z, r, 8f, 0xFF7A3DFF);
        smokeRing(vfx, x, y + 0.3f, z, vfx.scaled(10, 4), r * 0.6f, 1.1f, 0xE02A1A40, 24f);
        for (int i = 0; i < 8; i++) {
            float a = TAU * i / 8f;
            vfx.spawn(2, x + cos(a) * r * 0.4f, y + 0.3f, z + sin(a) * r * 0.4f,
                    -sin(a) * 0.06f, rand(0.06f, 0.10f), cos(a) * 0.06f, 20f, 0.4f, 0.12f,
                    (i % 2 == 0) ? 0xF0B48CFF : 0xF07040C8, 16).frame(i).physics(0f, 0.04f);
        }
    }

    /**
     * Uses the same layout as revive at a fixed size: a ground marker, a shockwave of radius 3.2,
     * 18 randomly placed rising particles and a 12-spark tangential ring.
     */
    static void levelUp(HordeClientState st, float px, float py, float pz) {
        HordeVfx vfx = prepare(st);
        vfx.add(8, px, py, pz, 0f, 0f, 0f, 22f, 0.9f, 0.2f, 0xD0F4EC97, 0, 0);
        vfx.shockwave(px, py, pz, 3.2f, 0xF4EC97, 16f);
        vfx.flash(px, py, py + 1f, pz, 2.4f, 8f, 0xFFF4EC97);
        for (int i = 0; i < 18; i++) {
            float a = R.nextFloat() * TAU;
            vfx.spawn(7, px + cos(a) * 0.6f, py + 0.2f, pz + sin(a) * 0.6f,
                    cos(a) * 0.05f, 0.12f + R.nextFloat() * 0.08f, sin(a) * 0.05f, 22f, 0.2f, 0.06f, 0xFFFFE680, 64)
                    .rotation(R.nextFloat() * TAU, jitter(0.3f)).physics(0.006f, 0.03f);
        }
        for (int i = 0; i < 12; i++) {
            float a = TAU * i / 12f;
            vfx.spawn(259, px + cos(a) * 0.9f, py + 0.1f, pz + sin(a) * 0.9f,
                    -sin(a) * 0.05f, rand(0.08f, 0.14f), cos(a) * 0.05f, 20f, 0.22f, 0.05f, (i % 2 == 0) ? 0xFFF4EC97 : WHITE, 16)
                    .frame(i).physics(0f, 0.03f);
        }
    }

    /**
     * dx, dz give the dash direction, and offsets use (−dz, dx) as the sideways axis, so side
     * spreads puffs across the dash line while back places them behind it.
     */
    static void dash(HordeClientState st, float px, float py, float pz, float dx, float dz) {
        HordeVfx vfx = prepare(st);
        // Dust puffs kicked up behind the slide, spreading sideways from the dash line.
        int puffs = vfx.scaled(6, 3);
        for (int i = 0; i < puffs; i++) {
            float side = jitter(0.4f), back = rand(0.1f, 0.5f);
            float s = rand(0.03f, 0.08f);
            // Velocity opposes the dash with slight jitter, so the puffs trail away behind the
            // player.
            vfx.spawn(5, px - dx * back - dz * side, py + 0.12f, pz - dz * back + dx * side,
                    -dx * s + jitter(0.015f), rand(0.008f, 0.025f), -dz * s + jitter(0.015f),
                    rand(10f, 15f), 0.2f, 0.55f, 0xB8D8D2C4, 136)
                    .rotation(R.nextBoolean() ? 0f : PI, 0f).physics(-0.0008f, 0.12f);
        }
        // Speed streaks along the dash direction.
        int streaks = vfx.scaled(6, 3);
        for (int i = 0; i < streaks; i++) {
            float side = jitter(0.5f), up = rand(0.25f, 1.4f);
            float s = rand(0.45f, 0.65f);
            // Streaks sit 0.25 to 1.4 up on either side of the path and fly along the dash, and
            // delay(i % 3) staggers them over three steps.
            vfx.spawn(275, px - dz * side, py + up, pz + dx * side,
                    dx * s, 0f, dz * s, rand(5f, 8f), rand(0.3f, 0.45f), 0.1f,
                    (i % 2 == 0) ? 0xC0FFFFFF : 0xA0CDEFFF, 513)
                    .delay(i % 3);
        }
    }

    /**
     * Builds one glow at chest height, six rising particles and four sparkles; nothing is nudged,
     * so no camera call is needed.
     */
    static void heal(HordeClientState st, float px, float py, float pz) {
        HordeVfx vfx = prepare(st);
        vfx.spawn(21, px, py + 1f, pz, 0f, 0f, 0f, 10f, 1.0f, 1.4f, 0xFF8AD22A, 512);
        for (int i = 0; i < 6; i++) {
            vfx.spawn(18, px + jitter(0.5f), py + rand(0.4f, 1.4f), pz + jitter(0.5f),
                    0f, rand(0.04f, 0.07f), 0f, 20f, 0.16f, 0.1f, WHITE, 96).physics(0f, 0.03f);
        }
        sparkles(vfx, px, py + 1f, pz, 4, 0xFFB8F070);
    }

    /**
     * Takes no height from the caller and uses the terrain height at x, z, so the beam always
     * starts on the ground.
     */
    static void chestBeam(HordeClientState st, float x, float z) {
        HordeVfx vfx = prepare(st);
        float y = (float) st.groundY(x, z);
        vfx.add(8, x, y, z, 0f, 0f, 0f, 30f, 0.6f, 0.6f, 0xC0FFE14A, 0, 0);
        vfx.spawn(278, x, y + 0.07f, z, 0f, 0f, 0f, 16f, 0.3f, 1.6f, 0xFFFFE14A, 642);
        sparkles(vfx, x, y + 0.6f, z, 5, 0xFFFFE14A);
    }

}
