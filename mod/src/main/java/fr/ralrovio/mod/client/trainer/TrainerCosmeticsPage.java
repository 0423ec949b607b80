/*
 * Client-side cosmetics page of the trainer hub. It switches between an outfits tab, handed
 * wholesale to TrainerWardrobePage, and a cosmetics catalogue that it draws and hit-tests itself.
 * The catalogue is a PlayerCosmeticMenuPayload requested from the server on first open. Every
 * later payload passed to apply() replaces the whole state and clears the loading and pending
 * flags. Left clicks are routed in layers: the purchase confirmation popup first, then the detail
 * modal, then category buttons, the scrollbar and the grid cards. Favorite, equip, purchase and
 * gift clicks send PlayerCosmeticActionPayload packets, and the card state changes only when the
 * next payload arrives. Per-category scroll offsets, the open detail id and the preview rotation
 * are shared by rendering and hit testing, so both go through the same geometry helpers.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.cosmetic.CosmeticPreviewAnimation;
import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.packet.client.PlayerCosmeticActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticMenuPayload;
import fr.ralrovio.mod.common.packet.server.WardrobeMenuPayload;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * Holds all page state in mutable fields. The TrainerHubScreen passed to the constructor is used
 * for scissoring, new-feature marker registration and the overlay layer switch, and it is expected
 * to forward render and input events here.
 */
public final class TrainerCosmeticsPage {
    /**
     * Bounds of the cosmetics content area, in the page's fixed layout coordinates. They are used
     * for guide highlighting and for centring the empty-category message.
     */
    private static final int PANEL_X = 88;
    private static final int PANEL_Y = 79;
    private static final int PANEL_WIDTH = 614;
    private static final int PANEL_HEIGHT = 334;

    /**
     * Category buttons are placed left to right by enum ordinal: x = 102 + ordinal * 148. That
     * puts HATS at 102, MASKS at 250, BACK at 398 and AURA at 546.
     */
    private static final int CATEGORY_START_X = 102;
    private static final int CATEGORY_Y = 87;
    private static final int CATEGORY_WIDTH = 142;
    private static final int CATEGORY_HEIGHT = 26;
    private static final int CATEGORY_GAP = 6;

    /**
     * A card's origin is (121 + column * 188, 124 + row * 111 - scroll). The viewport rectangle, x
     * 114 to 680 and y 120 to 406, clips both card drawing and card hit tests.
     */
    private static final int GRID_X = 121;
    private static final int GRID_Y = 124;
    private static final int GRID_COLUMNS = 3;
    private static final int GRID_VIEWPORT_X = 114;
    private static final int GRID_VIEWPORT_Y = 120;
    private static final int GRID_VIEWPORT_WIDTH = 566;
    private static final int GRID_VIEWPORT_HEIGHT = 286;
    private static final int CARD_WIDTH = 172;
    private static final int CARD_HEIGHT = 102;
    private static final int CARD_HOVER_PADDING = 1;
    /**
     * Horizontal stride: 172 card width plus a 16 px gap gives 188.
     */
    private static final int CARD_STRIDE_X = CARD_WIDTH + 16;
    /**
     * Vertical stride: 102 card height plus a 9 px gap gives 111. catalogueContentHeight uses this
     * to size the scroll range.
     */
    private static final int CARD_STRIDE_Y = CARD_HEIGHT + 9;
    private static final int FAVORITE_BUTTON_SIZE = 18;
    private static final int FAVORITE_BUTTON_RIGHT = 7;
    private static final int FAVORITE_BUTTON_TOP = 6;
    private static final int QUICK_ACTION_BUTTON_WIDTH = 78;
    private static final int QUICK_ACTION_BUTTON_HEIGHT = 18;
    private static final int QUICK_ACTION_BUTTON_BOTTOM = 4;
    /**
     * The scrollbar sits right of the grid viewport at x 687 and spans y 124 to 402. Its click
     * area is widened by 2 px on each side.
     */
    private static final int SCROLLBAR_X = 687;
    private static final int SCROLLBAR_Y = 124;
    private static final int SCROLLBAR_WIDTH = 7;
    private static final int SCROLLBAR_HEIGHT = 278;
    /**
     * Lower bound for the thumb height, so the thumb stays grabbable however long the list grows.
     */
    private static final int SCROLLBAR_MIN_THUMB_HEIGHT = 28;
    /**
     * Pixels scrolled per wheel unit; mouseScrolled multiplies this by the wheel amount.
     */
    private static final int SCROLL_STEP = 42;

    /**
     * Detail modal rectangle. Clicks outside it close the modal, and its close icon sits at x 63 +
     * 614 - 32 = 645.
     */
    private static final int DETAIL_X = 63;
    private static final int DETAIL_Y = 54;
    private static final int DETAIL_WIDTH = 614;
    private static final int DETAIL_HEIGHT = 334;
    private static final int DETAIL_CLOSE_X = DETAIL_X + DETAIL_WIDTH - 32;
    private static final int DETAIL_CLOSE_Y = 61;
    private static final int DETAIL_CLOSE_SIZE = 13;

    /**
     * Preview panel inside the modal. A press anywhere in it starts a rotation drag rather than
     * triggering another control.
     */
    private static final int DETAIL_PREVIEW_X = 78;
    private static final int DETAIL_PREVIEW_Y = 74;
    private static final int DETAIL_PREVIEW_WIDTH = 356;
    private static final int DETAIL_PREVIEW_HEIGHT = 294;
    private static final int DETAIL_PREVIEW_INSET = 6;
    /**
     * Animation buttons form one row: button i starts at x 89 + i * 113. Rendering and
     * handleDetailClick both use this formula, so they must change together.
     */
    private static final int ANIMATION_BUTTON_X = 89;
    private static final int ANIMATION_BUTTON_Y = 120;
    private static final int ANIMATION_BUTTON_WIDTH = 106;
    private static final int ANIMATION_BUTTON_HEIGHT = 22;
    private static final int ANIMATION_BUTTON_GAP = 7;
    /**
     * Info panel holding the description, ownership, equipped and price lines.
     */
    private static final int DETAIL_INFO_X = 447;
    private static final int DETAIL_INFO_Y = 132;
    private static final int DETAIL_INFO_WIDTH = 214;
    private static final int DETAIL_INFO_HEIGHT = 153;
    /**
     * The gift button (y 290 to 316) sits directly above the main action button (y 323 to 361).
     * Both are 202 px wide at x 453, so their hit areas never overlap.
     */
    private static final int DETAIL_ACTION_X = 453;
    private static final int DETAIL_ACTION_Y = 323;
    private static final int DETAIL_GIFT_Y = 290;
    private static final int DETAIL_GIFT_HEIGHT = 26;
    private static final int DETAIL_ACTION_WIDTH = 202;
    private static final int DETAIL_ACTION_HEIGHT = 38;

    /**
     * Purchase confirmation popup. Cancel (x 207 to 363) and confirm (x 377 to 533) share the row
     * starting at y 267.
     */
    private static final int CONFIRMATION_X = 175;
    private static final int CONFIRMATION_Y = 105;
    private static final int CONFIRMATION_WIDTH = 390;
    private static final int CONFIRMATION_HEIGHT = 212;
    private static final int CONFIRMATION_CLOSE_X = 546;
    private static final int CONFIRMATION_CLOSE_Y = 113;
    private static final int CONFIRMATION_CLOSE_SIZE = 13;
    private static final int CONFIRMATION_BUTTON_Y = 267;
    private static final int CONFIRMATION_BUTTON_WIDTH = 156;
    private static final int CONFIRMATION_BUTTON_HEIGHT = 30;
    private static final int CONFIRMATION_CANCEL_X = 207;
    private static final int CONFIRMATION_CONFIRM_X = 377;

    /**
     * resetPreviewRotation restores the yaw to this value. A drag subtracts deltaX * 1.25 from the
     * yaw and adds deltaY * 0.65 to the pitch, and the pitch is clamped to plus or minus 35
     * degrees.
     */
    private static final float PREVIEW_DEFAULT_YAW = 180f;
    private static final float PREVIEW_YAW_SENSITIVITY = 1.25f;
    private static final float PREVIEW_PITCH_SENSITIVITY = 0.65f;
    private static final float PREVIEW_MAX_PITCH = 35f;
    private static final float UI_SCALE = 1.12f;

    private static final int TEXT = -789517;
    private static final int MUTED = -4671304;
    private static final int GOLD = -1061026;
    private static final int GREEN = -10166660;
    private static final int RED = -1349014;

