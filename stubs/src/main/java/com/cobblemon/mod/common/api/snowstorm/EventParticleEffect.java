// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.EventParticleEffect.
package com.cobblemon.mod.common.api.snowstorm;

/** The child emitter a particle event starts: an effect id. */
public class EventParticleEffect {
	private final net.minecraft.class_2960 effect;

	public EventParticleEffect(net.minecraft.class_2960 effect) { this.effect = effect; }
	public net.minecraft.class_2960 getEffect() { return effect; }
}
