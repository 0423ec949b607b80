package fr.ralrovio.mod.client.gui;

/**
 * Holds the bounds of the last captured tooltip. They are valid only for 100 ms and while the
 * mouse stays within 2 px of where they were captured.
 */
public final class PokemonTooltipBoundsTracker {
    private static final long MAX_AGE_MS = 100L;
    private static PokemonInventoryPreviewRenderer.TooltipBounds bounds;
    private static int mouseX;
    private static int mouseY;
    private static long capturedAt;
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

    public static void withoutCapture(Runnable action) {
        // The previous flag is restored instead of false, so nested calls stay suppressed until
        // the outermost call returns.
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

        // A mouse that has moved more than 2 px on either axis means the stored tooltip no longer
        // matches the hover.
        if (Math.abs(currentMouseX - mouseX) > 2 || Math.abs(currentMouseY - mouseY) > 2) {
            return null;
        }

        return bounds;
    }
}
