/*
 * Draws the co-op page and handles its input, switching between three views held in `view`: the
 * salon (own lobby, pending invitations and a rule pager), an explore list of public lobbies, and
 * a team leaderboard. The hub owner calls render, tooltip, mouseClicked, mouseScrolled, charTyped
 * and keyPressed each frame or event, and every server action leaves through hub.coopRequest.
 * Leaderboard rows arrive in 64-row windows through cache, are kept per offset in an
 * access-ordered map of at most eight windows, and prefetch asks again when a needed window is
 * missing or older than 15 seconds. The board's team size and zone filters live here rather than
 * in the received state, so replies for another filter combination are dropped. While the invite
 * popup is open it takes every click, scroll and key, and the page below shows no hover.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.horde.HordeMenuState;
import fr.ralrovio.mod.common.trainer.TrainerRewardAmounts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps per-page state that must outlive a single frame: the chosen view and filters, the scroll
 * positions, the board window cache, the popup search and the armed-leave deadline. Every drawing
 * call reads a HordeMenuState passed in fresh, so nothing here owns that state.
 */
final class HordeCoopPage {
    /**
     * View indices double as tab positions in subNav and as the values compared in mouseClicked;
     * VIEWS is the tab count. subNav also relies on SALON being 0 when it picks the red badge
     * colour.
     */
    private static final int SALON = 0, EXPLORE = 1, BOARD = 2, VIEWS = 3;
    /**
     * All layout values are absolute GUI coordinates shared by drawing and hit-testing, so a
     * change here moves both the picture and the clickable area together.
     */
    private static final int NAV_X = 88, NAV_Y = 79, NAV_W = 132, NAV_H = 24, NAV_GAP = 4;
    private static final int TOP = 107, BOTTOM = 413;
    private static final int LOBBY_X = 88, LOBBY_W = 396, SIDE_X = 488, SIDE_W = 214;
    private static final int INVITES_Y = 107, INVITES_H = 154, HOW_Y = 265, HOW_H = 148;
    private static final int MAP_X = 136, MAP_Y = 133, MAP_W = 300, MAP_H = 108;
    /**
     * Four cards of 89 plus three gaps of 6 make 374, which fits the 376-wide card area with one
     * pixel to spare on each side.
     */
    private static final int CARDS_X = 98, CARDS_W = 376, CARD_Y = 251, CARD_W = 89, CARD_H = 100, CARD_GAP = 6;
    private static final int PORTRAIT = 52;
    private static final int BUTTON_Y = 363, BUTTON_H = 32, BUTTON_W = 110, START_X = 330, START_W = 144;
    private static final int INVITE_X = 496, INVITE_W = 198, INVITE_TOP = 133, INVITE_STEP = 62, INVITE_H = 58, INVITES_SHOWN = 2, ACCEPT_W = 110;
    private static final int PAGER_Y = 391;
    private static final int VIS_W = 52, VIS_H = 18, VIS_X = 338, VIS_Y = 111;
    private static final int FILTER_Y = 116, FILTER_H = 24, SIZE_X = 98, SIZE_W = 76, SIZE_STEP = 78, CYCLER_X = 342, CYCLER_W = 194, SCOPE_X = 546, SCOPE_W = 72, SCOPE_STEP = 74;
    /**
     * ROW_H is the drawn height of a leaderboard row and ROW_HEIGHT the step between rows, leaving
     * a 2-pixel gap. LIST_HEIGHT / ROW_HEIGHT is 216 / 32 = 6 whole rows, with part of a seventh
     * showing.
     */
    private static final int ROW_X = 98, ROW_W = 582, ROW_H = 30, ROW_HEIGHT = 32, LIST_TOP = 148, LIST_HEIGHT = 216, FOOT_Y = 371, FOOT_H = 32, FOOT_W = 589, SHOW_X = 621, SHOW_W = 60;
    /**
     * Four public lobby rows are shown at a time; PUB_STEP of 58 is the 54-pixel row plus a
     * 4-pixel gap.
     */
    private static final int PUB_TOP = 132, PUB_H = 54, PUB_STEP = 58, PUB_ROWS = 4;
    private static final int PUB_MAP_W = 128, PUB_MAP_H = 46, PUB_TEXT_X = 140, PUB_TEXT_W = 172;
    private static final int PUB_SLOTS_X = 318, PUB_SLOT = 38, PUB_SLOT_GAP = 2, PUB_JOIN_X = 482, PUB_JOIN_W = 94, PUB_JOIN_H = 28, PUB_BUTTON_W = 156, PUB_BUTTON_X = 525;
    /**
     * POP_LIST is the absolute y of the first name row in the popup, 60 pixels below POP_Y,
     * leaving room for the title and search field.
     */
    private static final int POP_X = 245, POP_Y = 92, POP_W = 300, POP_H = 306, POP_LIST = 152, POP_ROW = 30, POP_ROWS = 8, POP_BUTTON_X = 451, POP_BUTTON_W = 76;
    private static final String PANEL = "ranked/ranked_background_infos.png";
    private static final String SLOT = "ranked/ranked_slot_big_info.png";
    private static final String SMALL_SLOT = "ranked/ranked_slot_infos.png";
    private static final int ACTIVE_TEXT = 0xFF333333;
    /**
     * Portrait previews for the large lobby cards; render calls beginFrame on both preview sets
     * every frame before anything is drawn.
     */
    private final HordeModelPreviews models = new HordeModelPreviews();
    /**
     * A separate preview set for the small avatars in public rows, leaderboard rows and the
     * best-team footer.
     */
    private final HordeModelPreviews rowModels = new HordeModelPreviews();
    private final HordeHubPage hub;
    /**
     * The third constructor argument makes this map access-ordered, so both get and put move a key
     * to the end; cache then removes the first key, the window least recently used, until at most
     * eight remain. cachedRow and prefetch both call get, so drawing a window also keeps it fresh
     * in that order.
     */
    private final Map<Integer, Window> windows = new LinkedHashMap<>(8, 0.75F, true);
    /**
     * Team size filter for the board; 0 means not chosen yet, and cache adopts the size of the
     * first reply it sees.
     */
    private int size;
    /**
     * Zone filter for the board; empty means not chosen yet, and cache adopts the first reply's
     * zone.
     */
    private String zone = "";
    /**
     * Row count of the whole board for the current filters, taken from the last accepted reply; it
     * bounds drawing, prefetching and scrolling.
     */
    private int boardTotal;
    /** Both in pixels; dividing by the row height gives the row index. */
    private double scrollY, targetScrollY;
    /**
     * Block start that prefetch asks for, or -1 when requestOffset uses the scroll target.
     */
    private int prefetchOffset = -1;
    /**
     * Timestamp of the previous animate call in milliseconds; 0 makes the first frame's time step
     * 0, so the list does not jump on its first frame.
     */
    private long lastFrame;
    /**
     * rulePage indexes RULES and always stays in 0..RULES.length - 1 through turnRule's floorMod
     * or a direct dot click.
     */
    private int view = SALON, rulePage;
    /**
     * Index of the first public lobby drawn; explore and mouseScrolled clamp it into 0..size -
     * PUB_ROWS.
     */
    private int exploreScroll;
    /** The id of the lobby being requested, so the tab can let go as soon as it lands. */
    private int joining;
    /**
     * While true, render draws the popup on top, and mouseClicked, mouseScrolled, charTyped and
     * keyPressed all route to it.
     */
    private boolean popup;
    private String popupSearch = "";
    /**
     * Index of the first filtered name drawn in the popup; mouseScrolled moves it freely and popup
     * clamps it on the next frame.
     */
    private int popupScroll;
    /** A second click confirms a leave that would end a run in progress. */
    private long leaveArmedUntil;

    HordeCoopPage(HordeHubPage hub) {
        this.hub = hub;
    }

    /**
     * The board's team size filter, 0 until known.
     */
    int teamSize() {
        return size;
    }

    /**
     * The board's zone filter, empty until known.
     */
    String board() {
        return zone;
    }

    /**
     * Turns the target scroll position into the start of its 64-row window, the same key used by
     * cache and cachedRow. The cast applies to the row quotient before the integer division:
     * targetScrollY 4200 gives row 131, 131 / 64 = 2, and 2 * 64 = 128. Prefetch names the block
     * it found missing instead.
     */
    int requestOffset() {
        return prefetchOffset >= 0 ? prefetchOffset : (int) (targetScrollY / ROW_HEIGHT) / 64 * 64;
    }

    /**
     * One received slice of the board, rows starting at its map key; loadedAt is the time passed
     * to cache and is compared against 15 seconds in prefetch.
     */
    private record Window(List<HordeMenuState.Team> rows, long loadedAt) {
    }

    /**
     * Lets the owner know the popup is open, for example to route input here first.
     */
    boolean hasPopup() {
        return popup;
    }

    void closePopup() {
        popup = false;
    }

    /**
     * True only when a coop state exists and the player is on the explore view, in a lobby, or has
     * pending invitations; a null state or null coop gives false.
     */
    boolean busy(HordeMenuState state) {
        HordeMenuState.Coop coop = state == null ? null : state.coop;
        return coop != null && (view == EXPLORE || coop.lobby != null || !coop.invites.isEmpty());
    }

    /** Replaces only the board fields, keeping the rest of the coop state. */
    static void mergeBoard(HordeMenuState state, HordeMenuState received) {
        if (state.coop == null) {
            state.coop = new HordeMenuState.Coop();
        }
        HordeMenuState.Coop into = state.coop;
        HordeMenuState.Coop from = received.coop == null ? new HordeMenuState.Coop() : received.coop;
        into.size = from.size;
        into.zone = from.zone;
        into.total = from.total;
        into.offset = from.offset;
        into.rows = from.rows;
        into.best = from.best;
    }

    /**
     * Accepts one board reply into the window cache, stamped with now. A reply without a coop part
     * is ignored.
     */
    void cache(HordeMenuState received, long now) {
        HordeMenuState.Coop coop = received.coop;
        if (coop == null) {
            return;
        }
        // The first reply fills whichever filter is still unset, so the check below then accepts
        // that same reply.
        if (size == 0) {
            size = coop.size;
        }
        if (zone.isEmpty()) {
            zone = coop.zone == null ? "" : coop.zone;
        }
        // A board answered for the combination we have since changed away from.
        if (coop.size != size || !zone.equals(coop.zone)) {
            return;
        }
        boardTotal = coop.total;
        // A reply for an offset already held replaces that window and moves it to the most recent
        // end of the access order.
        windows.put(coop.offset, new Window(coop.rows, now));
        // Evicts from the head of the access-ordered map, the window touched longest ago, until
        // eight remain.
        while (windows.size() > 8) {
            windows.remove(windows.keySet().iterator().next());
        }
    }

    /**
     * Used whenever a filter changes, so windows and totals from the old size or zone are never
     * drawn under the new one. Both scroll values go to 0 together so the list starts at the top
     * without easing back.
     */
    void resetBoard() {
        windows.clear();
        boardTotal = 0;
        targetScrollY = 0.0D;
        scrollY = 0.0D;
    }

    /**
     * True when the state's current board answers the size and zone filters held here; the board,
     * its footer and its tooltips show nothing from the state until this holds.
     */
    private boolean boardKnown(HordeMenuState state) {
        return state.coop != null && state.coop.size == size && zone.equals(state.coop.zone);
    }

    /**
     * Looks a row up by absolute index: index 70 falls in the window starting at 64, at position
     * 6. It gives null when that window is missing or shorter than the index, as the last window
     * of a board usually is.
     */
    private HordeMenuState.Team cachedRow(int index) {
        int start = index / 64 * 64;
        Window window = windows.get(start);
        return window != null && index - start < window.rows().size() ? window.rows().get(index - start) : null;
    }

    /** Asks again when the visible window, or the one being scrolled to, is missing or stale. */
    void prefetch(long now) {
        if (size == 0 || view != BOARD) {
            return;
        }
        // Row at the top of the visible list, from the eased position rather than the target.
        int first = (int) (scrollY / ROW_HEIGHT);
        // 216 / 32 + 1 = 7 rows, so first + shown is the row just after the visible area.
        int shown = LIST_HEIGHT / ROW_HEIGHT + 1;
        // Checks the first visible row, the row just below the visible area, and the row just
        // below where the list is easing to. With first 10 and a target at row 40 these are 10, 17
        // and 47.
        for (int row : new int[] { first, first + shown, (int) (targetScrollY / ROW_HEIGHT) + shown }) {
            // Rows past the end need no window; with boardTotal still 0 every row is skipped and
            // nothing is asked for here.
            if (row >= boardTotal) {
                continue;
            }
            int start = row / 64 * 64;
            Window window = windows.get(start);
            // A window counts as stale 15 seconds after it was cached.
            if (window == null || now - window.loadedAt() > 15_000L) {
                prefetchOffset = start;
                hub.coopRequest("coop_board", "", "");
                prefetchOffset = -1;
                return;
            }
        }
    }

