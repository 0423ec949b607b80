/*
 * Opens the player-shop screen by receiving a shop payload for one block position, then checks the
 * action sent back for a buyer's trade and for an owner's clear-listing. In each test the same
 * control is clicked twice before any server reply, and exactly one action payload, carrying that
 * block position, must be sent. The second press must not resend because the button stays locked
 * while the request is pending.
 */
package fr.ralrovio.mod.client.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.PlayerShopActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** A player's shop block opens its shop, where another player buys the listing. */
class PlayerShopJobTest {
	@Test
	void buyerSeesTheOfferAndTradesOnce() {
		class_310 client = TestHost.boot();
		class_2338 pos = new class_2338(4, 70, 8);
		ClientPlayNetworking.receive(new PlayerShopPayload(pos, "BUY", "Ash", false, false, false, "SELL", new class_1799(class_1802.field_8477, 4),
				"100", "100 ₽", "5000", "5000 ₽", "Pokédollars", "pokedollar", "₽", "%s ₽", "5", "1", "1000000", 12, 3,
				List.of(), List.of(), List.of(), List.of(), "", false));
		// Receiving the payload opens PlayerShopScreen on its own; no click is needed.
		assertTrue(client.field_1755 instanceof PlayerShopScreen);
		// The formatted price 100 ₽ from the payload is the text the screen must draw.
		assertTrue(TestHost.render().drawnTexts().contains("100 ₽"));
		TestHost.click("screen.ralrovio.player_shop.buy");
		// The button stays locked until the server answers.
		TestHost.click("screen.ralrovio.player_shop.processing");
		assertEquals(List.of(new PlayerShopActionPayload(pos, "trade", -1, -1, "", "")), ClientPlayNetworking.sent(PlayerShopActionPayload.class));
	}

	@Test
	void ownerClearsTheListingOnceWhileTheServerAnswers() {
		class_310 client = TestHost.boot();
		class_2338 pos = new class_2338(4, 70, 8);
		ClientPlayNetworking.receive(new PlayerShopPayload(pos, "LISTING", "Ash", true, true, true, "SELL", new class_1799(class_1802.field_8477, 4),
				"100", "100 ₽", "0", "0 ₽", "Pokédollars", "pokedollar", "₽", "%s ₽", "5", "1", "1000000", 12, 3,
				List.of(), List.of(), List.of(), List.of(), "", false));
		// The label overflows onto the save button, so the clear button's own frame is clicked.
		class_332.Draw clear = TestHost.render().draws.stream().filter(d -> d.x() == 532 && d.y() == 183).findFirst().orElseThrow();
		client.field_1755.method_25402(clear.screenX() + 1, clear.screenY() + 1, 0);
		// The identical second click arrives before any reply and must not add a second
		// clear_listing.
		client.field_1755.method_25402(clear.screenX() + 1, clear.screenY() + 1, 0);
		assertEquals(List.of(new PlayerShopActionPayload(pos, "clear_listing", -1, -1, "", "")), ClientPlayNetworking.sent(PlayerShopActionPayload.class));
	}
}
