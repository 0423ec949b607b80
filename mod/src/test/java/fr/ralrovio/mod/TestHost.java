package fr.ralrovio.mod;

import java.util.function.Supplier;

import fr.calbeno.factions.client.FactionsClientMod;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

/** Plays the host once per JVM: makes the client on the test thread and runs the mod's entrypoints. */
public final class TestHost {
	private static boolean booted;

	private TestHost() {
	}

	/** Runs the entrypoints once, then joins a server and clears the C2S payloads recorded so far. */
	public static synchronized class_310 boot() {
		class_310 client = class_310.method_1551();
		if (!booted) {
			booted = true;
			new FactionsClientMod().onInitializeClient();
		}
		ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, ClientPlayNetworking.SENDER, client);
		client.runTasks();
		ClientPlayNetworking.SENT.clear();
		return client;
	}

	/** Waits (up to 5 s) for work done off-thread, e.g. the guild state decoder. */
	public static <T> T await(Supplier<T> value, java.util.function.Predicate<T> done) throws InterruptedException {
		long end = System.nanoTime() + 5_000_000_000L;
		T current = value.get();
		while (!done.test(current) && System.nanoTime() < end) {
			Thread.sleep(5);
			current = value.get();
		}
		return current;
	}
}
