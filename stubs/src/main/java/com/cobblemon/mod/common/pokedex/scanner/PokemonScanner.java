// Stand-in for Cobblemon: com.cobblemon.mod.common.pokedex.scanner.PokemonScanner.
package com.cobblemon.mod.common.pokedex.scanner;

public class PokemonScanner {
}
