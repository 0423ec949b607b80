/*
 * Draws the client's ranked hub page, with overview, leaderboard and rewards tabs plus a
 * reward-claim popup, and keeps its data in step with the server. Each outgoing action goes
 * through request(), which sends a RankedMenuActionPayload tagged with a rising sequence id and
 * sets awaiting. The static accept() stores the decoded RankedMenuStatePayload. update(), run at
 * the start of every render, applies that stored response only when its requestId matches the last
 * one sent. Leaderboard rows arrive in 64-row windows that are kept in a small least-recently-used
 * cache and prefetched around the scroll position. Input handlers change the tab, filters, scroll
 * and preview state and queue reads, which update() sends once nothing is outstanding.
 */
package fr.ralrovio.mod.client.ranked;

import com.google.gson.Gson;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.packet.client.RankedMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.RankedMenuStatePayload;
import fr.ralrovio.mod.common.ranked.RankedMenuState;
import fr.ralrovio.mod.common.reward.VisualRewardStacks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;

import org.joml.Matrix4f;

public final class RankedHubPage {
  private static final Gson GSON = new Gson();

  /**
   * Index i here is the value stored in tab (0 overview, 1 leaderboard, 2 rewards), and each entry
   * doubles as the translation key suffix for the tab title.
   */
  private static final String[] TABS = {
    "title", "leaderboard", "rewards"
  };

  /**
   * scope holds an index into this array, and the string at that index is what request() sends.
   */
  private static final String[] SCOPES = {"global", "guild", "rank"};

  /**
   * The filter button's box is shared by the drawing code, the hover test for its tooltip and the
   * click test that cycles the sort.
   */
  private static final int FILTER_X = 655;
  private static final int FILTER_Y = 87;
  private static final int FILTER_SIZE = 26;
  /**
   * A filter click cycles sort through these entries with a modulo. The chosen name is sent to the
   * server and also translated for the filter tooltip.
   */
  private static final String[] SORTS = {"elo", "wins", "winrate", "streak"};

  /**
   * Shared by every instance and written only by accept() and clear(). It is null after a JSON
   * parse failure. update() reads it but never clears it, so appliedRequest is what stops one
   * response from being applied twice.
   */
  private static RankedMenuState received;

  /**
   * Static, so ids keep rising across page instances, and a late response to an older request
   * cannot match the id of a newer one.
   */
  private static long sequence;

  /**
   * Either "solo" or "double". It is part of queryKey() and is the key into formatStates.
   */
  private String format = "solo";

  private int tab;
  private int scope;
  private int sort;
  /**
   * First row of the 64-row window asked for by the next request. request() recomputes it for
   * every action except "leaderboard".
   */
  private int offset;
  private int tierScroll;
  /**
   * First reward row of the popup page, with 6 rows treated as visible. It is sent with every
   * request.
   */
  private int rewardOffset;
  private int placementScroll;
  private boolean popup;
  /**
   * True from a send until the matching response is applied, or until the 8 second timeout in
   * update(). While it is set, request() drops non-read actions and queues reads.
   */
  private boolean awaiting;
  /**
   * A pending read. A queued "refresh" is never replaced by "leaderboard", so the broader read
   * wins.
   */
  private String queuedRead;
  /**
   * Snapshot of queryKey() taken when a request is sent. Comparing it on receipt shows whether
   * format, scope, sort or search changed while the request was in flight.
   */
  private String sentQuery = "";
  private long appliedRequest;
  private long lastFullRefresh;
  private long lastFrame;
  /**
   * After an error response, automatic refreshes and prefetches are held until this time.
   */
  private long retryAfter;
  /**
   * Pixel offset actually used for drawing. update() eases it toward targetScrollY, which wheel
   * scrolling changes directly.
   */
  private double scrollY;
  private double targetScrollY;

  private static final int ROW_HEIGHT = 27;
  private static final int LIST_TOP = 145;
  /**
   * 216 / 27 = 8 whole rows fit in the list.
   */
  private static final int LIST_HEIGHT = 216;
  /**
   * Rows per server response window. windowStart() rounds row indexes down to multiples of this.
   */
  private static final int SERVER_WINDOW = 64;
  /**
   * A cached window older than this is fetched again by prefetchRows().
   */
  private static final long ROW_CACHE_MS = 15_000L;
  private static final long ACTION_RETRY_MS = 2_000L;
  private static final long FULL_REFRESH_MS = 5_000L;
  private static final int MAX_ROW_CACHE = 8;

  private record CachedRows(List<RankedMenuState.Row> rows, long loadedAt) {}

  /**
   * The map is in access order, so iteration starts at the least recently read or written window.
   * The eviction loops remove the first key to drop the least recently used window. Keys are
   * window start rows.
   */
  private final Map<Integer, CachedRows> rowWindows =
      new LinkedHashMap<>(MAX_ROW_CACHE, 0.75F, true);

  /**
   * Last full state for each format, so that switching format can show cached data at once while
   * the refresh is in flight.
   */
  private final Map<String, RankedMenuState> formatStates = new HashMap<>();
  /**
   * Last action sent, reset to "refresh" when its response is applied. Labels and the claim
   * button's disabled art read it to tell a pending join, leave or claim from a plain refresh.
   */
  private String action = "refresh";
  private String claimId = "";
  private static final int PREVIEW_WIDTH = 288;
  private static final int PREVIEW_HEIGHT = 148;
  /**
   * The preview panel holds 8 slots of 32 pixels in two rows of four, spaced 38 pixels apart.
   */
  private static final int PREVIEW_SLOT = 32;
  private static final int PREVIEW_STEP = 38;
  /**
   * Static stack cache keyed by Preview equality and kept in access order. previewStack() caps it
   * at 256 entries by dropping the least recently used.
   */
  private static final Map<RankedMenuState.Preview, class_1799> PREVIEW_STACKS =
      new LinkedHashMap<>(64, 0.75F, true);
  private List<RankedMenuState.Preview> previewItems = List.of();
  private String previewBadge = "";
  private int previewPlacement;
  private boolean previewVisible;
  private boolean previewLocked;
  private int previewX;
  private int previewY;
  /**
   * 0 means no drag, 1 the leaderboard bar, 2 the tier list bar and 3 the popup reward bar. The
   * value is set from popup or tab in mouseClicked().
   */
  private int draggingScroll;
  /**
   * Recomputed every render. Name cells compare rows against it by identity to underline and
   * colour the name under the cursor.
   */
  private RankedMenuState.Row hoveredProfileRow;

  /**
   * Any runtime parse failure leaves received null, so update() sees nothing to apply and the
   * request eventually hits the 8 second timeout.
   */
  public static void accept(RankedMenuStatePayload payload) {
    try {
      received = GSON.fromJson(payload.json(), RankedMenuState.class);
    } catch (RuntimeException ignored) {
      received = null;
    }
  }

  public static void clear() {
    received = null;
  }

  /**
   * "double" switches to the double format, and "rewards" opens the rewards tab with the claim
   * popup already shown. Any other suffix leaves the page as it is.
   */
  public void configure(String suffix) {
    if ("double".equals(suffix)) {
      format = "double";
    }

    if ("rewards".equals(suffix)) {
      tab = 2;
      popup = true;
    }
  }

  /**
   * Clears a wait left over from earlier use, so the fresh refresh is not swallowed as a queued
   * read.
   */
  public void open() {
    clearPreview();
    awaiting = false;
    queuedRead = null;
    request("refresh", "");
  }

  public boolean hasBlockingOverlay() {
    return popup;
  }

  /**
   * For example, solo format, global scope, elo sort and no search give "solo:0:0:". Only the
   * submitted search counts, so typing alone does not make in-flight responses stale.
   */
  private String queryKey() {
    return format + ":" + scope + ":" + sort + ":" + submittedSearch;
  }

  /**
   * Used whenever the set or order of leaderboard rows changes. It empties the cache, scrolls back
   * to the top and clears retryAfter so the new query is not held back by an earlier error.
   */
  private void resetLeaderboard() {
    rowWindows.clear();
    targetScrollY = 0;
    scrollY = 0;
    offset = 0;
    retryAfter = 0L;
  }

  /**
   * Integer division rounds down to a window start: row 130 gives 128. The max keeps negative rows
   * at 0.
   */
  private int windowStart(int row) {
    return Math.max(0, row / SERVER_WINDOW * SERVER_WINDOW);
  }

  /**
   * Only "refresh" and "leaderboard" are reads. Other actions (join, leave, claim) are dropped
   * while a request is outstanding, so callers test awaiting first.
   */
  private void request(String nextAction, String reward) {
    boolean read =
        "refresh".equals(nextAction) || "leaderboard".equals(nextAction);

    if (awaiting) {
      if (read && !"refresh".equals(queuedRead)) {
        queuedRead = nextAction;
      }
      return;
    }

    // action and claimId are recorded even when the channel cannot send. In that case the method
    // returns without setting awaiting or lastRequest.
    queuedRead = null;
    action = nextAction;
    claimId = reward;

    if (!ClientPlayNetworking.canSend(RankedMenuActionPayload.ID)) {
      return;
    }

    // A full refresh re-requests the window under the current scroll, so it brings back the rows
    // on screen. For example, scrollY 3600 gives row 133 and offset 128. Leaderboard reads keep
    // the offset their caller chose.
    if (!"leaderboard".equals(nextAction)) {
      offset = windowStart((int) (scrollY / ROW_HEIGHT));
    }

    // The query snapshot, id and send time are set before sending so update() can match the reply
    // and time it out.
    sentQuery = queryKey();
    requestId = ++sequence;
    lastRequest = System.currentTimeMillis();
    awaiting = true;

    ClientPlayNetworking.send(
        new RankedMenuActionPayload(
            requestId,
            nextAction,
            format,
            SCOPES[scope],
            SORTS[sort],
            submittedSearch,
            offset,
            rewardOffset,
            reward));
  }

  /**
   * Id of the most recent request. Only a response carrying this id is applied.
   */
  private long requestId;

  private long lastRequest;
  /**
   * Local time at which the last full state was applied. The queue timer and season countdown add
   * the time elapsed since then to the server's values.
   */
  private long receivedAt;
  /**
   * Text being typed, capped at 32 characters by the key handlers. It only reaches the server
   * through submittedSearch.
   */
  private String search = "";
  private String submittedSearch = "";
  private boolean searchFocused;
  /**
   * The state being drawn. It is null until the first response, or after switching to a format
   * with no cached state.
   */
  private RankedMenuState state;

