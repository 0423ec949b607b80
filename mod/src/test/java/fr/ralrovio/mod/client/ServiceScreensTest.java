/*
 * Opens service screens by receiving the server's payloads, drives them with TestHost.click on
 * drawn labels, and checks the payloads the client sends back. Labels are drawn as their
 * translation keys here, so buttons such as kits.claim and ranked_lead.confirm are clicked by key.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.crate.CratePreviewScreen;
import fr.ralrovio.mod.common.packet.client.ArmorForgeCraftPayload;
import fr.ralrovio.mod.common.packet.client.KitActionPayload;
import fr.ralrovio.mod.common.packet.client.RankedBattleRequestResendPayload;
import fr.ralrovio.mod.common.packet.client.RankedLeadSelectPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHubPageViewPayload;
import fr.ralrovio.mod.common.packet.server.ArmorForgePayload;
import fr.ralrovio.mod.common.packet.server.CratePreviewPayload;
import fr.ralrovio.mod.common.packet.server.KitScreenPayload;
import fr.ralrovio.mod.common.packet.server.RankedBattleRequestCheckPayload;
import fr.ralrovio.mod.common.packet.server.RankedLeadSelectionPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** Screens the server opens for services. */
class ServiceScreensTest {
	/**
	 * The title joins the kits title key and the selected kit's name with a > separator. Opening
	 * the screen reports a view of the kits page, and clicking claim sends CLAIM with the kit id
	 * starter.
	 */
	@Test
	void kitScreenReportsThePageAndClaimsTheKit() {
		TestHost.boot();
		ClientPlayNetworking.receive(new KitScreenPayload(1L, System.currentTimeMillis(), "starter", List.of(new KitScreenPayload.KitEntry(
				"starter", "Starter kit", "", "minecraft:diamond", 0, "", true, "", "", "", "", 0, 1, 0, 0, List.of()))));
		assertTrue(TestHost.render().drawnTexts().contains("screen.ralrovio.kits.title > Starter kit"));
		assertEquals("kits", ClientPlayNetworking.sent(TrainerHubPageViewPayload.class).getFirst().page());
		TestHost.click("kits.claim");
		KitActionPayload claim = ClientPlayNetworking.sent(KitActionPayload.class).getLast();
		assertEquals(List.of("CLAIM", "starter"), List.of(claim.action(), claim.kitId()));
	}

	/**
	 * The prize stack of four must be drawn both as the ×4 label and as an item draw whose stack
	 * count is 4. The 12.5 passed with it is not checked.
	 */
	@Test
	void cratePreviewListsThePrizes() {
		class_310 client = TestHost.boot();
		class_1799 prize = new class_1799(class_1802.field_8477, 4);
		ClientPlayNetworking.receive(new CratePreviewPayload(class_2561.method_43470("Summer crate"), new class_1799(class_1802.field_8477), 3,
				"crates", "summer", List.of(new CratePreviewPayload.PrizeEntry(prize, 12.5))));
		assertTrue(client.field_1755 instanceof CratePreviewScreen);
		class_332 drawn = TestHost.render();
		assertTrue(drawn.drawnTexts().containsAll(List.of("Summer crate", "×4")));
		assertTrue(drawn.draws("item").stream().anyMatch(d -> d.stack().method_7947() == 4));
	}

	/**
	 * Clicking the Pikachu label picks it, and confirming sends the match id m1 with a list that
	 * holds only Pikachu's UUID string.
	 */
	@Test
	void rankedLeadIsPickedThenConfirmed() {
		TestHost.boot();
		String pikachu = UUID.randomUUID().toString();
		ClientPlayNetworking.receive(new RankedLeadSelectionPayload("m1", "Gary", "Singles", System.currentTimeMillis(), System.currentTimeMillis() + 60_000, 1,
				List.of(new RankedLeadSelectionPayload.PokemonEntry(pikachu, "cobblemon:pikachu", "Pikachu", 50, List.of(), "male")),
				List.of(new RankedLeadSelectionPayload.PokemonEntry(UUID.randomUUID().toString(), "cobblemon:eevee", "Eevee", 50, List.of(), "female"))));
		TestHost.click("Pikachu");
		TestHost.click("ranked_lead.confirm");
		assertEquals(List.of(new RankedLeadSelectPayload("m1", List.of(pikachu))), ClientPlayNetworking.sent(RankedLeadSelectPayload.class));
	}

	/**
	 * After the recipe is selected by its name, the diamond requirement is drawn as 5/4, with the
	 * third constructor value before the second. Forging then sends the entry id helmet together
	 * with -1.
	 */
	@Test
	void armorForgeShowsTheRecipeAndForgesIt() {
		TestHost.boot();
		ArmorForgePayload.Requirement diamonds = new ArmorForgePayload.Requirement(class_2960.method_60655("minecraft", "diamond"), 4, 5, null);
		ClientPlayNetworking.receive(new ArmorForgePayload(List.of(new ArmorForgePayload.Entry("helmet", "armor", "Casque Dracaufeu", "", class_2960.method_60655("minecraft", "diamond"),
				1, true, true, "", "", 0, List.of(diamonds), List.of(), List.of())), List.of()));
		TestHost.click("Casque Dracaufeu");
		assertTrue(TestHost.render().drawnTexts().contains("5/4"));
		TestHost.click("armor_forge.forge");
		assertEquals(List.of(new ArmorForgeCraftPayload("helmet", -1)), ClientPlayNetworking.sent(ArmorForgeCraftPayload.class));
	}

	/**
	 * Sends three checks: one for another battle's id, one while the current battle has a pending
	 * action request, and one with none pending. Only the last asks for a resend, so the sent list
	 * holds exactly one resend for the battle's id. The battle is reset to null in finally so
	 * later tests do not inherit it.
	 */
	@Test
	void rankedBattleAsksForAResendOnlyWithoutAPendingRequest() {
		TestHost.boot();
		UUID id = UUID.randomUUID();
		ClientBattle battle = new ClientBattle(id);
		CobblemonClient.INSTANCE.setBattle(battle);
		try {
			ClientPlayNetworking.receive(new RankedBattleRequestCheckPayload(UUID.randomUUID()));
			battle.getPendingActionRequests().add(new Object());
			ClientPlayNetworking.receive(new RankedBattleRequestCheckPayload(id));
			battle.getPendingActionRequests().clear();
			ClientPlayNetworking.receive(new RankedBattleRequestCheckPayload(id));
		} finally {
			CobblemonClient.INSTANCE.setBattle(null);
		}
		assertEquals(List.of(new RankedBattleRequestResendPayload(id)), ClientPlayNetworking.sent(RankedBattleRequestResendPayload.class));
	}
}
