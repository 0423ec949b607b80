// Stand-in for Cobblemon: com.cobblemon.mod.common.client.particle.ParticleStorm.
package com.cobblemon.mod.common.client.particle;

import java.util.ArrayList;
import java.util.List;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.SnowstormParticle;

import net.minecraft.class_243;
import net.minecraft.class_638;

/** An emitter of one effect at a place, with its live particles. */
public class ParticleStorm extends net.minecraft.class_703 {
	public static final Companion Companion = new Companion();
	private final BedrockParticleOptions effect;
	private final MatrixWrapper emitterSpaceMatrix;
	private final class_638 world;
	private final MoLangRuntime runtime = new MoLangRuntime();
	private final List<SnowstormParticle> particles = new ArrayList<>();

	private boolean stopped;

	public ParticleStorm(BedrockParticleOptions effect, MatrixWrapper matrixWrapper, class_638 world) {
		super(world, matrixWrapper.getPosition() == null ? 0.0 : matrixWrapper.getPosition().field_1352, matrixWrapper.getPosition() == null ? 0.0 : matrixWrapper.getPosition().field_1351, matrixWrapper.getPosition() == null ? 0.0 : matrixWrapper.getPosition().field_1350);
		this.effect = effect;
		this.emitterSpaceMatrix = matrixWrapper;
		this.world = world;
	}

	public BedrockParticleOptions getEffect() { return effect; }
	public MatrixWrapper getEmitterSpaceMatrix() { return emitterSpaceMatrix; }
	public class_638 getWorld() { return world; }
	public MoLangRuntime getRuntime() { return runtime; }
	public List<SnowstormParticle> getParticles() { return particles; }
	/** A stopped storm emits no more particles. */
	public boolean getStopped() { return stopped; }
	public void setStopped(boolean stopped) { this.stopped = stopped; }

	/** Hands the storm to the client's particle manager, which ticks it. */
	public void spawn() {
		net.minecraft.class_310.method_1551().field_1713.method_3058(this);
	}

	/** A point emitter: particles start at the emitter's position. */
	public class_243 getNextParticleSpawnPosition() {
		// The effect's emitter shape is ignored here, unlike Cobblemon, which places each new
		// particle by that shape.
		return emitterSpaceMatrix.getPosition();
	}

	/** Particles start still. */
	public class_243 getNextParticleVelocity(class_243 nextParticlePosition) {
		// The stub ignores its argument and the effect's motion settings, from which Cobblemon
		// derives the velocity.
		return class_243.field_1353;
	}

	public static final class Companion {
		private Companion() {
		}

		public ParticleStorm createAtPosition(class_638 world, BedrockParticleOptions effect, class_243 position) {
			MatrixWrapper wrapper = new MatrixWrapper();
			wrapper.updatePosition(position);
			return new ParticleStorm(effect, wrapper, world);
		}
	}
}
