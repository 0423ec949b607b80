/*
 * Draws the raid overlays for one frame from the shared client state: the altar or arena ring,
 * each attack telegraph charging up and then flashing when it lands, auras under mega partners, a
 * separate ground-tint pass and a see-through outline pass. Every shape comes down to polar()
 * annular sectors or strip() bands, which set a shared static colour field and then call
 * quadBuckets(). quadBuckets() clips the shape to unit ground cells, lays each piece at that
 * cell's ground height and adds walls down to lower neighbours. The static scratch state is why
 * all drawing must stay on one thread and why each shape must finish before the next begins.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.common.horde.HordeCatalog;

import java.util.Iterator;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Raid visuals: altar, arena ring, attack telegraphs and mega auras.
 */
final class HordeRaidView {
    /**
     * A full turn in radians, used as the end angle of whole circles.
     */
    private static final float TAU = (float) (Math.PI * 2.0D);
    static final int ALTAR = 0xF27BD0;

    /** Outline colour per attack style. */
    private static final int[] STYLE = {
        0xFF5A14, 0xFF1C3A, 0xB83CFF, 0xFF1C3A, 0xFF9A1E
    };
    /** Ground tint colour per attack style. */
    private static final int[] DYE = {
        0xFF4A0C, 0xFF1428, 0xA020FF, 0xFF1428, 0xFF7A0C
    };
    /** Colour of the safe inner edge of a range attack. */
    private static final int SAFE = 0x8AD22A;
    /**
     * Milliseconds a telegraph stays visible after its end time, during which the landing flash
     * fades from full to zero.
     */
    private static final long FLASH = 260L;
    private static final float CELL = 0.6F;
    /** Height of the tint above the ground. */
    private static final float LIFT = 0.06F;
    /** Outward push of the side walls. */
    private static final float WALL = 0.02F;
    /** Edge line width, in blocks. */
    private static final float EDGE = 0.13F;
    /**
     * Width of the soft glow band drawn just inside an outline's solid edge, scaled by the
     * outline's boost like EDGE.
     */
    private static final float EDGE_GLOW = 0.5F;
    private static final float EDGE_OUT = 0.45F;
    private static final float FRONT = 0.16F;
    /** Maximum arc segments of a polar band. */
    private static final int MAX_ARCS = 128;
    /**
     * Shared tables that polar() fills for its current arc. They hold MAX_ARCS + 1 entries because
     * a sector of n steps needs n + 1 boundary angles, and each call overwrites them.
     */
    private static final float[] COS = new float[MAX_ARCS + 1];
    private static final float[] SIN = new float[MAX_ARCS + 1];

    /**
     * Values of paintMode: RADIAL blends colour by distance from a centre, LINEAR by distance
     * along a direction.
     */
    private static final int RADIAL = 0;
    private static final int LINEAR = 1;

    /**
     * Holds only static drawing helpers and is never instantiated.
     */
    private HordeRaidView() {}

    /**
     * Main glow pass. The raid state picks the altar (1), the arena ring (2) or neither, and then
     * every live telegraph and any aura is drawn on top.
     */
    static void render(HordeClientState state, Matrix4f pose, class_4588 glow, class_243 cam,
                       Vector3f left, class_243 player) {
        long now = System.currentTimeMillis();
        // Seconds within a ten-minute window, so the float animation clock stays small and
        // precise. It jumps back to 0 every 600 s.
        float t = (float) (now % 600_000L) / 1000.0F;
        if (state.raidState == 1) {
            altar(state, pose, glow, cam, left, t);
        } else if (state.raidState == 2) {
            ring(state, pose, glow, cam, t, false);
        }
        // The iterator is used so expired telegraphs can be removed while iterating. Only this
        // pass removes them; underlay() and xray() just skip them.
        Iterator<HordeClientState.RaidTelegraph> it = state.raidTelegraphs.iterator();
        while (it.hasNext()) {
            HordeClientState.RaidTelegraph tg = it.next();
            // A telegraph stays in the list until FLASH ms after its end. With end at 5000 and
            // FLASH at 260, it is drawn through 5260 and removed at 5261.
            if (now > tg.end() + FLASH) {
                it.remove();
                continue;
            }
            telegraph(state, pose, glow, cam, tg, now, t);
        }
        auras(state, pose, glow, cam, player, t);
    }

    /** Ground tint of the telegraphs, drawn in its own pass. */
    static void underlay(HordeClientState state, Matrix4f pose, class_4588 dye, class_243 cam) {
        long now = System.currentTimeMillis();
        for (HordeClientState.RaidTelegraph tg : state.raidTelegraphs) {
            if (now <= tg.end() + FLASH) {
                floor(state, dye, pose, cam, tg, now);
            }
        }
    }

    /**
     * Clamps the style to a valid index of STYLE and DYE, so an unknown style draws with the first
     * or last palette entry instead of throwing.
     */
    private static int style(HordeClientState.RaidTelegraph tg) {
        return Math.max(0, Math.min(STYLE.length - 1, tg.style()));
    }

    /**
     * Style 4 is drawn at three-quarters strength everywhere weight() is applied. It is also the
     * style whose landing flash is skipped.
     */
    private static float weight(HordeClientState.RaidTelegraph tg) {
        return tg.style() == 4 ? 0.75F : 1.0F;
    }

    /** Steady for the first three quarters of the charge, then pulsing. */
    private static float beat(float alpha, float t) {
        // Once the charge passes 0.75 the factor swings between 0.6 and 1.0 at a fixed rate, with
        // a centre of 0.8 and an amplitude of 0.2.
        return alpha < 0.75F ? 1.0F : 0.8F + 0.2F * class_3532.method_15374(t * 22.0F);
    }

    // ---- Translucent ground tint ----

