/*
 * Covers the prompts and editors that server payloads open for world blocks: cut-tree and strength
 * confirmations, the altar summon, elevator access, the spawn zone editor and the genesis station.
 * Each test boots the client, receives a payload, clicks labels by their translation keys or shown
 * names, and checks the action payloads sent back. Most of those payloads carry the same block
 * position.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.genesis.GenesisScreen;
import fr.ralrovio.mod.client.spawnzone.SpawnZoneManagerScreen;
import fr.ralrovio.mod.common.packet.client.ArceusAltarSummonPayload;
import fr.ralrovio.mod.common.packet.client.CutTreeUsePayload;
import fr.ralrovio.mod.common.packet.client.ElevatorAccessActionPayload;
import fr.ralrovio.mod.common.packet.client.SpawnZoneEditorActionPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderUsePayload;
import fr.ralrovio.mod.common.packet.server.ArceusAltarPayload;
import fr.ralrovio.mod.common.packet.server.CutTreePromptPayload;
import fr.ralrovio.mod.common.packet.server.ElevatorAccessPayload;
import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;
import fr.ralrovio.mod.common.packet.server.SpawnZoneEditorPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderPromptPayload;
import fr.ralrovio.mod.common.spawnzone.SpawnZoneJson;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import org.junit.jupiter.api.Test;

/** Prompts and editors the server opens for world blocks. */
class WorldJobsTest {
	/**
	 * One block position shared by the tests; the sent payloads must echo it, which is how each
	 * assertion ties the reply to the prompt.
	 */
	private static final class_2338 POS = new class_2338(10, 64, -3);

	@Test
	void cutTreePromptConfirmsTheCut() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new CutTreePromptPayload(POS, "Scyther"));
		TestHost.click("cut_tree.prompt.yes");
		assertEquals(List.of(new CutTreeUsePayload(POS)), ClientPlayNetworking.sent(CutTreeUsePayload.class));
		// No screen remains once the cut is confirmed.
		assertNull(client.field_1755);
	}

	@Test
	void strengthPromptConfirmsThePush() {
		TestHost.boot();
		ClientPlayNetworking.receive(new StrengthBoulderPromptPayload(POS, "Machamp"));
		TestHost.click("strength_boulder.prompt.yes");
		// The push is confirmed through the same yes-click pattern, and the use payload repeats
		// the prompt's position.
		assertEquals(List.of(new StrengthBoulderUsePayload(POS)), ClientPlayNetworking.sent(StrengthBoulderUsePayload.class));
	}

	@Test
	void altarSummonsOnlyWithEveryPlate() {
		TestHost.boot();
		ArceusAltarPayload.PlateEntry flame = new ArceusAltarPayload.PlateEntry(class_2960.method_60655("cobblemon", "flame_plate"), true, false);
		// flame is built with its first flag true and splash with it false; the first payload
		// lists both, so the summon click below must send nothing.
		ArceusAltarPayload.PlateEntry splash = new ArceusAltarPayload.PlateEntry(class_2960.method_60655("cobblemon", "splash_plate"), false, false);
		ClientPlayNetworking.receive(new ArceusAltarPayload(POS, List.of(flame, splash)));
		TestHost.click("arceus_altar.summon");
		assertEquals(List.of(), ClientPlayNetworking.sent(ArceusAltarSummonPayload.class));
		// A second payload with only flame replaces the listing; now every plate has its first
		// flag true, and the same click sends one summon for POS.
		ClientPlayNetworking.receive(new ArceusAltarPayload(POS, List.of(flame)));
		TestHost.click("arceus_altar.summon");
		assertEquals(List.of(new ArceusAltarSummonPayload(POS)), ClientPlayNetworking.sent(ArceusAltarSummonPayload.class));
	}

	@Test
	void elevatorAccessSendsModeAndNames() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new ElevatorAccessPayload(POS, "Ash", "EVERYONE",
				List.of(new ElevatorAccessPayload.PlayerEntry(UUID.randomUUID(), "Misty", true, true)), List.of("Brock")));
		// The mode click is sent at once as mode with the upper-case value OWNER_ONLY, before any
		// name is added, which fixes the order of the list asserted below.
		TestHost.click("elevator.mode.owner_only");
		// Finds the first class_342 child of the open screen and sets its text with spaces around
		// it; the add_name action must carry the trimmed Brock.
		client.field_1755.method_25396().stream().filter(class_342.class::isInstance).map(class_342.class::cast).findFirst().orElseThrow().method_1852("  Brock ");
		TestHost.click("elevator.add");
		assertEquals(List.of(new ElevatorAccessActionPayload(POS, "mode", "OWNER_ONLY"), new ElevatorAccessActionPayload(POS, "add_name", "Brock")),
				ClientPlayNetworking.sent(ElevatorAccessActionPayload.class));
	}

	@Test
	void spawnZoneEditorShowsZonesAndSavesTheDocument() {
		class_310 client = TestHost.boot();
		// The editor gets its zones as one JSON document; z1 is also passed as the zone to show,
		// and its name Route 1 must be drawn.
		ClientPlayNetworking.receive(new SpawnZoneEditorPayload("{\"zones\":[{\"id\":\"z1\",\"name\":\"Route 1\",\"maxPokemon\":6}]}",
				"z1", "minecraft:overworld", false, class_2338.field_10980, true, true, ""));
		assertTrue(client.field_1755 instanceof SpawnZoneManagerScreen);
		assertTrue(TestHost.render().drawnTexts().contains("Route 1"));
		TestHost.click("spawn_zone.save");
		// getLast takes the latest editor action, the one from the save click; reading its
		// document back with SpawnZoneJson shows that maxPokemon 6 survived the round trip.
		SpawnZoneEditorActionPayload save = ClientPlayNetworking.sent(SpawnZoneEditorActionPayload.class).getLast();
		assertEquals("save", save.action());
		assertEquals("z1", save.target());
		assertEquals(6, SpawnZoneJson.read(save.documentJson()).getZones().getFirst().getMaxPokemon());
	}

	@Test
	void genesisStationShowsTheHeritage() {
		class_310 client = TestHost.boot();
		GenesisStatePayload.Appearance ditto = new GenesisStatePayload.Appearance("cobblemon:ditto", Set.of());
		// Only the Heritage record carries values checked here: its 40 and bold must be among the
		// drawn texts. Both Appearance values are one Ditto with an empty set.
		ClientPlayNetworking.receive(new GenesisStatePayload(POS, UUID.randomUUID(), "idle", 0, 60_000, class_2561.method_43470(""), class_2561.method_43470(""),
				List.of(), List.of(), "", true, true, ditto, ditto, false, false, new GenesisStatePayload.Heritage(40, 1000, "bold", "limber", "", "", false, false)));
		assertTrue(client.field_1755 instanceof GenesisScreen);
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("40", "bold")));
	}
}
