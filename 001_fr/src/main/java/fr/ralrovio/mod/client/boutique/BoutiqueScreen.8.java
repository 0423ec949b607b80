/*
 * Helpers for a client-side shop screen built on class_437, driven by a BoutiqueScreenPayload that
 * supplies the articles, categories, labels and currency symbol. One modal value tracks the stack
 * of popups (ARTICLE, then GIFT, then GIFT_CONFIRM), and the back navigation and close helpers
 * move through it one level at a time while resetting the state that each level owns. Three
 * scrollbars (catalogue, gift list and description) use the same model: the thumb position is
 * proportional to scroll over maxScroll, and a pointer drag maps back through the same travel.
 * Tooltip, name and price helpers turn payload strings into styled text through
 * ClientMiniMessageUtils. Most helpers read payload without a null check, so it must be set before
 * they run.
 */
package fr.ralrovio.mod.client.boutique;

import com.mojang.blaze3d.systems.RenderSystem;
import fr.ralrovio.mod.client.gui.TrainerActionConfirmation;
import fr.ralrovio.mod.client.kit.KitScreen;
import fr.ralrovio.mod.client.trainer.TrainerGuiSounds;
import fr.ralrovio.mod.client.trainer.TrainerMenuGuide;
import fr.ralrovio.mod.client.utils.ClientMiniMessageUtils;
import fr.ralrovio.mod.client.utils.TrustedWebLinks;
import fr.ralrovio.mod.common.packet.server.BoutiqueGiftQuotePayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    // Trailing quantity suffix such as "(x3)", optionally preceded by markup tags.
    private static final Pattern PRODUCT_VARIANT_SUFFIX = Pattern.compile("(?i)\\s*(?:<[^>]+>\\s*)*\\([x×]\\s*(\\d+)\\)\\s*$");
    private static final class_2960 PAGE_LEFT = texture("forgeron/pagination/button_s_left.png");
    private static final class_2960 PAGE_RIGHT = texture("forgeron/pagination/button_s_right.png");
    private static final class_2960 PAGE_ARROW_LEFT =
            texture("forgeron/pagination/arrow.png");
    private static final class_2960 PAGE_ARROW_RIGHT =
            texture("forgeron/pagination/arrow_hover.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_TRACK =
            texture("trainer/global/pagination/menu_scroll_bar_background.png");
    private static final class_2960 CATALOGUE_SCROLLBAR_THUMB =
            texture("trainer/global/pagination/menu_scroll_bar.png");
    /**
     * Latest server snapshot. label, struckPrice and isCosmeticGift dereference it directly, while
     * passLandingArticle, categoryTitle, article and hasCategory tolerate null.
     */
    private BoutiqueScreenPayload payload;
    private String selectedCategory;
    private int categoryPage;
    private int scroll;
    private int maxScroll;
    private int catalogueScrollbarDragOffset;
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private boolean descriptionScrollbarDragging;
    private int descriptionScrollbarDragOffset;
    /**
     * Added to the local clock in duration so that countdowns are measured against server
     * timestamps instead of the client's own time.
     */
    private long serverClockOffset;
    /**
     * Seeded from the wall clock and never below 1, so every id from nextRequestId is positive and
     * 0 can mean that no request is pending.
     */
    private long requestSequence = Math.max(1L, System.currentTimeMillis());
    private boolean waiting;
    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Zero means no gift quote is awaited. Every path that leaves GIFT_CONFIRM or closes the modal
     * resets it to zero.
     */
    private long pendingGiftQuoteRequestId;
    /**
     * When set, leaving the ARTICLE modal hands control back to this KitScreen instead of only
     * closing the popup.
     */
    private KitScreen acquisitionReturnScreen;
    private class_437 cosmeticReturnScreen;
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private String giftSearch = "";
    private boolean giftSearchFocused;
    /**
     * Raised just before another screen replaces this one through method_1507 or class_407, so
     * that the replacement is not treated as a normal close.
     */
    private boolean suppressCloseOnRemoval;
    private int giftScroll;
    private boolean giftScrollbarDragging;
    private int giftScrollbarDragOffset;

    /**
     * Back navigation unwinds in the reverse of this order: GIFT_CONFIRM to GIFT, GIFT to ARTICLE,
     * and ARTICLE to NONE.
     */
    private enum Modal {
        NONE,
        ARTICLE,
        GIFT,
        GIFT_CONFIRM
    }

    private record CategoryTab(String id, String name) {
    }

    private int catalogueScrollbarX() {
        return 556;
    }

    /**
     * The visible height is 348 and the track is 356, and 123888 is 348 × 356, so the thumb is
     * track × visible / content with a floor of 28. For example, maxScroll 348 gives content 696
     * and a thumb of 178.
     */
    private int catalogueThumbHeight() {
        int contentHeight = 348 + Math.max(0, maxScroll);
        return Math.max(28, 123888 / Math.max(1, contentHeight));
    }

    /**
     * The track starts at y=53. With a 178-pixel thumb, travel is 178, so scroll 174 of maxScroll
     * 348 places the thumb at 53 + 89 = 142.
     */
    private int catalogueThumbY() {
        int travel = 356 - catalogueThumbHeight();
        return 53 + (maxScroll <= 0 ? 0 : travel * scroll / maxScroll);
    }

    /**
     * Inverse of catalogueThumbY. Subtracting the drag offset keeps the thumb under the point
     * where it was grabbed, and the result is clamped to the travel. Example: top 89, travel 178,
     * maxScroll 348 gives round(89 × 348 / 178) = 174.
     */
    private void updateCatalogueScrollFromPointer(int thumbY) {
        int travel = 356 - catalogueThumbHeight();
        if (travel <= 0 || maxScroll <= 0) { scroll = 0; return; }
        int top = Math.max(0, Math.min(travel, thumbY - catalogueScrollbarDragOffset - 53));
        scroll = Math.round((top * maxScroll) / (float) travel);
    }

    /**
     * The page that ends up stored is the one holding the selected tab. If selectedCategory
     * matches no tab, index 0 is used and the page is 0. A selected tab at index 7 gives page 7 /
     * 6 = 1.
     */
    private void clampCategoryPage() {
        categoryPage = Math.max(0, Math.min(categoryPage, categoryPages() - 1));
        int selectedIndex = 0;
        List<CategoryTab> tabs = categoryTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).id.equals(selectedCategory)) {
                selectedIndex = i;
                break;
            }
        }
        categoryPage = selectedIndex / 6;
    }

    /**
     * Returns every modal field to its idle value, including the confirmation helper, the
     * description scrollbar and the Pokémon widget, so the next modal starts fresh.
     */
    private void closeModal() {
        actionConfirmation.close();
        modal = Modal.NONE;
        acquisitionReturnScreen = null;
        selectedArticleId = "";
        selectedTargetId = "";
        rankGiftQuote = null;
        pendingGiftQuoteRequestId = 0L;
        waiting = false;
        giftSearch = "";
        giftSearchFocused = false;
        giftScroll = 0;
        giftScrollbarDragging = false;
        descriptionScroll = 0;
        descriptionMaxScroll = 0;
        descriptionScrollbarDragging = false;
        clearModalPokemonWidget();
    }

    /**
     * Reads the category from the payload, not from the selectedCategory field.
     */
    private boolean isCosmeticGift() {
        return "cosmetic_gift".equals(payload.selectedCategory());
    }

    private void returnToCosmetics() {
        class_310.method_1551().method_1507(cosmeticReturnScreen);
    }

    /**
     * Steps back one modal level and clears only the state owned by the level being left. A
     * cosmetic gift jumps straight back to cosmeticReturnScreen with no sound. With no modal open,
     * nothing happens and no sound plays.
     */
    private void navigateBackFromSubmenu() {
        if (isCosmeticGift()) {
            returnToCosmetics();
            return;
        }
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
            // Copied first because closeModal sets acquisitionReturnScreen to null.
            KitScreen returnScreen = acquisitionReturnScreen;
            closeModal();
            if (returnScreen != null) {
                // Set before method_1507 replaces this screen, so that the switch back to the kit
                // screen is flagged.
                suppressCloseOnRemoval = true;
                returnScreen.resumeFromBoutiqueArticle();
                class_310.method_1551().method_1507(returnScreen);
                KitScreen.requestOpen();
            }
        } else {
            return;
        }
        TrainerGuiSounds.play("navigation.back");
    }

    /**
     * Needs at least two contents, with one weight strictly between 0 and 99.999. For example,
     * weights 50 and 50 count as a random pool, while weights 100 and 100 do not.
     */
    private static boolean isRandomRewardPool(BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null || article.modalContents().size() < 2) {
            return false;
        }
        return article.modalContents().stream().anyMatch(entry -> entry.weight() > 0.0D && entry.weight() < 99.999D);
    }

    /**
     * 510 is the 170-pixel track times three visible rows, so the thumb shrinks as targets grow.
     * Six targets give 85, and thirty give 17, which is raised to the floor of 24.
     */
    private static int giftScrollbarThumbHeight(int count) {
        return Math.max(24, 510 / Math.max(1, count));
    }

    /**
     * Three rows fit, so maxScroll is count − 3. With 6 targets the thumb is 85 and travel is 85,
     * so giftScroll 3 puts the thumb at 160 + 85 = 245.
     */
    private int giftScrollbarThumbY(int count) {
        int maxScroll = Math.max(0, count - 3);
        int travel = 170 - giftScrollbarThumbHeight(count);
        return 160 + (maxScroll <= 0 ? 0 : travel * giftScroll / maxScroll);
    }

    /**
     * Recounts filteredTargets on each call, so the mapping follows the current search filter. A
     * list of three or fewer targets pins giftScroll to 0.
     */
    private void updateGiftScrollFromPointer(int thumbY) {
        int count = filteredTargets().size();
        int maxScroll = Math.max(0, count - 3);
        int travel = 170 - giftScrollbarThumbHeight(count);
        if (travel <= 0 || maxScroll <= 0) {
            giftScroll = 0;
            return;
        }

        int top = Math.max(0, Math.min(travel, thumbY - giftScrollbarDragOffset - 160));
        giftScroll = Math.round((top * maxScroll) / (float) travel);
    }

    /**
     * Strictly increasing even if the wall clock stalls or goes backwards, because the result is
     * at least the previous id plus one.
     */
    private long nextRequestId() {
        long now = System.currentTimeMillis();
        requestSequence = Math.max(requestSequence + 1L, now);
        return requestSequence;
    }

    /**
     * Flips every 500 ms, giving a cursor or highlight that is on half the time.
     */
    private static boolean blink() {
        return System.currentTimeMillis() / 500L % 2L == 0L;
    }

    private static class_2561 mini(String raw) {
        return ClientMiniMessageUtils.toNative(raw);
    }

    /**
     * Unlike mini, this maps a null input to an empty string before conversion.
     */
    private static class_2561 popupMini(String raw) {
        return ClientMiniMessageUtils.toNative(raw == null ? "" : raw);
    }

    /**
     * NFD decomposition followed by removal of combining marks folds accents, so " Clés " becomes
     * "cles" and matches isKeyCategory.
     */
    private static String normalize(String raw) {
        return Normalizer.normalize(raw == null ? "" : raw, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /**
     * Strips trailing zeros without switching to exponent form, so 15.0 becomes "15" and 12.50
     * becomes "12.5".
     */
    private static String percent(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * The prices are compared as decimal strings. If either price is missing or fails to parse,
     * the method falls back to whether a promotion percent is set.
     */
    private static boolean discounted(BoutiqueScreenPayload.ArticleEntry article) {
        try  {
            return new BigDecimal(article.finalPrice()).compareTo(new BigDecimal(article.basePrice())) < 0;
        } catch (RuntimeException exception) {
            return article.promotionPercent() > 0.0D;
        }
    }

    /**
     * Pass articles use the "product_option" label with an "option" placeholder, and other
     * articles use "product_quantities" with "quantities". The lines are the label, the struck
     * base price (only when discounted), the final price, the discount percent and the blocked
     * reason.
     */
    private List<class_2561> productVariantTooltip(
            BoutiqueScreenPayload.ArticleEntry article,
            class_2561 variant
    ) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(label(
                isPassCategory(article.categoryId()) ? "product_option" : "product_quantities",
                Map.of(isPassCategory(article.categoryId()) ? "option" : "quantities", variant)
        ));
        if (discounted(article)) {
            lines.add(struckPrice(article.basePriceText()));
        }
        lines.add(mini(article.finalPriceText()));
        if (article.promotionPercent() > 0.0D) {
            lines.add(label(
                    "product_discount",
                    Map.of("percent", class_2561.method_43470(percent(article.promotionPercent())))
            ));
        }
        if (!article.canBuy() && !article.blockedReason().isBlank()) {
            lines.add(mini(article.blockedReason()));
        }
        return List.copyOf(lines);
    }

    /**
     * Lore first, then the promotion countdown, the visibility countdown and the stock, each only
     * when set. The blocked reason is added last, only for articles that cannot be bought.
     */
    private List<class_2561> cardTooltip(BoutiqueScreenPayload.ArticleEntry article) {
        List<class_2561> lines = new ArrayList<>();
        article.lore().stream().map(BoutiqueScreen::mini).forEach(lines::add);
        if (article.promotionEndsAt() > 0L) {
            lines.add(label("ends_in", Map.of("time", class_2561.method_43470(duration(article.promotionEndsAt())))));
        }

        if (article.visibilityEndsAt() > 0L) {
            lines.add(label("visibility_ends_in", Map.of("time", class_2561.method_43470(duration(article.visibilityEndsAt())))));
        }

        if (article.limited()) {
            lines.add(label("stock", Map.of("stock", class_2561.method_43470(Integer.toString(article.remainingStock())))));
        }
        if (!article.canBuy() && !article.blockedReason().isBlank()) {
            lines.add(mini(article.blockedReason()));
        }
        return List.copyOf(lines);
    }

    /**
     * Values at or below zero mean "no deadline". The earlier of the two deadlines that are set is
     * returned, or 0 if neither is set. For example, promotion 0 with visibility −5 gives 0.
     */
    private static long nearestDeadline(BoutiqueScreenPayload.ArticleEntry article) {
        long promotion = article == null ? 0L : article.promotionEndsAt();
        long visibility = article == null ? 0L : article.visibilityEndsAt();
        if (promotion <= 0L) {
            return Math.max(0L, visibility);
        }

        if (visibility <= 0L) {
            return promotion;
        }

        return Math.min(promotion, visibility);
    }

    /**
     * Unlimited articles always count as in stock. Limited articles need a remaining stock above
     * zero.
     */
    private static boolean inStock(BoutiqueScreenPayload.ArticleEntry article) {
        return article != null && (!article.limited() || article.remainingStock() > 0);
    }

    /**
     * Groups variants by normalized category and group, for example "Clés" and "Or" give
     * "cles|or". An empty key means the article has no variant group.
     */
    private static String productVariantGroupKey(BoutiqueScreenPayload.ArticleEntry article) {
        if (article == null || article.variantGroup().isBlank()) {
            return "";
        }

        return normalize(article.categoryId()) + "|" + normalize(article.variantGroup());
    }

    /**
     * Drops a trailing quantity such as "(x3)" together with any tags before it, so "Clé
     * <gold>(x3)" gives "Clé". Names without the suffix are returned trimmed.
     */
    private static String productVariantBaseMarkup(BoutiqueScreenPayload.ArticleEntry article) {
        String name = article != null && article.name() != null ? article.name().trim() : "";
        Matcher matcher = PRODUCT_VARIANT_SUFFIX.matcher(name);
        return matcher.find() ? name.substring(0, matcher.start()).trim() : name;
    }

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
     * When hasProductVariants holds, pass articles share one label and other articles show their
     * name without the quantity suffix.
     */
    private class_2561 catalogueArticleName(BoutiqueScreenPayload.ArticleEntry article) {
        if (!hasProductVariants(article)) {
            return mini(article.name());
        }

        if (isPassCategory(article.categoryId())) {
            return label("pass_product_name");
        }

        return mini(productVariantBaseMarkup(article));
    }

    private class_2561 productVariantLabel(BoutiqueScreenPayload.ArticleEntry article) {
        return mini(article.variantLabel().isBlank() ? article.name() : article.variantLabel());
    }

    /**
     * Picks the pass article with the lowest variantOrder, breaking ties by id, or null when no
     * pass exists.
     */
    private BoutiqueScreenPayload.ArticleEntry passLandingArticle() {
        if (payload == null) {
            return null;
        }

        return payload.articles().stream()
                .filter(article -> isPassCategory(article.categoryId()))
                .min(Comparator
                        .comparingInt(BoutiqueScreenPayload.ArticleEntry::variantOrder)
                        .thenComparing(BoutiqueScreenPayload.ArticleEntry::id))
                .orElse(null);
    }

    /**
     * Only articles with the "DEFAULT" modal type qualify, and then only pass, key or variant
     * articles.
     */
    private boolean usesProductShowcase(BoutiqueScreenPayload.ArticleEntry article) {
        return article != null
                && "DEFAULT".equals(article.modalType())
                && (isPassCategory(article.categoryId()) || isKeyCategory(article.categoryId()) || hasProductVariants(article));
    }

    private record ProductDetails(class_2561 heading, class_2561 body) {
    }

    /**
     * The text is split once, at the first <newline> tag (in any case) or line break. For example,
     * "Contenu :<newline>Une clé" gives the heading "Contenu :" and the body "Une clé". Otherwise
     * the whole text is the body under the "pokemon_details" label.
     */
    private ProductDetails productDetails(BoutiqueScreenPayload.ArticleEntry article) {
        String raw = article == null || article.description() == null ? "" : article.description();
        // A first line ending with ":" is used as the heading of the details block.
        String[] parts = raw.split("(?i)<newline>|\\R", 2);
        if (parts.length == 2) {
            class_2561 candidate = mini(parts[0]);
            if (candidate.getString().trim().endsWith(":")) {
                return new ProductDetails(candidate, popupMini(parts[1]));
            }
        }

        return new ProductDetails(label("pokemon_details"), popupMini(raw));
    }

    /**
     * With currency "€", the text "10,00€" renders "10,00" grey and struck, and "€" grey only.
     * Text with no currency symbol is struck as a whole.
     */
    private class_2561 struckPrice(String raw) {
        class_2561 price = mini(raw == null ? "" : raw);
        String message = price.getString();
        String currency = payload.currencySymbol();
        if (currency == null || currency.isEmpty() || !message.contains(currency)) {
            return class_2561.method_43470(message)
                    .method_27694(style -> style.method_36139(0x888888).method_36140(true));
        }

        // The currency symbol itself is kept grey but not struck through.
        class_5250 formatted = class_2561.method_43473();
        int cursor = 0;
        int currencyIndex;
        // Moving the cursor past each match handles every occurrence once. The earlier isEmpty
        // check matters here because an empty symbol would match at the same index forever.
        while ((currencyIndex = message.indexOf(currency, cursor)) >= 0) {
            if (currencyIndex > cursor) {
                formatted.method_10852(class_2561.method_43470(message.substring(cursor, currencyIndex))
                        .method_27694(style -> style.method_36139(0x888888).method_36140(true)));
            }
            formatted.method_10852(class_2561.method_43470(currency)
                    .method_27694(style -> style.method_36139(0x888888)));
            cursor = currencyIndex + currency.length();
        }
        if (cursor < message.length()) {
            formatted.method_10852(class_2561.method_43470(message.substring(cursor))
                    .method_27694(style -> style.method_36139(0x888888).method_36140(true)));
        }
        return formatted;
    }

    private class_2561 label(String key) {
        return label(key, Map.of());
    }

    /**
     * A key missing from the payload labels is used as its own template, so an untranslated key
     * shows up as the key text.
     */
    private class_2561 label(String key, Map<String, class_2561> values) {
        String template = payload.labels().getOrDefault(key, key);
        return ClientMiniMessageUtils.toNative(template, values);
    }

    private String plainLabel(String key) {
        return label(key).getString();
    }

    /**
     * Falls back to method_25440() when there is no payload or no category matches.
     */
    private class_2561 categoryTitle(String category) {
        if (payload == null) {
            return method_25440();
        }

        return payload.categories().stream()
                .filter(entry -> entry.id().equals(category))
                .map(entry -> mini(entry.name()))
                .findFirst()
                .orElse(method_25440());
    }

    private BoutiqueScreenPayload.ArticleEntry article(String id) {
        if (payload == null || id == null) {
            return null;
        }

        return payload.articles().stream()
                .filter(article -> article.id().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * "all" is accepted even before any payload arrives.
     */
    private boolean hasCategory(String id) {
        return "all".equals(id)
                || payload != null && payload.categories().stream().anyMatch(category -> category.id().equals(id));
    }

    /**
     * Past deadlines clamp to zero and show "00:00:00". A remaining 90,061,000 ms is 1 day, 1
     * hour, 1 minute and 1 second, which renders as "1j 01:01:01".
     */
    private String duration(long endsAt) {
        long delta = Math.max(0L, endsAt - (System.currentTimeMillis() + serverClockOffset));
        long seconds = delta / 1000L;
        long days = seconds / 86400L;
        seconds %= 86400L;
        long hours = seconds / 3600L;
        seconds %= 3600L;
        long minutes = seconds / 60L;
        seconds %= 60L;
        if (days > 0L) {
            return String.format(
                    Locale.ROOT,
                    "%dj %02d:%02d:%02d",
                    days,
                    hours,
                    minutes,
                    seconds
            );
        }

        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * If TrustedWebLinks.openIfTrusted returns true, nothing else happens. Otherwise the flag is
     * raised before class_407.method_60866 replaces this screen, with this screen as its parent.
     */
    private void openUrl(String url) {
        if (TrustedWebLinks.openIfTrusted(url)) {
            return;
        }
        suppressCloseOnRemoval = true;
        class_407.method_60866(this, url, false);
    }

    /**
     * The 26-pixel button is drawn from a 52-pixel texture, the hover tint is inset by 2 pixels,
     * and the left arrow is brightened to 1.5.
     */
    private void drawArrow(class_332 g, int x, int y, boolean next, boolean hovered) {
        drawTexture(g, next ? PAGE_RIGHT : PAGE_LEFT, x, y, 26, 26, 52, 52);
        if (hovered) {
            g.method_25294(x + 2, y + 2, x + 26 - 2, y + 26 - 2, 0x33FFFFFF);
        }

        float brightness = next ? 1.0F : 1.5F;
        RenderSystem.setShaderColor(brightness, brightness, brightness, 1.0F);
        drawTexture(g, next ? PAGE_ARROW_RIGHT : PAGE_ARROW_LEFT, x + 9, y + 7, 8, 12, 16, 24);
        // Resets the shader colour so the brightness tint does not carry over to later draws.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Drawn only when content overflows, using the same geometry as the drag mapping so the thumb
     * tracks the pointer.
     */
    private void renderCatalogueScrollbar(class_332 g) {
        if (maxScroll <= 0) {
            return;
        }
        int sx = catalogueScrollbarX();
        int thumbY = catalogueThumbY();
        int thumbH = catalogueThumbHeight();
        drawTexture(g, CATALOGUE_SCROLLBAR_TRACK, sx, 53, 7, 356, 13, 595);
        drawTexture(g, CATALOGUE_SCROLLBAR_THUMB, sx, thumbY, 7, thumbH, 13, 160);
    }

    private int balanceX() {
        return 567;
    }

    private int creditButtonX() {
        return 681;
    }

    // Six category tabs are shown per page.
    private int categoryPages() {
        return Math.max(1, (categoryTabs().size() + 6 - 1) / 6);
    }

    /**
     * The viewport is 116 pixels, so the thumb is 116 × 116 / total with a floor of 15. For
     * example, descriptionMaxScroll 116 gives a total of 232 and a thumb of 58.
     */
    private int rankGiftsScrollbarThumbHeight() {
        int totalContent = 116 + descriptionMaxScroll;
        return Math.max(15, (116 * 116) / Math.max(116, totalContent));
    }

    /**
     * The track starts at y=124. The thumb stays at the top when nothing scrolls, which also keeps
     * the division below safe.
     */
    private int rankGiftsScrollbarThumbY() {
        if (descriptionMaxScroll <= 0) {
            return 124;
        }
        int travel = 116 - rankGiftsScrollbarThumbHeight();
        return 124 + Math.round((travel * descriptionScroll) / (float) descriptionMaxScroll);
    }

    /**
     * Same drag mapping as the catalogue scrollbar, applied to descriptionScroll with the 124 top
     * offset.
     */
    private void updateRankGiftsScrollFromPointer(int thumbY) {
        int travel = 116 - rankGiftsScrollbarThumbHeight();
        if (travel <= 0 || descriptionMaxScroll <= 0) {
            descriptionScroll = 0;
            return;
        }
        int top = Math.max(0, Math.min(travel, thumbY - descriptionScrollbarDragOffset - 124));
        descriptionScroll = Math.round((top * descriptionMaxScroll) / (float) travel);
    }

    /**
     * Generic version that takes any height and content size. With height 100 and content 250, the
     * thumb is 40 and travel is 60, so descriptionScroll 75 of 150 puts it at y + 30. It is hidden
     * when the content fits.
     */
    private void renderModalScrollbar(class_332 g, int x, int y, int height, int totalContent) {
        if (totalContent <= height || descriptionMaxScroll <= 0) {
            return;
        }

        int thumbHeight = Math.max(15, height * height / totalContent);
        int travel = height - thumbHeight;
        int thumbY = y + (travel * descriptionScroll / descriptionMaxScroll);
        g.method_25294(x, y, x + 4, y + height, 0xFF383838);
        g.method_25294(x, thumbY, x + 4, thumbY + thumbHeight, 0xFFD8D8D8);
    }
}
