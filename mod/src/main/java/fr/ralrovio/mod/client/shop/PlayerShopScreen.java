/*
 * Client screen for a player-run shop block at payload.pos(), showing one of six views picked by
 * allowedView from the server's requested view and the viewer's permissions (canManage, owner,
 * canEditManagers). open() either builds a new screen or feeds a newer PlayerShopPayload into the
 * existing one through applyPayload, which keeps the local edit state (selection, text inputs,
 * page indices) and resets only the parts named by the status suffix. Each frame, mouse positions
 * are turned into coordinates of a fixed 690x414 layout by localX/localY, and the draw and click
 * code share the same hard-coded rectangles, so a moved button must be changed in both places.
 * Clicks and keys are routed by view to handlers that check inputs locally, set waitingForServer,
 * play a sound and send a PlayerShopActionPayload through send; waitingForServer stays set until a
 * payload arrives whose status does not end in "processing".
 */
package fr.ralrovio.mod.client.shop;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;
import fr.ralrovio.mod.common.packet.client.PlayerShopActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopPayload;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_7923;

/**
 * All drawing happens in a virtual BASE_WIDTH x BASE_HEIGHT space that method_25394 translates and
 * scales as one block, so every coordinate constant below is in those local units rather than
 * screen pixels.
 */
public final class PlayerShopScreen extends class_437 {
    private static final int BASE_WIDTH = 690;
    private static final int BASE_HEIGHT = 414;
    private static final int FRAME_Y = 4;
    /**
     * Read by guiScale: dividing it by the game's own GUI scale keeps the layout at the size it
     * would have at a game scale of 2, unless the window is too small for that.
     */
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0;

    /**
     * Each id is built by texture(), which prefixes "textures/gui/" before resolving it through
     * RalrovioCommon.getIdentifier.
     */
    private static final class_2960 PANEL = texture("trainer/rewards/rewards_panel.png");
    private static final class_2960 TOP_TAB = texture("trainer/global/menu_button_top.png");
    private static final class_2960 TOP_TAB_HOVER = texture("trainer/global/menu_button_top_hover.png");

    private static final class_2960 ITEM_SLOT = texture("forgeron/popup/pp_forgeron_slot_item.png");

    private static final class_2960 INVENTORY_CARD = texture("forgeron/forgeron_slot.png");
    private static final class_2960 INVENTORY_CARD_HOVER = texture("forgeron/forgeron_slot_hover.png");
    private static final class_2960 PAGE_BUTTON_LEFT = texture("forgeron/pagination/button_s_left.png");
    private static final class_2960 PAGE_BUTTON_RIGHT = texture("forgeron/pagination/button_s_right.png");
    private static final class_2960 PAGE_ARROW_LEFT = texture("forgeron/pagination/arrow.png");
    private static final class_2960 PAGE_ARROW_RIGHT = texture("forgeron/pagination/arrow_hover.png");

    private static final class_2960 CLOSE_ICON = texture("forgeron/popup/popup_icon_close.png");

    private static final class_2960 PILL = texture("trainer/tags/popup/pp_tags_slot.png");
    private static final class_2960 PILL_HOVER = texture("trainer/tags/popup/pp_tags_slot_hover.png");
    /**
     * Colours are 32-bit ARGB with full alpha, passed straight to the text and fill calls.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB9B9B9;
    private static final int GOLD = 0xFFF0D46B;
    private static final int GREEN = 0xFF8BE12C;
    private static final int RED = 0xFFFF6B6B;

    /**
     * Panel, close button and tab geometry in local units; handleTabClick and method_25402
     * hit-test the same values.
     */
    private static final int PANEL_X = 38;
    private static final int PANEL_Y = 61;
    private static final int PANEL_WIDTH = 614;
    private static final int PANEL_HEIGHT = 334;
    private static final int CLOSE_X = 636;
    private static final int CLOSE_Y = 31;
    private static final int CLOSE_SIZE = 13;
    private static final int TAB_Y = 0;
    private static final int TAB_WIDTH = 104;
    private static final int TAB_HEIGHT = 26;
    private static final int TAB_X = 44;
    /**
     * The stride of 82 is smaller than the width of 104, so neighbouring tabs overlap by 22 units;
     * renderTabs draws backgrounds from right to left so each left tab covers its neighbour, and
     * handleTabClick scans from the left so the visible tab wins a click in the overlap.
     */
    private static final int TAB_STRIDE = 82;
    private static final int TAB_SLOT_COUNT = 7;

    private static final int INVENTORY_X = 62;
    private static final int INVENTORY_Y = 313;
    private static final int INVENTORY_CARD_WIDTH = 106;
    private static final int INVENTORY_CARD_HEIGHT = 63;
    /**
     * A stride of 112 against a card width of 106 leaves a 6-unit gap between cards, which
     * itemEntryAt treats as empty space.
     */
    private static final int INVENTORY_CARD_STRIDE = 112;
    /**
     * The picker shows five cards per page; inventoryPageCount, itemEntryAt and renderItemPicker
     * all page with this value.
     */
    private static final int INVENTORY_ENTRIES_PER_PAGE = 5;
    private static final int INVENTORY_PAGE_PREVIOUS_X = 516;
    private static final int INVENTORY_PAGE_NEXT_X = 597;
    private static final int INVENTORY_PAGE_Y = 282;
    private static final int INVENTORY_PAGE_BUTTON_SIZE = 26;

    private static final int PICKER_TAB_Y = 263;
    private static final int PICKER_TAB_HEIGHT = 14;
    private static final int PICKER_CATALOG_TAB_X = 62;
    private static final int PICKER_CATALOG_TAB_WIDTH = 104;
    private static final int PICKER_INVENTORY_TAB_X = 174;
    private static final int PICKER_INVENTORY_TAB_WIDTH = 126;
    private static final int ITEM_SEARCH_X = 62;
    private static final int ITEM_SEARCH_Y = 284;
    private static final int ITEM_SEARCH_WIDTH = 450;
    private static final int ITEM_SEARCH_HEIGHT = 21;

    /**
     * Six log rows fit between the heading and the pager at LOG_PAGE_Y; the manager list uses the
     * same count as a literal 6.
     */
    private static final int LOG_ENTRIES_PER_PAGE = 6;
    private static final int LOG_PAGE_X = 570;
    private static final int LOG_PAGE_Y = 344;

    private static final int REMOVE_SHOP_X = 245;
    private static final int REMOVE_SHOP_Y = 307;
    private static final int REMOVE_SHOP_WIDTH = 200;
    private static final int REMOVE_SHOP_HEIGHT = 30;

    /**
     * Day/month/year with a 24-hour clock, applied in the system default time zone by
     * formatLogTimestamp.
     */
    private static final DateTimeFormatter LOG_TIME_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /**
     * Latest server snapshot; replaced in place by applyPayload, and every permission check, label
     * and list read goes through it.
     */
    private PlayerShopPayload payload;
    /**
     * Current view; always assigned through allowedView or handleTabClick, so it only holds views
     * the payload permits.
     */
    private View view;
    /**
     * Built once in the constructor from the item registry and never rebuilt; catalog filtering
     * and selection lookups read this list.
     */
    private final List<ItemEntry> itemCatalog;
    private PickerSource pickerSource = PickerSource.CATALOG;
    /**
     * At most one of the two selections is set at a time: picking a catalog card clears the stack,
     * picking an inventory card clears the id, and both are cleared after a listing is saved or
     * cleared.
     */
    private class_2960 selectedItemId;
    /**
     * Kept only as a template: the actual slot is looked up again by selectedInventorySlot
     * whenever the listing stack or the outgoing slot is needed.
     */
    private class_1799 selectedInventoryStack = class_1799.field_8037;
    /**
     * Raw text as typed, filtered by sanitize; parsing happens only in saveListing and
     * netPricePreview.
     */
    private String priceInput;
    private String quantityInput;
    private String balanceInput = "";
    private String managerInput = "";
    private String itemSearchInput = "";
    /**
     * Which text input receives typed characters and key edits; NONE makes method_25400 and
     * method_25404 fall through to the superclass.
     */
    private InputField focusedField = InputField.NONE;
    /**
     * Set by focus() and Ctrl-style selection so the next typed text replaces the whole value and
     * the next delete key clears it; any other click or edit resets it.
     */
    private boolean selectAll;
    /**
     * Blocks every action that sends a packet, so only one request is in flight; it is cleared
     * when a payload whose status does not end in "processing" arrives.
     */
    private boolean waitingForServer;
    /**
     * First click on the remove button only arms this flag; a second click while it is set sends
     * remove_shop, and most other balance-view clicks or a funds result disarm it.
     */
    private boolean removeShopConfirmation;
    /**
     * Zero-based page indices, clamped after each payload or filter change so they never point
     * past the last page.
     */
    private int inventoryPage;
    private int managerPage;
    private int logPage;
    /**
     * Rebuilt each frame: render helpers set it when the mouse is over an item, and method_25394
     * draws it after popping the scaled pose so it uses real screen coordinates.
     */
    private List<class_2561> pendingTooltip = List.of();

    /**
     * Inputs are seeded from the current listing so an existing offer can be edited directly.
     */
    private PlayerShopScreen(PlayerShopPayload payload) {
        super(ClientMiniMessageUtils.toNative(class_2561.method_43471("screen.ralrovio.player_shop.title")));
        this.payload = payload;
        this.view = allowedView(View.from(payload.view()));
        this.itemCatalog = buildItemCatalog();
        // A stored price of "0" is shown as an empty field so the placeholder text appears
        // instead.
        this.priceInput = payload.priceRaw().equals("0") ? "" : payload.priceRaw();
        // With no listing the quantity starts at 1, otherwise at the listed stack's count.
        this.quantityInput = payload.listing().method_7960() ? "1" : Integer.toString(payload.listing().method_7947());
        // The screen may open while the server still reports a pending action, in which case
        // buttons start disabled.
        this.waitingForServer = isProcessing(payload.status());
    }

    /**
     * Entry point for every server payload: the open sound plays only when a new screen is
     * created, not on refreshes.
     */
    public static void open(PlayerShopPayload payload) {
        class_310 client = class_310.method_1551();
        // Same shop block already shown: update it in place so typed inputs, selection and page
        // positions survive the refresh.
        if (client.field_1755 instanceof PlayerShopScreen existing && existing.payload.pos().equals(payload.pos())) {
            existing.applyPayload(payload);
            return;
        }
        client.method_1507(new PlayerShopScreen(payload));
        TrainerGuiSounds.play("shop.open");
    }

    /**
     * Merges a newer server snapshot into the open screen; inputs are reset only when the status
     * shows the related action succeeded, so a failed request leaves what the player typed intact.
     */
    private void applyPayload(PlayerShopPayload updated) {
        String previousStatus = this.payload.status();
        this.payload = updated;
        this.view = allowedView(View.from(updated.view()));
        this.waitingForServer = isProcessing(updated.status());
        // The status is matched by suffix; after a save or clear the selection is dropped and the
        // fields are reloaded from the listing the server now holds.
        if (updated.status().endsWith("listing_saved") || updated.status().endsWith("listing_cleared")) {
            selectedItemId = null;
            selectedInventoryStack = class_1799.field_8037;
            priceInput = updated.priceRaw().equals("0") ? "" : updated.priceRaw();
            quantityInput = updated.listing().method_7960() ? "1" : Integer.toString(updated.listing().method_7947());
        }
        // After adding a manager the name field is emptied and kept focused so another name can be
        // typed straight away.
        if (updated.status().endsWith("manager_added")) {
            managerInput = "";
            focusedField = InputField.MANAGER;
        }
        // After a deposit or withdrawal the amount field is emptied, kept focused, and any armed
        // removal confirmation is cancelled.
        if (updated.status().endsWith("balance_deposited") || updated.status().endsWith("balance_withdrawn")) {
            balanceInput = "";
            focusedField = InputField.BALANCE;
            removeShopConfirmation = false;
        }
        // The manager and log lists may have shrunk, so the pages are pulled back into range
        // before the next frame.
        clampManagerPage();
        clampLogPage();
        // A sound plays only when the status text changes and is not blank, so repeated payloads
        // carrying the same status stay silent; statusError picks the error or success sound.
        if (!updated.status().isBlank() && !updated.status().equals(previousStatus)) {
            TrainerGuiSounds.play(updated.statusError() ? "shop.error" : "shop.success");
        }
    }

