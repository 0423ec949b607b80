/*
 * Converts MiniMessage tags, legacy ampersand codes and %name% placeholders into native text, then
 * inspects the result through its sibling parts and each part's style and colour.
 */
package fr.ralrovio.mod.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import org.junit.jupiter.api.Test;

/** MiniMessage markup to native text (guild journal details; server texts everywhere). */
class ClientMiniMessageUtilsTest {
	private static List<class_2561> parts(class_2561 text) {
		return text.method_10855();
	}

	private static int rgb(class_2561 text) {
		return text.method_10866().method_10973().method_27716();
	}

	@Test
	void tagsLegacyCodesAndPlaceholders() {
		// The escaped \<b> stays literal, the lone % in 100% is not taken as a placeholder, and
		// %who% is replaced by the Ash text from the map.
		class_2561 text = ClientMiniMessageUtils.toNative("<bold><red>Hi</bold> %who% \\<b> 100%", Map.of("who", class_2561.method_43470("Ash")));
		assertEquals("Hi Ash <b> 100%", text.getString());
		class_2583 hi = parts(text).get(0).method_10866();
		assertTrue(hi.method_10984());
		assertEquals(0xFF5555, hi.method_10973().method_27716());
		// </bold> also closes the <red> opened inside it.
		assertEquals(class_2583.field_24360, parts(text).get(1).method_10866());

		// Legacy codes and a hex colour tag are mixed in one string; part 1 is the Y, coloured by
		// the <#00ff00> tag.
		class_2561 legacy = ClientMiniMessageUtils.toNative("&l&cX<#00ff00>Y</#00ff00>");
		assertFalse(parts(legacy).get(0).method_10866().method_10984());
		assertEquals(0x00FF00, rgb(parts(legacy).get(1)));
		// Text without markup is handed back as it is.
		class_2561 plain = class_2561.method_43470("a < b");
		assertSame(plain, ClientMiniMessageUtils.toNative(plain));
	}

	@Test
	void gradientGivesOneColourPerCharacter() {
		// The emoji is a single surrogate pair, so the gradient spans three characters: red, the
		// midpoint and blue. Halfway from 255 to 0 is 127.5, which shows as 0x80 in the red and
		// blue channels of 0x800080. The ! after the closing tag is a fourth part.
		class_2561 text = ClientMiniMessageUtils.toNative("<gradient:#ff0000:#0000ff>ab\uD83D\uDE00</gradient>!");
		assertEquals(4, parts(text).size());
		assertEquals(0xFF0000, rgb(parts(text).get(0)));
		assertEquals(0x800080, rgb(parts(text).get(1)));
		assertEquals(0x0000FF, rgb(parts(text).get(2)));
		assertEquals("!", parts(text).get(3).getString());
	}
}
