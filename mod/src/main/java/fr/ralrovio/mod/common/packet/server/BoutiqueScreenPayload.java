/*
 * Carries a server-built snapshot of a shop screen to the client: balance and currency text, an
 * optional global promotion, categories, articles with their modal contents and kits, gift
 * recipients, a label map and unread feature ids. Every record's compact constructor clamps
 * numbers, turns null strings into empty ones, truncates strings and caps list sizes. As a result,
 * any instance, whether built on the server or decoded, already fits the length limits that write
 * passes to the buffer. write and read must stay mirror images: fields go out in a fixed order,
 * nested lists are preceded by their counts, and read consumes them in that same order. On decode,
 * checkedCount rejects oversized counts, and the decoded values then pass through the constructors
 * again.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.trainer.TrainerNewFeatureTargets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BoutiqueScreenPayload(
        long requestId,
        long serverTime,
        String selectedCategory,
        String balance,
        String balanceText,
        String currencySymbol,
        String creditPurchaseUrl,
        String bannerUrl,
        String globalPromotionCode,
        double globalPromotionPercent,
        long globalPromotionEndsAt,
        List<CategoryEntry> categories,
        List<ArticleEntry> articles,
        List<GiftTarget> giftTargets,
        Map<String, String> labels,
        List<String> unreadFeatures
) implements class_8710 {

    /**
     * Fixed category id values, short enough to survive the 80-character limit applied to category
     * ids.
     */
    public static final String COSMETIC_GIFT_CATEGORY = "cosmetic_gift";
    public static final String COBBLEBONK_GIFT_CATEGORY = "cobblebonk_gift";

    /**
     * Caps used twice: the constructors trim longer lists to them, and read rejects larger counts.
     * MAX_MODAL_CONTENTS is public and applies to both modalContents and purchaseGifts of each
     * article.
     */
    private static final int MAX_CATEGORIES = 100;
    private static final int MAX_ARTICLES = 1_000;
    public static final int MAX_MODAL_CONTENTS = 128;
    private static final int MAX_TARGETS = 1_000;
    private static final int MAX_LABELS = 128;

    /**
     * PACKET_ID names the channel; ID wraps it and is what method_56479 returns for every
     * instance.
     */
    public static final class_2960 PACKET_ID =
            RalrovioCommon.getIdentifier("boutique_screen");
    public static final class_8710.class_9154<BoutiqueScreenPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * The codec pairs write and read, so a field added to one must be added to the other at the
     * same position, or every later field is misread.
     */
    public static final class_9139<class_9129, BoutiqueScreenPayload> CODEC =
            class_9139.method_56438(BoutiqueScreenPayload::write, BoutiqueScreenPayload::read);

    public BoutiqueScreenPayload {
        // Negative ids and times are lifted to 0; for example a requestId of -1 becomes 0.
        requestId = Math.max(0L, requestId); serverTime = Math.max(0L, serverTime);
        // Each string limit here equals the maximum used when the field is written and read, so a
        // truncated value always fits; a null becomes an empty string.
        selectedCategory = safe(selectedCategory, 80); balance = safe(balance, 80);
        balanceText = safe(balanceText, 160); currencySymbol = safe(currencySymbol, 32);
        creditPurchaseUrl = safe(creditPurchaseUrl, 2_048); bannerUrl = safe(bannerUrl, 2_048);
        globalPromotionCode = safe(globalPromotionCode, 80);
        // NaN or infinite percentages become 0, and finite ones are clamped into 0..100.
        globalPromotionPercent = finitePercent(globalPromotionPercent);
        globalPromotionEndsAt = Math.max(0L, globalPromotionEndsAt);
        // Lists are cut to their caps and copied into unmodifiable lists; null becomes an empty
        // list.
        categories = bounded(categories, MAX_CATEGORIES); articles = bounded(articles, MAX_ARTICLES);
        giftTargets = bounded(giftTargets, MAX_TARGETS);
        Map<String, String> normalizedLabels = new LinkedHashMap<>();
        // Null or blank keys are skipped, keys are cut to 80 and values to 2,048 characters, and
        // nothing is added once 128 entries are kept. Two keys that are equal after truncation
        // collapse into one entry with the later value, so the result can be smaller than the
        // source.
        if (labels != null) labels.forEach((key, value) -> { if (normalizedLabels.size() < MAX_LABELS && key != null && !key.isBlank()) normalizedLabels.put(safe(key, 80), safe(value, 2_048)); });
        // The copied map is unmodifiable, and it is the map write iterates.
        labels = Map.copyOf(normalizedLabels);
        // Feature ids are normalized, deduplicated and capped here; see cleanFeatureIds.
        unreadFeatures = cleanFeatureIds(unreadFeatures);
    }

    /**
     * Writes fields in component order, putting each nested list's size before its elements so
     * read knows how many follow.
     */
    private static void write(BoutiqueScreenPayload payload, class_9129 buf) {
        buf.method_52974(payload.requestId); buf.method_52974(payload.serverTime);
        buf.method_10788(payload.selectedCategory, 80); buf.method_10788(payload.balance, 80);
        buf.method_10788(payload.balanceText, 160); buf.method_10788(payload.currencySymbol, 32);
        buf.method_10788(payload.creditPurchaseUrl, 2_048); buf.method_10788(payload.bannerUrl, 2_048);
        buf.method_10788(payload.globalPromotionCode, 80); buf.method_52940(payload.globalPromotionPercent);
        buf.method_52974(payload.globalPromotionEndsAt);
        // Per category: id, name, tooltip line count and lines, type, refresh time, promotion
        // percent and promotion end time.
        buf.method_10804(payload.categories.size());
        for (CategoryEntry category : payload.categories) {
            buf.method_10788(category.id, 80); buf.method_10788(category.name, 1_024);
            buf.method_10804(category.infoTooltip.size());
            for (String line : category.infoTooltip) buf.method_10788(line, 2_048);
            buf.method_10788(category.type, 16); buf.method_52974(category.nextRefreshAt);
            buf.method_52940(category.promotionPercent); buf.method_52974(category.promotionEndsAt);
        }
        buf.method_10804(payload.articles.size());
        for (ArticleEntry article : payload.articles) {
            buf.method_10788(article.id, 80); buf.method_10788(article.categoryId, 80); buf.method_10788(article.name, 1_024);
            // The image identifier sits between showVisual and imageLayout; read expects it at the
            // same point.
            buf.method_52964(article.showVisual); buf.method_10812(article.image);
            buf.method_10788(article.imageLayout, 16);
            buf.method_10804(article.imageWidth); buf.method_10804(article.imageHeight);
            buf.method_10788(article.displayItem, 160); buf.method_10804(article.customModelData);
            buf.method_10788(article.pokemonProperties, 1_024); buf.method_10788(article.modalType, 16);
            buf.method_10788(article.modalSubtitle, 2_048); buf.method_10788(article.variantGroup, 80);
            buf.method_10788(article.variantLabel, 1_024); buf.method_10804(article.variantOrder);
            // modalContents and purchaseGifts share one element layout and are written one after
            // the other by the same helper.
            writeModalContents(buf, article.modalContents);
            writeModalContents(buf, article.purchaseGifts);
            buf.method_10804(article.includedKits.size());
            for (KitLinkEntry kit : article.includedKits) { buf.method_10788(kit.id, 96); buf.method_10788(kit.name, 1_024); }
            buf.method_10788(article.basePrice, 80); buf.method_10788(article.finalPrice, 80);
            buf.method_10788(article.basePriceText, 160); buf.method_10788(article.finalPriceText, 160);
            buf.method_10788(article.description, 16_384); buf.method_10804(article.lore.size());
            for (String line : article.lore) buf.method_10788(line, 2_048);
            buf.method_52964(article.giftable); buf.method_52964(article.canBuy);
            buf.method_10788(article.blockedReason, 1_024); buf.method_52940(article.promotionPercent);
            buf.method_52974(article.promotionEndsAt); buf.method_52974(article.visibilityEndsAt);
            // remainingStock is the last article field; the next value in the stream is the gift
            // target count.
            buf.method_52964(article.limited); buf.method_10804(Math.max(0, article.remainingStock));
        }
        buf.method_10804(payload.giftTargets.size());
        // Each gift target is two strings, uuid then name.
        for (GiftTarget target : payload.giftTargets) { buf.method_10788(target.uuid, 40); buf.method_10788(target.name, 64); }
        buf.method_10804(payload.labels.size());
        // Labels follow their count as key/value string pairs.
        payload.labels.forEach((key, value) -> { buf.method_10788(key, 80); buf.method_10788(value, 2_048); });
        writeFeatureIds(buf, payload.unreadFeatures);
    }

    /**
     * Reads in exactly write's order, checks every count against its cap before allocating, then
     * builds the payload through the normalizing constructor.
     */
    private static BoutiqueScreenPayload read(class_9129 buf) {
        long requestId = buf.readLong(); long serverTime = buf.readLong(); String selectedCategory = buf.method_10800(80);
        String balance = buf.method_10800(80); String balanceText = buf.method_10800(160); String currencySymbol = buf.method_10800(32);
        String creditPurchaseUrl = buf.method_10800(2_048); String bannerUrl = buf.method_10800(2_048);
        String promotionCode = buf.method_10800(80); double promotionPercent = buf.readDouble();
        long promotionEndsAt = buf.readLong();
        // A negative count or one above MAX_CATEGORIES throws IllegalStateException and aborts
        // decoding.
        int categoryCount = checkedCount(buf.method_10816(), MAX_CATEGORIES);
        List<CategoryEntry> categories = new ArrayList<>(categoryCount);
        for (int index = 0; index < categoryCount; index++) {
            String id = buf.method_10800(80); String name = buf.method_10800(1_024);
            // Tooltip lines are capped at 32, the same cap CategoryEntry applies.
            int tooltipLineCount = checkedCount(buf.method_10816(), 32);
            List<String> infoTooltip = new ArrayList<>(tooltipLineCount);
            for (int line = 0; line < tooltipLineCount; line++) infoTooltip.add(buf.method_10800(2_048));
            // The last four reads are inline constructor arguments. Java evaluates arguments left
            // to right, so type, nextRefreshAt, promotionPercent and promotionEndsAt are taken in
            // write's order.
            categories.add(new CategoryEntry(id, name, infoTooltip, buf.method_10800(16), buf.readLong(), buf.readDouble(), buf.readLong()));
        }
        int articleCount = checkedCount(buf.method_10816(), MAX_ARTICLES);
        List<ArticleEntry> articles = new ArrayList<>(articleCount);
        for (int index = 0; index < articleCount; index++) {
            String id = buf.method_10800(80); String categoryId = buf.method_10800(80); String name = buf.method_10800(1_024);
            boolean showVisual = buf.readBoolean(); class_2960 image = buf.method_10810();
            String imageLayout = buf.method_10800(16);
            int imageWidth = buf.method_10816(); int imageHeight = buf.method_10816();
            String displayItem = buf.method_10800(160); int customModelData = buf.method_10816();
            String pokemonProperties = buf.method_10800(1_024); String modalType = buf.method_10800(16);
            String modalSubtitle = buf.method_10800(2_048); String variantGroup = buf.method_10800(80);
            String variantLabel = buf.method_10800(1_024); int variantOrder = buf.method_10816();
            List<ModalContentEntry> modalContents = readModalContents(buf);
            List<ModalContentEntry> purchaseGifts = readModalContents(buf);
            // At most 8 included kits, matching the cap in ArticleEntry.
            int includedKitCount = checkedCount(buf.method_10816(), 8);
            List<KitLinkEntry> includedKits = new ArrayList<>(includedKitCount);
            for (int kitIndex = 0; kitIndex < includedKitCount; kitIndex++) includedKits.add(new KitLinkEntry(buf.method_10800(96), buf.method_10800(1_024)));
            String basePrice = buf.method_10800(80); String finalPrice = buf.method_10800(80);
            String basePriceText = buf.method_10800(160); String finalPriceText = buf.method_10800(160);
            String description = buf.method_10800(16_384); int loreCount = checkedCount(buf.method_10816(), 128);
            List<String> lore = new ArrayList<>(loreCount);
            for (int loreIndex = 0; loreIndex < loreCount; loreIndex++) lore.add(buf.method_10800(2_048));
            // The trailing reads from giftable through remainingStock rely on left-to-right
            // argument evaluation to match write's order; reordering these arguments would change
            // which field gets which value.
            articles.add(new ArticleEntry(id, categoryId, name, showVisual, image, imageLayout, imageWidth, imageHeight, displayItem, customModelData, pokemonProperties, modalType, modalSubtitle, variantGroup, variantLabel, variantOrder, modalContents, purchaseGifts, includedKits, basePrice, finalPrice, basePriceText, finalPriceText, description, lore, buf.readBoolean(), buf.readBoolean(), buf.method_10800(1_024), buf.readDouble(), buf.readLong(), buf.readLong(), buf.readBoolean(), buf.method_10816()));
        }
        int targetCount = checkedCount(buf.method_10816(), MAX_TARGETS); List<GiftTarget> targets = new ArrayList<>(targetCount);
        // uuid is read before name, as written.
        for (int index = 0; index < targetCount; index++) targets.add(new GiftTarget(buf.method_10800(40), buf.method_10800(64)));
        int labelCount = checkedCount(buf.method_10816(), MAX_LABELS); Map<String, String> labels = new LinkedHashMap<>();
        // A key repeated in the stream overwrites the earlier value, and the constructor then
        // applies the label rules again.
        for (int index = 0; index < labelCount; index++) labels.put(buf.method_10800(80), buf.method_10800(2_048));
        List<String> unreadFeatures = readFeatureIds(buf);
        return new BoutiqueScreenPayload(requestId, serverTime, selectedCategory, balance, balanceText, currencySymbol, creditPurchaseUrl, bannerUrl, promotionCode, promotionPercent, promotionEndsAt, categories, articles, targets, labels, unreadFeatures);
    }

    /**
     * Element layout: name, image, displayItem, customModelData, pokemonProperties, cosmetic,
     * quantity, chance, weight, glint, then lore count and lines.
     */
    private static void writeModalContents(class_9129 buf, List<ModalContentEntry> contents) {
        buf.method_10804(contents.size());
        for (ModalContentEntry content : contents) {
            buf.method_10788(content.name, 1_024); buf.method_10812(content.image);
            buf.method_10788(content.displayItem, 160); buf.method_10804(content.customModelData);
            buf.method_10788(content.pokemonProperties, 1_024); buf.method_10788(content.cosmetic, 80);
            buf.method_10804(content.quantity); buf.method_10788(content.chance, 160);
            buf.method_52940(content.weight); buf.method_52964(content.glint);
            buf.method_10804(content.lore.size());
            for (String line : content.lore) buf.method_10788(line, 2_048);
        }
    }

    private static List<ModalContentEntry> readModalContents(class_9129 buf) {
        // At most MAX_MODAL_CONTENTS entries, each with at most 128 lore lines, as
        // ModalContentEntry enforces.
        int count = checkedCount(buf.method_10816(), MAX_MODAL_CONTENTS); List<ModalContentEntry> contents = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            String name = buf.method_10800(1_024); class_2960 image = buf.method_10810();
            String displayItem = buf.method_10800(160); int customModelData = buf.method_10816();
            String pokemonProperties = buf.method_10800(1_024); String cosmetic = buf.method_10800(80);
            int quantity = buf.method_10816(); String chance = buf.method_10800(160); double weight = buf.readDouble(); boolean glint = buf.readBoolean();
            int loreCount = checkedCount(buf.method_10816(), 128); List<String> lore = new ArrayList<>(loreCount);
            for (int loreIndex = 0; loreIndex < loreCount; loreIndex++) lore.add(buf.method_10800(2_048));
            contents.add(new ModalContentEntry(name, image, displayItem, customModelData, pokemonProperties, cosmetic, quantity, chance, weight, glint, lore));
        }
        return contents;
    }

    private static void writeFeatureIds(class_9129 buf, List<String> featureIds) {
        buf.method_10804(featureIds.size());
        // Each feature id is written with a 192-character limit.
        for (String featureId : featureIds) buf.method_10788(featureId, 192);
    }

    private static List<String> readFeatureIds(class_9129 buf) {
        // At most 1,024 feature ids, the same cap cleanFeatureIds keeps.
        int count = checkedCount(buf.method_10816(), 1_024);
        List<String> featureIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) featureIds.add(buf.method_10800(192));
        return featureIds;
    }

    /**
     * Normalizes each id through TrainerNewFeatureTargets.normalizeFeatureId and drops blank
     * results and duplicates, keeping first-seen order. For example, ["a", "a", "b"] becomes ["a",
     * "b"] when normalization leaves those ids unchanged.
     */
    private static List<String> cleanFeatureIds(List<String> featureIds) {
        if (featureIds == null || featureIds.isEmpty()) return List.of();
        LinkedHashSet<String> clean = new LinkedHashSet<>();
        for (String featureId : featureIds) {
            String normalized = TrainerNewFeatureTargets.normalizeFeatureId(featureId);
            if (!normalized.isBlank()) clean.add(normalized);
            // The size check runs after adding, so the loop ends as soon as the 1,024th distinct
            // id is kept.
            if (clean.size() >= 1_024) break;
        }
        return List.copyOf(clean);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * Accepts 0..maximum inclusive. Anything else throws, so a bad count stops the decode before
     * it sizes a list or drives a loop.
     */
    private static int checkedCount(int value, int maximum) {
        if (value < 0 || value > maximum) {
            throw new IllegalStateException("Invalid boutique payload collection size " + value);
        }
        return value;
    }

    /**
     * Examples: 150 becomes 100, -5 becomes 0 and NaN becomes 0.
     */
    private static double finitePercent(double value) {
        return Double.isFinite(value) ? Math.max(0, Math.min(100, value)) : 0;
    }
    /**
     * Truncates by char count, so a 100-char value with maximum 80 keeps its first 80 chars.
     */
    private static String safe(String value, int maximum) {
        String normalized = value == null ? "" : value;
        return normalized.length() <= maximum ? normalized : normalized.substring(0, maximum);
    }
    /**
     * Keeps the first maximum elements in order; List.copyOf throws NullPointerException if any
     * kept element is null.
     */
    private static <T> List<T> bounded(List<T> values, int maximum) {
        return values == null || values.isEmpty() ? List.of()
                : List.copyOf(values.subList(0, Math.min(maximum, values.size())));
    }

    public record CategoryEntry(String id, String name, List<String> infoTooltip, String type, long nextRefreshAt,
                                double promotionPercent, long promotionEndsAt) {
        public CategoryEntry {
            // The tooltip is cut to 32 lines before each line is truncated to 2,048 characters.
            id = safe(id, 80); name = safe(name, 1_024); infoTooltip = bounded(infoTooltip, 32).stream().map(line -> safe(line, 2_048)).toList(); type = safe(type, 16);
            nextRefreshAt = Math.max(0, nextRefreshAt); promotionPercent = finitePercent(promotionPercent); promotionEndsAt = Math.max(0, promotionEndsAt);
        }
    }

    public record ArticleEntry(String id, String categoryId, String name, boolean showVisual, class_2960 image,
                               String imageLayout, int imageWidth, int imageHeight,
                               String displayItem, int customModelData, String pokemonProperties,
                               String modalType, String modalSubtitle, String variantGroup,
                               String variantLabel, int variantOrder,
                               List<ModalContentEntry> modalContents,
                               List<ModalContentEntry> purchaseGifts,
                               List<KitLinkEntry> includedKits,
                               String basePrice, String finalPrice,
                               String basePriceText, String finalPriceText, String description,
                               List<String> lore, boolean giftable, boolean canBuy,
                               String blockedReason, double promotionPercent, long promotionEndsAt,
                               long visibilityEndsAt, boolean limited,
                               int remainingStock) {
        public ArticleEntry {
            id = safe(id, 80); categoryId = safe(categoryId, 80); name = safe(name, 1_024);
            // A null image falls back to the ralrovio gift texture, so write always has an
            // identifier to send.
            image = image == null ? class_2960.method_60655("ralrovio", "textures/item/gift.png") : image;
            // Any layout other than ARTWORK, ignoring case, becomes ICON; "artwork" gives ARTWORK
            // and an empty string gives ICON.
            imageLayout = "ARTWORK".equalsIgnoreCase(safe(imageLayout, 16)) ? "ARTWORK" : "ICON";
            // Dimensions clamp to 0..8,192; a width of 10,000 becomes 8,192.
            imageWidth = Math.max(0, Math.min(8_192, imageWidth));
            imageHeight = Math.max(0, Math.min(8_192, imageHeight));
            displayItem = safe(displayItem, 160); customModelData = Math.max(0, customModelData);
            pokemonProperties = safe(pokemonProperties, 1_024);
            // Unknown or empty modal types collapse to DEFAULT; "bundle" becomes BUNDLE and "shop"
            // becomes DEFAULT.
            modalType = switch (safe(modalType, 16).toUpperCase(Locale.ROOT)) {
                case "KIT" -> "KIT";
                case "POKEMON" -> "POKEMON";
                case "BUNDLE" -> "BUNDLE";
                case "RANK" -> "RANK";
                default -> "DEFAULT";
            };
            modalSubtitle = safe(modalSubtitle, 2_048); variantGroup = safe(variantGroup, 80);
            variantLabel = safe(variantLabel, 1_024); variantOrder = Math.max(0, variantOrder);
            // Both content lists share MAX_MODAL_CONTENTS; kits are capped at 8, matching read.
            modalContents = bounded(modalContents, MAX_MODAL_CONTENTS); purchaseGifts = bounded(purchaseGifts, MAX_MODAL_CONTENTS); includedKits = bounded(includedKits, 8);
            basePrice = safe(basePrice, 80); finalPrice = safe(finalPrice, 80);
            basePriceText = safe(basePriceText, 160); finalPriceText = safe(finalPriceText, 160);
            description = safe(description, 16_384);
            lore = bounded(lore, 128).stream().map(line -> safe(line, 2_048)).toList();
            blockedReason = safe(blockedReason, 1_024); promotionPercent = finitePercent(promotionPercent); promotionEndsAt = Math.max(0, promotionEndsAt); visibilityEndsAt = Math.max(0, visibilityEndsAt);
            remainingStock = Math.max(0, remainingStock);
        }
    }

    /**
     * Kit ids allow 96 characters rather than the 80 used for other ids, matching the limit in
     * write and read.
     */
    public record KitLinkEntry(String id, String name) {
        public KitLinkEntry {
            id = safe(id, 96); name = safe(name, 1_024);
        }
    }

    public record ModalContentEntry(String name, class_2960 image, String displayItem, int customModelData,
                                    String pokemonProperties, String cosmetic, int quantity, String chance,
                                    double weight, boolean glint, List<String> lore) {
        public ModalContentEntry {
            name = safe(name, 1_024);
            // Same fallback texture as ArticleEntry when no image is given.
            image = image == null ? class_2960.method_60655("ralrovio", "textures/item/gift.png") : image;
            displayItem = safe(displayItem, 160); customModelData = Math.max(0, customModelData);
            pokemonProperties = safe(pokemonProperties, 1_024);
            cosmetic = safe(cosmetic, 80);
            // Quantity clamps to 1..999,999, so 0 or a negative quantity becomes 1.
            quantity = Math.max(1, Math.min(999_999, quantity));
            chance = safe(chance, 160);
            // Non-finite or negative weights become 0.
            weight = Double.isFinite(weight) ? Math.max(0, weight) : 0;
            lore = bounded(lore, 128).stream().map(line -> safe(line, 2_048)).toList();
        }
    }

    public record GiftTarget(String uuid, String name) {
        /**
         * uuid is kept as text of up to 40 characters and is not parsed here.
         */
        public GiftTarget { uuid = safe(uuid, 40); name = safe(name, 64); }
    }
}
