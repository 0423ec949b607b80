/*
 * Caches Cobblemon model widgets keyed by species, aspect set and on-screen pixel size, and draws
 * them into a GUI context. beginFrame must run once per frame before any draw: it advances a frame
 * counter and measures the elapsed ticks. draw feeds those ticks to each widget only on its first
 * draw of that frame. draw turns the caller's canvas coordinates into physical pixels from the
 * current transform, builds or reuses a widget, renders it tinted by a grey shade, and marks
 * entries that fail so they are skipped until evicted from the access-ordered cache.
 */
package fr.ralrovio.mod.client.fusionlab;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/** Reuses one Cobblemon model widget per Pokémon, aspects and on-screen size. */
final class FusionLabModels {
    /**
     * Once a 49th key is inserted, the least recently used entry is evicted together with its
     * widget and failure flag.
     */
    private static final int CAPACITY = 48;

    /** The on-screen size keeps widgets of different zoom levels apart. */
    private record Key(String species, Set<String> aspects, int size) {}

    /**
     * frame starts at Long.MIN_VALUE so the first draw of a new entry always receives the frame's
     * ticks.
     */
    private static final class Preview {
        ModelWidget widget;
        boolean failed;
        long frame = Long.MIN_VALUE;
    }

    /**
     * Access order is on, so computeIfAbsent on an existing key counts as a use and keeps busy
     * previews from eviction.
     */
    private final Map<Key, Preview> models = new LinkedHashMap<>(32, .75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Preview> entry) { return size() > CAPACITY; }
    };
    private long frame;
    private long lastNanos = System.nanoTime();
    private float frameTicks;

    void beginFrame() {
        ++frame;
        long now = System.nanoTime();
        // Ticks are 50 ms each: 100 ms since the last call gives 2 ticks, while a one-second stall
        // gives 20, clamped to 5 so animations do not jump.
        frameTicks = Math.min(5f, (now - lastNanos) / 50_000_000f);
        lastNanos = now;
    }

    /** Draws a Pokémon at its current scale and pixel position using a cached model widget. */
    boolean draw(class_332 context, String species, List<String> aspects, float x, float y, int size, float shade) {
        // Invalid input returns false before any cache entry is created.
        if (species == null || species.isBlank() || size <= 0) return false;
        Matrix4f transform = context.method_51448().method_23760().method_23761();
        // Only m00 is read, and it is applied to both axes, so the transform is taken as uniformly
        // scaled and translated.
        double canvasScale = transform.m00();
        double canvasX = transform.m30();
        double canvasY = transform.m31();
        // Example: size 32 at canvas scale 1.5 gives a 48-pixel widget, and tiny sizes are clamped
        // to at least 1.
        int screenSize = Math.max(1, (int) Math.round(size * canvasScale));
        int screenX = (int) Math.round(canvasX + x * canvasScale);
        int screenY = (int) Math.round(canvasY + y * canvasScale);
        // Set.copyOf makes aspect order and duplicates irrelevant, so ["a","b"] and ["b","a"]
        // share one widget.
        Key key = new Key(species, Set.copyOf(aspects), screenSize);
        // Failing keys stay cached too, so later calls return at the next check without retrying.
        Preview preview = models.computeIfAbsent(key, ignored -> new Preview());
        if (preview.failed) return false;

        // Saved so the finally block can pop every entry pushed during rendering, however many
        // there are.
        class_4587.class_4665 baseGui = context.method_51448().method_23760();
        boolean inCamera = false;
        // Flush pending GUI draws before the model widget renders.
        context.method_51452();
        try {
            if (preview.widget == null) {
                class_2960 id = class_2960.method_12829(species);
                Species found = id == null ? null : PokemonSpecies.getByIdentifier(id);
                // An unparsable identifier or an unknown species marks the entry failed
                // permanently.
                if (found == null) {
                    preview.failed = true;
                    return false;
                }
                RenderablePokemon pokemon = new RenderablePokemon(found, Set.copyOf(aspects), class_1799.field_8037);
                // Scale relative to a widget size of 40 and shift the model down to fit the rectangle.
                preview.widget = new ModelWidget(screenX, screenY, screenSize, screenSize, pokemon,
                        screenSize / 40f, 325f, -screenSize * .1, false, false);
                preview.widget.setPokemon(pokemon);
            }
            ModelWidget widget = preview.widget;
            // Position is refreshed on every draw because the cache key ignores position.
            widget.method_46421(screenX);
            widget.method_46419(screenY);
            widget.getRotationVector().set(12f, 325f, 0f);
            context.method_51448().method_22903();
            try {
                // Convert the current UI transform back to physical screen pixels.
                context.method_51448().method_22905((float) (1.0 / canvasScale), (float) (1.0 / canvasScale), 1f);
                context.method_51448().method_22904(-canvasX, -canvasY, 200.0);
                inCamera = true;
                // Advance animations only once per frame for each cached widget.
                float ticks = preview.frame == frame ? 0f : frameTicks;
                preview.frame = frame;
                // Example: shade 0.5 renders the model at half brightness.
                RenderSystem.setShaderColor(shade, shade, shade, 1f);
                widget.method_25394(context, -1, -1, ticks);
                inCamera = false;
                context.method_51452();
            } finally {
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
                // Pop back to the entry that was current before rendering.
                while (context.method_51448().method_23760() != baseGui) context.method_51448().method_22909();
            }
            return true;
        } catch (RuntimeException failure) {
            if (inCamera) context.method_44380();
            preview.failed = true;
            LoggerFactory.getLogger(FusionLabModels.class).warn("Cannot render fusion lab Pokémon {}", species, failure);
            return false;
        } finally {
            // Runs on every exit, including the early return for an unknown species.
            context.method_51452();
            RenderSystem.clear(256, class_310.field_1703);
        }
    }
}
