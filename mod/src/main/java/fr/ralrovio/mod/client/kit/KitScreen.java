/*
 * Shows the player's kits, taken from a server payload, as a scrollable five-column grid of cards.
 * Selecting a kit opens a detail panel with its rewards, its status, and a claim or acquisition
 * button. Server data arrives through open(); apply() swaps in the payload, re-derives a clock
 * offset so cooldowns count down locally, and settles the selection and the waiting flag. Each
 * frame draws in a fixed 740×440 layout space that is centred and scaled onto the window, and each
 * mouse handler maps the pointer back into that space before hit-testing. The screen either stands
 * alone with its own trainer navigation or sits inside a parent BoutiqueScreen and reuses that
 * parent's shell, categories and session.
 */
package fr.ralrovio.mod.client.kit;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.item.PokemonItem;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.boutique.BoutiqueScreen;
import fr.ralrovio.mod.client.gts.GtsScreen;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.client.KitActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubPageViewPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import fr.ralrovio.mod.common.packet.server.KitScreenPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/** Grande fenêtre client-only du menu GUI des kits, alignée sur la page Quêtes. */
public final class KitScreen extends class_437 {

    /**
     * Static hand-off between requestPreview() and the next open(): it holds the screen to return
     * to for a requested kit preview. open() and openWithParent() read it once and reset it, so a
     * later unrelated open does not inherit it.
     */
    private static class_437 pendingPreviewReturnScreen;
    /**
     * Breadcrumb prefix paired with pendingPreviewReturnScreen. It is reset to an empty text
     * rather than null, because the constructor and renderHeader() call getString() on it.
     */
    private static class_2561 pendingPreviewOriginTitle = class_2561.method_43473();

    /**
     * Every layout constant below is in this base 740×440 space. guiScale(), guiX() and guiY() map
     * that space onto the real window, so none of these values depend on the window size.
     */
    private static final int BASE_WIDTH = 740, BASE_HEIGHT = 440;
    private static final int BACK_X = 88, BACK_Y = 51, BACK_WIDTH = 99, BACK_HEIGHT = 26;
    private static final int PANEL_X = 88, PANEL_Y = 79, PANEL_WIDTH = 614, PANEL_HEIGHT = 334;
    private static final int GRID_X = 98, GRID_Y = 87, GRID_COLUMNS = 5;
    private static final int CARD_WIDTH = 111, CARD_HEIGHT = 105;
    /**
     * The strides exceed the card size by 5 and 4, which leaves the gaps between cards; column n
     * starts at GRID_X + 116·n, so the fifth column starts at 562.
     */
    private static final int CARD_STRIDE_X = 116, CARD_STRIDE_Y = 109;
    private static final int CARD_CLAIM_WIDTH = 78, CARD_CLAIM_HEIGHT = 18, CARD_CLAIM_BOTTOM = 4;
    /**
     * Cards are culled against this band and the grid scissor uses it as its height. It is taller
     * than the grid's own top margin so hover-enlarged cards are not clipped.
     */
    private static final int VIEWPORT_Y = 83, VIEWPORT_HEIGHT = 327;
    private static final int SCROLLBAR_X = 689, SCROLLBAR_Y = 87, SCROLLBAR_WIDTH = 7, SCROLLBAR_HEIGHT = 319;
    private static final int SCROLL_STEP = 58, SUBMENU_BODY_OFFSET_Y = 16;
    private static final int MODAL_X = 88, MODAL_Y = 79, MODAL_WIDTH = 614, MODAL_HEIGHT = 334;
    private static final int CONTENT_X = 105, CONTENT_Y = 197, CONTENT_WIDTH = 581, CONTENT_HEIGHT = 140;
    private static final int CLAIM_X = 182, CLAIM_Y = 351, CLAIM_WIDTH = 426, CLAIM_HEIGHT = 51;
    /**
     * Depth at which the detail panel is drawn so it sits above the catalogue layer;
     * renderHeader() is pushed further, to 1000, above the panel.
     */
    private static final int MODAL_Z = 200;
    private static final int TIMER_SEGMENTS = 48, TIMER_RADIUS = 5, TIMER_STROKE = 2;
    /**
     * Distance from a card's right edge to the centre of the status marker (cooldown dial or
     * locked cross); with the bottom offset below, the marker is centred at card x + 99, y + 92.
     */
    private static final int CARD_STATUS_CENTER_RIGHT = 6 + 6;
    private static final int CARD_STATUS_CENTER_BOTTOM = 6 + 5 + 2;

    private static final int TEXT = 0xFFFFFFFF, MUTED = 0xFFB5B5B5, GOLD = 0xFFF4EC97, GREEN = 0xFF7FE68C;
    private static final int RED = 0xFFFF8A94, POPUP_TEXT = 0xFF949494;
    private static final float ACTION_BUTTON_TEXT_SCALE = 1.35F;
    private static final float ACTION_BUTTON_TEXT_MIN_SCALE = 0.82F;
    private static final int TIMER_GOOD = 0xFF95E55D, TIMER_WARNING = 0xFFFFC94A, TIMER_DANGER = 0xFFFF5A5A;
    private static final int TIMER_TRACK = 0xFF484848, TIMER_TRACK_HOVERED = 0xFF707070, READY_CHECK_OUTLINE = 0xFF242424;
    private static final int LOCKED_CROSS = 0xFFFF5A5A;

