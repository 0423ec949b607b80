/*
 * Receives a full bingo state, with a 25-cell card and a one-entry podium. It checks that
 * BingoHubPage reports itself available and that, rendered into a fresh class_332, the page draws
 * the podium name.
 */
package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.BingoStatePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;

/** The bingo state reaches the bingo page, which draws the card and the podium. */
class BingoJobTest {
	@Test
	void bingoStateIsShownOnThePage() {
		TestHost.boot();
		List<BingoStatePayload.Cell> cells = new ArrayList<>();
		for (int cell = 0; cell < 25; cell++) {
			cells.add(new BingoStatePayload.Cell(class_2561.method_43470("Catch " + cell), class_2561.method_43470(""),
					new class_1799(class_1802.field_8477), cell < 5 ? 1 : 0, 1));
		}
		ClientPlayNetworking.receive(new BingoStatePayload(true, true, class_2561.method_43470("Bingo de Noël"), 3_600_000, 7_200_000, 3, 3, 1, cells,
				List.of(new BingoStatePayload.PodiumEntry(1, UUID.randomUUID(), "Misty", 0, 60_000)), List.of(), List.of(), List.of()));
		assertTrue(BingoHubPage.isAvailable());
		class_332 context = new class_332();
		// The page is built with an empty callback and rendered at 0, 0 straight into the context,
		// with no screen opened by the host.
		new BingoHubPage(() -> { }).render(context, 0, 0);
		assertTrue(context.drawnTexts().contains("Misty"));
	}
}
