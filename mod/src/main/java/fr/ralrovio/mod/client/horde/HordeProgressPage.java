/*
 * Draws and hit-tests the missions tab (daily, weekly, permanent quests, bag) and the shop tab
 * (upgrades, items) of the horde hub, all from the HordeProgressState snapshot in HordeMenuState.
 * The caller invokes header, render, bagStrip, tooltip, mouseClicked and mouseScrolled. Each of
 * these rebuilds its rectangles from the same static layout helpers, so a drawn button and its
 * click area only line up while both sides go through those helpers. The only state kept between
 * calls belongs to the page itself: the chosen sub-views, the selected upgrade, the quest scroll
 * offset, a reroll confirmation window and a cache of item stacks. Clicks never change the
 * snapshot. They send named requests through hub.progressRequest, and the awaiting flag greys out
 * and blocks every server action while a request is pending.
 */
package fr.ralrovio.mod.client.horde;

import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.common.horde.HordeMenuState;
import fr.ralrovio.mod.common.horde.HordeProgressState;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1074;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/** The missions (tab 3) and shop (tab 4) pages of the horde hub. All coordinates are absolute
 *  screen space, for drawing as well as for the hit testing in {@link #mouseClicked} and
 *  {@link #tooltip}. */
final class HordeProgressPage {

    /**
     * Tab indexes chosen by the caller; owns reports whether this page handles a tab, and the tab
     * argument of every entry point is compared against them.
     */
    static final int MISSIONS = 3;
    static final int SHOP = 4;

    /**
     * The kind strings are used both inside translation keys ("chest." + kind, "tier." + kind +
     * ...) and as the prefix of the "kind:index" slot id sent with claim and reroll requests.
     * Renaming them changes both the keys looked up and the request payloads.
     */
    private static final String DAILY = "daily";
    private static final String WEEKLY = "weekly";

    /**
     * Sub-view ids. DAY to BAG belong to the missions tab and UPGRADES/ITEMS to the shop tab, and
     * the two ranges overlap (DAY and UPGRADES are both 0). A view id therefore only means
     * something next to the tab, which is why Nav views are always compared against missionView or
     * shopView, chosen by tab.
     */
    private static final int DAY = 0;
    private static final int WEEK = 1;
    private static final int PERMANENT = 2;
    private static final int BAG = 3;
    private static final int UPGRADES = 0;
    private static final int ITEMS = 1;

    /**
     * The page canvas is 614 x 334 at (88, 79), so BOTTOM is 413 and the right edge is 702.
     * mouseClicked swallows any click inside this rectangle.
     */
    private static final int LEFT = 88;
    private static final int TOP = 79;
    private static final int WIDTH = 614;
    private static final int HEIGHT = 334;
    private static final int BOTTOM = TOP + HEIGHT;
    /**
     * Body panels start at y 110 and are drawn HEIGHT - 31 = 303 tall, so they end exactly at
     * BOTTOM (413).
     */
    private static final int BODY = 110;

    private static final int NAV_Y = 80;
    private static final int NAV_H = 24;
    private static final int NAV_GAP = 6;
    private static final int NAV_MIN_W = 108;
    /**
     * The list panel runs from x 88 to 492, and the side panel from 498 to 702 (SIDE_X + SIDE_W
     * equals LEFT + WIDTH), leaving a 6 px gutter between them.
     */
    private static final int LIST_W = 404;
    private static final int SIDE_X = 498;
    private static final int SIDE_W = 204;
    /**
     * Cards start 8 px inside the list panel; 96 + 388 ends at 484, 8 px short of the panel's edge
     * at 492.
     */
    private static final int CARD_X = 96;
    private static final int CARD_W = 388;
    private static final int CARD_H = 91;
    private static final int CARD_GAP = 6;
    private static final int ACTION_W = 104;
    private static final int ACTION_H = 22;
    /**
     * The chest block sits at y 160 and is 150 tall, so the open button (40 px above its bottom)
     * lands at y 270.
     */
    private static final int CHEST_Y = TOP + 81;
    private static final int CHEST_H = 150;
    private static final int INFO_H = 64;
    private static final int KEY_W = 36;
    private static final int KEY_H = 18;

    /**
     * Mission cards start at y 118 and step 97 px (91 + 6), giving rows at 118, 215 and 312; the
     * third ends at 403, inside the panel's bottom at 413.
     */
    private static final int STRIP_Y = TOP + 39;
    private static final int STRIP_H = 56;
    /**
     * The bag grid starts right below the strip: 118 + 56 + 8 = 182.
     */
    private static final int BAG_GRID_Y = 182;
    private static final int GAP = 8;
    private static final int SLOT = 44;
    /**
     * The upgrade grid panel spans 410 px from LEFT (ending at 498); the detail panel takes the
     * rest, from 504 to 702.
     */
    private static final int GRID_W = 410;
    private static final int DETAIL_X = SIDE_X + 6;
    private static final int DETAIL_W = SIDE_W - 6;
    private static final int TILE_COLS = 3;
    private static final int TILE_GAP = 6;
    private static final int FOOT_H = 46;
    /**
     * Four quest rows take 4 * 66 + 3 * 6 = 282 px from y 118, ending at 400; more quests than
     * QUESTS_SHOWN turn on scrolling.
     */
    private static final int QUEST_H = 66;
    private static final int QUEST_GAP = 6;
    private static final int QUESTS_SHOWN = 4;
    private static final int SCROLL_W = 4;
    /**
     * The tag showcase box in the permanent side panel runs from y 212 to 333.
     */
    private static final int TAG_Y = 212;
    private static final int TAG_H = 121;
    private static final int GREY_TEXT = 0xFF9A9A9A;
    private static final int PANEL_TEXT = 0xFFDDDDDD;

    /**
     * Every clickable or hoverable area is a Box, and contains delegates to HordeGui.inside, so
     * drawing and hit testing share one definition of "inside".
     */
    private record Box(float x, float y, float w, float h) {
        boolean contains(double mx, double my) {
            return HordeGui.inside(mx, my, x, y, w, h);
        }
    }

    /**
     * A sub-tab pill. A null count hides the count chip, and dot asks for the status marker, which
     * only shows when the pill isn't selected.
     */
    private record Nav(int view, class_2561 label, String count, boolean dot) {}

    /**
     * Receives every server action as hub.progressRequest(action, argument); this class never
     * mutates the progress snapshot itself.
     */
    private final HordeHubPage hub;
    /**
     * Item stacks keyed by id string, filled lazily by stack(); a null id is stored under the
     * empty key. Nothing here ever clears the map.
     */
    private final Map<String, class_1799> stacks = new HashMap<>();

    /**
     * Slot id ("daily:1", for example) of the mission whose reroll waits for a second click, or
     * empty when none; confirmUntil is its deadline in epoch milliseconds.
     */
    private String confirm = "";
    private long confirmUntil;
    /**
     * The selected sub-views survive tab switches because they live in this object, not in the
     * snapshot.
     */
    private int missionView = DAY;
    private int shopView = UPGRADES;
    /**
     * Id of the chosen upgrade; when it matches none, selected() falls back to the first upgrade.
     */
    private String selectedUpgrade = "";
    /**
     * Index of the first visible quest row, clamped in permanent() and mouseScrolled against the
     * current quest count.
     */
    private int questScroll;

    HordeProgressPage(HordeHubPage hub) {
        this.hub = hub;
    }

    /**
     * True only for the two tabs this page draws.
     */
    static boolean owns(int tab) {
        return tab == MISSIONS || tab == SHOP;
    }

    // ------------------------------------------------------------------
    // Header: the two score slots
    // ------------------------------------------------------------------

    void header(class_332 c, HordeMenuState state, int tab) {
        // Two 88 x 25 slots side by side at x 523 and 613. The left shows the streak on the
        // missions tab or the total upgrade levels on the shop tab; the right always shows
        // stardust.
        HordeGui.art(c, "ranked/ranked_slot_infos.png", 523f, 51f, 88f, 25f);
        HordeGui.art(c, "ranked/ranked_slot_infos.png", 613f, 51f, 88f, 25f);
        var p = state == null ? null : state.progress;
        // Without a loaded snapshot both slots show a placeholder, and the method returns before
        // touching p.daily or p.upgrades.
        if (p == null || !p.loaded) {
            HordeGui.center(c, class_2561.method_43470("\u2014"), 527f, 59.5f, 80f, 1f, -5592406);
            HordeGui.center(c, class_2561.method_43470("\u2014"), 617f, 59.5f, 80f, 1f, -1);
            return;
        }
        if (tab == MISSIONS) {
            HordeGui.center(c, HordeGui.t("progress.streak_box", p.daily.streak), 527f, 59.5f, 80f, 1f, -18866);
        } else {
            // Sums current and maximum levels over all upgrades, e.g. two upgrades at 2/5 and 0/3
            // give levels 2 and max 8 for the box text.
            int levels = 0;
            int max = 0;
            for (var upgrade : p.upgrades) {
                levels += upgrade.level;
                max += upgrade.maxLevel;
            }
            HordeGui.center(c, HordeGui.t("progress.levels_box", levels, max), 527f, 59.5f, 80f, 1f, -10035731);
        }
        // The count shrinks to fit beside the stardust icon, never above scale 1.2.
        class_2561 stardust = class_2561.method_43470(number(p.stardust));
        // Worked numbers: a count 40 px wide gives min(1.2, 58 / 40 = 1.45) = 1.2, while one 72 px
        // wide gives 58 / 72 ≈ 0.81. Math.max(1, ...) keeps the division defined for a zero width.
        float scale = Math.min(1.2f, 58f / Math.max(1, HordeGui.font().method_27525(stardust)));
        // The group is the 20 px icon area plus the scaled count, centred in the 88 px slot; at
        // scale 1.2 with a 40 px count, w = 68 and x = 613 + 10 = 623.
        float w = 20f + HordeGui.font().method_27525(stardust) * scale;
        float x = 613f + (88f - w) / 2f;
        stardust(c, x, 55.5f, 16f);
        // The label's top is 63.5 - 4 * scale, so its 8 * scale tall line stays centred on y 63.5,
        // the middle of the 16 px icon drawn at 55.5.
        HordeGui.label(c, stardust, x + 20, 63.5f - 4 * scale, scale, -1);
    }

    /**
     * Matches the right-hand header slot exactly; tooltip tests it before any tab-specific area,
     * so the stardust tooltip works on both tabs.
     */
    private static boolean stardustBox(int mx, int my) {
        return HordeGui.inside(mx, my, 613f, 51f, 88f, 25f);
    }

    // ------------------------------------------------------------------
    // Sub-tabs
    // ------------------------------------------------------------------

    /** The pills of the page's sub-tabs, each with an optional count and status dot. */
    private List<Nav> navs(HordeProgressState p, int tab) {
        // The shop has two fixed pills with no counts or dots.
        if (tab != MISSIONS) return List.of(
            new Nav(UPGRADES, HordeGui.t("shop.nav.upgrades"), null, false),
            new Nav(ITEMS, HordeGui.t("items.title"), null, false));
        // A mutable list because the permanent and bag pills are appended conditionally. Daily and
        // weekly carry a dot when something waits to be claimed.
        List<Nav> navs = new ArrayList<>(List.of(
            new Nav(DAY, HordeGui.t("missions.daily.title"), null, waiting(p, p.daily)),
            new Nav(WEEK, HordeGui.t("missions.weekly.title"), null, waiting(p, p.weekly))));
        // The permanent pill exists only while permanentOn holds, with a "claimed/total" chip such
        // as "3/8" and a dot when a completed quest is unclaimed.
        if (permanentOn(p))
            navs.add(new Nav(PERMANENT, HordeGui.t("permanent.title"),
                claimedCount(p) + "/" + p.permanent.quests.size(), questsWaiting(p)));
        // The bag chip, e.g. "2/3", appears only when bagSlots is positive; otherwise the pill has
        // no count.
        navs.add(new Nav(BAG, HordeGui.t("bag.title"),
            p.bagSlots > 0 ? equipped(p).size() + "/" + p.bagSlots : null, false));
        return navs;
    }

    /**
     * Never shows a dot while missions are disabled. Otherwise it dots either for a ready but
     * unopened chest or for any complete, unclaimed mission, including ones beyond the three cards
     * drawn.
     */
    private static boolean waiting(HordeProgressState p, HordeProgressState.Period period) {
        if (!p.missionsEnabled) return false;
        if (period.chestReady && !period.chestOpen) return true;
        for (var mission : period.missions) if (mission.complete && !mission.claimed) return true;
        return false;
    }

