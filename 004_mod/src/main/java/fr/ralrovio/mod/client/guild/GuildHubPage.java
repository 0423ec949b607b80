/*
 * Holds all client-side state for the guild hub page and answers the host screen's tab queries.
 * That state covers the active tab section, the discovery flow shown to players without a guild,
 * modal and confirmation overlays, text drafts, list and map selections, and caches for player
 * skins, the guild directory and a chunk-terrain texture. The open methods reset overlays and
 * input focus, record which tab and mode to show, and request an immediate refresh before
 * scheduling the next one. The tab methods read the current section and the bridge's guild
 * membership to decide labels, selection and enablement. Close releases the terrain texture and
 * empties the caches, but keeps selections and the current section for the next open.
 */
package fr.ralrovio.mod.client.guild;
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
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_8685;

/**
 * Field defaults define the page's first-open state: the INFO section, the LANDING discovery mode,
 * no focused field and no modal.
 */
public final class GuildHubPage {
    /**
     * Fifteen seconds in milliseconds; open adds it to the current time so the next periodic
     * refresh falls one interval after the forced one.
     */
    private static final long REFRESH_INTERVAL_MS = 15_000L;
    /**
     * One minute in milliseconds, the wait before another skin lookup is tried.
     */
    private static final long SKIN_RETRY_INTERVAL_MS = 60_000L;
    /**
     * The page rectangle starts at (88, 50) and is 614 by 364, so its right edge is at x 702 and
     * its bottom at y 414.
     */
    private static final int LEFT = 88;
    private static final int TOP = 50;
    private static final int WIDTH = 614;
    private static final int HEIGHT = 364;
    /**
     * Packed colors for fills, borders, accents, warnings and two text tones; they are passed
     * straight to drawing calls.
     */
    private static final int PANEL_ALT = -10790053;
    private static final int BORDER = -12895429;
    private static final int ACCENT = -11883969;
    private static final int DANGER = -6602174;
    private static final int TEXT = -723724;
    private static final int MUTED = -3026479;
    /**
     * The map is a grid of 11 by 10 chunks, each drawn as a 32-pixel tile, so the map area is 352
     * by 320 pixels.
     */
    private static final int MAP_COLUMNS = 11;
    private static final int MAP_ROWS = 10;
    private static final int MAP_TILE_SIZE = 32;
    private static final int MAP_BLOCKS_PER_CHUNK = 16;
    /**
     * One texture pixel per block: 11 chunks times 16 blocks gives 176 columns, and 10 times 16
     * gives 160 rows.
     */
    private static final int MAP_TEXTURE_WIDTH = 176;
    private static final int MAP_TEXTURE_HEIGHT = 160;
    /**
     * Caps terrain work per frame; the 110 chunks of a full map take 28 frames, since 110 / 4 =
     * 27.5 rounds up.
     */
    private static final int TERRAIN_CHUNKS_PER_FRAME = 4;
    /**
     * Computed once at class load, so every rebuild visits chunks in the same order.
     */
    private static final int[] TERRAIN_BUILD_ORDER = terrainBuildOrder();
    /**
     * Six RGB values without an alpha byte, used to tint claimed chunks.
     */
    private static final int[] CLAIM_COLORS = {
            14969685, 13922240, 7311336, 5487047,
            14719816, 10845160
    };
    /**
     * Light, highlight and shadow tones for drawing bevelled edges.
     */
    private static final int BEVEL_LIGHT = -6908266;
    private static final int BEVEL_HIGHLIGHT = -3881788;
    private static final int BEVEL_SHADOW = -14079703;

