// Stand-in for Cobblemon: com.cobblemon.mod.common.api.drop.ItemDropEntry.
package com.cobblemon.mod.common.api.drop;

public class ItemDropEntry {
}
