/*
 * Draws the purchase modal of the shop screen for the selected article. renderArticleModal picks a
 * layout: a product-showcase layout with an optional variant selector, or a KIT, POKEMON, RANK or
 * default layout chosen by the article's modal type. It then draws the action area over it. The
 * layouts share the scroll fields (descriptionScroll, descriptionMaxScroll) and write hover
 * tooltips into pendingTooltip, while waiting suppresses hover feedback on variant rows. Small
 * private records carry product details, variant button geometry and variant layout measurements
 * between helpers.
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

/**
 * Screen holding per-modal scroll, hover-tooltip and waiting state that the layout methods below
 * read and update on every frame.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final class_2960 KIT_HEADER_PANEL = texture("trainer/quests/detail/quest_slot_title.png");
    private static final class_2960 KIT_CONTENT_PANEL = texture("trainer/quests/detail/quest_slot_description.png");
    private static final class_2960 REWARD_ITEM_SLOT = texture("trainer/rewards/reward_item_slot.png");
    private static final class_2960 NATIVE_ITEM_PANEL = texture("forgeron/popup/pp_forgeron_slot_item.png");
    private static final class_2960 PRODUCT_VARIANT_ROW = texture("trainer/profile/profil_stats.png");
    /**
     * POPUP_ITEM, POPUP_TITLE and POPUP_DESCRIPTION are drawn only by the default layout;
     * POPUP_INFO is also nine-sliced behind the kit contents grid.
     */
    private static final class_2960 POPUP_ITEM = boutique("popup/popup_boutique_slot_item.png");
    private static final class_2960 POPUP_TITLE = boutique("popup/popup_boutique_slot_title.png");
    private static final class_2960 POPUP_INFO = boutique("popup/popup_boutique_slot_infos.png");
    private static final class_2960 POPUP_DESCRIPTION = boutique("popup/popup_boutique_slot_description.png");
    /**
     * Scroll offset shared by the scrollable description and the kit contents grid;
     * renderKitContents clamps it into the range 0 to descriptionMaxScroll.
     */
    private int descriptionScroll;
    /**
     * Reset to 0 at the start of every modal frame, then set by whichever section draws scrollable
     * content, so a limit from an earlier article does not carry over.
     */
    private int descriptionMaxScroll;
    /**
     * While true, variant rows are never treated as hovered, so they get no highlight and no
     * tooltip.
     */
    private boolean waiting;
    /**
     * Filled during drawing by the hovered variant row or kit cell; each assignment replaces the
     * list, so the last hovered element drawn in a frame wins.
     */
    private List<class_2561> pendingTooltip = List.of();

    /**
     * If nothing is selected, closes the modal and draws nothing. The background flag is true only
     * for a DEFAULT-type article that does not use the showcase layout.
     */
    private void renderArticleModal(class_332 context, int mouseX, int mouseY, float delta) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        if (article == null) {
            closeModal();
            return;
        }
        boolean showcaseLayout = usesProductShowcase(article);
        renderArticleModalBackground(context, "DEFAULT".equals(article.modalType()) && !showcaseLayout);
        // Reset before any layout runs, so only the section drawn this frame can enable scrolling.
        descriptionMaxScroll = 0;
        if (showcaseLayout) renderPassOrKeyArticleModal(context, article, mouseX, mouseY);
        else {
            switch (article.modalType()) {
                case "KIT" -> renderKitArticleModal(context, article, mouseX, mouseY);
                case "POKEMON" -> renderPokemonArticleModal(context, article, mouseX, mouseY, delta);
                case "RANK" -> renderRankArticleModal(context, article, mouseX, mouseY);
                default -> renderDefaultArticleModal(context, article);
            }
        }
        // Any non-POKEMON article releases the modal Pokémon widget, so one kept from an earlier
        // frame stops being shown.
        if (!"POKEMON".equals(article.modalType())) clearModalPokemonWidget();
        // Actions are drawn last so they sit on top of every layout.
        renderArticleModalActions(context, article, mouseX, mouseY);
    }

    /**
     * Showcase layout made of a left preview panel at x 98 and a right info panel at x 399, each
     * 294 wide. panelBottom 344 is the right panel's top, 92, plus its height, 252.
     */
    private void renderPassOrKeyArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        int leftCenterX = 245;
        int rightCenterX = 546;
        int rightInnerX = 417;
        int rightInnerWidth = 258;
        int panelBottom = 344;
        boolean hasVariants = hasProductVariants(article);
        ProductVariantLayout variantLayout = productVariantLayout(article);
        // When variants exist, the left panel shrinks to previewHeight so the variant selector
        // fits beneath it.
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, 92, 294, hasVariants ? variantLayout.previewHeight() : 252,
                168, 168, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 399, 92, 294, 252,
                1190, 222, 16, 8);
        drawCenteredScaledFitted(context, label("pokemon_preview"), leftCenterX, 105, 264, -725865, 1.15F, 0.78F);
        if (hasVariants) {
            // The visual is sized from the preview height minus 43, clamped to 24..116. For
            // example, previewHeight 120 gives 77, and previewHeight 60 gives 17, which is raised
            // to 24.
            int visualSize = Math.max(24, Math.min(116, variantLayout.previewHeight() - 43));
            renderArticleVisual(context, article, leftCenterX, 126, visualSize);
            renderProductVariantSelector(context, article, mouseX, mouseY);
        } else {
            renderArticleVisual(context, article, leftCenterX, 147, 140);
        }
        drawCenteredScaledFitted(context, mini(article.name()), rightCenterX,
                109, rightInnerWidth, -1, 1.35F, 0.80F);
        if (!article.modalSubtitle().isBlank()) {
            drawCenteredScaledFitted(context, mini(article.modalSubtitle()), rightCenterX,
                    131, rightInnerWidth, -7039852, 1.0F, 0.70F);
        }
        // The price label sits at y 147 without a subtitle and y 157 with one, leaving room for
        // the subtitle line.
        int priceLabelY = 92 + (article.modalSubtitle().isBlank() ? 55 : 65);
        drawCenteredScaledFitted(context, label("price"), rightCenterX, priceLabelY, rightInnerWidth, -7039852, 1.0F, 0.74F);
        // The final price goes 17 below its label; a discount first draws the struck base price
        // there and pushes the final price 15 lower.
        int priceY = priceLabelY + 17;
        if (discounted(article)) {
            drawCenteredScaledFitted(context, struckPrice(article.basePriceText()), rightCenterX, priceY, rightInnerWidth,
                    -7829368, 0.86F, 0.66F);
            priceY += 15;
        }
        drawCenteredScaledFitted(context, mini(article.finalPriceText()), rightCenterX, priceY,
                rightInnerWidth, -725865, 1.28F, 0.76F);
        // The availability helper returns the next free y. Details start 9 below it but never
        // above 229, so 200 gives 229 and 240 gives 249.
        int availabilityY = renderCenteredModalAvailability(context, article, rightCenterX, priceY + 19, rightInnerWidth);
        int detailsY = Math.max(229, availabilityY + 9);
        ProductDetails details = productDetails(article);
        renderProductInformationSection(context, details.heading(), details.body(), rightInnerX, detailsY, rightInnerWidth, panelBottom);
    }

    /**
     * Draws the options panel below the preview. Its heading depends on whether the article's
     * category is a pass. It then draws one row per variant button, marking the row whose article
     * id equals the current article's.
     */
    private void renderProductVariantSelector(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        ProductVariantLayout layout = productVariantLayout(article);
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, layout.optionsY(),
                294, layout.optionsHeight(), 168, 168,
                16, 8);
        drawCenteredScaledFitted(context, isPassCategory(article.categoryId()) ? label("pass_options") : label("product_quantity"),
                245, layout.optionsY() + 10,
                270, -725865, 1.0F, 0.72F);
        for (ProductVariantButton button : productVariantButtons(article)) {
            boolean selected = button.article().id().equals(article.id());
            // Hover needs the cursor inside the row and no pending wait.
            boolean hovered = !waiting && isInside(mouseX, mouseY, button.x(), button.y(), button.width(), button.height());
            drawTexture(context, PRODUCT_VARIANT_ROW, button.x(), button.y(), button.width(), button.height(),
                    451, 44);
            if (selected) {
                // A selected row gets an inset fill plus a rounded outline; the hover fill only
                // applies to unselected rows.
                context.method_25294(button.x() + 2, button.y() + 1, button.x() + button.width() - 2, button.y() + button.height() - 1, 607761903);
                drawProductVariantSelectionOutline(context, button);
            } else if (hovered) {
                context.method_25294(button.x() + 2, button.y() + 1, button.x() + button.width() - 2, button.y() + button.height() - 1,
                        419430399);
            }
            // Checkbox side is the row height minus 6, clamped to 7..9, and it is centred
            // vertically. A height of 14 gives 8, 20 gives 9 and 10 gives 7.
            int checkboxSize = Math.max(7, Math.min(9, button.height() - 6));
            int checkboxX = button.x() + 8;
            int checkboxY = button.y() + (button.height() - checkboxSize) / 2;
            drawProductVariantCheckbox(context, checkboxX, checkboxY, checkboxSize, selected);
            // A colored negative-percent suffix is appended only when the variant has a promotion
            // above zero.
            String promotion = button.article().promotionPercent() > 0.0 ? " <#64DE7C>-"
                    + percent(button.article().promotionPercent()) + "%" : "";
            class_2561 option = class_2561.method_43473().method_10852(button.label()).method_10852(mini(promotion));
            // The label pane takes about 40% of the row; a 451-wide row gives 180. The label is
            // fitted between the checkbox and 8 short of that pane's edge.
            int labelPaneWidth = Math.round(button.width() * 0.3991131F);
            int labelX = checkboxX + checkboxSize + 6;
            drawLeftFitted(context, option, labelX, button.y(), button.x() + labelPaneWidth - 8 - labelX,
                    button.height(), !button.article().canBuy() ? -7039852 : hovered && !selected ? -725865 : -1, 0.50F);
            // Discounted variants show the struck base price, a space, then the final price. The
            // whole string is right-aligned 10 from the row's end, within the width left after the
            // label pane and 18 of padding.
            class_2561 price = discounted(button.article()) ? class_2561.method_43473()
                    .method_10852(struckPrice(button.article().basePriceText())).method_10852(class_2561.method_43470(" "))
                    .method_10852(mini(button.article().finalPriceText())) : mini(button.article().finalPriceText());
            drawRightFitted(context, price, button.x() + button.width() - 10, button.y(), button.width() - labelPaneWidth - 18,
                    button.height(), -725865, 0.46F);
            if (hovered) pendingTooltip = productVariantTooltip(button.article(), button.label());
        }
    }

    /**
     * The four edge lines stop 2 pixels short of each corner, and a single pixel inset by 1 fills
     * each corner diagonally, which gives the outline rounded corners.
     */
    private void drawProductVariantSelectionOutline(class_332 context, ProductVariantButton button) {
        int x = button.x();
        int y = button.y();
        int right = x + button.width();
        int bottom = y + button.height();
        context.method_25294(x + 2, y, right - 2, y + 1, -12995089);
        context.method_25294(x + 2, bottom - 1, right - 2, bottom, -12995089);
        context.method_25294(x, y + 2, x + 1, bottom - 2, -12995089);
        context.method_25294(right - 1, y + 2, right, bottom - 2, -12995089);
        context.method_25294(x + 1, y + 1, x + 2, y + 2, -12995089);
        context.method_25294(right - 2, y + 1, right - 1, y + 2, -12995089);
        context.method_25294(x + 1, bottom - 2, x + 2, bottom - 1, -12995089);
        context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, -12995089);
    }

    private void drawProductVariantCheckbox(class_332 context, int x, int y, int size, boolean selected) {
        // Unselected boxes use different border and inner colors to look hollow; selected boxes
        // use one color for both, so they look solid.
        context.method_25294(x, y, x + size, y + size, selected ? -12995089 : -7500403);
        context.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, selected ? -12995089 : -13619152);
        if (!selected) return;
        // Check mark drawn as a small pixel staircase
        int checkY = y + size / 2;
        context.method_25294(x + 2, checkY, x + 3, checkY + 2, -12829636);
        context.method_25294(x + 3, checkY + 1, x + 4, checkY + 3, -12829636);
        context.method_25294(x + 4, checkY, x + 5, checkY + 2, -12829636);
        context.method_25294(x + 5, checkY - 1, x + 6, checkY + 1, -12829636);
        context.method_25294(x + 6, checkY - 2, x + 7, checkY, -12829636);
    }

    /**
     * Draws a separator 10 above the heading and starts the scrollable body 20 below it. The
     * body's height runs to 13 above panelBottom, with a minimum of 24. For example, y 229 gives
     * the body y 249 and height 82.
     */
    private void renderProductInformationSection(class_332 context, class_2561 heading, class_2561 body, int x, int y, int width, int panelBottom) {
        context.method_25294(x, y - 10, x + width, y - 9, -7500403);
        drawLeftScaledFitted(context, heading, x, y, width, -725865, 1.1F, 0.74F);
        int descriptionY = y + 20;
        renderScrollableDescription(context, body, x, descriptionY, width, Math.max(24, panelBottom - 13 - descriptionY));
    }

    /**
     * Fixed-position default layout whose textures are drawn at half their source size, for
     * example 84 from 168.
     */
    private void renderDefaultArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article) {
        drawTexture(context, POPUP_ITEM, 98, 108, 84, 84, 168, 168);
        drawTexture(context, POPUP_TITLE, 187, 108, 207, 84, 414, 168);
        drawTexture(context, POPUP_INFO, 400, 108, 266, 84, 531, 168);
        drawTexture(context, POPUP_DESCRIPTION, 98, 228, 595, 117, 1190, 234);
        renderArticleVisual(context, article, 140, 116, 68);
        drawCenteredWrapped(context, mini(article.name()), 291, 129, 185, 43, 3, -1);
        drawFitted(context, label("price"), 415, 121, 70, -7039852);
        // The struck base price appears beside the label only when the article is discounted.
        if (discounted(article)) {
            class_2561 old = struckPrice(article.basePriceText());
            drawFitted(context, old, 480, 121, 70, -7829368);
        }
        drawRightFitted(context, mini(article.finalPriceText()), 651, 121, 100, 14, -725865, 0.65F);
        // The stock line appears only for limited articles, and its color changes once the
        // remaining stock reaches zero.
        if (article.limited()) drawFitted(context, label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))),
                415, 143, 222, article.remainingStock() > 0 ? -1 : -30060);
        // The first timer starts at y 159 when both timers exist and at y 165 otherwise. A
        // promotion timer pushes the visibility timer 15 lower.
        boolean twoTimers = article.promotionEndsAt() > 0L && article.visibilityEndsAt() > 0L;
        int timerY = (twoTimers ? 143 : 149) + 16;
        if (article.promotionEndsAt() > 0L) { drawLeftFitted(context, label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))), 415, timerY, 244, 13, -4868683, 0.58F); timerY += 15; }
        if (article.visibilityEndsAt() > 0L) drawLeftFitted(context, label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))), 415, timerY, 244, 13, -4868683, 0.58F);
        renderScrollableDescription(context, popupMini(article.description()), 113, 238, 558, 99);
    }

    /**
     * Kit layout: a header strip with the preview, a vertically centred name and subtitle block,
     * and a right-aligned price block, followed by a contents panel holding either a reward grid
     * or the body text.
     */
    private void renderKitArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        boolean randomPool = isRandomRewardPool(article);
        int headerY = 92;
        int headerHeight = 56;
        drawTexture(context, KIT_HEADER_PANEL, 98, headerY, 595, headerHeight, 1014, 100);
        int previewSize = 44;
        renderArticleVisual(context, article, 126, headerY + (headerHeight - previewSize) / 2, previewSize);
        class_2561 name = mini(article.name());
        class_2561 subtitle = article.modalSubtitle().isBlank() ? label("kit_access") : mini(article.modalSubtitle());

        int identityLeft = 158;
        int identityWidth = 330;
        int priceRight = 665;
        int priceWidth = 145;
        float nameScale = fittedTextScale(name, identityWidth, 1.20F, 0.76F);
        // Line height is 9 scaled by the fitted scale, with a minimum of 1; scale 1.20 gives 10.8,
        // which rounds to 11.
        int nameHeight = Math.max(1, Math.round(9.0F * nameScale));
        // The subtitle wraps at 336 and is capped at two lines of 10 each.
        int subtitleLines = Math.min(2, field_22793.method_1728(subtitle, 336).size());
        int subtitleHeight = subtitleLines * (9 + 1);
        int identityHeight = nameHeight + (subtitleLines > 0 ? 3 + subtitleHeight : 0);
        // The block is centred in the 56-high header. A name of 11 plus 3 plus two subtitle lines
        // of 20 gives 34, so identityY = 92 + (56 - 34) / 2 = 103.
        int identityY = headerY + Math.max(0, (headerHeight - identityHeight) / 2);
        drawLeftScaledFitted(context, name, identityLeft, identityY, identityWidth, -1, 1.20F, 0.76F);
        if (subtitleLines > 0) {
            drawWrapped(context, subtitle, identityLeft, identityY + nameHeight + 3, 336, subtitleHeight, 2, -7039852);
        }

        class_2561 priceLabel = label("price");
        class_2561 finalPrice = mini(article.finalPriceText());
        // The price detail is the struck base price when discounted, otherwise the stock line when
        // limited, otherwise empty. Empty details add no height.
        class_2561 priceDetail = class_2561.method_43473();
        int priceDetailColor = -7829368;
        if (discounted(article)) {
            priceDetail = struckPrice(article.basePriceText());
        } else if (article.limited()) {
            priceDetail = label("stock", Map.of("stock",
                    class_2561.method_43470(Integer.toString(article.remainingStock()))));
            priceDetailColor = article.remainingStock() > 0 ? -1 : -30060;
        }
        boolean hasPriceDetail = !priceDetail.getString().isBlank();
        float priceLabelScale = fittedTextScale(priceLabel, priceWidth, 1.0F, 0.72F);
        float finalPriceScale = fittedTextScale(finalPrice, priceWidth, 1.18F, 0.70F);
        float priceDetailScale = fittedTextScale(priceDetail, priceWidth, 0.72F, 0.55F);
        int priceLabelHeight = Math.max(1, Math.round(9.0F * priceLabelScale));
        int finalPriceHeight = Math.max(1, Math.round(9.0F * finalPriceScale));
        int priceDetailHeight = hasPriceDetail ? Math.max(1, Math.round(9.0F * priceDetailScale)) : 0;
        // At maximum scales, a label of 9 plus 2, a final price of 11, and 2 plus a detail of 6
        // make 30. That centres the block at 92 + 13 = 105.
        int priceBlockHeight = priceLabelHeight + 2 + finalPriceHeight
                + (hasPriceDetail ? 2 + priceDetailHeight : 0);
        int priceY = headerY + Math.max(0, (headerHeight - priceBlockHeight) / 2);
        drawRightScaledFitted(context, priceLabel, priceRight, priceY, priceWidth, -7039852, 1.0F, 0.72F);
        priceY += priceLabelHeight + 2;
        drawRightScaledFitted(context, finalPrice, priceRight, priceY, priceWidth, -725865, 1.18F, 0.70F);
        if (hasPriceDetail) {
            priceY += finalPriceHeight + 2;
            drawRightScaledFitted(context, priceDetail, priceRight, priceY, priceWidth, priceDetailColor, 0.72F, 0.55F);
        }

        drawNineSlicedTexture(context, POPUP_INFO, 98, 156, 595, 188, 531, 168, 16, 8);
        int rewardCount = article.modalContents().size();
        // Random pools always use the roll summary; otherwise exactly one reward picks the
        // singular key.
        String contentsSummaryKey = randomPool ? "kit_roll_summary" : rewardCount == 1
                ? "kit_contents_summary_one" : "kit_contents_summary";
        class_2561 contentsSummary = label(contentsSummaryKey,
                Map.of("count", class_2561.method_43470(Integer.toString(rewardCount))));
        drawFitted(context, contentsSummary, 110, 173, 560, -7039852);

        // With no contents, the body text fills the panel instead and the grid is skipped.
        if (article.modalContents().isEmpty()) {
            renderScrollableDescription(context, articleBody(article), 112, 203, 558, 130);
            return;
        }
        renderKitContents(context, article, mouseX, mouseY, 105, 197, 581, 140);
    }

    /**
     * Lays the kit contents out as a 4-column grid inside a clipped viewport that scrolls with
     * descriptionScroll. The scroll limit is recomputed from the grid's height on each call.
     */
    private void renderKitContents(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                   int mouseX, int mouseY, int x, int y, int width, int height) {
        List<BoutiqueScreenPayload.ModalContentEntry> contents = article.modalContents();
        int columns = 4;
        int gap = 7;
        // For width 581, (581 - 21) / 4 gives cells 140 wide.
        int cellWidth = (width - gap * (columns - 1)) / columns;
        int cellHeight = 64;
        int rowGap = 5;
        int rows = (contents.size() + columns - 1) / columns;
        // Rows are rounded up. Six items make 2 rows, 133 high, which fits in 140 and gives no
        // scrolling. Nine items make 3 rows, 202 high, which gives a maximum scroll of 62.
        int contentHeight = rows * cellHeight + Math.max(0, rows - 1) * rowGap;
        descriptionMaxScroll = Math.max(0, contentHeight - height);
        // Clamping here keeps an old offset valid when the grid got shorter.
        descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));

        // Clipping is switched off again before the scrollbar is drawn, so the scrollbar is not
        // clipped.
        enableLocalScissor(context, x, y, width, height);
        for (int index = 0; index < contents.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int cellX = x + column * (cellWidth + gap);
            int cellY = y + row * (cellHeight + rowGap) - descriptionScroll;
            // Cells lying wholly outside the viewport are skipped.
            if (cellY + cellHeight < y || cellY > y + height) continue;

            BoutiqueScreenPayload.ModalContentEntry content = contents.get(index);
            // Hover also requires the cursor inside the viewport, so clipped-off parts of a cell
            // never react.
            boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight)
                    && isInside(mouseX, mouseY, x, y, width, height);
            drawTexture(context, REWARD_ITEM_SLOT, cellX + 5, cellY + 8, 44, 45, 44, 45);
            if (hovered) context.method_25294(cellX + 8, cellY + 11, cellX + 46, cellY + 50, 553648127);
            // The visual is centred at x + 27, which is the middle of the 44-wide slot drawn from
            // x + 5.
            renderModalContentVisual(context, article.id(), index, content, cellX + 27, cellY + 13, 34);
            drawWrapped(context, mini(content.name()), cellX + 54, cellY + 7, cellWidth - 59, 27, 2, -1);
            drawFitted(context, class_2561.method_43470("\u00d7" + content.quantity()),
                    cellX + 54, cellY + 42, 39, -4868683);
            if (!content.chance().isBlank()) {
                drawRightFitted(context, mini(content.chance()), cellX + cellWidth - 7, cellY + 38,
                        42, 20, -725865, 0.62F);
            }
            if (hovered) {
                // Tooltip order is name, quantity, the optional chance, then each lore line; it is
                // stored as an unmodifiable copy.
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(mini(content.name()));
                tooltip.add(label("reward_quantity", Map.of("quantity",
                        class_2561.method_43470(Integer.toString(content.quantity())))));
                if (!content.chance().isBlank()) tooltip.add(label("reward_chance", Map.of("chance", mini(content.chance()))));
                content.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }
        context.method_44380();
        renderModalScrollbar(context, x + width - 4, y, height, contentHeight);
    }
    /**
     * Heading and body text shown in the showcase information section.
     */
    private record ProductDetails(class_2561 heading, class_2561 body) {
    }

    /**
     * A variant's article, its row label and the row's screen rectangle, used for drawing and hit
     * testing.
     */
    private record ProductVariantButton(BoutiqueScreenPayload.ArticleEntry article, class_2561 label, int x, int y,
                                        int width, int height) {
    }

    /**
     * Measurements for the showcase: previewHeight bounds the left panel and its visual, and
     * optionsY and optionsHeight place the selector panel.
     */
    private record ProductVariantLayout(int previewHeight, int optionsY, int optionsHeight, int rowX, int rowY, int rowWidth, int rowHeight) {
    }
}
