// Stand-in for Cobblemon: com.cobblemon.mod.common.api.moves.Move.
package com.cobblemon.mod.common.api.moves;

public class Move {
}
