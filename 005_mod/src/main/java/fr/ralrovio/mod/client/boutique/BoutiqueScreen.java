/*
 * Client shop screen that lays out a catalogue, article and gift overlays, balance and promotion
 * strip in a fixed 740 by 440 coordinate space. The screen is created only inside this class from
 * a BoutiqueScreenPayload snapshot. Opening goes through requestOpen, which records the category
 * and article to jump to in static fields and then asks the server to open the shop. While a menu
 * guide for the "boutique" menu is active, it takes over narration. The guide asks menuGuideTarget
 * for the layout rectangle of each named target, and gets null when that element is absent.
 */
package fr.ralrovio.mod.client.boutique;

import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Screen implementation that also acts as a TrainerMenuGuide host, so guide payloads can be routed
 * to it and resolved against its own layout rectangles.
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

}
