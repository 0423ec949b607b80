// Stand-in for Cobblemon: com.cobblemon.mod.common.api.pokeball.catching.CaptureEffect.
package com.cobblemon.mod.common.api.pokeball.catching;

/** Something a ball does to the Pokémon it catches. */
public interface CaptureEffect {
}
