/*
 * Draws two animated aura cosmetics around a player as crossed vertical quads and flat or domed
 * ground pieces, all computed from a time value with no stored state. render turns ticks into
 * seconds, then emits a ground bed and domed core, a crown of 24 flame sprites, rising wisps, and
 * small motes and streaks, each into the buffer for its own render type. Every random-looking
 * quantity comes from noise(seed), a stateless hash, so the same time always gives the same
 * picture, and looping effects get fresh values each loop by folding the loop count into the seed.
 * The crimson variant adds a faint second pass over the crown and accents. Every quad is written
 * as four consecutive vertices.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_757;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * All members are static and the constructor is private, so the class is never instantiated.
 * Callers can check supports before calling render.
 */
final class PlayerFlameAuraRenderer {

    /**
     * A full turn in radians, used for even angular spacing such as flame * TAU / OUTER_FLAMES.
     */
    private static final float TAU = (float) (Math.PI * 2);
    /**
     * The three flame counts partition the crown loop index: 0–7 outer ring, 8–16 inner grid,
     * 17–23 fringe. INNER_FLAMES must stay 9 because crown lays the inner flames out as a 3×3
     * grid.
     */
    private static final int OUTER_FLAMES = 8;
    private static final int INNER_FLAMES = 9;
    private static final int FRINGE_FLAMES = 7;
    /**
     * Horizontal scale for the crown's flame roots, widths and sway and for the bed size; it never
     * scales any height.
     */
    private static final float BASE_SPREAD = 1.3F;
    private static final float BASE_ROOT_Y = -0.12F;
    /**
     * Sprite sheets are horizontal strips of frames side by side, each tile FLAME_WIDTH ×
     * FLAME_HEIGHT texels, which sprite uses to compute half-texel insets.
     */
    private static final int FLAME_FRAMES = 16;
    private static final int FLAME_WIDTH = 8;
    private static final int FLAME_HEIGHT = 12;
    /**
     * The bed frame advances BED_FRAMES times per second over BED_FRAMES frames, so one bed loop
     * lasts exactly one second.
     */
    private static final int BED_FRAMES = 8;
    private static final float BED_OPACITY = 1F;
    private static final int WISP_FRAMES = 8;
    private static final int WISP_WIDTH = 8;
    private static final int WISP_HEIGHT = 8;

    private PlayerFlameAuraRenderer() {}

    /**
     * Only the two aura values return true; any other value, including null, returns false,
     * because == never throws.
     */
    static boolean supports(PlayerCosmetic cosmetic) {
        return cosmetic == PlayerCosmetic.CRIMSON_AURA || cosmetic == PlayerCosmetic.SHADOW_AURA;
    }

    static void render(
            class_4587 poseStack,
            class_4597 bufferSource,
            PlayerCosmetic cosmetic,
            double ticks,
            boolean grounded
    ) {
        // render is a no-op for unsupported cosmetics even when a caller skips supports.
        if (!supports(cosmetic)) {
            return;
        }

        // Every vertex is transformed by this one matrix, so the whole aura follows whatever
        // transform is on the pose stack at call time.
        var pose = poseStack.method_23760().method_23761();
        // Treats 20 ticks as one second; ticks is a double, so fractional values move the
        // animation between whole ticks.
        double seconds = ticks / 20D;
        boolean shadow = cosmetic == PlayerCosmetic.SHADOW_AURA;
        // Footing and core both write into this one bed buffer, using the bed texture of the
        // chosen variant.
        var bed = bufferSource.getBuffer(shadow ? Materials.SHADOW_BED : Materials.CRIMSON_BED);
        // The flat ground quad is drawn only when grounded; the raised core dome is drawn either
        // way.
        if (grounded) {
            footing(pose, bed, seconds);
        }
        core(pose, bed, seconds);

        // The crown, wisps and accents each get their own buffer. Crimson then redraws the crown
        // and accents as glow copies with the same placement, lower opacity and larger motes.
        crown(pose, bufferSource.getBuffer(shadow ? Materials.SHADOW : Materials.CRIMSON), seconds, shadow, false);
        wisps(pose, bufferSource.getBuffer(Materials.WISPS), seconds, shadow);
        var details = bufferSource.getBuffer(Materials.DETAILS);
        accents(pose, details, seconds, shadow, false);
        if (!shadow) {
            crown(pose, bufferSource.getBuffer(Materials.CRIMSON_GLOW), seconds, false, true);
            accents(pose, bufferSource.getBuffer(Materials.GLOW), seconds, false, true);
        }
    }