    /**
     * Label width plus the count chip (count width + 10) plus 32 px of padding, never below 108. A
     * 50 px label with no count gets 108; a 90 px label with a 20 px count gets 90 + 30 + 32 =
     * 152.
     */
    private static float navWidth(Nav nav) {
        float count = nav.count() == null ? 0 : HordeGui.font().method_1727(nav.count()) + 10;
        return Math.max(NAV_MIN_W, HordeGui.font().method_27525(nav.label()) + count + 32f);
    }

    /**
     * Pills are laid left to right from LEFT, each starting after the widths and 6 px gaps of all
     * earlier ones, so nav drawing and navAt agree without storing positions.
     */
    private static Box navBox(List<Nav> navs, int index) {
        float x = LEFT;
        for (int i = 0; i < index; i++) x += navWidth(navs.get(i)) + NAV_GAP;
        return new Box(x, NAV_Y, navWidth(navs.get(index)), NAV_H);
    }

    /**
     * Returns the index of the first pill under the cursor, or -1; mouseClicked maps the index
     * back to a view through the same list.
     */
    private static int navAt(List<Nav> navs, int mx, int my) {
        for (int i = 0; i < navs.size(); i++)
            if (navBox(navs, i).contains(mx, my)) return i;
        return -1;
    }

    private static void nav(class_332 c, List<Nav> navs, int selected, int mx, int my) {
        for (int i = 0; i < navs.size(); i++) {
            var nav = navs.get(i);
            var box = navBox(navs, i);
            // The selected pill is drawn 2 px larger on every side with its own texture and border
            // size; the others switch texture on hover.
            if (nav.view() == selected) {
                HordeGui.nine(c, HordeGui.texture("ranked_classement/ranked_nav__active_hover.png"),
                    box.x() - 2, box.y() - 2, box.w() + 4, box.h() + 4, 138, 60, 16, 0.5f, -1);
            } else {
                HordeGui.nine(c, HordeGui.texture(box.contains(mx, my) ? "ranked_classement/ranked_nav_active.png"
                        : "ranked_classement/ranked_nav.png"),
                    box.x(), box.y(), box.w(), box.h(), 130, 52, 12, 0.5f, -1);
            }
            // The count chip is measured the same way as in navWidth, so the label and chip are
            // centred as one group inside the box.
            float labelW = HordeGui.font().method_27525(nav.label());
            float countW = nav.count() == null ? 0 : HordeGui.font().method_1727(nav.count()) + 10;
            float x = box.x() + (box.w() - labelW - countW) / 2;
            float ty = box.y() + 8.5f;
            HordeGui.label(c, nav.label(), x, ty, 1f, -1);
            if (nav.count() != null) {
                float px = x + labelW + 6;
                // The chip is the count's width plus 6, inset 5 px from the pill's top and bottom,
                // with the count drawn 3 px into it.
                slab(c, px, box.y() + 5, HordeGui.font().method_1727(nav.count()) + 6, box.h() - 10, -1);
                HordeGui.label(c, class_2561.method_43470(nav.count()), px + 3, ty, 1f, -725865);
            }
            // The dot only shows on pills that are not selected.
            if (nav.dot() && nav.view() != selected) {
                HordeGui.art(c, "talents/category/talent_status_complete.png", box.x() + box.w() - 9, box.y() + 3, 6f, 6f);
            }
        }
    }

    // ------------------------------------------------------------------
    // Layout
    // ------------------------------------------------------------------

    private static Box card(int index) {
        // Card index 0 to 2 on the shared 97 px row step; the same helper positions drawing,
        // tooltips and clicks.
        return new Box(CARD_X, STRIP_Y + index * (CARD_H + CARD_GAP), CARD_W, CARD_H);
    }

    private static Box action(int index) {
        var card = card(index);
        // The action button is 104 x 22, 10 px from the card's right edge, with its top 30 px
        // above the card's bottom (8 px margin below).
        return new Box(card.x() + card.w() - 10 - ACTION_W, card.y() + card.h() - 30, ACTION_W, ACTION_H);
    }

    private static Box openButton() {
        // The open button spans the chest block minus 20 px on each side, 40 px above its bottom.
        return new Box(SIDE_X + 20, CHEST_Y + CHEST_H - 40, SIDE_W - 40, 30);
    }

    // One centred row of reward cells: the stardust first, then up to three items.
    private static Box rewardCell(int k, int cells) {
        // Up to three cells are 44 px with 8 px gaps, four are 36 px with 6 px gaps. With 4 cells
        // the row is 4 * 36 + 3 * 6 = 162 wide and starts at 508 + (184 - 162) / 2 = 519; the y
        // offset (44 - 36) / 2 = 4 keeps smaller cells on the same centre line.
        float box = cells <= 3 ? SLOT : 36;
        float gap = cells <= 3 ? 8 : 6;
        float width = cells * box + (cells - 1) * gap;
        float x0 = SIDE_X + 10 + (SIDE_W - 20 - width) / 2;
        return new Box(x0 + k * (box + gap), CHEST_Y + 48 + (SLOT - box) / 2, box, box);
    }

    private static float keyX(int k, int count) {
        // Keys are spread evenly over 128 px from x 518. With 3 keys they sit at 518, 582 and 646;
        // with a single key, the divisor is max(1, 0) = 1, so it sits at 518.
        return SIDE_X + 20 + (float) (128 * k) / Math.max(1, count - 1);
    }

    // The equipped slots are pinned to the strip's right edge.
    private static Box stripSlot(int i, int slots) {
        // The last slot ends 18 px from the canvas edge (684). For 3 slots, first = 684 - 132 - 16
        // = 536, giving slots at 536, 588 and 640.
        float first = LEFT + WIDTH - 18 - slots * SLOT - (slots - 1) * GAP;
        return new Box(first + i * (SLOT + GAP), STRIP_Y + 6, SLOT, SLOT);
    }

    private static Box bagCard(int k, int count) {
        // Two columns for up to six items, three beyond. Widths are (598 - 8) / 2 = 295 or (598 -
        // 16) / 3 = 194. Heights are capped at 76 and shrunk to fit 223 px, e.g. 9 items in 3 rows
        // give (223 - 16) / 3 = 69. Placement is row-major by k.
        int cols = count > 6 ? 3 : 2;
        int rows = Math.max(1, (count + cols - 1) / cols);
        float w = (598 - GAP * (cols - 1)) / (float) cols;
        float h = Math.min(76f, (223 - GAP * (rows - 1)) / (float) rows);
        return new Box(CARD_X + k % cols * (w + GAP), BAG_GRID_Y + k / cols * (h + GAP), w, h);
    }

    private static Box tile(int k, int count) {
        // The grid is counted as at least five rows, so tiles never exceed 52 px even for few
        // upgrades. 18 upgrades make 6 rows of (287 - 30) / 6 ≈ 42.8 px. The three fixed 127.33 px
        // columns plus two 6 px gaps span 394 px from x 96.
        int filled = Math.max(5, ((count + TILE_COLS - 1) / TILE_COLS));
        float w = 127.333336f;
        float h = Math.min(52f, (287 - TILE_GAP * (filled - 1)) / (float) filled);
        return new Box(LEFT + 8 + k % TILE_COLS * (w + TILE_GAP), STRIP_Y + k / TILE_COLS * (h + TILE_GAP), w, h);
    }

    private static Box buyButton() {
        // The buy button is pinned 40 px above the canvas bottom in the detail panel.
        return new Box(SIDE_X + 16, BOTTOM - 40, 178, 30);
    }

    private static Box itemCard(int k, int count) {
        // Two 295 px columns; rows = ceil(count / 2), each up to 112 px or fitting 233 px, e.g. 5
        // items in 3 rows give (233 - 16) / 3 ≈ 72.3.
        int rows = Math.max(1, (count + 1) / 2);
        float w = 295f;
        float h = Math.min(112f, (233 - GAP * (rows - 1)) / (float) rows);
        return new Box(CARD_X + k % 2 * (w + GAP), STRIP_Y + k / 2 * (h + GAP), w, h);
    }

    private static Box itemBuy(Box card) {
        // The 130 x 26 buy button sits 10 px from the card's right and bottom edges.
        return new Box(card.x() + card.w() - 140, card.y() + card.h() - 36, 130, 26);
    }

    private static Box footer() {
        // The chest-only footer runs from y 359 to 405, across the full card width.
        return new Box(CARD_X, BODY + 249, 598, FOOT_H);
    }

    private static Box chestOnlySlot(int k) {
        var footer = footer();
        // Footer slots are 36 px, 38 apart, starting 8 px in; only indexes 0 to 2 are ever
        // requested.
        return new Box(footer.x() + 8 + k * 38, footer.y() + 5, 36, 36);
    }

    /**
     * state must be non-null because state.progress is read directly; a null or unloaded progress
     * draws a placeholder instead.
     */
    void render(class_332 c, HordeMenuState state, int tab, int mx, int my, boolean awaiting) {
        var p = state.progress;
        // Shows the loading text while the feature is enabled but not yet loaded, and the
        // unavailable text when progress is missing or disabled.
        if (p == null || !p.enabled || !p.loaded) {
            HordeGui.art(c, "ranked_classement/ranked_background.png", LEFT, TOP, WIDTH, HEIGHT);
            HordeGui.center(c, HordeGui.t(p != null && p.enabled ? "loading" : "progress.unavailable"),
                LEFT + 16, TOP + 143, 580, 1.2f, -1);
            return;
        }
        // Clearing an expired confirmation before drawing lets the red confirm button turn back to
        // blue three seconds after the first click, even without another click.
        if (confirmUntil < System.currentTimeMillis()) confirm = "";
        // A permanent view left open falls back to the daily one once the feature is off.
        if (missionView == PERMANENT && !permanentOn(p)) missionView = DAY;

        // Pills are drawn before the view, and the selected value passed matches the tab, because
        // view ids overlap between tabs.
        nav(c, navs(p, tab), tab == MISSIONS ? missionView : shopView, mx, my);
        if (tab == MISSIONS) {
            if (missionView == BAG) bag(c, p, mx, my, awaiting);
            else if (missionView == PERMANENT) permanent(c, p, mx, my, awaiting);
            else missions(c, p, missionView == DAY ? DAILY : WEEKLY, mx, my, awaiting);
        } else if (shopView == ITEMS) {
            items(c, p, mx, my, awaiting);
        } else {
            upgrades(c, p, mx, my, awaiting);
        }
    }

    // ------------------------------------------------------------------
    // Daily / weekly
    // ------------------------------------------------------------------

    private static HordeProgressState.Period period(HordeProgressState p, String kind) {
        // Any kind other than DAILY selects the weekly period.
        return DAILY.equals(kind) ? p.daily : p.weekly;
    }

    private void missions(class_332 c, HordeProgressState p, String kind, int mx, int my, boolean awaiting) {
        var period = period(p, kind);
        // With missions off or none in the period, one full-width panel shows the empty text and
        // no chest is drawn.
        if (!p.missionsEnabled || period.missions.isEmpty()) {
            panel(c, LEFT, BODY, WIDTH, HEIGHT - 31);
            HordeGui.center(c, HordeGui.t("missions.none"), LEFT + 16, BODY + 140, 582, 1.2f, -1);
            return;
        }
        panel(c, LEFT, BODY, LIST_W, HEIGHT - 31);
        // claimed counts every mission in the period, while only the first three get cards. The
        // chest's key track uses the full mission count.
        int claimed = 0;
        for (var mission : period.missions) if (mission.claimed) claimed++;
        for (int i = 0; i < Math.min(3, period.missions.size()); i++)
            card(c, period, kind, i, mx, my, awaiting);
        chest(c, p, period, kind, claimed, period.missions.size(), mx, my, awaiting);
    }