    /** The list eases towards its target, so a page turn arrives instead of snapping. */
    private void animate() {
        // Eases scrollY exponentially towards targetScrollY using real elapsed time, so the speed
        // does not depend on frame rate.
        long now = System.currentTimeMillis();
        // dt is capped at 0.1 s so a long pause does not leap the list straight to its target.
        double dt = lastFrame == 0L ? 0.0D : Math.min(0.1D, (now - lastFrame) / 1000.0D);
        lastFrame = now;
        // At 60 fps dt is about 0.0167, so 1 - exp(-0.3) ≈ 0.26 of the remaining gap is closed
        // each frame; at the 0.1 s cap the share is 1 - exp(-1.8) ≈ 0.83.
        scrollY += (targetScrollY - scrollY) * (1.0D - Math.exp(-18.0D * dt));
        // The exponential never reaches the target exactly, so it snaps once within 0.05 px.
        if (Math.abs(targetScrollY - scrollY) < 0.05D) {
            scrollY = targetScrollY;
        }
    }

    /**
     * Draws the page each frame: easing first, then the preview frames, then the chosen view, and
     * the popup last so it sits above everything. awaiting disables action buttons while the hub
     * waits for an answer.
     */
    void render(class_332 g, HordeMenuState state, int mx, int my, boolean awaiting) {
        animate();
        models.beginFrame();
        rowModels.beginFrame();
        HordeMenuState.Coop coop = state.coop == null ? new HordeMenuState.Coop() : state.coop;
        // Once the lobby requested through exploreClick appears in the state, the page returns to
        // the salon and forgets the pending id.
        if (joining != 0 && coop.lobby != null && coop.lobby.id == joining) {
            view = SALON;
            joining = 0;
        }
        // With the popup open the page below is drawn with the mouse moved far off screen, so none
        // of its widgets shows hover; only the popup gets the real position.
        int hx = popup ? -10_000 : mx;
        int hy = popup ? -10_000 : my;
        subNav(g, state, coop, hx, hy);
        if (view == BOARD) {
            board(g, state, coop, hx, hy);
        } else if (view == EXPLORE) {
            explore(g, state, coop, hx, hy, awaiting);
        } else {
            lobby(g, state, coop, hx, hy, awaiting);
            invites(g, coop, hx, hy, awaiting);
            howToPlay(g, hx, hy);
        }
        if (popup) {
            popup(g, coop, mx, my, awaiting);
        }
    }

    /**
     * Tab x positions are NAV_W + NAV_GAP = 136 apart: index 2 gives 88 + 272 = 360.
     */
    private static int navX(int index) {
        return NAV_X + index * (NAV_W + NAV_GAP);
    }

    /**
     * Draws the three view tabs with their badges and, on the board view, a season or all-time
     * info line to the right of the tabs.
     */
    private void subNav(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, int mx, int my) {
        for (int i = 0; i < VIEWS; i++) {
            int x = navX(i);
            boolean active = view == i;
            HordeGui.panel(g, "ranked_classement/ranked_nav" + (active ? "_active" : "") + ".png", x, NAV_Y, NAV_W, NAV_H, 10, 0.5F);
            if (!active && HordeGui.inside(mx, my, x, NAV_Y, NAV_W, NAV_H)) {
                g.method_25294(x + 2, NAV_Y + 2, x + NAV_W - 2, NAV_Y + NAV_H - 2, 0x22FFFFFF);
            }
            class_2561 text = HordeGui.t(i == SALON ? "coop.lobby" : i == EXPLORE ? "coop.explore" : "coop.view_board");
            // The salon badge counts pending invitations and the explore badge counts public
            // lobbies that are not the player's own; the board tab never has one.
            int badge = i == SALON ? coop.invites.size() : i == EXPLORE ? joinableLobbies(coop) : 0;
            int badgeW = badge > 0 ? 18 : 0;
            // The label scale fills the tab less 12 pixels and any 18-pixel badge, capped at 1.2:
            // a label 100 wide with no badge gets min(1.2, 120 / 100) = 1.2, one 150 wide gets
            // 0.8.
            float scale = Math.min(1.2F, (float) (NAV_W - 12 - badgeW) / Math.max(1, HordeGui.font().method_27525(text)));
            // The label and badge are centred together as one block, using the same scaled width
            // as the scale above.
            float tx = x + (NAV_W - HordeGui.font().method_27525(text) * scale - badgeW) / 2F;
            HordeGui.label(g, text, tx, NAV_Y + (NAV_H - 8F * scale) / 2F + 0.5F, scale, active ? ACTIVE_TEXT : 0xFFFFFFFF);
            if (badge > 0) {
                // The badge starts 6 pixels after the scaled label's right edge.
                int bx = Math.round(tx + HordeGui.font().method_27525(text) * scale + 6F);
                int by = NAV_Y + 6;
                // Index 0 is the salon tab, whose invitation badge uses the red colours; the
                // explore badge uses green.
                g.method_25294(bx, by, bx + 12, by + 12, i == 0 ? 0xFFEB6262 : 0xFF4E8A1E);
                g.method_25294(bx, by, bx + 12, by + 1, i == 0 ? 0xFFFF9090 : 0xFF8AD22A);
                // Counts above nine are shown as "9+" so the text fits the 12-pixel square.
                HordeGui.center(g, class_2561.method_43470(badge > 9 ? "9+" : Integer.toString(badge)), bx, by + 2, 12, 1F, 0xFFFFFFFF);
            }
        }
        if (view == BOARD) {
            // boardTotal is clamped at 0 before it is formatted.
            String count = TrainerRewardAmounts.compact(Math.max(0, boardTotal));
            // The all-time key takes only the count; the season key also takes the state's season.
            class_2561 info = "all".equals(state.scope) ? HordeGui.t("coop.board_info_all", count) : HordeGui.t("coop.board_info", state.season, count);
            // The line ends at x 700 and may shrink to fit between there and the tabs: 700 - 8 -
            // navX(3), which is 700 - 8 - 496 = 196 pixels.
            float scale = Math.min(1F, (float) (700 - 8 - (navX(VIEWS))) / Math.max(1, HordeGui.font().method_27525(info)));
            HordeGui.right(g, info, 700F, NAV_Y + 8F, scale, 0xFFAAAAAA);
        }
    }

    /**
     * Clamps the lobby's player cap to between 2 and 4 card slots: a cap of 6 gives 4, and a cap
     * of 0 or 1 still gives 2.
     */
    private static int slotCount(HordeMenuState.Coop coop) {
        return Math.max(2, Math.min(4, coop.maxPlayers));
    }

    /** Cards are centred as one block inside the lobby panel. */
    private static int cardX(int index, int count) {
        int block = count * CARD_W + (count - 1) * CARD_GAP;
        return CARDS_X + (CARDS_W - block) / 2 + index * (CARD_W + CARD_GAP);
    }

    /**
     * An empty id when the state has no self part, so the member id comparisons below then never
     * match.
     */
    private static String selfId(HordeMenuState state) {
        return state.self == null ? "" : state.self.id;
    }

    /**
     * The host's leave button sits just right of the invite button at 98 + 110 + 6 = 214; anyone
     * else's is 84 wide at 390, ending at the card area's right edge, 474.
     */
    private static int leaveX(HordeMenuState.Lobby lobby) {
        return lobby.host ? CARDS_X + BUTTON_W + 6 : CARDS_X + 292;
    }

    private static int leaveW(HordeMenuState.Lobby lobby) {
        return lobby.host ? BUTTON_W : 84;
    }

    /** Leaving now would drop the player out of the run underway. */
    private static boolean leavingAbandons(HordeMenuState state, HordeMenuState.Lobby lobby) {
        return state.inRun && lobby.inRun;
    }

    /**
     * Stays armed until the deadline set by the first leave click, 3 seconds after it.
     */
    private boolean leaveArmed() {
        return leaveArmedUntil > System.currentTimeMillis();
    }

    /**
     * The confirm label shows only while armed and only when leaving would abandon a running run.
     */
    private class_2561 leaveLabel(HordeMenuState state, HordeMenuState.Lobby lobby) {
        return HordeGui.t(leavingAbandons(state, lobby) && leaveArmed() ? "coop.leave_confirm" : "coop.leave");
    }

    /**
     * Draws the salon's main panel: a closed notice when co-op or the page is disabled; otherwise
     * the title, map picture, cards and the buttons for whichever role the player has.
     */
    private void lobby(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        HordeGui.panel(g, PANEL, LOBBY_X, TOP, LOBBY_W, BOTTOM - TOP, 8, 0.5F);
        HordeMenuState.Lobby lobby = coop.lobby;
        if (!coop.enabled || !state.enabled) {
            HordeGui.label(g, HordeGui.t("coop.lobby"), CARDS_X, TOP + 9F, 1.3F, 0xFFFFFFFF);
            wrapped(g, HordeGui.t("coop.closed"), CARDS_X + 20F, TOP + 133F, CARDS_W - 40, 1.1F, 0xFFAAAAAA, 4, 12F, true);
            return;
        }
        if (lobby == null) {
            class_2561 title = HordeGui.t("coop.banner_title");
            HordeGui.label(g, title, CARDS_X, TOP + 9F, 1.3F, 0xFFFFFFFF);
            int chip = Math.round(CARDS_X + HordeGui.font().method_27525(title) * 1.3F) + 6;
            HordeGui.panel(g, SMALL_SLOT, chip, TOP + 8, 34, 13, 8, 0.5F);
            HordeGui.center(g, HordeGui.t("coop.beta"), chip, TOP + 11F, 34, 0.9F, 0xFF8AD22A);
        } else {
            // If several members are flagged as host, the last one in the list names the title;
            // with none, the generic lobby title is used.
            String host = null;
            for (HordeMenuState.Member member : lobby.members) {
                if (member.host) {
                    host = member.name;
                }
            }
            // The title width leaves 142 pixels free on the right for the visibility toggle and
            // the member count.
            fitted(g, host == null ? HordeGui.t("coop.lobby") : HordeGui.t("coop.invite_from", host),
                    CARDS_X, TOP + 9F, CARDS_W - 142, 1.3F, 1F, 0xFFFFFFFF, false);
            visibility(g, lobby, mx, my, awaiting);
            HordeGui.right(g, HordeGui.t("coop.members", lobby.members.size(), coop.maxPlayers), CARDS_X + CARDS_W, TOP + 10F, 1.2F, 0xFFAAAAAA);
        }

        // Drawn both with and without a lobby; mapPicture itself decides who may change the level.
        mapPicture(g, state, lobby, mx, my);

        // Without a lobby, the create button spans the whole card width and is disabled during a
        // run or while a request is pending.
        if (lobby == null) {
            soloCards(g, state, coop);
            boolean can = !state.inRun && !awaiting;
            button(g, "green", CARDS_X, BUTTON_Y, CARDS_W, BUTTON_H, can,
                    can && HordeGui.inside(mx, my, CARDS_X, BUTTON_Y, CARDS_W, BUTTON_H), HordeGui.t(state.inRun ? "button.in_run" : "coop.create"), 1.5F);
            return;
        }
        memberCards(g, state, coop, lobby, mx, my, awaiting);
        int leaveX = leaveX(lobby);
        // Leaving is only held back by a pending request; during a run the label and tooltip warn
        // instead, and salonClick asks for a second click.
        boolean canLeave = !awaiting;
        if (lobby.host) {
            boolean canInvite = canInvite(coop) && !awaiting;
            button(g, "blue", CARDS_X, BUTTON_Y, BUTTON_W, BUTTON_H, canInvite,
                    canInvite && HordeGui.inside(mx, my, CARDS_X, BUTTON_Y, BUTTON_W, BUTTON_H), HordeGui.t("coop.invite"), 1.2F);
            button(g, "red", leaveX, BUTTON_Y, BUTTON_W, BUTTON_H, canLeave,
                    canLeave && HordeGui.inside(mx, my, leaveX, BUTTON_Y, BUTTON_W, BUTTON_H), leaveLabel(state, lobby), 1.2F);
            // canStart already covers roles, run state and readiness, so awaiting is the only
            // extra condition; while awaiting the label reads as loading.
            boolean can = canStart(state, coop) && !awaiting;
            button(g, "green", START_X, BUTTON_Y, START_W, BUTTON_H, can, can && HordeGui.inside(mx, my, START_X, BUTTON_Y, START_W, BUTTON_H),
                    HordeGui.t(lobby.inRun ? "coop.in_run" : awaiting ? "loading" : "coop.start"), 1.5F);
        } else {
            // Non-hosts get a status panel in place of the invite and start buttons, filling the
            // width up to the leave button: 390 - 6 - 98 = 286 pixels.
            int leaveW = leaveW(lobby);
            int w = leaveX - 6 - CARDS_X;
            HordeGui.panel(g, SMALL_SLOT, CARDS_X, BUTTON_Y, w, BUTTON_H, 8, 0.5F);
            HordeGui.center(g, HordeGui.t(lobby.inRun ? "coop.in_run" : "coop.waiting_host"), CARDS_X + 6, BUTTON_Y + 12F, w - 12, 1.1F, 0xFFAAAAAA);
            button(g, "red", leaveX, BUTTON_Y, leaveW, BUTTON_H, canLeave,
                    canLeave && HordeGui.inside(mx, my, leaveX, BUTTON_Y, leaveW, BUTTON_H), leaveLabel(state, lobby), 1.2F);
        }
    }

