/*
 * Boots the test host and builds one particle storm in its client world. It then checks that
 * CobblemonParticleBudget grants exactly 512 allowParticle calls after beginTick and refuses the
 * 513th. A second beginTick on the same world restarts the count, so the next call is granted
 * again.
 */
package fr.ralrovio.mod.client.particle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import fr.ralrovio.mod.TestHost;
import net.minecraft.class_638;
import org.junit.jupiter.api.Test;

/** Cobblemon particles are capped at 512 new ones a client tick, as the particle-storm mixin asks before each spawn. */
class ParticleBudgetJobTest {
	@Test
	void newParticlesAreCappedPerTick() {
		class_638 world = TestHost.boot().field_1687;
		ParticleStorm storm = new ParticleStorm(new BedrockParticleOptions(), new MatrixWrapper(), world);
		CobblemonParticleBudget.beginTick(world);
		for (int i = 0; i < 512; i++) assertTrue(CobblemonParticleBudget.allowParticle(storm));
		assertFalse(CobblemonParticleBudget.allowParticle(storm));
		CobblemonParticleBudget.beginTick(world);
		assertTrue(CobblemonParticleBudget.allowParticle(storm));
	}
}
