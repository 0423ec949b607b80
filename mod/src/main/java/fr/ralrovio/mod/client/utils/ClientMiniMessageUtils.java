/*
 * Turns MiniMessage-like markup with %key% placeholders into a tree of styled components. toNative
 * starts from an empty root, and parseInto scans the markup once. It buffers literal characters
 * and flushes them as a child in the current style whenever that style is about to change. Style
 * tags push the previous style on a stack that closing tags pop, while legacy codes and <reset>
 * clear it. Gradient and rainbow spans recurse into parseInto with a ColorEffect that hands out
 * one color per code point, sized by visibleCodePoints, which repeats parseInto's scan to count
 * what the span shows.
 */
package fr.ralrovio.mod.client.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Converts MiniMessage-style tags and legacy {@code &}/{@code §} codes into native Minecraft
 * components.
 *
 * <p>Gradients and rainbows are rendered as one color per visible character.</p>
 */
public final class ClientMiniMessageUtils {
    private ClientMiniMessageUtils() {
    }

    /**
     * Without placeholders every %...% sequence stays literal text.
     */
    public static class_2561 toNative(String markup) {
        return toNative(markup, Map.of());
    }

    public static class_2561 toNative(String markup, Map<String, class_2561> placeholders) {
        // Null markup becomes an empty root, and null placeholders become an empty map. Parsing
        // starts from field_24360, the same style that <reset> and legacy reset codes return to.
        class_5250 root = class_2561.method_43473();
        parseInto(root, markup == null ? "" : markup, class_2583.field_24360, null, placeholders == null ? Map.of() : placeholders);
        return root;
    }

    /**
     * Re-parses the component's plain text when it contains markup or legacy codes; otherwise returns it unchanged.
     */
    public static class_2561 toNative(class_2561 component) {
        if (component == null) {
            return class_2561.method_43473();
        }
        // Only the plain text is reparsed, so any style the component carried is not kept once
        // formatting is found.
        String markup = component.getString();
        return containsFormatting(markup) ? toNative(markup) : component;
    }

    private static boolean containsFormatting(String markup) {
        if (markup == null || markup.isEmpty()) {
            return false;
        }
        // This is a cheap heuristic: any '<' followed later by '>' counts, so "a < b > c" is
        // reparsed too, and its unknown tag then comes out as literal text.
        int tag = markup.indexOf('<');
        if (tag >= 0 && markup.indexOf('>', tag + 1) > tag) {
            return true;
        }
        for (int i = 0; i + 1 < markup.length(); i++) {
            char marker = markup.charAt(i);
            if ((marker == '&' || marker == '§') && class_124.method_544(markup.charAt(i + 1)) != null) {
                return true;
            }
        }
        return false;
    }

