/*
 * Draws and drives a three-tab season pass screen: a scrolling strip of level reward cards, a grid
 * of XP sources with a per-source detail table, and a leaderboard with scopes and a search field.
 * Server replies come in through the static accept methods and are cached in static fields. The
 * instance keeps tab, scroll, search and preview state. render calls update first, which polls the
 * server on timers and eases the scroll positions, then draws the active tab. Clicks, drags, wheel
 * and keys change the same instance fields and send action payloads numbered from one shared
 * sequence, so late replies can be dropped.
 */
package fr.ralrovio.mod.client.battlepass;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.BattlePassActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassLeaderboardPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassSourcesPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassStatePayload;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1041;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

public final class PokePassHubPage {
    /**
     * background() returns XP_BACKGROUND only for the sources tab; every other tab uses
     * BACKGROUND.
     */
    public static final class_2960 BACKGROUND = texture("pokepass/background_menu.png"),
        XP_BACKGROUND = texture("pokepass_xp/pokepass_xp_background.png");

    /**
     * Values of tab; configure, selectTab, render and every input handler branch on them.
     */
    private static final int TAB_PASS = 0, TAB_SOURCES = 1, TAB_BOARD = 2;

    // PAGE
    private static final String[] SCOPES = {"global", "xp"};
    /**
     * The two tab buttons on the pass tab share BUTTON_Y, BUTTON_W and BUTTON_H, and
     * BOARD_BUTTON_X is reused for the search button on the leaderboard tab, so moving one moves
     * the other.
     */
    private static final float SOURCES_BUTTON_X = 504, BOARD_BUTTON_X = 604, BUTTON_Y = 51.5F, BUTTON_W = 96, BUTTON_H = 23;

    // PASS
    private static final float[] FIELD_X = {94.9F, 302.8F, 514.1F};
    /**
     * The experience, season and rank fields sit at FIELD_X[0..2] and share this size.
     */
    private static final float FIELD_Y = 93.7F, FIELD_W = 186, FIELD_H = 24.5F;
    /**
     * Paging arrows of the strip; the sources tab reuses PAGE_LEFT_X and PAGE_RIGHT_X at BUTTON_Y.
     */
    private static final float PAGE_Y = 126.3F, PAGE_LEFT_X = 650.4F, PAGE_RIGHT_X = 676.6F, PAGE_SIZE = 22.5F;
    /**
     * XP bar; its filled part is BAR_W times xp / neededXp, so 300 of 1200 XP fills 108 of 432
     * units.
     */
    private static final float BAR_X = 200, BAR_Y = 136, BAR_W = 432, BAR_H = 21;
    /**
     * Card column i is drawn at STRIP_X + i * STEP - stripScroll; STEP is CARD_W plus a 4 unit
     * gap, which stripMax subtracts so the last card ends flush. PREMIUM_Y and FREE_Y are the two
     * card rows, RING_Y is the reward centre inside a card, and the CLIP_ values bound both
     * drawing and hit tests.
     */
    private static final float STRIP_X = 178, STRIP_W = 514, STEP = 80, CARD_W = 76, CARD_H = 92, NUMBER_Y = 164,
        PREMIUM_Y = 187, FREE_Y = 285, RING_Y = 41, CLIP_LEFT = 175, CLIP_TOP = 160, CLIP_RIGHT = 693, CLIP_BOTTOM = 383;
    /**
     * Horizontal scrollbar under the strip; the random-reward legend sits to its left at the same
     * height.
     */
    private static final float HBAR_Y = 391, HBAR_H = 6.5F;
    /**
     * Shop button, drawn and clickable only while the player lacks premium.
     */
    private static final float UNLOCK_X = 96, UNLOCK_Y = 230, UNLOCK_W = 77, UNLOCK_H = 22;
    /**
     * One page-arrow click moves the strip by 5 * STEP = 400 units.
     */
    private static final int PAGE_CARDS = 5;

    // TOOLTIP
    private static final float PREVIEW_W = 214;
    /**
     * The hover preview shows at most PREVIEW_MAX rewards in rows of PREVIEW_COLUMNS, so never
     * more than three rows.
     */
    private static final int PREVIEW_COLUMNS = 6, PREVIEW_MAX = 18;

    // SOURCES
    private static final float GRID_X = 100.5F, GRID_Y = 93, SLOT_STEP_X = 98.5F, SLOT_STEP_Y = 62.3F, SLOT_W = 84, SLOT_H = 50;
    /**
     * VIEW_Y and VIEW_H bound the scrolled viewport of both the grid and the detail table; the
     * scrollbar track SCROLL_H is VIEW_H - 6 = 298. DETAIL_ROW is the pitch of detail rows and
     * NOTE_LINE the pitch of wrapped lines in the exclusion note.
     */
    private static final int GRID_COLUMNS = 6, GRID_ROWS = 5, VIEW_Y = 89, VIEW_H = 304, SCROLL_X = 684, SCROLL_Y = 93, SCROLL_W = 7, SCROLL_H = VIEW_H - 6,
        DETAIL_ROW = 27, NOTE_LINE = 10;

    // LEADERBOARD
    private static final float ROW_X = 100, ROW_TOP = 144.5F, ROW_STEP = 26.5F, ROW_W = 577.5F, ROW_H = 24.5F, LIST_BOTTOM = 362;

    // @formatter:off
    private static final Map<String, int[]> SIZES = Map.ofEntries(
        Map.entry("pokepass/background_pass.png", new int[]{1228, 364}),
        Map.entry("pokepass/background_xp.png", new int[]{1228, 208}),
        Map.entry("pokepass/xp_bar_default.png", new int[]{1015, 64}),
        Map.entry("pokepass/start_xp.png", new int[]{4, 64}),
        Map.entry("pokepass/middle_xp.png", new int[]{167, 64}),
        Map.entry("pokepass/end_xp.png", new int[]{4, 64}),
        Map.entry("pokepass/pokepass_free.png", new int[]{111, 100}),
        Map.entry("pokepass/pokepass_premium.png", new int[]{111, 100}),
        Map.entry("pokepass/pokepass_overlay_1.png", new int[]{119, 216}),
        Map.entry("pokepass/pokepass_overlay_2.png", new int[]{119, 216}),
        Map.entry("pokepass/pokepass_overlay_desc.png", new int[]{142, 37}),
        Map.entry("pokepass/pokepass_palier.png", new int[]{184, 49}),
        Map.entry("pokepass/pokepass_slot_large.png", new int[]{372, 49}),
        Map.entry("pokepass/pokepass_slot_number.png", new int[]{36, 36}),
        Map.entry("pokepass/pagination/button_s_left.png", new int[]{52, 52}),
        Map.entry("pokepass/pagination/button_s_right.png", new int[]{52, 52}),
        Map.entry("pokepass/pagination/arrow.png", new int[]{16, 24}),
        Map.entry("pokepass/pagination/arrow_hover.png", new int[]{16, 24}),
        Map.entry("pokepass/tooltip/tooltip_background.png", new int[]{384, 190}),
        Map.entry("pokepass/tooltip/tooltip_keyboard_medium.png", new int[]{37, 18}),
        Map.entry("pokepass/tooltip/tooltip_keyboard_small.png", new int[]{24, 18}),
        Map.entry("pokepass/tooltip/tooltip_slot.png", new int[]{48, 48}),
        Map.entry("pokepass_classement/pokepass_classement_background.png", new int[]{1228, 668}),
        Map.entry("pokepass_classement/pokepass_classement_background_rank_big_slot.png", new int[]{269, 41}),
        Map.entry("pokepass_classement/pokepass_classement_background_rank_small_slot.png", new int[]{88, 41}),
        Map.entry("pokepass_classement/pokepass_classement_nav.png", new int[]{130, 52}),
        Map.entry("pokepass_classement/pokepass_classement_nav_active.png", new int[]{130, 52}),
        Map.entry("pokepass_classement/pokepass_classement_search_button.png", new int[]{198, 52}),
        Map.entry("pokepass_classement/pokepass_classement_search_slot.png", new int[]{503, 52}),
        Map.entry("pokepass_classement/pokepass_classement_shadow.png", new int[]{1195, 24}),
        Map.entry("pokepass_classement/pokepass_classement_slot_background.png", new int[]{1155, 49}),
        Map.entry("pokepass_classement/pokepass_classement_slot_background_1.png", new int[]{1155, 49}),
        Map.entry("pokepass_classement/pokepass_classement_slot_background_2.png", new int[]{1155, 49}),
        Map.entry("pokepass_classement/pokepass_classement_slot_background_3.png", new int[]{1155, 49}),
        Map.entry("pokepass_xp/pokepass_xp_backround_slot.png", new int[]{1228, 668}),
        Map.entry("pokepass_xp/pokepass_xp_slot.png", new int[]{168, 100}),
        Map.entry("global/back/menu_button_back_icon.png", new int[]{198, 52}),
        Map.entry("global/back/menu_button_back_icon_hover.png", new int[]{198, 52}),
        Map.entry("global/menu_button_top.png", new int[]{208, 52}),
        Map.entry("global/menu_button_top_hover.png", new int[]{208, 52}),
        Map.entry("global/pagination/menu_scroll_bar_background.png", new int[]{13, 595}),
        Map.entry("global/pagination/menu_scroll_bar.png", new int[]{13, 160}),
        Map.entry("global/side_icons/boutique.png", new int[]{64, 64}),
        Map.entry("ranked_recompenses/popup/popup_button.png", new int[]{198, 52}),
        Map.entry("rewards/reward_item_slot.png", new int[]{44, 45}));
    // @formatter:on

    private static BattlePassStatePayload state;
    /**
     * The three reply caches are static, so every page instance reads the latest reply and clear()
     * empties them for all instances at once.
     */
    private static BattlePassLeaderboardPayload board;
    private static BattlePassSourcesPayload sources;
    /**
     * sequence numbers every outgoing action; boardRequestId keeps the id of the newest
     * leaderboard request so older replies can be dropped; stateReceivedAt anchors the season
     * countdown.
     */
    private static long stateReceivedAt, sequence, boardRequestId;

    private int tab;
    /**
     * stripPlaced makes the initial jump to the focused level happen once per open; searchFocused
     * routes typed characters and keys to the search field.
     */
    private boolean stripPlaced, searchFocused;
    /**
     * Index into SCOPES, sent as the leaderboard scope.
     */
    private int scope;
    /**
     * search is the text being edited; submittedSearch is what requestBoard sends and changes only
     * in submitSearch, so typing alone never changes the results.
     */
    private String search = "", submittedSearch = "";
    /**
     * Id of the source whose detail table is open; empty means the grid is shown.
     */
    private String selectedSource = "";
    /**
     * Each eased scroll has a current value and a target; update moves the value toward the target
     * every frame, and drags set both so the content follows the pointer without lag.
     */
    private double boardScroll, boardTarget, stripScroll, stripTarget;
    /**
     * dragging is 0 for none, 1 for the leaderboard scrollbar, 2 for the sources scrollbar and 3
     * for the strip scrollbar; mouseClicked sets it and mouseReleased clears it. sourceScroll and
     * detailScroll are whole units with no easing.
     */
    private int sourceScroll, detailScroll, dragging;
    /**
     * Times in milliseconds of the last request of each kind; 0 means none yet, which update
     * treats as overdue. lastFrame gives the frame delta for easing.
     */
    private long lastStateRequest, lastBoardRequest, lastSourcesRequest, lastFrame;