  private void update() {
    long now = System.currentTimeMillis();

    // A response is applied once, and only when it answers the latest request.
    if (received != null
        && received.requestId == requestId
        && appliedRequest != requestId) {
      appliedRequest = requestId;
      awaiting = false;
      action = "refresh";

      // Even a stale response counts as applied and ends the wait. The request that follows then
      // uses the new filters.
      if (!sentQuery.equals(queryKey())) {
        // The user changed a filter while this request was in flight.
      } else if (received.error.isEmpty()) {
        retryAfter = 0L;

        // If the cached window at the same offset now lists other ids, or the total changed, rows
        // may have shifted across windows. For example, one new player at rank 10 moves every
        // later row down by one, so all windows are dropped.
        CachedRows previous = rowWindows.get(received.offset);
        boolean orderChanged = previous != null
            && !previous.rows().stream().map(row -> row.id).toList()
            .equals(received.rows.stream()
                .map(row -> row.id).toList());

        if (orderChanged
            || state != null && state.total != received.total) {
          rowWindows.clear();
        }

        // A leaderboard-only response updates just self and total on the current state. A full
        // response replaces the state, restarts the refresh timer and is remembered for this
        // format.
        if (received.leaderboardOnly && state != null) {
          state.self = received.self;
          state.total = received.total;
        } else {
          state = received;
          receivedAt = now;
          lastFullRefresh = now;
          formatStates.put(format, state);
        }

        // The fresh window is stored even for leaderboard-only responses, then the least recently
        // used windows are evicted down to 8.
        rowWindows.put(
            received.offset, new CachedRows(received.rows, now));
        while (rowWindows.size() > MAX_ROW_CACHE) {
          rowWindows.remove(rowWindows.keySet().iterator().next());
        }

        // Keeps the scroll within the new total. With 100 rows the limit is 2700 - 216 = 2484
        // pixels. With 5 rows it is 0.
        double maximum =
            Math.max(0, state.total * ROW_HEIGHT - LIST_HEIGHT);
        scrollY = Math.min(scrollY, maximum);
        targetScrollY = Math.min(targetScrollY, maximum);

        // The popup page is past the end, for example after claims shrank the list. It jumps to
        // the last page (rewardTotal 10 gives offset 4, floored at 0) and queues a refresh to load
        // it.
        if (!received.leaderboardOnly
            && rewardOffset > 0
            && state.rewards.isEmpty()) {
          rewardOffset = Math.max(0, state.rewardTotal - 6);
          queuedRead = "refresh";
        }
      } else {
        // On error, automatic requests pause for 2 seconds. The error replaces the display only
        // when nothing valid is shown, the shown state is itself an error, or the error is
        // "permission". Otherwise the last good data stays on screen.
        retryAfter = now + ACTION_RETRY_MS;
        if (state == null
            || !state.error.isEmpty()
            || "permission".equals(received.error)) {
          state = received;
        }
      }
    }

    // An unanswered request is abandoned after 8 seconds and a refresh is queued instead.
    if (awaiting && now - lastRequest > 8_000L) {
      awaiting = false;
      queuedRead = "refresh";
    }

    if (!awaiting && queuedRead != null) {
      String next = queuedRead;
      // A queued leaderboard read targets the window at targetScrollY, where scrolling is heading.
      // A queued refresh has its offset recomputed from scrollY inside request().
      offset = windowStart((int) (targetScrollY / ROW_HEIGHT));
      request(next, "");
    }

    // Background refresh runs at most every 5 seconds after the last full state. It is skipped
    // while the error back-off runs or within 500 ms of any request.
    if (!awaiting
        && now >= retryAfter
        && now - lastFullRefresh > FULL_REFRESH_MS
        && now - lastRequest > 500L) {
      request("refresh", "");
    }

    // Frame time is capped at 0.1 seconds and is 0 on the first frame, so a long pause cannot make
    // the scroll jump.
    double dt =
        lastFrame == 0L
            ? 0.0
            : Math.min(0.1, (now - lastFrame) / 1_000.0);
    lastFrame = now;

    // Exponential easing that does not depend on frame rate. At 60 fps, dt is about 0.0167, and 1
    // - e^-0.3 moves about 26% of the remaining distance each frame.
    scrollY += (targetScrollY - scrollY) * (1.0 - Math.exp(-18.0 * dt));
    // Snaps the last fraction of a pixel so scrollY settles exactly on the target.
    if (Math.abs(targetScrollY - scrollY) < 0.05) {
      scrollY = targetScrollY;
    }

    // Prefetching runs only on the leaderboard tab with no popup, no outstanding request, no error
    // and at least 250 ms since the last request.
    if (tab == 1
        && !popup
        && !awaiting
        && now >= retryAfter
        && now - lastRequest > 250L
        && state != null
        && state.error.isEmpty()) {
      prefetchRows();
    }
  }

  /**
   * Candidate rows in priority order: the first visible row, the row just below the list (+8), the
   * scroll target, two lists past the target (+16), three lists past the first row (+24) and two
   * lists above it (-16, floored at 0). The first candidate whose window is missing or older than
   * 15 seconds is requested, so each call sends at most one request.
   */
  private void prefetchRows() {
    int first = (int) (scrollY / ROW_HEIGHT);
    int target = (int) (targetScrollY / ROW_HEIGHT);
    int[] candidates = {
      first,
      first + LIST_HEIGHT / ROW_HEIGHT,
      target,
      target + LIST_HEIGHT * 2 / ROW_HEIGHT,
      first + LIST_HEIGHT * 3 / ROW_HEIGHT,
      Math.max(0, first - LIST_HEIGHT * 2 / ROW_HEIGHT)
    };

    for (int row : candidates) {
      if (row >= state.total) {
        continue;
      }

      int start = windowStart(row);
      // This lookup also refreshes the window's place in the access-ordered cache.
      CachedRows cached = rowWindows.get(start);
      if (cached == null
          || System.currentTimeMillis() - cached.loadedAt()
              > ROW_CACHE_MS) {
        offset = start;
        request("leaderboard", "");
        return;
      }
    }
  }

  /**
   * Returns null when the window is not cached or when it is shorter than expected, as the last
   * window can be. Index 70 reads entry 6 of the window starting at 64.
   */
  private RankedMenuState.Row cachedRow(int index) {
    int start = windowStart(index);
    CachedRows cached = rowWindows.get(start);
    return cached != null && index - start < cached.rows().size()
        ? cached.rows().get(index - start)
        : null;
  }

  public void render(class_332 context, int mx, int my) {
    // Applies any response first so this frame draws the newest state.
    update();
    if (popup) {
      clearPreview();
    }

    // With the popup open, hover coordinates are moved far off screen so nothing underneath reacts
    // to the mouse.
    int hx = popup ? -10_000 : mx;
    int hy = popup ? -10_000 : my;

    // Tab art is 104 pixels wide but spaced 82 apart. Drawing right to left puts each left tab
    // over its neighbour, and the selected tab is then drawn once more on top.
    for (int i = 2; i >= 0; i--) {
      boolean selected = tab == i
          || inside(hx, hy, 80 + i * 82, 0, 104, 26);
      common(
          context,
          "global/"
              + (selected
                  ? "menu_button_top_hover.png"
                  : "menu_button_top.png"),
          80 + i * 82,
          0,
          104,
          26,
          208,
          52);
    }
    common(context, "global/menu_button_top_hover.png",
        80 + tab * 82, 0, 104, 26, 208, 52);
    for (int i = 0; i < 3; i++) {
      center(context, t(TABS[i]), 86 + i * 82, 7, 94, 1.25F,
          tab == i ? 0xFF333333 : 0xFF555555);
    }

    modeButton(context, "solo", 578, hx, hy);
    modeButton(context, "double", 640, hx, hy);

    label(context, t(TABS[tab]), 94, 56, 1.4F, 0xFFFFFFFF);

    if (tab == 1) {
      art(context, "ranked_classement/ranked_search_slot.png",
          450, 51, 250, 26);
      // The caret "_" shows while the time divided by 500 ms is even, so it blinks every half
      // second.
      fit(
          context,
          search.isEmpty() && !searchFocused
              ? t("search_hint")
              : class_2561
              .method_43470(
                  search
                      + (searchFocused
                              && System
                                      .currentTimeMillis()
                                  / 500L
                                  % 2L
                                  == 0L
                          ? "_"
                          : "")),
          458,
          60,
          138,
          1.0F,
          0xFFBBBBBB);

      art(context, "ranked_classement/ranked_search_button.png",
          602, 51, 99, 26);
      center(context, t("search"), 606, 59, 90, 1.0F,
          0xFFFFFFFF);
    } else {
      art(context, "ranked/ranked_slot_infos.png",
          523, 51, 88, 25);
      art(context, "ranked/ranked_slot_infos.png",
          613, 51, 88, 25);
      center(context, state == null
          ? class_2561
              .method_43470("—")
          : t(
              "season_value",
              state.season),
          527,
          59,
          80,
          0.9F,
          0xFFAAAAAA);
      center(context, class_2561
              .method_43470(seasonTime()),
          617,
          59,
          80,
          0.9F,
          0xFFFFFFFF);
    }

    // Without a usable state, a single message replaces the tab content. The key is "unavailable"
    // when the action channel cannot send, "loading" before any state exists, and otherwise the
    // server's error string used as a translation key suffix. The return also skips the popup.
    if (state == null || !state.error.isEmpty()) {
      art(
          context,
          "ranked_classement/ranked_background.png",
          88,
          79,
          614,
          334);
      String key = !ClientPlayNetworking.canSend(RankedMenuActionPayload.ID)
          ? "unavailable"
          : state == null ? "loading" : state.error;
      center(context, t(key), 104, 222, 580, 1.2F, 0xFFFFFFFF);
      return;
    }

    // Worked out before the tabs draw so their name cells can highlight the hovered row.
    hoveredProfileRow = profileRowAt(hx, hy);
    if (tab == 0) {
      overview(context, hx, hy);
    } else if (tab == 1) {
      leaderboard(context, hx, hy);
    } else {
      rewards(context, hx, hy);
    }

    if (popup) {
      renderPopup(context, mx, my);
    }
  }

  private void modeButton(
      class_332 context, String mode, int x, int mx, int my) {
    boolean active = mode.equals(format);
    boolean hover = inside(mx, my, x, 0, 65, 26);
    art(
        context,
        "ranked/ranked_nav_" + (active ? "active" : "disabled") + ".png",
        x,
        0,
        65,
        26);
    if (hover) {
      art(
          context,
          "ranked/ranked_nav_"
              + (active ? "_active_hover" : "disabled_hover")
              + ".png",
          x - 2,
          -2,
          69,
          30);
    }

    // With no state yet, both modes are drawn as enabled.
    boolean enabled = state == null
        || ("solo".equals(mode)
        ? state.soloEnabled
        : state.doubleEnabled);
    center(
        context,
        t(mode),
        x + 4,
        8,
        57,
        1.2F,
        enabled ? 0xFFFFFFFF : 0xFF777777);
  }

