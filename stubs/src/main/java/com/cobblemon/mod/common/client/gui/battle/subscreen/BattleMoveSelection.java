// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection.
package com.cobblemon.mod.common.client.gui.battle.subscreen;

public class BattleMoveSelection {
	public static class MoveTile {
	}
}
