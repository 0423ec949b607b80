/*
 * Caches one portrait per species and aspect list. It measures each model's profile-pose extent
 * and renders it into a fixed cell of a five by eight off-screen atlas, then draws the cells as
 * textured quads. Each frame the caller runs beginFrame, then prepare with every visible entry,
 * then queue for each entry it wants shown, then lay to submit them; live draws the hovered entry
 * directly. The frame counter, each portrait's usedFrame, the slots array and the drawsLeft budget
 * are shared by these calls. release discards the atlas and empties every cell but keeps the
 * cached measurements.
 */
package fr.ralrovio.mod.client.trainer;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.math.QuaternionUtilsKt;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.packet.server.PokedexRewardsStatePayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.LoggerFactory;

/**
 * Each portrait is rasterised once, fitted to its own model's bounds, into a cell of one shared
 * atlas; the visible ones are then drawn as textured quads in a single batch.
 */
final class PokedexPortraits {

    /**
     * The atlas holds forty portraits at once. Slots go to the least recently used portrait not shown
     * this frame, so a page never evicts its own pictures while drawing. At most 512 portraits are
     * kept cached.
     */
    private static final int ATLAS_COLUMNS = 5;
    private static final int ATLAS_ROWS = 8;
    private static final int SLOTS = ATLAS_COLUMNS * ATLAS_ROWS;
    /**
     * A budget of five atlas renders per frame, so a full page of forty new portraits fills in
     * over eight frames.
     */
    private static final int DRAWS_PER_FRAME = ATLAS_COLUMNS;
    private static final int MAX_PORTRAITS = 512;

    /** Upper bound of atlas pixels per GUI unit. */
    private static final float MAX_DENSITY = 5.0f;

    /** How often, in frames, a portrait drawn with a substitute model checks whether its own model has loaded. */
    private static final int MODEL_RECHECK_FRAMES = 40;

    /** Euler angles, in degrees, of the profile pose. */
    private static final Vector3f ROTATION = new Vector3f(12, 325, 0);

    /**
     * Record equality compares the aspect list in order, so the same aspects listed in a different
     * order make a second cache entry.
     */
    private record Key(String species, List<String> aspects) {
    }

    /**
     * Per-key state: still is the pose state used for measuring and atlas rendering, live a
     * separate one for the hover animation, and min/max the measured extent in model units. A slot
     * of -1 means no atlas cell; usedFrame is the last frame prepare saw it visible.
     */
    private static final class Portrait {

        final RenderablePokemon pokemon;
        final class_2960 model;
        final FloatingState still = new FloatingState();
        FloatingState live;
        float minX, minY, maxX, maxY;
        boolean measured;
        boolean drawn;
        boolean failed;
        boolean substitute;
        int slot = -1;
        long usedFrame = Long.MIN_VALUE;

        Portrait(RenderablePokemon pokemon) {
            this.pokemon = pokemon;
            // A null pokemon is marked failed at construction, so every later path skips it while
            // the cache still remembers the key.
            this.model = pokemon == null ? null : pokemon.getSpecies().getResourceIdentifier();
            this.failed = pokemon == null;
        }
    }