  private void overview(class_332 context, int mx, int my) {
    RankedMenuState.Row self = state.self;
    art(context, "ranked/ranked_background_infos.png",
        88, 79, 304, 202);
    art(context, "ranked/ranked_background_stats.png",
        396, 79, 306, 202);
    art(context, "ranked/ranked_background_rank.png",
        396, 285, 306, 128);
    art(context, "ranked/ranked_slot_big_info.png",
        101, 93, 278, 25);
    // The player's own badge, name and position fill the header slot. The name is underlined and
    // recoloured when the cursor is on it.
    badge(context, self.badge, 107, 89, 32);
    label(
        context,
        class_2561.method_43470(self.name)
            .method_27694(
                style ->
                    style.method_30938(
                        self
                            == hoveredProfileRow)),
        155,
        101,
        1.0F,
        self == hoveredProfileRow
            ? 0xFF66DDED
            : 0xFFAAAAAA);
    right(context,
        position(self.rank),
        371,
        101,
        0.9F,
        0xFFAAAAAA);

    info(context, "rank",
        class_2561
            .method_43470(
                self.tier.isEmpty()
                    ? t("unranked")
                    .getString()
                    : self.tier),
        104,
        126,
        272,
        0xFFFFB64E);

    info(context, "elo",
        class_2561
            .method_43470(
                "" + self.elo),
        104,
        154,
        272,
        0xFFFFFFFF);

    // next is the first tier, in list order, whose minimum exceeds the player's elo. previous is
    // the highest minimum already reached, or 0 if none is.
    RankedMenuState.Tier next =
        state.tiers.stream()
            .filter(
                t ->
                    t.minElo
                        > self.elo)
            .findFirst()
            .orElse(null);
    int previous =
        state.tiers.stream()
            .filter(
                t ->
                    t.minElo
                        <= self.elo)
            .mapToInt(t ->
                t.minElo)
            .max()
            .orElse(0);
    right(
        context,
        next == null
            ? t("max_rank")
            : t("elo_required",
                next.minElo - self.elo),
        379,
        203,
        1.0F,
        0xFFBBBBBB);
    art(context, "ranked/xp_bar_default.png",
        102, 216, 276, 30);

    // The fraction of the way from the previous threshold to the next. For example, previous 1000,
    // next 1200 and elo 1150 give 150 / 200 = 0.75, which fills round(272 * 0.75) = 204 pixels.
    // The max of 1 avoids dividing by zero, and the top tier shows a full bar.
    double progress =
        next == null
            ? 1
            : Math.max(
                0,
                Math.min(
                    1,
                    (double)
                            (self.elo
                                - previous)
                        / Math.max(
                            1,
                            next.minElo
                                - previous)));

    int filled =
        (int) Math.round(
            272 * progress);

    // The fill is drawn first, then a 2-pixel start cap over its left end, then an end cap at its
    // right edge once it is wider than the start cap.
    if (filled > 0) {
      art(context,
          "ranked/xp.png",
          104,
          216,
          filled,
          30);

      art(context,
          "ranked/start_xp.png",
          104,
          216,
          Math.min(2,
              filled),
          30);

      if (filled > 2) {
        art(context,
            "ranked/end_xp.png",
            102 + filled,
            216,
            2,
            30);
      }
    }

    context.method_25294(
        102,
        246,
        378,
        266,
        0xFF292929);

    if (next == null) {
      center(context,
          t("max_rank"),
          110,
          251,
          260,
          1.0F,
          0xFFFFFFFF);
    } else {
      // Prefix, an 18-pixel badge and the tier name are centred as a group in 260 pixels, with 27
      // pixels kept for the badge and gaps. For example, a 60-pixel prefix and 40-pixel name start
      // at 110 + (260 - 127) / 2 = 176. The name is shrunk to fit before x 372.
      class_2561 prefix =
          t("next_rank",
              "");

      int prefixWidth =
          class_310.method_1551()
              .field_1772
              .method_27525(
                  prefix);

      int nameWidth =
          class_310.method_1551()
              .field_1772
              .method_1727(
                  next.name);

      int start =
          110
              + Math.max(
              0,
              (260
                  - prefixWidth
                  - nameWidth
                  - 27)
                  / 2);

      label(context,
          prefix,
          start,
          251,
          1.0F,
          0xFFFFFFFF);

      badge(context,
          next.badge,
          start
              + prefixWidth
              + 3,
          247,
          18);

      fit(
          context,
          class_2561
              .method_43470(
                  next.name),
          start
              + prefixWidth
              + 26,
          251,
          Math.max(
              1,
              372
                  - start
                  - prefixWidth
                  - 26),
          1.0F,
          0xFFFFB64E);
    }

    info(context, "wins",
        class_2561
            .method_43470(
                "" + self.wins),
        412,
        96,
        270,
        0xFF43DD30);

    info(context, "losses",
        class_2561
            .method_43470(
                "" + self.losses),
        412,
        120,
        270,
        0xFFFF6666);

    info(context, "winrate",
        class_2561
            .method_43470(
                winrate(self)),
        412,
        144,
        270,
        0xFFFFD629);

    info(context, "games",
        class_2561
            .method_43470(
                "" + self.games),
        412,
        168,
        270,
        0xFFFFFFFF);

    // A negative best streak is shown as a dash.
    info(context, "best_streak",
        class_2561
            .method_43470(
                self.bestStreak < 0
                    ? "—"
                    : "" + self.bestStreak),
        412,
        216,
        270,
        0xFFFFFFFF);

    info(context, "peak",
        class_2561
            .method_43470(
                "" + self.peak),
        412,
        240,
        270,
        0xFFFFFFFF);

    art(context, "ranked/ranked_slot_infos.png",
        101, 296, 137, 25);

    art(context, "ranked/ranked_slot_infos.png",
        241, 296, 138, 25);

    center(context,
        t("mode",
            t(format)
                .getString()),
        105,
        304,
        128,
        1.0F,
        0xFFBBBBBB);

    center(context,
        t("active_matches",
            state.activeMatches),
        245,
        304,
        130,
        0.95F,
        0xFFBBBBBB);

    context.method_25294(
        90,
        328,
        390,
        354,
        0xFF292929);

    label(
        context,
        t(state.inQueue
            ? "queued"
            : state.busy
            ? "in_match"
            : "ready"),
        100,
        337,
        1.0F,
        0xFFFFFFFF);

    // The server's wait is extended by local elapsed time. For example, 30 seconds plus 4.5
    // seconds since receipt shows as 00:00:34.
    long waited =
        state.inQueue
            ? state.waitSeconds
            + (System.currentTimeMillis()
            - receivedAt)
            / 1_000
            : 0;

    right(context,
        class_2561
            .method_43470(
                duration(waited)),
        379,
        337,
        1.0F,
        0xFFFFFFFF);

    String button =
        state.inQueue
            ? "cancel"
            : "play";

    art(
        context,
        "ranked/button_ranked_"
            + button
            + (inside(mx,
            my,
            90,
            353,
            300,
            48)
            ? "_hover"
            : "")
            + ".png",
        90,
        353,
        300,
        48);

    // "loading" replaces the label only while a join or leave is pending, not during background
    // refreshes.
    center(context,
        t(awaiting
            && !"refresh"
            .equals(action)
            ? "loading"
            : state.inQueue
            ? "cancel"
            : "play"),
        99,
        370,
        282,
        1.5F,
        0xFFFFFFFF);

    // The darkening matches the click check in mouseClicked(): a busy player or a disabled format
    // cannot join.
    if (state.busy
        || ("solo".equals(format)
        ? !state.soloEnabled
        : !state.doubleEnabled)) {
      context.method_25294(
          91,
          354,
          389,
          400,
          0x88000000);
    }

    String[] heads =
        {"position", "trainer", "elo", "recent"};

    int[] xs =
        {410, 458, 594, 642};

    for (int i = 0; i < heads.length; i++) {
      label(context,
          t(heads[i]),
          xs[i],
          303,
          0.9F,
          0xFFAAAAAA);
    }

    // Nearby rows are 27 pixels apart, and the row whose id equals the player's own id gets the
    // selected art.
    for (int i = 0; i < state.nearby.size(); i++) {
      smallRow(
          context,
          state.nearby.get(i),
          408,
          317 + i * 27,
          state.nearby.get(i).id.equals(
              self.id));
    }

    if (state.nearby.isEmpty()) {
      center(context,
          t("no_matches"),
          410,
          352,
          280,
          1.0F,
          0xFFBBBBBB);
    }
  }

