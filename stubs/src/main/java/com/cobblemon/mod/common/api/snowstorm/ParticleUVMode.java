// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleUVMode.
package com.cobblemon.mod.common.api.snowstorm;

import com.bedrockk.molang.runtime.MoLangRuntime;

public interface ParticleUVMode {
	UVDetails get(MoLangRuntime runtime, double age, double lifetime, UVDetails uvDetails);
}