    /**
     * The two toggle segments are 54 apart: 338 for private and 392 for public.
     */
    private static int visX(int index) {
        return VIS_X + index * (VIS_W + 2);
    }

    /** Only the host may switch the lobby between private and public, and not during a run. */
    private void visibility(class_332 g, HordeMenuState.Lobby lobby, int mx, int my, boolean awaiting) {
        // Players who may not switch it see a single read-only chip in the public segment's place.
        if (!lobby.host || lobby.inRun) {
            HordeGui.panel(g, SMALL_SLOT, visX(1), VIS_Y, VIS_W, VIS_H, 8, 0.5F);
            HordeGui.center(g, HordeGui.t(lobby.listed ? "coop.public" : "coop.private"),
                    visX(1) + 2, VIS_Y + (VIS_H - 8F) / 2F, VIS_W - 4, 1F, lobby.listed ? 0xFF8AD22A : 0xFFAAAAAA);
            return;
        }
        // The active segment is the one matching lobby.listed; segment 0 is private and 1 is
        // public.
        for (int i = 0; i < 2; i++) {
            boolean hover = !awaiting && HordeGui.inside(mx, my, visX(i), VIS_Y, VIS_W, VIS_H);
            segment(g, visX(i), VIS_Y, VIS_W, VIS_H, HordeGui.t(i == 0 ? "coop.private" : "coop.public"), lobby.listed == (i == 1), hover);
        }
    }

    /** The big slot. The host picks the level; everyone else sees it and cannot.
     *  During a run the arrows are hidden. */
    private void mapPicture(class_332 g, HordeMenuState state, HordeMenuState.Lobby lobby, int mx, int my) {
        boolean picks = lobby == null || lobby.host;
        String id = picks ? hub.coopZone() : lobby.zone;
        HordeMenuState.Zone zone = zoneOf(state, id);
        // An empty or null id shows a plain block and a dash instead of a map picture.
        boolean known = id != null && !id.isEmpty();
        // Only the picker sees the locked overlay; for others the host's choice is drawn as it is.
        boolean locked = picks && zone != null && !zone.unlocked;
        if (known) {
            HordeGui.art(g, "horde_maps/" + id + ".png", MAP_X, MAP_Y, MAP_W, MAP_H);
        } else {
            g.method_25294(MAP_X, MAP_Y, MAP_X + MAP_W, MAP_Y + MAP_H, 0xFF292929);
        }
        // Dark strip behind the name so it reads over any picture.
        g.method_25294(MAP_X, MAP_Y, MAP_X + MAP_W, MAP_Y + 20, 0xB0101018);
        HordeGui.center(g, known ? HordeGuide.zoneName(id) : class_2561.method_43470("—"),
                MAP_X + 10, MAP_Y + 6, MAP_W - 20, 1.25F, locked ? 0xFFEB6262 : 0xFFFFFFFF);
        if (locked) {
            g.method_25294(MAP_X, MAP_Y + 20, MAP_X + MAP_W, MAP_Y + MAP_H, 0x99000000);
            HordeGui.center(g, HordeGui.t("locked"), MAP_X, MAP_Y + 56, MAP_W, 1.3F, 0xFFEB6262);
        }
        // Arrows appear only for the picker, and never while their lobby is in a run.
        if (picks && (lobby == null || !lobby.inRun)) {
            // The left arrow sits in the 38-pixel gap between the card area's edge at 98 and the
            // map at 136; its hit area, x 104 to 134, matches the one tested in salonClick.
            arrow(g, CARDS_X + 12F, MAP_Y + 39F, 20F, 30F, false,
                    HordeGui.inside(mx, my, CARDS_X + 6, MAP_Y, 30, MAP_H));
            arrow(g, MAP_X + MAP_W + 6F, MAP_Y + 39F, 20F, 30F, true,
                    HordeGui.inside(mx, my, MAP_X + MAP_W + 2, MAP_Y, 30, MAP_H));
            // There is no window to open when only one level exists.
            if (opensMapWindow(state, mx, my)) {
                outline(g, MAP_X, MAP_Y, MAP_W, MAP_H, 0xFFFFFFFF);
            }
        } else if (!picks) {
            class_2561 tag = HordeGui.t("coop.map_host");
            float w = HordeGui.font().method_27525(tag) * 0.85F + 10F;
            g.method_25294(Math.round(MAP_X + MAP_W - w), MAP_Y + 93, MAP_X + MAP_W, MAP_Y + MAP_H, 0xB0101018);
            HordeGui.right(g, tag, MAP_X + MAP_W - 5, MAP_Y + 97F, 0.85F, 0xFFAAAAAA);
        }
    }

    /**
     * Opening the level window needs more than one known zone and the mouse over the map; render,
     * tooltip and salonClick all use this same test.
     */
    private static boolean opensMapWindow(HordeMenuState state, int mx, int my) {
        return state.zones.size() > 1 && HordeGui.inside(mx, my, MAP_X, MAP_Y, MAP_W, MAP_H);
    }

    /** With nobody to show yet, the rest become ONE slot instead of empty frames. */
    private void soloCards(class_332 g, HordeMenuState state, HordeMenuState.Coop coop) {
        // The player's own card always takes slot 0 of the centred layout.
        int count = slotCount(coop);
        int x = cardX(0, count);
        // Without a current partner the card shows no portrait and a dash as its detail.
        HordeMenuState.Partner partner = hub.currentPartner();
        HordeGui.panel(g, SMALL_SLOT, x, CARD_Y, CARD_W, CARD_H, 8, 0.5F);
        outline(g, x, CARD_Y, CARD_W, CARD_H, 0xFF66DDED);
        HordeGui.right(g, HordeGui.t("coop.slot_you"), x + CARD_W - 6, CARD_Y + 6F, 0.9F, 0xFF66DDED);
        if (partner != null) {
            models.draw(g, partner.species, partner.aspects, x + (CARD_W - PORTRAIT) / 2F, CARD_Y + 14F, PORTRAIT, 325F);
        }
        // Falls back to the generic "you" label when the state has no self part.
        fitted(g, state.self == null ? HordeGui.t("coop.slot_you") : class_2561.method_43470(state.self.name), x + 4, CARD_Y + 70F, CARD_W - 8, 1.1F, 0.85F, 0xFF66DDED, true);
        class_2561 detail = partner == null ? class_2561.method_43470("—")
                : !partner.unlocked ? HordeGui.t("coop.partner_locked") : HordeGui.species(partner.species);
        fitted(g, detail, x + 4, CARD_Y + 84F, CARD_W - 8, 1F, 0.85F, partner != null && !partner.unlocked ? 0xFFEB6262 : 0xFFAAAAAA, true);

        // One shared invitation slot, not a small empty frame per missing player.
        int from = cardX(1, count);
        // The shared slot runs from card 1 to the right edge of the last card: for 4 slots 194 to
        // 384 + 89 = 473, a width of 279.
        int w = cardX(count - 1, count) + CARD_W - from;
        g.method_25294(from, CARD_Y, from + w, CARD_Y + CARD_H, 0x55000000);
        dashed(g, from, CARD_Y, w, CARD_H, 0xFF5A5A5A);
        // The text counts the other places, maxPlayers - 1.
        class_2561 text = HordeGui.t("coop.lobby_empty", coop.maxPlayers - 1);
        // The block is centred vertically with 11 pixels per line, at most five lines: two lines
        // start (100 - 22) / 2 + 1 = 40 below the card top.
        int lines = Math.min(5, lineCount(text, w - 24, 1F));
        wrapped(g, text, from + 12, CARD_Y + (CARD_H - lines * 11) / 2F + 1F, w - 24, 1F, 0xFFAAAAAA, 5, 11F, true);
    }

    /**
     * Fills each slot in order: members first, then pending invitations by name, then empty slots
     * offering an invitation.
     */
    private void memberCards(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, HordeMenuState.Lobby lobby, int mx, int my, boolean awaiting) {
        String self = selfId(state);
        int count = slotCount(coop);
        boolean invite = canInvite(coop);
        for (int i = 0; i < count; i++) {
            int x = cardX(i, count);
            if (i < lobby.members.size()) {
                memberCard(g, lobby, lobby.members.get(i), x, self, mx, my, awaiting);
                continue;
            }
            boolean hover = invite && HordeGui.inside(mx, my, x, CARD_Y, CARD_W, CARD_H);
            // With 2 members and 1 invitation across 4 slots, slot 2 is the pending invitation
            // (index 0) and slot 3 is empty.
            int pending = i - lobby.members.size();
            g.method_25294(x, CARD_Y, x + CARD_W, CARD_Y + CARD_H, 0x55000000);
            if (pending < lobby.invited.size()) {
                dashed(g, x, CARD_Y, CARD_W, CARD_H, hover ? 0xFFC4B66E : 0xFF8C8150);
                HordeGui.item(g, new class_1799(class_1802.field_8407), x + (CARD_W - 20) / 2F, CARD_Y + 26F, 20);
                fitted(g, class_2561.method_43470(lobby.invited.get(pending)), x + 4, CARD_Y + 62F, CARD_W - 8, 1.1F, 0.85F, 0xFFFFFFFF, true);
                HordeGui.center(g, HordeGui.t("coop.invite_sent"), x + 4, CARD_Y + 77F, CARD_W - 8, 1F, 0xFFF4EC97);
                continue;
            }
            dashed(g, x, CARD_Y, CARD_W, CARD_H, hover ? 0xFF8A8A8A : 0xFF5A5A5A);
            HordeGui.center(g, class_2561.method_43470("+"), x, CARD_Y + 24F, CARD_W, 2.6F, hover ? 0xFFFFFFFF : 0xFF8A8A8A);
            HordeGui.center(g, HordeGui.t("coop.slot_empty"), x + 4, CARD_Y + 62F, CARD_W - 8, 1.1F, 0xFFAAAAAA);
            if (invite) {
                HordeGui.center(g, HordeGui.t("coop.invite"), x + 4, CARD_Y + 77F, CARD_W - 8, 1F, hover ? 0xFFFFFFFF : 0xFF66DDED);
            }
        }
    }

    /**
     * Draws one member card; the player's own card is outlined, and the host sees a kick mark on
     * everyone else's outside a run.
     */
    private void memberCard(class_332 g, HordeMenuState.Lobby lobby, HordeMenuState.Member member, int x, String self, int mx, int my, boolean awaiting) {
        // member.id is dereferenced, so members are expected to carry an id.
        boolean you = member.id.equals(self);
        HordeGui.panel(g, SMALL_SLOT, x, CARD_Y, CARD_W, CARD_H, 8, 0.5F);
        if (you) {
            outline(g, x, CARD_Y, CARD_W, CARD_H, 0xFF66DDED);
        }
        if (member.host) {
            HordeGui.label(g, HordeGui.t("coop.host"), x + 6, CARD_Y + 6F, 0.9F, 0xFFFFB64E);
        }
        if (you) {
            HordeGui.right(g, HordeGui.t("coop.slot_you"), x + CARD_W - 6, CARD_Y + 6F, 0.9F, 0xFF66DDED);
        } else if (lobby.host && !lobby.inRun) {
            // The kick mark's hover area is the same 16-pixel square that salonClick tests for a
            // kick.
            boolean hover = !awaiting && HordeGui.inside(mx, my, x + CARD_W - 18, CARD_Y + 2, 16, 16);
            HordeGui.center(g, class_2561.method_43470("×"), x + CARD_W - 16, CARD_Y + 3F, 12, 1.5F, hover ? 0xFFFFFFFF : 0xFFEB6262);
        }
        models.draw(g, member.species, member.aspects, x + (CARD_W - PORTRAIT) / 2F, CARD_Y + 14F, PORTRAIT, 325F);
        fitted(g, class_2561.method_43470(member.name), x + 4, CARD_Y + 70F, CARD_W - 8, 1.1F, 0.85F,
                !member.online ? 0xFF8A8A8A : you ? 0xFF66DDED : 0xFFFFFFFF, true);
        // Offline takes priority over a locked partner, and either one turns the detail red.
        class_2561 detail = !member.online ? HordeGui.t("coop.offline")
                : !member.unlocked ? HordeGui.t("coop.partner_locked") : HordeGui.species(member.species);
        fitted(g, detail, x + 4, CARD_Y + 84F, CARD_W - 8, 1F, 0.85F,
                member.online && member.unlocked ? 0xFFAAAAAA : 0xFFEB6262, true);
    }

