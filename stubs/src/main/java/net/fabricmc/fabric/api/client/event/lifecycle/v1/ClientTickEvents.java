// Stand-in for Fabric API: net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_638;

public final class ClientTickEvents {
	/** START_CLIENT_TICK */
	public static final Event<StartTick> START_CLIENT_TICK = EventFactory.createArrayBacked(StartTick.class, listeners -> client -> {
		for (StartTick l : listeners) l.onStartTick(client);
	});
	/** END_CLIENT_TICK */
	public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class, listeners -> client -> {
		for (EndTick l : listeners) l.onEndTick(client);
	});
	/** START_WORLD_TICK */
	public static final Event<StartWorldTick> START_WORLD_TICK = EventFactory.createArrayBacked(StartWorldTick.class, listeners -> world -> {
		for (StartWorldTick l : listeners) l.onStartTick(world);
	});
	/** END_WORLD_TICK */
	public static final Event<EndWorldTick> END_WORLD_TICK = EventFactory.createArrayBacked(EndWorldTick.class, listeners -> world -> {
		for (EndWorldTick l : listeners) l.onEndTick(world);
	});

	private ClientTickEvents() {
	}

	@FunctionalInterface
	public interface StartTick {
		void onStartTick(class_310 client);
	}

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(class_310 client);
	}

	@FunctionalInterface
	public interface StartWorldTick {
		void onStartTick(class_638 world);
	}

	@FunctionalInterface
	public interface EndWorldTick {
		void onEndTick(class_638 world);
	}
}
