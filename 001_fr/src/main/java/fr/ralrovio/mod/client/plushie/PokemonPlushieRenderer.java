/*
 * Draws plushie blocks and plushie items with one shared instance, fitting the species' posable
 * model into the block space. Both entry points lead to renderModel. It looks up a cached pose
 * state for the appearance, measures the model's vertex bounds once per model, then scales and
 * places the model. The model taken from the repository is borrowed: its context, colours and
 * layer state are saved before each draw and restored after it. The RenderContext and the cache
 * are fields of the single instance, so every block and item render reuses and overwrites them.
 */
package fr.ralrovio.mod.client.plushie;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;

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
	/**
	 * Cap on cached appearances; once it is passed, the least recently used appearance loses its
	 * pose state and measured bounds.
	 */
	private static final int MAX_CACHED_APPEARANCES = 256;
	/**
	 * Unit block box grown by 0.002 on every side, so the outline lines sit just outside the block
	 * faces instead of on them.
	 */
	private static final class_238 MARKER_BOX = new class_238(0.0d, 0.0d, 0.0d, 1.0d, 1.0d, 1.0d).method_1014(0.002d);
	private final RenderContext context = new RenderContext();
	/**
	 * The third constructor argument, true, puts the map in access order, so each computeIfAbsent
	 * hit moves the entry to the end and removeEldestEntry drops the front entry when the 257th is
	 * inserted. Appearances that compare equal share one state and one set of bounds.
	 */
	private final Map<PokemonPlushieData, ModelState> states = new LinkedHashMap<>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<PokemonPlushieData, ModelState> eldest) {
			return size() > MAX_CACHED_APPEARANCES;
		}
	};

	private PokemonPlushieRenderer() {
		// These entries stay fixed for the life of the renderer; species, aspects, pose state and
		// texture are overwritten on every renderModel call.
		this.context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.BLOCK);
		this.context.put(RenderContext.Companion.getDO_QUIRKS(), false);
		this.context.put(RenderContext.Companion.getSCALE(), 1.0f);
	}

	public static void register() {
		PokemonPlushieRenderer renderer = new PokemonPlushieRenderer();
		// The same instance is handed back for every block entity context and also registered as
		// the item renderer, so blocks and items share the cache.
		class_5616.method_32144(RalrovioBlockEntities.POKEMON_PLUSHIE, context -> renderer);
		BuiltinItemRendererRegistry.INSTANCE.register(RalrovioBlocks.POKEMON_PLUSHIE, renderer);
	}

	@Override
	public void method_3569(PokemonPlushieBlockEntity plushie, float tickDelta, class_4587 matrices,
			class_4597 vertices, int light, int overlay) {
		// Negated facing angle, used as a rotation about Y; the item path always passes 0.
		float yaw = -plushie.method_11010().method_11654(PokemonPlushieBlock.FACING).method_10144();
		this.renderModel(plushie.getAppearance(), matrices, vertices, light, overlay, yaw, false);
		// The outline is drawn only while the local player holds a plushie, in colour
		// 0.65/0.45/1.0 with alpha 0.9.
		if (PokemonPlushieBlock.isHoldingPlushie(class_310.method_1551().field_1724))
			class_761.method_22982(matrices, vertices.getBuffer(class_1921.method_23594()), MARKER_BOX, 0.65f, 0.45f, 1.0f, 0.9f);
	}

	@Override
	public void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertices,
			int light, int overlay) {
		// item=true centres the model on its vertical middle and ignores the appearance's size
		// multiplier.
		this.renderModel(PokemonPlushieData.fromStack(stack), matrices, vertices, light, overlay, 0.0f, true);
	}

	@Override
	public boolean method_3563(PokemonPlushieBlockEntity plushie) {
		return true;
	}

	private void renderModel(PokemonPlushieData appearance, class_4587 matrices, class_4597 vertices,
			int light, int overlay, float yaw, boolean item) {
		ModelState cached = this.states.computeIfAbsent(appearance, ModelState::new);
		FloatingState state = cached.state;
		VaryingModelRepository repository = VaryingModelRepository.INSTANCE;
		PosableModel model = repository.getPoser(appearance.species(), state);
		class_2960 texture = repository.getTexture(appearance.species(), state);
		// Context and colours are saved because the model is reconfigured below and put back in
		// the finally block.
		RenderContext previousContext = model.context;
		float previousRed = model.getRed(), previousGreen = model.getGreen();
		float previousBlue = model.getBlue(), previousAlpha = model.getAlpha();

		matrices.method_22903();
		try {
			this.context.put(RenderContext.Companion.getSPECIES(), appearance.species());
			this.context.put(RenderContext.Companion.getASPECTS(), appearance.aspects());
			this.context.put(RenderContext.Companion.getPOSABLE_STATE(), state);
			this.context.put(RenderContext.Companion.getTEXTURE(), texture);
			model.setContext(this.context);
			model.setRed(1.0f); model.setGreen(1.0f); model.setBlue(1.0f); model.setAlpha(1.0f);
			// Runs on first use, or when the repository returns a different poser for this state.
			// It picks the first pose suitable for STAND and clears the bounds so they are
			// measured again for the new model.
			if (state.getCurrentModel() != model) {
				state.setCurrentModel(model);
				state.setCurrentPose(model.getFirstSuitablePose(state, PoseType.STAND).getPoseName());
				cached.bounds = null;
			}
			// A zero-time animation pass poses the model before it is measured and drawn.
			model.applyAnimations(null, state, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
			if (cached.bounds == null) {
				BoundsConsumer bounds = new BoundsConsumer();
				// Drawing the root part into a fresh matrix stack records vertex positions in the
				// model's own space, free of the caller's transforms.
				model.getRootPart().render(this.context, new class_4587(), bounds,
						light, overlay, -1);
				cached.bounds = bounds.finish();
			}
			ModelBounds bounds = cached.bounds;
			float scale = bounds.scale() * (item ? 1.0f : appearance.sizeMultiplier());
			matrices.method_22904(0.5d, item ? 0.5d : 0.0d, 0.5d);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
			// Negative Y and Z flip the model, so after the next translate its top (maxY) maps to
			// 0 and its bottom maps upward. For example, with minY 0, maxY 2 and scale 0.5, y=2
			// goes to 0 and y=0 goes to (0-2)*-0.5=1, so the model spans the block floor up to 1.
			matrices.method_22905(scale, -scale, -scale);
			matrices.method_46416(-bounds.centerX(),
					item ? -bounds.centerY() : -bounds.maxY(), -bounds.centerZ());
			model.setLayerContext(vertices, state, repository.getLayers(appearance.species(), state));
			model.render(this.context, matrices, vertices.getBuffer(class_1921.method_23576(texture)),
					light, overlay, -1);
		} finally {
			// Restoring in finally means the next user of this model sees its previous context and
			// colours even if drawing throws; the pop matches the push above.
			model.resetLayerContext();
			model.setDefault();
			model.setRed(previousRed); model.setGreen(previousGreen);
			model.setBlue(previousBlue); model.setAlpha(previousAlpha);
			model.context = previousContext;
			matrices.method_22909();
		}
	}

	private static final class ModelState {
		private final FloatingState state = new FloatingState();
		private ModelBounds bounds;

		private ModelState(PokemonPlushieData appearance) {
			this.state.setCurrentAspects(appearance.aspects());
		}
	}
	private record ModelBounds(float centerX, float centerY, float centerZ, float maxY, float scale) {
	}

	private static final class BoundsConsumer implements class_4588 {
		private float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
		private float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

		public class_4588 method_22912(float x, float y, float z) {
			// Non-finite coordinates are skipped so one NaN or infinity cannot spoil the running
			// min/max.
			if (Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z)) {
				this.minX = Math.min(this.minX, x); this.minY = Math.min(this.minY, y); this.minZ = Math.min(this.minZ, z);
				this.maxX = Math.max(this.maxX, x); this.maxY = Math.max(this.maxY, y); this.maxZ = Math.max(this.maxZ, z);
			}
			return this;
		}
		private ModelBounds finish() {
			// If no finite vertex was seen, neutral bounds with scale 1 are used.
			if (!Float.isFinite(this.minX)) return new ModelBounds(0, 0, 0, 0, 1);
			// Fits width and depth into 0.875 and height into 1, with each span floored at 0.001
			// to avoid dividing by zero. For spans x=1.75, y=1.2, z=0.5 this gives min(0.5, 0.833,
			// 1.75)=0.5.
			float scale = Math.min(0.875f / Math.max(0.001f, this.maxX - this.minX),
					Math.min(1.0f / Math.max(0.001f, this.maxY - this.minY), 0.875f / Math.max(0.001f, this.maxZ - this.minZ)));
			return new ModelBounds((this.minX + this.maxX) * 0.5f, (this.minY + this.maxY) * 0.5f,
					(this.minZ + this.maxZ) * 0.5f, this.maxY, scale);
		}
		/**
		 * Only positions matter for measuring, so colour, UV and normal calls are dropped and
		 * return this to keep the vertex chain going.
		 */
		@Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
		@Override public class_4588 method_22913(float u, float v) { return this; }
		public class_4588 method_60796(int u, int v) { return this; }
		public class_4588 method_22921(int u, int v) { return this; }
		@Override public class_4588 method_22914(float x, float y, float z) { return this; }
	}
}