    private static void parseInto(class_5250 root, String markup, class_2583 initialStyle,
                                  ColorEffect effect, Map<String, class_2561> placeholders) {
        // Literal characters wait here until a style change, a placeholder or the end of input
        // forces a flush, so each run keeps the style it was written in.
        StringBuilder text = new StringBuilder();
        // Each frame pairs a tag name with the style that was active before that tag, and a
        // closing tag restores that style.
        Deque<StyleFrame> styleStack = new ArrayDeque<>();
        class_2583 style = initialStyle;
        int cursor = 0;

        while (cursor < markup.length()) {
            char marker = markup.charAt(cursor);

            // A placeholder is replaced only when its key is non-empty and present in the map;
            // otherwise the '%' falls through as a literal, so "100%" and "%%" print unchanged.
            if (marker == '%') {
                int end = markup.indexOf('%', cursor + 1);
                if (end > cursor + 1) {
                    String key = markup.substring(cursor + 1, end);
                    class_2561 value = placeholders.get(key);
                    if (value != null) {
                        flush(root, text, style, effect);
                        // Inside a color effect the placeholder text is colored per character like the surrounding text.
                        appendPlaceholder(root, value, style, effect);
                        cursor = end + 1;
                        continue;
                    }
                }
            }

            // "\<" yields a literal '<' and "\\" a single backslash; any other backslash is kept
            // as text.
            if (marker == '\\' && cursor + 1 < markup.length()
                && (markup.charAt(cursor + 1) == '<' || markup.charAt(cursor + 1) == '\\')) {
                text.append(markup.charAt(cursor + 1));
                cursor += 2;
                continue;
            }

            // A legacy code replaces the style outright and empties the stack, so a later closing
            // tag finds no frame and falls back to initialStyle.
            if ((marker == '&' || marker == '§') && cursor + 1 < markup.length()) {
                class_124 formatting = class_124.method_544(markup.charAt(cursor + 1));
                if (formatting != null) {
                    flush(root, text, style, effect);
                    style = applyLegacyFormatting(style, formatting);
                    styleStack.clear();
                    cursor += 2;
                    continue;
                }
            }

            if (marker == '<') {
                // indexOf returns either -1 or a value above cursor, so a '<' with no '>' after it
                // is printed literally.
                int end = markup.indexOf('>', cursor + 1);
                if (end > cursor) {
                    String raw = markup.substring(cursor + 1, end).trim();
                    EffectSpec spec = effectTag(raw);
                    if (spec != null) {
                        // If no closing tag is found, the tag is not treated as an effect and goes
                        // on to the ordinary tag checks below.
                        ClosingTag close = findClosingTag(markup, end + 1, spec.name());
                        if (close != null) {
                            flush(root, text, style, effect);
                            String content = markup.substring(end + 1, close.start());
                            // The span is counted before it is parsed, so the effect can spread
                            // its colors across the whole span.
                            int visibleCodePoints = visibleCodePoints(content, placeholders);
                            // The nested call has its own stack and starts from the current style,
                            // so styles opened inside the span end with it and the outer style is
                            // unchanged afterwards.
                            parseInto(root, content, style, spec.create(visibleCodePoints), placeholders);
                            // Keep the enclosing effect aligned with the characters consumed by the nested one.
                            if (effect != null) {
                                // In "<gradient:red:blue>ab<rainbow>cd</rainbow>ef</gradient>" the
                                // outer gradient has 6 steps: a and b take steps 0 and 1, the skip
                                // spends 2 and 3, and e and f take 4 and 5.
                                effect.skip(visibleCodePoints);
                            }
                            cursor = close.end();
                            continue;
                        }
                    }

                    String lower = raw.toLowerCase(Locale.ROOT);
                    if ("reset".equals(lower)) {
                        flush(root, text, style, effect);
                        style = class_2583.field_24360;
                        styleStack.clear();
                        cursor = end + 1;
                        continue;
                    }
                    // The newline joins the buffer without a flush, so it takes the style of the
                    // surrounding run.
                    if ("newline".equals(lower) || "br".equals(lower)) {
                        text.append('\n');
                        cursor = end + 1;
                        continue;
                    }
                    // visibleCodePoints counts this tag's translated text, so inside an effect it
                    // takes its share of the precomputed colors.
                    String translationKey = translationKey(raw);
                    if (translationKey != null) {
                        flush(root, text, style, effect);
                        appendPlaceholder(root, class_2561.method_43471(translationKey), style, effect);
                        cursor = end + 1;
                        continue;
                    }

                    if (lower.startsWith("/")) {
                        String tag = canonicalTag(lower.substring(1));
                        if (tag != null) {
                            flush(root, text, style, effect);
                            // Because lower is used, tag names and colors match regardless of
                            // case.
                            style = closeStyle(styleStack, tag, initialStyle);
                            cursor = end + 1;
                            continue;
                        }
                    } else {
                        StyleMutation mutation = styleTag(style, lower);
                        if (mutation != null) {
                            flush(root, text, style, effect);
                            // The pushed frame records the style that the matching closing tag
                            // will restore.
                            styleStack.push(new StyleFrame(mutation.name(), style));
                            style = mutation.style();
                            cursor = end + 1;
                            continue;
                        }

                    }
                }
            }

            text.append(marker);
            cursor++;
        }
        // The final flush emits whatever text is left after the last style change.
        flush(root, text, style, effect);
    }

