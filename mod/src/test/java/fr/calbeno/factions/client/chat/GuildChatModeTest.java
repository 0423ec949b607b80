package fr.calbeno.factions.client.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.calbeno.factions.client.chat.GuildChatClient.Mode;
import fr.calbeno.factions.network.chat.GuildChatAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatGuildAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatModePayload;
import fr.calbeno.factions.client.FactionsClientMod;
import fr.ralrovio.mod.TestHost;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.junit.jupiter.api.Test;

/** The guild chat mode, cycled by the L-Ctrl key (as ChatScreenMixin does) and set by the server. */
class GuildChatModeTest {
	private static List<String> sentModes() {
		return ClientPlayNetworking.sent(GuildChatModePayload.class).stream().map(GuildChatModePayload::mode).toList();
	}

	@Test
	void switchKeyCyclesTheAvailableModesAndTellsTheServer() {
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, ClientPlayNetworking.SENDER, TestHost.boot(FactionsClientMod.class));
		// Joining asks the server for the current mode.
		assertEquals(List.of("REQUEST"), sentModes());
		ClientPlayNetworking.SENT.clear();

		assertTrue(GuildChatClient.matchesSwitchKey(341, 0));
		GuildChatClient.cycle(false);
		GuildChatClient.cycle(false);
		assertEquals(Mode.ALLY, GuildChatClient.mode());
		// Staff is not allowed: forward from ALLY wraps to GLOBAL; backwards from GLOBAL skips STAFF.
		GuildChatClient.cycle(false);
		GuildChatClient.cycle(true);
		assertEquals(List.of("FACTION", "ALLY", "GLOBAL", "ALLY"), sentModes());

		ClientPlayNetworking.receive(new GuildChatAccessPayload(true));
		GuildChatClient.cycle(false);
		assertEquals(Mode.STAFF, GuildChatClient.mode());
	}

	@Test
	void serverPushesAndAccessLossFallBackToGlobal() {
		TestHost.boot(FactionsClientMod.class);
		ClientPlayNetworking.receive(new GuildChatModePayload(" ally "));
		assertEquals(Mode.ALLY, GuildChatClient.mode());
		ClientPlayNetworking.receive(new GuildChatGuildAccessPayload(false));
		assertEquals(Mode.GLOBAL, GuildChatClient.mode());
		// FACTION is no longer available: selecting it sends nothing and keeps GLOBAL.
		GuildChatClient.select(Mode.FACTION);
		assertEquals(Mode.GLOBAL, GuildChatClient.mode());
		assertEquals(List.of(), sentModes());
		ClientPlayNetworking.receive(new GuildChatModePayload("nonsense"));
		assertEquals(Mode.GLOBAL, GuildChatClient.mode());
	}
}
