/*
 * Opens four hub pages through TestHost.openHub and checks the request-reply exchange of each. The
 * page sends an action when it opens, the test answers with that page's state payload, and a click
 * on the drawn claim or toggle control must send the matching action. Ranked and PokePass replies
 * echo the requestId the page sent, so those tests read the request back from the sent log before
 * building the answer. The local click helper always takes the first draw containing the label and
 * uses button 0.
 */
package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.BattlePassActionPayload;
import fr.ralrovio.mod.common.packet.client.PlayerSettingsActionPayload;
import fr.ralrovio.mod.common.packet.client.PokedexRewardsActionPayload;
import fr.ralrovio.mod.common.packet.client.RankedMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassLeaderboardPayload;
import fr.ralrovio.mod.common.packet.server.BattlePassStatePayload;
import fr.ralrovio.mod.common.packet.server.PlayerSettingsPayload;
import fr.ralrovio.mod.common.packet.server.PokedexRewardsStatePayload;
import fr.ralrovio.mod.common.packet.server.RankedMenuStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** Ranked, PokePass, Pokédex rewards and settings: pages the hub hosts, fed by their S2C state. */
class HubServicePagesJobsTest {
	/** Clicks the first drawn text holding the label, where it was drawn on screen. */
	private static void click(String label) {
		class_332.Draw draw = TestHost.render().draws.stream().filter(d -> d.text() != null && d.text().contains(label)).findFirst()
				.orElseThrow(() -> new AssertionError("Nothing drawn shows " + label));
		// The point is offset by one so that it lies inside the drawn area rather than on its
		// edge.
		class_310.method_1551().field_1755.method_25402(draw.screenX() + 1, draw.screenY() + 1, 0);
	}

	@Test
	void rankedRewardsRefreshThenClaimASeasonReward() {
		TestHost.openHub("ranked:rewards");
		// getLast takes the newest action, here the refresh sent when the page opened.
		RankedMenuActionPayload refresh = ClientPlayNetworking.sent(RankedMenuActionPayload.class).getLast();
		assertEquals("refresh", refresh.action());
		// The JSON reply carries the refresh's requestId, and its one claimable season reward
		// gives the page a claim button.
		ClientPlayNetworking.receive(new RankedMenuStatePayload("{\"requestId\":" + refresh.requestId() + ",\"enabled\":true,\"rewards\":["
				+ "{\"id\":\"s3-solo\",\"season\":\"3\",\"format\":\"solo\",\"title\":\"Saison 3\",\"claimable\":true}]}"));
		click("screen.ralrovio.ranked.claim");
		RankedMenuActionPayload claim = ClientPlayNetworking.sent(RankedMenuActionPayload.class).getLast();
		// The claim names the reward by the id given in the JSON.
		assertEquals(List.of("claim", "s3-solo"), List.of(claim.action(), claim.rewardId()));
	}

	@Test
	void pokePassAsksForItsStateThenClaimsADrawnReward() {
		TestHost.openHub("pokepass");
		// getFirst, because the state request is the first action the page sends.
		BattlePassActionPayload state = ClientPlayNetworking.sent(BattlePassActionPayload.class).getFirst();
		assertEquals("state", state.action());
		// This claimable cell with one reward is the first cell of level 1, beside an empty second
		// cell; the claim below names that slot free.
		BattlePassStatePayload.Cell claimable = new BattlePassStatePayload.Cell(BattlePassStatePayload.CELL_CLAIMABLE, true, 1,
				List.of(new BattlePassStatePayload.Reward(new class_1799(class_1802.field_8477), class_2561.method_43470("Diamant"), 1.0, false)));
		ClientPlayNetworking.receive(new BattlePassStatePayload(state.requestId(), "ok", class_2561.method_43470("Saison des glaces"), 3_600_000L,
				2, 50, 10, 100, 210, 4, 1.0F, 0L, false, false, false, false, false, 1, 7L, true,
				List.of(new BattlePassStatePayload.Level(1, claimable, BattlePassStatePayload.Cell.EMPTY))));
		click("screen.ralrovio.pokepass.claim");
		BattlePassActionPayload claim = ClientPlayNetworking.sent(BattlePassActionPayload.class).getLast();
		assertEquals(List.of("claim", 1, "free"), List.of(claim.action(), claim.level(), claim.reward()));
	}

