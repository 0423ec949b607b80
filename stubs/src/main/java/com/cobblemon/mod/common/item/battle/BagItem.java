// Stand-in for Cobblemon: com.cobblemon.mod.common.item.battle.BagItem.
package com.cobblemon.mod.common.item.battle;

public class BagItem {
}
