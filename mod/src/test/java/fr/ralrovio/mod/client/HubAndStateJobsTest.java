/*
 * Drives the client through server payloads delivered with ClientPlayNetworking.receive, then
 * checks the screens opened, the static client state and the packets sent back. Each test starts
 * from TestHost.boot and feeds payloads in order. It then inspects what TestHost.render draws or
 * what ClientPlayNetworking.sent recorded for one payload class. Opening the cosmetics, warps or
 * guilds page of the hub first sends a request, and a later server answer fills that page.
 * Presence, nametag levels and worn cosmetics are read back through static lookups keyed by player
 * UUID, and the halo test reaches renderer internals through the reflective field helper.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fr.calbeno.factions.network.gui.GuildStatePayload;
import fr.calbeno.factions.network.gui.GuildStateRequestPayload;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.cosmetic.PlayerCosmeticClientState;
import fr.ralrovio.mod.client.guild.GuildMemberPresence;
import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.client.trainer.TrainerNametagLevels;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;
import fr.ralrovio.mod.common.cosmetic.PlayerCosmeticSlot;
import fr.ralrovio.mod.common.packet.client.PlayerWarpActionPayload;
import fr.ralrovio.mod.common.packet.client.WardrobeActionPayload;
import fr.ralrovio.mod.common.packet.server.GuildMemberPresencePayload;
import fr.ralrovio.mod.common.packet.server.PlayerCosmeticEquipmentPayload;
import fr.ralrovio.mod.common.packet.server.PlayerWarpDirectoryPayload;
import fr.ralrovio.mod.common.packet.server.TrainerMenuGuidePayload;
import fr.ralrovio.mod.common.packet.server.TrainerNametagLevelsPayload;
import fr.ralrovio.mod.common.packet.server.WardrobeMenuPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.util.RenderUtil;

/** The hub the server opens, the guild page in the hub, player warps (with a menu guide), the wardrobe page, cosmetics worn, trainer levels for nametags and guild members online/AFK. */
class HubAndStateJobsTest {
	/**
	 * The hub payload that TestHost builds for the profile page must replace the current screen
	 * with a TrainerHubScreen. The expected strings are checked only as a subset of all drawn
	 * texts, so other labels may be drawn as well.
	 */
	@Test
	void hubOpensOnTheProfileWithThePayloadData() {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(TestHost.hub("profile"));
		assertTrue(client.field_1755 instanceof TrainerHubScreen);
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("Ash", "♥ 3", "10/1025", "5000")));
	}

	/**
	 * Opening the cosmetics page must send a WardrobeActionPayload whose first action is open. The
	 * WardrobeMenuPayload that answers lists six identical entries named PvP, each wearing four
	 * copies of one stack, and the page must then draw that name plus the wearing label key.
	 */
	@Test
	void wardrobePageAsksForTheOutfitsAndShowsThem() {
		TestHost.boot();
		ClientPlayNetworking.receive(TestHost.hub("cosmetics"));
		assertEquals("open", ClientPlayNetworking.sent(WardrobeActionPayload.class).getFirst().action());
		List<class_1799> armor = Collections.nCopies(4, new class_1799(class_1802.field_8477));
		ClientPlayNetworking.receive(new WardrobeMenuPayload(3L, 0, false, Collections.nCopies(6, new WardrobeMenuPayload.Entry(true, "PvP", armor, Map.of(), 127)),
				armor, Map.of(), 127, ""));
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("PvP", "screen.ralrovio.wardrobe.wearing")));
	}

	/**
	 * The level of -3 that is sent is read back as 0, while the rank tag keeps its star. A later
	 * payload for the same UUID replaces the entry, so its empty rank tag then reads back empty.
	 */
	@Test
	void nametagLevelsAreUpdatedAndRemoved() {
		TestHost.boot();
		UUID misty = UUID.randomUUID();
		ClientPlayNetworking.receive(new TrainerNametagLevelsPayload(Map.of(misty, new TrainerNametagLevelsPayload.Entry(-3, "", "★"))));
		assertEquals(List.of(0, "★"), List.of(TrainerNametagLevels.get(misty), TrainerNametagLevels.getRankTag(misty)));
		ClientPlayNetworking.receive(new TrainerNametagLevelsPayload(Map.of(misty, new TrainerNametagLevelsPayload.Entry(0, "", ""))));
		assertEquals("", TrainerNametagLevels.getRankTag(misty));
	}

	/**
	 * Lookup tries the id string first: brock's UUID matches even though the name passed is
	 * someone, and his entry flagged true reads as AFK. An id that is not a UUID falls back to the
	 * name, matched here regardless of case. Of the Misty entry flagged true and the misty entry
	 * flagged false, the active one wins and gives ONLINE. An unknown id with an empty name gives
	 * OFFLINE.
	 */
	@Test
	void guildPresenceByIdThenByNameAndActiveWins() {
		TestHost.boot();
		UUID brock = UUID.randomUUID();
		ClientPlayNetworking.receive(new GuildMemberPresencePayload(List.of(new GuildMemberPresencePayload.Entry(brock, "Brock", true),
				new GuildMemberPresencePayload.Entry(UUID.randomUUID(), "Misty", true), new GuildMemberPresencePayload.Entry(UUID.randomUUID(), "misty", false))));
		assertEquals(GuildMemberPresence.Status.AFK, GuildMemberPresence.status(brock.toString(), "someone"));
		assertEquals(GuildMemberPresence.Status.ONLINE, GuildMemberPresence.status("not-a-uuid", "MISTY"));
		assertEquals(GuildMemberPresence.Status.OFFLINE, GuildMemberPresence.status(UUID.randomUUID().toString(), ""));
	}

	/**
	 * Slots arrive as strings: hat maps to the HAT slot and back maps to the TAIL slot. A later
	 * payload with an empty list for the same player clears what was stored, so the hat lookup
	 * then returns null.
	 */
	@Test
	void cosmeticsWornByAPlayerAreKeptPerSlot() {
		TestHost.boot();
		UUID misty = UUID.randomUUID();
		ClientPlayNetworking.receive(new PlayerCosmeticEquipmentPayload(misty, List.of(new PlayerCosmeticEquipmentPayload.EquippedCosmetic("hat", "magikarp_hat"),
				new PlayerCosmeticEquipmentPayload.EquippedCosmetic("back", "pikachu_tail"))));
		assertEquals(PlayerCosmetic.MAGIKARP_HAT, PlayerCosmeticClientState.equipped(misty, PlayerCosmeticSlot.HAT));
		assertEquals(PlayerCosmetic.PIKACHU_TAIL, PlayerCosmeticClientState.equipped(misty, PlayerCosmeticSlot.TAIL));
		ClientPlayNetworking.receive(new PlayerCosmeticEquipmentPayload(misty, List.of()));
		assertEquals(null, PlayerCosmeticClientState.equipped(misty, PlayerCosmeticSlot.HAT));
	}

	/**
	 * Opening the guilds page must send exactly one GuildStateRequestPayload. The answer carries
	 * the guild as a JSON string, and the test waits on the bridge state until it stops loading
	 * before it looks for the guild's name and description among the drawn texts.
	 */
	@Test
	void guildPageAsksForTheStateAndShowsTheGuild() throws InterruptedException {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(TestHost.hub("guilds"));
		assertEquals(1, ClientPlayNetworking.sent(GuildStateRequestPayload.class).size());
		ClientPlayNetworking.receive(new GuildStatePayload("{\"playerName\":\"Ash\",\"rank\":\"OWNER\",\"guild\":{\"id\":\"g1\",\"name\":\"Kanto\","
				+ "\"description\":\"Pallet folks\"},\"members\":[{\"id\":\"u1\",\"name\":\"Ash\",\"rank\":\"OWNER\"}]}"));
		TestHost.await(GuildUiIntegration.bridge()::state, state -> !state.loading());
		client.method_1574();
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("Kanto", "Pallet folks")));
	}

	/**
	 * Loads a guild whose rolePermissions list has six roles, opens the permissions view from the
	 * overview, and checks that the allies entry stays hidden until the list has been scrolled by
	 * one wheel step.
	 */
	@Test
	void guildRoleListScrollsToItsAlliesEntry() throws InterruptedException {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(TestHost.hub("guilds"));
		ClientPlayNetworking.receive(new GuildStatePayload("{\"playerName\":\"Ash\",\"rank\":\"OWNER\",\"guild\":{\"id\":\"g1\",\"name\":\"Kanto\"},"
				+ "\"members\":[{\"id\":\"u1\",\"name\":\"Ash\",\"rank\":\"OWNER\"}],\"rolePermissions\":[{\"role\":\"OWNER\"},{\"role\":\"LEADER\"},"
				+ "{\"role\":\"COMMANDER\"},{\"role\":\"MEMBER\"},{\"role\":\"Scout\"},{\"role\":\"Guard\"}]}"));
		TestHost.await(GuildUiIntegration.bridge()::state, state -> !state.loading());
		// The overview's permissions button (its label is cut to fit).
		TestHost.click("screen.ralrovio.guilds.open_p");
		assertTrue(!TestHost.render().drawnTexts().contains("screen.ralrovio.guilds.value.allies"));
		// Six real roles and the two virtual entries make eight rows for seven places: the wheel reaches the last.
		client.field_1755.method_25401(0, 0, 0, -1);
		// Its label is wider than the button here, so the click goes past the label's start. Allies get the territory permissions.
		class_332.Draw allies = TestHost.render().draws.stream().filter(d -> "screen.ralrovio.guilds.value.allies".equals(d.text())).findFirst().orElseThrow();
		client.field_1755.method_25402(allies.screenX() + 40, allies.screenY() + 1, 0);
		// The permission must appear inside some drawn string, not as an exact match, once the
		// allies row has been clicked.
		assertTrue(TestHost.render().drawnTexts().stream().anyMatch(text -> text.contains("place_blocks")));
	}

	/**
	 * Opening the warps page must send a list action, and the directory answer carries a single
	 * arena entry whose name must then be drawn. The guide texts use the template
	 * {current}/{total} for their progress line.
	 */
	@Test
	void warpsPageListsTheServersWarps() {
		TestHost.boot();
		ClientPlayNetworking.receive(TestHost.hub("warps"));
		assertEquals("list", ClientPlayNetworking.sent(PlayerWarpActionPayload.class).getFirst().action());
		PlayerWarpDirectoryPayload.WarpEntry arena = new PlayerWarpDirectoryPayload.WarpEntry(UUID.randomUUID(), "Arène de Misty", UUID.randomUUID(), "Misty",
				"Combats d'eau", "pvp", "lobby", "world", 0, 0, 42, 3, false, 0, false, true, 0, new byte[0]);
		ClientPlayNetworking.receive(new PlayerWarpDirectoryPayload("browse", "all", "popular", "", 0, 1, 0, 3, null, null, List.of(arena),
				false, "", "", "", "", "", false));
		assertTrue(TestHost.render().drawnTexts().contains("Arène de Misty"));
		// A guide for another menu is ignored; the page's own targets resolve, then the side tabs.
		Map<String, String> texts = Map.of("heading", "Guide", "progress", "{current}/{total}", "previous", "<", "next", ">", "finish", "OK", "closed", "");
		// This guide targets the guilds menu, so on the warps page its one step would show as 1/1
		// only if it were wrongly applied.
		ClientPlayNetworking.receive(new TrainerMenuGuidePayload("guilds", "q1", texts, List.of(new TrainerMenuGuidePayload.Step("g", "nav.planning", "Planning", ""))));
		assertTrue(!TestHost.render().drawnTexts().contains("1/1"));
		// The pwarp guide has three steps, aimed at the page content, a side tab and a nav entry,
		// so its first step draws 1/3.
		ClientPlayNetworking.receive(new TrainerMenuGuidePayload("pwarp", "q2", texts, List.of(new TrainerMenuGuidePayload.Step("a", "pwarp.content", "", ""),
				new TrainerMenuGuidePayload.Step("b", "pwarp.tabs.mine", "", ""), new TrainerMenuGuidePayload.Step("c", "nav.quests", "", ""))));
		assertTrue(TestHost.render().drawnTexts().contains("1/3"));
	}

	/**
	 * Equips the halo on the local player and registers a one-bone baked model under the path
	 * built from the cosmetic's model asset. The test takes the first feature renderer registered
	 * for the entity type passed, sets the player's flag to true, and renders it at two ticks.
	 */
	@Test
	void wornSpiritombHaloTurnsAtTheRunningSpeed() throws ReflectiveOperationException {
		class_310 client = TestHost.boot();
		ClientPlayNetworking.receive(new PlayerCosmeticEquipmentPayload(client.field_1724.method_5667(),
				List.of(new PlayerCosmeticEquipmentPayload.EquippedCosmetic("back", "spiritomb_halo"))));
		// The test reads this bone's Z rotation back after rendering, so its name must match the
		// bone that the renderer turns.
		GeoBone ring = new GeoBone(null, "anneau");
		GeckoLibCache.getBakedModels().put(class_2960.method_60655("ralrovio", "geo/cosmetic/" + PlayerCosmetic.SPIRITOMB_HALO.getModelAsset() + ".geo.json"),
				new BakedGeoModel(List.of(ring)));
		List<class_3887<?, ?>> features = new ArrayList<>();
		LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.field_6097, new class_1007(), features::add, null);
		@SuppressWarnings("unchecked")
		class_3887<class_742, ?> worn = (class_3887<class_742, ?>) features.getFirst();
		client.field_1724.method_5728(true);
		// Rendering at tick 0 and then at tick 20 makes the rotation advance over twenty game
		// ticks, which is one second at twenty ticks per second.
		for (double tick : new double[] {0, 20}) {
			RenderUtil.setCurrentTick(tick);
			worn.method_4199(new class_4587(), new class_4597.class_4598(), 0, client.field_1724, 0, 1, 0, 0, 0, 0);
		}
		// A second at -225 degrees a second.
		assertEquals(Math.toRadians(-225), ring.getRotZ(), 1e-4);
		// The sprinting wearer's halo plays its run loop (its controller is read where the renderer keeps it).
		GeoAnimatable halo = (GeoAnimatable) ((Map<?, ?>) field(worn, "animatables")).get(PlayerCosmetic.SPIRITOMB_HALO);
		// Takes the first manager in the halo's instance cache; the current animation of its
		// movement controller must begin with the run stage.
		AnimatableManager<?> manager = (AnimatableManager<?>) ((Map<?, ?>) field(halo.getAnimatableInstanceCache(), "managers")).values().iterator().next();
		assertEquals("run", manager.getAnimationControllers().get("movement").getCurrentRawAnimation().getAnimationStages().getFirst().animationName());
	}

	/**
	 * Reads a field by name from the owner's runtime class itself. getDeclaredField does not
	 * search superclasses, so a field inherited from a parent class throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