  private void leaderboard(
      class_332 context, int mx, int my) {
    art(context,
        "ranked_classement/ranked_background.png",
        88, 79, 614, 334);

    for (int i = 2; i >= 0; i--) {
      art(context,
          "ranked_classement/ranked_nav.png",
          100 + i * 56,
          87,
          65,
          26);
    }

    // Scope art is 65 pixels wide but spaced 56 apart. Hit boxes are 56 wide except the last, so
    // overlapping edges belong to one button.
    for (int i = 0; i < 3; i++) {
      if (scope == i
          || inside(mx,
          my,
          100 + i * 56,
          87,
          i == 2
              ? 65
              : 56,
          26)) {
        art(context,
            "ranked_classement/ranked_nav_active.png",
            100 + i * 56,
            87,
            65,
            26);
      }
    }

    for (int i = 0; i < 3; i++) {
      center(context,
          t(SCOPES[i]),
          104 + i * 56,
          96,
          55,
          1.0F,
          0xFFFFFFFF);
    }

    common(
        context,
        "global/filter/menu_filter"
            + (inside(mx,
            my,
            FILTER_X,
            FILTER_Y,
            FILTER_SIZE,
            FILTER_SIZE)
            ? "_hover"
            : "")
            + ".png",
        FILTER_X,
        FILTER_Y,
        FILTER_SIZE,
        FILTER_SIZE,
        52,
        52);

    common(context,
        "global/filter/menu_filter_icon.png",
        662,
        93,
        12,
        14,
        24,
        28);

    String[] headers = {
      "position",
      "trainer",
      "elo",
      "wins",
      "losses",
      "winrate",
      "trend",
      "recent"
    };

    int[] xs = {
      100, 162, 316, 379, 442,
      505, 568, 630
    };

    for (int i = 0; i < headers.length; i++) {
      label(context,
          t(headers[i]),
          xs[i],
          132,
          1.0F,
          0xFFAAAAAA);
    }

    // Corners of the list area (99,145 to 688,361, that is LIST_TOP to LIST_TOP + LIST_HEIGHT) are
    // turned into screen pixels using the current matrix translation (m30, m31) and scale (m00,
    // m11). floor and ceil round outward so edge pixels are kept. The region stays in force until
    // the matching call after the rows.
    Matrix4f matrix =
        context.method_51448()
            .method_23760()
            .method_23761();

    context.method_44379(
        (int) Math.floor(
            matrix.m30()
                + 99.0F
                * matrix.m00()),
        (int) Math.floor(
            matrix.m31()
                + 145.0F
                * matrix.m11()),
        (int) Math.ceil(
            matrix.m30()
                + 688.0F
                * matrix.m00()),
        (int) Math.ceil(
            matrix.m31()
                + 361.0F
                * matrix.m11()));

    context.method_51448()
        .method_22903();

    // Rows are laid out at absolute y = LIST_TOP + i * 27 and the whole block is shifted up by
    // scrollY. With scrollY 100, row 3 lands at 145 + 81 - 100 = 126, partly above the list and
    // cut off.
    context.method_51448()
        .method_22904(
            0,
            -scrollY,
            0);

    int first =
        (int) (scrollY / ROW_HEIGHT);

    // Nine rows cover the 8 that fit plus one partly visible row.
    for (int i = first;
         i
             < Math.min(
             state.total,
             first
                 + 9);
         i++) {

      RankedMenuState.Row row =
          cachedRow(i);

      int y =
          LIST_TOP
              + i
              * ROW_HEIGHT;

      // A row from a window not yet loaded shows a placeholder. prefetchRows() asks for that
      // window on a later frame.
      if (row != null) {
        fullRow(context,
            row,
            100,
            y,
            false);
      } else {
        rowBackground(
            context,
            0,
            100,
            y,
            578);

        center(context,
            t("loading"),
            104,
            y + 8,
            570,
            1.0F,
            0xFFAAAAAA);
      }
    }

    context.method_51448()
        .method_22909();

    context.method_44380();

    if (state.total == 0) {
      center(context,
          t("empty"),
          106,
          239,
          566,
          1.2F,
          0xFFBBBBBB);
    }

    // The player's own row is always pinned below the list. footer = true gives it the plain
    // background even when ranked top three.
    fullRow(context,
        state.self,
        102,
        381,
        true);

    context.method_25294(
        695,
        82,
        701,
        411,
        0xFF303030);

    // Thumb length is the visible share of the 329-pixel track, at least 16. For example, 100 rows
    // give 329 * 216 / 27 / 100 = 26 pixels. Eight rows or fewer fill the whole track.
    int thumb =
        state.total
            <= LIST_HEIGHT
            / ROW_HEIGHT
            ? 329
            : Math.max(
            16,
            329
                * LIST_HEIGHT
                / ROW_HEIGHT
                / state.total);

    // At least 1 so the thumb position never divides by zero when all rows fit.
    double maximum =
        Math.max(
            1,
            state.total
                * ROW_HEIGHT
                - LIST_HEIGHT);

    int top =
        (int) Math.round(
            (329 - thumb)
                * scrollY
                / maximum);

    context.method_25294(
        695,
        82
            + top,
        701,
        82
            + top
            + thumb,
        0xFFEEEEEE);

    art(
        context,
        "ranked_classement/ranked_shadow.png",
        99,
        359,
        586,
        12);

    // Drawn last so the tooltip sits above the list.
    if (inside(mx,
        my,
        FILTER_X,
        FILTER_Y,
        FILTER_SIZE,
        FILTER_SIZE)) {
      filterTooltip(context);
    }
  }

  private void rewards(
      class_332 context, int mx, int my) {
    // Filled by whichever placement reward cell or tier row is under the cursor (a later match
    // wins) and handed to updatePreview() at the end. null means nothing is hovered, which closes
    // an unlocked preview.
    List<RankedMenuState.Preview>
        hoveredPreviews = null;
    String hoveredBadge = "";
    int hoveredPlacement = 0;

    art(context,
        "ranked_recompenses/ranked_background_quotidienne.png",
        88,
        79,
        412,
        93);

    art(context,
        "ranked_recompenses/ranked_background_classement.png",
        88,
        176,
        412,
        183);

    art(context,
        "ranked_recompenses/ranked_background_rank.png",
        503,
        79,
        199,
        334);

    label(context,
        t("daily"),
        98,
        88,
        1.4F,
        0xFFBBBBBB);

    art(context,
        "ranked_recompenses/ranked_quest.png",
        98,
        109,
        393,
        55);

    label(context,
        t("daily_win"),
        111,
        117,
        1.4F,
        0xFFFFFFFF);

    label(
        context,
        class_2561
            .method_43470(
                state.dailyComplete
                    ? "1/1"
                    : "0/1"),
        106,
        144,
        0.9F,
        state.dailyComplete
            ? 0xFFAAFFA8
            : 0xFFBBBBBB);

    if (state.dailyEnabled) {
      dailyReward(context);
    } else {
      fit(
          context,
          t("daily_disabled"),
          171,
          144,
          312,
          1.0F,
          0xFFAAAAAA);
    }

    if (state.dailyComplete) {
      art(
          context,
          "ranked_recompenses/ranked_quest_loading.png",
          106,
          159,
          383,
          2);
    }

    label(
        context,
        t("leaderboard"),
        94,
        186,
        1.4F,
        0xFFBBBBBB);

    fit(
        context,
        t(
            "placement_hint",
            state.placements.size()),
        188,
        189,
        304,
        1.0F,
        0xFFAAAAAA);

    String[] heads = {
      "position",
      "trainer",
      "elo",
      "rewards"
    };

    int[] xs = {95, 171, 338, 414};

    for (int i = 0; i < heads.length; i++) {
      label(
          context,
          t(heads[i]),
          xs[i],
          207,
          1.0F,
          0xFFAAAAAA);
    }

    // Up to five placements are shown, starting at placementScroll. The list has no drawn
    // scrollbar and is moved with the wheel.
    for (int i = 0;
         i
             < Math.min(
             5,
             state.placements
                 .size()
                 - placementScroll);
         i++) {

      RankedMenuState.Placement
          placement =
          state.placements
              .get(
                  i
                      + placementScroll);

      int y =
          221
              + i
              * ROW_HEIGHT;

      rowBackground(
          context,
          placement.position,
          95,
          y,
          397);

      cell(
          context,
          "ranked_recompenses",
          "small",
          98,
          y + 2,
          44,
          class_2561
              .method_43470(
                  "#"
                      + placement
                      .position),
          0xFFFFFFFF);

      trainerCell(
          context,
          "ranked_recompenses",
          placement.player,
          172,
          y + 2,
          134);

      cell(
          context,
          "ranked_recompenses",
          "small",
          338,
          y + 2,
          44,
          class_2561
              .method_43470(
                  placement.player
                      == null
                      ? "—"
                      : ""
                      + placement
                      .player.elo),
          0xFFFFFFFF);

      // The cell shows only the last preview of the placement's rewards. The full list appears in
      // the hover preview.
      placementReward(
          context,
          placement.rewards,
          414,
          y + 2);

      // Hovering the reward cell previews that placement's rewards and records its position. The
      // badge stays empty, so the preview shows the position instead.
      if (inside(
          mx,
          my,
          414,
          y + 2,
          74,
          21)) {
        hoveredPreviews =
            placement.rewards;
        hoveredPlacement =
            placement.position;
      }
    }

    art(
        context,
        "ranked_recompenses/button_ranked_rewards_hover.png",
        88,
        363,
        412,
        50);

    if (inside(
        mx,
        my,
        88,
        363,
        412,
        50)) {
      context.method_25294(
          91,
          371,
          497,
          409,
          0x18FFFFFF);
    }

    center(
        context,
        t("my_rewards"),
        100,
        382,
        388,
        1.6F,
        0xFFFFFFFF);

    label(
        context,
        t("ranks"),
        512,
        89,
        1.4F,
        0xFFBBBBBB);

    label(
        context,
        t("ranks"),
        512,
        109,
        1.0F,
        0xFFAAAAAA);

    label(
        context,
        t(
            "required_elo"),
        598,
        109,
        1.0F,
        0xFFAAAAAA);

    // Up to ten tier rows are shown from tierScroll. The hovered row's art grows by 2 pixels on
    // every side.
    for (int i = 0;
         i
             < Math.min(
             10,
             state.tiers
                 .size()
                 - tierScroll);
         i++) {

      RankedMenuState.Tier tier =
          state.tiers.get(
              tierScroll
                  + i);

      int y =
          122
              + i
              * ROW_HEIGHT;

      boolean hover =
          inside(
              mx,
              my,
              511,
              y,
              173,
              25);

      art(
          context,
          "ranked_recompenses/ranked_infos_rank_background"
              + (hover
              ? "_active"
              : "")
              + ".png",
          511
              - (hover
              ? 2
              : 0),
          y
              - (hover
              ? 2
              : 0),
          hover
              ? 177
              : 173,
          hover
              ? 29
              : 25);

      art(
          context,
          "ranked_recompenses/ranked_infos_rankslot.png",
          514,
          y + 2,
          83,
          21);

      art(
          context,
          "ranked_recompenses/ranked_infos_rankslot.png",
          600,
          y + 2,
          82,
          21);

      badge(
          context,
          tier.badge,
          527,
          y + 3,
          18);

      fit(
          context,
          class_2561
              .method_43470(
                  tier.name),
          549,
          y + 8,
          47,
          1.0F,
          0xFFFFB64E);

      center(
          context,
          class_2561
              .method_43470(
                  ""
                      + tier.minElo),
          603,
          y + 8,
          76,
          1.0F,
          0xFFFFFFFF);

      // A hovered tier previews its rewards with its badge. hoveredPlacement stays 0, which tells
      // the preview to show the badge.
      if (hover) {
        hoveredPreviews =
            tier.rewards;
        hoveredBadge =
            tier.badge;
      }
    }

    scrollbar(
        context,
        695,
        82,
        329,
        tierScroll,
        state.tiers.size(),
        10);

    updatePreview(
        context,
        hoveredPreviews,
        hoveredBadge,
        hoveredPlacement,
        mx,
        my);
  }