    private static final class_2960 TRAINER_BACKGROUND = texture("trainer/profile/background_menu.png");
    private static final class_2960 TOP_BUTTON = texture("trainer/global/menu_button_top.png");
    private static final class_2960 TOP_BUTTON_HOVER = texture("trainer/global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("trainer/global/menu_button_left.png");
    private static final class_2960 SIDE_BUTTON_HOVER = texture("trainer/global/menu_button_left_hover.png");
    private static final class_2960 PANEL = texture("trainer/rewards/rewards_panel.png");
    private static final class_2960 BACK = texture("trainer/global/back/menu_button_back_icon.png");
    private static final class_2960 BACK_HOVER = texture("trainer/global/back/menu_button_back_icon_hover.png");
    private static final class_2960 KIT_ICON = RalrovioCommon.getIdentifier("textures/item/gift.png");
    private static final class_2960 CARD = texture("boutique/boutique_slot_product.png");
    private static final class_2960 CARD_HOVER = texture("boutique/boutique_slot_product_hover.png");
    private static final class_2960 STATUS_DISABLED = texture("boutique/slot_boutique_product_disabled.png");
    private static final class_2960 SCROLLBAR_TRACK = texture("trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = texture("trainer/global/pagination/menu_scroll_bar.png");
    private static final class_2960 MODAL_HEADER = texture("trainer/quests/detail/quest_slot_title.png");
    private static final class_2960 MODAL_CONTENT = texture("boutique/popup/popup_boutique_slot_infos.png");
    private static final class_2960 REWARD_SLOT = texture("trainer/rewards/reward_item_slot.png");
    private static final class_2960 CLAIM_BUTTON = texture("boutique/popup/popup_boutique_button_buy.png");
    private static final class_2960 CLAIM_BUTTON_HOVER = texture("boutique/popup/popup_boutique_button_buy_hover.png");
    private static final class_2960 CARD_CLAIM_BUTTON = texture("trainer/ranks/popup/popup_button_blue.png");
    private static final class_2960 CARD_CLAIM_BUTTON_HOVER = texture("trainer/ranks/popup/popup_button_blue_hover.png");

    /**
     * Non-null only when this screen was opened over a BoutiqueScreen. It decides whether the
     * parent's shell is drawn, whether clicks go to the parent's categories, and where leaving the
     * screen leads.
     */
    private final BoutiqueScreen boutiqueParent;
    /**
     * Screen restored by the back button or Escape while a kit preview is open. Clicking the kits
     * top tab clears it, so the back button then only closes the detail.
     */
    private class_437 previewReturnScreen;
    private class_2561 previewOriginTitle;
    private KitScreenPayload payload;
    private String selectedKitId = "";
    private int scroll, maxScroll;
    private boolean scrollbarDragging;
    private int scrollbarDragOffset;
    private int contentScroll, contentMaxScroll;
    private boolean waiting;
    /**
     * Request id of a claim started from a card's own button. apply() compares incoming request
     * ids against it to tell a catalogue claim from a claim made in the detail panel.
     */
    private long pendingCatalogueClaimRequestId;
    /**
     * Server time minus local time at the last apply(); now() adds it back so cooldowns are
     * measured on the server's clock without waiting for new payloads.
     */
    private long serverClockOffset;
    /**
     * Seeded from the wall clock and at least 1, so the first id is positive. apply() treats 0 as
     * "no request".
     */
    private long requestSequence = Math.max(1L, System.currentTimeMillis());
    /**
     * Card hit boxes from the last catalogue render. The click handler tests against them, so
     * clicks match what was drawn. While the detail is open they keep the old layout and are never
     * consulted.
     */
    private List<CardBounds> renderedCards = List.of();
    /**
     * Reset at the start of every frame, filled by whatever hovered element is drawn last, and
     * drawn after everything else so it sits on top.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Item stacks built from payload data, cached per kit id (and per kit id plus reward index
     * below) so parsing happens once per payload; apply() clears both maps because entries may
     * change.
     */
    private final Map<String, class_1799> kitStacks = new HashMap<>();
    private final Map<String, class_1799> rewardStacks = new HashMap<>();
    /**
     * Set before any navigation away that should keep the server-side boutique session alive.
     * method_25432 checks it and only sends a close request when it is still false.
     */
    private boolean preserveBoutiqueSession;

    /**
     * Position of a drawn card in layout space, tied to the kit it shows so a click can find the
     * kit again.
     */
    private record CardBounds(String kitId, int x, int y, int width, int height) {}

    /**
     * Private: instances come only from open() and openWithParent(), which consume the pending
     * preview fields first.
     */
    private KitScreen(KitScreenPayload payload, BoutiqueScreen boutiqueParent, class_437 previewReturnScreen,
                      class_2561 previewOriginTitle) {
        super(class_2561.method_43471("screen.ralrovio.kits.title"));
        this.boutiqueParent = boutiqueParent;
        this.previewReturnScreen = previewReturnScreen;
        this.previewOriginTitle = previewOriginTitle == null ? class_2561.method_43473() : previewOriginTitle;
        this.apply(payload);
    }

    /**
     * Entry point for a server kit payload. If a kit screen is already shown, it is refreshed in
     * place, which keeps scroll, waiting state and navigation. If a boutique is shown, the new
     * screen nests inside it. Otherwise a standalone screen is created.
     */
    public static void open(KitScreenPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof KitScreen current) {
            current.apply(payload);
            return;
        }
        BoutiqueScreen parent = client.field_1755 instanceof BoutiqueScreen boutique ? boutique : null;
        if (parent != null) {
            openWithParent(payload, parent);
            return;
        }
        // Reads and clears the static preview hand-off before building the screen, so the return
        // target is used by this open only.
        class_437 returnScreen = pendingPreviewReturnScreen;
        class_2561 originTitle = pendingPreviewOriginTitle;
        pendingPreviewReturnScreen = null;
        pendingPreviewOriginTitle = class_2561.method_43473();
        client.method_1507(new KitScreen(payload, null, returnScreen, originTitle));
        // Signale au hub que la page des kits est affichée.
        ClientPlayNetworking.send(new TrainerHubPageViewPayload("kits", "nav.top.kits", true));
        // Runs after the screen switch, so the sound is tied to the newly shown kit screen.
        TrainerGuiSounds.playOpening("shop.open", client.field_1755);
    }

    /** Reconnaît le retour vers la sous-page liée à un aperçu de kit demandé depuis la boutique courante. */
    public static boolean isPendingPreviewReturn(BoutiqueScreen parent) {
        // Identity comparison: true only while a preview requested from this very boutique
        // instance has not yet been answered.
        return parent != null && pendingPreviewReturnScreen == parent;
    }

    /** Réutilise la page racine boutique quand la page liée est déjà ouverte. */
    private static void openWithParent(KitScreenPayload payload, BoutiqueScreen parent) {
        class_437 returnScreen = pendingPreviewReturnScreen;
        class_2561 originTitle = pendingPreviewOriginTitle;
        pendingPreviewReturnScreen = null;
        pendingPreviewOriginTitle = class_2561.method_43473();
        // When the boutique itself is the preview's return target, the parent is prepared as a
        // nested submenu rather than a plain one; the same identity test is passed on in
        // acceptBoutiqueParentPayload().
        if (returnScreen == parent) {
            parent.prepareForNestedSubmenu();
        } else {
            parent.prepareForSubmenu();
        }
        class_310.method_1551().method_1507(new KitScreen(payload, parent, returnScreen, originTitle));
    }

    /** Transmet une mise à jour de la boutique parente quand une liste de kits est ouverte par-dessus. */
    public boolean acceptBoutiqueParentPayload(BoutiqueScreenPayload updated) {
        // Returns false for a standalone screen so the caller knows nothing consumed the update.
        // Otherwise the update is forwarded, with the same nesting flag used when the screen was
        // opened.
        if (boutiqueParent == null) return false;
        boutiqueParent.applySubmenuPayload(updated, previewReturnScreen == boutiqueParent);
        return true;
    }

    /** Demande d'ouvrir la liste complète sans ajouter d'entrée de navigation. */
    public static void requestOpen() {
        // Sends nothing when there is no network handler. It clears any stale preview target
        // first, so the full list opens without a back target or breadcrumb.
        if (class_310.method_1551().method_1562() != null) {
            pendingPreviewReturnScreen = null;
            pendingPreviewOriginTitle = class_2561.method_43473();
            ClientPlayNetworking.send(KitActionPayload.open());
        }
    }

    /** Demande l'ouverture de l'aperçu d'un kit, en retenant l'écran de retour. */
    public static void requestPreview(String kitId, class_437 returnScreen, class_2561 originTitle) {
        // A null or whitespace-only id is ignored. Otherwise the return screen and origin title
        // are stored statically before the request goes out, so open() can attach them when the
        // server's answer arrives.
        String normalizedKitId = kitId == null ? "" : kitId.trim();
        if (!normalizedKitId.isBlank() && class_310.method_1551().method_1562() != null) {
            pendingPreviewReturnScreen = returnScreen;
            pendingPreviewOriginTitle = originTitle == null ? class_2561.method_43473() : originTitle;
            ClientPlayNetworking.send(KitActionPayload.preview(normalizedKitId));
        }
    }

    /**
     * Replaces the shown data with a server payload. A payload with a positive request id is an
     * answer to one of our actions, so the waiting flag is cleared. Example: after a card claim
     * sent with id 42, a payload with requestId 42 ends waiting, resets the pending id and keeps
     * the grid visible.
     */
    private void apply(KitScreenPayload updated) {
        if (updated == null) return;
        // Computed before any field changes, because the pending id it compares against is reset
        // further down.
        boolean catalogueClaimResponse = updated.requestId() > 0L
                && updated.requestId() == pendingCatalogueClaimRequestId;
        payload = updated;
        serverClockOffset = updated.serverTime() - System.currentTimeMillis();
        // Cached stacks are dropped because the new payload may describe different items for the
        // same kit ids.
        kitStacks.clear();
        rewardStacks.clear();
        if (updated.requestId() > 0L) {
            waiting = false;
            if (catalogueClaimResponse) pendingCatalogueClaimRequestId = 0L;
        }
        // Selection precedence: an answer to a card claim always returns to the grid; otherwise a
        // kit named by the server is selected; otherwise the current selection is kept only if
        // that kit still exists in the new list.
        if (catalogueClaimResponse) {
            // Une demande lancée depuis la liste doit toujours rendre la vignette utilisable.
            selectedKitId = "";
        } else if (!updated.selectedKitId().isBlank()) {
            selectedKitId = updated.selectedKitId();
        } else if (selectedKit() == null) selectedKitId = "";
    }

    /**
     * Per-frame draw. The parent shell or a dim layer is drawn first in window space, then the
     * matrix is moved and scaled so every later call uses layout coordinates. The mouse is
     * converted once with localX/localY so hit tests match what is drawn.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int x = localX(mouseX), y = localY(mouseY);
        pendingTooltip = List.of();
        if (boutiqueParent != null) {
            boutiqueParent.renderSubmenuShell(context, x, y);
            // Starts from the parent's tooltip; any hovered element of this screen drawn later
            // overrides it.
            pendingTooltip = boutiqueParent.submenuTooltip();
        } else {
            RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
        }
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);

        if (boutiqueParent == null) renderTrainerNavigation(context, x, y);
        // A blank selection means catalogue mode and a non-blank one means detail mode; the two
        // modes never render together.
        if (selectedKitId.isBlank()) {
            renderHeader(context, x, y);
            renderCatalogue(context, x, y);
        } else {
            // Flushes pending draws before pushing to a higher depth, so already batched grid or
            // navigation geometry cannot be ordered over the panel.
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0F, 0F, MODAL_Z);
            renderModal(context, x, y);
            context.method_51452();
            context.method_51448().method_22903();
            // Le titre et le bouton retour doivent rester lisibles et cliquables au-dessus du détail.
            context.method_51448().method_46416(0F, 0F, 1000F);
            renderHeader(context, x, y);
            // Two pops balance the two pushes of the detail branch; the outer pop below then
            // undoes the layout transform.
            context.method_51448().method_22909();
            context.method_51448().method_22909();
        }

        context.method_51448().method_22909();
        // The parent draw runs after the layout transform is undone, so any widgets it draws use
        // window coordinates.
        super.method_25394(context, mouseX, mouseY, delta);
        // Uses the raw window mouse position because the tooltip is drawn outside the layout
        // transform.
        if (!pendingTooltip.isEmpty()) context.method_51434(field_22793, pendingTooltip, mouseX, mouseY);
    }

    /**
     * Left empty because method_25394 already draws its own dim layer or the boutique shell; a
     * default background would cover them.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25421() {
        // Returns false, so opening this screen does not pause the game.
        return false;
    }

    /**
     * Draws the standalone trainer frame: background, top profile tabs with labels, and side
     * buttons. Only used when there is no boutique parent.
     */
    private void renderTrainerNavigation(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, TRAINER_BACKGROUND, 0, 4, BASE_WIDTH, BASE_HEIGHT - 4, 1480, 872);
        var tabs = TrainerMenuLayout.profileTabs();
        int selectedTab = -1;
        int hoveredTab = -1;
        // Iterates right to left so tabs with lower indices are drawn later and overlap their
        // right-hand neighbours.
        for (int index = tabs.size() - 1; index >= 0; index--) {
            int x = TrainerMenuLayout.topTabX(index);
            boolean selected = index < tabs.size() && "kits".equals(tabs.get(index).page());
            boolean hovered = index < tabs.size() && isInside(mouseX, mouseY, x, 0, 104, 26);
            if (selected) selectedTab = index;
            if (hovered) hoveredTab = index;
            drawTopTab(context, index, selected || hovered);
        }
        // L'onglet actif puis celui survolé restent au-dessus pour préserver l'ordre de chevauchement.
        if (selectedTab >= 0) drawTopTab(context, selectedTab, true);
        if (hoveredTab >= 0 && hoveredTab != selectedTab) drawTopTab(context, hoveredTab, true);
        for (int index = 0; index < tabs.size(); index++) {
            class_2561 label = tabs.get(index).label();
            // Scales each label to about 72 px, clamped to 0.78–1.4. A 60 px label gets 1.2; a 120
            // px label would get 0.6 and is raised to 0.78.
            float scale = Math.max(0.78F, Math.min(1.4F,
                    72.0F / Math.max(1, this.field_22793.method_27525(label))));
            // 52 is half the 104 px tab width; tabs after the first are shifted one extra pixel.
            int tabCentre = TrainerMenuLayout.topTabX(index) + 52 + (index == 0 ? 0 : 1);
            int labelColor = index == selectedTab
                    ? 0xFF444444
                    : index == hoveredTab ? 0xFF3A3A3A : 0xFF555555;
            context.method_51448().method_22903();
            context.method_51448().method_46416(tabCentre, 9F, 0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            // Drawn at minus half the unscaled width after scaling, so the label is centred on
            // tabCentre.
            context.method_51439(this.field_22793, label, -this.field_22793.method_27525(label) / 2, 0, labelColor,
                    false);
            context.method_51448().method_22909();
        }
        var sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            int x = 8;
            int y = TrainerMenuLayout.sideTabY(index);
            int size = 40;
            TrainerMenuLayout.SideNavEntry tab = index < sideTabs.size() ? sideTabs.get(index) : null;
            boolean hovered = tab != null && isInside(mouseX, mouseY, x, y, size, size);
            boolean selected = tab != null && "profile".equals(tab.page());
            drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON,
                    x, y, size, size, size * 2, size * 2);
            if (tab != null) {
                boolean guild = "guilds".equals(tab.page());
                boolean boutique = "boutique".equals(tab.page());
                int iconWidth = guild ? 24 : 32;
                int iconHeight = guild ? 25 : 32;
                // Source texture sizes differ per icon: guild 40×42, navigation 16×16, boutique
                // 64×64, others 32×32. All are drawn at 32×32 except the guild icon, which is
                // drawn at 24×25.
                int sourceWidth = guild ? 40 : "navigation".equals(tab.page()) ? 16 : boutique ? 64 : 32;
                int sourceHeight = guild ? 42 : "navigation".equals(tab.page()) ? 16 : boutique ? 64 : 32;
                drawTexture(context, tab.icon(), x + (size - iconWidth) / 2, y + (size - iconHeight) / 2,
                        iconWidth, iconHeight, sourceWidth, sourceHeight);
                if (hovered) pendingTooltip = List.of(tab.label());
            }
        }
    }
    private void drawTopTab(class_332 context, int index, boolean highlighted) {
        drawTexture(context, highlighted ? TOP_BUTTON_HOVER : TOP_BUTTON,
                TrainerMenuLayout.topTabX(index), 0, 104, 26, 208, 52);
    }

    /**
     * Draws the breadcrumb title and, in detail mode only, the back button. The title starts after
     * the button and gets a narrower width so the two do not overlap.
     */
    private void renderHeader(class_332 context, int mouseX, int mouseY) {
        boolean showBack = !selectedKitId.isBlank();
        if (showBack) {
            boolean backHovered = isInside(mouseX, mouseY, BACK_X, BACK_Y, BACK_WIDTH, BACK_HEIGHT);
            drawTexture(context, backHovered ? BACK_HOVER : BACK, BACK_X, BACK_Y, BACK_WIDTH, BACK_HEIGHT, 198, 52);
            drawFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"),
                    BACK_X + 38, BACK_Y + 8, 56, TEXT);
        }

        // The preview's origin title replaces the kits title only in detail mode, only when the
        // screen came from a preview, and only when that title is not blank.
        class_2561 title = !selectedKitId.isBlank() && previewReturnScreen != null
                && !previewOriginTitle.getString().isBlank()
                ? previewOriginTitle : class_2561.method_43471("screen.ralrovio.kits.title");
        KitScreenPayload.KitEntry selected = selectedKit();
        if (selected != null) {
            // Builds "origin > kit name" by appending to an empty text, so the original title
            // object is not modified.
            title = class_2561.method_43473()
                    .method_10852(title)
                    .method_10852(class_2561.method_43470(" > "))
                    .method_10852(mini(selected.name()));
        }
        drawLeftScaledFitted(context, title, showBack ? 197 : 98, 58,
                showBack ? 355 : 594, TEXT, 1.28F, 0.72F);
    }

    /**
     * Lays out the card grid, clamps the scroll, draws visible cards inside a scissor, and records
     * their bounds for clicks. Example: 16 kits make 4 rows, so content height is 3·109 + 105 =
     * 432 and maxScroll = 432 − 327 + 4 = 109.
     */
    private void renderCatalogue(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, PANEL, PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, 1228, 668);
        List<KitScreenPayload.KitEntry> kits = payload.kits();
        int rows = (kits.size() + GRID_COLUMNS - 1) / GRID_COLUMNS;
        int contentHeight = rows == 0 ? 0 : (rows - 1) * CARD_STRIDE_Y + CARD_HEIGHT;
        maxScroll = Math.max(0, contentHeight - VIEWPORT_HEIGHT + 4);
        // Clamps the scroll again here because the kit count can shrink between payloads, leaving
        // a stale offset beyond the new maximum.
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        // Scissor starts 3 px left of the grid so the 2 px hover enlargement of the first column
        // is not cut off.
        enableLocalScissor(context, GRID_X - 3, VIEWPORT_Y, 590, VIEWPORT_HEIGHT);

        List<CardBounds> cards = new ArrayList<>();
        for (int index = 0; index < kits.size(); index++) {
            int column = index % GRID_COLUMNS;
            int row = index / GRID_COLUMNS;
            int cardX = GRID_X + column * CARD_STRIDE_X;
            int cardY = GRID_Y + row * CARD_STRIDE_Y - scroll;
            // Skips cards entirely above or below the viewport; partly visible cards are still
            // drawn and clipped by the scissor.
            if (cardY + CARD_HEIGHT < VIEWPORT_Y || cardY > VIEWPORT_Y + VIEWPORT_HEIGHT) {
                continue;
            }
            KitScreenPayload.KitEntry kit = kits.get(index);
            boolean hovered = selectedKitId.isBlank()
                    && isInside(mouseX, mouseY, cardX, cardY, CARD_WIDTH, CARD_HEIGHT);
            // The card's button counts as hovered only when the kit can be claimed now and no
            // request is pending, matching the click handler's rule.
            boolean claimHovered = available(kit)
                    && !waiting
                    && isInside(mouseX, mouseY, cardClaimButtonX(cardX), cardClaimButtonY(cardY),
                    CARD_CLAIM_WIDTH, CARD_CLAIM_HEIGHT);
            renderCard(context, kit, cardX, cardY, hovered, claimHovered, selectedKitId.isBlank());
            cards.add(new CardBounds(kit.id(), cardX, cardY, CARD_WIDTH, CARD_HEIGHT));
            if (hovered) pendingTooltip = cardTooltip(kit);
        }
        // Turns off the scissor before the scrollbar, which lies outside the grid's clip area.
        context.method_44380();
        renderedCards = List.copyOf(cards);
        renderScrollbar(context);

        // The empty-state message is drawn on top of the empty panel after the grid pass.
        if (kits.isEmpty()) {
            drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.kits.empty"),
                    PANEL_X + PANEL_WIDTH / 2, 229, PANEL_WIDTH - 234, 24, MUTED, 0.72F);
        }
    }

    /**
     * Draws one card. The status area shows, in this order, a red cross for a locked kit, an
     * "exhausted" label, a cooldown dial, or the claim button.
     */
    private void renderCard(class_332 context, KitScreenPayload.KitEntry kit, int x, int y,
                            boolean hovered, boolean claimHovered, boolean renderVisual) {
        class_2960 background = hovered ? CARD_HOVER : CARD;
        // On hover the card grows by 4 px and moves up and left by 2, so it grows evenly around
        // its normal frame; the hover texture has its own source size.
        int cardWidth = hovered ? CARD_WIDTH + 4 : CARD_WIDTH;
        int cardHeight = hovered ? CARD_HEIGHT + 4 : CARD_HEIGHT;
        drawTexture(context, background, x + (hovered ? -2 : 0), y + (hovered ? -2 : 0),
                cardWidth, cardHeight, hovered ? 230 : 222, hovered ? 218 : 210);
        if (renderVisual) {
            renderKitVisual(context, kit, x + CARD_WIDTH / 2, y + 5, 55);
        }
        drawCenteredScaledFitted(context, mini(kit.name()), x + CARD_WIDTH / 2, y + 67,
                CARD_WIDTH - 8, 18, TEXT, 1.18F, 0.46F);

        if (!kit.unlocked()) {
            renderLockedCross(context, x + CARD_WIDTH - CARD_STATUS_CENTER_RIGHT,
                    y + CARD_HEIGHT - CARD_STATUS_CENTER_BOTTOM);
            return;
        }
        // Exhausted is checked only after the lock check, so a locked kit never shows the
        // exhausted label even if its uses reach the maximum.
        if (exhausted(kit)) {
            drawTexture(context, STATUS_DISABLED, x + 15, y + 83, 80, 19, 160, 37);
            drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.kits.status.exhausted"),
                    x + CARD_WIDTH / 2, y + 87, CARD_WIDTH - 37, 13, RED, 0.52F);
            return;
        }
        long remaining = remaining(kit);
        int statusCenterX = x + CARD_WIDTH - CARD_STATUS_CENTER_RIGHT;
        int statusCenterY = y + CARD_HEIGHT - CARD_STATUS_CENTER_BOTTOM;
        if (remaining > 0L) {
            renderCooldownTimer(context, kit, statusCenterX, statusCenterY, hovered);
        } else {
            renderCardClaimButton(context, x, y, claimHovered);
        }
    }

    /** Rend le bouton bleu exclusif aux kits récupérables depuis la liste. */
    private void renderCardClaimButton(class_332 context, int cardX, int cardY, boolean hovered) {
        int x = cardClaimButtonX(cardX);
        int y = cardClaimButtonY(cardY);
        if (waiting) {
            // Greys the button while a claim is pending; the colour is reset right after the draw
            // so later draws are not tinted.
            RenderSystem.setShaderColor(0.62F, 0.62F, 0.62F, 1F);
        }
        drawTexture(context, hovered ? CARD_CLAIM_BUTTON_HOVER : CARD_CLAIM_BUTTON,
                x, y, CARD_CLAIM_WIDTH, CARD_CLAIM_HEIGHT, 604, 101);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.kits.claim_short"),
                x + CARD_CLAIM_WIDTH / 2, y, CARD_CLAIM_WIDTH - 12, CARD_CLAIM_HEIGHT, waiting ? MUTED : TEXT,
                0.62F);
    }

    /** Trace une minuterie dès le premier pixel, dont la couleur suit l'avancement restant. */
    private void renderCooldownTimer(class_332 context, KitScreenPayload.KitEntry kit,
                                     int centerX, int centerY, boolean hovered) {
        // Le cadran suit le même temps restant que le texte de statut, calculé depuis l'horloge serveur.
        double progressFraction = cooldownProgressFraction(kit);
        int trackColor = hovered ? TIMER_TRACK_HOVERED : TIMER_TRACK;
        for (int segment = 0; segment < TIMER_SEGMENTS; segment++) {
            drawTimerSegment(context, centerX, centerY, segment, trackColor);
        }
        // Floor means a dot lights only once its whole share of the cooldown has passed, so the
        // ring is full only when the remaining time is zero.
        int activeSegments = (int) Math.floor(progressFraction * TIMER_SEGMENTS);
        int progressColor = timerColor(progressFraction);
        for (int segment = 0; segment < activeSegments; segment++) {
            drawTimerSegment(context, centerX, centerY, segment, progressColor);
        }
    }

    /**
     * Places 2×2 squares on a circle of radius 5. Segment 0 sits at the top (angle −π/2), and
     * because screen y grows downward, increasing segments go clockwise; segment 12 is on the
     * right.
     */
    private static void drawTimerSegment(class_332 context, int centerX, int centerY,
                                         int segment, int color) {
        double angle = -Math.PI / 2.0D + Math.PI * 2.0D * segment / TIMER_SEGMENTS;
        int x = centerX + (int) Math.round(Math.cos(angle) * TIMER_RADIUS);
        int y = centerY + (int) Math.round(Math.sin(angle) * TIMER_RADIUS);
        context.method_25294(x, y, x + TIMER_STROKE, y + TIMER_STROKE, color);
    }

    /** Affiche une croix rouge entourée d'un contour sombre pour rester lisible sur la vignette. */
    private static void renderLockedCross(class_332 context, int centerX, int centerY) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0F, 0F, 20F);
        // Four copies offset by one pixel in each direction form a dark outline; the red cross
        // drawn last sits on top of them.
        drawLockedCross(context, centerX - 1, centerY, READY_CHECK_OUTLINE);
        drawLockedCross(context, centerX + 1, centerY, READY_CHECK_OUTLINE);
        drawLockedCross(context, centerX, centerY - 1, READY_CHECK_OUTLINE);
        drawLockedCross(context, centerX, centerY + 1, READY_CHECK_OUTLINE);
        drawLockedCross(context, centerX, centerY, LOCKED_CROSS);
        context.method_51448().method_22909();
    }

    /**
     * Builds an X from overlapping 2×2 blocks along both diagonals and a 4×4 centre block,
     * spanning about 8×8 px around the centre.
     */
    private static void drawLockedCross(class_332 context, int centerX, int centerY, int color) {
        context.method_25294(centerX - 4, centerY - 4, centerX - 2, centerY - 2, color);
        context.method_25294(centerX - 3, centerY - 3, centerX - 1, centerY - 1, color);
        context.method_25294(centerX - 2, centerY - 2, centerX + 2, centerY + 2, color);
        context.method_25294(centerX + 1, centerY - 3, centerX + 3, centerY - 1, color);
        context.method_25294(centerX + 2, centerY - 4, centerX + 4, centerY - 2, color);
        context.method_25294(centerX - 3, centerY + 1, centerX - 1, centerY + 3, color);
        context.method_25294(centerX - 4, centerY + 2, centerX - 2, centerY + 4, color);
        context.method_25294(centerX + 1, centerY + 1, centerX + 3, centerY + 3, color);
        context.method_25294(centerX + 2, centerY + 2, centerX + 4, centerY + 4, color);
    }

    /**
     * Fraction of the cooldown already elapsed, in [0, 1]. With no cooldown (zero, negative or NaN
     * duration) it returns 0; the negated comparison also catches NaN.
     */
    private double cooldownProgressFraction(KitScreenPayload.KitEntry kit) {
        double totalDuration = kit.cooldownSeconds() * 1000.0D;
        if (!(totalDuration > 0.0D)) return 0.0D;
        double remainingFraction = remaining(kit) / totalDuration;
        // The remaining fraction is clamped first, so a nextClaimAt further away than a full
        // cooldown gives 0 progress instead of a negative value.
        return 1.0D - Math.max(0.0D, Math.min(1.0D, remainingFraction));
    }

    /**
     * Below 65 % elapsed is red, below 85 % is yellow, and from 85 % it is green. Example: 0.85
     * maps to green.
     */
    private static int timerColor(double progressFraction) {
        if (progressFraction < 0.65D) return TIMER_DANGER;
        if (progressFraction < 0.85D) return TIMER_WARNING;
        return TIMER_GOOD;
    }

    /**
     * Draws the detail panel for the selected kit. If that kit is missing from the current
     * payload, the selection is cleared and nothing is drawn, so the next frame shows the grid.
     */
    private void renderModal(class_332 context, int mouseX, int mouseY) {
        KitScreenPayload.KitEntry kit = selectedKit();
        if (kit == null) {
            selectedKitId = "";
            return;
        }
        drawTexture(context, PANEL, MODAL_X, MODAL_Y, MODAL_WIDTH, MODAL_HEIGHT, 1228, 668);
        boolean random = random(kit);

        drawTexture(context, MODAL_HEADER, GRID_X, 92, 595, 56, 1014, 100);
        renderKitVisual(context, kit, 126, 98, 44);
        drawLeftScaledFitted(context, mini(kit.badge()), 158, 103,
                330, TEXT, 1.50F, 0.76F);
        drawLeftScaledFitted(context, statusText(kit), 158, 124,
                403 - 58, statusColor(kit), 1.40F, 0.72F);
        // For a locked kit that can be acquired, the right column shows how to get it instead of
        // the use count and recharge time.
        if (!kit.unlocked() && hasAcquisition(kit)) {
            drawRightScaledFitted(context,
                    class_2561.method_43471("screen.ralrovio.kits.acquisition.title"),
                    MODAL_X + MODAL_WIDTH - 37, 103, 145, GOLD, 1.40F, 0.65F);
            drawRightScaledFitted(context, mini(kit.acquisitionLabel()),
                    MODAL_X + MODAL_WIDTH - 37, 124, 190, POPUP_TEXT, 1.30F, 0.62F);
        } else {
            drawRightScaledFitted(context, class_2561.method_43469("screen.ralrovio.kits.uses", kit.uses()),
                    MODAL_X + MODAL_WIDTH - 37, 103, 145, GOLD, 1.40F, 0.65F);
            class_2561 cooldown = kit.cooldownSeconds() > 0L
                    ? class_2561.method_43469("screen.ralrovio.kits.recharge", duration(kit.cooldownSeconds() * 1000L))
                    : class_2561.method_43471("screen.ralrovio.kits.no_recharge");
            drawRightScaledFitted(context, cooldown,
                    MODAL_X + MODAL_WIDTH - 37, 124, 165, POPUP_TEXT, 1.30F, 0.62F);
        }

        // The content box is drawn nine-sliced so its corners keep their size while it stretches
        // to 595×188.
        drawNineSlicedTexture(context, MODAL_CONTENT, CONTENT_X - 7, 156,
                CONTENT_WIDTH + 14, 188, 531, 168, 16, 8);
        int rewardCount = kit.rewards().size();
        class_2561 contentsSummary;
        // A random kit always shows the count-based summary; otherwise exactly one reward uses a
        // singular key and any other count uses the plural key with the number.
        if (random) {
            contentsSummary = class_2561.method_43469(
                    "screen.ralrovio.kits.contents_random_summary", rewardCount);
        } else if (rewardCount == 1) {
            contentsSummary = class_2561.method_43471("screen.ralrovio.kits.contents_summary_one");
        } else {
            contentsSummary = class_2561.method_43469("screen.ralrovio.kits.contents_summary", rewardCount);
        }
        drawFitted(context, contentsSummary, CONTENT_X + 5, 173, CONTENT_WIDTH - 21, POPUP_TEXT);
        renderRewards(context, kit, mouseX, mouseY, random);
        renderClaimButton(context, kit, mouseX, mouseY);
    }

    /**
     * Lays out the rewards in a four-column grid under the content scissor and sets
     * contentMaxScroll for the wheel handler. Example: cells are (581 − 21) / 4 = 140 px wide; 9
     * rewards make 3 rows, 202 px tall, so contentMaxScroll is 62.
     */
    private void renderRewards(class_332 context, KitScreenPayload.KitEntry kit, int mouseX, int mouseY,
                               boolean random) {
        List<KitScreenPayload.RewardEntry> rewards = kit.rewards();
        if (rewards.isEmpty()) {
            // Resets the content scroll limit so the wheel cannot scroll a list that has no
            // entries.
            contentMaxScroll = 0;
            drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.kits.no_preview"),
                    MODAL_X + MODAL_WIDTH / 2, 247, 420, 22, MUTED, 0.65F);
            return;
        }
        int columns = 4;
        int gap = 7;
        int cellWidth = (CONTENT_WIDTH - gap * (columns - 1)) / columns;
        int cellHeight = 64;
        int rowGap = 5;
        int rows = (rewards.size() + columns - 1) / columns;
        int totalHeight = rows * cellHeight + Math.max(0, rows - 1) * rowGap;
        contentMaxScroll = Math.max(0, totalHeight - CONTENT_HEIGHT);
        contentScroll = Math.max(0, Math.min(contentScroll, contentMaxScroll));
        enableLocalScissor(context, CONTENT_X, CONTENT_Y, CONTENT_WIDTH, CONTENT_HEIGHT);

        for (int index = 0; index < rewards.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int cellX = CONTENT_X + column * (cellWidth + gap);
            int cellY = CONTENT_Y + row * (cellHeight + rowGap) - contentScroll;
            // Culls rows that are fully outside the 140 px content band; partly visible rows are
            // clipped by the scissor.
            if (cellY + cellHeight < CONTENT_Y || cellY > CONTENT_Y + CONTENT_HEIGHT) {
                continue;
            }
            KitScreenPayload.RewardEntry reward = rewards.get(index);
            // The cell must also lie within the visible content band, so a row scrolled partly out
            // of view does not react to the pointer outside the scissor.
            boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight)
                    && isInside(mouseX, mouseY, CONTENT_X, CONTENT_Y, CONTENT_WIDTH, CONTENT_HEIGHT);
            int iconSize = 34, iconX = cellX + 5, iconY = cellY + 8, frame = 44;
            drawTexture(context, REWARD_SLOT, iconX, iconY, frame, 45, 44, 45);
            if (hovered) {
                context.method_25294(iconX + 3, iconY + 3, iconX + 41, iconY + 42, 0x20FFFFFF);
            }
            // Keyed by kit id and reward index so each reward position gets its own cached stack.
            renderRewardVisual(context, kit.id(), index, reward, iconX + 22, iconY + 5, iconSize);
            drawWrapped(context, mini(reward.name()), cellX + 54, cellY + 7, cellWidth - 59, 27, 2, TEXT);
            drawFitted(context, class_2561.method_43470("×" + reward.quantity()),
                    cellX + 54, cellY + 42, 39, MUTED);
            // Chance text appears only for kits that random() treats as a draw and only when the
            // server supplied a chance string.
            if (random && !reward.chance().isBlank()) {
                drawRightFitted(context, mini(reward.chance()), cellX + cellWidth - 7, cellY + 38,
                        42, 20, GOLD, 0.62F);
            }
            if (hovered) {
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(mini(reward.name()));
                tooltip.add(class_2561.method_43469(
                        "screen.ralrovio.kits.reward_quantity", reward.quantity()));
                if (random && !reward.chance().isBlank()) {
                    tooltip.add(class_2561.method_43469(
                            "screen.ralrovio.kits.reward_chance", mini(reward.chance())));
                }
                // The reward tooltip is the name, quantity, optional chance, then each lore line
                // converted from MiniMessage.
                reward.lore().stream().map(KitScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }
        context.method_44380();
        renderContentScrollbar(context, totalHeight);
    }

    /**
     * Draws the big detail-panel button. It is active when the kit can be claimed now or when a
     * locked kit has an acquisition route, and it is never active while a request is pending.
     */
    private void renderClaimButton(class_332 context, KitScreenPayload.KitEntry kit,
                                   int mouseX, int mouseY) {
        boolean enabled = (available(kit) || !kit.unlocked() && hasAcquisition(kit)) && !waiting;
        boolean hovered = enabled && isInside(mouseX, mouseY, CLAIM_X, CLAIM_Y, CLAIM_WIDTH, CLAIM_HEIGHT);
        if (!enabled) {
            // Greys the disabled button; the colour is reset right after the texture so the label
            // and later draws are not tinted.
            RenderSystem.setShaderColor(0.58F, 0.58F, 0.58F, 1F);
        }
        drawTexture(context, hovered ? CLAIM_BUTTON_HOVER : CLAIM_BUTTON,
                CLAIM_X, CLAIM_Y, CLAIM_WIDTH, CLAIM_HEIGHT, 852, 101);
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        // Le libellé garde une marge de 15 pixels de chaque côté du bouton.
        drawCenteredScaledFitted(context, claimButtonText(kit), MODAL_X + MODAL_WIDTH / 2, CLAIM_Y,
                CLAIM_WIDTH - 30, CLAIM_HEIGHT, TEXT,
                ACTION_BUTTON_TEXT_SCALE, ACTION_BUTTON_TEXT_MIN_SCALE);
    }

    /**
     * Card tooltip. A locked kit with an acquisition route gets the unlock path and an "open"
     * hint; every other kit gets uses, an optional limit line, recharge time and a details hint.
     */
    private List<class_2561> cardTooltip(KitScreenPayload.KitEntry kit) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(mini(kit.badge()));
        tooltip.add(statusText(kit));
        if (!kit.unlocked() && hasAcquisition(kit)) {
            tooltip.add(class_2561.method_43469(
                    "screen.ralrovio.kits.status.unlock_with", mini(kit.acquisitionLabel())));
            tooltip.add(class_2561.method_43473());
            tooltip.add(class_2561.method_43471("screen.ralrovio.kits.acquisition.open"));
            return List.copyOf(tooltip);
        }
        tooltip.add(class_2561.method_43469("screen.ralrovio.kits.uses", kit.uses()));
        // A non-positive maxUses means no limit, so the limit line is left out.
        if (kit.maxUses() > 0L) {
            tooltip.add(class_2561.method_43469(
                    "screen.ralrovio.kits.use_limit", kit.uses(), kit.maxUses()));
        }
        tooltip.add(kit.cooldownSeconds() > 0L
                ? class_2561.method_43469("screen.ralrovio.kits.recharge",
                duration(kit.cooldownSeconds() * 1000L))
                : class_2561.method_43471("screen.ralrovio.kits.no_recharge"));
        tooltip.add(class_2561.method_43473());
        tooltip.add(class_2561.method_43471("screen.ralrovio.kits.open_details"));
        return List.copyOf(tooltip);
    }

    /**
     * Status precedence matches renderCard(): locked, then exhausted, then a countdown while time
     * remains, else available.
     */
    private class_2561 statusText(KitScreenPayload.KitEntry kit) {
        if (!kit.unlocked()) return class_2561.method_43471("screen.ralrovio.kits.status.locked_long");
        if (exhausted(kit)) return class_2561.method_43471("screen.ralrovio.kits.status.exhausted_long");
        long remaining = remaining(kit);
        return remaining > 0L
                ? class_2561.method_43469("screen.ralrovio.kits.status.available_in", duration(remaining))
                : class_2561.method_43471("screen.ralrovio.kits.status.available");
    }

    /**
     * Green when claimable now. Gold when locked but acquirable, or unlocked and not exhausted
     * (which, not being claimable, means cooling down). Red for locked without a route, or
     * exhausted. && binds tighter than ||.
     */
    private int statusColor(KitScreenPayload.KitEntry kit) {
        return available(kit)
                ? GREEN
                : !kit.unlocked() && hasAcquisition(kit) || kit.unlocked() && !exhausted(kit)
                ? GOLD : RED;
    }

    /**
     * Waiting overrides everything so the button shows progress while a claim or ranks request is
     * pending.
     */
    private class_2561 claimButtonText(KitScreenPayload.KitEntry kit) {
        if (waiting) return class_2561.method_43471("screen.ralrovio.kits.processing");
        if (!kit.unlocked()) {
            if (hasAcquisition(kit)) return acquisitionButtonText(kit);
            return class_2561.method_43471("screen.ralrovio.kits.status.locked_long");
        }
        if (exhausted(kit)) return class_2561.method_43471("screen.ralrovio.kits.status.exhausted_long");
        long remaining = remaining(kit);
        return remaining > 0L
                ? class_2561.method_43469("screen.ralrovio.kits.status.available_in", duration(remaining))
                : class_2561.method_43471("screen.ralrovio.kits.claim");
    }

    /**
     * RANKS always gets the ranks label. Any other type gets the grade label when the category is
     * "grades", else the boutique label.
     */
    private class_2561 acquisitionButtonText(KitScreenPayload.KitEntry kit) {
        if ("RANKS".equals(kit.acquisitionType())) {
            return class_2561.method_43471("screen.ralrovio.kits.acquisition.cta.ranks");
        }
        return class_2561.method_43471("grades".equals(kit.acquisitionCategory())
                ? "screen.ralrovio.kits.acquisition.cta.grade"
                : "screen.ralrovio.kits.acquisition.cta.boutique");
    }

    private KitScreenPayload.KitEntry selectedKit() {
        return kit(selectedKitId);
    }

    /**
     * Linear search returning the first kit with an equal id. It returns null when no payload is
     * loaded, the id is blank, or the kit is gone.
     */
    private KitScreenPayload.KitEntry kit(String kitId) {
        if (payload == null || kitId == null || kitId.isBlank()) return null;
        return payload.kits().stream().filter(kit -> kitId.equals(kit.id())).findFirst().orElse(null);
    }

    /**
     * Local estimate of the server's current time, using the offset captured in apply().
     */
    private long now() {
        return System.currentTimeMillis() + serverClockOffset;
    }

    /**
     * Never negative, so callers treat 0 as "claimable by time".
     */
    private long remaining(KitScreenPayload.KitEntry kit) {
        return Math.max(0L, kit.nextClaimAt() - now());
    }

    /**
     * Only a positive maxUses can exhaust a kit. Example: maxUses 3 with 3 uses is exhausted;
     * maxUses 0 never is.
     */
    private boolean exhausted(KitScreenPayload.KitEntry kit) {
        return kit.maxUses() > 0L && kit.uses() >= kit.maxUses();
    }

    /**
     * All three conditions must hold: unlocked, not exhausted, and no time left.
     */
    private boolean available(KitScreenPayload.KitEntry kit) {
        return kit.unlocked() && !exhausted(kit) && remaining(kit) <= 0L;
    }

    /**
     * A locked kit can be acquired through ranks in every case, or through the boutique only when
     * it names a category; any other type has no route.
     */
    private static boolean hasAcquisition(KitScreenPayload.KitEntry kit) {
        if (kit == null) return false;
        return switch (kit.acquisitionType()) {
            case "RANKS" -> true;
            case "BOUTIQUE" -> !kit.acquisitionCategory().isBlank();
            default -> false;
        };
    }

    /**
     * A kit counts as a random draw when it has several rewards and at least one weight lies
     * strictly between 0 and 99.999. Example: weights 50 and 50 count as random; 100 and 100 do
     * not.
     */
    private static boolean random(KitScreenPayload.KitEntry kit) {
        return kit != null && kit.rewards().size() > 1
                && kit.rewards().stream().anyMatch(reward -> reward.weight() > 0.0D && reward.weight() < 99.999D);
    }

    /**
     * Mouse click. Only the left button acts, yet every click is consumed. Checks run in a fixed
     * order: back button, side tabs, top tabs or boutique categories, detail-panel button, cards,
     * then scrollbar.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return true;
        int x = localX(mouseX), y = localY(mouseY);
        if (!selectedKitId.isBlank() && isInside(x, y, BACK_X, BACK_Y, BACK_WIDTH, BACK_HEIGHT)) {
            // When the detail came from a preview, going back leaves the screen for the stored
            // origin; otherwise it only returns to the grid.
            if (previewReturnScreen != null) returnFromPreview();
            else {
                closeModal();
                TrainerGuiSounds.play("navigation.back");
            }
            return true;
        }

        var sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            if (!isInside(x, y, 8, TrainerMenuLayout.sideTabY(index), 40, 40)) {
                continue;
            }
            String page = sideTabs.get(index).page();
            TrainerGuiSounds.play("navigation.side");
            if ("boutique".equals(page)) {
                // Un clic sur l'onglet boutique rouvre toujours la vraie boutique.
                returnToBoutique();
            } else if ("gts".equals(page)) {
                GtsScreen.requestOpen();
            } else {
                ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
            }
            return true;
        }

        // Standalone mode hit-tests its own top tabs; inside a boutique, clicks go to the parent's
        // category list and pagination instead.
        if (boutiqueParent == null) {
            var tabs = TrainerMenuLayout.profileTabs();
            for (int index = 0; index < tabs.size(); index++) {
                if (!isInside(x, y, TrainerMenuLayout.topTabX(index), 0, 104, 26)) {
                    continue;
                }
                TrainerGuiSounds.play("navigation.top");
                String page = tabs.get(index).page();
                // Clicking the already active kits tab resets to a plain grid and also forgets the
                // preview origin, so the back button no longer leaves the screen.
                if ("kits".equals(page)) {
                    selectedKitId = "";
                    contentScroll = 0;
                    contentMaxScroll = 0;
                    scrollbarDragging = false;
                    previewReturnScreen = null;
                    previewOriginTitle = class_2561.method_43473();
                } else {
                    ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
                }
                return true;
            }
        } else {
            // A category click in the parent returns to the boutique; a pagination click is
            // handled by the parent and stays here.
            if (boutiqueParent.selectSubmenuCategoryAt(x, y)) {
                returnToBoutique();
                return true;
            }
            if (boutiqueParent.paginateSubmenuCategoriesAt(x, y)) return true;
        }

        // In detail mode every remaining click is consumed here, so stale card bounds from the
        // grid cannot be hit under the panel.
        if (!selectedKitId.isBlank()) {
            KitScreenPayload.KitEntry kit = selectedKit();
            if (kit != null && !kit.unlocked() && hasAcquisition(kit) && !waiting
                    && isInside(x, y, CLAIM_X, CLAIM_Y, CLAIM_WIDTH, CLAIM_HEIGHT)) {
                openAcquisition(kit);
                return true;
            }
            if (kit != null && available(kit) && !waiting
                    && isInside(x, y, CLAIM_X, CLAIM_Y, CLAIM_WIDTH, CLAIM_HEIGHT)) {
                // Waiting is set before sending so a second click on the same frame cannot send a
                // duplicate claim.
                waiting = true;
                ClientPlayNetworking.send(KitActionPayload.claim(kit.id(), nextRequestId()));
                TrainerGuiSounds.play("shop.buy");
            }
            return true;
        }

        for (CardBounds card : renderedCards) {
            if (isInside(x, y, card.x, card.y, card.width, card.height)) {
                KitScreenPayload.KitEntry kit = kit(card.kitId);
                // A click on the card's own button claims directly when allowed. Any other click
                // on the card, including one on the button while a request is pending, opens the
                // detail.
                if (kit != null && available(kit) && !waiting && isInside(x, y,
                        cardClaimButtonX(card.x), cardClaimButtonY(card.y),
                        CARD_CLAIM_WIDTH, CARD_CLAIM_HEIGHT)) {
                    long requestId = nextRequestId();
                    waiting = true;
                    // Remembering this id lets apply() recognise the answer and keep the grid
                    // visible afterwards.
                    pendingCatalogueClaimRequestId = requestId;
                    ClientPlayNetworking.send(KitActionPayload.claim(kit.id(), requestId));
                    TrainerGuiSounds.play("shop.buy");
                } else {
                    selectedKitId = card.kitId;
                    contentScroll = 0;
                    TrainerGuiSounds.play("shop.select");
                }
                return true;
            }
        }
        if (maxScroll > 0 && isInside(x, y, SCROLLBAR_X, SCROLLBAR_Y, SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT)) {
            int thumbY = scrollbarThumbY();
            int thumbHeight = scrollbarThumbHeight();
            scrollbarDragging = true;
            // Grabbing the thumb keeps the grab point under the pointer; clicking the track
            // centres the thumb on the pointer before jumping there.
            scrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight ? y - thumbY : thumbHeight / 2;
            updateScrollFromPointer(y);
            return true;
        }
        return true;
    }

    /**
     * Mouse wheel. Only the sign of the wheel amount is used, so each notch moves a fixed 58 px in
     * the grid or 38 px in the reward list, clamped to the current maximum.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int y = localY(mouseY);
        if (!selectedKitId.isBlank()) {
            // The reward list scrolls only while the pointer is within the content band
            // vertically; elsewhere in detail mode the wheel does nothing but is still consumed.
            if (y >= CONTENT_Y && y <= CONTENT_Y + CONTENT_HEIGHT) {
                contentScroll = Math.max(0, Math.min(
                        contentMaxScroll, contentScroll - (int) Math.signum(verticalAmount) * 38));
            }
        } else {
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(verticalAmount) * SCROLL_STEP));
        }
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Dragging moves the grid only in catalogue mode, even if the drag flag is still set.
        if (button == 0 && scrollbarDragging && selectedKitId.isBlank()) {
            updateScrollFromPointer(localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && scrollbarDragging) {
            scrollbarDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * Escape first leaves the detail (back to origin or to the grid); a second Escape leaves the
     * grid itself.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 : touche Échap.
        if (keyCode == 256 && !selectedKitId.isBlank()) {
            if (previewReturnScreen != null) returnFromPreview();
            else {
                closeModal();
                TrainerGuiSounds.play("navigation.back");
            }
            return true;
        }
        if (keyCode == 256) {
            leaveCatalogue();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Runs when this screen is removed. A nested screen tells the server to end the boutique
     * session unless a navigation step set preserveBoutiqueSession, or there is no network
     * handler.
     */
    @Override
    public void method_25432() {
        if (!preserveBoutiqueSession && boutiqueParent != null && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(BoutiqueActionPayload.closeRequest());
        }
        super.method_25432();
    }

    /**
     * With a parent, the same boutique instance is shown again; without one, a fresh boutique is
     * requested from the server.
     */
    private void returnToBoutique() {
        preserveBoutiqueSession = true;
        class_310 client = class_310.method_1551();
        if (boutiqueParent != null) client.method_1507(boutiqueParent);
        else BoutiqueScreen.requestOpen();
        TrainerGuiSounds.play("navigation.back");
    }

    /** Quitte la liste vers la boutique parente, ou ferme l'écran s'il n'y en a pas. */
    private void leaveCatalogue() {
        preserveBoutiqueSession = true;
        class_310 client = class_310.method_1551();
        if (boutiqueParent != null) client.method_1507(boutiqueParent);
        else client.method_1507(null);
        TrainerGuiSounds.play("navigation.back");
    }

    private void returnFromPreview() {
        if (previewReturnScreen == null) return;
        preserveBoutiqueSession = true;
        // Returning to anything other than a boutique ends the boutique session explicitly,
        // because preserveBoutiqueSession stops method_25432 from doing it.
        if (!(previewReturnScreen instanceof BoutiqueScreen)
                && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(BoutiqueActionPayload.closeRequest());
        }
        class_310.method_1551().method_1507(previewReturnScreen);
        TrainerGuiSounds.play("navigation.back");
    }

    /**
     * Follows a locked kit's acquisition route. Ranks are requested from the trainer hub and
     * waiting stays set. A boutique route switches to the parent only if the parent accepts the
     * category and target. Anything else falls back to returnToBoutique().
     */
    private void openAcquisition(KitScreenPayload.KitEntry kit) {
        if ("RANKS".equals(kit.acquisitionType())) {
            preserveBoutiqueSession = true;
            // Keeps the button disabled until resumeFromRanks() clears the flag.
            waiting = true;
            ClientPlayNetworking.send(new TrainerHubOpenPayload("ranks"));
            TrainerGuiSounds.play("navigation.side");
            return;
        }
        if ("BOUTIQUE".equals(kit.acquisitionType()) && boutiqueParent != null
                && boutiqueParent.openAcquisition(
                        kit.acquisitionCategory(), kit.acquisitionTarget(), this)) {
            preserveBoutiqueSession = true;
            class_310.method_1551().method_1507(boutiqueParent);
            TrainerGuiSounds.play("navigation.top");
            return;
        }
        returnToBoutique();
    }

    /**
     * Re-enables the button after a ranks detour and keeps the session flag set for the next
     * navigation.
     */
    public void resumeFromRanks() {
        waiting = false;
        preserveBoutiqueSession = true;
    }

    public void resumeFromBoutiqueArticle() {
        waiting = false;
        preserveBoutiqueSession = true;
    }

    /**
     * Also clears waiting, so a pending claim no longer blocks buttons after leaving the detail.
     */
    private void closeModal() {
        selectedKitId = "";
        contentScroll = 0;
        contentMaxScroll = 0;
        waiting = false;
    }

    /**
     * Builds the kit's stack once per payload through the cache, falling back to the gift icon
     * when no stack can be built.
     */
    private void renderKitVisual(class_332 context, KitScreenPayload.KitEntry kit,
                                 int centerX, int y, int size) {
        class_1799 stack = kitStacks.computeIfAbsent(kit.id(), ignored -> kitStack(kit));
        renderStack(context, stack, KIT_ICON, centerX, y, size);
    }

    private void renderRewardVisual(class_332 context, String kitId, int index,
                                    KitScreenPayload.RewardEntry reward,
                                    int centerX, int y, int size) {
        String key = kitId + "#" + index;
        class_1799 stack = rewardStacks.computeIfAbsent(key, ignored -> rewardStack(reward));
        renderStack(context, stack, reward.image(), centerX, y, size);
    }

    /**
     * A non-empty stack is drawn as an item scaled from 16 px to the requested size, raised to
     * depth 24 to sit above its slot. An empty stack draws the fallback texture, or the gift icon
     * when that is null.
     */
    private void renderStack(class_332 context, class_1799 stack, class_2960 fallback,
                             int centerX, int y, int size) {
        if (!stack.method_7960()) {
            float scale = size / 16.0F;
            context.method_51448().method_22903();
            // Translates to the icon's top-left corner before scaling, so centerX stays the visual
            // centre at any size.
            context.method_51448().method_46416(centerX - size / 2.0F, y, 24.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            drawFullbrightItem(context, stack);
            context.method_51448().method_22909();
            return;
        }
        drawTexture(context, fallback == null ? KIT_ICON : fallback,
                centerX - size / 2, y, size, size, size, size);
    }

    /** Rend l'item avec l'éclairage plat des items de menu, puis rétablit l'éclairage 3D. */
    private static void drawFullbrightItem(class_332 context, class_1799 stack) {
        // Flushes before changing lighting so earlier batched draws keep their own lighting. The
        // finally block restores 3D lighting and the colour even if item drawing throws.
        context.method_51452();
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        class_308.method_24210();
        try {
            context.method_51427(stack, 0, 0);
            context.method_51452();
        } finally {
            class_308.method_24211();
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        }
    }

    private static class_1799 kitStack(KitScreenPayload.KitEntry kit) {
        return configuredStack(
                kit.displayItem(), kit.customModelData(), kit.pokemonProperties(), false);
    }

    private static class_1799 rewardStack(KitScreenPayload.RewardEntry reward) {
        return configuredStack(
                reward.displayItem(), reward.customModelData(),
                reward.pokemonProperties(), reward.glint());
    }

    /**
     * Resolves a display stack in two steps. First, Pokémon properties that parse and name a
     * species produce a Pokémon item. If that gives nothing, the item id is looked up in the item
     * registry, rejecting unknown ids and air. It returns the shared empty stack when both fail.
     */
    private static class_1799 configuredStack(String itemId, int customModelData,
                                              String pokemonProperties, boolean glint) {
        class_1799 stack = class_1799.field_8037;
        if (pokemonProperties != null && !pokemonProperties.isBlank()) {
            try {
                PokemonProperties properties = PokemonProperties.Companion.parse(pokemonProperties);
                if (properties.hasSpecies()) {
                    stack = PokemonItem.from(properties, 1);
                }
            } catch (RuntimeException ignored) {
                // Propriétés invalides : on retombe sur l'item configuré.
            }
        }
        if (stack.method_7960()) {
            // A null id is turned into an empty string; an id that cannot be parsed gives a null
            // identifier, which the next check rejects.
            class_2960 itemIdentifier = class_2960.method_12829(itemId == null ? "" : itemId);
            if (itemIdentifier != null && class_7923.field_41178.method_10250(itemIdentifier)) {
                class_1792 item = class_7923.field_41178.method_10223(itemIdentifier);
                if (item != class_1802.field_8162) {
                    stack = new class_1799(item);
                }
            }
        }
        // Components are only added to a newly built stack, never to the shared empty stack.
        if (stack.method_7960()) return class_1799.field_8037;
        // Only positive values set the custom model data component; glint is forced on through the
        // glint override component.
        if (customModelData > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(customModelData));
        }
        if (glint) {
            stack.method_57379(class_9334.field_49641, true);
        }
        return stack;
    }

    /**
     * The grid scrollbar is drawn only when the grid can scroll and no kit is selected.
     */
    private void renderScrollbar(class_332 context) {
        if (maxScroll <= 0 || !selectedKitId.isBlank()) return;
        drawTexture(context, SCROLLBAR_TRACK, SCROLLBAR_X, SCROLLBAR_Y,
                SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT, 13, 595);
        drawTexture(context, SCROLLBAR_THUMB, SCROLLBAR_X, scrollbarThumbY(),
                SCROLLBAR_WIDTH, scrollbarThumbHeight(), 13, 160);
    }

    /**
     * Thumb height shrinks as the scrollable range grows, with a 28 px minimum. Example: maxScroll
     * 109 gives 104313 / 436 = 239 px, leaving 80 px of travel; maxScroll 0 gives 319 px, the full
     * track.
     */
    private int scrollbarThumbHeight() {
        return Math.max(28, 104313 / Math.max(1, VIEWPORT_HEIGHT + maxScroll));
    }

    private int scrollbarThumbY() {
        int travel = SCROLLBAR_HEIGHT - scrollbarThumbHeight();
        // Maps scroll linearly onto the travel. Example: scroll 109 of 109 with 80 px travel puts
        // the thumb top at 87 + 80 = 167.
        return SCROLLBAR_Y + (maxScroll <= 0 ? 0 : travel * scroll / maxScroll);
    }

    /**
     * Inverse of scrollbarThumbY(). The thumb top is the pointer minus the grab offset, clamped to
     * the track and scaled to scroll. Example: a thumb top 40 px into 80 px of travel, with
     * maxScroll 109, gives scroll 55 (54.5 rounded).
     */
    private void updateScrollFromPointer(int pointerY) {
        int travel = SCROLLBAR_HEIGHT - scrollbarThumbHeight();
        if (travel <= 0 || maxScroll <= 0) {
            scroll = 0;
            return;
        }
        int thumbTop = pointerY - scrollbarDragOffset;
        int position = Math.max(0, Math.min(travel, thumbTop - SCROLLBAR_Y));
        scroll = Math.round((float) (position * maxScroll) / travel);
    }

    /**
     * Slim bar at the content's right edge. Example: total height 202 gives a thumb of 140·140/202
     * = 97 px and 43 px of travel.
     */
    private void renderContentScrollbar(class_332 context, int totalHeight) {
        if (contentMaxScroll <= 0 || totalHeight <= CONTENT_HEIGHT) return;
        int x = CONTENT_X + CONTENT_WIDTH - 4, width = 4;
        int thumbHeight = Math.max(15, CONTENT_HEIGHT * CONTENT_HEIGHT / totalHeight);
        int travel = CONTENT_HEIGHT - thumbHeight;
        int y = CONTENT_Y + travel * contentScroll / contentMaxScroll;
        context.method_25294(x, CONTENT_Y, x + width, CONTENT_Y + CONTENT_HEIGHT, 0xFF383838);
        context.method_25294(x, y, x + width, y + thumbHeight, 0xFFD8D8D8);
    }

    /**
     * Returns the larger of the previous id plus one and the current time, so ids always increase,
     * even within one millisecond or if the clock goes back.
     */
    private long nextRequestId() {
        long now = System.currentTimeMillis();
        requestSequence = Math.max(requestSequence + 1L, now);
        return requestSequence;
    }

    /**
     * Rounds up to whole minutes, then splits into days, hours and minutes, leaving out zero
     * parts. Example: 90 500 ms gives 2 minutes, so "2min"; 25 h gives "1j 1h"; 0 ms gives "0min".
     */
    private static String duration(long millis) {
        long positiveMillis = Math.max(0L, millis);
        long totalMinutes = positiveMillis / 60_000L;
        if (positiveMillis % 60_000L != 0L) totalMinutes++;
        long days = totalMinutes / 1_440L;
        totalMinutes %= 1_440L;
        long hours = totalMinutes / 60L, minutes = totalMinutes % 60L;
        StringBuilder result = new StringBuilder();
        if (days > 0) result.append(days).append('j').append(' ');
        if (hours > 0) result.append(hours).append('h').append(' ');
        if (minutes > 0 || result.isEmpty()) result.append(minutes).append("min");
        return result.toString().trim();
    }

    private static class_2561 mini(String value) {
        return ClientMiniMessageUtils.toNative(value);
    }

    /**
     * Picks the scale as (width − 2) / text width, clamped between the minimum and preferred
     * scale. Because the minimum wins, very long text can overflow. Example: 300 px of text in 594
     * px stays at the preferred 1.28.
     */
    private void drawLeftScaledFitted(class_332 context, class_2561 text, int x, int y, int width,
                                      int color, float preferredScale, float minimumScale) {
        class_5481 shown = class_2477.method_10517().method_30934(
                text == null ? class_2561.method_43473() : text);
        int textWidth = Math.max(1, this.field_22793.method_30880(shown));
        float scale = Math.max(minimumScale, Math.min(preferredScale, (width - 2.0F) / textWidth));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawRightScaledFitted(class_332 context, class_2561 text, int rightX, int y, int width,
                                       int color, float preferredScale, float minimumScale) {
        class_5481 shown = class_2477.method_10517().method_30934(
                text == null ? class_2561.method_43473() : text);
        int textWidth = Math.max(1, this.field_22793.method_30880(shown));
        float scale = Math.max(minimumScale, Math.min(preferredScale, (width - 2.0F) / textWidth));
        context.method_51448().method_22903();
        // Subtracts the scaled width so the text's right edge lands on rightX.
        context.method_51448().method_46416(rightX - textWidth * scale, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Draws the text unchanged when it fits. Otherwise it cuts the plain string one character at a
     * time until it plus "…" fits, so shortened text is drawn without its styling.
     */
    private void drawFitted(class_332 context, class_2561 text, int x, int y, int width, int color) {
        class_2561 shown = text == null ? class_2561.method_43473() : text;
        class_5481 ordered = class_2477.method_10517().method_30934(shown);
        if (this.field_22793.method_30880(ordered) <= width) {
            context.method_51430(this.field_22793, ordered, x, y, color, false);
            return;
        }
        String value = shown.getString();
        while (!value.isEmpty() && this.field_22793.method_1727(value + "…") > width) {
            value = value.substring(0, value.length() - 1);
        }
        context.method_51433(this.field_22793, value + "…", x, y, color, false);
    }

    /**
     * Scale is capped at 1.0 so short text is never enlarged. The vertical offset centres the
     * scaled font height within height.
     */
    private void drawCenteredFitted(class_332 context, class_2561 text, int centerX, int y,
                                    int width, int height, int color, float minimumScale) {
        class_5481 shown = class_2477.method_10517().method_30934(
                text == null ? class_2561.method_43473() : text);
        int textWidth = Math.max(1, this.field_22793.method_30880(shown));
        float scale = Math.max(minimumScale,
                Math.min(1.0F, (width - 4.0F) / textWidth));
        int scaledHeight = Math.round(this.field_22793.field_2000 * scale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - textWidth * scale / 2.0F,
                y + (height - scaledHeight) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Same as drawCenteredFitted() but may enlarge short text up to preferredScale.
     */
    private void drawCenteredScaledFitted(class_332 context, class_2561 text, int centerX, int y,
                                          int width, int height, int color, float preferredScale,
                                          float minimumScale) {
        class_5481 shown = class_2477.method_10517().method_30934(
                text == null ? class_2561.method_43473() : text);
        int textWidth = Math.max(1, this.field_22793.method_30880(shown));
        float scale = Math.max(minimumScale,
                Math.min(preferredScale, (width - 4.0F) / textWidth));
        int scaledHeight = Math.round(this.field_22793.field_2000 * scale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - textWidth * scale / 2.0F,
                y + (height - scaledHeight) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawLeftFitted(class_332 context, class_2561 text, int x, int y, int width, int height,
                                int color, float minimumScale) {
        class_5481 shown = class_2477.method_10517().method_30934(
                text == null ? class_2561.method_43473() : text);
        int textWidth = Math.max(1, this.field_22793.method_30880(shown));
        float scale = Math.max(minimumScale, Math.min(1.0F, (width - 2.0F) / textWidth));
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y + (height - this.field_22793.field_2000 * scale) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawRightFitted(class_332 context, class_2561 text, int rightX, int y, int width,
                                 int height, int color, float minimumScale) {
        class_5481 shown = class_2477.method_10517().method_30934(
                text == null ? class_2561.method_43473() : text);
        int textWidth = Math.max(1, this.field_22793.method_30880(shown));
        float scale = Math.max(minimumScale, Math.min(1.0F, (width - 2.0F) / textWidth));
        context.method_51448().method_22903();
        context.method_51448().method_46416(rightX - textWidth * scale,
                y + (height - this.field_22793.field_2000 * scale) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, shown, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawWrapped(class_332 context, class_2561 text, int x, int y, int width, int height,
                             int maximumLines, int color) {
        // Lines are limited both by maximumLines and by how many rows of font height plus 1 fit in
        // height. Example: height 27 with a 9 px font allows 2 lines.
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        int visible = Math.min(maximumLines, Math.min(lines.size(), height / (this.field_22793.field_2000 + 1)));
        for (int index = 0; index < visible; index++) {
            context.method_51430(this.field_22793, lines.get(index), x,
                    y + index * (this.field_22793.field_2000 + 1), color, false);
        }
    }

    /**
     * Draws the whole texture, whose real size is given, stretched to the destination rectangle; a
     * null texture draws nothing.
     */
    private void drawTexture(class_332 context, class_2960 texture, int x, int y,
                             int width, int height, int textureWidth, int textureHeight) {
        if (texture != null) {
            context.method_25293(texture, x, y, width, height, 0.0F, 0.0F,
                    textureWidth, textureHeight,
                    textureWidth, textureHeight);
        }
    }

    /** Préserve les neuf tranches des panneaux scalables au lieu de les étirer globalement. */
    private void drawNineSlicedTexture(class_332 context, class_2960 texture, int x, int y,
                                       int width, int height, int textureWidth, int textureHeight,
                                       int sourceBorder, int destinationBorder) {
        if (texture == null) return;
        int sourceCenterWidth = textureWidth - sourceBorder * 2;
        int sourceCenterHeight = textureHeight - sourceBorder * 2;
        int centerWidth = width - destinationBorder * 2;
        int centerHeight = height - destinationBorder * 2;

        drawTextureRegion(context, texture, x, y, destinationBorder, destinationBorder,
                0, 0, sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + destinationBorder, y, centerWidth, destinationBorder,
                sourceBorder, 0, sourceCenterWidth, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + destinationBorder + centerWidth, y,
                destinationBorder, destinationBorder, textureWidth - sourceBorder, 0,
                sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x, y + destinationBorder, destinationBorder, centerHeight,
                0, sourceBorder, sourceBorder, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + destinationBorder, y + destinationBorder,
                centerWidth, centerHeight, sourceBorder, sourceBorder,
                sourceCenterWidth, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + destinationBorder + centerWidth, y + destinationBorder,
                destinationBorder, centerHeight, textureWidth - sourceBorder, sourceBorder,
                sourceBorder, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x, y + destinationBorder + centerHeight,
                destinationBorder, destinationBorder, 0, textureHeight - sourceBorder,
                sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + destinationBorder, y + destinationBorder + centerHeight,
                centerWidth, destinationBorder, sourceBorder, textureHeight - sourceBorder,
                sourceCenterWidth, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + destinationBorder + centerWidth,
                y + destinationBorder + centerHeight, destinationBorder, destinationBorder,
                textureWidth - sourceBorder, textureHeight - sourceBorder,
                sourceBorder, sourceBorder, textureWidth, textureHeight);
    }

    private void drawTextureRegion(class_332 context, class_2960 texture, int x, int y,
                                   int width, int height, int sourceX, int sourceY,
                                   int sourceWidth, int sourceHeight, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, sourceX, sourceY,
                sourceWidth, sourceHeight, textureWidth, textureHeight);
    }

    /**
     * The scissor works in window pixels and ignores the matrix transform, so the layout rectangle
     * is converted with the same scale and offset used for drawing.
     */
    private void enableLocalScissor(class_332 context, int x, int y, int width, int height) {
        context.method_44379(screenX(x), screenY(y),
                screenX(x + width), screenY(y + height));
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not, so
     * adjacent boxes never both match.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private double guiScale() {
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        // Derives the layout scale from the window size, the base height and the game's GUI scale;
        // the result drives every layout-to-window conversion.
        return TrainerMenuLayout.guiScale(field_22789, field_22790, BASE_HEIGHT, minecraftGuiScale);
    }

    private int guiX() {
        // Centres the scaled layout horizontally; guiY() does the same vertically.
        return (int) Math.round((field_22789 - BASE_WIDTH * guiScale()) / 2.0D);
    }

    private int guiY() {
        return (int) Math.round((field_22790 - BASE_HEIGHT * guiScale()) / 2.0D);
    }

    private int screenX(int localX) {
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    private static int cardClaimButtonX(int cardX) {
        return cardX + (CARD_WIDTH - CARD_CLAIM_WIDTH) / 2;
    }

    private static int cardClaimButtonY(int cardY) {
        return cardY + CARD_HEIGHT - CARD_CLAIM_HEIGHT - CARD_CLAIM_BOTTOM;
    }

    /**
     * Floor keeps pointer positions consistent with the half-open boxes in isInside(), and is the
     * exact inverse of the render transform.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }
}
