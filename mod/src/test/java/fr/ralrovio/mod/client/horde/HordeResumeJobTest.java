/*
 * A resume payload opens HordeResumeScreen after a client tick. Its abandon button only arms a
 * confirmation and sends no command. The confirm button then sends the abandon command through the
 * player's network handler and closes the screen.
 */
package fr.ralrovio.mod.client.horde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.HordeResumePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** A run left on another server can be abandoned, with a second press to confirm. */
class HordeResumeJobTest {
	@Test
	void abandonNeedsTwoPresses() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new HordeResumePayload(true, "horde-1", 1200, 7, 42, "cobblemon:pikachu", List.of(), "forest", 300));
		// The screen is checked only after this tick, so it is the tick that has to open it.
		client.method_1574();
		assertTrue(client.field_1755 instanceof HordeResumeScreen);
		TestHost.click("resume.abandon");
		// The first press sends nothing, so a single stray click cannot abandon the run.
		assertEquals(List.of(), client.field_1724.field_3944.sentCommands);
		TestHost.click("resume.abandon_confirm");
		assertEquals(List.of("bonk abandon"), client.field_1724.field_3944.sentCommands);
		assertNull(client.field_1755);
	}
}
