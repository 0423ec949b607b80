package fr.ralrovio.mod.client.trainer;

import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class TrainerHubScreen extends class_437 implements TrainerSoundScreen {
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
    private static final int QUEST_LIST_X = 274;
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
    private static final int QUEST_FILTER_X = 655;
    private static final int QUEST_FILTER_Y = 64;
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
}
