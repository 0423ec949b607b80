/*
 * Checks the GTS market client against hand-built server payloads. The first test feeds one item
 * listing and expects a GtsScreen that draws its price and seller. It then clicks the price and
 * the buy action and reads the last GtsActionPayload sent, which must name the view, listing id
 * and price. The second test opens an empty market, then receives a menu guide for the GTS, and
 * checks that only the first step's title is drawn, with its tag stripped.
 */
package fr.ralrovio.mod.client.gts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The GTS market lists the server's offers, with the menu guide on its host screen; opening one and buying sends the listing and its price. */
class GtsJobTest {
	@Test
	void listingIsBoughtFromItsModal() {
		class_310 client = TestHost.boot();
		long now = System.currentTimeMillis();
		GtsScreenPayload.ListingEntry listing = new GtsScreenPayload.ListingEntry("l1", "item", "Diamant", "Misty", UUID.randomUUID().toString(), "", "",
				"250", "250 $", now + 3_600_000, now, false, false, false, new class_1799(class_1802.field_8477, 3), List.of());
		ClientPlayNetworking.receive(new GtsScreenPayload("market", 0, 1, 1, "", "all", "newest", "1000", "$", Map.of(), "1", "100000", 60, 10080, 1440,
				5, 0, null, List.of(listing), List.of(), false, false, 1L, false, List.of()));
		assertTrue(client.field_1755 instanceof GtsScreen);
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("250 $", "Misty")));
		// The listing is opened through its displayed price text, so this string must match the
		// entry's display price exactly.
		TestHost.click("250 $");
		TestHost.click("gts.action.buy");
		GtsActionPayload buy = ClientPlayNetworking.sent(GtsActionPayload.class).getLast();
		// The price sent is the entry's raw "250" field, not the displayed "250 $".
		assertEquals(List.of("BUY", "market", "l1", "250"), List.of(buy.action(), buy.view(), buy.listingId(), buy.price()));
	}

	@Test
	void menuGuideHighlightsAStepOnTheGts() {
		TestHost.boot();
		ClientPlayNetworking.receive(new GtsScreenPayload("market", 0, 1, 0, "", "all", "newest", "1000", "$", Map.of(), "1", "100000", 60, 10080, 1440,
				5, 0, null, List.of(), List.of(), false, false, 1L, false, List.of()));
		// Guide labels keyed by role; the progress text carries %step% and %total% tokens.
		Map<String, String> texts = Map.of("heading", "Guide", "progress", "%step%/%total%", "previous", "<", "next", ">", "finish", "OK", "closed", "Fermé");
		ClientPlayNetworking.receive(new TrainerMenuGuidePayload("gts", "q1", texts, List.of(
				new TrainerMenuGuidePayload.Step("s1", "gts.search", "<gold>Cherche un Pokémon", "Tape son nom ici"),
				new TrainerMenuGuidePayload.Step("s2", "gts.sort", "Trie les offres", ""))));
		List<String> drawn = TestHost.render().drawnTexts();
		// The first step's title is drawn without its leading <gold> tag.
		assertTrue(drawn.contains("Cherche un Pokémon"));
		// The second step is not drawn yet, so only the current step of the guide appears.
		assertTrue(!drawn.contains("Trie les offres"));
	}
}
