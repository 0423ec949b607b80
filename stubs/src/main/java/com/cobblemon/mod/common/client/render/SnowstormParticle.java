// Stand-in for Cobblemon: com.cobblemon.mod.common.client.render.SnowstormParticle.
package com.cobblemon.mod.common.client.render;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.cobblemon.mod.common.api.snowstorm.UVDetails;
import com.cobblemon.mod.common.client.particle.ParticleStorm;

import net.minecraft.class_1058;
import net.minecraft.class_243;
import net.minecraft.class_638;
import net.minecraft.class_703;

/** One particle of a storm; it joins the storm's list when made and leaves it when dead. */
public class SnowstormParticle extends class_703 {
	private final ParticleStorm storm;
	private final MoLangRuntime runtime;
	private final MatrixWrapper matrixWrapper;
	private final boolean invisible;
	private class_243 velocity;
	private double localX, localY, localZ;
	private double prevLocalX, prevLocalY, prevLocalZ;
	private class_243 viewDirection = class_243.field_1353;
	private UVDetails uvDetails;
	private class_1058 sprite = new class_1058();

	public SnowstormParticle(ParticleStorm storm, class_638 world, double x, double y, double z, class_243 initialVelocity, MoLangRuntime runtime, MatrixWrapper matrixWrapper, boolean invisible) {
		super(world, x, y, z);
		this.storm = storm;
		this.runtime = runtime;
		this.matrixWrapper = matrixWrapper;
		this.invisible = invisible;
		this.velocity = initialVelocity;
		this.localX = this.prevLocalX = x;
		this.localY = this.prevLocalY = y;
		this.localZ = this.prevLocalZ = z;
		storm.getParticles().add(this);
	}

	public ParticleStorm getStorm() { return storm; }
	public MoLangRuntime getRuntime() { return runtime; }
	public MatrixWrapper getMatrixWrapper() { return matrixWrapper; }
	public boolean getInvisible() { return invisible; }
	public double getLocalX() { return localX; }
	public double getLocalY() { return localY; }
	public double getLocalZ() { return localZ; }
	public double getPrevLocalX() { return prevLocalX; }
	public double getPrevLocalY() { return prevLocalY; }
	public double getPrevLocalZ() { return prevLocalZ; }
	public class_243 getViewDirection() { return viewDirection; }
	public UVDetails getUvDetails() { return uvDetails; }
	public class_1058 getSprite() { return sprite; }

	/** tick: moves by its velocity, ages, and dies past particle_lifetime (seconds). */
	@Override
	public void method_3070() {
		prevLocalX = localX;
		prevLocalY = localY;
		prevLocalZ = localZ;
		// Velocity stays fixed here; Cobblemon's particle also updates it from the effect's motion
		// each tick.
		localX += velocity.field_1352 / 20.0;
		localY += velocity.field_1351 / 20.0;
		localZ += velocity.field_1350 / 20.0;
		super.method_3070();
		double age = runtime.getEnvironment().getSimpleVariable("particle_age").asDouble() + 1.0 / 20.0;
		runtime.getEnvironment().setSimpleVariable("particle_age", new com.bedrockk.molang.runtime.value.DoubleValue(age));
		if (age > runtime.getEnvironment().getSimpleVariable("particle_lifetime").asDouble()) method_3085();
	}

	/** markDead: also leaves the storm. */
	@Override
	public void method_3085() {
		super.method_3085();
		storm.getParticles().remove(this);
	}
}
