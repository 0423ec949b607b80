/*
 * Runs Bedrock particle effects for the preview renderer, with one storm per effect. tick advances
 * each layer: existing particles step first, then the emitter's age, update expressions and curves
 * are evaluated, and its lifetime decides whether new particles spawn. storms exposes the storms
 * for drawing, and close calls method_3085 on every particle. The world and the effect list are
 * kept so callers can tell when a simulation is stale.
 */
package fr.ralrovio.mod.client.cosmetic;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.bedrockk.molang.runtime.struct.VariableStruct;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.api.snowstorm.ParticleEmitterAction;
import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.cobblemon.mod.common.client.render.SnowstormParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_638;

final class PlayerAuraSimulation {

  final class_638 world;
  final List<BedrockParticleOptions> effects;
  private final List<Layer> layers = new ArrayList<>();

  PlayerAuraSimulation(final class_638 world, final List<BedrockParticleOptions> effects) {
    this.world = world;
    // Stores an immutable copy, so later changes to the caller's list cannot make the preview
    // cache's equality check disagree with the layers built here.
    this.effects = List.copyOf(effects);
    for (final var effect : effects) layers.add(new Layer(world, effect));
  }

  List<ParticleStorm> storms() {
    return layers.stream().map(layer -> layer.storm).toList();
  }

  void tick() {
    layers.forEach(Layer::tick);
  }

  void close() {
    // Iterates over a copy of each particle list in case method_3085 changes it.
    for (final var layer : layers) for (final SnowstormParticle particle : List.copyOf(layer.storm.getParticles())) particle.method_3085();
  }

  private static final class Layer {

    final ParticleStorm storm;
    /**
     * Counts emitter ticks so far; dividing by 20 gives seconds.
     */
    int age;
    /**
     * Records whether the emitter has emitted since its last reset; the lifetime and rate
     * expressions both receive it.
     */
    boolean started;

    Layer(final class_638 world, final BedrockParticleOptions effect) {
      storm = ParticleStorm.Companion.createAtPosition(world, effect, class_243.field_1353);
    }

    void tick() {
      // Steps live particles before emitting, looping over a copy in case stepping alters the
      // storm's list.
      for (final SnowstormParticle particle : List.copyOf(storm.getParticles())) particle.method_3070();
      final var runtime = storm.getRuntime();
      // emitter_age takes the value before the increment, e.g. age 40 gives 2.0 s, while the
      // lifetime check below sees the incremented 41 / 20 = 2.05.
      runtime.getEnvironment().setSimpleVariable("emitter_age", new DoubleValue(age++ / 20.0));
      runtime.execute(storm.getEffect().getEmitter().getUpdateExpressions());
      storm.getEffect().getCurves().forEach(curve -> curve.apply(runtime));
      final var action = storm.getEffect().getEmitter().getLifetime().getAction(runtime, started, age / 20.0);
      // RESET clears started; since RESET is not GO, no particles are emitted this tick.
      if (action == ParticleEmitterAction.RESET) started = false;
      if (action != ParticleEmitterAction.GO) return;
      // Emission is capped at 128 live particles, e.g. 120 alive with 20 requested gives 8, and a
      // negative count becomes 0.
      final int count = Math.max(
        0,
        Math.min(
          128 - storm.getParticles().size(),
          storm.getEffect().getEmitter().getRate().getEmitCount(
            runtime,
            started,
            storm.getParticles().size()
          ))
      );
      started = true;
      for (int index = 0; index < count; index++) {
        final var position = storm.getNextParticleSpawnPosition();
        final var velocity = storm.getNextParticleVelocity(position);
        final var particleRuntime = new MoLangRuntime();
        // Query, context and temp are shared with the emitter, but the variables are copied, so
        // each particle's variable writes stay with that particle.
        particleRuntime.getEnvironment().query = runtime.getEnvironment().query;
        particleRuntime.getEnvironment().variable = new VariableStruct(
          new HashMap<>(runtime.getEnvironment().variable.getMap())
        );
        particleRuntime.getEnvironment().context = runtime.getEnvironment().context;
        particleRuntime.getEnvironment().temp = runtime.getEnvironment().temp;
        new SnowstormParticle(
          storm,
          storm.getWorld(),
          position.field_1352,
          position.field_1351,
          position.field_1350,
          velocity,
          particleRuntime,
          storm.getEmitterSpaceMatrix(),
          false
        );
        // Age starts at 0, and lifetime comes from the max-age expression evaluated in the
        // particle's runtime; drawParticle reads both for UV animation and spin.
        particleRuntime.getEnvironment().setSimpleVariable("particle_age", new DoubleValue(0));
        particleRuntime.getEnvironment().setSimpleVariable(
          "particle_lifetime",
          particleRuntime.execute(storm.getEffect().getParticle().getMaxAge())
        );
      }
    }
  }
}
