package fr.ralrovio.mod.client.horde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeMenuStatePayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** Job 96: the hub's horde tab asks for the menu state, shows it, and its play button starts a run with the shown partner. */
class HordeHubJobTest {
	@Test
	void hordeTabRefreshesThenPlayStartsARun() {
		class_310 client = TestHost.boot();
		List<String> none = List.of();
		ClientPlayNetworking.receive(new TrainerHubPayload("horde", UUID.randomUUID().toString(), "Ash", 3, false, true, 12, 5000, 4000, 6000,
				2, 7, 0, "", none, none, 1000, 2000, 0, 0, 0, 0, 0, List.of(), List.of(), List.of(), List.of(), "B", "10/1025", "4",
				"", "", "", "", "", List.of(), List.of(), none, List.of(), List.of(), List.of(), List.of(), List.of(), none));
		assertTrue(client.field_1755 instanceof TrainerHubScreen);
		HordeMenuActionPayload refresh = ClientPlayNetworking.sent(HordeMenuActionPayload.class).getLast();
		assertEquals("refresh", refresh.action());
		ClientPlayNetworking.receive(new HordeMenuStatePayload("{\"requestId\":" + refresh.requestId() + ",\"enabled\":true,"
				+ "\"partners\":[{\"id\":\"charmander\",\"species\":\"cobblemon:charmander\"}]}"));
		TestHost.click("screen.ralrovio.horde.button.play");
		HordeMenuActionPayload start = ClientPlayNetworking.sent(HordeMenuActionPayload.class).getLast();
		assertEquals(List.of("start", "charmander"), List.of(start.action(), start.partner()));
		assertNull(client.field_1755);
	}
}
