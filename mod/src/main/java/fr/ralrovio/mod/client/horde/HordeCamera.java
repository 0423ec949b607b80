/*
 * Drives the camera during a bonk: each frame distance() measures the elapsed time, picks a target
 * from the partner's size and the player's zoom, and eases the shown distance and lift toward it.
 * clip() and raise() then reuse the time and lift from that frame, so distance() runs first.
 * Scrolling rescales the zoom, which is kept as a multiple of the fit so it carries across
 * partners of any size. save() writes the zoom to the config file that load() reads when the class
 * starts, and all of this state is static and shared.
 */
package fr.ralrovio.mod.client.horde;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3532;

import org.slf4j.LoggerFactory;

/** The camera distance and lift during a bonk. `zoom` is relative to the fitted distance, clamped to that fit's
 * limits, and saved to a config file. */
public final class HordeCamera {
    /** Camera distance per block of partner size. */
    private static final float BACK_PER_BLOCK = 2.2f;
    /** Upper bound of the fitted distance. */
    private static final float FURTHEST_FIT = 20f;
    /** Hard cap on the zoomed distance. */
    private static final float FURTHEST = 30f;
    /** Zoom factor of one scroll notch. */
    private static final float NOTCH = 1.1f;
    /** Largest zoom as a multiple of the fit. */
    private static final float MOST_ZOOM = 2f;
    /** Share of the partner's top height the camera is lifted toward. */
    private static final float PIVOT_SHARE = 0.75f;
    /** Player eye height from the feet. */
    private static final float EYES = 1.62f;
    /** Upper bound of the lift. */
    private static final float MOST_RAISE = 3f;
    /** How fast the view eases toward a new distance (per second, higher is snappier). */
    private static final float EASE = 6f;
    /** Blocks per second the clip distance closes in. */
    private static final float CLIP_CLOSES = 30f;
    /** Blocks per second the clip distance opens out. */
    private static final float CLIP_OPENS = 14f;
    /**
     * Declared above zoom because static fields start in order and load() reads this path.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("ralrovio").resolve("cobblebonk_camera.txt");

    private static float zoom = load();
    private static float savedZoom = zoom;
    private static float shown;
    private static float clip;
    private static float raised;
    /**
     * Set only by distance() and also read by clip(), so clip() eases by the time the last
     * distance() call measured.
     */
    private static float frameSeconds;
    /**
     * Starts at 0, so the first distance() call sees a huge gap, which the 0.25 s cap bounds.
     */
    private static long lastNanos;
    /** The run the view last eased over, so the first frame of a new run starts at its distance without gliding. */
    private static int run = -1;

    private HordeCamera() {}

