/*
 * Holds the trainer menu's fixed geometry and tab lists, and turns a tab index or a screen size
 * into a position or a scale. The side rail shows nine page entries but drops the guilds entry
 * whenever GuildUiIntegration reports no registration. visibleSideTabs, sideTabY and sideTabIndex
 * all read that same filtered list, so an index means the same tab in each of them. guiScale picks
 * a scale that keeps the BASE_WIDTH layout at a fixed on-screen sharpness for the current GUI
 * density, and shrinks it only as far as needed when the window is too small.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class TrainerMenuLayout {
    public static final int BASE_WIDTH = 740;
    /**
     * Together with REFERENCE_HEIGHT this is the size the menu should occupy at the target GUI
     * scale; guiScale derives min(690 / 740, 414 / 440) ≈ 0.932 from the pair.
     */
    private static final int REFERENCE_WIDTH = 690;
    private static final int REFERENCE_HEIGHT = 414;
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0;
    public static final int BASE_HEIGHT = 440;
    public static final int TOP_TAB_WIDTH = 104;
    public static final int TOP_TAB_HEIGHT = 26;
    public static final int TOP_TAB_SLOTS = 7;
    public static final int SIDE_TAB_X = 8;
    public static final int SIDE_TAB_SIZE = 40;
    public static final int SIDE_TAB_ICON_SIZE = 32;
    public static final int SIDE_TAB_ICON_TEXTURE_SIZE = 64;
    /**
     * There is one slot fewer than the nine SIDE_TABS entries, so while guilds are visible
     * sideTabY switches to its compressed spacing.
     */
    public static final int SIDE_TAB_SLOTS = 8;
    private static final int SIDE_RAIL_TOP = 32;
    private static final int SIDE_RAIL_BOTTOM = 430;
    private static final int SIDE_RAIL_MARGIN = 7;
    public static final int NAVIGATION_TOP_TABS = 2;
    private static final class_2960 SIDE_ICON_PROFILE = texture("profile_icon.png");
    private static final class_2960 SIDE_ICON_NAVIGATION = texture("navigation.png");
    private static final class_2960 SIDE_ICON_QUESTS = texture("quests_icon.png");
    private static final class_2960 SIDE_ICON_GUILD = texture("guilde.png");
    private static final class_2960 SIDE_ICON_PLANNING = texture("planning.png");
    private static final class_2960 SIDE_ICON_GTS = texture("gts.png");
    private static final class_2960 SIDE_ICON_BOUTIQUE = texture("boutique.png");
    private static final class_2960 SIDE_ICON_RANKED = texture("ranked.png");
    private static final class_2960 SIDE_ICON_HORDE = texture("horde.png");
    /**
     * The list order is the display order from top to bottom, and each page string is the id that
     * sideTabIndex compares against.
     */
    private static final List<SideNavEntry> SIDE_TABS = List.of(
        new SideNavEntry("profile", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile"), SIDE_ICON_PROFILE),
        new SideNavEntry("navigation", class_2561.method_43471("screen.ralrovio.navigation.title"), SIDE_ICON_NAVIGATION),
        new SideNavEntry("quests", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.quests"), SIDE_ICON_QUESTS),
        new SideNavEntry("guilds", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.guilds"), SIDE_ICON_GUILD),
        new SideNavEntry("planning", class_2561.method_43471("screen.ralrovio.planning.title"), SIDE_ICON_PLANNING),
        new SideNavEntry("gts", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.gts"), SIDE_ICON_GTS),
        new SideNavEntry("boutique", class_2561.method_43471("screen.ralrovio.boutique.tab"), SIDE_ICON_BOUTIQUE),
        new SideNavEntry("ranked", class_2561.method_43471("screen.ralrovio.ranked.title"), SIDE_ICON_RANKED),
        new SideNavEntry("horde", class_2561.method_43471("screen.ralrovio.horde.title"), SIDE_ICON_HORDE)
    );
    /**
     * This list is built once at class load; only the choice between the two lists is made again
     * on each call.
     */
    private static final List<SideNavEntry> SIDE_TABS_WITHOUT_GUILDS = SIDE_TABS.stream()
        .filter(tab -> !"guilds".equals(tab.page()))
        .toList();
    /**
     * The seven entries fill the seven TOP_TAB_SLOTS.
     */
    private static final List<TopNavEntry> PROFILE_TABS = List.of(
        new TopNavEntry("profile", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile")),
        new TopNavEntry("skills", class_2561.method_43471("screen.ralrovio.trainer_hub.talents")),
        new TopNavEntry("ranks", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.ranks")),
        new TopNavEntry("kits", class_2561.method_43471("screen.ralrovio.kits.title")),
        new TopNavEntry("tags", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.tags")),
        new TopNavEntry("pokepass", class_2561.method_43471("screen.ralrovio.pokepass.tab.pass")),
        new TopNavEntry("settings", class_2561.method_43471("screen.ralrovio.settings.tab"))
    );

    private TrainerMenuLayout() {
    }

    public static List<SideNavEntry> allSideTabs() {
        return SIDE_TABS;
    }

    public static List<TopNavEntry> profileTabs() {
        return PROFILE_TABS;
    }

    public static int topTabX(int index) {
        // The step of 82 is smaller than TOP_TAB_WIDTH (104), so neighbouring tabs overlap by 22;
        // index 0 sits at 80 and index 6 at 572.
        return 80 + index * 82;
    }

    /** Hides the guilds tab when the guild integration is not registered. */
    public static List<SideNavEntry> visibleSideTabs() {
        return GuildUiIntegration.isRegistered() ? SIDE_TABS : SIDE_TABS_WITHOUT_GUILDS;
    }

    /** Centres the visible side tabs vertically on the rail between SIDE_RAIL_TOP and SIDE_RAIL_BOTTOM. */
    public static int sideTabY(int index) {
        // The count follows guild registration, so every tab position moves when that registration
        // changes.
        int count = visibleSideTabs().size();
        int railHeight = SIDE_RAIL_BOTTOM - SIDE_RAIL_TOP;
        // Up to eight tabs use a fixed step of 48. With more tabs, the step is chosen so the first
        // and last tabs sit SIDE_RAIL_MARGIN inside the rail, but it never drops below 42. In that
        // branch count - 1 is at least 8, so the division cannot be by zero.
        int spacing = count <= SIDE_TAB_SLOTS
            ? 48
            : Math.max(42, (railHeight - SIDE_RAIL_MARGIN * 2 - SIDE_TAB_SIZE) / (count - 1));
        int totalHeight = SIDE_TAB_SIZE + spacing * (count - 1);
        // For nine tabs the step is (398 - 14 - 40) / 8 = 43, the total is 40 + 43 * 8 = 384 and
        // the offset is (398 - 384) / 2 = 7, so tab 0 lands at 39 and tab 8 at 383. For eight tabs
        // the total is 376 and the offset 11, so tab 0 lands at 43.
        return SIDE_RAIL_TOP + (railHeight - totalHeight) / 2 + index * spacing;
    }

    /** Returns the index of the visible side tab hosting the page ("warps" is hosted by navigation), or -1. */
    public static int sideTabIndex(String pageId) {
        // The result indexes the visible list, so "planning" is 4 with guilds shown and 3 without,
        // and "guilds" yields -1 while unregistered.
        String sidebarId = "warps".equals(pageId) ? "navigation" : pageId;
        List<SideNavEntry> tabs = visibleSideTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).page().equals(sidebarId)) {
                return i;
            }
        }
        return -1;
    }

    public static double guiScale(int screenWidth, int screenHeight, int fixedHeight, double effectiveGuiDensity) {
        // Eight units are kept free on each axis, and the floor of 1 keeps tiny windows from
        // giving zero or negative room.
        double usableWidth = Math.max(1, screenWidth - 8);
        // The height limit divides by the caller's fixedHeight rather than BASE_HEIGHT.
        double usableHeight = Math.max(1, screenHeight - 8);
        double referenceScaleForSharpness = Math.min((double) REFERENCE_WIDTH / BASE_WIDTH,
            (double) REFERENCE_HEIGHT / BASE_HEIGHT);
        // Dividing by the density, floored at 1, keeps the on-screen size constant: density 2
        // gives 0.932 and density 4 gives 0.466. On a 600-wide screen at density 2, the width
        // limit of 592 / 740 = 0.8 wins.
        double densityNeutralScale = referenceScaleForSharpness * TARGET_MINECRAFT_GUI_SCALE
            / Math.max(1.0D, effectiveGuiDensity);
        /* If the current viewport is too small for the target scale, reduce the
         * scale as little as needed to fit instead of cropping the edges. */
        return Math.min(densityNeutralScale,
            Math.min(usableWidth / BASE_WIDTH, usableHeight / (double) fixedHeight));
    }

    private static class_2960 texture(String icon) {
        // The icon file name is appended under this folder and resolved through
        // RalrovioCommon.getIdentifier.
        return RalrovioCommon.getIdentifier("textures/gui/trainer/global/side_icons/" + icon);
    }

    /**
     * page is the id that sideTabIndex matches; label and icon are what the rail draws.
     */
    public record SideNavEntry(String page, class_2561 label, class_2960 icon) {
    }

    public record TopNavEntry(String page, class_2561 label) {
    }
}