    /**
     * Every texture is resolved by texture() under textures/gui/trainer/. The hover variants are
     * swapped in for hovered controls and also for selected ones.
     */
    private static final class_2960 CATEGORY_BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 CATEGORY_BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 RANK_SLOT = texture("ranks/rangs_slot.png");
    private static final class_2960 RANK_SLOT_HOVER = texture("ranks/rangs_slot_hover.png");
    private static final class_2960 POPUP_BACKGROUND = texture("guilds/guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 POPUP_CLOSE = texture("ranks/popup/popup_icon_close.png");
    private static final class_2960 ACTION_BUTTON = texture("ranks/popup/popup_button_blue.png");
    private static final class_2960 ACTION_BUTTON_HOVER = texture("ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 REMOVE_ACTION_BUTTON = texture("guilds/guild/guild_button_negative.png");
    private static final class_2960 REMOVE_ACTION_BUTTON_HOVER = texture("guilds/guild/guild_button_negative_hover.png");
    private static final class_2960 SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 PREVIEW_BALL = texture("profile/profil_card_ball_background.png");
    private static final class_2960 PLATFORM = texture("profile/platform/platform_base.png");
    private static final class_2960 PLATFORM_SHADOW = texture("profile/platform/platform_shadow.png");

    /**
     * Screen that owns this page.
     */
    private final TrainerHubScreen owner;
    /**
     * Outfits page created with the same owner. apply() also hands it every catalogue payload.
     */
    private final TrainerWardrobePage wardrobe;
    /**
     * True shows the outfits tab, false the cosmetics catalogue. It is forced to true on first
     * open and by prepareForGuide.
     */
    private boolean wardrobeTab = true;
    /**
     * Starts as an empty payload, so entries() can be iterated safely before the first server
     * reply.
     */
    private PlayerCosmeticMenuPayload state = new PlayerCosmeticMenuPayload(List.of());
    /**
     * Shown category. It stays BACK until chooseInitialCategory or a user click picks another.
     */
    private CosmeticCategory selectedCategory = CosmeticCategory.BACK;
    /**
     * Once set, by the first non-empty payload or a category click, later payloads no longer move
     * the selection.
     */
    private boolean categoryChosen;
    /**
     * Guards the one-time tab reset and menu request in open(). close() clears it, so the next
     * open requests again.
     */
    private boolean opened;
    /**
     * True from requestMenu until the next apply. While set, catalogue actions are disabled and
     * the empty grid shows the loading text.
     */
    private boolean loading;
    /**
     * Set by sendAction and cleared only by apply or close, so at most one equip, unequip or
     * purchase is in flight at a time.
     */
    private boolean actionPending;
    /**
     * Scroll offset per category, so switching categories keeps each list's position. Values are
     * kept within 0 to that category's maxScroll.
     */
    private final EnumMap<CosmeticCategory, Integer> catalogueScrolls = new EnumMap<>(CosmeticCategory.class);
    private boolean scrollbarDragging;
    /**
     * Distance from the thumb's top to the point where it was grabbed, so the thumb does not jump
     * under the cursor while dragging.
     */
    private int scrollbarDragOffsetY;
    /**
     * Non-blank while a favorite toggle awaits the server. It blocks further toggles and dims that
     * card's star.
     */
    private String pendingFavoriteId = "";
    /**
     * Tooltip collected while cards are drawn and painted at the end of render, on top of
     * everything else.
     */
    private List<class_2561> pendingTooltip = List.of();

    /**
     * Id of the cosmetic whose detail modal is open; blank means closed. It is looked up against
     * the current state on each use, so a cosmetic that disappears from a payload closes the
     * modal.
     */
    private String detailCosmeticId = "";
    /**
     * Non-null while the purchase confirmation is showing. It is drawn and handled above the
     * detail modal.
     */
    private PlayerCosmeticMenuPayload.Entry purchaseConfirmation;
    private boolean previewDragging;
    /**
     * Mouse position from the previous drag event. Rotation uses only the difference between
     * events.
     */
    private int lastPreviewDragX;
    private int lastPreviewDragY;
    private float previewYaw = PREVIEW_DEFAULT_YAW;
    private float previewPitch;
    private CosmeticPreviewAnimation previewAnimation = CosmeticPreviewAnimation.IDLE;

    public TrainerCosmeticsPage(TrainerHubScreen owner) {
        this.owner = owner;
        this.wardrobe = new TrainerWardrobePage(owner);
    }

    /**
     * Applies initialState when one is given. Only the first open after construction or close()
     * resets to the outfits tab, opens the wardrobe and requests the menu. A repeated open while
     * already opened only applies state.
     */
    public void open(PlayerCosmeticMenuPayload initialState) {
        if (initialState != null) {
            this.apply(initialState);
        }
        if (!this.opened) {
            this.opened = true;
            this.wardrobeTab = true;
            this.wardrobe.open();
            this.requestMenu();
        }
    }

    /**
     * Clears the transient flags, overlays and drags. The state, selected category and scroll
     * offsets are kept, so reopening shows the previous catalogue until the requested menu
     * arrives.
     */
    public void close() {
        this.opened = false;
        this.loading = false;
        this.actionPending = false;
        this.pendingFavoriteId = "";
        this.pendingTooltip = List.of();

        this.detailCosmeticId = "";
        this.purchaseConfirmation = null;
        this.stopScrollbarDrag();
        this.stopPreviewDrag();
        this.resetPreviewRotation();
    }

    /**
     * Treats every payload as the full catalogue and as the answer to whatever request was
     * pending, which is why all the pending flags are cleared together.
     */
    public void apply(PlayerCosmeticMenuPayload payload) {
        if (payload == null) {
            return;
        }
        // Captured before it is cleared, so the code below can tell that this payload answers a
        // favorite toggle.
        String completedFavoriteId = this.pendingFavoriteId;
        this.state = payload;
        this.wardrobe.applyCatalogue(payload);
        this.loading = false;
        this.actionPending = false;
        this.pendingFavoriteId = "";
        // An open confirmation is dropped, because its entry object comes from the previous
        // payload.
        this.purchaseConfirmation = null;
        this.chooseInitialCategory();

        // Favorites sort first in their category, so the toggled card can move. The scroll of the
        // category holding it is reset to 0; for example, favoriting a card on row 5 moves it into
        // the favorites at the top.
        if (!completedFavoriteId.isBlank()) {
            PlayerCosmeticMenuPayload.Entry updated = this.entryById(completedFavoriteId);
            if (updated != null) {
                this.catalogueScrolls.put(categoryOf(updated), 0);
            }
        }
        // Entry counts may have shrunk, so every category's stored offset is clamped to its new
        // maxScroll.
        this.clampCatalogueScrolls();
        // Closes the detail modal when its cosmetic is no longer in the new state.
        if (!this.detailCosmeticId.isBlank() && this.detailEntry() == null) {
            this.detailCosmeticId = "";
        }
        // Rebuilds the new-feature ancestry for the new entry list.
        this.registerNewFeatureHierarchy();
    }


    /**
     * Registers each category under the profile.cosmetics chain, then each cosmetic under its own
     * category id. This runs on every apply and on every catalogue frame, so newly arrived entries
     * get markers without extra calls.
     */
    public void registerNewFeatureHierarchy() {
        for (CosmeticCategory category : CosmeticCategory.values()) {
            this.owner.registerNewFeatureAncestry(categoryFeatureId(category), "profile.cosmetics", "nav.top.profile", "nav.side.profile");
        }
        for (PlayerCosmeticMenuPayload.Entry entry : this.state.entries()) {
            CosmeticCategory category = categoryOf(entry);
            this.owner.registerNewFeatureAncestry(cosmeticFeatureId(entry.id()), categoryFeatureId(category), "profile.cosmetics", "nav.top.profile", "nav.side.profile");
        }
    }

    /**
     * Wardrobe payloads go straight to the outfits page; the catalogue state is untouched.
     */
    public void applyWardrobe(WardrobeMenuPayload payload) {
        this.wardrobe.apply(payload);
    }

    /**
     * The guide may start only once the catalogue has loaded and the wardrobe reports itself
     * ready.
     */
    public boolean isGuideReady() {
        return !this.loading && this.wardrobe.isGuideReady();
    }

    /**
     * Puts the page into a neutral state for the guide: outfits tab shown, overlays and drags
     * cleared, and the wardrobe positioned on "dressing.current".
     */
    public void prepareForGuide() {
        this.wardrobeTab = true;
        this.detailCosmeticId = "";
        this.purchaseConfirmation = null;
        this.pendingTooltip = List.of();
        this.stopScrollbarDrag();
        this.stopPreviewDrag();
        this.wardrobe.prepareGuideStep("dressing.current");
    }

    public void prepareGuideStep(String target) {
        this.wardrobe.prepareGuideStep(target);
    }

    /**
     * Tab and content bounds are answered here and every other target is delegated to the
     * wardrobe. The tab rectangles must match renderWardrobeTabs: x 462 and 462 + 118 = 580, y 50,
     * 112 by 27.
     */
    public TrainerMenuGuide.Bounds guideTarget(String target) {
        return switch (target) {
            case "dressing.content" -> new TrainerMenuGuide.Bounds(PANEL_X, PANEL_Y, PANEL_WIDTH, PANEL_HEIGHT);
            case "dressing.tabs.outfits" -> new TrainerMenuGuide.Bounds(462, 50, 112, 27);
            case "dressing.tabs.collection" -> new TrainerMenuGuide.Bounds(580, 50, 112, 27);
            case "dressing.back" -> new TrainerMenuGuide.Bounds(PANEL_X, 51, 99, 26);
            default -> this.wardrobe.guideTarget(target);
        };
    }

    /**
     * Typed characters reach only the outfits tab; the catalogue has no text input.
     */
    public boolean charTyped(char chr, int modifiers) {
        return this.wardrobeTab && this.wardrobe.charTyped(chr, modifiers);
    }

    /**
     * Draws two tabs: i = 0 is outfits at x 462, i = 1 is cosmetics at x 580. The active tab
     * always uses the hover texture, and an inactive one switches to it only under the mouse.
     */
    private void renderWardrobeTabs(class_332 context, int mouseX, int mouseY) {
        for (int i = 0; i < 2; i++) {
            int x = 462 + i * 118;
            boolean active = this.wardrobeTab == (i == 0);
            class_2960 texture = active || isInside(mouseX, mouseY, x, 50, 112, 27) ? CATEGORY_BUTTON_HOVER : CATEGORY_BUTTON;
            TrainerMenuButtonRenderer.draw(context, texture, x, 50, 112, 27, 198, 52, 16, 8);
            drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.wardrobe." + (i == 0 ? "outfits" : "cosmetics")), x + 56, 59, 0xFFFFFFFF, 100, 1.05f);
        }
    }

    /**
     * Tabs are drawn on both tabs. The catalogue path then draws the categories and grid, the
     * detail modal at z 600 and the confirmation at z 800, and finally the tooltip.
     */
    public void render(class_332 context, int mouseX, int mouseY, float delta) {
        this.renderWardrobeTabs(context, mouseX, mouseY);
        if (this.wardrobeTab) {
            this.wardrobe.render(context, mouseX, mouseY, delta);
            return;
        }
        // Reset each frame so a tooltip from a star that is no longer hovered disappears. Only
        // renderCatalogue sets it.
        this.pendingTooltip = List.of();
        this.registerNewFeatureHierarchy();
        this.renderCategories(context, mouseX, mouseY);
        this.renderCatalogue(context, mouseX, mouseY, delta);

        PlayerCosmeticMenuPayload.Entry detail = this.detailEntry();
        // The owner's overlay layer is switched on before the modal or popup draws, and only when
        // one of them is showing.
        if (detail != null || this.purchaseConfirmation != null) {
            this.owner.beginDynamicNewFeatureOverlayLayer();
        }
        if (detail != null) {
            this.renderDetailModal(context, mouseX, mouseY, detail);
        }
        if (this.purchaseConfirmation != null) {
            this.renderPurchaseConfirmation(context, mouseX, mouseY);
        }
        // Tooltips are hidden while a modal blocks the grid. Otherwise the tooltip is translated
        // to z 1000 so it draws over the cards.
        if (!this.hasBlockingOverlay() && !this.pendingTooltip.isEmpty()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0f, 0.0f, 1000.0f);
            context.method_51434(this.textRenderer(), this.pendingTooltip, mouseX, mouseY);
            context.method_51448().method_22909();
        }
    }

    /**
     * Routing order matters. Tab buttons come first, then the wardrobe when its tab is active,
     * then the confirmation, the modal, categories, scrollbar, favorite star, quick action and
     * finally the card body.
     */
    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        if (button == 0 && !this.hasBlockingOverlay() && this.handleWardrobeTab(mouseX, mouseY)) {
            return true;
        }
        if (this.wardrobeTab) {
            return this.wardrobe.mouseClicked(mouseX, mouseY, button);
        }
        // Non-left buttons are swallowed only while a modal or popup is open, so they do not fall
        // through to the screen behind.
        if (button != 0) {
            return this.hasBlockingOverlay();
        }
        // While the confirmation is showing it consumes every left click, so nothing reaches the
        // modal beneath it.
        if (this.purchaseConfirmation != null) {
            return this.handlePurchaseConfirmationClick(mouseX, mouseY);
        }
        PlayerCosmeticMenuPayload.Entry detail = this.detailEntry();
        if (detail != null) {
            return this.handleDetailClick(mouseX, mouseY, detail);
        }

        for (CosmeticCategory category : CosmeticCategory.values()) {
            int x = categoryX(category);
            if (isInside(mouseX, mouseY, x, CATEGORY_Y, CATEGORY_WIDTH, CATEGORY_HEIGHT)) {
                this.selectCategory(category);
                return true;
            }
        }
        if (this.handleScrollbarClick(mouseX, mouseY)) {
            return true;
        }
        CatalogueHit hit = this.catalogueHitAt(mouseX, mouseY);
        // The star and the quick action button lie inside the card, so they are tested before the
        // card body; otherwise their clicks would open the detail modal.
        if (hit != null && isInside(mouseX, mouseY,
                favoriteButtonX(hit.x()), favoriteButtonY(hit.y()), FAVORITE_BUTTON_SIZE, FAVORITE_BUTTON_SIZE)) {
            this.toggleFavorite(hit.entry());
            return true;
        }
        if (hit != null && hasQuickActionButton(hit.entry()) && isInside(mouseX, mouseY,
                quickActionButtonX(hit.x()), quickActionButtonY(hit.y()),
                QUICK_ACTION_BUTTON_WIDTH, QUICK_ACTION_BUTTON_HEIGHT)) {
            // The click is consumed even when the button is disabled, so a click during loading
            // does not open the detail modal instead.
            if (!this.loading && !this.actionPending) {
                this.sendAction(hit.entry().equipped() ? "unequip" : "equip", hit.entry());
            }
            return true;
        }
        // Any other click on a card opens its detail modal with the default yaw, zero pitch and
        // the IDLE animation.
        if (hit != null) {
            this.detailCosmeticId = hit.entry().id();
            this.resetPreviewRotation();
            TrainerGuiSounds.play("cosmetics.preview.open");
            return true;
        }
        return false;
    }

