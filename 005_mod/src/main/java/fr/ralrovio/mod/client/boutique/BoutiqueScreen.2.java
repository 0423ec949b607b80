/*
 * Drives the in-game shop screen: it receives catalogue snapshots from the server as
 * BoutiqueScreenPayload, draws a paged row of category tabs plus the shared side navigation, and
 * sends category selections back through ClientPlayNetworking. The static open entry point decides
 * whether a snapshot goes to a gift modal, to an open KitScreen, to the screen already showing, or
 * to a newly created screen. apply swaps in a snapshot, empties every per-snapshot cache and
 * re-validates the selection, while applyPreservingNavigation restores the previous tab, page and
 * scroll afterwards. Each frame rebuilds pendingTooltip and hoveredContent, which the later
 * overlay passes read.
 */
package fr.ralrovio.mod.client.boutique;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;

import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewOverlay;
import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;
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

/**
 * Also serves as the TrainerMenuGuide host, so the guide overlay can be drawn above the shop page.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    /**
     * Feature ids that mark the profile side tab as unread, both as bare ids and as
     * content./control. scopes in isSideNavigationUnread.
     */
    private static final Set<String> PROFILE_NOTIFICATION_PAGES = Set.of(
            "profile", "skills", "ranks", "kits", "tags", "cosmetics", "experience_sources", "rewards");
    private static final class_2960 BACKGROUND = texture("trainer/profile/background_menu.png");
    private static final class_2960 TOP_BUTTON = texture("trainer/global/menu_button_top.png");
    private static final class_2960 TOP_BUTTON_HOVER = texture("trainer/global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("trainer/global/menu_button_left.png");
    private static final class_2960 SIDE_BUTTON_HOVER = texture("trainer/global/menu_button_left_hover.png");
    /**
     * Shared by every instance; open reads this pair only when it creates a fresh screen and
     * clears both after that step, whether or not the link resolved.
     */
    private static String pendingLinkCategory = "";
    private static String pendingLinkArticle = "";
    private BoutiqueScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    private String selectedCategory;
    private int categoryPage;
    private int scroll;
    private boolean catalogueScrollbarDragging;
    /**
     * Server time minus local time at the last apply, so local timestamps can be shifted onto the
     * server clock.
     */
    private long serverClockOffset;
    /**
     * Cleared when a snapshot carrying a positive requestId arrives or when a gift quote is
     * accepted.
     */
    private boolean waiting;
    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Zero means no quote request is outstanding; applyGiftQuote resets it to zero once a reply is
     * taken.
     */
    private long pendingGiftQuoteRequestId;
    private KitScreen acquisitionReturnScreen;
    private class_437 cosmeticReturnScreen;
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private boolean giftSearchFocused;
    /**
     * Set when the shop hands off to a submenu and reset by method_25426 the next time the screen
     * is initialised.
     */
    private boolean suppressCloseOnRemoval;
    /**
     * Rebuilt from empty every frame; hovered side tabs fill it, and it is drawn last at raised
     * depth unless an overlay is open.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * These four caches are emptied on every apply, so nothing in them outlives the snapshot it
     * came from.
     */
    private final Map<String, class_1799> articleItemStacks = new HashMap<>();
    private final Map<String, class_1799> modalContentItemStacks = new HashMap<>();
    private final Map<String, class_2561> modalContentNames = new HashMap<>();
    private final Map<String, ModelWidget> modalContentPokemonWidgets = new HashMap<>();
    private BoutiqueScreenPayload.ModalContentEntry hoveredContent;
    private String hoveredContentKey = "";
    private float renderTickDelta;

    private enum Modal {NONE, ARTICLE, GIFT, GIFT_CONFIRM}

    private record CategoryTab(String id, String name) {
    }

    /**
     * Routing order matters: gift categories bypass everything, then an open KitScreen may absorb
     * the snapshot, then an already open shop is updated in place, and only otherwise is a new
     * screen created.
     */
    public static void open(BoutiqueScreenPayload payload) {
        class_310 client = class_310.method_1551();

        // Gift categories open straight into the gift modal for their first article.
        if (("cosmetic_gift".equals(payload.selectedCategory())
                || "cobblebonk_gift".equals(payload.selectedCategory()))
                && !payload.articles().isEmpty()) {
            BoutiqueScreen screen = new BoutiqueScreen(payload);
            // Remembers the screen the gift modal was opened over.
            screen.cosmeticReturnScreen = client.field_1755;
            screen.selectedArticleId = payload.articles().getFirst().id();
            screen.modal = Modal.GIFT;
            client.method_1507(screen);
            TrainerGuiSounds.play("shop.select");
            return;
        }

        // When the KitScreen accepts the snapshot, no shop screen is opened or updated.
        if (client.field_1755 instanceof KitScreen kitScreen && kitScreen.acceptBoutiqueParentPayload(payload))
            return;

        if (client.field_1755 instanceof BoutiqueScreen screen) {
            // A shop that is waiting to return from a kit preview keeps its tab, page and scroll;
            // otherwise the server's selection wins.
            if (KitScreen.isPendingPreviewReturn(screen)) screen.applyPreservingNavigation(payload);
            else screen.apply(payload);
            return;
        }

        BoutiqueScreen created = new BoutiqueScreen(payload);
        client.method_1507(created);
        TrainerGuiSounds.playOpening("shop.open", created);
        // The link is applied after method_1507, so the new screen is already active when
        // openAcquisition sends its selection.
        if (!pendingLinkCategory.isBlank() || !pendingLinkArticle.isBlank()) {
            created.openAcquisition(pendingLinkCategory, pendingLinkArticle, null);
        }
        pendingLinkCategory = "";
        pendingLinkArticle = "";
    }

    public static void acceptGiftQuote(BoutiqueGiftQuotePayload quote) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof BoutiqueScreen screen) screen.applyGiftQuote(quote);
    }

    private void applyGiftQuote(BoutiqueGiftQuotePayload quote) {
        if (quote == null) return;
        // A quote is taken if it answers the outstanding request id, or if it refreshes the
        // confirmation already on screen for the same article and target.
        boolean requestedQuote = pendingGiftQuoteRequestId > 0L && quote.requestId() == pendingGiftQuoteRequestId;
        boolean refreshedQuote = modal == Modal.GIFT_CONFIRM
                && quote.articleId().equals(selectedArticleId)
                && quote.targetPlayerId().equals(selectedTargetId);
        if (!requestedQuote && !refreshedQuote) return;
        waiting = false;
        pendingGiftQuoteRequestId = 0L;
        // A requested quote whose article or target no longer matches the selection only clears
        // the waiting state and opens nothing.
        if (quote.articleId().equals(selectedArticleId) && quote.targetPlayerId().equals(selectedTargetId)) {
            rankGiftQuote = quote;
            modal = Modal.GIFT_CONFIRM;
            TrainerGuiSounds.play("shop.select");
        }
    }

    /**
     * Unlike prepareForNestedSubmenu, this also closes any open modal before the hand-off.
     */
    public void prepareForSubmenu() {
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
     * Draws only the dim, background and navigation with the same GUI transform as the main
     * render, so a submenu can sit inside the shop frame.
     */
    public void renderSubmenuShell(class_332 context, int localMouseX, int localMouseY) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        pendingTooltip = List.of();
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
        renderNavigation(context, localMouseX, localMouseY);
        context.method_51448().method_22909();
    }

    public List<class_2561> submenuTooltip() {
        return pendingTooltip;
    }

    public void applySubmenuPayload(BoutiqueScreenPayload updated, boolean preserveNavigation) {
        if (preserveNavigation) applyPreservingNavigation(updated);
        else apply(updated);
    }

    /**
     * Ids are trimmed and lower-cased before lookup; when there is no direct match, the first
     * article whose id is among the aliases is used instead.
     */
    public boolean openAcquisition(String categoryId, String articleId, KitScreen returnScreen) {
        String requestedArticle = articleId == null ? "" : articleId.trim().toLowerCase(Locale.ROOT);
        BoutiqueScreenPayload.ArticleEntry linked = article(requestedArticle);
        if (linked == null) {
            linked = payload.articles().stream()
                    .filter(article -> acquisitionAliases(requestedArticle).contains(article.id()))
                    .findFirst()
                    .orElse(null);
        }
        String requestedCategory = categoryId == null ? "" : categoryId.trim().toLowerCase(Locale.ROOT);
        // With no matching article, the requested category is used as is.
        String linkedCategory = linked == null ? requestedCategory : linked.categoryId();
        // Categories of type SECTION are not opened directly; for example a linked article in a
        // SECTION category "kits" lands on "all".
        String destinationCategory = payload.categories().stream()
                .anyMatch(category -> category.id().equals(linkedCategory)
                        && "SECTION".equalsIgnoreCase(category.type())
        ) ? "all" : linkedCategory;
        // Returns false with no state changed when the destination tab is absent, leaving the
        // caller to handle it.
        if (!hasCategory(destinationCategory)) return false;
        closeModal();
        selectedCategory = destinationCategory;
        scroll = 0;
        clampCategoryPage();
        if (linked != null) {
            selectedArticleId = linked.id();
            modal = Modal.ARTICLE;
            acquisitionReturnScreen = returnScreen;
        }
        // The server is told about the new category even when no article modal is opened.
        ClientPlayNetworking.send(BoutiqueActionPayload.select(selectedCategory));
        return true;
    }

    /**
     * For ids without aliases the set holds only the id itself, so the fallback search cannot find
     * anything the direct lookup missed.
     */
    private static Set<String> acquisitionAliases(String articleId) {
        return switch (articleId) {
            case "kit_cles" -> Set.of("kit_cles", "kit-cles", "kit_key", "kit-key");
            case "kit_balls" -> Set.of("kit_balls", "kit-balls");
            default -> Set.of(articleId);
        };
    }

    /**
     * Six tabs per page, each 104 wide at an 82 step, so neighbours overlap by 22; for example on
     * page 1, slot 2 is tab index 8 at x 244.
     */
    public boolean selectSubmenuCategoryAt(int mouseX, int mouseY) {
        List<CategoryTab> tabs = categoryTabs();
        int start = categoryPage * 6;
        for (int slot = 0; slot < 6; slot++) {
            int index = start + slot;
            if (index >= tabs.size()) continue;
            // Because slots are tested from left to right, a click in an overlap picks the left
            // tab, matching the draw order in which left tabs are drawn on top.
            if (isInside(mouseX, mouseY, 80 + slot * 82, 0, 104, 26)) {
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
     * The arrows are hit-tested only when the matching arrow is drawn, which renderNavigation does
     * under the same page conditions.
     */
    public boolean paginateSubmenuCategoriesAt(int mouseX, int mouseY) {
        int pages = categoryPages();
        if (pages <= 1) return false;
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
        suppressCloseOnRemoval = false;
    }

    /**
     * A null snapshot is ignored entirely, leaving the current catalogue and any pending
     * confirmation untouched.
     */
    private void apply(BoutiqueScreenPayload updated) {
        if (updated == null) return;
        actionConfirmation.close();
        payload = updated;
        rebuildProductVariants();
        articleItemStacks.clear();
        modalContentItemStacks.clear();
        modalContentNames.clear();
        modalContentPokemonWidgets.clear();
        clearModalPokemonWidget();
        // For example a server time of 1,000,500 ms against a local 1,000,000 ms gives an offset
        // of 500.
        serverClockOffset = updated.serverTime() - System.currentTimeMillis();
        // The tab falls back from the server's choice to the current tab and finally to "all" when
        // neither exists in the new catalogue.
        selectedCategory = hasCategory(updated.selectedCategory()) ? updated.selectedCategory()
                : selectedCategory != null && hasCategory(selectedCategory) ? selectedCategory : "all";
        if (updated.requestId() > 0L) waiting = false;
        // A modal whose article vanished from the new snapshot is closed rather than left pointing
        // at nothing.
        if (!selectedArticleId.isBlank() && article(selectedArticleId) == null) closeModal();
        clampCategoryPage();
    }

    /**
     * Navigation is restored only if the old category still exists; the page is clamped again
     * because the new catalogue may have fewer tabs.
     */
    private void applyPreservingNavigation(BoutiqueScreenPayload updated) {
        String previousCategory = selectedCategory;
        int previousCategoryPage = categoryPage;
        int previousScroll = scroll;
        apply(updated);
        if (hasCategory(previousCategory)) {
            selectedCategory = previousCategory;
            categoryPage = previousCategoryPage;
            scroll = previousScroll;
            clampCategoryPage();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);

        // While an overlay is open, the page underneath receives no hover position.
        int x = hasMenuGuide() || actionConfirmation.isOpen() ? -10_000 : localX(mouseX);
        int y = hasMenuGuide() || actionConfirmation.isOpen() ? -10_000 : localY(mouseY);
        pendingTooltip = List.of();
        hoveredContent = null;
        renderTickDelta = delta;

        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
        renderNavigation(context, x, y);
        if (modal == Modal.NONE) {
            renderProducts(context, x, y);
            renderHeader(context, x, y);
        } else {
            // Flushes what was drawn so far before raising the depth, so the modal is composited
            // above the page.
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
            if (modal == Modal.ARTICLE) renderArticleModal(context, x, y, delta);
            else if (modal == Modal.GIFT) renderGiftModal(context, x, y);
            else if (modal == Modal.GIFT_CONFIRM) renderRankGiftConfirmation(context, x, y);
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1_000.0F);
            renderHeader(context, x, y);
            renderSubmenuHeader(context, x, y);
            context.method_51448().method_22909();
            context.method_51448().method_22909();
        }
        // Pops the GUI transform, so super and everything after it work in raw screen coordinates
        // again.
        context.method_51448().method_22909();

        super.method_25394(context, mouseX, mouseY, delta);
        // The guide and the confirmation each return early, so the tooltip and hover preview are
        // skipped while either is open.
        if (hasMenuGuide()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 1_200.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            // The guide receives the mouse and the screen corners in layout coordinates; the +1
            // makes the covered area reach the screen edge after conversion.
            menuGuide.render(
                    context, this.field_22793, localX(mouseX), localY(mouseY),
                    localX(0.0D), localY(0.0D),
                    localX(this.field_22789) + 1, localY(this.field_22790) + 1
            );
            context.method_51448().method_22909();
            return;
        }
        if (actionConfirmation.isOpen()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            actionConfirmation.render(
                    context, this.field_22793, localX(mouseX), localY(mouseY),
                    localX(0.0D), localY(0.0D),
                    localX(this.field_22789) + 1, localY(this.field_22790) + 1
            );
            context.method_51448().method_22909();
            return;
        }
        if (!pendingTooltip.isEmpty()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1_000.0F);
            context.method_51434(this.field_22793, pendingTooltip, mouseX, mouseY);
            context.method_51448().method_22909();
        }
        renderHoveredContentPreview(context, mouseX, mouseY);
    }

    /**
     * An item with no cosmetic that is a PokemonItem gets the inventory preview overlay, keyed by
     * the hash of the hovered key; in every other case that overlay is cleared and a cosmetic
     * preview is drawn if there is one.
     */
    private void renderHoveredContentPreview(class_332 context, int mouseX, int mouseY) {
        BoutiqueScreenPayload.ModalContentEntry content = hoveredContent;
        class_1799 stack = content == null
                ? class_1799.field_8037
                : modalContentItemStacks.getOrDefault(hoveredContentKey, class_1799.field_8037);
        if (content != null && content.cosmetic().isBlank() && stack.method_7909() instanceof PokemonItem) {
            PokemonInventoryPreviewOverlay.request(
                    this,
                    stack,
                    hoveredContentKey.hashCode(),
                    guiX(),
                    guiY(),
                    screenW(740),
                    screenW(440),
                    PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY),
                    mouseX,
                    mouseY
            );
        } else {
            PokemonInventoryPreviewOverlay.clear(this);
            if (content != null && !content.cosmetic().isBlank()) {
                PlayerCosmeticPreviewRenderer.renderTooltipPreview(
                        context,
                        content.cosmetic(),
                        this.field_22789,
                        this.field_22790,
                        mouseX,
                        mouseY,
                        1_200.0F,
                        renderTickDelta
                );
            }
        }
    }

    /**
     * Left empty so the default background is not drawn; the dim is drawn in method_25394 instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Tab backgrounds are drawn from right to left so each left tab covers the overlap with its
     * right neighbour, and all labels are drawn afterwards so no background hides text.
     */
    private void renderNavigation(class_332 context, int mouseX, int mouseY) {
        boolean interactive = true;
        List<CategoryTab> tabs = categoryTabs();
        int start = categoryPage * 6;
        for (int slot = 5; slot >= 0; slot--) {
            int index = start + slot;
            int x = 80 + slot * 82;
            boolean present = index < tabs.size();
            if (!present) continue;
            boolean selected = present && tabs.get(index).id.equals(selectedCategory);
            boolean hovered = interactive && present && isInside(mouseX, mouseY, x, 0, 104, 26);
            drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON, x, 0, 104, 26, 208, 52);
        }
        for (int slot = 0; slot < 6; slot++) {
            int index = start + slot;
            if (index < tabs.size()) {
                CategoryTab tab = tabs.get(index);
                class_2561 tabLabel = class_2561.method_43470(mini(tab.name).getString());
                drawCenteredScaled(
                        context,
                        tabLabel,
                        80 + slot * 82 + 52 + (slot == 0 ? 0 : 1),
                        9,
                        tab.id.equals(selectedCategory) ? 0xFF3C3C3C : 0xFF555555,
                        fittedTopTabTextScale(tabLabel)
                );
            }
        }
        int pages = categoryPages();
        if (categoryPage > 0) {
            drawArrow(context, 640, 0, false, interactive && isInside(mouseX, mouseY, 640, 0, 26, 26));
        }
        if (categoryPage + 1 < pages) {
            drawArrow(context, 666, 0, true, interactive && isInside(mouseX, mouseY, 666, 0, 26, 26));
        }
        // Side tabs come from the shared layout; the boutique entry is always highlighted, and a
        // hovered tab puts its label in the tooltip.
        List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            int y = TrainerMenuLayout.sideTabY(index);
            boolean present = index < sideTabs.size();
            TrainerMenuLayout.SideNavEntry tab = present ? sideTabs.get(index) : null;
            boolean selected = present && "boutique".equals(tab.page());
            boolean hovered = interactive && present && isInside(mouseX, mouseY, 8, y, 40, 40);
            drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (present) {
                int iconSize = 32;
                int iconOffset = (40 - iconSize) / 2;
                drawTexture(context, tab.icon(), 8 + iconOffset, y + iconOffset, iconSize, iconSize, 64, 64);
                if (isSideNavigationUnread(tab.page())) {
                    TrainerHubScreen.drawNewFeatureIndicator(context, 38, y);
                }
                if (hovered) pendingTooltip = List.of(tab.label());
            }
        }
    }

    /**
     * Feature ids and the page are trimmed and lower-cased; a feature counts if it equals the page
     * or "nav.side." plus the page, or falls under that page's prefixes; for example page "Guilds"
     * with feature "content.guilds.bank" is unread.
     */
    private boolean isSideNavigationUnread(String page) {
        String sidePage = page == null ? "" : page.trim().toLowerCase(Locale.ROOT);
        // An empty unread list or a blank page is never unread.
        if (sidePage.isBlank() || payload.unreadFeatures().isEmpty()) return false;
        for (String rawFeature : payload.unreadFeatures()) {
            String feature = rawFeature == null ? "" : rawFeature.trim().toLowerCase(Locale.ROOT);
            if (feature.equals(sidePage) || feature.equals("nav.side." + sidePage)) return true;
            boolean belongs = switch (sidePage) {
                case "navigation" -> feature.startsWith("nav.navigation.")
                        || feature.equals("warps") || feature.startsWith("nav.warps.")
                        || hasDynamicFeatureScope(feature, "warps");
                case "guilds" -> feature.startsWith("nav.guilds.") || hasDynamicFeatureScope(feature, "guilds");
                case "quests" -> feature.startsWith("nav.quests.") || hasDynamicFeatureScope(feature, "quests");
                case "profile" -> PROFILE_NOTIFICATION_PAGES.contains(feature)
                        || feature.startsWith("nav.top.") || feature.startsWith("profile.")
                        || hasDynamicFeatureScope(feature, PROFILE_NOTIFICATION_PAGES);
                default -> false;
            };
            if (belongs) return true;
        }
        return false;
    }

    private static boolean hasDynamicFeatureScope(String feature, Set<String> scopes) {
        for (String scope : scopes) {
            if (hasDynamicFeatureScope(feature, scope)) return true;
        }
        return false;
    }

    /**
     * Matches the exact scope or its dotted children only, so "content.warps" and
     * "control.warps.spawn" match but "content.warpsx" does not.
     */
    private static boolean hasDynamicFeatureScope(String feature, String scope) {
        return feature.equals("content." + scope) || feature.startsWith("content." + scope + ".")
                || feature.equals("control." + scope) || feature.startsWith("control." + scope + ".");
    }

}
