// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGuiFactoryKt.
package com.cobblemon.mod.common.client.gui.interact.wheel;

public class InteractWheelGuiFactoryKt {
}
