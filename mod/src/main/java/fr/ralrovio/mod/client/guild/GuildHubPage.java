/*
 * Renders the guild page inside a TrainerHubScreen and turns clicks, scrolls and typing into guild
 * commands. Each render rebuilds the hits list of clickable rectangles, plus at most one scrollbar
 * and one map area, and mouseClicked tests those against the frame just drawn, latest hit first.
 * Guild data is read from GuildUiIntegration.bridge(), and every action goes out as a command
 * string through command() or bridge().execute. Membership, showViewedGuild, section and
 * discoveryMode pick the view; a modal and then a confirmation are drawn over it, each replacing
 * the hits. Typed text per Field sits in drafts, and close() frees the terrain texture and caches.
 */
package fr.ralrovio.mod.client.guild;

import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_638;
import net.minecraft.class_8685;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_1923;
import fr.ralrovio.mod.common.RalrovioCommon;
import java.util.Comparator;
import net.minecraft.class_1011;
import net.minecraft.class_1163;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_327;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3620;
import net.minecraft.class_5253;
import net.minecraft.class_5481;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.class_1068;
import net.minecraft.class_156;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import java.math.BigDecimal;
import java.time.Instant;

/**
 * One instance serves its owner screen across visits. open() prepares a visit, render() has to run
 * before the input handlers because they act on the hits, scrollbar and mapHit it records, and
 * close() releases the client resources that rendering created.
 */