    /**
     * Uses the same rectangles as renderWardrobeTabs. Choosing the outfits tab reopens the
     * wardrobe each time.
     */
    private boolean handleWardrobeTab(int mouseX, int mouseY) {
        for (int i = 0; i < 2; i++) {
            if (isInside(mouseX, mouseY, 462 + i * 118, 50, 112, 27)) {
                this.wardrobeTab = i == 0;
                if (this.wardrobeTab) {
                    this.wardrobe.open();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reduced click handler with no favorite or quick-action handling. While an overlay is open
     * every click is consumed. Any click closes the confirmation, and the detail modal closes only
     * on its close icon, whose hit box is enlarged by 2 px per side.
     */
    public boolean editorMouseClicked(int mouseX, int mouseY) {
        if (!this.hasBlockingOverlay() && this.handleWardrobeTab(mouseX, mouseY)) {
            return true;
        }
        if (this.wardrobeTab) {
            return true;
        }
        if (this.purchaseConfirmation != null) {
            this.closePurchaseConfirmation();
            return true;
        }
        if (this.detailEntry() != null) {
            if (isInside(mouseX, mouseY, DETAIL_CLOSE_X - 2, DETAIL_CLOSE_Y - 2,
                    DETAIL_CLOSE_SIZE + 4, DETAIL_CLOSE_SIZE + 4)) {
                this.closeDetail();
            }
            return true;
        }
        for (CosmeticCategory category : CosmeticCategory.values()) {
            int x = categoryX(category);
            if (isInside(mouseX, mouseY, x, CATEGORY_Y, CATEGORY_WIDTH, CATEGORY_HEIGHT)) {
                this.selectCategory(category);
                return true;
            }
        }
        if (this.handleScrollbarClick(mouseX, mouseY)) {
            return true;
        }
        CatalogueHit hit = this.catalogueHitAt(mouseX, mouseY);
        if (hit != null) {
            this.detailCosmeticId = hit.entry().id();
            this.resetPreviewRotation();
            TrainerGuiSounds.play("cosmetics.preview.open");
            return true;
        }
        return false;
    }

    /**
     * On the catalogue tab only the left button drags. Scrollbar dragging has priority over
     * preview rotation.
     */
    public boolean mouseDragged(int mouseX, int mouseY, int button) {
        if (this.wardrobeTab) {
            return this.wardrobe.mouseDragged(mouseX, mouseY, button);
        }
        if (button != 0) {
            return false;
        }
        if (this.scrollbarDragging && !this.hasBlockingOverlay()) {
            this.updateScrollbarDrag(mouseY);
            return true;
        }
        // Rotation continues only while the drag started inside the preview, the detail modal is
        // still open and no confirmation covers it.
        if (!this.previewDragging || this.detailEntry() == null || this.purchaseConfirmation != null) {
            return false;
        }
        int deltaX = mouseX - this.lastPreviewDragX;
        int deltaY = mouseY - this.lastPreviewDragY;
        this.lastPreviewDragX = mouseX;
        this.lastPreviewDragY = mouseY;
        // Example: yaw 180, mouse moves 10 px right and 4 px down. The yaw becomes 180 - 12.5 =
        // 167.5 and the pitch 0 + 2.6 = 2.6. Further downward motion stops at 35.
        this.previewYaw = wrapDegrees(this.previewYaw - deltaX * PREVIEW_YAW_SENSITIVITY);
        this.previewPitch = clamp(this.previewPitch + deltaY * PREVIEW_PITCH_SENSITIVITY, -PREVIEW_MAX_PITCH, PREVIEW_MAX_PITCH);
        return true;
    }

    /**
     * Ends whichever left-button drag is active. It returns false when nothing was being dragged,
     * so the release can propagate.
     */
    public boolean mouseReleased(int button) {
        if (this.wardrobeTab) {
            return this.wardrobe.mouseReleased();
        }
        if (button != 0) return false;
        if (this.scrollbarDragging) {
            this.stopScrollbarDrag();
            return true;
        }
        if (!this.previewDragging) return false;
        this.stopPreviewDrag();
        return true;
    }

    /**
     * Wheel input is ignored on the outfits tab and swallowed while an overlay is open. It scrolls
     * only when there is something to scroll and the cursor is over the grid area.
     */
    public boolean mouseScrolled(int mouseX, int mouseY, double verticalAmount) {
        if (this.wardrobeTab) return false;
        if (this.hasBlockingOverlay()) return true;
        int maxScroll = this.catalogueMaxScroll();
        // The scroll area also covers the scrollbar to the right of the grid
        if (verticalAmount != 0.0 && maxScroll > 0 && isInside(mouseX, mouseY,
                GRID_VIEWPORT_X, GRID_VIEWPORT_Y, 580, GRID_VIEWPORT_HEIGHT)) {
            // Example: amount 1.0 gives 42 px and 0.1 gives round(4.2) = 4. Amount 0.01 rounds to
            // 0 and is raised to 1, so every non-zero notch moves. A positive amount scrolls
            // toward the top.
            int amount = Math.max(1, (int) Math.round(Math.abs(verticalAmount) * SCROLL_STEP));
            this.setCatalogueScroll(this.catalogueScroll() + (verticalAmount > 0 ? -amount : amount));
            return true;
        }
        return false;
    }

    /**
     * Escape closes the confirmation first, then the detail modal. It returns false when neither
     * is open, so the screen can handle the key.
     */
    public boolean keyPressed(int keyCode) {
        if (this.wardrobeTab) {
            return this.wardrobe.keyPressed(keyCode);
        }
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) return false;
        if (this.purchaseConfirmation != null) {
            this.closePurchaseConfirmation();
            return true;
        }
        if (!this.detailCosmeticId.isBlank()) {
            this.closeDetail();
            return true;
        }
        return false;
    }

    /**
     * On the outfits tab this asks the wardrobe. On the catalogue it is true while either the
     * confirmation or the detail modal is open.
     */
    public boolean hasBlockingOverlay() {
        return this.wardrobeTab ? this.wardrobe.hasBlockingOverlay()
                : this.purchaseConfirmation != null || !this.detailCosmeticId.isBlank();
    }

    /**
     * Sends "request_menu" with an empty cosmetic id. loading stays true until the reply reaches
     * apply().
     */
    private void requestMenu() {
        this.loading = true;
        ClientPlayNetworking.send(new PlayerCosmeticActionPayload("request_menu", ""));
    }

    /**
     * Runs on every apply but acts once: it picks the category of the first equipped entry, or
     * else of the first entry. Empty payloads are skipped, so the first non-empty one decides.
     */
    private void chooseInitialCategory() {
        if (this.categoryChosen || this.state.entries().isEmpty()) return;
        PlayerCosmeticMenuPayload.Entry preferred = this.state.entries().stream()
                .filter(PlayerCosmeticMenuPayload.Entry::equipped)
                .findFirst()
                .orElse(this.state.entries().getFirst());
        this.selectedCategory = categoryOf(preferred);
        this.categoryChosen = true;
    }

    /**
     * The new category's stored scroll is re-clamped, because entries may have changed since it
     * was last shown.
     */
    private void selectCategory(CosmeticCategory category) {
        if (category == null) return;
        this.selectedCategory = category;
        this.categoryChosen = true;
        this.stopScrollbarDrag();
        this.setCatalogueScroll(this.catalogueScroll());
        TrainerGuiSounds.play("cosmetics.category");
    }

    private List<PlayerCosmeticMenuPayload.Entry> categoryEntries() {
        return this.categoryEntries(this.selectedCategory);
    }

    /**
     * Filters by category, then sorts favorites first. List.sort is stable, so the server order is
     * kept within the favorite and non-favorite groups. The list is rebuilt on every call, several
     * times per frame.
     */
    private List<PlayerCosmeticMenuPayload.Entry> categoryEntries(CosmeticCategory category) {
        List<PlayerCosmeticMenuPayload.Entry> entries = new ArrayList<>();
        for (PlayerCosmeticMenuPayload.Entry entry : this.state.entries()) {
            if (categoryOf(entry) == category) entries.add(entry);
        }
        entries.sort((left, right) -> Boolean.compare(right.favorite(), left.favorite()));
        return List.copyOf(entries);
    }

    private int catalogueScroll() {
        return this.catalogueScrolls.getOrDefault(this.selectedCategory, 0);
    }

    /**
     * Always clamps into 0 to maxScroll, so callers may pass any value, including negative ones
     * from the wheel.
     */
    private void setCatalogueScroll(int scroll) {
        this.catalogueScrolls.put(this.selectedCategory, clamp(scroll, 0, this.catalogueMaxScroll()));
    }

    private void clampCatalogueScrolls() {
        for (CosmeticCategory category : CosmeticCategory.values()) {
            int scroll = this.catalogueScrolls.getOrDefault(category, 0);
            this.catalogueScrolls.put(category, clamp(scroll, 0, this.catalogueMaxScroll(category)));
        }
    }

    private int catalogueMaxScroll() {
        return this.catalogueMaxScroll(this.selectedCategory);
    }

    /**
     * Example: 7 entries give 3 rows, 2 * 111 + 102 = 324 px of content. With 282 px treated as
     * visible, maxScroll is 42. Three or fewer rows fit, so maxScroll is 0.
     */
    private int catalogueMaxScroll(CosmeticCategory category) {
        int contentHeight = catalogueContentHeight(this.categoryEntries(category).size());
        int visibleHeight = 282;
        return Math.max(0, contentHeight - visibleHeight);
    }

    /**
     * Checking the viewport first means the clipped-off part of a half-visible card cannot be
     * clicked. It returns the card's on-screen origin along with the entry.
     */
    private CatalogueHit catalogueHitAt(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, GRID_VIEWPORT_X, GRID_VIEWPORT_Y,
                GRID_VIEWPORT_WIDTH, GRID_VIEWPORT_HEIGHT)) {
            return null;
        }
        List<PlayerCosmeticMenuPayload.Entry> entries = this.categoryEntries();
        for (int index = 0; index < entries.size(); index++) {
            int x = gridCardX(index);
            int y = gridCardY(index);
            if (isInside(mouseX, mouseY, x, y, CARD_WIDTH, CARD_HEIGHT)) {
                return new CatalogueHit(entries.get(index), x, y);
            }
        }
        return null;
    }

    /**
     * Ignored while loading, while an action is pending, or while another favorite toggle is
     * unanswered. The star only flips once the next payload arrives through apply.
     */
    private void toggleFavorite(PlayerCosmeticMenuPayload.Entry entry) {
        if (entry == null || this.loading || this.actionPending
                || !this.pendingFavoriteId.isBlank()) {
            return;
        }
        this.pendingFavoriteId = entry.id();
        ClientPlayNetworking.send(new PlayerCosmeticActionPayload(
                entry.favorite() ? "unfavorite" : "favorite", entry.id()));
        TrainerGuiSounds.play("quests.favorite");
    }

    /**
     * Pressing the thumb keeps the grab point. Pressing the track uses half the thumb height as
     * offset, so the thumb centres on the cursor and jumps there immediately. The drag then
     * continues in mouseDragged.
     */
    private boolean handleScrollbarClick(int mouseX, int mouseY) {
        int maxScroll = this.catalogueMaxScroll();
        if (maxScroll <= 0 || !isInside(mouseX, mouseY, SCROLLBAR_X - 2, SCROLLBAR_Y,
                SCROLLBAR_WIDTH + 4, SCROLLBAR_HEIGHT)) {
            return false;
        }
        int thumbHeight = this.scrollbarThumbHeight();
        int thumbY = this.scrollbarThumbY(thumbHeight);
        this.scrollbarDragging = true;
        this.scrollbarDragOffsetY = isInside(mouseX, mouseY, SCROLLBAR_X - 2,
                thumbY, SCROLLBAR_WIDTH + 4, thumbHeight)
                ? mouseY - thumbY
                : thumbHeight / 2;
        this.updateScrollbarDrag(mouseY);
        return true;
    }

    /**
     * Maps the thumb's top, relative to the track, onto the scroll range. Example: maxScroll 42
     * and thumb 242 give a travel of 36; a thumb offset of 18 gives scroll round(42 * 0.5) = 21.
     * Travel is kept at least 1 to avoid dividing by zero.
     */
    private void updateScrollbarDrag(int mouseY) {
        int maxScroll = this.catalogueMaxScroll();
        int thumbHeight = this.scrollbarThumbHeight();
        int travel = Math.max(1, SCROLLBAR_HEIGHT - thumbHeight);
        int thumbOffset = clamp(mouseY - this.scrollbarDragOffsetY - SCROLLBAR_Y, 0, travel);
        this.setCatalogueScroll((int) Math.round(maxScroll * (thumbOffset / (double) travel)));
    }

    private void stopScrollbarDrag() {
        this.scrollbarDragging = false;
        this.scrollbarDragOffsetY = 0;
    }

    /**
     * Thumb height scales with visible over content. Content is floored at 282, so the ratio never
     * exceeds 1. Example: 324 px of content gives round(278 * 282 / 324) = 242.
     */
    private int scrollbarThumbHeight() {
        int visibleHeight = 282;
        int contentHeight = Math.max(visibleHeight,
                catalogueContentHeight(this.categoryEntries().size()));
        return clamp((int) Math.round(SCROLLBAR_HEIGHT * (visibleHeight / (double) contentHeight)),
                SCROLLBAR_MIN_THUMB_HEIGHT, SCROLLBAR_HEIGHT);
    }

    /**
     * Inverse of updateScrollbarDrag. With nothing to scroll the thumb stays at the track's top,
     * and because its height is then 278 it fills the track.
     */
    private int scrollbarThumbY(int thumbHeight) {
        int maxScroll = this.catalogueMaxScroll();
        if (maxScroll <= 0) return SCROLLBAR_Y;
        int travel = SCROLLBAR_HEIGHT - thumbHeight;
        return SCROLLBAR_Y + (int) Math.round(travel * (this.catalogueScroll() / (double) maxScroll));
    }

    /**
     * Rows are ceil(count / 3), and the last row adds only the card height, not the gap. Example:
     * 4 entries give 2 rows, 111 + 102 = 213. Zero or negative counts give 0.
     */
    private static int catalogueContentHeight(int entryCount) {
        int rows = (Math.max(0, entryCount) + GRID_COLUMNS - 1) / GRID_COLUMNS;
        return rows <= 0 ? 0 : (rows - 1) * CARD_STRIDE_Y + CARD_HEIGHT;
    }

    /**
     * Linear search by exact id. A null or blank id returns null without scanning.
     */
    private PlayerCosmeticMenuPayload.Entry entryById(String cosmeticId) {
        if (cosmeticId == null || cosmeticId.isBlank()) return null;
        for (PlayerCosmeticMenuPayload.Entry entry : this.state.entries()) {
            if (entry.id().equals(cosmeticId)) return entry;
        }
        return null;
    }

    private PlayerCosmeticMenuPayload.Entry detailEntry() {
        return this.entryById(this.detailCosmeticId);
    }

    /**
     * Closing the detail modal also discards any confirmation opened from it and stops a rotation
     * drag.
     */
    private void closeDetail() {
        this.stopPreviewDrag();
        this.detailCosmeticId = "";
        this.purchaseConfirmation = null;
        TrainerGuiSounds.play("cosmetics.preview.close");
    }

    /**
     * Each label shows the category's total entry count across the whole state. The selected
     * button uses the hover texture and the brighter text colour. Every button is registered with
     * the owner as a new-feature control at its drawn bounds.
     */
    private void renderCategories(class_332 context, int mouseX, int mouseY) {
        for (CosmeticCategory category : CosmeticCategory.values()) {
            int x = categoryX(category);
            boolean selected = category == this.selectedCategory;
            boolean hovered = isInside(mouseX, mouseY, x, CATEGORY_Y, CATEGORY_WIDTH, CATEGORY_HEIGHT);
            drawArtButton(context, selected || hovered ? CATEGORY_BUTTON_HOVER : CATEGORY_BUTTON, x, CATEGORY_Y,
                    CATEGORY_WIDTH, CATEGORY_HEIGHT, 198, 52);
            long count = this.state.entries().stream().filter(entry -> categoryOf(entry) == category).count();
            class_2561 label = class_2561.method_43469("screen.ralrovio.trainer_hub.cosmetics.category_count",
                    category.label(), count);
            drawCenteredFitted(context, label, x + CATEGORY_WIDTH / 2, CATEGORY_Y + 8,
                    selected ? TEXT : MUTED, CATEGORY_WIDTH - 14, 1.03f);
            this.owner.registerDynamicNewFeatureControl(categoryFeatureId(category), category.label(), x, CATEGORY_Y, CATEGORY_WIDTH, CATEGORY_HEIGHT, true);
        }
    }

    private void renderCatalogue(class_332 context, int mouseX, int mouseY, float delta) {
        List<PlayerCosmeticMenuPayload.Entry> entries = this.categoryEntries();
        if (entries.isEmpty()) {
            // The animated loading text appears only while loading with a completely empty
            // catalogue. Otherwise an empty category shows the empty-category message.
            class_2561 empty = this.loading && this.state.entries().isEmpty()
                    ? this.loadingText()
                    : class_2561.method_43469("screen.ralrovio.trainer_hub.cosmetics.empty_category",
                    this.selectedCategory.label());
            drawCenteredFitted(context, empty, PANEL_X + PANEL_WIDTH / 2, 216,
                    MUTED, PANEL_WIDTH - 80, 1.24f);
            return;
        }

        boolean mouseInViewport = isInside(mouseX, mouseY,
                GRID_VIEWPORT_X, GRID_VIEWPORT_Y,
                GRID_VIEWPORT_WIDTH, GRID_VIEWPORT_HEIGHT);
        // Card drawing is clipped to the viewport. The closing call runs in finally, so it happens
        // even if drawing a card throws.
        this.owner.enableTrainerPageScissor(context, GRID_VIEWPORT_X, GRID_VIEWPORT_Y,
                GRID_VIEWPORT_WIDTH, GRID_VIEWPORT_HEIGHT);
        try {
            for (int index = 0; index < entries.size(); index++) {
                int x = gridCardX(index);
                int y = gridCardY(index);
                // Cards entirely above or below the viewport are skipped.
                if (y + CARD_HEIGHT < GRID_VIEWPORT_Y || y > GRID_VIEWPORT_Y + GRID_VIEWPORT_HEIGHT) continue;
                PlayerCosmeticMenuPayload.Entry entry = entries.get(index);
                boolean hovered = mouseInViewport && isInside(mouseX, mouseY, x, y, CARD_WIDTH, CARD_HEIGHT);
                boolean favoriteHovered = mouseInViewport && isInside(mouseX, mouseY,
                        favoriteButtonX(x), favoriteButtonY(y), FAVORITE_BUTTON_SIZE, FAVORITE_BUTTON_SIZE);
                boolean quickActionHovered = mouseInViewport && hasQuickActionButton(entry) && isInside(mouseX, mouseY,
                        quickActionButtonX(x), quickActionButtonY(y),
                        QUICK_ACTION_BUTTON_WIDTH, QUICK_ACTION_BUTTON_HEIGHT);
                this.renderCatalogueCard(context, entry, x, y, hovered, favoriteHovered, quickActionHovered, delta);
                // The registered control height is cut to the visible part of the card, with a
                // minimum of 1, so markers never extend past the viewport.
                int visibleY = Math.max(y, GRID_VIEWPORT_Y);
                int visibleBottom = Math.min(y + CARD_HEIGHT, GRID_VIEWPORT_Y + GRID_VIEWPORT_HEIGHT);
                this.owner.registerDynamicNewFeatureControl(cosmeticFeatureId(entry.id()), cosmeticName(entry), x, visibleY, CARD_WIDTH, Math.max(1, visibleBottom - visibleY), true);
                // Only recorded here. render() draws it after the modals, and only when none is
                // open.
                if (favoriteHovered) {
                    this.pendingTooltip = List.of(class_2561.method_43471(entry.favorite()
                            ? "screen.ralrovio.trainer_hub.cosmetics.favorite.remove"
                            : "screen.ralrovio.trainer_hub.cosmetics.favorite.add"));
                }
            }
        } finally {
            context.method_44380();
        }
        this.renderCatalogueScrollbar(context);
    }

    /**
     * The hover frame goes first, 1 px larger on every side, so the slot texture covers its
     * centre. Owned entries show the equip or unequip button; all others show status text coloured
     * by equipped, owned or neither.
     */
    private void renderCatalogueCard(class_332 context, PlayerCosmeticMenuPayload.Entry entry,
                                     int x, int y, boolean hovered, boolean favoriteHovered,
                                     boolean quickActionHovered, float delta) {
        if (hovered) {
            drawTexture(context, RANK_SLOT_HOVER,
                    x - CARD_HOVER_PADDING, y - CARD_HOVER_PADDING,
                    CARD_WIDTH + CARD_HOVER_PADDING * 2, CARD_HEIGHT + CARD_HOVER_PADDING * 2,
                    357, 220);
        }
        drawTexture(context, RANK_SLOT, x, y, CARD_WIDTH, CARD_HEIGHT, 343, 204);
        this.renderCatalogueMiniature(context, entry, x, y, delta);
        drawCenteredFitted(context, this.cosmeticName(entry), x + CARD_WIDTH / 2,
                y + 64, TEXT, CARD_WIDTH - 20, 1.18f);
        if (hasQuickActionButton(entry)) {
            this.renderQuickActionButton(context, entry, x, y, quickActionHovered);
        } else {
            drawCenteredFitted(context, this.cosmeticStatus(entry), x + CARD_WIDTH / 2,
                    y + 82, entry.equipped() ? GREEN : (entry.owned() ? GOLD : TEXT),
                    CARD_WIDTH - 18, 1.12f);
        }
        this.renderFavoriteButton(context, entry, x, y, favoriteHovered);
    }

    /**
     * Drawn dimmed and without hover while loading or an action is pending, matching the click
     * guard in mouseClicked. Equipped entries get the removal texture and the unequip label.
     */
    private void renderQuickActionButton(class_332 context, PlayerCosmeticMenuPayload.Entry entry,
                                         int cardX, int cardY, boolean hovered) {
        int x = quickActionButtonX(cardX);
        int y = quickActionButtonY(cardY);
        boolean enabled = !this.loading && !this.actionPending;
        drawTexture(context, actionButtonTexture(entry, hovered && enabled), x, y,
                QUICK_ACTION_BUTTON_WIDTH, QUICK_ACTION_BUTTON_HEIGHT,
                actionButtonTextureWidth(entry), 101);
        drawCenteredFitted(context, class_2561.method_43471(entry.equipped()
                        ? "screen.ralrovio.trainer_hub.cosmetics.unequip"
                        : "screen.ralrovio.trainer_hub.cosmetics.equip"),
                x + QUICK_ACTION_BUTTON_WIDTH / 2, y + 5, enabled ? TEXT : MUTED,
                QUICK_ACTION_BUTTON_WIDTH - 12, 0.92f);
    }

    /**
     * Clips the miniature to the card's top area, 158 by 57 px inset 7 and 5, so the model cannot
     * spill into the name row.
     */
    private void renderCatalogueMiniature(class_332 context, PlayerCosmeticMenuPayload.Entry entry,
                                          int cardX, int cardY, float delta) {
        this.owner.enableTrainerPageScissor(context, cardX + 7, cardY + 5,
                CARD_WIDTH - 14, 57);
        try {
            PlayerCosmeticPreviewRenderer.renderCosmetic(context, entry.id(),
                    cardX + CARD_WIDTH / 2.0f, cardY + 33.0f, 16.0f, delta);
        } finally {
            context.method_44380();
        }
    }

    /**
     * Filled star for favorites and hollow otherwise. The star is dimmed while this entry's
     * favorite request is unanswered.
     */
    private void renderFavoriteButton(class_332 context, PlayerCosmeticMenuPayload.Entry entry,
                                      int cardX, int cardY, boolean hovered) {
        int x = favoriteButtonX(cardX);
        int y = favoriteButtonY(cardY);
        boolean pending = entry.id().equals(this.pendingFavoriteId);
        class_2561 star = class_2561.method_43470(entry.favorite() ? "\u2605" : "\u2606");
        int color = pending ? MUTED : (entry.favorite() || hovered ? -6818 : -2697514);
        drawCenteredFitted(context, star, x + FAVORITE_BUTTON_SIZE / 2,
                y + 3, color, FAVORITE_BUTTON_SIZE - 4, 1.05f);
    }

    /**
     * The track is always drawn. When nothing can scroll, the thumb covers the full track height
     * at its top.
     */
    private void renderCatalogueScrollbar(class_332 context) {
        drawTexture(context, SCROLLBAR_TRACK, SCROLLBAR_X, SCROLLBAR_Y,
                SCROLLBAR_WIDTH, SCROLLBAR_HEIGHT, 13, 595);
        int thumbHeight = this.scrollbarThumbHeight();
        drawTexture(context, SCROLLBAR_THUMB, SCROLLBAR_X,
                this.scrollbarThumbY(thumbHeight), SCROLLBAR_WIDTH, thumbHeight, 13, 160);
    }

    /**
     * Pushes the matrix to z 600 so the modal draws over the grid, and pops it at the end.
     */
    private void renderDetailModal(class_332 context, int mouseX, int mouseY,
                                   PlayerCosmeticMenuPayload.Entry entry) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0f, 0.0f, 600.0f);
        drawTexture(context, POPUP_BACKGROUND, DETAIL_X, DETAIL_Y, DETAIL_WIDTH, DETAIL_HEIGHT, 1228, 668);
        drawTexture(context, POPUP_CLOSE, DETAIL_CLOSE_X, DETAIL_CLOSE_Y,
                DETAIL_CLOSE_SIZE, DETAIL_CLOSE_SIZE, 25, 25);