    /**
     * A linear search by id; a null or unknown id gives null, which callers treat as no lock.
     */
    private static HordeMenuState.Zone zoneOf(HordeMenuState state, String id) {
        if (id == null) {
            return null;
        }
        for (HordeMenuState.Zone zone : state.zones) {
            if (zone.id.equals(id)) {
                return zone;
            }
        }
        return null;
    }

    private static boolean canInvite(HordeMenuState.Coop coop) {
        // Host only, outside a run, and while the lobby has fewer members than the cap.
        return coop.lobby != null && coop.lobby.host && !coop.lobby.inRun && coop.lobby.members.size() < coop.maxPlayers;
    }

    /** Whether the host's start button is enabled. */
    private boolean canStart(HordeMenuState state, HordeMenuState.Coop coop) {
        HordeMenuState.Lobby lobby = coop.lobby;
        // The roles, run state and enabled checks come first, so the member checks only run for a
        // host outside a run.
        if (lobby == null || !lobby.host || lobby.inRun || state.inRun || !state.enabled || !coop.enabled) {
            return false;
        }
        if (lobby.members.size() < coop.minPlayers) {
            return false;
        }
        for (HordeMenuState.Member member : lobby.members) {
            if (!member.online || !member.unlocked) {
                return false;
            }
        }
        // An unknown zone does not block the start; only a known zone that is locked does.
        HordeMenuState.Zone zone = zoneOf(state, hub.coopZone());
        return zone == null || zone.unlocked;
    }

    /** The reason, so a greyed button explains itself instead of simply not working. */
    private class_2561 startBlocker(HordeMenuState state, HordeMenuState.Coop coop) {
        // Walks the same checks as canStart in the same order and returns the first one that
        // fails, so the tooltip names the first thing to fix. It skips the player's own run state
        // and the enabled flags, and null means nothing here blocks.
        HordeMenuState.Lobby lobby = coop.lobby;
        if (lobby == null || !lobby.host) {
            return null;
        }
        if (lobby.inRun) {
            return HordeGui.t("coop.in_run");
        }
        if (lobby.members.size() < coop.minPlayers) {
            return HordeGui.t("coop.start_need", coop.minPlayers);
        }
        for (HordeMenuState.Member member : lobby.members) {
            if (!member.online) {
                return HordeGui.t("coop.blocked_offline", member.name);
            }
            if (!member.unlocked) {
                return HordeGui.t("coop.blocked_partner", member.name);
            }
        }
        HordeMenuState.Zone zone = zoneOf(state, hub.coopZone());
        return zone != null && !zone.unlocked ? HordeGui.t("coop.blocked_zone", HordeGuide.zoneName(zone.id)) : null;
    }

    /** Public lobbies that are not the player's own, shown as the explore tab's badge. */
    private static int joinableLobbies(HordeMenuState.Coop coop) {
        int total = 0;
        for (HordeMenuState.PublicLobby row : coop.lobbies) {
            if (!row.mine) {
                total++;
            }
        }
        return total;
    }

    private static boolean canJoin(HordeMenuState state, HordeMenuState.Coop coop) {
        // Joining is refused while the player is in a run or while their current lobby is in one.
        return !state.inRun && (coop.lobby == null || !coop.lobby.inRun);
    }

    /**
     * Draws the explore view across the full page width: a count, up to four public rows, a
     * scrollbar when there are more, and the footer.
     */
    private void explore(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        HordeGui.panel(g, PANEL, LOBBY_X, TOP, LOBBY_W + SIDE_W + 4, BOTTOM - TOP, 8, 0.5F);
        HordeGui.label(g, HordeGui.t("coop.explore"), CARDS_X, TOP + 9F, 1.3F, 0xFFFFFFFF);
        if (!coop.enabled || !state.enabled) {
            wrapped(g, HordeGui.t("coop.closed"), CARDS_X + 30F, TOP + 133F, ROW_W - 60, 1.1F, 0xFFAAAAAA, 4, 12F, true);
            return;
        }
        int total = coop.lobbies.size();
        HordeGui.right(g, HordeGui.t("coop.explore_count", total), ROW_X + ROW_W, TOP + 10F, 1.1F, 0xFFAAAAAA);
        // Re-clamped every frame because the lobby list can shrink between replies: with 6 lobbies
        // the first shown row is at most 2.
        exploreScroll = Math.max(0, Math.min(Math.max(0, total - PUB_ROWS), exploreScroll));
        if (total == 0) {
            HordeGui.item(g, new class_1799(class_1802.field_8251), ROW_X + ROW_W / 2 - 10, TOP + 105, 20);
            HordeGui.center(g, HordeGui.t("coop.explore_empty"), CARDS_X, TOP + 133, ROW_W, 1.1F, 0xFFAAAAAA);
        }
        // Never draws past the list: with 5 lobbies and scroll 2 only 3 rows are drawn.
        for (int i = 0; i < Math.min(PUB_ROWS, total - exploreScroll); i++) {
            publicRow(g, state, coop, coop.lobbies.get(i + exploreScroll), PUB_TOP + i * PUB_STEP, mx, my, awaiting);
        }
        if (total > PUB_ROWS) {
            int barX = ROW_X + ROW_W + 4, height = PUB_STEP * PUB_ROWS - 4;
            g.method_25294(barX, PUB_TOP, barX + 3, PUB_TOP + height, 0xFF303030);
            // The thumb is sized by the shown fraction, at least 12 pixels: the track is 58 * 4 -
            // 4 = 228, so 8 lobbies give 228 * 4 / 8 = 114.
            int thumb = Math.max(12, height * PUB_ROWS / total);
            // The thumb moves over the spare track in proportion to the scroll: with 8 lobbies and
            // scroll 2 it starts (228 - 114) * 2 / 4 = 57 pixels down.
            int top = (int) Math.round((double) (height - thumb) * exploreScroll / (total - PUB_ROWS));
            g.method_25294(barX, PUB_TOP + top, barX + 3, PUB_TOP + top + thumb, 0xFFEEEEEE);
        }
        exploreFooter(g, state, coop, mx, my, awaiting);
    }

    /** One public lobby: map, host, members and, unless it is the player's own, a join button. */
    private void publicRow(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, HordeMenuState.PublicLobby row, int y, int mx, int my, boolean awaiting) {
        int x = CARDS_X;
        HordeGui.panel(g, SLOT, x, y, ROW_W, PUB_H, 8, 0.5F);
        if (row.mine) {
            outline(g, x, y, ROW_W, PUB_H, 0xFF66DDED);
        }
        boolean known = row.zone != null && !row.zone.isEmpty();
        int mapY = y + 4;
        if (known) {
            HordeGui.art(g, "horde_maps/" + row.zone + ".png", x + 4, mapY, PUB_MAP_W, PUB_MAP_H);
        } else {
            g.method_25294(x + 4, mapY, x + 4 + PUB_MAP_W, mapY + PUB_MAP_H, 0xFF292929);
        }
        fitted(g, HordeGui.t("coop.invite_from", row.host), x + PUB_TEXT_X, y + 13F, PUB_TEXT_W, 1.2F, 0.85F, row.mine ? 0xFF66DDED : 0xFFFFFFFF, false);
        class_2561 zone = known ? HordeGuide.zoneName(row.zone) : class_2561.method_43470("—");
        fitted(g, HordeGui.t("coop.invite_details", row.members.size(), coop.maxPlayers, zone), x + PUB_TEXT_X, y + 29F, PUB_TEXT_W, 1F, 0.85F, 0xFFAAAAAA, false);
        // A row shows as many small slots as the lobby page uses cards, and members past that
        // number are not drawn.
        for (int k = 0; k < slotCount(coop); k++) {
            int slotX = x + PUB_SLOTS_X + k * (PUB_SLOT + PUB_SLOT_GAP);
            int slotY = y + 8;
            g.method_25294(slotX, slotY, slotX + PUB_SLOT, slotY + PUB_SLOT, 0x55000000);
            if (k < row.members.size()) {
                HordeMenuState.Member member = row.members.get(k);
                rowModels.draw(g, member.species, member.aspects, slotX, slotY, PUB_SLOT, 325F);
            } else {
                dashed(g, slotX, slotY, PUB_SLOT, PUB_SLOT, 0xFF5A5A5A);
                HordeGui.center(g, class_2561.method_43470("+"), slotX, slotY + 13F, PUB_SLOT, 1.5F, 0xFF8A8A8A);
            }
        }
        // The join button is centred vertically in the row: (54 - 28) / 2 = 13 pixels from the
        // top.
        int joinX = x + PUB_JOIN_X, joinY = y + (PUB_H - PUB_JOIN_H) / 2;
        if (row.mine) {
            HordeGui.center(g, HordeGui.t("coop.explore_mine"), joinX, joinY + 10F, PUB_JOIN_W, 1.1F, 0xFF66DDED);
            return;
        }
        boolean can = canJoin(state, coop) && !awaiting;
        button(g, "green", joinX, joinY, PUB_JOIN_W, PUB_JOIN_H, can,
                can && HordeGui.inside(mx, my, joinX, joinY, PUB_JOIN_W, PUB_JOIN_H), HordeGui.t("coop.accept"), 1.2F);
    }

    /**
     * With a lobby the footer button only leads back to the salon; without one it creates a public
     * lobby.
     */
    private void exploreFooter(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        HordeGui.panel(g, SLOT, ROW_X, FOOT_Y, FOOT_W, FOOT_H, 8, 0.5F);
        boolean inLobby = coop.lobby != null;
        fitted(g, HordeGui.t(inLobby ? "coop.explore_hint_member" : "coop.explore_hint"), ROW_X + 10F, FOOT_Y + 12F,
                FOOT_W - (PUB_BUTTON_W + 26), 1F, 0.85F, 0xFFAAAAAA, false);
        // Both the drawing here and exploreClick centre the 22-pixel button in the 32-pixel
        // footer, 5 pixels down.
        int buttonY = FOOT_Y + (FOOT_H - 22) / 2;
        boolean hover = HordeGui.inside(mx, my, PUB_BUTTON_X, buttonY, PUB_BUTTON_W, 22);
        if (inLobby) {
            button(g, "blue", PUB_BUTTON_X, buttonY, PUB_BUTTON_W, 22, true, hover, HordeGui.t("coop.lobby"), 1.1F);
            return;
        }
        boolean can = !state.inRun && !awaiting;
        button(g, "green", PUB_BUTTON_X, buttonY, PUB_BUTTON_W, 22, can, can && hover, HordeGui.t("coop.create_public"), 1.1F);
    }

    /**
     * Uses the same row geometry as explore, so the hovered row maps to the same lobby index, and
     * lists the host and each member's species.
     */
    private List<class_2561> exploreTooltip(HordeMenuState.Coop coop, int mx, int my) {
        for (int i = 0; i < Math.min(PUB_ROWS, coop.lobbies.size() - exploreScroll); i++) {
            if (!HordeGui.inside(mx, my, CARDS_X, PUB_TOP + i * PUB_STEP, ROW_W, PUB_H)) {
                continue;
            }
            HordeMenuState.PublicLobby row = coop.lobbies.get(i + exploreScroll);
            List<class_2561> lines = new ArrayList<>();
            lines.add(HordeGui.t("coop.invite_from", row.host));
            for (HordeMenuState.Member member : row.members) {
                lines.add(class_2561.method_43470(member.name).method_10852(class_2561.method_43470(" — ").method_54663(0x8A8A8A)).method_10852(HordeGui.species(member.species)));
            }
            return lines;
        }
        return List.of();
    }

    /** The footer button returns to the salon or creates a public lobby; a row's button joins that lobby. */
    private boolean exploreClick(HordeMenuState state, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        // Nothing on this view reacts while co-op or the page is disabled.
        if (!coop.enabled || !state.enabled) {
            return false;
        }
        int buttonY = FOOT_Y + (FOOT_H - 22) / 2;
        // The footer click is consumed even when creation is not allowed, so it never falls
        // through to the rows.
        if (HordeGui.inside(mx, my, PUB_BUTTON_X, buttonY, PUB_BUTTON_W, 22)) {
            if (coop.lobby != null) {
                view = SALON;
                sound();
            } else if (!state.inRun && !awaiting) {
                view = SALON;
                hub.coopRequest("coop_create", "", "public");
                sound();
            }
            return true;
        }
        // The join buttons are inactive under the same conditions that grey them out in publicRow.
        if (!canJoin(state, coop) || awaiting) {
            return false;
        }
        for (int i = 0; i < Math.min(PUB_ROWS, coop.lobbies.size() - exploreScroll); i++) {
            HordeMenuState.PublicLobby row = coop.lobbies.get(i + exploreScroll);
            int y = PUB_TOP + i * PUB_STEP;
            if (!row.mine && HordeGui.inside(mx, my, ROW_X + PUB_JOIN_X, y + (PUB_H - PUB_JOIN_H) / 2, PUB_JOIN_W, PUB_JOIN_H)) {
                // Remembered so that render switches back to the salon once this lobby shows up as
                // the player's own.
                joining = row.id;
                hub.coopRequest("coop_join", "", Integer.toString(row.id));
                sound();
                return true;
            }
        }
        return false;
    }

