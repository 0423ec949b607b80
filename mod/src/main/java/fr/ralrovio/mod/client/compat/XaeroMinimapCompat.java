/*
 * Toggles Xaero's Minimap's game-time info display through reflection. ensureLookup resolves every
 * needed class, method and field on the first toggle and caches them in statics. toggleGameTime
 * reads the display state, writes the opposite state and asks Xaero to save its settings. Any
 * failure to resolve or invoke is reported as UNAVAILABLE instead of being thrown.
 */
package fr.ralrovio.mod.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Xaero's Minimap compatibility.
 *
 * <p>The whole API is reflective: the integration is optional, and any failure to reach Xaero's
 * classes degrades to a no-op.</p>
 */
public final class XaeroMinimapCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger(XaeroMinimapCompat.class);

    private static final String BUILT_IN_INFO_DISPLAYS_CLASS = "xaero.hud.minimap.info.BuiltInInfoDisplays";
    private static final String INFO_DISPLAY_CLASS = "xaero.hud.minimap.info.InfoDisplay";
    private static final String HUD_MOD_CLASS = "xaero.common.HudMod";

    /**
     * The game-time display states written by the toggle: off and the 24-hour clock.
     */
    private static final Integer GAME_TIME_OFF = 0;
    /**
     * The states are boxed Integers so that Objects.equals matches the boxed value returned by
     * getState. A state of another boxed type never equals these constants.
     */
    private static final Integer GAME_TIME_DAY_24H = 1;

    public enum GameTimeToggle {
        ENABLED, DISABLED, UNAVAILABLE
    }

    /**
     * A single attempt is made per session. A failed lookup is never retried.
     */
    private static boolean lookupAttempted;
    /**
     * Non-null only when every handle below was resolved, so it alone signals that the feature is
     * available.
     */
    private static Object gameTimeDisplay;
    private static Method getState;
    private static Method setState;
    private static Field hudModInstance;
    private static Method getSettings;
    private static Method saveSettings;

    private XaeroMinimapCompat() {}

    /**
     * Toggles the game-time clock in Xaero's Minimap's HUD between off and the 24-hour clock,
     * then saves Xaero's settings.
     */
    public static GameTimeToggle toggleGameTime() {
        ensureLookup();
        // Every other handle was resolved whenever this is non-null.
        if (gameTimeDisplay == null) return GameTimeToggle.UNAVAILABLE;

        boolean enable;
        try {
            // Any state other than off, such as another clock format, counts as on and is switched
            // off. E.g. state 0 becomes 1, and state 1 becomes 0.
            enable = Objects.equals(getState.invoke(gameTimeDisplay), GAME_TIME_OFF);
            setState.invoke(gameTimeDisplay, enable ? GAME_TIME_DAY_24H : GAME_TIME_OFF);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException failure) {
            // A failure here may leave the state unchanged, and it is reported as unavailable.
            return GameTimeToggle.UNAVAILABLE;
        }
        // The state is already changed; a failed save is only logged.
        try {
            // INSTANCE is static, so it is read with a null receiver.
            Object settings = getSettings.invoke(hudModInstance.get(null));
            saveSettings.invoke(settings);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException failure) {
            LOGGER.warn("Unable to save Xaero's Minimap settings", failure);
        }
        return enable ? GameTimeToggle.ENABLED : GameTimeToggle.DISABLED;
    }

    private static void ensureLookup() {
        if (lookupAttempted) return;
        // Set before the try, so a failing lookup is not repeated on each toggle.
        lookupAttempted = true;

        try {
            ClassLoader loader = XaeroMinimapCompat.class.getClassLoader();
            // These classes are loaded without initialisation. Only the built-in displays class
            // below is initialised, because its static field is read.
            Class<?> infoDisplayClass = Class.forName(INFO_DISPLAY_CLASS, false, loader);
            Class<?> hudModClass = Class.forName(HUD_MOD_CLASS, false, loader);
            getState = infoDisplayClass.getMethod("getState");
            setState = infoDisplayClass.getMethod("setState", Object.class);
            hudModInstance = hudModClass.getField("INSTANCE");
            getSettings = hudModClass.getMethod("getSettings");
            // saveSettings is looked up on the declared return type of getSettings.
            saveSettings = getSettings.getReturnType().getMethod("saveSettings");
            // Resolved last, so it is assigned only after every earlier handle succeeded.
            gameTimeDisplay = Class.forName(BUILT_IN_INFO_DISPLAYS_CLASS, true, loader).getField("TIME").get(null);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Xaero is optional - absence, a renamed member and a broken static initialiser all
            // mean the same thing here: no game-time display to control.
            gameTimeDisplay = null;
            getState = null;
            setState = null;
            hudModInstance = null;
            getSettings = null;
            saveSettings = null;
        }
    }
}
