/*
 * Converts strings written with MiniMessage-like angle-bracket tags and legacy '&' or
 * character-167 codes into a class_5250 that is built up piece by piece. parseInto walks the input
 * once and collects plain characters in a buffer. Whenever a tag changes the style, flush appends
 * that buffer with the style in force before the change. Style tags push frames onto a stack that
 * closing tags unwind. Rainbow and gradient tags find their matching close and size a ColorEffect
 * from visibleCodePoints. The inner text is then parsed recursively, with one color per code
 * point.
 */
package fr.ralrovio.mod.client.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Client-side lightweight MiniMessage-like text conversion.
 */
public final class ClientMiniMessageUtils {
   private ClientMiniMessageUtils() {
   }

   /**
    * A null input is treated as the empty string, so the result is an empty class_5250 rather than
    * an exception.
    */
   public static class_2561 toNative(String value) {
      class_5250 result = class_2561.method_43473();
      parseInto(result, value == null ? "" : value, class_2583.field_24360, null);
      return result;
   }

   /**
    * Only the string from getString is parsed. Input with no tag or legacy code is returned as the
    * same object, unchanged.
    */
   public static class_2561 toNative(class_2561 text) {
      if (text == null) {
         return class_2561.method_43473();
      }
      String flattened = text.getString();
      return containsFormatting(flattened) ? toNative(flattened) : text;
   }

   /**
    * Looks for any '<' followed later by '>', or for a marker character whose next character is
    * accepted by class_124.method_544. For example, "1 < 2" has no later '>', so only the marker
    * scan can make it true.
    */
   private static boolean containsFormatting(String value) {
      if (value == null || value.isEmpty()) {
         return false;
      }
      int firstTag = value.indexOf('<');
      if (firstTag >= 0 && value.indexOf('>', firstTag + 1) > firstTag) {
         return true;
      }
      for (int i = 0; i + 1 < value.length(); i++) {
         char marker = value.charAt(i);
         if ((marker == '&' || marker == 167) && class_124.method_544(value.charAt(i + 1)) != null) {
            return true;
         }
      }
      return false;
   }

   /**
    * Recursive worker that appends to result. baseStyle is the style that unmatched closing tags
    * fall back to. initialColorEffect, when not null, colors every emitted code point in turn.
    */
   private static void parseInto(class_5250 result, String value, class_2583 baseStyle, ColorEffect initialColorEffect) {
      StringBuilder segment = new StringBuilder();
      Deque<StyleFrame> styleStack = new ArrayDeque<>();
      class_2583 style = baseStyle;
      ColorEffect colorEffect = initialColorEffect;
      int cursor = 0;
      while (cursor < value.length()) {
         char current = value.charAt(cursor);
         // A backslash escapes only '<' or another backslash. Any other backslash is kept as
         // literal text.
         if (current == '\\' && cursor + 1 < value.length() && (value.charAt(cursor + 1) == '<' || value.charAt(cursor + 1) == '\\')) {
            segment.append(value.charAt(cursor + 1));
            cursor += 2;
            continue;
         }
         if ((current == '&' || current == 167) && cursor + 1 < value.length()) {
            class_124 formatting = class_124.method_544(value.charAt(cursor + 1));
            if (formatting != null) {
               // The pending text is flushed before the style changes, so it keeps the style it
               // was written under.
               flush(result, segment, style, colorEffect);
               style = applyLegacyFormatting(style, formatting);
               // A legacy code resets the tag stack, so a later closing tag falls back to
               // baseStyle instead of restoring a frame pushed before the code.
               styleStack.clear();
               cursor += 2;
               continue;
            }
         }
         if (current == '<') {
            int end = value.indexOf('>', cursor + 1);
            // A '<' with no later '>' falls through and is emitted as a literal character.
            if (end > cursor) {
               String rawTag = value.substring(cursor + 1, end).trim();
               EffectSpec effect = effectTag(rawTag);
               if (effect != null) {
                  ClosingTag closing = findClosingTag(value, end + 1, effect.name());
                  // An effect tag without a matching close is not an effect. It then goes through
                  // the ordinary tag checks below.
                  if (closing != null) {
                     flush(result, segment, style, colorEffect);
                     String innerValue = value.substring(end + 1, closing.start());
                     int visibleCodePoints = visibleCodePoints(innerValue);
                     // The inner text inherits the current style, and that style also becomes its
                     // fallback for stray closing tags.
                     parseInto(result, innerValue, style, effect.create(visibleCodePoints));
                     if (colorEffect != null) {
                        // The enclosing effect advances past the characters the nested effect
                        // colored. Example: an outer gradient over "ab<rainbow>cd</rainbow>ef" has
                        // width 6, so e and f get the fifth and sixth colors.
                        colorEffect.skip(visibleCodePoints);
                     }
                     cursor = closing.end();
                     continue;
                  }
               }
               String tag = rawTag.toLowerCase(Locale.ROOT);
               if ("reset".equals(tag)) {
                  flush(result, segment, style, colorEffect);
                  style = class_2583.field_24360;
                  styleStack.clear();
                  cursor = end + 1;
                  continue;
               }
               if ("newline".equals(tag) || "br".equals(tag)) {
                  // No flush is needed here because a line break is ordinary text in the same
                  // style.
                  segment.append('\n');
                  cursor = end + 1;
                  continue;
               }
               if (tag.startsWith("/")) {
                  String closingName = canonicalTag(tag.substring(1));
                  if (closingName != null) {
                     flush(result, segment, style, colorEffect);
                     // A closing name that canonicalTag does not recognise skips this branch, so
                     // the whole tag is emitted as text.
                     style = closeStyle(styleStack, closingName, baseStyle);
                     cursor = end + 1;
                     continue;
                  }
               } else {
                  StyleMutation mutation = styleTag(style, tag);
                  if (mutation != null) {
                     flush(result, segment, style, colorEffect);
                     // The frame records the style before the tag, which its closing tag restores.
                     styleStack.push(new StyleFrame(mutation.name(), style));
                     style = mutation.style();
                     cursor = end + 1;
                     continue;
                  }
               }
            }
         }
         segment.append(current);
         cursor++;
      }
      flush(result, segment, style, colorEffect);
   }

