// Stand-in for Fabric API: net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
	/**
	 * These events last for as long as the screen is reachable, while Fabric API recreates them
	 * each time the screen is initialized.
	 */
	private static final Map<class_437, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();
	private static final Map<class_437, Event<BeforeMouseClick>> BEFORE_MOUSE_CLICK = new WeakHashMap<>();
	private static final Map<class_437, Event<AfterMouseClick>> AFTER_MOUSE_CLICK = new WeakHashMap<>();

	private ScreenMouseEvents() {
	}

	/** allowMouseClick(screen): any listener answering false cancels the click. */
	public static synchronized Event<AllowMouseClick> allowMouseClick(class_437 screen) {
		return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class, listeners -> (sc, x, y, button) -> {
			for (AllowMouseClick l : listeners) if (!l.allowMouseClick(sc, x, y, button)) return false;
			return true;
		}));
	}

	/** beforeMouseClick(screen) */
	public static synchronized Event<BeforeMouseClick> beforeMouseClick(class_437 screen) {
		return BEFORE_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeMouseClick.class, listeners -> (sc, x, y, button) -> {
			for (BeforeMouseClick l : listeners) l.beforeMouseClick(sc, x, y, button);
		}));
	}

	/** afterMouseClick(screen) */
	public static synchronized Event<AfterMouseClick> afterMouseClick(class_437 screen) {
		return AFTER_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterMouseClick.class, listeners -> (sc, x, y, button) -> {
			for (AfterMouseClick l : listeners) l.afterMouseClick(sc, x, y, button);
		}));
	}

	/** The host's side (what the mouse handler does): allow, before, the screen's mouseClicked, after. Answers whether the screen took it. */
	public static boolean click(class_437 screen, double mouseX, double mouseY, int button) {
		if (!allowMouseClick(screen).invoker().allowMouseClick(screen, mouseX, mouseY, button)) return false;
		beforeMouseClick(screen).invoker().beforeMouseClick(screen, mouseX, mouseY, button);
		boolean handled = screen.method_25402(mouseX, mouseY, button);
		afterMouseClick(screen).invoker().afterMouseClick(screen, mouseX, mouseY, button);
		return handled;
	}

	@FunctionalInterface
	public interface AllowMouseClick {
		boolean allowMouseClick(class_437 screen, double mouseX, double mouseY, int button);
	}

	@FunctionalInterface
	public interface BeforeMouseClick {
		void beforeMouseClick(class_437 screen, double mouseX, double mouseY, int button);
	}

	@FunctionalInterface
	public interface AfterMouseClick {
		void afterMouseClick(class_437 screen, double mouseX, double mouseY, int button);
	}
}
