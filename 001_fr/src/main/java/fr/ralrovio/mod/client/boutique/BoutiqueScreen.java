/*
 * Client-side shop screen built from a BoutiqueScreenPayload. It opens only through requestOpen,
 * which asks the server for the shop, and the private constructor hands the reply to apply. Most
 * layout constants are positions in a fixed 740 by 440 frame, and the guide resolver returns
 * rectangles in that same frame. An incoming menu guide for the "boutique" menu closes any open
 * modal, ends catalogue dragging and gift-search focus, and then takes over narration through
 * menuGuideTarget, which maps target names to those rectangles.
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
 * Screen that also acts as a TrainerMenuGuide host, so a guide can be attached through
 * receiveMenuGuide and can look up highlight rectangles by target name.
 */
public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    /**
     * Which overlay covers the catalogue: none, an article detail, the gift recipient picker, or
     * the gift confirmation step.
     */
    private enum Modal { NONE, ARTICLE, GIFT, GIFT_CONFIRM }
    /**
     * Hit rectangle of one catalogue card, stored with the article id it belongs to so a click can
     * be mapped back to that article.
     */
    private record CardBounds(String articleId, int x, int y, int width, int height) {}
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    private static final int BASE_WIDTH = 740, BASE_HEIGHT = 440, FRAME_Y = 4;
    private static final int SIDE_X = 8, SIDE_SIZE = 40;
    /**
     * Page identifiers grouped under the profile menu, kept as an immutable Set.of set.
     */
    private static final Set<String> PROFILE_NOTIFICATION_PAGES = Set.of(
            "profile", "skills", "ranks", "kits", "tags", "cosmetics", "experience_sources", "rewards");
    /**
     * Category tabs are 104 wide but start 82 apart, so neighbouring tabs overlap by 22. With six
     * visible, the row spans 80 to 80 + 5 * 82 + 104 = 594.
     */
    private static final int TOP_X = 80, TOP_Y = 0, TOP_WIDTH = 104, TOP_HEIGHT = 26, TOP_STRIDE = 82, TOP_VISIBLE = 6;
    private static final float TOP_TEXT_SCALE = 1.4F;
    private static final int TOP_PREVIOUS_X = 640, TOP_NEXT_X = 666, TOP_ARROW_Y = 0, TOP_ARROW_SIZE = 26;
    /**
     * The promo band starts above the frame (y = -37) and ends at -12, so promotionGuideTarget
     * clips it to the part that is actually on screen.
     */
    private static final int PROMO_X = 135, PROMO_Y = -37, PROMO_WIDTH = 476, PROMO_HEIGHT = 25;
    private static final int BALANCE_X = 567, BALANCE_Y = 50, BALANCE_WIDTH = 136, BALANCE_HEIGHT = 25;
    private static final int CREDIT_BUTTON_X = 681, CREDIT_BUTTON_Y = 52, CREDIT_BUTTON_SIZE = 20;
    private static final int CONTENT_X = 88, CONTENT_Y = 50, CONTENT_HEIGHT = 362, ALL_CONTENT_WIDTH = 476;
    private static final int BANNER_X = 563, BANNER_Y = 78, BANNER_WIDTH = 143, BANNER_HEIGHT = 335;
    private static final int CATALOGUE_SCROLLBAR_WIDTH = 7, VIEWPORT_Y = 58, VIEWPORT_HEIGHT = 348;
    private static final int CATALOGUE_TRACK_Y = 53, CATALOGUE_TRACK_HEIGHT = 356;
    private static final int CARD_WIDTH = 111, CARD_HEIGHT = 105, CARD_GAP_Y = 6, SECTION_HEIGHT = 27;
    private static final int INFO_ICON_SIZE = 11;
    /**
     * SCROLL_STEP is the catalogue distance moved per scroll notch, and the MODAL_ values give the
     * rectangle that article and gift overlays cover.
     */
    private static final int SCROLL_STEP = 44, SUBMENU_BODY_OFFSET_Y = 16, MODAL_X = 88, MODAL_Y = 79, MODAL_WIDTH = 614, MODAL_HEIGHT = 334;
    private static final int SUBMENU_BACK_X = 88, SUBMENU_BACK_Y = 51, SUBMENU_BACK_WIDTH = 99, SUBMENU_BACK_HEIGHT = 26;
    private static final int ARTICLE_BUY_Y = 351, ARTICLE_ACTION_BUTTON_WIDTH = 144, ARTICLE_ACTION_GAP = 20;
    /**
     * The buy and gift buttons sit side by side: buy spans 241 to 385, and the gift button starts
     * at 385 + ARTICLE_ACTION_GAP = 405, matching ARTICLE_GIFT_X.
     */
    private static final int ARTICLE_BUY_X = 241, ARTICLE_BUY_WIDTH = 144, ARTICLE_BUY_HEIGHT = 51;
    private static final int ARTICLE_GIFT_X = 405, ARTICLE_GIFT_WIDTH = 144;
    private static final int ARTICLE_BUTTON_SOURCE_BORDER = 8, ARTICLE_BUTTON_DESTINATION_BORDER = 4;
    private static final int RANK_LEFT_PANEL_X = 98, RANK_PANEL_Y = 92, RANK_LEFT_PANEL_WIDTH = 315, RANK_LEFT_PANEL_HEIGHT = 251;
    private static final int RANK_RIGHT_PANEL_X = 420, RANK_RIGHT_PANEL_WIDTH = 273, RANK_GIFTS_PANEL_HEIGHT = 162;
    private static final int RANK_GIFTS_TEXT_X = 434, RANK_GIFTS_TEXT_Y = 124, RANK_GIFTS_TEXT_WIDTH = 235, RANK_GIFTS_TEXT_HEIGHT = 116;
    private static final int RANK_GIFTS_COLUMNS = 3, RANK_GIFTS_COLUMN_GAP = 4, RANK_GIFTS_ROW_HEIGHT = 54, RANK_GIFTS_ROW_GAP = 4;
    private static final int RANK_GIFTS_SCROLLBAR_X = 673, RANK_GIFTS_SCROLLBAR_WIDTH = 4;
    private static final int RANK_KITS_PANEL_Y = 261, RANK_KITS_PANEL_HEIGHT = 82;
    private static final int RANK_KIT_LINK_X = 434, RANK_KIT_LINK_Y = 290, RANK_KIT_LINK_WIDTH = 245, RANK_KIT_LINK_AREA_HEIGHT = 46;
    private static final int POKEMON_PANEL_X = 98, POKEMON_PANEL_Y = 92, POKEMON_PANEL_WIDTH = 294, POKEMON_PANEL_HEIGHT = 252;
    private static final int POKEMON_PANEL_GAP = 7, POKEMON_RIGHT_PANEL_X = 399, POKEMON_MODEL_VERTICAL_OFFSET = 14;
    private static final int PRODUCT_VARIANT_PANEL_GAP = 7, PRODUCT_VARIANT_OPTIONS_MIN_HEIGHT = 86, PRODUCT_VARIANT_OPTIONS_HEADER_HEIGHT = 26;
    private static final int PRODUCT_VARIANT_OPTIONS_BOTTOM_PADDING = 5, PRODUCT_VARIANT_ROW_HORIZONTAL_PADDING = 6;
    private static final int PRODUCT_VARIANT_ROW_STANDARD_HEIGHT = 18, PRODUCT_VARIANT_ROW_COMPACT_HEIGHT = 15, PRODUCT_VARIANT_ROW_GAP = 2;
    private static final int GIFT_SEARCH_X = 270, GIFT_SEARCH_Y = 104, GIFT_SEARCH_WIDTH = 156, GIFT_SEARCH_HEIGHT = 26, GIFT_SEARCH_BUTTON_X = 424, GIFT_SEARCH_BUTTON_WIDTH = 95;
    /**
     * Three visible rows of 58 give a gift list 174 high starting at y = 160.
     */
    private static final int GIFT_LIST_X = 214, GIFT_LIST_Y = 160, GIFT_LIST_WIDTH = 338, GIFT_SLOT_HEIGHT = 58, GIFT_VISIBLE_ROWS = 3;
    private static final int GIFT_SCROLLBAR_X = 694, GIFT_SCROLLBAR_Y = 160, GIFT_SCROLLBAR_WIDTH = 5, GIFT_SCROLLBAR_HEIGHT = 170;
    private static final int GIFT_CONFIRM_X = 182, GIFT_CONFIRM_Y = 351, GIFT_CONFIRM_WIDTH = 426, GIFT_CONFIRM_HEIGHT = 51;
    private static final int RANK_GIFT_QUOTE_X = 132, RANK_GIFT_QUOTE_Y = 96, RANK_GIFT_QUOTE_WIDTH = 526, RANK_GIFT_QUOTE_HEIGHT = 238;
    /**
     * Depth used to draw modal content above the catalogue.
     */
    private static final int MODAL_LAYER_Z = 200;
    /**
     * Colours are ARGB with a fully opaque alpha byte.
     */
    private static final int TEXT = 0xFFFFFFFF, DARK_TEXT = 0xFF3C3C3C, MUTED = 0xFFB5B5B5, POPUP_TEXT = 0xFF949494, POPUP_BACKGROUND = 0xFF676767, POPUP_BORDER = 0xFF8D8D8D, POPUP_OUTLINE = 0xFF2F2F2F, GOLD = 0xFFF4EC97, SELECTION_BLUE = 0xFF39B5EF, GREEN = 0xFF7FE68C, RED = 0xFFFF8A94;
    /**
     * Action button labels start at scale 1.35 and are never shrunk below 0.82 when they must fit
     * a button.
     */
    private static final float ACTION_BUTTON_TEXT_SCALE = 1.35F, ACTION_BUTTON_TEXT_MIN_SCALE = 0.82F;
    /**
     * Matches a trailing quantity such as "(x5)" or "(×12)", case-insensitive, optionally preceded
     * by tags in angle brackets, and captures the digits. For "Potion <b>(X12)" group 1 is "12",
     * and the whole suffix from the space onwards is matched.
     */
    private static final Pattern PRODUCT_VARIANT_SUFFIX =
            Pattern.compile("(?i)\\s*(?:<[^>]+>\\s*)*\\([x×]\\s*(\\d+)\\)\\s*$");
    private static final class_2960 BACKGROUND = texture("trainer/profile/background_menu.png"), TOP_BUTTON = texture("trainer/global/menu_button_top.png"), TOP_BUTTON_HOVER = texture("trainer/global/menu_button_top_hover.png"), SIDE_BUTTON = texture("trainer/global/menu_button_left.png"), SIDE_BUTTON_HOVER = texture("trainer/global/menu_button_left_hover.png"), SUBMENU_BACK = texture("trainer/global/back/menu_button_back_icon.png"), SUBMENU_BACK_HOVER = texture("trainer/global/back/menu_button_back_icon_hover.png"), PAGE_LEFT = texture("forgeron/pagination/button_s_left.png"), PAGE_RIGHT = texture("forgeron/pagination/button_s_right.png"), PAGE_ARROW_LEFT = texture("forgeron/pagination/arrow.png"), PAGE_ARROW_RIGHT = texture("forgeron/pagination/arrow_hover.png");
    private static final class_2960 PRODUCTS_BACKGROUND = boutique("boutique_background_products.png"), PRODUCTS_BACKGROUND_NO_SCROLL = boutique("boutique_background_products_noscroll.png"), CATEGORY_BACKGROUND = boutique("boutique_background_category_products.png"), CATEGORY_BACKGROUND_NO_SCROLL = boutique("boutique_background_category_products_noscroll.png"), PROMO_BACKGROUND = boutique("boutique_promo_background.png"), PROMO_CODE = boutique("boutique_promo_code.png"), BALANCE_SLOT = boutique("boutique_slot_credit.png"), CREDIT_ADD = boutique("boutique_credit_add.png"), CREDIT_ADD_HOVER = boutique("boutique_credit_add_hover.png"), BANNER = boutique("banner.png"), BANNER_HOVER = boutique("banner_hover.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_TRACK = texture("trainer/global/pagination/menu_scroll_bar_background.png"), CATALOGUE_SCROLLBAR_THUMB = texture("trainer/global/pagination/menu_scroll_bar.png"), PRODUCT = boutique("boutique_slot_product.png"), PRODUCT_HOVER = boutique("boutique_slot_product_hover.png"), PRODUCT_PRICE = boutique("boutique_slot_product_price.png"), PRODUCT_PROMO = boutique("boutique_slot_product_promo.png"), PRODUCT_TIMER = boutique("boutique_slot_product_timer.png"), CATEGORY_TIMER = boutique("boutique_timer_category.png"), PRODUCT_DISABLED = boutique("slot_boutique_product_disabled.png"), INFO_ICON = boutique("icon_infos.png");
    private static final class_2960 KIT_HEADER_PANEL = texture("trainer/quests/detail/quest_slot_title.png"), KIT_CONTENT_PANEL = texture("trainer/quests/detail/quest_slot_description.png"), REWARD_ITEM_SLOT = texture("trainer/rewards/reward_item_slot.png"), NATIVE_ITEM_PANEL = texture("forgeron/popup/pp_forgeron_slot_item.png"), PRODUCT_VARIANT_ROW = texture("trainer/profile/profil_stats.png");
    private static final class_2960 POPUP_ITEM = boutique("popup/popup_boutique_slot_item.png"), POPUP_TITLE = boutique("popup/popup_boutique_slot_title.png"), POPUP_INFO = boutique("popup/popup_boutique_slot_infos.png"), POPUP_DESCRIPTION = boutique("popup/popup_boutique_slot_description.png"), POPUP_BUY = boutique("popup/popup_boutique_button_buy.png"), POPUP_BUY_HOVER = boutique("popup/popup_boutique_button_buy_hover.png"), POPUP_GIFT = boutique("popup/popup_boutique_button_gift.png"), POPUP_GIFT_HOVER = boutique("popup/popup_boutique_button_gift_hover.png");
    private static final class_2960 RANK_KIT_BUTTON = texture("trainer/ranks/popup/popup_button_blue.png"), RANK_KIT_BUTTON_HOVER = texture("trainer/ranks/popup/popup_button_blue_hover.png");
    private static final class_2960 GIFT_BACKGROUND = boutique("popup2/popup_boutique_background_gift.png"), GIFT_CONFIRM = boutique("popup2/popup_boutique_button_gift_large.png"), GIFT_CONFIRM_HOVER = boutique("popup2/popup_boutique_button_gift_large_hover.png"), GIFT_SEARCH = texture("trainer/guilds/guild_members/guild_member_search.png"), GIFT_SEARCH_BUTTON = texture("trainer/guilds/guild_members/guild_small_button.png"), GIFT_SEARCH_BUTTON_HOVER = texture("trainer/guilds/guild_members/guild_small_button_hover.png"), GIFT_PLAYER = texture("trainer/guilds/guild_members/guild_member_slot.png"), GIFT_PLAYER_HOVER = texture("trainer/guilds/guild_members/guild_member_slot_hover.png"), GIFT_PLAYER_ACTIVE = texture("trainer/guilds/guild_members/guild_member_slot_active.png");
    /**
     * Last shop snapshot received from the server; guide targets read creditPurchaseUrl and
     * globalPromotionPercent from it.
     */
    private BoutiqueScreenPayload payload;
    private TrainerMenuGuide menuGuide;
    private String selectedCategory;
    /**
     * scroll and maxScroll belong to the catalogue, descriptionScroll to the article text, and
     * giftScroll to the recipient list. Each drag offset keeps where the pointer grabbed its
     * scrollbar thumb.
     */
    private int categoryPage, scroll, maxScroll, catalogueScrollbarDragOffset, descriptionScroll, descriptionMaxScroll, descriptionScrollbarDragOffset, giftScroll, giftScrollbarDragOffset;
    private boolean catalogueScrollbarDragging, descriptionScrollbarDragging, giftScrollbarDragging;
    /**
     * The request counter starts at the current wall-clock milliseconds, clamped to at least 1.
     */
    private long serverClockOffset, requestSequence = Math.max(1, System.currentTimeMillis());
    private boolean waiting, giftSearchFocused, suppressCloseOnRemoval;
    private Modal modal = Modal.NONE;
    /**
     * Price quote for gifting a rank, paired with the id of the request still awaiting an answer
     * in pendingGiftQuoteRequestId.
     */
    private BoutiqueGiftQuotePayload rankGiftQuote;
    private long pendingGiftQuoteRequestId;
    private KitScreen acquisitionReturnScreen;
    private class_437 cosmeticReturnScreen;
    /**
     * Empty strings mean no article, recipient or search text is selected, which avoids null
     * checks.
     */
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private String giftSearch = "";
    /**
     * Rebuilt during rendering; an immutable empty list until the first cards are laid out.
     */
    private List<CardBounds> renderedCards = List.of();
    private List<class_2561> pendingTooltip = List.of();
    /**
     * Item stacks cached by article id, so the same stack is reused instead of rebuilt. The modal
     * keeps its own cache for content items, and product variants are grouped by article id.
     */
    private final Map<String, class_1799> articleItemStacks = new HashMap<>();
    private final Map<String, class_1799> modalContentItemStacks = new HashMap<>();
    private final Map<String, List<BoutiqueScreenPayload.ArticleEntry>> productVariantsByArticleId =
            new HashMap<>();
    /**
     * Stack and model widget for a Pokémon preview inside the article modal, along with the
     * position and size the widget was created at.
     */
    private class_1799 modalPokemonStack = class_1799.field_8037;
    private ModelWidget modalPokemonWidget;
    private int modalPokemonWidgetX, modalPokemonWidgetY, modalPokemonWidgetSize;

    private BoutiqueScreen(BoutiqueScreenPayload payload) { super(class_2561.method_43470("Boutique")); apply(payload); }
    /**
     * Sends the open request only while a network handler is present; otherwise nothing happens
     * and no screen appears until a payload arrives.
     */
    public static void requestOpen() { if (class_310.method_1551().method_1562() != null) ClientPlayNetworking.send(BoutiqueActionPayload.open()); }
    @Override
    public void receiveMenuGuide(TrainerMenuGuidePayload guide) {
        // Guides addressed to other menus are ignored.
        if (guide == null || !"boutique".equals(guide.menuId())) return;
        // A non-replay guide for the quest already being guided is dropped, so the running guide
        // is not restarted from its first step.
        if (!guide.isReplay() && hasMenuGuide() && menuGuide.questId().equals(guide.questId())) return;
        // Closes any overlay and ends drag and focus states first, so the guide's highlights are
        // not hidden behind a modal or fought by an ongoing drag.
        closeModal();
        catalogueScrollbarDragging = giftSearchFocused = false;
        menuGuide = TrainerMenuGuide.create(guide, this::menuGuideTarget);
    }
    private boolean hasMenuGuide() { return menuGuide != null && menuGuide.isActive(); }
    /**
     * Returns null when the named element is not shown: the credit button when the purchase URL is
     * blank, the banner when there is no "pass" category, and the promotion band when no global
     * promotion applies. Names this screen does not know fall through to the shared navigation
     * targets.
     */
    private TrainerMenuGuide.Bounds menuGuideTarget(String target) {
        return switch (target) {
            case "menu" -> new TrainerMenuGuide.Bounds(70, 0, 660, 440);
            case "boutique.categories" -> new TrainerMenuGuide.Bounds(TOP_X, TOP_Y, 612, TOP_HEIGHT);
            case "boutique.content" -> new TrainerMenuGuide.Bounds(CONTENT_X, CONTENT_Y, ALL_CONTENT_WIDTH, CONTENT_HEIGHT);
            case "boutique.balance" -> new TrainerMenuGuide.Bounds(balanceX(), BALANCE_Y, BALANCE_WIDTH, BALANCE_HEIGHT);
            case "boutique.credits" -> payload.creditPurchaseUrl().isBlank() ? null
                    : new TrainerMenuGuide.Bounds(creditButtonX(), CREDIT_BUTTON_Y, CREDIT_BUTTON_SIZE, CREDIT_BUTTON_SIZE);
            case "boutique.banner" -> hasCategory("pass")
                    ? new TrainerMenuGuide.Bounds(BANNER_X, BANNER_Y, BANNER_WIDTH, BANNER_HEIGHT) : null;
            case "boutique.promotion" -> promotionGuideTarget();
            default -> TrainerMenuGuide.navigationTarget(target);
        };
    }
    /**
     * Clips the promo band to the visible strip between screen y 0 and the screen height, both
     * converted by localY. For example, if localY(0) is -20, top is -20 and bottom is min(-12,
     * ...), which gives a height of 8. If localY(0) is -12 or lower down, the band is off screen
     * and null is returned. A promotion of 0% or less also returns null.
     */
    private TrainerMenuGuide.Bounds promotionGuideTarget() {
        if (payload.globalPromotionPercent() <= 0.0D) return null;
        int top = Math.max(PROMO_Y, localY(0));
        int bottom = Math.min(PROMO_Y + PROMO_HEIGHT, localY(field_22790) + 1);
        return bottom > top ? new TrainerMenuGuide.Bounds(PROMO_X, top, PROMO_WIDTH, bottom - top) : null;
    }
    /**
     * While a guide is active, screen narration reads the guide's text instead of the screen
     * title.
     */
    @Override public class_2561 method_25435() { return hasMenuGuide() ? menuGuide.narration() : super.method_25435(); }
}