    /**
     * Draws one mission card; the Box-returning card(index) overload supplies its rectangle, and
     * action(index) the button that mouseClicked tests.
     */
    private void card(class_332 c, HordeProgressState.Period period, String kind, int index, int mx, int my, boolean awaiting) {
        var mission = period.missions.get(index);
        Box box = card(index);
        float x = box.x();
        float y = box.y();
        // Vertically centres the 44 px slot in the 91 px card: (91 - 44) / 2 = 23.5.
        float sy = y + (box.h() - SLOT) / 2f;
        slab(c, x, y, box.w(), box.h(), -1);
        HordeGui.itemSlot(c, x + 10, sy, SLOT, SLOT, mission.claimed ? -5197648 : -1);
        icon(c, missionIcon(mission), x + 16, sy + 6, 32);
        float tx = x + SLOT + 20;
        float right = x + box.w() - 10;
        var tier = HordeGui.t("tier." + kind + "." + mission.tier);
        HordeGui.label(c, tier, tx, y + 11.5f, 0.85f, tierColor(mission.tier));
        var reward = class_2561.method_43470("+" + number(mission.reward));
        // The reward is right-aligned at scale 1.2, with the stardust icon 17 px further left. The
        // name is fitted from 5 px after the tier label up to 22 px before the reward text.
        float rw = HordeGui.font().method_27525(reward) * 1.2f;
        float nx = tx + HordeGui.font().method_27525(tier) * 0.85f + 5;
        HordeGui.label(c, reward, right - rw, y + 10, 1.2f, mission.claimed ? -5592406 : -1);
        stardust(c, right - rw - 17, y + 8.5f, 14f);
        HordeGui.fit(c, missionName(mission.id), nx, y + 10, right - rw - 22 - nx, 1.2f, mission.claimed ? -5592406 : -1);
        // The description wraps to at most two lines, 10 px apart.
        lines(c, describe(mission), tx, y + 27f, right - tx, 1f, -5592406, 2, 10);

        Box action = action(index);
        // The bar fills from the text column to 10 px before the action button. Math.max(1L, goal)
        // keeps a zero goal from dividing by zero, and bar() clamps the fraction to 0 to 1.
        float barW = action.x() - 10 - tx;
        bar(c, tx, action.y() + 3, barW, 16f, mission.progress / (float) Math.max(1L, mission.goal));
        HordeGui.center(c, progressText(mission), tx, action.y() + 7, barW, 1f, -1);

        // A claimed mission shows a label in place of the button and returns, so no claim or
        // reroll is drawn.
        if (mission.claimed) {
            HordeGui.center(c, HordeGui.t("mission.claimed"), action.x(), action.y() + 7, action.w(), 1f, -7679446);
            return;
        }
        // No hover state while a request is pending, matching mouseClicked, which ignores these
        // buttons while awaiting.
        boolean hover = !awaiting && action.contains(mx, my);
        if (mission.complete) {
            button(c, awaiting ? "grey" : "green", hover, action);
            buttonText(c, HordeGui.t("mission.claim"), action, 1f, awaiting ? GREY_TEXT : -1);
            return;
        }
        // The price only shows once the free rerolls are spent.
        boolean can = !awaiting && (period.freeRerolls > 0 || period.rerollCost > 0);
        // The button turns into its confirm state only for the slot armed by the first click;
        // render already cleared an expired confirmation.
        boolean confirming = confirm.equals(kind + ":" + index);
        button(c, !can ? "grey" : confirming ? "red" : "blue", hover, action);
        // The confirm text takes precedence; otherwise the label names the price only when no free
        // reroll is left and the cost is positive.
        var text = confirming ? HordeGui.t("mission.change_confirm")
            : period.freeRerolls <= 0 && period.rerollCost > 0
            ? HordeGui.t("mission.change_cost", number(period.rerollCost)) : HordeGui.t("mission.change");
        buttonText(c, text, action, 1f, can ? -1 : GREY_TEXT);
    }

    /**
     * Draws the side panel: title, hint, key track, reward cells, open button, and an info box
     * with the streak or weekly note and the reset countdown.
     */
    private void chest(class_332 c, HordeProgressState p, HordeProgressState.Period period, String kind, int claimed, int count, int mx, int my, boolean awaiting) {
        panel(c, SIDE_X, BODY, SIDE_W, HEIGHT - 31);
        float x0 = SIDE_X + 10;
        float w = SIDE_W - 20;
        HordeGui.fit(c, HordeGui.t("chest." + kind), x0, BODY + 10, w, 1.2f, -1);
        // The hint receives the claimed and total mission counts as arguments.
        lines(c, HordeGui.t("chest.hint", claimed, count), x0, 136f, w, 0.9f, PANEL_TEXT, 2, 10);

        slab(c, x0, CHEST_Y, w, CHEST_H, -1);
        // The track is lit up to the key of the last claimed mission.
        float track = x0 + 14;
        float span = w - 28;
        // The fill stops at the centre of the last claimed key. With 3 missions, track = 522 and
        // span = 156. One claim fills (518 + 18 - 522) / 156 ≈ 0.09, two fill (582 + 18 - 522) /
        // 156 = 0.5, and three fill the whole bar.
        float complete = claimed <= 0 ? 0 : claimed >= count ? 1
            : (keyX(claimed - 1, count) + KEY_W / 2f - track) / span;
        bar(c, track, CHEST_Y + 17, span, 8f, complete);
        for (int k = 0; k < count; k++) {
            float kx = keyX(k, count);
            HordeGui.art(c, "ranked_recompenses/tooltip_keyboard_medium.png", kx, CHEST_Y + 12, KEY_W, KEY_H, -4210753);
            HordeGui.center(c, class_2561.method_43470(Integer.toString(k + 1)), kx, CHEST_Y + 16, KEY_W, 1f,
                k < claimed ? -14327800 : -11184811);
        }

        // The stardust cell first, then up to three item cells.
        int items = Math.min(3, period.chestItems.size());
        int cells = items + 1;
        // An opened chest tints every reward cell.
        int tint = period.chestOpen ? -7566196 : -1;
        for (int k = 0; k < cells; k++) {
            Box box = rewardCell(k, cells);
            // Centres a 32 px icon in the cell: 6 px inset for 44 px cells, 2 px for 36 px cells.
            float inset = (box.w() - 32) / 2;
            HordeGui.itemSlot(c, box.x(), box.y(), box.w(), box.h(), tint);
            if (k == 0) {
                stardust(c, box.x() + inset, box.y() + inset, 32f);
                badge(c, number(period.chestStardust), box.x() + box.w() - 1, box.y() + box.h() - 1);
            } else {
                // chestIcon looks the id up in the bag and uses a barrier item when no bag entry
                // has that id.
                HordeGui.item(c, stack(chestIcon(p, period.chestItems.get(k - 1))), box.x() + inset, box.y() + inset, 32f);
            }
        }

        Box open = openButton();
        if (period.chestOpen) {
            HordeGui.center(c, HordeGui.t("chest.opened"), open.x(), open.y() + 11, open.w(), 1.2f, -7679446);
        } else {
            // The open button is active only when the chest is ready and no request is pending,
            // and hover is shown only when it is active.
            boolean can = period.chestReady && !awaiting;
            button(c, can ? "green" : "grey", can && open.contains(mx, my), open);
            buttonText(c, HordeGui.t("chest.open"), open, 1.3f, can ? -1 : GREY_TEXT);
        }
        // The info box sits at y 339 and ends at 403, below the chest block.
        float iy = BODY + 229;
        slab(c, x0, iy, w, INFO_H, -1);
        if (DAILY.equals(kind)) HordeGui.fit(c, streakLine(period), x0 + 8, iy + 10, w - 16, 1f, -18866);
        else HordeGui.fit(c, HordeGui.t("chest.weekly_note"), x0 + 8, iy + 10, w - 16, 1f, -5592406);
        rect(c, x0 + 8, iy + 25, w - 16, 1f, -12632257);
        HordeGui.fit(c, HordeGui.t("missions.resets_label"), x0 + 8, iy + 32, w - 16, 0.9f, -5592406);
        // duration() measures against the clock on every frame, so the countdown updates while the
        // screen is open.
        HordeGui.fit(c, duration(period.resetsAt), x0 + 8, iy + 44, w - 16, 1.2f, -1);
    }

    // The streak bonus story is only told when the configuration pays one.
    private static boolean streakPays(HordeProgressState.Period daily) {
        // Both the per-day step and the day cap must be positive for the streak bonus text to
        // appear.
        return daily.streakStep > 0 && daily.streakMaxDays > 0;
    }

    // What tomorrow's chest adds, capped at the configured number of days.
    private static class_2561 streakLine(HordeProgressState.Period daily) {
        if (!streakPays(daily)) return HordeGui.t("progress.streak_title", daily.streak);
        // Tomorrow's bonus is step * min(days + 1, maxDays). With step 50, 2 days and a cap of 5,
        // that is 150; at 5 days it stays 250. Once it no longer exceeds the current bonus, the
        // capped line is shown.
        int tomorrow = daily.streakStep * Math.min(daily.streakDays + 1, daily.streakMaxDays);
        return tomorrow <= daily.streakBonus ? HordeGui.t("chest.streak_max", number(daily.streakBonus))
            : HordeGui.t("chest.streak", number(daily.streakBonus), number(tomorrow));
    }

    private static List<class_2561> streakTooltip(HordeProgressState.Period daily) {
        List<class_2561> lines = new ArrayList<>();
        // Title line first, then the general hint, the bonus line only when the streak pays, and
        // the reset warning last.
        lines.add(HordeGui.t("progress.streak_title", daily.streak).method_27661().method_54663(16758350));
        lines.add(HordeGui.t("progress.streak_hint"));
        if (streakPays(daily))
            lines.add(HordeGui.t("progress.streak_bonus", number(daily.streakStep),
                number((long) daily.streakStep * daily.streakMaxDays), daily.streakMaxDays));
        lines.add(HordeGui.t("progress.streak_reset").method_27661().method_54663(9079434));
        return lines;
    }

    // ------------------------------------------------------------------
    // Permanent quests
    // ------------------------------------------------------------------

    static boolean permanentOn(HordeProgressState p) {
        // Null-safe, and false for an empty quest list. render and mouseScrolled use it to leave
        // or ignore the permanent view, and navs to drop its pill.
        return p != null && p.permanent != null && p.permanent.enabled && !p.permanent.quests.isEmpty();
    }

    // Completed quests first, then those in progress, claimed ones last.
    private static List<HordeProgressState.Quest> quests(HordeProgressState p) {
        // Three passes over the list, keeping the server's order inside each rank. This sorted
        // list, not p.permanent.quests, is what rows, tooltips and clicks index with questScroll.
        List<HordeProgressState.Quest> ordered = new ArrayList<>();
        for (int rank = 0; rank < 3; rank++)
            for (var quest : p.permanent.quests)
                if ((quest.claimed ? 2 : quest.complete ? 0 : 1) == rank) ordered.add(quest);
        return ordered;
    }

    /**
     * Counts claimed quests for the nav chip and the side panel's done counter.
     */
    private static int claimedCount(HordeProgressState p) {
        int claimed = 0;
        for (var quest : p.permanent.quests) if (quest.claimed) claimed++;
        return claimed;
    }

    // True when a completed quest waits for its claim.
    static boolean questsWaiting(HordeProgressState p) {
        // Also requires permanentOn, so the dot vanishes when the feature is turned off.
        if (!permanentOn(p)) return false;
        for (var quest : p.permanent.quests) if (quest.complete && !quest.claimed) return true;
        return false;
    }

    private static int maxQuestScroll(HordeProgressState p) {
        // Number of rows hidden below the fold; 7 quests with 4 shown allow offsets 0 to 3, and 4
        // or fewer give 0.
        return Math.max(0, p.permanent.quests.size() - QUESTS_SHOWN);
    }

    private static Box questCard(int row, boolean scrolls) {
        // When scrolling, cards lose SCROLL_W + 4 = 8 px (380 instead of 388) so the scroll track
        // at x 480 fits beside them.
        return new Box(CARD_X, STRIP_Y + row * (QUEST_H + QUEST_GAP), CARD_W - (scrolls ? SCROLL_W + 4 : 0), QUEST_H);
    }

    private static Box questAction(Box card) {
        // The claim button sits 10 px from the card's right edge and 6 px above its bottom.
        return new Box(card.x() + card.w() - 10 - ACTION_W, card.y() + card.h() - 6 - ACTION_H, ACTION_W, ACTION_H);
    }

    // The first unclaimed quest with a tag reward, else the first claimed one.
    private static HordeProgressState.Quest tagged(HordeProgressState p) {
        // The showcase prefers the first tag quest still to be earned and falls back to the first
        // claimed one; null when no quest has a tag.
        HordeProgressState.Quest claimed = null;
        for (var quest : p.permanent.quests) {
            if (quest.tag.isEmpty()) continue;
            if (!quest.claimed) return quest;
            if (claimed == null) claimed = quest;
        }
        return claimed;
    }