   /**
    * Does nothing on an empty buffer. With an effect, each code point becomes its own piece so it
    * can carry its own color, and surrogate pairs stay together.
    */
   private static void flush(class_5250 result, StringBuilder segment, class_2583 style, ColorEffect colorEffect) {
      if (segment.isEmpty()) {
         return;
      }
      if (colorEffect == null) {
         result.method_10852(class_2561.method_43470(segment.toString()).method_10862(style));
      } else {
         String text = segment.toString();
         text.codePoints().forEach(codePoint -> result.method_10852(class_2561.method_43470(new String(Character.toChars(codePoint)))
            .method_10862(style.method_27703(class_5251.method_27717(colorEffect.nextColor())))));
      }
      segment.setLength(0);
   }

   /**
    * Pops frames until one with the same name is found, which also drops any inner frames above
    * it. For example, with italic pushed after bold, </bold> restores the style from before bold,
    * so italic ends too. With no match, it returns fallback.
    */
   private static class_2583 closeStyle(Deque<StyleFrame> styleStack, String tagName, class_2583 fallback) {
      while (!styleStack.isEmpty()) {
         StyleFrame frame = styleStack.pop();
         if (frame.name().equals(tagName)) {
            return frame.previousStyle();
         }
      }
      return fallback;
   }

