/*
 * Draws a plushie's species model for both placed plushie block entities and the plushie item,
 * with one shared instance registered for both. Each distinct appearance gets a cached
 * FloatingState and measured bounds, kept in an access-ordered map capped at 256 entries.
 * renderModel borrows the species model from the shared repository, puts in this renderer's
 * context and full colour, poses the model, fits it to the block from the bounds, and draws it. In
 * a finally block it then writes back the model's previous context and colours.
 */
package fr.ralrovio.mod.client.plushie;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;

import fr.ralrovio.mod.client.utils.IrisEntityGroups;
import fr.ralrovio.mod.common.RalrovioBlockEntities;
import fr.ralrovio.mod.common.RalrovioBlocks;
import fr.ralrovio.mod.common.block.PokemonPlushieBlock;
import fr.ralrovio.mod.common.block.entity.PokemonPlushieBlockEntity;
import fr.ralrovio.mod.common.plushie.PokemonPlushieData;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5616;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

public final class PokemonPlushieRenderer implements class_827<PokemonPlushieBlockEntity>, BuiltinItemRendererRegistry.DynamicItemRenderer {

    private static final int MAX_CACHED_APPEARANCES = 256;
    /**
     * Unit cube grown by 0.002 on every side, so the outline drawn around a placed plushie sits
     * just outside a full block.
     */
    private static final class_238 MARKER_BOX = new class_238(0.0, 0.0, 0.0, 1.0, 1.0, 1.0).method_1014(0.002);

