// Stand-in for Fabric API: net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
	/** BEFORE_INIT: fired by Screen.init(client, width, height) before the screen's init. */
	public static final Event<BeforeInit> BEFORE_INIT = EventFactory.createArrayBacked(BeforeInit.class, listeners -> (client, screen, w, h) -> {
		for (BeforeInit l : listeners) l.beforeInit(client, screen, w, h);
	});
	/** AFTER_INIT: fired by Screen.init(client, width, height) after the screen's init. */
	public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, w, h) -> {
		for (AfterInit l : listeners) l.afterInit(client, screen, w, h);
	});

	/**
	 * Per-screen events stay in these maps for as long as the screen is reachable, so listeners
	 * survive a re-init; Fabric API makes fresh per-screen events each time the screen is
	 * initialized, dropping earlier listeners.
	 */
	private static final Map<class_437, Event<Remove>> REMOVE = new WeakHashMap<>();
	private static final Map<class_437, Event<BeforeRender>> BEFORE_RENDER = new WeakHashMap<>();
	private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();
	private static final Map<class_437, Event<BeforeTick>> BEFORE_TICK = new WeakHashMap<>();
	private static final Map<class_437, Event<AfterTick>> AFTER_TICK = new WeakHashMap<>();

	private ScreenEvents() {
	}

	/** remove(screen): fired when the screen is removed (closed or replaced). */
	public static synchronized Event<Remove> remove(class_437 screen) {
		// A null screen is accepted here, because WeakHashMap takes a null key, and all null
		// callers then share one event; Fabric API throws for a null screen.
		return REMOVE.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(Remove.class, listeners -> sc -> {
			for (Remove l : listeners) l.onRemove(sc);
		}));
	}

	/** beforeRender(screen) */
	public static synchronized Event<BeforeRender> beforeRender(class_437 screen) {
		return BEFORE_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeRender.class, listeners -> (sc, ctx, x, y, d) -> {
			for (BeforeRender l : listeners) l.beforeRender(sc, ctx, x, y, d);
		}));
	}

	/** afterRender(screen) */
	public static synchronized Event<AfterRender> afterRender(class_437 screen) {
		return AFTER_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterRender.class, listeners -> (sc, ctx, x, y, d) -> {
			for (AfterRender l : listeners) l.afterRender(sc, ctx, x, y, d);
		}));
	}

	/** beforeTick(screen) */
	public static synchronized Event<BeforeTick> beforeTick(class_437 screen) {
		return BEFORE_TICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeTick.class, listeners -> sc -> {
			for (BeforeTick l : listeners) l.beforeTick(sc);
		}));
	}

	/** afterTick(screen) */
	public static synchronized Event<AfterTick> afterTick(class_437 screen) {
		return AFTER_TICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterTick.class, listeners -> sc -> {
			for (AfterTick l : listeners) l.afterTick(sc);
		}));
	}

	@FunctionalInterface
	public interface BeforeInit {
		void beforeInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
	}

	@FunctionalInterface
	public interface AfterInit {
		void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
	}

	@FunctionalInterface
	public interface Remove {
		void onRemove(class_437 screen);
	}

	@FunctionalInterface
	public interface BeforeRender {
		void beforeRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
	}

	@FunctionalInterface
	public interface AfterRender {
		void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
	}

	@FunctionalInterface
	public interface BeforeTick {
		void beforeTick(class_437 screen);
	}

	@FunctionalInterface
	public interface AfterTick {
		void afterTick(class_437 screen);
	}
}
