/*
 * Shows a shop catalogue built from a server payload, grouped into category sections of
 * four-column cards, with overlays for an article's details, for choosing a player to gift to, and
 * for confirming a rank gift. Each input handler checks in a fixed order: the shared confirmation
 * dialog first, then the menu guide when one is active, then the current modal, and the catalogue
 * last. Variant lookups read a map that only rebuildProductVariants fills, so it must run after
 * payload is replaced. Purchases, gifts and rank quotes are sent as action payloads, and each send
 * sets waiting, which blocks further sends.
 */
package fr.ralrovio.mod.client.boutique;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * One dialog shared by purchases and gifts; while it is open it consumes scroll, drag, release
     * and typed characters, and key presses reach it before anything else.
     */
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    /**
     * Server snapshot of categories, articles and gift targets; layout, categoryTabs and
     * filteredTargets read it without a null check, so it must be set before they run.
     */
    private BoutiqueScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    /**
     * The value "all" shows every category in layout; any other value shows only the category with
     * that id.
     */
    private String selectedCategory;
    /**
     * Catalogue offset in pixels, kept between 0 and maxScroll; one wheel notch moves it 44.
     */
    private int scroll;
    private int maxScroll;
    private boolean catalogueScrollbarDragging;
    /**
     * Set to true each time a purchase, gift or rank quote is sent; while true, no new request is
     * sent and variant buttons do not switch the article.
     */
    private boolean waiting;

    /**
     * Decides which overlay receives input; NONE means the catalogue itself.
     */
    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Id of the outstanding rank gift quote request, or 0 when none; picking another target clears
     * it.
     */
    private long pendingGiftQuoteRequestId;
    private String selectedArticleId = "";
    /**
     * A blank value means no recipient is chosen, and the gift confirm button stays inactive.
     */
    private String selectedTargetId = "";
    /**
     * Filter text for gift targets, at most 32 characters, normalized before matching.
     */
    private String giftSearch = "";
    private boolean giftSearchFocused;
    /**
     * When true, removing the screen does not send the close request.
     */
    private boolean suppressCloseOnRemoval;

    /**
     * Index of the first of the three visible target rows, counted in rows rather than pixels.
     */
    private int giftScroll;
    private boolean giftScrollbarDragging;
    private int giftScrollbarDragOffset;

    /**
     * Offset of the article modal's scrollable content, moved 20 per wheel notch; the rank gifts
     * scrollbar drives it too.
     */
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private boolean descriptionScrollbarDragging;
    private int descriptionScrollbarDragOffset;

    /**
     * Every article in a group of two or more variants maps to the same sorted list; articles with
     * no such group are absent, and productVariants falls back to a list of just that article.
     */
    private final Map<String, List<BoutiqueScreenPayload.ArticleEntry>> productVariantsByArticleId =
            new HashMap<>();

    /**
     * Gifting goes from ARTICLE to GIFT, and a rank gift moves on to GIFT_CONFIRM once a quote is
     * stored.
     */
    private enum Modal { NONE, ARTICLE, GIFT, GIFT_CONFIRM }

    private record CategoryTab(String id, String name) {
    }

    /**
     * Clickable area of a kit link in the rank modal; a click opens that kit's preview.
     */
    private record RankKitButton(BoutiqueScreenPayload.KitLinkEntry kit,
                                 int x,
                                 int y,
                                 int width,
                                 int height) {
    }

    /** Variante cliquable : son produit, son libellé et sa zone. */
    private record ProductVariantButton(BoutiqueScreenPayload.ArticleEntry article,
                                        class_2561 label,
                                        int x,
                                        int y,
                                        int width,
                                        int height) {
    }

    /** Géométrie du panneau de variantes, sans recouvrir l'aperçu. */
    private record ProductVariantLayout(int previewHeight,
                                        int optionsY,
                                        int optionsHeight,
                                        int rowX,
                                        int rowY,
                                        int rowWidth,
                                        int rowHeight) {
    }

    /**
     * Category header with its tooltip lines and next refresh time, copied from the category
     * entry.
     */
    private record SectionTitle(int x, int y, int width, String name,
                                List<String> infoTooltip, long nextRefreshAt) {
    }

    private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
    }

    /**
     * The height is measured from the top of the first section, so it leaves out the top margin.
     */
    private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {
    }

    /**
     * Checks in order: variant rows, rank gifts scrollbar, kit links, buy button, gift button; it
     * always returns true so no click reaches the catalogue below.
     */
    private boolean handleArticleModalClick(int x, int y) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        if (article == null) {
            closeModal();
            return true;
        }
        // Variant rows are hit-tested only for the article types that draw them, so invisible rows
        // never catch clicks.
        boolean variantRowsDrawn = usesProductShowcase(article) || "POKEMON".equals(article.modalType());
        for (ProductVariantButton button : variantRowsDrawn ? productVariantButtons(article) : List.<ProductVariantButton>of()) {
            if (isInside(x, y, button.x(), button.y(), button.width(), button.height())) {
                // Clicking the current variant, or any variant while waiting, only consumes the
                // click; a real switch resets scroll, drag and quote state that belonged to the
                // previous article.
                if (!waiting && !button.article().id().equals(article.id())) {
                    selectedArticleId = button.article().id();
                    descriptionScroll = 0;
                    descriptionMaxScroll = 0;
                    descriptionScrollbarDragging = false;
                    rankGiftQuote = null;
                    pendingGiftQuoteRequestId = 0L;
                    clearModalPokemonWidget();
                    TrainerGuiSounds.play("shop.select");
                }
                return true;
            }
        }
        if ("RANK".equals(article.modalType())) {
            // The track spans x 671–678 and y 124–239 and is active only when the content
            // overflows.
            if (descriptionMaxScroll > 0 && isInside(x, y, 671, 124, 8, 116)) {
                int thumbY = rankGiftsScrollbarThumbY();
                int thumbHeight = rankGiftsScrollbarThumbHeight();
                descriptionScrollbarDragging = true;
                // Pressing on the thumb keeps the grab point; pressing the track centres the thumb
                // on the pointer. With thumbY 150 and height 30, a press at 160 gives offset 10,
                // while a press at 200 gives 15.
                descriptionScrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                        ? y - thumbY : thumbHeight / 2;
                updateRankGiftsScrollFromPointer(y);
                return true;
            }
            descriptionScrollbarDragging = false;
            for (RankKitButton button : rankKitButtons(article)) {
                if (isInside(x, y, button.x(), button.y(), button.width(), button.height())) {
                    KitScreen.requestPreview(button.kit().id(), this, mini(article.name()));
                    TrainerGuiSounds.play("shop.select");
                    return true;
                }
            }
        }
        if (isInside(x, y, 241, 351, 144, 51)) {
            if (article.canBuy() && !waiting) {
                actionConfirmation.open(
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_title"),
                        mini(article.name()),
                        mini(article.finalPriceText()),
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_question"),
                        () -> {
                    // The callback runs later, so it looks the article up again in the current
                    // payload and sends nothing if it can no longer be bought, a request is
                    // pending, or the final price has changed since the dialog opened.
                    BoutiqueScreenPayload.ArticleEntry current = article(article.id());
                    if (current != null && current.canBuy() && !waiting
                            && current.finalPrice().equals(article.finalPrice())) {
                        waiting = true;
                        ClientPlayNetworking.send(BoutiqueActionPayload.purchase(
                                article.id(), nextRequestId()));
                        TrainerGuiSounds.play("shop.buy");
                    }
                });
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }
        // Opens the gift picker only for giftable articles in stock, clears the previous target,
        // quote, search and scroll, and asks the server for a refresh.
        if (isInside(x, y, 405, 351, 144, 51)) {
            if (article.giftable() && inStock(article)) {
                modal = Modal.GIFT;
                selectedTargetId = "";
                rankGiftQuote = null;
                pendingGiftQuoteRequestId = 0L;
                giftSearch = "";
                giftScroll = 0;
                giftScrollbarDragging = false;
                descriptionScrollbarDragging = false;
                ClientPlayNetworking.send(BoutiqueActionPayload.refresh());
            }
            return true;
        }
        return true;
    }

    /**
     * The search field spans two rectangles; a click anywhere else removes its focus before the
     * other checks.
     */
    private boolean handleGiftModalClick(int x, int y) {
        if (isInside(x, y, 270, 104, 156, 26)
                || isInside(x, y, 424, 104, 95, 26)) {
            giftSearchFocused = true;
            return true;
        }
        giftSearchFocused = false;
        List<BoutiqueScreenPayload.GiftTarget> targets = filteredTargets();
        // Three rows are visible, so with 7 matching targets the scroll can reach 4.
        int maxGiftScroll = Math.max(0, targets.size() - 3);
        if (maxGiftScroll > 0 && isInside(x, y, 692, 160, 9, 170)) {
            int thumbY = giftScrollbarThumbY(targets.size());
            int thumbHeight = giftScrollbarThumbHeight(targets.size());
            giftScrollbarDragging = true;
            giftScrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                    ? y - thumbY : thumbHeight / 2;
            updateGiftScrollFromPointer(y);
            return true;
        }
        giftScrollbarDragging = false;
        for (int row = 0; row < 3; row++) {
            int index = giftScroll + row;
            // Rows are 58 px apart and 54 px tall, so they start at y 160, 218 and 276.
            int slotY = 160 + row * 58;
            if (index < targets.size() && isInside(x, y, 214, slotY, 338, 54)) {
                selectedTargetId = targets.get(index).uuid();
                rankGiftQuote = null;
                // Picking a target drops any quote for the previous one; waiting is cleared only
                // when a quote was pending, so other pending sends keep blocking.
                if (pendingGiftQuoteRequestId > 0L) waiting = false;
                pendingGiftQuoteRequestId = 0L;
                return true;
            }
        }
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        if (article != null && article.giftable() && inStock(article) && !waiting
                && !selectedTargetId.isBlank()
                && isInside(x, y, 182, 351, 426, 51)) {
            // A rank is not gifted directly: a quote is requested first, and its id is kept in
            // pendingGiftQuoteRequestId.
            if ("RANK".equals(article.modalType())) {
                waiting = true;
                long requestId = nextRequestId();
                pendingGiftQuoteRequestId = requestId;
                ClientPlayNetworking.send(BoutiqueActionPayload.giftQuote(
                        article.id(), selectedTargetId, requestId));
                TrainerGuiSounds.play("shop.select");
            } else {
                // The target is copied into a local so the callback gifts to the player chosen at
                // this moment; the name falls back to the id when the search hides that target.
                String targetId = selectedTargetId;
                String targetName = targets.stream().filter(target -> target.uuid().equals(targetId))
                        .map(BoutiqueScreenPayload.GiftTarget::name).findFirst().orElse(targetId);
                giftScrollbarDragging = false;
                actionConfirmation.open(
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_title"),
                        mini(article.name()),
                        mini(article.finalPriceText()),
                        class_2561.method_43469("screen.ralrovio.confirmation.gift_question",
                                new Object[]{targetName}),
                        () -> {
                    BoutiqueScreenPayload.ArticleEntry current = article(article.id());
                    if (current != null && current.giftable() && inStock(current) && !waiting
                            && current.finalPrice().equals(article.finalPrice())) {
                        waiting = true;
                        // Cosmetic gifts use a separate payload type with an empty third field and
                        // return to the cosmetics screen; all others use the regular gift payload.
                        if (isCosmeticGift()) {
                            ClientPlayNetworking.send(new BoutiqueActionPayload(
                                    "COSMETIC_GIFT", article.id(), "", targetId, nextRequestId()));
                            returnToCosmetics();
                        } else {
                            ClientPlayNetworking.send(BoutiqueActionPayload.gift(
                                    article.id(), targetId, nextRequestId()));
                        }
                        TrainerGuiSounds.play("shop.buy");
                    }
                });
                TrainerGuiSounds.play("shop.select");
            }
        }
        return true;
    }

    /**
     * Without a selected article or a stored quote, it falls back to the target list and clears
     * waiting. Otherwise it sends the gift only for an eligible quote that matches the current
     * article and target, and only on a click of the confirm button.
     */
    private boolean handleRankGiftConfirmationClick(int x, int y) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        BoutiqueGiftQuotePayload quote = rankGiftQuote;
        if (article == null || quote == null) {
            modal = Modal.GIFT;
            waiting = false;
            return true;
        }
        if (quote.eligible() && !waiting && quote.articleId().equals(article.id())
                && quote.targetPlayerId().equals(selectedTargetId)
                && isInside(x, y, 182, 351, 426, 51)) {
            waiting = true;
            ClientPlayNetworking.send(BoutiqueActionPayload.gift(
                    article.id(), selectedTargetId, nextRequestId()));
            TrainerGuiSounds.play("shop.buy");
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY,
                                double horizontalAmount, double verticalAmount) {
        // Every branch returns true, so the wheel never reaches the base handler.
        if (actionConfirmation.isOpen()) return true;
        // When hasMenuGuide reports true, the guide takes the scroll in screen-local coordinates.
        if (hasMenuGuide()) {
            menuGuide.mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            return true;
        }
        if (modal == Modal.GIFT) {
            int maximum = Math.max(0, filteredTargets().size() - 3);
            // Math.signum turns any wheel amount into a single step: an amount of 2.5 moves one
            // target row, 20 px of description or 44 px of catalogue. In GIFT_CONFIRM nothing
            // scrolls.
            giftScroll = Math.max(0, Math.min(maximum, giftScroll - (int) Math.signum(verticalAmount)));
        } else if (modal == Modal.ARTICLE) {
            descriptionScroll = Math.max(0, Math.min(descriptionMaxScroll,
                    descriptionScroll - (int) Math.signum(verticalAmount) * 20));
        } else if (modal == Modal.NONE) {
            scroll = Math.max(0, Math.min(maxScroll,
                    scroll - (int) Math.signum(verticalAmount) * 44));
        }
        return true;
    }

    /**
     * Routes a drag to the gift scrollbar, the rank gifts scrollbar or the catalogue scrollbar
     * depending on the modal, and clears drag flags that do not belong to the current modal.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY,
                                int button, double deltaX, double deltaY) {
        if (actionConfirmation.isOpen()) return true;
        if (hasMenuGuide()) {
            menuGuide.mouseDragged(localY(mouseY), button);
            return true;
        }
        if (modal == Modal.GIFT) {
            catalogueScrollbarDragging = false;
            if (button == 0 && giftScrollbarDragging) updateGiftScrollFromPointer(localY(mouseY));
            return true;
        }
        giftScrollbarDragging = false;
        if (modal == Modal.ARTICLE && button == 0 && descriptionScrollbarDragging) {
            catalogueScrollbarDragging = false;
            updateRankGiftsScrollFromPointer(localY(mouseY));
            return true;
        }
        // Any other modal cancels stray drags so a catalogue drag cannot resume behind an overlay.
        if (modal != Modal.NONE) {
            descriptionScrollbarDragging = false;
            catalogueScrollbarDragging = false;
            return true;
        }
        if (button == 0 && catalogueScrollbarDragging && modal == Modal.NONE) {
            updateCatalogueScrollFromPointer(localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Ends scrollbar drags on release of button 0; with no drag active and no modal, the base
     * handler gets the event.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (actionConfirmation.isOpen()) return true;
        if (hasMenuGuide()) {
            menuGuide.mouseReleased(button);
            return true;
        }
        if (modal == Modal.GIFT) {
            catalogueScrollbarDragging = false;
            if (button == 0) giftScrollbarDragging = false;
            return true;
        }
        giftScrollbarDragging = false;
        if (modal != Modal.NONE) {
            if (button == 0) descriptionScrollbarDragging = false;
            catalogueScrollbarDragging = false;
            return true;
        }
        if (button == 0 && catalogueScrollbarDragging) {
            catalogueScrollbarDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (actionConfirmation.isOpen()) return true;
        if (hasMenuGuide()) return true;
        // Only printable characters are appended, up to 32; each change resets giftScroll because
        // the filtered list changes.
        if (modal == Modal.GIFT && giftSearchFocused && !Character.isISOControl(chr)
                && giftSearch.length() < 32) {
            giftSearch += chr;
            giftScroll = 0;
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    /**
     * In the gift search, a first Escape only removes focus and a second one leaves the modal;
     * Escape with no modal falls through to the base handler.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (actionConfirmation.keyPressed(keyCode)) return true;
        if (hasMenuGuide()) return true;
        if (modal == Modal.GIFT && giftSearchFocused) {
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !giftSearch.isEmpty()) {
                giftSearch = giftSearch.substring(0, giftSearch.length() - 1);
                giftScroll = 0;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                giftSearchFocused = false;
                return true;
            }
        }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && modal != Modal.NONE) {
            navigateBackFromSubmenu();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25432() {
        actionConfirmation.close();
        // The close request is sent only when suppressCloseOnRemoval is false and method_1562 on
        // the client instance returns non-null.
        if (!suppressCloseOnRemoval
                && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(BoutiqueActionPayload.closeRequest());
        }
        super.method_25432();
    }

    /**
     * Stacks non-empty categories vertically: each adds a 27 px title, 111 px per row of four
     * cards and a 2 px gap. A category of 5 articles takes 2 rows, so 27 + 222 + 2 = 251 px; its
     * fourth-column card sits at x 98 + 3 × 113 = 437.
     */
    private Layout layout() {
        boolean all = "all".equals(selectedCategory);
        int columns = 4;
        int cardWidth = 111;
        int cardGap = 2;
        int rowHeight = 111;
        int left = 98;
        int sectionWidth = 476 - 20;
        int top = 58;
        List<SectionTitle> titles = new ArrayList<>();
        List<CardPosition> cards = new ArrayList<>();
        int y = top;
        List<BoutiqueScreenPayload.CategoryEntry> categories = payload.categories();
        for (BoutiqueScreenPayload.CategoryEntry category : categories) {
            if (!all && !category.id().equals(selectedCategory)) continue;
            List<BoutiqueScreenPayload.ArticleEntry> articles =
                    groupedCatalogueArticles(payload.articles().stream()
                            .filter(article -> article.categoryId().equals(category.id()))
                            .toList());
            // Categories whose articles all group away to none add neither a title nor any height.
            if (articles.isEmpty()) continue;
            titles.add(new SectionTitle(left, y, sectionWidth, category.name(),
                    category.infoTooltip(), category.nextRefreshAt()));
            y += 27;
            for (int index = 0; index < articles.size(); index++) {
                int column = index % columns;
                int row = index / columns;
                cards.add(new CardPosition(articles.get(index),
                        left + column * (cardWidth + cardGap),
                        y + row * rowHeight));
            }
            int rows = (articles.size() + columns - 1) / columns;
            y += rows * rowHeight + cardGap;
        }
        return new Layout(List.copyOf(titles), List.copyOf(cards), y - top);
    }

    /**
     * "all" comes first; ROTATION categories and the "pass" id get no tab of their own but still
     * appear under "all", since layout goes through every category.
     */
    private List<CategoryTab> categoryTabs() {
        List<CategoryTab> tabs = new ArrayList<>();
        tabs.add(new CategoryTab("all", plainLabel("all")));
        payload.categories().stream()
                .filter(category -> !"ROTATION".equalsIgnoreCase(category.type()))
                .filter(category -> !"pass".equalsIgnoreCase(category.id()))
                .map(category -> new CategoryTab(category.id(), category.name()))
                .forEach(tabs::add);
        return tabs;
    }

    /**
     * Rebuilt on each call: name and query are both normalized, a blank query keeps every target,
     * and results are sorted by name ignoring case.
     */
    private List<BoutiqueScreenPayload.GiftTarget> filteredTargets() {
        String query = normalize(giftSearch);
        return payload.giftTargets().stream()
                .filter(target -> query.isBlank() || normalize(target.name()).contains(query))
                .sorted(Comparator.comparing(BoutiqueScreenPayload.GiftTarget::name,
                        String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    private BoutiqueScreenPayload.ArticleEntry selectedArticle() {
        return article(selectedArticleId);
    }

    /**
     * Members of a variant group collapse into one card showing the group's first sorted variant,
     * placed where the first member was met; if variant B is met before A and A sorts first, A's
     * card takes B's position.
     */
    private List<BoutiqueScreenPayload.ArticleEntry> groupedCatalogueArticles(
            List<BoutiqueScreenPayload.ArticleEntry> articles) {
        LinkedHashMap<String, BoutiqueScreenPayload.ArticleEntry> grouped = new LinkedHashMap<>();
        for (BoutiqueScreenPayload.ArticleEntry article : articles) {
            List<BoutiqueScreenPayload.ArticleEntry> variants = productVariants(article);
            String key = variants.size() > 1
                    ? "variant:" + productVariantGroupKey(article)
                    : "article:" + article.id();
            grouped.putIfAbsent(key, variants.getFirst());
        }
        return List.copyOf(grouped.values());
    }

    private List<BoutiqueScreenPayload.ArticleEntry> productVariants(
            BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null) return List.of();
        return productVariantsByArticleId.getOrDefault(article.id(), List.of(article));
    }

    /**
     * Blank group keys are skipped, groups of one are dropped so their article stays on its own,
     * and each group is sorted by variantOrder and then by id.
     */
    private void rebuildProductVariants() {
        productVariantsByArticleId.clear();
        if (payload == null) return;
        LinkedHashMap<String, List<BoutiqueScreenPayload.ArticleEntry>> groups = new LinkedHashMap<>();
        for (BoutiqueScreenPayload.ArticleEntry article : payload.articles()) {
            String groupKey = productVariantGroupKey(article);
            if (!groupKey.isBlank()) {
                groups.computeIfAbsent(groupKey, ignored -> new ArrayList<>()).add(article);
            }
        }
        for (List<BoutiqueScreenPayload.ArticleEntry> group : groups.values()) {
            if (group.size() < 2) continue;
            List<BoutiqueScreenPayload.ArticleEntry> variants = group.stream()
                    .sorted(Comparator
                            .comparingInt(BoutiqueScreenPayload.ArticleEntry::variantOrder)
                            .thenComparing(BoutiqueScreenPayload.ArticleEntry::id))
                    .toList();
            for (BoutiqueScreenPayload.ArticleEntry variant : variants) {
                productVariantsByArticleId.put(variant.id(), variants);
            }
        }
    }

    private boolean hasProductVariants(BoutiqueScreenPayload.ArticleEntry article) {
        return productVariants(article).size() > 1;
    }

    /**
     * One full-width row per variant, stacked downward with a 2 px gap; a single article gets no
     * buttons.
     */
    private List<ProductVariantButton> productVariantButtons(
            BoutiqueScreenPayload.ArticleEntry article) {
        List<BoutiqueScreenPayload.ArticleEntry> variants = productVariants(article);
        if (variants.size() < 2) return List.of();
        ProductVariantLayout layout = productVariantLayout(article);
        int y = layout.rowY();
        List<ProductVariantButton> buttons = new ArrayList<>(variants.size());
        for (BoutiqueScreenPayload.ArticleEntry variant : variants) {
            buttons.add(new ProductVariantButton(
                    variant, productVariantLabel(variant),
                    layout.rowX(), y, layout.rowWidth(), layout.rowHeight()));
            y += layout.rowHeight() + 2;
        }
        return List.copyOf(buttons);
    }

    /** Calcule une géométrie non superposée : aperçu et liste de variantes ont des zones propres. */
    private ProductVariantLayout productVariantLayout(
            BoutiqueScreenPayload.ArticleEntry article) {
        // At least two rows are assumed. For 4 variants: rows of 15 give 66 px, options 97,
        // preview 148, optionsY 247 and rowY 273. For 2 variants the options grow to the 86
        // minimum, so the 38 px of rows are centred with rowY 292.
        int variantCount = Math.max(2, productVariants(article).size());
        int preferredRowHeight = variantCount <= 3 ? 18 : 15;
        int preferredRowsHeight = variantCount * preferredRowHeight + (variantCount - 1) * 2;
        int preferredOptionsHeight = 18 + 8 + preferredRowsHeight + 5;
        int maximumOptionsHeight = 173;
        int optionsHeight = Math.max(86, Math.min(maximumOptionsHeight, preferredOptionsHeight));
        int previewHeight = 245 - optionsHeight;
        int optionsY = 92 + previewHeight + 7;
        int availableRowsHeight = optionsHeight - 18 - 8 - 5;
        // When rows overflow they shrink: 10 variants want 199 px of options, the 173 cap leaves
        // 142 for rows, so height becomes (142 − 18) / 10 = 12, never below 8.
        int rowHeight = Math.max(8, Math.min(preferredRowHeight,
                (availableRowsHeight - (variantCount - 1) * 2) / variantCount));
        int rowsHeight = variantCount * rowHeight + (variantCount - 1) * 2;
        int rowY = optionsY + 18 + 8
                + Math.max(0, (availableRowsHeight - rowsHeight) / 2);
        return new ProductVariantLayout(
                previewHeight, optionsY, optionsHeight, 104, rowY, 282, rowHeight);
    }

}