    /**
     * One context shared by every draw: renderModel overwrites species, aspects, state and texture
     * before each use, while the constructor sets the block render state, quirks off and scale 1.
     */
    private final RenderContext context = new RenderContext();
    /**
     * The third constructor argument, true, makes the order follow access, so each lookup moves an
     * entry to the end and removeEldestEntry drops the appearance drawn longest ago once a 257th
     * is added. Equal PokemonPlushieData keys share one state and one set of bounds.
     */
    private final Map<PokemonPlushieData, ModelState> states = new LinkedHashMap<>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<PokemonPlushieData, ModelState> eldest) {
            return size() > MAX_CACHED_APPEARANCES;
        }
    };

    /**
     * Private, so register is the only way to get an instance; the three keys set here are not
     * written anywhere else in this class.
     */
    private PokemonPlushieRenderer() {
        this.context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.BLOCK);
        this.context.put(RenderContext.Companion.getDO_QUIRKS(), false);
        this.context.put(RenderContext.Companion.getSCALE(), 1.0F);
    }

    /**
     * The factory lambda ignores its argument and returns the same instance given to the item
     * registry, so blocks and items share one cache.
     */
    public static void register() {
        PokemonPlushieRenderer renderer = new PokemonPlushieRenderer();
        class_5616.method_32144(RalrovioBlockEntities.POKEMON_PLUSHIE, ctx -> renderer);
        BuiltinItemRendererRegistry.INSTANCE.register(RalrovioBlocks.POKEMON_PLUSHIE, renderer);
    }

    @Override
    public void method_3569(PokemonPlushieBlockEntity plushie, float tickDelta, class_4587 matrices, class_4597 vertices, int light, int overlay) {
        class_2350 facing = plushie.method_11010().method_11654(PokemonPlushieBlock.FACING);
        // The yaw is the negated angle of the block's FACING direction; items always pass 0.
        float yaw = -facing.method_10144();
        renderModel(plushie.getAppearance(), matrices, vertices, light, overlay, yaw, false);

        // The marker box is drawn over every placed plushie, but only while the client's
        // field_1724 passes isHoldingPlushie.
        if (PokemonPlushieBlock.isHoldingPlushie(class_310.method_1551().field_1724)) {
            class_761.method_22982(matrices, vertices.getBuffer(class_1921.method_23594()), MARKER_BOX, 0.65F, 0.45F, 1.0F, 0.9F);
        }
    }

    @Override
    public void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertices, int light, int overlay) {
        // Items take their appearance from the stack and, with item true, are centred on all three
        // axes and ignore sizeMultiplier.
        renderModel(PokemonPlushieData.fromStack(stack), matrices, vertices, light, overlay, 0.0F, true);
    }

    @Override
    public boolean method_3563(PokemonPlushieBlockEntity plushie) {
        return plushie.getAppearance().reachesBeyondBlock();
    }

    private void renderModel(PokemonPlushieData appearance, class_4587 matrices, class_4597 vertices, int light, int overlay, float yaw, boolean item) {
        // computeIfAbsent counts as an access, so the appearance being drawn moves to the newest
        // end of the cache.
        ModelState cached = this.states.computeIfAbsent(appearance, ModelState::new);
        FloatingState state = cached.state;
        VaryingModelRepository repository = VaryingModelRepository.INSTANCE;
        PosableModel model = repository.getPoser(appearance.species(), state);
        class_2960 texture = repository.getTexture(appearance.species(), state);
        // The model is shared through the repository, so its context and colour channels are saved
        // here and restored in the finally block.
        RenderContext previousContext = model.context;
        float previousRed = model.getRed();
        float previousGreen = model.getGreen();
        float previousBlue = model.getBlue();
        float previousAlpha = model.getAlpha();

        matrices.method_22903();
        try {
            this.context.put(RenderContext.Companion.getSPECIES(), appearance.species());
            this.context.put(RenderContext.Companion.getASPECTS(), appearance.aspects());
            this.context.put(RenderContext.Companion.getPOSABLE_STATE(), state);
            this.context.put(RenderContext.Companion.getTEXTURE(), texture);
            model.setContext(this.context);
            model.setRed(1.0F);
            model.setGreen(1.0F);
            model.setBlue(1.0F);
            model.setAlpha(1.0F);

            // A fresh state, or a repository that now returns a different poser, leaves a
            // different current model; the first pose suitable for STAND is then chosen and the
            // bounds are cleared because they belong to the old model.
            if (state.getCurrentModel() != model) {
                state.setCurrentModel(model);
                state.setCurrentPose(model.getFirstSuitablePose(state, PoseType.STAND).getPoseName());
                cached.bounds = null;
            }

            // Animations are applied, with all motion inputs zero, before measuring so that the
            // bounds describe the posed model.
            model.applyAnimations(null, state, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
            if (cached.bounds == null) {
                // Bounds are measured once per model by rendering the root part into
                // BoundsConsumer with a fresh class_4587, so only the model's own coordinates are
                // recorded.
                BoundsConsumer bounds = new BoundsConsumer();
                model.getRootPart().render(this.context, new class_4587(), bounds, light, overlay, -1);
                cached.bounds = bounds.finish();
            }

            ModelBounds bounds = cached.bounds;
            // Example: a bounds scale of 0.5 and a sizeMultiplier of 2 give 1.0 for a placed
            // plushie, while the item stays at 0.5.
            float scale = bounds.scale() * (item ? 1.0F : appearance.sizeMultiplier());
            // Moves to the block centre (floor level for blocks, mid-height for items), turns by
            // yaw, scales with Y and Z negated, then shifts the model by its centre; for blocks
            // the vertex with the largest y lands on the floor and the rest rise above it.
            matrices.method_22904(0.5D, item ? 0.5D : 0.0D, 0.5D);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
            matrices.method_22905(scale, -scale, -scale);
            matrices.method_46416(-bounds.centerX(), item ? -bounds.centerY() : -bounds.maxY(), -bounds.centerZ());

            model.setLayerContext(vertices, state, repository.getLayers(appearance.species(), state));
            // The flag from begin goes back to end in a finally, so the group is closed even if
            // model.render throws.
            boolean group = IrisEntityGroups.begin(vertices);
            try {
                model.render(this.context, matrices, vertices.getBuffer(class_1921.method_23576(texture)), light, overlay, -1);
            } finally {
                IrisEntityGroups.end(vertices, group);
            }
        } finally {
            // Runs even on failure, putting back the layer context, default pose, colours, context
            // and the matrices entry pushed before the try.
            model.resetLayerContext();
            model.setDefault();
            model.setRed(previousRed);
            model.setGreen(previousGreen);
            model.setBlue(previousBlue);
            model.setAlpha(previousAlpha);
            model.context = previousContext;
            matrices.method_22909();
        }
    }

    /**
     * Per-appearance cache entry: the state starts with the appearance's aspects, and bounds stays
     * null until the first measurement.
     */
    private static final class ModelState {
        private final FloatingState state = new FloatingState();
        private ModelBounds bounds;

        private ModelState(PokemonPlushieData appearance) {
            this.state.setCurrentAspects(appearance.aspects());
        }
    }

    /**
     * Centre of the model in its own coordinates, its largest y, and the factor that fits it
     * inside one block.
     */
    private record ModelBounds(float centerX, float centerY, float centerZ, float maxY, float scale) {
    }

    /**
     * Vertex sink that only tracks the extent of the positions given to method_22912; every other
     * attribute call is ignored and returns this so chained calls keep working.
     */
    private static final class BoundsConsumer implements class_4588 {
        private float minX = Float.POSITIVE_INFINITY;
        private float minY = Float.POSITIVE_INFINITY;
        private float minZ = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY;
        private float maxY = Float.NEGATIVE_INFINITY;
        private float maxZ = Float.NEGATIVE_INFINITY;

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            // Non-finite coordinates are skipped so that a NaN or infinity cannot spoil the
            // extent.
            if (Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z)) {
                this.minX = Math.min(this.minX, x);
                this.minY = Math.min(this.minY, y);
                this.minZ = Math.min(this.minZ, z);
                this.maxX = Math.max(this.maxX, x);
                this.maxY = Math.max(this.maxY, y);
                this.maxZ = Math.max(this.maxZ, z);
            }
            return this;
        }

        private ModelBounds finish() {
            // If no finite vertex arrived, minX is still infinite and a neutral result at the
            // origin with scale 1 is returned.
            if (!Float.isFinite(this.minX)) {
                return new ModelBounds(0.0F, 0.0F, 0.0F, 0.0F, 1.0F);
            }
            // Width and depth are fitted to 0.875 and height to 1.0, each span floored at 0.001 so
            // it is never divided by zero; spans of 2, 1 and 0.5 give min(0.4375, 1.0, 1.75) =
            // 0.4375.
            float scale = Math.min(0.875F / Math.max(0.001F, this.maxX - this.minX),
                    Math.min(1.0F / Math.max(0.001F, this.maxY - this.minY),
                            0.875F / Math.max(0.001F, this.maxZ - this.minZ)));
            return new ModelBounds((this.minX + this.maxX) * 0.5F, (this.minY + this.maxY) * 0.5F, (this.minZ + this.maxZ) * 0.5F, this.maxY, scale);
        }

        @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    }
}
