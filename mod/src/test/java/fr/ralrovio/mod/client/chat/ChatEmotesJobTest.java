/*
 * Checks the emote permissions the server sends: an overall bit mask of allowed emotes, per-tab
 * masks, a locked tab and clearing on disconnect. It also checks how the chat mixin lower-cases a
 * command.
 */
package fr.ralrovio.mod.client.chat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Method;
import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.chat.ChatEmote;
import fr.ralrovio.mod.common.packet.server.ChatEmotePermissionsPayload;
import fr.ralrovio.mod.mixins.client.ChatScreenMixin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The emotes the server allows, per picker tab; leaving the server clears them. */
class ChatEmotesJobTest {
	@Test
	void allowedEmotesPerTab() {
		class_310 client = TestHost.boot();
		ChatEmote[] emotes = ChatEmote.values();
		// Bit i of a mask stands for ChatEmote.values()[i]: 0b101 allows emotes 0 and 2. The free
		// tab's 0b011 meets it only at emote 0, and tab index 5 does not exist, so it yields none.
		ClientPlayNetworking.receive(new ChatEmotePermissionsPayload(0b101L, List.of(
				new ChatEmotePermissionsPayload.Tab("free", "Free", 0b011L, true),
				new ChatEmotePermissionsPayload.Tab("vip", "VIP", 0b100L, false))));
		assertArrayEquals(new ChatEmote[] {emotes[0], emotes[2]}, ChatEmoteAccess.available());
		assertArrayEquals(new ChatEmote[] {emotes[0]}, ChatEmoteAccess.availableInTab(0));
		assertArrayEquals(new ChatEmote[0], ChatEmoteAccess.availableInTab(5));
		// A locked tab falls back to the first unlocked one.
		assertEquals(0, ChatEmoteAccess.normalizeTabIndex(1));
		// Disconnecting drops the permissions, after which the access reports no support.
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
		assertFalse(ChatEmoteAccess.isSupported());
	}

	@Test
	void onlyTheCommandWordIsLowerCased() throws Exception {
		// ChatScreenMixin's handler for the text that the chat screen sends.
		Method sent = ChatScreenMixin.class.getDeclaredMethod("result", String.class);
		// setAccessible lets invoke reach the declared method whatever its access.
		sent.setAccessible(true);
		// Only the leading /Msg becomes /msg; the later /Msg inside the message keeps its case.
		assertEquals("/msg Ash type /Msg Ash", sent.invoke(new ChatScreenMixin(), "/Msg Ash type /Msg Ash"));
	}
}
