/*
 * Turns a token index, a filter kind and a value into a string of the form @index|kind|value, and
 * reads such strings back. Both directions pass the value through cleanValue, so a decoded value
 * matches what encode would have written. Both also reject indexes outside 0 to 7. Failures give
 * an empty string from encode and an empty Optional from parse rather than exceptions.
 */
package fr.ralrovio.mod.common.gts;

import java.util.Locale;
import java.util.Optional;

/** Encodes and decodes structured GTS search tokens of the form "@index|kind|value". */
public final class GtsSearchAlias {
    private static final String PREFIX = "@";
    private static final String SEPARATOR = "|";
    private static final int MAX_TOKEN_INDEX = 7;
    private static final int MAX_VALUE_LENGTH = 72;

    private GtsSearchAlias() {
    }

    /** Builds the canonical structured token, or an empty string when the input is invalid. */
    public static String encode(int tokenIndex, Kind kind, String value) {
        if (tokenIndex < 0 || tokenIndex > MAX_TOKEN_INDEX || kind == null) {
            return "";
        }
        String clean = cleanValue(value);
        if (clean.isBlank()) {
            return "";
        }
        return PREFIX + tokenIndex + SEPARATOR + kind.id() + SEPARATOR + clean;
    }

    /** Parses a structured token; anything without the prefix is never treated as an alias. */
    public static Optional<Parsed> parse(String token) {
        String normalized = token == null ? "" : token.trim();
        if (!normalized.startsWith(PREFIX)) {
            return Optional.empty();
        }
        // The limit of 3 keeps any later separators inside the value part, and cleanValue then
        // removes them. For example, "@2|item|poke|ball" splits into "2", "item" and "poke|ball",
        // and the value becomes "pokeball".
        String[] parts = normalized.substring(PREFIX.length()).split("\\" + SEPARATOR, 3);
        if (parts.length != 3) {
            return Optional.empty();
        }
        int tokenIndex;
        try {
            // parseInt accepts a sign, so "@-1|item|x" reads -1 here and is then rejected by the
            // range check below.
            tokenIndex = Integer.parseInt(parts[0]);
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
        if (tokenIndex < 0 || tokenIndex > MAX_TOKEN_INDEX) {
            return Optional.empty();
        }
        Kind kind = Kind.fromId(parts[1]);
        String value = cleanValue(parts[2]);
        if (kind == null || value.isBlank()) {
            return Optional.empty();
        }
        return Optional.of(new Parsed(tokenIndex, kind, value));
    }

    public static boolean structured(String token) {
        return token != null && token.trim().startsWith(PREFIX);
    }

    private static String cleanValue(String value) {
        // Separators are stripped before truncation, so the result never contains '|' and has at
        // most 72 characters.
        String clean = value == null ? "" : value.trim().replace(SEPARATOR, "");
        return clean.length() <= MAX_VALUE_LENGTH ? clean : clean.substring(0, MAX_VALUE_LENGTH);
    }

    /** Filter families a structured token can carry. */
    public enum Kind {
        ITEM("item"),
        SPECIES("species");

        private final String id;

        Kind(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        private static Kind fromId(String value) {
            // Matching ignores case and surrounding spaces: " ITEM " resolves to ITEM, and an
            // unknown id gives null, which makes parse fail.
            String clean = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
            for (Kind kind : values()) {
                if (kind.id.equals(clean)) {
                    return kind;
                }
            }
            return null;
        }
    }

    /** Decoded structured token. */
    public record Parsed(int tokenIndex, Kind kind, String value) {
    }
}
