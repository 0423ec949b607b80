package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.client.gts.GtsScreen;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.block.CutTreeBlock;
import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;
import fr.ralrovio.mod.common.packet.client.CutTreeInteractPayload;
import fr.ralrovio.mod.common.packet.client.GtsActionPayload;
import fr.ralrovio.mod.common.packet.client.TrainerPublicProfileRequestPayload;
import fr.ralrovio.mod.common.packet.server.BoutiqueLargeBundlesPayload;
import fr.ralrovio.mod.common.packet.server.CameraShakePayload;
import fr.ralrovio.mod.common.packet.server.ClientBuildPayload;
import fr.ralrovio.mod.common.packet.server.GtsScreenPayload;
import fr.ralrovio.mod.common.packet.server.HordeWirePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The field-move key, camera shake, the shop look-at card (its currency text is drawn trimmed, so not checked), the GTS seller profile and back to the GTS, and the no-op channels (two with the build's stamp and commit). */
class LastClientJobsTest {
	@Test
	void fieldMoveKeyCutsTheLookedAtTree() {
		class_310 client = TestHost.boot();
		client.field_1724.method_51502(client.field_1687);
		client.field_1724.method_5814(0.5, 64, 0.5);
		// The upper part of a tree two blocks ahead (yaw 0 looks south, +z); the request names its root.
		client.field_1687.method_8652(new class_2338(0, 65, 2), RalrovioBlocks.CUT_TREE.method_9564().method_11657(CutTreeBlock.PART, 1), 3);
		Pokemon scyther = new Pokemon();
		scyther.getMoveSet().add(new Move("Cut", 10));
		CobblemonClient.INSTANCE.getStorage().getParty().set(0, scyther);
		try {
			class_304.method_1420(class_3675.class_307.field_1668.method_1447(71));
			client.method_1574();
			assertEquals(List.of(new CutTreeInteractPayload(new class_2338(0, 64, 2))), ClientPlayNetworking.sent(CutTreeInteractPayload.class));
		} finally {
			CobblemonClient.INSTANCE.getStorage().getParty().set(0, null);
		}
	}

	@Test
	void cameraShakeMovesTheViewUntilItsDurationEnds() {
		TestHost.boot();
		var shakes = RalrovioClient.getInstance().getShakeService();
		// Ends any shake queued before.
		shakes.tick(1e9, new class_4587());
		shakes.tick(1e9, new class_4587());
		ClientPlayNetworking.receive(new CameraShakePayload(1.0, 2.0, 0.0));
		class_4587 matrices = new class_4587();
		shakes.tick(0.5, matrices);
		// Half way through, intensity 2 fades to an offset of 1 in a random direction.
		assertEquals(1.0, matrices.method_23760().method_23761().getTranslation(new Vector3f()).length(), 1e-5);
		shakes.tick(0.5, new class_4587());
		class_4587 after = new class_4587();
		shakes.tick(0.5, after);
		assertEquals(new Matrix4f(), after.method_23760().method_23761());
	}

	@Test
	void lookedAtPlayerShopShowsItsCard() {
		class_310 client = TestHost.boot();
		class_2338 pos = new class_2338(3, 64, 3);
		client.field_1687.method_8652(pos, RalrovioBlocks.PLAYER_SHOP.method_9564(), 3);
		PlayerShopBlockEntity shop = (PlayerShopBlockEntity) client.field_1687.method_8321(pos);
		shop.initializeOwner(client.field_1724);
		shop.setListing(new class_1799(class_1802.field_8477, 1));
		shop.setPrice(new BigDecimal("2.50"));
		client.field_1765 = new class_3965(class_243.method_24953(pos), class_2350.field_11036, pos, false);
		// The owner looking at the shop sees its listing and the manage action.
		List<String> card = List.of("item.minecraft.diamond", "hud.ralrovio.player_shop.action.manage");
		assertTrue(TestHost.renderHud().drawnTexts().containsAll(card));
		client.field_1765 = null;
		assertTrue(TestHost.renderHud().drawnTexts().stream().noneMatch(card::contains));
	}

	@Test
	void gtsSellerNameOpensTheSellerProfile() {
		class_310 client = TestHost.boot();
		UUID seller = UUID.randomUUID();
		long now = System.currentTimeMillis();
		GtsScreenPayload.ListingEntry listing = new GtsScreenPayload.ListingEntry("l1", "item", "Diamant", "Misty", seller.toString(), "", "",
				"250", "250 $", now + 3_600_000, now, false, false, false, new class_1799(class_1802.field_8477, 3), List.of());
		GtsScreenPayload market = new GtsScreenPayload("market", 0, 1, 1, "", "all", "newest", "1000", "$", Map.of(), "1", "100000", 60, 10080, 1440,
				5, 0, null, List.of(listing), List.of(), false, false, 1L, false, List.of());
		ClientPlayNetworking.receive(market);
		GtsScreen gts = (GtsScreen) client.field_1755;
		TestHost.click("Misty");
		assertEquals(List.of(new TrainerPublicProfileRequestPayload(seller, "Misty", "GTS")), ClientPlayNetworking.sent(TrainerPublicProfileRequestPayload.class));
		// The server answers with the seller's hub; the GTS session stays open behind it, and closing it goes back to the same GTS screen.
		ClientPlayNetworking.receive(TestHost.hub("profile", seller.toString(), "Misty"));
		assertTrue(client.field_1755 instanceof TrainerHubScreen);
		client.field_1755.method_25419();
		assertSame(gts, client.field_1755);
		assertEquals(List.of(), ClientPlayNetworking.sent(GtsActionPayload.class));
		// Closing that GTS ends the session once; a profile that another screen replaces ends it too.
		gts.method_25419();
		assertEquals(1, ClientPlayNetworking.sent(GtsActionPayload.class).size());
		ClientPlayNetworking.receive(market);
		TestHost.click("Misty");
		ClientPlayNetworking.receive(TestHost.hub("profile", seller.toString(), "Misty"));
		ClientPlayNetworking.receive(TestHost.hub("profile"));
		assertEquals(List.of("CLOSE", "CLOSE"), ClientPlayNetworking.sent(GtsActionPayload.class).stream().map(GtsActionPayload::action).toList());
	}

	@Test
	void dataLessChannelsAreTakenWithoutError() throws Exception {
		TestHost.boot();
		// Fabric drops the connection on a payload that no receiver takes: each of these has one.
		assertTrue(ClientConfigurationNetworking.receive(new ClientBuildPayload()));
		assertTrue(ClientPlayNetworking.receive(new BoutiqueLargeBundlesPayload()));
		assertTrue(ClientPlayNetworking.receive(new HordeWirePayload()));
		class_2960 bungee = class_2960.method_60655("bungeecord", "main");
		assertNotNull(PayloadTypeRegistry.playS2C().get(bungee));
		assertNotNull(PayloadTypeRegistry.playC2S().get(bungee));
		// The channels carry the build's UTC time and the commit built (outside a git repo the build writes none).
		String commit = new String(new ProcessBuilder("git", "rev-parse", "--verify", "HEAD").start().getInputStream().readAllBytes()).strip();
		assumeFalse(commit.isEmpty(), "no commit to build from");
		String[] build = ClientBuildPayload.ID.comp_2242().method_12832().split("/");
		assertEquals(List.of("client_build", commit, "horde_wire/" + commit), List.of(build[0], build[2], HordeWirePayload.ID.comp_2242().method_12832()));
		long age = Duration.between(LocalDateTime.parse(build[1], DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), LocalDateTime.now(ZoneOffset.UTC)).toMinutes();
		assertTrue(age >= 0 && age < 60, build[1]);
	}
}
