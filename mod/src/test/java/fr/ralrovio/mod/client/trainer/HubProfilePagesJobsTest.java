/*
 * Opens the trainer hub by receiving one large TrainerHubPayload with chosen tag, rank, skill and
 * quest lists. It then clicks controls where TestHost.render recorded them and checks the exact
 * C2S payloads. A click is located either by text, as the n-th draw containing a label, or by
 * texture path, and lands one pixel inside the draw's top-left corner on
 * class_310.method_1551().field_1755, the current screen. Every openHub clears the sent log, so
 * assertions count only packets caused by the test's own clicks. The unread feature ids passed to
 * openHub decide which tabs carry a badge.
 */
package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import fr.calbeno.factions.network.gui.GuildStatePayload;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.common.packet.client.TrainerNewFeatureEditorSavePayload;
import fr.ralrovio.mod.common.packet.client.TrainerProfileLikePayload;
import fr.ralrovio.mod.common.packet.client.TrainerQuestFavoritePayload;
import fr.ralrovio.mod.common.packet.client.TrainerRankPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerSkillUpgradePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagPurchasePayload;
import fr.ralrovio.mod.common.packet.client.TrainerTagSelectPayload;
import fr.ralrovio.mod.common.packet.client.TrainerTalentResetPayload;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import fr.ralrovio.mod.common.packet.server.TrainerNewFeatureEditorPayload;
import fr.ralrovio.mod.common.packet.server.TrainerProfileLikeStatePayload;
import fr.ralrovio.mod.common.packet.server.TrainerRequiredSkillPayload;
import fr.ralrovio.mod.common.trainer.TrainerQuestCadence;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/**
 * Profile likes, skills (talent reset, required skill), ranks and tags, the quest pin and the new-feature
 * editor: the hub's own pages, clicked where they are drawn.
 */
class HubProfilePagesJobsTest {
	/**
	 * One random UUID per run, kept as text because the hub payload takes a string while the like
	 * payloads take UUID.fromString of it.
	 */
	private static final String OWNER = UUID.randomUUID().toString();

	/**
	 * The positional arguments fill the profile with fixed values; only the page, the four lists
	 * and the unread feature ids vary between tests.
	 */
	private static class_310 openHub(String page, List<TrainerHubPayload.TagEntry> tags, List<TrainerHubPayload.RankEntry> ranks,
			List<TrainerHubPayload.SkillEntry> skills, List<TrainerHubPayload.QuestEntry> quests, String... unreadFeatures) {
		class_310 client = TestHost.boot();
		List<String> none = List.of();
		ClientPlayNetworking.receive(new TrainerHubPayload(page, OWNER, "Misty", 3, false, true, 12, 5000, 4000, 6000,
				2, 7, 0, "500 $", none, none, 1000, 2000, 0, 0, 0, 0, 0, List.of(), List.of(), List.of(), List.of(), "B", "10/1025", "4",
				"", "", "", "", "", tags, ranks, none, List.of(), List.of(), List.of(), skills, quests, List.of(unreadFeatures)));
		// Receiving the payload opens the hub screen by itself.
		assertTrue(client.field_1755 instanceof TrainerHubScreen);
		// Clearing here drops whatever the page sent while opening.
		ClientPlayNetworking.SENT.clear();
		return client;
	}

	private static class_310 openHub(String page, String... unreadFeatures) {
		return openHub(page, List.of(), List.of(), List.of(), List.of(), unreadFeatures);
	}

	/** Clicks (with the button) the n-th drawn text holding the label, where it was drawn on screen. */
	private static void click(String label, int n, int button) {
		// skip(n) reaches a later draw of the same text, such as the second dash; if nothing
		// matches, the failure message names the label.
		class_332.Draw draw = TestHost.render().draws.stream().filter(d -> d.text() != null && d.text().contains(label)).skip(n).findFirst()
				.orElseThrow(() -> new AssertionError("Nothing drawn shows " + label));
		class_310.method_1551().field_1755.method_25402(draw.screenX() + 1, draw.screenY() + 1, button);
	}

	private static void click(String label) {
		click(label, 0, 0);
	}

