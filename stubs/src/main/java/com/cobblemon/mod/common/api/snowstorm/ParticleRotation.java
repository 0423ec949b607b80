// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleRotation.
package com.cobblemon.mod.common.api.snowstorm;

import com.bedrockk.molang.runtime.MoLangRuntime;

public interface ParticleRotation {
	double getInitialRotation(MoLangRuntime runtime);

	double getInitialAngularVelocity(MoLangRuntime runtime);
}
