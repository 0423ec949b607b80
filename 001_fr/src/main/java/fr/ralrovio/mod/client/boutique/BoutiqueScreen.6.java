/*
 * Draws the shop's article popup, a recipient picker for gifts and a price confirmation for rank
 * gifts, and routes mouse presses across the whole screen. The modal field chooses which layer is
 * active, with the steps NONE, ARTICLE, GIFT and GIFT_CONFIRM. selectedArticleId, selectedTargetId
 * and rankGiftQuote carry the player's choices from one layer to the next. While waiting is set,
 * action buttons are disabled and show the processing label. Rendering fills pendingTooltip and
 * renderedCards, and the click handler later reads renderedCards to hit-test the catalogue cards.
 */
package fr.ralrovio.mod.client.boutique;

import fr.ralrovio.mod.client.gts.GtsScreen;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Shop screen; all coordinates used here are local ones, since clicks are converted with
 * localX/localY before any hit test.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Gets the first chance at every click, before the menu guide or any shop control.
     */
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    /**
     * Active popup layer; NONE means the catalogue itself receives clicks.
     */
    private enum Modal { NONE, ARTICLE, GIFT, GIFT_CONFIRM }
    private Modal modal = Modal.NONE;
    /**
     * Server quote for a rank gift; it is only drawn while its article id and target id match the
     * current selection.
     */
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Cleared whenever an article is opened from the catalogue or the pass landing area.
     */
    private KitScreen acquisitionReturnScreen;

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

    private BoutiqueScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    private String selectedCategory;
    private int categoryPage;
    /**
     * Catalogue scroll offset, reset to 0 when the category changes; maxScroll of 0 hides and
     * disables the scrollbar.
     */
    private int scroll;
    private int maxScroll;
    private boolean catalogueScrollbarDragging;
    private int catalogueScrollbarDragOffset;
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private boolean descriptionScrollbarDragging;
    private boolean waiting;
    /**
     * An empty string means no article or no recipient is chosen; the gift button checks
     * selectedTargetId with isBlank.
     */
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private String giftSearch = "";
    private boolean giftSearchFocused;
    private int giftScroll;
    /**
     * Card hit boxes from the last render pass, read by the click handler to open an article.
     */
    private List<CardBounds> renderedCards = List.of();
    /**
     * Filled during rendering so that a tooltip can be drawn afterwards.
     */
    private List<class_2561> pendingTooltip = List.of();

    /**
     * Buy and gift buttons share the row at y 351, each 144x51, starting at x 241 and x 405; a
     * button only gets its hover texture when it is enabled.
     */
    private void renderArticleModalActions(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        boolean buyEnabled = article.canBuy() && !waiting;
        boolean buyHovered = buyEnabled && isInside(mouseX, mouseY, 241, 351, 144, 51);
        drawNineSlicedTexture(context, buyHovered ? POPUP_BUY_HOVER : POPUP_BUY, 241, 351, 144, 51, 852, 101, 8, 4);
        // The text colour follows canBuy alone, so during waiting the processing label stays white
        // on a buy button that does not react.
        drawCenteredScaledFitted(context, waiting ? label("processing") : label("buy"), 313, 351, 98, 51, article.canBuy() ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);

        // Gifting needs the article to be giftable and in stock, independent of canBuy.
        boolean giftEnabled = article.giftable() && inStock(article) && !waiting;
        boolean giftHovered = giftEnabled && isInside(mouseX, mouseY, 405, 351, 144, 51);
        drawNineSlicedTexture(context, giftHovered ? POPUP_GIFT_HOVER : POPUP_GIFT, 405, 351, 144, 51, 334, 101, 8, 4);
        drawCenteredScaledFitted(context, label("gift"), 477, 351, 117, 51, giftEnabled ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);

        // The tooltip uses the raw hit box rather than buyHovered, because buyHovered is always
        // false when purchase is blocked.
        if (!article.canBuy() && !article.blockedReason().isBlank() && isInside(mouseX, mouseY, 241, 351, 144, 51)) {
            pendingTooltip = List.of(mini(article.blockedReason()));
        }
    }

    /**
     * The frame is 614x334 at 88,79; passing true adds three horizontal bands between y 217 and y
     * 223 that split the popup.
     */
    private void renderArticleModalBackground(class_332 context, boolean articleDivider) {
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

    private void renderGiftModal(class_332 context, int mouseX, int mouseY) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        // The selected article can disappear, for example after a new payload, so the gift layer
        // closes itself instead of drawing stale data.
        if (article == null) {
            closeModal();
            return;
        }
        drawTexture(context, GIFT_BACKGROUND, 88, 79, 614, 334, 1228, 668);
        drawFitted(context, label("select_recipient"), 270, 89, 252, 0xFFFFFFFF);
        drawTexture(context, GIFT_SEARCH, 270, 104, 156, 26, 503, 52);
        boolean searchHovered = isInside(mouseX, mouseY, 424, 104, 95, 26);
        drawTexture(context, searchHovered ? GIFT_SEARCH_BUTTON_HOVER : GIFT_SEARCH_BUTTON, 424, 104, 95, 26, 403, 51);
        // Shows the placeholder only when the field is blank and unfocused; when focused, a
        // blinking underscore acts as the cursor.
        String shownSearch = giftSearch.isBlank() && !giftSearchFocused ? plainLabel("search_player") : giftSearch + (giftSearchFocused && blink() ? "_" : "");
        // Grey whenever the query is blank, including the focused-but-empty case.
        drawFitted(context, class_2561.method_43470(shownSearch), 278, 112, 140, giftSearch.isBlank() ? 0xFFB5B5B5 : 0xFFFFFFFF);
        drawCenteredFitted(context, label("search"), 471, 111, 85, 14, 0xFFFFFFFF, 0.72F);

        List<BoutiqueScreenPayload.GiftTarget> targets = filteredTargets();
        // Three rows are visible at once; with 5 matching players, maxGiftScroll is 2, so rows can
        // start at index 0, 1 or 2.
        int maxGiftScroll = Math.max(0, targets.size() - 3);
        // Clamped on every frame because the filtered list can shrink as the search text changes.
        giftScroll = Math.max(0, Math.min(giftScroll, maxGiftScroll));
        for (int row = 0; row < 3; row++) {
            int index = giftScroll + row;
            if (index >= targets.size()) break;
            BoutiqueScreenPayload.GiftTarget target = targets.get(index);
            // Rows are 58 px apart, at y 160, 218 and 276, which leaves 4 px between the 54 px
            // slots.
            int y = 160 + row * 58;
            boolean selected = target.uuid().equals(selectedTargetId);
            boolean hovered = isInside(mouseX, mouseY, 214, y, 338, 54);
            class_2960 slot = selected ? GIFT_PLAYER_ACTIVE : hovered ? GIFT_PLAYER_HOVER : GIFT_PLAYER;
            boolean emphasized = selected || hovered;
            // Emphasized slots grow by 4 px and shift 2 px up and left, so they stay centred; the
            // source size grows to match (683x116 against 675x108).
            drawTexture(context, slot, 214 - (emphasized ? 2 : 0), y - (emphasized ? 2 : 0),
                    emphasized ? 342 : 338, emphasized ? 58 : 54,
                    emphasized ? 683 : 675, emphasized ? 116 : 108);
            drawPlayerHead(context, target, 226, y + 8, 23);
            drawFitted(context, class_2561.method_43470(target.name()), 257, y + 13, 280, selected ? 0xFFF4EC97 : 0xFFFFFFFF);
            drawFitted(context, label("online"), 226, y + 42, 314, 0xFF7FE68C);
        }
        if (targets.isEmpty()) drawCenteredFitted(context, label("no_players"), 383, 235, 318, 20, 0xFFB5B5B5, 0.7F);

        // The track spans y 160 to 330 and appears only when more than three players match.
        if (maxGiftScroll > 0) {
            int thumbHeight = giftScrollbarThumbHeight(targets.size());
            int thumbY = giftScrollbarThumbY(targets.size());
            context.method_25294(694, 160, 699, 330, 0xFF343434);
            context.method_25294(694, thumbY, 699, thumbY + thumbHeight, 0xFFE1E1E1);
        }

        // Confirming needs a chosen recipient as well as the same giftable and in-stock checks as
        // the article popup.
        boolean ready = !selectedTargetId.isBlank() && article.giftable() && inStock(article) && !waiting;
        boolean confirmHovered = ready && isInside(mouseX, mouseY, 182, 351, 426, 51);
        drawTexture(context, confirmHovered ? GIFT_CONFIRM_HOVER : GIFT_CONFIRM, 182, 351, 426, 51, 852, 101);
        // Rank articles get the continue label; all others get confirm_gift.
        class_2561 giftAction = "RANK".equals(article.modalType()) ? label("continue") : label("confirm_gift");
        drawCenteredScaledFitted(context, waiting ? label("processing") : giftAction, 395, 351, 396, 51, ready ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
    }

    private void renderRankGiftConfirmation(class_332 context, int mouseX, int mouseY) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        BoutiqueGiftQuotePayload quote = rankGiftQuote;
        // A quote that refers to a different article or recipient falls back to the GIFT layer and
        // clears both the quote and waiting; for example, a quote that arrives after the player
        // picked someone else is dropped.
        if (article == null || quote == null
                || !quote.articleId().equals(article.id())
                || !quote.targetPlayerId().equals(selectedTargetId)) {
            modal = Modal.GIFT;
            rankGiftQuote = null;
            waiting = false;
            return;
        }

        renderArticleModalBackground(context, false);
        drawNineSlicedTexture(context, POPUP_INFO, 132, 96, 526, 238, 531, 168, 16, 8);
        int centerX = 395;
        drawCenteredScaledFitted(context, label("rank_gift_confirmation"), centerX, 111, 486, 0xFFF4EC97, 1.24F, 0.78F);

        // Wraps the quote's id and name in a GiftTarget so that drawPlayerHead can be reused.
        BoutiqueScreenPayload.GiftTarget target = new BoutiqueScreenPayload.GiftTarget(quote.targetPlayerId(), quote.targetPlayerName());
        drawPlayerHead(context, target, 168, 143, 42);
        int identityX = 226;
        int identityWidth = 400;
        drawLeftScaledFitted(context, label("rank_gift_recipient", Map.of(
                "recipient", class_2561.method_43470(quote.targetPlayerName()))), identityX, 143, identityWidth, 0xFFFFFFFF, 1.02F, 0.70F);
        drawLeftScaledFitted(context, label("rank_gift_current_rank", Map.of(
                "rank", mini(quote.currentRank()))), identityX, 163, identityWidth, 0xFF949494, 0.92F, 0.66F);
        drawLeftScaledFitted(context, label("rank_gift_offered_rank", Map.of(
                "rank", mini(article.name()))), identityX, 183, identityWidth, 0xFF949494, 0.92F, 0.66F);

        context.method_25294(154, 209, 636, 211, 0xFF8D8D8D);
        drawCenteredFitted(context, label("rank_gift_price"), centerX, 221, 466, 15, 0xFF949494, 0.68F);
        drawCenteredScaledFitted(context, mini(quote.finalPriceText()), centerX, 241, 446, 0xFFF4EC97, 1.48F, 0.82F);
        // The struck-through base price appears only when the final price is strictly lower.
        if (giftQuoteDiscounted(quote)) {
            drawCenteredScaledFitted(context, struckPrice(quote.basePriceText()), centerX, 264, 426, 0xFF888888, 0.72F, 0.58F);
        }
        drawCenteredWrapped(context, label("rank_gift_price_note"), centerX, 280, 456, 28, 2, 0xFF949494);

        // Ineligibility is shown in red, using the server's reason or a generic label when the
        // reason is blank.
        if (!quote.eligible()) {
            class_2561 reason = quote.blockedReason().isBlank()
                    ? label("rank_gift_unavailable")
                    : mini(quote.blockedReason());
            drawCenteredFitted(context, reason, centerX, 312, 466, 14, 0xFFFF8A94, 0.60F);
        }

        // The button is enabled only for an eligible quote while nothing is pending; its label
        // embeds the final price.
        boolean ready = quote.eligible() && !waiting;
        boolean confirmHovered = ready && isInside(mouseX, mouseY, 182, 351, 426, 51);
        drawTexture(context, confirmHovered ? GIFT_CONFIRM_HOVER : GIFT_CONFIRM, 182, 351, 426, 51, 852, 101);
        class_2561 button = waiting
                ? label("processing")
                : label("rank_gift_confirm", Map.of("price", mini(quote.finalPriceText())));
        drawCenteredScaledFitted(context, button, 395, 351, 392, 51, ready ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
    }

    /**
     * Compares numerically, so "10.0" and "10" count as equal and show no discount.
     */
    private static boolean giftQuoteDiscounted(BoutiqueGiftQuotePayload quote) {
        try {
            return new BigDecimal(quote.finalPrice()).compareTo(new BigDecimal(quote.basePrice())) < 0;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Takes a press in screen coordinates and always reports it as handled, so nothing behind the
     * shop reacts.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (actionConfirmation.mouseClicked(localX(mouseX), localY(mouseY), button)) return true;
        // While the guide is shown, it takes every click and the shop controls stay inert.
        if (hasMenuGuide()) {
            menuGuide.mouseClicked(localX(mouseX), localY(mouseY), button);
            return true;
        }
        int x = localX(mouseX);
        int y = localY(mouseY);
        // Only button 0 acts; other buttons are still consumed.
        if (button != 0) return true;
        // The back area, 99x26 at 88,51, only works while a popup is open.
        if (modal != Modal.NONE && isInside(x, y, 88, 51, 99, 26)) {
            navigateBackFromSubmenu();
            return true;
        }
        // This check comes before the tabs, so in this state side and category tabs cannot be
        // clicked.
        if (isCosmeticGift()) return handleGiftModalClick(x, y);

        var sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int i = 0; i < sideTabs.size(); i++) {
            if (isInside(x, y, 8, TrainerMenuLayout.sideTabY(i), 40, 40)) {
                String page = sideTabs.get(i).page();
                TrainerGuiSounds.play("navigation.side");
                // The GTS opens through its own request; the shop tab just closes the popup, and
                // every other page is requested from the server.
                if ("gts".equals(page)) GtsScreen.requestOpen();
                else if ("boutique".equals(page)) closeModal();
                else ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
                return true;
            }
        }

        List<CategoryTab> tabs = categoryTabs();
        // Six tabs per page, so page 1 covers indices 6 to 11. Slots step 82 px but are 104 wide,
        // so neighbours overlap by 22 px and the lower slot wins; x=170 hits slot 0 (80 to 184)
        // before slot 1 (162 to 266).
        int start = categoryPage * 6;
        for (int slot = 0; slot < 6; slot++) {
            int index = start + slot;
            if (index < tabs.size() && isInside(x, y, 80 + slot * 82, 0, 104, 26)) {
                closeModal();
                selectedCategory = tabs.get(index).id;
                // Scroll restarts at the top for the new category, and the server is told about
                // the selection.
                scroll = 0;
                ClientPlayNetworking.send(BoutiqueActionPayload.select(selectedCategory));
                TrainerGuiSounds.play("navigation.top");
                return true;
            }
        }
        // Page arrows at x 640 and x 666 react only when there is a previous or next page.
        int pages = categoryPages();
        if (categoryPage > 0 && isInside(x, y, 640, 0, 26, 26)) {
            categoryPage--;
            return true;
        }
        if (categoryPage + 1 < pages && isInside(x, y, 666, 0, 26, 26)) {
            categoryPage++;
            return true;
        }
        // The credit link is active only when the payload carries a non-blank URL.
        if (!payload.creditPurchaseUrl().isBlank() && isInside(x, y, creditButtonX() - 2, 50, 24, 24)) {
            openUrl(payload.creditPurchaseUrl());
            return true;
        }
        // Popup handlers run after the tab checks, so tabs stay usable with a popup open; a
        // category tab click closes the popup.
        if (modal == Modal.ARTICLE) return handleArticleModalClick(x, y);
        if (modal == Modal.GIFT) return handleGiftModalClick(x, y);
        if (modal == Modal.GIFT_CONFIRM) return handleRankGiftConfirmationClick(x, y);
        // The pass landing area, 143x335 at 563,78, consumes clicks even when no pass article
        // exists.
        if (hasCategory("pass") && isInside(x, y, 563, 78, 143, 335)) {
            BoutiqueScreenPayload.ArticleEntry pass = passLandingArticle();
            if (pass != null) {
                // Same reset as opening a catalogue card, so no drag or focus carries into the
                // popup.
                selectedArticleId = pass.id();
                modal = Modal.ARTICLE;
                acquisitionReturnScreen = null;
                descriptionScroll = 0;
                descriptionMaxScroll = 0;
                descriptionScrollbarDragging = false;
                giftSearchFocused = false;
                catalogueScrollbarDragging = false;
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }
        // The hit box is 2 px wider on the left than the 356 px tall track.
        if (maxScroll > 0 && isInside(x, y, catalogueScrollbarX() - 2, 53, 11, 356)) {
            int thumbY = catalogueThumbY();
            int thumbHeight = catalogueThumbHeight();
            // Pressing the thumb keeps the grab point; pressing the track centres the thumb under
            // the pointer. With thumbY 100 and height 60, a press at 110 gives offset 10, and a
            // press elsewhere gives 30.
            catalogueScrollbarDragOffset = y >= thumbY && y <= thumbY + thumbHeight
                    ? y - thumbY
                    : thumbHeight / 2;
            catalogueScrollbarDragging = true;
            updateCatalogueScrollFromPointer(y);
            return true;
        }
        // Uses the bounds recorded during the last render, so the hit boxes follow the drawn
        // scroll position.
        for (CardBounds card : renderedCards) {
            if (isInside(x, y, card.x, card.y, card.width, card.height)) {
                selectedArticleId = card.articleId;
                modal = Modal.ARTICLE;
                acquisitionReturnScreen = null;
                descriptionScroll = 0;
                descriptionMaxScroll = 0;
                descriptionScrollbarDragging = false;
                giftSearchFocused = false;
                catalogueScrollbarDragging = false;
                TrainerGuiSounds.play("shop.select");
                return true;
            }
        }
        // Unmatched left clicks are still consumed.
        return true;
    }

    /**
     * Category identifier and display name, used by the top tab strip.
     */
    private record CategoryTab(String id, String name) {}

    /**
     * Screen rectangle of one drawn catalogue card and the article it opens.
     */
    private record CardBounds(String articleId, int x, int y, int width, int height) {}
}
