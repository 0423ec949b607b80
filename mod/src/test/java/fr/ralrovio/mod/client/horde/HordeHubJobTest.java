/*
 * Opens the hub on the horde tab, which sends a refresh request, and answers it with a JSON menu
 * state that echoes the request's id. The Play button then sends a start action naming the only
 * listed partner and closes the screen. The leaderboard test reports 100 rows and echoes the
 * request's board settings. It then scrolls past the first block and waits until the client asks
 * for the next block's offset.
 */
package fr.ralrovio.mod.client.horde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeMenuStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The hub's horde tab asks for the menu state, shows it, and its play button starts a run with the shown partner. */
class HordeHubJobTest {
	@Test
	void hordeTabRefreshesThenPlayStartsARun() {
		class_310 client = TestHost.openHub("horde");
		HordeMenuActionPayload refresh = ClientPlayNetworking.sent(HordeMenuActionPayload.class).getLast();
		assertEquals("refresh", refresh.action());
		// requestId is copied from the refresh that was just sent; with a single partner listed,
		// that partner is the one Play starts with.
		ClientPlayNetworking.receive(new HordeMenuStatePayload("{\"requestId\":" + refresh.requestId() + ",\"enabled\":true,"
				+ "\"partners\":[{\"id\":\"charmander\",\"species\":\"cobblemon:charmander\"}]}"));
		TestHost.click("screen.ralrovio.horde.button.play");
		HordeMenuActionPayload start = ClientPlayNetworking.sent(HordeMenuActionPayload.class).getLast();
		assertEquals(List.of("start", "charmander"), List.of(start.action(), start.partner()));
		// Starting a run leaves no screen open.
		assertNull(client.field_1755);
	}

	@Test
	void leaderboardAsksForTheBlockBelowTheCachedOne() throws InterruptedException {
		class_310 client = TestHost.openHub("horde:leaderboard");
		HordeMenuActionPayload refresh = ClientPlayNetworking.sent(HordeMenuActionPayload.class).getLast();
		// total 100 is more rows than one 64-row block; boardEcho is built from the refresh's own
		// scope, search and board filter, joined by |.
		ClientPlayNetworking.receive(new HordeMenuStatePayload("{\"requestId\":" + refresh.requestId() + ",\"enabled\":true,\"total\":100,"
				+ "\"boardEcho\":\"" + refresh.scope() + "|" + refresh.search() + "|" + refresh.boardFilter() + "\"}"));
		TestHost.render();
		// Scrolled 57 rows down: row 57 lies in the cached block at 0, the rows below it in the block at 64.
		client.field_1755.method_25401(client.field_1755.field_22789 / 2.0, client.field_1755.field_22790 / 2.0, 0, -57);
		// The block request does not go out at once, so the test keeps rendering and filtering the
		// sent log until a leaderboard action appears.
		List<HordeMenuActionPayload> asked = TestHost.await(() -> {
			TestHost.render();
			return ClientPlayNetworking.sent(HordeMenuActionPayload.class).stream().filter(p -> p.action().equals("leaderboard")).toList();
		}, list -> !list.isEmpty());
		// Only the first leaderboard request is checked; 64 is the start of the block after the
		// cached one.
		assertEquals(64, asked.getFirst().offset());
	}
}
