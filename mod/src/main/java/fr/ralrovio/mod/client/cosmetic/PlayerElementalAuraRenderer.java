/*
 * Draws two animated aura cosmetics: a water spiral with falling rain and splashes, and a pulsing
 * ring of frost shards with curls, a ripple ring and snowflakes. The render methods turn ticks
 * into seconds and pick one effect, and each effect is drawn twice: once into the surface layer
 * and once into the glow layer with thinner, fainter geometry. All shapes go through line,
 * crystal, rainStreak and quad, which end in vertex. vertex transforms each point by the current
 * pose matrix and writes only a position and a color. The animation depends only on the time
 * value, so no per-frame state is kept.
 */
package fr.ralrovio.mod.client.cosmetic;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders the tidal and frost aura cosmetics around the player. */
final class PlayerElementalAuraRenderer {
    private static final float TAU = (float) (Math.PI * 2.0);
    /**
     * Number of slices along the spiral; the per-point arrays hold one more entry than this so
     * both ends of every slice exist.
     */
    private static final int WATER_SEGMENTS = 108;
    /**
     * Applied only after the packet timing is computed, so it speeds up the ripples and rotation
     * but not the rise/rest cycle.
     */
    private static final double WATER_FLOW_SPEED = 2.2;
    /**
     * Together with the rest time this gives a 1.9 second cycle, and the spiral packet is visible
     * only during the first 1.25 seconds of it.
     */
    private static final double WATER_RISE_SECONDS = 1.25;
    private static final double WATER_REST_SECONDS = 0.65;
    /**
     * Measured in the spiral's 0..1 parameter. The head runs from 0 to 1.28, so the tail finishes
     * exactly at the spiral's end.
     */
    private static final float WATER_PACKET_LENGTH = 0.28F;
    private static final int WATER_RAIN_STREAKS = 24;
    /**
     * Offsets across the ribbon as multiples of the local width. Six entries give five strips, and
     * the outer lanes sit at the full half-width.
     */
    private static final float[] WATER_LANES = {-1.0F, -0.72F, -0.28F, 0.28F, 0.72F, 1.0F};
    /**
     * Per-lane opacity paired with the lane offsets, so the ribbon edges are transparent and the
     * two middle lanes are opaque.
     */
    private static final float[] WATER_OPACITY = {0.0F, 0.5F, 1.0F, 1.0F, 0.5F, 0.0F};

    private PlayerElementalAuraRenderer() {
    }

    static boolean supports(PlayerCosmetic cosmetic) {
        return cosmetic == PlayerCosmetic.TIDAL_AURA || cosmetic == PlayerCosmetic.FROST_AURA;
    }

    /**
     * Converts the nanosecond clock to ticks at 20 per second (50 ms each). The origin is
     * arbitrary, which does not matter because every animation is periodic in time.
     */
    static double previewTicks() {
        return System.nanoTime() / 50_000_000.0;
    }

    /**
     * Defaults to grounded, so rain drops also get their landing splashes.
     */
    static void render(class_4587 matrices, class_4597 consumers, PlayerCosmetic cosmetic, double ticks) {
        render(matrices, consumers, cosmetic, ticks, true);
    }

    static void render(class_4587 matrices, class_4597 consumers, PlayerCosmetic cosmetic, double ticks,
                       boolean grounded) {
        Matrix4f transform = matrices.method_23760().method_23761();
        // The surface buffer is fetched once and shared. The glow buffer is fetched just before
        // the second pass, after the first pass has finished writing.
        class_4588 surface = consumers.getBuffer(Materials.SURFACE);
        if (cosmetic == PlayerCosmetic.TIDAL_AURA) {
            water(transform, surface, ticks / 20.0, false, grounded);
            water(transform, consumers.getBuffer(Materials.GLOW), ticks / 20.0, true, grounded);
        } else if (cosmetic == PlayerCosmetic.FROST_AURA) {
            frost(transform, surface, ticks / 20.0, false);
            frost(transform, consumers.getBuffer(Materials.GLOW), ticks / 20.0, true);
        }
    }

