// Stand-in for Cobblemon: com.cobblemon.mod.common.api.snowstorm.ParticleEvent.
package com.cobblemon.mod.common.api.snowstorm;

public class ParticleEvent {
}
