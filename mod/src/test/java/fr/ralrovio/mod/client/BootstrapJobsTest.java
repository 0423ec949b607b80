/*
 * Checks what the client entrypoint wires at boot: registries and payload types, the version
 * handshake, server-run commands, the nametag request on join, the hub key, key ordering and the
 * /time command. Every test starts from TestHost.boot, which joins a fresh connection and clears
 * the recorded sends, so each assertion sees only its own traffic.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.TrainerHubOpenPayload;
import fr.ralrovio.mod.common.packet.client.TrainerNametagRequestPayload;
import fr.ralrovio.mod.common.packet.client.VersionClientPayload;
import fr.ralrovio.mod.common.packet.server.CommandServerPayload;
import fr.ralrovio.mod.common.packet.server.VersionServerPayload;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7472;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

/** What the client entrypoint wires, among them the key category order, the H key and /time. */
class BootstrapJobsTest {
	@Test
	void contentAndPayloadTypesAreRegistered() {
		TestHost.boot();
		// More than 80 server-to-client payload types must be registered.
		assertTrue(PayloadTypeRegistry.playS2C().ids().size() > 80);
		assertTrue(PayloadTypeRegistry.playC2S().get(class_2960.method_60655("ralrovio", "wardrobe_action_v3")) != null);
		assertTrue(class_7923.field_41175.method_10250(class_2960.method_60655("ralrovio", "cut_tree")));
	}

	@Test
	void versionHandshake() {
		TestHost.boot();
		ClientPlayNetworking.receive(new VersionServerPayload());
		// The server's version payload must be answered with exactly one client payload carrying
		// version 1.
		assertEquals(List.of(1), ClientPlayNetworking.sent(VersionClientPayload.class).stream().map(VersionClientPayload::getVersion).toList());
	}

	@Test
	void serverRunsACommandAsThePlayer() {
		class_310 client = TestHost.boot();
		// The command arrives with a leading slash and is sent without it.
		ClientPlayNetworking.receive(new CommandServerPayload("/spawn"));
		assertEquals(List.of("spawn"), client.field_1724.field_3944.sentCommands);
	}

	@Test
	void joinAsksForNametagLevels() {
		class_310 client = TestHost.boot();
		// boot already cleared the sends from its own join, so this second join alone must send
		// exactly one nametag request.
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.field_1724.field_3944, ClientPlayNetworking.SENDER, client);
		assertEquals(1, ClientPlayNetworking.sent(TrainerNametagRequestPayload.class).size());
	}

	@Test
	void hubKeyAsksForTheProfilePage() {
		class_310 client = TestHost.boot();
		// Pressing the key with code 72 only counts a press; the client tick below is what handles
		// it and sends the request.
		class_304.method_1420(class_3675.class_307.field_1668.method_1447(72));
		client.method_1574();
		assertEquals(List.of(new TrainerHubOpenPayload("profile")), ClientPlayNetworking.sent(TrainerHubOpenPayload.class));
	}

	@Test
	void ralrovioKeysComeFirstInTheControls() {
		class_310 client = TestHost.boot();
		class_304 hub = RalrovioClient.getInstance().getTrainerHubKeyBinding();
		// Ordering below the vanilla key bindings puts the mod's key earlier in the controls list.
		assertTrue(hub.compareTo(client.field_1690.field_1903) < 0);
	}

	@Test
	void timeCommandWithArgumentsGoesToTheServer() throws Exception {
		class_310 client = TestHost.boot();
		ClientCommandManager.execute("time set day");
		// With arguments, /time is passed to the server unchanged as a command packet.
		assertEquals(List.of(new class_7472("time set day")), client.field_1724.field_3944.sentPackets);
		ClientCommandManager.execute("time");
		// A bare /time sends nothing and shows the unavailable message instead.
		assertEquals("message.ralrovio.time.unavailable", client.field_1724.messages.getLast().getString());
	}
}
