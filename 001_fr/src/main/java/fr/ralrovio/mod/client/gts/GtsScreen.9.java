package fr.ralrovio.mod.client.gts;

import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.gts.GtsSearchAlias;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_5632;
import net.minecraft.class_5684;

public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 CONTROL_BUTTON;

    private static final class_2960 CONTROL_BUTTON_HOVER;
    private static final class_2960 SPLIT_INFO_ROW;

    private String searchInput;


    private void drawSearchInput(class_332 graphics, int x, int y, int width, int height, String value, String placeholder, boolean focused, int trailingGap) {
        drawSearchFieldTexture(graphics, x, y, width, height, focused);
        // The placeholder shows only while the field is unfocused and blank. A focused empty field
        // shows just the cursor.
        boolean placeholderShown = (value == null || value.isBlank()) && !focused;
        // Keeps the end of the typed text visible. 14 px of padding and the caller's trailingGap,
        // for example the clear button, are taken off the field width.
        String text = placeholderShown ? class_2561.method_43471(placeholder).getString() : trimFromLeft(value == null ? "" : value, width - 14 - trailingGap);
        int color = placeholderShown ? 0xFFB9B9B9 : 0xFFFFFFFF;
        // The cursor blinks with a 1 s period: it is shown for 500 ms, then hidden for 500 ms.
        boolean cursor = focused && (System.currentTimeMillis() / 500L) % 2L == 0L;
        drawText(graphics, class_2561.method_43470(text + (cursor ? "_" : "")), x + 7, MenuTextInputRenderer.textY(field_22793, y, height), color);
    }


    private void drawSearchFieldTexture(class_332 graphics, int x, int y, int width, int height, boolean focused) {
        MenuTextInputRenderer.draw(graphics, x, y, width, height, focused);
    }

    private boolean searchClearVisible() {
        return searchInput != null && !searchInput.isEmpty();
    }

    private static int searchClearX() {
        return 329;
    }

    private static int searchClearY() {
        return 55;
    }


    private void drawPill(class_332 graphics, int x, int y, int width, int height, boolean hovered) {
        drawArtButtonTexture(graphics, hovered ? CONTROL_BUTTON_HOVER : CONTROL_BUTTON, x, y, width, height, 403, 51);
    }


    private void drawInset(class_332 graphics, int x, int y, int width, int height, int fill) {
        graphics.method_25294(x, y, x + width, y + height, fill);
        drawBorder(graphics, x, y, width, height, 0xFF9A9A9A);
        // A light top line and a dark bottom line inside the border give the inset its bevel.
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + 2, 0x66FFFFFF);
        graphics.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x66000000);
    }

    private void drawCreateInfoRow(class_332 graphics, int x, int y, int width, int height, class_2561 label, class_2561 value) {
        drawTexture(graphics, SPLIT_INFO_ROW, x, y, width, height, 451, 44);
        // The label column takes the left 40% of the row, less 10 px of padding on each side. The
        // value is right-aligned 10 px in from the right edge.
        int labelRight = x + Math.round((float)width * 0.40F);
        drawLeftFitted(graphics, label, x + 10, y, labelRight - x - 20, height, 0xFFE8E8E8, 0.65F);
        class_2561 valueText = formatted(value);
        int valueRight = x + width - 10;
        graphics.method_51439(field_22793, valueText, valueRight - field_22793.method_27525(valueText), y + (height - field_22793.field_2000) / 2, 0xFF72C8FF, false);
    }

    /**
     * Draws a three-slice button: fixed-ratio end caps and a stretched middle.
     */
    private void drawArtButtonTexture(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        int leftSource = 18;
        int rightSource = 22;
        // Caps are scaled from their source widths (18 and 22 px of a textureHeight-tall image) to
        // the target height, with minimums of 5 and 6 px. The left cap takes at most half the
        // width and the right cap the rest, so the two caps never overlap. For example, height 20
        // with texture height 51 gives caps of 7 and 9.
        int left = Math.min(width / 2, Math.max(5, Math.round((float)(height * leftSource) / (float)textureHeight)));
        int right = Math.min(width - left, Math.max(6, Math.round((float)(height * rightSource) / (float)textureHeight)));
        int middle = width - left - right;
        drawTextureRegion(graphics, texture, x, y, left, height, 0, 0, leftSource, textureHeight, textureWidth, textureHeight);
        // The middle strip is stretched from the source region between the caps. It is skipped
        // when the caps already fill the width.
        if (middle > 0) drawTextureRegion(graphics, texture, x + left, y, middle, height, leftSource, 0, textureWidth - leftSource - rightSource, textureHeight, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + width - right, y, right, height, textureWidth - rightSource, 0, rightSource, textureHeight, textureWidth, textureHeight);
    }


    private void drawTextureRegion(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight) {
        graphics.method_25293(texture, x, y, width, height, sourceX, sourceY, sourceWidth, sourceHeight, textureWidth, textureHeight);
    }




    private void drawTexture(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        graphics.method_25293(texture, x, y, width, height, 0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private void drawItemScaled(class_332 graphics, class_1799 stack, int centerX, int y, int size) {
        if (stack == null || stack.method_7960()) return;
        float scale = size / 16.0f;
        graphics.method_51448().method_22903();
        // Centres the scaled item horizontally. Z = 30 lifts it above the panel fills drawn
        // beneath.
        graphics.method_51448().method_46416(centerX - size / 2.0f, y, 30.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();

        // The count is drawn only for stacks larger than one. It is right-aligned to the item's
        // right edge and lifted to z = 200, so it appears above the item render.
        if (stack.method_7947() > 1) {
            class_2561 amount = class_2561.method_43470("\u00d7" + stack.method_7947());
            int left = Math.round(centerX - size / 2.0f);
            int textX = left + size + 1 - field_22793.method_27525(amount);
            int textY = y + size - field_22793.field_2000 + 2;
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0.0f, 0.0f, 200.0f);
            graphics.method_27535(field_22793, amount, textX, textY, 0xFFFFFFFF);
            graphics.method_51448().method_22909();
        }
    }

    private void drawBorder(class_332 graphics, int x, int y, int width, int height, int color) {
        graphics.method_25294(x, y, x + width, y + 1, color);
        graphics.method_25294(x, y + height - 1, x + width, y + height, color);
        graphics.method_25294(x, y, x + 1, y + height, color);
        graphics.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawPixelLine(class_332 graphics, int x0, int y0, int x1, int y1, int color, int thickness) {
        int x = x0;
        int y = y0;
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        // This is Bresenham error stepping for all octants: dy is kept negative, so one comparison
        // per axis decides whether x, y or both advance.
        int err = dx + dy;
        int size = Math.max(1, thickness);
        int start = -(size / 2);
        while (true) {
            // Each step fills a size x size square centred on the point, so thickness is reached
            // by stamping squares, not by offset lines.
            graphics.method_25294(x + start, y + start, x + start + size, y + start + size, color);
            // The end point is reached exactly by the stepping, so this is the only exit.
            if (x == x1 && y == y1) return;
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y += sy;
            }
        }
    }

    private void drawText(class_332 graphics, class_2561 text, int x, int y, int color) {
        graphics.method_51439(field_22793, formatted(text), x, y, color, false);
    }


    private void drawRight(class_332 graphics, class_2561 text, int rightX, int y, int color) {
        text = formatted(text);
        graphics.method_51439(field_22793, text, rightX - field_22793.method_27525(text), y, color, false);
    }

    private void drawCentered(class_332 graphics, class_2561 text, int centerX, int y, int color) {
        text = formatted(text);
        graphics.method_51439(field_22793, text, centerX - field_22793.method_27525(text) / 2, y, color, false);
    }

    private void drawCenteredScaled(class_332 graphics, class_2561 text, int centerX, int y, int color, float scale) {
        text = formatted(text);
        class_5481 visual = class_2477.method_10517().method_30934(text);
        int width = Math.round((float)field_22793.method_30880(visual) * scale);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX - width / 2.0f, y, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, visual, 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private float fittedTopTabTextScale(class_2561 label) {
        int textWidth = Math.max(1, field_22793.method_27525(formatted(label)));
        // The tab label is scaled to about 72 px wide, within 0.78..1.4. For example, a 36 px
        // label is drawn at scale 1.4 and a 120 px label at 0.78.
        return Math.max(0.78F, Math.min(1.4F, 72.0F / textWidth));
    }

    private void drawFitted(class_332 graphics, class_2561 text, int x, int y, int maxWidth, int color) {
        class_5348 formatted = formatted(text);
        if (field_22793.method_27525(formatted) > maxWidth) {
            String ellipsis = "\u2026";
            // Cuts the text so it and the ellipsis together fit maxWidth, keeping at least 1 px
            // for the text.
            formatted = class_5348.method_29433(new class_5348[]{field_22793.method_1714(formatted, Math.max(1, maxWidth - field_22793.method_1727(ellipsis))), class_5348.method_29430(ellipsis)});
        }
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), x, y, color, false);
    }

    private void drawCenteredFitted(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int h, int color) {
        drawCenteredFitted(graphics, text, centerX, y, maxWidth, h, color, 0.65F);
    }

    private void drawCenteredFitted(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int h, int color, float minimumScale) {
        class_5348 formatted = formatted(text);
        int rawWidth = Math.max(1, field_22793.method_27525(formatted));
        // A caller's minimum is clamped to 0.1..1 so that text cannot be scaled away or enlarged.
        float safeMinimumScale = Math.max(0.1f, Math.min(1.0f, minimumScale));
        // The scale fits the text into maxWidth less 4 px. It is never above 1, so text is never
        // enlarged, and never below the clamped minimum, so very long text may still overflow.
        float scale = Math.max(safeMinimumScale, Math.min(1.0f, (maxWidth - 4.0f) / (float)rawWidth));
        int scaledHeight = Math.round((float)field_22793.field_2000 * scale);
        float drawY = y + (h - scaledHeight) / 2.0f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX - rawWidth * scale / 2.0f, drawY, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private void drawCenteredWrappedFitted(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int h, int maxLines, int color, float minimumScale) {
        class_2561 formatted = formatted(text);
        int lineLimit = Math.max(1, maxLines);
        float safeMinimumScale = Math.max(0.1F, Math.min(1.0F, minimumScale));
        float scale = safeMinimumScale;
        List<class_5481> lines = List.of();
        // Shrink step by step until the wrapped text fits both the line limit and the height
        for (float candidate = 1.0F; candidate >= safeMinimumScale - 0.001F; candidate -= 0.05F) {
            float currentScale = Math.max(safeMinimumScale, candidate);
            // Wrap width is in unscaled font units, so the pixel budget less a 12 px margin is
            // divided by the scale. For example, 100 px at scale 0.5 wraps at 176 units.
            int wrapWidth = Math.max(1, (int)Math.floor((maxWidth - 12.0F) / currentScale));
            List<class_5481> wrapped = field_22793.method_1728(formatted, wrapWidth);
            scale = currentScale;
            lines = wrapped;
            int visible = Math.min(lineLimit, wrapped.size());
            int lineStep = Math.max(1, Math.round((float)(field_22793.field_2000 + 1) * currentScale));
            int lineHeight = Math.max(1, Math.round((float)field_22793.field_2000 * currentScale));
            // The block height is one full line plus a line step (font height + 1, scaled) for
            // each further line.
            int block = visible == 0 ? 0 : lineHeight + (visible - 1) * lineStep;
            if (wrapped.size() <= lineLimit && block <= h) break;
        }
        int visibleLines = Math.min(lineLimit, lines.size());
        if (visibleLines == 0) return;
        int lineStep = Math.max(1, Math.round((float)(field_22793.field_2000 + 1) * scale));
        int lineHeight = Math.max(1, Math.round((float)field_22793.field_2000 * scale));
        int block = lineHeight + (visibleLines - 1) * lineStep;
        // The block is clamped to start at y, so text that overflows h runs downward and never
        // above the box.
        int startY = y + Math.max(0, (h - block) / 2);
        for (int index = 0; index < visibleLines; index++) {
            class_5481 line = lines.get(index);
            int lineWidth = field_22793.method_30880(line);
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(centerX - lineWidth * scale / 2.0F, startY + index * lineStep, 0.0F);
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            graphics.method_51430(field_22793, line, 0, 0, color, false);
            graphics.method_51448().method_22909();
        }
    }

    private void drawLeftFitted(class_332 graphics, class_2561 text, int x, int y, int maxWidth, int h, int color, float minimumScale) {
        class_5348 formatted = formatted(text);
        int rawWidth = Math.max(1, field_22793.method_27525(formatted));
        float safeMinimumScale = Math.max(0.1f, Math.min(1.0f, minimumScale));
        float scale = Math.max(safeMinimumScale, Math.min(1.0f, (maxWidth - 4.0f) / (float)rawWidth));
        int scaledHeight = Math.round((float)field_22793.field_2000 * scale);
        float drawY = y + (h - scaledHeight) / 2.0f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416((float)x, drawY, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private void drawRightFitted(class_332 graphics, class_2561 text, int rightX, int y, int maxWidth, int h, int color, float minimumScale) {
        class_5348 formatted = formatted(text);
        int rawWidth = Math.max(1, field_22793.method_27525(formatted));
        float safeMinimumScale = Math.max(0.1f, Math.min(1.0f, minimumScale));
        float scale = Math.max(safeMinimumScale, Math.min(1.0f, (maxWidth - 4.0f) / (float)rawWidth));
        int scaledHeight = Math.round((float)field_22793.field_2000 * scale);
        float drawY = y + (h - scaledHeight) / 2.0f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(rightX - rawWidth * scale, drawY, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private class_2561 formatted(class_2561 text) {
        return ClientMiniMessageUtils.toNative(text);
    }

    private String trimFromLeft(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String value = text;
        while (!value.isEmpty() && field_22793.method_1727(value) > maxWidth) value = value.substring(1);
        return value;
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open: x + width and y + height are outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private double guiScale() {
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        // Fits a 440-unit-tall layout to the window. Width is centred against 740 units in guiX.
        return TrainerMenuLayout.guiScale(field_22789, field_22790, 440, minecraftGuiScale);
    }

    private int guiX() {
        return (int)Math.round(((double)field_22789 - 740.0D * guiScale()) / 2.0D);
    }

    private int guiY() {
        return (int)Math.round(((double)field_22790 - 440.0D * guiScale()) / 2.0D);
    }

    private int screenX(int localX) {
        return guiX() + (int)Math.round((double)localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int)Math.round((double)localY * guiScale());
    }

    /**
     * The size is kept at least 1 px, so small elements do not vanish at low scales.
     */
    private int screenW(int localWidth) {
        return Math.max(1, (int)Math.round((double)localWidth * guiScale()));
    }

    /**
     * This is the inverse of screenX. Floor keeps points on a scaled pixel edge inside the lower
     * local cell.
     */
    private int localX(double screenX) {
        return (int)Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int)Math.floor((screenY - guiY()) / guiScale());
    }

    private record SearchAliasTarget(GtsSearchAlias.Kind kind, String value) {
        private SearchAliasTarget {
            // A null value becomes "", and any other value is trimmed, so comparisons never deal
            // with null or padding.
            value = value == null ? "" : value.trim();
        }
    }

    private record SearchIndexEntry(String label, String searchable, List<SearchAliasTarget> aliases) {
        private SearchIndexEntry {
            // The copy is immutable and null becomes an empty list. List.copyOf rejects null
            // elements.
            aliases = List.copyOf(aliases == null ? List.of() : aliases);
        }
    }

    private record RankedSearchAlias(int score, String label, String alias, GtsSearchAlias.Kind kind, String value) {
    }

    private record SellerLinkLayout(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            return GtsScreen.isInside(mouseX, mouseY, x, y, width, height);
        }
    }

    private record TooltipView(List<class_2561> lines, Optional<class_5632> data) {
        private TooltipView {
            lines = List.copyOf(lines == null ? List.of() : lines);
            data = data == null ? Optional.empty() : data;
        }
    }

    private record GtsContainerTooltipData(List<class_1799> stacks, int columns) implements class_5632 {
        private static final int MAX_SLOTS = 9 * 6;

        private GtsContainerTooltipData {
            List<class_1799> source = stacks == null ? List.of() : stacks;
            // Keeps at most 54 stacks (6 rows of 9). Null slots become the empty stack, and the
            // others are copied so later changes to the source stacks do not affect the tooltip.
            stacks = List.copyOf(source.stream().limit(MAX_SLOTS).map(stack -> stack == null ? class_1799.field_8037 : stack.method_7972()).toList());
            // Columns are clamped to 1..9, which keeps the modulo and division in the layout safe
            // from zero.
            columns = Math.max(1, Math.min(9, columns));
        }
    }

    private static final class GtsContainerTooltipComponent implements class_5684 {
        private static final int SLOT_SIZE = 18;
        private static final int PADDING = 1;
        private static final class_2960 SLOT_TEXTURE = class_2960.method_60656("container/slot");

        private final GtsContainerTooltipData data;

        private GtsContainerTooltipComponent(GtsContainerTooltipData data) {
            this.data = data;
        }

        @Override
        public int method_32661() {
            return rows() * SLOT_SIZE + PADDING * 2;
        }

        @Override
        public int method_32664(class_327 font) {
            return data.columns() * SLOT_SIZE + PADDING * 2;
        }

        public void method_32666(class_327 font, int x, int y, class_332 graphics) {
            for (int index = 0; index < data.stacks().size(); index++) {
                int slotX = x + PADDING + (index % data.columns()) * SLOT_SIZE;
                int slotY = y + PADDING + (index / data.columns()) * SLOT_SIZE;
                drawSlot(graphics, slotX, slotY);
                class_1799 stack = data.stacks().get(index);
                if (!stack.method_7960()) {
                    // The slot index is passed as the render seed for each item.
                    graphics.method_51428(stack, slotX + 1, slotY + 1, index);
                    graphics.method_51431(font, stack, slotX + 1, slotY + 1);
                }
            }
        }

        private int rows() {
            // The row count is rounded up, and is at least 1 so an empty container still has a
            // visible height.
            return Math.max(1, (data.stacks().size() + data.columns() - 1) / data.columns());
        }

        private static void drawSlot(class_332 graphics, int x, int y) {
            graphics.method_52706(SLOT_TEXTURE, x, y, SLOT_SIZE, SLOT_SIZE);
        }
    }

    private enum ToolbarDropdown {
        NONE,
        FILTER,
        SORT
    }

    private enum View {
        MARKET("screen.ralrovio.gts.tab.market"),
        MY_LISTINGS("screen.ralrovio.gts.tab.listings"),
        HISTORY("screen.ralrovio.gts.tab.history"),
        SELL("screen.ralrovio.gts.tab.sell");

        private final String translationKey;

        View(String translationKey) {
            this.translationKey = translationKey;
        }

        private static View from(String value) {
            try {
                // A null value means MARKET. Matching ignores case, and any name that is not
                // recognised also falls back to MARKET instead of throwing.
                return valueOf(value == null ? "MARKET" : value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return MARKET;
            }
        }
    }

    private enum Modal {
        /**
         * NONE has empty keys, so it has no title or action to show.
         */
        NONE("", ""),
        BUY("screen.ralrovio.gts.modal.buy", "screen.ralrovio.gts.action.buy"),
        CANCEL("screen.ralrovio.gts.modal.cancel", "screen.ralrovio.gts.action.cancel"),
        CREATE("screen.ralrovio.gts.modal.create", "screen.ralrovio.gts.create.confirm"),
        INFO("screen.ralrovio.gts.modal.details", "screen.ralrovio.gts.action.close");

        private final String titleKey;
        private final String actionKey;

        Modal(String titleKey, String actionKey) {
            this.titleKey = titleKey;
            this.actionKey = actionKey;
        }
    }

    private enum Input {
        NONE,
        SEARCH,
        PRICE
    }
}
