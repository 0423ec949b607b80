/*
 * Client shop screen that lays out a catalogue, article and gift overlays, balance and promotion
 * strip in a fixed 740 by 440 coordinate space. The screen is created only inside this class from
 * a BoutiqueScreenPayload snapshot. Opening goes through requestOpen, which records the category
 * and article to jump to in static fields and then asks the server to open the shop. While a menu
 * guide for the "boutique" menu is active, it takes over narration. The guide asks menuGuideTarget
 * for the layout rectangle of each named target, and gets null when that element is absent.
 *
 * Drives the in-game shop screen: it receives catalogue snapshots from the server as
 * BoutiqueScreenPayload, draws a paged row of category tabs plus the shared side navigation, and
 * sends category selections back through ClientPlayNetworking. The static open entry point decides
 * whether a snapshot goes to a gift modal, to an open KitScreen, to the screen already showing, or
 * to a newly created screen. apply swaps in a snapshot, empties every per-snapshot cache and
 * re-validates the selection, while applyPreservingNavigation restores the previous tab, page and
 * scroll afterwards. Each frame rebuilds pendingTooltip and hoveredContent, which the later
 * overlay passes read.
 *
 * Renders a shop screen from a BoutiqueScreenPayload: a header with the global promotion and the
 * credit balance, a submenu title bar, and a scrollable catalogue of article cards grouped under
 * section titles. Each products pass recomputes the layout, clamps scroll against the layout
 * height, draws only the titles and cards inside the clipped viewport, and records the drawn cards
 * in renderedCards. Hover checks assign pendingTooltip while drawing, so the last hovered element
 * drawn in a frame decides the tooltip. Item stacks, default names and Pokémon model widgets are
 * built lazily and cached by article id, by "articleId#index", or by "articleId#index@size", so
 * later frames reuse them.
 *
 * Draws the detail modal of a shop article: renderArticleModal picks a showcase layout or a
 * per-modal-type layout and draws panels, struck and final prices, stock, timers, a scrollable
 * description and, for some articles, selectable variant rows. Item stacks are built lazily per
 * article id and cached in articleItemStacks. A Pokémon preview uses one cached ModelWidget that
 * is rebuilt only when the stack, position or size changes, and it is dropped whenever a
 * non-Pokémon modal is shown. Each frame resets descriptionMaxScroll before the modal body draws,
 * and a hovered variant row leaves its tooltip in pendingTooltip. Gift targets are shown with
 * drawPlayerHead.
 *
 * Draws the detail modal of the shop screen for four kinds of article: kit, Pokémon, rank and
 * bundle. Each render method first paints its panels at fixed screen coordinates. It then measures
 * scaled text to stack name, subtitle and price blocks, and hands the rest to grid, availability
 * or description helpers. renderKitContents recomputes descriptionMaxScroll and clamps
 * descriptionScroll on every draw. Hovering a kit cell writes that cell's data and tooltip lines
 * into the hover fields. renderRankInformationPanel lays out the left column for both the rank and
 * bundle modals.
 *
 * Draws the shop's article popups: a scrollable reward grid with hover tooltips, rank kit buttons,
 * rank text split into benefit and purchase-gift sections, availability lines, the buy and gift
 * buttons, a recipient picker and a rank-gift confirmation page. All popups share the screen's
 * mutable state. modal picks the active popup, and waiting greys out every action while a request
 * is pending. selectedTargetId and rankGiftQuote link the recipient picker to the confirmation
 * page. Rendering also writes pendingTooltip and hoveredContent as the pointer moves. The
 * confirmation page draws only while its quote still matches the selected article and recipient;
 * otherwise it falls back to the picker.
 *
 * Drives the shop screen: it hit-tests clicks, wheel, drag and key input against fixed pixel
 * regions and sends the resulting selections, purchases and gifts to the server as
 * BoutiqueActionPayload messages. The screen holds at most one modal at a time (article, gift, or
 * rank-gift confirmation), and the modal decides which handler receives clicks and which scroll
 * value the wheel and scrollbar drags move. Every input handler first gives the action
 * confirmation popup and then the menu guide a chance to consume the event, so neither can be
 * bypassed. Catalogue layout and category tabs are rebuilt from the current payload on each call
 * rather than cached.
 *
 * Holds the client state of the shop screen and builds what it draws from the latest
 * BoutiqueScreenPayload: category tabs, article names, tooltips, struck-through prices, countdowns
 * and the row layout for product variants. Articles that share a normalized category and variant
 * group become one variant set, kept in productVariantsByArticleId. rebuildProductVariants has to
 * run after the payload changes so that productVariants, groupedCatalogueArticles and the button
 * helpers see current groups. The modal moves from ARTICLE to GIFT to GIFT_CONFIRM, and
 * navigateBackFromSubmenu walks it back one step at a time; closeModal resets every per-modal
 * field at once.
 *
 * Draws a shop screen on a fixed 740×440 logical canvas that is scaled and centred in the window.
 * Local canvas coordinates are converted to screen pixels through guiScale, guiX and guiY, and
 * screen positions are converted back the same way. Two scroll states are kept: the catalogue
 * offset with its 356 px scrollbar, and one description offset that the description text, the
 * rank-gifts bar and the modal bar all read. The pointer-update methods turn a dragged thumb
 * position back into those offsets. Rendering refreshes descriptionMaxScroll each frame, so the
 * pointer handlers always clamp against the bound from the last frame. The remaining members are
 * text-fitting, nine-slice and clipping helpers, plus records that carry layout results.
 */
