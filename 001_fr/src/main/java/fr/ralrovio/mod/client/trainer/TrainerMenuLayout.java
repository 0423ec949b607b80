/*
 * Holds the fixed geometry of a 740 by 440 trainer menu canvas: sizes and slot counts for a row of
 * top tabs and a column of side tabs, the ordered side-navigation and profile sub-tab entries with
 * their translated labels and icons, and the pixel position of each tab slot. The side column
 * drops the guilds entry when GuildUiIntegration reports it is not registered, so every later side
 * tab moves up one slot. guiScale turns the window size and Minecraft's GUI scale into the factor
 * used to draw the canvas.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class TrainerMenuLayout {
    public static final int BASE_WIDTH = 740;
    public static final int BASE_HEIGHT = 440;

    public static final int TOP_TAB_WIDTH = 104;
    public static final int TOP_TAB_HEIGHT = 26;
    public static final int TOP_TAB_SLOTS = 7;
    public static final int SIDE_TAB_X = 8;
    public static final int SIDE_TAB_SIZE = 40;
    public static final int SIDE_TAB_ICON_SIZE = 32;
    public static final int SIDE_TAB_ICON_TEXTURE_SIZE = 32;
    public static final int SIDE_GUILD_ICON_WIDTH = 24;
    public static final int SIDE_GUILD_ICON_HEIGHT = 25;
    public static final int SIDE_GUILD_ICON_TEXTURE_WIDTH = 40;
    public static final int SIDE_GUILD_ICON_TEXTURE_HEIGHT = 42;
    public static final int SIDE_TAB_SLOTS = 8;

    /**
     * Size the canvas is meant to occupy at the target GUI scale; guiScale divides it by
     * BASE_WIDTH and BASE_HEIGHT.
     */
    private static final int REFERENCE_WIDTH = 690;
    private static final int REFERENCE_HEIGHT = 414;
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2D;

    private static final class_2960 SIDE_ICON_PROFILE = texture("profile.png");
    private static final class_2960 SIDE_ICON_NAVIGATION = texture("navigation.png");
    private static final class_2960 SIDE_ICON_QUESTS = texture("quests.png");
    private static final class_2960 SIDE_ICON_GUILD = texture("guilde.png");
    private static final class_2960 SIDE_ICON_WARPS = texture("warps.png");
    private static final class_2960 SIDE_ICON_GTS = texture("gts.png");
    private static final class_2960 SIDE_ICON_BOUTIQUE = RalrovioCommon.getIdentifier("textures/item/gift.png");

    /**
     * The order here is the top-to-bottom order of the side column. Each entry's list index feeds
     * sideTabY, and its page string is the key that other code matches, for example as "nav." plus
     * the page.
     */
    private static final List<SideNavEntry> SIDE_TABS = List.of(
        new SideNavEntry("profile", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile"), SIDE_ICON_PROFILE),
        new SideNavEntry("navigation", class_2561.method_43471("screen.ralrovio.navigation.title"), SIDE_ICON_NAVIGATION),
        new SideNavEntry("quests", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.quests"), SIDE_ICON_QUESTS),
        new SideNavEntry("guilds", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.guilds"), SIDE_ICON_GUILD),
        new SideNavEntry("warps", class_2561.method_43471("screen.ralrovio.player_warps.title"), SIDE_ICON_WARPS),
        new SideNavEntry("gts", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.gts"), SIDE_ICON_GTS),
        new SideNavEntry("boutique", class_2561.method_43471("screen.ralrovio.boutique.tab"), SIDE_ICON_BOUTIQUE),
        new SideNavEntry("ranked", class_2561.method_43471("screen.ralrovio.ranked.title"), texture("ranked.png"))
    );
    /**
     * Built once from SIDE_TABS, leaving seven entries in the same order.
     */
    private static final List<SideNavEntry> SIDE_TABS_WITHOUT_GUILDS = SIDE_TABS.stream()
        .filter(tab -> !"guilds".equals(tab.page()))
        .toList();

    private static final List<TopNavEntry> PROFILE_TABS = List.of(
        new TopNavEntry("profile", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile")),
        new TopNavEntry("skills", class_2561.method_43471("screen.ralrovio.trainer_hub.talents")),
        new TopNavEntry("ranks", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.ranks")),
        new TopNavEntry("kits", class_2561.method_43471("screen.ralrovio.kits.title")),
        new TopNavEntry("tags", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.tags"))
    );

    private TrainerMenuLayout() {
    }

    public static List<SideNavEntry> allSideTabs() {
        return SIDE_TABS;
    }

    public static List<TopNavEntry> profileTabs() {
        return PROFILE_TABS;
    }

    /**
     * Maps a slot index to its left edge: 0 gives 80, 1 gives 162, and the last of the seven
     * slots, 6, gives 572.
     */
    public static int topTabX(int index) {
        return 80 + index * 82;
    }

    /**
     * The two lists give different indexes to the tabs after guilds, so a tab's y position depends
     * on whether the guild UI is registered at call time.
     */
    public static List<SideNavEntry> visibleSideTabs() {
        return GuildUiIntegration.isRegistered() ? SIDE_TABS : SIDE_TABS_WITHOUT_GUILDS;
    }

    /**
     * Maps a slot index to its top edge with a 48 pixel pitch, leaving an 8 pixel gap between 40
     * pixel tabs: 0 gives 42, and slot 7 gives 378, ending at 418 inside the 440 canvas.
     */
    public static int sideTabY(int index) {
        return 42 + index * 48;
    }

    /** Computes the menu scale from the reference size and Minecraft's GUI scale, capped so the canvas fits the window. */
    public static double guiScale(int windowWidth, int windowHeight, int fixedHeight, double minecraftGuiScale) {
        // Eight pixels are kept free, and the max with 1 stops a tiny window from producing a zero
        // or negative size.
        double fittingWidth = Math.max(1, windowWidth - 8);
        double fittingHeight = Math.max(1, windowHeight - 8);
        // Taking the smaller ratio keeps the aspect: 690/740 is about 0.932 and 414/440 about
        // 0.941, so 0.932 is used.
        double referenceScale = Math.min((double) REFERENCE_WIDTH / BASE_WIDTH, (double) REFERENCE_HEIGHT / BASE_HEIGHT);
        double maximumFixedScale = Math.min(fittingWidth / BASE_WIDTH, fittingHeight / fixedHeight);
        // At GUI scale 2 this gives 0.932, at scale 4 half that, and scales below 1 count as 1.
        // For a 480 by 270 window with fixedHeight 440, the cap min(472/740, 262/440) is about
        // 0.595, and the cap wins.
        return Math.min(referenceScale * TARGET_MINECRAFT_GUI_SCALE / Math.max(1D, minecraftGuiScale), maximumFixedScale);
    }

    /**
     * Resolves a file name under the trainer side-icon folder. Only the boutique icon comes from
     * another path.
     */
    private static class_2960 texture(String name) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/global/side_icons/" + name);
    }

    public record SideNavEntry(String page, class_2561 label, class_2960 icon) {
    }

    public record TopNavEntry(String page, class_2561 label) {
    }
}
