/*
 * Feeds HUD and settings payloads to the booted client and checks the strings drawn by
 * TestHost.renderHud, the packets sent back and the game-message filter. Each check re-renders
 * through the hud helper, so it sees the state left by every payload received so far. A
 * play-disconnect event shows that boss bar rows and the client-side night vision effect are
 * cleared when the player leaves. Simulated key presses are followed by method_1574 before their
 * effects are checked.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.PlayerSettingsActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerDoubleJumpPayload;
import fr.ralrovio.mod.common.packet.server.BiomeCompassHudPayload;
import fr.ralrovio.mod.common.packet.server.BossBarHudPayload;
import fr.ralrovio.mod.common.packet.server.PlayerSettingsPayload;
import fr.ralrovio.mod.common.packet.server.PoketrackerHudPayload;
import fr.ralrovio.mod.common.packet.server.TimedSpawnerLegendHudSyncPayload;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;
import fr.ralrovio.mod.common.packet.server.TrainerQuestNpcHudPayload;
import fr.ralrovio.mod.common.trainer.TrainerQuestCadence;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.junit.jupiter.api.Test;

/** HUD rows from payloads; settings, the V key and the clear-lag filter; the double jump. */
class HudJobsTest {
	/**
	 * Renders the HUD anew on each call and returns the texts drawn, so every assertion sees the
	 * latest state.
	 */
	private static List<String> hud() {
		return TestHost.renderHud().drawnTexts();
	}

	/**
	 * A single pinned quest with progress 2 out of 5 shows as a bulleted title plus a 2/5 counter.
	 * The cadence is just the first TrainerQuestCadence constant.
	 */
	@Test
	void pinnedQuestsPanel() {
		TestHost.boot();
		ClientPlayNetworking.receive(new TrainerPinnedQuestsHudPayload(List.of(new TrainerPinnedQuestsHudPayload.Entry(
				"q1", "Catch 5 Pidgey", List.of("catch"), "daily", "", TrainerQuestCadence.values()[0], false, 2, 5))));
		assertTrue(hud().containsAll(List.of("• Catch 5 Pidgey", "2/5")));
	}

	/**
	 * The quest NPC, poketracker and biome compass pointers each add a name - distance row, and
	 * the compass row also adds a Y level. A later quest NPC payload whose first flag is false
	 * removes that row.
	 */
	@Test
	void pointerRowsShowTargetAndDistance() {
		TestHost.boot();
		ClientPlayNetworking.receive(new TrainerQuestNpcHudPayload(true, "q1", "Professor Oak", 100, -50, true));
		ClientPlayNetworking.receive(new PoketrackerHudPayload(true, "cobblemon:pikachu", "Pikachu", true, 10, 20));
		assertTrue(hud().containsAll(List.of("Professor Oak - 112m", "Pikachu - 23m")));
		ClientPlayNetworking.receive(new BiomeCompassHudPayload(true, "minecraft:desert", "Desert", 10, 64, 20));
		assertTrue(hud().contains("Desert - 68m · Y 64"));
		ClientPlayNetworking.receive(new TrainerQuestNpcHudPayload(false, "q1", "Professor Oak", 100, -50, true));
		assertFalse(hud().contains("Professor Oak - 112m"));
	}

	/**
	 * The two times in the legend payload differ by 125 400 ms, which is 125.4 seconds and is
	 * drawn as 2m 5s with the fraction dropped. The play disconnect then clears the boss bar rows.
	 */
	@Test
	void bossBarRowsAndLegendTimer() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new BossBarHudPayload(List.of(List.of(class_2561.method_43470("Raid in 5 min")))));
		ClientPlayNetworking.receive(new TimedSpawnerLegendHudSyncPayload(true, 1_125_400L, 1_000_000L));
		assertTrue(hud().containsAll(List.of("Raid in 5 min", "Lég: 2m 5s")));
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
		assertFalse(hud().contains("Raid in 5 min"));
	}

	/**
	 * The setting starts false. Pressing key code 86 and running one tick must send a single
	 * action that turns it on, apply the night vision effect to the local player and post the
	 * enabled message key.
	 */
	@Test
	void nightVisionKeyTogglesTheSettingAndTheEffect() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new PlayerSettingsPayload(List.of(new PlayerSettingsPayload.Entry("night_vision", false))));
		class_304.method_1420(class_3675.class_307.field_1668.method_1447(86));
		client.method_1574();
		assertEquals(List.of(new PlayerSettingsActionPayload("night_vision", true)), ClientPlayNetworking.sent(PlayerSettingsActionPayload.class));
		assertNotNull(client.field_1724.method_6112(class_1294.field_5925));
		assertEquals("message.ralrovio.vision.enabled", client.field_1724.messages.getLast().getString());
		// Leaving the server removes the client-side effect.
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
		assertNull(client.field_1724.method_6112(class_1294.field_5925));
	}

	/**
	 * With clear_lag_messages off, the handler returns null for the clear-lag warning while
	 * ordinary text still comes back. Turning the setting on lets the warning through again.
	 */
	@Test
	void clearLagLinesFollowTheSetting() {
		TestHost.boot();
		class_2561 line = class_2561.method_43470("» Les entités seront supprimées dans 30 secondes");
		ClientPlayNetworking.receive(new PlayerSettingsPayload(List.of(new PlayerSettingsPayload.Entry("clear_lag_messages", false))));
		assertNull(ClientReceiveMessageEvents.receiveGameMessage(line, false));
		assertNotNull(ClientReceiveMessageEvents.receiveGameMessage(class_2561.method_43470("Bonjour"), false));
		ClientPlayNetworking.receive(new PlayerSettingsPayload(List.of(new PlayerSettingsPayload.Entry("clear_lag_messages", true))));
		assertNotNull(ClientReceiveMessageEvents.receiveGameMessage(line, false));
	}

	/**
	 * One tick runs with the jump key up, then two run with it held, and exactly one double-jump
	 * request is sent across those two ticks. The key is released at the end so it is not left
	 * held on the client.
	 */
	@Test
	void secondJumpInTheAirAsksForADoubleJump() {
		class_310 client = TestHost.boot();
		client.method_1574();
		client.field_1690.field_1903.method_23481(true);
		client.method_1574();
		client.method_1574();
		assertEquals(1, ClientPlayNetworking.sent(TrainerDoubleJumpPayload.class).size());
		client.field_1690.field_1903.method_23481(false);
	}
}