    /**
     * The preview's cell and placement are kept between frames so a locked preview stays still
     * while the pointer moves; tooltip and mouseClicked read the same fields.
     */
    private BattlePassStatePayload.Cell previewCell;
    private int previewLevel;
    private float previewX, previewY, previewH;
    private boolean previewPremium, previewVisible, previewLocked;

    public static void accept(BattlePassStatePayload payload) {
        BattlePassStatePayload previous = state;
        // A reply with a lower requestId than the cached one is ignored, so a slow reply cannot
        // replace newer state.
        if (previous != null && payload.requestId() < previous.requestId()) return;
        // Levels were omitted: reuse the cached ones if the token still matches
        if (!payload.levelsIncluded()) {
            // Cached levels are reused only when the previous state was ok and its token equals
            // the new one; otherwise the rebuilt payload gets token 0 and no levels, so the next
            // requestState sends token 0 and the strip stays unplaced until levels arrive. The
            // stored payload always reports levels as included.
            boolean reusable = previous != null && "ok".equals(previous.status()) && previous.levelsToken() == payload.levelsToken();
            payload = new BattlePassStatePayload(payload.requestId(), payload.status(), payload.season(), payload.remainingMillis(), payload.level(),
                payload.maxLevel(), payload.xp(), payload.neededXp(), payload.totalXp(), payload.rank(), payload.multiplier(),
                payload.multiplierRemainingMillis(), payload.premium(), payload.overLevel(), payload.actionBarAvailable(), payload.actionBar(), payload.autoClaim(),
                payload.claimable(), reusable ? payload.levelsToken() : 0, true, reusable ? previous.levels() : List.of());
        }
        state = payload;
        // countdown subtracts the time elapsed since this moment from remainingMillis.
        stateReceivedAt = System.currentTimeMillis();
    }

    public static void accept(BattlePassLeaderboardPayload payload) {
        // The >= lets the reply to the newest request in, while replies to earlier requests, such
        // as one sent before a scope change or a new search, are dropped.
        if (payload.requestId() >= boardRequestId) board = payload;
    }

    /**
     * No ordering check here: whichever sources reply arrives last wins.
     */
    public static void accept(BattlePassSourcesPayload payload) {
        sources = payload;
    }

    /**
     * After clearing, update sees null caches and requests everything again on the next render.
     */
    public static void clear() {
        state = null;
        board = null;
        sources = null;
    }

    /**
     * Any other suffix, including an empty one, selects the pass tab; nothing is fetched here,
     * update does it on the next render.
     */
    public void configure(String suffix) {
        tab = switch (suffix) {
            case "xp", "sources", "objectifs" -> TAB_SOURCES;
            case "leaderboard", "classement" -> TAB_BOARD;
            default -> TAB_PASS;
        };
    }

    /**
     * Zeroing the timers makes every poll in update due at once; scroll positions, scope and
     * search text survive a reopen.
     */
    public void open() {
        stripPlaced = false;
        searchFocused = false;
        clearPreview();
        lastSourcesRequest = 0;
        lastBoardRequest = 0;
        lastStateRequest = 0;
        requestState("state", 0, "");
    }

    public class_2960 background() {
        return tab == TAB_SOURCES ? XP_BACKGROUND : BACKGROUND;
    }

    /**
     * The levels token is sent only for a plain "state" action while the cached state is ok with
     * levels, which lets the reply omit the levels that accept then reuses. When the channel
     * cannot send, nothing changes and lastStateRequest stays old, so the next update tries again.
     */
    private void requestState(String action, int level, String track) {
        if (!ClientPlayNetworking.canSend(BattlePassActionPayload.ID)) return;
        BattlePassStatePayload current = state;
        long token = "state".equals(action) && current != null && "ok".equals(current.status()) ? current.levelsToken() : 0;
        lastStateRequest = System.currentTimeMillis();
        // ++sequence gives each request a fresh, rising id that accept compares against.
        ClientPlayNetworking.send(new BattlePassActionPayload(++sequence, action, level, track, "", "", token));
    }

    private void requestBoard() {
        if (!ClientPlayNetworking.canSend(BattlePassActionPayload.ID)) return;
        // The id is stored before sending so accept can reject replies to any earlier board
        // request.
        boardRequestId = ++sequence;
        lastBoardRequest = System.currentTimeMillis();
        // Sends the scope name and the submitted search; level, track and token are unused here.
        ClientPlayNetworking.send(new BattlePassActionPayload(boardRequestId, "leaderboard", 0, "", SCOPES[scope], submittedSearch, 0));
    }

    private void requestSources() {
        if (!ClientPlayNetworking.canSend(BattlePassActionPayload.ID)) return;
        lastSourcesRequest = System.currentTimeMillis();
        ClientPlayNetworking.send(new BattlePassActionPayload(++sequence, "sources", 0, "", "", "", 0));
    }

    /**
     * Runs at the top of every render: server polling, the one-time strip placement, then scroll
     * easing.
     */
    private void update() {
        long now = System.currentTimeMillis();
        BattlePassStatePayload current = state;
        boolean waiting = current == null || "loading".equals(current.status());
        // State is polled every 1.5 s while none is cached or it is still loading, and every 5 s
        // otherwise.
        if (now - lastStateRequest > (waiting ? 1500 : 5000)) requestState("state", 0, "");
        // While no board is cached or it is loading, a request goes out every 2 s; any other board
        // is polled again after 15 s.
        if (tab == TAB_BOARD && (
            now - lastBoardRequest > (board == null || "loading".equals(board.status()) ? 2000 : 15000))) requestBoard();
        // Sources are fetched once per open: while none are cached the request repeats every 2 s,
        // and once cached it is sent again only if lastSourcesRequest is 0, which open() sets.
        if (tab == TAB_SOURCES && (sources == null ? now - lastSourcesRequest > 2000 : lastSourcesRequest == 0)) requestSources();
        // The first time a non-empty level list arrives, the strip jumps so the focused card is
        // second from the left: focus index 5 gives (5 - 1) * 80 = 320, clamped to stripMax. Value
        // and target are both set, so there is no slide in.
        if (!stripPlaced && current != null && "ok".equals(current.status()) && !current.levels().isEmpty()) {
            stripPlaced = true;
            stripScroll = stripTarget = clampStrip(current, (focusIndex(current) - 1) * STEP);
        }
        // Exponential easing towards the scroll targets
        double dt = lastFrame == 0 ? 0 : Math.min(0.1, (now - lastFrame) / 1000.0);
        // dt is 0 on the first frame and capped at 0.1 s, so a long stall moves at most 1 -
        // e^-1.8, about 83% of the way. Each frame closes 1 - e^(-18 dt) of the gap: at 60 fps, dt
        // is about 0.0167 and about 26% is covered.
        lastFrame = now;
        boardScroll += (boardTarget - boardScroll) * (1 - Math.exp(-18 * dt));
        // Snapping within 0.05 lets the value reach its target exactly instead of approaching
        // forever.
        if (Math.abs(boardTarget - boardScroll) < 0.05) boardScroll = boardTarget;
        // The target is clamped again each frame because a new state with fewer levels can shrink
        // stripMax.
        if (current != null && "ok".equals(current.status())) stripTarget = clampStrip(current, stripTarget);
        stripScroll += (stripTarget - stripScroll) * (1 - Math.exp(-18 * dt));
        if (Math.abs(stripTarget - stripScroll) < 0.05) stripScroll = stripTarget;
    }

    /**
     * Focus is the first level with a claimable cell, else the first level at or above the
     * player's level, else the last level; an empty list gives 0.
     */
    private static int focusIndex(BattlePassStatePayload current) {
        List<BattlePassStatePayload.Level> levels = current.levels();
        for (int index = 0; index < levels.size(); index++) if (claimable(levels.get(index))) return index;
        for (int index = 0; index < levels.size(); index++) if (levels.get(index).level() >= current.level()) return index;
        return Math.max(0, levels.size() - 1);
    }

    /**
     * Scrollable width is the total column width minus the trailing 4 unit gap and the visible
     * width: 20 levels give 1600 - 4 - 514 = 1082, and 6 or fewer levels give 0.
     */
    private static double stripMax(BattlePassStatePayload current) {
        return Math.max(0, current.levels().size() * STEP - 4 - STRIP_W);
    }

    private static double clampStrip(BattlePassStatePayload current, double value) {
        return Math.max(0, Math.min(stripMax(current), value));
    }

    /**
     * State 2 is the value card() and clickPass also treat as claimable.
     */
    private static boolean claimable(BattlePassStatePayload.Level level) {
        return level.free().state() == 2 || level.premium().state() == 2;
    }

    /**
     * update must run before drawing so polling, placement and easing apply to this frame.
     */
    public void render(class_332 context, int mx, int my) {
        update();
        if (tab == TAB_PASS) renderPass(context, mx, my);
        else if (tab == TAB_SOURCES) renderSources(context, mx, my);
        else renderLeaderboard(context, mx, my);
    }

    /**
     * Returns true only for a cached state with status ok. Otherwise it draws the panel with a
     * message keyed "status.unavailable" when the channel cannot send, "status.loading" when
     * nothing is cached, or "status." plus the reported status.
     */
    private boolean ready(class_332 context) {
        BattlePassStatePayload current = state;
        if (current != null && "ok".equals(current.status())) return true;
        art(context, "pokepass_classement/pokepass_classement_background.png", 88, 79, 614, 334);
        String key = !ClientPlayNetworking.canSend(BattlePassActionPayload.ID) ? "unavailable" :
            current == null ? "loading" : current.status();
        center(context, t("status." + key), ROW_X + 4, 222, 580, 1.2F, -1);
        return false;
    }