	@Test
	void pokePassLeaderboardTakesAReplySlowerThanAFrame() {
		TestHost.openHub("pokepass:classement");
		// Two frames pass with no reply, so the answer below arrives later than a single frame and
		// must still be accepted.
		TestHost.render();
		TestHost.render();
		BattlePassActionPayload asked = ClientPlayNetworking.sent(BattlePassActionPayload.class).stream().filter(a -> a.action().equals("leaderboard")).findFirst().orElseThrow();
		ClientPlayNetworking.receive(new BattlePassLeaderboardPayload(asked.requestId(), "ok", 1, 0L,
				List.of(new BattlePassLeaderboardPayload.Row(1, UUID.randomUUID(), "Ondine", 3, 10.0, 10.0, 0L)), null));
		assertTrue(TestHost.render().drawnTexts().contains("Ondine"));
	}

	@Test
	void pokedexPageViewsItsCategoryThenClaimsTheReadyTier() {
		TestHost.openHub("pokedex");
		assertEquals("view", ClientPlayNetworking.sent(PokedexRewardsActionPayload.class).getLast().action());
		ClientPlayNetworking.receive(new PokedexRewardsStatePayload(true, "kanto", false,
				List.of(new PokedexRewardsStatePayload.Category("kanto", class_2561.method_43470("Kanto"), 80, 151, 1)),
				List.of(new PokedexRewardsStatePayload.Tier("kanto_50", 0.5, 76, PokedexRewardsStatePayload.READY, new class_1799(class_1802.field_8477),
						class_2561.method_43470("Palier 50"), List.of())),
				List.of(new PokedexRewardsStatePayload.Entry("cobblemon:bulbasaur", List.of(), 1, true))));
		click("screen.ralrovio.pokedex.claim_one");
		assertEquals(new PokedexRewardsActionPayload("claim", "kanto", ""), ClientPlayNetworking.sent(PokedexRewardsActionPayload.class).getLast());
	}

	@Test
	void pokedexTierScrollBarClaimsNoTier() {
		TestHost.openHub("pokedex");
		List<PokedexRewardsStatePayload.Tier> tiers = new ArrayList<>();
		// With eleven READY tiers the page draws a scroll bar, found below by its background
		// texture.
		for (int i = 0; i < 11; i++) tiers.add(new PokedexRewardsStatePayload.Tier("kanto_" + i, 0.5, 76, PokedexRewardsStatePayload.READY,
				new class_1799(class_1802.field_8477), class_2561.method_43470("Palier " + i), List.of()));
		ClientPlayNetworking.receive(new PokedexRewardsStatePayload(true, "kanto", false,
				List.of(new PokedexRewardsStatePayload.Category("kanto", class_2561.method_43470("Kanto"), 80, 151, 11)), tiers, List.of()));
		class_332.Draw bar = TestHost.render().draws.stream()
				.filter(d -> d.texture() != null && d.texture().method_12832().endsWith("menu_scroll_bar_background.png")).findFirst().orElseThrow();
		// Clearing just before the click keeps the view request sent on opening out of the check.
		ClientPlayNetworking.SENT.clear();
		class_310.method_1551().field_1755.method_25402(bar.screenX() + 1, bar.screenY() + 1, 0);
		// A click on the bar's corner sends no Pokédex action at all, even though every tier is
		// ready.
		assertEquals(List.of(), ClientPlayNetworking.sent(PokedexRewardsActionPayload.class));
	}

	@Test
	void settingsPageAsksForTheSettingsAndTogglesOne() {
		TestHost.openHub("settings");
		// request() builds the exact payload the page sends when it opens.
		assertEquals(List.of(PlayerSettingsActionPayload.request()), ClientPlayNetworking.sent(PlayerSettingsActionPayload.class));
		ClientPlayNetworking.receive(new PlayerSettingsPayload(List.of(new PlayerSettingsPayload.Entry("gts_notifications", true))));
		ClientPlayNetworking.SENT.clear();
		click("screen.ralrovio.settings.gts");
		// The toggle sends the opposite of the received value, so true becomes false.
		assertEquals(List.of(new PlayerSettingsActionPayload("gts_notifications", false)), ClientPlayNetworking.sent(PlayerSettingsActionPayload.class));
	}
}