	/** Clicks (with the button) just inside the top-left corner of the texture drawn with that path (for controls whose label is wider than they are). */
	private static void clickTexture(String path, int button) {
		// The match is on the end of the texture's path, so a caller may pass a full path or only
		// its tail.
		class_332.Draw draw = TestHost.render().draws.stream().filter(d -> d.texture() != null && d.texture().method_12832().endsWith(path)).findFirst()
				.orElseThrow(() -> new AssertionError("No texture " + path));
		class_310.method_1551().field_1755.method_25402(draw.screenX() + 1, draw.screenY() + 1, button);
	}

	@Test
	void publicProfileLikeIsSentAndTheServersCountShown() {
		openHub("public_profile");
		// The heart is found by exact text, so after the reply the "♥ 9" label would no longer
		// match this filter.
		TestHost.render().draws.stream().filter(d -> "♥".equals(d.text())).findFirst().ifPresentOrElse(d ->
				class_310.method_1551().field_1755.method_25402(d.screenX() + 1, d.screenY() + 1, 0), () -> { throw new AssertionError("No like button"); });
		assertEquals(List.of(new TrainerProfileLikePayload(UUID.fromString(OWNER), true)), ClientPlayNetworking.sent(TrainerProfileLikePayload.class));
		// The count drawn afterwards, 9, comes from this reply.
		ClientPlayNetworking.receive(new TrainerProfileLikeStatePayload(UUID.fromString(OWNER), 9, true));
		assertTrue(TestHost.render().drawnTexts().contains("♥ 9"));
	}

	@Test
	void requiredSkillOpensItsPageWhereItIsUpgraded() {
		openHub("profile", List.of(), List.of(), List.of(new TrainerHubPayload.SkillEntry("catch_rate", "capture", "Capture", "Lancer précis", "",
				"", 1, 0, 3, 1, true, List.of())), List.of());
		// The required-skill packet opens that skill's page, where the upgrade control is then
		// found by its texture.
		ClientPlayNetworking.receive(new TrainerRequiredSkillPayload("catch_rate", 5));
		clickTexture("talents/detail/button_talent_upgrade.png", 0);
		assertEquals(List.of(new TrainerSkillUpgradePayload("catch_rate")), ClientPlayNetworking.sent(TrainerSkillUpgradePayload.class));
	}

	@Test
	void talentResetAsksForAConfirmingSecondClick() {
		openHub("skills");
		// The first click only replaces the button with its confirm label; the reset packet goes
		// out on the second.
		click("screen.ralrovio.trainer_hub.talent_reset");
		assertEquals(List.of(), ClientPlayNetworking.sent(TrainerTalentResetPayload.class));
		click("screen.ralrovio.trainer_hub.talent_reset_confirm");
		assertEquals(1, ClientPlayNetworking.sent(TrainerTalentResetPayload.class).size());
	}

	@Test
	void rankIsBoughtAfterItsConfirmation() {
		class_310 client = openHub("ranks", List.of(), List.of(new TrainerHubPayload.RankEntry("champion", "Champion", "C", "champion", false, "shop",
				List.of(), "", 5000, "5000 $", true, "Acheter le rang Champion ?", List.of(), "Confirmer l'achat", "Annuler", "", "")), List.of(), List.of());
		// Clicking the rank opens its confirmation, whose button text comes from the entry;
		// nothing is bought yet.
		click("Champion");
		assertEquals(List.of(), ClientPlayNetworking.sent(TrainerRankPurchasePayload.class));
		click("Confirmer l'achat");
		assertEquals(List.of(new TrainerRankPurchasePayload("champion")), ClientPlayNetworking.sent(TrainerRankPurchasePayload.class));
		// Confirming the purchase closes the screen.
		assertNull(client.field_1755);
	}

	@Test
	void tagIsBoughtOrWornFromItsPicker() {
		// The first tag is worn and the second bought below; their flags and prices differ, and
		// that decides which button the picker shows for each.
		List<TrainerHubPayload.TagEntry> tags = List.of(
				new TrainerHubPayload.TagEntry("vip", "VIP", List.of(), List.of(), "VIP", "", List.of(new TrainerHubPayload.TagVariant("VIP", "VIP")),
						false, true, "shop", 0, "", "", false),
				new TrainerHubPayload.TagEntry("legend", "Légende", List.of(), List.of(), "LEGEND", "", List.of(new TrainerHubPayload.TagVariant("LEGEND", "LEGEND")),
						false, false, "shop", 900, "money", "900 $", true));
		openHub("tags", tags, List.of(), List.of(), List.of());
		// The custom-tag slot (the second "-", after the grade slot) opens the picker on the worn-able tag.
		click("-", 1, 0);
		click("screen.ralrovio.trainer_hub.tag_choose");
		assertEquals(List.of(new TrainerTagSelectPayload("vip", "VIP")), ClientPlayNetworking.sent(TrainerTagSelectPayload.class));
		// The picker is reopened, and LEGEND is selected before its buy button is clicked.
		click("-", 1, 0);
		click("LEGEND");
		click("screen.ralrovio.trainer_hub.tag_buy");
		assertEquals(List.of(new TrainerTagPurchasePayload("legend", "LEGEND")), ClientPlayNetworking.sent(TrainerTagPurchasePayload.class));
	}