    private static void floor(HordeClientState state, class_4588 dye, Matrix4f pose,
                              class_243 cam, HordeClientState.RaidTelegraph tg, long now) {
        // Tint pass for one telegraph. After the end time it draws a fading full-area flash and
        // shadow; before that it draws a rim, a growing area and a shadow, all scaled by charge
        // progress.
        int hue = DYE[style(tg)];
        float t = (float) (now % 600_000L) / 1000.0F;
        float weight = weight(tg);
        if (now >= tg.end()) {
            if (tg.style() == 4) return;
            // Fade runs linearly from 1 at the end time to 0 FLASH ms later. At 130 ms after the
            // end it is 0.5, giving a flash tint of 0.45 and a shadow peak of 0.3.
            float fade = 1.0F - (float) (now - tg.end()) / FLASH;
            int flash = HordeVfx.dye(hue, 0.9F * fade);
            area(state, dye, pose, cam, tg, 1.0F, flash, flash);
            shadow(state, dye, pose, cam, tg, 0.6F * fade);
            return;
        }
        float a = alpha(tg, now);
        float wave = beat(a, t);
        rim(state, dye, pose, cam, tg,
                HordeVfx.dye(hue, (0.12F + 0.30F * a) * weight),
                HordeVfx.dye(hue, (0.40F + 0.40F * a) * weight));
        // Core strength rises with the charge and the late pulse. At a = 0.5, with steady beat and
        // weight 1, it is 0.65 at the leading colour and 0.39 at the centre colour.
        float core = (0.45F + 0.40F * a) * wave * weight;
        area(state, dye, pose, cam, tg, a, HordeVfx.dye(hue, core * 0.6F), HordeVfx.dye(hue, core));
        shadow(state, dye, pose, cam, tg, (0.25F + 0.35F * a) * weight);
    }

    /** Faint rim over the whole attack area, brightest towards its edges. */
    private static void rim(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                            HordeClientState.RaidTelegraph tg, int in, int edge) {
        // The shape codes are 1 = disc of radius a; 2 = ring between inner radius b and outer
        // radius a; 3 = line of length a and width b along angle; any other = sector of radius a
        // spanning b degrees either side of angle.
        switch (tg.shape()) {
            case 1 -> polar(state, out, pose, cam, tg.x(), tg.z(),
                    0.0F, tg.a(), 0.0F, TAU, in, edge);
            case 2 -> {
                // The ring is split at its mid radius so that each half is brightest at its own
                // edge and faint in the middle.
                float mid = (tg.a() + tg.b()) / 2.0F;
                polar(state, out, pose, cam, tg.x(), tg.z(), tg.b(), mid, 0.0F, TAU, edge, in);
                polar(state, out, pose, cam, tg.x(), tg.z(), mid, tg.a(), 0.0F, TAU, in, edge);
            }
            case 3 -> {
                float dx = class_3532.method_15362(tg.angle());
                float dz = class_3532.method_15374(tg.angle());
                float half = tg.b() / 2.0F;
                // One band on each side of the centre line, each bright at its outer side and
                // faint along the axis.
                bandAcross(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, tg.a(), 0.0F, half, in, edge);
                bandAcross(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, tg.a(), 0.0F, -half, in, edge);
            }
            default -> {
                // b is a half-angle in degrees, while angle is already in radians.
                float half = (float) Math.toRadians(tg.b());
                polar(state, out, pose, cam, tg.x(), tg.z(), 0.0F, tg.a(),
                        tg.angle() - half, tg.angle() + half, in, edge);
            }
        }
    }

