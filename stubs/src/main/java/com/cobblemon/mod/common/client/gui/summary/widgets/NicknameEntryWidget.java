// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.widgets.NicknameEntryWidget.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;

public class NicknameEntryWidget extends class_342 {
	public NicknameEntryWidget(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
		super(textRenderer, x, y, width, height, text);
	}
}