	@Test
	void pinnedDailyQuestIsUnpinnedWithItsCadence() {
		// The entry is already pinned, so clicking its star sends false together with the DAILY
		// cadence.
		openHub("quests", List.of(), List.of(), List.of(), List.of(new TrainerHubPayload.QuestEntry("catch_10", "Capturer 10 Pokémon", "", List.of(),
				"Quotidiennes", "Capture", TrainerQuestCadence.DAILY, 1, false, true, true, false, 3, 10, List.of(), List.of())));
		click("★");
		assertEquals(List.of(new TrainerQuestFavoritePayload("catch_10", TrainerQuestCadence.DAILY, false)), ClientPlayNetworking.sent(TrainerQuestFavoritePayload.class));
	}

	@Test
	void newFeatureEditorMarksATabAndSavesTheMarks() throws InterruptedException {
		openHub("profile");
		ClientPlayNetworking.receive(new TrainerNewFeatureEditorPayload(List.of(), "prêt"));
		// A right click marks the tab beneath (here the ranked side tab); the second button saves and announces again.
		clickTexture(TrainerMenuLayout.allSideTabs().stream().filter(tab -> "ranked".equals(tab.page())).findFirst().orElseThrow().icon().method_12832(), 1);
		click("screen.ralrovio.trainer_hub.new_feature_editor.reannounce");
		// The flag is true for the reannounce button and false for the plain save further down.
		assertEquals(List.of(new TrainerNewFeatureEditorSavePayload(List.of("nav.side.ranked"), true)),
				ClientPlayNetworking.sent(TrainerNewFeatureEditorSavePayload.class));
		// On the guild page the top tabs are the guild's: a guildless player sees the badge of the info tab, not of the
		// permissions tab he cannot open; in the editor a right click marks the members tab.
		openHub("guilds", "nav.guilds.info", "nav.guilds.permissions");
		ClientPlayNetworking.receive(new GuildStatePayload("{\"playerName\":\"Misty\"}"));
		// The test waits until the bridge's state stops loading before it counts badges.
		TestHost.await(GuildUiIntegration.bridge()::state, state -> !state.loading());
		class_310.method_1551().method_1574();
		// Exactly one draw in that single colour shows that only one of the two unread ids
		// produced a badge.
		assertEquals(1, TestHost.render().draws.stream().filter(d -> d.color() == 0xFFEFCF5E).count());
		// The editor reopens with the permissions tab already marked, which is why that tab
		// appears in the saved list.
		ClientPlayNetworking.receive(new TrainerNewFeatureEditorPayload(List.of("nav.guilds.permissions"), "prêt"));
		// The tab textures overlap (drawn right to left): the members tab, the second, is clicked half way to the third, past the info tab.
		List<class_332.Draw> tabs = TestHost.render().draws.stream().filter(d -> d.texture() != null && d.texture().method_12832().contains("menu_button_top")).toList().reversed();
		// Reversing restores left-to-right order. Halving the sum of the second and third tabs' x
		// gives a point past the info tab's overlap but still on the members tab, and button 1
		// marks it.
		class_310.method_1551().field_1755.method_25402((tabs.get(1).screenX() + tabs.get(2).screenX()) / 2, tabs.get(1).screenY() + 1, 1);
		click("screen.ralrovio.trainer_hub.new_feature_editor.save");
		// The newly marked tab comes before the one received, and the flag is false because this
		// is the plain save.
		assertEquals(List.of(new TrainerNewFeatureEditorSavePayload(List.of("nav.guilds.members", "nav.guilds.permissions"), false)),
				ClientPlayNetworking.sent(TrainerNewFeatureEditorSavePayload.class));
	}
}
