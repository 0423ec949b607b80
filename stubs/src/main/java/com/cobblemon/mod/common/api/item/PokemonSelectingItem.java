// Stand-in for Cobblemon: com.cobblemon.mod.common.api.item.PokemonSelectingItem.
package com.cobblemon.mod.common.api.item;

public interface PokemonSelectingItem {
}
