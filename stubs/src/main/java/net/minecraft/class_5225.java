// Stand-in for Minecraft: net.minecraft.class_5225 (TextHandler).
package net.minecraft;

import java.util.Optional;

public class class_5225 {
	private final class_327 textRenderer;

	public class_5225(class_327 textRenderer) {
		this.textRenderer = textRenderer;
	}

	/** getWidth(String) */
	public float method_27488(String text) {
		return textRenderer.method_1727(text);
	}

	/** getWidth(StringVisitable) */
	public float method_27488(class_5348 text) {
		return textRenderer.method_27525(text);
	}

	/** wrapLines(StringVisitable, maxWidth, style): the text broken at spaces (and newlines) into lines that fit. */
	public java.util.List<class_5348> method_27495(class_5348 text, int maxWidth, class_2583 style) {
		// Ignores the style argument and returns plain lines, dropping the text's styles, unlike
		// Minecraft, whose wrapped lines keep them.
		java.util.List<class_5348> lines = new java.util.ArrayList<>();
		for (String paragraph : text.getString().split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" ")) {
				String candidate = line.isEmpty() ? word : line + " " + word;
				if (!line.isEmpty() && textRenderer.method_1727(candidate) > maxWidth) {
					lines.add(class_5348.method_29430(line.toString()));
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(candidate);
				}
			}
			lines.add(class_5348.method_29430(line.toString()));
		}
		return lines;
	}
}