  private void renderPopup(
      class_332 context, int mx, int my) {
    // The dark veil reaches far beyond the page on every side so it covers the screen whatever
    // translation is in effect.
    context.method_25294(
        -2_000,
        -2_000,
        3_000,
        3_000,
        0xAA000000);

    art(
        context,
        "ranked_recompenses/popup/popup_background.png",
        88,
        64,
        614,
        334);

    label(
        context,
        t("my_rewards"),
        98,
        76,
        1.35F,
        0xFFDDDDDD);

    label(
        context,
        class_2561
            .method_43470("×"),
        679,
        73,
        2.0F,
        0xFFFFFFFF);

    // Reward rows are 45 pixels apart and show at most 12 item slots, 29 pixels apart. Hit tests
    // in tooltip() and mouseClicked() use the same numbers.
    for (int i = 0;
         i
             < state.rewards.size();
         i++) {

      RankedMenuState.Reward reward =
          state.rewards.get(i);

      int y =
          106
              + i
              * 45;

      art(
          context,
          "ranked_recompenses/popup/popup_rewards_saison.png",
          94,
          y,
          594,
          39);

      fit(
          context,
          t(
              "season_value",
              reward.season),
          103,
          y + 14,
          72,
          0.9F,
          0xFFFFFFFF);

      for (int j = 0;
           j
               < Math.min(
               12,
               reward
                   .items
                   .size());
           j++) {

        int x = 179 + j * 29;

        art(
            context,
            "ranked_recompenses/popup/popup_item_slot.png",
            x,
            y + 6,
            24,
            24);

        drawPreview(
            context,
            reward.items
                .get(j),
            x + 4,
            y + 10);
      }

      // The button reacts to hover only when claimable and no request is outstanding. Its art is
      // disabled when the reward is not claimable or a claim is pending, so a background refresh
      // does not grey it out.
      boolean hover =
          reward.claimable
              && !awaiting
              && inside(
              mx,
              my,
              584,
              y + 6,
              99,
              26);

      art(context,
          "ranked_recompenses/popup/popup_button"
              + (reward
              .claimable
              && (!awaiting
              || !"claim"
              .equals(
                  action))
              ? hover
              ? "_hover"
              : ""
              : "_disabled")
              + ".png",
          584
              - (hover
              ? 2
              : 0),
          y
              + 6
              - (hover
              ? 2
              : 0),
          hover
              ? 103
              : 99,
          hover
              ? 30
              : 26);

      center(
          context,
          t(reward
              .claimable
              ? "claim"
              : "claimed"),
          588,
          y + 14,
          90,
          1.2F,
          0xFFFFFFFF);
    }

    if (state.rewards.isEmpty()) {
      center(
          context,
          t("no_rewards"),
          108,
          225,
          574,
          1.2F,
          0xFFFFFFFF);
    }

    // Reflects the server-side page: rewardOffset out of rewardTotal with 6 rows per page.
    scrollbar(
        context,
        695,
        105,
        282,
        rewardOffset,
        state.rewardTotal,
        6);
  }

  /**
   * Returns the first match among: popup item slots, a popup row with more than 12 items, the
   * overview play area (queue size), slots of a locked preview, and finally the profile hint. The
   * popup and slot tests use the same geometry as the drawing code.
   */
  public List<class_2561>
  tooltip(int mx, int my) {
    if (state == null
        || !state.error.isEmpty()) {
      return List.of();
    }

    if (popup) {
      for (int i = 0;
           i
               < state.rewards.size();
           i++) {

        RankedMenuState.Reward reward =
            state.rewards.get(i);

        for (int j = 0;
             j
                 < Math.min(
                 12,
                 reward
                     .items
                     .size());
             j++) {

          if (inside(
              mx,
              my,
              179
                  + j
                  * 29,
              112
                  + i
                  * 45,
              24,
              24)) {
            return previewText(
                reward
                    .items
                    .get(j));
          }
        }

        // When a row holds more than the 12 slots shown, hovering the row left of its button lists
        // the lines of every item, including those not drawn.
        if (inside(
            mx,
            my,
            94,
            106
                + i
                * 45,
            490,
            39)
            && reward
            .items
            .size()
            > 12) {
          return reward
              .items
              .stream()
              .flatMap(
                  p ->
                      previewText(
                          p)
                          .stream())
              .toList();
        }
      }
    } else if (tab == 0
        && inside(
        mx,
        my,
        90,
        328,
        300,
        73)) {
      return List.of(
          t("queue_size",
              state.queueSize));
    }

    // Preview slot tooltips only work while the preview is locked. Otherwise it follows the cursor
    // and the cursor cannot reach its slots.
    if (tab == 2
        && !popup
        && previewVisible
        && previewLocked) {
      for (int i = 0;
           i
               < Math.min(
               8,
               previewItems
                   .size());
           i++) {

        if (inside(
            mx,
            my,
            previewX
                + 14
                + i
                % 4
                * PREVIEW_STEP,
            previewY
                + 34
                + i
                / 4
                * PREVIEW_STEP,
            PREVIEW_SLOT,
            PREVIEW_SLOT)) {
          return previewText(
              previewItems
                  .get(i));
        }
      }
    }

    RankedMenuState.Row profile =
        profileRowAt(mx, my);

    return profile != null
        ? List.of(
        t("view_profile",
            profile.name))
        : List.of();
  }

  /**
   * Finds the player row whose name cell is under the cursor, using the same cell boxes as the
   * drawing code. A locked preview over the point hides anything beneath it.
   */
  private RankedMenuState.Row
  profileRowAt(int mx, int my) {
    if (popup
        || state == null
        || !state.error.isEmpty()) {
      return null;
    }

    if (previewVisible
        && previewLocked
        && inside(
        mx,
        my,
        previewX,
        previewY,
        PREVIEW_WIDTH,
        PREVIEW_HEIGHT)) {
      return null;
    }

    RankedMenuState.Row row = null;

    if (tab == 1) {
      if (inside(
          mx,
          my,
          166,
          383,
          134,
          21)) {
        row = state.self;
      } else if (inside(
          mx,
          my,
          164,
          LIST_TOP,
          134,
          LIST_HEIGHT)) {

        // The row index comes from the mouse y plus the scroll. The row counts only inside its
        // 21-pixel cell (top + 2 to top + 23 of the 27-pixel row). With scrollY 0, my 210 gives
        // index 2 and top 199, so it hits. my 200 falls in the gap and gives null.
        int index =
            (int) Math.floor(
                (my
                    - LIST_TOP
                    + scrollY)
                    / ROW_HEIGHT);

        double top =
            LIST_TOP
                + index
                * (double) ROW_HEIGHT
                - scrollY;

        if (index >= 0
            && index < state.total
            && my >= top + 2
            && my < top + 23) {
          row =
              cachedRow(index);
        }
      }
    } else if (tab == 2) {
      for (int i = 0;
           i
               < Math.min(
               5,
               state.placements
                   .size()
                   - placementScroll);
           i++) {

        if (inside(
            mx,
            my,
            172,
            223
                + i
                * ROW_HEIGHT,
            134,
            21)) {
          row =
              state.placements
                  .get(
                      i
                          + placementScroll)
                  .player;
        }
      }
    } else if (tab == 0) {
      if (inside(
          mx,
          my,
          155,
          95,
          165,
          21)) {
        row = state.self;
      }

      for (int i = 0;
           i
               < state.nearby.size();
           i++) {

        if (inside(
            mx,
            my,
            457,
            319
                + i
                * ROW_HEIGHT,
            134,
            21)) {
          row =
              state.nearby.get(i);
        }
      }
    }

    // Rows without a name, or whose id does not parse as a UUID, are never offered as profiles.
    // That lets mouseClicked() parse the id without a try block.
    if (row == null
        || row.name == null
        || row.name.isBlank()) {
      return null;
    }

    try {
      UUID.fromString(row.id);
      return row;
    } catch (
        IllegalArgumentException
            | NullPointerException ignored) {
      return null;
    }
  }

  /**
   * Checks run in a fixed priority: locked preview, scrollbar tracks, the popup (which swallows
   * every click while open), tabs, format buttons, the error panel, profile names, search field,
   * play or cancel, leaderboard controls and the rewards button.
   */
  public boolean mouseClicked(
      int mx, int my, int button) {
    if (previewVisible
        && previewLocked
        && inside(
        mx,
        my,
        previewX,
        previewY,
        PREVIEW_WIDTH,
        PREVIEW_HEIGHT)) {
      return true;
    }

    // The 10-pixel strip around the 6-pixel scrollbar starts a drag on the popup, leaderboard or
    // tier bar and jumps the thumb under the cursor right away.
    if (state != null
        && state.error.isEmpty()
        && button == 0
        && inside(
        mx,
        my,
        693,
        popup ? 105 : 82,
        10,
        popup ? 282 : 329)
        && (popup
        || tab == 1
        || tab == 2)) {
      draggingScroll =
          popup
              ? 3
              : tab;
      updateScrollDrag(my);
      return true;
    }

    if (popup) {
      if (button == 0
          && inside(
          mx,
          my,
          674,
          67,
          24,
          27)) {
        popup = false;
        return true;
      }

      if (state != null
          && !awaiting) {
        if (button == 0) {
          for (int i = 0;
               i
                   < state.rewards
                   .size();
               i++) {

            // The claim hit box starts at row y + 6, matching the button art drawn in
            // renderPopup().
            if (state.rewards
                .get(i)
                .claimable
                && inside(
                mx,
                my,
                584,
                112
                    + i
                    * 45,
                99,
                26)) {

              request(
                  "claim",
                  state
                      .rewards
                      .get(i)
                      .id);

              sound();
              return true;
            }
          }
        }
        return true;
      }

      return true;
    }

    if (button != 0) {
      return false;
    }

    // Tab art overlaps, so the first two hit boxes are only 82 pixels wide and the last takes its
    // full 104.
    for (int i = 0; i < 3; i++) {
      if (inside(
          mx,
          my,
          80 + i * 82,
          0,
          i == 2
              ? 104
              : 82,
          26)) {

        tab = i;
        searchFocused = false;
        clearPreview();
        sound();
        return true;
      }
    }

    for (int i = 0; i < 2; i++) {
      if (inside(
          mx,
          my,
          578 + i * 62,
          0,
          i == 1
              ? 65
              : 62,
          26)) {

        format =
            i == 0
                ? "solo"
                : "double";

        // Switching format resets every scroll, shows the cached state for that format (or loading
        // when none exists) and asks for a refresh.
        resetLeaderboard();
        rewardOffset = 0;
        tierScroll = 0;
        placementScroll = 0;
        clearPreview();

        state = formatStates.get(format);

        request("refresh", "");
        sound();
        return true;
      }
    }

    if (state == null
        || !state.error.isEmpty()) {

      return inside(
          mx,
          my,
          88,
          79,
          614,
          334);
    }

    RankedMenuState.Row profile =
        profileRowAt(mx, my);
    // Profiles open only when the current screen is a TrainerHubScreen. Otherwise the click falls
    // through to the checks below.
    if (profile != null
        && class_310.method_1551()
        .field_1755
        instanceof TrainerHubScreen hub) {
      searchFocused = false;
      clearPreview();
      hub.openRankedProfile(
          UUID.fromString(profile.id),
          profile.name);
      return true;
    }

    // The field's hit box stops at x 602, where the search button starts. Any other click
    // unfocuses it.
    searchFocused =
        tab == 1
            && inside(
            mx,
            my,
            450,
            51,
            152,
            26);

    if (searchFocused) {
      return true;
    }

    if (tab == 0
        && inside(
        mx,
        my,
        90,
        353,
        300,
        48)) {

      // Leaving is always allowed while queued. Joining needs the current format to be enabled.
      // Nothing is sent while busy or awaiting, but the click is still consumed.
      if (!awaiting
          && !state.busy
          && (state.inQueue
          || ("solo".equals(format)
          ? state.soloEnabled
          : state.doubleEnabled))) {

        request(
            state.inQueue
                ? "leave"
                : "join",
            "");

        sound();
      }

      return true;
    }

    if (tab == 1) {
      if (inside(
          mx,
          my,
          602,
          51,
          99,
          26)) {
        submitSearch();
        return true;
      }

      for (int i = 0; i < 3; i++) {
        if (inside(
            mx,
            my,
            100 + i * 56,
            87,
            i == 2
                ? 65
                : 56,
            26)) {

          scope = i;
          resetLeaderboard();
          request("leaderboard", "");
          sound();
          return true;
        }
      }

      if (inside(
          mx,
          my,
          FILTER_X,
          FILTER_Y,
          FILTER_SIZE,
          FILTER_SIZE)) {

        // Cycles elo, wins, winrate, streak and back to elo.
        sort =
            (sort + 1)
                % SORTS.length;

        resetLeaderboard();
        request("leaderboard", "");
        sound();
        return true;
      }
    }

    if (tab == 2
        && inside(
        mx,
        my,
        88,
        363,
        412,
        50)) {

      // Opens at the first page and refreshes to load it.
      popup = true;
      rewardOffset = 0;
      request("refresh", "");
      sound();
      return true;
    }

    return false;
  }

