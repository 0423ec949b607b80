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

public final class GuildHubPage {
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
    private enum DiscoveryMode { LANDING, JOIN, CREATE }
    private enum Modal { NONE, IDENTITY, DESCRIPTION, MOTD, PROMOTE, DEMOTE, TRANSFER, KICK, CLAIM_STORE }
    private enum PermissionTarget { ROLES, MEMBERS, RELATION }
    private enum Field {
        /**
         * Each field's maximum draft length in characters; NONE has zero because no text is typed
         * while no field is active.
         */
        NONE(0), CREATE(48), INVITE(32), RELATION_SEARCH(48), NAME(48), DESCRIPTION(160), MOTD(160);
        private final int maxLength;
        Field(int maxLength) { this.maxLength = maxLength; }
    }
    /**
     * A clickable rectangle recorded while drawing; the shorter constructor gives an empty label.
     */
    private record Hit(int x, int y, int width, int height, boolean enabled, Runnable action, class_2561 label) {
        private Hit(int x, int y, int width, int height, boolean enabled, Runnable action) {
            this(x, y, width, height, enabled, action, class_2561.method_43473());
        }
        private boolean contains(double mouseX, double mouseY) { return inside(mouseX, mouseY, x, y, width, height); }
    }
    private record NewFeatureAncestry(String featureId, String parentFeatureId) { }
    private record Scrollbar(int x, int trackY, int trackHeight, int thumbY, int thumbHeight, int maxScroll) {
        private boolean containsTrack(double mouseX, double mouseY) {
            // The track hit area starts 2 pixels left of the bar and is 11 pixels wide, so clicks
            // slightly off the drawn bar still count.
            return inside(mouseX, mouseY, x - 2, trackY, 11, trackHeight);
        }
        private boolean containsThumb(double mouseX, double mouseY) {
            return inside(mouseX, mouseY, x - 2, thumbY, 11, thumbHeight);
        }
    }
    private record MapHit(int x, int y, int width, int height, int centerX, int centerZ) {
        private boolean contains(double mouseX, double mouseY) { return inside(mouseX, mouseY, x, y, width, height); }
    }
    /**
     * Interval between automatic data refreshes while the page is open, in milliseconds.
     */
    private static final long REFRESH_INTERVAL_MS = 15_000L;
    /**
     * Minimum wait before a skin that failed to resolve is requested again, in milliseconds.
     */
    private static final long SKIN_RETRY_INTERVAL_MS = 60_000L;

    private static final int LEFT = 88;
    private static final int TOP = 50;
    private static final int WIDTH = 614;
    private static final int HEIGHT = 364;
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
    private static final int MAP_COLUMNS = 11;
    private static final int MAP_ROWS = 10;
    private static final int MAP_TILE_SIZE = 32;
    private static final int MAP_BLOCKS_PER_CHUNK = 16;
    /**
     * One texel per block: 11 columns of 16 blocks gives a 176 pixel wide terrain texture, and 10
     * rows gives 160 pixels high, drawn into tiles of MAP_TILE_SIZE pixels.
     */
    private static final int MAP_TEXTURE_WIDTH = MAP_COLUMNS * MAP_BLOCKS_PER_CHUNK;
    private static final int MAP_TEXTURE_HEIGHT = MAP_ROWS * MAP_BLOCKS_PER_CHUNK;
    /**
     * Caps how many chunks of terrain are rendered each frame, so a full 110 chunk map takes about
     * 28 frames to complete instead of stalling one frame.
     */
    private static final int TERRAIN_CHUNKS_PER_FRAME = 4;
    /**
     * Computed once at class load, so terrainBuildOrder() must not depend on instance state; it
     * fixes the order in which map chunks are filled in across frames.
     */
    private static final int[] TERRAIN_BUILD_ORDER = terrainBuildOrder();
    /**
     * Packed RGB with no alpha byte, unlike the other colour constants, which are negative ints
     * carrying a full alpha; any code that draws these must supply its own alpha.
     */
    private static final int[] CLAIM_COLORS = {
        14969685, 13922240, 7311336, 5487047, 14719816, 10845160
    };
    private static final int BEVEL_LIGHT = -6908266;
    private static final int BEVEL_HIGHLIGHT = -3881788;
    private static final int BEVEL_SHADOW = -14079703;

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

    private static final String[] COLORS = {
        "white", "gray", "dark_gray", "black", "red", "dark_red", "gold", "yellow",
        "green", "dark_green", "aqua", "dark_aqua", "blue", "dark_blue", "light_purple", "dark_purple"
    };
    private static final String[] GUILD_PERMISSIONS = {
        "INVITE", "CLAIM", "KICK", "BREAK_BLOCKS", "DIPLOMACY",
        "DIPLOMACY_PERMISSIONS", "MODIFY_INFO", "MODIFY_MOTD", "HOME_TELEPORT", "UNCLAIM"
    };
    private static final String[] TERRITORY_PERMISSIONS = {
        "ATTACK_ENTITIES", "BREAK_BLOCKS", "PLACE_BLOCKS",
        "USE_BLOCKS", "USE_ENTITIES", "USE_INVENTORIES"
    };

