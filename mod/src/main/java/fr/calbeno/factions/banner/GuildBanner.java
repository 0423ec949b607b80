/*
 * Holds a guild banner as a base dye color plus at most six pattern layers, and normalizes every
 * value as the record is built. The canonical constructors of both records call the static
 * helpers, so a color outside the sixteen dye names becomes white and a pattern id that cannot be
 * parsed into namespace:path is dropped. fromLegacy reads an older single-pattern format whose
 * colors use chat color names, and toLegacyColor maps a dye name back to a chat name.
 */
package fr.calbeno.factions.banner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public record GuildBanner(String baseColor, List<Layer> layers) {
    public static final int MAX_LAYERS = 6;
    public static final Set<String> VANILLA_DYE_COLORS = Set.of(
            "white", "orange", "magenta", "light_blue",
            "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue",
            "brown", "green", "red", "black"
    );
    /**
     * White base with no layers; normalize returns this for a null banner.
     */
    public static final GuildBanner DEFAULT = new GuildBanner("white", List.of());

    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]+");
    /**
     * Several chat names share a dye, so the mapping loses information: red and dark_red both
     * become red, and red maps back to red through toLegacyColor.
     */
    private static final Map<String, String> LEGACY_CHAT_COLORS = Map.ofEntries(
            Map.entry("white", "white"),
            Map.entry("gray", "light_gray"),
            Map.entry("dark_gray", "gray"),
            Map.entry("black", "black"),
            Map.entry("red", "red"),
            Map.entry("dark_red", "red"),
            Map.entry("gold", "orange"),
            Map.entry("yellow", "yellow"),
            Map.entry("green", "lime"),
            Map.entry("dark_green", "green"),
            Map.entry("aqua", "light_blue"),
            Map.entry("dark_aqua", "cyan"),
            Map.entry("blue", "blue"),
            Map.entry("dark_blue", "blue"),
            Map.entry("light_purple", "magenta"),
            Map.entry("dark_purple", "purple")
    );

    /**
     * Because normalization runs here, every construction path gets the same result, for example "
     * RED " stored as red and an eighth valid layer discarded.
     */
    public GuildBanner {
        baseColor = normalizeDyeColor(baseColor);
        layers = normalizeLayers(layers);
    }

    /**
     * A null banner becomes DEFAULT, and any other banner is rebuilt so its components pass
     * through the constructor again.
     */
    public static GuildBanner normalize(GuildBanner banner) {
        return banner == null ? DEFAULT : new GuildBanner(banner.baseColor(), banner.layers());
    }

    /**
     * A blank, plain, none or unparseable pattern yields a banner with no layers, and the pattern
     * color is then never read.
     */
    public static GuildBanner fromLegacy(String baseColor, String pattern, String patternColor) {
        String migratedBaseColor = migrateLegacyColor(baseColor);
        String migratedPattern = migrateLegacyPattern(pattern);
        if (migratedPattern == null) {
            return new GuildBanner(migratedBaseColor, List.of());
        }
        return new GuildBanner(migratedBaseColor, List.of(new Layer(migratedPattern, migrateLegacyColor(patternColor))));
    }

    /**
     * Input is trimmed and lowercased before lookup, so Light_Blue becomes light_blue, while an
     * unknown name such as navy falls back to white.
     */
    public static String normalizeDyeColor(String color) {
        if (color == null || color.isBlank()) {
            return "white";
        }
        String normalized = color.trim().toLowerCase(Locale.ROOT);
        return VANILLA_DYE_COLORS.contains(normalized) ? normalized : "white";
    }

    /**
     * The chat table is checked before the dye names, so gray is read as chat gray and becomes
     * light_gray rather than dye gray; names only the dye set knows, such as pink, still pass
     * through normalizeDyeColor.
     */
    public static String migrateLegacyColor(String color) {
        if (color == null || color.isBlank()) {
            return "white";
        }
        String normalized = color.trim().toLowerCase(Locale.ROOT);
        String migrated = LEGACY_CHAT_COLORS.get(normalized);
        if (migrated != null) {
            return migrated;
        }
        return normalizeDyeColor(normalized);
    }

    /**
     * Dyes with no chat name of their own get a near one, and both magenta and pink become
     * light_purple. White, yellow, red, blue and black reach the default branch, which returns the
     * dye name because it is also a valid chat name.
     */
    public static String toLegacyColor(String color) {
        return switch (normalizeDyeColor(color)) {
            case "orange" -> "gold";
            case "magenta", "pink" -> "light_purple";
            case "light_blue" -> "aqua";
            case "lime" -> "green";
            case "gray" -> "dark_gray";
            case "light_gray" -> "gray";
            case "cyan" -> "dark_aqua";
            case "purple" -> "dark_purple";
            case "brown" -> "dark_red";
            case "green" -> "dark_green";
            default -> normalizeDyeColor(color);
        };
    }

    /**
     * Returns null when the id is unusable; otherwise a lowercase namespace:path with minecraft as
     * the default namespace, so Stripe_Top becomes minecraft:stripe_top.
     */
    public static String normalizePatternId(String pattern) {
        if (pattern == null || pattern.isBlank()) {
            return null;
        }
        String normalized = pattern.trim().toLowerCase(Locale.ROOT);
        int separator = normalized.indexOf(':');
        String namespace;
        String path;
        if (separator < 0) {
            namespace = "minecraft";
            path = normalized;
        } else {
            // Rejects a leading colon (":x"), a trailing colon ("x:") and more than one colon
            // ("a:b:c").
            if (separator == 0 || separator != normalized.lastIndexOf(':') || separator == normalized.length() - 1) {
                return null;
            }
            namespace = normalized.substring(0, separator);
            path = normalized.substring(separator + 1);
        }
        // The namespace may not contain a slash, but the path may, so minecraft:a/b passes while
        // a/b:c fails.
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) {
            return null;
        }
        return namespace + ":" + path;
    }

    /**
     * The legacy format used plain and none to mean no pattern, so both map to null here, the same
     * as a blank value.
     */
    public static String migrateLegacyPattern(String pattern) {
        if (pattern == null || pattern.isBlank()) {
            return null;
        }
        String normalized = pattern.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("plain") || normalized.equals("none")) {
            return null;
        }
        return normalizePatternId(normalized);
    }

    /**
     * Null layers and layers whose pattern is rejected are skipped, and the cap counts only layers
     * that are kept. For example, eight layers whose second is invalid keep layers one and three
     * to seven.
     */
    public static List<Layer> normalizeLayers(List<Layer> layers) {
        if (layers == null || layers.isEmpty()) {
            return List.of();
        }
        List<Layer> normalized = new ArrayList<>(Math.min(layers.size(), MAX_LAYERS));
        for (Layer layer : layers) {
            if (layer == null) {
                continue;
            }
            String pattern = normalizePatternId(layer.pattern());
            if (pattern == null) {
                continue;
            }
            normalized.add(new Layer(pattern, normalizeDyeColor(layer.color())));
            // Stops at the sixth kept layer, so later valid layers are ignored.
            if (normalized.size() == MAX_LAYERS) {
                break;
            }
        }
        // Returns an unmodifiable copy, so the banner's list cannot be changed through the builder
        // list.
        return List.copyOf(normalized);
    }

    /**
     * A Layer built directly can hold a null pattern when the id is rejected; normalizeLayers
     * removes such layers before they reach a banner.
     */
    public record Layer(String pattern, String color) {
        public Layer {
            pattern = GuildBanner.normalizePatternId(pattern);
            color = GuildBanner.normalizeDyeColor(color);
        }
    }
}