package fr.ralrovio.mod.client.boutique;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticPreviewRenderer;
import fr.ralrovio.mod.client.gts.GtsScreen;
import fr.ralrovio.mod.client.gui.PokemonInventoryPreviewOverlay;
import fr.ralrovio.mod.client.gui.PokemonTooltipBoundsTracker;
import fr.ralrovio.mod.client.gui.RalrovioMenuBackground;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.trainer.TrackerSelectionScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.trainer.TrainerMenuLayout;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.client.utils.TrustedWebLinks;
import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1068;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Screen implementation that also acts as a TrainerMenuGuide host, so guide payloads can be routed
 * to it and resolved against its own layout rectangles.
 *
 * Also serves as the TrainerMenuGuide host, so the guide overlay can be drawn above the shop page.
 *
 * Shop screen that also serves as a TrainerMenuGuide.Host. Its fields keep per-popup state between
 * frames, such as scroll offsets, the chosen recipient, search text and the hovered entry, so each
 * render call must clamp or revalidate that state against the current data.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Holds which single overlay is shown over the catalogue; because modal stores one value, two
     * overlays can never be open at once, and NONE means only the catalogue is shown.
     */
    private enum Modal { NONE, ARTICLE, GIFT, GIFT_CONFIRM }
    /**
     * Clickable rectangle of a drawn card, tied to the article it shows, in the same layout
     * coordinates as the constants below.
     */
    private record CardBounds(String articleId, int x, int y, int width, int height) {
    }
    /**
     * Created per screen instance, so confirmation state never carries over between openings.
     */
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();

    /**
     * Reference layout size; every position and size constant below is expressed in this 740 by
     * 440 space.
     */
    private static final int BASE_WIDTH = 740;
    private static final int BASE_HEIGHT = 440;
    private static final int FRAME_Y = 4;
    private static final int SIDE_X = 8;
    private static final int SIDE_SIZE = 40;
    /**
     * Page ids kept in an immutable set; Set.of throws IllegalArgumentException on a duplicate
     * element, so adding a repeated id here fails when the class loads.
     */
    private static final Set<String> PROFILE_NOTIFICATION_PAGES = Set.of(
        "profile",
        "skills",
        "ranks",
        "kits",
        "tags",
        "cosmetics",
        "experience_sources",
        "rewards"
    );
    /**
     * TOP_STRIDE (82) is smaller than TOP_WIDTH (104), so tabs placed one stride apart overlap by
     * 22 units.
     */
    private static final int TOP_X = 80;
    private static final int TOP_Y = 0;
    private static final int TOP_WIDTH = 104;
    private static final int TOP_HEIGHT = 26;
    private static final int TOP_STRIDE = 82;
    private static final int TOP_VISIBLE = 6;
    private static final float TOP_TEXT_SCALE = 1.4f;
    /**
     * The two arrows span 640 to 692, which is exactly where the 612-wide "boutique.categories"
     * guide rectangle starting at TOP_X ends (80 + 612 = 692).
     */
    private static final int TOP_PREVIOUS_X = 640;
    private static final int TOP_NEXT_X = 666;
    private static final int TOP_ARROW_Y = 0;
    private static final int TOP_ARROW_SIZE = 26;
    private static final int PROMO_X = 135;
    /**
     * Negative, so the promotion strip (-37 to -12) sits above the top of the layout frame;
     * promotionGuideTarget clamps it for that reason.
     */
    private static final int PROMO_Y = -37;
    private static final int PROMO_WIDTH = 476;
    private static final int PROMO_HEIGHT = 25;
    /**
     * The balance slot spans 567 to 703; the 20-unit credit button at 681 to 701 sits inside it,
     * near its right edge.
     */
    private static final int BALANCE_X = 567;
    private static final int BALANCE_Y = 50;
    private static final int BALANCE_WIDTH = 136;
    private static final int BALANCE_HEIGHT = 25;
    private static final int CREDIT_BUTTON_X = 681;
    private static final int CREDIT_BUTTON_Y = 52;
    private static final int CREDIT_BUTTON_SIZE = 20;

    /**
     * Catalogue area spans 88 to 564 horizontally and 50 to 412 vertically.
     */
    private static final int CONTENT_X = 88;
    private static final int CONTENT_Y = 50;
    private static final int CONTENT_HEIGHT = 362;
    private static final int ALL_CONTENT_WIDTH = 476;
    /**
     * The banner starts at 563, one unit before the catalogue's right edge at 564, and runs down
     * to 413.
     */
    private static final int BANNER_X = 563;
    private static final int BANNER_Y = 78;
    private static final int BANNER_WIDTH = 143;
    private static final int BANNER_HEIGHT = 335;
    private static final int CATALOGUE_SCROLLBAR_WIDTH = 7;
    /**
     * The card viewport (58 to 406) lies inside the scrollbar track (53 to 409), so the track
     * extends 5 units above it and 3 units below it.
     */
    private static final int VIEWPORT_Y = 58;
    private static final int VIEWPORT_HEIGHT = 348;
    private static final int CATALOGUE_TRACK_Y = 53;
    private static final int CATALOGUE_TRACK_HEIGHT = 356;
    private static final int CARD_WIDTH = 111;
    private static final int CARD_HEIGHT = 105;
    private static final int CARD_GAP_Y = 6;
    private static final int SECTION_HEIGHT = 27;
    private static final int INFO_ICON_SIZE = 11;
    private static final int SCROLL_STEP = 44;
    private static final int SUBMENU_BODY_OFFSET_Y = 16;
    /**
     * Overlay rectangle spans 88 to 702 by 79 to 413, and shares its left edge with the catalogue.
     */
    private static final int MODAL_X = CONTENT_X;
    private static final int MODAL_Y = 79;
    private static final int MODAL_WIDTH = 614;
    private static final int MODAL_HEIGHT = 334;
    private static final int SUBMENU_BACK_X = CONTENT_X;
    private static final int SUBMENU_BACK_Y = 51;
    private static final int SUBMENU_BACK_WIDTH = 99;
    private static final int SUBMENU_BACK_HEIGHT = 26;

    private static final int ARTICLE_BUY_Y = 351;
    private static final int ARTICLE_ACTION_BUTTON_WIDTH = 144;
    private static final int ARTICLE_ACTION_GAP = 20;
    private static final int ARTICLE_BUY_X = 241;
    private static final int ARTICLE_BUY_WIDTH = ARTICLE_ACTION_BUTTON_WIDTH;
    private static final int ARTICLE_BUY_HEIGHT = 51;
    /**
     * Derived as 241 + 144 + 20 = 405, so the gift button sits 20 units right of the buy button
     * and ends at 549.
     */
    private static final int ARTICLE_GIFT_X = ARTICLE_BUY_X + ARTICLE_ACTION_BUTTON_WIDTH + ARTICLE_ACTION_GAP;
    private static final int ARTICLE_GIFT_WIDTH = ARTICLE_ACTION_BUTTON_WIDTH;
    private static final int ARTICLE_BUTTON_SOURCE_BORDER = 8;
    private static final int ARTICLE_BUTTON_DESTINATION_BORDER = 4;
    private static final int RANK_LEFT_PANEL_X = 98;
    private static final int RANK_PANEL_Y = 92;
    private static final int RANK_LEFT_PANEL_WIDTH = 315;
    private static final int RANK_LEFT_PANEL_HEIGHT = 251;
    /**
     * The right rank panel spans 420 to 693 and leaves a 7-unit gap after the left panel, which
     * ends at 98 + 315 = 413.
     */
    private static final int RANK_RIGHT_PANEL_X = 420;
    private static final int RANK_RIGHT_PANEL_WIDTH = 273;
    private static final int RANK_GIFTS_PANEL_HEIGHT = 162;
    private static final int RANK_GIFTS_TEXT_X = 434;
    private static final int RANK_GIFTS_TEXT_Y = 124;
    private static final int RANK_GIFTS_TEXT_WIDTH = 235;
    private static final int RANK_GIFTS_TEXT_HEIGHT = 116;
    /**
     * Three columns with two 4-unit gaps leave 235 - 8 = 227 units of the 235-wide gift text area
     * for the columns themselves.
     */
    private static final int RANK_GIFTS_COLUMNS = 3;
    private static final int RANK_GIFTS_COLUMN_GAP = 4;
    private static final int RANK_GIFTS_ROW_HEIGHT = 54;
    private static final int RANK_GIFTS_ROW_GAP = 4;
    private static final int RANK_GIFTS_SCROLLBAR_X = 673;
    private static final int RANK_GIFTS_SCROLLBAR_WIDTH = 4;
    /**
     * The kits panel spans 261 to 343, starting 7 units below the gifts panel, which ends at 92 +
     * 162 = 254.
     */
    private static final int RANK_KITS_PANEL_Y = 261;
    private static final int RANK_KITS_PANEL_HEIGHT = 82;
    private static final int RANK_KIT_LINK_X = RANK_GIFTS_TEXT_X;
    private static final int RANK_KIT_LINK_Y = 290;
    private static final int RANK_KIT_LINK_WIDTH = 245;
    private static final int RANK_KIT_LINK_AREA_HEIGHT = 46;
    private static final int BUNDLE_CONTENTS_HEIGHT = 207;
    private static final int POKEMON_PANEL_X = RANK_LEFT_PANEL_X;
    private static final int POKEMON_PANEL_Y = RANK_PANEL_Y;
    private static final int POKEMON_PANEL_WIDTH = 294;
    private static final int POKEMON_PANEL_HEIGHT = 252;
    private static final int POKEMON_PANEL_GAP = 7;
    /**
     * Derived as 98 + 294 + 7 = 399, so the right Pokémon panel follows the left one after a
     * 7-unit gap.
     */
    private static final int POKEMON_RIGHT_PANEL_X = POKEMON_PANEL_X + POKEMON_PANEL_WIDTH + POKEMON_PANEL_GAP;
    private static final int POKEMON_MODEL_VERTICAL_OFFSET = 14;
    private static final float CONTENT_POKEMON_ROTATION_Y = 325f;
    private static final int PRODUCT_VARIANT_PANEL_GAP = 7;
    /**
     * The minimum option height of 86 exceeds the header (26) plus bottom padding (5) by 55 units.
     */
    private static final int PRODUCT_VARIANT_OPTIONS_MIN_HEIGHT = 86;
    private static final int PRODUCT_VARIANT_OPTIONS_HEADER_HEIGHT = 26;
    private static final int PRODUCT_VARIANT_OPTIONS_BOTTOM_PADDING = 5;

    private static final int PRODUCT_VARIANT_ROW_HORIZONTAL_PADDING = 6;
    /**
     * Standard and compact row heights differ by 3 units; rows are separated by
     * PRODUCT_VARIANT_ROW_GAP.
     */
    private static final int PRODUCT_VARIANT_ROW_STANDARD_HEIGHT = 18;
    private static final int PRODUCT_VARIANT_ROW_COMPACT_HEIGHT = 15;
    private static final int PRODUCT_VARIANT_ROW_GAP = 2;

    private static final int GIFT_SEARCH_X = 270;
    private static final int GIFT_SEARCH_Y = 104;
    private static final int GIFT_SEARCH_WIDTH = 156;
    private static final int GIFT_SEARCH_HEIGHT = 26;
    private static final int GIFT_SEARCH_BUTTON_X = 424;
    private static final int GIFT_SEARCH_BUTTON_WIDTH = 95;
    /**
     * The gift list spans 214 to 552; three 58-unit slots cover 174 units starting at y 160.
     */
    private static final int GIFT_LIST_X = 214;
    private static final int GIFT_LIST_Y = 160;
    private static final int GIFT_LIST_WIDTH = 338;
    private static final int GIFT_SLOT_HEIGHT = 58;
    private static final int GIFT_VISIBLE_ROWS = 3;
    /**
     * The scrollbar starts at the same y as the list, and its 170-unit track is 4 units shorter
     * than the three visible rows.
     */
    private static final int GIFT_SCROLLBAR_X = 694;
    private static final int GIFT_SCROLLBAR_Y = 160;
    private static final int GIFT_SCROLLBAR_WIDTH = 5;
    private static final int GIFT_SCROLLBAR_HEIGHT = 170;
    /**
     * The wide gift confirmation button spans 182 to 608 and shares its y (351) with
     * ARTICLE_BUY_Y.
     */
    private static final int GIFT_CONFIRM_X = 182;
    private static final int GIFT_CONFIRM_Y = 351;
    private static final int GIFT_CONFIRM_WIDTH = 426;
    private static final int GIFT_CONFIRM_HEIGHT = 51;
    /**
     * Quote panel spans 132 to 658 by 96 to 334, inside the overlay rectangle.
     */
    private static final int RANK_GIFT_QUOTE_X = 132;
    private static final int RANK_GIFT_QUOTE_Y = 96;
    private static final int RANK_GIFT_QUOTE_WIDTH = 526;
    private static final int RANK_GIFT_QUOTE_HEIGHT = 238;


    /**
     * Depth used to lift overlay drawing above the catalogue layer.
     */
    private static final int MODAL_LAYER_Z = 200;
    /**
     * Colours are ARGB with alpha 0xFF, so all of them are fully opaque.
     */
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DARK_TEXT = 0xFF3C3C3C;
    private static final int MUTED = 0xFFB5B5B5;
    private static final int POPUP_TEXT = 0xFF949494;
    private static final int POPUP_BACKGROUND = 0xFF676767;
    private static final int POPUP_BORDER = 0xFF8D8D8D;
    private static final int POPUP_OUTLINE = 0xFF2F2F2F;
    private static final int GOLD = 0xFFF4EC97;
    private static final int SELECTION_BLUE = 0xFF39B5EF;
    private static final int GREEN = 0xFF7FE68C;
    private static final int RED = 0xFFFF8A94;
    /**
     * Preferred and minimum text scale for action-button labels.
     */
    private static final float ACTION_BUTTON_TEXT_SCALE = 1.35f;
    private static final float ACTION_BUTTON_TEXT_MIN_SCALE = 0.82f;
    /**
     * Case-insensitive match of a trailing "(x N)" or "(× N)" suffix, optionally preceded by
     * angle-bracket groups and whitespace; group 1 captures the digits. For example, "Potion
     * <b>(x5)" matches " <b>(x5)" and captures "5", while "Potion (5)" does not match.
     */
    private static final Pattern PRODUCT_VARIANT_SUFFIX =
        Pattern.compile("(?i)\\s*(?:<[^>]+>\\s*)*\\([x×]\\s*(\\d+)\\)\\s*$");

    /**
     * Texture identifiers are static final, so they are built once when the class loads and shared
     * by every screen instance.
     */
    private static final class_2960 BACKGROUND = texture("trainer/profile/background_menu.png");
    private static final class_2960 TOP_BUTTON = texture("trainer/global/menu_button_top.png");
    private static final class_2960 TOP_BUTTON_HOVER = texture("trainer/global/menu_button_top_hover.png");
    private static final class_2960 SIDE_BUTTON = texture("trainer/global/menu_button_left.png");
    private static final class_2960 SIDE_BUTTON_HOVER = texture("trainer/global/menu_button_left_hover.png");
    private static final class_2960 SUBMENU_BACK = texture("trainer/global/back/menu_button_back_icon.png");
    private static final class_2960 SUBMENU_BACK_HOVER = texture("trainer/global/back/menu_button_back_icon_hover.png");
    private static final class_2960 PAGE_LEFT = texture("forgeron/pagination/button_s_left.png");
    private static final class_2960 PAGE_RIGHT = texture("forgeron/pagination/button_s_right.png");
    private static final class_2960 PAGE_ARROW_LEFT = texture("forgeron/pagination/arrow.png");
    private static final class_2960 PAGE_ARROW_RIGHT = texture("forgeron/pagination/arrow_hover.png");
    private static final class_2960 PRODUCTS_BACKGROUND = boutique("boutique_background_products.png");
    private static final class_2960 PRODUCTS_BACKGROUND_NO_SCROLL = boutique("boutique_background_products_noscroll.png");
    private static final class_2960 CATEGORY_BACKGROUND = boutique("boutique_background_category_products.png");
    private static final class_2960 CATEGORY_BACKGROUND_NO_SCROLL = boutique("boutique_background_category_products_noscroll.png");
    private static final class_2960 PROMO_BACKGROUND = boutique("boutique_promo_background.png");
    private static final class_2960 PROMO_CODE = boutique("boutique_promo_code.png");
    private static final class_2960 BALANCE_SLOT = boutique("boutique_slot_credit.png");
    private static final class_2960 CREDIT_ADD = boutique("boutique_credit_add.png");
    private static final class_2960 CREDIT_ADD_HOVER = boutique("boutique_credit_add_hover.png");
    private static final class_2960 BANNER = boutique("banner.png");
    private static final class_2960 BANNER_HOVER = boutique("banner_hover.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_TRACK = texture("trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_THUMB = texture("trainer/global/pagination/menu_scroll_bar.png");
    private static final class_2960 PRODUCT = boutique("boutique_slot_product.png");
    private static final class_2960 PRODUCT_HOVER = boutique("boutique_slot_product_hover.png");
    private static final class_2960 PRODUCT_PRICE = boutique("boutique_slot_product_price.png");
    private static final class_2960 PRODUCT_PROMO = boutique("boutique_slot_product_promo.png");
    private static final class_2960 PRODUCT_TIMER = boutique("boutique_slot_product_timer.png");
    private static final class_2960 CATEGORY_TIMER = boutique("boutique_timer_category.png");
    private static final class_2960 PRODUCT_DISABLED = boutique("slot_boutique_product_disabled.png");
    private static final class_2960 INFO_ICON = boutique("icon_infos.png");
    private static final class_2960 KIT_HEADER_PANEL = texture("trainer/quests/detail/quest_slot_title.png");
    private static final class_2960 KIT_CONTENT_PANEL = texture("trainer/quests/detail/quest_slot_description.png");
    private static final class_2960 REWARD_ITEM_SLOT = texture("trainer/rewards/reward_item_slot.png");
    private static final class_2960 NATIVE_ITEM_PANEL = texture("forgeron/popup/pp_forgeron_slot_item.png");
    private static final class_2960 PRODUCT_VARIANT_ROW = texture("trainer/profile/profil_stats.png");
    private static final class_2960 POPUP_ITEM = boutique("popup/popup_boutique_slot_item.png");
    private static final class_2960 POPUP_TITLE = boutique("popup/popup_boutique_slot_title.png");
    private static final class_2960 POPUP_INFO = boutique("popup/popup_boutique_slot_infos.png");
    private static final class_2960 POPUP_DESCRIPTION = boutique("popup/popup_boutique_slot_description.png");
    private static final class_2960 POPUP_BUY = boutique("popup/popup_boutique_button_buy.png");
    private static final class_2960 POPUP_BUY_HOVER = boutique("popup/popup_boutique_button_buy_hover.png");
    private static final class_2960 POPUP_GIFT = boutique("popup/popup_boutique_button_gift.png");
    private static final class_2960 POPUP_GIFT_HOVER = boutique("popup/popup_boutique_button_gift_hover.png");
    private static final class_2960 RANK_KIT_BUTTON = texture("trainer/ranks/popup/popup_button_blue.png");
    private static final class_2960 RANK_KIT_BUTTON_HOVER = texture("trainer/ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 GIFT_BACKGROUND = boutique("popup2/popup_boutique_background_gift.png");
    private static final class_2960 GIFT_CONFIRM = boutique("popup2/popup_boutique_button_gift_large.png");
    private static final class_2960 GIFT_CONFIRM_HOVER = boutique("popup2/popup_boutique_button_gift_large_hover.png");
    private static final class_2960 GIFT_SEARCH = texture("trainer/guilds/guild_members/guild_member_search.png");
    private static final class_2960 GIFT_SEARCH_BUTTON = texture("trainer/guilds/guild_members/guild_small_button.png");
    private static final class_2960 GIFT_SEARCH_BUTTON_HOVER = texture("trainer/guilds/guild_members/guild_small_button_hover.png");
    private static final class_2960 GIFT_PLAYER = texture("trainer/guilds/guild_members/guild_member_slot.png");
    private static final class_2960 GIFT_PLAYER_HOVER = texture("trainer/guilds/guild_members/guild_member_slot_hover.png");
    private static final class_2960 GIFT_PLAYER_ACTIVE = texture("trainer/guilds/guild_members/guild_member_slot_active.png");

    /**
     * Link targets set by requestOpen before the open request is sent; they are static so they
     * outlive the calling code until a screen exists. They are never null, because null arguments
     * are stored as empty strings.
     */
    private static String pendingLinkCategory = "";
    private static String pendingLinkArticle = "";

    /**
     * Current server snapshot; menuGuideTarget and promotionGuideTarget dereference it without a
     * null check.
     */
    private BoutiqueScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    private String selectedCategory;
    private int categoryPage;
    private int scroll;
    private int maxScroll;
    private boolean catalogueScrollbarDragging;
    private int catalogueScrollbarDragOffset;
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private boolean descriptionScrollbarDragging;
    private int descriptionScrollbarDragOffset;
    private long serverClockOffset;
    /**
     * Seeded from the wall clock and never below 1, so the sequence stays apart from the 0 that
     * pendingGiftQuoteRequestId holds before any quote is requested.
     */
    private long requestSequence = Math.max(1L, System.currentTimeMillis());
    private boolean waiting;
    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    private long pendingGiftQuoteRequestId;
    private KitScreen acquisitionReturnScreen;
    private class_437 cosmeticReturnScreen;
    /**
     * Empty strings rather than null are the "nothing selected" values for the article, the target
     * and the search text.
     */
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private String giftSearch = "";
    private boolean giftSearchFocused;
    private boolean suppressCloseOnRemoval;
    private int giftScroll;
    private boolean giftScrollbarDragging;
    private int giftScrollbarDragOffset;
    /**
     * Start as immutable empty lists, so they can be read before anything has been rendered.
     */
    private List<CardBounds> renderedCards = List.of();
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Per-instance caches keyed by string id; they are dropped together with the screen.
     */
    private final Map<String, class_1799> articleItemStacks = new HashMap<>();
    private final Map<String, class_1799> modalContentItemStacks = new HashMap<>();
    private final Map<String, class_2561> modalContentNames = new HashMap<>();
    private final Map<String, ModelWidget> modalContentPokemonWidgets = new HashMap<>();
    private BoutiqueScreenPayload.ModalContentEntry hoveredContent;
    private String hoveredContentKey = "";
    private float renderTickDelta;
    private final Map<String, List<BoutiqueScreenPayload.ArticleEntry>> productVariantsByArticleId = new HashMap<>();
    /**
     * Starts as the empty item stack rather than null.
     */
    private class_1799 modalPokemonStack = class_1799.field_8037;
    private ModelWidget modalPokemonWidget;
    private int modalPokemonWidgetX;
    private int modalPokemonWidgetY;
    private int modalPokemonWidgetSize;

    /**
     * Private, so instances exist only through code in this class; the title is fixed and the
     * snapshot is applied right away.
     */
    private BoutiqueScreen(BoutiqueScreenPayload payload) {
        super(class_2561.method_43470("Boutique"));
        apply(payload);
    }

    /**
     * Opens the shop without a category or article to jump to.
     */
    public static void requestOpen() { requestOpen("", ""); }

    /**
     * Does nothing when the client has no network handler, so neither the link nor the request is
     * recorded outside a connection. The link is stored before the packet is sent, so it is
     * already in place when the server's reply arrives.
     */
    public static void requestOpen(String categoryId, String articleId) {
        if (class_310.method_1551().method_1562() != null) {
            pendingLinkCategory = categoryId == null ? "" : categoryId;
            pendingLinkArticle = articleId == null ? "" : articleId;
            ClientPlayNetworking.send(BoutiqueActionPayload.open());
        }
    }

    /**
     * Ignores guides meant for other menus. It also ignores a non-replay guide for the quest
     * already being guided, so a repeated delivery does not restart it; a replay always rebuilds
     * the guide.
     */
    @Override
    public void receiveMenuGuide(TrainerMenuGuidePayload guide) {
        if (guide == null || !"boutique".equals(guide.menuId())) return;
        if (!guide.isReplay() && hasMenuGuide() && menuGuide.questId().equals(guide.questId())) return;
        // Closes any overlay and cancels scrollbar dragging and search focus before the new guide
        // starts, so guided steps begin from the plain catalogue without leftover input state.
        closeModal();
        catalogueScrollbarDragging = false;
        giftSearchFocused = false;
        menuGuide = TrainerMenuGuide.create(guide, this::menuGuideTarget);
    }

    /**
     * A guide counts only when it exists and still reports itself active.
     */
    private boolean hasMenuGuide() { return menuGuide != null && menuGuide.isActive(); }

    /**
     * Maps a guide target name to a rectangle in layout coordinates, or null when that element is
     * absent. The credit button is absent when the purchase URL is blank, and the banner is absent
     * without a "pass" category. Names not matched here fall back to the shared navigation
     * targets.
     */
    private TrainerMenuGuide.Bounds menuGuideTarget(String target) {
        return switch (target) {
            // Covers x 70 to 730 over the full layout height.
            case "menu" -> new TrainerMenuGuide.Bounds(70, 0, 660, BASE_HEIGHT);
            case "boutique.categories" -> new TrainerMenuGuide.Bounds(
                TOP_X, TOP_Y, 612, TOP_HEIGHT
            );
            case "boutique.content" -> new TrainerMenuGuide.Bounds(
                CONTENT_X, CONTENT_Y, ALL_CONTENT_WIDTH, CONTENT_HEIGHT
            );
            case "boutique.balance" -> new TrainerMenuGuide.Bounds(
                balanceX(), BALANCE_Y, BALANCE_WIDTH, BALANCE_HEIGHT
            );
            case "boutique.credits" -> payload.creditPurchaseUrl().isBlank() ? null
                : new TrainerMenuGuide.Bounds(creditButtonX(), CREDIT_BUTTON_Y, CREDIT_BUTTON_SIZE, CREDIT_BUTTON_SIZE);
            case "boutique.banner" -> hasCategory("pass") ? new TrainerMenuGuide.Bounds(
                BANNER_X, BANNER_Y, BANNER_WIDTH, BANNER_HEIGHT
            ) : null;
            case "boutique.promotion" -> promotionGuideTarget();
            default -> TrainerMenuGuide.navigationTarget(target);
        };
    }

    /**
     * Returns null when there is no global promotion (percent of zero or less). Otherwise it clips
     * the strip at -37 to -12 to the range between localY(0.0) and localY(field_22790) + 1. For
     * example, if localY(0.0) is -20, the rectangle becomes y -20 with height 8. If the clip
     * leaves nothing, it returns null.
     */
    private TrainerMenuGuide.Bounds promotionGuideTarget() {
        if (payload.globalPromotionPercent() <= 0d) return null;
        int top = Math.max(PROMO_Y, localY(0.0));
        int bottom = Math.min(PROMO_Y + PROMO_HEIGHT, localY(field_22790) + 1);
        if (bottom <= top) return null;
        return new TrainerMenuGuide.Bounds(PROMO_X, top, PROMO_WIDTH, bottom - top);
    }

    /**
     * While a guide is active, its narration replaces the screen's default narration text.
     */
    @Override
    public class_2561 method_25435() {
        return hasMenuGuide() ? menuGuide.narration() : super.method_25435();
    }

    private record CategoryTab(String id, String name) {
    }

    /**
     * Routing order matters: gift categories bypass everything, then an open KitScreen may absorb
     * the snapshot, then an already open shop is updated in place, and only otherwise is a new
     * screen created.
     */
    public static void open(BoutiqueScreenPayload payload) {
        class_310 client = class_310.method_1551();

        // Gift categories open straight into the gift modal for their first article.
        if (("cosmetic_gift".equals(payload.selectedCategory())
                || "cobblebonk_gift".equals(payload.selectedCategory()))
                && !payload.articles().isEmpty()) {
            BoutiqueScreen screen = new BoutiqueScreen(payload);
            // Remembers the screen the gift modal was opened over.
            screen.cosmeticReturnScreen = client.field_1755;
            screen.selectedArticleId = payload.articles().getFirst().id();
            screen.modal = Modal.GIFT;
            client.method_1507(screen);
            TrainerGuiSounds.play("shop.select");
            return;
        }

        // When the KitScreen accepts the snapshot, no shop screen is opened or updated.
        if (client.field_1755 instanceof KitScreen kitScreen && kitScreen.acceptBoutiqueParentPayload(payload))
            return;

        if (client.field_1755 instanceof BoutiqueScreen screen) {
            // A shop that is waiting to return from a kit preview keeps its tab, page and scroll;
            // otherwise the server's selection wins.
            if (KitScreen.isPendingPreviewReturn(screen)) screen.applyPreservingNavigation(payload);
            else screen.apply(payload);
            return;
        }

        BoutiqueScreen created = new BoutiqueScreen(payload);
        client.method_1507(created);
        TrainerGuiSounds.playOpening("shop.open", created);
        // The link is applied after method_1507, so the new screen is already active when
        // openAcquisition sends its selection.
        if (!pendingLinkCategory.isBlank() || !pendingLinkArticle.isBlank()) {
            created.openAcquisition(pendingLinkCategory, pendingLinkArticle, null);
        }
        pendingLinkCategory = "";
        pendingLinkArticle = "";
    }

    public static void acceptGiftQuote(BoutiqueGiftQuotePayload quote) {
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof BoutiqueScreen screen) screen.applyGiftQuote(quote);
    }

    private void applyGiftQuote(BoutiqueGiftQuotePayload quote) {
        if (quote == null) return;
        // A quote is taken if it answers the outstanding request id, or if it refreshes the
        // confirmation already on screen for the same article and target.
        boolean requestedQuote = pendingGiftQuoteRequestId > 0L && quote.requestId() == pendingGiftQuoteRequestId;
        boolean refreshedQuote = modal == Modal.GIFT_CONFIRM
                && quote.articleId().equals(selectedArticleId)
                && quote.targetPlayerId().equals(selectedTargetId);
        if (!requestedQuote && !refreshedQuote) return;
        waiting = false;
        pendingGiftQuoteRequestId = 0L;
        // A requested quote whose article or target no longer matches the selection only clears
        // the waiting state and opens nothing.
        if (quote.articleId().equals(selectedArticleId) && quote.targetPlayerId().equals(selectedTargetId)) {
            rankGiftQuote = quote;
            modal = Modal.GIFT_CONFIRM;
            TrainerGuiSounds.play("shop.select");
        }
    }

    /**
     * Unlike prepareForNestedSubmenu, this also closes any open modal before the hand-off.
     */
    public void prepareForSubmenu() {
        closeModal();
        prepareForNestedSubmenu();
    }

    public void prepareForNestedSubmenu() {
        menuGuide = null;
        catalogueScrollbarDragging = false;
        giftSearchFocused = false;
        suppressCloseOnRemoval = true;
    }

    /**
     * Draws only the dim, background and navigation with the same GUI transform as the main
     * render, so a submenu can sit inside the shop frame.
     */
    public void renderSubmenuShell(class_332 context, int localMouseX, int localMouseY) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);
        pendingTooltip = List.of();
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
        renderNavigation(context, localMouseX, localMouseY);
        context.method_51448().method_22909();
    }

    public List<class_2561> submenuTooltip() {
        return pendingTooltip;
    }

    public void applySubmenuPayload(BoutiqueScreenPayload updated, boolean preserveNavigation) {
        if (preserveNavigation) applyPreservingNavigation(updated);
        else apply(updated);
    }

    /**
     * Ids are trimmed and lower-cased before lookup; when there is no direct match, the first
     * article whose id is among the aliases is used instead.
     */
    public boolean openAcquisition(String categoryId, String articleId, KitScreen returnScreen) {
        String requestedArticle = articleId == null ? "" : articleId.trim().toLowerCase(Locale.ROOT);
        BoutiqueScreenPayload.ArticleEntry linked = article(requestedArticle);
        if (linked == null) {
            linked = payload.articles().stream()
                    .filter(article -> acquisitionAliases(requestedArticle).contains(article.id()))
                    .findFirst()
                    .orElse(null);
        }
        String requestedCategory = categoryId == null ? "" : categoryId.trim().toLowerCase(Locale.ROOT);
        // With no matching article, the requested category is used as is.
        String linkedCategory = linked == null ? requestedCategory : linked.categoryId();
        // Categories of type SECTION are not opened directly; for example a linked article in a
        // SECTION category "kits" lands on "all".
        String destinationCategory = payload.categories().stream()
                .anyMatch(category -> category.id().equals(linkedCategory)
                        && "SECTION".equalsIgnoreCase(category.type())
        ) ? "all" : linkedCategory;
        // Returns false with no state changed when the destination tab is absent, leaving the
        // caller to handle it.
        if (!hasCategory(destinationCategory)) return false;
        closeModal();
        selectedCategory = destinationCategory;
        scroll = 0;
        clampCategoryPage();
        if (linked != null) {
            selectedArticleId = linked.id();
            modal = Modal.ARTICLE;
            acquisitionReturnScreen = returnScreen;
        }
        // The server is told about the new category even when no article modal is opened.
        ClientPlayNetworking.send(BoutiqueActionPayload.select(selectedCategory));
        return true;
    }

    /**
     * For ids without aliases the set holds only the id itself, so the fallback search cannot find
     * anything the direct lookup missed.
     */
    private static Set<String> acquisitionAliases(String articleId) {
        return switch (articleId) {
            case "kit_cles" -> Set.of("kit_cles", "kit-cles", "kit_key", "kit-key");
            case "kit_balls" -> Set.of("kit_balls", "kit-balls");
            default -> Set.of(articleId);
        };
    }

    /**
     * Six tabs per page, each 104 wide at an 82 step, so neighbours overlap by 22; for example on
     * page 1, slot 2 is tab index 8 at x 244.
     */
    public boolean selectSubmenuCategoryAt(int mouseX, int mouseY) {
        List<CategoryTab> tabs = categoryTabs();
        int start = categoryPage * 6;
        for (int slot = 0; slot < 6; slot++) {
            int index = start + slot;
            if (index >= tabs.size()) continue;
            // Because slots are tested from left to right, a click in an overlap picks the left
            // tab, matching the draw order in which left tabs are drawn on top.
            if (isInside(mouseX, mouseY, 80 + slot * 82, 0, 104, 26)) {
                selectedCategory = tabs.get(index).id;
                scroll = 0;
                ClientPlayNetworking.send(BoutiqueActionPayload.select(selectedCategory));
                TrainerGuiSounds.play("navigation.top");
                return true;
            }
        }
        return false;
    }

    /**
     * The arrows are hit-tested only when the matching arrow is drawn, which renderNavigation does
     * under the same page conditions.
     */
    public boolean paginateSubmenuCategoriesAt(int mouseX, int mouseY) {
        int pages = categoryPages();
        if (pages <= 1) return false;
        if (categoryPage > 0 && isInside(mouseX, mouseY, 640, 0, 26, 26)) {
            categoryPage--;
            TrainerGuiSounds.play("navigation.top");
            return true;
        }
        if (categoryPage + 1 < pages && isInside(mouseX, mouseY, 666, 0, 26, 26)) {
            categoryPage++;
            TrainerGuiSounds.play("navigation.top");
            return true;
        }
        return false;
    }

    @Override
    protected void method_25426() {
        suppressCloseOnRemoval = false;
    }

    /**
     * A null snapshot is ignored entirely, leaving the current catalogue and any pending
     * confirmation untouched.
     */
    private void apply(BoutiqueScreenPayload updated) {
        if (updated == null) return;
        actionConfirmation.close();
        payload = updated;
        rebuildProductVariants();
        articleItemStacks.clear();
        modalContentItemStacks.clear();
        modalContentNames.clear();
        modalContentPokemonWidgets.clear();
        clearModalPokemonWidget();
        // For example a server time of 1,000,500 ms against a local 1,000,000 ms gives an offset
        // of 500.
        serverClockOffset = updated.serverTime() - System.currentTimeMillis();
        // The tab falls back from the server's choice to the current tab and finally to "all" when
        // neither exists in the new catalogue.
        selectedCategory = hasCategory(updated.selectedCategory()) ? updated.selectedCategory()
                : selectedCategory != null && hasCategory(selectedCategory) ? selectedCategory : "all";
        if (updated.requestId() > 0L) waiting = false;
        // A modal whose article vanished from the new snapshot is closed rather than left pointing
        // at nothing.
        if (!selectedArticleId.isBlank() && article(selectedArticleId) == null) closeModal();
        clampCategoryPage();
    }

    /**
     * Navigation is restored only if the old category still exists; the page is clamped again
     * because the new catalogue may have fewer tabs.
     */
    private void applyPreservingNavigation(BoutiqueScreenPayload updated) {
        String previousCategory = selectedCategory;
        int previousCategoryPage = categoryPage;
        int previousScroll = scroll;
        apply(updated);
        if (hasCategory(previousCategory)) {
            selectedCategory = previousCategory;
            categoryPage = previousCategoryPage;
            scroll = previousScroll;
            categoryPage = Math.max(0, Math.min(categoryPage, categoryPages() - 1));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        RalrovioMenuBackground.drawScreenDim(context, this.field_22789, this.field_22790);

        // While an overlay is open, the page underneath receives no hover position.
        int x = hasMenuGuide() || actionConfirmation.isOpen() ? -10_000 : localX(mouseX);
        int y = hasMenuGuide() || actionConfirmation.isOpen() ? -10_000 : localY(mouseY);
        pendingTooltip = List.of();
        hoveredContent = null;
        renderTickDelta = delta;

        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX(), guiY(), 0.0F);
        float scale = (float) guiScale();
        context.method_51448().method_22905(scale, scale, 1.0F);
        drawTexture(context, BACKGROUND, 0, 4, 740, 436, 1480, 872);
        renderNavigation(context, x, y);
        if (modal == Modal.NONE) {
            renderProducts(context, x, y);
            renderHeader(context, x, y);
        } else {
            // Flushes what was drawn so far before raising the depth, so the modal is composited
            // above the page.
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
            if (modal == Modal.ARTICLE) renderArticleModal(context, x, y, delta);
            else if (modal == Modal.GIFT) renderGiftModal(context, x, y);
            else if (modal == Modal.GIFT_CONFIRM) renderRankGiftConfirmation(context, x, y);
            context.method_51452();
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1_000.0F);
            renderHeader(context, x, y);
            renderSubmenuHeader(context, x, y);
            context.method_51448().method_22909();
            context.method_51448().method_22909();
        }
        // Pops the GUI transform, so super and everything after it work in raw screen coordinates
        // again.
        context.method_51448().method_22909();

        super.method_25394(context, mouseX, mouseY, delta);
        // The guide and the confirmation each return early, so the tooltip and hover preview are
        // skipped while either is open.
        if (hasMenuGuide()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 1_200.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            // The guide receives the mouse and the screen corners in layout coordinates; the +1
            // makes the covered area reach the screen edge after conversion.
            menuGuide.render(
                    context, this.field_22793, localX(mouseX), localY(mouseY),
                    localX(0.0D), localY(0.0D),
                    localX(this.field_22789) + 1, localY(this.field_22790) + 1
            );
            context.method_51448().method_22909();
            return;
        }
        if (actionConfirmation.isOpen()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(guiX(), guiY(), 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            actionConfirmation.render(
                    context, this.field_22793, localX(mouseX), localY(mouseY),
                    localX(0.0D), localY(0.0D),
                    localX(this.field_22789) + 1, localY(this.field_22790) + 1
            );
            context.method_51448().method_22909();
            return;
        }
        if (!pendingTooltip.isEmpty()) {
            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 1_000.0F);
            context.method_51434(this.field_22793, pendingTooltip, mouseX, mouseY);
            context.method_51448().method_22909();
        }
        renderHoveredContentPreview(context, mouseX, mouseY);
    }

    /**
     * An item with no cosmetic that is a PokemonItem gets the inventory preview overlay, keyed by
     * the hash of the hovered key; in every other case that overlay is cleared and a cosmetic
     * preview is drawn if there is one.
     */
    private void renderHoveredContentPreview(class_332 context, int mouseX, int mouseY) {
        BoutiqueScreenPayload.ModalContentEntry content = hoveredContent;
        class_1799 stack = content == null
                ? class_1799.field_8037
                : modalContentItemStacks.getOrDefault(hoveredContentKey, class_1799.field_8037);
        if (content != null && content.cosmetic().isBlank() && stack.method_7909() instanceof PokemonItem) {
            PokemonInventoryPreviewOverlay.request(
                    this,
                    stack,
                    hoveredContentKey.hashCode(),
                    guiX(),
                    guiY(),
                    screenW(740),
                    screenW(440),
                    PokemonTooltipBoundsTracker.getRecent(mouseX, mouseY),
                    mouseX,
                    mouseY
            );
        } else {
            PokemonInventoryPreviewOverlay.clear(this);
            if (content != null && !content.cosmetic().isBlank()) {
                PlayerCosmeticPreviewRenderer.renderTooltipPreview(
                        context,
                        content.cosmetic(),
                        this.field_22789,
                        this.field_22790,
                        mouseX,
                        mouseY,
                        1_200.0F,
                        renderTickDelta
                );
            }
        }
    }

    /**
     * Left empty so the default background is not drawn; the dim is drawn in method_25394 instead.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Tab backgrounds are drawn from right to left so each left tab covers the overlap with its
     * right neighbour, and all labels are drawn afterwards so no background hides text.
     */
    private void renderNavigation(class_332 context, int mouseX, int mouseY) {
        boolean interactive = true;
        List<CategoryTab> tabs = categoryTabs();
        int start = categoryPage * 6;
        for (int slot = 5; slot >= 0; slot--) {
            int index = start + slot;
            int x = 80 + slot * 82;
            boolean present = index < tabs.size();
            if (!present) continue;
            boolean selected = present && tabs.get(index).id.equals(selectedCategory);
            boolean hovered = interactive && present && isInside(mouseX, mouseY, x, 0, 104, 26);
            drawTexture(context, selected || hovered ? TOP_BUTTON_HOVER : TOP_BUTTON, x, 0, 104, 26, 208, 52);
        }
        for (int slot = 0; slot < 6; slot++) {
            int index = start + slot;
            if (index < tabs.size()) {
                CategoryTab tab = tabs.get(index);
                class_2561 tabLabel = class_2561.method_43470(mini(tab.name).getString());
                drawCenteredScaled(
                        context,
                        tabLabel,
                        80 + slot * 82 + 52 + (slot == 0 ? 0 : 1),
                        9,
                        tab.id.equals(selectedCategory) ? 0xFF3C3C3C : 0xFF555555,
                        fittedTopTabTextScale(tabLabel)
                );
            }
        }
        int pages = categoryPages();
        if (categoryPage > 0) {
            drawArrow(context, 640, 0, false, interactive && isInside(mouseX, mouseY, 640, 0, 26, 26));
        }
        if (categoryPage + 1 < pages) {
            drawArrow(context, 666, 0, true, interactive && isInside(mouseX, mouseY, 666, 0, 26, 26));
        }
        // Side tabs come from the shared layout; the boutique entry is always highlighted, and a
        // hovered tab puts its label in the tooltip.
        List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            int y = TrainerMenuLayout.sideTabY(index);
            boolean present = index < sideTabs.size();
            TrainerMenuLayout.SideNavEntry tab = present ? sideTabs.get(index) : null;
            boolean selected = present && "boutique".equals(tab.page());
            boolean hovered = interactive && present && isInside(mouseX, mouseY, 8, y, 40, 40);
            drawTexture(context, selected || hovered ? SIDE_BUTTON_HOVER : SIDE_BUTTON, 8, y, 40, 40, 80, 80);
            if (present) {
                int iconSize = 32;
                int iconOffset = (40 - iconSize) / 2;
                drawTexture(context, tab.icon(), 8 + iconOffset, y + iconOffset, iconSize, iconSize, 64, 64);
                if (isSideNavigationUnread(tab.page())) {
                    TrainerHubScreen.drawNewFeatureIndicator(context, 38, y);
                }
                if (hovered) pendingTooltip = List.of(tab.label());
            }
        }
    }

    /**
     * Feature ids and the page are trimmed and lower-cased; a feature counts if it equals the page
     * or "nav.side." plus the page, or falls under that page's prefixes; for example page "Guilds"
     * with feature "content.guilds.bank" is unread.
     */
    private boolean isSideNavigationUnread(String page) {
        String sidePage = page == null ? "" : page.trim().toLowerCase(Locale.ROOT);
        // An empty unread list or a blank page is never unread.
        if (sidePage.isBlank() || payload.unreadFeatures().isEmpty()) return false;
        for (String rawFeature : payload.unreadFeatures()) {
            String feature = rawFeature == null ? "" : rawFeature.trim().toLowerCase(Locale.ROOT);
            if (feature.equals(sidePage) || feature.equals("nav.side." + sidePage)) return true;
            boolean belongs = switch (sidePage) {
                case "navigation" -> feature.startsWith("nav.navigation.")
                        || feature.equals("warps") || feature.startsWith("nav.warps.")
                        || hasDynamicFeatureScope(feature, "warps");
                case "guilds" -> feature.startsWith("nav.guilds.") || hasDynamicFeatureScope(feature, "guilds");
                case "quests" -> feature.startsWith("nav.quests.") || hasDynamicFeatureScope(feature, "quests");
                case "profile" -> PROFILE_NOTIFICATION_PAGES.contains(feature)
                        || feature.startsWith("nav.top.") || feature.startsWith("profile.")
                        || hasDynamicFeatureScope(feature, PROFILE_NOTIFICATION_PAGES);
                default -> false;
            };
            if (belongs) return true;
        }
        return false;
    }

    private static boolean hasDynamicFeatureScope(String feature, Set<String> scopes) {
        for (String scope : scopes) {
            if (hasDynamicFeatureScope(feature, scope)) return true;
        }
        return false;
    }

    /**
     * Matches the exact scope or its dotted children only, so "content.warps" and
     * "control.warps.spawn" match but "content.warpsx" does not.
     */
    private static boolean hasDynamicFeatureScope(String feature, String scope) {
        return feature.equals("content." + scope) || feature.startsWith("content." + scope + ".")
                || feature.equals("control." + scope) || feature.startsWith("control." + scope + ".");
    }

    /**
     * A positive nextRefreshAt draws a timer at the right end of the title; infoTooltip is only
     * used when the "all" category is selected.
     */
    private record SectionTitle(int x, int y, int width, String name, List<String> infoTooltip, long nextRefreshAt) {}

    private record CardPosition(BoutiqueScreenPayload.ArticleEntry article, int x, int y) {}

    /**
     * height is the full scrollable content height that maxScroll is derived from.
     */
    private record Layout(List<SectionTitle> titles, List<CardPosition> cards, int height) {}

    private void renderHeader(class_332 context, int mouseX, int mouseY) {
        // The promotion band is drawn only for a positive percent; inside it the code badge needs
        // a non-blank code, and the end timer needs a positive end time.
        if (payload.globalPromotionPercent() > 0.0d) {
            drawTexture(context, PROMO_BACKGROUND, 135, -37, 476, 25, 952, 49);
            if (!payload.globalPromotionCode().isBlank()) {
                drawTexture(context, PROMO_CODE, 136, -35, 65, 21, 130, 41);
                drawCenteredFitted(context, label(
                        "promotion_code",
                        Map.of("code", class_2561.method_43470(payload.globalPromotionCode()))
                ), 168, -30, 58, 12, -12829636, 0.58f);
            }
            drawFitted(context, label(
                    "global_promotion",
                    Map.of("percent", class_2561.method_43470(percent(payload.globalPromotionPercent())))
            ), 207, -29, 300, -8395124);
            if (payload.globalPromotionEndsAt() > 0L) {
                drawRightFitted(
                        context,
                        class_2561.method_43470(duration(payload.globalPromotionEndsAt())),
                        603,
                        -30,
                        82,
                        13,
                        -1,
                        0.60f
                );
            }
        }

        int balanceX = balanceX();
        int creditButtonX = creditButtonX();
        drawTexture(context, BALANCE_SLOT, balanceX, 50, 136, 25, 272, 49);
        drawRightFitted(context, label("balance", Map.of("balance", mini(payload.balanceText()))), creditButtonX - 5, 56, 104, 14, -725865, 0.58f);

        // The hit box starts 2 units left of the button and is 24 by 24, matching the enlarged
        // hover sprite that is drawn 2 units up and left.
        boolean creditHovered = isInside(mouseX, mouseY, creditButtonX - 2, 50, 24, 24);
        drawTexture(context, creditHovered ? CREDIT_ADD_HOVER : CREDIT_ADD, creditButtonX + (creditHovered ? -2 : 0), 52 + (creditHovered ? -2 : 0), creditHovered ? 24 : 20, creditHovered ? 25 : 21, creditHovered ? 48 : 40, creditHovered ? 49 : 41);
        // The tooltip is only offered when a credit purchase URL is present.
        if (creditHovered && !payload.creditPurchaseUrl().isBlank()) pendingTooltip = List.of(label("credit_tooltip"));
    }

    private void renderSubmenuHeader(class_332 context, int mouseX, int mouseY) {
        boolean backHovered = isInside(mouseX, mouseY, 88, 51, 99, 26);
        drawTexture(context, backHovered ? SUBMENU_BACK_HOVER : SUBMENU_BACK, 88, 51, 99, 26, 198, 52);
        drawFitted(context, class_2561.method_43471("screen.ralrovio.trainer_hub.quest_back"), 126, 59, 56, -1);

        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        // With no selected article the title falls back to method_25440(); a rank layout article
        // shows its own name instead of its category title.
        class_2561 title = article == null ? method_25440() : categoryTitle(article.categoryId());
        if (article != null && usesRankLayout(article)) title = mini(article.name());
        // The gift modals override both earlier choices with a "gift > article name" breadcrumb.
        if (article != null && (modal == Modal.GIFT || modal == Modal.GIFT_CONFIRM)) {
            title = class_2561.method_43473().method_10852(label("gift")).method_10852(class_2561.method_43470(" > ")).method_10852(mini(article.name()));
        }
        int titleX = 197;
        // The width runs up to 8 units before the balance slot but never below 80; for example
        // balanceX 600 gives 600 - 197 - 8 = 395.
        drawLeftScaledFitted(context, title, titleX, 58, Math.max(80, balanceX() - titleX - 8), -1, 1.28f, 0.72f);
    }

    private void renderProducts(class_332 context, int mouseX, int mouseY) {
        boolean all = "all".equals(selectedCategory);
        Layout layout = layout();
        // The visible height is 348, less 8 of padding; a layout 500 high gives maxScroll 500 -
        // 340 = 160, and any layout up to 340 high gives 0.
        maxScroll = Math.max(0, layout.height - 348 + 8);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        drawTexture(context, PRODUCTS_BACKGROUND, 88, 50, 476, 362, 952, 724);
        boolean bannerHovered = modal == Modal.NONE && isInside(mouseX, mouseY, 563, 78, 143, 335);
        if (bannerHovered) {
            // The hover banner is drawn 2 units wider on each side and taller, from a wider source
            // region, so it looks enlarged in place.
            drawTextureRegion(context, BANNER_HOVER, 565, 76, 140, 339, 3, 0, 280, 677, 285, 677);
        } else {
            drawTextureRegion(context, BANNER, 567, 78, 136, 335, 7, 0, 272, 669, 285, 669);
        }
        // The banner tooltip only appears when the payload has a "pass" category.
        if (bannerHovered && hasCategory("pass")) pendingTooltip = List.of(label("banner_tooltip"));

        int viewportWidth = 464;
        // Everything up to the call below is clipped to the 464 by 348 viewport at (93, 58);
        // partly visible titles and cards are still drawn and cut at the edges.
        enableLocalScissor(context, 93, 58, viewportWidth, 348);
        List<CardBounds> cards = new ArrayList<>();
        for (SectionTitle title : layout.titles) {
            int y = title.y - scroll;
            // Titles are skipped once their top is at or above 38 or at or below 406, outside the
            // band that can show through the clip.
            if (y <= 38 || y >= 406) continue;
            class_2561 titleText = mini(title.name);
            int titleTextWidth = Math.max(1, field_22793.method_27525(titleText));
            // The scale is capped at 1.20 and shrinks the title to fit its width minus 140
            // reserved for the timer; width 460 with text 400 wide gives 320 / 400 = 0.8.
            float titleScale = Math.min(1.20f, (title.width - 140f) / titleTextWidth);
            drawLeftScaled(context, titleText, title.x, y + 4, -1, titleScale);
            if (title.nextRefreshAt > 0L) {
                drawTexture(context, CATEGORY_TIMER, title.x + title.width - 130, y + 1, 65, 21, 130, 41);
                drawCenteredFitted(context, class_2561.method_43470(duration(title.nextRefreshAt)), title.x + title.width - 98, y + 7, 58, 12, -1, 0.58f);
            }
            if (all) {
                // The icon sits 8 past the scaled title text, at least 100 in and at most width -
                // 19 so it stays inside the section; text 200 wide at scale 0.8 puts it at 168.
                int infoX = title.x + Math.min(title.width - 11 - 8, Math.max(100, Math.round(titleTextWidth * titleScale) + 8));
                int infoY = y + 6;
                drawTexture(context, INFO_ICON, infoX, infoY, 11, 11, 16, 16);
                if (modal == Modal.NONE && isInside(mouseX, mouseY, infoX, infoY, 11, 11)) {
                    pendingTooltip = title.infoTooltip.stream().map(BoutiqueScreen::mini).toList();
                }
            }
        }

        for (CardPosition position : layout.cards) {
            int y = position.y - scroll;
            // A card is skipped only when its 105-high body lies fully above 58 or starts below
            // 406.
            if (y + 105 < 58 || y > 406) continue;
            boolean hovered = modal == Modal.NONE && isInside(mouseX, mouseY, position.x, y, 111, 105);
            renderCard(context, position.article, position.x, y, hovered);
            // Only cards that were actually drawn are recorded, with their scrolled y.
            cards.add(new CardBounds(position.article.id(), position.x, y, 111, 105));
            if (hovered) pendingTooltip = cardTooltip(position.article);
        }
        // Paired with enableLocalScissor above, as in renderCosmeticContentVisual, so the
        // scrollbar and messages below are drawn after the clipped section.
        context.method_44380();
        renderedCards = List.copyOf(cards);
        renderCatalogueScrollbar(context);
        if (layout.cards.isEmpty()) drawCenteredFitted(context, label("no_articles"), 326, 220, 360, 22, -4868683, 0.75f);
        // The processing message is hidden while a modal is open.
        if (waiting && modal == Modal.NONE) drawCenteredFitted(context, label("processing"), 326, 370, 260, 18, -725865, 0.70f);
    }

    private void renderCard(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int x, int y, boolean hovered) {
        // The hover sprite is 4 larger and shifted 2 up and left, so it grows around the same
        // center.
        drawTexture(context, hovered ? PRODUCT_HOVER : PRODUCT, x + (hovered ? -2 : 0), y + (hovered ? -2 : 0), hovered ? 115 : 111, hovered ? 109 : 105, hovered ? 230 : 222, hovered ? 218 : 210);
        renderCardVisual(context, article, x, y);
        if (article.promotionPercent() > 0.0d) {
            drawTexture(context, PRODUCT_PROMO, x + 2, y + 2, 38, 19, 76, 37);
            drawCenteredFitted(context, class_2561.method_43470("-" + percent(article.promotionPercent()) + "%"), x + 21, y + 7, 34, 11, -12829636, 0.55f);
        }
        long timer = nearestDeadline(article);
        if (timer > 0L) {
            drawTexture(context, PRODUCT_TIMER, x + 111 - 50, y + 2, 49, 19, 97, 37);
            drawCenteredFitted(context, class_2561.method_43470(duration(timer)), x + 111 - 26, y + 7, 44, 11, -1, 0.50f);
        }
        drawCenteredFitted(context, catalogueArticleName(article), x + 55, y + 69, 99, 15, -1, 0.42f);
        // An article that cannot be bought shows its blocked reason, or the generic unavailable
        // label when the reason is blank, and returns before any price or stock is drawn.
        if (!article.canBuy()) {
            drawTexture(context, PRODUCT_DISABLED, x + 15, y + 83, 80, 19, 160, 37);
            drawCenteredFitted(context, article.blockedReason().isBlank() ? label("unavailable") : mini(article.blockedReason()), x + 55, y + 88, 74, 12, -30060, 0.60f);
            return;
        }
        // A discounted article shows the struck base price on the left and the final price on the
        // right; otherwise only the final price is centered in the price tag.
        if (discounted(article)) {
            drawTexture(context, PRODUCT_PRICE, x + 111 - 50, y + 81, 49, 19, 97, 37);
            class_2561 original = struckPrice(article.basePriceText());
            drawLeftFitted(context, original, x + 7, y + 86, 49, 13, -8026747, 0.50f);
            drawRightFitted(context, mini(article.finalPriceText()), x + 111 - 7, y + 86, 52, 13, -725865, 0.50f);
        } else {
            drawTexture(context, PRODUCT_PRICE, x + 111 - 50, y + 81, 49, 19, 97, 37);
            drawCenteredFitted(context, mini(article.finalPriceText()), x + 111 - 26, y + 86, 45, 12, -725865, 0.48f);
        }
        if (article.canBuy() && article.limited()) {
            // Remaining stock turns the warning color once it reaches zero.
            drawLeftFitted(context, class_2561.method_43470("\u00d7" + article.remainingStock()), x + 6, y + 84, 35, 12, article.remainingStock() > 0 ? -1 : -30060, 0.55f);
        }
    }

    private void renderCardVisual(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int x, int y) {
        if (!article.showVisual()) return;
        // Artwork fills a 107 by 65 box from the card top; every other visual is a 55 square
        // centered on the card.
        if ("ARTWORK".equals(article.imageLayout())) {
            renderArtwork(context, article, x + 55, y + 2, 107, 65);
            return;
        }
        renderArticleVisual(context, article, x + 55, y + 5, 55);
    }

    private void renderArticleVisual(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int centerX, int y, int size) {
        if (!article.showVisual()) return;
        if ("ARTWORK".equals(article.imageLayout())) {
            renderArtwork(context, article, centerX, y, size, size);
            return;
        }
        // When the stack is empty the article image is drawn as a plain square instead.
        class_1799 stack = articleItemStacks.computeIfAbsent(article.id(), ignored -> articleItemStack(article));
        if (!stack.method_7960()) {
            // Stacks are scaled by size / 16, so size 55 gives 3.4375.
            float scale = size / 16f;
            context.method_51448().method_22903();
            context.method_51448().method_46416(centerX - size / 2f, y, 20f);
            context.method_51448().method_22905(scale, scale, 1f);
            drawFullbrightItem(context, stack);
            context.method_51448().method_22909();
            return;
        }
        drawTexture(context, article.image(), centerX - size / 2, y, size, size, size, size);
    }

    private static void drawFullbrightItem(class_332 context, class_1799 stack) {
        context.method_51452();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        class_308.method_24210();
        // The try/finally restores the lighting and shader color even if drawing the item throws.
        try {
            context.method_51427(stack, 0, 0);
            context.method_51452();
        } finally {
            class_308.method_24211();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    private void renderArtwork(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int centerX, int y, int maximumWidth, int maximumHeight) {
        // Dimensions are floored at 1 so the scale division below never divides by zero.
        int sourceWidth = Math.max(1, article.imageWidth());
        int sourceHeight = Math.max(1, article.imageHeight());
        // The smaller ratio keeps the aspect; a 200 by 100 image in 107 by 65 uses 0.535, drawing
        // 107 by 54, moved down (65 - 54) / 2 = 5.
        float scale = Math.min(maximumWidth / (float) sourceWidth, maximumHeight / (float) sourceHeight);
        int width = Math.max(1, Math.round(sourceWidth * scale));
        int height = Math.max(1, Math.round(sourceHeight * scale));
        drawTexture(context, article.image(), centerX - width / 2, y + (maximumHeight - height) / 2, width, height, sourceWidth, sourceHeight);
    }

    private class_1799 articleItemStack(BoutiqueScreenPayload.ArticleEntry article) {
        // Pokémon properties win when they parse, name a species and yield a non-empty stack; a
        // parse failure falls through to the display item.
        if (!article.pokemonProperties().isBlank()) {
            try {
                PokemonProperties properties = PokemonProperties.Companion.parse(article.pokemonProperties());
                if (properties.hasSpecies()) {
                    class_1799 pokemon = PokemonItem.from(properties, 1);
                    if (!pokemon.method_7960()) return pokemon;
                }
            } catch (RuntimeException ignored) {
                // Falls back to the display item below.
            }
        }
        class_2960 itemId = class_2960.method_12829(article.displayItem());
        // An unparsable id, or a lookup that yields class_1802.field_8162, gives the empty stack,
        // which makes callers fall back to the image.
        if (itemId == null) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_10223(itemId);
        if (item == class_1802.field_8162) return class_1799.field_8037;
        class_1799 stack = new class_1799(item);
        // Custom model data is only attached when positive.
        if (article.customModelData() > 0) {
            stack.method_57379(class_9334.field_49637, new class_9280(article.customModelData()));
        }
        return stack;
    }

    private void renderModalContentVisual(
            class_332 context,
            String articleId,
            int index,
            BoutiqueScreenPayload.ModalContentEntry content,
            int centerX,
            int y,
            int size
    ) {
        // The visual tries, in order, a cosmetic preview, a Pokémon model, an item stack, then the
        // plain image, stopping at the first that draws.
        String cacheKey = articleId + "#" + index;
        if (!content.cosmetic().isBlank() && renderCosmeticContentVisual(context, content.cosmetic(), centerX - size / 2, y, size)) return;

        class_1799 stack = modalContentItemStacks.computeIfAbsent(cacheKey, ignored -> modalContentItemStack(content));
        if (stack.method_7909() instanceof PokemonItem
                && renderPokemonContentVisual(context, cacheKey, stack, centerX - size / 2, y, size)) {
            return;
        }
        if (!stack.method_7960()) {
            float scale = size / 16f;
            context.method_51448().method_22903();
            // The z offset of 24 is higher than the 20 used for article visuals.
            context.method_51448().method_46416(centerX - size / 2f, y, 24f);
            context.method_51448().method_22905(scale, scale, 1f);
            drawFullbrightItem(context, stack);
            context.method_51448().method_22909();
            return;
        }
        drawTexture(context, content.image(), centerX - size / 2, y, size, size, size, size);
    }

    private boolean renderCosmeticContentVisual(class_332 context, String cosmeticId, int x, int y, int size) {
        // The preview is clipped to its square and centered in it at a third of its size.
        enableLocalScissor(context, x, y, size, size);
        try {
            return PlayerCosmeticPreviewRenderer.renderCosmetic(
                    context,
                    cosmeticId,
                    x + size * 0.5f,
                    y + size * 0.5f,
                    size / 3f,
                    renderTickDelta
            );
        } catch (RuntimeException ignored) {
            // A failed preview returns false so the caller falls back to the stack or image.
            return false;
        } finally {
            context.method_44380();
        }
    }

    private boolean renderPokemonContentVisual(
            class_332 context,
            String cacheKey,
            class_1799 stack,
            int x,
            int y,
            int size
    ) {
        // The widget is positioned in converted coordinates from screenX, screenY and screenW,
        // which is why the transform below divides out guiScale and subtracts guiX and guiY.
        ModelWidget widget = modalContentPokemonWidget(cacheKey, stack, screenX(x), screenY(y), screenW(size));
        if (widget == null) return false;
        context.method_51448().method_22903();
        try {
            // The widget works in raw screen coordinates: undo the GUI scale and offset.
            float inverseScale = (float) (1d / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1f);
            context.method_51448().method_46416(-guiX(), -guiY(), 180f);
            // The rotation is reset every frame, so the model keeps one fixed pose.
            widget.getRotationVector().set(12f, 325f, 0f);
            widget.method_25394(context, 0, 0, renderTickDelta);
            return true;
        } catch (RuntimeException ignored) {
            // On failure every widget built for this entry, at any size, is dropped, so the next
            // frame builds a fresh one.
            modalContentPokemonWidgets.keySet().removeIf(key -> key.startsWith(cacheKey + "@"));
            return false;
        } finally {
            context.method_51448().method_22909();
        }
    }

    private ModelWidget modalContentPokemonWidget(String cacheKey, class_1799 stack, int x, int y, int size) {
        String widgetKey = cacheKey + "@" + size;
        ModelWidget cached = modalContentPokemonWidgets.get(widgetKey);
        // A cached widget is only moved to the new position; its size is fixed by the key.
        if (cached != null) {
            cached.method_46421(x);
            cached.method_46419(y);
            return cached;
        }
        if (!(stack.method_7909() instanceof PokemonItem pokemonItem)) return null;
        try {
            RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
            // The model scale is size / 33, so size 66 gives 2, with a downward offset of a tenth
            // of the size.
            ModelWidget widget = new ModelWidget(
                    x,
                    y,
                    size,
                    size,
                    pokemon,
                    size / 33f,
                    325f,
                    -size * 0.1d,
                    false,
                    false
            );
            widget.setPokemon(pokemon);
            modalContentPokemonWidgets.put(widgetKey, widget);
            return widget;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private class_2561 modalContentName(String articleId, int index, BoutiqueScreenPayload.ModalContentEntry content) {
        // An explicit name always wins; otherwise a default is computed once per entry from the
        // shared stack cache.
        if (!content.name().isBlank()) return mini(content.name());
        String cacheKey = articleId + "#" + index;
        return modalContentNames.computeIfAbsent(cacheKey, ignored -> defaultModalContentName(
                content,
                modalContentItemStacks.computeIfAbsent(cacheKey, unused -> modalContentItemStack(content))
        ));
    }

    private static class_2561 defaultModalContentName(
            BoutiqueScreenPayload.ModalContentEntry content,
            class_1799 stack
    ) {
        // A cosmetic uses its translated name with formatting, or its raw id when
        // PlayerCosmetic.byId finds nothing.
        if (!content.cosmetic().isBlank()) {
            PlayerCosmetic cosmetic = PlayerCosmetic.byId(content.cosmetic());
            return cosmetic == null
                    ? class_2561.method_43470(content.cosmetic())
                    : class_2561.method_43471(cosmetic.getTranslationKey()).method_27692(class_124.field_1076);
        }
        // A Pokémon stack is named by its localized species; if resolving the species throws, the
        // stack's own name is used.
        if (stack.method_7909() instanceof PokemonItem pokemonItem) {
            try {
                String speciesId = pokemonItem.asRenderablePokemon(stack).getSpecies().getResourceIdentifier().toString();
                return class_2561.method_43470(TrackerSelectionScreen.localizedPokemonName(speciesId, ""));
            } catch (RuntimeException ignored) {
                return stack.method_7964();
            }
        }
        if (!stack.method_7960()) return stack.method_7964();
        // With nothing else usable the raw properties string is shown, or the display item id when
        // the properties are blank.
        return class_2561.method_43470(content.pokemonProperties().isBlank() ? content.displayItem() : content.pokemonProperties());
    }
    /**
     * Heading and body handed to renderProductInformationSection in the showcase layout.
     */
    private record ProductDetails(class_2561 heading, class_2561 body) {}

    /**
     * One clickable variant row: the article it selects, its label and its bounds in layout
     * coordinates.
     */
    private record ProductVariantButton(
        BoutiqueScreenPayload.ArticleEntry article,
        class_2561 label,
        int x,
        int y,
        int width,
        int height
    ) {}

    /**
     * Geometry shared by the preview panel and the variant selector, so both read the same heights
     * and offsets.
     */
    private record ProductVariantLayout(
        int previewHeight,
        int optionsY,
        int optionsHeight,
        int rowX,
        int rowY,
        int rowWidth,
        int rowHeight
    ) {}


    /**
     * Tries Pokémon properties first, then the display item id. Decorations are applied only if
     * one of them produced a stack.
     */
    private class_1799 modalContentItemStack(BoutiqueScreenPayload.ModalContentEntry content) {
        class_1799 stack = class_1799.field_8037;
        if (!content.pokemonProperties().isBlank()) {
            try {
                // A malformed property string throws here and is caught, so bad data falls back to
                // the display item instead of breaking the render.
                PokemonProperties properties = PokemonProperties.Companion.parse(content.pokemonProperties());
                // Properties without a species would describe no Pokémon, so they also fall
                // through to the display item.
                if (properties.hasSpecies()) {
                    stack = PokemonItem.from(properties, 1);
                }
            } catch (RuntimeException ignored) {
                // Falls back to the display item below.
            }
        }
        // Reached when the properties were blank, unparsable or had no species.
        if (stack.method_7960()) {
            class_2960 itemId = class_2960.method_12829(content.displayItem());
            // A null id skips the registry lookup, leaving the stack as class_1799.field_8037.
            if (itemId != null) {
                class_1792 item = class_7923.field_41178.method_10223(itemId);
                // A lookup that yields class_1802.field_8162 counts as no item, so the stack stays
                // unset.
                if (item != class_1802.field_8162) stack = new class_1799(item);
            }
        }
        // Returning early keeps the custom model data and glint from ever being set on
        // class_1799.field_8037.
        if (stack.method_7960()) return class_1799.field_8037;
        // Only positive values are applied. Zero or negative customModelData leaves the stack
        // undecorated.
        if (content.customModelData() > 0) stack.method_57379(class_9334.field_49637, new class_9280(content.customModelData()));
        if (content.glint()) stack.method_57379(class_9334.field_49641, true);
        return stack;
    }

    private boolean renderModalPokemonPreview(
        class_332 context,
        BoutiqueScreenPayload.ArticleEntry article,
        int mouseX,
        int mouseY,
        float delta,
        int x,
        int y,
        int width,
        int height
    ) {
        // Reuses the per-article cached stack instead of rebuilding it every frame.
        class_1799 stack = articleItemStacks.computeIfAbsent(article.id(), key -> articleItemStack(article));
        // For a non-Pokémon article the cached widget is dropped so it cannot be reused later, and
        // false tells the caller no preview was drawn.
        if (!(stack.method_7909() instanceof PokemonItem)) {
            clearModalPokemonWidget();
            return false;
        }

        // Centres a square in the box. For example, width 200 and height 140 give localSize 140, a
        // horizontal offset of (200-140)/2 = 30, and a vertical offset of 0 plus the fixed 14 px
        // shift down.
        int localSize = Math.min(width, height);
        int modelSize = screenW(localSize);
        int modelX = screenX(x + (width - localSize) / 2);
        int modelY = screenY(y + (height - localSize) / 2 + 14);
        ModelWidget widget = modalPokemonWidget(stack, modelX, modelY, modelSize);
        if (widget == null) return false;

        int scissorX = screenX(x);
        int scissorY = screenY(y);
        // The scissor uses the same screenX/screenY conversion as the widget, so the model is
        // clipped to the preview box.
        context.method_44379(scissorX, scissorY, screenX(x + width), screenY(y + height));
        try {
            context.method_51448().method_22903();
            // The widget sits in screenX/screenY/screenW coordinates. Scaling by 1/guiScale and
            // translating by -guiX and -guiY maps those coordinates back onto this layout.
            float inverseScale = (float) (1.0D / guiScale());
            context.method_51448().method_22905(inverseScale, inverseScale, 1.0F);
            context.method_51448().method_46416(-guiX(), -guiY(), 260.0F);
            // The integer division runs before the conversion to float, so the angle steps one
            // degree every 55 ms. A full turn takes 360 × 55 = 19800 ms.
            float rotation = (System.currentTimeMillis() / 55L) % 360L;
            widget.getRotationVector().set(12.0F, rotation, 0.0F);
            widget.method_25394(context, screenX(mouseX), screenY(mouseY), delta);
            return true;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return false;
        } finally {
            context.method_51448().method_22909();
            context.method_44380();
        }
    }

    /**
     * Returns the cached widget only when it exists, method_31577 matches the stack against the
     * stored modalPokemonStack, and x, y and size are all unchanged. Any difference triggers a
     * rebuild.
     */
    private ModelWidget modalPokemonWidget(class_1799 stack, int x, int y, int size) {
        if (
            modalPokemonWidget != null
                && class_1799.method_31577(stack, modalPokemonStack)
                && x == modalPokemonWidgetX
                && y == modalPokemonWidgetY
                && size == modalPokemonWidgetSize
        ) {
            return modalPokemonWidget;
        }

        if (!(stack.method_7909() instanceof PokemonItem pokemonItem)) {
            clearModalPokemonWidget();
            return null;
        }
        try {
            RenderablePokemon pokemon = pokemonItem.asRenderablePokemon(stack);
            ModelWidget widget = new ModelWidget(
                x,
                y,
                size,
                size,
                pokemon,
                modalPokemonScale(pokemon, size),
                25.0F,
                -size * 0.15D,
                false,
                false
            );
            widget.setPokemon(pokemon);
            // The stack is stored through method_46651(1), and later frames compare against that
            // stored value.
            modalPokemonStack = stack.method_46651(1);
            modalPokemonWidget = widget;
            modalPokemonWidgetX = x;
            modalPokemonWidgetY = y;
            modalPokemonWidgetSize = size;
            return widget;
        } catch (RuntimeException ignored) {
            clearModalPokemonWidget();
            return null;
        }
    }

    private static float modalPokemonScale(RenderablePokemon pokemon, int size) {
        // Species taller than 1.6 m are scaled down, to no less than 72%.
        float scale = size / 39.0F;
        try {
            float heightMetres = pokemon.getForm().getHeight() / 10.0F;
            if (Float.isFinite(heightMetres) && heightMetres > 1.6F) {
                float sizeAdjustment = (float) Math.sqrt(1.6F / heightMetres);
                scale *= Math.max(0.72F, Math.min(1.0F, sizeAdjustment));
            }
        } catch (RuntimeException ignored) {
            // Keeps the unadjusted scale.
        }
        return scale;
    }

    /**
     * Puts the cache back into its "no widget" state, so the next modalPokemonWidget call always
     * builds a new widget.
     */
    private void clearModalPokemonWidget() {
        modalPokemonStack = class_1799.field_8037;
        modalPokemonWidget = null;
        modalPokemonWidgetX = 0;
        modalPokemonWidgetY = 0;
        modalPokemonWidgetSize = 0;
    }


    /**
     * Looks the player up with method_2874 by name, then scans method_45732 comparing profile
     * names without case. A found entry supplies its own head texture. Otherwise the skin is
     * derived from the target's UUID string.
     */
    private void drawPlayerHead(class_332 context, BoutiqueScreenPayload.GiftTarget target, int x, int y, int size) {
        class_310 client = class_310.method_1551();
        class_640 entry = client.method_1562() == null ? null : client.method_1562().method_2874(target.name());
        if (entry == null && client.method_1562() != null) {
            for (class_640 candidate : client.method_1562().method_45732()) {
                if (candidate.method_2966() != null && target.name().equalsIgnoreCase(candidate.method_2966().getName())) {
                    entry = candidate;
                    break;
                }
            }
        }
        if (entry != null) {
            class_7532.method_52722(context, entry.method_52810(), x, y, size);
            return;
        }

        try {
            class_2960 skin = class_1068.method_4648(UUID.fromString(target.uuid())).comp_1626();
            class_7532.method_44443(context, skin, x, y, size);
        } catch (IllegalArgumentException ignored) {
            class_7532.method_44443(context, class_1068.method_4649(), x, y, size);
        }
    }

    private void renderArticleModal(class_332 context, int mouseX, int mouseY, float delta) {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        // An article that can no longer be resolved closes the modal instead of drawing an empty
        // one.
        if (article == null) { closeModal(); return; }
        boolean showcaseLayout = usesProductShowcase(article);
        // The background flag is true only for a DEFAULT modal outside the showcase layout. A
        // showcase article of type DEFAULT gets false.
        renderArticleModalBackground(context, "DEFAULT".equals(article.modalType()) && !showcaseLayout);
        descriptionMaxScroll = 0;
        if (showcaseLayout) {
            renderPassOrKeyArticleModal(context, article, mouseX, mouseY);
        } else {
            // Any modalType not listed here, including unknown values, uses the default layout.
            switch (article.modalType()) {
                case "KIT" -> renderKitArticleModal(context, article, mouseX, mouseY);
                case "POKEMON" -> renderPokemonArticleModal(context, article, mouseX, mouseY, delta);
                case "RANK" -> renderRankArticleModal(context, article, mouseX, mouseY);
                case "BUNDLE" -> renderBundleArticleModal(context, article, mouseX, mouseY);
                default -> renderDefaultArticleModal(context, article);
            }
        }
        // Every non-Pokémon modal releases the cached widget, so reopening a Pokémon modal
        // rebuilds it against current data.
        if (!"POKEMON".equals(article.modalType())) clearModalPokemonWidget();
        // Action buttons are drawn last so they appear over the modal body.
        renderArticleModalActions(context, article, mouseX, mouseY);
    }

    private void renderPassOrKeyArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        // The centres follow from the panels: the left panel spans 98..392, centre 98+294/2 = 245.
        // The right panel spans 399..693, centre 546. The inner text area 417..675 keeps an 18 px
        // margin on each side.
        int leftCenterX = 245;
        int rightCenterX = 546;
        int rightInnerX = 417;
        int rightInnerWidth = 258;
        int panelBottom = 344;
        boolean hasVariants = hasProductVariants(article);
        ProductVariantLayout variantLayout = productVariantLayout(article);
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, 92, 294, hasVariants ? variantLayout.previewHeight() : 252, 168, 168, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 399, 92, 294, 252, 1190, 222, 16, 8);
        drawCenteredScaledFitted(context, label("pokemon_preview"), leftCenterX, 105, 264, 0xFFF4EC97, 1.15F, 0.78F);

        if (hasVariants) {
            // The visual fills the preview panel less 43 px, clamped to 24..116. For example, a
            // previewHeight of 120 gives 77.
            int visualSize = Math.max(24, Math.min(116, variantLayout.previewHeight() - 43));
            renderArticleVisual(context, article, leftCenterX, 126, visualSize);
            renderProductVariantSelector(context, article, mouseX, mouseY);
        } else {
            renderArticleVisual(context, article, leftCenterX, 147, 140);
        }

        drawCenteredScaledFitted(context, mini(article.name()), rightCenterX, 109, rightInnerWidth, 0xFFFFFFFF, 1.35F, 0.80F);
        if (!article.modalSubtitle().isBlank()) drawCenteredScaledFitted(context, mini(article.modalSubtitle()), rightCenterX, 131, rightInnerWidth, 0xFF949494, 1.0F, 0.7F);
        // The price label sits at y 147, or at 157 when a subtitle takes room above it.
        int priceLabelY = 92 + (article.modalSubtitle().isBlank() ? 55 : 65);
        drawCenteredScaledFitted(context, label("price"), rightCenterX, priceLabelY, rightInnerWidth, 0xFF949494, 1.0F, 0.74F);
        int priceY = priceLabelY + 17;
        // A struck base price pushes the final price down by 15 px, which also moves the
        // availability block below it.
        if (discounted(article)) {
            drawCenteredScaledFitted(context, struckPrice(article.basePriceText()), rightCenterX, priceY, rightInnerWidth, 0xFF888888, 0.86F, 0.66F);
            priceY += 15;
        }
        drawCenteredScaledFitted(context, mini(article.finalPriceText()), rightCenterX, priceY, rightInnerWidth, 0xFFF4EC97, 1.28F, 0.76F);
        int availabilityY = renderCenteredModalAvailability(context, article, rightCenterX, priceY + 19, rightInnerWidth);

        // Details start at y 229 at the earliest, or 9 px below the availability block when that
        // ends lower.
        int detailsY = Math.max(229, availabilityY + 9);
        ProductDetails details = productDetails(article);
        renderProductInformationSection(context, details.heading(), details.body(), rightInnerX, detailsY, rightInnerWidth, panelBottom);
    }

    /**
     * Draws the options panel and its heading at layout.optionsY, then the rows. The heading
     * switches to "pass_options" for pass categories.
     */
    private void renderProductVariantSelector(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        ProductVariantLayout layout = productVariantLayout(article);
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, layout.optionsY(), 294, layout.optionsHeight(), 168, 168, 16, 8);
        drawCenteredScaledFitted(
            context,
            isPassCategory(article.categoryId()) ? label("pass_options") : label("product_quantity"),
            245,
            layout.optionsY() + 10,
            270,
            0xFFF4EC97,
            1.0F,
            0.72F
        );
        renderProductVariantRows(context, article, mouseX, mouseY);
    }

    private void renderProductVariantRows(class_332 context, BoutiqueScreenPayload.ArticleEntry article, int mouseX, int mouseY) {
        for (ProductVariantButton button : productVariantButtons(article)) {
            // A row counts as selected when its article id equals the id of the article the modal
            // shows.
            boolean selected = button.article().id().equals(article.id());
            boolean hovered = !waiting && isInside(mouseX, mouseY, button.x(), button.y(), button.width(), button.height());
            drawTexture(context, PRODUCT_VARIANT_ROW, button.x(), button.y(), button.width(), button.height(), 451, 44);

            if (selected) {
                context.method_25294(button.x() + 2, button.y() + 1, button.x() + button.width() - 2, button.y() + button.height() - 1, 0x2439B5EF);
                drawProductVariantSelectionOutline(context, button);
            } else if (hovered) {
                context.method_25294(button.x() + 2, button.y() + 1, button.x() + button.width() - 2, button.y() + button.height() - 1, 0x18FFFFFF);
            }

            // The checkbox is the row height minus 6, clamped to 7..9. For example, a 14 px row
            // gives 8.
            int checkboxSize = Math.max(7, Math.min(9, button.height() - 6));
            int checkboxX = button.x() + 8;
            int checkboxY = button.y() + (button.height() - checkboxSize) / 2;
            drawProductVariantCheckbox(context, checkboxX, checkboxY, checkboxSize, selected);

            // The promotion text is a mini tag coloured green, added only for a positive promotion
            // percent.
            String promotion = button.article().promotionPercent() > 0D ? " <#64DE7C>-" + percent(button.article().promotionPercent()) + "%" : "";
            class_2561 option = class_2561.method_43473().method_10852(button.label()).method_10852(mini(promotion));
            // The label takes about 39.9% of the row. For example, a 260 px row gives 104 px, and
            // the label's width limit is x + 104 - 8 - labelX. The price gets the remaining 156 px
            // minus 18.
            int labelPaneWidth = Math.round(button.width() * 0.3991131F);
            int labelX = checkboxX + checkboxSize + 6;
            // The label is grey when the variant cannot be bought, yellow while hovered and not
            // selected, and white otherwise.
            drawLeftFitted(
                context,
                option,
                labelX,
                button.y(),
                button.x() + labelPaneWidth - 8 - labelX,
                button.height(),
                !button.article().canBuy() ? 0xFF949494 : hovered && !selected ? 0xFFF4EC97 : 0xFFFFFFFF,
                0.50F
            );

            // A discounted variant shows its struck base price and the final price on one line,
            // separated by a space.
            class_2561 price = discounted(button.article())
                ? class_2561.method_43473().method_10852(struckPrice(button.article().basePriceText())).method_10852(class_2561.method_43470(" ")).method_10852(mini(button.article().finalPriceText()))
                : mini(button.article().finalPriceText());
            drawRightFitted(context, price, button.x() + button.width() - 10, button.y(), button.width() - labelPaneWidth - 18, button.height(), 0xFFF4EC97, 0.46F);
            if (hovered) pendingTooltip = productVariantTooltip(button.article(), button.label());
        }
    }

    /**
     * The edges stop 2 px short of each corner, and a single pixel sits diagonally inside each
     * corner, giving the outline rounded corners.
     */
    private void drawProductVariantSelectionOutline(class_332 context, ProductVariantButton button) {
        int x = button.x();
        int y = button.y();
        int right = x + button.width();
        int bottom = y + button.height();
        int color = 0xFF39B5EF;
        context.method_25294(x + 2, y, right - 2, y + 1, color);
        context.method_25294(x + 2, bottom - 1, right - 2, bottom, color);
        context.method_25294(x, y + 2, x + 1, bottom - 2, color);
        context.method_25294(right - 1, y + 2, right, bottom - 2, color);
        context.method_25294(x + 1, y + 1, x + 2, y + 2, color);
        context.method_25294(right - 2, y + 1, right - 1, y + 2, color);
        context.method_25294(x + 1, bottom - 2, x + 2, bottom - 1, color);
        context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, color);
    }

    /**
     * The outer square is the border and the inner square the fill. When selected, both use the
     * same colour, so the box is solid. A tick is then drawn on it as five 1 px columns, stepping
     * down and then up.
     */
    private void drawProductVariantCheckbox(class_332 context, int x, int y, int size, boolean selected) {
        context.method_25294(x, y, x + size, y + size, selected ? 0xFF39B5EF : 0xFF8D8D8D);
        context.method_25294(x + 1, y + 1, x + size - 1, y + size - 1, selected ? 0xFF39B5EF : 0xFF303030);
        if (!selected) return;

        int checkY = y + size / 2;
        context.method_25294(x + 2, checkY, x + 3, checkY + 2, 0xFF3C3C3C);
        context.method_25294(x + 3, checkY + 1, x + 4, checkY + 3, 0xFF3C3C3C);
        context.method_25294(x + 4, checkY, x + 5, checkY + 2, 0xFF3C3C3C);
        context.method_25294(x + 5, checkY - 1, x + 6, checkY + 1, 0xFF3C3C3C);
        context.method_25294(x + 6, checkY - 2, x + 7, checkY, 0xFF3C3C3C);
    }

    /**
     * A 1 px divider runs 10 px above the heading. The description starts 20 px below the heading
     * and stops 13 px above panelBottom, with at least 24 px of height. For example, y 229 and
     * panelBottom 344 give 344 - 13 - 249 = 82.
     */
    private void renderProductInformationSection(class_332 context, class_2561 heading, class_2561 body, int x, int y, int width, int panelBottom) {
        context.method_25294(x, y - 10, x + width, y - 9, 0xFF8D8D8D);
        drawLeftScaledFitted(context, heading, x, y, width, 0xFFF4EC97, 1.10F, 0.74F);
        int descriptionY = y + 20;
        int descriptionHeight = Math.max(24, panelBottom - 13 - descriptionY);
        renderScrollableDescription(context, body, x, descriptionY, width, descriptionHeight);
    }

    /**
     * Fixed layout: an item tile, a title tile, an info tile and a description tile, with the
     * price, stock and timers placed at absolute coordinates in the info tile.
     */
    private void renderDefaultArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article) {
        drawTexture(context, POPUP_ITEM, 98, 108, 84, 84, 168, 168);
        drawTexture(context, POPUP_TITLE, 187, 108, 207, 84, 414, 168);
        drawTexture(context, POPUP_INFO, 400, 108, 266, 84, 531, 168);
        drawTexture(context, POPUP_DESCRIPTION, 98, 228, 595, 117, 1190, 234);
        renderArticleVisual(context, article, 140, 116, 68);
        drawCenteredWrapped(context, mini(article.name()), 291, 129, 185, 43, 3, 0xFFFFFFFF);
        drawFitted(context, label("price"), 415, 121, 70, 0xFF949494);
        if (discounted(article)) { class_2561 old = struckPrice(article.basePriceText()); drawFitted(context, old, 480, 121, 70, 0xFF888888); }
        drawRightFitted(context, mini(article.finalPriceText()), 651, 121, 100, 14, 0xFFF4EC97, 0.65F);
        // The stock line appears only for limited articles, and it turns red once the remaining
        // stock is zero or below.
        if (article.limited()) drawFitted(context, label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))), 415, 143, 222, article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94);
        // With both timers the first one is drawn at y 159 and the second at 174. With only one
        // timer it is drawn at y 165.
        boolean twoTimers = article.promotionEndsAt() > 0L && article.visibilityEndsAt() > 0L;
        int timerY = (twoTimers ? 143 : 149) + 16;
        if (article.promotionEndsAt() > 0L) { drawLeftFitted(context, label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))), 415, timerY, 244, 13, 0xFFB5B5B5, 0.58F); timerY += 15; }
        if (article.visibilityEndsAt() > 0L) drawLeftFitted(context, label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))), 415, timerY, 244, 13, 0xFFB5B5B5, 0.58F);
        renderScrollableDescription(context, popupMini(article.description()), 113, 238, 558, 99);
    }

    /**
     * Text sections of a rank article; hasPurchaseGifts decides whether purchaseGifts or the
     * rank_no_purchase_gifts label fills the gifts panel.
     */
    private record RankArticleSections(
            class_2561 benefits,
            class_2561 purchaseGifts,
            boolean hasPurchaseGifts
    ) {
    }

    /**
     * One included-kit link with its screen rectangle; the same rectangle serves for the hover
     * test and for drawing the button.
     */
    private record RankKitButton(
            BoutiqueScreenPayload.KitLinkEntry kit,
            int x,
            int y,
            int width,
            int height
    ) {
    }

    private void renderKitArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                       int mouseX, int mouseY) {
        // A random reward pool switches the contents summary to the roll wording, whatever the
        // reward count.
        boolean randomPool = isRandomRewardPool(article);
        int headerY = 92;
        int headerHeight = 56;

        drawTexture(context, KIT_HEADER_PANEL, 98, headerY, 595, headerHeight, 1014, 100);

        // A 44 px visual, vertically centred in the 56 px header: (56 - 44) / 2 = 6, so it sits at
        // y 98.
        renderArticleVisual(context, article, 126, headerY + (headerHeight - 44) / 2, 44);

        class_2561 name = mini(article.name());
        // A blank subtitle falls back to the kit_access label, so a subtitle line is always laid
        // out.
        class_2561 subtitle = article.modalSubtitle().isBlank()
                ? label("kit_access")
                : mini(article.modalSubtitle());
        // The scale bounds match the later drawLeftScaledFitted call, so the measured height
        // equals the drawn height.
        float nameScale = fittedTextScale(name, 330, 1.20F, 0.76F);
        int nameHeight = Math.max(1, Math.round(9 * nameScale));
        // Capped at 2 lines to match the 2-line limit passed to drawWrapped below.
        int subtitleLines = Math.min(2, field_22793.method_1728(subtitle, 336).size());
        int subtitleHeight = subtitleLines * (9 + 1);
        int identityHeight = nameHeight + (subtitleLines > 0 ? 3 + subtitleHeight : 0);
        // Example: scale 1.20 gives a name height of round(10.8) = 11. Two subtitle lines give 20,
        // so the block is 11 + 3 + 20 = 34, and identityY = 92 + (56 - 34) / 2 = 103.
        int identityY = headerY + Math.max(0, (headerHeight - identityHeight) / 2);
        drawLeftScaledFitted(context, name, 158, identityY, 330, -1, 1.20F, 0.76F);
        if (subtitleLines > 0) {
            drawWrapped(context, subtitle, 158, identityY + nameHeight + 3, 336, subtitleHeight,
                    2, 0xFF949494);
        }

        class_2561 priceLabel = label("price");
        class_2561 finalPrice = mini(article.finalPriceText());
        class_2561 priceDetail = class_2561.method_43473();
        int priceDetailColor = 0xFF888888;
        // A discount takes priority, so stock is shown only for undiscounted limited articles; the
        // stock turns red once none remain.
        if (discounted(article)) {
            priceDetail = struckPrice(article.basePriceText());
        } else if (article.limited()) {
            priceDetail = label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock()))));
            priceDetailColor = article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94;
        }
        // When neither case applied, the detail text is still the initial value, and its blank
        // string drops the third line from the layout.
        boolean hasPriceDetail = !priceDetail.getString().isBlank();
        float priceLabelScale = fittedTextScale(priceLabel, 145, 1.0F, 0.72F);
        float finalPriceScale = fittedTextScale(finalPrice, 145, 1.18F, 0.70F);
        float priceDetailScale = fittedTextScale(priceDetail, 145, 0.72F, 0.55F);
        int priceLabelHeight = Math.max(1, Math.round(9 * priceLabelScale));
        int finalPriceHeight = Math.max(1, Math.round(9 * finalPriceScale));
        int priceDetailHeight = hasPriceDetail ? Math.max(1, Math.round(9 * priceDetailScale)) : 0;
        int priceBlockHeight = priceLabelHeight + 2 + finalPriceHeight + (hasPriceDetail ? 2 + priceDetailHeight : 0);
        // Example: scales 1.0, 1.18 and 0.72 give heights 9, 11 and 6. The block is 9 + 2 + 11 + 2
        // + 6 = 30, so it starts at 92 + (56 - 30) / 2 = 105.
        int priceY = headerY + Math.max(0, (headerHeight - priceBlockHeight) / 2);
        // All price lines are right-aligned to x 665 within 145 px; each line advances by its
        // measured height plus a 2 px gap.
        drawRightScaledFitted(context, priceLabel, 665, priceY, 145, 0xFF949494, 1.0F, 0.72F);
        priceY += priceLabelHeight + 2;
        drawRightScaledFitted(context, finalPrice, 665, priceY, 145, 0xFFF4EC97, 1.18F, 0.70F);
        if (hasPriceDetail) {
            priceY += finalPriceHeight + 2;
            drawRightScaledFitted(context, priceDetail, 665, priceY, 145, priceDetailColor, 0.72F, 0.55F);
        }

        drawNineSlicedTexture(context, POPUP_INFO, 98, 156, 595, 188, 531, 168, 16, 8);

        int rewardCount = article.modalContents().size();
        String contentsSummaryKey = randomPool
                ? "kit_roll_summary"
                : rewardCount == 1 ? "kit_contents_summary_one" : "kit_contents_summary";
        class_2561 contentsSummary = label(contentsSummaryKey,
                Map.of("count", class_2561.method_43470(Integer.toString(rewardCount))));
        drawFitted(context, contentsSummary, 110, 173, 560, 0xFF949494);

        // With no contents, the article body fills the panel as scrollable text, and the early
        // return skips the zero-row grid.
        if (article.modalContents().isEmpty()) {
            renderScrollableDescription(context, articleBody(article), 112, 203, 558, 130);
            return;
        }

        renderKitContents(context, article, mouseX, mouseY, 105, 197, 581, 140);
    }

    private void renderKitContents(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                   int mouseX, int mouseY, int x, int y, int width, int height) {
        List<BoutiqueScreenPayload.ModalContentEntry> contents = article.modalContents();
        int columns = 4;
        int gap = 7;
        // With the kit modal's width of 581: (581 - 3 * 7) / 4 = 140 px per cell; integer division
        // drops any remainder.
        int cellWidth = (width - gap * (columns - 1)) / columns;
        int cellHeight = 64;
        int rowGap = 5;
        // Ceiling division: 9 entries give 3 rows, and 8 give 2.
        int rows = (contents.size() + columns - 1) / columns;
        // Example: 3 rows give 3 * 64 + 2 * 5 = 202 px, so with a 140 px viewport
        // descriptionMaxScroll becomes 62.
        int contentHeight = rows * cellHeight + Math.max(0, rows - 1) * rowGap;
        descriptionMaxScroll = Math.max(0, contentHeight - height);
        // Clamping here on every draw pulls back a scroll offset left over from a longer list.
        descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));
        enableLocalScissor(context, x, y, width, height);
        for (int index = 0; index < contents.size(); index++) {
            int column = index % columns;
            int row = index / columns;
            int cellX = x + column * (cellWidth + gap);
            int cellY = y + row * (cellHeight + rowGap) - descriptionScroll;
            // Skips only cells wholly outside the viewport; partly visible rows are still drawn
            // and cut at the clip edge.
            if (cellY + cellHeight < y || cellY > y + height) {
                continue;
            }

            BoutiqueScreenPayload.ModalContentEntry content = contents.get(index);
            // The viewport test stops clipped-off parts of a cell from counting as hovered.
            boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight)
                    && isInside(mouseX, mouseY, x, y, width, height);

            drawTexture(context, REWARD_ITEM_SLOT, cellX + 5, cellY + 8, 44, 45, 44, 45);
            if (hovered) {
                // A translucent highlight over the inner area of the item slot.
                context.method_25294(cellX + 8, cellY + 11, cellX + 46, cellY + 50, 0x20FFFFFF);
            }
            // The visual is centred at cellX + 27, the middle of the 44 px slot drawn from cellX +
            // 5.
            renderModalContentVisual(context, article.id(), index, content, cellX + 27, cellY + 13, 34);

            class_2561 contentName = modalContentName(article.id(), index, content);
            drawWrapped(context, contentName, cellX + 54, cellY + 7, cellWidth - 59, 27, 2, 0xFFFFFFFF);
            drawFitted(context, class_2561.method_43470("×" + content.quantity()),
                    cellX + 54, cellY + 42, 39, 0xFFB5B5B5);
            // A blank chance string omits both the chance label here and the chance line of the
            // tooltip.
            if (!content.chance().isBlank()) {
                drawRightFitted(context, mini(content.chance()), cellX + cellWidth - 7,
                        cellY + 38, 42, 20, 0xFFF4EC97, 0.62F);
            }
            if (hovered) {
                hoveredContent = content;
                hoveredContentKey = article.id() + "#" + index;
                List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(contentName);
                tooltip.add(label("reward_quantity",
                        Map.of("quantity", class_2561.method_43470(Integer.toString(content.quantity())))));
                if (!content.chance().isBlank()) {
                    tooltip.add(label("reward_chance", Map.of("chance", mini(content.chance()))));
                }
                // Lore lines are appended last, after name, quantity and chance.
                content.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }
        // method_44380 runs after the loop and pairs with enableLocalScissor above; the scrollbar
        // is drawn after it, at the viewport's right edge.
        context.method_44380();
        renderModalScrollbar(context, x + width - 4, y, height, contentHeight);
    }

    private void renderPokemonArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                           int mouseX, int mouseY, float delta) {
        int leftCenterX = 245;    // 3D preview centered on panel 1
        int rightCenterX = 546;   // All text centered on panel 2
        int rightInnerX = 417;
        int rightInnerWidth = 258;
        int panelBottom = 344;
        boolean hasVariants = hasProductVariants(article);
        // The layout is computed every time but only read when variants exist.
        ProductVariantLayout variantLayout = productVariantLayout(article);

        // Panel 1: 3D preview, shortened to the variant layout's preview height when variants are shown
        drawNineSlicedTexture(context, NATIVE_ITEM_PANEL, 98, 92, 294, hasVariants ? variantLayout.previewHeight() : 252, 168, 168, 16, 8);
        // Panel 2: info (price, then details)
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 399, 92, 294, 252, 1190, 222, 16, 8);

        // Preview header centered on panel 1
        drawCenteredScaledFitted(context, label("pokemon_preview"), leftCenterX, 105, 264, 0xFFF4EC97, 1.15F, 0.78F);
        if (hasVariants) {
            // The visual size is previewHeight - 43, kept within 24..116; for example, a preview
            // height of 150 gives 107.
            int visualSize = Math.max(24, Math.min(116, variantLayout.previewHeight() - 43));
            renderArticleVisual(context, article, leftCenterX, 126, visualSize);
            renderProductVariantSelector(context, article, mouseX, mouseY);
        } else if (!renderModalPokemonPreview(context, article, mouseX, mouseY, delta, 107, 123, 276, 212)) {
            // let it fall back to the 2D image, which will be centered on panel 1
            renderArticleVisual(context, article, leftCenterX, 139, 185);
        }

        // --- Panel 2: ALL text centered on rightCenterX (546) ---
        // Name centered
        class_2561 articleName = mini(article.name());
        drawCenteredScaledFitted(context, articleName, rightCenterX, 110, rightInnerWidth, 0xFFFFFFFF, 1.35F, 0.82F);
        // Subtitle centered
        if (!article.modalSubtitle().isBlank()) {
            drawCenteredScaledFitted(context, mini(article.modalSubtitle()), rightCenterX,
                    131, rightInnerWidth, 0xFF949494, 1.02F, 0.72F);
        }
        // Price block, centered
        int priceLabelY = 92 + (article.modalSubtitle().isBlank() ? 61 : 67);
        drawCenteredScaledFitted(context, label("price"), rightCenterX, priceLabelY, rightInnerWidth, 0xFF949494, 1.0F, 0.76F);
        int priceY = priceLabelY + 16;
        // A struck base price takes 14 px and pushes the final price down by that amount.
        if (discounted(article)) {
            drawCenteredScaledFitted(context, struckPrice(article.basePriceText()), rightCenterX,
                    priceY, rightInnerWidth, 0xFF888888, 0.88F, 0.68F);
            priceY += 14;
        }
        drawCenteredScaledFitted(context, mini(article.finalPriceText()), rightCenterX,
                priceY, rightInnerWidth, 0xFFF4EC97, 1.28F, 0.78F);
        // The availability lines start 19 px below the final price; the returned y marks where
        // they end.
        int availabilityY = renderCenteredModalAvailability(context, article, rightCenterX, priceY + 19, rightInnerWidth);

        // The details never start above y 229, whatever the text above them took.
        int detailsY = Math.max(229, availabilityY + 9);
        renderProductInformationSection(context, label("pokemon_details"), articleBody(article), rightInnerX, detailsY, rightInnerWidth, panelBottom);
    }

    /**
     * Stacks up to three centred lines (stock, promotion end, visibility end), 14 px each, and
     * returns the y below the last. With none it returns y unchanged; limited stock plus a
     * promotion returns y + 28.
     */
    private int renderCenteredModalAvailability(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                                int centerX, int y, int width) {
        int cursorY = y;
        if (article.limited()) {
            drawCenteredScaledFitted(context,
                    label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))),
                    centerX, cursorY, width, article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94, 0.96F, 0.68F);
            cursorY += 14;
        }
        // A timestamp of 0 or less means no end, so its line is skipped.
        if (article.promotionEndsAt() > 0L) {
            drawCenteredScaledFitted(context,
                    label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))),
                    centerX, cursorY, width, 0xFFB5B5B5, 0.90F, 0.64F);
            cursorY += 14;
        }
        if (article.visibilityEndsAt() > 0L) {
            drawCenteredScaledFitted(context,
                    label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))),
                    centerX, cursorY, width, 0xFFB5B5B5, 0.90F, 0.64F);
            cursorY += 14;
        }
        return cursorY;
    }

    private void renderRankArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                        int mouseX, int mouseY) {
        // Three panels: the left column at 315 x 251, and on the right 273 x 162 on top with 273 x
        // 82 below.
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 98, 92, 315, 251, 1190, 222, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 92, 273, 162, 1190, 222, 16, 8);
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 261, 273, 82, 1190, 222, 16, 8);

        RankArticleSections sections = rankArticleSections(article);
        renderRankInformationPanel(context, article, label("rank_benefits"), sections.benefits());

        drawLeftScaledFitted(context, label("rank_purchase_gifts"), 434, 106, 235, 0xFFF4EC97, 1.08F, 0.76F);
        // The structured gift list wins; otherwise the sections text, and failing that the
        // rank_no_purchase_gifts label.
        if (!article.purchaseGifts().isEmpty()) {
            // The grid key combines the article id with a suffix, so the gift grid differs from
            // the bundle grid of the same article.
            renderRewardGrid(context, article.id() + ":purchase-gift", article.purchaseGifts(), 116, mouseX, mouseY);
        } else {
            class_2561 purchaseGifts = sections.hasPurchaseGifts() ? sections.purchaseGifts()
                    : label("rank_no_purchase_gifts");
            renderScrollableDescription(context, purchaseGifts, 434, 124, 235, 116);
        }

        drawLeftScaledFitted(context, label("rank_included_kits"), 434, 273, 245, 0xFFF4EC97, 1.08F, 0.76F);
        // Button rectangles come from rankKitButtons, so the drawing and the hover test always
        // agree.
        for (RankKitButton button : rankKitButtons(article)) {
            boolean hovered = isInside(mouseX, mouseY, button.x(), button.y(), button.width(), button.height());
            drawTexture(context, hovered ? RANK_KIT_BUTTON_HOVER : RANK_KIT_BUTTON,
                    button.x(), button.y(), button.width(), button.height(), 604, 101);
            class_2561 buttonText = label("view_kit", Map.of("kit", mini(button.kit().name())));
            // The label height is at least 10 px, even for buttons shorter than 16 px.
            drawCenteredFitted(context, buttonText, button.x() + button.width() / 2, button.y() + 3,
                    button.width() - 14, Math.max(10, button.height() - 6), 0xFFFFFFFF, 0.62F);
        }
        // This fallback depends only on includedKits being empty, not on how many buttons were
        // produced.
        if (article.includedKits().isEmpty()) {
            drawLeftFitted(context, label("rank_no_included_kits"), 434, 300, 245, 18,
                    0xFFB5B5B5, 0.66F);
        }
    }

    private void renderBundleArticleModal(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                          int mouseX, int mouseY) {
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 98, 92, 315, 251, 1190, 222, 16, 8);
        boolean hasVariants = hasProductVariants(article);
        // Without variants, the right panel runs the full 251 px; with variants it shrinks to 162
        // px, leaving room for the variants panel at y 261.
        drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 92, 273, hasVariants ? 162 : 251,
                1190, 222, 16, 8);

        // The bundle reuses the rank left column, with its description as the section body.
        renderRankInformationPanel(context, article, label("bundle_description"), articleBody(article));
        drawLeftScaledFitted(context, label("bundle_contents"), 434, 106, 235, 0xFFF4EC97, 1.08F, 0.76F);
        if (!article.modalContents().isEmpty()) {
            renderRewardGrid(context, article.id() + ":bundle", article.modalContents(),
                    bundleContentsHeight(article), mouseX, mouseY);
        } else {
            drawLeftFitted(context, label("bundle_no_contents"), 434, 124, 235, 18,
                    0xFFB5B5B5, 0.66F);
        }
        if (hasVariants) {
            drawNineSlicedTexture(context, KIT_CONTENT_PANEL, 420, 261, 273, 82, 1190, 222, 16, 8);
            drawLeftScaledFitted(context, label("bundle_variants"), 434, 273, 245, 0xFFF4EC97, 1.08F, 0.76F);
            renderProductVariantRows(context, article, mouseX, mouseY);
        }
    }

    private int bundleContentsHeight(BoutiqueScreenPayload.ArticleEntry article) {
        // Grid height follows the right panel: 116 px when a variants panel is below it, 207 px
        // when the panel is full height.
        return hasProductVariants(article) ? 116 : 207;
    }

    /**
     * Lays out the left column shared by rank and bundle modals. It stacks the optional visual,
     * name and subtitle, the section title and body, any availability lines, and a price row fixed
     * at y 318.
     */
    private void renderRankInformationPanel(class_332 context, BoutiqueScreenPayload.ArticleEntry article,
                                            class_2561 sectionTitle, class_2561 sectionBody) {
        int leftInnerX = 112;
        int leftInnerWidth = 287;

        boolean hasGradeVisual = article.showVisual();
        int gradeVisualWidth = 118;
        int gradeVisualHeight = 70;
        int gradeVisualY = 101;
        if (hasGradeVisual) {
            // 112 + 118 / 2 = 171, the centre of the visual box.
            int gradeVisualCenterX = leftInnerX + gradeVisualWidth / 2;  // centered in the visual box
            // The ARTWORK layout fills the whole 118 x 70 box; any other layout draws a 60 px
            // visual 5 px lower.
            if ("ARTWORK".equals(article.imageLayout())) {
                renderArtwork(context, article, gradeVisualCenterX, gradeVisualY, gradeVisualWidth, gradeVisualHeight);
            } else {
                renderArticleVisual(context, article, gradeVisualCenterX, gradeVisualY + 5, 60);
            }
        }

        // With a visual, the text column starts at 112 + 118 + 10 = 240 and is 112 + 287 - 240 =
        // 159 px wide.
        int identityX = hasGradeVisual ? leftInnerX + gradeVisualWidth + 10 : leftInnerX;
        int identityWidth = leftInnerX + leftInnerWidth - identityX;

        class_2561 gradeName = mini(article.name());
        float gradeNameScale = fittedTextScale(gradeName, identityWidth, 1.32F, 0.82F);
        int gradeNameHeight = Math.max(1, Math.round(9 * gradeNameScale));
        // center the name vertically alongside the visual when the visual is present
        int gradeNameY = hasGradeVisual
                ? gradeVisualY + (gradeVisualHeight - gradeNameHeight) / 2 - (article.modalSubtitle().isBlank() ? 0 : 8)
                : 106;
        drawLeftScaledFitted(context, gradeName, identityX, gradeNameY, identityWidth, 0xFFFFFFFF, 1.32F, 0.82F);
        if (!article.modalSubtitle().isBlank()) {
            int subtitleY = hasGradeVisual ? gradeNameY + gradeNameHeight + 4 : 126;
            drawWrapped(context, mini(article.modalSubtitle()), identityX, subtitleY,
                    identityWidth, 25, 2, 0xFFB5B5B5);
        }

        // The title sits 8 px below the visual at y 179; without a visual it is at y 136, or y 159
        // with a subtitle.
        int benefitsTitleY = hasGradeVisual
                ? gradeVisualY + gradeVisualHeight + 8
                : 92 + (article.modalSubtitle().isBlank() ? 44 : 67);
        int benefitsY = benefitsTitleY;
        // A blank section title is not drawn and takes none of its 18 px.
        if (!sectionTitle.getString().isBlank()) {
            drawLeftScaledFitted(context, sectionTitle, leftInnerX, benefitsTitleY,
                    leftInnerWidth, 0xFFF4EC97, 1.08F, 0.76F);
            benefitsY += 18;
        }
        int priceY = 318;
        int availabilityLines = rankAvailabilityLineCount(article);
        int availabilityY = priceY - availabilityLines * 15;
        // The body fills down to 5 px above the availability lines, or 8 px above the price, and
        // is at least 24 px. Example: 2 lines put availability at 318 - 30 = 288, so a body
        // starting at 197 gets 288 - 5 - 197 = 86 px.
        int benefitsHeight = Math.max(24, (availabilityLines > 0 ? availabilityY - 5 : priceY - 8) - benefitsY);
        renderFittedRankDescription(context, sectionBody, leftInnerX, benefitsY, leftInnerWidth,
                benefitsHeight);
        if (availabilityLines > 0) {
            renderModalAvailability(context, article, leftInnerX, availabilityY, leftInnerWidth);
        }

        drawLeftFitted(context, label("price"), leftInnerX, priceY, 46, 17, 0xFF949494, 0.72F);
        if (discounted(article)) {
            drawLeftFitted(context, struckPrice(article.basePriceText()), leftInnerX + 52, priceY,
                    88, 17, 0xFF888888, 0.62F);
        }
        // Right-aligned at 399, the column's right edge (112 + 287), and raised 1 px against the
        // label.
        drawRightFitted(context, mini(article.finalPriceText()), 399, priceY - 1,
                128, 18, 0xFFF4EC97, 0.66F);
    }

    /**
     * Unformatted source lines of each section, with blank lines at both ends and the benefit
     * header already removed.
     */
    private record RankRawSections(List<String> benefits, List<String> purchaseGifts) { }

    /**
     * Lays out gifts in three columns of 75x54 cells with 4 px gaps, in a viewport at x 434, y
     * 124, 235 px wide. Example: 7 gifts give (7 + 2) / 3 = 3 rows and a content height of 3 * 54
     * + 2 * 4 = 170. With a 120 px viewport the scroll range is 0..50.
     */
    private void renderRewardGrid(
            final class_332 context, final String cacheKey, final List<BoutiqueScreenPayload.ModalContentEntry> gifts,
            final int viewportHeight, final int mouseX, final int mouseY
    ) {
        final int columns = 3;
        final int cellWidth = 75;
        final int cellHeight = 54;
        final int columnGap = 4;

        final int rowGap = 4;
        // Ceiling division, so a partly filled last row still counts. No gifts gives 0 rows and a
        // content height of 0.
        final int rows = (gifts.size() + columns - 1) / columns;

        final int contentHeight = rows * cellHeight + Math.max(0, rows - 1) * rowGap;
        descriptionMaxScroll = Math.max(0, contentHeight - viewportHeight);
        // Clamped every frame because the gift list or the viewport may have shrunk since the
        // offset was set.
        descriptionScroll = Math.max(0, Math.min(descriptionScroll, descriptionMaxScroll));
        // Clips drawing to the viewport, so cells scrolled partly out of view are cut at its
        // edges.
        enableLocalScissor(context, 434, 124, 235, viewportHeight);
        for (int index = 0; index < gifts.size(); index++) {
            final int column = index % columns;
            final int row = index / columns;
            // Example: index 4 falls in column 1, row 1, so the cell sits at x = 434 + 79 = 513
            // and y = 124 + 58 - descriptionScroll.
            final int cellX = 434 + column * (cellWidth + columnGap);
            final int cellY = 124 + row * (cellHeight + rowGap) - descriptionScroll;
            // Skips only cells that lie wholly outside the viewport. Partly visible cells are
            // drawn and left to the clip.
            if (cellY + cellHeight < 124 || cellY > 124 + viewportHeight) {
                continue;
            }
            final BoutiqueScreenPayload.ModalContentEntry gift = gifts.get(index);
            // The pointer must also be inside the viewport, so a clipped-away part of a cell
            // cannot register a hover.
            final boolean hovered = isInside(mouseX, mouseY, cellX, cellY, cellWidth, cellHeight)
                && isInside(mouseX, mouseY, 434, 124, 235, viewportHeight);

            if (hovered) {
                context.method_25294(cellX, cellY, cellX + cellWidth, cellY + cellHeight, 0x18FFFFFF);
            }

            final int centerX = cellX + cellWidth / 2;
            drawTexture(context, REWARD_ITEM_SLOT, centerX - 15, cellY, 30, 31, 44, 45);
            renderModalContentVisual(context, cacheKey, index, gift, centerX, cellY + 4, 22);

            final class_2561 giftName = modalContentName(cacheKey, index, gift);
            drawCenteredFitted(context, giftName, centerX, cellY + 31, cellWidth - 4, 11, 0xFFFFFFFF, 0.58F);

            // With a chance set, the quantity sits left-aligned in the left half and the chance
            // right-aligned in the right half. Without one, the quantity is centred across the
            // whole cell.
            if (!gift.chance().isBlank()) {
                drawLeftFitted(context, class_2561.method_43470("×" + gift.quantity()), cellX + 3, cellY + 43, cellWidth / 2 - 4, 10, 0xFFB5B5B5, 0.58F);
                drawRightFitted(context, mini(gift.chance()), cellX + cellWidth - 3, cellY + 43, cellWidth / 2 - 4, 10, 0xFFF4EC97, 0.58F);
            } else {
                drawCenteredFitted(context, class_2561.method_43470("×" + gift.quantity()), centerX, cellY + 43, cellWidth - 6, 10, 0xFFB5B5B5, 0.58F);
            }

            // Cells never overlap, so at most one cell per frame sets the hovered entry and builds
            // its tooltip: name, quantity, the optional chance, then each lore line run through
            // mini.
            if (hovered) {
                hoveredContent = gift;
                hoveredContentKey = cacheKey + "#" + index;
                final List<class_2561> tooltip = new ArrayList<>();
                tooltip.add(giftName);
                tooltip.add(label("reward_quantity", Map.of("quantity", class_2561.method_43470(Integer.toString(gift.quantity())))));
                if (!gift.chance().isBlank()) {
                    tooltip.add(label("reward_chance", Map.of("chance", mini(gift.chance()))));
                }
                gift.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
                pendingTooltip = List.copyOf(tooltip);
            }
        }

        // Ends the clip opened above, so the scrollbar at x 673, outside the viewport, is not cut
        // off.
        context.method_44380();
        renderModalScrollbar(context, 673, 124, viewportHeight, contentHeight);
    }

    /** Lays out at most three kit buttons, centred in one fixed lane of the rank popup. */
    private List<RankKitButton> rankKitButtons(final BoutiqueScreenPayload.ArticleEntry article) {
        final List<BoutiqueScreenPayload.KitLinkEntry> links = article == null ? List.of() : article.includedKits();
        final int count = Math.min(3, links.size());
        if (count <= 0) return List.of();
        final int laneY = 290;
        final int laneHeight = 46;
        final int gap = 3;
        // Button height is the lane split evenly, clamped to 13..28. Examples: three kits give (46
        // - 6) / 3 = 13; two give 43 / 2 = 21; one gives 46, clamped to 28.
        final int height = Math.max(13, Math.min(28, (laneHeight - gap * (count - 1)) / count));
        final int totalHeight = count * height + (count - 1) * gap;
        // Centres the stack in the 46 px lane. One kit: total 28, start 290 + 9 = 299. Three kits:
        // total 45, start 290 + 1 / 2 = 290.
        final int startY = laneY + (laneHeight - totalHeight) / 2;
        final List<RankKitButton> buttons = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            buttons.add(new RankKitButton(links.get(index), 434, startY + index * (height + gap), 245, height));
        }
        return List.copyOf(buttons);
    }

    /**
     * A null article yields two empty texts and hasPurchaseGifts false. Both the description and
     * the lore go through the same splitting, so either source may carry the headings.
     */
    private RankArticleSections rankArticleSections(final BoutiqueScreenPayload.ArticleEntry article) {
        // Sections found in the description win; the lore is the fallback for each section.
        final RankRawSections descriptionSections = splitRankArticleSections(article == null ? "" : article.description());
        final RankRawSections loreSections = splitRankArticleSections(article == null ? "" : String.join("\n", article.lore()));
        // Each section is chosen on its own. The description can supply the benefits while the
        // lore supplies the purchase gifts.
        final List<String> benefits = descriptionSections.benefits().isEmpty() ? loreSections.benefits() : descriptionSections.benefits();
        final List<String> purchaseGifts = descriptionSections.purchaseGifts().isEmpty() ? loreSections.purchaseGifts() : descriptionSections.purchaseGifts();
        return new RankArticleSections(
            popupMini(String.join("\n", benefits)),
            popupMini(String.join("\n", purchaseGifts)),
            !purchaseGifts.isEmpty());
    }

    /**
     * Walks the body line by line. Lines before the purchase-gift heading are benefits and lines
     * after it are purchase gifts. The original lines, markup included, are kept; the plain text
     * is used only to spot headings.
     */
    private RankRawSections splitRankArticleSections(final String body) {
        final List<String> benefits = new ArrayList<>();
        final List<String> purchaseGifts = new ArrayList<>();
        boolean readingPurchaseGifts = false;
        // Case-insensitive <newline> and <br> tags, with or without a slash, become real line
        // breaks, so tags and breaks split the body the same way.
        final String expandedBody = (body == null ? "" : body).replaceAll("(?i)<(?:newline|br)\\s*/?>", "\n");
        // \R matches any line break, including \r\n. The -1 limit keeps trailing empty lines,
        // which trimRankSection later removes.
        for (final String line : expandedBody.split("\\R", -1)) {
            // Headings are matched on rendered plain text, so formatting tags cannot hide them. A
            // curly apostrophe is folded to a straight one before the test.
            final String plainLine = normalize(mini(line).getString()).replace('’', '\'');
            // Every matching heading line is skipped, not only the first, because the flag stays
            // true and the loop continues.
            if (plainLine.startsWith("cadeau") && plainLine.contains("achat")) {
                // The heading line is dropped; the lines after it belong to the purchase-gift section.
                readingPurchaseGifts = true;
                continue;
            }
            (readingPurchaseGifts ? purchaseGifts : benefits).add(line);
        }

        final List<String> cleanBenefits = trimRankSection(benefits);
        final List<String> cleanPurchaseGifts = trimRankSection(purchaseGifts);
        // If the first non-blank benefit line starts with "avantage" after normalize, it is taken
        // as a header and dropped. The rest is trimmed again so blank lines under the header also
        // go.
        if (!cleanBenefits.isEmpty()) {
            final String firstLine = normalize(mini(cleanBenefits.getFirst()).getString());
            if (firstLine.startsWith("avantage")) {
                final List<String> benefitsWithoutHeader = trimRankSection(new ArrayList<>(cleanBenefits.subList(1, cleanBenefits.size())));
                return new RankRawSections(List.copyOf(benefitsWithoutHeader), List.copyOf(cleanPurchaseGifts));
            }
        }
        return new RankRawSections(List.copyOf(cleanBenefits), List.copyOf(cleanPurchaseGifts));
    }

    /**
     * Drops blank lines at both ends. A line counts as blank if its formatted text is blank, so a
     * line holding only tags is removed too. A null list gives an empty list. The result is always
     * a new mutable list.
     */
    private List<String> trimRankSection(final List<String> lines) {
        int first = 0;
        int last = lines == null ? 0 : lines.size();
        while (first < last && mini(lines.get(first)).getString().isBlank()) {
            first++;
        }
        while (last > first && mini(lines.get(last - 1)).getString().isBlank()) {
            last--;
        }
        return first >= last ? new ArrayList<>() : new ArrayList<>(lines.subList(first, last));
    }

    /**
     * Line-wraps, then shrinks gradually until the already-formatted text fits. The line stride is
     * derived from the scaled glyph height.
     */
    private void renderFittedRankDescription(final class_332 context, final class_2561 text, final int x, final int y, final int width, final int height) {
        // A null text is drawn as empty text.
        final class_2561 shownText = text == null ? class_2561.method_43473() : text;
        // Scale starts at 1.08 and drops by 0.02 per pass down to 0.72, re-wrapping each time
        // because a smaller scale fits more characters per line.
        float scale = 1.08F;
        int scaledHeight = 0;
        int wrappedLineCount = 0;
        float lineAdvance = 1F;
        List<class_5481> lines = List.of();
        while (true) {
            // Wrap width is in unscaled units. Example: width 200 at scale 1.08 gives
            // floor(185.18) = 185.
            final int wrapWidth = Math.max(1, (int) Math.floor(width / scale));
            lines = field_22793.method_1728(shownText, wrapWidth);
            wrappedLineCount = lines.size();
            final float glyphHeight = 9.0F * scale;
            lineAdvance = Math.max(1F, glyphHeight + 0.75F);
            // The first line counts a full glyph and each further line one lineAdvance. Example at
            // scale 1: three lines take 9 + 2 * 9.75 = 28.5, rounded up to 29.
            scaledHeight = lines.isEmpty() ? 0 : (int) Math.ceil(glyphHeight + Math.max(0, wrappedLineCount - 1) * lineAdvance);
            // Stops at 0.72 even when the text is still too tall. The lines that overflow are cut
            // by the drawing loop below.
            if (scaledHeight <= height || scale <= 0.72F) {
                break;
            }
            // Math.max makes the last step land exactly on 0.72, so the loop always ends.
            scale = Math.max(0.72F, scale - 0.02F);
        }

        final int glyphHeight = Math.max(1, (int) Math.ceil(9.0F * scale));
        enableLocalScissor(context, x - 2, y, width + 4, height);
        for (int index = 0; index < lines.size(); index++) {
            // Each line's offset is rounded from index * lineAdvance, so rounding errors do not
            // add up down the column.
            final int lineY = y + Math.round(index * lineAdvance);
            // Stops at the first line whose glyph would cross the bottom edge, so no line is drawn
            // half-hidden by the clip.
            if (lineY + glyphHeight > y + height) break;
            // Each line is drawn at the origin inside its own saved and restored transform, so the
            // translation and scale never leak to later lines or draws.
            context.method_51448().method_22903();
            context.method_51448().method_46416(x, lineY, 0.0F);
            context.method_51448().method_22905(scale, scale, 1.0F);
            context.method_51430(field_22793, lines.get(index), 0, 0, 0xFF949494, false);
            context.method_51448().method_22909();
        }
        context.method_44380();
    }

    /**
     * Counts the lines renderModalAvailability draws, using the same three tests. A timestamp
     * above 0 means that deadline exists.
     */
    private static int rankAvailabilityLineCount(final BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null) return 0;
        int lines = article.limited() ? 1 : 0;
        lines += article.promotionEndsAt() > 0L ? 1 : 0;
        lines += article.visibilityEndsAt() > 0L ? 1 : 0;
        return lines;
    }

    /**
     * Uses the description, or the lore joined with newlines when the description is null or blank
     * and lore exists.
     */
    private class_2561 articleBody(final BoutiqueScreenPayload.ArticleEntry article) {
        String body = article.description();
        if ((body == null || body.isBlank()) && !article.lore().isEmpty()) body = String.join("\n", article.lore());
        return popupMini(body);
    }

    /**
     * Draws up to three 15 px lines from y and returns the y below the last one. Example: a
     * limited article with a promotion returns y + 30.
     */
    private int renderModalAvailability(final class_332 context, final BoutiqueScreenPayload.ArticleEntry article, final int x, final int y, final int width) {
        int cursorY = y;
        if (article.limited()) {
            // Stock text turns red when the remaining stock is 0 or below.
            drawLeftFitted(context, label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))), x, cursorY, width, 13, article.remainingStock() > 0 ? 0xFFFFFFFF : 0xFFFF8A94, 0.58F);
            cursorY += 15;
        }
        if (article.promotionEndsAt() > 0L) {
            drawLeftFitted(context, label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))), x, cursorY, width, 13, 0xFFB5B5B5, 0.56F);
            cursorY += 15;
        }
        if (article.visibilityEndsAt() > 0L) {
            drawLeftFitted(context, label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))), x, cursorY, width, 13, 0xFFB5B5B5, 0.56F);
            cursorY += 15;
        }
        return cursorY;
    }

    private void renderArticleModalActions(final class_332 context, final BoutiqueScreenPayload.ArticleEntry article, final int mouseX, final int mouseY) {
        // Buy is enabled only when the article allows it and no request is pending. The hover
        // sprite is shown only when enabled.
        final boolean buyEnabled = article.canBuy() && !waiting;
        final boolean buyHovered = buyEnabled && isInside(mouseX, mouseY, 241, 351, 144, 51);
        drawNineSlicedTexture(context, buyHovered ? POPUP_BUY_HOVER : POPUP_BUY, 241, 351, 144, 51, 852, 101, 8, 4);
        // The label colour depends only on canBuy. While waiting, the text changes to processing
        // instead.
        drawCenteredScaledFitted(context, waiting ? label("processing") : label("buy"), 313, 351, 98, 51, article.canBuy() ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);

        // Gift additionally needs the article to be giftable and in stock.
        final boolean giftEnabled = article.giftable() && BoutiqueScreen.inStock(article) && !waiting;
        final boolean giftHovered = giftEnabled && isInside(mouseX, mouseY, 405, 351, 144, 51);
        drawNineSlicedTexture(context, giftHovered ? POPUP_GIFT_HOVER : POPUP_GIFT, 405, 351, 144, 51, 334, 101, 8, 4);
        drawCenteredScaledFitted(context, label("gift"), 477, 351, 117, 51, giftEnabled ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
        // Tests the raw buy rectangle rather than buyHovered, which is false whenever buy is
        // disabled, so the blocked reason still appears on hover.
        if (!article.canBuy() && !article.blockedReason().isBlank() && isInside(mouseX, mouseY, 241, 351, 144, 51)) {
            pendingTooltip = List.of(mini(article.blockedReason()));
        }
    }

    /**
     * Draws the popup frame: the gift background, a grey panel, and dark and light 2 px borders on
     * the left and right. When articleDivider is true it also draws a three-stripe horizontal
     * divider at y 217..223.
     */
    private void renderArticleModalBackground(final class_332 context, final boolean articleDivider) {
        drawTexture(context, GIFT_BACKGROUND, 88, 79, 614, 334, 1228, 668);
        context.method_25294(92, 83, 698, 409, 0xFF676767);

        context.method_25294(88, 83, 90, 409, 0xFF2F2F2F);
        context.method_25294(90, 83, 92, 409, 0xFF8D8D8D);

        context.method_25294(698, 83, 700, 409, 0xFF8D8D8D);
        context.method_25294(700, 83, 702, 409, 0xFF2F2F2F);
        if (articleDivider) {
            context.method_25294(92, 217, 698, 219, 0xFF8D8D8D);
            context.method_25294(88, 219, 702, 221, 0xFF2F2F2F);
            context.method_25294(92, 221, 698, 223, 0xFF8D8D8D);
        }
    }

    /**
     * Recipient picker. If no article is selected it closes the modal and draws nothing.
     */
    private void renderGiftModal(final class_332 context, final int mouseX, final int mouseY) {
        final BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        if (article == null) {
            closeModal();
            return;
        }
        drawTexture(context, GIFT_BACKGROUND, 88, 79, 614, 334, 1228, 668);
        drawFitted(context, label("select_recipient"), 270, 89, 252, 0xFFFFFFFF);

        drawTexture(context, GIFT_SEARCH, 270, 104, 156, 26, 503, 52);
        final boolean searchHovered = isInside(mouseX, mouseY, 424, 104, 95, 26);
        drawTexture(context, searchHovered ? GIFT_SEARCH_BUTTON_HOVER : GIFT_SEARCH_BUTTON, 424, 104, 95, 26, 403, 51);
        // Shows the search_player placeholder when the field is empty and unfocused. Otherwise it
        // shows the typed text, plus an underscore cursor on blink frames while focused.
        final String shownSearch = giftSearch.isBlank() && !giftSearchFocused
            ? plainLabel("search_player")
            : giftSearch + (giftSearchFocused && blink() ? "_" : "");
        // Grey whenever the search text is blank, covering both the placeholder and an empty
        // focused field.
        drawFitted(context, class_2561.method_43470(shownSearch), 278, 112, 140, giftSearch.isBlank() ? 0xFFB5B5B5 : 0xFFFFFFFF);
        drawCenteredFitted(context, label("search"), 471, 111, 85, 14, 0xFFFFFFFF, 0.72F);

        final List<BoutiqueScreenPayload.GiftTarget> targets = filteredTargets();
        // Example: five targets give a maximum scroll of 2, so the last three fill the three rows.
        final int maxGiftScroll = Math.max(0, targets.size() - 3);
        giftScroll = Math.max(0, Math.min(giftScroll, maxGiftScroll));
        for (int row = 0; row < 3; row++) {
            final int index = giftScroll + row;
            if (index >= targets.size()) break;
            final BoutiqueScreenPayload.GiftTarget target = targets.get(index);
            final int y = 160 + row * 58;
            // Rows are matched to the selection by UUID. Selection takes precedence over hover for
            // the sprite and the name colour.
            final boolean selected = target.uuid().equals(selectedTargetId);
            final boolean hovered = isInside(mouseX, mouseY, 214, y, 338, 54);

            class_2960 slot = GIFT_PLAYER;
            if (selected) slot = GIFT_PLAYER_ACTIVE;
            else if (hovered) slot = GIFT_PLAYER_HOVER;

            // An emphasized slot grows by 2 px on every side: 338x54 becomes 342x58, shifted up
            // and left by 2.
            boolean emphasized = selected || hovered;
            drawTexture(
                context,
                slot,
                214 - (emphasized ? 2 : 0),
                y - (emphasized ? 2 : 0),
                emphasized ? 342 : 338,
                emphasized ? 58 : 54,
                emphasized ? 683 : 675,
                emphasized ? 116 : 108
            );
            drawPlayerHead(context, target, 226, y + 8, 23);
            drawFitted(context, class_2561.method_43470(target.name()), 257, y + 13, 280, selected ? 0xFFF4EC97 : 0xFFFFFFFF);
            drawFitted(context, label("online"), 226, y + 42, 314, 0xFF7FE68C);
        }
        if (targets.isEmpty()) {
            drawCenteredFitted(context, label("no_players"), 383, 235, 318, 20, 0xFFB5B5B5, 0.7F);
        }
        // The scrollbar track spans x 694..699 and y 160..330, and is drawn only when there are
        // more than three targets.
        if (maxGiftScroll > 0) {
            final int thumbHeight = giftScrollbarThumbHeight(targets.size());
            final int thumbY = giftScrollbarThumbY(targets.size());
            context.method_25294(694, 160, 699, 330, 0xFF343434);
            context.method_25294(694, thumbY, 699, thumbY + thumbHeight, 0xFFE1E1E1);
        }

        // Confirm needs a chosen recipient, a giftable in-stock article and no pending request.
        final boolean ready = !selectedTargetId.isBlank() && article.giftable() && BoutiqueScreen.inStock(article) && !waiting;
        final boolean confirmHovered = ready && isInside(mouseX, mouseY, 182, 351, 426, 51);
        drawTexture(context, confirmHovered ? GIFT_CONFIRM_HOVER : GIFT_CONFIRM, 182, 351, 426, 51, 852, 101);
        // Articles whose modalType is RANK label the button continue instead of confirm_gift.
        class_2561 giftAction = "RANK".equals(article.modalType()) ? label("continue") : label("confirm_gift");
        drawCenteredScaledFitted(context, waiting ? label("processing") : giftAction, 395, 351, 396, 51, ready ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
    }

    /**
     * Rank gift confirmation page: recipient identity, current and offered rank, final price, an
     * optional struck base price and an optional blocked reason.
     */
    private void renderRankGiftConfirmation(final class_332 context, final int mouseX, final int mouseY) {
        final BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        final BoutiqueGiftQuotePayload quote = rankGiftQuote;
        // A missing quote, or one for another article or recipient, is stale. The page then
        // returns to the picker, drops the quote and clears waiting so the picker is usable again.
        if (article == null
            || quote == null
            || !quote.articleId().equals(article.id())
            || !quote.targetPlayerId().equals(selectedTargetId)) {
            modal = Modal.GIFT;
            rankGiftQuote = null;
            waiting = false;
            return;
        }

        renderArticleModalBackground(context, false);
        drawNineSlicedTexture(context, POPUP_INFO, 132, 96, 526, 238, 531, 168, 16, 8);
        final int centerX = 395;
        drawCenteredScaledFitted(
            context,
            label("rank_gift_confirmation"),
            centerX,
            111,
            486,
            0xFFF4EC97,
            1.24F,
            0.78F
        );

        // The recipient's head and name come from the quote, not from the filtered target list.
        final BoutiqueScreenPayload.GiftTarget target = new BoutiqueScreenPayload.GiftTarget(quote.targetPlayerId(), quote.targetPlayerName());
        drawPlayerHead(context, target, 168, 143, 42);
        final int identityX = 226;
        final int identityWidth = 400;
        drawLeftScaledFitted(context, label("rank_gift_recipient", Map.of("recipient", class_2561.method_43470(quote.targetPlayerName()))), identityX, 143, identityWidth, 0xFFFFFFFF, 1.02F, 0.70F);
        drawLeftScaledFitted(context, label("rank_gift_current_rank", Map.of("rank", mini(quote.currentRank()))), identityX, 163, identityWidth, 0xFF949494, 0.92F, 0.66F);
        drawLeftScaledFitted(context, label("rank_gift_offered_rank", Map.of("rank", mini(article.name()))), identityX, 183, identityWidth, 0xFF949494, 0.92F, 0.66F);

        context.method_25294(154, 209, 636, 211, 0xFF8D8D8D);
        drawCenteredFitted(context, label("rank_gift_price"), centerX, 221, 466, 15, 0xFF949494, 0.68F);
        drawCenteredScaledFitted(context, mini(quote.finalPriceText()), centerX, 241, 446, 0xFFF4EC97, 1.48F, 0.82F);

        // The struck base price shows only when giftQuoteDiscounted reports a discount.
        if (giftQuoteDiscounted(quote)) {
            drawCenteredScaledFitted(context, struckPrice(quote.basePriceText()), centerX, 264, 426, 0xFF888888, 0.72F, 0.58F);
        }
        drawCenteredWrapped(context, label("rank_gift_price_note"), centerX, 280, 456, 28, 2, 0xFF949494);

        if (!quote.eligible()) {
            // Uses the quote's own reason, or the generic rank_gift_unavailable label when the
            // quote gives none.
            final class_2561 reason = quote.blockedReason().isBlank() ? label("rank_gift_unavailable") : mini(quote.blockedReason());
            drawCenteredFitted(context, reason, centerX, 312, 466, 14, 0xFFFF8A94, 0.60F);
        }

        // Confirm needs an eligible quote and no pending request. Its label embeds the final price
        // text from the quote.
        final boolean ready = quote.eligible() && !waiting;
        final boolean confirmHovered = ready && isInside(mouseX, mouseY, 182, 351, 426, 51);
        drawTexture(context, confirmHovered ? GIFT_CONFIRM_HOVER : GIFT_CONFIRM, 182, 351, 426, 51, 852, 101);
        final class_2561 button = waiting
            ? label("processing")
            : label("rank_gift_confirm", Map.of("price", mini(quote.finalPriceText())));
        drawCenteredScaledFitted(context, button, 395, 351, 392, 51, ready ? 0xFFFFFFFF : 0xFFB5B5B5, 1.35F, 0.82F);
    }

    /**
     * Compares the prices as BigDecimal, so scale is ignored: final "9.50" against base "10" gives
     * true, while "10.0" against "10" gives false; an unparsable price makes the quote count as
     * not discounted.
     */
    private static boolean giftQuoteDiscounted(BoutiqueGiftQuotePayload quote) {
        try {
            return new BigDecimal(quote.finalPrice()).compareTo(new BigDecimal(quote.basePrice())) < 0;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (actionConfirmation.mouseClicked(this.localX(mouseX), this.localY(mouseY), button)) {
            return true;
        }
        if (this.hasMenuGuide()) {
            this.menuGuide.mouseClicked(this.localX(mouseX), this.localY(mouseY), button);
            return true;
        }

        final int x = this.localX(mouseX);
        final int y = this.localY(mouseY);
        // Only the primary button acts; any other button is still consumed.
        if (button != 0) {
            return true;
        }
        // The back button region is live in every modal, so it is tested before any modal handler.
        if (this.modal != Modal.NONE && isInside(x, y, 88, 51, 99, 26)) {
            this.navigateBackFromSubmenu();
            return true;
        }
        // In cosmetic gift mode every later region is skipped and the gift handler receives all
        // clicks.
        if (this.isCosmeticGift()) {
            return this.handleGiftModalClick(x, y);
        }
        final List<TrainerMenuLayout.SideNavEntry> sideTabs = TrainerMenuLayout.visibleSideTabs();
        for (int index = 0; index < sideTabs.size(); index++) {
            if (!isInside(x, y, 8, TrainerMenuLayout.sideTabY(index), 40, 40)) {
                continue;
            }

            final String page = sideTabs.get(index).page();
            TrainerGuiSounds.play("navigation.side");
            // "gts" opens its own screen, "boutique" only closes the current modal because this
            // screen is already shown, and any other page is requested from the server.
            if ("gts".equals(page)) {
                GtsScreen.requestOpen();
            } else if ("boutique".equals(page)) {
                this.closeModal();
            } else {
                ClientPlayNetworking.send(new TrainerHubOpenPayload(page));
            }
            return true;
        }

        final List<CategoryTab> tabs = this.categoryTabs();
        // Tabs are paged six at a time: on page 1 the slots show tabs 6 to 11, with slot n
        // starting at x = 80 + n * 82, and empty slots past the end are skipped.
        final int start = this.categoryPage * 6;
        for (int slot = 0; slot < 6; slot++) {
            final int tabIndex = start + slot;
            if (tabIndex >= tabs.size() || !isInside(x, y, 80 + slot * 82, 0, 104, 26)) {
                continue;
            }
            // Switching category closes any modal, resets the scroll to the top and tells the
            // server which category is selected.
            this.closeModal();
            this.selectedCategory = tabs.get(tabIndex).id();
            this.scroll = 0;
            ClientPlayNetworking.send(BoutiqueActionPayload.select(this.selectedCategory));
            TrainerGuiSounds.play("navigation.top");
            return true;
        }

        final int pages = this.categoryPages();
        // The previous and next arrows only react when another page exists in that direction.
        if (this.categoryPage > 0 && isInside(x, y, 640, 0, 26, 26)) {
            this.categoryPage--;
            return true;
        }
        if (this.categoryPage + 1 < pages && isInside(x, y, 666, 0, 26, 26)) {
            this.categoryPage++;
            return true;
        }

        // The credit link is only clickable when the payload carries a non-blank URL.
        if (!this.payload.creditPurchaseUrl().isBlank() && isInside(x, y, this.creditButtonX() - 2, 50, 24, 24)) {
            this.openUrl(this.payload.creditPurchaseUrl());
            return true;
        }

        // Modal handlers run before the pass block, scrollbar and cards, so content behind an open
        // modal cannot be clicked.
        if (this.modal == Modal.ARTICLE) {
            return this.handleArticleModalClick(x, y);
        }
        if (this.modal == Modal.GIFT) {
            return this.handleGiftModalClick(x, y);
        }
        if (this.modal == Modal.GIFT_CONFIRM) {
            return this.handleRankGiftConfirmationClick(x, y);
        }

        // Le bloc du pass sur la page d'accueil ouvre directement sa popup d'achat.
        if (this.hasCategory("pass") && isInside(x, y, 563, 78, 143, 335)) {
            // The click is consumed even when no pass article is found, so cards under this area
            // never receive it.
            final BoutiqueScreenPayload.ArticleEntry pass = this.passLandingArticle();
            if (pass != null) {
                this.selectedArticleId = pass.id();
                this.modal = Modal.ARTICLE;
                this.acquisitionReturnScreen = null;
                this.descriptionScroll = 0;
                this.descriptionMaxScroll = 0;
                this.descriptionScrollbarDragging = false;
                this.giftSearchFocused = false;
                this.catalogueScrollbarDragging = false;
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }

        // Grabbing the thumb keeps the pointer's offset inside it; clicking the track elsewhere
        // uses half the thumb height, so the thumb centres on the pointer. For example, with the
        // thumb at y 100 and 40 high, a click at 120 stores an offset of 20.
        if (this.maxScroll > 0 && isInside(x, y, this.catalogueScrollbarX() - 2, 53, 11, 356)) {
            final int thumbY = this.catalogueThumbY();
            final int thumbHeight = this.catalogueThumbHeight();
            this.catalogueScrollbarDragOffset = y >= thumbY && y <= thumbY + thumbHeight
                    ? y - thumbY
                    : thumbHeight / 2;
            this.catalogueScrollbarDragging = true;
            this.updateCatalogueScrollFromPointer(y);
            return true;
        }

        // Opening a card resets the description scroll and stops every drag, so the article modal
        // starts clean.
        for (CardBounds card : this.renderedCards) {
            if (!isInside(x, y, card.x(), card.y(), card.width(), card.height())) {
                continue;
            }
            this.selectedArticleId = card.articleId();
            this.modal = Modal.ARTICLE;
            this.acquisitionReturnScreen = null;
            this.descriptionScroll = 0;
            this.descriptionMaxScroll = 0;
            this.descriptionScrollbarDragging = false;
            this.giftSearchFocused = false;
            this.catalogueScrollbarDragging = false;
            TrainerGuiSounds.play("shop.select");
            return true;
        }
        return true;
    }

    private boolean handleArticleModalClick(int x, int y) {
        final BoutiqueScreenPayload.ArticleEntry article = this.selectedArticle();
        // If the selected article is no longer in the payload, the modal closes instead of acting
        // on stale data.
        if (article == null) {
            this.closeModal();
            return true;
        }
        final boolean variantRowsDrawn = usesProductShowcase(article)
                || "POKEMON".equals(article.modalType()) || "BUNDLE".equals(article.modalType());
        for (ProductVariantButton button : variantRowsDrawn ? this.productVariantButtons(article) : List.<ProductVariantButton>of()) {
            if (!isInside(x, y, button.x(), button.y(), button.width(), button.height())) {
                continue;
            }

            // Switching variant is blocked while a request is waiting; it also drops any rank gift
            // quote, because a quote belongs to one article.
            if (!this.waiting && !button.article().id().equals(article.id())) {
                this.selectedArticleId = button.article().id();
                this.descriptionScroll = 0;
                this.descriptionMaxScroll = 0;
                this.descriptionScrollbarDragging = false;
                this.rankGiftQuote = null;
                this.pendingGiftQuoteRequestId = 0L;
                this.clearModalPokemonWidget();
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }

        if (usesRankLayout(article)) {
            // The rank gifts scrollbar uses the same grab-offset rule as the catalogue scrollbar,
            // driving descriptionScroll.
            if (this.descriptionMaxScroll > 0 && isInside(x, y, 671, 124, 8, this.rankGiftsViewportHeight())) {
                final int thumbY = this.rankGiftsScrollbarThumbY();
                final int thumbHeight = this.rankGiftsScrollbarThumbHeight();
                this.descriptionScrollbarDragging = true;
                this.descriptionScrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                        ? y - thumbY
                        : thumbHeight / 2;
                this.updateRankGiftsScrollFromPointer(y);
                return true;
            }
            // A click outside the scrollbar ends any leftover description drag before the kit
            // buttons are tested.
            this.descriptionScrollbarDragging = false;
            for (RankKitButton button : this.rankKitButtons(article)) {
                if (!isInside(x, y, button.x(), button.y(), button.width(), button.height())) {
                    continue;
                }
                // This screen is passed to the preview so it can return here.
                KitScreen.requestPreview(button.kit().id(), this, mini(article.name()));
                TrainerGuiSounds.play("shop.select");
                return true;
            }
        }

        if (isInside(x, y, 241, 351, 144, 51)) {
            // The purchase is only sent from the confirmation callback, after the user confirms.
            if (article.canBuy() && !this.waiting) {
                this.actionConfirmation.open(
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_title"),
                        mini(article.name()),
                        mini(article.finalPriceText()),
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_question"),
                        () -> {
                            final BoutiqueScreenPayload.ArticleEntry current = this.article(article.id());
                            // The callback re-reads the article and aborts if it vanished, became
                            // unbuyable, a request is waiting, or its final price changed since
                            // the popup opened.
                            if (current == null || !current.canBuy() || this.waiting || !current.finalPrice().equals(article.finalPrice())) {
                                return;
                            }
                            this.waiting = true;
                            ClientPlayNetworking.send(BoutiqueActionPayload.purchase(article.id(), this.nextRequestId()));
                            TrainerGuiSounds.play("shop.buy");
                        });
                TrainerGuiSounds.play("shop.select");
            }
            return true;
        }

        // Opening the gift picker clears the previous target, quote, search and scroll, and asks
        // the server to refresh so the target list is current.
        if (isInside(x, y, 405, 351, 144, 51) && article.giftable() && inStock(article)) {
            this.modal = Modal.GIFT;
            this.selectedTargetId = "";
            this.rankGiftQuote = null;
            this.pendingGiftQuoteRequestId = 0L;
            this.giftSearch = "";
            this.giftScroll = 0;
            this.giftScrollbarDragging = false;
            this.descriptionScrollbarDragging = false;
            ClientPlayNetworking.send(BoutiqueActionPayload.refresh());
            return true;
        }

        return true;
    }

    private boolean handleGiftModalClick(int x, int y) {
        // The search field covers two adjacent regions; clicking either focuses it and anything
        // else removes focus.
        if (isInside(x, y, 270, 104, 156, 26) || isInside(x, y, 424, 104, 95, 26)) {
            this.giftSearchFocused = true;
            return true;
        }
        this.giftSearchFocused = false;

        final List<BoutiqueScreenPayload.GiftTarget> targets = this.filteredTargets();
        // Three target rows are visible, so the scroll range is size - 3, never negative; 5
        // matching targets give a maximum of 2.
        final int maxGiftScroll = Math.max(0, targets.size() - 3);
        if (maxGiftScroll > 0 && isInside(x, y, 692, 160, 9, 170)) {
            final int thumbY = this.giftScrollbarThumbY(targets.size());
            final int thumbHeight = giftScrollbarThumbHeight(targets.size());
            this.giftScrollbarDragging = true;
            this.giftScrollbarDragOffset = y >= thumbY && y < thumbY + thumbHeight
                    ? y - thumbY
                    : thumbHeight / 2;
            this.updateGiftScrollFromPointer(y);
            return true;
        }
        this.giftScrollbarDragging = false;

        // Rows start at y 160 and are 58 pixels apart (160, 218, 276), each 54 high, so the
        // 4-pixel gaps select nothing.
        for (int row = 0; row < 3; row++) {
            final int targetIndex = this.giftScroll + row;
            final int rowY = 160 + row * 58;
            // Choosing a target discards any quote, since a quote is tied to one target.
            if (targetIndex < targets.size() && isInside(x, y, 214, rowY, 338, 54)) {
                this.selectedTargetId = targets.get(targetIndex).uuid();
                this.rankGiftQuote = null;
                if (this.pendingGiftQuoteRequestId > 0L) this.waiting = false;
                this.pendingGiftQuoteRequestId = 0L;
                return true;
            }
        }

        final BoutiqueScreenPayload.ArticleEntry article = this.selectedArticle();
        if (article != null && article.giftable()
                && inStock(article)
                && !this.waiting
                && !this.selectedTargetId.isBlank()
                && isInside(x, y, 182, 351, 426, 51)) {
            // Rank gifts are not sent directly: a quote is requested and its id kept, so a
            // response for an older request can be told apart.
            if ("RANK".equals(article.modalType())) {
                this.waiting = true;
                final long requestId = this.nextRequestId();
                this.pendingGiftQuoteRequestId = requestId;
                ClientPlayNetworking.send(BoutiqueActionPayload.giftQuote(article.id(), this.selectedTargetId, requestId));
                TrainerGuiSounds.play("shop.select");
            } else {
                // The target id is copied before the popup opens so later selection changes cannot
                // redirect the gift; the name falls back to the id when the target is not found.
                final String targetId = this.selectedTargetId;
                final String targetName = targets.stream()
                        .filter(target -> target.uuid().equals(targetId))
                        .map(BoutiqueScreenPayload.GiftTarget::name)
                        .findFirst()
                        .orElse(targetId);
                this.giftScrollbarDragging = false;
                this.actionConfirmation.open(
                        class_2561.method_43471("screen.ralrovio.confirmation.purchase_title"),
                        mini(article.name()),
                        mini(article.finalPriceText()),
                        class_2561.method_43469("screen.ralrovio.confirmation.gift_question", targetName),
                        () -> {
                            final BoutiqueScreenPayload.ArticleEntry current = this.article(article.id());
                            // Same recheck as a direct purchase, with giftable and stock taking
                            // the place of canBuy.
                            if (current == null || !current.giftable() || !inStock(current)
                                    || this.waiting || !current.finalPrice().equals(article.finalPrice())) {
                                return;
                            }
                            this.waiting = true;
                            // The action name depends on the selected category in the payload;
                            // after sending, the screen goes back to cosmetics instead of staying
                            // in the gift modal.
                            if (this.isCosmeticGift()) {
                                ClientPlayNetworking.send(
                                        new BoutiqueActionPayload(
                                                "cobblebonk_gift".equals(this.payload.selectedCategory()) ? "COBBLEBONK_GIFT" : "COSMETIC_GIFT",
                                                article.id(),
                                                "",
                                                targetId,
                                                this.nextRequestId()
                                        )
                                );
                                this.returnToCosmetics();
                            } else {
                                ClientPlayNetworking.send(BoutiqueActionPayload.gift(article.id(), targetId, this.nextRequestId()));
                            }
                            TrainerGuiSounds.play("shop.buy");
                        }
                );
                TrainerGuiSounds.play("shop.select");
            }
        }
        return true;
    }

    private boolean handleRankGiftConfirmationClick(int x, int y) {
        final BoutiqueScreenPayload.ArticleEntry article = this.selectedArticle();
        final BoutiqueGiftQuotePayload quote = this.rankGiftQuote;
        // Without an article or a quote, confirmation is impossible, so the modal falls back to
        // the picker and the waiting flag is cleared so the quote can be requested again.
        if (article == null || quote == null) {
            this.modal = Modal.GIFT;
            this.waiting = false;
            return true;
        }

        // The gift is sent only if the quote allows it and still matches both the selected article
        // and the selected target.
        if (quote.eligible()
                && !this.waiting
                && quote.articleId().equals(article.id())
                && quote.targetPlayerId().equals(this.selectedTargetId)
                && isInside(x, y, 182, 351, 426, 51)) {
            this.waiting = true;
            ClientPlayNetworking.send(BoutiqueActionPayload.gift(article.id(), this.selectedTargetId, this.nextRequestId()));
            TrainerGuiSounds.play("shop.buy");
        }
        return true;
    }

    @Override
    public boolean method_25401(
            double mouseX,
            double mouseY,
            double horizontalAmount,
            double verticalAmount
    ) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            this.menuGuide.mouseScrolled(
                    this.localX(mouseX),
                    this.localY(mouseY),
                    verticalAmount
            );
            return true;
        }
        if (this.modal == Modal.GIFT) {
            final int maximum = Math.max(0, this.filteredTargets().size() - 3);
            this.giftScroll = Math.max(
                    0,
                    Math.min(maximum, this.giftScroll - (int) Math.signum(verticalAmount))
            );
        } else if (this.modal == Modal.ARTICLE) {
            this.descriptionScroll = Math.max(
                    0,
                    Math.min(
                            this.descriptionMaxScroll,
                            this.descriptionScroll - (int) Math.signum(verticalAmount) * 20
                    )
            );
        } else if (this.modal == Modal.NONE) {
            this.scroll = Math.max(
                    0,
                    Math.min(this.maxScroll, this.scroll - (int) Math.signum(verticalAmount) * 44)
            );
        }
        return true;
    }

    @Override
    public boolean method_25403(
            double mouseX,
            double mouseY,
            int button,
            double deltaX,
            double deltaY
    ) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            // The guide receives only the vertical position and the button.
            this.menuGuide.mouseDragged(this.localY(mouseY), button);
            return true;
        }
        // In the gift modal only the gift scrollbar can be dragged; the catalogue drag is forced
        // off.
        if (this.modal == Modal.GIFT) {
            this.catalogueScrollbarDragging = false;
            if (button == 0 && this.giftScrollbarDragging) {
                this.updateGiftScrollFromPointer(this.localY(mouseY));
            }
            return true;
        }
        this.giftScrollbarDragging = false;
        if (this.modal == Modal.ARTICLE && button == 0 && this.descriptionScrollbarDragging) {
            this.catalogueScrollbarDragging = false;
            this.updateRankGiftsScrollFromPointer(this.localY(mouseY));
            return true;
        }
        // Any other modal ends stray description and catalogue drags and consumes the event.
        if (this.modal != Modal.NONE) {
            this.descriptionScrollbarDragging = false;
            this.catalogueScrollbarDragging = false;
            return true;
        }

        if (button == 0 && this.catalogueScrollbarDragging && this.modal == Modal.NONE) {
            this.updateCatalogueScrollFromPointer(this.localY(mouseY));
            return true;
        }
        // Catalogue drags are handled only with no modal open; anything else goes to the
        // superclass.
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            this.menuGuide.mouseReleased(button);
            return true;
        }
        // Releasing the primary button ends the drag that belongs to the current mode; the
        // catalogue drag is always ended while a modal is open.
        if (this.modal == Modal.GIFT) {
            this.catalogueScrollbarDragging = false;
            if (button == 0) {
                this.giftScrollbarDragging = false;
            }
            return true;
        }
        this.giftScrollbarDragging = false;
        if (this.modal != Modal.NONE) {
            if (button == 0) {
                this.descriptionScrollbarDragging = false;
            }
            this.catalogueScrollbarDragging = false;
            return true;
        }
        if (button == 0 && this.catalogueScrollbarDragging) {
            this.catalogueScrollbarDragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (this.actionConfirmation.isOpen()) {
            return true;
        }
        if (this.hasMenuGuide()) {
            return true;
        }
        // Typing only edits the gift search while it has focus: control characters are ignored,
        // the query is capped at 32 characters, and each edit returns the list to the top.
        if (this.modal == Modal.GIFT && this.giftSearchFocused && !Character.isISOControl(chr) && this.giftSearch.length() < 32) {
            this.giftSearch += chr;
            this.giftScroll = 0;
            return true;
        }
        return super.method_25400(chr, modifiers);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.actionConfirmation.keyPressed(keyCode)) {
            return true;
        }
        if (this.hasMenuGuide()) {
            return true;
        }
        if (this.modal == Modal.GIFT && this.giftSearchFocused) {
            // This key deletes the last query character and resets the gift scroll; on an empty
            // query it falls through.
            if (keyCode == 259 && !this.giftSearch.isEmpty()) {
                this.giftSearch = this.giftSearch.substring(0, this.giftSearch.length() - 1);
                this.giftScroll = 0;
                return true;
            }
            // With the search focused, this key first only removes focus; a second press reaches
            // the check below and leaves the current modal.
            if (keyCode == 256) {
                this.giftSearchFocused = false;
                return true;
            }
        }
        if (keyCode == 256 && this.modal != Modal.NONE) {
            this.navigateBackFromSubmenu();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25432() {
        this.actionConfirmation.close();
        if (!this.suppressCloseOnRemoval && class_310.method_1551().method_1562() != null) {
            ClientPlayNetworking.send(BoutiqueActionPayload.closeRequest());
        }
        super.method_25432();
    }

    /**
     * Lays out sections top to bottom from y 58: a 27-pixel title, then cards in 4 columns, 113
     * pixels apart horizontally and 111 vertically, then a 2-pixel gap. One category with 6
     * articles puts cards at y 85 and 196, ends at 85 + 222 + 2 = 309, and returns a height of
     * 251.
     */
    private Layout layout() {
        final boolean all = "all".equals(this.selectedCategory);
        final int columns = 4;
        final int horizontalGap = 2;
        final int contentWidth = 476;
        final int left = 98;
        final int sectionWidth = contentWidth - 20;
        int cursorY = 58;
        final List<SectionTitle> titles = new ArrayList<>();
        final List<CardPosition> cards = new ArrayList<>();
        final List<BoutiqueScreenPayload.CategoryEntry> categories = this.payload.categories();
        for (BoutiqueScreenPayload.CategoryEntry category : categories) {
            if (!all && !category.id().equals(this.selectedCategory)) {
                continue;
            }

            final List<BoutiqueScreenPayload.ArticleEntry> entries = groupedCatalogueArticles(this.payload.articles().stream()
                    .filter(article -> article.categoryId().equals(category.id()))
                    .toList());
            // Categories with no articles get neither a title nor space.
            if (entries.isEmpty()) {
                continue;
            }

            titles.add(new SectionTitle(
                    left,
                    cursorY,
                    sectionWidth,
                    category.name(),
                    category.infoTooltip(),
                    category.nextRefreshAt()
            ));
            cursorY += 27;

            for (int index = 0; index < entries.size(); index++) {
                final int column = index % columns;
                final int row = index / columns;
                cards.add(new CardPosition(
                        entries.get(index),
                        left + column * (111 + horizontalGap),
                        cursorY + row * 111
                ));
            }
            // Rounds up, so 5 articles need 2 rows.
            final int rows = (entries.size() + columns - 1) / columns;
            cursorY += rows * 111 + 2;
        }
        return new Layout(
                List.copyOf(titles),
                List.copyOf(cards),
                cursorY - 58
        );
    }

    /**
     * "all" is always the first tab; categories of type ROTATION or SECTION, and the category with
     * id pass, never get a tab.
     */
    private List<CategoryTab> categoryTabs() {
        final List<CategoryTab> tabs = new ArrayList<>();
        tabs.add(new CategoryTab("all", this.plainLabel("all")));
        this.payload.categories().stream()
                .filter(category -> !"ROTATION".equalsIgnoreCase(category.type()))
                .filter(category -> !"SECTION".equalsIgnoreCase(category.type()))
                .filter(category -> !"pass".equalsIgnoreCase(category.id()))
                .map(category -> new CategoryTab(category.id(), category.name()))
                .forEach(tabs::add);
        return tabs;
    }

    private List<BoutiqueScreenPayload.GiftTarget> filteredTargets() {
        // A blank query keeps every target; otherwise the normalized name must contain the
        // normalized query. Results are sorted by name, ignoring case.
        final String query = normalize(this.giftSearch);
        return this.payload.giftTargets().stream()
                .filter(target -> query.isBlank() || normalize(target.name()).contains(query))
                .sorted(Comparator.comparing(BoutiqueScreenPayload.GiftTarget::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    private BoutiqueScreenPayload.ArticleEntry selectedArticle() {
        // Returns whatever article() resolves for the stored id, which starts as an empty string.
        return this.article(this.selectedArticleId);
    }

    /**
     * Keeps every ungrouped article once and each variant group once, in first-seen order; for
     * [B(x5), A(x1), C] with A and B grouped, the result is [lowest-order member of A/B, C].
     */
    private List<BoutiqueScreenPayload.ArticleEntry> groupedCatalogueArticles(
        List<BoutiqueScreenPayload.ArticleEntry> articles
    ) {
        java.util.LinkedHashMap<String, BoutiqueScreenPayload.ArticleEntry> grouped = new java.util.LinkedHashMap<>();
        for (BoutiqueScreenPayload.ArticleEntry article : articles) {
            java.util.List<BoutiqueScreenPayload.ArticleEntry> variants = productVariants(article);
            String key = variants.size() > 1 ? "variant:" + productVariantGroupKey(article)
                : "article:" + article.id();
            // putIfAbsent stops later members of the same group from taking the slot; getFirst is
            // the member with the lowest variantOrder, not necessarily the article being looped
            // over.
            grouped.putIfAbsent(key, variants.getFirst());
        }
        return List.copyOf(grouped.values());
    }

    private java.util.List<BoutiqueScreenPayload.ArticleEntry> productVariants(
        BoutiqueScreenPayload.ArticleEntry article
    ) {
        // A null article gives an empty list, and an unmapped article gives a one-element list of
        // itself, so a size above one always means grouped.
        if (article == null) return java.util.List.of();
        return productVariantsByArticleId.getOrDefault(article.id(), java.util.List.of(article));
    }

    /**
     * Articles with a blank group key are skipped, and groups with a single member stay unmapped.
     * Sorting by variantOrder, then id, gives every member the same ordering.
     */
    private void rebuildProductVariants() {
        productVariantsByArticleId.clear();
        if (payload == null) return;
        java.util.LinkedHashMap<String, java.util.List<BoutiqueScreenPayload.ArticleEntry>> groups =
            new java.util.LinkedHashMap<>();
        for (BoutiqueScreenPayload.ArticleEntry article : payload.articles()) {
            String groupKey = productVariantGroupKey(article);
            if (groupKey.isBlank()) continue;
            groups.computeIfAbsent(groupKey, ignored -> new java.util.ArrayList<>()).add(article);
        }
        for (java.util.List<BoutiqueScreenPayload.ArticleEntry> group : groups.values()) {
            if (group.size() < 2) continue;
            java.util.List<BoutiqueScreenPayload.ArticleEntry> variants = group.stream()
                .sorted(java.util.Comparator.comparingInt(BoutiqueScreenPayload.ArticleEntry::variantOrder)
                    .thenComparing(BoutiqueScreenPayload.ArticleEntry::id))
                .toList();
            for (BoutiqueScreenPayload.ArticleEntry variant : variants) {
                productVariantsByArticleId.put(variant.id(), variants);
            }
        }
    }

    private boolean hasProductVariants(BoutiqueScreenPayload.ArticleEntry article) {
        return productVariants(article).size() > 1;
    }

    /**
     * Stacks one button per variant downward from layout.rowY with a 2-unit gap, so the third
     * button sits at rowY + 2 × (rowHeight + 2); ungrouped articles get no buttons.
     */
    private java.util.List<ProductVariantButton> productVariantButtons(
        BoutiqueScreenPayload.ArticleEntry article
    ) {
        java.util.List<BoutiqueScreenPayload.ArticleEntry> variants = productVariants(article);
        if (variants.size() < 2) return java.util.List.of();
        ProductVariantLayout layout = productVariantLayout(article);
        int cursorY = layout.rowY();
        java.util.List<ProductVariantButton> buttons = new java.util.ArrayList<>(variants.size());
        for (BoutiqueScreenPayload.ArticleEntry variant : variants) {
            buttons.add(new ProductVariantButton(
                variant,
                productVariantLabel(variant),
                layout.rowX(), cursorY, layout.rowWidth(), layout.rowHeight()
            ));
            cursorY += layout.rowHeight() + 2;
        }
        return java.util.List.copyOf(buttons);
    }

    private ProductVariantLayout productVariantLayout(BoutiqueScreenPayload.ArticleEntry article) {
        // At least 2, so the divisions below never divide by zero, even for an article with no
        // variants.
        int count = Math.max(2, productVariants(article).size());
        // Bundle rows are fitted into a fixed 46-unit band. For 3 variants the row height is (46 −
        // 4) / 3 = 14, filling the band, with rowY 290. For 2 variants the row height is capped at
        // 18 and the 38-unit rows are centred at rowY 294.
        if (article != null && "BUNDLE".equals(article.modalType())) {
            int gap = 2;
            int rowHeight = Math.max(10, Math.min(18, (46 - gap * (count - 1)) / count));
            int rowsHeight = count * rowHeight + (count - 1) * gap;
            return new ProductVariantLayout(
                0, 261, 82, 434, 290 + Math.max(0, (46 - rowsHeight) / 2), 245, rowHeight
            );
        }

        // For 3 variants: rows 3 × 18 + 4 = 58, options 89, preview 156, optionsY 255, rowY 281.
        // For 10 variants: the options height is capped at 173, rows shrink to (142 − 18) / 10 =
        // 12, and rowY is 171 + 26 + 2 = 199.
        int preferredRowHeight = count <= 3 ? 18 : 15;
        int preferredRowsHeight = count * preferredRowHeight + (count - 1) * 2;
        int preferredOptionsHeight = 26 + preferredRowsHeight + 5;
        int maximumOptionsHeight = 173;
        // The options panel stays between 86 and 173 tall, and the preview takes whatever remains
        // of 245.
        int optionsHeight = Math.max(86, Math.min(maximumOptionsHeight, preferredOptionsHeight));
        int previewHeight = 245 - optionsHeight;
        int optionsY = 92 + previewHeight + 7;
        int availableRowsHeight = optionsHeight - 26 - 5;
        // The row height never drops below 8, even if the rows then overflow the available height.
        int rowHeight = Math.max(8, Math.min(
                preferredRowHeight,
                (availableRowsHeight - (count - 1) * 2) / count
        ));
        int rowsHeight = count * rowHeight + (count - 1) * 2;
        int rowY = optionsY + 26 + Math.max(0, (availableRowsHeight - rowsHeight) / 2);
        return new ProductVariantLayout(previewHeight, optionsY, optionsHeight, 104, rowY, 282, rowHeight);
    }

    /**
     * Pass and bundle articles describe the variant as a named option; all others describe it as
     * quantities. The base price is struck through only when the article is discounted.
     */
    private java.util.List<class_2561> productVariantTooltip(
        BoutiqueScreenPayload.ArticleEntry article,
        class_2561 option
    ) {
        java.util.List<class_2561> tooltip = new java.util.ArrayList<>();
        boolean namedOption = isPassCategory(article.categoryId()) || "BUNDLE".equals(article.modalType());
        tooltip.add(label(
            namedOption ? "product_option" : "product_quantities",
            Map.of(namedOption ? "option" : "quantities", option)
        ));
        if (discounted(article)) tooltip.add(struckPrice(article.basePriceText()));
        tooltip.add(mini(article.finalPriceText()));
        if (article.promotionPercent() > 0.0) {
            tooltip.add(label("product_discount", Map.of(
                "percent", class_2561.method_43470(percent(article.promotionPercent()))
            )));
        }
        if (!article.canBuy() && !article.blockedReason().isBlank()) {
            tooltip.add(mini(article.blockedReason()));
        }
        return java.util.List.copyOf(tooltip);
    }

    /**
     * Grouped pass articles show a shared label, and other groups show the name with its quantity
     * suffix removed, so one card stands for the whole set.
     */
    private class_2561 catalogueArticleName(BoutiqueScreenPayload.ArticleEntry article) {
        if (!hasProductVariants(article)) return mini(article.name());
        return isPassCategory(article.categoryId())
            ? label("pass_product_name") : mini(productVariantBaseMarkup(article));
    }

    /**
     * The category is part of the key, so equal group names in different categories stay separate;
     * a blank group yields "", which rebuildProductVariants skips.
     */
    private static String productVariantGroupKey(BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null || article.variantGroup().isBlank()) return "";
        return normalize(article.categoryId()) + "|" + normalize(article.variantGroup());
    }

    private class_2561 productVariantLabel(BoutiqueScreenPayload.ArticleEntry article) {
        return mini(article.variantLabel().isBlank() ? article.name() : article.variantLabel());
    }

    /**
     * Picks the pass article with the lowest variantOrder, then the lowest id; returns null when
     * there is no payload or no pass article.
     */
    private BoutiqueScreenPayload.ArticleEntry passLandingArticle() {
        if (payload == null) return null;
        return payload.articles().stream()
            .filter(article -> isPassCategory(article.categoryId()))
            .min(java.util.Comparator.comparingInt(BoutiqueScreenPayload.ArticleEntry::variantOrder)
                .thenComparing(BoutiqueScreenPayload.ArticleEntry::id))
            .orElse(null);
    }

    /**
     * Text before the first suffix match, trimmed; a name with no suffix comes back trimmed but
     * otherwise unchanged.
     */
    private static String productVariantBaseMarkup(BoutiqueScreenPayload.ArticleEntry article) {
        String name = article == null || article.name() == null ? "" : article.name().trim();
        Matcher matcher = PRODUCT_VARIANT_SUFFIX.matcher(name);
        return matcher.find() ? name.substring(0, matcher.start()).trim() : name;
    }

    /**
     * normalize strips accents, so a category id written with an accent still matches "cles".
     */
    private static boolean isKeyCategory(String categoryId) {
        return switch (normalize(categoryId)) {
            case "cles", "keys" -> true;
            default -> false;
        };
    }

    private static boolean isPassCategory(String categoryId) {
        return "pass".equals(normalize(categoryId));
    }

    /**
     * Falls back to method_25440() when there is no payload or no category with that id.
     */
    private class_2561 categoryTitle(String categoryId) {
        if (payload == null) return method_25440();
        return payload.categories().stream()
            .filter(category -> category.id().equals(categoryId))
            .map(category -> mini(category.name()))
            .findFirst()
            .orElse(method_25440());
    }

    private BoutiqueScreenPayload.ArticleEntry article(String id) {
        return payload == null || id == null ? null : payload.articles().stream()
            .filter(article -> article.id().equals(id))
            .findFirst()
            .orElse(null);
    }

    private boolean hasCategory(String id) {
        // "all" is accepted even before any payload has arrived.
        return "all".equals(id) || payload != null && payload.categories().stream()
            .anyMatch(category -> category.id().equals(id));
    }

    private int categoryPages() {
        // Ceiling division at six tabs per page, minimum one; 13 tabs give (13 + 5) / 6 = 3 pages.
        return Math.max(1, (categoryTabs().size() + 6 - 1) / 6);
    }

    private void clampCategoryPage() {
        this.categoryPage = Math.max(0, Math.min(this.categoryPage, this.categoryPages() - 1));
        int index = 0;
        List<CategoryTab> tabs = categoryTabs();
        for (int candidate = 0; candidate < tabs.size(); candidate++) {
            if (tabs.get(candidate).id.equals(this.selectedCategory)) {
                index = candidate;
                break;
            }
        }
        // The page is set to the one that holds the selected tab, so tab index 7 gives page 1; if
        // no tab matches, it falls to page 0.
        this.categoryPage = index / 6;
    }

    /**
     * Also drops acquisitionReturnScreen, so a caller that needs it must read it first.
     */
    private void closeModal() {
        actionConfirmation.close();
        modal = Modal.NONE;
        acquisitionReturnScreen = null;
        selectedArticleId = selectedTargetId = giftSearch = "";
        rankGiftQuote = null;
        pendingGiftQuoteRequestId = 0L;
        waiting = giftSearchFocused = false;
        giftScroll = 0;
        giftScrollbarDragging = false;
        descriptionScroll = descriptionMaxScroll = 0;
        descriptionScrollbarDragging = false;
        clearModalPokemonWidget();
    }

    private boolean isCosmeticGift() {
        // Reads payload without a null check, so it must only be called once a payload is present.
        return "cosmetic_gift".equals(payload.selectedCategory())
                || "cobblebonk_gift".equals(payload.selectedCategory());
    }

    private void returnToCosmetics() {
        class_310.method_1551().method_1507(cosmeticReturnScreen);
    }

    /**
     * Cosmetic gift categories leave straight to cosmeticReturnScreen. Otherwise each call steps
     * back once: GIFT_CONFIRM to GIFT (dropping the quote), GIFT to ARTICLE (clearing the target
     * and search), and ARTICLE to closed, returning to the kit screen if it opened this one.
     */
    private void navigateBackFromSubmenu() {
        if (isCosmeticGift()) { returnToCosmetics(); return; }

        if (modal == Modal.GIFT_CONFIRM) {
            modal = Modal.GIFT;
            rankGiftQuote = null;
            pendingGiftQuoteRequestId = 0L;
            waiting = false;
        } else if (modal == Modal.GIFT) {
            modal = Modal.ARTICLE;
            selectedTargetId = "";
            rankGiftQuote = null;
            pendingGiftQuoteRequestId = 0L;
            waiting = false;
            giftSearch = "";
            giftSearchFocused = false;
            giftScroll = 0;
            giftScrollbarDragging = false;
        } else if (modal == Modal.ARTICLE) {
            // Captured before closeModal, which clears the field.
            KitScreen returnScreen = acquisitionReturnScreen;
            closeModal();
            if (returnScreen != null) {
                // Set before method_1507 swaps screens, so the removal that follows sees the flag.
                suppressCloseOnRemoval = true;
                returnScreen.resumeFromBoutiqueArticle();
                class_310.method_1551().method_1507(returnScreen);
                KitScreen.requestOpen();
            }
        } else {
            // With no modal open there is no step to take, so no sound plays.
            return;
        }
        TrainerGuiSounds.play("navigation.back");
    }

    /**
     * Needs at least two contents and some weight strictly between 0 and 99.999; weights 50/50
     * count as a random pool, while 100/100 do not.
     */
    private static boolean isRandomRewardPool(BoutiqueScreenPayload.ArticleEntry article) {
        return article != null && article.modalContents().size() >= 2
            && article.modalContents().stream().anyMatch(entry ->
                entry.weight() > 0.0 && entry.weight() < 99.999);
    }

    private static int giftScrollbarThumbHeight(int targetCount) {
        // The 170-unit track shows three rows, so the thumb is 510 / count tall with a minimum of
        // 24; 10 targets give 51, and 3 targets fill the whole track.
        return Math.max(24, 510 / Math.max(1, targetCount));
    }

    /**
     * Maps giftScroll linearly onto the track starting at 160; with 10 targets the maximum scroll
     * is 7, the travel is 119, and scroll 7 puts the thumb at 279.
     */
    private int giftScrollbarThumbY(int targetCount) {
        int maximum = Math.max(0, targetCount - 3);
        int travel = 170 - giftScrollbarThumbHeight(targetCount);
        return 160 + (maximum <= 0 ? 0 : travel * giftScroll / maximum);
    }

    /**
     * The inverse of giftScrollbarThumbY: the pointer minus the grab offset gives the thumb top,
     * clamped to the travel. With 10 targets, position 60 gives round(60 × 7 / 119) = 4.
     */
    private void updateGiftScrollFromPointer(int pointerY) {
        int targetCount = filteredTargets().size();
        int maximum = Math.max(0, targetCount - 3);
        int travel = 170 - giftScrollbarThumbHeight(targetCount);
        if (travel <= 0 || maximum <= 0) { giftScroll = 0; return; }
        int thumbTop = pointerY - giftScrollbarDragOffset;
        int position = Math.max(0, Math.min(travel, thumbTop - 160));
        giftScroll = Math.round((float) (position * maximum) / travel);
    }

    private long nextRequestId() {
        long now = System.currentTimeMillis();
        // Taking the larger of previous + 1 and now keeps ids strictly increasing, even if the
        // clock goes backwards or two requests share a millisecond.
        requestSequence = Math.max(requestSequence + 1L, now);
        return requestSequence;
    }

    /**
     * 90,061,000 ms remaining gives "1j 01:01:01", and under a day it is "HH:MM:SS"; past
     * deadlines show 00:00:00.
     */
    private String duration(long deadline) {
        long remaining = Math.max(0L, deadline - (System.currentTimeMillis() + serverClockOffset));
        long seconds = remaining / 1000L;
        long days = seconds / 86_400L;
        seconds %= 86_400L;
        long hours = seconds / 3_600L;
        seconds %= 3_600L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        return days > 0
            ? String.format(Locale.ROOT, "%dj %02d:%02d:%02d", days, hours, minutes, seconds)
            : String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Compares the price strings exactly as decimals. If either cannot be parsed, any positive
     * promotion percent counts as a discount.
     */
    private static boolean discounted(BoutiqueScreenPayload.ArticleEntry article) {
        try {
            return new BigDecimal(article.finalPrice()).compareTo(new BigDecimal(article.basePrice())) < 0;
        } catch (RuntimeException ignored) {
            return article.promotionPercent() > 0.0;
        }
    }

    /**
     * Order: lore lines, promotion countdown, visibility countdown, stock, then blocked reason;
     * deadlines of zero or below are left out.
     */
    private java.util.List<class_2561> cardTooltip(BoutiqueScreenPayload.ArticleEntry article) {
        java.util.List<class_2561> tooltip = new java.util.ArrayList<>();
        article.lore().stream().map(BoutiqueScreen::mini).forEach(tooltip::add);
        if (article.promotionEndsAt() > 0L) {
            tooltip.add(label("ends_in", Map.of("time", class_2561.method_43470(
                    duration(article.promotionEndsAt())))));
        }
        if (article.visibilityEndsAt() > 0L) {
            tooltip.add(label("visibility_ends_in", Map.of("time", class_2561.method_43470(
                    duration(article.visibilityEndsAt())))));
        }
        if (article.limited()) {
            tooltip.add(label("stock", Map.of("stock", class_2561.method_43470(
                    Integer.toString(article.remainingStock())))));
        }
        if (!article.canBuy() && !article.blockedReason().isBlank()) {
            tooltip.add(mini(article.blockedReason()));
        }
        return java.util.List.copyOf(tooltip);
    }

    private static boolean inStock(BoutiqueScreenPayload.ArticleEntry article) {
        // Unlimited articles are always in stock; limited ones need a remaining stock above zero.
        return article != null && (!article.limited() || article.remainingStock() > 0);
    }

    private boolean usesProductShowcase(BoutiqueScreenPayload.ArticleEntry article) {
        return article != null && "DEFAULT".equals(article.modalType())
                && (isPassCategory(article.categoryId()) || isKeyCategory(article.categoryId())
                || hasProductVariants(article));
    }

    /**
     * Splits at the first <newline> tag or line break. If the first part, once rendered, ends with
     * ":", it becomes the heading. So "Contents:<newline>5 keys" gives the heading "Contents:" and
     * the body "5 keys"; anything else falls under the "pokemon_details" label.
     */
    private ProductDetails productDetails(BoutiqueScreenPayload.ArticleEntry article) {
        String configured = article == null || article.description() == null ? "" : article.description();
        String[] sections = configured.split("(?i)<newline>|\\R", 2);
        if (sections.length == 2) {
            class_2561 configuredHeading = mini(sections[0]);
            if (configuredHeading.getString().trim().endsWith(":")) {
                return new ProductDetails(configuredHeading, popupMini(sections[1]));
            }
        }
        return new ProductDetails(label("pokemon_details"), popupMini(configured));
    }

    private static long nearestDeadline(BoutiqueScreenPayload.ArticleEntry article) {
        long promotion = article == null ? 0L : article.promotionEndsAt();
        long visibility = article == null ? 0L : article.visibilityEndsAt();
        // Values of zero or below count as unset; with only visibility 500 set the result is 500,
        // and with both set the earlier deadline wins.
        if (promotion <= 0L) return Math.max(0L, visibility);
        if (visibility <= 0L) return promotion;
        return Math.min(promotion, visibility);
    }

    private class_2561 label(String key) {
        return label(key, Map.of());
    }

    private class_2561 label(String key, Map<String, class_2561> placeholders) {
        // An unknown key is rendered as its own text, so missing labels show the key; payload must
        // already be set.
        return ClientMiniMessageUtils.toNative(payload.labels()
            .getOrDefault(key, key), placeholders);
    }

    private String plainLabel(String key) {
        return label(key).getString();
    }

    private static class_2561 mini(String value) {
        return ClientMiniMessageUtils.toNative(value);
    }

    private class_2561 struckPrice(String value) {
        String formatted = mini(value == null ? "" : value).getString();
        String symbol = payload.currencySymbol();
        // Without a currency symbol in the rendered text, the whole price is grey and struck
        // through.
        if (symbol == null || symbol.isEmpty() || !formatted.contains(symbol)) {
            return class_2561.method_43470(formatted).method_27694(style -> style
                .method_36139(0x888888)
                .method_36140(true));
        }
        // The currency symbol itself is kept readable; only the amounts are struck through.
        class_5250 result = class_2561.method_43473();
        int cursor = 0;
        // Walks every occurrence of the symbol, striking the text between occurrences; for "12,00
        // €" the "12,00 " part is struck and "€" stays grey but unstruck.
        for (int symbolIndex; (symbolIndex = formatted.indexOf(symbol, cursor)) >= 0;
             cursor = symbolIndex + symbol.length()) {
            if (symbolIndex > cursor) {
                result.method_10852(class_2561.method_43470(formatted.substring(cursor, symbolIndex))
                    .method_27694(style -> style.method_36139(0x888888).method_36140(true)));
            }
            result.method_10852(class_2561.method_43470(symbol).method_27694(style -> style.method_36139(0x888888)));
        }
        if (cursor < formatted.length()) {
            result.method_10852(class_2561.method_43470(formatted.substring(cursor))
                .method_27694(style -> style.method_36139(0x888888).method_36140(true)));
        }
        return result;
    }

    private static class_2561 popupMini(String value) {
        return ClientMiniMessageUtils.toNative(value == null ? "" : value);
    }

    private static String normalize(String value) {
        // NFD decomposition followed by removing combining marks drops the accents; null becomes
        // "" before lowercasing and trimming.
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "")
            .toLowerCase(Locale.ROOT)
            .trim();
    }

    private static String percent(double value) {
        // Strips trailing zeros without scientific notation, so 15.0 becomes "15" and 12.50
        // becomes "12.5".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static boolean blink() {
        // Alternates every 500 ms, based on wall-clock time.
        return System.currentTimeMillis() / 500L % 2L == 0L;
    }

    private void openUrl(String url) {
        // When TrustedWebLinks.openIfTrusted reports that it handled the link, nothing else
        // happens; otherwise method_60866 is shown with this screen passed in.
        if (TrustedWebLinks.openIfTrusted(url)) return;
        suppressCloseOnRemoval = true;
        class_407.method_60866(this, url, false);
    }

    /**
     * Draws a 26×26 pager button from a 52×52 texture at half scale, with the hover overlay inset
     * 2 px on every side. The left arrow uses a 1.5 shader tint and the right arrow 1.0. The tint
     * must go back to white afterwards, or every later draw would keep it.
     */
    private void drawArrow(class_332 g, int x, int y, boolean right, boolean hover) {
        drawTexture(g, right ? PAGE_RIGHT : PAGE_LEFT, x, y, 26, 26, 52, 52);
        if (hover) {
            g.method_25294(x + 2, y + 2, x + 26 - 2, y + 26 - 2, 0x33FFFFFF);
        }
        float arrowTint = right ? 1f : 1.5f;
        RenderSystem.setShaderColor(arrowTint, arrowTint, arrowTint, 1f);
        drawTexture(g, right ? PAGE_ARROW_RIGHT : PAGE_ARROW_LEFT, x + 9, y + 7, 8, 12, 16, 24);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    /**
     * Track and thumb are stretched from 13 px wide sources to 7 px. The track always covers y 53
     * to 409, which matches the 53 base and 356 span used by catalogueThumbY.
     */
    private void renderCatalogueScrollbar(class_332 g) {
        if (this.maxScroll <= 0) {
            return;
        }
        int scrollbarX = catalogueScrollbarX();
        int scrollbarY = catalogueThumbY();
        int scrollbarHeight = catalogueThumbHeight();
        drawTexture(g, CATALOGUE_SCROLLBAR_TRACK, scrollbarX, 53, 7, 356, 13, 595);
        drawTexture(g, CATALOGUE_SCROLLBAR_THUMB, scrollbarX, scrollbarY, 7, scrollbarHeight, 13, 160);
    }

    private int catalogueScrollbarX() {
        return 556;
    }

    private int balanceX() {
        return 567;
    }

    private int creditButtonX() {
        return 681;
    }

    /**
     * Example: with maxScroll 348 the total is 696 and 356*348/696 gives 178, half the track. With
     * maxScroll 5000 the result is 23, so the 28 px minimum keeps the thumb grabbable.
     */
    private int catalogueThumbHeight() {
        int totalHeight = 348 + Math.max(0, this.maxScroll);
        // Thumb size follows the visible part of the catalogue on the 356 px track.
        return Math.max(28, 356 * 348 / Math.max(1, totalHeight));
    }

    /**
     * Maps scroll linearly onto the free track. Example: a 178 px thumb leaves a 178 px track, so
     * scroll 174 of 348 gives 53+89 = 142.
     */
    private int catalogueThumbY() {
        int track = 356 - catalogueThumbHeight();
        return 53 + (this.maxScroll <= 0 ? 0 : track * this.scroll / this.maxScroll);
    }

    /**
     * Inverse of catalogueThumbY, and mouseY must already be in local coordinates. The thumb's top
     * is clamped to the track and then rescaled. Example: position 89 on a 178 px track with
     * maxScroll 348 gives scroll 174. When the track is empty the scroll resets to 0, which avoids
     * dividing by zero.
     */
    private void updateCatalogueScrollFromPointer(int mouseY) {
        int track = 356 - catalogueThumbHeight();
        if (track <= 0 || this.maxScroll <= 0) {
            this.scroll = 0;
            return;
        }
        int localMouseY = mouseY - this.catalogueScrollbarDragOffset;
        int position = Math.max(0, Math.min(track, localMouseY - 53));
        this.scroll = Math.round((float) (position * this.maxScroll) / track);
    }

    /**
     * RANK and BUNDLE articles share one layout. The constant-first equals also treats a null
     * modalType as false.
     */
    private static boolean usesRankLayout(BoutiqueScreenPayload.ArticleEntry article) {
        return "RANK".equals(article.modalType()) || "BUNDLE".equals(article.modalType());
    }

    /**
     * Bundles take their viewport height from bundleContentsHeight; every other article, including
     * a missing one, uses the fixed 116 px.
     */
    private int rankGiftsViewportHeight() {
        BoutiqueScreenPayload.ArticleEntry article = selectedArticle();
        return article != null && "BUNDLE".equals(article.modalType())
                ? bundleContentsHeight(article)
                : 116;
    }

    /**
     * The thumb is proportional to viewport over content, with a 15 px minimum. Example: viewport
     * 116 and descriptionMaxScroll 116 give 116*116/232 = 58. The max() in the divisor stops a
     * negative descriptionMaxScroll from inflating the thumb.
     */
    private int rankGiftsScrollbarThumbHeight() {
        int viewportHeight = rankGiftsViewportHeight();
        int contentHeight = viewportHeight + this.descriptionMaxScroll;
        return Math.max(15, viewportHeight * viewportHeight / Math.max(viewportHeight, contentHeight));
    }

    /**
     * Thumb top starts at y 124. Example: a 58 px thumb in a 116 px viewport leaves a 58 px track,
     * so descriptionScroll 58 of 116 places it at 124+29 = 153.
     */
    private int rankGiftsScrollbarThumbY() {
        if (this.descriptionMaxScroll <= 0) {
            return 124;
        }
        int track = rankGiftsViewportHeight() - rankGiftsScrollbarThumbHeight();
        return 124 + Math.round((float) (track * this.descriptionScroll) / this.descriptionMaxScroll);
    }

    /**
     * Same mapping as the catalogue drag but against the 124 px origin and descriptionMaxScroll.
     * The result is rounded, so a thumb at the track end lands exactly on the maximum.
     */
    private void updateRankGiftsScrollFromPointer(int mouseY) {
        int track = rankGiftsViewportHeight() - rankGiftsScrollbarThumbHeight();
        if (track <= 0 || this.descriptionMaxScroll <= 0) {
            this.descriptionScroll = 0;
            return;
        }
        int localMouseY = mouseY - this.descriptionScrollbarDragOffset;
        int position = Math.max(0, Math.min(track, localMouseY - 124));
        this.descriptionScroll = Math.round((float) (position * this.descriptionMaxScroll) / track);
    }

    /**
     * Draws nothing when the content fits or no scroll range is known. The thumb offset uses the
     * shared descriptionScroll, so the caller's contentHeight should match the range that produced
     * it.
     */
    private void renderModalScrollbar(class_332 g, int x, int y, int height, int contentHeight) {
        if (contentHeight <= height || this.descriptionMaxScroll <= 0) {
            return;
        }
        int thumbHeight = Math.max(15, height * height / contentHeight);
        int track = height - thumbHeight;
        int thumbY = y + track * this.descriptionScroll / this.descriptionMaxScroll;
        g.method_25294(x, y, x + 4, y + height, 0xFF383838);
        g.method_25294(x, thumbY, x + 4, thumbY + thumbHeight, 0xFFD8D8D8);
    }

    /**
     * Wraps the text to the width, derives the scroll range from the line count, and clamps the
     * kept offset. This way a shorter text selected later cannot leave the view scrolled past its
     * end. Example: 25 lines at 10 px in a 100 px box give a range of 150 and a 40 px thumb.
     * Scroll 75 then places that thumb 30 px down the 60 px track.
     */
    private void renderScrollableDescription(class_332 g, class_2561 text, int x, int y, int width, int height) {
        List<class_5481> lines = this.field_22793.method_1728(text == null ? class_2561.method_43473() : text, width);
        int lineHeight = this.field_22793.field_2000 + 1;
        int contentHeight = lines.size() * lineHeight;
        this.descriptionMaxScroll = Math.max(0, contentHeight - height);
        this.descriptionScroll = Math.max(0, Math.min(this.descriptionScroll, this.descriptionMaxScroll));

        // Clipping to the box lets partly visible lines be cut at the edges; the clip is turned
        // off again right after the loop so later draws are not clipped.
        enableLocalScissor(g, x, y, width, height);
        for (int index = 0; index < lines.size(); index++) {
            int lineY = y + index * lineHeight - this.descriptionScroll;
            // Lines lying fully above or below the box are skipped rather than drawn and clipped.
            if (lineY + lineHeight < y || lineY > y + height) {
                continue;
            }
            g.method_51430(this.field_22793, lines.get(index), x, lineY, 0xFF949494, false);
        }
        g.method_44380();

        if (this.descriptionMaxScroll > 0) {
            // The scrollbar sits 4 px to the right of the text column and is 4 px wide, so callers
            // must leave room outside the given width.
            int scrollbarX = x + width + 4;
            int thumbHeight = Math.max(15, height * height / Math.max(height, contentHeight));
            int track = height - thumbHeight;
            int thumbY = y + track * this.descriptionScroll / this.descriptionMaxScroll;
            g.method_25294(scrollbarX, y, scrollbarX + 4, y + height, 0xFF383838);
            g.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFD8D8D8);
        }
    }

    /**
     * The scaled width is centred, and scaling happens inside a pushed matrix so it cannot leak
     * into other draws. Null text draws as empty.
     */
    private void drawCenteredScaled(class_332 g, class_2561 text, int centerX, int y, int color, float scale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int width = Math.round(this.field_22793.method_30880(line) * scale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX - width / 2f, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawCenteredScaledFitted(class_332 g, class_2561 text, int centerX, int y, int availableWidth, int color, float preferredScale, float minScale) {
        float scale = fittedTextScale(text, availableWidth, preferredScale, minScale);
        drawCenteredScaled(g, text, centerX, y, color, scale);
    }

    /**
     * Uses a 4 px margin instead of the 2 px in fittedTextScale and also centres the scaled font
     * height in availableHeight. Example: natural width 100, available 84, preferred 1.5 and
     * minimum 0.6 give (84-4)/100 = 0.8. With the minimum applied, text can still overflow the
     * box.
     */
    private void drawCenteredScaledFitted(class_332 g, class_2561 text, int centerX, int y, int availableWidth, int availableHeight, int color, float preferredScale, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float widthScale = Math.max(minScale, Math.min(preferredScale, (availableWidth - 4f) / naturalWidth));
        int scaledHeight = Math.round(this.field_22793.field_2000 * widthScale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX - naturalWidth * widthScale / 2f, y + (availableHeight - scaledHeight) / 2f, 0f);
        g.method_51448().method_22905(widthScale, widthScale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawLeftScaled(class_332 g, class_2561 text, int x, int y, int color, float scale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawLeftScaledFitted(class_332 g, class_2561 text, int x, int y, int availableWidth, int color, float preferredScale, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        float scale = fittedTextScale(line, availableWidth, preferredScale, minScale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * Anchors the right edge at rightX by shifting left by the scaled natural width.
     */
    private void drawRightScaledFitted(class_332 g, class_2561 text, int rightX, int y, int availableWidth, int color, float preferredScale, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = fittedTextScale(line, availableWidth, preferredScale, minScale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(rightX - naturalWidth * scale, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private float fittedTextScale(class_2561 text, int availableWidth, float preferredScale, float minScale) {
        return fittedTextScale(class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text), availableWidth, preferredScale, minScale);
    }

    /**
     * Shrinks the text to fit the width less 2 px, bounded by minScale below and preferredScale
     * above. Zero-width text is measured as 1 to avoid dividing by zero.
     */
    private float fittedTextScale(class_5481 line, int availableWidth, float preferredScale, float minScale) {
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        return Math.max(minScale, Math.min(preferredScale, (availableWidth - 2f) / naturalWidth));
    }

    /**
     * Scales tab labels toward a 72 px target within 0.78 to 1.40. Example: 60 px gives 1.2, 40 px
     * is capped at 1.40, and 120 px is raised to 0.78, so it draws about 94 px wide.
     */
    private float fittedTopTabTextScale(class_2561 label) {
        int naturalWidth = Math.max(1, this.field_22793.method_27525(label));
        return Math.max(0.78f, Math.min(1.40f, 72.0f / naturalWidth));
    }

    /**
     * Text that fits is drawn unchanged with its styling. Otherwise plain characters are dropped
     * from the end until the string plus an ellipsis fits. If even the ellipsis alone is too wide,
     * the loop stops at an empty string and draws it anyway. The truncated path draws the plain
     * string, so styles from the original text are not kept.
     */
    private void drawFitted(class_332 g, class_2561 text, int x, int y, int availableWidth, int color) {
        class_2561 source = text == null ? class_2561.method_43473() : text;
        class_5481 line = class_2477.method_10517().method_30934(source);
        if (this.field_22793.method_30880(line) <= availableWidth) {
            g.method_51430(this.field_22793, line, x, y, color, false);
            return;
        }
        String value = source.getString();
        String ellipsis = "\u2026";
        while (!value.isEmpty() && this.field_22793.method_1727(value + ellipsis) > availableWidth) {
            value = value.substring(0, value.length() - 1);
        }
        g.method_51433(this.field_22793, value + ellipsis, x, y, color, false);
    }

    /**
     * Unlike the scaled variants, the scale is capped at 1, so short text is never enlarged. The
     * scaled line is centred on both axes inside the box.
     */
    private void drawCenteredFitted(class_332 g, class_2561 text, int centerX, int y, int maxWidth, int maxHeight, int color, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = Math.max(minScale, Math.min(1f, (maxWidth - 4f) / naturalWidth));
        int scaledHeight = Math.round(this.field_22793.field_2000 * scale);
        g.method_51448().method_22903();
        g.method_51448().method_46416(centerX - naturalWidth * scale / 2f, y + (maxHeight - scaledHeight) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * Left-aligned counterpart with a 2 px margin; the vertical offset uses the unrounded scaled
     * font height.
     */
    private void drawLeftFitted(class_332 g, class_2561 text, int x, int y, int maxWidth, int maxHeight, int color, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = Math.max(minScale, Math.min(1f, (maxWidth - 2f) / naturalWidth));
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y + (maxHeight - this.field_22793.field_2000 * scale) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void drawRightFitted(class_332 g, class_2561 text, int rightX, int y, int maxWidth, int maxHeight, int color, float minScale) {
        class_5481 line = class_2477.method_10517().method_30934(text == null ? class_2561.method_43473() : text);
        int naturalWidth = Math.max(1, this.field_22793.method_30880(line));
        float scale = Math.max(minScale, Math.min(1f, (maxWidth - 2f) / naturalWidth));
        g.method_51448().method_22903();
        g.method_51448().method_46416(rightX - naturalWidth * scale, y + (maxHeight - this.field_22793.field_2000 * scale) / 2f, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51430(this.field_22793, line, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * The block of visible lines is centred vertically and each line horizontally. Lines beyond
     * maxLines are dropped without an ellipsis, and the max() keeps an oversized block from
     * starting above y.
     */
    private void drawCenteredWrapped(class_332 g, class_2561 text, int centerX, int y, int width, int height, int maxLines, int color) {
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        int visible = Math.min(maxLines, lines.size());
        int lineHeight = this.field_22793.field_2000 + 1;
        int startY = y + Math.max(0, (height - visible * lineHeight) / 2);
        for (int index = 0; index < visible; index++) {
            class_5481 line = lines.get(index);
            g.method_51430(this.field_22793, line, centerX - this.field_22793.method_30880(line) / 2, startY + index * lineHeight, color, false);
        }
    }

    /**
     * Visible lines are limited by both maxLines and the whole lines that fit. Example: height 35
     * with 10 px lines shows at most 3.
     */
    private void drawWrapped(class_332 g, class_2561 text, int x, int y, int width, int height, int maxLines, int color) {
        List<class_5481> lines = this.field_22793.method_1728(text, width);
        int lineHeight = this.field_22793.field_2000 + 1;
        int visible = Math.min(maxLines, Math.min(lines.size(), height / lineHeight));
        for (int index = 0; index < visible; index++) {
            g.method_51430(this.field_22793, lines.get(index), x, y + index * lineHeight, color, false);
        }
    }

    /**
     * Stretches the whole texture into the rectangle; a null texture draws nothing.
     */
    private void drawTexture(class_332 g, class_2960 texture, int x, int y, int w, int h, int textureW, int textureH) {
        if (texture == null) return;
        g.method_25293(texture, x, y, w, h, 0f, 0f, textureW, textureH, textureW, textureH);
    }

    /**
     * Corners are copied at destCorner size, edges stretch along one axis, and the centre
     * stretches along both. Example: a 32×32 source with 8 px corners drawn at 100×60 with 6 px
     * corners maps a 16×16 middle onto 88×48. The destination must be at least twice destCorner on
     * each axis, or the middle sizes turn negative.
     */
    private void drawNineSlicedTexture(class_332 g, class_2960 texture, int x, int y, int destW, int destH, int sourceW, int sourceH, int sourceCorner, int destCorner) {
        if (texture == null) {
            return;
        }
        int sourceMiddleW = sourceW - sourceCorner * 2;
        int sourceMiddleH = sourceH - sourceCorner * 2;
        int destMiddleW = destW - destCorner * 2;
        int destMiddleH = destH - destCorner * 2;
        drawTextureRegion(g, texture, x, y, destCorner, destCorner, 0, 0, sourceCorner, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner, y, destMiddleW, destCorner, sourceCorner, 0, sourceMiddleW, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner + destMiddleW, y, destCorner, destCorner, sourceW - sourceCorner, 0, sourceCorner, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x, y + destCorner, destCorner, destMiddleH, 0, sourceCorner, sourceCorner, sourceMiddleH, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner, y + destCorner, destMiddleW, destMiddleH, sourceCorner, sourceCorner, sourceMiddleW, sourceMiddleH, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner + destMiddleW, y + destCorner, destCorner, destMiddleH, sourceW - sourceCorner, sourceCorner, sourceCorner, sourceMiddleH, sourceW, sourceH);
        drawTextureRegion(g, texture, x, y + destCorner + destMiddleH, destCorner, destCorner, 0, sourceH - sourceCorner, sourceCorner, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner, y + destCorner + destMiddleH, destMiddleW, destCorner, sourceCorner, sourceH - sourceCorner, sourceMiddleW, sourceCorner, sourceW, sourceH);
        drawTextureRegion(g, texture, x + destCorner + destMiddleW, y + destCorner + destMiddleH, destCorner, destCorner, sourceW - sourceCorner, sourceH - sourceCorner, sourceCorner, sourceCorner, sourceW, sourceH);
    }

    private void drawTextureRegion(class_332 g, class_2960 texture, int x, int y, int w, int h, int u, int v, int uw, int vh, int textureW, int textureH) {
        if (texture == null) return;
        g.method_25293(texture, x, y, w, h, u, v, uw, vh, textureW, textureH);
    }

    /**
     * The clip rectangle takes screen pixels, so both corners of the local box are converted
     * separately and each edge is rounded on its own.
     */
    private void enableLocalScissor(class_332 g, int x, int y, int width, int height) {
        g.method_44379(screenX(x), screenY(y), screenX(x + width), screenY(y + height));
    }

    /**
     * Prefixes textures/gui/ and resolves the id through RalrovioCommon.getIdentifier.
     */
    private static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/" + path);
    }

    private static class_2960 boutique(String path) {
        return texture("boutique/" + path);
    }

    /**
     * The range is half-open, so a point on the right or bottom edge is outside. Two adjacent
     * boxes therefore never both claim a pixel.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /**
     * Passes the 440 px canvas height and the game's current GUI scale to TrainerMenuLayout. Every
     * coordinate conversion below calls this again, so a window resize takes effect on the next
     * call.
     */
    private double guiScale() {
        double minecraftGuiScale = class_310.method_1551().method_22683().method_4495();
        return TrainerMenuLayout.guiScale(this.field_22789, this.field_22790, 440, minecraftGuiScale);
    }

    /**
     * Centres the 740 px wide canvas. Example: a window 1920 wide at scale 2 gives (1920-1480)/2 =
     * 220.
     */
    private int guiX() {
        return (int) Math.round((this.field_22789 - 740.0 * guiScale()) / 2.0);
    }

    private int guiY() {
        return (int) Math.round((this.field_22790 - 440.0 * guiScale()) / 2.0);
    }

    /**
     * Example: with guiX 220 and scale 2, local 100 maps to 420.
     */
    private int screenX(int localX) {
        return guiX() + (int) Math.round(localX * guiScale());
    }

    private int screenY(int localY) {
        return guiY() + (int) Math.round(localY * guiScale());
    }

    /**
     * Never returns less than 1, so tiny widths still cover one pixel after scaling.
     */
    private int screenW(int localW) {
        return Math.max(1, (int) Math.round(localW * guiScale()));
    }

    /**
     * The floor keeps the inverse consistent with isInside. Example: screen 421 with guiX 220 and
     * scale 2 gives floor(100.5) = 100.
     */
    private int localX(double screenX) {
        return (int) Math.floor((screenX - guiX()) / guiScale());
    }

    private int localY(double screenY) {
        return (int) Math.floor((screenY - guiY()) / guiScale());
    }

}
