/*
 * Checks that a battle field visual payload for the current battle becomes particles on the next
 * end-of-tick event: a Cobblemon particle storm for the weather and dust rings for the terrain.
 */
package fr.ralrovio.mod.client.battle.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.UUID;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.BattleFieldVisualPayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2390;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_703;
import org.junit.jupiter.api.Test;

/** The battle's weather and terrain, sent by the server, become particles around the battle field. */
class BattleFieldJobTest {
	@Test
	void weatherEmitterAndTerrainRingsDuringTheBattle() {
		class_310 client = TestHost.boot();
		UUID id = UUID.randomUUID();
		BedrockParticleOptions rain = new BedrockParticleOptions();
		// Registering an effect under mega_showdown:weather_rain gives RainDance something to
		// resolve to; assertSame below proves the storm uses this very instance.
		BedrockParticleOptionsRepository.INSTANCE.registerEffect(class_2960.method_60655("mega_showdown", "weather_rain"), rain);
		// The current battle gets the same id the payload is sent for.
		CobblemonClient.INSTANCE.setBattle(new ClientBattle(id));
		try {
			// Clearing the list first makes the storm count of 1 reflect only this payload.
			client.field_1713.particles.clear();
			ClientPlayNetworking.receive(new BattleFieldVisualPayload(id, "RainDance", "electricterrain", 10, 64, 10, 2));
			// The particles are only counted after this end-of-tick call, which is when the test
			// expects them to exist.
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			List<class_703> storms = client.field_1713.particles.stream().filter(ParticleStorm.class::isInstance).toList();
			assertEquals(1, storms.size());
			assertSame(rain, ((ParticleStorm) storms.getFirst()).getEffect());
			// Rings of radius 1 and 2: 16 and 32 dust points.
			assertEquals(48, client.field_1687.addedParticles.stream().filter(class_2390.class::isInstance).count());
		} finally {
			// Resetting the battle in finally keeps a failed assertion from leaving one active for
			// later tests.
			CobblemonClient.INSTANCE.setBattle(null);
		}
	}
}
