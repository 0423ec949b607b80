/*
 * Draws aura cosmetics into a GUI preview. renderCatalogue sets up a tilted, flipped transform at
 * a screen point and calls render. render hands four kinds of cosmetic to their own renderers and
 * draws the rest from a particle simulation cached per cosmetic. That cache is rebuilt when the
 * world or the effect list changes, and clear empties it. Each cached Preview warms its simulation
 * up, then advances it by wall-clock time in 50 ms ticks, and drawParticle turns each live
 * particle into a tinted, textured quad.
 */
package fr.ralrovio.mod.client.cosmetic;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.cobblemon.mod.common.api.snowstorm.ParticleCameraModeType;
import com.cobblemon.mod.common.client.render.SnowstormParticle;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.cosmetic.PlayerCosmetic;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1059;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public final class PlayerAuraPreviewRenderer {

  /**
   * Holds one live Preview per cosmetic; clear and render close an entry before dropping or
   * replacing it.
   */
  private static final Map<PlayerCosmetic, Preview> PREVIEWS = new EnumMap<>(PlayerCosmetic.class);
  /**
   * These ticks run before the first draw so a new preview already shows particles; at 50 ms per
   * tick that is three seconds of emission.
   */
  private static final int WARMUP_TICKS = 60;

  private PlayerAuraPreviewRenderer() {}

  /**
   * Closes every cached simulation before forgetting it.
   */
  public static void clear() {
    PREVIEWS.values().forEach(preview -> preview.simulation.close());
    PREVIEWS.clear();
  }

  /**
   * Returns false without drawing when scale is not positive or field_1687 is null, and returns
   * true after drawing; the finally block clears the depth buffer so the preview's depth values
   * cannot hide GUI elements drawn later.
   */
  static boolean renderCatalogue(
    final class_332 context,
    final PlayerCosmetic cosmetic,
    final float x,
    final float y,
    final float scale
  ) {
    if (scale <= 0.0F || class_310.method_1551().field_1687 == null) return false;
    context.method_51452();
    final var matrices = context.method_51448();
    matrices.method_22903();
    try {
      // The depth offset grows with scale, e.g. scale 20 gives z = 100 + 20 × 4.5 = 190.
      matrices.method_46416(x, y, 100.0F + scale * 4.5F);
      // The negative y and z scales flip the model into GUI coordinates, where y grows downward.
      matrices.method_22905(scale, -scale, -scale);
      matrices.method_22907(class_7833.field_40714.rotationDegrees(12.0F));
      matrices.method_46416(0.0F, -0.9F, 0.0F);
      render(matrices, context.method_51450(), cosmetic);
      context.method_51452();
      return true;
    } finally {
      matrices.method_22909();
      RenderSystem.depthMask(true);
      RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, class_310.field_1703);
    }
  }

  /**
   * Checks the cosmetic in a fixed order (thunder, elemental, flame, Halloween, then the particle
   * simulation), so the first match wins. Returns without drawing when field_1687 is null or the
   * cosmetic has no particle effects.
   */
  static void render(
    final class_4587 matrices,
    final class_4597 vertexConsumers,
    final PlayerCosmetic cosmetic
  ) {
    final var client = class_310.method_1551();
    if (client.field_1687 == null) return;
    if (cosmetic == PlayerCosmetic.THUNDER_AURA) {
      PlayerLightningAuraRenderer.renderPreview(matrices, vertexConsumers);
      return;
    }
    if (PlayerElementalAuraRenderer.supports(cosmetic)) {
      PlayerElementalAuraRenderer.render(matrices, vertexConsumers, cosmetic, PlayerElementalAuraRenderer.previewTicks());
      return;
    }
    if (PlayerFlameAuraRenderer.supports(cosmetic)) {
      PlayerFlameAuraRenderer.render(matrices, vertexConsumers, cosmetic, PlayerElementalAuraRenderer.previewTicks(), true);
      return;
    }
    if (PlayerHalloweenAuraRenderer.supports(cosmetic)) {
      PlayerHalloweenAuraRenderer.render(matrices, vertexConsumers, PlayerElementalAuraRenderer.previewTicks(), true,
        PlayerHalloweenAuraRenderer.facing(matrices, true), 15728880);
      return;
    }
    final var effects = PlayerAuraParticles.effects(cosmetic);
    if (effects.isEmpty()) return;
    var preview = PREVIEWS.get(cosmetic);
    // A cached preview is reused only if it was built for the same world and an equal effect list;
    // otherwise the old one is closed and replaced.
    if (preview == null || preview.simulation.world != client.field_1687 || !preview.simulation.effects.equals(effects)) {
      if (preview != null) preview.simulation.close();
      preview = new Preview(client.field_1687, effects);
      PREVIEWS.put(cosmetic, preview);
    }
    preview.advance();
    // Takes the inverse of the rotation held in the current matrix and turns it half a turn about
    // X; particles with look-at camera modes are oriented by this instead of by a world camera.
    final var facing = matrices.method_23760().method_23761().getUnnormalizedRotation(new Quaternionf())
      .invert()
      .rotateX((float) Math.PI);
    // This is the fraction of the current 50 ms tick, e.g. a remainder of 25,000,000 ns gives 0.5;
    // drawParticle uses it to interpolate positions between ticks.
    final float delta = (System.nanoTime() % 50_000_000L) / 50_000_000.0F;
    renderSimulation(matrices, vertexConsumers, preview.simulation, delta, facing);
  }

  /**
   * Draws every particle of every storm in the simulation into a single buffer taken from
   * vertexConsumers.
   */
  static void renderSimulation(
    final class_4587 matrices,
    final class_4597 vertexConsumers,
    final PlayerAuraSimulation simulation,
    final float tickDelta,
    final Quaternionf facing
  ) {
    final var buffer = vertexConsumers.getBuffer(class_1921.method_23580(class_1059.field_17898));
    for (var storm : simulation.storms()) for (var particle : storm.getParticles())
      drawParticle(matrices, buffer, particle, tickDelta, facing);
  }

  /**
   * Evaluates the particle's curves and render expressions on its own runtime first, because the
   * size, tint, UV and rotation read below depend on the variables they set.
   */
  private static void drawParticle(
    final class_4587 matrices,
    final class_4588 buffer,
    final SnowstormParticle particle,
    final float tickDelta,
    final Quaternionf facing
  ) {
    final var storm = particle.getStorm();
    final var spec = storm.getEffect().getParticle();
    final var runtime = particle.getRuntime();
    storm.getEffect().getCurves().forEach(curve -> curve.apply(runtime));
    runtime.execute(spec.getRenderExpressions());
    // The size expressions are divided by 1.5 and used as half-extents of the quad.
    final var width = (float) runtime.execute(spec.getSizeX()).asDouble() / 1.5F;
    final var height = (float) runtime.execute(spec.getSizeY()).asDouble() / 1.5F;
    final var color = spec.getTinting().getTint(runtime);
    final double age = runtime.getEnvironment().getSimpleVariable("particle_age").asDouble();
    final double lifetime = runtime.getEnvironment().getSimpleVariable("particle_lifetime").asDouble();
    final var uv = spec.getUvMode().get(runtime, age, lifetime, particle.getUvDetails());
    final var sprite = particle.getSprite();
    // Maps the effect's 0..1 UVs into the sprite's region, e.g. a sprite spanning u 0.25 to 0.5
    // with startU 0.5 gives u0 = 0.375.
    final float u0 = sprite.method_4594() + uv.getStartU() * (sprite.method_4577() - sprite.method_4594());
    final float u1 = sprite.method_4594() + uv.getEndU() * (sprite.method_4577() - sprite.method_4594());
    final float v0 = sprite.method_4593() + uv.getStartV() * (sprite.method_4575() - sprite.method_4593());
    final float v1 = sprite.method_4593() + uv.getEndV() * (sprite.method_4575() - sprite.method_4593());
    // Clamped to 0..1 so a tickDelta outside that range never extrapolates past the previous or
    // current position.
    final double delta = Math.max(0.0, Math.min(1.0, tickDelta));
    final var position = new class_243(
      particle.getPrevLocalX() + (particle.getLocalX() - particle.getPrevLocalX()) * delta,
      particle.getPrevLocalY() + (particle.getLocalY() - particle.getPrevLocalY()) * delta,
      particle.getPrevLocalZ() + (particle.getLocalZ() - particle.getPrevLocalZ()) * delta
    );
    // Spin is initial rotation plus angular velocity, given per second, times age in seconds.
    final float roll = (float) -(
      spec.getRotation().getInitialRotation(runtime)
      + spec.getRotation().getInitialAngularVelocity(runtime) * age
    );
    // Gets the rotation from the effect's camera mode, which is given a fixed view position and an
    // identity camera rotation in place of a world camera.
    var rotation = spec.getCameraMode().getRotation(
      particle.getMatrixWrapper(),
      roll,
      roll,
      1.0F,
      position,
      new class_243(0.0, 1.0, 8.0),
      new Quaternionf(),
      0.0F,
      0.0F,
      particle.getViewDirection()
    );
    // For these two modes the fixed-view result is replaced by the facing from render, spun about
    // Z by the roll in degrees.
    if (
      spec.getCameraMode().getType() == ParticleCameraModeType.LOOK_AT_XYZ
      || spec.getCameraMode().getType() == ParticleCameraModeType.ROTATE_XYZ
    ) {
      rotation = new Quaternionf(facing).rotateZ((float) Math.toRadians(roll));
    }
    // Each corner row is x, y, u, v: the right edge takes u1 and the left u0, the +height edge
    // takes v0 and the -height edge v1.
    final float[][] corners = {
      {width, -height, u1, v1}, {width, height, u1, v0}, {-width, height, u0, v0}, {-width, -height, u0, v1}
    };
    for (final float[] corner : corners) {
      // Each corner is rotated about the particle centre and moved to its interpolated position,
      // and the buffer then applies the current matrix.
      final var vertex = new Vector3f(corner[0], corner[1], 0.0F)
        .rotate(rotation)
        .add((float) position.field_1352, (float) position.field_1351, (float) position.field_1350);
      buffer.method_22918(matrices.method_23760().method_23761(), vertex.x, vertex.y, vertex.z)
        .method_22915(color.x, color.y, color.z, color.w)
        .method_22913(corner[2], corner[3])
        .method_22922(class_4608.field_21444)
        .method_60803(15728880)
        .method_60831(matrices.method_23760(), 0.0F, 1.0F, 0.0F);
    }
  }

  /** Pre-warmed particle simulation advanced in real time for the catalogue preview. */
  private static final class Preview {

    final PlayerAuraSimulation simulation;
    /**
     * Holds the last tick index seen, counted in 50 ms units of System.nanoTime.
     */
    long previousTick;

    Preview(final class_638 world, final List<BedrockParticleOptions> effects) {
      simulation = new PlayerAuraSimulation(world, effects);
      for (int tick = 0; tick < WARMUP_TICKS; tick++) simulation.tick();
      previousTick = System.nanoTime() / 50_000_000L;
    }

    /**
     * Runs one tick per elapsed 50 ms, capped at five. For example, 180 ms since the last call
     * gives 3 steps, a two-second pause gives only 5, and a clock that went backward gives 0.
     */
    void advance() {
      final long now = System.nanoTime() / 50_000_000L;
      final int steps = (int) Math.min(5L, Math.max(0L, now - previousTick));
      for (int tick = 0; tick < steps; tick++) simulation.tick();
      previousTick = now;
    }
  }
}
