/*
 * Adapts Xaero's Minimap to horde runs through reflection and hooks, keeping per-frame and
 * per-session state in statics. Each frame, hooks report Xaero's HUD pass (onHudPass) and the
 * start of its minimap draw (skipMinimap). They also feed the render inputs (prepare), which
 * afterElements uses to draw the horde markers. drewMinimap then runs the HUD pass itself if Xaero
 * did not, reads the frame flags and resets them. After 30 consecutive started frames without
 * markers, or any thrown failure, the latched broken flag turns every override off. The shape,
 * north-lock, arrow, zoom and transform getters substitute values only while overriding holds.
 */
package fr.ralrovio.mod.client.compat;

import fr.ralrovio.mod.client.horde.HordeMinimap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compatibility with the client mod Xaero's Minimap. It only engages while the horde
 * minimap is running; anywhere else it is inert bookkeeping.
 *
 * <p>During a horde run it forces a circular, rotating minimap with an arrow for the player,
 * fits the zoom to the horde's view radius, moves the minimap module and draws the horde
 * markers on it.</p>
 *
 * <p>Every Xaero class is reached reflectively. The first failure disables the integration for
 * the rest of the session, and the horde minimap falls back to its own disc.</p>
 */
public final class XaeroHordeMinimap {
    private static final Logger LOGGER = LoggerFactory.getLogger(XaeroHordeMinimap.class);

    /**
     * Checked once when the class loads, against either mod id.
     */
    private static final boolean INSTALLED = FabricLoader.getInstance().isModLoaded("xaerominimap")
            || FabricLoader.getInstance().isModLoaded("xaerominimapfair");

    /**
     * Consecutive frames in which Xaero drew its minimap without the horde markers, tolerated
     * before falling back to the horde minimap's own disc.
     */
    private static final int MISSES_BEFORE_FALLBACK = 30;

    /** Xaero's setting values for the circular shape and the arrow for the main entity. */
    private static final int CIRCLE = 1;
    /**
     * CIRCLE and ARROW replace the player's own setting values only while overriding.
     */
    private static final int ARROW = 2;

    /**
     * sin through circle are copied by prepare and read by afterElements and zoom. The initial
     * values apply only until the first prepare.
     */
    private static double sin;
    private static double cos = -1;
    private static double pixelsPerBlock = 1;
    private static int halfView;
    private static float unit = 1;
    private static boolean circle = true;
    /**
     * Count of Xaero HUD passes reported this frame. Zero means drewMinimap has to run the pass
     * itself.
     */
    private static int hudPasses;
    /**
     * Consecutive frames in which the draw started but no markers were drawn. Frames that never
     * started neither count nor reset it.
     */
    private static int misses;
    /**
     * Per-frame flags, set by the hooks and cleared by drewMinimap and idle.
     */
    private static boolean minimapStarted;
    private static boolean markersDrawn;
    /** Latched the first time an integration step fails: off for the rest of the session. */
    private static boolean broken;
    /** Looked up at most once. */
    private static boolean hudPassLookedUp;
    private static boolean moduleLookedUp;
    /**
     * Stays null after a failed lookup or a failed call, so the pass is never attempted again this
     * session.
     */
    private static MethodHandle hudPass;
    private static Object minimapModule;
    private static Object transform;
    private static Field transformX;
    private static Field transformY;
    /**
     * The last gap written into the transform. Integer.MIN_VALUE guarantees the first write,
     * because computed gaps are never negative.
     */
    private static int transformGap = Integer.MIN_VALUE;

    private XaeroHordeMinimap() {
    }

    /**
     * Runs Xaero's Minimap's HUD pass if it has not run this frame, then resets the frame state.
     *
     * @return whether Xaero drew its minimap with the horde markers this frame
     */
    public static boolean drewMinimap(class_332 context, class_9779 tickCounter) {
        if (!INSTALLED) return false;
        // Runs the pass only when Xaero's own pass did not report this frame, so the minimap is
        // not drawn twice.
        if (!broken && hudPasses == 0) runHudPass(context, tickCounter);

        // The flags are read before being reset, so the next frame starts clean whatever happens
        // below.
        boolean drawn = markersDrawn && !broken;
        boolean started = minimapStarted;
        hudPasses = 0;
        minimapStarted = false;
        markersDrawn = false;

        if (drawn) {
            misses = 0;
        } else if (started && !broken && ++misses >= MISSES_BEFORE_FALLBACK) {
            fail("Xaero's Minimap drew without the horde markers", null);
        }
        return drawn;
    }

