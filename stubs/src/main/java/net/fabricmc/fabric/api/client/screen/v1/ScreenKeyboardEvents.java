// Stand-in for Fabric API: net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_437;

public final class ScreenKeyboardEvents {
	/**
	 * These events last for as long as the screen is reachable, while Fabric API recreates them
	 * each time the screen is initialized.
	 */
	private static final Map<class_437, Event<AllowKeyPress>> ALLOW_KEY_PRESS = new WeakHashMap<>();
	private static final Map<class_437, Event<BeforeKeyPress>> BEFORE_KEY_PRESS = new WeakHashMap<>();
	private static final Map<class_437, Event<AfterKeyPress>> AFTER_KEY_PRESS = new WeakHashMap<>();

	private ScreenKeyboardEvents() {
	}

	/** allowKeyPress(screen): any listener answering false cancels the key press. */
	public static synchronized Event<AllowKeyPress> allowKeyPress(class_437 screen) {
		return ALLOW_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class, listeners -> (sc, key, scancode, modifiers) -> {
			for (AllowKeyPress l : listeners) if (!l.allowKeyPress(sc, key, scancode, modifiers)) return false;
			return true;
		}));
	}

	/** beforeKeyPress(screen) */
	public static synchronized Event<BeforeKeyPress> beforeKeyPress(class_437 screen) {
		return BEFORE_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(BeforeKeyPress.class, listeners -> (sc, key, scancode, modifiers) -> {
			for (BeforeKeyPress l : listeners) l.beforeKeyPress(sc, key, scancode, modifiers);
		}));
	}

	/** afterKeyPress(screen) */
	public static synchronized Event<AfterKeyPress> afterKeyPress(class_437 screen) {
		return AFTER_KEY_PRESS.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterKeyPress.class, listeners -> (sc, key, scancode, modifiers) -> {
			for (AfterKeyPress l : listeners) l.afterKeyPress(sc, key, scancode, modifiers);
		}));
	}

	/** The host's side (what the keyboard handler does): allow, before, the screen's keyPressed, after. Answers whether the screen took it. */
	public static boolean pressKey(class_437 screen, int key, int scancode, int modifiers) {
		if (!allowKeyPress(screen).invoker().allowKeyPress(screen, key, scancode, modifiers)) return false;
		beforeKeyPress(screen).invoker().beforeKeyPress(screen, key, scancode, modifiers);
		boolean handled = screen.method_25404(key, scancode, modifiers);
		afterKeyPress(screen).invoker().afterKeyPress(screen, key, scancode, modifiers);
		return handled;
	}

	@FunctionalInterface
	public interface AllowKeyPress {
		boolean allowKeyPress(class_437 screen, int key, int scancode, int modifiers);
	}

	@FunctionalInterface
	public interface BeforeKeyPress {
		void beforeKeyPress(class_437 screen, int key, int scancode, int modifiers);
	}

	@FunctionalInterface
	public interface AfterKeyPress {
		void afterKeyPress(class_437 screen, int key, int scancode, int modifiers);
	}
}
