/*
 * Drives a timed orbit around a centre point. fly records the start bearing taken from the from
 * position and the scaled radius and height ranges. frame, called each render, turns the elapsed
 * time into a camera position and look direction. presence fades the camera's weight in over the
 * first fifth of the flight and out over the last, and frame blends between the player's own view
 * and the orbit by that weight. The flight ends when frame sees progress reach 1 or when stop is
 * called.
 */
package fr.ralrovio.mod.client.raid;

import net.minecraft.class_1297;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

// Cinematic camera: orbits a center point for a set time and blends in and out of the player's
// own view at both ends.
public final class RaidCinematicCamera {

    // Fraction of the cutscene spent easing in and out of the orbit.
    private static final double EASE_SHARE = 0.2D;

    private boolean active;
    private long start;
    private long duration;
    private class_243 center = class_243.field_1353;
    private double startAngle;
    private double sweep;
    private double radiusFrom;
    private double radiusTo;
    private double heightFrom;
    private double heightTo;

    public record Frame(double x, double y, double z, float yaw, float pitch) { }

    void fly(long now, long duration, class_243 center, class_243 from, double scale, double sweepDegrees,
             double radiusFrom, double radiusTo, double heightFrom, double heightTo) {
        this.active = true;
        this.start = now;
        // The duration is at least 1 so progress never divides by zero.
        this.duration = Math.max(1L, duration);
        this.center = center;
        // The bearing of from in the XZ plane, taken with atan2(dz, dx) to match the cosine for x
        // and sine for z that frame uses.
        this.startAngle = Math.atan2(from.field_1350 - center.field_1350, from.field_1352 - center.field_1352);
        this.sweep = Math.toRadians(sweepDegrees);
        // scale stretches the radius and height ranges alike but not the sweep.
        this.radiusFrom = scale * radiusFrom;
        this.radiusTo = scale * radiusTo;
        this.heightFrom = scale * heightFrom;
        this.heightTo = scale * heightTo;
    }

    void stop() {
        this.active = false;
    }

    boolean active() {
        return this.active;
    }

    // 0 off, 1 flying; eases at both ends so the takeover never pops.
    float presence(long now) {
        if (!this.active) {
            return 0F;
        }
        double progress = (double) (now - this.start) / this.duration;
        // Distance to the nearer end divided by EASE_SHARE, clamped and smoothed: progress 0.1
        // gives 0.5, smoothed to 0.5, and anything from 0.2 to 0.8 gives 1.
        return (float) smooth(class_3532.method_15350(Math.min(progress, 1D - progress) / EASE_SHARE, 0D, 1D));
    }

    Frame frame(long now, class_243 playerPos, float playerYaw, float playerPitch) {
        if (!this.active) {
            return null;
        }
        double progress = (double) (now - this.start) / this.duration;
        // Reaching the end switches the camera off here, so callers get null and keep the player's
        // view.
        if (progress >= 1D) {
            this.active = false;
            return null;
        }
        // Angle, radius and height all follow the same smoothed progress, so the orbit starts and
        // stops gently.
        double e = smooth(progress);
        double angle = this.startAngle + this.sweep * e;
        double radius = class_3532.method_16436(e, this.radiusFrom, this.radiusTo);
        double height = class_3532.method_16436(e, this.heightFrom, this.heightTo);

        // If a block is in the way, the camera stops just short of it.
        class_243 wanted = clip(new class_243(
                this.center.field_1352 + Math.cos(angle) * radius,
                this.center.field_1351 + height,
                this.center.field_1350 + Math.sin(angle) * radius));

        double dx = this.center.field_1352 - wanted.field_1352;
        double dy = this.center.field_1351 - wanted.field_1351;
        double dz = this.center.field_1350 - wanted.field_1350;
        // Yaw and pitch aim from the clipped position back at the centre, so the boss stays in
        // view even when a block shortened the distance.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));

        double presence = presence(now);
        // Position moves linearly from the player's toward the orbit's by presence; yaw blends
        // over the wrapped difference so it turns the short way, e.g. from 170 toward -170 it
        // covers 20 degrees, not 340.
        return new Frame(
                class_3532.method_16436(presence, playerPos.field_1352, wanted.field_1352),
                class_3532.method_16436(presence, playerPos.field_1351, wanted.field_1351),
                class_3532.method_16436(presence, playerPos.field_1350, wanted.field_1350),
                playerYaw + class_3532.method_15393(yaw - playerYaw) * (float) presence,
                class_3532.method_16439((float) presence, playerPitch, pitch));
    }

    /**
     * Traces from the centre to the wanted spot as the current camera entity; with no world or no
     * camera entity the spot is returned unclipped.
     */
    private class_243 clip(class_243 wanted) {
        class_310 client = class_310.method_1551();
        class_1297 viewer = client.field_1719;
        if (client.field_1687 == null || viewer == null) {
            return wanted;
        }
        class_3965 hit = client.field_1687.method_17742(new class_3959(this.center, wanted,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, viewer));
        if (hit.method_17783() == class_239.class_240.field_1333) {
            return wanted;
        }
        // On a hit, the camera is placed 0.6 blocks back from the hit point toward the centre.
        return hit.method_17784().method_1019(this.center.method_1020(hit.method_17784()).method_1029().method_1021(0.6D));
    }

    /**
     * Smoothstep shared by the orbit progress and the presence weight.
     */
    private static double smooth(double t) {
        return t * t * (3D - 2D * t);
    }
}
