/*
 * Plays a Halloween candy result on the HUD by firing end-of-tick events by hand and rendering the
 * HUD between them. After 10 ticks the suspense caption and the before name show. After 65 ticks
 * in all, the treat caption, the after name and the result message show. After 125 ticks in all,
 * no text holding halloween_candy is drawn, which shows that the overlay has ended.
 */
package fr.ralrovio.mod.client.halloweencandy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.HalloweenCandyResultPayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** A Halloween candy's result plays as a full-screen before/after animation over the HUD. */
class HalloweenCandyJobTest {
	private static void tick(class_310 client, int times) {
		// Fires the end-client-tick callbacks the given number of times; the overlay only moves on
		// through these, so the counts passed below choose which phase the next HUD render shows.
		for (int i = 0; i < times; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
	}

	@Test
	void resultIsRevealedThenTheOverlayEnds() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new HalloweenCandyResultPayload(new class_1799(class_1802.field_8477), true, new class_1799(class_1802.field_8477),
				new class_1799(class_1802.field_8477), class_2561.method_43470("Pumpkaboo"), class_2561.method_43470("Gourgeist"), 20, 25,
				class_2561.method_43470("Evolved!")));
		tick(client, 10);
		List<String> suspense = TestHost.renderHud().drawnTexts();
		assertTrue(suspense.contains("screen.ralrovio.halloween_candy.suspense"));
		// Uses startsWith because the drawn line may hold more than the name.
		assertTrue(suspense.stream().anyMatch(text -> text.startsWith("Pumpkaboo")));
		tick(client, 55);
		List<String> revealed = TestHost.renderHud().drawnTexts();
		assertTrue(revealed.contains("screen.ralrovio.halloween_candy.treat"));
		assertTrue(revealed.stream().anyMatch(text -> text.startsWith("Gourgeist")));
		assertTrue(revealed.contains("Evolved!"));
		tick(client, 60);
		// Skips draws with no text, then keeps only the texts containing halloween_candy, so other
		// HUD text cannot fail the check.
		assertEquals(List.of(), TestHost.renderHud().draws.stream().filter(d -> d.text() != null && d.text().contains("halloween_candy")).toList());
	}
}
