/*
 * Maps a click on the rotated player model in the wardrobe view to a body region, and gives each
 * region's on-screen marker position. Each constant holds an id, an armor slot, a skin-layer
 * value, a box in model units and its cosmetic slots; y runs downward from -8 at the head top to
 * 24 at the soles. pick turns the click into a horizontal ray, rotated by the yaw, and keeps the
 * nearest box it enters. marker and visible use the same yaw convention.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticSlot;

import net.minecraft.class_1664;

/** Body regions of the player model clickable directly in the wardrobe view. */
enum WardrobeBodyRegion {
    HEAD("head", 0, class_1664.field_7563, -4F, -8F, -4F, 4F, 0F, 4F, PlayerCosmeticSlot.HAT, PlayerCosmeticSlot.MASK),
    TORSO("torso", 1, class_1664.field_7564, -4F, 0F, -2F, 4F, 12F, 2F),
    LEFT_ARM("left_arm", 1, class_1664.field_7568, 4F, 0F, -2F, 8F, 12F, 2F),
    RIGHT_ARM("right_arm", 1, class_1664.field_7570, -8F, 0F, -2F, -4F, 12F, 2F),
    LEFT_LEG("left_leg", 2, class_1664.field_7566, 0F, 12F, -2F, 4F, 20F, 2F),
    RIGHT_LEG("right_leg", 2, class_1664.field_7565, -4F, 12F, -2F, 0F, 20F, 2F),
    FEET("feet", 3, null, -4F, 20F, -2F, 4F, 24F, 2F),
    BACK("back", 1, class_1664.field_7559, -4F, 0F, -2F, 4F, 12F, 2F, PlayerCosmeticSlot.BACK, PlayerCosmeticSlot.TAIL),
    /**
     * Its box has zero size, and facesCamera excludes it, so it is never picked or shown as
     * visible.
     */
    AURA("aura", -1, null, 0F, 0F, 0F, 0F, 0F, 0F, PlayerCosmeticSlot.AURA);

    final String id;
    /** Armor slot index: 0 head, 1 chest, 2 legs, 3 feet; -1 for none. */
    final int armorSlot;
    final class_1664 skinLayer;
    final PlayerCosmeticSlot[] cosmetics;
    private final float x0;
    private final float y0;
    private final float z0;
    private final float x1;
    private final float y1;
    private final float z1;

    WardrobeBodyRegion(String id, int armorSlot, class_1664 skinLayer, float x0, float y0, float z0,
                       float x1, float y1, float z1, PlayerCosmeticSlot... cosmetics) {
        this.id = id;
        this.armorSlot = armorSlot;
        this.skinLayer = skinLayer;
        this.cosmetics = cosmetics;
        this.x0 = x0; this.y0 = y0; this.z0 = z0;
        this.x1 = x1; this.y1 = y1; this.z1 = z1;
    }

    /**
     * TORSO and BACK share one box, so only one of them is ever eligible: TORSO when cos is at
     * least 0 (yaw 180 gives cos 1), and BACK otherwise.
     */
    private boolean facesCamera(double cos) {
        return this != AURA && (this != BACK || cos < 0D) && (this != TORSO || cos >= 0D);
    }

    /** Intersects the clicked camera ray with the rotated model boxes. */
    static WardrobeBodyRegion pick(double mouseX, double mouseY, float yawDegrees, float originX, float originY, float scale) {
        double yaw = Math.toRadians(yawDegrees - 180F);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double localX = (mouseX - originX) / scale;
        // Adding 24 maps the screen origin to the soles; a click 12·scale above the origin gives
        // localY 12, the waist.
        double localY = (mouseY - originY) / scale + 24D;
        WardrobeBodyRegion best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (WardrobeBodyRegion region : values()) {
            // The ray only varies in x and z, so height is settled by this range test alone.
            if (!region.facesCamera(cos) || localY < region.y0 || localY > region.y1) continue;
            // The ray starts at (localX·cos, localX·sin) and moves along (-sin, cos); clipping it
            // against the x and z ranges gives its entry and exit distances.
            double[] x = interval(localX * cos, -sin, region.x0, region.x1);
            double[] z = interval(localX * sin, cos, region.z0, region.z1);
            double entry = Math.max(x[0], z[0]);
            double exit = Math.min(x[1], z[1]);
            // An empty overlap (entry > exit) or a farther entry leaves the current best in place.
            if (!(entry <= exit && entry < bestDistance)) continue;
            bestDistance = entry;
            best = region;
        }
        return best;
    }

    /** Returns the region marker in screen coordinates. */
    float[] marker(float yawDegrees, float originX, float originY, float scale) {
        double yaw = Math.toRadians(yawDegrees - 180F);
        // Rotates the box centre by the yaw onto the screen x axis; y maps back by subtracting 24.
        float localX = (float) (Math.cos(yaw) * ((x0 + x1) / 2D) + Math.sin(yaw) * ((z0 + z1) / 2D));
        return new float[]{originX + localX * scale, originY + ((y0 + y1) / 2F - 24F) * scale};
    }

    boolean visible(float yawDegrees) {
        return facesCamera(Math.cos(Math.toRadians(yawDegrees - 180F)));
    }

    /**
     * When the direction is near zero, the result is either an unbounded interval (start inside
     * the range) or a reversed one that can never overlap.
     */
    private static double[] interval(double origin, double direction, double min, double max) {
        if (Math.abs(direction) < 0.00001D) {
            return origin >= min && origin <= max ? new double[]{Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY}
                : new double[]{Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        }
        double a = (min - origin) / direction;
        double b = (max - origin) / direction;
        return new double[]{Math.min(a, b), Math.max(a, b)};
    }
}