    /**
     * Clears the frame state.
     */
    public static void idle() {
        // Resetting misses here means the fallback needs 30 misses without an idle call between
        // them.
        misses = 0;
        hudPasses = 0;
        minimapStarted = false;
        markersDrawn = false;
    }

    private static void runHudPass(class_332 context, class_9779 tickCounter) {
        // Only one lookup is attempted. A failure logs once and leaves hudPass null.
        if (!hudPassLookedUp) {
            hudPassLookedUp = true;
            try {
                // Loaded without initialising the class. publicLookup then needs a public static
                // method with exactly this signature.
                Class<?> core = Class.forName("xaero.common.core.XaeroMinimapCore", false,
                        XaeroHordeMinimap.class.getClassLoader());
                hudPass = MethodHandles.publicLookup().findStatic(core, "handleRenderModOverlay",
                        MethodType.methodType(void.class, class_332.class, class_9779.class));
            } catch (ReflectiveOperationException | LinkageError | RuntimeException failure) {
                LOGGER.warn("Xaero's Minimap HUD entry point not found; its minimap may not show during horde runs", failure);
            }
        }
        if (hudPass == null) return;

        try {
            // invokeExact needs the argument static types and the void return to match the
            // looked-up method type exactly.
            hudPass.invokeExact(context, tickCounter);
        } catch (VirtualMachineError error) {
            // Errors such as running out of memory are rethrown and never turned into a fallback.
            throw error;
        } catch (Throwable failure) {
            // Stood down for the session rather than faulting every frame of it.
            hudPass = null;
            fail("Xaero's Minimap failed to draw during a horde run", failure);
        }
    }

    /** {@code true} while the geometry overrides should be applied to Xaero's render. */
    public static boolean overriding() {
        return INSTALLED && !broken && HordeMinimap.running();
    }

    /** Mixin: Xaero's Minimap's HUD pass just ran. */
    public static void onHudPass() {
        hudPasses++;
    }

    /**
     * Mixin: Xaero's Minimap is about to draw its minimap.
     *
     * @return whether that draw should be skipped, which is the case during a horde run once the
     *         integration has failed
     */
    public static boolean skipMinimap() {
        if (!INSTALLED || !HordeMinimap.running()) return false;
        if (broken) return true;

        // Marks that the draw began, so a frame without markers counts as a miss.
        minimapStarted = true;
        return false;
    }

    public static int shape(int shape) {
        return overriding() ? CIRCLE : shape;
    }

    public static boolean lockedNorth(boolean lockedNorth) {
        // Forced to false while overriding, so the minimap rotates with the player.
        return lockedNorth && !overriding();
    }

    public static int mainEntityAs(int mainEntityAs) {
        return overriding() ? ARROW : mainEntityAs;
    }

    /**
     * The zoom that fits the horde's view radius into the minimap, or {@code -1} when the
     * overrides are off.
     */
    public static double zoom() {
        if (!overriding()) return -1;

        // Derived from the view size Xaero last rendered with.
        double unzoomed = halfView > 0 && unit > 0 ? 2D * halfView / unit : 128D;
        // E.g. a view radius of 48 gives 2.67. The result is clamped to 1 to 5, so a radius of 0
        // gives Infinity and then 5.
        double fit = unzoomed / HordeMinimap.viewRadius();
        return Math.max(1D, Math.min(5D, fit));
    }

