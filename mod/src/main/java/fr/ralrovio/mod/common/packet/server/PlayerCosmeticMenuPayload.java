/*
 * Sends a player the cosmetic menu as a list of entries, with strings and numbers normalized in
 * the record constructors. Because every string is cut to the same limit the codec uses for
 * writing, encoding never goes over a length limit. Acquisition text shares the currency-symbol
 * field and is told apart by a two-character marker: encodeAcquisitionText adds the marker, and
 * Entry.acquisitionText removes it.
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

public record PlayerCosmeticMenuPayload(List<Entry> entries) implements class_8710 {
    private static final int MAX_ENTRIES = 128;
    public static final int MAX_ID_LENGTH = 96;
    public static final int MAX_SLOT_LENGTH = 32;
    public static final int MAX_DISPLAY_NAME_LENGTH = 160;
    public static final int MAX_DESCRIPTION_LENGTH = 512;
    public static final int MAX_CURRENCY_SYMBOL_LENGTH = 96;
    private static final String ACQUISITION_TEXT_MARKER = "\uE000\uE001";
    /**
     * The marker is two chars long, so the text can be at most 96 - 2 = 94 chars, and marker plus
     * text still fits the 96-char currency field.
     */
    public static final int MAX_ACQUISITION_TEXT_LENGTH = MAX_CURRENCY_SYMBOL_LENGTH - ACQUISITION_TEXT_MARKER.length();
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_cosmetic_menu");
    public static final class_8710.class_9154<PlayerCosmeticMenuPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PlayerCosmeticMenuPayload> CODEC = class_9139.method_56438((payload, buffer) -> {
        buffer.method_10804(payload.entries.size());
        for (Entry entry : payload.entries) {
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
            buffer.method_10791(entry.availableFrom);
            buffer.method_10791(entry.availableUntil);
        }
    }, buffer -> {
        int size = buffer.method_10816();
        // The decoder bounds the count before allocating. The constructor already caps the list at
        // 128 when sending, so a valid sender never trips this check.
        if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("Invalid player cosmetic menu entry count: " + size);
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) entries.add(new Entry(
                buffer.method_10800(MAX_ID_LENGTH), buffer.method_10800(MAX_SLOT_LENGTH),
                buffer.method_10800(MAX_DISPLAY_NAME_LENGTH), buffer.method_10800(MAX_DESCRIPTION_LENGTH),
                buffer.method_10792(), buffer.method_10792(), buffer.method_10800(MAX_CURRENCY_SYMBOL_LENGTH),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.method_10792(), buffer.method_10792()));
        return new PlayerCosmeticMenuPayload(entries);
    });

    public PlayerCosmeticMenuPayload {
        // A null list becomes empty. Null entries and entries whose normalized id is blank are
        // dropped, and only the first 128 survivors are kept, so a decoded entry with a blank id
        // simply disappears.
        entries = List.copyOf((entries == null ? List.<Entry>of() : entries).stream()
                .filter(entry -> entry != null && !entry.id().isBlank()).limit(MAX_ENTRIES).toList());
    }
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /** Acquisition text travels in the currency symbol field, behind a marker. */
    public static String encodeAcquisitionText(String text) {
        // The text is trimmed after it is cut. For example, "  Shop  " becomes the marker followed
        // by "Shop", while blank or null text gives "", so acquisitionText later returns "".
        String normalized = bounded(text, MAX_ACQUISITION_TEXT_LENGTH).trim();
        return normalized.isBlank() ? "" : ACQUISITION_TEXT_MARKER + normalized;
    }

    /**
     * Null is treated as "". When a cut would land between a high and low surrogate, the end moves
     * back one char so no half pair is kept, leaving maximumLength - 1 chars.
     */
    private static String bounded(String value, int maximumLength) {
        String text = value == null ? "" : value;
        if (text.length() <= maximumLength) return text;
        int end = maximumLength;
        if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1)) && end < text.length()
                && Character.isLowSurrogate(text.charAt(end))) end--;
        return text.substring(0, end);
    }

    public record Entry(String id, String slot, String displayName, String description, long price, long offerId,
                        String currencySymbol, boolean owned, boolean equipped, boolean favorite,
                        long availableFrom, long availableUntil) {
        /**
         * Shorter form: display name and description are empty, favorite is false, and both
         * availability bounds are 0, which means not dated.
         */
        public Entry(String id, String slot, long price, long offerId, String currencySymbol, boolean owned, boolean equipped) {
            this(id, slot, "", "", price, offerId, currencySymbol, owned, equipped, false, 0L, 0L);
        }

        public Entry {
            // Ids and slots are lowercased with Locale.ROOT so the result does not depend on the
            // default locale.
            id = normalize(id, MAX_ID_LENGTH);
            slot = normalize(slot, MAX_SLOT_LENGTH);
            displayName = bounded(displayName, MAX_DISPLAY_NAME_LENGTH).trim();
            description = bounded(description, MAX_DESCRIPTION_LENGTH).trim();
            // Negative numbers are clamped to 0. Zero then stands for "no offer" in purchasable
            // and "no bound" in dated.
            price = Math.max(0L, price);
            offerId = Math.max(0L, offerId);
            // trim removes only chars up to U+0020, so the marker at the front of an encoded
            // acquisition text survives. At most 96 chars, it also passes the cut unchanged.
            currencySymbol = bounded(currencySymbol, MAX_CURRENCY_SYMBOL_LENGTH).trim();
            availableFrom = Math.max(0L, availableFrom);
            availableUntil = Math.max(0L, availableUntil);
        }

        /**
         * Either bound alone is enough. For example, availableFrom 0 with availableUntil 5 is
         * dated.
         */
        public boolean dated() { return availableFrom > 0L || availableUntil > 0L; }
        public boolean purchasable() { return offerId > 0L; }
        /**
         * Only a non-purchasable entry reads its currency field as acquisition text. For a
         * purchasable entry, the field is a real currency symbol and this returns "".
         */
        public String acquisitionText() {
            return !purchasable() && currencySymbol.startsWith(ACQUISITION_TEXT_MARKER)
                ? currencySymbol.substring(ACQUISITION_TEXT_MARKER.length()) : "";
        }

        private static String normalize(String value, int maximumLength) {
            return bounded(value, maximumLength).trim().toLowerCase(Locale.ROOT);
        }
    }
}