        this.renderPlayerPreview(context, entry);
        this.renderAnimationControls(context, mouseX, mouseY, entry);
        drawCenteredFitted(context, this.cosmeticName(entry), DETAIL_INFO_X + DETAIL_INFO_WIDTH / 2,
                DETAIL_INFO_Y - 54, TEXT, DETAIL_INFO_WIDTH - 12, 1.48f);
        drawCenteredFitted(context, categoryOf(entry).label(), DETAIL_INFO_X + DETAIL_INFO_WIDTH / 2,
                DETAIL_INFO_Y - 26, GOLD, DETAIL_INFO_WIDTH - 12, 1.12f);

        TrainerMenuPanelRenderer.draw(context, DETAIL_INFO_X, DETAIL_INFO_Y,
                DETAIL_INFO_WIDTH, DETAIL_INFO_HEIGHT, -1439485133);
        int textY = DETAIL_INFO_Y + 10;
        // The description is wrapped and capped at 6 lines with 12 px spacing, so it cannot run
        // into the ownership line at offset 110.
        List<class_5481> description = this.textRenderer()
                .method_1728(this.cosmeticDescription(entry), Math.round(173.21428f));
        for (class_5481 line : description.stream().limit(6L).toList()) {
            this.drawText(context, line, DETAIL_INFO_X + 10, textY, MUTED, 1.12f, false);
            textY += 12;
        }
        // Ownership line: owned, not owned but purchasable, or otherwise the acquisition text
        // explaining how to get the cosmetic.
        class_2561 ownership = entry.owned()
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.owned")
                : entry.purchasable()
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.not_owned")
                : this.acquisitionText(entry);
        if (entry.owned() || entry.purchasable()) {
            this.drawText(context, ownership, DETAIL_INFO_X + 10, DETAIL_INFO_Y + 110,
                    entry.owned() ? GREEN : RED, 1.12f, true);
        } else {
            List<class_5481> acquisitionLines = this.textRenderer()
                    .method_1728(ownership, Math.round(173.21428f));
            List<class_5481> visibleLines = acquisitionLines.stream()
                    .limit(3L)
                    .toList();
            // Acquisition text keeps up to 3 wrapped lines, anchored at the bottom. With 3 lines
            // the first starts 24 px higher, so the last line always sits at offset 110.
            int ownershipY = DETAIL_INFO_Y + 110 - Math.max(0, visibleLines.size() - 1) * 12;
            for (class_5481 line : visibleLines) {
                this.drawText(context, line, DETAIL_INFO_X + 10, ownershipY,
                        RED, 1.12f, true);
                ownershipY += 12;
            }
        }
        if (entry.equipped()) {
            this.drawTextRight(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.equipped"),
                    DETAIL_INFO_X + DETAIL_INFO_WIDTH - 10, DETAIL_INFO_Y + 110,
                    GREEN, 1.12f);
        }
        // The price row appears only for cosmetics that can be bought and are not owned yet.
        if (!entry.owned() && entry.purchasable()) {
            this.drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.price"),
                    DETAIL_INFO_X + 10, DETAIL_INFO_Y + 130, MUTED, 0.96f, false);
            this.drawTextRight(context, this.priceLabel(entry), DETAIL_INFO_X + DETAIL_INFO_WIDTH - 10,
                    DETAIL_INFO_Y + 130, GOLD, 1.1f);
        }
        this.renderDetailAction(context, mouseX, mouseY, entry);
        context.method_51448().method_22909();
    }

    /**
     * Draws the preview backdrop and hint text, then the platform and the local player wearing
     * this cosmetic, clipped to the preview interior. Nothing is drawn for the player when the
     * client has none.
     */
    private void renderPlayerPreview(class_332 context, PlayerCosmeticMenuPayload.Entry entry) {
        TrainerMenuPanelRenderer.draw(context, DETAIL_PREVIEW_X, DETAIL_PREVIEW_Y,
                DETAIL_PREVIEW_WIDTH, DETAIL_PREVIEW_HEIGHT, -8842466);
        drawTexture(context, PREVIEW_BALL, DETAIL_PREVIEW_X + 15, DETAIL_PREVIEW_Y + 72,
                326, 202, 278, 162);
        context.method_25294(DETAIL_PREVIEW_X + 4,
                DETAIL_PREVIEW_Y + 4, 430, 364, 0x22000000);
        this.drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.preview"),
                DETAIL_PREVIEW_X + 11, DETAIL_PREVIEW_Y + DETAIL_PREVIEW_INSET + 4, TEXT, 1.12f, true);
        this.drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.preview_hint"),
                DETAIL_PREVIEW_X + 11, DETAIL_PREVIEW_Y + DETAIL_PREVIEW_INSET + 21, MUTED, 0.92f, false);

        this.owner.enableTrainerPageScissor(context,
                DETAIL_PREVIEW_X + DETAIL_PREVIEW_INSET,
                DETAIL_PREVIEW_Y + 74, DETAIL_PREVIEW_WIDTH - DETAIL_PREVIEW_INSET * 2,
                DETAIL_PREVIEW_HEIGHT - 80);
        try {
            drawTexture(context, PLATFORM_SHADOW, 190, 312, 135, 30, 90, 20);
            drawTexture(context, PLATFORM, 164, 304, 187, 50, 113, 30);
            class_1657 player = class_310.method_1551().field_1724;
            if (player != null) {
                float centerX = 245.31999f;
                float centerY = 268.0f;
                // The same yaw is passed twice, so the model does not turn its head separately
                // from its body. The chosen animation comes from the modal's buttons.
                PlayerCosmeticPreviewRenderer.renderPlayer(context, player,
                        centerX, centerY, 78.0f / player.method_55693(),
                        this.previewYaw, this.previewYaw, this.previewPitch, entry.id(), this.previewAnimation);
            }
        } finally {
            context.method_44380();
        }
    }

    /**
     * A cosmetic with a single animation gets a hint line instead of buttons. handleDetailClick
     * also skips button hit tests in that case.
     */
    private void renderAnimationControls(class_332 context, int mouseX, int mouseY,
                                         PlayerCosmeticMenuPayload.Entry entry) {
        List<CosmeticPreviewAnimation> animations = previewAnimations(entry);
        if (animations.size() == 1) {
            this.drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.animation.idle_only"),
                    DETAIL_PREVIEW_X + 11, DETAIL_PREVIEW_Y + 53, MUTED, 0.92f, false);
            return;
        }
        for (int i = 0; i < animations.size(); i++) {
            CosmeticPreviewAnimation animation = animations.get(i);
            int x = ANIMATION_BUTTON_X + i * (ANIMATION_BUTTON_WIDTH + ANIMATION_BUTTON_GAP);
            boolean selected = this.previewAnimation == animation;
            boolean hovered = isInside(mouseX, mouseY, x, ANIMATION_BUTTON_Y,
                    ANIMATION_BUTTON_WIDTH, ANIMATION_BUTTON_HEIGHT);
            class_2960 texture = selected
                    ? (hovered ? ACTION_BUTTON_HOVER : ACTION_BUTTON)
                    : (hovered ? CATEGORY_BUTTON_HOVER : CATEGORY_BUTTON);
            drawArtButton(context, texture, x, ANIMATION_BUTTON_Y,
                    ANIMATION_BUTTON_WIDTH, ANIMATION_BUTTON_HEIGHT,
                    selected ? 604 : 198, selected ? 101 : 52);
            drawCenteredFitted(context, animation.label(),
                    x + ANIMATION_BUTTON_WIDTH / 2, ANIMATION_BUTTON_Y + 7,
                    selected || hovered ? TEXT : MUTED, ANIMATION_BUTTON_WIDTH - 16, 1.0f);
        }
    }

    /**
     * Rendering and click handling both use this list, so the button positions always match.
     */
    private static List<CosmeticPreviewAnimation> previewAnimations(
            PlayerCosmeticMenuPayload.Entry entry) {
        return CosmeticPreviewAnimation.available(PlayerCosmetic.byId(entry.id()));
    }

    /**
     * The gift button appears only for purchasable entries. The main label's priority is
     * processing, then unequip, equip, purchase, and finally the acquisition text. The button is
     * disabled when the entry is neither owned nor purchasable.
     */
    private void renderDetailAction(class_332 context, int mouseX, int mouseY,
                                    PlayerCosmeticMenuPayload.Entry entry) {
        if (entry.purchasable()) {
            boolean giftHovered = !this.loading && !this.actionPending
                    && isInside(mouseX, mouseY, DETAIL_ACTION_X, DETAIL_GIFT_Y,
                    DETAIL_ACTION_WIDTH, DETAIL_GIFT_HEIGHT);
            drawTexture(context, giftHovered ? ACTION_BUTTON_HOVER : ACTION_BUTTON,
                    DETAIL_ACTION_X, DETAIL_GIFT_Y, DETAIL_ACTION_WIDTH, DETAIL_GIFT_HEIGHT, 604, 101);
            drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.gift"),
                    DETAIL_ACTION_X + DETAIL_ACTION_WIDTH / 2, DETAIL_GIFT_Y + 8,
                    this.loading || this.actionPending ? MUTED : TEXT, DETAIL_ACTION_WIDTH - 22, 1.0f);
        }

        boolean actionable = entry.owned() || entry.purchasable();
        boolean enabled = !this.loading && !this.actionPending && actionable;
        boolean hovered = enabled && isInside(mouseX, mouseY, DETAIL_ACTION_X, DETAIL_ACTION_Y,
                DETAIL_ACTION_WIDTH, DETAIL_ACTION_HEIGHT);
        drawTexture(context, actionButtonTexture(entry, hovered), DETAIL_ACTION_X, DETAIL_ACTION_Y,
                DETAIL_ACTION_WIDTH, DETAIL_ACTION_HEIGHT, actionButtonTextureWidth(entry), 101);
        class_2561 label = this.actionPending
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.processing")
                : entry.equipped()
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.unequip")
                : entry.owned()
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.equip")
                : entry.purchasable()
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.purchase")
                : this.acquisitionText(entry);
        drawCenteredFitted(context, label, DETAIL_ACTION_X + DETAIL_ACTION_WIDTH / 2,
                DETAIL_ACTION_Y + 12, enabled ? TEXT : MUTED, DETAIL_ACTION_WIDTH - 22, 1.22f);
    }

    /**
     * Click order: animation buttons, gift, preview drag, main action, then close icon or outside.
     * Any other click inside the modal is consumed without effect.
     */
    private boolean handleDetailClick(int mouseX, int mouseY, PlayerCosmeticMenuPayload.Entry entry) {
        List<CosmeticPreviewAnimation> animations = previewAnimations(entry);
        if (animations.size() > 1) {
            for (int i = 0; i < animations.size(); i++) {
                int x = ANIMATION_BUTTON_X + i * (ANIMATION_BUTTON_WIDTH + ANIMATION_BUTTON_GAP);
                if (isInside(mouseX, mouseY, x, ANIMATION_BUTTON_Y,
                        ANIMATION_BUTTON_WIDTH, ANIMATION_BUTTON_HEIGHT)) {
                    // Selecting an animation stops any rotation drag. The sound plays only when
                    // the choice actually changes.
                    this.stopPreviewDrag();
                    if (this.previewAnimation != animations.get(i)) {
                        this.previewAnimation = animations.get(i);
                        TrainerGuiSounds.play("cosmetics.category");
                    }
                    return true;
                }
            }
        }
        if (!this.loading && !this.actionPending && entry.purchasable()
                && isInside(mouseX, mouseY, DETAIL_ACTION_X, DETAIL_GIFT_Y,
                DETAIL_ACTION_WIDTH, DETAIL_GIFT_HEIGHT)) {
            this.stopPreviewDrag();
            // Sends the entry's offer id with "open_gift". actionPending is not set, so the page
            // does not wait for a payload.
            ClientPlayNetworking.send(new PlayerCosmeticActionPayload("open_gift",
                    entry.id(), entry.offerId()));
            return true;
        }
        if (isInside(mouseX, mouseY, DETAIL_PREVIEW_X, DETAIL_PREVIEW_Y,
                DETAIL_PREVIEW_WIDTH, DETAIL_PREVIEW_HEIGHT)) {
            this.previewDragging = true;
            this.lastPreviewDragX = mouseX;
            this.lastPreviewDragY = mouseY;
            return true;
        }
        if (!this.loading && !this.actionPending && (entry.owned() || entry.purchasable())
                && isInside(mouseX, mouseY, DETAIL_ACTION_X, DETAIL_ACTION_Y,
                DETAIL_ACTION_WIDTH, DETAIL_ACTION_HEIGHT)) {
            this.activateEntry(entry);
            return true;
        }
        if (isInside(mouseX, mouseY, DETAIL_CLOSE_X, DETAIL_CLOSE_Y,
                DETAIL_CLOSE_SIZE, DETAIL_CLOSE_SIZE)
                || !isInside(mouseX, mouseY, DETAIL_X, DETAIL_Y, DETAIL_WIDTH, DETAIL_HEIGHT)) {
            this.closeDetail();
        }
        return true;
    }

    /**
     * Owned entries toggle equip immediately. Unowned purchasable entries open the confirmation
     * instead of buying; anything else does nothing.
     */
    private void activateEntry(PlayerCosmeticMenuPayload.Entry entry) {
        this.stopPreviewDrag();
        if (!entry.owned()) {
            if (!entry.purchasable()) return;
            this.purchaseConfirmation = entry;
            TrainerGuiSounds.play("cosmetics.purchase.open");
            return;
        }
        this.sendAction(entry.equipped() ? "unequip" : "equip", entry);
    }

    /**
     * A purchase of a non-purchasable entry is refused. The sound key is derived from the action,
     * for example "cosmetics.equip". Only a purchase carries the offer id.
     */
    private void sendAction(String action, PlayerCosmeticMenuPayload.Entry entry) {
        if (entry == null || ("purchase".equals(action) && !entry.purchasable())) return;
        this.actionPending = true;
        TrainerGuiSounds.play("cosmetics." + action);
        if ("purchase".equals(action)) {
            ClientPlayNetworking.send(new PlayerCosmeticActionPayload(action, entry.id(), entry.offerId()));
        } else {
            ClientPlayNetworking.send(new PlayerCosmeticActionPayload(action, entry.id()));
        }
    }

    /**
     * Pushed to z 800, above the modal's 600, showing title, name, price and the question with
     * cancel and confirm buttons.
     */
    private void renderPurchaseConfirmation(class_332 context, int mouseX, int mouseY) {
        PlayerCosmeticMenuPayload.Entry entry = this.purchaseConfirmation;
        if (entry == null) return;
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0f, 0.0f, 800.0f);
        drawTexture(context, POPUP_BACKGROUND, CONFIRMATION_X, CONFIRMATION_Y,
                CONFIRMATION_WIDTH, CONFIRMATION_HEIGHT, 1228, 668);
        drawTexture(context, POPUP_CLOSE, CONFIRMATION_CLOSE_X, CONFIRMATION_CLOSE_Y,
                CONFIRMATION_CLOSE_SIZE, CONFIRMATION_CLOSE_SIZE, 25, 25);
        drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.confirmation.title"),
                CONFIRMATION_X + CONFIRMATION_WIDTH / 2, CONFIRMATION_Y + 17, GOLD,
                CONFIRMATION_WIDTH - 48, 1.36f);
        drawCenteredFitted(context, this.cosmeticName(entry), CONFIRMATION_X + CONFIRMATION_WIDTH / 2,
                CONFIRMATION_Y + 48, TEXT, CONFIRMATION_WIDTH - 44, 1.55f);
        drawCenteredFitted(context, this.priceLabel(entry), CONFIRMATION_X + CONFIRMATION_WIDTH / 2,
                CONFIRMATION_Y + 70, GOLD, CONFIRMATION_WIDTH - 44, 1.36f);
        drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.confirmation.question"),
                CONFIRMATION_X + CONFIRMATION_WIDTH / 2, CONFIRMATION_Y + 119, TEXT,
                CONFIRMATION_WIDTH - 42, 1.12f);
        boolean cancelHovered = isInside(mouseX, mouseY, CONFIRMATION_CANCEL_X,
                CONFIRMATION_BUTTON_Y, CONFIRMATION_BUTTON_WIDTH, CONFIRMATION_BUTTON_HEIGHT);
        boolean confirmHovered = isInside(mouseX, mouseY, CONFIRMATION_CONFIRM_X,
                CONFIRMATION_BUTTON_Y, CONFIRMATION_BUTTON_WIDTH, CONFIRMATION_BUTTON_HEIGHT);
        drawTexture(context, cancelHovered ? ACTION_BUTTON_HOVER : ACTION_BUTTON,
                CONFIRMATION_CANCEL_X, CONFIRMATION_BUTTON_Y,
                CONFIRMATION_BUTTON_WIDTH, CONFIRMATION_BUTTON_HEIGHT, 604, 101);
        drawTexture(context, confirmHovered ? ACTION_BUTTON_HOVER : ACTION_BUTTON,
                CONFIRMATION_CONFIRM_X, CONFIRMATION_BUTTON_Y,
                CONFIRMATION_BUTTON_WIDTH, CONFIRMATION_BUTTON_HEIGHT, 604, 101);
        drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.confirmation.cancel"),
                CONFIRMATION_CANCEL_X + CONFIRMATION_BUTTON_WIDTH / 2, CONFIRMATION_BUTTON_Y + 9,
                TEXT, CONFIRMATION_BUTTON_WIDTH - 20, 1.16f);
        drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.confirmation.confirm"),
                CONFIRMATION_CONFIRM_X + CONFIRMATION_BUTTON_WIDTH / 2, CONFIRMATION_BUTTON_Y + 9,
                TEXT, CONFIRMATION_BUTTON_WIDTH - 20, 1.16f);
        context.method_51448().method_22909();
    }

    /**
     * Confirm clears the popup before sending, and rechecks purchasable on the stored entry.
     * Cancel, the close icon or a click outside closes it. Every click is consumed.
     */
    private boolean handlePurchaseConfirmationClick(int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, CONFIRMATION_CONFIRM_X,
                CONFIRMATION_BUTTON_Y, CONFIRMATION_BUTTON_WIDTH, CONFIRMATION_BUTTON_HEIGHT)) {
            PlayerCosmeticMenuPayload.Entry entry = this.purchaseConfirmation;
            this.purchaseConfirmation = null;
            if (entry != null && entry.purchasable()) this.sendAction("purchase", entry);
            return true;
        }
        if (isInside(mouseX, mouseY, CONFIRMATION_CANCEL_X,
                CONFIRMATION_BUTTON_Y, CONFIRMATION_BUTTON_WIDTH, CONFIRMATION_BUTTON_HEIGHT)
                || isInside(mouseX, mouseY, CONFIRMATION_CLOSE_X, CONFIRMATION_CLOSE_Y,
                CONFIRMATION_CLOSE_SIZE, CONFIRMATION_CLOSE_SIZE)
                || !isInside(mouseX, mouseY, CONFIRMATION_X, CONFIRMATION_Y,
                CONFIRMATION_WIDTH, CONFIRMATION_HEIGHT)) {
            this.closePurchaseConfirmation();
        }
        return true;
    }

    /**
     * Plays the cancel sound, which is also heard when Escape or editorMouseClicked closes the
     * popup.
     */
    private void closePurchaseConfirmation() {
        TrainerGuiSounds.play("cosmetics.purchase.cancel");
        this.purchaseConfirmation = null;
    }

    private void stopPreviewDrag() {
        this.previewDragging = false;
    }

    /**
     * Restores the default yaw and zero pitch, and also resets the animation to IDLE.
     */
    private void resetPreviewRotation() {
        this.previewAnimation = CosmeticPreviewAnimation.IDLE;
        this.previewYaw = PREVIEW_DEFAULT_YAW;
        this.previewPitch = 0.0f;
    }

    /**
     * Java's % keeps the sign of its left operand, so negative results are shifted up. Example:
     * -30 becomes 330 and 370 becomes 10; the result lies in [0, 360).
     */
    private static float wrapDegrees(float value) {
        float wrapped = value % 360.0f;
        return wrapped < 0.0f ? wrapped + 360.0f : wrapped;
    }

    private static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * dots = (time value / 350) % 4, so the suffix cycles through 0 to 3 dots as the value
     * advances.
     */
    private class_2561 loadingText() {
        int dots = (int) ((class_156.method_658() / 350L) % 4L);
        return class_2561.method_43470(class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.loading").getString()
                + ".".repeat(dots));
    }

    /**
     * Prefers the server's display name, parsed as MiniMessage. Otherwise it uses the known
     * cosmetic's translation key, and for unknown ids a title-cased id.
     */
    private class_2561 cosmeticName(PlayerCosmeticMenuPayload.Entry entry) {
        if (!entry.displayName().isBlank()) {
            return ClientMiniMessageUtils.toNative(entry.displayName());
        }
        PlayerCosmetic cosmetic = PlayerCosmetic.byId(entry.id());
        class_2561 fallback = cosmetic == null
                ? class_2561.method_43470(titleCase(entry.id()))
                : class_2561.method_43471(cosmetic.getTranslationKey());
        return ClientMiniMessageUtils.toNative(fallback);
    }

    /**
     * Same fallback chain as cosmeticName, ending in a generic translated description for unknown
     * ids.
     */
    private class_2561 cosmeticDescription(PlayerCosmeticMenuPayload.Entry entry) {
        if (!entry.description().isBlank()) {
            return ClientMiniMessageUtils.toNative(entry.description());
        }
        PlayerCosmetic cosmetic = PlayerCosmetic.byId(entry.id());
        class_2561 fallback = cosmetic == null
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.generic_description")
                : class_2561.method_43471(cosmetic.getDescriptionTranslationKey());
        return ClientMiniMessageUtils.toNative(fallback);
    }

    /**
     * Equipped, then available when owned, then the price when purchasable, otherwise the
     * acquisition text.
     */
    private class_2561 cosmeticStatus(PlayerCosmeticMenuPayload.Entry entry) {
        if (entry.equipped()) return class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.equipped");
        if (entry.owned()) return class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.available");
        return entry.purchasable() ? this.priceLabel(entry) : this.acquisitionText(entry);
    }

    /**
     * A blank acquisition text falls back to the permission_required translation.
     */
    private class_2561 acquisitionText(PlayerCosmeticMenuPayload.Entry entry) {
        return entry.acquisitionText().isBlank()
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.permission_required")
                : ClientMiniMessageUtils.toNative(entry.acquisitionText());
    }

    /**
     * Formats with the default locale's integer grouping, for example 12500 becomes "12,500" in an
     * English locale. A non-blank currency symbol is appended after a space.
     */
    private class_2561 priceLabel(PlayerCosmeticMenuPayload.Entry entry) {
        String number = NumberFormat.getIntegerInstance().format(entry.price());
        class_5250 price = class_2561.method_43470(number);
        if (!entry.currencySymbol().isBlank()) {
            price.method_27693(" ").method_10852(ClientMiniMessageUtils.toNative(entry.currencySymbol()));
        }
        return price;
    }

    /**
     * A blank slot counts as back, and so does any slot name not listed. Example: "face" maps to
     * MASKS and "wings" to BACK.
     */
    private static CosmeticCategory categoryOf(PlayerCosmeticMenuPayload.Entry entry) {
        String slot = entry.slot().isBlank() ? "back" : entry.slot();
        return switch (slot) {
            case "hat", "hats", "head" -> CosmeticCategory.HATS;
            case "mask", "masks", "face" -> CosmeticCategory.MASKS;
            case "aura", "auras" -> CosmeticCategory.AURA;
            default -> CosmeticCategory.BACK;
        };
    }

    /**
     * A null category produces the same id as the "back" name.
     */
    private static String categoryFeatureId(CosmeticCategory category) {
        return TrainerNewFeatureTargets.dynamicFeatureId("control.cosmetics.category", category == null ? "back" : category.name());
    }

    private static String cosmeticFeatureId(String cosmeticId) {
        return TrainerNewFeatureTargets.dynamicFeatureId("content.cosmetics", cosmeticId);
    }

    private static int categoryX(CosmeticCategory category) {
        return CATEGORY_START_X + category.ordinal() * (CATEGORY_WIDTH + CATEGORY_GAP);
    }

    private static int gridCardX(int index) {
        return GRID_X + (index % GRID_COLUMNS) * CARD_STRIDE_X;
    }

    /**
     * Applies the current category's scroll. Example: index 4 is row 1, column 1, so the card sits
     * at (309, 235 - scroll).
     */
    private int gridCardY(int index) {
        return GRID_Y + (index / GRID_COLUMNS) * CARD_STRIDE_Y - this.catalogueScroll();
    }

    /**
     * Star box at cardX + 147 and cardY + 6, 18 px square, inside the card's top-right corner.
     */
    private static int favoriteButtonX(int cardX) {
        return cardX + CARD_WIDTH - FAVORITE_BUTTON_RIGHT - FAVORITE_BUTTON_SIZE;
    }

    private static int favoriteButtonY(int cardY) {
        return cardY + FAVORITE_BUTTON_TOP;
    }

    /**
     * Only owned entries get the inline equip or unequip button.
     */
    private static boolean hasQuickActionButton(PlayerCosmeticMenuPayload.Entry entry) {
        return entry.owned();
    }

    /**
     * Centred horizontally at cardX + 47, with its top at cardY + 80, 4 px above the card's bottom
     * edge.
     */
    private static int quickActionButtonX(int cardX) {
        return cardX + (CARD_WIDTH - QUICK_ACTION_BUTTON_WIDTH) / 2;
    }

    private static int quickActionButtonY(int cardY) {
        return cardY + CARD_HEIGHT - QUICK_ACTION_BUTTON_HEIGHT - QUICK_ACTION_BUTTON_BOTTOM;
    }

    private static class_2960 actionButtonTexture(
            PlayerCosmeticMenuPayload.Entry entry,
            boolean hovered
    ) {
        if (entry.equipped()) {
            return hovered ? REMOVE_ACTION_BUTTON_HOVER : REMOVE_ACTION_BUTTON;
        }
        return hovered ? ACTION_BUTTON_HOVER : ACTION_BUTTON;
    }

    /**
     * Source width passed for the removal texture (403) versus the blue button (604). Both are
     * drawn with a source height of 101.
     */
    private static int actionButtonTextureWidth(PlayerCosmeticMenuPayload.Entry entry) {
        return entry.equipped() ? 403 : 604;
    }

    /**
     * Dashes count as underscores and empty segments are skipped. Example: "red-cape_v2" becomes
     * "Red Cape V2" and "a__b" becomes "A B".
     */
    private static String titleCase(String value) {
        String[] words = (value == null ? "" : value).replace('-', '_').split("_");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                    .append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return result.toString();
    }

    private class_327 textRenderer() {
        return class_310.method_1551().field_1772;
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color,
                           float scale, boolean shadow) {
        this.drawScaledText(context, () -> context.method_51439(this.textRenderer(),
                text, 0, 0, color, shadow), x, y, scale);
    }

    private void drawText(class_332 context, class_5481 text, int x, int y,
                           int color, float scale, boolean shadow) {
        this.drawScaledText(context, () -> context.method_51430(this.textRenderer(),
                text, 0, 0, color, shadow), x, y, scale);
    }

    /**
     * Right-aligns by subtracting the scaled text width from rightX, always with shadow.
     */
    private void drawTextRight(class_332 context, class_2561 text, int rightX, int y,
                                int color, float scale) {
        int width = Math.round(this.textRenderer().method_27525(text) * scale);
        this.drawText(context, text, rightX - width, y, color, scale, true);
    }

    /**
     * Shrinks the scale until the text fits maxWidth but never enlarges past preferredScale.
     * Example: a 200 px text with maxWidth 100 and preferred 1.05 gets scale 0.5, width 100, and
     * starts at centerX - 50.
     */
    private void drawCenteredFitted(class_332 context, class_2561 text, int centerX, int y,
                                     int color, int maxWidth, float preferredScale) {
        float scale = Math.min(preferredScale,
                maxWidth / (float) Math.max(1, this.textRenderer().method_27525(text)));
        int width = Math.round(this.textRenderer().method_27525(text) * scale);
        this.drawText(context, text, centerX - width / 2, y, color, scale, true);
    }

    /**
     * Translates, then scales, so the callback's (0, 0) lands on (x, y). The push and pop keep the
     * scale from leaking into later drawing.
     */
    private void drawScaledText(class_332 context, Runnable drawCall,
                                 int x, int y, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0f);
        context.method_51448().method_22905(scale, scale, 1.0f);
        drawCall.run();
        context.method_51448().method_22909();
    }

    /**
     * Stretches the whole texture into the rectangle; the sampled region equals the given texture
     * size.
     */
    private static void drawTexture(class_332 context, class_2960 texture, int x, int y,
                                    int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0f, 0.0f,
                textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Three-slice button: an 18 px left cap and a 22 px right cap are scaled by height over
     * sourceHeight, and the middle stretches. Example: height 26, source 52 and width 142 give
     * caps of 9 and 11 and a middle of 122. Caps keep minimums of 5 and 6 but never exceed the
     * width.
     */
    private static void drawArtButton(class_332 context, class_2960 texture, int x, int y,
                                      int width, int height, int sourceWidth, int sourceHeight) {
        int leftSourceWidth = 18;
        int rightSourceWidth = 22;
        int leftWidth = Math.min(width / 2, Math.max(5,
                Math.round((float) (height * leftSourceWidth) / sourceHeight)));
        int rightWidth = Math.min(width - leftWidth, Math.max(6,
                Math.round((float) (height * rightSourceWidth) / sourceHeight)));
        int middleWidth = width - leftWidth - rightWidth;
        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0,
                leftSourceWidth, sourceHeight, sourceWidth, sourceHeight);
        if (middleWidth > 0) {
            drawTextureRegion(context, texture, x + leftWidth, y, middleWidth, height,
                    leftSourceWidth, 0, sourceWidth - leftSourceWidth - rightSourceWidth, sourceHeight, sourceWidth, sourceHeight);
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, height,
                sourceWidth - rightSourceWidth, 0, rightSourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    private static void drawTextureRegion(class_332 context, class_2960 texture, int x, int y,
                                          int width, int height, int u, int v, int regionWidth,
                                          int regionHeight, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    /**
     * Half-open bounds: the left and top edges count as inside, the right and bottom edges do not,
     * so adjacent rectangles never both match.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    /**
     * Ordinal order fixes each category button's position through categoryX. The id builds the
     * label's translation key.
     */
    private enum CosmeticCategory {
        HATS("hats"),
        MASKS("masks"),
        BACK("back"),
        AURA("aura");

        private final String id;

        CosmeticCategory(String id) {
            this.id = id;
        }

        private class_2561 label() {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.category." + this.id);
        }
    }

    /**
     * Carries the card's on-screen origin, so the star and quick-action rectangles can be tested
     * without recomputing the grid index.
     */
    private record CatalogueHit(PlayerCosmeticMenuPayload.Entry entry, int x, int y) {
    }
}
