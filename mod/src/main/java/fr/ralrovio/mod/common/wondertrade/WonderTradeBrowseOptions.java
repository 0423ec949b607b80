/*
 * Holds one set of search filters for browsing trades, checks candidates against them and encodes
 * them to a buffer. The compact constructor rejects out-of-range input and normalizes the query.
 * The same normalize is applied to candidate text in matches, so both sides compare accent-free,
 * trimmed, lower-case strings. write and read must emit and consume fields in the same order.
 */
package fr.ralrovio.mod.common.wondertrade;

import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_9129;

public record WonderTradeBrowseOptions(
        int revision,
        String query,
        List<UUID> species,
        int minimumLevel,
        boolean shinyOnly,
        WonderTradeBrowseOptions.Category category,
        WonderTradeBrowseOptions.Sort sort
) {

    /**
     * Caps the species list both in the constructor and before read allocates the list.
     */
    public static final int MAX_SPECIES = 1536;

    public enum Category { ALL, LEGENDARY, MYTHICAL, PARADOX }

    public enum Sort { DEFAULT, LEVEL_DESC, LEVEL_ASC }

    public static final WonderTradeBrowseOptions DEFAULT = new WonderTradeBrowseOptions(
            0,
            "",
            List.of(),
            0,
            false,
            Category.ALL,
            Sort.DEFAULT
    );

    public WonderTradeBrowseOptions {
        // The 80-character check applies to the raw query before normalize runs.
        if (query.length() > 80 || species.size() > MAX_SPECIES || minimumLevel < 0 || minimumLevel > 100) {
            throw new IllegalArgumentException("Invalid WonderTrade browsing options");
        }
        query = normalize(query);
        species = List.copyOf(species);
        Objects.requireNonNull(category);
        Objects.requireNonNull(sort);
    }

    /**
     * Decomposes accented letters, drops the combining marks, trims, then lower-cases without
     * locale rules; example: "  Éclair " becomes "eclair".
     */
    public static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .strip()
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Builds a name-based UUID from the UTF-8 bytes, so the same identity string always yields the
     * same key.
     */
    public static UUID speciesKey(String identity) {
        return UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8));
    }

    public boolean matches(
            String identity,
            String translatedName,
            int level,
            boolean shiny,
            boolean categoryMatch
    ) {
        // Every condition must hold. The species list and the text search only apply when query is
        // non-empty, and either one alone is enough. Example: with minimumLevel 50, a level 49
        // candidate fails whatever else matches.
        return level >= minimumLevel
                && (!shinyOnly || shiny)
                && categoryMatch
                && (query.isEmpty()
                || species.contains(speciesKey(identity))
                || normalize(identity + " " + translatedName).contains(query));
    }

    public static void write(class_9129 buf, WonderTradeBrowseOptions options) {
        buf.method_10804(options.revision);
        buf.method_10788(options.query, 80);
        buf.method_10804(options.species.size());
        for (UUID species : options.species) buf.method_10797(species);
        buf.method_10804(options.minimumLevel);
        buf.method_52964(options.shinyOnly);
        buf.method_10817(options.category);
        buf.method_10817(options.sort);
    }

    public static WonderTradeBrowseOptions read(class_9129 buf) {
        var revision = buf.method_10816();
        // The read limit of 80 matches the write limit.
        var query = buf.method_10800(80);
        var count = buf.method_10816();
        // Checked before the ArrayList is created, so a negative or huge count never reaches the
        // allocation.
        if (count < 0 || count > MAX_SPECIES) {
            throw new IllegalArgumentException("Invalid WonderTrade search species");
        }
        var species = new ArrayList<UUID>(count);
        for (int i = 0; i < count; i++) species.add(buf.method_10790());
        // Arguments are evaluated left to right, so the remaining reads consume fields in write
        // order. The constructor then revalidates everything decoded.
        return new WonderTradeBrowseOptions(
                revision,
                query,
                species,
                buf.method_10816(),
                buf.readBoolean(),
                buf.method_10818(Category.class),
                buf.method_10818(Sort.class)
        );
    }
}
