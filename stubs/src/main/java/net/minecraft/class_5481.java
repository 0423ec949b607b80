// Stand-in for Minecraft: net.minecraft.class_5481.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface class_5481 {
	/** EMPTY */
	class_5481 field_26385 = visitor -> true;

	/** accept(CharacterVisitor): false when the visitor stopped. */
	boolean accept(class_5224 visitor);

	/** styledForwardsVisitedString(String, Style) */
	static class_5481 method_30747(String string, class_2583 style) {
		return string.isEmpty() ? field_26385 : visitor -> {
			for (int i = 0; i < string.length(); ) {
				int cp = string.codePointAt(i);
				if (!visitor.accept(i, style, cp)) return false;
				i += Character.charCount(cp);
			}
			return true;
		};
	}

	/** concat(List) */
	static class_5481 method_30749(List<class_5481> texts) {
		List<class_5481> copy = new ArrayList<>(texts);
		return visitor -> {
			for (class_5481 text : copy) {
				if (!text.accept(visitor)) return false;
			}
			return true;
		};
	}

	/** concat(OrderedText...) */
	static class_5481 method_30742(class_5481... texts) {
		return method_30749(List.of(texts));
	}

	/** The characters as a plain string (stand-in helper for measuring and recording). */
	static String asString(class_5481 text) {
		StringBuilder builder = new StringBuilder();
		text.accept((index, style, codePoint) -> {
			builder.appendCodePoint(codePoint);
			return true;
		});
		return builder.toString();
	}
}
