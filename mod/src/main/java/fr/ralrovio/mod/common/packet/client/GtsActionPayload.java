/*
 * Carries a GTS request from client to server as one record holding action and view, paging,
 * search text, filter and sort, listing and source ids, a duration, a price, extra search aliases
 * and an own-history flag. The compact constructor trims, truncates and clamps every field. It
 * runs both when callers build a payload through the static factories and when CODEC's reader
 * rebuilds one, so both sides see the same normalized values. CODEC writes the fields in
 * declaration order and reads them back in that same order, so adding or moving a field means
 * changing both lambdas together.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GtsActionPayload(String action, String view, int page, String query, String filter, String sort,
                               String listingId, String sourceType, String sourceId,
                               int durationMinutes, String price, List<String> searchAliases,
                               boolean ownHistoryOnly) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("gts_action");

    public static final class_8710.class_9154<GtsActionPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    /**
     * Upper bound on aliases, enforced twice: the constructor stops collecting at this many, and
     * the reader rejects a larger count before allocating the list.
     */
    public static final int MAX_SEARCH_ALIASES = 32;

    public static final class_9139<class_9129, GtsActionPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        // Each string limit here matches the maximum clean truncates that field to
                        // in the constructor, so a constructed payload's strings are never longer
                        // than the limits passed here.
                        buf.method_10788(value.action, 32);
                        buf.method_10788(value.view, 32);
                        buf.method_10804(value.page);
                        buf.method_10788(value.query, 80);
                        buf.method_10788(value.filter, 24);
                        buf.method_10788(value.sort, 24);
                        buf.method_10788(value.listingId, 40);
                        buf.method_10788(value.sourceType, 24);
                        buf.method_10788(value.sourceId, 64);
                        buf.method_10804(value.durationMinutes);
                        buf.method_10788(value.price, 48);
                        // The alias count precedes the aliases so the reader knows how many
                        // strings to consume; it is at most MAX_SEARCH_ALIASES because the
                        // constructor caps the list.
                        buf.method_10804(value.searchAliases.size());
                        for (String alias : value.searchAliases) buf.method_10788(alias, 96);
                        buf.method_52964(value.ownHistoryOnly);
                    },
                    buf -> {
                        String action = buf.method_10800(32);
                        String view = buf.method_10800(32);
                        int page = buf.method_10816();
                        String query = buf.method_10800(80);
                        String filter = buf.method_10800(24);
                        String sort = buf.method_10800(24);
                        String listingId = buf.method_10800(40);
                        String sourceType = buf.method_10800(24);
                        String sourceId = buf.method_10800(64);
                        int durationMinutes = buf.method_10816();
                        String price = buf.method_10800(48);
                        int aliasCount = buf.method_10816();
                        // Checked before new ArrayList so a corrupt or oversized count cannot size
                        // the list; a negative count would otherwise make the ArrayList
                        // constructor throw.
                        if (aliasCount < 0 || aliasCount > MAX_SEARCH_ALIASES) {
                            throw new IllegalArgumentException("Invalid GTS search alias count: " + aliasCount);
                        }
                        List<String> aliases = new ArrayList<>(aliasCount);
                        for (int i = 0; i < aliasCount; i++) aliases.add(buf.method_10800(96));
                        // The trailing flag is read last, matching the writer's final field;
                        // passing the values through the canonical constructor reapplies all
                        // cleaning to decoded data.
                        return new GtsActionPayload(action, view, page, query, filter, sort, listingId, sourceType, sourceId, durationMinutes, price, aliases, buf.readBoolean());
                    });

    public GtsActionPayload {
        action = clean(action, 32);
        view = clean(view, 32);
        // Clamps into 1..10000: page 0 becomes 1, and page 25000 becomes 10000.
        page = Math.max(1, Math.min(10_000, page));
        query = clean(query, 80);
        filter = clean(filter, 24);
        sort = clean(sort, 24);
        listingId = clean(listingId, 40);
        sourceType = clean(sourceType, 24);
        sourceId = clean(sourceId, 64);
        // Clamps into 0..525600, the number of minutes in 365 days; for example -5 becomes 0.
        durationMinutes = Math.max(0, Math.min(60 * 24 * 365, durationMinutes));
        price = clean(price, 48);
        // Deduplicated, order-preserving, capped alias list
        LinkedHashSet<String> cleanedAliases = new LinkedHashSet<>();
        // A null list yields an empty alias list rather than failing. Blank entries are skipped,
        // and the LinkedHashSet drops repeats while keeping first-seen order, so [" a ", "a", ""]
        // becomes ["a"].
        if (searchAliases != null) {
            for (String alias : searchAliases) {
                String cleaned = clean(alias, 96);
                if (!cleaned.isBlank()) {
                    cleanedAliases.add(cleaned);
                    // Stops once 32 distinct aliases are kept, so later entries are ignored rather
                    // than rejected.
                    if (cleanedAliases.size() >= MAX_SEARCH_ALIASES) break;
                }
            }
        }
        // List.copyOf gives an unmodifiable list, so the record's aliases cannot change after
        // construction.
        searchAliases = List.copyOf(cleanedAliases);
    }

    public static GtsActionPayload open() {
        // Default market opening: filter ALL and sort ENDING, on page 1 with an empty query.
        return open("ALL", "ENDING");
    }

    public static GtsActionPayload open(String filter, String sort) {
        return navigation("OPEN", "MARKET", 1, "", filter, sort);
    }

    public static GtsActionPayload navigation(String action, String view, int page,
                                              String query, String filter, String sort) {
        // Delegates with no aliases; through the seven-argument overload this sets ownHistoryOnly
        // to true.
        return navigation(action, view, page, query, filter, sort, List.of());
    }

    public static GtsActionPayload navigation(String action, String view, int page,
                                              String query, String filter, String sort,
                                              List<String> searchAliases) {
        // Listing, source, duration and price are left empty or zero for navigation requests.
        // ownHistoryOnly defaults to true here, unlike the eight-argument overload, which takes it
        // from the caller.
        return new GtsActionPayload(action, view, page, query, filter, sort, "", "", "", 0, "", searchAliases, true);
    }

    public static GtsActionPayload navigation(String action, String view, int page,
                                              String query, String filter, String sort,
                                              List<String> searchAliases, boolean ownHistoryOnly) {
        return new GtsActionPayload(action, view, page, query, filter, sort, "", "", "", 0, "", searchAliases, ownHistoryOnly);
    }

    /**
     * Turns null into an empty string, trims, then cuts to max characters; with max 4, "  abcdef "
     * becomes "abcd".
     */
    private static String clean(String value, int max) {
        if (value == null) return "";
        String clean = value.trim();
        return clean.length() <= max ? clean : clean.substring(0, max);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
