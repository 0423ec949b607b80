/*
 * Drives the boutique screen from a server payload: the category and article list, the promoted
 * price, and a purchase that goes out only after the confirmation click. The second test checks
 * that a click inside a rank's variant modal does not change the chosen variant.
 */
package fr.ralrovio.mod.client.boutique;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.BoutiqueActionPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueScreenPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The boutique shows the offer with its promotion, and a confirmed purchase asks the server. */
class BoutiqueJobTest {
	@Test
	void articleIsBoughtAfterConfirmation() {
		class_310 client = TestHost.boot();
		BoutiqueScreenPayload.CategoryEntry ranks = new BoutiqueScreenPayload.CategoryEntry("ranks", "Grades", List.of(), "", 0, 0, 0);
		// The normal price is 1000 and the promoted one 800, with 20 as the percentage; 800 is
		// 1000 less 20 %, drawn as -20% next to 800 C.
		BoutiqueScreenPayload.ArticleEntry vip = new BoutiqueScreenPayload.ArticleEntry("vip", "ranks", "VIP", true, null, "", 0, 0,
				"minecraft:diamond", 0, "", "", "", "", "", 0, List.of(), List.of(), List.of(), "1000", "800", "1000 C", "800 C",
				"Le grade VIP", List.of(), false, true, "", 20, 0, 0, false, -1);
		ClientPlayNetworking.receive(new BoutiqueScreenPayload(1L, System.currentTimeMillis(), "ranks", "5000", "5000 C", "C", "", "", "", 0, 0,
				List.of(ranks), List.of(vip), List.of(), Map.of(), List.of()));
		assertTrue(client.field_1755 instanceof BoutiqueScreen);
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("VIP", "-20%", "800 C")));
		TestHost.click("VIP");
		TestHost.click("buy");
		// After buy alone no PURCHASE action has been sent: the click only opens the confirmation.
		assertEquals(List.of(), ClientPlayNetworking.sent(BoutiqueActionPayload.class).stream().filter(a -> a.action().equals("PURCHASE")).toList());
		TestHost.click("confirmation.confirm");
		BoutiqueActionPayload purchase = ClientPlayNetworking.sent(BoutiqueActionPayload.class).getLast();
		assertEquals(List.of("PURCHASE", "vip"), List.of(purchase.action(), purchase.articleId()));
	}

	@Test
	void clickingTheRankModalBodyKeepsTheChosenVariant() {
		TestHost.boot();
		// Two RANK articles share the value vip and differ only by name, so the modal offers them
		// as variants.
		List<BoutiqueScreenPayload.ArticleEntry> vips = List.of("VIP 30", "VIP 90").stream().map(name -> new BoutiqueScreenPayload.ArticleEntry(name, "ranks", name, true,
				null, "", 0, 0, "minecraft:diamond", 0, "", "RANK", "", "vip", name, 0, List.of(), List.of(), List.of(), "1000", "800", "1000 C", "800 C",
				"Le grade VIP", List.of(), false, true, "", 20, 0, 0, false, -1)).toList();
		ClientPlayNetworking.receive(new BoutiqueScreenPayload(1L, System.currentTimeMillis(), "ranks", "5000", "5000 C", "C", "", "", "", 0, 0,
				List.of(new BoutiqueScreenPayload.CategoryEntry("ranks", "Grades", List.of(), "", 0, 0, 0)), vips, List.of(), Map.of(), List.of()));
		TestHost.click("VIP 30");
		// The struck price lies where an undrawn second variant row would be.
		TestHost.click("1000 C");
		TestHost.click("buy");
		TestHost.click("confirmation.confirm");
		// The entries were built with the id VIP 30, yet the sent article id is the lower-cased
		// vip 30, so the comparison uses that form.
		assertEquals("vip 30", ClientPlayNetworking.sent(BoutiqueActionPayload.class).getLast().articleId());
	}
}