    /**
     * Lists at most the first two invitations; the header shows the full count.
     */
    private void invites(class_332 g, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        HordeGui.panel(g, PANEL, SIDE_X, INVITES_Y, SIDE_W, INVITES_H, 8, 0.5F);
        HordeGui.label(g, HordeGui.t("coop.invites"), SIDE_X + 10, INVITES_Y + 9F, 1.3F, 0xFFFFFFFF);
        if (coop.invites.isEmpty()) {
            HordeGui.item(g, new class_1799(class_1802.field_8407), SIDE_X + SIDE_W / 2F - 10, INVITES_Y + 44F, 20);
            wrapped(g, HordeGui.t("coop.invites_empty"), SIDE_X + 14, INVITES_Y + 76F, SIDE_W - 28, 1.0F, 0xFFAAAAAA, 5, 11F, true);
            return;
        }
        HordeGui.right(g, class_2561.method_43470(Integer.toString(coop.invites.size())), SIDE_X + SIDE_W - 10, INVITES_Y + 10F, 1.2F, 0xFFAAAAAA);
        long now = System.currentTimeMillis();
        for (int i = 0; i < Math.min(INVITES_SHOWN, coop.invites.size()); i++) {
            HordeMenuState.Invite invite = coop.invites.get(i);
            int y = INVITE_TOP + i * INVITE_STEP;
            HordeGui.panel(g, SLOT, INVITE_X, y, INVITE_W, INVITE_H, 8, 0.5F);
            fitted(g, HordeGui.t("coop.invite_from", invite.host), INVITE_X + 7, y + 6F, INVITE_W - 14, 1.1F, 0.85F, 0xFFFFFFFF, false);
            // Milliseconds left are clamped at 0 before being turned into whole seconds: 125400 ms
            // gives 125 s, shown as 2:05.
            long left = Math.max(0L, invite.expiresAt - now) / 1000L;
            class_2561 expires = HordeGui.t("coop.invite_expires", String.format(Locale.ROOT, "%d:%02d", left / 60, left % 60));
            HordeGui.right(g, expires, INVITE_X + INVITE_W - 7, y + 19F, 0.9F, 0xFFF4EC97);
            class_2561 zone = invite.zone == null || invite.zone.isEmpty() ? class_2561.method_43470("—") : HordeGuide.zoneName(invite.zone);
            // The details line is shrunk to stop before the right-aligned expiry text drawn on the
            // same line.
            fitted(g, HordeGui.t("coop.invite_details", invite.members, coop.maxPlayers, zone), INVITE_X + 7, y + 19F,
                    INVITE_W - 20 - HordeGui.font().method_27525(expires) * 0.9F, 0.9F, 0.85F, 0xFFAAAAAA, false);
            // Decline starts 6 pixels after accept, at 496 + 12 + 110 = 618, and is 198 - 18 - 110
            // = 70 wide, ending 6 pixels inside the slot.
            int declineX = INVITE_X + 12 + ACCEPT_W;
            int declineW = INVITE_W - 18 - ACCEPT_W;
            button(g, "green", INVITE_X + 6, y + 33, ACCEPT_W, 20, !awaiting,
                    !awaiting && HordeGui.inside(mx, my, INVITE_X + 6, y + 33, ACCEPT_W, 20), HordeGui.t("coop.accept"), 1.1F);
            button(g, "grey", declineX, y + 33, declineW, 20, !awaiting,
                    !awaiting && HordeGui.inside(mx, my, declineX, y + 33, declineW, 20), HordeGui.t("coop.decline"), 1.1F);
        }
    }

    /**
     * The order here is the page order; each name also picks the icon and the
     * coop.rule.<name>.title and .text keys.
     */
    private static final String[] RULES = { "horde", "boss", "revive", "levels" };

    /**
     * Draws the rule pager: the current rule's icon, title and up to five wrapped lines, then the
     * arrows and one dot per page.
     */
    private void howToPlay(class_332 g, int mx, int my) {
        HordeGui.panel(g, PANEL, SIDE_X, HOW_Y, SIDE_W, HOW_H, 8, 0.5F);
        HordeGui.label(g, HordeGui.t("coop.how"), SIDE_X + 10, HOW_Y + 9F, 1.3F, 0xFFFFFFFF);
        HordeGui.right(g, class_2561.method_43470((rulePage + 1) + "/" + RULES.length), SIDE_X + SIDE_W - 10, HOW_Y + 10F, 1.0F, 0xFFAAAAAA);

        String rule = RULES[rulePage];
        int x = SIDE_X + 10;
        // Any rule not named in the cases, here "levels", gets the lucky egg icon.
        switch (rule) {
            case "horde" -> HordeGui.art(g, "global/side_icons/horde.png", x, HOW_Y + 28F, 22F, 22F);
            case "boss" -> HordeGui.upgradeIcon(g, "shadow_force", x, HOW_Y + 28F, 22F);
            case "revive" -> HordeGui.upgradeIcon(g, "heal", x, HOW_Y + 28F, 22F);
            default -> HordeGui.upgradeIcon(g, "lucky_egg", x, HOW_Y + 28F, 22F);
        }
        fitted(g, HordeGui.t("coop.rule." + rule + ".title"), x + 28, HOW_Y + 35F, SIDE_W - 48, 1.0F, 0.85F, 0xFFFFFFFF, false);

        class_2561 text = HordeGui.t("coop.rule." + rule + ".text");
        wrapped(g, text, x, HOW_Y + 58F, SIDE_W - 20, 1.0F, 0xFFAAAAAA, 5, 11F, false);

        // The pager sits inside the panel instead of floating over it.
        arrow(g, SIDE_X + 12F, PAGER_Y, 10F, 15F, false, HordeGui.inside(mx, my, SIDE_X + 6, PAGER_Y - 4, 22, 23));
        arrow(g, SIDE_X + SIDE_W - 22F, PAGER_Y, 10F, 15F, true, HordeGui.inside(mx, my, SIDE_X + SIDE_W - 28, PAGER_Y - 4, 22, 23));
        for (int k = 0; k < RULES.length; k++) {
            int dx = dotX(k);
            g.method_25294(dx, PAGER_Y + 5, dx + 6, PAGER_Y + 11, k == rulePage ? 0xFFFFFFFF
                    : HordeGui.inside(mx, my, dx - 4, PAGER_Y, 14, 16) ? 0xFF8A8A8A : 0xFF5A5A5A);
        }
    }

    /**
     * The dots are 14 apart and centred on the panel: with four rules, 488 + 107 - 28 + k * 14 + 4
     * gives 571, 585, 599 and 613.
     */
    private static int dotX(int index) {
        return SIDE_X + SIDE_W / 2 - RULES.length * 14 / 2 + index * 14 + 4;
    }

    private void turnRule(int direction) {
        // floorMod wraps in both directions: from page 0, direction -1 gives 3.
        rulePage = Math.floorMod(rulePage + direction, RULES.length);
        sound();
    }

    /**
     * Draws the board view: size tabs, zone cycler, scope toggle, the scrolling list with its
     * scrollbar, then the best-team footer.
     */
    private void board(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, int mx, int my) {
        HordeGui.panel(g, PANEL, LOBBY_X, TOP, LOBBY_W + SIDE_W + 4, BOTTOM - TOP, 8, 0.5F);

        // One tab per team size, from 2 up to the player cap.
        int sizes = Math.max(1, Math.min(4, coop.maxPlayers) - 1);
        for (int i = 0; i < sizes; i++) {
            int x = SIZE_X + i * SIZE_STEP;
            segment(g, x, FILTER_Y, SIZE_W, FILTER_H, HordeGui.t("coop.size." + (i + 2)), size == i + 2, HordeGui.inside(mx, my, x, FILTER_Y, SIZE_W, FILTER_H));
        }
        HordeGui.panel(g, SMALL_SLOT, CYCLER_X, FILTER_Y, CYCLER_W, FILTER_H, 8, 0.5F);
        if (state.zones.size() > 1) {
            // The left arrow's hover area is the cycler's first square and the right's the rest of
            // it, the same split boardClick uses to choose direction.
            arrow(g, CYCLER_X + 6, FILTER_Y + 4, 11F, 16F, false, HordeGui.inside(mx, my, CYCLER_X, FILTER_Y, FILTER_H, FILTER_H));
            arrow(g, CYCLER_X + CYCLER_W - 17F, FILTER_Y + 4, 11F, 16F, true, HordeGui.inside(mx, my, CYCLER_X + FILTER_H, FILTER_Y, CYCLER_W - FILTER_H, FILTER_H));
        }
        HordeGui.center(g, zone.isEmpty() ? class_2561.method_43470("—") : HordeGuide.zoneName(zone), CYCLER_X + 20, FILTER_Y + 8, CYCLER_W - 40, 1.1F, 0xFFFFFFFF);
        for (int i = 0; i < 2; i++) {
            int x = SCOPE_X + i * SCOPE_STEP;
            // Segment 1 is active exactly when the state's scope is "all".
            boolean active = "all".equals(state.scope) == (i == 1);
            segment(g, x, FILTER_Y, SCOPE_W, FILTER_H, HordeGui.t("scope." + (i == 0 ? "season" : "all")), active, HordeGui.inside(mx, my, x, FILTER_Y, SCOPE_W, FILTER_H));
        }

        // The list rectangle is turned into screen coordinates with the pose matrix's translation
        // (m30, m31) and scale (m00, m11), floored at the top-left and ceiled at the bottom-right,
        // before method_44379; method_44380 after the rows closes that step.
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        g.method_44379((int) Math.floor(matrix.m30() + (ROW_X - 2) * matrix.m00()), (int) Math.floor(matrix.m31() + LIST_TOP * matrix.m11()),
                (int) Math.ceil(matrix.m30() + (ROW_X + ROW_W + 2) * matrix.m00()), (int) Math.ceil(matrix.m31() + (LIST_TOP + LIST_HEIGHT) * matrix.m11()));
        g.method_51448().method_22903();
        // Rows are laid out at their absolute index * ROW_HEIGHT and the whole list is shifted up
        // by the eased scroll, so fractional scrolling moves smoothly.
        g.method_51448().method_22904(0.0D, -scrollY, 0.0D);
        boolean known = boardKnown(state);
        int first = (int) (scrollY / ROW_HEIGHT);
        String id = selfId(state);
        // Draws from the first visible row up to eight rows, enough to cover a part row at each
        // edge, stopping at boardTotal; nothing is drawn until the board is known.
        for (int i = first; known && i < Math.min(boardTotal, first + LIST_HEIGHT / ROW_HEIGHT + 2); i++) {
            HordeMenuState.Team team = cachedRow(i);
            int y = LIST_TOP + 1 + i * ROW_HEIGHT;
            if (team != null) {
                // The player's own teams are highlighted when their id appears among the team's
                // ids.
                teamRow(g, team, ROW_X, y, team.ids.contains(id));
            } else {
                // A row whose window has not arrived yet shows a plain background and a loading
                // label.
                rowBackground(g, 0, ROW_X, y);
                HordeGui.center(g, HordeGui.t("loading"), ROW_X, y + 11F, ROW_W, 1.0F, 0xFFAAAAAA);
            }
        }
        g.method_51448().method_22909();
        g.method_44380();
        if (!known) {
            HordeGui.center(g, HordeGui.t("loading"), ROW_X, LIST_TOP + 90F, ROW_W, 1.1F, 0xFFAAAAAA);
        } else if (boardTotal == 0) {
            HordeGui.center(g, HordeGui.t("coop.empty_board"), ROW_X, LIST_TOP + 90F, ROW_W, 1.1F, 0xFFBBBBBB);
        }

        int barX = ROW_X + ROW_W + 4;
        g.method_25294(barX, LIST_TOP, barX + 3, LIST_TOP + LIST_HEIGHT, 0xFF303030);
        // Up to six rows the thumb fills the track; otherwise it is 216 * 6 / total, at least 12:
        // 60 rows give 1296 / 60 = 21.
        int thumb = boardTotal <= LIST_HEIGHT / ROW_HEIGHT ? LIST_HEIGHT : Math.max(12, LIST_HEIGHT * (LIST_HEIGHT / ROW_HEIGHT) / boardTotal);
        // Total scrollable distance, at least 1 to avoid dividing by zero: 60 rows give 1920 - 216
        // = 1704.
        double maximum = Math.max(1.0D, boardTotal * (double) ROW_HEIGHT - LIST_HEIGHT);
        // Halfway, scrollY 852 over 1704, places the thumb round((216 - 21) * 0.5) = 98 pixels
        // down.
        int top = (int) Math.round((double) (LIST_HEIGHT - thumb) * Math.min(1.0D, scrollY / maximum));
        g.method_25294(barX, LIST_TOP + top, barX + 3, LIST_TOP + top + thumb, 0xFFEEEEEE);

        // The shadow strip at y 358 covers the last 6 pixels of the list, which ends at 148 + 216
        // = 364.
        HordeGui.art(g, "ranked_classement/ranked_shadow.png", ROW_X, 358, ROW_W, 6);
        footer(g, state, coop, mx, my);
    }

