/*
 * Opens the hub on the navigation page and on the planning page through TestHost.openHub. For each
 * page it checks the request sent on opening and what the page draws from the server's answer. For
 * navigation it also checks which world clicks produce a travel action. The SENT log is cleared
 * between the opening request and the clicks, so later assertions see only what the clicks sent.
 */
package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.NavigationActionPayload;
import fr.ralrovio.mod.common.packet.client.PlanningRequestPayload;
import fr.ralrovio.mod.common.packet.server.NavigationStatePayload;
import fr.ralrovio.mod.common.packet.server.PlanningStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The navigation page and the weekly planning page, reached through the hub's tabs. */
class HubPagesJobsTest {
	@Test
	void navigationShowsGuildCountsAndTravelsOnlyToEnabledWorlds() {
		class_310 client = TestHost.openHub("navigation");
		// Opening the page alone sends one action, with an empty world name and false.
		assertEquals(List.of(new NavigationActionPayload("", false)), ClientPlayNetworking.sent(NavigationActionPayload.class));
		// The four guild counts include the 7 expected below, and only soleil is in the world
		// list, so Lune is shown but cannot be travelled to.
		ClientPlayNetworking.receive(new NavigationStatePayload(List.of(3, 1, 7, 2), 0L, 7, System.currentTimeMillis() + 3_600_000L, List.of("soleil"), Map.of()));
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("Soleil", "7")));
		ClientPlayNetworking.SENT.clear();
		TestHost.click("Lune");
		// Clicking a world missing from the list sends nothing.
		assertEquals(List.of(), ClientPlayNetworking.sent(NavigationActionPayload.class));
		TestHost.click("Soleil");
		assertEquals(List.of(new NavigationActionPayload("soleil", false)), ClientPlayNetworking.sent(NavigationActionPayload.class));
		// A travel request closes the screen.
		assertNull(client.field_1755);
	}

	@Test
	void planningAsksForTheWeekAndListsItsEvents() {
		TestHost.openHub("planning");
		// The planning page sends exactly one week request when it opens.
		assertEquals(1, ClientPlayNetworking.sent(PlanningRequestPayload.class).size());
		ClientPlayNetworking.receive(new PlanningStatePayload(System.currentTimeMillis(), "UTC", class_2561.method_43470(""), List.of(
				new PlanningStatePayload.Event(class_2561.method_43470("Raid Mewtwo"), class_2561.method_43470("Boss"), new class_1799(class_1802.field_8477),
						false, 60, PlanningStatePayload.NO_START_DAY, PlanningStatePayload.NO_END_DAY,
						List.of(new PlanningStatePayload.Slot(0, 600), new PlanningStatePayload.Slot(3, 1200))))));
		// contains rather than equals lets the title match inside a longer drawn string.
		assertTrue(TestHost.render().drawnTexts().stream().anyMatch(text -> text.contains("Raid Mewtwo")));
	}
}