    private void permanent(class_332 c, HordeProgressState p, int mx, int my, boolean awaiting) {
        panel(c, LEFT, BODY, LIST_W, HEIGHT - 31);
        List<HordeProgressState.Quest> quests = quests(p);
        // Clamped on every draw because the quest count can shrink between snapshots, which would
        // otherwise leave the offset past the end.
        questScroll = Math.max(0, Math.min(maxQuestScroll(p), questScroll));
        boolean scrolls = quests.size() > QUESTS_SHOWN;

        // Draws at most four rows starting at the scroll offset, stopping early when the list runs
        // out.
        for (int row = 0; row < QUESTS_SHOWN && questScroll + row < quests.size(); row++)
            questCard(c, quests.get(questScroll + row), questCard(row, scrolls), mx, my, awaiting);

        if (scrolls) {
            float trackX = SIDE_X - 18;
            float trackY = BODY + 8;
            // The track is 282 px, and the thumb is proportional, at least 16 px. With 7 quests it
            // is 282 * 4 / 7 ≈ 161 px, and at offset 3 of a maximum of 3 it reaches the bottom.
            float trackH = QUESTS_SHOWN * QUEST_H + (QUESTS_SHOWN - 1) * QUEST_GAP;
            float thumbH = Math.max(16f, trackH * QUESTS_SHOWN / quests.size());
            float thumbY = trackY + (trackH - thumbH) * questScroll / Math.max(1, maxQuestScroll(p));
            rect(c, trackX, trackY, SCROLL_W, trackH, -13684945);
            rect(c, trackX, thumbY, SCROLL_W, thumbH, GREY_TEXT);
        }

        questSide(c, p);
    }

    /**
     * Like a mission card, but the layout depends on reward and tag presence; the button exists
     * only for a complete, unclaimed quest.
     */
    private void questCard(class_332 c, HordeProgressState.Quest quest, Box box, int mx, int my, boolean awaiting) {
        float x = box.x();
        float y = box.y();
        float sy = y + (box.h() - SLOT) / 2f;
        float tx = x + SLOT + 20;
        float right = x + box.w() - 10;

        // A quest ready to claim gets a green outline.
        if (quest.complete && !quest.claimed) rect(c, x - 1, y - 1, box.w() + 2, box.h() + 2, -7679446);
        slab(c, x, y, box.w(), box.h(), -1);

        HordeGui.itemSlot(c, x + 10, sy, SLOT, SLOT, quest.claimed ? -5197648 : -1);
        icon(c, questIcon(quest), x + 16, sy + 6, 32);

        var tier = HordeGui.t("tier.permanent." + quest.tier);
        HordeGui.label(c, tier, tx, y + 9.5f, 0.85f, tierColor(quest.tier));

        // The reward and the tag take the right side of the title line.
        float rightEdge = right;
        // Reward and tag are placed right to left. Each shrinks rightEdge, the reward by its width
        // plus 21 and the tag to its left edge minus 6, so the fitted name never runs under them.
        if (quest.reward > 0) {
            var reward = class_2561.method_43470("+" + number(quest.reward));
            float rw = HordeGui.font().method_27525(reward) * 1.2f;
            HordeGui.label(c, reward, right - rw, y + 8, 1.2f, quest.claimed ? -5592406 : -1);
            stardust(c, right - rw - 17, y + 6.5f, 14f);
            rightEdge = right - rw - 21;
        }
        if (!quest.tag.isEmpty()) rightEdge = tagPill(c, quest, rightEdge, y + 8, 1.2f, quest.claimed) - 6;
        var nx = tx + HordeGui.font().method_27525(tier) * 0.85f + 5;
        HordeGui.fit(c, questName(quest.id), nx, y + 8, rightEdge - nx, 1.2f, quest.claimed ? -5592406 : -1);

        HordeGui.fit(c, describe(quest), tx, y + 24, right - tx, 1f, -5592406);

        Box action = questAction(box);
        // The bar leaves room for the button only for complete quests; incomplete ones have no
        // button, so the bar runs to the right margin.
        float barW = (quest.complete ? action.x() - 10 : right) - tx;
        bar(c, tx, action.y() + 3, barW, 16f, quest.progress / (float) Math.max(1L, quest.goal));
        HordeGui.center(c, progressText(quest), tx, action.y() + 7, barW, 1f, -1);

        if (quest.claimed) {
            HordeGui.center(c, HordeGui.t("mission.claimed"), action.x(), action.y() + 7, action.w(), 1f, -7679446);
        } else if (quest.complete) {
            button(c, awaiting ? "grey" : "green", !awaiting && action.contains(mx, my), action);
            buttonText(c, HordeGui.t("mission.claim"), action, 1f, awaiting ? GREY_TEXT : -1);
        }
    }

    private void questSide(class_332 c, HordeProgressState p) {
        // Side panel: title, hint, a done counter with its bar, then the tag showcase when some
        // quest carries a tag.
        panel(c, SIDE_X, BODY, SIDE_W, HEIGHT - 31);
        float x0 = SIDE_X + 10;
        float w = SIDE_W - 20;
        HordeGui.fit(c, HordeGui.t("permanent.panel_title"), x0, BODY + 10, w, 1.2f, -1);
        lines(c, HordeGui.t("permanent.hint"), x0, 136f, w, 0.9f, PANEL_TEXT, 2, 10);

        int done = claimedCount(p);
        int total = p.permanent.quests.size();
        float dy = 162f;
        slab(c, x0, dy, w, 44, -1);
        HordeGui.label(c, HordeGui.t("permanent.done"), x0 + 8, dy + 9, 1f, -5592406);
        // The counter switches colour once every quest is claimed.
        HordeGui.right(c, class_2561.method_43470(done + " / " + total), x0 + w - 8, dy + 9, 1f, done >= total ? -7679446 : -1);
        // Math.max(1, total) avoids division by zero, although permanentOn already ensures quests
        // exist here.
        bar(c, x0 + 8, dy + 23, w - 16, 12f, done / (float) Math.max(1, total));

        var tagged = tagged(p);
        if (tagged != null) tagShowcase(c, tagged, x0, TAG_Y, w);
    }

    private void tagShowcase(class_332 c, HordeProgressState.Quest quest, float x, float y, float w) {
        slab(c, x, y, w, TAG_H, -1);
        HordeGui.fit(c, HordeGui.t("permanent.tag_title"), x + 8, y + 8, w - 16, 0.9f, -5592406);
        // The tag is drawn as large as the area allows, up to scale 4.
        float areaY = y + 20;
        // The area is TAG_H - 79 = 42 px tall and w - 16 = 168 px wide. A 30 px tag gives min(4,
        // 5.6, 4.2) = 4, while a 60 px tag gives 2.8.
        float areaH = TAG_H - 79;
        var tag = tagText(quest);
        float scale = Math.min(4f,
            Math.min((w - 16) / Math.max(1, HordeGui.font().method_27525(tag)), areaH / 10f));
        // Centres the scaled 8 px line height within the 42 px area.
        HordeGui.center(c, tag, x + 8, areaY + (areaH - 8 * scale) / 2, w - 16, scale, -1);
        HordeGui.fit(c, tagLabel(quest), x + 8, y + 66, w - 16, 1f, -1);

        // Owned tags get the owned note; otherwise the goal text names the quest and a bar shows
        // its progress.
        if (quest.claimed) {
            lines(c, HordeGui.t("permanent.tag_owned"), x + 8, y + 82, w - 16, 0.9f, -7679446, 2, 10);
        } else {
            lines(c, HordeGui.t("permanent.tag_goal", questName(quest.id)), x + 8, y + 82, w - 16, 0.9f, -18866, 2, 10);
            bar(c, x + 8, y + TAG_H - 17, w - 16, 10f, quest.progress / (float) Math.max(1L, quest.goal));
        }
    }

    // Draws the tag right-aligned at the given edge and returns its left edge.
    private static float tagPill(class_332 c, HordeProgressState.Quest quest, float right, float y, float scale, boolean dim) {
        var tag = tagText(quest);
        // The left edge is the given right edge minus the scaled width; the caller subtracts a gap
        // from the returned value to place the name.
        float left = right - HordeGui.font().method_27525(tag) * scale;
        HordeGui.label(c, tag, left, y, scale, dim ? -5592406 : -1);
        return left;
    }

    // The styled preview when the server sent one, the plain name otherwise.
    private static class_2561 tagText(HordeProgressState.Quest quest) {
        // Uses TrainerHubScreen.tagText on the preview when it is not blank, otherwise the plain
        // label.
        return quest.tagPreview.isBlank() ? tagLabel(quest) : TrainerHubScreen.tagText(quest.tagPreview);
    }

    private static class_2561 tagLabel(HordeProgressState.Quest quest) {
        // A blank tag name falls back to the generic tag title.
        return quest.tagName.isBlank() ? HordeGui.t("permanent.tag_title") : class_2561.method_43470(quest.tagName);
    }

    // ------------------------------------------------------------------
    // Bag
    // ------------------------------------------------------------------

    private void bag(class_332 c, HordeProgressState p, int mx, int my, boolean awaiting) {
        // Full-width panel: the strip with equipped slots on top, and the grid of every bag item
        // below.
        panel(c, LEFT, BODY, WIDTH, HEIGHT - 31);
        float x0 = CARD_X;
        float w = 598;
        slab(c, x0, STRIP_Y, w, STRIP_H, -1);
        var equipped = equipped(p);
        // The text keeps clear of the equipped slots on the strip's right.
        int slots = Math.max(0, p.bagSlots);
        float textW = (slots > 0 ? stripSlot(0, slots).x() : x0 + w) - 20 - x0;
        HordeGui.fit(c, HordeGui.t("bag.next_run"), x0 + 10, STRIP_Y + 10, textW, 1.2f, -1);
        lines(c, HordeGui.t("bag.hint", p.bagSlots), x0 + 10, STRIP_Y + 27, textW, 0.9f, -5592406, 2, 10);

        for (int i = 0; i < slots; i++) {
            var slot = stripSlot(i, slots);
            boolean filled = i < equipped.size();
            HordeGui.itemSlot(c, slot.x(), slot.y(), slot.w(), slot.h(),
                !filled ? -8224126 : !awaiting && slot.contains(mx, my) ? -2565928 : -1);
            if (filled) HordeGui.item(c, stack(equipped.get(i).icon), slot.x() + 6, slot.y() + 6, 32);
            else HordeGui.center(c, HordeGui.t("bag.empty_slot"), slot.x() + 2, slot.y() + 18, slot.w() - 4, 0.85f, -5592406);
        }

        // The bag counts as full only when it has slots and they are all taken; a zero-slot bag
        // never shows the full status.
        boolean full = slots > 0 && equipped.size() >= slots;
        for (int k = 0; k < p.bag.size(); k++) {
            var item = p.bag.get(k);
            var box = bagCard(k, p.bag.size());
            float x = box.x();
            float y = box.y();
            float sy = y + (box.h() - SLOT) / 2f;
            // Hover is limited to items that mouseClicked would toggle (owned or equipped), so the
            // highlight matches what a click does.
            boolean hover = (item.count > 0 || item.equipped) && !awaiting && box.contains(mx, my);

            if (item.equipped) rect(c, x - 1, y - 1, box.w() + 2, box.h() + 2, -7679446);
            slab(c, x, y, box.w(), box.h(), -1);
            if (hover) rect(c, x + 2, y + 2, box.w() - 4, box.h() - 4, 0x18FFFFFF);

            boolean owned = item.count > 0;
            HordeGui.itemSlot(c, x + 10, sy, SLOT, SLOT, owned ? -1 : -8882056);
            HordeGui.item(c, stack(item.icon), x + 16, sy + 6, 32);
            badge(c, "x" + item.count, x + 10 + SLOT - 1, sy + SLOT - 1);

            float tx = x + SLOT + 20;
            float tw = box.w() - SLOT - 20 - 10;
            HordeGui.fit(c, bagName(item.id, item.icon), tx, y + 9, tw, 1.2f, owned ? -1 : -5592406);
            // Taller cards (64 px or more) allow two effect lines, shorter ones one.
            lines(c, bagEffect(item), tx, y + 25, tw, 1f, -5592406, box.h() >= 64 ? 2 : 1, 10);

            class_2561 status;
            int color;
            // Status precedence: equipped, then not owned (shop or chest source decided by price),
            // then full bag, then ready.
            if (item.equipped) {
                status = HordeGui.t("bag.status_equipped");
                color = -7679446;
            } else if (!owned) {
                status = HordeGui.t(item.price > 0 ? "bag.status_shop" : "bag.status_chests");
                color = -7697782;
            } else if (full) {
                status = HordeGui.t("bag.status_full");
                color = -7697782;
            } else {
                status = HordeGui.t("bag.status_ready");
                color = -725865;
            }
            HordeGui.fit(c, status, tx, y + box.h() - 17, tw, 0.9f, color);
        }
    }