    /**
     * Shared widgets such as panels, buttons and scrollbars use the general texture helper, while
     * the guild-specific art below uses guildTexture.
     */
    private static final class_2960 PAGE_PANEL =
            texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 BACK_BUTTON = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 BACK_BUTTON_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 SCROLLBAR_TRACK =
            texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 SCROLLBAR_THUMB =
            texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 OVERVIEW_INFO = guildTexture("guild/guild_background_infos.png");
    private static final class_2960 OVERVIEW_DESCRIPTION = guildTexture("guild/guild_background_desc.png");
    private static final class_2960 OVERVIEW_MEMBERS = guildTexture("guild/guild_background_membres.png");
    private static final class_2960 OVERVIEW_MOTD = guildTexture("guild/guild_background_motd.png");
    private static final class_2960 OVERVIEW_TERRITORIES = guildTexture("guild/guild_background_territoires.png");
    private static final class_2960 OVERVIEW_SLOT = guildTexture("guild/guild_slot_background.png");
    private static final class_2960 OVERVIEW_TOOLTIP = guildTexture("guild/tooltip.png");
    private static final class_2960 OVERVIEW_POSITIVE = guildTexture("guild/guild_button_positive.png");
    private static final class_2960 OVERVIEW_POSITIVE_HOVER = guildTexture("guild/guild_button_positive_hover.png");
    private static final class_2960 OVERVIEW_NEGATIVE = guildTexture("guild/guild_button_negative.png");
    private static final class_2960 OVERVIEW_NEGATIVE_HOVER = guildTexture("guild/guild_button_negative_hover.png");
    private static final class_2960 OVERVIEW_SMALL = guildTexture("guild/guild_small_button.png");
    private static final class_2960 OVERVIEW_SMALL_HOVER = guildTexture("guild/guild_small_button_hover.png");
    private static final class_2960 EDIT_ICON = guildTexture("guild/guild_button_modify.png");
    private static final class_2960 EDIT_ICON_HOVER = guildTexture("guild/guild_button_modify_hover.png");
    private static final class_2960 DISBAND_ICON = guildTexture("guild/guild_button_dissoudre.png");
    private static final class_2960 DISBAND_ICON_HOVER = guildTexture("guild/guild_button_dissoudre_hover.png");
    private static final class_2960 MEMBERS_LIST = guildTexture("guild_members/guild_member_members.png");
    private static final class_2960 MEMBERS_DETAILS = guildTexture("guild_members/guild_member_infos.png");
    private static final class_2960 MEMBER_SEARCH = guildTexture("guild_members/guild_member_search.png");
    private static final class_2960 MEMBER_SLOT = guildTexture("guild_members/guild_member_slot.png");
    private static final class_2960 MEMBER_SLOT_HOVER = guildTexture("guild_members/guild_member_slot_hover.png");
    private static final class_2960 MEMBER_SLOT_ACTIVE = guildTexture("guild_members/guild_member_slot_active.png");
    private static final class_2960 MEMBER_INFO_SLOT = guildTexture("guild_members/guild_member_infos_slot.png");
    private static final class_2960 MEMBER_POSITIVE = guildTexture("guild_members/guild_button_positive.png");
    private static final class_2960 MEMBER_POSITIVE_HOVER = guildTexture("guild_members/guild_button_positive_hover.png");
    private static final class_2960 MEMBER_NEGATIVE = guildTexture("guild_members/guild_button_negative.png");
    private static final class_2960 MEMBER_NEGATIVE_HOVER = guildTexture("guild_members/guild_button_negative_hover.png");
    private static final class_2960 MEMBER_IMPORTANT = guildTexture("guild_members/guild_button_important.png");
    private static final class_2960 MEMBER_IMPORTANT_HOVER = guildTexture("guild_members/guild_button_important_hover.png");
    private static final class_2960 MEMBER_SMALL = guildTexture("guild_members/guild_small_button.png");
    private static final class_2960 MEMBER_SMALL_HOVER = guildTexture("guild_members/guild_small_button_hover.png");
    private static final class_2960 MEMBER_MINUS = guildTexture("guild_members/guild_button_moins.png");
    private static final class_2960 MEMBER_MINUS_HOVER = guildTexture("guild_members/guild_button_moins_hover.png");
    private static final class_2960 DIRECTORY_LIST = guildTexture("guild_guildes/guild_member_members.png");
    private static final class_2960 DIRECTORY_DETAILS = guildTexture("guild_guildes/guild_member_infos.png");
    private static final class_2960 DIRECTORY_SEARCH = guildTexture("guild_guildes/guild_member_search.png");
    private static final class_2960 DIRECTORY_SLOT = guildTexture("guild_guildes/guild_member_slot.png");
    private static final class_2960 DIRECTORY_SLOT_HOVER = guildTexture("guild_guildes/guild_member_slot_hover.png");
    private static final class_2960 DIRECTORY_SLOT_ACTIVE = guildTexture("guild_guildes/guild_member_slot_active.png");
    private static final class_2960 DIRECTORY_INFO_SLOT = guildTexture("guild_guildes/guild_member_infos_slot.png");
    private static final class_2960 DIRECTORY_STATUS = guildTexture("guild_guildes/guild_guildes_status.png");
    private static final class_2960 DIRECTORY_ALLY = guildTexture("guild_guildes/guild_button_alliance.png");
    private static final class_2960 DIRECTORY_ALLY_HOVER = guildTexture("guild_guildes/guild_button_alliance_hover.png");
    private static final class_2960 DIRECTORY_ENEMY = guildTexture("guild_guildes/guild_button_negative.png");
    private static final class_2960 DIRECTORY_ENEMY_HOVER = guildTexture("guild_guildes/guild_button_negative_hover.png");
    private static final class_2960 DIRECTORY_NEUTRAL = guildTexture("guild_guildes/guild_small_button.png");
    private static final class_2960 DIRECTORY_NEUTRAL_HOVER = guildTexture("guild_guildes/guild_small_button_hover.png");
    private static final class_2960 TERRITORY_MAP_FRAME = guildTexture("guild_territoires/guild_territoire_map.png");
    private static final class_2960 TERRITORY_DETAILS = guildTexture("guild_territoires/guild_territoire.png");
    private static final class_2960 TERRITORY_SUMMARY = guildTexture("guild_territoires/guild_territoire_select.png");
    private static final class_2960 TERRITORY_INFO_SLOT = guildTexture("guild_territoires/guild_member_infos_slot.png");
    private static final class_2960 TERRITORY_POSITIVE = guildTexture("guild_territoires/guild_button_positive.png");
    private static final class_2960 TERRITORY_POSITIVE_HOVER = guildTexture("guild_territoires/guild_button_positive_hover.png");
    private static final class_2960 TERRITORY_NEGATIVE = guildTexture("guild_territoires/guild_button_negative.png");
    private static final class_2960 TERRITORY_NEGATIVE_HOVER = guildTexture("guild_territoires/guild_button_negative_hover.png");
    private static final class_2960 TERRITORY_IMPORTANT = guildTexture("guild_territoires/guild_button_important.png");
    private static final class_2960 TERRITORY_IMPORTANT_HOVER = guildTexture("guild_territoires/guild_button_important_hover.png");
    private static final class_2960 PERMISSIONS_ROLES = guildTexture("guild_permissions/guild_permissions_backround_rolemembers.png");
    private static final class_2960 PERMISSIONS_LIST = guildTexture("guild_permissions/guild_permissions_backround_permissions.png");
    private static final class_2960 PERMISSION_GENERIC_BUTTON = guildTexture("guild_permissions/guild_permissions_btn.png");
    private static final class_2960 PERMISSION_ROLE = guildTexture("guild_permissions/guild_permissions_role.png");
    private static final class_2960 PERMISSION_ROLE_HOVER = guildTexture("guild_permissions/guild_permissions_role_hover.png");
    private static final class_2960 PERMISSION_ROLE_ACTIVE = guildTexture("guild_permissions/guild_permissions_role_active.png");
    private static final class_2960 PERMISSION_MEMBER = guildTexture("guild_permissions/guild_permissions_member.png");
    private static final class_2960 PERMISSION_MEMBER_HOVER = guildTexture("guild_permissions/guild_permissions_member_hover.png");
    private static final class_2960 PERMISSION_MEMBER_ACTIVE = guildTexture("guild_permissions/guild_permissions_member_active.png");
    private static final class_2960 PERMISSION_MEMBER_INFO = guildTexture("guild_permissions/guild_permissions_slot_infos_member.png");
    private static final class_2960 PERMISSION_SLOT = guildTexture("guild_permissions/slot_permissions.png");
    private static final class_2960 PERMISSION_ON = guildTexture("guild_permissions/guild_permissions_on.png");
    private static final class_2960 PERMISSION_ON_HOVER = guildTexture("guild_permissions/guild_permissions_on_hover.png");
    private static final class_2960 PERMISSION_OFF = guildTexture("guild_permissions/guild_permissions_off.png");
    private static final class_2960 PERMISSION_OFF_HOVER = guildTexture("guild_permissions/guild_permissions_off_hover.png");
    private static final class_2960 POPUP_STANDARD =
            guildTexture("guild_members/popup/rang/popup_background_guild.png");
    private static final class_2960 POPUP_SLOT = guildTexture("guild_members/popup/rang/popup_slot_guild.png");
    private static final class_2960 POPUP_LONG_SLOT =
            guildTexture("guild_members/popup/rang/popup_slot_guild_long.png");
    private static final class_2960 POPUP_ARROW = guildTexture("guild_members/popup/rang/popup_icon_arrow.png");
    private static final class_2960 POPUP_BLUE = guildTexture("guild_members/popup/rang/popup_button_blue.png");
    private static final class_2960 POPUP_BLUE_HOVER = guildTexture("guild_members/popup/rang/popup_button_blue_hover.png");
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
    private static final class_2960 POPUP_COLOR = guildTexture("guild/popup/infos/popup_button.png");
    private static final class_2960 POPUP_COLOR_HOVER =
            guildTexture("guild/popup/infos/popup_button_hover.png");
    private static final class_2960 POPUP_COLOR_ACTIVE =
            guildTexture("guild/popup/infos/popup_button_active.png");
    private static final class_2960 POPUP_CLOSE = guildTexture("guild/popup/desc_motd/popup_icon_close.png");
    private static final class_2960 CLAIM_POPUP = guildTexture("guild_territoires/popup/popup_territoire.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC =
            guildTexture("guild_territoires/popup/popup_territoire_btn_classic.png");
    private static final class_2960 CLAIM_POPUP_CLASSIC_HOVER =
            guildTexture("guild_territoires/popup/popup_territoire_btn_classic_hover.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT =
            guildTexture("guild_territoires/popup/popup_territoire_btn_important.png");
    private static final class_2960 CLAIM_POPUP_IMPORTANT_HOVER =
            guildTexture("guild_territoires/popup/popup_territoire_btn_important_hover.png");

    /**
     * The sixteen named text colors; draftGuildColor and both emblem color drafts start on entries
     * from this list.
     */
    private static final String[] COLORS = {
            "white", "gray", "dark_gray", "black", "red", "dark_red", "gold", "yellow",
            "green", "dark_green", "aqua", "dark_aqua", "blue", "dark_blue", "light_purple", "dark_purple"
    };
    /**
     * Pattern names the emblem editor offers; draftEmblemPattern starts on the first entry,
     * "plain".
     */
    private static final String[] EMBLEM_PATTERNS = {
            "plain", "square_bottom_left", "square_bottom_right", "square_top_left", "square_top_right",
            "stripe_bottom", "stripe_top", "stripe_left", "stripe_right", "stripe_center", "stripe_middle",
            "stripe_downright", "stripe_downleft", "small_stripes", "cross", "straight_cross",
            "triangle_bottom", "triangle_top", "triangles_bottom", "triangles_top", "diagonal_left",
            "diagonal_right", "diagonal_up_left", "diagonal_up_right", "circle", "rhombus",
            "half_vertical", "half_vertical_right", "half_horizontal", "half_horizontal_bottom", "border",
            "curly_border", "gradient", "gradient_up", "bricks", "flower", "creeper", "skull", "globe",
            "piglin", "flow", "guster"
    };
    /**
     * Ten guild-wide permission keys. BREAK_BLOCKS also appears in the territory list, so a key
     * alone does not say which list it came from.
     */
    private static final String[] GUILD_PERMISSIONS = {
            "INVITE", "CLAIM", "KICK", "BREAK_BLOCKS", "DIPLOMACY", "DIPLOMACY_PERMISSIONS",
            "MODIFY_INFO", "MODIFY_MOTD", "HOME_TELEPORT", "UNCLAIM"
    };
    /**
     * Six per-territory permission keys.
     */
    private static final String[] TERRITORY_PERMISSIONS = {
            "ATTACK_ENTITIES", "BREAK_BLOCKS", "PLACE_BLOCKS", "USE_BLOCKS", "USE_ENTITIES", "USE_INVENTORIES"
    };
    /**
     * The formatter carries the system time zone so it can format an Instant directly; without a
     * zone, formatting an Instant fails.
     */
    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("dd/MM/yyyy").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DATE_TIME_FORMAT =
            DateTimeFormatter.ofPattern("dd/MM | HH:mm").withLocale(Locale.FRANCE).withZone(ZoneId.systemDefault());
    /**
     * values() builds a new array on every call, so it is cached once; an index into this array is
     * the tab index the host screen uses.
     */
    private static final Section[] SECTIONS = Section.values();

    /**
     * Declaration order matters: each ordinal is a tab index, so INFO is tab 0 and JOURNAL is tab
     * 5.
     */
    private enum Section {
        INFO("screen.ralrovio.guilds.tab.info"),
        MEMBERS("screen.ralrovio.guilds.tab.members"),
        TERRITORY("screen.ralrovio.guilds.tab.territories"),
        PERMISSIONS("screen.ralrovio.guilds.tab.permissions"),
        GUILDS("screen.ralrovio.guilds.tab.guilds"),
        JOURNAL("screen.ralrovio.guilds.tab.journal");

        /**
         * Key that tabLabel passes to tr to produce the visible tab title.
         */
        private final String translationKey;

        Section(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /**
     * Which screen a player without a guild sees; open switches back to LANDING whenever the
     * bridge reports no guild.
     */
    private enum DiscoveryMode {
        LANDING,
        JOIN,
        CREATE
    }

    /**
     * Any value other than NONE counts as a blocking overlay in hasBlockingOverlay.
     */
    private enum Modal {
        NONE,
        IDENTITY,
        DESCRIPTION,
        MOTD,
        PROMOTE,
        DEMOTE,
        TRANSFER,
        KICK,
        CLAIM_STORE
    }

    /**
     * Chooses whether the permissions tab edits rank roles, single members or a relation with
     * another guild.
     */
    private enum PermissionTarget {
        ROLES,
        MEMBERS,
        RELATION
    }

    /**
     * Text inputs with their character limits; NONE has a limit of 0 and marks that no input has
     * focus.
     */
    private enum Field {
        NONE(0),
        CREATE(48),
        INVITE(32),
        RELATION_SEARCH(48),
        NAME(48),
        DESCRIPTION(160),
        MOTD(160);

        private final int maxLength;

        Field(int maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Clickable rectangle with its action; the enabled flag lets a hit be drawn and recorded
     * without being actionable.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Geometry of the active scrollbar: track position and height, thumb position and height, and
     * the largest scroll offset it maps to.
     */
    private record Scrollbar(
            int x,
            int trackY,
            int trackHeight,
            int thumbY,
            int thumbHeight,
            int maxScroll
    ) {
        /**
         * The hit area starts 2 pixels left of x and is 11 wide, wider than the bar so it is
         * easier to grab.
         */
        private boolean containsTrack(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, trackY, 11, trackHeight);
        }

        /**
         * Same widened horizontal span as the track, limited vertically to the thumb.
         */
        private boolean containsThumb(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, thumbY, 11, thumbHeight);
        }
    }

    /**
     * Screen rectangle of the map plus the chunk coordinates at its center, so a click position
     * can be turned into a chunk.
     */
    private record MapHit(
            int x,
            int y,
            int width,
            int height,
            int centerX,
            int centerZ
    ) {
        private boolean contains(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Clickable areas collected while drawing, consulted later for mouse input.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Text typed into each input, kept per field so switching focus does not lose it.
     */
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    /**
     * Skins that have been resolved, keyed by a player string.
     */
    private final Map<String, class_8685> resolvedSkins = new HashMap<>();
    /**
     * Skin lookups already started, so the same one is not requested twice.
     */
    private final Set<String> pendingSkins = new HashSet<>();
    /**
     * Earliest time, in milliseconds, at which a lookup for that key may be tried again.
     */
    private final Map<String, Long> skinRetryAt = new HashMap<>();
    /**
     * The directory list is cached together with the state and search query it was built from;
     * close resets both the state and the lists.
     */
    private GuildUiIntegration.State directoryCacheState;
    private String directoryCacheQuery = "";
    private List<GuildUiIntegration.GuildSummary> directoryCacheGuilds = List.of();
    private Set<String> directoryModifiedGuilds = Set.of();
    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    private String selectedGuild = "";
    private String selectedMember = "";
    /**
     * Null until a guild id has been recorded, unlike the selection strings, which start empty.
     */
    private String lastGuildId;
    private int listScroll;
    private Scrollbar scrollbar;
    /**
     * Set while the thumb is being dragged; the offset keeps the thumb from jumping so the grab
     * point stays under the cursor.
     */
    private boolean scrollbarDragging;
    private int scrollbarDragOffsetY;
    /**
     * Wall-clock time in milliseconds at which the next periodic refresh is due.
     */
    private long nextRefreshAt;
    /**
     * A non-blank command means a confirmation prompt is pending, which hasBlockingOverlay treats
     * as blocking.
     */
    private String confirmationCommand = "";
    private class_2561 confirmationText = class_2561.method_43473();
    /**
     * Until set, no chunk on the map counts as selected, whatever selectedChunkX and
     * selectedChunkZ hold.
     */
    private boolean mapSelectionSet;
    private int selectedChunkX;
    private int selectedChunkZ;
    /**
     * Integer.MIN_VALUE marks that no center has been used yet, so the first real center always
     * differs.
     */
    private int lastMapCenterX = Integer.MIN_VALUE;
    private int lastMapCenterZ = Integer.MIN_VALUE;
    /**
     * Terrain texture state: the world it was drawn from, the texture and its id, the center chunk
     * it covers and how far through TERRAIN_BUILD_ORDER the build has got.
     */
    private class_638 terrainWorld;
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;
    private int terrainCenterX = Integer.MIN_VALUE;
    private int terrainCenterZ = Integer.MIN_VALUE;
    private int terrainBuildIndex;
    /**
     * Claims indexed by a long key, together with the state they were built from.
     */
    private GuildUiIntegration.State mappedState;
    private Map<Long, GuildUiIntegration.Claim> mappedClaims = Map.of();
    /**
     * Map rectangle from the last draw, or null when no map was drawn.
     */
    private MapHit mapHit;
    /**
     * Tab requested by open, or null when the refresh should choose.
     */
    private Section pendingSection;
    /**
     * When true, the page shows a guild profile and the tab methods collapse to the INFO tab only.
     */
    private boolean showViewedGuild;
    private boolean claimStoreOpen;
    /**
     * The open request for the claim store is held here; claimStoreOpen itself starts false on
     * every open.
     */
    private boolean pendingClaimStore;
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    /**
     * Role whose permissions are shown first in the roles view.
     */
    private String selectedPermissionRole = "MEMBER";
    private String selectedPermissionMember = "";
    private String selectedPermissionGuild = "";
    private String selectedCobbledollarOffer = "";
    private String selectedLuneOffer = "";
    private String selectedClaimOffer = "";
    /**
     * Identity edits are staged in these drafts, starting from white, white, plain and black.
     */
    private String draftGuildColor = "white";
    private String draftEmblemBaseColor = "white";
    private String draftEmblemPattern = "plain";
    private String draftEmblemPatternColor = "black";

    /**
     * Passing -1 makes pendingSection null, so the refresh picks the tab.
     */
    public void open() {
        open(-1);
    }

    /**
     * Opens on a tab without the guild profile or claim store views.
     */
    public void open(int initialTab) {
        open(initialTab, false, false);
    }

    /**
     * Every overlay, the confirmation and input focus are cleared first, so a page reopened after
     * being left mid-prompt never starts blocked.
     */
    public void open(int initialTab, boolean showGuildProfile, boolean showClaimStore) {
        modal = Modal.NONE;
        clearConfirmation();
        activeField = Field.NONE;
        // An out-of-range tab index leaves the section choice to the refresh.
        pendingSection = initialTab >= 0 && initialTab < SECTIONS.length ? SECTIONS[initialTab] : null;
        showViewedGuild = showGuildProfile;
        pendingClaimStore = showClaimStore;
        claimStoreOpen = false;
        showOwnedClaims = false;
        stopScrollbarDrag();
        // Only players without a guild are sent back to the landing screen; members keep their
        // discoveryMode untouched.
        if (!GuildUiIntegration.bridge().state().inGuild()) {
            showDiscovery(DiscoveryMode.LANDING);
        }
        // The forced refresh runs now, and the timer below then schedules the next periodic one
        // REFRESH_INTERVAL_MS later.
        requestRefresh(true);
        nextRefreshAt = System.currentTimeMillis() + REFRESH_INTERVAL_MS;
    }

    /**
     * Six tabs normally, one while a guild profile is shown.
     */
    public int tabCount() {
        return showViewedGuild ? 1 : SECTIONS.length;
    }

    /**
     * True while a modal is open or a confirmation command is pending.
     */
    public boolean hasBlockingOverlay() {
        return modal != Modal.NONE || !confirmationCommand.isBlank();
    }

    /**
     * The terrain texture is released while its id is still known, before the fields are cleared;
     * skipping this would leave the texture registered after the page closes.
     */
    public void close() {
        if (terrainTextureId != null) {
            class_310.method_1551().method_1531().method_4615(terrainTextureId);
        }
        terrainTexture = null;
        terrainTextureId = null;
        terrainWorld = null;
        // Skin and directory caches are emptied so the next open fetches fresh data, while
        // selections and section survive.
        resolvedSkins.clear();
        pendingSkins.clear();
        skinRetryAt.clear();
        directoryCacheState = null;
        directoryCacheGuilds = List.of();
        directoryModifiedGuilds = Set.of();
    }

    /**
     * Index 2 gives the TERRITORY key; -1 or 6 are out of range and give empty text.
     */
    public class_2561 tabLabel(int index) {
        if (index >= 0 && index < SECTIONS.length) {
            return tr(SECTIONS[index].translationKey);
        }
        return class_2561.method_43473();
    }

    /**
     * In profile view only index 0 reads as selected, whatever section holds.
     */
    public boolean isTabSelected(int index) {
        return showViewedGuild ? index == Section.INFO.ordinal() : index == section.ordinal();
    }

    /**
     * INFO is always enabled; the other tabs need guild membership, so a player without a guild
     * can open only tab 0.
     */
    public boolean isTabEnabled(int index) {
        if (showViewedGuild) {
            return index == Section.INFO.ordinal();
        }
        return index == Section.INFO.ordinal() || GuildUiIntegration.bridge().state().inGuild();
    }

}
