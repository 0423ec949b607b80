package fr.ralrovio.mod.client.gts;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5632;

/**
 * Client screen for the GTS market, listings, history and sell views, holding the last payload
 * from the server plus the pages loaded so far. It also acts as a menu-guide host, so guide
 * targets resolve against the coordinates below.
 */
public final class GtsScreen extends class_437 implements TrainerMenuGuide.Host {
    private static final int BASE_WIDTH = 740, BASE_HEIGHT = 440, FRAME_Y = 4;
    private static final int TOP_TAB_X = 80, TOP_TAB_Y = 0, TOP_TAB_WIDTH = 104, TOP_TAB_HEIGHT = 26, TOP_TAB_STRIDE = 82;
    private static final float TOP_TAB_TEXT_SCALE = 1.4F;
    private static final int TOP_TAB_TEXT_SELECTED = 0xFF444444, TOP_TAB_TEXT_NORMAL = 0xFF555555;
    private static final int SIDE_X = 8, SIDE_SIZE = 40;

    static {
        // Registered once when the class loads. Any tooltip data that is not
        // GtsContainerTooltipData yields null, so other tooltip data falls through to other
        // handlers.
        TooltipComponentCallback.EVENT.register(data -> data instanceof GtsContainerTooltipData container
                ? new GtsContainerTooltipComponent(container) : null);
    }

    private static final Set<String> PROFILE_NOTIFICATION_PAGES = Set.of("profile", "skills", "ranks", "kits", "tags",
            "cosmetics", "experience_sources", "rewards");