    /** Returns the key of a {@code <lang:key>}, {@code <tr:key>} or {@code <translate:key>} tag, or null. */
    private static String translationKey(String raw) {
        int colon = raw.indexOf(':');
        // A colon at index 0, or no colon at all, means there is no tag name.
        if (colon <= 0) {
            return null;
        }
        String name = raw.substring(0, colon).toLowerCase(Locale.ROOT);
        if (!"lang".equals(name) && !"tr".equals(name) && !"translate".equals(name)) {
            return null;
        }
        String key = raw.substring(colon + 1);
        // Text after a second colon is dropped, so "lang:item.foo:arg" yields "item.foo". The key
        // must then consist of letters, digits, '_', '.' or '-'.
        int arguments = key.indexOf(':');
        if (arguments >= 0) {
            key = key.substring(0, arguments);
        }
        return !key.isBlank() && key.matches("[A-Za-z0-9_.\\-]+") ? key : null;
    }

    private static void appendPlaceholder(class_5250 root, class_2561 value, class_2583 style, ColorEffect effect) {
        if (effect == null) {
            // Outside an effect, the placeholder component is nested under an empty parent that
            // carries the current style.
            root.method_10852(class_2561.method_43473().method_10862(style).method_10852(value.method_27661()));
            return;
        }
        // Inside an effect only the placeholder's plain string is used, coloured one code point at
        // a time like the surrounding text.
        StringBuilder text = new StringBuilder(value.getString());
        flush(root, text, style, effect);
    }

    private static void flush(class_5250 root, StringBuilder text, class_2583 style, ColorEffect effect) {
        // An empty buffer adds nothing, so back-to-back flushes never create empty children.
        if (text.isEmpty()) {
            return;
        }
        if (effect == null) {
            root.method_10852(class_2561.method_43470(text.toString()).method_10862(style));
        } else {
            String content = text.toString();
            // Iterating by code point gives a surrogate pair, such as an emoji, one color and one
            // child component. Each character becomes its own child, so a gradient of n characters
            // adds n children.
            content.codePoints().forEach(codePoint -> root.method_10852(
                class_2561.method_43470(new String(Character.toChars(codePoint)))
                    .method_10862(style.method_27703(class_5251.method_27717(effect.nextColor())))));
        }
        // The buffer is emptied so the next run starts fresh.
        text.setLength(0);
    }

    private static class_2583 closeStyle(Deque<StyleFrame> styleStack, String tag, class_2583 fallback) {
        // Frames are popped until a name matches, and unmatched frames above it are discarded. In
        // "<bold><red>x</bold>y" the closing bold pops red as well, so y returns to the style from
        // before <bold>. If nothing matches, the stack ends empty and the fallback is used.
        while (!styleStack.isEmpty()) {
            StyleFrame frame = styleStack.pop();
            if (frame.name().equals(tag)) {
                return frame.previousStyle();
            }
        }
        return fallback;
    }

    private static class_2583 applyLegacyFormatting(class_2583 style, class_124 formatting) {
        // field_1070 resets the style completely, which matches <reset>.
        if (formatting == class_124.field_1070) {
            return class_2583.field_24360;
        }
        // Formattings that pass method_543, the same check parseColor uses to accept a named
        // color, start from a fresh style. In "&l&cX" the X therefore loses the earlier modifier,
        // while the remaining modifiers below add one flag to the current style.
        if (formatting.method_543()) {
            return class_2583.field_24360.method_10977(formatting);
        }
        return switch (formatting) {
            case field_1067 -> style.method_10982(true);
            case field_1056 -> style.method_10978(true);
            case field_1073 -> style.method_30938(true);
            case field_1055 -> style.method_36140(true);
            case field_1051 -> style.method_36141(true);
            default -> style;
        };
    }

    private static StyleMutation styleTag(class_2583 style, String raw) {
        // A leading "!" turns the flag off: "<!bold>" sets bold to false but still pushes a frame
        // named "bold", so "</bold>" restores the previous style.
        boolean disabled = raw.startsWith("!");
        String tag = disabled ? raw.substring(1) : raw;
        String name = canonicalTag(tag);
        if (name == null) {
            return null;
        }
        class_2583 changed = switch (name) {
            case "bold" -> style.method_10982(!disabled);
            case "italic" -> style.method_10978(!disabled);
            case "underlined" -> style.method_30938(!disabled);
            case "strikethrough" -> style.method_36140(!disabled);
            case "obfuscated" -> style.method_36141(!disabled);
            // These tags are accepted and pushed without changing the style, so their closing tags
            // still balance.
            case "click", "hover", "insertion", "font" -> style;
            default -> {
                // The color comes from the tag without its "!", which lets it accept "red", "#f00"
                // and "color:#ff0000".
                class_5251 color = parseTagColor(tag);
                yield color == null ? null : style.method_27703(color);
            }
        };
        return changed == null ? null : new StyleMutation(name, changed);
    }