    /** The distance to put the camera at this frame, eased toward the zoom target, or `-1` outside a bonk. */
    public static float distance() {
        var state = HordeClientState.current();
        if (state == null) {
            return -1;
        }
        var now = System.nanoTime();
        // Capping the step keeps a stall or the first frame from jumping the easing all the way to
        // its goal.
        frameSeconds = Math.min(0.25f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;
        if (state.runId != run) {
            run = state.runId;
            // A new run snaps to its base distance, so the view does not glide over from the last
            // run's distance.
            shown = clip = state.camera;
            raised = 0;
        }
        var cutscene = HordeEvolution.cameraZoom(state);
        // While an evolution plays, the plain fit is used instead of the player's zoom.
        var ceiling = HordeEvolution.of(state) != null ? 1f : zoom;
        var goal = limited(state, fit(state), ceiling);
        // Frame-rate independent: at 60 fps, 1 - e^(-6 × 0.0167) ≈ 0.095, so about a tenth of the
        // remaining gap closes each frame.
        float ease = 1 - (float) Math.exp(-EASE * frameSeconds);
        shown += (goal - shown) * ease;
        // Lift toward a share of the partner's height above the player's eyes, within MOST_RAISE.
        float height = HordeWorldRenderer.partnerTop(state);
        // For a partner top of 6: 6 × 0.75 - 1.62 = 2.88 blocks of lift, and small partners clamp
        // to 0.
        float wanted = class_3532.method_15363(height * PIVOT_SHARE - EYES, 0, MOST_RAISE);
        raised += (wanted - raised) * ease;
        // The cutscene factor is applied after easing, so it scales the view at once and is not
        // eased.
        return shown * cutscene;
    }

    /** Eases the third-person collision distance toward the allowed one: it closes fast and opens slower. */
    public static float clip(float allowed) {
        if (HordeClientState.current() == null) {
            return allowed;
        }
        // At 60 fps this closes up to 0.5 block a frame and opens about 0.23, and it never passes
        // the allowed distance.
        clip = allowed < clip
            ? Math.max(allowed, clip - CLIP_CLOSES * frameSeconds)
            : Math.min(allowed, clip + CLIP_OPENS * frameSeconds);
        return clip;
    }

    /** The camera lift this frame, or 0 outside a bonk. */
    public static float raise() {
        return HordeClientState.current() == null ? 0 : raised;
    }

    /** How far the shown distance exceeds the run's base camera distance, or 0 outside a bonk. */
    static float pulledBack() {
        var state = HordeClientState.current();
        return state == null ? 0 : Math.max(0, shown - state.camera);
    }

    /** Folds one scroll of the wheel into the zoom, clamped to this run's limits (at most {@link #MOST_ZOOM}x the
     * fit). Returns whether the scroll was consumed. */
    public static boolean scroll(double vertical) {
        var state = HordeClientState.current();
        class_310 client = class_310.method_1551();
        if (state != null && client.field_1755 == null && client.method_18506() == null) {
            class_315 options = client.field_1690;
            // The scroll amount, or just its sign when the first option is on, times the second
            // option's value.
            double notches = (options.method_42439().method_41753() ? Math.signum(vertical) : vertical)
                    * options.method_41806().method_41753();
            var fit = fit(state);
            // The stored zoom is clamped to this run's limits first, so a zoom past what this fit
            // allows needs no extra notches to come back.
            var from = limited(state, fit, zoom) / fit;
            // With a fit of 10 and a base of 5, one notch up gives 1 / 1.1 ≈ 0.909, so 9.09 blocks
            // within [5, 20] and a zoom of 0.909. Scrolling down pulls back.
            zoom = limited(state, fit, from * (float) Math.pow(NOTCH, -notches)) / fit;
            return true;
        }
        return false;
    }

    static void save() {
        // savedZoom changes only after a write succeeds, so a failed save is tried again on the
        // next call.
        if (zoom == savedZoom) {
            return;
        }
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, Float.toString(zoom));
            savedZoom = zoom;
        } catch (IOException failure) {
            LoggerFactory.getLogger(HordeCamera.class).warn("Unable to save the Cobblebonk camera to {}", FILE, failure);
        }
    }

    /** Loads the saved zoom, or 1 if the file is absent or unreadable. */
    private static float load() {
        try {
            // The value is clamped to [0.2, 2], and a missing file or a bad number falls back to
            // 1.
            return class_3532.method_15363(Float.parseFloat(Files.readString(FILE).trim()), 0.2f, MOST_ZOOM);
        } catch (IOException | NumberFormatException failure) {
            return 1;
        }
    }

    /** The distance fitted to the partner's size, between the run's camera distance and {@link #FURTHEST_FIT}. */
    private static float fit(HordeClientState state) {
        // A partner size of 5 gives 11 blocks. When the base exceeds 20, both bounds are the base.
        return class_3532.method_15363(BACK_PER_BLOCK * HordeWorldRenderer.partnerSize(state), state.camera, Math.max(state.camera, FURTHEST_FIT));
    }

    /** The zoomed fit, clamped between the run's camera distance and the zoom and hard caps. */
    private static float limited(HordeClientState state, float fit, float zoom) {
        // A fit of 20 at zoom 2 gives 40, capped at min(40, 30) = 30. The base wins whenever it
        // exceeds that cap.
        return class_3532.method_15363(fit * zoom, state.camera, Math.max(state.camera, Math.min(fit * MOST_ZOOM, FURTHEST)));
    }

}