    // ------------------------------------------------------------------
    // Shop: upgrades
    // ------------------------------------------------------------------

    private void upgrades(class_332 c, HordeProgressState p, int mx, int my, boolean awaiting) {
        // The grid panel on the left; the detail panel for the selected upgrade is drawn after the
        // tiles.
        panel(c, LEFT, BODY, GRID_W, HEIGHT - 31);

        // Compared by reference below, so exactly one tile gets the selection outline even when
        // selectedUpgrade matches nothing.
        var selected = selected(p);
        int count = p.upgrades.size();
        for (int k = 0; k < count; k++) {
            var u = p.upgrades.get(k);
            var box = tile(k, count);
            float x = box.x();
            float y = box.y();
            // The 38 px block of name, pips and cost is centred vertically in the tile.
            float top = y + (box.h() - 38) / 2f;
            boolean on = u == selected;
            // The selected tile gets a white outline.
            if (on) rect(c, x - 1, y - 1, box.w() + 2, box.h() + 2, -1);
            slab(c, x, y, box.w(), box.h(), -1);
            if (!on && box.contains(mx, my))
                rect(c, x + 2, y + 2, box.w() - 4, box.h() - 4, 0x18FFFFFF);

            HordeGui.itemSlot(c, x + 7, y + (box.h() - 32) / 2f, 32, 32);
            icon(c, u.icon, x + 11, y + (box.h() - 32) / 2f + 4, 24);

            float tx = x + 44;
            float tw = box.w() - 48;
            HordeGui.fit(c, upgradeName(u.id), tx, top, tw, 1f, -1);
            // Pip spacing is at most 9 px and shrinks so maxLevel pips fit the text width.
            pips(c, u, tx, top + 13, Math.min(9f, tw / Math.max(1, u.maxLevel)), 2f);
            // Maxed upgrades show the max label instead of a cost; otherwise the cost colour
            // depends on whether the player's stardust covers it.
            if (u.level >= u.maxLevel) {
                HordeGui.label(c, HordeGui.t("shop.max"), tx, top + 26, 1f, -18866);
            } else {
                stardust(c, tx - 1, top + 24.5f, 11);
                HordeGui.label(c, class_2561.method_43470(number(u.cost)), tx + 12, top + 26, 1f,
                    p.stardust >= u.cost ? -7679446 : GREY_TEXT);
            }
        }

        panel(c, DETAIL_X, BODY, DETAIL_W, HEIGHT - 31);
        if (selected != null) detail(c, p, selected, mx, my, awaiting);
    }

    /**
     * Detail panel: the icon and title, level pips, a description of up to three lines, the stat
     * rows, then the buy area.
     */
    private void detail(class_332 c, HordeProgressState p, HordeProgressState.Upgrade u, int mx, int my, boolean awaiting) {
        float x0 = DETAIL_X + 10;
        float w = DETAIL_W - 20;
        float tx = x0 + 62;
        boolean max = u.level >= u.maxLevel;
        HordeGui.itemSlot(c, x0, BODY + 10, 52, 52);
        icon(c, u.icon, x0 + 6, BODY + 16, 40);
        HordeGui.fit(c, upgradeName(u.id), tx, BODY + 13, w - 62, 1.4f, -1);
        HordeGui.label(c, HordeGui.t("shop.level", u.level, u.maxLevel), tx, BODY + 30, 1f,
            max ? -18866 : PANEL_TEXT);
        pips(c, u, tx, BODY + 44, Math.min(14f, (w - 62) / Math.max(1, u.maxLevel)), 3f);

        // The returned line count pushes the stat block down: it starts at BODY + 72 + shown * 11
        // + 8, e.g. y 201 for a single line.
        int shown = lines(c, upgradeDescription(u), x0, BODY + 72, w, 1f, -1, 3, 11);

        // The stat rows: per level, now, and next unless maxed.
        var labels = new ArrayList<class_2561>(List.of(
            HordeGui.t("shop.row.per_level"),
            HordeGui.t("shop.row.now")));
        // Values scale linearly with level. With value 0.05 on "damage" at level 2, the rows read
        // per level 5, now 10 and next 15 after stat() multiplies by 100; at level 0 the "now" row
        // shows a placeholder.
        var values = new ArrayList<class_2561>(List.of(stat(u.stat, u.value),
            u.level > 0 ? stat(u.stat, u.value * u.level) : class_2561.method_43470("\u2014")));
        var colors = new ArrayList<Integer>(List.of(-1, u.level > 0 ? -1 : -5592406));
        if (!max) {
            labels.add(HordeGui.t("shop.row.next", u.level + 1));
            values.add(stat(u.stat, u.value * (u.level + 1)));
            colors.add(-7679446);
        }
        float ey = BODY + 72 + shown * 11 + 8;
        slab(c, x0, ey, w, 8 + labels.size() * 16, -1);
        for (int r = 0; r < labels.size(); r++) {
            float y = ey + 8 + r * 16;
            float lw = HordeGui.font().method_27525(labels.get(r)) * 0.9f;
            HordeGui.label(c, labels.get(r), x0 + 8, y + 0.5f, 0.9f, -5592406);
            // Values shrink so they fit right of their label, never above scale 1. The y shift of
            // (1 - scale) * 4 keeps a shrunk value vertically centred on its row.
            float scale = Math.min(1f, (w - 24 - lw) / Math.max(1, HordeGui.font().method_27525(values.get(r))));
            HordeGui.right(c, values.get(r), x0 + w - 8, y + (1f - scale) * 4f, scale, colors.get(r));
        }

        Box buy = buyButton();
        // A maxed upgrade shows a plain slab with the maxed text in place of the button and
        // returns.
        if (max) {
            slab(c, buy.x(), buy.y(), buy.w(), buy.h(), -1);
            HordeGui.center(c, HordeGui.t("shop.maxed"), buy.x() + 4, buy.y() + 10, buy.w() - 8, 1.2f, -18866);
            return;
        }
        // Lacking stardust adds the missing amount above the button, e.g. cost 500 with 320 owned
        // shows 180.
        boolean broke = p.stardust < u.cost;
        boolean can = !broke && !awaiting;
        if (broke) {
            // The missing amount sits above the buy button.
            slab(c, buy.x(), buy.y() - 26, buy.w(), 20, -1);
            class_2561 missing = HordeGui.t("shop.missing", number(u.cost - p.stardust));
            float cw = HordeGui.font().method_27525(missing) + 13;
            float left = buy.x() + (buy.w() - cw) / 2;
            HordeGui.label(c, missing, left, buy.y() - 19.5f, 1f, -1351070);
            stardust(c, left + cw - 11, buy.y() - 21, 11);
        }
        button(c, can ? "green" : "grey", can && buy.contains(mx, my), buy);
        buyLabel(c, HordeGui.t("shop.buy"), u.cost, buy, 1.2f, can ? -1 : GREY_TEXT);
    }

    // One tick per level, filled up to the current one.
    private static void pips(class_332 c, HordeProgressState.Upgrade upgrade, float x, float y, float step, float gap) {
        // Pip size is the step minus the gap, never below 2 px; pips below the current level use
        // the complete texture.
        float size = Math.max(2f, step - gap);
        for (int l = 0; l < upgrade.maxLevel; l++)
            HordeGui.art(c, "talents/category/"
                + (l < upgrade.level ? "talent_status_complete.png" : "talent_status_uncomplete.png"),
                x + l * step, y, size, size);
    }

    /**
     * Falls back to the first upgrade when the stored id is absent, and returns null only when
     * there are no upgrades.
     */
    private HordeProgressState.Upgrade selected(HordeProgressState p) {
        for (var u : p.upgrades) if (u.id.equals(selectedUpgrade)) return u;
        return p.upgrades.isEmpty() ? null : p.upgrades.get(0);
    }

    // ------------------------------------------------------------------
    // Shop: items
    // ------------------------------------------------------------------

    private void items(class_332 c, HordeProgressState p, int mx, int my, boolean awaiting) {
        panel(c, LEFT, BODY, WIDTH, HEIGHT - 31);

        // Only bag items with a positive price become cards, and the card index k counts within
        // this filtered list, which tooltip and mouseClicked rebuild the same way.
        List<HordeProgressState.Item> sold = sold(p);
        for (int k = 0; k < sold.size(); k++) {
            var item = sold.get(k);
            var box = itemCard(k, sold.size());
            float x = box.x();
            float y = box.y();
            // The text column starts 72 px in and leaves 10 px on the right.
            float tw = box.w() - 82;
            slab(c, x, y, box.w(), box.h(), -1);
            HordeGui.itemSlot(c, x + 10, y + 10, 52, 52);
            HordeGui.item(c, stack(item.icon), x + 16, y + 16, 40);
            badge(c, "x" + item.count, x + 61, y + 61);
            HordeGui.fit(c, bagName(item.id, item.icon), x + 72, y + 12, tw, 1.3f, -1);
            lines(c, bagEffect(item), x + 72, y + 30, tw, 1f, -5592406,
                box.h() >= 100 ? 2 : 1, 10);
            HordeGui.fit(c, HordeGui.t("items.owned", item.count), x + 10, y + box.h() - 27, box.w() - 160, 1f,
                item.count > 0 ? -1 : -5592406);

            var buy = itemBuy(box);
            // The buy button is active only when stardust covers the price and no request is
            // pending; mouseClicked repeats the stardust check.
            boolean can = p.stardust >= item.price && !awaiting;
            button(c, can ? "green" : "grey", can && buy.contains(mx, my), buy);
            buyLabel(c, HordeGui.t("shop.buy"), item.price, buy, 1.1f, can ? -1 : GREY_TEXT);
        }

        // The footer lists the items only chests deliver.
        var slat = footer();
        slab(c, slat.x(), slat.y(), slat.w(), slat.h(), -1);
        List<HordeProgressState.Item> chestOnly = chestOnly(p);
        float tx = slat.x() + 10;
        // At most three icons are drawn, and tx moves past the last one, but the text below names
        // every chest-only item.
        for (int k = 0; k < Math.min(3, chestOnly.size()); k++) {
            var slot = chestOnlySlot(k);
            HordeGui.itemSlot(c, slot.x(), slot.y(), slot.w(), slot.h());
            HordeGui.item(c, stack(chestOnly.get(k).icon), slot.x() + 2, slot.y() + 2, 32);
            tx = slot.x() + slot.w() + 8;
        }
        // The text width runs from tx to 10 px before the footer's right edge.
        float textW = slat.x() + slat.w() - 10 - tx;
        if (chestOnly.isEmpty()) {
            HordeGui.fit(c, HordeGui.t("items.hint"), tx, slat.y() + 19, textW, 1f, -5592406);
        } else {
            var names = class_2561.method_43473();
            for (int i = 0; i < chestOnly.size(); i++) {
                if (i > 0) names.method_27693(", ");
                names.method_10852(bagName(chestOnly.get(i).id, chestOnly.get(i).icon));
            }
            HordeGui.fit(c, HordeGui.t("items.only_chests", names), tx, slat.y() + 10, textW, 1f, -18866);
            HordeGui.fit(c, HordeGui.t("items.hint"), tx, slat.y() + 26, textW, 1f, -5592406);
        }
    }

    /**
     * sold and chestOnly split the bag by price (positive versus zero or less), so every bag item
     * lands in exactly one of them.
     */
    private static List<HordeProgressState.Item> sold(HordeProgressState p) {
        List<HordeProgressState.Item> sold = new ArrayList<>();
        for (var item : p.bag) if (item.price > 0) sold.add(item);
        return sold;
    }

    private static List<HordeProgressState.Item> chestOnly(HordeProgressState p) {
        List<HordeProgressState.Item> items = new ArrayList<>();
        for (var item : p.bag) if (item.price <= 0) items.add(item);
        return items;
    }

