// Stand-in for Cobblemon Raid Dens: com.necro.raid.dens.common.client.gui.buttons.AbstractRaidButton.
package com.necro.raid.dens.common.client.gui.buttons;

import net.minecraft.class_2561;
import net.minecraft.class_339;

/** A raid button: a widget that keeps its own hover state. */
public class AbstractRaidButton extends class_339 {
	private boolean hover;

	public AbstractRaidButton(int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}
}
