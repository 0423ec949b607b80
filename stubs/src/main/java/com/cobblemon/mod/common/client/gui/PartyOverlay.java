// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.PartyOverlay.
package com.cobblemon.mod.common.client.gui;

public class PartyOverlay {
	public static class Companion {
	}
}
