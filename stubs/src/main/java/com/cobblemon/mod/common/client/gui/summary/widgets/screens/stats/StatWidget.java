// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.widgets.screens.stats.StatWidget.
package com.cobblemon.mod.common.client.gui.summary.widgets.screens.stats;

import com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget;
import net.minecraft.class_2561;

public class StatWidget extends SoundlessWidget {
	/**
	 * Zero-sized, no drawing code, unlike Cobblemon's.
	 */
	public StatWidget(int x, int y) { super(x, y, 0, 0, class_2561.method_43473()); }
}
