/*
 * Runs a step-by-step tour over the trainer menu. The server's payload lists steps, each naming a
 * target, and create turns each target into a rectangle through a caller-supplied lookup, dropping
 * the steps it cannot place. On each frame, render dims everything except the current target and
 * frames it. It then places a card holding a heading, a progress line, the wrapped step text with
 * an optional scrollbar, and previous and next buttons, and it records the card, scrollbar and
 * button rectangles. The mouse methods act only on those recorded rectangles, so render must run
 * before clicks, wheel scrolls or drags have any effect. Moving to another step clears that
 * geometry, resets scrolling and narrates the new step, and pressing next on the last step ends
 * the tour.
 */
package fr.ralrovio.mod.client.trainer;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

public final class TrainerMenuGuide {
    public static final float OVERLAY_Z = 1_200F;
    private static final int CARD_WIDTH = 350;
    private static final int PADDING = 22;
    private static final int TOP_PADDING = 18;
    private static final int BOTTOM_PADDING = 14;
    private static final int VIEWPORT_MARGIN = 12;
    private static final int GAP = 12;
    private static final int LINE_HEIGHT = 11;
    private static final int BUTTON_WIDTH = 104;
    private static final int BUTTON_HEIGHT = 26;
    private static final int SCROLLBAR_WIDTH = 7;
    private static final int PREVIOUS_CONTROL = 0;
    private static final int NEXT_CONTROL = 1;
    private static final int DIM_COLOR = 0xB8000000;
    private static final int GOLD = 0xFFEFCF5E;
    private static final class_2960 FRAME = RalrovioCommon.getIdentifier("textures/gui/menu_background.png");
    private static final class_2960 HIGHLIGHT_FRAME = texture("talents/detail/talent_category_frame.png");
    private static final class_2960 BACK_BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 BACK_BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 NEXT_BUTTON = texture("guilds/guild_territoires/popup/popup_territoire_btn_important.png");
    private static final class_2960 NEXT_BUTTON_HOVER = texture("guilds/guild_territoires/popup/popup_territoire_btn_important_hover.png");
    private static final class_2960 SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");

    private final String menuId;
    private final String questId;
    private final Map<String, String> texts;
    private final List<Step> steps;

    /**
     * Zero-based position in steps; text substitutes stepIndex + 1 for {current}.
     */
    private int stepIndex;
    /**
     * False when no step could be resolved or once the last step is finished; the mouse handlers
     * ignore input while it is false.
     */
    private boolean active = true;
    /**
     * Geometry from the last render. controls holds the previous and next buttons at indexes 0 and
     * 1, matching PREVIOUS_CONTROL and NEXT_CONTROL. cardBounds and scrollbarTrack stay null until
     * drawn, and scrollbarTrack also stays null when the text fits.
     */
    private List<Bounds> controls = List.of();
    private Bounds cardBounds;
    private Bounds scrollbarTrack;
    private boolean draggingScrollbar;
    /**
     * Distance from the top of the thumb to the point where it was grabbed, so dragging keeps that
     * point under the cursor.
     */
    private int scrollbarDragOffset;
    /**
     * scrollLine is the first wrapped line shown, kept between 0 and maxScrollLine, which is the
     * wrapped line count minus visibleLines.
     */
    private int scrollLine;
    private int maxScrollLine;
    private int visibleLines;

    /**
     * A guide with no resolved steps starts inactive and stays silent; otherwise the first step is
     * narrated at once.
     */
    private TrainerMenuGuide(TrainerMenuGuidePayload payload, List<Step> steps) {
        this.menuId = payload.menuId();
        this.questId = payload.questId();
        this.texts = payload.texts();
        this.steps = List.copyOf(steps);
        this.active = !this.steps.isEmpty();
        if (this.active) {
            this.narrateStep();
        }
    }

    /**
     * Forwards the payload only when the open screen implements Host; with any other screen, or
     * none, the payload is dropped.
     */
    public static void receive(TrainerMenuGuidePayload payload) {
        if (class_310.method_1551().field_1755 instanceof Host host) {
            host.receiveMenuGuide(payload);
        }
    }

