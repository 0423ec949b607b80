// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleEmitterRate.
package com.cobblemon.mod.common.api.snowstorm;

import com.bedrockk.molang.runtime.MoLangRuntime;

public interface ParticleEmitterRate {
	int getEmitCount(MoLangRuntime runtime, boolean started, int currentlyActive);
}