    /**
     * The state is read once so the whole frame draws from one payload even if accept replaces it
     * meanwhile. Tab buttons are drawn before the ready check so they stay usable while loading.
     */
    private void renderPass(class_332 context, int mx, int my) {
        BattlePassStatePayload snapshot = state;
        label(context, t("title"), 94, 56, 1.4F, -1);
        button(context, t("tab.sources"), SOURCES_BUTTON_X, mx, my);
        button(context, t("tab.leaderboard"), BOARD_BUTTON_X, mx, my);
        if (!ready(context)) {
            // Without cards there is nothing to preview, so a stale preview is dropped.
            clearPreview();
            return;
        }

        // The toggle sits right after the title at actionBarX with text scale 0.9; clickPass
        // hit-tests it with the same width math, so both must change together.
        if (snapshot.actionBarAvailable()) {
            class_2561 toggle = t(snapshot.actionBar() ? "action_bar_on" : "action_bar_off");
            float x = actionBarX();
            float width = font().method_27525(toggle) * 0.9F;
            boolean hover = inside(mx, my, x, 57, width, 10);
            label(context, hover ? toggle.method_27661().method_27692(class_124.field_1073) : toggle, x, 59, 0.9F, hover ? -1 : -7697782);
        }

        String[] names = {"field.experience", "field.season", "field.rank"};
        for (int i = 0; i < 3; i++) {
            label(context, t(names[i]), FIELD_X[i], 83, 1.0F, -7697782);
            art(context, "pokepass/pokepass_slot_large.png", FIELD_X[i], FIELD_Y, FIELD_W, FIELD_H);
        }
        // A multiplier of exactly 1 shows nothing; otherwise its width is taken from the total XP
        // text so the two never overlap.
        class_2561 multiplier = snapshot.multiplier() == 1 ? class_2561.method_43473() :
            class_2561.method_43470("×" + number(snapshot.multiplier()));
        float multiplierWidth = font().method_27525(multiplier);
        fit(context, t("total_xp", number(snapshot.totalXp())), FIELD_X[0] + 6, 102.2F, FIELD_W - 16 - multiplierWidth, 1, -1);
        right(context, multiplier, FIELD_X[0] + FIELD_W - 7, 102.2F, 1, -7679446);
        // The season name is fitted into the space left of the countdown, which is empty when no
        // time remains.
        class_2561 countdown = class_2561.method_43470(countdown());
        float countdownWidth = font().method_27525(countdown) * 0.9F;
        fit(context, snapshot.season(), FIELD_X[1] + 6, 102.2F, FIELD_W - 18 - countdownWidth, 1, -1);
        right(context, countdown, FIELD_X[1] + FIELD_W - 7, 102.7F, 0.9F, -7697782);
        // A rank of 0 or less shows a dash.
        label(context, class_2561.method_43470(snapshot.rank() > 0 ? "#" + snapshot.rank() : "—"), FIELD_X[2] + 6, 102.2F, 1, -1);

        List<BattlePassStatePayload.Level> levels = snapshot.levels();

        // The panel's borders are 8, 66, 120 and 8 source pixels, drawn at half size: left 4, top
        // 33, right 60 and bottom 4 units.
        nine(context, "pokepass/background_pass.png", ROW_X - 12, 124, 614, 288, 8, 66, 120, 8);
        art(context, "pokepass/pokepass_palier.png", ROW_X - 1.6F, 134.4F, 92, BAR_H + 3.5F);
        // finished needs a positive maxLevel, a level above it and overLevel false; the label then
        // reads finished and the bar is full.
        boolean finished = !snapshot.overLevel() && snapshot.maxLevel() > 0 && snapshot.level() > snapshot.maxLevel();
        center(context, finished ? t("finished") : t("current_level", snapshot.level()), ROW_X, BAR_Y + 7, BAR_X - ROW_X - 12, 1, -1);

        double max = stripMax(snapshot);
        // Each arrow is active only while the target is not at its end, the same rule clickPass
        // checks.
        pageButton(context, PAGE_LEFT_X, PAGE_Y, false, inside(mx, my, PAGE_LEFT_X, PAGE_Y, PAGE_SIZE, PAGE_SIZE), stripTarget > 0);
        pageButton(context, PAGE_RIGHT_X, PAGE_Y, true, inside(mx, my, PAGE_RIGHT_X, PAGE_Y, PAGE_SIZE, PAGE_SIZE), stripTarget < max);
        // A neededXp of 0 or less gives an empty bar; the XP text shows a dash only when neededXp
        // is negative.
        double progress = finished ? 1 : snapshot.neededXp() <= 0 ? 0 : Math.max(0, Math.min(1, snapshot.xp() / snapshot.neededXp()));
        nine(context, "pokepass/xp_bar_default.png", BAR_X, BAR_Y, BAR_W, BAR_H, 6, 8, 6, 8);
        float fill = (float) (BAR_W * progress);
        // Start and end caps are 2 units each, so the fill must exceed 4 for the middle to have
        // width; shorter fills draw nothing.
        if (fill > 4) {
            nine(context, "pokepass/start_xp.png", BAR_X, BAR_Y, 2, BAR_H, 0, 8, 0, 8);
            nine(context, "pokepass/middle_xp.png", BAR_X + 2, BAR_Y, fill - 4, BAR_H, 0, 8, 0, 8);
            nine(context, "pokepass/end_xp.png", BAR_X + fill - 2, BAR_Y, 2, BAR_H, 0, 8, 0, 8);
        }
        class_2561 xpText = finished ? t("finished") : snapshot.neededXp() < 0 ? class_2561.method_43470("—") :
            t("xp_progress", number(snapshot.xp()), number(snapshot.neededXp()));
        center(context, xpText, BAR_X, BAR_Y + 6.5F, BAR_W, 1, -1);

        class_2561 premiumTitle = t("preview.premium").method_27692(class_124.field_1067);
        label(context, premiumTitle, 98, 214, 1, -14548);
        float premiumWidth = font().method_27525(premiumTitle);
        // Owners get a check after the premium title; everyone else gets a lock and the shop
        // button.
        if (snapshot.premium()) check(context, 103 + premiumWidth, 213);
        else {
            lock(context, 104 + premiumWidth, 213, -1351070);
            art(context, "ranked_recompenses/popup/popup_button.png", UNLOCK_X, UNLOCK_Y, UNLOCK_W, UNLOCK_H);
            if (inside(mx, my, UNLOCK_X, UNLOCK_Y, UNLOCK_W, UNLOCK_H))
                fill(context, UNLOCK_X + 2, UNLOCK_Y + 2, UNLOCK_X + UNLOCK_W - 2, UNLOCK_Y + UNLOCK_H - 2.5F, 0x22ffffff);
            art(context, "global/side_icons/boutique.png", UNLOCK_X + 4, UNLOCK_Y + 4.5F, 13, 13);
            fit(context, t("unlock"), UNLOCK_X + 19, UNLOCK_Y + 7, UNLOCK_W - 23, 1, -1);
        }
        label(context, t("preview.free").method_27692(class_124.field_1067), 98, 327, 1, -3682087);

        // The hovered cell is found during the loop and passed to updatePreview after it; only
        // present cells count.
        BattlePassStatePayload.Cell hoveredCell = null;
        int hoveredLevel = 0;
        boolean hoveredPremium = false;
        // Cards are hover-tested only while the pointer is inside the clip rectangle, so hidden
        // parts of cards never react.
        boolean overStrip = inside(mx, my, CLIP_LEFT, CLIP_TOP, CLIP_RIGHT - CLIP_LEFT, CLIP_BOTTOM - CLIP_TOP);
        // First column that can reach the clip: stripScroll 400 gives floor(324 / 80) = 4, and the
        // loop stops at the first column that starts past CLIP_RIGHT.
        int first = Math.max(0, (int) Math.floor((stripScroll - CARD_W) / STEP));
        // Card drawing is limited to the CLIP_ rectangle, turned into screen pixels by scissor.
        scissor(context, (int) CLIP_LEFT, (int) CLIP_TOP, (int) CLIP_RIGHT, (int) CLIP_BOTTOM);
        for (int i = first; i < levels.size(); i++) {
            float x = (float) (STRIP_X + i * STEP - stripScroll);
            if (x > CLIP_RIGHT) break;
            BattlePassStatePayload.Level level = levels.get(i);
            boolean hoverPremium = overStrip && inside(mx, my, x, PREMIUM_Y, CARD_W, CARD_H);
            boolean hoverFree = overStrip && inside(mx, my, x, FREE_Y, CARD_W, CARD_H);
            column(context, snapshot, level, x, hoverPremium, hoverFree, finished);
            if (hoverPremium && level.premium().present()) {
                hoveredCell = level.premium();
                hoveredLevel = level.level();
                hoveredPremium = true;
            }
            if (hoverFree && level.free().present()) {
                hoveredCell = level.free();
                hoveredLevel = level.level();
                hoveredPremium = false;
            }
        }
        context.method_44380();

        stripScrollbar(context, snapshot);

        art(context, "pokepass/pokepass_slot_number.png", ROW_X - 2, HBAR_Y - 2.5F, 13, 13);
        center(context, class_2561.method_43470("?").method_27692(class_124.field_1067), ROW_X - 2, HBAR_Y + 0.5F, 14, 1, -1);
        fit(context, t("legend.random"), ROW_X + 14, HBAR_Y + 0.5F, 58, 1, -4473925);
        // The preview is drawn last so it covers the strip, scrollbar and legend.
        updatePreview(context, hoveredCell, hoveredLevel, hoveredPremium, mx, my);
    }

    /**
     * The current level's column swaps its number circle for a "current" label and wraps both
     * cards in one overlay_1 frame 194.6 tall: FREE_Y + CARD_H - PREMIUM_Y = 190 plus 4.6 of
     * border. The premium card is marked locked when the player lacks premium.
     */
    private void column(class_332 context, BattlePassStatePayload snapshot, BattlePassStatePayload.Level level,
        float x, boolean hoverPremium, boolean hoverFree, boolean finished) {
        boolean current = !finished && snapshot.level() == level.level();
        if (current) {
            art(context, "pokepass/pokepass_overlay_desc.png", x + CARD_W / 2 - 29, NUMBER_Y, 58, 17);
            fit(context, t("current_short", level.level()), x + CARD_W / 2 - 27, NUMBER_Y + 5, 54, 1, -13750738);
        } else circle(context, level.level(), x + CARD_W / 2, NUMBER_Y);
        card(context, level.premium(), x, PREMIUM_Y, hoverPremium, !snapshot.premium(), true);
        card(context, level.free(), x, FREE_Y, hoverFree, false, false);
        if (current) z(context, 270, () -> frame(context, "pokepass/pokepass_overlay_1.png",
            x - 2.3F, PREMIUM_Y - 2.3F, CARD_W + 4.6F, 194.6F));
    }

    /**
     * The background is always drawn; an absent cell stops there, with no hover, rewards or state
     * overlay. A single reward is drawn at scale 2, a 32 unit icon centred on the ring point;
     * several go on the ring around a badge showing "+" for give-all cells and "?" otherwise.
     */
    private void card(class_332 context, BattlePassStatePayload.Cell cell, float x, float y, boolean hovered,
        boolean premiumLocked, boolean premium) {
        nine(context, premium ? "pokepass/pokepass_premium.png" : "pokepass/pokepass_free.png",
            x, y, CARD_W, CARD_H, 6, 6, 6, 6);
        if (!cell.present()) return;
        if (hovered) fill(context, x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, 0x26ffffff);
        List<BattlePassStatePayload.Reward> rewards = cell.rewards();
        float cx = x + CARD_W / 2;
        float cy = y + RING_Y;
        if (rewards.size() == 1) {
            drawReward(context, rewards.get(0).stack(), cx - 16, cy - 16, 2);
        } else if (!rewards.isEmpty()) {
            ring(context, rewards, cx, cy, premium);
            boolean dark = !premium;
            // Free cards brighten the badge by a shader colour of 1.7, and art is called without
            // its colour reset so the tint applies; the colour is set back to white right after so
            // later draws are not tinted.
            if (dark) {
                context.method_51452();
                RenderSystem.setShaderColor(1.7F, 1.7F, 1.7F, 1);
            }
            art(context, "pokepass/pokepass_slot_number.png", cx - 8, cy - 8, 16, 16, !dark);
            if (dark) {
                context.method_51452();
                RenderSystem.setShaderColor(1, 1, 1, 1);
            }
            center(context, class_2561.method_43470(cell.giveAll() ? "+" : "?").method_27692(class_124.field_1067), cx - 8, cy - 4, 17, 1, -1);
            // The roll count badge shows only for random cells rolled more than once.
            if (cell.rolls() > 1 && !cell.giveAll()) z(context, 260, () ->
                label(context, class_2561.method_43470("×" + cell.rolls()), cx + 5, cy + 3, 0.75F, -1));
        }
        // Overlays are raised to z 250 so they cover the item icons. State 3 gets a dark wash and
        // a check, otherwise a locked premium cell gets a lock, and state 2 gets the overlay_2
        // frame plus a claim banner cut from its rows 88 to 125.
        boolean claimable = cell.state() == 2;
        z(context, 250, () -> {
            if (cell.state() == 3) {
                fill(context, x + 1, y + 1, x + CARD_W - 1, y + CARD_H - 1, 0x3c000000);
                check(context, x + CARD_W - 13, y + 4);
            } else if (premiumLocked) lock(context, x + CARD_W - 12, y + 3, -11914496);
            if (claimable) {
                frame(context, "pokepass/pokepass_overlay_2.png", x - 2.3F, y - 2.3F, CARD_W + 4.6F, CARD_H + 4.6F);
                region(context, "pokepass/pokepass_overlay_2.png", x + 0.7F, y + CARD_H - 15.5F,
                    CARD_W - 1.4F, 14.8F, 4, 88, 111, 37);
                center(context, t("claim"), x, y + CARD_H - 11.5F, CARD_W, 1, -13750738);
            }
        });
    }

