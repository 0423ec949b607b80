/*
 * Draws a rotating model of the Pokémon in a PokemonItem stack inside a tooltip-styled panel
 * placed near the inventory or its tooltip. render turns the stack into a RenderablePokemon and
 * calls findPlacement, which scores a fixed list of spots by overlap with the tooltip box and then
 * by priority. stabilizePlacement may then keep the last spot for the same slot so the panel does
 * not jump. ensureWidget rebuilds the ModelWidget only when the stack or geometry changes, and the
 * panel and model are drawn afterwards. The cached widget, stack, slot and placement persist
 * between frames until clear resets them.
 */
package fr.ralrovio.mod.client.gui;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import fr.ralrovio.mod.mixins.client.DrawContextTooltipAccessor;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4597;
import net.minecraft.class_5684;

import org.joml.Matrix4f;
import org.joml.Vector2i;

public final class PokemonInventoryPreviewRenderer {
    private static final int PREFERRED_SIZE = 96;
    private static final int MIN_SIZE = 72;
    private static final int MARGIN = 8;
    private static final int PANEL_PADDING = 6;
    private static final int TOOLTIP_BACKGROUND_PADDING = 3;
    private static final float OVERLAY_DEPTH = 900.0F;
    private static final float MODEL_DEPTH_OFFSET = 500.0F;
    private static final int STICKY_OVERLAP_TOLERANCE = 512;

    /**
     * Compared with method_31577 in ensureWidget to decide whether the widget must be rebuilt;
     * clear resets it.
     */
    private class_1799 cachedStack = class_1799.field_8037;
    private ModelWidget widget;
    private int widgetX;
    private int widgetY;
    private int widgetSize;
    /**
     * -1 means no spot is remembered, so stabilizePlacement returns the best candidate whatever
     * the slot.
     */
    private int lastSlotId = -1;
    private Placement lastPlacement;

    public void render(class_332 context, class_1799 stack, int slotId, int screenX, int screenY, int backgroundWidth, int backgroundHeight, TooltipBounds tooltipBounds, int mouseX, int mouseY, float tickDelta) {
        // A null result means there is nothing to show, and clear drops the cached widget so no
        // stale model lingers.
        RenderablePokemon pokemon = getRenderablePokemon(stack);
        if (pokemon == null) {
            clear();
            return;
        }

        int screenWidth = context.method_51421();
        int screenHeight = context.method_51443();
        Candidate bestCandidate = findPlacement(screenWidth, screenHeight, screenX, screenY, backgroundWidth, backgroundHeight, tooltipBounds);
        // The result is null only when findPlacement found no spot that passes the checks in
        // candidate.
        Candidate placementCandidate = stabilizePlacement(slotId, screenWidth, screenHeight, tooltipBounds, bestCandidate);
        if (placementCandidate == null) {
            clear();
            return;
        }

        Placement placement = placementCandidate.placement();
        // Stored before drawing so that the next frame's stabilizePlacement compares against this
        // spot.
        lastSlotId = slotId;
        lastPlacement = placement;

        ensureWidget(stack, pokemon, placement);

        context.method_51448().method_22903();
        try {
            context.method_51448().method_46416(0.0F, 0.0F, OVERLAY_DEPTH);
            drawPanel(context, placement);
            context.method_51448().method_46416(0.0F, 0.0F, MODEL_DEPTH_OFFSET);
            // The rotation vector is set again every frame from the clock, so the model turns even
            // though the widget itself is reused.
            widget.getRotationVector().set(13.0F, animatedRotation(), 0.0F);
            widget.method_25394(context, mouseX, mouseY, tickDelta);
        } finally {
            // Runs even if drawing throws, matching the method_22903 call made before the try.
            context.method_51448().method_22909();
        }
    }

    public void clear() {
        cachedStack = class_1799.field_8037;
        widget = null;
        lastSlotId = -1;
        lastPlacement = null;
    }

