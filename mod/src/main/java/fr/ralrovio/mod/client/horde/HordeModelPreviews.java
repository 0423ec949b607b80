/*
 * Draws Pokémon model previews inside a scaled GUI canvas and caches one ModelWidget per species,
 * aspect set and on-screen pixel size in a bounded least-recently-used map. beginFrame should run
 * once per frame before any draw, because it advances the frame counter and measures the elapsed
 * animation ticks that draw passes on. draw converts canvas coordinates to screen pixels using the
 * current pose matrix, builds the widget on first use, then renders it in screen space. A lookup
 * or render failure marks the entry failed, so it is skipped until it is evicted.
 */
package fr.ralrovio.mod.client.horde;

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
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

final class HordeModelPreviews {
    private final int capacity;

    private record Key(String species, Set<String> aspects, int size) {}

    private static final class Preview {
        ModelWidget widget;
        boolean failed;
        /**
         * Starts below any real frame number, so a new preview's first draw always receives
         * frameTicks.
         */
        long frame = Long.MIN_VALUE;
    }

    // Access-ordered so the least recently drawn preview is evicted first.
    private final Map<Key, Preview> models = new LinkedHashMap<>(32, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<Key, Preview> entry) {
            // With the default capacity of 40, adding a 41st key evicts the eldest; a failed entry
            // that is evicted gets a fresh attempt later.
            return size() > capacity;
        }
    };
    private long frame;

    HordeModelPreviews() { this(40); }

    HordeModelPreviews(int capacity) { this.capacity = capacity; }

    private long lastNanos = System.nanoTime();
    private float frameTicks;

    void beginFrame() {
        frame++;
        long now = System.nanoTime();
        // One tick is 50 ms, so 100 ms gives 2 ticks, while a 1 s stall would give 20 and is
        // capped at 5.
        frameTicks = Math.min(5, (now - lastNanos) / 50_000_000f);
        lastNanos = now;
    }

    boolean draw(class_332 context, String species, List<String> aspects,
                 float x, float y, int size, float rotation) {
        return draw(context, species, aspects, x, y, size, rotation, 1);
    }

    boolean draw(class_332 context, String species, List<String> aspects,
                 float x, float y, int size, float rotation, float shade) {
        if (species == null || species.isBlank()) return false;
        Matrix4f matrix = context.method_51448().method_23760().method_23761();
        // This assumes a uniform scale with no rotation. For scale 2, translation 10 and x = 5,
        // screenX comes out as 20.
        double canvasScale = matrix.m00();
        double canvasX = matrix.m30();
        double canvasY = matrix.m31();
        // Clamped so that tiny sizes never reach zero; for example, size 10 at scale 0.04 rounds
        // to 0 and becomes 1.
        int screenSize = Math.max(1, (int) Math.round(size * canvasScale));
        int screenX = (int) Math.round(canvasX + x * canvasScale);
        int screenY = (int) Math.round(canvasY + y * canvasScale);
        // Copying the aspects into a set makes keys ignore list order and duplicates. Null aspects
        // or null elements throw here, outside the try.
        Key key = new Key(species, Set.copyOf(aspects), screenSize);
        Preview preview = models.computeIfAbsent(key, ignored -> new Preview());
        if (preview.failed) return false;

        class_4587.class_4665 original = context.method_51448().method_23760();
        boolean rendering = false;
        context.method_51452();
        try {
            if (preview.widget == null) {
                class_2960 id = class_2960.method_12829(
                        HordeGui.drawnSpecies(species, aspects));
                Species found = id == null ? null : PokemonSpecies.getByIdentifier(id);
                if (found == null) {
                    preview.failed = true;
                    return false;
                }
                RenderablePokemon pokemon = new RenderablePokemon(
                        found, Set.copyOf(aspects), class_1799.field_8037);
                preview.widget = new ModelWidget(screenX, screenY, screenSize, screenSize,
                        pokemon, screenSize / 40f, rotation, -screenSize * 0.1, false, false);
                preview.widget.setPokemon(pokemon);
            }

            ModelWidget widget = preview.widget;
            widget.method_46421(screenX);
            widget.method_46419(screenY);
            widget.getRotationVector().set(12, rotation, 0);
            context.method_51448().method_22903();
            try {
                // Undo the canvas transform so the widget draws in screen coordinates.
                context.method_51448().method_22905(
                        (float) (1 / canvasScale), (float) (1 / canvasScale), 1);
                context.method_51448().method_22904(-canvasX, -canvasY, 200);
                rendering = true;
                // A preview drawn twice in one frame advances its animation only once.
                float ticks = preview.frame == frame ? 0 : frameTicks;
                preview.frame = frame;
                RenderSystem.setShaderColor(shade, shade, shade, 1);
                widget.method_25394(context, -1, -1, ticks);
                rendering = false;
                context.method_51452();
            } finally {
                RenderSystem.setShaderColor(1, 1, 1, 1);
                // Pops back to the entry captured before drawing, which also discards any pushes
                // the widget left behind.
                while (context.method_51448().method_23760() != original)
                    context.method_51448().method_22909();
            }
            return true;
        } catch (RuntimeException failure) {
            // Called only when the failure happened during the widget render itself.
            if (rendering) context.method_44380();
            preview.failed = true;
            LoggerFactory.getLogger(HordeModelPreviews.class).warn(
                    "Cannot render horde GUI Pokémon {}", species, failure);
            return false;
        }
    }
}
