/*
 * Carries the list of cosmetic entries for a player's cosmetic menu, encoded and decoded through
 * CODEC, which pairs write with read. Every payload passes through the compact constructor,
 * whether built locally or decoded. Its entries are therefore never null, never have a blank id,
 * and number at most MAX_ENTRIES. Each Entry is normalized by its own constructor before it is
 * stored. Acquisition text has no field of its own: encodeAcquisitionText packs it into
 * currencySymbol behind a marker, and Entry.acquisitionText unpacks it only for entries with no
 * offer.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerCosmeticMenuPayload(
        List<Entry> entries
) implements class_8710 {
    /**
     * Cap shared by the constructor and read: the constructor silently drops entries beyond it,
     * while read rejects a larger count with an exception.
     */
    private static final int MAX_ENTRIES = 128;

    public static final int MAX_ID_LENGTH = 96;
    public static final int MAX_SLOT_LENGTH = 32;
    public static final int MAX_DISPLAY_NAME_LENGTH = 160;
    public static final int MAX_DESCRIPTION_LENGTH = 512;
    public static final int MAX_CURRENCY_SYMBOL_LENGTH = 96;
    // Private-use prefix marking a currency symbol that carries acquisition text instead.
    private static final String ACQUISITION_TEXT_MARKER = "\uE000\uE001";
    /**
     * Leaves room for the marker, so the marker plus the text still fits under the currency symbol
     * cap that write and read use.
     */
    public static final int MAX_ACQUISITION_TEXT_LENGTH =
            MAX_CURRENCY_SYMBOL_LENGTH - ACQUISITION_TEXT_MARKER.length();

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_cosmetic_menu");
    public static final class_8710.class_9154<PlayerCosmeticMenuPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PlayerCosmeticMenuPayload> CODEC = class_9139.method_56438(
            PlayerCosmeticMenuPayload::write,
            PlayerCosmeticMenuPayload::read
    );

    /**
     * Null becomes an empty list, and null entries and entries whose normalized id is blank are
     * dropped before the cap applies. With 130 valid entries, the first 128 are kept. The result
     * is an unmodifiable copy.
     */
    public PlayerCosmeticMenuPayload {
        entries = List.copyOf(
                (entries == null ? List.<Entry>of() : entries).stream()
                        .filter(entry -> entry != null && !entry.id().isBlank())
                        .limit(MAX_ENTRIES)
                        .toList()
        );
    }

    /**
     * Writes the count, then each entry's fields in a fixed order that read must consume exactly,
     * so a change here needs the matching change in read. The string caps match the bounds the
     * Entry constructor applies, so normalized entries fit.
     */
    private static void write(final PlayerCosmeticMenuPayload payload,
                              final class_9129 buffer) {
        buffer.method_10804(payload.entries.size());
        for (final Entry entry : payload.entries) {
            buffer.method_10788(entry.id, MAX_ID_LENGTH);
            buffer.method_10788(entry.slot, MAX_SLOT_LENGTH);
            buffer.method_10788(entry.displayName, MAX_DISPLAY_NAME_LENGTH);
            buffer.method_10788(entry.description, MAX_DESCRIPTION_LENGTH);
            buffer.method_10791(entry.price);
            buffer.method_10791(entry.offerId);
            buffer.method_10788(entry.currencySymbol, MAX_CURRENCY_SYMBOL_LENGTH);
            buffer.method_52964(entry.owned);
            buffer.method_52964(entry.equipped);
            buffer.method_52964(entry.favorite);
        }
    }

    private static PlayerCosmeticMenuPayload read(final class_9129 buffer) {
        final int size = buffer.method_10816();
        // A negative or oversized count fails here, before the ArrayList is sized from it.
        if (size < 0 || size > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid player cosmetic menu entry count: " + size);
        }

        final List<Entry> entries = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            entries.add(new Entry(
                    buffer.method_10800(MAX_ID_LENGTH),
                    buffer.method_10800(MAX_SLOT_LENGTH),
                    buffer.method_10800(MAX_DISPLAY_NAME_LENGTH),
                    buffer.method_10800(MAX_DESCRIPTION_LENGTH),
                    buffer.method_10792(),
                    buffer.method_10792(),
                    buffer.method_10800(MAX_CURRENCY_SYMBOL_LENGTH),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean()
            ));
        }
        // Decoded entries pass through the constructor again, so blank ids are dropped even when
        // the count itself was valid.
        return new PlayerCosmeticMenuPayload(entries);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Truncates the text to MAX_ACQUISITION_TEXT_LENGTH, trims it and puts the marker in front.
     * Null or blank text yields an empty string with no marker, which acquisitionText reads back
     * as empty. The marker characters lie above the space character, so the later trim in Entry
     * leaves them in place.
     */
    public static String encodeAcquisitionText(final String text) {
        final String normalized = bounded(text, MAX_ACQUISITION_TEXT_LENGTH).trim();
        return normalized.isBlank() ? "" : ACQUISITION_TEXT_MARKER + normalized;
    }

    /**
     * Null becomes empty, and strings within maxLength are returned unchanged. Example: with
     * maxLength 3, "ab" followed by a surrogate pair and "c" would be cut between the pair's
     * halves, so end drops to 2 and "ab" is returned.
     */
    private static String bounded(final String value, final int maxLength) {
        final String source = value == null ? "" : value;
        if (source.length() <= maxLength) {
            return source;
        }

        int end = maxLength;
        // Avoid cutting a surrogate pair in half.
        if (end > 0
                && Character.isHighSurrogate(source.charAt(end - 1))
                && end < source.length()
                && Character.isLowSurrogate(source.charAt(end))) {
            end--;
        }
        return source.substring(0, end);
    }

    public record Entry(
            String id,
            String slot,
            String displayName,
            String description,
            long price,
            long offerId,
            String currencySymbol,
            boolean owned,
            boolean equipped,
            boolean favorite
    ) {
        /**
         * Shorter form in which the display name and description default to empty and favorite
         * defaults to false.
         */
        public Entry(final String id,
                     final String slot,
                     final long price,
                     final long offerId,
                     final String currencySymbol,
                     final boolean owned,
                     final boolean equipped) {
            this(id, slot, "", "", price, offerId, currencySymbol, owned, equipped, false);
        }

        /**
         * The id and slot are trimmed and lower-cased, the text fields are bounded and then
         * trimmed, and a negative price or offerId becomes 0.
         */
        public Entry {
            id = normalize(id, MAX_ID_LENGTH);
            slot = normalize(slot, MAX_SLOT_LENGTH);
            displayName = bounded(displayName, MAX_DISPLAY_NAME_LENGTH).trim();
            description = bounded(description, MAX_DESCRIPTION_LENGTH).trim();
            price = Math.max(0L, price);
            offerId = Math.max(0L, offerId);
            currencySymbol = bounded(currencySymbol, MAX_CURRENCY_SYMBOL_LENGTH).trim();
        }

        /**
         * An offerId of 0, which every negative value is clamped to, means the entry has no offer.
         */
        public boolean purchasable() {
            return offerId > 0L;
        }

        /**
         * Only an entry without an offer yields acquisition text. A purchasable entry returns
         * empty here even if its currency symbol starts with the marker.
         */
        public String acquisitionText() {
            return !purchasable() && currencySymbol.startsWith(ACQUISITION_TEXT_MARKER)
                    ? currencySymbol.substring(ACQUISITION_TEXT_MARKER.length())
                    : "";
        }

        private static String normalize(final String value, final int maxLength) {
            return bounded(value, maxLength).trim().toLowerCase(Locale.ROOT);
        }
    }
}
