/*
 * Checks that the guild bridge the factions client entrypoint registers turns server JSON into the
 * guild page's state and journal, and that its requests go back out as payloads. The private
 * helpers feed one payload through ClientPlayNetworking.receive and then poll the bridge with
 * TestHost.await, because decoding finishes off the test thread. Each test boots the host first,
 * which joins a fresh connection and clears the recorded sends. The tests cover a full snapshot,
 * then stale, malformed or foreign data, membership commands and a compressed payload that
 * inflates far past its wire size.
 */
package fr.calbeno.factions.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import fr.calbeno.factions.network.gui.GuildActionPayload;
import fr.calbeno.factions.network.gui.GuildJournalPayload;
import fr.calbeno.factions.network.gui.GuildJournalRequestPayload;
import fr.calbeno.factions.network.gui.GuildStatePayload;
import fr.calbeno.factions.network.gui.GuildStateRequestPayload;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.client.guild.GuildUiIntegration.BannerDesign;
import fr.ralrovio.mod.client.guild.GuildUiIntegration.BannerLayer;
import fr.ralrovio.mod.client.guild.GuildUiIntegration.JournalPage;
import fr.ralrovio.mod.client.guild.GuildUiIntegration.State;
import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_9129;
import org.junit.jupiter.api.Test;

/** Guild state/journal payloads reach the guild page through the bridge FactionsClientMod registers. */
class GuildBridgeTest {
	private static final String STATE = """
			{"playerName":"Ash","rank":"OWNER","guild":{"id":"g1","name":"Kanto","emblemBaseColor":"dark_blue",
			 "emblemPattern":"stripe_top","emblemPatternColor":"gold"},
			 "members":[{"id":"u1","name":"Ash","rank":"OWNER","effectivePermissions":["claim"]}],
			 "journal":[{"timestamp":5,"actor":"Ash","action":"claim"}]}""";

	/**
	 * Refreshing first sends a state request, which the first test checks, so each call asks the
	 * server as the guild page would before the answer arrives.
	 */
	private static State receiveState(String json) throws InterruptedException {
		GuildUiIntegration.bridge().refresh(true);
		ClientPlayNetworking.receive(new GuildStatePayload(json));
		// await gives back the last polled value even after its 5 s limit, so a decoder that never
		// finishes surfaces as a failed assertion in the caller rather than a hang.
		return TestHost.await(GuildUiIntegration.bridge()::state, state -> !state.loading());
	}

	/**
	 * No refresh here: a journal page is only awaited, so the caller must already have a guild
	 * state whose id matches the page's guildId.
	 */
	private static JournalPage receiveJournal(String json) throws InterruptedException {
		ClientPlayNetworking.receive(new GuildJournalPayload(json));
		return TestHost.await(GuildUiIntegration.bridge()::journal, page -> !page.loading());
	}

	@Test
	void stateAndJournalReachTheGuildPage() throws InterruptedException {
		TestHost.boot(FactionsClientMod.class);
		GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
		assertTrue(GuildUiIntegration.isRegistered() && bridge.available());

		State state = receiveState(STATE);
		assertEquals(List.of(new GuildStateRequestPayload()), ClientPlayNetworking.sent(GuildStateRequestPayload.class));
		assertFalse(state.loading());
		assertEquals("Ash", state.playerName());
		assertEquals("Kanto", state.guild().name());
		// effectivePermissions is carried over per member as given, here the single "claim".
		assertEquals(List.of("claim"), state.members().getFirst().effectivePermissions());
		// Legacy emblem fields become a banner with chat colours mapped to dyes.
		assertEquals(new BannerDesign("blue", List.of(new BannerLayer("minecraft:stripe_top", "orange"))), state.guild().banner());
		// An entry without a details field reads as "", not null, and a snapshot without a guilds
		// list gives an empty list.
		assertEquals("", state.journal().getFirst().details());
		assertEquals(List.of(), state.guilds());

		// Asking for page 2 both sends a request naming that page and puts the journal into
		// loading until an answer comes.
		bridge.requestJournalPage(2);
		assertEquals(List.of(new GuildJournalRequestPayload(2)), ClientPlayNetworking.sent(GuildJournalRequestPayload.class));
		assertTrue(bridge.journal().loading());
		JournalPage page = receiveJournal("""
				{"guildId":"g1","page":2,"pageSize":10,"totalEntries":25,"totalPages":3,
				 "entries":[{"timestamp":9,"actor":"Misty","action":"join","details":"hi"}]}""");
		assertEquals(2, page.page());
		assertEquals(3, page.totalPages());
		assertEquals("Misty", page.entries().getFirst().actor());
	}

	@Test
	void staleOrBrokenDataIsDroppedAndMembershipCommandsReload() throws InterruptedException {
		TestHost.boot(FactionsClientMod.class);
		GuildUiIntegration.Bridge bridge = GuildUiIntegration.bridge();
		// This snapshot makes "g1" the current guild, the id later journal pages must match.
		receiveState(STATE);

		// A malformed snapshot keeps the current state; a journal page of another guild is ignored.
		ClientPlayNetworking.receive(new GuildStatePayload("{\"guild\":[1,2]"));
		// This page names guild "other", so it must not become the journal even though it is
		// complete.
		ClientPlayNetworking.receive(new GuildJournalPayload("{\"guildId\":\"other\",\"page\":0,\"entries\":[]}"));
		// Getting page 1 back rather than page 0 proves the foreign page was dropped.
		JournalPage page = receiveJournal("{\"guildId\":\"g1\",\"page\":1,\"totalPages\":2,\"entries\":[]}");
		assertEquals(1, page.page());
		// The name still reads Kanto, so the unterminated snapshot above left the previous state
		// in place.
		assertEquals("Kanto", bridge.state().guild().name());

		// Leaving the guild (a new snapshot without guild) resets the journal for the new guild id "".
		State left = receiveState("{\"playerName\":\"Ash\"}");
		// A snapshot without a guild gives a null guild.
		assertEquals(null, left.guild());
		assertEquals("", bridge.journal().guildId());
		assertTrue(bridge.journal().loading());

		// Clearing here leaves only the two action payloads below in the sent list.
		ClientPlayNetworking.SENT.clear();
		bridge.execute("claim 3 4");
		// A claim is not a membership change, so the state is not reloaded.
		assertFalse(bridge.state().loading());
		bridge.execute("  JOIN Kanto");
		// Leading spaces and upper case still count as a join, which puts the state back into
		// loading.
		assertTrue(bridge.state().loading());
		// Both command strings go out exactly as typed, spaces and case included.
		assertEquals(List.of(new GuildActionPayload("claim 3 4"), new GuildActionPayload("  JOIN Kanto")),
				ClientPlayNetworking.sent(GuildActionPayload.class));
	}

	@Test
	void stateCodecRefusesAGzipBomb() throws Exception {
		TestHost.boot(FactionsClientMod.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			// Zeros compress to a few kilobytes yet inflate to 16,777,217 bytes, one byte past 16
			// MiB, so the codec must refuse the payload by its inflated size.
			gzip.write(new byte[16_777_217]);
		}
		class_9129 buf = new class_9129(Unpooled.buffer());
		// The compressed bytes are written as a byte array, the form the state codec reads.
		buf.method_10813(bytes.toByteArray());
		assertThrows(IllegalArgumentException.class, () -> GuildStatePayload.CODEC.decode(buf));
	}
}
