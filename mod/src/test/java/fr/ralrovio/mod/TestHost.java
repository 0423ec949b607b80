package fr.ralrovio.mod;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import fr.ralrovio.mod.client.trainer.TrainerHubScreen;
import fr.ralrovio.mod.common.packet.server.TrainerHubPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import org.joml.Matrix4f;

/** Plays the host once per JVM: makes the client on the test thread and runs the mod's entrypoints. */
public final class TestHost {
	private static boolean booted;
	/** Entrypoint classes that failed, with their failure (Fabric runs every entrypoint, then reports). */
	private static final Map<String, Throwable> FAILED = new LinkedHashMap<>();

	private TestHost() {
	}

	/** {@link #boot(Class)} needing every client entrypoint. */
	public static class_310 boot() {
		return boot(null);
	}

	/**
	 * Runs the client entrypoints once, then joins a server with a player in a world, closes any
	 * screen and clears the C2S payloads recorded so far. Fails when the given entrypoint (or any,
	 * when null) failed to initialize.
	 */
	public static synchronized class_310 boot(Class<?> entrypoint) {
		class_310 client = class_310.method_1551();
		if (!booted) {
			booted = true;
			runClientEntrypoints();
		}
		FAILED.forEach((name, failure) -> {
			if (entrypoint == null || entrypoint.getName().equals(name)) throw new IllegalStateException("Entrypoint " + name + " failed", failure);
		});
		// The previous connection ends, and a new one starts.
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
		client.method_1507(null);
		client.field_1724 = new class_746();
		client.field_1724.field_3944 = new class_634();
		client.networkHandler = client.field_1724.field_3944;
		client.field_1687 = new class_638();
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.field_1724.field_3944, ClientPlayNetworking.SENDER, client);
		client.runTasks();
		ClientPlayNetworking.SENT.clear();
		return client;
	}

	/** As Fabric Loader does: creates each client entrypoint that fabric.mod.json names, in order, and initializes it. */
	private static void runClientEntrypoints() {
		try (Reader json = new InputStreamReader(TestHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			for (JsonElement name : JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client")) {
				try {
					((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
				} catch (Exception | Error failure) {
					FAILED.put(name.getAsString(), failure);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The hub the server sends for the page: a level-3 profile of the given owner, with nothing in its lists. */
	public static TrainerHubPayload hub(String page, String owner, String ownerName) {
		List<String> none = List.of();
		return new TrainerHubPayload(page, owner, ownerName, 3, false, true, 12, 5000, 4000, 6000,
				2, 7, 0, "", none, none, 1000, 2000, 0, 0, 0, 0, 0, List.of(), List.of(), List.of(), List.of(), "B", "10/1025", "4",
				"", "", "", "", "", List.of(), List.of(), none, List.of(), List.of(), List.of(), List.of(), List.of(), none);
	}

	/** {@link #hub(String, String, String)} of a player "Ash". */
	public static TrainerHubPayload hub(String page) {
		return hub(page, UUID.randomUUID().toString(), "Ash");
	}

	/** Boots, then hands the hub for the page to the receiver the mod registered; fails unless the hub opened. */
	public static class_310 openHub(String page) {
		class_310 client = boot();
		ClientPlayNetworking.receive(hub(page));
		if (!(client.field_1755 instanceof TrainerHubScreen)) throw new AssertionError("the hub did not open on " + page);
		return client;
	}

	/** The HUD, drawn once; the draws it made. */
	public static class_332 renderHud() {
		class_332 context = new class_332();
		net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.invoker().onHudRender(context, class_310.method_1551().method_60646());
		return context;
	}

	/** Draws the world once, as the game renderer does after the entities; the buffers the listeners filled. */
	public static class_4597.class_4598 renderWorld(class_310 client) {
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

	/** The open screen, drawn once; the draws it made. */
	public static class_332 render() {
		class_332 context = new class_332();
		class_310.method_1551().field_1755.method_25394(context, 0, 0, 0);
		return context;
	}

	/**
	 * Clicks what shows the label, as the mouse does, at the point where it was drawn (screens may
	 * scale their canvas): the widget with that label, else the drawn text holding it.
	 */
	public static void click(String label) {
		class_437 screen = class_310.method_1551().field_1755;
		List<class_332.Draw> draws = render().draws;
		class_332.Draw target = screen.method_25396().stream()
				.filter(element -> element instanceof class_339 w && w.method_25369().getString().contains(label))
				.map(class_339.class::cast).findFirst()
				.flatMap(w -> draws.stream().filter(d -> d.x() == w.method_46426() && d.y() == w.method_46427() && d.width() == w.method_25368()).findFirst())
				.or(() -> draws.stream().filter(d -> d.text() != null && d.text().contains(label)).findFirst())
				.orElseThrow(() -> new AssertionError("Nothing drawn shows " + label));
		screen.method_25402(target.screenX() + 1, target.screenY() + 1, 0);
	}

	/** The open screen's text field whose label holds the text. */
	public static class_342 field(String label) {
		return class_310.method_1551().field_1755.method_25396().stream()
				.filter(element -> element instanceof class_342 w && w.method_25369().getString().contains(label))
				.map(class_342.class::cast).findFirst().orElseThrow(() -> new AssertionError("No field " + label));
	}

	/** Waits (up to 5 s) for work done off-thread, e.g. the guild state decoder. */
	public static <T> T await(Supplier<T> value, Predicate<T> done) throws InterruptedException {
		long end = System.nanoTime() + 5_000_000_000L;
		T current = value.get();
		while (!done.test(current) && System.nanoTime() < end) {
			Thread.sleep(5);
			current = value.get();
		}
		return current;
	}
}