    /**
     * Per-frame drawing: the dim covers the whole window in screen units, then everything else is
     * drawn in local units under one translate-and-scale pose, and the tooltip is drawn last after
     * the pose is popped.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        pendingTooltip = List.of();

        // Push, translate to the centred origin from guiX/guiY, then scale by guiScale; the
        // matching pop below must stay before the superclass call so its drawing is not scaled.
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        RalrovioMenuBackground.draw(context, 0, FRAME_Y, BASE_WIDTH, BASE_HEIGHT - FRAME_Y);

        drawTexture(context, PANEL, PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT, 1228, 668);
        renderTabs(context, localMouseX, localMouseY);
        drawTexture(context, CLOSE_ICON, CLOSE_X, CLOSE_Y, CLOSE_SIZE, CLOSE_SIZE, 25, 25);
        drawScaledText(context, titleText(), 51, 38, TEXT, 1.25F);
        drawText(context, class_2561.method_43469("screen.ralrovio.player_shop.owner", payload.ownerName()), 51, 52, MUTED);

        switch (view) {
            case BUY -> renderBuyer(context, localMouseX, localMouseY);
            case LISTING -> renderListing(context, localMouseX, localMouseY);
            case STOCK -> renderListing(context, localMouseX, localMouseY);
            case BALANCE -> renderBalance(context, localMouseX, localMouseY);
            case MANAGERS -> renderManagers(context, localMouseX, localMouseY);
            case LOG -> renderLog(context, localMouseX, localMouseY);
        }

        // Pops the pose pushed above; every view renderer runs between the push and this pop.
        context.method_51448().method_22909();
        super.method_25394(context, mouseX, mouseY, delta);
        // The tooltip uses the raw mouseX/mouseY, because the pose is no longer applied here.
        if (!pendingTooltip.isEmpty()) {
            context.method_51434(field_22793, pendingTooltip.stream().map(ClientMiniMessageUtils::toNative).toList(), mouseX, mouseY);
        }
    }

    /**
     * Left empty so this hook draws nothing; method_25394 draws its own dim and frame instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Mouse click handler: the close area is tested first, then the tabs, then the current view's
     * handler; every view handler returns true, so clicks inside this screen are always consumed.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int x = localX(mouseX);
        int y = localY(mouseY);
        // The close hit box is padded by 3 units on each side, giving a 19x19 target around the
        // 13x13 icon.
        if (button == 0 && isInside(x, y, CLOSE_X - 3, CLOSE_Y - 3, CLOSE_SIZE + 6, CLOSE_SIZE + 6)) {
            method_25419();
            return true;
        }
        if (button == 0 && handleTabClick(x, y)) {
            return true;
        }
        // Any click that reaches a view clears the select-all state; focus() sets it again when
        // the click lands on a field.
        selectAll = false;
        return switch (view) {
            case BUY -> handleBuyerClick(x, y, button);
            case LISTING -> handleListingClick(x, y, button);
            case STOCK -> handleListingClick(x, y, button);
            case BALANCE -> handleBalanceClick(x, y, button);
            case MANAGERS -> handleManagersClick(x, y, button);
            case LOG -> handleLogClick(x, y, button);
        };
    }

    /**
     * Scroll wheel paging: a negative vertical amount moves to the next page, a positive one to
     * the previous page, and the result is clamped to the valid range.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (view == View.LISTING) {
            int x = localX(mouseX);
            int y = localY(mouseY);
            // The scroll area spans all five cards and the four gaps: 106*5 + 4*6 = 554 units
            // wide, so scrolling elsewhere in the listing view is passed on.
            if (isInside(x, y, INVENTORY_X, INVENTORY_Y, INVENTORY_CARD_WIDTH * INVENTORY_ENTRIES_PER_PAGE + (INVENTORY_ENTRIES_PER_PAGE - 1) * (INVENTORY_CARD_STRIDE - INVENTORY_CARD_WIDTH), INVENTORY_CARD_HEIGHT)) {
                int pageCount = inventoryPageCount(filteredItemEntries().size());
                // Page count comes from the filtered list, so it matches what renderItemPicker
                // will show for the current search and source.
                if (verticalAmount < 0.0D) {
                    inventoryPage = Math.min(pageCount - 1, inventoryPage + 1);
                } else if (verticalAmount > 0.0D) {
                    inventoryPage = Math.max(0, inventoryPage - 1);
                }
                return true;
            }
        }
        if (view == View.MANAGERS) {
            int pages = managerPageCount();
            if (verticalAmount < 0.0D) {
                managerPage = Math.min(pages - 1, managerPage + 1);
            } else if (verticalAmount > 0.0D) {
                managerPage = Math.max(0, managerPage - 1);
            }
            return true;
        }
        if (view == View.LOG) {
            int pages = logPageCount();
            if (verticalAmount < 0.0D) {
                logPage = Math.min(pages - 1, logPage + 1);
            } else if (verticalAmount > 0.0D) {
                logPage = Math.max(0, logPage - 1);
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Typed characters go to the focused field; control characters are ignored here because
     * deletion and submission are handled by method_25404.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (focusedField != InputField.NONE && !Character.isISOControl(chr)) {
            appendToFocused(Character.toString(chr));
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    /**
     * Key handling for the focused field only; with no focus every key goes to the superclass.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (focusedField != InputField.NONE) {
            // With method_25441 true, key code 65 marks the whole value as selected so the next
            // typed text or delete replaces it.
            if (method_25441() && keyCode == 65) {
                selectAll = true;
                return true;
            }
            // With method_25441 true, key code 86 appends the string returned by
            // field_22787.field_1774.method_1460(), which goes through the same sanitize and
            // length limit as typed text.
            if (method_25441() && keyCode == 86 && field_22787 != null) {
                appendToFocused(field_22787.field_1774.method_1460());
                return true;
            }
            // Code 259 removes the last character, or empties the field when everything is
            // selected; an already empty field stays empty instead of failing on substring.
            if (keyCode == 259) {
                String value = focusedValue();
                setFocusedValue(selectAll || value.isEmpty() ? "" : value.substring(0, value.length() - 1));
                selectAll = false;
                return true;
            }
            if (keyCode == 261) {
                setFocusedValue("");
                selectAll = false;
                return true;
            }
            // Code 258 first completes a partial manager name from the suggestions; only when no
            // completion applies does it move focus to the next field.
            if (keyCode == 258) {
                if (focusedField == InputField.MANAGER && applyManagerSuggestion()) {
                    return true;
                }
                cycleFocus();
                return true;
            }
            // Codes 257 and 335 submit the current view's main action; in the listing view,
            // pressing them in the search box only ends the search instead of saving.
            if (keyCode == 257 || keyCode == 335) {
                if (view == View.LISTING) {
                    if (focusedField == InputField.ITEM_SEARCH) {
                        focusedField = InputField.NONE;
                        selectAll = false;
                    } else {
                        saveListing();
                    }
                } else if (view == View.BALANCE) {
                    depositFunds();
                } else if (view == View.MANAGERS) {
                    addManager();
                }
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Plays the close sound before handing over to the superclass close logic.
     */
    @Override
    public void method_25432() {
        TrainerGuiSounds.play("gui.close");
        super.method_25432();
    }

    /**
     * Draws all seven tab background slots even when fewer tabs exist, then the labels of the
     * visible tabs in a second pass so no background overlaps a label.
     */
    private void renderTabs(class_332 context, int mouseX, int mouseY) {
        List<View> tabs = visibleTabs();
        if (tabs.isEmpty()) {
            return;
        }
        // Right-to-left order makes each left tab cover the 22-unit overlap of its right
        // neighbour; slots with no tab still get a plain background.
        for (int index = TAB_SLOT_COUNT - 1; index >= 0; index--) {
            int x = TAB_X + index * TAB_STRIDE;
            boolean hasTab = index < tabs.size();
            boolean hovered = hasTab && isInside(mouseX, mouseY, x, TAB_Y, TAB_WIDTH, TAB_HEIGHT);
            boolean active = hasTab && tabs.get(index) == view;
            drawTexture(context, hovered || active ? TOP_TAB_HOVER : TOP_TAB, x, TAB_Y, TAB_WIDTH, TAB_HEIGHT, 208, 52);
        }
        // Labels are centred at x + 52 and use darker greys for the active and hovered tab.
        for (int index = 0; index < tabs.size(); index++) {
            View tab = tabs.get(index);
            int x = TAB_X + index * TAB_STRIDE;
            boolean hovered = isInside(mouseX, mouseY, x, TAB_Y, TAB_WIDTH, TAB_HEIGHT);
            boolean active = tab == view;
            int textColor = active ? 0xFF444444 : hovered ? 0xFF3A3A3A : 0xFF555555;
            drawCentered(context, class_2561.method_43471(tab.translationKey), x + TAB_WIDTH / 2, 9, textColor);
        }
    }

    /**
     * Customer storefront: buy mode means the shop buys items from the visitor, which flips every
     * label between sell and buy wording.
     */
    private void renderBuyer(class_332 context, int mouseX, int mouseY) {
        class_1799 listing = payload.listing();
        boolean buyMode = isBuyMode();
        renderHeroItem(context, listing, 75, 105, 112, mouseX, mouseY);
        drawCenteredFitted(context, listing.method_7960()
                ? class_2561.method_43471("screen.ralrovio.player_shop.no_listing")
                : listing.method_7964(), 131, 225, 165, 18, listing.method_7960() ? RED : TEXT);

        int cardX = 270;
        int cardY = 93;
        int cardW = 338;
        int cardH = 184;
        context.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, 0xB0202020);
        drawText(context, class_2561.method_43471(buyMode
                ? "screen.ralrovio.player_shop.buy_order"
                : "screen.ralrovio.player_shop.offer"), cardX + 20, cardY + 17, GOLD);
        drawCenteredFitted(context, class_2561.method_43470(payload.priceText()), cardX + cardW / 2, cardY + 45, cardW - 34, 30, TEXT);
        drawText(context, class_2561.method_43469(buyMode
                ? "screen.ralrovio.player_shop.per_seller_trade"
                : "screen.ralrovio.player_shop.per_sale", listing.method_7960() ? 0 : listing.method_7947()), cardX + 20, cardY + 91, MUTED);
        drawText(context, class_2561.method_43469("screen.ralrovio.player_shop.currency", payload.currencyDisplay()), cardX + 20, cardY + 108, MUTED);

        // Available only when a listing exists and the server reports at least one possible trade;
        // availableTrades is also the count shown in the stock line.
        boolean available = !listing.method_7960() && payload.availableTrades() > 0;
        drawText(context, class_2561.method_43469(available
                ? buyMode ? "screen.ralrovio.player_shop.order_available" : "screen.ralrovio.player_shop.in_stock"
                : buyMode ? "screen.ralrovio.player_shop.order_unavailable" : "screen.ralrovio.player_shop.out_of_stock", payload.availableTrades()), cardX + 20, cardY + 144, available ? GREEN : RED);

