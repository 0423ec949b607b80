// Stand-in for Minecraft: net.minecraft.class_327 (TextRenderer).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.joml.Matrix4f;

public class class_327 {
	/** TextLayerType */
	public enum class_6415 {
		/** NORMAL */
		field_33993,
		/** SEE_THROUGH */
		field_33994,
		/** POLYGON_OFFSET */
		field_33995
	}
	/** Width of one character in the stand-in font (a fixed-width font). */
	public static final int CHAR_WIDTH = 6;
	/** fontHeight */
	public final int field_2000 = 9;
	/** line height, as the callers read it (same as fontHeight in the stand-in) */
	public final int field_22760 = 9;
	/** line height, as the callers read it (same as fontHeight in the stand-in) */
	public final int field_24289 = 9;
	private final class_5225 handler = new class_5225(this);

	public class_327() {
	}

	/** getTextHandler */
	public class_5225 method_27527() {
		return handler;
	}

	/** isRightToLeft */
	public boolean method_1726() {
		return false;
	}

	/** getWidth(String): 6 px a character, section-sign codes left out. */
	public int method_1727(String text) {
		if (text == null) return 0;
		return class_124.method_539(text).codePointCount(0, class_124.method_539(text).length()) * CHAR_WIDTH;
	}

	/** getWidth(StringVisitable) */
	public int method_27525(class_5348 text) {
		return method_1727(text.getString());
	}

	/** getWidth(OrderedText) */
	public int method_30880(class_5481 text) {
		return method_1727(class_5481.asString(text));
	}

	/** trimToWidth(String, maxWidth) */
	public String method_27523(String text, int maxWidth) {
		int fit = Math.max(0, maxWidth / CHAR_WIDTH);
		return text.codePointCount(0, text.length()) <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
	}

	/** trimToWidth(String, maxWidth, backwards) */
	public String method_27524(String text, int maxWidth, boolean backwards) {
		if (!backwards) return method_27523(text, maxWidth);
		int fit = Math.max(0, maxWidth / CHAR_WIDTH);
		int count = text.codePointCount(0, text.length());
		return count <= fit ? text : text.substring(text.offsetByCodePoints(0, count - fit));
	}

	/** trimToWidth(StringVisitable, maxWidth) */
	public class_5348 method_1714(class_5348 text, int maxWidth) {
		return trim(text, maxWidth, class_2583.field_24360);
	}

	class_5348 trim(class_5348 text, int maxWidth, class_2583 baseStyle) {
		List<class_5348> parts = new ArrayList<>();
		int[] left = {Math.max(0, maxWidth / CHAR_WIDTH)};
		text.method_27658((style, string) -> {
			int count = string.codePointCount(0, string.length());
			if (count <= left[0]) {
				parts.add(class_5348.method_29431(string, style));
				left[0] -= count;
				return Optional.empty();
			}
			if (left[0] > 0) parts.add(class_5348.method_29431(string.substring(0, string.offsetByCodePoints(0, left[0])), style));
			return Optional.of(Boolean.TRUE);
		}, baseStyle);
		return class_5348.method_29432(parts);
	}

	/** wrapLines(StringVisitable, width): breaks at spaces (or inside a word too long for a line) and at new lines, keeping the styles. */
	public List<class_5481> method_1728(class_5348 text, int width) {
		int perLine = Math.max(1, width / CHAR_WIDTH);
		List<int[]> chars = new ArrayList<>();
		List<class_2583> styles = new ArrayList<>();
		text.method_27658((style, string) -> {
			string.codePoints().forEach(cp -> {
				chars.add(new int[]{cp});
				styles.add(style);
			});
			return Optional.empty();
		}, class_2583.field_24360);
		List<class_5481> lines = new ArrayList<>();
		int start = 0;
		int n = chars.size();
		while (start <= n) {
			int end = start;
			int lastSpace = -1;
			while (end < n && chars.get(end)[0] != '\n' && end - start < perLine) {
				if (chars.get(end)[0] == ' ') lastSpace = end;
				end++;
			}
			int next;
			if (end < n && chars.get(end)[0] == '\n') {
				next = end + 1;
			} else if (end < n && lastSpace > start) {
				if (chars.get(end)[0] == ' ') {
					next = end + 1;
				} else {
					end = lastSpace;
					next = lastSpace + 1;
				}
			} else if (end < n && chars.get(end)[0] == ' ') {
				next = end + 1;
			} else {
				next = end;
			}
			lines.add(line(chars, styles, start, end));
			if (end >= n && next >= n) break;
			start = next;
		}
		return lines;
	}

	private static class_5481 line(List<int[]> chars, List<class_2583> styles, int from, int to) {
		List<class_5481> parts = new ArrayList<>();
		int i = from;
		while (i < to) {
			class_2583 style = styles.get(i);
			StringBuilder b = new StringBuilder();
			while (i < to && styles.get(i).equals(style)) b.appendCodePoint(chars.get(i++)[0]);
			parts.add(class_5481.method_30747(b.toString(), style));
		}
		return class_5481.method_30749(parts);
	}

	/** draw(String, x, y, color, shadow, matrix, vertexConsumers, layerType, backgroundColor, light): answers the end x. */
	public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
		return (int) x + method_1727(text) + (shadow ? 1 : 0);
	}

	/** draw(Text, ...) */
	public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
		return (int) x + method_27525(text) + (shadow ? 1 : 0);
	}

	/** draw(OrderedText, ...) */
	public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
		return (int) x + method_30880(text) + (shadow ? 1 : 0);
	}
}
