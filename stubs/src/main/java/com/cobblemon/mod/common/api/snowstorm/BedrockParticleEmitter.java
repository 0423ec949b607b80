// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.BedrockParticleEmitter.
package com.cobblemon.mod.common.api.snowstorm;

import java.util.ArrayList;
import java.util.List;

import com.bedrockk.molang.Expression;

/** When and how many particles an effect emits. */
public class BedrockParticleEmitter {
	private List<Expression> updateExpressions = new ArrayList<>();
	/** Looping by default: always GO. */
	private ParticleEmitterLifetime lifetime = (runtime, started, emitterAge) -> ParticleEmitterAction.GO;
	/** One particle a tick by default. */
	private ParticleEmitterRate rate = (runtime, started, currentlyActive) -> 1;

	public List<Expression> getUpdateExpressions() { return updateExpressions; }
	public void setUpdateExpressions(List<Expression> updateExpressions) { this.updateExpressions = updateExpressions; }
	public ParticleEmitterLifetime getLifetime() { return lifetime; }
	public void setLifetime(ParticleEmitterLifetime lifetime) { this.lifetime = lifetime; }
	public ParticleEmitterRate getRate() { return rate; }
	public void setRate(ParticleEmitterRate rate) { this.rate = rate; }
}
