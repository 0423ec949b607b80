/*
 * Draws the shop's article detail modals in two layouts. The first is a preview layout: a left
 * panel with a preview, a variant selector or a fallback visual, and a right column with name,
 * subtitle, prices, availability and details. The second is a rank layout: benefits and prices on
 * the left, purchase gifts at the top right, and up to three kit buttons at the bottom right. For
 * ranks, the rank description or lore text is split into benefit and gift sections by scanning for
 * heading lines. Structured gift entries are shown in a scrolling three-column grid that clamps
 * descriptionScroll each frame. Hovering a gift cell stores its tooltip lines in pendingTooltip.
 */
package fr.ralrovio.mod.client.boutique;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Holds the scroll offset, its limit and the pending tooltip that the modal renderers below read
 * and write while drawing.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Nine-sliced background for the right preview panel and for all three rank panels, always
     * drawn with the 1190 by 222 source size and the 16, 8 slice values.
     */
    private static final class_2960 KIT_CONTENT_PANEL =
            texture("trainer/quests/detail/quest_slot_description.png");
    /**
     * Slot frame drawn behind each purchase gift icon, scaled from 44 by 45 down to 30 by 31.
     */
    private static final class_2960 REWARD_ITEM_SLOT =
            texture("trainer/rewards/reward_item_slot.png");
    /**
     * Background of the left preview panel in the preview modal only; its height depends on
     * whether the article has variants.
     */
    private static final class_2960 NATIVE_ITEM_PANEL =
            texture("forgeron/popup/pp_forgeron_slot_item.png");
    /**
     * Kit buttons use this texture, or the hover variant below when the mouse is inside the button
     * rectangle.
     */
    private static final class_2960 RANK_KIT_BUTTON =
            texture("trainer/ranks/popup/popup_button_blue.png");
    private static final class_2960 RANK_KIT_BUTTON_HOVER =
            texture("trainer/ranks/popup/popup_button_blue_hover.png");
    /**
     * Pixel offset into the purchase gift grid, clamped each frame by renderRankPurchaseGifts to
     * the range 0 to descriptionMaxScroll.
     */
    private int descriptionScroll;
    /**
     * Content height minus the 116-pixel visible height, never negative, so 0 means the grid fits
     * without scrolling.
     */
    private int descriptionMaxScroll;
    /**
     * Starts empty and is replaced by an immutable copy of the hovered gift's lines; grid cells do
     * not overlap, so at most one cell sets it per frame.
     */
    private List<class_2561> pendingTooltip = List.of();

    /**
     * Styled benefits and gift text, plus a flag telling whether any gift lines were found,
     * because the joined gift text alone cannot show that.
     */
    private record RankArticleSections(
            class_2561 benefits,
            class_2561 purchaseGifts,
            boolean hasPurchaseGifts
    ) {
    }

    /**
     * Unstyled source lines of each section, as produced by splitRankArticleSections before they
     * are joined and styled.
     */
    private record RankRawSections(
            List<String> benefits,
            List<String> purchaseGifts
    ) {
    }

    /**
     * One included-kit link with the screen rectangle computed for it by rankKitButtons, used for
     * both drawing and hover checks.
     */
    private record RankKitButton(
            BoutiqueScreenPayload.KitLinkEntry kit,
            int x,
            int y,
            int width,
            int height
    ) {
    }

    /**
     * Variant layout; only previewHeight is read in this code, to size the left panel and the
     * article visual.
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
     * Panels are 294 wide at y 92, with the left one at x 98 and the right one at x 399. Center x
     * values are the panel midpoints (98 + 147 = 245, 399 + 147 = 546). The right inner area keeps
     * 18 pixels of padding on each side: 417 + 258 = 675 = 693 - 18. The bottom is 92 + 252 = 344.
     */
    private void renderPokemonArticleModal(
            class_332 context,
            BoutiqueScreenPayload.ArticleEntry article,
            int mouseX,
            int mouseY,
            float delta
    ) {
        final int BOUND_Y = 92;
        final int leftPanelX = 98;
        final int leftPanelWidth = 294;
        final int leftPanelHeight = 252;
        final int leftCenterX = 245;
        final int rightPanelX = 399;
        final int rightPanelWidth = 294;
        final int rightPanelHeight = 252;
        final int rightCenterX = 546;
        final int rightInnerX = 417;
        final int rightInnerWidth = 258;
        final int rightPanelBottom = 344;
        final boolean hasVariants = hasProductVariants(article);
        final ProductVariantLayout variantLayout = productVariantLayout(article);
        // With variants the left panel height comes from the variant layout instead of the fixed
        // 252.
        drawNineSlicedTexture(
                context,
                NATIVE_ITEM_PANEL,
                leftPanelX,
                BOUND_Y,
                leftPanelWidth,
                hasVariants ? variantLayout.previewHeight() : leftPanelHeight,
                168,
                168,
                16,
                8
        );
        drawNineSlicedTexture(
                context, KIT_CONTENT_PANEL, rightPanelX, BOUND_Y, rightPanelWidth, rightPanelHeight, 1190, 222, 16, 8
        );

        drawCenteredScaledFitted(
                context,
                label("pokemon_preview"),
                leftCenterX,
                105,
                264,
                0xFFF4EC97,
                1.15F,
                0.78F
        );
        if (hasVariants) {
            // Leaves 43 pixels for the title band and clamps the result to 24..116; for example, a
            // previewHeight of 140 gives 97, 60 gives 24 and 200 gives 116.
            final int visualSize = Math.max(24, Math.min(116, variantLayout.previewHeight() - 43));
            renderArticleVisual(context, article, leftCenterX, 126, visualSize);
            renderProductVariantSelector(context, article, mouseX, mouseY);
        } else if (!renderModalPokemonPreview(context, article, mouseX, mouseY, delta, 107, 123, 276, 212)) {
            renderArticleVisual(context, article, leftCenterX, 139, 185);
        }

        class_2561 articleName = mini(article.name());
        drawCenteredScaledFitted(
                context, articleName, rightCenterX, 110, rightInnerWidth, -1, 1.35F, 0.82F
        );
        if (!article.modalSubtitle().isBlank()) {
            drawCenteredScaledFitted(
                    context,
                    mini(article.modalSubtitle()),
                    rightCenterX,
                    131,
                    rightInnerWidth,
                    0xFF949494,
                    1.02F,
                    0.72F
            );
        }

        // The price label sits at 153 without a subtitle and at 159 with one, so it clears the
        // subtitle line at 131.
        int priceLabelY = BOUND_Y + (article.modalSubtitle().isBlank() ? 61 : 67);
        drawCenteredScaledFitted(
                context, label("price"), rightCenterX, priceLabelY, rightInnerWidth, 0xFF949494, 1.0F, 0.76F
        );
        int priceY = priceLabelY + 16;
        // A discount draws the struck base price first and pushes the final price 14 lower;
        // without a subtitle that gives label 153, struck price 169 and final price 183.
        if (discounted(article)) {
            drawCenteredScaledFitted(
                    context,
                    struckPrice(article.basePriceText()),
                    rightCenterX,
                    priceY,
                    rightInnerWidth,
                    0xFF888888,
                    0.88F,
                    0.68F
            );
            priceY += 14;
        }
        drawCenteredScaledFitted(
                context, mini(article.finalPriceText()), rightCenterX, priceY, rightInnerWidth, 0xFFF4EC97, 1.28F, 0.78F
        );

        // Availability starts 19 below the final price, and details start at least at 229.
        // Example: a final price at 183 puts availability at 202; three lines return 244, so
        // details start at 253. With no lines, 211 is raised to 229.
        final int availabilityY = renderCenteredModalAvailability(context, article, rightCenterX, priceY + 19, rightInnerWidth);
        final int detailsY = Math.max(229, availabilityY + 9);
        renderProductInformationSection(
                context,
                label("pokemon_details"),
                articleBody(article),
                rightInnerX,
                detailsY,
                rightInnerWidth,
                rightPanelBottom
        );
    }

    /**
     * Each line present advances the cursor by 14: stock when the article is limited, the
     * promotion end and the visibility end when their timestamps are positive. The returned y is
     * just below the last line, or the input y when none apply. Stock turns to the warning colour
     * once remainingStock reaches 0.
     */
    private int renderCenteredModalAvailability(
            class_332 context,
            BoutiqueScreenPayload.ArticleEntry article,
            int centerX,
            int y,
            int width
    ) {
        int cursorY = y;
        if (article.limited()) {
            drawCenteredScaledFitted(
                    context,
                    label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))),
                    centerX,
                    cursorY,
                    width,
                    article.remainingStock() > 0 ? -1 : 0xFFFF8A94,
                    0.96F,
                    0.68F
            );
            cursorY += 14;
        }
        if (article.promotionEndsAt() > 0L) {
            drawCenteredScaledFitted(
                    context,
                    label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))),
                    centerX,
                    cursorY,
                    width,
                    0xFFB5B5B5,
                    0.9F,
                    0.64F
            );
            cursorY += 14;
        }
        if (article.visibilityEndsAt() > 0L) {
            drawCenteredScaledFitted(
                    context,
                    label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))),
                    centerX,
                    cursorY,
                    width,
                    0xFFB5B5B5,
                    0.9F,
                    0.64F
            );
            cursorY += 14;
        }
        return cursorY;
    }

    /**
     * The left panel spans x 98..413 and y 92..343. The upper right panel spans 420..693 and y
     * 92..254, and the purchase panel spans y 261..343. The gift grid at (434, 124) and the kit
     * buttons at (434, 290) hard-code positions 14 pixels inside these right panels, so moving a
     * panel means updating those methods too.
     */
    private void renderRankArticleModal(
            class_332 context,
            BoutiqueScreenPayload.ArticleEntry article,
            int mouseX,
            int mouseY
    ) {
        final int leftPanelX = 98;
        final int leftPanelY = 92;
        final int leftPanelWidth = 315;
        final int leftPanelBottom = 343;
        final int rightPanelX = 420;
        final int rightPanelY = 92;
        final int rightPanelWidth = 273;
        final int rightPanelBody = 162;
        final int purchaseY = 261;
        final int purchaseHeight = 82;

        drawNineSlicedTexture(
                context,
                KIT_CONTENT_PANEL,
                leftPanelX,
                leftPanelY,
                leftPanelWidth,
                leftPanelBottom - leftPanelY,
                1190,
                222,
                16,
                8
        );
        drawNineSlicedTexture(
                context,
                KIT_CONTENT_PANEL,
                rightPanelX,
                rightPanelY,
                rightPanelWidth,
                rightPanelBody,
                1190,
                222,
                16,
                8
        );
        drawNineSlicedTexture(
                context,
                KIT_CONTENT_PANEL,
                rightPanelX,
                purchaseY,
                rightPanelWidth,
                purchaseHeight,
                1190,
                222,
                16,
                8
        );

        // Inner area with 14 pixels of padding: x 112 to 399, 287 wide.
        final int leftInnerX = leftPanelX + 14;
        final int leftInnerRight = leftPanelX + leftPanelWidth - 14;
        final int leftInnerWidth = leftInnerRight - leftInnerX;
        final boolean hasGradeVisual = article.showVisual();
        final int gradeVisualWidth = 118;
        final int gradeVisualHeight = 70;
        final int gradeVisualY = leftPanelY + 9;
        if (hasGradeVisual) {
            final int gradeVisualCenterX = leftInnerX + gradeVisualWidth / 2;
            // The ARTWORK layout fills the whole 118 by 70 box; any other layout draws a 60-pixel
            // visual 5 pixels lower, centred on the same column.
            if ("ARTWORK".equals(article.imageLayout())) {
                renderArtwork(
                        context,
                        article,
                        gradeVisualCenterX,
                        gradeVisualY,
                        gradeVisualWidth,
                        gradeVisualHeight
                );
            } else {
                renderArticleVisual(
                        context,
                        article,
                        gradeVisualCenterX,
                        gradeVisualY + 5,
                        60
                );
            }
        }
        // With a visual, the name column starts at 112 + 118 + 10 = 240 and is 159 wide; without
        // one, it uses the full 287.
        final int identityX = hasGradeVisual ? leftInnerX + gradeVisualWidth + 10 : leftInnerX;
        final int identityWidth = leftInnerRight - identityX;
        final class_2561 gradeName = mini(article.name());
        final float gradeNameScale = fittedTextScale(gradeName, identityWidth, 1.32F, 0.82F);
        // Height of the fitted name, from field_2000 times the chosen scale, rounded and never
        // below 1. It is used both to centre the name and to place the subtitle under it.
        final int gradeNameHeight = Math.max(1, Math.round(field_22793.field_2000 * gradeNameScale));
        // With a visual, the name is vertically centred in the 70-pixel box and raised 8 when a
        // subtitle follows. For a name height of 12: 101 + 29 = 130, or 122 with a subtitle, and
        // the subtitle then starts at 122 + 12 + 4 = 138.
        final int gradeNameY = hasGradeVisual
                ? gradeVisualY + (gradeVisualHeight - gradeNameHeight) / 2
                        - (article.modalSubtitle().isBlank() ? 0 : 8)
                : leftPanelY + 14;
        drawLeftScaledFitted(
                context, gradeName, identityX, gradeNameY, identityWidth, -1, 1.32F, 0.82F
        );
        if (!article.modalSubtitle().isBlank()) {
            final int subtitleY = hasGradeVisual ? gradeNameY + gradeNameHeight + 4 : leftPanelY + 34;
            drawWrapped(
                    context,
                    mini(article.modalSubtitle()),
                    identityX,
                    subtitleY,
                    identityWidth,
                    25,
                    2,
                    0xFFB5B5B5
            );
        }

        // The benefits title sits 8 below the visual box (101 + 70 + 8 = 179); without a visual,
        // it sits at 136, or at 159 when a subtitle takes space.
        final int benefitsTitleY = hasGradeVisual
                ? gradeVisualY + gradeVisualHeight + 8
                : leftPanelY + (article.modalSubtitle().isBlank() ? 44 : 67);
        drawLeftScaledFitted(
                context,
                label("rank_benefits"),
                leftInnerX,
                benefitsTitleY,
                leftInnerWidth,
                0xFFF4EC97,
                1.08F,
                0.76F
        );
        // The price row is fixed at 318, and availability lines are stacked above it at 15 each.
        // Benefits get whatever remains, with at least 24. Example with a visual and two lines:
        // availability starts at 288, benefits start at 197, and the height is 288 - 5 - 197 = 86.
        // With no lines the height is 318 - 8 - 197 = 113.
        final int priceY = leftPanelBottom - 25;
        final int availabilityLines = rankAvailabilityLineCount(article);
        final int availabilityY = priceY - availabilityLines * 15;
        final int benefitsY = benefitsTitleY + 18;
        final int benefitsHeight = Math.max(
                24,
                (availabilityLines > 0 ? availabilityY - 5 : priceY - 8) - benefitsY
        );
        // Sections are re-split from the text on every frame; the benefits go on the left and the
        // gift text is the fallback for the right panel.
        final RankArticleSections sections = rankArticleSections(article);
        renderFittedRankDescription(
                context, sections.benefits(), leftInnerX, benefitsY, leftInnerWidth, benefitsHeight
        );
        // rankAvailabilityLineCount counts the same three conditions that renderModalAvailability
        // draws, which keeps the reserved 15 pixels per line consistent with what is drawn.
        if (availabilityLines > 0) {
            renderModalAvailability(context, article, leftInnerX, availabilityY, leftInnerWidth);
        }

        // The price row has the label in the first 46 pixels, the struck base price from +52 (up
        // to 88 wide) and the final price right-aligned against the inner right edge, one pixel
        // higher.
        drawLeftFitted(
                context, label("price"), leftInnerX, priceY, 46, 17, 0xFF949494, 0.72F
        );
        if (discounted(article)) {
            drawLeftFitted(
                    context, struckPrice(article.basePriceText()), leftInnerX + 52, priceY, 88, 17, 0xFF888888, 0.62F
            );
        }
        drawRightFitted(
                context, mini(article.finalPriceText()), leftInnerRight, priceY - 1, 128, 18, 0xFFF4EC97, 0.66F
        );

        drawLeftScaledFitted(
                context,
                label("rank_purchase_gifts"),
                rightPanelX + 14,
                rightPanelY + 14,
                rightPanelWidth - 38,
                0xFFF4EC97,
                1.08F,
                0.76F
        );
        // Structured gift entries take precedence. Without them, the gift section parsed from text
        // is scrolled, and the no-gifts label is shown only when parsing found no gift lines
        // either.
        if (!article.purchaseGifts().isEmpty()) {
            renderRankPurchaseGifts(context, article, mouseX, mouseY);
        } else {
            class_2561 purchaseGifts = sections.hasPurchaseGifts()
                    ? sections.purchaseGifts()
                    : label("rank_no_purchase_gifts");
            renderScrollableDescription(
                    context,
                    purchaseGifts,
                    rightPanelX + 14,
                    rightPanelY + 32,
                    rightPanelWidth - 38,
                    116
            );
        }

        drawLeftScaledFitted(
                context,
                label("rank_included_kits"),
                rightPanelX + 14,
                purchaseY + 12,
                rightPanelWidth - 28,
                0xFFF4EC97,
                1.08F,
                0.76F
        );
        // Positions come from rankKitButtons, so the hover rectangle and the drawn rectangle
        // always match; at most three kits get a button.
        for (RankKitButton button : rankKitButtons(article)) {
            boolean hovered = isInside(mouseX, mouseY, button.x(), button.y(), button.width(), button.height());
            drawTexture(
                    context,
                    hovered ? RANK_KIT_BUTTON_HOVER : RANK_KIT_BUTTON,
                    button.x(),
                    button.y(),
                    button.width(),
                    button.height(),
                    604,
                    101
            );
            // The label text is inset 3 from the top and 7 from each side, with a height of at
            // least 10 even for the 13-pixel buttons.
            class_2561 buttonText = label("view_kit", Map.of("kit", mini(button.kit().name())));
            drawCenteredFitted(
                    context,
                    buttonText,
                    button.x() + button.width() / 2,
                    button.y() + 3,
                    button.width() - 14,
                    Math.max(10, button.height() - 6),
                    0xFFFFFFFF,
                    0.62F
            );
        }
        // The empty message appears only when there are no kits at all; extra kits beyond three
        // are simply not shown.
        if (article.includedKits().isEmpty()) {
            drawLeftFitted(
                    context,
                    label("rank_no_included_kits"),
                    rightPanelX + 14,
                    purchaseY + 39,
                    rightPanelWidth - 28,
                    18,
                    0xFFB5B5B5,
                    0.66F
            );
        }
    }

    /**
     * The viewport is 235 by 116 at (434, 124). Cells are (235 - 8) / 3 = 75 wide and 54 tall, on
     * a 58-pixel row pitch. Example: 7 gifts make 3 rows, so the content is 3 * 54 + 2 * 4 = 170
     * and the maximum scroll is 54.
     */
    private void renderRankPurchaseGifts(
            class_332 context,
            BoutiqueScreenPayload.ArticleEntry article,
            int mouseX,
            int mouseY
    ) {
        final List<BoutiqueScreenPayload.ModalContentEntry> gifts = article.purchaseGifts();
        final int columns = 3;
        final int gap = 4;
        final int cellWidth = (235 - gap * (columns - 1)) / columns;
        final int rows = (gifts.size() + columns - 1) / columns;
        final int contentHeight = rows * 54 + Math.max(0, rows - 1) * gap;
        // The limit and the clamp are recomputed before drawing, so a shrinking gift list can
        // never leave the offset past the end.
        descriptionMaxScroll = Math.max(0, contentHeight - 116);
        descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));
        enableLocalScissor(context, 434, 124, 235, 116);
        for (int index = 0; index < gifts.size(); index++) {
            final int column = index % columns;
            final int row = index / columns;
            final int cellX = 434 + column * (cellWidth + gap);
            final int cellY = 124 + row * 58 - descriptionScroll;
            // Cells that lie entirely above 124 or below 240 (124 + 116) are skipped; partly
            // visible cells are drawn and cut by the clipping.
            if (cellY + 54 < 124 || cellY > 240) {
                continue;
            }
            final BoutiqueScreenPayload.ModalContentEntry gift = gifts.get(index);
            // The second check ignores the part of a partly scrolled cell that is clipped away, so
            // an invisible area cannot trigger a highlight or tooltip.
            final boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, 54)
                    && isInside(mouseX, mouseY, 434, 124, 235, 116);
            if (hovered) {
                context.method_25294(cellX, cellY, cellX + cellWidth, cellY + 54, 0x18FFFFFF);
            }
            final int centerX = cellX + cellWidth / 2;
            // The 30-pixel slot is centred on the cell, and the 22-pixel icon sits 4 pixels inside
            // it.
            drawTexture(context, REWARD_ITEM_SLOT, centerX - 15, cellY, 30, 31, 44, 45);
            renderModalContentVisual(context, article.id() + ":purchase-gift", index, gift, centerX, cellY + 4, 22);
            drawCenteredFitted(
                    context, mini(gift.name()), centerX, cellY + 31, cellWidth - 4, 11, 0xFFFFFFFF, 0.58F
            );
            // With a chance, quantity and chance share the bottom row, each taking half the cell;
            // otherwise the quantity is centred across the full cell width.
            if (!gift.chance().isBlank()) {
                drawLeftFitted(
                        context,
                        class_2561.method_43470("\u00D7" + gift.quantity()),
                        cellX + 3,
                        cellY + 43,
                        cellWidth / 2 - 4,
                        10,
                        0xFFB5B5B5,
                        0.58F
                );
                drawRightFitted(
                        context,
                        mini(gift.chance()),
                        cellX + cellWidth - 3,
                        cellY + 43,
                        cellWidth / 2 - 4,
                        10,
                        0xFFF4EC97,
                        0.58F
                );
            } else {
                drawCenteredFitted(
                        context,
                        class_2561.method_43470("\u00D7" + gift.quantity()),
                        centerX,
                        cellY + 43,
                        cellWidth - 6,
                        10,
                        0xFFB5B5B5,
                        0.58F
                );
            }
            if (hovered) {
                List<class_2561> tooltip = new java.util.ArrayList<>();
                tooltip.add(mini(gift.name()));
                // The tooltip lists the name, then the quantity, then the chance if it is not
                // blank, then each lore line styled through mini.
                tooltip.add(label("reward_quantity", Map.of("quantity", class_2561.method_43470(Integer.toString(gift.quantity())))));
                if (!gift.chance().isBlank()) {
                    tooltip.add(label("reward_chance", Map.of("chance", mini(gift.chance()))));
                }
                gift.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }
        // Called after all cells are drawn, so every cell in the loop stays inside the clipped
        // viewport.
        context.method_44380();
        // The scrollbar sits just right of the viewport (669 + 4) and is sized against the full
        // content height computed above.
        renderModalScrollbar(context, 673, 124, 116, contentHeight);
    }

    /**
     * Buttons fill a 46-pixel area from y 290, stacked with 3-pixel gaps and sized between 13 and
     * 28. One kit gives 28, centred at 299. Two give (46 - 3) / 2 = 21, for a total of 45,
     * starting at 290. Three give (46 - 6) / 3 = 13, for a total of 45, also starting at 290. A
     * null article or empty list returns an empty list.
     */
    private List<RankKitButton> rankKitButtons(BoutiqueScreenPayload.ArticleEntry article) {
        final List<BoutiqueScreenPayload.KitLinkEntry> links = article == null ? List.of() : article.includedKits();
        final int count = Math.min(3, links.size());
        if (count <= 0) {
            return List.of();
        }
        final int gap = 3;
        final int areaY = 290;
        final int areaHeight = 46;
        final int x = 434;
        final int width = 245;
        final int idealHeight = 28;
        final int availableHeight = (areaHeight - gap * (count - 1)) / count;
        final int buttonHeight = Math.max(13, Math.min(idealHeight, availableHeight));
        final int totalHeight = count * buttonHeight + (count - 1) * gap;
        final int startY = areaY + (areaHeight - totalHeight) / 2;
        final List<RankKitButton> buttons = new java.util.ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            buttons.add(new RankKitButton(
                    links.get(index), x, startY + index * (buttonHeight + gap), width, buttonHeight
            ));
        }
        return List.copyOf(buttons);
    }

    /**
     * Each section is chosen independently: description lines when that section of the description
     * is non-empty, otherwise the same section of the lore. Benefits can therefore come from the
     * description while gifts come from the lore.
     */
    private RankArticleSections rankArticleSections(BoutiqueScreenPayload.ArticleEntry article) {
        final RankRawSections descriptionSections =
                splitRankArticleSections(article == null ? "" : article.description());
        final RankRawSections loreSections =
                splitRankArticleSections(article == null ? "" : String.join("\n", article.lore()));
        List<String> benefits = descriptionSections.benefits().isEmpty()
                ? loreSections.benefits()
                : descriptionSections.benefits();
        List<String> purchaseGifts = descriptionSections.purchaseGifts().isEmpty()
                ? loreSections.purchaseGifts()
                : descriptionSections.purchaseGifts();
        return new RankArticleSections(
                popupMini(String.join("\n", benefits)),
                popupMini(String.join("\n", purchaseGifts)),
                !purchaseGifts.isEmpty()
        );
    }

    /**
     * Break tags (newline or br, any case, optionally self-closing) become line breaks, and the
     * split keeps trailing empty lines. Lines are tested in their plain, normalized form, with
     * curly apostrophes made straight, but the original styled lines are kept. The first line that
     * starts with "cadeau" and contains "achat" is dropped, and every later line goes to the
     * gifts; there is no switch back.
     */
    private RankRawSections splitRankArticleSections(String body) {
        List<String> benefits = new java.util.ArrayList<>();
        List<String> purchaseGifts = new java.util.ArrayList<>();
        boolean readingPurchaseGifts = false;
        final String expandedBody = (body == null ? "" : body).replaceAll("(?i)<(?:newline|br)\\s*/?>", "\n");
        for (String line : expandedBody.split("\\R", -1)) {
            final String plainLine = normalize(mini(line).getString()).replace('\u2019', '\'');
            if (plainLine.startsWith("cadeau") && plainLine.contains("achat")) {
                readingPurchaseGifts = true;
                continue;
            }
            List<String> target = readingPurchaseGifts ? purchaseGifts : benefits;
            target.add(line);
        }
        benefits = trimRankSection(benefits);
        purchaseGifts = trimRankSection(purchaseGifts);
        // A leading line starting with "avantage" is treated as the benefits heading and removed,
        // then the section is trimmed again in case blank lines followed it.
        if (!benefits.isEmpty()) {
            final String firstLine = normalize(mini(benefits.getFirst()).getString());
            if (firstLine.startsWith("avantage")) {
                benefits = new java.util.ArrayList<>(benefits.subList(1, benefits.size()));
                benefits = trimRankSection(benefits);
            }
        }
        return new RankRawSections(List.copyOf(benefits), List.copyOf(purchaseGifts));
    }

    /**
     * Drops blank lines at both ends, judged on the plain string of each line's mini rendering,
     * and keeps blank lines in the middle. A null or all-blank input gives a new empty mutable
     * list.
     */
    private List<String> trimRankSection(List<String> lines) {
        int first = 0;
        int last = lines == null ? 0 : lines.size();
        while (first < last && mini(lines.get(first)).getString().isBlank()) {
            first++;
        }
        while (last > first && mini(lines.get(last - 1)).getString().isBlank()) {
            last--;
        }
        return first >= last ? new java.util.ArrayList<>() : new java.util.ArrayList<>(lines.subList(first, last));
    }

    /**
     * Shrinks the scale from 1.08 in steps of 0.02 until the wrapped text fits the height, or
     * until it reaches 0.72, which takes at most 18 steps. Dividing the wrap width by the scale
     * keeps the scaled lines within width; for example, 287 at 1.08 wraps at 265. Text that still
     * overflows at 0.72 is cut at the last whole line.
     */
    private void renderFittedRankDescription(
            class_332 context,
            class_2561 text,
            int x,
            int y,
            int width,
            int height
    ) {
        final class_2561 shownText = text == null ? class_2561.method_43473() : text;
        float scale = 1.08F;
        List<class_5481> lines = List.of();
        float lineAdvance = 1.0F;
        while (true) {
            final int wrapWidth = Math.max(1, (int) Math.floor(width / scale));
            lines = field_22793.method_1728(shownText, wrapWidth);
            final float glyphHeight = field_22793.field_2000 * scale;
            // Lines advance by the scaled glyph height plus 0.75, and at least 1; the content
            // height counts full advances between lines and one glyph height for the last line.
            lineAdvance = Math.max(1.0F, glyphHeight + 0.75F);
            final int contentHeight = lines.isEmpty()
                    ? 0
                    : (int) Math.ceil((lines.size() - 1) * lineAdvance + glyphHeight);
            if (contentHeight <= height || scale <= 0.72F) {
                break;
            }
            // The Math.max floor stops float rounding from stepping below 0.72, and the loop exit
            // test then ends on that value.
            scale = Math.max(0.72F, scale - 0.02F);
        }
        final int glyphHeight = Math.max(1, (int) Math.ceil(field_22793.field_2000 * scale));
        // The clip area extends 2 pixels past each side so that glyph edges at the wrap limit are
        // not cut.
        enableLocalScissor(context, x - 2, y, width + 4, height);
        for (int index = 0; index < lines.size(); index++) {
            final int lineY = y + Math.round(index * lineAdvance);
            // Stops at the first line whose scaled glyphs would cross the bottom edge, instead of
            // drawing it half clipped.
            if (lineY + glyphHeight > y + height) {
                break;
            }
            // Each line is translated to (x, lineY) and scaled uniformly, drawn at the origin,
            // then restored, so one line's transform never affects the next.
            context.method_51448().method_22903();
            context.method_51448().method_46416(x, lineY, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            context.method_51430(
                    field_22793, lines.get(index), 0, 0, 0xFF949494, false
            );
            context.method_51448().method_22909();
        }
        context.method_44380();
    }

    /**
     * Returns 0 to 3, counted on the same conditions that renderModalAvailability uses to draw a
     * line; a null article counts as none.
     */
    private static int rankAvailabilityLineCount(BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null) {
            return 0;
        }
        int lines = article.limited() ? 1 : 0;
        lines += article.promotionEndsAt() > 0L ? 1 : 0;
        lines += article.visibilityEndsAt() > 0L ? 1 : 0;
        return lines;
    }

    /**
     * The text is styled through popupMini, as the rank sections are.
     */
    private class_2561 articleBody(BoutiqueScreenPayload.ArticleEntry article) {
        String body = article.description();
        if ((body == null || body.isBlank()) && !article.lore().isEmpty()) {
            // Le lore sert de corps de secours, mais ne duplique pas la description éditée.
            body = String.join("\n", article.lore());
        }
        return popupMini(body);
    }

    /**
     * The left-aligned version of the centred availability block, with a 15-pixel step and
     * 13-pixel rows. This step matches the 15 per line that renderRankArticleModal reserves above
     * the price row. It returns the y just below the last line drawn.
     */
    private int renderModalAvailability(
            class_332 context,
            BoutiqueScreenPayload.ArticleEntry article,
            int x,
            int y,
            int width
    ) {
        int cursorY = y;
        if (article.limited()) {
            drawLeftFitted(
                    context,
                    label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))),
                    x,
                    cursorY,
                    width,
                    13,
                    article.remainingStock() > 0 ? -1 : 0xFFFF8A94,
                    0.58F
            );
            // Stock turns to the warning colour at 0 remaining, the same as in the centred
            // variant.
            cursorY += 15;
        }
        if (article.promotionEndsAt() > 0L) {
            drawLeftFitted(
                    context,
                    label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))),
                    x,
                    cursorY,
                    width,
                    13,
                    0xFFB5B5B5,
                    0.56F
            );
            cursorY += 15;
        }
        if (article.visibilityEndsAt() > 0L) {
            drawLeftFitted(
                    context,
                    label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))),
                    x,
                    cursorY,
                    width,
                    13,
                    0xFFB5B5B5,
                    0.56F
            );
            cursorY += 15;
        }
        return cursorY;
    }

}