public final class GuildHubPage {
    /**
     * The declaration order is the tab order: ordinals are the tab indexes used by tabLabel,
     * selectTab, isTabSelected, isTabEnabled and open(initialTab). guideTarget and
     * canViewerAccessNewFeature map their own tab names onto these same positions, so reordering
     * constants moves every one of them.
     */
    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"),
        MEMBERS("screen.ralrovio.guilds.tab.members"),
        TERRITORY("screen.ralrovio.guilds.tab.territories"),
        PERMISSIONS("screen.ralrovio.guilds.tab.permissions"),
        GUILDS("screen.ralrovio.guilds.tab.guilds"),
        JOURNAL("screen.ralrovio.guilds.tab.journal");
        private final String translationKey;
        Section(String translationKey) { this.translationKey = translationKey; }
    }
    /**
     * Chooses the screen for a player without a guild: LANDING shows both choices, JOIN lists
     * pending invitations, and CREATE shows the name input. showDiscovery switches between them
     * and keyPressed returns to LANDING from the other two.
     */
    private enum DiscoveryMode { LANDING, JOIN, CREATE }
    /**
     * At most one popup is open at a time, and NONE means none. renderModal picks the drawer from
     * this value; PROMOTE, DEMOTE, TRANSFER and KICK share one drawer that reads the member
     * through selectedMember.
     */
    private enum Modal { NONE, IDENTITY, DESCRIPTION, MOTD, PROMOTE, DEMOTE, TRANSFER, KICK, CLAIM_STORE }
    /**
     * Decides what the left side of the permissions tab edits: a role, including the VISITORS and
     * ALLIES entries added after the real roles, one member's explicit overrides, or the territory
     * permissions granted to another guild (RELATION).
     */
    private enum PermissionTarget { ROLES, MEMBERS, RELATION }
    /**
     * Identifies each text input. Its maxLength is the most characters charTyped will append;
     * further characters are still consumed but dropped. NONE means no input has focus, so typing
     * goes nowhere.
     */
    private enum Field {
        NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160);
        private final int maxLength;
        Field(int maxLength) { this.maxLength = maxLength; }
    }
    /**
     * A clickable rectangle recorded during render. Disabled hits are still recorded so the
     * feature registry sees every control, but mouseClicked skips them. The label names the
     * control in registerNewFeatureControls, which uses a numbered fallback name when the label
     * string is blank.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        /**
         * Convenience form for controls without a text label, such as list rows and icon buttons;
         * registerNewFeatureControls gives these the numbered fallback name whenever the label
         * from class_2561.method_43473() reads as blank.
         */
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }
        /**
         * Uses inside(), so the left and top edges belong to the hit and the right and bottom
         * edges do not; adjacent rectangles never both claim the same pixel.
         */
        private boolean contains(double mouseX, double mouseY) { return inside(mouseX, mouseY, x, y, width, height); }
    }
    /**
     * Remembers one registered control and its parent tab id from the last render, so
     * registerNewFeatureHierarchy can repeat the ancestry registration without drawing again.
     */
    private record NewFeatureAncestry(String featureId, String parentFeatureId) { }
    /**
     * Geometry of the last scrollbar drawn; maxScroll is total minus visible rows. The track is
     * drawn 7 px wide, while the hit area starts 2 px further left and spans 11 px, leaving a 2 px
     * margin on each side for easier grabbing.
     */
    private record Scrollbar(int x, int trackY, int trackHeight, int thumbY, int thumbHeight, int maxScroll) {
        private boolean containsTrack(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, trackY, 11, trackHeight);
        }
        private boolean containsThumb(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, thumbY, 11, thumbHeight);
        }
    }
    /**
     * The map surface and the chunk at its centre. mouseClicked turns a pixel into a chunk with 32
     * px per tile and an offset of 5, matching the column and row loop in renderTerritory.
     */
    private record MapHit(int x, int y, int width, int height, int centerX, int centerZ) {
        private boolean contains(double mouseX, double mouseY) { return inside(mouseX, mouseY, x, y, width, height); }
    }
    /**
     * Period between background refreshes. open() uses this constant, while render() and command()
     * schedule their next refresh with the same 15 000 ms value written inline.
     */
    private static final long REFRESH_INTERVAL_MS = 15_000L;
    /**
     * Delay after a failed skin fetch before skinTexturesFor tries that player again; the method
     * writes the same 60 000 ms value inline.
     */
    private static final long SKIN_RETRY_INTERVAL_MS = 60_000L;

    /**
     * Bounds of the whole page: x 88 to 702 and y 50 to 414. The same numbers recur as literals in
     * render, mouseClicked, guideTarget and renderSimpleTooltip, so moving the page means changing
     * all of them.
     */
    private static final int LEFT = 88;
    private static final int TOP = 50;
    private static final int WIDTH = 614;
    private static final int HEIGHT = 364;
    /**
     * Colours here and throughout are packed ARGB ints, written in signed decimal when the alpha
     * byte is high.
     */
    private static final int PANEL_ALT = -10790053;
    private static final int BORDER = -12895429;
    private static final int ACCENT = -11883969;
    private static final int DANGER = -6602174;
    private static final int TEXT = -723724;
    private static final int MUTED = -3026479;
    private static final int PRESENCE_ONLINE = -11151270;
    private static final int PRESENCE_AFK = -24277;
    private static final int PRESENCE_OFFLINE = -2076078;
    private static final int PRESENCE_BORDER = -14671840;
    /**
     * The claim map shows 11 by 10 chunks drawn as 32 px tiles, a 352 by 320 surface. Its terrain
     * texture stores one pixel per block, so 11 * 16 = 176 by 10 * 16 = 160 pixels, the sizes used
     * inline by the terrain code.
     */
    private static final int MAP_COLUMNS = 11;
    private static final int MAP_ROWS = 10;
    private static final int MAP_TILE_SIZE = 32;
    private static final int MAP_BLOCKS_PER_CHUNK = 16;
    private static final int MAP_TEXTURE_WIDTH = MAP_COLUMNS * MAP_BLOCKS_PER_CHUNK;
    private static final int MAP_TEXTURE_HEIGHT = MAP_ROWS * MAP_BLOCKS_PER_CHUNK;
    /**
     * Budget of chunks painted per updateTerrainTexture call, also written inline there; at 4 per
     * frame the 110 chunks of a fresh map take 28 frames.
     */
    private static final int TERRAIN_CHUNKS_PER_FRAME = 4;
    /**
     * Computed once when the class loads; the terrain builder walks this order so chunks near the
     * centre are painted before the corners.
     */
    private static final int[] TERRAIN_BUILD_ORDER = terrainBuildOrder();
    /**
     * RGB colours without alpha for claims of other guilds. claimColor picks one from a hash of
     * the lower-cased guild name, so a guild keeps the same colour every frame; renderMapTile adds
     * the alpha.
     */
    private static final int[] CLAIM_COLORS = {
        14969685, 13922240, 7311336, 5487047, 14719816, 10845160
    };
    private static final int BEVEL_LIGHT = -6908266;
    private static final int BEVEL_HIGHLIGHT = -3881788;
    private static final int BEVEL_SHADOW = -14079703;

    /**
     * texture() prefixes every path with textures/gui/trainer/ under the mod namespace, and
     * guildTexture adds guilds/ after that, so these paths are relative to those folders.
     */
    private static final class_2960 PAGE_PANEL =
        texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 BUTTON =
        texture("global/back/menu_button_back.png");
    private static final class_2960 BUTTON_HOVER =
        texture("global/back/menu_button_back_hover.png");
    private static final class_2960 BACK_BUTTON =
        texture("global/back/menu_button_back_icon.png");
    private static final class_2960 BACK_BUTTON_HOVER =
        texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 SCROLLBAR_TRACK =
        texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB =
        texture("global/pagination/menu_scroll_bar.png");

    /**
     * Panels of the INFO tab; renderGuildProfile reuses the same five backgrounds and slot so a
     * viewed guild looks like one's own overview.
     */
    private static final class_2960 OVERVIEW_INFO =
        guildTexture("guild/guild_background_infos.png");
    private static final class_2960 OVERVIEW_DESCRIPTION =
        guildTexture("guild/guild_background_desc.png");
    private static final class_2960 OVERVIEW_MEMBERS =
        guildTexture("guild/guild_background_membres.png");
    private static final class_2960 OVERVIEW_MOTD =
        guildTexture("guild/guild_background_motd.png");
    private static final class_2960 OVERVIEW_TERRITORIES =
        guildTexture("guild/guild_background_territoires.png");
    private static final class_2960 OVERVIEW_SLOT =
        guildTexture("guild/guild_slot_background.png");
    private static final class_2960 OVERVIEW_TOOLTIP =
        guildTexture("guild/tooltip.png");
    private static final class_2960 OVERVIEW_POSITIVE =
        guildTexture("guild/guild_button_positive.png");
    private static final class_2960 OVERVIEW_POSITIVE_HOVER =
        guildTexture("guild/guild_button_positive_hover.png");
    private static final class_2960 OVERVIEW_NEGATIVE =
        guildTexture("guild/guild_button_negative.png");
    private static final class_2960 OVERVIEW_NEGATIVE_HOVER =
        guildTexture("guild/guild_button_negative_hover.png");
    private static final class_2960 OVERVIEW_SMALL =
        guildTexture("guild/guild_small_button.png");
    private static final class_2960 OVERVIEW_SMALL_HOVER =
        guildTexture("guild/guild_small_button_hover.png");
    private static final class_2960 EDIT_ICON =
        guildTexture("guild/guild_button_modify.png");
    private static final class_2960 EDIT_ICON_HOVER =
        guildTexture("guild/guild_button_modify_hover.png");
    private static final class_2960 DISBAND_ICON =
        guildTexture("guild/guild_button_dissoudre.png");
    private static final class_2960 DISBAND_ICON_HOVER =
        guildTexture("guild/guild_button_dissoudre_hover.png");

    /**
     * Member-tab art. The slot textures come in a normal 675 by 108 size and a hover or active 683
     * by 116 size, which the row code draws 2 px larger on each side.
     */
    private static final class_2960 MEMBERS_LIST =
        guildTexture("guild_members/guild_member_members.png");
    private static final class_2960 MEMBERS_DETAILS =
        guildTexture("guild_members/guild_member_infos.png");
    private static final class_2960 MEMBER_SEARCH =
        guildTexture("guild_members/guild_member_search.png");
    private static final class_2960 MEMBER_SLOT =
        guildTexture("guild_members/guild_member_slot.png");
    private static final class_2960 MEMBER_SLOT_HOVER =
        guildTexture("guild_members/guild_member_slot_hover.png");
    private static final class_2960 MEMBER_SLOT_ACTIVE =
        guildTexture("guild_members/guild_member_slot_active.png");
    private static final class_2960 MEMBER_INFO_SLOT =
        guildTexture("guild_members/guild_member_infos_slot.png");
    private static final class_2960 MEMBER_POSITIVE =
        guildTexture("guild_members/guild_button_positive.png");
    private static final class_2960 MEMBER_POSITIVE_HOVER =
        guildTexture("guild_members/guild_button_positive_hover.png");
    private static final class_2960 MEMBER_NEGATIVE =
        guildTexture("guild_members/guild_button_negative.png");
    private static final class_2960 MEMBER_NEGATIVE_HOVER =
        guildTexture("guild_members/guild_button_negative_hover.png");
    private static final class_2960 MEMBER_IMPORTANT =
        guildTexture("guild_members/guild_button_important.png");
    private static final class_2960 MEMBER_IMPORTANT_HOVER =
        guildTexture("guild_members/guild_button_important_hover.png");
    private static final class_2960 MEMBER_SMALL =
        guildTexture("guild_members/guild_small_button.png");
    private static final class_2960 MEMBER_SMALL_HOVER =
        guildTexture("guild_members/guild_small_button_hover.png");
    private static final class_2960 MEMBER_MINUS =
        guildTexture("guild_members/guild_button_moins.png");
    private static final class_2960 MEMBER_MINUS_HOVER =
        guildTexture("guild_members/guild_button_moins_hover.png");
    /**
     * Directory art, shared by the GUILDS tab and the JOIN discovery list, which draw their rows
     * with identical geometry.
     */
    private static final class_2960 DIRECTORY_LIST =
        guildTexture("guild_guildes/guild_member_members.png");
    private static final class_2960 DIRECTORY_DETAILS =
        guildTexture("guild_guildes/guild_member_infos.png");
    private static final class_2960 DIRECTORY_SEARCH =
        guildTexture("guild_guildes/guild_member_search.png");
    private static final class_2960 DIRECTORY_SLOT =
        guildTexture("guild_guildes/guild_member_slot.png");
    private static final class_2960 DIRECTORY_SLOT_HOVER =
        guildTexture("guild_guildes/guild_member_slot_hover.png");
    private static final class_2960 DIRECTORY_SLOT_ACTIVE =
        guildTexture("guild_guildes/guild_member_slot_active.png");
    private static final class_2960 DIRECTORY_INFO_SLOT =
        guildTexture("guild_guildes/guild_member_infos_slot.png");
    private static final class_2960 DIRECTORY_STATUS =
        guildTexture("guild_guildes/guild_guildes_status.png");
    private static final class_2960 DIRECTORY_ALLY =
        guildTexture("guild_guildes/guild_button_alliance.png");
    private static final class_2960 DIRECTORY_ALLY_HOVER =
        guildTexture("guild_guildes/guild_button_alliance_hover.png");
    private static final class_2960 DIRECTORY_ENEMY =
        guildTexture("guild_guildes/guild_button_negative.png");
    private static final class_2960 DIRECTORY_ENEMY_HOVER =
        guildTexture("guild_guildes/guild_button_negative_hover.png");
    private static final class_2960 DIRECTORY_NEUTRAL =
        guildTexture("guild_guildes/guild_small_button.png");
    private static final class_2960 DIRECTORY_NEUTRAL_HOVER =
        guildTexture("guild_guildes/guild_small_button_hover.png");

    /**
     * Territory-tab art: map frame, selected-chunk details, summary panel and the buttons below
     * them.
     */
    private static final class_2960 TERRITORY_MAP_FRAME =
        guildTexture("guild_territoires/guild_territoire_map.png");
    private static final class_2960 TERRITORY_DETAILS =
        guildTexture("guild_territoires/guild_territoire.png");
    private static final class_2960 TERRITORY_SUMMARY =
        guildTexture("guild_territoires/guild_territoire_select.png");
    private static final class_2960 TERRITORY_INFO_SLOT =
        guildTexture("guild_territoires/guild_member_infos_slot.png");
    private static final class_2960 TERRITORY_POSITIVE =
        guildTexture("guild_territoires/guild_button_positive.png");
    private static final class_2960 TERRITORY_POSITIVE_HOVER =
        guildTexture("guild_territoires/guild_button_positive_hover.png");
    private static final class_2960 TERRITORY_NEGATIVE =
        guildTexture("guild_territoires/guild_button_negative.png");
    private static final class_2960 TERRITORY_NEGATIVE_HOVER =
        guildTexture("guild_territoires/guild_button_negative_hover.png");
    private static final class_2960 TERRITORY_IMPORTANT =
        guildTexture("guild_territoires/guild_button_important.png");
    private static final class_2960 TERRITORY_IMPORTANT_HOVER =
        guildTexture("guild_territoires/guild_button_important_hover.png");

    /**
     * Permissions-tab art; role entries are 177 by 26, member entries 26 by 26, and the on/off
     * toggles 26 by 26 with a 30 px hover size.
     */
    private static final class_2960 PERMISSIONS_ROLES =
        guildTexture("guild_permissions/guild_permissions_backround_rolemembers.png");
    private static final class_2960 PERMISSIONS_LIST =
        guildTexture("guild_permissions/guild_permissions_backround_permissions.png");
    private static final class_2960 PERMISSION_GENERIC_BUTTON =
        guildTexture("guild_permissions/guild_permissions_btn.png");
    private static final class_2960 PERMISSION_ROLE =
        guildTexture("guild_permissions/guild_permissions_role.png");
    private static final class_2960 PERMISSION_ROLE_HOVER =
        guildTexture("guild_permissions/guild_permissions_role_hover.png");
    private static final class_2960 PERMISSION_ROLE_ACTIVE =
        guildTexture("guild_permissions/guild_permissions_role_active.png");
    private static final class_2960 PERMISSION_MEMBER =
        guildTexture("guild_permissions/guild_permissions_member.png");
    private static final class_2960 PERMISSION_MEMBER_HOVER =
        guildTexture("guild_permissions/guild_permissions_member_hover.png");
    private static final class_2960 PERMISSION_MEMBER_ACTIVE =
        guildTexture("guild_permissions/guild_permissions_member_active.png");
    private static final class_2960 PERMISSION_MEMBER_INFO =
        guildTexture("guild_permissions/guild_permissions_slot_infos_member.png");
    private static final class_2960 PERMISSION_SLOT =
        guildTexture("guild_permissions/slot_permissions.png");
    private static final class_2960 PERMISSION_ON =
        guildTexture("guild_permissions/guild_permissions_on.png");
    private static final class_2960 PERMISSION_ON_HOVER =
        guildTexture("guild_permissions/guild_permissions_on_hover.png");
    private static final class_2960 PERMISSION_OFF =
        guildTexture("guild_permissions/guild_permissions_off.png");
    private static final class_2960 PERMISSION_OFF_HOVER =
        guildTexture("guild_permissions/guild_permissions_off_hover.png");

    /**
     * Popup art for modals, the discovery screens and the claim store; CLAIM_POPUP_IMPORTANT is
     * also used by the transfer-owner button.
     */
    private static final class_2960 POPUP_STANDARD =
        guildTexture("guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 POPUP_SLOT =
        guildTexture("guild_members/popup/rang/popup_slot_guild.png");
    private static final class_2960 POPUP_LONG_SLOT =
        guildTexture("guild_members/popup/rang/popup_slot_guild_long.png");
    private static final class_2960 POPUP_ARROW =
        guildTexture("guild_members/popup/rang/popup_icon_arrow.png");
    private static final class_2960 POPUP_BLUE =
        guildTexture("guild_members/popup/rang/popup_button_blue.png");
    private static final class_2960 POPUP_BLUE_HOVER =
        guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");
    private static final class_2960 POPUP_RANK_NEGATIVE =
        guildTexture("guild_members/popup/rang/popup.png");
    private static final class_2960 POPUP_RANK_NEGATIVE_HOVER =
        guildTexture("guild_members/popup/rang/button_talent_upgrade.png");
    private static final class_2960 DISCOVERY_BACKGROUND =
        guildTexture("guild/popup/desc_motd/popup_guild_background.png");
    private static final class_2960 POPUP_TEXT =
        guildTexture("guild/popup/desc_motd/popup_guild_background_and_desc.png");
    private static final class_2960 POPUP_IDENTITY =
        guildTexture("guild/popup/infos/popup_info_background.png");
    private static final class_2960 POPUP_INFO_DESCRIPTION =
        guildTexture("guild/popup/infos/popup_infos_description.png");
    private static final class_2960 POPUP_INFO_EMBLEM =
        guildTexture("guild/popup/infos/popup_infos_blason.png");
    private static final class_2960 POPUP_COLOR =
        guildTexture("guild/popup/infos/popup_button.png");
    private static final class_2960 POPUP_COLOR_HOVER =
        guildTexture("guild/popup/infos/popup_button_hover.png");
    private static final class_2960 POPUP_COLOR_ACTIVE =
        guildTexture("guild/popup/infos/popup_button_active.png");
    private static final class_2960 POPUP_CLOSE =
        guildTexture("guild/popup/desc_motd/popup_icon_close.png");
    private static final class_2960 CLAIM_POPUP =
        guildTexture("guild_territoires/popup/popup_territoire.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC =
        guildTexture("guild_territoires/popup/popup_territoire_btn_classic.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC_HOVER =
        guildTexture("guild_territoires/popup/popup_territoire_btn_classic_hover.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT =
        guildTexture("guild_territoires/popup/popup_territoire_btn_important.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT_HOVER =
        guildTexture("guild_territoires/popup/popup_territoire_btn_important_hover.png");

    /**
     * The sixteen colour names the palette offers. Their order fixes the swatch grid, 8 per row in
     * 2 rows, and safeColor maps any other value to its fallback.
     */
    private static final String[] COLORS = {
        "white", "gray", "dark_gray", "black", "red", "dark_red", "gold", "yellow",
        "green", "dark_green", "aqua", "dark_aqua", "blue", "dark_blue", "light_purple", "dark_purple"
    };
    /**
     * The ten rows shown for real roles and member overrides, and the only permissions
     * permissionChanges compares. At 28 px apart from panelsY + 16, the tenth row starts at y 348
     * and ends at 373, inside the 334 px panel.
     */
    private static final String[] GUILD_PERMISSIONS = {
        "INVITE", "CLAIM", "KICK", "BREAK_BLOCKS", "DIPLOMACY",
        "DIPLOMACY_PERMISSIONS", "MODIFY_INFO", "MODIFY_MOTD", "HOME_TELEPORT", "UNCLAIM"
    };
    /**
     * The six rows shown for the VISITORS and ALLIES entries and for a relation guild; these
     * targets only ever see territory permissions.
     */
    private static final String[] TERRITORY_PERMISSIONS = {
        "ATTACK_ENTITIES", "BREAK_BLOCKS", "PLACE_BLOCKS",
        "USE_BLOCKS", "USE_ENTITIES", "USE_INVENTORIES"
    };

    /**
     * Day/month/year in the system time zone; formatDate shows a dash instead for timestamps of
     * zero or less.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        .withLocale(Locale.FRANCE)
        .withZone(ZoneId.systemDefault());
    /**
     * Short day/month with hour and minute, used for last-seen rows and journal entries.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("dd/MM | HH:mm")
        .withLocale(Locale.FRANCE)
        .withZone(ZoneId.systemDefault());
    /**
     * Cached once so tab lookups index a shared array instead of calling values() each time.
     */
    private static final Section[] SECTIONS = Section.values();

    /**
     * Rebuilt on every render and replaced by renderModal and renderConfirmation. Order matters:
     * mouseClicked walks it backwards, so a control recorded later sits on top of earlier ones.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Filled by registerNewFeatureControls on each render and replayed by
     * registerNewFeatureHierarchy.
     */
    private final List<NewFeatureAncestry> detectedNewFeatureControls = new ArrayList<>();
    private final TrainerHubScreen owner;
    /**
     * Typed text per input. A missing entry means the field shows its initial value; a present
     * entry, even an empty one, overrides it. Entries survive closing a modal and are cleared only
     * by reconcileGuild or on submit.
     */
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    /**
     * Skins resolved by asynchronous fetches, keyed by the UUID string. Only the client thread
     * touches these three maps, because fetch results are applied through client.execute.
     */
    private final Map<String, class_8685> resolvedSkins = new HashMap<>();
    /**
     * UUID strings whose fetch is running; Set.add returning false stops a second fetch for the
     * same player.
     */
    private final Set<String> pendingSkins = new HashSet<>();
    /**
     * Earliest time, in epoch milliseconds, at which a failed skin fetch may be retried.
     */
    private final Map<String, Long> skinRetryAt = new HashMap<>();

    /**
     * Cache for filteredGuilds: it is reused while the State object is the same instance and the
     * lower-cased query is unchanged. directoryModifiedGuilds holds the lower-cased names of
     * guilds whose relation carries any permission.
     */
    private GuildUiIntegration.State directoryCacheState;
    private String directoryCacheQuery = "";
    private List<GuildUiIntegration.GuildSummary> directoryCacheGuilds = List.of();
    private Set<String> directoryModifiedGuilds = Set.of();

    /**
     * Current tab for members. Only consulted when the player is in a guild and no profile is
     * shown.
     */
    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    /**
     * The input receiving charTyped and the edit keys; NONE leaves typing to the owner screen.
     */
    private Field activeField = Field.NONE;
    /**
     * Guild names throughout are compared ignoring case, so selection survives case differences
     * between lists.
     */
    private String selectedGuild = "";
    private String selectedMember = "";
    /**
     * Id of the guild seen on the last render, with the empty string meaning no guild. It starts
     * null, so the first render always runs the reset in reconcileGuild.
     */
    private String lastGuildId;
    /**
     * One scroll index shared by whichever list is on screen; every renderer clamps it to its own
     * row count, and switching views resets it to 0.
     */
    private int listScroll;
    /**
     * Scrollbar of the current frame, null when the list fits or when an overlay is drawn; with
     * several scrollbars in one frame the last drawn wins.
     */
    private Scrollbar scrollbar;
    private boolean scrollbarDragging;
    private int scrollbarDragOffsetY;
    /**
     * Epoch milliseconds at or after which render() triggers a background refresh.
     */
    private long nextRefreshAt;
    /**
     * A non-blank value means the confirmation overlay is shown; the command runs only when the
     * player confirms.
     */
    private String confirmationCommand = "";
    private class_2561 confirmationText = class_2561.method_43473();

    /**
     * Whether selectedChunkX/Z hold a choice. renderTerritory recentres the selection when this is
     * false or the chunk has left the visible window.
     */
    private boolean mapSelectionSet;
    private int selectedChunkX;
    private int selectedChunkZ;
    /**
     * Centre used for the last refresh decision; Integer.MIN_VALUE guarantees the first territory
     * render treats the centre as changed.
     */
    private int lastMapCenterX = Integer.MIN_VALUE;
    private int lastMapCenterZ = Integer.MIN_VALUE;
    /**
     * Terrain texture state: the world and centre it was painted for, the texture itself and its
     * registered id.
     */
    private class_638 terrainWorld;
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;
    /**
     * Integer.MIN_VALUE forces a repaint on the first renderTerrainMap call.
     */
    private int terrainCenterX = Integer.MIN_VALUE;
    private int terrainCenterZ = Integer.MIN_VALUE;
    /**
     * Position in TERRAIN_BUILD_ORDER of the next chunk to paint; reaching 110 means the map is
     * complete.
     */
    private int terrainBuildIndex;
    /**
     * Cache for claimsByChunk, keyed on the identity of the State object.
     */
    private GuildUiIntegration.State mappedState;
    private Map<Long, GuildUiIntegration.Claim> mappedClaims = Map.of();
    private MapHit mapHit;

    /**
     * Tab asked for by open(). It waits for the first render that is not loading and is applied
     * only if the player is in a guild.
     */
    private Section pendingSection;
    /**
     * Profile mode for another guild: a single INFO tab, drawn from state.viewedGuild().
     */
    private boolean showViewedGuild;
    /**
     * One-shot request that renderTerritory turns into the CLAIM_STORE modal on its next draw.
     */
    private boolean claimStoreOpen;
    private boolean pendingClaimStore;
    /**
     * Replaces the territory map with the list of the guild's own claims.
     */
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    /**
     * Role edited in the permissions tab; if no real role matches it and it is not VISITORS or
     * ALLIES, renderPermissions switches it to the first real role.
     */
    private String selectedPermissionRole = "MEMBER";
    /**
     * Member id (not name) whose overrides are edited.
     */
    private String selectedPermissionMember = "";
    /**
     * Guild whose territory permissions the RELATION view edits; set from the directory and also
     * kept as the fallback name when no relation entry matches.
     */
    private String selectedPermissionGuild = "";
    private String selectedCobbledollarOffer = "";
    private String selectedLuneOffer = "";
    /**
     * Id of the claim offer highlighted in the store; renderClaimStorePopup resets it to the first
     * offer when it matches none.
     */
    private String selectedClaimOffer = "";
    /**
     * Colour chosen in the identity popup, kept locally until saveIdentity sends it.
     */
    private String draftGuildColor = "white";

    /**
     * The owner receives every new-feature registration and the overlay-layer switch for popups.
     */
    public GuildHubPage(TrainerHubScreen owner) {
        this.owner = owner;
    }

    /**
     * -1 is outside the tab range, so no tab is preselected.
     */
    public void open() {
        open(-1);
    }

    public void open(int initialTab) {
        open(initialTab, false, false);
    }

    /**
     * Resets overlays, focus and one-shot flags, records the requested tab and profile or store
     * mode, then asks the bridge for a refresh with its loading flag set and schedules the next
     * periodic refresh 15 s later.
     */
    public void open(int initialTab, boolean showGuildProfile, boolean showClaimStore) {
        modal = Modal.NONE;
        clearConfirmation();
        activeField = Field.NONE;
        // Only 0 to 5 select a tab; for example open(4) asks for GUILDS, while -1 or 9 keep the
        // current section.
        pendingSection = initialTab >= 0 && initialTab < SECTIONS.length ? SECTIONS[initialTab] : null;
        showViewedGuild = showGuildProfile;
        pendingClaimStore = showClaimStore;
        claimStoreOpen = false;
        showOwnedClaims = false;
        stopScrollbarDrag();
        // Non-members always start on the landing screen, so a stale JOIN or CREATE screen from an
        // earlier visit is not reopened.
        if (!GuildUiIntegration.bridge().state().inGuild()) {
            showDiscovery(DiscoveryMode.LANDING);
        }
        requestRefresh(true);
        nextRefreshAt = System.currentTimeMillis() + REFRESH_INTERVAL_MS;
    }

    /**
     * Profile mode exposes only the INFO tab; otherwise all six sections are listed.
     */
    public int tabCount() {
        return showViewedGuild ? 1 : SECTIONS.length;
    }

    /**
     * Screen rectangles for the menu guide. Tab bounds come from x = 80 + tab * 82 + 14, so the
     * third tab is at x 258 with width 76. The guide calls the GUILDS tab directory. Returns null
     * for targets that are unknown or not on screen.
     */
    public TrainerMenuGuide.Bounds guideTarget(String target) {
        if ("guilds.content".equals(target)) return new TrainerMenuGuide.Bounds(88,50,614,364);
        List<String> tabs=List.of("info","members","territories","permissions","directory","journal");
        int tab=target.startsWith("guilds.tabs.") ? tabs.indexOf(target.substring("guilds.tabs.".length())) : -1;
        if(tab>=0&&tab<tabCount()) return new TrainerMenuGuide.Bounds(80+tab*82+14,2,76,22);
        // The join and create targets exist only on the landing screen of a player without a
        // guild; their bounds match the two buttons drawn in renderDiscoveryLanding.
        if(!showViewedGuild&&!GuildUiIntegration.bridge().state().inGuild()&&discoveryMode==DiscoveryMode.LANDING){
            if("guilds.join".equals(target)) return new TrainerMenuGuide.Bounds(136,341,202,51);
            if("guilds.create".equals(target)) return new TrainerMenuGuide.Bounds(452,341,202,51);
        }
        return null;
    }

    /**
     * True while a modal or the confirmation overlay covers the page.
     */
    public boolean hasBlockingOverlay() {
        return modal != Modal.NONE || !confirmationCommand.isBlank();
    }

    /**
     * Hands terrainTextureId back through the client's method_4615 call and drops the texture
     * references, so the next territory render recreates them in ensureTerrainTexture. Skin and
     * directory caches are emptied too, while tab, selection and drafts stay for the next visit.
     */
    public void close() {
        if (terrainTextureId != null) class_310.method_1551().method_1531().method_4615(terrainTextureId);
        terrainTexture = null; terrainTextureId = null; terrainWorld = null;
        resolvedSkins.clear();
        pendingSkins.clear();
        skinRetryAt.clear();
        directoryCacheState = null;
        directoryCacheGuilds = List.of();
        directoryModifiedGuilds = Set.of();
    }

    /**
     * Indexes outside the section range get the class_2561.method_43473() text instead of a
     * translation.
     */
    public class_2561 tabLabel(int index) {
        return index < 0 || index >= SECTIONS.length ? class_2561.method_43473() : tr(SECTIONS[index].translationKey);
    }

    /**
     * In profile mode only the INFO position reports selected, whatever section holds.
     */
    public boolean isTabSelected(int index) {
        return showViewedGuild ? index == Section.INFO.ordinal() : index == section.ordinal();
    }

    /**
     * INFO is always reachable; every other tab needs membership, and profile mode allows nothing
     * but INFO.
     */
    public boolean isTabEnabled(int index) {
        if (showViewedGuild) return index == Section.INFO.ordinal();
        return index == Section.INFO.ordinal() || GuildUiIntegration.bridge().state().inGuild();
    }


    /**
     * Tells whether the viewer can reach a guild tab or control; everything is allowed while the
     * guild state is unavailable or still loading.
     */
    public boolean canViewerAccessNewFeature(String rawFeatureId) {
        // Feature ids are normalised first so the prefix tests below see a single canonical form.
        String featureId = TrainerNewFeatureTargets.normalizeFeatureId(rawFeatureId);
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        GuildUiIntegration.State state = bridge.state();
        // With no data to decide on (no bridge, no state, or still loading) the feature counts as
        // reachable.
        if (!bridge.available() || state == null || state.loading()) return true;

        // Tab features map their name to a Section ordinal; unknown names give -1 and count as
        // reachable. For example nav.guilds.members checks isTabEnabled(1), which needs
        // membership.
        if (featureId.startsWith("nav.guilds.")) {
            String tab = featureId.substring("nav.guilds.".length());
            int index = switch (tab) {
                case "info" -> Section.INFO.ordinal();
                case "members" -> Section.MEMBERS.ordinal();
                case "territories" -> Section.TERRITORY.ordinal();
                case "permissions" -> Section.PERMISSIONS.ordinal();
                case "guilds" -> Section.GUILDS.ordinal();
                case "journal" -> Section.JOURNAL.ordinal();
                default -> -1;
            };
            return index < 0 || isTabEnabled(index);
        }

        // Ids outside the guild control namespace are not this page's concern and are allowed.
        String prefix = "control.guilds.";
        if (!featureId.startsWith(prefix)) return true;
        String scope = featureId.substring(prefix.length());
        // Each modal scope needs membership plus the same permission that enables the button
        // opening that modal, so for example control.guilds.modal.kick.* requires
        // state.can("kick").
        if (scope.startsWith("modal.identity.")) return state.inGuild() && canModifyIdentity(state);
        if (scope.startsWith("modal.description.")) return state.inGuild() && state.can("modify_description");
        if (scope.startsWith("modal.motd.")) return state.inGuild() && state.can("modify_motd");
        if (scope.startsWith("modal.promote.")) return state.inGuild() && state.can("promote");
        if (scope.startsWith("modal.demote.")) return state.inGuild() && state.can("demote");
        if (scope.startsWith("modal.transfer.")) return state.inGuild() && state.can("transfer");
        if (scope.startsWith("modal.kick.")) return state.inGuild() && state.can("kick");
        if (scope.startsWith("modal.claim_store.")) return state.inGuild();
        // Controls of the member-only tabs need membership; GUILDS controls carry the scope
        // "guilds" and fall through to the final true.
        if (scope.startsWith("info.") || scope.startsWith("members.") || scope.startsWith("territory.")
                || scope.startsWith("permissions.") || scope.startsWith("journal.")) return state.inGuild();
        // Discovery controls belong to players without a guild only.
        if (scope.startsWith("discovery.")) return !state.inGuild();
        return true;
    }

    /**
     * Ignores invalid, disabled and already selected tabs, so clicking the current tab keeps its
     * scroll and selections. Otherwise leaves profile and store mode, clears focus, modal and
     * confirmation.
     */
    public void selectTab(int index) {
        if (index < 0 || index >= SECTIONS.length || !isTabEnabled(index) || section == SECTIONS[index]) return;
        section = SECTIONS[index];
        showViewedGuild = false;
        claimStoreOpen = false;
        // Entering TERRITORY drops the chunk selection so the map recentres on the player;
        // entering JOURNAL loads its first page.
        if (section == Section.TERRITORY) mapSelectionSet = false;
        else if (section == Section.JOURNAL) requestJournalPage(0);
        listScroll = 0;
        stopScrollbarDrag();
        activeField = Field.NONE;
        modal = Modal.NONE;
        clearConfirmation();
    }

    public void render(class_332 context, int mouseX, int mouseY) {
        // Everything the input handlers use is rebuilt from scratch in this frame.
        hits.clear();
        int newFeatureHitStart = 0;
        scrollbar = null;
        mapHit = null;
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        // Without a bridge only a message is drawn and no hits are recorded, so clicks inside the
        // page are just absorbed by mouseClicked.
        if (!bridge.available()) {
            panel(context, 88, 50, 614, 364);
            pageTitle(context, tr("screen.ralrovio.guilds.title"), 100, 62);
            wrapped(context, tr("screen.ralrovio.guilds.unavailable"), 102, 98, 586, 0xFFD1D1D1, 4);
            return;
        }
        long now = System.currentTimeMillis();
        // Periodic refresh; the journal is refreshed at the page it currently shows rather than
        // jumping back to the first one.
        if (now >= nextRefreshAt) {
            requestRefresh(false);
            if (section == Section.JOURNAL) requestJournalPage(bridge.journal().page());
            nextRefreshAt = now + 15_000L;
        }
        GuildUiIntegration.State state = bridge.state();
        // Returning while loading leaves reconcileGuild and pendingSection untouched until real
        // data has arrived.
        if (state.loading()) {
            panel(context, 88, 50, 614, 364);
            pageTitle(context, tr("screen.ralrovio.guilds.title"), 100, 62);
            renderLoading(context);
            return;
        }
        // Must run before pendingSection is applied: a guild change resets section to INFO, and
        // doing that afterwards would overwrite the tab requested by open().
        reconcileGuild(state);
        // The request is consumed either way, so a player who had no guild when the data arrived
        // does not land on that tab later.
        if (pendingSection != null) {
            if (state.inGuild()) {
                section = pendingSection;
                // The store flag takes effect only when the requested tab is TERRITORY.
                claimStoreOpen = pendingClaimStore && section == Section.TERRITORY;
                listScroll = 0;
                mapSelectionSet = false;
                if (section == Section.JOURNAL) requestJournalPage(0);
            }
            pendingSection = null;
            pendingClaimStore = false;
        }
        // Presence is refreshed only on the views that draw presence dots.
        if (state.inGuild() && !showViewedGuild && (section == Section.INFO || section == Section.MEMBERS)) {
            GuildMemberPresence.requestRefresh();
        }
        // Profile mode needs state.viewedGuild(); while that is null the normal views are drawn
        // even though showViewedGuild stays true.
        if (showViewedGuild && state.viewedGuild() != null) renderGuildProfile(context, state, state.viewedGuild(), mouseX, mouseY);
        else if (!state.inGuild()) renderDiscovery(context, state, mouseX, mouseY);
        else switch (section) {
            case INFO -> renderOverview(context, state, mouseX, mouseY);
            case MEMBERS -> renderMembers(context, state, mouseX, mouseY);
            case TERRITORY -> renderTerritory(context, state, mouseX, mouseY);
            case PERMISSIONS -> renderPermissions(context, state, mouseX, mouseY);
            case GUILDS -> renderDiplomacy(context, state, mouseX, mouseY);
            case JOURNAL -> renderJournal(context, bridge.journal(), mouseX, mouseY);
        }
        // The modal is drawn over the section. renderModal replaces hits with its own controls,
        // and the scrollbar and any drag are dropped so the list underneath cannot scroll.
        if (modal != Modal.NONE) {
            owner.beginDynamicNewFeatureOverlayLayer();
            scrollbar = null;
            stopScrollbarDrag();
            renderModal(context, state, mouseX, mouseY);
            newFeatureHitStart = 0;
        }
        // Drawn after any modal and clearing hits again, so the confirmation takes all input, even
        // over an open modal.
        if (!confirmationCommand.isBlank()) {
            owner.beginDynamicNewFeatureOverlayLayer();
            scrollbar = null;
            stopScrollbarDrag();
            renderConfirmation(context, mouseX, mouseY);
            newFeatureHitStart = 0;
        }
        // Registers whatever hits survived this frame, which are only the overlay controls when an
        // overlay is shown.
        registerNewFeatureControls(state, newFeatureHitStart);
    }

    /**
     * Registers every clickable area of the current frame as a dynamic feature control, identified
     * by the current scope and its geometry.
     */
    private void registerNewFeatureControls(GuildUiIntegration.State state, int startIndex) {
        // The registry mirrors exactly the controls of the current frame.
        detectedNewFeatureControls.clear();
        String scope = newFeatureControlScope(state);
        String parentFeatureId = newFeatureParentTab(state);
        for (int index = Math.max(0, startIndex); index < hits.size(); index++) {
            Hit hit = hits.get(index);
            // A control's id comes from its scope and rectangle, so on the landing screen the join
            // button becomes discovery.landing.136_341_202_51; moving or resizing a control gives
            // it a new id.
            String geometry = hit.x() + "_" + hit.y() + "_" + hit.width() + "_" + hit.height();
            String featureId = TrainerNewFeatureTargets.dynamicFeatureId(
                    "control.guilds",
                    scope + "." + geometry);
            owner.registerNewFeatureAncestry(featureId, parentFeatureId, "nav.side.guilds");
            detectedNewFeatureControls.add(new NewFeatureAncestry(featureId, parentFeatureId));
            // Controls without a usable label are named by their 1-based position in the hit list.
            class_2561 label = hit.label().getString().isBlank()
                    ? tr("screen.ralrovio.trainer_new_feature_editor.detected_guild_control", Integer.valueOf(index + 1))
                    : hit.label();
            owner.registerDynamicNewFeatureControl(
                    featureId,
                    label,
                    hit.x(), hit.y(), hit.width(), hit.height(), hit.enabled());
        }
    }


    /** Registers again the parents of the controls detected during the last render. */
    public void registerNewFeatureHierarchy() {
        // Replays the ancestry recorded by the last render; empty before the first render.
        for (NewFeatureAncestry ancestry : detectedNewFeatureControls) {
            owner.registerNewFeatureAncestry(ancestry.featureId(), ancestry.parentFeatureId(), "nav.side.guilds");
        }
    }

    /**
     * Profile and discovery controls hang under the GUILDS tab id; member views use their own tab.
     */
    private String newFeatureParentTab(GuildUiIntegration.State state) {
        if (showViewedGuild || state == null || !state.inGuild()) return "nav.guilds.guilds";
        return switch (section) {
            case INFO -> "nav.guilds.info";
            case MEMBERS -> "nav.guilds.members";
            case TERRITORY -> "nav.guilds.territories";
            case PERMISSIONS -> "nav.guilds.permissions";
            case GUILDS -> "nav.guilds.guilds";
            case JOURNAL -> "nav.guilds.journal";
        };
    }

    private String newFeatureControlScope(GuildUiIntegration.State state) {
        // Precedence follows what is drawn on top: confirmation, then modal, then profile, then
        // the member section, and finally the discovery sub-screen.
        if (!confirmationCommand.isBlank()) return "confirmation";
        if (modal != Modal.NONE) return "modal." + modal.name().toLowerCase(Locale.ROOT);
        if (showViewedGuild) return "viewed_guild";
        if (state != null && state.inGuild()) {
            String scope = section.name().toLowerCase(Locale.ROOT);
            if (section == Section.TERRITORY && claimStoreOpen) scope += ".store";
            return scope;
        }
        return "discovery." + discoveryMode.name().toLowerCase(Locale.ROOT);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the primary button is handled; other buttons go back to the owner.
        if (button != 0) return false;
        // The scrollbar is tested before the hits so its widened area wins over rows beside it.
        // Grabbing the thumb keeps the grab point; clicking the bare track centres the thumb on
        // the cursor. For a thumb at y 100, a click at y 110 keeps offset 10.
        if (scrollbar != null && scrollbar.containsTrack(mouseX, mouseY)) {
            scrollbarDragging = true;
            scrollbarDragOffsetY = scrollbar.containsThumb(mouseX, mouseY) ? (int) Math.round(mouseY) - scrollbar.thumbY() : scrollbar.thumbHeight() / 2;
            updateScrollbar(mouseY);
            return true;
        }
        // Converts the click to a chunk: 32 px per tile with the centre in column and row 5. A
        // click 100 px right of the map edge is column 3, so chunk centerX − 2.
        if (mapHit != null && mapHit.contains(mouseX, mouseY)) {
            selectedChunkX = mapHit.centerX() + ((int) mouseX - mapHit.x()) / 32 - 5;
            selectedChunkZ = mapHit.centerZ() + ((int) mouseY - mapHit.y()) / 32 - 5;
            mapSelectionSet = true;
            return true;
        }
        // Walks the hits newest first so the topmost control wins. Disabled hits are skipped, and
        // the search continues to controls drawn underneath them.
        for (int index = hits.size() - 1; index >= 0; index--) {
            Hit hit = hits.get(index);
            if (hit.enabled() && hit.contains(mouseX, mouseY)) {
                hit.action().run();
                return true;
            }
        }
        // A click on empty page space still counts as handled and removes text focus.
        if (inside(mouseX, mouseY, 88, 50, 614, 364)) {
            activeField = Field.NONE;
            return true;
        }
        return false;
    }

    /**
     * Only continues a drag started in mouseClicked. If the scrollbar disappeared since then,
     * because the list shrank or an overlay opened, the drag ends.
     */
    public boolean mouseDragged(double mouseY, int button) {
        if (button != 0 || !scrollbarDragging) return false;
        if (scrollbar == null) {
            stopScrollbarDrag();
            return false;
        }
        updateScrollbar(mouseY);
        return true;
    }

    public boolean mouseReleased(int button) {
        if (button != 0 || !scrollbarDragging) return false;
        stopScrollbarDrag();
        return true;
    }

    /**
     * Recomputes the row count and visible rows of the list currently shown, using the same
     * numbers as its renderer, which clamps again on the next frame. For MEMBERS with 8 members
     * and 2 invites, size is 10 and visible 5, so the scroll runs from 0 to 5.
     */
    public boolean mouseScrolled(double verticalAmount) {
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        GuildUiIntegration.GuildProfile viewedGuild = showViewedGuild ? state.viewedGuild() : null;
        int size = viewedGuild != null ? Math.max(viewedGuild.memberDetails().size(), viewedGuild.members().size())
                : !state.inGuild() && discoveryMode == DiscoveryMode.JOIN ? invitedGuilds(state).size() : switch (section) {
                    case INFO -> 0;
                    case MEMBERS -> state.members().size() + state.invites().size();
                    case TERRITORY -> showOwnedClaims ? state.ownedClaims().size() : 0;
                    case PERMISSIONS -> permissionTarget == PermissionTarget.MEMBERS ? state.members().size()
                            : permissionTarget == PermissionTarget.ROLES ? permissionRoles(state).size() + 2 : 0;
                    case GUILDS -> filteredGuilds(state).size();
                    case JOURNAL -> 0;
                };
        int visible = viewedGuild != null ? 20
                : !state.inGuild() && discoveryMode == DiscoveryMode.JOIN ? 5 : section == Section.PERMISSIONS ? (permissionTarget == PermissionTarget.ROLES ? 7 : 20)
                : section == Section.JOURNAL ? 9 : section == Section.MEMBERS || section == Section.GUILDS ? 5 : 7;
        int previous = listScroll;
        // Negative amounts move one row down and positive ones one row up, whatever the size of
        // the step. Returns true only when the index actually changed.
        listScroll = clamp(listScroll + (verticalAmount < 0 ? 1 : verticalAmount > 0 ? -1 : 0), 0, Math.max(0, size - visible));
        return previous != listScroll;
    }

    public boolean charTyped(char chr) {
        // Control characters never enter a draft.
        if (activeField == Field.NONE || Character.isISOControl(chr)) return false;
        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        // Focus is dropped if the invite or create permission was lost while the field had focus.
        if ((activeField == Field.INVITE && !state.can("invite_add")) || (activeField == Field.CREATE && !state.can("create"))) {
            activeField = Field.NONE;
            return false;
        }
        String value = drafts.getOrDefault(activeField, "");
        // At the limit the character is dropped but still consumed; an INVITE draft of 32
        // characters ignores the 33rd.
        if (value.length() < activeField.maxLength) {
            drafts.put(activeField, value + chr);
            // Typing in the guild search restarts the filtered list at its top.
            resetFilteredScroll();
        }
        return true;
    }

    public boolean keyPressed(int keyCode) {
        // Key 256 closes the topmost layer first: modal, then confirmation, then a JOIN or CREATE
        // screen back to the landing screen.
        if (modal != Modal.NONE && keyCode == 256) { closeModal(); return true; }
        if (!confirmationCommand.isBlank() && keyCode == 256) { clearConfirmation(); return true; }
        if (keyCode == 256 && !GuildUiIntegration.bridge().state().inGuild() && discoveryMode != DiscoveryMode.LANDING) {
            showDiscovery(DiscoveryMode.LANDING);
            return true;
        }
        // The remaining keys only matter while an input has focus.
        if (activeField == Field.NONE) return false;
        // Key 258 in the invite field completes the typed name with the first matching suggestion.
        if (activeField == Field.INVITE && keyCode == 258) { applyInviteSuggestion(); return true; }
        // Keys 257 and 335 submit the invite, or drop focus when inviting is no longer permitted.
        if (activeField == Field.INVITE && (keyCode == 257 || keyCode == 335)) {
            if (GuildUiIntegration.bridge().state().can("invite_add")) submitField(Field.INVITE, "invite add ");
            else activeField = Field.NONE;
            return true;
        }
        // The create field only submits a non-blank name with permission; otherwise the key is
        // consumed and focus stays.
        if (activeField == Field.CREATE && (keyCode == 257 || keyCode == 335)) {
            GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
            if (state.can("create") && !drafts.getOrDefault(Field.CREATE, "").trim().isEmpty()) submitField(Field.CREATE, "create ");
            return true;
        }
        String value = drafts.getOrDefault(activeField, "");
        // Key 259 removes the last character. On an empty draft it falls through and returns
        // false.
        if (keyCode == 259 && !value.isEmpty()) {
            drafts.put(activeField, value.substring(0, value.length() - 1));
            resetFilteredScroll();
            return true;
        }
        // Key 261 empties the draft, which then shows as empty instead of the field's initial
        // value.
        if (keyCode == 261) {
            drafts.put(activeField, "");
            resetFilteredScroll();
            return true;
        }
        // Keys 256, 257 and 335 on fields without their own action only drop focus.
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
            activeField = Field.NONE;
            return true;
        }
        return false;
    }

    private void renderDiscovery(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        switch (discoveryMode) {
            case LANDING -> renderDiscoveryLanding(context, state, mouseX, mouseY);
            case JOIN -> renderJoinGuild(context, state, mouseX, mouseY);
            case CREATE -> renderCreateGuild(context, state, mouseX, mouseY);
        }
    }

    /**
     * Landing screen for players without a guild: two cards and two buttons. The join button is
     * always enabled; create needs the create permission.
     */
    private void renderDiscoveryLanding(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.title"), 90, 55);
        drawTexture(context, DISCOVERY_BACKGROUND, 88, 80, 614, 334, 1228, 668);

        centered(context, tr("screen.ralrovio.guilds.no_guild"), 395, 132, 0xFFF4F4F4);
        centered(context, tr("screen.ralrovio.guilds.invitation_help"), 395, 154, 0xFFD1D1D1);

        List<GuildUiIntegration.GuildSummary> invitations = invitedGuilds(state);
        int cardsY = 231;
        int joinCardX = 96;
        int createCardX = 412;
        drawTexture(context, POPUP_SLOT, joinCardX, cardsY, 282, 86, 563, 172);
        drawTexture(context, POPUP_SLOT, createCardX, cardsY, 282, 86, 563, 172);

        title(context, tr("screen.ralrovio.guilds.join_guild"), joinCardX + 14, cardsY + 13);
        // The invitation count is padded to two digits, so 3 invitations read 03 followed by the
        // pending-invitation text.
        class_2561 invitationStatus = invitations.isEmpty()
                ? tr("screen.ralrovio.guilds.no_pending_invitations")
                : class_2561.method_43470(String.format(Locale.ROOT, "%02d - ", invitations.size()))
                .method_10852(tr("screen.ralrovio.guilds.pending_join_invitations"));
        wrapped(context, invitationStatus, joinCardX + 14, cardsY + 38, 254,
                invitations.isEmpty() ? 0xFFD1D1D1 : 0xFF4AAA3F, 3);

        title(context, tr("screen.ralrovio.guilds.create_guild"), createCardX + 14, cardsY + 13);
        wrapped(context, tr("screen.ralrovio.guilds.create_prompt"), createCardX + 14, cardsY + 38, 254,
                0xFFD1D1D1, 3);

        int buttonsY = 341;
        artButton(context, tr("screen.ralrovio.guilds.join_guild"), 136, buttonsY, 202, 51, true,
                OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY,
                () -> showDiscovery(DiscoveryMode.JOIN));
        popupArtButton(context, tr("screen.ralrovio.guilds.create_guild"), 452, buttonsY, 202, 51,
                state.can("create"), POPUP_BLUE, POPUP_BLUE_HOVER, 101, mouseX, mouseY,
                () -> showDiscovery(DiscoveryMode.CREATE));
    }

    /**
     * The input is disabled without the create permission, and the button also needs a name that
     * is not blank after trimming.
     */
    private void renderCreateGuild(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.create_guild"), 90, 55);
        backButton(context, 603, 52, mouseX, mouseY, () -> showDiscovery(DiscoveryMode.LANDING));
        drawTexture(context, POPUP_TEXT, 88, 80, 614, 334, 1228, 668);
        centered(context, tr("screen.ralrovio.guilds.create_prompt"), 395, 117, 0xFFF4F4F4);
        text(context, tr("screen.ralrovio.guilds.create_placeholder").method_27661().method_27693(" :"),
                244, 143, 0xFFD1D1D1);
        textFieldWithTexture(context, Field.CREATE, tr("screen.ralrovio.guilds.create_placeholder"), "",
                244, 156, 302, 26, DIRECTORY_SEARCH, mouseX, mouseY, state.can("create"));

        boolean canCreate = state.can("create")
                && !drafts.getOrDefault(Field.CREATE, "").trim().isEmpty();
        popupArtButton(context, tr("screen.ralrovio.guilds.create"), 244, 280, 302, 51, canCreate,
                POPUP_BLUE, POPUP_BLUE_HOVER, 101, mouseX, mouseY,
                () -> submitField(Field.CREATE, "create "));
    }

    /**
     * Invitation list with five rows 62 px apart and a details panel for the selected guild, with
     * a join button at the bottom.
     */
    private void renderJoinGuild(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.join_guild"), 90, 55);
        backButton(context, 603, 52, mouseX, mouseY, () -> showDiscovery(DiscoveryMode.LANDING));

        List<GuildUiIntegration.GuildSummary> invitations = invitedGuilds(state);
        int listX = 88;
        int detailsX = 450;
        int panelsY = 80;
        drawTexture(context, DIRECTORY_LIST, listX, panelsY, 360, 334, 720, 668);
        drawTexture(context, DIRECTORY_DETAILS, detailsX, panelsY, 252, 334, 504, 668);

        int visibleRows = 5;
        // The list can shrink between frames, so the stored scroll is clamped before drawing.
        listScroll = clamp(listScroll, 0, Math.max(0, invitations.size() - visibleRows));
        // Keeps one invitation selected, choosing the first when the stored name no longer matches
        // any.
        if (!invitations.isEmpty() && invitations.stream()
                .noneMatch(guild -> guild.name().equalsIgnoreCase(selectedGuild))) {
            selectedGuild = invitations.get(0).name();
        }

        int rowsX = listX + 10;
        int rowsY = panelsY + 8;
        for (int visible = 0; visible < visibleRows && listScroll + visible < invitations.size(); visible++) {
            GuildUiIntegration.GuildSummary invitation = invitations.get(listScroll + visible);
            int y = rowsY + visible * 62;
            boolean selected = invitation.name().equalsIgnoreCase(selectedGuild);
            boolean hovered = inside(mouseX, mouseY, rowsX, y, 338, 54);
            class_2960 slot = selected ? DIRECTORY_SLOT_ACTIVE : hovered ? DIRECTORY_SLOT_HOVER : DIRECTORY_SLOT;
            // Selected or hovered rows use the larger texture, drawn 2 px further out on every
            // side.
            drawTexture(context, slot, rowsX - (selected || hovered ? 2 : 0), y - (selected || hovered ? 2 : 0),
                    selected || hovered ? 342 : 338, selected || hovered ? 58 : 54,
                    selected || hovered ? 683 : 675, selected || hovered ? 116 : 108);

            VanillaGuildBannerRenderer.draw(context, invitation.banner(), rowsX + 12, y + 9, 17, 23);
            centeredFitted(context, class_2561.method_43470(invitation.name()), rowsX + 112, y + 15, 150,
                    color(invitation.color()), 1.18F);
            drawTexture(context, DIRECTORY_STATUS, rowsX + 258, y + 8, 69, 25, 138, 49);
            centeredFitted(context, tr("screen.ralrovio.guilds.invited"), rowsX + 292, y + 16, 58, 0xFF4AAA3F, 1.0F);
            text(context, tr("screen.ralrovio.guilds.members_count",
                    limitValue(invitation.memberCount(), invitation.memberLimit())), rowsX + 12, y + 42, 0xFFD1D1D1);
            right(context, tr("screen.ralrovio.guilds.territories_count",
                    invitation.claimCount(), invitation.claimLimit()), rowsX + 326, y + 42, 0xFFD1D1D1);
            hits.add(new Hit(rowsX, y, 338, 54, true, () -> selectedGuild = invitation.name()));
        }
        scrollbar(context, listX + 353, rowsY, 318, invitations.size(), visibleRows);

        // With no invitations the selection is cleared and help text replaces the details.
        if (invitations.isEmpty()) {
            selectedGuild = "";
            centered(context, tr("screen.ralrovio.guilds.no_pending_invitations"),
                    listX + 180, panelsY + 150, 0xFFD1D1D1);
            title(context, tr("screen.ralrovio.guilds.join_guild"), detailsX + 14, panelsY + 18);
            wrapped(context, tr("screen.ralrovio.guilds.invitation_help"), detailsX + 14, panelsY + 54, 224,
                    0xFFD1D1D1, 5);
            return;
        }

        // Looks the selection up again after the row loop; the first invitation is the fallback.
        GuildUiIntegration.GuildSummary selected = invitations.stream()
                .filter(guild -> guild.name().equalsIgnoreCase(selectedGuild))
                .findFirst()
                .orElse(invitations.get(0));
        selectedGuild = selected.name();

        VanillaGuildBannerRenderer.draw(context, selected.banner(), detailsX + 38, panelsY + 14, 18, 24);
        centeredFitted(context, class_2561.method_43470(selected.name()), detailsX + 140, panelsY + 24, 156,
                color(selected.color()), 1.25F);
        directoryInfoRow(context, detailsX + 6, panelsY + 45, tr("screen.ralrovio.guilds.invited"),
                tr("screen.ralrovio.guilds.pending_invitation"), 0xFF4AAA3F);
        directoryInfoRow(context, detailsX + 6, panelsY + 71, tr("screen.ralrovio.guilds.created_on"),
                class_2561.method_43470(formatDate(selected.createdAt())), 0xFFF4F4F4);
        directoryInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.members"),
                class_2561.method_43470(limitValue(selected.memberCount(), selected.memberLimit())),
                0xFFF4F4F4);
        directoryInfoRow(context, detailsX + 6, panelsY + 123, tr("screen.ralrovio.guilds.claims"),
                class_2561.method_43470(limitValue(selected.claimCount(), selected.claimLimit())),
                0xFFF4F4F4);
        text(context, tr("screen.ralrovio.guilds.description"), detailsX + 14, panelsY + 157, 0xFFD1D1D1);
        String description = selected.description() == null || selected.description().isBlank()
                ? "-" : selected.description();
        wrapped(context, class_2561.method_43470(description), detailsX + 14, panelsY + 175, 224, 0xFFF4F4F4, 7);
        // Joining sends the guild's name, not an id.
        artButton(context, tr("screen.ralrovio.guilds.join"), detailsX + 25, panelsY + 280, 202, 44,
                state.can("join"), OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY,
                () -> command("join " + selected.name()));
    }

    /**
     * Switching sub-screen drops focus, scroll and any drag. CREATE keeps selectedGuild; the other
     * two clear it.
     */
    private void showDiscovery(DiscoveryMode mode) {
        discoveryMode = mode;
        activeField = Field.NONE;
        listScroll = 0;
        stopScrollbarDrag();
        if (mode == DiscoveryMode.LANDING || mode == DiscoveryMode.JOIN) {
            selectedGuild = "";
        }
    }

    private static List<GuildUiIntegration.GuildSummary> invitedGuilds(GuildUiIntegration.State state) {
        // Invitations come from the guild summaries flagged invited, in the order the state lists
        // them.
        return state.guilds().stream()
                .filter(GuildUiIntegration.GuildSummary::invited)
                .toList();
    }

    /** The real roles the permissions tab lists; GUEST is left out, as it is the VISITORS entry. */
    private static List<GuildUiIntegration.RolePermissions> permissionRoles(GuildUiIntegration.State state) {
        // Comparison ignores case, so a role named guest is excluded as well.
        return state.rolePermissions().stream().filter(role -> !"GUEST".equalsIgnoreCase(role.role())).toList();
    }

    /**
     * Five panels: identity at top left, description in the middle, a member grid at top right,
     * MOTD at bottom left and claims at bottom right, with an action bar at y 363.
     */
    private void renderOverview(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        GuildUiIntegration.Guild guild = state.guild();
        int infoX = 88;
        int infoY = 50;
        int infoW = 186;
        int infoH = 183;
        int descX = 276;
        int membersX = 490;
        int panelY = 50;
        int panelW = 212;
        int panelH = 183;
        int bottomY = 235;

        drawTexture(context, OVERVIEW_INFO, infoX, infoY, infoW, infoH, 372, 365);
        drawTexture(context, OVERVIEW_DESCRIPTION, descX, panelY, panelW, panelH, 424, 365);
        drawTexture(context, OVERVIEW_MEMBERS, membersX, panelY, panelW, panelH, 424, 365);
        drawTexture(context, OVERVIEW_MOTD, infoX, bottomY, 400, 125, 800, 250);
        drawTexture(context, OVERVIEW_TERRITORIES, membersX, bottomY, 212, 125, 424, 250);

        title(context, tr("screen.ralrovio.guilds.guild_information"), infoX + 8, infoY + 7);
        // While the identity popup is open it draws its own banner preview, so the panel banner is
        // skipped.
        if (modal != Modal.IDENTITY) {
            VanillaGuildBannerRenderer.draw(context, guild.banner(), infoX + 58, infoY + 38, 70, 92);
        }
        GuildUiIntegration.BannerOffer bannerOffer = state.bannerOffer();
        // Buying a banner needs the permission, an enabled offer and a non-blank revision, which
        // is sent with the command.
        boolean canBuyBanner = state.can("buy_banner")
                && bannerOffer.enabled()
                && !bannerOffer.revision().isBlank();
        boolean buyBannerHovered = canBuyBanner && inside(mouseX, mouseY, infoX + 146, infoY + 104, 26, 26);
        if (canBuyBanner) {
            artButton(context, class_2561.method_43470("+"), infoX + 146, infoY + 104, 26, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> confirm("banner buy " + bannerOffer.revision(),
                    tr("screen.ralrovio.guilds.confirm_banner_purchase", bannerOfferPriceText(bannerOffer))));
        }
        drawTexture(context, OVERVIEW_SLOT, infoX + 6, bottomY - 34, 174, 25, 400, 49);
        centeredFitted(context, class_2561.method_43470(guild.name()), infoX + 82, bottomY - 26, 138, color(guild.color()), 1.05F);
        iconButton(context, infoX + 159, bottomY - 35, canModifyIdentity(state), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> openIdentityModal(guild));

        class_2561 descriptionTitle = tr("screen.ralrovio.guilds.description");
        title(context, descriptionTitle, descX + 8, infoY + 7);
        // The hover zone spans the title scaled by 1.16 plus 8 px, so the visibility tooltip shows
        // over the title text only.
        boolean descriptionVisibilityHovered = inside(mouseX, mouseY, descX + 6, infoY + 4,
                (int) Math.ceil(textRenderer().method_27525(descriptionTitle) * 1.16) + 8, 16);
        class_2561 descriptionAttribution = attributionText(guild.descriptionAuthor(), guild.descriptionUpdatedAt());
        if (!descriptionAttribution.getString().isBlank())
            right(context, descriptionAttribution, descX + 204, infoY + 8, 0xFFF4F4F4);
        wrapped(context, class_2561.method_43470(orDash(guild.description())), descX + 8, infoY + 42, 196, 0xFFF4F4F4, 9);
        iconButton(context, descX + 185, infoY + 54, state.can("modify_description"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY,
                () -> openTextModal(Modal.DESCRIPTION, Field.DESCRIPTION, guild.description()));

        title(context, tr("screen.ralrovio.guilds.members"), membersX + 8, panelY + 7);
        right(context, class_2561.method_43470(limitValue(state.members().size(), guild.memberLimit())), membersX + panelW - 8, panelY + 8, 0xFFF4F4F4);

        GuildUiIntegration.Member hoveredMember = null;
        // At most 15 heads, five per row at 39 px by 38 px; index 7 lands in column 2 of row 1.
        int memberCount = Math.min(15, state.members().size());
        for (int index = 0; index < memberCount; index++) {
            GuildUiIntegration.Member member = state.members().get(index);
            int headX = membersX + 12 + (index % 5) * 39;
            int headY = panelY + 28 + (index / 5) * 38;
            drawPlayerHead(context, member.id(), member.name(), headX, headY, 21);
            drawMemberPresence(context, state, member, headX + 17, headY - 1);
            if (isOwner(member.rank())) {
                drawTexture(context, guildTexture("guild/guild_member_chef.png"), headX + 16, headY + 18, 7, 6, 14, 11);
            }
            if (inside(mouseX, mouseY, headX, headY, 23, 23)) {
                hoveredMember = member;
            }
        }
        // Sets section directly rather than through selectTab, so the scroll, modal and
        // confirmation state stay as they are, and focuses the invite field of the members tab.
        artButton(context, tr("screen.ralrovio.guilds.invite_member"), membersX + 6, panelY + panelH - 32, 200, 26, state.can("invite_add"), MEMBER_SMALL, MEMBER_SMALL_HOVER, 51, mouseX, mouseY,
                () -> {
                    section = Section.MEMBERS;
                    activeField = Field.INVITE;
        });

        class_2561 motdTitle = tr("screen.ralrovio.guilds.motd");
        title(context, motdTitle, infoX + 8, bottomY + 7);
        boolean motdVisibilityHovered = inside(mouseX, mouseY, infoX + 6, bottomY + 4,
                (int) Math.ceil(textRenderer().method_27525(motdTitle) * 1.16) + 8, 16);
        class_2561 motdAttribution = attributionText(guild.motdAuthor(), guild.motdUpdatedAt());
        if (!motdAttribution.getString().isBlank())
            right(context, motdAttribution, 478, bottomY + 8, 0xFFD1D1D1);
        wrapped(context, class_2561.method_43470(orDash(guild.motd())), infoX + 8, bottomY + 34, 384, 0xFFF4F4F4, 6);
        iconButton(context, infoX + 373, bottomY + 96, state.can("modify_motd"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY,
                () -> openTextModal(Modal.MOTD, Field.MOTD, guild.motd()));

        title(context, tr("screen.ralrovio.guilds.claims"), membersX + 8, bottomY + 7);
        right(context, class_2561.method_43470(limitValue(state.claimCount(), state.claimLimit())), membersX + panelW - 8, bottomY + 8, 0xFFF4F4F4);
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 32, 200, 25, 400, 49);
        centeredFitted(context, tr("screen.ralrovio.guilds.owned_territories_value", state.claimCount(), state.claimLimit()), membersX + 106, bottomY + 40, 184, 0xFFF4F4F4, 1.0F);
        artButton(context, tr("screen.ralrovio.guilds.view_my_territories"), membersX + 6, bottomY + 79, 200, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> {
            section = Section.TERRITORY;
            showOwnedClaims = true;
            listScroll = 0;
        });

        int actionY = 363;
        // Teleporting needs the permission and a set home; after sending the command the client's
        // method_1507 receives null.
        artButton(context, tr("screen.ralrovio.guilds.teleport"), 88, actionY, 202, 51, state.can("home") && guild.homeSet(), OVERVIEW_POSITIVE, OVERVIEW_POSITIVE_HOVER, 101, mouseX, mouseY, () -> {
            command("home");
            class_310.method_1551().method_1507(null);
        });
        boolean setHomeHovered = inside(mouseX, mouseY, 263, actionY + 25, 26, 26);
        iconButton(context, 263, actionY + 25, state.can("sethome"), EDIT_ICON, EDIT_ICON_HOVER, mouseX, mouseY, () -> command("sethome"));
        artButton(context, tr("screen.ralrovio.guilds.guild_settings"), 294, actionY, 202, 26, canModifyIdentity(state), OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> openIdentityModal(guild));
        artButton(context, tr("screen.ralrovio.guilds.open_permissions"), 294, actionY + 26, 202, 26, true, OVERVIEW_SMALL, OVERVIEW_SMALL_HOVER, 51, mouseX, mouseY, () -> section = Section.PERMISSIONS);
        boolean canDisband = state.can("disband");
        // The same slot disbands when the player may disband and otherwise leaves; both go through
        // the confirmation overlay, so nothing runs on the first click.
        artButton(context, canDisband ? tr("screen.ralrovio.guilds.disband") : tr("screen.ralrovio.guilds.leave"), 500, actionY, 202, 51, canDisband || state.can("leave"), OVERVIEW_NEGATIVE, OVERVIEW_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> confirm(canDisband ? "disband confirm" : "leave", canDisband ? tr("screen.ralrovio.guilds.confirm_disband") : tr("screen.ralrovio.guilds.confirm_leave")));
        // Only one tooltip per frame, in this order of priority, and drawn last so it covers the
        // buttons.
        if (buyBannerHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.banner_buy_tooltip",
                    bannerOfferPriceText(bannerOffer)), mouseX, mouseY);
        } else if (hoveredMember != null) {
            renderMemberTooltip(context, state, hoveredMember, mouseX, mouseY);
        } else if (setHomeHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.set_home_tooltip"), mouseX, mouseY);
        } else if (descriptionVisibilityHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.description_visibility_tooltip"), mouseX, mouseY);
        } else if (motdVisibilityHovered) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.motd_visibility_tooltip"), mouseX, mouseY);
        }
    }

    /**
     * Members list with members first and pending invitations after them, plus an invite input and
     * a details panel for the selected member.
     */
    private void renderMembers(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        int listX = 88;
        int detailsX = 450;
        int panelsY = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.members"), listX + 2, 55);
        // A negative member limit means no cap and is shown as an infinity sign after the
        // two-digit count.
        text(context, class_2561.method_43470(String.format(Locale.ROOT, "%02d", state.members().size())
                + "/" + (state.guild().memberLimit() < 0 ? "\u221e" : state.guild().memberLimit())), listX + 104, 59, 0xFFD1D1D1);
        textFieldWithTexture(context, Field.INVITE, tr("screen.ralrovio.guilds.player_name"), "",
                detailsX, 52, 136, 26, MEMBER_SEARCH, mouseX, mouseY, state.can("invite_add"));
        artButton(context, tr("screen.ralrovio.guilds.invite"), detailsX + 138, 52, 114, 26,
                state.can("invite_add"), MEMBER_SMALL, MEMBER_SMALL_HOVER, 51, mouseX, mouseY,
                () -> submitField(Field.INVITE, "invite add "));

        drawTexture(context, MEMBERS_LIST, listX, panelsY, 360, 334, 720, 668);
        drawTexture(context, MEMBERS_DETAILS, detailsX, panelsY, 252, 334, 504, 668);

        int visibleRows = 5;
        int memberSlotX = listX + 10;
        int memberSlotY = panelsY + 8;
        int total = state.members().size() + state.invites().size();
        // Rows index one combined list: values below the member count are members, the rest
        // invitations. With 4 members, 2 invites and scroll 1, the row for value 4 shows the first
        // invitation.
        listScroll = clamp(listScroll, 0, Math.max(0, total - visibleRows));
        for (int row = 0; row < visibleRows && listScroll + row < total; row++) {
            int value = listScroll + row;
            int rowY = memberSlotY + row * 62;
            if (value < state.members().size()) {
                GuildUiIntegration.Member member = state.members().get(value);
                boolean active = member.name().equalsIgnoreCase(selectedMember);
                boolean hovered = inside(mouseX, mouseY, memberSlotX, rowY, 338, 54);
                // Selected or hovered rows use a slightly larger slot texture.
                class_2960 slot = active ? MEMBER_SLOT_ACTIVE : hovered ? MEMBER_SLOT_HOVER : MEMBER_SLOT;
                // Selected or hovered rows are drawn 2 px larger on each side with the larger
                // texture size.
                int grow = active || hovered ? 2 : 0;
                int slotW = active || hovered ? 342 : 338;
                int slotH = active || hovered ? 58 : 54;
                int texW = active || hovered ? 683 : 675;
                int texH = active || hovered ? 116 : 108;
                drawTexture(context, slot, memberSlotX - grow, rowY - grow, slotW, slotH, texW, texH);

                int headX = memberSlotX + 12;
                int headY = rowY + 8;
                drawPlayerHead(context, member.id(), member.name(), headX, headY, 23);
                drawMemberPresence(context, state, member, headX + 19, headY - 1);
                centeredFitted(context, class_2561.method_43470(member.name()), memberSlotX + 102, rowY + 14, 122, 0xFFF4F4F4, 1.18F);
                if (isOwner(member.rank())) {
                    drawTexture(context, guildTexture("guild_members/guild_member_chef.png"),
                            memberSlotX + 184, rowY + 19, 7, 6, 14, 11);
                }
                GuildMemberPresence.Status rowPresence = memberPresence(state, member);
                // Offline members show their last-seen time; online or idle members show their
                // status in its colour.
                if (rowPresence == GuildMemberPresence.Status.OFFLINE) {
                    text(context, tr("screen.ralrovio.guilds.last_seen", formatDateTime(member.lastOnline())),
                            memberSlotX + 12, rowY + 42, 0xFFD1D1D1);
                } else {
                    text(context, tr("screen.ralrovio.guilds.presence_value", presenceText(rowPresence)),
                            memberSlotX + 12, rowY + 42, presenceColor(rowPresence));
                }
                hits.add(new Hit(memberSlotX, rowY, 338, 54, true,
                        () -> selectedMember = member.name()));
            } else {
                // Invitation rows have a dark overlay, a remove button and no selection hit.
                String invite = state.invites().get(value - state.members().size());
                drawTexture(context, MEMBER_SLOT, memberSlotX, rowY, 338, 54, 675, 108);
                drawPlayerHead(context, invite, memberSlotX + 12, rowY + 8, 23);
                context.method_25294(memberSlotX + 3, rowY + 3, memberSlotX + 338 - 3,
                        rowY + 54 - 3, 0x55000000);
                centeredFitted(context, class_2561.method_43470(invite), memberSlotX + 102, rowY + 14,
                        122, 0xFFD1D1D1, 1.18F);
                text(context, tr("screen.ralrovio.guilds.pending_invitation"), memberSlotX + 12, rowY + 42, 0xFFD1D1D1);
                iconButton(context, memberSlotX + 300, rowY + 10, state.can("invite_remove"),
                        MEMBER_MINUS, MEMBER_MINUS_HOVER, mouseX, mouseY, () -> command("invite remove " + invite));
            }
        }
        scrollbar(context, listX + 353, memberSlotY, 318, total, visibleRows);

        // The selection is matched by name ignoring case; a member who has left leaves the panel
        // showing the select-member prompt.
        GuildUiIntegration.Member selected = findMember(state, selectedMember);
        if (selected == null) {
            centered(context, tr("screen.ralrovio.guilds.select_member"), detailsX + 126, panelsY + 156, 0xFFD1D1D1);
            return;
        }
        int headX = detailsX + 66;
        int headY = panelsY + 14;
        drawPlayerHead(context, selected.id(), selected.name(), headX, headY, 25);
        drawMemberPresence(context, state, selected, headX + 21, headY - 1);
        centeredFitted(context, class_2561.method_43470(selected.name()), detailsX + 142, panelsY + 24, 126, 0xFFF4F4F4, 1.22F);
        if (isOwner(selected.rank())) {
            drawTexture(context, guildTexture("guild_members/guild_member_chef.png"), detailsX + 203, panelsY + 31, 7, 6, 14, 11);
        }
        memberInfoRow(context, detailsX + 6, panelsY + 45, tr("screen.ralrovio.guilds.role"),
                valueText(selected.rank()), rankColor(selected.rank()));
        memberInfoRow(context, detailsX + 6, panelsY + 71, tr("screen.ralrovio.guilds.member_since"),
                class_2561.method_43470(formatDate(selected.joinedAt())), 0xFFF4F4F4);
        GuildMemberPresence.Status selectedPresence = memberPresence(state, selected);
        if (selectedPresence == GuildMemberPresence.Status.OFFLINE) {
            memberInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.last_connection"),
                    class_2561.method_43470(formatDate(selected.lastOnline())), 0xFFF4F4F4);
        } else {
            memberInfoRow(context, detailsX + 6, panelsY + 97, tr("screen.ralrovio.guilds.presence"),
                    presenceText(selectedPresence), presenceColor(selectedPresence));
        }

        // No actions are offered on the viewer's own entry.
        boolean self = selected.name().equalsIgnoreCase(state.playerName());
        if (!self) {
            int buttonX = detailsX + 25;
            int buttonY = panelsY + 148;
            // Promotion is disabled for LEADER and OWNER, demotion for MEMBER, GUEST and OWNER;
            // the modal then computes the target rank with adjacentRank.
            boolean canPromote = state.can("promote") && !"LEADER".equalsIgnoreCase(selected.rank()) && !isOwner(selected.rank());
            boolean canDemote = state.can("demote") && !"MEMBER".equalsIgnoreCase(selected.rank())
                    && !"GUEST".equalsIgnoreCase(selected.rank()) && !isOwner(selected.rank());
            artButton(context, tr("screen.ralrovio.guilds.promote"), buttonX, buttonY, 98, 44, canPromote, MEMBER_POSITIVE, MEMBER_POSITIVE_HOVER, 101, mouseX, mouseY,
                    () -> openMemberModal(Modal.PROMOTE, selected));
            artButton(context, tr("screen.ralrovio.guilds.demote"), buttonX + 104, buttonY, 98, 44, canDemote, MEMBER_NEGATIVE, MEMBER_NEGATIVE_HOVER, 101, mouseX, mouseY,
                    () -> openMemberModal(Modal.DEMOTE, selected));
            // The transfer button is only drawn, not just disabled, when the viewer may transfer
            // and the target is not already the owner.
            if (state.can("transfer") && !isOwner(selected.rank())) {
                artButton(context, tr("screen.ralrovio.guilds.transfer_owner"), buttonX, buttonY + 48, 202, 44, true, MEMBER_IMPORTANT, MEMBER_IMPORTANT_HOVER, 101, mouseX, mouseY,
                        () -> openMemberModal(Modal.TRANSFER, selected));
            }
            artButton(context, tr("screen.ralrovio.guilds.kick"), buttonX, panelsY + 292, 202, 36, state.can("kick"),
                    MEMBER_NEGATIVE, MEMBER_NEGATIVE_HOVER, 101, mouseX, mouseY,
                    () -> openMemberModal(Modal.KICK, selected));
        }
    }

    /**
     * Directory of other guilds filtered by the search text, with a details panel and relationship
     * buttons.
     */
    private void renderDiplomacy(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        int listY = 80;
        int detailsX = 450;
        pageTitle(context, tr("screen.ralrovio.guilds.guild_directory"), 90, 55);
        textFieldWithTexture(context, Field.RELATION_SEARCH, tr("screen.ralrovio.guilds.search_guild"), "", detailsX, 52, 136, 26, DIRECTORY_SEARCH, mouseX, mouseY);
        // Filtering is live while typing, so the search button only drops focus.
        artButton(context, tr("screen.ralrovio.guilds.search"), detailsX + 138, 52, 114, 26, true, DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> activeField = Field.NONE);
        drawTexture(context, DIRECTORY_LIST, 88, listY, 360, 334, 720, 668);
        drawTexture(context, DIRECTORY_DETAILS, detailsX, listY, 252, 334, 504, 668);
        List<GuildUiIntegration.GuildSummary> guilds = filteredGuilds(state);
        int visible = 5;
        // The clamp still assumes five rows even when group headers leave room for fewer.
        listScroll = clamp(listScroll, 0, Math.max(0, guilds.size() - visible));
        int rowX = 98;
        int rowY = listY + 8;
        String currentGroup = "";
        for (int index = 0; index < visible && listScroll + index < guilds.size(); index++) {
            GuildUiIntegration.GuildSummary guild = guilds.get(listScroll + index);
            // Groups follow the sort order of filteredGuilds (modified permissions, allies, then
            // the rest), so each header appears at most once per page.
            String group = hasModifiedTerritoryPermissions(state, guild.name()) ? "modified" : "ALLY".equalsIgnoreCase(guild.relationship()) ? "allied" : "other";
            if (!group.equals(currentGroup)) {
                class_2561 label = group.equals("modified") ? tr("screen.ralrovio.guilds.modified_permission_guilds") : group.equals("allied") ? tr("screen.ralrovio.guilds.allied_guilds") : tr("screen.ralrovio.guilds.search_results");
                text(context, label, rowX + 2, rowY, 0xFFD1D1D1);
                // A header takes 16 px and a row 58 px. With three groups on one page the fifth
                // row would end at y 422, past the 410 limit, so only four rows are drawn.
                rowY += 16;
                currentGroup = group;
            }
            int y = rowY;
            rowY += 58;
            if (y + 54 > listY + 330) break;
            boolean selected = guild.name().equalsIgnoreCase(selectedGuild);
            boolean hovered = inside(mouseX, mouseY, rowX, y, 338, 54);
            class_2960 slot = selected ? DIRECTORY_SLOT_ACTIVE : hovered ? DIRECTORY_SLOT_HOVER : DIRECTORY_SLOT;
            drawTexture(context, slot, rowX - (selected || hovered ? 2 : 0), y - (selected || hovered ? 2 : 0), selected || hovered ? 342 : 338, selected || hovered ? 58 : 54, selected || hovered ? 683 : 675, selected || hovered ? 116 : 108);
            VanillaGuildBannerRenderer.draw(context, guild.banner(), rowX + 12, y + 9, 17, 23);
            centeredFitted(context, class_2561.method_43470(guild.name()), rowX + 112, y + 15, 150, color(guild.color()), 1.18F);
            drawTexture(context, DIRECTORY_STATUS, rowX + 258, y + 8, 69, 25, 138, 49);
            centeredFitted(context, valueText(guild.relationship()), rowX + 292, y + 16, 58, relationColor(guild.relationship()), 1.0F);
            text(context, tr("screen.ralrovio.guilds.members_count", limitValue(guild.memberCount(), guild.memberLimit())), rowX + 12, y + 42, 0xFFD1D1D1);
            right(context, tr("screen.ralrovio.guilds.territories_count", guild.claimCount(), guild.claimLimit()), rowX + 326, y + 42, 0xFFD1D1D1);
            hits.add(new Hit(rowX, y, 338, 54, true, () -> selectedGuild = guild.name()));
        }
        if (guilds.isEmpty()) centered(context, tr("screen.ralrovio.guilds.no_search_results"), 268, listY + 150, 0xFFD1D1D1);
        scrollbar(context, 441, listY + 8, 318, guilds.size(), visible);
        GuildUiIntegration.GuildSummary guild = findGuildSummary(guilds, selectedGuild);
        if (guild == null) {
            centered(context, tr("screen.ralrovio.guilds.select_guild"), detailsX + 126, listY + 156, 0xFFD1D1D1);
            return;
        }
        VanillaGuildBannerRenderer.draw(context, guild.banner(), detailsX + 38, listY + 14, 18, 24);
        centeredFitted(context, class_2561.method_43470(guild.name()), detailsX + 140, listY + 24, 156, color(guild.color()), 1.25F);
        memberInfoRow(context, detailsX + 6, listY + 45, tr("screen.ralrovio.guilds.relation"), valueText(guild.relationship()), relationColor(guild.relationship()));
        memberInfoRow(context, detailsX + 6, listY + 71, tr("screen.ralrovio.guilds.created_on"), class_2561.method_43470(formatDate(guild.createdAt())), 0xFFF4F4F4);
        memberInfoRow(context, detailsX + 6, listY + 97, tr("screen.ralrovio.guilds.members"), class_2561.method_43470(limitValue(guild.memberCount(), guild.memberLimit())), 0xFFF4F4F4);
        memberInfoRow(context, detailsX + 6, listY + 123, tr("screen.ralrovio.guilds.claims"), class_2561.method_43470(limitValue(guild.claimCount(), guild.claimLimit())), 0xFFF4F4F4);
        int buttonX = detailsX + 25;
        // Each relationship button is disabled when that relationship is already in place, so
        // clicking never resends the current state.
        artButton(context, tr("screen.ralrovio.guilds.ally"), buttonX, listY + 172, 202, 44, state.can("relation_ally") && !"ALLY".equalsIgnoreCase(guild.relationship()), DIRECTORY_ALLY, DIRECTORY_ALLY_HOVER, 101, mouseX, mouseY, () -> command("ally " + guild.name()));
        artButton(context, tr("screen.ralrovio.guilds.neutral"), buttonX, listY + 220, 202, 26, state.can("relation_neutral") && !"NEUTRAL".equalsIgnoreCase(guild.relationship()), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> command("neutral " + guild.name()));
        // Opens the RELATION view of the permissions tab for this guild, switching section
        // directly so the directory's scroll is reset by hand.
        artButton(context, tr("screen.ralrovio.guilds.relation_permissions"), buttonX, listY + 254, 202, 44, state.can("permission_add_faction") || state.can("permission_remove_faction"), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 101, mouseX, mouseY, () -> {
            selectedPermissionGuild = guild.name();
            permissionTarget = PermissionTarget.RELATION;
            section = Section.PERMISSIONS;
            listScroll = 0;
        });
    }

    private void renderTerritory(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        // A store request from open() becomes the store modal on the first territory draw.
        if (claimStoreOpen) {
            claimStoreOpen = false;
            modal = Modal.CLAIM_STORE;
        }
        if (showOwnedClaims) {
            renderOwnedClaims(context, state, mouseX, mouseY);
            return;
        }
        // Center the map on the player's current chunk when a player is present.
        int centerX = state.currentChunkX();
        int centerZ = state.currentChunkZ();
        // A present player overrides the chunk from the state, so the map follows the player
        // between refreshes.
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            class_1923 playerChunk = client.field_1724.method_31476();
            centerX = playerChunk.field_9181;
            centerZ = playerChunk.field_9180;
        }
        // When the centre moves away from the chunk the state was built for, one refresh is
        // requested per change, so nearby claims catch up with the player.
        if (centerX != lastMapCenterX || centerZ != lastMapCenterZ) {
            lastMapCenterX = centerX;
            lastMapCenterZ = centerZ;
            if (centerX != state.currentChunkX() || centerZ != state.currentChunkZ()) requestRefresh(false);
        }
        int radiusX = 5; // 11 columns in a 352x320 map surface.
        int radiusZ = 5; // 10 rows in the same map surface.
        // The window covers x from −5 to +5 and z from −5 to +4 around the centre. A selection
        // outside it is reset: with centre (10, 10), a selected chunk (16, 10) is 6 columns away
        // and snaps back.
        if (!mapSelectionSet || Math.abs(selectedChunkX - centerX) > radiusX || selectedChunkZ - centerZ < -radiusZ || selectedChunkZ - centerZ >= radiusZ) {
            selectedChunkX = centerX;
            selectedChunkZ = centerZ;
            mapSelectionSet = true;
        }
        pageTitle(context, tr("screen.ralrovio.guilds.claims"), 90, 55);
        int y = 80;
        drawTexture(context, TERRITORY_MAP_FRAME, 88, y, 360, 334, 720, 668);
        int mapX = 92;
        int mapY = y + 7;
        int mapWidth = 352;
        int mapHeight = 320;
        // The terrain texture is drawn first; tiles, boundaries and the player marker are drawn
        // over it.
        renderTerrainMap(context, mapX, mapY, mapWidth, mapHeight, centerX, centerZ);
        Map<Long, GuildUiIntegration.Claim> claims = claimsByChunk(state);
        GuildUiIntegration.Claim mapHoveredClaim = null;
        // Tile (column, row) shows chunk (centre + column − 5, centre + row − 5), looked up by the
        // long key from class_1923.method_8331, the same key claimsByChunk stores.
        for (int row = 0; row < 10; row++) for (int column = 0; column < 11; column++) {
            int chunkX = centerX + column - radiusX, chunkZ = centerZ + row - radiusZ;
            int tileX = mapX + column * 32, tileY = mapY + row * 32;
            GuildUiIntegration.Claim claim = claims.get(class_1923.method_8331(chunkX, chunkZ));
            renderMapTile(context, state, claims, claim, chunkX, chunkZ, tileX, tileY, mouseX, mouseY);
            if (claim != null && inside(mouseX, mouseY, tileX, tileY, 32, 32)) mapHoveredClaim = claim;
        }
        renderPlayerMarker(context, client, mapX, mapY, mapWidth, mapHeight, centerX, centerZ);
        // Remember the map bounds and center for input handling.
        mapHit = new MapHit(mapX, mapY, mapWidth, mapHeight, centerX, centerZ);
        // Details of the selected chunk and the guild's claim budget.
        int detailsX = 450;
        drawTexture(context, TERRITORY_DETAILS, detailsX, y, 252, 173, 504, 346);
        drawTexture(context, TERRITORY_SUMMARY, detailsX, y + 175, 252, 159, 504, 326);
        GuildUiIntegration.Claim claim = claims.get(class_1923.method_8331(selectedChunkX, selectedChunkZ));
        boolean own = isOwnClaim(state, claim);
        title(context, tr("screen.ralrovio.guilds.selected_territory"), detailsX + 8, y + 7);
        // Coordinates are the block position of the chunk's first corner, so chunk −3 reads −48.
        territoryInfoRow(context, detailsX + 6, y + 32, tr("screen.ralrovio.guilds.coordinates"), class_2561.method_43470("X=" + chunkToBlock(selectedChunkX) + ", Z=" + chunkToBlock(selectedChunkZ)), 0xFFF4F4F4);
        class_2561 territory = claim == null ? tr("screen.ralrovio.guilds.free") : class_2561.method_43470(claim.guildName());
        territoryInfoRow(context, detailsX + 6, y + 58, tr("screen.ralrovio.guilds.territory"), territory, claim == null ? 0xFFF4F4F4 : own ? 0xFF72E69A : 0xFFFF7B70);
        territoryInfoRow(context, detailsX + 6, y + 84, tr("screen.ralrovio.guilds.required_role"), claim == null ? class_2561.method_43470("\u2014") : valueText(claim.accessLevel()), 0xFFF4F4F4);
        // Own chunks offer access steps and release; free chunks offer claiming; chunks of other
        // guilds only show a hint.
        if (own) {
            // Access changes stop at their ends: no decrease at MEMBER and no increase at OWNER.
            boolean canDecrease = state.can("access_decrease") && !"MEMBER".equalsIgnoreCase(claim.accessLevel());
            boolean canIncrease = state.can("access_increase") && !"OWNER".equalsIgnoreCase(claim.accessLevel());
            button(context, class_2561.method_43470("\u2212"), detailsX + 7, y + 120, 24, 32, canDecrease, 0xFF3B3B3B, mouseX, mouseY, () -> command("access decrease at " + selectedChunkX + " " + selectedChunkZ));
            artButton(context, tr("screen.ralrovio.guilds.release_territory"), detailsX + 34, y + 111, 184, 51, state.can("unclaim"), TERRITORY_NEGATIVE, TERRITORY_NEGATIVE_HOVER, 101, mouseX, mouseY, () -> command("unclaim at " + selectedChunkX + " " + selectedChunkZ));
            button(context, class_2561.method_43470("+"), detailsX + 221, y + 120, 24, 32, canIncrease, 0xFF3B3B3B, mouseX, mouseY, () -> command("access increase at " + selectedChunkX + " " + selectedChunkZ));
        } else if (claim == null) {
            // Claiming needs the permission and fewer claims than the limit.
            artButton(context, tr("screen.ralrovio.guilds.obtain_territory"), detailsX + 25, y + 111, 202, 51, state.can("claim") && state.claimCount() < state.claimLimit(), TERRITORY_POSITIVE, TERRITORY_POSITIVE_HOVER, 101, mouseX, mouseY, () -> command("claim at " + selectedChunkX + " " + selectedChunkZ));
        } else {
            wrapped(context, tr("screen.ralrovio.guilds.other_claim_hint"), detailsX + 12, y + 119, 228, 0xFFD1D1D1, 4);
        }
        int infoY = y + 175;
        class_2561 titleText = tr("screen.ralrovio.guilds.territory_information");
        int titleTextX = detailsX + 8;
        // The info button follows the scaled title with a 6 px gap but never starts beyond
        // detailsX + 222. It does nothing when clicked and exists only for its tooltip.
        int infoButtonX = Math.min(detailsX + 222, titleTextX + Math.round(textRenderer().method_27525(titleText) * 1.16F) + 6);
        int infoButtonY = infoY + 3;
        title(context, titleText, titleTextX, infoY + 7);
        button(context, class_2561.method_43470(""), infoButtonX, infoButtonY, 20, 20, true, 0xFF3B3B3B, mouseX, mouseY, () -> {});
        class_2561 infoText = class_2561.method_43470("i");
        text(context, infoText, infoButtonX + (21 - textRenderer().method_27525(infoText)) / 2, infoButtonY + 6, 0xFFF4F4F4);
        territoryInfoRow(context, detailsX + 6, infoY + 34, tr("screen.ralrovio.guilds.owned_territories"), class_2561.method_43470(state.claimCount() + "/" + state.claimLimit()), 0xFFF4F4F4);
        // Free territories still available: with a free limit of 10 and 4 already used, 6 remain;
        // never below 0.
        int purchasableTerritories = Math.max(0, state.additionalClaimsFreeLimit() - state.additionalClaimsFree());
        class_2561 purchasableClaims = tr("screen.ralrovio.guilds.purchasable_territories").method_27661().method_10852(class_2561.method_43470(" \u4eba").method_27694(style -> style.method_36139(0xFFF4F4F4)));
        territoryInfoRow(context, detailsX + 6, infoY + 60, purchasableClaims, class_2561.method_43470(Integer.toString(purchasableTerritories)), 0xFFF4F4F4);
        // The store opens only with the purchase permission and at least one offer.
        artButton(context, tr("screen.ralrovio.guilds.buy_territories"), detailsX + 25, infoY + 96, 202, 51, state.can("purchase_claims") && !state.claimOffers().isEmpty(), TERRITORY_IMPORTANT, TERRITORY_IMPORTANT_HOVER, 101, mouseX, mouseY, () -> modal = Modal.CLAIM_STORE);
        // Tooltips in this order of priority: info button, access buttons, then a claimed map
        // tile.
        if (inside(mouseX, mouseY, infoButtonX, infoButtonY, 20, 20)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.claim_limit_help"), mouseX, mouseY);
        } else if (own && inside(mouseX, mouseY, detailsX + 7, y + 120, 24, 32)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.access_decrease_help"), mouseX, mouseY);
        } else if (own && inside(mouseX, mouseY, detailsX + 221, y + 120, 24, 32)) {
            renderSimpleTooltip(context, tr("screen.ralrovio.guilds.access_increase_help"), mouseX, mouseY);
        } else if (mapHoveredClaim != null) {
            class_2561 mapHoverText = isOwnClaim(state, mapHoveredClaim)
                    ? tr("screen.ralrovio.guilds.map_hover_own", chunkToBlock(mapHoveredClaim.chunkX()), chunkToBlock(mapHoveredClaim.chunkZ()))
                    : tr("screen.ralrovio.guilds.map_hover_other", mapHoveredClaim.guildName(), chunkToBlock(mapHoveredClaim.chunkX()), chunkToBlock(mapHoveredClaim.chunkZ()));
            renderSimpleTooltip(context, mapHoverText, mouseX, mouseY);
        }
    }

    /**
     * Lists the guild's own claims in rows of seven, 44 px apart, with server, dimension and
     * required role; the back button returns to the map.
     */
    private void renderOwnedClaims(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.my_territories"), 90, 55);
        backButton(context, 598, 50, mouseX, mouseY, () -> {
            showOwnedClaims = false;
            listScroll = 0;
        });
        panel(context, 88, 80, 614, 334);
        int rows = 7;
        listScroll = clamp(listScroll, 0, Math.max(0, state.ownedClaims().size() - rows));
        for (int i = 0; i < rows && listScroll + i < state.ownedClaims().size(); i++) {
            GuildUiIntegration.Claim claim = state.ownedClaims().get(listScroll + i);
            int y = 90 + i * 44;
            subPanel(context, 98, y, 586, 38);
            text(context, tr(
                            "screen.ralrovio.guilds.claim_coordinates",
                            chunkToBlock(claim.chunkX()),
                            chunkToBlock(claim.chunkZ())
                    ),
                    110, y + 8, -723724);
            text(context, tr("screen.ralrovio.guilds.claim_world",
                            claim.server(), shortDimension(claim.dimension())), 110,
                    y + 22, -3026479);
            right(context, tr("screen.ralrovio.guilds.required_role_value", valueText(claim.accessLevel())), 672,
                    y + 15, -723724);
        }
        if (state.ownedClaims().isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.no_owned_territories"),
                    395, 240, -3026479);
        }
        scrollbar(context, 690, 90, 306, state.ownedClaims().size(), rows);
    }

    /**
     * Journal view with page arrows and up to nine entries of the loaded page.
     */
    private void renderJournal(class_332 context, GuildUiIntegration.JournalPage journal, int mouseX, int mouseY) {
        pageTitle(context, tr("screen.ralrovio.guilds.journal"), 90, 55);
        // The page shown is clamped into the known page range before the arrows use it.
        int currentPage = clamp(journal.page(), 0, Math.max(0, journal.totalPages() - 1));
        centered(context, tr("screen.ralrovio.guilds.journal_page", currentPage + 1, journal.totalPages()),
                624, 59,
                -3026479);
        // Arrows are disabled while a page loads and at either end; each captures the page shown
        // when drawn.
        button(context, class_2561.method_43470("<"), 548,
                51, 28, 22, !journal.loading() && currentPage > 0,
                -12895429, mouseX, mouseY, () -> requestJournalPage(currentPage - 1));
        button(context, class_2561.method_43470(">"), 672,
                51, 28, 22,
                !journal.loading() && currentPage + 1 < journal.totalPages(),
                -12895429, mouseX, mouseY, () -> requestJournalPage(currentPage + 1));
        panel(context, 88, 80, 614, 334);
        if (journal.loading()) {
            centered(context, tr("screen.ralrovio.guilds.journal_loading"),
                    395, 240, -3026479);
            return;
        }
        int visibleRows = 9;
        List<GuildUiIntegration.JournalEntry> entries = journal.entries();
        for (int visibleRow = 0; visibleRow < visibleRows && visibleRow < entries.size(); visibleRow++) {
            GuildUiIntegration.JournalEntry entry = entries.get(visibleRow);
            int rowY = 89 + visibleRow * 35;
            subPanel(context, 98, rowY, 586, 30);
            // Entries without an actor are shown as made by the system.
            class_2561 actor = class_2561.method_43470(entry.actor().isBlank() ? "Système" : entry.actor());
            text(context, ellipsize(actor, 102),
                    108, rowY + 6, -11883969);
            int actionX = 220;
            // The action text takes the space between x 220 and the right margin at 674 and is
            // shortened to fit.
            int actionWidth = 674 - actionX;
            text(context, ellipsize(journalActionText(entry), actionWidth),
                    actionX, rowY + 6, -723724);
            right(context, class_2561.method_43470(formatDateTime(entry.timestamp())),
                    674, rowY + 17, -3026479);
        }
        if (entries.isEmpty()) {
            centered(context, tr("screen.ralrovio.guilds.journal_empty"),
                    395, 240, -3026479);
        }
    }

    private class_2561 journalActionText(GuildUiIntegration.JournalEntry entry) {
        // Free-form messages show their details as they are, without an action label.
        if ("message".equalsIgnoreCase(entry.action())) {
            return class_2561.method_43470(entry.details());
        }
        // Known actions map to translation keys; several permission actions share one key, ally
        // and neutral share the diplomacy key, and anything unknown uses other.
        String key = switch (entry.action().toLowerCase(Locale.ROOT)) {
            case "create" -> "create";
            case "join" -> "join";
            case "leave" -> "leave";
            case "invite" -> "invite";
            case "kick" -> "kick";
            case "rank" -> "rank";
            case "modify" -> "modify";
            case "permissions", "rolepermission", "memberpermission" -> "permissions";
            case "ally", "neutral" -> "diplomacy";
            case "claim" -> "claim";
            case "unclaim" -> "unclaim";
            case "access" -> "access";
            case "home" -> "home";
            case "sethome" -> "sethome";
            case "purchase_claims" -> "purchase";
            case "purchase_banner" -> "purchase_banner";
            default -> "other";
        };
        class_2561 base = tr("screen.ralrovio.guilds.journal_action." + key);
        // Details, when present, follow the label after a middle dot.
        return entry.details().isBlank() ? base : base.method_27661()
                .method_27693(" · ").method_27693(entry.details());
    }

    /**
     * Returns the text unchanged when it fits; otherwise the string is cut through the renderer so
     * that it plus the ellipsis fits, always keeping at least 1 px of room.
     */
    private static class_2561 ellipsize(class_2561 value, int maxWidth) {
        class_327 renderer = textRenderer();
        if (renderer.method_27525(value) <= maxWidth) {
            return value;
        }
        String suffix = "…";
        return class_2561.method_43470(
                renderer.method_27523(value.getString(), Math.max(1, maxWidth - renderer.method_1727(suffix)))
                        + suffix);
    }

    /**
     * Strips a namespace prefix, so ns:path becomes path; a blank value gives a dash.
     */
    private static String shortDimension(String dimension) {
        if (dimension == null || dimension.isBlank()) {
            return "—";
        }
        int separator = dimension.indexOf(':');
        return separator >= 0 ? dimension.substring(separator + 1) : dimension;
    }

    /**
     * Read-only overview of another guild using the INFO layout, with a scrollable member grid,
     * the MOTD only for one's own guild, and relationship buttons.
     */
    private void renderGuildProfile(
            class_332 context,
            GuildUiIntegration.State state,
            GuildUiIntegration.GuildProfile guild,
            int mouseX,
            int mouseY
    ) {
        int infoX = 88;
        int descriptionX = 276;
        int membersX = 490;
        int topY = 50;
        int bottomY = 235;
        drawTexture(context, OVERVIEW_INFO, infoX, topY,
                186, 183, 372, 365);
        drawTexture(context, OVERVIEW_DESCRIPTION, descriptionX, topY,
                212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MEMBERS, membersX, topY,
                212, 183, 424, 365);
        drawTexture(context, OVERVIEW_MOTD, 88, bottomY,
                400, 125, 800, 250);
        drawTexture(context, OVERVIEW_TERRITORIES, membersX, bottomY,
                212, 125, 424, 250);

        title(context, tr("screen.ralrovio.guilds.guild_information"), infoX + 8, topY + 7);
        VanillaGuildBannerRenderer.draw(context, guild.banner(),
                infoX + 58, topY + 38, 70, 92);
        centeredFitted(context, class_2561.method_43470(guild.name()), infoX + 93,
                topY + 148, 156, color(guild.color()), 1.05F);
        centered(context, tr(
                        "screen.ralrovio.guilds.created_value",
                        formatDate(guild.createdAt())
                ),
                infoX + 93, topY + 166, -3026479);

        title(context, tr("screen.ralrovio.guilds.description"), descriptionX + 8, topY + 7);
        class_2561 descriptionAttribution = attributionText(guild.descriptionAuthor(), guild.descriptionUpdatedAt());
        if (!descriptionAttribution.getString().isBlank()) {
            right(context, descriptionAttribution, descriptionX + 204, topY + 8, -723724);
        }
        wrapped(context, class_2561.method_43470(orDash(guild.description())),
                descriptionX + 8, topY + 38, 196, -723724, 11);

        title(context, tr("screen.ralrovio.guilds.members"), membersX + 8, topY + 7);
        right(context, class_2561.method_43470(
                        limitValue(guild.memberCount(), guild.memberLimit())),
                membersX + 204, topY + 8, -723724);
        GuildUiIntegration.Member hoveredMember = null;
        // Members come from the detail list where available and from the plain name list beyond
        // it; the longer list sets the total.
        int totalMembers = Math.max(guild.memberDetails().size(), guild.members().size());
        int visibleMembers = Math.min(20, totalMembers);
        // Up to 20 heads are shown, so the scrollbar appears only for more than 20 members.
        listScroll = clamp(listScroll, 0, Math.max(0, totalMembers - visibleMembers));
        for (int i = 0; i < visibleMembers; i++) {
            int memberIndex = listScroll + i;
            GuildUiIntegration.Member details = memberIndex < guild.memberDetails().size()
                    ? guild.memberDetails().get(memberIndex)
                    : null;
            String member = details == null ? guild.members().get(memberIndex) : details.name();
            int column = i % 5;
            int row = i / 5;
            int headX = membersX + 12 + column * 39;
            int headY = topY + 28 + row * 38;
            // Names without details get an empty id, so their skin can only be found in the tab
            // list.
            drawPlayerHead(context, details == null ? "" : details.id(), member,
                    headX, headY, 21);
            if (details != null && isOwner(details.rank())) {
                drawTexture(context, guildTexture("guild/guild_member_chef.png"),
                        headX + 16, headY + 18, 7, 6, 14, 11);
            }
            if (details != null && inside(mouseX, mouseY, headX, headY, 23, 23)) {
                hoveredMember = details;
            }
        }
        scrollbar(context, membersX + 203, topY + 27, 145, totalMembers, visibleMembers);

        // The MOTD is shown only when the viewed guild is the player's own.
        if ("SELF".equalsIgnoreCase(guild.relationship())) {
            title(context, tr("screen.ralrovio.guilds.motd"), 96, bottomY + 7);
            class_2561 motdAttribution = attributionText(guild.motdAuthor(), guild.motdUpdatedAt());
            if (!motdAttribution.getString().isBlank()) {
                right(context, motdAttribution, 478, bottomY + 8, -3026479);
            }
            wrapped(context, class_2561.method_43470(orDash(guild.motd())),
                    96, bottomY + 34, 384, -723724, 7);
        }
        title(context, tr("screen.ralrovio.guilds.claims"), membersX + 8, bottomY + 7);
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 32,
                200, 25, 400, 49);
        centered(context, tr(
                        "screen.ralrovio.guilds.relation_value",
                        valueText(guild.relationship())
                ),
                membersX + 106, bottomY + 40,
                relationColor(guild.relationship()));
        drawTexture(context, OVERVIEW_SLOT, membersX + 6, bottomY + 58,
                200, 25, 400, 49);
        centeredFitted(context, tr(
                        "screen.ralrovio.guilds.territories_count",
                        guild.claimCount(),
                        guild.claimLimit()
                ),
                membersX + 106, bottomY + 66, 184, -723724, 1.0F);

        int actionY = 363;
        // Leaves profile mode for the INFO tab, or for the landing screen when the player has no
        // guild.
        backButton(context, 88, actionY + 12, mouseX, mouseY, () -> {
            showViewedGuild = false;
            section = Section.INFO;
            if (!state.inGuild()) {
                showDiscovery(DiscoveryMode.LANDING);
            }
        });
        // Relationship buttons need membership and make no sense on one's own guild.
        if (state.inGuild() && !"SELF".equalsIgnoreCase(guild.relationship())) {
            int allyX = 294;
            int neutralX = 500;
            artButton(context, tr("screen.ralrovio.guilds.ally"), allyX, actionY,
                    202, 51, state.can("relation_ally"),
                    DIRECTORY_ALLY, DIRECTORY_ALLY_HOVER, 101, mouseX, mouseY,
                    () -> command("ally " + guild.name()));
            artButton(context, tr("screen.ralrovio.guilds.neutral"), neutralX, actionY,
                    202, 51, state.can("relation_neutral"),
                    DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 101, mouseX, mouseY,
                    () -> command("neutral " + guild.name()));
        }
        if (hoveredMember != null) {
            // A null state makes the tooltip treat the member as offline.
            renderMemberTooltip(context, null, hoveredMember, mouseX, mouseY);
        }
    }

    private void renderMapTile(
            class_332 context,
            GuildUiIntegration.State state,
            Map<Long, GuildUiIntegration.Claim> claims,
            GuildUiIntegration.Claim claim,
            int chunkX,
            int chunkZ,
            int x,
            int y,
            int mouseX,
            int mouseY
    ) {
        // Claimed tiles get a translucent fill: own claims in one fixed colour, other guilds in
        // their hashed colour, always with the alpha byte 0x4c.
        boolean ownGuild = isOwnClaim(state, claim);
        if (claim != null) {
            int color = ownGuild ? -11156405
                    : (0xff000000 | claimColor(claim.guildName()));
            context.method_25294(x, y, x + 32, y + 32,
                    (color & 0x00ffffff) | 0x4c000000);
            // Edges are drawn only where the neighbour chunk is not held by the same guild, so
            // contiguous claims show one outline.
            drawClaimBoundary(context, claims, claim, chunkX, chunkZ, x, y, color);
        }
        // The selected tile gets a 2 px border; otherwise a hovered tile gets a 1 px white border.
        if (chunkX == selectedChunkX && chunkZ == selectedChunkZ) {
            drawBorder(context, x, y, 32, 32, 0xffffd75a, 2);
        } else if (inside(mouseX, mouseY, x, y, 32, 32)) {
            drawBorder(context, x, y, 32, 32, 0xffffffff, 1);
        }
    }

    private void renderTerrainMap(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            int currentChunkX,
            int currentChunkZ
    ) {
        class_310 client = class_310.method_1551();
        // Without a world there is nothing to sample, so a flat fill replaces the map.
        if (client.field_1687 == null) {
            context.method_25294(x, y, x + width, y + height, 0xff444444);
            return;
        }
        ensureTerrainTexture(client);
        // A new world or a new centre wipes the image and restarts the build from the centre
        // chunk.
        if (client.field_1687 != terrainWorld
                || currentChunkX != terrainCenterX
                || currentChunkZ != terrainCenterZ) {
            terrainWorld = client.field_1687;
            terrainCenterX = currentChunkX;
            terrainCenterZ = currentChunkZ;
            terrainBuildIndex = 0;
            class_1011 image = terrainTexture.method_4525();
            if (image != null) {
                image.method_4326(0, 0, 176, 160, class_5253.class_8045.method_60675(0xff484848));
                terrainTexture.method_4524();
            }
        }
        // Paints the next few chunks each frame so the map fills in without a long stall.
        updateTerrainTexture();
        drawTexture(context, terrainTextureId, x, y, width, height, 176, 160);
    }

    private void ensureTerrainTexture(class_310 client) {
        // Created once and reused; close() clears these references so a later visit creates a new
        // one.
        if (terrainTexture != null) {
            return;
        }
        // One pixel per block for 11 by 10 chunks.
        terrainTexture = new class_1043(176, 160, true);
        terrainTexture.method_4527(false, false);
        terrainTextureId = RalrovioCommon.getIdentifier("guild_claim_map");
        client.method_1531().method_4616(terrainTextureId, terrainTexture);
    }

    /**
     * Returns early when nothing is set up or the build is complete, leaving the texture as is.
     */
    private void updateTerrainTexture() {
        if (terrainWorld == null || terrainTexture == null || terrainBuildIndex >= TERRAIN_BUILD_ORDER.length) {
            return;
        }
        class_1011 image = terrainTexture.method_4525();
        if (image == null) {
            return;
        }
        // Renders at most four chunks per call so the map fills in progressively.
        for (int updated = 0; terrainBuildIndex < TERRAIN_BUILD_ORDER.length
                && updated < 4; updated++) {
            // Index i is column i % 11 and row i / 11, so index 60 is (5, 5), the centre chunk.
            int index = TERRAIN_BUILD_ORDER[terrainBuildIndex];
            int mapX = index % 11;
            int mapZ = index / 11;
            int chunkX = terrainCenterX + mapX - 5;
            int chunkZ = terrainCenterZ + mapZ - 5;
            renderTerrainChunk(image, chunkX, chunkZ, mapX * 16, mapZ * 16);
            terrainBuildIndex++;
        }
        // The texture is uploaded once per call after its chunks are painted.
        terrainTexture.method_4524();
    }

    private void renderTerrainChunk(
            class_1011 image,
            int chunkX,
            int chunkZ,
            int imageX,
            int imageY
    ) {
        // Chunks for which terrainWorld.method_8393 reports false get a checkerboard by coordinate
        // parity instead of sampled blocks.
        if (!terrainWorld.method_8393(chunkX, chunkZ)) {
            int color = (chunkX + chunkZ & 1) == 0 ? 0xff4d4d4d : 0xff454545;
            image.method_4326(imageX, imageY, 16, 16, class_5253.class_8045.method_60675(color));
            return;
        }
        // Pixel (imageX + dx, imageY + dz) holds the block at offset (dx, dz) inside the chunk.
        for (int blockZOffset = 0; blockZOffset < 16; blockZOffset++) {
            for (int blockXOffset = 0; blockXOffset < 16; blockXOffset++) {
                int blockX = chunkX * 16 + blockXOffset;
                int blockZ = chunkZ * 16 + blockZOffset;
                image.method_4305(imageX + blockXOffset, imageY + blockZOffset,
                        class_5253.class_8045.method_60675(terrainColor(blockX, blockZ)));
            }
        }
    }

    private int terrainColor(int blockX, int blockZ) {
        // Sampling one below the heightmap value gives the top block, never below the world's
        // minimum height.
        int terrainY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX, blockZ) - 1;
        class_2338 position = new class_2338(blockX, Math.max(terrainWorld.method_31607(), terrainY), blockZ);
        class_2680 state = terrainWorld.method_8320(position);
        // Water and two other block checks use their own tint calls; everything else uses its map
        // colour, with one specific value replaced by a fixed grey.
        boolean water = state.method_26227().method_15767(class_3486.field_15517);
        int color;
        if (water) {
            color = class_1163.method_4961(terrainWorld, position);
        } else if (state.method_27852(class_2246.field_10219)) {
            color = class_1163.method_4962(terrainWorld, position);
        } else if (state.method_26164(class_3481.field_15503)) {
            color = class_1163.method_4966(terrainWorld, position);
        } else {
            class_3620 mapColor = state.method_26205(terrainWorld, position);
            color = mapColor == class_3620.field_16008 ? 0x555555 : mapColor.field_16011;
        }
        int eastY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX + 1, blockZ) - 1;
        int southY = terrainWorld.method_8624(class_2902.class_2903.field_13202, blockX, blockZ + 1) - 1;
        // Slope shading compares with the neighbours at x + 1 and z + 1, capped at ±30. A block 2
        // above the first neighbour and 1 above the second gets 2 * 7 + 1 * 5 = 19.
        int shade = clamp((terrainY - eastY) * 7 + (terrainY - southY) * 5, -30, 30);
        if (water) {
            // Water darkens with depth, 2 per block and at most 26: 5 blocks deep gives −10.
            int bottomY = terrainWorld.method_8624(class_2902.class_2903.field_13200, blockX, blockZ) - 1;
            shade -= Math.min(26, Math.max(0, terrainY - bottomY) * 2);
        } else {
            // Land brightens with height above 64, one step per 10 blocks between −8 and +10; a
            // block at 164 gets +10.
            shade += clamp((terrainY - 64) / 10, -8, 10);
        }
        // The final shade stays between −38 and +34 and is applied to each RGB channel by shade().
        return shade(0xff000000 | color, clamp(shade, -38, 34));
    }

    private static void drawClaimBoundary(
            class_332 context,
            Map<Long, GuildUiIntegration.Claim> claims,
            GuildUiIntegration.Claim claim,
            int chunkX,
            int chunkZ,
            int x,
            int y,
            int color
    ) {
        // Side lines are 2 px thick on a 32 px tile.
        int thickness = 2;
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX - 1, chunkZ)))) {
            context.method_25294(x, y, x + thickness, y + 32, color);
        }
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX + 1, chunkZ)))) {
            context.method_25294(x + 32 - thickness, y, x + 32, y + 32, color);
        }
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX, chunkZ - 1)))) {
            context.method_25294(x, y, x + 32, y + thickness, color);
        }
        if (!sameGuild(claim, claims.get(class_1923.method_8331(chunkX, chunkZ + 1)))) {
            context.method_25294(x, y + 32 - thickness, x + 32, y + 32, color);
        }
    }

    private static boolean sameGuild(GuildUiIntegration.Claim first, GuildUiIntegration.Claim second) {
        // A missing claim on either side never matches, so tiles at the edge of a claim draw their
        // border.
        return first != null && second != null
                && first.guildName().equalsIgnoreCase(second.guildName());
    }

    // Orders the map cells by distance from the centre so nearby chunks are drawn first.
    private static int[] terrainBuildOrder() {
        // Sorts the 110 indexes by Manhattan distance from (5, 5); List.sort is stable, so ties
        // keep index order. Index 0, the top left corner, has distance 10 and is painted near the
        // end.
        List<Integer> indices = new ArrayList<>(110);
        for (int index = 0; index < 110; index++) {
            indices.add(index);
        }
        indices.sort(Comparator.comparingInt(value -> {
            int x = value % 11;
            int z = value / 11;
            return Math.abs(x - 5) + Math.abs(z - 5);
        }));
        return indices.stream().mapToInt(Integer::intValue).toArray();
    }

    // The map spans 11 chunks (176 blocks) horizontally and 10 chunks (160 blocks) vertically.
    private static void renderPlayerMarker(class_332 context, class_310 client, int mapX, int mapY, int mapWidth, int mapHeight, int centerX, int centerZ) {
        // Without a player there is no marker.
        if (client.field_1724 == null) return;
        // Position of the map's first block: the map starts five chunks before the centre chunk.
        double firstBlockX = (centerX - 5) * 16.0D;
        double firstBlockZ = (centerZ - 5) * 16.0D;
        // 352 px over 176 blocks is 2 px per block. With centre chunk 0 the map starts at block
        // −80, so a player at x 0 is 160 px from the map's edge.
        int markerX = mapX + (int) Math.round((client.field_1724.method_23317() - firstBlockX) * mapWidth / 176.0D);
        int markerY = mapY + (int) Math.round((client.field_1724.method_23321() - firstBlockZ) * mapHeight / 160.0D);
        // Two dark bars form the outline of a plus; two lighter, narrower bars fill it.
        context.method_25294(markerX - 4, markerY - 2, markerX + 5, markerY + 3, -15386563);
        context.method_25294(markerX - 2, markerY - 4, markerX + 3, markerY + 5, -15386563);
        context.method_25294(markerX - 3, markerY - 1, markerX + 4, markerY + 2, -10102296);
        context.method_25294(markerX - 1, markerY - 3, markerX + 2, markerY + 4, -10102296);
    }

    private static boolean isOwnClaim(GuildUiIntegration.State state, GuildUiIntegration.Claim claim) {
        // A claim is one's own only when both exist and the guild names match ignoring case.
        return claim != null
                && state.guild() != null
                && claim.guildName().equalsIgnoreCase(state.guild().name());
    }

    private static int claimColor(String guildName) {
        // floorMod keeps the index non-negative even for negative hash codes, and a null name uses
        // index 0.
        return CLAIM_COLORS[Math.floorMod(guildName == null ? 0 : guildName.toLowerCase(Locale.ROOT).hashCode(), CLAIM_COLORS.length)];
    }

    private Map<Long, GuildUiIntegration.Claim> claimsByChunk(GuildUiIntegration.State state) {
        // Rebuilt only when the State instance changes; if two claims share a chunk, the later one
        // in the list wins.
        if (mappedState != state) {
            var claims = new HashMap<Long, GuildUiIntegration.Claim>();
            for (var claim : state.nearbyClaims()) {
                claims.put(class_1923.method_8331(claim.chunkX(), claim.chunkZ()), claim);
            }
            mappedState = state;
            mappedClaims = Map.copyOf(claims);
        }
        return mappedClaims;
    }

    private void mapLegend(class_332 context, int x, int y, int color, class_2561 label) {
        // Square colour marker with its label 12 px to the right.
        context.method_25294(x, y + 2, x + 8, y + 10, color);
        text(context, label, x + 12, y + 2, -3026479);
    }

    /**
     * Permissions editor: the left panel chooses the target, the right panel lists permission rows
     * with allow and deny toggles whose commands depend on that target.
     */
    private void renderPermissions(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        var leftX = 88;
        var rightX = 342;
        var panelsY = 80;
        pageTitle(context, tr("screen.ralrovio.guilds.permissions"), leftX + 2, 55);
        drawTexture(context, PERMISSIONS_ROLES, leftX, panelsY, 252, 334, 504, 668);
        drawTexture(context, PERMISSIONS_LIST, rightX, panelsY, 360, 334, 720, 668);

        permissionModeButton(context, tr("screen.ralrovio.guilds.roles"), leftX + 24, panelsY + 58, permissionTarget == PermissionTarget.ROLES, mouseX, mouseY, () -> permissionTarget = PermissionTarget.ROLES);
        permissionModeButton(context, tr("screen.ralrovio.guilds.members"), leftX + 128, panelsY + 58, permissionTarget == PermissionTarget.MEMBERS, mouseX, mouseY, () -> permissionTarget = PermissionTarget.MEMBERS);

        List<String> enabledPermissions;
        List<String> grantedOverrides = List.of();
        List<String> deniedOverrides = List.of();
        String[] displayedPermissions;
        boolean allowManageable;
        boolean denyManageable;
        String memberName = "";
        String relationGuild = "";
        if (permissionTarget == PermissionTarget.ROLES) {
            var roles = permissionRoles(state);
            var virtualRole = "VISITORS".equalsIgnoreCase(selectedPermissionRole);
            var virtualAllyRole = "ALLIES".equalsIgnoreCase(selectedPermissionRole);
            // Keeps a valid selection: a name that matches no real role falls back to the first
            // real role, unless it is VISITORS or ALLIES.
            if (!virtualRole && !virtualAllyRole && !roles.isEmpty() && roles.stream().noneMatch(role -> role.role().equalsIgnoreCase(selectedPermissionRole))) {
                selectedPermissionRole = roles.get(0).role();
            }
            var roleY = panelsY + 105;
            // VISITORS and ALLIES are added after the real roles as virtual entries. With six or
            // more real roles, the list scrolls to reach them.
            var roleNames = new ArrayList<>(roles.stream().map(GuildUiIntegration.RolePermissions::role).toList());
            roleNames.add("VISITORS");
            roleNames.add("ALLIES");
            // Seven entries 30 px apart; with six real roles plus the two extra entries there are
            // 8, so the scroll runs from 0 to 1.
            listScroll = clamp(listScroll, 0, Math.max(0, roleNames.size() - 7));
            for (int index = 0; index < Math.min(7, roleNames.size() - listScroll); index++) {
                var roleName = roleNames.get(listScroll + index);
                var selected = roleName.equalsIgnoreCase(selectedPermissionRole);
                var buttonX = leftX + 38;
                var buttonY = roleY + index * 30;
                var hovered = inside(mouseX, mouseY, buttonX, buttonY, 177, 26);
                var texture = selected ? PERMISSION_ROLE_ACTIVE : hovered ? PERMISSION_ROLE_HOVER : PERMISSION_ROLE;
                var drawX = buttonX - (selected ? 2 : 0);
                var drawY = buttonY - (selected ? 2 : 0);
                var drawWidth = selected ? 181 : 177;
                var drawHeight = selected ? 30 : 26;
                var textureWidth = selected ? 362 : 354;
                var textureHeight = selected ? 60 : 52;
                drawTexture(context, texture, drawX, drawY, drawWidth, drawHeight, textureWidth, textureHeight);
                centered(context, valueText(roleName), leftX + 126, buttonY + 9, selected ? -723724 : -3026479);
                hits.add(new Hit(buttonX, buttonY, 177, 26, true, () -> selectedPermissionRole = roleName));
            }
            scrollbar(context, leftX + 238, roleY, 206, roleNames.size(), 7);
            var selected = roles.stream().filter(role -> role.role().equalsIgnoreCase(selectedPermissionRole)).findFirst().orElse(null);
            virtualRole = "VISITORS".equalsIgnoreCase(selectedPermissionRole);
            var allyRole = "ALLIES".equalsIgnoreCase(selectedPermissionRole);
            // VISITORS and ALLIES read the guest and ally permission lists; a real role that has
            // vanished shows nothing enabled.
            enabledPermissions = virtualRole ? state.guestPermissions() : allyRole ? state.allyPermissions() : selected == null ? List.of() : selected.permissions();
            displayedPermissions = virtualRole || allyRole ? TERRITORY_PERMISSIONS : GUILD_PERMISSIONS;
            // The extra entries have their own add and remove permissions. A real role needs its
            // manageable flag, the general permission-management right and the role permission,
            // and denying follows allowing.
            allowManageable = virtualRole ? state.can("permission_add_guest") : allyRole ? state.can("permission_add_allies") : selected != null && selected.manageable() && state.canManagePermissions() && state.can("manage_role_permissions");
            denyManageable = virtualRole ? state.can("permission_remove_guest") : allyRole ? state.can("permission_remove_allies") : allowManageable;
        } else if (permissionTarget == PermissionTarget.MEMBERS) {
            var startX = leftX + 42;
            var startY = panelsY + 105;
            // Member heads in a 5-wide grid, 29 px across and 31 px down, up to 20 at once.
            var visibleMembers = 20;
            listScroll = clamp(listScroll, 0, Math.max(0, state.members().size() - visibleMembers));
            for (int visible = 0; visible < visibleMembers && listScroll + visible < state.members().size(); visible++) {
                var member = state.members().get(listScroll + visible);
                var buttonX = startX + visible % 5 * 29;
                var buttonY = startY + visible / 5 * 31;
                // Members are selected by id, unlike the members tab, which uses names.
                var selected = member.id().equals(selectedPermissionMember);
                var hovered = inside(mouseX, mouseY, buttonX, buttonY, 26, 26);
                var texture = selected ? PERMISSION_MEMBER_ACTIVE : hovered ? PERMISSION_MEMBER_HOVER : PERMISSION_MEMBER;
                var memberDrawSize = selected ? 30 : 26;
                var memberDrawX = buttonX - (selected ? 2 : 0);
                var memberDrawY = buttonY - (selected ? 2 : 0);
                drawTexture(context, texture, memberDrawX, memberDrawY, memberDrawSize, memberDrawSize, selected ? 60 : 52, selected ? 60 : 52);
                drawPlayerHead(context, member.id(), member.name(), buttonX + 4, buttonY + 4, 18);
                hits.add(new Hit(buttonX, buttonY, 26, 26, true, () -> selectedPermissionMember = member.id()));
            }
            scrollbar(context, leftX + 238, startY, 121, state.members().size(), visibleMembers);
            var selected = state.members().stream().filter(member -> member.id().equals(selectedPermissionMember)).findFirst().orElse(null);
            if (selected != null) {
                drawTexture(context, PERMISSION_MEMBER_INFO, leftX + 26, panelsY + 250, 200, 25, 400, 49);
                drawPlayerHead(context, selected.id(), selected.name(), leftX + 34, panelsY + 254, 18);
                centeredFitted(context, class_2561.method_43470(selected.name()), leftX + 135, panelsY + 259, 144, -723724, 1.0F);
                drawTexture(context, PERMISSION_MEMBER_INFO, leftX + 26, panelsY + 278, 200, 25, 400, 49);
                centered(context, tr("screen.ralrovio.guilds.role_value", valueText(selected.rank())), leftX + 126, panelsY + 286, -3026479);
            }
            // The allow and deny states come from the member's explicit overrides, while enabled
            // holds the effective permissions.
            enabledPermissions = selected == null ? List.of() : selected.effectivePermissions();
            memberName = selected == null ? "" : selected.name();
            var override = state.memberPermissionOverrides().stream().filter(entry -> selected != null && entry.memberId().equals(selected.id())).findFirst().orElse(null);
            grantedOverrides = override == null ? List.of() : override.grantedPermissions();
            deniedOverrides = override == null ? List.of() : override.deniedPermissions();
            displayedPermissions = GUILD_PERMISSIONS;
            // Editing needs a selected member, an override that is absent or manageable, and both
            // management rights.
            var manageable = selected != null && (override == null || override.manageable()) && state.canManagePermissions() && state.can("manage_member_permissions");
            allowManageable = manageable;
            denyManageable = manageable;
        } else {
            var selectedRelation = state.relations().stream().filter(relation -> relation.guildName().equalsIgnoreCase(selectedPermissionGuild)).findFirst().orElse(null);
            // Without a matching relation entry the stored guild name is still shown and editable,
            // with no permissions enabled.
            relationGuild = selectedRelation == null ? selectedPermissionGuild : selectedRelation.guildName();
            enabledPermissions = selectedRelation == null ? List.of() : selectedRelation.permissions();
            displayedPermissions = TERRITORY_PERMISSIONS;
            allowManageable = !relationGuild.isBlank() && state.can("permission_add_faction");
            denyManageable = !relationGuild.isBlank() && state.can("permission_remove_faction");
            centeredFitted(context, class_2561.method_43470(orDash(relationGuild)), leftX + 126, panelsY + 122, 188, -723724, 1.2F);
            centered(context, selectedRelation == null ? class_2561.method_43473() : valueText(selectedRelation.status()), leftX + 126, panelsY + 148, selectedRelation == null ? -3026479 : relationColor(selectedRelation.status()));
            wrapped(context, tr("screen.ralrovio.guilds.relation_permission_help"), leftX + 28, panelsY + 182, 196, -3026479, 5);
            var resetGuild = relationGuild;
            artButton(context, tr("screen.ralrovio.guilds.reset_permissions"), leftX + 26, panelsY + 250, 200, 26, state.can("permission_reset_faction"), DIRECTORY_NEUTRAL, DIRECTORY_NEUTRAL_HOVER, 51, mouseX, mouseY, () -> command("permissions reset faction " + resetGuild));
            // Goes back to the directory with this guild selected and resets the target to roles
            // for the next visit.
            permissionModeButton(context, tr("screen.ralrovio.guilds.tab.guilds"), leftX + 76, panelsY + 286, false, mouseX, mouseY, () -> {
                section = Section.GUILDS;
                permissionTarget = PermissionTarget.ROLES;
                selectedGuild = selectedPermissionGuild;
                listScroll = 0;
            });
        }

        var permissionY = panelsY + 16;
        // Values are copied before the row loop so each toggle acts on the target and name drawn
        // this frame, even if the selection changes before the click.
        var renderedTarget = permissionTarget;
        for (int index = 0; index < displayedPermissions.length; index++) {
            var permission = displayedPermissions[index];
            var y = permissionY + index * 28;
            drawTexture(context, PERMISSION_SLOT, rightX + 20, y, 240, 25, 480, 49);
            text(context, guildPermissionText(permission), rightX + 28, y + 9, -723724);
            var enabled = enabledPermissions.contains(permission);
            var explicitlyGranted = grantedOverrides.contains(permission);
            var explicitlyDenied = deniedOverrides.contains(permission);
            var role = selectedPermissionRole;
            var targetMember = memberName;
            var targetGuild = relationGuild;
            var virtualRole = renderedTarget == PermissionTarget.ROLES && "VISITORS".equalsIgnoreCase(role);
            var allyRole = renderedTarget == PermissionTarget.ROLES && "ALLIES".equalsIgnoreCase(role);
            // For members the toggles show explicit overrides; for other targets allow lights up
            // when the permission is on and deny when it is off.
            var allowSelected = renderedTarget == PermissionTarget.MEMBERS ? explicitlyGranted : enabled;
            var denySelected = renderedTarget == PermissionTarget.MEMBERS ? explicitlyDenied : !enabled;
            // Member toggles flip an override: allow on an explicit grant sends inherit, otherwise
            // true. Granting INVITE and clicking allow again sends memberpermission set followed
            // by the name, INVITE and inherit.
            permissionStateButton(context, rightX + 268, y, true, allowSelected, allowManageable, mouseX, mouseY, () -> {
                if (virtualRole) command("permissions add " + permission + " guest");
                else if (allyRole) command("permissions add " + permission + " allies");
                else if (renderedTarget == PermissionTarget.ROLES) command("rolepermission set " + role + " " + permission + " true");
                else if (renderedTarget == PermissionTarget.MEMBERS && !targetMember.isBlank()) command("memberpermission set " + targetMember + " " + permission + " " + (explicitlyGranted ? "inherit" : "true"));
                else if (renderedTarget == PermissionTarget.RELATION && !targetGuild.isBlank()) command("permissions add " + permission + " faction " + targetGuild);
            });
            // Mirror of the allow toggle: deny on an explicit denial sends inherit, otherwise
            // false.
            permissionStateButton(context, rightX + 298, y, false, denySelected, denyManageable, mouseX, mouseY, () -> {
                if (virtualRole) command("permissions remove " + permission + " guest");
                else if (allyRole) command("permissions remove " + permission + " allies");
                else if (renderedTarget == PermissionTarget.ROLES) command("rolepermission set " + role + " " + permission + " false");
                else if (renderedTarget == PermissionTarget.MEMBERS && !targetMember.isBlank()) command("memberpermission set " + targetMember + " " + permission + " " + (explicitlyDenied ? "inherit" : "false"));
                else if (renderedTarget == PermissionTarget.RELATION && !targetGuild.isBlank()) command("permissions remove " + permission + " faction " + targetGuild);
            });
        }
    }

    private void renderModal(class_332 context, GuildUiIntegration.State state, int mouseX, int mouseY) {
        // Controls of the page underneath stop reacting while a popup is open.
        hits.clear();
        mapHit = null;
        switch (modal) {
            case IDENTITY -> renderIdentityModal(context, state, mouseX, mouseY);
            case DESCRIPTION, MOTD -> renderTextModal(context, state, mouseX, mouseY);
            case PROMOTE, DEMOTE, TRANSFER, KICK -> renderMemberActionModal(context, state, mouseX, mouseY);
            case CLAIM_STORE -> renderClaimStorePopup(context, state, mouseX, mouseY);
            default -> {
            }
        }
    }

    /**
     * Identity popup: a name input that starts empty with a placeholder, a colour palette that
     * only changes draftGuildColor, and banner buttons that send their commands at once. Saving
     * needs either the name or the colour right and sends only what changed.
     */
    private void renderIdentityModal(class_332 g, GuildUiIntegration.State state, int mx, int my){ GuildUiIntegration.Guild guild=state.guild(); int x=88, y=34; drawTexture(g,POPUP_IDENTITY,x,y,614,397,1228,793); popupClose(g,x+594,y+8,mx,my); drawTexture(g,POPUP_INFO_DESCRIPTION,x+10,y+38,284,86,569,172); drawTexture(g,POPUP_INFO_EMBLEM,x+320,y+38,284,86,551,172); text(g,tr("screen.ralrovio.guilds.guild_information"),x+18,y+12,-3026479); text(g,class_2561.method_43470(guild.name()),x+18,y+28,-723724); textField(g,Field.NAME,class_2561.method_43470("..."),"",x+18,y+71,268,state.can("modify_name"),mx,my); text(g,tr("screen.ralrovio.guilds.guild_color"),x+328,y+12,-3026479); text(g,class_2561.method_43470(localize(draftGuildColor)),x+328,y+28,color(draftGuildColor)); renderColorPalette(g,x+353,y+55,draftGuildColor,state.can("modify_color"),mx,my,color->draftGuildColor=color); boolean bannerAllowed=state.can("modify_banner"); boolean saveAllowed=state.can("modify_name")||state.can("modify_color"); text(g,tr("screen.ralrovio.guilds.banner"),x+16,y+158,-3026479); g.method_25294(x+24,y+177,x+154,y+306,1712262930); g.method_49601(x+24,y+177,130,129,-8947841); VanillaGuildBannerRenderer.draw(g,guild.banner(),x+32,y+183,114,117); text(g,tr("screen.ralrovio.guilds.banner_vanilla_title"),x+176,y+176,-723724); wrapped(g,tr("screen.ralrovio.guilds.banner_vanilla_help"),x+176,y+194,410,-3026479,5); popupArtButton(g,tr("screen.ralrovio.guilds.banner_edit"),x+176,y+252,196,43,bannerAllowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,()->command("banner edit")); popupArtButton(g,tr("screen.ralrovio.guilds.banner_apply"),x+382,y+252,196,43,bannerAllowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,this::applyHeldBanner); popupArtButton(g,tr("screen.ralrovio.guilds.save_information"),x+156,y+320,302,51,saveAllowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,()->saveIdentity(guild)); }
    /**
     * Description or MOTD popup with the current text and an editable area. Submitting sends the
     * trimmed draft, or the current text when no draft exists, then closes the popup.
     */
    private void renderTextModal(class_332 g, GuildUiIntegration.State state, int mx, int my){ int x=88, y=50; drawTexture(g,POPUP_TEXT,x,y,614,334,1228,668); popupClose(g,x+594,y+8,mx,my); boolean description=modal==Modal.DESCRIPTION; Field field=description?Field.DESCRIPTION:Field.MOTD; String current=description?state.guild().description():state.guild().motd(); class_2561 title=description?tr("screen.ralrovio.guilds.current_description"):tr("screen.ralrovio.guilds.motd"); text(g,title,x+16,y+40,-3026479); wrapped(g,class_2561.method_43470(orDash(current)),x+16,y+56,582,-723724,7); textAreaOnBackground(g,field,title,current,x+14,y+168,586,106,mx,my); class_2561 actionLabel=description?tr("screen.ralrovio.guilds.set_description"):tr("screen.ralrovio.guilds.set_motd"); boolean allowed=description?state.can("modify_description"):state.can("modify_motd"); popupArtButton(g,actionLabel,x+156,y+279,302,51,allowed,POPUP_BLUE,POPUP_BLUE_HOVER,101,mx,my,()->{String value=drafts.getOrDefault(field,current).trim(); command("modify "+(description?"description ":"motd ")+value); closeModal();}); }
    /**
     * Member action popup. The member is looked up by selectedMember every frame, and the popup
     * closes when they are gone. KICK shows only the player; the others show the current and
     * target rank (OWNER for transfer) and up to five GUILD_PERMISSIONS that differ between the
     * two ranks.
     */
    private void renderMemberActionModal(class_332 g, GuildUiIntegration.State state, int mx, int my){ GuildUiIntegration.Member member=findMember(state,selectedMember); if(member==null){closeModal();return;} int x=88, y=50; drawTexture(g,POPUP_STANDARD,x,y,614,334,1228,668); popupClose(g,x+594,y+8,mx,my); class_2561 title=switch(modal){case PROMOTE->tr("screen.ralrovio.guilds.promote_player"); case DEMOTE->tr("screen.ralrovio.guilds.demote_player"); case TRANSFER->tr("screen.ralrovio.guilds.transfer_player"); case KICK->tr("screen.ralrovio.guilds.kick_player"); default->class_2561.method_43473();}; text(g,title,x+8,y+28,-3026479); if(modal==Modal.KICK){ drawTexture(g,POPUP_SLOT,x+166,y+90,282,86,563,172); drawPlayerHead(g,member.id(),member.name(),x+238,y+116,24); centeredFitted(g,class_2561.method_43470(member.name()),x+330,y+124,144,-723724,1.25F); popupArtButton(g,tr("screen.ralrovio.guilds.kick"),x+156,y+212,302,51,state.can("kick"),POPUP_RANK_NEGATIVE,POPUP_RANK_NEGATIVE_HOVER,101,mx,my,()->executeMemberModalCommand("kick "+member.name())); return; } String target=modal==Modal.TRANSFER?"OWNER":adjacentRank(member.rank(),modal==Modal.PROMOTE); drawTexture(g,POPUP_SLOT,x+8,y+58,282,86,563,172); drawPlayerHead(g,member.id(),member.name(),x+86,y+85,24); centeredFitted(g,class_2561.method_43470(member.name()),x+184,y+94,146,-723724,1.20F); drawTexture(g,POPUP_SLOT,x+324,y+58,282,86,563,172); centered(g,valueText(member.rank()),x+386,y+96,-723724); drawTexture(g,POPUP_ARROW,x+448,y+91,8,12,16,24); centered(g,valueText(target),x+538,y+96,-723724); drawTexture(g,POPUP_LONG_SLOT,x+8,y+154,595,86,1190,172); List<String> changed=permissionChanges(state,member.rank(),target); text(g,modal==Modal.DEMOTE?tr("screen.ralrovio.guilds.permissions_removed"):tr("screen.ralrovio.guilds.permissions_gained"),x+10,y+146,-3026479); if(changed.isEmpty()) text(g,class_2561.method_43470("—"),x+24,y+178,-723724); else for(int i=0;i<Math.min(5,changed.size());i++) text(g,class_2561.method_43470("- ").method_10852(guildPermissionText(changed.get(i))),x+24,y+174+i*12,-723724); class_2561 action = switch(modal){case PROMOTE->tr("screen.ralrovio.guilds.promote"); case DEMOTE->tr("screen.ralrovio.guilds.demote"); case TRANSFER->tr("screen.ralrovio.guilds.transfer_owner"); default->class_2561.method_43473();}; boolean demote=modal==Modal.DEMOTE; class_2960 normal=demote?POPUP_RANK_NEGATIVE:modal==Modal.TRANSFER?CLAIM_POPUP_IMPORTANT:POPUP_BLUE; class_2960 hover=demote?POPUP_RANK_NEGATIVE_HOVER:modal==Modal.TRANSFER?CLAIM_POPUP_IMPORTANT_HOVER:POPUP_BLUE_HOVER; int sourceHeight=101; String command=modal==Modal.PROMOTE?"rank promote "+member.name():modal==Modal.DEMOTE?"rank demote "+member.name():"rank transfer "+member.name(); boolean allowed=modal==Modal.PROMOTE?state.can("promote"):modal==Modal.DEMOTE?state.can("demote"):state.can("transfer"); popupArtButton(g,action,x+156,y+279,302,51,allowed,normal,hover,sourceHeight,mx,my,()->executeMemberModalCommand(command)); }
    /**
     * Claim store: guild figures, up to two currency balances and up to four offers 22 px apart. A
     * free-counter offer must fit the free limit: with 8 free claims used, a limit of 10 and an
     * offer of 3, 11 exceeds 10 and buying is disabled.
     */
    private void renderClaimStorePopup(class_332 g, GuildUiIntegration.State state, int mx, int my){ int x=88, y=74; drawTexture(g,CLAIM_POPUP,x,y,614,270,1228,668); popupClose(g,x+594,y+8,mx,my); List<GuildUiIntegration.ClaimOffer> offers=state.claimOffers()==null?List.of():state.claimOffers(); GuildUiIntegration.ClaimOffer selected=selectedOffer(offers,selectedClaimOffer); if(selected!=null) selectedClaimOffer=selected.id(); title(g,tr("screen.ralrovio.guilds.information"),x+8,y+25); title(g,tr("screen.ralrovio.guilds.selected_offer"),x+322,y+25); claimStorePanel(g,x+10,y+46,284,102); claimStorePanel(g,x+320,y+46,284,102); text(g,tr("screen.ralrovio.guilds.guild_value",state.guild().name()),x+20,y+58,-723724); text(g,tr("screen.ralrovio.guilds.owned_territories_value",state.claimCount(),state.claimLimit()),x+20,y+74,-3026479); text(g,tr("screen.ralrovio.guilds.additional_territories_purchased_value",state.additionalClaimsFree()+state.additionalClaimsPaid()),x+20,y+90,-3026479); List<GuildUiIntegration.ClaimOffer> currencies=new ArrayList<>(); for(GuildUiIntegration.ClaimOffer offer:offers) if(currencies.stream().noneMatch(other->other.currency().equalsIgnoreCase(offer.currency()))) currencies.add(offer); for(int i=0;i<Math.min(2,currencies.size());i++){ GuildUiIntegration.ClaimOffer currency=currencies.get(i); text(g,tr("screen.ralrovio.guilds.balance_value",currencyDisplayName(currency.currency()),currencyBalance(state,currency.currency()),offerCurrencySymbolText(currency)),x+20,y+108+i*16,-3026479);} for(int i=0;i<Math.min(4,offers.size());i++){ GuildUiIntegration.ClaimOffer offer=offers.get(i); int rowY=y+54+i*22; boolean active=offer.id().equals(selectedClaimOffer), hovered=inside(mx,my,x+328,rowY,268,16); if(active||hovered){ g.method_25294(x+328,rowY,x+596,rowY+16,active?-11908534:-12500671); g.method_49601(x+328,rowY,268,16,active?-8026747:-10000537);} g.method_25294(x+330,rowY+3,x+332,rowY+13,offer.freeCounter()?-11352076:-10962); text(g,tr("screen.ralrovio.guilds.offer_cost_value",offer.claims(),formatNumber(offer.price()),offerCurrencySymbolText(offer)),x+338,rowY+4,-723724); hits.add(new Hit(x+328,rowY,268,16,true,()->selectedClaimOffer=offer.id())); } boolean freeLimitAvailable=selected==null||!selected.freeCounter()||state.additionalClaimsFree()+selected.claims()<=state.additionalClaimsFreeLimit(); class_2561 buy=tr("screen.ralrovio.guilds.buy_with_currency",selected==null?class_2561.method_43470("—"):offerCurrencySymbolText(selected)); boolean green=selected!=null&&selected.freeCounter(); popupArtButton(g,buy,x+156,y+195,302,51,state.can("purchase_claims")&&selected!=null&&freeLimitAvailable,green?CLAIM_POPUP_CLASSIC:CLAIM_POPUP_IMPORTANT,green?CLAIM_POPUP_CLASSIC_HOVER:CLAIM_POPUP_IMPORTANT_HOVER,101,mx,my,()->purchaseOffer(selected)); }
    /**
     * Confirmation overlay over a darkened page. The confirm action copies the command before
     * clearing, because clearConfirmation blanks the field it reads.
     */
    private void renderConfirmation(class_332 g, int mx, int my){ hits.clear(); mapHit=null; int x=230,y=168,w=338,h=126; g.method_25294(88,50,702,414,-1728053248); subPanel(g,x,y,w,h); centered(g,confirmationText,x+w/2,y+28,-723724); button(g,tr("screen.ralrovio.guilds.confirm"),x+42,y+78,116,24,true,-6602174,mx,my,()->{String command=confirmationCommand;clearConfirmation();command(command);}); button(g,tr("screen.ralrovio.guilds.cancel"),x+180,y+78,116,24,true,-12895429,mx,my,this::clearConfirmation); }

    /**
     * Does nothing while the bridge is unavailable.
     */
    private void requestRefresh(boolean loading){ GuildUiIntegration.Bridge bridge=GuildUiIntegration.bridge(); if(bridge.available()) bridge.refresh(loading); }
    /**
     * Negative pages become page 0, and the list starts again at its top.
     */
    private void requestJournalPage(int page){ GuildUiIntegration.Bridge bridge=GuildUiIntegration.bridge(); if(bridge.available()){listScroll=0; stopScrollbarDrag(); bridge.requestJournalPage(Math.max(0,page));} }
    /**
     * Runs on every render but acts only when the guild id changes, which includes joining and
     * leaving since no guild reads as the empty string. It drops every per-guild choice, draft,
     * cache, overlay and scroll.
     */
    private void reconcileGuild(GuildUiIntegration.State state){ String id=state.guild()==null?"":state.guild().id(); if(id.equals(lastGuildId)) return; lastGuildId=id; section=Section.INFO; discoveryMode=DiscoveryMode.LANDING; activeField=Field.NONE; selectedGuild=""; selectedMember=""; selectedPermissionGuild=""; selectedCobbledollarOffer=""; selectedLuneOffer=""; selectedClaimOffer=""; listScroll=0; mapSelectionSet=false; lastMapCenterX=Integer.MIN_VALUE; lastMapCenterZ=Integer.MIN_VALUE; mappedState=null; mappedClaims=Map.of(); stopScrollbarDrag(); drafts.clear(); modal=Modal.NONE; clearConfirmation(); }

    // Spinner of eight dots; the active dot is brightest and the trailing ones fade out.
    private void renderLoading(class_332 g){ int cx=395,cy=224; int active=(int)((System.currentTimeMillis()/90L)%8L); int[][] offsets={{0,-12},{8,-8},{12,0},{8,8},{0,12},{-8,8},{-12,0},{-8,-8}}; for(int i=0;i<offsets.length;i++){ int distance=(active-i+offsets.length)%offsets.length; int lightness=Math.max(88,238-distance*20); int color=0xFF000000|(lightness<<16)|(lightness<<8)|lightness; int ox=cx+offsets[i][0], oy=cy+offsets[i][1]; g.method_25294(ox-2,oy-2,ox+2,oy+2,color); } centered(g,tr("screen.ralrovio.guilds.loading"),cx,cy+26,-723724); }
    /**
     * Every command drops focus and pushes the periodic refresh 15 s later.
     */
    private void command(String value){ activeField=Field.NONE; GuildUiIntegration.bridge().execute(value); nextRefreshAt=System.currentTimeMillis()+15000L; }
    /**
     * Blank input is not sent, and the draft is removed only when a command goes out.
     */
    private void submitField(Field field, String prefix){ String value=drafts.getOrDefault(field,"").trim(); if(!value.isEmpty()){ drafts.remove(field); command(prefix+value); } }
    /**
     * Leaves the draft as it is when there is no completion.
     */
    private void applyInviteSuggestion(){ String suggestion=matchingInviteName(drafts.getOrDefault(Field.INVITE,"").trim()); if(!suggestion.isEmpty()) drafts.put(Field.INVITE,suggestion); }

    /**
     * An exact match ignoring case returns nothing, so a fully typed name is not completed again.
     * Otherwise the first suggestion, in list order, that starts with the typed text wins: typing
     * ste over Alex and Steve gives Steve.
     */
    private String matchingInviteName(String typedName) {
        if (typedName == null || typedName.isEmpty()) {
            return "";
        }

        GuildUiIntegration.State state = GuildUiIntegration.bridge().state();
        List<String> suggestions = state.playerSuggestions() == null ? List.of() : state.playerSuggestions();
        for (var suggestion : suggestions) {
            if (suggestion != null && suggestion.equalsIgnoreCase(typedName)) {
                return "";
            }
        }

        String normalized = typedName.toLowerCase(Locale.ROOT);
        for (String suggestion : suggestions) {
            if (suggestion != null && suggestion.toLowerCase(Locale.ROOT).startsWith(normalized)) {
                return suggestion;
            }
        }
        return "";
    }

    /**
     * Stores the command for the overlay; nothing is sent until the player confirms.
     */
    private void confirm(String command, class_2561 message) {
        confirmationCommand = command;
        confirmationText = message;
        activeField = Field.NONE;
    }

    private void clearConfirmation() {
        confirmationCommand = "";
        confirmationText = class_2561.method_43473();
    }

    /**
     * Only the directory search changes which rows exist, so only it restarts the scroll.
     */
    private void resetFilteredScroll() {
        if (activeField == Field.RELATION_SEARCH) {
            listScroll = 0;
        }
    }

    /**
     * Directory rows for the current search. Uses the cache while the State instance and the
     * trimmed, lower-cased query are unchanged.
     */
    private List<GuildUiIntegration.GuildSummary> filteredGuilds(GuildUiIntegration.State state) {
        String query = drafts.getOrDefault(Field.RELATION_SEARCH, "").trim().toLowerCase(Locale.ROOT);
        if (directoryCacheState == state && directoryCacheQuery.equals(query)) {
            return directoryCacheGuilds;
        }
        // The full directory is preferred, then the state's guild summaries, then summaries built
        // from relations alone with zero counts and no banner.
        List<GuildUiIntegration.GuildSummary> source = state.guildDirectory().isEmpty() ? state.guilds() : state.guildDirectory();
        if (source.isEmpty() && !state.relations().isEmpty()) {
            source = state.relations().stream()
                .map(relation -> new GuildUiIntegration.GuildSummary(
                    relation.guildName(),
                    "",
                    "white",
                    false,
                    false,
                    0,
                    0,
                    relation.status(),
                    List.of()
                ))
                .toList();
        }
        // Guilds whose relation carries any permission count as modified and are listed first.
        Set<String> modifiedGuilds = new HashSet<>();
        for (GuildUiIntegration.Relation relation : state.relations()) {
            if (!relation.permissions().isEmpty()) {
                modifiedGuilds.add(relation.guildName().toLowerCase(Locale.ROOT));
            }
        }
        List<GuildUiIntegration.GuildSummary> matches = new ArrayList<>();
        boolean searching = !query.isEmpty();
        for (GuildUiIntegration.GuildSummary guild : source) {
            // The player's own guild is never listed.
            if (state.guild() != null && guild.name().equalsIgnoreCase(state.guild().name())) {
                continue;
            }
            String guildKey = guild.name().toLowerCase(Locale.ROOT);
            // Without a query only modified and allied guilds appear. With one, a guild matches
            // when its name or any of its online player names contains the query.
            boolean featured = modifiedGuilds.contains(guildKey) || "ALLY".equalsIgnoreCase(guild.relationship());
            // Without a query only featured guilds are listed; with one, match on name or online player.
            if (!searching ? featured : guildKey.contains(query) || guild.onlinePlayers().stream()
                .anyMatch(player -> player.toLowerCase(Locale.ROOT).contains(query))) {
                matches.add(guild);
            }
        }
        // Modified guilds first, then allies, then the rest, each group by name ignoring case;
        // renderDiplomacy relies on this to draw each header once.
        matches.sort(Comparator
            .comparingInt((GuildUiIntegration.GuildSummary guild) -> modifiedGuilds.contains(guild.name().toLowerCase(Locale.ROOT))
                ? 0
                : "ALLY".equalsIgnoreCase(guild.relationship()) ? 1 : 2)
            .thenComparing(GuildUiIntegration.GuildSummary::name, String.CASE_INSENSITIVE_ORDER));
        directoryCacheState = state;
        directoryCacheQuery = query;
        directoryCacheGuilds = List.copyOf(matches);
        directoryModifiedGuilds = Set.copyOf(modifiedGuilds);
        return directoryCacheGuilds;
    }

    /**
     * Builds the cache for this state first if needed; the modified set does not depend on the
     * query.
     */
    private boolean hasModifiedTerritoryPermissions(GuildUiIntegration.State state, String guildName) {
        if (directoryCacheState != state) {
            filteredGuilds(state);
        }
        return directoryModifiedGuilds.contains(guildName.toLowerCase(Locale.ROOT));
    }

    private static boolean canModifyIdentity(GuildUiIntegration.State state) {
        // Any of the name, colour or banner rights opens the identity popup.
        return state.can("modify_name") || state.can("modify_color") || state.can("modify_banner");
    }

    private void textField(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, int mouseX, int mouseY) {
        textField(context, field, placeholder, initial, x, y, width, true, mouseX, mouseY);
    }

    /**
     * Framed single-line input. The shown text is cut by the renderer's method_27523 to width −
     * 12, and the caret follows the visible text. A click seeds the draft from initial when it is
     * absent and takes focus.
     */
    private void textField(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, boolean enabled, int mouseX, int mouseY) {
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = enabled && activeField == field;
        inputFrame(context, x, y, width, 20, focused, enabled && inside(mouseX, mouseY, x, y, width, 20));
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        int color = enabled
            ? showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4
            : 0xFF9A9A9A;
        // The start of the text is kept and the end cut off, so the caret sits at the end of what
        // is visible.
        String visible = textRenderer().method_27523(shown, width - 12);
        text(context, class_2561.method_43470(visible), x + 6, y + 6, color);
        if (focused && cursorVisible()) {
            drawCaret(context, x + 6 + textRenderer().method_1727(visible), y + 5);
        }
        hits.add(new Hit(x, y, width, 20, enabled, () -> {
            if (!drafts.containsKey(field)) drafts.put(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    private static void inputFrame(class_332 context, int x, int y, int width, int height, boolean focused, boolean hovered) {
        // Fill and border brighten with focus or hover; the two thin strips add a top light edge
        // and a bottom shadow.
        int fill = focused ? 0xFF414141 : hovered ? 0xFF3A3A3A : 0xFF343434;
        int border = focused ? 0xFFB8B8B8 : 0xFF686868;
        context.method_25294(x, y, x + width, y + height, fill);
        context.method_49601(x, y, width, height, border);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, focused ? 0x668F8F8F : 0x443F3F3F);
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x88000000);
    }

    private void textFieldWithTexture(
        class_332 context, Field field, class_2561 placeholder, String initial,
        int x, int y, int width, int height, class_2960 texture, int mouseX, int mouseY
    ) {
        textFieldWithTexture(context, field, placeholder, initial, x, y, width, height, texture, mouseX, mouseY, true);
    }

    /**
     * Input drawn on a 503 by 52 texture with the text vertically centred. A disabled field is
     * dimmed, and its hit is recorded disabled.
     */
    private void textFieldWithTexture(
        class_332 context, Field field, class_2561 placeholder, String initial,
        int x, int y, int width, int height, class_2960 texture, int mouseX, int mouseY, boolean enabled
    ) {
        drawTexture(context, texture, x, y, width, height, 503, 52);
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = enabled && activeField == field;
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        // The caret blinks with a 1 s period, visible for the first 500 ms.
        boolean showCursor = focused && System.currentTimeMillis() / 500L % 2L == 0L;
        String visible = textRenderer().method_27523(shown, width - 14);
        int textY = y + (height - 8) / 2 - 1;
        text(context, class_2561.method_43470(visible), x + 7, textY, showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4);
        if (showCursor) {
            drawCaret(context, x + 7 + textRenderer().method_1727(visible), textY - 1);
        }
        // Grey ghost completion for the invite field. Typing ste with the match Steve draws ve
        // after the text, only when the whole typed value fits and room remains.
        if (field == Field.INVITE && focused && !value.isBlank()) {
            String match = matchingInviteName(value.trim());
            if (!match.isEmpty() && match.length() > value.trim().length()) {
                String typedVisible = textRenderer().method_27523(value, width - 14);
                if (typedVisible.length() == value.length()) {
                    int suggestionX = x + 8 + textRenderer().method_1727(typedVisible);
                    int available = x + width - 7 - suggestionX;
                    if (available > 0) {
                        String suffix = match.substring(value.trim().length());
                        text(context, class_2561.method_43470(textRenderer().method_27523(suffix, available)), suggestionX, textY, 0xFF8C8C8C);
                    }
                }
            }
        }
        // Dimmed inside a 2 px margin so the frame stays visible.
        if (!enabled) context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0x66000000);
        hits.add(new Hit(x, y, width, height, enabled, () -> {
            drafts.putIfAbsent(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    /**
     * Multi-line input with no frame of its own. Text wraps at width − 20 into (height − 16) / 10
     * lines, 9 for a height of 106. While focused it shows the last lines, so the end being typed
     * stays in view.
     */
    private void textAreaOnBackground(class_332 context, Field field, class_2561 placeholder, String initial, int x, int y, int width, int height, int mouseX, int mouseY) {
        String value = drafts.getOrDefault(field, initial == null ? "" : initial);
        boolean focused = activeField == field;
        boolean showPlaceholder = value.isEmpty() && !focused;
        String shown = showPlaceholder ? placeholder.getString() : value;
        List<class_5481> lines = textRenderer().method_1728(class_2561.method_43470(shown), width - 20);
        int maxLines = Math.max(1, (height - 16) / 10);
        int start = focused ? Math.max(0, lines.size() - maxLines) : 0;
        for (int index = start; index < Math.min(lines.size(), start + maxLines); index++) {
            context.method_51430(textRenderer(), lines.get(index), x + 10, y + 10 + (index - start) * 10, showPlaceholder ? 0xFFD1D1D1 : 0xFFF4F4F4, false);
        }
        if (focused && cursorVisible()) {
            int cursorX = x + 10, cursorY = y + 9;
            if (!lines.isEmpty()) {
                // The caret goes to the end of the last visible line, which is the end of the text
                // while focused.
                int cursorLine = Math.min(lines.size() - 1, start + maxLines - 1);
                cursorX += textRenderer().method_30880(lines.get(cursorLine));
                cursorY += (cursorLine - start) * 10;
            }
            drawCaret(context, cursorX, cursorY);
        }
        hits.add(new Hit(x, y, width, height, true, () -> {
            drafts.putIfAbsent(field, initial == null ? "" : initial);
            activeField = field;
        }));
    }

    /**
     * Shared blink phase: on for 500 ms, off for 500 ms.
     */
    private static boolean cursorVisible() {
        return System.currentTimeMillis() / 500L % 2L == 0L;
    }

    private static void drawCaret(class_332 context, int x, int y) {
        context.method_25294(x, y, x + 1, y + 9, -1);
    }

    /**
     * Art buttons whose texture is 403 px wide in its source.
     */
    private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight, int mouseX, int mouseY, Runnable action) {
        artButton(context, label, x, y, width, height, enabled, normal, hover, 403, sourceHeight, mouseX, mouseY, action);
    }

    /**
     * Popup buttons use art 604 px wide in its source, with the same slicing.
     */
    private void popupArtButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceHeight, int mouseX, int mouseY, Runnable action) {
        artButton(context, label, x, y, width, height, enabled, normal, hover, 604, sourceHeight, mouseX, mouseY, action);
    }

    /**
     * Draws the three-slice art, then the label centred and trimmed, and records the hit with its
     * label for the feature registry.
     */
    private void artButton(class_332 context, class_2561 label, int x, int y, int width, int height, boolean enabled, class_2960 normal, class_2960 hover, int sourceWidth, int sourceHeight, int mouseX, int mouseY, Runnable action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        drawArtButtonTexture(context, hovered ? hover : normal, x, y, width, height, sourceWidth, sourceHeight);
        // Tall buttons (40 px or more) scale the label by 1.18. For width 202 the label is cut to
        // round(184 / 1.18) = 156 unscaled pixels.
        float scale = height >= 40 ? 1.18F : 1.0F;
        class_2561 trimmed = class_2561.method_43470(
            textRenderer().method_27523(label.getString(), Math.max(8, Math.round((width - 18) / scale)))
        );
        int textWidth = Math.round(textRenderer().method_27525(trimmed) * scale);
        // Vertical centring of the scaled text: for height 51, (51 − 9.44) / 2 rounds to 21, then
        // 1 px up.
        scaledText(
            context,
            trimmed,
            x + (width - textWidth) / 2,
            y + Math.round((height - 8.0F * scale) / 2.0F) - 1,
            enabled ? 0xFFF4F4F4 : 0xFF9A9A9A,
            scale
        );
        hits.add(new Hit(x, y, width, height, enabled, action, label));
    }

    // Three-slice draw: fixed-width left and right caps, stretched middle.
    private static void drawArtButtonTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int sourceWidth, int sourceHeight) {
        // Cap widths keep the source proportions. At height 51 with a source height of 101 the
        // left cap is round(9.09) = 9 and the right one 11, leaving 182 px of stretched middle on
        // a 202 px button.
        int leftSourceWidth = 18;
        int rightSourceWidth = 22;
        int leftWidth = Math.min(width / 2, Math.max(5, Math.round(height * leftSourceWidth / (float) sourceHeight)));
        int rightWidth = Math.min(width - leftWidth, Math.max(6, Math.round(height * rightSourceWidth / (float) sourceHeight)));
        int middleWidth = width - leftWidth - rightWidth;
        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0, leftSourceWidth, sourceHeight, sourceWidth, sourceHeight);
        if (middleWidth > 0) {
            drawTextureRegion(
                context,
                texture,
                x + leftWidth,
                y,
                middleWidth,
                height,
                leftSourceWidth,
                0,
                sourceWidth - leftSourceWidth - rightSourceWidth,
                sourceHeight,
                sourceWidth,
                sourceHeight
            );
        }
        drawTextureRegion(context, texture, x + width - rightWidth, y, rightWidth, height, sourceWidth - rightSourceWidth, 0, rightSourceWidth, sourceHeight, sourceWidth, sourceHeight);
    }

    private void iconButton(class_332 context, int x, int y, boolean enabled, class_2960 normal, class_2960 hover, int mouseX, int mouseY, Runnable action) {
        // Hovering draws the icon 2 px larger on each side; disabled icons get a dark overlay and
        // never hover.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 26, 26);
        drawTexture(context, hovered ? hover : normal, hovered ? x - 2 : x, hovered ? y - 2 : y, hovered ? 30 : 26, hovered ? 30 : 26, hovered ? 60 : 52, hovered ? 60 : 52);
        if (!enabled) context.method_25294(x + 2, y + 2, x + 24, y + 24, 0x77000000);
        hits.add(new Hit(x, y, 26, 26, enabled, action));
    }

    /**
     * Close icon whose hit extends 2 px around the 13 px image; it always closes the modal.
     */
    private void popupClose(class_332 context, int x, int y, int mouseX, int mouseY) {
        drawTexture(context, POPUP_CLOSE, x, y, 13, 13, 25, 25);
        if (inside(mouseX, mouseY, x - 2, y - 2, 17, 17)) context.method_25294(x - 2, y - 2, x + 15, y + 15, 0x33FFFFFF);
        hits.add(new Hit(x - 2, y - 2, 17, 17, true, this::closeModal));
    }

    private void permissionModeButton(class_332 context, class_2561 label, int x, int y, boolean selected, int mouseX, int mouseY, Runnable action) {
        // Unselected, unhovered mode buttons are darkened.
        boolean hovered = inside(mouseX, mouseY, x, y, 99, 26);
        drawTexture(context, PERMISSION_GENERIC_BUTTON, x, y, 99, 26, 198, 52);
        if (!selected && !hovered) {
            context.method_25294(x + 3, y + 3, x + 96, y + 23, 0x44000000);
        }
        centered(context, label, x + 49, y + 9, selected ? 0xFFF4F4F4 : 0xFFD1D1D1);
        hits.add(new Hit(x, y, 99, 26, true, action));
    }

    private void permissionStateButton(class_332 context, int x, int y, boolean positive, boolean selected, boolean enabled, int mouseX, int mouseY, Runnable action) {
        // The inner square is darkened when its state is not the current one, and the whole toggle
        // further when it cannot be changed.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, 26, 26);
        class_2960 normal = positive ? PERMISSION_ON : PERMISSION_OFF;
        class_2960 hover = positive ? PERMISSION_ON_HOVER : PERMISSION_OFF_HOVER;
        drawTexture(context, hovered ? hover : normal, hovered ? x - 2 : x, hovered ? y - 2 : y, hovered ? 30 : 26, hovered ? 30 : 26, hovered ? 60 : 52, hovered ? 60 : 52);
        if (!selected) {
            context.method_25294(x + 4, y + 4, x + 22, y + 22, 0x66000000);
        }
        if (!enabled) {
            context.method_25294(x + 2, y + 2, x + 24, y + 24, 0x55000000);
        }
        hits.add(new Hit(x, y, 26, 26, enabled, action));
    }

    /**
     * Label with a colon on the left and the value right-aligned 8 px from the right edge, on the
     * member-tab slot.
     */
    private void memberInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
        drawTexture(context, MEMBER_INFO_SLOT, x, y, 240, 25, 480, 49);
        text(context, label.method_27661().method_27693(" :"), x + 8, y + 9, 0xFFD1D1D1);
        right(context, value, x + 232, y + 9, valueColor);
    }

    /**
     * Same row as memberInfoRow on the directory slot texture.
     */
    private void directoryInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
        drawTexture(context, DIRECTORY_INFO_SLOT, x, y, 240, 25, 480, 49);
        text(context, label.method_27661().method_27693(" :"), x + 8, y + 9, 0xFFD1D1D1);
        right(context, value, x + 232, y + 9, valueColor);
    }

    /**
     * Same row as memberInfoRow on the territory slot texture.
     */
    private void territoryInfoRow(class_332 context, int x, int y, class_2561 label, class_2561 value, int valueColor) {
        drawTexture(context, TERRITORY_INFO_SLOT, x, y, 240, 25, 480, 49);
        text(context, label.method_27661().method_27693(" :"), x + 8, y + 9, 0xFFD1D1D1);
        right(context, value, x + 232, y + 9, valueColor);
    }

    /**
     * Member card shown over the page. The translation by 1000 on the depth axis keeps it above
     * everything drawn earlier, and the pose is popped after.
     */
    private void renderMemberTooltip(class_332 context, GuildUiIntegration.State state, GuildUiIntegration.Member member, int mouseX, int mouseY) {
        int width = 192;
        int height = 70;
        int x = tooltipCoordinate(mouseX, width, 12, 88, 702);
        int y = tooltipCoordinate(mouseY, height, 8, 50, 414);
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
        drawGuildTooltipBackground(context, x, y, width, height);
        text(context, ellipsize(class_2561.method_43470(member.name()), width - 28), x + 14, y + 15, 0xFFF4F4F4);
        text(context, ellipsize(tr("screen.ralrovio.guilds.role_value", valueText(member.rank())), width - 28), x + 14, y + 32, rankColor(member.rank()));
        GuildMemberPresence.Status presence = state == null ? GuildMemberPresence.Status.OFFLINE : memberPresence(state, member);
        // Offline members show how long ago they were seen, not the full date.
        class_2561 activity = presence == GuildMemberPresence.Status.OFFLINE
            ? tr("screen.ralrovio.guilds.last_seen", relativeTime(member.lastOnline()))
            : tr("screen.ralrovio.guilds.presence_value", presenceText(presence));
        text(context, ellipsize(activity, width - 28), x + 14, y + 46, presence == GuildMemberPresence.Status.OFFLINE ? 0xFFD1D1D1 : presenceColor(presence));
        context.method_51448().method_22909();
    }

    /**
     * Tooltip kept inside the page bounds.
     */
    private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY) {
        renderSimpleTooltip(context, value, mouseX, mouseY, 88, 50, 614, 364);
    }

    private void renderSimpleTooltip(class_332 context, class_2561 value, int mouseX, int mouseY, int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
        int horizontalPadding = 14;
        // Width between 110 and 250 px with 14 px padding each side. Text 300 px wide gives 250
        // and wraps at 222; height is 18 + 10 per line, at least 30.
        int width = Math.min(250, Math.max(110, textRenderer().method_27525(value) + horizontalPadding * 2));
        List<class_5481> lines = textRenderer().method_1728(value, width - horizontalPadding * 2);
        int height = Math.max(30, 18 + lines.size() * 10);
        int x = tooltipCoordinate(mouseX, width, 12, boundsX, boundsX + boundsWidth);
        int y = tooltipCoordinate(mouseY, height, 8, boundsY, boundsY + boundsHeight);
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
        drawGuildTooltipBackground(context, x, y, width, height);
        int lineY = y + 10;
        for (class_5481 line : lines) {
            context.method_51430(textRenderer(), line, x + horizontalPadding, lineY, 0xFFF4F4F4, false);
            lineY += 10;
        }
        context.method_51448().method_22909();
    }

    // Nine-slice drawing of the tooltip texture: corners keep their size, edges and centre stretch.
    private void drawGuildTooltipBackground(class_332 context, int x, int y, int width, int height) {
        // The 8 by 10 source corners are drawn at 4 by 5, so the frame appears half its source
        // thickness.
        int borderWidth = 4;
        int borderHeight = 5;
        int middleWidth = width - borderWidth * 2;
        int middleHeight = height - borderHeight * 2;

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y, borderWidth, borderHeight, 0, 0, 8, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + borderWidth, y, middleWidth, borderHeight, 8, 0, 368, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - borderWidth, y, borderWidth, borderHeight, 376, 0, 8, 10, 384, 190);

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y + borderHeight, borderWidth, middleHeight, 0, 10, 8, 170, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + borderWidth, y + borderHeight, middleWidth, middleHeight, 8, 10, 368, 170, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - borderWidth, y + borderHeight, borderWidth, middleHeight, 376, 10, 8, 170, 384, 190);

        drawTextureRegion(context, OVERVIEW_TOOLTIP, x, y + height - borderHeight, borderWidth, borderHeight, 0, 180, 8, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + borderWidth, y + height - borderHeight, middleWidth, borderHeight, 8, 180, 368, 10, 384, 190);
        drawTextureRegion(context, OVERVIEW_TOOLTIP, x + width - borderWidth, y + height - borderHeight, borderWidth, borderHeight, 376, 180, 8, 10, 384, 190);
    }

    // Places the tooltip after the cursor, flipping to the other side when it would overflow.
    private static int tooltipCoordinate(int cursor, int size, int offset, int minimum, int maximum) {
        // Example: cursor at 650, size 192, offset 12, right limit 702. 662 + 192 overflows, so
        // the tooltip flips to 650 − 192 − 12 = 446, inside the clamp range 88 to 510.
        int position = cursor + offset;
        if (position + size > maximum) {
            position = cursor - size - offset;
        }
        return clamp(position, minimum, maximum - size);
    }

    private void renderColorPalette(
            class_332 context,
            int x,
            int y,
            String selected,
            boolean enabled,
            int mouseX,
            int mouseY,
            Consumer<String> action
    ) {
        // Swatches 28 px apart in rows of 8, with 30 px between rows.
        for (int index = 0; index < COLORS.length; index++) {
            String entry = COLORS[index];
            int swatchX = x + (index % 8) * 28;
            int swatchY = y + (index / 8) * 30;
            colorSwatch(context, entry, swatchX, swatchY, 22, entry.equalsIgnoreCase(selected), enabled, mouseX, mouseY, action);
        }
    }

    private void colorSwatch(
            class_332 context,
            String entry,
            int x,
            int y,
            int size,
            boolean selected,
            boolean enabled,
            int mouseX,
            int mouseY,
            Consumer<String> action
    ) {
        // The selected frame grows 2 px; disabled swatches are dimmed and record a disabled hit.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, size, size);
        class_2960 frame = selected ? POPUP_COLOR_ACTIVE : hovered ? POPUP_COLOR_HOVER : POPUP_COLOR;
        int frameOffset = selected ? 2 : 0;
        drawTexture(
                context,
                frame,
                x - frameOffset,
                y - frameOffset,
                size + frameOffset * 2,
                size + frameOffset * 2,
                selected ? 60 : 52,
                selected ? 60 : 52
        );
        context.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, paletteColor(entry));
        if (!enabled) {
            context.method_25294(x + 3, y + 3, x + size - 3, y + size - 3, 0x66000000);
        }
        hits.add(new Hit(x, y, size, size, enabled, () -> action.accept(entry)));
    }

    /**
     * The name draft starts empty, so saving without typing sends no rename. The colour starts
     * from the guild's own, or white if that is not a palette colour.
     */
    private void openIdentityModal(GuildUiIntegration.Guild guild) {
        modal = Modal.IDENTITY;
        drafts.put(Field.NAME, "");
        draftGuildColor = safeColor(guild.color(), "white");
        activeField = Field.NONE;
    }

    /**
     * The draft starts as the current text so editing begins from it.
     */
    private void openTextModal(Modal target, Field field, String current) {
        modal = target;
        drafts.put(field, current == null ? "" : current);
        activeField = Field.NONE;
    }

    /**
     * The popup finds the member by this name each frame.
     */
    private void openMemberModal(Modal target, GuildUiIntegration.Member member) {
        selectedMember = member.name();
        modal = target;
        activeField = Field.NONE;
    }

    /**
     * Drafts are kept, so reopening a text popup resets them through openTextModal.
     */
    private void closeModal() {
        modal = Modal.NONE;
        activeField = Field.NONE;
    }

    /**
     * Sends up to two commands directly through the bridge, not through command(), then refreshes.
     * The name goes only when non-blank and different (case sensitive); the colour only when
     * different ignoring case.
     */
    private void saveIdentity(GuildUiIntegration.Guild guild) {
        GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
        GuildUiIntegration.State state = bridge.state();
        String name = drafts.getOrDefault(Field.NAME, guild.name()).trim();
        if (state.can("modify_name") && !name.isEmpty() && !name.equals(guild.name())) {
            bridge.execute("modify name " + name);
        }
        if (state.can("modify_color") && !draftGuildColor.equalsIgnoreCase(guild.color())) {
            bridge.execute("modify color " + draftGuildColor);
        }
        closeModal();
        requestRefresh(false);
    }

    /**
     * Applies the held banner and refreshes at once so the new banner shows.
     */
    private void applyHeldBanner() {
        command("banner apply");
        requestRefresh(false);
    }

    /**
     * The popup closes before the command so focus and modal are already cleared.
     */
    private void executeMemberModalCommand(String value) {
        closeModal();
        command(value);
    }

    /**
     * A missing offer does nothing and leaves the store open.
     */
    private void purchaseOffer(GuildUiIntegration.ClaimOffer offer) {
        if (offer == null) {
            return;
        }
        closeModal();
        command("purchase_claims " + offer.id());
    }

    /**
     * Ladder MEMBER, COMMANDER, LEADER, OWNER, clamped at both ends: promoting OWNER gives OWNER.
     * An unknown rank such as GUEST promotes to COMMANDER and demotes to MEMBER.
     */
    private static String adjacentRank(String rank, boolean promote) {
        List<String> ranks = List.of("MEMBER", "COMMANDER", "LEADER", "OWNER");
        int index = ranks.indexOf(rank == null ? "" : rank.toUpperCase(Locale.ROOT));
        if (index < 0) {
            return promote ? "COMMANDER" : "MEMBER";
        }
        return ranks.get(clamp(index + (promote ? 1 : -1), 0, ranks.size() - 1));
    }

    /**
     * Permissions among GUILD_PERMISSIONS held by exactly one of the two ranks, in that array's
     * order; a rank without an entry counts as having none.
     */
    private static List<String> permissionChanges(GuildUiIntegration.State state, String fromRank, String toRank) {
        List<String> before = state.rolePermissions().stream()
                .filter(role -> role.role().equalsIgnoreCase(fromRank))
                .findFirst()
                .map(GuildUiIntegration.RolePermissions::permissions)
                .orElse(List.of());
        List<String> after = state.rolePermissions().stream()
                .filter(role -> role.role().equalsIgnoreCase(toRank))
                .findFirst()
                .map(GuildUiIntegration.RolePermissions::permissions)
                .orElse(List.of());
        List<String> changes = new ArrayList<>();
        for (String permission : GUILD_PERMISSIONS) {
            if (before.contains(permission) != after.contains(permission)) {
                changes.add(permission);
            }
        }
        return changes;
    }

    /**
     * Generic button on the shared back-button art, label trimmed to width − 8 and centred 1 px to
     * the left.
     */
    private void button(
            class_332 context,
            class_2561 label,
            int x,
            int y,
            int width,
            int height,
            boolean enabled,
            int accent,
            int mouseX,
            int mouseY,
            Runnable action
    ) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        drawButtonTexture(context, hovered ? BUTTON_HOVER : BUTTON, x, y, width, height);
        class_2561 trimmed = class_2561.method_43470(
                textRenderer().method_27523(label.getString(), width - 8)
        );
        centered(context, trimmed, x + width / 2 - 1, y + ((height - 8) / 2) - 1, enabled ? 0xFFF4F4F4 : 0xFFA8A8A8);
        hits.add(new Hit(x, y, width, height, enabled, action, label));
    }

    // Three-slice button: fixed-ratio ends with a stretched middle section.
    private static void drawButtonTexture(class_332 context, class_2960 texture, int x, int y, int width, int height) {
        // Same slicing on a 198 by 52 source with 12 and 16 px caps. At height 22 the caps are 5
        // and 7 px, so a 28 px button keeps 16 px of middle.
        int leftSourceWidth = 12;
        int rightSourceWidth = 16;
        int leftWidth = Math.min(width / 2, Math.max(4, Math.round(height * leftSourceWidth / 52.0F)));
        int rightWidth = Math.min(width - leftWidth, Math.max(5, Math.round(height * rightSourceWidth / 52.0F)));
        int middleWidth = width - leftWidth - rightWidth;

        drawTextureRegion(context, texture, x, y, leftWidth, height, 0, 0, leftSourceWidth, 52, 198, 52);
        if (middleWidth > 0) {
            drawTextureRegion(
                    context,
                    texture,
                    x + leftWidth,
                    y,
                    middleWidth,
                    height,
                    leftSourceWidth,
                    0,
                    198 - leftSourceWidth - rightSourceWidth,
                    52,
                    198,
                    52
            );
        }
        drawTextureRegion(
                context,
                texture,
                x + width - rightWidth,
                y,
                rightWidth,
                height,
                198 - rightSourceWidth,
                0,
                rightSourceWidth,
                52,
                198,
                52
        );
    }

    /**
     * Fixed 99 by 26 back button; its label starts 38 px in, leaving room for the icon in the art.
     */
    private void backButton(class_332 context, int x, int y, int mouseX, int mouseY, Runnable action) {
        int width = 99;
        int height = 26;
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        drawTexture(context, hovered ? BACK_BUTTON_HOVER : BACK_BUTTON, x, y, width, height, 198, 52);
        text(context, tr("screen.ralrovio.trainer_hub.quest_back"), x + 38, y + 8, 0xFFF4F4F4);
        hits.add(new Hit(x, y, width, height, true, action));
    }

    /**
     * Bevelled selectable row with a green background when selected.
     */
    private void row(class_332 context, int x, int y, int width, int height, boolean selected, int mouseX, int mouseY, Runnable action) {
        boolean hovered = inside(mouseX, mouseY, x, y, width, height);
        int background = selected ? 0xFF3B9636 : hovered ? 0xFF777777 : 0xFF626262;
        raised(context, x, y, width, height, background, selected ? 0xFFB8F2A9 : 0xFFC4C4C4, 0xFF292929);
        hits.add(new Hit(x, y, width, height, true, action));
    }

    /**
     * Stretches the whole page texture over the rectangle.
     */
    private void panel(class_332 context, int x, int y, int width, int height) {
        drawTexture(context, PAGE_PANEL, x, y, width, height, 1228, 668);
    }

    /**
     * Dark frame, mid fill, light top and left edges and dark bottom and right edges, each 2 px.
     */
    private void subPanel(class_332 context, int x, int y, int width, int height) {
        context.method_25294(x, y, x + width, y + height, 0xFF292929);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, 0xFF5B5B5B);
        context.method_25294(x + 2, y + 2, x + width - 2, y + 4, 0xFF969696);
        context.method_25294(x + 2, y + 2, x + 4, y + height - 2, 0xFF969696);
        context.method_25294(x + 2, y + height - 4, x + width - 2, y + height - 2, 0xFF404040);
        context.method_25294(x + width - 4, y + 2, x + width - 2, y + height - 2, 0xFF404040);
    }

    /**
     * Three overlapping fills cut the corners by 4 px; the lighter top strip and darker bottom
     * strip give depth.
     */
    private static void claimStorePanel(class_332 context, int x, int y, int width, int height) {
        int background = 0xFF353535;
        context.method_25294(x + 4, y, x + width - 4, y + height, background);
        context.method_25294(x, y + 4, x + width, y + height - 4, background);
        context.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, background);
        context.method_25294(x + 4, y, x + width - 4, y + 2, 0xFF3E3E3E);
        context.method_25294(x + 4, y + height - 2, x + width - 4, y + height, 0xFF2B2B2B);
    }

    /**
     * Section titles at 1.16 scale; width checks elsewhere multiply by the same factor.
     */
    private void title(class_332 context, class_2561 value, int x, int y) {
        scaledText(context, value, x, y, 0xFFF4F4F4, 1.16F);
    }

    /**
     * Page titles at 1.38 scale.
     */
    private void pageTitle(class_332 context, class_2561 value, int x, int y) {
        scaledText(context, value, x, y, 0xFFF4F4F4, 1.38F);
    }

    private void text(class_332 context, class_2561 value, int x, int y, int color) {
        context.method_51439(textRenderer(), value, x, y, color, false);
    }

    /**
     * Centring uses integer half-width, so odd widths lean one pixel left.
     */
    private void centered(class_332 context, class_2561 value, int centerX, int y, int color) {
        context.method_51439(textRenderer(), value, centerX - textRenderer().method_27525(value) / 2, y, color, false);
    }

    // Shrinks the text down to a minimum scale, then truncates it with an ellipsis if it still does not fit.
    private void centeredFitted(
            class_332 context,
            class_2561 value,
            int centerX,
            int y,
            int maxWidth,
            int color,
            float preferredScale
    ) {
        // Example: text 200 px wide with room for 150 at 1.18 scales to 0.75 and fits. At 300 px
        // the scale would be 0.5, is raised to 0.72 and gives 216 px, so it is cut to round(150 /
        // 0.72) − 6 = 202 px plus an ellipsis.
        int baseWidth = Math.max(1, textRenderer().method_27525(value));
        float scale = Math.min(preferredScale, (float) maxWidth / baseWidth);
        scale = Math.max(0.72F, scale);
        class_2561 fitted = value;
        if (Math.round(baseWidth * scale) > maxWidth) {
            fitted = class_2561.method_43470(
                    textRenderer().method_27523(value.getString(), Math.max(4, Math.round(maxWidth / scale) - 6)) + "…"
            );
            baseWidth = textRenderer().method_27525(fitted);
        }
        scaledText(
                context,
                fitted,
                centerX - Math.round(baseWidth * scale) / 2,
                y,
                color,
                scale
        );
    }

    /**
     * Aligns the text's right edge on rightX.
     */
    private void right(class_332 context, class_2561 value, int rightX, int y, int color) {
        context.method_51439(textRenderer(), value, rightX - textRenderer().method_27525(value), y, color, false);
    }

    // Draws a small outlined dot in the member's presence color.
    private static void drawMemberPresence(class_332 context, GuildUiIntegration.State state, GuildUiIntegration.Member member, int x, int y) {
        // A 7 by 7 rounded dot: the dark shape first, then a smaller coloured shape inside it.
        int color = presenceColor(memberPresence(state, member));
        context.method_25294(x + 2, y, x + 5, y + 1, 0xFF202020);
        context.method_25294(x + 1, y + 1, x + 6, y + 2, 0xFF202020);
        context.method_25294(x, y + 2, x + 7, y + 5, 0xFF202020);
        context.method_25294(x + 1, y + 5, x + 6, y + 6, 0xFF202020);
        context.method_25294(x + 2, y + 6, x + 5, y + 7, 0xFF202020);
        context.method_25294(x + 2, y + 1, x + 5, y + 2, color);
        context.method_25294(x + 1, y + 2, x + 6, y + 5, color);
        context.method_25294(x + 2, y + 5, x + 5, y + 6, color);
    }

    private static GuildMemberPresence.Status memberPresence(GuildUiIntegration.State state, GuildUiIntegration.Member member) {
        // An offline status is upgraded to online when the guild summaries list the name among
        // online players; this never yields AFK.
        GuildMemberPresence.Status status = GuildMemberPresence.status(member.id(), member.name());
        if (status == GuildMemberPresence.Status.OFFLINE && isReportedOnline(state, member.name())) {
            return GuildMemberPresence.Status.ONLINE;
        }
        return status;
    }

    private static class_2561 presenceText(GuildMemberPresence.Status status) {
        return tr(switch (status) {
            case ONLINE -> "screen.ralrovio.guilds.presence_online";
            case AFK -> "screen.ralrovio.guilds.presence_afk";
            case OFFLINE -> "screen.ralrovio.guilds.presence_offline";
        });
    }

    private static int presenceColor(GuildMemberPresence.Status status) {
        return switch (status) {
            case ONLINE -> 0xFF55D85A;
            case AFK -> 0xFFFFA12B;
            case OFFLINE -> 0xFFE05252;
        };
    }

    /**
     * Checks only summaries of the viewer's own guild: first the directory, then the guild list.
     */
    private static boolean isReportedOnline(GuildUiIntegration.State state, String playerName) {
        if (state == null || state.guild() == null || playerName == null || playerName.isBlank()) {
            return false;
        }

        String guildName = state.guild().name();
        if (isReportedOnline(state.guildDirectory(), guildName, playerName)) {
            return true;
        }
        return isReportedOnline(state.guilds(), guildName, playerName);
    }

    private static boolean isReportedOnline(List<GuildUiIntegration.GuildSummary> guilds, String guildName, String playerName) {
        if (guilds == null) {
            return false;
        }

        for (GuildUiIntegration.GuildSummary guild : guilds) {
            // Null entries and lists are skipped; names compare ignoring case.
            if (guild == null
                    || !guild.name().equalsIgnoreCase(guildName)
                    || guild.onlinePlayers() == null) {
                continue;
            }
            for (String onlinePlayer : guild.onlinePlayers()) {
                if (onlinePlayer != null && onlinePlayer.equalsIgnoreCase(playerName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawPlayerHead(class_332 context, String playerName, int x, int y, int size) {
        // Name-only form for invitations, so skins come from the tab list only.
        drawPlayerHead(context, "", playerName, x, y, size);
    }

    private void drawPlayerHead(class_332 context, String playerId, String playerName, int x, int y, int size) {
        // Falls back to a class_1068 texture: keyed by the UUID when the id parses, otherwise its
        // method_4649 result.
        class_8685 skin = skinTexturesFor(playerId, playerName);
        if (skin == null) {
            UUID uuid = parseUuid(playerId);
            class_7532.method_44443(context, uuid == null ? class_1068.method_4649() : class_1068.method_4648(uuid).comp_1626(), x, y, size);
        } else {
            class_7532.method_52722(context, skin, x, y, size);
        }
    }

    // Looks the skin up in the tab list first, then fetches it asynchronously by UUID with a retry delay on failure.
    private class_8685 skinTexturesFor(String playerId, String playerName) {
        // Returns null while nothing is known yet, so the fallback head is shown until a fetch
        // completes.
        class_310 client = class_310.method_1551();
        if (playerName == null || playerName.isBlank()) {
            return null;
        }
        // The tab list is searched first by exact name, then by a scan ignoring case; a match
        // returns at once without touching the caches.
        if (client.method_1562() != null) {
            class_640 direct = client.method_1562().method_2874(playerName);
            if (direct != null) {
                return direct.method_52810();
            }
            for (class_640 entry : client.method_1562().method_45732()) {
                if (entry.method_2966() != null && playerName.equalsIgnoreCase(entry.method_2966().getName())) {
                    return entry.method_52810();
                }
            }
        }
        if (playerId == null || playerId.isBlank()) {
            return null;
        }

        UUID uuid = parseUuid(playerId);
        if (uuid == null) {
            return null;
        }

        String cacheKey = uuid.toString();
        class_8685 resolved = resolvedSkins.get(cacheKey);
        if (resolved != null) {
            return resolved;
        }
        // After a failure the player is skipped until the retry time passes.
        if (skinRetryAt.getOrDefault(cacheKey, 0L) > System.currentTimeMillis()) {
            return null;
        }

        // Starts at most one fetch per UUID: the profile is fetched on class_156.method_18349 and
        // its textures requested. Results are applied through client.execute, so the maps change
        // only on the client thread; failures or empty results set a retry 60 s later.
        if (pendingSkins.add(cacheKey)) {
            CompletableFuture.supplyAsync(
                            () -> client.method_1495().fetchProfile(uuid, true),
                            class_156.method_18349()
                    ).thenCompose(result -> result != null && result.profile() != null
                            ? client.method_1582().method_52863(result.profile())
                            : CompletableFuture.completedFuture(null))
                    .whenComplete((textures, error) -> client.execute(() -> {
                        pendingSkins.remove(cacheKey);
                        if (error == null && textures != null) {
                            resolvedSkins.put(cacheKey, textures);
                            skinRetryAt.remove(cacheKey);
                        } else {
                            skinRetryAt.put(cacheKey, System.currentTimeMillis() + 60_000L);
                        }
                    }));
        }
        return null;
    }

    private static UUID parseUuid(String value) {
        // Blank or malformed ids give null instead of throwing.
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Wraps to the width and drops lines past maxLines, 10 px apart.
     */
    private void wrapped(class_332 context, class_2561 value, int x, int y, int width, int color, int maxLines) {
        List<class_5481> lines = textRenderer().method_1728(value, width);
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            context.method_51430(textRenderer(), lines.get(index), x, y + index * 10, color, false);
        }
    }

    /**
     * Draws nothing and records nothing when everything fits. The thumb is proportional but at
     * least 18 px: height 318, 5 visible of 20 gives 80 px and a maximum scroll of 15, and scroll
     * 6 puts the thumb round(238 * 0.4) = 95 px down.
     */
    private void scrollbar(class_332 context, int x, int y, int height, int total, int visible) {
        if (total <= visible) return;
        drawTexture(context, SCROLLBAR_TRACK, x, y, 7, height, 13, 595);
        int thumbHeight = Math.max(18, Math.round(height * ((float) visible / total)));
        int maxScroll = total - visible;
        int thumbY = y + Math.round((height - thumbHeight) * ((float) listScroll / maxScroll));
        drawTexture(context, SCROLLBAR_THUMB, x, thumbY, 7, thumbHeight, 13, 160);
        this.scrollbar = new Scrollbar(x, y, height, thumbY, thumbHeight, maxScroll);
    }

    /**
     * Inverse of scrollbar(): the thumb's position along its travel becomes a scroll index. With
     * travel 238 and maximum 15, a thumb 119 px down gives 7.5, rounded to 8.
     */
    private void updateScrollbar(double mouseY) {
        if (this.scrollbar == null || this.scrollbar.maxScroll() <= 0) return;
        int travel = this.scrollbar.trackHeight() - this.scrollbar.thumbHeight();
        int thumbY = clamp((int) Math.round(mouseY) - this.scrollbarDragOffsetY, this.scrollbar.trackY(), this.scrollbar.trackY() + travel);
        this.listScroll = travel <= 0 ? 0 : clamp((int) Math.round(this.scrollbar.maxScroll() * ((double) (thumbY - this.scrollbar.trackY()) / travel)), 0, this.scrollbar.maxScroll());
    }

    /**
     * Also drops the scrollbar until the next render records it again.
     */
    private void stopScrollbarDrag() {
        this.scrollbarDragging = false;
        this.scrollbarDragOffsetY = 0;
        this.scrollbar = null;
    }

    private static void raised(class_332 context, int x, int y, int width, int height, int fill, int light, int shadow) {
        // Offset shadow, fill, light top and left edges and shadowed bottom and right edges.
        context.method_25294(x + 3, y + 3, x + width, y + height, shadow);
        context.method_25294(x, y, x + width - 2, y + height - 2, fill);
        context.method_25294(x, y, x + width - 2, y + 2, light);
        context.method_25294(x, y, x + 2, y + height - 2, light);
        context.method_25294(x + 2, y + height - 4, x + width - 2, y + height - 2, shadow);
        context.method_25294(x + width - 4, y + 2, x + width - 2, y + height - 2, shadow);
    }

    /**
     * Adds the amount to each RGB channel, clamped to 0..255, keeping alpha. 0xFF808080 shaded by
     * 20 gives 0x94 in each channel.
     */
    private static int shade(int color, int amount) {
        int red = clamp((color >> 16 & 255) + amount, 0, 255);
        int green = clamp((color >> 8 & 255) + amount, 0, 255);
        int blue = clamp((color & 255) + amount, 0, 255);
        return color & 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * All strokes lie inside the rectangle; the side strokes skip the corners already covered by
     * top and bottom.
     */
    private static void drawBorder(class_332 context, int x, int y, int width, int height, int color, int thickness) {
        context.method_25294(x, y, x + width, y + thickness, color);
        context.method_25294(x, y + height - thickness, x + width, y + height, color);
        context.method_25294(x, y + thickness, x + thickness, y + height - thickness, color);
        context.method_25294(x + width - thickness, y + thickness, x + width, y + height - thickness, color);
    }

    /**
     * Translates first and scales second, so (x, y) is the top-left of the scaled text.
     */
    private static void scaledText(class_332 context, class_2561 value, int x, int y, int color, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51439(textRenderer(), value, 0, 0, color, false);
        context.method_51448().method_22909();
    }

    private static void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        // Draws a whole texture of the given source size stretched over the rectangle.
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private static void drawTextureRegion(class_332 context, class_2960 texture, int x, int y, int width, int height, int u, int v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Draws one source region stretched over the rectangle, as the sliced drawings need.
        context.method_25293(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    private static GuildUiIntegration.Member findMember(GuildUiIntegration.State state, String name) {
        // First member whose name matches ignoring case, or null.
        return state.members().stream().filter(member -> member.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static GuildUiIntegration.GuildSummary findGuildSummary(java.util.List<GuildUiIntegration.GuildSummary> guilds, String name) {
        // Same matching for guild summaries.
        return guilds.stream().filter(guild -> guild.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private static class_2561 guildPermissionText(String permission) {
        // Known permissions use translation keys; unknown ones fall back to localize, so SOME_PERM
        // reads Some perm.
        String key = switch (permission == null ? "" : permission.toUpperCase(java.util.Locale.ROOT)) {
            case "MODIFY_INFO" -> "modify_info";
            case "MODIFY_MOTD" -> "modify_motd";
            case "HOME_TELEPORT" -> "home_teleport";
            case "INVITE" -> "invite_members";
            case "KICK" -> "kick_members";
            case "CLAIM" -> "claim_territory";
            case "UNCLAIM" -> "unclaim_territory";
            case "USE_BLOCKS" -> "use_blocks";
            case "BREAK_BLOCKS" -> "break_blocks";
            case "PLACE_BLOCKS" -> "place_blocks";
            case "USE_INVENTORIES" -> "use_inventories";
            case "USE_ENTITIES" -> "use_entities";
            case "ATTACK_ENTITIES" -> "attack_entities";
            case "DIPLOMACY" -> "manage_diplomacy";
            case "DIPLOMACY_PERMISSIONS" -> "manage_diplomacy_permissions";
            default -> "";
        };
        return key.isEmpty() ? class_2561.method_43470(localize(permission)) : tr("screen.ralrovio.guilds.guild_permission." + key);
    }

    private static class_2561 valueText(String value) {
        // Blank values show a dash. GUEST shares the member label, and unknown values are turned
        // into readable text by localize.
        if (value == null || value.isBlank()) return class_2561.method_43470("—");
        String key = switch (value.toUpperCase(java.util.Locale.ROOT)) {
            case "OWNER" -> "owner";
            case "LEADER" -> "leader";
            case "COMMANDER" -> "commander";
            case "MEMBER" -> "member";
            case "GUEST" -> "member";
            case "VISITORS" -> "visitors";
            case "ALLIES" -> "allies";
            case "GLOBAL" -> "global";
            case "FACTION" -> "faction";
            case "SELF" -> "self";
            case "WARNINGS" -> "warnings";
            case "ALL" -> "all";
            case "ALLY" -> "ally";
            case "NEUTRAL" -> "neutral";
            case "ENEMY" -> "enemy";
            case "FOCUS" -> "focus";
            case "NONE" -> "none";
            default -> "";
        };
        return key.isEmpty() ? class_2561.method_43470(localize(value)) : tr("screen.ralrovio.guilds.value." + key);
    }

    private static String relativeTime(long timestamp) {
        // Zero or negative means unknown. 90 minutes give 1h, 50 hours give 2d; future times show
        // 0m.
        if (timestamp <= 0) return "—";
        long minutes = Math.max(0, (System.currentTimeMillis() - timestamp) / 60_000L);
        if (minutes < 60) return minutes + "m";
        long hours = minutes / 60L;
        if (hours < 48) return hours + "h";
        return hours / 24L + "d";
    }

    private static String formatDate(long timestamp) {
        return timestamp <= 0 ? "—" : DATE_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    private static int chunkToBlock(int chunkCoordinate) {
        // A shift gives the first block of the chunk, also for negatives: chunk −1 is block −16.
        return chunkCoordinate << 4;
    }

    private static String formatDateTime(long timestamp) {
        return timestamp <= 0 ? "—" : DATE_TIME_FORMAT.format(Instant.ofEpochMilli(timestamp));
    }

    private static class_2561 attributionText(String author, long timestamp) {
        // Joins the author, prefixed with @, and the date with a vertical bar; either part may be
        // missing, and both missing give an empty string.
        String authorPart = author == null || author.isBlank() ? "" : "@" + author;
        String datePart = timestamp <= 0 ? "" : formatDate(timestamp);
        if (authorPart.isBlank()) return class_2561.method_43470(datePart);
        if (datePart.isBlank()) return class_2561.method_43470(authorPart);
        return class_2561.method_43470(authorPart + " | " + datePart);
    }

    private static String orDash(String value) {
        return value == null || value.isBlank() ? "—" : value;
    }

    private static String limitValue(int current, int limit) {
        // A negative limit means no cap: (3, −1) reads 3 and (3, 10) reads 3/10.
        return limit < 0 ? Integer.toString(current) : current + "/" + limit;
    }

    private static String safeColor(String value, String fallback) {
        // Returns the palette's own spelling of a matching name, otherwise the fallback.
        if (value == null || value.isBlank()) return fallback;
        for (String color : COLORS) if (color.equalsIgnoreCase(value)) return color;
        return fallback;
    }

    private static boolean isOwner(String rank) {
        return "OWNER".equalsIgnoreCase(rank);
    }

    private static String currentServerName(GuildUiIntegration.State state) {
        // Server name from the state, then from the client's method_1558 entry, then the current
        // world's key, and a dash without a world.
        if (state != null && state.currentServer() != null && !state.currentServer().isBlank()) {
            return state.currentServer();
        }
        class_310 client = class_310.method_1551();
        if (client.method_1558() != null
                && client.method_1558().field_3752 != null
                && !client.method_1558().field_3752.isBlank()) {
            return client.method_1558().field_3752;
        }
        return client.field_1687 == null ? "—" : client.field_1687.method_27983().method_29177().toString();
    }

    private static int color(String name) {
        // Text colours for guild names, lighter than the swatch fills in paletteColor; null and
        // unknown names use fixed fallbacks.
        if (name == null) return 0xFFF4F4F4;
        return switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "black" -> 0xFF555555;
            case "dark_blue" -> 0xFF5555AA;
            case "dark_green" -> 0xFF55AA55;
            case "dark_aqua" -> 0xFF55AAAA;
            case "dark_red" -> 0xFFAA5555;
            case "dark_purple" -> 0xFFAA55AA;
            case "gold" -> 0xFFFFAA00;
            case "gray" -> 0xFFAAAAAA;
            case "dark_gray" -> 0xFF777777;
            case "blue" -> 0xFF7777FF;
            case "green" -> 0xFF77FF77;
            case "aqua" -> 0xFF77FFFF;
            case "red" -> 0xFFFF7777;
            case "light_purple" -> 0xFFFF77FF;
            case "yellow" -> 0xFFFFFF77;
            default -> 0xFFFFFFFF;
        };
    }

    private static int paletteColor(String name) {
        // Fill colours of the palette swatches.
        if (name == null) return 0xFFFFFFFF;
        return switch (name.toLowerCase(java.util.Locale.ROOT)) {
            case "black" -> 0xFF111111;
            case "dark_blue" -> 0xFF0000AA;
            case "dark_green" -> 0xFF00AA00;
            case "dark_aqua" -> 0xFF00AAAA;
            case "dark_red" -> 0xFFAA0000;
            case "dark_purple" -> 0xFFAA00AA;
            case "gold" -> 0xFFFFAA00;
            case "gray" -> 0xFFAAAAAA;
            case "dark_gray" -> 0xFF555555;
            case "blue" -> 0xFF5555FF;
            case "green" -> 0xFF55FF55;
            case "aqua" -> 0xFF55FFFF;
            case "red" -> 0xFFFF5555;
            case "light_purple" -> 0xFFFF55FF;
            case "yellow" -> 0xFFFFFF55;
            default -> 0xFFFFFFFF;
        };
    }

    private static int rankColor(String rank) {
        // Rank label colours; unknown or null ranks use the neutral grey.
        if (rank == null) return 0xFFD1D1D1;
        return switch (rank.toUpperCase(java.util.Locale.ROOT)) {
            case "OWNER" -> 0xFFFFC857;
            case "LEADER" -> 0xFFFF8F70;
            case "COMMANDER" -> 0xFF73C7FF;
            case "MEMBER" -> 0xFF8BE7A7;
            default -> 0xFFD1D1D1;
        };
    }

    private static int relationColor(String relation) {
        // Relationship colours; only ALLY and ENEMY differ from the neutral grey.
        if (relation == null) return 0xFFD1D1D1;
        return switch (relation.toUpperCase(java.util.Locale.ROOT)) {
            case "ALLY" -> 0xFF72E69A;
            case "ENEMY" -> 0xFF9B4242;
            default -> 0xFFD1D1D1;
        };
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open test: x + width and y + height lie outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private static int clamp(int value, int min, int max) {
        // When min exceeds max the result is min, so clamp(5, 0, −1) gives 0; callers pass
        // Math.max(0, …) as the upper bound for that reason.
        return Math.max(min, Math.min(max, value));
    }

    private static String localize(String value) {
        // Lower-cases, turns underscores into spaces and capitalises the first letter: DARK_RED
        // becomes Dark red.
        if (value == null || value.isBlank()) return "—";
        String normalized = value.toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    private static String formatNumber(long value) {
        // Groups thousands with spaces: 1234567 becomes 1 234 567.
        return String.format(Locale.ROOT, "%,d", value).replace(',', ' ');
    }

    private static String currencyLabel(String currency) {
        // Two named currencies, with or without a namespace, use translated labels; any other
        // currency loses its namespace and goes through localize.
        String normalized = currency == null ? "" : currency.toLowerCase(Locale.ROOT);
        if (normalized.endsWith(":cobbledollars") || normalized.equals("cobbledollars")) {
            return tr("screen.ralrovio.guilds.currency.cobbledollars").getString();
        }
        if (normalized.endsWith(":lune") || normalized.endsWith(":lunes") || normalized.equals("lune") || normalized.equals("lunes")) {
            return tr("screen.ralrovio.guilds.currency.lunes").getString();
        }
        int separator = normalized.indexOf(':');
        return localize(separator >= 0 ? normalized.substring(separator + 1) : normalized);
    }

    private static String currencyDisplayName(String currency) {
        // Like currencyLabel but with the longer name keys for the two named currencies.
        String normalized = currency == null ? "" : currency.toLowerCase(Locale.ROOT);
        if (normalized.endsWith(":cobbledollars") || normalized.equals("cobbledollars")) {
            return tr("screen.ralrovio.guilds.currency_name.cobbledollars").getString();
        }
        if (normalized.endsWith(":lune") || normalized.endsWith(":lunes") || normalized.equals("lune") || normalized.equals("lunes")) {
            return tr("screen.ralrovio.guilds.currency_name.lunes").getString();
        }
        return currencyLabel(currency);
    }

    private static String offerCurrencySymbol(GuildUiIntegration.ClaimOffer offer) {
        // The offer's own symbol wins; otherwise the currency label is used.
        if (offer == null) return "";
        return offer.currencySymbol() != null && !offer.currencySymbol().isBlank()
                ? offer.currencySymbol()
                : currencyLabel(offer.currency());
    }

    private static class_2561 offerCurrencySymbolText(GuildUiIntegration.ClaimOffer offer) {
        // The symbol may contain markup, which ClientMiniMessageUtils.toNative turns into styled
        // text.
        return ClientMiniMessageUtils.toNative(offerCurrencySymbol(offer));
    }

    private static class_2561 bannerOfferPriceText(GuildUiIntegration.BannerOffer offer) {
        // A null offer is priced as BannerOffer.DEFAULT.
        GuildUiIntegration.BannerOffer resolved = offer == null ? GuildUiIntegration.BannerOffer.DEFAULT : offer;
        class_2561 price = class_2561.method_43470(formatNumber(resolved.price()));
        String symbol = resolved.currencySymbol().isBlank() ? currencyLabel(resolved.currency()) : resolved.currencySymbol();
        if (symbol.isBlank()) {
            return price;
        }
        return price.method_27661().method_27693(" ").method_10852(ClientMiniMessageUtils.toNative(symbol));
    }

    private static boolean currencyMatches(String currency, String token) {
        // Substring test ignoring case; the store passes an offer's full currency as the token.
        return currency != null && currency.toLowerCase(Locale.ROOT).contains(token.toLowerCase(Locale.ROOT));
    }

    private static GuildUiIntegration.ClaimOffer selectedOffer(java.util.List<GuildUiIntegration.ClaimOffer> offers, String selectedId) {
        // Null or empty lists give null; an unknown id falls back to the first offer.
        if (offers == null || offers.isEmpty()) return null;
        return offers.stream()
                .filter(offer -> offer.id().equals(selectedId))
                .findFirst()
                .orElse(offers.get(0));
    }

    private static String currencyBalance(GuildUiIntegration.State state, String token) {
        // First balance whose currency contains the token and has a non-blank amount, formatted;
        // otherwise a dash.
        if (state == null || state.currencyBalances() == null) return orDash("");
        return state.currencyBalances().stream()
                .filter(balance -> currencyMatches(balance.currency(), token))
                .map(GuildUiIntegration.CurrencyBalance::amount)
                .filter(amount -> amount != null && !amount.isBlank())
                .map(GuildHubPage::formatAmount)
                .findFirst()
                .orElse(orDash(""));
    }

    /**
     * Removes trailing zeros and groups the integer part with spaces: 1234567.500 becomes 1 234
     * 567.5 and −12000 becomes −12 000. Text that is not a number is returned unchanged.
     */
    private static String formatAmount(String amount) {
        try {
            String plain = new BigDecimal(amount).stripTrailingZeros().toPlainString();
            int decimal = plain.indexOf('.');
            String integer = decimal < 0 ? plain : plain.substring(0, decimal);
            String fraction = decimal < 0 ? "" : plain.substring(decimal);
            boolean negative = integer.startsWith("-");
            String digits = negative ? integer.substring(1) : integer;
            StringBuilder grouped = new StringBuilder(digits);
            // Inserts a space every three digits from the right, stopping before the first digit.
            for (int index = grouped.length() - 3; index > 0; index -= 3) grouped.insert(index, ' ');
            return (negative ? "-" : "") + grouped + fraction;
        } catch (NumberFormatException ignored) {
            return amount;
        }
    }

    private static String joinNames(java.util.List<String> names) {
        // Comma-separated names, or a dash for none.
        return names == null || names.isEmpty() ? "—" : String.join(", ", names);
    }

    private static class_2561 tr(String key, Object... args) {
        // Translatable text with arguments filled in by the translation.
        return class_2561.method_43469(key, args);
    }

    private static class_2960 texture(String path) {
        // Every texture lives under textures/gui/trainer/ in the mod's namespace.
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    private static class_2960 guildTexture(String path) {
        // Guild art lives one level deeper, under guilds/.
        return texture("guilds/" + path);
    }

    private static class_327 textRenderer() {
        // The client's shared text renderer, fetched on each call.
        return class_310.method_1551().field_1772;
    }

}
