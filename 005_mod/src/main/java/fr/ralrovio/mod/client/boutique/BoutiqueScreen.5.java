/*
 * Draws the detail modal of the shop screen for four kinds of article: kit, Pokémon, rank and
 * bundle. Each render method first paints its panels at fixed screen coordinates. It then measures
 * scaled text to stack name, subtitle and price blocks, and hands the rest to grid, availability
 * or description helpers. renderKitContents recomputes descriptionMaxScroll and clamps
 * descriptionScroll on every draw. Hovering a kit cell writes that cell's data and tooltip lines
 * into the hover fields. renderRankInformationPanel lays out the left column for both the rank and
 * bundle modals.
 */
package fr.ralrovio.mod.client.boutique;

import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Texture identifiers built once by the texture and boutique helpers and shared by every modal
     * draw; the rank and bundle modals reuse KIT_CONTENT_PANEL for all of their panels.
     */
    private static final class_2960 KIT_HEADER_PANEL = texture("trainer/quests/detail/quest_slot_title.png");
    private static final class_2960 KIT_CONTENT_PANEL = texture("trainer/quests/detail/quest_slot_description.png");
    private static final class_2960 REWARD_ITEM_SLOT = texture("trainer/rewards/reward_item_slot.png");
    private static final class_2960 NATIVE_ITEM_PANEL = texture("forgeron/popup/pp_forgeron_slot_item.png");
    private static final class_2960 POPUP_INFO = boutique("popup/popup_boutique_slot_infos.png");
    private static final class_2960 RANK_KIT_BUTTON = texture("trainer/ranks/popup/popup_button_blue.png");
    private static final class_2960 RANK_KIT_BUTTON_HOVER = texture("trainer/ranks/popup/popup_button_blue_hover.png");

    /**
     * Pixel offset into the kit contents grid; renderKitContents keeps it within
     * 0..descriptionMaxScroll on every draw.
     */
    private int descriptionScroll;
    /**
     * Recomputed each time the kit grid is drawn as content height minus viewport height, floored
     * at 0.
     */
    private int descriptionMaxScroll;
    /**
     * Starts empty; replaced with an immutable copy of a hovered kit cell's tooltip lines.
     */
    private List<class_2561> pendingTooltip = List.of();
    private BoutiqueScreenPayload.ModalContentEntry hoveredContent;
    /**
     * Holds "articleId#index" for the hovered kit cell, so a cell is told apart even when two
     * articles share content entries.
     */
    private String hoveredContentKey = "";

    /**
     * Pixel geometry for product variant layouts; previewHeight both shortens the Pokémon preview
     * panel and bounds the size of its 2D visual.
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
     * Text sections of a rank article; hasPurchaseGifts decides whether purchaseGifts or the
     * rank_no_purchase_gifts label fills the gifts panel.
     */
    private record RankArticleSections(
            class_2561 benefits,
            class_2561 purchaseGifts,
            boolean hasPurchaseGifts
    ) {
    }

    /**
     * One included-kit link with its screen rectangle; the same rectangle serves for the hover
     * test and for drawing the button.
     */
    private record RankKitButton(
            BoutiqueScreenPayload.KitLinkEntry kit,
            int x,
            int y,
            int width,
            int height
    ) {
    }

    private void renderKitArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                       int mouseX, int mouseY) {
        // A random reward pool switches the contents summary to the roll wording, whatever the
        // reward count.
        boolean randomPool = isRandomRewardPool(article);
        int headerY = 92;
        int headerHeight = 56;

        drawTexture(context, KIT_HEADER_PANEL, 98, headerY, 595, headerHeight, 1014, 100);

        // A 44 px visual, vertically centred in the 56 px header: (56 - 44) / 2 = 6, so it sits at
        // y 98.
        renderArticleVisual(context, article, 126, headerY + (headerHeight - 44) / 2, 44);

        class_2561 name = mini(article.name());
        // A blank subtitle falls back to the kit_access label, so a subtitle line is always laid
        // out.
        class_2561 subtitle = article.modalSubtitle().isBlank()
                ? label("kit_access")
                : mini(article.modalSubtitle());
        // The scale bounds match the later drawLeftScaledFitted call, so the measured height
        // equals the drawn height.
        float nameScale = fittedTextScale(name, 330, 1.20F, 0.76F);
        int nameHeight = Math.max(1, Math.round(9 * nameScale));
        // Capped at 2 lines to match the 2-line limit passed to drawWrapped below.
        int subtitleLines = Math.min(2, field_22793.method_1728(subtitle, 336).size());
        int subtitleHeight = subtitleLines * (9 + 1);
        int identityHeight = nameHeight + (subtitleLines > 0 ? 3 + subtitleHeight : 0);
        // Example: scale 1.20 gives a name height of round(10.8) = 11. Two subtitle lines give 20,
        // so the block is 11 + 3 + 20 = 34, and identityY = 92 + (56 - 34) / 2 = 103.
        int identityY = headerY + Math.max(0, (headerHeight - identityHeight) / 2);
        drawLeftScaledFitted(context, name, 158, identityY, 330, -1, 1.20F, 0.76F);
        if (subtitleLines > 0) {
            drawWrapped(context, subtitle, 158, identityY + nameHeight + 3, 336, subtitleHeight,
                    2, 0xFF949494);
        }

        class_2561 priceLabel = label("price");
        class_2561 finalPrice = mini(article.finalPriceText());
        class_2561 priceDetail = class_2561.method_43473();
        int priceDetailColor = 0xFF888888;
        // A discount takes priority, so stock is shown only for undiscounted limited articles; the
        // stock turns red once none remain.
        if (discounted(article)) {
            priceDetail = struckPrice(article.basePriceText());
        } else if (article.limited()) {
            priceDetail = label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock()))));
            priceDetailColor = article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94;
        }
        // When neither case applied, the detail text is still the initial value, and its blank
        // string drops the third line from the layout.
        boolean hasPriceDetail = !priceDetail.getString().isBlank();
        float priceLabelScale = fittedTextScale(priceLabel, 145, 1.0F, 0.72F);
        float finalPriceScale = fittedTextScale(finalPrice, 145, 1.18F, 0.70F);
        float priceDetailScale = fittedTextScale(priceDetail, 145, 0.72F, 0.55F);
        int priceLabelHeight = Math.max(1, Math.round(9 * priceLabelScale));
        int finalPriceHeight = Math.max(1, Math.round(9 * finalPriceScale));
        int priceDetailHeight = hasPriceDetail ? Math.max(1, Math.round(9 * priceDetailScale)) : 0;
        int priceBlockHeight = priceLabelHeight + 2 + finalPriceHeight + (hasPriceDetail ? 2 + priceDetailHeight : 0);
        // Example: scales 1.0, 1.18 and 0.72 give heights 9, 11 and 6. The block is 9 + 2 + 11 + 2
        // + 6 = 30, so it starts at 92 + (56 - 30) / 2 = 105.
        int priceY = headerY + Math.max(0, (headerHeight - priceBlockHeight) / 2);
        // All price lines are right-aligned to x 665 within 145 px; each line advances by its
        // measured height plus a 2 px gap.
        drawRightScaledFitted(context, priceLabel, 665, priceY, 145, 0xFF949494, 1.0F, 0.72F);
        priceY += priceLabelHeight + 2;
        drawRightScaledFitted(context, finalPrice, 665, priceY, 145, 0xFFF4EC97, 1.18F, 0.70F);
        if (hasPriceDetail) {
            priceY += finalPriceHeight + 2;
            drawRightScaledFitted(context, priceDetail, 665, priceY, 145, priceDetailColor, 0.72F, 0.55F);
        }

        drawNineSlicedTexture(context, POPUP_INFO, 98, 156, 595, 188, 531, 168, 16, 8);

        int rewardCount = article.modalContents().size();
        String contentsSummaryKey = randomPool
                ? "kit_roll_summary"
                : rewardCount == 1 ? "kit_contents_summary_one" : "kit_contents_summary";
        class_2561 contentsSummary = label(contentsSummaryKey,
                Map.of("count", class_2561.method_43470(Integer.toString(rewardCount))));
        drawFitted(context, contentsSummary, 110, 173, 560, 0xFF949494);

        // With no contents, the article body fills the panel as scrollable text, and the early
        // return skips the zero-row grid.
        if (article.modalContents().isEmpty()) {
            renderScrollableDescription(context, articleBody(article), 112, 203, 558, 130);
            return;
        }

        renderKitContents(context, article, mouseX, mouseY, 105, 197, 581, 140);
    }

    private void renderKitContents(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                   int mouseX, int mouseY, int x, int y, int width, int height) {
        List<BoutiqueScreenPayload.ModalContentEntry> contents = article.modalContents();
        int columns = 4;
        int gap = 7;
        // With the kit modal's width of 581: (581 - 3 * 7) / 4 = 140 px per cell; integer division
        // drops any remainder.
        int cellWidth = (width - gap * (columns - 1)) / columns;
        int cellHeight = 64;
        int rowGap = 5;
        // Ceiling division: 9 entries give 3 rows, and 8 give 2.
        int rows = (contents.size() + columns - 1) / columns;
        // Example: 3 rows give 3 * 64 + 2 * 5 = 202 px, so with a 140 px viewport
        // descriptionMaxScroll becomes 62.
        int contentHeight = rows * cellHeight + Math.max(0, rows - 1) * rowGap;
        descriptionMaxScroll = Math.max(0, contentHeight - height);
        // Clamping here on every draw pulls back a scroll offset left over from a longer list.
        descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));
        enableLocalScissor(context, x, y, width, height);
        for (int index = 0; index < contents.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int cellX = x + column * (cellWidth + gap);
            int cellY = y + row * (cellHeight + rowGap) - descriptionScroll;
            // Skips only cells wholly outside the viewport; partly visible rows are still drawn
            // and cut at the clip edge.
            if (cellY + cellHeight < y || cellY > y + height) {
                continue;
            }

            BoutiqueScreenPayload.ModalContentEntry content = contents.get(index);
            // The viewport test stops clipped-off parts of a cell from counting as hovered.
            boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight)
                    && isInside(mouseX, mouseY, x, y, width, height);

            drawTexture(context, REWARD_ITEM_SLOT, cellX + 5, cellY + 8, 44, 45, 44, 45);
            if (hovered) {
                // A translucent highlight over the inner area of the item slot.
                context.method_25294(cellX + 8, cellY + 11, cellX + 46, cellY + 50, 0x20FFFFFF);
            }
            // The visual is centred at cellX + 27, the middle of the 44 px slot drawn from cellX +
            // 5.
            renderModalContentVisual(context, article.id(), index, content, cellX + 27, cellY + 13, 34);

            class_2561 contentName = modalContentName(article.id(), index, content);
            drawWrapped(context, contentName, cellX + 54, cellY + 7, cellWidth - 59, 27, 2, 0xFFFFFFFF);
            drawFitted(context, class_2561.method_43470("×" + content.quantity()),
                    cellX + 54, cellY + 42, 39, 0xFFB5B5B5);
            // A blank chance string omits both the chance label here and the chance line of the
            // tooltip.
            if (!content.chance().isBlank()) {
                drawRightFitted(context, mini(content.chance()), cellX + cellWidth - 7,
                        cellY + 38, 42, 20, 0xFFF4EC97, 0.62F);
            }
            if (hovered) {
                hoveredContent = content;
                hoveredContentKey = article.id() + "#" + index;
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(contentName);
                tooltip.add(label("reward_quantity",
                        Map.of("quantity", class_2561.method_43470(Integer.toString(content.quantity())))));
                if (!content.chance().isBlank()) {
                    tooltip.add(label("reward_chance", Map.of("chance", mini(content.chance()))));
                }
                // Lore lines are appended last, after name, quantity and chance.
                content.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }
        // method_44380 runs after the loop and pairs with enableLocalScissor above; the scrollbar
        // is drawn after it, at the viewport's right edge.
        context.method_44380();
        renderModalScrollbar(context, x + width - 4, y, height, contentHeight);
    }

    private void renderPokemonArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                           int mouseX, int mouseY, float delta) {
        int leftCenterX = 245;    // 3D preview centered on panel 1
        int rightCenterX = 546;   // All text centered on panel 2
        int rightInnerX = 417;
        int rightInnerWidth = 258;
        int panelBottom = 344;
        boolean hasVariants = hasProductVariants(article);
        // The layout is computed every time but only read when variants exist.
        ProductVariantLayout variantLayout = productVariantLayout(article);

        // Panel 1: 3D preview, shortened to the variant layout's preview height when variants are shown
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, 92, 294, hasVariants ? variantLayout.previewHeight() : 252, 168, 168, 16, 8);
        // Panel 2: info (price, then details)
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 399, 92, 294, 252, 1190, 222, 16, 8);

        // Preview header centered on panel 1
        drawCenteredScaledFitted(context, label("pokemon_preview"), leftCenterX, 105, 264, 0xFFF4EC97, 1.15F, 0.78F);
        if (hasVariants) {
            // The visual size is previewHeight - 43, kept within 24..116; for example, a preview
            // height of 150 gives 107.
            int visualSize = Math.max(24, Math.min(116, variantLayout.previewHeight() - 43));
            renderArticleVisual(context, article, leftCenterX, 126, visualSize);
            renderProductVariantSelector(context, article, mouseX, mouseY);
        } else if (!renderModalPokemonPreview(context, article, mouseX, mouseY, delta, 107, 123, 276, 212)) {
            // let it fall back to the 2D image, which will be centered on panel 1
            renderArticleVisual(context, article, leftCenterX, 139, 185);
        }

        // --- Panel 2: ALL text centered on rightCenterX (546) ---
        // Name centered
        class_2561 articleName = mini(article.name());
        drawCenteredScaledFitted(context, articleName, rightCenterX, 110, rightInnerWidth, 0xFFFFFFFF, 1.35F, 0.82F);
        // Subtitle centered
        if (!article.modalSubtitle().isBlank()) {
            drawCenteredScaledFitted(context, mini(article.modalSubtitle()), rightCenterX,
                    131, rightInnerWidth, 0xFF949494, 1.02F, 0.72F);
        }
        // Price block, centered
        int priceLabelY = 92 + (article.modalSubtitle().isBlank() ? 61 : 67);
        drawCenteredScaledFitted(context, label("price"), rightCenterX, priceLabelY, rightInnerWidth, 0xFF949494, 1.0F, 0.76F);
        int priceY = priceLabelY + 16;
        // A struck base price takes 14 px and pushes the final price down by that amount.
        if (discounted(article)) {
            drawCenteredScaledFitted(context, struckPrice(article.basePriceText()), rightCenterX,
                    priceY, rightInnerWidth, 0xFF888888, 0.88F, 0.68F);
            priceY += 14;
        }
        drawCenteredScaledFitted(context, mini(article.finalPriceText()), rightCenterX,
                priceY, rightInnerWidth, 0xFFF4EC97, 1.28F, 0.78F);
        // The availability lines start 19 px below the final price; the returned y marks where
        // they end.
        int availabilityY = renderCenteredModalAvailability(context, article, rightCenterX, priceY + 19, rightInnerWidth);

        // The details never start above y 229, whatever the text above them took.
        int detailsY = Math.max(229, availabilityY + 9);
        renderProductInformationSection(context, label("pokemon_details"), articleBody(article), rightInnerX, detailsY, rightInnerWidth, panelBottom);
    }

    /**
     * Stacks up to three centred lines (stock, promotion end, visibility end), 14 px each, and
     * returns the y below the last. With none it returns y unchanged; limited stock plus a
     * promotion returns y + 28.
     */
    private int renderCenteredModalAvailability(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                                int centerX, int y, int width) {
        int cursorY = y;
        if (article.limited()) {
            drawCenteredScaledFitted(context,
                    label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))),
                    centerX, cursorY, width, article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94, 0.96F, 0.68F);
            cursorY += 14;
        }
        // A timestamp of 0 or less means no end, so its line is skipped.
        if (article.promotionEndsAt() > 0L) {
            drawCenteredScaledFitted(context,
                    label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))),
                    centerX, cursorY, width, 0xFFB5B5B5, 0.90F, 0.64F);
            cursorY += 14;
        }
        if (article.visibilityEndsAt() > 0L) {
            drawCenteredScaledFitted(context,
                    label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))),
                    centerX, cursorY, width, 0xFFB5B5B5, 0.90F, 0.64F);
            cursorY += 14;
        }
        return cursorY;
    }

    private void renderRankArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                        int mouseX, int mouseY) {
        // Three panels: the left column at 315 x 251, and on the right 273 x 162 on top with 273 x
        // 82 below.
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 98, 92, 315, 251, 1190, 222, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 92, 273, 162, 1190, 222, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 261, 273, 82, 1190, 222, 16, 8);

        RankArticleSections sections = rankArticleSections(article);
        renderRankInformationPanel(context, article, label("rank_benefits"), sections.benefits());

        drawLeftScaledFitted(context, label("rank_purchase_gifts"), 434, 106, 235, 0xFFF4EC97, 1.08F, 0.76F);
        // The structured gift list wins; otherwise the sections text, and failing that the
        // rank_no_purchase_gifts label.
        if (!article.purchaseGifts().isEmpty()) {
            // The grid key combines the article id with a suffix, so the gift grid differs from
            // the bundle grid of the same article.
            renderRewardGrid(context, article.id() + ":purchase-gift", article.purchaseGifts(), 116, mouseX, mouseY);
        } else {
            class_2561 purchaseGifts = sections.hasPurchaseGifts() ? sections.purchaseGifts()
                    : label("rank_no_purchase_gifts");
            renderScrollableDescription(context, purchaseGifts, 434, 124, 235, 116);
        }

        drawLeftScaledFitted(context, label("rank_included_kits"), 434, 273, 245, 0xFFF4EC97, 1.08F, 0.76F);
        // Button rectangles come from rankKitButtons, so the drawing and the hover test always
        // agree.
        for (RankKitButton button : rankKitButtons(article)) {
            boolean hovered = isInside(mouseX, mouseY, button.x(), button.y(), button.width(), button.height());
            drawTexture(context, hovered ? RANK_KIT_BUTTON_HOVER : RANK_KIT_BUTTON,
                    button.x(), button.y(), button.width(), button.height(), 604, 101);
            class_2561 buttonText = label("view_kit", Map.of("kit", mini(button.kit().name())));
            // The label height is at least 10 px, even for buttons shorter than 16 px.
            drawCenteredFitted(context, buttonText, button.x() + button.width() / 2, button.y() + 3,
                    button.width() - 14, Math.max(10, button.height() - 6), 0xFFFFFFFF, 0.62F);
        }
        // This fallback depends only on includedKits being empty, not on how many buttons were
        // produced.
        if (article.includedKits().isEmpty()) {
            drawLeftFitted(context, label("rank_no_included_kits"), 434, 300, 245, 18,
                    0xFFB5B5B5, 0.66F);
        }
    }

    private void renderBundleArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                          int mouseX, int mouseY) {
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 98, 92, 315, 251, 1190, 222, 16, 8);
        boolean hasVariants = hasProductVariants(article);
        // Without variants, the right panel runs the full 251 px; with variants it shrinks to 162
        // px, leaving room for the variants panel at y 261.
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 92, 273, hasVariants ? 162 : 251,
                1190, 222, 16, 8);

        // The bundle reuses the rank left column, with its description as the section body.
        renderRankInformationPanel(context, article, label("bundle_description"), articleBody(article));
        drawLeftScaledFitted(context, label("bundle_contents"), 434, 106, 235, 0xFFF4EC97, 1.08F, 0.76F);
        if (!article.modalContents().isEmpty()) {
            renderRewardGrid(context, article.id() + ":bundle", article.modalContents(),
                    bundleContentsHeight(article), mouseX, mouseY);
        } else {
            drawLeftFitted(context, label("bundle_no_contents"), 434, 124, 235, 18,
                    0xFFB5B5B5, 0.66F);
        }
        if (hasVariants) {
            drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 261, 273, 82, 1190, 222, 16, 8);
            drawLeftScaledFitted(context, label("bundle_variants"), 434, 273, 245, 0xFFF4EC97, 1.08F, 0.76F);
            renderProductVariantRows(context, article, mouseX, mouseY);
        }
    }

    private int bundleContentsHeight(BoutiqueScreenPayload.ArticleEntry article) {
        // Grid height follows the right panel: 116 px when a variants panel is below it, 207 px
        // when the panel is full height.
        return hasProductVariants(article) ? 116 : 207;
    }

    /**
     * Lays out the left column shared by rank and bundle modals. It stacks the optional visual,
     * name and subtitle, the section title and body, any availability lines, and a price row fixed
     * at y 318.
     */
    private void renderRankInformationPanel(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                            class_2561 sectionTitle, class_2561 sectionBody) {
        int leftInnerX = 112;
        int leftInnerWidth = 287;

        boolean hasGradeVisual = article.showVisual();
        int gradeVisualWidth = 118;
        int gradeVisualHeight = 70;
        int gradeVisualY = 101;
        if (hasGradeVisual) {
            // 112 + 118 / 2 = 171, the centre of the visual box.
            int gradeVisualCenterX = leftInnerX + gradeVisualWidth / 2;  // centered in the visual box
            // The ARTWORK layout fills the whole 118 x 70 box; any other layout draws a 60 px
            // visual 5 px lower.
            if ("ARTWORK".equals(article.imageLayout())) {
                renderArtwork(context, article, gradeVisualCenterX, gradeVisualY, gradeVisualWidth, gradeVisualHeight);
            } else {
                renderArticleVisual(context, article, gradeVisualCenterX, gradeVisualY + 5, 60);
            }
        }

        // With a visual, the text column starts at 112 + 118 + 10 = 240 and is 112 + 287 - 240 =
        // 159 px wide.
        int identityX = hasGradeVisual ? leftInnerX + gradeVisualWidth + 10 : leftInnerX;
        int identityWidth = leftInnerX + leftInnerWidth - identityX;

        class_2561 gradeName = mini(article.name());
        float gradeNameScale = fittedTextScale(gradeName, identityWidth, 1.32F, 0.82F);
        int gradeNameHeight = Math.max(1, Math.round(9 * gradeNameScale));
        // center the name vertically alongside the visual when the visual is present
        int gradeNameY = hasGradeVisual
                ? gradeVisualY + (gradeVisualHeight - gradeNameHeight) / 2 - (article.modalSubtitle().isBlank() ? 0 : 8)
                : 106;
        drawLeftScaledFitted(context, gradeName, identityX, gradeNameY, identityWidth, 0xFFFFFFFF, 1.32F, 0.82F);
        if (!article.modalSubtitle().isBlank()) {
            int subtitleY = hasGradeVisual ? gradeNameY + gradeNameHeight + 4 : 126;
            drawWrapped(context, mini(article.modalSubtitle()), identityX, subtitleY,
                    identityWidth, 25, 2, 0xFFB5B5B5);
        }

        // The title sits 8 px below the visual at y 179; without a visual it is at y 136, or y 159
        // with a subtitle.
        int benefitsTitleY = hasGradeVisual
                ? gradeVisualY + gradeVisualHeight + 8
                : 92 + (article.modalSubtitle().isBlank() ? 44 : 67);
        int benefitsY = benefitsTitleY;
        // A blank section title is not drawn and takes none of its 18 px.
        if (!sectionTitle.getString().isBlank()) {
            drawLeftScaledFitted(context, sectionTitle, leftInnerX, benefitsTitleY,
                    leftInnerWidth, 0xFFF4EC97, 1.08F, 0.76F);
            benefitsY += 18;
        }
        int priceY = 318;
        int availabilityLines = rankAvailabilityLineCount(article);
        int availabilityY = priceY - availabilityLines * 15;
        // The body fills down to 5 px above the availability lines, or 8 px above the price, and
        // is at least 24 px. Example: 2 lines put availability at 318 - 30 = 288, so a body
        // starting at 197 gets 288 - 5 - 197 = 86 px.
        int benefitsHeight = Math.max(24, (availabilityLines > 0 ? availabilityY - 5 : priceY - 8) - benefitsY);
        renderFittedRankDescription(context, sectionBody, leftInnerX, benefitsY, leftInnerWidth,
                benefitsHeight);
        if (availabilityLines > 0) {
            renderModalAvailability(context, article, leftInnerX, availabilityY, leftInnerWidth);
        }

        drawLeftFitted(context, label("price"), leftInnerX, priceY, 46, 17, 0xFF949494, 0.72F);
        if (discounted(article)) {
            drawLeftFitted(context, struckPrice(article.basePriceText()), leftInnerX + 52, priceY,
                    88, 17, 0xFF888888, 0.62F);
        }
        // Right-aligned at 399, the column's right edge (112 + 287), and raised 1 px against the
        // label.
        drawRightFitted(context, mini(article.finalPriceText()), 399, priceY - 1,
                128, 18, 0xFFF4EC97, 0.66F);
    }

}