   /**
    * field_1070 returns the empty style. When method_543 is true, earlier decorations are
    * discarded and the formatting is applied to a fresh empty style. Otherwise the matching
    * decoration is switched on, and any other value leaves the style unchanged.
    */
   private static class_2583 applyLegacyFormatting(class_2583 style, class_124 formatting) {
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

   /**
    * A leading '!' switches the decoration off, so "<!bold>" sets bold to false. The result's name
    * is the canonical one, so "<b>" and "</bold>" pair up. A null return means the tag is not a
    * style tag and is left as text.
    */
   private static StyleMutation styleTag(class_2583 style, String rawTag) {
      boolean closing = rawTag.startsWith("!");
      String tag = closing ? rawTag.substring(1) : rawTag;
      String name = canonicalTag(tag);
      if (name == null) {
         return null;
      }
      class_2583 nextStyle = switch (name) {
         case "bold" -> style.method_10982(!closing);
         case "italic" -> style.method_10978(!closing);
         case "underlined" -> style.method_30938(!closing);
         case "strikethrough" -> style.method_36140(!closing);
         case "obfuscated" -> style.method_36141(!closing);
         case "color" -> {
            // The "color:" or "colour:" prefix is stripped, so "color:#f00" becomes "#f00" and
            // then 0xFF0000. An unparsable value returns null.
            class_5251 color = parseTagColor(tag);
            yield color == null ? null : style.method_27703(color);
         }
         // These names change nothing, but they still push a frame so that their closing tags pair
         // correctly.
         case "click", "hover", "insertion", "font" -> style;
         default -> {
            class_5251 color = parseTagColor(tag);
            yield color == null ? null : style.method_27703(color);
         }
      };
      return nextStyle == null ? null : new StyleMutation(name, nextStyle);
   }

   /**
    * Only the part before the first ':' decides the name, after trimming, lowercasing and dropping
    * a leading '!'. A color name is returned in normalized form, so "dark-grey" and "dark_gray"
    * match each other.
    */
   private static String canonicalTag(String tag) {
      String normalized = tag == null ? "" : tag.trim().toLowerCase(Locale.ROOT);
      if (normalized.startsWith("!")) {
         normalized = normalized.substring(1);
      }
      String head = normalized.contains(":") ? normalized.substring(0, normalized.indexOf(':')) : normalized;
      return switch (head) {
         case "b", "bold" -> "bold";
         case "i", "italic", "em" -> "italic";
         case "u", "underline", "underlined" -> "underlined";
         case "st", "strikethrough" -> "strikethrough";
         case "obf", "obfuscated" -> "obfuscated";
         case "color", "colour" -> "color";
         case "click", "hover", "insertion", "font" -> head;
         default -> parseColor(head) == null ? null : normalizeColorName(head);
      };
   }

   private static class_5251 parseTagColor(String tag) {
      String value = tag;
      if (value.startsWith("color:")) {
         value = value.substring("color:".length());
      } else if (value.startsWith("colour:")) {
         value = value.substring("colour:".length());
      }
      return parseColor(value);
   }

   /**
    * A three-digit hex doubles each digit, so "#abc" becomes "aabbcc". Any hex length other than 3
    * or 6, or a non-hex digit, gives null. A name counts only if class_124.method_533 finds it and
    * method_543 is true.
    */
   private static class_5251 parseColor(String value) {
      if (value == null || value.isBlank()) {
         return null;
      }
      String normalized = normalizeColorName(value.trim().toLowerCase(Locale.ROOT));
      if (normalized.startsWith("#")) {
         String hex = normalized.substring(1);
         if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
         }
         if (hex.length() != 6) {
            return null;
         }
         try {
            return class_5251.method_27717(Integer.parseInt(hex, 16));
         } catch (NumberFormatException ignored) {
            return null;
         }
      }
      class_124 formatting = class_124.method_533(normalized);
      if (formatting != null && formatting.method_543()) {
         return class_5251.method_27718(formatting);
      }
      return null;
   }

   private static String normalizeColorName(String color) {
      // Example: "light-grey" becomes "light_gray".
      return color.replace('-', '_').replace("grey", "gray");
   }

   /**
    * The tag is split on ':'. "rainbow:0.5" gives phase 0.5, and an unparsable phase falls back to
    * 0.0.
    */
   private static EffectSpec effectTag(String rawTag) {
      if (rawTag == null || rawTag.startsWith("/")) {
         return null;
      }
      String[] parts = rawTag.toLowerCase(Locale.ROOT).split(":");
      if (parts.length == 0) {
         return null;
      }
      if ("rainbow".equals(parts[0])) {
         double phase = parts.length > 1 ? parseDouble(parts[1], 0.0D) : 0.0D;
         return new EffectSpec("rainbow", List.of(), phase);
      }
      if ("gradient".equals(parts[0])) {
         List<Integer> colors = new ArrayList<>();
         double phase = 0.0D;
         // Each part that parses as a color is added. A non-color part is read as the phase only
         // if it is the last one, so "gradient:red:blue:0.25" yields two colors and phase 0.25.
         for (int i = 1; i < parts.length; i++) {
            class_5251 color = parseColor(parts[i]);
            if (color != null) {
               colors.add(color.method_27716());
            } else if (i == parts.length - 1) {
               phase = parseDouble(parts[i], 0.0D);
            }
         }
         // With fewer than two colors there is nothing to interpolate between, so the tag is not
         // treated as an effect.
         return colors.size() < 2 ? null : new EffectSpec("gradient", List.copyOf(colors), phase);
      }
      return null;
   }