    private RenderablePokemon getRenderablePokemon(class_1799 stack) {
        // Null stacks, stacks for which method_7960 is true and items that are not PokemonItem all
        // give null.
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof PokemonItem pokemonItem)) {
            return null;
        }

        try {
            return pokemonItem.asRenderablePokemon(stack);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private void ensureWidget(class_1799 stack, RenderablePokemon pokemon, Placement placement) {
        // Reuse needs an existing widget, a stack equal under method_31577 and the same model box;
        // a moved or resized placement builds a new widget.
        if (widget != null
                && class_1799.method_31577(stack, cachedStack)
                && widgetX == placement.modelX()
                && widgetY == placement.modelY()
                && widgetSize == placement.modelSize()) {
            return;
        }

        cachedStack = stack.method_46651(1);
        widgetX = placement.modelX();
        widgetY = placement.modelY();
        widgetSize = placement.modelSize();

        // Example: size 96 gives modelSize 84, so scale is 84 / 33 ≈ 2.55 and offsetY is -12.6.
        float scale = widgetSize / 33.0F;
        double offsetY = -widgetSize * 0.15D;
        widget = new ModelWidget(widgetX, widgetY, widgetSize, widgetSize, pokemon, scale, animatedRotation(), offsetY, false, false);
        widget.setPokemon(pokemon);
    }

    private Candidate findPlacement(int screenWidth, int screenHeight, int screenX, int screenY, int backgroundWidth, int backgroundHeight, TooltipBounds tooltipBounds) {
        // Spots are offered in a fixed order with priorities 0 to 110. prefer keeps the one with
        // the least tooltip overlap, then the lowest priority, so a spot beside the inventory wins
        // whenever it overlaps no more than the others. Null spots are skipped, and the result is
        // null if every spot was rejected.
        Candidate best = null;
        best = prefer(best, rightOfInventory(screenWidth, screenHeight, screenX, screenY, backgroundWidth, backgroundHeight, tooltipBounds));
        best = prefer(best, leftOfInventory(screenHeight, screenX, screenY, backgroundHeight, tooltipBounds));
        best = prefer(best, rightOfTooltip(screenWidth, screenHeight, tooltipBounds));
        best = prefer(best, leftOfTooltip(screenHeight, tooltipBounds));
        best = prefer(best, aboveTooltip(screenWidth, tooltipBounds));
        best = prefer(best, belowTooltip(screenWidth, screenHeight, tooltipBounds));
        // The corner coordinates assume PREFERRED_SIZE; corner clamps them again using the size it
        // actually chooses.
        best = prefer(best, corner(screenWidth, screenHeight, MARGIN, MARGIN, tooltipBounds, 80));
        best = prefer(best, corner(screenWidth, screenHeight, screenWidth - MARGIN - PREFERRED_SIZE, MARGIN, tooltipBounds, 90));
        best = prefer(best, corner(screenWidth, screenHeight, MARGIN, screenHeight - MARGIN - panelHeight(PREFERRED_SIZE), tooltipBounds, 100));
        best = prefer(best, corner(screenWidth, screenHeight, screenWidth - MARGIN - PREFERRED_SIZE, screenHeight - MARGIN - panelHeight(PREFERRED_SIZE), tooltipBounds, 110));
        return best;
    }

    // Keeps the panel where it was for the same slot unless the new spot overlaps the tooltip clearly less.
    private Candidate stabilizePlacement(int slotId, int screenWidth, int screenHeight, TooltipBounds tooltipBounds, Candidate bestCandidate) {
        if (bestCandidate == null) {
            return null;
        }

        // The last spot counts only for the same slot and only while it still lies within the
        // margins at the current screen size.
        if (lastPlacement == null || lastSlotId != slotId || !fitsScreen(lastPlacement, screenWidth, screenHeight)) {
            return bestCandidate;
        }

        // Rebuilding the old spot as a candidate recomputes its overlap against this frame's
        // tooltip box.
        Candidate previousCandidate = candidate(lastPlacement.panelX(), lastPlacement.panelY(), lastPlacement.panelWidth(), tooltipBounds, bestCandidate.priority());
        if (previousCandidate == null) {
            return bestCandidate;
        }

        return shouldKeepPreviousPlacement(previousCandidate, bestCandidate) ? previousCandidate : bestCandidate;
    }

    private boolean fitsScreen(Placement placement, int screenWidth, int screenHeight) {
        return placement.panelX() >= MARGIN
                && placement.panelY() >= MARGIN
                && placement.panelX() + placement.panelWidth() <= screenWidth - MARGIN
                && placement.panelY() + placement.panelHeight() <= screenHeight - MARGIN;
    }

    private boolean shouldKeepPreviousPlacement(Candidate previousCandidate, Candidate bestCandidate) {
        // A spot that stays clear of the tooltip is kept even when a spot with a lower priority
        // number is also clear.
        if (previousCandidate.overlapArea() == 0) {
            return true;
        }

        int previousArea = previousCandidate.placement().panelWidth() * previousCandidate.placement().panelHeight();
        // Example: a 96-wide panel is 96 × 108 = 10368 px, and a fifth of that is 2073. An old
        // spot overlapping 2900 px is kept against a best spot of 900 px (2900 ≤ 2973), but an old
        // spot overlapping 3000 px is replaced.
        int toleratedExtraOverlap = Math.max(STICKY_OVERLAP_TOLERANCE, previousArea / 5);
        return previousCandidate.overlapArea() <= bestCandidate.overlapArea() + toleratedExtraOverlap;
    }

    private Candidate rightOfInventory(int screenWidth, int screenHeight, int screenX, int screenY, int backgroundWidth, int backgroundHeight, TooltipBounds tooltipBounds) {
        // Example: screen width 480, screenX 152 and background width 176 give x 336 and size
        // min(96, 136) = 96. With screenY 40 and background height 166, the 108-high panel is
        // centred at y 69 and then clamped into the margins. As space runs out the size shrinks,
        // and candidate rejects it below 72.
        int x = screenX + backgroundWidth + MARGIN;
        int size = Math.min(PREFERRED_SIZE, screenWidth - x - MARGIN);
        int y = clamp(screenY + (backgroundHeight - panelHeight(size)) / 2, MARGIN, screenHeight - MARGIN - panelHeight(size));
        return candidate(x, y, size, tooltipBounds, 0);
    }

    private Candidate leftOfInventory(int screenHeight, int screenX, int screenY, int backgroundHeight, TooltipBounds tooltipBounds) {
        // The size is what fits between the left margin and the inventory, capped at 96. For
        // example, screenX 152 leaves 136, so the size is 96 and x is 48.
        int size = Math.min(PREFERRED_SIZE, screenX - MARGIN * 2);
        int x = screenX - MARGIN - size;
        int y = clamp(screenY + (backgroundHeight - panelHeight(size)) / 2, MARGIN, screenHeight - MARGIN - panelHeight(size));
        return candidate(x, y, size, tooltipBounds, 10);
    }

    private Candidate rightOfTooltip(int screenWidth, int screenHeight, TooltipBounds tooltipBounds) {
        // These tooltip-relative spots need captured bounds; without them only the inventory spots
        // and corners compete.
        if (tooltipBounds == null) {
            return null;
        }

        int x = tooltipBounds.x() + tooltipBounds.width() + MARGIN;
        int size = Math.min(PREFERRED_SIZE, screenWidth - x - MARGIN);
        int y = clamp(tooltipBounds.y() + (tooltipBounds.height() - panelHeight(size)) / 2, MARGIN, screenHeight - MARGIN - panelHeight(size));
        return candidate(x, y, size, tooltipBounds, 20);
    }

    private Candidate leftOfTooltip(int screenHeight, TooltipBounds tooltipBounds) {
        if (tooltipBounds == null) {
            return null;
        }

        int size = Math.min(PREFERRED_SIZE, tooltipBounds.x() - MARGIN * 2);
        int x = tooltipBounds.x() - MARGIN - size;
        int y = clamp(tooltipBounds.y() + (tooltipBounds.height() - panelHeight(size)) / 2, MARGIN, screenHeight - MARGIN - panelHeight(size));
        return candidate(x, y, size, tooltipBounds, 30);
    }

    private Candidate aboveTooltip(int screenWidth, TooltipBounds tooltipBounds) {
        if (tooltipBounds == null) {
            return null;
        }

        int size = Math.min(PREFERRED_SIZE, screenWidth - MARGIN * 2);
        int x = clamp(tooltipBounds.x() + (tooltipBounds.width() - size) / 2, MARGIN, screenWidth - MARGIN - size);
        // This spot is placed above the tooltip without a clamp, so if y falls under MARGIN,
        // candidate rejects it.
        int y = tooltipBounds.y() - MARGIN - panelHeight(size);
        return candidate(x, y, size, tooltipBounds, 40);
    }

    private Candidate belowTooltip(int screenWidth, int screenHeight, TooltipBounds tooltipBounds) {
        if (tooltipBounds == null) {
            return null;
        }

        int size = Math.min(PREFERRED_SIZE, screenWidth - MARGIN * 2);
        int x = clamp(tooltipBounds.x() + (tooltipBounds.width() - size) / 2, MARGIN, screenWidth - MARGIN - size);
        int y = tooltipBounds.y() + tooltipBounds.height() + MARGIN;
        // Unlike the other spots, this one checks the bottom edge itself, because candidate checks
        // only the top edge.
        if (y + panelHeight(size) > screenHeight - MARGIN) {
            return null;
        }

        return candidate(x, y, size, tooltipBounds, 50);
    }

    private Candidate corner(int screenWidth, int screenHeight, int x, int y, TooltipBounds tooltipBounds, int priority) {
        // Subtracting a further 12 from the height keeps panelHeight(size), which is size plus 12,
        // within the vertical margins. For example, a screen height of 100 gives size 72 when the
        // screen is at least 88 wide.
        int size = Math.min(PREFERRED_SIZE, Math.min(screenWidth - MARGIN * 2, screenHeight - MARGIN * 2 - 12));
        x = clamp(x, MARGIN, screenWidth - MARGIN - size);
        y = clamp(y, MARGIN, screenHeight - MARGIN - panelHeight(size));
        return candidate(x, y, size, tooltipBounds, priority);
    }

    private Candidate candidate(int x, int y, int size, TooltipBounds tooltipBounds, int priority) {
        // Only the size and the top edge are checked here; the other edges depend on the callers'
        // clamps. With a null tooltip the overlap is 0, so prefer decides on priority.
        if (size < MIN_SIZE || y < MARGIN) {
            return null;
        }

        Placement placement = createPlacement(x, y, size);
        int overlap = tooltipBounds == null ? 0 : tooltipBounds.overlapArea(placement.panelX(), placement.panelY(), placement.panelWidth(), placement.panelHeight());
        return new Candidate(placement, overlap, priority);
    }

    /**
     * A tie on both overlap and priority goes to the wider panel, and a full tie keeps current, so
     * the spot offered earlier wins.
     */
    private Candidate prefer(Candidate current, Candidate candidate) {
        if (candidate == null) {
            return current;
        }

        if (current == null) {
            return candidate;
        }

        if (candidate.overlapArea() != current.overlapArea()) {
            return candidate.overlapArea() < current.overlapArea() ? candidate : current;
        }

        if (candidate.priority() != current.priority()) {
            return candidate.priority() < current.priority() ? candidate : current;
        }

        return candidate.placement().panelWidth() > current.placement().panelWidth() ? candidate : current;
    }

    private Placement createPlacement(int panelX, int panelY, int size) {
        // Example: a panel at (48, 69) with size 96 is 96 × 108, and its 84-pixel model box sits
        // at (54, 75).
        int modelX = panelX + PANEL_PADDING;
        int modelY = panelY + PANEL_PADDING;
        int modelSize = size - PANEL_PADDING * 2;
        return new Placement(panelX, panelY, size, panelHeight(size), modelX, modelY, modelSize);
    }

    private int panelHeight(int size) {
        return size + PANEL_PADDING * 2;
    }

    private int clamp(int value, int min, int max) {
        // When the range is empty, for example on a screen too small for the panel, the lower
        // bound wins even if that pushes the panel past the far edge.
        if (max < min) {
            return min;
        }

        return Math.max(min, Math.min(max, value));
    }

    private void drawPanel(class_332 context, Placement placement) {
        int tooltipX = placement.panelX() + TOOLTIP_BACKGROUND_PADDING;
        int tooltipY = placement.panelY() + TOOLTIP_BACKGROUND_PADDING;
        int tooltipWidth = placement.panelWidth() - TOOLTIP_BACKGROUND_PADDING * 2;
        int tooltipHeight = placement.panelHeight() - TOOLTIP_BACKGROUND_PADDING * 2;
        class_327 textRenderer = class_310.method_1551().field_1772;

        // Drawing inside withoutCapture stops the tracker from recording this panel as the hovered
        // item's tooltip box. The single spacer component gives the tooltip its inner size, and
        // the positioner ignores its inputs and pins the box at tooltipX, tooltipY.
        PokemonTooltipBoundsTracker.withoutCapture(() -> ((DrawContextTooltipAccessor) context).ralrovio$drawTooltipComponents(
                textRenderer,
                List.of(new SpacerTooltipComponent(tooltipWidth, tooltipHeight)),
                tooltipX,
                tooltipY,
                (screenWidth, screenHeight, mouseX, mouseY, width, height) -> new Vector2i(tooltipX, tooltipY)
        ));
    }

    private float animatedRotation() {
        // The model makes one full turn every 12000 ms, starting at 325 degrees; for example, 3000
        // ms into a cycle gives 325 + 90 = 415.
        return 325.0F + (System.currentTimeMillis() % 12000L) / 12000.0F * 360.0F;
    }

    public record TooltipBounds(int x, int y, int width, int height) {
        private int overlapArea(int otherX, int otherY, int otherWidth, int otherHeight) {
            // Computes the area where the two boxes intersect, which is 0 when they do not touch.
            // Example: a tooltip at (100, 50, 80, 40) and a panel at (150, 60, 96, 108) overlap by
            // 30 × 30 = 900.
            int overlapWidth = Math.max(0, Math.min(this.x + this.width, otherX + otherWidth) - Math.max(this.x, otherX));
            int overlapHeight = Math.max(0, Math.min(this.y + this.height, otherY + otherHeight) - Math.max(this.y, otherY));
            return overlapWidth * overlapHeight;
        }
    }

    private record Placement(int panelX, int panelY, int panelWidth, int panelHeight, int modelX, int modelY, int modelSize) {
    }

    private record Candidate(Placement placement, int overlapArea, int priority) {
    }

    private record SpacerTooltipComponent(int width, int height) implements class_5684 {
        @Override
        public int method_32661() {
            // The extra 2 cancels the -2 that PokemonTooltipBoundsTracker applies to a lone
            // component, so the measured content height equals height.
            return height + 2;
        }

        @Override
        public int method_32664(class_327 textRenderer) {
            return width;
        }

        /**
         * The spacer draws nothing; it only reserves space inside the tooltip background.
         */
        @Override
        public void method_32665(class_327 textRenderer, int x, int y, Matrix4f matrix, class_4597.class_4598 vertexConsumers) {
        }

        @Override
        public void method_32666(class_327 textRenderer, int x, int y, class_332 context) {
        }
    }
}
