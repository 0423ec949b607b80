// Stand-in for Cobblemon Raid Dens: com.necro.raid.dens.common.client.gui.RaidDenGuiManager.
package com.necro.raid.dens.common.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.necro.raid.dens.common.client.gui.buttons.AbstractRaidButton;

/** The raid overlay on screen, the overlays waiting to show, and the raid buttons. */
public class RaidDenGuiManager {
	/** The overlay shown now, or null. */
	public static Object RAID_OVERLAY;
	/** Overlays waiting their turn. */
	public static final List<Object> OVERLAY_QUEUE = new ArrayList<>();
	private static final List<AbstractRaidButton> BUTTONS = new ArrayList<>();

	public static List<AbstractRaidButton> getButtons() {
		return BUTTONS;
	}
}
