/*
 * Checks that an item's tooltip ends with the lines of its lore translation, using a temporary
 * language built from a two-key map. The previous language is restored in finally, so the swap
 * never outlasts the test.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Map;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.RalrovioItems;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** A ralrovio item's tooltip gains the non-italic lines of its "<key>.lore" translation; other items don't. */
class LoreTooltipJobTest {
	@Test
	void loreLinesFollowTheItemName() {
		TestHost.boot();
		class_2477 previous = class_2477.method_10517();
		// The diamond also has a lore key, so its one-line tooltip shows that the lore lookup is
		// limited to ralrovio items, not skipped because a key is missing.
		class_2477.method_10519(class_2477.method_51000(Map.of(
				"item.ralrovio.battle_token.lore", "Won in battle\nTrade it at the tower",
				"item.minecraft.diamond.lore", "not ours")));
		try {
			List<class_2561> lines = new class_1799(RalrovioItems.BATTLE_TOKEN).method_7950(null, null, class_1836.field_41070);
			// The lore string is split at its newline into two lines, and these are expected as
			// the last two lines of the tooltip.
			assertEquals(List.of("Won in battle", "Trade it at the tower"), lines.subList(lines.size() - 2, lines.size()).stream().map(class_2561::getString).toList());
			assertFalse(lines.get(lines.size() - 1).method_10866().method_10966());
			assertEquals(1, new class_1799(class_1802.field_8477).method_7950(null, null, class_1836.field_41070).size());
		} finally {
			class_2477.method_10519(previous);
		}
	}
}
