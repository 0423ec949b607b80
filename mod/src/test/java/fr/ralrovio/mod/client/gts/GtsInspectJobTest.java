/*
 * Drives the GTS inspect flow on the test host. A market payload with one Pokémon listing opens
 * the GTS, clicking its price opens the listing, and its summary button sends an INSPECT action
 * for that listing. The server's summary reply opens Cobblemon's Summary screen with editing off.
 * Closing that screen and firing one end-of-tick event must bring back the very same GTS screen
 * object, so that object is captured before the summary replaces it.
 */
package fr.ralrovio.mod.client.gts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.server.GtsPokemonSummaryPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;

/** A Pokémon listed on the GTS is inspected in Cobblemon's summary, read-only, then the GTS comes back. */
class GtsInspectJobTest {
	@Test
	void listedPokemonOpensInTheSummaryThenBackToTheGts() {
		class_310 client = TestHost.boot();
		long now = System.currentTimeMillis();
		GtsScreenPayload.ListingEntry listing = new GtsScreenPayload.ListingEntry("l1", "pokemon", "Pikachu", "Misty", UUID.randomUUID().toString(), "", "",
				"250", "250 $", now + 3_600_000, now, false, false, false, new class_1799(PokemonItem.INSTANCE, 1), List.of());
		ClientPlayNetworking.receive(new GtsScreenPayload("market", 0, 1, 1, "", "all", "newest", "1000", "$", Map.of(), "1", "100000", 60, 10080, 1440,
				5, 0, null, List.of(listing), List.of(), false, false, 1L, false, List.of()));
		// Kept by reference: assertSame at the end checks that this instance comes back, not a
		// newly built GTS screen.
		class_437 gts = client.field_1755;
		TestHost.click("250 $");
		TestHost.click("screen.ralrovio.gts.summary.open");
		GtsActionPayload inspect = ClientPlayNetworking.sent(GtsActionPayload.class).getLast();
		assertEquals(List.of("INSPECT", "l1"), List.of(inspect.action(), inspect.listingId()));
		// The reply reuses the listing id from the INSPECT request, and the checks that follow
		// look only at the screen's type and its editable flag.
		ClientPlayNetworking.receive(new GtsPokemonSummaryPayload("l1", new Pokemon()));
		assertTrue(client.field_1755 instanceof Summary summary && !summary.getEditable());
		client.method_1507(null);
		// The close is followed by the end-of-tick callbacks, fired here by hand, and the GTS is
		// expected back after them.
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		assertSame(gts, client.field_1755);
	}
}
