/*
 * Sends one page of a player-warp directory to the client: the view, category, sort and query,
 * paging and ownership counts, the selected warp, an optional featured warp, up to twelve listed
 * warps, sponsorship texts and a status line. Each string is capped by capped in the compact
 * constructors and is then written and read with the same length limit in the codec. WarpEntry
 * describes a single warp and is used for both the featured slot and the list. It is encoded by
 * writeEntry and decoded by readEntry in matching field order.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerWarpDirectoryPayload(
        String view,
        String category,
        String sort,
        String query,
        int page,
        int totalPages,
        int ownedCount,
        int ownedLimit,
        UUID selectedWarpId,
        WarpEntry featured,
        List<WarpEntry> entries,
        boolean sponsorshipEnabled,
        String sponsorTitle,
        String sponsorButton,
        String sponsorConfirmation,
        String sponsorPay,
        String status,
        boolean statusError
) implements class_8710 {

    /**
     * Replaces a null selectedWarpId, WarpEntry id or ownerId, so the codec always has a UUID to
     * write.
     */
    public static final UUID NO_WARP = new UUID(0L, 0L);
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_warp_directory");
    public static final class_8710.class_9154<PlayerWarpDirectoryPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PlayerWarpDirectoryPayload> CODEC = class_9139.method_56438((packet, buf) -> {
        buf.method_10788(packet.view, 24);
        buf.method_10788(packet.category, 32);
        buf.method_10788(packet.sort, 32);
        buf.method_10788(packet.query, 128);
        buf.method_10804(packet.page);
        buf.method_10804(packet.totalPages);
        buf.method_10804(packet.ownedCount);
        buf.method_10804(packet.ownedLimit);
        buf.method_10797(packet.selectedWarpId);
        // The featured warp is optional. A boolean presence flag comes first, and the reader
        // checks that flag before calling readEntry.
        buf.method_52964(packet.featured != null);
        if (packet.featured != null) {
            writeEntry(buf, packet.featured);
        }
        buf.method_10804(packet.entries.size());
        for (WarpEntry entry : packet.entries) {
            writeEntry(buf, entry);
        }
        buf.method_52964(packet.sponsorshipEnabled);
        buf.method_10788(packet.sponsorTitle, 96);
        buf.method_10788(packet.sponsorButton, 128);
        buf.method_10788(packet.sponsorConfirmation, 320);
        buf.method_10788(packet.sponsorPay, 96);
        buf.method_10788(packet.status, 256);
        buf.method_52964(packet.statusError);
    }, buf -> {
        String view = buf.method_10800(24);
        String category = buf.method_10800(32);
        String sort = buf.method_10800(32);
        String query = buf.method_10800(128);
        int page = buf.method_10816();
        int totalPages = buf.method_10816();
        int ownedCount = buf.method_10816();
        int ownedLimit = buf.method_10816();
        UUID selectedWarpId = buf.method_10790();
        WarpEntry featured = buf.readBoolean() ? readEntry(buf) : null;
        // On read the list must hold 0 to 12 entries. Any other count throws before the list is
        // allocated, which fails the whole decode.
        int count = buf.method_10816();
        if (count < 0 || count > 12) {
            throw new IllegalArgumentException("Invalid player warp entry count: " + count);
        }
        List<WarpEntry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            entries.add(readEntry(buf));
        }
        // The sponsorship fields, status and statusError are read inline as constructor arguments.
        // Java evaluates them left to right, which matches the encoder's order.
        return new PlayerWarpDirectoryPayload(
                view,
                category,
                sort,
                query,
                page,
                totalPages,
                ownedCount,
                ownedLimit,
                selectedWarpId,
                featured,
                entries,
                buf.readBoolean(),
                buf.method_10800(96),
                buf.method_10800(128),
                buf.method_10800(320),
                buf.method_10800(96),
                buf.method_10800(256),
                buf.readBoolean()
        );
    });

    /**
     * A blank or null view, category or sort falls back to browse, all or popular. query is only
     * guarded against null, so a whitespace-only query is kept. page is clamped to at least 0 and
     * totalPages to at least 1, so totalPages 0 becomes 1. featured is left as given, including
     * null.
     */
    public PlayerWarpDirectoryPayload {
        view = capped(view == null || view.isBlank() ? "browse" : view, 24);
        category = capped(category == null || category.isBlank() ? "all" : category, 32);
        sort = capped(sort == null || sort.isBlank() ? "popular" : sort, 32);
        query = capped(query == null ? "" : query, 128);
        page = Math.max(0, page);
        totalPages = Math.max(1, totalPages);
        ownedCount = Math.max(0, ownedCount);
        ownedLimit = Math.max(0, ownedLimit);
        selectedWarpId = selectedWarpId == null ? NO_WARP : selectedWarpId;
        entries = List.copyOf(entries == null ? List.of() : entries);
        sponsorTitle = capped(sponsorTitle == null ? "" : sponsorTitle, 96);
        sponsorButton = capped(sponsorButton == null ? "" : sponsorButton, 128);
        sponsorConfirmation = capped(sponsorConfirmation == null ? "" : sponsorConfirmation, 320);
        sponsorPay = capped(sponsorPay == null ? "" : sponsorPay, 96);
        status = capped(status == null ? "" : status, 256);
    }

    /**
     * Writes the fields in the exact order readEntry consumes them, ending with the cover bytes.
     * Each string limit here repeats the cap used in WarpEntry's constructor.
     */
    private static void writeEntry(class_9129 buf, WarpEntry entry) {
        buf.method_10797(entry.id);
        buf.method_10788(entry.name, 64);
        buf.method_10797(entry.ownerId);
        buf.method_10788(entry.ownerName, 32);
        buf.method_10788(entry.description, 320);
        buf.method_10788(entry.category, 32);
        buf.method_10788(entry.serverName, 64);
        buf.method_10788(entry.worldName, 128);
        buf.method_52974(entry.createdAt);
        buf.method_52974(entry.updatedAt);
        buf.method_52974(entry.visits);
        buf.method_10804(entry.favoriteCount);
        buf.method_52964(entry.favorited);
        buf.method_52974(entry.sponsoredUntil);
        buf.method_52964(entry.owner);
        buf.method_52964(entry.published);
        buf.method_52974(entry.coverRevision);
        buf.method_10813(entry.cover);
    }

    /**
     * Arguments are evaluated left to right, so they follow writeEntry's order. The cover read is
     * bounded by 28 * 1024, the same size the WarpEntry constructor accepts.
     */
    private static WarpEntry readEntry(class_9129 buf) {
        return new WarpEntry(
                buf.method_10790(),
                buf.method_10800(64),
                buf.method_10790(),
                buf.method_10800(32),
                buf.method_10800(320),
                buf.method_10800(32),
                buf.method_10800(64),
                buf.method_10800(128),
                buf.readLong(),
                buf.readLong(),
                buf.readLong(),
                buf.method_10816(),
                buf.readBoolean(),
                buf.readLong(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readLong(),
                buf.method_10803(28 * 1024)
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Keeps only the first maximum characters. For example, a 40-character category with maximum
     * 32 keeps characters 0 to 31. A null value yields an empty string, although every caller
     * replaces null before calling.
     */
    private static String capped(String value, int maximum) {
        return value != null && value.length() > maximum ? value.substring(0, maximum) : (value == null ? "" : value);
    }

    public record WarpEntry(
            UUID id,
            String name,
            UUID ownerId,
            String ownerName,
            String description,
            String category,
            String serverName,
            String worldName,
            long createdAt,
            long updatedAt,
            long visits,
            int favoriteCount,
            boolean favorited,
            long sponsoredUntil,
            boolean owner,
            boolean published,
            long coverRevision,
            byte[] cover
    ) {
        public WarpEntry {
            id = id == null ? NO_WARP : id;
            name = capped(name == null ? "" : name, 64);
            ownerId = ownerId == null ? NO_WARP : ownerId;
            ownerName = capped(ownerName == null ? "" : ownerName, 32);
            description = capped(description == null ? "" : description, 320);
            // Unlike the other strings, a null category becomes other rather than empty. A blank
            // category is kept as it is.
            category = capped(category == null ? "other" : category, 32);
            serverName = capped(serverName == null ? "" : serverName, 64);
            worldName = capped(worldName == null ? "" : worldName, 128);
            createdAt = Math.max(0L, createdAt);
            updatedAt = Math.max(0L, updatedAt);
            visits = Math.max(0L, visits);
            favoriteCount = Math.max(0, favoriteCount);
            sponsoredUntil = Math.max(0L, sponsoredUntil);
            coverRevision = Math.max(0L, coverRevision);
            // A null cover, or one longer than 28 * 1024 bytes, becomes an empty array rather than
            // being cut short. Otherwise a copy is stored, so later changes to the caller's array
            // do not reach the record.
            cover = cover == null || cover.length > 28 * 1024 ? new byte[0] : cover.clone();
        }

        /**
         * Returns a fresh copy on each call, so callers cannot change the stored bytes.
         */
        @Override
        public byte[] cover() {
            return cover.clone();
        }
    }
}
