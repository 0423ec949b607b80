// Stand-in for Cobblemon: com.cobblemon.mod.common.client.net.effect.SpawnSnowstormParticleHandler.
package com.cobblemon.mod.common.client.net.effect;

public class SpawnSnowstormParticleHandler {
}
