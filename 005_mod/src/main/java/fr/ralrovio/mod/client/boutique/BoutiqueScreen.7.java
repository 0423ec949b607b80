/*
 * Drives the shop screen: it hit-tests clicks, wheel, drag and key input against fixed pixel
 * regions and sends the resulting selections, purchases and gifts to the server as
 * BoutiqueActionPayload messages. The screen holds at most one modal at a time (article, gift, or
 * rank-gift confirmation), and the modal decides which handler receives clicks and which scroll
 * value the wheel and scrollbar drags move. Every input handler first gives the action
 * confirmation popup and then the menu guide a chance to consume the event, so neither can be
 * bypassed. Catalogue layout and category tabs are rebuilt from the current payload on each call
 * rather than cached.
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private TrainerMenuGuide menuGuide;
    /**
     * While open, this popup consumes every click, wheel, drag, release, typed character and key,
     * so nothing else on the screen reacts.
     */
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();

    /**
     * Server-sent snapshot that the layout, tabs, gift targets and article lookups all read;
     * confirmation callbacks re-read it so they act on current data.
     */
    private BoutiqueScreenPayload payload;
    /**
     * The value "all" makes layout() show every category, each with its own section title.
     */
    private String selectedCategory;
    /**
     * Zero-based page of category tabs, six tabs per page.
     */
    private int categoryPage;
    /**
     * Catalogue scroll in pixels, clamped to 0..maxScroll; one wheel notch moves it 44 pixels.
     */
    private int scroll;
    private int maxScroll;
    private boolean catalogueScrollbarDragging;
    private int catalogueScrollbarDragOffset;
    /**
     * In the article modal this also scrolls the rank gifts list, by 20 pixels per wheel notch.
     */
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private boolean descriptionScrollbarDragging;
    private int descriptionScrollbarDragOffset;
    /**
     * Set whenever a purchase, gift or quote request is sent; while set, the buy, gift, variant
     * and confirm actions refuse to send another request.
     */
    private boolean waiting;

    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Request id of the outstanding rank gift quote, or 0 when none is expected; cleared whenever
     * the article or target changes.
     */
    private long pendingGiftQuoteRequestId;
    /**
     * Cleared when an article is opened from the catalogue or the pass block.
     */
    private KitScreen acquisitionReturnScreen;
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private String giftSearch = "";
    private boolean giftSearchFocused;
    /**
     * When set, removing the screen does not send the close request to the server.
     */
    private boolean suppressCloseOnRemoval;
    private int giftScroll;
    private boolean giftScrollbarDragging;
    private int giftScrollbarDragOffset;
    /**
     * Card hit boxes recorded by the last render; clicks are tested against these rather than a
     * fresh layout, so before the first render no card can be clicked.
     */
    private List<CardBounds> renderedCards = List.of();

    /**
     * GIFT_CONFIRM clicks are handled by handleRankGiftConfirmationClick, which needs a matching
     * rankGiftQuote.
     */
    private enum Modal {
        NONE,
        ARTICLE,
        GIFT,
        GIFT_CONFIRM
    }

    private record CategoryTab(String id, String name) {
    }

    private record RankKitButton(BoutiqueScreenPayload.KitLinkEntry kit, int x, int y, int width, int height) {
    }

    private record ProductVariantButton(BoutiqueScreenPayload.ArticleEntry article, class_2561 label, int x, int y, int width, int height) {
    }

    private record SectionTitle(int x, int y, int width, String name, List<String> infoTooltip, long nextRefreshAt) {
    }

    private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
    }

    private record CardBounds(String articleId, int x, int y, int width, int height) {
    }

    /**
     * height is the total content height below the starting y of 58, used as the basis for the
     * catalogue scroll range.
     */
    private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {
    }

    /**
     * Compares the prices as BigDecimal, so scale is ignored: final "9.50" against base "10" gives
     * true, while "10.0" against "10" gives false; an unparsable price makes the quote count as
     * not discounted.
     */
    private static boolean giftQuoteDiscounted(BoutiqueGiftQuotePayload quote) {
        try {
            return new BigDecimal(quote.finalPrice()).compareTo(new BigDecimal(quote.basePrice())) < 0;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (actionConfirmation.mouseClicked(this.localX(mouseX), this.localY(mouseY), button)) {
            return true;
        }
        if (this.hasMenuGuide()) {
            this.menuGuide.mouseClicked(this.localX(mouseX), this.localY(mouseY), button);
            return true;
        }

        final int x = this.localX(mouseX);
        final int y = this.localY(mouseY);
        // Only the primary button acts; any other button is still consumed.
        if (button != 0) {
            return true;
        }
        // The back button region is live in every modal, so it is tested before any modal handler.
        if (this.modal != Modal.NONE && isInside(x, y, 88, 51, 99, 26)) {
            this.navigateBackFromSubmenu();
            return true;
        }
        // In cosmetic gift mode every later region is skipped and the gift handler receives all
        // clicks.
        if (this.isCosmeticGift()) {
            return this.handleGiftModalClick(x, y);
        }
        final List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            if (!isInside(x, y, 8, TrainerMenuLayout.sideTabY(index), 40, 40)) {
                continue;
            }

            final String page = sideTabs.get(index).page();
            TrainerGuiSounds.play("navigation.side");
            // "gts" opens its own screen, "boutique" only closes the current modal because this
            // screen is already shown, and any other page is requested from the server.
            if ("gts".equals(page)) {
                GtsScreen.requestOpen();
            } else if ("boutique".equals(page)) {
                this.closeModal();
            } else {
                ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
            }
            return true;
        }

        final List<CategoryTab> tabs = this.categoryTabs();
        // Tabs are paged six at a time: on page 1 the slots show tabs 6 to 11, with slot n
        // starting at x = 80 + n * 82, and empty slots past the end are skipped.
        final int start = this.categoryPage * 6;
        for (int slot = 0; slot < 6; slot++) {
            final int tabIndex = start + slot;
            if (tabIndex >= tabs.size() || !isInside(x, y, 80 + slot * 82, 0, 104, 26)) {
                continue;
            }
            // Switching category closes any modal, resets the scroll to the top and tells the
            // server which category is selected.
            this.closeModal();
            this.selectedCategory = tabs.get(tabIndex).id();
            this.scroll = 0;
            ClientPlayNetworking.send(BoutiqueActionPayload.select(this.selectedCategory));
            TrainerGuiSounds.play("navigation.top");
            return true;
        }

        final int pages = this.categoryPages();
        // The previous and next arrows only react when another page exists in that direction.
        if (this.categoryPage > 0 && isInside(x, y, 640, 0, 26, 26)) {
            this.categoryPage--;
            return true;
        }
        if (this.categoryPage + 1 < pages && isInside(x, y, 666, 0, 26, 26)) {
            this.categoryPage++;
            return true;
        }

        // The credit link is only clickable when the payload carries a non-blank URL.
        if (!this.payload.creditPurchaseUrl().isBlank() && isInside(x, y, this.creditButtonX() - 2, 50, 24, 24)) {
            this.openUrl(this.payload.creditPurchaseUrl());
            return true;
        }

        // Modal handlers run before the pass block, scrollbar and cards, so content behind an open
        // modal cannot be clicked.
        if (this.modal == Modal.ARTICLE) {
            return this.handleArticleModalClick(x, y);
        }
        if (this.modal == Modal.GIFT) {
            return this.handleGiftModalClick(x, y);
        }
        if (this.modal == Modal.GIFT_CONFIRM) {
            return this.handleRankGiftConfirmationClick(x, y);
        }

        // Le bloc du pass sur la page d'accueil ouvre directement sa popup d'achat.
        if (this.hasCategory("pass") && isInside(x, y, 563, 78, 143, 335)) {
            // The click is consumed even when no pass article is found, so cards under this area
            // never receive it.
            final BoutiqueScreenPayload.ArticleEntry pass = this.passLandingArticle();
            if (pass != null) {
                this.selectedArticleId = pass.id();
                this.modal = Modal.ARTICLE;
                this.acquisitionReturnScreen = null;
                this.descriptionScroll = 0;
                this.descriptionMaxScroll = 0;
                this.descriptionScrollbarDragging = false;
                this.giftSearchFocused = false;
                this.catalogueScrollbarDragging = false;
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }

        // Grabbing the thumb keeps the pointer's offset inside it; clicking the track elsewhere
        // uses half the thumb height, so the thumb centres on the pointer. For example, with the
        // thumb at y 100 and 40 high, a click at 120 stores an offset of 20.
        if (this.maxScroll > 0 && isInside(x, y, this.catalogueScrollbarX() - 2, 53, 11, 356)) {
            final int thumbY = this.catalogueThumbY();
            final int thumbHeight = this.catalogueThumbHeight();
            this.catalogueScrollbarDragOffset = y >= thumbY && y <= thumbY + thumbHeight
                    ? y - thumbY
                    : thumbHeight / 2;
            this.catalogueScrollbarDragging = true;
            this.updateCatalogueScrollFromPointer(y);
            return true;
        }

        // Opening a card resets the description scroll and stops every drag, so the article modal
        // starts clean.
        for (CardBounds card : this.renderedCards) {
            if (!isInside(x, y, card.x(), card.y(), card.width(), card.height())) {
                continue;
            }
            this.selectedArticleId = card.articleId();
            this.modal = Modal.ARTICLE;
            this.acquisitionReturnScreen = null;
            this.descriptionScroll = 0;
            this.descriptionMaxScroll = 0;
            this.descriptionScrollbarDragging = false;
            this.giftSearchFocused = false;
            this.catalogueScrollbarDragging = false;
            TrainerGuiSounds.play("shop.select");
            return true;
        }
        return true;
    }

    private boolean handleArticleModalClick(int x, int y) {
        final BoutiqueScreenPayload.ArticleEntry article = this.selectedArticle();
        // If the selected article is no longer in the payload, the modal closes instead of acting
        // on stale data.
        if (article == null) {
            this.closeModal();
            return true;
        }
        for (ProductVariantButton button : this.productVariantButtons(article)) {
            if (!isInside(x, y, button.x(), button.y(), button.width(), button.height())) {
                continue;
            }

            // Switching variant is blocked while a request is waiting; it also drops any rank gift
            // quote, because a quote belongs to one article.
            if (!this.waiting && !button.article().id().equals(article.id())) {
                this.selectedArticleId = button.article().id();
                this.descriptionScroll = 0;
                this.descriptionMaxScroll = 0;
                this.descriptionScrollbarDragging = false;
                this.rankGiftQuote = null;
                this.pendingGiftQuoteRequestId = 0L;
                this.clearModalPokemonWidget();
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }

        if (usesRankLayout(article)) {
            // The rank gifts scrollbar uses the same grab-offset rule as the catalogue scrollbar,
            // driving descriptionScroll.
            if (this.descriptionMaxScroll > 0 && isInside(x, y, 671, 124, 8, this.rankGiftsViewportHeight())) {
                final int thumbY = this.rankGiftsScrollbarThumbY();
                final int thumbHeight = this.rankGiftsScrollbarThumbHeight();
                this.descriptionScrollbarDragging = true;
                this.descriptionScrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                        ? y - thumbY
                        : thumbHeight / 2;
                this.updateRankGiftsScrollFromPointer(y);
                return true;
            }
            // A click outside the scrollbar ends any leftover description drag before the kit
            // buttons are tested.
            this.descriptionScrollbarDragging = false;
            for (RankKitButton button : this.rankKitButtons(article)) {
                if (!isInside(x, y, button.x(), button.y(), button.width(), button.height())) {
                    continue;
                }
                // This screen is passed to the preview so it can return here.
                KitScreen.requestPreview(button.kit().id(), this, mini(article.name()));
                TrainerGuiSounds.play("shop.select");
                return true;
            }
        }

        if (isInside(x, y, 241, 351, 144, 51)) {
            // The purchase is only sent from the confirmation callback, after the user confirms.
            if (article.canBuy() && !this.waiting) {
                this.actionConfirmation.open(
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_title"),
                        mini(article.name()),
                        mini(article.finalPriceText()),
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_question"),
                        () -> {
                            final BoutiqueScreenPayload.ArticleEntry current = this.article(article.id());
                            // The callback re-reads the article and aborts if it vanished, became
                            // unbuyable, a request is waiting, or its final price changed since
                            // the popup opened.
                            if (current == null || !current.canBuy() || this.waiting || !current.finalPrice().equals(article.finalPrice())) {
                                return;
                            }
                            this.waiting = true;
                            ClientPlayNetworking.send(BoutiqueActionPayload.purchase(article.id(), this.nextRequestId()));
                            TrainerGuiSounds.play("shop.buy");
                        });
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }

        // Opening the gift picker clears the previous target, quote, search and scroll, and asks
        // the server to refresh so the target list is current.
        if (isInside(x, y, 405, 351, 144, 51) && article.giftable() && inStock(article)) {
            this.modal = Modal.GIFT;
            this.selectedTargetId = "";
            this.rankGiftQuote = null;
            this.pendingGiftQuoteRequestId = 0L;
            this.giftSearch = "";
            this.giftScroll = 0;
            this.giftScrollbarDragging = false;
            this.descriptionScrollbarDragging = false;
            ClientPlayNetworking.send(BoutiqueActionPayload.refresh());
            return true;
        }

        return true;
    }

    private boolean handleGiftModalClick(int x, int y) {
        // The search field covers two adjacent regions; clicking either focuses it and anything
        // else removes focus.
        if (isInside(x, y, 270, 104, 156, 26) || isInside(x, y, 424, 104, 95, 26)) {
            this.giftSearchFocused = true;
            return true;
        }
        this.giftSearchFocused = false;

        final List<BoutiqueScreenPayload.GiftTarget> targets = this.filteredTargets();
        // Three target rows are visible, so the scroll range is size - 3, never negative; 5
        // matching targets give a maximum of 2.
        final int maxGiftScroll = Math.max(0, targets.size() - 3);
        if (maxGiftScroll > 0 && isInside(x, y, 692, 160, 9, 170)) {
            final int thumbY = this.giftScrollbarThumbY(targets.size());
            final int thumbHeight = giftScrollbarThumbHeight(targets.size());
            this.giftScrollbarDragging = true;
            this.giftScrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                    ? y - thumbY
                    : thumbHeight / 2;
            this.updateGiftScrollFromPointer(y);
            return true;
        }
        this.giftScrollbarDragging = false;

        // Rows start at y 160 and are 58 pixels apart (160, 218, 276), each 54 high, so the
        // 4-pixel gaps select nothing.
        for (int row = 0; row < 3; row++) {
            final int targetIndex = this.giftScroll + row;
            final int rowY = 160 + row * 58;
            // Choosing a target discards any quote, since a quote is tied to one target.
            if (targetIndex < targets.size() && isInside(x, y, 214, rowY, 338, 54)) {
                this.selectedTargetId = targets.get(targetIndex).uuid();
                this.rankGiftQuote = null;
                this.pendingGiftQuoteRequestId = 0L;
                return true;
            }
        }

        final BoutiqueScreenPayload.ArticleEntry article = this.selectedArticle();
        if (article != null && article.giftable()
                && inStock(article)
                && !this.waiting
                && !this.selectedTargetId.isBlank()
                && isInside(x, y, 182, 351, 426, 51)) {
            // Rank gifts are not sent directly: a quote is requested and its id kept, so a
            // response for an older request can be told apart.
            if ("RANK".equals(article.modalType())) {
                this.waiting = true;
                final long requestId = this.nextRequestId();
                this.pendingGiftQuoteRequestId = requestId;
                ClientPlayNetworking.send(BoutiqueActionPayload.giftQuote(article.id(), this.selectedTargetId, requestId));
                TrainerGuiSounds.play("shop.select");
            } else {
                // The target id is copied before the popup opens so later selection changes cannot
                // redirect the gift; the name falls back to the id when the target is not found.
                final String targetId = this.selectedTargetId;
                final String targetName = targets.stream()
                        .filter(target -> target.uuid().equals(targetId))
                        .map(BoutiqueScreenPayload.GiftTarget::name)
                        .findFirst()
                        .orElse(targetId);
                this.giftScrollbarDragging = false;
                this.actionConfirmation.open(
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_title"),
                        mini(article.name()),
                        mini(article.finalPriceText()),
                        class_2561.method_43469("screen.ralrovio.confirmation.gift_question", targetName),
                        () -> {
                            final BoutiqueScreenPayload.ArticleEntry current = this.article(article.id());
                            // Same recheck as a direct purchase, with giftable and stock taking
                            // the place of canBuy.
                            if (current == null || !current.giftable() || !inStock(current)
                                    || this.waiting || !current.finalPrice().equals(article.finalPrice())) {
                                return;
                            }
                            this.waiting = true;
                            // The action name depends on the selected category in the payload;
                            // after sending, the screen goes back to cosmetics instead of staying
                            // in the gift modal.
                            if (this.isCosmeticGift()) {
                                ClientPlayNetworking.send(
                                        new BoutiqueActionPayload(
                                                "cobblebonk_gift".equals(this.payload.selectedCategory()) ? "COBBLEBONK_GIFT" : "COSMETIC_GIFT",
                                                article.id(),
                                                "",
                                                targetId,
                                                this.nextRequestId()
                                        )
                                );
                                this.returnToCosmetics();
                            } else {
                                ClientPlayNetworking.send(BoutiqueActionPayload.gift(article.id(), targetId, this.nextRequestId()));
                            }
                            TrainerGuiSounds.play("shop.buy");
                        }
                );
                TrainerGuiSounds.play("shop.select");
            }
        }
        return true;
    }

    private boolean handleRankGiftConfirmationClick(int x, int y) {
        final BoutiqueScreenPayload.ArticleEntry article = this.selectedArticle();
        final BoutiqueGiftQuotePayload quote = this.rankGiftQuote;
        // Without an article or a quote, confirmation is impossible, so the modal falls back to
        // the picker and the waiting flag is cleared so the quote can be requested again.
        if (article == null || quote == null) {
            this.modal = Modal.GIFT;
            this.waiting = false;
            return true;
        }

        // The gift is sent only if the quote allows it and still matches both the selected article
        // and the selected target.
        if (quote.eligible()
                && !this.waiting
                && quote.articleId().equals(article.id())
                && quote.targetPlayerId().equals(this.selectedTargetId)
                && isInside(x, y, 182, 351, 426, 51)) {
            this.waiting = true;
            ClientPlayNetworking.send(BoutiqueActionPayload.gift(article.id(), this.selectedTargetId, this.nextRequestId()));
            TrainerGuiSounds.play("shop.buy");
        }
        return true;
    }

    @Override
    public boolean method_25401(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            this.menuGuide.mouseScrolled(
                    this.localX(mouseX),
                    this.localY(mouseY),
                    verticalAmount
            );
            return true;
        }
        if (this.modal == Modal.GIFT) {
            final int maximum = Math.max(0, this.filteredTargets().size() - 3);
            this.giftScroll = Math.max(
                    0,
                    Math.min(maximum, this.giftScroll - (int) Math.signum(verticalAmount))
            );
        } else if (this.modal == Modal.ARTICLE) {
            this.descriptionScroll = Math.max(
                    0,
                    Math.min(
                            this.descriptionMaxScroll,
                            this.descriptionScroll - (int) Math.signum(verticalAmount) * 20
                    )
            );
        } else if (this.modal == Modal.NONE) {
            this.scroll = Math.max(
                    0,
                    Math.min(this.maxScroll, this.scroll - (int) Math.signum(verticalAmount) * 44)
            );
        }
        return true;
    }

    @Override
    public boolean method_25403(
            double mouseX,
            double mouseY,
            int button,
            double deltaX,
            double deltaY
    ) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            // The guide receives only the vertical position and the button.
            this.menuGuide.mouseDragged(this.localY(mouseY), button);
            return true;
        }
        // In the gift modal only the gift scrollbar can be dragged; the catalogue drag is forced
        // off.
        if (this.modal == Modal.GIFT) {
            this.catalogueScrollbarDragging = false;
            if (button == 0 && this.giftScrollbarDragging) {
                this.updateGiftScrollFromPointer(this.localY(mouseY));
            }
            return true;
        }
        this.giftScrollbarDragging = false;
        if (this.modal == Modal.ARTICLE && button == 0 && this.descriptionScrollbarDragging) {
            this.catalogueScrollbarDragging = false;
            this.updateRankGiftsScrollFromPointer(this.localY(mouseY));
            return true;
        }
        // Any other modal ends stray description and catalogue drags and consumes the event.
        if (this.modal != Modal.NONE) {
            this.descriptionScrollbarDragging = false;
            this.catalogueScrollbarDragging = false;
            return true;
        }

        if (button == 0 && this.catalogueScrollbarDragging && this.modal == Modal.NONE) {
            this.updateCatalogueScrollFromPointer(this.localY(mouseY));
            return true;
        }
        // Catalogue drags are handled only with no modal open; anything else goes to the
        // superclass.
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            this.menuGuide.mouseReleased(button);
            return true;
        }
        // Releasing the primary button ends the drag that belongs to the current mode; the
        // catalogue drag is always ended while a modal is open.
        if (this.modal == Modal.GIFT) {
            this.catalogueScrollbarDragging = false;
            if (button == 0) {
                this.giftScrollbarDragging = false;
            }
            return true;
        }
        this.giftScrollbarDragging = false;
        if (this.modal != Modal.NONE) {
            if (button == 0) {
                this.descriptionScrollbarDragging = false;
            }
            this.catalogueScrollbarDragging = false;
            return true;
        }
        if (button == 0 && this.catalogueScrollbarDragging) {
            this.catalogueScrollbarDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            return true;
        }
        // Typing only edits the gift search while it has focus: control characters are ignored,
        // the query is capped at 32 characters, and each edit returns the list to the top.
        if (this.modal == Modal.GIFT && this.giftSearchFocused && !Character.isISOControl(chr) && this.giftSearch.length() < 32) {
            this.giftSearch += chr;
            this.giftScroll = 0;
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.actionConfirmation.keyPressed(keyCode)) {
            return true;
        }
        if (this.hasMenuGuide()) {
            return true;
        }
        if (this.modal == Modal.GIFT && this.giftSearchFocused) {
            // This key deletes the last query character and resets the gift scroll; on an empty
            // query it falls through.
            if (keyCode == 259 && !this.giftSearch.isEmpty()) {
                this.giftSearch = this.giftSearch.substring(0, this.giftSearch.length() - 1);
                this.giftScroll = 0;
                return true;
            }
            // With the search focused, this key first only removes focus; a second press reaches
            // the check below and leaves the current modal.
            if (keyCode == 256) {
                this.giftSearchFocused = false;
                return true;
            }
        }
        if (keyCode == 256 && this.modal != Modal.NONE) {
            this.navigateBackFromSubmenu();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25432() {
        this.actionConfirmation.close();
        if (!this.suppressCloseOnRemoval && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(BoutiqueActionPayload.closeRequest());
        }
        super.method_25432();
    }

    /**
     * Lays out sections top to bottom from y 58: a 27-pixel title, then cards in 4 columns, 113
     * pixels apart horizontally and 111 vertically, then a 2-pixel gap. One category with 6
     * articles puts cards at y 85 and 196, ends at 85 + 222 + 2 = 309, and returns a height of
     * 251.
     */
    private Layout layout() {
        final boolean all = "all".equals(this.selectedCategory);
        final int columns = 4;
        final int horizontalGap = 2;
        final int contentWidth = 476;
        final int left = 98;
        final int sectionWidth = contentWidth - 20;
        int cursorY = 58;
        final List<SectionTitle> titles = new ArrayList<>();
        final List<CardPosition> cards = new ArrayList<>();
        final List<BoutiqueScreenPayload.CategoryEntry> categories = this.payload.categories();
        for (BoutiqueScreenPayload.CategoryEntry category : categories) {
            if (!all && !category.id().equals(this.selectedCategory)) {
                continue;
            }

            final List<BoutiqueScreenPayload.ArticleEntry> entries = groupedCatalogueArticles(this.payload.articles().stream()
                    .filter(article -> article.categoryId().equals(category.id()))
                    .toList());
            // Categories with no articles get neither a title nor space.
            if (entries.isEmpty()) {
                continue;
            }

            titles.add(new SectionTitle(
                    left,
                    cursorY,
                    sectionWidth,
                    category.name(),
                    category.infoTooltip(),
                    category.nextRefreshAt()
            ));
            cursorY += 27;

            for (int index = 0; index < entries.size(); index++) {
                final int column = index % columns;
                final int row = index / columns;
                cards.add(new CardPosition(
                        entries.get(index),
                        left + column * (111 + horizontalGap),
                        cursorY + row * 111
                ));
            }
            // Rounds up, so 5 articles need 2 rows.
            final int rows = (entries.size() + columns - 1) / columns;
            cursorY += rows * 111 + 2;
        }
        return new Layout(
                List.copyOf(titles),
                List.copyOf(cards),
                cursorY - 58
        );
    }

    /**
     * "all" is always the first tab; categories of type ROTATION or SECTION, and the category with
     * id pass, never get a tab.
     */
    private List<CategoryTab> categoryTabs() {
        final List<CategoryTab> tabs = new ArrayList<>();
        tabs.add(new CategoryTab("all", this.plainLabel("all")));
        this.payload.categories().stream()
                .filter(category -> !"ROTATION".equalsIgnoreCase(category.type()))
                .filter(category -> !"SECTION".equalsIgnoreCase(category.type()))
                .filter(category -> !"pass".equalsIgnoreCase(category.id()))
                .map(category -> new CategoryTab(category.id(), category.name()))
                .forEach(tabs::add);
        return tabs;
    }

    private List<BoutiqueScreenPayload.GiftTarget> filteredTargets() {
        // A blank query keeps every target; otherwise the normalized name must contain the
        // normalized query. Results are sorted by name, ignoring case.
        final String query = normalize(this.giftSearch);
        return this.payload.giftTargets().stream()
                .filter(target -> query.isBlank() || normalize(target.name()).contains(query))
                .sorted(Comparator.comparing(BoutiqueScreenPayload.GiftTarget::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    private BoutiqueScreenPayload.ArticleEntry selectedArticle() {
        // Returns whatever article() resolves for the stored id, which starts as an empty string.
        return this.article(this.selectedArticleId);
    }

}
