/*
 * Draws the shop's article popups: a scrollable reward grid with hover tooltips, rank kit buttons,
 * rank text split into benefit and purchase-gift sections, availability lines, the buy and gift
 * buttons, a recipient picker and a rank-gift confirmation page. All popups share the screen's
 * mutable state. modal picks the active popup, and waiting greys out every action while a request
 * is pending. selectedTargetId and rankGiftQuote link the recipient picker to the confirmation
 * page. Rendering also writes pendingTooltip and hoveredContent as the pointer moves. The
 * confirmation page draws only while its quote still matches the selected article and recipient;
 * otherwise it falls back to the picker.
 */
package fr.ralrovio.mod.client.boutique;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Shop screen that also serves as a TrainerMenuGuide.Host. Its fields keep per-popup state between
 * frames, such as scroll offsets, the chosen recipient, search text and the hovered entry, so each
 * render call must clamp or revalidate that state against the current data.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Texture locations. REWARD_ITEM_SLOT and the GIFT_SEARCH / GIFT_PLAYER sprites are resolved
     * through texture() and reuse the trainer and guild member sprites; the popup and gift
     * backgrounds are resolved through boutique().
     */
    private static final class_2960 REWARD_ITEM_SLOT = texture("trainer/rewards/reward_item_slot.png");
    private static final class_2960 POPUP_INFO = boutique("popup/popup_boutique_slot_infos.png");
    private static final class_2960 POPUP_BUY = boutique("popup/popup_boutique_button_buy.png");
    private static final class_2960 POPUP_BUY_HOVER = boutique("popup/popup_boutique_button_buy_hover.png");
    private static final class_2960 POPUP_GIFT = boutique("popup/popup_boutique_button_gift.png");
    private static final class_2960 POPUP_GIFT_HOVER = boutique("popup/popup_boutique_button_gift_hover.png");
    private static final class_2960 GIFT_BACKGROUND = boutique("popup2/popup_boutique_background_gift.png");
    private static final class_2960 GIFT_CONFIRM = boutique("popup2/popup_boutique_button_gift_large.png");
    private static final class_2960 GIFT_CONFIRM_HOVER = boutique("popup2/popup_boutique_button_gift_large_hover.png");
    private static final class_2960 GIFT_SEARCH = texture("trainer/guilds/guild_members/guild_member_search.png");
    private static final class_2960 GIFT_SEARCH_BUTTON = texture("trainer/guilds/guild_members/guild_small_button.png");
    private static final class_2960 GIFT_SEARCH_BUTTON_HOVER = texture("trainer/guilds/guild_members/guild_small_button_hover.png");
    private static final class_2960 GIFT_PLAYER = texture("trainer/guilds/guild_members/guild_member_slot.png");
    private static final class_2960 GIFT_PLAYER_HOVER = texture("trainer/guilds/guild_members/guild_member_slot_hover.png");
    private static final class_2960 GIFT_PLAYER_ACTIVE = texture("trainer/guilds/guild_members/guild_member_slot_active.png");
    /**
     * Which popup is showing. renderRankGiftConfirmation resets this to GIFT when its quote no
     * longer fits the selection, so GIFT_CONFIRM is never drawn with stale data.
     */
    private enum Modal { NONE, ARTICLE, GIFT, GIFT_CONFIRM }

    /**
     * Both texts are already formatted by popupMini. hasPurchaseGifts is true only when the chosen
     * purchase-gift line list is non-empty after trimming.
     */
    private record RankArticleSections(class_2561 benefits, class_2561 purchaseGifts, boolean hasPurchaseGifts) { }

    /**
     * Unformatted source lines of each section, with blank lines at both ends and the benefit
     * header already removed.
     */
    private record RankRawSections(List<String> benefits, List<String> purchaseGifts) { }

    /**
     * A kit link plus the absolute rectangle it occupies, as computed by rankKitButtons.
     */
    private record RankKitButton(BoutiqueScreenPayload.KitLinkEntry kit, int x, int y, int width, int height) { }

    /**
     * Pixel offset of the reward grid. renderRewardGrid recomputes the maximum each frame and
     * clamps the offset into [0, descriptionMaxScroll].
     */
    private int descriptionScroll;
    private int descriptionMaxScroll;
    /**
     * True while a request is pending. Buy, gift and confirm are then disabled and their labels
     * switch to "processing".
     */
    private boolean waiting;
    private Modal modal = Modal.NONE;
    /**
     * Price quote for gifting a rank. It is valid only while its articleId and targetPlayerId
     * equal the selected article and selectedTargetId.
     */
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * UUID of the chosen recipient. Blank means none is chosen, which keeps the gift confirm
     * button disabled.
     */
    private String selectedTargetId = "";
    private String giftSearch = "";
    private boolean giftSearchFocused;
    /**
     * Index of the first recipient row shown. renderGiftModal clamps it to [0, targets - 3].
     */
    private int giftScroll;
    /**
     * Tooltip lines set by render code when the pointer is over something that has one. An empty
     * list means there is no tooltip.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Last grid entry under the pointer. Its key is cacheKey + "#" + index, the same key passed to
     * renderModalContentVisual and modalContentName.
     */
    private BoutiqueScreenPayload.ModalContentEntry hoveredContent;
    private String hoveredContentKey = "";

    /**
     * Lays out gifts in three columns of 75x54 cells with 4 px gaps, in a viewport at x 434, y
     * 124, 235 px wide. Example: 7 gifts give (7 + 2) / 3 = 3 rows and a content height of 3 * 54
     * + 2 * 4 = 170. With a 120 px viewport the scroll range is 0..50.
     */
    private void renderRewardGrid(
            final class_332 context, final String cacheKey, final List<BoutiqueScreenPayload.ModalContentEntry> gifts,
            final int viewportHeight, final int mouseX, final int mouseY
    ) {
        final int columns = 3;
        final int cellWidth = 75;
        final int cellHeight = 54;
        final int columnGap = 4;

        final int rowGap = 4;
        // Ceiling division, so a partly filled last row still counts. No gifts gives 0 rows and a
        // content height of 0.
        final int rows = (gifts.size() + columns - 1) / columns;

        final int contentHeight = rows * cellHeight + Math.max(0, rows - 1) * rowGap;
        descriptionMaxScroll = Math.max(0, contentHeight - viewportHeight);
        // Clamped every frame because the gift list or the viewport may have shrunk since the
        // offset was set.
        descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));
        // Clips drawing to the viewport, so cells scrolled partly out of view are cut at its
        // edges.
        enableLocalScissor(context, 434, 124, 235, viewportHeight);
        for (int index = 0; index < gifts.size(); index++) {
            final int column = index % columns;
            final int row = index / columns;
            // Example: index 4 falls in column 1, row 1, so the cell sits at x = 434 + 79 = 513
            // and y = 124 + 58 - descriptionScroll.
            final int cellX = 434 + column * (cellWidth + columnGap);
            final int cellY = 124 + row * (cellHeight + rowGap) - descriptionScroll;
            // Skips only cells that lie wholly outside the viewport. Partly visible cells are
            // drawn and left to the clip.
            if (cellY + cellHeight < 124 || cellY > 124 + viewportHeight) {
                continue;
            }
            final BoutiqueScreenPayload.ModalContentEntry gift = gifts.get(index);
            // The pointer must also be inside the viewport, so a clipped-away part of a cell
            // cannot register a hover.
            final boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight)
                && isInside(mouseX, mouseY, 434, 124, 235, viewportHeight);

            if (hovered) {
                context.method_25294(cellX, cellY, cellX + cellWidth, cellY + cellHeight, 0x18FFFFFF);
            }

            final int centerX = cellX + cellWidth / 2;
            drawTexture(context, REWARD_ITEM_SLOT, centerX - 15, cellY, 30, 31, 44, 45);
            renderModalContentVisual(context, cacheKey, index, gift, centerX, cellY + 4, 22);

            final class_2561 giftName = modalContentName(cacheKey, index, gift);
            drawCenteredFitted(context, giftName, centerX, cellY + 31, cellWidth - 4, 11, 0xFFFFFFFF, 0.58F);

            // With a chance set, the quantity sits left-aligned in the left half and the chance
            // right-aligned in the right half. Without one, the quantity is centred across the
            // whole cell.
            if (!gift.chance().isBlank()) {
                drawLeftFitted(context, class_2561.method_43470("×" + gift.quantity()), cellX + 3, cellY + 43, cellWidth / 2 - 4, 10, 0xFFB5B5B5, 0.58F);
                drawRightFitted(context, mini(gift.chance()), cellX + cellWidth - 3, cellY + 43, cellWidth / 2 - 4, 10, 0xFFF4EC97, 0.58F);
            } else {
                drawCenteredFitted(context, class_2561.method_43470("×" + gift.quantity()), centerX, cellY + 43, cellWidth - 6, 10, 0xFFB5B5B5, 0.58F);
            }

            // Cells never overlap, so at most one cell per frame sets the hovered entry and builds
            // its tooltip: name, quantity, the optional chance, then each lore line run through
            // mini.
            if (hovered) {
                hoveredContent = gift;
                hoveredContentKey = cacheKey + "#" + index;
                final List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(giftName);
                tooltip.add(label("reward_quantity", Map.of("quantity", class_2561.method_43470(Integer.toString(gift.quantity())))));
                if (!gift.chance().isBlank()) {
                    tooltip.add(label("reward_chance", Map.of("chance", mini(gift.chance()))));
                }
                gift.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }

        // Ends the clip opened above, so the scrollbar at x 673, outside the viewport, is not cut
        // off.
        context.method_44380();
        renderModalScrollbar(context, 673, 124, viewportHeight, contentHeight);
    }

    /** Lays out at most three kit buttons, centred in one fixed lane of the rank popup. */
    private List<RankKitButton> rankKitButtons(final BoutiqueScreenPayload.ArticleEntry article) {
        final List<BoutiqueScreenPayload.KitLinkEntry> links = article == null ? List.of() : article.includedKits();
        final int count = Math.min(3, links.size());
        if (count <= 0) return List.of();
        final int laneY = 290;
        final int laneHeight = 46;
        final int gap = 3;
        // Button height is the lane split evenly, clamped to 13..28. Examples: three kits give (46
        // - 6) / 3 = 13; two give 43 / 2 = 21; one gives 46, clamped to 28.
        final int height = Math.max(13, Math.min(28, (laneHeight - gap * (count - 1)) / count));
        final int totalHeight = count * height + (count - 1) * gap;
        // Centres the stack in the 46 px lane. One kit: total 28, start 290 + 9 = 299. Three kits:
        // total 45, start 290 + 1 / 2 = 290.
        final int startY = laneY + (laneHeight - totalHeight) / 2;
        final List<RankKitButton> buttons = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            buttons.add(new RankKitButton(links.get(index), 434, startY + index * (height + gap), 245, height));
        }
        return List.copyOf(buttons);
    }

    /**
     * A null article yields two empty texts and hasPurchaseGifts false. Both the description and
     * the lore go through the same splitting, so either source may carry the headings.
     */
    private RankArticleSections rankArticleSections(final BoutiqueScreenPayload.ArticleEntry article) {
        // Sections found in the description win; the lore is the fallback for each section.
        final RankRawSections descriptionSections = splitRankArticleSections(article == null ? "" : article.description());
        final RankRawSections loreSections = splitRankArticleSections(article == null ? "" : String.join("\n", article.lore()));
        // Each section is chosen on its own. The description can supply the benefits while the
        // lore supplies the purchase gifts.
        final List<String> benefits = descriptionSections.benefits().isEmpty() ? loreSections.benefits() : descriptionSections.benefits();
        final List<String> purchaseGifts = descriptionSections.purchaseGifts().isEmpty() ? loreSections.purchaseGifts() : descriptionSections.purchaseGifts();
        return new RankArticleSections(
            popupMini(String.join("\n", benefits)),
            popupMini(String.join("\n", purchaseGifts)),
            !purchaseGifts.isEmpty());
    }

    /**
     * Walks the body line by line. Lines before the purchase-gift heading are benefits and lines
     * after it are purchase gifts. The original lines, markup included, are kept; the plain text
     * is used only to spot headings.
     */
    private RankRawSections splitRankArticleSections(final String body) {
        final List<String> benefits = new ArrayList<>();
        final List<String> purchaseGifts = new ArrayList<>();
        boolean readingPurchaseGifts = false;
        // Case-insensitive <newline> and <br> tags, with or without a slash, become real line
        // breaks, so tags and breaks split the body the same way.
        final String expandedBody = (body == null ? "" : body).replaceAll("(?i)<(?:newline|br)\\s*/?>", "\n");
        // \R matches any line break, including \r\n. The -1 limit keeps trailing empty lines,
        // which trimRankSection later removes.
        for (final String line : expandedBody.split("\\R", -1)) {
            // Headings are matched on rendered plain text, so formatting tags cannot hide them. A
            // curly apostrophe is folded to a straight one before the test.
            final String plainLine = normalize(mini(line).getString()).replace('’', '\'');
            // Every matching heading line is skipped, not only the first, because the flag stays
            // true and the loop continues.
            if (plainLine.startsWith("cadeau") && plainLine.contains("achat")) {
                // The heading line is dropped; the lines after it belong to the purchase-gift section.
                readingPurchaseGifts = true;
                continue;
            }
            (readingPurchaseGifts ? purchaseGifts : benefits).add(line);
        }

        final List<String> cleanBenefits = trimRankSection(benefits);
        final List<String> cleanPurchaseGifts = trimRankSection(purchaseGifts);
        // If the first non-blank benefit line starts with "avantage" after normalize, it is taken
        // as a header and dropped. The rest is trimmed again so blank lines under the header also
        // go.
        if (!cleanBenefits.isEmpty()) {
            final String firstLine = normalize(mini(cleanBenefits.getFirst()).getString());
            if (firstLine.startsWith("avantage")) {
                final List<String> benefitsWithoutHeader = trimRankSection(new ArrayList<>(cleanBenefits.subList(1, cleanBenefits.size())));
                return new RankRawSections(List.copyOf(benefitsWithoutHeader), List.copyOf(cleanPurchaseGifts));
            }
        }
        return new RankRawSections(List.copyOf(cleanBenefits), List.copyOf(cleanPurchaseGifts));
    }

    /**
     * Drops blank lines at both ends. A line counts as blank if its formatted text is blank, so a
     * line holding only tags is removed too. A null list gives an empty list. The result is always
     * a new mutable list.
     */
    private List<String> trimRankSection(final List<String> lines) {
        int first = 0;
        int last = lines == null ? 0 : lines.size();
        while (first < last && mini(lines.get(first)).getString().isBlank()) {
            first++;
        }
        while (last > first && mini(lines.get(last - 1)).getString().isBlank()) {
            last--;
        }
        return first >= last ? new ArrayList<>() : new ArrayList<>(lines.subList(first, last));
    }

    /**
     * Line-wraps, then shrinks gradually until the already-formatted text fits. The line stride is
     * derived from the scaled glyph height.
     */
    private void renderFittedRankDescription(final class_332 context, final class_2561 text, final int x, final int y, final int width, final int height) {
        // A null text is drawn as empty text.
        final class_2561 shownText = text == null ? class_2561.method_43473() : text;
        // Scale starts at 1.08 and drops by 0.02 per pass down to 0.72, re-wrapping each time
        // because a smaller scale fits more characters per line.
        float scale = 1.08F;
        int scaledHeight = 0;
        int wrappedLineCount = 0;
        float lineAdvance = 1F;
        List<class_5481> lines = List.of();
        while (true) {
            // Wrap width is in unscaled units. Example: width 200 at scale 1.08 gives
            // floor(185.18) = 185.
            final int wrapWidth = Math.max(1, (int) Math.floor(width / scale));
            lines = field_22793.method_1728(shownText, wrapWidth);
            wrappedLineCount = lines.size();
            final float glyphHeight = 9.0F * scale;
            lineAdvance = Math.max(1F, glyphHeight + 0.75F);
            // The first line counts a full glyph and each further line one lineAdvance. Example at
            // scale 1: three lines take 9 + 2 * 9.75 = 28.5, rounded up to 29.
            scaledHeight = lines.isEmpty() ? 0 : (int) Math.ceil(glyphHeight + Math.max(0, wrappedLineCount - 1) * lineAdvance);
            // Stops at 0.72 even when the text is still too tall. The lines that overflow are cut
            // by the drawing loop below.
            if (scaledHeight <= height || scale <= 0.72F) {
                break;
            }
            // Math.max makes the last step land exactly on 0.72, so the loop always ends.
            scale = Math.max(0.72F, scale - 0.02F);
        }

        final int glyphHeight = Math.max(1, (int) Math.ceil(9.0F * scale));
        enableLocalScissor(context, x - 2, y, width + 4, height);
        for (int index = 0; index < lines.size(); index++) {
            // Each line's offset is rounded from index * lineAdvance, so rounding errors do not
            // add up down the column.
            final int lineY = y + Math.round(index * lineAdvance);
            // Stops at the first line whose glyph would cross the bottom edge, so no line is drawn
            // half-hidden by the clip.
            if (lineY + glyphHeight > y + height) break;
            // Each line is drawn at the origin inside its own saved and restored transform, so the
            // translation and scale never leak to later lines or draws.
            context.method_51448().method_22903();
            context.method_51448().method_46416(x, lineY, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            context.method_51430(field_22793, lines.get(index), 0, 0, 0xFF949494, false);
            context.method_51448().method_22909();
        }
        context.method_44380();
    }

    /**
     * Counts the lines renderModalAvailability draws, using the same three tests. A timestamp
     * above 0 means that deadline exists.
     */
    private static int rankAvailabilityLineCount(final BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null) return 0;
        int lines = article.limited() ? 1 : 0;
        lines += article.promotionEndsAt() > 0L ? 1 : 0;
        lines += article.visibilityEndsAt() > 0L ? 1 : 0;
        return lines;
    }

    /**
     * Uses the description, or the lore joined with newlines when the description is null or blank
     * and lore exists.
     */
    private class_2561 articleBody(final BoutiqueScreenPayload.ArticleEntry article) {
        String body = article.description();
        if ((body == null || body.isBlank()) && !article.lore().isEmpty()) body = String.join("\n", article.lore());
        return popupMini(body);
    }

    /**
     * Draws up to three 15 px lines from y and returns the y below the last one. Example: a
     * limited article with a promotion returns y + 30.
     */
    private int renderModalAvailability(final class_332 context, final BoutiqueScreenPayload.ArticleEntry article, final int x, final int y, final int width) {
        int cursorY = y;
        if (article.limited()) {
            // Stock text turns red when the remaining stock is 0 or below.
            drawLeftFitted(context, label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))), x, cursorY, width, 13, article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94, 0.58F);
            cursorY += 15;
        }
        if (article.promotionEndsAt() > 0L) {
            drawLeftFitted(context, label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))), x, cursorY, width, 13, 0xFFB5B5B5, 0.56F);
            cursorY += 15;
        }
        if (article.visibilityEndsAt() > 0L) {
            drawLeftFitted(context, label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))), x, cursorY, width, 13, 0xFFB5B5B5, 0.56F);
            cursorY += 15;
        }
        return cursorY;
    }

    private void renderArticleModalActions(final class_332 context, final BoutiqueScreenPayload.ArticleEntry article, final int mouseX, final int mouseY) {
        // Buy is enabled only when the article allows it and no request is pending. The hover
        // sprite is shown only when enabled.
        final boolean buyEnabled = article.canBuy() && !waiting;
        final boolean buyHovered = buyEnabled && isInside(mouseX, mouseY, 241, 351, 144, 51);
        drawNineSlicedTexture(context, buyHovered ? POPUP_BUY_HOVER : POPUP_BUY, 241, 351, 144, 51, 852, 101, 8, 4);
        // The label colour depends only on canBuy. While waiting, the text changes to processing
        // instead.
        drawCenteredScaledFitted(context, waiting ? label("processing") : label("buy"), 313, 351, 98, 51, article.canBuy() ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);

        // Gift additionally needs the article to be giftable and in stock.
        final boolean giftEnabled = article.giftable() && BoutiqueScreen.inStock(article) && !waiting;
        final boolean giftHovered = giftEnabled && isInside(mouseX, mouseY, 405, 351, 144, 51);
        drawNineSlicedTexture(context, giftHovered ? POPUP_GIFT_HOVER : POPUP_GIFT, 405, 351, 144, 51, 334, 101, 8, 4);
        drawCenteredScaledFitted(context, label("gift"), 477, 351, 117, 51, giftEnabled ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
        // Tests the raw buy rectangle rather than buyHovered, which is false whenever buy is
        // disabled, so the blocked reason still appears on hover.
        if (!article.canBuy() && !article.blockedReason().isBlank() && isInside(mouseX, mouseY, 241, 351, 144, 51)) {
            pendingTooltip = List.of(mini(article.blockedReason()));
        }
    }

    /**
     * Draws the popup frame: the gift background, a grey panel, and dark and light 2 px borders on
     * the left and right. When articleDivider is true it also draws a three-stripe horizontal
     * divider at y 217..223.
     */
    private void renderArticleModalBackground(final class_332 context, final boolean articleDivider) {
        drawTexture(context, GIFT_BACKGROUND, 88, 79, 614, 334, 1228, 668);
        context.method_25294(92, 83, 698, 409, 0xFF676767);

        context.method_25294(88, 83, 90, 409, 0xFF2F2F2F);
        context.method_25294(90, 83, 92, 409, 0xFF8D8D8D);

        context.method_25294(698, 83, 700, 409, 0xFF8D8D8D);
        context.method_25294(700, 83, 702, 409, 0xFF2F2F2F);
        if (articleDivider) {
            context.method_25294(92, 217, 698, 219, 0xFF8D8D8D);
            context.method_25294(88, 219, 702, 221, 0xFF2F2F2F);
            context.method_25294(92, 221, 698, 223, 0xFF8D8D8D);
        }
    }

    /**
     * Recipient picker. If no article is selected it closes the modal and draws nothing.
     */
    private void renderGiftModal(final class_332 context, final int mouseX, final int mouseY) {
        final BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        if (article == null) {
            closeModal();
            return;
        }
        drawTexture(context, GIFT_BACKGROUND, 88, 79, 614, 334, 1228, 668);
        drawFitted(context, label("select_recipient"), 270, 89, 252, 0xFFFFFFFF);

        drawTexture(context, GIFT_SEARCH, 270, 104, 156, 26, 503, 52);
        final boolean searchHovered = isInside(mouseX, mouseY, 424, 104, 95, 26);
        drawTexture(context, searchHovered ? GIFT_SEARCH_BUTTON_HOVER : GIFT_SEARCH_BUTTON, 424, 104, 95, 26, 403, 51);
        // Shows the search_player placeholder when the field is empty and unfocused. Otherwise it
        // shows the typed text, plus an underscore cursor on blink frames while focused.
        final String shownSearch = giftSearch.isBlank() && !giftSearchFocused
            ? plainLabel("search_player")
            : giftSearch + (giftSearchFocused && blink() ? "_" : "");
        // Grey whenever the search text is blank, covering both the placeholder and an empty
        // focused field.
        drawFitted(context, class_2561.method_43470(shownSearch), 278, 112, 140, giftSearch.isBlank() ? 0xFFB5B5B5 : 0xFFFFFFFF);
        drawCenteredFitted(context, label("search"), 471, 111, 85, 14, 0xFFFFFFFF, 0.72F);

        final List<BoutiqueScreenPayload.GiftTarget> targets = filteredTargets();
        // Example: five targets give a maximum scroll of 2, so the last three fill the three rows.
        final int maxGiftScroll = Math.max(0, targets.size() - 3);
        giftScroll = Math.max(0, Math.min(giftScroll, maxGiftScroll));
        for (int row = 0; row < 3; row++) {
            final int index = giftScroll + row;
            if (index >= targets.size()) break;
            final BoutiqueScreenPayload.GiftTarget target = targets.get(index);
            final int y = 160 + row * 58;
            // Rows are matched to the selection by UUID. Selection takes precedence over hover for
            // the sprite and the name colour.
            final boolean selected = target.uuid().equals(selectedTargetId);
            final boolean hovered = isInside(mouseX, mouseY, 214, y, 338, 54);

            class_2960 slot = GIFT_PLAYER;
            if (selected) slot = GIFT_PLAYER_ACTIVE;
            else if (hovered) slot = GIFT_PLAYER_HOVER;

            // An emphasized slot grows by 2 px on every side: 338x54 becomes 342x58, shifted up
            // and left by 2.
            boolean emphasized = selected || hovered;
            drawTexture(
                context,
                slot,
                214 - (emphasized ? 2 : 0),
                y - (emphasized ? 2 : 0),
                emphasized ? 342 : 338,
                emphasized ? 58 : 54,
                emphasized ? 683 : 675,
                emphasized ? 116 : 108
            );
            drawPlayerHead(context, target, 226, y + 8, 23);
            drawFitted(context, class_2561.method_43470(target.name()), 257, y + 13, 280, selected ? 0xFFF4EC97 : 0xFFFFFFFF);
            drawFitted(context, label("online"), 226, y + 42, 314, 0xFF7FE68C);
        }
        if (targets.isEmpty()) {
            drawCenteredFitted(context, label("no_players"), 383, 235, 318, 20, 0xFFB5B5B5, 0.7F);
        }
        // The scrollbar track spans x 694..699 and y 160..330, and is drawn only when there are
        // more than three targets.
        if (maxGiftScroll > 0) {
            final int thumbHeight = giftScrollbarThumbHeight(targets.size());
            final int thumbY = giftScrollbarThumbY(targets.size());
            context.method_25294(694, 160, 699, 330, 0xFF343434);
            context.method_25294(694, thumbY, 699, thumbY + thumbHeight, 0xFFE1E1E1);
        }

        // Confirm needs a chosen recipient, a giftable in-stock article and no pending request.
        final boolean ready = !selectedTargetId.isBlank() && article.giftable() && BoutiqueScreen.inStock(article) && !waiting;
        final boolean confirmHovered = ready && isInside(mouseX, mouseY, 182, 351, 426, 51);
        drawTexture(context, confirmHovered ? GIFT_CONFIRM_HOVER : GIFT_CONFIRM, 182, 351, 426, 51, 852, 101);
        // Articles whose modalType is RANK label the button continue instead of confirm_gift.
        class_2561 giftAction = "RANK".equals(article.modalType()) ? label("continue") : label("confirm_gift");
        drawCenteredScaledFitted(context, waiting ? label("processing") : giftAction, 395, 351, 396, 51, ready ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
    }

    /**
     * Rank gift confirmation page: recipient identity, current and offered rank, final price, an
     * optional struck base price and an optional blocked reason.
     */
    private void renderRankGiftConfirmation(final class_332 context, final int mouseX, final int mouseY) {
        final BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        final BoutiqueGiftQuotePayload quote = rankGiftQuote;
        // A missing quote, or one for another article or recipient, is stale. The page then
        // returns to the picker, drops the quote and clears waiting so the picker is usable again.
        if (article == null
            || quote == null
            || !quote.articleId().equals(article.id())
            || !quote.targetPlayerId().equals(selectedTargetId)) {
            modal = Modal.GIFT;
            rankGiftQuote = null;
            waiting = false;
            return;
        }

        renderArticleModalBackground(context, false);
        drawNineSlicedTexture(context, POPUP_INFO, 132, 96, 526, 238, 531, 168, 16, 8);
        final int centerX = 395;
        drawCenteredScaledFitted(
            context,
            label("rank_gift_confirmation"),
            centerX,
            111,
            486,
            0xFFF4EC97,
            1.24F,
            0.78F
        );

        // The recipient's head and name come from the quote, not from the filtered target list.
        final BoutiqueScreenPayload.GiftTarget target = new BoutiqueScreenPayload.GiftTarget(quote.targetPlayerId(), quote.targetPlayerName());
        drawPlayerHead(context, target, 168, 143, 42);
        final int identityX = 226;
        final int identityWidth = 400;
        drawLeftScaledFitted(context, label("rank_gift_recipient", Map.of("recipient", class_2561.method_43470(quote.targetPlayerName()))), identityX, 143, identityWidth, 0xFFFFFFFF, 1.02F, 0.70F);
        drawLeftScaledFitted(context, label("rank_gift_current_rank", Map.of("rank", mini(quote.currentRank()))), identityX, 163, identityWidth, 0xFF949494, 0.92F, 0.66F);
        drawLeftScaledFitted(context, label("rank_gift_offered_rank", Map.of("rank", mini(article.name()))), identityX, 183, identityWidth, 0xFF949494, 0.92F, 0.66F);

        context.method_25294(154, 209, 636, 211, 0xFF8D8D8D);
        drawCenteredFitted(context, label("rank_gift_price"), centerX, 221, 466, 15, 0xFF949494, 0.68F);
        drawCenteredScaledFitted(context, mini(quote.finalPriceText()), centerX, 241, 446, 0xFFF4EC97, 1.48F, 0.82F);

        // The struck base price shows only when giftQuoteDiscounted reports a discount.
        if (giftQuoteDiscounted(quote)) {
            drawCenteredScaledFitted(context, struckPrice(quote.basePriceText()), centerX, 264, 426, 0xFF888888, 0.72F, 0.58F);
        }
        drawCenteredWrapped(context, label("rank_gift_price_note"), centerX, 280, 456, 28, 2, 0xFF949494);

        if (!quote.eligible()) {
            // Uses the quote's own reason, or the generic rank_gift_unavailable label when the
            // quote gives none.
            final class_2561 reason = quote.blockedReason().isBlank() ? label("rank_gift_unavailable") : mini(quote.blockedReason());
            drawCenteredFitted(context, reason, centerX, 312, 466, 14, 0xFFFF8A94, 0.60F);
        }

        // Confirm needs an eligible quote and no pending request. Its label embeds the final price
        // text from the quote.
        final boolean ready = quote.eligible() && !waiting;
        final boolean confirmHovered = ready && isInside(mouseX, mouseY, 182, 351, 426, 51);
        drawTexture(context, confirmHovered ? GIFT_CONFIRM_HOVER : GIFT_CONFIRM, 182, 351, 426, 51, 852, 101);
        final class_2561 button = waiting
            ? label("processing")
            : label("rank_gift_confirm", Map.of("price", mini(quote.finalPriceText())));
        drawCenteredScaledFitted(context, button, 395, 351, 392, 51, ready ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
    }
}