    /** Dark band fading outward from the hazard's edges. */
    private static void shadow(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                               HordeClientState.RaidTelegraph tg, float peak) {
        // Every shadow band runs from this dark colour at the hazard edge to fully clear, 0.45
        // blocks outward.
        int dark = HordeVfx.dye(0x000000, peak);
        float w = 0.45F;
        switch (tg.shape()) {
            case 1 -> polar(state, out, pose, cam, tg.x(), tg.z(), tg.a(), tg.a() + w, 0.0F, TAU, dark, 0);
            case 2 -> {
                // For the ring the shadow lies both outside the outer radius and inside the inner
                // radius, clamped so it never starts below radius 0.
                polar(state, out, pose, cam, tg.x(), tg.z(), tg.a(), tg.a() + w, 0.0F, TAU, dark, 0);
                polar(state, out, pose, cam, tg.x(), tg.z(),
                        Math.max(0.0F, tg.b() - w), tg.b(), 0.0F, TAU, 0, dark);
            }
            case 3 -> {
                float dx = class_3532.method_15362(tg.angle());
                float dz = class_3532.method_15374(tg.angle());
                float half = tg.b() / 2.0F;
                float len = tg.a();
                // The line gets shadows past both long sides, behind its start and past its far
                // end, each fading away from the hazard.
                bandAcross(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len, half, half + w, dark, 0);
                bandAcross(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len, -half, -half - w, dark, 0);
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, -w, 0.0F, -half, half, 0, dark);
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, len, len + w, -half, half, dark, 0);
            }
            default -> {
                float half = (float) Math.toRadians(tg.b());
                float range = tg.a();
                float from = tg.angle() - half;
                float to = tg.angle() + half;
                // For the sector, one shadow runs beyond the arc. The side shadows are pushed
                // outward: the clockwise edge gets a negative width offset and the anticlockwise
                // edge a positive one.
                polar(state, out, pose, cam, tg.x(), tg.z(),
                        tg.a(), tg.a() + w, tg.angle() - half, tg.angle() + half, dark, 0);
                bandAcross(state, out, pose, cam, tg.x(), tg.z(),
                        class_3532.method_15362(from), class_3532.method_15374(from),
                        0.0F, range, 0.0F, -w, dark, 0);
                bandAcross(state, out, pose, cam, tg.x(), tg.z(),
                        class_3532.method_15362(to), class_3532.method_15374(to),
                        0.0F, range, 0.0F, w, dark, 0);
            }
        }
    }

    /** See-through outlines of the arena ring and the pending telegraphs. */
    static void xray(HordeClientState state, Matrix4f pose, class_4588 out, class_243 cam) {
        // Drawn with thinner bands (boost 0.6) and no white core, so only pending telegraphs
        // appear, never landed flashes.
        long now = System.currentTimeMillis();
        float t = (float) (now % 600_000L) / 1000.0F;
        if (state.raidState == 2) {
            ring(state, pose, out, cam, t, true);
        }
        for (HordeClientState.RaidTelegraph tg : state.raidTelegraphs) {
            if (now >= tg.end()) continue;
            // Outline alpha goes from 90 at the start of the charge to 200 at its end, times the
            // style weight (at most 150 for style 4).
            outline(state, out, pose, cam, tg,
                    HordeVfx.rgb(STYLE[style(tg)],
                            (int) ((90.0F + 110.0F * alpha(tg, now)) * weight(tg))), 0.6F);
            if (tg.shape() == 2) {
                float r = tg.b();
                // A narrow band at the ring's inner radius, clear on the inside and bright at the
                // edge, shows where the safe zone begins.
                polar(state, out, pose, cam, tg.x(), tg.z(), r - 0.078F, r, 0.0F, TAU,
                        HordeVfx.rgb(SAFE, 0), HordeVfx.rgb(SAFE, 200));
            }
        }
    }

    // ---- Altar and ring ----

    private static void altar(HordeClientState state, Matrix4f pose, class_4588 glow,
                              class_243 cam, Vector3f left, float t) {
        // All positions are made relative to the camera before vertices are built. The altar
        // stands on the ground height sampled at its own position.
        float x = (float) (state.raidX - cam.field_1352);
        float z = (float) (state.raidZ - cam.field_1350);
        float y = (float) (state.groundY(state.raidX, state.raidZ) - cam.field_1351);
        // Pulse swings between 0.5 and 1.0 and scales the alpha of both beams and of the outer
        // ring.
        float pulse = 0.75F + 0.25F * class_3532.method_15374(t * 2.4F);
        HordeVfx.beam(glow, pose, x, y, z, 1.1F, 30.0F, left,
                HordeVfx.rgb(ALTAR, (int) (70.0F * pulse)));
        HordeVfx.beam(glow, pose, x, y, z, 0.3F, 26.0F, left,
                HordeVfx.rgb(0xFFFFFF, (int) (90.0F * pulse)));
        circle(state, glow, pose, cam, state.raidX, state.raidZ,
                2.6F, 0.12F, HordeVfx.rgb(ALTAR, 200));
        // The fill radius scales with the charge: at raidCharge 0.5 it reaches 1.3 of the
        // 2.6-block altar circle. Charges of 0.01 or less draw no fill.
        if (state.raidCharge > 0.01F) {
            // Charge fill growing out from the altar's centre.
            int white = HordeVfx.rgb(0xFFFFFF, 120);
            polar(state, glow, pose, cam, state.raidX, state.raidZ,
                    0.0F, 2.6F * state.raidCharge, 0.0F, TAU,
                    HordeVfx.fade(white, 0.25F), white);
        }
        // A faint marker at raidRing shows, during charging, where the arena boundary will be.
        circle(state, glow, pose, cam, state.raidX, state.raidZ,
                state.raidRing, 0.06F, HordeVfx.rgb(ALTAR, (int) (40.0F + 30.0F * pulse)));
    }

    private static void ring(HordeClientState state, Matrix4f pose, class_4588 glow,
                             class_243 cam, float t, boolean xray) {
        // In the see-through pass only one thin, dim ring is drawn, with no pulse and no outer
        // halo.
        if (xray) {
            circle(state, glow, pose, cam, state.raidX, state.raidZ,
                    state.raidRing, 0.12F, HordeVfx.rgb(ALTAR, 55));
            return;
        }
        // Pulse goes from 0 to 1, so the ring's alpha swings between 120 and 180.
        float pulse = 0.5F + 0.5F * class_3532.method_15374(t * 3.0F);
        circle(state, glow, pose, cam, state.raidX, state.raidZ,
                state.raidRing, 0.22F, HordeVfx.rgb(ALTAR, (int) (120.0F + 60.0F * pulse)));
        // A faint white halo 0.6 blocks outside the main ring.
        circle(state, glow, pose, cam, state.raidX, state.raidZ,
                state.raidRing + 0.6F, 0.08F, HordeVfx.rgb(0xFFFFFF, 50));
    }

    // ---- Telegraphs ----

    private static float alpha(HordeClientState.RaidTelegraph tg, long now) {
        // After landing the shape counts as fully charged.
        if (now >= tg.end()) return 1.0F;
        // Fraction of the charge time that has passed, clamped to 0..1. The max(1, …) keeps the
        // division defined when start equals end. With start 1000, end 3000 and now 2500 the
        // result is 0.75, where the pulse starts.
        return class_3532.method_15363(
                (float) (now - tg.start()) / (float) Math.max(1L, tg.end() - tg.start()), 0.0F, 1.0F);
    }

    private static void telegraph(HordeClientState state, Matrix4f pose, class_4588 glow,
                                  class_243 cam, HordeClientState.RaidTelegraph tg,
                                  long now, float t) {
        // Glow pass for one telegraph. A landed one shows a brief flash, while a charging one
        // layers rim, growing area, edge line, moving front and, for rings, the safe-edge marker.
        boolean live = now >= tg.end();
        float a = alpha(tg, now);
        int hue = STYLE[style(tg)];
        if (live) {
            // Landed: a short flash of the whole area and its outline.
            if (tg.style() == 4) return;
            // Same linear fade as floor(): alpha 170 at landing, falling to 0 after FLASH ms.
            float fade = 1.0F - (float) (now - tg.end()) / FLASH;
            // The flash goes from a lightened hue at the centre to the plain hue at the edge, and
            // gets a white outline.
            area(state, glow, pose, cam, tg, 1.0F,
                    HordeVfx.rgb(lighten(hue), (int) (170.0F * fade)),
                    HordeVfx.rgb(hue, (int) (170.0F * fade)));
            outline(state, glow, pose, cam, tg,
                    HordeVfx.rgb(0xFFFFFF, (int) (170.0F * fade)), 1.0F);
            return;
        }
        float wt = weight(tg);
        float wave = beat(a, t);
        // Perimeter rim.
        rim(state, glow, pose, cam, tg,
                HordeVfx.rgb(hue, (int) ((6.0F + 18.0F * a) * wt)),
                HordeVfx.rgb(hue, (int) ((22.0F + 38.0F * a) * wt)));
        // Only the edge lines carry the opaque colour; the interior fill stays faint.
        area(state, glow, pose, cam, tg, a,
                HordeVfx.rgb(hue, (int) (15.0F * wt)),
                HordeVfx.rgb(hue, (int) ((40.0F + 50.0F * a) * wave * wt)));
        // Crisp edge line.
        outline(state, glow, pose, cam, tg,
                HordeVfx.rgb(hue, (int) ((150.0F + 105.0F * a) * wave * wt)), 1.0F);
        // Warning front.
        front(state, glow, pose, cam, tg, a, HordeVfx.rgb(lighten(hue), (int) (150.0F + 70.0F * a)));
        if (tg.shape() == 2) {
            float r = tg.b();
            // The safe edge is marked inside the inner radius b, fading in over EDGE, and just
            // outside it, fading out over 0.08 blocks.
            polar(state, glow, pose, cam, tg.x(), tg.z(), r - EDGE, r, 0.0F, TAU,
                    HordeVfx.rgb(SAFE, 60), HordeVfx.rgb(SAFE, 230));
            polar(state, glow, pose, cam, tg.x(), tg.z(), r, r + 0.08F, 0.0F, TAU,
                    HordeVfx.rgb(SAFE, 230), HordeVfx.rgb(SAFE, 0));
        }
    }

    /**
     * Fills the part of the shape reached so far, with `in` at the origin side and `far` at the
     * leading edge.
     */
    private static void area(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                             HordeClientState.RaidTelegraph tg, float alpha, int in, int far) {
        switch (tg.shape()) {
            // The disc radius grows as a times alpha, held at 0.05 at least so a just-started
            // telegraph still draws a small dot instead of being skipped by polar().
            case 1 -> polar(state, out, pose, cam, tg.x(), tg.z(),
                    0.0F, Math.max(0.05F, tg.a() * alpha), 0.0F, TAU, in, far);
            // The ring fills from its outer radius inward. Its inner radius goes from a at alpha 0
            // to b at alpha 1; with a = 8 and b = 3, alpha 0.4 gives an inner radius of 6. The
            // colours are passed swapped so `in` sits at the outer edge.
            case 2 -> polar(state, out, pose, cam, tg.x(), tg.z(),
                    tg.a() - (tg.a() - tg.b()) * alpha, tg.a(), 0.0F, TAU, far, in);
            case 3 -> {
                float dx = class_3532.method_15362(tg.angle());
                float dz = class_3532.method_15374(tg.angle());
                float half = tg.b() / 2.0F;
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, tg.a() * alpha, -half, half, in, far);
            }
            // Unlike the shape's rim, the sector fill scales only its radius; the angular span is
            // full from the start.
            default -> polar(state, out, pose, cam, tg.x(), tg.z(), 0.0F, tg.a() * alpha,
                    tg.angle() - (float) Math.toRadians(tg.b()),
                    tg.angle() + (float) Math.toRadians(tg.b()), in, far);
        }
    }

    private static void outline(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                                HordeClientState.RaidTelegraph tg, int argb, float boost) {
        // Band widths scale with `boost` (the x-ray pass passes 0.6).
        float w = EDGE * boost;
        float gg = EDGE_GLOW * boost;
        // Same RGB with alpha zero, used as the transparent end of gradients.
        int clear = argb & 0x00FFFFFF;
        // White core at 55% of the outline's alpha. At alpha 200 it is 110.
        int core = HordeVfx.rgb(0xFFFFFF, (int) ((argb >>> 24) * 0.55F));
        switch (tg.shape()) {
            // Rings are outlined only at their outer radius a; their inner edge is marked
            // separately with the safe colour.
            case 1, 2 -> {
                float r = tg.a();
                // Glow band inside the solid edge, fading from clear at its inner side to half
                // strength where it meets the line.
                polar(state, out, pose, cam, tg.x(), tg.z(), r - w - gg, r - w, 0.0F, TAU,
                        clear, HordeVfx.fade(argb, 0.5F));
                polar(state, out, pose, cam, tg.x(), tg.z(), r - w, r, 0.0F, TAU, argb, argb);
                if (boost >= 1.0F) {
                    polar(state, out, pose, cam, tg.x(), tg.z(), r - w * 0.6F, r - w * 0.3F,
                            0.0F, TAU, core, core);
                }
            }
            case 3 -> {
                float dx = class_3532.method_15362(tg.angle());
                float dz = class_3532.method_15374(tg.angle());
                float half = tg.b() / 2.0F;
                float len = tg.a();
                // Side lines.
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len, half - w, half, argb, argb);
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len, -half, -half + w, argb, argb);
                // Inner glow along both sides.
                bandAcross(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len,
                        half - w - gg, half - w, clear, HordeVfx.fade(argb, 0.5F));
                bandAcross(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len,
                        -half + w + gg, -half + w, clear, HordeVfx.fade(argb, 0.5F));
                // Crossbars at the start and far end close the rectangle.
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, w, -half, half, argb, argb);
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, len - w, len, -half, half, argb, argb);
                if (boost >= 1.0F) {
                    band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len,
                            half - w * 0.6F, half - w * 0.3F, core, core);
                    band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, 0.0F, len,
                            -half + w * 0.3F, -half + w * 0.6F, core, core);
                }
            }
            default -> {
                float half = (float) Math.toRadians(tg.b());
                float r = tg.a();
                float from = tg.angle() - half;
                float to = tg.angle() + half;
                polar(state, out, pose, cam, tg.x(), tg.z(), r - w - gg, r - w, from, to,
                        clear, HordeVfx.fade(argb, 0.5F));
                polar(state, out, pose, cam, tg.x(), tg.z(), r - w, r, from, to, argb, argb);
                // Straight side lines along both edges of the sector.
                for (float edge : new float[] {from, to}) {
                    float dx = class_3532.method_15362(edge);
                    float dz = class_3532.method_15374(edge);
                    band(state, out, pose, cam, tg.x(), tg.z(), dx, dz,
                            0.0F, r, -w / 2.0F, w / 2.0F, argb, argb);
                }
                if (boost >= 1.0F) {
                    polar(state, out, pose, cam, tg.x(), tg.z(), r - w * 0.6F, r - w * 0.3F,
                            from, to, core, core);
                }
            }
        }
    }

    // ---- Warning front ----

    private static void front(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                              HordeClientState.RaidTelegraph tg, float alpha, int argb) {
        // The front is hidden at the very start and very end of the charge, where it would sit on
        // the origin or overlap the outline.
        if (alpha <= 0.02F || alpha >= 0.99F) return;
        int clear = argb & 0x00FFFFFF;
        switch (tg.shape()) {
            case 1 -> {
                // A leading edge at the current fill radius: a 0.16-block ramp up from behind it
                // and a 0.08-block ramp down ahead of it.
                float r = tg.a() * alpha;
                polar(state, out, pose, cam, tg.x(), tg.z(), Math.max(0.0F, r - 0.16F), r, 0.0F, TAU, clear, argb);
                polar(state, out, pose, cam, tg.x(), tg.z(), r, r + 0.08F, 0.0F, TAU, argb, clear);
            }
            case 2 -> {
                // For rings the front moves inward, so the longer 0.16 ramp lies outside it, on
                // the already-filled side, and the short ramp points inward.
                float r = tg.a() - (tg.a() - tg.b()) * alpha;
                polar(state, out, pose, cam, tg.x(), tg.z(), r, r + 0.16F, 0.0F, TAU, argb, clear);
                polar(state, out, pose, cam, tg.x(), tg.z(), Math.max(0.0F, r - 0.08F), r, 0.0F, TAU, clear, argb);
            }
            case 3 -> {
                float dx = class_3532.method_15362(tg.angle());
                float dz = class_3532.method_15374(tg.angle());
                float half = tg.b() / 2.0F;
                // The front moves along the line's axis as length a times alpha, across its full
                // width.
                float at = tg.a() * alpha;
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, Math.max(0.0F, at - 0.16F), at, -half, half, clear, argb);
                band(state, out, pose, cam, tg.x(), tg.z(), dx, dz, at, at + 0.08F, -half, half, argb, clear);
            }
            default -> {
                float half = (float) Math.toRadians(tg.b());
                float r = tg.a() * alpha;
                polar(state, out, pose, cam, tg.x(), tg.z(), Math.max(0.0F, r - 0.16F), r,
                        tg.angle() - half, tg.angle() + half, clear, argb);
                polar(state, out, pose, cam, tg.x(), tg.z(), r, r + 0.08F,
                        tg.angle() - half, tg.angle() + half, argb, clear);
            }
        }
    }

    // ---- Primitives ----

    /** Ring of the given width on each side of `radius`, solid at the radius and fading out on both sides. */
    private static void circle(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                               double x, double z, float radius, float width, int argb) {
        // With radius 0.5 and width 0.6 the inner band is clamped to start at 0, so it covers only
        // 0..0.5.
        int clear = argb & 0x00FFFFFF;
        polar(state, out, pose, cam, x, z, Math.max(0.0F, radius - width), radius, 0.0F, TAU, clear, argb);
        polar(state, out, pose, cam, x, z, radius, radius + width, 0.0F, TAU, argb, clear);
    }

    // Colour field of the shape being drawn. polar() and strip() set it;
    // colorAt() resolves a point to a colour, either radially from the
    // centre or linearly along a direction.
    private static int paintMode;
    /**
     * Start and end colours of the current gradient. When they are equal colorAt() returns them
     * without any math.
     */
    private static int paintIn;
    private static int paintFar;
    /**
     * Gradient origin, relative to the state origin like the shape's vertices.
     */
    private static float paintOx;
    private static float paintOz;
    /**
     * Unit direction of a LINEAR gradient. It stays zero in RADIAL mode.
     */
    private static float paintUx;
    private static float paintUz;
    /**
     * Distance at which the gradient starts, and its length, measured radially or along the
     * direction.
     */
    private static float paintStart;
    private static float paintSpan;

    /**
     * Input coordinates are relative to the state origin, the same frame used by quadBuckets() and
     * vertex(). The result depends on whichever polar() or strip() call last set the paint fields.
     */
    private static int colorAt(float bx, float bz) {
        if (paintIn == paintFar) return paintIn;
        float t;
        if (paintMode == RADIAL) {
            t = class_3532.method_15355((bx - paintOx) * (bx - paintOx) + (bz - paintOz) * (bz - paintOz));
        } else {
            t = (bx - paintOx) * paintUx + (bz - paintOz) * paintUz;
        }
        // Blend factor clamped to 0..1. With paintStart 1 and paintSpan 2, a point at distance 2
        // gives 0.5. Points outside the range take the end colour, and a zero span always yields
        // the start colour.
        float f = paintSpan <= 0.0F ? 0.0F : class_3532.method_15363((t - paintStart) / paintSpan, 0.0F, 1.0F);
        return blend(paintIn, paintFar, f);
    }

    /** Annular sector between radii rIn..rOut and angles a0..a1, split into
     * chords of about CELL blocks. Colour fades from arGlow at the inner
     * radius to far at the outer. */
    private static void polar(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                              double wx, double wz, float rIn, float rOut, float a0, float a1, int arGlow, int far) {
        // Empty or thinner than 0.005 blocks, or a zero or reversed angle range: nothing is drawn
        // and the paint state is left unchanged.
        if (rOut <= rIn + 0.005F || a1 <= a0) {
            return;
        }
        // Set up the camera-relative base before any vertex is emitted.
        beginQuad(state, cam);
        // The centre is re-expressed relative to the state origin, so grid cell indices in
        // quadBuckets() match the coordinates state.ground() takes.
        float dc = (float) (wx - state.cx);
        float dz = (float) (wz - state.cz);
        paintMode = RADIAL;
        paintIn = arGlow;
        paintFar = far;
        paintOx = dc;
        paintOz = dz;
        paintUx = 0.0F;
        paintUz = 0.0F;
        paintStart = rIn;
        paintSpan = rOut - rIn;
        // Steps keep each chord at roughly 0.6 blocks of arc at the outer radius (at least 0.5),
        // clamped to 6..MAX_ARCS. A full circle of radius 3 gives ceil(6.283 × 3 / 0.6) = 32
        // steps.
        int steps = Math.max(6, Math.min(MAX_ARCS, (int) Math.ceil((a1 - a0) * Math.max(rOut, 0.5F) / 0.6F)));
        for (int i = 0; i <= steps; i++) {
            float a = a0 + (a1 - a0) * i / steps;
            COS[i] = class_3532.method_15362(a);
            SIN[i] = class_3532.method_15374(a);
        }
        // Each step is one quad from the inner arc to the outer arc between two neighbouring
        // angles.
        for (int i = 0; i < steps; i++) {
            quadBuckets(state, out, pose, cam,
                    dc + COS[i] * rIn, dz + SIN[i] * rIn,
                    dc + COS[i + 1] * rIn, dz + SIN[i + 1] * rIn,
                    dc + COS[i + 1] * rOut, dz + SIN[i + 1] * rOut,
                    dc + COS[i] * rOut, dz + SIN[i] * rOut);
        }
    }

    /** Band [a0,a1] along (dx,dz) by [w0,w1] across it. `colA` at a0
     * blends to `colB` at a1. */
    private static void band(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                             double ox, double oz, float dx, float dz,
                             float a0, float a1, float w0, float w1, int colA, int colB) {
        // The gradient runs along the length; the width may be given in either order only if it is
        // already ascending, since strip() skips w1 ≤ w0.
        strip(state, out, pose, cam, ox, oz, dx, dz, a0, a1, w0, w1, colA, colB, false);
    }

    /** A band whose colour runs across the width (w0->w1) rather than along
     * it. Reversed widths are swapped together with the colours. */
    private static void bandAcross(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                                   double ox, double oz, float dx, float dz,
                                   float a0, float a1, float w0, float w1, int colA, int colB) {
        // Example: w0 = 0 and w1 = -0.45 with colours dark and clear becomes width -0.45..0, clear
        // at -0.45 and dark at 0. The dark colour stays on the original w0 side, and strip()'s
        // size check passes.
        if (w1 < w0) {
            strip(state, out, pose, cam, ox, oz, dx, dz, a0, a1, w1, w0, colB, colA, true);
        } else {
            strip(state, out, pose, cam, ox, oz, dx, dz, a0, a1, w0, w1, colA, colB, true);
        }
    }

    /**
     * Builds the rectangle spanning a0..a1 along the unit direction (ux, uz) and w0..w1 along its
     * left perpendicular, with the given gradient, and drapes it over the ground.
     */
    private static void strip(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                              double wx, double wz, float ux, float uz,
                              float a0, float a1, float w0, float w1, int colA, int colB, boolean across) {
        // Degenerate strips are skipped before any shared state is touched.
        if (a1 <= a0 + 0.005F || w1 <= w0 + 0.005F) {
            return;
        }
        beginQuad(state, cam);
        float dc = (float) (wx - state.cx);
        float dz = (float) (wz - state.cz);
        // The perpendicular is the direction turned a quarter turn: (1, 0) gives (0, 1).
        float vx = -uz;
        float vz = ux;
        if (across) { // blend across the width (w0 -> w1)
            paintMode = LINEAR;
            paintIn = colA;
            paintFar = colB;
            paintOx = dc;
            paintOz = dz;
            paintUx = vx;
            paintUz = vz;
            paintStart = w0;
            paintSpan = w1 - w0;
        } else {          // blend along the length (a0 -> a1)
            paintMode = LINEAR;
            paintIn = colA;
            paintFar = colB;
            paintOx = dc;
            paintOz = dz;
            paintUx = ux;
            paintUz = uz;
            paintStart = a0;
            paintSpan = a1 - a0;
        }
        // Corners go in order around the rectangle, which quadBuckets() and its clipping rely on.
        quadBuckets(state, out, pose, cam,
                dc + ux * a0 + vx * w0, dz + uz * a0 + vz * w0,
                dc + ux * a0 + vx * w1, dz + uz * a0 + vz * w1,
                dc + ux * a1 + vx * w1, dz + uz * a1 + vz * w1,
                dc + ux * a1 + vx * w0, dz + uz * a1 + vz * w0);
    }

    /** Drapes the convex quad over the terrain: clips it to each block cell it
     * covers, lays each piece flat at that cell's ground height, and drops
     * walls along cell borders where the neighbouring ground is lower. */
    private static void quadBuckets(HordeClientState state, class_4588 out, Matrix4f pose, class_243 cam,
                                    float ax, float az, float bx, float bz,
                                    float cx, float cz, float d2x, float d2z) {
        // The corners must form a convex quad in order around it; the clipping and row spans are
        // only valid for convex input.
        float minX = Math.min(Math.min(ax, bx), Math.min(cx, d2x));
        float maxX = Math.max(Math.max(ax, bx), Math.max(cx, d2x));
        float minZ = Math.min(Math.min(az, bz), Math.min(cz, d2z));
        float maxZ = Math.max(Math.max(az, bz), Math.max(cz, d2z));
        // Cells are centred on integer coordinates, so cell i covers i - 0.5 to i + 0.5. Adding
        // 0.5 before flooring picks the cell holding a coordinate: 2.7 falls in cell 3.
        int i0 = (int) Math.floor(minX + 0.5F);
        int i1 = (int) Math.floor(maxX + 0.5F);
        int k0 = (int) Math.floor(minZ + 0.5F);
        int k1 = (int) Math.floor(maxZ + 0.5F);
        for (int k = k0; k <= k1; k++) {
            float zLo = k - 0.5F;
            float zHi = k + 0.5F;
            // The row span starts empty and the four spanZ() calls widen it. If no edge reaches
            // the row, slLo stays above slHi and the row is skipped.
            slLo = Float.MAX_VALUE;
            slHi = -Float.MAX_VALUE;
            spanZ(ax, az, bx, bz, zLo, zHi);
            spanZ(bx, bz, cx, cz, zLo, zHi);
            spanZ(cx, cz, d2x, d2z, zLo, zHi);
            spanZ(d2x, d2z, ax, az, zLo, zHi);
            if (slLo > slHi) continue;
            // Only columns the quad reaches in this row are visited, still within the quad's
            // overall bounds.
            int iLo = Math.max(i0, (int) Math.floor(slLo + 0.5F));
            int iHi = Math.min(i1, (int) Math.floor(slHi + 0.5F));
            for (int i = iLo; i <= iHi; i++) {
                // Clip the quad to this cell, along x then z.
                clipX[0] = ax;
                clipZ[0] = az;
                clipX[1] = bx;
                clipZ[1] = bz;
                clipX[2] = cx;
                clipZ[2] = cz;
                clipX[3] = d2x;
                clipZ[3] = d2z;
                float xLo = i - 0.5F;
                float xHi = i + 0.5F;
                float zLo2 = k - 0.5F;
                float zHi2 = k + 0.5F;
                // Four clip passes alternate between the clip and tmp arrays, leaving the result
                // in clipX/clipZ. Each pass can add at most one vertex to a convex shape, so at
                // most 8 vertices fit in the 16-slot arrays.
                int nn = clip(clipX, clipZ, 4, tmpX, tmpZ, true, xLo, true);
                nn = clip(tmpX, tmpZ, nn, clipX, clipZ, true, xHi, false);
                nn = clip(clipX, clipZ, nn, tmpX, tmpZ, false, zLo2, true);
                nn = clip(tmpX, tmpZ, nn, clipX, clipZ, false, zHi2, false);
                // Fewer than three vertices means the quad only touches this cell along an edge or
                // at a point.
                if (nn < 3) continue;
                // The piece lies flat at the cell's ground plus LIFT, with the same height for
                // every vertex in the cell.
                float hy = baseY + state.ground(i, k) + LIFT;
                // Fan-triangulate the clipped piece; each triangle goes out as a
                // quad with its last vertex repeated.
                for (int t = 1; t < nn - 1; t++) {
                    vertex(out, pose, clipX[0], hy, clipZ[0]);
                    vertex(out, pose, clipX[t], hy, clipZ[t]);
                    vertex(out, pose, clipX[t + 1], hy, clipZ[t + 1]);
                    vertex(out, pose, clipX[t + 1], hy, clipZ[t + 1]);
                }
                // Walls down to lower neighbours along edges lying on the cell
                // border, pushed slightly outward.
                for (int e = 0; e < nn; e++) {
                    // Exact float comparison works here because clip() writes the bound value
                    // itself as the coordinate of every vertex it creates on a border.
                    int f = (e + 1) % nn;
                    float vax = clipX[e];
                    float vaz = clipZ[e];
                    float vbx = clipX[f];
                    float vbz = clipZ[f];
                    int nbx = i;
                    int nbz = k;
                    float nx = 0.0F;
                    float nz = 0.0F;
                    if (vax == xHi && vbx == xHi) {
                        nbx = i + 1;
                        nx = WALL;
                    } else if (vax == xLo && vbx == xLo) {
                        nbx = i - 1;
                        nx = -WALL;
                    } else if (vaz == zHi2 && vbz == zHi2) {
                        nbz = k + 1;
                        nz = WALL;
                    } else if (vaz == zLo2 && vbz == zLo2) {
                        nbz = k - 1;
                        nz = -WALL;
                    } else {
                        continue;
                    }
                    // The wall bottom is the neighbour's ground without LIFT. Differences of 0.01
                    // or less draw no wall. With cell ground 64 and neighbour 63, the wall runs
                    // from 65.06 down to 64 in base-relative terms, a height of 1.06.
                    float low = baseY + state.ground(nbx, nbz);
                    if (low >= hy - LIFT - 0.01F) continue;
                    // Wall colours are sampled at the top vertices and reused at the bottom, so
                    // the gradient runs only along the wall, not down it.
                    int ca = colorAt(vax, vaz);
                    int cb = colorAt(vbx, vbz);
                    out.method_22918(pose, baseX + vax + nx, hy, baseZ + vaz + nz)
                            .method_1336(ca >> 16 & 0xFF, ca >> 8 & 0xFF, ca & 0xFF, ca >>> 24 & 0xFF);
                    out.method_22918(pose, baseX + vbx + nx, hy, baseZ + vbz + nz)
                            .method_1336(cb >> 16 & 0xFF, cb >> 8 & 0xFF, cb & 0xFF, cb >>> 24 & 0xFF);
                    out.method_22918(pose, baseX + vbx + nx, low, baseZ + vbz + nz)
                            .method_1336(cb >> 16 & 0xFF, cb >> 8 & 0xFF, cb & 0xFF, cb >>> 24 & 0xFF);
                    out.method_22918(pose, baseX + vax + nx, low, baseZ + vaz + nz)
                            .method_1336(ca >> 16 & 0xFF, ca >> 8 & 0xFF, ca & 0xFF, ca >>> 24 & 0xFF);
                }
            }
        }
    }

    // Vertex-space origin for the world->vertex transform, set per shape.
    private static float baseX;
    /**
     * baseY is added to the ground height, so heights stay in the same camera-relative frame as x
     * and z.
     */
    private static float baseY;
    private static float baseZ;
    // X range of the quad within the current row (single-threaded; reset
    // per row before use).
    private static float slLo;
    private static float slHi;
    /**
     * Scratch polygons for the clip passes, reused for every cell of every shape.
     */
    private static final float[] clipX = new float[16];
    private static final float[] clipZ = new float[16];
    private static final float[] tmpX = new float[16];
    private static final float[] tmpZ = new float[16];

    /**
     * Offset from the camera to the state origin. Added to origin-relative coordinates, it places
     * vertices relative to the camera.
     */
    private static void beginQuad(HordeClientState state, class_243 cam) {
        baseX = (float) (state.cx - cam.field_1352);
        baseY = (float) (state.cy - cam.field_1351);
        baseZ = (float) (state.cz - cam.field_1350);
    }

    /**
     * Colour comes from the current paint field at the vertex's ground position, so the gradient
     * ignores height.
     */
    private static void vertex(class_4588 out, Matrix4f pose, float x, float y, float z) {
        int col = colorAt(x, z);
        out.method_22918(pose, baseX + x, y, baseZ + z)
                .method_1336(col >> 16 & 0xFF, col >> 8 & 0xFF, col & 0xFF, col >>> 24 & 0xFF);
    }

    /** One Sutherland-Hodgman pass against the line x=bound (onX) or z=bound,
     * keeping the side at or above it when `lo` is set, else at or below. */
    private static int clip(float[] inX, float[] inZ, int n, float[] outX, float[] outZ,
                            boolean onX, float bound, boolean lo) {
        // Keeps each inside vertex and, for every edge that crosses the line, adds the crossing
        // point. Points exactly on the line count as inside on either side.
        int m = 0;
        for (int e = 0; e < n; e++) {
            int f = (e + 1) % n;
            float a = onX ? inX[e] : inZ[e];
            float b = onX ? inX[f] : inZ[f];
            float da = a - bound;
            float db = b - bound;
            boolean inA = lo ? da >= 0.0F : da <= 0.0F;
            boolean inB = lo ? db >= 0.0F : db <= 0.0F;
            if (inA) {
                outX[m] = inX[e];
                outZ[m] = inZ[e];
                m++;
            }
            if (inA != inB) {
                // The crossing is the fraction of the edge where the distance to the line reaches
                // zero: da = 1 and db = -3 give 0.25. inA != inB guarantees da and db differ, so
                // the divisor is never zero.
                float tt = da / (da - db);
                outX[m] = onX ? bound : inX[e] + (inX[f] - inX[e]) * tt;
                outZ[m] = onX ? inZ[e] + (inZ[f] - inZ[e]) * tt : bound;
                m++;
            }
        }
        return m;
    }

    /** Widens [slLo, slHi] by the x range the edge a-b covers within the row zLo..zHi. */
    private static void spanZ(float ax, float az, float bx, float bz, float zLo, float zHi) {
        // Edges entirely above or below the row add nothing.
        if ((az < zLo && bz < zLo) || (az > zHi && bz > zHi)) return;
        float dz = bz - az;
        // The edge's x values where it enters and leaves the row, with the parameter clamped so
        // endpoints inside the row are used as they are. A horizontal edge contributes both of its
        // endpoints.
        float lo = dz == 0.0F ? ax : ax + (bx - ax) * class_3532.method_15363((zLo - az) / dz, 0.0F, 1.0F);
        float hi = dz == 0.0F ? bx : ax + (bx - ax) * class_3532.method_15363((zHi - az) / dz, 0.0F, 1.0F);
        slLo = Math.min(slLo, Math.min(lo, hi));
        slHi = Math.max(slHi, Math.max(lo, hi));
    }

    /** Linear per-channel blend of two ARGB colours. */
    private static int blend(int c0, int c1, float t) {
        // Equal colours are returned unchanged without per-channel rounding.
        if (c0 == c1) return c0;
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = c0 >>> shift & 0xFF;
            int b = c1 >>> shift & 0xFF;
            // Each of the four bytes, alpha included, is blended and rounded to nearest. Blending
            // 0 to 255 at t = 0.5 gives 128.
            out |= ((int) (a + (b - a) * t + 0.5F) & 0xFF) << shift;
        }
        return out;
    }

    /** Halfway between the colour and white. */
    private static int lighten(int rgb) {
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        // Each channel becomes (c + 255) / 2, so 0 becomes 127 and 255 stays 255. The result has
        // no alpha byte; callers add alpha through HordeVfx.rgb().
        return (r + 255) / 2 << 16 | (g + 255) / 2 << 8 | (b + 255) / 2;
    }

    /** Whether any aspect marks a mega or awakened form. */
    static boolean mega(List<String> aspects) {
        // A null list counts as no aspects.
        if (aspects == null) return false;
        for (String a : aspects) {
            // Any aspect starting with "mega" matches, plus two exact names.
            if (a.startsWith("mega") || "cobblebonk_mega".equals(a) || "cobblebonk_awakened".equals(a)) {
                return true;
            }
        }
        return false;
    }

    private static void auras(HordeClientState state, Matrix4f pose, class_4588 glow,
                              class_243 cam, class_243 player, float t) {
        // Aura colour follows the Pokemon's type.
        if (state.loadout != null && mega(state.loadout.partnerAspects())) {
            aura(state, pose, glow, cam, player, HordeCatalog.typeColor(state.partnerType), t);
        }
        if (state.coop()) {
            for (HordeClientState.Mate mate : state.mates()) {
                // Mates that are out get no aura. Offsetting the clock by each mate's index makes
                // their rings pulse out of step.
                if (mate.mega() && !mate.out()) {
                    aura(state, pose, glow, cam, HordeClient.matePosition(state, mate, 1.0F),
                            HordeCatalog.typeColor(mate.type), t + mate.index);
                }
            }
        }
    }

    /** Twin ground rings: a type-coloured inner ring and a fainter white
     * outer ring pulsing against it. */
    private static void aura(HordeClientState state, Matrix4f pose, class_4588 glow,
                             class_243 cam, class_243 at, int typeRgb, float t) {
        // Rings sit 0.05 above the given position, relative to the camera.
        float x = (float) (at.field_1352 - cam.field_1352);
        float y = (float) (at.field_1351 - cam.field_1351) + 0.05F;
        float z = (float) (at.field_1350 - cam.field_1350);
        // Pulse goes from 0 to 1. The inner ring grows from 1.05 to 1.15 while the outer ring
        // shrinks from 1.6 to 1.45 and brightens from alpha 80 to 140.
        float pulse = 0.5F + 0.5F * class_3532.method_15374(t * 4.0F);
        HordeVfx.groundRing(glow, pose, x, y, z, 1.05F + 0.1F * pulse, 0.1F,
                HordeVfx.rgb(typeRgb, 170));
        HordeVfx.groundRing(glow, pose, x, y, z, 1.6F - 0.15F * pulse, 0.06F,
                HordeVfx.rgb(0xFFFFFF, 80 + (int) (60.0F * pulse)));
    }
}
