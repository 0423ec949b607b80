/*
 * Drives the client screens that server payloads open for the Poketracker and biome compass
 * pickers, the player-shop admin list and the trainer reward animation, and checks what the client
 * sends back. Each test boots the client through TestHost and feeds it a server payload with
 * ClientPlayNetworking.receive. It then acts through TestHost.click or client ticks, and reads
 * outgoing packets with ClientPlayNetworking.sent filtered by payload class.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.BiomeCompassSelectPayload;
import fr.ralrovio.mod.common.packet.client.PlayerShopAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.PoketrackerSelectPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassPayload;
import fr.ralrovio.mod.common.packet.server.PlayerShopAdminPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerPayload;
import fr.ralrovio.mod.common.packet.server.TrainerRewardAnimationPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** Tracker pickers, the shop admin list and the reward animation. */
class TrackerAndShopJobsTest {
	@Test
	void poketrackerPickerSendsTheChosenSpecies() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new PoketrackerPayload(List.of(new PoketrackerPayload.Entry("cobblemon:pikachu", "Pikachu"),
				new PoketrackerPayload.Entry("cobblemon:eevee", "Eevee")), ""));
		// The click names the shown label, Eevee, while the payload asserted below carries the
		// entry's id, so the picker must map the label back to its entry.
		TestHost.click("Eevee");
		assertEquals(List.of(new PoketrackerSelectPayload("cobblemon:eevee")), ClientPlayNetworking.sent(PoketrackerSelectPayload.class));
		// field_1755, which other tests compare with screen classes, is null after the choice:
		// picking a species leaves no screen open.
		assertNull(client.field_1755);
	}

	@Test
	void biomeCompassPickerSendsTheChosenBiome() {
		TestHost.boot();
		ClientPlayNetworking.receive(new BiomeCompassPayload(List.of(new BiomeCompassPayload.Entry("minecraft:desert", "Desert")), ""));
		TestHost.click("Desert");
		// As with the tracker, the sent payload holds the biome id and not the label that was
		// clicked.
		assertEquals(List.of(new BiomeCompassSelectPayload("minecraft:desert")), ClientPlayNetworking.sent(BiomeCompassSelectPayload.class));
	}

	@Test
	void shopAdminListTeleportsToAShop() {
		TestHost.boot();
		ClientPlayNetworking.receive(new PlayerShopAdminPayload(0, 2, 9, List.of(new PlayerShopAdminPayload.Entry("s1", "lobby", "minecraft:overworld",
				new class_2338(5, 70, 5), "Ash", "SELL", new class_1799(class_1802.field_8477, 3), "10$", "5$", 7, true, 0L))));
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("Ash", "lobby")));
		// The only listed shop is shown by its owner name and its name; clicking the owner must
		// send a teleport action carrying the shop id s1.
		TestHost.click("Ash");
		assertEquals(List.of(new PlayerShopAdminActionPayload("teleport", 0, "s1")), ClientPlayNetworking.sent(PlayerShopAdminActionPayload.class));
	}

	@Test
	void rewardsFloatUpOneByOne() {
		class_310 client = TestHost.boot();
		class_1799 first = new class_1799(class_1802.field_8477, 2);
		class_1799 second = new class_1799(class_1802.field_8477, 5);
		ClientPlayNetworking.receive(new TrainerRewardAnimationPayload(List.of(first, second), false));
		// The two stacks have distinct counts, 2 and 5, so the count of floatingItem tells which
		// reward is floating: the first right after the payload, the second after 40 calls of
		// method_1574.
		assertEquals(2, client.field_1773.floatingItem.method_7947());
		for (int tick = 0; tick < 40; tick++) client.method_1574();
		assertEquals(5, client.field_1773.floatingItem.method_7947());
	}
}