  /**
   * While the popup is open every drag is consumed, even with no scrollbar held.
   */
  public boolean mouseDragged(int my, int button) {
    if (button == 0
        && draggingScroll != 0) {
      updateScrollDrag(my);
      return true;
    }

    return popup;
  }

  public boolean mouseReleased(int button) {
    if (button == 0
        && draggingScroll != 0) {
      int previous =
          draggingScroll;
      draggingScroll = 0;
      // Dragging the popup bar changes rewardOffset without sending requests, so one refresh is
      // sent on release. Tier scrolling is local, and leaderboard rows are fetched by
      // prefetchRows().
      if (previous == 3) {
        request("refresh", "");
      }
      return true;
    }

    return popup;
  }

  /**
   * The thumb's centre follows the cursor. For 20 tiers with 10 visible, the thumb is max(16, 329
   * * 10 / 20) = 164 pixels. my 247 gives (247 - 82 - 82) / 165 × 10 ≈ 5, so tierScroll becomes 5.
   */
  private void updateScrollDrag(int my) {
    if (state == null) {
      return;
    }

    int total =
        draggingScroll == 3
            ? state.rewardTotal
            : draggingScroll == 2
            ? state.tiers.size()
            : state.total;

    int visible =
        draggingScroll == 3
            ? 6
            : draggingScroll == 2
            ? 10
            : LIST_HEIGHT
            / ROW_HEIGHT;

    int start =
        draggingScroll == 3
            ? 105
            : 82;

    int height =
        draggingScroll == 3
            ? 282
            : 329;

    int thumb =
        total <= visible
            ? height
            : Math.max(
            16,
            height * visible / total);

    int value =
        clamp(
            (int) Math.round(
                (my
                    - start
                    - thumb / 2.0)
                    / Math.max(
                    1,
                    height - thumb)
                    * (total
                    - visible)),
            0,
            total - visible);

    if (draggingScroll == 3) {
      rewardOffset = value;
    } else if (draggingScroll == 2) {
      tierScroll = value;
    } else {
      // The leaderboard scrolls by exact pixels rather than rows. Setting both scroll fields skips
      // easing so the list tracks the thumb directly.
      double fraction =
          Math.max(
              0,
              Math.min(
                  1,
                  (my
                      - start
                      - thumb / 2.0)
                      / Math.max(
                      1,
                      height - thumb)));
      scrollY =
          targetScrollY =
              fraction
                  * Math.max(
                  0,
                  state.total
                      * ROW_HEIGHT
                      - LIST_HEIGHT);
    }
  }

  public boolean mouseScrolled(
      int mx,
      int my,
      double amount) {
    if (previewVisible
        && previewLocked
        && inside(
        mx,
        my,
        previewX,
        previewY,
        PREVIEW_WIDTH,
        PREVIEW_HEIGHT)) {
      return true;
    }

    // With no usable state, the wheel is consumed only while the popup is open.
    if (state == null
        || !state.error.isEmpty()) {

      return popup;
    }

    // Wheel up (positive amount) moves one row back and wheel down one row forward.
    int step =
        amount > 0 ? -1 : amount < 0 ? 1 : 0;

    if (popup) {
      // Each notch pages the popup by one reward row and asks the server for the new page. clamp
      // keeps the result at 0 when fewer than 6 rewards exist.
      rewardOffset =
          clamp(
              rewardOffset
                  + step,
              0,
              state.rewardTotal
                  - 6);
      request("refresh", "");
    } else if (tab == 1
        && inside(
        mx,
        my,
        88,
        79,
        614,
        334)) {

      // The leaderboard moves its target by amount × 27 pixels, clamped to the list range.
      // update() then animates scrollY toward it.
      targetScrollY =
          Math.max(
              0,
              Math.min(
                  Math.max(
                      0,
                      state.total
                          * ROW_HEIGHT
                          - LIST_HEIGHT),
                  targetScrollY
                      - amount
                      * ROW_HEIGHT));
    } else if (tab == 2
        && inside(
        mx,
        my,
        503,
        79,
        199,
        334)) {

      tierScroll =
          clamp(
              tierScroll
                  + step,
              0,
              state.tiers
                  .size()
                  - 10);
    } else if (tab == 2
        && inside(
        mx,
        my,
        88,
        176,
        412,
        183)) {

      placementScroll =
          clamp(
              placementScroll
                  + step,
              0,
              state
                  .placements
                  .size()
                  - 5);
    } else {
      return false;
    }
    return true;
  }

  public boolean charTyped(char character) {
    if (popup) {
      return true;
    }
    if (!searchFocused) {
      return false;
    }
    // Control characters are ignored, and input stops at 32 characters.
    if (!Character.isISOControl(character)
        && search.length() < 32) {
      search += character;
    }
    return true;
  }

  public boolean keyPressed(int key) {
    if (popup) {
      // Key 256 closes the popup. Every other key is still consumed while it is open.
      if (key == 256) {
        popup = false;
      }
      return true;
    }
    if (!searchFocused) {
      return false;
    }
    if (key == 256) {
      searchFocused = false;
    } else if (key == 257 || key == 335) {
      submitSearch();
    } else if (key == 259 && !search.isEmpty()) {
      search = search.substring(0, search.length() - 1);
    } else if (key == 86 && class_437.method_25441()) {
      String paste = class_310.method_1551().field_1774.method_1460()
          .replaceAll("[\\p{Cntrl}]", "");
      search = (search + paste)
          .substring(0, Math.min(32, search.length() + paste.length()));
    }
    return true;
  }

  /**
   * Only here does typed text become the query. Whitespace is stripped, the cached rows are
   * dropped and the list is reloaded from the top.
   */
  private void submitSearch() {
    submittedSearch = search.strip();
    resetLeaderboard();
    searchFocused = false;
    request("leaderboard", "");
  }

  private void fullRow(class_332 context, RankedMenuState.Row row, int x, int y, boolean footer) {
    // The pinned footer passes rank 0 so it never gets the top-three background.
    rowBackground(context, footer ? 0 : row.rank, x, y, 578);
    cell(context, "ranked_classement", "small", x + 2, y + 2, 44, position(row.rank), 0xFFFFFFFF);
    trainerCell(context, "ranked_classement", row, x + 64, y + 2, 134);
    String[] values = {row.elo + "", row.wins + "", row.losses + "", winrate(row)};
    int[] colors = {0xFFFFFFFF, 0xFF3FDD43, 0xFFEB6262, 0xFFFFCE00};
    for (int i = 0; i < values.length; i++) {
      cell(context, "ranked_classement", "small", x + 218 + i * 63, y + 2, 44,
          class_2561.method_43470(values[i]), colors[i]);
    }
    trendCell(context, row, x + 470, y + 2);
    art(context, "ranked_classement/ranked_classement_background_rank_small_slot.png", x + 533, y + 2, 44, 21);
    recent(context, row, x + 539, y + 10);
  }

  private static void trendCell(class_332 context, RankedMenuState.Row row, int x, int y) {
    art(context, "ranked_classement/ranked_classement_background_rank_small_slot.png", x, y, 44, 21);
    // A dash means no recent matches and "0" means no change. Otherwise the absolute value is
    // drawn beside an up or down arrow, scaled to at most 26 pixels, with arrow and text centred
    // in 33 pixels.
    if (row.recent.isEmpty() || row.trend == 0) {
      center(context, class_2561.method_43470(row.recent.isEmpty() ? "—" : "0"), x + 3, y + 6, 38, 1F, 0xFFAAAAAA);
      return;
    }
    class_2561 value = class_2561.method_43470(Long.toString(Math.abs((long) row.trend)));
    int textWidth = class_310.method_1551().field_1772.method_27525(value);
    float scale = Math.min(1F, 26F / Math.max(1, textWidth));
    int start = x + Math.round((33F - textWidth * scale) / 2F);
    art(context, "ranked_classement/ranked_classement_background_tendance_"
        + (row.trend > 0 ? "up" : "down") + ".png", start, y + 6, 8, 7);
    label(context, value, start + 11, y + 6, scale, row.trend > 0 ? 0xFF3FDD43 : 0xFFEB6262);
  }

  private void smallRow(class_332 context, RankedMenuState.Row row, int x, int y, boolean selected) {
    art(context, "ranked/ranked_classement_background_rank" + (selected ? "_active" : "") + ".png",
        x - (selected ? 2 : 0), y - (selected ? 2 : 0), selected ? 281 : 277, selected ? 29 : 25);
    cell(context, "ranked", "small", x + 2, y + 2, 44, position(row.rank), 0xFFFFFFFF);
    trainerCell(context, "ranked", row, x + 49, y + 2, 134);
    cell(context, "ranked", "small", x + 186, y + 2, 44, class_2561.method_43470(row.elo + ""), 0xFFFFFFFF);
    recent(context, row, x + 237, y + 10);
  }

  /**
   * Five markers 7 pixels apart. Missing or zero results are grey squares, positive values use the
   * win art and negative values the defeat art.
   */
  private static void recent(class_332 context, RankedMenuState.Row row, int x, int y) {
    for (int i = 0; i < 5; i++) {
      if (i >= row.recent.size() || row.recent.get(i) == 0) {
        context.method_25294(x + i * 7, y, x + i * 7 + 4, y + 4, 0xFF888888);
      } else {
        art(context, "ranked/ranked_match_" + (row.recent.get(i) > 0 ? "win" : "defeat") + ".png", x + i * 7, y, 4, 4);
      }
    }
  }

