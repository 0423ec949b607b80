package fr.ralrovio.mod.client.trainer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ralrovio.mod.TestHost;
import fr.ralrovio.mod.common.packet.server.TrainerTutorialGuidancePayload;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_9779;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

/** Job 21: the tutorial's target becomes a trail drawn in the world, from the player along walkable ground. */
class TutorialTrailJobTest {
	/** Draws the world once, as the game renderer does after the entities; the buffers the listeners filled. */
	private static class_4597.class_4598 renderWorld(class_310 client) {
		class_4597.class_4598 consumers = new class_4597.class_4598();
		class_4587 matrices = new class_4587();
		class_4184 camera = new class_4184();
		WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
			public class_4184 camera() { return camera; }
			public class_4587 matrixStack() { return matrices; }
			public class_4597 consumers() { return consumers; }
			public class_9779 tickCounter() { return client.method_60646(); }
			public class_4604 frustum() { return null; }
			public Matrix4f positionMatrix() { return new Matrix4f(); }
			public Matrix4f projectionMatrix() { return new Matrix4f(); }
		});
		consumers.method_22993();
		return consumers;
	}

	@Test
	void trailIsDrawnTowardTheTutorialTarget() {
		class_310 client = TestHost.boot();
		for (int x = -3; x <= 14; x++) for (int z = -3; z <= 3; z++) client.field_1687.method_8501(new class_2338(x, 63, z), class_2246.field_10219.method_9564());
		client.field_1724.method_5814(0.5, 64, 0.5);
		client.field_1724.method_24830(true);
		String world = client.field_1687.method_27983().method_29177().toString();
		ClientPlayNetworking.receive(new TrainerTutorialGuidancePayload(true, "tutorial_1", world, new class_2338(10, 64, 0), true, -1, TrainerTutorialGuidancePayload.NO_NPC));
		for (int i = 0; i < 40; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		assertTrue(renderWorld(client).drawn.stream().mapToInt(buffer -> buffer.vertices().size()).sum() > 0);
		// The quest is done: the trail goes.
		ClientPlayNetworking.receive(TrainerTutorialGuidancePayload.INACTIVE);
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
		assertEquals(0, renderWorld(client).drawn.size());
	}
}
