package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.battlepass.PokePassHubPage;
import fr.ralrovio.mod.client.boutique.BoutiqueScreen;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewOverlay;
import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.guild.GuildHubPage;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.client.gts.GtsScreen;
import fr.ralrovio.mod.client.horde.HordeHubPage;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.navigation.NavigationHubPage;
import fr.ralrovio.mod.client.planning.PlanningHubPage;
import fr.ralrovio.mod.client.ranked.RankedHubPage;
import fr.ralrovio.mod.client.settings.SettingsHubPage;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.client.TrainerHubPageViewPayload;
import fr.ralrovio.mod.common.packet.client.TrainerNewFeatureEditorSavePayload;
import fr.ralrovio.mod.common.packet.client.TrainerProfileLikePayload;
import fr.ralrovio.mod.common.packet.client.TrainerPublicProfileRequestPayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestFavoritePayload;
import fr.ralrovio.mod.common.packet.client.TrainerRankPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerShowcasePokemonPayload;
import fr.ralrovio.mod.common.packet.client.TrainerSkillUpgradePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagSelectPayload;
import fr.ralrovio.mod.common.packet.client.TrainerTalentResetPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticMenuPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHuntsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import fr.ralrovio.mod.common.packet.server.TrainerNewFeatureEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerProfileLikeStatePayload;
import fr.ralrovio.mod.common.packet.server.TrainerRequiredSkillPayload;
import fr.ralrovio.mod.common.packet.server.WardrobeMenuPayload;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5348;
import net.minecraft.class_5481;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Root screen of the trainer hub. Every tab (profile, skills, ranks, tags, quests, guilds, warps)
 * draws from this one instance, and the String in page picks which content is shown. All
 * coordinates below are in the same unscaled layout space as the textures.
 */
public class TrainerHubScreen extends class_437 implements TrainerSoundScreen, TrainerMenuGuide.Host {
    private static final String GUILDS_TERRITORY_PAGE = "guilds:territory";
    private static final String GUILDS_CLAIMS_PAGE = "guilds:claims";
    private static final String GUILDS_SHOW_PAGE = "guilds:show";
    /**
     * Index into GUILD_TOP_TABS, so 2 selects the territories tab. Reordering that list or
     * inserting a tab before it means this index must change too.
     */
    private static final int GUILD_TERRITORY_TAB = 2;

    /**
     * The order of this list is the on-screen tab order, and other code addresses tabs by
     * position, for example GUILD_TERRITORY_TAB. Each entry is a translation key, so the label
     * text comes from the language files.
     */
    private static final List<class_2561> GUILD_TOP_TABS = List.of(
        class_2561.method_43471("screen.ralrovio.guilds.tab.info"),
        class_2561.method_43471("screen.ralrovio.guilds.tab.members"),
        class_2561.method_43471("screen.ralrovio.guilds.tab.territories"),
        class_2561.method_43471("screen.ralrovio.guilds.tab.permissions"),
        class_2561.method_43471("screen.ralrovio.guilds.tab.guilds"),
        class_2561.method_43471("screen.ralrovio.guilds.tab.journal")
    );
    /** The new-feature targets of the guild tabs above and of PlayerWarpHubPage's three tabs, in tab order. */
    private static final List<String> GUILD_TOP_TAB_FEATURES = List.of("nav.guilds.info", "nav.guilds.members", "nav.guilds.territories",
            "nav.guilds.permissions", "nav.guilds.guilds", "nav.guilds.journal");
    private static final List<String> WARP_TOP_TAB_FEATURES = List.of("nav.warps.discover", "nav.warps.mine", "nav.warps.favorites");
    /**
     * Logical layout size. Every X and Y constant below is in this 740 by 440 space, not in raw
     * screen pixels.
     */
    private static final int BASE_WIDTH = 740;
    private static final int BASE_HEIGHT = 440;
    private static final int POKEDEX_MATCH_WIDTH = 690;
    private static final int POKEDEX_MATCH_HEIGHT = 414;
    /**
     * The layout is tuned for a GUI scale of 2. At other scales it has to be rescaled to keep the
     * same apparent size.
     */
    private static final double TARGET_MINECRAFT_GUI_SCALE = 2.0D;
    private static final float UI_TEXT_SCALE = 1.12F;
    private static final float SECTION_SUBTITLE_TEXT_SCALE = 1.4F;
    private static final float TAG_OVERVIEW_TEXT_SCALE = 2.8F;
    /**
     * Nudges large tag text by 4 pixels so it looks centred in its box. Change it together with
     * TAG_OVERVIEW_TEXT_SCALE.
     */
    private static final int TAG_OVERVIEW_VISUAL_CENTER_OFFSET = 4;
    private static final float PROFILE_NAME_TEXT_SCALE = 1.6F;
    private static final float PROFILE_LEVEL_TEXT_SCALE = 1.28F;
    private static final float PROFILE_STATS_TEXT_SCALE = 1.43F;
    private static final float TOP_TAB_TEXT_SCALE = 1.4F;
    private static final float PROFILE_ACTION_TEXT_SCALE = 1.4F;
    private static final float PROFILE_SHOWCASE_TITLE_TEXT_SCALE = 1.4F;
    private static final float PROFILE_SHOWCASE_PLUS_TEXT_SCALE = 2.24F;
    private static final float QUEST_SECTION_TITLE_TEXT_SCALE = 1.38F;
    private static final float PROFILE_LEVEL_PANEL_TITLE_SCALE = 1.43F;
    private static final int PROFILE_STATS_TEXT_PADDING = 4;

    private static final int FRAME_Y = 4;
    /**
     * The frame texture is 1480 pixels wide, exactly twice BASE_WIDTH, so it is drawn at half its
     * texel size. The height of 872 is not twice BASE_HEIGHT, so the frame does not cover the full
     * logical height.
     */
    private static final int FRAME_TEXTURE_WIDTH = 1480;
    private static final int FRAME_TEXTURE_HEIGHT = 872;
    private static final int TOP_TAB_WIDTH = 104;
    private static final int TOP_TAB_HEIGHT = 26;
    /**
     * Colours are ARGB with full alpha (0xFF). Dropping the alpha byte would make the text
     * invisible.
     */
    private static final int TOP_TAB_TEXT_SELECTED = 0xFF444444;
    private static final int TOP_TAB_TEXT_HOVERED = 0xFF3A3A3A;
    private static final int TOP_TAB_TEXT_NORMAL = 0xFF555555;
    private static final int TOP_TAB_TEXT_DISABLED = 0xFF929292;
    private static final int EXPERIENCE_TEXT_COLOR = 0xFFC5F665;
    private static final int SIDE_TAB_SIZE = 40;
    /**
     * A 32-pixel icon inside a 40-pixel side tab leaves a 4-pixel margin on each side.
     */
    private static final int SIDE_TAB_ICON_SIZE = 32;
    private static final int SIDE_TAB_ICON_TEXTURE_SIZE = 32;
    private static final int SIDE_GUILD_ICON_WIDTH = 24;
    private static final int SIDE_GUILD_ICON_HEIGHT = 25;
    private static final int SIDE_GUILD_ICON_TEXTURE_WIDTH = 40;
    private static final int SIDE_GUILD_ICON_TEXTURE_HEIGHT = 42;
    private static final int TALENT_PANEL_X = 88;
    private static final int TALENT_PANEL_Y = 75;
    private static final int TALENT_PANEL_WIDTH = 606;
    private static final int TALENT_PANEL_HEIGHT = 334;
    /**
     * Two category cards per row fit inside this viewport. 98 + 287 + 10 + 287 = 682, which is
     * within 94 + 592 = 686.
     */
    private static final int TALENT_CATEGORY_VIEWPORT_X = 94;
    private static final int TALENT_CATEGORY_VIEWPORT_Y = 80;
    private static final int TALENT_CATEGORY_VIEWPORT_WIDTH = 592;
    private static final int TALENT_CATEGORY_VIEWPORT_HEIGHT = 326;
    private static final int TALENT_CATEGORY_CARD_X = 98;
    private static final int TALENT_CATEGORY_CARD_Y = 84;
    private static final int TALENT_CATEGORY_CARD_WIDTH = 287;
    private static final int TALENT_CATEGORY_CARD_HEIGHT = 54;
    private static final int TALENT_CARD_NAME_Y_OFFSET = 14;
    private static final int TALENT_CARD_PROGRESS_Y_OFFSET = 42;
    private static final float TALENT_CARD_NAME_SCALE = 1.32F;
    private static final float TALENT_CARD_PROGRESS_SCALE = 0.95F;
    private static final int TALENT_CARD_PROGRESS_TEXT_Y_OFFSET = 1;
    private static final int TALENT_CATEGORY_CARD_GAP_X = 10;
    /**
     * The stride is the card height of 54 plus a 6-pixel vertical gap.
     */
    private static final int TALENT_CATEGORY_CARD_STRIDE_Y = 60;
    private static final int TALENT_CATEGORY_HEADER_HEIGHT = 24;
    private static final float TALENT_CATEGORY_NAME_SCALE = 1.65F;
    private static final int TALENT_CATEGORY_SECTION_GAP = 8;
    private static final int TALENT_SCROLLBAR_X = 689;
    private static final int TALENT_SCROLLBAR_Y = 79;
    private static final int TALENT_SCROLLBAR_WIDTH = 7;
    /**
     * Matches TALENT_CATEGORY_VIEWPORT_HEIGHT (326), so the scrollbar track spans the whole
     * scrolled area.
     */
    private static final int TALENT_SCROLLBAR_HEIGHT = 326;
    private static final int TALENT_SCROLL_STEP = 42;
    private static final int TALENT_HEADER_LEVEL_X = 88;
    private static final int TALENT_HEADER_LEVEL_WIDTH = 160;
    private static final int TALENT_HEADER_UNLOCKED_X = 255;
    private static final int TALENT_HEADER_UNLOCKED_WIDTH = 206;
    private static final int TALENT_HEADER_POINTS_X = 618;
    private static final int TALENT_HEADER_POINTS_Y = 48;
    private static final int TALENT_HEADER_POINTS_WIDTH = 84;
    private static final int TALENT_HEADER_POINTS_HEIGHT = 26;
    private static final int TALENT_HEADER_TEXT_Y = 57;
    private static final int TALENT_HEADER_GAP_Y = 74;
    private static final int TALENT_HEADER_BACKGROUND_COLOR = 0xFF3D3D3D;
    private static final int TALENT_HEADER_LEVEL_VALUE_GAP = 4;
    private static final float TALENT_HEADER_LABEL_SCALE = 1.35F;
    private static final float TALENT_HEADER_VALUE_SCALE = 1.43F;
    private static final int TALENT_DETAIL_BACK_X = 88;
    private static final int TALENT_DETAIL_BACK_Y = 48;
    private static final int TALENT_DETAIL_BACK_WIDTH = 99;
    private static final int TALENT_DETAIL_BACK_HEIGHT = 26;
    private static final int TALENT_DETAIL_POINTS_TEXT_Y = 57;
    private static final int TALENT_DETAIL_CARD_X = 96;
    private static final int TALENT_DETAIL_CARD_Y = 82;
    private static final int TALENT_DETAIL_CARD_NAME_Y_OFFSET = 16;
    private static final int TALENT_DETAIL_CARD_PROGRESS_Y_OFFSET = 42;
    private static final int TALENT_DETAIL_UPGRADE_X = 392;
    private static final int TALENT_DETAIL_UPGRADE_Y = 82;
    private static final int TALENT_DETAIL_UPGRADE_WIDTH = 302;
    private static final int TALENT_DETAIL_UPGRADE_HEIGHT = 51;
    private static final int TALENT_DETAIL_EVOLUTION_X = 96;
    private static final int TALENT_DETAIL_EVOLUTION_Y = 147;
    private static final int TALENT_DETAIL_EVOLUTION_WIDTH = 591;
    private static final int TALENT_DETAIL_EVOLUTION_HEIGHT = 57;
    /**
     * The stride is the row height of 57 plus a 4-pixel gap.
     */
    private static final int TALENT_DETAIL_EVOLUTION_STRIDE = 61;
    private static final int TALENT_DETAIL_EVOLUTION_TITLE_Y_OFFSET = 14;
    private static final int TALENT_DETAIL_EVOLUTION_DESCRIPTION_Y_OFFSET = 28;
    private static final float TALENT_DETAIL_EVOLUTION_TITLE_SCALE = 1.08F;
    private static final float TALENT_DETAIL_EVOLUTION_DESCRIPTION_SCALE = 0.98F;
    /**
     * The cost box starts at row X + 540 and is 42 wide, so it ends at 582. That stays inside the
     * 591-wide evolution row.
     */
    private static final int TALENT_DETAIL_EVOLUTION_COST_BOX_X_OFFSET = 540;
    private static final int TALENT_DETAIL_EVOLUTION_COST_BOX_WIDTH = 42;
    private static final int TALENT_DETAIL_EVOLUTION_COST_Y_OFFSET = 14;
    private static final float TALENT_DETAIL_EVOLUTION_COST_SCALE = 1.08F;
    private static final int TALENT_DETAIL_VIEWPORT_Y = 144;
    private static final int TALENT_DETAIL_VIEWPORT_HEIGHT = 262;
    private static final int TAG_OVERVIEW_X = 104;
    private static final int TAG_OVERVIEW_LABEL_Y = 94;
    private static final int TAG_OVERVIEW_Y = 112;
    private static final int TAG_OVERVIEW_WIDTH = 285;
    private static final int TAG_OVERVIEW_HEIGHT = 57;
    /**
     * The stride is the overview width of 285 plus a 12-pixel gap.
     */
    private static final int TAG_OVERVIEW_STRIDE = 297;
    private static final int TAG_MODIFY_SIZE = 26;
    /**
     * The hover size is larger than the base size. Hover drawing grows the button outward by 2
     * pixels on each side.
     */
    private static final int TAG_MODIFY_HOVER_SIZE = 30;
    private static final int TAG_PREVIEW_X = 100;
    private static final int TAG_PREVIEW_WIDTH = 591;
    private static final int TAG_PREVIEW_HEIGHT = 73;
    private static final int TAG_PREVIEW_TAB_TITLE_Y = 205;
    private static final int TAG_PREVIEW_TAB_Y = 222;
    private static final int TAG_PREVIEW_CHAT_TITLE_Y = 307;
    private static final int TAG_PREVIEW_CHAT_Y = 324;
    private static final int TAG_MODAL_X = 63;
    private static final int TAG_MODAL_Y = 54;
    private static final int TAG_MODAL_WIDTH = 614;
    private static final int TAG_MODAL_HEIGHT = 334;
    /**
     * Four columns at a stride of 137 span 131 + 3 * 137 = 542 pixels. The 135-wide hover box
     * still fits inside each 137 stride.
     */
    private static final int TAG_MODAL_COLUMNS = 4;
    private static final int TAG_MODAL_OPTION_X = 93;
    private static final int TAG_MODAL_OPTION_Y = 100;
    private static final int TAG_MODAL_OPTION_WIDTH = 131;
    private static final int TAG_MODAL_OPTION_HEIGHT = 40;
    private static final int TAG_MODAL_OPTION_HOVER_WIDTH = 135;
    private static final int TAG_MODAL_OPTION_HOVER_HEIGHT = 45;
    private static final int TAG_MODAL_OPTION_STRIDE_X = 137;
    private static final int TAG_MODAL_OPTION_STRIDE_Y = 46;
    private static final float TAG_MODAL_OPTION_TEXT_SCALE = 1.8F;
    /**
     * Only this much height of the option grid is visible. Options outside it are reached by
     * scrolling.
     */
    private static final int TAG_MODAL_VIEWPORT_HEIGHT = 184;
    private static final int TAG_MODAL_SCROLLBAR_X = 663;
    private static final int TAG_MODAL_SCROLLBAR_Y = 72;
    private static final int TAG_MODAL_SCROLLBAR_WIDTH = 7;
    private static final int TAG_MODAL_SCROLLBAR_HEIGHT = 298;
    /**
     * The thumb has a fixed height of 80, so its travel within the 298-pixel track is 218.
     */
    private static final int TAG_MODAL_SCROLLBAR_THUMB_HEIGHT = 80;
    private static final int TAG_MODAL_BUTTON_X = 219;
    private static final int TAG_MODAL_BUTTON_Y = 323;
    private static final int TAG_MODAL_BUTTON_WIDTH = 302;
    private static final int TAG_MODAL_BUTTON_HEIGHT = 51;
    private static final int TAG_MODAL_CLOSE_X = 645;
    private static final int TAG_MODAL_CLOSE_Y = 61;
    private static final int TAG_MODAL_CLOSE_SIZE = 13;
    private static final int RANK_PANEL_X = 88;
    private static final int RANK_PANEL_Y = 79;
    private static final int RANK_PANEL_WIDTH = 614;
    private static final int RANK_PANEL_HEIGHT = 334;
    /**
     * Three columns at a stride of 187 span 172 + 2 * 187 = 546 pixels, leaving a 15-pixel gap
     * between slots. The 179-wide hover box fits inside that stride.
     */
    private static final int RANK_GRID_COLUMNS = 3;
    private static final int RANK_SLOT_WIDTH = 172;
    private static final int RANK_SLOT_HEIGHT = 102;
    private static final int RANK_SLOT_HOVER_WIDTH = 179;
    private static final int RANK_SLOT_HOVER_HEIGHT = 110;
    private static final int RANK_SLOT_STRIDE_X = 187;
    private static final int RANK_SLOT_STRIDE_Y = 114;
    private static final int RANK_TOOLTIP_MAX_WIDTH = 320;
    private static final int RANK_TOOLTIP_HORIZONTAL_PADDING = 16;
    /**
     * The rank modal uses the same position and size as the tag modal, and its button and close
     * box match too. Change both modals together to keep them aligned.
     */
    private static final int RANK_MODAL_X = 63;
    private static final int RANK_MODAL_Y = 54;
    private static final int RANK_MODAL_WIDTH = 614;
    private static final int RANK_MODAL_HEIGHT = 334;
    private static final int RANK_MODAL_BUTTON_X = 219;
    private static final int RANK_MODAL_BUTTON_Y = 323;
    private static final int RANK_MODAL_BUTTON_WIDTH = 302;
    private static final int RANK_MODAL_BUTTON_HEIGHT = 51;
    private static final int RANK_MODAL_CLOSE_X = 645;
    private static final int RANK_MODAL_CLOSE_Y = 61;
    private static final int RANK_MODAL_CLOSE_SIZE = 13;
    private static final int RANK_MODAL_CONTENT_X = 87;
    private static final int RANK_MODAL_CONFIRMATION_AREA_TOP = 91;
    /**
     * Confirmation text wraps in lines of 12 pixels between Y 91 and 194, which gives room for 8
     * whole lines.
     */
    private static final int RANK_MODAL_CONFIRMATION_AREA_BOTTOM = 194;
    private static final int RANK_MODAL_CONFIRMATION_LINE_HEIGHT = 12;
    private static final int RANK_MODAL_LORE_Y = 206;
    /**
     * Lore lines of 10 pixels between Y 206 and 319 give room for 11 whole lines.
     */
    private static final int RANK_MODAL_LORE_BOTTOM = 319;
    private static final int RANK_MODAL_LORE_LINE_HEIGHT = 10;
    private static final float RANK_MODAL_LORE_TEXT_SCALE = 1.0F;
    private static final int TAG_COLUMNS = 3;
    /**
     * Equals TAG_COLUMNS (3) times 6 rows. If either value changes, keep the pages full.
     */
    private static final int TAGS_PER_PAGE = 18;
    private static final int TAG_GRID_X = 88;
    private static final int TAG_GRID_Y = 123;
    private static final int TAG_GRID_WIDTH = 564;
    private static final int TAG_ROW_HEIGHT = 34;
    private static final int TAG_GAP_X = 8;
    private static final int TAG_GAP_Y = 4;
    private static final int TAG_BADGE_WIDTH = 76;
    private static final int TAG_TEXT_OFFSET = 88;
    private static final int TAG_VARIANT_PICKER_SIZE = 14;
    private static final int TAG_VARIANT_MODAL_COLUMNS = 3;
    private static final int TAG_VARIANT_MODAL_BUTTON_WIDTH = 114;
    private static final int TAG_VARIANT_MODAL_BUTTON_HEIGHT = 24;
    private static final int TAG_VARIANT_MODAL_GAP = 10;
    private static final int TAG_VARIANT_MODAL_PADDING = 18;
    private static final int TAG_CLEAR_BUTTON_WIDTH = 99;
    private static final int TAG_CLEAR_BUTTON_HEIGHT = 26;
    private static final int PROFILE_ACTION_Y = 254;
    private static final int PROFILE_ACTION_WIDTH = 202;
    private static final int PROFILE_ACTION_HEIGHT = 51;
    private static final int PROFILE_SHOWCASE_COLUMNS = 2;
    /**
     * With PROFILE_SHOWCASE_COLUMNS at 2, six slots form three rows, placed at column stride 95
     * and row stride 56.
     */
    private static final int PROFILE_SHOWCASE_SLOT_COUNT = 6;
    private static final int PROFILE_SHOWCASE_SLOT_X = 258;
    private static final int PROFILE_SHOWCASE_SLOT_Y = 79;
    private static final int PROFILE_SHOWCASE_SLOT_WIDTH = 92;
    private static final int PROFILE_SHOWCASE_SLOT_HEIGHT = 54;
    /**
     * Offsets inside a showcase slot that centre the add button. 43 and 21 are close to half of
     * the slot's 92 by 54 size.
     */
    private static final int PROFILE_SHOWCASE_BUTTON_CENTER_X = 43;
    private static final int PROFILE_SHOWCASE_BUTTON_CENTER_Y = 21;
    private static final int PROFILE_SHOWCASE_COLUMN_STRIDE = 95;
    private static final int PROFILE_SHOWCASE_ROW_STRIDE = 56;
    private static final int PROFILE_SHOWCASE_TITLE_CENTER_X = 348;
    private static final int PROFILE_SHOWCASE_TITLE_Y = 58;
    private static final int PROFILE_CARD_LIKES_X = 156;
    private static final int PROFILE_CARD_LIKES_Y = 79;
    private static final int PROFILE_CARD_LIKES_WIDTH = 42;
    private static final int PROFILE_CARD_LIKES_HEIGHT = 15;
    private static final float PROFILE_CARD_LIKES_TEXT_SCALE = 1.05F;
    private static final int PUBLIC_PROFILE_LIKE_X = 345;
    private static final int PUBLIC_PROFILE_LIKE_Y = 374;
    private static final int PUBLIC_PROFILE_LIKE_WIDTH = 100;
    private static final int PUBLIC_PROFILE_LIKE_HEIGHT = 26;
    /**
     * Minimum time in milliseconds between two like clicks on a public profile.
     */
    private static final long PUBLIC_PROFILE_LIKE_COOLDOWN_MS = 1100L;
    /**
     * Equals SHOWCASE_CHOICE_COLUMNS (3) times 3 rows per page.
     */
    private static final int SHOWCASE_CHOICES_PER_PAGE = 9;
    private static final int SHOWCASE_CHOICE_COLUMNS = 3;
    private static final int SHOWCASE_CHOICE_WIDTH = 186;
    private static final int SHOWCASE_CHOICE_HEIGHT = 64;
    private static final int SHOWCASE_CHOICE_GAP = 8;
    private static final int SHOWCASE_MODAL_PADDING = 16;
    private static final int SHOWCASE_CHOICE_MODEL_SIZE = 42;
    private static final int SHOWCASE_SEARCH_WIDTH = 218;
    private static final int SHOWCASE_CONTROL_HEIGHT = 20;
    private static final int SHOWCASE_CONTROL_GAP = 4;
    private static final int SHOWCASE_FILTER_BUTTON_WIDTH = 48;
    private static final int SHOWCASE_SORT_BUTTON_WIDTH = 56;
    private static final int SHOWCASE_CONTROL_TOP = 40;
    private static final int SHOWCASE_GRID_TOP = 90;
    private static final int RANK_ICON_SIZE = 53;
    /**
     * The 21 by 17 badge texture is drawn at 44 by 35, roughly a 2x upscale.
     */
    private static final int LEVEL_BADGE_TEXTURE_WIDTH = 21;
    private static final int LEVEL_BADGE_TEXTURE_HEIGHT = 17;
    private static final int LEVEL_BADGE_WIDTH = 44;
    private static final int LEVEL_BADGE_HEIGHT = 35;
    /**
     * Highest level that has its own badge.
     */
    private static final int MAX_LEVEL_BADGE = 50;
    private static final int COBBLEMON_BALL_ICON_WIDTH = 18;
    private static final int COBBLEMON_BALL_ICON_HEIGHT = 22;
    private static final int COBBLEMON_BALL_TEXTURE_WIDTH = 18;
    /**
     * The texture is twice the icon height (44 = 2 * 22), so it holds two icon-sized regions
     * stacked vertically.
     */
    private static final int COBBLEMON_BALL_TEXTURE_HEIGHT = 44;
    private static final int QUEST_LEFT_X = 88;
    private static final int QUEST_PANEL_Y = 50;
    private static final int QUEST_PANEL_HEIGHT = 362;
    private static final int QUEST_CATEGORY_PANEL_WIDTH = 176;
    /**
     * The scroll widths are the panel width plus 8 pixels, which leaves room for the 7-pixel
     * scrollbar beside the panel.
     */
    private static final int QUEST_CATEGORY_PANEL_SCROLL_WIDTH = 184;
    private static final int QUEST_LIST_X = 278;
    private static final int QUEST_LIST_PANEL_WIDTH = 420;
    private static final int QUEST_LIST_PANEL_SCROLL_WIDTH = 428;
    private static final int QUEST_CATEGORY_CARD_X = 98;
    private static final int QUEST_CATEGORY_CARD_Y = 86;
    private static final int QUEST_CATEGORY_CARD_WIDTH = 155;
    private static final int QUEST_CATEGORY_CARD_HEIGHT = 54;
    private static final int QUEST_CATEGORY_CARD_STRIDE = 60;
    /**
     * Extra space inserted after the daily category, on top of the normal card stride.
     */
    private static final int QUEST_DAILY_SEPARATOR_GAP = 12;
    private static final int QUEST_CATEGORY_VIEWPORT_HEIGHT = 318;
    private static final int QUEST_SUBCATEGORY_COLUMNS = 2;
    private static final int QUEST_SUBCATEGORY_CARD_X = 319;
    private static final int QUEST_SUBCATEGORY_CARD_Y = 91;
    private static final int QUEST_SUBCATEGORY_CARD_COLUMN_STRIDE = 176;
    private static final int QUEST_SUBCATEGORY_CARD_ROW_STRIDE = 60;
    private static final int QUEST_SUBCATEGORY_VIEWPORT_Y = 86;
    private static final int QUEST_SUBCATEGORY_VIEWPORT_HEIGHT = 320;
    private static final int QUEST_SUBCATEGORY_BACK_X = 286;
    private static final int QUEST_SUBCATEGORY_BACK_Y = 62;
    private static final int QUEST_SUBCATEGORY_BACK_WIDTH = 99;
    private static final int QUEST_SUBCATEGORY_BACK_HEIGHT = 26;
    private static final int QUEST_CARD_X = 286;
    private static final int QUEST_LIST_START_Y = 97;
    private static final int QUEST_LIST_VIEWPORT_HEIGHT = 309;
    private static final int QUEST_CARD_WIDTH = 395;
    private static final int QUEST_CARD_HEIGHT = 55;
    /**
     * The stride is the card height of 55 plus a 6-pixel gap.
     */
    private static final int QUEST_CARD_STRIDE = 61;
    private static final int QUEST_FILTER_X = 653;
    private static final int QUEST_FILTER_Y = 62;
    private static final int QUEST_FILTER_SIZE = 26;
    private static final int QUEST_SCROLLBAR_Y = 82;
    private static final int QUEST_SCROLLBAR_HEIGHT = 298;
    private static final int QUEST_SCROLLBAR_WIDTH = 7;
    private static final int QUEST_CATEGORY_SCROLLBAR_X = 265;
    private static final int QUEST_LIST_SCROLLBAR_X = 695;
    /**
     * Mouse-wheel scroll distance in pixels per step. It matches TALENT_SCROLL_STEP.
     */
    private static final int QUEST_SCROLL_STEP = 42;
    private static final int QUEST_DETAIL_BACK_X = 88;
    private static final int QUEST_DETAIL_BACK_Y = 51;
    private static final int QUEST_DETAIL_BACK_WIDTH = 99;
    private static final int QUEST_DETAIL_BACK_HEIGHT = 26;
    private static final int QUEST_DETAIL_PANEL_X = 88;
    private static final int QUEST_DETAIL_PANEL_Y = 79;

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
     * A top tab entry. page is the key that is stored in the page field when the tab is selected;
     * featureId is the new-feature target its badge answers to.
     */
    private record NavEntry(String page, class_2561 label, String featureId) {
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
     * The profile's top tabs and the side rail, in TrainerMenuLayout's order (the menu's other
     * screens draw the same lists).
     */
    private static final List<NavEntry> TOP_TABS = TrainerMenuLayout.profileTabs().stream()
            .map(tab -> new NavEntry(tab.page(), tab.label(), "nav.top." + tab.page())).toList();

    /**
     * The quest catalogs under the quests side tab; each is a page of its own.
     */
    private static final List<NavEntry> QUEST_TABS = List.of(
            new NavEntry("quests", class_2561.method_43471("screen.ralrovio.trainer_hub.quests_title"), "nav.quests.standard"),
            new NavEntry("hunts", class_2561.method_43471("screen.ralrovio.hunts.tab"), "nav.quests.hunts"),
            new NavEntry("pokedex", class_2561.method_43471("screen.ralrovio.pokedex.tab"), "nav.quests.pokedex"),
            new NavEntry("bingo", class_2561.method_43471("screen.ralrovio.bingo.tab"), "nav.quests.bingo")
    );

    private static final List<SideNavEntry> SIDE_TABS = TrainerMenuLayout.allSideTabs().stream()
            .map(tab -> new SideNavEntry(tab.page(), tab.label(), tab.icon())).toList();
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

    /**
     * Latest payloads for the hub's hunts and cosmetics pages (the cosmetics page holds the
     * wardrobe) and for the new-feature editor, held statically like the warp directory so a page
     * built later starts from them.
     */
    private static TrainerHuntsPayload pendingHunts;
    private static WardrobeMenuPayload pendingWardrobeMenu;
    private static PlayerCosmeticMenuPayload pendingPlayerCosmeticMenu;
    private static TrainerNewFeatureEditorPayload pendingNewFeatureEditor;

    /**
     * The GTS screen that asked for a public profile, and whose profile; the hub that opens on
     * that profile goes back to it when closed.
     */
    private static UUID pendingGtsProfileId;
    private static GtsScreen pendingGtsProfileReturn;
    private GtsScreen gtsProfileReturn;

    private TrainerHuntsPage huntsPage;

    private TrainerCosmeticsPage cosmeticsPage;

    private TrainerMenuGuide menuGuide;

    /**
     * The pages of the other tabs. Each keeps the server state its receiver stored statically, so
     * a page built here draws the latest one.
     */
    private final NavigationHubPage navigationHubPage = new NavigationHubPage();
    private final PlanningHubPage planningHubPage = new PlanningHubPage();
    private final RankedHubPage rankedHubPage = new RankedHubPage();
    private final HordeHubPage hordeHubPage = new HordeHubPage();
    private final PokePassHubPage pokePassHubPage = new PokePassHubPage();
    private final SettingsHubPage settingsHubPage = new SettingsHubPage();
    private final PokedexHubPage pokedexHubPage = new PokedexHubPage();
    private final BingoHubPage bingoHubPage = new BingoHubPage(() -> openTab("planning"));

    /**
     * The part after the colon of a requested page ("ranked:double", "pokepass:leaderboard"): the
     * page opens on that tab once.
     */
    private String pageSuffix = "";

    /** The first click on the talent reset arms it, the second sends it. */
    private boolean talentResetArmed;

    /** The feature ids the new-feature editor has marked, saved with its buttons. */
    private final Set<String> newFeatureSelection = new LinkedHashSet<>();

    /**
     * Controls the pages report while drawing (cleared each frame and by an overlay layer, which
     * hides what lies beneath it), and the parents of each feature id, nearest first.
     */
    private final List<DynamicNewFeatureControl> dynamicNewFeatureControls = new ArrayList<>();
    private final Map<String, List<String>> newFeatureAncestry = new HashMap<>();

    private record DynamicNewFeatureControl(String featureId, class_2561 label, int x, int y, int width, int height, boolean enabled) {}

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

    private record QuestCategoryView(String name, List<QuestSubcategoryView> subcategories, int completed, int total,
            boolean daily) {}

    private record QuestSubcategoryView(String name, List<TrainerHubPayload.QuestEntry> quests) {
        private int completed() {
            int completed = 0;
            for (TrainerHubPayload.QuestEntry quest : quests) {
                if (quest.completed()) {
                    completed++;
                }
            }
            return completed;
        }

        private int total() {
            return Math.max(1, quests.size());
        }
    }

    private record QuestDetailView(QuestCategoryView category, String subcategory, TrainerHubPayload.QuestEntry quest) {}

    private record TagChoice(TrainerHubPayload.TagEntry tag, TrainerHubPayload.TagVariant variant) {}

    private enum TagSlotGroup {
        GRADE("screen.ralrovio.trainer_hub.tag_grade"),
        TAG("screen.ralrovio.trainer_hub.tag_custom");

        private final String translationKey;

        TagSlotGroup(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(translationKey);
        }
    }

    private enum ScrollbarDrag {
        NONE,
        REWARDS,
        EXPERIENCE_SOURCES,
        QUEST_CATEGORIES,
        QUEST_LIST,
        SKILL_CATEGORIES,
        SKILL_DETAIL,
        TAG_VARIANTS
    }

    private enum ShowcaseSourceFilter {
        ALL("Tous"),
        PARTY("Equipe"),
        PC("PC");

        private final String label;

        ShowcaseSourceFilter(String label) {
            this.label = label;
        }
    }

    private enum QuestFilter {
        ALL("screen.ralrovio.trainer_hub.quest_filter_all"),
        COMPLETED("screen.ralrovio.trainer_hub.quest_filter_completed"),
        IN_PROGRESS("screen.ralrovio.trainer_hub.quest_filter_in_progress"),
        NOT_STARTED("screen.ralrovio.trainer_hub.quest_filter_not_started");

        private final String translationKey;

        QuestFilter(String translationKey) {
            this.translationKey = translationKey;
        }

        private QuestFilter next() {
            QuestFilter[] filters = values();
            return filters[(ordinal() + 1) % filters.length];
        }
    }

    private enum QuestCatalogMode {
        STANDARD("screen.ralrovio.trainer_hub.quests_title");

        private final String translationKey;

        QuestCatalogMode(String translationKey) {
            this.translationKey = translationKey;
        }

        private class_2561 label() {
            return class_2561.method_43471(translationKey);
        }
    }

    private enum ShowcaseSort {
        NAME("Nom"),
        LEVEL_DESC("Nv +"),
        LEVEL_ASC("Nv -");

        private final String label;

        ShowcaseSort(String label) {
            this.label = label;
        }
    }
    private final Map<String, class_1799> pokemonRewardStacks = new HashMap<>();
    private int renderMouseX;
    private int renderMouseY;
    private float renderTickDelta;
    private String selectedSkillId;
    private int skillCategoryScroll;
    private int skillDetailScroll;
    private int tagPage;
    private QuestCatalogMode questCatalogMode = QuestCatalogMode.STANDARD;
    private String selectedQuestCategory = "";
    private String selectedQuestSubcategory = "";
    private int questCategoryScroll;
    private int questListScroll;
    private int rewardScroll;
    private int experienceSourceScroll;
    private ScrollbarDrag scrollbarDrag = ScrollbarDrag.NONE;
    private int scrollbarDragOffsetY;
    private int scrollbarDragTrackY;
    private int scrollbarDragTravel;
    private int scrollbarDragMaxScroll;
    private String selectedQuestDetail = "";
    private QuestFilter questFilter = QuestFilter.ALL;
    private final Map<String, Boolean> questPinOverrides = new HashMap<>();
    private TrainerHubPayload.RankEntry confirmingRank;
    private TagSlotGroup tagVariantModalGroup;
    private TagChoice pendingTagChoice;
    private int tagVariantModalScroll;
    private Integer showcasePokemonModalSlot;
    private int showcasePokemonPage;
    private String showcaseSearchQuery = "";
    private boolean showcaseSearchFocused;
    private ShowcaseSourceFilter showcaseSourceFilter = ShowcaseSourceFilter.ALL;
    private ShowcaseSort showcaseSort = ShowcaseSort.NAME;
    private int profileLikeCount;
    private boolean profileLikedByViewer;
    private boolean profileLikeRequestPending;
    private long nextProfileLikeRequestAt;

    public TrainerHubScreen(TrainerHubPayload payload) {
        super(class_2561.method_43471("screen.ralrovio.trainer_hub.title"));
        this.payload = payload;
        // Caps the server's remaining time at 48 hours before converting to nanoseconds, so the
        // product cannot overflow a long (172,800,000 ms times 1,000,000 is about 1.7e14 ns). The
        // deadline is a monotonic nanoTime point, so later countdowns do not drift if the wall
        // clock changes.
        this.dailyResetDeadlineNanos = System.nanoTime() + Math.min(payload.dailyResetRemainingMillis(), 172_800_000L) * 1_000_000L;
        boolean guildPageRequested = "guilds".equals(payload.page()) || "guilds:territory".equals(payload.page())
                || "guilds:claims".equals(payload.page()) || "guilds:show".equals(payload.page());
        boolean guildsAvailable = GuildUiIntegration.isRegistered();
        // Tab index 2 is requested only for the territory and claims variants, and only when guild
        // UI is registered; -1 means no forced tab.
        this.initialGuildTab = guildsAvailable && ("guilds:territory".equals(payload.page()) || "guilds:claims".equals(payload.page())) ? 2 : -1;
        this.initialGuildProfile = guildsAvailable && "guilds:show".equals(payload.page());
        this.initialClaimStore = guildsAvailable && "guilds:claims".equals(payload.page());
        // Every guild sub-page collapses to the single "guilds" page; availablePage may still
        // substitute another page if the requested one is not offered.
        this.page = availablePage(guildPageRequested ? "guilds" : payload.page());
        int suffixStart = this.page.indexOf(':');
        if (suffixStart > 0) {
            this.pageSuffix = this.page.substring(suffixStart + 1);
            this.page = this.page.substring(0, suffixStart);
        }
        if (pendingNewFeatureEditor != null) this.newFeatureSelection.addAll(pendingNewFeatureEditor.selectedFeatureIds());
        // Skill selection and tag page come from static fields, so they carry over from one
        // opening of the hub to the next within the session.
        this.selectedSkillId = rememberedSkillId;
        this.tagPage = rememberedTagPage;
        this.profileLikeCount = payload.profileLikeCount();
        this.profileLikedByViewer = payload.profileLikedByViewer();
        if ("rewards".equals(this.page)) {
            focusRewardScroll();
        }
    }

    public static void open(TrainerHubPayload payload) {
        TrainerHubScreen screen = new TrainerHubScreen(payload);
        UUID ownerId = screen.profileOwnerId();
        if (ownerId != null && ownerId.equals(pendingGtsProfileId)) {
            // The GTS is suspended before the profile replaces it, so its session is not closed.
            screen.gtsProfileReturn = pendingGtsProfileReturn;
            screen.gtsProfileReturn.suspendForPublicProfile();
        }
        class_310.method_1551().method_1507(screen);
    }

    /**
     * The skill an action needs: the skills page opens on it, at once when the hub is open,
     * otherwise the next time the skills page is shown.
     */
    public static void receiveRequiredSkill(TrainerRequiredSkillPayload payload) {
        rememberedSkillId = payload.skillId();
        if (class_310.method_1551().field_1755 instanceof TrainerHubScreen screen) {
            screen.selectedSkillId = rememberedSkillId;
            screen.skillDetailScroll = 0;
            screen.switchPage("skills");
        }
    }

    public static void receiveHunts(TrainerHuntsPayload payload) {
        pendingHunts = payload;
        if (class_310.method_1551().field_1755 instanceof TrainerHubScreen screen) screen.huntsPage().accept(payload);
    }

    public static void receiveWardrobeMenu(WardrobeMenuPayload payload) {
        pendingWardrobeMenu = payload;
        if (class_310.method_1551().field_1755 instanceof TrainerHubScreen screen) screen.cosmeticsPage().applyWardrobe(payload);
    }

    public static void receivePlayerCosmeticMenu(PlayerCosmeticMenuPayload payload) {
        pendingPlayerCosmeticMenu = payload;
        if (class_310.method_1551().field_1755 instanceof TrainerHubScreen screen) screen.cosmeticsPage().apply(payload);
    }

    public static void receiveNewFeatureEditor(TrainerNewFeatureEditorPayload payload) {
        pendingNewFeatureEditor = payload;
        if (class_310.method_1551().field_1755 instanceof TrainerHubScreen screen) {
            screen.newFeatureSelection.clear();
            screen.newFeatureSelection.addAll(payload.selectedFeatureIds());
        }
    }

    /** Dropped on disconnect, so an editor selection never outlives its server. */
    public static void clearPendingNewFeatureEditor() {
        pendingNewFeatureEditor = null;
    }

    /** The gold "new" badge drawn at the top-right corner of a tab or control. */
    public static void drawNewFeatureIndicator(class_332 context, int x, int y) {
        context.method_25294(x - 3, y + 1, x + 3, y + 7, 0xFFEFCF5E);
    }

    public static void prepareGtsProfileReturn(UUID profileId, GtsScreen screen) {
        pendingGtsProfileId = profileId;
        pendingGtsProfileReturn = screen;
    }

    public static void clearPendingGtsProfileReturn(GtsScreen screen) {
        if (pendingGtsProfileReturn == screen) {
            pendingGtsProfileId = null;
            pendingGtsProfileReturn = null;
        }
    }

    /** A tag's display text with its legacy codes and MiniMessage-style tags applied. */
    public static class_2561 tagText(String raw) {
        return parseFormattedTagText(raw == null ? "" : raw);
    }

    @Override
    public void method_25419() {
        if (gtsProfileReturn != null) {
            GtsScreen gts = gtsProfileReturn;
            gtsProfileReturn = null;
            gts.resumeFromPublicProfile();
        } else {
            super.method_25419();
        }
    }

    @Override
    public void receiveMenuGuide(TrainerMenuGuidePayload payload) {
        // A guide meant for another menu is ignored; the open page's own targets come before the side tabs.
        if (payload == null || !payload.menuId().equals(TrainerMenuGuidePayload.menuIdForPage(page))) return;
        menuGuide = TrainerMenuGuide.create(payload, this::menuGuideTarget);
    }

    private TrainerMenuGuide.Bounds menuGuideTarget(String target) {
        TrainerMenuGuide.Bounds bounds = switch (page) {
            case "warps" -> playerWarpHubPage().guideTarget(target);
            case "cosmetics" -> cosmeticsPage().guideTarget(target);
            case "guilds" -> guildHubPage().guideTarget(target);
            default -> null;
        };
        return bounds != null ? bounds : TrainerMenuGuide.navigationTarget(target);
    }

    public boolean hasMenuGuide() {
        return menuGuide != null && menuGuide.isActive();
    }

    /** Asks the server for a player's public profile, which comes back as a hub payload. */
    public void openRankedProfile(UUID profileId, String profileName) {
        ClientPlayNetworking.send(new TrainerPublicProfileRequestPayload(profileId, profileName == null ? "" : profileName, "RANKED"));
    }

    public void enableTrainerPageScissor(class_332 context, int x, int y, int width, int height) {
        enableLocalScissor(context, x, y, width, height);
    }

    /** Controls registered before an overlay lie beneath it and are dropped. */
    public void beginDynamicNewFeatureOverlayLayer() {
        dynamicNewFeatureControls.clear();
    }

    public void registerDynamicNewFeatureControl(String featureId, class_2561 label, int x, int y, int width, int height, boolean enabled) {
        dynamicNewFeatureControls.add(new DynamicNewFeatureControl(featureId, label, x, y, width, height, enabled));
    }

    public void registerNewFeatureAncestry(String featureId, String... ancestors) {
        newFeatureAncestry.put(featureId, List.of(ancestors));
    }

    /**
     * A warp directory that arrives while the hub is closed or on another page is held in a static
     * slot. Only the latest one is kept, and method_25426 hands it over when the warps page is
     * opened.
     */
    public static void receivePlayerWarpDirectory(final PlayerWarpDirectoryPayload payload) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof TrainerHubScreen screen && "warps".equals(screen.page)) {
            screen.updatePlayerWarpDirectory(payload);
        } else {
            pendingPlayerWarpDirectory = payload;
        }
    }

    @Override
    public void method_25432() {
        // A profile left any other way than back to its GTS ends that GTS session.
        if (gtsProfileReturn != null) gtsProfileReturn.cancelPublicProfileReturn();
        if (guildHubPage != null) guildHubPage.close();
        if (playerWarpHubPage != null) playerWarpHubPage.close();
        if (cosmeticsPage != null) cosmeticsPage.close();
        pokedexHubPage.close();
        super.method_25432();
    }

    public void updatePlayerWarpDirectory(final PlayerWarpDirectoryPayload payload) {
        if ("warps".equals(page)) playerWarpHubPage().apply(payload);
    }

    /**
     * Ignores updates for any profile other than the one currently shown, so a late reply cannot
     * change the counter of a different profile. A matching reply also clears the pending flag,
     * which allows the next like request.
     */
    public void updateProfileLikeState(final TrainerProfileLikeStatePayload state) {
        UUID ownerId = profileOwnerId();
        if (state == null || ownerId == null || !ownerId.equals(state.profileId())) {
            return;
        }
        profileLikeCount = state.likeCount();
        profileLikedByViewer = state.liked();
        profileLikeRequestPending = false;
    }

    @Override
    public String trainerSoundGroup() {
        return "hub.button";
    }

    private boolean isPublicProfile() {
        return "public_profile".equals(page);
    }

    private boolean isProfilePage() {
        return "profile".equals(page) || isPublicProfile();
    }

    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    @Override
    protected void method_25426() {
        // method_25426 runs again on every resize, so cached model widgets and reward stacks are
        // rebuilt instead of reused with stale positions.
        this.pokemonWidgets.clear();
        this.pokemonRewardStacks.clear();
        if ("guilds".equals(page)) {
            // The one-shot guild open options are read and then reset before use. A later re-init,
            // such as a resize, therefore reopens the guild page without forcing the initial tab,
            // profile or claim store again.
            int requestedGuildTab = initialGuildTab;
            initialGuildTab = -1;
            boolean showGuildProfile = initialGuildProfile;
            boolean showClaimStore = initialClaimStore;
            initialGuildProfile = false;
            initialClaimStore = false;
            guildHubPage().open(requestedGuildTab, showGuildProfile, showClaimStore);
        }
        if ("warps".equals(page)) {
            // Takes the queued directory and clears the static slot, so it is applied at most
            // once; null is passed when nothing was queued.
            PlayerWarpDirectoryPayload queued = pendingPlayerWarpDirectory;
            pendingPlayerWarpDirectory = null;
            playerWarpHubPage().open(queued);
        }
        if ("hunts".equals(page)) huntsPage().refresh();
        if ("cosmetics".equals(page)) cosmeticsPage().open(pendingPlayerCosmeticMenu);
        if (!pageSuffix.isEmpty()) {
            if ("ranked".equals(page)) rankedHubPage.configure(pageSuffix);
            if ("horde".equals(page)) hordeHubPage.configure(pageSuffix);
            if ("pokepass".equals(page)) pokePassHubPage.configure(pageSuffix);
            pageSuffix = "";
        }
        switch (page) {
            case "navigation" -> navigationHubPage.open();
            case "planning" -> planningHubPage.open();
            case "ranked" -> rankedHubPage.open();
            case "horde" -> hordeHubPage.open();
            case "pokepass" -> pokePassHubPage.open();
            case "settings" -> settingsHubPage.open();
            case "pokedex" -> pokedexHubPage.open();
            case "bingo" -> bingoHubPage.open();
            default -> {
            }
        }
        // The bottom close button is added only for the placeholder pages; every other page draws
        // navigation of its own.
        if ("auction".equals(page) || "menus".equals(page)) {
            this.method_37063(TrainerGuiSounds.bind(class_4185.method_46430(class_2561.method_43471("screen.ralrovio.trainer_hub.close"), btn -> method_25419()).method_46434(screenX(620), screenY(391), screenW(92), screenH(22)).method_46431(), "gui.close"));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        dynamicNewFeatureControls.clear();
        int localMouseX = localX(mouseX);
        int localMouseY = localY(mouseY);
        this.renderMouseX = localMouseX;
        this.renderMouseY = localMouseY;
        this.renderTickDelta = delta;
        context.method_51448().method_22903();
        // All drawing below uses the fixed local layout coordinates, which are translated to
        // guiX/guiY and then scaled by guiScale. The mouse is mapped into the same space with
        // localX/localY.
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        // While the showcase picker is open, the frame gets no hover position.
        boolean showcaseSelectionOpen = showcasePokemonModalSlot != null;
        // While the showcase picker is open, the frame gets no hover position.
        int frameMouseX = showcaseSelectionOpen ? Integer.MIN_VALUE : localMouseX;
        int frameMouseY = showcaseSelectionOpen ? Integer.MIN_VALUE : localMouseY;
        renderFrame(context, frameMouseX, frameMouseY);
        // Only one page body is drawn per frame; the showcase picker replaces whatever page is
        // underneath.
        if (showcaseSelectionOpen) {
            renderShowcasePokemonModal(context, localMouseX, localMouseY, delta);
        } else if ("quests".equals(page)) {
            renderQuests(context, localMouseX, localMouseY);
        } else if ("rewards".equals(page)) {
            renderRewards(context, localMouseX, localMouseY);
        } else if ("experience_sources".equals(page)) {
            renderExperienceSources(context, localMouseX, localMouseY);
        } else if ("skills".equals(page)) {
            renderSkills(context, localMouseX, localMouseY);
        } else if ("guilds".equals(page)) {
            guildHubPage().render(context, localMouseX, localMouseY);
        } else if ("warps".equals(page)) {
            playerWarpHubPage().render(context, localMouseX, localMouseY);
        } else if ("hunts".equals(page)) {
            huntsPage().render(context, localMouseX, localMouseY, this::renderHuntPokemon);
        } else if ("cosmetics".equals(page)) {
            cosmeticsPage().render(context, localMouseX, localMouseY, delta);
        } else if ("navigation".equals(page)) {
            navigationHubPage.render(context, localMouseX, localMouseY);
        } else if ("planning".equals(page)) {
            planningHubPage.render(context, localMouseX, localMouseY);
        } else if ("ranked".equals(page)) {
            rankedHubPage.render(context, localMouseX, localMouseY);
        } else if ("horde".equals(page)) {
            hordeHubPage.render(context, localMouseX, localMouseY);
        } else if ("pokepass".equals(page)) {
            pokePassHubPage.render(context, localMouseX, localMouseY);
        } else if ("settings".equals(page)) {
            settingsHubPage.render(context, localMouseX, localMouseY);
        } else if ("pokedex".equals(page)) {
            pokedexHubPage.render(context, localMouseX, localMouseY);
        } else if ("bingo".equals(page)) {
            bingoHubPage.render(context, localMouseX, localMouseY);
        } else if ("auction".equals(page)) {
            renderPlaceholder(context, 88, 78, 564, class_2561.method_43471("screen.ralrovio.trainer_hub.auction_soon"));
        } else if ("menus".equals(page)) {
            renderPlaceholder(context, 88, 78, 564, class_2561.method_43471("screen.ralrovio.trainer_hub.menus_soon"));
        } else if ("ranks".equals(page)) {
            renderRanks(context, localMouseX, localMouseY);
        } else if ("tags".equals(page)) {
            renderTags(context, localMouseX, localMouseY);
        } else {
            renderProfile(context, localMouseX, localMouseY, delta);
        }
        // The controls the pages reported carry the "new" badge when marked (see featureMarked).
        for (DynamicNewFeatureControl control : dynamicNewFeatureControls) {
            if (featureMarked(control.featureId())) drawNewFeatureIndicator(context, control.x() + control.width(), control.y());
        }
        if (pendingNewFeatureEditor != null) renderNewFeatureEditorBar(context, localMouseX, localMouseY);
        context.method_51448().method_22909();
        // super draws the registered widgets after the pop, in unscaled screen coordinates.
        super.method_25394(context, mouseX, mouseY, delta);
        if (hasMenuGuide()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), TrainerMenuGuide.OVERLAY_Z);
            context.method_51448().method_22905(scale, scale, 1.0F);
            menuGuide.render(context, field_22793, localMouseX, localMouseY, localX(0), localY(0), localX(field_22789) + 1, localY(field_22790) + 1);
            context.method_51448().method_22909();
            return;
        }
        // While the picker is open, any inventory preview is cleared and no page tooltips are
        // shown.
        if (showcaseSelectionOpen) {
            PokemonInventoryPreviewOverlay.clear(this);
            return;
        }
        // Side navigation tooltips are suppressed while a rank confirmation or tag variant modal
        // covers the navigation.
        if (this.confirmingRank == null && this.tagVariantModalGroup == null) {
            class_2561 sideNavigationTooltip = sideNavigationTooltip(localMouseX, localMouseY);
            if (sideNavigationTooltip != null) context.method_51438(this.field_22793, sideNavigationTooltip.method_27661().method_27692(class_124.field_1068), mouseX, mouseY);
        }
        if ("quests".equals(this.page) && this.selectedQuestDetail.isBlank() && !this.selectedQuestSubcategory.isBlank() && isInside(localMouseX, localMouseY, 653, 62, 30, 30)) context.method_51434(this.field_22793, questFilterTooltip(), mouseX, mouseY);
        else if ("rewards".equals(this.page)) {
            List<class_2561> tooltip = rewardTooltipAt(localMouseX, localMouseY);
            if (!tooltip.isEmpty()) context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        } else if ("experience_sources".equals(this.page)) {
            List<class_2561> tooltip = experienceSourceTooltipAt(localMouseX, localMouseY);
            if (!tooltip.isEmpty()) context.method_51434(this.field_22793, tooltip, mouseX, mouseY);
        }
        if ("skills".equals(this.page) && selectedSkill() == null && isInside(localMouseX, localMouseY, 618, 48, 84, 26)) {
            context.method_51438(this.field_22793, class_2561.method_43471("screen.ralrovio.trainer_hub.talent_points_tooltip"), mouseX, mouseY);
        }
        if ("skills".equals(this.page) && selectedSkill() == null && isInside(localMouseX, localMouseY, 468, 48, 143, 26)) {
            List<String> hover = payload.talentResetRemainingMillis() <= 0L ? payload.talentResetAvailableHover() : payload.talentResetCooldownHover();
            if (!hover.isEmpty()) context.method_51434(this.field_22793, hover.stream().map(TrainerHubScreen::tagText).toList(), mouseX, mouseY);
        }
        List<class_2561> pageTooltip = pageTooltip(localMouseX, localMouseY);
        if (!pageTooltip.isEmpty()) context.method_51434(this.field_22793, pageTooltip, mouseX, mouseY);
        if (isPublicProfile() && isInside(localMouseX, localMouseY, 345, 374, 100, 26)) {
            class_2561 tooltip = class_2561.method_43471(this.profileLikedByViewer ? "screen.ralrovio.trainer_hub.profile_unlike" : "screen.ralrovio.trainer_hub.profile_like");
            context.method_51438(this.field_22793, tooltip, mouseX, mouseY);
        }
        if (isProfilePage() && isInside(localMouseX, localMouseY, 156, 79, 42, 15)) {
            context.method_51438(this.field_22793, class_2561.method_43469("screen.ralrovio.trainer_hub.profile_likes", this.profileLikeCount), mouseX, mouseY);
        }
        // The next reward tooltip is shown only while there is a next level (nextLevelExperience
        // above zero) and that reward has visual rewards.
        if ("profile".equals(this.page) && this.payload.nextLevelExperience() > 0L && isInside(localMouseX, localMouseY, 671, 389, 30, 29)) {
            TrainerHubPayload.LevelRewardEntry nextReward = nextLevelRewardEntry();
            if (nextReward != null && !nextReward.visualsRewards().isEmpty()) context.method_51434(this.field_22793, rewardTooltip(nextReward), mouseX, mouseY);
        }
        if ("quests".equals(this.page) && isInside(localMouseX, localMouseY, 671, 389, 30, 29)) {
            // An open quest detail has priority for the reward tooltip; otherwise the selected
            // subcategory's group reward is shown, if there is one.
            List<QuestCategoryView> categories = questCategories();
            QuestDetailView detail = selectedQuestDetail(categories);
            if (detail != null && !detail.quest().visualsRewards().isEmpty()) context.method_51434(this.field_22793, questRewardTooltip(detail.quest()), mouseX, mouseY);
            else {
                QuestCategoryView category = selectedQuestCategory(categories);
                QuestSubcategoryView subcategory = selectedQuestSubcategory(category);
                TrainerHubPayload.QuestGroupRewardEntry groupReward = selectedQuestGroupReward(category, subcategory);
                if (groupReward != null) context.method_51434(this.field_22793, questGroupRewardTooltip(groupReward), mouseX, mouseY);
            }
        }
        // Modals are drawn after super so they sit above the widgets, which requires pushing the
        // same translate and scale again.
        if (this.confirmingRank != null) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            renderRankPurchaseConfirmation(context, localMouseX, localMouseY);
            context.method_51448().method_22909();
        }
        if (this.tagVariantModalGroup != null) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            renderTagVariantModal(context, localMouseX, localMouseY);
            context.method_51448().method_22909();
            List<class_5481> tagLoreTooltip = tagLoreTooltipAt(localMouseX, localMouseY);
            if (!tagLoreTooltip.isEmpty()) {
                context.method_51448().method_22903();
                // The z offset of 1000 lifts the lore tooltip above the modal that was just drawn.
                context.method_51448().method_46416(0.0F, 0.0F, 1000.0F);
                context.method_51447(this.field_22793, tagLoreTooltip, mouseX, mouseY);
                context.method_51448().method_22909();
            }
        }
        // Runs last, after every layer, so the reward preview is updated against everything drawn
        // this frame.
        updatePokemonRewardPreview(localMouseX, localMouseY, mouseX, mouseY);
    }

    /**
     * Left empty so the vanilla background is not drawn; method_25394 draws its own dim instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // An open menu guide takes every click, so the page beneath cannot react.
        if (hasMenuGuide()) {
            menuGuide.mouseClicked(localX(mouseX), localY(mouseY), button);
            return true;
        }
        // In the new-feature editor a right click marks or unmarks the tab or control beneath.
        if (button == 1 && pendingNewFeatureEditor != null && toggleNewFeatureAt(localX(mouseX), localY(mouseY))) return true;
        // Only the left button is handled here; other buttons go to the hosted pages, then super.
        if (button == 0) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            // The editor's two buttons save the marked features, the second announcing them again.
            int editorButton = pendingNewFeatureEditor == null ? -1 : isInside(localMouseX, localMouseY, 88, 416, 120, 18) ? 0 : isInside(localMouseX, localMouseY, 214, 416, 120, 18) ? 1 : -1;
            if (editorButton >= 0) {
                ClientPlayNetworking.send(new TrainerNewFeatureEditorSavePayload(List.copyOf(newFeatureSelection), editorButton == 1));
                return true;
            }
            // Input goes to the open modal in a fixed priority order: rank confirmation, then tag
            // variant, then showcase picker, then the blocking overlays of warps and guilds. Each
            // returns early, so nothing under a modal can receive the click.
            if (this.confirmingRank != null) {
                return handleRankConfirmationClick(localMouseX, localMouseY);
            }
            if (this.tagVariantModalGroup != null) {
                return handleTagVariantModalClick(localMouseX, localMouseY);
            }
            if (this.showcasePokemonModalSlot != null) {
                return handleShowcasePokemonModalClick(localMouseX, localMouseY);
            }
            if ("warps".equals(this.page) && playerWarpHubPage().hasBlockingOverlay()) {
                return playerWarpHubPage().mouseClicked(localMouseX, localMouseY, button);
            }
            if ("guilds".equals(this.page) && guildHubPage().hasBlockingOverlay()) {
                return guildHubPage().mouseClicked(localMouseX, localMouseY, button);
            }
            if ("ranked".equals(this.page) && rankedHubPage.hasBlockingOverlay()) {
                return rankedHubPage.mouseClicked(localMouseX, localMouseY, button);
            }
            if ("horde".equals(this.page) && hordeHubPage.hasBlockingOverlay()) {
                return hordeHubPage.mouseClicked(localMouseX, localMouseY, button);
            }
            // A public profile is read-only apart from the like button. Every left click is
            // consumed, so navigation and the other handlers never run there.
            if (isPublicProfile()) {
                if (isInside(localMouseX, localMouseY, 345, 374, 100, 26)) togglePublicProfileLike();
                return true;
            }
            // The top tab row means different things per page: guild tabs, the three warp tabs, or
            // the tabs of the current side tab (topTabs).
            if ("guilds".equals(this.page)) {
                GuildHubPage guildSubNavigation = guildHubPage();
                for (int index = 0; index < guildSubNavigation.tabCount(); index++) {
                    if (guildSubNavigation.isTabEnabled(index) && isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        TrainerGuiSounds.play("navigation.top");
                        guildSubNavigation.selectTab(index);
                        return true;
                    }
                }
            } else if ("warps".equals(this.page)) {
                for (int index = 0; index < 3; index++) {
                    if (isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        playerWarpHubPage().selectTopTab(index);
                        return true;
                    }
                }
            } else {
                List<NavEntry> topTabs = topTabs();
                for (int index = 0; index < topTabs.size(); index++) {
                    if (isInside(localMouseX, localMouseY, topTabX(index), 0, 104, 26)) {
                        TrainerGuiSounds.play("navigation.top");
                        openTab(topTabs.get(index).page());
                        return true;
                    }
                }
            }
            // Side tabs are checked after the top row and before page content, so page handlers
            // never see clicks on the navigation.
            List<SideNavEntry> visibleSideTabs = visibleSideTabs();
            for (int index = 0; index < visibleSideTabs.size(); index++) {
                if (isInside(localMouseX, localMouseY, 8, sideTabY(index), 40, 40)) {
                    TrainerGuiSounds.play("navigation.side");
                    openTab(visibleSideTabs.get(index).page());
                    return true;
                }
            }
            if ("guilds".equals(this.page) && guildHubPage().mouseClicked(localMouseX, localMouseY, button)) return true;
            if ("warps".equals(this.page) && playerWarpHubPage().mouseClicked(localMouseX, localMouseY, button)) return true;
            if ("hunts".equals(this.page) && huntsPage().click(localMouseX, localMouseY)) return true;
            // In the new-feature editor the cosmetics page only navigates: no equip, favourite or purchase.
            if ("cosmetics".equals(this.page) && (pendingNewFeatureEditor != null ? cosmeticsPage().editorMouseClicked(localMouseX, localMouseY)
                    : cosmeticsPage().mouseClicked(localMouseX, localMouseY, button))) return true;
            if ("rewards".equals(this.page) && handleRewardClick(localMouseX, localMouseY)) return true;
            if ("experience_sources".equals(this.page) && handleExperienceSourceClick(localMouseX, localMouseY)) return true;
            if ("quests".equals(this.page) && handleQuestClick(localMouseX, localMouseY)) return true;
            if ("skills".equals(this.page) && handleSkillClick(localMouseX, localMouseY)) return true;
            if ("tags".equals(this.page) && handleTagClick(localMouseX, localMouseY)) return true;
            if ("ranks".equals(this.page) && handleRankClick(localMouseX, localMouseY)) return true;
            if ("skills".equals(this.page) && selectedSkill() == null && isInside(localMouseX, localMouseY, 468, 48, 143, 26)) {
                if (payload.talentResetRemainingMillis() > 0L) return true;
                if (talentResetArmed) ClientPlayNetworking.send(new TrainerTalentResetPayload());
                talentResetArmed = !talentResetArmed;
                return true;
            }
            // Profile clicks are tested in order: showcase slots, then the three summary cards
            // that lead to experience sources, rewards and quests. Opening a showcase slot always
            // starts the picker at page 0.
            if ("profile".equals(this.page)) {
                int showcaseSlot = showcaseSlotAt(localMouseX, localMouseY);
                if (showcaseSlot >= 0) {
                    TrainerGuiSounds.play("profile.showcase.open");
                    this.showcasePokemonModalSlot = showcaseSlot;
                    this.showcasePokemonPage = 0;
                    return true;
                }
                if (isInside(localMouseX, localMouseY, 88, 254, 202, 51)) {
                    TrainerGuiSounds.play("profile.experience_sources");
                    switchPage("experience_sources");
                    return true;
                }
                if (isInside(localMouseX, localMouseY, 295, 254, 202, 51)) {
                    TrainerGuiSounds.play("profile.rewards");
                    switchPage("rewards");
                    return true;
                }
                if (isInside(localMouseX, localMouseY, 501, 254, 202, 51)) {
                    TrainerGuiSounds.play("profile.quests");
                    switchPage("quests");
                    return true;
                }
                if (payload.cosmeticsAllowed() && isInside(localMouseX, localMouseY, 98, 236, 132, 16)) {
                    switchPage("cosmetics");
                    return true;
                }
            }
        }
        if (pageClicked(localX(mouseX), localY(mouseY), button)) return true;
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The guild page gets the drag first so its own widgets win over any hub scrollbar drag.
        if ("guilds".equals(page) && guildHubPage().mouseDragged(localY(mouseY), button)) return true;
        boolean pageDragged = switch (page) {
            case "warps" -> playerWarpHubPage().mouseDragged(localY(mouseY), button);
            case "cosmetics" -> cosmeticsPage().mouseDragged(localX(mouseX), localY(mouseY), button);
            case "ranked" -> rankedHubPage.mouseDragged(localY(mouseY), button);
            case "horde" -> hordeHubPage.mouseDragged(localY(mouseY), button);
            case "pokepass" -> pokePassHubPage.mouseDragged(localX(mouseX), localY(mouseY), button);
            case "pokedex" -> pokedexHubPage.mouseDragged(localY(mouseY), button);
            default -> false;
        };
        if (pageDragged) return true;
        // A drag on the left button keeps updating the scrollbar captured on mouse down, even if
        // the cursor leaves the track.
        if (button == 0 && scrollbarDrag != ScrollbarDrag.NONE) {
            updateScrollbarDrag(localY(mouseY));
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if ("guilds".equals(page) && guildHubPage().mouseReleased(button)) return true;
        boolean pageReleased = switch (page) {
            case "warps" -> playerWarpHubPage().mouseReleased(button);
            case "cosmetics" -> cosmeticsPage().mouseReleased(button);
            case "ranked" -> rankedHubPage.mouseReleased(button);
            case "horde" -> hordeHubPage.mouseReleased(button);
            case "pokepass" -> pokePassHubPage.mouseReleased(button);
            case "pokedex" -> pokedexHubPage.mouseReleased(button);
            default -> false;
        };
        if (pageReleased) return true;
        if (button == 0 && scrollbarDrag != ScrollbarDrag.NONE) {
            clearScrollbarDrag();
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A blocking guild overlay swallows every wheel event so nothing behind it scrolls.
        if ("guilds".equals(page) && guildHubPage().hasBlockingOverlay()) return true;
        if ("guilds".equals(page) && guildHubPage().mouseScrolled(verticalAmount)) return true;
        boolean pageScrolled = switch (page) {
            case "warps" -> playerWarpHubPage().mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            case "cosmetics" -> cosmeticsPage().mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            case "planning" -> planningHubPage.mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            case "ranked" -> rankedHubPage.mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            case "horde" -> hordeHubPage.mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            case "pokepass" -> pokePassHubPage.mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            case "pokedex" -> pokedexHubPage.mouseScrolled(localX(mouseX), localY(mouseY), verticalAmount);
            default -> false;
        };
        if (pageScrolled) return true;
        if (tagVariantModalGroup != null) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            // The tag variant modal only takes the wheel inside its 614x334 area at (63, 54);
            // outside it, scrolling falls through to the page below.
            if (isInside(localMouseX, localMouseY, 63, 54, 614, 334)) {
                int maxScroll = tagVariantModalMaxScroll();
                // Each wheel notch moves the modal 46 pixels; one notch down (verticalAmount -1.0)
                // raises the scroll by 46, clamped to 0..max.
                tagVariantModalScroll = clamp(tagVariantModalScroll - (int) Math.round(verticalAmount * 46.0), 0, maxScroll);
                return true;
            }
        }
        if ("rewards".equals(page)) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleRewardScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        if ("experience_sources".equals(page)) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleExperienceSourceScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        if ("skills".equals(page)) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleSkillScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        // Quest lists scroll only when no quest detail is open.
        if ("quests".equals(page) && selectedQuestDetail.isBlank()) {
            int localMouseX = localX(mouseX);
            int localMouseY = localY(mouseY);
            if (handleQuestScroll(localMouseX, localMouseY, verticalAmount)) return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if ("warps".equals(page) && playerWarpHubPage().charTyped(chr, modifiers)) return true;
        if ("guilds".equals(page) && guildHubPage().charTyped(chr)) return true;
        boolean pageTyped = switch (page) {
            case "cosmetics" -> cosmeticsPage().charTyped(chr, modifiers);
            case "ranked" -> rankedHubPage.charTyped(chr);
            case "horde" -> hordeHubPage.charTyped(chr);
            case "pokepass" -> pokePassHubPage.charTyped(chr);
            case "pokedex" -> pokedexHubPage.charTyped(chr);
            default -> false;
        };
        if (pageTyped) return true;
        if (showcasePokemonModalSlot != null && showcaseSearchFocused) {
            // Control characters are ignored and the search query is capped at 48 characters; each
            // accepted character resets the showcase paging.
            if (!Character.isISOControl(chr) && showcaseSearchQuery.length() < 48) {
                showcaseSearchQuery += chr;
                resetShowcasePokemonPage();
            }
            // While the search box has focus, every typed character is consumed, even rejected
            // ones, so it never reaches other handlers.
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if ("warps".equals(page) && playerWarpHubPage().keyPressed(keyCode, scanCode, modifiers)) return true;
        if ("guilds".equals(page) && guildHubPage().keyPressed(keyCode)) return true;
        boolean pageKey = switch (page) {
            case "cosmetics" -> cosmeticsPage().keyPressed(keyCode);
            case "planning" -> planningHubPage.keyPressed(keyCode);
            case "ranked" -> rankedHubPage.keyPressed(keyCode);
            case "horde" -> hordeHubPage.keyPressed(keyCode);
            case "pokepass" -> pokePassHubPage.keyPressed(keyCode);
            case "pokedex" -> pokedexHubPage.keyPressed(keyCode);
            default -> false;
        };
        if (pageKey) return true;
        // Escape closes the innermost layer first: tag modal, then rank confirmation, then the
        // page-specific back step, and only then falls to the default close.
        if (keyCode == 256 && tagVariantModalGroup != null) {
            closeTagVariantModal();
            return true;
        }
        if (keyCode == 256 && confirmingRank != null) {
            confirmingRank = null;
            return true;
        }
        if ("rewards".equals(page) && keyCode == 256) {
            switchPage("profile");
            return true;
        }
        if ("experience_sources".equals(page) && keyCode == 256) {
            switchPage("profile");
            return true;
        }
        if ("skills".equals(page) && !selectedSkillId.isBlank() && keyCode == 256) {
            closeSkillDetail();
            return true;
        }
        if ("quests".equals(page) && !selectedQuestDetail.isBlank() && keyCode == 256) {
            selectedQuestDetail = "";
            return true;
        }
        // In a non-daily category, Escape leaves the subcategory first and resets the list scroll,
        // before it would close the screen.
        if ("quests".equals(page) && !isSelectedDailyQuestCategory() && !selectedQuestSubcategory.isBlank() && keyCode == 256) {
            selectedQuestSubcategory = "";
            questListScroll = 0;
            return true;
        }
        if (showcasePokemonModalSlot != null) {
            if (keyCode == 256) {
                showcasePokemonModalSlot = null;
                showcaseSearchFocused = false;
                return true;
            }
            // Ctrl+F (key 70 with control held) focuses the showcase search.
            if (class_437.method_25441() && keyCode == 70) {
                showcaseSearchFocused = true;
                return true;
            }
            if (showcaseSearchFocused) {
                // Backspace drops the last character and Delete clears the whole query; each only
                // acts on a non-empty query and resets paging.
                if (keyCode == 259 && !showcaseSearchQuery.isEmpty()) {
                    showcaseSearchQuery = showcaseSearchQuery.substring(0, showcaseSearchQuery.length() - 1);
                    resetShowcasePokemonPage();
                    return true;
                }
                if (keyCode == 261 && !showcaseSearchQuery.isEmpty()) {
                    showcaseSearchQuery = "";
                    resetShowcasePokemonPage();
                    return true;
                }
                // Enter or keypad Enter only unfocuses the search; the query is kept.
                if (keyCode == 257 || keyCode == 335) {
                    showcaseSearchFocused = false;
                    return true;
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Every page switch drops modals, confirmations, drags and quest selections so no overlay from
     * one page shows on another.
     */
    private void switchPage(String pageId) {
        String previousPage = page;
        page = availablePage(pageId);
        // The warp page is closed only when leaving it, not on a switch that stays on warps.
        if ("warps".equals(previousPage) && !"warps".equals(page) && playerWarpHubPage != null) {
            playerWarpHubPage.close();
        }
        confirmingRank = null;
        tagVariantModalGroup = null;
        pendingTagChoice = null;
        tagVariantModalScroll = 0;
        showcasePokemonModalSlot = null;
        showcaseSearchFocused = false;
        clearScrollbarDrag();
        selectedQuestDetail = "";
        selectedQuestSubcategory = "";
        // Reward scroll is refocused only on entry into the rewards page, not on re-selecting it.
        if ("rewards".equals(page) && !"rewards".equals(previousPage)) {
            focusRewardScroll();
        }
        // Tells the server which page is shown, so the features there count as seen.
        if (!page.equals(previousPage)) ClientPlayNetworking.send(new TrainerHubPageViewPayload(page));
        // Re-initialises the screen so widgets match the new page.
        method_41843();
    }

    /**
     * Null or blank ids fall back to profile; "guilds:territory" folds into "guilds", and any
     * guild page becomes profile when the guild UI is not registered.
     */
    private static String availablePage(String pageId) {
        String requestedPage = pageId == null || pageId.isBlank() ? "profile" : pageId;
        if ("guilds:territory".equals(requestedPage)) requestedPage = "guilds";
        return ("guilds".equals(requestedPage) || requestedPage.startsWith("guilds:")) && !GuildUiIntegration.isRegistered() ? "profile" : requestedPage;
    }

    private static List<SideNavEntry> visibleSideTabs() {
        return GuildUiIntegration.isRegistered() ? SIDE_TABS : SIDE_TABS_WITHOUT_GUILDS;
    }

    /**
     * Opens a tab's page. Kits, GTS and the boutique are screens of their own, opened by the
     * server on request; the zones are the navigation page's second tab.
     */
    private void openTab(String pageId) {
        switch (pageId) {
            case "kits" -> KitScreen.requestOpen();
            case "gts" -> GtsScreen.requestOpen();
            case "boutique" -> BoutiqueScreen.requestOpen();
            case "navigation", "navigation:zones" -> {
                navigationHubPage.selectTab("navigation".equals(pageId) ? 0 : 1);
                switchPage("navigation");
            }
            default -> switchPage(pageId);
        }
    }

    /** The side tab that hosts the current page. */
    private String sideTab() {
        return switch (page) {
            case "skills", "ranks", "tags", "rewards", "experience_sources", "cosmetics", "pokepass", "settings" -> "profile";
            case "warps" -> "navigation";
            case "hunts", "pokedex", "bingo" -> "quests";
            default -> page;
        };
    }

    /**
     * The top tabs of the current side tab. Guilds and warps draw theirs from their page, and
     * ranked and horde draw their own.
     */
    private List<NavEntry> topTabs() {
        if ("guilds".equals(page) || "warps".equals(page)) return List.of();
        return switch (sideTab()) {
            case "navigation" -> List.of(
                    new NavEntry("navigation", navigationHubPage.tabLabel(0), "nav.navigation.worlds"),
                    new NavEntry("navigation:zones", navigationHubPage.tabLabel(1), "nav.navigation.zones"),
                    new NavEntry("warps", class_2561.method_43471("screen.ralrovio.player_warps.title"), "nav.navigation.warps"));
            case "quests" -> QUEST_TABS;
            case "planning" -> List.of(new NavEntry("planning", planningHubPage.tabLabel(), "nav.side.planning"));
            case "ranked", "horde" -> List.of();
            default -> TOP_TABS;
        };
    }

    /** Clicks for the hosted pages, in their own coordinates (the hub's layout space). */
    private boolean pageClicked(int mouseX, int mouseY, int button) {
        return switch (page) {
            case "navigation" -> navigationHubPage.mouseClicked(mouseX, mouseY, button);
            case "planning" -> planningHubPage.mouseClicked(mouseX, mouseY, button);
            case "ranked" -> rankedHubPage.mouseClicked(mouseX, mouseY, button);
            case "horde" -> hordeHubPage.mouseClicked(mouseX, mouseY, button);
            case "pokepass" -> pokePassHubPage.mouseClicked(mouseX, mouseY, button);
            case "settings" -> settingsHubPage.mouseClicked(mouseX, mouseY, button);
            case "pokedex" -> button == 0 && pokedexHubPage.click(mouseX, mouseY);
            case "bingo" -> button == 0 && bingoHubPage.click(mouseX, mouseY);
            default -> false;
        };
    }

    private List<class_2561> pageTooltip(int mouseX, int mouseY) {
        return switch (page) {
            case "navigation" -> navigationHubPage.tooltip(mouseX, mouseY);
            case "planning" -> planningHubPage.tooltip();
            case "ranked" -> rankedHubPage.tooltip(mouseX, mouseY);
            case "horde" -> hordeHubPage.tooltip(mouseX, mouseY);
            case "pokepass" -> pokePassHubPage.tooltip(mouseX, mouseY);
            case "pokedex" -> pokedexHubPage.tooltip(mouseX, mouseY);
            case "bingo" -> bingoHubPage.tooltip(mouseX, mouseY);
            default -> List.of();
        };
    }

    /**
     * In the editor, the features it marks; otherwise the features the player has not seen yet,
     * and every tab or control above one of them.
     */
    private boolean featureMarked(String featureId) {
        if (pendingNewFeatureEditor != null) return newFeatureSelection.contains(featureId);
        // A guild tab or control is marked for a player only where the player can reach it.
        if (!guildHubPage().canViewerAccessNewFeature(featureId)) return false;
        for (String unread : payload.unreadFeatures()) {
            if (unread.equals(featureId) || newFeatureAncestry.getOrDefault(unread, List.of()).contains(featureId)) return true;
        }
        return false;
    }

    private boolean toggleNewFeatureAt(int mouseX, int mouseY) {
        String featureId = null;
        for (int index = 0; index < 7; index++) {
            if (featureId == null && isInside(mouseX, mouseY, topTabX(index), 0, 104, 26)) featureId = topTabFeatureId(index);
        }
        List<SideNavEntry> sideTabs = visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            if (isInside(mouseX, mouseY, 8, sideTabY(index), 40, 40)) featureId = "nav.side." + sideTabs.get(index).page();
        }
        for (DynamicNewFeatureControl control : dynamicNewFeatureControls) {
            if (control.enabled() && isInside(mouseX, mouseY, control.x(), control.y(), control.width(), control.height())) featureId = control.featureId();
        }
        if (featureId == null) return false;
        if (!newFeatureSelection.remove(featureId)) newFeatureSelection.add(featureId);
        return true;
    }

    /** The new-feature target of the top tab at the index: a guild or warp tab on those pages; null past the tabs. */
    private String topTabFeatureId(int index) {
        if ("guilds".equals(page)) return index < guildHubPage().tabCount() ? GUILD_TOP_TAB_FEATURES.get(index) : null;
        if ("warps".equals(page)) return index < WARP_TOP_TAB_FEATURES.size() ? WARP_TOP_TAB_FEATURES.get(index) : null;
        List<NavEntry> topTabs = topTabs();
        return index < topTabs.size() ? topTabs.get(index).featureId() : null;
    }

    /** The editor's save buttons under the page, and the status the server last gave. */
    private void renderNewFeatureEditorBar(class_332 context, int mouseX, int mouseY) {
        for (int index = 0; index < 2; index++) {
            int x = 88 + index * 126;
            drawInset(context, x, 416, 120, 18, isInside(mouseX, mouseY, x, 416, 120, 18) ? 0xFF4A4A4A : 0xFF2E2E2E);
            class_2561 label = class_2561.method_43471(index == 0 ? "screen.ralrovio.trainer_hub.new_feature_editor.save" : "screen.ralrovio.trainer_hub.new_feature_editor.reannounce");
            drawCenteredFlat(context, label, x + 60, 421, 0xFFFFFFFF, fitTextScale(label, 112, 1.0F));
        }
        drawText(context, class_2561.method_43470(pendingNewFeatureEditor.status()), 346, 421, 0xFFB5B5B5, false);
    }

    private class_2561 sideNavigationTooltip(int mouseX, int mouseY) {
        // A public profile shows only the first side tab, so only that one can produce a tooltip.
        List<SideNavEntry> tabs = isPublicProfile() ? List.of(SIDE_TABS.getFirst()) : visibleSideTabs();
        for (int index = 0, tooltipTabCount = tabs.size(); index < tooltipTabCount; index++) {
            if (isInside(mouseX, mouseY, 8, sideTabY(index), 40, 40))
                return tabs.get(index).label();
        }
        return null;
    }

    /**
     * Created lazily so the guild page is only built when first used.
     */
    private GuildHubPage guildHubPage() {
        if (guildHubPage == null) guildHubPage = new GuildHubPage(this);
        return guildHubPage;
    }

    private PlayerWarpHubPage playerWarpHubPage() {
        if (playerWarpHubPage == null) playerWarpHubPage = new PlayerWarpHubPage(this);
        return playerWarpHubPage;
    }

    /** Built on first use from the latest hunts payload, if one came. */
    private TrainerHuntsPage huntsPage() {
        if (huntsPage == null) {
            huntsPage = new TrainerHuntsPage();
            if (pendingHunts != null) huntsPage.accept(pendingHunts);
        }
        return huntsPage;
    }

    private TrainerCosmeticsPage cosmeticsPage() {
        if (cosmeticsPage == null) {
            cosmeticsPage = new TrainerCosmeticsPage(this);
            if (pendingWardrobeMenu != null) cosmeticsPage.applyWardrobe(pendingWardrobeMenu);
        }
        return cosmeticsPage;
    }

    /**
     * A null mode falls back to STANDARD; switching resets category, list, detail, scroll and
     * filter state.
     */
    private void switchQuestCatalogMode(QuestCatalogMode mode) {
        questCatalogMode = mode == null ? QuestCatalogMode.STANDARD : mode;
        selectedQuestCategory = "";
        selectedQuestSubcategory = "";
        selectedQuestDetail = "";
        questCategoryScroll = 0;
        questListScroll = 0;
        questFilter = QuestFilter.ALL;
        clearScrollbarDrag();
    }
    private void renderFrame(class_332 context, int mouseX, int mouseY) {
        class_2960 background = showcasePokemonModalSlot != null ? BACKGROUND_MENU
                : isPublicProfile() ? BACKGROUND_MENU : isProfilePage() ? PROFILE_BACKGROUND :
                "skills".equals(page) ? selectedSkillId.isBlank() ? TALENT_CATEGORY_PAGE_BACKGROUND : TALENT_DETAIL_PAGE_BACKGROUND :
                "quests".equals(page) ? selectedQuestDetail.isBlank() ? BACKGROUND_MENU : QUEST_BACKGROUND :
                "rewards".equals(page) ? REWARDS_PAGE_BACKGROUND :
                "experience_sources".equals(page) ? EXPERIENCE_PAGE_BACKGROUND :
                "pokepass".equals(page) ? pokePassHubPage.background() : BACKGROUND_MENU;
        // Background textures are stored at twice their drawn size, e.g. 1480x872 drawn at
        // 740x436.
        drawTexture(context, background, 0, 4, 740, 436, 1480, 872);
        if ("ranks".equals(page)) {
            drawTexture(context, RANKS_PAGE_BACKGROUND, 50, 4, 690, 436, 1380, 872);
        } else if ("tags".equals(page)) {
            drawTexture(context, TAGS_PAGE_BACKGROUND, 50, 4, 690, 436, 1380, 872);
        }
        if (isPublicProfile()) renderPublicProfileNavigation(context);
        else renderNavigation(context, mouseX, mouseY);
        // The generic title shows only on the placeholder pages; the others draw a header of their own.
        if ("auction".equals(page) || "menus".equals(page)) {
            drawCentered(context, class_2561.method_43471("screen.ralrovio.trainer_hub.title"), 370, 58, 0xFFFFFFFF);
        }
    }

    private void renderNavigation(class_332 context, int mouseX, int mouseY) {
        boolean guildNavigation = "guilds".equals(page);
        boolean warpNavigation = "warps".equals(page);
        List<NavEntry> topTabs = topTabs();
        GuildHubPage guildPage = guildNavigation ? guildHubPage() : null;
        int guildTabCount = guildNavigation ? guildPage.tabCount() : 0;
        // Buttons are drawn from the rightmost slot back to slot 0 so each left button's texture
        // overlaps its right neighbour; all seven slots get a button even when fewer tabs have a
        // page. Ranked and horde draw their top row themselves, so none is drawn here.
        for (int index = "ranked".equals(page) || "horde".equals(page) ? -1 : 6; index >= 0; index--) {
            int x = topTabX(index);
            // hasPage decides whether a slot is a live tab: guild mode asks the guild page, warp
            // mode always has three, and otherwise topTabs is used.
            boolean hasPage = guildNavigation ? index < guildTabCount : warpNavigation ? index < 3 : index < topTabs.size();
            // Only the default navigation reads topTabs, so guild and warp modes never index past
            // it with their own tab counts.
            NavEntry tab = !guildNavigation && !warpNavigation && hasPage ? topTabs.get(index) : null;
            boolean enabled = !guildNavigation || !hasPage || guildPage.isTabEnabled(index);
            boolean selected = guildNavigation ? hasPage && guildPage.isTabSelected(index) : warpNavigation ? hasPage && playerWarpHubPage().isTopTabSelected(index) : hasPage && isTopSelected(tab.page());
            boolean hovered = hasPage && enabled && isInside(mouseX, mouseY, x, 0, 104, 26);
            drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON, x, 0, 104, 26, 208, 52);
        }
        int visibleTopTabs = guildNavigation ? guildTabCount : warpNavigation ? 3 : topTabs.size();
        for (int index = 0; index < visibleTopTabs; index++) {
            int x = topTabX(index);
            class_2561 label = guildNavigation ? GUILD_TOP_TABS.get(index) : warpNavigation ? playerWarpHubPage().topTabLabel(index) : topTabs.get(index).label();
            boolean enabled = !guildNavigation || guildPage.isTabEnabled(index);
            boolean selected = guildNavigation ? guildPage.isTabSelected(index) : warpNavigation ? playerWarpHubPage().isTopTabSelected(index) : isTopSelected(topTabs.get(index).page());
            boolean hovered = enabled && isInside(mouseX, mouseY, x, 0, 104, 26);
            int textColor = !enabled ? 0xFF929292 : selected ? 0xFF444444 : hovered ? 0xFF3A3A3A : 0xFF555555;
            // Every tab but the first gets its label nudged right, by 4 in guild mode and by 1
            // otherwise, matching the overlap of the button textures.
            int labelOffsetX = index == 0 ? 0 : guildNavigation ? 4 : 1;
            drawCenteredFlat(context, label, x + 52 + labelOffsetX, 9, textColor, 1.4F);
            if (featureMarked(topTabFeatureId(index))) drawNewFeatureIndicator(context, x + 76, -5);
        }
        List<SideNavEntry> visibleSideTabs = visibleSideTabs();
        // At least eight side slots are drawn; slots past the visible tab list are empty buttons
        // with no icon and no hover.
        for (int index = 0; index < Math.max(8, visibleSideTabs.size()); index++) {
            int y = sideTabY(index);
            boolean hasPage = index < visibleSideTabs.size();
            SideNavEntry tab = hasPage ? visibleSideTabs.get(index) : null;
            boolean selected = hasPage && isSideSelected(tab.page());
            boolean hovered = hasPage && isInside(mouseX, mouseY, 8, y, 40, 40);
            drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (hasPage) {
                boolean guildIcon = "guilds".equals(tab.page());
                // The guild icon uses a 40x42 texture drawn at 24x25, while other icons are 32x32
                // at full size; both are centred in the 40x40 button, e.g. (40 - 24) / 2 = 8
                // across.
                int iconWidth = guildIcon ? 24 : 32;
                int iconHeight = guildIcon ? 25 : 32;
                // TrainerMenuLayout's navigation icon is 16 texels and its boutique icon 64.
                int iconTextureSize = "navigation".equals(tab.page()) ? 16 : "boutique".equals(tab.page()) ? 64 : 32;
                int iconTextureWidth = guildIcon ? 40 : iconTextureSize;
                int iconTextureHeight = guildIcon ? 42 : iconTextureSize;
                int iconOffsetX = (40 - iconWidth) / 2;
                int iconOffsetY = (40 - iconHeight) / 2;
                drawTexture(context, tab.icon(), 8 + iconOffsetX, y + iconOffsetY, iconWidth, iconHeight, iconTextureWidth, iconTextureHeight);
                if (featureMarked("nav.side." + tab.page())) drawNewFeatureIndicator(context, 8 + 40, y);
            }
        }
    }

    private void renderPublicProfileNavigation(class_332 context) {
        for (int index = 6; index >= 0; index--) {
            drawTexture(context, index == 0 ? TOP_BUTTON_HOVER : TOP_BUTTON, topTabX(index), 0, 104, 26, 208, 52);
        }
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.tab.profile"), topTabX(0) + 52, 9, 0xFF444444, 1.4F);

        for (int index = 0; index < 8; index++) {
            int y = sideTabY(index);
            drawTexture(context, index == 0 ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (index == 0) {
                int iconOffset = 4;
                drawTexture(context, SIDE_ICON_PROFILE, 8 + iconOffset, y + iconOffset, 32, 32, 32, 32);
            }
        }
    }

    private void renderRewards(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, REWARDS_PAGE_PANEL, 88, 79, 614, 334, 1228, 668);
        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawTexture(context, backHovered ? QUEST_BACK_HOVER : QUEST_BACK, 88, 51, 99, 26, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 0xFFFFFFFF, false);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.rewards"), 197, 58, 0xFFFFFFFF, false, 1.38F);

        // Scroll is re-clamped every frame because the maximum can shrink when the reward list
        // changes.
        rewardScroll = clamp(rewardScroll, 0, rewardMaxScroll());
        int nextLevel = nextRewardLevel();
        enableLocalScissor(context, 96, 89, 584, 304);
        for (int index = 0; index < payload.levelRewards().size(); index++) {
            TrainerHubPayload.LevelRewardEntry levelReward = payload.levelRewards().get(index);
            // Rewards lay out six per row on a 98x62 grid; index 7 lands in column 1, row 1, at
            // (196, 153) before scrolling.
            int column = index % 6;
            int row = index / 6;
            int slotX = 98 + column * 98;
            int slotY = 91 + row * 62 - rewardScroll;
            // Slots wholly outside the 89..393 visible band are skipped; partly visible ones are
            // drawn and clipped by the scissor.
            if (slotY + 54 < 89 || slotY > 393) continue;
            boolean reached = levelReward.level() <= payload.level();
            boolean next = levelReward.level() == nextLevel;
            class_2960 slotTexture = reached ? REWARD_SLOT : next ? REWARD_SLOT_ACTIVE : REWARD_SLOT_LOCKED;
            // The active slot texture is 175x107 and the others are 173x105; all draw at 88x54.
            int textureWidth = next ? 175 : 173;
            int textureHeight = next ? 107 : 105;
            drawTexture(context, slotTexture, slotX, slotY, 88, 54, textureWidth, textureHeight);
            renderRewardItems(context, levelReward, slotX, slotY, !reached && !next);
            // The badge and level number are pushed forward 300 on z so they draw over the
            // rendered reward items, then the pose is restored.
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 300.0F);
            renderRewardLevelBadge(context, slotX, slotY, !reached && !next);
            drawCenteredFlat(context, class_2561.method_43470(String.valueOf(levelReward.level())), slotX + 9, slotY + 5, 0xFFFFFFFF, 1.0F);
            context.method_51448().method_22909();
        }
        // Scissor is disabled before the scrollbar so the bar isn't clipped to the slot area.
        context.method_44380();
        if (rewardMaxScroll() > 0) drawRewardScrollbar(context);
    }

    private record RewardVisualLayout(int rewardCount, int columns, int slotSize, int gap) {
        private int itemX(int index, int cardX, int cardWidth) {
            int row = index / columns;
            int column = index % columns;
            // The last row may be partial; it is centered on its own item count. With 5 rewards in
            // 3 columns, row 1 holds 2 items and is 2 * 21 + 2 = 44 px wide.
            int itemsInRow = Math.min(columns, rewardCount - row * columns);
            int rowWidth = itemsInRow * slotSize + Math.max(0, itemsInRow - 1) * gap;
            return cardX + (cardWidth - rowWidth) / 2 + column * (slotSize + gap);
        }

        private int itemY(int index, int cardY, int cardHeight) {
            // Rows are rounded up; the whole block of rows is centered vertically inside the card.
            int rows = (rewardCount + columns - 1) / columns;
            int totalHeight = rows * slotSize + Math.max(0, rows - 1) * gap;
            return cardY + (cardHeight - totalHeight) / 2 + index / columns * (slotSize + gap);
        }
    }

    private void renderExperienceSources(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, EXPERIENCE_PAGE_PANEL, 88, 79, 614, 334, 1228, 668);
        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawTexture(context, backHovered ? QUEST_BACK_HOVER : QUEST_BACK, 88, 51, 99, 26, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, -1, false);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.average_xp"), 197, 58, -1, false,
                1.38F);
        // Re-clamped on every frame so a stale offset stays in range if the number of sources
        // changes.
        experienceSourceScroll = clamp(experienceSourceScroll, 0, experienceSourceMaxScroll());
        enableLocalScissor(context, 98, 89, 582, 304);
        for (int index = 0; index < payload.experienceSources().size(); index++) {
            TrainerHubPayload.ExperienceSourceEntry source = payload.experienceSources().get(index);
            int column = index % 6;
            int row = index / 6;
            int slotX = 100 + column * 98;
            int slotY = 92 + row * 62 - experienceSourceScroll;
            // Only draw slots that intersect the scissor area
            if (slotY + 50 >= 89 && slotY <= 393) {
                drawTexture(context, EXPERIENCE_SOURCE_SLOT, slotX, slotY, 84, 50, 168, 100);
                TrainerHubPayload.RewardEntry visual = experienceSourceVisual(source);
                renderSingleRewardVisual(context, visual, slotX + 34, slotY + 8);
                String experienceLabel = source.variableExperience() ? "Variable"
                        : "+" + formatExperience(source.experience());
                drawCenteredFlat(context, class_2561.method_43470(experienceLabel), slotX + 42, slotY + 34, -7471307,
                        0.92F);
            }
        }
        context.method_44380();
        if (experienceSourceMaxScroll() > 0) {
            drawExperienceSourceScrollbar(context);
        }
    }

    private TrainerHubPayload.RewardEntry experienceSourceVisual(TrainerHubPayload.ExperienceSourceEntry source) {
        if (source != null && !source.visualsRewards().isEmpty()) {
            return source.visualsRewards().getFirst();
        }
        // With no visuals, a one-unit experience entry is shown as a placeholder.
        return new TrainerHubPayload.RewardEntry("experience", "", 1);
    }

    private List<class_2561> experienceSourceTooltipAt(int mouseX, int mouseY) {
        // Hits outside the viewport are rejected first, so slots scrolled under the panel edges
        // show no tooltip.
        if (!isInside(mouseX, mouseY, 98, 89, 582, 304)) {
            return List.of();
        }
        for (int index = 0; index < payload.experienceSources().size(); index++) {
            int column = index % 6;
            int row = index / 6;
            int slotX = 100 + column * 98;
            // Uses the same grid math as renderExperienceSources; the two must change together.
            int slotY = 92 + row * 62 - experienceSourceScroll;
            if (isInside(mouseX, mouseY, slotX, slotY, 84, 50)) {
                return experienceSourceTooltip(payload.experienceSources().get(index));
            }
        }
        return List.of();
    }

    private List<class_2561> experienceSourceTooltip(TrainerHubPayload.ExperienceSourceEntry source) {
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43470(source.displayName()).method_27692(class_124.field_1068));
        String experienceLabel = source.variableExperience() ? "EXP variable"
                : "+" + formatExperience(source.experience()) + " exp";
        tooltip.add(class_2561.method_43470(experienceLabel).method_27692(class_124.field_1060));
        appendRewardLore(tooltip, source.loreRewards());
        return tooltip;
    }

    private String formatExperience(double value) {
        // NaN, infinities, zero and negative values all show as "0". Positive values lose trailing
        // zeros, so 2.50 shows as "2.5".
        if (Double.isFinite(value) && !(value <= 0.0)) {
            return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        }
        return "0";
    }

    private int experienceSourceContentHeight() {
        if (payload.experienceSources().isEmpty()) {
            return 0;
        }
        int rows = (payload.experienceSources().size() + 6 - 1) / 6;
        // The last row adds only the slot height (50), not the full 62 px row pitch. For 13
        // sources: rows = 3, height = 2 * 62 + 50 = 174, which fits in 304, so there is no scroll.
        return (rows - 1) * 62 + 50;
    }

    private int experienceSourceMaxScroll() {
        // 304 is the height of the scissor viewport, so content up to that height never scrolls.
        return Math.max(0, experienceSourceContentHeight() - 304);
    }

    private void drawExperienceSourceScrollbar(class_332 context) {
        int maxScroll = experienceSourceMaxScroll();
        drawTexture(context, QUEST_SCROLLBAR_TRACK, 684, 93, 7, 298, 13, 595);
        int thumbHeight = scrollbarThumbHeight(298, 304, experienceSourceContentHeight());
        int thumbY = scrollbarThumbY(93, 298, thumbHeight, experienceSourceScroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, 684, thumbY, 7, thumbHeight, 13, 160);
    }

    private boolean handleExperienceSourceClick(int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, 88, 51, 99, 26)) {
            TrainerGuiSounds.play("experience_sources.back");
            switchPage("profile");
            return true;
        }
        int maxScroll = experienceSourceMaxScroll();
        if (maxScroll > 0 && isInside(mouseX, mouseY, 684, 93, 7, 298)) {
            // The drag maps the track height (298) onto the scrollable range, using the 304 px
            // viewport for thumb sizing.
            return beginScrollbarDrag(ScrollbarDrag.EXPERIENCE_SOURCES, mouseY, 93, 298, 304,
                    experienceSourceContentHeight(), experienceSourceScroll, maxScroll);
        }
        return false;
    }

    private boolean handleExperienceSourceScroll(int mouseX, int mouseY, double verticalAmount) {
        if (!isInside(mouseX, mouseY, 88, 79, 614, 334)) {
            return false;
        }
        int maxScroll = experienceSourceMaxScroll();
        if (maxScroll <= 0) {
            return false;
        }
        // One wheel notch scrolls one grid row (62 px); a positive amount moves the content up.
        // The result is clamped, so scrolling past either end stops at 0 or maxScroll.
        experienceSourceScroll = clamp(experienceSourceScroll - (int) Math.round(verticalAmount * 62.0), 0, maxScroll);
        return true;
    }

    private void renderRewardItems(class_332 context, TrainerHubPayload.LevelRewardEntry levelReward, int slotX,
            int slotY, boolean locked) {
        int visibleRewards = Math.min(6, levelReward.visualsRewards().size());
        RewardVisualLayout layout = rewardVisualLayout(visibleRewards);
        for (int index = 0; index < visibleRewards; index++) {
            TrainerHubPayload.RewardEntry reward = levelReward.visualsRewards().get(index);
            int itemX = layout.itemX(index, slotX, 88);
            int itemY = layout.itemY(index, slotY, 54);
            int itemSlotSize = layout.slotSize();
            // Locked rewards get a brightened slot background
            if (locked) {
                // Shader color is global render state. The finally block restores white even if
                // the draw throws, so later draws are not tinted.
                RenderSystem.setShaderColor(1.45F, 1.45F, 1.45F, 1.0F);
            }
            try {
                drawTexture(context, REWARD_ITEM_SLOT, itemX, itemY, itemSlotSize, itemSlotSize, 44, 45);
            } finally {
                if (locked) {
                    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
            if (isPokemonReward(reward)) {
                // If the model cannot be rendered, a fallback item icon is drawn in its place.
                if (!renderPokemonRewardVisual(context, reward, itemX + 1, itemY + 1, itemSlotSize - 2)) {
                    renderRewardItemStack(context, new class_1799(class_1802.field_8077), itemX, itemY, itemSlotSize);
                }
                renderRewardQuantity(context, reward, itemX, itemY, itemSlotSize);
            } else {
                class_1799 stack = rewardStack(reward);
                if (!stack.method_7960()) {
                    renderRewardItemStack(context, stack, itemX, itemY, itemSlotSize);
                    renderRewardQuantity(context, reward, itemX, itemY, itemSlotSize);
                }
            }
        }
    }

    private RewardVisualLayout rewardVisualLayout(int rewardCount) {
        // At least one slot is always laid out, so an empty reward list still yields a valid
        // layout, and anything above 6 is capped at 6. Counts 5 and 6 share the 3-column layout.
        int visibleRewards = Math.max(1, Math.min(6, rewardCount));
        RewardVisualLayout layout;
        switch (visibleRewards) {
            case 1:
                layout = new RewardVisualLayout(visibleRewards, 1, 36, 0);
                break;
            case 2:
                layout = new RewardVisualLayout(visibleRewards, 2, 30, 4);
                break;
            case 3:
                layout = new RewardVisualLayout(visibleRewards, 3, 24, 2);
                break;
            case 4:
                layout = new RewardVisualLayout(visibleRewards, 2, 23, 2);
                break;
            default:
                layout = new RewardVisualLayout(visibleRewards, 3, 21, 2);
                break;
        }
        return layout;
    }

    private void renderRewardItemStack(class_332 context, class_1799 stack, int slotX, int slotY, int slotSize) {
        // The item is at least 16 px (its native size) and otherwise 5 px smaller than the slot;
        // with a 36 px slot it is 31 px, a scale of about 1.94.
        int itemSize = Math.max(16, slotSize - 5);
        float itemScale = itemSize / 16.0F;
        float itemX = slotX + (slotSize - itemSize) / 2.0F;
        float itemY = slotY + (slotSize - itemSize) / 2.0F;
        context.method_51448().method_22903();
        context.method_51448().method_46416(itemX, itemY, 20.0F);
        context.method_51448().method_22905(itemScale, itemScale, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    private void renderRewardLevelBadge(class_332 context, int slotX, int slotY, boolean locked) {
        int color = locked ? -11316397 : -13684945;
        // The badge is 18 rows tall; the insets array must hold exactly 18 entries.
        for (int row = 0; row < 18; row++) {
            int inset = REWARD_LEVEL_BADGE_ROW_INSETS[row];
            context.method_25294(slotX + inset, slotY + row, slotX + 18 - inset, slotY + row + 1, color);
        }
    }

    private class_1799 rewardStack(TrainerHubPayload.RewardEntry reward) {
        class_1792 resolvedItem;
        switch (reward.type()) {
            case "experience":
                resolvedItem = class_1802.field_8287;
                break;
            case "skill_points":
                resolvedItem = class_1802.field_8598;
                break;
            case "recipe":
                resolvedItem = class_1802.field_8361;
                break;
            case "command":
                resolvedItem = class_1802.field_8866;
                break;
            case "item":
            case "itemstack":
                resolvedItem = rewardItem(reward.name());
                break;
            default:
                resolvedItem = class_1802.field_8162;
                break;
        }
        class_1792 item = resolvedItem;
        // Unknown reward types map to this item and yield an empty stack, which callers check so
        // that nothing is drawn.
        if (item == class_1802.field_8162) {
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(item, reward.quantity());
        // Custom model data is attached only for positive values; 0 or less leaves the default
        // model.
        if (reward.customModelData() > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(reward.customModelData()));
        }
        return stack;
    }

    private void renderSingleRewardVisual(class_332 context, TrainerHubPayload.RewardEntry reward, int x, int y) {
        if (reward == null) {
            return;
        }
        if (isPokemonReward(reward)) {
            // Model rendering uses a 24 px box around the 16 px item spot, offset by 4 on each
            // side.
            if (!renderPokemonRewardVisual(context, reward, x - 4, y - 4, 24)) {
                context.method_51427(new class_1799(class_1802.field_8077), x, y);
            }
            renderRewardQuantity(context, reward, x - 4, y - 4, 24);
            return;
        }
        class_1799 stack = rewardStack(reward);
        if (stack.method_7960()) {
            return;
        }
        // Scale the item by 1.5 around its center
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + 8.0F, y + 8.0F, 20.0F);
        context.method_51448().method_22905(1.5F, 1.5F, 1.0F);
        context.method_51448().method_46416(-8.0F, -8.0F, 0.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
        // The decorations (count and bar) are drawn at unscaled item size and position.
        context.method_51431(field_22793, stack, x, y);
    }

    private boolean isPokemonReward(TrainerHubPayload.RewardEntry reward) {
        return reward != null && "pokemon".equals(reward.type());
    }

    private class_1799 pokemonRewardStack(TrainerHubPayload.RewardEntry reward) {
        if (isPokemonReward(reward) && !reward.name().isBlank()) {
            // Stacks are cached per properties string, including failures (empty stacks), so a
            // text that fails to parse is not parsed again every frame.
            return pokemonRewardStacks.computeIfAbsent(reward.name(), this::createPokemonRewardStack);
        }
        return class_1799.field_8037;
    }

    /**
     * Any parse or build failure, a text with no species, or a result that is not a PokemonItem
     * yields an empty stack rather than an exception.
     */
    private class_1799 createPokemonRewardStack(String propertiesText) {
        try {
            PokemonProperties properties = PokemonProperties.Companion.parse(propertiesText);
            if (!properties.hasSpecies()) {
                return class_1799.field_8037;
            }
            class_1799 stack = PokemonItem.from(properties, 1);
            // Guards against the factory returning a stack of another item.
            return stack.method_7909() instanceof PokemonItem ? stack : class_1799.field_8037;
        } catch (RuntimeException ignored) {
            return class_1799.field_8037;
        }
    }

    private boolean renderPokemonRewardVisual(class_332 context, TrainerHubPayload.RewardEntry reward, int x, int y,
            int size) {
        int screenModelX = screenX(x);
        int screenModelY = screenY(y);
        int screenModelSize = screenW(size);
        ModelWidget widget = pokemonRewardWidget(reward, screenModelX, screenModelY, screenModelSize);
        return renderRewardModel(context, widget);
    }

    /** A hunt card's species, drawn as a reward's Pokémon is; false when the species is unknown. */
    private boolean renderHuntPokemon(class_332 context, String speciesId, int x, int y, int size) {
        return renderRewardModel(context, pokemonWidget(new TrainerHubPayload.PokemonEntry(speciesId, "", 0, List.of(), 1, 1, "", "", "hunt"),
                screenX(x), screenY(y), screenW(size)));
    }

    private boolean renderRewardModel(class_332 context, ModelWidget widget) {
        if (widget == null) {
            return false;
        }
        try {
            // The widget is placed in screen coordinates, so undo the local GUI transform
            context.method_51448().method_22903();
            // Reverses the GUI scale and offset so the widget's screen-space x and y line up. The
            // push in the try block is popped in finally on every path, including the exception
            // path.
            float inverseScale = (float) (1.0 / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            context.method_51448().method_46416(-guiX(), -guiY(), 0.0F);
            // Z is pushed to 180 so the model draws above the slot textures.
            context.method_51448().method_46416(0.0F, 0.0F, 180.0F);
            // The rotation is reset before every draw, so any rotation the widget applied on its
            // own does not build up between frames.
            widget.getRotationVector().set(12.0F, 325.0F, 0.0F);
            widget.method_25394(context, screenX(renderMouseX), screenY(renderMouseY), renderTickDelta);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        } finally {
            context.method_51448().method_22909();
        }
    }

    private ModelWidget pokemonRewardWidget(TrainerHubPayload.RewardEntry reward, int x, int y, int size) {
        // The key includes the size because the widget's model scale is fixed at creation (size /
        // 33). A cached widget is only moved, never resized.
        String cacheKey = "reward:" + reward.name() + "@" + size;
        ModelWidget cached = pokemonWidgets.get(cacheKey);
        if (cached != null) {
            cached.method_46421(x);
            cached.method_46419(y);
            return cached;
        }
        class_1799 stack = pokemonRewardStack(reward);
        if (!stack.method_7960() && stack.method_7909() instanceof PokemonItem pokemonItem) {
            try {
                RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
                // The model scale follows the slot size: a 24 px slot gives 24 / 33 ≈ 0.73.
                ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, size / 33.0F, 325.0F, -size * 0.1,
                        false, false);
                widget.setPokemon(pokemon);
                pokemonWidgets.put(cacheKey, widget);
                return widget;
            } catch (RuntimeException ignored) {
                // A failed build is not cached, so it is tried again on the next frame.
                return null;
            }
        }
        return null;
    }

    private void renderRewardQuantity(class_332 context, TrainerHubPayload.RewardEntry reward, int x, int y, int size) {
        // A quantity of 1 or less draws no count label.
        if (reward.quantity() <= 1) {
            return;
        }
        String quantity = String.valueOf(reward.quantity());
        context.method_51448().method_22903();
        // Z 320 keeps the count above the item and model, which are drawn at lower z.
        context.method_51448().method_46416(0.0F, 0.0F, 320.0F);
        class_327 textRenderer = this.field_22793;
        // Right-aligned, 1 px in from the slot's right edge; 9 is the font line height, so the
        // text sits on the bottom edge.
        int quantityX = x + size - textRenderer.method_1727(quantity) - 1;
        context.method_25303(textRenderer, quantity, quantityX, y + size - 9, -1);
        context.method_51448().method_22909();
    }

    private class_1792 rewardItem(String value) {
        // A null or unparseable id falls back to the item below rather than to air, so a bad item
        // reward still shows something.
        class_2960 itemId = class_2960.method_12829(value == null ? "" : value);
        if (itemId != null && class_7923.field_41178.method_10250(itemId)) {
            return class_7923.field_41178.method_10223(itemId);
        }
        return class_1802.field_8077;
    }

    private void updatePokemonRewardPreview(int localMouseX, int localMouseY, int mouseX, int mouseY) {
        // The preview is suppressed while a modal (rank confirmation or tag variants) is open, and
        // it is cleared whenever no Pokémon reward is hovered.
        if (confirmingRank == null && tagVariantModalGroup == null) {
            TrainerHubPayload.RewardEntry reward = hoveredPokemonReward(localMouseX, localMouseY);
            class_1799 stack = pokemonRewardStack(reward);
            if (stack.method_7960()) {
                PokemonInventoryPreviewOverlay.clear(this);
                return;
            }
            // The slot id is a hash of the page and the reward text, so the same reward on
            // different pages counts as a different slot for the overlay.
            int slotId = ("trainer_reward:" + page + ":" + reward.name()).hashCode();
            PokemonInventoryPreviewOverlay.request(this, stack, slotId, guiX(), guiY(), screenW(740), screenH(440),
                    PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY), mouseX, mouseY);
            return;
        }
        PokemonInventoryPreviewOverlay.clear(this);
    }

    private TrainerHubPayload.RewardEntry hoveredPokemonReward(int mouseX, int mouseY) {
        TrainerHubPayload.RewardEntry entry;
        switch (page) {
            case "rewards":
                entry = hoveredLevelPokemonReward(mouseX, mouseY);
                break;
            case "experience_sources":
                entry = hoveredExperienceSourcePokemonReward(mouseX, mouseY);
                break;
            case "profile":
                entry = isInside(mouseX, mouseY, 671, 389, 30, 29) ? displayedPokemonReward(nextLevelRewardEntry())
                        : null;
                break;
            case "quests":
                entry = hoveredQuestPokemonReward(mouseX, mouseY);
                break;
            default:
                entry = null;
                break;
        }
        return entry;
    }

    private TrainerHubPayload.RewardEntry hoveredLevelPokemonReward(int mouseX, int mouseY) {
        // The hit area matches the rewards grid viewport, so rewards scrolled out of view cannot
        // be hovered.
        if (!isInside(mouseX, mouseY, 96, 89, 584, 304)) {
            return null;
        }
        for (int levelIndex = 0; levelIndex < payload.levelRewards().size(); levelIndex++) {
            int column = levelIndex % 6;
            int row = levelIndex / 6;
            int slotX = 98 + column * 98;
            // These offsets must stay in step with the reward grid drawing, or hovers will not
            // line up with the slots.
            int slotY = 91 + row * 62 - rewardScroll;
            TrainerHubPayload.LevelRewardEntry levelReward = payload.levelRewards().get(levelIndex);
            int visibleRewards = Math.min(6, levelReward.visualsRewards().size());
            RewardVisualLayout layout = rewardVisualLayout(visibleRewards);
            for (int rewardIndex = 0; rewardIndex < visibleRewards; rewardIndex++) {
                int itemX = layout.itemX(rewardIndex, slotX, 88);
                int itemY = layout.itemY(rewardIndex, slotY, 54);
                TrainerHubPayload.RewardEntry reward = levelReward.visualsRewards().get(rewardIndex);
                if (isPokemonReward(reward)
                        && isInside(mouseX, mouseY, itemX, itemY, layout.slotSize(), layout.slotSize())) {
                    return reward;
                }
            }
        }
        return null;
    }

    private TrainerHubPayload.RewardEntry hoveredExperienceSourcePokemonReward(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, 98, 89, 582, 304)) {
            return null;
        }
        for (int index = 0; index < payload.experienceSources().size(); index++) {
            int column = index % 6;
            int row = index / 6;
            int slotX = 100 + column * 98;
            // The grid is 6 columns with a pitch of 98 by 62 px, shifted up by the scroll; the
            // outer viewport test comes first, so slots scrolled out of view are never hit.
            int slotY = 92 + row * 62 - experienceSourceScroll;
            if (isInside(mouseX, mouseY, slotX, slotY, 84, 50)) {
                TrainerHubPayload.RewardEntry reward = experienceSourceVisual(payload.experienceSources().get(index));
                return isPokemonReward(reward) ? reward : null;
            }
        }
        return null;
    }

    private TrainerHubPayload.RewardEntry hoveredQuestPokemonReward(int mouseX, int mouseY) {
        // Only the 30x29 reward icon in the quest footer shows a Pokémon reward; an open quest
        // detail takes precedence over the group reward.
        if (!isInside(mouseX, mouseY, 671, 389, 30, 29)) {
            return null;
        }
        List<QuestCategoryView> categories = questCategories();
        QuestDetailView detail = selectedQuestDetail(categories);
        if (detail != null) {
            return displayedPokemonReward(detail.quest());
        }
        QuestCategoryView category = selectedQuestCategory(categories);
        QuestSubcategoryView subcategory = selectedQuestSubcategory(category);
        return displayedPokemonReward(selectedQuestGroupReward(category, subcategory));
    }

    private TrainerHubPayload.RewardEntry displayedPokemonReward(TrainerHubPayload.LevelRewardEntry reward) {
        return reward == null ? null : displayedPokemonReward(reward.visualsRewards());
    }

    private TrainerHubPayload.RewardEntry displayedPokemonReward(TrainerHubPayload.QuestGroupRewardEntry reward) {
        return reward == null ? null : displayedPokemonReward(reward.visualsRewards());
    }

    private TrainerHubPayload.RewardEntry displayedPokemonReward(TrainerHubPayload.QuestEntry reward) {
        return reward == null ? null : displayedPokemonReward(reward.visualsRewards());
    }

    /**
     * Only the first visual reward is considered, and only when it is a Pokémon reward; null or
     * empty lists give null.
     */
    private TrainerHubPayload.RewardEntry displayedPokemonReward(List<TrainerHubPayload.RewardEntry> rewards) {
        if (rewards == null || rewards.isEmpty()) {
            return null;
        }
        TrainerHubPayload.RewardEntry reward = rewards.getFirst();
        return isPokemonReward(reward) ? reward : null;
    }

    private List<class_2561> rewardTooltipAt(int mouseX, int mouseY) {
        if (!isInside(mouseX, mouseY, 96, 89, 584, 304)) {
            return List.of();
        }
        for (int index = 0; index < payload.levelRewards().size(); index++) {
            int column = index % 6;
            int row = index / 6;
            int slotX = 98 + column * 98;
            // Same 6-column layout as the experience sources, but with 88x54 slots starting at
            // 98,91.
            int slotY = 91 + row * 62 - rewardScroll;
            if (isInside(mouseX, mouseY, slotX, slotY, 88, 54)) {
                return rewardTooltip(payload.levelRewards().get(index));
            }
        }
        return List.of();
    }

    private List<class_2561> rewardTooltip(TrainerHubPayload.LevelRewardEntry levelReward) {
        if (levelReward == null || levelReward.visualsRewards().isEmpty()) {
            return List.of();
        }
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_level", levelReward.level()).method_27692(class_124.field_1068));
        int nextLevel = nextRewardLevel();
        // A reward is reached when its level is at or below the player's level, marked next only
        // for the first higher level, and locked otherwise.
        if (levelReward.level() <= payload.level()) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.trainer_hub.reward_reached").method_27692(class_124.field_1060));
        } else if (levelReward.level() == nextLevel) {
            tooltip.add(class_2561.method_43471("screen.ralrovio.trainer_hub.reward_next").method_27692(class_124.field_1065));
        } else {
            tooltip.add(class_2561.method_43471("screen.ralrovio.trainer_hub.reward_locked").method_27692(class_124.field_1080));
        }
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_required_experience", levelReward.requiredExperience()).method_27692(class_124.field_1063));
        // At most 8 reward labels are listed; the rest collapse into one "more" line with the
        // leftover count.
        int displayed = Math.min(8, levelReward.visualsRewards().size());
        for (int index = 0; index < displayed; index++) {
            appendRewardLabel(tooltip, levelReward.visualsRewards().get(index));
        }
        if (levelReward.visualsRewards().size() > displayed) {
            tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_more", levelReward.visualsRewards().size() - displayed)
                    .method_27692(class_124.field_1080));
        }
        appendRewardLore(tooltip, levelReward.loreRewards());
        return tooltip;
    }

    private TrainerHubPayload.QuestGroupRewardEntry selectedQuestGroupReward(
            QuestCategoryView category,
            QuestSubcategoryView subcategory
    ) {
        if (category == null) {
            return null;
        }
        TrainerHubPayload.QuestGroupRewardEntry categoryReward = null;
        TrainerHubPayload.QuestGroupRewardEntry subcategoryReward = null;
        for (TrainerHubPayload.QuestGroupRewardEntry groupReward : payload.questGroupRewards()) {
            if (!category.name().equals(groupReward.category())) {
                continue;
            }
            // A blank subcategory marks a category-wide reward; if several entries match, the last
            // one wins.
            if (groupReward.subcategory().isBlank()) {
                categoryReward = groupReward;
            } else if (subcategory != null && subcategory.name().equals(groupReward.subcategory())) {
                subcategoryReward = groupReward;
            }
        }
        // A subcategory reward takes precedence over its category's reward, and each is shown only
        // while it has visual rewards and is not yet completed.
        if (hasPendingQuestGroupVisualReward(subcategoryReward)) {
            return subcategoryReward;
        }
        return hasPendingQuestGroupVisualReward(categoryReward) ? categoryReward : null;
    }

    private boolean hasQuestGroupVisualReward(TrainerHubPayload.QuestGroupRewardEntry groupReward) {
        return groupReward != null && !groupReward.visualsRewards().isEmpty();
    }

    private boolean hasPendingQuestGroupVisualReward(TrainerHubPayload.QuestGroupRewardEntry groupReward) {
        return hasQuestGroupVisualReward(groupReward) && !groupReward.completed();
    }

    private int questCategoryViewportHeight(boolean rewardFooterVisible) {
        // The footer for a pending group reward takes 25 px from the category list; in the quest
        // content area it takes 26 px.
        return rewardFooterVisible ? 293 : 318;
    }

    private int questContentViewportHeight(QuestSubcategoryView selectedSubcategory, boolean rewardFooterVisible) {
        if (selectedSubcategory == null) {
            return rewardFooterVisible ? 294 : 320;
        }
        return rewardFooterVisible ? 283 : 309;
    }

    private List<class_2561> questGroupRewardTooltip(TrainerHubPayload.QuestGroupRewardEntry groupReward) {
        if (!hasQuestGroupVisualReward(groupReward)) {
            return List.of();
        }
        String groupName = groupReward.subcategory().isBlank() ? groupReward.category() : groupReward.subcategory();
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_group_title", groupName).method_27692(class_124.field_1068));
        tooltip.add(class_2561.method_43471(
                groupReward.completed() ? "screen.ralrovio.trainer_hub.reward_reached" : "screen.ralrovio.trainer_hub.reward_next"
        ).method_27692(groupReward.completed() ? class_124.field_1060 : class_124.field_1065));
        int displayed = Math.min(8, groupReward.visualsRewards().size());
        for (int index = 0; index < displayed; index++) {
            appendRewardLabel(tooltip, groupReward.visualsRewards().get(index));
        }
        if (groupReward.visualsRewards().size() > displayed) {
            tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_more", groupReward.visualsRewards().size() - displayed)
                    .method_27692(class_124.field_1080));
        }
        appendRewardLore(tooltip, groupReward.loreRewards());
        return tooltip;
    }

    private List<class_2561> questRewardTooltip(TrainerHubPayload.QuestEntry quest) {
        if (quest == null || quest.visualsRewards().isEmpty()) {
            return List.of();
        }
        List<class_2561> tooltip = new ArrayList<>();
        tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_group_title", quest.title()).method_27692(class_124.field_1068));
        tooltip.add(class_2561.method_43471(
                quest.completed() ? "screen.ralrovio.trainer_hub.reward_reached" : "screen.ralrovio.trainer_hub.reward_next"
        ).method_27692(quest.completed() ? class_124.field_1060 : class_124.field_1065));
        int displayed = Math.min(8, quest.visualsRewards().size());
        for (int index = 0; index < displayed; index++) {
            appendRewardLabel(tooltip, quest.visualsRewards().get(index));
        }
        if (quest.visualsRewards().size() > displayed) {
            tooltip.add(class_2561.method_43469("screen.ralrovio.trainer_hub.reward_more", quest.visualsRewards().size() - displayed)
                    .method_27692(class_124.field_1080));
        }
        appendRewardLore(tooltip, quest.loreRewards());
        return tooltip;
    }

    private void appendRewardLabel(List<class_2561> tooltip, TrainerHubPayload.RewardEntry reward) {
        class_2561 label = rewardLabel(reward);
        if (label != null) {
            tooltip.add(label);
        }
    }

    private class_2561 rewardLabel(TrainerHubPayload.RewardEntry reward) {
        // Item, itemstack and Pokémon rewards return null and are skipped by appendRewardLabel, so
        // they add no tooltip line. Unknown types fall back to the name, or to the type when the
        // name is blank.
        return switch (reward.type()) {
            case "experience" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_experience", reward.quantity()).method_27692(class_124.field_1075);
            case "skill_points" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_skill_points", reward.quantity()).method_27692(class_124.field_1076);
            case "item", "itemstack", "pokemon" -> null;
            case "recipe" -> class_2561.method_43469("screen.ralrovio.trainer_hub.reward_recipe", reward.name()).method_27692(class_124.field_1054);
            default -> class_2561.method_43470(reward.name().isBlank() ? reward.type() : reward.name()).method_27692(class_124.field_1065);
        };
    }

    private void appendRewardLore(List<class_2561> tooltip, List<String> lore) {
        for (String line : lore) {
            // Null lore lines become empty lines, so the line count still matches the lore list.
            tooltip.add(parseFormattedTagText(line == null ? "" : line));
        }
    }

    private int nextRewardLevel() {
        TrainerHubPayload.LevelRewardEntry nextReward = nextLevelRewardEntry();
        return nextReward == null ? -1 : nextReward.level();
    }

    private TrainerHubPayload.LevelRewardEntry nextLevelRewardEntry() {
        for (TrainerHubPayload.LevelRewardEntry levelReward : payload.levelRewards()) {
            if (levelReward.level() > payload.level()) {
                return levelReward;
            }
        }
        return null;
    }

    private int rewardContentHeight() {
        if (payload.levelRewards().isEmpty()) {
            return 0;
        }
        // Rounds up to whole rows of 6. For example, 13 rewards give 3 rows, and the height is
        // 2*62 + 54 = 178: full 62 px pitch between rows, but only the 54 px slot height for the
        // last one.
        int rows = (payload.levelRewards().size() + 6 - 1) / 6;
        return (rows - 1) * 62 + 54;
    }

    private int rewardMaxScroll() {
        // The 304 px viewport; content up to that height gives 0, which disables both the wheel
        // and the drag.
        return Math.max(0, rewardContentHeight() - 304);
    }

    private void focusRewardScroll() {
        if (payload.levelRewards().isEmpty()) {
            rewardScroll = 0;
            return;
        }
        int targetIndex = payload.levelRewards().size() - 1;
        for (int index = 0; index < payload.levelRewards().size(); index++) {
            if (payload.levelRewards().get(index).level() > payload.level()) {
                targetIndex = index;
                break;
            }
        }
        int targetRow = targetIndex / 6;
        // Scrolls so the first reward above the player's level sits on the third visible row. With
        // level rewards at indexes 0..20 and the next one at index 14: row 2, offset 0, clamped
        // into [0, max scroll]. When every reward is reached, the last entry is the target.
        rewardScroll = clamp((targetRow - 2) * 62, 0, rewardMaxScroll());
    }

    private void drawRewardScrollbar(class_332 context) {
        int maxScroll = rewardMaxScroll();
        drawTexture(context, QUEST_SCROLLBAR_TRACK, 684, 93, 7, 298, 13, 595);
        int thumbHeight = scrollbarThumbHeight(298, 304, rewardContentHeight());
        int thumbY = scrollbarThumbY(93, 298, thumbHeight, rewardScroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, 684, thumbY, 7, thumbHeight, 13, 160);
    }

    private boolean handleRewardClick(int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, 88, 51, 99, 26)) {
            TrainerGuiSounds.play("rewards.back");
            switchPage("profile");
            return true;
        }
        int maxScroll = rewardMaxScroll();
        // The drag starts only when there is something to scroll and the press is on the 7 px
        // track.
        if (maxScroll > 0 && isInside(mouseX, mouseY, 684, 93, 7, 298)) {
            return beginScrollbarDrag(ScrollbarDrag.REWARDS, mouseY, 93, 298, 304, rewardContentHeight(), rewardScroll, maxScroll);
        }
        return false;
    }

    private boolean handleRewardScroll(int mouseX, int mouseY, double verticalAmount) {
        if (!isInside(mouseX, mouseY, 88, 79, 614, 334)) {
            return false;
        }
        int maxScroll = rewardMaxScroll();
        if (maxScroll <= 0) {
            return false;
        }
        // One wheel notch moves one 62 px row; the value is clamped so it never leaves [0, max
        // scroll].
        rewardScroll = clamp(rewardScroll - (int) Math.round(verticalAmount * 62.0), 0, maxScroll);
        return true;
    }

    private void renderProfile(class_332 context, int mouseX, int mouseY, float delta) {
        drawTexture(context, PARTY_BACKGROUND, 242, 50, 212, 204, 424, 407);
        drawTexture(context, STATS_BACKGROUND, 456, 50, 246, 204, 492, 407);
        renderPlayerCard(context, mouseX, mouseY);
        renderPartyPreview(context, mouseX, mouseY, delta);
        renderProfilePartyModels(context, mouseX, mouseY, delta);
        renderPartyForeground(context, mouseX, mouseY);
        renderStatsPreview(context);
        // Public profiles place the level panel higher and show the like button instead of the
        // owner's action buttons.
        if (isPublicProfile()) {
            renderTrainerLevelPanel(context, 254, false);
            renderPublicProfileLike(context, mouseX, mouseY);
        } else {
            renderProfileActions(context, mouseX, mouseY);
            renderTrainerLevelPanel(context, 306, true);
        }
    }

    private void renderPublicProfileLike(class_332 context, int mouseX, int mouseY) {
        boolean hovered = isInside(mouseX, mouseY, 345, 374, 100, 26);
        // The like button is usable only while no request is in flight and the 1100 ms cooldown
        // set in togglePublicProfileLike has passed; otherwise it is drawn without hover glow and
        // with a grey count.
        boolean available = !profileLikeRequestPending && class_156.method_658() >= nextProfileLikeRequestAt;
        drawTexture(context, STATS_ROW, 345, 374, 100, 26, 451, 44);
        if (hovered && available) {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.2F);
            drawTexture(context, STATS_ROW, 345, 374, 100, 26, 451, 44);
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        class_2561 heart = class_2561.method_43470("♥");
        drawCenteredFlat(context, heart, 365, 380, profileLikedByViewer ? 0xFFFF5E7E : 0xFFD0D0D0, 1.45F);
        drawCenteredFlat(context, class_2561.method_43470(String.valueOf(profileLikeCount)), 414, 381, available ? 0xFFFFFFFF : 0xFFB8B8B8, 1.2F);
    }

    private void togglePublicProfileLike() {
        long now = class_156.method_658();
        if (profileLikeRequestPending || now < nextProfileLikeRequestAt) {
            return;
        }
        UUID ownerId = profileOwnerId();
        if (ownerId == null) {
            return;
        }
        TrainerGuiSounds.play("profile.like");
        // The sent value is the new state, not a toggle command, so a repeated packet keeps the
        // same result.
        boolean liked = !profileLikedByViewer;
        profileLikedByViewer = liked;
        // Optimistic update: the count changes before the server answers, and is floored at zero
        // so an unlike of a count already at 0 never shows -1.
        profileLikeCount = Math.max(0, profileLikeCount + (liked ? 1 : -1));
        // The pending flag blocks further toggles; this method never clears it, so the button
        // stays disabled until something else resets it.
        profileLikeRequestPending = true;
        // A cooldown of 1100 ms after each send, checked against the same millisecond clock as in
        // the render.
        nextProfileLikeRequestAt = now + 1_100L;
        ClientPlayNetworking.send(new TrainerProfileLikePayload(ownerId, liked));
    }

    private UUID profileOwnerId() {
        // A blank or malformed owner id yields null, which makes the like toggle do nothing
        // instead of throwing.
        if (payload.profileOwnerUuid().isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(payload.profileOwnerUuid());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private void renderPlayerCard(class_332 context, int mouseX, int mouseY) {
        class_1657 player = profilePlayer();
        // The payload name wins; the local player's profile name is used only when the payload
        // name is blank.
        String name = payload.profileOwnerName().isBlank()
                ? player == null ? "" : player.method_7334().getName()
                : payload.profileOwnerName();
        context.method_25294(98, 91, 230, 253, 0xFF8A101C);
        drawTexture(context, PROFILE_CARD_BALL, 98, 128, 132, 77, 278, 162);
        // A translucent dark layer over the ball background, painted before the clipped model.
        context.method_25294(98, 91, 230, 253, 0x22000000);
        // Clips the platform and player model to the card's 132x162 window; the finally block
        // makes sure the clip is always popped, even if the model render throws.
        enableLocalScissor(context, 98, 91, 132, 162);
        try {
            drawTexture(context, PLATFORM_SHADOW, 88, 208, 159, 36, 90, 20);
            drawTexture(context, playerPlatform(), 76, 197, 177, 46, 113, 30);
            if (player != null) {
                renderProfilePlayer(context, player, mouseX, mouseY);
            }
        } finally {
            context.method_44380();
        }
        drawTexture(context, PROFILE_CARD, 88, 50, 152, 204, 304, 407);
        drawProfileText(context, class_2561.method_43470(field_22793.method_27523(name, visualToTextWidth(136, 1.6F))), 94, 60, 0xFFFFFFFF, 1.6F);
        String levelText = class_2561.method_43469("screen.ralrovio.trainer_hub.short_level", payload.level()).getString();
        drawProfileText(context, gradientText(levelText, 0xFFB300, 0xFFF300), 94, 80, 0xFFFFFFFF, 1.28F);
        renderProfileLikeCount(context);
        // The cosmetics ribbon across the foot of the card opens the cosmetics and wardrobe page.
        if (!isPublicProfile() && payload.cosmeticsAllowed()) {
            class_2561 ribbon = class_2561.method_43471("screen.ralrovio.trainer_hub.cosmetics.ribbon");
            context.method_25294(98, 236, 230, 252, isInside(mouseX, mouseY, 98, 236, 132, 16) ? 0xCC4A4A4A : 0xCC2E2E2E);
            drawCenteredFlat(context, ribbon, 164, 240, 0xFFFFFFFF, fitTextScale(ribbon, 124, 1.0F));
            registerDynamicNewFeatureControl("profile.cosmetics", ribbon, 98, 236, 132, 16, true);
        }
    }

    private void renderProfileLikeCount(class_332 context) {
        class_5250 likes = class_2561.method_43470("♥")
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFF5E7E)))
                .method_10852(class_2561.method_43470(" " + profileLikeCount).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFFF))));
        // Shrinks the heart and count to fit 38 px, never enlarging beyond 1.05, and guards
        // against a zero width.
        float scale = Math.min(1.05F, 38.0F / Math.max(1, field_22793.method_27525(likes)));
        // Centres the scaled 9 px line in a 15 px band. At scale 1.0 that is 79 + 3 = 82.
        int textY = 79 + Math.max(0, Math.round((15.0F - 9.0F * scale) / 2.0F));
        drawCenteredFlat(context, likes, 177, textY, 0xFFFFFFFF, scale);
    }

    private class_2960 playerPlatform() {
        return PLATFORM_FIRE;
    }
    /**
     * Own profile uses the local player; a public profile looks the owner up among loaded world
     * players and yields null when there is no world, the uuid is blank or unparsable, or the
     * owner is not loaded.
     */
    private class_1657 profilePlayer() {
        class_310 client = class_310.method_1551();
        if (!isPublicProfile()) {
            return client.field_1724;
        }
        if (client.field_1687 == null || payload.profileOwnerUuid().isBlank()) {
            return null;
        }
        try {
            UUID ownerId = UUID.fromString(payload.profileOwnerUuid());
            for (class_1657 player : client.field_1687.method_18456()) {
                if (ownerId.equals(player.method_5667())) {
                    return player;
                }
            }
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return null;
    }

    /**
     * Temporarily points the player's body and head toward the mouse for the inventory-style
     * render, then restores every rotation field in the finally block so the live entity is left
     * unchanged even if rendering throws.
     */
    private void renderProfilePlayer(class_332 context, class_1657 player, int mouseX, int mouseY) {
        float previousBodyYaw = player.field_6283;
        float previousYaw = player.method_36454();
        float previousPitch = player.method_36455();
        float previousPrevHeadYaw = player.field_6259;
        float previousHeadYaw = player.field_6241;
        try {
            float entityScale = player.method_55693();
            // Dividing by the entity scale keeps the drawn size constant, e.g. a scale of 2 gives
            // 28 so the model still spans the same pixels.
            float scale = 56.0F / entityScale;
            float centerX = 166.5F;
            float centerY = 169.0F;
            // atan of the offset over 40 bounds the turn to about plus or minus 1.57 radians, so
            // far-off mouse positions cannot spin the model past roughly 31 degrees of body yaw or
            // 63 of head yaw.
            float yawOffset = (float) Math.atan((centerX - mouseX) / 40.0F);
            float pitchOffset = (float) Math.atan((centerY - mouseY) / 40.0F);
            player.field_6283 = 180.0F + yawOffset * 20.0F;
            player.method_36456(180.0F + yawOffset * 40.0F);
            player.method_36457(-pitchOffset * 20.0F);
            // Both head yaw fields are set to the same value so the head is not interpolated from
            // a stale previous yaw.
            player.field_6259 = player.method_36454();
            player.field_6241 = player.method_36454();
            Vector3f position = new Vector3f(0.0F, player.method_17682() / 2.0F + 0.0625F * entityScale, 0.0F);
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf cameraRotation = new Quaternionf().rotateX(pitchOffset * 20.0F * ((float) Math.PI / 180.0F));
            rotation.mul(cameraRotation);
            // Label suppression must be ended even when rendering fails, hence the nested finally.
            TrainerProfileEntityRenderContext.beginLabelSuppression();
            try {
                class_490.method_48472(context, centerX, centerY, scale, position, rotation, cameraRotation, player);
            } finally {
                TrainerProfileEntityRenderContext.endLabelSuppression();
            }
        } finally {
            player.field_6283 = previousBodyYaw;
            player.method_36456(previousYaw);
            player.method_36457(previousPitch);
            player.field_6259 = previousPrevHeadYaw;
            player.field_6241 = previousHeadYaw;
        }
    }

    private void renderPartyPreview(class_332 context, int mouseX, int mouseY, float delta) {
        drawCenteredFlat(context, class_2561.method_43471(isPublicProfile()
                ? "screen.ralrovio.trainer_hub.favorite_pokemon_other"
                : "screen.ralrovio.trainer_hub.favorite_pokemon"), 348, 58, 0xFFFFFFFF, 1.4F);
        for (int index = 0; index < 6; index++) {
            int x = showcaseSlotX(index);
            int y = showcaseSlotY(index);
            drawPokemonSlotBackground(context, x, y);
            if (!isPublicProfile() && isInside(mouseX, mouseY, x, y, 92, 54)) {
                drawPokemonSlotHover(context, x, y);
            }
        }
    }

    /**
     * Models are drawn in raw screen pixels: the matrix is scaled by the inverse GUI scale and
     * shifted by the GUI origin, with slot coordinates converted through screenX/screenY first.
     */
    private void renderProfilePartyModels(class_332 context, int mouseX, int mouseY, float delta) {
        for (int index = 0; index < 6; index++) {
            TrainerHubPayload.PokemonEntry pokemon = showcasePokemon(index);
            if (pokemon == null || pokemon.speciesId().isBlank()) {
                continue;
            }
            int slotX = showcaseSlotX(index);
            int slotY = showcaseSlotY(index);
            int screenModelX = screenX(slotX + 8);
            int screenModelY = screenY(slotY + 4);
            int screenModelSize = screenW(31);
            ModelWidget widget = pokemonWidget(pokemon, screenModelX, screenModelY, screenModelSize);
            if (widget == null) {
                continue;
            }
            try {
                context.method_51448().method_22903();
                float inverseScale = (float)(1.0 / guiScale());
                context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
                context.method_51448().method_46416(-guiX(), -guiY(), 0.0F);
                // Pushes the model forward on z so it is drawn over the slot background.
                context.method_51448().method_46416(0.0F, 0.0F, 180.0F);
                widget.getRotationVector().set(12.0F, 325.0F, 0.0F);
                widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            } catch (RuntimeException ignored) {
            } finally {
                context.method_51448().method_22909();
            }
        }
    }

    private void renderPartyForeground(class_332 context, int mouseX, int mouseY) {
        for (int index = 0; index < 6; index++) {
            int x = showcaseSlotX(index);
            int y = showcaseSlotY(index);
            TrainerHubPayload.PokemonEntry pokemon = showcasePokemon(index);
            drawPokemonSlotForeground(context, x, y, pokemon, !isPublicProfile() && isInside(mouseX, mouseY, x, y, 92, 54));
        }
    }

    private void drawPokemonSlotBackground(class_332 context, int x, int y) {
        drawTexture(context, PARTY_SLOT_BACKGROUND, x + 4, y + 4, 84, 50, 168, 100);
        drawTexture(context, PARTY_SLOT, x, y, 92, 54, 184, 108);
    }

    private void drawPokemonSlotForeground(class_332 context, int x, int y, TrainerHubPayload.PokemonEntry pokemon, boolean hovered) {
        if (pokemon == null || pokemon.speciesId().isBlank()) {
            drawEmptyShowcaseSlot(context, x, y, hovered);
            return;
        }
        drawPokemonBallIcon(context, pokemon, x - 4, y - 7);
        class_2561 level = class_2561.method_43469("screen.ralrovio.trainer_hub.short_level", pokemon.level());
        drawTextWithShadow(context, level, x + 79 - scaledTextWidth(level), y + 25, 0xFFFFFFFF);
        class_2561 gender = genderText(pokemon);
        int nameX = x + 8;
        int nameY = y + 42;
        // Room for the gender symbol plus a 2-pixel gap is reserved before the name is trimmed;
        // the name keeps at least 24 pixels even if this leaves overlap.
        int genderWidth = gender.getString().isBlank() ? 0 : scaledTextWidth(gender) + 2;
        int maxNameWidth = Math.max(24, x + 82 - nameX - genderWidth);
        class_2561 name = class_2561.method_43470(field_22793.method_27523(pokemonName(pokemon), maxNameWidth));
        drawTextWithShadow(context, name, nameX, nameY, 0xFFFFFFFF);
        if (!gender.getString().isBlank()) {
            // The symbol follows the trimmed name but never starts past x + 80.
            int genderX = Math.min(x + 80, nameX + scaledTextWidth(name) + 2);
            drawTextWithShadow(context, gender, genderX, nameY, genderColor(pokemon));
        }
    }

    private TrainerHubPayload.PokemonEntry showcasePokemon(int slot) {
        // Out-of-range slots are treated as empty, so a payload with fewer than six entries leaves
        // the remaining slots blank.
        if (slot < 0 || slot >= payload.showcasePokemon().size()) {
            return null;
        }
        return payload.showcasePokemon().get(slot);
    }

    private void drawEmptyShowcaseSlot(class_332 context, int x, int y, boolean hovered) {
        if (isPublicProfile()) {
            return;
        }
        class_2561 plus = class_2561.method_43470("+");
        int plusWidth = scaledTextWidth(plus, 2.24F);
        int plusHeight = Math.round(field_22793.field_2000 * 2.24F);
        drawText(context, plus, x + 43 - plusWidth / 2, y + 21 - plusHeight / 2, hovered ? 0xFFFFFFFF : 0xFFB8B8B8, false, 2.24F);
    }

    /**
     * Additive blending at 28% alpha redraws the slot as a light highlight; blend function and
     * shader color are reset afterwards so later draws are unaffected.
     */
    private void drawPokemonSlotHover(class_332 context, int x, int y) {
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.28F);
        drawPokemonSlotBackground(context, x, y);
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private int showcaseSlotAt(int mouseX, int mouseY) {
        for (int index = 0; index < 6; index++) {
            int x = showcaseSlotX(index);
            int y = showcaseSlotY(index);
            if (isInside(mouseX, mouseY, x, y, 92, 54)) {
                return index;
            }
        }
        // -1 means the mouse is over no slot.
        return -1;
    }

    /**
     * Two columns 95 pixels apart and rows 56 pixels apart; e.g. index 3 is at (353, 135).
     */
    private int showcaseSlotX(int index) {
        return 258 + (index % 2) * 95;
    }

    private int showcaseSlotY(int index) {
        return 79 + (index / 2) * 56;
    }

    private String pokemonName(TrainerHubPayload.PokemonEntry entry) {
        return TrackerSelectionScreen.localizedPokemonName(entry.speciesId(), entry.displayName());
    }

    private void drawPokemonBallIcon(class_332 context, TrainerHubPayload.PokemonEntry entry, int x, int y) {
        context.method_25293(ballGuiTexture(entry), x, y, 18, 22, 0.0F, 0.0F, 18, 22, 18, 44);
    }

    /**
     * Uses only the path of the ball id under the cobblemon ball folder, falling back to the Poké
     * Ball texture when the id is unparsable, blank or has no loaded resource.
     */
    private class_2960 ballGuiTexture(TrainerHubPayload.PokemonEntry entry) {
        class_2960 ballId = class_2960.method_12829(entry.ballId());
        String path = ballId == null || ballId.method_12832().isBlank() ? "poke_ball" : ballId.method_12832();
        class_2960 texture = class_2960.method_60655("cobblemon", "textures/gui/ball/" + path + ".png");
        return class_310.method_1551().method_1478().method_14486(texture).isPresent() ? texture : DEFAULT_BALL_GUI_TEXTURE;
    }

    /**
     * Gender matching ignores case and surrounding spaces; anything other than male or female
     * gives an empty text, which callers test to skip the symbol.
     */
    private class_2561 genderText(TrainerHubPayload.PokemonEntry entry) {
        String gender = entry.gender().trim().toLowerCase(Locale.ROOT);
        if ("male".equals(gender)) {
            return class_2561.method_43470(String.valueOf('\u2642'));
        }
        if ("female".equals(gender)) {
            return class_2561.method_43470(String.valueOf('\u2640'));
        }
        return class_2561.method_43470("");
    }

    private int genderColor(TrainerHubPayload.PokemonEntry entry) {
        String gender = entry.gender().trim().toLowerCase(Locale.ROOT);
        if ("female".equals(gender)) {
            return 0xFFFF4D6A;
        }
        if ("male".equals(gender)) {
            return 0xFF55A7FF;
        }
        return 0xFFFFFFFF;
    }

    private ModelWidget pokemonWidget(TrainerHubPayload.PokemonEntry entry, int x, int y, int size) {
        // The aspects collection's string form is part of the key, so a different aspect order
        // gives a separate widget.
        String cacheKey = entry.uuid() + ":" + entry.speciesId() + entry.aspects() + "@" + x + "," + y + "," + size;
        ModelWidget cached = pokemonWidgets.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        Species species = speciesFor(entry);
        if (species == null) {
            return null;
        }
        // Aspects are copied into a set, so duplicates collapse.
        RenderablePokemon pokemon = new RenderablePokemon(species, Set.copyOf(entry.aspects()), class_1799.field_8037);
        // Model scale grows with slot size, e.g. a 62-pixel slot gives about 1.94.
        ModelWidget widget = new ModelWidget(x, y, size, size, pokemon, size / 32.0F, 325.0F, -size * 0.1, false, false);
        widget.setPokemon(pokemon);
        pokemonWidgets.put(cacheKey, widget);
        return widget;
    }

    private Species speciesFor(TrainerHubPayload.PokemonEntry entry) {
        class_2960 id = parseSpeciesId(entry.speciesId());
        return id == null ? null : PokemonSpecies.getByIdentifier(id);
    }

    // Ids with several namespaces keep only their last segment; bare ids get the cobblemon namespace.
    private class_2960 parseSpeciesId(String rawId) {
        if (rawId == null || rawId.isBlank()) {
            return null;
        }
        String normalized = rawId.trim().toLowerCase(Locale.ROOT);
        int firstColon = normalized.indexOf(':');
        int lastColon = normalized.lastIndexOf(':');
        // Example: "a:b:pikachu" becomes "cobblemon:pikachu"; a single-namespace id such as
        // "foo:bar" is kept, and an unparsable result yields null.
        if (firstColon != lastColon && lastColon >= 0 && lastColon < normalized.length() - 1) {
            normalized = "cobblemon:" + normalized.substring(lastColon + 1);
        } else if (!normalized.contains(":")) {
            normalized = "cobblemon:" + normalized;
        }
        return class_2960.method_12829(normalized);
    }

    private class_2960 platformFor(TrainerHubPayload.PokemonEntry entry) {
        Species species = speciesFor(entry);
        if (species == null || species.getPrimaryType() == null) {
            return PLATFORM_DEFAULT;
        }
        String type = species.getPrimaryType().getName().toLowerCase(Locale.ROOT);
        // Lookup uses the lowercased primary type name; unknown types use the base platform.
        return PLATFORM_BY_TYPE.getOrDefault(type, PLATFORM_DEFAULT);
    }

    private void renderStatsPreview(class_332 context) {
        // Row labels are matched by exact text below to choose how each value is drawn, so
        // renaming a label changes its rendering.
        String[][] rows = {
                {"Grade", trainerGrade()},
                {"Rang", trainerRank()},
                {"Tag", activeTagLabel()},
                {"Pokédex", payload.pokedexProgress()},
                {"PokéPass", payload.pokePassLevel()},
                {"Badges", "À venir"}
        };
        for (int index = 0; index < rows.length; index++) {
            int y = 72 + index * 30;
            drawTexture(context, STATS_ROW, 467, y, 226, 22, 451, 44);
            drawProfileText(context, class_2561.method_43470(rows[index][0]), 478, y + 6, 0xFFFFFFFF, 1.43F);
            if ("Tag".equals(rows[index][0])) {
                drawProfileTagPreview(context, 563, y + 6, 114);
            } else if ("Grade".equals(rows[index][0]) || "Rang".equals(rows[index][0])) {
                drawProfileFormattedValue(context, rows[index][1], 563, y + 6, 114);
            } else {
                // The width limit is converted from on-screen pixels to unscaled text width
                // because the text is drawn at 1.43x.
                drawProfileText(context, class_2561.method_43470(field_22793.method_27523(rows[index][1], visualToTextWidth(114, 1.43F))), 563, y + 6, 0xFFFFFFFF, 1.43F);
            }
        }
    }

    private String rankedPlacementLabel() {
        // "__unranked__" is a marker value shown with a translated label instead of verbatim.
        return "__unranked__".equals(payload.rankedPlacement())
                ? class_2561.method_43471("screen.ralrovio.trainer_hub.ranked_unranked").getString()
                : payload.rankedPlacement();
    }

    private String trainerGrade() {
        String grade = payload.trainerGrade();
        return grade == null || grade.isBlank() ? "Aucun" : grade;
    }

    private String trainerRank() {
        TrainerHubPayload.RankEntry rank = activeRankEntry();
        if (rank == null) {
            return "Aucun";
        }
        // A rank without a tag character counts as none.
        String tagCharacter = rank.tagCharacter() == null ? "" : rank.tagCharacter().trim();
        return tagCharacter.isBlank() ? "Aucun" : tagCharacter;
    }

    private String activeTagLabel() {
        TrainerHubPayload.TagEntry tag = activeTagEntry();
        return tag == null ? "Aucun" : tag.displayName();
    }

    private TrainerHubPayload.TagEntry activeTagEntry() {
        for (TrainerHubPayload.TagEntry tag : payload.tags()) {
            // Only tags in the TAG group count; the first selected one wins.
            if (tag.selected() && belongsToTagGroup(tag, TagSlotGroup.TAG)) {
                return tag;
            }
        }
        return null;
    }

    private void drawProfileTagPreview(class_332 context, int x, int y, int maxWidth) {
        TrainerHubPayload.TagEntry tag = activeTagEntry();
        if (tag == null) {
            drawProfileText(context, class_2561.method_43470("Aucun"), x, y, 0xFFFFFFFF, 1.43F);
            return;
        }
        TrainerHubPayload.TagVariant variant = selectedTagVariant(tag);
        // Prefers the chat form, then the tab form, then the tag's own preview, and shows "Aucun"
        // when all are blank.
        String preview = variant.chat().isBlank() ? variant.tab() : variant.chat();
        if (preview == null || preview.isBlank()) {
            preview = tag.preview();
        }
        if (preview == null || preview.isBlank()) {
            drawProfileText(context, class_2561.method_43470("Aucun"), x, y, 0xFFFFFFFF, 1.43F);
            return;
        }
        drawProfileFormattedValue(context, preview, x, y, maxWidth);
    }

    private void drawProfileFormattedValue(class_332 context, String value, int x, int y, int maxWidth) {
        if (value == null || value.isBlank()) {
            drawProfileText(context, class_2561.method_43470("-"), x, y, 0xFFFFFFFF, 1.43F);
            return;
        }
        class_2561 text = formattedTagPreview(value);
        class_5348 trimmed = field_22793.method_1714(text, visualToTextWidth(maxWidth, 1.43F));
        class_5481 ordered = class_2477.method_10517().method_30934(trimmed);
        drawProfileText(context, ordered, x, y, 0xFFFFFFFF, 1.43F);
    }

    private void renderRanks(class_332 context, int mouseX, int mouseY) {
        drawTextWithShadow(context, class_2561.method_43471("screen.ralrovio.trainer_hub.ranks_subtitle"), 88, 54, 0xFFB8B8B8, 1.4F);
        List<TrainerHubPayload.RankEntry> ranks = payload.ranks();
        if (ranks.isEmpty()) {
            drawTextWithShadow(context, class_2561.method_43471("screen.ralrovio.trainer_hub.no_ranks"), 108, 108, 0xFFB8B8B8);
            return;
        }
        TrainerHubPayload.RankEntry hoveredRank = null;
        int visibleRanks = ranks.size();
        for (int index = 0; index < visibleRanks; index++) {
            TrainerHubPayload.RankEntry rank = ranks.get(index);
            int cardX = rankCardX(index, visibleRanks);
            int cardY = rankCardY(index, visibleRanks);
            boolean hovered = isInside(mouseX, mouseY, cardX, cardY, 172, 102);
            if (hovered) {
                hoveredRank = rank;
            }
            drawRankEntry(context, rank, cardX, cardY, hovered);
        }
        // The tooltip is suppressed while a confirmation or tag variant modal is open so it cannot
        // cover them.
        if (hoveredRank != null && confirmingRank == null && tagVariantModalGroup == null) {
            drawRankTooltip(context, hoveredRank, mouseX + 12, mouseY + 12);
        }
    }

    private void drawRankEntry(class_332 context, TrainerHubPayload.RankEntry rank, int x, int y, boolean hovered) {
        boolean unlocked = rank.unlocked();
        if (hovered) {
            // The hover frame is 4 pixels larger on each side, so it is drawn offset by -4.
            drawTexture(context, RANK_SLOT_HOVER, x - 4, y - 4, 179, 110, 357, 220);
        } else {
            drawTexture(context, RANK_SLOT, x, y, 172, 102, 343, 204);
        }
        class_2960 texture = rankTexture(rank.texture());
        int sourceWidth = rankTextureSourceWidth(rank.texture());
        int iconX = x + 59;
        int iconY = y + 9;
        drawTexture(context, texture, iconX, iconY, 53, 53, sourceWidth, 53);
        class_5481 name = class_2477.method_10517().method_30934(field_22793.method_1714(rankLabelText(rank), 156));
        drawTextWithShadow(context, name, x + (172 - scaledTextWidth(name)) / 2, y + 66, unlocked ? 0xFFFFFFFF : 0xFF9A9A9A);
        class_2561 status = rankStatus(rank);
        drawCentered(context, status, x + 86, y + 82, unlocked ? 0xFF64DE7C : 0xFFEB6A6A);
    }

    private class_2561 rankStatus(TrainerHubPayload.RankEntry rank) {
        if (rank.unlocked()) {
            String text = rank.statusText().isBlank()
                    ? class_2561.method_43471("screen.ralrovio.trainer_hub.rank_unlocked").getString()
                    : rank.statusText();
            return parseFormattedTagText(text);
        }
        String source = rank.source();
        // A "level:" source shows the text after the prefix as the required level, taking
        // precedence over any server status text.
        if (source.startsWith("level:")) {
            return class_2561.method_43469("screen.ralrovio.trainer_hub.rank_locked_level", source.substring("level:".length()));
        }
        if (!rank.statusText().isBlank()) {
            return parseFormattedTagText(rank.statusText());
        }
        if ("permission".equals(source)) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.rank_locked_permission");
        }
        return class_2561.method_43471("screen.ralrovio.trainer_hub.rank_locked");
    }

    // A tooltip line holds either a raw text or an already wrapped ordered text.
    private record TooltipLine(class_2561 text, class_5481 orderedText, int color) {
        private TooltipLine(class_2561 text, int color) {
            this(text, null, color);
        }

        private TooltipLine(class_5481 orderedText, int color) {
            this(null, orderedText, color);
        }
    }

    private void drawRankTooltip(class_332 gui, TrainerHubPayload.RankEntry rank, int mouseX, int mouseY) {
        List<TooltipLine> lines = new ArrayList<>();
        lines.add(new TooltipLine(this.rankLabelText(rank), 0xFFFFFFFF));
        lines.add(new TooltipLine(class_2561.method_43470(""), 0xFFFFFFFF));
        for (String line : rank.lore()) {
            class_2561 formatted = this.parseFormattedTagText(line == null ? "" : line);
            String plain = formatted.getString();
            int color = plain.startsWith("Avantages")
                    ? 0xFFEFCF5E
                    : plain.startsWith("-") ? 0xFFFFFFFF : 0xFFB8B8B8;
            lines.add(new TooltipLine(formatted, color));
        }
        lines.add(new TooltipLine(class_2561.method_43470(""), 0xFFFFFFFF));
        lines.add(new TooltipLine(this.rankStatus(rank), rank.unlocked() ? 0xFF64DE7C : 0xFFEB6A6A));

        // The tooltip is at most 320 wide, with 8 pixels of padding on each side, and the wrap
        // width is converted for the 1.12 text scale.
        int tooltipWidth = 320;
        int tooltipTextWidth = this.visualToTextWidth(tooltipWidth - 16, 1.12F);
        List<TooltipLine> wrappedLines = new ArrayList<>();
        int textWidth = 0;

        for (TooltipLine line : lines) {
            List<class_5481> wrapped = this.field_22793.method_1728(line.text(), tooltipTextWidth);
            // An empty line wraps to nothing, so a blank entry is put back to keep the spacer rows
            // between sections.
            if (wrapped.isEmpty()) {
                wrappedLines.add(new TooltipLine(class_2561.method_43470(""), line.color()));
                continue;
            }

            for (class_5481 wrappedLine : wrapped) {
                wrappedLines.add(new TooltipLine(wrappedLine, line.color()));
                textWidth = Math.max(textWidth, this.scaledTextWidth(wrappedLine));
            }
        }

        // The box shrinks to fit the widest wrapped line plus padding, but never below 150 or
        // above 320.
        int tooltipWidthForText = Math.max(150, Math.min(tooltipWidth, textWidth + 16));
        // Each row takes 11 pixels, plus 10 for the top and bottom padding.
        int tooltipHeight = 10 + wrappedLines.size() * 11;
        // The position is clamped so the box stays at least 8 pixels inside a 740 by 440 layout;
        // near the right edge it is moved left instead of being cut off.
        int drawX = Math.max(8, Math.min(mouseX, 740 - tooltipWidthForText - 8));
        int drawY = Math.max(8, Math.min(mouseY, 440 - tooltipHeight - 8));
        gui.method_51448().method_22903();
        // The z offset of 500 lifts the tooltip above the rank cards drawn before it.
        gui.method_51448().method_46416(0.0F, 0.0F, 500.0F);
        gui.method_25294(drawX - 1, drawY - 1, drawX + tooltipWidthForText + 1, drawY + tooltipHeight + 1, 0xFF050201);
        gui.method_25294(drawX, drawY, drawX + tooltipWidthForText, drawY + tooltipHeight, 0xFF120906);
        gui.method_49601(drawX, drawY, tooltipWidthForText, tooltipHeight, 0xFF8A8A8A);
        gui.method_49601(drawX + 1, drawY + 1, tooltipWidthForText - 2, tooltipHeight - 2, 0xFF321A0C);

        int textY = drawY + 6;
        for (TooltipLine line : wrappedLines) {
            if (line.orderedText() != null) {
                this.drawTextWithShadow(gui, line.orderedText(), drawX + 8, textY, line.color());
            } else {
                this.drawTextWithShadow(gui, line.text(), drawX + 8, textY, line.color());
            }
            textY += 11;
        }
        gui.method_51448().method_22909();
    }

    private boolean handleRankClick(int mouseX, int mouseY) {
        if (this.payload.ranks().isEmpty()) {
            return false;
        }

        TrainerHubPayload.RankEntry clickedRank = this.rankAt(mouseX, mouseY);
        if (clickedRank == null) {
            return false;
        }
        // A card that cannot be bought still consumes the click but opens no confirmation.
        if (clickedRank.purchasable()) {
            TrainerGuiSounds.play("ranks.select");
            this.confirmingRank = clickedRank;
        }
        return true;
    }

    private TrainerHubPayload.RankEntry rankAt(int mouseX, int mouseY) {
        int count = this.payload.ranks().size();
        for (int i = 0; i < count; i++) {
            int x = this.rankCardX(i, count);
            int y = this.rankCardY(i, count);
            if (this.isInside(mouseX, mouseY, x, y, 172, 102)) {
                return this.payload.ranks().get(i);
            }
        }
        return null;
    }

    private int rankCardX(int index, int count) {
        int column = index % 3;
        int row = index / 3;
        int rowStart = row * 3;
        // The last row may hold fewer than three cards and is centred on its own; for example with
        // 4 ranks the second row holds one card, rowWidth 172, starting at 88 + 221 = 309.
        int rowCount = Math.min(3, count - rowStart);
        int rowWidth = 172 + Math.max(0, rowCount - 1) * 187;
        int rowStartX = 88 + (614 - rowWidth) / 2;
        return rowStartX + column * 187;
    }

    private int rankCardY(int index, int count) {
        // The row count is a ceiling division of count by 3, at least 1; the whole grid is centred
        // vertically in a 334 high area starting at y 79.
        int rows = Math.max(1, (count + 3 - 1) / 3);
        int gridHeight = 102 + Math.max(0, rows - 1) * 114;
        return 79 + (334 - gridHeight) / 2 + (index / 3) * 114;
    }

    private void renderRankPurchaseConfirmation(class_332 gui, int mouseX, int mouseY) {
        gui.method_51448().method_22903();
        // The z offset of 700 puts the popup above the tooltip layer at 500.
        gui.method_51448().method_46416(0.0F, 0.0F, 700.0F);
        this.drawTexture(gui, RANK_POPUP_BACKGROUND, 63, 54, 614, 334, 1228, 668);
        this.drawTexture(gui, RANK_POPUP_CLOSE, 645, 61, 13, 13, 25, 25);

        this.drawCentered(gui, this.rankConfirmationText(this.confirmingRank.confirmationTitle()), 370, 70, 0xFFEFCF5E);

        List<class_5481> confirmationLines = new ArrayList<>();
        for (String line : this.confirmingRank.confirmationLines()) {
            confirmationLines.addAll(this.field_22793.method_1728(this.rankConfirmationText(line), this.visualToTextWidth(566, 1.12F)));
        }
        // The last line counts with its scaled glyph height, ceil(9 * 1.12) = 11, rather than the
        // full 12 pixel line step.
        int confirmationTextHeight = confirmationLines.isEmpty()
                ? 0
                : (confirmationLines.size() - 1) * 12 + (int) Math.ceil(9 * 1.12F);
        int confirmationAreaTop = 70 + 21;
        int confirmationAreaHeight = 103;
        // When the text is taller than the 103 pixel area it starts at the top and is not centred.
        int confirmationTextYStart = confirmationAreaTop + Math.max(0, (confirmationAreaHeight - confirmationTextHeight) / 2);
        int confirmationTextY = confirmationTextYStart;
        for (class_5481 line : confirmationLines) {
            this.drawTextWithShadow(gui, line, 87, confirmationTextY, 0xFFFFFFFF);
            confirmationTextY += 12;
        }

        int loreY = 206;
        for (String line : this.confirmingRank.lore()) {
            List<class_5481> wrapped = this.field_22793.method_1728(this.parseFormattedTagText(line == null ? "" : line), this.visualToTextWidth(566, 1.0F));
            for (class_5481 loreLine : wrapped) {
                // Lore lines that would pass y 319 are dropped so they do not overlap the confirm
                // button at y 323.
                if (loreY + Math.ceil(9 * 1.0F) > 319) {
                    break;
                }
                this.drawTextWithShadow(gui, loreLine, 87, loreY, 0xFFDDDDDD, 1.0F);
                loreY += 10;
            }
            // The outer loop also stops once the area is full, so later lore entries are not
            // wrapped for nothing.
            if (loreY + Math.ceil(9 * 1.0F) > 319) {
                break;
            }
        }

        boolean confirmHovered = this.isInside(mouseX, mouseY, 219, 323, 302, 51);
        this.drawTexture(gui, confirmHovered ? RANK_POPUP_BUTTON_HOVER : RANK_POPUP_BUTTON, 219, 323, 302, 51, 604, 101);
        this.drawCenteredFlat(gui, this.parseFormattedTagText(this.confirmingRank.confirmButtonText()), 370, 343, 0xFFFFFFFF);
        gui.method_51448().method_22909();
    }

    private class_2561 rankConfirmationText(String line) {
        String text = line == null ? "" : line;
        String rankName = this.confirmingRank == null ? "" : this.confirmingRank.displayName();
        String plainRankName = this.parseFormattedTagText(rankName).getString().stripLeading();
        // Only a display name whose plain text begins with the word "rang" (any case, then
        // whitespace or end) is treated as already prefixed, so "Rangers" does not match.
        boolean rankNameAlreadyPrefixed = plainRankName.regionMatches(true, 0, "rang", 0, 4)
                && (plainRankName.length() == 4 || Character.isWhitespace(plainRankName.charAt(4)));
        // A blank display name would match at every index of the text, so it is sent through
        // unchanged.
        if (!rankNameAlreadyPrefixed || rankName.isBlank()) {
            return this.parseFormattedTagText(text);
        }

        // The last occurrence is used so an earlier mention of the name in the line keeps its own
        // prefix.
        int rankNameIndex = text.lastIndexOf(rankName);
        if (rankNameIndex < 0) {
            return this.parseFormattedTagText(text);
        }

        // Drop the duplicated "rang" word placed right before a rank name that already contains it.
        String prefix = text.substring(0, rankNameIndex).replaceFirst("(?i)rang\\s*$", "");
        return this.parseFormattedTagText(prefix + text.substring(rankNameIndex));
    }

    private boolean handleRankConfirmationClick(int mouseX, int mouseY) {
        // The confirm button is tested before the close icon and the outside area, so a click on
        // it always buys.
        if (this.isInside(mouseX, mouseY, 219, 323, 302, 51)) {
            TrainerGuiSounds.play("ranks.confirm");
            ClientPlayNetworking.send(new TrainerRankPurchasePayload(this.confirmingRank.id()));
            this.confirmingRank = null;
            // The screen is closed right after sending; the result of the purchase is not shown
            // here.
            this.method_25419();
            return true;
        }
        // A click on the close icon or anywhere outside the popup cancels; a click elsewhere
        // inside the popup is still consumed with no effect.
        if (this.isInside(mouseX, mouseY, 645, 61, 13, 13)
                || !this.isInside(mouseX, mouseY, 63, 54, 614, 334)) {
            TrainerGuiSounds.play("ranks.cancel");
            this.confirmingRank = null;
        }
        return true;
    }

    private class_2960 rankTexture(String value) {
        // A value that is not a valid identifier parses to null and falls back to the novice case
        // texture.
        class_2960 location = class_2960.method_12829(value == null ? "" : value);
        return location == null ? RalrovioCommon.getIdentifier("textures/gui/trainer/ranks/case_novice.png") : location;
    }

    private int rankTextureSourceWidth(String value) {
        return value != null && value.contains("confirme") ? 52 : 53;
    }

    private class_2960 levelBadgeTexture(int level) {
        int
                badgeLevel = Math.max(1, Math.min(level, 50));
        return texture("level_badges/" + badgeLevel + ".png");
    }

    private void drawLevelBadge(class_332 gui, int level, int x, int y) {
        this.drawTexture(gui, this.levelBadgeTexture(level), x, y, 44, 35, 21, 17);
    }

    /**
     * This returns the last unlocked rank in payload order, or null when none is unlocked.
     */
    private TrainerHubPayload.RankEntry activeRankEntry() {
        TrainerHubPayload.RankEntry active = null;
        for (TrainerHubPayload.RankEntry rank : this.payload.ranks()) {
            if (rank.unlocked()) {
                active = rank;
            }
        }
        return active;
    }

    private class_2561 rankLabelText(TrainerHubPayload.RankEntry rank) {
        if (rank == null) {
            return class_2561.method_43470("-");
        }
        return this.parseFormattedTagText(rank.displayName());
    }

    private void renderTags(class_332 gui, int mouseX, int mouseY) {
        this.drawTextWithShadow(gui, class_2561.method_43471("screen.ralrovio.trainer_hub.tags_subtitle"), 88, 54, 0xFFB8B8B8, 1.4F);

        TagSlotGroup[] groups = TagSlotGroup.values();
        int slotY = 112;
        int slotHeight = 57;
        for (int i = 0; i < groups.length; i++) {
            TagSlotGroup group = groups[i];
            int x = 104 + i * 297;
            this.drawTextWithShadow(gui, group.label(), x, 94, 0xFFFFFFFF);
            this.drawTexture(gui, TAGS_OVERVIEW_SLOT, x, slotY, 285, slotHeight, 570, 114);

            TagChoice selected = this.selectedTagChoice(group);
            if (selected != null) {
                // The text is centred vertically for the 2.8 scale; round(9 * 2.8) = 25, giving
                // (57 - 25) / 2 + 4 = 20 below the slot top.
                int textY = slotY + (slotHeight - Math.round(9 * 2.8F)) / 2 + 4;
                this.drawFormattedTagCentered(gui, selected.variant().chat(), x + 6,
                        textY, 241, 2.8F);
            } else {
                this.drawCenteredFlat(gui, class_2561.method_43470("-"), x + 129, slotY + 24, 0xFFFFFFFF);
            }

            int modifyX = x + 285 - 26 - 7;
            int modifyY = 127;
            int asideHoverInset = 2;
            // The hover area and hover texture extend 2 pixels past the 26 pixel button on each
            // side.
            boolean modifyHovered = this.isInside(mouseX, mouseY, modifyX - asideHoverInset, modifyY - asideHoverInset,
                    26 + asideHoverInset * 2, 26 + asideHoverInset * 2);
            if (modifyHovered) {
                this.drawTexture(gui, TAGS_MODIFY_HOVER, modifyX - asideHoverInset, modifyY - asideHoverInset,
                        26 + asideHoverInset * 2, 26 + asideHoverInset * 2, 60, 60);
            } else {
                this.drawTexture(gui, TAGS_MODIFY, modifyX, modifyY, 26, 26, 52, 52);
            }
        }

        this.drawTextWithShadow(gui, class_2561.method_43471("screen.ralrovio.trainer_hub.tag_tab_preview"), 100, 205, 0xFFFFFFFF);
        this.drawTexture(gui, TAGS_OVERVIEW_SLOT, 100, 222, 591, 73, 570, 114);
        this.drawTagActualPreviewValue(gui, this.payload.tabTagPreview(), 112, 252, 567);

        this.drawTextWithShadow(gui, class_2561.method_43471("screen.ralrovio.trainer_hub.tag_chat_preview"), 100, 307, 0xFFFFFFFF);
        this.drawTexture(gui, TAGS_OVERVIEW_SLOT, 100, 324, 591, 73, 570, 114);
        this.drawTagActualPreviewValue(gui, this.payload.chatTagPreview(), 112, 354, 567);
    }

    private void drawTagActualPreviewValue(class_332 gui, String preview, int x, int y, int maxWidth) {
        class_2561 parsedPreview = this.formattedTagPreview(preview == null || preview.isBlank() ? "-" : preview.trim());
        // Long previews are cut to the width, after it is converted for the 1.12 scale, rather
        // than wrapped, so each preview stays on one line.
        class_5348 trimmedPreview = this.field_22793.method_1714(parsedPreview, this.visualToTextWidth(maxWidth, 1.12F));
        this.drawTextWithShadow(gui, class_2477.method_10517().method_30934(trimmedPreview), x, y, 0xFFFFFFFF);
    }

    private void drawFormattedTagCentered(class_332 gui, String preview, int x, int y, int maxWidth) {
        this.drawFormattedTagCentered(gui, preview, x, y, maxWidth, 1.12F);
    }

    private void drawFormattedTagCentered(class_332 gui, String preview, int x, int y, int maxWidth, float scale) {
        class_2561 parsedPreview = this.formattedTagPreview(preview == null || preview.isBlank() ? "-" : preview.trim());
        class_5348 trimmedPreview = this.field_22793.method_1714(parsedPreview, this.visualToTextWidth(maxWidth, scale));
        class_5481 visualPreview = class_2477.method_10517().method_30934(trimmedPreview);
        int previewWidth = this.scaledTextWidth(visualPreview, scale);
        // If the preview is wider than the slot it is left aligned rather than given a negative
        // offset.
        this.drawTextWithShadow(gui, visualPreview, x + Math.max(0, (maxWidth - previewWidth) / 2), y, 0xFFFFFFFF, scale);
    }

    private void drawTagActualPreviewLine(class_332 gui, class_2561 label, String preview, int x, int y, int maxWidth) {
        String prefix = label.getString() + ": ";
        int prefixWidth = this.scaledTextWidth(prefix);
        this.drawTextWithShadow(gui, class_2561.method_43470(prefix), x, y, 0xFFEFCF5E);
        String safePreview = preview == null || preview.isBlank() ? "-" : preview.trim();
        class_2561 parsedPreview = this.formattedTagPreview(safePreview);
        // Here the width is not scaled because the line is drawn at the default scale after the
        // prefix.
        class_5348 trimmedPreview = this.field_22793.method_1714(parsedPreview, Math.max(0, maxWidth - prefixWidth));
        class_5481 visualPreview = class_2477.method_10517().method_30934(trimmedPreview);
        this.drawTextWithShadow(gui, visualPreview, x + prefixWidth, y, 0xFFFFFFFF);
    }

    private class_2561 formattedTagPreview(String preview) {
        if (preview == null || preview.isBlank()) {
            return class_2561.method_43470("");
        }
        return this.parseFormattedTagText(preview);
    }

    private class_2561 gradientText(String text, int startColor, int endColor) {
        if (text == null || text.isBlank()) {
            return class_2561.method_43470("");
        }

        class_5250 result = class_2561.method_43473();
        int start = startColor;
        int end = endColor;
        // Steps is at least 1 so a single character does not divide by zero; with five characters
        // the last one gets progress 4/4 and the end colour exactly.
        int steps = Math.max(1, text.length() - 1);

        for (int index = 0; index < text.length(); index++) {
            float progress = (float) index / steps;
            int color = this.interpolateColor(start, end, progress);
            result.method_10852(class_2561.method_43470(String.valueOf(text.charAt(index))).method_10862(
                    class_2583.field_24360.method_27703(class_5251.method_27717(color))
                            .method_10982(true)));
        }

        return result;
    }

    private int interpolateColor(int start, int end, float progress) {
        int startRed = start >> 16 & 0xFF;
        int startGreen = start >> 8 & 0xFF;
        int startBlue = start & 0xFF;
        int endRed = end >> 16 & 0xFF;
        int endGreen = end >> 8 & 0xFF;
        int endBlue = end & 0xFF;

        int red = Math.round(startRed + (endRed - startRed) * progress);
        int green = Math.round(startGreen + (endGreen - startGreen) * progress);
        int blue = Math.round(startBlue + (endBlue - startBlue) * progress);
        // The result has no alpha byte; it is only used as a text colour, which takes RGB.
        return red << 16 | green << 8 | blue;
    }

    // Parses legacy '&'/'\u00A7' formatting codes and simple MiniMessage-style tags.
    private static class_2561 parseFormattedTagText(String raw) {
        class_5250 result = class_2561.method_43473();
        StringBuilder buffer = new StringBuilder();
        class_2583 style = class_2583.field_24360;

        // The index is advanced inside the loop because a code consumes two characters and a tag
        // consumes up to its closing '>'.
        for (int index = 0; index < raw.length(); ) {
            char current = raw.charAt(index);
            // A trailing '&' or section sign with no following character, or one followed by an
            // unknown code, is kept as literal text.
            if ((current == '&' || current == '\u00A7') && index + 1 < raw.length()) {
                class_124 formatting = class_124.method_544(raw.charAt(index + 1));
                if (formatting != null) {
                    // The pending text is flushed with the old style before switching, so each run
                    // keeps the style that was active while it was read.
                    style = flushFormattedTagSegment(result, buffer, style);
                    style = applyLegacyFormatting(style, formatting);
                    index += 2;
                    continue;
                }
            }

            if (current == '<') {
                int end = raw.indexOf('>', index + 1);
                // An unclosed '<' falls through and is appended as plain text.
                if (end > index) {
                    String tag = raw.substring(index + 1, end).trim();
                    class_2583 nextStyle = applyMiniMessageTag(style, tag);
                    // Unrecognised tags return null and stay in the output verbatim, angle
                    // brackets included.
                    if (nextStyle != null) {
                        style = flushFormattedTagSegment(result, buffer, style);
                        style = nextStyle;
                        index = end + 1;
                        continue;
                    }
                }
            }

            buffer.append(current);
            index++;
        }

        // Text after the last code or tag is only emitted here.
        flushFormattedTagSegment(result, buffer, style);
        return result;
    }

    private static class_2583 flushFormattedTagSegment(class_5250 result, StringBuilder buffer, class_2583 style) {
        if (!buffer.isEmpty()) {
            result.method_10852(class_2561.method_43470(buffer.toString()).method_10862(style));
            buffer.setLength(0);
        }
        return style;
    }

    private static class_2583 applyLegacyFormatting(class_2583 style, class_124 formatting) {
        // The reset code clears every style, including bold or italic set earlier.
        if (formatting == class_124.field_1070) {
            return class_2583.field_24360;
        }
        // A colour code starts from the empty style, so bold set before it is dropped, as in the
        // legacy chat rules; "&l&a" ends up not bold while "&a&l" stays bold.
        if (formatting.method_543()) {
            return class_2583.field_24360.method_10977(formatting);
        }
        return switch (formatting) {
            case field_1067 -> style.method_10982(true);
            case field_1056 -> style.method_10978(true);
            case field_1073 -> style.method_30938(true);
            case field_1055 -> style.method_36140(true);
            case field_1051 -> style.method_36141(true);
            default -> style;
        };
    }

    private static class_2583 applyMiniMessageTag(class_2583 style, String tag) {
        if (tag == null || tag.isBlank()) {
            return null;
        }
        String key = tag.toLowerCase(Locale.ROOT);
        // Any closing tag, whatever its name, resets to the empty style, so nested tags cannot be
        // closed one at a time.
        if (key.startsWith("/")) {
            return class_2583.field_24360;
        }
        if ("reset".equals(key)) {
            return class_2583.field_24360;
        }
        if ("bold".equals(key) || "b".equals(key)) {
            return style.method_10982(true);
        }
        if ("italic".equals(key) || "i".equals(key)) {
            return style.method_10978(true);
        }
        if ("underlined".equals(key) || "underline".equals(key) || "u".equals(key)) {
            return style.method_30938(true);
        }
        if ("strikethrough".equals(key) || "st".equals(key)) {
            return style.method_36140(true);
        }
        if ("obfuscated".equals(key) || "obf".equals(key)) {
            return style.method_36141(true);
        }

        class_5251 color = miniMessageColor(key);
        return color == null ? null : style.method_27703(color);
    }

    private static class_5251 miniMessageColor(String tag) {
        String value = tag;
        if (value.startsWith("color:")) {
            value = value.substring("color:".length());
        } else if (value.startsWith("colour:")) {
            value = value.substring("colour:".length());
        }
        // Only the six digit form "#RRGGBB" is accepted; "#FFF" falls through to the named colour
        // lookup and yields null.
        if (value.startsWith("#") && value.length() == 7) {
            try {
                return class_5251.method_27717(Integer.parseInt(value.substring(1), 16));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        // Named colours accept dashes and the "grey" spelling, so "dark-grey" resolves as
        // "dark_gray"; format names such as "bold" are rejected here because they are not colours.
        class_124 formatting = class_124.method_533(value.replace('-', '_').replace("grey", "gray"));
        return formatting != null && formatting.method_543() ? class_5251.method_27718(formatting) : null;
    }

    private void drawTagEntry(class_332 context, TrainerHubPayload.TagEntry tag, int x, int y, int width, int height) {
        boolean selected = tag.selected();
        boolean unlocked = tag.unlocked();
        int fill = unlocked ? 0xAA505050 : 0x88404040;
        int accent = selected ? 0xFF64DE7C : unlocked ? 0xFFEFCF5E : 0xFF777777;
        drawInset(context, x, y, width, height, fill);
        context.method_25294(x + 3, y + 3, x + 6, y + height - 3, accent);

        int badgeX = x + 9;
        int badgeY = y + 8;
        // A selected tag previews its chosen variant, while other tags show their generic preview.
        String previewValue = selected ? selectedTagVariant(tag).chat() : tag.preview();
        drawTagPreviewBadge(context, previewValue, badgeX, badgeY, 76);

        boolean hasVariantPicker = tag.unlocked() && tag.variants().size() > 1;
        // The text column starts 88 pixels in, after the 76-pixel badge. It reserves 28 pixels on
        // the right when the "+" picker is drawn and 6 otherwise.
        int textWidth = width - 88 - (hasVariantPicker ? 28 : 6);
        int textX = x + 88;
        drawTextWithShadow(context, class_2561.method_43470(this.field_22793.method_27523(tag.displayName(), textWidth)), textX, y + 4, unlocked ? 0xFFFFFFFF : 0xFF9A9A9A);

        class_2561 status = tagStatus(tag);
        int statusColor = selected ? 0xFF64DE7C : unlocked ? 0xFFEFCF5E : 0xFF8E8E8E;
        drawTextWithShadow(context, class_2561.method_43470(this.field_22793.method_27523(status.getString(), textWidth)), textX, y + 17, statusColor);
        drawTagVariantPickerButton(context, tag, x, y, width);
    }

    private void drawTagVariantPickerButton(class_332 context, TrainerHubPayload.TagEntry tag, int rowX, int rowY, int rowWidth) {
        // The picker is drawn only for unlocked tags with more than one variant; the same rule
        // sets the text width in drawTagEntry.
        if (!tag.unlocked() || tag.variants().size() <= 1) {

            return;
        }

        int buttonX = tagVariantPickerX(rowX, rowWidth);
        int buttonY = tagVariantPickerY(rowY);
        drawInset(context, buttonX, buttonY, 14, 14, 0xAA303030);
        class_2561 plus = class_2561.method_43470("+");
        drawTextWithShadow(context, plus, buttonX + (14 - scaledTextWidth(plus)) / 2, buttonY + 3, 0xFFFFFFFF);
    }

    private void drawTagPreviewBadge(class_332 context, String value, int x, int y, int width) {
        drawInset(context, x, y, width, 18, 0xAA303030);
        String visibleValue = cleanTagPreview(value);
        class_2561 preview = class_2561.method_43470(this.field_22793.method_27523(visibleValue, width - 8));
        drawTextWithShadow(context, preview, x + (width - scaledTextWidth(preview)) / 2, y + 5, 0xFFFFFFFF);
    }

    /**
     * Strips '&' or section-sign color and format codes, including the hex marker x, as well as
     * angle-bracket tags, so only plain text is measured and shown.
     */
    private String visibleTagPreview(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value
                .replaceAll("(?i)[&\u00a7][0-9A-FK-ORX]", "")
                .replaceAll("<[^>]+>", "")
                .trim();
    }

    /**
     * Same stripping as visibleTagPreview, done in separate passes for '&' and section-sign codes.
     * Null or blank input gives an empty string.
     */
    private String cleanTagPreview(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value
                .replaceAll("(?i)&[0-9A-FK-ORX]", "")
                .replaceAll("(?i)\\u00A7[0-9A-FK-ORX]", "")
                .replaceAll("<[^>]+>", "")
                .trim();
    }

    private class_2561 tagStatus(TrainerHubPayload.TagEntry tag) {
        if (tag.selected()) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_selected");
        }
        if (tag.unlocked()) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_unlocked");
        }
        String source = tag.source();
        // For a "level:<n>" source, everything after the prefix is passed as the translation
        // argument.
        if (source.startsWith("level:")) {
            return class_2561.method_43469("screen.ralrovio.trainer_hub.tag_locked_level", source.substring("level:".length()));
        }
        if ("permission".equals(source)) {
            return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_locked_permission");
        }
        return class_2561.method_43471("screen.ralrovio.trainer_hub.tag_locked");
    }

    /**
     * The slot columns are 297 pixels apart, starting at x 104 in GRADE then TAG order. The modify
     * button is tested before the slot body because it lies inside it.
     */
    private boolean handleTagClick(int mouseX, int mouseY) {
        for (int index = 0; index < TagSlotGroup.values().length; index++) {
            TagSlotGroup group = TagSlotGroup.values()[index];
            int slotX = 104 + index * 297;
            int modifyX = slotX + 285 - 26 - 7;
            int modifyY = 127;
            int hoverOffset = 2;
            if (isInside(mouseX, mouseY, modifyX - hoverOffset, modifyY - hoverOffset, 30, 30)) {
                if (!tagChoices(group).isEmpty()) {
                    openTagVariantModal(group);
                }
                return true;
            }

            if (isInside(mouseX, mouseY, slotX, 112, 285, 57)) {
                TagChoice selected = selectedTagChoice(group);
                if (selected != null) {
                    // A required grade rank cannot be cleared, so clicking its slot opens the
                    // picker instead of sending a clear.
                    if (isRequiredGradeRank(selected)) {
                        openTagVariantModal(group);
                    } else {
                        TrainerGuiSounds.play("tags.clear");
                        // "__clear__" is sent in place of a variant to ask the server to deselect
                        // this tag.
                        ClientPlayNetworking.send(new TrainerTagSelectPayload(selected.tag().id(), "__clear__"));
                    }
                } else if (!tagChoices(group).isEmpty()) {
                    openTagVariantModal(group);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The pending choice starts as the group's current selection. Otherwise it is the first usable
     * choice, and it stays null when none can be used.
     */
    private void openTagVariantModal(TagSlotGroup group) {
        TrainerGuiSounds.play("tags.variants.open");
        this.tagVariantModalGroup = group;
        this.pendingTagChoice = selectedTagChoice(group);
        if (this.pendingTagChoice == null) {
            for (TagChoice choice : tagChoices(group)) {
                if (canUseTagChoice(choice)) {
                    this.pendingTagChoice = choice;
                    break;
                }
            }
        }
        this.tagVariantModalScroll = 0;
        clearScrollbarDrag();
    }

    private boolean clickedTagVariantPicker(TrainerHubPayload.TagEntry tag, int mouseX, int mouseY, int rowX, int rowY, int rowWidth) {
        // Checks only the variant count, not whether the tag is unlocked, unlike the draw
        // condition.
        return tag.variants().size() > 1
                && isInside(mouseX, mouseY, tagVariantPickerX(rowX, rowWidth), tagVariantPickerY(rowY), 14, 14);
    }

    private int tagVariantPickerX(int rowX, int rowWidth) {
        return rowX + rowWidth - 14 - 8;
    }

    private int tagVariantPickerY(int rowY) {
        return rowY + 10;
    }

    /**
     * Matches the stored variant by its chat text. It falls back to the first variant. With no
     * variants, it builds one from the preview so callers never get null.
     */
    private TrainerHubPayload.TagVariant selectedTagVariant(TrainerHubPayload.TagEntry tag) {
        String selectedVariant = tag.selectedVariant();
        if (!selectedVariant.isBlank()) {
            for (TrainerHubPayload.TagVariant variant : tag.variants()) {
                if (variant.chat().equals(selectedVariant)) {
                    return variant;
                }
            }
        }
        return tag.variants().isEmpty() ? new TrainerHubPayload.TagVariant(tag.preview(), tag.preview()) : tag.variants().get(0);
    }

    /**
     * A tag with no variants still yields one choice, through the selectedTagVariant fallback, so
     * it can appear in the grid.
     */
    private List<TagChoice> tagChoices(TagSlotGroup group) {
        List<TagChoice> choices = new ArrayList<>();
        for (TrainerHubPayload.TagEntry tag : this.payload.tags()) {
            if (!belongsToTagGroup(tag, group)) {
                continue;
            }
            if (tag.variants().isEmpty()) {
                choices.add(new TagChoice(tag, selectedTagVariant(tag)));
                continue;
            }
            for (TrainerHubPayload.TagVariant variant : tag.variants()) {
                choices.add(new TagChoice(tag, variant));
            }
        }
        return choices;
    }

    /**
     * Returns the first selected tag of the group, or null. Any later selected tag in the same
     * group is ignored.
     */
    private TagChoice selectedTagChoice(TagSlotGroup group) {
        for (TrainerHubPayload.TagEntry tag : this.payload.tags()) {
            if (tag.selected() && belongsToTagGroup(tag, group)) {
                return new TagChoice(tag, selectedTagVariant(tag));
            }
        }
        return null;
    }

    /**
     * Every tag falls into exactly one group: sources starting with "primary", case-insensitive,
     * are grades, and everything else is a custom tag.
     */
    private boolean belongsToTagGroup(TrainerHubPayload.TagEntry tag, TagSlotGroup group) {
        String source = tag.source().toLowerCase(Locale.ROOT);
        return switch (group) {
            case GRADE -> source.startsWith("primary");
            case TAG -> !source.startsWith("primary");
        };
    }

    /**
     * Choices are equal by tag id and variant chat text. Null on either side never matches.
     */
    private boolean sameTagChoice(TagChoice first, TagChoice second) {
        return first != null && second != null
                && first.tag().id().equals(second.tag().id())
                && first.variant().chat().equals(second.variant().chat());
    }

    private boolean isRequiredGradeRank(TagChoice choice) {
        return choice != null && choice.tag().source().toLowerCase(Locale.ROOT).startsWith("primary_rank_required");
    }

    /**
     * A choice is usable if it is already unlocked or can be bought. A null choice is never
     * usable.
     */
    private boolean canUseTagChoice(TagChoice choice) {
        return choice != null && (choice.tag().unlocked() || choice.tag().purchasable());
    }

    private int tagVariantModalMaxScroll() {
        // Ceiling division into rows of four, matching the modal grid. Example: 9 choices give
        // (9+3)/4 = 3 rows of 46 pixels each; the scroll range is whatever exceeds the 184-pixel
        // window.
        int rows = (tagChoices(this.tagVariantModalGroup).size() + 4 - 1) / 4;
        return Math.max(0, rows * 46 - 184);
    }

    private void closeTagVariantModal() {
        TrainerGuiSounds.play("tags.variants.close");
        this.tagVariantModalGroup = null;
        this.pendingTagChoice = null;
        this.tagVariantModalScroll = 0;
        clearScrollbarDrag();
    }

    private int tagClearButtonX() {
        return 539;
    }

    private int tagClearButtonY() {
        return 335;
    }

    private void renderTagVariantModal(class_332 context, int mouseX, int mouseY) {
        TagSlotGroup group = this.tagVariantModalGroup;
        if (group == null) {
            return;
        }

        List<TagChoice> choices = tagChoices(group);
        int maxScroll = tagVariantModalMaxScroll();
        // Clamped every frame because the choice list can shrink between frames while the stored
        // offset stays. Example: 9 choices give 3 rows, 3*46-184 < 0, so max 0 and any old offset
        // becomes 0.
        this.tagVariantModalScroll = clamp(this.tagVariantModalScroll, 0, maxScroll);
        context.method_51448().method_22903();
        // Pushed forward on the z axis so the popup draws over the hub content; the matching pop
        // at the end of this method must stay paired with this push.
        context.method_51448().method_46416(0.0F, 0.0F, 700.0F);
        drawTexture(context, TAG_POPUP_BACKGROUND, 63, 54, 614, 334, 1228, 668);
        drawTexture(context, TAG_POPUP_CLOSE, 645, 61, 13, 13, 25, 25);

        drawCentered(context, class_2561.method_43469("screen.ralrovio.trainer_hub.tag_select_title", group.label()), 370, 67, 0xFFEFCF5E);

        // Options outside this window are clipped. The click and tooltip tests apply their own
        // visibility check because the scissor only affects drawing.
        enableLocalScissor(context, 71, 97, 586, 190);
        for (int index = 0; index < choices.size(); index++) {
            TagChoice choice = choices.get(index);
            int col = index % 4;
            int row = index / 4;
            int optionX = 93 + col * 137;
            int optionY = 100 + row * 46 - this.tagVariantModalScroll;
            boolean hovered = canUseTagChoice(choice) && isInside(mouseX, mouseY, optionX, optionY, 131, 40);
            boolean selected = sameTagChoice(choice, this.pendingTagChoice);

            class_2960 slotTexture = hovered || selected ? TAG_POPUP_SLOT_HOVER : TAG_POPUP_SLOT;
            if (hovered || selected) {
                drawTexture(context, slotTexture, optionX - 2, optionY - 2, 135, 45, 270, 89);
            } else {
                drawTexture(context, slotTexture, optionX, optionY, 131, 40, 262, 80);
            }
            drawFormattedTagCentered(context, choice.variant().chat(), optionX + 6, optionY + 12, 119, 1.8F);
            if (!choice.tag().unlocked()) {
                context.method_25294(optionX, optionY, optionX + 131, optionY + 40, 0x77000000);
            }
        }
        context.method_44380();

        if (maxScroll > 0) {
            drawTexture(context, QUEST_SCROLLBAR_TRACK, 663, 72, 7, 298, 13, 595);
            // The thumb travels 218 pixels, the 298-pixel track minus the 80-pixel thumb. Halfway
            // through the scroll range puts the thumb at 72+109 = 181.
            int thumbY = 72 + (int) Math.round((218.0 * ((double) this.tagVariantModalScroll / maxScroll)));
            drawTexture(context, TAG_POPUP_SCROLL, 663, thumbY, 7, 80, 13, 160);
        }

        boolean canChoose = canUseTagChoice(this.pendingTagChoice);
        boolean hovered = canChoose && isInside(mouseX, mouseY, 219, 323, 302, 51);
        drawTexture(context, hovered ? TAG_POPUP_BUTTON_HOVER : TAG_POPUP_BUTTON, 219, 323, 302, 51, 604, 101);
        if (!canChoose) {
            context.method_25294(219, 323, 521, 374, 0x66000000);
        }

        boolean buying = this.pendingTagChoice != null && !this.pendingTagChoice.tag().unlocked() && this.pendingTagChoice.tag().purchasable();
        class_2561 actionLabel = buying
                ? class_2561.method_43469("screen.ralrovio.trainer_hub.tag_buy", parseFormattedTagText(this.pendingTagChoice.tag().priceText()))
                : class_2561.method_43471("screen.ralrovio.trainer_hub.tag_choose");
        drawCenteredFlat(context, actionLabel, 370, 343, canChoose ? 0xFFFFFFFF : 0xFF999999);

        TagChoice selectedChoice = selectedTagChoice(group);
        boolean canClear = selectedChoice != null && !isRequiredGradeRank(selectedChoice);
        int clearX = tagClearButtonX();
        int clearY = tagClearButtonY();
        boolean clearHovered = canClear && isInside(mouseX, mouseY, clearX, clearY, 99, 26);
        drawTexture(context, clearHovered ? POPUP_REMOVE_BUTTON_HOVER : POPUP_REMOVE_BUTTON, clearX, clearY, 99, 26, 198, 52);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.tag_clear"), clearX + 49, clearY + 8, canClear ? 0xFFFFFFFF : 0xFF999999);
        context.method_51448().method_22909();
    }

    private boolean handleTagVariantModalClick(int mouseX, int mouseY) {
        TagSlotGroup group = this.tagVariantModalGroup;
        if (group == null) {
            return false;
        }
        List<TagChoice> choices = tagChoices(group);
        for (int index = 0; index < choices.size(); index++) {
            TagChoice choice = choices.get(index);
            int optionX = 93 + index % 4 * 137;
            int optionY = 100 + index / 4 * 46 - this.tagVariantModalScroll;
            // Only slots that overlap the visible band can be clicked, so rows scrolled out of
            // view cannot be hit through the clip.
            boolean visible = optionY + 40 >= 100 && optionY <= 284;
            if (!visible || !isInside(mouseX, mouseY, optionX, optionY, 131, 40)) {
                continue;
            }
            // A locked, unbuyable slot still consumes the click, so it does not fall through to
            // the close-on-outside test below.
            if (!canUseTagChoice(choice)) {
                return true;
            }
            TrainerGuiSounds.play("tags.variants.select");
            this.pendingTagChoice = choice;
            return true;
        }

        int maxScroll = tagVariantModalMaxScroll();
        if (maxScroll > 0 && isInside(mouseX, mouseY, 663, 72, 7, 298)) {
            return beginFixedScrollbarDrag(ScrollbarDrag.TAG_VARIANTS, mouseY, 72, 298, 80, this.tagVariantModalScroll, maxScroll);
        }

        TagChoice selectedChoice = selectedTagChoice(group);
        if (selectedChoice != null && !isRequiredGradeRank(selectedChoice) && isInside(mouseX, mouseY, tagClearButtonX(), tagClearButtonY(), 99, 26)) {
            TrainerGuiSounds.play("tags.clear");
            ClientPlayNetworking.send(new TrainerTagSelectPayload(selectedChoice.tag().id(), "__clear__"));
            closeTagVariantModal();
            return true;
        }

        // The order of these tests matters. Buying takes precedence over selecting. Choosing the
        // already selected choice clears it instead, except a required grade rank, which just
        // closes the modal.
        if (this.pendingTagChoice != null && canUseTagChoice(this.pendingTagChoice) && isInside(mouseX, mouseY, 219, 323, 302, 51)) {
            if (!this.pendingTagChoice.tag().unlocked() && this.pendingTagChoice.tag().purchasable()) {
                TrainerGuiSounds.play("tags.select");
                ClientPlayNetworking.send(new TrainerTagPurchasePayload(this.pendingTagChoice.tag().id(), this.pendingTagChoice.variant().chat()));
                closeTagVariantModal();
                return true;
            }
            TagChoice selected = selectedTagChoice(group);
            TrainerGuiSounds.play("tags.select");
            if (sameTagChoice(selected, this.pendingTagChoice)) {
                if (isRequiredGradeRank(this.pendingTagChoice)) {
                    closeTagVariantModal();
                    return true;
                }
                ClientPlayNetworking.send(new TrainerTagSelectPayload(this.pendingTagChoice.tag().id(), "__clear__"));
            } else {
                ClientPlayNetworking.send(new TrainerTagSelectPayload(this.pendingTagChoice.tag().id(), this.pendingTagChoice.variant().chat()));
            }
            closeTagVariantModal();
            return true;
        }

        // Closes on the close icon or any click outside the popup frame. The final return true
        // keeps every click inside the modal from reaching the screen beneath it.
        if (isInside(mouseX, mouseY, 645, 61, 13, 13) || !isInside(mouseX, mouseY, 63, 54, 614, 334)) {
            closeTagVariantModal();
            return true;
        }
        return true;
    }

    private List<class_5481> tagLoreTooltipAt(int mouseX, int mouseY) {
        TagSlotGroup group = this.tagVariantModalGroup;
        if (group == null || !isInside(mouseX, mouseY, 71, 97, 586, 190)) {
            return List.of();
        }

        List<TagChoice> choices = tagChoices(group);
        for (int index = 0; index < choices.size(); index++) {
            TagChoice choice = choices.get(index);
            List<String> lore = choice.tag().unlocked() ? choice.tag().loreObtained() : choice.tag().loreObtain();
            // Tags whose lore has only blank lines get no tooltip, so hovering them falls through
            // to the next choice.
            if (lore.stream().noneMatch(line -> !line.isBlank())) {
                continue;
            }
            int optionX = 93 + index % 4 * 137;
            int optionY = 100 + index / 4 * 46 - this.tagVariantModalScroll;
            boolean visible = optionY + 40 >= 100 && optionY <= 284;
            if (!visible || !isInside(mouseX, mouseY, optionX, optionY, 131, 40)) {
                continue;
            }

            // Wrap width is capped at 240 pixels and kept at least 1 on very narrow screens.
            int wrapWidth = Math.max(1, Math.min(240, this.field_22789 - 24));
            List<class_5481> tooltip = new ArrayList<>();
            for (String configuredLine : lore) {
                String resolvedLine = configuredLine.replace("%currentLikes%", Integer.toString(this.profileLikeCount));
                // The -1 limit keeps trailing empty segments, so blank lore lines stay as spacer
                // lines.
                for (String line : resolvedLine.split("\\R", -1)) {
                    List<class_5481> wrappedLines = this.field_22793.method_1728(parseFormattedTagText(line), wrapWidth);
                    // An empty wrap result is replaced by one empty line so the line count is
                    // preserved.
                    if (wrappedLines.isEmpty()) {
                        tooltip.add(class_2561.method_43473().method_30937());
                    } else {
                        tooltip.addAll(wrappedLines);
                    }
                }
            }

            return tooltip;
        }

        return List.of();
    }

    private int tagVariantModalWidth() {
        return 398;
    }

    private int tagVariantModalHeight(TrainerHubPayload.TagEntry tag) {
        // Rows of three variants, at least one row. Example: 4 variants give 2 rows, so the height
        // is 84+48+10 = 142.
        int rows = Math.max(1, (int) Math.ceil(tag.variants().size() / 3.0D));
        return 84 + rows * 24 + (rows - 1) * 10;
    }

    private String tagVariantLabel(TrainerHubPayload.TagVariant variant) {
        String chat = cleanTagPreview(variant.chat());
        return chat.isBlank() ? cleanTagPreview(variant.tab()) : chat;
    }

    private int tagPreviewY() {
        return tagGridBottomY() + 8;
    }

    private int tagPagerY() {
        return tagPreviewY() + 42;
    }

    private int tagGridBottomY() {
        // Ceil of the constant 6.0 is always 6 rows, so this is 123+204+20 = 347.
        int rows = Math.max(1, (int) Math.ceil(6.0D));
        return 123 + rows * 34 + (rows - 1) * 4;
    }

    private int tagVariantModalX() {
        return (740 - tagVariantModalWidth()) / 2;
    }

    private int tagVariantModalY(TrainerHubPayload.TagEntry tag) {
        // Centered in a 440-pixel-high area but never placed above y 80.
        return Math.max(80, (440 - tagVariantModalHeight(tag)) / 2);
    }

    private int tagVariantModalChoiceX(int modalX, int index) {
        int col = index % 3;
        return modalX + 18 + col * 124;
    }

    private int tagVariantModalChoiceY(int modalY, int index) {
        int row = index / 3;
        return modalY + 50 + row * 34;
    }
    private static final int POKEMON_CHOICE_WIDTH = 186;
    private static final int POKEMON_CHOICE_HEIGHT = 64;
    private static final int MODAL_WIDTH = 614;
    private static final int MODAL_HEIGHT = 363;
    private static final int CONTROL_HEIGHT = 20;
    private static final int SHOWCASE_FILTER_GAP = 4;
    private static final int SHOWCASE_SORT_GAP = 4;

    private static final int TAG_PAGE_SIZE = 18;
    private static final int QUEST_BACK_WIDTH = 99;
    private static final int QUEST_BACK_SOURCE_HEIGHT = 52;

    private void renderShowcasePokemonModal(
            class_332 context,
            int mouseX,
            int mouseY,
            float delta
    ) {

        if (showcasePokemonModalSlot == null) {
            return;
        }

        int modalWidth = showcaseModalWidth();
        int modalHeight = showcaseModalHeight();
        int modalX = showcaseModalX();
        int modalY = showcaseModalY();

        List<TrainerHubPayload.PokemonChoiceEntry> choices = filteredShowcasePokemonChoices();
        int totalPages = showcasePokemonTotalPages(choices.size());

        // The page index is clamped on every frame because the filters, the search and the payload
        // can shrink the list after the page was chosen. totalPages is never below 1, so the upper
        // bound is never negative.
        showcasePokemonPage = Math.max(
                0,
                Math.min(showcasePokemonPage, totalPages - 1)
        );

        // Everything in the modal is drawn inside one pushed matrix, raised to z=520 so it covers
        // the hub underneath. The matching pop at the end of this method must stay paired with
        // this push.
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 520.0F);

        context.method_25294(
                modalX - 4,
                modalY - 6,
                modalX + modalWidth + 4,
                modalY + modalHeight + 5,
                0xEE303030
        );

        context.method_25294(
                modalX,
                modalY,
                modalX + modalWidth,
                modalY + 29,
                0xFF383838
        );

        // The last two arguments look like the source texture size, which is scaled down to fit
        // the modal area below the 29 pixel header strip.
        drawTexture(
                context,
                REWARDS_PAGE_PANEL,
                modalX,
                modalY + 29,
                modalWidth,
                modalHeight - 29,
                1228,
                668
        );

        boolean backHovered = isInside(
                mouseX,
                mouseY,
                modalX,
                modalY + 1,
                QUEST_BACK_WIDTH,
                26
        );

        drawTexture(
                context,
                backHovered
                        ? QUEST_BACK_HOVER
                        : QUEST_BACK,
                modalX,
                modalY + 1,
                QUEST_BACK_WIDTH,
                26,
                198,
                QUEST_BACK_SOURCE_HEIGHT
        );

        drawText(
                context,
                class_2561.method_43471(
                        "screen.ralrovio.trainer_hub.quest_back"
                ),
                modalX + 38,
                modalY + 9,
                0xFFFFFFFF,
                false
        );

        class_2561 modalTitle =
                class_2561.method_43470("Choisir un Pokémon");

        int titleX = modalX + QUEST_BACK_WIDTH + 10;

        drawText(
                context,
                modalTitle,
                titleX,
                modalY + 7,
                0xFFFFFFFF,
                false,
                1.38F
        );

        drawText(
                context,
                class_2561.method_43470("Équipe et PC"),
                titleX + scaledTextWidth(modalTitle, 1.38F) + 10,
                modalY + 10,
                0xFFCBCBCB,
                false
        );

        renderShowcaseSearchControls(
                context,
                modalX,
                modalY,
                mouseX,
                mouseY
        );

        // An empty payload and an empty filtered result are told apart here. The "no results"
        // message only appears when filters or search hid every entry.
        if (payload.pokemonChoices().isEmpty()) {

            drawCenteredFlat(
                    context,
                    class_2561.method_43470(
                            "Aucun Pokémon disponible"
                    ),
                    modalX + modalWidth / 2,
                    modalY + 150,
                    0xFFD6D6D6,
                    1.18F
            );

        } else if (choices.isEmpty()) {

            drawCenteredFlat(
                    context,
                    class_2561.method_43470("Aucun résultat"),
                    modalX + modalWidth / 2,
                    modalY + 190,
                    0xFFD6D6D6,
                    1.18F
            );

        } else {

            // At most 9 cards are drawn per page. This bound and showcasePokemonTotalPages must
            // use the same page size.
            int first =
                    showcasePokemonFirstIndex(choices.size());

            int end = Math.min(
                    choices.size(),
                    first + 9
            );

            String currentUuid =
                    currentShowcasePokemonUuid();

            for (int index = first; index < end; index++) {

                int localIndex = index - first;

                TrainerHubPayload.PokemonChoiceEntry choice =
                        choices.get(index);

                int buttonX =
                        showcaseChoiceX(modalX, localIndex);

                int buttonY =
                        showcaseChoiceY(modalY, localIndex);

                // A blank uuid means the slot is empty, so no card is marked as selected.
                boolean selected =
                        !currentUuid.isBlank()
                                && currentUuid.equals(
                                choice.pokemon().uuid()
                        );

                boolean hovered = isInside(
                        mouseX,
                        mouseY,
                        buttonX,
                        buttonY,
                        POKEMON_CHOICE_WIDTH,
                        POKEMON_CHOICE_HEIGHT
                );

                drawShowcaseChoice(
                        context,
                        choice,
                        buttonX,
                        buttonY,
                        selected,
                        hovered,
                        mouseX,
                        mouseY,
                        delta
                );
            }

            if (totalPages > 1) {

                drawCenteredFlat(
                        context,
                        class_2561.method_43470(
                                (showcasePokemonPage + 1)
                                        + "/"
                                        + totalPages
                        ),
                        modalX + modalWidth / 2,
                        modalY + modalHeight - 23,
                        0xFFD6D6D6
                );
            }
        }

        // The button row positions are repeated in handleShowcasePokemonModalClick and must match
        // it exactly.
        int buttonY =
                modalY + modalHeight - 31;

        int previousX =
                modalX + 18;

        int nextX =
                previousX + 58 + 8;

        int clearX =
                modalX + modalWidth - 80 - 18;

        drawShowcaseActionButton(
                context,
                previousX,
                buttonY,
                58,
                CONTROL_HEIGHT,
                class_2561.method_43471(
                        "screen.ralrovio.trainer_hub.previous"
                ),
                showcasePokemonPage > 0,
                isInside(
                        mouseX,
                        mouseY,
                        previousX,
                        buttonY,
                        58,
                        CONTROL_HEIGHT
                ),
                false
        );

        drawShowcaseActionButton(
                context,
                nextX,
                buttonY,
                58,
                CONTROL_HEIGHT,
                class_2561.method_43471(
                        "screen.ralrovio.trainer_hub.next"
                ),
                showcasePokemonPage < totalPages - 1,
                isInside(
                        mouseX,
                        mouseY,
                        nextX,
                        buttonY,
                        58,
                        CONTROL_HEIGHT
                ),
                false
        );

        drawShowcaseActionButton(
                context,
                clearX,
                buttonY,
                80,
                CONTROL_HEIGHT,
                class_2561.method_43470("Retirer"),
                !currentShowcasePokemonUuid().isBlank(),
                isInside(
                        mouseX,
                        mouseY,
                        clearX,
                        buttonY,
                        80,
                        CONTROL_HEIGHT
                ),
                true
        );

        context.method_51448().method_22909();
    }

    private void renderShowcaseSearchControls(
            class_332 context,
            int modalX,
            int modalY,
            int mouseX,
            int mouseY
    ) {
        int searchX = showcaseSearchX(modalX);
        int controlsY = showcaseControlsY(modalY);
        boolean searchHovered = isInside(mouseX, mouseY, searchX, controlsY, SHOWCASE_SEARCH_WIDTH, CONTROL_HEIGHT);

        drawInset(
                context,
                searchX,
                controlsY,
                SHOWCASE_SEARCH_WIDTH,
                CONTROL_HEIGHT,
                showcaseSearchFocused ? 0xFF686868 : (searchHovered ? 0xFF595959 : 0xFF494949)
        );
        String visibleSearch = showcaseSearchQuery.isBlank() ? "Rechercher..." : showcaseSearchQuery;
        int searchColor = showcaseSearchQuery.isBlank() ? 0xFF8E8E8E : 0xFFFFFFFF;
        // The text width is converted from visual pixels, allowing 18 for padding at scale 1.12,
        // so long queries are cut to fit the field.
        int maxSearchWidth = visualToTextWidth(SHOWCASE_SEARCH_WIDTH - 18, 1.12f);
        String trimmedSearch = field_22793.method_27523(visibleSearch, maxSearchWidth);

        drawText(context, class_2561.method_43470(trimmedSearch), searchX + 8, controlsY + 6, searchColor, false);

        if (showcaseSearchFocused) {
            // The caret goes after the trimmed text. With an empty query it sits at the start and
            // ignores the placeholder width.
            int cursorX = searchX + 8 + (showcaseSearchQuery.isBlank() ? 0 : scaledTextWidth(trimmedSearch));
            context.method_25294(
                    cursorX,
                    controlsY + 5,
                    cursorX + 1,
                    controlsY + CONTROL_HEIGHT - 5,
                    0xFFFFFFFF
            );
        }

        int filterX = showcaseFilterX(modalX);
        for (ShowcaseSourceFilter filter : ShowcaseSourceFilter.values()) {
            // Each button's x comes from its enum ordinal. Reordering the constants moves the
            // buttons, and the click handler uses the same formula, so both sides move together.
            int x = filterX + filter.ordinal() * (SHOWCASE_FILTER_BUTTON_WIDTH + SHOWCASE_FILTER_GAP);
            drawShowcaseToggleButton(
                    context,
                    x,
                    controlsY,
                    SHOWCASE_FILTER_BUTTON_WIDTH,
                    CONTROL_HEIGHT,
                    class_2561.method_43470(filter.label),
                    showcaseSourceFilter == filter,
                    isInside(mouseX, mouseY, x, controlsY, SHOWCASE_FILTER_BUTTON_WIDTH, CONTROL_HEIGHT)
            );
        }

        int sortX = showcaseSortX(modalX);
        for (ShowcaseSort sort : ShowcaseSort.values()) {
            int x = sortX + sort.ordinal() * (SHOWCASE_SORT_BUTTON_WIDTH + SHOWCASE_SORT_GAP);
            drawShowcaseToggleButton(
                    context,
                    x,
                    controlsY,
                    SHOWCASE_SORT_BUTTON_WIDTH,
                    CONTROL_HEIGHT,
                    class_2561.method_43470(sort.label),
                    showcaseSort == sort,
                    isInside(mouseX, mouseY, x, controlsY, SHOWCASE_SORT_BUTTON_WIDTH, CONTROL_HEIGHT)
            );
        }
    }

    private void drawShowcaseToggleButton(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            class_2561 label,
            boolean selected,
            boolean hovered
    ) {
        int fill = selected ? 0xFF767676 : (hovered ? 0xFF686868 : 0xFF525252);
        drawInset(context, x, y, width, height, fill);
        int color = selected || hovered ? 0xFFFFFFFF : 0xFFB8B8B8;
        drawText(context, label, x + (width - scaledTextWidth(label)) / 2, y + 6, color, false);
    }

    private void drawShowcaseActionButton(
            class_332 context,
            int x,
            int y,
            int width,
            int height,
            class_2561 label,
            boolean active,
            boolean hovered,
            boolean destructive
    ) {
        int fill;
        if (!active) {
            fill = 0xFF414141;
        } else if (destructive && hovered) {
            fill = 0xFF704646;
        } else if (hovered) {
            fill = 0xFF707070;
        } else {
            fill = 0xFF585858;
        }
        drawInset(context, x, y, width, height, fill);
        int color = active ? 0xFFFFFFFF : 0xFF8E8E8E;
        drawText(context, label, x + (width - scaledTextWidth(label)) / 2, y + 6, color, false);
    }

    private void drawShowcaseChoice(
            class_332 context,
            TrainerHubPayload.PokemonChoiceEntry choice,
            int x,
            int y,
            boolean selected,
            boolean hovered,
            int mouseX,
            int mouseY,
            float delta
    ) {
        int width = POKEMON_CHOICE_WIDTH;
        int height = POKEMON_CHOICE_HEIGHT;
        int fill = selected ? 0xFF707070 : (hovered ? 0xFF626262 : 0xFF505050);

        context.method_25294(
                x + 3,
                y + 4,
                x + width + 2,
                y + height + 2,
                0xAA242424
        );
        drawInset(
                context,
                x,
                y,
                width,
                height,
                fill
        );
        context.method_25294(
                x + 6,
                y + 6,
                x + 66,
                y + height - 6,
                selected ? 0xFF565656 : 0xFF414141
        );
        context.method_49601(
                x + 6,
                y + 6,
                60,
                52,
                selected ? 0xFFD0D0D0 : (hovered ? 0xFFA8A8A8 : 0xFF666666)
        );

        if (selected) {
            context.method_25294(
                    x + 2,
                    y + 2,
                    x + 5,
                    y + height - 2,
                    0xFFD8D8D8
            );
        } else if (hovered) {
            context.method_25294(
                    x + 2,
                    y + 2,
                    x + 5,
                    y + height - 2,
                    0xFFA8A8A8
            );
        }

        renderShowcaseChoicePokemon(
                context,
                choice.pokemon(),
                x + 16,
                y + 11,
                mouseX,
                mouseY,
                delta
        );
        drawPokemonBallIcon(context, choice.pokemon(), x + 5, y + 3);

        class_2561 gender = genderText(choice.pokemon());
        int contentX = x + 74;
        // The name gets 98 pixels minus the width of the gender symbol, but never less than 42.
        int genderWidth = gender.getString().isBlank() ? 0 : scaledTextWidth(gender) + 2;
        int maxNameWidth = Math.max(42, 98 - genderWidth);
        class_2561 name = class_2561.method_43470(
                field_22793.method_27523(pokemonName(choice.pokemon()), maxNameWidth)
        );

        drawText(context, name, contentX, y + 10, 0xFFFFFFFF, false);
        if (!gender.getString().isBlank()) {
            drawText(
                    context,
                    gender,
                    contentX + scaledTextWidth(name) + 2,
                    y + 10,
                    genderColor(choice.pokemon()),
                    false
            );
        }
        String source = field_22793.method_27523(choice.source(), 90);
        drawText(context, class_2561.method_43470(source), contentX, y + 29, 0xFFD0D0D0, false);

        class_2561 level = class_2561.method_43469("screen.ralrovio.trainer_hub.short_level", choice.pokemon().level());
        drawText(
                context,
                level,
                x + width - scaledTextWidth(level) - 10,
                y + 43,
                0xFFFFE55E,
                false
        );
    }

    private void renderShowcaseChoicePokemon(
            class_332 context,
            TrainerHubPayload.PokemonEntry pokemon,
            int x,
            int y,
            int mouseX,
            int mouseY,
            float delta
    ) {
        // A null entry or a blank species draws no model, and the rest of the card is drawn as
        // usual.
        if (pokemon == null || pokemon.speciesId().isBlank())
            return;

        int screenModelX = screenX(x);
        int screenModelY = screenY(y);
        int screenModelSize = screenW(42);

        ModelWidget widget = pokemonWidget(pokemon, screenModelX, screenModelY, screenModelSize);

        if (widget == null)
            return;

        // A failure while rendering the model is swallowed so one bad entry cannot break the whole
        // screen. The finally block always pops the matrix pushed just above.
        try {
            context.method_51448().method_22903();

            // The model is rendered in raw screen pixels, so undo the GUI scale and offset first
            float inverseScale = (float) (1.0 / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0f);
            context.method_51448().method_46416(-guiX(), -guiY(), 0.0f);

            // This raises the model above the modal's z=520 layer so it is drawn over the card.
            context.method_51448().method_46416(0.0f, 0.0f, 540.0f);

            widget.getRotationVector().set(12.0f, 325.0f, 0.0f);

            widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
        } catch (RuntimeException ignored) {
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * While the modal is open, every click is consumed, even one that hits nothing, so clicks
     * never reach the hub below. A click outside the modal's bounds closes it.
     */
    private boolean handleShowcasePokemonModalClick(int mouseX, int mouseY) {
        if (showcasePokemonModalSlot == null) {
            return false;
        }

        int slot = showcasePokemonModalSlot;

        int modalX = showcaseModalX();
        int modalY = showcaseModalY();
        int modalWidth = showcaseModalWidth();
        int modalHeight = showcaseModalHeight();

        if (!isInside(mouseX, mouseY, modalX, modalY, modalWidth, modalHeight)) {
            TrainerGuiSounds.play("showcase.back");
            showcasePokemonModalSlot = null;
            showcaseSearchFocused = false;
            return true;
        }

        if (isInside(mouseX, mouseY, modalX, modalY + 1, QUEST_BACK_WIDTH, 26)) {
            TrainerGuiSounds.play("showcase.back");
            showcasePokemonModalSlot = null;
            showcaseSearchFocused = false;
            return true;
        }

        int controlsY = showcaseControlsY(modalY);
        int searchX = showcaseSearchX(modalX);
        if (isInside(mouseX, mouseY, searchX, controlsY, SHOWCASE_SEARCH_WIDTH, CONTROL_HEIGHT)) {
            showcaseSearchFocused = true;
            return true;
        }
        // Any click outside the search field drops keyboard focus before the remaining controls
        // are checked.
        showcaseSearchFocused = false;

        int filterX = showcaseFilterX(modalX);
        for (ShowcaseSourceFilter filter : ShowcaseSourceFilter.values()) {
            int x = filterX + filter.ordinal() * (SHOWCASE_FILTER_BUTTON_WIDTH + SHOWCASE_FILTER_GAP);
            if (isInside(mouseX, mouseY, x, controlsY, SHOWCASE_FILTER_BUTTON_WIDTH, CONTROL_HEIGHT)) {
                TrainerGuiSounds.play("showcase.filter");
                showcaseSourceFilter = filter;
                // Changing the filter or the sort resets to page 0, because the old page may no
                // longer exist.
                resetShowcasePokemonPage();
                return true;
            }
        }

        int sortX = showcaseSortX(modalX);
        for (ShowcaseSort sort : ShowcaseSort.values()) {
            int x = sortX + sort.ordinal() * (SHOWCASE_SORT_BUTTON_WIDTH + SHOWCASE_SORT_GAP);
            if (isInside(mouseX, mouseY, x, controlsY, SHOWCASE_SORT_BUTTON_WIDTH, CONTROL_HEIGHT)) {
                TrainerGuiSounds.play("showcase.sort");
                showcaseSort = sort;
                resetShowcasePokemonPage();
                return true;
            }
        }

        // The list is rebuilt with the same filter and sort that the render used, so index maps to
        // the card the player saw.
        List<TrainerHubPayload.PokemonChoiceEntry> choices =
                filteredShowcasePokemonChoices();

        int first =
                showcasePokemonFirstIndex(choices.size());

        int end = Math.min(
                choices.size(),
                first + 9
        );

        for (int index = first; index < end; index++) {
            int localIndex =
                    index - first;

            int buttonX =
                    showcaseChoiceX(modalX, localIndex);

            int buttonY =
                    showcaseChoiceY(modalY, localIndex);

            if (isInside(
                    mouseX,
                    mouseY,
                    buttonX,
                    buttonY,
                    POKEMON_CHOICE_WIDTH,
                    POKEMON_CHOICE_HEIGHT
            )) {

                TrainerGuiSounds.play("showcase.select");

                // The slot is captured before the modal state is cleared below. An empty uuid in
                // the clear branch asks the server to empty the slot.
                ClientPlayNetworking.send(
                        new TrainerShowcasePokemonPayload(
                                slot,
                                choices.get(index)
                                        .pokemon()
                                        .uuid()
                        )
                );

                showcasePokemonModalSlot = null;
                showcaseSearchFocused = false;

                return true;
            }
        }

        int buttonY =
                modalY + modalHeight - 31;

        int previousX =
                modalX + 18;

        int nextX =
                previousX + 58 + 8;

        int clearX =
                modalX + modalWidth - 80 - 18;

        int totalPages =
                showcasePokemonTotalPages(choices.size());

        // Disabled buttons ignore clicks: the page must be inside the valid range before moving.
        if (isInside(
                mouseX,
                mouseY,
                previousX,
                buttonY,
                58,
                CONTROL_HEIGHT
        )
                && showcasePokemonPage > 0) {

            TrainerGuiSounds.play(
                    "showcase.previous"
            );

            showcasePokemonPage--;
            return true;
        }

        if (isInside(
                mouseX,
                mouseY,
                nextX,
                buttonY,
                58,
                CONTROL_HEIGHT
        )
                && showcasePokemonPage < totalPages - 1) {

            TrainerGuiSounds.play(
                    "showcase.next"
            );

            showcasePokemonPage++;
            return true;
        }

        if (isInside(
                mouseX,
                mouseY,
                clearX,
                buttonY,
                80,
                CONTROL_HEIGHT
        )
                && !currentShowcasePokemonUuid().isBlank()) {

            TrainerGuiSounds.play(
                    "showcase.clear"
            );

            ClientPlayNetworking.send(
                    new TrainerShowcasePokemonPayload(
                            slot,
                            ""
                    )
            );

            showcasePokemonModalSlot = null;
            showcaseSearchFocused = false;
            return true;
        }

        return true;
    }

    private String currentShowcasePokemonUuid() {
        if (showcasePokemonModalSlot == null) {
            return "";
        }

        TrainerHubPayload.PokemonEntry pokemon =
                showcasePokemon(showcasePokemonModalSlot);

        return pokemon == null
                ? ""
                : pokemon.uuid();
    }

    private List<TrainerHubPayload.PokemonChoiceEntry> filteredShowcasePokemonChoices() {
        String query = normalizeShowcaseSearch(showcaseSearchQuery);
        List<TrainerHubPayload.PokemonChoiceEntry> result = new ArrayList<>();
        for (TrainerHubPayload.PokemonChoiceEntry choice : payload.pokemonChoices()) {
            if (!showcaseSourceMatches(choice) || !showcaseSearchMatches(choice, query)) {
                continue;
            }
            result.add(choice);
        }
        result.sort(this::compareShowcaseChoices);
        return result;
    }

    /**
     * Matching is done on the free-text source label, lowercased and trimmed. PARTY accepts labels
     * that begin with "equipe" or "team", and PC accepts any label that contains "pc".
     */
    private boolean showcaseSourceMatches(TrainerHubPayload.PokemonChoiceEntry choice) {
        String source = normalizeShowcaseSearch(choice.source());
        return switch (showcaseSourceFilter) {
            case ALL -> true;
            case PARTY -> source.startsWith("equipe") || source.startsWith("team");
            case PC -> source.contains("pc");
        };
    }

    /**
     * A blank query matches everything. Otherwise a substring of any field counts, including the
     * level as decimal digits, so a query of "5" matches levels 5, 15 and 50.
     */
    private boolean showcaseSearchMatches(TrainerHubPayload.PokemonChoiceEntry choice, String query) {
        if (query.isBlank()) {
            return true;
        }
        TrainerHubPayload.PokemonEntry pokemon = choice.pokemon();
        return normalizeShowcaseSearch(pokemonName(pokemon)).contains(query)
                || normalizeShowcaseSearch(pokemon.displayName()).contains(query)
                || normalizeShowcaseSearch(pokemon.speciesId()).contains(query)
                || normalizeShowcaseSearch(choice.source()).contains(query)
                || Integer.toString(pokemon.level()).contains(query);
    }

    /**
     * Sorting first uses the chosen key, then the normalized name, then the uuid. The order is
     * total and stays the same from frame to frame, so pages do not reshuffle between renders when
     * two entries share a name or level.
     */
    private int compareShowcaseChoices(TrainerHubPayload.PokemonChoiceEntry left, TrainerHubPayload.PokemonChoiceEntry right) {
        int compared = switch (showcaseSort) {
            case NAME -> normalizeShowcaseSearch(pokemonName(left.pokemon()))
                    .compareTo(normalizeShowcaseSearch(pokemonName(right.pokemon())));
            // The arguments are swapped here to get a descending order, so a level 50 entry comes
            // before a level 5 entry.
            case LEVEL_DESC -> Integer.compare(right.pokemon().level(), left.pokemon().level());
            case LEVEL_ASC -> Integer.compare(left.pokemon().level(), right.pokemon().level());
        };
        if (compared != 0) {
            return compared;
        }
        compared = normalizeShowcaseSearch(pokemonName(left.pokemon()))
                .compareTo(normalizeShowcaseSearch(pokemonName(right.pokemon())));
        if (compared != 0) {
            return compared;
        }
        return left.pokemon().uuid().compareTo(right.pokemon().uuid());
    }

    /**
     * A null value becomes an empty string, which the callers rely on. Locale.ROOT keeps
     * lowercasing independent of the player's locale.
     */
    private String normalizeShowcaseSearch(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private void resetShowcasePokemonPage() {
        showcasePokemonPage = 0;
    }

    /**
     * Ceiling division by the page size of 9 with a floor of one page, so an empty list still
     * counts as page 1 of 1. For example, 0 choices gives 1 page, 9 gives 1, 10 gives 2 and 19
     * gives 3.
     */
    private int showcasePokemonTotalPages(int choiceCount) {
        return Math.max(
                1,
                (choiceCount + 9 - 1) / 9
        );
    }

    /**
     * Capped at choiceCount so a page index left over from a larger list never starts past the
     * end. With 4 choices and page 2, this returns 4 and the visible range is empty instead of out
     * of bounds.
     */
    private int showcasePokemonFirstIndex(int choiceCount) {
        return Math.min(
                choiceCount,
                showcasePokemonPage * 9
        );
    }

    private int showcaseModalWidth() {
        return MODAL_WIDTH;
    }

    private int showcaseModalHeight() {
        return MODAL_HEIGHT;
    }

    private int showcaseModalX() {
        return 88;
    }

    private int showcaseModalY() {
        return 50;
    }

    /**
     * Lays the 9 visible cards out in a 3x3 grid, filled row by row. Columns are 194 pixels apart,
     * which is the card width of 186 plus an 8 pixel gap, so localIndex 4 lands in column 1, row
     * 1.
     */
    private int showcaseChoiceX(int modalX, int index) {
        int col = index % 3;
        return modalX + 16 + col * 194;
    }

    /**
     * Rows are 72 pixels apart, which is the card height of 64 plus 8. The first row starts 90
     * below the modal top, under the search and filter controls at +40.
     */
    private int showcaseChoiceY(int modalY, int index) {
        int row = index / 3;
        return modalY + 90 + row * 72;
    }

    private int showcaseControlsY(int modalY) {
        return modalY + 40;
    }

    private int showcaseSearchX(int modalX) {
        return modalX + 16;
    }

    private int showcaseFilterX(int modalX) {
        return showcaseSearchX(modalX) + SHOWCASE_SEARCH_WIDTH + 10;
    }

    /**
     * The sort buttons start after every source filter button plus a 10 pixel gap. The offset is
     * derived from values().length, so adding a filter shifts the sort buttons instead of
     * overlapping them.
     */
    private int showcaseSortX(int modalX) {
        return showcaseFilterX(modalX)
                + ShowcaseSourceFilter.values().length * (SHOWCASE_FILTER_BUTTON_WIDTH + SHOWCASE_FILTER_GAP)
                + 10;
    }

    private int tagColumnWidth(int width) {
        // Three columns share the width left over after 16 pixels of gutter.
        return (width - 16) / 3;
    }

    private int tagTotalPages() {
        return Math.max(1, (payload.tags().size() + TAG_PAGE_SIZE - 1) / TAG_PAGE_SIZE);
    }

    /**
     * The result is stored in the static rememberedTagPage so the tag page survives when this
     * screen is reopened.
     */
    private void clampTagPage() {
        tagPage = Math.max(0, Math.min(tagPage, tagTotalPages() - 1));
        rememberedTagPage = tagPage;
    }

    private int tagFirstIndex() {
        return Math.min(payload.tags().size(), tagPage * TAG_PAGE_SIZE);
    }

    private int tagVisibleEnd() {
        return Math.min(payload.tags().size(), tagFirstIndex() + TAG_PAGE_SIZE);
    }

    private void renderProfileActions(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, isInside(mouseX, mouseY, 88, 254, 202, 51) ? ACTION_XP_HOVER : ACTION_XP, 88, 254, 202, 51, 403, 101);
        drawTexture(context, isInside(mouseX, mouseY, 295, 254, 202, 51) ? ACTION_REWARDS_HOVER : ACTION_REWARDS, 295, 254, 202, 51, 403, 101);
        drawTexture(context, isInside(mouseX, mouseY, 501, 254, 202, 51) ? ACTION_QUEST_HOVER : ACTION_QUEST, 501, 254, 202, 51, 403, 101);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.average_xp"), 189, 276, -1, 1.4F);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.rewards"), 396, 276, -1, 1.4F);
        drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.tab.quests"), 602, 276, -1, 1.4F);
        registerDynamicNewFeatureControl("profile.experience_sources", class_2561.method_43471("screen.ralrovio.trainer_hub.average_xp"), 88, 254, 202, 51, true);
        registerDynamicNewFeatureControl("profile.rewards", class_2561.method_43471("screen.ralrovio.trainer_hub.rewards"), 295, 254, 202, 51, true);
    }

    private void renderTrainerLevelPanel(class_332 context, int panelY, boolean showRewards) {
        drawTexture(context, XP_PANEL, 88, panelY, 614, 104, 1228, 208);
        drawProfileText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.level_panel"), 98, panelY + 12, -1, 1.43F);

        int barX = 142;
        int barY = panelY + 40;
        int barWidth = 508;
        int barHeight = 32;
        drawTexture(context, XP_BAR_DEFAULT, barX, barY, barWidth, barHeight, 1015, 64);

        // The fraction from trainerLevelProgress is already clamped to 0..1, and the clamp keeps
        // rounding inside 0..barWidth. Example: progress 0.5 on a 508 px bar gives 254 px of fill.
        int progressWidth = Math.max(0, Math.min(barWidth, (int) Math.round(barWidth * trainerLevelProgress())));
        if (progressWidth > 0) {
            // The fill is built from a 2 px start cap, a stretched middle and a 2 px end cap. With
            // a width of 1 or 2, only a clipped start cap is drawn.
            drawTexture(context, XP_START, barX, barY, Math.min(2, progressWidth), barHeight, 4, 64);
            // The middle only exists once both caps fit. Example: a width of 10 gives 2 + 6 + 2.
            if (progressWidth > 4) {
                drawTexture(context, XP_MIDDLE, barX + 2, barY, progressWidth - 4, barHeight, 167, 64);
            }
            // A width of 3 or 4 draws the end cap right after a partial start with no middle. The
            // end cap then overlaps the start by up to 1 px.
            if (progressWidth > 2) {
                drawTexture(context, XP_END, barX + progressWidth - 2, barY, 2, barHeight, 4, 64);
            }
        }

        // Levels below 1 from the payload are shown as 1, so the left badge never reads 0 or a
        // negative number.
        int currentLevel = Math.max(1, payload.level());
        // A nextLevelExperience of zero or less marks max level. Both badges then show the same
        // level instead of currentLevel + 1.
        int nextLevel = payload.nextLevelExperience() <= 0L ? currentLevel : currentLevel + 1;
        // This centres the 35 px badge on the 32 px bar, then lifts it 1 px. Example: (32 - 35) /
        // 2 is -1 in integer division, so the badge sits 2 px above barY.
        int badgeY = barY + (barHeight - 35) / 2 - 1;
        // The badge sits 44 px wide plus a 5 px gap to the left of the bar. The next-level badge
        // mirrors it 5 px past the right end.
        drawLevelBadge(context, currentLevel, barX - 44 - 5, badgeY);
        drawLevelBadge(context, nextLevel, barX + barWidth + 5, badgeY);

        if (!showRewards) {
            return;
        }

        int rewardsX = 104;
        int rewardsY = panelY + 76;
        int rewardsWidth = 606;
        int rewardsSlotsX = 554;
        int rewardsSlotsY = panelY + 78;

        drawTexture(context, REWARDS_BACKGROUND, rewardsX, rewardsY, rewardsWidth, 36, 1212, 72);
        drawRewardsExperience(context, 172, panelY + 99);
        // Reward slots and the next-reward line only appear while a further level exists. At max
        // level, drawRewardsExperience shows the max-level text instead.
        if (payload.nextLevelExperience() > 0L) {
            drawTexture(context, REWARDS_SLOTS, rewardsSlotsX, rewardsSlotsY, 154, 36, 308, 72);
            class_2561 nextRewardLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.reward_next");
            int rewardIconX = rewardsSlotsX + 118;
            // The label is right-aligned 8 px before the reward icon. It is never pushed left of
            // the panel's inner edge, even when the translated text is long.
            int nextRewardX = Math.max(rewardsX + 8, rewardIconX - scaledTextWidth(nextRewardLabel) - 8);
            drawTextWithShadow(context, nextRewardLabel, nextRewardX, panelY + 99, -1);
            TrainerHubPayload.LevelRewardEntry nextReward = nextLevelRewardEntry();
            if (nextReward != null && !nextReward.visualsRewards().isEmpty()) {
                // Only the first visual of the next level's rewards is shown. An entry with no
                // visuals shows the label alone.
                renderSingleRewardVisual(context, nextReward.visualsRewards().getFirst(), 678, 395);
            }
        }
    }

    private void drawRewardsExperience(class_332 context, int x, int y) {
        // This uses the same max-level rule as the badges and the progress bar: a
        // nextLevelExperience of zero or less.
        if (payload.nextLevelExperience() <= 0L) {
            drawTextWithShadow(context, class_2561.method_43471("screen.ralrovio.trainer_hub.max_level"), x, y, -3803547);
            return;
        }
        String current = String.valueOf(payload.experience());
        String suffix = " / " + payload.nextLevelExperience() + " exp";
        drawTextWithShadow(context, class_2561.method_43470(current), x, y, -3803547);
        // The suffix starts where the coloured current value ends, so the two read as one line in
        // two colours.
        drawTextWithShadow(context, class_2561.method_43470(suffix), x + scaledTextWidth(current), y, -1);
    }

    private double trainerLevelProgress() {
        // At max level the bar is drawn full.
        if (payload.nextLevelExperience() <= 0L) {
            return 1.0D;
        }
        // The span is floored at 1 so that equal or inverted thresholds never divide by zero.
        // Example: experience 150, current level at 100, next at 300 gives 50 / 200 = 0.25.
        long span = Math.max(1L, payload.nextLevelExperience() - payload.currentLevelExperience());
        // Experience below the current threshold clamps to 0, and experience above the next
        // threshold clamps to 1.
        return Math.min(1.0D, Math.max(0.0D, (double) (payload.experience() - payload.currentLevelExperience()) / span));
    }

    private void renderSkills(class_332 context, int mouseX, int mouseY) {
        TrainerHubPayload.SkillEntry selected = selectedSkill();
        // A selected id that no longer matches any skill in the payload drops back to the category
        // list. This method therefore relies on selectedSkillId never being null.
        if (!selectedSkillId.isBlank() && selected == null) {
            closeSkillDetail();
        }
        if (selected == null) {
            renderSkillCategories(context, mouseX, mouseY);
        } else {
            renderSkillDetail(context, selected, mouseX, mouseY);
        }
    }

    private void renderSkillCategories(class_332 context, int mouseX, int mouseY) {
        drawTexture(context, TALENT_CATEGORY_PANEL, 88, 75, 606, 334, 1211, 668);
        renderTalentCategoryStats(context);

        List<SkillCategoryView> categories = skillCategories();
        if (categories.isEmpty()) {
            drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.no_skills"), 391, 226, -4671304, 1.18F);
            return;
        }

        // The scroll is re-clamped every frame because the content height can change when the
        // payload changes. Without this, a stale offset could scroll past the end.
        skillCategoryScroll = clamp(skillCategoryScroll, 0, skillCategoryMaxScroll());
        // Content starts 4 px below the top of the scissor, at 80, and moves up by the scroll
        // offset.
        int cursorY = 84 - skillCategoryScroll;
        enableLocalScissor(context, 94, 80, 592, 326);
        for (SkillCategoryView category : categories) {
            drawText(context, class_2561.method_43470(category.name()), 98, cursorY + 2, -1710619, false, 1.65F);
            // 24 px is reserved for each category title before its cards.
            cursorY += 24;

            for (int index = 0; index < category.skills().size(); index++) {
                // Cards are laid out two per row. Each column is 297 px wide and each row is 60 px
                // tall, for a 54 px card plus a 6 px gap.
                int column = index % 2;
                int row = index / 2;
                int cardX = 98 + column * 297;
                int cardY = cursorY + row * 60;
                // Skip cards outside the visible viewport
                if (cardY + 54 < 80 || cardY > 406) {
                    continue;
                }
                TrainerHubPayload.SkillEntry skill = category.skills().get(index);
                boolean hovered = isInside(mouseX, mouseY, cardX, cardY, 287, 54);
                renderSkillCategoryCard(context, skill, cardX, cardY, hovered);
            }

            // The row count rounds up, so 3 skills take 2 rows and 0 skills take none. This height
            // must match skillCategoryContentHeight, or the scrollbar and clamp will disagree with
            // the drawing.
            int rows = (category.skills().size() + 1) / 2;
            cursorY += rows * 60 + 8;
        }
        // This ends the scissor opened above. The scrollbar is drawn outside the clip.
        context.method_44380();

        if (skillCategoryMaxScroll() > 0) {
            drawTalentScrollbar(context, skillCategoryScroll, skillCategoryMaxScroll(), 326, skillCategoryContentHeight());
        }
    }

    private void renderTalentCategoryStats(class_332 context) {
        context.method_25294(88, 74, 248, 75, -12763843);
        context.method_25294(255, 74, 461, 75, -12763843);
        context.method_25294(618, 74, 702, 75, -12763843);

        class_2561 trainerLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_trainer_level");
        class_2561 trainerLevel = class_2561.method_43470(String.valueOf(payload.level()));
        // Shrink both parts proportionally when they do not fit the column
        float trainerFit = Math.min(1.0F, 142.0F / (scaledTextWidth(trainerLabel, 1.35F) + scaledTextWidth(trainerLevel, 1.43F)));
        float trainerLabelScale = 1.35F * trainerFit;
        float trainerValueScale = 1.43F * trainerFit;
        // The centring width is measured at the fitted scales plus the 4 px gap, so the group
        // stays centred in the 160 px column.
        int trainerWidth = scaledTextWidth(trainerLabel, trainerLabelScale) + 4 + scaledTextWidth(trainerLevel, trainerValueScale);
        int trainerX = 88 + (160 - trainerWidth) / 2;
        drawText(context, trainerLabel, trainerX, 57, -2171170, false, trainerLabelScale);
        drawText(context, trainerLevel, trainerX + scaledTextWidth(trainerLabel, trainerLabelScale) + 4, 57, -3803547, false, trainerValueScale);

        // A skill counts as unlocked once it has at least one level, whatever its required trainer
        // level is.
        int unlocked = (int) payload.skills().stream().filter(skill -> skill.level() > 0).count();
        class_2561 unlockedLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_unlocked");
        class_2561 unlockedCount = class_2561.method_43470(unlocked + " / " + payload.skills().size());
        class_2561 unlockedSuffix = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_count_suffix");
        // The same fit rule applies here over a 186 px budget inside the 206 px column.
        float unlockedFit = Math.min(1.0F, 186.0F / (scaledTextWidth(unlockedLabel, 1.35F)
                + scaledTextWidth(unlockedCount, 1.43F) + scaledTextWidth(unlockedSuffix, 1.35F)));
        float unlockedLabelScale = 1.35F * unlockedFit;
        float unlockedValueScale = 1.43F * unlockedFit;
        int unlockedWidth = scaledTextWidth(unlockedLabel, unlockedLabelScale) + 8
                + scaledTextWidth(unlockedCount, unlockedValueScale) + 4
                + scaledTextWidth(unlockedSuffix, unlockedLabelScale);
        int unlockedX = 255 + (206 - unlockedWidth) / 2;
        drawText(context, unlockedLabel, unlockedX, 57, -2171170, false, unlockedLabelScale);
        int countX = unlockedX + scaledTextWidth(unlockedLabel, unlockedLabelScale) + 8;
        drawText(context, unlockedCount, countX, 57, -3803547, false, unlockedValueScale);
        drawText(context, unlockedSuffix, countX + scaledTextWidth(unlockedCount, unlockedValueScale) + 4, 57, -1907998, false, unlockedLabelScale);

        renderTalentPoints(context, 57);
        renderTalentReset(context);
    }

    /**
     * The talent reset sits between the unlocked count and the points, with its price. It can be
     * used once the cooldown is over; its tooltip is the server's hover for either state.
     */
    private void renderTalentReset(class_332 context) {
        boolean ready = payload.talentResetRemainingMillis() <= 0L;
        drawInset(context, 468, 50, 143, 22, ready && isInside(renderMouseX, renderMouseY, 468, 48, 143, 26) ? 0xFF4A4A4A : 0xFF2E2E2E);
        class_2561 label = talentResetArmed ? class_2561.method_43471("screen.ralrovio.trainer_hub.talent_reset_confirm")
                : class_2561.method_43469("screen.ralrovio.trainer_hub.talent_reset", tagText(payload.talentResetPriceText()));
        drawCenteredFlat(context, label, 539, 57, ready ? 0xFFFFFFFF : 0xFF929292, fitTextScale(label, 135, 1.12F));
    }

    private void renderTalentPoints(class_332 context, int y) {
        class_2561 points = class_2561.method_43470(String.valueOf(payload.skillPoints()));
        class_2561 pointsLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_points");
        // The points value and label share a 58 px budget. The 14 px icon slot is added on top of
        // that when centring in the 84 px column.
        float pointsFit = Math.min(1.0F, 58.0F / (scaledTextWidth(points, 1.43F) + scaledTextWidth(pointsLabel, 1.35F)));
        float pointsValueScale = 1.43F * pointsFit;
        float pointsLabelScale = 1.35F * pointsFit;
        int pointsWidth = 14 + scaledTextWidth(points, pointsValueScale) + 4 + scaledTextWidth(pointsLabel, pointsLabelScale);
        int pointsX = 618 + (84 - pointsWidth) / 2;
        drawTexture(context, TALENT_POINT, pointsX, y, 10, 10, 21, 21);
        int valueX = pointsX + 14;
        drawText(context, points, valueX, y, -14040, false, pointsValueScale);
        drawText(context, pointsLabel, valueX + scaledTextWidth(points, pointsValueScale) + 4, y, -2171170, false, pointsLabelScale);
    }

    private void renderSkillCategoryCard(class_332 context, TrainerHubPayload.SkillEntry skill, int x, int y, boolean hovered) {
        // A locked state here depends only on the trainer level against the skill's requirement,
        // not on the skill's own level.
        boolean locked = payload.level() < skill.requiredLevel();
        // A card counts as completed only when the skill is unlocked and at its max level. A
        // locked skill always shows the lock frame.
        boolean completed = !locked && skill.level() >= skill.maxLevel();
        class_2960 texture = locked
                ? hovered ? TALENT_CATEGORY_CARD_LOCKED_HOVER : TALENT_CATEGORY_CARD_LOCKED
                : completed
                ? TALENT_CATEGORY_CARD_FULL
                : hovered ? TALENT_CATEGORY_CARD_HOVER : TALENT_CATEGORY_CARD;
        // Hovered and full frames are 2 px larger on every side, so they are drawn offset by -2 to
        // stay aligned with the plain frame.
        if (!hovered && !completed) {
            // The plain and locked frame textures differ by 1 px in source width, 574 against 573.
            drawTexture(context, texture, x, y, 287, 54, locked ? 574 : 573, 108);
        } else {
            drawTexture(context, texture, x - 2, y - 2, 291, 58, 581, 116);
        }
        renderSkillIcon(context, skill, x + 10, y + 7, locked ? 0.55F : 1.0F);
        drawText(context, class_2561.method_43470(trimVisualText(skill.name(), 220, 1.32F)),
                x + 46, y + 14, locked ? -6645094 : -1, false, 1.32F);

        renderSkillProgress(context, skill, x + 11, y + 42, locked);
        // The cost is hidden once the skill is at its max level.
        if (skill.level() < skill.maxLevel()) {
            renderTalentCost(context, skill.nextCost(), x + 247, y + 42, locked ? -8030932 : -14040);
        }

        if (locked) {
            drawTexture(context, TALENT_LOCK_BACKGROUND, x + 81, y + 17, 132, 22, 263, 44);
            drawTexture(context, TALENT_LOCK_ICON, x + 89, y + 23, 8, 10, 16, 20);
            class_2561 prefix = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_unlockable");
            drawText(context, prefix, x + 89 + 12, y + 24, -3092272, false, 0.82F);
            drawText(context, class_2561.method_43469("screen.ralrovio.trainer_hub.talent_required_level", skill.requiredLevel()),
                    x + 89 + 12 + scaledTextWidth(prefix, 0.82F) + 3, y + 24, -46261, false, 0.82F);
        }
    }

    private void renderSkillDetail(class_332 context, TrainerHubPayload.SkillEntry skill, int mouseX, int mouseY) {
        // This draws a 91x32 region of the page background from source offset (1228, 84) of a
        // 1480x872 texture, at half the source size.
        context.method_25293(TALENT_CATEGORY_PAGE_BACKGROUND, 614, 46, 91, 32, 1228.0F, 84.0F, 182, 64, 1480, 872);
        drawTexture(context, TALENT_DETAIL_PANEL, 88, 75, 614, 332, 1228, 664);
        renderTalentPoints(context, 57);

        boolean backHovered = isInside(mouseX, mouseY, 88, 48, 99, 26);
        drawTexture(context, backHovered ? QUEST_BACK_HOVER : QUEST_BACK, 88, 48, 99, 26, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 56, -1, false);

        boolean completed = skill.level() >= skill.maxLevel();
        // The full frame is the 2 px larger variant, so its position and size shift to keep the
        // card aligned.
        drawTexture(context, completed ? TALENT_CATEGORY_CARD_FULL : TALENT_DETAIL_CARD,
                completed ? 94 : 96, completed ? 80 : 82, completed ? 291 : 287, completed ? 58 : 54,
                completed ? 581 : 573, completed ? 116 : 108);
        renderSkillIcon(context, skill, 106, 89, 1.0F);
        drawText(context, class_2561.method_43470(trimVisualText(skill.name(), 220, 1.32F)),
                142, 98, -1, false, 1.32F);
        renderSkillProgress(context, skill, 107, 124, false);

        boolean upgradeAvailable = skill.canUpgrade();
        // Hover is only tracked when an upgrade is possible, so a disabled button never shows the
        // hover texture.
        boolean upgradeHovered = upgradeAvailable && isInside(mouseX, mouseY, 392, 82, 302, 51);
        drawTexture(context, upgradeHovered ? TALENT_DETAIL_UPGRADE_HOVER : TALENT_DETAIL_UPGRADE,
                392, 82, 302, 51, 604, 101);
        renderSkillUpgradeLabel(context, skill, upgradeAvailable);
        if (!upgradeAvailable) {
            // A translucent black overlay dims the button when no upgrade is available.
            context.method_25294(394, 84, 692, 131, 0x66000000);
        }

        // The scroll is clamped every frame against this skill's level list.
        skillDetailScroll = clamp(skillDetailScroll, 0, skillDetailMaxScroll(skill));
        enableLocalScissor(context, 94, 144, 592, 262);
        for (int index = 0; index < skill.levels().size(); index++) {
            TrainerHubPayload.SkillLevelEntry level = skill.levels().get(index);
            // Each level row takes 61 px, and rows start 3 px below the scissor top at 144.
            int rowY = 147 + index * 61 - skillDetailScroll;
            if (rowY + 57 < 144 || rowY > 406) {
                continue;
            }
            renderSkillEvolution(context, skill, level, rowY);
        }
        context.method_44380();

        if (skillDetailMaxScroll(skill) > 0) {
            drawTalentScrollbar(context, skillDetailScroll, skillDetailMaxScroll(skill), 262, skillDetailContentHeight(skill));
        }
    }

    private void renderSkillUpgradeLabel(class_332 context, TrainerHubPayload.SkillEntry skill, boolean available) {
        int color = available ? -1 : -3092272;
        // Max level is checked before the level requirement, so a maxed skill shows the maximum
        // text even if the trainer level has since dropped.
        if (skill.level() >= skill.maxLevel()) {
            drawCenteredFlat(context, class_2561.method_43471("screen.ralrovio.trainer_hub.talent_maximum"), 543, 102, -1, 1.25F);
            return;
        }
        if (payload.level() < skill.requiredLevel()) {
            drawCenteredFlat(context, class_2561.method_43469("screen.ralrovio.trainer_hub.talent_level_required", skill.requiredLevel()),
                    543, 102, color, 1.15F);
            return;
        }

        class_2561 label = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_upgrade");
        class_2561 cost = class_2561.method_43470(String.valueOf(skill.nextCost()));
        int totalWidth = scaledTextWidth(label, 1.25F) + 12 + scaledTextWidth(cost, 1.25F);
        int startX = 392 + (302 - totalWidth) / 2;
        drawText(context, label, startX, 101, color, false, 1.25F);
        // The point icon sits 4 px after the label. The cost text starts 12 px after the icon's x,
        // which fills the 12 px reserved in totalWidth.
        int pointX = startX + scaledTextWidth(label, 1.25F) + 4;
        drawTexture(context, TALENT_POINT, pointX, 101, 10, 10, 21, 21);
        drawText(context, cost, pointX + 12, 101, available ? -1 : -3092272, false, 1.25F);
    }

    private record SkillCategoryView(String id, String name, List<TrainerHubPayload.SkillEntry> skills) {
    }

    private record QuestListItem(String subcategory, TrainerHubPayload.QuestEntry quest, int y) {
    }

    private record SkillCardPlacement(TrainerHubPayload.SkillEntry skill, int x, int y) {
    }

    private void renderSkillEvolution(class_332 context, TrainerHubPayload.SkillEntry skill, TrainerHubPayload.SkillLevelEntry level, int y) {
        boolean completed = skill.level() >= level.level();
        class_2960 rowTexture = completed
                ? TALENT_DETAIL_EVOLUTION_UNLOCKED
                : level.cost() > 0 ? TALENT_DETAIL_EVOLUTION_POINTS : TALENT_DETAIL_EVOLUTION;
        // The source region is 1181x114 drawn at 591x57, which is about half scale.
        drawTexture(context, rowTexture, 96, y, 591, 57, 1181, 114);

        class_2561 prefix = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_evolution");
        drawText(context, prefix, 106, y + 14, completed ? 0xFFFFFFFF : 0xFFD0D0D0, false, 1.08F);
        drawText(context, class_2561.method_43470(romanNumeral(level.level())), 106 + scaledTextWidth(prefix, 1.08F) + 3, y + 14, 0xFFFFE500, false, 1.08F);

        int descriptionWidth = visualToTextWidth(500, 0.98F);
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(level.description()), descriptionWidth);
        // Descriptions are cut to 3 wrapped lines so they fit within the 57-pixel row.
        for (int line = 0; line < Math.min(3, lines.size()); line++) {
            drawProfileText(context, lines.get(line), 106, y + 28 + line * 9, completed ? 0xFFC8C8C8 : 0xFFA8A8A8, 0.98F);
        }

        if (level.cost() > 0) {
            class_2561 cost = class_2561.method_43470(String.valueOf(level.cost()));
            int costGroupWidth = scaledTextWidth(cost, 1.08F) + 3 + 10;
            // Centers the number and point icon within a 42-pixel column starting at x 636.
            int costX = 636 + (42 - costGroupWidth) / 2;
            int costY = y + 14;
            drawText(context, cost, costX, costY, 0xFFFFC928, false, 1.08F);
            drawTexture(context, TALENT_POINT, costX + scaledTextWidth(cost, 1.08F) + 3, costY, 10, 10, 21, 21);
        }
    }

    private void renderSkillProgress(class_332 context, TrainerHubPayload.SkillEntry skill, int x, int y, boolean locked) {
        class_2561 progressLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.talent_progress");
        drawText(context, progressLabel, x, y + 1, locked ? 0xFF838383 : 0xFFB8B8B8, false, 0.95F);
        int dotX = x + scaledTextWidth(progressLabel, 0.95F) + 8;
        // At most 8 dots are drawn. Levels beyond 8 have no indicator.
        int visibleLevels = Math.min(8, skill.maxLevel());
        for (int level = 1; level <= visibleLevels; level++) {
            class_2960 status = level <= skill.level() ? TALENT_STATUS_COMPLETE : TALENT_STATUS_INCOMPLETE;
            drawTexture(context, status, dotX + (level - 1) * 11, y, 9, 9, 17, 17);
        }
    }

    private void renderTalentCost(class_332 context, int cost, int x, int y, int color) {
        // Negative costs are shown as 0.
        class_2561 value = class_2561.method_43470(String.valueOf(Math.max(0, cost)));
        drawText(context, value, x, y + 1, color, false, 0.95F);
        drawTexture(context, TALENT_POINT, x + scaledTextWidth(value, 0.95F) + 3, y, 10, 10, 21, 21);
    }

    private void renderSkillIcon(class_332 context, TrainerHubPayload.SkillEntry skill, int x, int y, float alpha) {
        class_1792 item = rewardItem(skill.icon());
        // An icon that maps to the empty item draws nothing. This also skips the shader color
        // change, so there is nothing to restore.
        if (item == class_1802.field_8162) {
            return;
        }
        class_1799 stack = new class_1799(item);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 20.0F);
        context.method_51448().method_22905(1.45F, 1.45F, 1.0F);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
        // Shader alpha is reset after drawing so later rendering is not left translucent.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private List<SkillCategoryView> skillCategories() {
        // LinkedHashMap keeps categories in the order their first skill appears in the payload.
        // That order drives both layout and the click hit-testing.
        Map<String, List<TrainerHubPayload.SkillEntry>> grouped = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (TrainerHubPayload.SkillEntry skill : payload.skills()) {
            grouped.computeIfAbsent(skill.category(), ignored -> new ArrayList<>()).add(skill);
            // The display name comes from the first skill seen in each category. Later skills with
            // a different categoryName are ignored.
            names.putIfAbsent(skill.category(), skill.categoryName());
        }
        List<SkillCategoryView> result = new ArrayList<>(grouped.size());
        grouped.forEach((id, skills) -> result.add(new SkillCategoryView(id, names.get(id), List.copyOf(skills))));
        return result;
    }

    private TrainerHubPayload.SkillEntry selectedSkill() {
        // Both null and blank mean "no skill open", which is the category grid view. A selected id
        // that is missing from the current payload also yields null.
        if (selectedSkillId == null || selectedSkillId.isBlank()) {
            return null;
        }
        for (TrainerHubPayload.SkillEntry skill : payload.skills()) {
            if (skill.id().equals(selectedSkillId)) {
                return skill;
            }
        }
        return null;
    }

    private List<SkillCardPlacement> skillCardPlacements() {
        List<SkillCardPlacement> placements = new ArrayList<>();
        // Cards are laid out in scrolled coordinates, so the same placements serve for both
        // drawing and click hit-testing.
        int cursorY = 84 - skillCategoryScroll;
        for (SkillCategoryView category : skillCategories()) {
            cursorY += 24;
            for (int index = 0; index < category.skills().size(); index++) {
                // Two columns, 297 pixels apart. Index 3 lands in column 1, row 1.
                int column = index % 2;
                int row = index / 2;
                placements.add(new SkillCardPlacement(
                        category.skills().get(index),
                        98 + column * 297,
                        cursorY + row * 60
                ));
            }
            // Each category takes its header plus one 60-pixel row per pair of skills, rounded up,
            // plus an 8-pixel gap. Example: 5 skills give (5 + 1) / 2 = 3 rows, which is 24 + 180
            // + 8 = 212 pixels. This must stay in step with skillCategoryContentHeight, or the
            // scroll limit and the card positions disagree.
            cursorY += ((category.skills().size() + 1) / 2) * 60 + 8;
        }
        return placements;
    }

    private int skillCategoryContentHeight() {
        int height = 4;
        for (SkillCategoryView category : skillCategories()) {
            // Uses the same per-category height as skillCardPlacements, starting from a 4-pixel
            // margin. Example: two categories of 3 and 4 skills give 4 + (24+120+8) + (24+120+8) =
            // 308.
            height += 24 + ((category.skills().size() + 1) / 2) * 60 + 8;
        }
        return height;
    }

    private int skillCategoryMaxScroll() {
        // 326 is the height of the skill card viewport. Content no taller than that gives 0, which
        // turns off scrolling.
        return Math.max(0, skillCategoryContentHeight() - 326);
    }

    private int skillDetailContentHeight(TrainerHubPayload.SkillEntry skill) {
        return skill.levels().size() * 61;
    }

    private int skillDetailMaxScroll(TrainerHubPayload.SkillEntry skill) {
        // Each evolution row is 61 pixels and the detail viewport is 262 pixels. So four levels
        // (244 pixels) fit without scrolling, and five levels (305 pixels) allow 43 pixels of
        // scroll.
        return Math.max(0, skillDetailContentHeight(skill) - 262);
    }

    private String romanNumeral(int value) {
        // Values below 1 are shown as "I". Values above 10 fall through to plain digits of the
        // original value.
        return switch (Math.max(1, value)) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(value);
        };
    }
    private boolean handleSkillClick(int mouseX, int mouseY) {
        TrainerHubPayload.SkillEntry selected = selectedSkill();
        if (selected != null) {
            // The back button is checked before the upgrade area and the scrollbar. When a skill
            // is open, clicks never reach the card grid.
            if (isInside(mouseX, mouseY, 88, 48, 99, 26)) {
                TrainerGuiSounds.play("navigation.back");
                closeSkillDetail();
                return true;
            }

            if (isInside(mouseX, mouseY, 392, 82, 302, 51)) {
                // The click is consumed even when the upgrade is not allowed, so it does not fall
                // through to other handlers. The server receives only the skill id.
                if (selected.canUpgrade()) {
                    TrainerGuiSounds.play("skills.upgrade");
                    ClientPlayNetworking.send(new TrainerSkillUpgradePayload(selected.id()));
                }
                return true;
            }

            int maxScroll = skillDetailMaxScroll(selected);
            if (isInside(mouseX, mouseY, 687, 79, 11, 326)) {
                return beginScrollbarDrag(ScrollbarDrag.SKILL_DETAIL, mouseY, 79, 326, 262, skillDetailContentHeight(selected), skillDetailScroll, maxScroll);
            }
            // While the detail view is open, clicks elsewhere are left unhandled.
            return false;
        }

        int maxScroll = skillCategoryMaxScroll();
        if (isInside(mouseX, mouseY, 687, 79, 11, 326)) {
            return beginScrollbarDrag(ScrollbarDrag.SKILL_CATEGORIES, mouseY, 79, 326, 326, skillCategoryContentHeight(), skillCategoryScroll, maxScroll);
        }

        // Card hits are only tested inside the visible viewport. This keeps cards that are
        // scrolled out of view from being clicked.
        if (!isInside(mouseX, mouseY, 94, 80, 592, 326)) {
            return false;
        }

        for (SkillCardPlacement placement : skillCardPlacements()) {
            if (!isInside(mouseX, mouseY, placement.x(), placement.y(), 287, 54)) {
                continue;
            }
            TrainerGuiSounds.play("skills.open");
            selectedSkillId = placement.skill().id();
            // Setting the remembered id here makes the detail view reopen with the screen. Its
            // scroll is reset so the new skill starts at the top.
            rememberedSkillId = selectedSkillId;
            skillDetailScroll = 0;
            clearScrollbarDrag();
            return true;
        }
        return false;
    }

    private boolean handleSkillScroll(int mouseX, int mouseY, double amount) {
        if (!isInside(mouseX, mouseY, 88, 75, 614, 334)) {
            return false;
        }
        // A positive wheel amount scrolls up by 42 pixels. The amount's size is ignored, only its
        // sign counts.
        int delta = amount > 0.0 ? -42 : amount < 0.0 ? 42 : 0;
        TrainerHubPayload.SkillEntry selected = selectedSkill();
        if (selected == null) {
            int maxScroll = skillCategoryMaxScroll();
            // Returning false when nothing can scroll lets the event go to other handlers.
            if (maxScroll <= 0) {
                return false;
            }
            skillCategoryScroll = clamp(skillCategoryScroll + delta, 0, maxScroll);
        } else {
            int maxScroll = skillDetailMaxScroll(selected);
            if (maxScroll <= 0) {
                return false;
            }
            skillDetailScroll = clamp(skillDetailScroll + delta, 0, maxScroll);
        }
        return true;
    }

    private void drawTalentScrollbar(class_332 context, int scroll, int maxScroll, int viewportHeight, int contentHeight) {
        drawTexture(context, QUEST_SCROLLBAR_TRACK, 689, 79, 7, 326, 13, 595);
        int thumbHeight = scrollbarThumbHeight(326, viewportHeight, contentHeight);
        int thumbY = scrollbarThumbY(79, 326, thumbHeight, scroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, 689, thumbY, 7, thumbHeight, 13, 160);
    }

    private void closeSkillDetail() {
        selectedSkillId = "";
        rememberedSkillId = "";
        skillDetailScroll = 0;
        clearScrollbarDrag();
    }
    private void renderQuests(class_332 context, int mouseX, int mouseY) {
        List<QuestCategoryView> categories = questCategories();
        clampQuestState(categories);

        QuestDetailView detail = selectedQuestDetail(categories);
        // A stored detail selection that no longer matches any quest is dropped, so the catalog is
        // shown instead.
        if (!selectedQuestDetail.isBlank() && detail == null) {
            selectedQuestDetail = "";
        }

        if (detail != null) {
            renderQuestDetail(context, detail, mouseX, mouseY);
            return;
        }

        renderQuestCatalog(context, categories, mouseX, mouseY);
    }

    private void renderQuestCatalog(class_332 context, List<QuestCategoryView> categories, int mouseX, int mouseY) {
        QuestCategoryView selected = selectedQuestCategory(categories);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        TrainerHubPayload.QuestGroupRewardEntry groupReward = selectedQuestGroupReward(selected, selectedSubcategory);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(groupReward);
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        int categoryContentHeight = questCategoryContentHeight(categories);
        // Scroll offsets are clamped every frame, because content size can shrink when the payload
        // or the footer changes.
        int categoryMaxScroll = Math.max(0, categoryContentHeight - categoryViewportHeight);
        questCategoryScroll = clamp(questCategoryScroll, 0, categoryMaxScroll);

        int questContentHeight = selected == null
                ? 0
                : selectedSubcategory == null
                ? questSubcategoryContentHeight(selected)
                : questListContentHeight(selectedSubcategory);
        int questViewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
        int questMaxScroll = Math.max(0, questContentHeight - questViewportHeight);
        questListScroll = clamp(questListScroll, 0, questMaxScroll);
        boolean categoryScrollable = categoryMaxScroll > 0;
        boolean questScrollable = questMaxScroll > 0;

        drawTexture(context, categoryScrollable ? QUEST_CATEGORY_BACKGROUND_SCROLL : QUEST_CATEGORY_BACKGROUND, 88, 50, categoryScrollable ? 184 : 176, 362, categoryScrollable ? 368 : 351, 724);
        drawTexture(context, questScrollable ? QUEST_LIST_BACKGROUND_SCROLL : QUEST_LIST_BACKGROUND, 274, 50, questScrollable ? 428 : 420, 362, questScrollable ? 856 : 839, 724);

        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_categories"), 98, 64, 0xFFE7E7E7, false, 1.38F);

        if (selectedSubcategory == null) {
            drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_subcategories"), 286, 64, 0xFFE7E7E7, false, 1.38F);
        } else {
            renderQuestSubcategoryHeader(context, selected, selectedSubcategory, mouseX, mouseY);
        }
        if (categories.isEmpty()) {
            drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.no_quests"), 286, 91, 0xFFB8B8B8, false);
            return;
        }

        // The scissor is widened by 6 pixels past the viewport, so cards partly in view are
        // clipped rather than culled.
        enableLocalScissor(context, 95, 83, 170, categoryViewportHeight + 6);
        for (int index = 0; index < categories.size(); index++) {
            QuestCategoryView category = categories.get(index);
            int cardY = questCategoryCardY(categories, index) - questCategoryScroll;
            // Cards fully outside the scissor band are skipped. Partly visible ones are still
            // drawn.
            if (cardY + 54 < 83 || cardY > 86 + categoryViewportHeight) {
                continue;
            }
            boolean active = category.name().equals(selectedQuestCategory);
            boolean hovered = isInside(mouseX, mouseY, 98, cardY, 155, 54);
            renderQuestCategoryCard(context, category, cardY, active, hovered);
        }
        renderDailyQuestSeparator(context, categories);
        // Ends the scissor opened above. It must run before the other panels draw.
        context.method_44380();

        if (selected != null) {
            if (selectedSubcategory == null) {
                renderQuestSubcategoryChooser(context, selected, mouseX, mouseY, questViewportHeight);
            } else {
                renderSelectedSubcategoryQuests(context, selectedSubcategory, mouseX, mouseY, questViewportHeight);
            }
        }

        if (categoryScrollable) {
            drawQuestScrollbar(context, 265, questCategoryScroll, categoryMaxScroll, categoryViewportHeight, categoryContentHeight);
        }

        if (questScrollable) {
            drawQuestScrollbar(context, 695, questListScroll, questMaxScroll, questViewportHeight, questContentHeight);
        }

        if (selectedSubcategory != null) {
            renderQuestFilter(context, mouseX, mouseY);
        }
        if (rewardFooterVisible && selected != null) {
            // The subcategory counts are used only when a subcategory is open and the reward
            // belongs to a subcategory. Otherwise the category-wide counts are used.
            boolean subcategoryReward = selectedSubcategory != null && !groupReward.subcategory().isBlank();
            int completedCount = subcategoryReward
                    ? selectedSubcategory.completed()
                    : selected.completed();
            int totalCount = subcategoryReward
                    ? selectedSubcategory.total()
                    : selected.total();
            renderQuestGroupFooter(context, groupReward, completedCount, totalCount);
        }
    }

    private void renderQuestSubcategoryChooser(class_332 context, QuestCategoryView category, int mouseX, int mouseY, int viewportHeight) {
        enableLocalScissor(context, 278, 86, 412, viewportHeight);
        for (int index = 0; index < category.subcategories().size(); index++) {
            QuestSubcategoryView subcategory = category.subcategories().get(index);
            int column = index % 2;
            int row = index / 2;
            int cardX = 319 + column * 176;
            int cardY = 91 + row * 60 - questListScroll;
            if (cardY + 54 < 86 || cardY > 86 + viewportHeight) {
                continue;
            }
            boolean hovered = isInside(mouseX, mouseY, cardX, cardY, 155, 54);
            renderQuestSelectorCard(context, subcategory.name(), subcategory.completed(), subcategory.total(), cardX, cardY, false, hovered);
        }
        context.method_44380();
    }

    private void renderSelectedSubcategoryQuests(class_332 context, QuestSubcategoryView subcategory, int mouseX, int mouseY, int viewportHeight) {
        List<QuestListItem> items = questListItems(subcategory);
        enableLocalScissor(context, 278, 97, 412, viewportHeight);
        for (QuestListItem item : items) {
            int cardY = item.y();
            if (cardY + 55 < 97 || cardY > 97 + viewportHeight) {
                continue;
            }
            TrainerHubPayload.QuestEntry quest = item.quest();
            boolean hovered = isInside(mouseX, mouseY, 286, cardY, 395, 55);
            renderQuestCard(context, subcategory.name(), quest, cardY, hovered);
        }
        if (items.isEmpty()) {
            drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_no_filter_result"), 286, 101, 0xFFB8B8B8, false);
        }
        context.method_44380();
    }

    private void renderQuestSubcategoryHeader(class_332 context, QuestCategoryView category, QuestSubcategoryView subcategory, int mouseX, int mouseY) {
        if (category.daily()) {
            int titleWidth = 361;
            class_5250 title = class_2561.method_43470(subcategory.name());
            drawText(context, title, 286, 70, 0xFFFFFFFF, false, 1.38F);
            int countdownX = 286 + scaledTextWidth(title, 1.38F);
            class_2561 countdown = class_2561.method_43469("screen.ralrovio.trainer_hub.daily_reset_countdown", dailyResetDurationText());
            // Kept at least 1 so the fitted scale has a positive width, even when the title fills
            // all 361 pixels.
            int countdownWidth = Math.max(1, titleWidth - scaledTextWidth(title, 1.38F));
            float countdownScale = fitTextScale(countdown, countdownWidth, 1.12F);
            drawText(context, countdown, countdownX, 71, 0xFFB8B8B8, false, countdownScale);
            return;
        }

        boolean hovered = isInside(mouseX, mouseY, 286, 62, 99, 26);
        drawQuestBackButton(context, 286, 62, 99, 26, hovered);

        int titleX = 393;
        // The title must end 8 pixels before x 655. It is trimmed to the 254 pixels in between.
        int titleWidth = 655 - titleX - 8;
        drawText(context, class_2561.method_43470(trimVisualText(subcategory.name(), titleWidth, 1.38F)), titleX, 70, 0xFFFFFFFF, false, 1.38F);
    }

    private class_2561 dailyResetDurationText() {
        // The deadline is on the System.nanoTime clock, so only differences from it mean anything.
        // Once it passes, the remaining time is held at zero and never goes negative.
        long remainingNanos = Math.max(0L, dailyResetDeadlineNanos - System.nanoTime());
        // Rounds up to whole seconds, so any fraction left shows as the next second: 1.2 s
        // remaining gives 2, and only an elapsed deadline gives 0. Example: 3,725 s left shows
        // 01:02:05.
        long totalSeconds = (remainingNanos + 999_999_999L) / 1_000_000_000L;
        long hours = totalSeconds / 3_600L;
        long minutes = (totalSeconds % 3_600L) / 60L;
        long seconds = totalSeconds % 60L;
        return class_2561.method_43469(
                "screen.ralrovio.trainer_hub.daily_reset_duration",
                twoDigit(hours),
                twoDigit(minutes),
                twoDigit(seconds)
        );
    }

    private enum QuestBreadcrumbTarget {
        ROOT,
        CATEGORY,
        SUBCATEGORY
    }

    private record QuestBreadcrumbSegment(QuestBreadcrumbTarget target, String label, int x, int width) {
    }

    private String twoDigit(long value) {
        // Pads only single digits, so 7 gives "07" and 123 gives "123". A negative value gets a
        // leading zero, for example "0-3".
        return value < 10 ? "0" + value : Long.toString(value);
    }

    private float fitTextScale(class_2561 text, int availableWidth, float preferredScale) {
        int rawWidth = field_22793.method_27525(text);
        // Guards against dividing by zero: empty text or a non-positive width keeps the preferred
        // scale unchanged. Otherwise the scale only ever shrinks, for example 137 px available for
        // 200 px of text gives 0.685 when 1.38 is preferred.
        if (rawWidth <= 0 || availableWidth <= 0) return preferredScale;
        return Math.min(preferredScale, availableWidth / (float) rawWidth);
    }

    private void renderQuestCategoryCard(class_332 context, QuestCategoryView category, int y, boolean active, boolean hovered) {
        renderQuestSelectorCard(context, category.name(), category.completed(), category.total(), 98, y, active, hovered);
    }

    private void renderDailyQuestSeparator(class_332 context, List<QuestCategoryView> categories) {
        int dailyCount = leadingDailyCategoryCount(categories);
        // Draws nothing when there are no leading daily categories or when every category is
        // daily, because there is no boundary between the two groups to mark.
        if (dailyCount <= 0 || dailyCount >= categories.size()) return;

        int lastDailyY = questCategoryCardY(categories, dailyCount - 1) - questCategoryScroll;
        int firstStandardY = questCategoryCardY(categories, dailyCount) - questCategoryScroll;
        // The separator sits midway between the bottom of the last daily card (its top plus the 54
        // px card height) and the top of the first standard card. With cards at 100 and 164, that
        // is (100 + 54 + 164) / 2 = 159.
        int separatorY = (lastDailyY + 54 + firstStandardY) / 2;
        int startX = 107;
        int endX = 244;
        context.method_25294(startX, separatorY, endX, separatorY + 1, 0xFF424242);
        context.method_25294(startX, separatorY + 1, endX, separatorY + 2, 0xFF858585);
    }

    private void renderQuestSelectorCard(class_332 context, String name, int completed, int total, int x, int y, boolean active, boolean hovered) {
        boolean emphasized = active || hovered;
        class_2960 texture = active ? QUEST_CATEGORY_SLOT_ACTIVE : hovered ? QUEST_CATEGORY_SLOT_HOVER : QUEST_CATEGORY_SLOT;
        // Emphasized cards use a texture that is 4 px larger in each dimension, so they are
        // shifted up and left by 2 px to stay centred on the same slot.
        int drawX = emphasized ? x - 2 : x;
        int drawY = emphasized ? y - 2 : y;
        int drawWidth = emphasized ? 159 : 155;
        int drawHeight = emphasized ? 58 : 54;
        drawTexture(context, texture, drawX, drawY, drawWidth, drawHeight, emphasized ? 318 : 310, emphasized ? 116 : 108);
        class_2561 fullLabel = class_2561.method_43470(name == null ? "" : name);
        // The label scale is capped at 1.38 and never drops below 1.12, so long names are trimmed
        // to fit at 1.12 rather than shrunk further.
        float labelScale = Math.max(1.12F, fitTextScale(fullLabel, 137, 1.38F));
        class_2561 label = class_2561.method_43470(trimVisualText(name, 137, labelScale));
        drawCenteredFlat(context, label, x + 77, y + 13, active ? 0xFFFFFFFF : 0xFFE7E7E7, labelScale);
        drawQuestRatio(context, x + 8, y + 40, completed, total, false);
        drawQuestProgressTexture(context, x + 8, y + 50, 147, 2, completed, total);
    }

    private void renderQuestCard(class_332 context, String subcategory, TrainerHubPayload.QuestEntry quest, int y, boolean hovered) {
        // Unavailable quests that are already completed still count as interactive. Only quests
        // that are neither available nor completed get the unavailable texture and grey text.
        boolean interactive = quest.available() || quest.completed();
        boolean highlighted = hovered && interactive;
        class_2960 texture;
        if (!interactive) {
            texture = QUEST_SLOT_UNAVAILABLE;
        } else if (quest.completed()) {
            texture = highlighted ? QUEST_SLOT_COMPLETE_HOVER : QUEST_SLOT_COMPLETE;
        } else {
            texture = highlighted ? QUEST_SLOT_HOVER : QUEST_SLOT;
        }
        // The unavailable texture shares the larger hover geometry, so it is offset by 2 px just
        // like a highlighted card.
        boolean expandedTexture = highlighted || !interactive;
        int drawX = expandedTexture ? 284 : 286;
        int drawY = expandedTexture ? y - 2 : y;
        int drawWidth = expandedTexture ? 399 : 395;
        int drawHeight = expandedTexture ? 59 : 55;
        drawTexture(context, texture, drawX, drawY, drawWidth, drawHeight, expandedTexture ? 797 : 789, expandedTexture ? 118 : 110);

        // Only available, unfinished quests can be pinned. Completed or unavailable quests never
        // show a hollow star on hover, although an already pinned quest still shows its filled
        // star.
        boolean canPin = quest.available() && !quest.completed();
        boolean pinned = isQuestPinned(quest);

        int titleColor = interactive ? 0xFFFFFFFF : 0xFF858585;
        // When the pin star is shown (pinned, or hovered while pinnable), the title width drops
        // from 365 to 342 so the title does not run into the star at x 657.
        drawText(context, class_2561.method_43470(trimVisualText(quest.title(), !pinned && (!hovered || !canPin) ? 365 : 342, 1.35F)), 300, y + 8, titleColor, false, 1.35F);
        if (pinned || (hovered && canPin)) {
            class_2561 pin = class_2561.method_43470(pinned ? "★" : "☆");
            // A forced pin is drawn in green so it stands apart from a pin the player chose, which
            // is yellow.
            int pinColor = quest.forcedPinned() ? 0xFF64DE7C : (pinned ? 0xFFFFE55E : 0xFFD6D6D6);
            drawText(context, pin, 657, y + 7, pinColor, false, 1.05F);
        }
        if (quest.completed()) {
            class_2561 completed = class_2561.method_43469(
                    "screen.ralrovio.trainer_hub.quest_completed_status",
                    questCount(quest.progress()),
                    questCount(quest.amount()));
            drawText(context, completed, 295, y + 35, 0xFFC5F665, false);
        } else {
            int progressColor = interactive ? 0xFFC5F665 : 0xFF858585;
            int descriptionColor = interactive ? 0xFFB8B8B8 : 0xFF767676;
            class_2561 progress = class_2561.method_43470(questCount(quest.progress()) + "/" + questCount(quest.amount()));
            drawText(context, progress, 295, y + 35, progressColor, false);
            // The description starts 6 px after the measured progress text and is trimmed to end
            // at x 664, so a wider count leaves less room for the description.
            int descriptionX = 295 + scaledTextWidth(progress) + 6;
            String description = TrainerQuestText.description(quest, subcategory);
            drawText(context, class_2561.method_43470(trimVisualText(description, 664 - descriptionX)), descriptionX, y + 35, descriptionColor, false);
        }
        drawQuestProgressTexture(context, 295, y + 52, 376, 2, quest.progress(), quest.amount());
    }

    private void renderQuestFilter(class_332 context, int mouseX, int mouseY) {
        boolean hovered = isInside(mouseX, mouseY, 653, 62, 30, 30);
        // The filter button shows its active texture for any filter other than ALL. The hover
        // texture applies only while ALL is in effect.
        boolean active = effectiveQuestFilter() != QuestFilter.ALL;
        if (active) {
            drawTexture(context, QUEST_FILTER_ACTIVE, 653, 62, 30, 30, 60, 60);
        } else {
            // The inactive texture is 26 px and is inset by 2 px so it sits centred within the 30
            // px hit area tested above.
            drawTexture(context, hovered ? QUEST_FILTER_HOVER : QUEST_FILTER, 655, 64, 26, 26, 52, 52);
        }
        drawTexture(context, QUEST_FILTER_ICON, 662, 70, 12, 14, 24, 28);
    }

    private void renderQuestDetail(class_332 context, QuestDetailView detail, int mouseX, int mouseY) {
        drawTexture(context, QUEST_DETAIL_PANEL, 88, 79, 614, 334, 1228, 668);

        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawQuestBackButton(context, 88, 51, 99, 26, backHovered);
        renderQuestBreadcrumb(context, detail, mouseX, mouseY);

        drawTexture(context, QUEST_DETAIL_TITLE, 97, 88, 507, 50, 1014, 100);
        drawTexture(context, QUEST_DETAIL_STATUS, 607, 88, 84, 50, 168, 100);
        drawTexture(context, QUEST_DETAIL_DESCRIPTION, 97, 142, 595, 111, 1190, 222);

        TrainerHubPayload.QuestEntry quest = detail.quest();
        drawText(context, class_2561.method_43470(trimVisualText(quest.title(), 475, 1.42F)), 109, 106, quest.completed() ? 0xFFC5F665 : 0xFFFFFFFF, false, 1.42F);
        int ratioWidth = questRatioWidth(quest.progress(), quest.amount());
        drawQuestRatio(context, 607 + (84 - ratioWidth) / 2, 108, quest.progress(), quest.amount(), false);
        if (quest.available() && !quest.completed()) {
            boolean pinned = isQuestPinned(quest);
            class_2561 pin = class_2561.method_43470(pinned ? "★" : "☆");
            int pinColor = quest.forcedPinned() ? 0xFF64DE7C : (pinned ? 0xFFFFE55E : 0xFFD6D6D6);
            drawText(context, pin, 672, 122, pinColor, false, 0.9F);
        }

        String description = TrainerQuestText.description(quest, detail.subcategory());
        // The wrap width is converted from visual pixels at a 1.12 scale into unscaled text width
        // before wrapping.
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43470(description), visualToTextWidth(577, 1.12F));
        int descriptionY = 151;
        // At most seven lines are drawn at 12 px spacing; anything beyond that is dropped and not
        // scrolled.
        int maxLines = Math.max(1, 7);
        for (int index = 0; index < Math.min(lines.size(), maxLines); index++) {
            drawText(context, lines.get(index), 106, descriptionY + index * 12, 0xFFB8B8B8, false);
        }

        renderQuestDetailFooter(context, detail);
    }

    private void renderQuestBreadcrumb(class_332 context, QuestDetailView detail, int mouseX, int mouseY) {
        List<QuestBreadcrumbSegment> segments = questBreadcrumbSegments(detail);
        class_2561 separator = class_2561.method_43470(" > ");
        int textY = 58;
        for (int index = 0; index < segments.size(); index++) {
            QuestBreadcrumbSegment segment = segments.get(index);
            boolean hovered = isInside(mouseX, mouseY, segment.x(), 54, segment.width(), 23);
            int color = hovered ? 0xFFFFE55E : 0xFFFFFFFF;
            drawText(context, class_2561.method_43470(segment.label()), segment.x(), textY, color, false, 1.38F);
            // The underline is skipped for a segment that was trimmed to zero width.
            if (hovered && segment.width() > 0) {
                context.method_25294(segment.x(), textY + 14, segment.x() + segment.width(), textY + 15, color);
            }
            // A separator follows every segment except the last.
            if (index + 1 < segments.size()) {
                drawText(context, separator, segment.x() + segment.width(), textY, 0xFFB8B8B8, false, 1.38F);
            }
        }
    }

    private List<QuestBreadcrumbSegment> questBreadcrumbSegments(QuestDetailView detail) {
        int breadcrumbX = 197;
        // The breadcrumb runs from x 197 to 10 px short of the panel's right edge at 702, which
        // gives 495 px.
        int breadcrumbWidth = 702 - breadcrumbX - 10;
        float scale = 1.38F;
        int separatorWidth = scaledTextWidth(class_2561.method_43470(" > "), scale);
        // Room is reserved for the two " > " separators first. The root label is then trimmed and
        // takes what it needs, the category gets at most half of what is left, and the subcategory
        // gets the rest.
        int labelWidth = Math.max(0, breadcrumbWidth - separatorWidth * 2);
        String root = trimVisualText(questCatalogMode.label().getString(), labelWidth, scale);
        int rootWidth = scaledTextWidth(class_2561.method_43470(root), scale);
        int remainingWidth = Math.max(0, labelWidth - rootWidth);
        String category = trimVisualText(detail.category().name(), remainingWidth / 2, scale);
        int categoryWidth = scaledTextWidth(class_2561.method_43470(category), scale);
        String subcategory = trimVisualText(detail.subcategory(), Math.max(0, remainingWidth - categoryWidth), scale);
        int subcategoryWidth = scaledTextWidth(class_2561.method_43470(subcategory), scale);

        // Segment positions are built by adding measured widths, so each segment's x and width
        // also serve as its hover and click area.
        int categoryX = breadcrumbX + rootWidth + separatorWidth;
        int subcategoryX = categoryX + categoryWidth + separatorWidth;
        return List.of(
                new QuestBreadcrumbSegment(QuestBreadcrumbTarget.ROOT, root, breadcrumbX, rootWidth),
                new QuestBreadcrumbSegment(QuestBreadcrumbTarget.CATEGORY, category, categoryX, categoryWidth),
                new QuestBreadcrumbSegment(QuestBreadcrumbTarget.SUBCATEGORY, subcategory, subcategoryX, subcategoryWidth)
        );
    }

    private void drawQuestBackButton(class_332 context, int x, int y, int width, int height, boolean hovered) {
        drawTexture(context, hovered ? QUEST_BACK_HOVER : QUEST_BACK, x, y, width, height, 198, 52);
        drawText(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), x + 38, y + 8, 0xFFFFFFFF, false);
    }

    private void renderQuestDetailFooter(class_332 context, QuestDetailView detail) {
        TrainerHubPayload.QuestEntry quest = detail.quest();
        // Quests with no reward visuals get no footer at all, so the first visual is guaranteed to
        // exist when it is drawn below.
        if (quest.visualsRewards().isEmpty()) return;
        drawQuestFooterBackground(context);
        drawQuestRatio(context, 172, 405, quest.progress(), quest.amount(), true);
        class_2561 rewardLabel = class_2561.method_43471(quest.completed()
                ? "screen.ralrovio.trainer_hub.reward_reached"
                : "screen.ralrovio.trainer_hub.quest_reward");
        int rewardIconX = 672;
        // The reward label is right-aligned 8 px before the icon at x 672, but it never starts
        // left of x 112.
        int rewardLabelX = Math.max(112, rewardIconX - scaledTextWidth(rewardLabel) - 8);
        drawTextWithShadow(context, rewardLabel, rewardLabelX, 405, quest.completed() ? 0xFFC5F665 : 0xFFFFFFFF);
        if (!quest.visualsRewards().isEmpty()) renderSingleRewardVisual(context, quest.visualsRewards().getFirst(), 678, 395);
    }

    private void renderQuestGroupFooter(class_332 context, TrainerHubPayload.QuestGroupRewardEntry groupReward, int completedCount, int totalCount) {
        // The group footer is drawn only when a pending group reward with a visual exists, which
        // getFirst below relies on.
        if (!hasPendingQuestGroupVisualReward(groupReward)) return;
        drawQuestFooterBackground(context);
        String completed = questCount(completedCount);
        class_2561 total = class_2561.method_43469("screen.ralrovio.trainer_hub.quest_count_suffix", questCount(totalCount));
        drawTextWithShadow(context, class_2561.method_43470(completed), 172, 405, 0xFFC5F665);
        // The completed count is drawn in green, and the total suffix is placed right after its
        // measured width in white.
        drawTextWithShadow(context, total, 172 + scaledTextWidth(completed), 405, 0xFFFFFFFF);
        class_2561 nextRewardLabel = class_2561.method_43471("screen.ralrovio.trainer_hub.quest_next_reward");
        int rewardIconX = 672;
        int nextRewardX = Math.max(112, rewardIconX - scaledTextWidth(nextRewardLabel) - 8);
        drawTextWithShadow(context, nextRewardLabel, nextRewardX, 405, 0xFFFFFFFF);
        renderSingleRewardVisual(context, groupReward.visualsRewards().getFirst(), 678, 395);
    }

    private void drawQuestFooterBackground(class_332 context) {
        drawTexture(context, REWARDS_BACKGROUND, 104, 382, 606, 36, 1212, 72);
        drawTexture(context, REWARDS_SLOTS, 554, 384, 154, 36, 308, 72);
    }

    private void renderPlaceholder(class_332 context, int x, int y, int width, class_2561 text) {
        drawInset(context, x, y, width, 110, 0xAA505050);
        // Text wraps inside 10 px padding on each side of the inset. The box height is fixed at
        // 110, so long text can run past it.
        List<class_5481> lines = field_22793.method_1728(text, width - 20);
        int lineY = y + 22;
        for (class_5481 line : lines) {
            drawTextWithShadow(context, line, x + 10, lineY, 0xFFB8B8B8);
            lineY += 12;
        }
    }
    private static final int QUEST_BACK_X = 88;
    private static final int QUEST_BACK_Y = 51;
    private static final int QUEST_BACK_W = 99;
    private static final int QUEST_BACK_H = 26;
    private static final int QUEST_FILTER_W = 30;
    private static final int QUEST_FILTER_H = 30;

    private static final int QUEST_CATEGORY_GRID_X = 95;
    private static final int QUEST_CATEGORY_CARD_W = 155;
    private static final int QUEST_CATEGORY_CARD_H = 54;
    private static final int QUEST_CATEGORY_CARD_STEP = 60;
    private static final int QUEST_DAILY_CATEGORY_STEP = 12;

    private static final int QUEST_SUBCATEGORY_GRID_X = 278;
    private static final int QUEST_SUBCATEGORY_CARD_FIRST_X = 319;
    private static final int QUEST_SUBCATEGORY_CARD_W = 155;
    private static final int QUEST_SUBCATEGORY_CARD_H = 54;
    private static final int QUEST_SUBCATEGORY_COLUMN_STEP = 176;
    private static final int QUEST_SUBCATEGORY_ROW_STEP = 60;

    private static final int QUEST_GRID_W = 412;
    private static final int QUEST_LIST_Y = 97;
    private static final int QUEST_LIST_W = 412;
    private static final int QUEST_BREADCRUMB_Y = 54;
    private static final int QUEST_BREADCRUMB_H = 23;

    private static final int QUEST_SCROLLBAR_X = 265;
    private static final int QUEST_SCROLLBAR_H = 298;
    private static final int QUEST_SCROLLBAR_W = 7;
    private static final int QUEST_SCROLLBAR_MIN_THUMB_H = 30;

    /**
     * Resolves a click in the quest tab, returning true when it was consumed. The order matters:
     * the detail view swallows every click before the lists are tested, the category scrollbar is
     * checked before the category cards, and a filter or scrollbar hit returns before the quest
     * rows are hit-tested.
     */
    private boolean handleQuestClick(int mouseX, int mouseY) {
        List<QuestCategoryView> categories = questCategories();
        // Clamping first makes sure the selection and scroll offsets match the current payload, so
        // the hit boxes computed below use the same geometry as the last draw.
        clampQuestState(categories);
        QuestDetailView detail = selectedQuestDetail(categories);
        if (detail != null) {
            if (handleQuestBreadcrumbClick(detail, mouseX, mouseY)) {
                return true;
            }
            if (isInside(mouseX, mouseY, QUEST_BACK_X, QUEST_BACK_Y, QUEST_BACK_W, QUEST_BACK_H)) {
                TrainerGuiSounds.play("quests.back");
                selectedQuestDetail = "";
                return true;
            }
            // Pin toggle in the detail view, same rule as the list's pin button.
            if (detail.quest().available() && !detail.quest().completed() && isInside(mouseX, mouseY, 668, 118, 20, 18)) {
                toggleQuestPin(detail.quest());
                return true;
            }
            // While a detail is open, clicks anywhere else are not consumed and never reach the
            // lists underneath.
            return false;
        }
        if (categories.isEmpty()) {
            return false;
        }
        QuestCategoryView selected = selectedQuestCategory(categories);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(selectedQuestGroupReward(selected, selectedSubcategory));
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        int questViewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
        // This is zero when all cards fit, and then the scrollbar below cannot start a drag.
        int categoryMaxScroll = Math.max(0, questCategoryContentHeight(categories) - categoryViewportHeight);

        if (categoryMaxScroll > 0 && isInside(mouseX, mouseY, QUEST_SCROLLBAR_X, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H)) {
            return beginScrollbarDrag(
                    ScrollbarDrag.QUEST_CATEGORIES,
                    mouseY,
                    QUEST_SCROLLBAR_Y,
                    QUEST_SCROLLBAR_H,
                    categoryViewportHeight,
                    questCategoryContentHeight(categories),
                    questCategoryScroll,
                    categoryMaxScroll
            );
        }
        // Card positions are tested only inside the visible category column. Without this guard,
        // cards scrolled out of view could still be clicked.
        if (isInside(mouseX, mouseY, QUEST_CATEGORY_GRID_X, 83, 170, categoryViewportHeight + 6)) {
            for (int index = 0; index < categories.size(); index++) {
                // Cards after the daily block sit 12 pixels lower, so a plain index times the step
                // would miss them.
                int cardY = questCategoryCardY(categories, index) - questCategoryScroll;
                if (isInside(mouseX, mouseY, QUEST_CATEGORY_CARD_X, cardY, QUEST_CATEGORY_CARD_W, QUEST_CATEGORY_CARD_H)) {
                    TrainerGuiSounds.play("quests.category");
                    selectedQuestCategory = categories.get(index).name();
                    // Changing category drops the subcategory and resets the list scroll, so the
                    // old offset does not carry over into a shorter list.
                    selectedQuestSubcategory = "";
                    questListScroll = 0;
                    return true;
                }
            }
        }
        if (selected == null) {
            return false;
        }
        // With no subcategory chosen, the right pane shows a two-column grid of subcategory cards
        // and no quest rows.
        if (selectedSubcategory == null) {
            int subcategoryMaxScroll = Math.max(0, questSubcategoryContentHeight(selected) - questViewportHeight);
            if (subcategoryMaxScroll > 0 && isInside(mouseX, mouseY, QUEST_LIST_SCROLLBAR_X, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H)) {
                return beginScrollbarDrag(
                        ScrollbarDrag.QUEST_LIST,
                        mouseY,
                        QUEST_SCROLLBAR_Y,
                        QUEST_SCROLLBAR_H,
                        questViewportHeight,
                        questSubcategoryContentHeight(selected),
                        questListScroll,
                        subcategoryMaxScroll
                );
            }
            if (isInside(mouseX, mouseY, QUEST_SUBCATEGORY_GRID_X, 86, QUEST_GRID_W, questViewportHeight)) {
                for (int index = 0; index < selected.subcategories().size(); index++) {
                    // Index 0 and 1 share row 0, index 2 starts row 1: for index 3, column 1 gives
                    // x 319+176=495 and row 1 gives y 91+60=151, minus the scroll.
                    int column = index % 2;
                    int row = index / 2;
                    int cardX = QUEST_SUBCATEGORY_CARD_FIRST_X + column * QUEST_SUBCATEGORY_COLUMN_STEP;
                    int cardY = QUEST_SUBCATEGORY_CARD_Y + row * QUEST_SUBCATEGORY_ROW_STEP - questListScroll;
                    if (isInside(mouseX, mouseY, cardX, cardY, QUEST_SUBCATEGORY_CARD_W, QUEST_SUBCATEGORY_CARD_H)) {
                        TrainerGuiSounds.play("quests.subcategory");
                        selectedQuestSubcategory = selected.subcategories().get(index).name();
                        questListScroll = 0;
                        return true;
                    }
                }
            }
            return false;
        }
        // Daily categories have no back button, since clampQuestState auto-selects their only
        // subcategory and going back would reselect it at once.
        if (!selected.daily() && isInside(mouseX, mouseY, 286, 62, QUEST_BACK_W, QUEST_BACK_H)) {
            TrainerGuiSounds.play("quests.back");
            selectedQuestSubcategory = "";
            questListScroll = 0;
            return true;
        }
        if (isInside(mouseX, mouseY, QUEST_FILTER_X, QUEST_FILTER_Y, QUEST_FILTER_W, QUEST_FILTER_H)) {
            TrainerGuiSounds.play("quests.filter");
            // The filter cycles ALL, COMPLETED, IN_PROGRESS, NOT_STARTED and then wraps. The
            // scroll resets because the filtered list height changes.
            questFilter = questFilter.next();
            questListScroll = 0;
            return true;
        }
        int questMaxScroll = Math.max(0, questListContentHeight(selectedSubcategory) - questViewportHeight);
        if (questMaxScroll > 0 && isInside(mouseX, mouseY, QUEST_LIST_SCROLLBAR_X, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H)) {
            return beginScrollbarDrag(
                    ScrollbarDrag.QUEST_LIST,
                    mouseY,
                    QUEST_SCROLLBAR_Y,
                    QUEST_SCROLLBAR_H,
                    questViewportHeight,
                    questListContentHeight(selectedSubcategory),
                    questListScroll,
                    questMaxScroll
            );
        }
        if (isInside(mouseX, mouseY, QUEST_LIST_X, QUEST_LIST_Y, QUEST_LIST_W, questViewportHeight)) {
            for (QuestListItem item : questListItems(selectedSubcategory)) {
                // Rows are 55 pixels high on a 61-pixel step, so clicks in the 6-pixel gap between
                // rows fall through to the next item.
                if (!isInside(mouseX, mouseY, QUEST_LIST_X + 8, item.y(), 395, 55)) {
                    continue;
                }
                TrainerHubPayload.QuestEntry quest = item.quest();
                // The pin button is checked before the row itself, otherwise pinning would also
                // open the detail view.
                if (quest.available() && !quest.completed() && isInside(mouseX, mouseY, 651, item.y() + 3, 24, 22)) {
                    toggleQuestPin(quest);
                    return true;
                }
                // Locked quests that are neither available nor completed still consume the click,
                // but they do not open a detail view.
                if (quest.available() || quest.completed()) {
                    TrainerGuiSounds.play("quests.open");
                    // The detail is stored by pin key, not by reference, so it is resolved again
                    // against fresh payload data on every call.
                    selectedQuestDetail = questPinKey(quest);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Jumps from the detail view back to the root, category or subcategory level. Every segment
     * closes the detail and resets the list scroll.
     */
    private boolean handleQuestBreadcrumbClick(QuestDetailView detail, int mouseX, int mouseY) {
        for (QuestBreadcrumbSegment segment : questBreadcrumbSegments(detail)) {
            if (!isInside(mouseX, mouseY, segment.x(), QUEST_BREADCRUMB_Y, segment.width(), QUEST_BREADCRUMB_H)) {
                continue;
            }
            selectedQuestDetail = "";
            questListScroll = 0;
            TrainerGuiSounds.play("quests.back");
            switch (segment.target()) {
                case ROOT -> {
                    selectedQuestCategory = "";
                    selectedQuestSubcategory = "";
                    // Only the root segment resets the category scroll. The category and
                    // subcategory segments keep the column where it was.
                    questCategoryScroll = 0;
                }
                case CATEGORY -> {
                    selectedQuestCategory = detail.category().name();
                    selectedQuestSubcategory = "";
                }
                case SUBCATEGORY -> {
                    selectedQuestCategory = detail.category().name();
                    selectedQuestSubcategory = detail.subcategory();
                }
                default -> {
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Groups quests into categories and subcategories in payload order. All daily categories come
     * first, then standard ones. Blank or null names fall into the translated "other" buckets.
     */
    private List<QuestCategoryView> questCategories() {
        LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> daily = new LinkedHashMap<>();
        LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> standard = new LinkedHashMap<>();
        for (TrainerHubPayload.QuestEntry quest : payload.quests()) {
            String category = cleanQuestLabel(quest.category(), class_2561.method_43471("screen.ralrovio.trainer_hub.quest_other_category").getString());
            String subcategory = cleanQuestLabel(quest.subcategory(), class_2561.method_43471("screen.ralrovio.trainer_hub.quest_other_subcategory").getString());
            // A category name used by both daily and standard quests produces two separate entries
            // with the same name. Lookups by name then match the daily one first.
            LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> grouped = quest.daily() ? daily : standard;
            grouped.computeIfAbsent(category, ignored -> new LinkedHashMap<>())
                    .computeIfAbsent(subcategory, ignored -> new ArrayList<>())
                    .add(quest);
        }
        List<QuestCategoryView> categories = new ArrayList<>();
        appendQuestCategories(categories, daily, true);
        appendQuestCategories(categories, standard, false);
        return categories;
    }

    private void appendQuestCategories(List<QuestCategoryView> categories, LinkedHashMap<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> grouped, boolean daily) {
        for (Map.Entry<String, LinkedHashMap<String, List<TrainerHubPayload.QuestEntry>>> categoryEntry : grouped.entrySet()) {
            List<QuestSubcategoryView> subcategories = new ArrayList<>();
            int total = 0;
            int completed = 0;
            for (Map.Entry<String, List<TrainerHubPayload.QuestEntry>> subcategoryEntry : categoryEntry.getValue().entrySet()) {
                List<TrainerHubPayload.QuestEntry> quests = List.copyOf(subcategoryEntry.getValue());
                subcategories.add(new QuestSubcategoryView(subcategoryEntry.getKey(), quests));
                total += quests.size();
                for (TrainerHubPayload.QuestEntry quest : quests) {
                    if (quest.completed()) {
                        completed++;
                    }
                }
            }
            // The total is at least 1 so that a progress ratio never divides by zero, even though
            // a built category always holds at least one quest.
            categories.add(new QuestCategoryView(categoryEntry.getKey(), List.copyOf(subcategories), completed, Math.max(1, total), daily));
        }
    }

    /**
     * Brings the selection and scroll offsets back into range after the payload or the layout
     * changes. An unknown category falls back to the first one, and an unknown subcategory falls
     * back to the grid.
     */
    private void clampQuestState(List<QuestCategoryView> categories) {
        if (categories.isEmpty()) {
            selectedQuestCategory = "";
            selectedQuestSubcategory = "";
            questCategoryScroll = 0;
            questListScroll = 0;
            selectedQuestDetail = "";
            return;
        }
        int selectedIndex = -1;
        for (int index = 0; index < categories.size(); index++) {
            if (categories.get(index).name().equals(selectedQuestCategory)) {
                selectedIndex = index;
                break;
            }
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
            selectedQuestCategory = categories.getFirst().name();
            selectedQuestSubcategory = "";
            questListScroll = 0;
        }
        QuestCategoryView selected = categories.get(selectedIndex);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        // A stale subcategory name is cleared so the view shows the grid rather than an empty
        // list.
        if (!selectedQuestSubcategory.isBlank() && selectedSubcategory == null) {
            selectedQuestSubcategory = "";
        }
        // A daily category with a single subcategory skips the grid and opens its quest list
        // directly.
        if (selected.daily() && selectedQuestSubcategory.isBlank() && selected.subcategories().size() == 1) {
            selectedSubcategory = selected.subcategories().getFirst();
            selectedQuestSubcategory = selectedSubcategory.name();
            questListScroll = 0;
        }
        // The reward footer shrinks the viewports, so the maximum scroll depends on the current
        // selection and must be recomputed here.
        TrainerHubPayload.QuestGroupRewardEntry groupReward = selectedQuestGroupReward(selected, selectedSubcategory);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(groupReward);
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        questCategoryScroll = clamp(questCategoryScroll, 0, Math.max(0, questCategoryContentHeight(categories) - categoryViewportHeight));
        int questContentHeight = selectedSubcategory == null ? questSubcategoryContentHeight(selected) : questListContentHeight(selectedSubcategory);
        int questViewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
        questListScroll = clamp(questListScroll, 0, Math.max(0, questContentHeight - questViewportHeight));
    }

    /**
     * Falls back to the first category when the stored name is missing, the same rule
     * clampQuestState uses, and returns null only for an empty list.
     */
    private QuestCategoryView selectedQuestCategory(List<QuestCategoryView> categories) {
        for (QuestCategoryView category : categories) {
            if (category.name().equals(selectedQuestCategory)) {
                return category;
            }
        }
        return categories.isEmpty() ? null : categories.getFirst();
    }

    private QuestSubcategoryView selectedQuestSubcategory(QuestCategoryView category) {
        if (category == null || selectedQuestSubcategory.isBlank()) {
            return null;
        }
        for (QuestSubcategoryView subcategory : category.subcategories()) {
            if (subcategory.name().equals(selectedQuestSubcategory)) {
                return subcategory;
            }
        }
        return null;
    }

    private String cleanQuestLabel(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    /**
     * Height runs from the top of the first card to the bottom of the last. For 2 daily and 1
     * standard category, the last card is at 86+120+12=218, giving 218-86+54=186.
     */
    private int questCategoryContentHeight(List<QuestCategoryView> categories) {
        if (categories.isEmpty()) {
            return 0;
        }
        return questCategoryCardY(categories, categories.size() - 1) - QUEST_CATEGORY_CARD_Y + QUEST_CATEGORY_CARD_H;
    }

    /**
     * The 12-pixel gap is added only when daily and standard categories are both present, to
     * visually separate the two blocks.
     */
    private int questCategoryCardY(List<QuestCategoryView> categories, int index) {
        int y = QUEST_CATEGORY_CARD_Y + index * QUEST_CATEGORY_CARD_STEP;
        int dailyCount = leadingDailyCategoryCount(categories);
        if (dailyCount > 0 && dailyCount < categories.size() && index >= dailyCount) {
            y += QUEST_DAILY_CATEGORY_STEP;
        }
        return y;
    }

    /**
     * Counts the daily categories at the head of the list. Dailies are always appended first, so
     * these are all of them.
     */
    private int leadingDailyCategoryCount(List<QuestCategoryView> categories) {
        int count = 0;
        for (QuestCategoryView category : categories) {
            if (!category.daily()) {
                break;
            }
            count++;
        }
        return count;
    }

    private boolean isSelectedDailyQuestCategory() {
        for (QuestCategoryView category : questCategories()) {
            if (category.name().equals(selectedQuestCategory)) {
                return category.daily();
            }
        }
        return false;
    }

    /**
     * The rows value is a ceiling division: 3 subcategories give 2 rows, so the height is
     * 5+60+54=119. The 5 matches the grid's offset from 86 to the first card at 91.
     */
    private int questSubcategoryContentHeight(QuestCategoryView category) {
        if (category.subcategories().isEmpty()) {
            return 0;
        }
        int rows = (category.subcategories().size() + 2 - 1) / 2;
        return 5
                + (rows - 1) * QUEST_SUBCATEGORY_ROW_STEP
                + QUEST_SUBCATEGORY_CARD_H;
    }

    private int questListContentHeight(QuestSubcategoryView subcategory) {
        int count = filteredQuestCount(subcategory);
        // Rows are 55 pixels high on a 61-pixel step, so 3 quests need 2*61+55=177 pixels.
        return count <= 0 ? 0 : (count - 1) * 61 + 55;
    }

    /**
     * Y positions already include the current scroll, so callers hit-test them directly against
     * screen coordinates.
     */
    private List<QuestListItem> questListItems(QuestSubcategoryView subcategory) {
        List<QuestListItem> items = new ArrayList<>();
        int y = QUEST_LIST_Y - questListScroll;
        for (TrainerHubPayload.QuestEntry quest : filteredQuests(subcategory)) {
            items.add(new QuestListItem(subcategory.name(), quest, y));
            y += 61;
        }
        return items;
    }

    private List<TrainerHubPayload.QuestEntry> filteredQuests(QuestSubcategoryView subcategory) {
        List<TrainerHubPayload.QuestEntry> quests = new ArrayList<>();
        for (TrainerHubPayload.QuestEntry quest : subcategory.quests()) {
            if (matchesQuestFilter(quest)) {
                quests.add(quest);
            }
        }
        // Unfinished quests first, completed ones at the end.
        quests.sort((left, right) -> Boolean.compare(left.completed(), right.completed()));
        return quests;
    }

    /**
     * Must apply the same filter as filteredQuests, or the scroll range and the rows drawn would
     * disagree.
     */
    private int filteredQuestCount(QuestSubcategoryView subcategory) {
        int count = 0;
        for (TrainerHubPayload.QuestEntry quest : subcategory.quests()) {
            if (matchesQuestFilter(quest)) {
                count++;
            }
        }
        return count;
    }

    private boolean matchesQuestFilter(TrainerHubPayload.QuestEntry quest) {
        return switch (effectiveQuestFilter()) {
            case ALL -> true;
            case COMPLETED -> quest.completed();
            // In progress and not started both require an available, unfinished quest, so locked
            // quests appear only under ALL.
            case IN_PROGRESS -> !quest.completed() && quest.available() && quest.progress() > 0;
            case NOT_STARTED -> !quest.completed() && quest.available() && quest.progress() <= 0;
        };
    }

    private QuestFilter effectiveQuestFilter() {
        return questFilter;
    }

    /**
     * Returns null when nothing is open or when the stored key no longer matches any quest in the
     * payload, which closes the detail view.
     */
    private QuestDetailView selectedQuestDetail(List<QuestCategoryView> categories) {
        if (selectedQuestDetail.isBlank()) {
            return null;
        }
        for (QuestCategoryView category : categories) {
            for (QuestSubcategoryView subcategory : category.subcategories()) {
                for (TrainerHubPayload.QuestEntry quest : subcategory.quests()) {
                    if (selectedQuestDetail.equals(questPinKey(quest))) {
                        return new QuestDetailView(category, subcategory.name(), quest);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A positive wheel amount scrolls up. One notch moves 42 pixels, and the result is clamped to
     * the range.
     */
    private boolean handleQuestScroll(int mouseX, int mouseY, double verticalAmount) {
        List<QuestCategoryView> categories = questCategories();
        clampQuestState(categories);
        QuestCategoryView selected = selectedQuestCategory(categories);
        QuestSubcategoryView selectedSubcategory = selectedQuestSubcategory(selected);
        boolean rewardFooterVisible = hasQuestGroupVisualReward(selectedQuestGroupReward(selected, selectedSubcategory));
        int categoryViewportHeight = questCategoryViewportHeight(rewardFooterVisible);
        // Wheel areas are wider than the drawn lists, so scrolling over the margins still works.
        // When a pane cannot scroll, the event is not consumed.
        if (isInside(mouseX, mouseY, 88, 50, 184, 362)) {
            int maxScroll = Math.max(0, questCategoryContentHeight(categories) - categoryViewportHeight);
            if (maxScroll > 0) {
                questCategoryScroll = clamp(questCategoryScroll - (int) Math.round(verticalAmount * QUEST_SCROLL_STEP), 0, maxScroll);
                return true;
            }
        }
        if (selected != null && isInside(mouseX, mouseY, 274, 50, 428, 362)) {
            int contentHeight = selectedSubcategory == null
                    ? questSubcategoryContentHeight(selected)
                    : questListContentHeight(selectedSubcategory);
            int viewportHeight = questContentViewportHeight(selectedSubcategory, rewardFooterVisible);
            int maxScroll = Math.max(0, contentHeight - viewportHeight);
            if (maxScroll > 0) {
                questListScroll = clamp(questListScroll - (int) Math.round(verticalAmount * QUEST_SCROLL_STEP), 0, maxScroll);
                return true;
            }
        }
        return false;
    }

    private void drawQuestScrollbar(class_332 context, int x, int scroll, int maxScroll, int viewportHeight, int contentHeight) {
        drawTexture(context, QUEST_SCROLLBAR_TRACK, x, QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_W, QUEST_SCROLLBAR_H, 13, 595);
        int thumbHeight = scrollbarThumbHeight(QUEST_SCROLLBAR_H, viewportHeight, contentHeight);
        int thumbY = scrollbarThumbY(QUEST_SCROLLBAR_Y, QUEST_SCROLLBAR_H, thumbHeight, scroll, maxScroll);
        drawTexture(context, QUEST_SCROLLBAR_THUMB, x, thumbY, QUEST_SCROLLBAR_W, thumbHeight, 13, 160);
    }

    /**
     * The thumb is proportional to the visible fraction, with a minimum of 30 pixels and a maximum
     * of the full track. For a 298 track, a 200 viewport and 600 of content,
     * round(298*200/600)=99.
     */
    private int scrollbarThumbHeight(int trackHeight, int viewportHeight, int contentHeight) {
        return Math.max(QUEST_SCROLLBAR_MIN_THUMB_H, Math.min(trackHeight, (int) Math.round(trackHeight * ((double) viewportHeight / Math.max(viewportHeight, contentHeight)))));
    }

    /**
     * Maps the scroll offset onto the thumb's free travel. With travel 199, scroll 50 and max 100,
     * the thumb sits 100 pixels below the track top.
     */
    private int scrollbarThumbY(int trackY, int trackHeight, int thumbHeight, int scroll, int maxScroll) {
        int travel = Math.max(0, trackHeight - thumbHeight);
        return trackY + (maxScroll <= 0 ? 0 : (int) Math.round(travel * ((double) clamp(scroll, 0, maxScroll) / maxScroll)));
    }

    /**
     * Stores the drag geometry so that later mouse moves need no layout recomputation. A press
     * outside the thumb grabs it by its middle, and the thumb jumps under the cursor at once
     * through updateScrollbarDrag.
     */
    private boolean beginScrollbarDrag(ScrollbarDrag target, int mouseY, int trackY, int trackHeight, int viewportHeight, int contentHeight, int currentScroll, int maxScroll) {
        if (target == ScrollbarDrag.NONE || maxScroll <= 0) {
            return false;
        }
        int thumbHeight = scrollbarThumbHeight(trackHeight, viewportHeight, contentHeight);
        int thumbY = scrollbarThumbY(trackY, trackHeight, thumbHeight, currentScroll, maxScroll);
        scrollbarDrag = target;
        scrollbarDragTrackY = trackY;
        scrollbarDragTravel = Math.max(0, trackHeight - thumbHeight);
        scrollbarDragMaxScroll = maxScroll;
        scrollbarDragOffsetY = mouseY >= thumbY && mouseY < thumbY + thumbHeight ? mouseY - thumbY : thumbHeight / 2;
        updateScrollbarDrag(mouseY);
        return true;
    }

    /**
     * Same as beginScrollbarDrag, but the caller supplies the thumb height instead of deriving it
     * from the content size.
     */
    private boolean beginFixedScrollbarDrag(ScrollbarDrag target, int mouseY, int trackY, int trackHeight, int thumbHeight, int currentScroll, int maxScroll) {
        if (target == ScrollbarDrag.NONE || maxScroll <= 0) {
            return false;
        }
        int thumbY = scrollbarThumbY(trackY, trackHeight, thumbHeight, currentScroll, maxScroll);
        scrollbarDrag = target;
        scrollbarDragTrackY = trackY;
        scrollbarDragTravel = Math.max(0, trackHeight - thumbHeight);
        scrollbarDragMaxScroll = maxScroll;
        scrollbarDragOffsetY = mouseY >= thumbY && mouseY < thumbY + thumbHeight ? mouseY - thumbY : thumbHeight / 2;
        updateScrollbarDrag(mouseY);
        return true;
    }

    private void updateScrollbarDrag(int mouseY) {
        // A drag only moves content while a target is set and there is something to scroll;
        // otherwise the mouse is ignored.
        if (scrollbarDrag == ScrollbarDrag.NONE || scrollbarDragMaxScroll <= 0) {
            return;
        }

        // Dragging the thumb maps its top edge linearly onto 0..maxScroll; e.g. travel 100,
        // maxScroll 300, thumb 25px down gives round(300 * 25/100) = 75.
        int targetY = clamp(mouseY - scrollbarDragOffsetY, scrollbarDragTrackY, scrollbarDragTrackY + scrollbarDragTravel);
        // Zero travel means the thumb fills the track, so the only valid scroll is 0; this also
        // guards the division below.
        int value = scrollbarDragTravel <= 0
                ? 0
                : clamp((int) Math.round(scrollbarDragMaxScroll * ((double) (targetY - scrollbarDragTrackY) / scrollbarDragTravel)), 0, scrollbarDragMaxScroll);

        switch (scrollbarDrag) {
            case REWARDS -> rewardScroll = value;
            case EXPERIENCE_SOURCES -> experienceSourceScroll = value;
            case QUEST_CATEGORIES -> questCategoryScroll = value;
            case QUEST_LIST -> questListScroll = value;
            case SKILL_CATEGORIES -> skillCategoryScroll = value;
            case SKILL_DETAIL -> skillDetailScroll = value;
            case TAG_VARIANTS -> tagVariantModalScroll = value;
            default -> {
            }
        }
    }

    /**
     * Resets every drag field so a later updateScrollbarDrag cannot reuse stale track geometry
     * from a previous scrollbar.
     */
    private void clearScrollbarDrag() {
        scrollbarDrag = ScrollbarDrag.NONE;
        scrollbarDragOffsetY = 0;
        scrollbarDragTrackY = 0;
        scrollbarDragTravel = 0;
        scrollbarDragMaxScroll = 0;
    }

    private void drawQuestProgressTexture(class_332 context, int x, int y, int width, int height, int progress, int amount) {
        // An amount of zero or less is treated as 1 so the ratio below never divides by zero.
        int safeAmount = Math.max(1, amount);
        // Progress is capped at the amount so the fill never passes the bar; e.g. width 80,
        // progress 3 of 4 fills 60 pixels.
        int fill = clamp((int) Math.round(width * ((double) Math.min(progress, safeAmount) / safeAmount)), 0, width);

        if (fill > 0) {
            // The 4x4 texture is stretched across the fill width rather than tiled.
            drawTexture(context, QUEST_PROGRESS_PIXEL, x, y, fill, height, 4, 4);
        }
    }

    private void drawQuestRatio(class_332 context, int x, int y, int progress, int amount, boolean shadow) {
        int textY = y;
        class_2561 current = class_2561.method_43470(questCount(progress));
        class_2561 target = class_2561.method_43470("/" + questCount(amount));
        drawText(context, current, x, textY, 0xFFC5F665, shadow);
        drawText(context, target, x + scaledTextWidth(current), textY, 0xFFB8B8B8, shadow);
    }

    private int questRatioWidth(int progress, int amount) {
        return scaledTextWidth(questCount(progress) + "/" + questCount(amount));
    }

    /**
     * Negative counts are shown as 0 so the ratio text never reads like "-1/5".
     */
    private String questCount(int value) {
        return Integer.toString(Math.max(0, value));
    }

    /**
     * Defaults to the 1.12 text scale that the unscaled drawing helpers use.
     */
    private String trimVisualText(String text, int maxVisualWidth) {
        return trimVisualText(text, maxVisualWidth, 1.12F);
    }

    private String trimVisualText(String text, int maxVisualWidth, float textScale) {
        String value = text == null ? "" : text;
        // Converts the on-screen width back into font units before trimming, since the text is
        // drawn scaled up.
        return field_22793.method_27523(value, visualToTextWidth(maxVisualWidth, textScale));
    }

    private List<class_2561> questFilterTooltip() {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43471("screen.ralrovio.trainer_hub.quest_filter_title")
                .method_27692(class_124.field_1068));
        lines.add(class_2561.method_43473());

        QuestFilter active = effectiveQuestFilter();
        for (QuestFilter filter : QuestFilter.values()) {
            boolean selected = filter == active;
            class_5250 line = class_2561.method_43470(selected ? "> " : "  ")
                    .method_10852(class_2561.method_43471(filter.translationKey));
            lines.add(line.method_27692(selected ? class_124.field_1068 : class_124.field_1063));
        }

        lines.add(class_2561.method_43473());
        lines.add(class_2561.method_43471("screen.ralrovio.trainer_hub.quest_filter_hint")
                .method_27692(class_124.field_1075));
        return lines;
    }

    /**
     * Completed, unavailable and server-forced quests cannot be toggled. The new state is stored
     * locally first so the star updates before the server answers.
     */
    private void toggleQuestPin(TrainerHubPayload.QuestEntry quest) {
        if (quest == null || quest.completed() || !quest.available()) {
            return;
        }

        if (quest.forcedPinned()) {
            return;
        }

        TrainerGuiSounds.play("quests.favorite");
        boolean nextPinned = !isQuestPinned(quest);
        // The override key keeps daily and regular quests apart even when their ids match.
        questPinOverrides.put(questPinKey(quest), nextPinned);
        ClientPlayNetworking.send(new TrainerQuestFavoritePayload(quest.id(), quest.cadence(), nextPinned));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int questAccent(int index) {
        // floorMod keeps negative indexes inside the six-colour cycle instead of giving a negative
        // case.
        return switch (Math.floorMod(index, 6)) {
            case 0 -> 0xFFEFCF5E;
            case 1 -> 0xFF64DE7C;
            case 2 -> 0xFF5ECFFF;
            case 3 -> 0xFFE66BD7;
            case 4 -> 0xFFFF8E5E;
            default -> 0xFFB884FF;
        };
    }

    private void drawQuestProgressBar(class_332 context, int x, int y, int width, int height, int progress, int amount, boolean completed) {
        int safeAmount = Math.max(1, amount);
        // Uses the same fill rule as drawQuestProgressTexture; the background is drawn first so
        // the fill sits over it.
        int fill = Math.max(0, Math.min(width, (int) Math.round(width * ((double) Math.min(progress, safeAmount) / safeAmount))));

        context.method_25294(x, y, x + width, y + height, 0xAA202020);
        if (fill > 0) {
            context.method_25294(x, y, x + fill, y + height, completed ? 0xFF64DE7C : 0xFFEFCF5E);
        }
    }

    private void drawTextButton(class_332 context, int x, int y, int width, int height, class_2561 label, boolean active) {
        drawInset(context, x, y, width, height, active ? 0xAA606060 : 0x66383838);
        int textColor = active ? 0xFFFFFFFF : 0xFF8E8E8E;
        drawTextWithShadow(context, label, x + (width - scaledTextWidth(label)) / 2, y + 5, textColor);
    }

    private void drawQuestPinButton(class_332 context, int x, int y, boolean pinned, boolean forced) {
        // Forced pins take the green style even if pinned is false, because forced is checked
        // first.
        drawInset(context, x, y, 18, 18, forced ? 0xAA2F6037 : pinned ? 0xAA5A4D1F : 0xAA505050);
        class_2561 label = class_2561.method_43470(pinned ? "★" : "☆");
        int color = forced ? 0xFF64DE7C : pinned ? 0xFFEFCF5E : 0xFFD6D6D6;
        drawTextWithShadow(context, label, x + (18 - scaledTextWidth(label)) / 2, y + 5, color);
    }

    /**
     * The order of checks sets precedence: completed is never pinned, forced is always pinned, and
     * only then does a local override beat the server's pinned flag.
     */
    private boolean isQuestPinned(TrainerHubPayload.QuestEntry quest) {
        if (quest.completed()) {
            return false;
        }

        if (quest.forcedPinned()) {
            return true;
        }

        return questPinOverrides.getOrDefault(questPinKey(quest), quest.pinned());
    }

    private String questPinKey(TrainerHubPayload.QuestEntry quest) {
        return (quest.daily() ? "daily:" : "quest:") + quest.id();
    }

    /**
     * A side tab stays highlighted on all of its sub-pages (see sideTab), e.g. profile on skills,
     * ranks and tags.
     */
    private boolean isSideSelected(String id) {
        return id.equals(sideTab());
    }

    /**
     * The profile top tab covers fewer sub-pages than the side tab; skills, ranks and tags have
     * their own top tabs.
     */
    private boolean isTopSelected(String id) {
        if ("profile".equals(id)) {
            return "profile".equals(page) || "rewards".equals(page) || "experience_sources".equals(page) || "cosmetics".equals(page);
        }
        if ("navigation".equals(page)) {
            return id.equals(navigationHubPage.selectedTab() == 1 ? "navigation:zones" : "navigation");
        }

        return id.equals(page);
    }

    private int topTabX(int index) {
        return 80 + index * 82;
    }

    private int sideTabY(int index) {
        return TrainerMenuLayout.sideTabY(index);
    }

    /**
     * Bounds are half-open, so a point on the right or bottom edge falls outside the box.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawInset(class_332 context, int x, int y, int width, int height, int fill) {
        context.method_25294(x, y, x + width, y + height, fill);
        context.method_49601(x, y, width, height, 0xFF9A9A9A);
        context.method_25294(x + 1, y + 1, x + width - 1, y + 2, 0x66FFFFFF);
        context.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, 0x66000000);
    }

    private void drawTexture(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        context.method_25293(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private void drawCentered(class_332 context, class_2561 text, int centerX, int y, int color) {
        drawTextWithShadow(context, text, centerX - scaledTextWidth(text) / 2, y, color);
    }

    private void drawCenteredFlat(class_332 context, class_2561 text, int centerX, int y, int color) {
        drawText(context, text, centerX - scaledTextWidth(text) / 2, y, color, false);
    }

    private void drawCenteredFlat(class_332 context, class_2561 text, int centerX, int y, int color, float scale) {
        drawText(context, text, centerX - scaledTextWidth(text, scale) / 2, y, color, false, scale);
    }

    private void drawProfileText(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_51439(field_22793, text, 0, 0, color, false), x, y, scale);
    }

    private void drawProfileText(class_332 context, class_5481 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_51430(field_22793, text, 0, 0, color, false), x, y, scale);
    }

    private void drawTextWithShadow(class_332 context, class_2561 text, int x, int y, int color) {
        drawScaledText(context, () -> context.method_27535(field_22793, text, 0, 0, color), x, y);
    }

    private void drawTextWithShadow(class_332 context, class_2561 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_27535(field_22793, text, 0, 0, color), x, y, scale);
    }

    private void drawTextWithShadow(class_332 context, class_5481 text, int x, int y, int color) {
        drawScaledText(context, () -> context.method_35720(field_22793, text, 0, 0, color), x, y);
    }

    private void drawTextWithShadow(class_332 context, class_5481 text, int x, int y, int color, float scale) {
        drawScaledText(context, () -> context.method_35720(field_22793, text, 0, 0, color), x, y, scale);
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color, boolean withShadow) {
        drawScaledText(context, () -> context.method_51439(field_22793, text, 0, 0, color, withShadow), x, y);
    }

    private void drawText(class_332 context, class_5481 text, int x, int y, int color, boolean withShadow) {
        drawScaledText(context, () -> context.method_51430(field_22793, text, 0, 0, color, withShadow), x, y);
    }

    private void drawText(class_332 context, class_2561 text, int x, int y, int color, boolean withShadow, float scale) {
        drawScaledText(context, () -> context.method_51439(field_22793, text, 0, 0, color, withShadow), x, y, scale);
    }

    private void drawScaledText(class_332 context, Runnable drawCall, int x, int y) {
        drawScaledText(context, drawCall, x, y, 1.12F);
    }

    /**
     * Text is drawn at the origin after a translate and scale, so x and y are screen positions
     * that stay unscaled. Push and pop keep the transform from reaching later draws.
     */
    private void drawScaledText(class_332 context, Runnable drawCall, int x, int y, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawCall.run();
        context.method_51448().method_22909();
    }

    private int visualToTextWidth(int visualWidth, float scale) {
        // The scale is floored at 0.01 to avoid dividing by zero, and the result is never
        // negative.
        return Math.max(0, (int) Math.floor((float) visualWidth / Math.max(0.01F, scale)));
    }

    /**
     * Widths are rounded after scaling by 1.12, matching drawScaledText's default, so centering
     * lines up with what is drawn.
     */
    private int scaledTextWidth(class_2561 text) {
        return Math.round(field_22793.method_27525(text) * 1.12F);
    }

    private int scaledTextWidth(class_2561 text, float scale) {
        return Math.round(field_22793.method_27525(text) * scale);
    }

    private int scaledTextWidth(class_5481 text) {
        return Math.round(field_22793.method_30880(text) * 1.12F);
    }

    private int scaledTextWidth(class_5481 text, float scale) {
        return Math.round(field_22793.method_30880(text) * scale);
    }

    private int scaledTextWidth(String text) {
        return Math.round(field_22793.method_1727(text) * 1.12F);
    }

    /**
     * Takes a rectangle in layout coordinates and converts both corners to screen pixels for the
     * scissor.
     */
    private void enableLocalScissor(class_332 context, int localLeft, int localTop, int localWidth, int localHeight) {
        context.method_44379(screenX(localLeft), screenY(localTop), screenX(localLeft + localWidth), screenY(localTop + localHeight));
    }

    /**
     * The layout is designed at 740x440 and scaled to fit inside the window less a 4px margin on
     * each side. It is also capped by a physical-size limit that shrinks as the display scale
     * grows, so the panel does not grow huge on high-scale displays.
     */
    private double guiScale() {
        double usableWidth = Math.max(1, this.field_22789 - 8);
        double usableHeight = Math.max(1, this.field_22790 - 8);
        // The smaller of the two constants is always chosen.
        double reference = Math.min(0.9324324324324325, 0.9409090909090909);
        double displayScale = class_310.method_1551().method_22683().method_4495();
        // With display scale 2, physicalFit equals reference; with scale 4 it is half of that.
        // Display scales below 1 are treated as 1.
        double physicalFit = reference * 2.0D / Math.max(1.0D, displayScale);
        return Math.min(physicalFit, Math.min(usableWidth / 740.0, usableHeight / 440.0));
    }

    private int guiX() {
        // The horizontal offset can go negative, but the vertical one in guiY is clamped to 0 so
        // the top stays on screen.
        return (int) Math.round((this.field_22789 - 740.0 * guiScale()) / 2.0D);
    }

    private int guiY() {
        return Math.max(0, (int) Math.round((this.field_22790 - 440.0 * guiScale()) / 2.0D));
    }

    private int screenX(int localX) {
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    /**
     * Sizes are at least 1 pixel so small elements never collapse to nothing at low scales.
     */
    private int screenW(int width) {
        return Math.max(1, (int) Math.round(width * guiScale()));
    }

    private int screenH(int height) {
        return Math.max(1, (int) Math.round(height * guiScale()));
    }

    /**
     * This is the inverse of screenX; floor makes fractional positions map to the cell that
     * contains them.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

    /**
     * Returning false keeps the game running while this screen is open instead of pausing it.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