  /**
   * Ranks 1 to 3 have their own backgrounds. Every other value, including 0, uses the plain one.
   */
  private static void rowBackground(class_332 context, int rank, int x, int y, int width) {
    art(context, "ranked_classement/ranked_slot_background" + (rank >= 1 && rank <= 3 ? "_" + rank : "") + ".png",
        x, y, width, 25);
  }

  private static void cell(class_332 context, String folder, String size, int x, int y, int width, class_2561 value, int color) {
    art(context, folder + "/ranked_classement_background_rank_" + size + "_slot.png", x, y, width, 21);
    center(context, value, x + 3, y + 6, width - 6, 1F, color);
  }

  private void trainerCell(class_332 context, String folder, RankedMenuState.Row row, int x, int y, int width) {
    art(context, folder + "/ranked_classement_background_rank_big_slot.png", x, y, width, 21);
    // A placement with no player yet shows a dash.
    if (row == null) {
      center(context, class_2561.method_43470("—"), x, y + 6, width, 1F, 0xFFFFFFFF);
      return;
    }
    badge(context, row.badge, x + 8, y + 1, 18);
    fit(context, class_2561.method_43470(row.name)
        .method_27694(style -> style.method_30938(row == hoveredProfileRow)),
        x + 29, y + 6,
        width - 33, 1F,
        row == hoveredProfileRow ? 0xFF66DDED : 0xFFFFFFFF);
  }

  private void dailyReward(class_332 context) {
    // The regex inserts a space before each group of three digits counted from the right, so
    // "1234567" becomes "1 234 567".
    String amount = state.dailyAmount.replaceAll("(\\d)(?=(\\d{3})+(?!\\d))", "$1 ");
    String glyph = currencyGlyph(state.dailyCurrency);
    // With a known glyph the currency name is left out and the icon is drawn just after the scaled
    // text, which is why the width limit drops from 312 to 296 pixels.
    class_2561 description = t("daily_description", amount + (glyph.isEmpty() ? " " + state.dailyCurrency : ""));
    int width = class_310.method_1551().field_1772.method_27525(description);
    float scale = Math.min(1F, (glyph.isEmpty() ? 312F : 296F) / Math.max(1, width));
    label(context, description, 171, 144, scale, 0xFFAAAAAA);
    if (!glyph.isEmpty()) {
      RankedIconRenderer.draw(context, glyph, 175 + Math.round(width * scale), 142, 12);
    }
  }

  private static void placementReward(class_332 context, List<RankedMenuState.Preview> rewards, int x, int y) {
    RankedMenuState.Preview preview = rewards.isEmpty() ? null : rewards.getLast();
    class_2561 value = preview == null ? class_2561.method_43470("—") : previewName(preview);
    String glyph = preview == null || preview.currency().isEmpty() ? "" : currencyGlyph(preview.currency());
    if (glyph.isEmpty()) {
      cell(context, "ranked_recompenses", "medium", x, y, 74, value, 0xFFFFFFFF);
      return;
    }
    // The compact amount is centred in the 74-pixel cell together with a 4-pixel gap and a
    // 12-pixel icon, and shrunk to at most 52 pixels.
    art(context, "ranked_recompenses/ranked_classement_background_rank_medium_slot.png", x, y, 74, 21);
    class_2561 amount = class_2561.method_43470(
        RankedRewardAmounts.compact(preview.count()));
    int width = class_310.method_1551().field_1772.method_27525(amount);
    float scale = Math.min(1F, 52F / Math.max(1, width));
    int start = x + Math.round((74F - width * scale - 16F) / 2F);
    label(context, amount, start, y + 6, scale, 0xFFFFFFFF);
    RankedIconRenderer.draw(context, glyph, start + Math.round(width * scale) + 4, y + 4, 12);
  }

  private static String currencyGlyph(String currency) {
    // Matches the currency name without regard to case. Unknown currencies return an empty string,
    // and callers then fall back to plain text.
    return switch (currency.toLowerCase(Locale.ROOT)) {
      case "lune", "lunes" -> "有";
      case "cobbledollar", "cobbledollars" -> "人";
      default -> "";
    };
  }

  private static void info(class_332 context, String key, class_2561 value, int x, int y, int width, int color) {
    art(context, "ranked/ranked_slot_infos_stats.png", x, y, width, 22);
    label(context, t(key), x + 10, y + 7, 1F, 0xFFAAAAAA);
    // The value sits in the right half of the slot and is shrunk to fit there.
    fit(context, value, x + width / 2 + 9, y + 7, width / 2 - 16, 1F, color);
  }

  private static void informationIcon(class_332 context, int x, int y) {
    // Three overlapping light rectangles make a rounded 10×10 shape, and two dark rectangles are
    // drawn inside it.
    context.method_25294(x + 2, y, x + 8, y + 10, 0xFF66DDED);
    context.method_25294(x + 1, y + 1, x + 9, y + 9, 0xFF66DDED);
    context.method_25294(x, y + 3, x + 10, y + 7, 0xFF66DDED);
    context.method_25294(x + 4, y + 2, x + 6, y + 4, 0xFF222034);
    context.method_25294(x + 4, y + 5, x + 6, y + 8, 0xFF222034);
  }

  private void filterTooltip(class_332 context) {
    Matrix4f matrix = context.method_51448().method_23760().method_23761();
    // Converts the window's right edge into page coordinates, then keeps the 192-pixel panel and a
    // small margin inside it, at x no more than 660 and no less than 0.
    int visibleRight = (int) ((class_310.method_1551().method_22683().method_4486() - matrix.m30()) / matrix.m00());
    int x = Math.max(0, Math.min(660, visibleRight - 196));
    int y = 98;
    context.method_51448().method_22903();
    context.method_51448().method_46416(0, 0, 300);
    art(context, "ranked_recompenses/tooltip_background.png", x, y, 192, 95);
    label(context, t("filter"), x + 10, y + 8, 1F, 0xFFFFFFFF);
    for (int i = 0; i < SORTS.length; i++) {
      label(context, class_2561.method_43470(t(SORTS[i]).getString() + (sort == i ? " •" : "")),
          x + 10, y + 29 + i * 10, 1F, sort == i ? 0xFFFFFFFF : 0xFF444255);
    }
    informationIcon(context, x + 10, y + 78);
    fit(context, t("filter_hint"), x + 24, y + 79, 158, 1F, 0xFF66DDED);
    context.method_51448().method_22909();
  }

  private void clearPreview() {
    previewLocked = false;
    previewVisible = false;
    previewItems = List.of();
    previewBadge = "";
    previewPlacement = 0;
  }

  private void updatePreview(class_332 context, List<RankedMenuState.Preview> hovered,
      String badge, int placement, int mx, int my) {
    // Locking needs both modifier checks (the panel's caption shows ALT + SHIFT). A visible,
    // locked preview keeps its items and position so the cursor can move onto its slots. Lock only
    // takes effect once a preview is already shown.
    boolean lock = class_437.method_25443() && class_437.method_25442();
    if (!previewVisible || !lock) {
      if (hovered == null) {
        clearPreview();
        return;
      }
      previewItems = List.copyOf(hovered);
      previewBadge = badge;
      previewPlacement = placement;
      Matrix4f matrix = context.method_51448().method_23760().method_23761();
      class_1041 window = class_310.method_1551().method_22683();
      // The window, inset by 4 pixels, is converted into page coordinates. The panel goes 12
      // pixels right of and below the cursor when it fits, otherwise 12 pixels left of or above
      // it, and is then clamped inside that area.
      int left = (int) Math.ceil((4F - matrix.m30()) / matrix.m00());
      int top = (int) Math.ceil((4F - matrix.m31()) / matrix.m11());
      int right = (int) Math.floor((window.method_4486() - 4 - matrix.m30()) / matrix.m00());
      int bottom = (int) Math.floor((window.method_4502() - 4 - matrix.m31()) / matrix.m11());
      previewX = clamp(mx + 12 + PREVIEW_WIDTH <= right ? mx + 12 : mx - 12 - PREVIEW_WIDTH,
          left, right - PREVIEW_WIDTH);
      previewY = clamp(my + 12 + PREVIEW_HEIGHT <= bottom ? my + 12 : my - 12 - PREVIEW_HEIGHT,
          top, bottom - PREVIEW_HEIGHT);
      previewVisible = true;
    }
    previewLocked = lock;
    previewTooltip(context, mx, my);
  }

