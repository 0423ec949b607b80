// Stand-in for Cobblemon: com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket.
package com.cobblemon.mod.common.net.messages.client.effect;

public class SpawnSnowstormParticlePacket {
	private final net.minecraft.class_2960 effectId;

	public SpawnSnowstormParticlePacket(net.minecraft.class_2960 effectId) { this.effectId = effectId; }
	/** The id of the snowstorm effect to spawn. */
	public net.minecraft.class_2960 getEffectId() { return effectId; }
}
