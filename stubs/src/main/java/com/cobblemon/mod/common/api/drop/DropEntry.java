// Stand-in for Cobblemon: com.cobblemon.mod.common.api.drop.DropEntry.
package com.cobblemon.mod.common.api.drop;

public class DropEntry {
}
