// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.summary.widgets.SoundlessWidget.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_364;

/** A widget that plays no click sound; the summary widgets keep their child controls in {@code children}. */
public abstract class SoundlessWidget extends class_339 {
	private final List<class_364> children = new ArrayList<>();

	public SoundlessWidget(int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
	}

	public List<class_364> getChildren() { return children; }
}
