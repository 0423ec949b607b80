/*
 * Reaches an optional Raid Dens mod through reflection, so there is no compile-time dependency on
 * it. ensureLookup resolves the needed fields, methods and classes once, on first use, and on any
 * failure leaves them all null or empty; getButtons and clearRaidUi then skip whatever was not
 * found. clearRaidUi drops the overlay, empties the overlay queue, resets the static button
 * widgets and closes the current screen if it is a click-handler screen. Reflective failures are
 * swallowed, so a missing or changed mod leaves these calls as no-ops.
 */
package fr.ralrovio.mod.client.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;

/**
 * Client-only compatibility bridge for Raid Dens, resolved by reflection. Clears the Raid Dens overlay,
 * its overlay queue and its button states, and closes a Raid Dens click-handling screen.
 */
public final class CobblemonRaidDensClientCompat {
    private static final String GUI_MANAGER_CLASS = "com.necro.raid.dens.common.client.gui.RaidDenGuiManager";
    private static final String SCREEN_COMPONENTS_CLASS =
        "com.necro.raid.dens.common.client.gui.RaidScreenComponents";
    private static final String RAID_BUTTON_CLASS =
        "com.necro.raid.dens.common.client.gui.buttons.AbstractRaidButton";
    private static final String CLICK_HANDLER_CLASS =
        "com.necro.raid.dens.common.client.gui.screens.ClickHandler";

    /**
     * Set before the lookup runs, so a failed lookup is not retried on later calls.
     */
    private static boolean lookupAttempted;
    private static Field raidOverlayField;
    private static Field overlayQueueField;
    private static Field[] screenComponentFields = new Field[0];
    private static Method buttonsGetter;
    private static Method setButtonHover;
    private static Class<?> clickHandlerClass;

    private CobblemonRaidDensClientCompat() {
    }

    /**
     * Returns whatever list the mod's static getButtons gives, or an empty list when the method is
     * missing, returns something other than a List, or throws.
     */
    public static List<?> getButtons() {
        ensureLookup();
        if (buttonsGetter == null) {
            return List.of();
        }

        try {
            final Object buttons = buttonsGetter.invoke(null);
            return buttons instanceof List<?> list ? list : List.of();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return List.of();
        }
    }

    public static void clearRaidUi(final class_310 client) {
        ensureLookup();
        try {
            if (raidOverlayField != null) {
                raidOverlayField.set(null, null);
            }
            // The queue is emptied only when the field currently holds a List; anything else is
            // left alone.
            if (overlayQueueField != null && overlayQueueField.get(null) instanceof List<?> queue) {
                queue.clear();
            }
            // Runs inside the same try, so an exception from the overlay or queue step leaves the
            // buttons unreset.
            resetButtons();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
        }

        // Outside the try so the screen still closes when the reflective clearing failed; passing
        // null to method_1507 leaves no screen open.
        final class_437 currentScreen = client.field_1755;
        if (currentScreen != null && clickHandlerClass != null && clickHandlerClass.isInstance(currentScreen)) {
            client.method_1507(null);
        }
    }

    /**
     * For each public static component field holding a widget, sets field_22763 to true, calls
     * method_25365(false) and, when found, setHover(false). Instance fields are skipped because
     * get(null) needs a static field. An exception from one widget stops the loop and reaches
     * clearRaidUi's catch, leaving later fields untouched.
     */
    private static void resetButtons() throws ReflectiveOperationException {
        for (final Field field : screenComponentFields) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            final Object value = field.get(null);
            if (!(value instanceof class_339 widget)) {
                continue;
            }
            widget.field_22763 = true;
            widget.method_25365(false);
            if (setButtonHover != null) {
                setButtonHover.invoke(value, false);
            }
        }
    }

    /**
     * Classes are loaded with initialisation off, so the lookup runs none of their static
     * initialisers. getField and getMethod find public members only. One failed lookup resets
     * every handle, so no partial set is kept.
     */
    private static void ensureLookup() {
        if (lookupAttempted) {
            return;
        }
        lookupAttempted = true;

        try {
            final ClassLoader loader = CobblemonRaidDensClientCompat.class.getClassLoader();
            final Class<?> managerClass = Class.forName(GUI_MANAGER_CLASS, false, loader);
            final Class<?> componentsClass = Class.forName(SCREEN_COMPONENTS_CLASS, false, loader);
            final Class<?> buttonClass = Class.forName(RAID_BUTTON_CLASS, false, loader);

            raidOverlayField = managerClass.getField("RAID_OVERLAY");
            overlayQueueField = managerClass.getField("OVERLAY_QUEUE");
            buttonsGetter = managerClass.getMethod("getButtons");
            screenComponentFields = componentsClass.getFields();
            setButtonHover = buttonClass.getMethod("setHover", boolean.class);
            clickHandlerClass = Class.forName(CLICK_HANDLER_CLASS, false, loader);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            raidOverlayField = null;
            overlayQueueField = null;
            screenComponentFields = new Field[0];
            buttonsGetter = null;
            setButtonHover = null;
            clickHandlerClass = null;
        }
    }
}