        // The button rectangle 330,303,218,36 is the same one handleBuyerClick tests; owners
        // cannot trade with their own shop.
        boolean canBuy = available && !payload.owner() && !waitingForServer;
        // Label precedence: a pending request wins over the own-shop notice, which wins over the
        // normal buy or sell label.
        class_2561 label = waitingForServer
                ? class_2561.method_43471("screen.ralrovio.player_shop.processing")
                : payload.owner()
                ? class_2561.method_43471("screen.ralrovio.player_shop.own_shop")
                : class_2561.method_43471(buyMode
                ? "screen.ralrovio.player_shop.sell"
                : "screen.ralrovio.player_shop.buy");
        renderPrimaryButton(context, 330, 303, 218, 36, label, canBuy, mouseX, mouseY);
        drawCentered(context, class_2561.method_43471(buyMode
                ? "screen.ralrovio.player_shop.sell_hint"
                : "screen.ralrovio.player_shop.buy_hint"), 439, 347, MUTED);
    }

    /**
     * Listing editor (also used for STOCK): left side shows the item chosen through
     * selectedListingStack, right side the mode, price and quantity controls, bottom the
     * searchable item picker.
     */
    private void renderListing(class_332 context, int mouseX, int mouseY) {
        class_1799 selected = selectedListingStack();
        renderHeroItem(context, selected, 76, 91, 94, mouseX, mouseY);
        drawCenteredFitted(context, selected.method_7960()
                ? class_2561.method_43471("screen.ralrovio.player_shop.select_item")
                : selected.method_7964(), 123, 191, 160, 18, selected.method_7960() ? MUTED : TEXT);
        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.select_from_inventory"), INVENTORY_X, INVENTORY_Y - 76, MUTED);
        // A 1-unit horizontal rule from x 62 to 623 at y 252 (INVENTORY_Y - 61) separating the
        // editor from the picker.
        context.method_25294(INVENTORY_X, INVENTORY_Y - 61, 623, 253, 0xFF8A8A8A);

        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.mode_label"), 302, 77, MUTED);
        renderModeButton(context, 302, 90, 132, 24, class_2561.method_43471("screen.ralrovio.player_shop.mode_sell"), !isBuyMode(), mouseX, mouseY);
        renderModeButton(context, 442, 90, 135, 24, class_2561.method_43471("screen.ralrovio.player_shop.mode_buy"), isBuyMode(), mouseX, mouseY);
        renderField(context, 302, 130, 178, 25, class_2561.method_43471("screen.ralrovio.player_shop.price_label"), priceInput, InputField.PRICE, mouseX, mouseY);
        renderField(context, 492, 130, 131, 25, class_2561.method_43471("screen.ralrovio.player_shop.quantity_label"), quantityInput, InputField.QUANTITY, mouseX, mouseY);
        drawText(context, class_2561.method_43469("screen.ralrovio.player_shop.price_range", payload.minimumPrice(), payload.maximumPrice()), 302, 161, MUTED);
        // Only shown when netPricePreview can parse a positive price; otherwise the line is simply
        // skipped.
        class_2561 netPreview = netPricePreview();
        if (netPreview != null) {
            drawText(context, netPreview, 302, 173, GREEN);
        }
        // Save is enabled as soon as an item is selected; quantity and price are checked only when
        // saveListing runs, and Clear needs an existing listing.
        renderPrimaryButton(context, 302, 183, 225, 34, class_2561.method_43471("screen.ralrovio.player_shop.save_listing"), !selected.method_7960() && !waitingForServer, mouseX, mouseY);
        renderPillButton(context, 532, 183, 91, 34, class_2561.method_43471("screen.ralrovio.player_shop.clear"), !payload.listing().method_7960(), mouseX, mouseY, true);

        renderPickerSourceTabs(context, mouseX, mouseY);
        renderField(context, ITEM_SEARCH_X, ITEM_SEARCH_Y, ITEM_SEARCH_WIDTH, ITEM_SEARCH_HEIGHT, class_2561.method_43473(), itemSearchInput, InputField.ITEM_SEARCH, mouseX, mouseY);
        renderItemPicker(context, mouseX, mouseY);
    }

    /**
     * Shop balance view: shows the balance text, an amount field, deposit and withdraw buttons,
     * and for the owner the shop removal control.
     */
    private void renderBalance(class_332 context, int mouseX, int mouseY) {
        drawCenteredFitted(context, class_2561.method_43469("screen.ralrovio.player_shop.balance_compact", class_2561.method_43470(payload.balanceText())), 345, 91, 390, 25, TEXT, 1.5F);

        renderField(context, 150, 143, 390, 27, class_2561.method_43471("screen.ralrovio.player_shop.funds_amount"), balanceInput, InputField.BALANCE, mouseX, mouseY);
        boolean hasAmount = !balanceInput.isBlank() && !waitingForServer;
        renderPrimaryButton(context, 150, 183, 188, 34, class_2561.method_43471("screen.ralrovio.player_shop.deposit_funds"), hasAmount, mouseX, mouseY);
        // Withdraw buttons compare balanceRaw with the exact text "0", so only that string counts
        // as an empty balance.
        renderPillButton(context, 352, 183, 188, 34, class_2561.method_43471("screen.ralrovio.player_shop.withdraw_funds"), hasAmount && !"0".equals(payload.balanceRaw()), mouseX, mouseY, false);
        renderPillButton(context, 548, 188, 82, 24, class_2561.method_43471("screen.ralrovio.player_shop.withdraw_all_funds"), !waitingForServer && !"0".equals(payload.balanceRaw()), mouseX, mouseY, false);
        drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.balance_help"), 345, 239, MUTED);
        drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.balance_owner_only"), 345, 258, MUTED);

        // Removal is owner-only and enabled only with a zero balance; the warning text explains
        // which condition is blocking or what removal will do.
        if (payload.owner()) {
            boolean emptyBalance = "0".equals(payload.balanceRaw());
            // Warning precedence: a non-zero balance comes first, then leftover stock from
            // stockItemCount, then the plain removal warning.
            class_2561 warning = !emptyBalance
                    ? class_2561.method_43471("screen.ralrovio.player_shop.remove_balance_first")
                    : payload.stockItemCount() > 0
                    ? class_2561.method_43471("screen.ralrovio.player_shop.remove_stock_warning")
                    : class_2561.method_43471("screen.ralrovio.player_shop.remove_warning");
            drawCentered(context, warning, 345, 287, emptyBalance ? MUTED : RED);
            renderPillButton(context, REMOVE_SHOP_X, REMOVE_SHOP_Y, REMOVE_SHOP_WIDTH, REMOVE_SHOP_HEIGHT, class_2561.method_43471(removeShopConfirmation
                    ? "screen.ralrovio.player_shop.confirm_remove_shop"
                    : "screen.ralrovio.player_shop.remove_shop"), emptyBalance && !waitingForServer, mouseX, mouseY, true);
            if (removeShopConfirmation) {
                drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.confirm_remove_help"), 345, 343, RED);
            }
        }
    }

    /**
     * Manager list: six rows per page, each 26 tall and spaced 31 apart from y 170, with a remove
     * pill that handleManagersClick tests at the same rectangle.
     */
    private void renderManagers(class_332 context, int mouseX, int mouseY) {
        renderField(context, 75, 91, 355, 25, class_2561.method_43471("screen.ralrovio.player_shop.player_name"), managerInput, InputField.MANAGER, mouseX, mouseY);
        renderPrimaryButton(context, 447, 91, 164, 27, class_2561.method_43471("screen.ralrovio.player_shop.add_manager"), !managerInput.isBlank() && !waitingForServer, mouseX, mouseY);
        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.manager_help"), 75, 125, MUTED);
        drawText(context, class_2561.method_43469("screen.ralrovio.player_shop.authorized_managers", payload.managers().size()), 75, 151, GOLD);

        // Rows for page p are indices 6p to 6p+5; for example 8 managers on page 1 shows indices 6
        // and 7.
        int start = managerPage * 6;
        int end = Math.min(start + 6, payload.managers().size());
        for (int index = start; index < end; index++) {
            PlayerShopPayload.ManagerEntry manager = payload.managers().get(index);
            // The sixth row starts at 170 + 5*31 = 325 and ends at 351, just above the pager at y
            // 355.
            int rowY = 170 + (index - start) * 31;
            boolean hovered = isInside(mouseX, mouseY, 75, rowY, 536, 26);
            context.method_25294(75, rowY, 611, rowY + 26, hovered ? 0xCC3A3A3A : 0xB02A2A2A);
            drawText(context, class_2561.method_43470(manager.name()), 91, rowY + 9, TEXT);
            drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.manager_access"), 283, rowY + 9, MUTED);
            renderPillButton(context, 520, rowY + 3, 80, 20, class_2561.method_43471("screen.ralrovio.player_shop.remove"), true, mouseX, mouseY, true);
        }
        if (payload.managers().isEmpty()) {
            drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.no_managers"), 343, 229, MUTED);
        }
        if (managerPageCount() > 1) {
            drawCentered(context, class_2561.method_43470((managerPage + 1) + " / " + managerPageCount()), 343, 365, MUTED);
            renderPillButton(context, 249, 355, 70, 22, class_2561.method_43470("<"), managerPage > 0, mouseX, mouseY, false);
            renderPillButton(context, 367, 355, 70, 22, class_2561.method_43470(">"), managerPage + 1 < managerPageCount(), mouseX, mouseY, false);
        }
    }

    /**
     * Shop activity log: a heading with the total count, then six rows per page, each with a
     * coloured type label, a right-aligned timestamp and a scaled description.
     */
    private void renderLog(class_332 context, int mouseX, int mouseY) {
        List<PlayerShopPayload.LogEntry> logs = payload.logs();
        drawText(context, class_2561.method_43471("screen.ralrovio.player_shop.log.heading"), 62, 76, GOLD);
        class_2561 count = class_2561.method_43469("screen.ralrovio.player_shop.log.count", logs.size());
        // Right-aligns the count so it ends at x 628, the right edge of the log rows.
        drawText(context, count, 628 - field_22793.method_27525(formatted(count)), 76, MUTED);

        if (logs.isEmpty()) {
            drawCentered(context, class_2561.method_43471("screen.ralrovio.player_shop.log.empty"), 345, 218, MUTED);
            return;
        }

        int start = logPage * LOG_ENTRIES_PER_PAGE;
        int end = Math.min(start + LOG_ENTRIES_PER_PAGE, logs.size());
        for (int index = start; index < end; index++) {
            PlayerShopPayload.LogEntry entry = logs.get(index);
            // Rows are 36 tall every 41 units from y 96; the sixth starts at 301 and ends at 337,
            // above the pager at LOG_PAGE_Y 344.
            int rowY = 96 + (index - start) * 41;
            boolean hovered = isInside(mouseX, mouseY, 62, rowY, 566, 36);
            context.method_25294(62, rowY, 628, rowY + 36, hovered ? 0xCC3A3A3A : 0xB02A2A2A);

            class_2561 type = class_2561.method_43471("screen.ralrovio.player_shop.log.type." + entry.type().toLowerCase(Locale.ROOT));
            drawText(context, type, 72, rowY + 6, logTypeColor(entry.type()));
            class_2561 timestamp = class_2561.method_43470(formatLogTimestamp(entry.timestamp()));
            drawText(context, timestamp, 618 - field_22793.method_27525(timestamp), rowY + 6, MUTED);

            class_2561 description = formatted(logDescription(entry));
            int descriptionWidth = Math.max(1, field_22793.method_27525(description));
            // Shrinks long descriptions to fit 536 units but stays between 0.68 and 0.88: width
            // 700 gives 536/700 ≈ 0.766, width 400 is capped at 0.88, and width 1000 stops at 0.68
            // even if it then runs past the row.
            float scale = Math.max(0.68F, Math.min(0.88F, 536.0F / descriptionWidth));
            drawScaledText(context, description, 72, rowY + 21, MUTED, scale);
        }
        renderLogPagination(context, mouseX, mouseY);
    }

    /**
     * Log pager: hidden for a single page; the previous button sits at LOG_PAGE_X and the next
     * button at the literal x 596, the same spots handleLogClick tests.
     */
    private void renderLogPagination(class_332 context, int mouseX, int mouseY) {
        int pageCount = logPageCount();
        if (pageCount <= 1) {
            return;
        }
        boolean previousActive = logPage > 0;
        boolean nextActive = logPage + 1 < pageCount;
        boolean previousHovered = previousActive && isInside(mouseX, mouseY, LOG_PAGE_X, LOG_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE);
        boolean nextHovered = nextActive && isInside(mouseX, mouseY, 596, LOG_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE);
        drawCentered(context, class_2561.method_43469("screen.ralrovio.player_shop.log.page", logPage + 1, pageCount), 543, LOG_PAGE_Y + 9, MUTED);
        drawTexture(context, PAGE_BUTTON_LEFT, LOG_PAGE_X, LOG_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE, 52, 52);
        drawTexture(context, PAGE_BUTTON_RIGHT, 596, LOG_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE, 52, 52);
        int arrowY = LOG_PAGE_Y + (INVENTORY_PAGE_BUTTON_SIZE - 12) / 2;
        drawDirectionalArrow(context, true, previousActive || previousHovered, LOG_PAGE_X + (INVENTORY_PAGE_BUTTON_SIZE - 8) / 2, arrowY, 8, 12);
        drawDirectionalArrow(context, false, nextActive || nextHovered, 596 + (INVENTORY_PAGE_BUTTON_SIZE - 8) / 2, arrowY, 8, 12);
    }

    /**
     * Builds the translated sentence for one log entry; the type is upper-cased before matching,
     * so lower-case types from the payload still match, and unknown types fall back to a generic
     * line that shows the raw type.
     */
    private class_2561 logDescription(PlayerShopPayload.LogEntry entry) {
        class_2561 actor = class_2561.method_43470(entry.actor().isBlank() ? "-" : entry.actor());
        class_2561 item = logItemName(entry.itemId());
        class_2561 amount = class_2561.method_43470(entry.amount());
        class_2561 detail = class_2561.method_43470(entry.detail());
        // The absolute value is shown everywhere; only STOCK_CHANGED uses the sign, to pick the
        // added or removed key.
        int quantity = Math.abs(entry.quantity());
        return switch (entry.type().toUpperCase(Locale.ROOT)) {
            case "CREATED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.created", actor);
            case "LISTING_UPDATED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.listing_updated", actor, item, quantity, amount);
            case "LISTING_CLEARED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.listing_cleared", actor, item);
            // The mode name in detail becomes the key suffix, so a detail of "BUY" selects
            // ...mode_changed.buy.
            case "MODE_CHANGED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.mode_changed."
                    + entry.detail().toLowerCase(Locale.ROOT), actor);
            // Quantity 0 counts as added because the test is >= 0.
            case "STOCK_CHANGED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.stock_changed." + (entry.quantity() >= 0 ? "added" : "removed"), actor, quantity, item, detail);
            case "FUNDS_DEPOSITED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.funds_deposited", actor, amount, detail);
            case "FUNDS_WITHDRAWN" -> class_2561.method_43469("screen.ralrovio.player_shop.log.funds_withdrawn", actor, amount, detail);
            case "MANAGER_ADDED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.manager_added", actor, detail);
            case "MANAGER_REMOVED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.manager_removed", actor, detail);
            case "PURCHASE" -> class_2561.method_43469("screen.ralrovio.player_shop.log.purchase", actor, quantity, item, amount);
            case "SALE_TO_SHOP" -> class_2561.method_43469("screen.ralrovio.player_shop.log.sale_to_shop", actor, quantity, item, amount);
            case "PURCHASE_FAILED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.purchase_failed", actor, quantity, item, amount, logFailureReason(entry.detail()));
            case "SALE_TO_SHOP_FAILED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.sale_to_shop_failed", actor, quantity, item, amount, logFailureReason(entry.detail()));
            case "FUNDS_DEPOSIT_FAILED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.funds_deposit_failed", actor, amount, logFailureReason(entry.detail()));
            case "FUNDS_WITHDRAW_FAILED" -> class_2561.method_43469("screen.ralrovio.player_shop.log.funds_withdraw_failed", actor, amount, logFailureReason(entry.detail()));
            case "TRANSACTION_TAX" -> class_2561.method_43469("screen.ralrovio.player_shop.log.transaction_tax", amount, detail, actor);
            default -> class_2561.method_43469("screen.ralrovio.player_shop.log.unknown", actor, entry.type());
        };
    }

    /**
     * Turns a stored item id into a display name: a registered id gives the default stack's name,
     * otherwise the raw id text, or an unknown-item key when the id is null or blank.
     */
    private class_2561 logItemName(String itemId) {
        class_2960 id = class_2960.method_12829(itemId == null ? "" : itemId);
        // method_12829 may return null for text that is not a valid id, so both the null check and
        // the registry lookup guard the name call.
        if (id != null && class_7923.field_41178.method_10250(id)) {
            return class_7923.field_41178.method_10223(id).method_7854().method_7964();
        }
        return itemId == null || itemId.isBlank() ? class_2561.method_43471("screen.ralrovio.player_shop.log.unknown_item") : class_2561.method_43470(itemId);
    }

    /**
     * A blank or missing reason falls back to the payment_failed key; otherwise the lower-cased
     * reason is the key suffix.
     */
    private class_2561 logFailureReason(String reason) {
        String suffix = reason == null || reason.isBlank() ? "payment_failed" : reason.toLowerCase(Locale.ROOT);
        return class_2561.method_43471("screen.ralrovio.player_shop.log.reason." + suffix);
    }

    /**
     * Any type ending in FAILED is red, completed trades and fund moves are green, and every other
     * type, including unknown ones, is gold.
     */
    private int logTypeColor(String type) {
        String normalized = type == null ? "" : type.toUpperCase(Locale.ROOT);
        if (normalized.endsWith("FAILED")) {
            return RED;
        }
        if (normalized.equals("PURCHASE") || normalized.equals("SALE_TO_SHOP")
                || normalized.equals("FUNDS_DEPOSITED") || normalized.equals("FUNDS_WITHDRAWN")) {
            return GREEN;
        }
        return GOLD;
    }

    /**
     * Epoch milliseconds formatted in the system default zone; a value the formatter cannot handle
     * yields an empty string instead of breaking the frame.
     */
    private String formatLogTimestamp(long timestamp) {
        try {
            return LOG_TIME_FORMAT.format(Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()));
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    /**
     * Large item slot: the icon is drawn 52 units wide, centred horizontally and vertically in the
     * slot, and hovering the slot (only when the stack is non-empty) sets the tooltip.
     */
    private void renderHeroItem(class_332 context, class_1799 stack, int x, int y, int size, int mouseX, int mouseY) {
        drawTexture(context, ITEM_SLOT, x, y, size, size, 168, 168);
        if (!stack.method_7960()) {
            drawItemScaled(context, stack, x + size / 2, y + (size - 52) / 2, 52);
            if (isInside(mouseX, mouseY, x, y, size, size)) {
                pendingTooltip = class_437.method_25408(field_22787, stack);
            }
        }
    }

    /**
     * Two text tabs above the picker; handleListingClick tests the same rectangles to switch
     * picker source.
     */
    private void renderPickerSourceTabs(class_332 context, int mouseX, int mouseY) {
        renderPickerSourceTab(context, PickerSource.CATALOG, PICKER_CATALOG_TAB_X, PICKER_CATALOG_TAB_WIDTH,
                class_2561.method_43471("screen.ralrovio.player_shop.picker.catalogue"), mouseX, mouseY);
        renderPickerSourceTab(context, PickerSource.INVENTORY, PICKER_INVENTORY_TAB_X, PICKER_INVENTORY_TAB_WIDTH,
                class_2561.method_43471("screen.ralrovio.player_shop.picker.inventory"), mouseX, mouseY);
    }

    /**
     * Labels are fitted to the tab width minus 6 at up to 0.85 scale; the selected tab gets a gold
     * underline 2 units tall below the tab box.
     */
    private void renderPickerSourceTab(class_332 context, PickerSource source, int x, int width,
                                       class_2561 label, int mouseX, int mouseY) {
        boolean selected = pickerSource == source;
        boolean hovered = isInside(mouseX, mouseY, x, PICKER_TAB_Y, width, PICKER_TAB_HEIGHT);
        drawCenteredFitted(context, label, x + width / 2, PICKER_TAB_Y, width - 6, PICKER_TAB_HEIGHT - 2,
                selected ? GOLD : hovered ? TEXT : MUTED, 0.85F);
        if (selected) {
            context.method_25294(x + 6, PICKER_TAB_Y + PICKER_TAB_HEIGHT - 1, x + width - 6,
                    PICKER_TAB_Y + PICKER_TAB_HEIGHT + 1, GOLD);
        }
    }

    /**
     * Draws up to five item cards for the current page of the filtered catalog or inventory list.
     */
    private void renderItemPicker(class_332 context, int mouseX, int mouseY) {
        List<ItemEntry> entries = filteredItemEntries();
        // Clamping comes first because a new search or a changed inventory may have shrunk the
        // list below the stored page.
        clampInventoryPage(entries.size());
        renderInventoryPagination(context, entries.size(), mouseX, mouseY);
        if (entries.isEmpty()) {
            drawCentered(context, class_2561.method_43471(pickerSource == PickerSource.INVENTORY
                    ? "screen.ralrovio.player_shop.inventory_picker_empty"
                    : "screen.ralrovio.player_shop.item_search_empty"), 345, 340, MUTED);
            return;
        }
        int first = inventoryPage * INVENTORY_ENTRIES_PER_PAGE;
        int last = Math.min(entries.size(), first + INVENTORY_ENTRIES_PER_PAGE);
        for (int index = first; index < last; index++) {
            int cardIndex = index - first;
            int cardX = INVENTORY_X + cardIndex * INVENTORY_CARD_STRIDE;
            ItemEntry entry = entries.get(index);
            class_1799 stack = entry.stack();
            // Inventory cards are selected when their stack matches the stored template through
            // method_31577; catalog cards only when no inventory stack is selected and the id
            // matches, so both kinds of cards are never highlighted for the same choice.
            boolean selected = entry.inventorySlot() >= 0
                    ? !selectedInventoryStack.method_7960()
                    && class_1799.method_31577(entry.stack(), selectedInventoryStack)
                    : selectedInventoryStack.method_7960() && entry.id().equals(selectedItemId);
            boolean hovered = isInside(mouseX, mouseY, cardX, INVENTORY_Y, INVENTORY_CARD_WIDTH, INVENTORY_CARD_HEIGHT);
            if (selected || hovered) {
                drawTexture(context, INVENTORY_CARD_HOVER, cardX - 3, INVENTORY_Y - 3, INVENTORY_CARD_WIDTH + 5, INVENTORY_CARD_HEIGHT + 5, 222, 136);
            } else {
                drawTexture(context, INVENTORY_CARD, cardX, INVENTORY_Y, INVENTORY_CARD_WIDTH, INVENTORY_CARD_HEIGHT, 212, 126);
            }
            boolean inventoryEntry = entry.inventorySlot() >= 0;
            // Inventory cards sit 4 units higher to leave room for the stack-count line at
            // INVENTORY_Y + 49.
            int iconY = INVENTORY_Y + (inventoryEntry ? 7 : 11);
            int nameY = INVENTORY_Y + (inventoryEntry ? 35 : 39);
            drawItemScaled(context, stack, cardX + INVENTORY_CARD_WIDTH / 2, iconY, 26);
            drawCenteredFitted(context, stack.method_7964(), cardX + INVENTORY_CARD_WIDTH / 2, nameY,
                    INVENTORY_CARD_WIDTH - 10, inventoryEntry ? 14 : 18, TEXT);
            if (inventoryEntry) {
                drawCenteredFitted(context, class_2561.method_43469("screen.ralrovio.player_shop.inventory_stack_count",
                        entry.availableCount()), cardX + INVENTORY_CARD_WIDTH / 2, INVENTORY_Y + 49,
                        INVENTORY_CARD_WIDTH - 12, 11, MUTED, 0.75F);
            }
            if (selected) {
                context.method_25294(cardX + 7, INVENTORY_Y + INVENTORY_CARD_HEIGHT - 3,
                        cardX + INVENTORY_CARD_WIDTH - 7, INVENTORY_Y + INVENTORY_CARD_HEIGHT - 1, GOLD);
            }
            if (hovered) {
                pendingTooltip = class_437.method_25408(field_22787, stack);
            }
        }
    }

    /**
     * Picker pager: hidden for one page; the page label is fitted between the two buttons, from x
     * 542 to 597, so it is centred at 569 in a 55-unit box.
     */
    private void renderInventoryPagination(class_332 context, int inventoryEntryCount, int mouseX, int mouseY) {
        int pageCount = inventoryPageCount(inventoryEntryCount);
        if (pageCount <= 1) {
            return;
        }
        boolean previousActive = inventoryPage > 0;
        boolean nextActive = inventoryPage + 1 < pageCount;
        boolean previousHovered = previousActive && isInside(mouseX, mouseY, INVENTORY_PAGE_PREVIOUS_X, INVENTORY_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE);
        boolean nextHovered = nextActive && isInside(mouseX, mouseY, INVENTORY_PAGE_NEXT_X, INVENTORY_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE);
        // labelLeft is the right edge of the previous button: 516 + 26 = 542.
        int labelLeft = INVENTORY_PAGE_PREVIOUS_X + INVENTORY_PAGE_BUTTON_SIZE;
        int labelWidth = INVENTORY_PAGE_NEXT_X - labelLeft;
        drawCenteredFitted(context, class_2561.method_43469("screen.ralrovio.player_shop.inventory_page", inventoryPage + 1, pageCount),
                labelLeft + labelWidth / 2, INVENTORY_PAGE_Y, labelWidth, INVENTORY_PAGE_BUTTON_SIZE, MUTED, 0.85F);
        drawTexture(context, PAGE_BUTTON_LEFT, INVENTORY_PAGE_PREVIOUS_X, INVENTORY_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE, 52, 52);
        drawTexture(context, PAGE_BUTTON_RIGHT, INVENTORY_PAGE_NEXT_X, INVENTORY_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE, 52, 52);

        int arrowY = INVENTORY_PAGE_Y + (INVENTORY_PAGE_BUTTON_SIZE - 12) / 2;
        drawDirectionalArrow(context, true, previousActive || previousHovered, INVENTORY_PAGE_PREVIOUS_X + (INVENTORY_PAGE_BUTTON_SIZE - 8) / 2, arrowY, 8, 12);
        drawDirectionalArrow(context, false, nextActive || nextHovered, INVENTORY_PAGE_NEXT_X + (INVENTORY_PAGE_BUTTON_SIZE - 8) / 2, arrowY, 8, 12);
    }

    /**
     * Generic text field: label 13 units above, dark box with a gold, light-grey or dark-grey
     * border for focused, hovered or idle, the value clipped to the box, an optional grey
     * completion, and a blinking cursor.
     */
    private void renderField(class_332 context, int x, int y, int width, int height, class_2561 label, String value, InputField field, int mouseX, int mouseY) {
        if (!label.getString().isEmpty()) {
            drawText(context, label, x, y - 13, MUTED);
        }
        boolean focused = focusedField == field;
        boolean hovered = isInside(mouseX, mouseY, x, y, width, height);
        context.method_25294(x, y, x + width, y + height, 0xE01E1E1E);
        drawBorder(context, x, y, width, height, focused ? GOLD : hovered ? 0xFF8A8A8A : 0xFF4A4A4A);
        // trimFromLeft keeps the end of a long value visible, because that is where typing
        // happens.
        class_2561 display = value.isEmpty() ? fieldPlaceholder(field) : class_2561.method_43470(trimFromLeft(value, width - 15));
        int color = value.isEmpty() ? 0xFF7F7F7F : TEXT;
        // The clip rectangle is converted to screen units with screenX/screenY, unlike the draw
        // calls, which use local units under the pose transform.
        context.method_44379(screenX(x + 7), screenY(y + 2), screenX(x + width - 6), screenY(y + height - 2));
        drawText(context, display, x + 7, y + 8, color);
        // The grey completion is drawn right after the visible text, showing only the part of the
        // suggestion not yet typed.
        if (field == InputField.MANAGER && focused && !value.isBlank()) {
            String match = matchingManagerName(value.trim());
            if (!match.isEmpty() && match.length() > value.trim().length()) {
                String visibleValue = trimFromLeft(value, width - 15);
                int suggestionX = x + 7 + field_22793.method_1727(visibleValue);
                drawText(context, class_2561.method_43470(match.substring(value.trim().length())), suggestionX, y + 8, 0xFF808080);
            }
        }
        context.method_44380();
        // The cursor blinks on a 500 ms cycle taken from the system clock and is capped 8 units
        // before the right edge.
        if (focused && System.currentTimeMillis() / 500L % 2L == 0L) {
            int cursorX = Math.min(x + width - 8, x + 8 + field_22793.method_1727(trimFromLeft(value, width - 17)));
            context.method_25294(cursorX, y + 6, cursorX + 1, y + height - 6, GOLD);
        }
    }

    /**
     * The search field shows a different placeholder when the picker lists inventory items.
     */
    private class_2561 fieldPlaceholder(InputField field) {
        if (field == InputField.ITEM_SEARCH && pickerSource == PickerSource.INVENTORY) {
            return class_2561.method_43471("screen.ralrovio.player_shop.inventory_search_placeholder");
        }
        return class_2561.method_43471(field.placeholderKey);
    }

    /**
     * Inactive buttons get a translucent black overlay and grey text; hover highlighting only
     * applies while active.
     */
    private void renderPrimaryButton(class_332 context, int x, int y, int width, int height, class_2561 label, boolean active, int mouseX, int mouseY) {
        boolean hovered = active && isInside(mouseX, mouseY, x, y, width, height);
        drawPillTexture(context, x, y, width, height, hovered);
        if (!active) {
            context.method_25294(x, y, x + width, y + height, 0x77000000);
        }
        drawCenteredFitted(context, label, x + width / 2, y, width - 10, height, active ? TEXT : 0xFF8A8A8A);
    }

    /**
     * Same look as the primary button but with a danger option that draws the active label in red.
     */
    private void renderPillButton(class_332 context, int x, int y, int width, int height, class_2561 label, boolean active, int mouseX, int mouseY, boolean danger) {
        boolean hovered = active && isInside(mouseX, mouseY, x, y, width, height);
        drawPillTexture(context, x, y, width, height, hovered);
        if (!active) {
            context.method_25294(x, y, x + width, y + height, 0x77000000);
        }
        drawCenteredFitted(context, label, x + width / 2, y, width - 7, height, active ? danger ? RED : TEXT : 0xFF777777);
    }

    /**
     * The highlight shows the current mode or a hover; hovering is ignored while a request is
     * pending.
     */
    private void renderModeButton(class_332 context, int x, int y, int width, int height, class_2561 label, boolean selected, int mouseX, int mouseY) {
        boolean hovered = !waitingForServer && isInside(mouseX, mouseY, x, y, width, height);
        drawPillTexture(context, x, y, width, height, selected || hovered);
        drawCenteredFitted(context, label, x + width / 2, y, width - 8, height, selected ? GOLD : TEXT);
    }

    /**
     * Tab click handling: STOCK and LOG involve the server, every other tab switches locally;
     * returns true for any click on a visible tab even if nothing changes.
     */
    private boolean handleTabClick(int mouseX, int mouseY) {
        List<View> tabs = visibleTabs();
        for (int index = 0; index < tabs.size(); index++) {
            int x = TAB_X + index * TAB_STRIDE;
            if (!isInside(mouseX, mouseY, x, TAB_Y, TAB_WIDTH, TAB_HEIGHT)) {
                continue;
            }
            View next = tabs.get(index);
            // STOCK never becomes the local view: the current view name is sent with open_stock
            // and the screen waits for the server reply.
            if (next == View.STOCK) {
                if (!waitingForServer) {
                    waitingForServer = true;
                    focusedField = InputField.NONE;
                    selectAll = false;
                    TrainerGuiSounds.play("shop.stock");
                    send("open_stock", -1, -1, view.name());
                }
                return true;
            }
            // LOG always switches, resets to the first page and sends refresh with "LOG", even
            // when the log is already shown, so clicking it again reloads entries.
            if (next == View.LOG) {
                view = View.LOG;
                focusedField = InputField.NONE;
                selectAll = false;
                logPage = 0;
                TrainerGuiSounds.play("shop.tab");
                send("refresh", -1, -1, "LOG");
                return true;
            }
            // Switching views clears focus and cancels any armed shop removal.
            if (next != view) {
                view = next;
                focusedField = InputField.NONE;
                selectAll = false;
                removeShopConfirmation = false;
                TrainerGuiSounds.play("shop.tab");
            }
            return true;
        }
        return false;
    }

    /**
     * Any click in the buyer view drops focus; only a left click on the trade button with trades
     * available, not as owner and not waiting sends the trade request.
     */
    private boolean handleBuyerClick(int mouseX, int mouseY, int button) {
        focusedField = InputField.NONE;
        if (button == 0 && isInside(mouseX, mouseY, 330, 303, 218, 36) && payload.availableTrades() > 0 && !payload.owner() && !waitingForServer) {
            waitingForServer = true;
            TrainerGuiSounds.play("shop.buy");
            send("trade", -1, -1, "");
        }
        return true;
    }

    /**
     * Listing view clicks are tested in order: mode buttons, price and quantity fields, picker
     * tabs, search box (these keep or set focus), then save, clear, pager and cards after focus is
     * dropped.
     */
    private boolean handleListingClick(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return true;
        }
        if (isInside(mouseX, mouseY, 302, 90, 132, 24)) {
            setShopMode("SELL");
            return true;
        }
        if (isInside(mouseX, mouseY, 442, 90, 135, 24)) {
            setShopMode("BUY");
            return true;
        }
        if (isInside(mouseX, mouseY, 302, 130, 178, 25)) {
            focus(InputField.PRICE);
            return true;
        }
        if (isInside(mouseX, mouseY, 492, 130, 131, 25)) {
            focus(InputField.QUANTITY);
            return true;
        }
        if (isInside(mouseX, mouseY, PICKER_CATALOG_TAB_X, PICKER_TAB_Y, PICKER_CATALOG_TAB_WIDTH, PICKER_TAB_HEIGHT)) {
            setPickerSource(PickerSource.CATALOG);
            return true;
        }
        if (isInside(mouseX, mouseY, PICKER_INVENTORY_TAB_X, PICKER_TAB_Y, PICKER_INVENTORY_TAB_WIDTH, PICKER_TAB_HEIGHT)) {
            setPickerSource(PickerSource.INVENTORY);
            return true;
        }
        if (isInside(mouseX, mouseY, ITEM_SEARCH_X, ITEM_SEARCH_Y, ITEM_SEARCH_WIDTH, ITEM_SEARCH_HEIGHT)) {
            focus(InputField.ITEM_SEARCH);
            return true;
        }
        // Past this point no field owns the click, so typing stops until a field is clicked again.
        focusedField = InputField.NONE;
        if (isInside(mouseX, mouseY, 302, 183, 225, 34)) {
            saveListing();
            return true;
        }
        if (isInside(mouseX, mouseY, 532, 183, 91, 34) && !payload.listing().method_7960() && !waitingForServer) {
            waitingForServer = true;
            TrainerGuiSounds.play("shop.clear");
            send("clear_listing", -1, -1, "");
            return true;
        }
        // The pager buttons overlap no card, but they are tested before itemEntryAt so a page
        // click never selects an item.
        if (handleInventoryPageClick(mouseX, mouseY)) {
            return true;
        }
        ItemEntry selected = itemEntryAt(mouseX, mouseY);
        if (selected != null) {
            // An inventory card stores a template stack and clears the catalog id; a catalog card
            // stores its id and clears the template.
            if (selected.inventorySlot() >= 0) {
                selectedInventoryStack = selected.stack().method_46651(1);
                selectedItemId = null;
            } else {
                selectedItemId = selected.id();
                selectedInventoryStack = class_1799.field_8037;
            }
            // Selecting any item resets the quantity to 1, because the previous value may exceed
            // the new item's limit.
            quantityInput = "1";
            TrainerGuiSounds.play("shop.select");
        }
        return true;
    }

    /**
     * Balance view clicks: the removal button is tested before the confirmation flag is reset, so
     * a second click on it completes the two-step removal.
     */
    private boolean handleBalanceClick(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return true;
        }
        // removeShop itself rejects the click when the viewer is not the owner or the balance is
        // not "0".
        if (isInside(mouseX, mouseY, REMOVE_SHOP_X, REMOVE_SHOP_Y, REMOVE_SHOP_WIDTH, REMOVE_SHOP_HEIGHT)) {
            removeShop();
            return true;
        }
        // Any click outside the removal button cancels an armed confirmation.
        removeShopConfirmation = false;
        if (isInside(mouseX, mouseY, 150, 143, 390, 27)) {
            focus(InputField.BALANCE);
            return true;
        }
        focusedField = InputField.NONE;
        if (isInside(mouseX, mouseY, 150, 183, 188, 34)) {
            depositFunds();
            return true;
        }
        if (isInside(mouseX, mouseY, 352, 183, 188, 34)) {
            withdrawFunds();
            return true;
        }
        if (isInside(mouseX, mouseY, 548, 188, 82, 24)) {
            withdrawAllFunds();
            return true;
        }
        return true;
    }

    /**
     * Managers view clicks: name field, add button, per-row remove buttons on the current page,
     * then the page arrows.
     */
    private boolean handleManagersClick(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return true;
        }
        if (isInside(mouseX, mouseY, 75, 91, 355, 25)) {
            focus(InputField.MANAGER);
            return true;
        }
        focusedField = InputField.NONE;
        if (isInside(mouseX, mouseY, 447, 91, 164, 27)) {
            addManager();
            return true;
        }
        int start = managerPage * 6;
        int end = Math.min(start + 6, payload.managers().size());
        for (int index = start; index < end; index++) {
            int rowY = 170 + (index - start) * 31;
            // Removal sends the manager's UUID string, not the name, and only one removal can be
            // pending at a time.
            if (isInside(mouseX, mouseY, 520, rowY + 3, 80, 20) && !waitingForServer) {
                waitingForServer = true;
                TrainerGuiSounds.play("shop.remove");
                send("remove_manager", -1, -1, payload.managers().get(index).uuid().toString());
                return true;
            }
        }
        if (managerPageCount() > 1) {
            if (isInside(mouseX, mouseY, 249, 355, 70, 22) && managerPage > 0) {
                managerPage--;
                TrainerGuiSounds.play("pagination.previous");
            } else if (isInside(mouseX, mouseY, 367, 355, 70, 22) && managerPage + 1 < managerPageCount()) {
                managerPage++;
                TrainerGuiSounds.play("pagination.next");
            }
        }
        return true;
    }

    /**
     * Log pager clicks; positions match renderLogPagination, and clicks on the arrows at the first
     * or last page are consumed without effect.
     */
    private boolean handleLogClick(int mouseX, int mouseY, int button) {
        if (button != 0) {
            return true;
        }
        int pageCount = logPageCount();
        if (isInside(mouseX, mouseY, LOG_PAGE_X, LOG_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE)) {
            if (logPage > 0) {
                logPage--;
                TrainerGuiSounds.play("pagination.previous");
            }
            return true;
        }
        if (isInside(mouseX, mouseY, 596, LOG_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE)) {
            if (logPage + 1 < pageCount) {
                logPage++;
                TrainerGuiSounds.play("pagination.next");
            }
            return true;
        }
        return true;
    }

    /**
     * Checks the listing locally before sending: a selected item, no pending request, a non-blank
     * price, and a quantity from 1 up to the stack's method_7914 value.
     */
    private void saveListing() {
        class_1799 selected = selectedListingStack();
        int quantity;
        try {
            quantity = Integer.parseInt(quantityInput);
        } catch (NumberFormatException ignored) {
            quantity = -1;
        }
        // An empty or non-numeric quantity parses to -1 and fails the range test; the price is
        // only checked for being non-blank here.
        if (waitingForServer || selected.method_7960() || quantity < 1 || quantity > selected.method_7914() || priceInput.isBlank()) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        waitingForServer = true;
        TrainerGuiSounds.play("shop.save");
        send("save_listing", -1, quantity, priceInput);
    }

    /**
     * Does nothing when the requested mode equals payload.mode() ignoring case, so re-clicking the
     * current mode sends nothing.
     */
    private void setShopMode(String mode) {
        if (waitingForServer || mode == null || mode.equalsIgnoreCase(payload.mode())) {
            return;
        }
        waitingForServer = true;
        TrainerGuiSounds.play("shop.select");
        send("set_mode", -1, -1, mode);
    }

    /**
     * Previews what is received after the transaction tax: with price 10 and tax 5, tax = 10*5/100
     * = 0.50 rounded to 2 places, giving a net of 9.5.
     */
    private class_2561 netPricePreview() {
        try {
            BigDecimal gross = new BigDecimal(priceInput.trim());
            if (gross.compareTo(BigDecimal.ZERO) <= 0) {
                return null;
            }
            // The tax percent is clamped to 0..100, so a negative value shows no tax and a value
            // above 100 acts as 100.
            BigDecimal percent = new BigDecimal(payload.transactionTaxPercent())
                    .max(BigDecimal.ZERO).min(new BigDecimal("100"));
            // Division by 100 always terminates, so the exact divide cannot throw; the tax is
            // capped at the gross price.
            BigDecimal tax = gross.multiply(percent).divide(new BigDecimal("100"))
                    .setScale(2, RoundingMode.HALF_UP)
                    .min(gross)
                    .max(BigDecimal.ZERO)
                    .stripTrailingZeros();
            BigDecimal net = gross.subtract(tax).max(BigDecimal.ZERO).stripTrailingZeros();
            String key = isBuyMode()
                    ? "screen.ralrovio.player_shop.seller_receives_after_tax"
                    : "screen.ralrovio.player_shop.you_receive_after_tax";
            return class_2561.method_43469(key, class_2561.method_43470(formatConfiguredPrice(net)),
                    percent.stripTrailingZeros().toPlainString());
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Fills the server's price template; %price% and %amount% both receive the same plain-text
     * number, and a zero value is written as "0".
     */
    private String formatConfiguredPrice(BigDecimal value) {
        BigDecimal safe = value == null ? BigDecimal.ZERO : value.stripTrailingZeros();
        String amount = safe.compareTo(BigDecimal.ZERO) == 0 ? "0" : safe.toPlainString();
        return payload.priceFormat()
                .replace("%price%", amount)
                .replace("%amount%", amount)
                .replace("%currency%", payload.currency())
                .replace("%symbol%", payload.currencySymbol());
    }

    private void depositFunds() {
        sendFundsAction("deposit_funds");
    }

    private void withdrawFunds() {
        sendFundsAction("withdraw_funds");
    }

    /**
     * Withdraw-all needs no typed amount, only ownership, a balance other than "0" and no pending
     * request.
     */
    private void withdrawAllFunds() {
        if (waitingForServer || !payload.owner() || "0".equals(payload.balanceRaw())) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        waitingForServer = true;
        TrainerGuiSounds.play("shop.save");
        send("withdraw_all_funds", -1, -1, "");
    }

    /**
     * Two-step removal: the first valid click arms the confirmation, the second sends remove_shop.
     */
    private void removeShop() {
        if (waitingForServer || !payload.owner() || !"0".equals(payload.balanceRaw())) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        // Arming only plays a sound and changes the button label; nothing is sent yet.
        if (!removeShopConfirmation) {
            removeShopConfirmation = true;
            TrainerGuiSounds.play("shop.select");
            return;
        }
        waitingForServer = true;
        TrainerGuiSounds.play("shop.remove");
        send("remove_shop", -1, -1, "");
    }

    /**
     * Deposit and withdraw share this path and send the raw amount text; the caller picks the
     * action name.
     */
    private void sendFundsAction(String action) {
        if (balanceInput.isBlank() || waitingForServer || !payload.owner()) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        waitingForServer = true;
        TrainerGuiSounds.play("shop.save");
        send(action, -1, -1, balanceInput);
    }

    /**
     * Sends the typed name; completion from suggestions happens only through the key with code
     * 258.
     */
    private void addManager() {
        if (managerInput.isBlank() || waitingForServer) {
            TrainerGuiSounds.play("shop.error");
            return;
        }
        waitingForServer = true;
        TrainerGuiSounds.play("shop.add");
        send("add_manager", -1, -1, managerInput);
    }

    /**
     * Every packet carries the shop position; for save_listing the selected catalog id and the
     * live inventory slot of the template stack replace the defaults.
     */
    private void send(String action, int slot, int amount, String value) {
        // Other actions send an empty item id, and all calls shown pass -1 as slot.
        String itemId = "save_listing".equals(action) && selectedItemId != null ? selectedItemId.toString() : "";
        int inventorySlot = "save_listing".equals(action) && !selectedInventoryStack.method_7960()
                ? selectedInventorySlot() : slot;
        ClientPlayNetworking.send(new PlayerShopActionPayload(payload.pos(), action, inventorySlot, amount, value, itemId));
    }

    /**
     * Resolves what the listing editor shows: the live inventory stack for an inventory selection
     * (empty if it is no longer in the inventory), else the catalog stack for the selected id,
     * else the shop's current listing.
     */
    private class_1799 selectedListingStack() {
        if (!selectedInventoryStack.method_7960()) {
            int slot = selectedInventorySlot();
            if (slot >= 0 && field_22787 != null && field_22787.field_1724 != null) {
                return field_22787.field_1724.method_31548().method_5438(slot).method_7972();
            }
            return class_1799.field_8037;
        }
        if (selectedItemId != null) {
            for (ItemEntry entry : itemCatalog) {
                if (entry.id().equals(selectedItemId)) {
                    return entry.stack();
                }
            }
        }
        return payload.listing();
    }

    /**
     * Returns the first of inventory slots 0 to 35 whose stack matches the template through
     * method_31577, or -1 when nothing matches or no player is available.
     */
    private int selectedInventorySlot() {
        if (selectedInventoryStack.method_7960() || field_22787 == null || field_22787.field_1724 == null) {
            return -1;
        }
        // Only these 36 slots are searched, the same range buildInventoryEntries lists.
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = field_22787.field_1724.method_31548().method_5438(slot);
            if (class_1799.method_31577(stack, selectedInventoryStack)) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Switching source resets the page and the search text, because the two lists differ in length
     * and content.
     */
    private void setPickerSource(PickerSource source) {
        if (source == null || pickerSource == source) {
            return;
        }
        pickerSource = source;
        inventoryPage = 0;
        itemSearchInput = "";
        focusedField = InputField.NONE;
        selectAll = false;
        TrainerGuiSounds.play("shop.tab");
    }

    /**
     * Handles the picker pager buttons; returns true for a click on either button even at the
     * first or last page so the click does not reach the cards.
     */
    private boolean handleInventoryPageClick(int mouseX, int mouseY) {
        int pageCount = inventoryPageCount(filteredItemEntries().size());
        if (isInside(mouseX, mouseY, INVENTORY_PAGE_PREVIOUS_X, INVENTORY_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE)) {
            if (inventoryPage > 0) {
                inventoryPage--;
                TrainerGuiSounds.play("pagination.previous");
            }
            return true;
        }
        if (isInside(mouseX, mouseY, INVENTORY_PAGE_NEXT_X, INVENTORY_PAGE_Y, INVENTORY_PAGE_BUTTON_SIZE, INVENTORY_PAGE_BUTTON_SIZE)) {
            if (inventoryPage + 1 < pageCount) {
                inventoryPage++;
                TrainerGuiSounds.play("pagination.next");
            }
            return true;
        }
        return false;
    }

    /**
     * Maps a click to a card on the current page, or null for a gap, an empty card position or a
     * click outside the strip.
     */
    private ItemEntry itemEntryAt(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, INVENTORY_X, INVENTORY_Y, INVENTORY_CARD_WIDTH * INVENTORY_ENTRIES_PER_PAGE + (INVENTORY_ENTRIES_PER_PAGE - 1) * (INVENTORY_CARD_STRIDE - INVENTORY_CARD_WIDTH), INVENTORY_CARD_HEIGHT)) {
            return null;
        }
        // Example: x 350 gives (350-62)/112 = 2 and is left of 62+224+106 = 392, so card 2; x 396
        // also gives card 2 but lies in the gap and returns null.
        int card = (mouseX - INVENTORY_X) / INVENTORY_CARD_STRIDE;
        if (card < 0 || card >= INVENTORY_ENTRIES_PER_PAGE || mouseX >= INVENTORY_X + card * INVENTORY_CARD_STRIDE + INVENTORY_CARD_WIDTH) {
            return null;
        }
        List<ItemEntry> entries = filteredItemEntries();
        int index = inventoryPage * INVENTORY_ENTRIES_PER_PAGE + card;
        return index < entries.size() ? entries.get(index) : null;
    }

    /**
     * Lists every registered item whose default stack passes
     * PlayerShopBlockEntity.isAllowedShopItem, with lower-case search text made of the display
     * name and the id.
     */
    private List<ItemEntry> buildItemCatalog() {
        List<ItemEntry> entries = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            class_1792 item = class_7923.field_41178.method_10223(id);
            class_1799 stack = item.method_7854().method_7972();
            if (!PlayerShopBlockEntity.isAllowedShopItem(stack)) {
                continue;
            }
            String searchText = (stack.method_7964().getString() + " " + id).toLowerCase(Locale.ROOT);
            entries.add(new ItemEntry(id, stack, searchText, -1, -1));
        }
        // Sorted by display name ignoring case, with the id string breaking ties so the order is
        // stable; the returned list is unmodifiable.
        entries.sort(Comparator.comparing((ItemEntry entry) -> entry.stack().method_7964().getString(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.id().toString()));
        return List.copyOf(entries);
    }

    /**
     * The inventory list is rebuilt on every call, so it always reflects the current inventory; a
     * non-empty query keeps entries whose search text contains it.
     */
    private List<ItemEntry> filteredItemEntries() {
        List<ItemEntry> entries = pickerSource == PickerSource.INVENTORY ? buildInventoryEntries() : itemCatalog;
        String query = itemSearchInput.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return entries;
        }
        return entries.stream().filter(entry -> entry.searchText().contains(query)).toList();
    }

    /**
     * Groups the 36 inventory slots into one entry per kind of stack that method_31577 matches,
     * keeping the first slot and summing counts.
     */
    private List<ItemEntry> buildInventoryEntries() {
        if (field_22787 == null || field_22787.field_1724 == null) {
            return List.of();
        }
        List<ItemEntry> entries = new ArrayList<>();
        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = field_22787.field_1724.method_31548().method_5438(slot);
            if (!PlayerShopBlockEntity.isAllowedShopItem(stack)) {
                continue;
            }
            // Example: 20 matching items in slot 3 and 40 in slot 10 give one entry with
            // inventorySlot 3 and availableCount 60.
            int matchingIndex = -1;
            for (int index = 0; index < entries.size(); index++) {
                if (class_1799.method_31577(entries.get(index).stack(), stack)) {
                    matchingIndex = index;
                    break;
                }
            }
            if (matchingIndex >= 0) {
                ItemEntry existing = entries.get(matchingIndex);
                entries.set(matchingIndex, new ItemEntry(existing.id(), existing.stack(), existing.searchText(),
                        existing.inventorySlot(), existing.availableCount() + stack.method_7947()));
            } else {
                class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
                class_1799 displayStack = stack.method_7972();
                String searchText = (displayStack.method_7964().getString() + " " + id).toLowerCase(Locale.ROOT);
                entries.add(new ItemEntry(id, displayStack, searchText, slot, stack.method_7947()));
            }
        }
        return entries;
    }

    /**
     * Ceiling division with a minimum of one page: 0 or 5 entries give 1 page, 6 entries give 2.
     */
    private int inventoryPageCount(int entryCount) {
        return Math.max(1, (entryCount + INVENTORY_ENTRIES_PER_PAGE - 1) / INVENTORY_ENTRIES_PER_PAGE);
    }

    private void clampInventoryPage(int entryCount) {
        inventoryPage = Math.max(0, Math.min(inventoryPage, inventoryPageCount(entryCount) - 1));
    }

    /**
     * Appends filtered text to the focused field, replacing it when everything is selected, and
     * cuts the result to the field's limit: 18 for amounts and quantity, 16 for names, 64 for
     * search.
     */
    private void appendToFocused(String raw) {
        String filtered = sanitize(raw, focusedField);
        if (filtered.isEmpty()) {
            return;
        }
        String base = selectAll ? "" : focusedValue();
        int maxLength = switch (focusedField) {
            case PRICE -> 18;
            case BALANCE -> 18;
            case MANAGER -> 16;
            case ITEM_SEARCH -> 64;
            default -> 18;
        };
        // Example: a 17-character price plus "89" is cut to 18 characters, dropping the final "9".
        setFocusedValue((base + filtered).substring(0, Math.min(maxLength, base.length() + filtered.length())));
        selectAll = false;
    }

    /**
     * Per-field character filter: search keeps any non-control character, names keep letters,
     * digits and '_', quantity keeps digits, and every other field keeps digits, '.' and ','.
     */
    private String sanitize(String value, InputField field) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            if (field == InputField.ITEM_SEARCH) {
                if (!Character.isISOControl(character)) {
                    result.append(character);
                }
            } else if (field == InputField.MANAGER) {
                if (character == '_' || Character.isLetterOrDigit(character)) {
                    result.append(character);
                }
            } else if (field == InputField.QUANTITY) {
                if (Character.isDigit(character)) {
                    result.append(character);
                }
            } else if (Character.isDigit(character) || character == '.' || character == ',') {
                result.append(character);
            }
        }
        return result.toString();
    }

    /**
     * Focusing selects the whole value so the first keystroke replaces the previous entry.
     */
    private void focus(InputField field) {
        focusedField = field;
        selectAll = true;
        TrainerGuiSounds.play("shop.field");
    }

    /**
     * Listing focus cycles PRICE, QUANTITY, ITEM_SEARCH and back to PRICE; the other views have a
     * single field, which is simply focused again.
     */
    private void cycleFocus() {
        if (view == View.LISTING) {
            InputField field = switch (focusedField) {
                case PRICE -> InputField.QUANTITY;
                case QUANTITY -> InputField.ITEM_SEARCH;
                default -> InputField.PRICE;
            };
            focus(field);
        } else if (view == View.BALANCE) {
            focus(InputField.BALANCE);
        } else if (view == View.MANAGERS) {
            focus(InputField.MANAGER);
        }
    }

    private String focusedValue() {
        return switch (focusedField) {
            case NONE -> "";
            case PRICE -> priceInput;
            case QUANTITY -> quantityInput;
            case BALANCE -> balanceInput;
            case MANAGER -> managerInput;
            case ITEM_SEARCH -> itemSearchInput;
        };
    }

    /**
     * Changing the search text returns the picker to its first page, since the filtered list
     * changes.
     */
    private void setFocusedValue(String value) {
        switch (focusedField) {
            case PRICE -> priceInput = value;
            case QUANTITY -> quantityInput = value;
            case BALANCE -> balanceInput = value;
            case MANAGER -> managerInput = value;
            // Resetting the page here keeps the stored page index valid for the new result list.
            case ITEM_SEARCH -> {
                itemSearchInput = value;
                inventoryPage = 0;
            }
            default -> {
            }
        }
    }

    /**
     * Replaces the typed name with the completion shown in the field; returns false when there is
     * nothing to complete.
     */
    private boolean applyManagerSuggestion() {
        String match = matchingManagerName(managerInput.trim());
        if (match.isEmpty()) {
            return false;
        }
        managerInput = match;
        selectAll = false;
        TrainerGuiSounds.play("shop.select");
        return true;
    }

    /**
     * Finds the first suggestion, in payload order, that starts with the typed text ignoring case;
     * returns "" when the typed text already equals a suggestion, so a full name shows no
     * completion.
     */
    private String matchingManagerName(String typedName) {
        if (typedName == null || typedName.isEmpty()) {
            return "";
        }
        // This first pass stops completion once the name is complete, even when a longer
        // suggestion shares the same prefix.
        for (String suggestion : payload.suggestions()) {
            if (suggestion.equalsIgnoreCase(typedName)) {
                return "";
            }
        }
        for (String suggestion : payload.suggestions()) {
            if (suggestion.toLowerCase(Locale.ROOT).startsWith(typedName.toLowerCase(Locale.ROOT))) {
                return suggestion;
            }
        }
        return "";
    }

    /**
     * Tabs in fixed order LISTING, STOCK, BALANCE, MANAGERS, LOG, each gated by a permission flag;
     * BUY is never a tab, and a visitor with no rights gets an empty list and no tab row.
     */
    private List<View> visibleTabs() {
        List<View> tabs = new ArrayList<>();
        if (payload.canManage()) {
            tabs.add(View.LISTING);
            tabs.add(View.STOCK);
        }
        if (payload.owner()) {
            tabs.add(View.BALANCE);
        }
        if (payload.canEditManagers()) {
            tabs.add(View.MANAGERS);
        }
        if (payload.canManage()) {
            tabs.add(View.LOG);
        }
        return tabs;
    }

    /**
     * Maps a requested view to one the payload allows: BUY and STOCK become LISTING for managers
     * and BUY otherwise, and views needing missing rights fall back the same way.
     */
    private View allowedView(View requested) {
        if (requested == View.BUY) {
            return payload.canManage() ? View.LISTING : View.BUY;
        }
        if (requested == View.STOCK) {
            return payload.canManage() ? View.LISTING : View.BUY;
        }
        if (requested == View.MANAGERS && !payload.canEditManagers()) {
            return payload.canManage() ? View.LISTING : View.BUY;
        }
        if (requested == View.BALANCE && !payload.owner()) {
            return payload.canManage() ? View.LISTING : View.BUY;
        }
        if (requested == View.LOG && !payload.canManage()) {
            return payload.canManage() ? View.LISTING : View.BUY;
        }
        // A plain visitor asking for LISTING ends up in BUY, so the editor is never shown without
        // canManage.
        if ((requested == View.LISTING || requested == View.STOCK) && !payload.canManage()) {
            return View.BUY;
        }
        return requested;
    }

    /**
     * Ceiling division by six with at least one page: 6 managers give 1 page, 7 give 2.
     */
    private int managerPageCount() {
        return Math.max(1, (payload.managers().size() + 5) / 6);
    }

    private void clampManagerPage() {
        managerPage = Math.max(0, Math.min(managerPage, managerPageCount() - 1));
    }

    private int logPageCount() {
        return Math.max(1, (payload.logs().size() + LOG_ENTRIES_PER_PAGE - 1) / LOG_ENTRIES_PER_PAGE);
    }

    private void clampLogPage() {
        logPage = Math.max(0, Math.min(logPage, logPageCount() - 1));
    }

    private class_2561 titleText() {
        return switch (view) {
            case BUY -> class_2561.method_43471("screen.ralrovio.player_shop.storefront");
            case LISTING -> class_2561.method_43471("screen.ralrovio.player_shop.edit_listing");
            case STOCK -> class_2561.method_43471("screen.ralrovio.player_shop.manage_stock");
            case BALANCE -> class_2561.method_43471("screen.ralrovio.player_shop.manage_balance");
            case MANAGERS -> class_2561.method_43471("screen.ralrovio.player_shop.manage_team");
            case LOG -> class_2561.method_43471("screen.ralrovio.player_shop.manage_log");
        };
    }

    /**
     * The mode string is compared ignoring case; anything other than "BUY", including null, counts
     * as sell mode.
     */
    private boolean isBuyMode() {
        return "BUY".equalsIgnoreCase(payload.mode());
    }

    /**
     * Null-tolerant check used by the constructor and applyPayload to decide whether a request is
     * still pending.
     */
    private static boolean isProcessing(String status) {
        return status != null && status.endsWith("processing");
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    /**
     * Draws the whole texture stretched into the target rectangle; the two size arguments must be
     * the full source size.
     */
    private void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Nine-slice drawing: corners keep a fixed border of up to 6 units, edges stretch in one
     * direction and the centre in both, so the rounded pill works at any size.
     */
    private void drawPillTexture(class_332 context, int x, int y, int width, int height, boolean highlighted) {
        class_2960 texture = highlighted ? PILL_HOVER : PILL;
        int textureWidth = highlighted ? 270 : 262;
        int textureHeight = highlighted ? 89 : 80;
        int sourceBorder = highlighted ? 13 : 12;
        // Borders shrink for tiny buttons: a height of 10 gives 5-unit borders and no middle band.
        int targetBorderX = Math.min(6, width / 2);
        int targetBorderY = Math.min(6, height / 2);

        int sourceCenterWidth = textureWidth - sourceBorder * 2;
        int sourceCenterHeight = textureHeight - sourceBorder * 2;
        int targetCenterWidth = Math.max(0, width - targetBorderX * 2);
        int targetCenterHeight = Math.max(0, height - targetBorderY * 2);

        drawTextureRegion(context, texture, x, y, targetBorderX, targetBorderY, 0, 0, sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y, targetCenterWidth, targetBorderY, sourceBorder, 0, sourceCenterWidth, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y, targetBorderX, targetBorderY, textureWidth - sourceBorder, 0, sourceBorder, sourceBorder, textureWidth, textureHeight);

        drawTextureRegion(context, texture, x, y + targetBorderY, targetBorderX, targetCenterHeight, 0, sourceBorder, sourceBorder, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y + targetBorderY, targetCenterWidth, targetCenterHeight, sourceBorder, sourceBorder, sourceCenterWidth, sourceCenterHeight, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y + targetBorderY, targetBorderX, targetCenterHeight, textureWidth - sourceBorder, sourceBorder, sourceBorder, sourceCenterHeight, textureWidth, textureHeight);

        drawTextureRegion(context, texture, x, y + height - targetBorderY, targetBorderX, targetBorderY, 0, textureHeight - sourceBorder, sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y + height - targetBorderY, targetCenterWidth, targetBorderY, sourceBorder, textureHeight - sourceBorder, sourceCenterWidth, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y + height - targetBorderY, targetBorderX, targetBorderY, textureWidth - sourceBorder, textureHeight - sourceBorder, sourceBorder, sourceBorder, textureWidth, textureHeight);
    }

    /**
     * Zero or negative sizes are skipped, which happens when a button is no larger than its two
     * borders.
     */
    private void drawTextureRegion(class_332 context, class_2960 texture, int x, int y, int width, int height, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0 || regionWidth <= 0 || regionHeight <= 0) {
            return;
        }
        context.method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    /**
     * Darkens inactive arrows to 45% of their tint through the shader colour, with a base tint of
     * 1.5 for the left arrow and 1.0 for the right.
     */
    private void drawDirectionalArrow(class_332 context, boolean pointsLeft, boolean active, int x, int y, int width, int height) {
        float normalizedTint = pointsLeft ? 1.5F : 1.0F;
        float tint = active ? normalizedTint : normalizedTint * 0.45F;
        RenderSystem.setShaderColor(tint, tint, tint, 1.0F);
        drawTexture(context, pointsLeft ? PAGE_ARROW_LEFT : PAGE_ARROW_RIGHT, x, y, width, height, 16, 24);
        // The shader colour is global, so it is reset to white before any later drawing.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Items draw at 16 units, so the pose is scaled by size/16 (52 gives 3.25) and shifted 20
     * units in depth above the card texture beneath.
     */
    private void drawItemScaled(class_332 context, class_1799 stack, int centerX, int y, int size) {
        float scale = size / 16.0F;
        context.method_51448().method_22903();
        // The x offset turns the centre coordinate into the left edge of the scaled icon.
        context.method_51448().method_46416(centerX - size / 2.0F, y, 20.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    /**
     * Four 1-unit rectangles drawn inside the given box.
     */
    private void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(field_22793, formatted(text), x, y, color, false);
    }

    private void drawScaledText(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        class_2561 displayed = formatted(text);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(field_22793, displayed, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        class_2561 displayed = formatted(text);
        context.method_51439(field_22793, displayed, centerX - field_22793.method_27525(displayed) / 2, y, color, false);
    }

    /**
     * Convenience overload with a maximum scale of 1.
     */
    private void drawCenteredFitted(class_332 context, class_2561 text, int centerX, int y, int width, int height, int color) {
        drawCenteredFitted(context, text, centerX, y, width, height, color, 1.0F);
    }

    private void drawCenteredFitted(class_332 context, class_2561 text, int centerX, int y, int width, int height, int color, float maximumScale) {
        class_5348 displayed = formatted(text);
        int textWidth = Math.max(1, field_22793.method_27525(displayed));
        // Scale shrinks the text to fit the width minus 4 but never below 0.55: width 165 with
        // text 200 wide gives 161/200 = 0.805.
        float scale = Math.min(Math.max(0.55F, maximumScale), Math.max(0.55F, (width - 4) / (float) textWidth));
        // Vertical centring uses the scaled line height from field_24289, so smaller text stays in
        // the middle of the box.
        int scaledHeight = Math.round(field_22793.field_24289 * scale);
        class_5481 ordered = class_2477.method_10517().method_30934(displayed);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - textWidth * scale / 2.0F, y + (height - scaledHeight) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51430(field_22793, ordered, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private class_2561 formatted(class_2561 text) {
        return ClientMiniMessageUtils.toNative(text);
    }

    /**
     * Removes leading characters one at a time until the text fits, so the right end stays
     * visible.
     */
    private String trimFromLeft(String value, int width) {
        if (field_22793.method_1727(value) <= width) {
            return value;
        }
        String result = value;
        while (!result.isEmpty() && field_22793.method_1727(result) > width) {
            result = result.substring(1);
        }
        return result;
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Picks the layout scale: 2 divided by the game's GUI scale, reduced when the window minus a
     * 4-unit margin per side cannot hold 690x414; with a game scale of 3 and a 640x360 window the
     * target 0.667 is below 632/690 and 352/414, so 0.667 is used.
     */
    private double guiScale() {
        double availableWidth = Math.max(1, field_22789 - FRAME_Y * 2);
        double availableHeight = Math.max(1, field_22790 - FRAME_Y * 2);
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        double targetScale = TARGET_MINECRAFT_GUI_SCALE / Math.max(1.0, minecraftGuiScale);
        // Scale the complete shop interface together whenever the available viewport is smaller than the ideal size.
        return Math.min(targetScale, Math.min(availableWidth / BASE_WIDTH, availableHeight / BASE_HEIGHT));
    }

    /**
     * Centres the scaled layout horizontally; guiY does the same vertically.
     */
    private int guiX() {
        return (int) Math.round((field_22789 - BASE_WIDTH * guiScale()) / 2.0D);
    }

    private int guiY() {
        return (int) Math.round((field_22790 - BASE_HEIGHT * guiScale()) / 2.0D);
    }

    /**
     * Inverse of the draw transform; flooring makes positions just left of or above the origin
     * negative rather than 0.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    /**
     * Local-to-screen conversion used only for the field clip rectangle.
     */
    private int screenX(int localX) {
        return (int) Math.floor(guiX() + localX * guiScale());
    }

    private int screenY(int localY) {
        return (int) Math.floor(guiY() + localY * guiScale());
    }

    /**
     * Screen views; each carries the translation key used as its tab label.
     */
    private enum View {
        BUY("screen.ralrovio.player_shop.tab.shop"),
        LISTING("screen.ralrovio.player_shop.tab.listing"),
        STOCK("screen.ralrovio.player_shop.tab.stock"),
        BALANCE("screen.ralrovio.player_shop.tab.balance"),
        MANAGERS("screen.ralrovio.player_shop.tab.managers"),
        LOG("screen.ralrovio.player_shop.tab.log");

        private final String translationKey;

        View(String translationKey) {
            this.translationKey = translationKey;
        }

        /**
         * A null or unknown view name from the payload falls back to BUY, which allowedView may
         * then redirect.
         */
        private static View from(String value) {
            try {
                return valueOf(value == null ? "BUY" : value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return BUY;
            }
        }
    }

    /**
     * Text inputs with the translation key shown while they are empty; NONE has no field and an
     * empty key.
     */
    private enum InputField {
        NONE(""),
        PRICE("screen.ralrovio.player_shop.price_placeholder"),
        QUANTITY("screen.ralrovio.player_shop.quantity_placeholder"),
        BALANCE("screen.ralrovio.player_shop.balance_placeholder"),
        MANAGER("screen.ralrovio.player_shop.player_placeholder"),
        ITEM_SEARCH("screen.ralrovio.player_shop.item_search_placeholder");

        private final String placeholderKey;

        InputField(String placeholderKey) {
            this.placeholderKey = placeholderKey;
        }
    }

    /**
     * Which list the item picker shows: the fixed registry catalog or the player's current
     * inventory.
     */
    private enum PickerSource {
        CATALOG,
        INVENTORY
    }

    /**
     * One picker card: catalog entries use -1 for inventorySlot and availableCount, inventory
     * entries hold the first matching slot and the summed count across all matching slots.
     */
    private record ItemEntry(class_2960 id, class_1799 stack, String searchText, int inventorySlot, int availableCount) {
    }
}
