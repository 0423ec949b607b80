// Stand-in for Cobblemon Raid Dens: com.necro.raid.dens.common.client.gui.RaidScreenComponents.
package com.necro.raid.dens.common.client.gui;

import com.necro.raid.dens.common.client.gui.buttons.AbstractRaidButton;

/** The raid buttons the mod draws on screens (the join and leave buttons). */
public class RaidScreenComponents {
	public static AbstractRaidButton JOIN_BUTTON;
	public static AbstractRaidButton LEAVE_BUTTON;
}
