// Stand-in for Cobblemon: com.cobblemon.mod.common.client.keybind.keybinds.SummaryBinding.
package com.cobblemon.mod.common.client.keybind.keybinds;

import net.minecraft.class_304;
import net.minecraft.class_3675;

/** Cobblemon's summary key (M). */
public class SummaryBinding extends class_304 {
	public static final SummaryBinding INSTANCE = new SummaryBinding();

	private SummaryBinding() {
		// Unlike Cobblemon's, pressing this key opens nothing.
		super("key.cobblemon.summary", class_3675.class_307.field_1668, 77, "key.categories.cobblemon");
	}
}
