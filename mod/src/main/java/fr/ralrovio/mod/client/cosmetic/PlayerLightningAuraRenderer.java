/*
 * Draws flickering blue-white lightning bolts from ten anchor points, taken either from a posed
 * player model or from fixed preview anchors. renderPlayer derives the anchors from model parts
 * and a seed from the player, while renderPreview uses constant anchors and a constant seed. Both
 * pass them to render, which times a burst for each anchor from a tick count, seeds its shape, and
 * builds one main bolt and two branches through path. drawPath then stacks three glow passes of
 * square tubes per segment, which drawSegment and vertex write into one shared buffer.
 */
package fr.ralrovio.mod.client.cosmetic;

import java.util.Random;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;

import org.joml.Matrix4f;
import org.joml.Vector3f;

final class PlayerLightningAuraRenderer {
    private static final class_1921 LIGHTNING = class_1921.method_24049(
            "ralrovio_player_lightning",
            class_290.field_1576,
            class_293.class_5596.field_27382,
            4096,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29429)
                    .method_23615(class_4668.field_21367)
                    .method_23603(class_4668.field_21345)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false));
    private static final long PREVIEW_SEED = 12630814L;
    /**
     * Ten anchors in the same origin-based, flipped frame that root produces, listed in the same
     * slot order as the model-derived anchors so each slot keeps its timing offset.
     */
    private static final Vector3f[] PREVIEW_ROOTS = new Vector3f[] {
            new Vector3f(-0.43F, 1.40F, 0.00F), new Vector3f(0.43F, 1.40F, 0.00F),
            new Vector3f(-0.43F, 0.83F, -0.08F), new Vector3f(0.43F, 0.83F, -0.08F),
            new Vector3f(-0.14F, 1.16F, -0.14F), new Vector3f(0.14F, 0.94F, -0.14F),
            new Vector3f(-0.23F, 0.40F, 0.00F), new Vector3f(0.23F, 0.40F, 0.00F),
            new Vector3f(-0.26F, 1.69F, 0.00F), new Vector3f(0.26F, 1.69F, 0.00F)
    };

    private PlayerLightningAuraRenderer() {
    }

    static void renderPlayer(class_4587 matrices, class_4597 vertexConsumers, class_591<class_742> model,
            class_742 player, float tickDelta, boolean preview) {
        // Each entry is an offset near one model part, converted by root; the index sets that
        // slot's timing and random stream in render.
        Vector3f[] roots = new Vector3f[] {
                root(model.field_27433, 0.12F, 0.0F, 0.0F), root(model.field_3401, -0.12F, 0.0F, 0.0F),
                root(model.field_27433, 0.12F, 0.57F, -0.08F), root(model.field_3401, -0.12F, 0.57F, -0.08F),
                root(model.field_3391, 0.14F, 0.34F, -0.14F), root(model.field_3391, -0.14F, 0.56F, -0.14F),
                root(model.field_3397, 0.11F, 0.35F, 0.0F), root(model.field_3392, -0.11F, 0.35F, 0.0F),
                root(model.field_3398, 0.26F, -0.19F, 0.0F), root(model.field_3398, -0.26F, -0.19F, 0.0F)
        };
        double ticks = preview ? previewTicks() : player.field_6012 + tickDelta;
        // Player bursts are keyed to the XOR of the two 64-bit halves from method_5667, so each
        // player keeps a stable pattern.
        long seed = preview ? PREVIEW_SEED
                : player.method_5667().getMostSignificantBits() ^ player.method_5667().getLeastSignificantBits();
        matrices.method_22903();
        try {
            // Roots are expressed in model space: move back to the entity origin and flip the model axes.
            matrices.method_46416(0.0F, 1.5F, 0.0F);
            // Together with the translate above, this maps (X, Y, Z) to (-X, 1.5 - Y, Z), which
            // undoes root: a local point (0.2, 0.3, 0) becomes anchor (-0.2, 1.2, 0) and is drawn
            // back at (0.2, 0.3, 0).
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
            render(matrices, vertexConsumers, roots, ticks, seed);
        } finally {
            // Runs even if render throws, so the call made before the try is always matched.
            matrices.method_22909();
        }
    }

    static void renderPreview(class_4587 matrices, class_4597 vertexConsumers) {
        render(matrices, vertexConsumers, PREVIEW_ROOTS, previewTicks(), PREVIEW_SEED);
    }

    private static double previewTicks() {
        // One unit per 50 ms of System.nanoTime, so previews animate without a player.
        return System.nanoTime() / 50_000_000.0D;
    }

    private static Vector3f root(class_630 part, float x, float y, float z) {
        class_4587 transforms = new class_4587();
        part.method_22703(transforms);
        Vector3f local = new Vector3f(x, y, z).mulPosition(transforms.method_23760().method_23761());
        // Puts the point in the frame where render's height clamps apply, with y measured up from
        // the entity origin.
        return new Vector3f(-local.x, 1.5F - local.y, local.z);
    }

    private static void render(class_4587 matrices, class_4597 vertexConsumers, Vector3f[] roots, double ticks, long seed) {
        class_4588 buffer = vertexConsumers.getBuffer(LIGHTNING);
        Matrix4f matrix = matrices.method_23760().method_23761();
        for (int limb = 0; limb < roots.length; limb++) {
            // Per-slot phase offset: limb * 1.73 plus floorMod(seed, 23), which stays in 0..22
            // even for a negative seed.
            double clock = ticks + limb * 1.73D + Math.floorMod(seed, 23);
            double interval = 10.0D + limb % 3;
            // Example for limb 0 (interval 10, duration 3.6): clock 23.0 gives cycle 2 and age
            // 3.0, so it draws; clock 25.0 gives age 5.0, so the slot is skipped.
            long cycle = (long) Math.floor(clock / interval);
            float age = (float) (clock - cycle * interval);
            float duration = 3.6F + (limb % 3) * 0.45F;
            if (age >= duration) {
                continue;
            }
            // Each burst gets its own deterministic shape from the seed, the slot and the cycle number.
            Random random = new Random(seed ^ ((limb + 1L) * 0x9E3779B97F4A7C15L) ^ (cycle * 7146057691288625177L));
            // Full brightness for 1.4 ticks, a dip to 0.45 until 2.0, then a linear fade from 0.85
            // to 0 at duration; limb 0 at age 2.8 gives 0.85 * 0.8 / 1.6 = 0.425.
            float intensity = age < 1.4F ? 1.0F
                : age < 2.0F ? 0.45F
                : 0.85F * (duration - age) / (duration - 2.0F);
            Vector3f root = roots[limb];
            // Points outward along the anchor's horizontal bearing, jittered by up to 0.65 radians
            // either way. The order of the random draws fixes each shape, so reordering them
            // changes every burst.
            float angle = (float) Math.atan2(root.z, root.x) + (random.nextFloat() - 0.5F) * 1.3F;
            Vector3f direction = new Vector3f((float) Math.cos(angle), (random.nextFloat() - 0.5F) * 0.95F,
                (float) Math.sin(angle)).normalize();
            float length = 0.60F + random.nextFloat() * 0.55F;
            Vector3f end = new Vector3f(direction).mul(length).add(root);
            end.y = Math.max(0.06F, Math.min(2.15F, end.y));
            Vector3f[] bolt = path(root, end, 7, 0.13F, random);
            drawPath(matrix, buffer, bolt, 1.0F, intensity);
            for (int side = 0; side < 2; side++) {
                // Branches fork from the fourth and sixth of the bolt's eight points; side 0 leans
                // upward and side 1 downward.
                Vector3f start = bolt[3 + side * 2];
                Vector3f branchDirection = new Vector3f(direction).add((random.nextFloat() - 0.5F) * 1.5F,
                    (side == 0 ? 1 : -1) * (0.50F + random.nextFloat() * 0.45F),
                    (random.nextFloat() - 0.5F) * 1.5F).normalize();
                // mul changes branchDirection itself, and that same vector becomes the branch end.
                Vector3f branchEnd = branchDirection.mul(0.23F + random.nextFloat() * 0.23F).add(start);
                branchEnd.y = Math.max(0.04F, Math.min(2.20F, branchEnd.y));
                drawPath(matrix, buffer, path(start, branchEnd, 3, 0.065F, random), 0.55F, intensity);
            }
        }
    }

    private static Vector3f[] path(Vector3f from, Vector3f to, int segments, float spread, Random random) {
        // Returns segments + 1 points whose ends are the given vectors themselves; each inner
        // point sits on the straight line at index / segments, shifted by up to spread on each
        // axis.
        Vector3f[] points = new Vector3f[segments + 1];
        points[0] = from;
        points[segments] = to;
        for (int index = 1; index < segments; index++) {
            float progress = index / (float) segments;
            Vector3f point = new Vector3f(from).lerp(to, progress).add(
                (random.nextFloat() - 0.5F) * spread * 2.0F,
                (random.nextFloat() - 0.5F) * spread * 2.0F,
                (random.nextFloat() - 0.5F) * spread * 2.0F);
            points[index] = point;
        }
        return points;
    }

    private static void drawPath(Matrix4f matrix, class_4588 buffer, Vector3f[] points, float width, float alpha) {
        // Outer glow, mid glow and bright core: radius, red, green, blue, alpha.
        float[][] layers = {
                {0.048F, 0.10F, 0.35F, 1.0F, 0.10F},
                {0.022F, 0.25F, 0.72F, 1.0F, 0.30F},
                {0.007F, 0.90F, 0.97F, 1.0F, 0.95F}
        };
        for (float[] layer : layers) {
            for (int index = 0; index < points.length - 1; index++) {
                // Thins toward the tip: with eight points, segment 0 keeps the full radius and
                // segment 6 keeps about 0.49 of it.
                float taper = 1.0F - 0.60F * index / (points.length - 1);
                drawSegment(matrix, buffer, points[index], points[index + 1], layer[0] * width * taper,
                    layer[1], layer[2], layer[3], layer[4] * alpha);
            }
        }
    }

    private static void drawSegment(Matrix4f matrix, class_4588 buffer, Vector3f from, Vector3f to,
            float radius, float red, float green, float blue, float alpha) {
        Vector3f direction = new Vector3f(to).sub(from).normalize();
        // Uses world Y as the helper axis unless the segment is nearly vertical, where that cross
        // product would be near zero.
        Vector3f side = new Vector3f(direction).cross(Math.abs(direction.y) > 0.9F ? new Vector3f(1.0F, 0.0F, 0.0F) : new Vector3f(0.0F, 1.0F, 0.0F)).normalize().mul(radius);
        Vector3f up = new Vector3f(direction).cross(side).normalize().mul(radius);
        // Square corners side ± up, in order around the axis so that each consecutive pair forms
        // one face of the tube.
        Vector3f[] offsets = {
                new Vector3f(side).add(up), new Vector3f(side).sub(up),
                new Vector3f(side).negate().sub(up), new Vector3f(side).negate().add(up)
        };
        // Four vertices per face, so each segment writes 16 vertices per glow layer.
        for (int face = 0; face < 4; face++) {
            Vector3f a = offsets[face];
            Vector3f b = offsets[(face + 1) % 4];
            vertex(matrix, buffer, from, a, red, green, blue, alpha);
            vertex(matrix, buffer, to, a, red, green, blue, alpha);
            vertex(matrix, buffer, to, b, red, green, blue, alpha);
            vertex(matrix, buffer, from, b, red, green, blue, alpha);
        }
    }

    private static void vertex(Matrix4f matrix, class_4588 buffer, Vector3f point, Vector3f offset,
            float red, float green, float blue, float alpha) {
        buffer.method_22918(matrix, point.x + offset.x, point.y + offset.y, point.z + offset.z)
                .method_22915(red, green, blue, alpha);
    }
}