    /**
     * Holder class: its render types are built on first access to Materials, as the JVM
     * initializes it then, and are reused on every later frame.
     */
    private static final class Materials {
        static final class_1921 CRIMSON = textured("crimson_flame", false);
        static final class_1921 SHADOW = textured("shadow_flame", false);
        static final class_1921 WISPS = textured("rising_wisp", false);
        static final class_1921 CRIMSON_BED = textured("crimson_bed", false);
        static final class_1921 SHADOW_BED = textured("shadow_bed", false);
        /**
         * Same texture as CRIMSON but built with glow set, which gives it a different name and
         * different blending and depth-write states.
         */
        static final class_1921 CRIMSON_GLOW = textured("crimson_flame", true);
        /**
         * Untextured render types for motes, diamonds and streaks, which get their colour from
         * each vertex.
         */
        static final class_1921 DETAILS = colored(false);
        static final class_1921 GLOW = colored(true);
    }

    /**
     * Builds a textured render type named from the asset and the pass. Only the wisp sheet and
     * glow passes count as non-opaque, and that flag picks the transparency and write states and
     * the boolean passed as !opaque. Example: ("crimson_bed", false) gives
     * ralrovio_crimson_bed_surface on the opaque path, textured from
     * textures/cosmetic/aura/crimson_bed.png.
     */
    private static class_1921 textured(String asset, boolean glow) {
        boolean opaque = !glow && !asset.equals("rising_wisp");
        return class_1921.method_24049(
                "ralrovio_" + asset + (glow ? "_glow" : "_surface"),
                class_290.field_1575,
                class_293.class_5596.field_27382,
                4096,
                false,
                !opaque,
                class_1921.class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(class_757::method_34543))
                        .method_34577(new class_4668.class_4683(
                                class_2960.method_60655("ralrovio", "textures/cosmetic/aura/" + asset + ".png"),
                                false,
                                false))
                        .method_23615(opaque ? class_4668.field_21364
                                : glow ? class_4668.field_21367
                                : class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23616(opaque ? class_4668.field_21349 : class_4668.field_21350)
                        .method_23617(false));
    }

