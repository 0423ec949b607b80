/*
 * Client screen for a forge catalogue that the server fills through an ArmorForgePayload. It shows
 * filter tabs, a paged five-by-four grid of cards, and a modal for the selected entry. The modal
 * holds the recipe row, per-ingredient buy buttons, a selector for the armor piece to reskin, and
 * the forge button. Clicks send craft or purchase payloads, and the result handlers feed server
 * answers back in. The flags waitingForServer and pendingPurchaseRequestId let one request be in
 * flight at a time and hold off menu refreshes until a purchase is answered. Layout lives in a
 * fixed 690x436 local space that guiX, guiY and guiScale map onto the window, and rendering and
 * hit-testing share the same geometry helpers.
 */
package fr.ralrovio.mod.client.armor;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.armor.RalrovioArmorData;
import fr.ralrovio.mod.common.armor.RalrovioArmorSet;
import fr.ralrovio.mod.common.armor.RalrovioArmorSlot;
import fr.ralrovio.mod.common.item.RalrovioArmorItem;
import fr.ralrovio.mod.common.packet.client.ArmorForgeCraftPayload;
import fr.ralrovio.mod.common.packet.client.ArmorForgeItemPurchasePayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePurchaseResultPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgeResultPayload;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Opened or refreshed only through the static open method, since the constructor is private; all
 * mutable state below belongs to one open screen, apart from the static request counter.
 */
public final class ArmorForgeScreen extends class_437 {

