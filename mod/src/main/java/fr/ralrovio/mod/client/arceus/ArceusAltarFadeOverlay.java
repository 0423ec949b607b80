/*
 * Draws a timed white screen overlay on the client. start() turns a payload's tick counts into
 * millisecond phases of 50 ms per tick and stamps the wall-clock start time. Each render() call
 * reads elapsed real time, picks fade-in, hold or fade-out, and derives an overall alpha from it.
 * drawCornerFade() then paints a grid of white cells whose opacity rises toward the nearest screen
 * corner. All timing state is static and shared, so a new start() replaces any fade already
 * running.
 */
package fr.ralrovio.mod.client.arceus;

import fr.ralrovio.mod.common.packet.server.ArceusAltarFadePayload;

import net.minecraft.class_332;
import net.minecraft.class_9779;

/** Client-side white fade overlay, strongest toward the screen corners. */
public final class ArceusAltarFadeOverlay {

    private static final long TICK_MS = 50L;
    private static final int GRADIENT_STEPS = 18;

    /**
     * Zero means idle. render() draws nothing until start() sets this, and it resets the value to
     * zero once the fade has finished.
     */
    private static long startedAtMs;
    private static long fadeInMs;
    private static long holdMs;
    private static long fadeOutMs;
    private static long totalMs;

    private ArceusAltarFadeOverlay() {
    }

    public static void start(ArceusAltarFadePayload payload) {
        if (payload == null) return;
        fadeInMs = Math.max(0L, payload.fadeInTicks() * TICK_MS);
        holdMs = Math.max(0L, payload.holdTicks() * TICK_MS);
        fadeOutMs = Math.max(0L, payload.fadeOutTicks() * TICK_MS);
        // Keeps the total at least one tick, so a payload with every phase at zero still ends
        // cleanly after 50 ms without drawing anything.
        totalMs = Math.max(TICK_MS, fadeInMs + holdMs + fadeOutMs);
        startedAtMs = System.currentTimeMillis();
    }

    public static void render(class_332 context, class_9779 tickCounter) {
        if (startedAtMs <= 0L || context == null) return;

        long elapsed = System.currentTimeMillis() - startedAtMs;
        if (elapsed >= totalMs) {
            startedAtMs = 0L;
            return;
        }

        float alpha;
        // Linear ramp. With fadeIn of 20 ticks (1000 ms) and 250 ms elapsed, alpha is 0.25.
        if (fadeInMs > 0L && elapsed < fadeInMs) {
            alpha = (float) elapsed / fadeInMs;
        } else if (elapsed < fadeInMs + holdMs) {
            alpha = 1.0f;
        } else if (fadeOutMs > 0L) {
            long fadeOutElapsed = elapsed - fadeInMs - holdMs;
            alpha = 1.0f - (float) fadeOutElapsed / fadeOutMs;
        } else {
            alpha = 0.0f;
        }

        int alphaByte = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        // Skips drawing when alpha rounds to 0 of 255.
        if (alphaByte <= 0) return;

        drawCornerFade(context, alpha);
    }

    private static void drawCornerFade(class_332 context, float alpha) {
        int width = context.method_51421();
        int height = context.method_51443();
        if (width <= 0 || height <= 0) return;

        // Near full opacity a single opaque rectangle covers the screen, which skips the cell
        // grid.
        if (alpha >= 0.98f) {
            context.method_25294(0, 0, width, height, 0xFFFFFFFF);
            return;
        }

        int columns = GRADIENT_STEPS;
        // Rows follow the aspect ratio so cells stay roughly square. At 480x270, rows = round(18 *
        // 0.5625) = 10 and cells are ceil(26.67) = 27 px on both sides, with the last cells
        // clipped to the screen edge.
        int rows = Math.max(1, Math.round(columns * ((float) height / (float) width)));
        int cellWidth = Math.max(1, (int) Math.ceil(width / (double) columns));
        int cellHeight = Math.max(1, (int) Math.ceil(height / (double) rows));

        double maxDistance = Math.hypot(width * 0.5d, height * 0.5d);
        for (int row = 0; row < rows; row++) {
            int y1 = row * cellHeight;
            int y2 = Math.min(height, y1 + cellHeight);
            double centerY = (y1 + y2) * 0.5d;
            for (int column = 0; column < columns; column++) {
                int x1 = column * cellWidth;
                int x2 = Math.min(width, x1 + cellWidth);
                double centerX = (x1 + x2) * 0.5d;

                double nearestCornerDistance = nearestCornerDistance(centerX, centerY, width, height);
                // Strength is 0 at the screen centre, whose corner distance equals maxDistance,
                // and nears 1 close to a corner. Squaring it concentrates the whiteness at the
                // corners.
                double cornerStrength = 1.0d - Math.min(1.0d, nearestCornerDistance / maxDistance);
                double easedCornerStrength = cornerStrength * cornerStrength;
                // A cell's alpha ranges from 0.68 of the overall alpha at the centre up to the
                // full alpha at the corners.
                float cellAlpha = (float) Math.min(1.0d, alpha * (0.68d + 0.32d * easedCornerStrength));

                int cellAlphaByte = Math.max(0, Math.min(255, Math.round(cellAlpha * 255.0f)));
                if (cellAlphaByte <= 0) continue;
                context.method_25294(x1, y1, x2, y2, (cellAlphaByte << 24) | 0xFFFFFF);
            }
        }
    }

    /**
     * Returns the distance from a point to whichever of the four screen corners is closest.
     */
    private static double nearestCornerDistance(double x, double y, int width, int height) {
        double topLeft = Math.hypot(x, y);
        double topRight = Math.hypot(width - x, y);
        double bottomLeft = Math.hypot(x, height - y);
        double bottomRight = Math.hypot(width - x, height - y);
        return Math.min(Math.min(topLeft, topRight), Math.min(bottomLeft, bottomRight));
    }
}