    /**
     * Steps whose target lookup returns null are skipped, so the tour can be shorter than the
     * payload, and it starts inactive if nothing resolves. Titles and bodies are converted from
     * MiniMessage here, once per step.
     */
    public static TrainerMenuGuide create(TrainerMenuGuidePayload payload, Function<String, Bounds> targets) {
        List<Step> resolved = new ArrayList<>();
        for (TrainerMenuGuidePayload.Step step : payload.steps()) {
            Bounds bounds = targets.apply(step.target());
            if (bounds != null) {
                resolved.add(new Step(
                        step.id(),
                        step.target(),
                        bounds,
                        ClientMiniMessageUtils.toNative(step.title()),
                        ClientMiniMessageUtils.toNative(step.body())
                ));
            }
        }
        return new TrainerMenuGuide(payload, resolved);
    }

    /**
     * Matches "nav." plus the page of a visible side tab and returns that tab's square. For
     * example, "nav.warps" is slot 4 at y 234 when the guild UI is registered, but slot 3 at y 186
     * when it is not. An unknown target gives null, which create treats as unplaceable.
     */
    public static Bounds navigationTarget(String target) {
        List<TrainerMenuLayout.SideNavEntry> tabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < tabs.size(); index++) {
            if (target.equals("nav." + tabs.get(index).page())) {
                return new Bounds(TrainerMenuLayout.SIDE_TAB_X, TrainerMenuLayout.sideTabY(index), TrainerMenuLayout.SIDE_TAB_SIZE, TrainerMenuLayout.SIDE_TAB_SIZE);
            }
        }
        return null;
    }

    public String menuId() {
        return this.menuId;
    }

    public String questId() {
        return this.questId;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Returns an empty string once the tour is inactive.
     */
    public String currentTarget() {
        return this.active ? this.steps.get(this.stepIndex).target() : "";
    }

    /**
     * Joins the "progress" text, the step title and the step body with ". "; with no steps it
     * falls back to the "closed" text.
     */
    public class_2561 narration() {
        if (this.steps.isEmpty()) {
            return this.text("closed");
        }
        Step step = this.steps.get(this.stepIndex);
        return this.text("progress").method_27693(". ").method_10852(step.title()).method_27693(". ").method_10852(step.body());
    }

    /**
     * Reads the current step without checking active, so it needs a non-empty step list. After the
     * tour finishes it still draws the last step. left, top, right and bottom bound the dimmed
     * area.
     */
    public void render(class_332 graphics,
                       class_327 font,
                       int mouseX,
                       int mouseY,
                       int left,
                       int top,
                       int right,
                       int bottom) {
        graphics.method_51452();
        Step step = this.steps.get(this.stepIndex);
        // The target is grown by 4 pixels on each side, and the frame below adds another 6.
        Bounds target = step.bounds().expanded(4);

        // Four rectangles cover the areas above, below, left and right of the target, leaving the
        // target itself undimmed.
        graphics.method_25294(left, top, right, target.y(), DIM_COLOR);
        graphics.method_25294(left, target.bottom(), right, bottom, DIM_COLOR);
        graphics.method_25294(left, target.y(), target.x(), target.bottom(), DIM_COLOR);
        graphics.method_25294(target.right(), target.y(), right, target.bottom(), DIM_COLOR);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Nine-slice frame from an 87 by 80 image, with 12 pixel corners drawn at 6 pixels. The
        // centre cell is skipped so the hole stays clear.
        drawSlicedTexture(graphics, HIGHLIGHT_FRAME, target.expanded(6), 87, 80, 12, 12, 6, 6, false);

        int textWidth = CARD_WIDTH - PADDING * 2;
        class_2561 title = this.text("heading");
        class_2561 progress = this.text("progress");
        // Heading and progress share a row when both fit in the 306 pixel text width with a 12
        // pixel gap. Otherwise progress drops to its own line and pushes the content down by one
        // font height plus 3.
        boolean stackedHeading = font.method_27525(title) + GAP + font.method_27525(progress) > textWidth;
        int contentTop = TOP_PADDING + font.field_2000 + 6 + (stackedHeading ? font.field_2000 + 3 : 0);
        List<ContentLine> wrapped = wrapContent(font, step, textWidth);
        // Height left for wrapped text after the margins, heading, buttons and paddings are taken
        // out of the 440 canvas. It equals 368 minus contentTop, so with a 9 pixel font and one
        // heading row it is 335, or 30 lines of 11.
        int availableHeight = TrainerMenuLayout.BASE_HEIGHT - VIEWPORT_MARGIN * 2 - contentTop - 8 - BUTTON_HEIGHT - BOTTOM_PADDING;
        boolean scrollable = wrapped.size() * LINE_HEIGHT > availableHeight;
        // Overflowing text is wrapped again 13 pixels narrower to leave room for the scrollbar.
        // The narrower wrap can only add lines, so the text still overflows.
        if (scrollable) {
            wrapped = wrapContent(font, step, textWidth - SCROLLBAR_WIDTH - 6);
        }
        // Example: 40 wrapped lines with room for 30 give visibleLines 30 and maxScrollLine 10.
        // The clamp then pulls a saved scrollLine back into range if the line count dropped.
        this.visibleLines = Math.min(wrapped.size(), Math.max(1, availableHeight / LINE_HEIGHT));
        this.maxScrollLine = Math.max(0, wrapped.size() - this.visibleLines);
        this.scrollLine = Math.clamp(this.scrollLine, 0, this.maxScrollLine);
        int cardHeight = contentTop + this.visibleLines * LINE_HEIGHT + 8 + BUTTON_HEIGHT + BOTTOM_PADDING;
        Bounds card = placeCard(target, cardHeight);
        this.cardBounds = card;

        drawSlicedTexture(graphics, FRAME, card, 1_380, 828, 80, 180, 20, 45, true);
        // The title is left-aligned. On a shared row it is limited to the width left of the
        // progress text, which is drawn right-aligned with alignment 1.
        drawFittedText(graphics, font, title,
                card.x() + PADDING,
                card.y() + TOP_PADDING,
                stackedHeading ? textWidth : textWidth - font.method_27525(progress) - GAP,
                GOLD,
                0F);
        drawFittedText(graphics, font, progress,
                card.x() + PADDING,
                card.y() + TOP_PADDING + (stackedHeading ? font.field_2000 + 3 : 0),
                textWidth,
                0xFFC5F665,
                1F);
        // Draws only the window of lines that starts at scrollLine.
        for (int line = 0; line < this.visibleLines; line++) {
            ContentLine content = wrapped.get(this.scrollLine + line);
            graphics.method_51430(font, content.text(), card.x() + PADDING, card.y() + contentTop + line * LINE_HEIGHT, content.color(), false);
        }

        if (scrollable) {
            this.scrollbarTrack = new Bounds(
                    card.right() - PADDING - SCROLLBAR_WIDTH,
                    card.y() + contentTop,
                    SCROLLBAR_WIDTH,
                    this.visibleLines * LINE_HEIGHT
            );
            Bounds thumb = this.scrollbarThumb();
            // Track and thumb are each stretched from their full 13 by 595 and 13 by 160 images.
            graphics.method_25293(SCROLLBAR_TRACK,
                    this.scrollbarTrack.x(), this.scrollbarTrack.y(),
                    this.scrollbarTrack.width(), this.scrollbarTrack.height(),
                    0F, 0F,
                    13, 595,
                    13, 595
            );
            graphics.method_25293(SCROLLBAR_THUMB,
                    thumb.x(), thumb.y(),
                    thumb.width(), thumb.height(),
                    0F, 0F,
                    13, 160,
                    13, 160
            );
        } else {
            // When the text fits, the track is cleared and any drag ends, so the mouse handlers no
            // longer treat that area as a scrollbar.
            this.scrollbarTrack = null;
            this.draggingScrollbar = false;
        }

        // Recomputes contentTop, then adds the visible text and 8, giving the row just below the
        // text.
        int y = card.y() + TOP_PADDING + font.field_2000 + 6 + (stackedHeading ? font.field_2000 + 3 : 0) + this.visibleLines * LINE_HEIGHT + 8;
        this.controls = List.of(
                new Bounds(card.x() + PADDING, y, BUTTON_WIDTH, BUTTON_HEIGHT),
                new Bounds(card.right() - PADDING - BUTTON_WIDTH, y, BUTTON_WIDTH, BUTTON_HEIGHT)
        );
        for (int index = 0; index < this.controls.size(); index++) {
            this.drawControl(graphics, font, index, mouseX, mouseY);
        }
    }

    /**
     * Title lines are white (-1), followed by one empty line and then the body lines in light
     * grey. The title scrolls together with the body.
     */
    private static List<ContentLine> wrapContent(class_327 font, Step step, int width) {
        List<ContentLine> lines = new ArrayList<>();
        font.method_1728(step.title(), width).forEach(line -> lines.add(new ContentLine(line, -1)));
        lines.add(new ContentLine(class_5481.field_26385, -1));
        font.method_1728(step.body(), width).forEach(line -> lines.add(new ContentLine(line, 0xFFE6E6E6)));
        return lines;
    }

    private void drawControl(class_332 graphics, class_327 font, int index, int mouseX, int mouseY) {
        Bounds area = this.controls.get(index);
        // Only the previous button on the first step is disabled. A disabled button is never shown
        // as hovered and is drawn at 48 percent brightness with a grey label.
        boolean enabled = index != PREVIOUS_CONTROL || this.stepIndex > 0;
        boolean hovered = enabled && area.contains(mouseX, mouseY);
        class_2960 texture = index == PREVIOUS_CONTROL
                ? (hovered ? BACK_BUTTON_HOVER : BACK_BUTTON)
                : (hovered ? NEXT_BUTTON_HOVER : NEXT_BUTTON);
        RenderSystem.setShaderColor(enabled ? 1F : .48F, enabled ? 1F : .48F, enabled ? 1F : .48F, 1F);
        // Each button image is drawn whole, stretched from 198 by 52 for previous or 403 by 101
        // for next into the 104 by 26 button.
        graphics.method_25293(texture, area.x(), area.y(), area.width(), area.height(), 0F, 0F,
                index == PREVIOUS_CONTROL ? 198 : 403, index == PREVIOUS_CONTROL ? 52 : 101,
                index == PREVIOUS_CONTROL ? 198 : 403, index == PREVIOUS_CONTROL ? 52 : 101);
        // Resets the tint so later draws are not darkened.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        class_2561 content = this.controlLabel(index);
        // The label is centred with a 12 pixel inset on both sides and is shrunk if it is wider
        // than 80 pixels.
        drawFittedText(graphics, font, content,
                area.x() + 12,
                area.y() + (area.height() - font.field_2000) / 2,
                area.width() - 24,
                enabled ? 0xFFFFFFFF : 0xFF858585,
                .5F);
    }

    private class_2561 controlLabel(int index) {
        if (index == PREVIOUS_CONTROL) {
            return this.text("previous");
        }
        // The next button reads "finish" on the last step.
        return this.stepIndex == this.steps.size() - 1 ? this.text("finish") : this.text("next");
    }

    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (!this.active || button != 0) {
            return;
        }
        if (this.scrollbarTrack != null) {
            // The hit area is 3 pixels wider than the track on each side, which makes the thin bar
            // easier to grab.
            Bounds scrollbarBounds = new Bounds(
                    this.scrollbarTrack.x() - 3,
                    this.scrollbarTrack.y(),
                    this.scrollbarTrack.width() + 6,
                    this.scrollbarTrack.height()
            );
            if (scrollbarBounds.contains(mouseX, mouseY)) {
                Bounds thumb = this.scrollbarThumb();
                boolean thumbHit = mouseY >= thumb.y() && mouseY < thumb.bottom();
                // Grabbing the thumb keeps the grab point under the cursor. A click elsewhere on
                // the track centres the thumb on the cursor and jumps there at once. The return
                // stops a scrollbar click from reaching the buttons.
                this.scrollbarDragOffset = thumbHit ? mouseY - thumb.y() : thumb.height() / 2;
                this.draggingScrollbar = true;
                if (!thumbHit) {
                    this.scrollToMouse(mouseY);
                }
                return;
            }
        }
        for (int index = 0; index < this.controls.size(); index++) {
            if (this.controls.get(index).contains(mouseX, mouseY)) {
                this.activateControl(index);
                return;
            }
        }
    }

    public void mouseScrolled(int mouseX, int mouseY, double amount) {
        // Wheel input is ignored during a drag, when nothing overflows, and outside the card drawn
        // last. cardBounds is null after a step change until the next render.
        if (!this.active || this.draggingScrollbar || this.maxScrollLine == 0 || amount == 0 || this.cardBounds == null || !this.cardBounds.contains(mouseX, mouseY)) {
            return;
        }
        // Each notch moves 3 lines: up for a positive amount and down for a negative one.
        this.scrollLine = Math.clamp(this.scrollLine + (amount > 0 ? -3 : 3), 0, this.maxScrollLine);
    }

    public void mouseDragged(int mouseY, int button) {
        if (button == 0 && this.draggingScrollbar) {
            this.scrollToMouse(mouseY);
        }
    }

    public void mouseReleased(int button) {
        if (button == 0) {
            this.draggingScrollbar = false;
        }
    }

    /**
     * The thumb height is the visible share of all lines, at least 12 pixels, and its offset is
     * the unused track times scrollLine / maxScrollLine. Example: a 330 pixel track with 30
     * visible lines and maxScrollLine 10 gives a 247 pixel thumb, and scrollLine 5 places it
     * round(83 * 0.5) = 42 pixels down.
     */
    private Bounds scrollbarThumb() {
        int thumbHeight = Math.max(12, this.scrollbarTrack.height() * this.visibleLines / (this.visibleLines + this.maxScrollLine));
        int thumbY = this.scrollbarTrack.y() + (int) Math.round((this.scrollbarTrack.height() - thumbHeight) * (double) this.scrollLine / this.maxScrollLine);
        return new Bounds(this.scrollbarTrack.x(), thumbY, this.scrollbarTrack.width(), thumbHeight);
    }

    private void scrollToMouse(int mouseY) {
        if (this.scrollbarTrack == null || this.maxScrollLine == 0) {
            return;
        }
        // Works as the inverse of scrollbarThumb: the cursor position minus the grab offset, taken
        // as a fraction of the free track, is clamped to 0..1 and scaled to maxScrollLine. With 83
        // free pixels, a cursor 50 pixels down with offset 0 gives round(0.602 * 10) = 6.
        int scrollableTrack = this.scrollbarTrack.height() - this.scrollbarThumb().height();
        double ratio = (mouseY - this.scrollbarTrack.y() - this.scrollbarDragOffset) / (double) Math.max(1, scrollableTrack);
        this.scrollLine = (int) Math.round(Math.clamp(ratio, 0D, 1D) * this.maxScrollLine);
    }

    private void activateControl(int index) {
        // Previous on the first step does nothing, matching its disabled look.
        if (index == PREVIOUS_CONTROL && this.stepIndex == 0) {
            return;
        }
        TrainerGuiSounds.play("navigation.top");
        // Clearing the recorded geometry makes clicks, the wheel and dragging inert until the next
        // render lays out the new step, and the new step starts at its top line.
        this.controls = List.of();
        this.cardBounds = null;
        this.scrollbarTrack = null;
        this.draggingScrollbar = false;
        this.scrollLine = 0;
        this.maxScrollLine = 0;
        // Next on the last step ends the tour and narrates the "closed" text; stepIndex stays on
        // the last step.
        if (index == NEXT_CONTROL && this.stepIndex == this.steps.size() - 1) {
            this.active = false;
            class_310.method_1551().method_44713().method_37015(this.text("closed"));
            return;
        }
        this.stepIndex += index == PREVIOUS_CONTROL ? -1 : 1;
        this.narrateStep();
    }

    private void narrateStep() {
        // Passes the current step's narration to the client's narrator.
        class_310.method_1551().method_44713().method_37015(this.narration());
    }

    /**
     * Tries positions right, left, below and above the target, each clamped into the canvas, and
     * keeps the first one with the smallest overlap with the framed target, so right wins ties.
     * Example: a side tab at x 8, grown to 4..52, gives a right card at x 64 with no overlap. The
     * left card at -358 is clamped to 12 and covers the tab.
     */
    private static Bounds placeCard(Bounds target, int height) {
        int centeredX = target.x() + (target.width() - CARD_WIDTH) / 2;
        int centeredY = target.y() + (target.height() - height) / 2;
        List<Bounds> candidates = List.of(
                cardAt(target.right() + GAP, centeredY, height),
                cardAt(target.x() - CARD_WIDTH - GAP, centeredY, height),
                cardAt(centeredX, target.bottom() + GAP, height),
                cardAt(centeredX, target.y() - height - GAP, height)
        );
        Bounds fallback = candidates.getFirst();
        int lowestOverlap = Integer.MAX_VALUE;
        for (Bounds candidate : candidates) {
            int overlap = candidate.overlapArea(target.expanded(6));
            if (overlap < lowestOverlap) {
                lowestOverlap = overlap;
                fallback = candidate;
            }
        }
        return fallback;
    }

    private static Bounds cardAt(int x, int y, int height) {
        // Keeps the card at least 12 pixels inside the 740 by 440 canvas, so x always lies in
        // 12..378.
        return new Bounds(
                Math.clamp(x, VIEWPORT_MARGIN, TrainerMenuLayout.BASE_WIDTH - CARD_WIDTH - VIEWPORT_MARGIN),
                Math.clamp(y, VIEWPORT_MARGIN, TrainerMenuLayout.BASE_HEIGHT - height - VIEWPORT_MARGIN),
                CARD_WIDTH,
                height
        );
    }

    private static void drawFittedText(class_332 graphics,
                                       class_327 font,
                                       class_2561 text,
                                       int x,
                                       int y,
                                       int width,
                                       int color,
                                       float alignment) {
        int textWidth = font.method_27525(text);
        // Text is only ever shrunk: the scale is width over text width, capped at 1, and both
        // values are floored at 1 so there is no division by zero. Alignment 0, 0.5 and 1 place
        // the scaled text left, centre or right; for example, a 40 pixel text in an 80 pixel slot
        // at 0.5 starts 20 pixels in.
        float scale = Math.min(1F, Math.max(1, width) / (float) Math.max(1, textWidth));
        // The pose push and the pop below keep the translation and scale from affecting later
        // draws.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x + (width - textWidth * scale) * alignment, y, 0F);
        graphics.method_51448().method_22905(scale, scale, 1F);
        graphics.method_27535(font, text, 0, 0, color);
        graphics.method_51448().method_22909();
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    private static void drawSlicedTexture(class_332 graphics,
                                          class_2960 texture,
                                          Bounds target,
                                          int textureWidth,
                                          int textureHeight,
                                          int sourceLeft,
                                          int sourceTop,
                                          int targetLeft,
                                          int targetTop,
                                          boolean drawCenter) {
        // Splits both source and target into a 3 by 3 grid. The corners map sourceLeft by
        // sourceTop of the image to targetLeft by targetTop on screen, the edges stretch in one
        // direction and the centre in both. For the card frame, the 80 by 180 corners of the 1380
        // by 828 image are drawn at 20 by 45.
        int[] sourceX = {0, sourceLeft, textureWidth - sourceLeft, textureWidth};
        int[] sourceY = {0, sourceTop, textureHeight - sourceTop, textureHeight};
        int[] targetX = {target.x(), target.x() + targetLeft, target.right() - targetLeft, target.right()};
        int[] targetY = {target.y(), target.y() + targetTop, target.bottom() - targetTop, target.bottom()};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (row != 1 || column != 1 || drawCenter) {
                    graphics.method_25293(texture,
                            targetX[column], targetY[row],
                            targetX[column + 1] - targetX[column], targetY[row + 1] - targetY[row],
                            sourceX[column], sourceY[row],
                            sourceX[column + 1] - sourceX[column], sourceY[row + 1] - sourceY[row],
                            textureWidth, textureHeight);
                }
            }
        }
    }

    /**
     * Missing keys give empty text. {current} and {total} are filled in before MiniMessage
     * parsing, so on the second of 3 steps a template "{current}/{total}" reads "2/3". The result
     * is mutable so narration can append to it.
     */
    private class_5250 text(String key) {
        String source = this.texts.getOrDefault(key, "");
        source = source.replace("{current}", Integer.toString(this.stepIndex + 1));
        source = source.replace("{total}", Integer.toString(this.steps.size()));
        return ClientMiniMessageUtils.toNative(source).method_27661();
    }

    /**
     * Contract for the open screen that receive forwards payloads to.
     */
    public interface Host {
        void receiveMenuGuide(TrainerMenuGuidePayload payload);
    }

    /**
     * bounds is the target rectangle resolved by create; title and body are already converted
     * text.
     */
    record Step(String id, String target, Bounds bounds, class_2561 title, class_2561 body) {
    }

    private record ContentLine(class_5481 text, int color) {
    }

    /**
     * Rectangle in the same layout space as the side tabs. contains treats the right and bottom
     * edges as outside.
     */
    public record Bounds(int x, int y, int width, int height) {
        int right() {
            return this.x + this.width;
        }

        int bottom() {
            return this.y + this.height;
        }

        Bounds expanded(int amount) {
            return new Bounds(this.x - amount, this.y - amount, this.width + amount * 2, this.height + amount * 2);
        }

        boolean contains(int pointX, int pointY) {
            return pointX >= this.x && pointX < this.right() && pointY >= this.y && pointY < this.bottom();
        }

        /**
         * Returns the area shared with other, which is 0 when the two rectangles do not overlap.
         */
        int overlapArea(Bounds other) {
            int overlapWidth = Math.max(0, Math.min(this.right(), other.right()) - Math.max(this.x, other.x));
            int overlapHeight = Math.max(0, Math.min(this.bottom(), other.bottom()) - Math.max(this.y, other.y));
            return overlapWidth * overlapHeight;
        }
    }
}