   private static double parseDouble(String value, double fallback) {
      try {
         return Double.parseDouble(value);
      } catch (NumberFormatException ignored) {
         return fallback;
      }
   }

   /**
    * Counts depth so that a nested tag with the same name, bare or with ':' arguments, needs its
    * own close first. The ClosingTag start is the index of '<', and its end is just past '>'. The
    * result is null if the input runs out first.
    */
   private static ClosingTag findClosingTag(String value, int cursor, String tagName) {
      int depth = 1;
      while (cursor < value.length()) {
         int start = value.indexOf('<', cursor);
         if (start < 0) {
            return null;
         }
         int end = value.indexOf('>', start + 1);
         if (end < 0) {
            return null;
         }
         // An escaped '<' cannot open or close a tag, so the search moves past its '>'.
         if (start != 0 && value.charAt(start - 1) == '\\') {
            cursor = end + 1;
            continue;
         }
         String tag = value.substring(start + 1, end).trim().toLowerCase(Locale.ROOT);
         if (tag.equals("/" + tagName)) {
            depth--;
            if (depth == 0) {
               return new ClosingTag(start, end + 1);
            }
         } else if (tag.equals(tagName) || tag.startsWith(tagName + ":")) {
            depth++;
         }
         cursor = end + 1;
      }
      return null;
   }

   /**
    * Mirrors the rules parseInto uses to decide which characters are emitted, so an effect's width
    * matches the number of colors it will be asked for. For example, "<b>Hi</b>" gives 2. Text
    * inside nested effects is counted by recursion. The result is at least 1, so even empty
    * content gives a nonzero width.
    */
   private static int visibleCodePoints(String value) {
      StringBuilder visible = new StringBuilder();
      int nested = 0;
      int cursor = 0;
      while (cursor < value.length()) {
         char current = value.charAt(cursor);
         if (current == '\\' && cursor + 1 < value.length() && (value.charAt(cursor + 1) == '<' || value.charAt(cursor + 1) == '\\')) {
            visible.append(value.charAt(cursor + 1));
            cursor += 2;
            continue;
         }
         if ((current == '&' || current == 167) && cursor + 1 < value.length() && class_124.method_544(value.charAt(cursor + 1)) != null) {
            cursor += 2;
            continue;
         }
         if (current == '<') {
            int end = value.indexOf('>', cursor + 1);
            if (end > cursor) {
               String rawTag = value.substring(cursor + 1, end).trim();
               EffectSpec effect = effectTag(rawTag);
               ClosingTag closing = effect == null ? null : findClosingTag(value, end + 1, effect.name());
               if (closing != null) {
                  nested += visibleCodePoints(value.substring(end + 1, closing.start()));
                  cursor = closing.end();
                  continue;
               }
               String tag = rawTag.toLowerCase(Locale.ROOT);
               if ("newline".equals(tag) || "br".equals(tag)) {
                  visible.append('\n');
                  cursor = end + 1;
                  continue;
               }
               // A closing tag is invisible only if canonicalTag knows its name. An opening tag is
               // invisible only if styleTag accepts it. Anything else is counted as text, just as
               // parseInto would emit it.
               if ("reset".equals(tag) || (tag.startsWith("/") ? canonicalTag(tag.substring(1)) != null : styleTag(class_2583.field_24360, tag) != null)) {
                  cursor = end + 1;
                  continue;
               }
            }
         }
         visible.append(current);
         cursor++;
      }
      return Math.max(1, visible.codePointCount(0, visible.length()) + nested);
   }

   /**
    * Name is the canonical tag name. previousStyle is the style to restore when that tag closes.
    */
   private record StyleFrame(String name, class_2583 previousStyle) {
   }

   private interface ColorEffect {
      int nextColor();

      /**
       * The default advances by calling nextColor count times, keeping index in step with
       * characters colored elsewhere.
       */
      default void skip(int count) {
         for (int i = 0; i < count; i++) {
            nextColor();
         }
      }
   }

   private record EffectSpec(String name, List<Integer> colors, double phase) {
      private ColorEffect create(int visibleWidth) {
         return "rainbow".equals(this.name) ? new RainbowEffect(visibleWidth, this.phase) : new GradientEffect(this.colors, visibleWidth, this.phase);
      }
   }

