package fr.ralrovio.mod.client.horde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.HordeActionPayload;
import fr.ralrovio.mod.common.packet.client.HordeMenuActionPayload;
import fr.ralrovio.mod.common.packet.server.HordeFramePayload;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 97 (play a run: frames, R ultimate, Left Shift dash), 98 (level-up choice), 99 (run shop), 100 (results), 102 (pause menu quit, auto-pause). */
class HordeRunJobsTest {
	/** A run with the dash unlocked (speed, ticks and cooldown all set). */
	private static class_310 startRun(int runId) {
		class_310 client = TestHost.boot();
		HordeRunPayload.HudInfo hud = new HordeRunPayload.HudInfo(0, 0, "", false, List.of(), 0, 0, 0, 6, 6, 0.8f, 4, 40, 2.5f);
		ClientPlayNetworking.receive(HordeRunPayload.start(runId, new HordeRunPayload.Start(0, 64, 0, 20f, 10f, 1f, "fire", List.of(), hud, 0, new byte[0])));
		client.method_1574();
		ClientPlayNetworking.SENT.clear();
		return client;
	}

	/** One server frame as the server writes it: no cooldowns, enemies, team or events. */
	private static HordeFramePayload frame(int runId, int flags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[][] fields = {{runId, 1, 0}, {flags}, {100, 100, 0, 10, 1, 0}, {255}, {0, 0}, {0, 255}, {0, 0, 0, 0}, {0}, {0}};
		boolean[] bytes = {false, true, false, true, false, true, false, true, false};
		for (int i = 0; i < fields.length; i++) {
			for (int value : fields[i]) {
				if (bytes[i]) out.write(value);
				else {
					while ((value & ~0x7F) != 0) {
						out.write((value & 0x7F) | 0x80);
						value >>>= 7;
					}
					out.write(value);
				}
			}
		}
		return new HordeFramePayload(out.toByteArray());
	}

	private static List<String> actions() {
		return ClientPlayNetworking.sent(HordeActionPayload.class).stream().map(HordeActionPayload::action).toList();
	}

	private static void press(int glfwKey, class_310 client) {
		class_304.method_1420(class_3675.class_307.field_1668.method_1447(glfwKey));
		client.method_1574();
	}

	@Test
	void ultimateNeedsTheReadyFlagFromAFrameAndShiftDashes() {
		class_310 client = startRun(41);
		press(GLFW.GLFW_KEY_R, client);
		assertEquals(List.of(), actions());
		ClientPlayNetworking.receive(frame(41, 8));
		press(GLFW.GLFW_KEY_R, client);
		press(GLFW.GLFW_KEY_LEFT_SHIFT, client);
		assertEquals(List.of(new HordeActionPayload(41, "ultimate", 0), new HordeActionPayload(41, "dash", 0)), ClientPlayNetworking.sent(HordeActionPayload.class));
	}

	@Test
	void levelUpChoiceOpensAndAClickedCardIsChosen() {
		class_310 client = startRun(42);
		ClientPlayNetworking.receive(HordeRunPayload.choices(42, new HordeRunPayload.Choices(3, List.of(
				new HordeRunPayload.Choice("ember", 0, 1, false, List.of(class_2561.method_43470("Burns")), List.of()),
				new HordeRunPayload.Choice("water_gun", 1, 2, false, List.of(class_2561.method_43470("Soaks")), List.of())), 1, 1, 1)));
		assertTrue(client.field_1755 instanceof HordeLevelUpScreen);
		TestHost.click("Soaks");
		assertEquals(List.of(new HordeActionPayload(42, "choose", 1)), ClientPlayNetworking.sent(HordeActionPayload.class));
	}

	@Test
	void runShopOpensAndAClickedOfferIsBought() {
		class_310 client = startRun(43);
		ClientPlayNetworking.receive(HordeRunPayload.shop(43, new HordeRunPayload.Shop(2, 5, List.of(
				new HordeRunPayload.Offer("", 0, 0, 0, 0, List.of()),
				new HordeRunPayload.Offer("ember", 1, 0, 0, 1, List.of(class_2561.method_43470("Burns")))), 3)));
		assertTrue(client.field_1755 instanceof HordeShopScreen);
		TestHost.click("Burns");
		assertEquals(List.of(new HordeActionPayload(43, "shop_buy", 1)), ClientPlayNetworking.sent(HordeActionPayload.class));
	}

	@Test
	void resultsOpenAfterTheEndAndOfferAnotherRun() throws InterruptedException {
		class_310 client = startRun(44);
		ClientPlayNetworking.receive(HordeRunPayload.end(44, new HordeRunPayload.End("death", 2400, 57, 9, 12345, "cobblemon:charmander", List.of(),
				List.of(), 3, 10, true, false, false, 0, List.of(), false)));
		class_437 screen = TestHost.await(() -> {
			client.method_1574();
			return client.field_1755;
		}, open -> open instanceof HordeResultScreen);
		assertTrue(screen instanceof HordeResultScreen);
		assertTrue(TestHost.render().drawnTexts().containsAll(List.of("screen.ralrovio.horde.result.ko", "57")));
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
		assertEquals(List.of("pause", "resume", "pause", "quit", "resume"), actions());
		assertEquals(null, client.field_1755);
	}
}
