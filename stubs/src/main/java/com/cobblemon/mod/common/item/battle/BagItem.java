// Stand-in for Cobblemon: com.cobblemon.mod.common.item.battle.BagItem.
package com.cobblemon.mod.common.item.battle;

/** An item usable from the battle bag. */
public interface BagItem {
	String getItemName();
}