    private static final int SEARCH_X = 88, SEARCH_Y = 52, SEARCH_WIDTH = 262, SEARCH_HEIGHT = 23;
    private static final int SEARCH_CLEAR_SIZE = 17, SEARCH_CLEAR_RIGHT_MARGIN = 4;
    private static final long SEARCH_DEBOUNCE_MILLIS = 350L;
    private static final int FILTER_X = 359, FILTER_WIDTH = 104, TOOLBAR_DROPDOWN_Y = 75;
    private static final int TOOLBAR_DROPDOWN_OPTION_HEIGHT = 21, TOOLBAR_DROPDOWN_OPTION_GAP = 0;
    private static final int TOOLBAR_DROPDOWN_HORIZONTAL_INSET = 4;
    private static final int TOOLBAR_DROPDOWN_ARROW_WIDTH = 6, TOOLBAR_DROPDOWN_ARROW_HEIGHT = 9;
    private static final int SORT_X = 470, SORT_WIDTH = 145;
    private static final int SELL_CAPACITY_X = 470, SELL_CAPACITY_WIDTH = 145;
    private static final int REFRESH_X = 622, REFRESH_SIZE = 23, REFRESH_HOVER_SIZE = 27, REFRESH_HOVER_OFFSET = 2;
    private static final int HISTORY_SCOPE_X = 88, HISTORY_SCOPE_Y = 79, HISTORY_SCOPE_WIDTH = 174, HISTORY_SCOPE_HEIGHT = 20;
    private static final int HISTORY_SCOPE_CHECKBOX_SIZE = 12, HISTORY_SCOPE_CONTENT_SHIFT = 24;
    private static final int HISTORY_STATISTICS_GAP = 6, HISTORY_STATISTICS_WIDTH = 185, HISTORY_STATISTICS_HEIGHT = 20;
    private static final int HISTORY_STATISTICS_SEVEN_X = 270;
    private static final int HISTORY_STATISTICS_THIRTY_X = 461;
    private static final int HISTORY_GRAPH_ICON_X = 653, HISTORY_GRAPH_ICON_Y = 80, HISTORY_GRAPH_ICON_SIZE = 17;
    private static final int HISTORY_GRAPH_PANEL_WIDTH = 304, HISTORY_GRAPH_PANEL_HEIGHT = 140;
    /**
     * The graph panel is right-aligned with the icon's right edge: 653 - 304 + 17 gives x = 366,
     * and it sits 2 pixels below the icon at y = 99.
     */
    private static final int HISTORY_GRAPH_PANEL_X = HISTORY_GRAPH_ICON_X - HISTORY_GRAPH_PANEL_WIDTH + HISTORY_GRAPH_ICON_SIZE;
    private static final int HISTORY_GRAPH_PANEL_Y = HISTORY_GRAPH_ICON_Y + HISTORY_GRAPH_ICON_SIZE + 2;
    private static final int HISTORY_GRAPH_PLOT_X = HISTORY_GRAPH_PANEL_X + 69;
    private static final int HISTORY_GRAPH_PLOT_Y = HISTORY_GRAPH_PANEL_Y + 32;
    private static final int HISTORY_GRAPH_PLOT_WIDTH = 224, HISTORY_GRAPH_PLOT_HEIGHT = 67;
    private static final int HISTORY_GRAPH_POINT_HOVER_RADIUS = 5;
    private static final long PROFILE_REQUEST_TIMEOUT_MILLIS = 5_000L;
    private static final int CARD_X = 88, CARD_Y = 78, CARD_WIDTH = 147, CARD_HEIGHT = 80, CARD_GAP_X = 7, CARD_GAP_Y = 3, CARD_COLUMNS = 4;
    /**
     * Four 147-wide columns with three 7-pixel gaps make a 609-pixel grid, and each row advances
     * 83 pixels (80 plus 3).
     */
    private static final int CARD_GRID_WIDTH = CARD_COLUMNS * CARD_WIDTH + (CARD_COLUMNS - 1) * CARD_GAP_X, CARD_ROW_STRIDE = CARD_HEIGHT + CARD_GAP_Y;
    private static final int LISTING_TEXT_X_OFFSET = 37, SELLABLE_TEXT_X_OFFSET = 42, CARD_TEXT_RIGHT_MARGIN = 8;
    private static final float CARD_NAME_MIN_SCALE = 0.55F;
    private static final int CARD_NAME_HORIZONTAL_INSET = 6, CARD_NAME_Y_OFFSET = 5, CARD_NAME_AREA_HEIGHT = 24;
    private static final int CARD_SECONDARY_Y_OFFSET = 35, CARD_SECONDARY_AREA_HEIGHT = 18;
    private static final int TIMER_SEGMENTS = 48, TIMER_RADIUS = 5, TIMER_STROKE = 2, TIMER_HOVER_RADIUS = 10;
    private static final int TIMER_CENTER_RIGHT = 22, TIMER_CENTER_BOTTOM = 9, TIMER_RESERVED_WIDTH = 28;
    private static final int CARD_SELLER_X_OFFSET = 12, CARD_SELLER_Y_OFFSET = 61, CARD_SELLER_WIDTH = 95, CARD_SELLER_HEIGHT = 17;
    /**
     * The viewport starts 4 pixels left of the cards and is 5 pixels wider than the grid (614), so
     * card edges are not clipped.
     */
    private static final int CARD_VIEWPORT_X = CARD_X - 4, CARD_VIEWPORT_Y = 76, CARD_VIEWPORT_WIDTH = CARD_GRID_WIDTH + 5, CARD_VIEWPORT_HEIGHT = 333;
    private static final int SCROLLBAR_X = 701, SCROLLBAR_Y = 78, SCROLLBAR_WIDTH = 7, SCROLLBAR_HEIGHT = 329, SCROLLBAR_MIN_THUMB = 30;
    private static final double SCROLL_STEP = 54.0D;
    /**
     * More entries load once the scroll position is within one card row (83 pixels) of the end.
     */
    private static final int LOAD_MORE_THRESHOLD = CARD_ROW_STRIDE;

