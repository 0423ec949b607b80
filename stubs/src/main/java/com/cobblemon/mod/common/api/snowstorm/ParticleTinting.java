// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleTinting.
package com.cobblemon.mod.common.api.snowstorm;

import com.bedrockk.molang.runtime.MoLangRuntime;

import org.joml.Vector4f;

public interface ParticleTinting {
	Vector4f getTint(MoLangRuntime runtime);
}
