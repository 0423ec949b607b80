/*
 * Drives the player-warp pages of the trainer hub: a browsable directory with search, sort and
 * category filters, the player's own warps, and a warp detail page with an editor, a create modal
 * and a delete confirmation. apply() takes the directory payloads the server sends and makes each
 * one the current state. For the browse and mine views it also merges the payloads page by page
 * into one scrolling card list. Every player action goes out as a PlayerWarpActionPayload through
 * request() or requestMore(). render() redraws the current view each frame and records each
 * clickable rectangle as a Hit, which mouseClicked() tests and handleHit() turns into state
 * changes or requests. The loading flags gate both clicks and new requests, and warp covers are
 * decoded into textures kept per warp and cover revision.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.gui.MenuLoadingWheelRenderer;
import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;

import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5253;
import net.minecraft.class_7833;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The owning TrainerHubScreen supplies the scissor area, the menu-guide check and the new-feature
 * registry that this page calls into, so one instance belongs to one hub screen.
 */
public final class PlayerWarpHubPage {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerWarpHubPage.class);

    /**
     * The page background spans x 88 to 702 and y 50 to 414. The guide target "pwarp.content"
     * returns the same rectangle.
     */
    private static final int LEFT = 88;
    private static final int TOP = 50;
    private static final int CONTENT_WIDTH = 614;
    private static final int CONTENT_HEIGHT = 364;
    private static final int TEXT = 0xFFF3F3F3;
    private static final int MUTED = 0xFFB8B8B8;
    private static final int GOLD = 0xFFF0D46B;
    private static final int GREEN = 0xFF8BE12C;
    private static final int CYAN = 0xFF62D9F5;
    private static final int RED = 0xFFFF6B6B;
    private static final int EMPTY_PREVIEW_BACKGROUND = 0xFF4D4D4D;
    private static final int EMPTY_PREVIEW_QUESTION = 0xFF777777;
    private static final int PAGE_BACKGROUND_COLOR = 0xFF3D3D3D;
    /**
     * This value crops the hover pill texture on each side, and it is also the margin used when
     * culling cards outside the viewport.
     */
    private static final int PILL_HOVER_BORDER_CROP = 2;
    private static final int CARD_X = 102;
    private static final int CARD_COLUMNS = 2;
    private static final int CARD_WIDTH = 289;
    private static final int CARD_HEIGHT = 53;
    private static final int CARD_GAP_X = 8;
    private static final int CARD_GAP_Y = 4;
    private static final int CARD_HOVER_LOWER_SOFTEN = 0x30FFFFFF;
    /**
     * 53 + 4 = 57 px per row. The same stride sets the wheel step and the load-more threshold, so
     * one notch and the trigger distance are each exactly one card row.
     */
    private static final int CARD_ROW_STRIDE = CARD_HEIGHT + CARD_GAP_Y;
    private static final int CARD_VIEWPORT_X = CARD_X - 2;
    /**
     * The viewport bottom is fixed while its top depends on the view. Browse starts at 118 and is
     * 288 px tall. Mine starts at 96 and is 310 px tall.
     */
    private static final int CARD_VIEWPORT_BOTTOM = 406;
    /**
     * 2 × 289 + 1 × 8 + 4 = 590 px. That is both columns plus 2 px on each side, because the
     * viewport starts at CARD_X − 2 = 100 and so ends at 690.
     */
    private static final int CARD_VIEWPORT_WIDTH = CARD_COLUMNS * CARD_WIDTH
            + (CARD_COLUMNS - 1) * CARD_GAP_X + 4;
    /**
     * 100 + 590 + 2 = 692. With its 7 px width the scrollbar ends at 699, inside the 702 px
     * content edge.
     */
    private static final int SCROLLBAR_X = CARD_VIEWPORT_X + CARD_VIEWPORT_WIDTH + 2;
    private static final int SCROLLBAR_WIDTH = 7;
    private static final int SCROLLBAR_MIN_THUMB = 30;
    private static final double SCROLL_STEP = CARD_ROW_STRIDE;
    private static final int LOAD_MORE_THRESHOLD = CARD_ROW_STRIDE;
    /**
     * After a payload or a list request, this is the minimum wait before the next page may be
     * requested.
     */
    private static final long LOAD_MORE_COOLDOWN_MILLIS = 250L;
    private static final long LOAD_MORE_RETRY_MILLIS = 2_000L;
    private static final int SORT_X = 349;
    private static final int SORT_Y = 59;
    private static final int SORT_WIDTH = 117;
    private static final int SORT_HEIGHT = 22;
    /**
     * The dropdown hangs directly under the sort button at y 81. Its four 21 px options reach y
     * 165.
     */
    private static final int SORT_DROPDOWN_Y = SORT_Y + SORT_HEIGHT;
    private static final int SORT_DROPDOWN_OPTION_HEIGHT = 21;
    private static final int SORT_DROPDOWN_HORIZONTAL_INSET = 4;
    private static final int SORT_DROPDOWN_ARROW_WIDTH = 6;
    private static final int SORT_DROPDOWN_ARROW_HEIGHT = 9;

    private static final class_2960 PAGE_PANEL = texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 SUB_PANEL = texture("quests/detail/quest_slot_description.png");
    private static final class_2960 FIELD_SLOT = texture("tags/popup/pp_tags_slot.png");
    private static final class_2960 FIELD_SLOT_HOVER = texture("tags/popup/pp_tags_slot_hover.png");
    private static final class_2960 POPUP_PANEL = texture(
            "ranks/popup/popup_forgeron_background.png");
    private static final class_2960 QUEST_CARD = texture(
            "quests/category/quest_slot_quest_unactive.png");
    private static final class_2960 QUEST_CARD_HOVER = texture("quests/category/quest_slot_quest_hover.png");
    private static final class_2960 BUTTON_BLUE = texture("profile/profil_buton_xp.png");
    private static final class_2960 BUTTON_BLUE_HOVER = texture("profile/profil_buton_xp_hover.png");
    private static final class_2960 BUTTON_GREEN = texture("profile/profil_buton_quest.png");
    private static final class_2960 BUTTON_GREEN_HOVER = texture(
            "profile/profil_buton_quest_hover.png");
    private static final class_2960 BACK = texture("global/back/menu_button_back.png");
    private static final class_2960 BACK_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 DROPDOWN_BUTTON = texture("guilds/guild_guildes/guild_small_button.png");
    private static final class_2960 DROPDOWN_BUTTON_HOVER = texture(
            "guilds/guild_guildes/guild_small_button_hover.png");
    private static final class_2960 DROPDOWN_ARROW = RalrovioCommon.getIdentifier(
            "textures/gui/forgeron/popup/popup_icon_arrow.png");

    /**
     * Filters are sent as the category of a list request. "popular" and "new" also force a sort in
     * handleHit, and activeFilterFeatureId treats only these six values as known filters.
     */
    private static final String[] FILTERS = {"all", "new", "popular", "shop", "care", "decoration"};
    private static final String[] SORTS = {"popular", "newest", "visits", "name"};
    /**
     * These are the categories the editor and the create modal offer. "other" is the default both
     * for a new warp and for the editor fields before a payload fills them.
     */
    private static final String[] CATEGORIES = {"shop", "care", "decoration", "adventure", "farm", "other"};

    private final TrainerHubScreen owner;
    /**
     * Maps a warp id to its registered cover texture and revision. Insertion order matters,
     * because updateTextures evicts from the front once the map holds more than 64 entries.
     */
    private final Map<UUID, PreviewTexture> previewTextures = new LinkedHashMap<>();
    /**
     * Maps a page number to the entries received for that page of the current data set. Only the
     * browse and mine views fill it.
     */
    private final Map<Integer, List<PlayerWarpDirectoryPayload.WarpEntry>> entryPages = new LinkedHashMap<>();
    /**
     * This is the de-duplicated concatenation of the contiguous stored pages. The card grid,
     * scrolling, the scrollbar and the "pwarp.listing" guide target all measure this list rather
     * than state.entries().
     */
    private final List<PlayerWarpDirectoryPayload.WarpEntry> loadedEntries = new ArrayList<>();
    /**
     * Holds the rectangles recorded during the last render, in drawing order. mouseClicked scans
     * them from the end, so later-drawn controls win.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Set by hovered controls during render and drawn at the end of the same frame. It is cleared
     * at the start of every render.
     */
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Holds the last applied payload, or the default empty browse state. Views, tab selection,
     * sort labels and the selected warp are all read from it.
     */
    private PlayerWarpDirectoryPayload state = emptyState();
    /**
     * Set on the first open() and cleared by close(). It decides whether open() must request the
     * default directory.
     */
    private boolean opened;
    private boolean hasDirectoryData;
    /**
     * loading blocks clicks and requests until a list, mine or detail reply arrives. loadingMore
     * does the same for an infinite-scroll page, but it lets the scrollbar keep working.
     */
    private boolean loading;
    private boolean loadingMore;
    private boolean draggingScrollbar;
    /**
     * Holds the distance from the top of the thumb to the cursor when a drag starts.
     */
    private double scrollbarDragOffset;
    private double scrollOffset;
    private double targetScrollOffset;
    /**
     * Holds the last page of the gap-free run in entryPages. A value of -1 means nothing is
     * loaded, and requestMore refuses to run while it is negative.
     */
    private int loadedThroughPage = -1;
    /**
     * loadMoreRequestAtMillis feeds the 2 s retry check. nextLoadMoreAtMillis is the earliest time
     * another page may be asked for.
     */
    private long loadMoreRequestAtMillis;
    private long nextLoadMoreAtMillis;
    /**
     * These four values identify the data set stored in entryPages. A later page is appended only
     * when its view, category, sort and query all match them.
     */
    private String loadedView = "";
    private String loadedCategory = "";
    private String loadedSort = "";
    private String loadedQuery = "";

    /**
     * Overlay and edit flags. createModal and deleteConfirmation count as blocking overlays, while
     * editing only swaps the body of the detail page.
     */
    private boolean createModal;
    private boolean editing;
    private boolean deleteConfirmation;
    private boolean sortDropdownOpen;
    private Focus focus = Focus.NONE;

    /**
     * These are drafts the player types or toggles locally. They reach the server only through the
     * search, create or save requests.
     */
    private String search = "";
    private String createName = "";
    private String createCategory = "other";
    private boolean createPublished = true;
    private String editDescription = "";
    private String editCategory = "other";
    private boolean editPublished = true;

    public PlayerWarpHubPage(TrainerHubScreen owner) {
        this.owner = owner;
    }

    /**
     * Same as open(null). The first call requests the default directory, and later calls change
     * nothing.
     */
    public void open() {
        open(null);
    }

    /**
     * The first call either applies the given state or asks for the default directory (all,
     * popular, page 0). Later calls only apply a non-null state, so a plain reopen keeps what is
     * already loaded.
     */
    public void open(PlayerWarpDirectoryPayload initialState) {
        if (!opened) {
            opened = true;
            if (initialState != null) {
                apply(initialState);
            } else {
                // If the channel cannot send, the request is dropped and opened stays true with no
                // directory data. isGuideReady then stays false until some payload is applied.
                request("list", PlayerWarpActionPayload.NO_WARP, "all", "popular", "", 0, new byte[0]);
            }
        } else if (initialState != null) {
            apply(initialState);
        }
    }

    /**
     * Releases every preview texture registered with the texture manager, then resets all state,
     * so the next open() behaves like a first open.
     */
    public void close() {
        var client = class_310.method_1551();
        // Each cover id registered by updateTextures is released before the map is cleared, so the
        // texture manager keeps none of them after the page closes.
        previewTextures.values().forEach(texture -> client.method_1531().method_4615(texture.id()));
        previewTextures.clear();
        entryPages.clear();
        loadedEntries.clear();
        loadedThroughPage = -1;
        loadedView = "";
        loadedCategory = "";
        loadedSort = "";
        loadedQuery = "";
        state = emptyState();
        search = "";
        scrollOffset = 0.0;
        targetScrollOffset = 0.0;
        loadMoreRequestAtMillis = 0L;
        nextLoadMoreAtMillis = 0L;
        loading = false;
        loadingMore = false;
        stopScrollbarDrag();
        // This closes any modal, the editor and the dropdown, and it clears focus and any
        // scrollbar drag.
        resetTransientState();
        opened = false;
        hasDirectoryData = false;
    }

    public void apply(PlayerWarpDirectoryPayload payload) {
        if (payload == null) {
            return;
        }
        // The selected id is read before state is replaced, so the detail branch below can tell
        // whether the selection changed.
        UUID previousSelectedId = state.selectedWarpId();
        boolean directoryView = isDirectoryView(payload.view());
        // This must be computed before resetLoadedEntries overwrites the loaded keys. Otherwise
        // every payload would look like the same data set.
        boolean sameDataSet = sameLoadedDataSet(payload);
        // For example, with browse/all/popular loaded, a page-2 payload for browse/all/newest is
        // not stored. Page 0 of browse/all/newest is requested instead, and this method returns
        // before touching state.
        if (directoryView && payload.page() > 0 && !sameDataSet) {
            loading = false;
            loadingMore = false;
            request(listAction(payload.view()), PlayerWarpActionPayload.NO_WARP,
                    payload.category(), payload.sort(), payload.query(), 0, new byte[0]);
            return;
        }
        this.state = payload;
        this.hasDirectoryData = true;
        hits.clear();
        // The search box text is overwritten from the payload only for a fresh data set or page 0.
        // An appended page keeps the text the player is still typing.
        if (!sameDataSet || payload.page() == 0) {
            search = payload.query();
        }
        loading = false;
        loadingMore = false;
        // Math.max keeps any later deadline that request() may already have set.
        nextLoadMoreAtMillis = Math.max(nextLoadMoreAtMillis,
                System.currentTimeMillis() + LOAD_MORE_COOLDOWN_MILLIS);
        if (directoryView) {
            if (!sameDataSet || payload.page() == 0) {
                // A new data set, or any page-0 reply, discards all stored pages and scrolls back
                // to the top before storing this page.
                resetLoadedEntries(payload);
            } else if (payload.page() <= loadedThroughPage + 1) {
                storePayloadPage(payload);
                rebuildLoadedEntries(payload.totalPages());
            }
            // The total page count or the entries may have shrunk, so the current and target
            // offsets are pulled back inside the new maximum.
            clampScroll();
        } else {
            // Non-directory views have no scrollbar, so any drag still in progress is ended.
            stopScrollbarDrag();
        }
        if ("detail".equals(payload.view())) {
            var selected = selected();
            // Editing is turned off when the selected warp changes, disappears or is not owned by
            // the player. Otherwise the editor would apply to the wrong warp.
            if (!payload.selectedWarpId().equals(previousSelectedId) || selected == null || !selected.owner()) {
                editing = false;
            }
            // The editor fields are refilled from the server only while the player is not editing,
            // so a refresh does not wipe text the player is typing.
            if (selected != null && !editing) {
                editDescription = selected.description();
                editCategory = selected.category();
                editPublished = selected.published();
            }
        }
        // Only the covers of this payload's entries are decoded. Cards on earlier pages keep the
        // textures they already had.
        updateTextures(payload);
        // This runs after the state change so that the ancestry uses the new view, category and
        // selected tab.
        registerNewFeatureHierarchy();
    }

    /**
     * This is true only once a payload has been applied and no request of either kind is awaiting
     * a reply.
     */
    public boolean isGuideReady() {
        return opened && hasDirectoryData && !loading && !loadingMore;
    }

    /**
     * This closes overlays, drops unsubmitted search text by restoring the last payload's query,
     * and scrolls to the top. The guide therefore sees the list from its first card.
     */
    public void prepareForGuide() {
        resetTransientState();
        search = state.query();
        scrollOffset = 0.0;
        targetScrollOffset = 0.0;
        pendingTooltip = List.of();
    }

    /**
     * Returns the screen rectangles the menu guide highlights. It returns null when the target
     * does not exist in the current view, for example owner-only controls or the detail view while
     * editing.
     */
    public TrainerMenuGuide.Bounds guideTarget(String target) {
        if ("pwarp.content".equals(target)) {
            return new TrainerMenuGuide.Bounds(LEFT, TOP, CONTENT_WIDTH, CONTENT_HEIGHT);
        }
        var tabs = List.of("discover", "mine", "favorites");
        int tab = target.startsWith("pwarp.tabs.")
                ? tabs.indexOf(target.substring("pwarp.tabs.".length())) : -1;
        if (tab >= 0) {
            // The tabs sit 82 px apart, starting at x = 94. Tab 0 is discover, tab 1 mine, tab 2
            // favorites.
            return new TrainerMenuGuide.Bounds(80 + tab * 82 + 14, 2, 76, 22);
        }
        if ("browse".equals(state.view())) {
            if ("pwarp.search".equals(target)) {
                // These rectangles match the search field and the sort button drawn by
                // drawSearchAndSort.
                return new TrainerMenuGuide.Bounds(102, 59, 240, 22);
            }
            if ("pwarp.sort".equals(target)) {
                return new TrainerMenuGuide.Bounds(SORT_X, SORT_Y, SORT_WIDTH, SORT_HEIGHT);
            }
            if ("pwarp.filters".equals(target)) {
                // The filter row is 442 px wide: five 68 px pills, the 82 px decoration pill and
                // five 4 px gaps (340 + 82 + 20).
                return new TrainerMenuGuide.Bounds(102, 92, 442, 22);
            }
        }
        if ("mine".equals(state.view())) {
            if ("pwarp.quota".equals(target)) {
                // These match the quota line and the create button drawn by renderMine. The create
                // target exists on the mine view even when the quota-reached pill replaces the
                // button.
                return new TrainerMenuGuide.Bounds(102, 76, 300, 20);
            }
            if ("pwarp.create".equals(target)) {
                return new TrainerMenuGuide.Bounds(480, 59, 208, 28);
            }
        }
        if (isDirectoryView(state.view())) {
            if ("pwarp.listings".equals(target)) {
                return new TrainerMenuGuide.Bounds(CARD_VIEWPORT_X, cardViewportY(),
                        CARD_VIEWPORT_WIDTH, cardViewportHeight());
            }
            // Points at the first card that is at least partly visible, clipped to the viewport.
            if ("pwarp.listing".equals(target)) {
                int viewportTop = cardViewportY();
                int viewportBottom = viewportTop + cardViewportHeight();
                for (int index = 0; index < loadedEntries.size(); index++) {
                    // This repeats renderCards' layout. For example, index 3 sits in row 1, column
                    // 1 at y = cardStartY() + 57 − the rounded scroll offset.
                    int y = cardStartY() + (index / CARD_COLUMNS) * CARD_ROW_STRIDE
                            - (int) Math.round(scrollOffset);
                    int visibleTop = Math.max(y, viewportTop);
                    int visibleBottom = Math.min(y + CARD_HEIGHT, viewportBottom);
                    if (visibleBottom > visibleTop) {
                        int x = CARD_X + (index % CARD_COLUMNS) * (CARD_WIDTH + CARD_GAP_X);
                        return new TrainerMenuGuide.Bounds(x, visibleTop, CARD_WIDTH,
                                visibleBottom - visibleTop);
                    }
                }
            }
        }
        var entry = "detail".equals(state.view()) ? selected() : null;
        if (entry == null || editing) {
            return null;
        }
        // These rectangles match renderDetail. The manage box spans from the edit and capture row
        // at y 283 to the bottom of the delete pill (357 + 29 = 386), which gives 103 px.
        return switch (target) {
            case "pwarp.details" -> new TrainerMenuGuide.Bounds(102, 92, 360, 309);
            case "pwarp.teleport" -> new TrainerMenuGuide.Bounds(472, 92, 216, 34);
            case "pwarp.favorite" -> entry.owner() ? null
                    : new TrainerMenuGuide.Bounds(472, 132, 216, 30);
            case "pwarp.manage" -> entry.owner()
                    ? new TrainerMenuGuide.Bounds(472, 283, 216, 103) : null;
            default -> null;
        };
    }

    /**
     * Indices 0 to 2 are discover, mine and favorites. Any other index gets empty text.
     */
    public class_2561 topTabLabel(int index) {
        return switch (index) {
            case 0 -> class_2561.method_43471("screen.ralrovio.player_warps.discover");
            case 1 -> class_2561.method_43471("screen.ralrovio.player_warps.mine");
            case 2 -> class_2561.method_43471("screen.ralrovio.player_warps.favorites");
            default -> class_2561.method_43473();
        };
    }

    public boolean isTopTabSelected(int index) {
        return switch (index) {
            // Discover stays selected on the detail page unless the warp was opened from mine or
            // favorites, which is shown by the carried category.
            case 0 -> ("browse".equals(state.view()) || "detail".equals(state.view()))
                    && !"favorites".equals(state.category()) && !"mine".equals(state.category());
            case 1 -> "mine".equals(state.view())
                    || "detail".equals(state.view()) && "mine".equals(state.category());
            // Only the category is checked, so the favorites tab stays selected on a detail page
            // opened from the favorites list.
            case 2 -> "favorites".equals(state.category());
            default -> false;
        };
    }

    /**
     * Tab clicks are ignored while a reply is pending. Otherwise the flags closed here would go
     * out of step with a request that request() would drop anyway.
     */
    public void selectTopTab(int index) {
        if (loading || loadingMore) {
            return;
        }
        sortDropdownOpen = false;
        TrainerGuiSounds.play("warps.navigation");
        editing = false;
        createModal = false;
        deleteConfirmation = false;
        focus = Focus.NONE;
        switch (index) {
            // Each tab restarts at page 0 with its default sort and an empty query, so the typed
            // search is not carried between tabs.
            case 1 -> request("mine", PlayerWarpActionPayload.NO_WARP, "mine", "newest", "", 0, new byte[0]);
            case 2 -> request("list", PlayerWarpActionPayload.NO_WARP, "favorites", "popular", "", 0, new byte[0]);
            default -> request("list", PlayerWarpActionPayload.NO_WARP, "all", "popular", "", 0, new byte[0]);
        }
    }

    /**
     * Hits are rebuilt every frame from what is drawn. Clicks are tested against the previous
     * frame's layout, from the top-most hit down.
     */
    public void render(class_332 context, int mouseX, int mouseY) {
        hits.clear();
        // Zero means every hit of the frame is registered as a feature control, unless a modal
        // moves the start below.
        int newFeatureHitStart = 0;
        pendingTooltip = List.of();
        // The scroll animation advances before drawing, so this frame's cards and card hits use
        // the same offset.
        animateScroll();
        context.method_25294(LEFT, TOP, LEFT + CONTENT_WIDTH, TOP + CONTENT_HEIGHT, PAGE_BACKGROUND_COLOR);
        // A detail state whose selected warp is missing from the payload falls through to the
        // browse layout rather than drawing an empty detail page.
        if ("detail".equals(state.view()) && selected() != null) {
            renderDetail(context, mouseX, mouseY);
        } else if ("mine".equals(state.view())) {
            renderMine(context, mouseX, mouseY);
        } else {
            renderBrowse(context, mouseX, mouseY);
        }
        // The sort dropdown is drawn after the page content and raised in z, so it covers the
        // cards. It is skipped while a modal covers it.
        if (sortDropdownOpen && !hasBlockingOverlay()) {
            renderSortDropdown(context, mouseX, mouseY);
        }
        // For a modal, newFeatureHitStart moves to the first modal hit, so only the modal's own
        // controls are registered as feature controls for that overlay layer.
        if (createModal) {
            this.owner.beginDynamicNewFeatureOverlayLayer();
            newFeatureHitStart = hits.size();
            renderCreateModal(context, mouseX, mouseY);
        }
        if (deleteConfirmation) {
            this.owner.beginDynamicNewFeatureOverlayLayer();
            newFeatureHitStart = hits.size();
            renderDeleteConfirmation(context, mouseX, mouseY);
        }
        registerNewFeatureControls(newFeatureHitStart);
        // Tooltips are pushed to z 1000 so they draw above cards and the dropdown. They are
        // suppressed while a modal is open.
        if (!hasBlockingOverlay() && !pendingTooltip.isEmpty()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
            context.method_51434(renderer(), pendingTooltip, mouseX, mouseY);
            context.method_51448().method_22909();
        }
    }

    /**
     * Each control is registered with its action as the label, with underscores turned into
     * spaces. For example, "edit_category" becomes "edit category".
     */
    private void registerNewFeatureControls(int startIndex) {
        for (int index = Math.max(0, startIndex); index < hits.size(); index++) {
            var hit = hits.get(index);
            boolean warpCard = isWarpCard(hit);
            String featureId = newFeatureId(hit);
            registerNewFeatureAncestry(featureId, warpCard);
            this.owner.registerDynamicNewFeatureControl(featureId,
                    class_2561.method_43470(hit.action().replace('_', ' ')),
                    hit.x(), hit.y(), hit.width(), hit.height(), true);
        }
    }

    /**
     * Registers the active filter under its tab, every displayed card by warp id, and then
     * whatever hits the last render recorded. After apply() cleared the hits, the last loop finds
     * none until the next frame.
     */
    public void registerNewFeatureHierarchy() {
        String filterFeatureId = activeFilterFeatureId();
        if (!filterFeatureId.isBlank()) {
            owner.registerNewFeatureAncestry(filterFeatureId,
                    activeTopTabFeatureId(), "nav.side.warps");
        }
        for (var entry : displayedEntries()) {
            registerNewFeatureAncestry(TrainerNewFeatureTargets.dynamicFeatureId(
                    "content.warps", entry.id().toString()), true);
        }
        for (var hit : hits) {
            registerNewFeatureAncestry(newFeatureId(hit), isWarpCard(hit));
        }
    }

    /**
     * Cards chain through the active filter when one exists: card, then filter, then tab, then
     * "nav.side.warps". Other controls and cards without a filter attach directly to the tab.
     */
    private void registerNewFeatureAncestry(String featureId, boolean warpCard) {
        String filterFeatureId = warpCard ? activeFilterFeatureId() : "";
        if (filterFeatureId.isBlank()) {
            owner.registerNewFeatureAncestry(featureId,
                    activeTopTabFeatureId(), "nav.side.warps");
        } else {
            owner.registerNewFeatureAncestry(featureId, filterFeatureId,
                    activeTopTabFeatureId(), "nav.side.warps");
        }
    }

    /**
     * Warp cards are keyed by warp id. Other controls are keyed by view, action and value, or by
     * their rectangle when they have no value.
     */
    private String newFeatureId(Hit hit) {
        // For example, the "shop" filter pill on browse gets the identity "browse.filter.shop"
        // under "control.warps". activeFilterFeatureId builds the same id, so the pill and the
        // cards' filter ancestor match.
        boolean warpCard = isWarpCard(hit);
        String identity = warpCard ? hit.warpId().toString()
                : state.view() + "." + hit.action() + "." + (hit.value().isBlank()
                        ? hit.x() + "_" + hit.y() + "_" + hit.width() + "_" + hit.height()
                        : hit.value());
        return TrainerNewFeatureTargets.dynamicFeatureId(
                (warpCard ? "content." : "control.") + "warps", identity);
    }

    /**
     * Other hits such as back, teleport and edit also carry a warp id, so the "open" action is
     * what marks a card.
     */
    private static boolean isWarpCard(Hit hit) {
        return "open".equals(hit.action())
                && !PlayerWarpActionPayload.NO_WARP.equals(hit.warpId());
    }

    /**
     * The mine tab is checked before favorites, and discover is the fallback for every other
     * state.
     */
    private String activeTopTabFeatureId() {
        if (isTopTabSelected(1)) {
            return "nav.warps.mine";
        }
        if (isTopTabSelected(2)) {
            return "nav.warps.favorites";
        }
        return "nav.warps.discover";
    }

    /**
     * A filter ancestor exists only on the browse view with a known filter. Otherwise, cards are
     * tied directly to the top tab.
     */
    private String activeFilterFeatureId() {
        String activeFilter = state.category();
        boolean known = false;
        for (String filter : FILTERS) {
            if (filter.equals(activeFilter)) {
                known = true;
                break;
            }
        }
        if (!known || !"browse".equals(state.view())) {
            return "";
        }
        return TrainerNewFeatureTargets.dynamicFeatureId("control.warps",
                state.view() + ".filter." + activeFilter);
    }

    public boolean hasBlockingOverlay() {
        return createModal || deleteConfirmation;
    }

    private void renderBrowse(class_332 context, int mouseX, int mouseY) {
        // The browse view passes SORT_Y, so the search field and the sort button share the row at
        // y 59.
        drawSearchAndSort(context, mouseX, mouseY, SORT_Y);
        // While the dropdown is open, the mouse is moved off-screen for the content beneath, so
        // filters and cards show no hover through it.
        int contentMouseX = sortDropdownOpen ? -10000 : mouseX;
        int contentMouseY = sortDropdownOpen ? -10000 : mouseY;
        int filterY = 92;
        int filterX = 102;
        for (String filter : FILTERS) {
            // Only "decoration" needs the wider pill. Each later pill starts 4 px after the
            // previous one.
            int width = filter.equals("decoration") ? 82 : 68;
            boolean active = filter.equals(state.category());
            boolean hovered = inside(contentMouseX, contentMouseY, filterX, filterY, width, 22);
            pill(context, filterX, filterY, width, 22, filterLabel(filter), active || hovered,
                    active ? GOLD : TEXT);
            // The active filter also records a hit, so clicking it again sends a fresh page-0 list
            // with the current search text.
            hits.add(new Hit("filter", PlayerWarpActionPayload.NO_WARP, filter, filterX, filterY, width, 22));
            filterX += width + 4;
        }
        renderCards(context, contentMouseX, contentMouseY, 120);
    }

    private void renderMine(class_332 context, int mouseX, int mouseY) {
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.mine_title"),
                102, 62, GOLD, 1.35F);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.quota",
                state.ownedCount(), state.ownedLimit()), 102, 81, MUTED);
        // At or over the limit, including a limit of 0, a muted pill with no hit replaces the
        // create button.
        boolean canCreate = state.ownedCount() < state.ownedLimit();
        if (canCreate) {
            buttonTexture(context, 480, 59, 208, 28,
                    class_2561.method_43471("screen.ralrovio.player_warps.create_here"),
                    inside(mouseX, mouseY, 480, 59, 208, 28), true);
            hits.add(new Hit("create", PlayerWarpActionPayload.NO_WARP, "", 480, 59, 208, 28));
        } else {
            pill(context, 480, 59, 208, 28,
                    class_2561.method_43471("screen.ralrovio.player_warps.quota_reached"), false, MUTED);
        }
        // The mine cards start at 98, higher than browse's 120, because this view has no filter
        // row.
        renderCards(context, mouseX, mouseY, 98);
        // This empty message belongs to mine only. renderCards shows its no-results text for every
        // other view.
        if (loadedEntries.isEmpty() && !loading) {
            text(context, class_2561.method_43471("screen.ralrovio.player_warps.no_owned"), 278, 214, MUTED);
        }
    }

    private void renderCards(class_332 context, int mouseX, int mouseY, int startY) {
        // While a full load is pending, no cards, no card hits, no scrollbar and no load-more
        // check are produced. The previous frame's card hits are gone too, because render cleared
        // the list.
        if (loading) {
            text(context, class_2561.method_43471("screen.ralrovio.player_warps.loading"), 366, startY + 74, MUTED);
            return;
        }
        int viewportY = cardViewportY();
        int viewportBottom = viewportY + cardViewportHeight();
        boolean mouseInViewport = inside(mouseX, mouseY, CARD_VIEWPORT_X, viewportY,
                CARD_VIEWPORT_WIDTH, cardViewportHeight());
        // The finally block below ends the scissor even if a card fails to draw, so later drawing
        // is not clipped to the card area.
        owner.enableTrainerPageScissor(context, CARD_VIEWPORT_X, viewportY,
                CARD_VIEWPORT_WIDTH, cardViewportHeight());
        try {
            for (int index = 0; index < loadedEntries.size(); index++) {
                var entry = loadedEntries.get(index);
                int column = index % CARD_COLUMNS;
                int row = index / CARD_COLUMNS;
                int x = CARD_X + column * (CARD_WIDTH + CARD_GAP_X);
                // The offset is rounded once per card, so all cards move together in whole pixels
                // while the animation eases.
                int y = startY + row * CARD_ROW_STRIDE - (int) Math.round(scrollOffset);
                // Cards fully outside the viewport are skipped. The 2 px margin keeps the hover
                // texture, which is drawn 2 px larger, from being culled early.
                if (y + CARD_HEIGHT + PILL_HOVER_BORDER_CROP <= viewportY
                        || y - PILL_HOVER_BORDER_CROP >= viewportBottom) {
                    continue;
                }
                // Card hover is disabled while more entries load, matching the click guard in
                // mouseClicked.
                boolean hovered = !loadingMore && mouseInViewport
                        && inside(mouseX, mouseY, x, y, CARD_WIDTH, CARD_HEIGHT);
                drawQuestCard(context, x, y, CARD_WIDTH, CARD_HEIGHT, hovered);
                if (hovered) {
                    context.method_25294(x + 81, y + 25, x + CARD_WIDTH - 5, y + CARD_HEIGHT - 4,
                            CARD_HOVER_LOWER_SOFTEN);
                }
                drawPreview(context, entry, x + 5, y + 4, 75, 45);
                int infoX = x + 88;
                int statsX = x + 225;
                // infoWidth is 225 − 88 − 9 = 128 px, the space for the name and owner left of the
                // stats column.
                int infoWidth = statsX - infoX - 9;
                fitted(context, class_2561.method_43470(entry.name()), infoX, y + 10, infoWidth, TEXT);
                class_2561 privateLabel = class_2561.method_43471(
                        "screen.ralrovio.player_warps.private_short");
                // For a private warp, the owner name is shortened by the label width plus 7 px so
                // the red private label fits to its right.
                int privateWidth = entry.published() ? 0 : renderer().method_27525(privateLabel);
                fitted(context, class_2561.method_43470(entry.ownerName()), infoX, y + 31,
                        infoWidth - (privateWidth == 0 ? 0 : privateWidth + 7), CYAN);
                if (!entry.published()) {
                    text(context, privateLabel, statsX - 9 - privateWidth, y + 31, RED);
                }
                // The stats column is given a darker backdrop, with a 1 px light line at its left
                // edge as a separator.
                context.method_25294(statsX - 5, y + 4, x + CARD_WIDTH - 5, y + CARD_HEIGHT - 4, 0x26000000);
                context.method_25294(statsX - 6, y + 5, statsX - 5, y + CARD_HEIGHT - 5, 0x55FFFFFF);
                // The stats column is 64 px wide (289 − 225). Its top 21 px hold the favorite
                // count and the lower 24 px the visits, and each half has its own hover and
                // tooltip.
                boolean favoriteHovered = hovered
                        && inside(mouseX, mouseY, statsX - 5, y + 4, CARD_WIDTH - (statsX - x), 21);
                boolean visitsHovered = hovered
                        && inside(mouseX, mouseY, statsX - 5, y + 25, CARD_WIDTH - (statsX - x), 24);
                if (favoriteHovered) {
                    context.method_25294(statsX - 5, y + 4, x + CARD_WIDTH - 5, y + 25, CARD_HOVER_LOWER_SOFTEN);
                    pendingTooltip = List.of(
                            class_2561.method_43469("screen.ralrovio.player_warps.favorite_count",
                                    number(entry.favoriteCount())).method_27692(class_124.field_1061),
                            class_2561.method_43471("screen.ralrovio.player_warps.favorite_tooltip")
                                    .method_27692(class_124.field_1080));
                } else if (visitsHovered) {
                    context.method_25294(statsX - 5, y + 25, x + CARD_WIDTH - 5, y + CARD_HEIGHT - 4,
                            CARD_HOVER_LOWER_SOFTEN);
                    pendingTooltip = List.of(
                            class_2561.method_43469("screen.ralrovio.player_warps.visits",
                                    number(entry.visits())).method_27692(class_124.field_1075),
                            class_2561.method_43471("screen.ralrovio.player_warps.visits_tooltip")
                                    .method_27692(class_124.field_1080));
                }
                int statsWidth = CARD_WIDTH - (statsX - x);
                // The favorite icon is lit when the player has favorited the warp or hovers the
                // count. The visits icon is lit only on hover.
                renderCardStat(context, statsX - 5, y + 4, statsWidth, 21,
                        number(entry.favoriteCount()), true, entry.favorited() || favoriteHovered,
                        favoriteHovered ? TEXT : MUTED);
                renderCardStat(context, statsX - 5, y + 25, statsWidth, 24,
                        number(entry.visits()), false, visitsHovered,
                        visitsHovered ? TEXT : MUTED);
                // A hit covers only the visible part of a card. Clicks above or below the
                // scissored viewport therefore never open a partly hidden card.
                int visibleY = Math.max(y, viewportY);
                int visibleBottom = Math.min(y + CARD_HEIGHT, viewportBottom);
                if (visibleBottom > visibleY) {
                    hits.add(new Hit("open", entry.id(), "", x, visibleY, CARD_WIDTH,
                            visibleBottom - visibleY));
                }
            }
        } finally {
            context.method_44380();
        }
        // The scrollbar is drawn after the scissor ends, because it sits right of the card
        // viewport.
        renderScrollbar(context);
        // This check runs every frame, so a list too short to fill the viewport keeps fetching
        // pages as the cooldown allows.
        requestMoreIfNeeded();
        if (loadingMore) {
            MenuLoadingWheelRenderer.drawCompact(context, CARD_VIEWPORT_X + CARD_VIEWPORT_WIDTH / 2,
                    viewportY + cardViewportHeight() - 10);
        }
        if (loadedEntries.isEmpty() && !"mine".equals(state.view())) {
            text(context, class_2561.method_43471("screen.ralrovio.player_warps.no_results"), 333, startY + 72,
                    MUTED);
        }
    }

    /**
     * For example, the favorite stat in a 64 px box allows at most 64 − 8 − 12 − 5 = 39 px of
     * text. The icon, the gap and the text are then centred as one block.
     */
    private void renderCardStat(class_332 context, int x, int y, int width, int height,
            String value, boolean favorite, boolean active, int color) {
        var label = class_2561.method_43470(value);
        int iconWidth = favorite ? 12 : 13;
        int iconHeight = favorite ? 11 : 8;
        int gap = 5;
        int horizontalPadding = 4;
        // The text width is kept at 1 or more so a narrow box still draws a clipped number rather
        // than failing.
        int maximumTextWidth = Math.max(1, width - horizontalPadding * 2 - iconWidth - gap);
        int textWidth = Math.min(renderer().method_27525(label), maximumTextWidth);
        int contentWidth = iconWidth + gap + textWidth;
        int contentX = x + (width - contentWidth) / 2;
        int iconY = y + (height - iconHeight) / 2;
        int textY = y + (height - renderer().field_2000) / 2;
        if (favorite) {
            drawFavoriteIcon(context, contentX, iconY, active);
        } else {
            drawVisitsIcon(context, contentX, iconY, active);
        }
        fitted(context, label, contentX + iconWidth + gap, textY, textWidth, color);
    }

    /**
     * The search hit is recorded before the cards, so any card drawn over the same spot would win
     * the click.
     */
    private void drawSearchAndSort(class_332 context, int mouseX, int mouseY, int y) {
        int searchX = 102;
        field(context, searchX, y, 240, 22, search,
                class_2561.method_43471("screen.ralrovio.player_warps.search"), focus == Focus.SEARCH);
        hits.add(new Hit("search", PlayerWarpActionPayload.NO_WARP, "", searchX, y, 240, 22));
        // The sort button is highlighted on hover and also for as long as its dropdown is open.
        boolean hovered = inside(mouseX, mouseY, SORT_X, SORT_Y, SORT_WIDTH, SORT_HEIGHT);
        drawDropdownButton(context, SORT_X, SORT_Y, SORT_WIDTH, SORT_HEIGHT,
                class_2561.method_43471("screen.ralrovio.player_warps.sort." + state.sort()),
                hovered || sortDropdownOpen);
        hits.add(new Hit("sort", PlayerWarpActionPayload.NO_WARP, "", SORT_X, SORT_Y, SORT_WIDTH, SORT_HEIGHT));
    }

    /**
     * The dropdown is inset 4 px on each side of the sort button, which makes it 109 px wide at x
     * 353. The current sort is labelled in gold.
     */
    private void renderSortDropdown(class_332 context, int mouseX, int mouseY) {
        int dropdownX = sortDropdownX();
        int dropdownWidth = sortDropdownWidth();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 600.0F);
        for (int index = 0; index < SORTS.length; index++) {
            var sort = SORTS[index];
            int optionY = sortDropdownOptionY(index);
            boolean hovered = inside(mouseX, mouseY, dropdownX, optionY, dropdownWidth,
                    SORT_DROPDOWN_OPTION_HEIGHT);
            drawDropdownOption(context, dropdownX, optionY, dropdownWidth,
                    SORT_DROPDOWN_OPTION_HEIGHT, hovered);
            drawCenteredFitted(context,
                    class_2561.method_43471("screen.ralrovio.player_warps.sort." + sort),
                    dropdownX + dropdownWidth / 2, optionY + 1, dropdownWidth - 12,
                    SORT_DROPDOWN_OPTION_HEIGHT - 2,
                    sort.equalsIgnoreCase(state.sort()) ? GOLD : TEXT);
            // These option hits are recorded, but mouseClicked resolves dropdown clicks through
            // sortDropdownOptionAt before it scans the hits.
            hits.add(new Hit("sort_option", PlayerWarpActionPayload.NO_WARP, sort,
                    dropdownX, optionY, dropdownWidth, SORT_DROPDOWN_OPTION_HEIGHT));
        }
        context.method_51448().method_22909();
    }

    private void renderDetail(class_332 context, int mouseX, int mouseY) {
        var entry = selected();
        if (entry == null) {
            return;
        }
        boolean backHovered = inside(mouseX, mouseY, 102, 59, 99, 25);
        drawTexture(context, backHovered ? BACK_HOVER : BACK, 102, 59, 99, 25, 198, 52);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.back"), 134, 67, TEXT);
        // The back hit carries the warp id, but its action is not "open", so it is not treated as
        // a card.
        hits.add(new Hit("back", entry.id(), "", 102, 59, 99, 25));
        fitted(context, class_2561.method_43470(entry.name()), 213, 64, 280, TEXT, 1.35F);
        // While editing, the title and the back button stay, and the editor replaces the preview,
        // the description and the action column.
        if (editing) {
            renderEditor(context, mouseX, mouseY, entry);
            return;
        }
        panel(context, 102, 92, 360, 204, 0);
        drawPreview(context, entry, 108, 98, 348, 192);
        panel(context, 102, 303, 360, 98, 0);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.description"), 114, 314, GOLD);
        // The description wraps to at most 5 lines of 10 px. An empty or blank description shows
        // the translated placeholder.
        wrapped(context, entry.description().isBlank()
                ? class_2561.method_43471("screen.ralrovio.player_warps.no_description").getString()
                : entry.description(), 114, 330, 336, MUTED, 5);

        int actionX = 472;
        int actionWidth = 216;
        buttonTexture(context, actionX, 92, actionWidth, 34,
                class_2561.method_43471("screen.ralrovio.player_warps.teleport"),
                inside(mouseX, mouseY, actionX, 92, actionWidth, 34), false);
        hits.add(new Hit("teleport", entry.id(), "", actionX, 92, actionWidth, 34));
        // Owners see a static label instead of the favorite button, so they cannot favorite their
        // own warp.
        if (entry.owner()) {
            pill(context, actionX, 132, actionWidth, 30,
                    class_2561.method_43471("screen.ralrovio.player_warps.owner_warp"), false, MUTED);
        } else {
            class_2561 favoriteLabel = class_2561.method_43471(entry.favorited()
                    ? "screen.ralrovio.player_warps.unfavorite"
                    : "screen.ralrovio.player_warps.favorite");
            favoriteButton(context, actionX, 132, actionWidth, 30, favoriteLabel,
                    inside(mouseX, mouseY, actionX, 132, actionWidth, 30), entry.favorited());
            hits.add(new Hit("favorite", entry.id(), "", actionX, 132, actionWidth, 30));
        }
        panel(context, actionX, 168, actionWidth, 108, 0);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.owner",
                entry.ownerName()), actionX + 11, 178, CYAN);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.visits",
                number(entry.visits())), actionX + 11, 197, TEXT);
        text(context, class_2561.method_43469("screen.ralrovio.player_warps.favorite_count",
                number(entry.favoriteCount())), actionX + 11, 213, TEXT);
        fitted(context, class_2561.method_43469("screen.ralrovio.player_warps.server",
                entry.serverName()), actionX + 11, 231, actionWidth - 22, MUTED);
        fitted(context, class_2561.method_43469("screen.ralrovio.player_warps.world",
                entry.worldName()), actionX + 11, 245, actionWidth - 22, MUTED);

        // The capture hover is computed first, so the capture button can also set the tooltip
        // explaining what capture does.
        if (entry.owner()) {
            boolean captureHovered = inside(mouseX, mouseY, actionX + 112, 283, 104, 29);
            buttonTexture(context, actionX, 283, 104, 29,
                    class_2561.method_43471("screen.ralrovio.player_warps.edit"),
                    inside(mouseX, mouseY, actionX, 283, 104, 29), true);
            buttonTexture(context, actionX + 112, 283, 104, 29,
                    class_2561.method_43471("screen.ralrovio.player_warps.capture"),
                    captureHovered, true);
            if (captureHovered) {
                pendingTooltip = List.of(class_2561.method_43471(
                        "screen.ralrovio.player_warps.capture_tooltip"));
            }
            hits.add(new Hit("edit", entry.id(), "", actionX, 283, 104, 29));
            hits.add(new Hit("capture", entry.id(), "", actionX + 112, 283, 104, 29));
            int relocateY = 319;
            buttonTexture(context, actionX, relocateY, actionWidth, 31,
                    class_2561.method_43471("screen.ralrovio.player_warps.relocate"),
                    inside(mouseX, mouseY, actionX, relocateY, actionWidth, 31), false);
            hits.add(new Hit("relocate", entry.id(), "", actionX, relocateY, actionWidth, 31));
            int deleteY = 357;
            pill(context, actionX, deleteY, actionWidth, 29,
                    class_2561.method_43471("screen.ralrovio.player_warps.delete"),
                    inside(mouseX, mouseY, actionX, deleteY, actionWidth, 29), RED);
            hits.add(new Hit("delete", entry.id(), "", actionX, deleteY, actionWidth, 29));
        }
    }

    /**
     * The editor edits the drafts editDescription, editCategory and editPublished. The server is
     * only sent them by the save action in handleHit.
     */
    private void renderEditor(class_332 context, int mouseX, int mouseY, PlayerWarpDirectoryPayload.WarpEntry entry) {
        panel(context, 102, 92, 586, 309, 0);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.edit_title"),
                118, 106, GOLD, 1.35F);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.description"), 118, 136, MUTED);
        field(context, 118, 152, 554, 65, editDescription,
                class_2561.method_43471("screen.ralrovio.player_warps.description_placeholder"),
                focus == Focus.DESCRIPTION);
        hits.add(new Hit("description", entry.id(), "", 118, 152, 554, 65));
        // This counter shows the draft length against the 320-character cap enforced by charTyped
        // and paste.
        text(context, class_2561.method_43470(editDescription.length() + "/320"), 628, 204, MUTED);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.category"), 118, 233, MUTED);
        int x = 118;
        for (String category : CATEGORIES) {
            // The six pills are 78 or 92 px wide with 5 px gaps, so the row is 521 px wide and
            // ends at x 639.
            int width = category.equals("decoration") || category.equals("adventure") ? 92 : 78;
            boolean selected = category.equals(editCategory);
            pill(context, x, 250, width, 24, categoryLabel(category),
                    selected || inside(mouseX, mouseY, x, 250, width, 24), selected ? GOLD : TEXT);
            hits.add(new Hit("edit_category", entry.id(), category, x, 250, width, 24));
            x += width + 5;
        }
        // The visibility pill is always drawn active. It shows green "public" or red "private",
        // and a click toggles the draft.
        pill(context, 118, 291, 210, 28,
                class_2561.method_43471(editPublished ? "screen.ralrovio.player_warps.public"
                        : "screen.ralrovio.player_warps.private"), true,
                editPublished ? GREEN : RED);
        hits.add(new Hit("edit_visibility", entry.id(), "", 118, 291, 210, 28));
        buttonTexture(context, 378, 334, 140, 34,
                class_2561.method_43471("screen.ralrovio.player_warps.cancel"),
                inside(mouseX, mouseY, 378, 334, 140, 34), true);
        buttonTexture(context, 526, 334, 140, 34,
                class_2561.method_43471("screen.ralrovio.player_warps.save"),
                inside(mouseX, mouseY, 526, 334, 140, 34), false);
        hits.add(new Hit("edit_cancel", entry.id(), "", 378, 334, 140, 34));
        hits.add(new Hit("save", entry.id(), "", 526, 334, 140, 34));
    }

    /**
     * Every action name here starts with "create_". mouseClicked relies on that prefix to accept
     * only this modal's hits while it is open.
     */
    private void renderCreateModal(class_332 context, int mouseX, int mouseY) {
        int x = 145;
        int y = 82;
        int width = 496;
        int height = 285;
        drawTexture(context, POPUP_PANEL, x, y, width, height, 1228, 668);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.create_title"),
                x + 20, y + 17, GOLD, 1.5F);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.name"), x + 20, y + 52, MUTED);
        field(context, x + 20, y + 68, width - 40, 28, createName,
                class_2561.method_43471("screen.ralrovio.player_warps.name_placeholder"),
                focus == Focus.CREATE_NAME);
        hits.add(new Hit("create_name", PlayerWarpActionPayload.NO_WARP, "", x + 20, y + 68, width - 40, 28));
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.category"), x + 20, y + 111, MUTED);
        int categoryX = x + 20;
        for (int index = 0; index < CATEGORIES.length; index++) {
            var category = CATEGORIES[index];
            // The six categories form a 3 × 2 grid with a 150 px column pitch and a 34 px row
            // pitch.
            int column = index % 3;
            int row = index / 3;
            int buttonX = categoryX + column * 150;
            int buttonY = y + 128 + row * 34;
            boolean selected = category.equals(createCategory);
            pill(context, buttonX, buttonY, 140, 27, categoryLabel(category),
                    selected || inside(mouseX, mouseY, buttonX, buttonY, 140, 27), selected ? GOLD : TEXT);
            hits.add(new Hit("create_category", PlayerWarpActionPayload.NO_WARP, category,
                    buttonX, buttonY, 140, 27));
        }
        pill(context, x + 20, y + 204, 220, 28,
                class_2561.method_43471(createPublished ? "screen.ralrovio.player_warps.public"
                        : "screen.ralrovio.player_warps.private"), true,
                createPublished ? GREEN : RED);
        hits.add(new Hit("create_visibility", PlayerWarpActionPayload.NO_WARP, "", x + 20, y + 204, 220, 28));
        buttonTexture(context, x + 20, y + 244, 216, 31,
                class_2561.method_43471("screen.ralrovio.player_warps.cancel"),
                inside(mouseX, mouseY, x + 20, y + 244, 216, 31), true);
        buttonTexture(context, x + 260, y + 244, 216, 31,
                class_2561.method_43471("screen.ralrovio.player_warps.create"),
                inside(mouseX, mouseY, x + 260, y + 244, 216, 31), false);
        hits.add(new Hit("create_cancel", PlayerWarpActionPayload.NO_WARP, "", x + 20, y + 244, 216, 31));
        hits.add(new Hit("create_submit", PlayerWarpActionPayload.NO_WARP, "", x + 260, y + 244, 216, 31));
    }

    /**
     * Both action names start with "delete", which mouseClicked uses to accept only these hits
     * while the confirmation is open.
     */
    private void renderDeleteConfirmation(class_332 context, int mouseX, int mouseY) {
        int x = 182;
        int y = 145;
        panel(context, x, y, 376, 145, 0xFF353535);
        text(context, class_2561.method_43471("screen.ralrovio.player_warps.delete_title"),
                x + 22, y + 20, RED, 1.35F);
        wrapped(context, class_2561.method_43471("screen.ralrovio.player_warps.delete_confirm").getString(),
                x + 22, y + 48, 332, MUTED, 3);
        buttonTexture(context, x + 22, y + 101, 158, 28,
                class_2561.method_43471("screen.ralrovio.player_warps.cancel"),
                inside(mouseX, mouseY, x + 22, y + 101, 158, 28), true);
        buttonTexture(context, x + 196, y + 101, 158, 28,
                class_2561.method_43471("screen.ralrovio.player_warps.delete"),
                inside(mouseX, mouseY, x + 196, y + 101, 158, 28), false);
        hits.add(new Hit("delete_cancel", PlayerWarpActionPayload.NO_WARP, "", x + 22, y + 101, 158, 28));
        // The confirm hit takes its warp id from the current state, so it deletes whichever warp
        // is selected when the dialog is confirmed.
        hits.add(new Hit("delete_confirm", state.selectedWarpId(), "", x + 196, y + 101, 158, 28));
    }

    public boolean mouseClicked(int mouseX, int mouseY, int button) {
        // Only the left button is handled. Other buttons return false so the caller can deal with
        // them.
        if (button != 0) {
            return false;
        }
        // While the dropdown is open, any left click closes it. Only a click on an option
        // different from the current sort starts a new page-0 list request.
        if (sortDropdownOpen) {
            int option = sortDropdownOptionAt(mouseX, mouseY);
            sortDropdownOpen = false;
            if (option >= 0) {
                String sort = SORTS[option];
                if (!sort.equalsIgnoreCase(state.sort())) {
                    TrainerGuiSounds.play("warps.click");
                    request("list", PlayerWarpActionPayload.NO_WARP, state.category(), sort,
                            search, 0, new byte[0]);
                }
            }
            return true;
        }
        // The scrollbar is checked before the busy guard, so it can be dragged while more entries
        // load. A click during a full load is swallowed.
        if (!hasBlockingOverlay() && handleScrollbarClick(mouseX, mouseY)) {
            return true;
        }
        if (!hasBlockingOverlay() && (loading || loadingMore)) {
            return true;
        }
        // Hits are scanned from last to first so later-drawn (upper) controls win. While a modal
        // is open, only its hits count, found by action-name prefix, and every other click is
        // swallowed.
        for (int index = hits.size() - 1; index >= 0; index--) {
            var hit = hits.get(index);
            // The mine page's own "create" button also starts with "create", so it is excluded by
            // name and cannot reopen the modal from beneath it.
            if (createModal && (!hit.action().startsWith("create") || "create".equals(hit.action()))) {
                continue;
            }
            if (deleteConfirmation && !hit.action().startsWith("delete")) {
                continue;
            }
            if (inside(mouseX, mouseY, hit.x(), hit.y(), hit.width(), hit.height())) {
                TrainerGuiSounds.play("warps.click");
                return handleHit(hit);
            }
        }
        // Clicks that land outside every modal hit are still consumed, so nothing behind the modal
        // reacts.
        if (createModal || deleteConfirmation) {
            return true;
        }
        // A click on empty page space removes focus from any text field and returns false.
        focus = Focus.NONE;
        return false;
    }

    private boolean handleHit(Hit hit) {
        switch (hit.action()) {
            // Opening a warp keeps the current category, sort, search and page, so goBack() can
            // return to the same list.
            case "open" -> request("detail", hit.warpId(), state.category(), state.sort(), search, state.page(), new byte[0]);
            // The "popular" and "new" filters also force the matching sort ("popular" or
            // "newest"). Other filters keep the current sort.
            case "filter" -> request("list", PlayerWarpActionPayload.NO_WARP, hit.value(),
                    "popular".equals(hit.value()) ? "popular" : "new".equals(hit.value()) ? "newest" : state.sort(),
                    search, 0, new byte[0]);
            // The dropdown opens without a request. It also drops text focus and ends any drag, so
            // typing or dragging cannot continue underneath it.
            case "sort" -> {
                sortDropdownOpen = true;
                focus = Focus.NONE;
                stopScrollbarDrag();
            }
            case "search" -> focus = Focus.SEARCH;
            case "back" -> goBack();
            case "teleport" -> {
                request("teleport", hit.warpId(), state.category(), state.sort(), search, state.page(), new byte[0]);
                // The screen is closed right after the teleport request is sent, without waiting
                // for a reply.
                class_310.method_1551().method_1507(null);
            }
            case "favorite" -> request("favorite", hit.warpId(), state.category(), state.sort(), search, state.page(), new byte[0]);
            case "edit" -> {
                editing = true;
                focus = Focus.NONE;
            }
            case "edit_cancel" -> {
                editing = false;
                focus = Focus.NONE;
            }
            case "description" -> focus = Focus.DESCRIPTION;
            case "edit_category" -> editCategory = hit.value();
            case "edit_visibility" -> editPublished = !editPublished;
            case "save" -> {
                editing = false;
                focus = Focus.NONE;
                // For save and create, the category is sent in the category slot, the visibility
                // ("public"/"private") in the sort slot, and the description or name in the text
                // slot.
                request("save", hit.warpId(), editCategory, editPublished ? "public" : "private",
                        editDescription, state.page(), new byte[0]);
            }
            // The capture flow receives the current list context. This follows the same pattern as
            // the other detail actions, which send category, sort, search and page along.
            case "capture" -> PlayerWarpPreviewCapture.begin(hit.warpId(), state.category(), state.sort(), search, state.page());
            case "relocate" -> request("relocate", hit.warpId(), state.category(), state.sort(), search, state.page(), new byte[0]);
            // The first delete click only opens the confirmation. The request is sent by
            // "delete_confirm".
            case "delete" -> deleteConfirmation = true;
            case "delete_cancel" -> deleteConfirmation = false;
            case "delete_confirm" -> {
                deleteConfirmation = false;
                // After a delete, the player goes back to page 0 of their own warps sorted by
                // newest.
                request("delete", hit.warpId(), "mine", "newest", "", 0, new byte[0]);
            }
            case "create" -> {
                // The quota is checked again here because the create hit comes from the previous
                // frame's layout.
                if (state.ownedCount() < state.ownedLimit()) {
                    createModal = true;
                    createName = "";
                    createCategory = "other";
                    createPublished = true;
                    focus = Focus.CREATE_NAME;
                }
            }
            case "create_name" -> focus = Focus.CREATE_NAME;
            case "create_category" -> createCategory = hit.value();
            case "create_visibility" -> createPublished = !createPublished;
            case "create_cancel" -> {
                createModal = false;
                focus = Focus.NONE;
            }
            case "create_submit" -> {
                // Names shorter than 3 characters after trimming are ignored. The modal stays
                // open.
                if (createName.strip().length() >= 3) {
                    createModal = false;
                    focus = Focus.NONE;
                    request("create", PlayerWarpActionPayload.NO_WARP, createCategory,
                            createPublished ? "public" : "private", createName, 0, new byte[0]);
                }
            }
            // An unknown action returns false, which mouseClicked passes back as not handled.
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean mouseDragged(int mouseY, int button) {
        if (button == 0 && draggingScrollbar) {
            // Subtracting the stored grab offset turns the cursor position into the new top of the
            // thumb.
            setScrollFromThumb(mouseY - scrollbarDragOffset);
            return true;
        }
        return false;
    }

    public boolean mouseReleased(int button) {
        if (button == 0 && draggingScrollbar) {
            stopScrollbarDrag();
            return true;
        }
        return false;
    }

    /**
     * All wheel input is swallowed while the dropdown or a modal is open. The hit area is 9 px
     * wider than the viewport so it covers the scrollbar.
     */
    public boolean mouseScrolled(int mouseX, int mouseY, double verticalAmount) {
        if (sortDropdownOpen || hasBlockingOverlay()) {
            return true;
        }
        if (verticalAmount == 0.0 || loading || !isDirectoryView(state.view()) || !inside(mouseX, mouseY,
                CARD_VIEWPORT_X, cardViewportY(), CARD_VIEWPORT_WIDTH + 9, cardViewportHeight())) {
            return false;
        }
        // Wheel scrolling moves the target by one card row (57 px) per notch. animateScroll then
        // eases the visible offset toward it.
        targetScrollOffset = clamp(targetScrollOffset - verticalAmount * SCROLL_STEP,
                0.0, maximumScroll());
        requestMoreIfNeeded();
        return true;
    }

    /**
     * Control characters are ignored. Search, name and description stop at 64, 32 and 320 chars,
     * and newlines are never added.
     */
    public boolean charTyped(char chr, int modifiers) {
        if (Character.isISOControl(chr)) {
            return false;
        }
        switch (focus) {
            case SEARCH -> {
                if (search.length() < 64) {
                    search += chr;
                }
            }
            case CREATE_NAME -> {
                // Limits are counted in UTF-16 chars: 32 for a name and 320 for a description.
                if (createName.length() < 32 && chr != '\n' && chr != '\r') {
                    createName += chr;
                }
            }
            case DESCRIPTION -> {
                if (editDescription.length() < 320 && chr != '\n' && chr != '\r') {
                    editDescription += chr;
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Escape closes the top-most layer first: dropdown, delete confirmation, create modal, editor,
     * and finally the detail page.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape
        if (keyCode == 256) {
            if (sortDropdownOpen) {
                sortDropdownOpen = false;
                return true;
            }
            if (deleteConfirmation) {
                deleteConfirmation = false;
                return true;
            }
            if (createModal) {
                createModal = false;
                focus = Focus.NONE;
                return true;
            }
            if (editing) {
                editing = false;
                focus = Focus.NONE;
                return true;
            }
            if ("detail".equals(state.view())) {
                goBack();
                return true;
            }
        }
        // Backspace
        if (keyCode == 259) {
            switch (focus) {
                case SEARCH -> search = removeLast(search);
                case CREATE_NAME -> createName = removeLast(createName);
                case DESCRIPTION -> editDescription = removeLast(editDescription);
                default -> {
                    return false;
                }
            }
            return true;
        }
        // Enter or keypad enter
        if (keyCode == 257 || keyCode == 335) {
            // Enter in the search box sends the query as page 0 of the current list, either mine
            // or list.
            if (focus == Focus.SEARCH) {
                focus = Focus.NONE;
                request(currentListAction(), PlayerWarpActionPayload.NO_WARP, state.category(),
                        state.sort(), search, 0, new byte[0]);
                return true;
            }
            // Enter with a name shorter than 3 trimmed characters is not consumed here. It falls
            // through to the paste check and then returns false.
            if (focus == Focus.CREATE_NAME && createName.strip().length() >= 3) {
                createModal = false;
                focus = Focus.NONE;
                request("create", PlayerWarpActionPayload.NO_WARP, createCategory,
                        createPublished ? "public" : "private", createName, 0, new byte[0]);
                return true;
            }
        }
        // A paste is consumed even when no field has focus, in which case paste() discards it.
        if (ScreenKey.isPaste(keyCode)) {
            paste(class_310.method_1551().field_1774.method_1460());
            return true;
        }
        return false;
    }

    /**
     * Newlines in pasted text become spaces. The result is cut to the field limit.
     */
    private void paste(String value) {
        if (value == null) {
            return;
        }
        // The whole clipboard text is appended to the focused draft and then cut to that field's
        // limit.
        String cleaned = value.replace('\n', ' ').replace('\r', ' ');
        switch (focus) {
            case SEARCH -> search = limit(search + cleaned, 64);
            case CREATE_NAME -> createName = limit(createName + cleaned, 32);
            case DESCRIPTION -> editDescription = limit(editDescription + cleaned, 320);
            default -> {
            }
        }
    }

    private void request(String action, UUID id, String category, String sort, String text, int page, byte[] image) {
        // Requests are dropped, not queued, while a page load or an infinite-scroll load is in
        // flight, or while the server channel cannot accept the payload.
        if (loading || loadingMore || !ClientPlayNetworking.canSend(PlayerWarpActionPayload.ID)) {
            return;
        }
        // Only list, mine and detail requests show the loading state and block clicks until a
        // payload arrives. Teleport, favorite, save, relocate, delete and create send without
        // setting it.
        loading = SetLike.listAction(action);
        if ("list".equals(action) || "mine".equals(action)) {
            loadingMore = false;
            stopScrollbarDrag();
            // Restarting the cooldown stops the fresh page 0 from triggering a page-1 request in
            // the frame right after it arrives.
            nextLoadMoreAtMillis = System.currentTimeMillis() + LOAD_MORE_COOLDOWN_MILLIS;
        }
        // The payload is sent only after the flags are set, so a second call in the same frame is
        // already refused.
        ClientPlayNetworking.send(new PlayerWarpActionPayload(action, id, category, sort, text, page, image));
    }

    /**
     * Any view other than mine maps to "list", including detail, so a search from detail would
     * query the browse directory.
     */
    private String currentListAction() {
        return listAction(state.view());
    }

    /**
     * Returns to page 0 of the list the warp was opened from. "mine" becomes a mine request, and
     * anything else a list request.
     */
    private void goBack() {
        editing = false;
        deleteConfirmation = false;
        focus = Focus.NONE;
        // The search text still in the box is sent with the back request, so returning keeps any
        // text typed there.
        request("mine".equals(state.category()) ? "mine" : "list",
                PlayerWarpActionPayload.NO_WARP, state.category(), state.sort(), search, 0, new byte[0]);
    }

    private void requestMore() {
        long now = System.currentTimeMillis();
        // A load-more request needs an idle page and no overlay or menu guide. It also needs at
        // least one loaded page, a page left to fetch, and the cooldown to have passed. The next
        // page is always loadedThroughPage + 1, and it reuses the query from the last payload
        // rather than the search text being typed.
        if (loading || loadingMore || hasBlockingOverlay() || owner.hasMenuGuide()
                || !isDirectoryView(state.view()) || loadedThroughPage < 0
                || loadedThroughPage >= state.totalPages() - 1
                || now < nextLoadMoreAtMillis
                || !ClientPlayNetworking.canSend(PlayerWarpActionPayload.ID)) {
            return;
        }
        // The flag is set before sending, so the next frame's check does not send the same page
        // twice. For example, with 3 pages and pages 0 and 1 loaded, page 2 is requested, and
        // after it arrives the page check stops further requests.
        loadingMore = true;
        loadMoreRequestAtMillis = now;
        nextLoadMoreAtMillis = now + LOAD_MORE_COOLDOWN_MILLIS;
        ClientPlayNetworking.send(new PlayerWarpActionPayload(currentListAction(),
                PlayerWarpActionPayload.NO_WARP, state.category(), state.sort(), state.query(),
                loadedThroughPage + 1, new byte[0]));
    }

    /**
     * A load-more request with no reply after LOAD_MORE_RETRY_MILLIS (2 s) is given up on, so the
     * next near-bottom check can send it again.
     */
    private void requestMoreIfNeeded() {
        if (loadingMore && System.currentTimeMillis() - loadMoreRequestAtMillis
                >= LOAD_MORE_RETRY_MILLIS) {
            loadingMore = false;
        }
        // Loading starts when the scroll target is within one card row (57 px) of the bottom.
        // Because this is measured against the target rather than the animated offset, a fast
        // wheel scroll triggers it right away.
        if (maximumScroll() - targetScrollOffset <= LOAD_MORE_THRESHOLD) {
            requestMore();
        }
    }

    /**
     * Records the keys of the new data set and scrolls back to the top before the first page is
     * stored.
     */
    private void resetLoadedEntries(PlayerWarpDirectoryPayload payload) {
        entryPages.clear();
        loadedView = payload.view();
        loadedCategory = payload.category();
        loadedSort = payload.sort();
        loadedQuery = payload.query();
        scrollOffset = 0.0;
        targetScrollOffset = 0.0;
        stopScrollbarDrag();
        storePayloadPage(payload);
        rebuildLoadedEntries(payload.totalPages());
    }

    private void storePayloadPage(PlayerWarpDirectoryPayload payload) {
        // Pages at or beyond the new total page count are dropped before storing. This keeps a
        // shrunk result set from leaving stale entries behind.
        entryPages.keySet().removeIf(page -> page >= payload.totalPages());
        // The entries are stored as an immutable copy, so the stored page keeps its contents even
        // if the payload's list is changed later.
        entryPages.put(payload.page(), List.copyOf(payload.entries()));
    }

    private void rebuildLoadedEntries(int totalPages) {
        loadedEntries.clear();
        loadedThroughPage = -1;
        Set<UUID> loadedIds = new LinkedHashSet<>();
        // Pages are stitched together in order and stop at the first missing page, so
        // loadedThroughPage always marks the end of a gap-free prefix. An entry that appears on
        // two pages, for instance after the ranking shifted on the server, is shown only once, at
        // its first position.
        for (int page = 0; page < totalPages; page++) {
            var entries = entryPages.get(page);
            if (entries == null) {
                // For example, with pages 0 and 2 stored and 3 pages in total, only page 0 is
                // shown and loadedThroughPage stays 0. requestMore then asks for page 1.
                break;
            }
            for (var entry : entries) {
                if (loadedIds.add(entry.id())) {
                    loadedEntries.add(entry);
                }
            }
            loadedThroughPage = page;
        }
    }

    /**
     * The page number and the total page count are not part of the key, so a different page of the
     * same query counts as the same data set.
     */
    private boolean sameLoadedDataSet(PlayerWarpDirectoryPayload payload) {
        return isDirectoryView(payload.view())
                && loadedView.equals(payload.view())
                && loadedCategory.equals(payload.category())
                && loadedSort.equals(payload.sort())
                && loadedQuery.equals(payload.query());
    }

    /**
     * Directory views show the merged pages. Other views, such as detail, show the entries of the
     * last payload.
     */
    private List<PlayerWarpDirectoryPayload.WarpEntry> displayedEntries() {
        return isDirectoryView(state.view()) ? loadedEntries : state.entries();
    }

    private static boolean isDirectoryView(String view) {
        return "browse".equals(view) || "mine".equals(view);
    }

    private static String listAction(String view) {
        return "mine".equals(view) ? "mine" : "list";
    }

    /**
     * Mine cards start at 98 and browse cards at 120. The 22 px difference is the filter row that
     * only browse has.
     */
    private int cardStartY() {
        return "mine".equals(state.view()) ? 98 : 120;
    }

    private int cardViewportY() {
        return cardStartY() - 2;
    }

    /**
     * Browse gives 406 − 118 = 288 px and mine 406 − 96 = 310 px.
     */
    private int cardViewportHeight() {
        // A directory payload for a later page whose view, category, sort or query differs from
        // the loaded set cannot be appended, so it is discarded and page 0 of that set is
        // requested instead. The loading flags are cleared first, because request() returns
        // without sending while either one is set.
        return CARD_VIEWPORT_BOTTOM - cardViewportY();
    }

    /**
     * The track is inset 2 px from the viewport at the top and at the bottom. On browse it runs
     * from y 120 for 284 px.
     */
    private int scrollbarY() {
        return cardViewportY() + 2;
    }

    private int scrollbarHeight() {
        return cardViewportHeight() - 4;
    }

    /**
     * Content height counts whole rows, with gaps only between rows. For example, 5 entries make 3
     * rows: 3×53 + 2×4 = 167 px.
     */
    private int cardContentHeight() {
        if (loadedEntries.isEmpty()) {
            // Every payload pushes the load-more cooldown at least 250 ms ahead. This stops a page
            // that is too short to fill the viewport from firing the next request in the same
            // frame.
            return 0;
        }
        int rows = (loadedEntries.size() + CARD_COLUMNS - 1) / CARD_COLUMNS;
        // A page that arrives out of order is stored only when it directly follows the contiguous
        // run already loaded. For example, with pages 0 to 2 loaded, page 3 is accepted and page 5
        // is ignored.
        return rows * CARD_HEIGHT + Math.max(0, rows - 1) * CARD_GAP_Y;
    }

    /**
     * Detail and other non-directory views never scroll. For example, 12 entries on browse make 6
     * rows of 338 px, so the maximum is 338 − 288 = 50 px.
     */
    private double maximumScroll() {
        if (!isDirectoryView(state.view())) {
            return 0.0;
        }
        return Math.max(0.0, cardContentHeight() - cardViewportHeight());
    }

    /**
     * Each frame the offset moves 34% of the remaining distance and snaps once it is within 0.1
     * px. For example, a 57 px jump covers about 19 px on the first frame.
     */
    private void animateScroll() {
        clampScroll();
        double difference = targetScrollOffset - scrollOffset;
        if (Math.abs(difference) < 0.1) {
            scrollOffset = targetScrollOffset;
        } else {
            scrollOffset += difference * 0.34;
        }
    }

    /**
     * Both the shown offset and the target are clamped, so a shorter list after a payload cannot
     * leave the view scrolled past its end.
     */
    private void clampScroll() {
        double maximum = maximumScroll();
        targetScrollOffset = clamp(targetScrollOffset, 0.0, maximum);
        scrollOffset = clamp(scrollOffset, 0.0, maximum);
    }

    private void renderScrollbar(class_332 context) {
        // No scrollbar is drawn when all loaded cards fit in the viewport.
        if (maximumScroll() <= 0.0) {
            return;
        }
        drawTexture(context, SCROLLBAR_TRACK, SCROLLBAR_X, scrollbarY(),
                SCROLLBAR_WIDTH, scrollbarHeight(), 13, 595);
        int thumbHeight = scrollbarThumbHeight();
        drawTexture(context, SCROLLBAR_THUMB, SCROLLBAR_X, scrollbarThumbY(thumbHeight),
                SCROLLBAR_WIDTH, thumbHeight, 13, 160);
    }

    private boolean handleScrollbarClick(int mouseX, int mouseY) {
        // The hit area reaches 3 px past each side of the 7 px track, so it is 13 px wide. A full
        // load disables it, but a pending load-more does not.
        if (loading || maximumScroll() <= 0.0 || !inside(mouseX, mouseY, SCROLLBAR_X - 3,
                scrollbarY(), SCROLLBAR_WIDTH + 6, scrollbarHeight())) {
            return false;
        }
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY(thumbHeight);
        if (inside(mouseX, mouseY, SCROLLBAR_X, thumbY, SCROLLBAR_WIDTH, thumbHeight)) {
            draggingScrollbar = true;
            // The offset inside the thumb is stored so the thumb does not jump to the cursor when
            // a drag starts. A click on the track centres the thumb on the cursor instead.
            scrollbarDragOffset = mouseY - thumbY;
        } else {
            // The thumb is centred on the cursor, so the view jumps there at once with no easing.
            setScrollFromThumb(mouseY - thumbHeight / 2.0);
        }
        return true;
    }

    /**
     * The thumb is scaled by the fraction of content that is visible, clamped between 30 px and
     * the full track.
     */
    private int scrollbarThumbHeight() {
        // For example, on browse with 570 px of content the thumb is round(284 × 288 / 570) = 143
        // px.
        int trackHeight = scrollbarHeight();
        int viewportHeight = cardViewportHeight();
        return Math.max(SCROLLBAR_MIN_THUMB, Math.min(trackHeight, (int) Math.round(
                trackHeight * ((double) viewportHeight / Math.max(viewportHeight, cardContentHeight())))));
    }

    /**
     * Continuing the example, 141 px of travel at half of a 282 px maximum scroll puts the thumb
     * at 120 + round(70.5) = 191.
     */
    private int scrollbarThumbY(int thumbHeight) {
        int travel = Math.max(0, scrollbarHeight() - thumbHeight);
        double ratio = maximumScroll() <= 0.0 ? 0.0 : scrollOffset / maximumScroll();
        return scrollbarY() + (int) Math.round(travel * ratio);
    }

    /**
     * Thumb positions map linearly to scroll. The travel is kept at 1 or more so a full-height
     * thumb cannot divide by zero. Dragging sets the offset directly, with no easing.
     */
    private void setScrollFromThumb(double thumbY) {
        int thumbHeight = scrollbarThumbHeight();
        int travel = Math.max(1, scrollbarHeight() - thumbHeight);
        double ratio = clamp((thumbY - scrollbarY()) / travel, 0.0, 1.0);
        targetScrollOffset = maximumScroll() * ratio;
        scrollOffset = targetScrollOffset;
        requestMoreIfNeeded();
    }

    private void stopScrollbarDrag() {
        draggingScrollbar = false;
        scrollbarDragOffset = 0.0;
    }

    /**
     * The selection is looked up in the last payload's entries, not in the merged list, so a
     * detail payload must contain the selected warp. If it does not, the method returns null.
     */
    private PlayerWarpDirectoryPayload.WarpEntry selected() {
        UUID selectedId = state.selectedWarpId();
        return state.entries().stream().filter(entry -> entry.id().equals(selectedId)).findFirst().orElse(null);
    }

    /**
     * Covers are decoded and registered once per warp and revision. An empty cover or a
     * non-positive revision leaves the placeholder in place. A new revision releases the old
     * texture before registering the new one, which has a revision-specific id.
     */
    private void updateTextures(PlayerWarpDirectoryPayload payload) {
        // The loop walks its own copy of the payload's entries.
        var entries = new ArrayList<PlayerWarpDirectoryPayload.WarpEntry>(payload.entries());
        for (var entry : entries) {
            if (entry.cover().length == 0 || entry.coverRevision() <= 0L) {
                continue;
            }
            var current = previewTextures.get(entry.id());
            if (current != null && current.revision() == entry.coverRevision()) {
                continue;
            }
            if (current != null) {
                // The old revision is released before the new texture is registered under its own
                // revision-specific id.
                class_310.method_1551().method_1531().method_4615(current.id());
            }
            class_1011 image = null;
            try {
                image = decodePreview(entry.cover());
                var texture = new class_1043(image);
                // Ownership of the image passes to the texture here. Clearing the local stops the
                // catch block from closing an image the texture now owns.
                image = null;
                texture.method_4527(true, false);
                var id = RalrovioCommon.getIdentifier(
                        "player_warp_preview/" + entry.id() + "/" + entry.coverRevision());
                class_310.method_1551().method_1531().method_4616(id, texture);
                texture.method_4524();
                // The warp keeps its original position in the insertion-ordered map when its
                // revision is replaced.
                previewTextures.put(entry.id(), new PreviewTexture(entry.coverRevision(), id));
                // Preview textures are capped at 64. The map keeps insertion order, so the warp
                // whose texture was registered first is evicted and its texture released. The
                // entry's own revision is rewritten in place and does not move it.
                while (previewTextures.size() > 64) {
                    var eldest = previewTextures.entrySet().iterator().next();
                    previewTextures.remove(eldest.getKey());
                    class_310.method_1551().method_1531().method_4615(eldest.getValue().id());
                }
            } catch (Throwable failure) {
                if (image != null) {
                    image.close();
                }
                LOGGER.warn("Unable to decode player warp preview {} revision {} ({} bytes)",
                        entry.id(), entry.coverRevision(), entry.cover().length, failure);
            }
        }
    }

    /**
     * A payload under 4 bytes is rejected. PNG data is recognised by its signature, which needs at
     * least 8 bytes, and is decoded natively. Anything else goes through ImageIO and must be
     * exactly 320×180, the size drawPreview samples.
     */
    private static class_1011 decodePreview(byte[] data) throws Exception {
        if (data == null || data.length < 4) {
            throw new IllegalArgumentException("Empty player warp preview");
        }
        // Only the first four bytes are compared against the PNG signature. The length check of 8
        // still applies.
        boolean png = data.length >= 8
                && Byte.toUnsignedInt(data[0]) == 0x89
                && data[1] == 'P'
                && data[2] == 'N'
                && data[3] == 'G';
        if (png) {
            // PNG bytes are decoded at whatever size they hold. The fixed 320×180 size check
            // applies only to the ImageIO path below.
            return class_1011.method_49277(data);
        }
        var decoded = ImageIO.read(new ByteArrayInputStream(data));
        if (decoded == null
                || decoded.getWidth() != 320
                || decoded.getHeight() != 180) {
            throw new IllegalArgumentException("Invalid player warp JPEG dimensions");
        }
        // Pixels are copied one at a time from ImageIO's packed ARGB ints into the native image
        // format. If the copy fails, the native image is closed so its memory is not leaked.
        var image = new class_1011(decoded.getWidth(), decoded.getHeight(), false);
        try {
            for (int y = 0; y < decoded.getHeight(); y++) {
                for (int x = 0; x < decoded.getWidth(); x++) {
                    image.method_4305(x, y,
                            class_5253.class_8045.method_60675(decoded.getRGB(x, y)));
                }
            }
            return image;
        } catch (Throwable failure) {
            image.close();
            throw failure;
        }
    }

    private void drawPreview(class_332 context, PlayerWarpDirectoryPayload.WarpEntry entry,
            int x, int y, int width, int height) {
        var texture = previewTextures.get(entry.id());
        // The texture is used only when its revision matches the entry. A stale or missing cover
        // shows the grey "?" tile, scaled between 1.5× and 3× with the box height (45 px → 1.5×,
        // 192 px → 3×).
        if (texture != null && texture.revision() == entry.coverRevision()) {
            // The whole 320×180 source is stretched into the target box. For example, on a card
            // that box is 75×45 px.
            context.method_25293(texture.id(), x, y, width, height, 0.0F, 0.0F, 320, 180, 320, 180);
        } else {
            context.method_25294(x, y, x + width, y + height, EMPTY_PREVIEW_BACKGROUND);
            class_2561 questionMark = class_2561.method_43470("?");
            // For example, a 45 px card box gives 45 / 32 ≈ 1.41, which is raised to 1.5, and the
            // 192 px detail box gives 6, which is capped at 3.
            float scale = Math.min(3.0F, Math.max(1.5F, height / 32.0F));
            int questionWidth = Math.round(renderer().method_27525(questionMark) * scale);
            int questionHeight = Math.round(renderer().field_2000 * scale);
            text(context, questionMark, x + (width - questionWidth) / 2,
                    y + (height - questionHeight) / 2, EMPTY_PREVIEW_QUESTION, scale);
        }
        // A grey outline frames the box in both cases.
        context.method_49601(x, y, width, height, EMPTY_PREVIEW_QUESTION);
    }

    /**
     * Builds identifiers under "textures/gui/trainer/" in the mod's namespace, as used by every
     * texture constant above.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    /**
     * The default state before any payload: browse, all, popular, page 0 of 1, with no selected
     * warp.
     */
    private static PlayerWarpDirectoryPayload emptyState() {
        // A total of 1 page, rather than 0, keeps the page checks consistent before any payload
        // arrives.
        return new PlayerWarpDirectoryPayload("browse", "all", "popular", "", 0, 1, 0, 0,
                PlayerWarpDirectoryPayload.NO_WARP, null, List.of(), false, "", "", "", "", "", false);
    }

    private class_327 renderer() {
        return class_310.method_1551().field_1772;
    }

    private void panel(class_332 context, int x, int y, int width, int height, int ignoredColor) {
        drawTexture(context, PAGE_PANEL, x, y, width, height, 1228, 668);
    }

    /**
     * Fields taller than 35 px, such as the 65 px description, use the panel texture and wrap up
     * to 4 lines. Shorter fields draw one trimmed line, with "_" appended while focused.
     */
    private void field(class_332 context, int x, int y, int width, int height,
            String value, class_2561 placeholder, boolean focused) {
        if (height > 35) {
            drawTexture(context, SUB_PANEL, x, y, width, height, 1190, 222);
        } else {
            MenuTextInputRenderer.draw(context, x, y, width, height, focused);
        }
        // The placeholder shows only when the value is blank and the field is not focused. A
        // focused empty field shows just the "_" caret.
        boolean showPlaceholder = value.isBlank() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        int color = showPlaceholder ? MUTED : TEXT;
        if (height > 35) {
            wrapped(context, shown, x + 7, y + 7, width - 14, color, 4);
        } else {
            fitted(context, class_2561.method_43470(shown + (focused ? "_" : "")), x + 7,
                    MenuTextInputRenderer.textY(renderer(), y, height), width - 14, color);
        }
    }

    /**
     * The label is centred horizontally and offset (height − 8) / 2 from the top. The accent
     * colour applies only while the pill is active.
     */
    private void pill(class_332 context, int x, int y, int width, int height,
            class_2561 label, boolean active, int accent) {
        drawPillTexture(context, x, y, width, height, active);
        center(context, label, x + width / 2, y + (height - 8) / 2,
                active ? accent : TEXT);
    }

    /**
     * The label is centred in the area left of the arrow. The arrow is rotated 90° while closed
     * and −90° while open.
     */
    private void drawDropdownButton(class_332 context, int x, int y, int width, int height,
            class_2561 label, boolean highlighted) {
        drawDropdownOption(context, x, y, width, height, highlighted);
        drawCenteredFitted(context, label, x + (width - 13) / 2, y + 2,
                width - 25, height - 4, TEXT);
        int centerX = x + width - SORT_DROPDOWN_ARROW_WIDTH - 6;
        int centerY = y + height / 2;
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX, centerY, 0.0F);
        context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(sortDropdownOpen ? -90.0F : 90.0F));
        drawTexture(context, DROPDOWN_ARROW, -SORT_DROPDOWN_ARROW_WIDTH / 2,
                -SORT_DROPDOWN_ARROW_HEIGHT / 2, SORT_DROPDOWN_ARROW_WIDTH,
                SORT_DROPDOWN_ARROW_HEIGHT, 16, 24);
        context.method_51448().method_22909();
    }

    private void drawDropdownOption(class_332 context, int x, int y, int width, int height,
            boolean highlighted) {
        drawArtButtonTexture(context, highlighted ? DROPDOWN_BUTTON_HOVER : DROPDOWN_BUTTON,
                x, y, width, height, 403, 51);
    }

    private void drawPillTexture(class_332 context, int x, int y, int width, int height,
            boolean highlighted) {
        // The normal texture is 262×80 with a 12 px border. The hover texture is 270×89, and after
        // the 2 px crop its border is 11 px.
        var texture = highlighted ? FIELD_SLOT_HOVER : FIELD_SLOT;
        int textureWidth = highlighted ? 270 : 262;
        int textureHeight = highlighted ? 89 : 80;
        int sourceInset = highlighted ? PILL_HOVER_BORDER_CROP : 0;
        int sourceWidth = textureWidth - sourceInset * 2;
        int sourceHeight = textureHeight - sourceInset * 2;
        int sourceBorder = (highlighted ? 13 : 12) - sourceInset;
        // A nine-slice pill. The hover texture is larger, so it is cropped by
        // PILL_HOVER_BORDER_CROP on each side. The screen border is capped at half the pill size
        // so small pills do not overlap themselves.
        int targetBorderX = Math.min(6, width / 2);
        int targetBorderY = Math.min(6, height / 2);
        int sourceCenterWidth = sourceWidth - sourceBorder * 2;
        int sourceCenterHeight = sourceHeight - sourceBorder * 2;
        // For example, a 68×22 pill gets 6 px corners and a 56×10 centre.
        int targetCenterWidth = Math.max(0, width - targetBorderX * 2);
        int targetCenterHeight = Math.max(0, height - targetBorderY * 2);
        drawTextureRegion(context, texture, x, y, targetBorderX, targetBorderY, sourceInset, sourceInset,
                sourceBorder, sourceBorder, textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y, targetCenterWidth, targetBorderY,
                sourceInset + sourceBorder, sourceInset, sourceCenterWidth, sourceBorder,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y, targetBorderX, targetBorderY,
                sourceInset + sourceWidth - sourceBorder, sourceInset, sourceBorder, sourceBorder,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x, y + targetBorderY, targetBorderX, targetCenterHeight,
                sourceInset, sourceInset + sourceBorder, sourceBorder, sourceCenterHeight,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y + targetBorderY,
                targetCenterWidth, targetCenterHeight, sourceInset + sourceBorder,
                sourceInset + sourceBorder, sourceCenterWidth, sourceCenterHeight,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y + targetBorderY,
                targetBorderX, targetCenterHeight, sourceInset + sourceWidth - sourceBorder,
                sourceInset + sourceBorder, sourceBorder, sourceCenterHeight,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x, y + height - targetBorderY,
                targetBorderX, targetBorderY, sourceInset,
                sourceInset + sourceHeight - sourceBorder, sourceBorder, sourceBorder,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + targetBorderX, y + height - targetBorderY,
                targetCenterWidth, targetBorderY, sourceInset + sourceBorder,
                sourceInset + sourceHeight - sourceBorder, sourceCenterWidth, sourceBorder,
                textureWidth, textureHeight);
        drawTextureRegion(context, texture, x + width - targetBorderX, y + height - targetBorderY,
                targetBorderX, targetBorderY, sourceInset + sourceWidth - sourceBorder,
                sourceInset + sourceHeight - sourceBorder, sourceBorder, sourceBorder,
                textureWidth, textureHeight);
    }

    private void drawQuestCard(class_332 context, int x, int y, int width, int height,
            boolean hovered) {
        // The hover card is drawn 2 px larger on every side, which is why renderCards culls with a
        // 2 px margin.
        if (hovered) {
            drawTexture(context, QUEST_CARD_HOVER, x - 2, y - 2, width + 4, height + 4, 797, 118);
        } else {
            drawTexture(context, QUEST_CARD, x, y, width, height, 789, 110);
        }
    }

    /**
     * Builds a 12×11 icon from filled rectangles: outline first, then fill, then a highlight
     * block, each drawn over the last. The size matches renderCardStat's favorite icon
     * measurements.
     */
    private void drawFavoriteIcon(class_332 context, int x, int y, boolean active) {
        int outline = 0xFF454545;
        int fill = active ? 0xFFFF6B6B : 0xFFD0D0D0;
        int highlight = active ? 0xFFFFB0B0 : 0xFFF4F4F4;
        context.method_25294(x + 2, y, x + 5, y + 1, outline);
        context.method_25294(x + 7, y, x + 10, y + 1, outline);
        context.method_25294(x + 1, y + 1, x + 11, y + 2, outline);
        context.method_25294(x, y + 2, x + 12, y + 6, outline);
        context.method_25294(x + 1, y + 6, x + 11, y + 8, outline);
        context.method_25294(x + 3, y + 8, x + 9, y + 10, outline);
        context.method_25294(x + 5, y + 10, x + 7, y + 11, outline);
        context.method_25294(x + 2, y + 2, x + 5, y + 3, fill);
        context.method_25294(x + 7, y + 2, x + 10, y + 3, fill);
        context.method_25294(x + 1, y + 3, x + 11, y + 6, fill);
        context.method_25294(x + 2, y + 6, x + 10, y + 7, fill);
        context.method_25294(x + 3, y + 7, x + 9, y + 8, fill);
        context.method_25294(x + 4, y + 8, x + 8, y + 9, fill);
        context.method_25294(x + 5, y + 9, x + 7, y + 10, fill);
        context.method_25294(x + 2, y + 3, x + 4, y + 4, highlight);
    }

    /**
     * Builds a 13×8 icon the same layered way. The iris colour brightens when hovered.
     */
    private void drawVisitsIcon(class_332 context, int x, int y, boolean hovered) {
        int outline = 0xFF454545;
        int sclera = 0xFFE2E2E2;
        int iris = hovered ? 0xFF62D9F5 : 0xFF9FC8D1;
        context.method_25294(x + 4, y, x + 9, y + 1, outline);
        context.method_25294(x + 2, y + 1, x + 11, y + 2, outline);
        context.method_25294(x + 1, y + 2, x + 12, y + 3, outline);
        context.method_25294(x, y + 3, x + 13, y + 5, outline);
        context.method_25294(x + 1, y + 5, x + 12, y + 6, outline);
        context.method_25294(x + 2, y + 6, x + 11, y + 7, outline);
        context.method_25294(x + 4, y + 7, x + 9, y + 8, outline);
        context.method_25294(x + 3, y + 2, x + 10, y + 3, sclera);
        context.method_25294(x + 2, y + 3, x + 11, y + 5, sclera);
        context.method_25294(x + 3, y + 5, x + 10, y + 6, sclera);
        context.method_25294(x + 5, y + 2, x + 8, y + 6, iris);
        context.method_25294(x + 6, y + 3, x + 8, y + 5, 0xFF263238);
        context.method_25294(x + 6, y + 3, x + 7, y + 4, 0xFFFFFFFF);
    }

    /**
     * The button is drawn with empty text, then the icon and the label are centred together as one
     * block.
     */
    private void favoriteButton(class_332 context, int x, int y, int width, int height,
            class_2561 label, boolean hovered, boolean favorited) {
        buttonTexture(context, x, y, width, height, class_2561.method_43473(), hovered, true);
        int iconWidth = 12;
        int gap = 7;
        int contentWidth = iconWidth + gap + renderer().method_27525(label);
        int contentX = x + (width - contentWidth) / 2;
        drawFavoriteIcon(context, contentX, y + (height - 11) / 2, favorited || hovered);
        text(context, label, contentX + iconWidth + gap, y + (height - 8) / 2, TEXT);
    }

    private void buttonTexture(class_332 context, int x, int y, int width, int height,
            class_2561 label, boolean hovered, boolean blue) {
        var texture = blue ? hovered ? BUTTON_BLUE_HOVER : BUTTON_BLUE
                : hovered ? BUTTON_GREEN_HOVER : BUTTON_GREEN;
        int leftSourceWidth = 16;
        int rightSourceWidth = 20;
        // The end caps scale with height from a 101 px-tall source. For example, a 34 px button
        // gets round(34×16/101) = 5 px on the left and round(34×20/101) = 7 px on the right. Each
        // cap has a minimum width and may take at most half the width, or whatever width remains.
        int leftWidth = Math.min(width / 2, Math.max(4, Math.round(height * leftSourceWidth / 101.0F)));
        int rightWidth = Math.min(width - leftWidth, Math.max(5, Math.round(height * rightSourceWidth / 101.0F)));
        int middleWidth = width - leftWidth - rightWidth;
        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0,
                leftSourceWidth, 101, 403, 101);
        // When the two end caps already take the whole width, the middle slice is skipped.
        if (middleWidth > 0) {
            drawTextureRegion(context, texture, x + leftWidth, y, middleWidth, height,
                    leftSourceWidth, 0, 403 - leftSourceWidth - rightSourceWidth, 101, 403, 101);
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, height,
                403 - rightSourceWidth, 0, rightSourceWidth, 101, 403, 101);
        center(context, label, x + width / 2, y + (height - 8) / 2, TEXT);
    }

    /**
     * For example, the 22 px sort button over a 51 px source gets a round(22 × 18 / 51) = 8 px
     * left cap and a round(22 × 22 / 51) = 9 px right cap, leaving 100 px in the middle.
     */
    private void drawArtButtonTexture(class_332 context, class_2960 texture, int x, int y,
            int width, int height, int sourceWidth, int sourceHeight) {
        int leftSourceWidth = 18;
        int rightSourceWidth = 22;
        int leftWidth = Math.min(width / 2, Math.max(5, Math.round(
                height * (float) leftSourceWidth / sourceHeight)));
        int rightWidth = Math.min(width - leftWidth, Math.max(6, Math.round(
                height * (float) rightSourceWidth / sourceHeight)));
        int middleWidth = width - leftWidth - rightWidth;
        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0,
                leftSourceWidth, sourceHeight, sourceWidth, sourceHeight);
        if (middleWidth > 0) {
            drawTextureRegion(context, texture, x + leftWidth, y, middleWidth, height,
                    leftSourceWidth, 0, sourceWidth - leftSourceWidth - rightSourceWidth,
                    sourceHeight, sourceWidth, sourceHeight);
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, height,
                sourceWidth - rightSourceWidth, 0, rightSourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    /**
     * Draws the whole texture stretched to the target size.
     */
    private void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height,
            int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight,
                textureWidth, textureHeight);
    }

    private void drawTextureRegion(class_332 context, class_2960 texture, int x, int y, int width,
            int height, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight,
                textureWidth, textureHeight);
    }

    private void text(class_332 context, class_2561 text, int x, int y, int color) {
        context.method_51439(renderer(), text, x, y, color, false);
    }

    /**
     * The text is scaled about its top-left corner, so x and y stay the on-screen anchor.
     */
    private void text(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416((float) x, (float) y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(renderer(), text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void center(class_332 context, class_2561 text, int centerX, int y, int color) {
        context.method_51439(renderer(), text, centerX - renderer().method_27525(text) / 2, y, color, false);
    }

    private void drawCenteredFitted(class_332 context, class_2561 text, int centerX, int y,
            int width, int height, int color) {
        // The width is kept at 1 or more so the scale division cannot divide by zero for empty
        // text.
        int textWidth = Math.max(1, renderer().method_27525(text));
        // Labels shrink to fit their box but never below 65%. Longer labels can overflow.
        float scale = Math.max(0.65F, Math.min(1.0F, (width - 4.0F) / textWidth));
        int scaledHeight = Math.round(renderer().field_2000 * scale);
        context.method_51448().method_22903();
        context.method_51448().method_46416(centerX - textWidth * scale / 2.0F,
                y + (height - scaledHeight) / 2.0F, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(renderer(), text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private void fitted(class_332 context, class_2561 text, int x, int y, int maxWidth, int color) {
        fitted(context, text, x, y, maxWidth, color, 1.0F);
    }

    /**
     * maxWidth is in screen pixels, so it is divided by the scale to get the width for trimming.
     * For example, 280 px at 1.35× allows 207 units.
     */
    private void fitted(class_332 context, class_2561 text, int x, int y, int maxWidth, int color, float scale) {
        int logicalWidth = Math.max(1, (int) (maxWidth / scale));
        String value = renderer().method_27523(text.getString(), logicalWidth);
        // The trimmed string keeps the original text's style.
        text(context, class_2561.method_43470(value).method_10862(text.method_10866()), x, y, color, scale);
    }

    private void wrapped(class_332 context, String value, int x, int y, int maxWidth, int color, int maxLines) {
        wrapped(context, class_2561.method_43470(value == null ? "" : value), x, y, maxWidth, color, maxLines);
    }

    /**
     * Lines are drawn 10 px apart. Extra lines past maxLines are dropped, and null input draws
     * nothing.
     */
    private void wrapped(class_332 context, class_2561 value, int x, int y, int maxWidth, int color, int maxLines) {
        var lines = renderer().method_1728(value == null ? class_2561.method_43473() : value, maxWidth);
        for (int index = 0; index < Math.min(maxLines, lines.size()); index++) {
            context.method_51430(renderer(), lines.get(index), x, y + index * 10, color, false);
        }
    }

    private static class_2561 filterLabel(String filter) {
        return class_2561.method_43471("screen.ralrovio.player_warps.filter." + filter);
    }

    private static class_2561 categoryLabel(String category) {
        return class_2561.method_43471("screen.ralrovio.player_warps.category." + category);
    }

    private static int categoryColor(String category) {
        return switch (category) {
            case "shop" -> -3502862;
            case "care" -> -8921100;
            case "decoration" -> -7153298;
            case "adventure" -> -1001378;
            case "farm" -> -5970582;
            default -> MUTED;
        };
    }

    /**
     * Negative counts are shown as 0. The result is grouped for the default locale.
     */
    private static String number(long value) {
        return NumberFormat.getIntegerInstance(Locale.getDefault())
                .format(Math.max(0L, value));
    }

    /**
     * The right and bottom edges are exclusive, so touching rectangles never both match.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Removes the last code point, so a surrogate pair is deleted as one character.
     */
    private static String removeLast(String value) {
        return value == null || value.isEmpty() ? "" : value.substring(0, value.offsetByCodePoints(value.length(), -1));
    }

    /**
     * Cuts by UTF-16 char count and returns the value unchanged when it already fits.
     */
    private static String limit(String value, int maximum) {
        return value.length() <= maximum ? value : value.substring(0, maximum);
    }

    /**
     * close() and prepareForGuide() share this reset. Drafts and loaded data are left as they are.
     */
    private void resetTransientState() {
        createModal = false;
        editing = false;
        deleteConfirmation = false;
        sortDropdownOpen = false;
        focus = Focus.NONE;
        stopScrollbarDrag();
    }

    private static int sortDropdownX() {
        return SORT_X + SORT_DROPDOWN_HORIZONTAL_INSET;
    }

    private static int sortDropdownWidth() {
        return SORT_WIDTH - SORT_DROPDOWN_HORIZONTAL_INSET * 2;
    }

    private static int sortDropdownOptionY(int index) {
        return SORT_DROPDOWN_Y + index * SORT_DROPDOWN_OPTION_HEIGHT;
    }

    /**
     * Returns the index in SORTS of the option under the cursor, or -1 when the cursor is outside
     * the dropdown.
     */
    private static int sortDropdownOptionAt(int mouseX, int mouseY) {
        int dropdownX = sortDropdownX();
        int dropdownWidth = sortDropdownWidth();
        for (int index = 0; index < SORTS.length; index++) {
            if (inside(mouseX, mouseY, dropdownX, sortDropdownOptionY(index),
                    dropdownWidth, SORT_DROPDOWN_OPTION_HEIGHT)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Selects which draft text receives typed, deleted and pasted characters. NONE leaves keyboard
     * input unhandled.
     */
    private enum Focus {
        NONE,
        SEARCH,
        CREATE_NAME,
        DESCRIPTION
    }

    /**
     * Holds a clickable rectangle in screen coordinates. value carries a filter, sort or category
     * name where the action needs one and is empty otherwise.
     */
    private record Hit(String action, UUID warpId, String value, int x, int y, int width, int height) {
    }

    /**
     * Holds the cover revision a registered texture was decoded from, together with its texture
     * id.
     */
    private record PreviewTexture(long revision, class_2960 id) {
    }

    private static final class SetLike {
        private static boolean listAction(String action) {
            // The actions whose reply replaces the page, so they show the loading state.
            return "list".equals(action) || "mine".equals(action) || "detail".equals(action);
        }
    }

    private static final class ScreenKey {
        // Ctrl+V
        private static boolean isPaste(int keyCode) {
            return keyCode == 86 && class_437.method_25441();
        }
    }
}
