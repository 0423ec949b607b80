// Stand-in for Cobblemon: com.cobblemon.mod.common.pokedex.scanner.ScannableEntity.
package com.cobblemon.mod.common.pokedex.scanner;

public interface ScannableEntity {
}
