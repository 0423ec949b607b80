// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI.
package com.cobblemon.mod.common.client.gui.interact.wheel;

public class InteractWheelGUI {
}
