/*
 * Fakes a game directory with two mods and sends the configuration-phase mod request. One mod has
 * a single class file under a package path, and the other's root is never created. The report may
 * not be sent at once, so the test polls the configuration sent log until a
 * ClientModsReportPayload appears. It then checks state 0, that both mods are listed as "id
 * version", and that only meteor-client is a finding, named with its display name and a label in
 * parentheses.
 */
package fr.ralrovio.mod.client.integrity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.ClientModsReportPayload;
import fr.ralrovio.mod.common.packet.server.ClientModsRequestPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ContactInformation;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's configuration-phase request gets a report of the loaded mods and what the scan found. */
class ClientModScanTest {
	/**
	 * Builds a fabric mod container at version 1.0, using the given root as both its origin and
	 * its content path; the report lists it as "id 1.0".
	 */
	private static ModContainer mod(String id, String name, Path root) {
		return new ModContainer(new ModMetadata("fabric", id, "1.0", name, "", new ContactInformation(Map.of()), List.of()),
				ModOrigin.path(List.of(root)), List.of(root));
	}

	@Test
	void requestIsAnsweredWithTheScanReport(@TempDir Path game) throws Exception {
		TestHost.boot();
		Path classes = Files.createDirectories(game.resolve("sodium/net/caffeinemc"));
		// The file holds a single byte; the test only needs a class file to exist under that path.
		Files.write(classes.resolve("Renderer.class"), new byte[] {1});
		// Points the loader at the temporary directory that holds the mod roots.
		FabricLoader.getInstance().setGameDir(game);
		FabricLoader.getInstance().getAllMods().add(mod("sodium", "Sodium", game.resolve("sodium")));
		FabricLoader.getInstance().getAllMods().add(mod("meteor-client", "Meteor", game.resolve("meteor")));
		// Cleared so that the awaited list holds only packets sent after the request below.
		ClientConfigurationNetworking.SENT.clear();

		ClientConfigurationNetworking.receive(new ClientModsRequestPayload());
		List<ClientModsReportPayload> reports = TestHost.await(() -> ClientConfigurationNetworking.SENT.stream()
				.filter(ClientModsReportPayload.class::isInstance).map(ClientModsReportPayload.class::cast).toList(), list -> !list.isEmpty());
		ClientModsReportPayload report = reports.getFirst();
		assertEquals(0, report.state());
		assertTrue(report.mods().containsAll(List.of("sodium 1.0", "meteor-client 1.0")));
		assertEquals(List.of("meteor-client"), report.findings().stream().map(f -> f.modId()).toList());
		// The finding's name adds a label in parentheses to the mod's own name.
		assertEquals("Meteor (Meteor Client)", report.findings().getFirst().name());
	}
}
