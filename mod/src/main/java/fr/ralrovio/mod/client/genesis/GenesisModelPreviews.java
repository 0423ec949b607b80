/*
 * Draws Pokémon model previews for the Genesis GUI through Cobblemon's ModelWidget, keeping one
 * widget per appearance and pixel size in a small cache. Callers call beginFrame once per frame
 * with the elapsed ticks, then call draw any number of times. The frame counter lets each
 * preview's animation advance only on its first draw in a frame. A preview that throws while
 * rendering is marked failed and is not tried again.
 */
package fr.ralrovio.mod.client.genesis;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class GenesisModelPreviews {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenesisModelPreviews.class);
    private long frame;
    private float frameTicks;

    private record Key(GenesisStatePayload.Appearance appearance, int size) {
    }

    private static final class Preview {
        ModelWidget widget;
        boolean failed;
        /**
         * Long.MIN_VALUE never equals the frame counter, so the first draw of a new preview always
         * advances its animation.
         */
        long animationFrame = Long.MIN_VALUE;
    }

    /**
     * Access order plus removeEldestEntry makes this a least-recently-used cache of 32; adding a
     * 33rd key evicts the entry drawn longest ago.
     */
    private final Map<Key, Preview> models = new LinkedHashMap<>(32, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Preview> eldest) {
            return size() > 32;
        }
    };

    void beginFrame(float deltaTicks) {
        frame++;
        // Negative deltas are clamped to 0, so animations never run backwards.
        frameTicks = Math.max(0.0F, deltaTicks);
    }

    // A preview drawn several times in one frame only advances its animation once
    private float animationTicks(Preview preview) {
        if (preview.animationFrame == frame) {
            return 0.0F;
        }
        preview.animationFrame = frame;
        return frameTicks;
    }

    boolean draw(
            class_332 context,
            GenesisStatePayload.Appearance appearance,
            int x,
            int y,
            int size,
            double canvasX,
            double canvasY,
            double scale
    ) {
        if (appearance == null) {
            return false;
        }

        // Converts GUI coordinates to buffer pixels. Example: size 40, scale 2, canvasX 10, x 30
        // give bufferSize 80 and bufferX 70. The size never drops below 1.
        int bufferSize = Math.max(1, (int) Math.round(size * scale));
        int bufferX = (int) Math.round(canvasX + x * scale);
        int bufferY = (int) Math.round(canvasY + y * scale);
        // The same appearance drawn at two pixel sizes gets two entries, each with its own widget
        // and failed flag.
        Preview preview = models.computeIfAbsent(new Key(appearance, bufferSize), key -> new Preview());
        if (preview.failed) {
            return false;
        }

        // The current pose entry is kept by identity; the finally block pops until that entry is
        // on top again, undoing any pushes the widget leaves behind.
        class_4587.class_4665 originalPose = context.method_51448().method_23760();
        boolean inBufferContext = false;
        context.method_51452();
        try {
            if (preview.widget == null) {
                // An unknown species returns false without setting failed, so it is looked up
                // again on the next draw.
                Species species = PokemonSpecies.getByIdentifier(class_2960.method_60654(appearance.species()));
                if (species == null) {
                    return false;
                }
                RenderablePokemon renderable = new RenderablePokemon(species, appearance.aspects(), class_1799.field_8037);
                // The widget is built in buffer coordinates with a model scale of bufferSize / 40,
                // so 80 pixels gives 2.0.
                preview.widget = new ModelWidget(
                        bufferX,
                        bufferY,
                        bufferSize,
                        bufferSize,
                        renderable,
                        bufferSize / 40.0F,
                        325.0F,
                        -bufferSize * 0.10D,
                        false,
                        false
                );
                preview.widget.setPokemon(renderable);
            }

            ModelWidget widget = preview.widget;
            widget.method_46421(bufferX);
            widget.method_46419(bufferY);
            // The rotation is reset on every draw so that one draw's changes to the shared widget
            // do not carry into the next.
            widget.getRotationVector().set(12.0F, 325.0F, 0.0F);

            context.method_51448().method_22903();
            try {
                // Scaling by 1/scale and shifting by -canvas maps buffer coordinates back to GUI
                // space, so bufferX 70 lands at (70 - 10) / 2 = 30 = x. The z of 200 lifts the
                // model above the GUI behind it.
                context.method_51448().method_22905((float) (1.0D / scale), (float) (1.0D / scale), 1.0F);
                context.method_51448().method_22904(-canvasX, -canvasY, 200.0D);
                inBufferContext = true;
                // Passing -1, -1 as the mouse position keeps the cursor from counting as over the
                // widget.
                widget.method_25394(context, -1, -1, animationTicks(preview));
                inBufferContext = false;
                context.method_51452();
            } finally {
                while (context.method_51448().method_23760() != originalPose) {
                    context.method_51448().method_22909();
                }
            }
            return true;
        } catch (RuntimeException e) {
            // inBufferContext is still true only when the widget render itself threw, so
            // method_44380 is tried just in that case.
            if (inBufferContext) {
                try {
                    context.method_44380();
                } catch (IllegalStateException ignored) {
                    // No scissor region was active, so there is nothing to pop.
                }
            }
            // Once failed, every later draw for this key returns false before touching the widget.
            preview.failed = true;
            LOGGER.warn("Cannot render Genesis GUI Pokemon {}", appearance.species(), e);
            return false;
        }
    }
}
