/*
 * Draws the donor and baby Pokémon described by a GenesisStatePayload inside a tank block, using
 * Cobblemon's posable model repository in block render state. render picks which models to show
 * from the fruit string. renderPokemon wraps each one so failures are logged once rather than
 * thrown. draw advances per-appearance animation state, measures the posed model's vertices once
 * through BoundsConsumer, then scales and centres the model into a target box. ModelState entries
 * are cached per appearance in an access-ordered map of at most 16. One RenderContext is
 * overwritten for every draw, and each model's colour, context and pose are restored afterwards.
 */
package fr.ralrovio.mod.client.genesis;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;

import fr.ralrovio.mod.client.utils.IrisEntityGroups;
import fr.ralrovio.mod.common.packet.server.GenesisStatePayload;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Renders the donor and baby Pokémon models inside the Genesis tank. */
final class GenesisTankRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GenesisTankRenderer.class);
    /**
     * Reused by every draw: species, aspects, state and texture are overwritten per call, while
     * the keys set in the constructor stay fixed.
     */
    private final RenderContext context = new RenderContext();
    /**
     * Access-ordered with a limit of 16, so the least recently drawn appearance loses its
     * animation state and measured bounds first.
     */
    private final Map<GenesisStatePayload.Appearance, ModelState> states =
            new LinkedHashMap<>(16, .75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<GenesisStatePayload.Appearance, ModelState> eldest) {
                    return size() > 16;
                }
            };

    GenesisTankRenderer() {
        context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.BLOCK);
        context.put(RenderContext.Companion.getDO_QUIRKS(), Boolean.FALSE);
        context.put(RenderContext.Companion.getSCALE(), 1f);
    }

    void render(GenesisStatePayload state, String fruit, float partialTick, class_4587 poseStack,
                class_4597 buffers, int light, int overlay) {
        // fruit must be non-null, and any value other than these two draws nothing.
        boolean transfer = fruit.equals("transfer");
        boolean ready = fruit.equals("ready");
        if (!transfer && !ready) return;

        if (transfer) {
            // The donor is only shown while the transfer runs.
            renderPokemon(state.donorAppearance(), 19 / 16.0, 2.0, 2 / 16.0,
                    1.55f, 2.2f, 1.40f, true, partialTick, poseStack, buffers, light, overlay);
        }
        // The baby floats during the transfer and rests once ready.
        renderPokemon(state.babyAppearance(), -25 / 16.0, 1.5, 2 / 16.0,
                0.88f, 1.25f, 1.02f, transfer, partialTick, poseStack, buffers, light, overlay);
    }

    private void renderPokemon(GenesisStatePayload.Appearance appearance, double x, double y, double z,
                               float fitX, float fitY, float fitZ, boolean floating, float partialTick,
                               class_4587 poseStack, class_4597 buffers, int light, int overlay) {
        if (appearance == null) return;
        // Appearances that compare equal share one animation state and one set of measured bounds.
        ModelState modelState = states.computeIfAbsent(appearance, ModelState::new);
        try {
            draw(appearance, modelState, x, y, z, fitX, fitY, fitZ,
                    floating, partialTick, poseStack, buffers, light, overlay);
            // Clearing the flag after a success means a later failure is logged again.
            modelState.reportedFailure = false;
        } catch (RuntimeException exception) {
            // Server data picks the models; log a failure once instead of breaking the renderer.
            if (!modelState.reportedFailure) {
                LOGGER.warn("Cannot render Genesis tank Pokemon {}", appearance.species(), exception);
            }
            modelState.reportedFailure = true;
        }
    }

    private void draw(GenesisStatePayload.Appearance appearance, ModelState modelState,
                      double x, double y, double z, float fitX, float fitY, float fitZ, boolean floating,
                      float partialTick, class_4587 poseStack, class_4597 buffers, int light, int overlay) {
        // Without a loaded client level nothing is drawn and the animation clock is left
        // untouched.
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        FloatingState state = modelState.state;
        // Animation time is counted in ticks, including the fraction of the current tick.
        double animationTime = level.method_8510() + partialTick;
        if (modelState.world != level) {
            // Reset the animation state when the client world changes.
            state.reset();
            modelState.world = level;
            // Setting lastFrame to the current time makes the first delta after a world change
            // zero.
            modelState.lastFrame = animationTime;
            modelState.bounds = null;
        }
        // Example: last draw at 100.25 and now 101.75 advances 1.5 ticks, and a clock that moves
        // backwards advances 0.
        state.updatePartialTicks((float) Math.max(0, animationTime - modelState.lastFrame));
        modelState.lastFrame = animationTime;

        VaryingModelRepository repository = VaryingModelRepository.INSTANCE;
        class_2960 species = class_2960.method_60654(appearance.species());
        PosableModel model = repository.getPoser(species, state);
        class_2960 texture = repository.getTexture(species, state);
        // Original context and colours are captured so the finally block can put them back even if
        // rendering throws.
        RenderContext previousContext = model.context;
        float red = model.getRed(), green = model.getGreen(), blue = model.getBlue(), alpha = model.getAlpha();
        poseStack.method_22903();
        try {
            context.put(RenderContext.Companion.getSPECIES(), species);
            context.put(RenderContext.Companion.getASPECTS(), appearance.aspects());
            context.put(RenderContext.Companion.getPOSABLE_STATE(), state);
            context.put(RenderContext.Companion.getTEXTURE(), texture);
            model.setContext(context);
            model.setRed(1.0F);
            model.setGreen(1.0F);
            model.setBlue(1.0F);
            model.setAlpha(1.0F);

            // Select a floating pose whenever the state is bound to a new model.
            if (state.getCurrentModel() != model) {
                state.setCurrentModel(model);
                state.setCurrentPose(model.getFirstSuitablePose(state, PoseType.FLOAT).getPoseName());
                modelState.bounds = null;
            }

            // Apply the pose and animations before measuring so the bounds match the posed model.
            model.applyAnimations(null, state, 0F, 0F, 0F, 0F, 0F);
            if (modelState.bounds == null) {
                // Measure the model's own vertices once.
                BoundsConsumer measured = new BoundsConsumer();
                // Rendering into a fresh identity pose stack keeps the measured bounds in model
                // space, unaffected by the caller's transform.
                model.getRootPart().render(context, new class_4587(), measured, light, overlay, -1);
                modelState.bounds = measured.finish();
            }
            Bounds bounds = modelState.bounds;
            // Fit the model inside the requested box on every axis.
            float scale = Math.min(fitX / bounds.width, Math.min(fitY / bounds.height, fitZ / bounds.depth));
            // Floating models bob by up to 0.035 blocks, one full cycle every π animation seconds.
            double bob = floating ? Math.sin(state.getAnimationSeconds() * 2F) * .035 : 0;
            poseStack.method_22904(x, y + bob, z);
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
            // Negative y and z scales flip the model's axes into the block's orientation after the
            // 180-degree turn.
            poseStack.method_22905(scale, -scale, -scale);
            // Center the measured bounds on the target point.
            poseStack.method_46416(-bounds.x, -bounds.y, -bounds.z);

            model.setLayerContext(buffers, state, repository.getLayers(species, state));
            // The returned flag must be handed back to end so only a group that was actually begun
            // is closed.
            boolean irisGroup = IrisEntityGroups.begin(buffers);
            try {
                model.render(context, poseStack, buffers.getBuffer(class_1921.method_23576(texture)),
                        light, overlay, -1);
            } finally {
                IrisEntityGroups.end(buffers, irisGroup);
            }
        } finally {
            // Restoration runs even when rendering throws, and the exception still reaches
            // renderPokemon.
            model.resetLayerContext();
            // Restore the model's defaults so later renders of the shared model are unaffected.
            model.setDefault();
            model.setRed(red);
            model.setGreen(green);
            model.setBlue(blue);
            model.setAlpha(alpha);
            model.context = previousContext;
            poseStack.method_22909();
        }
    }

    /** One cached Cobblemon preview with its own animation state. */
    private static final class ModelState {
        final FloatingState state = new FloatingState();
        /**
         * Null means the next draw must measure the posed model again.
         */
        Bounds bounds;
        /**
         * Compared by identity with the current level to detect a world change.
         */
        Object world;
        double lastFrame;
        boolean reportedFailure;

        ModelState(GenesisStatePayload.Appearance appearance) {
            // Aspects are applied only when the state is created, which fits because the
            // appearance is also the cache key.
            state.setCurrentAspects(appearance.aspects());
        }
    }

    /**
     * x, y and z are the centre of the box, and width, height and depth are its extents.
     */
    private record Bounds(float x, float y, float z, float width, float height, float depth) {}

    /** Collects the model-space bounds of the rendered vertices. */
    private static final class BoundsConsumer implements class_4588 {
        /**
         * Infinite starting values make the first finite vertex set both minimum and maximum.
         */
        private float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

        public class_4588 method_22912(float x, float y, float z) {
            // Non-finite vertices are skipped so a single NaN cannot spoil the box.
            if (Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z)) {
                minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
                maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
            }
            return this;
        }

        Bounds finish() {
            // Fall back to a unit box when nothing was rendered, avoiding a zero-size transform.
            if (!Float.isFinite(minX)) return new Bounds(0f, 0f, 0f, 1f, 1f, 1f);
            // Example: x from -0.2 to 0.6 gives centre 0.2 and width 0.8, and a flat axis is
            // clamped to 0.001 so the fitting divisions stay finite.
            return new Bounds((minX + maxX) / 2f, (minY + maxY) / 2f, (minZ + maxZ) / 2f,
                    Math.max(.001f, maxX - minX), Math.max(.001f, maxY - minY), Math.max(.001f, maxZ - minZ));
        }

        /**
         * Colour, texture, overlay, light and normal data do not affect bounds and are ignored.
         */
        @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        public class_4588 method_60796(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float normalX, float normalY, float normalZ) { return this; }
    }
}