    /**
     * Size of the local coordinate space that every layout constant uses; the background fills
     * exactly this area.
     */
    private static final int BASE_WIDTH = 690;
    private static final int BASE_HEIGHT = 436;
    /**
     * Used only to centre text horizontally, at 345, half of the local width.
     */
    private static final int MATCH_WIDTH = 690;
    private static final int MATCH_HEIGHT = 436;
    /**
     * guiScale divides this by the game's own GUI scale, so the panel covers about 1380 physical
     * pixels across at any setting. At a game scale of 3 the target is 0.667, and 690 × 0.667 × 3
     * ≈ 1380.
     */
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0D;
    /**
     * Every texture here is drawn through drawTexture with a texture size twice the drawn size, so
     * the image files are expected at double resolution.
     */
    private static final class_2960 BACKGROUND = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/forgeron_background.png"
    );
    private static final class_2960 CATALOG_SLOT = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/forgeron_slot.png"
    );
    private static final class_2960 CATALOG_SLOT_HOVER = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/forgeron_slot_hover.png"
    );
    private static final class_2960 TOP_TAB = RalrovioCommon.getIdentifier(
        "textures/gui/trainer/global/menu_button_top.png"
    );
    private static final class_2960 TOP_TAB_HOVER = RalrovioCommon.getIdentifier(
        "textures/gui/trainer/global/menu_button_top_hover.png"
    );
    private static final class_2960 PAGE_BUTTON_LEFT = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/pagination/button_s_left.png"
    );
    private static final class_2960 PAGE_BUTTON_RIGHT = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/pagination/button_s_right.png"
    );
    private static final class_2960 PAGE_ARROW_LEFT = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/pagination/arrow.png"
    );
    private static final class_2960 PAGE_ARROW_RIGHT = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/pagination/arrow_hover.png"
    );
    private static final class_2960 POPUP_BACKGROUND = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/popup_forgeron_background_and_desc.png"
    );
    private static final class_2960 POPUP_ITEM_SLOT = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/pp_forgeron_slot_item.png"
    );
    private static final class_2960 POPUP_BUTTON = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/popup_button_blue.png"
    );
    private static final class_2960 POPUP_BUTTON_HOVER = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/popup_button_blue_hover.png"
    );
    private static final class_2960 POPUP_ICON_ARROW = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/popup_icon_arrow.png"
    );
    private static final class_2960 POPUP_ICON_CLOSE = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/popup_icon_close.png"
    );
    private static final class_2960 POPUP_ICON_PLUS = RalrovioCommon.getIdentifier(
        "textures/gui/forgeron/popup/popup_icon_plus.png"
    );

    /**
     * Tab i starts at x = 28 + 88·i but is 104 wide, so neighbouring tabs overlap by 16 units.
     * Seven frames are drawn, while only the Filter constants get labels and clicks.
     */
    private static final int TOP_TAB_X = 28;
    private static final int TOP_TAB_Y = -4;
    private static final int TOP_TAB_WIDTH = 104;
    private static final int TOP_TAB_HEIGHT = 26;
    private static final int TOP_TAB_STRIDE = 88;
    private static final int TOP_TAB_COUNT = 7;

    private static final float TOP_TAB_TEXT_SCALE = 1.40f;

    private static final int TITLE_X = 45;
    private static final int TITLE_Y = 53;

    private static final float TITLE_TEXT_SCALE = 1.40f;

    /**
     * The previous-page button spans x 600 to 626 and the next-page button 626 to 652, each 26
     * units square.
     */
    private static final int PAGINATION_X = 600;
    private static final int PAGINATION_Y = 46;
    private static final int PAGINATION_BUTTON_SIZE = 26;

    private static final int PAGINATION_ARROW_WIDTH = 8;
    private static final int PAGINATION_ARROW_HEIGHT = 12;

    /**
     * Grid cell i sits at column i % 5 and row i / 5, at x = round(55.5 + 118.5·column). For cell
     * 7 that is column 2, row 1, x = round(292.5) = 293 and y = round(173.0) = 173.
     */
    private static final double GRID_X = 55.5D;
    private static final double GRID_Y = 99.5D;
    private static final double CARD_STRIDE_X = 118.5D;
    private static final double CARD_STRIDE_Y = 73.5D;
    /**
     * The card is narrower than the stride, 106 against 118.5, so cards never overlap and at most
     * one is hovered.
     */
    private static final int CARD_WIDTH = 106;
    private static final int CARD_HEIGHT = 63;
    private static final int COLUMNS = 5;
    private static final int ROWS = 4;
    private static final int ENTRIES_PER_PAGE = COLUMNS * ROWS;

    /**
     * Rectangle of the dialog; a left click outside it closes the modal.
     */
    private static final int MODAL_X = 38;
    private static final int MODAL_Y = 59;
    private static final int MODAL_WIDTH = 614;
    private static final int MODAL_HEIGHT = 334;
    private static final int MODAL_CLOSE_X = 629;
    private static final int MODAL_CLOSE_Y = 70;
    private static final int MODAL_CLOSE_SIZE = 13;
    /**
     * Default recipe-row metrics, which recipeLayout shrinks when many requirements would not fit.
     */
    private static final int MODAL_RECIPE_Y = 88;
    private static final int MODAL_ITEM_SLOT_SIZE = 84;
    private static final int MODAL_REQUIREMENT_GAP = 22;
    private static final int MODAL_ARROW_GAP = 21;

    private static final int MODAL_DESCRIPTION_X = 48;
    private static final int MODAL_DESCRIPTION_Y = 208;
    private static final int MODAL_DESCRIPTION_WIDTH = 595;
    private static final int MODAL_DESCRIPTION_HEIGHT = 117;

    /**
     * Vertical position of the skin selector arrows and counter, drawn along the first recipe
     * slot.
     */
    private static final int SKIN_SELECTOR_Y = 180;
    private static final int SKIN_SELECTOR_BUTTON_WIDTH = 12;
    private static final int SKIN_SELECTOR_BUTTON_HEIGHT = 14;
    /**
     * Purchase buttons are as wide as their slot plus most of the gap, but never wider than this.
     */
    private static final int PURCHASE_BUTTON_MAX_WIDTH = 92;
    private static final int PURCHASE_BUTTON_HEIGHT = 16;

    private static final int PURCHASE_BUTTON_TEXT_Y_OFFSET = 1;
    private static final int MODAL_BUTTON_X = 194;
    private static final int MODAL_BUTTON_Y = 331;
    private static final int MODAL_BUTTON_WIDTH = 302;
    private static final int MODAL_BUTTON_HEIGHT = 51;
    /**
     * Colours are ARGB with full alpha.
     */
    private static final int TEXT_PRIMARY = 0xFFFFFFFF;

    private static final int TEXT_MUTED = 0xFFB9B9B9;

    private static final int TOP_TAB_TEXT_COLOR = 0xFF555555;
    private static final int ACCENT_GOLD = 0xFFEFCF5E;
    private static final int ACCENT_GREEN = 0xFF8BE12C;
    private static final int ACCENT_RED = 0xFFFF6B6B;

    /**
     * Shared by every screen instance. The nanoTime value is masked to be non-negative and raised
     * to at least 1, so request ids start nonzero and a reopened screen does not restart at the
     * same number.
     */
    private static long purchaseRequestSequence = Math.max(1L, System.nanoTime() & Long.MAX_VALUE);

    /**
     * Immutable copy of the server's entries, replaced as a whole on each refresh.
     */
    private List<ArmorForgePayload.Entry> entries;
    private Filter filter = Filter.ALL;
    /**
     * Zero-based page within the current filter; clampPage keeps it below pageCount after the list
     * changes.
     */
    private int page;
    /**
     * Empty means no modal. The entry is looked up by id on each use, so a refresh that drops it
     * closes the modal.
     */
    private String selectedEntryId = "";
    /**
     * Player inventory index of the armor piece chosen for reskinning, or -1 when none is chosen.
     */
    private int selectedSkinInventorySlot = -1;
    /**
     * Set when a craft or purchase is sent and cleared by the matching result; while true, no
     * further request is sent.
     */
    private boolean waitingForServer;
    /**
     * Item being bought while waiting. Null while waiting means a craft is in flight, which
     * selects the forging label.
     */
    private class_2960 pendingPurchaseItemId;
    /**
     * Zero means no purchase is outstanding. While it is nonzero, menu refreshes and forge results
     * are ignored until the matching purchase result arrives.
     */
    private long pendingPurchaseRequestId;
    /**
     * Pairs the open and close sounds so each plays once per showing of the screen.
     */
    private boolean openSoundPlayed;
    /**
     * Rebuilt on every frame. The last hovered element to write it wins, and it is drawn after
     * everything else.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Cache of parsed price texts keyed by the raw string, so the parser does not run again on
     * each frame.
     */
    private final Map<String, class_2561> formattedPurchasePrices = new HashMap<>();

    /**
     * A null payload yields an empty catalogue, and the sound setup receives an empty list.
     */
    private ArmorForgeScreen(ArmorForgePayload payload) {
        super(class_2561.method_43471("screen.ralrovio.armor_forge.title"));
        this.entries = List.copyOf(payload == null ? List.of() : payload.entries());
        ArmorForgeGuiSounds.configure(payload == null ? List.of() : payload.sounds());
    }

    /**
     * If this screen is already showing, it is refreshed in place, which keeps the filter, page
     * and open modal. Otherwise a new screen replaces the current one.
     */
    public static void open(ArmorForgePayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof ArmorForgeScreen currentScreen) {
            currentScreen.applyPayload(payload);
            return;
        }
        client.method_1507(new ArmorForgeScreen(payload));
    }

    /**
     * Dropped entirely while a purchase answer is outstanding, so a stale menu cannot overwrite
     * the state that answer will bring. handlePurchaseResult clears the request id before calling
     * this, which lets its own refresh through.
     */
    private void applyPayload(ArmorForgePayload payload) {
        if (this.pendingPurchaseRequestId != 0L) {
            return;
        }
        this.entries = List.copyOf(payload == null ? List.of() : payload.entries());
        ArmorForgeGuiSounds.configure(payload == null ? List.of() : payload.sounds());
        this.waitingForServer = false;
        this.pendingPurchaseItemId = null;
        this.pendingPurchaseRequestId = 0L;
        // If the selected id no longer exists, the modal closes. Otherwise the skin choice is
        // revalidated against the inventory.
        if (!this.selectedEntryId.isBlank() && selectedEntry() == null) {
            this.selectedEntryId = "";
            this.selectedSkinInventorySlot = -1;
        } else {
            ensureSkinSelection(selectedEntry());
        }
        clampPage();
    }

    /**
     * Ignored while a purchase is pending, so a craft answer cannot clear the purchase state. On
     * success it plays the success sound and then calls method_25419.
     */
    public void handleForgeResult(ArmorForgeResultPayload payload) {
        if (this.pendingPurchaseRequestId != 0L) {
            return;
        }
        this.waitingForServer = false;
        this.pendingPurchaseItemId = null;
        if (payload != null && payload.success()) {
            ArmorForgeGuiSounds.play("forge.success");
            method_25419();
        }
    }

    /**
     * With a purchase outstanding, only the result carrying the same request id is accepted, and
     * it clears the pending state. With a craft in flight, purchase results are ignored. With
     * nothing pending, a result may still refresh the menu.
     */
    public void handlePurchaseResult(ArmorForgePurchaseResultPayload payload) {
        if (payload == null) {
            return;
        }
        if (this.pendingPurchaseRequestId != 0L) {
            if (payload.requestId() != this.pendingPurchaseRequestId) {
                return;
            }
            this.waitingForServer = false;
            this.pendingPurchaseItemId = null;
            this.pendingPurchaseRequestId = 0L;
        } else if (this.waitingForServer) {
            return;
        }
        if (payload.refreshMenu()) {
            applyPayload(payload.menu());
        }
    }

    /**
     * The flag keeps the open sound to a single play however many times this method runs.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        if (!this.openSoundPlayed) {
            this.openSoundPlayed = true;
            ArmorForgeGuiSounds.play("gui.open");
        }
    }

    /**
     * Plays the close sound only if the open sound played, then resets the flag so a later showing
     * can play it again.
     */
    @Override
    public void method_25432() {
        if (this.openSoundPlayed) {
            this.openSoundPlayed = false;
            ArmorForgeGuiSounds.play("gui.close");
        }
        super.method_25432();
    }

    /**
     * Mouse positions are converted to local units once. The frame draws the dim, then the panel
     * inside a translated and scaled transform, then the modal raised by 300, then the inherited
     * widgets, and last the tooltip raised by 1000 in screen coordinates.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        this.pendingTooltip = List.of();

        // The catalogue sits behind the modal. A hidden cell must not show its hover frame
        // or tooltip while the forge dialog is open.
        boolean modalOpen = selectedEntry() != null;
        // Integer.MIN_VALUE can never pass isInside, so with the modal open no tab, card or
        // pagination button shows a hover state.
        int catalogMouseX = modalOpen ? Integer.MIN_VALUE : localMouseX;
        int catalogMouseY = modalOpen ? Integer.MIN_VALUE : localMouseY;

        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);

        // Draws the 690x436 background from its 1380x872 image.
        drawTexture(context, BACKGROUND, 0, 0, BASE_WIDTH, BASE_HEIGHT, BASE_WIDTH * 2, BASE_HEIGHT * 2);
        renderFilters(context, catalogMouseX, catalogMouseY);
        drawScaledText(
            context,
            class_2561.method_43471("screen.ralrovio.armor_forge.title"),
            TITLE_X,
            TITLE_Y,
            TEXT_PRIMARY,
            TITLE_TEXT_SCALE
        );
        renderCatalog(context, catalogMouseX, catalogMouseY);
        renderPagination(context, catalogMouseX, catalogMouseY);

        ArmorForgePayload.Entry selected = selectedEntry();
        if (selected != null) {
            // Keep modal controls above slot item sprites and above every child widget.
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
            renderForgeModal(context, selected, localMouseX, localMouseY);
            context.method_51448().method_22909();
        }

        context.method_51448().method_22909();
        super.method_25394(context, mouseX, mouseY, delta);

        // Custom tooltips are drawn last so they sit above widget and item rendering.
        if (!this.pendingTooltip.isEmpty()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
            context.method_51434(this.field_22793, this.pendingTooltip, mouseX, mouseY);
            context.method_51448().method_22909();
        }
    }

    /**
     * Left empty so no default background is drawn over the dim that the main render method
     * paints.
     */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // All menu rendering is contained in the main render method.
    }

    /**
     * Non-left buttons fall through to the default handling. Left clicks are always consumed, and
     * with the modal open nothing behind it can be clicked.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        ArmorForgePayload.Entry selected = selectedEntry();
        if (selected != null) {
            // Purchase buttons are tested before the skin selector arrows, so where their
            // rectangles overlap the purchase button wins.
            if (handleRequirementPurchaseClick(selected, localMouseX, localMouseY)) {
                return true;
            }
            if (handleSkinSelectorClick(selected, localMouseX, localMouseY)) {
                return true;
            }
            if (isInside(localMouseX, localMouseY, MODAL_CLOSE_X, MODAL_CLOSE_Y, MODAL_CLOSE_SIZE, MODAL_CLOSE_SIZE)) {
                playButtonSound();
                closeModal();
                return true;
            }
            // A click on the forge button is consumed even when forging is not possible or a
            // request is pending. The inventory slot is sent only for skin entries, and other
            // entries send -1.
            if (isInside(localMouseX, localMouseY, MODAL_BUTTON_X, MODAL_BUTTON_Y, MODAL_BUTTON_WIDTH, MODAL_BUTTON_HEIGHT)) {
                if (canForgeSelectedEntry(selected) && !this.waitingForServer) {
                    playButtonSound();
                    this.waitingForServer = true;
                    this.pendingPurchaseItemId = null;
                    ClientPlayNetworking.send(new ArmorForgeCraftPayload(
                        selected.id(),
                        isSkinEntry(selected) ? this.selectedSkinInventorySlot : -1
                    ));
                }
                return true;
            }
            // The click was not on any control; a click outside the dialog closes it, while a
            // click inside it does nothing.
            if (!isInside(localMouseX, localMouseY, MODAL_X, MODAL_Y, MODAL_WIDTH, MODAL_HEIGHT)) {
                closeModal();
            }
            return true;
        }

        // Only the Filter constants are clickable, though more tab frames are drawn. A new filter
        // returns to the first page because the old page may not exist in the new list.
        Filter[] filters = Filter.values();
        for (int index = 0; index < filters.length; index++) {
            int x = TOP_TAB_X + index * TOP_TAB_STRIDE;
            if (isInside(localMouseX, localMouseY, x, TOP_TAB_Y, TOP_TAB_WIDTH, TOP_TAB_HEIGHT)) {
                playButtonSound();
                this.filter = filters[index];
                this.page = 0;
                return true;
            }
        }

        // Opening a card discards any earlier skin choice and then picks the first matching
        // inventory piece, if there is one.
        for (CatalogCell cell : catalogPageCells()) {
            int index = cell.gridIndex();
            int x = catalogX(index);
            int y = catalogY(index);
            if (isInside(localMouseX, localMouseY, x, y, CARD_WIDTH, CARD_HEIGHT)) {
                playButtonSound();
                ArmorForgePayload.Entry entry = cell.entry();
                this.selectedEntryId = entry.id();
                this.selectedSkinInventorySlot = -1;
                ensureSkinSelection(entry);
                return true;
            }
        }

        // At the first or last page the click is still consumed but changes nothing.
        if (isInside(localMouseX, localMouseY, PAGINATION_X, PAGINATION_Y, PAGINATION_BUTTON_SIZE, PAGINATION_BUTTON_SIZE)) {
            if (this.page > 0) {
                playButtonSound();
                this.page--;
            }
            return true;
        }
        if (isInside(localMouseX, localMouseY, PAGINATION_X + 26, PAGINATION_Y, PAGINATION_BUTTON_SIZE, PAGINATION_BUTTON_SIZE)) {
            if (this.page + 1 < pageCount()) {
                playButtonSound();
                this.page++;
            }
            return true;
        }
        return true;
    }

    /**
     * While the modal is open, scrolling is swallowed. Otherwise it pages only when the pointer is
     * over the grid area.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (selectedEntry() != null) {
            return true;
        }
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        // Grid area: x from catalogX(0) = 56 to catalogX(4) + 106 = 636, giving width 580; y from
        // 100 to catalogY(19) + 63 = 383, giving height 283.
        int gridX = catalogX(0);
        int gridY = catalogY(0);
        int gridWidth = catalogX(COLUMNS - 1) + CARD_WIDTH - gridX;
        int gridHeight = catalogY(ENTRIES_PER_PAGE - 1) + CARD_HEIGHT - gridY;
        if (!isInside(localMouseX, localMouseY, gridX, gridY, gridWidth, gridHeight)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // A negative vertical amount (wheel down) moves forward a page, and a positive amount
        // moves back, within the page range.
        if (verticalAmount < 0.0D && this.page + 1 < pageCount()) {
            this.page++;
        } else if (verticalAmount > 0.0D && this.page > 0) {
            this.page--;
        }
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape closes the modal first; only without a modal does it reach the default key
        // handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && selectedEntry() != null) {
            closeModal();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Frames are drawn right to left, so each left tab covers the 16-unit overlap of its right
     * neighbour. Frames past the Filter count are never hovered or selected.
     */
    private void renderFilters(class_332 context, int mouseX, int mouseY) {
        Filter[] filters = Filter.values();
        for (int index = TOP_TAB_COUNT - 1; index >= 0; index--) {
            int x = TOP_TAB_X + index * TOP_TAB_STRIDE;
            boolean interactive = index < filters.length;
            boolean hovered = interactive && isInside(mouseX, mouseY, x, TOP_TAB_Y, TOP_TAB_WIDTH, TOP_TAB_HEIGHT);
            boolean selected = interactive && filters[index] == this.filter;
            drawTexture(
                context,
                selected || hovered ? TOP_TAB_HOVER : TOP_TAB,
                x,
                TOP_TAB_Y,
                TOP_TAB_WIDTH,
                TOP_TAB_HEIGHT,
                TOP_TAB_WIDTH * 2,
                TOP_TAB_HEIGHT * 2
            );
        }
        // Labels are drawn after all frames so no overlapping frame covers a label.
        for (int index = 0; index < filters.length; index++) {
            Filter candidate = filters[index];
            int x = TOP_TAB_X + index * TOP_TAB_STRIDE;
            drawCenteredScaled(
                context,
                class_2561.method_43471(candidate.translationKey),
                x + TOP_TAB_WIDTH / 2,
                TOP_TAB_Y + 8,
                TOP_TAB_TEXT_COLOR,
                TOP_TAB_TEXT_SCALE
            );
        }
    }

    /**
     * An empty page shows a centred message instead of cards. The hovered card, if any, supplies
     * its tooltip.
     */
    private void renderCatalog(class_332 context, int mouseX, int mouseY) {
        List<CatalogCell> cells = catalogPageCells();
        if (cells.isEmpty()) {
            drawCentered(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.empty"),
                MATCH_WIDTH / 2,
                206,
                TEXT_MUTED
            );
            return;
        }

        for (CatalogCell cell : cells) {
            ArmorForgePayload.Entry entry = cell.entry();
            int index = cell.gridIndex();
            int x = catalogX(index);
            int y = catalogY(index);
            boolean hovered = isInside(mouseX, mouseY, x, y, CARD_WIDTH, CARD_HEIGHT);
            renderCatalogCard(context, entry, x, y, hovered);
            if (hovered) {
                this.pendingTooltip = entryTooltip(entry);
            }
        }
    }

    /**
     * The hover frame is drawn 3 units up and left and 5 units larger, so it extends past the
     * plain card.
     */
    private void renderCatalogCard(
        class_332 context,
        ArmorForgePayload.Entry entry,
        int x,
        int y,
        boolean hovered
    ) {
        if (hovered) {
            drawTexture(
                context,
                CATALOG_SLOT_HOVER,
                x - 3,
                y - 3,
                CARD_WIDTH + 5,
                CARD_HEIGHT + 5,
                (CARD_WIDTH + 5) * 2,
                (CARD_HEIGHT + 5) * 2
            );
        } else {
            drawTexture(
                context,
                CATALOG_SLOT,
                x,
                y,
                CARD_WIDTH,
                CARD_HEIGHT,
                CARD_WIDTH * 2,
                CARD_HEIGHT * 2
            );
        }
        // The result item is drawn 26 units wide at the top centre of the card, and the name is
        // cut to 96 units.
        class_1799 stack = stackFor(entry.resultItemId(), entry.resultCount());
        drawItemScaled(context, stack, x + CARD_WIDTH / 2, y + 4, 26);

        class_2561 name = entryName(entry);
        String trimmedName = this.field_22793.method_27523(name.getString(), CARD_WIDTH - 10);
        drawCentered(context, class_2561.method_43470(trimmedName), x + CARD_WIDTH / 2, y + 33, TEXT_PRIMARY);

        class_2561 status;
        int statusColor;
        // A locked skill takes precedence over craftability, so a locked entry never shows as
        // available.
        if (!entry.skillUnlocked()) {
            status = class_2561.method_43471("screen.ralrovio.armor_forge.locked");
            statusColor = ACCENT_RED;
        } else if (entry.craftable()) {
            status = class_2561.method_43471("screen.ralrovio.armor_forge.available");
            statusColor = ACCENT_GREEN;
        } else {
            status = class_2561.method_43471("screen.ralrovio.armor_forge.missing");
            statusColor = ACCENT_GOLD;
        }
        drawCentered(context, status, x + CARD_WIDTH / 2, y + 49, statusColor);
    }

    /**
     * Both buttons are always drawn. Only the arrows change brightness, depending on whether a
     * page exists in that direction.
     */
    private void renderPagination(class_332 context, int mouseX, int mouseY) {
        boolean previousActive = this.page > 0;
        boolean nextActive = this.page + 1 < pageCount();
        boolean previousHovered = previousActive
            && isInside(mouseX, mouseY, PAGINATION_X, PAGINATION_Y, PAGINATION_BUTTON_SIZE, PAGINATION_BUTTON_SIZE);
        boolean nextHovered = nextActive
            && isInside(mouseX, mouseY, PAGINATION_X + 26, PAGINATION_Y, PAGINATION_BUTTON_SIZE, PAGINATION_BUTTON_SIZE);

        drawTexture(context, PAGE_BUTTON_LEFT, PAGINATION_X, PAGINATION_Y, 26, 26, 52, 52);
        drawTexture(context, PAGE_BUTTON_RIGHT, PAGINATION_X + 26, PAGINATION_Y, 26, 26, 52, 52);

        int arrowY = PAGINATION_Y + 7;

        int previousArrowX = PAGINATION_X + 9;
        int nextArrowX = PAGINATION_X + 26 + 9;

        drawDirectionalArrow(context, true, previousActive || previousHovered, previousArrowX, arrowY, PAGINATION_ARROW_WIDTH, PAGINATION_ARROW_HEIGHT);
        drawDirectionalArrow(context, false, nextActive || nextHovered, nextArrowX, arrowY, PAGINATION_ARROW_WIDTH, PAGINATION_ARROW_HEIGHT);
    }

    /**
     * The skin choice is rechecked on each frame, so the modal follows inventory changes such as
     * the chosen piece being moved or already reskinned.
     */
    private void renderForgeModal(class_332 context, ArmorForgePayload.Entry entry, int mouseX, int mouseY) {
        ensureSkinSelection(entry);

        drawTexture(context, POPUP_BACKGROUND, MODAL_X, MODAL_Y, MODAL_WIDTH, MODAL_HEIGHT, MODAL_WIDTH * 2, MODAL_HEIGHT * 2);
        drawTexture(context, POPUP_ICON_CLOSE, MODAL_CLOSE_X, MODAL_CLOSE_Y, MODAL_CLOSE_SIZE, MODAL_CLOSE_SIZE, 25, 25);
        renderRecipe(context, entry, mouseX, mouseY);
        renderRecipeDetails(context, entry);

        boolean forgeActive = canForgeSelectedEntry(entry) && !this.waitingForServer;
        // The forging label appears only for an in-flight craft; during a purchase the forge
        // button keeps its normal label and is dimmed.
        class_2561 forgeLabel = this.waitingForServer && this.pendingPurchaseItemId == null
            ? class_2561.method_43471("screen.ralrovio.armor_forge.forging")
            : class_2561.method_43471("screen.ralrovio.armor_forge.forge");
        boolean forgeHovered = forgeActive && isInside(mouseX, mouseY, MODAL_BUTTON_X, MODAL_BUTTON_Y, MODAL_BUTTON_WIDTH, MODAL_BUTTON_HEIGHT);
        drawTexture(
            context,
            forgeHovered ? POPUP_BUTTON_HOVER : POPUP_BUTTON,
            MODAL_BUTTON_X,
            MODAL_BUTTON_Y,
            MODAL_BUTTON_WIDTH,
            MODAL_BUTTON_HEIGHT,
            MODAL_BUTTON_WIDTH * 2,
            101
        );
        drawCenteredScaled(context, forgeLabel, MATCH_WIDTH / 2, MODAL_BUTTON_Y + 18, forgeActive ? 0xFFFFFFFF : 0xFF9B9B9B, TOP_TAB_TEXT_SCALE);
    }

    /**
     * Lays out requirement slots left to right with plus icons between them, then an arrow, then
     * the result slot, all at positions from recipeLayout.
     */
    private void renderRecipe(class_332 context, ArmorForgePayload.Entry entry, int mouseX, int mouseY) {
        RecipeLayout layout = recipeLayout(entry);
        class_1799 selectedSkinStack = selectedSkinStack(entry);
        int cursorX = layout.startX();
        for (int index = 0; index < entry.requirements().size(); index++) {
            ArmorForgePayload.Requirement requirement = entry.requirements().get(index);
            // For skin entries the first requirement stands for the armor piece to reskin. It
            // shows the chosen inventory stack and counts 1 or 0 against the required count
            // instead of the owned count.
            boolean selectedArmor = isSkinEntry(entry) && index == 0;
            boolean selectedArmorAvailable = selectedArmor && !selectedSkinStack.method_7960();
            boolean enough = selectedArmor
                ? selectedArmorAvailable
                : requirement.ownedCount() >= requirement.requiredCount();
            class_1799 displayedStack = selectedArmorAvailable
                ? selectedSkinStack
                : stackFor(requirement.itemId(), requirement.requiredCount());
            drawTexture(context, POPUP_ITEM_SLOT, cursorX, MODAL_RECIPE_Y, layout.slotSize(), layout.slotSize(), 168, 168);
            // Item size is 43% of the slot with a floor of 24; an 84 slot gives round(36.12) = 36,
            // and a 42 slot gives 24.
            int itemSize = Math.max(24, Math.round(layout.slotSize() * 0.43F));
            drawItemScaled(context, displayedStack, cursorX + layout.slotSize() / 2, MODAL_RECIPE_Y + Math.round(layout.slotSize() * 0.18F), itemSize);
            drawCentered(
                context,
                class_2561.method_43470((selectedArmor ? (enough ? 1 : 0) : requirement.ownedCount()) + "/" + requirement.requiredCount()),
                cursorX + layout.slotSize() / 2,
                MODAL_RECIPE_Y + layout.slotSize() - 18,
                enough ? ACCENT_GREEN : ACCENT_RED
            );
            if (isInside(mouseX, mouseY, cursorX, MODAL_RECIPE_Y, layout.slotSize(), layout.slotSize())) {
                this.pendingTooltip = selectedArmorAvailable
                    ? stackTooltip(displayedStack)
                    : requirementTooltip(requirement);
            }
            renderRequirementPurchaseButton(context, requirement, layout, index, mouseX, mouseY);
            cursorX += layout.slotSize();
            if (index + 1 < entry.requirements().size()) {
                // The plus icon is centred in the gap; with a gap of 22 it sits (22 − 11) / 2 = 5
                // units in.
                int plusX = cursorX + (layout.requirementGap() - 11) / 2;
                drawTexture(context, POPUP_ICON_PLUS, plusX, MODAL_RECIPE_Y + (layout.slotSize() - 12) / 2, 11, 12, 22, 23);
                cursorX += layout.requirementGap();
            }
        }
        // Without requirements there is no arrow, and the result slot alone is centred.
        if (!entry.requirements().isEmpty()) {
            int arrowX = cursorX + (layout.arrowGap() - 8) / 2;
            drawTexture(context, POPUP_ICON_ARROW, arrowX, MODAL_RECIPE_Y + (layout.slotSize() - 12) / 2, 8, 12, 16, 24);
        }

        class_1799 resultStack = resultPreviewStack(entry);
        drawTexture(context, POPUP_ITEM_SLOT, layout.resultX(), MODAL_RECIPE_Y, layout.slotSize(), layout.slotSize(), 168, 168);
        int resultItemSize = Math.max(26, Math.round(layout.slotSize() * 0.46F));
        drawItemScaled(context, resultStack, layout.resultX() + layout.slotSize() / 2, MODAL_RECIPE_Y + Math.round(layout.slotSize() * 0.17F), resultItemSize);
        drawCentered(context, class_2561.method_43470("x" + entry.resultCount()), layout.resultX() + layout.slotSize() / 2, MODAL_RECIPE_Y + layout.slotSize() - 18, ACCENT_GOLD);
        if (isInside(mouseX, mouseY, layout.resultX(), MODAL_RECIPE_Y, layout.slotSize(), layout.slotSize())) {
            // For skin entries the tooltip comes from the preview stack, which carries the chosen
            // piece's data; other entries get the recipe-style result tooltip.
            this.pendingTooltip = isSkinEntry(entry)
                ? stackTooltip(resultStack)
                : resultTooltip(entry);
        }

        if (isSkinEntry(entry)) {
            renderSkinSelector(context, entry, layout, mouseX, mouseY);
        }
    }

    /**
     * Text lines start at (58, 218), 14 units apart. Optional hint, tool and talent lines come
     * first, then exactly one of: the effects list, the results list when there is more than one
     * result, a ready line, or a missing line.
     */
    private void renderRecipeDetails(class_332 context, ArmorForgePayload.Entry entry) {
        int x = MODAL_DESCRIPTION_X + 10;
        int y = MODAL_DESCRIPTION_Y + 10;
        int line = 0;

        if (isSkinEntry(entry)) {
            drawFlatText(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.skin_selection_hint"),
                x,
                y + line++ * 14,
                ACCENT_GOLD
            );
        }
        if (isToolEntry(entry) && !entry.description().isBlank()) {
            drawFlatText(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.tool_effect"),
                x,
                y + line++ * 14,
                ACCENT_GOLD
            );
            String description = this.field_22793.method_27523("- " + entry.description(),
                MODAL_DESCRIPTION_WIDTH - 20);
            drawFlatText(
                context,
                class_2561.method_43470(description),
                x,
                y + line++ * 14,
                TEXT_MUTED
            );
        }

        if (!entry.requiredSkill().isBlank() && entry.requiredSkillLevel() > 0) {
            drawFlatText(
                context,
                class_2561.method_43469(
                    "screen.ralrovio.armor_forge.required_talent",
                    requiredSkillName(entry),
                    entry.requiredSkillLevel()
                ),
                x,
                y + line++ * 14,
                entry.skillUnlocked() ? ACCENT_GREEN : ACCENT_RED
            );
        }
        if (!entry.effects().isEmpty()) {
            drawFlatText(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.possible_effects"),
                x,
                y + line++ * 14,
                ACCENT_GOLD
            );
            for (ArmorForgePayload.Effect effect : entry.effects()) {
                class_2561 effectName = class_2561.method_43471(effect.translationKey());
                drawFlatText(
                    context,
                    class_2561.method_43470("- ")
                        .method_10852(effectName)
                        .method_27693(": " + percentRange(effect.minPercent(), effect.maxPercent())),
                    x,
                    y + line++ * 14,
                    TEXT_MUTED
                );
            }
        } else if (entry.results().size() > 1) {
            drawFlatText(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.possible_results"),
                x,
                y + line++ * 14,
                ACCENT_GOLD
            );
            for (ArmorForgePayload.ResultOption result : entry.results()) {
                class_1799 resultStack = stackFor(result.itemId(), result.count());
                String value = "- " + resultStack.method_7964().getString() + " x" + result.count()
                    + " - " + formatNumber(result.chancePercent()) + "%";
                drawFlatText(
                    context,
                    class_2561.method_43470(this.field_22793.method_27523(value, MODAL_DESCRIPTION_WIDTH - 20)),
                    x,
                    y + line++ * 14,
                    TEXT_MUTED
                );
            }
        } else if (canForgeSelectedEntry(entry)) {
            // The last two branches do not advance the line counter because nothing is drawn after
            // them.
            drawFlatText(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.ready"),
                x,
                y + line * 14,
                ACCENT_GREEN
            );
        } else {
            drawFlatText(
                context,
                class_2561.method_43471("screen.ralrovio.armor_forge.missing_detail"),
                x,
                y + line * 14,
                ACCENT_GOLD
            );
        }
    }

    /**
     * Tooltip for a catalogue card: the entry name as the title, the result item's own tooltip
     * without its first line, the category, one line per requirement coloured by whether owned
     * meets required, then the tool, talent and effect lines as in the modal.
     */
    private List<class_2561> entryTooltip(ArmorForgePayload.Entry entry) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(entryName(entry).method_27661().method_27692(class_124.field_1065));
        appendStackTooltipBody(tooltip, stackFor(entry.resultItemId(), entry.resultCount()));
        tooltip.add(class_2561.method_43471(categoryTranslationKey(entry.category())).method_27692(class_124.field_1080));
        for (ArmorForgePayload.Requirement requirement : entry.requirements()) {
            class_1799 stack = stackFor(requirement.itemId(), requirement.requiredCount());
            class_124 color = requirement.ownedCount() >= requirement.requiredCount()
                ? class_124.field_1060
                : class_124.field_1061;
            tooltip.add(class_2561.method_43470(stack.method_7964().getString() + " "
                + requirement.ownedCount() + "/" + requirement.requiredCount()).method_27692(color));
        }

        if (isToolEntry(entry) && !entry.description().isBlank()) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.armor_forge.tool_effect")
                .method_27692(class_124.field_1054));
            tooltip.add(class_2561.method_43470("- " + entry.description()).method_27692(class_124.field_1080));
        }
        if (!entry.requiredSkill().isBlank() && entry.requiredSkillLevel() > 0) {
            tooltip.add(class_2561.method_43469(
                    "screen.ralrovio.armor_forge.required_talent",
                    requiredSkillName(entry),
                    entry.requiredSkillLevel()
                )
                .method_27692(entry.skillUnlocked() ? class_124.field_1060 : class_124.field_1061));
        }
        if (!entry.effects().isEmpty()) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.armor_forge.possible_effects").method_27692(class_124.field_1054));
            for (ArmorForgePayload.Effect effect : entry.effects()) {
                tooltip.add(class_2561.method_43470("- ")
                    .method_10852(class_2561.method_43471(effect.translationKey()))
                    .method_27693(": " + percentRange(effect.minPercent(), effect.maxPercent()))
                    .method_27692(class_124.field_1080));
            }
        }
        return tooltip;
    }

    /**
     * The item's own tooltip followed by an owned/required line, coloured by whether the
     * requirement is met.
     */
    private List<class_2561> requirementTooltip(ArmorForgePayload.Requirement requirement) {
        class_1799 stack = stackFor(requirement.itemId(), requirement.requiredCount());
        class_124 color = requirement.ownedCount() >= requirement.requiredCount()
            ? class_124.field_1060
            : class_124.field_1061;
        List<class_2561> tooltip = new ArrayList<>(stackTooltip(stack));
        tooltip.add(class_2561.method_43469(
                "screen.ralrovio.armor_forge.owned_required",
                requirement.ownedCount(),
                requirement.requiredCount()
            )
            .method_27692(color));
        return tooltip;
    }

    /**
     * Lists the possible results with their chances only when there is more than one result.
     */
    private List<class_2561> resultTooltip(ArmorForgePayload.Entry entry) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(entryName(entry).method_27661().method_27692(class_124.field_1065));
        appendStackTooltipBody(tooltip, resultPreviewStack(entry));
        if (entry.results().size() > 1) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.armor_forge.possible_results").method_27692(class_124.field_1054));
            for (ArmorForgePayload.ResultOption result : entry.results()) {
                class_1799 stack = stackFor(result.itemId(), result.count());
                tooltip.add(class_2561.method_43470(stack.method_7964().getString() + " x" + result.count() + " - "
                    + formatNumber(result.chancePercent()) + "%").method_27692(class_124.field_1080));
            }
        }
        return tooltip;
    }

    /**
     * A blank display name falls back to the result item's name; a null entry gives empty text.
     */
    private class_2561 entryName(ArmorForgePayload.Entry entry) {
        if (entry == null || entry.displayName().isBlank()) {
            return entry == null ? class_2561.method_43473() : stackFor(entry.resultItemId(), entry.resultCount()).method_7964();
        }
        return class_2561.method_43470(entry.displayName());
    }

    /**
     * An unknown or null id, or one that resolves to field_8162, is shown as a single field_8077
     * stack. Counts are clamped to 1 to 64, so 0 becomes 1 and 100 becomes 64.
     */
    private class_1799 stackFor(class_2960 itemId, int count) {
        if (itemId == null || !class_7923.field_41178.method_10250(itemId)) {
            return new class_1799(class_1802.field_8077);
        }
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item == class_1802.field_8162) {
            return new class_1799(class_1802.field_8077);
        }
        return new class_1799(item, Math.max(1, Math.min(64, count)));
    }

    private boolean isSkinEntry(ArmorForgePayload.Entry entry) {
        return entry != null && "skin".equals(entry.category());
    }

    private boolean isToolEntry(ArmorForgePayload.Entry entry) {
        return entry != null && "tool".equals(entry.category());
    }

    /**
     * A blank display name falls back to the skill id made readable by prettifyId.
     */
    private String requiredSkillName(ArmorForgePayload.Entry entry) {
        return entry.requiredSkillDisplayName().isBlank()
            ? prettifyId(entry.requiredSkill())
            : entry.requiredSkillDisplayName();
    }

    /**
     * Craftability comes from the server. Skin entries also need an eligible armor piece chosen
     * locally.
     */
    private boolean canForgeSelectedEntry(ArmorForgePayload.Entry entry) {
        return entry != null
            && entry.craftable()
            && (!isSkinEntry(entry) || !selectedSkinStack(entry).method_7960());
    }

    /**
     * Keeps the current slot if it is still a candidate, otherwise takes the lowest candidate
     * slot, or -1 when there is none. Non-skin entries always reset to -1.
     */
    private void ensureSkinSelection(ArmorForgePayload.Entry entry) {
        if (!isSkinEntry(entry)) {
            this.selectedSkinInventorySlot = -1;
            return;
        }
        List<Integer> candidates = skinCandidateSlots(entry);
        if (!candidates.contains(this.selectedSkinInventorySlot)) {
            this.selectedSkinInventorySlot = candidates.isEmpty() ? -1 : candidates.getFirst();
        }
    }

    /**
     * Scans every player inventory slot in index order. A slot qualifies when it holds an
     * EEVEE-set RalrovioArmorItem for the entry's armor slot and RalrovioArmorData.hasSkin is
     * false for it. The result is empty without a player or when the entry's slot cannot be
     * resolved.
     */
    private List<Integer> skinCandidateSlots(ArmorForgePayload.Entry entry) {
        RalrovioArmorSlot requiredSlot = skinArmorSlot(entry);
        class_310 client = class_310.method_1551();
        if (requiredSlot == null || client.field_1724 == null) {
            return List.of();
        }
        List<Integer> candidates = new ArrayList<>();
        for (int inventorySlot = 0; inventorySlot < client.field_1724.method_31548().method_5439(); inventorySlot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(inventorySlot);
            if (stack.method_7909() instanceof RalrovioArmorItem armorItem
                && armorItem.getArmorSet() == RalrovioArmorSet.EEVEE
                && armorItem.getArmorSlot() == requiredSlot
                && !RalrovioArmorData.hasSkin(stack)) {
                candidates.add(inventorySlot);
            }
        }
        return candidates;
    }

    /**
     * Skin ids have three slash-separated parts, and the armor slot is looked up by the third. For
     * an id "a/b/c" that is "c"; the split limit of 3 keeps any further slashes inside the third
     * part.
     */
    private RalrovioArmorSlot skinArmorSlot(ArmorForgePayload.Entry entry) {
        if (!isSkinEntry(entry)) {
            return null;
        }
        String[] parts = entry.id().split("/", 3);
        return parts.length == 3 ? RalrovioArmorSlot.byId(parts[2]) : null;
    }

    /**
     * Besides the bounds check, the slot must still pass the candidate test, since the inventory
     * may have changed since it was chosen. In every failing case the empty stack constant is
     * returned.
     */
    private class_1799 selectedSkinStack(ArmorForgePayload.Entry entry) {
        class_310 client = class_310.method_1551();
        if (!isSkinEntry(entry)
            || client.field_1724 == null
            || this.selectedSkinInventorySlot < 0
            || this.selectedSkinInventorySlot >= client.field_1724.method_31548().method_5439()) {
            return class_1799.field_8037;
        }
        return skinCandidateSlots(entry).contains(this.selectedSkinInventorySlot)
            ? client.field_1724.method_31548().method_5438(this.selectedSkinInventorySlot)
            : class_1799.field_8037;
    }

    /**
     * Wraps around with floorMod. For candidates [3, 7, 9] with slot 3 chosen, direction -1 gives
     * floorMod(-1, 3) = 2, selecting slot 9. If the current slot is not among the candidates,
     * index 0 is chosen whatever the direction.
     */
    private void cycleSkinSelection(ArmorForgePayload.Entry entry, int direction) {
        List<Integer> candidates = skinCandidateSlots(entry);
        if (candidates.size() < 2) {
            return;
        }
        int current = candidates.indexOf(this.selectedSkinInventorySlot);
        int next = Math.floorMod(current < 0 ? 0 : current + direction, candidates.size());
        this.selectedSkinInventorySlot = candidates.get(next);
    }

    /**
     * Only requirements with a purchase offer have a button. A hit is consumed even while waiting,
     * and a request is sent only when nothing is in flight, with a fresh request id recorded
     * before sending.
     */
    private boolean handleRequirementPurchaseClick(ArmorForgePayload.Entry entry, int mouseX, int mouseY) {
        RecipeLayout layout = recipeLayout(entry);
        for (int index = 0; index < entry.requirements().size(); index++) {
            ArmorForgePayload.Requirement requirement = entry.requirements().get(index);
            if (requirement.purchase() == null) {
                continue;
            }
            PurchaseButtonBounds bounds = purchaseButtonBounds(layout, index);
            if (bounds.contains(mouseX, mouseY)) {
                if (!this.waitingForServer) {
                    playButtonSound();
                    this.waitingForServer = true;
                    this.pendingPurchaseItemId = requirement.itemId();
                    this.pendingPurchaseRequestId = nextPurchaseRequestId();
                    ClientPlayNetworking.send(new ArmorForgeItemPurchasePayload(
                        requirement.itemId(),
                        requirement.purchase().offerId(),
                        this.pendingPurchaseRequestId
                    ));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Rendering and clicking share this geometry. With slot 84 and gap 22 the width is min(92, 84
     * + 18) = 92, x is slotX − 4, and y is 88 + 84 + 4 = 176.
     */
    private PurchaseButtonBounds purchaseButtonBounds(RecipeLayout layout, int requirementIndex) {
        int slotX = layout.startX() + requirementIndex * (layout.slotSize() + layout.requirementGap());
        int width = Math.min(
            PURCHASE_BUTTON_MAX_WIDTH,
            layout.slotSize() + Math.max(0, layout.requirementGap() - 4)
        );
        int x = slotX + (layout.slotSize() - width) / 2;
        int y = MODAL_RECIPE_Y + layout.slotSize() + 4;
        return new PurchaseButtonBounds(x, y, width, PURCHASE_BUTTON_HEIGHT);
    }

    /**
     * Arrows sit at the left and right edges of the first recipe slot. A hit is consumed even when
     * there are too few candidates to cycle.
     */
    private boolean handleSkinSelectorClick(ArmorForgePayload.Entry entry, int mouseX, int mouseY) {
        if (!isSkinEntry(entry)) {
            return false;
        }
        RecipeLayout layout = recipeLayout(entry);
        int previousX = layout.startX();
        int nextX = layout.startX() + layout.slotSize() - SKIN_SELECTOR_BUTTON_WIDTH;

        if (isInside(
            mouseX,
            mouseY,
            previousX,
            SKIN_SELECTOR_Y,
            SKIN_SELECTOR_BUTTON_WIDTH,
            SKIN_SELECTOR_BUTTON_HEIGHT
        )) {
            if (skinCandidateSlots(entry).size() > 1) {
                playButtonSound();
                cycleSkinSelection(entry, -1);
            }
            return true;
        }

        if (isInside(
            mouseX,
            mouseY,
            nextX,
            SKIN_SELECTOR_Y,
            SKIN_SELECTOR_BUTTON_WIDTH,
            SKIN_SELECTOR_BUTTON_HEIGHT
        )) {
            if (skinCandidateSlots(entry).size() > 1) {
                playButtonSound();
                cycleSkinSelection(entry, 1);
            }
            return true;
        }

        return false;
    }

    /**
     * The counter shows the 1-based position among candidates, 0 when the chosen slot is not among
     * them, and turns red at 0/0. The arrows dim unless at least two candidates exist.
     */
    private void renderSkinSelector(
        class_332 context,
        ArmorForgePayload.Entry entry,
        RecipeLayout layout,
        int mouseX,
        int mouseY
    ) {
        List<Integer> candidates = skinCandidateSlots(entry);
        int current = candidates.indexOf(this.selectedSkinInventorySlot);
        boolean canCycle = candidates.size() > 1;
        int previousX = layout.startX();
        int nextX = layout.startX() + layout.slotSize() - SKIN_SELECTOR_BUTTON_WIDTH;

        drawDirectionalArrow(
            context,
            true,
            canCycle,
            previousX + 2,
            SKIN_SELECTOR_Y + 1,
            PAGINATION_ARROW_WIDTH,
            PAGINATION_ARROW_HEIGHT
        );

        drawCentered(
            context,
            class_2561.method_43470((current < 0 ? 0 : current + 1) + "/" + candidates.size()),
            layout.startX() + layout.slotSize() / 2,
            SKIN_SELECTOR_Y + 3,
            candidates.isEmpty() ? ACCENT_RED : TEXT_PRIMARY
        );

        drawDirectionalArrow(
            context,
            false,
            canCycle,
            nextX + 2,
            SKIN_SELECTOR_Y + 1,
            PAGINATION_ARROW_WIDTH,
            PAGINATION_ARROW_HEIGHT
        );
    }

    /**
     * Three requirements need 3·84 + 2·22 + 21 + 84 = 401 units, within 574, so startX = 38 +
     * 213/2 = 144 and resultX = 461. From five requirements the row shrinks: gaps become 12 and
     * 16, and the slot becomes max(42, (574 − 48 − 16) / 6) = 85 for five, filling 574 from x =
     * 58. With none, the result slot is centred at x = 48 + 511/2 = 303.
     */
    private RecipeLayout recipeLayout(ArmorForgePayload.Entry entry) {
        int requirementCount = entry.requirements().size();
        if (requirementCount == 0) {
            int resultX = MODAL_DESCRIPTION_X + (MODAL_DESCRIPTION_WIDTH - MODAL_ITEM_SLOT_SIZE) / 2;
            return new RecipeLayout(MODAL_ITEM_SLOT_SIZE, 0, 0, resultX, resultX);
        }

        int slotSize = MODAL_ITEM_SLOT_SIZE;
        int requirementGap = MODAL_REQUIREMENT_GAP;
        int arrowGap = MODAL_ARROW_GAP;
        int totalWidth = requirementCount * slotSize
            + (requirementCount - 1) * requirementGap
            + arrowGap
            + slotSize;
        int availableWidth = MODAL_WIDTH - 40;
        if (totalWidth > availableWidth) {
            requirementGap = 12;
            arrowGap = 16;
            slotSize = Math.max(42, (availableWidth - (requirementCount - 1) * requirementGap - arrowGap)
                / (requirementCount + 1));
            totalWidth = requirementCount * slotSize
                + (requirementCount - 1) * requirementGap
                + arrowGap
                + slotSize;
        }

        int startX = MODAL_X + (MODAL_WIDTH - totalWidth) / 2;
        int resultX = startX + requirementCount * slotSize
            + (requirementCount - 1) * requirementGap
            + arrowGap;
        return new RecipeLayout(slotSize, requirementGap, arrowGap, startX, resultX);
    }

    /**
     * For skin entries with a chosen piece, the rolled effects and the hidden flag read from that
     * piece are written onto the result stack, so the preview carries them; other entries show the
     * plain result stack.
     */
    private class_1799 resultPreviewStack(ArmorForgePayload.Entry entry) {
        class_1799 result = stackFor(entry.resultItemId(), entry.resultCount());
        class_1799 source = selectedSkinStack(entry);
        if (!isSkinEntry(entry)
            || source.method_7960()
            || !(result.method_7909() instanceof RalrovioArmorItem resultArmor)) {
            return result;
        }
        RalrovioArmorData.read(source).ifPresent(rolled ->
            RalrovioArmorData.write(result, resultArmor.getArmorSet(), resultArmor.getArmorSlot(), rolled.effects()));
        if (RalrovioArmorData.isHidden(source)) {
            RalrovioArmorData.setHidden(result, true);
        }
        return result;
    }

    /**
     * A null or empty stack gives an empty list rather than a tooltip.
     */
    private List<class_2561> stackTooltip(class_1799 stack) {
        class_310 client = class_310.method_1551();
        return stack == null || stack.method_7960()
            ? List.of()
            : class_437.method_25408(client, stack);
    }

    /**
     * Drops the first line of the item tooltip because callers add their own title line.
     */
    private void appendStackTooltipBody(List<class_2561> tooltip, class_1799 stack) {
        List<class_2561> stackTooltip = stackTooltip(stack);
        if (stackTooltip.size() > 1) {
            tooltip.addAll(stackTooltip.subList(1, stackTooltip.size()));
        }
    }

    /**
     * Every buy button is inactive while any request is in flight, but only the one for the item
     * being bought shows the buying label. The hover tooltip appears even while the button is
     * inactive.
     */
    private void renderRequirementPurchaseButton(
        class_332 context,
        ArmorForgePayload.Requirement requirement,
        RecipeLayout layout,
        int requirementIndex,
        int mouseX,
        int mouseY
    ) {
        ArmorForgePayload.Purchase purchase = requirement.purchase();
        if (purchase == null) {
            return;
        }
        PurchaseButtonBounds bounds = purchaseButtonBounds(layout, requirementIndex);
        boolean active = !this.waitingForServer;
        boolean hovered = active && bounds.contains(mouseX, mouseY);
        drawTexture(
            context,
            hovered ? POPUP_BUTTON_HOVER : POPUP_BUTTON,
            bounds.x(),
            bounds.y(),
            bounds.width(),
            bounds.height(),
            MODAL_BUTTON_WIDTH * 2,
            101
        );

        boolean buyingThisItem = this.waitingForServer && requirement.itemId().equals(this.pendingPurchaseItemId);
        class_2561 priceText = formattedPurchasePrice(purchase.priceText());
        class_2561 label = buyingThisItem
            ? class_2561.method_43471("screen.ralrovio.armor_forge.buying")
            : class_2561.method_43469("screen.ralrovio.armor_forge.buy", priceText);

        drawCenteredFitted(
            context,
            label,
            bounds.x() + bounds.width() / 2,
            bounds.y() + PURCHASE_BUTTON_TEXT_Y_OFFSET,
            bounds.width(),
            bounds.height(),
            active ? 0xFFFFFFFF : 0xFF9B9B9B
        );

        if (bounds.contains(mouseX, mouseY)) {
            class_1799 purchasedStack = stackFor(requirement.itemId(), purchase.count());
            this.pendingTooltip = List.of(
                purchasedStack.method_7964().method_27661().method_27692(class_124.field_1065),
                class_2561.method_43469(
                    "screen.ralrovio.armor_forge.buy_tooltip",
                    purchase.count(),
                    priceText
                ).method_27692(class_124.field_1080)
            );
        }
    }

    /**
     * A null price is keyed as an empty string. MiniMessage-style text is parsed once per distinct
     * string, and a null result or a runtime exception falls back to the literal text.
     */
    private class_2561 formattedPurchasePrice(String priceText) {
        String source = priceText == null ? "" : priceText;
        return this.formattedPurchasePrices.computeIfAbsent(source, value -> {
            try {
                class_2561 parsed = ClientMiniMessageUtils.toNative(value);
                if (parsed != null) {
                    return parsed;
                }
            } catch (RuntimeException ignored) {
                // Unparsable price text falls back to the raw string below.
            }
            return class_2561.method_43470(value);
        });
    }

    /**
     * The ALL filter has an empty category and returns the whole list without copying.
     */
    private List<ArmorForgePayload.Entry> filteredEntries() {
        if (this.filter.category.isEmpty()) {
            return this.entries;
        }
        return this.entries.stream()
            .filter(entry -> this.filter.category.equals(entry.category()))
            .toList();
    }

    /**
     * For non-skin filters, page 1 of 45 entries gives entries 20 to 39 in cells 0 to 19.
     */
    private List<CatalogCell> catalogPageCells() {
        List<ArmorForgePayload.Entry> visibleEntries = filteredEntries();
        if (this.filter != Filter.SKINS) {
            int first = this.page * ENTRIES_PER_PAGE;
            int last = Math.min(visibleEntries.size(), first + ENTRIES_PER_PAGE);
            if (first >= last) {
                return List.of();
            }
            List<CatalogCell> cells = new ArrayList<>(last - first);
            for (int index = first; index < last; index++) {
                cells.add(new CatalogCell(visibleEntries.get(index), index - first));
            }
            return cells;
        }

        // Skins are laid out one per column, with each armor slot on its own row.
        List<String> skinIds = skinIds(visibleEntries);
        // Each page holds five skins, one per column. An entry goes to the row given by its armor
        // slot's ordinal, so column 2 with ordinal 1 lands in cell 7; entries whose slot cannot be
        // resolved are skipped.
        int firstSkin = this.page * COLUMNS;
        int lastSkin = Math.min(skinIds.size(), firstSkin + COLUMNS);
        if (firstSkin >= lastSkin) {
            return List.of();
        }
        List<CatalogCell> cells = new ArrayList<>((lastSkin - firstSkin) * ROWS);
        for (int column = 0; firstSkin + column < lastSkin; column++) {
            String selectedSkinId = skinIds.get(firstSkin + column);
            for (ArmorForgePayload.Entry entry : visibleEntries) {
                if (!selectedSkinId.equals(skinId(entry))) {
                    continue;
                }
                RalrovioArmorSlot slot = skinArmorSlot(entry);
                if (slot != null) {
                    cells.add(new CatalogCell(entry, slot.ordinal() * COLUMNS + column));
                }
            }
        }
        return cells;
    }

    /**
     * Distinct skin ids in first-seen order; entries without a valid skin id are skipped.
     */
    private List<String> skinIds(List<ArmorForgePayload.Entry> visibleEntries) {
        List<String> skinIds = new ArrayList<>();
        for (ArmorForgePayload.Entry entry : visibleEntries) {
            String skinId = skinId(entry);
            if (!skinId.isBlank() && !skinIds.contains(skinId)) {
                skinIds.add(skinId);
            }
        }
        return skinIds;
    }

    /**
     * The middle part of a three-part skin id groups all slot variants of one skin; any other id
     * gives an empty string.
     */
    private String skinId(ArmorForgePayload.Entry entry) {
        if (!isSkinEntry(entry)) {
            return "";
        }
        String[] parts = entry.id().split("/", 3);
        return parts.length == 3 ? parts[1] : "";
    }

    /**
     * Linear lookup by id on each call; null when nothing is selected or the id vanished after a
     * refresh.
     */
    private ArmorForgePayload.Entry selectedEntry() {
        if (this.selectedEntryId.isBlank()) {
            return null;
        }
        for (ArmorForgePayload.Entry entry : this.entries) {
            if (this.selectedEntryId.equals(entry.id())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Never below 1, so an empty list still has page 0. With 41 entries there are (41 + 19) / 20 =
     * 3 pages; with 6 skins there are 2.
     */
    private int pageCount() {
        if (this.filter == Filter.SKINS) {
            int skinCount = skinIds(filteredEntries()).size();
            return Math.max(1, (skinCount + COLUMNS - 1) / COLUMNS);
        }
        return Math.max(1, (filteredEntries().size() + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
    }

    /**
     * Called after a refresh, since a shorter list can leave the page past the end.
     */
    private void clampPage() {
        this.page = Math.max(0, Math.min(this.page, pageCount() - 1));
    }

    private void playButtonSound() {
        ArmorForgeGuiSounds.play("button.click");
    }

    /**
     * Clearing the id is what closes the modal, because selectedEntry then returns null.
     */
    private void closeModal() {
        this.selectedEntryId = "";
        this.selectedSkinInventorySlot = -1;
    }

    /**
     * Wraps from Long.MAX_VALUE back to 1. Since the seed is at least 1, an id is never 0, which
     * handlePurchaseResult treats as nothing pending.
     */
    private static long nextPurchaseRequestId() {
        purchaseRequestSequence = purchaseRequestSequence == Long.MAX_VALUE
            ? 1L
            : purchaseRequestSequence + 1L;
        return purchaseRequestSequence;
    }

    /**
     * Math.round on the fractional grid origin and stride places columns at 56, 174, 293, 411 and
     * 530.
     */
    private int catalogX(int gridIndex) {
        return (int) Math.round(GRID_X + (gridIndex % COLUMNS) * CARD_STRIDE_X);
    }

    private int catalogY(int gridIndex) {
        return (int) Math.round(GRID_Y + (gridIndex / COLUMNS) * CARD_STRIDE_Y);
    }

    /**
     * Maps the whole image, with UVs from 0,0 over the full texture size, onto the given
     * rectangle, stretching it when the sizes differ.
     */
    private void drawTexture(
        class_332 context,
        class_2960 texture,
        int x,
        int y,
        int width,
        int height,
        int textureWidth,
        int textureHeight
    ) {
        context.method_25293(
            texture,
            x,
            y,
            width,
            height,
            0.0F,
            0.0F,
            textureWidth,
            textureHeight,
            textureWidth,
            textureHeight
        );
    }

    /**
     * Left arrows are tinted 1.5 and right arrows 1.0, so the two images look alike. Inactive
     * arrows are multiplied by 0.45, giving 0.675 and 0.45. The shader colour is reset to white
     * afterwards so later draws are not tinted.
     */
    private void drawDirectionalArrow(
        class_332 context,
        boolean pointsLeft,
        boolean active,
        int x,
        int y,
        int width,
        int height
    ) {
        float normalizedTint = pointsLeft ? 1.5F : 1.0F;
        float tint = active ? normalizedTint : normalizedTint * 0.45F;
        RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
        drawTexture(
            context,
            pointsLeft ? PAGE_ARROW_LEFT : PAGE_ARROW_RIGHT,
            x,
            y,
            width,
            height,
            16,
            24
        );
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Items are drawn at 16 units and scaled by size/16. A size of 26 gives a scale of 1.625, with
     * the left edge at centerX − 13.
     */
    private void drawItemScaled(class_332 context, class_1799 stack, int centerX, int y, int size) {
        float scale = size / 16.0F;
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - (size / 2.0F), y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        context.method_51439(this.field_22793, text, centerX - this.field_22793.method_27525(text) / 2, y, color, false);
    }

    /**
     * Width is measured after scaling, so the scaled text is centred correctly; the text is drawn
     * at the origin of the translated and scaled transform.
     */
    private void drawCenteredScaled(class_332 context, class_5348 text, int centerX, int y, int color, float scale) {
        class_5481 orderedText = class_2477.method_10517().method_30934(text);
        int width = Math.round(this.field_22793.method_30880(orderedText) * scale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - width / 2.0F, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(this.field_22793, orderedText, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Fits text into width − 6, shrinking down to a scale of 0.5 and, below that, cutting it with
     * an ellipsis. For a 92-wide button, text 120 wide draws at 86/120 ≈ 0.72, text 60 wide stays
     * at 1.0, and anything beyond 172 is truncated.
     */
    private void drawCenteredFitted(
        class_332 context,
        class_2561 text,
        int centerX,
        int y,
        int width,
        int height,
        int color
    ) {
        float minimumScale = 0.50F;
        class_5348 displayed = text;
        int textWidth = Math.max(1, this.field_22793.method_27525(displayed));
        int maximumTextWidth = Math.max(1, (int) Math.floor((width - 6.0F) / minimumScale));
        if (textWidth > maximumTextWidth) {
            String ellipsis = "…";
            int contentWidth = Math.max(1, maximumTextWidth - this.field_22793.method_1727(ellipsis));
            displayed = class_5348.method_29433(
                this.field_22793.method_1714(text, contentWidth),
                class_5348.method_29430(ellipsis)
            );
            textWidth = Math.max(1, this.field_22793.method_27525(displayed));
        }

        float scale = Math.min(1.0F, Math.max(minimumScale, (width - 6.0F) / textWidth));
        // The scaled line height is used to centre the text vertically within the given height.
        int textHeight = Math.round(this.field_22793.field_2000 * scale);
        drawCenteredScaled(context, displayed, centerX, y + (height - textHeight) / 2, color, scale);
    }

    /**
     * Anchored at its top-left corner, unlike the centred helpers.
     */
    private void drawScaledText(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(this.field_22793, text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawFlatText(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(this.field_22793, text, x, y, color, false);
    }

    /**
     * Any unrecognised or null category maps to the key of the all filter.
     */
    private String categoryTranslationKey(String category) {
        return switch (category == null ? "" : category) {
            case "armor" -> "screen.ralrovio.armor_forge.filter_armor";
            case "tool" -> "screen.ralrovio.armor_forge.filter_tools";
            case "skin" -> "screen.ralrovio.armor_forge.filter_skins";
            default -> "screen.ralrovio.armor_forge.filter_all";
        };
    }

    /**
     * Bounds within 0.0001 of each other show as one value; 5 and 12.5 give "5% - 12.5%".
     */
    private String percentRange(double min, double max) {
        if (Math.abs(min - max) < 0.0001D) {
            return formatNumber(min) + "%";
        }
        return formatNumber(min) + "% - " + formatNumber(max) + "%";
    }

    /**
     * Strips trailing zeros without scientific notation: 12.50 gives "12.5" and 10.0 gives "10".
     */
    private String formatNumber(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Underscores and hyphens become spaces and the first character is upper-cased, so
     * "fire_resistance" gives "Fire resistance".
     */
    private String prettifyId(String value) {
        if (value == null || value.isBlank()) {
            return "-";
        }
        String normalized = value.replace('_', ' ').replace('-', ' ').trim();
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    /**
     * Half-open bounds, so adjacent rectangles sharing an edge never both match.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * The panel takes the GUI-scale target but shrinks to fit the window less 8 units. With game
     * scale 2 and a 960x540 window the target is 1.0 and the fit is min(1.38, 1.22), so 1.0 is
     * used.
     */
    private double guiScale() {
        double availableWidth = Math.max(1, this.field_22789 - 8);
        double availableHeight = Math.max(1, this.field_22790 - 8);
        double matchScale = Math.min(1.0D, 1.0D);

        // Compensate for Minecraft's GUI scale so the panel keeps a comparable size.
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        double targetScale = matchScale * TARGET_MINECRAFT_GUI_SCALE / Math.max(1.0D, minecraftGuiScale);
        return Math.min(
            targetScale,
            Math.min(availableWidth / BASE_WIDTH, availableHeight / BASE_HEIGHT)
        );
    }

    /**
     * Centres the scaled panel; a 960-wide window at scale 1 gives (960 − 690) / 2 = 135.
     */
    private int guiX() {
        return (int) Math.round((this.field_22789 - BASE_WIDTH * guiScale()) / 2.0D);
    }

    private int guiY() {
        return (int) Math.round((this.field_22790 - BASE_HEIGHT * guiScale()) / 2.0D);
    }

    /**
     * Inverse of the panel transform; floor keeps points just left of a local edge outside it.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    /**
     * Declaration order sets tab positions and click order; an empty category means no filtering.
     */
    private enum Filter {
        ALL("", "screen.ralrovio.armor_forge.filter_all"),
        ARMOR("armor", "screen.ralrovio.armor_forge.filter_armor"),
        TOOLS("tool", "screen.ralrovio.armor_forge.filter_tools"),
        SKINS("skin", "screen.ralrovio.armor_forge.filter_skins");

        private final String category;
        private final String translationKey;

        Filter(String category, String translationKey) {
            this.category = category;
            this.translationKey = translationKey;
        }
    }

    /**
     * Recipe row metrics from recipeLayout; startX is the first requirement slot and resultX the
     * result slot.
     */
    private record RecipeLayout(int slotSize, int requirementGap, int arrowGap, int startX, int resultX) {
    }

    private record PurchaseButtonBounds(int x, int y, int width, int height) {
        /**
         * Uses the same half-open test as isInside.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * gridIndex is the card's position, 0 to 19, on the current page, not its index in the entry
     * list.
     */
    private record CatalogCell(ArmorForgePayload.Entry entry, int gridIndex) {
    }
}
