// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.widgets.screens.SummaryTab.
package com.cobblemon.mod.common.client.gui.summary.widgets.screens;

import net.minecraft.class_2561;
import net.minecraft.class_339;

/** A button of Cobblemon's GUI (a ButtonWidget there; here a plain clickable widget). */
public class SummaryTab extends class_339 {
	public SummaryTab(int x, int y, int width, int height, class_2561 message) { super(x, y, width, height, message); }
}
