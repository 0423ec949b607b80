// Stand-in for Fabric API: net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/**
 * Fabric API's class has more stages, such as BEFORE_ENTITIES and LAST; this stub offers only
 * these three.
 */
public final class WorldRenderEvents {
	/** START */
	public static final Event<Start> START = EventFactory.createArrayBacked(Start.class, listeners -> context -> {
		for (Start listener : listeners) listener.onStart(context);
	});
	/** AFTER_ENTITIES */
	public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class, listeners -> context -> {
		for (AfterEntities listener : listeners) listener.afterEntities(context);
	});
	/** END */
	public static final Event<End> END = EventFactory.createArrayBacked(End.class, listeners -> context -> {
		for (End listener : listeners) listener.onEnd(context);
	});

	private WorldRenderEvents() {
	}

	@FunctionalInterface
	public interface Start {
		void onStart(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface AfterEntities {
		void afterEntities(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface End {
		void onEnd(WorldRenderContext context);
	}
}
