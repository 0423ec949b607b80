// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleEmitterLifetime.
package com.cobblemon.mod.common.api.snowstorm;

import com.bedrockk.molang.runtime.MoLangRuntime;

public interface ParticleEmitterLifetime {
	ParticleEmitterAction getAction(MoLangRuntime runtime, boolean started, double emitterAge);
}