    // The equipped bag in the header; clicking it opens the bag view.
    void bagStrip(class_332 c, HordeMenuState state, int mx, int my) {
        // Draws nothing when the bag has no slots or the snapshot isn't loaded, matching
        // onBagStrip so clicks and tooltips vanish with it.
        var p = state.progress;
        if (p == null || !p.enabled || !p.loaded || p.bagSlots <= 0) return;
        var equipped = equipped(p);
        // Right-aligned so the last 23 px slot ends at x 517, just left of the score slot at 523;
        // 3 slots start at 440.
        float x0 = 518 - p.bagSlots * 26;
        HordeGui.right(c, HordeGui.t("bag.play"), x0 - 4, 60f, 0.9f, -5592406);
        for (int i = 0; i < p.bagSlots; i++) {
            float x = x0 + i * 26;
            boolean hover = HordeGui.inside(mx, my, x, 52f, 23f, 23f);
            // Filled slots keep the default tint; empty slots change tint on hover, since the
            // strip as a whole is clickable.
            HordeGui.itemSlot(c, x, 52f, 23f, 23f, i < equipped.size() ? -1 : hover ? -5592406 : -9408400);
            if (i < equipped.size()) HordeGui.item(c, stack(equipped.get(i).icon), x + 3.5f, 55.5f, 16f);
        }
    }

    /**
     * Repeats bagStrip's guard and rectangle; both must change together or clicks will miss the
     * drawn strip.
     */
    private static boolean onBagStrip(HordeMenuState state, int mx, int my) {
        var p = state.progress;
        if (p == null || !p.enabled || !p.loaded || p.bagSlots <= 0) return false;
        float x0 = 518 - p.bagSlots * 26;
        return HordeGui.inside(mx, my, x0, 52f, p.bagSlots * 26, 23f);
    }

    /**
     * Only switches the missions sub-view to the bag. Switching tab and any sound are left to the
     * caller, and nothing is sent to the server.
     */
    boolean bagStripClicked(HordeMenuState state, int mx, int my) {
        if (!onBagStrip(state, mx, my)) return false;
        missionView = BAG;
        return true;
    }

    /**
     * Returns null, not an empty list, when the cursor is outside the strip, so the caller can
     * tell "not here" from "nothing to say".
     */
    List<class_2561> bagStripTooltip(HordeMenuState state, int mx, int my) {
        if (!onBagStrip(state, mx, my)) return null;
        List<class_2561> lines = new ArrayList<>();
        lines.add(HordeGui.t("bag.title").method_27661().method_54663(16777215));
        var equipped = equipped(state.progress);
        if (equipped.isEmpty()) lines.add(HordeGui.t("bag.play_empty"));
        for (var item : equipped)
            lines.add(class_2561.method_43470("\u2022 ").method_10852(bagName(item.id, item.icon))
                .method_10852(class_2561.method_43470(" \u2014 ")).method_10852(bagEffect(item)));
        lines.add(HordeGui.t("bag.play_hint").method_27661().method_54663(9079434));
        return lines;
    }

    /**
     * Keeps bag order, which is the order strip slots are filled and toggled in.
     */
    private static List<HordeProgressState.Item> equipped(HordeProgressState p) {
        List<HordeProgressState.Item> equipped = new ArrayList<>();
        for (var item : p.bag) if (item.equipped) equipped.add(item);
        return equipped;
    }

    // ------------------------------------------------------------------
    // Hit testing
    // ------------------------------------------------------------------

    List<class_2561> tooltip(HordeMenuState state, int tab, int mx, int my) {
        // Returns an empty list rather than null when nothing applies, unlike bagStripTooltip.
        var p = state.progress;
        if (p == null || !p.enabled || !p.loaded) return List.of();

        if (stardustBox(mx, my))
            return List.of(HordeGui.t("stardust").method_27661().method_54663(13018879),
                HordeGui.t("progress.stardust_hint"),
                HordeGui.t("progress.stardust_total", number(p.earned)).method_27661().method_54663(9079434));

        if (tab == MISSIONS) {
            // The header's streak slot.
            if (HordeGui.inside(mx, my, 523f, 51f, 88f, 25f)) return streakTooltip(p.daily);
            if (missionView == BAG) return bagTooltip(p, mx, my);
            if (missionView == PERMANENT) return permanentTooltip(p, mx, my);
            String kind = missionView == DAY ? DAILY : WEEKLY;
            var period = period(p, kind);
            if (!p.missionsEnabled || period.missions.isEmpty()) return List.of();
            // The action box lies inside its card, so it is tested first. A claimed or complete
            // mission has no reroll, and its card tooltip shows there instead.
            for (int i = 0; i < Math.min(3, period.missions.size()); i++) {
                var mission = period.missions.get(i);
                if (!mission.claimed && !mission.complete && action(i).contains(mx, my))
                    return changeTooltip(period);
                if (card(i).contains(mx, my)) return missionTooltip(kind, mission);
            }
            // Rebuilds the same cell count as chest() so the hover cells line up with the drawn
            // ones.
            int cells = 1 + Math.min(3, period.chestItems.size());
            if (rewardCell(0, cells).contains(mx, my)) {
                List<class_2561> lines = new ArrayList<>(List.of(HordeGui.t("chest." + kind),
                    HordeGui.t("chest.stardust", number(period.chestStardust))));
                if (DAILY.equals(kind) && period.streakBonus > 0)
                    lines.add(HordeGui.t("chest.stardust_streak", number(period.streakBonus)).method_27661()
                        .method_54663(16758350));
                return lines;
            }
            for (int k = 1; k < cells; k++) {
                if (rewardCell(k, cells).contains(mx, my)) {
                    // Items missing from the bag produce no tooltip, while chest() draws them as a
                    // barrier icon.
                    var item = find(p, period.chestItems.get(k - 1));
                    return item == null ? List.of() : List.of(bagName(item.id, item.icon), bagEffect(item));
                }
            }
            // Covers only the top 25 px of the info box, where the streak line sits, and only on
            // the daily view.
            if (DAILY.equals(kind) && HordeGui.inside(mx, my, SIDE_X + 10, BODY + 229, SIDE_W - 20, 25f))
                return streakTooltip(period);
            return List.of();
        }

        // Each upgrade tile shows per-level, current (only above level 0), and next-cost or maxed
        // lines.
        if (shopView == UPGRADES) {
            for (int k = 0; k < p.upgrades.size(); k++) {
                if (!tile(k, p.upgrades.size()).contains(mx, my)) continue;
                var u = p.upgrades.get(k);
                List<class_2561> lines = new ArrayList<>();
                lines.add(upgradeName(u.id));
                lines.add(HordeGui.t("shop.per_level", stat(u.stat, u.value)));
                if (u.level > 0)
                    lines.add(HordeGui.t("shop.current", stat(u.stat, u.value * u.level)).method_27661()
                        .method_54663(9097770));
                lines.add(u.level >= u.maxLevel
                    ? HordeGui.t("shop.maxed").method_27661().method_54663(16758350)
                    : HordeGui.t("shop.next", u.level + 1, number(u.cost)).method_27661().method_54663(9079434));
                return lines;
            }
            return List.of();
        }

        // Item cards are matched by their index in the sold list, exactly as items() laid them
        // out.
        List<HordeProgressState.Item> sold = sold(p);
        for (int i = 0; i < sold.size(); i++) {
            if (itemCard(i, sold.size()).contains(mx, my)) {
                var item = sold.get(i);
                return List.of(bagName(item.id, item.icon), bagEffect(item),
                    HordeGui.t("items.price", number(item.price)).method_27661().method_54663(9079434));
            }
        }
        // Only the first three chest-only items have slots and therefore tooltips.
        List<HordeProgressState.Item> chestOnly = chestOnly(p);
        for (int k = 0; k < Math.min(3, chestOnly.size()); k++)
            if (chestOnlySlot(k).contains(mx, my))
                return List.of(bagName(chestOnly.get(k).id, chestOnly.get(k).icon), bagEffect(chestOnly.get(k)));
        return List.of();
    }

    private List<class_2561> bagTooltip(HordeProgressState p, int mx, int my) {
        var equipped = equipped(p);
        // Loops only over slots that are both available and filled; empty slots give no tooltip.
        for (int i = 0; i < Math.min(Math.max(0, p.bagSlots), equipped.size()); i++) {
            if (stripSlot(i, p.bagSlots).contains(mx, my)) {
                var item = equipped.get(i);
                return List.of(bagName(item.id, item.icon), bagEffect(item),
                    HordeGui.t("bag.click_remove").method_27661().method_54663(9097770));
            }
        }
        // The click hint appears only for owned items, but when count is 0 an equipped item still
        // gets no hint even though a click toggles it.
        for (int k = 0; k < p.bag.size(); k++) {
            if (bagCard(k, p.bag.size()).contains(mx, my)) {
                var item = p.bag.get(k);
                List<class_2561> lines = new ArrayList<>(List.of(bagName(item.id, item.icon), bagEffect(item),
                    HordeGui.t("items.owned", item.count).method_27661().method_54663(9079434)));
                if (item.count > 0)
                    lines.add(HordeGui.t(item.equipped ? "bag.click_remove" : "bag.click_add")
                        .method_27661().method_54663(9097770));
                return lines;
            }
        }
        return List.of();
    }

