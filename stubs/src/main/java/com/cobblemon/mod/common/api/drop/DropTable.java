// Stand-in for Cobblemon: com.cobblemon.mod.common.api.drop.DropTable.
package com.cobblemon.mod.common.api.drop;

public class DropTable {
}
