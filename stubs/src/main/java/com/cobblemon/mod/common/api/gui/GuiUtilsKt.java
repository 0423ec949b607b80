// Stand-in for Cobblemon: com.cobblemon.mod.common.api.gui.GuiUtilsKt.
package com.cobblemon.mod.common.api.gui;

public class GuiUtilsKt {
}
