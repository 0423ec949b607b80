/*
 * Drives the sacrifice screen from one server state payload, through the player's clicks, to the
 * action packet sent back. The state offers a single reward type and one party candidate. The test
 * picks the candidate and sees the 1 / 1 counter. Nothing may be sent until the confirm button of
 * the confirmation dialog is pressed, and that press sends the token, the reward id and the
 * candidate's UUID.
 */
package fr.ralrovio.mod.client.sacrifice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.SacrificeActionPayload;
import fr.ralrovio.mod.common.packet.server.SacrificeStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** A Pokémon picked for the chosen reward type is sacrificed after the confirmation. */
class SacrificeJobTest {
	@Test
	void pickedPokemonIsSacrificedAfterConfirmation() {
		class_310 client = TestHost.boot();
		UUID token = UUID.randomUUID();
		UUID magikarp = UUID.randomUUID();
		ClientPlayNetworking.receive(new SacrificeStatePayload(token, UUID.randomUUID(), 1, List.of(0.5),
				List.of(new SacrificeStatePayload.Reward("gem", new class_1799(class_1802.field_8477))),
				List.of(new SacrificeStatePayload.Candidate(magikarp, class_2561.method_43470("Magikarp"), 12, "party", List.of("gem"), new class_1799(class_1802.field_8477))),
				"", true, false));
		TestHost.click("+");
		TestHost.click("Magikarp");
		assertTrue(TestHost.render().drawnTexts().contains("1 / 1"));
		// Picking alone sends nothing; the action waits for the dialog.
		assertEquals(List.of(), ClientPlayNetworking.sent(SacrificeActionPayload.class));
		TestHost.click("sacrifice.ralrovio.sacrifice");
		// The dialog's buttons are cancel, then confirm (their labels are cut to the button width).
		class_332.Draw confirm = TestHost.render().draws.stream().filter(d -> "sacrifice.ralrovio.c".equals(d.text())).toList().getLast();
		// The click is passed to the current screen one pixel inside the label's top-left corner,
		// with button 0.
		client.field_1755.method_25402(confirm.screenX() + 1, confirm.screenY() + 1, 0);
		assertEquals(List.of(new SacrificeActionPayload(token, "confirm", "gem", List.of(magikarp))), ClientPlayNetworking.sent(SacrificeActionPayload.class));
	}
}