    /**
     * The module transform that moves Xaero's minimap during a horde run, or {@code null} to
     * leave it alone.
     */
    public static Object transform(Object module) {
        if (!overriding()) return null;

        class_310 client = class_310.method_1551();
        // The position is left alone while one of Xaero's own screens is open.
        class_437 screen = client.field_1755;
        // Matches on the class-name prefix of the open screen.
        if (screen != null && screen.getClass().getName().startsWith("xaero.")) return null;

        // Only one module lookup is ever made, so a failure there or a refused write below
        // disables the transform for the session.
        if (!moduleLookedUp) lookUpModule();
        // Other HUD modules get null and keep Xaero's own placement.
        if (transform == null || module != minimapModule) return null;

        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        // Offset from the top right corner: the horde margin, less the inset of Xaero's frame.
        float frameInset = (float) (5F * unit / client.method_22683().method_4495());
        // E.g. a margin of 10 less an inset of 2.5 gives round(7.5) = 8. A negative result is
        // raised to 0.
        int gap = Math.max(0, Math.round(HordeMinimap.screenMargin(width, height) - frameInset));
        // The reflective write happens only when the gap changes, not every frame.
        if (gap != transformGap) {
            try {
                transformX.setInt(transform, gap);
                transformY.setInt(transform, gap);
                transformGap = gap;
            } catch (IllegalAccessException | RuntimeException failure) {
                // A release that refused the write: leave Xaero wherever it stands.
                transform = null;
                return null;
            }
        }
        return transform;
    }

    private static void lookUpModule() {
        moduleLookedUp = true;
        try {
            ClassLoader loader = XaeroHordeMinimap.class.getClassLoader();
            // Initialised here, unlike the HUD entry lookup, because the static MINIMAP value has
            // to be read.
            Object module = Class.forName("xaero.hud.minimap.BuiltInHudModules", true, loader)
                    .getField("MINIMAP").get(null);
            Class<?> transformClass = Class.forName("xaero.hud.module.ModuleTransform", true, loader);
            Object created = transformClass.getConstructor().newInstance();
            transformClass.getField("fromRight").setBoolean(created, true);
            transformX = transformClass.getField("x");
            transformY = transformClass.getField("y");
            // The module and transform are stored together only after every reflective step has
            // succeeded.
            minimapModule = module;
            transform = created;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException failure) {
            // The minimap stays where Xaero put it.
            transform = null;
            minimapModule = null;
            LOGGER.warn("Xaero's Minimap HUD module not found; the minimap keeps its position during horde runs", failure);
        }
    }

    /** Stores the inputs of Xaero's current minimap render, for the marker draw below. */
    public static void prepare(Object handler, double sin, double cos, double pixelsPerBlock,
                               int halfView, boolean circle, float unit) {
        // The handler is recorded so afterElements draws only during this handler's elements pass.
        overMapHandler = handler;
        XaeroHordeMinimap.sin = sin;
        XaeroHordeMinimap.cos = cos;
        XaeroHordeMinimap.pixelsPerBlock = pixelsPerBlock;
        XaeroHordeMinimap.halfView = halfView;
        XaeroHordeMinimap.circle = circle;
        XaeroHordeMinimap.unit = unit;
    }

    /**
     * Draws the horde's markers onto Xaero's minimap, from the inputs stored by
     * {@link #prepare}.
     */
    public static void afterElements(Object handler, class_332 context, class_243 renderPos) {
        // Skipped for other handlers, a missing render position, or when overrides are off.
        if (handler != overMapHandler || renderPos == null || !overriding()) return;

        // Set before drawing. If the draw throws, the broken flag still makes drewMinimap report
        // nothing drawn.
        markersDrawn = true;
        try {
            HordeMinimap.drawOnXaero(context, renderPos.field_1352, renderPos.field_1350, sin, cos, pixelsPerBlock,
                    halfView, unit, circle);
        } catch (RuntimeException | LinkageError failure) {
            // The compat stands itself down rather than faulting every frame of the runs that follow.
            fail("Drawing the horde markers on Xaero's Minimap failed", failure);
        }
    }

    /** The handler last prepared; markers are only drawn for its elements pass. */
    private static Object overMapHandler;

    private static void fail(String message, Throwable cause) {
        // Latched: only the first failure is logged, and later calls return at once.
        if (broken) return;
        broken = true;
        String fallback = message + "; the horde minimap uses its own disc for the rest of the session";
        if (cause == null) LOGGER.warn(fallback);
        else LOGGER.warn(fallback, cause);
    }
}
