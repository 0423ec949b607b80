/*
 * Tests the shiny reroll and fusion lab screens, where a player picks Pokémon to give up and
 * confirms. Two click helpers find drawn items in TestHost's render list: clickExactly matches
 * text in full, and clickButton clicks the centre of the textures drawn just before a label. Each
 * test receives a state payload, clicks through the choice and the confirmation, and checks the
 * action sent with the picked Pokémon's UUID.
 */
package fr.ralrovio.mod.client.fusionlab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.shinyreroll.ShinyRerollScreen;
import fr.ralrovio.mod.common.packet.client.FusionLabActionPayload;
import fr.ralrovio.mod.common.packet.client.ShinyRerollActionPayload;
import fr.ralrovio.mod.common.packet.server.FusionLabStatePayload;
import fr.ralrovio.mod.common.packet.server.ShinyRerollStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** The shiny reroll and the fusion lab, where Pokémon are given up. */
class SacrificeMachinesJobTest {
	/** Clicks the drawn text that is exactly the label (several labels here start alike). */
	private static void clickExactly(String label) {
		// Takes the first draw whose text equals the label, failing with the label named if there
		// is none, and clicks one pixel inside its origin with button 0.
		class_332.Draw draw = TestHost.render().draws.stream().filter(d -> label.equals(d.text())).findFirst()
				.orElseThrow(() -> new AssertionError("Nothing drawn shows " + label));
		class_310.method_1551().field_1755.method_25402(draw.screenX() + 1, draw.screenY() + 1, 0);
	}

	/**
	 * Clicks the middle of the button drawn under the label: the textures drawn just before it (an
	 * untranslated key is wider than its button, so the label's own start lies outside).
	 */
	private static void clickButton(String label) {
		List<class_332.Draw> draws = TestHost.render().draws;
		int text = draws.indexOf(draws.stream().filter(d -> label.equals(d.text())).findFirst().orElseThrow(() -> new AssertionError("Nothing drawn shows " + label)));
		int first = text;
		while (first > 0 && draws.get(first - 1).texture() != null) first--;
		List<class_332.Draw> button = draws.subList(first, text);
		// The click point is the midpoint of the textures' extreme positions: draws at x 100 and
		// 180 give x 140. If no texture precedes the label the sublist is empty and orElseThrow
		// fails.
		double x = (button.stream().mapToDouble(class_332.Draw::screenX).min().orElseThrow() + button.stream().mapToDouble(class_332.Draw::screenX).max().orElseThrow()) / 2;
		double y = (button.stream().mapToDouble(class_332.Draw::screenY).min().orElseThrow() + button.stream().mapToDouble(class_332.Draw::screenY).max().orElseThrow()) / 2;
		class_310.method_1551().field_1755.method_25402(x, y, 0);
	}

	@Test
	void shinyRerollSacrificesThePickedPokemon() {
		class_310 client = TestHost.boot();
		UUID token = UUID.randomUUID();
		UUID eevee = UUID.randomUUID();
		// The token is passed twice and the confirm action must echo it; Eevee is the only
		// candidate, and its UUID is the value sent back.
		ClientPlayNetworking.receive(new ShinyRerollStatePayload(token, token, true, false, "", 3, List.of(5.0, 12.5), 0, 1, 1, 5, "vip", 60_000,
				List.of(), List.of(new ShinyRerollStatePayload.Candidate(eevee, class_2561.method_43470("Eevee"), 20, "party", new class_1799(class_1802.field_8477))),
				List.of(), null));
		assertTrue(client.field_1755 instanceof ShinyRerollScreen);
		assertTrue(TestHost.render().drawnTexts().contains("1 / 5"));
		// Several labels start with +, so the exact match is needed.
		clickExactly("+");
		TestHost.click("Eevee");
		assertTrue(TestHost.render().drawnTexts().contains("5 %"));
		// Sacrifice comes before confirm; the confirm action must list Eevee alone.
		clickExactly("shinyreroll.ralrovio.sacrifice");
		clickExactly("shinyreroll.ralrovio.confirm");
		assertEquals(List.of(new ShinyRerollActionPayload(token, "confirm", List.of(eevee))), ClientPlayNetworking.sent(ShinyRerollActionPayload.class));
	}

	@Test
	void fusionLabPreviewsThenConfirmsTheSacrifice() {
		class_310 client = TestHost.boot();
		UUID ditto = UUID.randomUUID();
		FusionLabStatePayload.Offer offer = new FusionLabStatePayload.Offer("mew", class_2561.method_43470("Mew"), "cobblemon:mew", List.of(), List.of("psychic"),
				3_600_000, "", "", false, List.of(new FusionLabStatePayload.Need("cobblemon:ditto", List.of(), class_2561.method_43470("Ditto"), 0, 2, 1, 1)));
		ClientPlayNetworking.receive(new FusionLabStatePayload(true, 0, 0, 1, "0", "", List.of(offer), null, class_2561.method_43470(""), false, null));
		assertTrue(client.field_1755 instanceof FusionLabScreen);
		assertTrue(TestHost.render().drawnTexts().contains("Mew"));
		// The card button only asks for a preview, sent with an empty list.
		TestHost.click("screen.ralrovio.fusion_lab.card.sacrifice");
		assertEquals(List.of(new FusionLabActionPayload("preview", "mew", false, List.of())), ClientPlayNetworking.sent(FusionLabActionPayload.class));
		// The second state payload carries the preview with Ditto as its only victim; the popup's
		// confirm must then send confirm with that UUID.
		ClientPlayNetworking.receive(new FusionLabStatePayload(false, 0, 0, 1, "0", "", List.of(offer), null, class_2561.method_43470(""), false,
				new FusionLabStatePayload.Preview("mew", false, List.of(new FusionLabStatePayload.Victim(ditto, "cobblemon:ditto", List.of(), class_2561.method_43470("Ditto"), 30, false, 90, 0)),
						List.of(1), false)));
		// The confirm key is wider than its button, so it is clicked through clickButton.
		clickButton("screen.ralrovio.fusion_lab.popup.sacrifice.confirm");
		assertEquals(new FusionLabActionPayload("confirm", "mew", false, List.of(ditto)), ClientPlayNetworking.sent(FusionLabActionPayload.class).getLast());
	}
}
