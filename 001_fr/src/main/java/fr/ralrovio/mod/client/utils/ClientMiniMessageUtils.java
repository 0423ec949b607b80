/*
 * Converts a markup string into a class_2561 tree by walking it once, character by character:
 * %name% variables, backslash escapes, & or § legacy codes, angle-bracket style tags, and gradient
 * or rainbow effect tags. parseInto buffers plain text and flushes it as one styled piece whenever
 * the style is about to change. It keeps a StyleFrame stack so that a closing tag restores the
 * style that was in force before its opening tag. Effect tags are parsed recursively over their
 * enclosed content with a ColorEffect that hands out one color per code point; visibleCodePoints
 * counts those code points first so the effect knows how long its span is.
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

public final class ClientMiniMessageUtils {
    private ClientMiniMessageUtils() {
    }

    public static class_2561 toNative(String value) {
        return toNative(value, Map.of());
    }

    public static class_2561 toNative(String value, Map<String, class_2561> variables) {
        class_5250 root = class_2561.method_43473();
        // A null string is parsed as empty and null variables as an empty map. Parsing starts from
        // class_2583.field_24360 with no color effect.
        parseInto(root, value == null ? "" : value, class_2583.field_24360, null, variables == null ? Map.of() : variables);
        return root;
    }

    public static class_2561 toNative(class_2561 text) {
        if (text == null) {
            return class_2561.method_43473();
        }
        String source = text.getString();
        // The same instance comes back when no markup is detected. Otherwise only the flattened
        // getString() text is reparsed, so the component's own styles and children are not carried
        // over.
        return containsFormatting(source) ? toNative(source) : text;
    }

    private static boolean containsFormatting(String value) {
        if (value == null || value.isEmpty()) {
            return false;
        }

        int startTag = value.indexOf('<');
        // Any '<' with a later '>' counts, even if the text between them is not a known tag.
        if (startTag >= 0 && value.indexOf('>', startTag + 1) > startTag) {
            return true;
        }
        for (int i = 0; i + 1 < value.length(); i++) {
            char marker = value.charAt(i);
            // A legacy marker counts only when method_544 recognizes the character after it.
            if ((marker == '&' || marker == '§') && class_124.method_544(value.charAt(i + 1)) != null) {
                return true;
            }
        }
        return false;
    }

    private static void parseInto(class_5250 root, String value, class_2583 baseStyle, ColorEffect effect, Map<String, class_2561> variables) {
        // plain collects text that shares currentStyle until the next flush. The stack records,
        // per open style tag, the style to restore when it closes.
        StringBuilder plain = new StringBuilder();
        Deque<StyleFrame> stack = new ArrayDeque<>();
        class_2583 currentStyle = baseStyle;

        int i = 0;
        while (i < value.length()) {
            char marker = value.charAt(i);
            // %name% is replaced only when name is a key in variables. An unknown name, or "%%"
            // with nothing between, leaves the '%' as literal text.
            if (marker == '%') {
                int variableEnd = value.indexOf('%', i + 1);
                if (variableEnd > i + 1) {
                    String name = value.substring(i + 1, variableEnd);
                    class_2561 variable = variables.get(name);
                    if (variable != null) {
                        flush(root, plain, currentStyle, effect);
                        appendVariable(root, variable, currentStyle, effect);
                        i = variableEnd + 1;
                        continue;
                    }
                }
            }
            // "\<" and "\\" emit their second character literally. A backslash before anything
            // else stays as ordinary text.
            if (marker == '\\' && i + 1 < value.length() && (value.charAt(i + 1) == '<' || value.charAt(i + 1) == '\\')) {
                plain.append(value.charAt(i + 1));
                i += 2;
                continue;
            }
            if ((marker == '&' || marker == '§') && i + 1 < value.length()) {
                class_124 formatting = class_124.method_544(value.charAt(i + 1));
                if (formatting != null) {
                    flush(root, plain, currentStyle, effect);
                    currentStyle = applyLegacyFormatting(currentStyle, formatting);
                    // Clearing the stack means a later closing tag finds no frame and falls back
                    // to baseStyle rather than to a style from before the legacy code.
                    stack.clear();
                    i += 2;
                    continue;
                }
            }

            if (marker == '<') {
                int tagEnd = value.indexOf('>', i + 1);
                if (tagEnd > i) {
                    String inner = value.substring(i + 1, tagEnd).trim();
                    EffectSpec spec = effectTag(inner);
                    if (spec != null) {
                        // The effect applies only if a matching closing tag exists. Otherwise the
                        // tag goes on to the reset, newline, closing and style checks below.
                        ClosingTag closing = findClosingTag(value, tagEnd + 1, spec.name());
                        if (closing != null) {
                            flush(root, plain, currentStyle, effect);
                            String content = value.substring(tagEnd + 1, closing.start());
                            int points = visibleCodePoints(content, variables);
                            // The nested call appends to the same root, starts from the current
                            // style and uses its own stack. Its effect, not the enclosing one,
                            // colors the enclosed characters.
                            parseInto(root, content, currentStyle, spec.create(points), variables);
                            // Keep the enclosing effect in step with the characters consumed by the nested one
                            if (effect != null) {
                                effect.skip(points);
                            }
                            i = closing.end();
                            continue;
                        }
                    }

                    String lower = inner.toLowerCase(Locale.ROOT);
                    // Reset goes to class_2583.field_24360, not to baseStyle, even inside an
                    // effect span.
                    if ("reset".equals(lower)) {
                        flush(root, plain, currentStyle, effect);
                        stack.clear();
                        currentStyle = class_2583.field_24360;
                        i = tagEnd + 1;
                        continue;
                    }
                    if ("newline".equals(lower) || "br".equals(lower)) {
                        // The newline joins the buffer without a flush, so it takes the current
                        // style and, under an effect, uses up one color.
                        plain.append('\n');
                        i = tagEnd + 1;
                        continue;
                    }
                    // Closing names pass through canonicalTag, so "</b>" closes a frame opened by
                    // "<bold>". An unrecognized closing tag stays as literal text.
                    if (lower.startsWith("/")) {
                        String closeName = canonicalTag(lower.substring(1));
                        if (closeName != null) {
                            flush(root, plain, currentStyle, effect);
                            currentStyle = closeStyle(stack, closeName, baseStyle);
                            i = tagEnd + 1;
                            continue;
                        }
                    } else {
                        // "<!bold>" turns bold off but still pushes a frame named "bold", so
                        // "</bold>" restores the style from before it.
                        StyleMutation mutation = styleTag(currentStyle, lower);
                        if (mutation != null) {
                            flush(root, plain, currentStyle, effect);
                            stack.push(new StyleFrame(mutation.name(), currentStyle));
                            currentStyle = mutation.style();
                            i = tagEnd + 1;
                            continue;
                        }
                    }
                }
            }

            // Unrecognized tags, unmatched '%' and lone markers all end up here as literal
            // characters.
            plain.append(marker);
            i++;
        }

        flush(root, plain, currentStyle, effect);
    }

    private static void appendVariable(class_5250 root, class_2561 variable, class_2583 style, ColorEffect effect) {
        // Without an effect, the variable is copied with method_27661 and placed under an empty
        // component that carries the current style, so it keeps its own styling. Under an effect,
        // only its plain string is colored, one code point at a time.
        if (effect == null) {
            root.method_10852(class_2561.method_43473().method_10862(style).method_10852(variable.method_27661()));
            return;
        }

        StringBuilder text = new StringBuilder(variable.getString());
        flush(root, text, style, effect);
    }

    private static void flush(class_5250 root, StringBuilder plain, class_2583 style, ColorEffect effect) {
        // Skipping an empty buffer avoids appending empty siblings at every style change.
        if (plain.isEmpty()) {
            return;
        }
        if (effect == null) {
            root.method_10852(class_2561.method_43470(plain.toString()).method_10862(style));
        } else {
            String value = plain.toString();
            // Working by code point lets a surrogate pair take a single color. This matches the
            // count from visibleCodePoints, so a gradient reaches its last color on the last
            // character.
            value.codePoints().forEach(codePoint -> {
                String character = new String(Character.toChars(codePoint));
                root.method_10852(class_2561.method_43470(character)
                        .method_10862(style.method_27703(class_5251.method_27717(effect.nextColor()))));
            });
        }
        // Resetting the buffer lets the caller keep appending to the same builder.
        plain.setLength(0);
    }

    private static class_2583 closeStyle(Deque<StyleFrame> stack, String name, class_2583 fallback) {
        // Frames pop until one matches. For example, with italic on top of bold, "</bold>"
        // discards both and returns the style from before bold. With no match, the stack is
        // emptied and fallback is returned.
        while (!stack.isEmpty()) {
            StyleFrame frame = stack.pop();
            if (frame.name().equals(name)) {
                return frame.previousStyle();
            }
        }
        return fallback;
    }

    private static class_2583 applyLegacyFormatting(class_2583 style, class_124 formatting) {
        // field_1070 drops to the empty style. Any formatting for which method_543 is true also
        // starts from the empty style, so decorations set earlier are lost. The five listed flags
        // are added on top of the current style, and any other value leaves it unchanged.
        if (formatting == class_124.field_1070) {
            return class_2583.field_24360;
        }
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

    private static StyleMutation styleTag(class_2583 style, String token) {
        // A leading '!' makes the flag tags set their flag to false instead of true.
        boolean close = token.startsWith("!");
        String rawToken = close ? token.substring(1) : token;
        String name = canonicalTag(rawToken);
        if (name == null) {
            return null;
        }

        class_2583 nextStyle = switch (name) {
            case "bold" -> style.method_10982(!close);
            case "italic" -> style.method_10978(!close);
            case "underlined" -> style.method_30938(!close);
            case "strikethrough" -> style.method_36140(!close);
            case "obfuscated" -> style.method_36141(!close);
            // These tags do not change the style, but they still return a mutation so that a frame
            // is pushed and their closing tags balance.
            case "click", "hover", "insertion", "font" -> style;
            default -> {
                // The color comes from the raw token. So "<color:#ff8800>" yields the name "color"
                // and is closed by "</color>", while "<#f80>" is named "#f80" and is closed by
                // "</#f80>".
                class_5251 color = parseTagColor(rawToken);
                yield color == null ? null : style.method_27703(color);
            }
        };
        return nextStyle == null ? null : new StyleMutation(name, nextStyle);
    }

    private static String canonicalTag(String rawToken) {
        String token = rawToken == null ? "" : rawToken.trim().toLowerCase(Locale.ROOT);
        if (token.startsWith("!")) {
            token = token.substring(1);
        }
        // Only the part before the first ':' decides the type, so "color:#f80" canonicalizes to
        // "color".
        String type = token.contains(":") ? token.substring(0, token.indexOf(':')) : token;
        return switch (type) {
            case "bold", "b" -> "bold";
            case "italic", "em", "i" -> "italic";
            case "underlined", "underline", "u" -> "underlined";
            case "strikethrough", "st" -> "strikethrough";
            case "obfuscated", "obf" -> "obfuscated";
            case "color", "colour" -> "color";
            case "click", "hover", "insertion", "font" -> type;
            // A bare color becomes its own normalized name. Any other unknown type gives null,
            // which makes the tag literal text.
            default -> parseColor(type) == null ? null : normalizeColorName(type);
        };
    }

    private static class_5251 parseTagColor(String rawToken) {
        String token = rawToken;
        // Tokens arrive lower-cased from parseInto, so only lower-case prefixes need stripping.
        if (token.startsWith("color:")) {
            token = token.substring("color:".length());
        } else if (token.startsWith("colour:")) {
            token = token.substring("colour:".length());
        }
        return parseColor(token);
    }

    private static class_5251 parseColor(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String color = normalizeColorName(value.trim().toLowerCase(Locale.ROOT));
        if (color.startsWith("#")) {
            String hex = color.substring(1);
            // Three-digit hex is doubled per digit, so "#abc" becomes "aabbcc", which parses to
            // 0xAABBCC.
            if (hex.length() == 3) {
                hex = "" + hex.charAt(0) + hex.charAt(0)
                        + hex.charAt(1) + hex.charAt(1)
                        + hex.charAt(2) + hex.charAt(2);
            }
            // Any length other than 3 or 6 after the '#' is rejected.
            if (hex.length() != 6) {
                return null;
            }
            try {
                return class_5251.method_27717(Integer.parseInt(hex, 16));
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        // A name gives a color only if method_533 finds it and method_543 is true for the result.
        class_124 formatting = class_124.method_533(color);
        return formatting == null || !formatting.method_543() ? null : class_5251.method_27718(formatting);
    }

    private static String normalizeColorName(String value) {
        // For example, "dark-grey" becomes "dark_gray".
        return value.replace('-', '_').replace("grey", "gray");
    }

    private static EffectSpec effectTag(String rawToken) {
        // Closing tags are never effect openers.
        if (rawToken == null || rawToken.startsWith("/")) {
            return null;
        }
        String[] parts = rawToken.toLowerCase(Locale.ROOT).split(":");
        if (parts.length == 0) {
            return null;
        }
        if ("rainbow".equals(parts[0])) {
            // For "rainbow:0.25" the phase is 0.25. A missing or unparseable phase gives 0.
            double phase = parts.length > 1 ? parseDouble(parts[1], 0) : 0;
            return new EffectSpec("rainbow", List.of(), phase);
        }
        if (!"gradient".equals(parts[0])) {
            return null;
        }

        List<Integer> colors = new ArrayList<>();
        double phase = 0;
        // Each part after "gradient" is tried as a color. A non-color counts as the phase only in
        // the last position; elsewhere it is ignored. For example, "gradient:#f00:#00f:0.5" gives
        // two colors and a phase of 0.5.
        for (int i = 1; i < parts.length; i++) {
            class_5251 color = parseColor(parts[i]);
            if (color != null) {
                colors.add(color.method_27716());
            } else if (i == parts.length - 1) {
                phase = parseDouble(parts[i], 0);
            }
        }
        // Fewer than two colors makes the tag non-effect, so it goes on to the style handling.
        return colors.size() < 2 ? null : new EffectSpec("gradient", List.copyOf(colors), phase);
    }

    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static ClosingTag findClosingTag(String value, int start, String tagName) {
        // Nested openings of the same effect raise depth, so only the closing tag that balances
        // the first opening is returned. Its start is the '<' and its end is the index just after
        // '>'.
        int depth = 1;
        int cursor = start;
        while (cursor < value.length()) {
            int tagStart = value.indexOf('<', cursor);
            if (tagStart < 0) {
                return null;
            }
            int tagEnd = value.indexOf('>', tagStart + 1);
            if (tagEnd < 0) {
                return null;
            }
            // A '<' preceded by a backslash is escaped text and takes no part in depth counting.
            if (tagStart == 0 || value.charAt(tagStart - 1) != '\\') {
                String token = value.substring(tagStart + 1, tagEnd).trim().toLowerCase(Locale.ROOT);
                if (token.equals("/" + tagName)) {
                    depth--;
                    if (depth == 0) {
                        return new ClosingTag(tagStart, tagEnd + 1);
                    }
                } else if (token.equals(tagName) || token.startsWith(tagName + ":")) {
                    depth++;
                }
            }
            cursor = tagEnd + 1;
        }
        return null;
    }

    /**
     * Mirrors the parser's text and tag rules, so tags are dropped, counted or kept as text as it
     * treats them; the result is at least 1 so the effect never divides by zero.
     */
    private static int visibleCodePoints(String value, Map<String, class_2561> variables) {
        StringBuilder visible = new StringBuilder();
        int nested = 0;
        int i = 0;
        while (i < value.length()) {
            char marker = value.charAt(i);
            if (marker == '%') {
                int variableEnd = value.indexOf('%', i + 1);
                if (variableEnd > i + 1) {
                    class_2561 variable = variables.get(value.substring(i + 1, variableEnd));
                    if (variable != null) {
                        visible.append(variable.getString());
                        i = variableEnd + 1;
                        continue;
                    }
                }
            }
            if (marker == '\\' && i + 1 < value.length() && (value.charAt(i + 1) == '<' || value.charAt(i + 1) == '\\')) {
                visible.append(value.charAt(i + 1));
                i += 2;
                continue;
            }
            // Legacy codes are dropped from the output and add no visible characters.
            if ((marker == '&' || marker == '§') && i + 1 < value.length() && class_124.method_544(value.charAt(i + 1)) != null) {
                i += 2;
                continue;
            }
            if (marker == '<') {
                int tagEnd = value.indexOf('>', i + 1);
                if (tagEnd > i) {
                    String inner = value.substring(i + 1, tagEnd).trim();
                    EffectSpec spec = effectTag(inner);
                    ClosingTag closing = spec == null ? null : findClosingTag(value, tagEnd + 1, spec.name());
                    if (closing != null) {
                        // Nested effect spans are counted recursively over the same text that the
                        // parser would recurse into.
                        nested += visibleCodePoints(value.substring(tagEnd + 1, closing.start()), variables);
                        i = closing.end();
                        continue;
                    }
                    String lower = inner.toLowerCase(Locale.ROOT);
                    if ("newline".equals(lower) || "br".equals(lower)) {
                        visible.append('\n');
                        i = tagEnd + 1;
                        continue;
                    }
                    boolean known = lower.startsWith("/")
                            ? canonicalTag(lower.substring(1)) != null
                            : styleTag(class_2583.field_24360, lower) != null;
                    // Reset and recognized style tags produce no text and are skipped. Unknown
                    // tags fall through and count as literal characters, as they do in the parser.
                    if ("reset".equals(lower) || known) {
                        i = tagEnd + 1;
                        continue;
                    }
                }
            }
            visible.append(marker);
            i++;
        }
        return Math.max(1, visible.codePointCount(0, visible.length()) + nested);
    }

    /**
     * Each nextColor call returns one packed RGB value and advances internal state. skip moves
     * past count colors without using them.
     */
    private interface ColorEffect {
        int nextColor();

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
        private int index;

        private GradientEffect(List<Integer> colors, int total, double phase) {
            this.colors = colors;
            this.total = Math.max(1, total);
            this.phase = phase;
        }

        @Override
        public int nextColor() {
            // The ratio runs from 0 at the first character to 1 at character total-1, and is then
            // shifted by phase and clamped. For colors A, B, C with total 5 and index 3: ratio
            // 0.75, scaled 1.5, leftIndex 1, so the result is halfway between B and C.
            double ratio = total <= 1 ? 0 : index / (double) (total - 1);
            index++;
            ratio = Math.max(0, Math.min(1, ratio + phase));
            double scaled = ratio * (colors.size() - 1);
            // The min keeps a pair available at ratio 1. For example, scaled 2.0 with three colors
            // gives leftIndex 1 and fraction 1, which yields C. Calls beyond total clamp to the
            // last color.
            int leftIndex = Math.min(colors.size() - 2, (int) Math.floor(scaled));
            return interpolate(colors.get(leftIndex), colors.get(leftIndex + 1), scaled - leftIndex);
        }
    }

    private static final class RainbowEffect implements ColorEffect {
        private final int total;
        private final double phase;
        private int index;

        private RainbowEffect(int total, double phase) {
            this.total = Math.max(1, total);
            this.phase = phase;
        }

        @Override
        public int nextColor() {
            // The hue steps by 1/total per character and wraps into [0,1). With total 4 and phase
            // 0 the hues are 0, 0.25, 0.5 and 0.75; hue 0 gives 0xFF0000 and hue 0.5 gives
            // 0x00FFFF.
            double hue = phase + index++ / (double) total;
            hue -= Math.floor(hue);
            return hsvToRgb(hue, 1, 1);
        }
    }

    private static int interpolate(int left, int right, double ratio) {
        // Each channel is interpolated and rounded separately, and no alpha is kept. For example,
        // 0xFF0000 to 0x0000FF at 0.5 gives 127.5, rounded to 128, for red and blue, which is
        // 0x800080.
        int red = (int) Math.round(((left >> 16) & 0xff) + (((right >> 16) & 0xff) - ((left >> 16) & 0xff)) * ratio);
        int green = (int) Math.round(((left >> 8) & 0xff) + (((right >> 8) & 0xff) - ((left >> 8) & 0xff)) * ratio);
        int blue = (int) Math.round((left & 0xff) + ((right & 0xff) - (left & 0xff)) * ratio);
        return (red << 16) | (green << 8) | blue;
    }

    private static int hsvToRgb(double hue, double saturation, double value) {
        double scaled = hue * 6;
        int sector = (int) Math.floor(scaled);
        double fraction = scaled - sector;
        double p = value * (1 - saturation);
        double q = value * (1 - fraction * saturation);
        double t = value * (1 - (1 - fraction) * saturation);
        double red;
        double green;
        double blue;
        // floorMod keeps the sector in 0..5, so a hue of exactly 1.0, which gives sector 6, wraps
        // to sector 0.
        switch (Math.floorMod(sector, 6)) {
            case 0 -> {
                red = value;
                green = t;
                blue = p;
            }
            case 1 -> {
                red = q;
                green = value;
                blue = p;
            }
            case 2 -> {
                red = p;
                green = value;
                blue = t;
            }
            case 3 -> {
                red = p;
                green = q;
                blue = value;
            }
            case 4 -> {
                red = t;
                green = p;
                blue = value;
            }
            default -> {
                red = value;
                green = p;
                blue = q;
            }
        }
        return ((int) Math.round(red * 255) << 16)
                | ((int) Math.round(green * 255) << 8)
                | (int) Math.round(blue * 255);
    }

    /**
     * name is the canonical tag name matched by closing tags, and previousStyle is what closing
     * restores.
     */
    private record StyleFrame(String name, class_2583 previousStyle) {
    }

    private record StyleMutation(String name, class_2583 style) {
    }

    private record ClosingTag(int start, int end) {
    }

    private record EffectSpec(String name, List<Integer> colors, double phase) {
        private ColorEffect create(int total) {
            // Any name other than "rainbow" builds a gradient.
            return "rainbow".equals(name)
                    ? new RainbowEffect(total, phase)
                    : new GradientEffect(colors, total, phase);
        }
    }
}
