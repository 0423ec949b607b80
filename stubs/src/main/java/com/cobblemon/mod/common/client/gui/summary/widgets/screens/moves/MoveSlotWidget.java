// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves.MoveSlotWidget.
package com.cobblemon.mod.common.client.gui.summary.widgets.screens.moves;

import com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget;
import net.minecraft.class_2561;

public class MoveSlotWidget extends SoundlessWidget {
	/**
	 * No drawing code, unlike Cobblemon's slot.
	 */
	public MoveSlotWidget(int x, int y, int width, int height) { super(x, y, width, height, class_2561.method_43473()); }
}
