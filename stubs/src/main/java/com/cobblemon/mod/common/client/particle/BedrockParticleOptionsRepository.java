// Stand-in for Cobblemon: com.cobblemon.mod.common.client.particle.BedrockParticleOptionsRepository.
package com.cobblemon.mod.common.client.particle;

public class BedrockParticleOptionsRepository {
	public static final BedrockParticleOptionsRepository INSTANCE = new BedrockParticleOptionsRepository();
	private final java.util.Map<net.minecraft.class_2960, com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions> effects = new java.util.HashMap<>();
	/** The loaded effect of that id, or null. */
	public com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions getEffect(net.minecraft.class_2960 name) { return effects.get(name); }
	/** Keeps an effect, as the resource loading does. */
	public void registerEffect(net.minecraft.class_2960 name, com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions effect) { effects.put(name, effect); }
}