  private void previewTooltip(class_332 context, int mx, int my) {
    int x = previewX;
    int y = previewY;
    context.method_51448().method_22903();
    context.method_51448().method_46416(0, 0, 300);
    art(context, "ranked_recompenses/tooltip_background.png", x, y, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    fit(context, t(previewPlacement > 0 ? "placement_rewards" : "season_rewards"), x + 14, y + 12, 260, 1.25F, 0xFFFFFFFF);
    for (int i = 0; i < 8; i++) {
      int sx = x + 14 + i % 4 * PREVIEW_STEP;
      int sy = y + 34 + i / 4 * PREVIEW_STEP;
      // Slot highlights appear only while locked, the only time the cursor can reach the slots.
      if (previewLocked && i < previewItems.size()
          && inside(mx, my, sx, sy, PREVIEW_SLOT, PREVIEW_SLOT)) {
        context.method_25294(sx - 1, sy - 1, sx + PREVIEW_SLOT + 1, sy + PREVIEW_SLOT + 1, 0xFF66DDED);
      }
      art(context, "ranked_recompenses/tooltip_slot.png", sx, sy, PREVIEW_SLOT, PREVIEW_SLOT);
      if (i < previewItems.size()) {
        context.method_51448().method_22903();
        // Items are scaled by 1.5, from 16 to 24 pixels, and offset by 4 pixels to sit in the
        // middle of the 32-pixel slot.
        context.method_51448().method_46416(sx + 4, sy + 4, 0);
        context.method_51448().method_22905(1.5F, 1.5F, 1F);
        drawPreview(context, previewItems.get(i), 0, 0);
        context.method_51448().method_22909();
      }
    }
    // Placement previews show the position in a rank-coloured box, and tier previews show the tier
    // badge.
    if (previewPlacement > 0) {
      center(context, t("position"), x + 198, y + 45, 76, 1F, 0xFFBBBBBB);
      rowBackground(context, previewPlacement, x + 201, y + 62, 70);
      center(context, class_2561.method_43470("#" + previewPlacement), x + 204, y + 66, 64, 1.8F, 0xFFFFFFFF);
    } else {
      badge(context, previewBadge, x + 203, y + 43, 56);
    }
    informationIcon(context, x + 14, y + 122);
    art(context, "ranked_recompenses/tooltip_keyboard_small.png", x + 30, y + 118, 24, 18);
    center(context, class_2561.method_43470("ALT"), x + 32, y + 123, 20, 1F, 0xFF333333);
    label(context, class_2561.method_43470("+"), x + 58, y + 123, 1F, 0xFFFFFFFF);
    art(context, "ranked_recompenses/tooltip_keyboard_medium.png", x + 68, y + 118, 37, 18);
    center(context, class_2561.method_43470("SHIFT"), x + 70, y + 123, 33, 1F, 0xFF333333);
    fit(context, t("inspect_caption"), x + 113, y + 123, 161, 1F, 0xFF66DDED);
    context.method_51448().method_22909();
  }

  /**
   * Results are cached per Preview. An empty stack is replaced by a fallback item, and the shown
   * count is kept within 1 to 99. At 256 entries, the least recently used one is removed before
   * inserting.
   */
  private static class_1799 previewStack(RankedMenuState.Preview preview) {
    class_1799 cached = PREVIEW_STACKS.get(preview);
    if (cached != null) {
      return cached;
    }

    class_1799 stack = VisualRewardStacks.create(preview.kind(), preview.item(),
        preview.customModelData());
    if (stack.method_7960()) stack = new class_1799(class_1802.field_8077);
    stack.method_7939(Math.max(1, Math.min(99, preview.count())));
    if (PREVIEW_STACKS.size() >= 256) {
      PREVIEW_STACKS.remove(PREVIEW_STACKS.keySet().iterator().next());
    }
    PREVIEW_STACKS.put(preview, stack);
    return stack;
  }

  private static List<class_2561> previewText(RankedMenuState.Preview preview) {
    // Currency names already include the exact amount, so only other rewards get a separate
    // quantity line.
    if (preview.currency().isEmpty()) {
      return List.of(previewName(preview), t("quantity", exactRewardAmount(preview.count())));
    }
    return List.of(previewName(preview));
  }

  private static class_2561 previewName(RankedMenuState.Preview preview) {
    class_5250 name = previewBaseName(preview).method_27661();
    if (!preview.nameColor().isEmpty()) {
      // The colour string is read as hex after its first character, so "#FF8800" becomes 0xFF8800.
      name.method_27694(style -> style.method_36139(
          Integer.parseInt(preview.nameColor().substring(1), 16)));
    }
    if (preview.nameBold()) {
      name.method_27694(style -> style.method_10982(true));
    }
    return name;
  }

  /**
   * Name sources are tried in order: an explicit translation key (given the stack's name as its
   * argument), a currency, a cosmetic id, known reward kinds, then the stack's own name. A
   * fallback-item stack reads as a configured reward.
   */
  private static class_2561 previewBaseName(RankedMenuState.Preview preview) {
    class_1799 stack = previewStack(preview);
    if (!preview.translationKey().isEmpty()) {
      return class_2561.method_43469(preview.translationKey(), stack.method_7964());
    }
    if (!preview.currency().isEmpty()) {
      return t("reward.currency", exactRewardAmount(preview.count()), currencyName(preview.currency()));
    }
    if ("cosmetic".equals(preview.kind())) {
      PlayerCosmetic cosmetic = PlayerCosmetic.byId(preview.item());
      return cosmetic == null ? t("configured_reward") : class_2561.method_43471(cosmetic.getTranslationKey());
    }

    return switch (preview.kind()) {
      case "experience" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_experience", preview.count());
      case "skill_points" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_skill_points", preview.count());
      case "recipe" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_recipe", preview.item());
      default -> stack.method_31574(class_1802.field_8077) ? t("configured_reward") : stack.method_7964();
    };
  }

  private static class_2561 currencyName(String currency) {
    return switch (currency.toLowerCase(Locale.ROOT)) {
      case "lune", "lunes" -> t("reward.lunes");
      case "cobbledollar", "cobbledollars" -> t("reward.cobbledollars");
      // Unknown currencies use a translation key built from their id, with the raw id as fallback
      // text.
      default -> class_2561.method_48321("currency.ralrovio." + currency, currency);
    };
  }

  private static void drawPreview(class_332 context, RankedMenuState.Preview preview, int x, int y) {
    class_1799 stack = previewStack(preview);

    // The cosmetic renderer is tried first. The item stack is drawn when the reward is not a
    // cosmetic or that renderer returns false.
    boolean cosmetic = "cosmetic".equals(preview.kind())
        && PlayerCosmeticPreviewRenderer.renderCosmetic(context, preview.item(), x + 8, y + 8, 16F / 3F, 0F);
    if (!cosmetic) {
      context.method_51427(stack, x, y);
    }
    if (preview.count() > 1) {
      class_327 font = class_310.method_1551().field_1772;
      String amount = RankedRewardAmounts.compact(preview.count());
      // The count label is shrunk to at most 16 pixels wide and aligned to the slot's bottom-right
      // corner on a dark backing. It is lifted to depth 200 so it draws above the item.
      float scale = Math.min(1F, 16F / Math.max(1, font.method_1727(amount)));
      float left = x + 16 - font.method_1727(amount) * scale;
      float top = y + 16 - font.field_2000 * scale;
      context.method_51448().method_22903();
      context.method_51448().method_46416(left, top, 200);
      int width = (int) Math.ceil(font.method_1727(amount) * scale) + 1;
      int height = (int) Math.ceil(font.field_2000 * scale);
      context.method_25294(-1, -1, width, height, 0xCC20202D);
      context.method_51448().method_22905(scale, scale, 1F);
      context.method_25303(font, amount, 0, 0, 0xFFFFFFFF);
      context.method_51448().method_22909();
    }
  }

  private static String exactRewardAmount(int amount) {
    return RankedRewardAmounts.exact(amount,
        class_310.method_1551().method_1526().method_4669());
  }

  private static void scrollbar(class_332 context, int x, int y, int height, int offset, int total, int visible) {
    context.method_25294(x, y, x + 6, y + height, 0xFF303030);
    // For example, 20 rewards with 6 visible on a 282-pixel track give a thumb of max(16, 282 * 6
    // / 20) = 84, and offset 7 puts its top at 198 * 7 / 14 = 99. The offset is capped at total
    // minus visible.
    int thumb = total <= visible ? height : Math.max(16, height * visible / total);
    int top = total <= visible ? 0 : (height - thumb) * Math.min(offset, total - visible) / (total - visible);
    context.method_25294(x, y + top, x + 6, y + top + thumb, 0xFFEEEEEE);
  }

  private String seasonTime() {
    if (state == null || state.seasonEndsAt <= 0L) {
      return "—";
    }
    // Remaining time is the server's end minus the server's update time, less the local time since
    // the state arrived, so the client clock need not match the server's. 90061 seconds shows as 1
    // day, 1 hour, 1 minute.
    long seconds = Math.max(0, (state.seasonEndsAt - state.updatedAt - (System.currentTimeMillis() - receivedAt)) / 1_000);
    return t("countdown", seconds / 86_400, seconds / 3_600 % 24, seconds / 60 % 60).getString();
  }

  private static String duration(long seconds) {
    // 3725 seconds gives "01:02:05".
    return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3_600, seconds / 60 % 60, seconds % 60);
  }

  private static String winrate(RankedMenuState.Row row) {
    // 7 wins in 9 games gives 77.8, rounded to "78%". No games gives a dash.
    return row.games == 0 ? "—" : Math.round(row.wins * 100D / row.games) + "%";
  }

  private static class_2561 position(int rank) {
    return class_2561.method_43470(rank > 0 ? "#" + rank : "—");
  }

  private static void badge(class_332 context, String glyph, int x, int y, int size) {
    // When no icon is drawn, a non-blank glyph is written as text scaled so its width, counted as
    // at least 10 pixels, fits the size.
    if (RankedIconRenderer.draw(context, glyph, x, y, size)) return;
    if (!glyph.isBlank()) {
      float scale = (float) size / Math.max(10, class_310.method_1551().field_1772.method_1727(glyph));
      label(context, class_2561.method_43470(glyph), x, y, scale, 0xFFFFFFFF);
    }
  }

  private static class_2561 t(String key, Object... args) {
    // Every key gets the page's shared translation prefix, so callers pass only the last part.
    return class_2561.method_43469("screen.ralrovio.ranked." + key, args);
  }

  private static void sound() {
    TrainerGuiSounds.play("navigation.top");
  }

  private static int clamp(int value, int min, int max) {
    // If max is below min, the upper bound is raised to min. clamp(3, 0, -4) returns 0, which
    // keeps short lists at offset 0.
    return Math.max(min, Math.min(Math.max(min, max), value));
  }

  private static boolean inside(int mx, int my, int x, int y, int w, int h) {
    // The right and bottom edges are excluded, so boxes placed edge to edge never both match.
    return mx >= x && my >= y && mx < x + w && my < y + h;
  }

  private static void art(class_332 context, String path, int x, int y, int w, int h) {
    RankedGuiTextures.draw(context, path, x, y, w, h);
  }

  private static void common(class_332 context, String path, int x, int y, int w, int h, int tw, int th) {
    context.method_51452();
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
    // Draws the whole texture from the trainer folder, with tw and th serving as both the region
    // and the texture size. Blending is enabled and the shader colour is reset first so earlier
    // tinting does not carry over.
    context.method_25293(RalrovioCommon.getIdentifier("textures/gui/trainer/" + path),
        x, y, w, h, 0F, 0F, tw, th, tw, th);
  }

  private static void label(class_332 context, class_2561 text, int x, int y, float scale, int color) {
    // Text is drawn at the origin after translation and then scaling, so scale changes its size
    // but not its anchor point.
    context.method_51448().method_22903();
    context.method_51448().method_46416(x, y, 0);
    context.method_51448().method_22905(scale, scale, 1F);
    context.method_51439(class_310.method_1551().field_1772, text, 0, 0, color, false);
    context.method_51448().method_22909();
  }

  private static void fit(class_332 context, class_2561 text, int x, int y, int width, float scale, int color) {
    // Only ever shrinks. A 200-pixel text in a 138-pixel width is drawn at 0.69, while a short
    // text keeps the requested scale.
    label(context, text, x, y, Math.min(scale,
        (float) width / Math.max(1, class_310.method_1551().field_1772.method_27525(text))), color);
  }

  private static void center(class_332 context, class_2561 text, int x, int y, int width, float scale, int color) {
    int tw = class_310.method_1551().field_1772.method_27525(text);
    // For example, a 50-pixel text asked at 1.25 in 94 pixels keeps 1.25 and starts at x +
    // round((94 - 62.5) / 2) = x + 16.
    scale = Math.min(scale, (float) width / Math.max(1, tw));
    label(context, text, x + Math.round((width - tw * scale) / 2F), y, scale, color);
  }

  private static void right(class_332 context, class_2561 text, int right, int y, float scale, int color) {
    // The scaled width is subtracted so the text ends at the given right edge.
    label(context, text, right - Math.round(class_310.method_1551().field_1772.method_27525(text) * scale), y, scale, color);
  }
}
