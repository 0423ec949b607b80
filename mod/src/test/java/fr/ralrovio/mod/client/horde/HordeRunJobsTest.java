/*
 * Plays horde runs on the test host. startRun sends a start payload and clears the sent log. frame
 * builds the binary frame as the server writes it. endRun ends the run and keeps ticking until the
 * result screen opens. Keys go through the key-binding table and a client tick, and each test
 * compares the HordeActionPayload or HordeMenuActionPayload packets sent afterward. The host
 * applies no mixins, so handle and cancels look up a mixin's handler by name, check that
 * ralrovio.mixins.json lists its class, and call it by reflection.
 */
package fr.ralrovio.mod.client.horde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.HordeActionPayload;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeFramePayload;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;
import fr.ralrovio.mod.common.packet.server.TrainerPinnedQuestsHudPayload;
import fr.ralrovio.mod.mixins.client.HordePlayerListMixin;
import fr.ralrovio.mod.mixins.client.HordeRunKeysMixin;
import fr.ralrovio.mod.mixins.client.HordeTrainerModelMixin;
import fr.ralrovio.mod.mixins.client.HordeWorldBorderTintMixin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Playing a run (frames, R ultimate, Left Shift dash), the level-up choice, the run shop, results, the pause menu (quit, auto-pause) and what a run hides, through the mixins. */
class HordeRunJobsTest {
	/** A run with the dash unlocked (speed, ticks and cooldown all set). */
	private static class_310 startRun(int runId) {
		class_310 client = TestHost.boot();
		// HUD info for the start; per the method's doc, its dash values are all set, so the Left
		// Shift dash can fire.
		HordeRunPayload.HudInfo hud = new HordeRunPayload.HudInfo(0, 0, "", false, List.of(), 0, 0, 0, 6, 6, 0.8f, 4, 40, 2.5f);
		ClientPlayNetworking.receive(HordeRunPayload.start(runId, new HordeRunPayload.Start(0, 64, 0, 20f, 10f, 1f, "fire", List.of(), hud, 0, new byte[0])));
		// Ticks once before clearing, so packets sent during that tick are cleared too.
		client.method_1574();
		// Clears the sent log, so each test's assertions see only the packets that its own actions
		// send.
		ClientPlayNetworking.SENT.clear();
		return client;
	}

	/** One server frame as the server writes it: no cooldowns, enemies, team or events. */
	private static HordeFramePayload frame(int runId, int flags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Value groups in wire order; only runId and flags vary between calls.
		int[][] fields = {{runId, 1, 0}, {flags}, {100, 100, 0, 10, 1, 0}, {255}, {0, 0}, {0, 255}, {0, 0, 0, 0}, {0}, {0}};
		// Parallel to fields: true writes each value of that group as one raw byte, false writes
		// it as a varint.
		boolean[] bytes = {false, true, false, true, false, true, false, true, false};
		for (int i = 0; i < fields.length; i++) {
			for (int value : fields[i]) {
				// ByteArrayOutputStream.write keeps only the low 8 bits, so values in raw-byte
				// groups must stay within 0 to 255.
				if (bytes[i]) out.write(value);
				else {
					// Unsigned LEB128 varint: while any bit above the low 7 is set, the low 7 bits
					// are written with the high bit on, and the value is shifted right unsigned.
					// For example, 300 gives 0xAC and then 0x02, while runId 41 fits in one byte.
					while ((value & ~0x7F) != 0) {
						out.write((value & 0x7F) | 0x80);
						value >>>= 7;
					}
					// The last byte has its high bit clear, which marks the end of the value.
					out.write(value);
				}
			}
		}
		return new HordeFramePayload(out.toByteArray());
	}

	/** The server ends the run; the result screen opens a moment later. */
	private static void endRun(class_310 client, int runId) throws InterruptedException {
		// Ends the run with fixed result data; 57 is the value the results test later expects to
		// see drawn.
		ClientPlayNetworking.receive(HordeRunPayload.end(runId, new HordeRunPayload.End("death", 2400, 57, 9, 12345, "cobblemon:charmander", List.of(),
				List.of(), 3, 10, true, false, false, 0, List.of(), false)));
		// The result screen does not open on receipt, so await keeps ticking the client and hands
		// back the current screen once it is a HordeResultScreen.
		class_437 screen = TestHost.await(() -> {
			client.method_1574();
			return client.field_1755;
		}, open -> open instanceof HordeResultScreen);
		// Fails the caller if the wait ended on any other screen.
		assertTrue(screen instanceof HordeResultScreen);
	}

