package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.PlayerCosmeticActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerHuntActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticMenuPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHuntsPayload;
import fr.ralrovio.mod.common.packet.server.TrainerNewFeatureEditorPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The hunts page, its cards showing their Pokémon, and the cosmetics catalogue, pages of the hub. */
class HuntsAndCosmeticsJobsTest {
	private static TrainerHuntsPayload.RewardButton reward(String text) {
		return new TrainerHuntsPayload.RewardButton(class_2561.method_43470(text), "none", "", 16, 16, 16, 0);
	}

	@Test
	void completedHuntClaimsTheChosenReward() {
		PokemonSpecies.register(new Species("Pikachu", class_2960.method_60655("cobblemon", "pikachu"), null));
		TestHost.openHub("hunts");
		// The page asks for its data as it opens.
		assertEquals(List.of(new TrainerHuntActionPayload(0L, -1, "")), ClientPlayNetworking.sent(TrainerHuntActionPayload.class));
		List<TrainerHuntsPayload.RewardButton> rewards = List.of(reward("5 jetons"), reward("500 $"), reward("200 XP"));
		List<TrainerHuntsPayload.Offer> offers = List.of(
				new TrainerHuntsPayload.Offer("easy", "catch", 3, 1, "", 5, 500, 200, List.of("species|pikachu"), rewards),
				new TrainerHuntsPayload.Offer("hard", "defeat", 2, 2, "", 5, 500, 200, List.of(), rewards),
				new TrainerHuntsPayload.Offer("normal", "catch", 4, 0, "", 5, 500, 200, List.of(), rewards));
		ClientPlayNetworking.receive(new TrainerHuntsPayload(true, 42L, 3_600_000L, offers));
		var draws = TestHost.render();
		assertTrue(draws.drawnTexts().containsAll(List.of("1 / 3", "2 / 2", "0 / 4")));
		// The pikachu hunt shows the Pokémon instead of its objective item; the other two show their item.
		assertEquals(2, draws.draws.stream().filter(d -> d.kind().equals("item")).count());
		// The first hunt is not done: its buttons do nothing; the second's money reward is claimed.
		clickNth("500 $", 0);
		assertEquals(1, ClientPlayNetworking.sent(TrainerHuntActionPayload.class).size());
		clickNth("500 $", 1);
		assertEquals(new TrainerHuntActionPayload(42L, 1, "money"), ClientPlayNetworking.sent(TrainerHuntActionPayload.class).getLast());
		// Two offers show the page as disabled: a click where that reward was drawn claims nothing.
		var reward = TestHost.render().draws.stream().filter(d -> d.text() != null && d.text().contains("500 $")).skip(1).findFirst().orElseThrow();
		ClientPlayNetworking.receive(new TrainerHuntsPayload(true, 43L, 3_600_000L, offers.subList(0, 2)));
		int sent = ClientPlayNetworking.sent(TrainerHuntActionPayload.class).size();
		class_310.method_1551().field_1755.method_25402(reward.screenX() + 1, reward.screenY() + 1, 0);
		assertEquals(sent, ClientPlayNetworking.sent(TrainerHuntActionPayload.class).size());
	}

	@Test
	void cosmeticIsBoughtFromTheCatalogueAfterConfirming() {
		TestHost.openHub("cosmetics");
		assertTrue(ClientPlayNetworking.sent(PlayerCosmeticActionPayload.class).contains(new PlayerCosmeticActionPayload("request_menu", "")));
		ClientPlayNetworking.receive(new PlayerCosmeticMenuPayload(List.of(new PlayerCosmeticMenuPayload.Entry("flame_aura", "aura", "Aura de flammes", "",
				500, 7, "$", false, false, false, 0, 0))));
		TestHost.click("screen.ralrovio.wardrobe.cosmetics");
		TestHost.click("Aura de flammes");
		TestHost.click("screen.ralrovio.trainer_hub.cosmetics.purchase");
		assertEquals(0, ClientPlayNetworking.sent(PlayerCosmeticActionPayload.class).stream().filter(p -> p.action().equals("purchase")).count());
		TestHost.click("screen.ralrovio.trainer_hub.cosmetics.confirmation.confirm");
		assertEquals(new PlayerCosmeticActionPayload("purchase", "flame_aura", 7), ClientPlayNetworking.sent(PlayerCosmeticActionPayload.class).getLast());
		// In the new-feature editor the worn hat's quick action only navigates: nothing is sent.
		ClientPlayNetworking.receive(new PlayerCosmeticMenuPayload(List.of(new PlayerCosmeticMenuPayload.Entry("magikarp_hat", "hat", "Chapeau Magikarp", "",
				0, 0, "$", true, true, false, 0, 0))));
		ClientPlayNetworking.receive(new TrainerNewFeatureEditorPayload(List.of(), "prêt"));
		TestHost.click("screen.ralrovio.trainer_hub.cosmetics.category_count"); // the first category, hats
		int sent = ClientPlayNetworking.SENT.size();
		TestHost.click("screen.ralrovio.trainer_hub.cosmetics.unequip");
		assertEquals(sent, ClientPlayNetworking.SENT.size());
	}

	/** Clicks the n-th drawn text holding the label (the same reward shows on each hunt card). */
	private static void clickNth(String label, int n) {
		var draw = TestHost.render().draws.stream().filter(d -> d.text() != null && d.text().contains(label)).skip(n).findFirst().orElseThrow();
		class_310.method_1551().field_1755.method_25402(draw.screenX() + 1, draw.screenY() + 1, 0);
	}
}
