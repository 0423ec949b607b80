/*
 * Checks that a Discord presence payload from the server is cached in the config directory and
 * later sent as a Rich Presence activity. The activity goes, on client ticks, to a DiscordIpcPeer
 * listening on the local IPC socket path. The peer records frames: the first carries the client id
 * and the second the SET_ACTIVITY command.
 */
package fr.ralrovio.mod.client.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.DiscordPresencePayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import stubs.discord.DiscordIpcPeer;

/** The server's Discord links become the Rich Presence activity sent over Discord's local socket. */
class DiscordPresenceJobTest {
	@Test
	void serverLinksBecomeTheActivityShownInDiscord() throws Exception {
		class_310 client = TestHost.boot();
		Path cache = FabricLoader.getInstance().getConfigDir().resolve("ralrovio/discord_presence.json");
		try (DiscordIpcPeer discord = DiscordIpcPeer.start(Path.of("/tmp/discord-ipc-0"))) {
			// The second link is not http or https; the assertions below expect one button, from
			// the first link only.
			ClientPlayNetworking.receive(new DiscordPresencePayload("123456789012345678", "logo", "Ralrovio", "https://example.org", "ftp://no", 42));
			assertTrue(Files.exists(cache));
			// The presence is refreshed once every 20 client ticks.
			for (int i = 0; i < 20; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			// The frames arrive through the socket, so the test waits until at least two have come
			// in instead of reading them at once.
			List<DiscordIpcPeer.Frame> frames = TestHost.await(discord::frames, f -> f.size() >= 2);
			assertEquals("123456789012345678", frames.getFirst().json().get("client_id").getAsString());
			JsonObject command = frames.get(1).json();
			assertEquals("SET_ACTIVITY", command.get("cmd").getAsString());
			JsonObject activity = command.getAsJsonObject("args").getAsJsonObject("activity");
			assertEquals("logo", activity.getAsJsonObject("assets").get("large_image").getAsString());
			assertEquals(1, activity.getAsJsonArray("buttons").size());
			assertEquals("https://example.org", activity.getAsJsonArray("buttons").get(0).getAsJsonObject().get("url").getAsString());
		} finally {
			// A payload without a valid application id turns the presence off and drops the cache.
			ClientPlayNetworking.receive(new DiscordPresencePayload("", "", "", "", "", 0));
		}
		// The check comes after the try, so the peer is closed and the empty payload has run
		// before the cache file is tested.
		assertFalse(Files.exists(cache));
	}
}