	/** Runs a mixin's handler as the game runs it where the mixin config applies it (the stand-in host applies none): on an instance, or static on the class. */
	private static Object handle(Object mixin, String handler, Object... arguments) throws Exception {
		// A Class argument means a static handler on that class; any other argument is an
		// anonymous subclass of the mixin, so its handler is declared on the superclass.
		Class<?> type = mixin instanceof Class<?> mixinClass ? mixinClass : mixin.getClass().getSuperclass();
		// The config must hold a "client.<SimpleName>" entry for the mixin class, so a handler is
		// only run if the config applies its mixin.
		try (InputStream config = HordeRunJobsTest.class.getResourceAsStream("/ralrovio.mixins.json")) {
			assertTrue(new String(config.readAllBytes(), StandardCharsets.UTF_8).contains("\"client." + type.getSimpleName() + "\""), type + " is not in the mixin config");
		}
		// Takes the first declared method with that name and ignores parameter types, so handler
		// names must be unique within the mixin.
		Method method = Arrays.stream(type.getDeclaredMethods()).filter(m -> m.getName().equals(handler)).findFirst().orElseThrow();
		// Lets non-public handlers be invoked.
		method.setAccessible(true);
		// Static handlers get a null receiver; the handler's return value is passed back, and a
		// void handler yields null.
		return method.invoke(mixin instanceof Class<?> ? null : mixin, arguments);
	}

	/** Whether the handler, given the arguments and then a callback, cancels the game's method. */
	private static boolean cancels(Object mixin, String handler, Object... arguments) throws Exception {
		// A cancellable CallbackInfo is appended as the last argument, the place an injected
		// handler takes it; isCancelled then shows whether the handler cancelled.
		CallbackInfo callback = new CallbackInfo(handler, true);
		List<Object> all = new ArrayList<>(Arrays.asList(arguments));
		all.add(callback);
		handle(mixin, handler, all.toArray());
		return callback.isCancelled();
	}

	private static List<String> actions() {
		// Action names of each HordeActionPayload sent since the last clear, in send order.
		return ClientPlayNetworking.sent(HordeActionPayload.class).stream().map(HordeActionPayload::action).toList();
	}

	private static void press(int glfwKey, class_310 client) {
		// Registers a press of the key through the key-binding table, then ticks, so the run's key
		// handling reads the press on that tick.
		class_304.method_1420(class_3675.class_307.field_1668.method_1447(glfwKey));
		client.method_1574();
	}

	@Test
	void ultimateNeedsTheReadyFlagFromAFrameAndShiftDashes() {
		class_310 client = startRun(41);
		// No frame has arrived yet, so pressing R sends nothing.
		press(GLFW.GLFW_KEY_R, client);
		assertEquals(List.of(), actions());
		// A frame with flags 8 is what lets the following R press send ultimate.
		ClientPlayNetworking.receive(frame(41, 8));
		press(GLFW.GLFW_KEY_R, client);
		press(GLFW.GLFW_KEY_LEFT_SHIFT, client);
		// Both actions carry the run id and 0, in the order of the presses.
		assertEquals(List.of(new HordeActionPayload(41, "ultimate", 0), new HordeActionPayload(41, "dash", 0)), ClientPlayNetworking.sent(HordeActionPayload.class));
	}

	@Test
	void levelUpChoiceOpensAndAClickedCardIsChosen() {
		class_310 client = startRun(42);
		// Two choices; a card is clicked through its description text.
		ClientPlayNetworking.receive(HordeRunPayload.choices(42, new HordeRunPayload.Choices(3, List.of(
				new HordeRunPayload.Choice("ember", 0, 1, false, List.of(class_2561.method_43470("Burns")), List.of()),
				new HordeRunPayload.Choice("water_gun", 1, 2, false, List.of(class_2561.method_43470("Soaks")), List.of())), 1, 1, 1)));
		assertTrue(client.field_1755 instanceof HordeLevelUpScreen);
		TestHost.click("Soaks");
		// The choose action carries 1, the value held by the clicked Soaks card, which is also the
		// second card.
		assertEquals(List.of(new HordeActionPayload(42, "choose", 1)), ClientPlayNetworking.sent(HordeActionPayload.class));
	}

