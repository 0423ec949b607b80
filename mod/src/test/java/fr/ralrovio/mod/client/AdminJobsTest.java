/*
 * Drives the admin screens a server opens for a cut tree and a strength boulder by typing into
 * their fields and clicking their buttons. Only valid input may be sent, as checked in the
 * recorded admin action payloads.
 */
package fr.ralrovio.mod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.client.CutTreeAdminActionPayload;
import fr.ralrovio.mod.common.packet.client.StrengthBoulderAdminActionPayload;
import fr.ralrovio.mod.common.packet.server.CutTreeAdminPayload;
import fr.ralrovio.mod.common.packet.server.StrengthBoulderAdminPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import org.junit.jupiter.api.Test;

/** The admin screens for a cut tree and a strength boulder. */
class AdminJobsTest {
	private static final class_2338 POS = new class_2338(4, 70, 9);

	@Test
	void cutTreeAdminParsesTheDelayAndConfirmsResets() {
		TestHost.boot();
		ClientPlayNetworking.receive(new CutTreeAdminPayload(POS, 300, false, 4));
		// "2h" is read as two hours and goes out as 7200 seconds.
		TestHost.field("cut_tree.admin.delay").method_1852("2h");
		TestHost.click("cut_tree.admin.save");
		// An unreadable delay sends nothing: the expected list holds only the 7200 save and the
		// reset.
		TestHost.field("cut_tree.admin.delay").method_1852("soon");
		TestHost.click("cut_tree.admin.save");
		// The first reset click only arms it.
		TestHost.click("cut_tree.admin.reset");
		// Only this second click sends the reset payload.
		TestHost.click("cut_tree.admin.reset");
		assertEquals(List.of(new CutTreeAdminActionPayload(POS, 7200, false, false), new CutTreeAdminActionPayload(POS, 1, false, true)),
				ClientPlayNetworking.sent(CutTreeAdminActionPayload.class));
	}

	@Test
	void boulderAdminKeepsTheDistanceInRange() {
		TestHost.boot();
		ClientPlayNetworking.receive(new StrengthBoulderAdminPayload(POS, POS.method_10069(2, 0, 0), 8, false));
		// 129 is refused and sends nothing, while 12 below is sent.
		TestHost.field("strength_boulder.admin.distance").method_1852("129");
		TestHost.click("strength_boulder.admin.save");
		TestHost.field("strength_boulder.admin.distance").method_1852("12");
		TestHost.click("strength_boulder.admin.save");
		assertEquals(List.of(new StrengthBoulderAdminActionPayload(POS, 12, false)), ClientPlayNetworking.sent(StrengthBoulderAdminActionPayload.class));
	}
}