    private static final int MODAL_X = 113, MODAL_Y = 62, MODAL_WIDTH = 514, MODAL_HEIGHT = 318;
    private static final int MODAL_CLOSE_X = 598, MODAL_CLOSE_Y = 78, MODAL_CLOSE_SIZE = 13;
    private static final int MODAL_BUTTON_X = 245, MODAL_BUTTON_Y = 323, MODAL_BUTTON_WIDTH = 250, MODAL_BUTTON_HEIGHT = 31;
    private static final int MODAL_PREVIEW_X = 132, MODAL_PREVIEW_Y = 105, MODAL_PREVIEW_WIDTH = 176, MODAL_PREVIEW_HEIGHT = 180;
    private static final int MODAL_PREVIEW_MODEL_MARGIN = 6;
    private static final int MODAL_ZOOM_ICON_SIZE = 20, MODAL_ZOOM_ICON_HOVER_SIZE = 22, MODAL_ZOOM_ICON_GAP = 5;
    private static final int MODAL_ZOOM_ICON_MARGIN = 7;
    private static final float MODAL_ZOOM_ICON_DEPTH = 900F;
    private static final int MODAL_ZOOM_IN_X = 281, MODAL_ZOOM_OUT_X = 256, MODAL_ZOOM_ICON_Y = 258;
    private static final float MODAL_POKEMON_ZOOM_MIN = 0.4F, MODAL_POKEMON_ZOOM_MAX = 1.8F, MODAL_POKEMON_ZOOM_STEP = 0.15F;
    private static final int MODAL_INFO_X = 318, MODAL_INFO_Y = 105, MODAL_INFO_WIDTH = 290, MODAL_INFO_HEIGHT = 180;
    private static final int MODAL_DETAIL_COLUMN_WIDTH = 128, MODAL_DETAIL_COLUMN_GAP = 12, MODAL_DETAIL_ROW_HEIGHT = 20;
    private static final int MODAL_SUMMARY_BUTTON_X = 132, MODAL_SUMMARY_BUTTON_WIDTH = MODAL_PREVIEW_WIDTH;
    private static final int CREATE_PRICE_INPUT_X = 330, CREATE_PRICE_INPUT_Y = 188;
    private static final int CREATE_PRICE_INPUT_WIDTH = 266, CREATE_PRICE_INPUT_HEIGHT = 27;
    private static final int CREATE_EXPIRATION_ROW_Y = 229, CREATE_EXPIRATION_ROW_HEIGHT = 26;
    private static final long SUMMARY_REQUEST_TIMEOUT_MILLIS = 5_000L;
    private static final int TEXT = 0xFFFFFFFF, DARK_TEXT = 0xFF444444, MUTED = 0xFFB9B9B9;
    private static final int GOLD = -864432, GREEN = -6953635, BLUE = -9254657;
    private static final int TIMER_WARNING = -14006, TIMER_DANGER = -42406;
    private static final int TIMER_TRACK = -12040120, TIMER_TRACK_HOVERED = -9408400;
    private static final int TIMER_EXPIRED_TRACK = -8307138, TIMER_EXPIRED_TRACK_HOVERED = -4959919;
    private static final int BORDER_COLOR = -6645094, INPUT_COLOR = -11974327, INPUT_FOCUSED_COLOR = -9934744;
    private static final int MODAL_PREVIEW_PANEL_FILL = -11974327, MODAL_INFO_PANEL_FILL = -11119018;
    private static final int HISTORY_GRAPH_PANEL_FILL = -12763843, HISTORY_GRAPH_BORDER = -9934744;
    private static final int HISTORY_GRAPH_GRID = -10921639, HISTORY_GRAPH_AXIS = -7829368;
    private static final int DISABLED_CARD_OVERLAY = 1717065816;

