/*
 * Holds the client state of the shop screen and builds what it draws from the latest
 * BoutiqueScreenPayload: category tabs, article names, tooltips, struck-through prices, countdowns
 * and the row layout for product variants. Articles that share a normalized category and variant
 * group become one variant set, kept in productVariantsByArticleId. rebuildProductVariants has to
 * run after the payload changes so that productVariants, groupedCatalogueArticles and the button
 * helpers see current groups. The modal moves from ARTICLE to GIFT to GIFT_CONFIRM, and
 * navigateBackFromSubmenu walks it back one step at a time; closeModal resets every per-modal
 * field at once.
 */
package fr.ralrovio.mod.client.boutique;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5250;

public final class BoutiqueScreen extends class_437 implements TrainerMenuGuide.Host {
    private final TrainerActionConfirmation actionConfirmation = new TrainerActionConfirmation();
    /**
     * Matches a trailing quantity suffix such as "(x3)" or "(×12)", in any case, optionally
     * preceded by markup tags; for "Keys <gold>(x5)" the match starts at the space after "Keys".
     */
    private static final Pattern PRODUCT_VARIANT_SUFFIX = Pattern.compile(
        "(?i)\\s*(?:<[^>]+>\\s*)*\\([x×]\\s*(\\d+)\\)\\s*$"
    );

    private BoutiqueScreenPayload payload;
    private String selectedCategory;
    private int categoryPage;
    private int descriptionScroll;
    private int descriptionMaxScroll;
    private boolean descriptionScrollbarDragging;
    /**
     * Added to the local clock in duration, so deadlines are measured against the adjusted clock
     * rather than the raw local time.
     */
    private long serverClockOffset;
    /**
     * Seeded with the current time and never below 1, so nextRequestId can start from it.
     */
    private long requestSequence = Math.max(1L, System.currentTimeMillis());
    private boolean waiting;

    private enum Modal {
        NONE,
        ARTICLE,
        GIFT,
        GIFT_CONFIRM
    }

    private Modal modal = Modal.NONE;
    private BoutiqueGiftQuotePayload rankGiftQuote;
    /**
     * Reset to 0 whenever rankGiftQuote is dropped, either by stepping back or by closing the
     * modal.
     */
    private long pendingGiftQuoteRequestId;
    private KitScreen acquisitionReturnScreen;
    private class_437 cosmeticReturnScreen;
    private String selectedArticleId = "";
    private String selectedTargetId = "";
    private String giftSearch = "";
    private boolean giftSearchFocused;
    /**
     * Set to true just before this screen is swapped out for a link prompt or the kit screen.
     */
    private boolean suppressCloseOnRemoval;
    private int giftScroll;
    private boolean giftScrollbarDragging;
    private int giftScrollbarDragOffset;
    /**
     * Maps every member of a variant group of two or more to the same sorted list; articles that
     * are not grouped have no entry.
     */
    private final Map<String, List<BoutiqueScreenPayload.ArticleEntry>> productVariantsByArticleId = new HashMap<>();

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

    private record CategoryTab(String id, String name) {}
    private record ProductDetails(class_2561 heading, class_2561 body) {}
    /**
     * Pairs a variant article with its label and the rectangle that productVariantButtons computed
     * for it.
     */
    private record ProductVariantButton(BoutiqueScreenPayload.ArticleEntry article, class_2561 label,
                                        int x, int y, int width, int height) {}
    /**
     * previewHeight is 0 for bundles, which lay their rows out in a fixed band instead.
     */
    private record ProductVariantLayout(int previewHeight, int optionsY, int optionsHeight,
                                        int rowX, int rowY, int rowWidth, int rowHeight) {}
}
