// Stand-in for Cobblemon Raid Dens: com.necro.raid.dens.common.client.gui.screens.ClickHandler.
package com.necro.raid.dens.common.client.gui.screens;

/** Marks the raid mod's screens that only catch clicks for its buttons. */
public interface ClickHandler {
}
