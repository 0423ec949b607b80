// Stand-in for Cobblemon: com.cobblemon.mod.common.api.moves.MoveTemplate.
package com.cobblemon.mod.common.api.moves;

public class MoveTemplate {
}
