/*
 * Runs the client side of the horde menu: a row of tabs (play, leaderboard, rewards, missions,
 * shop, coop), each drawn here or handed to the coop and progress pages, with input and tooltips
 * routed to whichever overlay is open first. Server answers arrive through accept into a static
 * slot. render calls update each frame, which applies only the answer whose id matches the last
 * request, merges board-only answers, caches leaderboard rows in 64-row windows, retries stalled
 * requests and schedules periodic refreshes. Every server call goes through request, which allows
 * one pending action at a time and queues reads. The chosen partner and zone live in static
 * fields, so they survive reopening and are sent with every request.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.boutique.BoutiqueScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.horde.HordeMenuState;
import fr.ralrovio.mod.common.horde.HordeProgressState;
import fr.ralrovio.mod.common.horde.HordeTypes;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeMenuStatePayload;
import fr.ralrovio.mod.common.trainer.TrainerRewardAmounts;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5348;
import net.minecraft.class_7923;

import org.joml.Matrix4f;

public final class HordeHubPage {
    /**
     * Used only by accept, to parse the JSON body of the server's state payload.
     */
    private static final Gson GSON = new Gson();
    /**
     * The array index is the tab number. The coop tab takes the next index, TABS.length (5),
     * through tabCount and coopTab. REWARDS_TAB, configure and the tab checks in render and the
     * input handlers all rely on this order, so reordering the array means updating those numbers
     * too.
     */
    private static final String[] TABS = { "tab.play", "tab.leaderboard", "tab.rewards", "tab.missions", "tab.shop" };
    /**
     * The scope field indexes this array. The chosen string goes out with every request and is
     * part of boardEcho, so an answer for the other scope is not taken as the current board.
     */
    private static final String[] SCOPES = { "season", "all" };
    /**
     * Pixel pitch of one leaderboard row. Scroll offsets divided by it give row indices, and
     * leaderboard, prefetch, boardTooltip and mouseScrolled also use the literal 27.
     */
    private static final int ROW_HEIGHT = 27;
    /**
     * Screen y of the first leaderboard row. leaderboard and boardTooltip repeat 145 and the
     * 216-pixel list height (eight rows of 27) as literals, so the values must change together.
     */
    private static final int LIST_TOP = 145;
    private static final int LIST_HEIGHT = 216;
    /**
     * Layout of the board filter bar. Mode segments step by 52 but are 54 wide, so neighbours
     * overlap by two pixels. The rightmost BOARD_CLEAR_W pixels of the map and partner boxes act
     * as their "×" clear buttons, and boardClicked tests that edge with a literal 16.
     */
    private static final int BOARD_FILTER_Y = 87;
    private static final int BOARD_FILTER_H = 26;
    private static final int BOARD_MODE_X = 100;
    private static final int BOARD_MODE_W = 54;
    private static final int BOARD_MODE_STEP = 52;
    private static final int BOARD_MAP_X = 314;
    private static final int BOARD_MAP_W = 154;
    private static final int BOARD_PARTNER_X = 472;
    private static final int BOARD_PARTNER_W = 114;
    private static final int BOARD_CLEAR_W = 16;
    private static final int BOARD_PERIOD_X = 590;
    private static final int BOARD_PERIOD_W = 50;
    private static final int BOARD_PERIOD_STEP = 48;
    private static final int BOARD_HEAD_Y = 132;
    /**
     * Column headers of the solo and team boards, each paired by index with the x position in the
     * matching *_HEAD_X array. headMetric decides which of them sort the board when clicked.
     */
    private static final String[] SOLO_HEADS = { "position", "trainer", "time", "kills", "level", "partner" };
    private static final String[] TEAM_HEADS = { "position", "team", "time", "kills", "partners" };
    private static final int[] SOLO_HEAD_X = { 100, 162, 318, 381, 444, 507 };
    private static final int[] TEAM_HEAD_X = { 100, 162, 381, 444, 507 };
    /**
     * Newest state parsed from the network, written by accept and read by update. It is static so
     * that answers reach the page whichever instance is open. A stored answer is only applied when
     * its requestId equals the page's requestId.
     */
    private static HordeMenuState received;
    /**
     * Static counter behind every request id, so ids keep rising across page instances. This keeps
     * the ">=" ordering test in accept meaningful after the menu is reopened.
     */
    private static long sequence;
    /**
     * The chosen partner and zone ids, kept static so they survive closing the menu. Both are sent
     * with every request and exposed through selectedPartner and selectedZone. An empty string
     * means nothing has been chosen yet.
     */
    private static String rememberedPartner = "";
    private static String rememberedZone = "";
    /**
     * The last state applied by update. It is null until the first answer, which makes render show
     * the loading message, and it is replaced wholesale by every full refresh.
     */
    private HordeMenuState state;
    /**
     * Id of the most recent request sent. Answers with any other id are never applied.
     */
    private long requestId;
    /**
     * When the last request went out. Used for the 8-second timeout, the 600 ms and 250 ms quiet
     * periods, and the one-second throttle in prefetch.
     */
    private long lastRequest;
    private long lastFullRefresh;
    /**
     * Id of the answer already applied. The received object stays set after use, so without this
     * update would apply it again on every frame.
     */
    private long appliedRequest;
    /**
     * True while a request has been sent and its answer not yet applied. awaitingRead says whether
     * that request was a read (refresh, leaderboard or coop_board), which later requests may
     * overtake.
     */
    private boolean awaiting;
    private boolean awaitingRead;
    private boolean popup;
    private boolean searchFocused;
    /**
     * One read action waiting to be sent once nothing is pending. A newer read replaces an older
     * one, so at most one is ever queued.
     */
    private String queued;
    private int tab;
    private int scope;
    private int partnerIndex;
    /**
     * First milestone row shown on the rewards tab. mouseScrolled moves it without bounds, and
     * rewards clamps it to the list each frame.
     */
    private int milestoneScroll;
    /**
     * Index of the first season reward asked for in the rewards popup. It is sent with every
     * request and kept between 0 and rewardTotal - 6 by mouseScrolled.
     */
    private int rewardOffset;
    /**
     * search is the text being typed. submittedSearch is the trimmed value last submitted, and it
     * is what requests and boardEcho carry, so typing alone does not reload the board.
     */
    private String search = "";
    private String submittedSearch = "";
    /**
     * scrollY eases toward targetScrollY in update. Drawing uses scrollY, while request offsets
     * and prefetching look ahead using targetScrollY.
     */
    private double scrollY;
    private double targetScrollY;
    /**
     * Time of the previous update, used to compute the frame delta for the scroll easing. Zero
     * means no frame has been drawn yet.
     */
    private long lastFrame;
    /**
     * Block start that prefetch asks for, or -1 when request uses the scroll target.
     */
    private int prefetchOffset = -1;

    /**
     * Leaderboard rows for one 64-aligned block of ranks, with the time they arrived. Windows
     * older than 15 seconds are fetched again by prefetch.
     */
    private record Window(List<HordeMenuState.Row> rows, long loadedAt) {}

    /**
     * Access-ordered map (third constructor argument true) from block start to window. The first
     * key in iteration is therefore the least recently used, which update evicts once more than
     * eight windows are held. Reads in cachedRow and prefetch count as access.
     */
    private final Map<Integer, Window> windows = new LinkedHashMap<>(8, 0.75F, true);
    private final HordeModelPreviews models = new HordeModelPreviews();
    /**
     * Leaderboard filters. boardSize 1 is the solo board and 2 to 4 are team sizes. Empty
     * boardZone and boardPartner mean no filter. The solo and team sort metrics are kept apart, so
     * switching modes restores each one's own sort. All four go into boardFilter.
     */
    private int boardSize = 1;
    private String boardZone = "";
    private String boardPartner = "";
    private String soloMetric = "ticks";
    private String teamMetric = "kills";
    private final HordeModelPreviews boardModels = new HordeModelPreviews();
    /**
     * Partner picker overlay flags. pickerForBoard says whether a click filters the leaderboard or
     * chooses the partner to play.
     */
    private boolean picker;
    private boolean pickerSearchFocused;
    private boolean pickerDragging;
    private boolean pickerForBoard;
    /**
     * Map picker overlay flags. mapPickerTab records the tab it was opened from, so render closes
     * the picker when the tab changes.
     */
    private boolean mapPicker;
    private boolean mapPickerForBoard;
    private int mapPickerTab;
    private int pickerFilter;
    /**
     * Last picker card clicked and when. A second click on the same card within 400 ms closes the
     * picker.
     */
    private int pickerClicked = -1;
    private long pickerClickedAt;
    private String pickerSearch = "";
    /**
     * Picker scroll in pixels. pickerScroll eases toward pickerScrollTarget in update, while
     * dragging the scroll bar sets both at once.
     */
    private double pickerScroll;
    private double pickerScrollTarget;
    private double pickerDragOffset;
    private final HordeModelPreviews pickerModels = new HordeModelPreviews(128);
    /**
     * Cache of pickerList, keyed on the state object, the filter and the search text.
     * pickerShownFilter starts at -1 so the first call always builds the list.
     */
    private List<Integer> pickerShown = List.of();
    private HordeMenuState pickerShownState;
    private int pickerShownFilter = -1;
    private String pickerShownSearch = "";
    /**
     * Sub-pages that take this page, which lets them send requests and read the chosen partner and
     * zone through the package-level methods below.
     */
    private final HordeSkinWindow skins = new HordeSkinWindow(this);
    private final HordeCoopPage coop = new HordeCoopPage(this);
    private final HordeProgressPage progress = new HordeProgressPage(this);
    /**
     * Tab number of the rewards tab, the only tab shownTabs can hide. It must match the index of
     * "tab.rewards" in TABS.
     */
    private static final int REWARDS_TAB = 2;
    /**
     * How many partner slots the play tab's strip shows. stripStart and the strip's drawing and
     * click code use the literal 7.
     */
    private static final int STRIP_SLOTS = 7;
    /**
     * Item shown on the play tab's "all partners" button. It is built on first use by pokedex()
     * and shared by every page.
     */
    private static class_1799 pokedex;
    /**
     * Positions of the skins button on the play page and in the picker's detail strip. play,
     * pickerCard and the click handlers use the same numbers as literals.
     */
    private static final float SKINS_PLAY_X = 101.0F;
    private static final float SKINS_PLAY_Y = 206.0F;
    private static final float SKINS_PLAY_W = 66.0F;
    private static final float SKINS_PICK_X = 488.0F;
    private static final float SKINS_PICK_W = 86.0F;
    private static final float SKINS_H = 26.0F;

    /**
     * Five named tabs plus the coop tab that follows them.
     */
    private static int tabCount() {
        return TABS.length + 1;
    }

    private static int coopTab() {
        return TABS.length;
    }

    /**
     * Translation key of a tab. Any index past the named tabs is the coop tab.
     */
    private static String tabKey(int index) {
        return index < TABS.length ? TABS[index] : "tab.coop";
    }

    /** The rewards tab only shows while the server enables rewards. */
    private int[] shownTabs() {
        // Keeps tab numbers but drops the rewards tab when it is disabled. For example, with
        // rewards off this returns [0, 1, 3, 4, 5], so tab 3 draws in slot 2.
        boolean rewards = state != null && state.rewardsEnabled;
        return IntStream.range(0, tabCount()).filter(i -> rewards || i != REWARDS_TAB).toArray();
    }

    /**
     * Position of a tab among the shown tabs, or -1 when it is hidden. render then falls back to
     * the play tab.
     */
    private static int slot(int[] shown, int tab) {
        for (int s = 0; s < shown.length; s++) {
            if (shown[s] == tab) {
                return s;
            }
        }
        return -1;
    }

    /**
     * Network entry point. Malformed JSON is dropped without a trace. An answer whose requestId is
     * lower than the one already stored is ignored, so a slow reply to an old request cannot
     * overwrite a newer one. An equal id replaces it.
     */
    public static void accept(HordeMenuStatePayload payload) {
        HordeMenuState parsed;
        try {
            parsed = GSON.fromJson(payload.json(), HordeMenuState.class);
        } catch (RuntimeException invalid) {
            return;
        }
        if (parsed != null && (received == null || parsed.requestId >= received.requestId)) {
            received = parsed;
        }
    }

    /** The partner last chosen by the player. */
    static String selectedPartner() {
        return rememberedPartner;
    }

    /** The map last chosen by the player. */
    static String selectedZone() {
        return rememberedZone;
    }

    /**
     * Chooses the opening tab from a suffix. An unknown or null suffix leaves the current tab
     * unchanged. The numbers follow the order of TABS.
     */
    public void configure(String suffix) {
        if ("leaderboard".equals(suffix)) {
            tab = 1;
        }
        if ("rewards".equals(suffix)) {
            tab = 2;
        }
        if ("coop".equals(suffix)) {
            tab = coopTab();
        }
        if ("missions".equals(suffix)) {
            tab = 3;
        }
        if ("shop".equals(suffix)) {
            tab = 4;
        }
    }

    /**
     * Clears every overlay and the cached board windows, then forces a refresh. Clearing awaiting
     * first lets that refresh go out even if an earlier request never got an answer. Its late
     * answer is ignored because the request id moves on.
     */
    public void open() {
        awaiting = false;
        queued = null;
        popup = false;
        picker = false;
        mapPicker = false;
        skins.close();
        coop.closePopup();
        windows.clear();
        request("refresh", "");
    }

    /** Whether a sub-window is open above the hub. */
    public boolean hasBlockingOverlay() {
        // The same condition render uses to hide hover effects on the page beneath.
        return popup || picker || mapPicker || skins.isOpen() || coop.hasPopup();
    }

    /**
     * Clamps partnerIndex in place, because a new state may carry fewer partners than before. It
     * returns the partner as seen on the shown zone, or null without state or partners.
     */
    private HordeMenuState.Partner partner() {
        if (state == null || state.partners.isEmpty()) {
            return null;
        }
        partnerIndex = Math.max(0, Math.min(state.partners.size() - 1, partnerIndex));
        return onMap(state.partners.get(partnerIndex));
    }

    /** The partner as it shows on the current zone. */
    private HordeMenuState.Partner onMap(HordeMenuState.Partner partner) {
        // Without a zone the partner is returned as it is. Otherwise Partner.on gives its entry
        // for that zone's id.
        HordeMenuState.Zone zone = zone();
        return zone == null ? partner : partner.on(zone.id);
    }

    private void request(String action, String reward) {
        request(action, reward, submittedSearch);
    }

    /** An action waits for the server's answer; reads don't block. */
    private boolean acting() {
        // True only while a non-read action is pending. Claim and start buttons check it so a
        // second action is not sent.
        return awaiting && !awaitingRead;
    }

    /**
     * Every server call goes through here. Reads are refresh, leaderboard and coop_board. While a
     * request is pending, a read is queued for update to send later, and an action is dropped if
     * another action is pending. An action may still go out over a pending read: the read's answer
     * is then ignored because requestId moves on.
     */
    private void request(String action, String reward, String searchValue) {
        boolean read = "refresh".equals(action) || "leaderboard".equals(action) || "coop_board".equals(action);
        if (awaiting) {
            if (read) {
                queued = action;
                return;
            }
            if (!awaitingRead) {
                // An action is already pending.
                return;
            }
        }
        // Nothing is sent when the server cannot take the payload. render then shows the
        // "unavailable" message instead of loading forever.
        if (!ClientPlayNetworking.canSend(HordeMenuActionPayload.ID)) {
            return;
        }
        HordeMenuState.Partner partner = partner();
        // Falls back to the remembered id before the first state, when there is no partner list
        // yet.
        String partnerId = partner == null ? rememberedPartner : partner.id;
        // The coop tab supplies its own offset, and prefetch names the block it found missing.
        // Elsewhere the row at targetScrollY is rounded down to a multiple of 64: a target of 2000
        // pixels is row 74, which asks for the block starting at 64.
        int offset = tab == coopTab() ? coop.requestOffset()
                : prefetchOffset >= 0 ? prefetchOffset : (int) (targetScrollY / ROW_HEIGHT) / 64 * 64;
        // A fresh id for every send. Only the answer echoing this id is applied by update.
        requestId = ++sequence;
        lastRequest = System.currentTimeMillis();
        awaiting = true;
        awaitingRead = read;
        // The payload carries the full context of the page, including partner, scope, search,
        // offsets, zone, coop settings and the board filter, so the server can answer any action
        // from it alone.
        ClientPlayNetworking.send(new HordeMenuActionPayload(requestId, action,
                partnerId == null ? "" : partnerId, SCOPES[scope], searchValue, offset, rewardOffset, reward,
                rememberedZone, coop.teamSize(), coop.board(), boardFilter()));
    }

    /** The coop tab's request plumbing. */
    void coopRequest(String action, String searchValue, String reward) {
        // Note the argument order: the coop page passes the search before the reward, and this
        // swaps them for request.
        request(action, reward, searchValue);
    }

    // ─── Cosmetics ────────────────────────────────────────────────────

    /** Equips a skin for the shown partner. */
    void wearSkin(String skin) {
        // Skin actions send the skin id in the reward field. The partner travels with every
        // request as usual.
        request("skin_wear", skin);
    }

    /** Buys a skin. */
    void buySkin(String skin) {
        request("skin_buy", skin);
    }

    /** Gifts a skin. */
    void giftSkin(String skin) {
        request("skin_gift", skin);
    }

    /** The skin pack, or null without state. */
    HordeMenuState.Pack skinPack() {
        // The pack, the currency and the balance below all read from the last applied state.
        // skinBalance returns -1 without state.
        return state == null ? null : state.pack;
    }

    /** Opens the skin pack's article in the boutique. */
    void openPack() {
        HordeMenuState.Pack pack = skinPack();
        // Nothing happens when the state has no pack.
        if (pack != null) {
            BoutiqueScreen.requestOpen(pack.category, pack.article);
        }
    }

    String skinCurrency() {
        return state == null || state.skinCurrency == null ? "" : state.skinCurrency;
    }

    long skinBalance() {
        return state == null ? -1L : state.skinBalance;
    }

    private boolean skinsOpen() {
        // The skin window only counts as open while there is a partner to show it for. Input and
        // tooltips check this rather than skins.isOpen alone.
        return skins.isOpen() && partner() != null;
    }

    // ─── The progress page ────────────────────────────────────────────

    /** The progress page's request plumbing. */
    void progressRequest(String action, String argument) {
        // The sound plays even when request drops the call because another action is pending.
        request(action, argument);
        sound();
    }

    /** The id of the shown zone, or empty. */
    String coopZone() {
        HordeMenuState.Zone zone = zone();
        return zone == null ? "" : zone.id;
    }

    /** Moves to the next or previous zone and refreshes. */
    void cycleCoopZone(int direction) {
        // The new zone only reaches the server through the refresh, which carries rememberedZone.
        cycleZone(direction);
        request("refresh", "");
    }

    /** The shown partner, if any. */
    HordeMenuState.Partner currentPartner() {
        return partner();
    }

    /** Moves to the next or previous partner and refreshes. */
    void cyclePartner(int direction) {
        // The refresh carries the new partner id to the server.
        cycle(direction);
        request("refresh", "");
    }

    /** Switches the board scope and reloads the board. */
    void setScope(int index) {
        // Choosing the current scope does nothing. Otherwise the cached windows and scroll are
        // reset and the total is cleared so the board shows loading. Only the board of the current
        // tab is asked for, unlike the scope buttons in boardClicked, which also queue a refresh.
        if (scope == index) {
            return;
        }
        scope = index;
        resetLeaderboard();
        if (state != null) {
            state.total = 0;
        }
        coop.resetBoard();
        request(tab == coopTab() ? "coop_board" : "leaderboard", "");
    }

    /**
     * Called at the start of every render. In order, it applies a matching answer, recovers from a
     * stalled request, sends any queued read, schedules the periodic refresh, eases both scroll
     * positions and lets the board tabs prefetch missing rows.
     */
    private void update() {
        long now = System.currentTimeMillis();
        // Applies the stored answer once, and only if it belongs to the last request sent.
        if (received != null && received.requestId == requestId && appliedRequest != requestId) {
            appliedRequest = requestId;
            awaiting = false;
            // The answer's boardEcho names the scope, search and filters it was computed for. If
            // they changed while the request was in flight, its board rows and totals belong to
            // another board and are not taken.
            boolean currentBoard = boardEcho().equals(received.boardEcho);
            // A coop-board answer only merges its board into the existing state, through
            // HordeCoopPage.mergeBoard.
            if (received.coopBoardOnly && state != null) {
                HordeCoopPage.mergeBoard(state, received);
            } else if (received.leaderboardOnly && state != null) {
                if (currentBoard) {
                    state.total = received.total;
                    state.self = received.self;
                }
            } else {
                boolean first = state == null;
                // A full refresh whose board is stale keeps the current board's total and self, so
                // the count and footer row do not jump to another filter's values.
                if (!currentBoard && !first) {
                    received.total = state.total;
                    received.self = state.self;
                }
                state = received;
                lastFullRefresh = now;
                // Re-runs the partner choice on the first state, or when the index now points at a
                // different id than the remembered one, for example after the list reordered.
                if (first || !rememberedPartner.equals(currentPartnerId())) {
                    selectRemembered();
                }
            }
            // Only error-free answers for the current solo or team board fill the row cache, keyed
            // by the offset the server answered for.
            if (received.error.isEmpty() && !received.coopBoardOnly && currentBoard) {
                windows.put(received.offset, new Window(received.rows, now));
                // Removes the least recently used window until at most eight remain. This works
                // because the map is access-ordered.
                while (windows.size() > 8) {
                    windows.remove(windows.keySet().iterator().next());
                }
            }
            if (received.error.isEmpty()) {
                // The coop page keeps its own copy of error-free answers, with the time they
                // arrived.
                coop.cache(received, now);
            }
        }
        // After eight seconds without an answer the request is given up and a refresh is queued.
        // That refresh is sent just below with a new id, so a late answer to the old request is
        // never applied.
        if (awaiting && now - lastRequest > 8000L) {
            awaiting = false;
            queued = "refresh";
        }
        if (!awaiting && queued != null) {
            String next = queued;
            queued = null;
            request(next, "");
        }
        // Refreshes every 2.5 s while the coop page reports itself busy or while the play tab
        // follows a host's map, otherwise every 5 s. Requiring 600 ms since the last request keeps
        // the refresh from crowding out answers the user just asked for.
        long refreshEvery = ((tab == coopTab() && coop.busy(state)) || (tab == 0 && hostZone() != null)) ? 2500L
                : 5000L;
        if (!awaiting && now - lastFullRefresh > refreshEvery && now - lastRequest > 600L) {
            request("refresh", "");
        }
        // Frame delta in seconds, capped at 0.1 so a stall does not jump the scroll. The first
        // frame uses 0.
        double dt = lastFrame == 0L ? 0.0 : Math.min(0.1, (now - lastFrame) / 1000.0);
        lastFrame = now;
        // Exponential easing: each frame covers 1 - e^(-18·dt) of the remaining gap. At 60 fps (dt
        // ≈ 0.0167) that is about 26% of the gap, and the position snaps to the target once within
        // 0.05 px.
        scrollY += (targetScrollY - scrollY) * (1.0 - Math.exp(-18.0 * dt));
        if (Math.abs(targetScrollY - scrollY) < 0.05) {
            scrollY = targetScrollY;
        }
        pickerScroll += (pickerScrollTarget - pickerScroll) * (1.0 - Math.exp(-18.0 * dt));
        if (Math.abs(pickerScrollTarget - pickerScroll) < 0.05) {
            pickerScroll = pickerScrollTarget;
        }
        // Both board tabs prefetch only when nothing is pending and no request went out in the
        // last 250 ms.
        if (tab == 1 && !awaiting && state != null && state.error.isEmpty() && now - lastRequest > 250L) {
            prefetch(now);
        }
        if (tab == coopTab() && !awaiting && state != null && state.error.isEmpty() && now - lastRequest > 250L) {
            coop.prefetch(now);
        }
    }

    /**
     * Empty string when there is no partner, matching how rememberedPartner is compared.
     */
    private String currentPartnerId() {
        HordeMenuState.Partner partner = partner();
        return partner == null ? "" : partner.id;
    }

    /**
     * The shown zone: the host's while in someone else's lobby, otherwise the remembered
     * one, the server's selection, or the first zone.
     */
    private HordeMenuState.Zone zone() {
        if (state == null || state.zones.isEmpty()) {
            return null;
        }
        HordeMenuState.Zone host = hostZone();
        if (host != null) {
            return host;
        }
        for (HordeMenuState.Zone zone : state.zones) {
            if (zone.id.equals(rememberedZone)) {
                return zone;
            }
        }
        for (HordeMenuState.Zone zone : state.zones) {
            if (zone.id.equals(state.selectedZone)) {
                rememberedZone = zone.id;
                return zone;
            }
        }
        rememberedZone = state.zones.getFirst().id;
        return state.zones.getFirst();
    }

    /** The host's chosen map while this player stands in someone else's lobby. */
    private HordeMenuState.Zone hostZone() {
        // Null when there is no lobby, when this player hosts it, when the lobby has no map yet,
        // or when its map is not in this player's zone list.
        HordeMenuState.Lobby lobby = state == null || state.coop == null ? null : state.coop.lobby;
        if (lobby == null || lobby.host || lobby.zone == null || lobby.zone.isEmpty()) {
            return null;
        }
        for (HordeMenuState.Zone zone : state.zones) {
            if (zone.id.equals(lobby.zone)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Wraps around with floorMod. With five zones, stepping back from the first (index 0) picks
     * index 4.
     */
    private void cycleZone(int direction) {
        HordeMenuState.Zone zone = zone();
        if (zone == null) {
            return;
        }
        int index = Math.floorMod(state.zones.indexOf(zone) + direction, state.zones.size());
        rememberedZone = state.zones.get(index).id;
        sound();
    }

    /**
     * Assumes state is set, as its callers check that a zone exists. Only an idle host's change is
     * pushed at once, so the lobby sees the new map. Otherwise the zone travels with the next
     * request.
     */
    private void pickZone(int direction) {
        cycleZone(direction);
        HordeMenuState.Lobby lobby = state.coop == null ? null : state.coop.lobby;
        if (lobby != null && lobby.host && !lobby.inRun) {
            request("refresh", "");
        }
    }

    /**
     * First index of the seven-slot strip, placing the chosen partner fourth where possible. With
     * 20 partners, index 10 starts the strip at 7, index 1 at 0, and index 19 at 13. With fewer
     * than seven partners it stays at 0.
     */
    private int stripStart() {
        return Math.max(0, Math.min(state.partners.size() - 7, partnerIndex - 3));
    }

    private static class_1799 pokedex() {
        // Looked up once by the id cobblemon:pokedex_red and kept in the static field.
        if (pokedex == null) {
            pokedex = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "pokedex_red")));
        }
        return pokedex;
    }

    /** Why a locked partner is locked. */
    private static class_2561 lockText(HordeMenuState.Partner partner) {
        if (partner.feat != null) {
            return featText(partner.feat, false);
        }
        if (!partner.capture) {
            return class_2561.method_43469(partner.lockKey, partner.lockArgs.toArray());
        }
        if (partner.captureZones.isEmpty()) {
            return HordeGui.t("locked_capture_anywhere");
        }
        class_5250 zones = class_2561.method_43473();
        for (int i = 0; i < partner.captureZones.size(); i++) {
            if (i > 0) {
                zones.method_27693(", ");
            }
            zones.method_10852(HordeGuide.zoneName(partner.captureZones.get(i)));
        }
        return HordeGui.t("locked_capture", zones);
    }

    /** What a feat requirement demands; brief uses the short keys. */
    private static class_2561 featText(HordeMenuState.Feat feat, boolean brief) {
        String base = brief ? "locked_feat_short." : "locked_feat.";
        boolean ready = feat.have >= feat.need;
        return switch (feat.kind) {
            case "map" -> ready
                    ? HordeGui.t(base + "map_ready", HordeGuide.zoneName(feat.zone), feat.minutes)
                    : HordeGui.t(base + "map", HordeGuide.zoneName(feat.zone), feat.have, feat.need,
                    feat.minutes);
            case "dex" -> ready ? HordeGui.t(base + "dex_ready", feat.minutes)
                    : HordeGui.t(base + "dex", feat.have, feat.need, feat.minutes);
            default -> HordeGui.t(base + feat.kind, feat.have, feat.need);
        };
    }

    /** Centered text wrapped to the width, at most max lines. */
    private static void centerWrapped(class_332 c, class_2561 text, float x, float y, float width, float scale, int color, int max) {
        // Wraps at width / scale, so the lines fit the width once scaled. Lines are spaced 10 ×
        // scale apart, and any past max are dropped.
        List<class_5348> lines = HordeGui.font().method_27527()
                .method_27495(text, (int) (width / scale), class_2583.field_24360);
        for (int i = 0; i < Math.min(max, lines.size()); i++) {
            HordeGui.center(c, class_2561.method_43470(lines.get(i).getString()), x, y + i * 10 * scale, width, scale, color);
        }
    }

    /** The detail line of a zone: its lock, its wild species, or its best time. */
    private static class_2561 zoneDetail(HordeMenuState.Zone zone) {
        if (!zone.unlocked) {
            if (zone.needMinutes > 0) {
                return zone.needZone.isEmpty()
                        ? HordeGui.t("zone.need_minutes", zone.needMinutes)
                        : HordeGui.t("zone.need_zone", zone.needMinutes, HordeGuide.zoneName(zone.needZone));
            }
            if (!zone.needBoss.isEmpty()) {
                return HordeGui.t("zone.need_boss", HordeGui.species(zone.needBoss));
            }
            return HordeGui.t(zone.needPermission ? "zone.need_permission" : "locked_short");
        }
        if (!zone.wild.isEmpty()) {
            class_5250 names = class_2561.method_43473();
            for (int i = 0; i < Math.min(3, zone.wild.size()); i++) {
                if (i > 0) {
                    names.method_27693(", ");
                }
                names.method_10852(HordeGui.species(zone.wild.get(i)));
            }
            return HordeGui.t("zone.wild", names);
        }
        return zone.bestTicks > 0L ? HordeGui.t("zone.best", HordeGui.time(zone.bestTicks)) : HordeGui.t("zone.new");
    }

    private void selectRemembered() {
        // Prefers the remembered partner, else the server's selection. If several entries share
        // the id the last one wins, and if none matches partnerIndex is kept and clamped by
        // partner(). Afterwards rememberedPartner always names the partner actually shown.
        String wanted = rememberedPartner.isEmpty() ? state.selectedPartner : rememberedPartner;
        for (int i = 0; i < state.partners.size(); i++) {
            if (state.partners.get(i).id.equals(wanted)) {
                partnerIndex = i;
            }
        }
        HordeMenuState.Partner partner = partner();
        if (partner != null) {
            rememberedPartner = partner.id;
        }
    }

    /**
     * With nothing cached it asks for the board at most once a second. Otherwise it checks three
     * rows (the top visible row, eight below it, and eight below the scroll target), and the first
     * one within the total whose 64-row window is missing or older than 15 s triggers a single
     * leaderboard request.
     */
    private void prefetch(long now) {
        if (windows.isEmpty()) {
            if (now - lastRequest > 1000L) {
                request("leaderboard", "");
            }
            return;
        }
        int first = (int) (scrollY / ROW_HEIGHT);
        // For example, at scrollY 1700 the rows are 62 and 70, both probed in the window starting
        // at 64. The request asks for the block of the first probed row found missing or stale.
        for (int row : new int[] { first, first + 8, (int) (targetScrollY / ROW_HEIGHT) + 8 }) {
            if (row >= state.total) {
                continue;
            }
            int start = row / 64 * 64;
            Window window = windows.get(start);
            if (window == null || now - window.loadedAt() > 15_000L) {
                // Keeps the target non-negative so the offset computed in request is never
                // negative.
                targetScrollY = Math.max(targetScrollY, 0.0);
                prefetchOffset = start;
                request("leaderboard", "");
                prefetchOffset = -1;
                return;
            }
        }
    }

    /**
     * Null while the row's window has not arrived, or when the index falls past the rows the
     * server returned for that window, as in the last partial block.
     */
    private HordeMenuState.Row cachedRow(int index) {
        int start = index / 64 * 64;
        Window window = windows.get(start);
        return window == null || index - start >= window.rows().size() ? null : window.rows().get(index - start);
    }

    // ─── Missions ─────────────────────────────────────────────────────

    /** Whether a quest, mission or chest is waiting to be claimed. */
    private static boolean missionsToClaim(HordeProgressState progress) {
        if (progress == null || !progress.enabled) {
            return false;
        }
        if (HordeProgressPage.questsWaiting(progress)) {
            return true;
        }
        if (!progress.missionsEnabled) {
            return false;
        }
        for (HordeProgressState.Period period : List.of(progress.daily, progress.weekly)) {
            if (period == null) {
                continue;
            }
            if (period.chestReady && !period.chestOpen) {
                return true;
            }
            for (HordeProgressState.Mission mission : period.missions) {
                if (mission.complete && !mission.claimed) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws one frame. After update it draws the tab strip and header, an error or loading panel
     * if there is no usable state, the active tab, then any overlay on top. Overlays whose tab
     * changed or whose list emptied are closed before drawing.
     */
    public void render(class_332 c, int mx, int my) {
        update();
        models.beginFrame();
        // While any overlay is open the page underneath gets hover coordinates far off-screen, so
        // nothing beneath lights up.
        boolean covered = popup || picker || mapPicker || skins.isOpen() || coop.hasPopup();
        int hx = covered ? -10_000 : mx;
        int hy = covered ? -10_000 : my;
        int[] shown = shownTabs();
        if (slot(shown, tab) < 0) {
            tab = 0; // the current tab is hidden
            popup = false;
        }
        int at = slot(shown, tab);
        // Tabs are drawn right to left so each one overlaps its right-hand neighbour. The selected
        // tab is then drawn again on top of both its neighbours.
        for (int s = shown.length - 1; s >= 0; s--) {
            boolean selected = s == at || HordeGui.inside(hx, hy, 80 + s * 82, 0.0F, 104.0F, 26.0F);
            common(c, selected ? "global/menu_button_top_hover.png" : "global/menu_button_top.png", 80 + s * 82, 0, 104, 26);
        }
        common(c, "global/menu_button_top_hover.png", 80 + at * 82, 0, 104, 26);
        for (int s = 0; s < shown.length; s++) {
            // The first tab and the selected one are fully visible, while the others are partly
            // covered by their left neighbour, and a tab followed by the selected one loses more
            // room on its right. A fully visible tab has 80.5 px for its label and a covered one
            // 70, and labels shrink to fit but never grow past 1.15.
            boolean whole = s == 0 || s == at;
            boolean nextOver = s + 1 == at;
            class_2561 text = HordeGui.t(tabKey(shown[s]));
            int width = Math.max(1, HordeGui.font().method_27525(text));
            float scale = Math.min(1.15F, ((nextOver ? 84 : 94) - (whole ? 9.5F : 20.0F) - 4.0F) / width);
            float middle = 80 + s * 82 + ((whole ? 7.5F : 18.0F) + (nextOver ? 86 : 96)) / 2.0F;
            HordeGui.label(c, text, middle - width * scale / 2.0F, 8.0F,
                    scale, s == at ? 0xFF333333 : 0xFF555555);
        }
        // Marks the missions tab while something can be claimed.
        int missions = slot(shown, Arrays.asList(TABS).indexOf("tab.missions"));
        if (missions >= 0 && state != null && missionsToClaim(state.progress)) {
            TrainerHubScreen.drawNewFeatureIndicator(c, 80 + missions * 82 + 76, -5);
        }
        HordeGui.label(c, HordeGui.t(tabKey(tab) + ".title"), 94.0F, 56.0F, 1.4F, -1);
        if (tab == 1) {
            HordeGui.art(c, "ranked_classement/ranked_search_slot.png", 450.0F, 51.0F, 250.0F, 26.0F);
            // The caret blinks by toggling every 500 ms. The hint shows only while the box is
            // empty and unfocused.
            HordeGui.fit(c, search.isEmpty() && !searchFocused ? HordeGui.t("search_hint")
                    : class_2561.method_43470(search + (searchFocused && System.currentTimeMillis() / 500L % 2L == 0L ? "_" : "")),
                    458.0F, 60.0F, 138.0F, 1.0F, 0xFFBBBBBB);
            HordeGui.art(c, "ranked_classement/ranked_search_button.png", 602.0F, 51.0F, 99.0F, 26.0F);
            HordeGui.center(c, HordeGui.t("search"), 606.0F, 59.0F, 90.0F, 1.0F, -1);
            if (state != null) {
                HordeGui.right(c, boardInfo(), 444.0F, 60.0F, 0.9F, 0xFFAAAAAA);
            }
        } else if (HordeProgressPage.owns(tab)) {
            progress.header(c, state, tab);
        } else {
            HordeGui.art(c, "ranked/ranked_slot_infos.png", 523.0F, 51.0F, 88.0F, 25.0F);
            HordeGui.art(c, "ranked/ranked_slot_infos.png", 613.0F, 51.0F, 88.0F, 25.0F);
            HordeGui.center(c, state == null ? class_2561.method_43470("—") : HordeGui.t("season_value", state.season),
                    527.0F, 59.0F, 80.0F, 0.9F, 0xFFAAAAAA);
            HordeGui.center(c, class_2561.method_43470(seasonTime()), 617.0F, 59.0F, 80.0F, 0.9F, -1);
        }
        // Without a usable state the page shows a single message and stops. "unavailable" when the
        // server cannot take requests, "loading" before the first state, otherwise the key
        // "error_" plus the server's error code.
        if (state == null || !state.error.isEmpty()) {
            HordeGui.art(c, "ranked_classement/ranked_background.png", 88.0F, 79.0F, 614.0F, 334.0F);
            String key = !ClientPlayNetworking.canSend(HordeMenuActionPayload.ID) ? "unavailable"
                    : state == null ? "loading" : "error_" + state.error;
            HordeGui.center(c, HordeGui.t(key), 104.0F, 222.0F, 580.0F, 1.2F, -1);
            return;
        }
        // Each overlay closes when the player has left the tab it belongs to or its list is now
        // empty. The map picker serving the play zone also closes once the zone may no longer be
        // changed.
        if (picker && (tab != (pickerForBoard ? 1 : 0) || state.partners.isEmpty())) {
            picker = false;
        }
        if (mapPicker && (tab != mapPickerTab || state.zones.isEmpty()
                || (!mapPickerForBoard && !zonePickable()))) {
            mapPicker = false;
        }
        if (skins.isOpen() && (tab != 0 || state.partners.isEmpty())) {
            skins.close();
        }
        // The play tab is hidden under the partner picker and the skin window. The board is hidden
        // only under the picker, which both tabs can open.
        if (tab == 0 && !picker && !skins.isOpen()) {
            play(c, hx, hy);
            progress.bagStrip(c, state, hx, hy);
        } else if (tab == 1) {
            if (!picker) {
                leaderboard(c, hx, hy);
            }
        } else if (tab == coopTab()) {
            // The coop page gets real mouse coordinates unless the map picker covers it, because
            // its own popups need hover.
            coop.render(c, state, mapPicker ? -10_000 : mx, mapPicker ? -10_000 : my, acting());
        } else if (HordeProgressPage.owns(tab)) {
            progress.render(c, state, tab, hx, hy, acting());
        } else if (tab != 0) {
            rewards(c, hx, hy);
        }
        // The rewards popup is drawn after the page, following the same flush-and-clear step that
        // play uses before its own overlays.
        if (popup) {
            c.method_51452();
            RenderSystem.clear(256, class_310.field_1703);
            popup(c, mx, my);
        }
        if (skins.isOpen()) {
            skins.render(c, partner(), mx, my, acting());
        } else if (picker) {
            picker(c, mx, my);
        } else if (mapPicker) {
            c.method_51452();
            RenderSystem.clear(256, class_310.field_1703);
            mapPicker(c, mx, my);
        }
    }

    /**
     * The play tab: partner card with model and arrows, stats and matchups, info rows, partner
     * strip, profile line, zone panel and the play button. A lock overlay replaces the skins
     * button when the partner is locked.
     */
    private void play(class_332 c, int mx, int my) {
        HordeMenuState.Partner partner = partner();
        HordeGui.art(c, "ranked/ranked_background_infos.png", 88.0F, 79.0F, 304.0F, 202.0F);
        HordeGui.art(c, "ranked/ranked_background_stats.png", 396.0F, 79.0F, 306.0F, 202.0F);
        HordeGui.art(c, "ranked/ranked_background_rank.png", 396.0F, 285.0F, 306.0F, 128.0F);
        if (partner == null) {
            return;
        }
        HordeGui.art(c, "ranked/ranked_slot_big_info.png", 101.0F, 88.0F, 278.0F, 25.0F);
        HordeGui.fit(c, HordeGui.species(partner.species), 107.0F, 96.0F, 138.0F, 1.15F, -1);
        typePills(c, partner, 248.0F, 96.0F);
        // The partner's one-based position in the list, e.g. "4/27".
        HordeGui.right(c, class_2561.method_43470((partnerIndex + 1) + "/" + state.partners.size()), 371.0F, 96.0F, 0.9F, 0xFFAAAAAA);
        models.draw(c, partner.species, partner.aspects, 170.0F, 112.0F, 140, 325.0F);
        boolean leftHover = HordeGui.inside(mx, my, 100.0F, 170.0F, 26.0F, 34.0F);
        boolean rightHover = HordeGui.inside(mx, my, 354.0F, 170.0F, 26.0F, 34.0F);
        arrow(c, 100.0F, 170.0F, false, leftHover);
        arrow(c, 354.0F, 170.0F, true, rightHover);
        c.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
        if (!partner.unlocked) {
            c.method_25294(91, 116, 389, 278, 0x99000000);
            HordeGui.center(c, HordeGui.t("locked"), 104.0F, 186.0F, 272.0F, 1.4F, -1351070);
            centerWrapped(c, lockText(partner), 104.0F, 204.0F, 272.0F, 0.9F, -1, 3);
        }
        if (partner.unlocked) {
            skinsButton(c, partner, 101.0F, 206.0F, 66.0F, mx, my);
        }
        statBlock(c, partner);
        matchUps(c, partner);
        // A known move's colour is made opaque by setting the alpha byte. An unknown move shows in
        // white.
        HordeCatalog.Upgrade move = HordeCatalog.get(partner.move);
        info(c, HordeGui.t("info.move"), HordeGui.upgradeName(partner.move), INFO_X, infoY(0),
                move == null ? 0xFFFFFFFF : 0xFF000000 | move.color());
        HordeGui.upgradeIcon(c, partner.move, 658.0F, infoY(0) + 3, 16.0F);
        info(c, HordeGui.t("info.bonus"), bonus(partner), INFO_X, infoY(1), -7679446);
        info(c, HordeGui.t(partner.mapForms.isEmpty() ? "info.evolutions" : "info.evolution_on_map"), evolutions(partner), INFO_X, infoY(2), -10035731);
        info(c, HordeGui.t("info.partner_best"),
                class_2561.method_43470(partner.bestTicks > 0L ? HordeGui.time(partner.bestTicks) : "—"),
                INFO_X, infoY(3), -725865);
        movesRow(c, partner);
        // The "all partners" button sits to the right of the strip and shows the total partner
        // count.
        int first = stripStart();
        float all = 351.0F;
        boolean allHover = HordeGui.inside(mx, my, all, 286.0F, 34.0F, 34.0F);
        if (allHover) {
            c.method_25294((int) all - 1, 285, (int) all + 35, 321, 0xFFFFFFFF);
        }
        HordeGui.itemSlot(c, all, 286.0F, 34.0F, 34.0F, -6625038);
        HordeGui.item(c, pokedex(), all + 9.0F, 288.0F, 16.0F);
        HordeGui.center(c, class_2561.method_43470(Integer.toString(state.partners.size())), all + 2.0F, 307.0F, 30.0F, 0.8F,
                allHover ? 0xFFFFFFFF : -15847886);
        // Because stripStart never exceeds size - 7, first + slot stays inside the list for every
        // drawn slot.
        for (int slot = 0; slot < Math.min(7, state.partners.size()); slot++) {
            int i = first + slot;
            HordeMenuState.Partner entry = state.partners.get(i);
            float x = 92 + slot * 37;
            float y = 286.0F;
            if (i == partnerIndex) {
                c.method_25294((int) x - 1, (int) y - 1, (int) x + 35, (int) y + 35, -10035731);
            }
            HordeGui.itemSlot(c, x, y, 34.0F, 34.0F, entry.unlocked ? -1 : -7566196);
            models.draw(c, entry.species, entry.aspects, x + 1.0F, y + 1.0F, 32, 325.0F, entry.unlocked ? 1.0F : 0.0F);
            if (!entry.unlocked) {
                lockBadge(c, entry, x + 34.0F, y);
            } else if (!entry.skin.isEmpty()) {
                skinBadge(c, x + 2.0F, y + 2.0F);
            }
            matchupMark(c, entry, x + 28.0F, y + 28.0F);
        }
        // state.profile is used without a null check, so the server is expected to always send a
        // profile.
        HordeMenuState.Zone zone = zone();
        HordeMenuState.Profile profile = state.profile;
        c.method_25294(90, 326, 390, 352, -14079703);
        HordeGui.center(c, HordeGui.t("info.season_best").method_27661()
                        .method_10852(class_2561.method_43470(": " + (profile.bestSeason > 0L
                                ? HordeGui.time(profile.bestSeason) + (profile.rankSeason > 0 ? " #" + profile.rankSeason : "")
                                : "—")))
                        .method_10852(class_2561.method_43470("   ·   "))
                        .method_10852(HordeGui.t("info.all_best"))
                        .method_10852(class_2561.method_43470(": " + (profile.bestAll > 0L ? HordeGui.time(profile.bestAll) : "—"))),
                94.0F, 330.0F, 292.0F, 0.75F, -1);
        HordeGui.center(c, HordeGui.t("info.runs").method_27661()
                        .method_10852(class_2561.method_43470(": " + profile.runs + " / " + profile.totalKills + " K.O.")),
                94.0F, 341.0F, 292.0F, 0.75F, 0xFFAAAAAA);
        mapPanel(c, zone, mx, my);
        HordeMenuState.Lobby group = group();
        // A non-host member sees a greyed button that sends them to the coop tab instead of
        // starting a run.
        if (group != null && !group.host) {
            // Only the host starts a group run.
            boolean hover = HordeGui.inside(mx, my, 90.0F, 353.0F, 300.0F, 48.0F);
            HordeGui.art(c, "ranked/button_ranked_play.png", 90.0F, 353.0F, 300.0F, 48.0F);
            c.method_25294(91, 354, 389, 400, hover ? 0x99000000 : 0xB0000000);
            HordeGui.center(c, HordeGui.t(group.inRun ? "button.group_in_run" : "button.host_only"),
                    99.0F, 362.0F, 282.0F, 1.25F, -1);
            HordeGui.center(c, HordeGui.t("button.host_only_hint"), 99.0F, 381.0F, 282.0F, 0.85F,
                    hover ? -10035731 : 0xFFAAAAAA);
            return;
        }
        // The same conditions, plus no pending action, are checked again in mouseClicked before a
        // start is sent.
        boolean canPlay = state.enabled && !state.inRun && partner.unlocked
                && (zone == null || zone.unlocked) && (group == null || !group.inRun);
        boolean hover = canPlay && HordeGui.inside(mx, my, 90.0F, 353.0F, 300.0F, 48.0F);
        HordeGui.art(c, "ranked/button_ranked_play" + (hover ? "_hover" : "") + ".png", 90.0F, 353.0F, 300.0F, 48.0F);
        // The label shows the first match: a pending action, the player already in a run, a group
        // run with its member count, otherwise a plain play.
        class_2561 label = acting() ? HordeGui.t("loading")
                : state.inRun ? HordeGui.t("button.in_run")
                : group != null ? HordeGui.t("button.play_group", group.members.size())
                : HordeGui.t("button.play");
        HordeGui.center(c, label, 99.0F, 370.0F, 282.0F, 1.5F, -1);
        if (!canPlay) {
            c.method_25294(91, 354, 389, 400, 0x88000000);
        }
    }

    /** The skins button, shown only when the partner has more than one skin. */
    private void skinsButton(class_332 c, HordeMenuState.Partner partner, float x, float y, float w, int mx, int my) {
        if (partner.skins.size() <= 1) {
            return;
        }
        boolean hover = HordeGui.inside(mx, my, x, y, w, 26.0F);
        HordeGui.art(c, "ranked_classement/ranked_nav" + (hover ? "_active" : "") + ".png", x, y, w, 26.0F);
        HordeGui.center(c, HordeGui.t("skins.button", partner.skins.size()), x + 4.0F, y + 9.0F, w - 8.0F, 1.0F,
                hover ? -1 : partner.skin.isEmpty() ? 0xFFAAAAAA : -18866);
    }

    /** A star marking a partner that wears a skin. */
    private static void skinBadge(class_332 c, float x, float y) {
        // Pushed forward in depth so the star draws over the partner model beneath it.
        c.method_51448().method_22903();
        c.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        HordeGui.label(c, class_2561.method_43470("★"), x, y, 0.85F, -18866);
        c.method_51448().method_22909();
    }

    /** The player's lobby once it has at least two members. */
    private HordeMenuState.Lobby group() {
        HordeMenuState.Lobby lobby = state == null || state.coop == null ? null : state.coop.lobby;
        return lobby == null || lobby.members.size() < 2 ? null : lobby;
    }

    // ═════════════════════════════════════════════════════════════════
    //  The partner picker, used to pick the partner to play or to filter the board.
    // ═════════════════════════════════════════════════════════════════

    private static final String[] PICK_FILTERS = { "all", "unlocked", "catch", "time" };
    private static final float WINDOW_X = 88.0F, WINDOW_Y = 79.0F, WINDOW_W = 614.0F, WINDOW_H = 334.0F;
    private static final float PICK_LEFT = 98.0F, PICK_RIGHT = 686.0F;
    private static final float HEADER_MIDDLE = 97.5F;
    private static final float CLOSE_X = 669.0F, CLOSE_Y = 84.0F;
    private static final float FILTER_Y = 124.0F, FILTER_W = 79.0F, FILTER_STEP = 82.0F;
    private static final float SEARCH_W = 251.5F, SEARCH_X = 434.5F;
    private static final float GUTTER_X = 693.5F, GUTTER_W = 6.5F, GUTTER_Y = 116.0F, GUTTER_H = 295.0F;
    /**
     * A 60 × 64 card on a 66 × 69 pitch leaves 6 and 5 px gaps, which pickerCellAt treats as no
     * card. Nine columns span 594 px, the width of the grid area it tests.
     */
    static final int PICK_CARD_W = 60, PICK_CARD_H = 64;
    private static final int PICK_COLUMNS = 9;
    private static final int PICK_STEP_X = 66, PICK_STEP_Y = 69, PICK_MODEL = 48;
    static final float PICK_CARD_STRIP = 13.0F;
    private static final float PICK_X = 98.0F, PICK_Y = 156.0F, PICK_VIEW_H = 202.0F;
    private static final float CARD_Y = 364.0F, CARD_H = 39.0F;
    private static final float CHOOSE_X = 581.0F, CHOOSE_Y = 370.5F;
    static final int CARD_OFF = -6513508;

    /**
     * Opening always focuses the search box and scrolls to the top. The filter and search text are
     * kept from last time.
     */
    private void openPicker(boolean forBoard) {
        picker = true;
        pickerForBoard = forBoard;
        pickerSearchFocused = true;
        pickerDragging = false;
        pickerClicked = -1;
        pickerResetScroll();
        sound();
    }

    /** What the picker is serving: the partner that runs, or the partner a board shows. */
    private int pickerSelected() {
        if (!pickerForBoard) {
            return partnerIndex;
        }
        for (int i = 0; i < state.partners.size(); i++) {
            if (state.partners.get(i).id.equals(boardPartner)) {
                return i;
            }
        }
        return -1;
    }

    private void closePicker() {
        picker = false;
        pickerSearchFocused = false;
        pickerDragging = false;
    }

    /**
     * Rows times the 69 px pitch, minus the last row's trailing 5 px gap, minus the 202 px view.
     * 40 partners make 5 rows, giving 345 - 5 - 202 = 138 px of scroll.
     */
    private double pickerMaxScroll() {
        int rows = (pickerList().size() + PICK_COLUMNS - 1) / PICK_COLUMNS;
        return Math.max(0.0F, rows * PICK_STEP_Y - (PICK_STEP_Y - PICK_CARD_H) - PICK_VIEW_H);
    }

    private void pickerResetScroll() {
        pickerScrollTarget = 0.0;
        pickerScroll = 0.0;
    }

    /**
     * The thumb takes the fraction of the gutter that the view is of the whole content, at least
     * 20 px. With 138 px of scroll that is 295 × 202 / 340 ≈ 175 px.
     */
    private float pickerThumb() {
        return (float) Math.max(20.0, GUTTER_H * PICK_VIEW_H / (PICK_VIEW_H + pickerMaxScroll()));
    }

    /**
     * Maps a thumb top position to a scroll offset and sets both current and target, so dragging
     * does not ease. With a 175 px thumb the travel is 120 px, and a thumb top 60 px into the
     * gutter scrolls to half of 138, about 69.
     */
    private void pickerDragTo(double top) {
        double travel = GUTTER_H - pickerThumb();
        pickerScroll = pickerScrollTarget = pickerMaxScroll()
                * Math.max(0.0, Math.min(1.0, (top - GUTTER_Y) / travel));
    }

    private int unlockedCount() {
        int n = 0;
        for (HordeMenuState.Partner partner : state.partners) {
            if (partner.unlocked) {
                n++;
            }
        }
        return n;
    }

    /** The filtered and searched partner indices, cached until the inputs change. */
    private List<Integer> pickerList() {
        if (state == null) {
            return List.of();
        }
        if (state == pickerShownState && pickerFilter == pickerShownFilter
                && pickerSearch.equals(pickerShownSearch)) {
            return pickerShown;
        }
        List<Integer> shown = new ArrayList<>();
        // An empty query keeps every partner the filter allows.
        String query = folded(pickerSearch.trim());
        for (int i = 0; i < state.partners.size(); i++) {
            HordeMenuState.Partner partner = state.partners.get(i);
            boolean kept = switch (pickerFilter) {
                case 1 -> partner.unlocked;
                case 2 -> !partner.unlocked && partner.capture;
                case 3 -> !partner.unlocked && !partner.capture;
                default -> true;
            };
            if (kept && (query.isEmpty() || named(partner, query))) {
                shown.add(i);
            }
        }
        pickerShownState = state;
        pickerShownFilter = pickerFilter;
        pickerShownSearch = pickerSearch;
        pickerShown = shown;
        return shown;
    }

    /**
     * Matches the id, the species' shown name, any stage name or any per-map form name, all
     * folded.
     */
    private static boolean named(HordeMenuState.Partner partner, String query) {
        if (folded(partner.id).contains(query)
                || folded(HordeGui.species(partner.species).getString()).contains(query)) {
            return true;
        }
        for (String stage : partner.stages) {
            if (folded(HordeGui.species(stage).getString()).contains(query)) {
                return true;
            }
        }
        for (HordeMenuState.MapForm form : partner.mapForms) {
            if (folded(HordeGui.species(form.species).getString()).contains(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decomposes accented letters, strips the combining marks and lowercases with the root locale,
     * so "Étoile" and "etoile" compare equal.
     */
    private static String folded(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The partner index under a screen position, or -1 outside a card. */
    private int pickerCellAt(double mx, double my) {
        if (!HordeGui.inside(mx, my, PICK_X, PICK_Y, 594.0F, PICK_VIEW_H)) {
            return -1;
        }
        double x = mx - PICK_X;
        double y = my - PICK_Y + pickerScroll;
        if (x % PICK_STEP_X >= PICK_CARD_W || y % PICK_STEP_Y >= PICK_CARD_H) {
            return -1;
        }
        int i = (int) (y / PICK_STEP_Y) * PICK_COLUMNS + (int) (x / PICK_STEP_X);
        List<Integer> shown = pickerList();
        return i < shown.size() ? shown.get(i) : -1;
    }

    /**
     * Draws the partner picker over a darkened screen: header with count and close cross, filter
     * tabs, search box, the card grid clipped to its view, a scroll bar when the content
     * overflows, and a detail strip below.
     */
    private void picker(class_332 c, int mx, int my) {
        pickerModels.beginFrame();
        c.method_25294(-2000, -2000, 3000, 3000, 0xAA000000);
        HordeGui.art(c, "ranked_recompenses/popup/popup_background_scroll.png", WINDOW_X, WINDOW_Y, WINDOW_W, WINDOW_H);
        // Title, count and close cross.
        class_2561 title = HordeGui.t(pickerForBoard ? "board.picker_title" : "picker.title");
        HordeGui.label(c, title, PICK_LEFT, HEADER_MIDDLE - 4.75F, 1.35F, 0xFFDDDDDD);
        HordeGui.label(c, HordeGui.t("picker.count", unlockedCount(), state.partners.size()),
                PICK_LEFT + HordeGui.font().method_27525(title) * 1.35F + 8.0F, HEADER_MIDDLE - 2.25F, 1.0F, -7679446);
        HordeGui.label(c, class_2561.method_43470("×"), CLOSE_X + 7.0F, CLOSE_Y + 4.0F, 2.0F,
                HordeGui.inside(mx, my, CLOSE_X, CLOSE_Y, 24.0F, 27.0F) ? -1 : 0xFFDDDDDD);
        // The filter tabs, then the search box on the same line.
        for (int i = PICK_FILTERS.length - 1; i >= 0; i--) {
            HordeGui.art(c, "ranked_classement/ranked_nav.png", PICK_LEFT + i * FILTER_STEP, FILTER_Y, FILTER_W, 26.0F);
        }
        for (int i = 0; i < PICK_FILTERS.length; i++) {
            if (pickerFilter == i || HordeGui.inside(mx, my, PICK_LEFT + i * FILTER_STEP, FILTER_Y, FILTER_W, 26.0F)) {
                HordeGui.art(c, "ranked_classement/ranked_nav_active.png", PICK_LEFT + i * FILTER_STEP, FILTER_Y, FILTER_W, 26.0F);
            }
        }
        for (int i = 0; i < PICK_FILTERS.length; i++) {
            HordeGui.center(c, HordeGui.t("picker.filter." + PICK_FILTERS[i]), PICK_LEFT + 4.0F + i * FILTER_STEP,
                    FILTER_Y + 9.0F, FILTER_W - 8.0F, 1.0F, pickerFilter == i ? -1 : 0xFFAAAAAA);
        }
        HordeGui.art(c, "ranked_classement/ranked_search_slot.png", SEARCH_X, FILTER_Y, SEARCH_W, 26.0F);
        boolean caret = pickerSearchFocused && System.currentTimeMillis() / 500L % 2L == 0L;
        HordeGui.fit(c, pickerSearch.isEmpty() && !caret
                        ? HordeGui.t("picker.search") : class_2561.method_43470(pickerSearch + (caret ? "_" : "")),
                SEARCH_X + 8.0F, FILTER_Y + 9.0F, SEARCH_W - 16.0F, 1.0F,
                pickerSearch.isEmpty() ? 0xFF888888 : 0xFFDDDDDD);
        // The grid of partner cards.
        List<Integer> shown = pickerList();
        // Clamped every frame, since a new filter or search may leave the list shorter than the
        // current scroll.
        double max = pickerMaxScroll();
        pickerScrollTarget = Math.min(max, pickerScrollTarget);
        pickerScroll = Math.min(max, pickerScroll);
        int hovered = pickerCellAt(mx, my);
        int selected = pickerSelected();
        // Only the rows that intersect the view are drawn, from the row at the scroll top to the
        // row at the view's bottom edge.
        int firstRow = (int) (pickerScroll / PICK_STEP_Y);
        int lastRow = (int) ((pickerScroll + PICK_VIEW_H) / PICK_STEP_Y);
        HordeGui.clip(c, PICK_X - 2.0F, PICK_Y - 2.0F, PICK_RIGHT - PICK_LEFT + 4.0F, PICK_VIEW_H + 4.0F);
        for (int i = firstRow * PICK_COLUMNS; i < shown.size() && i < (lastRow + 1) * PICK_COLUMNS; i++) {
            int index = shown.get(i);
            pickerCell(c, state.partners.get(index), PICK_X + (i % PICK_COLUMNS) * PICK_STEP_X,
                    (float) (PICK_Y + (i / PICK_COLUMNS) * PICK_STEP_Y - pickerScroll), index == selected, index == hovered);
        }
        c.method_44380();
        if (shown.isEmpty()) {
            HordeGui.center(c, HordeGui.t("picker.empty"), PICK_X, PICK_Y + 96.0F, PICK_RIGHT - PICK_LEFT, 1.1F, 0xFFAAAAAA);
        }
        if (max > 0.0) {
            float thumb = pickerThumb();
            HordeGui.art(c, "global/pagination/menu_scroll_bar.png", GUTTER_X,
                    (float) (GUTTER_Y + (GUTTER_H - thumb) * pickerScroll / max), GUTTER_W, thumb,
                    pickerDragging || HordeGui.inside(mx, my, GUTTER_X - 3.0F, GUTTER_Y, 11.5F, GUTTER_H)
                            ? -1 : 0xFFBFBFBF);
        }
        // The detail strip shows the hovered card, else the selected one.
        HordeMenuState.Partner shownPartner = onMap(state.partners.get(hovered >= 0 ? hovered
                : Math.max(0, Math.min(state.partners.size() - 1, selected >= 0 ? selected : partnerIndex))));
        pickerCard(c, shownPartner, mx, my);
    }

    /**
     * Texture coordinates that split the card and ring art into 4 columns and 6 rows. card passes
     * them to HordeGui.slices with matching screen edges, so the corners and name strip keep their
     * size while the middle stretches.
     */
    private static final class_2960 CARD_ART = HordeGui.texture("navigation/navigation_slot.png");
    private static final class_2960 CARD_RING_ART = HordeGui.texture("navigation/navigation_slot_hover.png");
    private static final int[] CARD_US = { 0, 16, 576, 592 };
    private static final int[] CARD_VS = { 0, 24, 95, 107, 147, 159 };
    private static final int[] RING_US = { 0, 20, 580, 600 };
    private static final int[] RING_VS = { 0, 28, 99, 111, 151, 167 };
    /**
     * The map picker grid: 4 rows and at least 5 columns of cards 7 px apart, filling MAPS_H.
     */
    private static final float MAPS_Y = 124.0F;
    private static final float MAPS_H = 279.0F;
    private static final float MAPS_GAP = 7.0F;
    private static final int MAPS_ROWS = 4, MAPS_MIN_COLUMNS = 5, MOSAIC_SLICES = 6;
    /**
     * Tints for map art at rest, for a locked map, and for a hovered locked map. Hovered or
     * selected open maps use plain white.
     */
    private static final int MAP_ART_REST = -3092272, MAP_ART_LOCKED = -10592674, MAP_ART_LOCKED_HOVER = -8355712;
    private static final float MAP_X = 404.0F;
    private static final float MAP_Y = 86.0F;
    private static final float MAP_W = 290.0F;
    private static final float MAP_H = 104.0F;
    private static final float ROSTER_X = 404.0F;
    private static final float PORTRAIT = 28.0F;
    private static final float PORTRAIT_STEP = 31.0F;
    private static final float ENEMY_ROW = 202.0F;
    private static final float BOSS_ROW = 242.0F;
    private static final int ENEMIES_SHOWN = 9;
    private static final int BOSSES_SHOWN = 4;
    private static final int SLOT_BOSS = -25958;
    private static final int SLOT_CATCH = -6625038;
    private static final int SLOT_LOCKED = -7566196;
    private static final float MATCHUP_SCALE = 0.75F;
    /**
     * Info rows on the play tab start at y 291 and step 24. Row 4 (MOVES_ROW) holds the move
     * icons.
     */
    private static final int INFO_X = 412, INFO_TOP = 291, INFO_STEP = 24;
    private static final int MOVES_ROW = 4;
    private static final int MOVE_ICON = 16;
    private static final int MOVE_STEP = 18;

    /** A partner card of the picker grid. */
    static void partnerCard(class_332 c, float x, float y, int tint, int outline) {
        card(c, x, y, PICK_CARD_W, PICK_CARD_H, tint, outline);
    }

    /** A card drawn from slices, with an optional outline ring around it. */
    static void card(class_332 c, float x, float y,
            float w, float h, int tint, int outline) {
        float right = x + w;
        float bottom = y + h;
        float strip = bottom - PICK_CARD_STRIP;
        if (outline != 0) {
            HordeGui.slices(c, CARD_RING_ART, 600, 167, RING_US, RING_VS,
                    new float[] { x - 2.0F, x + 8.0F, right - 8.0F, right + 2.0F },
                    new float[] { y - 2.0F, y + 12.0F, strip - 6.0F, strip, bottom - 6.0F, bottom + 2.0F },
                    outline);
        }
        HordeGui.slices(c, CARD_ART, 592, 159, CARD_US, CARD_VS,
                new float[] { x, x + 8.0F, right - 8.0F, right },
                new float[] { y, y + 12.0F, strip - 6.0F, strip, bottom - 6.0F, bottom }, tint);
    }

    /**
     * A selected card gets a blue ring, a hovered one white, otherwise none. The matchup mark only
     * shows when choosing a partner to play.
     */
    private void pickerCell(class_332 c, HordeMenuState.Partner entry, float x, float y, boolean selected, boolean hovered) {
        partnerCard(c, x, y, entry.unlocked ? -1 : CARD_OFF,
                selected ? -10035731 : hovered ? -1 : 0);
        pickerModels.draw(c, entry.species, entry.aspects, x + (PICK_CARD_W - PICK_MODEL) / 2.0F,
                y + 2.0F, PICK_MODEL, 325.0F, entry.unlocked ? 1.0F : 0.0F);
        HordeGui.center(c, HordeGui.species(entry.species), x + 3.0F, y + PICK_CARD_H - PICK_CARD_STRIP + 3.0F,
                PICK_CARD_W - 6.0F, 0.85F, entry.unlocked ? 0xFFFFFFFF : 0xFFAAAAAA);
        if (!entry.unlocked) {
            lockBadge(c, entry, x + PICK_CARD_W, y);
        } else if (!entry.skin.isEmpty()) {
            skinBadge(c, x + 4.0F, y + 4.0F);
        }
        if (!pickerForBoard) {
            matchupMark(c, entry, x + PICK_CARD_W - 8.0F, y + PICK_CARD_H - PICK_CARD_STRIP - 6.0F);
        }
    }

    /**
     * Pushed forward in depth to draw over the model. A feat shows have/need, or its minutes once
     * a map or dex feat is met. A capture lock shows the wild icon, a "locked_minutes" lock shows
     * its first argument, which must be a String, with "m", and anything else shows a padlock.
     */
    private static void lockBadge(class_332 c, HordeMenuState.Partner entry, float cardRight, float cardTop) {
        c.method_51448().method_22903();
        c.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        if (entry.feat != null) {
            boolean lasting = ("map".equals(entry.feat.kind) || "dex".equals(entry.feat.kind))
                    && entry.feat.have >= entry.feat.need;
            HordeGui.right(c, class_2561.method_43470(lasting
                    ? (entry.feat.minutes + "m") : (entry.feat.have + "/" + entry.feat.need)),
                    cardRight - 4.0F, cardTop + 4.0F, 0.75F, -725865);
        } else if (entry.capture) {
            HordeGui.item(c, HordeGuide.wildIcon(), cardRight - 14.0F, cardTop + 2.0F, 12.0F);
        } else if (entry.lockKey.endsWith("locked_minutes")) {
            HordeGui.right(c, class_2561.method_43470(entry.lockArgs.getFirst() + "m"),
                    cardRight - 4.0F, cardTop + 4.0F, 0.85F, -725865);
        } else {
            HordeGui.art(c, "talents/category/talent_lock_icon.png", cardRight - 11.0F, cardTop + 3.0F, 8.0F, 10.0F);
        }
        c.method_51448().method_22909();
    }

    /** The detail strip under the picker grid, with the choose button. */
    private void pickerCard(class_332 c, HordeMenuState.Partner partner, int mx, int my) {
        HordeGui.nine(c, HordeGui.texture("ranked_recompenses/popup/popup_rewards_saison.png"),
                PICK_LEFT, CARD_Y, PICK_RIGHT - PICK_LEFT, CARD_H, 1190, 73, 8, 0.5F, -1);
        pickerModels.draw(c, partner.species, partner.aspects, PICK_LEFT + 2.0F, CARD_Y + 1.0F, 37, 325.0F);
        // With the skins button the name, move and evolution boxes narrow.
        boolean skinsShown = !pickerForBoard && partner.skins.size() > 1;
        float nameW = skinsShown ? 132.0F : 172.0F;
        float moveX = skinsShown ? 280.0F : 320.0F;
        float moveW = skinsShown ? 124.0F : 144.0F;
        float evoX = skinsShown ? 412.0F : 472.0F;
        float evoW = skinsShown ? 70.0F : 100.0F;
        HordeGui.fit(c, HordeGui.species(partner.species), 140.0F, CARD_Y + 8.0F, nameW, 1.15F,
                partner.unlocked ? -1 : 0xFFAAAAAA);
        class_2561 how = partner.unlocked
                ? partner.bestTicks > 0L
                        ? HordeGui.t("picker.unlocked_best", HordeGui.time(partner.bestTicks))
                        : HordeGui.t("picker.unlocked")
                : (partner.feat != null ? featText(partner.feat, true) : lockText(partner));
        HordeGui.fit(c, how, 140.0F, CARD_Y + 23.0F, nameW, 0.8F,
                partner.unlocked ? -7679446 : -1351070);
        HordeCatalog.Upgrade move = HordeCatalog.get(partner.move);
        HordeGui.upgradeIcon(c, partner.move, moveX, CARD_Y + 6.0F, 12.0F);
        HordeGui.fit(c, HordeGui.upgradeName(partner.move), moveX + 16.0F, CARD_Y + 8.0F, moveW - 16.0F, 0.85F,
                move == null ? 0xFFFFFFFF : 0xFF000000 | move.color());
        HordeGui.fit(c, bonus(partner), moveX, CARD_Y + 23.0F, moveW, 0.85F, -7679446);
        HordeGui.fit(c, HordeGui.t("info.evolutions"), evoX, CARD_Y + 8.0F, evoW, 0.75F, 0xFFAAAAAA);
        HordeGui.fit(c, evolutions(partner), evoX, CARD_Y + 21.0F, evoW, 0.9F, -10035731);
        if (skinsShown) {
            skinsButton(c, partner, 488.0F, CHOOSE_Y, 86.0F, mx, my);
        }
        boolean hover = HordeGui.inside(mx, my, CHOOSE_X, CHOOSE_Y, 99.0F, 26.0F);
        HordeGui.art(c, "ranked_recompenses/popup/popup_button" + (hover ? "_hover" : "") + ".png",
                CHOOSE_X - (hover ? 2 : 0), CHOOSE_Y - (hover ? 2 : 0),
                hover ? 103.0F : 99.0F, hover ? 30.0F : 26.0F);
        HordeGui.center(c, HordeGui.t(pickerForBoard ? "board.all_partners" : "picker.choose"), CHOOSE_X + 4.0F,
                CHOOSE_Y + 8.0F, 90.0F, 1.2F, 0xFFFFFFFF);
    }

    /** The hovered card's name, lock or matchup, and base stats. */
    private List<class_2561> pickerTooltip(int mx, int my) {
        int index = pickerCellAt(mx, my);
        if (index < 0) {
            return List.of();
        }
        HordeMenuState.Partner entry = onMap(state.partners.get(index));
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGui.species(entry.species));
        if (!entry.unlocked) {
            lines.add(lockText(entry));
            return lines;
        }
        class_2561 matchup = pickerForBoard ? null : matchupLine(entry);
        if (matchup != null) {
            lines.add(matchup);
        }
        if (!entry.baseStats.isEmpty()) {
            lines.addAll(sheetLines(entry));
        }
        return lines;
    }

    /**
     * Every click is consumed. In order: closing (the cross, outside the window, or no state),
     * filter tabs, focusing the search box (any other click unfocuses it), the scroll gutter,
     * cards, then the choose and skins buttons.
     */
    private boolean pickerClicked(int mx, int my) {
        if (state == null || HordeGui.inside(mx, my, CLOSE_X, CLOSE_Y, 24.0F, 27.0F)
                || !HordeGui.inside(mx, my, WINDOW_X, WINDOW_Y, WINDOW_W, WINDOW_H)) {
            closePicker();
            sound();
            return true;
        }
        for (int i = 0; i < PICK_FILTERS.length; i++) {
            if (HordeGui.inside(mx, my, PICK_LEFT + i * FILTER_STEP, FILTER_Y, FILTER_W, 26.0F)) {
                pickerFilter = i;
                pickerResetScroll();
                sound();
                return true;
            }
        }
        pickerSearchFocused = HordeGui.inside(mx, my, SEARCH_X, FILTER_Y, SEARCH_W, 26.0F);
        if (pickerSearchFocused) {
            return true;
        }
        double max = pickerMaxScroll();
        if (max > 0.0 && HordeGui.inside(mx, my, GUTTER_X - 3.0F, GUTTER_Y, 11.5F, GUTTER_H)) {
            float thumb = pickerThumb();
            double top = GUTTER_Y + (GUTTER_H - thumb) * pickerScroll / max;
            // Grabbing the thumb keeps the pointer at the same point on it. Clicking elsewhere in
            // the gutter centres the thumb on the pointer.
            pickerDragOffset = my >= top && my < top + thumb ? my - top : thumb / 2.0F;
            pickerDragging = true;
            pickerDragTo(my - pickerDragOffset);
            return true;
        }
        int index = pickerCellAt(mx, my);
        // In board mode a card click sets the filter and closes the picker, and the choose button
        // clears the filter.
        if (pickerForBoard) {
            if (index >= 0) {
                pickBoardPartner(state.partners.get(index).id);
            } else if (HordeGui.inside(mx, my, CHOOSE_X, CHOOSE_Y, 99.0F, 26.0F)) {
                pickBoardPartner("");
            }
            return true;
        }
        if (index >= 0) {
            long now = System.currentTimeMillis();
            // Selecting a card changes partnerIndex at once. A second click on it within 400 ms
            // closes the picker.
            boolean twice = index == pickerClicked && now - pickerClickedAt < 400L;
            partnerIndex = index;
            rememberedPartner = state.partners.get(index).id;
            pickerClicked = index;
            pickerClickedAt = now;
            sound();
            if (twice) {
                closePicker();
            }
            return true;
        }
        if (HordeGui.inside(mx, my, CHOOSE_X, CHOOSE_Y, 99.0F, 26.0F)) {
            closePicker();
            sound();
        } else if (partner() != null && partner().skins.size() > 1
                && HordeGui.inside(mx, my, 488.0F, CHOOSE_Y, 86.0F, 26.0F)) {
            skins.open(partner());
        }
        return true;
    }

    /**
     * Arrow keys move through the filtered list in visible order, one card or one row (9) at a
     * time, stopping at the ends rather than wrapping. They do nothing in board mode. Typing keys
     * only act while the search box has focus.
     */
    private void pickerKey(int key) {
        if (key == 256 || key == 257 || key == 335) { // escape, enter, keypad enter
            closePicker();
            return;
        }
        int step = switch (key) {
            case 262 -> 1;  // right
            case 263 -> -1; // left
            case 264 -> PICK_COLUMNS;  // down
            case 265 -> -PICK_COLUMNS; // up
            default -> 0;
        };
        List<Integer> shown = pickerList();
        if (step != 0 && !shown.isEmpty() && !pickerForBoard) {
            int at = shown.indexOf(partnerIndex);
            // A selection outside the filtered list jumps to the first shown card.
            at = at < 0 ? 0 : Math.max(0, Math.min(shown.size() - 1, at + step));
            partnerIndex = shown.get(at);
            rememberedPartner = state.partners.get(partnerIndex).id;
            // Keeps the selected card in view.
            double top = (at / PICK_COLUMNS) * PICK_STEP_Y;
            double bottom = top + PICK_CARD_H;
            if (top < pickerScrollTarget) {
                pickerScrollTarget = top;
            }
            if (bottom > pickerScrollTarget + PICK_VIEW_H) {
                pickerScrollTarget = bottom - PICK_VIEW_H;
            }
        } else if (!pickerSearchFocused) {
            return;
        } else if (key == 259 && !pickerSearch.isEmpty()) { // backspace
            pickerSearch = pickerSearch.substring(0, pickerSearch.length() - 1);
            pickerResetScroll();
        } else if (key == 86 && class_437.method_25441()) { // ctrl+V
            String paste = class_310.method_1551().field_1774.method_1460()
                    .replaceAll("[\\p{Cntrl}]", "");
            // The paste is stripped of control characters and the search is cut to 24 characters,
            // the same limit charTyped applies.
            pickerSearch = (pickerSearch + paste).substring(0, Math.min(24, pickerSearch.length() + paste.length()));
            pickerResetScroll();
        }
    }

    // ═════════════════════════════════════════════════════════════════
    //  The map picker, used to pick the zone to play or to filter the board.
    // ═════════════════════════════════════════════════════════════════

    private int mapCells() {
        // The board picker adds an "all maps" cell at index 0, ahead of the zones.
        return state.zones.size() + (mapPickerForBoard ? 1 : 0);
    }

    private int mapColumns() {
        // Grows past 5 columns so all cells fit in 4 rows. 23 cells need ceil(23 / 4) = 6 columns.
        return Math.max(MAPS_MIN_COLUMNS, (mapCells() + MAPS_ROWS - 1) / MAPS_ROWS);
    }

    private float mapCardW() {
        // The 588 px grid width minus the gaps, shared equally. Five columns give (588 - 28) / 5 =
        // 112 px.
        return (PICK_RIGHT - PICK_LEFT - (mapColumns() - 1) * MAPS_GAP) / mapColumns();
    }

    private static float mapCardH() {
        // Four rows of 64.5 px with three 7 px gaps fill the 279 px grid height exactly.
        return 64.5F;
    }

    /** null is the board picker's "all maps" cell. */
    private HordeMenuState.Zone mapCellEntry(int cell) {
        // In board mode cell 0 is the "all maps" entry, so zone indices shift by one.
        int index = cell - (mapPickerForBoard ? 1 : 0);
        return index < 0 ? null : state.zones.get(index);
    }

    private String mapPickerSelected() {
        return mapPickerForBoard ? boardZone : coopZone();
    }

    /**
     * Rejects points in the gaps, past the last column, or past the last cell. With 112 px cards,
     * x 125 falls 6 px into column 1.
     */
    private int mapCellAt(double mx, double my) {
        if (!HordeGui.inside(mx, my, PICK_LEFT, MAPS_Y, PICK_RIGHT - PICK_LEFT, MAPS_H)) {
            return -1;
        }
        float w = mapCardW(), h = mapCardH();
        double x = mx - PICK_LEFT, y = my - MAPS_Y;
        int column = (int) (x / (w + MAPS_GAP));
        int row = (int) (y / (h + MAPS_GAP));
        if (column >= mapColumns() || x - column * (w + MAPS_GAP) >= w || y - row * (h + MAPS_GAP) >= h) {
            return -1;
        }
        int cell = row * mapColumns() + column;
        return cell < mapCells() ? cell : -1;
    }

    private void openMapPicker(boolean forBoard) {
        mapPicker = true;
        mapPickerForBoard = forBoard;
        // Remembering the tab lets render close the picker once the player switches away.
        mapPickerTab = tab;
        sound();
    }

    /** Opens the map picker when the zone may be changed. */
    void openZonePicker() {
        if (state == null || state.zones.isEmpty() || !zonePickable()) {
            return;
        }
        openMapPicker(false);
    }

    /**
     * Never while following a host's map. Outside the coop tab it is otherwise always allowed. On
     * the coop tab it is allowed only without a lobby or as a host not in a run.
     */
    private boolean zonePickable() {
        if (hostZone() != null) {
            return false;
        }
        HordeMenuState.Lobby lobby = state.coop == null ? null : state.coop.lobby;
        return tab != coopTab() || lobby == null || (lobby.host && !lobby.inRun);
    }

    private void pickBoardZone(String id) {
        mapPicker = false;
        // Choosing the current zone closes the picker without reloading the board.
        if (!id.equals(boardZone)) {
            boardZone = id;
            boardChanged();
        }
        sound();
    }

    /** Selects the zone to play, refreshing from the coop tab or for a hosted lobby. */
    private void pickPlayZone(String id) {
        mapPicker = false;
        sound();
        // Choosing the shown zone only closes the picker.
        if (id.equals(coopZone())) {
            return;
        }
        rememberedZone = id;
        HordeMenuState.Lobby lobby = state.coop == null ? null : state.coop.lobby;
        // The coop tab and an idle host push the change at once. Otherwise the new zone goes out
        // with the next request.
        if (mapPickerTab == coopTab() || (lobby != null && lobby.host && !lobby.inRun)) {
            request("refresh", "");
        }
    }

    /**
     * Draws the map picker: header with a zone count (unlocked out of total when choosing a zone
     * to play), close cross, and every cell. There is no scrolling, because the column count grows
     * instead.
     */
    private void mapPicker(class_332 c, int mx, int my) {
        c.method_25294(-2000, -2000, 3000, 3000, 0xAA000000);
        HordeGui.art(c, "ranked_recompenses/popup/popup_background_scroll.png", WINDOW_X, WINDOW_Y, WINDOW_W, WINDOW_H);
        class_2561 title = HordeGui.t(mapPickerForBoard ? "board.map_picker_title" : "map_picker.title");
        HordeGui.label(c, title, PICK_LEFT, HEADER_MIDDLE - 4.75F, 1.35F, 0xFFDDDDDD);
        float countX = PICK_LEFT + HordeGui.font().method_27525(title) * 1.35F + 8.0F;
        if (mapPickerForBoard) {
            HordeGui.label(c, HordeGui.t("board.map_count", state.zones.size()), countX, HEADER_MIDDLE - 2.25F, 1.0F, 0xFFAAAAAA);
        } else {
            HordeGui.label(c, HordeGui.t("map_picker.count",
                    state.zones.stream().filter(zone -> zone.unlocked).count(), state.zones.size()),
                    countX, HEADER_MIDDLE - 2.25F, 1.0F, -7679446);
        }
        HordeGui.label(c, class_2561.method_43470("×"), CLOSE_X + 7.0F, CLOSE_Y + 4.0F, 2.0F,
                HordeGui.inside(mx, my, CLOSE_X, CLOSE_Y, 24.0F, 27.0F) ? -1 : 0xFFDDDDDD);
        int hovered = mapCellAt(mx, my);
        int columns = mapColumns();
        float w = mapCardW(), h = mapCardH();
        for (int cell = 0; cell < mapCells(); cell++) {
            mapCell(c, cell, PICK_LEFT + (cell % columns) * (w + MAPS_GAP),
                    MAPS_Y + (cell / columns) * (h + MAPS_GAP), w, h, cell == hovered);
        }
    }

    private void mapCell(class_332 c, int cell, float x, float y, float w, float h, boolean hovered) {
        HordeMenuState.Zone entry = mapCellEntry(cell);
        String zone = entry == null ? "" : entry.id;
        // For the "all maps" cell the id is empty, so it is selected exactly when the board has no
        // zone filter.
        boolean selected = zone.equals(mapPickerSelected());
        // Locks only matter when choosing a zone to play. Any zone can filter the board.
        boolean locked = !mapPickerForBoard && entry != null && !entry.unlocked;
        card(c, x, y, w, h, locked ? CARD_OFF : -1,
                selected ? -10035731 : hovered ? -1 : 0);
        float strip = y + h - PICK_CARD_STRIP;
        float artX = x + 4.0F, artY = y + 4.0F, artW = w - 8.0F, artH = strip - 2.0F - artY;
        int tint = locked ? (hovered ? MAP_ART_LOCKED_HOVER : MAP_ART_LOCKED)
                : hovered || selected ? -1 : MAP_ART_REST;
        if (entry == null) {
            allMapsArt(c, artX, artY, artW, artH, tint);
        } else {
            mapArt(c, zone, artX, artY, artW, artH, tint);
        }
        HordeGui.center(c, entry == null ? HordeGui.t("board.all_maps") : HordeGuide.zoneName(zone),
                x + 3.0F, strip + 2.5F, w - 6.0F, 1.0F,
                selected ? -10035731 : locked ? 0xFFAAAAAA : 0xFFFFFFFF);
        if (entry == null) {
            return;
        }
        if (locked) {
            zoneLockBadge(c, entry, artX + artW, artY);
        } else if (entry.bestTicks > 0L) {
            class_2561 best = class_2561.method_43470(HordeGui.time(entry.bestTicks));
            float bestW = HordeGui.font().method_27525(best) * 0.75F + 6.0F;
            // A dark plate behind the best time, sized to the scaled text plus 6 px.
            c.method_25294((int) (artX + artW - bestW), (int) artY, (int) (artX + artW), (int) artY + 10, 0xB0101018);
            HordeGui.right(c, best, artX + artW - 3.0F, artY + 2.0F, 0.75F, -725865);
        }
        // The matchup verdict is shown only when choosing a zone to play.
        if (!mapPickerForBoard) {
            mapMatchup(c, entry, artX, artY + artH);
        }
    }

    /** The minutes a locked map still needs, or a lock icon. */
    private static void zoneLockBadge(class_332 c, HordeMenuState.Zone zone, float right, float top) {
        if (zone.needMinutes > 0) {
            class_2561 minutes = class_2561.method_43470(zone.needMinutes + "m");
            float w = HordeGui.font().method_27525(minutes) * 0.75F + 6.0F;
            c.method_25294((int) (right - w), (int) top, (int) right, (int) top + 10, 0xB0101018);
            HordeGui.right(c, minutes, right - 3.0F, top + 2.0F, 0.75F, -725865);
            return;
        }
        c.method_25294((int) right - 12, (int) top, (int) right, (int) top + 13, 0xB0101018);
        HordeGui.art(c, "talents/category/talent_lock_icon.png", right - 10.0F, top + 1.5F, 8.0F, 10.0F);
    }

    /**
     * Judged for the partner currently shown, not the hovered one. The label sits on a dark plate
     * with a one-pixel top line in the verdict colour.
     */
    private void mapMatchup(class_332 c, HordeMenuState.Zone zone, float left, float bottom) {
        char verdict = matchup(partner(), zone);
        if (verdict != '+' && verdict != '-') {
            return; // even or unknown verdicts are not marked
        }
        class_2561 name = verdictName(verdict);
        int color = verdictColor(verdict);
        float w = HordeGui.font().method_27525(name) * 0.7F + 15.0F;
        c.method_25294((int) left, (int) bottom - 10, (int) (left + w), (int) bottom, 0xB0101018);
        c.method_25294((int) left, (int) bottom - 10, (int) (left + w), (int) bottom - 9, color);
        verdictMark(c, verdict, (int) left + 6, (int) bottom - 4, color);
        HordeGui.label(c, name, left + 11.0F, bottom - 7.5F, 0.7F, color);
    }

    /** The zone art, cropped to the box without stretching. */
    private static void mapArt(class_332 c, String zone, float x, float y, float w, float h, int tint) {
        mapSlice(c, zone, x, y, w, h, w, 0.0F, tint);
    }

    /**
     * Cover-crop: one screen pixel takes min(texW / boxW, texH / h) texels, so the art fills the
     * box and is centred on the other axis. For 1024 × 512 art in a 280 × 60 box that is 3.657,
     * sampling 1024 × 219 texels from v ≈ 146. offset shifts u so a narrower slice shows the part
     * of the box's crop beneath it.
     */
    private static void mapSlice(class_332 c, String zone, float x, float y, float w, float h,
            float boxW, float offset, int tint) {
        String path = "horde_maps/" + zone + ".png";
        int[] size = HordeGui.textureSize(path);
        float texels = Math.min(size[0] / boxW, size[1] / h);
        float u = (size[0] - boxW * texels) / 2.0F + offset * texels;
        float v = (size[1] - h * texels) / 2.0F;
        HordeGui.sprite(c, HordeGui.texture(path), x, y, w, h, Math.round(u), Math.round(v),
                Math.round(w * texels), Math.round(h * texels), size[0], size[1], tint);
    }

    /** Slices of several zones' art side by side, for the "all maps" cell. */
    private void allMapsArt(class_332 c, float x, float y, float w, float h, int tint) {
        int slices = Math.min(MOSAIC_SLICES, state.zones.size());
        for (int i = 0; i < slices; i++) {
            float left = x + w * i / slices;
            float right = x + w * (i + 1) / slices;
            mapSlice(c, state.zones.get(i * state.zones.size() / slices).id, left, y, right - left, h, w, left - x, tint);
            if (i > 0) {
                c.method_25294(Math.round(left), (int) y, Math.round(left) + 1, (int) (y + h), 0xFF101018);
            }
        }
    }

    /** What keeps a zone locked. */
    private static List<class_2561> zoneLockLines(HordeMenuState.Zone zone) {
        List<class_2561> lines = new ArrayList<>();
        if (zone.needMinutes > 0) {
            lines.add(zone.needZone.isEmpty() ? HordeGui.t("zone.need_minutes", zone.needMinutes)
                    : HordeGui.t("zone.need_zone", zone.needMinutes, HordeGuide.zoneName(zone.needZone)));
        }
        if (!zone.needBoss.isEmpty()) {
            lines.add(HordeGui.t("zone.need_boss", HordeGui.species(zone.needBoss)));
        }
        if (zone.needPermission) {
            lines.add(HordeGui.t("zone.need_permission"));
        }
        return lines;
    }

    /**
     * The "all maps" cell has a one-line tooltip. A zone shows its lock reasons or its best time,
     * and in play mode the shown partner's verdict on it.
     */
    private List<class_2561> mapPickerTooltip(int mx, int my) {
        int cell = mapCellAt(mx, my);
        if (cell < 0) {
            return List.of();
        }
        HordeMenuState.Zone zone = mapCellEntry(cell);
        if (zone == null) {
            return List.of(HordeGui.t("board.all_maps"));
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGuide.zoneName(zone.id));
        if (!mapPickerForBoard && !zone.unlocked) {
            lines.add(HordeGui.t("locked").method_27661().method_27692(class_124.field_1061));
            lines.addAll(zoneLockLines(zone));
        } else {
            // The alpha byte is masked off because the text style colour takes RGB only.
            lines.add(bestText(zone).method_27661().method_54663((zone.bestTicks > 0L ? -725865 : -5592406) & 0xFFFFFF));
        }
        HordeMenuState.Partner partner = partner();
        char verdict = matchup(partner, zone);
        if (!mapPickerForBoard && known(verdict)) {
            lines.add(HordeGui.t("matchup.title", HordeGui.species(partner.on(zone.id).species),
                    HordeGuide.zoneName(zone.id), verdictName(verdict)).method_27661()
                    .method_54663(verdictColor(verdict) & 0xFFFFFF));
        }
        return lines;
    }

    /**
     * Clicks in gaps are consumed without doing anything.
     */
    private boolean mapPickerClicked(int mx, int my) {
        if (state == null || HordeGui.inside(mx, my, CLOSE_X, CLOSE_Y, 24.0F, 27.0F)
                || !HordeGui.inside(mx, my, WINDOW_X, WINDOW_Y, WINDOW_W, WINDOW_H)) {
            mapPicker = false;
            sound();
            return true;
        }
        int cell = mapCellAt(mx, my);
        if (cell < 0) {
            return true;
        }
        HordeMenuState.Zone zone = mapCellEntry(cell);
        if (mapPickerForBoard) {
            pickBoardZone(zone == null ? "" : zone.id);
        } else {
            // The play picker has no "all maps" cell, so zone is never null here.
            pickPlayZone(zone.id);
        }
        return true;
    }

    /** The zone panel of the play tab: art, name, best time, matchup and roster. */
    private void mapPanel(class_332 c, HordeMenuState.Zone zone, int mx, int my) {
        if (zone == null) {
            HordeGui.center(c, state.inRun ? HordeGui.t("status.in_run")
                    : !state.enabled ? HordeGui.t("status.closed") : HordeGui.t("status.ready"),
                    404.0F, 170.0F, 290.0F, 1.2F, -1);
            HordeGui.center(c, HordeGui.t("status.arenas", state.playing, state.maxPlaying),
                    404.0F, 186.0F, 290.0F, 0.9F, 0xFFAAAAAA);
            return;
        }
        HordeGui.art(c, "horde_maps/" + zone.id + ".png", 404.0F, 86.0F, 290.0F, 104.0F);
        c.method_25294(404, 86, 694, 104, 0xB0101018);
        // A map followed from the host counts as open even if this player has not unlocked it.
        boolean follows = hostZone() != null;
        boolean open = zone.unlocked || follows;
        HordeGui.center(c, HordeGuide.zoneName(zone.id), 434.0F, 91.0F, 230.0F, 1.15F,
                open ? -1 : -1351070);
        if (open) {
            class_2561 best = bestText(zone);
            float width = bestWidth(zone);
            c.method_25294((int) (694.0F - width - 4.0F), 176, 694, 190, 0xB0101018);
            HordeGui.right(c, best, 689.0F, 180.0F, 0.75F, -725865);
        }
        class_2561 index = class_2561.method_43470((state.zones.indexOf(zone) + 1) + "/" + state.zones.size());
        c.method_25294(404, 176, 434, 190, 0xB0101018);
        HordeGui.center(c, index, 404.0F, 180.0F, 30.0F, 0.75F, 0xFFAAAAAA);
        matchupBadge(c, zone);
        if (!open) {
            c.method_25294(404, 104, 694, 190, 0x99000000);
            HordeGui.center(c, HordeGui.t("locked"), 404.0F, 130.0F, 290.0F, 1.3F, -1351070);
            HordeGui.center(c, zoneDetail(zone), 414.0F, 148.0F, 270.0F, 0.9F, -1);
        }
        if (follows) {
            class_2561 tag = HordeGui.t("coop.map_host");
            float w = HordeGui.font().method_27525(tag) * 0.75F + 8.0F;
            c.method_25294((int) (694.0F - w), 104, 694, 116, 0xB0101018);
            HordeGui.right(c, tag, 690.0F, 107.0F, 0.75F, 0xFFAAAAAA);
        } else if (state.zones.size() > 1) {
            arrow(c, 406.0F, 126.0F, false, HordeGui.inside(mx, my, 406.0F, 126.0F, 26.0F, 34.0F));
            arrow(c, 666.0F, 126.0F, true, HordeGui.inside(mx, my, 666.0F, 126.0F, 26.0F, 34.0F));
            if (onMapPicture(mx, my)) {
                outline(c, 404.0F, 86.0F, 290.0F, 104.0F, -1);
            }
        }
        // The horde, the bosses, and what can be caught on this zone.
        HordeGui.label(c, HordeGui.t("zone.horde"), 406.0F, 195.0F, 0.75F, 0xFFAAAAAA);
        // At most nine enemies fit, with "+N" for the rest. rosterTooltip uses the same positions.
        for (int i = 0; i < Math.min(9, zone.enemies.size()); i++) {
            portrait(c, zone.enemies.get(i), 404.0F + i * 31.0F, 202.0F, -1, false);
        }
        if (zone.enemies.size() > 9) {
            HordeGui.right(c, class_2561.method_43470("+" + (zone.enemies.size() - 9)), 692.0F, 195.0F, 0.75F, 0xFFAAAAAA);
        }
        HordeGui.label(c, HordeGui.t("zone.bosses"), 406.0F, 235.0F, 0.75F, -32640);
        for (int i = 0; i < Math.min(4, zone.bosses.size()); i++) {
            portrait(c, zone.bosses.get(i), 404.0F + i * 31.0F, 242.0F, -25958, false);
        }
        float catchX = 540.0F;
        HordeGui.label(c, HordeGui.t("zone.catch"), catchX + 2.0F, 235.0F, 0.75F, -10035731);
        List<String> catches = catchList(zone);
        if (catches.isEmpty()) {
            HordeGui.label(c, HordeGui.t("zone.catch_none"), catchX + 2.0F, 252.0F, 0.75F, 0xFFAAAAAA);
        }
        // Catchable and already caught species share the four slots beside the bosses, with "+N"
        // for the rest.
        for (int i = 0; i < Math.min(catchSlots(), catches.size()); i++) {
            portrait(c, catches.get(i), catchX + i * 31.0F, 242.0F, -6625038, zone.caught.contains(catches.get(i)));
        }
        if (catches.size() > catchSlots()) {
            HordeGui.right(c, class_2561.method_43470("+" + (catches.size() - catchSlots())),
                    692.0F, 235.0F, 0.75F, -10035731);
        }
    }

    /** Whether the point is on the zone picture but not on its arrows. */
    private boolean onMapPicture(double mx, double my) {
        // Only when the map can be changed, meaning several zones and no host to follow. A click
        // here opens the map picker.
        return state.zones.size() > 1 && hostZone() == null
                && HordeGui.inside(mx, my, 404.0F, 86.0F, 290.0F, 104.0F)
                && !HordeGui.inside(mx, my, 406.0F, 126.0F, 26.0F, 34.0F)
                && !HordeGui.inside(mx, my, 666.0F, 126.0F, 26.0F, 34.0F);
    }

    static void outline(class_332 c, float x, float y, float w, float h, int color) {
        // A one-pixel frame drawn just outside the rounded rectangle.
        int left = Math.round(x), top = Math.round(y);
        int right = Math.round(x + w), bottom = Math.round(y + h);
        c.method_25294(left - 1, top - 1, right + 1, top, color);
        c.method_25294(left - 1, bottom, right + 1, bottom + 1, color);
        c.method_25294(left - 1, top, left, bottom, color);
        c.method_25294(right, top, right + 1, bottom, color);
    }

    private static class_2561 bestText(HordeMenuState.Zone zone) {
        return zone.bestTicks > 0L ? HordeGui.t("zone.best", HordeGui.time(zone.bestTicks)) : HordeGui.t("zone.new");
    }

    private static float bestWidth(HordeMenuState.Zone zone) {
        return HordeGui.font().method_27525(bestText(zone)) * 0.75F + 8.0F;
    }

    /** The partner's verdict on the zone: '+', '=', '-', or '?' when unknown. */
    private char matchup(HordeMenuState.Partner partner, HordeMenuState.Zone zone) {
        // Partner.matchup is looked up by the zone's index in the list. '?' is returned when the
        // partner, zone or state is missing.
        return partner == null || zone == null || state == null ? '?' : partner.matchup(state.zones.indexOf(zone));
    }

    private static boolean known(char verdict) {
        return verdict == '+' || verdict == '=' || verdict == '-';
    }

    private static class_2561 verdictName(char verdict) {
        return HordeGui.t(verdict == '+' ? "matchup.good" : verdict == '-' ? "matchup.bad" : "matchup.even");
    }

    private static int verdictColor(char verdict) {
        return verdict == '+' ? -7679446 : verdict == '-' ? -1351070 : -5592406;
    }

    /** Where the matchup badge goes on the zone picture, or null without a verdict. */
    private float[] matchupBox(HordeMenuState.Zone zone) {
        char verdict = matchup(partner(), zone);
        if (!known(verdict)) {
            return null;
        }
        float w = HordeGui.font().method_27525(verdictName(verdict)) * 0.75F + 19.0F;
        boolean open = zone.unlocked || hostZone() != null;
        float left = 436.0F, right = 694.0F - (open ? bestWidth(zone) + 6.0F : 2.0F);
        return new float[] { Math.max(left, Math.min(right - w, 404.0F + (290.0F - w) / 2.0F)), 176.0F, w, 14.0F };
    }

    private void matchupBadge(class_332 c, HordeMenuState.Zone zone) {
        float[] box = matchupBox(zone);
        if (box == null) {
            return;
        }
        char verdict = matchup(partner(), zone);
        int color = verdictColor(verdict);
        c.method_25294((int) box[0], (int) box[1], (int) (box[0] + box[2]), (int) (box[1] + box[3]), 0xB0101018);
        c.method_25294((int) box[0], (int) box[1], (int) (box[0] + box[2]), (int) box[1] + 1, color);
        verdictMark(c, verdict, (int) box[0] + 7, (int) box[1] + 8, color);
        HordeGui.label(c, verdictName(verdict), box[0] + 14.0F, box[1] + 4.5F, 0.75F, color);
    }

    /** A bar for an even verdict, otherwise a small triangle pointing up or down. */
    private static void verdictMark(class_332 c, char verdict, int cx, int cy, int color) {
        if (verdict == '=') {
            c.method_25294(cx - 3, cy - 1, cx + 4, cy + 1, color);
            return;
        }
        for (int row = 0; row < 4; row++) {
            int half = verdict == '+' ? row : 3 - row;
            c.method_25294(cx - half, cy - 2 + row, cx + half + 1, cy - 1 + row, color);
        }
    }

    /** The verdict mark on a partner slot, with a dark outline. */
    private void matchupMark(class_332 c, HordeMenuState.Partner entry, float cx, float cy) {
        char verdict = matchup(entry, zone());
        if (verdict != '+' && verdict != '-') {
            return;
        }
        c.method_51448().method_22903();
        c.method_51448().method_46416(0.0F, 0.0F, 300.0F);
        for (int[] d : new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } }) {
            verdictMark(c, verdict, (int) cx + d[0], (int) cy + d[1], 0xFF101010);
        }
        verdictMark(c, verdict, (int) cx, (int) cy, verdictColor(verdict));
        c.method_51448().method_22909();
    }

    /** One tooltip line with the verdict on the shown zone, or null. */
    private class_2561 matchupLine(HordeMenuState.Partner entry) {
        HordeMenuState.Zone zone = zone();
        char verdict = matchup(entry, zone);
        return known(verdict) ? HordeGui.t("matchup.on", HordeGuide.zoneName(zone.id), verdictName(verdict))
                .method_27661().method_54663(verdictColor(verdict) & 0xFFFFFF) : null;
    }

    /** The full matchup tooltip against the zone's enemies and bosses. */
    private List<class_2561> matchupLines(HordeMenuState.Partner partner, HordeMenuState.Zone zone) {
        char verdict = matchup(partner, zone);
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGui.t("matchup.title", HordeGui.species(partner.species), HordeGuide.zoneName(zone.id),
                verdictName(verdict)).method_27661().method_54663(verdictColor(verdict) & 0xFFFFFF));
        int[] own = lastTypes(partner);
        Set<Integer> attacks = new LinkedHashSet<>();
        HordeCatalog.Upgrade move = HordeCatalog.get(partner.move);
        if (move != null) {
            attacks.add(HordeTypes.index(move.type()));
        }
        for (int type : own) {
            attacks.add(type);
        }
        Map<Integer, Integer> strong = new LinkedHashMap<>();
        Map<Integer, Integer> threats = new LinkedHashMap<>();
        Map<Integer, Integer> resisted = new LinkedHashMap<>();
        List<String> foes = new ArrayList<>(zone.enemies);
        foes.addAll(zone.bosses);
        for (String foe : foes) {
            int[] types = enemyTypes(foe);
            if (types.length == 0) {
                continue;
            }
            for (int attack : attacks) {
                if (HordeTypes.chart(attack, types) >= 2.0F) {
                    strong.merge(attack, 1, Integer::sum);
                }
            }
            if (own.length == 0) {
                continue;
            }
            float hit = HordeTypes.chart(types[0], own);
            if (hit >= 2.0F) {
                threats.merge(types[0], 1, Integer::sum);
            } else if (hit < 1.0F) {
                resisted.merge(types[0], 1, Integer::sum);
            }
        }
        lines.add(HordeGui.t("matchup.attack", typeCounts(strong)));
        if (own.length > 0) {
            lines.add(HordeGui.t("matchup.threat", typeCounts(threats)).method_27661().method_54663(15426146));
            lines.add(HordeGui.t("matchup.resist", typeCounts(resisted)).method_27661().method_54663(9097770));
        }
        lines.add(HordeGui.t("matchup.why").method_27661().method_54663(0xAAAAAA));
        lines.add(HordeGui.t("matchup.count").method_27661().method_54663(0xAAAAAA));
        return lines;
    }

    /**
     * The four most frequent types, highest count first, each tinted and followed by its count.
     */
    private static class_2561 typeCounts(Map<Integer, Integer> counts) {
        if (counts.isEmpty()) {
            return HordeGui.t("sheet.none");
        }
        class_5250 text = class_2561.method_43473();
        List<Map.Entry<Integer, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        for (int i = 0; i < Math.min(4, sorted.size()); i++) {
            if (i > 0) {
                text.method_10852(class_2561.method_43470(", "));
            }
            int type = sorted.get(i).getKey();
            text.method_10852(typeName(type).method_27661()
                    .method_54663(HordeCatalog.typeColor(HordeTypes.name(type)) & 0xFFFFFF))
                    .method_10852(class_2561.method_43470(" (" + sorted.get(i).getValue() + ")"));
        }
        return text;
    }

    /**
     * Wild species first, then caught species not already listed, so a species never appears
     * twice.
     */
    private static List<String> catchList(HordeMenuState.Zone zone) {
        List<String> list = new ArrayList<>(zone.wild);
        for (String caught : zone.caught) {
            if (!list.contains(caught)) {
                list.add(caught);
            }
        }
        return list;
    }

    /** Catch portraits shown beside the bosses. */
    private static int catchSlots() {
        return 4;
    }

    /**
     * The catch tint doubles as the "catchable" flag: only those slots get the wild icon, and
     * caught ones are dimmed first.
     */
    private void portrait(class_332 c, String species, float x, float y, int tint, boolean caught) {
        HordeGui.itemSlot(c, x, y, 28.0F, 28.0F, tint);
        models.draw(c, species, List.of(), x + 1.0F, y + 1.0F, 26, 325.0F);
        if (tint == -6625038) { // a catchable species
            c.method_51448().method_22903();
            c.method_51448().method_46416(0.0F, 0.0F, 300.0F);
            if (caught) {
                c.method_25294((int) x + 2, (int) y + 2, (int) (x + 28.0F - 2.0F), (int) (y + 28.0F - 2.0F), 0x88000000);
            }
            HordeGui.item(c, HordeGuide.wildIcon(), x + 28.0F - 11.0F, y + 28.0F - 11.0F, 10.0F);
            c.method_51448().method_22909();
        }
    }

    /** A species' types, primary first; empty when the species is unknown. */
    private static int[] enemyTypes(String species) {
        class_2960 id = class_2960.method_12829(species);
        Species found = id == null ? null : PokemonSpecies.getByIdentifier(id);
        if (found == null) {
            return new int[0];
        }
        FormData form = found.getForm(Set.of());
        int primary = HordeTypes.index(form.getPrimaryType().getName());
        return form.getSecondaryType() == null ? new int[] { primary }
                : new int[] { primary, HordeTypes.index(form.getSecondaryType().getName()) };
    }

    private static List<class_2561> enemyLines(String species, class_2561 role) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGui.species(species));
        if (role != null) {
            lines.add(role);
        }
        int[] types = enemyTypes(species);
        if (types.length > 0) {
            typeLines(lines, types);
        }
        return lines;
    }

    /** The tooltip of a roster portrait or of a "+N" counter, or null. */
    private List<class_2561> rosterTooltip(HordeMenuState.Zone zone, int mx, int my) {
        for (int i = 0; i < Math.min(9, zone.enemies.size()); i++) {
            if (HordeGui.inside(mx, my, 404.0F + i * 31.0F, 202.0F, 28.0F, 28.0F)) {
                return enemyLines(zone.enemies.get(i), null);
            }
        }
        for (int i = 0; i < Math.min(4, zone.bosses.size()); i++) {
            if (HordeGui.inside(mx, my, 404.0F + i * 31.0F, 242.0F, 28.0F, 28.0F)) {
                return enemyLines(zone.bosses.get(i), HordeGui.t("zone.boss_role").method_27661().method_54663(16744576));
            }
        }
        List<String> catches = catchList(zone);
        float catchX = 540.0F;
        for (int i = 0; i < Math.min(catchSlots(), catches.size()); i++) {
            if (HordeGui.inside(mx, my, catchX + i * 31.0F, 242.0F, 28.0F, 28.0F)) {
                return List.of(HordeGui.species(catches.get(i)),
                        HordeGui.t(zone.caught.contains(catches.get(i)) ? "zone.caught" : "zone.catch_role")
                                .method_27661().method_54663(6741485));
            }
        }
        // The "+N" counters list what did not fit in the slots.
        if (zone.enemies.size() > 9 && HordeGui.inside(mx, my, 664.0F, 193.0F, 30.0F, 9.0F)) {
            List<class_2561> lines = new ArrayList<>();
            lines.add(HordeGui.t("sheet.weak").method_27661().method_54663(15426146));
            for (int i = 9; i < zone.enemies.size(); i++) {
                class_5250 line = HordeGui.species(zone.enemies.get(i)).method_27661();
                int[] types = enemyTypes(zone.enemies.get(i));
                if (types.length > 0) {
                    line.method_10852(class_2561.method_43470(" — "))
                            .method_10852(typeList(HordeTypes.weaknesses(types)).method_27661().method_54663(15426146));
                }
                lines.add(line);
            }
            return lines;
        }
        if (catches.size() > catchSlots() && HordeGui.inside(mx, my, 664.0F, 233.0F, 30.0F, 9.0F)) {
            List<class_2561> lines = new ArrayList<>();
            for (int i = catchSlots(); i < catches.size(); i++) {
                class_5250 line = HordeGui.species(catches.get(i)).method_27661();
                if (zone.caught.contains(catches.get(i))) {
                    line.method_10852(class_2561.method_43470(" \u2714").method_54663(6741485));
                }
                lines.add(line);
            }
            return lines;
        }
        return null;
    }

    private void arrow(class_332 c, float x, float y, boolean right, boolean hover) {
        String path = "pokepass/pagination/arrow" + (hover ? "_hover" : "") + ".png";
        // The art is mirrored exactly when the arrow's direction and its hover state differ.
        if (right != hover) {
            HordeGui.artMirrored(c, path, x, y, 26.0F, 34.0F);
        } else {
            HordeGui.art(c, path, x, y, 26.0F, 34.0F);
        }
    }

    /**
     * Regen shows one decimal, armor a whole number, and any other bonus a percentage: 0.15
     * becomes "+15%".
     */
    private static class_2561 bonus(HordeMenuState.Partner partner) {
        float value = partner.bonusValue;
        String formatted = switch (partner.bonus) {
            case "regen" -> String.format(Locale.ROOT, "+%.1f", value);
            case "armor" -> String.format(Locale.ROOT, "+%.0f", value);
            default -> "+" + Math.round(value * 100.0F) + "%";
        };
        return HordeGui.t("bonus." + partner.bonus, formatted);
    }

    /**
     * Names the final stage, or "no evolution" when there is only one stage.
     */
    private static class_2561 evolutions(HordeMenuState.Partner partner) {
        if (partner.stages.size() <= 1) {
            return HordeGui.t("info.no_evolution");
        }
        return HordeGui.species(partner.stages.getLast());
    }

    private static int infoY(int row) {
        return INFO_TOP + row * INFO_STEP;
    }

    /** The partner's move upgrades, evolved ones left out. */
    private static List<String> learnable(HordeMenuState.Partner partner) {
        List<String> ids = new ArrayList<>();
        for (String id : partner.moves.isEmpty() ? List.of(partner.move) : partner.moves) {
            HordeCatalog.Upgrade upgrade = HordeCatalog.get(id);
            if (upgrade != null && upgrade.move() && !upgrade.evolved()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** Where the move icons start: right after the label. */
    private static int movesLeft() {
        // The label starts at INFO_X + 10 (422), and the icons follow its width plus 8 px.
        return 422 + HordeGui.font().method_27525(HordeGui.t("info.moves")) + 8;
    }

    /** How many icons fit before the slot's right margin — one less when a "+N" must follow. */
    private static int movesShown(int total) {
        // Icons step 18 px up to x 676. If the label ends at 470, fit = 208 / 18 = 11. Eleven
        // moves all show, while twelve show ten and a "+2".
        int fit = (676 - movesLeft() + 18 - 16) / 18;
        return total <= fit ? total : Math.max(0, fit - 1);
    }

    private static final String[] STAT_KEYS = { "hp", "attack", "defence", "special_attack", "special_defence", "base_speed" };
    private static final int STATS_X = 101, STATS_Y = 234, STATS_W = 278, STATS_H = 38;
    private static final int STATS_ROW = 11, STATS_COLUMN = 138, STATS_COLUMN_W = 122;
    private static final int STATS_LABEL_W = 21, STATS_NUMBER_W = 42;
    private static final float WEAK_X = 101.0F;
    private static final float RESIST_X = 304.0F;
    private static final float MATCH_Y = 120.0F;
    private static final float MATCH_W = 75.0F;
    private static final float MATCH_H = 48.0F;
    private static final float PILL_SCALE = 0.75F;

    /**
     * Red below 40, then shades up to green below 130 and blue from 130.
     */
    private static int statColor(int stat) {
        return stat < 40 ? -2075841 : stat < 70 ? -874918 : stat < 100 ? -733120 : stat < 130 ? -7679446 : -10035731;
    }

    /** The six base stats as bars, first stage over last stage. */
    private static void statBlock(class_332 c, HordeMenuState.Partner partner) {
        if (partner.baseStats.isEmpty()) {
            return;
        }
        List<Integer> first = partner.baseStats.getFirst();
        List<Integer> last = partner.baseStats.getLast();
        HordeGui.panel(c, "ranked/ranked_slot_big_info.png", STATS_X, STATS_Y, STATS_W, STATS_H, 12, 0.5F);
        int width = (STATS_COLUMN_W - STATS_LABEL_W - STATS_NUMBER_W);
        for (int i = 0; i < STAT_KEYS.length && i < last.size(); i++) {
            int x = STATS_X + 9 + (i / 3) * STATS_COLUMN;
            int y = STATS_Y + 5 + (i % 3) * STATS_ROW;
            int from = first.get(i);
            int to = last.get(i);
            HordeGui.label(c, HordeGui.t("stat." + STAT_KEYS[i]), x, y, 1.0F, 0xFFAAAAAA);
            int x0 = x + STATS_LABEL_W, y0 = y + 1;
            c.method_25294(x0, y0, x0 + width, y0 + 5, 0xB0000000);
            c.method_25294(x0, y0, x0 + Math.round(width * Math.min(1.0F, to / 160.0F)), y0 + 5, statColor(to) & 0x80FFFFFF);
            c.method_25294(x0, y0, x0 + Math.round(width * Math.min(1.0F, from / 160.0F)), y0 + 5, statColor(from));
            HordeGui.right(c, class_2561.method_43470(from == to ? Integer.toString(to) : from + "→" + to),
                    x + STATS_COLUMN_W, y + 0.5F, 0.85F, -1);
        }
    }

    // ─── Type pills ───

    private static float typePill(class_332 c, int type, float x, float y, float scale) {
        class_2561 name = typeName(type);
        float w = Math.max(20.0F, HordeGui.font().method_27525(name) * scale + 6.0F);
        float h = 10.0F * scale + 1.0F;
        int color = HordeCatalog.typeColor(HordeTypes.name(type)) & 0xFFFFFF;
        c.method_25294((int) x, (int) y, (int) (x + w), (int) (y + h), 0xE0000000 | color);
        int light = ((color >> 16) * 3 + (color >> 8 & 0xFF) * 6 + (color & 0xFF)) / 10;
        HordeGui.label(c, name, x + 3.0F, y + 1.5F * scale, scale, light > 130 ? 0xFF101010 : -1);
        return w;
    }

    private static class_2561 typeName(int type) {
        return class_2561.method_43471("cobblemon.type." + HordeTypes.name(type));
    }

    /** The type pills of the partner's last stage. */
    private static void typePills(class_332 c, HordeMenuState.Partner partner, float x, float y) {
        if (partner.stageTypes.isEmpty()) {
            return;
        }
        // Pills run left to right, 2 px apart.
        for (int type : partner.stageTypes.getLast()) {
            x += typePill(c, type, x, y - 1.0F, 0.8F) + 2.0F;
        }
    }

    /** The types of the partner's last stage. */
    private static int[] lastTypes(HordeMenuState.Partner partner) {
        if (partner.stageTypes.isEmpty()) {
            return new int[0];
        }
        return partner.stageTypes.getLast().stream().mapToInt(Integer::intValue).toArray();
    }

    private static void matchUps(class_332 c, HordeMenuState.Partner partner) {
        // Nothing is shown when the partner's types are unknown.
        int[] types = lastTypes(partner);
        if (types.length == 0) {
            return;
        }
        matchColumn(c, HordeGui.t("sheet.weak"), HordeTypes.weaknesses(types), 101.0F, -1351070);
        matchColumn(c, HordeGui.t("sheet.resist"), HordeTypes.resistances(types), 304.0F, -7679446);
    }

    /**
     * Up to four pills, wrapping to a new 10 px line when the next would pass 75 px.
     */
    private static void matchColumn(class_332 c, class_2561 title, List<Integer> list, float left, int color) {
        HordeGui.label(c, title, left, 120.0F, 0.85F, color);
        float x = left, y = 130.0F;
        int shown = 0;
        for (int type : list) {
            if (shown == 4) {
                break;
            }
            float w = Math.max(20.0F, HordeGui.font().method_27525(typeName(type)) * 0.75F + 6.0F);
            if (x + w > left + 75.0F) {
                x = left;
                y += 10.0F;
            }
            typePill(c, type, x, y, 0.75F);
            x += w + 2.0F;
            shown++;
        }
    }

    /** The full stat and type sheet for tooltips. */
    private static List<class_2561> sheetLines(HordeMenuState.Partner partner) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGui.t("sheet.title").method_27661().method_54663(6741485));
        for (int i = 0; i < STAT_KEYS.length; i++) {
            StringBuilder numbers = new StringBuilder();
            for (List<Integer> stage : partner.baseStats) {
                if (i >= stage.size()) {
                    continue;
                }
                if (!numbers.isEmpty()) {
                    numbers.append(" → ");
                }
                numbers.append(stage.get(i));
            }
            lines.add(HordeGui.t("stat.line", HordeGui.t("stat." + STAT_KEYS[i]),
                    numbers.toString(), HordeGui.t("stat.full." + STAT_KEYS[i])));
        }
        int[] types = lastTypes(partner);
        if (types.length == 0) {
            return lines;
        }
        typeLines(lines, types);
        lines.add(HordeGui.t("sheet.stab"));
        lines.add(HordeGui.t("sheet.match"));
        return lines;
    }

    private static void typeLines(List<class_2561> lines, int[] types) {
        lines.add(HordeGui.t("sheet.types", typeList(Arrays.stream(types).boxed().toList())));
        lines.add(HordeGui.t("sheet.weak_full", typeList(HordeTypes.weaknesses(types))).method_27661().method_54663(15426146));
        lines.add(HordeGui.t("sheet.resist_full", typeList(HordeTypes.resistances(types))).method_27661().method_54663(9097770));
    }

    /**
     * Comma-separated type names, or "none" for an empty list.
     */
    private static class_2561 typeList(List<Integer> list) {
        if (list.isEmpty()) {
            return HordeGui.t("sheet.none");
        }
        class_5250 text = class_2561.method_43473();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                text.method_10852(class_2561.method_43470(", "));
            }
            text.method_10852(typeName(list.get(i)));
        }
        return text;
    }

    /** The row of the partner's move icons, with a "+N" for those that do not fit. */
    private static void movesRow(class_332 c, HordeMenuState.Partner partner) {
        int y = infoY(MOVES_ROW);
        HordeGui.art(c, "ranked/ranked_slot_big_info.png", INFO_X, y, 270.0F, 22.0F);
        HordeGui.label(c, HordeGui.t("info.moves"), INFO_X + 10, y + 7, 1.0F, 0xFFAAAAAA);
        List<String> ids = learnable(partner);
        int shown = movesShown(ids.size());
        int left = movesLeft();
        for (int i = 0; i < shown; i++) {
            HordeGui.upgradeIcon(c, ids.get(i), left + i * 18, y + 3, 16.0F);
        }
        if (shown < ids.size()) {
            HordeGui.label(c, class_2561.method_43470("+" + (ids.size() - shown)), left + shown * 18 + 1, y + 7, 1.0F, 0xFFAAAAAA);
        }
    }

    /** The tooltip of a hovered move icon or of the "+N" rest, or null. */
    private static List<class_2561> moveTooltip(HordeMenuState.Partner partner, int mx, int my) {
        if (!HordeGui.inside(mx, my, INFO_X, infoY(MOVES_ROW), 270.0F, 22.0F)) {
            return null;
        }
        List<String> ids = learnable(partner);
        int shown = movesShown(ids.size());
        int left = movesLeft();
        for (int i = 0; i < shown; i++) {
            if (!HordeGui.inside(mx, my, left + i * 18 - 1, infoY(MOVES_ROW) + 2, 18.0F, 18.0F)) {
                continue;
            }
            HordeCatalog.Upgrade upgrade = HordeCatalog.get(ids.get(i));
            List<class_2561> lines = new ArrayList<>();
            // learnable already left out ids missing from the catalogue, so upgrade is found here.
            lines.add(class_2561.method_43471(upgrade.nameKey()).method_54663(upgrade.color()));
            lines.add(moveKind(upgrade));
            lines.add(class_2561.method_43471(upgrade.descKey()));
            class_2561 strong = strongAgainst(upgrade);
            if (strong != null) {
                lines.add(strong);
            }
            HordeCatalog.Upgrade evolved = HordeCatalog.get(upgrade.evolution());
            HordeCatalog.Upgrade catalyst = HordeCatalog.get(upgrade.catalyst());
            // The evolution line appears only when both the evolved move and its catalyst are
            // known.
            if (evolved != null && catalyst != null) {
                lines.add(HordeGui.t("info.evolves_into", class_2561.method_43471(evolved.nameKey()),
                        class_2561.method_43471(catalyst.nameKey())).method_27661().method_54663(16758350));
            }
            return lines;
        }
        if (shown < ids.size() && mx >= left + shown * 18) {
            List<class_2561> lines = new ArrayList<>();
            for (int i = shown; i < ids.size(); i++) {
                lines.add(HordeGui.upgradeName(ids.get(i)));
            }
            return lines;
        }
        return null;
    }

    /** The types this move is strong against; null for status moves or when there are none. */
    static class_2561 strongAgainst(HordeCatalog.Upgrade upgrade) {
        // Null for status moves, or when the type beats nothing.
        List<Integer> types = HordeTypes.strongAgainst(HordeTypes.index(upgrade.type()));
        if (upgrade.status() || types.isEmpty()) {
            return null;
        }
        return HordeGui.t("info.strong_against", typeList(types)).method_27661().method_54663(9097770);
    }

    /** The move's type and category. */
    static class_2561 moveKind(HordeCatalog.Upgrade upgrade) {
        return HordeGui.t("card.move_kind", class_2561.method_43471("cobblemon.type." + upgrade.type()),
                HordeGui.t("category." + upgrade.category()));
    }

    private static void info(class_332 c, class_2561 key, class_2561 value, int x, int y, int color) {
        HordeGui.art(c, "ranked/ranked_slot_infos_stats.png", x, y, 270.0F, 22.0F);
        HordeGui.label(c, key, x + 10, y + 7, 1.0F, 0xFFAAAAAA);
        // The value column starts 144 px in and is fitted to 105 px.
        HordeGui.fit(c, value, x + 135 + 9, y + 7, 105.0F, 1.0F, color);
    }

    private void smallRow(class_332 c, HordeMenuState.Row row, int x, int y) {
        // The player's own row gets the active art, 2 px larger on each side, and a blue name.
        boolean self = state.self != null && row.id.equals(state.self.id);
        HordeGui.art(c, "ranked/ranked_classement_background_rank" + (self ? "_active" : "") + ".png",
                x - (self ? 2 : 0), y - (self ? 2 : 0), self ? 281.0F : 277.0F, self ? 29.0F : 25.0F);
        cell(c, "ranked", "small", x + 2, y + 2, 44.0F, class_2561.method_43470("#" + row.rank), -1);
        HordeGui.art(c, "ranked/ranked_classement_background_rank_big_slot.png", x + 49, y + 2, 134.0F, 21.0F);
        HordeGui.fit(c, class_2561.method_43470(row.name), x + 55, y + 8, 122.0F, 1.0F, self ? -10035731 : -1);
        cell(c, "ranked", "small", x + 186, y + 2, 44.0F, class_2561.method_43470(HordeGui.time(row.ticks)), -725865);
        HordeGui.fit(c, HordeGui.species(row.partner), x + 234, y + 8, 40.0F, 0.75F, 0xFFAAAAAA);
    }

    private static void cell(class_332 c, String folder, String size, float x, float y, float width, class_2561 value, int color) {
        HordeGui.art(c, folder + "/ranked_classement_background_rank_" + size + "_slot.png", x, y, width, 21.0F);
        HordeGui.center(c, value, x + 3.0F, y + 6.0F, width - 6.0F, 1.0F, color);
    }

    /**
     * The visible rows are clipped to the list area. The clip corners are transformed by the pose
     * matrix's scale and translation before being passed in. Rows are drawn at their full-list
     * position and shifted up by scrollY, at most nine per frame to cover a partial row.
     */
    private void leaderboard(class_332 c, int mx, int my) {
        boardModels.beginFrame();
        HordeGui.art(c, "ranked_classement/ranked_background.png", 88.0F, 79.0F, 614.0F, 334.0F);
        boardFilters(c, mx, my);
        boardHeads(c, mx, my);
        Matrix4f matrix = c.method_51448().method_23760().method_23761();
        c.method_44379((int) Math.floor(matrix.m30() + 99.0F * matrix.m00()), (int) Math.floor(matrix.m31() + 145.0F * matrix.m11()),
                (int) Math.ceil(matrix.m30() + 688.0F * matrix.m00()), (int) Math.ceil(matrix.m31() + 361.0F * matrix.m11()));
        c.method_51448().method_22903();
        c.method_51448().method_22904(0.0D, -scrollY, 0.0D);
        int first = (int) (scrollY / ROW_HEIGHT);
        for (int i = first; i < Math.min(state.total, first + 9); i++) {
            HordeMenuState.Row row = cachedRow(i);
            int y = LIST_TOP + i * ROW_HEIGHT;
            if (row != null) {
                fullRow(c, row, 100, y, false);
            } else {
                rowBackground(c, 0, 100, y);
                HordeGui.center(c, HordeGui.t("loading"), 104.0F, y + 8, 570.0F, 1.0F, 0xFFAAAAAA);
            }
        }
        c.method_51448().method_22909();
        c.method_44380();
        boolean known = !windows.isEmpty();
        // Without cached rows an empty total only means the board is still loading.
        if (state.total == 0) {
            HordeGui.center(c, HordeGui.t(known ? boardEmptyKey() : "loading"), 106.0F, LIST_TOP + 94, 566.0F, 1.2F, 0xFFBBBBBB);
        }
        // The player's own row is pinned below the list once the board is known.
        if (known && state.self != null) {
            fullRow(c, state.self, 102, 381, true);
        }
        c.method_25294(695, 82, 701, 411, 0xFF303030);
        // The thumb fills the 329 px track up to 8 rows and is otherwise proportional, at least 16
        // px. For 100 rows it is 26 px and moves over a scroll range of 2484 px.
        int thumb = state.total <= 8 ? 329 : Math.max(16, 329 * 8 / state.total);
        double maximum = Math.max(1.0, state.total * 27.0 - 216.0);
        int top = (int) Math.round((329 - thumb) * scrollY / maximum);
        c.method_25294(695, 82 + top, 701, 82 + top + thumb, 0xFFEEEEEE);
        HordeGui.art(c, "ranked_classement/ranked_shadow.png", 99.0F, 359.0F, 586.0F, 12.0F);
        c.method_51452();
        RenderSystem.clear(256, class_310.field_1703);
    }

    private void fullRow(class_332 c, HordeMenuState.Row row, int x, int y, boolean footer) {
        // The footer row passes rank 0, so it never uses the podium art.
        rowBackground(c, footer ? 0 : row.rank, x, y);
        cell(c, "ranked_classement", "small", x + 2, y + 2, 44.0F,
                class_2561.method_43470(row.rank > 0 ? "#" + row.rank : "—"), -1);
        // Team boards draw their own cells. Solo time, kills and level show a dash when the row
        // has no time.
        if (boardSize > 1) {
            teamCells(c, row, x, y);
            return;
        }
        boolean self = state.self != null && row.id.equals(state.self.id);
        HordeGui.art(c, "ranked_classement/ranked_classement_background_rank_big_slot.png", x + 64, y + 2, 134.0F, 21.0F);
        HordeGui.fit(c, class_2561.method_43470(row.name), x + 72, y + 8, 120.0F, 1.0F, self ? -10035731 : -1);
        cell(c, "ranked_classement", "small", x + 218, y + 2, 56.0F, class_2561.method_43470(row.ticks > 0L ? HordeGui.time(row.ticks) : "—"), -725865);
        cell(c, "ranked_classement", "small", x + 281, y + 2, 56.0F, class_2561.method_43470(row.ticks > 0L ? Integer.toString(row.kills) : "—"), -1);
        cell(c, "ranked_classement", "small", x + 344, y + 2, 56.0F, class_2561.method_43470(row.ticks > 0L ? Integer.toString(row.level) : "—"), -10035731);
        HordeGui.art(c, "ranked_classement/ranked_classement_background_rank_big_slot.png", x + 407, y + 2, 164.0F, 21.0F);
        HordeGui.fit(c, HordeGui.species(row.partner), x + 415, y + 8, 150.0F, 1.0F, 0xFFAAAAAA);
    }

    private static void rowBackground(class_332 c, int rank, int x, int y) {
        // Ranks 1 to 3 have their own art.
        HordeGui.art(c, "ranked_classement/ranked_slot_background" + (rank >= 1 && rank <= 3 ? "_" + rank : "") + ".png",
                x, y, 578.0F, 25.0F);
    }

    /** A team row: member names in place of the trainer, and the members' partners. */
    private void teamCells(class_332 c, HordeMenuState.Row row, int x, int y) {
        // A row without team names shows the "no best" message and dashes. Up to four member
        // partner models are drawn in the last column.
        boolean ranked = row.teamNames != null && !row.teamNames.isEmpty();
        HordeGui.panel(c, "ranked_classement/ranked_classement_background_rank_big_slot.png", x + 64, y + 2, 210, 21, 8, 0.5F);
        if (ranked) {
            teamNames(c, row, x + 70, y, 198);
        } else {
            HordeGui.fit(c, HordeGui.t("coop.best_none"), x + 72, y + 8, 194.0F, 1.0F, 0xFFAAAAAA);
        }
        cell(c, "ranked_classement", "small", x + 281, y + 2, 56.0F,
                class_2561.method_43470(ranked ? HordeGui.time(row.ticks) : "—"), -725865);
        cell(c, "ranked_classement", "small", x + 344, y + 2, 56.0F,
                class_2561.method_43470(ranked ? Integer.toString(row.kills) : "—"), -1);
        HordeGui.art(c, "ranked_classement/ranked_classement_background_rank_big_slot.png", x + 407, y + 2, 164.0F, 21.0F);
        if (!ranked || row.teamPartners == null) {
            return;
        }
        for (int k = 0; k < Math.min(4, row.teamPartners.size()); k++) {
            boardModels.draw(c, row.teamPartners.get(k), List.of(), x + 412 + k * 39, y + 1, 23, 325.0F);
        }
    }

    /** The team members' names, the player's own highlighted. */
    private void teamNames(class_332 c, HordeMenuState.Row row, int x, int y, int width) {
        String me = state.self == null ? "" : state.self.id;
        int count = row.teamNames.size();
        // One or two names share one line, separated by dots. More names go into two columns of
        // smaller text, 9 px per line.
        if (count <= 2) {
            class_5250 line = class_2561.method_43473();
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    line.method_10852(class_2561.method_43470(" · ").method_54663(0xAAAAAA));
                }
                line.method_10852(class_2561.method_43470(row.teamNames.get(i)).method_54663(teamColor(row, i, me) & 0xFFFFFF));
            }
            HordeGui.fit(c, line, x, y + 8, width, 1.0F, -1);
            return;
        }
        int column = width / 2;
        for (int i = 0; i < count; i++) {
            HordeGui.fit(c, class_2561.method_43470(row.teamNames.get(i)),
                    x + (i % 2) * column, y + 5 + (i / 2) * 9, column - 4, 0.8F, teamColor(row, i, me));
        }
    }

    private static int teamColor(HordeMenuState.Row row, int index, String me) {
        // Only the member whose id matches the player is highlighted.
        return row.teamIds != null && index < row.teamIds.size() && row.teamIds.get(index).equals(me)
                ? -10035731 : -1;
    }

    // ─── Leaderboard filters ───

    private String boardFilter() {
        // For example "1|||ticks" is the unfiltered solo board by time. It goes out with every
        // request and is part of boardEcho.
        return boardSize + "|" + boardZone + "|" + boardPartner + "|" + boardMetric();
    }

    private String boardMetric() {
        return boardSize > 1 ? teamMetric : soloMetric;
    }

    /** Identifies the board an answer belongs to. */
    private String boardEcho() {
        // Compared with the echo in each answer, so rows for an outdated scope, search or filter
        // are not shown as the current board.
        return SCOPES[scope] + "|" + submittedSearch + "|" + boardFilter();
    }

    /** The unfiltered solo board sorted by time. */
    private boolean classicBoard() {
        return boardSize == 1 && boardZone.isEmpty() && boardPartner.isEmpty()
                && "ticks".equals(soloMetric);
    }

    /**
     * The classic "empty" message is kept for the unfiltered season solo board without a search.
     */
    private String boardEmptyKey() {
        if (boardSize > 1) {
            return "coop.empty_board";
        }
        return classicBoard() && scope == 0 && submittedSearch.isEmpty() ? "empty" : "board.empty";
    }

    /** The season and the entry count shown above the board. */
    private class_2561 boardInfo() {
        // The count is never negative and is shortened by TrainerRewardAmounts.compact.
        String count = TrainerRewardAmounts.compact(Math.max(0, state.total));
        String kind = boardSize > 1 ? "coop.board_info" : "board.info";
        return scope == 1 ? HordeGui.t(kind + "_all", count) : HordeGui.t(kind, state.season, count);
    }

    /** Solo plus each team size, up to the lobby's maximum. */
    private int boardModes() {
        // Four modes without coop data. Otherwise solo plus one per team size, up to maxPlayers
        // clamped to 2..4, so 3 gives solo, duo and trio.
        return state.coop == null ? 4 : Math.max(2, Math.min(4, state.coop.maxPlayers));
    }

    /** The partner the board is filtered on, if any. */
    private HordeMenuState.Partner boardPartnerEntry() {
        for (HordeMenuState.Partner partner : state.partners) {
            if (partner.id.equals(boardPartner)) {
                return partner;
            }
        }
        return null;
    }

    /**
     * Draws the filter bar: mode segments, the map box, the partner box with its "×" when
     * filtered, and the scope segments.
     */
    private void boardFilters(class_332 c, int mx, int my) {
        for (int i = 0; i < boardModes(); i++) {
            int x = BOARD_MODE_X + i * BOARD_MODE_STEP;
            HordeCoopPage.segment(c, x, BOARD_FILTER_Y, BOARD_MODE_W, BOARD_FILTER_H,
                    HordeGui.t(i == 0 ? "board.solo" : "coop.size." + (i + 1)),
                    boardSize == i + 1, HordeGui.inside(mx, my, x, BOARD_FILTER_Y, BOARD_MODE_W, BOARD_FILTER_H));
        }
        mapFilter(c, mx, my);
        HordeGui.panel(c, "ranked/ranked_slot_infos.png", BOARD_PARTNER_X, BOARD_FILTER_Y, BOARD_PARTNER_W, BOARD_FILTER_H, 8, 0.5F);
        if (HordeGui.inside(mx, my, BOARD_PARTNER_X, BOARD_FILTER_Y, BOARD_PARTNER_W, BOARD_FILTER_H)) {
            c.method_25294(BOARD_PARTNER_X + 2, BOARD_FILTER_Y + 2, BOARD_PARTNER_X + BOARD_PARTNER_W - 2,
                    BOARD_FILTER_Y + BOARD_FILTER_H - 2, 0x22FFFFFF);
        }
        HordeMenuState.Partner partner = boardPartnerEntry();
        if (partner == null) {
            HordeGui.center(c, HordeGui.t("board.all_partners"), BOARD_PARTNER_X + 6.0F, BOARD_FILTER_Y + 9.0F,
                    BOARD_PARTNER_W - 12.0F, 1.0F, -1);
        } else {
            HordeGui.center(c, HordeGui.species(partner.species), BOARD_PARTNER_X + 6.0F, BOARD_FILTER_Y + 9.0F,
                    BOARD_PARTNER_W - 22.0F, 1.0F, -10035731);
            boolean clear = HordeGui.inside(mx, my, BOARD_PARTNER_X + BOARD_PARTNER_W - BOARD_CLEAR_W, BOARD_FILTER_Y,
                    BOARD_CLEAR_W, BOARD_FILTER_H);
            HordeGui.label(c, class_2561.method_43470("×"), BOARD_PARTNER_X + BOARD_PARTNER_W - 13, BOARD_FILTER_Y + 7.0F,
                    1.5F, clear ? -1 : 0xFFAAAAAA);
        }
        for (int i = 0; i < SCOPES.length; i++) {
            int x = BOARD_PERIOD_X + i * BOARD_PERIOD_STEP;
            HordeCoopPage.segment(c, x, BOARD_FILTER_Y, BOARD_PERIOD_W, BOARD_FILTER_H,
                    HordeGui.t("scope." + SCOPES[i]), scope == i, HordeGui.inside(mx, my, x, BOARD_FILTER_Y, BOARD_PERIOD_W, BOARD_FILTER_H));
        }
    }

    /** The map filter box, showing the chosen zone's art and name. */
    private void mapFilter(class_332 c, int mx, int my) {
        HordeGui.panel(c, "ranked/ranked_slot_infos.png", BOARD_MAP_X, BOARD_FILTER_Y, BOARD_MAP_W, BOARD_FILTER_H, 8, 0.5F);
        boolean hover = HordeGui.inside(mx, my, BOARD_MAP_X, BOARD_FILTER_Y, BOARD_MAP_W, BOARD_FILTER_H);
        if (boardZone.isEmpty()) {
            if (hover) {
                c.method_25294(BOARD_MAP_X + 2, BOARD_FILTER_Y + 2, BOARD_MAP_X + BOARD_MAP_W - 2, BOARD_FILTER_Y + BOARD_FILTER_H - 2, 0x22FFFFFF);
            }
            HordeGui.center(c, HordeGui.t("board.all_maps"), BOARD_MAP_X + 6.0F, BOARD_FILTER_Y + 9.0F,
                    BOARD_MAP_W - 12.0F, 1.0F, -1);
            return;
        }
        int left = BOARD_MAP_X + 2, top = BOARD_FILTER_Y + 2;
        int right = BOARD_MAP_X + BOARD_MAP_W - 2, bottom = BOARD_FILTER_Y + BOARD_FILTER_H - 2;
        int clearLeft = BOARD_MAP_X + BOARD_MAP_W - BOARD_CLEAR_W;
        mapArt(c, boardZone, left, top, right - left, bottom - top, hover ? -1 : MAP_ART_REST);
        class_2561 name = HordeGuide.zoneName(boardZone);
        float room = clearLeft - left - 12;
        float scale = Math.min(1.0F, room / Math.max(1, HordeGui.font().method_27525(name)));
        float width = HordeGui.font().method_27525(name) * scale;
        float middle = (left + clearLeft) / 2.0F;
        c.method_25294(Math.round(middle - width / 2.0F - 5.0F), top + 4, Math.round(middle + width / 2.0F + 5.0F), bottom - 4, 0xB0101018);
        HordeGui.label(c, name, middle - width / 2.0F, BOARD_FILTER_Y + 13.0F - 4.0F * scale, scale, -10035731);
        boolean clear = HordeGui.inside(mx, my, clearLeft, BOARD_FILTER_Y, BOARD_CLEAR_W, BOARD_FILTER_H);
        c.method_25294(clearLeft, top, right, bottom, 0xB0101018);
        HordeGui.label(c, class_2561.method_43470("×"), clearLeft + 3, BOARD_FILTER_Y + 7.0F, 1.5F, clear ? -1 : 0xFFAAAAAA);
    }

    /** The sort metric a column header sets, or null when the column does not sort. */
    private static String headMetric(String head) {
        // Only time, kills and level sort. Other columns return null.
        return switch (head) {
            case "time" -> "ticks";
            case "kills" -> "kills";
            case "level" -> "level";
            default -> null;
        };
    }

    /**
     * The active sort column turns gold and gets a small downward triangle after its label.
     */
    private void boardHeads(class_332 c, int mx, int my) {
        String[] heads = boardSize > 1 ? TEAM_HEADS : SOLO_HEADS;
        int[] xs = boardSize > 1 ? TEAM_HEAD_X : SOLO_HEAD_X;
        for (int i = 0; i < heads.length; i++) {
            String metric = headMetric(heads[i]);
            boolean active = boardMetric().equals(metric);
            class_2561 head = HordeGui.t("column." + heads[i]);
            HordeGui.label(c, head, xs[i], BOARD_HEAD_Y, 1.0F,
                    active ? -725865 : metric != null && HordeGui.inside(mx, my, xs[i] - 2, BOARD_HEAD_Y - 4, 58, 15) ? -1 : 0xFFAAAAAA);
            if (active) {
                int arrow = xs[i] + HordeGui.font().method_27525(head) + 3;
                for (int k = 0; k < 3; k++) {
                    c.method_25294(arrow + k, BOARD_HEAD_Y + 2 + k, arrow + 5 - k, BOARD_HEAD_Y + 3 + k, -725865);
                }
            }
        }
    }

    /** Any filter change restarts the board from the top. */
    private void boardChanged() {
        resetLeaderboard();
        if (state != null) {
            state.total = 0;
            if (state.self != null) {
                HordeMenuState.Row self = new HordeMenuState.Row();
                self.id = state.self.id;
                self.name = state.self.name;
                state.self = self;
            }
        }
        request("leaderboard", "");
    }

    private void pickBoardPartner(String id) {
        // Closes the picker even when the choice is unchanged.
        closePicker();
        if (!id.equals(boardPartner)) {
            boardPartner = id;
            boardChanged();
        }
        sound();
    }

    /**
     * Tried in order: mode segments, map box (its right 16 px clear the filter), partner box
     * (same), scope segments, then sortable headers. Returns false when nothing was hit.
     */
    private boolean boardClicked(int mx, int my) {
        for (int i = 0; i < boardModes(); i++) {
            if (HordeGui.inside(mx, my, BOARD_MODE_X + i * BOARD_MODE_STEP, BOARD_FILTER_Y, BOARD_MODE_W, BOARD_FILTER_H)) {
                if (boardSize != i + 1) {
                    boardSize = i + 1;
                    boardChanged();
                }
                sound();
                return true;
            }
        }
        if (HordeGui.inside(mx, my, BOARD_MAP_X, BOARD_FILTER_Y, BOARD_MAP_W, BOARD_FILTER_H)) {
            if (!boardZone.isEmpty() && mx >= BOARD_MAP_X + BOARD_MAP_W - 16) {
                pickBoardZone("");
            } else if (!state.zones.isEmpty()) {
                openMapPicker(true);
            }
            return true;
        }
        if (HordeGui.inside(mx, my, BOARD_PARTNER_X, BOARD_FILTER_Y, BOARD_PARTNER_W, BOARD_FILTER_H)) {
            if (!boardPartner.isEmpty() && mx >= BOARD_PARTNER_X + BOARD_PARTNER_W - 16) {
                pickBoardPartner("");
            } else if (!state.partners.isEmpty()) {
                openPicker(true);
            }
            return true;
        }
        for (int i = 0; i < SCOPES.length; i++) {
            if (HordeGui.inside(mx, my, BOARD_PERIOD_X + i * BOARD_PERIOD_STEP, BOARD_FILTER_Y, BOARD_PERIOD_W, BOARD_FILTER_H)) {
                // The board request sent by boardChanged is a read, so the refresh that follows is
                // queued and goes out once the board answer arrives.
                if (scope != i) {
                    scope = i;
                    coop.resetBoard();
                    boardChanged();
                    request("refresh", "");
                }
                sound();
                return true;
            }
        }
        String[] heads = boardSize > 1 ? TEAM_HEADS : SOLO_HEADS;
        int[] xs = boardSize > 1 ? TEAM_HEAD_X : SOLO_HEAD_X;
        for (int i = 0; i < heads.length; i++) {
            String metric = headMetric(heads[i]);
            if (metric != null && HordeGui.inside(mx, my, xs[i] - 2, BOARD_HEAD_Y - 4, 58, 15)) {
                if (!metric.equals(boardMetric())) {
                    if (boardSize > 1) {
                        teamMetric = metric;
                    } else {
                        soloMetric = metric;
                    }
                    boardChanged();
                }
                sound();
                return true;
            }
        }
        return false;
    }

    /**
     * Filter boxes and sort headers explain themselves. On team boards a hovered row, including
     * the pinned footer, lists its members with their partners, then kills and time.
     */
    private List<class_2561> boardTooltip(int mx, int my) {
        if (HordeGui.inside(mx, my, BOARD_MAP_X, BOARD_FILTER_Y, BOARD_MAP_W, BOARD_FILTER_H)) {
            return List.of(HordeGui.t("board.map_tip"));
        }
        if (HordeGui.inside(mx, my, BOARD_PARTNER_X, BOARD_FILTER_Y, BOARD_PARTNER_W, BOARD_FILTER_H)) {
            return List.of(HordeGui.t("board.partner_tip"));
        }
        String[] heads = boardSize > 1 ? TEAM_HEADS : SOLO_HEADS;
        int[] xs = boardSize > 1 ? TEAM_HEAD_X : SOLO_HEAD_X;
        for (int i = 0; i < heads.length; i++) {
            if (headMetric(heads[i]) != null && HordeGui.inside(mx, my, xs[i] - 2, BOARD_HEAD_Y - 4, 58, 15)) {
                return List.of(HordeGui.t("board.sort_tip"));
            }
        }
        if (boardSize == 1) {
            return List.of();
        }
        HordeMenuState.Row row = null;
        if (HordeGui.inside(mx, my, 100.0F, 145.0F, 578.0F, 216.0F)) {
            // The row index counts from the list top plus the scroll, 27 px per row.
            int index = (int) ((my - 145 + scrollY) / 27.0);
            if (index < state.total) {
                row = cachedRow(index);
            }
        } else if (HordeGui.inside(mx, my, 102.0F, 381.0F, 578.0F, 25.0F)) {
            row = state.self;
        }
        if (row == null || row.teamNames == null) {
            return List.of();
        }
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGui.t("coop.team_rank", row.rank));
        for (int k = 0; k < row.teamNames.size(); k++) {
            class_5250 line = class_2561.method_43470(row.teamNames.get(k));
            if (row.teamPartners != null && k < row.teamPartners.size()) {
                line.method_10852(class_2561.method_43470(" — ").method_54663(0xAAAAAA))
                        .method_10852(HordeGui.species(row.teamPartners.get(k)));
            }
            lines.add(line);
        }
        lines.add(HordeGui.t("coop.team_line", TrainerRewardAmounts.compact(row.kills),
                HordeGui.time(row.ticks)));
        return lines;
    }

    // ─── Rewards ───

    private void rewards(class_332 c, int mx, int my) {
        HordeGui.art(c, "ranked_recompenses/ranked_background_quotidienne.png", 88.0F, 79.0F, 412.0F, 93.0F);
        HordeGui.art(c, "ranked_recompenses/ranked_background_classement.png", 88.0F, 176.0F, 412.0F, 183.0F);
        HordeGui.art(c, "ranked_recompenses/ranked_background_rank.png", 503.0F, 79.0F, 199.0F, 334.0F);
        HordeGui.label(c, HordeGui.t("daily"), 98.0F, 88.0F, 1.4F, 0xFFBBBBBB);
        HordeGui.art(c, "ranked_recompenses/ranked_quest.png", 98.0F, 109.0F, 393.0F, 55.0F);
        HordeGui.fit(c, HordeGui.t("daily_goal", state.dailyMinutes), 111.0F, 117.0F, 260.0F, 1.3F, -1);
        HordeGui.label(c, class_2561.method_43470(state.dailyComplete ? "1/1" : "0/1"), 106.0F, 144.0F, 0.9F,
                state.dailyComplete ? -5570648 : 0xFFBBBBBB);
        if (!state.dailyEnabled) {
            HordeGui.fit(c, HordeGui.t("daily_disabled"), 171.0F, 144.0F, 312.0F, 1.0F, 0xFFAAAAAA);
        } else {
            HordeGui.previews(c, state.daily, 380.0F, 125.0F, 4, 26.0F);
        }
        if (state.dailyComplete) {
            HordeGui.art(c, "ranked_recompenses/ranked_quest_loading.png", 106.0F, 159.0F, 383.0F, 2.0F);
        }

        HordeGui.label(c, HordeGui.t("milestones"), 94.0F, 186.0F, 1.4F, 0xFFBBBBBB);
        HordeGui.fit(c, HordeGui.t("milestones_hint"), 200.0F, 189.0F, 290.0F, 1.0F, 0xFFAAAAAA);
        int visible = 5;
        // Clamped here because mouseScrolled changes the value without bounds. With 8 milestones
        // it stays within 0 to 3.
        milestoneScroll = Math.max(0, Math.min(Math.max(0, state.milestones.size() - visible), milestoneScroll));
        for (int i = 0; i < Math.min(visible, state.milestones.size() - milestoneScroll); i++) {
            HordeMenuState.Milestone milestone = state.milestones.get(i + milestoneScroll);
            int y = 207 + i * 30;
            HordeGui.art(c, "ranked_recompenses/ranked_slot_background.png", 95.0F, y, 397.0F, 27.0F);
            HordeGui.art(c, "ranked_recompenses/ranked_classement_background_rank_big_slot.png", 98.0F, y + 3, 150.0F, 21.0F);
            HordeGui.fit(c, milestoneLabel(milestone), 106.0F, y + 9, 136.0F, 1.0F, milestone.reached ? -1 : -5592406);
            for (int j = 0; j < Math.min(4, milestone.rewards.size()); j++) {
                HordeGui.itemSlot(c, 254 + j * 26, y + 2, 23.0F, 23.0F);
                HordeGui.preview(c, milestone.rewards.get(j), 257.5F + j * 26, y + 5.5F);
            }
            boolean claimable = milestone.reached && !milestone.claimed;
            // A claim button only lights up when it can be clicked, meaning reached, unclaimed and
            // with no action pending.
            boolean hover = claimable && !acting() && HordeGui.inside(mx, my, 392.0F, y + 3, 96.0F, 21.0F);
            String texture = claimable
                    ? (hover ? "popup_button_hover" : "popup_button") : "popup_button_disabled";
            HordeGui.art(c, "ranked_recompenses/popup/" + texture + ".png", 392.0F, y + 3, 96.0F, 21.0F);
            HordeGui.center(c, HordeGui.t(milestone.claimed ? "claimed" : milestone.reached ? "claim" : "locked_short"),
                    396.0F, y + 9, 88.0F, 1.0F, -1);
        }
        HordeGui.art(c, "ranked_recompenses/button_ranked_rewards_hover.png", 88.0F, 363.0F, 412.0F, 50.0F);
        if (HordeGui.inside(mx, my, 88.0F, 363.0F, 412.0F, 50.0F)) {
            c.method_25294(91, 371, 497, 409, 0x18FFFFFF);
        }
        HordeGui.center(c, HordeGui.t("my_rewards"), 100.0F, 382.0F, 388.0F, 1.6F, -1);

        HordeGui.label(c, HordeGui.t("season_rewards"), 512.0F, 89.0F, 1.3F, 0xFFBBBBBB);
        HordeGui.fit(c, HordeGui.t("season_rewards_hint"), 512.0F, 107.0F, 180.0F, 0.9F, 0xFFAAAAAA);
        for (int i = 0; i < Math.min(8, state.placements.size()); i++) {
            HordeMenuState.Placement placement = state.placements.get(i);
            int y = 122 + i * 36;
            HordeGui.art(c, "ranked_recompenses/ranked_infos_rank_background.png", 511.0F, y, 173.0F, 33.0F);
            class_2561 position = class_2561.method_43470("#" + placement.position);
            HordeGui.center(c, position, 516.0F, y + 6, 34.0F, 1.2F, placement.position <= 3 ? -18866 : -1);
            HordeGui.fit(c, placement.player == null ? class_2561.method_43470("—") : class_2561.method_43470(placement.player.name),
                    516.0F, y + 21, 60.0F, 0.75F, 0xFFAAAAAA);
            for (int j = 0; j < Math.min(4, placement.rewards.size()); j++) {
                HordeGui.itemSlot(c, 580 + j * 25, y + 5, 23.0F, 23.0F);
                HordeGui.preview(c, placement.rewards.get(j), 583.5F + j * 25, y + 8.5F);
            }
        }
    }

    private static class_2561 milestoneLabel(HordeMenuState.Milestone milestone) {
        // Shows both targets when a milestone has both, otherwise whichever is set.
        if (milestone.minutes > 0 && milestone.kills > 0) {
            return HordeGui.t("milestone.both", milestone.minutes, milestone.kills);
        }
        return milestone.minutes > 0
                ? HordeGui.t("milestone.minutes", milestone.minutes)
                : HordeGui.t("milestone.kills", milestone.kills);
    }

    /**
     * Rows are 45 px apart with up to twelve item slots each. mouseClicked and tooltip use the
     * same positions, shifted by 6 px to the slot.
     */
    private void popup(class_332 c, int mx, int my) {
        c.method_25294(-2000, -2000, 3000, 3000, 0xAA000000);
        HordeGui.art(c, "ranked_recompenses/popup/popup_background.png", 88.0F, 64.0F, 614.0F, 334.0F);
        HordeGui.label(c, HordeGui.t("my_rewards"), 98.0F, 76.0F, 1.35F, -2236963);
        HordeGui.label(c, class_2561.method_43470("×"), 679.0F, 73.0F, 2.0F, -1);
        for (int i = 0; i < state.rewards.size(); i++) {
            HordeMenuState.Reward reward = state.rewards.get(i);
            int y = 106 + i * 45;
            HordeGui.art(c, "ranked_recompenses/popup/popup_rewards_saison.png", 94.0F, y, 594.0F, 39.0F);
            HordeGui.fit(c, HordeGui.t("season_value", reward.season), 103.0F, y + 9, 72.0F, 0.9F, -1);
            HordeGui.fit(c, class_2561.method_43470("#" + reward.position), 103.0F, y + 21, 72.0F, 0.9F, -18866);
            for (int j = 0; j < Math.min(12, reward.items.size()); j++) {
                int x = 179 + j * 29;
                HordeGui.itemSlot(c, x, y + 6, 24.0F, 24.0F);
                HordeGui.preview(c, reward.items.get(j), x + 4, y + 10);
            }
            boolean hover = reward.claimable && !acting() && HordeGui.inside(mx, my, 584.0F, y + 6, 99.0F, 26.0F);
            HordeGui.art(c, "ranked_recompenses/popup/popup_button" + (!reward.claimable ? "_disabled" : hover ? "_hover" : "") + ".png",
                    584 - (hover ? 2 : 0), y + 6 - (hover ? 2 : 0), hover ? 103.0F : 99.0F, hover ? 30.0F : 26.0F);
            HordeGui.center(c, HordeGui.t(reward.claimable ? "claim" : "claimed"), 588.0F, y + 14, 90.0F, 1.2F, -1);
        }
        // Rows come from the server already offset by rewardOffset.
        if (state.rewards.isEmpty()) {
            HordeGui.center(c, HordeGui.t("no_rewards"), 108.0F, 225.0F, 574.0F, 1.2F, -1);
        }
    }

    /**
     * Tooltips follow the same priority as input: skins, the pickers, the board, coop, progress
     * pages, the rewards popup, then the play and rewards tabs. Each hit box mirrors a drawing
     * position.
     */
    public List<class_2561> tooltip(int mx, int my) {
        if (state == null || !state.error.isEmpty()) {
            return List.of();
        }
        if (skinsOpen()) {
            return skins.tooltip(partner(), mx, my);
        }
        if (picker) {
            return pickerTooltip(mx, my);
        }
        if (mapPicker) {
            return mapPickerTooltip(mx, my);
        }
        if (tab == 1 && !popup) {
            return boardTooltip(mx, my);
        }
        if (tab == coopTab()) {
            return coop.tooltip(state, mx, my);
        }
        if (HordeProgressPage.owns(tab) && !popup) {
            return progress.tooltip(state, tab, mx, my);
        }
        if (popup) {
            for (int i = 0; i < state.rewards.size(); i++) {
                for (int j = 0; j < Math.min(12, state.rewards.get(i).items.size()); j++) {
                    if (HordeGui.inside(mx, my, 179 + j * 29, 112 + i * 45, 24.0F, 24.0F)) {
                        return List.of(HordeGui.previewName(state.rewards.get(i).items.get(j)));
                    }
                }
            }
            return List.of();
        }
        if (tab == 0) {
            // The bag strip comes first because it is drawn over the play tab.
            List<class_2561> bag = progress.bagStripTooltip(state, mx, my);
            if (bag != null) {
                return bag;
            }
            HordeMenuState.Partner partner = partner();
            if (partner != null && HordeGui.inside(mx, my, INFO_X, infoY(0), 270.0F, 22.0F)) {
                HordeCatalog.Upgrade move = HordeCatalog.get(partner.move);
                if (move != null) {
                    return List.of(class_2561.method_43471(move.nameKey()), moveKind(move), class_2561.method_43471(move.descKey()));
                }
            }
            if (partner != null && !partner.mapForms.isEmpty()
                    && HordeGui.inside(mx, my, INFO_X, infoY(2), 270.0F, 22.0F)) {
                return List.of(evolutions(partner).method_27661().method_54663(6741485), HordeGui.t("info.evolution_on_map.why"));
            }
            // The stat block, the weakness and resistance columns and the type pills all open the
            // full sheet.
            if (partner != null && !partner.baseStats.isEmpty()
                    && (HordeGui.inside(mx, my, STATS_X, STATS_Y, STATS_W, STATS_H)
                            || HordeGui.inside(mx, my, 101.0F, 120.0F, 75.0F, 48.0F)
                            || HordeGui.inside(mx, my, 304.0F, 120.0F, 75.0F, 48.0F)
                            || HordeGui.inside(mx, my, 248.0F, 90.0F, 76.0F, 14.0F))) {
                return sheetLines(partner);
            }
            List<class_2561> moveLines = partner == null ? null : moveTooltip(partner, mx, my);
            if (moveLines != null) {
                return moveLines;
            }
            if (HordeGui.inside(mx, my, 351.0F, 286.0F, 34.0F, 34.0F)) {
                return List.of(HordeGui.t("picker.open"),
                        HordeGui.t("picker.count", unlockedCount(), state.partners.size()).method_27661().method_54663(9097770));
            }
            for (int i = 0; i < Math.min(7, state.partners.size()); i++) {
                if (HordeGui.inside(mx, my, 92 + i * 37, 286.0F, 34.0F, 34.0F)) {
                    // The strip's slot maps to a partner through the same stripStart used when
                    // drawing.
                    HordeMenuState.Partner entry = state.partners.get(stripStart() + i);
                    List<class_2561> lines = new ArrayList<>();
                    lines.add(HordeGui.species(entry.species));
                    if (!entry.unlocked) {
                        lines.add(lockText(entry));
                        return lines;
                    }
                    class_2561 matchup = matchupLine(entry);
                    if (matchup != null) {
                        lines.add(matchup);
                    }
                    return lines;
                }
            }
            HordeMenuState.Zone zone = zone();
            // The matchup badge only exists with both a zone and a partner, and only for a known
            // verdict.
            float[] matchupBox = zone == null || partner == null ? null : matchupBox(zone);
            if (matchupBox != null
                    && HordeGui.inside(mx, my, matchupBox[0], matchupBox[1], matchupBox[2], matchupBox[3])) {
                return matchupLines(partner, zone);
            }
            List<class_2561> roster = zone == null ? null : rosterTooltip(zone, mx, my);
            if (roster != null) {
                return roster;
            }
            // The picture's middle only, excluding the arrow columns at each side.
            if (zone != null && HordeGui.inside(mx, my, 434.0F, 86.0F, 230.0F, 104.0F)) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(HordeGuide.zoneName(zone.id));
                boolean follows = hostZone() != null;
                if (follows) {
                    lines.add(HordeGui.t("coop.map_host").method_27661().method_27692(class_124.field_1080));
                }
                if (!zone.unlocked && !follows) {
                    lines.add(HordeGui.t("locked").method_27661().method_27692(class_124.field_1061));
                    lines.addAll(zoneLockLines(zone));
                } else if (zone.bestTicks > 0L) {
                    lines.add(HordeGui.t("zone.best", HordeGui.time(zone.bestTicks)));
                }
                if (onMapPicture(mx, my)) {
                    lines.add(HordeGui.t("map_picker.hint").method_27661().method_27692(class_124.field_1080));
                }
                if (!zone.wild.isEmpty()) {
                    lines.add(HordeGui.t("zone.wild_title"));
                    for (String wild : zone.wild) {
                        lines.add(class_2561.method_43470(" • ").method_10852(HordeGui.species(wild)));
                    }
                }
                return lines;
            }
        }
        if (tab == 2) {
            // Positions repeat those in rewards, with the current milestoneScroll.
            for (int i = 0; i < Math.min(5, state.milestones.size() - milestoneScroll); i++) {
                for (int j = 0; j < Math.min(4, state.milestones.get(i + milestoneScroll).rewards.size()); j++) {
                    if (HordeGui.inside(mx, my, 254 + j * 26, 209 + i * 30, 23.0F, 23.0F)) {
                        return List.of(HordeGui.previewName(state.milestones.get(i + milestoneScroll).rewards.get(j)));
                    }
                }
            }
            for (int i = 0; i < Math.min(8, state.placements.size()); i++) {
                for (int j = 0; j < Math.min(4, state.placements.get(i).rewards.size()); j++) {
                    if (HordeGui.inside(mx, my, 580 + j * 25, 127 + i * 36, 23.0F, 23.0F)) {
                        return List.of(HordeGui.previewName(state.placements.get(i).rewards.get(j)));
                    }
                }
            }
            for (int j = 0; j < Math.min(4, state.daily.size()); j++) {
                if (HordeGui.inside(mx, my, 380 + j * 26, 125.0F, 18.0F, 18.0F)) {
                    return List.of(HordeGui.previewName(state.daily.get(j)));
                }
            }
        }
        return List.of();
    }

    /**
     * Overlays take the click first and consume every button. Otherwise a non-left click is
     * consumed only while a popup is open. Clicks on the page check tab buttons, then route to the
     * tab's handler.
     */
    public boolean mouseClicked(int mx, int my, int button) {
        if (skinsOpen()) {
            return button != 0 || skins.clicked(partner(), mx, my, acting());
        }
        if (picker) {
            return button != 0 || pickerClicked(mx, my);
        }
        if (mapPicker) {
            return button != 0 || mapPickerClicked(mx, my);
        }
        if (button != 0) {
            return popup || coop.hasPopup();
        }
        if (coop.hasPopup()) {
            if (state != null) {
                coop.mouseClicked(state, mx, my, acting());
            }
            return true;
        }
        if (popup) {
            if (HordeGui.inside(mx, my, 674.0F, 67.0F, 24.0F, 27.0F)) {
                popup = false;
                return true;
            }
            if (state != null && !acting()) {
                for (int i = 0; i < state.rewards.size(); i++) {
                    HordeMenuState.Reward reward = state.rewards.get(i);
                    if (reward.claimable && HordeGui.inside(mx, my, 584.0F, 112 + i * 45, 99.0F, 26.0F)) {
                        request("claim", reward.id);
                        sound();
                        return true;
                    }
                }
            }
            return true;
        }
        int[] shown = shownTabs();
        for (int s = 0; s < shown.length; s++) {
            // The last tab is clickable across its full 104 px, the others only over the 82 px not
            // covered by their right-hand neighbour.
            if (HordeGui.inside(mx, my, 80 + s * 82, 0.0F, s == shown.length - 1 ? 104.0F : 82.0F, 26.0F)) {
                tab = shown[s];
                searchFocused = false;
                coop.closePopup();
                sound();
                return true;
            }
        }
        if (state == null || !state.error.isEmpty()) {
            // Without state the page still swallows clicks inside its window.
            return HordeGui.inside(mx, my, 88.0F, 79.0F, 614.0F, 334.0F);
        }
        if (tab == coopTab()) {
            return coop.mouseClicked(state, mx, my, acting());
        }
        if (HordeProgressPage.owns(tab)) {
            return progress.mouseClicked(state, tab, mx, my, acting());
        }
        if (tab == 0) {
            // Clicking the bag strip jumps to the missions tab.
            if (progress.bagStripClicked(state, mx, my)) {
                tab = 3;
                sound();
                return true;
            }
            if (HordeGui.inside(mx, my, 100.0F, 170.0F, 26.0F, 34.0F)) {
                cycle(-1);
                return true;
            }
            if (HordeGui.inside(mx, my, 354.0F, 170.0F, 26.0F, 34.0F)) {
                cycle(1);
                return true;
            }
            if (!state.partners.isEmpty() && HordeGui.inside(mx, my, 351.0F, 286.0F, 34.0F, 34.0F)) {
                openPicker(false);
                return true;
            }
            if (partner() != null && partner().unlocked && partner().skins.size() > 1
                    && HordeGui.inside(mx, my, 101.0F, 206.0F, 66.0F, 26.0F)) {
                skins.open(partner());
                return true;
            }
            for (int i = 0; i < Math.min(7, state.partners.size()); i++) {
                if (HordeGui.inside(mx, my, 92 + i * 37, 286.0F, 34.0F, 34.0F)) {
                    partnerIndex = stripStart() + i;
                    rememberedPartner = state.partners.get(partnerIndex).id;
                    sound();
                    return true;
                }
            }
            if (zone() != null && hostZone() == null && HordeGui.inside(mx, my, 406.0F, 126.0F, 26.0F, 34.0F)) {
                pickZone(-1);
                return true;
            }
            if (zone() != null && hostZone() == null && HordeGui.inside(mx, my, 666.0F, 126.0F, 26.0F, 34.0F)) {
                pickZone(1);
                return true;
            }
            if (zone() != null && onMapPicture(mx, my)) {
                openMapPicker(false);
                return true;
            }
            HordeMenuState.Partner partner = partner();
            HordeMenuState.Zone zone = zone();
            HordeMenuState.Lobby group = group();
            if (group != null && !group.host && HordeGui.inside(mx, my, 90.0F, 353.0F, 300.0F, 48.0F)) {
                tab = coopTab();
                searchFocused = false;
                sound();
                return true;
            }
            // Repeats render's canPlay conditions and adds no pending action.
            if (HordeGui.inside(mx, my, 90.0F, 353.0F, 300.0F, 48.0F) && partner != null && partner.unlocked
                    && (zone == null || zone.unlocked) && state.enabled && !state.inRun && !acting()
                    && (group == null || !group.inRun)) {
                // A group run is started through the lobby and the screen stays open. A solo start
                // closes the screen right after sending.
                rememberedPartner = partner.id;
                sound();
                if (group != null) {
                    request("coop_start", "");
                    return true;
                }
                request("start", "");
                class_310.method_1551().method_1507(null);
                return true;
            }
        }
        if (tab == 1) {
            searchFocused = HordeGui.inside(mx, my, 450.0F, 51.0F, 152.0F, 26.0F);
            if (searchFocused) {
                return true;
            }
            if (HordeGui.inside(mx, my, 602.0F, 51.0F, 99.0F, 26.0F)) {
                submitSearch();
                return true;
            }
            if (boardClicked(mx, my)) {
                return true;
            }
        }
        if (tab == 2) {
            for (int i = 0; i < Math.min(5, state.milestones.size() - milestoneScroll); i++) {
                HordeMenuState.Milestone milestone = state.milestones.get(i + milestoneScroll);
                // The hit box at 210 + i × 30 matches the button drawn 3 px below each row's top.
                if (milestone.reached && !milestone.claimed && !acting() && HordeGui.inside(mx, my, 392.0F, 210 + i * 30, 96.0F, 21.0F)) {
                    request("claim_milestone", milestone.id);
                    sound();
                    return true;
                }
            }
            if (HordeGui.inside(mx, my, 88.0F, 363.0F, 412.0F, 50.0F)) {
                // Opening the popup starts the list at its first reward and refreshes to fetch it.
                popup = true;
                rewardOffset = 0;
                request("refresh", "");
                sound();
                return true;
            }
        }
        return false;
    }

    private void cycle(int direction) {
        if (state == null || state.partners.isEmpty()) {
            return;
        }
        // Wraps at both ends.
        partnerIndex = Math.floorMod(partnerIndex + direction, state.partners.size());
        rememberedPartner = state.partners.get(partnerIndex).id;
        sound();
    }

    private void resetLeaderboard() {
        windows.clear();
        targetScrollY = 0.0;
        scrollY = 0.0;
    }

    private void submitSearch() {
        // The board reloads even when the trimmed text has not changed.
        submittedSearch = search.strip();
        searchFocused = false;
        boardChanged();
    }

    /**
     * The picker scrolls one 69 px row per notch. The popup moves its offset one reward at a time
     * and refreshes. The board moves one row within its range. The play tab cycles partners over
     * the card and strip, and the rewards tab scrolls milestones.
     */
    public boolean mouseScrolled(int mx, int my, double amount) {
        if (state == null || !state.error.isEmpty()) {
            return popup || coop.hasPopup();
        }
        if (skinsOpen()) {
            return skins.scrolled(partner(), amount);
        }
        if (picker) {
            pickerScrollTarget = Math.max(0.0, Math.min(pickerMaxScroll(),
                    pickerScrollTarget + (amount > 0.0 ? -PICK_STEP_Y : amount < 0.0 ? PICK_STEP_Y : 0)));
            return true;
        }
        if (mapPicker) {
            return true;
        }
        if (tab == coopTab()) {
            return coop.mouseScrolled(state, mx, my, amount);
        }
        if (popup) {
            // The offset stays between 0 and rewardTotal - 6, and each notch asks the server
            // again.
            rewardOffset = Math.max(0,
                    Math.min(Math.max(0, state.rewardTotal - 6), rewardOffset + (amount > 0.0 ? -1 : amount < 0.0 ? 1 : 0)));
            request("refresh", "");
            return true;
        }
        if (HordeProgressPage.owns(tab)) {
            return progress.mouseScrolled(state, tab, mx, my, amount);
        }
        if (tab == 1 && HordeGui.inside(mx, my, 88.0F, 79.0F, 614.0F, 334.0F)) {
            // The range is total × 27 - 216, so the last row rests at the bottom of the eight-row
            // view.
            targetScrollY = Math.max(0.0, Math.min(Math.max(0.0, state.total * 27.0 - 216.0), targetScrollY - amount * ROW_HEIGHT));
            return true;
        }
        if (tab == 0 && (HordeGui.inside(mx, my, 88.0F, 79.0F, 304.0F, 202.0F) || HordeGui.inside(mx, my, 88.0F, 284.0F, 304.0F, 38.0F))) {
            cycle(amount > 0.0 ? -1 : amount < 0.0 ? 1 : 0);
            return true;
        }
        if (tab == 2 && HordeGui.inside(mx, my, 88.0F, 176.0F, 412.0F, 183.0F)) {
            milestoneScroll += amount > 0.0 ? -1 : amount < 0.0 ? 1 : 0;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(int my, int button) {
        // Only the picker's scroll bar drags. Otherwise drags are swallowed while the rewards
        // popup is open.
        if (pickerDragging && button == 0) {
            pickerDragTo(my - pickerDragOffset);
            return true;
        }
        return popup;
    }

    public boolean mouseReleased(int button) {
        if (pickerDragging && button == 0) {
            pickerDragging = false;
            return true;
        }
        return popup;
    }

    public boolean charTyped(char character) {
        if (skinsOpen()) {
            return true;
        }
        if (picker) {
            // The picker's search stops at 24 characters and the board search at 32. Control
            // characters are ignored in both.
            if (pickerSearchFocused && !Character.isISOControl(character) && pickerSearch.length() < 24) {
                pickerSearch += character;
                pickerResetScroll();
            }
            return true;
        }
        if (mapPicker) {
            return true;
        }
        if (coop.hasPopup()) {
            return coop.charTyped(character);
        }
        if (popup) {
            return true;
        }
        if (!searchFocused) {
            return false;
        }
        if (!Character.isISOControl(character) && search.length() < 32) {
            search += character;
        }
        return true;
    }

    /**
     * Overlays take keys first. With no text field focused, left and right arrows cycle partners
     * on the play tab. In the board search, escape leaves the box, enter submits, and backspace
     * and ctrl+V edit.
     */
    public boolean keyPressed(int key) {
        if (skinsOpen()) {
            return skins.keyPressed(partner(), key);
        }
        if (picker) {
            pickerKey(key);
            return true;
        }
        if (mapPicker) {
            // Escape, enter and keypad enter all close the map picker.
            if (key == 256 || key == 257 || key == 335) {
                mapPicker = false;
            }
            return true;
        }
        if (coop.hasPopup()) {
            return coop.keyPressed(key);
        }
        if (popup) {
            if (key == 256) {
                popup = false;
            }
            return true;
        }
        if (!searchFocused) {
            if (tab == 0 && (key == 263 || key == 262)) {
                cycle(key == 263 ? -1 : 1);
                return true;
            }
            return false;
        }
        if (key == 256) {
            searchFocused = false;
        } else if (key == 257 || key == 335) {
            submitSearch();
        } else if (key == 259 && !search.isEmpty()) {
            search = search.substring(0, search.length() - 1);
        } else if (key == 86 && class_437.method_25441()) {
            String paste = class_310.method_1551().field_1774.method_1460().replaceAll("[\\p{Cntrl}]", "");
            // Control characters are stripped and the result is cut to 32 characters.
            search = (search + paste).substring(0, Math.min(32, search.length() + paste.length()));
        }
        return true;
    }

    private String seasonTime() {
        if (state == null || state.seasonEndsAt <= 0L) {
            return "—";
        }
        // Remaining whole days, hours and minutes, never below zero. 200000 s gives 2 days, 7
        // hours and 33 minutes.
        long seconds = Math.max(0L, (state.seasonEndsAt - System.currentTimeMillis()) / 1000L);
        return HordeGui.t("countdown", seconds / 86_400L, seconds / 3_600L % 24L, seconds / 60L % 60L).getString();
    }

    private static void common(class_332 c, String path, int x, int y, int w, int h) {
        HordeGui.art(c, path, x, y, w, h);
    }

    private static void sound() {
        // Every click sound on these pages goes through here.
        TrainerGuiSounds.play("navigation.top");
    }
}