    /**
     * Shows the state's best team for the current filters, but only once the board is known;
     * otherwise a wild icon and the no-best text.
     */
    private void footer(class_332 g, HordeMenuState state, HordeMenuState.Coop coop, int mx, int my) {
        int x = ROW_X, y = FOOT_Y;
        HordeGui.panel(g, SLOT, x, y, FOOT_W, FOOT_H, 8, 0.5F);
        HordeMenuState.Team best = boardKnown(state) ? coop.best : null;
        if (best == null) {
            HordeGui.item(g, HordeGuide.wildIcon(), x + 8, y + 8, 16);
        } else {
            // The portrait is the first partner, or an empty species when the team lists none.
            rowModels.draw(g, best.partners.isEmpty() ? "" : best.partners.getFirst(), List.of(), x + 4, y + 4, 24, 325F);
        }
        HordeGui.label(g, HordeGui.t("coop.best"), x + 36, y + 5, 0.85F, 0xFF8A8A8A);
        if (best == null) {
            fitted(g, HordeGui.t("coop.best_none"), x + 36, y + 16, FOOT_W - 48, 1.1F, 0.85F, 0xFFFFFFFF, false);
            return;
        }
        class_2561 stats = class_2561.method_43470(TrainerRewardAmounts.compact(best.kills) + " K.O. · " + HordeGui.time(best.ticks));
        // The stats end 10 pixels before the show button, and the names get what remains between x
        // + 36 and 12 pixels before the stats.
        float statsRight = SHOW_X - 10F;
        float statsW = HordeGui.font().method_27525(stats) * 1.1F;
        HordeGui.right(g, stats, statsRight, y + 12F, 1.1F, 0xFFFFFFFF);
        fitted(g, class_2561.method_43470(String.join(" · ", best.names)), x + 36, y + 16, statsRight - statsW - 12F - (x + 36), 1.1F, 0.85F, 0xFF66DDED, false);
        // A best team without a rank gets no show button, and boardClick makes the same check
        // before scrolling.
        if (best.rank > 0) {
            button(g, "blue", SHOW_X, y + 5, SHOW_W, 22, true,
                    HordeGui.inside(mx, my, SHOW_X, y + 5, SHOW_W, 22), HordeGui.t("coop.best_show", best.rank), 1.2F);
        }
    }

    /**
     * Draws one leaderboard row: podium background, own-team frame, rank, up to four avatars,
     * names, survival time and kill count.
     */
    private void teamRow(class_332 g, HordeMenuState.Team team, int x, int y, boolean self) {
        rowBackground(g, team.rank, x, y);
        if (self) {
            HordeGui.panel(g, "ranked/ranked_classement_background_rank_active.png", x - 1, y - 1, ROW_W + 2, ROW_H + 2, 8, 0.5F);
        }
        boolean podium = team.rank >= 1 && team.rank <= 3;
        int secondary = podium ? 0xFFDDDDDD : 0xFFAAAAAA;
        // A rank of 0 or below is shown as a dash.
        HordeGui.center(g, class_2561.method_43470(team.rank > 0 ? Integer.toString(team.rank) : "—"), x + 8, y + 10, 30, 1.4F, 0xFFFFFFFF);
        int avatars = Math.min(4, team.partners.size());
        for (int k = 0; k < avatars; k++) {
            rowModels.draw(g, team.partners.get(k), List.of(), x + 42 + k * 20, y + 3, 24, 325F);
        }
        // The text starts after the avatars: three avatars give x + 42 + 24 + 40 + 8 = x + 114, no
        // avatars give x + 50.
        int textX = x + 42 + (avatars == 0 ? 0 : 24 + (avatars - 1) * 20) + 8;
        int koRight = x + ROW_W - 10;
        // The names stop 70 pixels before the kill count's right edge, leaving that space for the
        // number.
        fitted(g, class_2561.method_43470(String.join(" · ", team.names)), textX, y + 5, koRight - textX - 70, 1.1F, 0.85F, self ? 0xFF66DDED : 0xFFFFFFFF, false);
        HordeGui.label(g, HordeGui.t("coop.survived", HordeGui.time(team.ticks)), textX, y + 18, 1.0F, secondary);
        HordeGui.right(g, class_2561.method_43470(TrainerRewardAmounts.compact(team.kills)), koRight, y + 4, 1.2F, 0xFFFFFFFF);
        HordeGui.right(g, HordeGui.t("coop.kills"), koRight, y + 18, 0.9F, secondary);
    }

    /** Ranks 1 to 3 get their own podium background. */
    private static void rowBackground(class_332 g, int rank, int x, int y) {
        HordeGui.panel(g, "ranked_classement/ranked_slot_background" + (rank >= 1 && rank <= 3 ? "_" + rank : "") + ".png",
                x, y, ROW_W, ROW_H, 8, 0.5F);
    }

    /**
     * Steps the board zone filter through the state's zone list, wrapping at the ends; if the
     * current zone is not in the list, it picks the first one.
     */
    private void cycleBoardZone(HordeMenuState state, int direction) {
        if (state.zones.isEmpty()) {
            return;
        }
        int index = -1;
        // The scan has no break, so with duplicate ids the last match is used.
        for (int i = 0; i < state.zones.size(); i++) {
            if (state.zones.get(i).id.equals(zone)) {
                index = i;
            }
        }
        String id = state.zones.get(index < 0 ? 0 : Math.floorMod(index + direction, state.zones.size())).id;
        // The cache is cleared and a new board requested only when the zone really changed; the
        // click sound plays either way.
        if (!id.equals(zone)) {
            zone = id;
            resetBoard();
            hub.coopRequest("coop_board", "", "");
        }
        sound();
    }

    /** The invitable names that contain the search text, ignoring case. */
    private List<String> popupNames(HordeMenuState.Coop coop) {
        List<String> names = new ArrayList<>();
        // The search is trimmed and lower-cased once; an empty filter keeps every name.
        String filter = popupSearch.strip().toLowerCase(Locale.ROOT);
        for (String name : coop.invitable) {
            if (filter.isEmpty() || name.toLowerCase(Locale.ROOT).contains(filter)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Draws the invite popup above the page, dimming everything below it, with the search field,
     * one row per matching name and a scrollbar.
     */
    private void popup(class_332 g, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        g.method_51448().method_22903();
        // Moving 400 along z keeps the popup in front of anything the page drew, such as the 3D
        // previews.
        g.method_51448().method_46416(0.0F, 0.0F, 400.0F);
        // The rectangle reaches far past any GUI size so the dimming covers the whole screen.
        g.method_25294(-2000, -2000, 3000, 3000, 0xAA000000);
        HordeGui.panel(g, PANEL, POP_X, POP_Y, POP_W, POP_H, 8, 0.5F);
        HordeGui.label(g, HordeGui.t("coop.invite_title"), POP_X + 12, POP_Y + 11F, 1.3F, 0xFFFFFFFF);
        HordeGui.center(g, class_2561.method_43470("×"), POP_X + POP_W - 22, POP_Y + 7F, 14, 2F,
                HordeGui.inside(mx, my, POP_X + POP_W - 26, POP_Y + 2, 24, 24) ? 0xFFFFFFFF : 0xFFAAAAAA);
        HordeGui.panel(g, "ranked_classement/ranked_search_slot.png", POP_X + 12, POP_Y + 30, POP_W - 24, 22, 8, 0.5F);
        // The typing cursor shows during alternate 500 ms periods.
        boolean blink = (System.currentTimeMillis() / 500L) % 2L == 0L;
        HordeGui.fit(g, popupSearch.isEmpty() ? HordeGui.t("coop.invite_search")
                : class_2561.method_43470(popupSearch + (blink ? "_" : "")), POP_X + 20, POP_Y + 37F, POP_W - 40, 1.1F,
                popupSearch.isEmpty() ? 0xFF8A8A8A : 0xFFDDDDDD);

        List<String> names = popupNames(coop);
        HordeMenuState.Lobby lobby = coop.lobby;
        // Without a lobby, or with a full one, every invite button is disabled.
        boolean full = lobby == null || lobby.members.size() >= coop.maxPlayers;
        // Clamped here because mouseScrolled changes popupScroll without bounds: 12 names allow a
        // scroll of at most 4.
        popupScroll = Math.max(0, Math.min(Math.max(0, names.size() - POP_ROWS), popupScroll));
        if (names.isEmpty()) {
            wrapped(g, HordeGui.t("coop.invite_none"), POP_X + 20, POP_Y + 140F, POP_W - 40, 1.1F, 0xFFAAAAAA, 3, 12F, true);
        }
        for (int i = 0; i < Math.min(POP_ROWS, names.size() - popupScroll); i++) {
            String name = names.get(i + popupScroll);
            int y = POP_LIST + i * POP_ROW;
            HordeGui.panel(g, SLOT, POP_X + 12, y, POP_W - 24, 28, 8, 0.5F);
            fitted(g, class_2561.method_43470(name), POP_X + 21, y + 10F, 175, 1.1F, 0.85F, 0xFFFFFFFF, false);
            // Names already invited get a grey, disabled "sent" button.
            boolean invited = lobby != null && lobby.invited.contains(name);
            boolean can = !invited && !full && !awaiting;
            button(g, invited ? "grey" : "blue", POP_BUTTON_X, y + 4, POP_BUTTON_W, 20, can,
                    can && HordeGui.inside(mx, my, POP_BUTTON_X, y + 4, POP_BUTTON_W, 20), HordeGui.t(invited ? "coop.invite_sent" : "coop.invite"), 1.1F);
        }
        if (names.size() > POP_ROWS) {
            int barX = POP_X + POP_W - 8, height = POP_ROWS * POP_ROW - 2;
            g.method_25294(barX, POP_LIST, barX + 3, POP_LIST + height, 0xFF303030);
            // The thumb works like the explore list's: 12 names on a 238-pixel track give 238 * 8
            // / 12 = 158.
            int thumb = Math.max(12, height * POP_ROWS / names.size());
            int top = (int) Math.round((double) (height - thumb) * popupScroll / Math.max(1, names.size() - POP_ROWS));
            g.method_25294(barX, POP_LIST + top, barX + 3, POP_LIST + top + thumb, 0xFFEEEEEE);
        }
        g.method_51448().method_22909();
    }

    /**
     * The shared toggle look used by the visibility switch, the board's size tabs and its scope
     * toggle; the hover shade is skipped on the active one.
     */
    static void segment(class_332 g, int x, int y, int w, int h, class_2561 text, boolean active, boolean hover) {
        HordeGui.panel(g, "ranked_classement/ranked_nav" + (active ? "_active" : "") + ".png", x, y, w, h, 10, 0.5F);
        if (hover && !active) {
            g.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, 0x22FFFFFF);
        }
        // The vertical centring assumes the fixed 1.1 text scale, whose line is 8 * 1.1 = 8.8
        // pixels tall.
        HordeGui.center(g, text, x + 4, y + (h - 8.8F) / 2F + 0.5F, w - 8, 1.1F, active ? ACTIVE_TEXT : 0xFFFFFFFF);
    }

    /**
     * A right arrow uses the image as it is only when hovered and the mirrored image otherwise; a
     * left arrow does the reverse.
     */
    static void arrow(class_332 g, float x, float y, float w, float h, boolean right, boolean hover) {
        String path = "pokepass/pagination/arrow" + (hover ? "_hover" : "") + ".png";
        if (hover == right) {
            HordeGui.art(g, path, x, y, w, h);
        } else {
            HordeGui.artMirrored(g, path, x, y, w, h);
        }
    }

    /**
     * Kinds are green, red and blue; any other kind gets the disabled popup texture. Only blue
     * changes texture when disabled, green and red get a dark overlay instead, and blue and grey
     * show the hover shade.
     */
    private static void button(class_332 g, String kind, int x, int y, int w, int h, boolean enabled, boolean hover, class_2561 text, float scale) {
        String path = switch (kind) {
            case "green" -> "ranked/button_ranked_play" + (hover ? "_hover" : "") + ".png";
            case "red" -> "ranked/button_ranked_cancel" + (hover ? "_hover" : "") + ".png";
            case "blue" -> enabled ? "ranked_recompenses/popup/popup_button.png"
                    : "ranked_recompenses/popup/popup_button_disabled.png";
            default -> "ranked_recompenses/popup/popup_button_disabled.png";
        };
        // Green and red use a 14-pixel border at 20 pixels high or more and 10 below that; the
        // other kinds always use 10.
        int border = kind.equals("green") || kind.equals("red") ? (h >= 20 ? 14 : 10) : 10;
        HordeGui.panel(g, path, x, y, w, h, border, 0.5F);
        if (hover && (kind.equals("blue") || kind.equals("grey"))) {
            g.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, 0x22FFFFFF);
        }
        // The text scale is capped by the button height, and centring uses the size actually painted.
        float fit = Math.min(scale, (h - 4) / 8F);
        HordeGui.center(g, text, x + 4, y + (h - 8F * fit) / 2F + 0.5F, w - 8, fit, enabled ? 0xFFFFFFFF : 0xFFAAAAAA);
        if (!enabled && (kind.equals("green") || kind.equals("red"))) {
            g.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0x88000000);
        }
    }