    /**
     * As a static nested class, the two layers are built on first use of Materials rather than
     * when the outer class loads.
     */
    private static final class Materials {
        static final class_1921 SURFACE = layer("ralrovio_elemental_surface", false);
        static final class_1921 GLOW = layer("ralrovio_elemental_glow", true);
    }

    /**
     * Both layers use identical settings except for the one state chosen by the glow flag.
     */
    private static class_1921 layer(String name, boolean glow) {
        return class_1921.method_24049(name, class_290.field_1576, class_293.class_5596.field_27382, 8192,
                false, true, class_1921.class_4688.method_23598()
                        .method_34578(class_4668.field_29429)
                        .method_23615(glow ? class_4668.field_21367 : class_4668.field_21370)
                        .method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));
    }

    private static void water(Matrix4f m, class_4588 buffer, double seconds, boolean glow,
                              boolean grounded) {
        waterRain(m, buffer, seconds, glow, grounded);

        double cycle = WATER_RISE_SECONDS + WATER_REST_SECONDS;
        // Seconds modulo the cycle, using floor so the result stays in [0, cycle). For example,
        // 4.0 s gives floor(2.105)=2 and an age of 0.2 s.
        double age = seconds - Math.floor(seconds / cycle) * cycle;
        // During the rest phase only the rain, already drawn above, is visible.
        if (age >= WATER_RISE_SECONDS) return;

        // At age 0.625 s the head is 0.5 × 1.28 = 0.64 and the tail is 0.36, so slices between
        // those parameters are drawn.
        float head = (float) (age / WATER_RISE_SECONDS)
                * (1.0F + WATER_PACKET_LENGTH);
        float tail = head - WATER_PACKET_LENGTH;
        seconds *= WATER_FLOW_SPEED;

        Vector3f[] centers = new Vector3f[WATER_SEGMENTS + 1];
        Vector3f[] across = new Vector3f[WATER_SEGMENTS + 1];
        float[] widths = new float[WATER_SEGMENTS + 1];
        for (int index = 0; index <= WATER_SEGMENTS; index++) {
            float u = index / (float) WATER_SEGMENTS;
            centers[index] = waterSpiral(u, seconds);

            // The tangent is a central difference of ±0.002 in the parameter, clamped at the ends
            // so it never samples outside 0..1.
            Vector3f tangent = waterSpiral(Math.min(1.0F, u + 0.002F), seconds)
                    .sub(waterSpiral(Math.max(0.0F, u - 0.002F), seconds))
                    .normalize();
            Vector3f outward = new Vector3f(centers[index].x, 0.0F, centers[index].z).normalize();
            // Crossing the tangent with the horizontal outward direction gives the direction the
            // ribbon's width spreads along.
            across[index] = new Vector3f(tangent).cross(outward).normalize();

            // The base width swells from 0.052 at the ends to 0.073 at the middle, then travelling
            // waves scale it by up to ±24%.
            widths[index] = (0.052F + 0.021F * (float) Math.sin(u * Math.PI))
                    * (1.0F + 0.16F * (float) Math.sin(u * 28.0F - seconds * 5.0)
                    + 0.08F * (float) Math.sin(u * 61.0F - seconds * 8.0));
        }

        for (int index = 0; index < WATER_SEGMENTS; index++) {
            float u = index / (float) WATER_SEGMENTS;
            float v = (index + 1) / (float) WATER_SEGMENTS;
            // Skips slices that lie wholly outside the [tail, head] window of the travelling
            // packet.
            if (v <= tail || u >= head) continue;

            if (!glow) {
                // Each slice becomes one quad per adjacent lane pair, with vertices ordered
                // near-left, far-left, far-right, near-right.
                for (int lane = 0; lane < WATER_LANES.length - 1; lane++) {
                    waterVertex(m, buffer, centers[index], across[index], widths[index], u, lane, seconds, head);
                    waterVertex(m, buffer, centers[index + 1], across[index + 1], widths[index + 1], v, lane, seconds, head);
                    waterVertex(m, buffer, centers[index + 1], across[index + 1], widths[index + 1], v, lane + 1, seconds, head);
                    waterVertex(m, buffer, centers[index], across[index], widths[index], u, lane + 1, seconds, head);
                }
            } else {
                // The glow pass instead draws two thin glint strips per slice, at 0.4 and -0.3 of
                // the width off the center line.
                for (int streak = 0; streak < 2; streak++) {
                    float phase = (u + v) * 0.5F;
                    // Raising to the 9th power turns a smooth wave into sharp, brief flashes.
                    float glint = (float) Math.pow(0.5 + 0.5 * Math.sin(phase * 47.0F - seconds * 7.0 + streak * 2.7), 9.0);
                    float alpha = waterFade(phase) * waterPacketFade(phase, head) * (0.035F + glint * 0.30F);
                    float offsetA = (streak == 0 ? 0.4F : -0.3F) + 0.16F * (float) Math.sin(u * 23.0F - seconds * 2.5 + streak);
                    float offsetB = (streak == 0 ? 0.4F : -0.3F) + 0.16F * (float) Math.sin(v * 23.0F - seconds * 2.5 + streak);
                    float halfWidth = 0.0025F + glint * 0.0035F;
                    Vector3f start = new Vector3f(centers[index]).fma(widths[index] * offsetA, across[index]);
                    Vector3f end = new Vector3f(centers[index + 1]).fma(widths[index + 1] * offsetB, across[index + 1]);
                    quad(m, buffer,
                            new Vector3f(start).fma(-halfWidth, across[index]),
                            new Vector3f(end).fma(-halfWidth, across[index + 1]),
                            new Vector3f(end).fma(halfWidth, across[index + 1]),
                            new Vector3f(start).fma(halfWidth, across[index]),
                            0.46F, 0.96F, 1.0F, alpha);
                }
            }
        }
    }

    /**
     * Makes 2.15 turns that rotate over time. The radius bulges near the middle and slowly
     * shrinks, and the height climbs from 0.055 to about 2.045, with small wobbles on both.
     */
    private static Vector3f waterSpiral(float u, double seconds) {
        double angle = u * TAU * 2.15 - seconds * 0.68;
        float envelope = (float) Math.sin(u * Math.PI);
        float radius = 0.52F + envelope * 0.13F - u * 0.025F + envelope * 0.021F
                * (float) Math.sin(u * 24.0F - seconds * 3.2);
        float height = 0.055F + u * 1.99F + envelope * 0.018F
                * (float) Math.sin(u * 31.0F - seconds * 4.1);
        return new Vector3f((float) Math.cos(angle) * radius, height,
                (float) Math.sin(angle) * radius);
    }

    /**
     * Fades the first 8% and last 10% of the spiral in and out.
     */
    private static float waterFade(float u) {
        return smooth(0.0F, 0.08F, u) * (1.0F - smooth(0.90F, 1.0F, u));
    }

    private static float waterPacketFade(float u, float head) {
        // Maps the tail to 0 and the head to 1. A point at the head gets 0 from the second factor,
        // so the packet's front edge is soft.
        float position = (u - head + WATER_PACKET_LENGTH) / WATER_PACKET_LENGTH;
        return smooth(0.0F, 0.22F, position) * (1.0F - smooth(0.82F, 1.0F, position));
    }

    private static void waterVertex(Matrix4f m, class_4588 buffer, Vector3f center, Vector3f across,
                                    float width, float u, int lane, double seconds, float head) {
        // Uses the same wave phase as the width swell, so wider parts of the ribbon also appear
        // brighter and more opaque.
        float swell = 0.5F + 0.5F * (float) Math.sin(u * 28.0F - seconds * 5.0);
        float ripple = 0.5F + 0.5F * (float) Math.sin(u * 67.0F - seconds * 9.0 + WATER_LANES[lane] * 2.0F);
        float foam = ripple * ripple * swell;
        Vector3f point = new Vector3f(center).fma(width * WATER_LANES[lane], across);
        vertex(m, buffer, point, 0.06F + foam * 0.17F, 0.78F + foam * 0.17F,
                0.94F + foam * 0.05F, waterFade(u) * waterPacketFade(u, head)
                        * WATER_OPACITY[lane] * (0.56F + swell * 0.14F));
    }

    /**
     * Each streak repeats every 0.78 s, and streaks are staggered evenly within that period. The
     * fall counter changes every period, so each new drop gets fresh random values.
     */
    private static void waterRain(Matrix4f m, class_4588 buffer, double seconds, boolean glow,
                                  boolean grounded) {
        for (int streak = 0; streak < WATER_RAIN_STREAKS; streak++) {
            double clock = seconds + streak * 0.78 / WATER_RAIN_STREAKS;
            long fall = (long) Math.floor(clock / 0.78);
            float elapsed = (float) (clock - fall * 0.78);
            // Mixes the fall counter and the streak index into one seed. Offsets from this seed
            // give independent values for position, height, timing, drift and width.
            long seed = fall * -7046029254386353131L ^ ((streak + 1L) * 731L);
            float angle = waterNoise(seed) * TAU;
            float radius = 0.55F + waterNoise(seed + 1L) * 0.26F;
            float x = (float) Math.cos(angle) * radius;
            float z = (float) Math.sin(angle) * radius;
            float height = 2.03F + waterNoise(seed + 2L) * 0.22F;
            float duration = 0.46F + waterNoise(seed + 3L) * 0.09F;
            float drift = 0.08F + waterNoise(seed + 4L) * 0.06F;

            // While falling, y drops from 0.025 + height to 0.025 along an accelerating curve.
            if (elapsed < duration) {
                float progress = elapsed / duration;
                float y = 0.025F + height * (1.0F - progress * progress);
                Vector3f head = new Vector3f(x + elapsed * drift, y, z + elapsed * 0.035F);
                float length = 0.07F + progress * 0.09F + waterNoise(seed + 5L) * 0.03F;
                // The tail trails upward behind the head, clamped so it never rises above the
                // drop's start height.
                Vector3f tail = new Vector3f(head).add(-drift * 0.025F,
                        Math.min(length, height + 0.025F - y), -0.001F);
                float alpha = smooth(0.0F, 0.12F, progress)
                        * (1.0F - smooth(0.88F, 1.0F, progress));
                // By operator precedence the random extra width applies only to the surface pass,
                // and the glow pass uses a fixed 0.0012.
                rainStreak(m, buffer, head, tail, glow ? 0.0012F : 0.0028F
                        + waterNoise(seed + 6L) * 0.001F, alpha * (glow ? 0.16F : 0.48F));
            } else if (grounded && elapsed < duration + 0.20F) {
                float splash = (elapsed - duration) / 0.20F;
                Vector3f impact = new Vector3f(x + duration * drift, 0.025F,
                        z + duration * 0.035F);
                waterSplash(m, buffer, impact, splash, 1.0F, glow, angle);
            }
        }
    }

    /**
     * Scrambles the seed bits with shifts and multiplies, then takes the top 24 bits divided by
     * 2^24, giving a value in [0, 1).
     */
    private static float waterNoise(long seed) {
        seed = (seed ^ (seed >>> 30)) * -4658895280553007687L;
        seed = (seed ^ (seed >>> 27)) * -7723592293110705685L;
        seed = seed ^ (seed >>> 31);
        return (float) (seed >>> 40) / 16_777_216.0F;
    }

    private static void rainStreak(Matrix4f m, class_4588 buffer, Vector3f head, Vector3f tail,
                                   float width, float alpha) {
        // Skips invisible streaks before emitting any vertices.
        if (alpha <= 0.001F) return;
        // Draws two crossed tapered quads, one spread along x and one along z, so the streak keeps
        // some width from any horizontal view.
        for (Vector3f across : new Vector3f[]{
                new Vector3f(width, 0.0F, 0.0F), new Vector3f(0.0F, 0.0F, width)}) {
            vertex(m, buffer, new Vector3f(tail).sub(across), 0.35F, 0.83F, 0.95F, alpha * 0.12F);
            vertex(m, buffer, new Vector3f(head).fma(-0.4F, across), 0.60F, 0.94F, 1.0F, alpha);
            vertex(m, buffer, new Vector3f(head).fma(0.4F, across), 0.60F, 0.94F, 1.0F, alpha);
            vertex(m, buffer, new Vector3f(tail).add(across), 0.35F, 0.83F, 0.95F, alpha * 0.12F);
        }
    }

    private static void waterSplash(Matrix4f m, class_4588 buffer, Vector3f impact, float progress,
                                    float envelope, boolean glow, float angle) {
        // Rises over the first 10% of the splash, then falls linearly to zero at the end.
        float fade = envelope * smooth(0.0F, 0.10F, progress) * (1.0F - progress);
        if (fade <= 0.001F) return;
        float radius = 0.015F + progress * 0.085F;
        // By precedence the glow width is fixed, while the surface ring thins to half width as it
        // expands.
        float width = glow ? 0.0010F : 0.0024F * (1.0F - progress * 0.5F);
        // The ring is a 14-sided polygon whose radius grows from 0.015 to 0.1.
        for (int segment = 0; segment < 14; segment++) {
            float a = segment * TAU / 14.0F;
            float b = (segment + 1) * TAU / 14.0F;
            Vector3f start = new Vector3f(impact).add((float) Math.cos(a) * radius, 0.0F,
                    (float) Math.sin(a) * radius);
            Vector3f end = new Vector3f(impact).add((float) Math.cos(b) * radius, 0.0F,
                    (float) Math.sin(b) * radius);
            line(m, buffer, start, end, width, 0.42F, 0.88F, 0.97F,
                    fade * (glow ? 0.14F : 0.35F));
        }

        // Three spray arcs spaced 120° apart, starting at the drop's own angle. Each arc is drawn
        // from a point 0.16 of progress behind its current position.
        for (int spray = 0; spray < 3; spray++) {
            float direction = angle + spray * TAU / 3.0F;
            Vector3f start = splashPoint(impact, direction, Math.max(0.0F, progress - 0.16F));
            Vector3f end = splashPoint(impact, direction, progress);
            line(m, buffer, start, end, glow ? 0.0010F : 0.0024F, 0.52F, 0.93F, 1.0F,
                    fade * (glow ? 0.16F : 0.46F));
        }
    }

    /**
     * The point moves outward up to 0.10 and follows a half-sine hop that peaks at 0.13 when
     * progress is 0.5.
     */
    private static Vector3f splashPoint(Vector3f impact, float angle, float progress) {
        return new Vector3f(impact).add((float) Math.cos(angle) * progress * 0.10F,
                (float) Math.sin(Math.PI * progress) * 0.13F,
                (float) Math.sin(angle) * progress * 0.10F);
    }

    private static void frost(Matrix4f m, class_4588 buffer, double seconds, boolean glow) {
        // Phase within a 2.8 second pulse.
        float cycle = (float) fract(seconds / 2.8);
        // Cubic ease-out over the first 62% of the pulse, then it holds at 1. A phase of 0.31
        // gives 1 - 0.5³ = 0.875.
        float expansion = 1.0F - (float) Math.pow(1.0F - Math.min(1.0F, cycle / 0.62F), 3.0);
        // Fades in during the first 7% and out between 48% and 88%, so nothing is visible for the
        // last 12%.
        float fade = smooth(0.0F, 0.07F, cycle) * (1.0F - smooth(0.48F, 0.88F, cycle));
        // The ring radius grows from 0.33 to 1.06 as the expansion completes.
        float radius = 0.33F + expansion * 0.73F;

        for (int shard = 0; shard < 12; shard++) {
            float angle = shard * TAU / 12.0F + (float) seconds * 0.13F;
            float stagger = 0.86F + 0.14F * (float) Math.sin(shard * 2.7);
            // Every third shard points downward and the rest tilt upward by varying amounts.
            Vector3f outward = new Vector3f((float) Math.cos(angle),
                    shard % 3 == 0 ? -0.40F : 0.65F + 0.25F * (float) Math.sin(shard * 1.9),
                    (float) Math.sin(angle)).normalize();
            Vector3f center = new Vector3f(
                    (float) Math.cos(angle) * radius * stagger,
                    0.95F + (float) Math.sin(shard * 2.3) * 0.22F + expansion * outward.y * 0.40F,
                    (float) Math.sin(angle) * radius * stagger);
            // Shards shrink to half length as the fade drops.
            float length = (0.20F + 0.11F * (0.5F + 0.5F * (float) Math.sin(shard * 4.1)))
                    * (0.5F + 0.5F * fade);
            if (glow) {
                Vector3f start = new Vector3f(center).fma(-length * 0.8F, outward);
                Vector3f end = new Vector3f(center).fma(length, outward);
                line(m, buffer, start, end, 0.0050F, 0.80F, 0.95F, 1.0F, fade * 0.75F);
            } else {
                crystal(m, buffer, center, outward, length, 0.048F * fade,
                        0.42F, 0.78F, 1.0F, fade * 0.80F);
            }
        }

        // The surface pass draws only the crystals. The curls, ring and flakes below are
        // glow-only.
        if (!glow) return;

        // Two helices half a turn apart, each sweeping 0.8 of a turn while rising from 0.46 to
        // 1.49. A sine envelope makes their ends transparent.
        for (int curl = 0; curl < 2; curl++) {
            for (int step = 0; step < 36; step++) {
                float u = step / 36.0F;
                float v = (step + 1) / 36.0F;
                float a = u * TAU * 0.80F + curl * (float) Math.PI + (float) seconds * 0.48F;
                float b = v * TAU * 0.80F + curl * (float) Math.PI + (float) seconds * 0.48F;
                line(m, buffer, polar(a, 0.6F + 0.05F * (float) Math.sin(a * 3.0F),
                        0.46F + u * 1.03F), polar(b, 0.6F + 0.05F * (float) Math.sin(b * 3.0F),
                        0.46F + v * 1.03F), 0.012F, 0.30F, 0.70F, 1.0F,
                        (float) Math.sin(Math.PI * (u + v) / 2.0)
                                * (0.13F + fade * 0.10F));
            }
        }

        for (int arc = 0; arc < 40; arc++) {
            // Skips every fifth segment, leaving eight gaps in the wavy ring that tracks the shard
            // radius.
            if (arc % 5 == 4) continue;
            float a = arc * TAU / 40.0F;
            float b = (arc + 1) * TAU / 40.0F;
            float ripple = radius + 0.045F * (float) Math.sin(arc * 2.1);
            line(m, buffer, polar(a, ripple, 0.91F + 0.12F * (float) Math.sin(a * 3.0F)),
                    polar(b, ripple, 0.91F + 0.12F * (float) Math.sin(b * 3.0F)),
                    0.011F, 0.45F, 0.82F, 1.0F, fade * 0.24F);
        }

        for (int flake = 0; flake < 24; flake++) {
            // Each flake's phase is offset by a fixed fraction, so the flakes fall out of step
            // over a 3.2 second period.
            float age = (float) fract(seconds / 3.2 + flake * 0.61803398875);
            float angle = flake * 2.4F + (float) seconds * 0.36F + age * 0.6F;
            float distance = 0.66F + 0.26F * (float) Math.sin(flake * 3.1);
            // Flakes descend from 2.08 to 0.16 over their life and are most opaque halfway down.
            Vector3f center = polar(angle, distance, 2.08F - age * 1.92F);
            float alpha = (float) Math.sin(Math.PI * age) * (0.5F + 0.15F * fade);
            float size = 0.026F + 0.016F * (0.5F + 0.5F * (float) Math.sin(flake * 4));
            for (int spoke = 0; spoke < 3; spoke++) {
                float spin = spoke * (float) Math.PI / 3.0F + angle;
                Vector3f offset = new Vector3f((float) Math.cos(spin) * size,
                        (float) Math.sin(spin) * size, (float) Math.sin(spin + angle) * size * 0.30F);
                line(m, buffer, new Vector3f(center).sub(offset), new Vector3f(center).add(offset),
                        0.0030F, 0.85F, 0.96F, 1.0F, alpha);
            }
        }
    }

    private static Vector3f polar(float angle, float radius, float height) {
        return new Vector3f((float) Math.cos(angle) * radius, height,
                (float) Math.sin(angle) * radius);
    }

    /**
     * Builds a hexagonal double pyramid: a tip at length along the axis, a base at 0.7 × length
     * behind the center, and a six-point rim around the center.
     */
    private static void crystal(Matrix4f m, class_4588 buffer, Vector3f center, Vector3f axis,
                                float length, float radius, float red, float green, float blue,
                                float alpha) {
        if (alpha <= 0.001F || radius <= 0.0001F) return;
        Vector3f across = perpendicular(axis);
        Vector3f normal = new Vector3f(axis).cross(across).normalize();
        Vector3f tip = new Vector3f(center).fma(length, axis);
        Vector3f base = new Vector3f(center).fma(-length * 0.70F, axis);
        Vector3f[] rim = new Vector3f[6];
        for (int face = 0; face < 6; face++) {
            float angle = face * TAU / 6.0F;
            rim[face] = new Vector3f(center)
                    .fma((float) Math.cos(angle) * radius, across)
                    .fma((float) Math.sin(angle) * radius, normal);
        }
        for (int face = 0; face < 6; face++) {
            // Brightens each face slightly by index to fake directional shading.
            float light = 0.62F + face * 0.075F;
            Vector3f a = rim[face];
            Vector3f b = rim[(face + 1) % 6];
            // Each triangle is sent as a quad with its last vertex repeated.
            quad(m, buffer, tip, a, b, b, red * light, green * light, blue, alpha);
            quad(m, buffer, base, b, a, a, Math.min(1.0F, red * light + 0.16F),
                    Math.min(1.0F, green * light + 0.13F), blue, alpha);
        }
    }

    /**
     * Crosses with the x axis when the direction is nearly vertical, because crossing with the y
     * axis would then give a near-zero vector.
     */
    private static Vector3f perpendicular(Vector3f direction) {
        return new Vector3f(direction).cross(Math.abs(direction.y) > 0.9F
                ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F)).normalize();
    }

    /**
     * Draws a line as two crossed quads, offset by width along two directions perpendicular to the
     * line, so it reads as a thin rod from most views.
     */
    private static void line(Matrix4f m, class_4588 buffer, Vector3f start, Vector3f end,
                             float width, float red, float green, float blue, float alpha) {
        if (alpha <= 0.001F) return;
        Vector3f axis = new Vector3f(end).sub(start).normalize();
        Vector3f across = perpendicular(axis).mul(width);
        Vector3f normal = new Vector3f(axis).cross(across).normalize().mul(width);
        for (Vector3f offset : new Vector3f[]{across, normal}) {
            quad(m, buffer, new Vector3f(start).sub(offset), new Vector3f(end).sub(offset),
                    new Vector3f(end).add(offset), new Vector3f(start).add(offset),
                    red, green, blue, alpha);
        }
    }

    private static void quad(Matrix4f m, class_4588 buffer, Vector3f a, Vector3f b, Vector3f c,
                             Vector3f d, float red, float green, float blue, float alpha) {
        vertex(m, buffer, a, red, green, blue, alpha);
        vertex(m, buffer, b, red, green, blue, alpha);
        vertex(m, buffer, c, red, green, blue, alpha);
        vertex(m, buffer, d, red, green, blue, alpha);
    }

    private static void vertex(Matrix4f m, class_4588 buffer, Vector3f point, float red,
                               float green, float blue, float alpha) {
        buffer.method_22918(m, point.x, point.y, point.z).method_22915(red, green, blue,
                alpha);
    }

    private static double fract(double value) { return value - Math.floor(value); }

    /**
     * Clamped smoothstep: returns 0 below from, 1 above to, and eases between them. A value
     * halfway between gives 0.5. from and to must differ.
     */
    private static float smooth(float from, float to, float value) {
        float t = Math.max(0.0F, Math.min(1.0F, (value - from) / (to - from)));
        return t * t * (3.0F - 2.0F * t);
    }
}