    /**
     * Untextured counterpart of textured, with a different vertex format and shader state. The
     * translucent flag is always true, and glow alone picks the transparency state.
     */
    private static class_1921 colored(boolean glow) {
        return class_1921.method_24049(
                "ralrovio_flame_" + (glow ? "glow" : "details"),
                class_290.field_1576,
                class_293.class_5596.field_27382,
                4096,
                false,
                true,
                class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29429)
                        .method_23615(glow ? class_4668.field_21367 : class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    /**
     * Emits 24 flames, each as two crossed planes cut into three stacked strips: six quads per
     * flame, 144 per call.
     */
    private static void crown(Matrix4f pose, class_4588 buffer, double seconds, boolean shadow, boolean glow) {
        for (int flame = 0; flame < OUTER_FLAMES + INNER_FLAMES + FRINGE_FLAMES; flame++) {
            boolean fringe = flame >= OUTER_FLAMES + INNER_FLAMES;
            boolean inner = flame >= OUTER_FLAMES && !fringe;
            // This default facing angle is kept only by inner flames; fringe and outer flames
            // replace it with their own placement angle.
            float angle = flame * 2.399963F;
            Vector3f root;
            if (fringe) {
                // Fringe indices are renumbered from zero (flame 17 → 0, 23 → 6) and rotated by
                // 0.7 rad from that numbering.
                angle = (flame - OUTER_FLAMES - INNER_FLAMES) * 2.399963F + 0.7F;
                root = polar(angle, 0.59F + noise(flame + 31) * 0.16F, BASE_ROOT_Y);
            } else if (inner) {
                // cell runs 0..8. cell % 3 - 1 and cell / 3 - 1 each give -1, 0 or 1, putting
                // inner flames on a 3×3 grid 0.24 apart with up to ±0.03 jitter. Example: flame 13
                // → cell 5 → (0.24, 0) before jitter.
                int cell = flame - OUTER_FLAMES;
                root = new Vector3f(
                        (cell % 3 - 1) * 0.24F + (noise(flame + 31) - 0.5F) * 0.06F,
                        BASE_ROOT_Y,
                        (cell / 3 - 1) * 0.24F + (noise(flame + 37) - 0.5F) * 0.06F);
            } else {
                // Outer flames sit 45° apart, each nudged by up to ±0.15 rad; the two sine terms
                // make the ring's radius wave around its circumference.
                angle = flame * TAU / OUTER_FLAMES + (noise(flame + 23) - 0.5F) * 0.3F;
                float radius = 0.40F + noise(flame + 31) * 0.15F
                        + 0.045F * (float) Math.sin(angle * 3F)
                        + 0.025F * (float) Math.sin(angle * 5F + 1.2D);
                root = polar(angle, radius, BASE_ROOT_Y);
            }
            // Only the horizontal root position is spread, so the ring widens without raising the
            // flames.
            root.x *= BASE_SPREAD;
            root.z *= BASE_SPREAD;
            // Height is a base per kind, plus a noise range, plus a small time ripple; shadow
            // outer flames start 0.07 shorter than crimson ones.
            float height = (fringe ? 0.46F : inner ? 0.66F : shadow ? 0.94F : 1.01F)
                    + noise(flame + 59) * (fringe ? 0.18F : inner ? 0.22F : 0.28F)
                            + 0.025F * (float) Math.sin(seconds * 3.5D + flame * 1.9D);
            float width = (fringe ? 0.24F : inner ? 0.40F : 0.43F) + noise(flame + 83) * 0.07F;
            width *= BASE_SPREAD;
            // Flames start 5 frames apart. Example: seconds 1.3, flame 2 → floor(20.8) = 20, 20 +
            // 10 = 30, floorMod 16 → frame 14; floorMod keeps the frame in 0..15 even for negative
            // time.
            int frame = Math.floorMod((int) Math.floor(seconds * FLAME_FRAMES) + flame * 5, FLAME_FRAMES);
            // The glow pass redraws the same flames almost transparent.
            float opacity = glow ? 0.045F : 1F;
            // The second plane is turned a quarter turn from the first. It plays a frame 3 ahead
            // and has its own height scale between 0.88 and 1.08.
            for (int plane = 0; plane < 2; plane++) {
                float facing = angle + plane * TAU / 4F;
                var across = new Vector3f((float) Math.cos(facing), 0F, (float) Math.sin(facing))
                        .mul(width * 0.5F);
                float planeHeight = height * (0.88F + noise(flame * 73L + plane * 7L + 41L) * 0.2F);
                // Three strips let the width taper through flameWidth and the body bend through
                // flamePoint. Neighbouring strips compute their shared edge from the same u, so
                // their edges meet.
                for (int strip = 0; strip < 3; strip++) {
                    float lower = strip / 3F;
                    float upper = (strip + 1) / 3F;
                    var bottom = flamePoint(root, angle, planeHeight, lower, seconds, flame);
                    var top = flamePoint(root, angle, planeHeight, upper, seconds, flame);
                    // Bottom and top widths differ, so each strip is a trapezoid; lower and upper
                    // pick the matching slice of the tile's height.
                    sprite(pose, buffer, bottom, top,
                            new Vector3f(across).mul(flameWidth(lower)),
                            new Vector3f(across).mul(flameWidth(upper)),
                            Math.floorMod(frame + plane * 3, FLAME_FRAMES), FLAME_FRAMES, FLAME_WIDTH, FLAME_HEIGHT,
                            lower, upper, 1F, 1F, 1F, opacity);
                }
            }
        }
    }

    /**
     * Width multiplier along the flame: 0.83 at the root, about 1.09 at u = 0.5 (0.83 + 0.48 −
     * 0.22), and 0.39 at the tip.
     */
    private static float flameWidth(float u) {
        return 0.83F + 0.48F * (float) Math.sin(Math.PI * u) - u * 0.44F;
    }

    /**
     * Sway is zero at u = 0, so the root stays put. It grows with u along the flame's radial
     * direction (cos angle, sin angle).
     */
    private static Vector3f flamePoint(Vector3f root, float angle, float height, float u, double seconds, int flame) {
        float sway = u * 0.025F * BASE_SPREAD * (float) Math.sin(seconds * 3D + u * 5F + flame * 1.7D);
        return new Vector3f(root).add(
                (float) Math.cos(angle) * sway,
                u * height,
                (float) Math.sin(angle) * sway);
    }

    /**
     * Ten wisps, each looping on its own period. The integer part of clock counts respawns; its
     * fraction is the wisp's age within the current rise.
     */
    private static void wisps(Matrix4f pose, class_4588 buffer, double seconds, boolean shadow) {
        for (int wisp = 0; wisp < 10; wisp++) {
            // noise is in [0, 1), so each period falls between 1.45 and just under 2.10 seconds.
            double duration = 1.45D + noise(wisp + 110) * 0.65D;
            double clock = seconds / duration + wisp * 0.61803398875D;
            long cycle = (long) Math.floor(clock);
            float age = (float) (clock - cycle);
            // Folding the cycle into the seed gives each respawn a new angle, radius, length,
            // width and crimson green tint, yet stays deterministic for a given time.
            long seed = cycle * 613L + wisp * 97L;
            // Fades in over the first 14% of the rise and out over the last 35%. Example: age 0.07
            // → smooth gives 0.5 → fade 0.5.
            float fade = smooth(0F, 0.14F, age) * (1F - smooth(0.65F, 1F, age));
            float angle = wisp * TAU / 10F + noise(seed + 7L) * 0.9F + age * 0.45F;
            float radius = 0.57F + noise(seed + 13L) * 0.22F + age * 0.05F;
            // Rises from 0.32 to just under 2.24 each cycle, drifting slightly outward and around.
            float y = 0.32F + age * 1.92F;
            var bottom = polar(angle, radius, y);
            var top = new Vector3f(bottom).add(0F, 0.32F + noise(seed + 19L) * 0.17F, 0F);
            // The frame runs at 12 per second, independent of the wisp's own cycle, so the
            // animation loops every 8/12 s.
            int frame = Math.floorMod((int) Math.floor(seconds * 12D) + wisp * 3, WISP_FRAMES);
            float width = 0.25F + noise(seed + 23L) * 0.11F;
            // TEX_COLOR multiplies the wisp sprite, so the tint is applied here.
            float red = shadow ? 0.66F : 1F;
            float green = shadow ? 0.70F : 0.06F + noise(seed + 29L) * 0.14F;
            float blue = shadow ? 0.82F : 0.12F;
            // Two crossed planes as in crown, but each is a single quad of uniform width.
            for (int plane = 0; plane < 2; plane++) {
                float facing = angle + plane * TAU / 4F;
                var across = new Vector3f((float) Math.cos(facing), 0F, (float) Math.sin(facing))
                        .mul(width / 2F);
                sprite(pose, buffer, bottom, top, across,
                        frame, WISP_FRAMES, WISP_WIDTH, WISP_HEIGHT, 0F, 1F, red, green, blue, fade * (shadow ? 0.72F : 0.85F));
            }
        }
    }

    /**
     * Motes loop on their own clocks like the wisps: shadow draws 8 hollow diamonds, crimson 12
     * small solid ones. Crimson then adds five streaks.
     */
    private static void accents(Matrix4f pose, class_4588 buffer, double seconds, boolean shadow, boolean glow) {
        for (int mote = 0; mote < (shadow ? 8 : 12); mote++) {
            double clock = seconds / (1.65D + noise(mote + 173) * 0.60D) + mote * 0.61803398875D;
            long cycle = (long) Math.floor(clock);
            float age = (float) (clock - cycle);
            long seed = cycle * 313L + mote * 71L;
            // Spaced by index, drifting with age, plus a random offset of up to 1 rad that changes
            // each cycle.
            float angle = mote * 2.399963F + age * 0.65F + noise(seed + 3L);
            float radius = 0.58F + noise(seed + 5L) * 0.29F;
            var center = polar(angle, radius, 0.13F + age * (shadow ? 1.75F : 1.57F));
            float fade = smooth(0F, 0.10F, age) * (1F - smooth(0.65F, 1F, age));
            if (shadow) {
                float size = 0.044F + noise(seed + 11L) * 0.033F;
                // Shadow motes spin, their angle growing 0.4 rad per second, and are drawn as
                // hollow frames.
                diamond(pose, buffer, center, size, angle + (float) seconds * 0.4F, true, 0.29F, 0.33F, 0.46F, fade * 0.66F);
            } else {
                float size = 0.018F + noise(seed + 11L) * 0.015F;
                // The glow pass draws crimson motes 1.5× larger at lower alpha at the same
                // positions.
                diamond(pose, buffer, center, size * (glow ? 1.5F : 1F), angle, false,
                        0.92F, 0.015F, 0.10F, fade * (glow ? 0.19F : 0.85F));
            }
        }
        // The shadow aura has no streaks.
        if (shadow) {
            return;
        }

        for (int streak = 0; streak < 5; streak++) {
            double clock = seconds / 1.35D + streak * 0.37D;
            long cycle = (long) Math.floor(clock);
            float age = (float) (clock - cycle);
            // A streak shows only during the first 68% of its 1.35 s cycle; progress rescales that
            // window to 0..1.
            if (age >= 0.68F) {
                continue;
            }
            float progress = age / 0.68F;
            float angle = streak * TAU / 5F + noise(cycle * 271L + streak) * 0.65F;
            float radius = 0.72F + noise(cycle * 271L + streak + 17L) * 0.17F;
            var bottom = polar(angle, radius, 0.22F + progress * 1.38F);
            var top = new Vector3f(bottom).add(0F, 0.22F + noise(streak + 209) * 0.35F, 0F);
            // Alpha follows half a sine wave, zero at both ends and peaking mid-flight. Example:
            // progress 0.5 → 0.43, or 0.10 in the glow pass.
            float alpha = (float) Math.sin(progress * Math.PI) * (glow ? 0.10F : 0.43F);
            streak(pose, buffer, bottom, top, glow ? 0.014F : 0.008F,
                    0.89F, 0.035F, 0.025F, alpha);
        }
    }

    /**
     * One flat ground quad raised 0.006 above y = 0, spanning ±0.741 (1.3 × 0.57), showing the
     * current bed frame.
     */
    private static void footing(Matrix4f pose, class_4588 buffer, double seconds) {
        int frame = Math.floorMod((int) Math.floor(seconds * BED_FRAMES), BED_FRAMES);
        // A 0.03125 inset on each side of the frame in u, and at both ends of v, keeps sampling
        // inside the frame. Example: frame 2 → u0 = 2.03125/8 ≈ 0.254, u1 = 2.96875/8 ≈ 0.371.
        float u0 = (frame + 0.03125F) / BED_FRAMES;
        float u1 = (frame + 1 - 0.03125F) / BED_FRAMES;
        float v0 = 0.03125F;
        float v1 = 1F - v0;
        float half = BASE_SPREAD * 0.57F;
        float y = 0.006F;
        texturedVertex(pose, buffer, new Vector3f(-half, y, -half), u0, v0, 1F, 1F, 1F, BED_OPACITY);
        texturedVertex(pose, buffer, new Vector3f(-half, y, half), u0, v1, 1F, 1F, 1F, BED_OPACITY);
        texturedVertex(pose, buffer, new Vector3f(half, y, half), u1, v1, 1F, 1F, 1F, BED_OPACITY);
        texturedVertex(pose, buffer, new Vector3f(half, y, -half), u1, v0, 1F, 1F, 1F, BED_OPACITY);
    }

    /**
     * An 8×8 grid of 64 quads whose vertices rise toward the middle, then a flat quad at
     * BASE_ROOT_Y. The frame is computed the same way as in footing, so both show the same bed
     * frame.
     */
    private static void core(Matrix4f pose, class_4588 buffer, double seconds) {
        int frame = Math.floorMod((int) Math.floor(seconds * BED_FRAMES), BED_FRAMES);
        float half = BASE_SPREAD * 0.57F;
        int grid = 8;
        for (int z = 0; z < grid; z++) {
            for (int x = 0; x < grid; x++) {
                float u0 = x / (float) grid;
                float u1 = (x + 1) / (float) grid;
                float v0 = z / (float) grid;
                float v1 = (z + 1) / (float) grid;
                // Corners go in the order (u0,v0), (u0,v1), (u1,v1), (u1,v0), as in footing. Each
                // position depends only on u, v and time, so neighbouring cells share edges
                // exactly.
                coreVertex(pose, buffer, frame, half, u0, v0, seconds);
                coreVertex(pose, buffer, frame, half, u0, v1, seconds);
                coreVertex(pose, buffer, frame, half, u1, v1, seconds);
                coreVertex(pose, buffer, frame, half, u1, v0, seconds);
            }
        }

        // Flat baseline quad beneath the dome.
        float u0 = (frame + 0.03125F) / BED_FRAMES;
        float u1 = (frame + 1 - 0.03125F) / BED_FRAMES;
        float v0 = 0.03125F;
        float v1 = 1F - v0;
        texturedVertex(pose, buffer, new Vector3f(-half, BASE_ROOT_Y, -half), u0, v0, 1F, 1F, 1F, BED_OPACITY);
        texturedVertex(pose, buffer, new Vector3f(-half, BASE_ROOT_Y, half), u0, v1, 1F, 1F, 1F, BED_OPACITY);
        texturedVertex(pose, buffer, new Vector3f(half, BASE_ROOT_Y, half), u1, v1, 1F, 1F, 1F, BED_OPACITY);
        texturedVertex(pose, buffer, new Vector3f(half, BASE_ROOT_Y, -half), u1, v0, 1F, 1F, 1F, BED_OPACITY);
    }

    /**
     * Maps grid coordinates u, v in 0..1 to a point on the dome and to atlas coordinates within
     * the current frame.
     */
    private static void coreVertex(
            Matrix4f pose,
            class_4588 buffer,
            int frame,
            float half,
            float u,
            float v,
            double seconds) {
        float x = (u * 2F - 1F) * half;
        float z = (v * 2F - 1F) * half;
        // extent is the larger of |x| and |z| in the -1..1 square, so the dome's level lines are
        // squares.
        float extent = Math.max(Math.abs(u * 2F - 1F), Math.abs(v * 2F - 1F));
        // fade is 1 for extent ≤ 0.38 and 0 for extent ≥ 0.96, and y blends from BASE_ROOT_Y to
        // peak. Example: centre u = v = 0.5 → y ≈ 0.34 ± 0.025; corner u = v = 0 → y = -0.12.
        float fade = 1F - smooth(0.38F, 0.96F, extent);
        float peak = 0.34F + 0.025F * (float) Math.sin(seconds * 2.6D + u * 9F + v * 7F);
        float y = BASE_ROOT_Y + fade * (peak - BASE_ROOT_Y);
        // 0.9375 is 1 − 2 × 0.03125, so the grid's texture spans exactly the inset frame used by
        // the flat quads.
        float atlasU = (frame + 0.03125F + u * 0.9375F) / BED_FRAMES;
        float atlasV = 0.03125F + v * 0.9375F;
        texturedVertex(pose, buffer, new Vector3f(x, y, z), atlasU, atlasV, 1F, 1F, 1F, 1F);
    }

    /**
     * Overload for sprites without taper: the same across vector is the half-width at both ends.
     */
    private static void sprite(
            Matrix4f pose,
            class_4588 buffer,
            Vector3f bottom,
            Vector3f top,
            Vector3f across,
            int frame,
            int frames,
            int tileWidth,
            int tileHeight,
            float lower,
            float upper,
            float red,
            float green,
            float blue,
            float alpha) {
        sprite(pose, buffer, bottom, top, across, across, frame, frames, tileWidth, tileHeight,
                lower, upper, red, green, blue, alpha);
    }

    /**
     * Draws one quad from bottom to top, offset by ±across at each end, sampling one frame of a
     * horizontal strip. Half-texel insets: frame 3 of 16 with 8-texel tiles → u0 = 3.0625/16 ≈
     * 0.191, u1 = 3.9375/16 ≈ 0.246.
     */
    private static void sprite(
            Matrix4f pose,
            class_4588 buffer,
            Vector3f bottom,
            Vector3f top,
            Vector3f bottomAcross,
            Vector3f topAcross,
            int frame,
            int frames,
            int tileWidth,
            int tileHeight,
            float lower,
            float upper,
            float red,
            float green,
            float blue,
            float alpha) {
        float u0 = (frame + 0.5F / tileWidth) / frames;
        float u1 = (frame + 1 - 0.5F / tileWidth) / frames;
        // v runs opposite to height: lower = 0 maps near v = 1 and upper = 1 near v = 0. With
        // 12-texel tiles that is 1 − 1/24 ≈ 0.958 down to 1/24 ≈ 0.042.
        float v0 = 1F - lower * (1F - 1F / tileHeight) - 0.5F / tileHeight;
        float v1 = 1F - upper * (1F - 1F / tileHeight) - 0.5F / tileHeight;
        texturedVertex(pose, buffer, new Vector3f(bottom).sub(bottomAcross), u0, v0, red, green, blue, alpha);
        texturedVertex(pose, buffer, new Vector3f(top).sub(topAcross), u0, v1, red, green, blue, alpha);
        texturedVertex(pose, buffer, new Vector3f(top).add(topAcross), u1, v1, red, green, blue, alpha);
        texturedVertex(pose, buffer, new Vector3f(bottom).add(bottomAcross), u1, v0, red, green, blue, alpha);
    }

    /**
     * Diamond in two vertical planes a quarter turn apart, with corners at top, +across, bottom
     * and −across. Solid mode writes the corners as one quad per plane. Hollow mode writes four
     * quads per plane, each joining an outer edge to points 68% of the way out from centre,
     * leaving the middle open.
     */
    private static void diamond(
            Matrix4f pose, class_4588 buffer, Vector3f center, float size, float angle,
            boolean hollow, float r, float g, float b, float alpha
    ) {
        for (int plane = 0; plane < 2; plane++) {
            var across = new Vector3f(
                            (float) Math.cos(angle + plane * TAU / 4F),
                            0F,
                            (float) Math.sin(angle + plane * TAU / 4F))
                    .mul(size);
            var corners = new Vector3f[]{
                    new Vector3f(center).add(0, size, 0),
                    new Vector3f(center).add(across),
                    new Vector3f(center).add(0, -size, 0),
                    new Vector3f(center).sub(across)};
            if (!hollow) {
                for (var corner : corners) {
                    vertex(pose, buffer, corner, r, g, b, alpha);
                }
                continue;
            }

            for (int edge = 0; edge < 4; edge++) {
                var a = corners[edge];
                var end = corners[(edge + 1) % 4];
                vertex(pose, buffer, a, r, g, b, alpha);
                vertex(pose, buffer, end, r, g, b, alpha);
                // The inner points come in reverse order (end, then a), so each quad's vertices
                // trace its outline without crossing.
                vertex(pose, buffer, new Vector3f(center).lerp(end, 0.68F), r, g, b, alpha);
                vertex(pose, buffer, new Vector3f(center).lerp(a, 0.68F), r, g, b, alpha);
            }
        }
    }

    /**
     * A thin streak in two crossed planes, along x and along z. Each plane is two quads: alpha
     * rises from 0 at bottom to full at the middle, 42% of the way up, then falls back to 0 at
     * top.
     */
    private static void streak(Matrix4f pose, class_4588 buffer, Vector3f bottom, Vector3f top, float width,
            float r, float g, float b, float alpha) {
        var middle = new Vector3f(bottom).lerp(top, 0.42F);
        for (var across : new Vector3f[]{
                new Vector3f(width, 0F, 0F),
                new Vector3f(0F, 0F, width)}) {
            vertex(pose, buffer, new Vector3f(bottom).sub(across), r, g, b, 0F);
            vertex(pose, buffer, new Vector3f(middle).sub(across), r, g, b, alpha);
            vertex(pose, buffer, new Vector3f(middle).add(across), r, g, b, alpha);
            vertex(pose, buffer, new Vector3f(bottom).add(across), r, g, b, 0F);

            vertex(pose, buffer, new Vector3f(middle).sub(across), r, g, b, alpha);
            vertex(pose, buffer, new Vector3f(top).sub(across), r, g, b, 0F);
            vertex(pose, buffer, new Vector3f(top).add(across), r, g, b, 0F);
            vertex(pose, buffer, new Vector3f(middle).add(across), r, g, b, alpha);
        }
    }

    /**
     * Point in the horizontal plane at height y; angle 0 points along +x, and growing angles turn
     * toward +z.
     */
    private static Vector3f polar(float angle, float radius, float y) {
        return new Vector3f((float) Math.cos(angle) * radius, y, (float) Math.sin(angle) * radius);
    }

    /**
     * Clamped cubic ease 3t² − 2t³: 0 at or below a, 1 at or above b. Example: smooth(0, 0.14,
     * 0.07) → t = 0.5 → 0.5.
     */
    private static float smooth(float a, float b, float value) {
        float t = Math.clamp((value - a) / (b - a), 0F, 1F);
        return t * t * (3F - 2F * t);
    }

    /**
     * Xor-shift and multiply steps mix the seed's bits. The top 24 bits are then divided by 2^24,
     * giving a float in [0, 1) for any seed, negative ones too, since >>> shifts in zeros.
     */
    private static float noise(long seed) {
        seed = (seed ^ (seed >>> 30)) * -4658895280553007687L;
        seed = (seed ^ (seed >>> 27)) * -7723592293110705685L;
        seed ^= seed >>> 31;
        return (seed >>> 40) / 16_777_216F;
    }

    /**
     * Untextured vertex for the colored render types: position transformed by pose, then colour.
     */
    private static void vertex(Matrix4f pose, class_4588 buffer, Vector3f point, float r, float g, float b, float alpha) {
        buffer.method_22918(pose, point.x, point.y, point.z).method_22915(r, g, b, alpha);
    }

    /**
     * Textured vertex: position transformed by pose, then texture coordinates, then the tint
     * colour.
     */
    private static void texturedVertex(
            Matrix4f pose, class_4588 buffer, Vector3f point,
            float u, float v, float r, float g, float b, float alpha
    ) {
        buffer.method_22918(pose, point.x, point.y, point.z).method_22913(u, v).method_22915(r, g, b, alpha);
    }
}
