/*
 * Checks that disconnecting from a server resets the static state Cobblemon Raid Dens keeps: the
 * overlay and its queue, the join button's flags and an open screen that implements its
 * ClickHandler.
 */
package fr.ralrovio.mod.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.necro.raid.dens.common.client.gui.RaidDenGuiManager;
import com.necro.raid.dens.common.client.gui.RaidScreenComponents;
import com.necro.raid.dens.common.client.gui.buttons.AbstractRaidButton;
import com.necro.raid.dens.common.client.gui.screens.ClickHandler;
import fr.ralrovio.mod.TestHost;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.junit.jupiter.api.Test;

/** Leaving a server clears what Cobblemon Raid Dens left on screen (overlay, queue, button states, its click screen). */
class RaidDensCleanupJobTest {
	/**
	 * A minimal screen implementing ClickHandler, so the cleanup finds a raid click screen open.
	 */
	private static final class RaidClickScreen extends class_437 implements ClickHandler {
		RaidClickScreen() {
			super(class_2561.method_43470("raid"));
		}
	}

	@Test
	void disconnectClearsTheRaidOverlayButtonsAndClickScreen() {
		class_310 client = TestHost.boot();
		AbstractRaidButton join = new AbstractRaidButton(0, 0, 20, 20, class_2561.method_43470("Join"));
		// The button starts with field_22763 false, focused and hovered, the opposite of what the
		// assertions expect after the disconnect.
		join.field_22763 = false;
		join.method_25365(true);
		join.setHover(true);
		RaidScreenComponents.JOIN_BUTTON = join;
		RaidDenGuiManager.RAID_OVERLAY = "raid overlay";
		RaidDenGuiManager.OVERLAY_QUEUE.add("next overlay");
		client.method_1507(new RaidClickScreen());
		try {
			ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
			assertNull(RaidDenGuiManager.RAID_OVERLAY);
			assertEquals(List.of(), RaidDenGuiManager.OVERLAY_QUEUE);
			assertTrue(join.field_22763);
			assertFalse(join.method_25370() || join.isHover());
			assertNull(client.field_1755);
		} finally {
			// JOIN_BUTTON is static, so it is cleared even when an assertion fails.
			RaidScreenComponents.JOIN_BUTTON = null;
		}
	}
}
