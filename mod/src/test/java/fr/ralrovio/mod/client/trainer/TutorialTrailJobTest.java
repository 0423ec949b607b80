/*
 * Builds a floor of blocks, sends an active tutorial guidance payload whose target is ten blocks
 * along x, runs client ticks and checks that the world render gains vertices, then that the
 * inactive payload leaves nothing drawn.
 */
package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.TrainerTutorialGuidancePayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;

/** The tutorial's target becomes a trail drawn in the world, from the player along walkable ground. */
class TutorialTrailJobTest {
	@Test
	void trailIsDrawnTowardTheTutorialTarget() {
		class_310 client = TestHost.boot();
		// The floor at y 63 spans x from -3 to 14 and z from -3 to 3, covering both the player at
		// x 0.5 and the target at x 10 with room to spare, so walkable ground joins them.
		for (int x = -3; x <= 14; x++) for (int z = -3; z <= 3; z++) client.field_1687.method_8501(new class_2338(x, 63, z), class_2246.field_10219.method_9564());
		client.field_1724.method_5814(0.5, 64, 0.5);
		client.field_1724.method_24830(true);
		String world = client.field_1687.method_27983().method_29177().toString();
		// The world id is read from the client's own level so the target lies in the player's
		// dimension.
		ClientPlayNetworking.receive(new TrainerTutorialGuidancePayload(true, "tutorial_1", world, new class_2338(10, 64, 0), true, -1, TrainerTutorialGuidancePayload.NO_NPC));
		for (int i = 0; i < 40; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		assertTrue(TestHost.renderWorld(client).drawn.stream().mapToInt(buffer -> buffer.vertices().size()).sum() > 0);
		// The quest is done: the trail goes.
		ClientPlayNetworking.receive(TrainerTutorialGuidancePayload.INACTIVE);
		// A single tick after INACTIVE is enough; zero drawn buffers means no part of the trail is
		// left.
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		assertEquals(0, TestHost.renderWorld(client).drawn.size());
	}
}
