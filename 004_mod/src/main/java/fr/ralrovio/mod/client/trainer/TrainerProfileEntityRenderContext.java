/*
 * Counts nested begin and end calls per thread, so labels stay suppressed until the outermost
 * section ends.
 */
package fr.ralrovio.mod.client.trainer;

/**
 * Per-thread nesting counter that marks when entity labels should be suppressed.
 */
public final class TrainerProfileEntityRenderContext {
    private static final ThreadLocal<Integer> LABEL_SUPPRESSION_DEPTH = ThreadLocal.withInitial(() -> 0);

    private TrainerProfileEntityRenderContext() {
    }

    public static void beginLabelSuppression() {
        LABEL_SUPPRESSION_DEPTH.set(LABEL_SUPPRESSION_DEPTH.get() + 1);
    }

    public static void endLabelSuppression() {
        // Removing the value at zero or below resets the thread's depth, so an unmatched end call
        // leaves it at zero instead of going negative.
        int depth = LABEL_SUPPRESSION_DEPTH.get() - 1;
        if (depth <= 0) {
            LABEL_SUPPRESSION_DEPTH.remove();
        } else {
            LABEL_SUPPRESSION_DEPTH.set(depth);
        }
    }

    public static boolean isLabelSuppressed() {
        return LABEL_SUPPRESSION_DEPTH.get() > 0;
    }
}
