// Stand-in for Cobblemon: com.cobblemon.mod.common.item.PokeBallItem.
package com.cobblemon.mod.common.item;

public class PokeBallItem {
}
