// Stand-in for Cobblemon: com.cobblemon.mod.common.pokemon.IVs.
package com.cobblemon.mod.common.pokemon;

public class IVs {
}
