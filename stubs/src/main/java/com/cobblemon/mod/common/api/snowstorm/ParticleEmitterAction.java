// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleEmitterAction.
package com.cobblemon.mod.common.api.snowstorm;

public enum ParticleEmitterAction {
	GO,
	STOP,
	RESET
}
