/*
 * Tests the battle tower client screens: the tower list that starts a run, the team button on
 * Cobblemon's battle screen that opens a read-only summary, and the editor that adds a party
 * Pokémon to a tower list. State payloads carry a UUID token that the actions sent back repeat.
 * Each test ties a sent payload to the received one through that token and the tower or list ids.
 */
package fr.ralrovio.mod.client.battletower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.pokemon.Pokemon;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.BattleTowerActionPayload;
import fr.ralrovio.mod.common.packet.client.BattleTowerEditorActionPayload;
import fr.ralrovio.mod.common.packet.client.BattleTowerTeamRequestPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerEditorPayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerStatePayload;
import fr.ralrovio.mod.common.packet.server.BattleTowerTeamPayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The battle tower, its team view and its editor. */
class BattleTowerJobsTest {
	/**
	 * A player profile with every number at zero, needed only to build state payloads.
	 */
	private static final BattleTowerStatePayload.Profile PROFILE = new BattleTowerStatePayload.Profile(0, 0, 0, 0, 0, 0);

	/**
	 * Builds a tower with the given id and display name and fixed values for all other fields; the
	 * tests read only the id and the name.
	 */
	private static BattleTowerStatePayload.Tower tower(String id, String name) {
		return new BattleTowerStatePayload.Tower(id, class_2561.method_43470(name), class_2561.method_43470("Normal"), 0xFFFFFF, false, 3, 50, true,
				"party", 0, new class_1799(class_1802.field_8477), List.of(), List.of(), List.of(), true, class_2561.method_43470(""), 0, 0, 0, 0, null);
	}

	@Test
	void towerStartsARunOnTheFocusedTower() {
		class_310 client = TestHost.boot();
		UUID token = UUID.randomUUID();
		// t1 is both the focused id and the only tower, so the start button must target it.
		ClientPlayNetworking.receive(new BattleTowerStatePayload(token, new UUID(0, 0), true, "t1", "towers", List.of(),
				List.of(tower("t1", "Tour Alpha")), List.of(), List.of(), PROFILE));
		assertTrue(client.field_1755 instanceof BattleTowerScreen);
		assertTrue(TestHost.render().drawnTexts().contains("Tour Alpha"));
		TestHost.click("screen.ralrovio.battle_tower.start");
		// The start action repeats the token received above and names t1.
		assertEquals(List.of(new BattleTowerActionPayload(token, "start", "t1", "", List.of(), 1)), ClientPlayNetworking.sent(BattleTowerActionPayload.class));
	}

	@Test
	void teamButtonOnTheBattleScreenAsksForTheTeamAndShowsItReadOnly() {
		class_310 client = TestHost.boot();
		CobblemonClient.INSTANCE.setBattle(new ClientBattle(UUID.randomUUID()));
		try {
			client.method_1507(new BattleGUI());
			// A first team payload with no Pokémon arrives before the click; the request packet is
			// only expected after the click.
			ClientPlayNetworking.receive(new BattleTowerTeamPayload(true, false, 0, List.of()));
			// The button spans 112 pixels centred across the screen width: with a width of 400,
			// (400 - 112) / 2 = 144, and the click lands at x 145, y 7, just inside its left edge.
			int buttonX = (client.field_1755.field_22789 - 112) / 2;
			ScreenMouseEvents.click(client.field_1755, buttonX + 1, 7, 0);
			assertEquals(List.of(BattleTowerTeamRequestPayload.INSTANCE), ClientPlayNetworking.sent(BattleTowerTeamRequestPayload.class));
			// The reply carries two Pokémon; the summary must open with both, selection 1 and
			// editing off, as the next assertion checks.
			ClientPlayNetworking.receive(new BattleTowerTeamPayload(true, true, 7, List.of(new Pokemon(), new Pokemon())));
			Summary summary = (Summary) client.field_1755;
			assertEquals(List.of(2, 1, false), List.of(summary.getParty().size(), summary.getSelection(), summary.getEditable()));
			// The summary closed: the next tick brings the battle screen back.
			client.method_1507(null);
			ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
			assertTrue(client.field_1755 instanceof BattleGUI);
		} finally {
			// Clears the battle even on failure so no later test sees one.
			CobblemonClient.INSTANCE.setBattle(null);
		}
	}

	@Test
	void editorAddsThePickedPartyPokemonToTheSelectedList() {
		class_310 client = TestHost.boot();
		UUID token = UUID.randomUUID();
		UUID pikachu = UUID.randomUUID();
		// The boss list uses the id t1:boss, which is also the selected list in the payload and
		// the target of the add action.
		BattleTowerEditorPayload.ListRef boss = new BattleTowerEditorPayload.ListRef("t1:boss", class_2561.method_43470("Boss"), class_2561.method_43470(""), 0, 3);
		ClientPlayNetworking.receive(new BattleTowerEditorPayload(token, true,
				List.of(new BattleTowerEditorPayload.TowerNode("t1", class_2561.method_43470("Tour Alpha"), new class_1799(class_1802.field_8477), List.of(boss))),
				List.of(), "t1:boss", class_2561.method_43470("Boss"), class_2561.method_43470(""), 3, List.of(),
				List.of(new BattleTowerEditorPayload.Mon(pikachu, 0, "pikachu level=50", class_2561.method_43470("Pikachu"), "male", 50,
						new class_1799(class_1802.field_8477), List.of(), class_2561.method_43470(""), true)),
				class_2561.method_43470(""), false));
		assertTrue(client.field_1755 instanceof BattleTowerEditorScreen);
		TestHost.click("Pikachu");
		// Pikachu must be picked before add; the action then carries the token, t1:boss and
		// Pikachu's UUID, with -1, an empty string and 0 as the screen fills them.
		TestHost.click("screen.ralrovio.battle_tower_editor.add");
		assertEquals(List.of(new BattleTowerEditorActionPayload(token, "add", "t1:boss", -1, "", pikachu, 0)),
				ClientPlayNetworking.sent(BattleTowerEditorActionPayload.class));
	}
}
