/*
 * Carries the GTS screen state as one custom payload: the current view, paging, search text,
 * balance, duration and listing limits, price statistics, and up to sixteen listings and sixteen
 * sellable entries per page. The compact constructors of the outer record and each nested record
 * apply defaults, clamps and length cuts before anything is stored. As a result, CODEC only writes
 * values that already fit the caps its reader applies. The encoder and decoder walk the fields in
 * one fixed order. Any field added, removed or moved in one lambda must change in the other, or
 * every later field is read from the wrong bytes.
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

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Every component passes through the compact constructor below. Instances decoded from a buffer
 * therefore get the same defaults, clamps and immutable list copies as instances built directly.
 */
public record GtsScreenPayload(
        String view,
        int page,
        int totalPages,
        long totalEntries,
        String query,
        String filter,
        String sort,
        String balance,
        String currencySymbol,
        Map<String, String> displayFormats,
        String minimumPrice,
        String maximumPrice,
        int minimumDurationMinutes,
        int maximumDurationMinutes,
        int defaultDurationMinutes,
        int maximumListings,
        int activeListings,
        PriceStatistics priceStatistics,
        List<ListingEntry> listings,
        List<SellableEntry> sellables,
        boolean append,
        boolean actionComplete,
        long revision,
        boolean ownHistoryOnly,
        List<String> unreadFeatures
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("gts_screen");
    /**
     * Wraps PACKET_ID in the payload type that method_56479 returns.
     */
    public static final class_8710.class_9154<GtsScreenPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * Caps both listings and sellables. The constructor trims each list to this size and the
     * decoder clamps each incoming count to it, so the two sides agree.
     */
    public static final int MAX_PAGE_ENTRIES = 16;
    /**
     * Cap on detail lines for a listing or sellable, applied by both cleanDetails and readDetails.
     */
    public static final int MAX_DETAIL_LINES = 12;
    public static final int MAX_DISPLAY_FORMATS = 128;
    /**
     * Equal to the thirty graph days, so the graph can hold at most one point per day offset from
     * 0 to 29.
     */
    public static final int MAX_PRICE_GRAPH_POINTS = PriceStatistics.GRAPH_DAYS;

    /**
     * Each string is written and read with the same length argument. For example, query uses 80 on
     * both sides, which is also the length bounded() cuts it to in the constructor.
     */
    public static final class_9139<class_9129, GtsScreenPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10788(payload.view, 32);
                buffer.method_10804(payload.page);
                buffer.method_10804(payload.totalPages);
                buffer.method_10791(payload.totalEntries);
                buffer.method_10788(payload.query, 80);
                buffer.method_10788(payload.filter, 24);
                buffer.method_10788(payload.sort, 24);
                buffer.method_10788(payload.balance, 64);
                buffer.method_10788(payload.currencySymbol, 16);
                // Display formats sit between the currency symbol and the price range. The decoder
                // reads them at the same position.
                writeDisplayFormats(buffer, payload.displayFormats);
                buffer.method_10788(payload.minimumPrice, 48);
                buffer.method_10788(payload.maximumPrice, 48);
                buffer.method_10804(payload.minimumDurationMinutes);
                buffer.method_10804(payload.maximumDurationMinutes);
                buffer.method_10804(payload.defaultDurationMinutes);
                buffer.method_10804(payload.maximumListings);
                buffer.method_10804(payload.activeListings);
                writePriceStatistics(buffer, payload.priceStatistics);
                // The size prefix comes before the entries. Because the constructor already cut
                // the list to MAX_PAGE_ENTRIES, the written count never exceeds what the decoder
                // accepts.
                buffer.method_10804(payload.listings.size());
                for (ListingEntry listing : payload.listings) {
                    writeListing(buffer, listing);
                }
                buffer.method_10804(payload.sellables.size());
                for (SellableEntry sellable : payload.sellables) {
                    writeSellable(buffer, sellable);
                }
                buffer.method_52964(payload.append);
                buffer.method_52964(payload.actionComplete);
                buffer.method_10791(payload.revision);
                buffer.method_52964(payload.ownHistoryOnly);
                // Feature ids are the final field, so readFeatureIds must be the decoder's last
                // read.
                writeFeatureIds(buffer, payload.unreadFeatures);
            },
            buffer -> {
                // Reads come in exactly the order the encoder wrote them, starting with the view
                // string.
                String view = buffer.method_10800(32);
                int page = buffer.method_10816();
                int totalPages = buffer.method_10816();
                long totalEntries = buffer.method_10792();
                String query = buffer.method_10800(80);
                String filter = buffer.method_10800(24);
                String sort = buffer.method_10800(24);
                String balance = buffer.method_10800(64);
                String currencySymbol = buffer.method_10800(16);
                Map<String, String> displayFormats = readDisplayFormats(buffer);
                String minimumPrice = buffer.method_10800(48);
                String maximumPrice = buffer.method_10800(48);
                int minimumDuration = buffer.method_10816();
                int maximumDuration = buffer.method_10816();
                int defaultDuration = buffer.method_10816();
                int maximumListings = buffer.method_10816();
                int activeListings = buffer.method_10816();
                PriceStatistics priceStatistics = readPriceStatistics(buffer);
                // Negative counts become 0 and counts above 16 become 16. For example, a prefix of
                // 20 reads 16 entries.
                int listingCount = Math.min(MAX_PAGE_ENTRIES, Math.max(0, buffer.method_10816()));
                List<ListingEntry> listings = new ArrayList<>(listingCount);
                for (int index = 0; index < listingCount; index++) {
                    listings.add(readListing(buffer));
                }
                int sellableCount = Math.min(MAX_PAGE_ENTRIES, Math.max(0, buffer.method_10816()));
                List<SellableEntry> sellables = new ArrayList<>(sellableCount);
                for (int index = 0; index < sellableCount; index++) {
                    sellables.add(readSellable(buffer));
                }
                boolean append = buffer.readBoolean();
                boolean actionComplete = buffer.readBoolean();
                long revision = buffer.method_10792();
                boolean ownHistoryOnly = buffer.readBoolean();
                List<String> unreadFeatures = readFeatureIds(buffer);
                // Decoded values run through the compact constructor again. Defaults such as
                // "MARKET" for a blank view, and the duration clamps, therefore also apply to
                // received payloads.
                return new GtsScreenPayload(
                        view, page, totalPages, totalEntries, query, filter, sort, balance, currencySymbol,
                        displayFormats, minimumPrice, maximumPrice,
                        minimumDuration, maximumDuration, defaultDuration, maximumListings, activeListings,
                        priceStatistics, listings, sellables, append, actionComplete, revision, ownHistoryOnly, unreadFeatures
                );
            }
    );

    public GtsScreenPayload {
        // A null or blank value takes the fallback and any other value is trimmed. normalized does
        // not shorten the text.
        view = normalized(view, "MARKET");
        // Pages count from 1, and there is always at least one page even when totalEntries is 0.
        page = Math.max(1, page);
        totalPages = Math.max(1, totalPages);
        totalEntries = Math.max(0L, totalEntries);
        query = bounded(query, 80);
        filter = normalized(filter, "ALL");
        sort = normalized(sort, "ENDING");
        balance = bounded(balance, 64);
        currencySymbol = bounded(currencySymbol, 16);
        displayFormats = cleanDisplayFormats(displayFormats);
        minimumPrice = bounded(minimumPrice, 48);
        maximumPrice = bounded(maximumPrice, 48);
        // The clamps run in order. The minimum is raised to at least 1, the maximum to at least
        // the new minimum, and the default is clamped into that range. For example, min 10, max
        // 60, default 5 gives default 10; min 0, max -5 gives min 1, max 1, default 1.
        minimumDurationMinutes = Math.max(1, minimumDurationMinutes);
        maximumDurationMinutes = Math.max(minimumDurationMinutes, maximumDurationMinutes);
        defaultDurationMinutes = Math.max(minimumDurationMinutes, Math.min(maximumDurationMinutes,
                defaultDurationMinutes));
        maximumListings = Math.max(1, maximumListings);
        activeListings = Math.max(0, activeListings);
        // A missing statistics block becomes the unavailable one, so the encoder never sees null
        // here.
        priceStatistics = priceStatistics == null ? PriceStatistics.unavailable() : priceStatistics;
        // Null entries are dropped before the limit is applied, so they do not use up any of the
        // sixteen slots. The result is immutable.
        listings = List.copyOf(listings == null ? List.of()
                : listings.stream().filter(entry -> entry != null).limit(MAX_PAGE_ENTRIES).toList());
        sellables = List.copyOf(sellables == null ? List.of()
                : sellables.stream().filter(entry -> entry != null).limit(MAX_PAGE_ENTRIES).toList());
        unreadFeatures = cleanFeatureIds(unreadFeatures);
        revision = Math.max(0L, revision);
    }

    /**
     * The cleaned list holds at most 1024 ids, the same cap readFeatureIds applies on the other
     * side.
     */
    private static void writeFeatureIds(class_9129 buffer, List<String> featureIds) {
        buffer.method_10804(featureIds.size());
        for (String featureId : featureIds) {
            buffer.method_10788(featureId, 192);
        }
    }

    private static List<String> readFeatureIds(class_9129 buffer) {
        // Clamps the incoming count into 0 to 1024 before allocating the list.
        int count = Math.min(1024, Math.max(0, buffer.method_10816()));
        List<String> featureIds = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            featureIds.add(buffer.method_10800(192));
        }
        return featureIds;
    }

    /**
     * Normalizes each id through TrainerNewFeatureTargets and drops ids that come out blank. Ids
     * that normalize to the same value are kept once, at their first position, because the
     * LinkedHashSet keeps insertion order.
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
            // The check runs after each add, so the loop ends as soon as 1024 distinct ids are
            // collected.
            if (clean.size() >= 1024) {
                break;
            }
        }
        return List.copyOf(clean);
    }

    /**
     * Field order here must match the constructor argument order in readListing: eight short
     * strings, priceText, the two timestamps, three flags, the preview, then the details.
     */
    private static void writeListing(class_9129 buffer, ListingEntry entry) {
        buffer.method_10788(entry.id, 40);
        buffer.method_10788(entry.productType, 16);
        buffer.method_10788(entry.name, 96);
        buffer.method_10788(entry.sellerName, 48);
        buffer.method_10788(entry.sellerId, 40);
        buffer.method_10788(entry.buyerName, 48);
        buffer.method_10788(entry.buyerId, 40);
        buffer.method_10788(entry.price, 48);
        buffer.method_10788(entry.priceText, 512);
        buffer.method_52974(entry.expiresAt);
        buffer.method_52974(entry.createdAt);
        buffer.method_52964(entry.ownListing);
        buffer.method_52964(entry.expired);
        buffer.method_52964(entry.history);
        // The preview uses the same class_1799 codec that readListing decodes with, placed just
        // before the details.
        class_1799.field_49268.encode(buffer, entry.preview);
        writeDetails(buffer, entry.details);
    }

    /**
     * Writes the availability flag, the seven-day window, the thirty-day window, and then a
     * counted list of graph points.
     */
    private static void writePriceStatistics(class_9129 buffer, PriceStatistics statistics) {
        buffer.method_52964(statistics.available);
        writePriceStatisticsWindow(buffer, statistics.sevenDays);
        writePriceStatisticsWindow(buffer, statistics.thirtyDays);
        buffer.method_10804(statistics.graph.size());
        for (PriceGraphPoint point : statistics.graph) {
            buffer.method_10804(point.dayOffset);
            buffer.method_52940(point.average);
            buffer.method_10788(point.averagePrice, 512);
            buffer.method_10791(point.sales);
            buffer.method_10791(point.units);
        }
    }

    private static PriceStatistics readPriceStatistics(class_9129 buffer) {
        boolean available = buffer.readBoolean();
        PriceStatisticsWindow sevenDays = readPriceStatisticsWindow(buffer);
        PriceStatisticsWindow thirtyDays = readPriceStatisticsWindow(buffer);
        // At most MAX_PRICE_GRAPH_POINTS points are read, matching the limit the PriceStatistics
        // constructor places on the graph.
        int pointCount = Math.min(MAX_PRICE_GRAPH_POINTS, Math.max(0, buffer.method_10816()));
        List<PriceGraphPoint> graph = new ArrayList<>(pointCount);
        for (int index = 0; index < pointCount; index++) {
            // Java evaluates arguments left to right. The reads therefore happen in the written
            // order: day offset, average, price text, sales, units.
            graph.add(new PriceGraphPoint(buffer.method_10816(), buffer.readDouble(), buffer.method_10800(512),
                    buffer.method_10792(), buffer.method_10792()));
        }
        return new PriceStatistics(available, sevenDays, thirtyDays, graph);
    }

    private static void writePriceStatisticsWindow(class_9129 buffer, PriceStatisticsWindow window) {
        buffer.method_10788(window.minimumPrice, 512);
        buffer.method_10788(window.maximumPrice, 512);
        buffer.method_10788(window.averagePrice, 512);
        buffer.method_10791(window.sales);
        buffer.method_10791(window.units);
    }

    private static PriceStatisticsWindow readPriceStatisticsWindow(class_9129 buffer) {
        return new PriceStatisticsWindow(buffer.method_10800(512), buffer.method_10800(512), buffer.method_10800(512),
                buffer.method_10792(), buffer.method_10792());
    }

    /**
     * The map has already been cleaned by the constructor, so it holds at most MAX_DISPLAY_FORMATS
     * entries with keys of at most 96 and values of at most 1024 characters.
     */
    private static void writeDisplayFormats(class_9129 buffer, Map<String, String> formats) {
        buffer.method_10804(formats.size());
        formats.forEach((key, value) -> {
            buffer.method_10788(key, 96);
            buffer.method_10788(value, 1024);
        });
    }

    /**
     * The LinkedHashMap keeps the order entries arrive in. The constructor then passes the map
     * through cleanDisplayFormats again.
     */
    private static Map<String, String> readDisplayFormats(class_9129 buffer) {
        int entries = Math.min(MAX_DISPLAY_FORMATS, Math.max(0, buffer.method_10816()));
        Map<String, String> formats = new LinkedHashMap<>(entries);
        for (int index = 0; index < entries; index++) {
            formats.put(buffer.method_10800(96), buffer.method_10800(1024));
        }
        return formats;
    }

    /**
     * Relies on left-to-right argument evaluation so each read lines up with the write order in
     * writeListing.
     */
    private static ListingEntry readListing(class_9129 buffer) {
        return new ListingEntry(
                buffer.method_10800(40), buffer.method_10800(16), buffer.method_10800(96), buffer.method_10800(48),
                buffer.method_10800(40), buffer.method_10800(48), buffer.method_10800(40), buffer.method_10800(48),
                buffer.method_10800(512), buffer.readLong(),
                buffer.readLong(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                class_1799.field_49268.decode(buffer), readDetails(buffer)
        );
    }

    /**
     * Order must match readSellable: four strings, the preview, then the details.
     */
    private static void writeSellable(class_9129 buffer, SellableEntry entry) {
        buffer.method_10788(entry.sourceType, 16);
        buffer.method_10788(entry.sourceId, 64);
        buffer.method_10788(entry.sourceLocation, 16);
        buffer.method_10788(entry.name, 96);
        class_1799.field_49268.encode(buffer, entry.preview);
        writeDetails(buffer, entry.details);
    }

    private static SellableEntry readSellable(class_9129 buffer) {
        return new SellableEntry(
                buffer.method_10800(16), buffer.method_10800(64), buffer.method_10800(16), buffer.method_10800(96),
                class_1799.field_49268.decode(buffer), readDetails(buffer)
        );
    }

    /**
     * The list comes from cleanDetails, so it holds at most twelve lines of at most 160 characters
     * each, matching readDetails.
     */
    private static void writeDetails(class_9129 buffer, List<String> details) {
        buffer.method_10804(details.size());
        for (String detail : details) {
            buffer.method_10788(detail, 160);
        }
    }

    /**
     * Clamps the count into 0 to MAX_DETAIL_LINES, so the list never holds more than twelve lines.
     */
    private static List<String> readDetails(class_9129 buffer) {
        int count = Math.min(MAX_DETAIL_LINES, Math.max(0, buffer.method_10816()));
        List<String> details = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            details.add(buffer.method_10800(160));
        }
        return details;
    }

    /**
     * For example, "  sell " becomes "sell", while "   " or null becomes the fallback.
     */
    private static String normalized(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    /**
     * Trims before cutting, so surrounding spaces do not use up the limit. For example, bounded("
     * abcdef ", 3) gives "abc", and null gives "".
     */
    private static String bounded(String value, int maxLength) {
        String clean = value == null ? "" : value.trim();
        return clean.length() <= maxLength ? clean : clean.substring(0, maxLength);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Drops null and blank lines before applying the limit, so blanks do not count toward the
     * twelve. Each kept line is trimmed and cut to 160 characters, and the returned list is
     * unmodifiable.
     */
    private static List<String> cleanDetails(List<String> details) {
        if (details == null || details.isEmpty()) {
            return List.of();
        }
        return details.stream()
                .filter(detail -> detail != null && !detail.isBlank())
                .map(detail -> bounded(detail, 160))
                .limit(MAX_DETAIL_LINES)
                .toList();
    }

    /**
     * Keys are lowercased with Locale.ROOT, then trimmed and cut to 96 characters. Values are cut
     * to 1024 characters but not trimmed. Entries with a null or blank key or a null value are
     * skipped. Keys that collide after lowercasing, such as "Price" and "price", leave one entry
     * holding the later value. The size check runs before each put, so at most MAX_DISPLAY_FORMATS
     * keys are kept. Map.copyOf gives no defined iteration order, so the original order is lost.
     */
    private static Map<String, String> cleanDisplayFormats(Map<String, String> formats) {
        if (formats == null || formats.isEmpty()) {
            return Map.of();
        }
        LinkedHashMap<String, String> clean = new LinkedHashMap<>();
        formats.forEach((key, value) -> {
            if (clean.size() >= MAX_DISPLAY_FORMATS || key == null || key.isBlank() || value == null) {
                return;
            }
            clean.put(bounded(key.toLowerCase(Locale.ROOT), 96), boundedValue(value, 1024));
        });
        return Map.copyOf(clean);
    }

    /**
     * Unlike bounded, this keeps leading and trailing whitespace, so a value such as " $5 " is
     * stored unchanged.
     */
    private static String boundedValue(String value, int maximumLength) {
        String clean = value == null ? "" : value;
        return clean.length() <= maximumLength ? clean : clean.substring(0, maximumLength);
    }

    /**
     * One market row. The compact constructor bounds each string to the length its codec uses and
     * clamps both timestamps to be non-negative.
     */
    public record ListingEntry(
            String id,
            String productType,
            String name,
            String sellerName,
            String sellerId,
            String buyerName,
            String buyerId,
            String price,
            String priceText,
            long expiresAt,
            long createdAt,
            boolean ownListing,
            boolean expired,
            boolean history,
            class_1799 preview,
            List<String> details
    ) {
        public ListingEntry {
            id = bounded(id, 40);
            // The fallback here is lowercase "item", while SellableEntry falls back to uppercase
            // "ITEM".
            productType = normalized(productType, "item");
            name = bounded(name, 96);
            sellerName = bounded(sellerName, 48);
            sellerId = bounded(sellerId, 40);
            buyerName = bounded(buyerName, 48);
            buyerId = bounded(buyerId, 40);
            price = bounded(price, 48);
            // A null or blank priceText falls back to the already-bounded price. For example,
            // price "100" with blank priceText gives priceText "100".
            priceText = bounded(priceText == null || priceText.isBlank() ? price : priceText, 512);
            expiresAt = Math.max(0L, expiresAt);
            createdAt = Math.max(0L, createdAt);
            // A null preview becomes class_1799.field_8037; any other preview is replaced by its
            // method_7972 result.
            preview = preview == null ? class_1799.field_8037 : preview.method_7972();
            details = GtsScreenPayload.cleanDetails(details);
        }
    }

    public record SellableEntry(
            String sourceType,
            String sourceId,
            String sourceLocation,
            String name,
            class_1799 preview,
            List<String> details
    ) {
        public SellableEntry {
            sourceType = normalized(sourceType, "ITEM");
            sourceId = bounded(sourceId, 64);
            // The value is bounded first and then uppercased with Locale.ROOT. For example, " hand
            // " becomes "HAND".
            sourceLocation = bounded(sourceLocation, 16).toUpperCase(Locale.ROOT);
            name = bounded(name, 96);
            // Same preview handling as ListingEntry: field_8037 for null, otherwise the
            // method_7972 result.
            preview = preview == null ? class_1799.field_8037 : preview.method_7972();
            details = GtsScreenPayload.cleanDetails(details);
        }
    }

    /**
     * Groups the two summary windows and the per-day graph. The constructor replaces missing
     * windows with empty ones, so neither is ever null.
     */
    public record PriceStatistics(
            boolean available,
            PriceStatisticsWindow sevenDays,
            PriceStatisticsWindow thirtyDays,
            List<PriceGraphPoint> graph
    ) {
        /**
         * Read by the outer record and by PriceGraphPoint, because nested members can use the
         * enclosing record's private static fields.
         */
        private static final int GRAPH_DAYS = 30;

        public PriceStatistics {
            sevenDays = sevenDays == null ? PriceStatisticsWindow.empty() : sevenDays;
            thirtyDays = thirtyDays == null ? PriceStatisticsWindow.empty() : thirtyDays;
            // Nulls are removed before the thirty-point limit is applied, and the graph is stored
            // as an immutable list.
            graph = List.copyOf(graph == null ? List.of()
                    : graph.stream().filter(point -> point != null).limit(MAX_PRICE_GRAPH_POINTS).toList());
        }

        /**
         * The block used whenever the payload is built without statistics: the flag is false, both
         * windows are empty, and there are no points.
         */
        public static PriceStatistics unavailable() {
            return new PriceStatistics(
                    false, PriceStatisticsWindow.empty(), PriceStatisticsWindow.empty(), List.of()
            );
        }
    }

    public record PriceStatisticsWindow(
            String minimumPrice,
            String maximumPrice,
            String averagePrice,
            long sales,
            long units
    ) {
        /**
         * Price texts are cut to 512 characters without trimming, and negative counts are raised
         * to 0.
         */
        public PriceStatisticsWindow {
            minimumPrice = boundedValue(minimumPrice, 512);
            maximumPrice = boundedValue(maximumPrice, 512);
            averagePrice = boundedValue(averagePrice, 512);
            sales = Math.max(0L, sales);
            units = Math.max(0L, units);
        }

        public static PriceStatisticsWindow empty() {
            return new PriceStatisticsWindow("", "", "", 0L, 0L);
        }
    }

    public record PriceGraphPoint(
            int dayOffset,
            double average,
            String averagePrice,
            long sales,
            long units
    ) {
        public PriceGraphPoint {
            // Clamps the offset into 0 to 29. For example, 45 becomes 29 and -2 becomes 0.
            dayOffset = Math.max(0, Math.min(PriceStatistics.GRAPH_DAYS - 1, dayOffset));
            // NaN and infinite values become 0.0, and negative averages are raised to 0.0. For
            // example, -3.5 becomes 0.0.
            average = Double.isFinite(average) ? Math.max(0.0D, average) : 0.0D;
            averagePrice = boundedValue(averagePrice, 512);
            sales = Math.max(0L, sales);
            units = Math.max(0L, units);
        }
    }

}