    /**
     * Up to 8 rewards are all shown; more show the first 7 and a "+N" slot, so 10 rewards give 7
     * icons and "+3" on 8 positions. Positions are evenly spaced starting at the top, except that
     * two rewards start at angle pi so they sit left and right. The radius grows with count: 20 up
     * to 4, 23 up to 6, 26.5 beyond; each 18 unit slot is centred by subtracting 9.
     */
    private static void ring(class_332 context, List<BattlePassStatePayload.Reward> rewards,
        float cx, float cy, boolean premium) {
        int shown = rewards.size() <= 8 ? rewards.size() : 7;
        int count = shown + (rewards.size() > shown ? 1 : 0);
        double start = count == 2 ? Math.PI : -Math.PI / 2;
        float radius = count <= 4 ? 20 : count <= 6 ? 23 : 26.5F;
        String slot = premium ? "pokepass_classement/pokepass_classement_background_rank_small_slot.png"
            : "rewards/reward_item_slot.png";
        for (int i = 0; i < count; i++) {
            double angle = start + Math.PI * 2 * i / count;
            float sx = (float) (cx + radius * Math.cos(angle)) - 9;
            float sy = (float) (cy + radius * Math.sin(angle)) - 9;
            art(context, slot, sx, sy, 18, 18);
            if (i < shown) drawReward(context, rewards.get(i).stack(), sx + 1, sy + 1, 1);
            else center(context, class_2561.method_43470("+" + (rewards.size() - shown)), sx, sy + 5.5F, 18, 1,
                premium ? -11914496 : -4473925);
        }
    }

    /**
     * The thumb length is the visible share of the content, at least 16: with max 1082 the content
     * is 1596 and the thumb 514 * 514 / 1596, about 165.5. It follows the eased stripScroll so it
     * glides with the cards, and is drawn through horizontal() because the scrollbar textures are
     * upright.
     */
    private void stripScrollbar(class_332 context, BattlePassStatePayload snapshot) {
        double max = stripMax(snapshot);
        float content = (float) (max + STRIP_W);
        float thumb = max <= 0 ? STRIP_W : Math.max(16, STRIP_W * STRIP_W / content);
        float thumbX = STRIP_X + (max <= 0 ? 0 : (float) ((STRIP_W - thumb) * stripScroll / max));
        horizontal(context, "global/pagination/menu_scroll_bar_background.png", STRIP_X, HBAR_Y, STRIP_W, HBAR_H);
        horizontal(context, "global/pagination/menu_scroll_bar.png", thumbX, HBAR_Y, thumb, HBAR_H);
    }

    /**
     * Back button, title and arrows are drawn before the loading check; with no sources, maximum
     * is 0 so the right arrow stays dim.
     */
    private void renderSources(class_332 context, int mx, int my) {
        backButton(context, mx, my);
        BattlePassSourcesPayload.Source detail = selected();
        fit(context, detail == null ? t("tab.sources") : detail.title(), 197, 57, 300, 1.38F, -1);
        int maximum = sources == null ? 0 : detail == null ? gridMaxScroll(sources.sources().size()) :
            detailMaxScroll(detailContent(detail));
        int scroll = detail == null ? sourceScroll : detailScroll;
        pageButton(context, PAGE_LEFT_X, BUTTON_Y + 0.2F, false, inside(mx, my, PAGE_LEFT_X, BUTTON_Y + 0.2F, PAGE_SIZE, PAGE_SIZE), scroll > 0);
        pageButton(context, PAGE_RIGHT_X, BUTTON_Y + 0.2F, true, inside(mx, my, PAGE_RIGHT_X, BUTTON_Y + 0.2F, PAGE_SIZE, PAGE_SIZE), scroll < maximum);
        art(context, "pokepass_xp/pokepass_xp_backround_slot.png", 88, 79, 614, 334);
        BattlePassSourcesPayload current = sources;
        if (current == null) {
            center(context, t("status.loading"), ROW_X + 4, 222, 580, 1.2F, -1);
            return;
        }
        if (detail != null) {
            renderDetail(context, detail);
            return;
        }
        List<BattlePassSourcesPayload.Source> list = current.sources();
        if (list.isEmpty()) center(context, t("sources.none"), ROW_X + 4, 222, 580, 1.2F, -1);
        // Clamped each frame because a new reply can hold fewer sources.
        sourceScroll = clamp(sourceScroll, 0, gridMaxScroll(list.size()));
        scissor(context, (int) (GRID_X - 2), VIEW_Y, 682, VIEW_Y + VIEW_H);
        for (int i = 0; i < list.size(); i++) {
            float x = slotX(i);
            float y = slotY(i) - sourceScroll;
            // Slots fully outside the viewport are skipped, and the hover highlight also needs the
            // pointer inside the viewport so clipped slot parts never light up.
            if (y + SLOT_H < VIEW_Y || y > VIEW_Y + VIEW_H) continue;
            BattlePassSourcesPayload.Source source = list.get(i);
            art(context, "pokepass_xp/pokepass_xp_slot.png", x, y, SLOT_W, SLOT_H);
            if (inside(mx, my, x, y, SLOT_W, SLOT_H) && inside(mx, my, GRID_X - 2, VIEW_Y,
                583.5F, VIEW_H)) fill(context, x + 2, y + 2, x + SLOT_W - 2, y + SLOT_H - 2, 0x22ffffff);
            drawReward(context, source.icon(), x + SLOT_W / 2 - 12, y + 9, 1.5F);
            center(context, summary(source), x + 4, y + SLOT_H - 12, SLOT_W - 8, 1, -7679446);
        }
        context.method_44380();
        if (gridMaxScroll(list.size()) > 0) scrollbar(context, sourceScroll, gridMaxScroll(list.size()), VIEW_H, gridContentHeight(list.size()));
    }

    /**
     * Rows are DETAIL_ROW apart and the exclusion note follows the last row; their combined height
     * drives the clamp and the scrollbar. detailScroll is clamped here because mouseScrolled
     * changes it without a bound.
     */
    private void renderDetail(class_332 context, BattlePassSourcesPayload.Source source) {
        int content = detailContent(source);
        detailScroll = clamp(detailScroll, 0, detailMaxScroll(content));
        scissor(context, (int) (GRID_X - 2), VIEW_Y, 682, VIEW_Y + VIEW_H);
        float top = GRID_Y;
        for (int i = 0; i < source.entries().size(); i++) {
            float y = top + i * DETAIL_ROW - detailScroll;
            if (y + 25 < VIEW_Y || y > VIEW_Y + VIEW_H) continue;
            BattlePassSourcesPayload.Entry entry = source.entries().get(i);
            art(context, "pokepass_classement/pokepass_classement_slot_background.png", GRID_X, y, ROW_W, ROW_H);
            if (!entry.wildcard()) drawReward(context, entry.icon(), GRID_X + 6, y + 4, 1);
            // An empty name falls back to text taken from the entry's icon stack.
            class_2561 name = entry.name().getString().isEmpty() ? entry.icon().method_7964() : entry.name();
            fit(context, name, GRID_X + 30, y + 8.5F, 430, 1, entry.wildcard() ? -10711 : -1);
            right(context, entryValue(entry), ROW_X + ROW_W - 7, y + 8.5F, 1, entry.display() == 2 ? -10035731 : -7679446);
        }
        note(context, excludedLines(source), top + source.entries().size() * DETAIL_ROW - detailScroll, -1351070);
        // A source without entries shows its description centred in place of a table.
        if (source.entries().isEmpty()) center(context, sourceDescription(source), GRID_X, 222, ROW_W + 0.5F, 1.1F, -1);
        context.method_44380();
        if (detailMaxScroll(content) > 0) scrollbar(context, detailScroll, detailMaxScroll(content), VIEW_H, content);
    }

    /**
     * The hover tint covers the same rectangle clickPass tests.
     */
    private static void button(class_332 context, class_2561 label, float x, int mx, int my) {
        art(context, "pokepass_classement/pokepass_classement_search_button.png", x, BUTTON_Y, BUTTON_W, BUTTON_H);
        if (inside(mx, my, x, BUTTON_Y, BUTTON_W, BUTTON_H)) fill(context, x + 2, BUTTON_Y + 2, x + BUTTON_W - 2, BUTTON_Y + BUTTON_H - 1, 0x22ffffff);
        center(context, label, x + 4, 59, BUTTON_W - 8, 1, -1);
    }

    /**
     * Starts 10 units after the title drawn at scale 1.4; renderPass and clickPass both rely on
     * it.
     */
    private static float actionBarX() {
        return 94 + font().method_27525(t("title")) * 1.4F + 10;
    }

    /**
     * The 88, 51, 99, 26 rectangle is the same one mouseClicked tests for going back.
     */
    private static void backButton(class_332 context, int mx, int my) {
        boolean hover = inside(mx, my, 88, 51, 99, 26);
        art(context, "global/back/menu_button_back_icon" + (hover ? "_hover" : "") + ".png", 88, 51, 99, 26);
        label(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 1, -1);
    }

