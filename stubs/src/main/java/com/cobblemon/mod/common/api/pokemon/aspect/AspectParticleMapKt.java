// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.aspect.AspectParticleMapKt.
package com.cobblemon.mod.common.api.pokemon.aspect;

public class AspectParticleMapKt {
	private static final java.util.Map<String, ParticleData> ASPECT_PARTICLE_MAP = new java.util.HashMap<>();
	/** The particles shown for each aspect. */
	public static java.util.Map<String, ParticleData> getAspectParticleMap() { return ASPECT_PARTICLE_MAP; }
}