    private static String canonicalTag(String raw) {
        // Modifiers and arguments are stripped, so "!color:red" maps to "color". A hex color maps
        // to its own text, which is why "</#ff0000>" closes "<#ff0000>".
        String tag = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (tag.startsWith("!")) {
            tag = tag.substring(1);
        }
        String type = tag.contains(":") ? tag.substring(0, tag.indexOf(':')) : tag;
        return switch (type) {
            case "bold", "b" -> "bold";
            case "italic", "em", "i" -> "italic";
            case "underlined", "underline", "u" -> "underlined";
            case "strikethrough", "st" -> "strikethrough";
            case "obfuscated", "obf" -> "obfuscated";
            case "color", "colour" -> "color";
            case "click", "hover", "insertion", "font" -> type;
            // Color names are normalized, so "<dark-grey>" opens a frame named "dark_gray"; that
            // frame is closed by "</dark-grey>" or "</dark_gray>" alike.
            default -> parseColor(type) == null ? null : normalizeColorName(type);
        };
    }

    private static class_5251 parseTagColor(String tag) {
        String color = tag;
        if (color.startsWith("color:")) {
            color = color.substring("color:".length());
        } else if (color.startsWith("colour:")) {
            color = color.substring("colour:".length());
        }
        return parseColor(color);
    }