    private List<class_2561> missionTooltip(String kind, HordeProgressState.Mission mission) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(missionName(mission.id).method_27661().method_54663(16777215));
        lines.add(HordeGui.t("tier." + kind + "." + mission.tier).method_27661()
            .method_54663(tierColor(mission.tier) & 0xFFFFFF));
        lines.add(describe(mission));
        lines.add(HordeGui.t("mission.progress", progressText(mission)).method_27661().method_54663(9079434));
        lines.add(HordeGui.t("mission.reward", number(mission.reward)).method_27661().method_54663(13018879));
        if (mission.claimed) lines.add(HordeGui.t("mission.claimed").method_27661().method_54663(9097770));
        else if (mission.complete) lines.add(HordeGui.t("mission.claim_hint").method_27661().method_54663(9097770));
        return lines;
    }

    /**
     * Matches rows with the same sorted list, scroll offset and narrowed card width as
     * permanent(), then the showcase box.
     */
    private List<class_2561> permanentTooltip(HordeProgressState p, int mx, int my) {
        if (!permanentOn(p)) return List.of();
        List<HordeProgressState.Quest> quests = quests(p);
        boolean scrolls = quests.size() > QUESTS_SHOWN;
        for (int row = 0; row < QUESTS_SHOWN && questScroll + row < quests.size(); row++)
            if (questCard(row, scrolls).contains(mx, my))
                return questTooltip(quests.get(questScroll + row));
        var tagged = tagged(p);
        if (tagged != null && HordeGui.inside(mx, my, SIDE_X + 10, TAG_Y, SIDE_W - 20, TAG_H))
            return questTooltip(tagged);
        return List.of();
    }

    private List<class_2561> questTooltip(HordeProgressState.Quest quest) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(questName(quest.id).method_27661().method_54663(16777215));
        lines.add(HordeGui.t("tier.permanent." + quest.tier).method_27661().method_54663(tierColor(quest.tier) & 0xFFFFFF));
        lines.add(describe(quest));
        lines.add(HordeGui.t("mission.progress", progressText(quest)).method_27661().method_54663(9079434));
        // The reward line only appears for positive rewards, and the tag line varies on whether a
        // preview exists.
        if (quest.reward > 0)
            lines.add(HordeGui.t("mission.reward", number(quest.reward)).method_27661().method_54663(13018879));
        if (!quest.tag.isEmpty())
            lines.add((quest.tagPreview.isBlank()
                ? HordeGui.t("permanent.reward_tag_any")
                : HordeGui.t("permanent.reward_tag", tagText(quest), tagLabel(quest))).method_27661()
                .method_54663(16758350));
        if (quest.claimed) lines.add(HordeGui.t("mission.claimed").method_27661().method_54663(9097770));
        else if (quest.complete) lines.add(HordeGui.t("permanent.claim_hint").method_27661().method_54663(9097770));
        return lines;
    }

    // Free rerolls left, else the price, else why the reroll is unavailable.
    private static List<class_2561> changeTooltip(HordeProgressState.Period period) {
        List<class_2561> lines = new ArrayList<>();
        if (period.freeRerolls > 0) lines.add(HordeGui.t("mission.change_free", period.freeRerolls));
        else if (period.rerollCost > 0) lines.add(HordeGui.t("mission.change_paid", number(period.rerollCost)));
        else return List.of(HordeGui.t("mission.change_none"));
        lines.add(HordeGui.t("mission.change_warning").method_27661().method_54663(9079434));
        return lines;
    }

    /**
     * Linear search by id; returns null when absent, and the callers handle that.
     */
    private static HordeProgressState.Item find(HordeProgressState p, String id) {
        for (var item : p.bag) if (item.id.equals(id)) return item;
        return null;
    }

    // ------------------------------------------------------------------
    // Clicks
    // ------------------------------------------------------------------

    boolean mouseClicked(HordeMenuState state, int tab, int mx, int my, boolean awaiting) {
        // Order matters: nav pills, then upgrade selection (allowed while awaiting), then the
        // awaiting gate, then the view's actions. The result is true when handled, else whether
        // the click fell inside the canvas.
        var p = state.progress;
        // Clicks inside the canvas are consumed.
        boolean swallow = HordeGui.inside(mx, my, LEFT, TOP, WIDTH, HEIGHT);
        if (p == null || !p.enabled || !p.loaded) return swallow;

        var navs = navs(p, tab);
        int nav = navAt(navs, mx, my);
        if (nav >= 0) {
            int view = navs.get(nav).view();
            // Changing view clears any armed reroll so a confirmation can't carry over. Clicking
            // the current pill is consumed silently.
            if (view != (tab == MISSIONS ? missionView : shopView)) {
                if (tab == MISSIONS) missionView = view; else shopView = view;
                confirm = "";
                sound();
            }
            return true;
        }

        // Choosing an upgrade is local, so it works even while a request is pending.
        if (tab == SHOP && shopView == UPGRADES) {
            for (int k = 0; k < p.upgrades.size(); k++) {
                if (!tile(k, p.upgrades.size()).contains(mx, my)) continue;
                var u = p.upgrades.get(k);
                // The sound plays only when the selection changes, compared against selected(p),
                // so clicking the default first tile makes no sound.
                if (u != selected(p)) sound();
                selectedUpgrade = u.id;
                return true;
            }
        }

        // Past this point every branch sends a request, so a pending one blocks them all while
        // still swallowing canvas clicks.
        if (awaiting) return swallow;

        if (tab == MISSIONS) {
            if (missionView == BAG) {
                var equipped = equipped(p);
                // Strip slots are tested before the grid and unequip the item shown in that slot.
                for (int i = 0; i < Math.min(Math.max(0, p.bagSlots), equipped.size()); i++)
                    if (stripSlot(i, p.bagSlots).contains(mx, my)) {
                        hub.progressRequest("bag_toggle", equipped.get(i).id);
                        return true;
                    }
                for (int k = 0; k < p.bag.size(); k++) {
                    var item = p.bag.get(k);
                    // Only owned or equipped items toggle.
                    if ((item.count > 0 || item.equipped) && bagCard(k, p.bag.size()).contains(mx, my)) {
                        hub.progressRequest("bag_toggle", item.id);
                        return true;
                    }
                }
                return swallow;
            }
            if (missionView == PERMANENT) {
                if (!permanentOn(p)) return swallow;
                List<HordeProgressState.Quest> quests = quests(p);
                boolean scrolls = quests.size() > QUESTS_SHOWN;
                for (int row = 0; row < QUESTS_SHOWN && questScroll + row < quests.size(); row++) {
                    var quest = quests.get(questScroll + row);
                    // Rows resolve through the sorted list and scroll offset, so the id sent is
                    // the one on screen.
                    if (quest.complete && !quest.claimed && questAction(questCard(row, scrolls)).contains(mx, my)) {
                        hub.progressRequest("permanent_claim", quest.id);
                        return true;
                    }
                }
                return swallow;
            }
            String kind = missionView == DAY ? DAILY : WEEKLY;
            var period = period(p, kind);
            if (!p.missionsEnabled || period.missions.isEmpty()) return swallow;
            for (int i = 0; i < Math.min(3, period.missions.size()); i++) {
                var mission = period.missions.get(i);
                // Claimed missions and clicks outside the action button fall through to the next
                // card.
                if (mission.claimed || !action(i).contains(mx, my)) continue;
                String slot = kind + ":" + i;
                if (mission.complete) {
                    hub.progressRequest("mission_claim", slot);
                    return true;
                }
                // With nothing to pay and nothing free, the click is consumed without arming or
                // sending.
                if (period.freeRerolls <= 0 && period.rerollCost <= 0) return true;
                // A reroll takes a second click within three seconds.
                if (confirm.equals(slot) && confirmUntil >= System.currentTimeMillis()) {
                    confirm = "";
                    hub.progressRequest("mission_reroll", slot);
                    return true;
                }
                confirm = slot;
                confirmUntil = System.currentTimeMillis() + 3000;
                sound();
                return true;
            }
            // Uses the same readiness test as the drawn button, so a grey button never sends a
            // claim.
            if (period.chestReady && !period.chestOpen && openButton().contains(mx, my)) {
                hub.progressRequest("chest_claim", kind);
                return true;
            }
            return swallow;
        }

        if (shopView == ITEMS) {
            List<HordeProgressState.Item> sold = sold(p);
            for (int i = 0; i < sold.size(); i++) {
                var item = sold.get(i);
                // Only affordable items react, matching the grey button drawn for the rest.
                if (p.stardust >= item.price && itemBuy(itemCard(i, sold.size())).contains(mx, my)) {
                    hub.progressRequest("item_buy", item.id);
                    return true;
                }
            }
            return swallow;
        }

        var u = selected(p);
        // Upgrade purchases need a selection, a level below max and enough stardust before the
        // button is even tested.
        if (u == null || u.level >= u.maxLevel || p.stardust < u.cost) return swallow;
        if (buyButton().contains(mx, my)) {
            hub.progressRequest("upgrade_buy", u.id);
            return true;
        }
        return swallow;
    }

    /**
     * Scrolls the permanent quests by one row per event, only over the list panel; a positive
     * amount moves up. The result tells the caller whether the event was used.
     */
    boolean mouseScrolled(HordeMenuState state, int tab, int mx, int my, double amount) {
        var p = state.progress;
        if (tab != MISSIONS || missionView != PERMANENT || !permanentOn(p)) return false;
        if (!HordeGui.inside(mx, my, LEFT, BODY, LIST_W, HEIGHT - 31)) return false;
        questScroll = Math.max(0, Math.min(maxQuestScroll(p), questScroll + (amount > 0 ? -1 : amount < 0 ? 1 : 0)));
        return true;
    }

    /**
     * All local navigation feedback shares this one sound.
     */
    private static void sound() {
        TrainerGuiSounds.play("navigation.top");
    }

    // ------------------------------------------------------------------
    // Text
    // ------------------------------------------------------------------

    private static class_2561 missionName(String id) {
        return class_2561.method_48321("screen.ralrovio.horde.mission.name." + id, id);
    }

    private static class_2561 questName(String id) {
        return class_2561.method_48321("screen.ralrovio.horde.permanent.name." + id, id);
    }

    // The key gains ".all", ".long" and ".zone" suffixes as needed; a missing refined key falls back
    // to the plain sentence.
    private static class_2561 describe(HordeProgressState.Quest quest) {
        // Keys build up from the base: "permanent.type.runs" with minutes 10 and zone "z" becomes
        // "permanent.type.runs.long.zone" with arguments (goal, 10, zone name). A "maps" quest
        // never takes the zone suffix.
        String base = "permanent.type." + quest.type;
        String key = base + (quest.all ? ".all" : "");
        boolean timed = quest.minutes > 0
            && ("runs".equals(quest.type) || "maps".equals(quest.type) || "partners".equals(quest.type));
        class_2561 zone = quest.zone.isEmpty() || "maps".equals(quest.type) ? null : HordeGuide.zoneName(quest.zone);
        if (timed) key += ".long";
        if (zone != null) key += ".zone";

        // Survive goals are in seconds and shown in minutes, e.g. 1800 becomes 30.
        Object number = "survive".equals(quest.type) ? number(quest.goal / 60) : number(quest.goal);
        // A plain goal of one uses the singular sentence when it exists.
        if (!timed && zone == null && !quest.all && quest.goal == 1
            && class_1074.method_4663("screen.ralrovio.horde." + base + ".one"))
            return HordeGui.t(base + ".one");
        List<Object> args = new ArrayList<>(List.of(number));
        if (timed) args.add(quest.minutes);
        if (zone != null) args.add(zone);
        // If the refined key fails the check, only the base sentence with the number is used,
        // dropping the minutes and zone arguments.
        if (!class_1074.method_4663("screen.ralrovio.horde." + key)) return HordeGui.t(base, number);
        return HordeGui.t(key, args.toArray());
    }

    private static class_2561 progressText(HordeProgressState.Quest quest) {
        // Survive quests show clock times; all others show plain counts such as "3 / 10".
        if ("survive".equals(quest.type)) return class_2561.method_43470(clock(quest.progress) + " / " + clock(quest.goal));
        return class_2561.method_43470(number(quest.progress) + " / " + number(quest.goal));
    }

    /**
     * A quest's own icon wins; otherwise the type picks one. Ids without a colon, such as
     * "stardust", are drawn by icon() as upgrade icons, not items.
     */
    private static String questIcon(HordeProgressState.Quest quest) {
        if (!quest.icon.isEmpty()) return quest.icon;
        return switch (quest.type) {
            case "survive" -> "minecraft:clock";
            case "runs" -> "minecraft:compass";
            case "kills" -> "minecraft:iron_sword";
            case "maps" -> "minecraft:filled_map";
            case "partners" -> "cobblemon:poke_ball";
            case "bosses" -> "minecraft:wither_skeleton_skull";
            case "stardust" -> "stardust";
            case "missions" -> "minecraft:writable_book";
            case "chests" -> "minecraft:chest";
            case "coop" -> "cobblemon:friend_ball";
            case "revives" -> "cobblemon:revive";
            case "altars" -> "minecraft:beacon";
            case "shrines" -> "minecraft:respawn_anchor";
            case "shop" -> "minecraft:emerald";
            case "tutor" -> "minecraft:book";
            default -> "minecraft:paper";
        };
    }

    private static class_2561 upgradeName(String id) {
        return class_2561.method_48321("screen.ralrovio.horde.upgrade." + id, id);
    }

    private static class_2561 upgradeDescription(HordeProgressState.Upgrade upgrade) {
        String key = "screen.ralrovio.horde.upgrade." + upgrade.id + ".desc";
        // Falls back to the generic per-level line when the upgrade has no description key.
        return class_1074.method_4663(key) ? class_2561.method_43471(key)
            : HordeGui.t("shop.per_level", stat(upgrade.stat, upgrade.value));
    }

    private class_2561 bagName(String id, String icon) {
        // The item's display name, taken from the cached stack, serves as the second argument to
        // the bag name text.
        var fallback = stack(icon).method_7964().getString();
        return class_2561.method_48321("screen.ralrovio.horde.bag." + id, fallback);
    }

    private static int tierColor(int tier) {
        // Three colour bands: tier 3 and above, tier 2, and everything else including 0 and
        // negative tiers.
        return tier >= 3 ? -1351070 : tier == 2 ? -10035731 : -7679446;
    }

    private static class_2561 describe(HordeProgressState.Mission mission) {
        // Survive and minutes goals are seconds and are shown in minutes. Runs missions default to
        // 3 minutes when none is set.
        Object n = "survive".equals(mission.type) || "minutes".equals(mission.type)
            ? number(mission.goal / 60) : number(mission.goal);
        class_2561 zone = mission.zone.isEmpty() ? null : HordeGuide.zoneName(mission.zone);
        String key = "mission.type." + mission.type + (zone == null ? "" : ".zone");
        return switch (mission.type) {
            case "kills_type" -> zone == null
                ? HordeGui.t(key, n, typeName(mission.moveType))
                : HordeGui.t(key, n, typeName(mission.moveType), zone);
            case "runs" -> zone == null
                ? HordeGui.t(key, n, mission.minutes > 0 ? mission.minutes : 3)
                : HordeGui.t(key, n, mission.minutes > 0 ? mission.minutes : 3, zone);
            default -> zone == null ? HordeGui.t(key, n) : HordeGui.t(key, n, zone);
        };
    }

    private static class_2561 typeName(String type) {
        return class_2561.method_48321("cobblemon.type." + type, type);
    }

    private static class_2561 progressText(HordeProgressState.Mission mission) {
        return switch (mission.type) {
            case "survive" -> class_2561.method_43470(clock(mission.progress) + " / " + clock(mission.goal));
            // Minutes missions count seconds but show whole minutes, so 150 seconds of progress
            // read as 2.
            case "minutes" -> HordeGui.t("mission.minutes_progress", number(mission.progress / 60), number(mission.goal / 60));
            default -> class_2561.method_43470(number(mission.progress) + " / " + number(mission.goal));
        };
    }

    private static String clock(long seconds) {
        // 3725 seconds read "1:02:05", and 125 read "02:05"; Locale.ROOT keeps the digits ASCII.
        return seconds >= 3600
            ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
            : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // Fractional stats are shown as percentages.
    private static class_2561 stat(String stat, float value) {
        // Listed stats are fractions shown as percentages, e.g. 0.05 becomes 5; all other stats
        // show the raw value.
        boolean share = switch (stat) {
            case "damage", "cooldown", "area", "pickup", "xp", "crit", "speed", "stardust" -> true;
            default -> false;
        };
        return HordeGui.t("stat." + stat, decimal(share ? value * 100 : value));
    }

    private class_2561 bagEffect(HordeProgressState.Item item) {
        // Only xp, stardust and damage effects are scaled by 100; other effects show the raw
        // value.
        boolean share = "xp".equals(item.effect) || "stardust".equals(item.effect) || "damage".equals(item.effect);
        return HordeGui.t("bag.effect." + item.effect, decimal(share ? item.value * 100f : item.value));
    }

    private String chestIcon(HordeProgressState p, String id) {
        // A chest item id not found in the bag gets a barrier icon.
        var item = find(p, id);
        return item == null ? "minecraft:barrier" : item.icon;
    }

    private static String missionIcon(HordeProgressState.Mission mission) {
        // Move names without a colon, like "ember", go through icon() to the upgrade icon path; a
        // kills_type mission with an unlisted type uses "swift".
        return switch (mission.type) {
            case "survive", "minutes" -> "minecraft:clock";
            case "runs" -> "minecraft:compass";
            case "kills" -> "minecraft:iron_sword";
            case "kills_run" -> "minecraft:diamond_sword";
            case "kills_type" -> switch (mission.moveType) {
                case "fire" -> "ember";
                case "water" -> "water_gun";
                case "grass" -> "razor_leaf";
                case "electric" -> "thunder_shock";
                case "ghost" -> "shadow_ball";
                case "ground" -> "earthquake";
                case "ice" -> "icy_wind";
                case "poison" -> "sludge_bomb";
                case "rock" -> "rock_slide";
                case "steel" -> "iron_tail";
                case "psychic" -> "psychic";
                case "fairy" -> "dazzling_gleam";
                case "bug" -> "x_scissor";
                case "flying" -> "wing_attack";
                case "fighting" -> "karate_chop";
                case "dragon" -> "dragon_claw";
                case "dark" -> "bite";
                default -> "swift";
            };
            case "elites" -> "cobblemon:x_attack";
            case "bosses" -> "minecraft:wither_skeleton_skull";
            case "catches" -> "cobblemon:poke_ball";
            case "chests" -> "minecraft:chest";
            case "level" -> "cobblemon:rare_candy";
            case "evolve" -> "cobblemon:thunder_stone";
            case "move_evolve" -> "moonblast";
            case "damage" -> "protein";
            case "ultimates" -> "hyper_beam";
            default -> "minecraft:paper";
        };
    }

    // The time left until the reset, in days, hours or minutes (at least one).
    private static class_2561 duration(long until) {
        // 1500 minutes read 1 day 1 hour, and 90 read 1 hour 30. A past deadline clamps to 0 and
        // is shown as 1 minute.
        long minutes = Math.max(0L, (until - System.currentTimeMillis()) / 60000L);
        if (minutes >= 1440) return HordeGui.t("duration.days", minutes / 1440, minutes / 60 % 24);
        if (minutes >= 60) return HordeGui.t("duration.hours", minutes / 60, minutes % 60);
        return HordeGui.t("duration.minutes", Math.max(1L, minutes));
    }

    private static Locale locale() {
        // A game language code "en_us" becomes Locale.of("en", "US"); a code without an underscore
        // is parsed as a language tag.
        String code = class_310.method_1551().method_1526().method_4669();
        int split = code.indexOf('_');
        return split < 0 ? Locale.forLanguageTag(code) : Locale.of(code.substring(0, split), code.substring(split + 1).toUpperCase(Locale.ROOT));
    }

    private static String number(long value) {
        // Grouping uses the game language, and no-break spaces that some locales use for grouping
        // become ordinary spaces, so 12345 in French becomes "12 345".
        return NumberFormat.getIntegerInstance(locale()).format(value).replace('\u00A0', ' ').replace('\u202F', ' ');
    }

    private static String decimal(double value) {
        // At most two fraction digits and no grouping, e.g. 1234.567 becomes "1234.57" in English
        // and "1234,57" in French.
        var format = NumberFormat.getNumberInstance(locale());
        format.setMaximumFractionDigits(2);
        format.setGroupingUsed(false);
        return format.format(value);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static void panel(class_332 c, float x, float y, float w, float h) {
        // Body panel background; every view draws one or two of these before its content.
        HordeGui.nine(c, HordeGui.texture("ranked/ranked_background_rank.png"), x, y, w, h, 612, 257, 8, 0.5f, -1);
    }

    private static void slab(class_332 c, float x, float y, float w, float h, int tint) {
        // Card background used across all views, with a tint argument passed to the texture.
        HordeGui.nine(c, HordeGui.texture("pokepass/pokepass_slot_large.png"),
            x, y, w, h, 372, 49, 8, 8, 8, 8, 0.5f, tint);
    }

    // Green and red use the ranked button textures, blue and grey the popup ones.
    private static void button(class_332 c, String kind, boolean hover, Box box) {
        // The ranked and popup textures have different source sizes, so the border texture
        // dimensions follow the colour.
        boolean ranked = "green".equals(kind) || "red".equals(kind);
        String path = switch (kind) {
            case "green" -> hover ? "ranked/button_ranked_play_hover.png" : "ranked/button_ranked_play.png";
            case "red" -> hover ? "ranked/button_ranked_cancel_hover.png" : "ranked/button_ranked_cancel.png";
            case "blue" -> "ranked_recompenses/popup/popup_button.png";
            default -> "ranked_recompenses/popup/popup_button_disabled.png";
        };
        HordeGui.nine(c, HordeGui.texture(path), box.x(), box.y(), box.w(), box.h(),
            ranked ? 604 : 198, ranked ? 101 : 52, 16, 0.5f, -1);
        // The blue button has no hover texture, so it gets a light wash.
        if (hover && "blue".equals(kind))
            rect(c, box.x() + 2, box.y() + 2, box.w() - 4, box.h() - 4, 0x22FFFFFF);
    }

    private static void buttonText(class_332 c, class_2561 text, Box box, float scale, int color) {
        // Centres an 8 * scale tall line in the box, with 4 px side padding and a half-pixel nudge
        // down.
        HordeGui.center(c, text, box.x() + 4, box.y() + (box.h() - 8 * scale) / 2 + 0.5f, box.w() - 8, scale, color);
    }

    // The word and the cost with its stardust icon, centred as one group; shrinks to fit the button.
    private static void buyLabel(class_332 c, class_2561 word, int cost, Box box, float scale, int color) {
        // The group is word + 8 gap + icon (9 * scale + 3) + 3 gap + amount. When that is wider
        // than the box minus 8, the scale shrinks in proportion, e.g. 150 px in a 130 px button
        // becomes scale * 122 / 150.
        class_2561 amount = class_2561.method_43470(number(cost));
        float total = (HordeGui.font().method_27525(word) + HordeGui.font().method_27525(amount)) * scale
            + 8 + 9 * scale + 3 + 3;
        if (total > box.w() - 8) scale *= (box.w() - 8) / total;
        float icon = 9 * scale + 3;
        float wordW = HordeGui.font().method_27525(word) * scale + 8;
        total = wordW + icon + 3 + HordeGui.font().method_27525(amount) * scale;
        float left = box.x() + (box.w() - total) / 2;
        float ty = box.y() + (box.h() - 8 * scale) / 2 + 0.5f;
        HordeGui.label(c, word, left, ty, scale, color);
        stardust(c, left + wordW, box.y() + (box.h() - icon) / 2, icon);
        HordeGui.label(c, amount, left + wordW + icon + 3, ty, scale, color);
    }

    static void stardust(class_332 c, float x, float y, float size) {
        // Draws the whole 32 x 32 stardust texture at the requested size; it is also used by other
        // classes, being package-visible.
        HordeGui.sprite(c, HordeGui.iconTexture("stardust"), x, y, size, size, 0, 0, 32, 32, 32, 32, -1);
    }

    // Namespaced ids are items; anything else is an upgrade icon.
    private void icon(class_332 c, String icon, float x, float y, float size) {
        // A null icon goes to the upgrade icon path, not to an item.
        if (icon != null && icon.contains(":")) HordeGui.item(c, stack(icon), x, y, size);
        else HordeGui.upgradeIcon(c, icon, x, y, size);
    }

    // Cached stacks; unknown or invalid ids fall back to paper.
    private class_1799 stack(String id) {
        // Fallbacks are cached too, so a bad id is parsed only once. An id that fails to parse is
        // turned into class_1802.field_8162 first, so it and a registry lookup that returns that
        // item share the same paper fallback.
        return stacks.computeIfAbsent(id == null ? "" : id, key -> {
            class_2960 identifier = class_2960.method_12829(key);
            var item = identifier == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(identifier);
            return new class_1799(item == class_1802.field_8162 ? class_1802.field_8077 : item);
        });
    }

    private static void rect(class_332 c, float x, float y, float w, float h, int colour) {
        // Draws a 1 x 1 fill at the origin after translating by (x, y) and scaling by (w, h), so
        // float positions and sizes work. The calls around it restore the transform afterwards.
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0f);
        c.method_51448().method_22905(w, h, 1f);
        c.method_25294(0, 0, 1, 1, colour);
        c.method_51448().method_22909();
    }

    private static void bar(class_332 c, float x, float y, float w, float h, float fraction) {
        // Layers an outer frame, an inner fill and a top highlight line, then the fill art. The
        // filled width is rounded, e.g. w 100 with fraction 0.333 fills round(98 * 0.333) = 33 px,
        // and fractions outside 0 to 1 are clamped.
        rect(c, x, y, w, h, -13684945);
        rect(c, x + 1, y + 1, w - 2, h - 2, -10000537);
        rect(c, x + 1, y + 1, w - 2, 1f, -7500403);
        float filled = Math.round((w - 2) * Math.max(0, Math.min(1, fraction)));
        if (filled > 0) HordeGui.art(c, "ranked/xp.png", x + 1, y + 1, filled, h - 2);
    }

    // A count badge in the slot's bottom-right corner, drawn above the item.
    private static void badge(class_332 c, String text, float right, float bottom) {
        float scale = 0.85f;
        // The text is drawn at scale 0.85 and its background is 3 px wider; the z shift of 200 and
        // its reset are wrapped around both draws.
        float w = HordeGui.font().method_1727(text) * scale;
        c.method_51448().method_22903();
        c.method_51448().method_46416(0f, 0f, 200f);
        rect(c, right - w - 2, bottom - 8 * scale - 1.5f, w + 3, 8 * scale + 2, -870309843);
        HordeGui.label(c, class_2561.method_43470(text), right - w - 0.5f, bottom - 8 * scale - 0.5f, scale, -1);
        c.method_51448().method_22909();
    }

    // Wrapped text limited to max lines; returns the number of lines drawn.
    private static int lines(class_332 c, class_2561 text, float x, float y, float wrap, float scale, int colour, int max, float step) {
        // The wrap width is divided by the scale, so 184 px at scale 0.9 wraps at 204 unscaled
        // pixels, never below 1. Lines past max are dropped, not ellipsised.
        var wrapped = HordeGui.font().method_1728(text, Math.max(1, (int) (wrap / scale)));
        int shown = Math.min(max, wrapped.size());
        for (int i = 0; i < shown; i++) {
            c.method_51448().method_22903();
            c.method_51448().method_46416(x, y + i * step, 0f);
            c.method_51448().method_22905(scale, scale, 1f);
            c.method_51430(HordeGui.font(), wrapped.get(i), 0, 0, colour, false);
            c.method_51448().method_22909();
        }
        return shown;
    }
}