   /**
    * Width is at least 1, so a width of 1 always sits at position 0 before the phase is added.
    */
   private static final class GradientEffect implements ColorEffect {
      private final List<Integer> colors;
      private final int width;
      private final double phase;
      private int index;

      private GradientEffect(List<Integer> colors, int width, double phase) {
         this.colors = colors;
         this.width = Math.max(1, width);
         this.phase = phase;
      }

      @Override
      public int nextColor() {
         // Example with colors 0xFF0000 and 0x0000FF and width 3. Index 0 gives 0xFF0000, index 1
         // gives 0x800080, and index 2 gives 0x0000FF.
         double base = this.width <= 1 ? 0.0D : (double)this.index / (double)(this.width - 1);
         this.index++;
         // The phase shifts the position. Clamping means positions past either end repeat the end
         // color, including indexes beyond the width after skip.
         double position = Math.max(0.0D, Math.min(1.0D, base + this.phase));
         double scaled = position * (double)(this.colors.size() - 1);
         // At position 1.0, floor would point at the last color. The min keeps lowIndex+1 in range
         // and uses ratio 1 instead.
         int lowIndex = Math.min(this.colors.size() - 2, (int)Math.floor(scaled));
         return ClientMiniMessageUtils.interpolate(this.colors.get(lowIndex), this.colors.get(lowIndex + 1), scaled - (double)lowIndex);
      }
   }

   private static final class RainbowEffect implements ColorEffect {
      private final int width;
      private final double phase;
      private int index;

      private RainbowEffect(int width, double phase) {
         this.width = Math.max(1, width);
         this.phase = phase;
      }

      @Override
      public int nextColor() {
         // Hue advances by 1/width per code point, plus the phase, and wraps into [0,1). Example
         // with width 4: hues 0, 0.25, 0.5 and 0.75, which give 0xFF0000 first and 0x80FF00
         // second.
         double base = (double)this.index / (double)this.width;
         this.index++;
         double hue = this.phase + base;
         hue -= Math.floor(hue);
         return ClientMiniMessageUtils.hsvToRgb(hue, 1.0D, 1.0D);
      }
   }

   private record ClosingTag(int start, int end) {
   }

   private record StyleMutation(String name, class_2583 style) {
   }

   /**
    * Each 8-bit channel is blended linearly and rounded, and bits above 24 are dropped. Example:
    * 255 to 0 at ratio 0.5 rounds 127.5 up to 128.
    */
   private static int interpolate(int from, int to, double ratio) {
      int red = (int)Math.round((from >> 16 & 255) + ((to >> 16 & 255) - (from >> 16 & 255)) * ratio);
      int green = (int)Math.round((from >> 8 & 255) + ((to >> 8 & 255) - (from >> 8 & 255)) * ratio);
      int blue = (int)Math.round((from & 255) + ((to & 255) - (from & 255)) * ratio);
      return red << 16 | green << 8 | blue;
   }

   /**
    * The hue is split into six sectors, and fraction is the position inside one. floorMod keeps
    * the sector in 0 to 5 even for a hue of 1 or a negative hue. The channels are packed as
    * 0xRRGGBB.
    */
   private static int hsvToRgb(double hue, double saturation, double value) {
      double scaledHue = hue * 6.0D;
      int sector = (int)Math.floor(scaledHue);
      double fraction = scaledHue - (double)sector;
      double p = value * (1.0D - saturation);
      double q = value * (1.0D - fraction * saturation);
      double t = value * (1.0D - (1.0D - fraction) * saturation);
      double red;
      double green;
      double blue;
      switch (Math.floorMod(sector, 6)) {
         case 0:
            red = value;
            green = t;
            blue = p;
            break;
         case 1:
            red = q;
            green = value;
            blue = p;
            break;
         case 2:
            red = p;
            green = value;
            blue = t;
            break;
         case 3:
            red = p;
            green = q;
            blue = value;
            break;
         case 4:
            red = t;
            green = p;
            blue = value;
            break;
         default:
            red = value;
            green = p;
            blue = q;
      }
      return (int)Math.round(red * 255.0D) << 16 | (int)Math.round(green * 255.0D) << 8 | (int)Math.round(blue * 255.0D);
   }
}
