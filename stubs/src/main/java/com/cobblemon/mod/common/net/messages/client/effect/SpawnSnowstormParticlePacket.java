// Stand-in for Cobblemon: com.cobblemon.mod.common.net.messages.client.effect.SpawnSnowstormParticlePacket.
package com.cobblemon.mod.common.net.messages.client.effect;

public class SpawnSnowstormParticlePacket {
}
