// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.BedrockParticle.
package com.cobblemon.mod.common.api.snowstorm;

import java.util.ArrayList;
import java.util.List;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.runtime.value.DoubleValue;

import org.joml.Quaternionf;
import org.joml.Vector4f;

/** How one particle of an effect looks and lives. */
public class BedrockParticle {
	private Expression maxAge = environment -> DoubleValue.ONE;
	private List<Expression> renderExpressions = new ArrayList<>();
	private Expression sizeX = environment -> new DoubleValue(0.15);
	private Expression sizeY = environment -> new DoubleValue(0.15);
	/** White by default. */
	private ParticleTinting tinting = runtime -> new Vector4f(1F, 1F, 1F, 1F);
	/** The whole texture by default. */
	private ParticleUVMode uvMode = (runtime, age, lifetime, uvDetails) -> new UVDetails(0F, 0F, 1F, 1F);
	private ParticleRotation rotation = new ParticleRotation() {
		@Override public double getInitialRotation(com.bedrockk.molang.runtime.MoLangRuntime runtime) { return 0.0; }
		@Override public double getInitialAngularVelocity(com.bedrockk.molang.runtime.MoLangRuntime runtime) { return 0.0; }
	};
	private ParticleCameraMode cameraMode = new ParticleCameraMode() {
		@Override public ParticleCameraModeType getType() { return ParticleCameraModeType.ROTATE_XYZ; }
		@Override public Quaternionf getRotation(com.cobblemon.mod.common.client.render.MatrixWrapper matrixWrapper, float prevAngle, float angle, float deltaTicks, net.minecraft.class_243 particlePosition, net.minecraft.class_243 cameraPosition, Quaternionf cameraAngle, float cameraYaw, float cameraPitch, net.minecraft.class_243 viewDirection) {
			return new Quaternionf(cameraAngle).rotateZ((float) Math.toRadians(angle));
		}
	};

	public Expression getMaxAge() { return maxAge; }
	public void setMaxAge(Expression maxAge) { this.maxAge = maxAge; }
	public List<Expression> getRenderExpressions() { return renderExpressions; }
	public Expression getSizeX() { return sizeX; }
	public void setSizeX(Expression sizeX) { this.sizeX = sizeX; }
	public Expression getSizeY() { return sizeY; }
	public void setSizeY(Expression sizeY) { this.sizeY = sizeY; }
	public ParticleTinting getTinting() { return tinting; }
	public void setTinting(ParticleTinting tinting) { this.tinting = tinting; }
	public ParticleUVMode getUvMode() { return uvMode; }
	public void setUvMode(ParticleUVMode uvMode) { this.uvMode = uvMode; }
	public ParticleRotation getRotation() { return rotation; }
	public void setRotation(ParticleRotation rotation) { this.rotation = rotation; }
	public ParticleCameraMode getCameraMode() { return cameraMode; }
	public void setCameraMode(ParticleCameraMode cameraMode) { this.cameraMode = cameraMode; }
}
