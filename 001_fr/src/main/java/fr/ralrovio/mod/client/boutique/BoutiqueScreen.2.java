/*
 * Client-side shop screen that keeps the state of server payloads and draws the shop. The static
 * open and acceptGiftQuote entry points route each incoming packet either to a new screen, to an
 * open KitScreen, or into the current screen. apply and applyPreservingNavigation copy a payload
 * into the selected category, the category page, the scroll position and the modal, and clear
 * caches that were built from the previous payload. Each frame draws the background, the
 * navigation and then either the product list or one modal, with hover tooltips collected along
 * the way. Another screen can also host it as a submenu: prepareForSubmenu hands it off, then
 * renderSubmenuShell, submenuTooltip and the selectSubmenu and paginateSubmenu methods drive it.
 */
package fr.ralrovio.mod.client.boutique;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Overlay that apply closes on every payload; while it is open, render hides the hover
     * position from everything underneath and draws the overlay last.
     */
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    private static final class_2960 BACKGROUND = texture("trainer/profile/background_menu.png");
    private static final class_2960 TOP_BUTTON = texture("trainer/global/menu_button_top.png");
    private static final class_2960 TOP_BUTTON_HOVER = texture("trainer/global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("trainer/global/menu_button_left.png");
    private static final class_2960 SIDE_BUTTON_HOVER = texture("trainer/global/menu_button_left_hover.png");
    private static final class_2960 PROMO_BACKGROUND = boutique("boutique_promo_background.png");
    private static final class_2960 PROMO_CODE = boutique("boutique_promo_code.png");
    private static final class_2960 BALANCE_SLOT = boutique("boutique_slot_credit.png");
    private static final class_2960 CREDIT_ADD = boutique("boutique_credit_add.png");
    private static final class_2960 CREDIT_ADD_HOVER = boutique("boutique_credit_add_hover.png");

    /**
     * Last applied server payload. Rendering and lookups read it without a null check.
     */
    private BoutiqueScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    /**
     * Category id of the highlighted tab; apply falls back to "all" when neither the payload's
     * category nor the current one exists.
     */
    private String selectedCategory;
    /**
     * Zero-based page of top tabs, six per page: page 2 shows tabs 12 to 17.
     */
    private int categoryPage;
    private int scroll;
    private boolean catalogueScrollbarDragging;
    /**
     * Server time minus local time when the last payload was applied: server 1,000,500 ms against
     * local 1,000,000 ms gives +500.
     */
    private long serverClockOffset;
    private boolean waiting;
    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Zero means no quote request is outstanding; applyGiftQuote only treats a quote as requested
     * when this is positive and equal to the quote's id.
     */
    private long pendingGiftQuoteRequestId;
    private KitScreen acquisitionReturnScreen;
    private class_437 cosmeticReturnScreen;
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private boolean giftSearchFocused;
    /**
     * Set by prepareForNestedSubmenu when another screen takes over, and cleared again by the
     * override below.
     */
    private boolean suppressCloseOnRemoval;
    /**
     * Rebuilt every frame: it is emptied before drawing, filled by whichever element is hovered,
     * and shown only when no guide or confirmation overlay is open.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Both item stack caches hold entries for the current payload only and are emptied on every
     * apply.
     */
    private final Map<String, class_1799> articleItemStacks = new HashMap<>();
    private final Map<String, class_1799> modalContentItemStacks = new HashMap<>();

    /**
     * NONE shows the product list; any other value draws one modal above the navigation.
     * GIFT_CONFIRM is only entered once a matching gift quote arrives.
     */
    private enum Modal {
        NONE,

        ARTICLE,

        GIFT,

        GIFT_CONFIRM
    }

    private record CategoryTab(String id, String name) {
    }

    public static void open(BoutiqueScreenPayload payload) {
        var client = class_310.method_1551();
        // This check comes first, so a cosmetic gift payload with articles always opens a fresh
        // screen directly in the GIFT modal on its first article, even over an open shop, and
        // remembers the screen it replaced.
        if ("cosmetic_gift".equals(payload.selectedCategory()) && !payload.articles().isEmpty()) {
            var screen = new BoutiqueScreen(payload);
            screen.cosmeticReturnScreen = client.field_1755;
            screen.selectedArticleId = payload.articles().getFirst().id();
            screen.modal = Modal.GIFT;
            client.method_1507(screen);
            TrainerGuiSounds.play("shop.select");
            return;
        }
        // Otherwise an open KitScreen may consume the payload itself; if it declines, the open
        // shop updates in place, keeping its navigation while KitScreen reports a pending preview
        // return.
        if (client.field_1755 instanceof KitScreen kitScreen && kitScreen.acceptBoutiqueParentPayload(payload)) {
            return;
        }
        if (client.field_1755 instanceof BoutiqueScreen screen) {
            if (KitScreen.isPendingPreviewReturn(screen)) {
                screen.applyPreservingNavigation(payload);
            } else {
                screen.apply(payload);
            }
            return;
        }
        var screen = new BoutiqueScreen(payload);
        client.method_1507(screen);
        TrainerGuiSounds.playOpening("shop.open", screen);
    }

    /**
     * Quotes that arrive while another screen is shown are dropped.
     */
    public static void acceptGiftQuote(BoutiqueGiftQuotePayload quote) {
        var client = class_310.method_1551();
        if (client.field_1755 instanceof BoutiqueScreen screen) {
            screen.applyGiftQuote(quote);
        }
    }

    private void applyGiftQuote(BoutiqueGiftQuotePayload quote) {
        if (quote == null) {
            return;
        }
        // A quote counts if it answers the outstanding request id, or if it refreshes a
        // confirmation already open for the same article and target. With request 7 pending, quote
        // 7 is accepted; with none pending and the GIFT modal open, any quote is ignored.
        var requestedQuote = pendingGiftQuoteRequestId > 0L && quote.requestId() == pendingGiftQuoteRequestId;
        var refreshedQuote = modal == Modal.GIFT_CONFIRM
                && quote.articleId().equals(selectedArticleId)
                && quote.targetPlayerId().equals(selectedTargetId);
        if (!requestedQuote && !refreshedQuote) {
            return;
        }
        waiting = false;
        pendingGiftQuoteRequestId = 0L;
        // An accepted quote still switches to confirmation only if it matches the current article
        // and target; otherwise only the waiting flag and the request id are cleared.
        if (quote.articleId().equals(selectedArticleId) && quote.targetPlayerId().equals(selectedTargetId)) {
            rankGiftQuote = quote;
            modal = Modal.GIFT_CONFIRM;
            TrainerGuiSounds.play("shop.select");
        }
    }

    public void prepareForSubmenu() {
        // Closes the modal first, unlike prepareForNestedSubmenu, which keeps it open.
        closeModal();
        prepareForNestedSubmenu();
    }

    public void prepareForNestedSubmenu() {
        menuGuide = null;
        catalogueScrollbarDragging = false;
        giftSearchFocused = false;
        suppressCloseOnRemoval = true;
    }

    /**
     * Draws only the dim, the background and the navigation, under the same translation and scale
     * as render, so a hosting screen can show the tab bar without the products; tab hover tooltips
     * are kept for submenuTooltip.
     */
    public void renderSubmenuShell(class_332 context, int localMouseX, int localMouseY) {
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
        pendingTooltip = List.of();
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        // The background is drawn at 740 by 436 from a 1480 by 872 texture, half its pixel size,
        // just as render draws it.
        drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
        renderNavigation(context, localMouseX, localMouseY);
        context.method_51448().method_22909();
    }

    public List<class_2561> submenuTooltip() {
        return pendingTooltip;
    }

    public void applySubmenuPayload(BoutiqueScreenPayload updated, boolean preserveNavigation) {
        if (preserveNavigation) {
            applyPreservingNavigation(updated);
        } else {
            apply(updated);
        }
    }

    public boolean openAcquisition(String categoryId, String articleId, KitScreen returnScreen) {
        // The article id is trimmed and lowercased, then looked up exactly, then through its
        // aliases. "KIT_CLES" becomes "kit_cles", and if no article has that id, an article
        // "kit-key" matches.
        var requestedArticle = articleId == null ? "" : articleId.trim().toLowerCase(Locale.ROOT);
        var linked = article(requestedArticle);
        if (linked == null) {
            linked = payload.articles().stream().filter(article -> acquisitionAliases(requestedArticle).contains(article.id())).findFirst().orElse(null);
        }
        var requestedCategory = categoryId == null ? "" : categoryId.trim().toLowerCase(Locale.ROOT);
        // A found article decides the category and the requested category is ignored; if the
        // category does not exist, the method returns false and changes nothing.
        var destinationCategory = linked == null ? requestedCategory : linked.categoryId();
        if (!hasCategory(destinationCategory)) {
            return false;
        }
        closeModal();
        selectedCategory = destinationCategory;
        scroll = 0;
        clampCategoryPage();
        // Without a matching article the screen only switches category and opens no modal.
        if (linked != null) {
            selectedArticleId = linked.id();
            modal = Modal.ARTICLE;
            acquisitionReturnScreen = returnScreen;
        }
        ClientPlayNetworking.send(BoutiqueActionPayload.select(selectedCategory));
        return true;
    }

    private static Set<String> acquisitionAliases(String articleId) {
        return switch (articleId) {
            case "kit_cles" -> Set.of("kit_cles", "kit-cles", "kit_key", "kit-key");
            case "kit_balls" -> Set.of("kit_balls", "kit-balls");
            default -> Set.of(articleId);
        };
    }

    /**
     * Slots start at x 80 + slot * 82 and are 104 wide, so neighbours overlap by 22; the ascending
     * loop gives the lower slot priority in the overlap, which matches renderNavigation drawing
     * lower slots on top.
     */
    public boolean selectSubmenuCategoryAt(int mouseX, int mouseY) {
        var tabs = categoryTabs();
        var start = categoryPage * 6;
        for (int slot = 0; slot < 6; slot++) {
            var index = start + slot;
            if (index < tabs.size() && isInside(mouseX, mouseY, 80 + (slot * 82), 0, 104, 26)) {
                selectedCategory = tabs.get(index).id;
                scroll = 0;
                ClientPlayNetworking.send(BoutiqueActionPayload.select(selectedCategory));
                TrainerGuiSounds.play("navigation.top");
                return true;
            }
        }
        return false;
    }

    /**
     * The previous and next arrows sit at x 640 and 666 and only react when there is a page in
     * that direction.
     */
    public boolean paginateSubmenuCategoriesAt(int mouseX, int mouseY) {
        var pages = categoryPages();
        if (pages <= 1) {
            return false;
        }
        if (categoryPage > 0 && isInside(mouseX, mouseY, 640, 0, 26, 26)) {
            categoryPage--;
            TrainerGuiSounds.play("navigation.top");
            return true;
        }
        if (categoryPage + 1 < pages && isInside(mouseX, mouseY, 666, 0, 26, 26)) {
            categoryPage++;
            TrainerGuiSounds.play("navigation.top");
            return true;
        }
        return false;
    }

    @Override
    protected void method_25426() {
        // Resets the flag that prepareForNestedSubmenu set whenever this override runs.
        suppressCloseOnRemoval = false;
    }

    private void apply(BoutiqueScreenPayload updated) {
        if (updated == null) {
            return;
        }
        // Product data may change, so the confirmation overlay, the item caches and the modal
        // widget built from the old payload are discarded before anything else.
        actionConfirmation.close();
        payload = updated;
        rebuildProductVariants();
        articleItemStacks.clear();
        modalContentItemStacks.clear();
        clearModalPokemonWidget();
        serverClockOffset = updated.serverTime() - System.currentTimeMillis();
        // Preference order: the payload's category if it exists, then the current one if it still
        // exists, then "all".
        selectedCategory = hasCategory(updated.selectedCategory())
                ? updated.selectedCategory()
                : selectedCategory != null && hasCategory(selectedCategory) ? selectedCategory : "all";
        // Only payloads answering a request, those with a positive id, end the waiting state.
        if (updated.requestId() > 0L) {
            waiting = false;
        }
        // A modal whose article is no longer in the payload is closed.
        if (!selectedArticleId.isBlank() && article(selectedArticleId) == null) {
            closeModal();
        }
        clampCategoryPage();
    }

    private void applyPreservingNavigation(BoutiqueScreenPayload updated) {
        var previousCategory = selectedCategory;
        var previousCategoryPage = categoryPage;
        var previousScroll = scroll;
        apply(updated);
        // Navigation is restored only if the previous category survived the update.
        if (hasCategory(previousCategory)) {
            selectedCategory = previousCategory;
            categoryPage = previousCategoryPage;
            scroll = previousScroll;
            // The page is clamped into range for the new tab count: a saved page 3 with only 2
            // pages becomes page 1.
            categoryPage = Math.max(0, Math.min(categoryPage, categoryPages() - 1));
        }
    }


    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
        // While an overlay is open, the mouse is moved off-screen so nothing underneath reacts to hovering.
        int x = hasMenuGuide() || actionConfirmation.isOpen() ? -10000 : localX(mouseX), y = hasMenuGuide() || actionConfirmation.isOpen() ? -10000 : localY(mouseY);
        pendingTooltip = List.of();
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float s = (float) guiScale();
        context.method_51448().method_22905(s, s, 1.0F);
        drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
        // Navigation comes first so that the modal layer drawn afterwards can cover it.
        renderNavigation(context, x, y);
        if (modal == Modal.NONE) {
            renderProducts(context, x, y);
            renderHeader(context, x, y);
        } else {
            // The modal is drawn at depth 200, and the header and submenu header are drawn again
            // at depth 1000 so they stay above it.
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
            if (modal == Modal.ARTICLE) {
                renderArticleModal(context, x, y, delta);
            } else if (modal == Modal.GIFT) {
                renderGiftModal(context, x, y);
            } else if (modal == Modal.GIFT_CONFIRM) {
                renderRankGiftConfirmation(context, x, y);
            }
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
            renderHeader(context, x, y);
            renderSubmenuHeader(context, x, y);
            context.method_51448().method_22909();
            context.method_51448().method_22909();
        }
        context.method_51448().method_22909();
        // Widgets from the base class render after the shop layout and before the overlays.
        super.method_25394(context, mouseX, mouseY, delta);
        if (hasMenuGuide()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 1200.0F);
            context.method_51448().method_22905(s, s, 1.0F);
            // Unlike the layout, the guide gets the real mouse position plus the whole window in
            // local coordinates, widened by one unit to reach the right and bottom edges.
            menuGuide.render(context, field_22793, localX(mouseX), localY(mouseY), localX(0.0), localY(0.0), localX(field_22789) + 1, localY(field_22790) + 1);
            context.method_51448().method_22909();
            // Returning here skips the confirmation overlay and the collected tooltip while the
            // guide is shown.
            return;
        }
        if (actionConfirmation.isOpen()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(s, s, 1.0F);
            actionConfirmation.render(context, field_22793, localX(mouseX), localY(mouseY), localX(0.0), localY(0.0), localX(field_22789) + 1, localY(field_22790) + 1);
            context.method_51448().method_22909();
            return;
        }
        if (!pendingTooltip.isEmpty()) {
            context.method_51434(field_22793, pendingTooltip, mouseX, mouseY);
        }
    }

    /**
     * Left empty; the dimming is drawn at the start of render instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    private void renderNavigation(class_332 context, int mouseX, int mouseY) {
        var interactive = true;
        var tabs = categoryTabs();
        var start = categoryPage * 6;
        var pages = categoryPages();
        // Buttons are drawn from slot 5 down to slot 0 so that each lower slot overlaps its right
        // neighbour.
        for (int index = 5; index >= 0; index--) {
            int x = 80 + (index * 82);
            if (start + index < tabs.size()) {
                boolean selected = start + index < tabs.size() && tabs.get(start + index).id.equals(selectedCategory), hovered = interactive && start + index < tabs.size() && isInside(mouseX, mouseY, x, 0, 104, 26);
                drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON, x, 0, 104, 26, 208, 52);
            }
        }
        // Labels are drawn in a second pass so that no button covers a label; each is centred 52
        // from its slot's left edge, one further for slots after the first.
        for (int slot = 0; slot < 6; slot++) {
            var index = start + slot;
            if (index < tabs.size()) {
                var tab = tabs.get(index);
                var label = class_2561.method_43470(mini(tab.name).getString());
                drawCenteredScaled(context, label, 80 + (slot * 82) + 52 + (slot == 0 ? 0 : 1), 9, tab.id.equals(selectedCategory) ? 0xFF3C3C3C : 0xFF555555, fittedTopTabTextScale(label));
            }
        }
        if (categoryPage > 0) {
            drawArrow(context, 640, 0, false, interactive && isInside(mouseX, mouseY, 640, 0, 26, 26));
        }
        if (categoryPage + 1 < pages) {
            drawArrow(context, 666, 0, true, interactive && isInside(mouseX, mouseY, 666, 0, 26, 26));
        }
        var sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            var y = TrainerMenuLayout.sideTabY(index);
            var tab = index < sideTabs.size() ? sideTabs.get(index) : null;
            // The boutique side tab is always shown as active.
            var active = tab != null && "boutique".equals(tab.page());
            var hovered = interactive && tab != null && isInside(mouseX, mouseY, 8, y, 40, 40);
            drawTexture(context, active || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (tab != null) {
                boolean guild = "guilds".equals(tab.page()), boutique = "boutique".equals(tab.page());
                // The guild icon is drawn at 24 by 25 from a 40 by 42 texture; the others are
                // drawn at 32 by 32 from textures of 16 (navigation), 64 (boutique) or 32 pixels.
                int width = guild ? 24 : 32, height = guild ? 25 : 32, textureWidth = guild ? 40 : "navigation".equals(tab.page()) ? 16 : boutique ? 64 : 32, textureHeight = guild ? 42 : "navigation".equals(tab.page()) ? 16 : boutique ? 64 : 32;
                drawTexture(context, tab.icon(), 8 + ((40 - width) / 2), y + ((40 - height) / 2), width, height, textureWidth, textureHeight);
                if (isSideNavigationUnread(tab.page())) {
                    TrainerHubScreen.drawNewFeatureIndicator(context, 38, y);
                }
                if (hovered) {
                    pendingTooltip = List.of(tab.label());
                }
            }
        }
    }

    /**
     * Feature ids that mark a profile sub-page as unread; they light up the profile side tab.
     */
    private static final Set<String> PROFILE_NOTIFICATION_PAGES = Set.of(
            "profile",
            "skills",
            "ranks",
            "kits",
            "tags",
            "cosmetics",
            "experience_sources",
            "rewards"
    );

    /**
     * A feature matches a side page if it equals the page or "nav.side." plus the page, or falls
     * in that page's scope. "content.quests.daily" marks quests as unread, and "skills" marks
     * profile as unread.
     */
    private boolean isSideNavigationUnread(String page) {
        var sidePage = page == null ? "" : page.trim().toLowerCase(Locale.ROOT);
        // Blank page names and an empty unread list never show the indicator.
        if (sidePage.isBlank() || payload.unreadFeatures().isEmpty()) {
            return false;
        }
        for (var rawFeature : payload.unreadFeatures()) {
            var feature = rawFeature == null ? "" : rawFeature.trim().toLowerCase(Locale.ROOT);
            if (feature.equals(sidePage) || feature.equals("nav.side." + sidePage)) {
                return true;
            }
            var belongs = switch (sidePage) {
                case "quests" -> feature.startsWith("nav.quests.")
                        || hasDynamicFeatureScope(feature, "quests");
                case "guilds" -> feature.startsWith("nav.guilds.")
                        || hasDynamicFeatureScope(feature, "guilds");
                case "warps" -> feature.startsWith("nav.warps.")
                        || hasDynamicFeatureScope(feature, "warps");
                case "profile" -> PROFILE_NOTIFICATION_PAGES.contains(feature)
                        || feature.startsWith("nav.top.")
                        || feature.startsWith("profile.")
                        || hasDynamicFeatureScope(feature, PROFILE_NOTIFICATION_PAGES);
                default -> false;
            };
            if (belongs) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasDynamicFeatureScope(String feature, Set<String> scopes) {
        for (var scope : scopes) {
            if (hasDynamicFeatureScope(feature, scope)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dot requirement keeps "content.questsx" from matching the scope "quests", while
     * "content.quests" itself still matches.
     */
    private static boolean hasDynamicFeatureScope(String feature, String scope) {
        return feature.equals("content." + scope)
                || feature.startsWith("content." + scope + ".")
                || feature.equals("control." + scope)
                || feature.startsWith("control." + scope + ".");
    }

    private void renderHeader(class_332 context, int mouseX, int mouseY) {
        // The promotion banner only appears for a positive percentage; the code badge only when
        // there is a code, and the countdown only when an end time is set.
        if (payload.globalPromotionPercent() > 0.0D) {
            drawTexture(context, PROMO_BACKGROUND, 135, -37, 476, 25, 952, 49);
            if (!payload.globalPromotionCode().isBlank()) {
                drawTexture(context, PROMO_CODE, 136, -35, 65, 21, 130, 41);
                drawCenteredFitted(context, label("promotion_code", Map.of("code", class_2561.method_43470(payload.globalPromotionCode()))), 168, -30, 58, 12, 0xFF3C3C3C, 0.58F);
            }
            drawFitted(context, label("global_promotion", Map.of("percent", class_2561.method_43470(percent(payload.globalPromotionPercent())))), 207, -29, 300, 0xFF7FE68C);
            if (payload.globalPromotionEndsAt() > 0L) {
                drawRightFitted(context, class_2561.method_43470(duration(payload.globalPromotionEndsAt())), 603, -30, 82, 13, 0xFFFFFFFF, 0.60F);
            }
        }
        int balanceX = balanceX(), buttonX = creditButtonX();
        drawTexture(context, BALANCE_SLOT, balanceX, 50, 136, 25, 272, 49);
        // The balance text is right-aligned to end 5 units left of the credit button.
        drawRightFitted(context, label("balance", Map.of("balance", mini(payload.balanceText()))), buttonX - 5, 56, 104, 14, 0xFFF4EC97, 0.58F);
        boolean hovered = isInside(mouseX, mouseY, buttonX - 2, 50, 24, 24);
        // When hovered, the button grows from 20 by 21 to 24 by 25 and moves 2 units up and left,
        // so it grows outward around its normal position.
        drawTexture(context, hovered ? CREDIT_ADD_HOVER : CREDIT_ADD, buttonX + (hovered ? -2 : 0), 52 + (hovered ? -2 : 0), hovered ? 24 : 20, hovered ? 25 : 21, hovered ? 48 : 40, hovered ? 49 : 41);
        // The tooltip is shown only when a purchase URL is set.
        if (hovered && !payload.creditPurchaseUrl().isBlank()) {
            pendingTooltip = List.of(label("credit_tooltip"));
        }
    }

}