    /**
     * The true flag makes the map access-ordered: get and put move an entry to the end, so the
     * eldest is the one looked up least recently. Once a put raises the size above 512, that
     * eldest entry is dropped.
     */
    private final Map<Key, Portrait> portraits = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Portrait> eldest) {
            if (size() <= MAX_PORTRAITS) {
                return false;
            }

            // Its cell is released before removal, so the slot is seen as empty by claim at once
            // instead of waiting to age out.
            free(eldest.getValue());
            return true;
        }
    };

    /**
     * Slot index is row * 5 + col; claim and free keep slots[i] and the holder's slot field in
     * step.
     */
    private final Portrait[] slots = new Portrait[SLOTS];
    private class_6367 atlas;
    /**
     * Cell size in atlas pixels; the atlas is 5 * slotW by 8 * slotH.
     */
    private int slotW, slotH;
    /**
     * Atlas pixels per GUI unit, set by prepare and used by lay to turn the cell size back into
     * GUI units.
     */
    private float density = 1;
    private long frame;
    private long lastNanos = System.nanoTime();
    /**
     * Elapsed time in 50 ms ticks, fed to the live animation.
     */
    private float frameTicks;
    private int drawsLeft;
    private Portrait hovered;
    private long hoveredFrame = Long.MIN_VALUE;

    /** Screen rectangles laid down this frame: x, y, slot, silhouette. */
    private final List<float[]> laid = new ArrayList<>();

    /**
     * Must run once per frame before prepare; it advances the frame counter that usedFrame,
     * recheck timing and hover expiry are measured against.
     */
    void beginFrame() {
        frame++;
        long now = System.nanoTime();
        // At 60 fps this is about 16.7 / 50 = 0.33 ticks; after a two-second stall it would be 40,
        // but it is capped at 5 so the animation does not jump.
        frameTicks = Math.min(5, (now - lastNanos) / 50_000_000f);
        lastNanos = now;
        drawsLeft = DRAWS_PER_FRAME;

        // Runs after the increment, so hover survives only if live was called this frame or the
        // previous one; after a gap the next live starts a fresh state.
        if (hoveredFrame < frame - 1) {
            hovered = null;
        }
    }

    /**
     * Portraits stay cached with their bounds, but each loses its cell and drawn flag, so prepare
     * renders them again into a new atlas.
     */
    void release() {
        if (atlas != null) {
            atlas.method_1238();
        }
        atlas = null;

        for (int i = 0; i < SLOTS; i++) {
            free(slots[i]);
        }
    }

    /**
     * Density is the x scale of the current pose times the window factor from method_4495.
     */
    void prepare(class_332 context, List<PokedexRewardsStatePayload.Entry> visible, float faceW, float faceH, float inset) {
        float scale = context.method_51448().method_23760().method_23761().m00()
                * (float) class_310.method_1551().method_22683().method_4495();
        // Clamped to 0.5..5. Example: m00 1 and factor 3 give density 3, so a 32-unit face becomes
        // a 96-pixel cell.
        float density = Math.max(0.5f, Math.min(MAX_DENSITY, scale));

        // Rounding up keeps the cell at least as large as the face; the minimum of one pixel
        // guards zero or negative face sizes.
        int w = Math.max(1, (int) Math.ceil(faceW * density));
        int h = Math.max(1, (int) Math.ceil(faceH * density));

        // Any change of cell size throws the old atlas away; because release frees every slot, all
        // visible portraits become pending again and drawPictures builds the atlas at the new
        // size.
        if (w != slotW || h != slotH || atlas == null) {
            release();
            slotW = w;
            slotH = h;
        }

        this.density = density;

        // Collect visible portraits that still need drawing into the atlas, up to this frame's draw budget.
        List<Portrait> pending = null;
        for (PokedexRewardsStatePayload.Entry entry : visible) {
            Portrait portrait = portrait(entry);
            if (portrait.failed) {
                continue;
            }

            // Stamped before anything is drawn, so claim never evicts a portrait visible this
            // frame, even one still waiting for its turn.
            portrait.usedFrame = frame;

            // Every 40 frames a portrait drawn with a substitute checks for its own model; if it
            // has appeared, the reset flags make it remeasured and redrawn in the cell it already
            // holds.
            if (portrait.substitute && frame % MODEL_RECHECK_FRAMES == 0 && hasModel(portrait)) {
                portrait.substitute = false;
                portrait.measured = false;
                portrait.drawn = false;
            }

            // Portraits beyond the remaining budget are left out and picked up on a later frame,
            // since they still lack drawn or a slot.
            if (!portrait.drawn || portrait.slot < 0) {
                if (pending == null) {
                    pending = new ArrayList<>();
                }
                if (pending.size() < drawsLeft) {
                    pending.add(portrait);
                }
            }
        }

        if (pending == null || pending.isEmpty()) {
            return;
        }

        context.method_51452();
        drawPictures(pending, faceW, faceH, inset);
    }

    /**
     * Uses get rather than portrait, so it never creates entries, though it does refresh the
     * access order. Portraits not yet rendered into a cell are simply not shown this frame.
     */
    void queue(PokedexRewardsStatePayload.Entry entry, float x, float y, boolean silhouette) {
        Portrait portrait = portraits.get(new Key(entry.species(), entry.aspects()));
        if (portrait == null || portrait.failed || !portrait.drawn || portrait.slot < 0 || atlas == null) {
            return;
        }

        // The slot is stored as a float, exact for 0..39; the last value is 1 for a silhouette and
        // 0 otherwise.
        laid.add(new float[] {x, y, portrait.slot, silhouette ? 1 : 0});
    }

    /**
     * Submits every queued rectangle in one batch and empties the queue. If the atlas was released
     * since queueing, the rectangles are dropped.
     */
    void lay(class_332 context) {
        if (laid.isEmpty()) {
            return;
        }

        if (atlas == null) {
            laid.clear();
            return;
        }

        context.method_51452();

        Matrix4f pose = context.method_51448().method_23760().method_23761();
        // Cell size back in GUI units, slightly at least the face size because of the earlier
        // rounding up: 97 pixels at density 3 give 32.33 units.
        float w = slotW / density;
        float h = slotH / density;
        float atlasW = atlas.field_1482;
        float atlasH = atlas.field_1481;

        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, atlas.method_30277());
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);

        for (float[] picture : laid) {
            int slot = (int) picture[2];
            int col = slot % ATLAS_COLUMNS;
            int row = slot / ATLAS_COLUMNS;
            float x = picture[0];
            float y = picture[1];
            // Silhouettes get opaque black as the vertex colour, others opaque white.
            int color = picture[3] > 0 ? 0xFF000000 : 0xFFFFFFFF;

            float u1 = col * slotW / atlasW;
            float u2 = (col + 1) * slotW / atlasW;
            // V runs from the top of the texture because drawPictures places row 0 at the top of
            // the atlas. Example: slotH 96, atlasH 768, row 2 gives vTop 1 - 192/768 = 0.75 and
            // vBottom 0.6875.
            float vTop = 1 - row * slotH / atlasH;
            float vBottom = 1 - (row + 1) * slotH / atlasH;

            // Corners go top-left, bottom-left, bottom-right, top-right.
            buffer.method_22918(pose, x, y, 0).method_22913(u1, vTop).method_39415(color);
            buffer.method_22918(pose, x, y + h, 0).method_22913(u1, vBottom).method_39415(color);
            buffer.method_22918(pose, x + w, y + h, 0).method_22913(u2, vBottom).method_39415(color);
            buffer.method_22918(pose, x + w, y, 0).method_22913(u2, vTop).method_39415(color);
        }

        laid.clear();
        class_286.method_43433(buffer.method_60800());
    }

    /**
     * Draws the hovered portrait live, animated with its own state instead of the one used for the
     * atlas.
     */
    void live(class_332 context, PokedexRewardsStatePayload.Entry entry, float x, float y,
            float faceW, float faceH, float inset, boolean silhouette) {
        // May create the cache entry, but nothing is drawn until prepare has measured the
        // portrait.
        Portrait portrait = portrait(entry);
        if (portrait.failed || !portrait.measured) {
            return;
        }

        // A new state is made whenever hover moves to another portrait, and that first draw
        // advances zero ticks so the animation starts from its beginning.
        boolean first = hovered != portrait || portrait.live == null;
        if (first) {
            portrait.live = new FloatingState();
            hovered = portrait;
        }
        hoveredFrame = frame;

        // Scale in GUI units, without density, because this draws straight to the screen at z 200.
        float scale = fit(portrait, faceW, faceH, inset);
        class_4587 matrices = context.method_51448();
        class_4587.class_4665 original = matrices.method_23760();
        context.method_51452();

        try {
            matrices.method_22903();
            // Moves the centre of the measured extent onto the centre of the face. Example: face
            // 32x32 at (10,10), inset 2, extent x -0.5..0.5 and y -1..0: fit gives 28, so x = 26
            // and y = 26 + 14 = 40.
            matrices.method_46416(x + faceW / 2 - scale * (portrait.minX + portrait.maxX) / 2,
                    y + faceH / 2 - scale * (portrait.minY + portrait.maxY) / 2, 200);

            float shade = silhouette ? 0 : 1;
            RenderSystem.setShaderColor(shade, shade, shade, 1);
            PokemonGuiUtilsKt.drawProfilePokemon(portrait.pokemon, matrices, rotation(),
                    PoseType.PROFILE, portrait.live, first ? 0 : frameTicks, scale,
                    false, false, 1, 1, 1, 1, 0, 0);
            context.method_51452();
        } catch (RuntimeException exception) {
            // A failure marks the portrait failed for good, so it leaves both the atlas and the
            // hover path.
            fail(portrait, exception);
        } finally {
            RenderSystem.setShaderColor(1, 1, 1, 1);
            // Pops until the captured entry is on top again, which also undoes any pushes left by
            // a draw that threw midway.
            while (matrices.method_23760() != original) {
                matrices.method_22909();
            }
        }
    }

    /**
     * Renders the pending portraits into their atlas slots, then restores the framebuffer, viewport,
     * matrices and GL state that were active before.
     */
    private void drawPictures(List<Portrait> pending, float faceW, float faceH, float inset) {
        // Everything read here is put back in the finally block, whether the loop ends normally,
        // returns early or throws.
        boolean macOs = class_310.field_1703;
        int previousFramebuffer = GlStateManager.getBoundFramebuffer();
        int[] viewport = new int[4];
        int[] scissor = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        boolean scissorTest = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        // The scissor box is read only when the test is on, and restored only in that case.
        if (scissorTest) {
            GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, scissor);
        }

        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        RenderSystem.backupProjectionMatrix();
        modelView.pushMatrix();

        try {
            // Turned off so the outer GUI clip does not limit the atlas clears.
            RenderSystem.disableScissor();

            // Created lazily at the current cell size after a release, and filled with transparent
            // black.
            if (atlas == null) {
                atlas = new class_6367(slotW * ATLAS_COLUMNS, slotH * ATLAS_ROWS, true, macOs);
                atlas.method_58226(GL11.GL_NEAREST);
                atlas.method_1236(0, 0, 0, 0);
                RenderSystem.depthMask(true);
                atlas.method_1230(macOs);
            }

            atlas.method_1235(true);

            int atlasH = atlas.field_1481;
            // Top is 0 and bottom atlasH, so y grows downward as in the GUI; with the -11000
            // model-view shift, z 0 falls midway between the 1000 and 21000 planes.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(
                    0, atlas.field_1482, atlasH, 0, 1000, 21000), class_8251.field_43361);
            modelView.translation(0, 0, -11000);
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setShaderColor(1, 1, 1, 1);

            for (Portrait portrait : pending) {
                // claim fails only when all forty cells hold portraits seen this frame; the rest
                // cannot be placed, so the loop stops and they cost no budget.
                if (portrait.slot < 0 && !claim(portrait)) {
                    return;
                }

                // A failed measurement has already marked the portrait failed and freed its cell.
                if (!portrait.measured && !measure(portrait)) {
                    continue;
                }

                int col = portrait.slot % ATLAS_COLUMNS;
                int row = portrait.slot / ATLAS_COLUMNS;
                int x = col * slotW;
                int y = row * slotH;

                // Y is bottom-up in GL and top-down on screen.
                RenderSystem.enableScissor(x, atlasH - y - slotH, slotW, slotH);
                RenderSystem.depthMask(true);
                RenderSystem.clearColor(0, 0, 0, 0);
                RenderSystem.clearDepth(1);
                RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, macOs);
                RenderSystem.enableDepthTest();
                RenderSystem.depthFunc(GL11.GL_LEQUAL);

                // Scale in atlas pixels: the GUI fit times density, so the cell holds exactly what
                // lay shows at slotW / density units.
                float scale = fit(portrait, faceW, faceH, inset) * density;
                class_4587 matrices = new class_4587();
                // The same centring as live, in pixels; the depth offset grows with the scale.
                matrices.method_46416(x + faceW * density / 2 - scale * (portrait.minX + portrait.maxX) / 2,
                        y + faceH * density / 2 - scale * (portrait.minY + portrait.maxY) / 2, -4 * scale);

                try {
                    PokemonGuiUtilsKt.drawProfilePokemon(portrait.pokemon, matrices, rotation(),
                            PoseType.PROFILE, portrait.still, 0, scale,
                            false, false, 1, 1, 1, 1, 0, 0);
                    portrait.drawn = true;
                } catch (RuntimeException exception) {
                    fail(portrait, exception);
                }

                // Charged even when drawing failed, so a broken model still uses one of the
                // frame's five renders.
                drawsLeft--;
            }
        } finally {
            RenderSystem.disableScissor();
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            RenderSystem.defaultBlendFunc();
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, previousFramebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            if (scissorTest) {
                RenderSystem.enableScissor(scissor[0], scissor[1], scissor[2], scissor[3]);
            }
        }
    }

    /**
     * Takes the first empty cell. Otherwise it takes the cell whose holder has the oldest
     * usedFrame strictly before this frame, keeping the lower index on ties. Example: holders last
     * seen in frames 7, 3 and 3 give the second cell. Returns false when every holder was seen
     * this frame.
     */
    private boolean claim(Portrait portrait) {
        int best = -1;
        for (int i = 0; i < SLOTS; i++) {
            Portrait holder = slots[i];
            if (holder == null) {
                best = i;
                break;
            }
            if (holder.usedFrame < frame && (best < 0 || holder.usedFrame < slots[best].usedFrame)) {
                best = i;
            }
        }

        if (best < 0) {
            return false;
        }

        // The evicted holder loses its slot and drawn flag, so if it becomes visible again it is
        // pending and claims a new cell.
        free(slots[best]);
        slots[best] = portrait;
        portrait.slot = best;
        portrait.drawn = false;
        return true;
    }

    /**
     * The cell is cleared only if it still points at this portrait, so a stale slot number never
     * empties another holder's cell.
     */
    private void free(Portrait portrait) {
        if (portrait == null || portrait.slot < 0) {
            return;
        }

        if (slots[portrait.slot] == portrait) {
            slots[portrait.slot] = null;
        }
        portrait.slot = -1;
        portrait.drawn = false;
    }

    /**
     * Largest scale that fits the extent inside the face minus the inset on each side. Example:
     * face 40x30, inset 3, extent 2 by 1 gives min(34/2, 24/1) = 17. The 0.001 floor avoids
     * dividing by zero for a flat extent.
     */
    private static float fit(Portrait portrait, float faceW, float faceH, float inset) {
        float w = Math.max(0.001f, portrait.maxX - portrait.minX);
        float h = Math.max(0.001f, portrait.maxY - portrait.minY);
        return Math.min((faceW - inset * 2) / w, (faceH - inset * 2) / h);
    }

    /**
     * Unknown or broken species are cached too, as failed portraits, so lookup and logging happen
     * once per key rather than every frame.
     */
    private Portrait portrait(PokedexRewardsStatePayload.Entry entry) {
        Key key = new Key(entry.species(), entry.aspects());
        Portrait portrait = portraits.get(key);
        if (portrait != null) {
            return portrait;
        }

        RenderablePokemon pokemon = null;
        try {
            // A null from method_12829 is treated like an unknown species.
            class_2960 id = class_2960.method_12829(entry.species());
            Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
            if (species != null) {
                // Set.copyOf throws on a null aspect; that exception is caught below and leaves
                // the portrait failed.
                pokemon = new RenderablePokemon(species, Set.copyOf(entry.aspects()), class_1799.field_8037);
            }
        } catch (RuntimeException exception) {
            LoggerFactory.getLogger(PokedexPortraits.class).warn("No Pokédex picture for {}", entry.species(), exception);
        }

        portrait = new Portrait(pokemon);
        if (pokemon != null) {
            portrait.still.setCurrentAspects(pokemon.getAspects());
        }

        portraits.put(key, portrait);
        return portrait;
    }

    /**
     * True only when the repository's variations map has an entry for this species identifier.
     */
    private static boolean hasModel(Portrait portrait) {
        return VaryingModelRepository.INSTANCE.getVariations().containsKey(portrait.model);
    }

    /**
     * Measures the model's on-screen bounds in its profile pose by feeding its vertices to a
     * bounds-collecting consumer instead of drawing them.
     */
    private boolean measure(Portrait portrait) {
        VaryingModelRepository repository = VaryingModelRepository.INSTANCE;
        FloatingState state = portrait.still;
        PosableModel model;
        RenderContext previous;

        try {
            // Recorded at measure time so prepare knows to recheck later for the portrait's own
            // model.
            portrait.substitute = !hasModel(portrait);
            state.setCurrentAspects(portrait.pokemon.getAspects());
            model = repository.getPoser(portrait.model, state);
            // The model's earlier context is kept so the finally block can give it back along with
            // its default pose.
            previous = model.context;
        } catch (RuntimeException exception) {
            fail(portrait, exception);
            return false;
        }

        try {
            RenderContext context = new RenderContext();
            class_2960 texture = repository.getTextureNoSubstitute(portrait.model, state);
            if (texture != null) {
                context.put(RenderContext.Companion.getTEXTURE(), texture);
            }
            context.put(RenderContext.Companion.getSCALE(), portrait.pokemon.getForm().getBaseScale());
            context.put(RenderContext.Companion.getSPECIES(), portrait.model);
            context.put(RenderContext.Companion.getASPECTS(), state.getCurrentAspects());
            context.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.PROFILE);
            context.put(RenderContext.Companion.getPOSABLE_STATE(), state);
            context.put(RenderContext.Companion.getDO_QUIRKS(), false);

            model.setContext(context);
            state.setCurrentModel(model);
            state.setPoseToFirstSuitable(PoseType.PROFILE);

            class_4587 matrices = new class_4587();
            // Built with the same profile rotation used for drawing, so the recorded extent
            // matches the rendered orientation.
            matrices.method_22905(1, 1, -1);
            matrices.method_46416(0, 0, -4);
            matrices.method_22907(rotation());
            // Applied with all time arguments zero, so the extent is that of the pose at its
            // start.
            model.applyAnimations(null, state, 0, 0, 0, 0, 0);

            Bounds bounds = new Bounds();
            model.getRootPart().render(context, matrices, bounds, 0xF000F0,
                    class_4608.field_21444, 0xFFFFFFFF);

            // A fallback extent one unit wide and one tall keeps fit finite when no usable vertex
            // arrived.
            if (bounds.empty()) {
                portrait.minX = -0.5f;
                portrait.maxX = 0.5f;
                portrait.minY = -1;
                portrait.maxY = 0;
            } else {
                portrait.minX = bounds.minX;
                portrait.maxX = bounds.maxX;
                portrait.minY = bounds.minY;
                portrait.maxY = bounds.maxY;
            }

            portrait.measured = true;
            return true;
        } catch (RuntimeException exception) {
            fail(portrait, exception);
            return false;
        } finally {
            model.setDefault();
            model.context = previous;
        }
    }

    /**
     * Logs only the first failure of a portrait but always frees its cell.
     */
    private void fail(Portrait portrait, RuntimeException exception) {
        if (!portrait.failed) {
            LoggerFactory.getLogger(PokedexPortraits.class)
                    .warn("Cannot draw the Pokédex picture of {}", portrait.model, exception);
        }
        portrait.failed = true;
        free(portrait);
    }

    /**
     * Builds a new quaternion on every call, so no caller can alter one another caller uses.
     */
    private static Quaternionf rotation() {
        return QuaternionUtilsKt.fromEulerXYZDegrees(new Quaternionf(), ROTATION);
    }

    /**
     * Vertex consumer that only records the 2D extent of the vertices it receives.
     */
    private static final class Bounds implements class_4588 {

        float minX = Float.POSITIVE_INFINITY;
        float minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY;
        float maxY = Float.NEGATIVE_INFINITY;

        /**
         * Starts empty because the infinities leave max below min; an extent of zero width or
         * height, such as a single vertex, also counts as empty.
         */
        boolean empty() {
            return !(maxX > minX) || !(maxY > minY);
        }

        public class_4588 method_22912(float x, float y, float z) {
            // Non-finite coordinates are ignored so they cannot stretch the extent.
            if (Float.isFinite(x) && Float.isFinite(y)) {
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            return this;
        }

        public class_4588 method_22921(int u, int v) {
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        public class_4588 method_60796(int u, int v) {
            return this;
        }
    }
}
