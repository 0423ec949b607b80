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
import com.cobblemon.mod.common.client.gui.ExitButton;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.client.gui.summary.SummaryButton;
import com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.SummaryTab;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.MoveSlotWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.MovesWidget;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.ReorderMoveButton;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.SwapMoveButton;
import com.cobblemon.mod.common.client.gui.summary.widgets.screens.stats.StatWidget;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.common.packet.server.GtsPokemonSummaryPayload;
import java.util.LinkedHashSet;
import java.util.Locale;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import java.util.Comparator;
import net.minecraft.class_124;
import net.minecraft.class_7833;
import fr.ralrovio.mod.client.gui.MenuLoadingWheelRenderer;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.TrainerPublicProfileRequestPayload;
import net.minecraft.class_1074;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1836;
import net.minecraft.class_2480;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import fr.ralrovio.mod.common.gts.GtsSearchAlias;
import java.text.Normalizer;
import fr.ralrovio.mod.client.gui.MenuTextInputRenderer;
import fr.ralrovio.mod.common.RalrovioCommon;
import net.minecraft.class_2477;
import net.minecraft.class_327;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_5684;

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

	private enum View {
		MARKET("screen.ralrovio.gts.tab.market"),
		MY_LISTINGS("screen.ralrovio.gts.tab.listings"),
		HISTORY("screen.ralrovio.gts.tab.history"),
		SELL("screen.ralrovio.gts.tab.sell");

		private final String translationKey;

		View(String translationKey) {
			this.translationKey = translationKey;
		}

		private static View from(String value) {
			try {
				return valueOf(value == null ? "MARKET" : value.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
				return MARKET;
			}
		}
	}

	public static void open(GtsScreenPayload payload) {
		class_310 client = class_310.method_1551();
		if (suspendedForPublicProfile != null && suspendedForPublicProfile.openingPublicProfile && !(client.field_1755 instanceof GtsScreen)) {
			suspendedForPublicProfile.apply(payload);
			return;
		}
		if (suspendedForPokemonSummary != null && suspendedForPokemonSummary.openingPokemonSummary && !(client.field_1755 instanceof GtsScreen)) {
			suspendedForPokemonSummary.apply(payload);
			return;
		}
		if (client.field_1755 instanceof GtsScreen screen) {
			screen.apply(payload);
			return;
		}
		suspendedForPokemonSummary = null;
		suspendedForPublicProfile = null;
		pokemonSummaryRemoved = false;
		client.method_1507(new GtsScreen(payload));
		TrainerGuiSounds.playOpening("shop.open", client.field_1755);
	}

	public void suspendForPublicProfile() {
		openingPublicProfile = true;
		pendingProfileId = null;
		profileRequestedAt = 0L;
		suspendedForPublicProfile = this;
	}

	public void resumeFromPublicProfile() {
		if (suspendedForPublicProfile == this) {
			suspendedForPublicProfile = null;
		}
		openingPublicProfile = false;
		class_310.method_1551().method_1507(this);
	}

	public void cancelPublicProfileReturn() {
		if (suspendedForPublicProfile == this) {
			suspendedForPublicProfile = null;
		}
		openingPublicProfile = false;
		sendClose();
	}

	public static void openPokemonSummary(GtsPokemonSummaryPayload payload) {
		class_310 client = class_310.method_1551();
		if (!(client.field_1755 instanceof GtsScreen screen)
			|| !screen.pokemonSummaryPending
			|| screen.selectedListing == null
			|| !screen.selectedListing.id().equals(payload.listingId())) {
			return;
		}
		screen.openNativePokemonSummary(payload);
	}

	public static void clientTick(class_310 client) {
		GtsScreen suspended = suspendedForPokemonSummary;
		if (suspended == null) {
			return;
		}
		if (client.field_1755 instanceof Summary summary) {
			enforceReadOnlySummaryWidgets(summary);
		}
		if (!pokemonSummaryRemoved) {
			return;
		}
		suspendedForPokemonSummary = null;
		pokemonSummaryRemoved = false;
		suspended.openingPokemonSummary = false;
		suspended.pokemonSummaryPending = false;
		if (client.method_1562() == null) {
			return;
		}
		if (client.field_1755 == null) {
			client.method_1507(suspended);
		} else if (client.field_1755 != suspended) {
			suspended.sendClose();
		}
	}

	private void openNativePokemonSummary(GtsPokemonSummaryPayload summaryPayload) {
		class_310 client = class_310.method_1551();
		pokemonSummaryPending = false;
		openingPokemonSummary = true;
		suspendedForPokemonSummary = this;
		pokemonSummaryRemoved = false;
		try {
			Summary.Companion.open(List.of(summaryPayload.pokemon()), false, 0);
			class_437 summary = client.field_1755;
			if (!(summary instanceof Summary)) {
				throw new IllegalStateException("Cobblemon did not open its summary screen");
			}
		} catch (RuntimeException exception) {
			suspendedForPokemonSummary = null;
			pokemonSummaryRemoved = false;
			openingPokemonSummary = false;
			if (client.field_1755 != this) {
				client.method_1507(this);
			}
		}
	}

	public static void afterScreenInit(class_437 screen) {
		GtsScreen suspended = suspendedForPokemonSummary;
		if (!(screen instanceof Summary) || suspended == null || !suspended.openingPokemonSummary) {
			return;
		}
		screen.method_25395(null);
		enforceReadOnlySummaryWidgets(screen);
		ScreenMouseEvents.allowMouseClick(screen)
			.register((ScreenMouseEvents.AllowMouseClick) GtsScreen::allowReadOnlySummaryClick);
		// Only Escape (256) and the inventory key may close the read-only summary.
		ScreenKeyboardEvents.allowKeyPress(screen)
			.register((ScreenKeyboardEvents.AllowKeyPress) (ignored, key, scanCode, modifiers) ->
				key == 256 || class_310.method_1551().field_1690.field_1822.method_1417(key, scanCode));
		ScreenEvents.remove(screen).register((ScreenEvents.Remove) removed -> {
			if (suspendedForPokemonSummary == suspended) {
				pokemonSummaryRemoved = true;
			}
		});
	}

	private static void enforceReadOnlySummaryWidgets(class_437 screen) {
		for (class_364 child : screen.method_25396()) {
			if (child instanceof NicknameEntryWidget nickname) {
				nickname.method_1888(false);
				continue;
			}
			if (child instanceof SummaryButton button) {
				button.field_22763 = false;
				button.field_22764 = false;
				continue;
			}
			if (!(child instanceof MovesWidget moves)) {
				continue;
			}
			for (class_364 nested : moves.getChildren()) {
				if (!(nested instanceof MoveSlotWidget slot)) {
					continue;
				}
				for (class_364 control : slot.getChildren()) {
					if (control instanceof ReorderMoveButton reorder) {
						reorder.field_22763 = false;
						reorder.field_22764 = false;
					} else if (control instanceof SwapMoveButton swap) {
						swap.field_22763 = false;
						swap.field_22764 = false;
					}
				}
			}
		}
	}

	private static boolean allowReadOnlySummaryClick(class_437 screen, double mouseX, double mouseY, int button) {
		if (button != 0) {
			return false;
		}
		for (class_364 child : screen.method_25396()) {
			if ((child instanceof SummaryTab || child instanceof ExitButton)
				&& child instanceof class_339 widget
				&& widget.method_25405(mouseX, mouseY)) {
				return true;
			}
			if (child instanceof StatWidget stats) {
				if (stats.method_25405(mouseX, mouseY)) {
					return true;
				}
				for (class_364 nested : stats.getChildren()) {
					if (nested instanceof class_339 widget && widget.method_25405(mouseX, mouseY)) {
						return true;
					}
				}
			}
			if (child instanceof MovesWidget moves) {
				for (class_364 nested : moves.getChildren()) {
					if (nested instanceof MoveSlotWidget slot
						&& isInside(mouseX, mouseY, slot.method_46426(), slot.method_46427(),
							slot.method_25368(), slot.method_25364())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void apply(GtsScreenPayload updated) {
		boolean sameDataSet = sameDataSet(payload, updated);
		boolean revisionChanged = payload != null && payload.revision() != updated.revision();
		boolean resultSizeChanged = payload != null && !updated.append() && payload.totalEntries() != updated.totalEntries();
		boolean firstBatchChanged = sameDataSet && firstBatchIdentityChanged(updated);

		if (updated.append() && !sameDataSet) {
			payload = updated;
			clearPendingNavigationFeedback();
			loading = false;
			loadingMore = false;
			navigate(updated.view(), updated.query(), updated.filter(), updated.sort());
			return;
		}

		payload = updated;
		clearPendingNavigationFeedback();
		if (modal == Modal.CREATE && listingLimitReached()) {
			closeModal();
		}
		boolean passiveRefresh = sameDataSet && !resetPending
			&& !updated.actionComplete() && (revisionChanged || resultSizeChanged || firstBatchChanged);
		boolean reset = !sameDataSet || resetPending || updated.actionComplete()
			|| (!passiveRefresh && (revisionChanged || resultSizeChanged || firstBatchChanged));
		if (reset) {
			resetLoadedEntries(updated);
		} else if (!updated.append() || updated.page() <= loadedThroughPage + 1) {
			storePayloadPage(updated);
			rebuildLoadedEntries();
		}
		if (!passiveRefresh && input != Input.SEARCH) {
			searchInput = updated.query();
		}
		loading = false;
		loadingMore = false;
		resetPending = false;
		if (updated.actionComplete()) {
			mutationPending = false;
			pokemonSummaryPending = false;
			modal = Modal.NONE;
			input = Input.NONE;
			draggingModalPokemon = false;
			clearModalPokemonWidget();
		}
		clampScroll();
	}

	private void resetLoadedEntries(GtsScreenPayload page) {
		listingPages.clear();
		sellablePages.clear();
		scrollOffset = 0;
		targetScrollOffset = 0;
		storePayloadPage(page);
		rebuildLoadedEntries();
	}

	private void storePayloadPage(GtsScreenPayload page) {
		listingPages.keySet().removeIf(index -> index > page.totalPages());
		sellablePages.keySet().removeIf(index -> index > page.totalPages());
		if ("SELL".equalsIgnoreCase(page.view())) {
			sellablePages.put(page.page(), List.copyOf(page.sellables()));
		} else {
			listingPages.put(page.page(), List.copyOf(page.listings()));
		}
	}

	private void rebuildLoadedEntries() {
		loadedListings.clear();
		loadedSellables.clear();
		loadedThroughPage = 0;
		LinkedHashSet<String> listingIds = new LinkedHashSet<>();
		LinkedHashSet<String> sellableIds = new LinkedHashSet<>();
		boolean sellView = "SELL".equalsIgnoreCase(payload.view());
		for (int page = 1; page <= payload.totalPages(); page++) {
			if (sellView) {
				List<GtsScreenPayload.SellableEntry> entries = sellablePages.get(page);
				if (entries == null) {
					return;
				}
				for (GtsScreenPayload.SellableEntry entry : entries) {
					String key = entry.sourceType() + "\u0000" + entry.sourceId();
					if (sellableIds.add(key)) {
						loadedSellables.add(entry);
					}
				}
			} else {
				List<GtsScreenPayload.ListingEntry> entries = listingPages.get(page);
				if (entries == null) {
					return;
				}
				for (GtsScreenPayload.ListingEntry entry : entries) {
					if (listingIds.add(entry.id())) {
						loadedListings.add(entry);
					}
				}
			}
			loadedThroughPage = page;
		}
	}

	private static boolean sameDataSet(GtsScreenPayload first, GtsScreenPayload second) {
		return first != null && second != null
			&& first.view().equalsIgnoreCase(second.view())
			&& first.query().equals(second.query())
			&& first.filter().equalsIgnoreCase(second.filter())
			&& first.sort().equalsIgnoreCase(second.sort())
			&& first.ownHistoryOnly() == second.ownHistoryOnly();
	}

	private boolean firstBatchIdentityChanged(GtsScreenPayload updated) {
		if (updated.append() || updated.page() != 1) {
			return false;
		}
		if ("SELL".equalsIgnoreCase(updated.view())) {
			List<GtsScreenPayload.SellableEntry> current = sellablePages.get(1);
			return current != null && !sellableIdentity(current).equals(sellableIdentity(updated.sellables()));
		}
		List<GtsScreenPayload.ListingEntry> current = listingPages.get(1);
		return current != null && !current.stream().map(GtsScreenPayload.ListingEntry::id).toList()
			.equals(updated.listings().stream().map(GtsScreenPayload.ListingEntry::id).toList());
	}

	private static List<String> sellableIdentity(List<GtsScreenPayload.SellableEntry> entries) {
		return entries.stream().map(entry -> entry.sourceType() + "\u0000" + entry.sourceId()).toList();
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		startMenuGuideIfReady();
		RalrovioMenuBackground.drawScreenDim(context, field_22789, field_22790);
		int localMouseX = hasMenuGuide() ? -10000 : localX(mouseX);
		int localMouseY = hasMenuGuide() ? -10000 : localY(mouseY);
		pendingTooltip = List.of();
		pendingTooltipData = Optional.empty();
		updateHistoryPriceGraphVisibility(localMouseX, localMouseY);
		animateScroll();
		context.method_51448().method_22903();
		context.method_51448().method_46416(guiX(), guiY(), 0);
		float scale = (float) guiScale();
		context.method_51448().method_22905(scale, scale, 1);
		drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
		renderNavigation(context, localMouseX, localMouseY);
		renderToolbar(context, localMouseX, localMouseY);
		if (loading) {
			renderLoadingState(context);
		} else {
			int contentMouseX = toolbarDropdownOpen() ? -10000 : localMouseX;
			int contentMouseY = toolbarDropdownOpen() ? -10000 : localMouseY;
			renderCards(context, contentMouseX, contentMouseY);
			if (historyPriceGraphVisible && !toolbarDropdownOpen()) {
				renderHistoryPriceGraph(context, localMouseX, localMouseY);
			}
		}
		if (toolbarDropdownOpen() && modal == Modal.NONE) {
			renderToolbarDropdown(context, localMouseX, localMouseY);
		}
		if (modal != Modal.NONE) {
			pendingTooltip = List.of();
			pendingTooltipData = Optional.empty();
			renderModal(context, localMouseX, localMouseY, delta);
		}
		context.method_51448().method_22909();
		super.method_25394(context, mouseX, mouseY, delta);
		if (hasMenuGuide()) {
			context.method_51448().method_22903();
			context.method_51448().method_46416(guiX(), guiY(), 1200);
			context.method_51448().method_22905(scale, scale, 1);
			menuGuide.render(context, field_22793, localX(mouseX), localY(mouseY),
				localX(0), localY(0), localX(field_22789) + 1, localY(field_22790) + 1);
			context.method_51448().method_22909();
		} else if (!pendingTooltip.isEmpty()) {
			context.method_51448().method_22903();
			context.method_51448().method_46416(0, 0, 1000);
			context.method_51437(field_22793, pendingTooltip, pendingTooltipData, mouseX, mouseY);
			context.method_51448().method_22909();
		}
	}

	@Override
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
	}

	private void renderNavigation(class_332 context, int mouseX, int mouseY) {
		View current = displayedView();
		View[] views = View.values();
		for (int index = views.length - 1; index >= 0; index--) {
			int x = tabX(index);
			boolean interactive = index < views.length;
			boolean hovered = interactive && isInside(mouseX, mouseY, x, 0, 104, 26);
			boolean selected = interactive && current == views[index];
			drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON,
				x, 0, 104, 26, 208, 52);
		}
		int selectedIndex = current.ordinal();
		drawTexture(context, TOP_BUTTON_HOVER, tabX(selectedIndex), 0, 104, 26, 208, 52);

		for (int index = 0; index < views.length; index++) {
			class_2561 label = class_2561.method_43471(views[index].translationKey);
			drawCenteredScaled(context, label, tabX(index) + 52 + (index == 0 ? 0 : 1), 9,
				current == views[index] ? 0xFF444444 : 0xFF555555, fittedTopTabTextScale(label));
		}

		List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
		for (int index = 0; index < sideTabs.size(); index++) {
			int y = TrainerMenuLayout.sideTabY(index);
			boolean hasPage = index < sideTabs.size();
			TrainerMenuLayout.SideNavEntry tab = hasPage ? sideTabs.get(index) : null;
			boolean selected = hasPage && "gts".equals(tab.page());
			boolean hovered = hasPage && isInside(mouseX, mouseY, 8, y, 40, 40);
			drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON,
				8, y, 40, 40, 80, 80);
			if (hasPage) {
				boolean guildIcon = "guilds".equals(tab.page());
				boolean boutiqueIcon = "boutique".equals(tab.page());
				int iconWidth = guildIcon ? 24 : 32;
				int iconHeight = guildIcon ? 25 : 32;
				int textureWidth = guildIcon ? 40 : "navigation".equals(tab.page()) ? 16
					: boutiqueIcon ? 64 : 32;
				int textureHeight = guildIcon ? 42 : "navigation".equals(tab.page()) ? 16
					: boutiqueIcon ? 64 : 32;
				drawTexture(context, tab.icon(),
					8 + (40 - iconWidth) / 2,
					y + (40 - iconHeight) / 2,
					iconWidth, iconHeight, textureWidth, textureHeight);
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
	 * Decides whether a side navigation entry gets an unread marker. Page and feature names are
	 * trimmed and lower-cased, so matching ignores case and surrounding spaces; a null or blank
	 * page, or no unread features, always yields false.
	 */
	private boolean isSideNavigationUnread(String page) {
		String sidePage = page == null ? "" : page.trim().toLowerCase(Locale.ROOT);
		if (sidePage.isBlank() || payload.unreadFeatures().isEmpty()) {
			return false;
		}
		for (String rawFeature : payload.unreadFeatures()) {
			String feature = rawFeature == null ? "" : rawFeature.trim().toLowerCase(Locale.ROOT);
			// A feature matches its page either by the bare page name or by the "nav.side." form.
			if (feature.equals(sidePage) || feature.equals("nav.side." + sidePage)) {
				return true;
			}
			boolean belongs = switch (sidePage) {
				// The profile page collects several sources: every page in
				// PROFILE_NOTIFICATION_PAGES, every top navigation entry, and any "profile."
				// feature.
				case "profile" -> PROFILE_NOTIFICATION_PAGES.contains(feature)
						|| feature.startsWith("nav.top.")
						|| feature.startsWith("profile.")
						|| hasDynamicFeatureScope(feature, PROFILE_NOTIFICATION_PAGES);
				case "quests" -> feature.startsWith("nav.quests.") || hasDynamicFeatureScope(feature, "quests");
				case "guilds" -> feature.startsWith("nav.guilds.") || hasDynamicFeatureScope(feature, "guilds");
				case "warps" -> feature.startsWith("nav.warps.") || hasDynamicFeatureScope(feature, "warps");
				// Unknown pages never match except by exact name above.
				default -> false;
			};
			if (belongs) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasDynamicFeatureScope(String feature, Set<String> scopes) {
		for (String scope : scopes) {
			if (hasDynamicFeatureScope(feature, scope)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A scope matches itself or anything under it after a dot. With scope "quests",
	 * "content.quests" and "control.quests.daily" match, but "content.questsx" does not.
	 */
	private static boolean hasDynamicFeatureScope(String feature, String scope) {
		return feature.equals("content." + scope)
				|| feature.startsWith("content." + scope + ".")
				|| feature.equals("control." + scope)
				|| feature.startsWith("control." + scope + ".");
	}

	private void renderToolbar(class_332 context, int mouseX, int mouseY) {
		// The search box saves 24 px on the right for the clear button only when that button is
		// showing.
		drawSearchInput(context, 88, 52, 262, 23, searchInput, "screen.ralrovio.gts.search", input == Input.SEARCH, searchClearVisible() ? 24 : 0);
		if (searchClearVisible()) {
			int clearX = searchClearX();
			int clearY = searchClearY();
			boolean clearHovered = isInside(mouseX, mouseY, clearX, clearY, 17, 17);
			drawCentered(context, class_2561.method_43470("\u00d7"), clearX + 8, clearY + 4, clearHovered ? 0xFFF2CF50 : 0xFFB9B9B9);
			if (clearHovered) {
				pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.gts.search.clear"));
			}
		}
		boolean filterHovered = isInside(mouseX, mouseY, 359, 52, 104, 23);
		drawPill(context, 359, 52, 104, 23, filterHovered || toolbarDropdown == ToolbarDropdown.FILTER);
		class_2561 filterName = class_2561.method_43471("screen.ralrovio.gts.filter." + displayedFilter().toLowerCase(Locale.ROOT));
		class_2561 filterLabel = isSellView()
				? class_2561.method_43469("screen.ralrovio.gts.sell_filter.label", filterName)
				: filterName;
		drawCenteredFitted(context, filterLabel, 404, 54, 79, 19, 0xFFFFFFFF);
		drawToolbarDropdownArrow(context, 359, 104, toolbarDropdown == ToolbarDropdown.FILTER);
		if (filterHovered) {
			pendingTooltip = List.of(class_2561.method_43471(isSellView()
					? "screen.ralrovio.gts.sell_filter.tooltip"
					: "screen.ralrovio.gts.filter.tooltip"));
		}
		// The sell view has no sorting, so its slot at x 470 holds the listing capacity pill.
		if (!isSellView()) {
			boolean sortHovered = isInside(mouseX, mouseY, 470, 52, 145, 23);
			drawPill(context, 470, 52, 145, 23, sortHovered || toolbarDropdown == ToolbarDropdown.SORT);
			drawCenteredFitted(context, class_2561.method_43471("screen.ralrovio.gts.sort." + displayedSort().toLowerCase(Locale.ROOT)), 536, 54, 120, 19, 0xFFFFFFFF);
			drawToolbarDropdownArrow(context, 470, 145, toolbarDropdown == ToolbarDropdown.SORT);
			if (sortHovered) {
				pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.gts.sort.tooltip"));
			}
		} else {
			renderSellCapacity(context, mouseX, mouseY);
		}
		// The hovered texture is 27 px at 620,50 and the normal one 23 px at 622,52; both share
		// one center, so hover only enlarges the button.
		boolean refreshHovered = isInside(mouseX, mouseY, 620, 50, 27, 27);
		if (refreshHovered) {
			drawTexture(context, REFRESH_BUTTON_HOVER, 620, 50, 27, 27, 60, 60);
			pendingTooltip = List.of(class_2561.method_43471("screen.ralrovio.gts.refresh"));
		} else {
			drawTexture(context, REFRESH_BUTTON, 622, 52, 23, 23, 52, 52);
		}
		renderHistoryScopeToggle(context, mouseX, mouseY);
	}

	/**
	 * The arrow is rotated around a fixed center 12 px from the pill's right edge: -90 degrees
	 * when open, 90 when closed. The texture is drawn at -3,-4 so its 6x9 body centers on that
	 * point.
	 */
	private void drawToolbarDropdownArrow(class_332 context, int x, int width, boolean open) {
		int centerX = x + width - 12;
		int centerY = 63;
		context.method_51448().method_22903();
		context.method_51448().method_46416(centerX, centerY, 0.0F);
		context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(open ? -90.0F : 90.0F));
		drawTexture(context, TOOLBAR_DROPDOWN_ARROW, -3, -4, 6, 9, 16, 24);
		context.method_51448().method_22909();
	}

	/**
	 * The dropdown draws after the main toolbar, so tooltips queued by widgets it covers are
	 * dropped first.
	 */
	private void renderToolbarDropdown(class_332 context, int mouseX, int mouseY) {
		pendingTooltip = List.of();
		pendingTooltipData = Optional.empty();
		String[] values = toolbarDropdownValues();
		int dropdownX = toolbarDropdownX();
		int dropdownWidth = toolbarDropdownWidth();
		String selectedValue = toolbarDropdown == ToolbarDropdown.SORT ? displayedSort() : displayedFilter();
		context.method_51448().method_22903();
		// Z 600 keeps the options above everything else, including the history graph at 500.
		context.method_51448().method_46416(0.0F, 0.0F, 600.0F);
		for (int index = 0; index < values.length; index++) {
			int optionY = toolbarDropdownOptionY(index);
			boolean hovered = isInside(mouseX, mouseY, dropdownX, optionY, dropdownWidth, 21);
			// Compared case-insensitively because option values are lower-cased only to build
			// translation keys.
			boolean selected = values[index].equalsIgnoreCase(selectedValue);
			String translationPrefix = toolbarDropdown == ToolbarDropdown.SORT
					? "screen.ralrovio.gts.sort."
					: "screen.ralrovio.gts.filter.";
			drawPill(context, dropdownX, optionY, dropdownWidth, 21, hovered);
			drawCenteredFitted(
					context,
					class_2561.method_43471(translationPrefix + values[index].toLowerCase(Locale.ROOT)),
					dropdownX + dropdownWidth / 2,
					optionY + 1,
					dropdownWidth - 12,
					19,
					selected ? 0xFFF2CF50 : 0xFFFFFFFF
			);
		}
		context.method_51448().method_22909();
	}

	private void renderSellCapacity(class_332 context, int mouseX, int mouseY) {
		int active = payload.activeListings();
		int maximum = payload.maximumListings();
		boolean full = listingLimitReached();
		drawPill(context, 470, 52, 145, 23, false);
		class_2561 label = class_2561.method_43471("screen.ralrovio.gts.listing_capacity.label");
		class_2561 fallback = class_2561.method_43469("screen.ralrovio.gts.listing_capacity", active, maximum);
		// displayText gets both "maximum" and "max" so either placeholder name works in the
		// display string; the translated fallback is used when no custom text exists.
		class_2561 capacity = displayText(
				full ? "toolbar.listing_capacity_full" : "toolbar.listing_capacity",
				fallback,
				"label", label,
				"current", active,
				"maximum", maximum,
				"max", maximum
		);
		// Red marks that the listing limit is reached.
		drawCenteredFitted(context, capacity, 542, 54, 135, 19, full ? 0xFFFF5A5A : 0xFFFFFFFF);
		if (isInside(mouseX, mouseY, 470, 52, 145, 23)) {
			class_2561 tooltip = class_2561.method_43469(
					full ? "screen.ralrovio.gts.listing_capacity.full" : "screen.ralrovio.gts.listing_capacity.tooltip",
					active,
					maximum
			);
			pendingTooltip = List.of(displayText(
					full ? "tooltip.listing_limit" : "tooltip.listing_capacity",
					tooltip,
					"text", tooltip,
					"current", active,
					"maximum", maximum,
					"max", maximum
			));
		}
	}

	private void renderHistoryScopeToggle(class_332 context, int mouseX, int mouseY) {
		if (!isHistoryView()) {
			return;
		}
		boolean hovered = isInside(mouseX, mouseY, 88, 79, 174, 20);
		drawPill(context, 88, 79, 174, 20, hovered);
		int checkboxX = 95;
		int checkboxY = 83;
		context.method_25294(checkboxX, checkboxY, checkboxX + 12, checkboxY + 12, 0xFF303030);
		drawBorder(context, checkboxX, checkboxY, 12, 12, hovered ? 0xFFFFFFFF : 0xFFAAAAAA);
		if (displayedOwnHistoryOnly()) {
			class_2561 checkmark = class_2561.method_43470("\u2713").method_27695(class_124.field_1060, class_124.field_1067);
			// The checkmark is drawn at 2x scale; its y offset centers twice the font height
			// within the 12 px box.
			drawCenteredScaled(context, checkmark, checkboxX + 6, checkboxY + (12 - field_22793.field_2000 * 2) / 2, 0xFFFFFFFF, 2.0F);
		}
		drawLeftFitted(context, class_2561.method_43471("screen.ralrovio.gts.history.own_only"), checkboxX + 12 + 7, 79, 135, 20, 0xFFFFFFFF, 0.65F);
		// Statistics and graph icon are skipped during loading, but the own-history toggle stays
		// visible.
		if (loading) {
			return;
		}
		GtsScreenPayload.PriceStatistics statistics = payload.priceStatistics();
		if (statistics != null && statistics.available()) {
			renderHistoryStatistic(context, mouseX, mouseY, 270, class_2561.method_43471("screen.ralrovio.gts.history.stats.seven_short"), class_2561.method_43471("screen.ralrovio.gts.history.stats.seven_title"), statistics.sevenDays());
			renderHistoryStatistic(context, mouseX, mouseY, 461, class_2561.method_43471("screen.ralrovio.gts.history.stats.thirty_short"), class_2561.method_43471("screen.ralrovio.gts.history.stats.thirty_title"), statistics.thirtyDays());
			renderHistoryPriceGraphIcon(context, mouseX, mouseY);
		}
	}

	private void renderHistoryStatistic(
			class_332 context,
			int mouseX,
			int mouseY,
			int x,
			class_2561 label,
			class_2561 title,
			GtsScreenPayload.PriceStatisticsWindow statistics
	) {
		boolean hovered = isInside(mouseX, mouseY, x, 79, 185, 20);
		drawTexture(context, SPLIT_INFO_ROW, x, 79, 185, 20, 451, 44);
		int labelWidth = 73;
		drawLeftFitted(context, label, x + 8, 79, labelWidth, 20, 0xFFFFFFFF, 0.65F);
		// A missing window or zero sales shows the short no-data text in place of an average.
		boolean hasSales = statistics != null && statistics.sales() > 0L;
		class_2561 average = hasSales
				? ClientMiniMessageUtils.toNative(statistics.averagePrice())
				: class_2561.method_43471("screen.ralrovio.gts.history.stats.no_data_short");
		class_2561 formattedAverage = displayText("history.stats.card", average, "average", average, "price", average, "period", label);
		// The value area is 185 - 73 - 29 = 83 px wide, right-aligned 8 px inside the row, leaving
		// room for the 73 px label at x + 8.
		drawRightFitted(context, formattedAverage, x + 185 - 8, 79, 185 - labelWidth - 29, 20, 0xFFFFFFFF, 0.65F);
		if (hovered) {
			pendingTooltip = historyStatisticsTooltip(title, statistics);
			pendingTooltipData = Optional.empty();
		}
	}

	/**
	 * Returns an immutable list: a title line and then either min, max, average and sample counts,
	 * or a single no-data line.
	 */
	private List<class_2561> historyStatisticsTooltip(class_2561 title, GtsScreenPayload.PriceStatisticsWindow statistics) {
		List<class_2561> tooltip = new ArrayList<>();
		tooltip.add(displayText("history.stats.tooltip.title", title, "text", title, "period", title));
		if (statistics != null && statistics.sales() > 0L) {
			addHistoryStatisticTooltipLine(tooltip, "minimum", class_2561.method_43471("screen.ralrovio.gts.history.stats.minimum"), statistics.minimumPrice());
			addHistoryStatisticTooltipLine(tooltip, "maximum", class_2561.method_43471("screen.ralrovio.gts.history.stats.maximum"), statistics.maximumPrice());
			addHistoryStatisticTooltipLine(tooltip, "average", class_2561.method_43471("screen.ralrovio.gts.history.stats.average"), statistics.averagePrice());
			class_2561 samples = class_2561.method_43469("screen.ralrovio.gts.history.stats.samples", statistics.sales(), statistics.units());
			tooltip.add(displayText("history.stats.tooltip.samples", samples, "text", samples, "sales", statistics.sales(), "units", statistics.units()));
			return List.copyOf(tooltip);
		}
		class_2561 empty = class_2561.method_43471("screen.ralrovio.gts.history.stats.no_data");
		tooltip.add(displayText("history.stats.tooltip.empty", empty, "text", empty));
		return List.copyOf(tooltip);
	}

	private void addHistoryStatisticTooltipLine(List<class_2561> tooltip, String key, class_2561 label, String priceText) {
		class_2561 price = ClientMiniMessageUtils.toNative(priceText);
		// Fallback reads "label: price" for when no display text exists under the tooltip key.
		class_2561 fallback = class_2561.method_43473().method_10852(label).method_27693(": ").method_10852(price);
		tooltip.add(displayText("history.stats.tooltip." + key, fallback, "label", label, "price", price, "value", price));
	}

	// The graph stays open while the icon or, once open, the graph panel itself is hovered.
	private void updateHistoryPriceGraphVisibility(int mouseX, int mouseY) {
		if (!historyPriceGraphEligible()) {
			historyPriceGraphVisible = false;
			return;
		}
		// The hit box is 19 px tall against the 17 px icon, so the pointer can move from icon to
		// panel, whose top edge is y 99, without the graph closing.
		boolean iconOrBridgeHovered = isInside(mouseX, mouseY, 653, 80, 17, 19);
		// The panel area only keeps the graph open once it is visible; hovering that empty area
		// alone never opens it.
		boolean panelHovered = historyPriceGraphVisible && isInside(mouseX, mouseY, 366, 99, 304, 140);
		historyPriceGraphVisible = iconOrBridgeHovered || panelHovered;
	}

	/**
	 * The graph is hidden whenever a load is running, a modal is open, or no statistics are
	 * available, so it never shows stale or absent data.
	 */
	private boolean historyPriceGraphEligible() {
		return !loading
				&& !loadingMore
				&& modal == Modal.NONE
				&& isHistoryView()
				&& payload != null
				&& payload.priceStatistics() != null
				&& payload.priceStatistics().available();
	}

	/**
	 * Matches updateHistoryPriceGraphVisibility's areas, so clicks on the icon or on an open graph
	 * are taken by the graph and not passed to whatever lies beneath.
	 */
	private boolean historyPriceGraphConsumes(int mouseX, int mouseY) {
		if (!historyPriceGraphEligible()) {
			return false;
		}
		return isInside(mouseX, mouseY, 653, 80, 17, 19)
				|| (historyPriceGraphVisible && isInside(mouseX, mouseY, 366, 99, 304, 140));
	}

	private void renderHistoryPriceGraphIcon(class_332 context, int mouseX, int mouseY) {
		// The icon stays highlighted while the graph is open, even once the pointer has moved onto
		// the panel.
		boolean hovered = historyPriceGraphVisible || isInside(mouseX, mouseY, 653, 80, 17, 17);
		int axisColor = hovered ? 0xFFD8D8D8 : 0xFF888888;
		int lineColor = hovered ? 0xFF95E55D : 0xFFB8B8B8;
		int left = 655;
		int bottom = 95;
		context.method_51448().method_22903();
		// Z 80 lifts the icon above the statistic rows drawn just before it.
		context.method_51448().method_46416(0.0F, 0.0F, 80.0F);
		context.method_25294(left, 82, left + 1, bottom + 1, axisColor);
		context.method_25294(left, bottom, left + 14, bottom + 1, axisColor);
		drawPixelLine(context, left + 2, bottom - 2, left + 5, bottom - 6, lineColor, 1);
		drawPixelLine(context, left + 5, bottom - 6, left + 8, bottom - 4, lineColor, 1);
		drawPixelLine(context, left + 8, bottom - 4, left + 12, bottom - 10, lineColor, 1);
		context.method_51448().method_22909();
	}

	private void renderHistoryPriceGraph(class_332 context, int mouseX, int mouseY) {
		GtsScreenPayload.PriceStatistics statistics = payload.priceStatistics();
		// Only days with at least one sale and a positive average are plotted, in ascending
		// dayOffset order so the line runs left to right; days without data leave a gap bridged by
		// a straight segment.
		List<GtsScreenPayload.PriceGraphPoint> points = statistics.graph().stream()
				.filter(point -> point.sales() > 0L && point.average() > 0.0D)
				.sorted(Comparator.comparingInt(GtsScreenPayload.PriceGraphPoint::dayOffset))
				.toList();
		// The graph is drawn last and covers the toolbar, so tooltips queued underneath are
		// cleared; only a hovered graph point may set a new one.
		pendingTooltip = List.of();
		pendingTooltipData = Optional.empty();
		context.method_51448().method_22903();
		// Z 500 puts the graph panel above the toolbar and the listing grid; it stays below the
		// dropdown at 600.
		context.method_51448().method_46416(0.0F, 0.0F, 500.0F);
		context.method_25294(366, 99, 670, 239, 0xFF3D3D3D);
		drawBorder(context, 366, 99, 304, 140, 0xFF686868);
		context.method_25294(367, 122, 669, 123, 0xFF595959);
		class_2561 title = class_2561.method_43471("screen.ralrovio.gts.history.graph.title");
		drawCenteredFitted(context, displayText("history.graph.title", title, "text", title), 518, 102, 288, 18, 0xFFF2CF50, 0.65F);
		// The pose push above must be popped on this early return too, or later draws would
		// inherit the 500 z offset.
		if (points.isEmpty()) {
			class_2561 empty = class_2561.method_43471("screen.ralrovio.gts.history.graph.no_data");
			drawCenteredFitted(context, displayText("history.graph.empty", empty, "text", empty), 518, 154, 280, 35, 0xFFB9B9B9, 0.65F);
			context.method_51448().method_22909();
			return;
		}
		// The list is non-empty here, so min and max always find a value; orElse only satisfies
		// the Optional API. Extremes are chosen by average, and their preformatted averagePrice
		// strings label the top and bottom of the axis.
		GtsScreenPayload.PriceGraphPoint minimum = points.stream().min(Comparator.comparingDouble(GtsScreenPayload.PriceGraphPoint::average)).orElse(points.getFirst());
		GtsScreenPayload.PriceGraphPoint maximum = points.stream().max(Comparator.comparingDouble(GtsScreenPayload.PriceGraphPoint::average)).orElse(points.getFirst());
		double minimumValue = minimum.average();
		double maximumValue = maximum.average();
		for (int index = 0; index < 3; index++) {
			// The three grid rows are spaced 33 px apart across the 66 px plot height: index 0, 1,
			// 2 gives y = 131, 164, 197, so the last row lines up with the x axis drawn at 197.
			int gridY = 131 + Math.round(index * 66 / 2.0F);
			context.method_25294(435, gridY, 659, gridY + 1, 0xFF595959);
		}
		context.method_25294(435, 131, 436, 198, 0xFF888888);
		context.method_25294(435, 197, 659, 198, 0xFF888888);
		class_2561 maximumPrice = ClientMiniMessageUtils.toNative(maximum.averagePrice());
		class_2561 minimumPrice = ClientMiniMessageUtils.toNative(minimum.averagePrice());
		drawRightFitted(context, maximumPrice, 428, 126, 58, 12, 0xFFFFFFFF, 0.5F);
		drawRightFitted(context, minimumPrice, 428, 191, 58, 12, 0xFFFFFFFF, 0.5F);
		int previousX = -1;
		int previousY = -1;
		for (GtsScreenPayload.PriceGraphPoint point : points) {
			int pointX = historyGraphPointX(point.dayOffset());
			int pointY = historyGraphPointY(point.average(), minimumValue, maximumValue);
			// previousX starts at -1 so the first point only sets the start of the line; pointX is
			// assumed never negative.
			if (previousX >= 0) {
				drawPixelLine(context, previousX, previousY, pointX, pointY, 0xFF95E55D, 1);
			}
			previousX = pointX;
			previousY = pointY;
		}
		GtsScreenPayload.PriceGraphPoint hoveredPoint = null;
		int hoveredDistance = Integer.MAX_VALUE;
		// Hit testing is a second pass so that point markers draw on top of the line. Each point
		// has an 11x11 box; when boxes overlap, the point with the smallest squared distance to
		// the cursor wins the tooltip.
		for (GtsScreenPayload.PriceGraphPoint point : points) {
			int pointX = historyGraphPointX(point.dayOffset());
			int pointY = historyGraphPointY(point.average(), minimumValue, maximumValue);
			boolean hovered = isInside(mouseX, mouseY, pointX - 5, pointY - 5, 11, 11);
			int distance = (mouseX - pointX) * (mouseX - pointX) + (mouseY - pointY) * (mouseY - pointY);
			if (hovered && distance < hoveredDistance) {
				hoveredPoint = point;
				hoveredDistance = distance;
			}
			int pointColor = hovered ? 0xFFFFFFFF : 0xFFF2CF50;
			context.method_25294(pointX - 1, pointY - 1, pointX + 2, pointY + 2, pointColor);
		}
		class_2561 oldest = class_2561.method_43471("screen.ralrovio.gts.history.graph.oldest");
		class_2561 today = class_2561.method_43471("screen.ralrovio.gts.history.graph.today");
		drawLeftFitted(context, displayText("history.graph.axis", oldest, "text", oldest), 435, 201, 74, 12, 0xFFB9B9B9, 0.55F);
		drawRightFitted(context, displayText("history.graph.axis", today, "text", today), 659, 201, 74, 12, 0xFFB9B9B9, 0.55F);
		// points is sorted by dayOffset, so the last entry is the newest day with sales.
		GtsScreenPayload.PriceGraphPoint latest = points.getLast();
		class_2561 latestLabel = class_2561.method_43471("screen.ralrovio.gts.history.graph.latest");
		class_2561 latestPrice = ClientMiniMessageUtils.toNative(latest.averagePrice());
		class_2561 latestFallback = class_2561.method_43473().method_10852(latestLabel).method_27693(": ").method_10852(latestPrice);
		drawCenteredFitted(context, displayText("history.graph.latest", latestFallback, "text", latestFallback, "label", latestLabel, "price", latestPrice, "value", latestPrice), 518, 219, 286, 16, 0xFFFFFFFF, 0.55F);
		if (hoveredPoint != null) {
			pendingTooltip = historyGraphPointTooltip(hoveredPoint);
			pendingTooltipData = Optional.empty();
		}
		context.method_51448().method_22909();
	}

    private static int historyGraphPointX(int dayOffset) {
        // The graph spans 30 days, offsets 0 to 29, mapped onto x 435..658. Offset 0 lands at 435,
        // offset 29 at 658, and offset 15 at 435 + round(15/29 * 223) = 550.
        double progress = dayOffset / 29.0;
        return 435 + (int) Math.round(progress * 223.0);
    }

    private static int historyGraphPointY(double value, double minimum, double maximum) {
        // When every point has the same value, the range is near zero, so the division is skipped
        // and the point sits at y 164, the middle of the 131..197 band.
        if (maximum - minimum < 0.000001) {
            return 164;
        }
        // The progress is clamped to 0..1 so values outside min/max stay in the band. A higher
        // value gives a smaller y: the minimum maps to 197, the maximum to 131.
        double progress = Math.max(0.0, Math.min(1.0, (value - minimum) / (maximum - minimum)));
        return 197 - (int) Math.round(progress * 66.0);
    }

    private List<class_2561> historyGraphPointTooltip(GtsScreenPayload.PriceGraphPoint point) {
        // Offset 29 is today, so daysAgo = 29 - offset. Offset 28 gives "yesterday" and offset 0
        // gives 29 days ago. Offsets above 29 also fall under "today", because the test is <= 0.
        int daysAgo = 29 - point.dayOffset();
        class_2561 period = daysAgo <= 0
                ? class_2561.method_43471("screen.ralrovio.gts.history.graph.today")
                : daysAgo == 1
                        ? class_2561.method_43471("screen.ralrovio.gts.history.graph.yesterday")
                        : class_2561.method_43469(
                                "screen.ralrovio.gts.history.graph.days_ago",
                                daysAgo);
        class_2561 price = ClientMiniMessageUtils.toNative(point.averagePrice());
        class_2561 averageLabel = class_2561.method_43471("screen.ralrovio.gts.history.stats.average");
        // This is the plain "label: price" text. displayText shows it when the tooltip key gives
        // no custom format; the label and price are passed as separate arguments as well.
        class_2561 averageFallback = class_2561.method_43473()
                .method_10852(averageLabel)
                .method_27693(": ")
                .method_10852(price);
        class_2561 samples = class_2561.method_43469(
                "screen.ralrovio.gts.history.stats.samples",
                point.sales(), point.units());
        return List.of(
                displayText("history.graph.tooltip.title", period,
                        "text", period, "period", period),
                displayText("history.graph.tooltip.average", averageFallback,
                        "text", averageFallback, "label", averageLabel,
                        "price", price, "value", price),
                displayText("history.graph.tooltip.samples", samples,
                        "text", samples, "sales", point.sales(), "units", point.units()));
    }

    private void renderCards(class_332 context, int mouseX, int mouseY) {
        int count = loadedEntryCount();
        int viewportY = cardViewportY();
        int viewportHeight = cardViewportHeight();
        // Once the player's listing count reaches the maximum, every sell card is greyed out,
        // stops growing on hover, and its tooltip explains the limit instead of offering the item.
        boolean sellSelectionDisabled = isSellView() && listingLimitReached();
        if (count == 0) {
            // The empty message is shown only after loading has finished. During a load the list
            // is also empty, and the message would flash before entries arrive.
            if (!loading && !loadingMore) {
                drawCentered(context, class_2561.method_43471(isSellView()
                        ? "screen.ralrovio.gts.empty.sell"
                        : "screen.ralrovio.gts.empty." + payload.view().toLowerCase(Locale.ROOT)), 391, viewportY + viewportHeight / 2, 0xFFB9B9B9);
            }
            return;
        }
        enableCardScissor(context);
        for (int index = 0; index < count; index++) {
            int x = cardX(index);
            int y = cardY(index);
            // Skip cards entirely outside the visible viewport
            if (y + 80 < viewportY || y > viewportY + viewportHeight) {
                continue;
            }
            // Hover is blocked while loading or while a modal is open. The mouse must be inside
            // both the card viewport (so clipped parts of a card don't count) and the card itself.
            boolean hovered = !loading && !loadingMore && modal == Modal.NONE
                    && isInside(mouseX, mouseY, 84, viewportY, 614, viewportHeight)
                    && isInside(mouseX, mouseY, x, y, 147, 80);
            // A hovered card is drawn 2 px larger on each side, from 147x80 to 151x84, centred on
            // the same spot.
            int hoverExpansion = hovered && !sellSelectionDisabled ? 2 : 0;
            drawTexture(context, CARD, x - hoverExpansion, y - hoverExpansion, 147 + hoverExpansion * 2,
                    80 + hoverExpansion * 2, 184, 108);
            if (isSellView()) {
                GtsScreenPayload.SellableEntry sellable = loadedSellables.get(index);
                renderSellableCard(context, sellable, x, y);
                if (sellSelectionDisabled) {
                    context.method_25294(x, y, x + 147, y + 80, 0x66585858);
                }
                if (hovered) {
                    if (sellSelectionDisabled) {
                        class_2561 limit = class_2561.method_43469(
                                "screen.ralrovio.gts.listing_capacity.full",
                                payload.activeListings(), payload.maximumListings());
                        pendingTooltip = List.of(displayText(
                                "tooltip.listing_limit",
                                limit,
                                "text", limit,
                                "current", payload.activeListings(),
                                "maximum", payload.maximumListings(),
                                "max", payload.maximumListings()));
                        pendingTooltipData = Optional.empty();
                    } else {
                        applyTooltip(sellableTooltip(sellable));
                    }
                }
            } else {
                GtsScreenPayload.ListingEntry listing = loadedListings.get(index);
                boolean sellerTextHovered = hovered && listingSellerTextHovered(listing, x, y, mouseX, mouseY);
                // The seller name acts as a link only when a profile id exists or Ctrl is held;
                // otherwise it keeps its normal look while its tooltip still shows.
                boolean sellerHovered = sellerTextHovered
                        && (sellerProfileId(listing) != null || class_437.method_25441());
                boolean timerHovered = hovered && listingTimerHovered(x, y, mouseX, mouseY);
                renderListingCard(context, listing, x, y, sellerHovered, timerHovered);
                if (hovered) {
                    // Tooltip priority is timer first, then seller text, then the whole card. Only
                    // one tooltip is set for each hovered card.
                    if (timerHovered) {
                        pendingTooltip = List.of(expirationTooltip(listing));
                        pendingTooltipData = Optional.empty();
                    } else if (sellerTextHovered) {
                        pendingTooltip = sellerShortcutTooltip(listing);
                        pendingTooltipData = Optional.empty();
                    } else {
                        applyTooltip(listingTooltip(listing));
                    }
                }
            }
        }
        // This ends the scissor from enableCardScissor. It must come before the scrollbar and
        // loading wheel, which are drawn outside the card viewport.
        context.method_44380();
        renderScrollbar(context);
        // Runs every frame the list is shown, so more entries are requested as the user scrolls
        // near the end.
        requestMoreIfNeeded();
        if (loadingMore) {
            MenuLoadingWheelRenderer.drawCompact(context, 391, viewportY + viewportHeight - 10);
        }
    }

    private void renderListingCard(class_332 context, GtsScreenPayload.ListingEntry listing, int x, int y, boolean sellerHovered, boolean timerHovered) {
        // The item preview is drawn only without a modal, so it cannot show through the modal
        // panel drawn on top.
        if (modal == Modal.NONE) {
            drawItemScaled(context, listing.preview(), x + 23, y + 15, 30);
        }
        int upperTextX = x + 37;
        int upperTextWidth = 102;
        int upperTextCenter = upperTextX + upperTextWidth / 2;
        drawCenteredWrappedFitted(context, productText("card", listing.productType(), listing.preview(), listing.name()),
                upperTextCenter, y + 5, upperTextWidth, 24, 2, 0xFFFFFFFF, 0.55f);
        class_2561 price = formattedPrice(listing);
        drawCenteredFitted(context, displayText("card.price", price, "price", price, "value", price),
                upperTextCenter, y + 35, upperTextWidth, 18, 0xFF95E55D);
        class_2561 markerBase = listing.ownListing()
                ? class_2561.method_43471("screen.ralrovio.gts.yours")
                : class_2561.method_43470(listing.sellerName());
        class_2561 marker = listing.ownListing()
                ? displayText("card.own_listing", markerBase, "text", markerBase)
                : displayText(sellerHovered ? "card.seller_hovered" : "card.seller", markerBase,
                        "seller", markerBase, "value", markerBase);
        drawLeftFitted(context, marker, x + 12, y + 64, 95, 14, sellerHovered ? 0xFFFFFFFF : 0xFFB9B9B9, 0.55f);
        // The timer ring is centred 22 px from the card's right edge and 9 px above its bottom
        // edge.
        renderListingTimer(context, listing, x + 147 - 22, y + 80 - 9, timerHovered);
    }

    private void renderListingTimer(class_332 context, GtsScreenPayload.ListingEntry listing, int centerX, int centerY, boolean hovered) {
        double remainingFraction = listingRemainingFraction(listing);
        // History and expired listings, and listings with no time left, use the red track so the
        // ring reads as elapsed even with no progress segments.
        boolean elapsed = listing.history() || listing.expired() || remainingFraction <= 0.0;
        int trackColor = elapsed ? hovered ? 0xFFB45151 : 0xFF813E3E : hovered ? 0xFF707070 : 0xFF486848;
        for (int segment = 0; segment < 48; segment++) {
            drawTimerSegment(context, centerX, centerY, segment, trackColor);
        }
        // The ring has 48 segments; ceil keeps at least one lit while any time is left. For
        // example, a fraction of 0.01 gives ceil(0.48) = 1 segment.
        int activeSegments = (int) Math.ceil(remainingFraction * 48.0);
        int progressColor = timerColor(remainingFraction);
        for (int segment = 0; segment < activeSegments; segment++) {
            drawTimerSegment(context, centerX, centerY, segment, progressColor);
        }
    }

    private static void drawTimerSegment(class_332 context, int centerX, int centerY, int segment, int color) {
        // Segment 0 sits at the top (-pi/2) and the segments run clockwise, each 7.5 degrees
        // apart, on a circle of radius 5 px.
        double angle = -Math.PI / 2 + (Math.PI * 2 * segment / 48.0);
        int x = centerX + (int) Math.round(Math.cos(angle) * 5.0);
        int y = centerY + (int) Math.round(Math.sin(angle) * 5.0);
        context.method_25294(x, y, x + 2, y + 2, color);
    }

    private double listingRemainingFraction(GtsScreenPayload.ListingEntry listing) {
        // An expiry of zero or less means there is no deadline, so the ring shows as empty.
        if (listing.history() || listing.expired() || listing.expiresAt() <= 0) {
            return 0.0;
        }
        long totalDuration = listing.expiresAt() - listing.createdAt();
        // If the creation time is missing or does not come before the expiry, the duration falls
        // back to the server's default minutes, at least one minute. For example, 30 minutes gives
        // 1,800,000 ms.
        if (listing.createdAt() <= 0 || totalDuration <= 0) {
            totalDuration = Math.max(60_000L, payload.defaultDurationMinutes() * 60_000L);
        }
        // The fraction is clamped to 0..1, so a clock ahead of or behind the server cannot
        // overfill or underfill the ring.
        double remaining = (double) (listing.expiresAt() - System.currentTimeMillis()) / totalDuration;
        return Math.max(0.0, Math.min(1.0, remaining));
    }

    private static int timerColor(double remainingFraction) {
        // Red at 15% or less, amber at 35% or less, green above that.
        if (remainingFraction <= 0.15) {
            return 0xFFFF5A5A;
        }
        if (remainingFraction <= 0.35) {
            return 0xFFFFC94A;
        }
        return 0xFF95E55D;
    }

    private void renderSellableCard(class_332 context, GtsScreenPayload.SellableEntry sellable, int x, int y) {
        if (modal == Modal.NONE) {
            drawItemScaled(context, sellable.preview(), x + 26, y + 14, 34);
        }
        int upperTextX = x + 42;
        int upperTextWidth = 97;
        int upperTextCenter = upperTextX + upperTextWidth / 2;
        drawCenteredWrappedFitted(context, productText("card", sellable.sourceType(), sellable.preview(), sellable.name()),
                upperTextCenter, y + 5, upperTextWidth, 24, 2, 0xFFFFFFFF, 0.55f);
        String sourceLocation = sellable.sourceLocation().toLowerCase(Locale.ROOT);
        // The source line is drawn only for the "party" and "pc" locations, since only those have
        // translation keys here. Other values show no source.
        if ("party".equals(sourceLocation) || "pc".equals(sourceLocation)) {
            class_2561 source = class_2561.method_43471("screen.ralrovio.gts.source." + sourceLocation);
            drawCenteredFitted(context, displayText("card.sell_source." + sourceLocation, source, "text", source, "value", source),
                    upperTextCenter, y + 35, upperTextWidth, 18, 0xFF72C8FF);
        }
        class_2561 hint = class_2561.method_43471("screen.ralrovio.gts.select_to_list");
        drawCenteredFitted(context, displayText("card.sell_hint", hint, "text", hint),
                x + 73, y + 57, 127, 18, 0xFFB9B9B9);
    }

    private void renderModal(class_332 context, int mouseX, int mouseY, float delta) {
        drawTexture(context, MODAL_BACKGROUND, 113, 62, 514, 318, 1228, 668);
        drawTexture(context, CLOSE_ICON, 598, 78, 13, 13, 25, 25);
        drawCentered(context, class_2561.method_43471(modal.titleKey), 370, 82, 0xFFF2CF50);
        if (modal == Modal.CREATE) {
            renderCreateModal(context, mouseX, mouseY, delta);
        } else {
            renderListingModal(context, mouseX, mouseY, delta);
        }
    }

    private void renderLoadingState(class_332 context) {
        // The pending tooltip is cleared here so a tooltip left from before the load is not drawn
        // over the loading wheel.
        pendingTooltip = List.of();
        pendingTooltipData = Optional.empty();
        int viewportY = cardViewportY();
        int viewportHeight = cardViewportHeight();
        int right = 707;
        // The wheel is centred between x 84 and 707, which puts it at x 395.
        int centerX = 84 + (right - 84) / 2;
        int centerY = viewportY + viewportHeight / 2;
        MenuLoadingWheelRenderer.draw(context, centerX, centerY);
    }

    private void renderModalPanels(class_332 context) {
        drawInset(context, 132, 105, 176, 180, 0xFF494949);
        drawInset(context, 318, 105, 290, 180, 0xFF565656);
    }

    private void renderListingModal(class_332 context, int mouseX, int mouseY, float delta) {
        if (selectedListing == null) {
            return;
        }
        GtsScreenPayload.ListingEntry listing = selectedListing;
        // The buyer row is shown only for sold (history) listings with a non-blank buyer name. It
        // moves the divider down by 15 px, from y 179 to 194.
        boolean showBuyer = listing.history() && !listing.buyerName().isBlank();
        int dividerY = 105 + (showBuyer ? 89 : 74);
        int detailsY = 105 + (showBuyer ? 98 : 83);
        renderModalPanels(context);
        boolean pokemonPreview = renderModalPokemonPreview(context, listing.preview(), mouseX, mouseY, delta);
        if (!pokemonPreview) {
            drawItemScaled(context, listing.preview(), 220, 153, 80);
        } else {
            class_2561 rotateHint = class_2561.method_43471("screen.ralrovio.gts.preview.rotate");
            drawCenteredFitted(context, displayText("modal.pokemon.rotate", rotateHint, "text", rotateHint), 220, 292, 168, 12, 0xFFB9B9B9);
            renderModalPokemonZoomControls(context, mouseX, mouseY);
        }
        int infoX = 329;
        drawFitted(context, productText("modal", listing.productType(), listing.preview(), listing.name()), infoX, 114, 268, 0xFFFFFFFF);
        class_2561 sellerLabel = modalSellerLabelText();
        SellerLinkLayout sellerLink = modalSellerLinkLayout(listing, infoX, sellerLabel);
        // The seller name counts as hovered only when a profile can be opened, so names without a
        // profile never light up or show the profile tooltip.
        boolean sellerHovered = modalSellerProfileId(listing) != null && sellerLink.contains(mouseX, mouseY);
        class_2561 sellerValue = class_2561.method_43470(listing.sellerName());
        drawFitted(context, sellerLabel, infoX, 132, 268, 0xFFB9B9B9);
        drawFitted(context, modalSellerNameText(listing, sellerHovered), sellerLink.x(), 132, sellerLink.width(), sellerHovered ? 0xFFFFFFFF : 0xFFB9B9B9);
        if (sellerHovered) {
            class_2561 profileHint = class_2561.method_43469("screen.ralrovio.gts.view_profile", listing.sellerName());
            List<class_2561> sellerTooltip = new ArrayList<>();
            sellerTooltip.add(displayText("tooltip.view_profile", profileHint,
                    "text", profileHint, "seller", sellerValue));
            sellerTooltip.add(sellerSearchHint(listing));
            // The list is copied so pendingTooltip holds an unmodifiable list, like the List.of
            // values set elsewhere.
            pendingTooltip = List.copyOf(sellerTooltip);
            pendingTooltipData = Optional.empty();
        }
        class_2561 price = formattedPrice(listing);
        class_2561 priceFallback = class_2561.method_43469("screen.ralrovio.gts.price", price);
        drawFitted(context, displayText("modal.price", priceFallback, "label", detailLabel("price"), "price", price, "value", price), infoX, 147, 268, 0xFF95E55D);
        class_2561 endsValue = class_2561.method_43470(timeLabel(listing));
        class_2561 endsFallback = class_2561.method_43469("screen.ralrovio.gts.ends", endsValue);
        drawFitted(context, displayText("modal.ends", endsFallback, "label", detailLabel("ends"), "value", endsValue), infoX, 162, 268, 0xFFB9B9B9);
        if (showBuyer) {
            class_2561 buyerLabel = modalBuyerLabelText();
            SellerLinkLayout buyerLink = modalBuyerLinkLayout(listing, infoX, buyerLabel);
            boolean buyerHovered = buyerProfileId(listing) != null && buyerLink.contains(mouseX, mouseY);
            class_2561 buyerValue = class_2561.method_43470(listing.buyerName());
            drawFitted(context, buyerLabel, infoX, 177, 268, 0xFFB9B9B9);
            drawFitted(context, modalBuyerNameText(listing, buyerHovered), buyerLink.x(), 177, buyerLink.width(), buyerHovered ? 0xFFFFFFFF : 0xFFB9B9B9);
            if (buyerHovered) {
                class_2561 profileHint = class_2561.method_43469("screen.ralrovio.gts.view_profile", listing.buyerName());
                pendingTooltip = List.of(displayText("tooltip.view_profile", profileHint,
                        "text", profileHint, "buyer", buyerValue));
                pendingTooltipData = Optional.empty();
            }
        }
        context.method_25294(infoX, dividerY, 598, dividerY + 1, 0xFF9A9A9A);
        if (pokemonPreview) {
            renderPokemonQuickDetails(context, listing.details(), infoX, detailsY, mouseX, mouseY);
        } else {
            renderGenericQuickDetails(context, listing.details(), infoX, detailsY, mouseX, mouseY);
            // For non-Pokemon items, hovering the left preview panel shows the full listing
            // tooltip, since there is no 3D model to inspect.
            if (isInside(mouseX, mouseY, 132, 105, 176, 180)) {
                applyTooltip(listingTooltip(listing));
            }
        }
        boolean pokemonListing = isPokemonPreview(listing.preview());
        if (pokemonListing) {
            // The summary button takes no hover while a request is pending, so it cannot be
            // clicked twice.
            boolean summaryHovered = !pokemonSummaryPending && isInside(mouseX, mouseY, 132, 323, 176, 31);
            drawPill(context, 132, 323, 176, 31, summaryHovered);
            class_2561 summaryLabel = class_2561.method_43471(pokemonSummaryPending
                    ? "screen.ralrovio.gts.summary.loading"
                    : "screen.ralrovio.gts.summary.open");
            drawCenteredFitted(context, summaryLabel, 220, 327, 162, 23, 0xFFFFFFFF);
        }
        // Pokemon listings share the bottom row with the summary button, so the action button
        // moves right. Other listings get a wider button centred at x 370.
        int actionX = pokemonListing ? 318 : 245;
        int actionWidth = pokemonListing ? 290 : 250;
        boolean hovered = isInside(mouseX, mouseY, actionX, 323, actionWidth, 31);
        drawTexture(context, hovered ? MODAL_BUTTON_HOVER : MODAL_BUTTON, actionX, 323, actionWidth, 31, 604, 101);
        drawCenteredFitted(context, class_2561.method_43471(modal.actionKey), actionX + actionWidth / 2, 327, actionWidth - 20, 23, 0xFFFFFFFF);
    }

    private class_2561 modalSellerLabelText() {
        class_2561 label = detailLabel("seller");
        class_2561 fallback = class_2561.method_43473().method_10852(label).method_10852(class_2561.method_43470(":"));
        return displayText("modal.seller_label", fallback, "label", label, "text", label, "value", label);
    }

    private class_2561 modalSellerNameText(GtsScreenPayload.ListingEntry listing, boolean hovered) {
        class_2561 seller = class_2561.method_43470(listing == null ? "" : listing.sellerName());
        return displayText(hovered ? "modal.seller_hovered" : "modal.seller", seller,
                "seller", seller, "text", seller, "value", seller);
    }

    private class_2561 modalBuyerLabelText() {
        class_2561 label = detailLabel("buyer");
        class_2561 fallback = class_2561.method_43473().method_10852(label).method_10852(class_2561.method_43470(":"));
        return displayText("modal.buyer_label", fallback, "label", label, "text", label, "value", label);
    }

    private class_2561 modalBuyerNameText(GtsScreenPayload.ListingEntry listing, boolean hovered) {
        class_2561 buyer = class_2561.method_43470(listing == null ? "" : listing.buyerName());
        return displayText(hovered ? "modal.buyer_hovered" : "modal.buyer", buyer,
                "buyer", buyer, "text", buyer, "value", buyer);
    }

    private SellerLinkLayout modalSellerLinkLayout(GtsScreenPayload.ListingEntry listing, int infoX, class_2561 label) {
        // The name starts 4 px after the label and may extend to x 597. Its width is the larger of
        // its normal and hovered forms, so the hit box stays the same when the hover style changes
        // it.
        int labelWidth = field_22793.method_27525(formatted(label));
        int nameX = infoX + labelWidth + 4;
        int availableWidth = Math.max(1, 597 - nameX);
        int normalWidth = field_22793.method_27525(formatted(modalSellerNameText(listing, false)));
        int hoveredWidth = field_22793.method_27525(formatted(modalSellerNameText(listing, true)));
        // Both bounds are held at least 1, so a long label that leaves no room still gives a valid
        // layout.
        int nameWidth = Math.max(1, Math.min(availableWidth, Math.max(normalWidth, hoveredWidth)));
        // The hit box starts 4 px above the y 132 text line and is 17 px tall. The buyer layout
        // below uses the same offsets around y 177.
        return new SellerLinkLayout(nameX, 128, nameWidth, 17);
    }

    private SellerLinkLayout modalBuyerLinkLayout(GtsScreenPayload.ListingEntry listing, int infoX, class_2561 label) {
        int labelWidth = field_22793.method_27525(formatted(label));
        int nameX = infoX + labelWidth + 4;
        int availableWidth = Math.max(1, 597 - nameX);
        int normalWidth = field_22793.method_27525(formatted(modalBuyerNameText(listing, false)));
        int hoveredWidth = field_22793.method_27525(formatted(modalBuyerNameText(listing, true)));
        int nameWidth = Math.max(1, Math.min(availableWidth, Math.max(normalWidth, hoveredWidth)));
        return new SellerLinkLayout(nameX, 173, nameWidth, 17);
    }

    private void renderModalPokemonZoomControls(class_332 context, int mouseX, int mouseY) {
        renderModalPokemonZoomIcon(context, mouseX, mouseY, 256, ZOOM_OUT_ICON, "screen.ralrovio.gts.preview.zoom_out");
        renderModalPokemonZoomIcon(context, mouseX, mouseY, 281, ZOOM_IN_ICON, "screen.ralrovio.gts.preview.zoom_in");
    }

    /**
     * Screen-space hit box for a seller or buyer name link in the modal. The buyer name also uses
     * it.
     */
    private record SellerLinkLayout(int x, int y, int width, int height) {
        boolean contains(double mouseX, double mouseY) {
            return isInside(mouseX, mouseY, x, y, width, height);
        }
    }

    private void renderModalPokemonZoomIcon(
            net.minecraft.class_332 context,
            int mouseX,
            int mouseY,
            int x,
            class_2960 icon,
            String tooltipKey
    ) {
        boolean hovered = isInside(mouseX, mouseY, x, 258, 20, 20);
        int drawSize = hovered ? 22 : 20;
        // The hovered icon grows by 2 pixels, so it is shifted back by 1 to stay centred on the
        // same 20-pixel slot.
        int drawOffset = (drawSize - 20) / 2;
        context.method_51448().method_22903();
        try {
            // Z of 900 draws the zoom icons above the 3D model preview.
            context.method_51448().method_46416(0.0F, 0.0F, 900.0F);
            if (hovered) {
                RenderSystem.setShaderColor(1.0F, 0.82F, 0.30F, 1.0F);
            }
            drawTexture(context, icon, x - drawOffset, 258 - drawOffset, drawSize, drawSize, 40, 40);
        } finally {
            if (hovered) {
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            context.method_51448().method_22909();
        }

        if (hovered) {
            this.pendingTooltip = List.of(class_2561.method_43471(tooltipKey));
            this.pendingTooltipData = Optional.empty();
        }
    }

    private void renderPokemonQuickDetails(
            net.minecraft.class_332 context,
            List<String> rawDetails,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        Map<String, String> details = detailValues(rawDetails);
        int rightX = x + 128 + 12;
        renderDetailCell(context, x, y, "level", detailValue(details, "level", "\u2014"), -1, mouseX, mouseY);
        renderDetailCell(context, x, y + 20, "nature", localizedDetailValue("nature", detailValue(details, "nature", "Unknown")), -1, mouseX, mouseY);
        renderDetailCell(context, x, y + 40, "ability", localizedDetailValue("ability", detailValue(details, "ability", "Unknown")), -1, mouseX, mouseY);
        renderDetailCell(context, x, y + 60, "held_item", localizedDetailValue("held_item", detailValue(details, "held item", "None")), -1, mouseX, mouseY);

        String shiny = detailValue(details, "shiny", "No");
        renderDetailCell(
                context,
                rightX,
                y,
                "shiny",
                localizedDetailValue("shiny", shiny),
                "yes".equalsIgnoreCase(shiny) ? -864432 : -1,
                mouseX,
                mouseY
        );
        renderDetailCell(context, rightX, y + 20, "iv_total", detailValue(details, "ivs", "\u2014"), -9254657, mouseX, mouseY);
        renderDetailCell(context, rightX, y + 40, "appearance", pokemonAppearance(details), -1, mouseX, mouseY);
        renderDetailCell(context, rightX, y + 60, "ball", localizedDetailValue("ball", detailValue(details, "ball", "Unknown")), -1, mouseX, mouseY);
    }

    private void renderGenericQuickDetails(
            net.minecraft.class_332 context,
            List<String> rawDetails,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        // Seller and buyer lines are dropped from the grid; at most 8 remaining entries are shown,
        // two columns of 140 pixels, rows 20 pixels apart.
        List<String> details = rawDetails == null
                ? List.of()
                : rawDetails.stream()
                .filter(entry -> !hasDetailKey(entry, "seller"))
                .filter(entry -> !hasDetailKey(entry, "buyer"))
                .toList();
        for (int index = 0; index < Math.min(8, details.size()); index++) {
            int column = index % 2;
            int row = index / 2;
            int detailX = x + column * 140;
            int detailY = y + row * 20;
            class_2561 detail = detailText(details.get(index), "modal");
            drawFitted(context, detail, detailX, detailY, 128, -1);
            if (isInside(mouseX, mouseY, detailX, detailY, 128, 12)) {
                this.pendingTooltip = List.of(detail);
            }
        }
    }

    private static boolean hasDetailKey(String rawDetail, String expectedKey) {
        String raw = rawDetail == null ? "" : rawDetail.trim();
        int separator = raw.indexOf(':');
        // A key needs at least one character before the colon; a line starting with ':' or lacking
        // one never matches.
        return separator > 0 && raw.substring(0, separator).trim().equalsIgnoreCase(expectedKey);
    }

    private void renderDetailCell(
            net.minecraft.class_332 context,
            int x,
            int y,
            String key,
            String value,
            int valueColor,
            int mouseX,
            int mouseY
    ) {
        renderDetailCell(context, x, y, key, class_2561.method_43470(value), valueColor, mouseX, mouseY);
    }

    private void renderDetailCell(
            net.minecraft.class_332 context,
            int x,
            int y,
            String key,
            class_2561 value,
            int valueColor,
            int mouseX,
            int mouseY
    ) {
        class_2561 baseLabel = class_2561.method_43471("screen.ralrovio.gts.quick." + key);
        // The quick cell falls back to the plain translated label and value when no display format
        // overrides them.
        class_2561 label = displayText("modal.quick." + key + ".label", baseLabel, "label", baseLabel, "text", baseLabel);
        class_2561 formattedValue = displayText("modal.quick." + key + ".value", value, "value", value, "text", value);
        drawFitted(context, label, x, y, 128, -4605511);
        drawFitted(context, formattedValue, x, y + 9, 128, valueColor);
        if (isInside(mouseX, mouseY, x, y, 128, 18)) {
            class_2561 hoverFallback = class_2561.method_43473()
                    .method_10852(baseLabel)
                    .method_10852(class_2561.method_43470(": "))
                    .method_10852(value);
            this.pendingTooltip = List.of(displayText("modal.detail." + key, hoverFallback, "label", baseLabel, "value", value));
        }
    }

    private static Map<String, String> detailValues(List<String> rawDetails) {
        Map<String, String> values = new HashMap<>();
        if (rawDetails == null) {
            return values;
        }
        for (String rawDetail : rawDetails) {
            String raw = rawDetail == null ? "" : rawDetail.trim();
            int separator = raw.indexOf(':');
            if (separator <= 0) {
                continue;
            }
            // Keys are lowercased and the first occurrence wins, so a duplicate later line never
            // overrides an earlier one; lines with no key are skipped.
            values.putIfAbsent(raw.substring(0, separator).trim().toLowerCase(Locale.ROOT), raw.substring(separator + 1).trim());
        }
        return values;
    }

    private static String detailValue(Map<String, String> details, String key, String fallback) {
        String value = details.get(key);
        // Blank values are treated like missing ones and get the fallback.
        return value == null || value.isBlank() ? fallback : value;
    }

    private static class_2561 pokemonAppearance(Map<String, String> details) {
        String formRaw = detailValue(details, "form", "Standard");
        String genderRaw = detailValue(details, "gender", "");
        String aspectsRaw = detailValue(details, "aspects", "None");

        // Gender, shiny and default-form aspects, plus the actual form and gender, are left out so
        // only extra aspects are listed after the form.
        LinkedHashSet<String> ignored = new LinkedHashSet<>(List.of("male", "female", "genderless", "shiny", "normal", "standard"));
        ignored.add(normalizedAspect(formRaw));
        ignored.add(normalizedAspect(genderRaw));

        List<String> extras = new ArrayList<>();
        if (!"none".equalsIgnoreCase(aspectsRaw)) {
            for (String rawAspect : aspectsRaw.split(",")) {
                String normalized = normalizedAspect(rawAspect);
                if (!normalized.isEmpty()
                        && !ignored.contains(normalized)
                        && !normalized.equals("form " + normalizedAspect(formRaw))) {
                    extras.add(humanizeIdentifier(rawAspect));
                }
            }
        }

        class_2561 form = localizedDetailValue("form", formRaw);
        return extras.isEmpty()
                ? form
                : class_2561.method_43473()
                .method_10852(form)
                .method_27693(" \u00b7 ")
                .method_27693(String.join(", ", extras));
    }

    // Strips a "namespace:" prefix and turns '_' and '-' into spaces.
    private static String normalizedAspect(String raw) {
        String value = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        int namespace = value.lastIndexOf(':');
        // Only a colon with text after it counts as a namespace; a trailing colon keeps the whole
        // value.
        if (namespace >= 0 && namespace < value.length() - 1) {
            value = value.substring(namespace + 1);
        }
        return value
                .replace('_', ' ')
                .replace('-', ' ')
                .trim();
    }

    private boolean renderModalPokemonPreview(
            net.minecraft.class_332 context,
            class_1799 stack,
            int mouseX,
            int mouseY,
            float delta
    ) {
        if (!isPokemonPreview(stack)) {
            // The widget is rebuilt only when the stack, position or size changes; any other
            // mismatch clears it so a stale model is never drawn.
            clearModalPokemonWidget();
            return false;
        }

        int localModelX = 138;
        int localModelY = 111;
        // The model box is 12 pixels smaller than the 176 by 180 preview panel, giving 164.
        int localModelSize = Math.min(176, 180) - 12;
        int modelX = screenX(localModelX);
        int modelY = screenY(localModelY);
        int modelSize = screenW(localModelSize);
        ModelWidget widget = modalPokemonWidget(stack, modelX, modelY, modelSize);
        // A widget that fails to build falls back to the flat item drawing in the caller.
        if (widget == null) {
            return false;
        }

        // Scissor to the preview panel (134,107 to 306,283 in layout units) so a large or zoomed
        // model cannot spill over the modal's text and buttons.
        context.method_44379(
                screenX(134),
                screenY(107),
                screenX(306),
                screenY(283)
        );
        try {
            context.method_51448().method_22903();
            // The widget is built in real screen pixels, so the matrix first undoes the GUI scale
            // and the layout offset; at GUI scale 2 the factor is 0.5.
            float inverseScale = (float) (1.0D / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            // Z of 260 lifts the model above the modal panels drawn before it.
            context.method_51448().method_46416(-guiX(), -guiY(), 260.0F);
            widget.getRotationVector().set(12.0f, modalPokemonRotation, 0.0f);
            widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            return true;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return false;
        } finally {
            context.method_51448().method_22909();
            context.method_44380();
        }
    }

    private ModelWidget modalPokemonWidget(class_1799 stack, int x, int y, int size) {
        // Reuse the cached widget only if the item stack and the geometry both match; otherwise a
        // new ModelWidget is built, which would reset its state every frame.
        if (this.modalPokemonWidget != null
                && class_1799.method_31577(stack, this.modalPokemonStack)
                && x == this.modalPokemonWidgetX
                && y == this.modalPokemonWidgetY
                && size == this.modalPokemonWidgetSize) {
            return this.modalPokemonWidget;
        }

        if (!(stack.method_7909() instanceof PokemonItem pokemonItem)) {
            clearModalPokemonWidget();
            return null;
        }

        try {
            RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
            ModelWidget widget = new ModelWidget(
                    x,
                    y,
                    size,
                    size,
                    pokemon,
                    modalPokemonScale(pokemon, size) * this.modalPokemonZoom,
                    this.modalPokemonRotation,
                    -size * 0.15,
                    false,
                    false
            );
            widget.setPokemon(pokemon);
            // A one-item copy is cached so later changes to the caller's stack cannot make the
            // comparison above falsely match.
            this.modalPokemonStack = stack.method_46651(1);
            this.modalPokemonWidget = widget;
            this.modalPokemonWidgetX = x;
            this.modalPokemonWidgetY = y;
            this.modalPokemonWidgetSize = size;
            return widget;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return null;
        }
    }

    // Pokémon taller than 1.6 m are scaled down, at most to 72%.
    private static float modalPokemonScale(RenderablePokemon pokemon, int size) {
        // The base scale fills the box: a 168-pixel box gives 168 / 39 ≈ 4.31.
        float scale = size / 39.0F;
        try {
            // Form height is read in tenths of a metre, so 20 becomes 2.0 m.
            float heightMetres = pokemon.getForm().getHeight() / 10.0F;
            if (Float.isFinite(heightMetres) && heightMetres > 1.6F) {
                // Square-root falloff: at 2.5 m the factor is sqrt(0.64) = 0.8; from about 3.09 m
                // upward the 0.72 floor applies.
                float sizeAdjustment = (float) Math.sqrt(1.6F / heightMetres);
                scale *= Math.max(0.72F, Math.min(1.0F, sizeAdjustment));
            }
        } catch (RuntimeException ignored) {
        }
        return scale;
    }

    private static boolean isPokemonPreview(class_1799 stack) {
        return stack != null && !stack.method_7960() && stack.method_7909() instanceof PokemonItem;
    }

    private class_1799 activeModalPreview() {
        // The create modal previews the chosen sellable; every other modal previews the selected
        // listing, or an empty stack when none is selected.
        if (modal == Modal.CREATE && selectedSellable != null) {
            return selectedSellable.preview();
        }
        return selectedListing == null ? class_1799.field_8037 : selectedListing.preview();
    }

    private void clearModalPokemonWidget() {
        this.modalPokemonStack = class_1799.field_8037;
        this.modalPokemonWidget = null;
        this.modalPokemonWidgetX = 0;
        this.modalPokemonWidgetY = 0;
        this.modalPokemonWidgetSize = 0;
    }

    private void renderCreateModal(net.minecraft.class_332 context, int mouseX, int mouseY, float delta) {
        // Without a selected sellable there is nothing to confirm, so no modal is drawn.
        if (selectedSellable == null) {
            return;
        }

        GtsScreenPayload.SellableEntry sellable = selectedSellable;
        class_1799 preview = sellable.preview();

        renderModalPanels(context);

        boolean pokemonPreview = renderModalPokemonPreview(context, preview, mouseX, mouseY, delta);
        if (!pokemonPreview) {
            drawItemScaled(context, preview, 220, 153, 84);
        }
        if (isInside(mouseX, mouseY, 132, 105, 176, 180)) {
            applyTooltip(sellableTooltip(sellable, false));
        }
        if (pokemonPreview) {
            class_2561 rotateHint = class_2561.method_43471("screen.ralrovio.gts.preview.rotate");
            drawCenteredFitted(context, displayText("modal.pokemon.rotate", rotateHint, "text", rotateHint), 220, 292, 168, 12, -4605511);
            renderModalPokemonZoomControls(context, mouseX, mouseY);
        }

        class_2561 name = productText("modal", sellable.sourceType(), preview, sellable.name());
        drawCenteredWrappedFitted(context, name, 463, 114, 262, 29, 2, -1, 0.55F);

        String sourceLocation = sellable.sourceLocation().toLowerCase(Locale.ROOT);
        // Only party and PC sources have a translated label; other locations show nothing.
        if ("party".equals(sourceLocation) || "pc".equals(sourceLocation)) {
            drawCenteredFitted(
                    context,
                    class_2561.method_43471("screen.ralrovio.gts.source." + sourceLocation),
                    463,
                    145,
                    262,
                    14,
                    -9254657
            );
        }

        context.method_25294(330, 164, 596, 165, -6645094);
        drawText(context, class_2561.method_43471("screen.ralrovio.gts.create.price"), 330, 172, -1);
        if (!payload.currencySymbol().isBlank()) {
            drawRight(context, class_2561.method_43470(payload.currencySymbol()), 596, 172, -6953635);
        }
        drawSearchInput(context, 330, 188, 266, 27, priceInput, "screen.ralrovio.gts.price_placeholder", input == Input.PRICE, 0);

        drawCreateInfoRow(
                context,
                330,
                229,
                266,
                26,
                class_2561.method_43471("screen.ralrovio.gts.create.expiration"),
                class_2561.method_43470(durationLabel(payload.maximumDurationMinutes()))
        );

        boolean hovered = isInside(mouseX, mouseY, 245, 323, 250, 31);
        drawTexture(context, hovered ? MODAL_BUTTON_HOVER : MODAL_BUTTON, 245, 323, 250, 31, 604, 101);
        drawCentered(context, class_2561.method_43471("screen.ralrovio.gts.create.confirm"), 370, 333, -1);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An open menu guide takes every click so the screen underneath cannot react while it is
        // shown.
        if (hasMenuGuide()) {
            this.menuGuide.mouseClicked(localX(mouseX), localY(mouseY), button);
            return true;
        }
        int x = localX(mouseX);
        int y = localY(mouseY);
        if (modal != Modal.NONE) {
            // While a modal is open, clicks never reach the page; non-left buttons are swallowed.
            return button == 0 ? handleModalClick(x, y) : true;
        }

        if (toolbarDropdownOpen()) {
            // The dropdown kind and its values are captured before it is closed, since closing
            // resets the state they depend on.
            ToolbarDropdown selectedDropdown = toolbarDropdown;
            String[] values = toolbarDropdownValues();
            int option = button == 0 ? toolbarDropdownOptionAt(x, y) : -1;
            this.toolbarDropdown = ToolbarDropdown.NONE;
            if (option >= 0) {
                String value = values[option];
                // Picking the value already active closes the dropdown without a request or sound.
                if (selectedDropdown == ToolbarDropdown.FILTER && !value.equalsIgnoreCase(payload.filter())) {
                    GtsClientPreferences.remember(payload.view(), value, payload.sort());
                    navigate("FILTER", payload.view(), searchInput, value, payload.sort());
                    TrainerGuiSounds.play("shop.select");
                } else if (selectedDropdown == ToolbarDropdown.SORT && !value.equalsIgnoreCase(payload.sort())) {
                    GtsClientPreferences.remember(payload.view(), payload.filter(), value);
                    navigate("SORT", payload.view(), searchInput, payload.filter(), value);
                    TrainerGuiSounds.play("shop.select");
                }
            }
            return true;
        }

        // The history price graph gets the click before the page handlers when it is under the
        // cursor.
        if (historyPriceGraphConsumes(x, y)) {
            return true;
        }

        // Right-click on a card asks for price history; the index is bounds-checked against the
        // list for the current view.
        if (button == 1) {
            int card = cardAt(x, y);
            if (isSellView() && card >= 0 && card < loadedSellables.size()) {
                requestSellableShortcut("SELLABLE_PRICE_HISTORY", loadedSellables.get(card));
            } else if (!isSellView() && card >= 0 && card < loadedListings.size()) {
                requestShortcut("PRICE_HISTORY", loadedListings.get(card));
            }
            return true;
        }
        if (button != 0) {
            return true;
        }

        List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            if (isInside(x, y, 8, TrainerMenuLayout.sideTabY(index), 40, 40)) {
                TrainerGuiSounds.play("navigation.side");
                String page = sideTabs.get(index).page();
                // Clicking the side tab of this page only plays the sound; other pages are opened
                // by the server.
                if (!"gts".equals(page)) {
                    ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
                }
                return true;
            }
        }
        View[] views = View.values();
        for (int index = 0; index < views.length; index++) {
            if (isInside(x, y, tabX(index), 0, 104, 26)) {
                String targetView = views[index].name();
                GtsClientPreferences.Selection selection = GtsClientPreferences.selection(
                        targetView,
                        filterForView(targetView, payload.filter()),
                        payload.sort()
                );
                navigate(targetView, searchInput, selection.filter(), selection.sort());
                TrainerGuiSounds.play("navigation.top");
                return true;
            }
        }
        if (searchClearVisible() && isInside(x, y, searchClearX(), searchClearY(), 17, 17)) {
            input = Input.SEARCH;
            setInputValue("");
            // A zero deadline makes the cleared search submit at once instead of waiting for the
            // typing delay.
            searchDeadlineMillis = 0L;
            submitPendingSearch();
            return true;
        }
        if (isInside(x, y, 88, 52, 262, 23)) {
            input = Input.SEARCH;
            return true;
        }
        // Any click that reaches here leaves the text inputs unfocused.
        input = Input.NONE;

        if (isHistoryView() && isInside(x, y, 88, 79, 174, 20)) {
            navigate("HISTORY_SCOPE", payload.view(), searchInput, payload.filter(), payload.sort(), false, !payload.ownHistoryOnly());
            TrainerGuiSounds.play("shop.select");
            return true;
        }

        if (isInside(x, y, 359, 52, 104, 23)) {
            openToolbarDropdown(ToolbarDropdown.FILTER);
            return true;
        }
        if (!isSellView() && isInside(x, y, 470, 52, 145, 23)) {
            openToolbarDropdown(ToolbarDropdown.SORT);
            return true;
        }

        if (isInside(x, y, 620, 50, 27, 27)) {
            navigate("REFRESH", payload.view(), searchInput, payload.filter(), payload.sort());
            return true;
        }
        if (handleScrollbarClick(x, y)) {
            return true;
        }
        int card = cardAt(x, y);
        if (card >= 0) {
            // Shift-click on a sellable searches for similar ones; a plain click falls through to
            // open the card.
            if (isSellView() && card < loadedSellables.size() && class_437.method_25442()) {
                requestSellableShortcut("SELLABLE_SIMILAR", loadedSellables.get(card));
                return true;
            }
            if (!isSellView() && card < loadedListings.size()) {
                GtsScreenPayload.ListingEntry listing = loadedListings.get(card);
                boolean sellerHovered = listingSellerTextHovered(listing, cardX(card), cardY(card), x, y);
                // Control-clicking the seller name searches by seller; this is checked before
                // shift so it wins when both keys are held.
                if (sellerHovered && class_437.method_25441()) {
                    requestShortcut("SELLER_SEARCH", listing);
                    return true;
                }
                if (class_437.method_25442()) {
                    requestShortcut("SIMILAR", listing);
                    return true;
                }
                // A plain click on the seller area opens the profile instead of the listing.
                if (listingSellerHovered(listing, cardX(card), cardY(card), x, y)) {
                    openSellerProfile(listing);
                    return true;
                }
            }
            openCard(card);
            return true;
        }
        // Clicks on empty space are still consumed so they never pass to anything behind the
        // screen.
        return true;
    }

    /**
     * Handles a click while a modal is open. It always returns true, so clicks never fall through
     * to the cards behind the modal, even when nothing inside was hit.
     */
    private boolean handleModalClick(int mx, int my) {
        if (isInside(mx, my, 595, 75, 19, 19)) {
            closeModal();
            return true;
        }
        if (selectedListing != null && modalSellerProfileId(selectedListing) != null) {
            class_2561 sellerText = modalSellerLabelText();
            SellerLinkLayout sellerLink = modalSellerLinkLayout(selectedListing, 329, sellerText);
            if (sellerLink.contains(mx, my)) {
                // With the platform's control-style modifier held, clicking the seller name
                // searches that seller's listings instead of opening their profile.
                if (class_437.method_25441()) requestShortcut("SELLER_SEARCH", selectedListing);
                else openModalSellerProfile(selectedListing);
                return true;
            }
        }
        if (selectedListing != null && selectedListing.history() && buyerProfileId(selectedListing) != null) {
            class_2561 buyerText = modalBuyerLabelText();
            SellerLinkLayout buyerLink = modalBuyerLinkLayout(selectedListing, 329, buyerText);
            if (buyerLink.contains(mx, my)) {
                openBuyerProfile(selectedListing);
                return true;
            }
        }
        if (isPokemonPreview(activeModalPreview())) {
            if (isInside(mx, my, 256, 258, 20, 20)) {
                adjustModalPokemonZoom(-0.15f);
                return true;
            }
            if (isInside(mx, my, 281, 258, 20, 20)) {
                adjustModalPokemonZoom(0.15f);
                return true;
            }
            // A press anywhere in the preview area starts a rotation drag. It is checked after the
            // zoom buttons so those keep their own clicks.
            if (isInside(mx, my, 132, 105, 176, 180)) {
                draggingModalPokemon = true;
                return true;
            }
        }
        if (modal == Modal.CREATE && isInside(mx, my, 330, 188, 266, 27)) {
            input = Input.PRICE;
            return true;
        }
        // Any click that did not land on the price field drops text focus, so typed keys stop
        // editing the price.
        input = Input.NONE;
        boolean hasPreview = selectedListing != null && isPokemonPreview(selectedListing.preview());
        if (hasPreview && isInside(mx, my, 132, 323, 176, 31)) {
            requestPokemonSummary();
            return true;
        }
        // With a Pokémon preview, the summary button takes the left part of the footer and the
        // submit button shifts right and narrows. Keep these numbers in step with the render
        // layout.
        int submitX = hasPreview ? 318 : 245;
        int submitWidth = hasPreview ? 290 : 250;
        if (isInside(mx, my, submitX, 323, submitWidth, 31)) {
            submitModal();
        }
        return true;
    }

    /**
     * Zoom is clamped to 0.40..1.80. A step that hits a bound and changes nothing returns early,
     * so no widget rebuild and no sound happen. For example, 1.75 + 0.15 clamps to 1.80 and is
     * applied, and a further +0.15 is ignored.
     */
    private void adjustModalPokemonZoom(float delta) {
        float next = Math.max(0.40f, Math.min(1.80f, modalPokemonZoom + delta));
        if (Math.abs(next - modalPokemonZoom) < 0.001f) return;
        modalPokemonZoom = next;
        // The cached model widget is built for one zoom level, so it has to be rebuilt after a
        // change.
        clearModalPokemonWidget();
        TrainerGuiSounds.play("shop.select");
    }

    /**
     * Opens a modal for a card index in the loaded list of the current view. Out-of-range indexes
     * are ignored, and so are clicks while any request is in flight, because the lists may be
     * about to be replaced.
     */
    private void openCard(int listingIndex) {
        if (loading || loadingMore || mutationPending) return;
        pokemonSummaryPending = false;
        draggingModalPokemon = false;
        modalPokemonRotation = 25f;
        modalPokemonZoom = 1f;
        clearModalPokemonWidget();
        if (isSellView()) {
            if (listingLimitReached() || listingIndex >= loadedSellables.size()) return;
            selectedSellable = loadedSellables.get(listingIndex);
            selectedListing = null;
            modal = Modal.CREATE;
            // A create dialog starts with the server's minimum price and the price field focused.
            priceInput = payload.minimumPrice();
            input = Input.PRICE;
        } else {
            if (listingIndex >= loadedListings.size()) return;
            selectedListing = loadedListings.get(listingIndex);
            selectedSellable = null;
            modal = switch (View.from(payload.view())) {
                case MARKET -> Modal.BUY;
                case MY_LISTINGS -> Modal.CANCEL;
                case HISTORY -> Modal.INFO;
                // The sell view is handled in the branch above, so this case only exists to keep
                // the switch exhaustive.
                case SELL -> Modal.NONE;
            };
            input = Input.NONE;
        }
        TrainerGuiSounds.play("shop.select");
    }

    private boolean listingSellerHovered(
        GtsScreenPayload.ListingEntry listing,
        int x,
        int y,
        int mouseX,
        int mouseY
    ) {
        return sellerProfileId(listing) != null && listingSellerTextHovered(listing, x, y, mouseX, mouseY);
    }

    private static boolean listingSellerTextHovered(
        GtsScreenPayload.ListingEntry listing,
        int x,
        int y,
        int mouseX,
        int mouseY
    ) {
        // The seller-name hit box is a fixed 95x17 area at offset (12, 61) inside the card, and it
        // only counts when a name is present.
        return listing != null && !listing.sellerName().isBlank() && isInside(mouseX, mouseY, x + 12, y + 61, 95, 17);
    }

    /**
     * Treats the timer as a circle of radius 10 around (x+125, y+71). Comparing squared distances
     * avoids a square root.
     */
    private static boolean listingTimerHovered(int x, int y, int mouseX, int mouseY) {
        int timerCenterX = x + 147 - 22;
        int timerCenterY = y + 80 - 9;
        int dx = mouseX - timerCenterX;
        int dy = mouseY - timerCenterY;
        return dx * dx + dy * dy <= 10 * 10;
    }

    private static UUID sellerProfileId(GtsScreenPayload.ListingEntry listing) {
        // Own listings get no profile link. A blank or unparsable id also yields null, which hides
        // the link.
        if (listing == null || listing.ownListing() || listing.sellerId().isBlank()) return null;
        return profileId(listing.sellerId());
    }

    private static UUID modalSellerProfileId(GtsScreenPayload.ListingEntry listing) {
        if (listing == null) return null;
        // In history the seller link is shown even on the player's own sales, because they may
        // differ from the buyer shown alongside.
        return listing.history() ? profileId(listing.sellerId()) : sellerProfileId(listing);
    }

    private static UUID buyerProfileId(GtsScreenPayload.ListingEntry listing) {
        return listing == null ? null : profileId(listing.buyerId());
    }

    /**
     * Turns a missing, blank or malformed id into null instead of throwing, so callers only need a
     * null check.
     */
    private static UUID profileId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private void openSellerProfile(GtsScreenPayload.ListingEntry listing) {
        openProfile(sellerProfileId(listing), listing == null ? "" : listing.sellerName());
    }

    private void openModalSellerProfile(GtsScreenPayload.ListingEntry listing) {
        openProfile(modalSellerProfileId(listing), listing == null ? "" : listing.sellerName());
    }

    private void openBuyerProfile(GtsScreenPayload.ListingEntry listing) {
        openProfile(buyerProfileId(listing), listing == null ? "" : listing.buyerName());
    }

    /**
     * The same profile is requested again only after 5 seconds, so repeated clicks while the reply
     * is pending send one packet. A different profile is sent immediately. Nothing is sent without
     * a network connection.
     */
    private void openProfile(UUID accountId, String accountName) {
        if (accountId == null || class_310.method_1551().method_1562() == null) return;
        long now = System.currentTimeMillis();
        if (accountId.equals(pendingProfileId) && now - profileRequestedAt < 5_000L) return;
        pendingProfileId = accountId;
        profileRequestedAt = now;
        // The return target is registered before the request goes out, so the profile screen can
        // come back to this screen when it opens.
        TrainerHubScreen.prepareGtsProfileReturn(accountId, this);
        ClientPlayNetworking.send(new TrainerPublicProfileRequestPayload(
            accountId, accountName == null ? "" : accountName, "GTS"
        ));
        TrainerGuiSounds.play("navigation.side");
    }

    private void requestShortcut(String action, GtsScreenPayload.ListingEntry listing) {
        // The search text is capped at 80 characters. It falls back to the listing name when the
        // localized name is blank.
        if (listing == null || loading || loadingMore || mutationPending
            || class_310.method_1551().method_1562() == null) return;
        String query = "SELLER_SEARCH".equals(action)
            ? listing.sellerName() : localizedProductName(listing.preview(), listing.name()).getString();
        if (query == null || query.isBlank()) query = listing.name();
        query = query == null ? "" : query.trim();
        if (query.length() > 80) query = query.substring(0, 80);
        closeModal();
        searchInput = query;
        searchDeadlineMillis = -1L;
        String targetView = switch (action) {
            case "PRICE_HISTORY" -> "HISTORY";
            case "SELLER_SEARCH" -> listing.ownListing() ? "MY_LISTINGS" : "MARKET";
            default -> "MARKET";
        };
        String targetFilter = "SELLER_SEARCH".equals(action) ? "ALL"
            : "pokemon".equalsIgnoreCase(listing.productType()) ? "POKEMON" : "ITEM";
        String targetSort = "PRICE_HISTORY".equals(action) ? "NEWEST" : payload.sort();
        beginPendingNavigationFeedback(targetView, targetFilter, targetSort, false);
        loading = true;
        loadingMore = false;
        // resetPending tells the next reply to replace the loaded lists instead of appending to
        // them.
        resetPending = true;
        draggingScrollbar = false;
        // The packet still carries the current view, filter and sort. The target values set above
        // are only used for the pending-navigation feedback, and the server chooses the
        // destination from the action name.
        ClientPlayNetworking.send(new GtsActionPayload(
            action, payload.view(), 1, query, payload.filter(), payload.sort(),
            listing.id(), "", "", 0, "", List.of(), payload.ownHistoryOnly()
        ));
        TrainerGuiSounds.play("shop.select");
    }

    private void requestSellableShortcut(String action, GtsScreenPayload.SellableEntry sellable) {
        if (sellable == null || loading || loadingMore || mutationPending
            || class_310.method_1551().method_1562() == null) return;
        String query = localizedProductName(sellable.preview(), sellable.name()).getString();
        if (query == null || query.isBlank()) query = sellable.name();
        query = query == null ? "" : query.trim();
        if (query.length() > 80) query = query.substring(0, 80);
        searchInput = query;
        searchDeadlineMillis = -1L;
        boolean priceHistory = "SELLABLE_PRICE_HISTORY".equals(action);
        String targetFilter = "POKEMON".equalsIgnoreCase(sellable.sourceType()) ? "POKEMON" : "ITEM";
        String targetView = priceHistory ? "HISTORY" : "MARKET";
        String targetSort = priceHistory ? "NEWEST" : payload.sort();
        beginPendingNavigationFeedback(targetView, targetFilter, targetSort, false);
        loading = true;
        loadingMore = false;
        resetPending = true;
        draggingScrollbar = false;
        ClientPlayNetworking.send(new GtsActionPayload(
            action, payload.view(), 1, query, payload.filter(), payload.sort(),
            "", sellable.sourceType(), sellable.sourceId(), 0, "",
            List.of(), payload.ownHistoryOnly()
        ));
        TrainerGuiSounds.play("shop.select");
    }

    private void submitModal() {
        // A pending summary also blocks submission, so a buy cannot race an inspect reply for the
        // same listing.
        if (mutationPending || pokemonSummaryPending || loading || loadingMore) return;
        GtsActionPayload payload = switch (modal) {
            // A modal without an action, or a create that cannot be built, just closes the dialog.
            case NONE, INFO -> null;
            case BUY -> mutation("BUY", selectedListing == null ? "" : selectedListing.id(), selectedListing == null ? "" : selectedListing.price());
            case CANCEL -> mutation("CANCEL", selectedListing == null ? "" : selectedListing.id(), "");
            case CREATE -> createPayload();
        };
        if (payload == null) {
            closeModal();
            return;
        }
        // The modal closes as soon as the packet is sent. mutationPending then blocks further
        // input until the server replies.
        mutationPending = true;
        modal = Modal.NONE;
        input = Input.NONE;
        draggingModalPokemon = false;
        clearModalPokemonWidget();
        ClientPlayNetworking.send(payload);
        TrainerGuiSounds.play("editor.confirm");
    }

    /**
     * Only one summary request may be outstanding. The tick handler clears the flag after 5
     * seconds if no reply arrives.
     */
    private void requestPokemonSummary() {
        if (pokemonSummaryPending || mutationPending || loading || loadingMore
            || selectedListing == null || !isPokemonPreview(selectedListing.preview())
            || class_310.method_1551().method_1562() == null) return;
        pokemonSummaryPending = true;
        pokemonSummaryRequestedAt = System.currentTimeMillis();
        ClientPlayNetworking.send(mutation("INSPECT", selectedListing.id(), ""));
        TrainerGuiSounds.play("shop.select");
    }

    private GtsActionPayload createPayload() {
        // Returns null when no sellable is chosen or the listing limit is reached. submitModal
        // then just closes the dialog.
        if (selectedSellable == null || listingLimitReached()) return null;
        return new GtsActionPayload(
            "CREATE", payload.view(), payload.page(), searchInput, payload.filter(), payload.sort(), "",
            selectedSellable.sourceType(), selectedSellable.sourceId(), payload.maximumDurationMinutes(),
            priceInput, List.of(), payload.ownHistoryOnly()
        );
    }

    private GtsActionPayload mutation(String action, String listingId, String price) {
        return new GtsActionPayload(
            action, payload.view(), payload.page(), searchInput, payload.filter(), payload.sort(),
            listingId, "", "", 0, price, List.of(), payload.ownHistoryOnly()
        );
    }

    private void navigate(String targetView, String query, String filter, String sort) {
        navigate(targetView, query, filter, sort, false);
    }

    private void navigate(String forcedAction, String targetView, String query, String filter, String sort) {
        navigate(forcedAction, targetView, query, filter, sort, false);
    }

    private void navigate(String targetView, String query, String filter, String sort, boolean preserveInput) {
        navigate("NAVIGATE", targetView, query, filter, sort, preserveInput);
    }

    private void navigate(
        String forcedAction,
        String targetView,
        String query,
        String filter,
        String sort,
        boolean preserveInput
    ) {
        navigate(forcedAction, targetView, query, filter, sort, preserveInput, historyScopeForNavigation(targetView));
    }

    /**
     * Navigation always starts again at page 1 and marks the lists for reset. It is dropped while
     * any request is in flight.
     */
    private void navigate(
        String forcedAction,
        String targetView,
        String query,
        String filter,
        String sort,
        boolean preserveInput,
        boolean targetOwnHistoryOnly
    ) {
        if (loading || loadingMore || mutationPending) return;
        // When the query is the pending search text, the debounce deadline is cleared so the same
        // search is not sent a second time from the tick handler.
        boolean scheduledSearch = query.equals(searchInput);
        if (scheduledSearch) searchDeadlineMillis = -1L;
        toolbarDropdown = ToolbarDropdown.NONE;
        beginPendingNavigationFeedback(targetView, filter, sort, targetOwnHistoryOnly);
        loading = true;
        loadingMore = false;
        resetPending = true;
        draggingScrollbar = false;
        if (!preserveInput) input = Input.NONE;
        ClientPlayNetworking.send(GtsActionPayload.navigation(
                forcedAction, targetView, 1, query, filter, sort,
                searchAliases(query), targetOwnHistoryOnly));
    }

    /**
     * Leaving history or opening it fresh defaults to own-only history. Switching within history
     * keeps the current scope.
     */
    private boolean historyScopeForNavigation(String targetView) {
        if (!"HISTORY".equalsIgnoreCase(targetView)) return true;
        return isHistoryView() ? payload.ownHistoryOnly() : true;
    }

    private void beginPendingNavigationFeedback(
        String targetView,
        String filter,
        String sort,
        boolean targetOwnHistoryOnly
    ) {
        // Target values are trimmed and upper-cased so they compare directly with the server's
        // enum-style names. The scope only applies to history, so it is null elsewhere.
        pendingNavigationView = targetView == null ? "" : targetView.trim().toUpperCase(Locale.ROOT);
        pendingNavigationFilter = filter == null ? "" : filter.trim().toUpperCase(Locale.ROOT);
        pendingNavigationSort = sort == null ? "" : sort.trim().toUpperCase(Locale.ROOT);
        pendingOwnHistoryOnly = "HISTORY".equals(pendingNavigationView) ? targetOwnHistoryOnly : null;
    }

    private void clearPendingNavigationFeedback() {
        pendingNavigationView = "";
        pendingNavigationFilter = "";
        pendingNavigationSort = "";
        pendingOwnHistoryOnly = null;
    }

    /**
     * Nothing runs while the menu guide is shown. Otherwise this expires a stale summary request
     * and fires any due debounced search.
     */
    @Override public void method_25393() {
        super.method_25393();
        if (hasMenuGuide()) return;
        if (pokemonSummaryPending && System.currentTimeMillis() - pokemonSummaryRequestedAt >= 5_000L) {
            pokemonSummaryPending = false;
        }
        submitPendingSearch();
    }

    /**
     * Search is debounced: each edit pushes the send 350 ms further into the future.
     */
    private void scheduleSearch() {
        searchDeadlineMillis = System.currentTimeMillis() + 350L;
    }

    /**
     * Waits while a modal is open or a request is in flight, and keeps the deadline so the search
     * goes out once the screen is free. A query equal to the one already shown is dropped.
     */
    private void submitPendingSearch() {
        if (searchDeadlineMillis < 0L
                || System.currentTimeMillis() < searchDeadlineMillis
                || modal != Modal.NONE || loading || loadingMore || mutationPending) return;
        if (searchInput.equals(payload.query())) {
            searchDeadlineMillis = -1L;
            return;
        }
        navigate(payload.view(), searchInput, payload.filter(), payload.sort(), true);
    }

    /**
     * Fetches the next page after the highest one loaded. It stops at totalPages and is
     * rate-limited to one request per 150 ms.
     */
    private void requestMore() {
        long now = System.currentTimeMillis();
        if (loading || loadingMore || mutationPending || modal != Modal.NONE) return;
        if (loadedThroughPage >= payload.totalPages()) return;
        if (now < nextLoadMoreAtMillis) return;
        loadingMore = true;
        nextLoadMoreAtMillis = now + 150L;
        ClientPlayNetworking.send(GtsActionPayload.navigation(
                "LOAD_MORE", payload.view(), loadedThroughPage + 1, payload.query(),
                payload.filter(), payload.sort(), searchAliases(payload.query()),
                payload.ownHistoryOnly()));
    }

    @Override public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (hasMenuGuide()) { menuGuide.mouseScrolled(localX(mouseX), localY(mouseY), vertical); return true; }
        int lx = localX(mouseX), ly = localY(mouseY);
        // An open toolbar dropdown swallows the wheel.
        if (toolbarDropdownOpen()) return true;
        // The history price graph may take the wheel for itself.
        if (historyPriceGraphConsumes(lx, ly)) return true;
        if (modal == Modal.NONE && vertical != 0.0 && isInside(lx, ly, 84, cardViewportY(), 627, cardViewportHeight())) {
            // Each wheel notch scrolls 54 px, clamped to the scrollable range. The offset is a
            // target value, so the actual scroll eases toward it.
            targetScrollOffset = clamp(targetScrollOffset - vertical * 54.0, 0.0, maximumScroll());
            requestMoreIfNeeded();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override public boolean method_25403(double mouseX, double mouseY, int button, double diffX, double diffY) {
        if (hasMenuGuide()) { menuGuide.mouseDragged(localY(mouseY), button); return true; }
        if (button == 0 && draggingModalPokemon) {
            // Horizontal drag is divided by the GUI scale, so rotation speed is the same at any
            // scale. At 2.5 degrees per scaled pixel, a 20 px drag at scale 2 turns the model 25
            // degrees.
            modalPokemonRotation = (modalPokemonRotation - (float)(diffX / guiScale() * 2.5)) % 360.0f;
            return true;
        }
        if (button == 0 && draggingScrollbar) { setScrollFromThumb(localY(mouseY) - scrollbarDragOffset); return true; }
        return super.method_25403(mouseX, mouseY, button, diffX, diffY);
    }

    @Override public boolean method_25406(double mouseX, double mouseY, int button) {
        if (hasMenuGuide()) { menuGuide.mouseReleased(button); return true; }
        if (button == 0 && draggingModalPokemon) {
            draggingModalPokemon = false;
            return true;
        }
        if (button == 0 && draggingScrollbar) { draggingScrollbar = false; return true; }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override public boolean method_25400(char typed, int modifiers) {
        if (hasMenuGuide()) return true;
        // Control characters and DEL are not appended to the text. Without a focused field, keys
        // go to the default handling.
        if (input == Input.NONE || typed < ' ' || typed == 127) return super.method_25400(typed, modifiers);
        appendInput(Character.toString(typed));
        return true;
    }

    /**
     * Null lines become an empty immutable list and null data becomes an empty Optional, so
     * renderers never null-check either.
     */
    private record TooltipView(List<class_2561> lines, Optional<class_5632> data) {
        private TooltipView {
            lines = List.copyOf(lines == null ? List.of() : lines);
            data = data == null ? Optional.empty() : data;
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // While the menu guide is shown it takes every key, including Escape.
        if (hasMenuGuide()) return true;
        // Escape closes the open dropdown first, then the modal, then the screen
        if (keyCode == 256) {
            if (toolbarDropdownOpen()) {
                toolbarDropdown = ToolbarDropdown.NONE;
            } else if (modal != Modal.NONE) {
                closeModal();
            } else {
                method_25419();
            }
            return true;
        }
        if (input != Input.NONE) {
            if (keyCode == 259) {
                setInputValue(removeLast(inputValue()));
                return true;
            }
            // Delete, or Ctrl+A, empties the active field; a select-all shortcut here clears the
            // text rather than selecting it.
            if (keyCode == 261 || method_25441() && keyCode == 65) {
                setInputValue("");
                return true;
            }
            if (method_25441() && keyCode == 86 && field_22787 != null) {
                appendInput(field_22787.field_1774.method_1460());
                return true;
            }
            if (keyCode == 258) {
                cycleInput();
                return true;
            }
            if (keyCode == 257 || keyCode == 335) {
                // A deadline of zero makes the pending search due at once, so Enter submits the
                // query without waiting for the typing delay.
                if (input == Input.SEARCH) { searchDeadlineMillis = 0L; submitPendingSearch(); }
                else submitModal();
                return true;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Tab cannot leave the price field while the create modal is open; every other modal moves
     * focus to search.
     */
    private void cycleInput() {
        if (modal == Modal.CREATE) input = Input.PRICE;
        else { input = Input.SEARCH; }
    }

    private void appendInput(String addition) {
        if (addition == null || addition.isEmpty()) return;
        StringBuilder accepted = new StringBuilder();
        // Any input other than SEARCH is treated as numeric, so the price field accepts only
        // digits and a single decimal point.
        boolean numeric = input != Input.SEARCH;
        String existing = inputValue();
        for (int index = 0; index < addition.length(); index++) {
            char value = addition.charAt(index);
            if (!numeric) {
                // Control characters below 32 and DEL are dropped from search text, which keeps
                // pasted tabs and newlines out of the query.
                if (value >= 32 && value != 127) accepted.append(value);
            } else if (Character.isDigit(value)) {
                accepted.append(value);
            } else if ((value == '.' || value == ',') && existing.indexOf('.') < 0 && accepted.indexOf(".") < 0) {
                accepted.append('.');
            }
        }
        // The combined text is cut to 80 characters for search and 48 for price; the cut falls
        // after filtering, so a long paste keeps its leading characters.
        int limit = input == Input.SEARCH ? 80 : 48;
        String combined = existing + accepted;
        setInputValue(combined.length() <= limit ? combined : combined.substring(0, limit));
    }

    private String inputValue() {
        return switch (input) {
            case NONE -> "";
            case SEARCH -> searchInput;
            case PRICE -> priceInput;
        };
    }

    private void setInputValue(String value) {
        String safe = value == null ? "" : value;
        switch (input) {
            // A new search is scheduled only when the text actually changes, so a backspace on an
            // empty field sends nothing.
            case SEARCH -> { if (!safe.equals(searchInput)) { searchInput = safe; scheduleSearch(); } }
            case PRICE -> priceInput = safe;
            case NONE -> {}
        }
    }

    private void closeModal() {
        modal = Modal.NONE;
        input = Input.NONE;
        selectedListing = null;
        selectedSellable = null;
        pokemonSummaryPending = false;
        draggingModalPokemon = false;
        modalPokemonZoom = 1.0F;
        clearModalPokemonWidget();
    }

    @Override
    public void method_25432() {
        draggingModalPokemon = false;
        clearModalPokemonWidget();
        TrainerHubScreen.clearPendingGtsProfileReturn(this);
        // Opening the Pokémon summary or a public profile also removes this screen, but the GTS
        // session must survive it, so the close action and the summary reset are skipped while
        // either flag is set.
        if (!openingPokemonSummary && !openingPublicProfile) {
            pokemonSummaryPending = false;
            // The static suspended reference is dropped only when it points at this instance, so
            // closing another GTS screen leaves it alone.
            if (suspendedForPokemonSummary == this) {
                suspendedForPokemonSummary = null;
                pokemonSummaryRemoved = false;
            }
            sendClose();
        }
        super.method_25432();
    }

    private void sendClose() {
        // With no connection, for example while disconnecting, sending would fail, so the close
        // action is sent only while a network handler exists.
        if (class_310.method_1551().method_1562() != null)
            ClientPlayNetworking.send(GtsActionPayload.navigation("CLOSE", payload.view(), payload.page(), payload.query(), payload.filter(), payload.sort()));
    }

    private void applyTooltip(TooltipView tooltip) {
        pendingTooltip = tooltip.lines();
        pendingTooltipData = tooltip.data();
    }

    private TooltipView listingTooltip(GtsScreenPayload.ListingEntry listing) {
        List<class_2561> metadata = new ArrayList<>(detailTooltip(listing.details()));
        class_2561 price = formattedPrice(listing);
        class_2561 priceFallback = class_2561.method_43469("screen.ralrovio.gts.price", new Object[]{price});
        metadata.add(displayText("tooltip.price", priceFallback, "label", detailLabel("price"),
                "price", price, "value", price));
        addListingShortcutHelp(metadata);
        if ("item".equalsIgnoreCase(listing.productType()) && !listing.preview().method_7960())
            return itemTooltip(listing.preview(), metadata);
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(productText("tooltip", listing.productType(), listing.preview(), listing.name()));
        tooltip.addAll(metadata);
        return new TooltipView(tooltip, Optional.empty());
    }

    private void addListingShortcutHelp(List<class_2561> tooltip) {
        tooltip.add(class_2561.method_43473());
        class_2561 similarHint = class_2561.method_43471("screen.ralrovio.gts.shortcut.similar");
        tooltip.add(displayText("tooltip.shortcut.similar", similarHint, "text", similarHint));
        class_2561 historyHint = class_2561.method_43471("screen.ralrovio.gts.shortcut.price_history");
        tooltip.add(displayText("tooltip.shortcut.price_history", historyHint, "text", historyHint));
    }

    private List<class_2561> sellerShortcutTooltip(GtsScreenPayload.ListingEntry listing) {
        List<class_2561> tooltip = new ArrayList<>();
        UUID profileId = sellerProfileId(listing);
        class_2561 seller = class_2561.method_43470(listing.sellerName());
        if (profileId != null) {
            class_2561 profileHint = class_2561.method_43469("screen.ralrovio.gts.view_profile", new Object[]{listing.sellerName()});
            tooltip.add(displayText("tooltip.view_profile", profileHint, "text", profileHint, "seller", seller));
        }
        tooltip.add(sellerSearchHint(listing));
        return List.copyOf(tooltip);
    }

    private class_2561 sellerSearchHint(GtsScreenPayload.ListingEntry listing) {
        class_2561 seller = class_2561.method_43470(listing.sellerName());
        class_2561 fallback = class_2561.method_43469("screen.ralrovio.gts.shortcut.seller", new Object[]{listing.sellerName()});
        return displayText("tooltip.shortcut.seller", fallback, "text", fallback, "seller", seller);
    }

    private class_2561 expirationTooltip(GtsScreenPayload.ListingEntry listing) {
        class_2561 value = class_2561.method_43470(timeLabel(listing));
        // History, a server expired flag or a local time past expiresAt each count as elapsed, so
        // a listing shows as expired even before the next payload arrives.
        boolean elapsed = listing.history() || listing.expired() || listing.expiresAt() <= System.currentTimeMillis();
        class_2561 fallback = elapsed
                ? class_2561.method_43471("screen.ralrovio.gts.expiration.expired")
                : class_2561.method_43469("screen.ralrovio.gts.expiration.remaining", new Object[]{value});
        return displayText("tooltip.expiration", fallback, "text", fallback, "value", value,
                "label", detailLabel("ends"));
    }

    private TooltipView sellableTooltip(GtsScreenPayload.SellableEntry sellable) {
        return sellableTooltip(sellable, true);
    }

    private TooltipView sellableTooltip(GtsScreenPayload.SellableEntry sellable, boolean includeListingShortcuts) {
        List<class_2561> metadata = new ArrayList<>(detailTooltip(sellable.details()));
        if (includeListingShortcuts) {
            addListingShortcutHelp(metadata);
        }
        if ("item".equalsIgnoreCase(sellable.sourceType()) && !sellable.preview().method_7960())
            return itemTooltip(sellable.preview(), metadata);
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(productText("tooltip", sellable.sourceType(), sellable.preview(), sellable.name()));
        tooltip.addAll(metadata);
        return new TooltipView(tooltip, Optional.empty());
    }

    private TooltipView itemTooltip(class_1799 source, List<class_2561> metadata) {
        // The preview is copied so that building a tooltip cannot change the stack held in the
        // payload.
        class_1799 stack = source.method_7972();
        boolean inspectableContainer = hasInspectableContainer(stack);
        List<class_2561> fallback = new ArrayList<>();
        fallback.add(productText("tooltip", "item", stack, stack.method_7964().getString()));
        fallback.addAll(metadata);
        // Container contents are only expanded while shift is held
        if (inspectableContainer && !class_437.method_25442()) {
            List<class_2561> compact = new ArrayList<>(fallback);
            class_2561 inspectHint = class_2561.method_43471("screen.ralrovio.gts.tooltip.inspect_item");
            compact.add(displayText("tooltip.inspect_contents", inspectHint, "text", inspectHint));
            return new TooltipView(compact, Optional.empty());
        }
        class_310 client = class_310.method_1551();
        try {
            // With no world loaded the default tooltip context is used instead of one built from
            // the world.
            class_1792.class_9635 context = client.field_1687 == null
                    ? class_1792.class_9635.field_51353
                    : class_1792.class_9635.method_59528(client.field_1687);
            // The advanced-tooltips option picks the advanced flag, matching what the player sees
            // in vanilla inventories.
            class_1836.class_1837 tooltipFlag = client.field_1690.field_1827
                    ? class_1836.field_41071
                    : class_1836.field_41070;
            List<class_2561> nativeLines = stack.method_7950(context, client.field_1724, tooltipFlag);
            List<class_2561> expanded = new ArrayList<>(nativeLines.size() + metadata.size() + 1);
            for (int index = 0; index < nativeLines.size(); index++) {
                class_2561 line = nativeLines.get(index);
                expanded.add(displayText(index == 0 ? "tooltip.vanilla.name" : "tooltip.vanilla.line", line,
                        "line", line, "plain", class_2561.method_43470(line.getString())));
            }
            // An item whose vanilla tooltip has no lines still gets its name line, so the tooltip
            // is never empty.
            if (expanded.isEmpty()) expanded.add(productText("tooltip", "item", stack, stack.method_7964().getString()));
            if (!metadata.isEmpty()) {
                expanded.add(class_2561.method_43473());
                expanded.addAll(metadata);
            }
            Optional<class_5632> data = stack.method_32347();
            // The item's own tooltip data wins; the container grid is built only when the item
            // supplies none.
            if (data.isEmpty()) data = standardContainerTooltip(stack);
            return new TooltipView(expanded, data);
        } catch (RuntimeException ignored) {
            return new TooltipView(fallback, Optional.empty());
        }
    }

    private static boolean hasInspectableContainer(class_1799 stack) {
        // An item counts as a container when it carries the container component, or when it is a
        // shulker box block item even with no contents.
        if (stack.method_57824(class_9334.field_49622) != null) return true;
        return stack.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_2480;
    }

    private static Optional<class_5632> standardContainerTooltip(class_1799 stack) {
        class_9288 container = stack.method_57824(class_9334.field_49622);
        if (container == null) return Optional.empty();
        List<class_1799> slots = new ArrayList<>(container.method_57489()
                .limit(GtsContainerTooltipData.MAX_SLOTS)
                .map(class_1799::method_7972)
                .toList());
        boolean shulker = stack.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_2480;
        // Pad with empty stacks to whole rows of nine, at least three rows for shulker boxes
        int minimumSlots = shulker ? 27 : 9;
        // The slot count rounds up to whole rows of nine, with 27 as the floor for shulker boxes
        // and 9 otherwise: 10 items give 18 slots, or 27 for a shulker, and an empty shulker still
        // shows three rows.
        int slotCount = Math.max(minimumSlots, ((slots.size() + 8) / 9) * 9);
        // The cap of 54 is applied after rounding, so the padding loop never exceeds the limit the
        // record enforces.
        slotCount = Math.min(GtsContainerTooltipData.MAX_SLOTS, slotCount);
        while (slots.size() < slotCount) slots.add(class_1799.field_8037);
        // Fewer than nine slots cannot occur after padding, so this always yields nine columns.
        return Optional.of(new GtsContainerTooltipData(slots, Math.min(9, slotCount)));
    }

    private List<class_2561> detailTooltip(List<String> details) {
        return details.stream().map(detail -> detailText(detail, "tooltip")).toList();
    }

    private class_2561 detailText(String rawDetail) {
        return detailText(rawDetail, "tooltip");
    }

    private class_2561 detailText(String rawDetail, String context) {
        String raw = rawDetail == null ? "" : rawDetail.trim();
        int separator = raw.indexOf(':');
        // A colon at index 0 or no colon means there is no label, and the whole trimmed string is
        // shown as a plain value.
        if (separator <= 0) {
            class_2561 value = class_2561.method_43470(raw);
            return displayText(context + ".detail.default", value,
                    "label", class_2561.method_43473(), "value", value, "raw", value);
        }
        String label = raw.substring(0, separator).trim().toLowerCase(Locale.ROOT);
        String value = raw.substring(separator + 1).trim();
        // Only labels matched here get a translated label and value; any other label is humanized
        // and shown as "Label: value".
        String key = switch (label) {
            case "level" -> "level";
            case "shiny" -> "shiny";
            case "gender" -> "gender";
            case "breedable" -> "breedable";
            case "form" -> "form";
            case "nature" -> "nature";
            case "ability" -> "ability";
            // "ivs" maps to the iv_total key, so the key does not always match the label.
            case "ivs" -> "iv_total";
            case "iv hp/atk/def" -> "iv_primary";
            case "iv spa/spd/spe" -> "iv_special";
            case "ball" -> "ball";
            case "held item" -> "held_item";
            case "aspects" -> "aspects";
            case "quantity" -> "quantity";
            case "item" -> "item";
            case "seller" -> "seller";
            case "buyer" -> "buyer";
            case "result" -> "result";
            default -> "";
        };
        if (key.isEmpty()) {
            class_2561 labelText = class_2561.method_43470(humanizeIdentifier(label));
            class_2561 valueText = class_2561.method_43470(value);
            class_2561 fallback = class_2561.method_43473().method_10852(labelText)
                    .method_27693(": ").method_10852(valueText);
            return displayText(context + ".detail.default", fallback,
                    "label", labelText, "value", valueText, "raw", class_2561.method_43470(raw));
        }
        class_2561 labelText = detailLabel(key);
        class_2561 valueText = localizedDetailValue(key, value);
        class_2561 fallback = class_2561.method_43469("screen.ralrovio.gts.detail." + key,
                new Object[]{valueText});
        return displayText(context + ".detail." + key, fallback,
                "label", labelText, "value", valueText, "raw", class_2561.method_43470(raw));
    }

    private static class_2561 localizedDetailValue(String key, String value) {
        // "unknown" is translated for every key before any key-specific rule runs.
        if ("unknown".equalsIgnoreCase(value)) return class_2561.method_43471("screen.ralrovio.gts.detail.unknown");
        if (("shiny".equals(key) || "held_item".equals(key) || "aspects".equals(key))
                && "none".equalsIgnoreCase(value)) {
            return class_2561.method_43471("screen.ralrovio.gts.detail.none");
        }
        // "none" was already handled for shiny, so only yes and no are translated here.
        if (("shiny".equals(key) || "breedable".equals(key))) {
            if ("yes".equalsIgnoreCase(value)) return class_2561.method_43471("screen.ralrovio.gts.detail.yes");
            if ("no".equalsIgnoreCase(value)) return class_2561.method_43471("screen.ralrovio.gts.detail.no");
        }
        if ("nature".equals(key)) return localizedCobblemonIdentifier(value, "cobblemon.nature.", false);
        if ("ability".equals(key)) return localizedCobblemonIdentifier(value, "cobblemon.ability.", true);
        if ("ball".equals(key) || "held_item".equals(key) || "item".equals(key)) {
            // An id that fails to parse as a resource location yields null and falls through to
            // the humanized raw value.
            class_2960 itemId = class_2960.method_12829(value.trim().toLowerCase(Locale.ROOT));
            if (itemId != null && class_7923.field_41178.method_10250(itemId)) {
                class_1799 stack = class_7923.field_41178.method_10223(itemId).method_7854();
                // The registry stack's name is preferred; the translation key check covers ids
                // that parse but are not registered.
                if (!stack.method_7960()) return stack.method_7964();
            }
            if (itemId != null) {
                String translationKey = "item." + itemId.method_12836() + "." + itemId.method_12832();
                if (class_1074.method_4663(translationKey)) return class_2561.method_43471(translationKey);
            }
            return class_2561.method_43470(humanizeIdentifier(value));
        }
        if ("gender".equals(key)) {
            String genderKey = "screen.ralrovio.gts.detail.gender."
                    + value.trim().toLowerCase(Locale.ROOT);
            return class_1074.method_4663(genderKey)
                    ? class_2561.method_43471(genderKey)
                    : class_2561.method_43470(value);
        }
        if ("form".equals(key) && ("standard".equalsIgnoreCase(value) || "normal".equalsIgnoreCase(value)))
            return class_2561.method_43471("screen.ralrovio.gts.detail.standard");
        if ("result".equals(key)) {
            String statusKey = "screen.ralrovio.gts.status." + value.trim().toLowerCase(Locale.ROOT);
            return class_1074.method_4663(statusKey)
                    ? class_2561.method_43471(statusKey)
                    : class_2561.method_43470(humanizeIdentifier(value));
        }
        // Gender reaches this point never, since it always returns above; only comma-separated
        // form and aspects values are humanized here.
        if ("gender".equals(key) || "form".equals(key) || "aspects".equals(key)) {
            String[] values = value.split(",");
            List<String> readable = new ArrayList<>(values.length);
            for (String entry : values) readable.add(humanizeIdentifier(entry));
            return class_2561.method_43470(String.join(", ", readable));
        }
        return class_2561.method_43470(value);
    }

    private static class_2561 localizedCobblemonIdentifier(String raw, String prefix, boolean compactFirst) {
        String value = raw == null ? "" : raw.trim();
        // The "[HA]" marker is removed before the lookup and put back after translation, so
        // "Levitate [HA]" looks up the key for "levitate".
        boolean hiddenAbility = value.endsWith("[HA]");
        if (hiddenAbility) value = value.substring(0, value.length() - 4).trim();
        int namespace = value.lastIndexOf(':');
        // Only text after the last colon is kept, unless the colon is the final character, in
        // which case the id is kept as is.
        if (namespace >= 0 && namespace < value.length() - 1) value = value.substring(namespace + 1);
        String underscored = value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        String compact = underscored.replace("_", "");
        // Abilities try the key without underscores first and natures try the underscored key
        // first; "Swift Swim" gives "swiftswim", then "swift_swim".
        String primaryKey = prefix + (compactFirst ? compact : underscored);
        String fallbackKey = prefix + (compactFirst ? underscored : compact);
        class_2561 translated;
        if (class_1074.method_4663(primaryKey)) translated = class_2561.method_43471(primaryKey);
        else if (!primaryKey.equals(fallbackKey) && class_1074.method_4663(fallbackKey)) translated = class_2561.method_43471(fallbackKey);
        else translated = class_2561.method_43470(humanizeIdentifier(value));
        return hiddenAbility ? class_2561.method_43473().method_10852(translated).method_27693(" [HA]") : translated;
    }

    private static String humanizeIdentifier(String raw) {
        String value = raw == null ? "" : raw.trim();
        String suffix = "";
        if (value.endsWith("[HA]")) {
            value = value.substring(0, value.length() - 4).trim();
            suffix = " [HA]";
        }
        int namespace = value.lastIndexOf(':');
        if (namespace >= 0 && namespace < value.length() - 1) value = value.substring(namespace + 1);
        value = value.replace('_', ' ').replace('-', ' ').trim();
        // An input that is only "[HA]" returns "[HA]" with no leading space.
        if (value.isEmpty()) return suffix.trim();
        StringBuilder result = new StringBuilder(value.length());
        boolean capitalize = true;
        for (int index = 0; index < value.length(); index++) {
            char character = value.charAt(index);
            result.append(capitalize ? Character.toUpperCase(character) : character);
            // A letter is upper-cased only after whitespace or at the start, and the rest keep
            // their case: "water_stone" becomes "Water Stone".
            capitalize = Character.isWhitespace(character);
        }
        return result + suffix;
    }

    private static class_2561 formattedPrice(GtsScreenPayload.ListingEntry listing) {
        return ClientMiniMessageUtils.toNative(listing.priceText());
    }

    private class_2561 productText(String context, String rawProductType, class_1799 preview, String fallback) {
        class_2561 name = localizedProductName(preview, fallback);
        return displayText(context + ".name." + productType(rawProductType, preview), name,
                "name", name, "value", name);
    }

    private static String productType(String rawProductType, class_1799 preview) {
        // A product is a Pokémon when the server says so or when its preview looks like one;
        // anything else is shown as an item.
        return "pokemon".equalsIgnoreCase(rawProductType) || isPokemonPreview(preview) ? "pokemon" : "item";
    }

    private record SearchAliasTarget(GtsSearchAlias.Kind kind, String value) {
        private SearchAliasTarget {
            value = value == null ? "" : value.trim();
        }
    }

    private record RankedSearchAlias(int score, String label, String alias, GtsSearchAlias.Kind kind, String value) {
    }

    /**
     * Looks the key up lowercased in the server-sent formats; with no payload, no formats or no
     * template it returns the fallback unchanged. The fallback is always available to the template
     * as the "text" placeholder.
     */
    private class_2561 displayText(String key, class_2561 fallback, Object... replacements) {
        class_2561 safeFallback = fallback == null ? class_2561.method_43473() : fallback;
        if (payload == null || payload.displayFormats() == null) {
            return safeFallback;
        }
        String template = payload.displayFormats().get(key == null ? "" : key.toLowerCase(Locale.ROOT));
        if (template == null) {
            return safeFallback;
        }
        Map<String, class_2561> placeholders = new HashMap<>();
        placeholders.put("text", safeFallback);
        if (replacements != null) {
            // Replacements are read as name/value pairs; a trailing unpaired element is ignored.
            // Values that are not already text become literal text, with null as empty.
            for (int index = 0; index + 1 < replacements.length; index += 2) {
                String placeholder = String.valueOf(replacements[index]);
                Object replacement = replacements[index + 1];
                placeholders.put(
                        placeholder,
                        replacement instanceof class_2561 text
                                ? text
                                : class_2561.method_43470(replacement == null ? "" : String.valueOf(replacement)));
            }
        }
        return ClientMiniMessageUtils.toNative(template, placeholders);
    }

    /**
     * Uses the translation when the client has one, otherwise a humanized form of the key.
     */
    private static class_2561 detailLabel(String key) {
        String normalized = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        String translationKey = "screen.ralrovio.gts.label." + normalized;
        return class_1074.method_4663(translationKey)
                ? class_2561.method_43471(translationKey)
                : class_2561.method_43470(humanizeIdentifier(normalized));
    }

    private static class_2561 localizedProductName(class_1799 preview, String fallback) {
        if (preview != null && !preview.method_7960()) {
            class_2561 localized = preview.method_7964();
            if (localized != null && !localized.getString().isBlank()) {
                return localized;
            }
        }
        return class_2561.method_43470(fallback == null ? "" : fallback);
    }

    /**
     * Builds up to 32 encoded search aliases for the query, each tagged with its token position.
     * Results are cached by normalized query, so repeated calls while typing the same text do no
     * rescanning.
     */
    private List<String> searchAliases(String rawQuery) {
        String query = normalizeSearchText(rawQuery);
        if (query.equals(cachedSearchAliasQuery)) {
            return cachedSearchAliases;
        }
        // Queries shorter than two characters after normalization yield no aliases, and that empty
        // result is cached too.
        if (query.length() < 2) {
            cachedSearchAliasQuery = query;
            cachedSearchAliases = List.of();
            return cachedSearchAliases;
        }

        // At most the first 8 non-blank tokens are considered.
        List<String> queryTokens = List.of(query.split(" ")).stream()
                .filter(token -> !token.isBlank())
                .limit(8)
                .toList();
        List<List<RankedSearchAlias>> matchesByToken = new ArrayList<>(queryTokens.size());
        int activeTokenGroups = 0;
        for (int tokenIndex = 0; tokenIndex < queryTokens.size(); tokenIndex++) {
            String token = queryTokens.get(tokenIndex);
            List<RankedSearchAlias> matches = new ArrayList<>();
            for (SearchIndexEntry entry : searchIndex()) {
                // For multi-word queries, entries matching the whole phrase are also added under
                // every token's group at a score 10 lower, so a full-name hit ranks ahead of any
                // single-token hit (exact phrase scores -10, single-token exact scores 0).
                if (queryTokens.size() > 1) {
                    int phraseScore = searchScore(entry, query);
                    if (phraseScore >= 0) {
                        for (SearchAliasTarget target : entry.aliases()) {
                            String alias = GtsSearchAlias.encode(tokenIndex, target.kind(), target.value());
                            if (!alias.isBlank()) {
                                matches.add(new RankedSearchAlias(
                                        phraseScore - 10,
                                        entry.label(),
                                        alias,
                                        target.kind(),
                                        target.value()));
                            }
                        }
                    }
                }
                // One-letter tokens contribute only through the phrase match above, never on their
                // own.
                if (token.length() < 2) {
                    continue;
                }
                int score = searchScore(entry, token);
                if (score < 0) {
                    continue;
                }
                for (SearchAliasTarget target : entry.aliases()) {
                    String alias = GtsSearchAlias.encode(tokenIndex, target.kind(), target.value());
                    if (!alias.isBlank()) {
                        matches.add(new RankedSearchAlias(score, entry.label(), alias, target.kind(), target.value()));
                    }
                }
            }
            // Lower score ranks first; label then alias make the order stable for equal scores, so
            // the cached result does not shift between identical queries.
            matches.sort(Comparator.comparingInt(RankedSearchAlias::score)
                    .thenComparing(RankedSearchAlias::label)
                    .thenComparing(RankedSearchAlias::alias));
            // The same alias can be produced by both the phrase and token passes; keep only its
            // first, best-ranked occurrence.
            LinkedHashSet<String> uniqueAliases = new LinkedHashSet<>();
            List<RankedSearchAlias> uniqueMatches = new ArrayList<>();
            for (RankedSearchAlias match : matches) {
                if (uniqueAliases.add(match.alias())) {
                    uniqueMatches.add(match);
                }
            }
            if (!uniqueMatches.isEmpty()) {
                activeTokenGroups++;
            }
            matchesByToken.add(List.copyOf(uniqueMatches));
        }

        LinkedHashSet<String> aliases = new LinkedHashSet<>();
        // Split a budget of 32 aliases evenly across tokens that produced any match, so one broad
        // token cannot crowd out the others. With 3 active groups each first takes up to 10; with
        // more than 32 groups each still gets at least 1.
        int perTokenLimit = activeTokenGroups == 0 ? 0 : Math.max(1, 32 / activeTokenGroups);
        int[] cursors = new int[matchesByToken.size()];
        for (int tokenIndex = 0; tokenIndex < matchesByToken.size(); tokenIndex++) {
            List<RankedSearchAlias> matches = matchesByToken.get(tokenIndex);
            int limit = Math.min(matches.size(), perTokenLimit);
            while (cursors[tokenIndex] < limit && aliases.size() < 32) {
                aliases.add(matches.get(cursors[tokenIndex]++).alias());
            }
        }

        // Fill the remaining slots round-robin across the token groups.
        boolean added = true;
        // Stops once 32 aliases are collected or a full pass adds nothing new, which happens when
        // every cursor is exhausted or the remaining aliases are duplicates already in the set.
        while (aliases.size() < 32 && added) {
            added = false;
            for (int tokenIndex = 0; tokenIndex < matchesByToken.size(); tokenIndex++) {
                List<RankedSearchAlias> matches = matchesByToken.get(tokenIndex);
                if (cursors[tokenIndex] < matches.size()) {
                    added |= aliases.add(matches.get(cursors[tokenIndex]++).alias());
                    if (aliases.size() >= 32) {
                        break;
                    }
                }
            }
        }
        cachedSearchAliasQuery = query;
        cachedSearchAliases = List.copyOf(aliases);
        return cachedSearchAliases;
    }

    /**
     * Built lazily on first search and then kept for the screen's lifetime, since it walks the
     * whole item registry and every species.
     */
    private List<SearchIndexEntry> searchIndex() {
        if (searchIndex != null) {
            return searchIndex;
        }
        List<SearchIndexEntry> entries = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            try {
                class_1799 stack = class_7923.field_41178.method_10223(id).method_7854();
                if (!stack.method_7960()) {
                    entries.add(searchIndexEntry(
                            stack.method_7964().getString(),
                            List.of(searchAlias(GtsSearchAlias.Kind.ITEM, id.toString()))));
                }
            } catch (RuntimeException ignored) {
                // Items that fail to build a stack are left out of the index.
            }
        }
        for (Species species : PokemonSpecies.getSpecies()) {
            // Species without a resource identifier cannot be encoded as an alias, so they are
            // skipped.
            if (species == null || species.getResourceIdentifier() == null) {
                continue;
            }
            String translated = species.getTranslatedName() == null
                    ? species.getName()
                    : species.getTranslatedName().getString();
            entries.add(searchIndexEntry(
                    translated,
                    List.of(searchAlias(GtsSearchAlias.Kind.SPECIES, species.getResourceIdentifier().toString()))));
        }
        searchIndex = List.copyOf(entries);
        return searchIndex;
    }

    /**
     * The searchable text joins the label with each normalized alias value, so a query can match a
     * raw identifier such as a namespace or path as well as the display name.
     */
    private static SearchIndexEntry searchIndexEntry(String label, List<SearchAliasTarget> aliases) {
        String normalizedLabel = normalizeSearchText(label);
        StringBuilder searchable = new StringBuilder(normalizedLabel);
        for (SearchAliasTarget alias : aliases) {
            searchable.append(' ').append(normalizeSearchText(alias.value()));
        }
        return new SearchIndexEntry(normalizedLabel, searchable.toString(), List.copyOf(aliases));
    }

    private static SearchAliasTarget searchAlias(GtsSearchAlias.Kind kind, String value) {
        return new SearchAliasTarget(kind, value);
    }

    /**
     * Ranks a match from 0 (best) to 3, or -1 for no match: 0 exact label or alias value, 1 every
     * query token equals a label word, 2 every token prefixes a label word, 3 every token appears
     * anywhere in label or alias text.
     */
    private static int searchScore(SearchIndexEntry entry, String query) {
        if (entry.label().equals(query)
                || entry.aliases().stream()
                        .map(SearchAliasTarget::value)
                        .map(GtsScreen::normalizeSearchText)
                        .anyMatch(query::equals)) {
            return 0;
        }
        List<String> queryTokens = List.of(query.split(" "));
        List<String> labelTokens = List.of(entry.label().split(" "));
        if (tokensMatch(queryTokens, labelTokens, false)) {
            return 1;
        }
        if (tokensMatch(queryTokens, labelTokens, true)) {
            return 2;
        }
        for (String token : queryTokens) {
            if (!token.isBlank() && !entry.searchable().contains(token)) {
                return -1;
            }
        }
        return 3;
    }

    private static boolean tokensMatch(List<String> queryTokens, List<String> candidateTokens, boolean prefix) {
        for (String queryToken : queryTokens) {
            if (queryToken.isBlank()) {
                continue;
            }
            boolean matched = candidateTokens.stream().anyMatch(candidate -> prefix
                    ? candidate.startsWith(queryToken)
                    : candidate.equals(queryToken));
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strips accents, lowercases, and turns underscores, hyphens and any run of characters other
     * than letters, digits and ':' into single spaces. Colons are kept so namespaced identifiers
     * still compare equal after normalization.
     */
    private static String normalizeSearchText(String value) {
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .replace('_', ' ')
                .replace('-', ' ')
                .replaceAll("[^\\p{L}\\p{N}:]+", " ")
                .trim()
                .replaceAll("\\s+", " ");
    }

    private static String timeLabel(GtsScreenPayload.ListingEntry listing) {
        if (listing.history()) {
            return class_2561.method_43471("screen.ralrovio.gts.ended").getString();
        }
        // Counts down against the local clock, so the label is only as accurate as the client
        // clock matches the expiry time.
        long remaining = listing.expiresAt() - System.currentTimeMillis();
        if (remaining <= 0) {
            return class_2561.method_43471("screen.ralrovio.gts.ended").getString();
        }
        // Rounds up at each unit and never shows less than one minute: 90 minutes left shows as 2
        // hours, 1441 minutes as 2 days.
        long minutes = Math.max(1, remaining / 60_000L);
        if (minutes >= 1_440) {
            return class_2561.method_43469("screen.ralrovio.gts.days", (minutes + 1_439) / 1_440).getString();
        }
        if (minutes >= 60) {
            return class_2561.method_43469("screen.ralrovio.gts.hours", (minutes + 59) / 60).getString();
        }
        return class_2561.method_43469("screen.ralrovio.gts.minutes", minutes).getString();
    }

    /**
     * Picks the largest unit that divides the duration exactly: 2880 is 2 days, 90 stays 90
     * minutes.
     */
    private static String durationLabel(int minutes) {
        if (minutes % 1_440 == 0) {
            return class_2561.method_43469("screen.ralrovio.gts.days", minutes / 1_440).getString();
        }
        if (minutes % 60 == 0) {
            return class_2561.method_43469("screen.ralrovio.gts.hours", minutes / 60).getString();
        }
        return class_2561.method_43469("screen.ralrovio.gts.minutes", minutes).getString();
    }

    /**
     * While a navigation request is in flight, the pending choice is shown instead of the
     * payload's, so tabs and toolbar reflect the click at once.
     */
    private View displayedView() {
        if (loading && !pendingNavigationView.isBlank()) {
            return View.from(pendingNavigationView);
        }
        return View.from(payload.view());
    }

    private String displayedFilter() {
        if (loading && !pendingNavigationFilter.isBlank()) {
            return pendingNavigationFilter;
        }
        return payload.filter();
    }

    private String displayedSort() {
        if (loading && !pendingNavigationSort.isBlank()) {
            return pendingNavigationSort;
        }
        return payload.sort();
    }

    private boolean displayedOwnHistoryOnly() {
        if (loading && pendingOwnHistoryOnly != null) {
            return pendingOwnHistoryOnly;
        }
        return payload.ownHistoryOnly();
    }

    private boolean isSellView() {
        return displayedView() == View.SELL;
    }

    private boolean listingLimitReached() {
        return isSellView() && payload.activeListings() >= payload.maximumListings();
    }

    private boolean isHistoryView() {
        return displayedView() == View.HISTORY;
    }

    /**
     * The history view reserves an extra 24 pixels at the top; the viewport, scrollbar and card
     * rows all shift by the same amount and must stay in step.
     */
    private int cardViewportY() {
        return 76 + (isHistoryView() ? 24 : 0);
    }

    private int cardViewportHeight() {
        return 333 - (isHistoryView() ? 24 : 0);
    }

    private int scrollbarY() {
        return 78 + (isHistoryView() ? 24 : 0);
    }

    private int scrollbarHeight() {
        return 329 - (isHistoryView() ? 24 : 0);
    }

    private int cardAt(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, 84, cardViewportY(), 614, cardViewportHeight())) {
            return -1;
        }
        int count = loadedEntryCount();
        for (int index = 0; index < count; index++) {
            if (isInside(mouseX, mouseY, cardX(index), cardY(index), 147, 80)) {
                return index;
            }
        }
        return -1;
    }

    private static int cardX(int index) {
        // Cards sit four to a row, 147 wide on a 154 pitch and 80 tall on an 83 pitch;
        // cardContentHeight uses the same numbers.
        return 88 + index % 4 * 154;
    }

    private int cardY(int index) {
        int contentY = 78 + (isHistoryView() ? 24 : 0);
        return contentY + index / 4 * 83 - (int) Math.round(scrollOffset);
    }

    private int loadedEntryCount() {
        return isSellView() ? loadedSellables.size() : loadedListings.size();
    }

    private int cardContentHeight() {
        int count = loadedEntryCount();
        if (count <= 0) {
            return 0;
        }
        int rows = (count + 4 - 1) / 4;
        // Rows times card height plus a 3-pixel gap between rows: 9 entries make 3 rows, 3*80 +
        // 2*3 = 246.
        return rows * 80 + Math.max(0, rows - 1) * 3;
    }

    private double maximumScroll() {
        return Math.max(0.0D, cardContentHeight() - cardViewportHeight());
    }

    /**
     * Moves a third of the remaining distance each frame and snaps once within 0.1 pixel, giving
     * an eased scroll that finishes.
     */
    private void animateScroll() {
        clampScroll();
        double difference = targetScrollOffset - scrollOffset;
        if (Math.abs(difference) < 0.1D) {
            scrollOffset = targetScrollOffset;
        } else {
            scrollOffset += difference * 0.34D;
        }
    }

    private void clampScroll() {
        double maximum = maximumScroll();
        targetScrollOffset = clamp(targetScrollOffset, 0.0D, maximum);
        scrollOffset = clamp(scrollOffset, 0.0D, maximum);
    }

    private void requestMoreIfNeeded() {
        // Asks for the next page when the target is within one card row of the bottom.
        if (maximumScroll() - targetScrollOffset <= 83.0D) {
            requestMore();
        }
    }

    private void renderScrollbar(class_332 context) {
        double maximum = maximumScroll();
        if (maximum <= 0.0D) {
            return;
        }
        drawTexture(context, SCROLLBAR_TRACK, 701, scrollbarY(), 7, scrollbarHeight(), 13, 595);
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY(thumbHeight);
        drawTexture(context, SCROLLBAR_THUMB, 701, thumbY, 7, thumbHeight, 13, 160);
    }

    private boolean handleScrollbarClick(int mouseX, int mouseY) {
        if (maximumScroll() <= 0.0D
                || !isInside(mouseX, mouseY, 698, scrollbarY(), 13, scrollbarHeight())) {
            return false;
        }
        int thumbHeight = scrollbarThumbHeight();
        int thumbY = scrollbarThumbY(thumbHeight);
        if (isInside(mouseX, mouseY, 701, thumbY, 7, thumbHeight)) {
            draggingScrollbar = true;
            scrollbarDragOffset = mouseY - thumbY;
        } else {
            setScrollFromThumb(mouseY - thumbHeight / 2.0D);
        }
        return true;
    }

    private int scrollbarThumbHeight() {
        int trackHeight = scrollbarHeight();
        int viewportHeight = cardViewportHeight();
        // Thumb size follows the visible share of content but stays between 30 pixels and the full
        // track.
        return Math.max(30, Math.min(trackHeight, (int) Math.round(trackHeight * ((double) viewportHeight / Math.max(viewportHeight, cardContentHeight())))));
    }

    private int scrollbarThumbY(int thumbHeight) {
        int travel = Math.max(0, scrollbarHeight() - thumbHeight);
        double ratio = maximumScroll() <= 0.0D ? 0.0D : scrollOffset / maximumScroll();
        return scrollbarY() + (int) Math.round(travel * ratio);
    }

    private void setScrollFromThumb(double thumbY) {
        int thumbHeight = scrollbarThumbHeight();
        // Travel of at least 1 avoids dividing by zero when the thumb fills the track.
        int travel = Math.max(1, scrollbarHeight() - thumbHeight);
        double ratio = clamp((thumbY - scrollbarY()) / travel, 0.0D, 1.0D);
        targetScrollOffset = maximumScroll() * ratio;
        // Dragging the thumb jumps directly, skipping the eased animation.
        scrollOffset = targetScrollOffset;
        requestMoreIfNeeded();
    }

    private void enableCardScissor(class_332 context) {
        int viewportY = cardViewportY();
        context.method_44379(screenX(84), screenY(viewportY), screenX(698), screenY(viewportY + cardViewportHeight()));
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private static int tabX(int index) {
        return 80 + index * 82;
    }

    /**
     * Matches the current filter case-insensitively against the view's list and falls back to that
     * list's first filter.
     */
    private static String filterForView(String view, String current) {
        String[] filters = "SELL".equalsIgnoreCase(view) ? SELL_FILTERS : LISTING_FILTERS;
        for (String filter : filters) {
            if (filter.equalsIgnoreCase(current)) {
                return filter;
            }
        }
        return filters[0];
    }

    private void openToolbarDropdown(ToolbarDropdown dropdown) {
        // Sort does not apply to the sell view, and no dropdown opens while a request or mutation
        // is outstanding.
        if (dropdown == null || dropdown == ToolbarDropdown.NONE
                || dropdown == ToolbarDropdown.SORT && isSellView()
                || loading || loadingMore || mutationPending) {
            return;
        }
        toolbarDropdown = dropdown;
        historyPriceGraphVisible = false;
        input = Input.NONE;
        TrainerGuiSounds.play("shop.select");
    }

    private boolean toolbarDropdownOpen() {
        return toolbarDropdown != ToolbarDropdown.NONE;
    }

    private String[] toolbarDropdownValues() {
        return switch (toolbarDropdown) {
            case NONE -> new String[0];
            case FILTER -> isSellView() ? SELL_FILTERS : LISTING_FILTERS;
            case SORT -> SORTS;
        };
    }

    private int toolbarDropdownX() {
        int buttonX = toolbarDropdown == ToolbarDropdown.SORT ? 470 : 359;
        return buttonX + 4;
    }

    private int toolbarDropdownWidth() {
        int buttonWidth = toolbarDropdown == ToolbarDropdown.SORT ? 145 : 104;
        return buttonWidth - 8;
    }

    private static int toolbarDropdownOptionY(int index) {
        return 75 + index * 21;
    }

    private int toolbarDropdownOptionAt(int mouseX, int mouseY) {
        String[] values = toolbarDropdownValues();
        int dropdownX = toolbarDropdownX();
        int dropdownWidth = toolbarDropdownWidth();
        for (int index = 0; index < values.length; index++) {
            if (isInside(mouseX, mouseY, dropdownX, toolbarDropdownOptionY(index), dropdownWidth, 21)) {
                return index;
            }
        }
        return -1;
    }

    private static String removeLast(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // Steps back by a whole code point so a surrogate pair is never split.
        int end = value.offsetByCodePoints(value.length(), -1);
        return value.substring(0, end);
    }

    private void drawInput(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            String value,
            String placeholder,
            boolean focused
    ) {
        drawInput(context, x, y, width, height, value, placeholder, focused, 0);
    }

    private void drawInput(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            String value,
            String placeholder,
            boolean focused,
            int trailingPadding
    ) {
        drawInset(context, x, y, width, height, focused ? 0xFF686868 : 0xFF494949);
        if (focused) {
            drawBorder(context, x, y, width, height, 0xFFF2CF50);
        }
        String shown = value == null || value.isBlank()
                ? class_2561.method_43471(placeholder).getString()
                : trimFromLeft(value, width - 12 - trailingPadding);
        int color = value == null || value.isBlank() ? 0xFFB8B8B8 : 0xFFFFFFFF;
        drawText(context, class_2561.method_43470(
                shown + (focused && System.currentTimeMillis() / 500L % 2L == 0 ? "_" : "")),
                x + 6, y + 7, color);
    }


    private void drawSearchInput(class_332 graphics, int x, int y, int width, int height, String value, String placeholder, boolean focused, int trailingGap) {
        drawSearchFieldTexture(graphics, x, y, width, height, focused);
        // The placeholder shows only while the field is unfocused and blank. A focused empty field
        // shows just the cursor.
        boolean placeholderShown = (value == null || value.isBlank()) && !focused;
        // Keeps the end of the typed text visible. 14 px of padding and the caller's trailingGap,
        // for example the clear button, are taken off the field width.
        String text = placeholderShown ? class_2561.method_43471(placeholder).getString() : trimFromLeft(value == null ? "" : value, width - 14 - trailingGap);
        int color = placeholderShown ? 0xFFB9B9B9 : 0xFFFFFFFF;
        // The cursor blinks with a 1 s period: it is shown for 500 ms, then hidden for 500 ms.
        boolean cursor = focused && (System.currentTimeMillis() / 500L) % 2L == 0L;
        drawText(graphics, class_2561.method_43470(text + (cursor ? "_" : "")), x + 7, MenuTextInputRenderer.textY(field_22793, y, height), color);
    }


    private void drawSearchFieldTexture(class_332 graphics, int x, int y, int width, int height, boolean focused) {
        MenuTextInputRenderer.draw(graphics, x, y, width, height, focused);
    }

    private boolean searchClearVisible() {
        return searchInput != null && !searchInput.isEmpty();
    }

    private static int searchClearX() {
        return 329;
    }

    private static int searchClearY() {
        return 55;
    }


    private void drawPill(class_332 graphics, int x, int y, int width, int height, boolean hovered) {
        drawArtButtonTexture(graphics, hovered ? CONTROL_BUTTON_HOVER : CONTROL_BUTTON, x, y, width, height, 403, 51);
    }


    private void drawInset(class_332 graphics, int x, int y, int width, int height, int fill) {
        graphics.method_25294(x, y, x + width, y + height, fill);
        drawBorder(graphics, x, y, width, height, 0xFF9A9A9A);
        // A light top line and a dark bottom line inside the border give the inset its bevel.
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + 2, 0x66FFFFFF);
        graphics.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x66000000);
    }

    private void drawCreateInfoRow(class_332 graphics, int x, int y, int width, int height, class_2561 label, class_2561 value) {
        drawTexture(graphics, SPLIT_INFO_ROW, x, y, width, height, 451, 44);
        // The label column takes the left 40% of the row, less 10 px of padding on each side. The
        // value is right-aligned 10 px in from the right edge.
        int labelRight = x + Math.round((float)width * 0.40F);
        drawLeftFitted(graphics, label, x + 10, y, labelRight - x - 20, height, 0xFFE8E8E8, 0.65F);
        class_2561 valueText = formatted(value);
        int valueRight = x + width - 10;
        graphics.method_51439(field_22793, valueText, valueRight - field_22793.method_27525(valueText), y + (height - field_22793.field_2000) / 2, 0xFF72C8FF, false);
    }

    /**
     * Draws a three-slice button: fixed-ratio end caps and a stretched middle.
     */
    private void drawArtButtonTexture(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        int leftSource = 18;
        int rightSource = 22;
        // Caps are scaled from their source widths (18 and 22 px of a textureHeight-tall image) to
        // the target height, with minimums of 5 and 6 px. The left cap takes at most half the
        // width and the right cap the rest, so the two caps never overlap. For example, height 20
        // with texture height 51 gives caps of 7 and 9.
        int left = Math.min(width / 2, Math.max(5, Math.round((float)(height * leftSource) / (float)textureHeight)));
        int right = Math.min(width - left, Math.max(6, Math.round((float)(height * rightSource) / (float)textureHeight)));
        int middle = width - left - right;
        drawTextureRegion(graphics, texture, x, y, left, height, 0, 0, leftSource, textureHeight, textureWidth, textureHeight);
        // The middle strip is stretched from the source region between the caps. It is skipped
        // when the caps already fill the width.
        if (middle > 0) drawTextureRegion(graphics, texture, x + left, y, middle, height, leftSource, 0, textureWidth - leftSource - rightSource, textureHeight, textureWidth, textureHeight);
        drawTextureRegion(graphics, texture, x + width - right, y, right, height, textureWidth - rightSource, 0, rightSource, textureHeight, textureWidth, textureHeight);
    }


    private void drawTextureRegion(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int textureWidth, int textureHeight) {
        graphics.method_25293(texture, x, y, width, height, sourceX, sourceY, sourceWidth, sourceHeight, textureWidth, textureHeight);
    }




    private void drawTexture(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        graphics.method_25293(texture, x, y, width, height, 0.0f, 0.0f, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private void drawItemScaled(class_332 graphics, class_1799 stack, int centerX, int y, int size) {
        if (stack == null || stack.method_7960()) return;
        float scale = size / 16.0f;
        graphics.method_51448().method_22903();
        // Centres the scaled item horizontally. Z = 30 lifts it above the panel fills drawn
        // beneath.
        graphics.method_51448().method_46416(centerX - size / 2.0f, y, 30.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51427(stack, 0, 0);
        graphics.method_51448().method_22909();

        // The count is drawn only for stacks larger than one. It is right-aligned to the item's
        // right edge and lifted to z = 200, so it appears above the item render.
        if (stack.method_7947() > 1) {
            class_2561 amount = class_2561.method_43470("\u00d7" + stack.method_7947());
            int left = Math.round(centerX - size / 2.0f);
            int textX = left + size + 1 - field_22793.method_27525(amount);
            int textY = y + size - field_22793.field_2000 + 2;
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(0.0f, 0.0f, 200.0f);
            graphics.method_27535(field_22793, amount, textX, textY, 0xFFFFFFFF);
            graphics.method_51448().method_22909();
        }
    }

    private void drawBorder(class_332 graphics, int x, int y, int width, int height, int color) {
        graphics.method_25294(x, y, x + width, y + 1, color);
        graphics.method_25294(x, y + height - 1, x + width, y + height, color);
        graphics.method_25294(x, y, x + 1, y + height, color);
        graphics.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private static void drawPixelLine(class_332 graphics, int x0, int y0, int x1, int y1, int color, int thickness) {
        int x = x0;
        int y = y0;
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        // This is Bresenham error stepping for all octants: dy is kept negative, so one comparison
        // per axis decides whether x, y or both advance.
        int err = dx + dy;
        int size = Math.max(1, thickness);
        int start = -(size / 2);
        while (true) {
            // Each step fills a size x size square centred on the point, so thickness is reached
            // by stamping squares, not by offset lines.
            graphics.method_25294(x + start, y + start, x + start + size, y + start + size, color);
            // The end point is reached exactly by the stepping, so this is the only exit.
            if (x == x1 && y == y1) return;
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y += sy;
            }
        }
    }

    private void drawText(class_332 graphics, class_2561 text, int x, int y, int color) {
        graphics.method_51439(field_22793, formatted(text), x, y, color, false);
    }


    private void drawRight(class_332 graphics, class_2561 text, int rightX, int y, int color) {
        text = formatted(text);
        graphics.method_51439(field_22793, text, rightX - field_22793.method_27525(text), y, color, false);
    }

    private void drawCentered(class_332 graphics, class_2561 text, int centerX, int y, int color) {
        text = formatted(text);
        graphics.method_51439(field_22793, text, centerX - field_22793.method_27525(text) / 2, y, color, false);
    }

    private void drawCenteredScaled(class_332 graphics, class_2561 text, int centerX, int y, int color, float scale) {
        text = formatted(text);
        class_5481 visual = class_2477.method_10517().method_30934(text);
        int width = Math.round((float)field_22793.method_30880(visual) * scale);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX - width / 2.0f, y, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, visual, 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private float fittedTopTabTextScale(class_2561 label) {
        int textWidth = Math.max(1, field_22793.method_27525(formatted(label)));
        // The tab label is scaled to about 72 px wide, within 0.78..1.4. For example, a 36 px
        // label is drawn at scale 1.4 and a 120 px label at 0.78.
        return Math.max(0.78F, Math.min(1.4F, 72.0F / textWidth));
    }

    private void drawFitted(class_332 graphics, class_2561 text, int x, int y, int maxWidth, int color) {
        class_5348 formatted = formatted(text);
        if (field_22793.method_27525(formatted) > maxWidth) {
            String ellipsis = "\u2026";
            // Cuts the text so it and the ellipsis together fit maxWidth, keeping at least 1 px
            // for the text.
            formatted = class_5348.method_29433(new class_5348[]{field_22793.method_1714(formatted, Math.max(1, maxWidth - field_22793.method_1727(ellipsis))), class_5348.method_29430(ellipsis)});
        }
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), x, y, color, false);
    }

    private void drawCenteredFitted(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int h, int color) {
        drawCenteredFitted(graphics, text, centerX, y, maxWidth, h, color, 0.65F);
    }

    private void drawCenteredFitted(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int h, int color, float minimumScale) {
        class_5348 formatted = formatted(text);
        int rawWidth = Math.max(1, field_22793.method_27525(formatted));
        // A caller's minimum is clamped to 0.1..1 so that text cannot be scaled away or enlarged.
        float safeMinimumScale = Math.max(0.1f, Math.min(1.0f, minimumScale));
        // The scale fits the text into maxWidth less 4 px. It is never above 1, so text is never
        // enlarged, and never below the clamped minimum, so very long text may still overflow.
        float scale = Math.max(safeMinimumScale, Math.min(1.0f, (maxWidth - 4.0f) / (float)rawWidth));
        int scaledHeight = Math.round((float)field_22793.field_2000 * scale);
        float drawY = y + (h - scaledHeight) / 2.0f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(centerX - rawWidth * scale / 2.0f, drawY, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private void drawCenteredWrappedFitted(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int h, int maxLines, int color, float minimumScale) {
        class_2561 formatted = formatted(text);
        int lineLimit = Math.max(1, maxLines);
        float safeMinimumScale = Math.max(0.1F, Math.min(1.0F, minimumScale));
        float scale = safeMinimumScale;
        List<class_5481> lines = List.of();
        // Shrink step by step until the wrapped text fits both the line limit and the height
        for (float candidate = 1.0F; candidate >= safeMinimumScale - 0.001F; candidate -= 0.05F) {
            float currentScale = Math.max(safeMinimumScale, candidate);
            // Wrap width is in unscaled font units, so the pixel budget less a 12 px margin is
            // divided by the scale. For example, 100 px at scale 0.5 wraps at 176 units.
            int wrapWidth = Math.max(1, (int)Math.floor((maxWidth - 12.0F) / currentScale));
            List<class_5481> wrapped = field_22793.method_1728(formatted, wrapWidth);
            scale = currentScale;
            lines = wrapped;
            int visible = Math.min(lineLimit, wrapped.size());
            int lineStep = Math.max(1, Math.round((float)(field_22793.field_2000 + 1) * currentScale));
            int lineHeight = Math.max(1, Math.round((float)field_22793.field_2000 * currentScale));
            // The block height is one full line plus a line step (font height + 1, scaled) for
            // each further line.
            int block = visible == 0 ? 0 : lineHeight + (visible - 1) * lineStep;
            if (wrapped.size() <= lineLimit && block <= h) break;
        }
        int visibleLines = Math.min(lineLimit, lines.size());
        if (visibleLines == 0) return;
        int lineStep = Math.max(1, Math.round((float)(field_22793.field_2000 + 1) * scale));
        int lineHeight = Math.max(1, Math.round((float)field_22793.field_2000 * scale));
        int block = lineHeight + (visibleLines - 1) * lineStep;
        // The block is clamped to start at y, so text that overflows h runs downward and never
        // above the box.
        int startY = y + Math.max(0, (h - block) / 2);
        for (int index = 0; index < visibleLines; index++) {
            class_5481 line = lines.get(index);
            int lineWidth = field_22793.method_30880(line);
            graphics.method_51448().method_22903();
            graphics.method_51448().method_46416(centerX - lineWidth * scale / 2.0F, startY + index * lineStep, 0.0F);
            graphics.method_51448().method_22905(scale, scale, 1.0F);
            graphics.method_51430(field_22793, line, 0, 0, color, false);
            graphics.method_51448().method_22909();
        }
    }

    private void drawLeftFitted(class_332 graphics, class_2561 text, int x, int y, int maxWidth, int h, int color, float minimumScale) {
        class_5348 formatted = formatted(text);
        int rawWidth = Math.max(1, field_22793.method_27525(formatted));
        float safeMinimumScale = Math.max(0.1f, Math.min(1.0f, minimumScale));
        float scale = Math.max(safeMinimumScale, Math.min(1.0f, (maxWidth - 4.0f) / (float)rawWidth));
        int scaledHeight = Math.round((float)field_22793.field_2000 * scale);
        float drawY = y + (h - scaledHeight) / 2.0f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416((float)x, drawY, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private void drawRightFitted(class_332 graphics, class_2561 text, int rightX, int y, int maxWidth, int h, int color, float minimumScale) {
        class_5348 formatted = formatted(text);
        int rawWidth = Math.max(1, field_22793.method_27525(formatted));
        float safeMinimumScale = Math.max(0.1f, Math.min(1.0f, minimumScale));
        float scale = Math.max(safeMinimumScale, Math.min(1.0f, (maxWidth - 4.0f) / (float)rawWidth));
        int scaledHeight = Math.round((float)field_22793.field_2000 * scale);
        float drawY = y + (h - scaledHeight) / 2.0f;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(rightX - rawWidth * scale, drawY, 0.0f);
        graphics.method_51448().method_22905(scale, scale, 1.0f);
        graphics.method_51430(field_22793, class_2477.method_10517().method_30934(formatted), 0, 0, color, false);
        graphics.method_51448().method_22909();
    }

    private class_2561 formatted(class_2561 text) {
        return ClientMiniMessageUtils.toNative(text);
    }

    private String trimFromLeft(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String value = text;
        while (!value.isEmpty() && field_22793.method_1727(value) > maxWidth) value = value.substring(1);
        return value;
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open: x + width and y + height are outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private double guiScale() {
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        // Fits a 440-unit-tall layout to the window. Width is centred against 740 units in guiX.
        return TrainerMenuLayout.guiScale(field_22789, field_22790, 440, minecraftGuiScale);
    }

    private int guiX() {
        return (int)Math.round(((double)field_22789 - 740.0D * guiScale()) / 2.0D);
    }

    private int guiY() {
        return (int)Math.round(((double)field_22790 - 440.0D * guiScale()) / 2.0D);
    }

    private int screenX(int localX) {
        return guiX() + (int)Math.round((double)localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int)Math.round((double)localY * guiScale());
    }

    /**
     * The size is kept at least 1 px, so small elements do not vanish at low scales.
     */
    private int screenW(int localWidth) {
        return Math.max(1, (int)Math.round((double)localWidth * guiScale()));
    }

    /**
     * This is the inverse of screenX. Floor keeps points on a scaled pixel edge inside the lower
     * local cell.
     */
    private int localX(double screenX) {
        return (int)Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int)Math.floor((screenY - guiY()) / guiScale());
    }

    private static final class GtsContainerTooltipComponent implements class_5684 {
        private static final int SLOT_SIZE = 18;
        private static final int PADDING = 1;
        private static final class_2960 SLOT_TEXTURE = class_2960.method_60656("container/slot");

        private final GtsContainerTooltipData data;

        private GtsContainerTooltipComponent(GtsContainerTooltipData data) {
            this.data = data;
        }

        @Override
        public int method_32661() {
            return rows() * SLOT_SIZE + PADDING * 2;
        }

        @Override
        public int method_32664(class_327 font) {
            return data.columns() * SLOT_SIZE + PADDING * 2;
        }

        public void method_32666(class_327 font, int x, int y, class_332 graphics) {
            for (int index = 0; index < data.stacks().size(); index++) {
                int slotX = x + PADDING + (index % data.columns()) * SLOT_SIZE;
                int slotY = y + PADDING + (index / data.columns()) * SLOT_SIZE;
                drawSlot(graphics, slotX, slotY);
                class_1799 stack = data.stacks().get(index);
                if (!stack.method_7960()) {
                    // The slot index is passed as the render seed for each item.
                    graphics.method_51428(stack, slotX + 1, slotY + 1, index);
                    graphics.method_51431(font, stack, slotX + 1, slotY + 1);
                }
            }
        }

        private int rows() {
            // The row count is rounded up, and is at least 1 so an empty container still has a
            // visible height.
            return Math.max(1, (data.stacks().size() + data.columns() - 1) / data.columns());
        }

        private static void drawSlot(class_332 graphics, int x, int y) {
            graphics.method_52706(SLOT_TEXTURE, x, y, SLOT_SIZE, SLOT_SIZE);
        }
    }

}
