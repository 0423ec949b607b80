package fr.ralrovio.mod.client.raid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import fr.ralrovio.mod.TestHost;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

/** Nova Raids' effect payloads drive the boss bar on the HUD. */
class RaidFxJobTest {
	@Test
	void fightStartShowsTheBossBarUntilTheFightEnds() {
		TestHost.boot();
		ClientPlayNetworking.receive(new NovaRaidFxPayload(NovaRaidFxPayload.KIND_FIGHT_START, 77, 800, 1000, -1, "", Optional.of(class_2561.method_43470("Mewtwo"))));
		assertTrue(TestHost.renderHud().drawnTexts().contains("Mewtwo"));
		assertFalse(RaidFxClient.cinematicActive());
		ClientPlayNetworking.receive(new NovaRaidFxPayload(NovaRaidFxPayload.KIND_END, 77, 0, 0, 0, "", Optional.empty()));
		// The bar fades out over a second and a quarter of HUD frames.
		for (int i = 0; i < 40; i++) TestHost.renderHud();
		assertFalse(TestHost.renderHud().drawnTexts().contains("Mewtwo"));
	}
}