    /**
     * Dates use day/month/year order in the French locale and the machine's time zone, so the same
     * instant can show a different day on clients in other zones.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        .withLocale(Locale.FRANCE)
        .withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("dd/MM | HH:mm")
        .withLocale(Locale.FRANCE)
        .withZone(ZoneId.systemDefault());
    /**
     * Cached once because values() returns a new array on every call; the index into it is the tab
     * number.
     */
    private static final Section[] SECTIONS = Section.values();

    /**
     * Rebuilt as the page draws, so clicks are tested against the layout of the last frame.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<NewFeatureAncestry> detectedNewFeatureControls = new ArrayList<>();
    private final TrainerHubScreen owner;
    private final Map<Field, String> drafts = new EnumMap<>(Field.class);
    /**
     * Skins are keyed by player identifier. pendingSkins avoids a second request while one is in
     * flight, and skinRetryAt records when a failed lookup may be tried again.
     */
    private final Map<String, class_8685> resolvedSkins = new HashMap<>();
    private final Set<String> pendingSkins = new HashSet<>();
    private final Map<String, Long> skinRetryAt = new HashMap<>();

    private GuildUiIntegration.State directoryCacheState;
    private String directoryCacheQuery = "";
    private List<GuildUiIntegration.GuildSummary> directoryCacheGuilds = List.of();
    private Set<String> directoryModifiedGuilds = Set.of();

    private Section section = Section.INFO;
    private DiscoveryMode discoveryMode = DiscoveryMode.LANDING;
    private Field activeField = Field.NONE;
    private String selectedGuild = "";
    private String selectedMember = "";
    private String lastGuildId;
    private int listScroll;
    private Scrollbar scrollbar;
    private boolean scrollbarDragging;
    private int scrollbarDragOffsetY;
    private long nextRefreshAt;
    private String confirmationCommand = "";
    private class_2561 confirmationText = class_2561.method_43473();

    private boolean mapSelectionSet;
    private int selectedChunkX;
    private int selectedChunkZ;
    /**
     * MIN_VALUE means no map centre has been used yet, so the first real centre always counts as a
     * change.
     */
    private int lastMapCenterX = Integer.MIN_VALUE;
    private int lastMapCenterZ = Integer.MIN_VALUE;
    private class_638 terrainWorld;
    private class_1043 terrainTexture;
    private class_2960 terrainTextureId;
    /**
     * MIN_VALUE means no terrain has been built yet, so the first centre always starts a rebuild;
     * terrainBuildIndex tracks progress through TERRAIN_BUILD_ORDER.
     */
    private int terrainCenterX = Integer.MIN_VALUE;
    private int terrainCenterZ = Integer.MIN_VALUE;
    private int terrainBuildIndex;
    private GuildUiIntegration.State mappedState;
    /**
     * Claims looked up by a packed long chunk key; mappedState records which state the map was
     * built from, so it is rebuilt only when that state changes.
     */
    private Map<Long, GuildUiIntegration.Claim> mappedClaims = Map.of();
    private MapHit mapHit;

    private Section pendingSection;
    private boolean showViewedGuild;
    private boolean claimStoreOpen;
    private boolean pendingClaimStore;
    private boolean showOwnedClaims;
    private Modal modal = Modal.NONE;
    private PermissionTarget permissionTarget = PermissionTarget.ROLES;
    /**
     * The permissions tab starts on the MEMBER role.
     */
    private String selectedPermissionRole = "MEMBER";
    private String selectedPermissionMember = "";
    private String selectedPermissionGuild = "";
    private String selectedCobbledollarOffer = "";
    private String selectedLuneOffer = "";
    private String selectedClaimOffer = "";
    private String draftGuildColor = "white";

    public GuildHubPage(TrainerHubScreen owner) {
        this.owner = owner;
    }

    public void open() {
        open(-1);
    }

    public void open(int initialTab) {
        open(initialTab, false, false);
    }

    /**
     * Resets modal, confirmation, text focus, claim store and scrollbar drag before anything else,
     * so no state from an earlier visit carries over into the new tab.
     */
    public void open(int initialTab, boolean showGuildProfile, boolean showClaimStore) {
        modal = Modal.NONE;
        clearConfirmation();
        activeField = Field.NONE;
        // An out-of-range tab index, including the -1 passed by open(), leaves no pending section,
        // so the current section is kept rather than throwing.
        pendingSection = initialTab >= 0 && initialTab < SECTIONS.length ? SECTIONS[initialTab] : null;
        showViewedGuild = showGuildProfile;
        // The claim store is only marked as pending here; claimStoreOpen is cleared, so the store
        // opens later rather than immediately.
        pendingClaimStore = showClaimStore;
        claimStoreOpen = false;
        showOwnedClaims = false;
        stopScrollbarDrag();
        // A player outside any guild is sent straight to the discovery landing screen, since the
        // guild sections have no data to show.
        if (!GuildUiIntegration.bridge().state().inGuild()) {
            showDiscovery(DiscoveryMode.LANDING);
        }
        // Forces a refresh now, then schedules the next periodic refresh one interval later, so
        // opening the page does not trigger two requests back to back.
        requestRefresh(true);
        nextRefreshAt = System.currentTimeMillis() + REFRESH_INTERVAL_MS;
    }

    public int tabCount() {
        // A viewed guild profile shows a single tab; otherwise every section is a tab, so the
        // count must follow SECTIONS when a section is added.
        return showViewedGuild ? 1 : SECTIONS.length;
    }

}