    /**
     * The outline is drawn one pixel outside the box, so it never covers the box's own edge
     * pixels.
     */
    private static void outline(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x - 1, y - 1, x + w + 1, y, color);
        g.method_25294(x - 1, y + h, x + w + 1, y + h + 1, color);
        g.method_25294(x - 1, y, x, y + h, color);
        g.method_25294(x + w, y, x + w + 1, y + h, color);
    }

    /**
     * Draws 2-pixel dashes every 4 pixels along each edge, inside the box; Math.min trims the last
     * dash, so at width 89 the dash at 88 is one pixel long.
     */
    private static void dashed(class_332 g, int x, int y, int w, int h, int color) {
        for (int i = 0; i < w; i += 4) {
            g.method_25294(x + i, y, x + Math.min(w, i + 2), y + 1, color);
            g.method_25294(x + i, y + h - 1, x + Math.min(w, i + 2), y + h, color);
        }
        for (int i = 0; i < h; i += 4) {
            g.method_25294(x, y + i, x + 1, y + Math.min(h, i + 2), color);
            g.method_25294(x + w - 1, y + i, x + w, y + Math.min(h, i + 2), color);
        }
    }

    /**
     * Shrinks the text to fit the width, never above scale; if that would go below min, it draws
     * at min and cuts the text with an ellipsis instead. With width 80, text 100 wide, scale 1.1
     * and min 0.85, the fit scale 0.8 is too small, so 0.85 is used.
     */
    private static void fitted(class_332 g, class_2561 text, float x, float y, float width, float scale, float min, int color, boolean centered) {
        int full = HordeGui.font().method_27525(text);
        float s = Math.min(scale, width / Math.max(1, full));
        class_5481 line = text.method_30937();
        float w = full * s;
        if (s < min) {
            // Below the minimum scale the text is cut and ends with an ellipsis.
            s = min;
            // The cut is measured in unscaled units, width / s less the ellipsis width: (int) (80
            // / 0.85) = 94 minus the ellipsis, clamped at 0.
            class_5348 cut = HordeGui.font().method_1714(text, Math.max(0, (int) (width / s) - HordeGui.font().method_1727("…")));
            line = class_2477.method_10517().method_30934(class_5348.method_29433(new class_5348[] { cut, class_5348.method_29430("…") }));
            w = HordeGui.font().method_30880(line) * s;
        }
        g.method_51448().method_22903();
        // Centring uses w, the width actually painted, which after a cut is the shortened line's
        // width.
        g.method_51448().method_46416(x + (centered ? (width - w) / 2F : 0F), y, 0F);
        g.method_51448().method_22905(s, s, 1F);
        g.method_51430(HordeGui.font(), line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * Splits with the same width / scale rule as wrapped, so the count matches the lines wrapped
     * will draw.
     */
    private static int lineCount(class_2561 text, float width, float scale) {
        return HordeGui.font().method_1728(text, Math.max(1, (int) (width / scale))).size();
    }

    /**
     * Text is split at width / scale in unscaled units, then each line is scaled and drawn step
     * pixels below the previous one, stopping after maxLines.
     */
    private static void wrapped(class_332 g, class_2561 text, float x, float y, float width, float scale, int color, int maxLines, float step, boolean centered) {
        List<class_5481> lines = HordeGui.font().method_1728(text, Math.max(1, (int) (width / scale)));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            float dx = centered ? (width - HordeGui.font().method_30880(lines.get(i)) * scale) / 2F : 0F;
            g.method_51448().method_22903();
            g.method_51448().method_46416(x + dx, y + i * step, 0F);
            g.method_51448().method_22905(scale, scale, 1F);
            g.method_51430(HordeGui.font(), lines.get(i), 0, 0, color, false);
            g.method_51448().method_22909();
        }
    }

    /** Hover text for the current view; none while the popup is open. */
    List<class_2561> tooltip(HordeMenuState state, int mx, int my) {
        if (popup) {
            return List.of();
        }
        // A missing coop part is treated as a default Coop, so the checks below never meet null.
        HordeMenuState.Coop coop = state.coop == null ? new HordeMenuState.Coop() : state.coop;
        // The board tooltip comes before the enabled check, so board rows still explain themselves
        // while co-op is closed.
        if (view == BOARD) {
            return boardTooltip(state, mx, my);
        }
        if (!coop.enabled || !state.enabled) {
            return List.of();
        }
        if (view == EXPLORE) {
            return exploreTooltip(coop, mx, my);
        }
        HordeMenuState.Lobby lobby = coop.lobby;
        if (lobby != null) {
            boolean swaps = lobby.host && !lobby.inRun;
            // The private segment exists only for a host outside a run; for anyone else only the
            // chip at visX(1) is drawn, so its hint follows the real setting.
            if (swaps && HordeGui.inside(mx, my, visX(0), VIS_Y, VIS_W, VIS_H)) {
                return List.of(HordeGui.t("coop.private_hint"));
            }
            if (HordeGui.inside(mx, my, visX(1), VIS_Y, VIS_W, VIS_H)) {
                return List.of(HordeGui.t(!swaps && !lobby.listed ? "coop.private_hint" : "coop.public_hint"));
            }
        }
        // The map tooltip names the shown level, adds the lock reason for the picker, and adds the
        // picker hint only when a click would open it.
        if (HordeGui.inside(mx, my, MAP_X, MAP_Y, MAP_W, MAP_H)) {
            boolean picks = lobby == null || lobby.host;
            String id = picks ? hub.coopZone() : lobby.zone;
            if (id == null || id.isEmpty()) {
                return List.of();
            }
            HordeMenuState.Zone zone = zoneOf(state, id);
            List<class_2561> lines = new ArrayList<>();
            lines.add(HordeGui.t("coop.map", HordeGuide.zoneName(id)));
            if (picks && zone != null && !zone.unlocked) {
                lines.add(HordeGui.t("coop.blocked_zone", HordeGuide.zoneName(id)).method_27661().method_54663(0xEB6262));
            }
            if (picks && (lobby == null || !lobby.inRun) && opensMapWindow(state, mx, my)) {
                lines.add(HordeGui.t("map_picker.hint").method_27661().method_27692(class_124.field_1080));
            }
            return lines;
        }
        int count = slotCount(coop);
        if (lobby == null) {
            // Without a lobby, the own card explains that clicking changes partner, and the title
            // strip shows the player range.
            if (HordeGui.inside(mx, my, cardX(0, count), CARD_Y, CARD_W, CARD_H)) {
                return List.of(HordeGui.t("coop.change_partner"));
            }
            if (HordeGui.inside(mx, my, LOBBY_X, TOP, LOBBY_W, 24)) {
                return List.of(HordeGui.t("coop.banner_text", coop.minPlayers, coop.maxPlayers));
            }
            return List.of();
        }
        String self = selfId(state);
        for (int i = 0; i < count; i++) {
            if (!HordeGui.inside(mx, my, cardX(i, count), CARD_Y, CARD_W, CARD_H)) {
                continue;
            }
            // A pending-invite slot lists every invited name, not only the one drawn in that slot.
            if (i >= lobby.members.size()) {
                return i - lobby.members.size() < lobby.invited.size()
                        ? List.of(HordeGui.t("coop.invited", String.join(", ", lobby.invited))) : List.of();
            }
            HordeMenuState.Member member = lobby.members.get(i);
            List<class_2561> lines = new ArrayList<>();
            lines.add(class_2561.method_43470(member.name));
            lines.add(HordeGui.species(member.species));
            if (!member.unlocked) {
                lines.add(HordeGui.t("coop.partner_locked").method_27661().method_54663(0xEB6262));
            }
            if (member.id.equals(self) && !lobby.inRun) {
                lines.add(HordeGui.t("coop.change_partner").method_27661().method_54663(0x8A8A8A));
            }
            return lines;
        }
        // The warning shows only before the first click; once armed, the button label itself asks
        // for confirmation.
        if (leavingAbandons(state, lobby) && !leaveArmed() && HordeGui.inside(mx, my, leaveX(lobby), BUTTON_Y, leaveW(lobby), BUTTON_H)) {
            return List.of(HordeGui.t("coop.leave_run_hint"));
        }
        // The start tooltip only appears when something blocks the start.
        if (lobby.host && HordeGui.inside(mx, my, START_X, BUTTON_Y, START_W, BUTTON_H)) {
            class_2561 blocker = startBlocker(state, coop);
            if (blocker != null) {
                return List.of(blocker);
            }
        }
        return List.of();
    }

    /**
     * Row tooltips need a known board; otherwise, or outside the list, only the zone cycler can
     * show its full zone name.
     */
    private List<class_2561> boardTooltip(HordeMenuState state, int mx, int my) {
        if (boardKnown(state) && HordeGui.inside(mx, my, ROW_X, LIST_TOP, ROW_W, LIST_HEIGHT)) {
            // The mouse is mapped back to an absolute row through the eased scroll: my 200 with
            // scrollY 64 gives (200 - 148 + 64) / 32 = 3.6, row 3.
            int index = (int) ((my - LIST_TOP + scrollY) / ROW_HEIGHT);
            HordeMenuState.Team team = index < boardTotal ? cachedRow(index) : null;
            if (team != null) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(HordeGui.t("coop.team_rank", team.rank));
                for (int k = 0; k < team.names.size(); k++) {
                    class_5250 line = class_2561.method_43470(team.names.get(k));
                    // Names and partners are paired by position; names past the end of the partner
                    // list get no species.
                    if (k < team.partners.size()) {
                        line.method_10852(class_2561.method_43470(" — ").method_54663(0x8A8A8A)).method_10852(HordeGui.species(team.partners.get(k)));
                    }
                    lines.add(line);
                }
                lines.add(HordeGui.t("coop.team_line", TrainerRewardAmounts.compact(team.kills), HordeGui.time(team.ticks)));
                return lines;
            }
        }
        if (!zone.isEmpty() && HordeGui.inside(mx, my, CYCLER_X, FILTER_Y, CYCLER_W, FILTER_H)) {
            return List.of(HordeGuide.zoneName(zone));
        }
        return List.of();
    }

    /**
     * Routes a click: the popup first, then the view tabs, then the current view's handler.
     */
    boolean mouseClicked(HordeMenuState state, int mx, int my, boolean awaiting) {
        HordeMenuState.Coop coop = state.coop == null ? new HordeMenuState.Coop() : state.coop;
        if (popup) {
            return popupClick(coop, mx, my, awaiting);
        }
        for (int i = 0; i < VIEWS; i++) {
            if (HordeGui.inside(mx, my, navX(i), NAV_Y, NAV_W, NAV_H)) {
                // Clicking the active tab does nothing but still consumes the click; switching to
                // explore also asks for a refresh.
                if (view != i) {
                    view = i;
                    sound();
                    if (i == EXPLORE) {
                        hub.coopRequest("refresh", "", "");
                    }
                }
                return true;
            }
        }
        boolean handled = view == BOARD ? boardClick(state, coop, mx, my)
                : view == EXPLORE ? exploreClick(state, coop, mx, my, awaiting)
                : salonClick(state, coop, mx, my, awaiting);
        // Clicks on the page area are consumed even when nothing handled them.
        return handled || HordeGui.inside(mx, my, NAV_X, NAV_Y, LOBBY_W + SIDE_W + 4, BOTTOM - NAV_Y);
    }

    /**
     * Handles the board's size tabs, zone cycler, scope toggle and best-team button, in that
     * order.
     */
    private boolean boardClick(HordeMenuState state, HordeMenuState.Coop coop, int mx, int my) {
        int sizes = Math.max(1, Math.min(4, coop.maxPlayers) - 1);
        for (int i = 0; i < sizes; i++) {
            if (HordeGui.inside(mx, my, SIZE_X + i * SIZE_STEP, FILTER_Y, SIZE_W, FILTER_H)) {
                // Choosing the current size again only plays the sound; a new size clears the
                // cache and asks for the board again.
                if (size != i + 2) {
                    size = i + 2;
                    resetBoard();
                    hub.coopRequest("coop_board", "", "");
                }
                sound();
                return true;
            }
        }
        if (state.zones.size() > 1 && HordeGui.inside(mx, my, CYCLER_X, FILTER_Y, CYCLER_W, FILTER_H)) {
            // The first FILTER_H pixels of the cycler step back and the rest step forward, as
            // drawn in board.
            cycleBoardZone(state, HordeGui.inside(mx, my, CYCLER_X, FILTER_Y, FILTER_H, FILTER_H) ? -1 : 1);
            return true;
        }
        for (int i = 0; i < 2; i++) {
            if (HordeGui.inside(mx, my, SCOPE_X + i * SCOPE_STEP, FILTER_Y, SCOPE_W, FILTER_H)) {
                // Index 0 is the season scope and 1 the all-time scope, the same order the
                // segments are drawn in.
                hub.setScope(i);
                sound();
                return true;
            }
        }
        HordeMenuState.Team best = boardKnown(state) ? coop.best : null;
        if (best != null && best.rank > 0 && HordeGui.inside(mx, my, SHOW_X, FOOT_Y + 5, SHOW_W, 22)) {
            // Scrolls so the best team is the third visible row: rank 10 gives 9 * 32 - 64 = 224,
            // putting row 7 at the top; clampScroll keeps ranks near either end in range.
            targetScrollY = clampScroll((best.rank - 1) * (double) ROW_HEIGHT - 2.0D * ROW_HEIGHT);
            sound();
            return true;
        }
        return false;
    }

    /**
     * Invitation buttons and the rule pager come before the enabled check, so both still work
     * while co-op is closed; the map, visibility, cards and buttons follow.
     */
    private boolean salonClick(HordeMenuState state, HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        for (int i = 0; i < Math.min(INVITES_SHOWN, coop.invites.size()); i++) {
            HordeMenuState.Invite invite = coop.invites.get(i);
            int y = INVITE_TOP + i * INVITE_STEP;
            if (!awaiting && HordeGui.inside(mx, my, INVITE_X + 6, y + 33, ACCEPT_W, 20)) {
                hub.coopRequest("coop_accept", "", Integer.toString(invite.lobby));
                sound();
                return true;
            }
            if (!awaiting && HordeGui.inside(mx, my, INVITE_X + 12 + ACCEPT_W, y + 33, INVITE_W - 18 - ACCEPT_W, 20)) {
                hub.coopRequest("coop_decline", "", Integer.toString(invite.lobby));
                sound();
                return true;
            }
        }
        // The pager is tested before the lobby parts so its arrows and dots take the click first.
        if (howClick(mx, my)) {
            return true;
        }
        if (!coop.enabled || !state.enabled) {
            return false;
        }
        HordeMenuState.Lobby lobby = coop.lobby;
        // Only the host, or a player without a lobby, picks the level, and not during a run.
        boolean picks = lobby == null || lobby.host;
        // The same rule as mapPicture, so only drawn arrows react.
        if (picks && (lobby == null || !lobby.inRun)) {
            if (HordeGui.inside(mx, my, CARDS_X + 6, MAP_Y, 30, MAP_H)) {
                hub.cycleCoopZone(-1);
                return true;
            }
            if (HordeGui.inside(mx, my, MAP_X + MAP_W + 2, MAP_Y, 30, MAP_H)) {
                hub.cycleCoopZone(1);
                return true;
            }
            if (opensMapWindow(state, mx, my)) {
                hub.openZonePicker();
                return true;
            }
        }
        // Switching visibility needs the host outside a run with no request pending; clicking the
        // segment already active sends nothing but is consumed.
        if (lobby != null && lobby.host && !lobby.inRun && !awaiting) {
            for (int i = 0; i < 2; i++) {
                if (HordeGui.inside(mx, my, visX(i), VIS_Y, VIS_W, VIS_H)) {
                    boolean listed = i == 1;
                    if (lobby.listed != listed) {
                        hub.coopRequest("coop_visibility", "", listed ? "public" : "private");
                        sound();
                    }
                    return true;
                }
            }
        }
        int count = slotCount(coop);
        if (lobby == null) {
            // Without a lobby, the wide create button creates a lobby, and the own card cycles the
            // partner forward.
            if (!state.inRun && !awaiting && HordeGui.inside(mx, my, CARDS_X, BUTTON_Y, CARDS_W, BUTTON_H)) {
                hub.coopRequest("coop_create", "", "");
                sound();
                return true;
            }
            if (HordeGui.inside(mx, my, cardX(0, count), CARD_Y, CARD_W, CARD_H)) {
                hub.cyclePartner(1);
                return true;
            }
            return false;
        }
        String self = selfId(state);
        for (int i = 0; i < count; i++) {
            int x = cardX(i, count);
            if (i >= lobby.members.size()) {
                // Any empty or pending slot opens the invite popup while the host may invite.
                if (canInvite(coop) && HordeGui.inside(mx, my, x, CARD_Y, CARD_W, CARD_H)) {
                    openPopup();
                    return true;
                }
                continue;
            }
            HordeMenuState.Member member = lobby.members.get(i);
            boolean you = member.id.equals(self);
            // The kick request carries the member's name, not their id.
            if (lobby.host && !you && !lobby.inRun && !awaiting && HordeGui.inside(mx, my, x + CARD_W - 18, CARD_Y + 2, 16, 16)) {
                hub.coopRequest("coop_kick", member.name, "");
                sound();
                return true;
            }
            // Players may change their partner from their own card, but not during a run.
            if (you && !lobby.inRun && HordeGui.inside(mx, my, x, CARD_Y, CARD_W, CARD_H)) {
                hub.cyclePartner(1);
                return true;
            }
        }
        if (lobby.host && canInvite(coop) && HordeGui.inside(mx, my, CARDS_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            openPopup();
            return true;
        }
        // The leave hit area follows the role, since leaveX and leaveW differ for hosts and
        // members.
        if (!awaiting && HordeGui.inside(mx, my, leaveX(lobby), BUTTON_Y, leaveW(lobby), BUTTON_H)) {
            // The second click is the one that counts; the first only shows what is about to happen.
            if (leavingAbandons(state, lobby) && !leaveArmed()) {
                // A first click arms leaving for 3 seconds; a click after that expires arms it
                // again rather than leaving.
                leaveArmedUntil = System.currentTimeMillis() + 3000L;
                sound();
                return true;
            }
            // Disarms before the request so a later lobby does not start out armed.
            leaveArmedUntil = 0L;
            hub.coopRequest("coop_leave", "", "");
            sound();
            return true;
        }
        // Rechecks canStart so a click on the greyed button sends nothing.
        if (lobby.host && !awaiting && canStart(state, coop) && HordeGui.inside(mx, my, START_X, BUTTON_Y, START_W, BUTTON_H)) {
            hub.coopRequest("coop_start", "", "");
            sound();
            return true;
        }
        return false;
    }

    /**
     * Handles the pager arrows, then the dots, then a click on the rule body, which spans HOW_Y +
     * 24 to HOW_Y + 120 and stops above the pager.
     */
    private boolean howClick(int mx, int my) {
        if (HordeGui.inside(mx, my, SIDE_X + 6, PAGER_Y - 4, 22, 23)) {
            turnRule(-1);
            return true;
        }
        if (HordeGui.inside(mx, my, SIDE_X + SIDE_W - 28, PAGER_Y - 4, 22, 23)) {
            turnRule(1);
            return true;
        }
        for (int k = 0; k < RULES.length; k++) {
            if (HordeGui.inside(mx, my, dotX(k) - 4, PAGER_Y, 14, 16)) {
                if (rulePage != k) {
                    rulePage = k;
                    sound();
                }
                return true;
            }
        }
        // Clicking the rule itself also turns to the next page.
        if (HordeGui.inside(mx, my, SIDE_X, HOW_Y + 24, SIDE_W, 96)) {
            turnRule(1);
            return true;
        }
        return false;
    }

    /**
     * Each opening starts with an empty search at the top of the list and asks for a refresh.
     */
    private void openPopup() {
        popup = true;
        popupSearch = "";
        popupScroll = 0;
        sound();
        hub.coopRequest("refresh", "", "");
    }

    /**
     * The close mark or any click outside the panel closes the popup; every click returns true, so
     * nothing reaches the page below.
     */
    private boolean popupClick(HordeMenuState.Coop coop, int mx, int my, boolean awaiting) {
        if (HordeGui.inside(mx, my, POP_X + POP_W - 26, POP_Y + 2, 24, 24) || !HordeGui.inside(mx, my, POP_X, POP_Y, POP_W, POP_H)) {
            popup = false;
            return true;
        }
        HordeMenuState.Lobby lobby = coop.lobby;
        // With no lobby, a request pending or the lobby full, clicks inside do nothing.
        if (lobby == null || awaiting || lobby.members.size() >= coop.maxPlayers) {
            return true;
        }
        List<String> names = popupNames(coop);
        for (int i = 0; i < Math.min(POP_ROWS, names.size() - popupScroll); i++) {
            String name = names.get(i + popupScroll);
            if (!lobby.invited.contains(name) && HordeGui.inside(mx, my, POP_BUTTON_X, POP_LIST + i * POP_ROW + 4, POP_BUTTON_W, 20)) {
                hub.coopRequest("coop_invite", name, "");
                sound();
                return true;
            }
        }
        return true;
    }

    /**
     * Limits scrolling to the board length less one visible list: 60 rows allow 0 to 1704, and six
     * rows or fewer allow only 0.
     */
    private double clampScroll(double value) {
        return Math.max(0.0D, Math.min(Math.max(0.0D, boardTotal * (double) ROW_HEIGHT - LIST_HEIGHT), value));
    }

    /**
     * A positive amount scrolls up. The popup and the explore list move one row per notch, the
     * board one row height: amount 1 takes the target 32 pixels up.
     */
    boolean mouseScrolled(HordeMenuState state, int mx, int my, double amount) {
        if (popup) {
            // popupScroll is left unbounded here and clamped by popup on the next frame.
            popupScroll += amount > 0.0D ? -1 : amount < 0.0D ? 1 : 0;
            return true;
        }
        if (view == BOARD && HordeGui.inside(mx, my, LOBBY_X, TOP, LOBBY_W + SIDE_W + 4, BOTTOM - TOP)) {
            targetScrollY = clampScroll(targetScrollY - amount * ROW_HEIGHT);
            return true;
        }
        if (view == EXPLORE && HordeGui.inside(mx, my, LOBBY_X, TOP, LOBBY_W + SIDE_W + 4, BOTTOM - TOP)) {
            int last = state.coop == null ? 0 : Math.max(0, state.coop.lobbies.size() - PUB_ROWS);
            exploreScroll = Math.max(0, Math.min(last, exploreScroll + (amount > 0.0D ? -1 : amount < 0.0D ? 1 : 0)));
            return true;
        }
        // On the salon, scrolling over the rule panel turns pages.
        if (view == SALON && HordeGui.inside(mx, my, SIDE_X, HOW_Y, SIDE_W, HOW_H)) {
            turnRule(amount > 0.0D ? -1 : amount < 0.0D ? 1 : 0);
            return true;
        }
        return false;
    }

    /**
     * Only acts while the popup is open; control characters are ignored, the search is limited to
     * 16 characters, and every change goes back to the list top.
     */
    boolean charTyped(char character) {
        if (!popup) {
            return false;
        }
        if (!Character.isISOControl(character) && popupSearch.length() < 16) {
            popupSearch = popupSearch + character;
            popupScroll = 0;
        }
        return true;
    }

    /**
     * While the popup is open every key is consumed; Escape closes it, Backspace removes one
     * character, and Control+V pastes.
     */
    boolean keyPressed(int key) {
        if (!popup) {
            return false;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            popup = false;
        } else if (key == GLFW.GLFW_KEY_BACKSPACE && !popupSearch.isEmpty()) {
            popupSearch = popupSearch.substring(0, popupSearch.length() - 1);
        } else if (key == GLFW.GLFW_KEY_V && class_437.method_25441()) {
            // Control characters and blanks are stripped from a paste.
            String paste = class_310.method_1551().field_1774.method_1460().replaceAll("[\\p{Cntrl}\\s]", "");
            // The paste is cut so the search holds at most 16 characters: 10 typed plus 9 pasted
            // keeps the first 16. Unlike typing, popupScroll is not reset here.
            popupSearch = (popupSearch + paste).substring(0, Math.min(16, popupSearch.length() + paste.length()));
        }
        return true;
    }

    /**
     * Every navigation and action on this page uses the same click sound.
     */
    private static void sound() {
        TrainerGuiSounds.play("navigation.top");
    }
}