	@Test
	void runShopOpensAndAClickedOfferIsBought() {
		class_310 client = startRun(43);
		// The first offer is blank; the bought offer is clicked through its Burns text.
		ClientPlayNetworking.receive(HordeRunPayload.shop(43, new HordeRunPayload.Shop(2, 5, List.of(
				new HordeRunPayload.Offer("", 0, 0, 0, 0, List.of()),
				new HordeRunPayload.Offer("ember", 1, 0, 0, 1, List.of(class_2561.method_43470("Burns")))), 3)));
		assertTrue(client.field_1755 instanceof HordeShopScreen);
		TestHost.click("Burns");
		// shop_buy carries 1, the value held by the Burns offer, which is also the second offer.
		assertEquals(List.of(new HordeActionPayload(43, "shop_buy", 1)), ClientPlayNetworking.sent(HordeActionPayload.class));
	}

	@Test
	void resultsOpenAfterTheEndAndOfferAnotherRun() throws InterruptedException {
		class_310 client = startRun(44);
		endRun(client, 44);
		// The result screen draws the KO title key and the 57 passed in End.
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("screen.ralrovio.horde.result.ko", "57")));
		TestHost.click("screen.ralrovio.horde.result.replay_short");
		// Replay sends a start menu action rather than an in-run action, and nothing else.
		assertEquals(List.of("start"), ClientPlayNetworking.sent(HordeMenuActionPayload.class).stream().map(HordeMenuActionPayload::action).toList());
	}

	@Test
	void aCoopResultWithoutItsTeamReplaysAsDrawn() throws InterruptedException {
		class_310 client = startRun(47);
		ClientPlayNetworking.receive(HordeRunPayload.end(47, new HordeRunPayload.End("death", 2400, 57, 9, 12345, "cobblemon:charmander", List.of(),
				List.of(), 3, 10, true, false, false, 0, List.of(), false, 2, 57)));
		TestHost.await(() -> {
			client.method_1574();
			return client.field_1755;
		}, open -> open instanceof HordeResultScreen);
		TestHost.click("screen.ralrovio.horde.result.replay_short");
		assertEquals(List.of("start"), ClientPlayNetworking.sent(HordeMenuActionPayload.class).stream().map(HordeMenuActionPayload::action).toList());
	}

	@Test
	void otherScreensPauseTheRunAndThePauseMenuQuitsIt() {
		class_310 client = startRun(45);
		client.method_1507(new class_437(class_2561.method_43470("Chat")) {
		});
		client.method_1507(null);
		client.method_1507(new class_433(true));
		TestHost.click("screen.ralrovio.horde.quit");
		// Each screen opened during the run sends pause and each close sends resume: chat pauses,
		// closing it resumes, the game menu pauses, quit sends quit, and its closing resumes.
		assertEquals(List.of("pause", "resume", "pause", "quit", "resume"), actions());
		// Quitting leaves no screen open.
		assertEquals(null, client.field_1755);
	}

	@Test
	void theRunHidesWhatItReplacesUntilItEnds() throws Exception {
		class_310 client = startRun(46);
		ClientPlayNetworking.receive(new TrainerPinnedQuestsHudPayload(List.of(new TrainerPinnedQuestsHudPayload.Entry(
				"q1", "Catch 5 Pidgey", List.of("catch"), "daily", "", null, false, 2, 5))));
		String questPanel = "hud.ralrovio.trainer_quests_pinned.title";
		// The pinned quests panel, sent just above, is not drawn while the run is on.
		assertFalse(TestHost.renderHud().drawnTexts().contains(questPanel));
		// Anonymous subclasses act as mixin instances; handle finds their handlers on the
		// superclass.
		Object playerList = new HordePlayerListMixin() {
		};
		Object borderTint = new HordeWorldBorderTintMixin() {
		};
		// During the run the player-list handler cancels the game's method.
		assertTrue(cancels(playerList, "ralrovio$mapReplacesList", new class_332(), 480, null, null));
		// During the run the border-tint handler returns Double.MAX_VALUE in place of the 2.0 it
		// receives.
		assertEquals(Double.MAX_VALUE, handle(borderTint, "ralrovio$noBorderTint", 2.0));

		// The world renderer draws the partner in the player's place: the player's trainer model is hidden, no one else's.
		class_2960 charmander = class_2960.method_60655("cobblemon", "charmander");
		// Registers Charmander with a posable model that has a standing pose, so the world render
		// can draw the loadout's partner.
		PokemonSpecies.register(new Species("Charmander", charmander, new FormData("normal", 6f)));
		PosableModel model = new PosableModel((context, matrices, buffer, light, overlay, color) -> {
		});
		model.getPoses().put("standing", new Pose("standing", Set.of(PoseType.STAND)));
		VaryingModelRepository.INSTANCE.getVariations().put(charmander, new VaryingModelRepository.Variation(model, charmander, List.of()));
		// The loadout names the registered Charmander as the partner.
		ClientPlayNetworking.receive(HordeRunPayload.loadout(46, new HordeRunPayload.Loadout("cobblemon:charmander", List.of(), 1, List.of(), List.of(),
				List.of(), 0, 0f, 0f, 0f, "", 0f, "", 0, List.of(), 0, List.of())));
		TestHost.renderWorld(client);
		Object trainer = new HordeTrainerModelMixin() {
		};
		assertTrue(cancels(trainer, "ralrovio$hideIncarnated", client.field_1724, 0f, 0f, new class_4587(), null, 0));
		assertFalse(cancels(trainer, "ralrovio$hideIncarnated", new class_746(), 0f, 0f, new class_4587(), null, 0));

		// Left Shift holds sneak, as in the game, where the run keys take no key code; its press also counts for the dash.
		class_3675.class_306 leftShift = class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_LEFT_SHIFT);
		// Looked up by its translation key; the same instance is checked at the end for a leftover
		// press.
		class_304 dash = class_304.byId("key.ralrovio.horde_dash");
		// For Left Shift, the handler returns false with the dash binding and true with the game's
		// sneak binding.
		assertEquals(false, handle(HordeRunKeysMixin.class, "ralrovio$runKeysHoldNoCode", new HashMap<>(), leftShift, dash));
		assertEquals(true, handle(HordeRunKeysMixin.class, "ralrovio$runKeysHoldNoCode", new HashMap<>(), leftShift, client.field_1690.field_1832));
		// Calls the press hook with a non-cancellable callback; the tick that follows turns the
		// counted press into one dash action.
		handle(HordeRunKeysMixin.class, "ralrovio$pressRunKeys", leftShift, new CallbackInfo("onKeyPressed", false));
		client.method_1574();
		assertEquals(List.of("dash"), actions());

		// After the result, back in another world, the run is over and everything is back.
		endRun(client, 46);
		// With only the result screen up, the panel stays hidden.
		assertFalse(TestHost.renderHud().drawnTexts().contains(questPanel));
		client.method_1507(null);
		// A fresh client world, then a tick, puts the player in another world.
		client.field_1687 = new class_638();
		client.method_1574();
		assertTrue(TestHost.renderHud().drawnTexts().contains(questPanel));
		assertFalse(cancels(playerList, "ralrovio$mapReplacesList", new class_332(), 480, null, null));
		// Once the run is over, the tint handler passes the 2.0 through unchanged.
		assertEquals(2.0, handle(borderTint, "ralrovio$noBorderTint", 2.0));
		assertFalse(cancels(trainer, "ralrovio$hideIncarnated", client.field_1724, 0f, 0f, new class_4587(), null, 0));
		handle(HordeRunKeysMixin.class, "ralrovio$pressRunKeys", leftShift, new CallbackInfo("onKeyPressed", false));
		// With the run over, the Left Shift press hook no longer counts a press on the dash
		// binding.
		assertFalse(dash.method_1436());
	}
}
