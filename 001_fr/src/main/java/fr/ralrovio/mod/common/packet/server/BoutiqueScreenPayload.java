/*
 * Carries a shop screen snapshot from server to client as one record: balance and currency
 * strings, promotion data, categories, articles with their modal contents, purchase gifts and kit
 * links, gift recipients, text labels and unread feature ids. Every canonical constructor,
 * top-level and nested, clamps numbers, turns null strings into empty ones, truncates strings and
 * copies lists into bounded unmodifiable lists. This means a server-built instance and a decoded
 * one obey the same caps. CODEC ties write and read together, and the two must visit fields in
 * exactly the same order with the same string caps, because the buffer holds no field names. read
 * rejects any collection count above its cap before allocating, and those caps equal the ones the
 * constructors apply, so counts written from a constructed payload never exceed what read accepts.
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
     * Public category id; at 13 characters it fits within the 80-character cap applied to
     * selectedCategory and to category ids.
     */
    public static final String COSMETIC_GIFT_CATEGORY = "cosmetic_gift";
    /**
     * These caps are shared by the constructors, which truncate lists to them, and by read, which
     * throws on a larger count. Changing one side alone would let write send counts that read
     * refuses.
     */
    private static final int MAX_CATEGORIES = 100;
    private static final int MAX_ARTICLES = 1000;
    private static final int MAX_MODAL_CONTENTS = 64;
    private static final int MAX_TARGETS = 1000;
    private static final int MAX_LABELS = 128;

    /**
     * ID wraps PACKET_ID and is what method_56479 returns for every instance.
     */
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("boutique_screen");
    public static final class_8710.class_9154<BoutiqueScreenPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * CODEC pairs the write and read method references. A field added to one must be added at the
     * same position in the other.
     */
    public static final class_9139<class_9129, BoutiqueScreenPayload> CODEC =
            class_9139.method_56438(BoutiqueScreenPayload::write, BoutiqueScreenPayload::read);

    /**
     * Normalizes every component before the record is stored. Times and ids are clamped to zero or
     * above, null strings become "", and strings are cut to the same caps write uses. For example,
     * requestId -7 becomes 0, a promotion percent of 150 becomes 100, and a null balance becomes
     * "".
     */
    public BoutiqueScreenPayload {
        requestId = Math.max(0L, requestId);
        serverTime = Math.max(0L, serverTime);
        selectedCategory = safe(selectedCategory, 80);
        balance = safe(balance, 80);
        balanceText = safe(balanceText, 160);
        currencySymbol = safe(currencySymbol, 32);
        creditPurchaseUrl = safe(creditPurchaseUrl, 2_048);
        bannerUrl = safe(bannerUrl, 2_048);
        globalPromotionCode = safe(globalPromotionCode, 80);
        globalPromotionPercent = finitePercent(globalPromotionPercent);
        globalPromotionEndsAt = Math.max(0L, globalPromotionEndsAt);
        categories = bounded(categories, MAX_CATEGORIES);
        articles = bounded(articles, MAX_ARTICLES);
        giftTargets = bounded(giftTargets, MAX_TARGETS);
        // Labels are collected in a LinkedHashMap so the first 128 usable entries, in the source
        // map's iteration order, are kept. Null or blank keys are skipped and do not count toward
        // the cap. Keys are cut to 80 characters, so two long keys sharing their first 80
        // characters collapse into one entry and the later value wins.
        LinkedHashMap<String, String> normalizedLabels = new LinkedHashMap<>();
        if (labels != null) {
            labels.forEach((key, value) -> {
                if (normalizedLabels.size() >= MAX_LABELS || key == null || key.isBlank()) {
                    return;
                }
                normalizedLabels.put(safe(key, 80), safe(value, 2_048));
            });
        }
        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified. The order
        // the labels were collected in is therefore not carried into write, though lookups by key
        // are unaffected.
        labels = Map.copyOf(normalizedLabels);
        // Feature ids are normalized, deduplicated and capped at 1,024 by cleanFeatureIds.
        unreadFeatures = cleanFeatureIds(unreadFeatures);
    }

    /**
     * Serializes in a fixed order: the scalar header first, then each list as a count followed by
     * its elements, with nested lists written as a count plus their lines. Each string cap here
     * equals the constructor's truncation length for that field, so the values held by the record
     * are already within bounds when written.
     */
    private static void write(BoutiqueScreenPayload payload, class_9129 buf) {
        buf.method_52974(payload.requestId);
        buf.method_52974(payload.serverTime);
        buf.method_10788(payload.selectedCategory, 80);
        buf.method_10788(payload.balance, 80);
        buf.method_10788(payload.balanceText, 160);
        buf.method_10788(payload.currencySymbol, 32);
        buf.method_10788(payload.creditPurchaseUrl, 2_048);
        buf.method_10788(payload.bannerUrl, 2_048);
        buf.method_10788(payload.globalPromotionCode, 80);
        buf.method_52940(payload.globalPromotionPercent);
        buf.method_52974(payload.globalPromotionEndsAt);
        // Every collection is preceded by its size so read knows how many elements to loop over
        // and can check that size against its cap first.
        buf.method_10804(payload.categories.size());
        for (CategoryEntry category : payload.categories) {
            buf.method_10788(category.id, 80);
            buf.method_10788(category.name, 1_024);
            buf.method_10804(category.infoTooltip.size());
            for (String line : category.infoTooltip) {
                buf.method_10788(line, 2_048);
            }
            buf.method_10788(category.type, 16);
            buf.method_52974(category.nextRefreshAt);
            buf.method_52940(category.promotionPercent);
            buf.method_52974(category.promotionEndsAt);
        }
        buf.method_10804(payload.articles.size());
        for (ArticleEntry article : payload.articles) {
            buf.method_10788(article.id, 80);
            buf.method_10788(article.categoryId, 80);
            buf.method_10788(article.name, 1_024);
            buf.method_52964(article.showVisual);
            buf.method_10812(article.image);
            buf.method_10788(article.imageLayout, 16);
            buf.method_10804(article.imageWidth);
            buf.method_10804(article.imageHeight);
            buf.method_10788(article.displayItem, 160);
            buf.method_10804(article.customModelData);
            buf.method_10788(article.pokemonProperties, 1_024);
            buf.method_10788(article.modalType, 16);
            buf.method_10788(article.modalSubtitle, 2_048);
            buf.method_10788(article.variantGroup, 80);
            buf.method_10788(article.variantLabel, 1_024);
            buf.method_10804(article.variantOrder);
            buf.method_10804(article.modalContents.size());
            // modalContents and purchaseGifts share one element layout. A change to this loop must
            // be repeated in the purchaseGifts loop below and in both matching loops in read.
            for (ModalContentEntry content : article.modalContents) {
                buf.method_10788(content.name, 1_024);
                buf.method_10812(content.image);
                buf.method_10788(content.displayItem, 160);
                buf.method_10804(content.customModelData);
                buf.method_10788(content.pokemonProperties, 1_024);
                buf.method_10804(content.quantity);
                buf.method_10788(content.chance, 160);
                buf.method_52940(content.weight);
                buf.method_52964(content.glint);
                buf.method_10804(content.lore.size());
                for (String line : content.lore) {
                    buf.method_10788(line, 2_048);
                }
            }
            buf.method_10804(article.purchaseGifts.size());
            for (ModalContentEntry content : article.purchaseGifts) {
                buf.method_10788(content.name, 1_024);
                buf.method_10812(content.image);
                buf.method_10788(content.displayItem, 160);
                buf.method_10804(content.customModelData);
                buf.method_10788(content.pokemonProperties, 1_024);
                buf.method_10804(content.quantity);
                buf.method_10788(content.chance, 160);
                buf.method_52940(content.weight);
                buf.method_52964(content.glint);
                buf.method_10804(content.lore.size());
                for (String line : content.lore) {
                    buf.method_10788(line, 2_048);
                }
            }
            buf.method_10804(article.includedKits.size());
            for (KitLinkEntry kit : article.includedKits) {
                buf.method_10788(kit.id, 96);
                buf.method_10788(kit.name, 1_024);
            }
            buf.method_10788(article.basePrice, 80);
            buf.method_10788(article.finalPrice, 80);
            buf.method_10788(article.basePriceText, 160);
            buf.method_10788(article.finalPriceText, 160);
            buf.method_10788(article.description, 16_384);
            buf.method_10804(article.lore.size());
            for (String line : article.lore) {
                buf.method_10788(line, 2_048);
            }
            buf.method_52964(article.giftable);
            buf.method_52964(article.canBuy);
            buf.method_10788(article.blockedReason, 1_024);
            buf.method_52940(article.promotionPercent);
            buf.method_52974(article.promotionEndsAt);
            buf.method_52974(article.visibilityEndsAt);
            buf.method_52964(article.limited);
            // Stock goes out as a non-negative count; ArticleEntry's constructor already clamps it
            // the same way.
            buf.method_10804(Math.max(0, article.remainingStock));
        }
        buf.method_10804(payload.giftTargets.size());
        for (GiftTarget target : payload.giftTargets) {
            buf.method_10788(target.uuid, 40);
            buf.method_10788(target.name, 64);
        }
        buf.method_10804(payload.labels.size());
        // Labels are written in the map's own iteration order. read puts them back into a
        // LinkedHashMap, so only the key-value pairs matter, not their order.
        payload.labels.forEach((key, value) -> {
            buf.method_10788(key, 80);
            buf.method_10788(value, 2_048);
        });
        // Feature ids are the last field on the wire, so readFeatureIds must likewise be the last
        // read.
        writeFeatureIds(buf, payload.unreadFeatures);
    }

    /**
     * Decodes in exactly the order write produced and passes everything to the canonical
     * constructors, so decoded values are normalized a second time. For example, a negative
     * imageWidth read from the buffer becomes 0. A count outside its cap throws
     * IllegalStateException from checkedCount. Each string cap matches the one write used.
     */
    private static BoutiqueScreenPayload read(class_9129 buf) {
        long requestId = buf.readLong();
        long serverTime = buf.readLong();
        String selectedCategory = buf.method_10800(80);
        String balance = buf.method_10800(80);
        String balanceText = buf.method_10800(160);
        String currencySymbol = buf.method_10800(32);
        String creditPurchaseUrl = buf.method_10800(2_048);
        String bannerUrl = buf.method_10800(2_048);
        String promotionCode = buf.method_10800(80);
        double promotionPercent = buf.readDouble();
        long promotionEndsAt = buf.readLong();
        // The count is validated before it sizes the ArrayList, so a negative or oversized count
        // throws instead of triggering a large allocation.
        int categoryCount = checkedCount(buf.method_10816(), MAX_CATEGORIES);
        List<CategoryEntry> categories = new ArrayList<>(categoryCount);
        for (int index = 0; index < categoryCount; index++) {
            String id = buf.method_10800(80);
            String name = buf.method_10800(1_024);
            // The 32-line tooltip cap matches CategoryEntry's bounded(infoTooltip, 32).
            int tooltipLineCount = checkedCount(buf.method_10816(), 32);
            List<String> infoTooltip = new ArrayList<>(tooltipLineCount);
            for (int line = 0; line < tooltipLineCount; line++) {
                infoTooltip.add(buf.method_10800(2_048));
            }
            // The last four arguments read straight from the buffer. Java evaluates arguments left
            // to right, which yields type, nextRefreshAt, promotionPercent and promotionEndsAt,
            // the order write emitted them after the tooltip lines. Reordering these arguments
            // would misread the stream.
            categories.add(new CategoryEntry(
                    id,
                    name,
                    infoTooltip,
                    buf.method_10800(16),
                    buf.readLong(),
                    buf.readDouble(),
                    buf.readLong()));
        }
        int articleCount = checkedCount(buf.method_10816(), MAX_ARTICLES);
        List<ArticleEntry> articles = new ArrayList<>(articleCount);
        for (int index = 0; index < articleCount; index++) {
            String id = buf.method_10800(80);
            String categoryId = buf.method_10800(80);
            String name = buf.method_10800(1_024);
            boolean showVisual = buf.readBoolean();
            class_2960 image = buf.method_10810();
            String imageLayout = buf.method_10800(16);
            int imageWidth = buf.method_10816();
            int imageHeight = buf.method_10816();
            String displayItem = buf.method_10800(160);
            int customModelData = buf.method_10816();
            String pokemonProperties = buf.method_10800(1_024);
            String modalType = buf.method_10800(16);
            String modalSubtitle = buf.method_10800(2_048);
            String variantGroup = buf.method_10800(80);
            String variantLabel = buf.method_10800(1_024);
            int variantOrder = buf.method_10816();
            // Modal contents and purchase gifts are capped at MAX_MODAL_CONTENTS, and their lore
            // at 128 lines, matching the ArticleEntry and ModalContentEntry constructors.
            int modalContentCount = checkedCount(buf.method_10816(), MAX_MODAL_CONTENTS);
            List<ModalContentEntry> modalContents = new ArrayList<>(modalContentCount);
            for (int contentIndex = 0; contentIndex < modalContentCount; contentIndex++) {
                String contentName = buf.method_10800(1_024);
                class_2960 contentImage = buf.method_10810();
                String contentDisplayItem = buf.method_10800(160);
                int contentCustomModelData = buf.method_10816();
                String contentPokemonProperties = buf.method_10800(1_024);
                int contentQuantity = buf.method_10816();
                String contentChance = buf.method_10800(160);
                double contentWeight = buf.readDouble();
                boolean contentGlint = buf.readBoolean();
                int contentLoreCount = checkedCount(buf.method_10816(), 128);
                List<String> contentLore = new ArrayList<>(contentLoreCount);
                for (int loreIndex = 0; loreIndex < contentLoreCount; loreIndex++) {
                    contentLore.add(buf.method_10800(2_048));
                }
                modalContents.add(new ModalContentEntry(contentName, contentImage, contentDisplayItem,
                        contentCustomModelData, contentPokemonProperties, contentQuantity, contentChance,
                        contentWeight, contentGlint, contentLore));
            }
            // This loop decodes the same element layout as the modal contents loop above, in the
            // same field order.
            int purchaseGiftCount = checkedCount(buf.method_10816(), MAX_MODAL_CONTENTS);
            List<ModalContentEntry> purchaseGifts = new ArrayList<>(purchaseGiftCount);
            for (int giftIndex = 0; giftIndex < purchaseGiftCount; giftIndex++) {
                String giftName = buf.method_10800(1_024);
                class_2960 giftImage = buf.method_10810();
                String giftDisplayItem = buf.method_10800(160);
                int giftCustomModelData = buf.method_10816();
                String giftPokemonProperties = buf.method_10800(1_024);
                int giftQuantity = buf.method_10816();
                String giftChance = buf.method_10800(160);
                double giftWeight = buf.readDouble();
                boolean giftGlint = buf.readBoolean();
                int giftLoreCount = checkedCount(buf.method_10816(), 128);
                List<String> giftLore = new ArrayList<>(giftLoreCount);
                for (int loreIndex = 0; loreIndex < giftLoreCount; loreIndex++) {
                    giftLore.add(buf.method_10800(2_048));
                }
                purchaseGifts.add(new ModalContentEntry(giftName, giftImage, giftDisplayItem,
                        giftCustomModelData, giftPokemonProperties, giftQuantity, giftChance, giftWeight,
                        giftGlint, giftLore));
            }
            // The cap of 8 kits matches bounded(includedKits, 8) in ArticleEntry.
            int includedKitCount = checkedCount(buf.method_10816(), 8);
            List<KitLinkEntry> includedKits = new ArrayList<>(includedKitCount);
            for (int kitIndex = 0; kitIndex < includedKitCount; kitIndex++) {
                includedKits.add(new KitLinkEntry(buf.method_10800(96), buf.method_10800(1_024)));
            }
            String basePrice = buf.method_10800(80);
            String finalPrice = buf.method_10800(80);
            String basePriceText = buf.method_10800(160);
            String finalPriceText = buf.method_10800(160);
            String description = buf.method_10800(16_384);
            int loreCount = checkedCount(buf.method_10816(), 128);
            List<String> lore = new ArrayList<>(loreCount);
            for (int loreIndex = 0; loreIndex < loreCount; loreIndex++) {
                lore.add(buf.method_10800(2_048));
            }
            // The eight trailing arguments are decoded inline in write order: giftable, canBuy,
            // blockedReason, promotionPercent, promotionEndsAt, visibilityEndsAt, limited,
            // remainingStock.
            articles.add(new ArticleEntry(
                    id,
                    categoryId,
                    name,
                    showVisual,
                    image,
                    imageLayout,
                    imageWidth,
                    imageHeight,
                    displayItem,
                    customModelData,
                    pokemonProperties,
                    modalType,
                    modalSubtitle,
                    variantGroup,
                    variantLabel,
                    variantOrder,
                    modalContents,
                    purchaseGifts,
                    includedKits,
                    basePrice,
                    finalPrice,
                    basePriceText,
                    finalPriceText,
                    description,
                    lore,
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10800(1_024),
                    buf.readDouble(),
                    buf.readLong(),
                    buf.readLong(),
                    buf.readBoolean(),
                    buf.method_10816()));
        }
        // Gift targets are read as pairs of a 40-character uuid string and a 64-character name.
        int targetCount = checkedCount(buf.method_10816(), MAX_TARGETS);
        List<GiftTarget> targets = new ArrayList<>(targetCount);
        for (int index = 0; index < targetCount; index++) {
            targets.add(new GiftTarget(buf.method_10800(40), buf.method_10800(64)));
        }
        // If the stream carries the same key twice, the later put overwrites the earlier one,
        // leaving fewer labels than labelCount.
        int labelCount = checkedCount(buf.method_10816(), MAX_LABELS);
        Map<String, String> labels = new LinkedHashMap<>();
        for (int index = 0; index < labelCount; index++) {
            labels.put(buf.method_10800(80), buf.method_10800(2_048));
        }
        List<String> unreadFeatures = readFeatureIds(buf);
        return new BoutiqueScreenPayload(requestId, serverTime, selectedCategory, balance, balanceText,
                currencySymbol, creditPurchaseUrl, bannerUrl, promotionCode, promotionPercent, promotionEndsAt,
                categories, articles, targets, labels, unreadFeatures);
    }

    /**
     * Writes the count and then each id with a 192-character cap. readFeatureIds reads them back
     * with the same cap.
     */
    private static void writeFeatureIds(class_9129 buf, List<String> featureIds) {
        buf.method_10804(featureIds.size());
        for (String featureId : featureIds) {
            buf.method_10788(featureId, 192);
        }
    }

    /**
     * The 1,024 cap equals the limit at which cleanFeatureIds stops collecting.
     */
    private static List<String> readFeatureIds(class_9129 buf) {
        int count = checkedCount(buf.method_10816(), 1_024);
        List<String> featureIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            featureIds.add(buf.method_10800(192));
        }
        return featureIds;
    }

    /**
     * Each id goes through TrainerNewFeatureTargets.normalizeFeatureId, and blank results are
     * dropped. The LinkedHashSet keeps only the first position of ids that normalize to the same
     * value. The size check runs after each add, so the result never exceeds 1,024 entries. A null
     * or empty input list yields an empty immutable list.
     */
    private static List<String> cleanFeatureIds(List<String> featureIds) {
        if (featureIds == null || featureIds.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<String> clean = new LinkedHashSet<>();
        for (String featureId : featureIds) {
            String normalized = TrainerNewFeatureTargets.normalizeFeatureId(featureId);
            if (!normalized.isBlank()) {
                clean.add(normalized);
            }
            if (clean.size() >= 1_024) {
                break;
            }
        }
        return List.copyOf(clean);
    }

    /**
     * Every instance reports the same ID, which is built from PACKET_ID.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One shop category. The constructor caps tooltip lines at 32 and each line at 2,048
     * characters, cuts type to 16 characters, keeps times at zero or above, and clamps the
     * promotion percent through finitePercent.
     */
    public record CategoryEntry(
            String id,
            String name,
            List<String> infoTooltip,
            String type,
            long nextRefreshAt,
            double promotionPercent,
            long promotionEndsAt
    ) {
        public CategoryEntry {
            id = safe(id, 80);
            name = safe(name, 1_024);
            infoTooltip = bounded(infoTooltip, 32).stream()
                    .map(line -> safe(line, 2_048))
                    .toList();
            type = safe(type, 16);
            nextRefreshAt = Math.max(0L, nextRefreshAt);
            promotionPercent = finitePercent(promotionPercent);
            promotionEndsAt = Math.max(0L, promotionEndsAt);
        }
    }

    /**
     * One purchasable article. All of its strings, numbers and nested lists are normalized in the
     * constructor, so write can rely on every field being non-null and within the caps read
     * accepts.
     */
    public record ArticleEntry(
            String id,
            String categoryId,
            String name,
            boolean showVisual,
            class_2960 image,
            String imageLayout,
            int imageWidth,
            int imageHeight,
            String displayItem,
            int customModelData,
            String pokemonProperties,
            String modalType,
            String modalSubtitle,
            String variantGroup,
            String variantLabel,
            int variantOrder,
            List<ModalContentEntry> modalContents,
            List<ModalContentEntry> purchaseGifts,
            List<KitLinkEntry> includedKits,
            String basePrice,
            String finalPrice,
            String basePriceText,
            String finalPriceText,
            String description,
            List<String> lore,
            boolean giftable,
            boolean canBuy,
            String blockedReason,
            double promotionPercent,
            long promotionEndsAt,
            long visibilityEndsAt,
            boolean limited,
            int remainingStock
    ) {
        public ArticleEntry {
            id = safe(id, 80);
            categoryId = safe(categoryId, 80);
            name = safe(name, 1_024);
            // A null image falls back to the gift texture identifier under the ralrovio namespace,
            // so write always has an identifier to send.
            image = image == null ? class_2960.method_60655("ralrovio", "textures/item/gift.png") : image;
            // Only two layouts survive. A case-insensitive match on "ARTWORK" gives "ARTWORK", and
            // anything else, including "", gives "ICON". For example, "artwork" becomes "ARTWORK"
            // and "banner" becomes "ICON".
            imageLayout = "ARTWORK".equalsIgnoreCase(safe(imageLayout, 16)) ? "ARTWORK" : "ICON";
            // Dimensions are clamped to 0 through 8,192: a width of 10,000 becomes 8,192 and -3
            // becomes 0.
            imageWidth = Math.max(0, Math.min(8_192, imageWidth));
            imageHeight = Math.max(0, Math.min(8_192, imageHeight));
            displayItem = safe(displayItem, 160);
            customModelData = Math.max(0, customModelData);
            pokemonProperties = safe(pokemonProperties, 1_024);
            // The type is cut to 16 characters and upper-cased with Locale.ROOT, so matching does
            // not depend on the default locale. For example, "kit" becomes "KIT", "crate" becomes
            // "DEFAULT", and null becomes "" and then "DEFAULT".
            modalType = switch (safe(modalType, 16).toUpperCase(Locale.ROOT)) {
                case "POKEMON", "KIT", "RANK" -> safe(modalType, 16).toUpperCase(Locale.ROOT);
                default -> "DEFAULT";
            };
            modalSubtitle = safe(modalSubtitle, 2_048);
            variantGroup = safe(variantGroup, 80);
            variantLabel = safe(variantLabel, 1_024);
            variantOrder = Math.max(0, variantOrder);
            modalContents = bounded(modalContents, MAX_MODAL_CONTENTS);
            purchaseGifts = bounded(purchaseGifts, MAX_MODAL_CONTENTS);
            includedKits = bounded(includedKits, 8);
            basePrice = safe(basePrice, 80);
            finalPrice = safe(finalPrice, 80);
            basePriceText = safe(basePriceText, 160);
            finalPriceText = safe(finalPriceText, 160);
            description = safe(description, 16_384);
            // Lore is bounded to 128 lines first, then each line is cut to 2,048 characters.
            // Stream.toList returns an unmodifiable list.
            lore = bounded(lore, 128).stream()
                    .map(line -> safe(line, 2_048))
                    .toList();
            blockedReason = safe(blockedReason, 1_024);
            promotionPercent = finitePercent(promotionPercent);
            promotionEndsAt = Math.max(0L, promotionEndsAt);
            visibilityEndsAt = Math.max(0L, visibilityEndsAt);
            remainingStock = Math.max(0, remainingStock);
        }
    }

    /**
     * One entry shown in an article's modal or given as a purchase gift. Both uses share this
     * record and the same wire layout.
     */
    public record ModalContentEntry(
            String name,
            class_2960 image,
            String displayItem,
            int customModelData,
            String pokemonProperties,
            int quantity,
            String chance,
            double weight,
            boolean glint,
            List<String> lore
    ) {
        public ModalContentEntry {
            name = safe(name, 1_024);
            image = image == null ? class_2960.method_60655("ralrovio", "textures/item/gift.png") : image;
            displayItem = safe(displayItem, 160);
            customModelData = Math.max(0, customModelData);
            pokemonProperties = safe(pokemonProperties, 1_024);
            // Quantity is clamped to 1 through 999,999, so 0 becomes 1 and 2,000,000 becomes
            // 999,999.
            quantity = Math.max(1, Math.min(999_999, quantity));
            chance = safe(chance, 160);
            // A NaN or infinite weight becomes 0, a negative one such as -2.5 becomes 0, and 3.0
            // is kept.
            weight = Double.isFinite(weight) ? Math.max(0D, weight) : 0D;
            lore = bounded(lore, 128).stream()
                    .map(line -> safe(line, 2_048))
                    .toList();
        }
    }

    /**
     * The 96- and 1,024-character caps match the ones write and read use for kit links.
     */
    public record KitLinkEntry(String id, String name) {
        public KitLinkEntry {
            id = safe(id, 96);
            name = safe(name, 1_024);
        }
    }

    /**
     * The uuid is kept as a string capped at 40 characters and the name at 64, matching the wire
     * caps.
     */
    public record GiftTarget(String uuid, String name) {
        public GiftTarget {
            uuid = safe(uuid, 40);
            name = safe(name, 64);
        }
    }

    /**
     * Guards every decoded collection size. A negative value or one above the maximum aborts
     * decoding with IllegalStateException rather than building a partial payload.
     */
    private static int checkedCount(int value, int maximum) {
        if (value < 0 || value > maximum) {
            throw new IllegalStateException("Invalid boutique payload collection size " + value);
        }
        return value;
    }

    /**
     * Clamps to 0 through 100 and maps NaN or infinity to 0. For example, 150 becomes 100, -5
     * becomes 0, and 12.5 is kept.
     */
    private static double finitePercent(double value) {
        return Double.isFinite(value) ? Math.max(0D, Math.min(100D, value)) : 0D;
    }

    /**
     * Null becomes "" and longer strings keep their first maximum characters, so "abcdef" with a
     * maximum of 4 gives "abcd". substring counts UTF-16 units, so a surrogate pair crossing the
     * cap is split.
     */
    private static String safe(String value, int maximum) {
        String normalized = value == null ? "" : value;
        return normalized.length() <= maximum ? normalized : normalized.substring(0, maximum);
    }

    /**
     * Keeps the first maximum elements in an unmodifiable copy, so 150 categories keep the first
     * 100. List.copyOf throws NullPointerException on null elements, so lists passed to any
     * constructor must not contain nulls.
     */
    private static <T> List<T> bounded(List<T> values, int maximum) {
        if (values == null || values.isEmpty()) {
            return List.of();
        }
        return List.copyOf(values.subList(0, Math.min(maximum, values.size())));
    }
}
