// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.aspect.ParticleData.
package com.cobblemon.mod.common.api.pokemon.aspect;

public class ParticleData {
	public static class SnowstormParticle {
	}
}
