// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokemon.aspect.AspectParticleMapKt.
package com.cobblemon.mod.common.api.pokemon.aspect;

public class AspectParticleMapKt {
}
