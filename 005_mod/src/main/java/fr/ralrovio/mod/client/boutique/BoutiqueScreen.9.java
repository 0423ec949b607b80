/*
 * Draws a shop screen on a fixed 740×440 logical canvas that is scaled and centred in the window.
 * Local canvas coordinates are converted to screen pixels through guiScale, guiX and guiY, and
 * screen positions are converted back the same way. Two scroll states are kept: the catalogue
 * offset with its 356 px scrollbar, and one description offset that the description text, the
 * rank-gifts bar and the modal bar all read. The pointer-update methods turn a dragged thumb
 * position back into those offsets. Rendering refreshes descriptionMaxScroll each frame, so the
 * pointer handlers always clamp against the bound from the last frame. The remaining members are
 * text-fitting, nine-slice and clipping helpers, plus records that carry layout results.
 */
package fr.ralrovio.mod.client.boutique;

import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.List;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {

    /**
     * Every texture resolves under textures/gui/ through texture(), so these paths are relative to
     * that folder.
     */
    private static final class_2960 PAGE_LEFT = texture("forgeron/pagination/button_s_left.png");
    private static final class_2960 PAGE_RIGHT = texture("forgeron/pagination/button_s_right.png");
    private static final class_2960 PAGE_ARROW_LEFT = texture("forgeron/pagination/arrow.png");
    private static final class_2960 PAGE_ARROW_RIGHT = texture("forgeron/pagination/arrow_hover.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_TRACK = texture("trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_THUMB = texture("trainer/global/pagination/menu_scroll_bar.png");

    /**
     * Catalogue offset in local pixels, kept between 0 and maxScroll by the pointer mapping; a
     * maxScroll of zero or less hides the scrollbar and leaves the thumb at the top.
     */
    private int scroll;
    private int maxScroll;
    /**
     * Distance from the thumb's top to the grab point, subtracted from the pointer so the thumb
     * does not jump to the cursor while dragging.
     */
    private int catalogueScrollbarDragOffset;
    /**
     * One offset shared by the scrollable description, the rank-gifts scrollbar and the modal
     * scrollbar; renderScrollableDescription rewrites both it and descriptionMaxScroll each time
     * it draws.
     */
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private int descriptionScrollbarDragOffset;

    /**
     * Draws a 26×26 pager button from a 52×52 texture at half scale, with the hover overlay inset
     * 2 px on every side. The left arrow uses a 1.5 shader tint and the right arrow 1.0. The tint
     * must go back to white afterwards, or every later draw would keep it.
     */
    private void drawArrow(class_332 g, int x, int y, boolean right, boolean hover) {
        drawTexture(g, right ? PAGE_RIGHT : PAGE_LEFT, x, y, 26, 26, 52, 52);
        if (hover) {
            g.method_25294(x + 2, y + 2, x + 26 - 2, y + 26 - 2, 0x33FFFFFF);
        }
        float arrowTint = right ? 1f : 1.5f;
        RenderSystem.setShaderColor(arrowTint, arrowTint, arrowTint, 1f);
        drawTexture(g, right ? PAGE_ARROW_RIGHT : PAGE_ARROW_LEFT, x + 9, y + 7, 8, 12, 16, 24);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Track and thumb are stretched from 13 px wide sources to 7 px. The track always covers y 53
     * to 409, which matches the 53 base and 356 span used by catalogueThumbY.
     */
    private void renderCatalogueScrollbar(class_332 g) {
        if (this.maxScroll <= 0) {
            return;
        }
        int scrollbarX = catalogueScrollbarX();
        int scrollbarY = catalogueThumbY();
        int scrollbarHeight = catalogueThumbHeight();
        drawTexture(g, CATALOGUE_SCROLLBAR_TRACK, scrollbarX, 53, 7, 356, 13, 595);
        drawTexture(g, CATALOGUE_SCROLLBAR_THUMB, scrollbarX, scrollbarY, 7, scrollbarHeight, 13, 160);
    }

    private int catalogueScrollbarX() {
        return 556;
    }

    private int balanceX() {
        return 567;
    }

    private int creditButtonX() {
        return 681;
    }

    /**
     * Example: with maxScroll 348 the total is 696 and 356*348/696 gives 178, half the track. With
     * maxScroll 5000 the result is 23, so the 28 px minimum keeps the thumb grabbable.
     */
    private int catalogueThumbHeight() {
        int totalHeight = 348 + Math.max(0, this.maxScroll);
        // Thumb size follows the visible part of the catalogue on the 356 px track.
        return Math.max(28, 356 * 348 / Math.max(1, totalHeight));
    }

    /**
     * Maps scroll linearly onto the free track. Example: a 178 px thumb leaves a 178 px track, so
     * scroll 174 of 348 gives 53+89 = 142.
     */
    private int catalogueThumbY() {
        int track = 356 - catalogueThumbHeight();
        return 53 + (this.maxScroll <= 0 ? 0 : track * this.scroll / this.maxScroll);
    }

    /**
     * Inverse of catalogueThumbY, and mouseY must already be in local coordinates. The thumb's top
     * is clamped to the track and then rescaled. Example: position 89 on a 178 px track with
     * maxScroll 348 gives scroll 174. When the track is empty the scroll resets to 0, which avoids
     * dividing by zero.
     */
    private void updateCatalogueScrollFromPointer(int mouseY) {
        int track = 356 - catalogueThumbHeight();
        if (track <= 0 || this.maxScroll <= 0) {
            this.scroll = 0;
            return;
        }
        int localMouseY = mouseY - this.catalogueScrollbarDragOffset;
        int position = Math.max(0, Math.min(track, localMouseY - 53));
        this.scroll = Math.round((float) (position * this.maxScroll) / track);
    }

    /**
     * RANK and BUNDLE articles share one layout. The constant-first equals also treats a null
     * modalType as false.
     */
    private static boolean usesRankLayout(BoutiqueScreenPayload.ArticleEntry article) {
        return "RANK".equals(article.modalType()) || "BUNDLE".equals(article.modalType());
    }

    /**
     * Bundles take their viewport height from bundleContentsHeight; every other article, including
     * a missing one, uses the fixed 116 px.
     */
    private int rankGiftsViewportHeight() {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        return article != null && "BUNDLE".equals(article.modalType())
                ? bundleContentsHeight(article)
                : 116;
    }

    /**
     * The thumb is proportional to viewport over content, with a 15 px minimum. Example: viewport
     * 116 and descriptionMaxScroll 116 give 116*116/232 = 58. The max() in the divisor stops a
     * negative descriptionMaxScroll from inflating the thumb.
     */
    private int rankGiftsScrollbarThumbHeight() {
        int viewportHeight = rankGiftsViewportHeight();
        int contentHeight = viewportHeight + this.descriptionMaxScroll;
        return Math.max(15, viewportHeight * viewportHeight / Math.max(viewportHeight, contentHeight));
    }

    /**
     * Thumb top starts at y 124. Example: a 58 px thumb in a 116 px viewport leaves a 58 px track,
     * so descriptionScroll 58 of 116 places it at 124+29 = 153.
     */
    private int rankGiftsScrollbarThumbY() {
        if (this.descriptionMaxScroll <= 0) {
            return 124;
        }
        int track = rankGiftsViewportHeight() - rankGiftsScrollbarThumbHeight();
        return 124 + Math.round((float) (track * this.descriptionScroll) / this.descriptionMaxScroll);
    }

    /**
     * Same mapping as the catalogue drag but against the 124 px origin and descriptionMaxScroll.
     * The result is rounded, so a thumb at the track end lands exactly on the maximum.
     */
    private void updateRankGiftsScrollFromPointer(int mouseY) {
        int track = rankGiftsViewportHeight() - rankGiftsScrollbarThumbHeight();
        if (track <= 0 || this.descriptionMaxScroll <= 0) {
            this.descriptionScroll = 0;
            return;
        }
        int localMouseY = mouseY - this.descriptionScrollbarDragOffset;
        int position = Math.max(0, Math.min(track, localMouseY - 124));
        this.descriptionScroll = Math.round((float) (position * this.descriptionMaxScroll) / track);
    }

    /**
     * Draws nothing when the content fits or no scroll range is known. The thumb offset uses the
     * shared descriptionScroll, so the caller's contentHeight should match the range that produced
     * it.
     */
    private void renderModalScrollbar(class_332 g, int x, int y, int height, int contentHeight) {
        if (contentHeight <= height || this.descriptionMaxScroll <= 0) {
            return;
        }
        int thumbHeight = Math.max(15, height * height / contentHeight);
        int track = height - thumbHeight;
        int thumbY = y + track * this.descriptionScroll / this.descriptionMaxScroll;
        g.method_25294(x, y, x + 4, y + height, 0xFF383838);
        g.method_25294(x, thumbY, x + 4, thumbY + thumbHeight, 0xFFD8D8D8);
    }

    /**
     * Wraps the text to the width, derives the scroll range from the line count, and clamps the
     * kept offset. This way a shorter text selected later cannot leave the view scrolled past its
     * end. Example: 25 lines at 10 px in a 100 px box give a range of 150 and a 40 px thumb.
     * Scroll 75 then places that thumb 30 px down the 60 px track.
     */
    private void renderScrollableDescription(class_332 g, class_2561 text, int x, int y, int width, int height) {
        List<class_5481> lines = this.field_22793.method_1728(text == null ? class_2561.method_43473() : text, width);
        int lineHeight = this.field_22793.field_2000 + 1;
        int contentHeight = lines.size() * lineHeight;
        this.descriptionMaxScroll = Math.max(0, contentHeight - height);
        this.descriptionScroll = Math.max(0, Math.min(this.descriptionScroll, this.descriptionMaxScroll));

        // Clipping to the box lets partly visible lines be cut at the edges; the clip is turned
        // off again right after the loop so later draws are not clipped.
        enableLocalScissor(g, x, y, width, height);
        for (int index = 0; index < lines.size(); index++) {
            int lineY = y + index * lineHeight - this.descriptionScroll;
            // Lines lying fully above or below the box are skipped rather than drawn and clipped.
            if (lineY + lineHeight < y || lineY > y + height) {
                continue;
            }
            g.method_51430(this.field_22793, lines.get(index), x, lineY, 0xFF949494, false);
        }
        g.method_44380();

        if (this.descriptionMaxScroll > 0) {
            // The scrollbar sits 4 px to the right of the text column and is 4 px wide, so callers
            // must leave room outside the given width.
            int scrollbarX = x + width + 4;
            int thumbHeight = Math.max(15, height * height / Math.max(height, contentHeight));
            int track = height - thumbHeight;
            int thumbY = y + track * this.descriptionScroll / this.descriptionMaxScroll;
            g.method_25294(scrollbarX, y, scrollbarX + 4, y + height, 0xFF383838);
            g.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFD8D8D8);
        }
    }

    /**
     * The scaled width is centred, and scaling happens inside a pushed matrix so it cannot leak
     * into other draws. Null text draws as empty.
     */
    private void drawCenteredScaled(class_332 g, class_2561 text, int centerX, int y, int color, float scale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int width = Math.round(this.field_22793.method_30880(line) * scale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX - width / 2f, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawCenteredScaledFitted(class_332 g, class_2561 text, int centerX, int y, int availableWidth, int color, float preferredScale, float minScale) {
        float scale = fittedTextScale(text, availableWidth, preferredScale, minScale);
        drawCenteredScaled(g, text, centerX, y, color, scale);
    }

    /**
     * Uses a 4 px margin instead of the 2 px in fittedTextScale and also centres the scaled font
     * height in availableHeight. Example: natural width 100, available 84, preferred 1.5 and
     * minimum 0.6 give (84-4)/100 = 0.8. With the minimum applied, text can still overflow the
     * box.
     */
    private void drawCenteredScaledFitted(class_332 g, class_2561 text, int centerX, int y, int availableWidth, int availableHeight, int color, float preferredScale, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float widthScale = Math.max(minScale, Math.min(preferredScale, (availableWidth - 4f) / naturalWidth));
        int scaledHeight = Math.round(this.field_22793.field_2000 * widthScale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX - naturalWidth * widthScale / 2f, y + (availableHeight - scaledHeight) / 2f, 0f);
        g.method_51448().method_22905(widthScale, widthScale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawLeftScaled(class_332 g, class_2561 text, int x, int y, int color, float scale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawLeftScaledFitted(class_332 g, class_2561 text, int x, int y, int availableWidth, int color, float preferredScale, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        float scale = fittedTextScale(line, availableWidth, preferredScale, minScale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * Anchors the right edge at rightX by shifting left by the scaled natural width.
     */
    private void drawRightScaledFitted(class_332 g, class_2561 text, int rightX, int y, int availableWidth, int color, float preferredScale, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = fittedTextScale(line, availableWidth, preferredScale, minScale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(rightX - naturalWidth * scale, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private float fittedTextScale(class_2561 text, int availableWidth, float preferredScale, float minScale) {
        return fittedTextScale(class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text), availableWidth, preferredScale, minScale);
    }

    /**
     * Shrinks the text to fit the width less 2 px, bounded by minScale below and preferredScale
     * above. Zero-width text is measured as 1 to avoid dividing by zero.
     */
    private float fittedTextScale(class_5481 line, int availableWidth, float preferredScale, float minScale) {
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        return Math.max(minScale, Math.min(preferredScale, (availableWidth - 2f) / naturalWidth));
    }

    /**
     * Scales tab labels toward a 72 px target within 0.78 to 1.40. Example: 60 px gives 1.2, 40 px
     * is capped at 1.40, and 120 px is raised to 0.78, so it draws about 94 px wide.
     */
    private float fittedTopTabTextScale(class_2561 label) {
        int naturalWidth = Math.max(1, this.field_22793.method_27525(label));
        return Math.max(0.78f, Math.min(1.40f, 72.0f / naturalWidth));
    }

    /**
     * Text that fits is drawn unchanged with its styling. Otherwise plain characters are dropped
     * from the end until the string plus an ellipsis fits. If even the ellipsis alone is too wide,
     * the loop stops at an empty string and draws it anyway. The truncated path draws the plain
     * string, so styles from the original text are not kept.
     */
    private void drawFitted(class_332 g, class_2561 text, int x, int y, int availableWidth, int color) {
        class_2561 source = text == null ? class_2561.method_43473() : text;
        class_5481 line = class_2477.method_10517().method_30934(source);
        if (this.field_22793.method_30880(line) <= availableWidth) {
            g.method_51430(this.field_22793, line, x, y, color, false);
            return;
        }
        String value = source.getString();
        String ellipsis = "\u2026";
        while (!value.isEmpty() && this.field_22793.method_1727(value + ellipsis) > availableWidth) {
            value = value.substring(0, value.length() - 1);
        }
        g.method_51433(this.field_22793, value + ellipsis, x, y, color, false);
    }

    /**
     * Unlike the scaled variants, the scale is capped at 1, so short text is never enlarged. The
     * scaled line is centred on both axes inside the box.
     */
    private void drawCenteredFitted(class_332 g, class_2561 text, int centerX, int y, int maxWidth, int maxHeight, int color, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = Math.max(minScale, Math.min(1f, (maxWidth - 4f) / naturalWidth));
        int scaledHeight = Math.round(this.field_22793.field_2000 * scale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX - naturalWidth * scale / 2f, y + (maxHeight - scaledHeight) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * Left-aligned counterpart with a 2 px margin; the vertical offset uses the unrounded scaled
     * font height.
     */
    private void drawLeftFitted(class_332 g, class_2561 text, int x, int y, int maxWidth, int maxHeight, int color, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = Math.max(minScale, Math.min(1f, (maxWidth - 2f) / naturalWidth));
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y + (maxHeight - this.field_22793.field_2000 * scale) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawRightFitted(class_332 g, class_2561 text, int rightX, int y, int maxWidth, int maxHeight, int color, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = Math.max(minScale, Math.min(1f, (maxWidth - 2f) / naturalWidth));
        g.method_51448().method_22903();
        g.method_51448().method_46416(rightX - naturalWidth * scale, y + (maxHeight - this.field_22793.field_2000 * scale) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * The block of visible lines is centred vertically and each line horizontally. Lines beyond
     * maxLines are dropped without an ellipsis, and the max() keeps an oversized block from
     * starting above y.
     */
    private void drawCenteredWrapped(class_332 g, class_2561 text, int centerX, int y, int width, int height, int maxLines, int color) {
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        int visible = Math.min(maxLines, lines.size());
        int lineHeight = this.field_22793.field_2000 + 1;
        int startY = y + Math.max(0, (height - visible * lineHeight) / 2);
        for (int index = 0; index < visible; index++) {
            class_5481 line = lines.get(index);
            g.method_51430(this.field_22793, line, centerX - this.field_22793.method_30880(line) / 2, startY + index * lineHeight, color, false);
        }
    }

    /**
     * Visible lines are limited by both maxLines and the whole lines that fit. Example: height 35
     * with 10 px lines shows at most 3.
     */
    private void drawWrapped(class_332 g, class_2561 text, int x, int y, int width, int height, int maxLines, int color) {
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        int lineHeight = this.field_22793.field_2000 + 1;
        int visible = Math.min(maxLines, Math.min(lines.size(), height / lineHeight));
        for (int index = 0; index < visible; index++) {
            g.method_51430(this.field_22793, lines.get(index), x, y + index * lineHeight, color, false);
        }
    }

    /**
     * Stretches the whole texture into the rectangle; a null texture draws nothing.
     */
    private void drawTexture(class_332 g, class_2960 texture, int x, int y, int w, int h, int textureW, int textureH) {
        if (texture == null) return;
        g.method_25293(texture, x, y, w, h, 0f, 0f, textureW, textureH, textureW, textureH);
    }

    /**
     * Corners are copied at destCorner size, edges stretch along one axis, and the centre
     * stretches along both. Example: a 32×32 source with 8 px corners drawn at 100×60 with 6 px
     * corners maps a 16×16 middle onto 88×48. The destination must be at least twice destCorner on
     * each axis, or the middle sizes turn negative.
     */
    private void drawNineSlicedTexture(class_332 g, class_2960 texture, int x, int y, int destW, int destH, int sourceW, int sourceH, int sourceCorner, int destCorner) {
        if (texture == null) {
            return;
        }
        int sourceMiddleW = sourceW - sourceCorner * 2;
        int sourceMiddleH = sourceH - sourceCorner * 2;
        int destMiddleW = destW - destCorner * 2;
        int destMiddleH = destH - destCorner * 2;
        drawTextureRegion(g, texture, x, y, destCorner, destCorner, 0, 0, sourceCorner, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner, y, destMiddleW, destCorner, sourceCorner, 0, sourceMiddleW, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner + destMiddleW, y, destCorner, destCorner, sourceW - sourceCorner, 0, sourceCorner, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x, y + destCorner, destCorner, destMiddleH, 0, sourceCorner, sourceCorner, sourceMiddleH, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner, y + destCorner, destMiddleW, destMiddleH, sourceCorner, sourceCorner, sourceMiddleW, sourceMiddleH, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner + destMiddleW, y + destCorner, destCorner, destMiddleH, sourceW - sourceCorner, sourceCorner, sourceCorner, sourceMiddleH, sourceW, sourceH);
        drawTextureRegion(g, texture, x, y + destCorner + destMiddleH, destCorner, destCorner, 0, sourceH - sourceCorner, sourceCorner, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner, y + destCorner + destMiddleH, destMiddleW, destCorner, sourceCorner, sourceH - sourceCorner, sourceMiddleW, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner + destMiddleW, y + destCorner + destMiddleH, destCorner, destCorner, sourceW - sourceCorner, sourceH - sourceCorner, sourceCorner, sourceCorner, sourceW, sourceH);
    }

    private void drawTextureRegion(class_332 g, class_2960 texture, int x, int y, int w, int h, int u, int v, int uw, int vh, int textureW, int textureH) {
        if (texture == null) return;
        g.method_25293(texture, x, y, w, h, u, v, uw, vh, textureW, textureH);
    }

    /**
     * The clip rectangle takes screen pixels, so both corners of the local box are converted
     * separately and each edge is rounded on its own.
     */
    private void enableLocalScissor(class_332 g, int x, int y, int width, int height) {
        g.method_44379(screenX(x), screenY(y), screenX(x + width), screenY(y + height));
    }

    /**
     * Prefixes textures/gui/ and resolves the id through RalrovioCommon.getIdentifier.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    private static class_2960 boutique(String path) {
        return texture("boutique/" + path);
    }

    /**
     * The range is half-open, so a point on the right or bottom edge is outside. Two adjacent
     * boxes therefore never both claim a pixel.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private enum Modal {
        NONE,
        ARTICLE,
        GIFT,
        GIFT_CONFIRM
    }

    /**
     * Passes the 440 px canvas height and the game's current GUI scale to TrainerMenuLayout. Every
     * coordinate conversion below calls this again, so a window resize takes effect on the next
     * call.
     */
    private double guiScale() {
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        return TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, 440, minecraftGuiScale);
    }

    /**
     * Centres the 740 px wide canvas. Example: a window 1920 wide at scale 2 gives (1920-1480)/2 =
     * 220.
     */
    private int guiX() {
        return (int) Math.round((this.field_22789 - 740.0 * guiScale()) / 2.0);
    }

    private int guiY() {
        return (int) Math.round((this.field_22790 - 440.0 * guiScale()) / 2.0);
    }

    /**
     * Example: with guiX 220 and scale 2, local 100 maps to 420.
     */
    private int screenX(int localX) {
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    /**
     * Never returns less than 1, so tiny widths still cover one pixel after scaling.
     */
    private int screenW(int localW) {
        return Math.max(1, (int) Math.round(localW * guiScale()));
    }

    /**
     * The floor keeps the inverse consistent with isInside. Example: screen 421 with guiX 220 and
     * scale 2 gives floor(100.5) = 100.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    private record CategoryTab(String id, String name) {
    }

    /**
     * nextRefreshAt is a long stored with the title's position, width and tooltip lines.
     */
    private record SectionTitle(int x, int y, int width, String name, List<String> infoTooltip, long nextRefreshAt) {
    }

    private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
    }

    /**
     * Identifies the card by article id rather than by entry, together with its rectangle.
     */
    private record CardBounds(String articleId, int x, int y, int width, int height) {
    }

    /**
     * Carries the section titles and card positions plus the total height that the layout
     * produced.
     */
    private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {
    }

    private record ProductDetails(class_2561 heading, class_2561 body) {
    }

    /**
     * hasPurchaseGifts is stored separately from the gifts text.
     */
    private record RankArticleSections(class_2561 benefits, class_2561 purchaseGifts, boolean hasPurchaseGifts) {
    }

    private record RankRawSections(List<String> benefits, List<String> purchaseGifts) {
    }

    private record RankKitButton(BoutiqueScreenPayload.KitLinkEntry kit, int x, int y, int width, int height) {
    }

    /**
     * Groups the preview height, the options band and one row rectangle as plain ints.
     */
    private record ProductVariantLayout(
            int previewHeight,
            int optionsY,
            int optionsHeight,
            int rowX,
            int rowY,
            int rowWidth,
            int rowHeight
    ) {
    }

    /**
     * Pairs an article with its label and the rectangle it occupies.
     */
    private record ProductVariantButton(
            BoutiqueScreenPayload.ArticleEntry article,
            class_2561 label,
            int x,
            int y,
            int width,
            int height
    ) {
    }

}
