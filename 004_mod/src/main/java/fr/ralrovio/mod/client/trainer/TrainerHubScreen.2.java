package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import fr.ralrovio.mod.client.guild.GuildHubPage;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;

/**
 * Root screen of the trainer hub. Every tab (profile, skills, ranks, tags, quests, guilds, warps)
 * draws from this one instance, and the String in page picks which content is shown. All
 * coordinates below are in the same unscaled layout space as the textures.
 */
public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {

    private static final int QUEST_DETAIL_PANEL_WIDTH = 614;
    private static final int QUEST_DETAIL_PANEL_HEIGHT = 334;
    private static final int QUEST_DETAIL_TITLE_X = 97;
    private static final int QUEST_DETAIL_TITLE_Y = 88;
    private static final int QUEST_DETAIL_TITLE_WIDTH = 507;
    private static final int QUEST_DETAIL_TITLE_HEIGHT = 50;
    private static final int QUEST_DETAIL_STATUS_X = 607;
    private static final int QUEST_DETAIL_STATUS_Y = 88;
    private static final int QUEST_DETAIL_STATUS_WIDTH = 84;
    private static final int QUEST_DETAIL_STATUS_HEIGHT = 50;
    private static final int QUEST_DETAIL_DESCRIPTION_X = 97;
    private static final int QUEST_DETAIL_DESCRIPTION_Y = 142;
    private static final int QUEST_DETAIL_DESCRIPTION_WIDTH = 595;
    private static final int QUEST_DETAIL_DESCRIPTION_HEIGHT = 111;
    private static final int QUEST_FOOTER_X = 104;
    private static final int QUEST_FOOTER_Y = 382;
    private static final int QUEST_FOOTER_WIDTH = 606;
    private static final int QUEST_FOOTER_HEIGHT = 36;
    private static final int QUEST_FOOTER_SLOTS_X = 554;
    private static final int QUEST_FOOTER_SLOTS_Y = QUEST_FOOTER_Y + 2;
    private static final int QUEST_CATEGORY_REWARD_VIEWPORT_HEIGHT = 293;
    private static final int QUEST_SUBCATEGORY_REWARD_VIEWPORT_HEIGHT = 294;
    private static final int QUEST_LIST_REWARD_VIEWPORT_HEIGHT = 283;
    private static final int REWARD_BACK_X = 88;
    private static final int REWARD_BACK_Y = 51;
    private static final int REWARD_BACK_WIDTH = 99;
    private static final int REWARD_BACK_HEIGHT = 26;
    private static final int REWARD_PANEL_X = 88;
    private static final int REWARD_PANEL_Y = 79;
    /**
     * The reward page reuses the quest detail panel size, so resizing the quest detail panel also
     * moves the reward grid bounds and the reward viewport.
     */
    private static final int REWARD_PANEL_WIDTH = QUEST_DETAIL_PANEL_WIDTH;
    private static final int REWARD_PANEL_HEIGHT = QUEST_DETAIL_PANEL_HEIGHT;
    private static final int REWARD_GRID_X = REWARD_PANEL_X + 10;
    private static final int REWARD_GRID_Y = REWARD_PANEL_Y + 12;
    private static final int REWARD_COLUMNS = 6;
    private static final int REWARD_SLOT_WIDTH = 88;
    private static final int REWARD_SLOT_HEIGHT = 54;
    /**
     * Column stride is the slot width plus a 10 pixel gap: 88 + 10 = 98. With 6 columns the grid
     * spans 5 * 98 + 88 = 578 pixels. Starting at REWARD_GRID_X = 98, it ends at 676, which is
     * left of the scrollbar at 684.
     */
    private static final int REWARD_COLUMN_STRIDE = REWARD_SLOT_WIDTH + 10;
    /**
     * Row stride is 54 + 8 = 62. It is also the scroll step, so one wheel notch moves the grid by
     * exactly one row.
     */
    private static final int REWARD_ROW_STRIDE = REWARD_SLOT_HEIGHT + 8;
    private static final int REWARD_VIEWPORT_Y = REWARD_PANEL_Y + 10;
    /**
     * The viewport is 30 pixels shorter than the panel: 334 - 30 = 304 visible pixels, which shows
     * four full rows (4 * 62 = 248) plus part of a fifth.
     */
    private static final int REWARD_VIEWPORT_HEIGHT = REWARD_PANEL_HEIGHT - 30;
    private static final int REWARD_LEVEL_BADGE_SIZE = 18;
    // Horizontal inset of each row of the rounded level badge.
    private static final int[] REWARD_LEVEL_BADGE_ROW_INSETS = {6, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 6};
    /**
     * The level badge is drawn at this raised depth so it sits in front of the reward item icons.
     */
    private static final float REWARD_LEVEL_BADGE_DEPTH = 300.0F;
    private static final int REWARD_SCROLLBAR_X = 684;
    private static final int REWARD_SCROLLBAR_Y = 93;
    private static final int REWARD_SCROLLBAR_WIDTH = 7;
    /**
     * The scrollbar track is 6 pixels shorter than the viewport: 304 - 6 = 298.
     */
    private static final int REWARD_SCROLLBAR_HEIGHT = REWARD_VIEWPORT_HEIGHT - 6;
    private static final int REWARD_SCROLL_STEP = REWARD_ROW_STRIDE;
    private static final int EXPERIENCE_SOURCE_GRID_X = REWARD_PANEL_X + 12;
    private static final int EXPERIENCE_SOURCE_GRID_Y = REWARD_PANEL_Y + 13;
    private static final int EXPERIENCE_SOURCE_COLUMNS = REWARD_COLUMNS;
    /**
     * Experience source slots are 4 pixels smaller than reward slots in each direction (84 x 50)
     * but have wider gaps. Column stride is 84 + 14 = 98, the same as the reward grid, so the
     * columns line up with the reward page. Row stride is 50 + 12 = 62, which also matches.
     */
    private static final int EXPERIENCE_SOURCE_SLOT_WIDTH = REWARD_SLOT_WIDTH - 4;
    private static final int EXPERIENCE_SOURCE_SLOT_HEIGHT = REWARD_SLOT_HEIGHT - 4;
    private static final int EXPERIENCE_SOURCE_COLUMN_STRIDE = EXPERIENCE_SOURCE_SLOT_WIDTH + 14;
    private static final int EXPERIENCE_SOURCE_ROW_STRIDE = EXPERIENCE_SOURCE_SLOT_HEIGHT + 12;
    private static final int EXPERIENCE_SOURCE_VIEWPORT_Y = REWARD_PANEL_Y + 10;
    private static final int EXPERIENCE_SOURCE_VIEWPORT_HEIGHT = REWARD_PANEL_HEIGHT - 30;
    /**
     * Scrolling moves by one row of experience slots, which is 62 pixels, the same as the reward
     * page.
     */
    private static final int EXPERIENCE_SOURCE_SCROLL_STEP = EXPERIENCE_SOURCE_ROW_STRIDE;
    private static final int NEXT_REWARD_SLOT_X = 671;
    private static final int NEXT_REWARD_SLOT_Y = 389;
    private static final int NEXT_REWARD_SLOT_WIDTH = 30;
    private static final int NEXT_REWARD_SLOT_HEIGHT = 29;
    /**
     * The item is inset 7 and 6 pixels inside its 30 x 29 slot. This centres a 16 pixel item icon:
     * (30 - 16) / 2 = 7 and (29 - 16) / 2 ≈ 6.
     */
    private static final int NEXT_REWARD_ITEM_X = NEXT_REWARD_SLOT_X + 7;
    private static final int NEXT_REWARD_ITEM_Y = NEXT_REWARD_SLOT_Y + 6;
    /**
     * This is an opaque ARGB colour: the high byte 0xFF is full alpha.
     */
    private static final int BORDER_COLOR = 0xFF9A9A9A;

    /**
     * A top tab entry. page is the key that is stored in the page field when the tab is selected.
     */
    private record NavEntry(String page, class_2561 label) {
    }

    /**
     * A side tab entry. It works like NavEntry but also carries the icon drawn on the side button.
     */
    private record SideNavEntry(String page, class_2561 label, class_2960 icon) {
    }

    private static final class_2960 BACKGROUND_MENU = texture("profile/background_menu.png");
    private static final class_2960 PROFILE_BACKGROUND = texture("profile/profil_background.png");
    private static final class_2960 MENU_TOP = texture("global/menu_top.png");
    private static final class_2960 MENU_LEFT = texture("global/menu_left.png");
    private static final class_2960 TOP_BUTTON = texture("global/menu_button_top.png");
    private static final class_2960 TOP_BUTTON_HOVER = texture("global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("global/menu_button_left.png");
    private static final class_2960 SIDE_BUTTON_HOVER = texture("global/menu_button_left_hover.png");
    private static final class_2960 SIDE_ICON_PROFILE = texture("global/side_icons/profile.png");
    private static final class_2960 SIDE_ICON_QUESTS = texture("global/side_icons/quests.png");
    private static final class_2960 SIDE_ICON_GUILD = texture("global/side_icons/guilde.png");
    private static final class_2960 SIDE_ICON_WARPS = texture("global/side_icons/warps.png");
    private static final class_2960 QUEST_BACKGROUND = texture("quests/detail/quest_background.png");
    private static final class_2960 QUEST_DETAIL_PANEL = texture("quests/detail/quest_backround_slot.png");
    private static final class_2960 QUEST_DETAIL_TITLE = texture("quests/detail/quest_slot_title.png");
    private static final class_2960 QUEST_DETAIL_STATUS = texture("quests/detail/quest_slot_status.png");
    private static final class_2960 QUEST_DETAIL_DESCRIPTION = texture("quests/detail/quest_slot_description.png");
    private static final class_2960 QUEST_CATEGORY_BACKGROUND = texture("quests/category/quest_background_categories.png");
    private static final class_2960 QUEST_CATEGORY_BACKGROUND_SCROLL = texture("quests/category/quest_background_categories_scroll.png");
    private static final class_2960 QUEST_LIST_BACKGROUND = texture("quests/category/quest_background_quest.png");
    private static final class_2960 QUEST_LIST_BACKGROUND_SCROLL = texture("quests/category/quest_background_quest_scroll.png");
    private static final class_2960 QUEST_CATEGORY_SLOT = texture("quests/category/quest_categories.png");
    private static final class_2960 QUEST_CATEGORY_SLOT_ACTIVE = texture("quests/category/quest_categories_active.png");
    private static final class_2960 QUEST_CATEGORY_SLOT_HOVER = texture("quests/category/quest_categories_hover.png");
    private static final class_2960 QUEST_SLOT = texture("quests/category/quest_slot_quest.png");
    private static final class_2960 QUEST_SLOT_HOVER = texture("quests/category/quest_slot_quest_hover.png");
    private static final class_2960 QUEST_SLOT_COMPLETE = texture("quests/category/quest_slot_quest_complete.png");
    private static final class_2960 QUEST_SLOT_COMPLETE_HOVER = texture("quests/category/quest_slot_quest_complete_hover.png");
    private static final class_2960 QUEST_SLOT_UNAVAILABLE = texture("quests/category/quest_slot_quest_unactive.png");
    private static final class_2960 QUEST_PROGRESS_PIXEL = texture("quests/category/quest_xp.png");
    private static final class_2960 QUEST_BACK = texture("global/back/menu_button_back_icon.png");
    private static final class_2960 QUEST_BACK_HOVER = texture("global/back/menu_button_back_icon_hover.png");
    private static final class_2960 POPUP_REMOVE_BUTTON = texture("global/back/menu_button_back.png");
    private static final class_2960 POPUP_REMOVE_BUTTON_HOVER = texture("global/back/menu_button_back_hover.png");
    private static final class_2960 QUEST_FILTER = texture("global/filter/menu_filter.png");
    private static final class_2960 QUEST_FILTER_HOVER = texture("global/filter/menu_filter_hover.png");
    private static final class_2960 QUEST_FILTER_ACTIVE = texture("global/filter/menu_filter_active.png");
    private static final class_2960 QUEST_FILTER_ICON = texture("global/filter/menu_filter_icon.png");
    private static final class_2960 QUEST_SCROLLBAR_TRACK = texture("global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 QUEST_SCROLLBAR_THUMB = texture("global/pagination/menu_scroll_bar.png");
    private static final class_2960 RANKS_PAGE_BACKGROUND = texture("ranks/rangs_background.png");
    private static final class_2960 RANK_SLOT = texture("ranks/rangs_slot.png");
    private static final class_2960 RANK_SLOT_HOVER = texture("ranks/rangs_slot_hover.png");
    private static final class_2960 RANK_POPUP_BACKGROUND = texture("ranks/popup/popup_forgeron_background_and_desc.png");
    private static final class_2960 RANK_POPUP_BUTTON = texture("ranks/popup/popup_button_blue.png");
    private static final class_2960 RANK_POPUP_BUTTON_HOVER = texture("ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 RANK_POPUP_CLOSE = texture("ranks/popup/popup_icon_close.png");
    private static final class_2960 TAGS_PAGE_BACKGROUND = texture("tags/tags_background.png");
    private static final class_2960 TAGS_OVERVIEW_SLOT = texture("tags/tags_slot.png");
    private static final class_2960 TAGS_MODIFY = texture("tags/tags_buton_modify.png");
    private static final class_2960 TAGS_MODIFY_HOVER = texture("tags/tags_buton_modify_hover.png");
    private static final class_2960 TAG_POPUP_BACKGROUND = texture("tags/popup/popup_tags_background.png");
    private static final class_2960 TAG_POPUP_BUTTON = texture("tags/popup/popup_button_blue.png");
    private static final class_2960 TAG_POPUP_BUTTON_HOVER = texture("tags/popup/popup_button_blue_hover.png");
    private static final class_2960 TAG_POPUP_CLOSE = texture("tags/popup/popup_icon_close.png");
    private static final class_2960 TAG_POPUP_SCROLL = texture("tags/popup/pp_tags_scroll.png");
    private static final class_2960 TAG_POPUP_SLOT = texture("tags/popup/pp_tags_slot.png");
    private static final class_2960 TAG_POPUP_SLOT_HOVER = texture("tags/popup/pp_tags_slot_hover.png");
    private static final class_2960 REWARDS_PAGE_BACKGROUND = texture("rewards/rewards_background.png");
    private static final class_2960 REWARDS_PAGE_PANEL = texture("rewards/rewards_panel.png");
    private static final class_2960 REWARD_SLOT = texture("rewards/reward_slot.png");
    private static final class_2960 REWARD_SLOT_ACTIVE = texture("rewards/reward_slot_active.png");
    private static final class_2960 REWARD_SLOT_LOCKED = texture("rewards/reward_slot_locked.png");
    private static final class_2960 REWARD_ITEM_SLOT = texture("rewards/reward_item_slot.png");
    private static final class_2960 EXPERIENCE_PAGE_BACKGROUND = texture("experience/experience_background.png");
    private static final class_2960 EXPERIENCE_PAGE_PANEL = texture("experience/experience_panel.png");
    private static final class_2960 EXPERIENCE_SOURCE_SLOT = texture("experience/experience_slot.png");
    private static final class_2960 TALENT_CATEGORY_PAGE_BACKGROUND =
            texture("talents/category/background_menu_talent_category.png");
    private static final class_2960 TALENT_CATEGORY_PANEL =
            texture("talents/category/talent_category_background.png");
    private static final class_2960 TALENT_CATEGORY_CARD =
            texture("talents/category/talent_category_talent_frame.png");
    private static final class_2960 TALENT_CATEGORY_CARD_HOVER =
            texture("talents/category/talent_category_talent_frame_hover.png");
    private static final class_2960 TALENT_CATEGORY_CARD_FULL =
            texture("talents/category/talent_category_talent_frame_full.png");
    private static final class_2960 TALENT_CATEGORY_CARD_LOCKED =
            texture("talents/category/talent_category_talent_frame_lock.png");
    private static final class_2960 TALENT_CATEGORY_CARD_LOCKED_HOVER =
            texture("talents/category/talent_category_talent_frame_lock_hover.png");
    private static final class_2960 TALENT_LOCK_BACKGROUND = texture("talents/category/talent_lock_background.png");
    private static final class_2960 TALENT_LOCK_ICON = texture("talents/category/talent_lock_icon.png");
    private static final class_2960 TALENT_POINT = texture("talents/category/talent_point.png");
    private static final class_2960 TALENT_STATUS_COMPLETE = texture("talents/category/talent_status_complete.png");
    private static final class_2960 TALENT_STATUS_INCOMPLETE = texture("talents/category/talent_status_uncomplete.png");
    private static final class_2960 TALENT_DETAIL_PAGE_BACKGROUND = texture("talents/detail/background_talents.png");
    private static final class_2960 TALENT_DETAIL_PANEL = texture("talents/detail/talent_background.png");
    private static final class_2960 TALENT_DETAIL_CARD = texture("talents/detail/talent_category_talent_frame.png");
    private static final class_2960 TALENT_DETAIL_UPGRADE = texture("talents/detail/button_talent_upgrade.png");
    private static final class_2960 TALENT_DETAIL_UPGRADE_HOVER = texture("talents/detail/button_talent_upgrade_hover.png");
    private static final class_2960 TALENT_DETAIL_EVOLUTION = texture("talents/detail/talent_slot_evolution.png");
    private static final class_2960 TALENT_DETAIL_EVOLUTION_POINTS =
            texture("talents/detail/talent_slot_evolution_and_points.png");
    private static final class_2960 TALENT_DETAIL_EVOLUTION_UNLOCKED =
            texture("talents/detail/talent_slot_evolution_and_points_unlocked.png");
    private static final class_2960 PROFILE_CARD = texture("profile/profil_card.png");
    private static final class_2960 PROFILE_CARD_BALL = texture("profile/profil_card_ball_background.png");
    private static final class_2960 PROFILE_CARD_BACKGROUND_RED = texture("profile/card/profil_card_background_red.png");
    private static final class_2960 PLATFORM_FIRE = texture("profile/platform/platform_base_fire.png");
    private static final class_2960 PARTY_BACKGROUND = texture("profile/profil_party_background.png");
    private static final class_2960 PARTY_SLOT_BACKGROUND = texture("profile/profil_party_pokemon_background.png");
    private static final class_2960 PARTY_SLOT = texture("profile/profil_party_pokemon.png");
    private static final class_2960 STATS_BACKGROUND = texture("profile/profil_stats_background.png");
    private static final class_2960 STATS_ROW = texture("profile/profil_stats.png");
    private static final class_2960 XP_PANEL = texture("profile/profl_xp.png");
    private static final class_2960 XP_BAR_DEFAULT = texture("profile/xp_bar_default.png");
    private static final class_2960 XP_START = texture("profile/start_xp.png");
    private static final class_2960 XP_MIDDLE = texture("profile/middle_xp.png");
    private static final class_2960 XP_END = texture("profile/end_xp.png");
    private static final class_2960 REWARDS_BACKGROUND = texture("profile/profil_rewards_background.png");
    private static final class_2960 REWARDS_SLOTS = texture("profile/profil_rewards.png");
    private static final class_2960 ACTION_XP = texture("profile/profil_buton_xp.png");
    private static final class_2960 ACTION_XP_HOVER = texture("profile/profil_buton_xp_hover.png");
    private static final class_2960 ACTION_REWARDS = texture("profile/profil_buton_rewards.png");
    private static final class_2960 ACTION_REWARDS_HOVER = texture("profile/profil_buton_rewards_hover.png");
    private static final class_2960 ACTION_QUEST = texture("profile/profil_buton_quest.png");
    private static final class_2960 ACTION_QUEST_HOVER = texture("profile/profil_buton_quest_hover.png");
    private static final class_2960 PLATFORM_SHADOW = texture("profile/platform/platform_shadow.png");
    private static final class_2960 PLATFORM_DEFAULT = texture("profile/platform/platform_base.png");
    /**
     * Background textures for the profile view. Any index used to pick from this array must stay
     * within its 9 entries.
     */
    private static final class_2960[] BACKGROUND_VARIANTS = {
            texture("profile/background/background_simple.png"),
            texture("profile/background/background_simple_blue.png"),
            texture("profile/background/background_simple_blue_light.png"),
            texture("profile/background/background_simple_green.png"),
            texture("profile/background/background_simple_green_light.png"),
            texture("profile/background/background_simple_orange.png"),
            texture("profile/background/background_simple_pink.png"),
            texture("profile/background/background_simple_purple.png"),
            texture("profile/background/background_simple_red.png")
    };
    /**
     * Card background textures. There are 10 entries, one more than BACKGROUND_VARIANTS, so the
     * same index cannot safely be used for both arrays.
     */
    private static final class_2960[] CARD_BACKGROUNDS = {
            texture("profile/card/profil_card_background_black.png"),
            texture("profile/card/profil_card_background_blue.png"),
            texture("profile/card/profil_card_background_blue_light.png"),
            texture("profile/card/profil_card_background_green.png"),
            texture("profile/card/profil_card_background_green_light.png"),
            texture("profile/card/profil_card_background_orange.png"),
            texture("profile/card/profil_card_background_pink.png"),
            texture("profile/card/profil_card_background_purple.png"),
            texture("profile/card/profil_card_background_red.png"),
            texture("profile/card/profil_card_background_yellow.png")
    };
    /**
     * Platform texture keyed by lower-case type name. Map.ofEntries throws if the same key appears
     * twice. A type that is not listed gives null from get, so callers need a fallback such as
     * PLATFORM_DEFAULT.
     */
    private static final Map<String, class_2960> PLATFORM_BY_TYPE = Map.ofEntries(
            Map.entry("bug", texture("profile/platform/platform_base_bug.png")),
            Map.entry("dark", texture("profile/platform/platform_base_dark.png")),
            Map.entry("dragon", texture("profile/platform/platform_base_dragon.png")),
            Map.entry("electric", texture("profile/platform/platform_base_electric.png")),
            Map.entry("fairy", texture("profile/platform/platform_base_fairy.png")),
            Map.entry("fighting", texture("profile/platform/platform_base_fighting.png")),
            Map.entry("fire", texture("profile/platform/platform_base_fire.png")),
            Map.entry("flying", texture("profile/platform/platform_base_flying.png")),
            Map.entry("ghost", texture("profile/platform/platform_base_ghost.png")),
            Map.entry("grass", texture("profile/platform/platform_base_grass.png")),
            Map.entry("ground", texture("profile/platform/platform_base_ground.png")),
            Map.entry("ice", texture("profile/platform/platform_base_ice.png")),
            Map.entry("normal", texture("profile/platform/platform_base_normal.png")),
            Map.entry("poison", texture("profile/platform/platform_base_poison.png")),
            Map.entry("psychic", texture("profile/platform/platform_base_psychic.png")),
            Map.entry("rock", texture("profile/platform/platform_base_rock.png")),
            Map.entry("steel", texture("profile/platform/platform_base_steel.png")),
            Map.entry("water", texture("profile/platform/platform_base_water.png"))
    );
    /**
     * This texture lives in the cobblemon namespace, not this mod's, so it cannot be built with
     * texture().
     */
    private static final class_2960 DEFAULT_BALL_GUI_TEXTURE = class_2960.method_60655("cobblemon", "textures/gui/ball/poke_ball.png");
    /**
     * Fixed Y rotation used when drawing party Pokémon models, so every model faces the same way.
     */
    private static final float PARTY_POKEMON_ROTATION_Y = 325.0F;

    /**
     * The order of this list is the left-to-right order of the top tabs. The skills tab reuses the
     * talents translation key instead of a tab.* key.
     */
    private static final List<NavEntry> TOP_TABS = List.of(
            new NavEntry("profile", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile")),
            new NavEntry("skills", class_2561.method_43471("screen.ralrovio.trainer_hub.talents")),
            new NavEntry("ranks", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.ranks")),
            new NavEntry("tags", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.tags"))
    );

    private static final List<SideNavEntry> SIDE_TABS = List.of(
            new SideNavEntry("profile", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile"), SIDE_ICON_PROFILE),
            new SideNavEntry("quests", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.quests"), SIDE_ICON_QUESTS),
            new SideNavEntry("guilds", class_2561.method_43471("screen.ralrovio.trainer_hub.tab.guilds"), SIDE_ICON_GUILD),
            new SideNavEntry("warps", class_2561.method_43471("screen.ralrovio.player_warps.title"), SIDE_ICON_WARPS)
    );
    /**
     * Derived once from SIDE_TABS. It keeps the same order but drops the guilds entry, giving a
     * side bar without that tab.
     */
    private static final List<SideNavEntry> SIDE_TABS_WITHOUT_GUILDS = SIDE_TABS.stream()
            .filter(tab -> !"guilds".equals(tab.page()))
            .toList();
    private final TrainerHubPayload payload;

    private String page;

    /**
     * These fields are static, so the selected skill and tag page carry over when the screen is
     * closed and reopened within the same client session.
     */
    private static String rememberedSkillId = "";

    private static int rememberedTagPage;

    /**
     * This is static so a warp directory can be stored here even when no screen instance exists to
     * receive it.
     */
    private static PlayerWarpDirectoryPayload pendingPlayerWarpDirectory;

    private int initialGuildTab;

    private boolean initialGuildProfile;

    private boolean initialClaimStore;

    private GuildHubPage guildHubPage;

    private PlayerWarpHubPage playerWarpHubPage;
    /**
     * The deadline is a System.nanoTime-style value. Only differences from nanoTime are
     * meaningful, not wall-clock time.
     */
    private final long dailyResetDeadlineNanos;
    /**
     * Model widgets are cached by key, so each Pokémon model is built once per screen instance
     * instead of on every frame.
     */
    private final Map<String, ModelWidget> pokemonWidgets = new HashMap<>();
}