    /**
     * The hint shows only while the field is empty and unfocused; while focused, an underscore
     * caret blinks every 500 ms.
     */
    private void renderLeaderboard(class_332 context, int mx, int my) {
        backButton(context, mx, my);
        fit(context, t("tab.leaderboard"), 197, 57, 245, 1.38F, -1);
        art(context, "pokepass_classement/pokepass_classement_search_slot.png", 450.7F, 51.2F, 251.5F, 24.5F);
        fit(context, search.isEmpty() && !searchFocused ? t("search_hint") : class_2561.method_43470(search +
            (searchFocused && System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "")), 458, 59.5F, 138, 1, -7697782);
        art(context, "pokepass_classement/pokepass_classement_search_button.png", BOARD_BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H);
        if (inside(mx, my, BOARD_BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) fill(context, 606, 53.5F, 698, 72.5F, 0x22ffffff);
        center(context, t("search"), 608, 59, 88, 1, -1);

        art(context, "pokepass_classement/pokepass_classement_background.png", 88, 79, 614, 334);
        // Tab backgrounds are 65 wide on a 56 step, so neighbours overlap by 9; drawing from the
        // last index down leaves each left tab on top. The active or hovered tab is then drawn
        // again above them.
        for (int i = SCOPES.length - 1; i >= 0; i--)
            art(context, "pokepass_classement/pokepass_classement_nav.png", 100.5F + i * 56, 86.5F, 65, 26);
        for (int i = 0; i < SCOPES.length; i++) {
            if (scope == i || inside(mx, my, 100.5F + i * 56, 86.5F, 56, 26))
                art(context, "pokepass_classement/pokepass_classement_nav_active.png", 100.5F + i * 56, 86.5F, 65, 26);
            center(context, t("scope." + SCOPES[i]), 104.5F + i * 56, 95.5F, 55, 1, -1);
        }

        String[] headers = {"position", "trainer", "experience", "level", "activity"};
        float[] xs = {101.3F, 166, 320.8F, 475.7F, 540.3F};
        for (int i = 0; i < headers.length; i++)
            label(context, t("column." + headers[i]), xs[i], ROW_TOP - 12.5F, 1, -6645094);

        BattlePassLeaderboardPayload current = board;
        if (current != null && "ok".equals(current.status())) {
            List<BattlePassLeaderboardPayload.Row> rows = current.rows();
            // The list scrolls rows * 26.5 minus the 217.5 visible height, so 20 rows give 312.5;
            // both values are clamped since a refresh can hold fewer rows.
            double maximum = Math.max(0, rows.size() * ROW_STEP - (LIST_BOTTOM - ROW_TOP));
            boardTarget = Math.min(boardTarget, maximum);
            boardScroll = Math.min(boardScroll, maximum);
            scissor(context, 99, 144, 690, 362);
            context.method_51448().method_22903();
            // Rows are laid out at fixed positions and the whole block is shifted up by
            // boardScroll; from firstRow at most 10 rows are drawn, enough for the 217.5 unit view
            // (about 8.2 rows) plus the partial rows at both edges.
            context.method_51448().method_22904(0, -boardScroll, 0);
            int firstRow = (int) (boardScroll / ROW_STEP);
            for (int i = firstRow; i < Math.min(rows.size(), firstRow + 10); i++)
                row(context, rows.get(i), ROW_X, ROW_TOP + i * ROW_STEP, false);
            context.method_51448().method_22909();
            context.method_44380();
            if (rows.isEmpty()) center(context, t("empty"), ROW_X + 6, 239, 566, 1.2F, -4473925);

            art(context, "pokepass_classement/pokepass_classement_shadow.png", 99, 351, 586, 12);
            // The player's own row is pinned below the list whenever the reply carries a name for
            // it.
            if (!current.self().name().isEmpty()) row(context, current.self(), 102, 378, true);

            // The track is 330 tall from y 81 (ROW_TOP - 63.5) and the thumb covers 8 / rows of
            // it, at least 16: 20 rows give 132. drag() uses the same numbers.
            float track = 330;
            float thumb = rows.size() <= 8 ? track : Math.max(16, track * 8 / rows.size());
            float top = maximum <= 0 ? 0 : (float) ((track - thumb) * boardScroll / maximum);
            fill(context, 694, ROW_TOP - 63.5F + top, 700, ROW_TOP - 63.5F + top + thumb, -1118482);
            return;
        }
        // A missing or not-ok board shows its status message instead of rows.
        center(context, t(current == null ? "status.loading" : "status." + current.status()), ROW_X + 6, 239, 566, 1.2F, -4473925);
    }

    /**
     * The self row always gets the plain background and a coloured name; other rows ranked 1 to 3
     * use numbered backgrounds. A rank of 0 or less shows a dash.
     */
    private void row(class_332 context, BattlePassLeaderboardPayload.Row row, float x, float y, boolean self) {
        int rank = self ? 0 : row.rank();
        art(context, "pokepass_classement/pokepass_classement_slot_background" + (rank >= 1 && rank <= 3 ? "_" + rank : "") + ".png",
            x, y, ROW_W, ROW_H);
        slot(context, "small", x + 0.7F, y + 2, 44.5F, class_2561.method_43470(row.rank() > 0 ? "#" + row.rank() : "—"), true);
        art(context, "pokepass_classement/pokepass_classement_background_rank_big_slot.png", x + 64.2F, y + 2, 134, 20.5F);
        fit(context, class_2561.method_43470(row.name()), x + 78, y + 8.5F, 136 - 20, 1, self ? -10035731 : -1);
        slot(context, "big", x + 220.8F, y + 2, 134.5F, class_2561.method_43470(number(row.totalXp())), true);
        slot(context, "small", x + 375.7F, y + 2, 44, class_2561.method_43470(String.valueOf(row.level())), true);
        slot(context, "big", x + 440.3F, y + 2, 136, activity(row.activitySeconds()), true);
    }

    /**
     * Hides and unlocks the preview; the next frame rebuilds it from the hovered card, if any.
     */
    private void clearPreview() {
        previewLocked = false;
        previewVisible = false;
        previewCell = null;
    }

    private void updatePreview(class_332 context, BattlePassStatePayload.Cell hovered, int level,
        boolean premium, int mx, int my) {
        // Holding ALT + SHIFT freezes the preview so its rewards can be inspected
        boolean lock = class_437.method_25443() && class_437.method_25442();
        // While a shown preview is locked nothing here is recomputed, so it keeps its cell and
        // place even after the pointer leaves the card. Unlocked with no hovered cell, it is
        // hidden.
        if (!previewVisible || !lock) {
            if (hovered == null) {
                clearPreview();
                return;
            }
            previewCell = hovered;
            previewLevel = level;
            previewPremium = premium;
            previewH = previewHeight(hovered);
            // The screen edges, inset by 4, are turned into local coordinates by undoing the
            // matrix translation (m30, m31) and scale (m00, m11), so the preview stays on screen
            // under any GUI transform.
            Matrix4f matrix = context.method_51448().method_23760().method_23761();
            class_1041 window = class_310.method_1551().method_22683();
            float left = (4 - matrix.m30()) / matrix.m00();
            float top = (4 - matrix.m31()) / matrix.m11();
            float right = (window.method_4486() - 4 - matrix.m30()) / matrix.m00();
            float bottom = (window.method_4502() - 4 - matrix.m31()) / matrix.m11();
            // The preview goes 12 units right of and below the pointer when it fits, else flips
            // left or above, then is clamped. With a right bound of 400, mx 100 gives x 112, while
            // mx 250 needs 476 and flips to 250 - 12 - 214 = 24.
            previewX = Math.max(left, Math.min(right - PREVIEW_W, mx + 12 + PREVIEW_W <= right ? mx + 12 : mx - 12 - PREVIEW_W));
            previewY = Math.max(top, Math.min(bottom - previewH, my + 12 + previewH <= bottom ? my + 12 : my - 12 - previewH));
            previewVisible = true;
        }
        previewLocked = lock;

        BattlePassStatePayload.Cell cell = previewCell;
        float x = previewX;
        float y = previewY;
        context.method_51448().method_22903();
        // Raised to z 300, above the card overlays at 250 to 270.
        context.method_51448().method_46416(0, 0, 300);
        nine(context, "pokepass/tooltip/tooltip_background.png", x, y, PREVIEW_W, previewH, 10, 10, 10, 10);
        art(context, "pokepass/pokepass_slot_number.png", x + 8, y + 7, 13, 13);
        center(context, class_2561.method_43470(cell.giveAll() ? "+" : "?").method_27692(class_124.field_1067),
            x + 8, y + 10, 14, 1, -1);
        class_5250 title = t(previewPremium ? "preview.premium" : "preview.free")
            .method_27692(class_124.field_1067).method_54663(previewPremium ? 0xffc72c : 0xc7d0d9);
        class_5250 heading = class_2561.method_43473().method_10852(title).method_10852(class_2561.method_43470(" "))
            .method_10852(t("preview.title", previewLevel));
        if (cell.rolls() > 1 && !cell.giveAll())
            heading.method_10852(class_2561.method_43470("  ×" + cell.rolls()).method_54663(0x8ad22a));
        fit(context, heading, x + 25, y + 10, PREVIEW_W - 34, 1, -1);
        List<BattlePassStatePayload.Reward> rewards = cell.rewards();
        // Each slot shows a lock badge or, for chance 0 or more, a percent label below; negative
        // chances, shown as guaranteed in rewardTooltip, get no label. The slot highlight shows
        // only while locked, the only state in which tooltip() returns reward lines.
        for (int i = 0; i < Math.min(18, rewards.size()); i++) {
            float sx = previewSlotX(i), sy = previewSlotY(i);
            if (previewLocked && inside(mx, my, sx, sy, 24, 24))
                fill(context, sx - 1, sy - 1, sx + 25, sy + 25, -10035731);
            art(context, "pokepass/tooltip/tooltip_slot.png", sx, sy, 24, 24);
            BattlePassStatePayload.Reward reward = rewards.get(i);
            drawReward(context, reward.stack(), sx + 4, sy + 4, 1);
            if (reward.locked())
                z(context, 250, () -> lock(context, sx + 15, sy + 1, -1351070));
            else if (reward.chance() >= 0)
                center(context, class_2561.method_43470(number(reward.chance()) + "%"), sx - 4, sy + 28, 32, 1, -1);
        }
        // The footer hint sits 15 units above the bottom, inside the 16 reserved by previewHeight.
        float footer = y + previewH - 15;
        informationIcon(context, x + 9, footer);
        art(context, "pokepass/tooltip/tooltip_keyboard_small.png", x + 22, footer, 12, 9);
        center(context, class_2561.method_43470("ALT"), x + 22.5F, footer + 2.4F, 11, 0.55F, -13421773);
        label(context, class_2561.method_43470("+"), x + 35.2F, footer + 1.6F, 0.6F, -1);
        art(context, "pokepass/tooltip/tooltip_keyboard_medium.png", x + 38.8F, footer, 18.5F, 9);
        center(context, class_2561.method_43470("SHIFT"), x + 39.3F, footer + 2.4F, 17.5F, 0.55F, -13421773);
        fit(context, t("inspect"), x + 60, footer + 2.4F, PREVIEW_W - 68, 0.55F, -10035731);
        context.method_51448().method_22909();
    }

    /**
     * Header 25 plus 42 per row plus footer 16, with one to three rows: 7 rewards give 2 rows and
     * 125, and no rewards still give one row and 83.
     */
    private static float previewHeight(BattlePassStatePayload.Cell cell) {
        int rows = Math.max(1, (Math.min(PREVIEW_MAX, cell.rewards().size()) + PREVIEW_COLUMNS - 1) / PREVIEW_COLUMNS);
        return 25 + rows * 42 + 16;
    }

    /**
     * Slots are 33 apart across and 42 down: index 7 is column 1, row 1, at previewX + 42 and
     * previewY + 67. tooltip() hit-tests with the same math.
     */
    private float previewSlotX(int index) {
        return previewX + 9 + (index % PREVIEW_COLUMNS) * 33;
    }

    private float previewSlotY(int index) {
        return previewY + 25 + (index / PREVIEW_COLUMNS) * 42;
    }

    /**
     * Order of precedence: a locked preview's slots, then any shown preview blocks everything
     * else, then the XP bar lines, then the hovered source's summary. Returns an empty list when
     * nothing applies.
     */
    public List<class_2561> tooltip(int mx, int my) {
        BattlePassStatePayload snapshot = state;
        if (tab == TAB_PASS && snapshot != null && "ok".equals(snapshot.status())) {
            if (previewVisible && previewLocked && previewCell != null) {
                for (int i = 0; i < Math.min(PREVIEW_MAX, previewCell.rewards().size()); i++) {
                    if (inside(mx, my, previewSlotX(i), previewSlotY(i), 24, 24))
                        return rewardTooltip(previewCell.rewards().get(i));
                }
                return List.of();
            }
            if (previewVisible) return List.of();
            if (inside(mx, my, BAR_X, BAR_Y, BAR_W, BAR_H)) {
                List<class_2561> lines = new ArrayList<>();
                lines.add(snapshot.neededXp() < 0 ? class_2561.method_43470("—") :
                    t("xp_progress", number(snapshot.xp()), number(snapshot.neededXp())));
                lines.add(t("multiplier", number(snapshot.multiplier())).method_27692(class_124.field_1080));
                if (snapshot.claimable() > 0)
                    lines.add(t("claimable", snapshot.claimable()).method_27692(class_124.field_1054));
                return lines;
            }
        }
        if (tab == TAB_SOURCES && sources != null && selected() == null && inside(mx, my, GRID_X - 2, VIEW_Y,
            583.5F, VIEW_H)) {
            List<BattlePassSourcesPayload.Source> list = sources.sources();
            for (int i = 0; i < list.size(); i++) {
                if (!inside(mx, my, slotX(i), slotY(i) - sourceScroll, SLOT_W, SLOT_H)) continue;
                BattlePassSourcesPayload.Source source = list.get(i);
                List<class_2561> lines = new ArrayList<>();
                lines.add(source.title());
                lines.addAll(source.lore());
                lines.add(sourceDescription(source).method_27661().method_27692(class_124.field_1060));
                if (!source.entries().isEmpty())
                    lines.add(t("sources.details").method_27692(class_124.field_1075));
                return lines;
            }
        }
        return List.of();
    }

    /**
     * A negative chance reads as guaranteed; the quantity line appears only above 1.
     */
    private static List<class_2561> rewardTooltip(BattlePassStatePayload.Reward reward) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(reward.name().getString().isEmpty() ? reward.stack().method_7964() : reward.name());
        if (reward.stack().method_7947() > 1)
            lines.add(t("quantity", reward.stack().method_7947()).method_27692(class_124.field_1080));
        lines.add((reward.chance() < 0 ? t("guaranteed") : t("chance", number(reward.chance())))
            .method_27692(class_124.field_1080));
        if (reward.locked()) lines.add(t("reward_locked").method_27692(class_124.field_1061));
        return lines;
    }

