// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions.
package com.cobblemon.mod.common.api.snowstorm;

import java.util.ArrayList;
import java.util.List;

/** A loaded Snowstorm effect: its emitter, its particle and its curves. */
public class BedrockParticleOptions {
	private BedrockParticleEmitter emitter = new BedrockParticleEmitter();
	private BedrockParticle particle = new BedrockParticle();
	private List<MoLangCurve> curves = new ArrayList<>();

	public BedrockParticleEmitter getEmitter() { return emitter; }
	public void setEmitter(BedrockParticleEmitter emitter) { this.emitter = emitter; }
	public BedrockParticle getParticle() { return particle; }
	public void setParticle(BedrockParticle particle) { this.particle = particle; }
	public List<MoLangCurve> getCurves() { return curves; }
	public void setCurves(List<MoLangCurve> curves) { this.curves = curves; }
}
