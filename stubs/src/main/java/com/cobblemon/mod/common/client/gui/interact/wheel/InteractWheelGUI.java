// Stand-in for Cobblemon: com.cobblemon.mod.common.client.gui.interact.wheel.InteractWheelGUI.
package com.cobblemon.mod.common.client.gui.interact.wheel;

import com.google.common.collect.Multimap;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/** The interaction wheel: its options by orientation. */
public class InteractWheelGUI extends class_437 {
	private final Multimap<Orientation, InteractWheelOption> options;

	public InteractWheelGUI(Multimap<Orientation, InteractWheelOption> options, class_2561 title) {
		super(title);
		this.options = options;
	}
}
