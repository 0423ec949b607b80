/*
 * Feeds WonderTradeStatePayload records to the client and checks that the wonder trade screen
 * opens and draws their values. A sequence of clicks then picks a Pokémon, and the last
 * WonderTradeActionPayload sent has to carry the state's token, the confirm action and the picked
 * Pokémon's UUID.
 */
package fr.ralrovio.mod.client.wondertrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.WonderTradeActionPayload;
import fr.ralrovio.mod.common.packet.server.WonderTradeStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The wonder trade shows the server's progress; a Pokémon picked and confirmed is offered with the state's token. */
class WonderTradeJobTest {
	@Test
	void pickedPokemonIsConfirmedForTrade() {
		class_310 client = TestHost.boot();
		// Both UUIDs are random, so the assertions pass only if the screen copies them from the
		// state into the action.
		UUID token = UUID.randomUUID();
		UUID magikarp = UUID.randomUUID();
		WonderTradeStatePayload.Entry mine = new WonderTradeStatePayload.Entry(magikarp, "cobblemon:magikarp", class_2561.method_43470("Magikarp"), 5, "party", 1,
				new class_1799(class_1802.field_8477), null);
		// Among the positional values, 10 and 100 are drawn as "10 / 100". The entry mine is
		// placed in the second list, and the Magikarp click below picks it from there.
		ClientPlayNetworking.receive(new WonderTradeStatePayload(token, UUID.randomUUID(), true, 0, 0, 1, 1, 10, 100, 0, 1, 3, 0, 3, List.of(), List.of(mine),
				0, 1, "", "party", null, null, "", new WonderTradeStatePayload.DailyRewardText(class_2561.method_43470("Daily"), class_2561.method_43470("1/3"), class_2561.method_43473())));
		assertTrue(client.field_1755 instanceof WonderTradeScreen);
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("10 / 100", "1/3")));
		// Open the trade view, pick the Magikarp, then confirm; only the last action sent is
		// checked.
		TestHost.click("open_trade");
		TestHost.click("Magikarp");
		TestHost.click("confirmation.confirm");
		WonderTradeActionPayload confirm = ClientPlayNetworking.sent(WonderTradeActionPayload.class).getLast();
		assertEquals(List.of(token, "confirm", magikarp), List.of(confirm.token(), confirm.action(), confirm.pokemon()));
	}

	@Test
	void zeroDailyGoalStillDraws() {
		TestHost.boot();
		// The same state as above except that the value which was 3 after the 0, 1 pair is 0 here;
		// rendering has to go through and still draw the daily text.
		ClientPlayNetworking.receive(new WonderTradeStatePayload(UUID.randomUUID(), UUID.randomUUID(), true, 0, 0, 1, 1, 10, 100, 0, 1, 0, 0, 3, List.of(), List.of(),
				0, 1, "", "party", null, null, "", new WonderTradeStatePayload.DailyRewardText(class_2561.method_43470("Daily"), class_2561.method_43470("1/0"), class_2561.method_43473())));
		assertTrue(TestHost.render().drawnTexts().contains("1/0"));
	}
}