    private static class_5251 parseColor(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String color = normalizeColorName(value.trim().toLowerCase(Locale.ROOT));
        if (color.startsWith("#")) {
            String hex = color.substring(1);
            if (hex.length() == 3) {
                // The three-digit form doubles each digit, so "#f0a" becomes "#ff00aa". Any length
                // other than 3 or 6 after '#' yields null.
                hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2)
                    + hex.charAt(2);
            }
            if (hex.length() == 6) {
                try {
                    return class_5251.method_27717(Integer.parseInt(hex, 16));
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
            return null;
        }
        class_124 formatting = class_124.method_533(color);
        // A named formatting becomes a color only when method_543 accepts it, so modifier names
        // never parse as colors.
        return formatting != null && formatting.method_543() ? class_5251.method_27718(formatting) : null;
    }

    private static String normalizeColorName(String color) {
        // Every "grey" is replaced, so "light-grey" becomes "light_gray".
        return color.replace('-', '_').replace("grey", "gray");
    }

    /** Parses {@code <rainbow[:phase]>} and {@code <gradient:color:color...[:phase]>} opening tags. */
    private static EffectSpec effectTag(String raw) {
        if (raw == null || raw.startsWith("/")) {
            return null;
        }
        String[] parts = raw.toLowerCase(Locale.ROOT).split(":");
        // Input such as ":" splits into an empty array.
        if (parts.length == 0) {
            return null;
        }
        if ("rainbow".equals(parts[0])) {
            // The optional phase shifts the starting hue, so "rainbow:0.5" begins halfway round
            // the wheel.
            double phase = parts.length > 1 ? parseDouble(parts[1], 0.0) : 0.0;
            return new EffectSpec("rainbow", List.of(), phase);
        }
        if (!"gradient".equals(parts[0])) {
            return null;
        }
        List<Integer> colors = new ArrayList<>();
        double phase = 0.0;
        // Parts that parse as colors are collected. A non-color in the last position is read as
        // the phase, and any other non-color is ignored: "gradient:red:#00ff00:0.25" gives two
        // colors and a phase of 0.25.
        for (int i = 1; i < parts.length; i++) {
            class_5251 color = parseColor(parts[i]);
            if (color != null) {
                colors.add(color.method_27716());
            } else if (i == parts.length - 1) {
                phase = parseDouble(parts[i], 0.0);
            }
        }
        // With fewer than two colors the tag is not an effect and is handled like any other tag.
        return colors.size() < 2 ? null : new EffectSpec("gradient", List.copyOf(colors), phase);
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /** Finds the matching closing tag, counting nested tags of the same name and ignoring escaped ones. */
    private static ClosingTag findClosingTag(String markup, int from, String name) {
        // The depth starts at 1 for the already-opened tag; each nested "<name>" or "<name:...>"
        // raises it and each "</name>" lowers it.
        int depth = 1;
        int cursor = from;
        while (cursor < markup.length()) {
            int start = markup.indexOf('<', cursor);
            if (start < 0) {
                return null;
            }
            int end = markup.indexOf('>', start + 1);
            if (end < 0) {
                return null;
            }
            // A tag is treated as escaped when the character just before its '<' is a backslash.
            if (start == 0 || markup.charAt(start - 1) != '\\') {
                String tag = markup.substring(start + 1, end).trim().toLowerCase(Locale.ROOT);
                if (tag.equals("/" + name)) {
                    if (--depth == 0) {
                        // The record holds the index of the closing '<' and the index just past
                        // its '>'.
                        return new ClosingTag(start, end + 1);
                    }
                } else if (tag.equals(name) || tag.startsWith(name + ":")) {
                    depth++;
                }
            }
            cursor = end + 1;
        }
        return null;
    }

    /** Counts the code points that will be displayed, with placeholders expanded and tags and legacy codes removed. */
    private static int visibleCodePoints(String markup, Map<String, class_2561> placeholders) {
        // The scan mirrors parseInto: placeholders are expanded, an escape keeps one character,
        // and legacy codes are dropped. Tags are dropped, counted or kept as text the way parseInto
        // treats them. For "&lHi %name%" with name = "Bob" the count is 6.
        StringBuilder visible = new StringBuilder();
        int nested = 0;
        int cursor = 0;
        while (cursor < markup.length()) {
            char marker = markup.charAt(cursor);
            if (marker == '%') {
                int end = markup.indexOf('%', cursor + 1);
                if (end > cursor + 1) {
                    class_2561 value = placeholders.get(markup.substring(cursor + 1, end));
                    if (value != null) {
                        visible.append(value.getString());
                        cursor = end + 1;
                        continue;
                    }
                }
            }
            if (marker == '\\' && cursor + 1 < markup.length()
                && (markup.charAt(cursor + 1) == '<' || markup.charAt(cursor + 1) == '\\')) {
                visible.append(markup.charAt(cursor + 1));
                cursor += 2;
                continue;
            }
            if ((marker == '&' || marker == '§') && cursor + 1 < markup.length()
                && class_124.method_544(markup.charAt(cursor + 1)) != null) {
                cursor += 2;
                continue;
            }
            if (marker == '<') {
                int end = markup.indexOf('>', cursor + 1);
                if (end > cursor) {
                    String raw = markup.substring(cursor + 1, end).trim();
                    String lower = raw.toLowerCase(Locale.ROOT);
                    EffectSpec spec = effectTag(raw);
                    ClosingTag close = spec == null ? null : findClosingTag(markup, end + 1, spec.name());
                    if (close != null) {
                        nested += visibleCodePoints(markup.substring(end + 1, close.start()), placeholders);
                        cursor = close.end();
                        continue;
                    }
                    if ("newline".equals(lower) || "br".equals(lower)) {
                        visible.append('\n');
                        cursor = end + 1;
                        continue;
                    }
                    String translationKey = translationKey(raw);
                    if (translationKey != null) {
                        visible.append(class_2561.method_43471(translationKey).getString());
                        cursor = end + 1;
                        continue;
                    }
                    if ("reset".equals(lower)
                        || (lower.startsWith("/") ? canonicalTag(lower.substring(1)) != null
                            : styleTag(class_2583.field_24360, lower) != null)) {
                        cursor = end + 1;
                        continue;
                    }
                }
            }
            visible.append(marker);
            cursor++;
        }
        // The result is never below 1, so an empty span still gives the effect a valid size.
        return Math.max(1, visible.codePointCount(0, visible.length()) + nested);
    }

    private interface ColorEffect {
        int nextColor();

        /**
         * Spending colors without drawing them keeps an outer effect in step after a nested span
         * has drawn those characters.
         */
        default void skip(int count) {
            for (int i = 0; i < count; i++) {
                nextColor();
            }
        }
    }

    private static final class GradientEffect implements ColorEffect {
        private final List<Integer> colors;
        private final int total;
        private final double phase;
        private int visited;

        private GradientEffect(List<Integer> colors, int total, double phase) {
            this.colors = colors;
            this.total = Math.max(1, total);
            this.phase = phase;
        }

        @Override
        public int nextColor() {
            // The position runs from 0 at the first character to 1 at the last, is shifted by the
            // phase and is clamped to [0, 1]. With three colors and five characters, step 2 gives
            // position 0.5, scaled 1.0, segment 1 and amount 0, which is exactly the second color.
            double position = total <= 1 ? 0.0 : visited / (double) (total - 1);
            visited++;
            position = Math.max(0.0, Math.min(1.0, position + phase));
            double scaled = position * (colors.size() - 1);
            // Capping the segment lets position 1.0 use the last segment at amount 1, so the final
            // character gets the last color.
            int segment = Math.min(colors.size() - 2, (int) Math.floor(scaled));
            return interpolate(colors.get(segment), colors.get(segment + 1), scaled - segment);
        }
    }

    private static final class RainbowEffect implements ColorEffect {
        private final int total;
        private final double phase;
        private int visited;

        private RainbowEffect(int total, double phase) {
            this.total = Math.max(1, total);
            this.phase = phase;
        }

        @Override
        public int nextColor() {
            // Dividing by total rather than total - 1 keeps the last character from coming back to
            // the first hue. Six characters get hues 0, 1/6 … 5/6, which are red, yellow, green,
            // cyan, blue and magenta. Subtracting the floor also wraps a negative phase, turning
            // -0.25 into 0.75.
            double hue = phase + (visited++ / (double) total);
            hue -= Math.floor(hue);
            return hsvToRgb(hue, 1.0, 1.0);
        }
    }

    private static int interpolate(int first, int second, double amount) {
        // Each channel is blended linearly and rounded, and bits above the low 24 are masked off.
        // Red 0xFF0000 to blue 0x0000FF at 0.5 gives 0x800080.
        int r = (int) Math.round(((first >> 16) & 0xFF) + (((second >> 16) & 0xFF) - ((first >> 16) & 0xFF)) * amount);
        int g = (int) Math.round(((first >> 8) & 0xFF) + (((second >> 8) & 0xFF) - ((first >> 8) & 0xFF)) * amount);
        int b = (int) Math.round((first & 0xFF) + ((second & 0xFF) - (first & 0xFF)) * amount);
        return (r << 16) | (g << 8) | b;
    }

    private static int hsvToRgb(double hue, double saturation, double value) {
        double scaled = hue * 6.0;
        int sector = (int) Math.floor(scaled);
        double fraction = scaled - sector;
        double p = value * (1.0 - saturation);
        double q = value * (1.0 - fraction * saturation);
        double t = value * (1.0 - (1.0 - fraction) * saturation);

        double red;
        double green;
        double blue;
        // floorMod keeps the sector in 0..5, so a hue of exactly 1.0 maps back to sector 0.
        switch (Math.floorMod(sector, 6)) {
            case 0 -> { red = value; green = t; blue = p; }
            case 1 -> { red = q; green = value; blue = p; }
            case 2 -> { red = p; green = value; blue = t; }
            case 3 -> { red = p; green = q; blue = value; }
            case 4 -> { red = t; green = p; blue = value; }
            default -> { red = value; green = p; blue = q; }
        }
        return (((int) Math.round(red * 255.0)) << 16)
            | (((int) Math.round(green * 255.0)) << 8)
            | ((int) Math.round(blue * 255.0));
    }

    /**
     * name is the canonical tag name that closeStyle compares against.
     */
    private record StyleFrame(String name, class_2583 previousStyle) {
    }

    private record StyleMutation(String name, class_2583 style) {
    }

    private record ClosingTag(int start, int end) {
    }

    private record EffectSpec(String name, List<Integer> colors, double phase) {
        private ColorEffect create(int total) {
            // Any name other than "rainbow" builds a gradient, and total is the visible count of
            // the span.
            return "rainbow".equals(name) ? new RainbowEffect(total, phase) : new GradientEffect(colors, total, phase);
        }
    }

}