    public boolean mouseClicked(int mx, int my, int button) {
        // A locked preview takes clicks of any button inside it so nothing beneath reacts. The
        // return value says whether the click was used; unhandled clicks inside the 88, 79, 614,
        // 334 panel still count as used.
        if (previewVisible && previewLocked && inside(mx, my, previewX, previewY, PREVIEW_W, previewH)) return true;
        if (button != 0) return false;
        if (tab == TAB_PASS) return clickPass(mx, my);
        if (tab == TAB_BOARD) {
            if (inside(mx, my, 88, 51, 99, 26)) {
                TrainerGuiSounds.play("navigation.back");
                selectTab(TAB_PASS);
                return true;
            }
            // Every click on this tab first sets focus from whether it hit the search field, so
            // clicking anywhere else drops focus.
            searchFocused = inside(mx, my, 450, 51, 152, 26);
            if (searchFocused) return true;
            if (inside(mx, my, BOARD_BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
                submitSearch();
                return true;
            }
            for (int i = 0; i < SCOPES.length; i++) {
                // The last scope tab is hit-tested over its full 65 units; the others stop at 56,
                // where the next tab begins.
                if (inside(mx, my, 100.5F + i * 56, 86.5F, i == SCOPES.length - 1 ? 65 : 56, 26)) {
                    // A new scope clears scroll and the cached board so the loading text shows
                    // until its reply; clicking the active scope only plays the sound.
                    if (scope != i) {
                        scope = i;
                        boardTarget = 0;
                        boardScroll = 0;
                        board = null;
                        requestBoard();
                    }
                    TrainerGuiSounds.play("navigation.top");
                    return true;
                }
            }
            // drag() runs at once so the thumb jumps to the pointer on the first click.
            if (inside(mx, my, 692, 80, 10, 332)) {
                dragging = 1;
                drag(mx, my);
                return true;
            }
            return inside(mx, my, 88, 79, 614, 334);
        }
        // On the sources tab, back first closes an open detail table and only then returns to the
        // pass tab.
        if (inside(mx, my, 88, 51, 99, 26)) {
            TrainerGuiSounds.play("navigation.back");
            if (!selectedSource.isEmpty()) {
                selectedSource = "";
                detailScroll = 0;
            } else selectTab(TAB_PASS);
            return true;
        }
        if (inside(mx, my, PAGE_LEFT_X, BUTTON_Y + 0.2F, PAGE_SIZE, PAGE_SIZE)) {
            pageSources(-1);
            return true;
        }
        if (inside(mx, my, PAGE_RIGHT_X, BUTTON_Y + 0.2F, PAGE_SIZE, PAGE_SIZE)) {
            pageSources(1);
            return true;
        }
        if (inside(mx, my, SCROLL_X - 1, SCROLL_Y, SCROLL_W + 2, SCROLL_H)) {
            dragging = 2;
            drag(mx, my);
            return true;
        }
        if (sources != null && selected() == null && inside(mx, my, GRID_X - 2, VIEW_Y,
            583.5F, VIEW_H)) {
            List<BattlePassSourcesPayload.Source> list = sources.sources();
            for (int i = 0; i < list.size(); i++) {
                if (!inside(mx, my, slotX(i), slotY(i) - sourceScroll, SLOT_W, SLOT_H)) continue;
                // Sources without entries have no table, so the click falls through to the panel
                // check.
                if (!list.get(i).entries().isEmpty()) {
                    selectedSource = list.get(i).id();
                    detailScroll = 0;
                    TrainerGuiSounds.play("shop.select");
                    return true;
                }
            }
        }
        return inside(mx, my, 88, 79, 614, 334);
    }

    private boolean clickPass(int mx, int my) {
        // Tab buttons are checked before the state check so they work while loading; everything
        // after needs an ok state.
        if (inside(mx, my, SOURCES_BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            TrainerGuiSounds.play("shop.select");
            selectTab(TAB_SOURCES);
            return true;
        }
        if (inside(mx, my, BOARD_BUTTON_X, BUTTON_Y, BUTTON_W, BUTTON_H)) {
            TrainerGuiSounds.play("shop.select");
            selectTab(TAB_BOARD);
            return true;
        }
        BattlePassStatePayload snapshot = state;
        if (snapshot != null && "ok".equals(snapshot.status())) {
            if (snapshot.actionBarAvailable()) {
                float width = font().method_27525(t(snapshot.actionBar() ? "action_bar_on" : "action_bar_off")) * 0.9F;
                if (inside(mx, my, actionBarX(), 57, width, 10)) {
                    requestState("action_bar", 0, "");
                    TrainerGuiSounds.play("shop.select");
                    return true;
                }
            }
            if (!snapshot.premium() && inside(mx, my, UNLOCK_X, UNLOCK_Y, UNLOCK_W, UNLOCK_H)) {
                openShop();
                return true;
            }
            // Arrows act only when not at their end, the same rule that dims them.
            if (inside(mx, my, PAGE_LEFT_X, PAGE_Y, PAGE_SIZE, PAGE_SIZE) && stripTarget > 0) {
                scrollStrip(snapshot, -(STEP * PAGE_CARDS));
                TrainerGuiSounds.play("pagination.previous");
                return true;
            }
            if (inside(mx, my, PAGE_RIGHT_X, PAGE_Y, PAGE_SIZE, PAGE_SIZE) && stripTarget < stripMax(snapshot)) {
                scrollStrip(snapshot, STEP * PAGE_CARDS);
                TrainerGuiSounds.play("pagination.next");
                return true;
            }
            if (inside(mx, my, STRIP_X, HBAR_Y - 3, STRIP_W, HBAR_H + 6)) {
                dragging = 3;
                drag(mx, my);
                return true;
            }
            if (inside(mx, my, CLIP_LEFT, CLIP_TOP, CLIP_RIGHT - CLIP_LEFT, CLIP_BOTTOM - CLIP_TOP)) {
                List<BattlePassStatePayload.Level> levels = snapshot.levels();
                // Mirrors the render loop's layout, using the eased stripScroll so hits match what
                // is drawn.
                for (int i = 0; i < levels.size(); i++) {
                    float x = (float) (STRIP_X + i * STEP - stripScroll);
                    if (x > CLIP_RIGHT) break;
                    boolean premium = inside(mx, my, x, PREMIUM_Y, CARD_W, CARD_H);
                    if (!premium && !inside(mx, my, x, FREE_Y, CARD_W, CARD_H)) continue;
                    BattlePassStatePayload.Level level = levels.get(i);
                    BattlePassStatePayload.Cell cell = premium ? level.premium() : level.free();
                    // A claimable cell sends "claim" for that level and track, or "claim_all" when
                    // class_437.method_25442() is true, one half of the preview lock check. A
                    // locked premium cell opens the shop instead. Any card hit counts as used,
                    // even when nothing happens.
                    if (cell.state() == 2) {
                        if (class_437.method_25442()) requestState("claim_all", 0, "");
                        else requestState("claim", level.level(), premium ? "premium" : "free");
                        TrainerGuiSounds.play("shop.buy");
                    } else if (premium && !snapshot.premium()) openShop();
                    return true;
                }
            }
            return inside(mx, my, 88, 79, 614, 334);
        }
        return inside(mx, my, 88, 79, 614, 334);
    }

    /**
     * Asks the server to open the hub's "boutique" page.
     */
    private static void openShop() {
        TrainerGuiSounds.play("navigation.side");
        ClientPlayNetworking.send(new TrainerHubOpenPayload("boutique"));
    }

    /**
     * Any strip move hides the preview, since the cards move under it.
     */
    private void scrollStrip(BattlePassStatePayload snapshot, double delta) {
        stripTarget = clampStrip(snapshot, stripTarget + delta);
        clearPreview();
    }

    public boolean mouseDragged(int mx, int my, int button) {
        if (button != 0 || dragging == 0) return false;
        drag(mx, my);
        return true;
    }

    public boolean mouseReleased(int button) {
        // Only the left button ends a drag, mirroring the check in mouseDragged.
        if (button != 0 || dragging == 0) return false;
        dragging = 0;
        return true;
    }

    /**
     * For the strip, the thumb centre follows the pointer and both scroll and target are set, so
     * there is no easing. With max 1082 and a thumb of about 165.5, a pointer at STRIP_X + 257
     * gives (257 - 82.8) / 348.5, about 0.5, so 541.
     */
    private void drag(int mx, int my) {
        BattlePassStatePayload current = state;
        if (dragging == 3 && current != null && "ok".equals(current.status())) {
            double max = stripMax(current);
            float thumb = max <= 0 ? STRIP_W : Math.max(16, (float) (STRIP_W * (double) STRIP_W / (max + STRIP_W)));
            double fraction = Math.max(0, Math.min(1, (mx - STRIP_X - thumb / 2.0) / Math.max(1, STRIP_W - thumb)));
            stripScroll = stripTarget = fraction * max;
            clearPreview();
        } else if (dragging == 1 && board != null) {
            int rows = board.rows().size();
            float track = 330;
            float thumb = rows <= 8 ? track : Math.max(16, track * 8 / rows);
            // 81 is the top of the leaderboard track, and the thumb math matches the render code.
            double fraction = Math.max(0, Math.min(1, (my - 81 - thumb / 2.0) / Math.max(1, track - thumb)));
            boardScroll = boardTarget = fraction * Math.max(0, rows * ROW_STEP - (LIST_BOTTOM - ROW_TOP));
        } else if (dragging == 2 && sources != null) {
            BattlePassSourcesPayload.Source detail = selected();
            int content = detail == null ? gridContentHeight(sources.sources().size()) : detailContent(detail);
            int maximum = detail == null ? Math.max(0, content - VIEW_H) : detailMaxScroll(content);
            int thumb = thumbHeight(VIEW_H, content);
            // Uses the same thumbHeight and SCROLL_H as scrollbar(), rounded to whole units.
            int value = (int) Math.round((my - SCROLL_Y - thumb / 2.0) / Math.max(1, SCROLL_H - thumb) * maximum);
            if (detail == null) sourceScroll = clamp(value, 0, maximum);
            else detailScroll = clamp(value, 0, maximum);
        }
    }

    /**
     * Grid pages move five rows, about 311.5 units rounded to a whole number; detail pages move
     * the whole rows that fit in VIEW_H, 304 / 27 = 11 rows or 297 units.
     */
    private void pageSources(int direction) {
        if (sources == null) return;
        BattlePassSourcesPayload.Source detail = selected();
        if (detail == null)
            sourceScroll = clamp(sourceScroll + direction * Math.round(GRID_ROWS * SLOT_STEP_Y), 0, gridMaxScroll(sources.sources().size()));
        else
            detailScroll = clamp(detailScroll + direction * (VIEW_H / DETAIL_ROW) * DETAIL_ROW, 0, detailMaxScroll(detailContent(detail)));
        TrainerGuiSounds.play(direction > 0 ? "pagination.next" : "pagination.previous");
    }

    public boolean mouseScrolled(int mx, int my, double amount) {
        // A locked preview takes wheel input inside it. A positive amount moves back: the strip by
        // one column, the grid by one row (62 units) and the detail table by one row, unclamped
        // until renderDetail. The board target moves amount rows and is clamped here.
        if (previewVisible && previewLocked && inside(mx, my, previewX, previewY, PREVIEW_W, previewH)) return true;
        int step = amount > 0 ? -1 : amount < 0 ? 1 : 0;
        BattlePassStatePayload snapshot = state;
        if (tab == TAB_PASS && snapshot != null && "ok".equals(snapshot.status())
            && inside(mx, my, 88, 124, 614, 288)) {
            scrollStrip(snapshot, step * STEP);
            return true;
        }
        if (tab == TAB_BOARD && board != null && inside(mx, my, 88, 79, 614, 334)) {
            double maximum = Math.max(0, board.rows().size() * ROW_STEP - (LIST_BOTTOM - ROW_TOP));
            boardTarget = Math.max(0, Math.min(maximum, boardTarget - amount * ROW_STEP));
            return true;
        }
        if (tab == TAB_SOURCES && sources != null && inside(mx, my, 88, 79, 614, 334)) {
            if (selected() == null)
                sourceScroll = clamp(sourceScroll + Math.round(step * SLOT_STEP_Y), 0, gridMaxScroll(sources.sources().size()));
            else detailScroll += step * DETAIL_ROW;
            return true;
        }
        return false;
    }

    /**
     * Only while the board search field has focus; every character is then used, but only
     * non-control ones are added and the text stops at 16.
     */
    public boolean charTyped(char character) {
        if (tab != TAB_BOARD || !searchFocused) return false;
        if (!Character.isISOControl(character) && search.length() < 16) search += character;
        return true;
    }

    /**
     * While the search field has focus, every key is used: one code drops focus, two submit, one
     * deletes the last character, and one with a modifier appends text read from the client with
     * control characters removed, cut to 16. Otherwise, on a ready pass tab, two codes step the
     * strip one column.
     */
    public boolean keyPressed(int key) {
        if (tab == TAB_BOARD && searchFocused) {
            if (key == 256) searchFocused = false;
            else if (key == 257 || key == 335) submitSearch();
            else if (key == 259 && !search.isEmpty()) search = search.substring(0, search.length() - 1);
            else if (key == 86 && class_437.method_25441()) {
                String paste = class_310.method_1551().field_1774.method_1460().replaceAll("[\\p{Cntrl}]", "");
                search = (search + paste).substring(0, Math.min(16, search.length() + paste.length()));
            }
            return true;
        }
        BattlePassStatePayload snapshot = state;
        if (tab == TAB_PASS && snapshot != null && "ok".equals(snapshot.status()) && (key == 263 || key == 262)) {
            scrollStrip(snapshot, (key == 263 ? -1 : 1) * STEP);
            return true;
        }
        return false;
    }

    /**
     * Switching tabs closes any detail table, drops search focus and hides the preview; the board
     * is fetched on every switch, sources only if none are cached.
     */
    private void selectTab(int index) {
        tab = index;
        searchFocused = false;
        selectedSource = "";
        clearPreview();
        if (index == TAB_BOARD) requestBoard();
        if (index == TAB_SOURCES && sources == null) requestSources();
    }

    /**
     * Surrounding whitespace is stripped and the list jumps to the top before the request.
     */
    private void submitSearch() {
        submittedSearch = search.strip();
        searchFocused = false;
        boardTarget = 0;
        boardScroll = 0;
        requestBoard();
    }

    /**
     * Finds the open source by id in the current reply; if a refresh dropped it, null is returned
     * and the grid shows again.
     */
    private BattlePassSourcesPayload.Source selected() {
        if (selectedSource.isEmpty() || sources == null) return null;
        for (BattlePassSourcesPayload.Source source : sources.sources())
            if (source.id().equals(selectedSource)) return source;
        return null;
    }

    /**
     * Six columns: index 7 is column 1, row 1, at x 199 and y 155.3.
     */
    private static float slotX(int index) {
        return GRID_X + (index % GRID_COLUMNS) * SLOT_STEP_X;
    }

    private static float slotY(int index) {
        return GRID_Y + (index / GRID_COLUMNS) * SLOT_STEP_Y;
    }

    /**
     * The short line under each grid slot. Table-like kinds show the range of entry XP: 5, 10 and
     * 10 give "+5 – 10", equal values give one number, and no entries give a dash.
     */
    private static class_2561 summary(BattlePassSourcesPayload.Source source) {
        return switch (source.kind()) {
            case "fixed" -> class_2561.method_43470("+" + number(source.xp()));
            case "time" -> class_2561.method_43470("+" + number(source.xp()) + " / " + source.detail() + "s");
            case "variable" -> t("sources.variable");
            case "formula" -> t("sources.formula");
            default -> {
                double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                for (BattlePassSourcesPayload.Entry entry : source.entries()) {
                    min = Math.min(min, entry.xp());
                    max = Math.max(max, entry.xp());
                }
                yield source.entries().isEmpty() ? class_2561.method_43470("—") :
                    class_2561.method_43470(min == max ? "+" + number(max) : "+" + number(min) + " – " + number(max));
            }
        };
    }

    /**
     * Longer text used in the grid tooltip and in place of an empty detail table.
     */
    private static class_2561 sourceDescription(BattlePassSourcesPayload.Source source) {
        return switch (source.kind()) {
            case "fixed" -> t("sources.fixed", number(source.xp()));
            case "time" -> t("sources.time", number(source.xp()), source.detail());
            case "variable" -> t("sources.variable_hint");
            case "formula" -> t("sources.formula_hint", source.detail());
            default -> t("sources.table", source.entries().size());
        };
    }

    /**
     * Rows of six, each 62.3 apart, plus the last slot's 50 and 6 units of margin: 37 sources give
     * 7 rows, 6 * 62.3 + 56 = 429.8, so 430. No sources give 0.
     */
    private static int gridContentHeight(int count) {
        int rows = (count + GRID_COLUMNS - 1) / GRID_COLUMNS;
        return rows <= 0 ? 0 : Math.round((rows - 1) * SLOT_STEP_Y + SLOT_H + 6);
    }

    /**
     * 430 of content in a 304 view gives 126.
     */
    private static int gridMaxScroll(int count) {
        return Math.max(0, gridContentHeight(count) - VIEW_H);
    }

    /**
     * The extra 4 lets the last row clear the bottom edge; content 371 gives 71.
     */
    private static int detailMaxScroll(int content) {
        return Math.max(0, content - VIEW_H + 4);
    }

    /**
     * Rows plus the note: 12 entries and 3 note lines give 324 + 27 + 20 = 371.
     */
    private static int detailContent(BattlePassSourcesPayload.Source source) {
        return source.entries().size() * DETAIL_ROW + noteSpace(excludedLines(source).size());
    }

    /**
     * Display 1 shows the bare number, 2 a per-Pokémon text, anything else a signed XP amount;
     * negative values keep the formatter's own minus, so no "+" is added.
     */
    private static class_2561 entryValue(BattlePassSourcesPayload.Entry entry) {
        return switch (entry.display()) {
            case 1 -> class_2561.method_43470(number(entry.xp()));
            case 2 -> t("sources.per_pokemon");
            default -> class_2561.method_43470((entry.xp() < 0 ? "" : "+") + number(entry.xp()) + " XP");
        };
    }

    /**
     * The excluded names are joined and wrapped to 562 units; no blacklist gives an empty list, so
     * note and noteSpace add nothing.
     */
    private static List<class_5481> excludedLines(BattlePassSourcesPayload.Source source) {
        if (source.blacklist().isEmpty()) return List.of();
        List<String> names = source.blacklist().stream().map(class_2561::getString).toList();
        return font().method_1728(t("sources.excluded", String.join(", ", names)), 562);
    }

    /**
     * The box grows 10 units per extra line and is skipped when empty or outside the viewport.
     */
    private static void note(class_332 context, List<class_5481> lines, float y, int color) {
        float height = ROW_H + (lines.size() - 1) * NOTE_LINE;
        if (lines.isEmpty() || y + height < VIEW_Y || y > VIEW_Y + VIEW_H) return;
        nine(context, "pokepass_classement/pokepass_classement_slot_background.png", GRID_X, y, ROW_W, height, 6, 6, 6, 6);
        for (int i = 0; i < lines.size(); i++) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(GRID_X + 8, y + 8.5F + i * NOTE_LINE, 0);
            context.method_51430(font(), lines.get(i), 0, 0, color, false);
            context.method_51448().method_22909();
        }
    }

    private static int noteSpace(int lines) {
        return lines == 0 ? 0 : DETAIL_ROW + (lines - 1) * NOTE_LINE;
    }

    /**
     * The view's share of the track, at least 16: 304 of 430 gives 298 * 304 / 430, 210 after
     * integer division.
     */
    private static int thumbHeight(int viewport, int content) {
        return content <= viewport ? SCROLL_H : Math.max(16, SCROLL_H * viewport / Math.max(1, content));
    }

    private static void scrollbar(class_332 context, int scroll, int maximum, int viewport, int content) {
        art(context, "global/pagination/menu_scroll_bar_background.png", SCROLL_X, SCROLL_Y, SCROLL_W, SCROLL_H);
        int thumb = thumbHeight(viewport, content);
        // The thumb moves in proportion to scroll: 63 of 126 with a 210 thumb puts it (298 - 210)
        // * 0.5 = 44 down.
        float y = SCROLL_Y + (maximum <= 0 ? 0 : (float) ((double) (SCROLL_H - thumb) * scroll / maximum));
        art(context, "global/pagination/menu_scroll_bar.png", SCROLL_X, y, SCROLL_W, thumb);
    }

    /**
     * Time elapsed since receipt is taken off so the countdown moves between polls: 93784 s gives
     * 1 day, 2 h, 3 min. No positive remaining time gives an empty string.
     */
    private static String countdown() {
        BattlePassStatePayload current = state;
        if (current == null || current.remainingMillis() <= 0) return "";
        long seconds = Math.max(0, (current.remainingMillis() - (System.currentTimeMillis() - stateReceivedAt)) / 1000);
        return t("countdown", seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60).getString();
    }

    /**
     * At least a day shows days and hours, at least an hour shows hours and two-digit minutes,
     * else minutes: 5400 s gives 1 and "30".
     */
    private static class_2561 activity(long seconds) {
        if (seconds >= 86400) return t("duration.days", seconds / 86400, seconds / 3600 % 24);
        if (seconds >= 3600) return t("duration.hours", seconds / 3600, String.format(Locale.ROOT, "%02d", seconds / 60 % 60));
        return t("duration.minutes", seconds / 60);
    }

    /**
     * The client's language code, underscores turned into hyphens, picks the locale; at most two
     * decimals and no trailing zeros. Narrow and normal no-break spaces become plain spaces. A new
     * formatter is built on every call.
     */
    private static String number(double value) {
        String code = class_310.method_1551().method_1526().method_4669();
        NumberFormat format = NumberFormat.getNumberInstance(Locale.forLanguageTag(code.replace('_', '-')));
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(0);
        return format.format(value).replace('\u202f', ' ').replace('\u00a0', ' ');
    }

    private static void circle(class_332 context, int level, float centerX, float y) {
        art(context, "pokepass/pokepass_slot_number.png", centerX - 9, y, 18, 18);
        center(context, class_2561.method_43470(String.valueOf(level)), centerX - 8, y + 5.5F, 16, 1, -1);
    }

    /**
     * The arrow is tinted 0.45 when inactive; active right arrows use arrow_hover at 1 and left
     * arrows arrow at 1.5. art is told not to reset the colour so the tint applies, and white is
     * restored afterwards.
     */
    private static void pageButton(class_332 context, float x, float y, boolean right, boolean hovered, boolean active) {
        art(context, "pokepass/pagination/button_s_" + (right ? "right" : "left") + ".png", x, y, PAGE_SIZE, PAGE_SIZE);
        if (hovered && active) fill(context, x + 2, y + 2, x + PAGE_SIZE - 2, y + PAGE_SIZE - 2, 0x33ffffff);
        float tint = !active ? 0.45F : right ? 1 : 1.5F;
        context.method_51452();
        RenderSystem.setShaderColor(tint, tint, tint, 1);
        art(context, "pokepass/pagination/" + (right ? "arrow_hover.png" : "arrow.png"),
            x + 7.75F, y + 6, 7, 10.5F, false);
        context.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /**
     * size picks the small or big rank slot texture; centered chooses centring over left fitting.
     */
    private static void slot(class_332 context, String size, float x, float y, float width, class_2561 value, boolean centered) {
        art(context, "pokepass_classement/pokepass_classement_background_rank_" + size + "_slot.png", x, y, width, 20.5F);
        if (centered) center(context, value, x + 3, y + 6.5F, width - 6, 1, -1);
        else fit(context, value, x + 6, y + 6.5F, width - 12, 1, -1);
    }

    /**
     * Scales around the top-left corner, so scale 2 gives a 32 unit icon at x, y.
     */
    private static void drawReward(class_332 context, class_1799 stack, float x, float y, float scale) {
        if (stack == null || stack.method_7960()) return;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1);
        context.method_51427(stack, 0, 0);
        context.method_51431(font(), stack, 0, 0);
        context.method_51448().method_22909();
    }

    /**
     * Offsets the draw along z and restores it after: card overlays use 250, the rolls badge 260
     * and the current-level frame 270.
     */
    private static void z(class_332 context, float depth, Runnable draw) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0, 0, depth);
        draw.run();
        context.method_51448().method_22909();
    }

    /**
     * A check mark built from five 2 unit steps.
     */
    private static void check(class_332 context, float x, float y) {
        fill(context, x, y + 4, x + 2, y + 7, -12591805);
        fill(context, x + 2, y + 6, x + 4, y + 9, -12591805);
        fill(context, x + 4, y + 4, x + 6, y + 7, -12591805);
        fill(context, x + 6, y + 2, x + 8, y + 5, -12591805);
        fill(context, x + 8, y, x + 10, y + 3, -12591805);
    }

    /**
     * A padlock from a shackle, a body and a keyhole in a fixed dark colour.
     */
    private static void lock(class_332 context, float x, float y, int color) {
        fill(context, x + 2, y, x + 7, y + 1, color);
        fill(context, x + 1, y + 1, x + 2, y + 4, color);
        fill(context, x + 7, y + 1, x + 8, y + 4, color);
        fill(context, x, y + 4, x + 9, y + 10, color);
        fill(context, x + 4, y + 6, x + 5, y + 8, -14540254);
    }

    private static void informationIcon(class_332 context, float x, float y) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(0.9F, 0.9F, 1);
        context.method_25294(2, 0, 8, 10, -10035731);
        context.method_25294(1, 1, 9, 9, -10035731);
        context.method_25294(0, 3, 10, 7, -10035731);
        context.method_25294(4, 2, 6, 4, -14540748);
        context.method_25294(4, 5, 6, 8, -14540748);
        context.method_51448().method_22909();
    }

    /**
     * A 1 by 1 rectangle scaled to size so fractional coordinates work; empty or inverted
     * rectangles are skipped.
     */
    private static void fill(class_332 context, float x1, float y1, float x2, float y2, int color) {
        if (x2 <= x1 || y2 <= y1) return;
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x1, y1, 0);
        matrices.method_22905(x2 - x1, y2 - y1, 1);
        context.method_25294(0, 0, 1, 1, color);
        matrices.method_22909();
    }

    /**
     * Local corners are turned into screen pixels with the matrix translation and scale; flooring
     * the start and ceiling the end keeps partly covered pixels inside.
     */
    private static void scissor(class_332 context, int x1, int y1, int x2, int y2) {
        Matrix4f matrix = context.method_51448().method_23760().method_23761();
        context.method_44379((int) Math.floor(matrix.m30() + x1 * matrix.m00()),
            (int) Math.floor(matrix.m31() + y1 * matrix.m11()),
            (int) Math.ceil(matrix.m30() + x2 * matrix.m00()),
            (int) Math.ceil(matrix.m31() + y2 * matrix.m11()));
    }

    /**
     * Every key gets the same screen prefix; the result can still be styled by the caller.
     */
    private static class_5250 t(String key, Object... args) {
        return class_2561.method_43469("screen.ralrovio.pokepass." + key, args);
    }

    /**
     * Paths are relative to the trainer GUI texture folder.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    /**
     * Resets the shader colour to white before drawing.
     */
    private static void art(class_332 context, String path, float x, float y, float w, float h) {
        art(context, path, x, y, w, h, true);
    }

    /**
     * The path must be in SIZES, or size is null and indexing it throws. The whole texture is
     * scaled into w by h: pokepass_slot_large, 372 by 49, drawn at 186 by 24.5 is exactly half
     * size.
     */
    private static void art(class_332 context, String path, float x, float y, float w, float h, boolean resetColor) {
        int[] size = SIZES.get(path);
        context.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (resetColor) RenderSystem.setShaderColor(1, 1, 1, 1);
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        matrices.method_22905(w / size[0], h / size[1], 1);
        context.method_25290(texture(path), 0, 0, 0, 0, size[0], size[1], size[0], size[1]);
        matrices.method_22909();
    }

    /**
     * Draws the source rectangle srcX, srcY, srcW, srcH into w by h; zero or negative sizes are
     * skipped, which lets nine and band pass zero borders.
     */
    private static void region(class_332 context, String path, float x, float y, float w, float h,
        int srcX, int srcY, int srcW, int srcH) {
        if (w <= 0 || h <= 0 || srcW <= 0 || srcH <= 0) return;
        int[] size = SIZES.get(path);
        context.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        matrices.method_22905(w / srcW, h / srcH, 1);
        context.method_25290(texture(path), 0, 0, srcX, srcY, srcW, srcH, size[0], size[1]);
        matrices.method_22909();
    }

    /**
     * Borders are given in source pixels and drawn at half size: xp_bar_default, 1015 by 64, with
     * 6, 8, 6, 8 gets 3 unit side caps and 4 unit top and bottom bands.
     */
    private static void nine(class_332 context, String path, float x, float y, float w, float h,
        int left, int top, int right, int bottom) {
        int[] size = SIZES.get(path);
        context.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        band(context, path, x, y, w, top / 2f, 0, top, left, right);
        band(context, path, x, y + top / 2f, w, h - (top + bottom) / 2f, top, size[1] - top - bottom, left, right);
        band(context, path, x, y + h - bottom / 2f, w, bottom / 2f, size[1] - bottom, bottom, left, right);
    }

    /**
     * One horizontal slice of the texture, srcH rows from srcY, split into a left cap, a stretched
     * middle and a right cap.
     */
    private static void band(class_332 context, String path, float x, float y, float w, float h,
        int srcY, int srcH, int left, int right) {
        int[] size = SIZES.get(path);
        region(context, path, x, y, left / 2f, h, 0, srcY, left, srcH);
        region(context, path, x + left / 2f, y, w - (left + right) / 2f, h, left, srcY, size[0] - left - right, srcH);
        region(context, path, x + w - right / 2f, y, right / 2f, h, size[0] - right, srcY, right, srcH);
    }

    /**
     * Fixed 8 pixel borders drawn at 4 units; the middle band reads only rows 8 to 84, and the
     * bottom band reads the last 8 rows.
     */
    private static void frame(class_332 context, String path, float x, float y, float w, float h) {
        int[] size = SIZES.get(path);
        context.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        band(context, path, x, y, w, 4, 0, 8, 8, 8);
        band(context, path, x, y + 4, w, h - 8, 8, 76, 8, 8);
        band(context, path, x, y + h - 4, w, 4, size[1] - 8, 8, 8, 8);
    }

    /**
     * Translated to the right end and turned 90 degrees, so a upright nine-slice h wide and w tall
     * lies along x, with its 8 pixel ends as the bar's ends.
     */
    private static void horizontal(class_332 context, String path, float x, float y, float w, float h) {
        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(x + w, y, 0);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(90));
        nine(context, path, 0, 0, h, w, 0, 8, 0, 8);
        matrices.method_22909();
    }

    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    private static void label(class_332 context, class_2561 text, float x, float y, float scale, int color) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1);
        context.method_51439(font(), text, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    /**
     * Shrinks but never enlarges: text 200 wide in width 100 at scale 1 is drawn at 0.5.
     */
    private static void fit(class_332 context, class_2561 text, float x, float y, float width, float scale, int color) {
        label(context, text, x, y, Math.min(scale, width / Math.max(1, font().method_27525(text))), color);
    }

    /**
     * Shrinks the same way as fit, then centres the scaled width in the box.
     */
    private static void center(class_332 context, class_2561 text, float x, float y, float width, float scale, int color) {
        int tw = font().method_27525(text);
        scale = Math.min(scale, width / Math.max(1, tw));
        label(context, text, x + (width - tw * scale) / 2, y, scale, color);
    }

    /**
     * The text ends at right after scaling.
     */
    private static void right(class_332 context, class_2561 text, float right, float y, float scale, int color) {
        label(context, text, right - font().method_27525(text) * scale, y, scale, color);
    }

    /**
     * When max is below min, max is treated as min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(Math.max(min, max), value));
    }

    /**
     * Half-open: left and top edges are inside and right and bottom edges outside, so side-by-side
     * rectangles never both match.
     */
    private static boolean inside(int mx, int my, float x, float y, float w, float h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