    private static final class_2960 BACKGROUND = texture("trainer/profile/background_menu.png");
    private static final class_2960 TOP_BUTTON = texture("trainer/global/menu_button_top.png"), TOP_BUTTON_HOVER = texture("trainer/global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("trainer/global/menu_button_left.png"), SIDE_BUTTON_HOVER = texture("trainer/global/menu_button_left_hover.png");
    private static final class_2960 CARD = texture("trainer/profile/profil_party_pokemon.png");
    private static final class_2960 CONTROL_BUTTON = texture("trainer/guilds/guild_guildes/guild_small_button.png"), CONTROL_BUTTON_HOVER = texture("trainer/guilds/guild_guildes/guild_small_button_hover.png");
    private static final class_2960 REFRESH_BUTTON = texture("trainer/tags/tags_buton_modify.png"), REFRESH_BUTTON_HOVER = texture("trainer/tags/tags_buton_modify_hover.png");
    private static final class_2960 TOOLBAR_DROPDOWN_ARROW = texture("forgeron/popup/popup_icon_arrow.png");
    private static final class_2960 SCROLLBAR_TRACK = texture("trainer/global/pagination/menu_scroll_bar_background.png"), SCROLLBAR_THUMB = texture("trainer/global/pagination/menu_scroll_bar.png");
    private static final class_2960 MODAL_BACKGROUND = texture("trainer/guilds/guild_territoires/popup/popup_territoire.png");
    private static final class_2960 SPLIT_INFO_ROW = texture("trainer/profile/profil_stats.png");
    private static final class_2960 MODAL_BUTTON = texture("trainer/ranks/popup/popup_button_blue.png"), MODAL_BUTTON_HOVER = texture("trainer/ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 CLOSE_ICON = texture("trainer/ranks/popup/popup_icon_close.png");
    private static final class_2960 ZOOM_OUT_ICON = texture("gts/zoom_out.png");
    private static final class_2960 ZOOM_IN_ICON = texture("gts/zoom_in.png");
    private static final String[] LISTING_FILTERS = {"ALL", "POKEMON", "ITEM"}, SELL_FILTERS = {"PARTY", "PC", "ITEM"};
    private static final String[] SORTS = {"ENDING", "NEWEST", "PRICE_ASC", "PRICE_DESC", "NAME"};

    /**
     * These static fields hold this screen while another screen (a Pokémon summary or a public
     * profile) is open in its place, so it can be shown again afterwards.
     */
    private static GtsScreen suspendedForPokemonSummary;
    private static GtsScreen suspendedForPublicProfile;
    private static boolean pokemonSummaryRemoved;

    private GtsScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    private TrainerMenuGuidePayload pendingMenuGuide;
    /**
     * searchInput is set from the payload in the constructor, while priceInput starts empty.
     */
    private String searchInput, priceInput = "";
    private Modal modal = Modal.NONE;
    private Input input = Input.NONE;
    private GtsScreenPayload.ListingEntry selectedListing;
    private GtsScreenPayload.SellableEntry selectedSellable;
    private boolean loading, loadingMore;
    private String pendingNavigationView = "", pendingNavigationFilter = "", pendingNavigationSort = "";
    private Boolean pendingOwnHistoryOnly;
    private ToolbarDropdown toolbarDropdown = ToolbarDropdown.NONE;
    private boolean mutationPending, resetPending;
    private boolean draggingScrollbar;
    private double scrollbarDragOffset;
    private double scrollOffset, targetScrollOffset;
    private int loadedThroughPage;
    /**
     * A searchDeadlineMillis of -1 means no debounced search is waiting to be sent.
     */
    private long nextLoadMoreAtMillis, searchDeadlineMillis = -1L;
    private class_1799 modalPokemonStack = class_1799.field_8037;
    private ModelWidget modalPokemonWidget;
    private int modalPokemonWidgetX, modalPokemonWidgetY, modalPokemonWidgetSize;
    /**
     * The preview model starts rotated 25 degrees at zoom 1, and zoom is bounded by
     * MODAL_POKEMON_ZOOM_MIN and MODAL_POKEMON_ZOOM_MAX.
     */
    private float modalPokemonRotation = 25F, modalPokemonZoom = 1F;
    private boolean draggingModalPokemon;
    private boolean pokemonSummaryPending, openingPokemonSummary, openingPublicProfile;
    private UUID pendingProfileId;
    private long profileRequestedAt, pokemonSummaryRequestedAt;
    /**
     * Pages are keyed by page number. The loaded lists hold the entries that are shown, and
     * loadedThroughPage tracks how far they reach.
     */
    private final Map<Integer, List<GtsScreenPayload.ListingEntry>> listingPages = new HashMap<>();
    private final Map<Integer, List<GtsScreenPayload.SellableEntry>> sellablePages = new HashMap<>();
    private final List<GtsScreenPayload.ListingEntry> loadedListings = new ArrayList<>();
    private final List<GtsScreenPayload.SellableEntry> loadedSellables = new ArrayList<>();
    private List<class_2561> pendingTooltip = List.of();
    private Optional<class_5632> pendingTooltipData = Optional.empty();
    private boolean historyPriceGraphVisible;
    private List<SearchIndexEntry> searchIndex;
    private String cachedSearchAliasQuery = "";
    private List<String> cachedSearchAliases = List.of();

    private GtsScreen(GtsScreenPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.gts.title"));
        this.payload = payload;
        searchInput = payload.query();
        // The loaded entries must be reset before restorePreferredSelection runs, because that
        // method may immediately send a new navigation.
        resetLoadedEntries(payload);
        restorePreferredSelection();
    }

    /**
     * A request is sent only while connected to a server, using the filter and sort last saved for
     * the market view. The server replies with the payload that opens the screen.
     */
    public static void requestOpen() {
        if (class_310.method_1551().method_1562() != null) {
            GtsClientPreferences.Selection selection = GtsClientPreferences.selection("MARKET", "ALL", "ENDING");
            ClientPlayNetworking.send(GtsActionPayload.open(selection.filter(), selection.sort()));
        }
    }

    @Override
    public void receiveMenuGuide(TrainerMenuGuidePayload guide) {
        // A guide is accepted only for the "gts" menu, and only when it is a replay, when no guide
        // is active, or when it belongs to a different quest than the active one. A repeat of the
        // running quest is ignored.
        if (guide != null && "gts".equals(guide.menuId())
                && (guide.isReplay() || !hasMenuGuide() || !menuGuide.questId().equals(guide.questId()))) {
            pendingMenuGuide = guide;
            startMenuGuideIfReady();
        }
    }

    private boolean hasMenuGuide() {
        return menuGuide != null && menuGuide.isActive();
    }

    private void startMenuGuideIfReady() {
        // A guide waits while a load is in progress. Before it starts, the modal, the dropdown,
        // scrollbar dragging and any pending search are cleared so none of them overlap the guide
        // overlay.
        if (pendingMenuGuide != null && !loading) {
            closeModal();
            toolbarDropdown = ToolbarDropdown.NONE;
            draggingScrollbar = false;
            searchDeadlineMillis = -1L;
            menuGuide = TrainerMenuGuide.create(pendingMenuGuide, this::menuGuideTarget);
            pendingMenuGuide = null;
        }
    }

    private TrainerMenuGuide.Bounds menuGuideTarget(String target) {
        List<String> tabs = List.of("market", "listings", "history", "sell");
        // A tab target such as "gts.tabs.history" maps to index 2. The highlight is inset 14
        // pixels into the tab and is 76x22, so the tab at index 2 gives x = 80 + 164 + 14 = 258.
        int index = target.startsWith("gts.tabs.") ? tabs.indexOf(target.substring("gts.tabs.".length())) : -1;
        if (index >= 0) {
            return new TrainerMenuGuide.Bounds(TOP_TAB_X + index * TOP_TAB_STRIDE + 14, 2, 76, 22);
        }
        TrainerMenuGuide.Bounds bounds;
        switch (target) {
            case "menu":
                bounds = new TrainerMenuGuide.Bounds(70, 0, 660, BASE_HEIGHT);
                break;
            case "gts.search":
                bounds = new TrainerMenuGuide.Bounds(SEARCH_X, SEARCH_Y, SEARCH_WIDTH, SEARCH_HEIGHT);
                break;
            case "gts.filter":
                bounds = new TrainerMenuGuide.Bounds(FILTER_X, SEARCH_Y, FILTER_WIDTH, SEARCH_HEIGHT);
                break;
            case "gts.sort":
                // The sort control does not exist in the sell view, and null leaves the target
                // without bounds. The capacity target below is its inverse and exists only in the
                // sell view.
                bounds = isSellView() ? null : new TrainerMenuGuide.Bounds(SORT_X, SEARCH_Y, SORT_WIDTH, SEARCH_HEIGHT);
                break;
            case "gts.refresh":
                bounds = new TrainerMenuGuide.Bounds(REFRESH_X, SEARCH_Y, REFRESH_SIZE, REFRESH_SIZE);
                break;
            case "gts.content":
                // This height (334) is a literal and is not derived from the viewport constants.
                bounds = new TrainerMenuGuide.Bounds(CARD_X, CARD_Y, CARD_GRID_WIDTH, 334);
                break;
            case "gts.capacity":
                bounds = isSellView() ? new TrainerMenuGuide.Bounds(SELL_CAPACITY_X, SEARCH_Y, SELL_CAPACITY_WIDTH, SEARCH_HEIGHT) : null;
                break;
            default:
                // Any target not listed here is resolved by the shared trainer-menu navigation.
                bounds = TrainerMenuGuide.navigationTarget(target);
                break;
        }
        return bounds;
    }

    @Override
    public class_2561 method_25435() {
        // While a guide is active, narration reads the guide step instead of the screen title.
        return hasMenuGuide() ? menuGuide.narration() : super.method_25435();
    }

    // On a fresh first page without a search, re-apply the filter and sort the player last chose for this view.
    private void restorePreferredSelection() {
        if (!payload.append() && payload.page() == 1 && payload.query().isBlank()) {
            GtsClientPreferences.Selection selection = GtsClientPreferences.selection(payload.view(), payload.filter(),
                    payload.sort());
            // If the saved selection already matches the payload, nothing is sent. Otherwise this
            // screen navigates with the saved filter and sort, which would loop if they never
            // matched.
            if (selection.filter().equalsIgnoreCase(payload.filter())
                    && selection.sort().equalsIgnoreCase(payload.sort())) {
                return;
            }
            navigate("FILTER", payload.view(), payload.query(), selection.filter(), selection.sort(), false,
                    payload.ownHistoryOnly());
        }
    }

    private record SearchIndexEntry(String label, String searchable, List<SearchAliasTarget> aliases) {
        /**
         * Null aliases become an empty list, and the list is copied so the record cannot change
         * afterwards.
         */
        private SearchIndexEntry { aliases = List.copyOf(aliases == null ? List.of() : aliases); }
    }

    private record GtsContainerTooltipData(List<class_1799> stacks, int columns) implements class_5632 {
        /**
         * 54 is six rows of nine slots. Extra stacks are dropped.
         */
        private static final int MAX_SLOTS = 54;

        private GtsContainerTooltipData {
            // Null stacks are replaced with the empty stack and the others are copied, so later
            // changes to the source stacks do not affect the tooltip.
            stacks = List.copyOf((stacks == null ? List.<class_1799>of() : stacks).stream().limit(MAX_SLOTS)
                    .map(stack -> stack == null ? class_1799.field_8037 : stack.method_7972()).toList());
            // The column count is clamped to the range 1 to 9. For example, 0 becomes 1 and 12
            // becomes 9.
            columns = Math.max(1, Math.min(9, columns));
        }
    }

    private enum ToolbarDropdown {
        NONE,
        FILTER,
        SORT
    }

    /**
     * Each modal pairs a translation key for its title with one for its action button. NONE has
     * empty keys and is only used as "no modal open".
     */
    private enum Modal {
        NONE("", ""),
        BUY("screen.ralrovio.gts.modal.buy", "screen.ralrovio.gts.action.buy"),
        CANCEL("screen.ralrovio.gts.modal.cancel", "screen.ralrovio.gts.action.cancel"),
        CREATE("screen.ralrovio.gts.modal.create", "screen.ralrovio.gts.create.confirm"),
        INFO("screen.ralrovio.gts.modal.details", "screen.ralrovio.gts.action.close");

        private final String titleKey;
        private final String actionKey;

        Modal(String titleKey, String actionKey) {
            this.titleKey = titleKey;
            this.actionKey = actionKey;
        }
    }

    private enum Input {
        NONE,
        SEARCH,
        PRICE
    }

}
