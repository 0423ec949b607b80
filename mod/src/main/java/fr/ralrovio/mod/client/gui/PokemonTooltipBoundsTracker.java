/*
 * Keeps the box of the most recently drawn tooltip together with the mouse position and capture
 * time, so other code can place things around it. The drawing-time capture measures and positions
 * the components, adds the border and hands the result to the plain capture. withoutCapture can
 * suppress that capture while other drawing runs. getRecent returns the box only while it is at
 * most 100 ms old and the mouse has moved no more than 2 px.
 */
package fr.ralrovio.mod.client.gui;

import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Vector2ic;

public final class PokemonTooltipBoundsTracker {
    private static final long MAX_AGE_MS = 100L;
    private static PokemonInventoryPreviewRenderer.TooltipBounds bounds;
    private static int mouseX;
    private static int mouseY;
    private static long capturedAt;
    /**
     * withoutCapture restores this flag rather than clearing it, so nested calls keep capture
     * suppressed until the outermost call ends.
     */
    private static boolean captureSuppressed;

    private PokemonTooltipBoundsTracker() {
    }

    public static void capture(PokemonInventoryPreviewRenderer.TooltipBounds capturedBounds, int capturedMouseX, int capturedMouseY) {
        if (captureSuppressed) {
            return;
        }

        bounds = capturedBounds;
        mouseX = capturedMouseX;
        mouseY = capturedMouseY;
        capturedAt = System.currentTimeMillis();
    }

    /**
     * Called by DrawContextTooltipBoundsMixin as a tooltip is drawn: sizes and places it as the
     * game does and captures its box, border included (4 px around the content).
     */
    public static void capture(class_332 context, class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 positioner) {
        if (components.isEmpty()) {
            return;
        }

        int width = 0;
        // Example: one component of height 10 gives a height of 8, while two components of heights
        // 10 and 12 give 22; the width is that of the widest component.
        int height = components.size() == 1 ? -2 : 0;
        for (class_5684 component : components) {
            width = Math.max(width, component.method_32664(textRenderer));
            height += component.method_32661();
        }
        Vector2ic position = positioner.method_47944(context.method_51421(), context.method_51443(), x, y, width, height);
        // The box grows by 4 on every side, and the unadjusted x and y are kept as the mouse
        // position that getRecent compares against.
        capture(new PokemonInventoryPreviewRenderer.TooltipBounds(position.x() - 4, position.y() - 4, width + 8, height + 8), x, y);
    }

    public static void withoutCapture(Runnable action) {
        boolean previousCaptureSuppressed = captureSuppressed;
        captureSuppressed = true;
        try {
            action.run();
        } finally {
            captureSuppressed = previousCaptureSuppressed;
        }
    }

    public static PokemonInventoryPreviewRenderer.TooltipBounds getRecent(int currentMouseX, int currentMouseY) {
        if (bounds == null || System.currentTimeMillis() - capturedAt > MAX_AGE_MS) {
            return null;
        }

        // Example: after a capture at (100, 100), a query at (102, 99) returns the box, while a
        // query at (103, 100) gets null.
        if (Math.abs(currentMouseX - mouseX) > 2 || Math.abs(currentMouseY - mouseY) > 2) {
            return null;
        }

        return bounds;
    }
}
