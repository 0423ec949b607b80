/*
 * Holds per-thread render flags that callers bracket with begin and end calls around entity
 * drawing: a wardrobe skin layer mask stack, a label suppression depth counter and a cosmetic
 * preview stack. Nested begins shadow outer values, and each end restores the outer one, so begins
 * and ends must pair up on the same thread. Once a stack empties or the depth drops to zero, the
 * thread-local value is removed.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.cosmetic.CosmeticPreviewAnimation;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

public final class TrainerProfileEntityRenderContext {
    private static final ThreadLocal<Integer> LABEL_SUPPRESSION_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<Deque<Integer>> WARDROBE_SKIN_PREVIEW = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<CosmeticPreview>> COSMETIC_PREVIEW_STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private TrainerProfileEntityRenderContext() {}

    public static void beginWardrobeSkinPreview(int mask) {
        WARDROBE_SKIN_PREVIEW.get().push(mask);
    }

    /**
     * An unmatched end is harmless: popping an empty stack is skipped, and the empty deque is
     * still cleared.
     */
    public static void endWardrobeSkinPreview() {
        Deque<Integer> masks = WARDROBE_SKIN_PREVIEW.get();
        if (!masks.isEmpty()) masks.pop();
        if (masks.isEmpty()) WARDROBE_SKIN_PREVIEW.remove();
    }

    /**
     * Returns -1 when no preview is active; otherwise it returns the innermost mask.
     */
    public static int wardrobeSkinLayers() {
        Integer mask = WARDROBE_SKIN_PREVIEW.get().peek();
        return mask == null ? -1 : mask;
    }

    public static void beginLabelSuppression() {
        LABEL_SUPPRESSION_DEPTH.set(LABEL_SUPPRESSION_DEPTH.get() + 1);
    }

    /**
     * Depth is counted so nested suppressions keep labels hidden until the outermost end; an extra
     * end resets to the initial zero instead of going negative.
     */
    public static void endLabelSuppression() {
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

    public static void beginCosmeticPreview(String cosmeticId) {
        beginCosmeticPreview(cosmeticId, CosmeticPreviewAnimation.IDLE);
    }

    public static void beginCosmeticPreview(String cosmeticId, CosmeticPreviewAnimation animation) {
        // Null becomes an empty id and others are trimmed and lower-cased, e.g. " Hat " becomes
        // "hat"; a null animation falls back to IDLE.
        String normalizedId = cosmeticId == null ? "" : cosmeticId.trim().toLowerCase(Locale.ROOT);
        COSMETIC_PREVIEW_STACK.get().push(new CosmeticPreview(
            normalizedId,
            animation == null ? CosmeticPreviewAnimation.IDLE : animation));
    }

    public static void endCosmeticPreview() {
        Deque<CosmeticPreview> previews = COSMETIC_PREVIEW_STACK.get();
        if (!previews.isEmpty()) previews.pop();
        if (previews.isEmpty()) COSMETIC_PREVIEW_STACK.remove();
    }

    public static boolean isCosmeticPreviewActive() {
        return !COSMETIC_PREVIEW_STACK.get().isEmpty();
    }

    public static String previewCosmeticId() {
        Deque<CosmeticPreview> previews = COSMETIC_PREVIEW_STACK.get();
        // A blank id still counts as an active preview in isCosmeticPreviewActive, but yields null
        // here.
        if (previews.isEmpty() || previews.peek().cosmeticId().isBlank()) return null;
        return previews.peek().cosmeticId();
    }

    public static CosmeticPreviewAnimation previewAnimation() {
        CosmeticPreview preview = COSMETIC_PREVIEW_STACK.get().peek();
        // Without an active preview this reports IDLE, matching the default used by the
        // one-argument begin.
        return preview == null ? CosmeticPreviewAnimation.IDLE : preview.animation();
    }

    private record CosmeticPreview(String cosmeticId, CosmeticPreviewAnimation animation) {}
}
