/*
 * Draws an active horde run into the world each frame from the Fabric world-render callback.
 * `render` reads the current `HordeClientState`, bumps a frame counter and then runs its passes in
 * a fixed order: the raid boss, the enemy crowd, the partner, co-op mates, familiars and item
 * drops, then flat shadows, ground rings, effect passes, floating text, and finally a flush of its
 * own layers. Cobblemon models are resolved into cached `Look` entries keyed by an owner prefix
 * plus species and aspects. Each draw swaps the shared `CONTEXT` into the model and restores the
 * model's previous context in a `finally`. `PARTNER`, `MATES`, `raidBossDrawn` and the `frame`
 * counter carry state between passes and between frames, so the order of calls inside `render`
 * matters.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.scheduling.ClientTaskTracker;
import com.cobblemon.mod.common.api.scheduling.SchedulingTracker;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import fr.ralrovio.mod.client.utils.IrisEntityGroups;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_1935;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_918;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/**
 * The whole horde rendered from the world context: Cobblemon models for the crowd, the partner,
 * co-op mates and familiars, item drops, effect layers and flat contact shadows.
 */
final class HordeWorldRenderer {
    /**
     * One context object is shared by every model draw. Each draw overwrites its species, aspects,
     * state, texture and scale keys before calling `setContext`, so no value carries over from the
     * previous model.
     */
    private static final RenderContext CONTEXT = new RenderContext();
    /**
     * Holds a model's posed parts captured once, so `drawBucket` can replay the same pose for
     * every member of a bucket instead of re-posing the model each time.
     */
    private static final HordePosedParts POSED = new HordePosedParts();
    private static final int LIGHT = 15728880; // full block + sky light
    private static final int BUCKETS = 3;
    /**
     * Hard ceiling on crowd models per frame. The smaller of this and `HordeQuality.modelCap()` is
     * the budget that `renderEnemies` uses.
     */
    private static final int MAX_MODELS = 420;
    /**
     * Scratch arrays reused every frame. `SEEN` holds the candidate enemies, and `SEEN_D` holds
     * their squared distance at the same index, or -1 for exempt ones. `SORTED` is a copy that
     * gets sorted, so `SEEN_D` keeps its alignment with `SEEN`. All three double together when
     * full.
     */
    private static HordeClientState.Enemy[] SEEN = new HordeClientState.Enemy[512];
    private static float[] SEEN_D = new float[512];
    private static float[] SORTED = new float[512];
    private static final float TAU = 6.2831855f;
    /**
     * `LOOKS` and `FAILED` are keyed by the same string built in `look`. A key lands in only one
     * of them, and a failed key is never built again.
     */
    private static final Map<String, Look> LOOKS = new HashMap<>();
    private static final Set<String> FAILED = new HashSet<>();
    /**
     * Item stacks by id, with a trailing `#` when the enchantment glint is on. Unknown ids are
     * cached as their fallback stack too.
     */
    private static final Map<String, class_1799> STACKS = new HashMap<>();
    private static final PartnerState PARTNER = new PartnerState();
    /**
     * One reusable list per look group (type × 2, plus 1 for elites). Runs with more than 256 look
     * types exceed its length, and `renderEnemies` then draws no crowd at all.
     */
    private static final List<HordeClientState.Enemy>[] GROUPS = new List[512];
    /**
     * Base instant for `animationTicks`, so crowd poses share one wall clock from class load
     * onward.
     */
    private static final long EPOCH = System.nanoTime();
    /**
     * Per-run look cache indexed by group. It is replaced when the run id changes or the number of
     * looks changes. `RUN_LOOKS_TRIED` marks slots already attempted, so a null slot is not
     * retried.
     */
    private static Look[] RUN_LOOKS = new Look[0];
    private static boolean[] RUN_LOOKS_TRIED = new boolean[0];
    private static int RUN_LOOKS_ID = Integer.MIN_VALUE;
    /**
     * `clientTicks` counts `clientTick` calls and serves as the tick clock for item bobbing and
     * ring pulses. `frame` counts `render` calls that got past the early return, and the
     * `drawnFrame` fields are compared against it.
     */
    private static int clientTicks;
    private static long frame;
    /** The raid boss's nid while rendered, so the crowd and shadow passes treat it apart. */
    private static int raidBossDrawn;
    /**
     * Motion track for the player's own partner. `renderPartner` feeds it each frame, `reset`
     * clears it, and `drawPartner` uses it for pose choice, rate, afterimages and body transforms.
     */
    private static final HordeMotion.Track SELF_MOTION = new HordeMotion.Track();
    /**
     * Per-mate model state keyed by mate index. Entries are created lazily in `renderMates`,
     * survive between frames and are dropped only by `reset`.
     */
    private static final Map<Integer, MateModel> MATES = new HashMap<>();
    /** Rim tint applied by {@link #drawPartner} while set; -1 draws no outline. */
    private static int outlineColor = -1;
    /**
     * Target drawn height, in blocks, of a fully grown familiar. `perch` scales each familiar's
     * hitbox height to this.
     */
    private static final float FAMILIAR_HEIGHT = 0.42f;
    /**
     * Species-plus-aspects strings already logged by `warnOnce`, so a broken model logs once
     * rather than every frame.
     */
    private static final Set<String> WARNED = new HashSet<>();
    /**
     * Chest kinds passed to `chestSize` and `drawChest`: a free chest is size 1.0, a big chest
     * 1.45 and a merchant chest 1.1. `drawChest` draws the big one shiny and the merchant one with
     * the blue gilded aspect.
     */
    static final int CHEST_FREE = 0;
    static final int CHEST_BIG = 1;
    static final int CHEST_MERCHANT = 2;

    static {
        // Every draw through `CONTEXT` renders in the world state with quirk animations switched
        // off, since these models have no entity behind them.
        CONTEXT.put(RenderContext.Companion.getRENDER_STATE(), RenderContext.RenderState.WORLD);
        CONTEXT.put(RenderContext.Companion.getDO_QUIRKS(), Boolean.FALSE);
    }

    private HordeWorldRenderer() {
    }

    /**
     * A {@link PosableState} with no game entity behind it, scheduling against the client tracker.
     */
    static final class PoseState extends PosableState {
        @Override
        public class_1297 getEntity() {
            return null;
        }

        @Override
        public SchedulingTracker getSchedulingTracker() {
            return ClientTaskTracker.INSTANCE;
        }

        @Override
        public void updatePartialTicks(float partialTicks) {
            setCurrentPartialTicks(partialTicks);
        }

        /**
         * Sets the animation clock to the given tick count. This state is never ticked, so a
         * finished primary animation is cleared here and its after-action run.
         */
        void setTime(double ticks) {
            // Splits the tick count into whole age and fractional partial ticks. For example,
            // 12.75 sets age 12 and partial 0.75.
            int whole = (int) Math.floor(ticks);
            updateAge(whole);
            setCurrentPartialTicks((float) (ticks - whole));
            PrimaryAnimation primary = getPrimaryAnimation();
            // A primary animation counts as finished once its start plus its duration is at or
            // before the state's animation seconds. Clearing it before running the after-action
            // stops the after-action from firing again on the next call.
            if (primary != null && primary.getStarted() + primary.getDuration() <= getAnimationSeconds()) {
                setPrimaryAnimation(null);
                primary.getAfterAction().accept(Unit.INSTANCE);
            }
        }

        /**
         * A negative `clock` means the state has not been advanced yet. `clockAt` is the
         * `nanoTime` of the last `advance`.
         */
        private double clock = -1.0;
        private long clockAt;

        /**
         * Advances the clock by the wall time since the last call, scaled by {@code rate} and
         * capped at 10 ticks per call.
         */
        double advance(double rate) {
            long now = System.nanoTime();
            if (clock < 0.0) {
                // The first call seeds the clock from the shared wall clock rather than from zero,
                // so a new state starts at the same phase as the crowd.
                clock = animationTicks();
            } else {
                // Nanoseconds divided by 50 ms give elapsed ticks. For example, a 100 ms gap at
                // rate 1.5 adds 2 × 1.5 = 3 ticks. A 2 s stall is capped at 10 ticks before the
                // rate applies, and a negative rate adds nothing.
                clock += Math.min(10.0, (now - clockAt) / 50_000_000D) * Math.max(0.0, rate);
            }
            clockAt = now;
            // `setTime` also clears a finished primary animation, so each advance doubles as the
            // state's only tick.
            setTime(clock);
            return clock;
        }
    }

    /** One drawn model: species + rendered aspects (shiny resolved) + its pose states. */
    private static final class Look {
        final class_2960 species;
        final Set<String> aspects;
        final boolean flying;
        final float baseScale;
        final float width;
        final float height;
        /** Measured geometry (base-size units); -1 until measured. */
        float modelTop = -1f;
        /**
         * `modelTop` and `modelReach` are written by `measure` from the posed cuboids and stay -1
         * until a motion-tracked draw measures them.
         */
        float modelReach = -1f;
        /** One per crowd slot (buckets × walk/stand). */
        final PoseState[] states = new PoseState[6];

        /**
         * The `states` array holds six slots: 0–2 serve moving crowd members per phase bucket and
         * 3–5 serve still ones. Slot 0 is also the single state used by the partner, mate, raid
         * boss, chest, NPC and familiar draws. `width` and `height` arrive already multiplied by
         * the base scale.
         */
        Look(class_2960 species, Set<String> aspects, boolean flying,
             float baseScale, float width, float height) {
            this.species = species;
            this.aspects = aspects;
            this.flying = flying;
            this.baseScale = baseScale;
            this.width = width;
            this.height = height;
            // Every slot gets the resolved aspect set, so the repository picks the same variant
            // model and texture for each of them.
            for (int i = 0; i < states.length; i++) {
                states[i] = new PoseState();
                states[i].setCurrentAspects(aspects);
            }
        }

        float hover(float scale) {
            // Small flyers float higher: the lift is 1.2 minus half the drawn height, clamped to
            // 0.35–1.0. A flyer 1.0 tall lifts 0.7, one 0.4 tall lifts 1.0 (capped), and one 3.0
            // tall gets the 0.35 floor. Ground walkers get 0.
            return flying ? class_3532.method_15363(1.2f - this.height * scale * 0.5f, 0.35f, 1.0f) : 0.0f;
        }

        float shadow(float scale) {
            // The shadow radius is the drawn width over 1.5, clamped to 0.25–3.5. A width of 0.6
            // at scale 1 gives 0.4, and a width of 9 is held at 3.5.
            float widthNow = width * scale;
            return class_3532.method_15363(widthNow / 1.5f, 0.25f, 3.5f);
        }

        /** Scales small crowd members up to the readability floor of {@link #readable}. */
        float crowdScale(float typeScale) {
            // Uses the larger hitbox dimension. For example, width 0.5 and height 0.6 at typeScale
            // 1 give drawn 0.6, readable(0.6) = 0.94, so the result is 0.94 / 0.6 ≈ 1.57. A
            // zero-size hitbox keeps the plain type scale.
            float drawn = Math.max(width, height) * typeScale;
            return drawn > 0.001f ? typeScale * readable(drawn) / drawn : typeScale;
        }
    }

    /** A readability floor for small models. */
    static float readable(float size) {
        return Math.max(size, 0.85f + 0.15f * size);
    }

    private static final class PartnerState {
        /**
         * `placed` stays false until the first yaw is seeded. `key` is species plus aspects text
         * and, together with `runId`, decides when `look` must be rebuilt.
         */
        double x, y, z; float yaw; boolean placed;
        String key = ""; Look look;
        boolean walking; int runId;
        PoseType pose;
        HordeEvolution evolution;
        float glowY, glowSize; // anchor and size of the evolution glow
        long drawnFrame = -9L; // frame the partner last actually drew
    }
    /**
     * True when the frame was drawn this frame or the one before, so a single skipped draw does
     * not flicker callers. The initial -9 reads as not shown.
     */
    private static boolean shown(long drawnFrame) { return frame - drawnFrame <= 1; }

    /**
     * Poser-agnostic pose selection: ask the model for its suitable pose for each desired type,
     * in order, and take the first pose that actually carries that type.
     */
    private static String pose(PosableModel model, PosableState state, PoseType... types) {
        // `getFirstSuitablePose` can hand back a fallback pose without the asked-for type.
        // Checking the pose's own types separates a real match from a fallback, so the next
        // preferred type gets its turn.
        for (PoseType type : types) {
            Pose pose = model.getFirstSuitablePose(state, type);
            if (pose.getPoseTypes().contains(type)) return pose.getPoseName();
        }
        // No listed type matched, so the model's default choice for a null type is used.
        return model.getFirstSuitablePose(state, null).getPoseName();
    }

    /** The crowd's target pose by motion: a mover walks (or flies), a held-still enemy stands (or hovers). */
    private static String crowdPose(PosableModel model, PosableState state, boolean flying, boolean still) {
        // A still flyer tries HOVER, then FLY, then STAND. A moving flyer tries FLY, then WALK,
        // then HOVER. Ground models take STAND or WALK. Each chain ends at the model's default
        // pose.
        return still ? (flying ? pose(model, state, PoseType.HOVER, PoseType.FLY, PoseType.STAND)
                               : pose(model, state, PoseType.STAND))
                     : (flying ? pose(model, state, PoseType.FLY, PoseType.WALK, PoseType.HOVER)
                               : pose(model, state, PoseType.WALK));
    }

    /** Held still this frame: flagged 0x48, or not moving. */
    private static boolean still(HordeClientState.Enemy e) {
        // Either bit of mask 0x48 forces the still pose, even for an enemy whose `moving()`
        // reports true.
        return (e.flags & 0x48) != 0 || !e.moving();
    }

    /** Wall-clock time since class load, in ticks (20 per second). */
    private static double animationTicks() { return (System.nanoTime() - EPOCH) / 50_000_000D; }

    /**
     * Advanced once per call. The ground, halo and item passes combine it with the partial tick as
     * a smooth tick clock.
     */
    static void clientTick() { clientTicks++; }

    static void reset() {
        // Clearing `placed` makes the next partner draw re-seed its yaw from the player. Mates are
        // dropped entirely, and any running evolution is stopped.
        SELF_MOTION.reset(); PARTNER.placed = false; PARTNER.pose = null; PARTNER.look = null; PARTNER.key = "";
        PARTNER.evolution = null; MATES.clear(); HordeEvolution.stop(true);
    }

    // Tried-set, not null-checked: a species that fails to build would otherwise redo the
    // failed lookup for every drawn enemy every frame.
    private static Look runLook(HordeClientState state, int group) {
        // The array length is tied to the looks count, so a looks list that changes size within a
        // run also discards the cache and avoids indexing past it.
        if (RUN_LOOKS_ID != state.runId || RUN_LOOKS.length != state.looks.size() * 2) {
            RUN_LOOKS = new Look[state.looks.size() * 2];
            RUN_LOOKS_TRIED = new boolean[RUN_LOOKS.length];
            RUN_LOOKS_ID = state.runId;
        }
        // A slot is marked tried before the build, so a failed build leaves null there and later
        // frames return null without calling `look` again.
        if (!RUN_LOOKS_TRIED[group]) {
            RUN_LOOKS_TRIED[group] = true;
            HordeRunPayload.EnemyLook l = state.looks.get(group / 2);
            // The elite half of each pair (odd group) passes `true` for shiny, so elites draw as
            // the shiny form. Bit 1 of the look's flags marks it as a flyer. For example, group 5
            // reads `looks[2]` as a shiny elite.
            RUN_LOOKS[group] = look(l.species(), l.aspects(), (group & 1) == 1,
                (l.flags() & 1) != 0, "");
        }
        return RUN_LOOKS[group];
    }

    /** Shiny resolved and every aspect kept; failures are remembered and never retried. */
    private static Look look(String species, List<String> aspects, boolean shiny, boolean flying, String owner) {
        // The owner prefix separates partner, mate, raid, chest, NPC and familiar uses of the same
        // species into distinct `Look` objects, and so into distinct pose states. The crowd uses
        // an empty prefix.
        String key = owner + species + "|" + aspects + "|" + shiny + "|" + flying;
        if (FAILED.contains(key)) return null;
        Look cached = LOOKS.get(key);
        if (cached != null) return cached;
        try {
            // `HordeGui.drawnSpecies` picks the id actually drawn from the species and aspects. An
            // unparsable id gives null, and that null reaches the unknown-species exception below.
            class_2960 id = class_2960.method_12829(HordeGui.drawnSpecies(species, aspects));
            Species sp = id == null ? null : PokemonSpecies.getByIdentifier(id);
            if (sp == null) throw new IllegalArgumentException("unknown species " + species);
            Set<String> aset = new HashSet<>(aspects);
            // Shiny is added as an aspect before the form lookup, so form resolution and the
            // stored aspect set both see it.
            if (shiny) aset.add("shiny");
            FormData f = sp.getForm(aset); // the resolved form carries its scale and hitbox
            float scale = f.getBaseScale();
            class_4048 hb = f.getHitbox();
            // The stored aspects are an immutable copy. Hitbox width and height are multiplied by
            // the form's base scale, which later code divides back out whenever it needs per-scale
            // sizes.
            cached = new Look(id, Set.copyOf(aset), flying,
                    scale, hb.comp_2185() * scale, hb.comp_2186() * scale);
            LOOKS.put(key, cached);
            return cached;
        } catch (RuntimeException e) {
            FAILED.add(key);
            LoggerFactory.getLogger(HordeWorldRenderer.class)
                .warn("Unable to draw the horde Pokémon {}", species, e);
            return null;
        }
    }

    static void render(WorldRenderContext wrc) {
        HordeClientState state = HordeClientState.current();
        class_310 mc = class_310.method_1551();
        // Nothing draws without a horde state, a client world and player, and the matrix stack and
        // consumers from the callback.
        if (state == null || mc.field_1687 == null || mc.field_1724 == null
            || wrc.matrixStack() == null || wrc.consumers() == null) return;
        // `frame` advances only on frames that actually render, so the `drawnFrame` comparisons
        // count real draws.
        frame++;
        HordeQuality.frame();
        // The state is updated once per rendered frame, before any pass reads enemy positions or
        // effects.
        state.update();

        class_4184 camera = wrc.camera();
        class_243 cam = camera.method_19326();
        class_4587 matrices = wrc.matrixStack();
        class_4597 consumers = wrc.consumers();
        float partial = wrc.tickCounter().method_60637(false);

        // The camera rotation applied to unit X and Y gives the screen's right and up directions
        // in world space, which the billboarded effects use.
        Quaternionf rot = camera.method_23767();
        Vector3f right = rot.transform(new Vector3f(1, 0, 0));
        Vector3f up = rot.transform(new Vector3f(0, 1, 0));
        // Interpolated position of the focused player, which anchors the partner, the
        // pickup-radius ring, the orbit and the effects below.
        class_243 pp = HordeClient.focus().method_30950(partial);

        // The boss draws first because it sets `raidBossDrawn`, which the crowd and shadow passes
        // read to leave it out or treat it apart.
        renderRaidBoss(state, matrices, consumers, cam);
        renderEnemies(state, matrices, consumers, wrc.frustum(), cam, partial);
        // The partner and mates draw before `renderFamiliars`, which perches only on bodies whose
        // `drawnFrame` equals this frame.
        renderPartner(state, mc, matrices, consumers, cam, partial, pp);
        renderMates(state, mc, matrices, consumers, cam, partial);
        renderFamiliars(state, matrices, consumers, cam);
        renderItems(state, mc, matrices, consumers, wrc.frustum(), cam, partial);

        // Read after the model passes, which each push and pop their own transforms, so this is
        // the base view matrix. The flat passes below feed camera-relative coordinates straight
        // into it.
        Matrix4f matrix = matrices.method_23760().method_23761();

        renderShadows(state, matrix, consumers, wrc.frustum(), cam);
        HordeRaidView.underlay(state, matrix, consumers.getBuffer(HordeVfx.DYE), cam);
        class_4588 glow = consumers.getBuffer(HordeVfx.GLOW);
        renderGround(state, matrix, glow, cam, pp);
        HordeRaidView.render(state, matrix, glow, cam, right, pp);

        renderItemHalos(state, matrix, glow, cam, right, up, partial);

        HordeSitesView.render(state, mc, matrices, consumers, wrc.frustum(), camera, cam, partial);

        // Each effect pass in `HordeVfx.ORDER` gets its own canvas over that pass's layer. Orbit
        // and aura, the state's effects and any evolution glow are drawn once per pass.
        for (int pass : HordeVfx.ORDER) {
            HordeVfx.Canvas canvas = HordeVfx.canvas(
                consumers.getBuffer(HordeVfx.layer(pass)), matrix, pass, cam, right, up);
            renderOrbitAndAura(state, canvas, pp);
            state.vfx.render(canvas);
            if (PARTNER.evolution != null) {
                PARTNER.evolution.render(canvas, (float) PARTNER.x, PARTNER.glowY, (float) PARTNER.z,
                    PARTNER.glowSize);
            }
        }
        // Shots and the orbit draw inside the snow callback, so the snow helper decides when they
        // draw relative to its own layers.
        state.snow.draw(consumers, matrix, cam, right, up, () -> {
            HordeMoveFx.drawShots(state, cam.field_1352, cam.field_1350);
            HordeMoveFx.drawOrbit(state, (float) pp.field_1352, (float) pp.field_1351,
                (float) pp.field_1350, state.smoothTicks());
        });
        HordeRaidView.xray(state, matrix, consumers.getBuffer(HordeVfx.LINES_XRAY), cam);
        state.snow.drawOver(consumers,
            () -> HordeMoveFx.drawThreatsGlow(state, cam),
            () -> HordeMoveFx.drawThreats(state, cam));
        renderNumbers(state, mc, matrices, consumers, camera, cam);
        renderMateNames(state, mc, matrices, consumers, camera, cam);

        // Flush only the layers this renderer drew into.
        if (consumers instanceof class_4597.class_4598 immediate) {
            // Only an immediate consumer is flushed here, and only the layers this class and its
            // helpers fill. Any other consumer type is left for the caller to flush.
            HordeSnow.flush(immediate);
            immediate.method_22994(HordeVfx.SOFT);
            immediate.method_22994(HordeVfx.DYE);
            immediate.method_22994(HordeVfx.GLOW);
            immediate.method_22994(HordeVfx.LINES_XRAY);
            immediate.method_22994(HordeAtlas.FLOW_BODY);
            immediate.method_22994(HordeAtlas.SPRITES);
            immediate.method_22994(HordeAtlas.LIGHTS);
            immediate.method_22994(HordeAtlas.FLOW_LIGHT);
        }
    }

    // ---- enemy crowd -------------------------------------------------------------------

    private static void renderEnemies(HordeClientState state, class_4587 matrices, class_4597 consumers,
                                      class_4604 frustum, class_243 cam, float partial) {
        // Visible-only, box-culled, marked enemies exempt, nearest-N capped.
        int groups = state.looks.size() * 2;
        // With more look groups than reusable lists, the whole crowd is skipped for the frame.
        if (groups > GROUPS.length) return;
        // Lists are created on first need and cleared each frame rather than reallocated.
        for (int i = 0; i < groups; i++) {
            if (GROUPS[i] == null) GROUPS[i] = new ArrayList<>();
            GROUPS[i].clear();
        }
        long now = System.currentTimeMillis();
        // Draw distance grows with `HordeCamera.pulledBack()`, so a zoomed-out camera still sees a
        // filled crowd.
        float drawDist = HordeQuality.modelDistance() + HordeCamera.pulledBack();
        int budget = Math.min(MAX_MODELS, HordeQuality.modelCap());
        int n = 0;
        for (HordeClientState.Enemy e : state.enemies.values()) {
            // Skips enemies whose type has no look this run, and the raid boss already drawn by
            // `renderRaidBoss`.
            if (e.type >= state.looks.size() || e.nid == raidBossDrawn) continue;
            double wx = state.cx + e.rx, wz = state.cz + e.rz;
            double dx = wx - cam.field_1352, dz = wz - cam.field_1350;
            double d2 = dx * dx + dz * dz;
            // Enemies with flag bits 1 or 2 are exempt: they draw out to 80 blocks regardless of
            // quality distance and are never dropped by the budget.
            boolean exempt = (e.flags & 3) != 0;
            if (d2 > (exempt ? 80f * 80f : drawDist * drawDist)) continue;
            // Culling box half-size is 1.2 × the look's scale, times `eliteScale` for elites. The
            // box reaches 0.5 below the enemy's y and 3·size + 2 above it, generous enough for
            // flyers and tall models.
            float size = 1.2f * state.looks.get(e.type).scale()
                * ((e.flags & 1) != 0 ? state.eliteScale : 1.0f);
            double fy = state.enemyY(e);
            if (frustum != null && !frustum.method_23093(new class_238(
                    wx - size, fy - 0.5, wz - size, wx + size, fy + size * 3 + 2.0, wz + size))) continue;
            // Both parallel arrays double together. `SORTED` is only reallocated because it is
            // fully refilled before any sort.
            if (n == SEEN.length) {
                SEEN = Arrays.copyOf(SEEN, n * 2);
                SEEN_D = Arrays.copyOf(SEEN_D, n * 2);
                SORTED = new float[n * 2];
            }
            SEEN[n] = e;
            // Exempt enemies get a negative distance so the cap never drops them.
            SEEN_D[n++] = exempt ? -1f : (float) d2;
        }
        // With n at or under budget no sort happens and every candidate passes. Otherwise the cut
        // is the budget-th smallest distance. For example, budget 3 and distances [-1, 4, 9, 1,
        // 16] sort to [-1, 1, 4, 9, 16], giving a cut of 4, so the -1, 4 and 1 entries draw.
        float cut = Float.MAX_VALUE; // only sorts when over the cap
        if (n > budget) {
            System.arraycopy(SEEN_D, 0, SORTED, 0, n);
            Arrays.sort(SORTED, 0, n);
            cut = SORTED[budget - 1];
        }
        int used = 0;
        for (int i = 0; i < n; i++) {
            // Exempt entries always pass and still count toward `used`. Ties at the cut pass in
            // iteration order until `used` reaches the budget.
            if (SEEN_D[i] < 0 || SEEN_D[i] <= cut && used < budget) {
                used++;
                GROUPS[group(SEEN[i])].add(SEEN[i]);
            }
        }
        // Clears references so the scratch array keeps no enemy alive past this frame.
        for (int i = 0; i < n; i++) SEEN[i] = null;
        // Dying enemies skip distance, culling and the budget, so every shrink animation plays out
        // wherever it is.
        for (HordeClientState.Enemy e : state.dying) {
            if (e.type < state.looks.size()) GROUPS[group(e)].add(e);
        }
        double ticks = animationTicks();
        for (int t = 0; t < groups; t++) {
            List<HordeClientState.Enemy> list = GROUPS[t];
            if (list.isEmpty()) continue;
            // Groups whose look failed to build are skipped. The tried flag keeps that skip cheap
            // on later frames.
            Look look = runLook(state, t);
            if (look == null) continue;
            // The readability-floored type scale, times `eliteScale` for odd (elite) groups.
            float typeScale = look.crowdScale(state.looks.get(t / 2).scale()) * ((t & 1) == 1 ? state.eliteScale : 1.0f);
            int m = HordeQuality.buckets();
            // Each phase bucket is drawn twice, once for moving members and once for held-still
            // ones, since the two need different poses from different state slots.
            for (int i = 0; i < m; i++) {
                drawBucket(state, look, i, m, false, list, matrices, consumers, cam, ticks, typeScale, now);
                drawBucket(state, look, i, m, true, list, matrices, consumers, cam, ticks, typeScale, now);
            }
        }
    }

    /** Look index × 2, plus 1 for elites. */
    private static int group(HordeClientState.Enemy e) {
        return e.type * 2 + ((e.flags & 1) != 0 ? 1 : 0);
    }

    /** One phase bucket of one look, all members sharing the same walk or stand pose. */
    private static void drawBucket(HordeClientState state, Look look, int bucket, int buckets,
                                   boolean still, List<HordeClientState.Enemy> list,
                                   class_4587 matrices, class_4597 consumers, class_243 cam, double ticks,
                                   float typeScale, long now) {
        // Picks one of the six state slots. For example, bucket 2 of the still pass uses slot 5.
        int slot = (still ? 3 : 0) + bucket;
        int inBucket = 0;
        // Members are counted first so an empty bucket returns before touching the model, and so
        // the count can decide whether capturing the pose pays off.
        for (HordeClientState.Enemy e : list) if (e.nid % buckets == bucket && still(e) == still) inBucket++;
        if (inBucket == 0) return;

        VaryingModelRepository repo = VaryingModelRepository.INSTANCE;
        PoseState pose = look.states[slot];
        PosableModel model;
        class_2960 texture;
        try {
            // A repository failure skips the bucket silently. The error path below only logs
            // failures inside the draw itself.
            model = repo.getPoser(look.species, pose);
            texture = repo.getTexture(look.species, pose);
        } catch (RuntimeException e) {
            return;
        }
        // The model object is shared with every other user of this species, so its own context is
        // saved and put back in `finally`.
        RenderContext previous = model.context;
        try {
            CONTEXT.put(RenderContext.Companion.getSPECIES(), look.species);
            CONTEXT.put(RenderContext.Companion.getASPECTS(), look.aspects);
            CONTEXT.put(RenderContext.Companion.getPOSABLE_STATE(), pose);
            CONTEXT.put(RenderContext.Companion.getTEXTURE(), texture);
            CONTEXT.put(RenderContext.Companion.getSCALE(), look.baseScale);
            model.setContext(CONTEXT);
            // Each bucket runs 7.3 ticks ahead of the previous one, which staggers animation
            // phases across the crowd. Bucket 2 is 14.6 ticks ahead of bucket 0. The animation
            // call below uses 0.6 × `poseTicks` as limb phase and swing 0.7, or 0 when still.
            double poseTicks = ticks + bucket * 7.3;
            pose.setTime(poseTicks);
            // A pose is chosen only when the slot has no model or pose yet, or the model changed.
            // After that the slot keeps its pose.
            if (pose.getCurrentModel() != model || pose.getCurrentPose() == null) {
                pose.setCurrentModel(model);
                pose.setPose(crowdPose(model, pose, look.flying, still));
            }
            // Held-still enemies get no limb swing.
            model.applyAnimations(null, pose, (float) (poseTicks * 0.6),
                still ? 0.0f : 0.7f, (float) poseTicks, 0.0f, 0.0f);
            // Clears any layer context left on the model, so crowd members draw without extra
            // layers.
            model.resetLayerContext();
            class_1921 layer = class_1921.method_23576(texture);
            // With several members, the pose is captured once and replayed for each.
            boolean mp = inBucket > 1 && POSED.capture(model);
            // Same bucket and motion filter as the counting loop, so exactly the counted members
            // draw.
            for (HordeClientState.Enemy e : list) {
                if (e.nid % buckets != bucket || still(e) != still) continue;
                // Grow-in uses cubic ease-out over 300 ms. At 150 ms the linear 0.5 becomes 1 −
                // 0.5³ = 0.875.
                float grow = class_3532.method_15363((now - e.bornAt) / 300f, 0f, 1f);
                grow = 1f - (1f - grow) * (1f - grow) * (1f - grow);
                // Dying members shrink linearly to zero over 260 ms. Once the scale falls to 0.01
                // or below they are skipped, which happens about 257 ms after `dyingAt` for a
                // scale near 1.
                float shrink = e.dyingAt > 0 ? 1f - class_3532.method_15363((now - e.dyingAt) / 260f, 0f, 1f) : 1f;
                float scale = look.baseScale * typeScale * grow * shrink;
                if (scale <= 0.01f) continue;
                double x = state.cx + e.rx, z = state.cz + e.rz, y = state.enemyY(e);
                // Flyers hover by the look's lift plus a ±0.08 bob, phase-shifted by nid so
                // neighbours do not bob in step.
                if (look.flying) y += look.hover(typeScale) + Math.sin(ticks * 0.1 + e.nid * 1.7) * 0.08;
                // Dying members draw with a packed overlay coordinate built from 0.8 and 10;
                // everyone else uses the neutral overlay.
                int overlay = e.dyingAt > 0 ? class_4608.method_23625(class_4608.method_23210(0.8f), 10)
                    : class_4608.field_21444;
                matrices.method_22903();
                try {
                    matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
                    // Turns the model about the vertical axis to the enemy's yaw, offset by 180.
                    matrices.method_22907(class_7833.field_40716.rotationDegrees(180 - e.yaw));
                    // Flag 0x10 pulses the model's size by ±12% on a sine of wall time divided by 40
                    // ms.
                    if ((e.flags & 0x10) != 0) { float breathe = 1f + 0.12f * (float) Math.sin(now / 40.0); matrices.method_22905(breathe, breathe, breathe); }
                    matrices.method_22905(-1.0f, -1.0f, 1.0f); // Cobblemon models draw inside-out without this
                    // Scaling comes after the flip, so the flip and the size stay independent.
                    matrices.method_22905(scale, scale, scale);
                    matrices.method_22904(0.0, -0.0009999999999998899, 0.0);
                    // When the pose was captured, each member replays the captured parts with its own
                    // transform and tint instead of re-running the model render.
                    if (mp) {
                        POSED.draw(matrices, consumers.getBuffer(layer), LIGHT, overlay, tint(e, now));
                    } else {
                        model.render(CONTEXT, matrices, consumers.getBuffer(layer), LIGHT,
                            overlay, tint(e, now));
                    }
                    // The outline draws inside the member's push, so it shares the member's exact
                    // transform.
                    HordeGuide.outline(e, model, CONTEXT, matrices, texture);
                } finally {
                    matrices.method_22909();
                }
            }
        } catch (RuntimeException e) {
            LoggerFactory.getLogger(HordeWorldRenderer.class)
                .debug("Horde model failed to render", e);
        } finally {
            // Always leaves the shared model clean: no layer context, default part transforms and
            // its original context.
            model.resetLayerContext();
            model.setDefault();
            model.context = previous;
        }
    }

    private static int tint(HordeClientState.Enemy e, long now) {
        float r = 1f, g = 1f, b = 1f;
        // A status tint applies unless either bit of 0x18 is set. Otherwise the flags pick a tint
        // in priority order 0x40, 0x10, 0x08, 0x04, and with none of them the enemy stays white.
        int status = e.status(now);
        if (status != 0 && (e.flags & 0x18) == 0) {
            int tint = HordeTypedFx.statusTint(status);
            // Unpacks the 0xRRGGBB status tint into 0–1 channels.
            r = (tint >> 16 & 0xFF) / 255f;
            g = (tint >> 8 & 0xFF) / 255f;
            b = (tint & 0xFF) / 255f;
        } else if ((e.flags & 0x40) != 0) { r = 0.56f; g = 0.82f; }
          else if ((e.flags & 0x10) != 0) { g = b = 1.0f - 0.7f * (0.5f + 0.5f * (float) Math.sin(now / 45.0)); }
          else if ((e.flags & 0x08) != 0) { g = b = 0.56f; }
          else if ((e.flags & 0x04) != 0) { r = 0.78f; g = 0.93f; }
        // Hurt flash darkens green and blue on top of any tint.
        float hurt = e.dyingAt > 0 ? 0f : class_3532.method_15363(e.hurt, 0f, 1f);
        // A hurt value of 1 cuts green and blue to 45% of their value, reddening whatever tint
        // came before. For example, white at hurt 0.5 gives green and blue of 0.725, about 184 out
        // of 255. Dying enemies get no hurt flash.
        g *= 1f - 0.55f * hurt;
        b *= 1f - 0.55f * hurt;
        // Alpha is always fully opaque. Channels are truncated, so 1.0 maps to 255.
        return 0xFF000000 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255);
    }

    // ---- raid boss + partner -----------------------------------------------------------

    private static void renderRaidBoss(HordeClientState state, class_4587 matrices,
                                       class_4597 consumers, class_243 cam) {
        // Cleared every frame so a boss that is gone or not drawn never hides a crowd member.
        raidBossDrawn = 0;
        // Draws only in raid state 2 and only when the raid type indexes a known look.
        if (state.raidState != 2 || state.raidType < 0 || state.raidType >= state.looks.size()) return;
        HordeClientState.Enemy boss = null;
        for (HordeClientState.Enemy e : state.enemies.values()) {
            // Takes the first enemy of the raid type that carries flag 2 and is not dying.
            if (e.type == state.raidType && (e.flags & 2) != 0 && e.dyingAt == 0) {
                boss = e;
                break;
            }
        }
        if (boss == null) return;
        HordeRunPayload.EnemyLook bl = state.looks.get(boss.type);
        // Built with its own owner prefix and never shiny, so the boss's `Look` and pose state are
        // separate from the crowd's.
        Look look = look(bl.species(), bl.aspects(), false, (bl.flags() & 1) != 0, "raid|");
        if (look == null) return;

        HordeRaidBoss raid = state.raidBoss;
        long now = System.currentTimeMillis();
        float typeScale = look.crowdScale(bl.scale());
        // Base scale times the readability-floored type scale, grown in by the raid boss's own
        // timing.
        float scale = look.baseScale * typeScale * raid.grow(now, boss.bornAt);
        double x = state.cx + boss.rx, z = state.cz + boss.rz;
        // The raid boss supplies horizontal offsets added to the anchor. `renderShadows` adds the
        // same offsets so the shadow stays under the body.
        x += raid.offsetX(now, (float) x);
        z += raid.offsetZ(now, (float) z);
        double y = state.enemyY(boss);
        if (look.flying) y += look.hover(typeScale) + Math.sin(animationTicks() * 0.1 + boss.nid * 1.7) * 0.08;
        float h = drawnHeight(look, scale), reach = drawnWidth(look, scale);
        float yaw = raid.yaw(boss.yaw, now);
        // A boss still too small to see is marked drawn anyway, so the crowd does not draw it in
        // its place.
        if (scale <= 0.01f) { raidBossDrawn = boss.nid; return; }

        VaryingModelRepository repo = VaryingModelRepository.INSTANCE;
        PoseState pstate = look.states[0];
        PosableModel model;
        class_2960 texture;
        try {
            model = repo.getPoser(look.species, pstate);
            texture = repo.getTexture(look.species, pstate);
        } catch (RuntimeException e) {
            warnOnce(look, e);
            return;
        }
        RenderContext previous = model.context;
        matrices.method_22903();
        try {
            CONTEXT.put(RenderContext.Companion.getSPECIES(), look.species);
            CONTEXT.put(RenderContext.Companion.getASPECTS(), look.aspects);
            CONTEXT.put(RenderContext.Companion.getPOSABLE_STATE(), pstate);
            CONTEXT.put(RenderContext.Companion.getTEXTURE(), texture);
            CONTEXT.put(RenderContext.Companion.getSCALE(), look.baseScale);
            model.setContext(CONTEXT);
            // The boss's state advances at rate 1 on wall time, independent of the crowd's shared
            // clock.
            float tickTime = (float) pstate.advance(1.0);
            if (pstate.getCurrentModel() != model || pstate.getCurrentPose() == null) {
                pstate.setCurrentModel(model);
                // The boss takes the still pose chain, hovering if it flies.
                pstate.setPose(crowdPose(model, pstate, look.flying, true));
            }
            // The raid boss animates the state before the model applies its animations, so its
            // animations are part of this frame's pose.
            raid.animate(model, pstate);
            model.applyAnimations(null, pstate, 0.0f, 0.0f, tickTime, 0.0f, 0.0f);
            // Unlike crowd members, the boss draws with the repository's extra layers.
            model.setLayerContext(consumers, pstate, repo.getLayers(look.species, pstate));
            matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
            // `raid.transform` applies its own transforms and returns a lift, which is added to
            // the height reported to `raid.drawn`.
            float lift = raid.transform(matrices, now, h);
            raid.drawn((float) x, (float) y + lift, (float) z, h, reach, look.species);
            raid.frame(state, now);
            matrices.method_22905(-1.0f, -1.0f, 1.0f);
            matrices.method_22905(scale, scale, scale);
            matrices.method_22904(0.0, -0.0009999999999998899, 0.0);
            // Begin and end bracket the model render, and `end` sits in `finally` so the group is
            // closed even if rendering throws.
            boolean group = IrisEntityGroups.begin(consumers);
            try {
                model.render(CONTEXT, matrices, consumers.getBuffer(class_1921.method_23576(texture)),
                    LIGHT, class_4608.field_21444, tint(boss, now));
            } finally {
                IrisEntityGroups.end(consumers, group);
            }
            int glow = raid.glow(now);
            // A non-negative raid glow replaces the usual guide outline with a fixed-color model
            // outline.
            if (glow >= 0) HordeGuide.outlineModel(model, CONTEXT, matrices, texture, glow);
            else HordeGuide.outline(boss, model, CONTEXT, matrices, texture);
            // Set only after a full draw. If drawing throws, the value stays 0 and
            // `renderEnemies`, which runs next, draws the boss as an ordinary crowd member this
            // frame.
            raidBossDrawn = boss.nid;
        } catch (RuntimeException e) {
            // Drop the state so the next frame rebuilds it cleanly.
            warnOnce(look, e);
            // Dropping the primary animation and model makes the next frame choose a pose from
            // scratch.
            pstate.setPrimaryAnimation(null);
            pstate.setCurrentModel(null);
        } finally {
            model.resetLayerContext();
            model.setDefault();
            model.context = previous;
            matrices.method_22909();
        }
    }

    /** Draw scale for the partner and mates, with the readability floor applied. */
    private static float partnerScale(Look look) {
        // Base scale is capped at 1.6 and boosted by 15%, plus 12% more for the `cobblebonk_mega`
        // aspect. For example, base 1 gives 1.15.
        float scale = Math.min(1.6f, look.baseScale) * 1.15f
            * (look.aspects.contains("cobblebonk_mega") ? 1.12f : 1.0f);
        // Dividing by base scale undoes the multiplication done in `look`. For example, height 1.0
        // at base 1 gives size 1.15, where the floor changes nothing. Height 0.4 gives size 0.46,
        // readable 0.919, so the scale becomes 1.15 × 0.919 / 0.46 ≈ 2.30.
        float size = Math.max(look.width, look.height) / Math.max(0.01f, look.baseScale) * scale;
        return size > 0.001f ? scale * readable(size) / size : scale;
    }

    /** Partner height plus its horizontal reach, measured when available. */
    static float partnerSize(HordeClientState state) {
        Look look = PARTNER.look;
        // Returns 0 when no partner look exists or it belongs to an earlier run.
        if (look == null || PARTNER.runId != state.runId) return 0f;
        float scale = partnerScale(look);
        float top = partnerTop(state);
        // Uses the measured radius times scale when known, otherwise half the drawn hitbox width.
        float reach = look.modelReach >= 0f ? look.modelReach * scale : drawnWidth(look, scale) / 2f;
        return top + reach;
    }

    /** Partner height, measured when available, otherwise from the hitbox. */
    static float partnerTop(HordeClientState state) {
        Look look = PARTNER.look;
        if (look == null || PARTNER.runId != state.runId) return 0f;
        float scale = partnerScale(look);
        // A measured top needs only the draw scale. The hitbox fallback goes through
        // `drawnHeight`, which strips base scale first.
        return look.modelTop >= 0f ? look.modelTop * scale : drawnHeight(look, scale);
    }

    static boolean incarnating() {
        // True for one frame after a missed draw, since `shown` tolerates a one-frame gap.
        return HordeClientState.current() != null && PARTNER.look != null && shown(PARTNER.drawnFrame);
    }

    static boolean drawsMate(int index) {
        // Looks only at drawn state kept here. Indexes never seen return false.
        if (HordeClientState.current() == null) return false;
        MateModel m = MATES.get(index);
        return m != null && shown(m.drawnFrame);
    }

    /** Hitbox height at the given draw scale. */
    private static float drawnHeight(Look look, float scale) {
        // `height` already includes base scale, so it is divided back out. For example, height 2
        // at base 2 and scale 1.15 gives 1.15.
        return look.height * scale / Math.max(0.01f, look.baseScale);
    }

    /** Hitbox width at the given draw scale. */
    private static float drawnWidth(Look look, float scale) {
        return look.width * scale / Math.max(0.01f, look.baseScale);
    }

    private static void renderPartner(HordeClientState state, class_310 mc,
                                      class_4587 matrices, class_4597 consumers,
                                      class_243 cam, float partial, class_243 pp) {
        HordeRunPayload.Loadout load = state.loadout;
        if (load == null) return;
        // Species and aspects are concatenated into a change key. Either changing, or a new run
        // id, rebuilds the partner look.
        String key = load.partnerSpecies() + load.partnerAspects();
        if (!key.equals(PARTNER.key) || PARTNER.runId != state.runId) {
            PARTNER.key = key;
            PARTNER.runId = state.runId;
            PARTNER.look = look(load.partnerSpecies(), load.partnerAspects(), false, false, "partner|");
        }
        // The focused player drives the partner's movement, facing and animation speed.
        class_1657 self = HordeClient.focus();

        // The partner stands at the focused player's position.
        PARTNER.x = pp.field_1352; PARTNER.y = pp.field_1351; PARTNER.z = pp.field_1350;

        // While an evolution runs it takes over completely: movement, facing and the motion track
        // are skipped this frame.
        PARTNER.evolution = HordeEvolution.of(state);
        if (PARTNER.evolution != null) {
            // Seeds yaw from the player if the evolution started before the partner was ever
            // placed.
            if (!PARTNER.placed) { PARTNER.yaw = self.method_43078(); PARTNER.placed = true; }
            if (renderEvolution(state, PARTNER.evolution, load, matrices, consumers, cam)) PARTNER.drawnFrame = frame;
            return;
        }

        // Movement is the player's position minus its last-tick position.
        double dx = self.method_23317() - self.field_6014, dz = self.method_23321() - self.field_5969;

        // The threshold 4e-4 on squared distance is 0.02 blocks per tick.
        boolean moving = dx * dx + dz * dz > 4e-4;
        float runSpeed = Math.min(1.0f, self.field_42108.method_48570(partial));
        // Hysteresis stops the walk pose from flickering: walking starts above speed 0.15 while
        // moving, and stops only once speed is 0.05 or lower and the player is not moving.
        PARTNER.walking = PARTNER.walking ? (runSpeed > 0.05f || moving) : (runSpeed > 0.15f && moving);
        float desired = PARTNER.yaw;
        // Heading in degrees from the movement vector. Moving toward +z gives 0, and toward +x
        // gives atan2(−1, 0) = −90.
        if (moving) desired = (float) Math.toDegrees(Math.atan2(-dx, dz));
        else {
            // Standing still: face the nearest enemy within 6 blocks.
            HordeClientState.Enemy best = null;
            // Squared 6-block radius. Only a strictly closer enemy replaces the current best.
            float bd = 6f * 6f;
            for (HordeClientState.Enemy en : state.enemies.values()) {
                float ddx = (float) (state.cx + en.rx - PARTNER.x), ddz = (float) (state.cz + en.rz - PARTNER.z);
                float d = ddx * ddx + ddz * ddz;
                if (d < bd) { bd = d; best = en; }
            }
            if (best != null) {
                desired = (float) Math.toDegrees(Math.atan2(-(state.cx + best.rx - PARTNER.x),
                    state.cz + best.rz - PARTNER.z));
            }
        }
        // The first placement faces the heading when moving, else `self.method_43078()`, so the
        // partner does not spin in on its first frame.
        if (!PARTNER.placed) { PARTNER.yaw = moving ? desired : self.method_43078(); PARTNER.placed = true; }
        // The body turns toward the heading smoothly.
        float diff = ((desired - PARTNER.yaw) % 360 + 540) % 360 - 180;
        // The wrapped difference lies in [−180, 180). For example, desired 350 and yaw 10 give
        // ((340 % 360) + 540) % 360 − 180 = −20. The partner then closes 35% of the gap per frame
        // when moving and 15% when still.
        PARTNER.yaw += diff * (moving ? 0.35f : 0.15f);
        // The track is fed even when the look is missing, so motion history stays continuous once
        // the look arrives.
        SELF_MOTION.update(PARTNER.x, PARTNER.y, PARTNER.z, PARTNER.yaw,
            self.method_24828(), self.method_5624(), HordeClient.dashing());

        Look look = PARTNER.look;
        if (look == null) return;
        // Out or down: the partner is drawn lying on its side, whitened.
        if (state.down() || state.out()) {
            // A downed or out partner never walks. It draws lying on its side with flash 0.45 and
            // no motion track, so no afterimages or motion transforms apply.
            PARTNER.walking = false;
            matrices.method_22903();
            faint(matrices, cam, PARTNER.x, PARTNER.y, PARTNER.z, PARTNER.yaw);
            boolean drawn = drawPartner(look, matrices, consumers, cam, PARTNER.x, PARTNER.y, PARTNER.z, PARTNER.yaw, partnerScale(look), false, 0f, 0f, 0.45f, null);
            matrices.method_22909();
            if (drawn) PARTNER.drawnFrame = frame;
            return;
        }
        // Stored for other code to read. The draw below takes the walking flag directly.
        PARTNER.pose = PARTNER.walking ? PoseType.WALK : PoseType.STAND;
        // Swing is the limb animator's position × 0.6. Only a draw that succeeded updates
        // `drawnFrame`, which gates the familiars.
        if (drawPartner(look, matrices, consumers, cam, PARTNER.x, PARTNER.y, PARTNER.z, PARTNER.yaw, partnerScale(look), PARTNER.walking, self.field_42108.method_48572(partial) * 0.6f, runSpeed, 0f, null, SELF_MOTION)) PARTNER.drawnFrame = frame;
    }

    /** One co-op mate's Pokémon: same model path as the partner, its own state. */
    private static final class MateModel {
        /**
         * `x`, `y`, `z` are the previous anchor and give the per-frame step. `height` is read by
         * the name tags and familiars.
         */
        float yaw;
        boolean placed, walking;
        double x, y, z; // last drawn anchor
        float height;
        final HordeMotion.Track motion = new HordeMotion.Track();
        long drawnFrame = -9L; // frame last drawn
    }

    /** Tips the model onto its side around its anchor point. */
    private static void faint(class_4587 matrices, class_243 cam, double x, double y, double z,
                              float yaw) {
        // Anchor offset relative to the camera, which is where the model will be translated to.
        float cx = (float) (x - cam.field_1352), cy = (float) (y - cam.field_1351), cz = (float) (z - cam.field_1350);
        // Pivots around a point 0.2 above the anchor. The return translation leaves out that 0.2,
        // so the fallen body also sits 0.2 higher than a standing one.
        matrices.method_46416(cx, cy + 0.2f, cz);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
        // Undoing the yaw around a 90° roll tips the body over sideways relative to its own
        // facing, not relative to the world axes.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(90.0f));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-(180 - yaw)));
        matrices.method_46416(-cx, -cy, -cz);
    }

    /** Every mate in a co-op squad, anchored at the mate's position; out mates are not drawn. */
    private static void renderMates(HordeClientState state, class_310 mc, class_4587 matrices,
                                    class_4597 consumers, class_243 cam, float partial) {
        // Solo runs have no mates. The world is needed to look up each mate's player entity.
        if (!state.coop() || mc.field_1687 == null) return;
        for (HordeClientState.Mate mate : state.mates()) {
            MateModel mm = MATES.computeIfAbsent(mate.index, i -> new MateModel());
            // An out mate loses its placement so its yaw is re-seeded when it comes back.
            if (mate.out()) { mm.placed = false; continue; }
            // Same owner key as `renderFamiliars` uses for this mate, so both passes share one
            // cached `Look`.
            Look look = look(mate.species(), mate.drawnAspects(), false, false, "mate" + mate.index + "|");
            if (look == null) continue;
            // The model anchors at the position `HordeClient` reports for the mate, not
            // necessarily the player entity's position.
            class_243 anchor = HordeClient.matePosition(state, mate, partial);
            // The player entity can be absent. Heading and animation then come from the anchor's
            // motion track alone.
            class_1657 drawn = mc.field_1687.method_18470(mate.id);
            boolean moving = false;
            float runSpeed = 0f, swing = 0f, yawTo = mm.yaw;
            if (drawn != null) {
                double mdx = drawn.method_23317() - drawn.field_6014;
                double mdz = drawn.method_23321() - drawn.field_5969;
                // Same 0.02-blocks-per-tick movement threshold as the partner.
                moving = mdx * mdx + mdz * mdz > 4e-4;
                runSpeed = Math.min(1.0f, drawn.field_42108.method_48570(partial));
                swing = drawn.field_42108.method_48572(partial) * 0.6f;
                if (moving) yawTo = (float) Math.toDegrees(Math.atan2(-mdx, mdz));
                // The first placement takes the movement heading or `drawn.method_43078()`.
                if (!mm.placed) mm.yaw = moving ? yawTo : drawn.method_43078();
            }
            // Step since the previous frame's anchor. On the first frame it is measured from the
            // origin, but `near` below requires `placed`.
            double msx = anchor.field_1352 - mm.x, msz = anchor.field_1350 - mm.z; // step since last drawn anchor
            // A step of 3 blocks or more (9 squared) does not count as near, so a jump in the
            // anchor never sets the heading.
            boolean near = mm.placed && msx * msx + msz * msz < 9.0;
            // With no player entity the mate counts as on the ground and not sprinting.
            mm.motion.update(anchor.field_1352, anchor.field_1351, anchor.field_1350, mm.yaw,
                drawn == null || drawn.method_24828(), drawn != null && drawn.method_5624(), mate.dashing());
            // The track can report movement even when the player entity does not, for example when
            // only the anchor moves.
            if (mm.motion.moving()) {
                // Face along the anchor's own movement when the player entity gives no heading.
                if (!moving && near && msx * msx + msz * msz > 1e-6) yawTo = (float) Math.toDegrees(Math.atan2(-msx, msz));
                moving = true;
                // Track speed × 4, capped at 1, raises the run speed.
                runSpeed = Math.max(runSpeed, Math.min(1.0f, mm.motion.speed * 4.0f));
                // With no entity, limb swing comes from the track's stride instead.
                if (drawn == null) swing = mm.motion.stride * 1.44f;
            }
            mm.placed = true;
            float diff = ((yawTo - mm.yaw) % 360 + 540) % 360 - 180;
            mm.yaw += diff * (moving ? 0.35f : 0.15f);
            // Downed mates never walk. Otherwise the same start-at-0.15, stop-at-0.05 hysteresis
            // as the partner applies.
            mm.walking = !mate.down() && (mm.walking ? (runSpeed > 0.05f || moving) : (runSpeed > 0.15f && moving));
            mm.x = anchor.field_1352; mm.y = anchor.field_1351; mm.z = anchor.field_1350;
            float scale = partnerScale(look);
            // A downed mate's height is fixed at 0.6, so anything anchored to the height sits low
            // over a lying body.
            mm.height = mate.down() ? 0.6f : drawnHeight(look, scale);
            // Outline in the mate's color, or the fallen glow when down.
            outlineColor = mate.down() ? HordeGuide.fallenGlow() : mate.color();
            // `outlineColor` is reset in `finally`, so a thrown draw cannot leave later partner,
            // chest or NPC draws outlined.
            boolean bodyDrew;
            try {
                if (mate.down()) {
                    matrices.method_22903();
                    faint(matrices, cam, anchor.field_1352, anchor.field_1351, anchor.field_1350, mm.yaw);
                    bodyDrew = drawPartner(look, matrices, consumers, cam,
                        anchor.field_1352, anchor.field_1351, anchor.field_1350,
                        mm.yaw, scale, false, 0f, 0f, 0.45f, null);
                    matrices.method_22909();
                } else {
                    bodyDrew = drawPartner(look, matrices, consumers, cam,
                        anchor.field_1352, anchor.field_1351, anchor.field_1350,
                        mm.yaw, scale, mm.walking, swing, runSpeed, mate.held() ? 0.25f : 0f, null, mm.motion);
                }
            } finally {
                outlineColor = -1;
            }
            if (bodyDrew) mm.drawnFrame = frame;
        }
    }

    // ---- familiars -----------------------------------------------------------------------

    /** Familiars perch on the partner and on each drawn, standing mate. */
    private static void renderFamiliars(HordeClientState state, class_4587 matrices, class_4597 consumers,
                                        class_243 cam) {
        // `familiars` maps an owner index to its list. Nothing perches when it is empty.
        if (state.familiars.isEmpty()) return;
        long now = System.currentTimeMillis();
        List<HordeClientState.Familiar> own = state.ownFamiliars();
        Look partner = PARTNER.look;
        // Own familiars need a partner that drew this very frame, is not mid-evolution and is not
        // down or out.
        if (!own.isEmpty() && partner != null && PARTNER.runId == state.runId && PARTNER.evolution == null
            && !state.down() && !state.out() && PARTNER.drawnFrame == frame) {
            perch(own, "self|", matrices, consumers, cam, PARTNER.x, PARTNER.y, PARTNER.z, PARTNER.yaw,
                partnerTop(state), drawnWidth(partner, partnerScale(partner)), now);
        }
        if (!state.coop()) return;
        for (HordeClientState.Mate mate : state.mates()) {
            List<HordeClientState.Familiar> list = state.familiars.get(mate.index);
            MateModel mm = MATES.get(mate.index);
            // A mate's familiars need a mate model that drew this frame, is placed and is neither
            // out nor down.
            if (list == null || list.isEmpty() || mm == null || !mm.placed || mate.out() || mate.down()
                || mm.drawnFrame != frame) continue;
            Look look = look(mate.species(), mate.drawnAspects(), false, false, "mate" + mate.index + "|");
            if (look == null) continue;
            perch(list, "mate" + mate.index + "|", matrices, consumers, cam, mm.x, mm.y, mm.z, mm.yaw,
                mm.height, drawnWidth(look, partnerScale(look)), now);
        }
    }

    /** Familiars alternate left and right shoulders, growing in when they join. */
    private static void perch(List<HordeClientState.Familiar> pets, String key,
                              class_4587 matrices, class_4597 consumers, class_243 cam,
                              double x, double y, double z, float yaw, float top, float width, long now) {
        // The facing vector and shoulder axis both come from the body yaw. The shoulder axis is
        // the facing vector turned 90° in the horizontal plane.
        double rad = Math.toRadians(yaw);
        float fx = (float) -Math.sin(rad), fz = (float) Math.cos(rad); // facing
        float sx = (float) Math.cos(rad), sz = (float) Math.sin(rad);  // shoulder axis
        // The seat offset sideways is 32% of the body width, clamped to 0.18–0.7. A width of 1.0
        // gives 0.32.
        float seat = class_3532.method_15363(width * 0.32f, 0.18f, 0.7f);
        // The seat height is 82% of the body top, never below 0.35.
        float shoulder = Math.max(0.35f, top * 0.82f);
        for (int i = 0; i < pets.size(); i++) {
            HordeClientState.Familiar f = pets.get(i);
            // Each familiar slot gets its own owner key, so two identical familiars still get
            // separate pose states.
            Look look = look(f.species(), f.aspects(), false, false, key + "familiar" + i + "|");
            if (look == null) continue;
            // A `joinedAt` of 0 means fully shown. Otherwise a cubic ease-out runs over 400 ms.
            float appear = f.joinedAt() == 0 ? 1f
                : class_3532.method_15363((now - f.joinedAt()) / 400f, 0f, 1f);
            appear = 1f - (1f - appear) * (1f - appear) * (1f - appear);
            // Even indexes take one side and odd indexes the other, so pairs balance across the
            // shoulders.
            float side = i % 2 == 0 ? 1f : -1f;
            float low = 0.04f * (float) Math.sin(now / 260.0 + i * 1.7);
            // Sideways by the seat offset, and 0.06 behind the body along its facing.
            double px = x + sx * side * seat - fx * 0.06;
            double pz = z + sz * side * seat - fz * 0.06;
            // Dividing by hitbox height (floored at 0.2) gives every familiar the same drawn
            // height. For example, height 0.84 at base 1 draws at scale 0.5, which comes out 0.42
            // tall.
            float scale = FAMILIAR_HEIGHT * appear;
            if (scale > 0.02f)
                drawPartner(look, matrices, consumers, cam, px, y + shoulder + low, pz, yaw,
                    look.baseScale * scale / Math.max(0.2f, look.height), false, 0f, 0f, 0f, null);
        }
    }

    /** The price tag floating over a paid chest, red when the purse cannot cover it. */
    private static void chestPrice(HordeClientState state, class_310 mc, class_4587 matrices,
                                   class_4597 consumers, class_243 cam, double x, double z) {
        int price = state.sites.chestPrice;
        // Free chests (price 0 or below) and chests beyond 48 blocks get no tag.
        if (price <= 0) return;
        double dx = x - cam.field_1352, dz = z - cam.field_1350;
        if (dx * dx + dz * dz > 48.0 * 48.0) return;
        class_327 font = mc.field_1772;
        String label = class_2561.method_43469("screen.ralrovio.horde.chest_price", price).getString();
        // Gold when the purse covers the price, red otherwise.
        int gold = state.sites.purse >= price ? 0xFFFFD15A : 0xFFFF6060;
        matrices.method_22903();
        // Placed 0.45 above a free-size chest, since `chestSize(0)` is used whatever the chest
        // kind.
        matrices.method_22904(x - cam.field_1352, state.groundY(x, z) + chestSize(0) + 0.45 - cam.field_1351, z - cam.field_1350);
        matrices.method_22907(mc.field_1773.method_19418().method_23767());
        // Text is 0.03 blocks per font unit, with y flipped so glyphs stand upright.
        matrices.method_22905(0.03f, -0.03f, 0.03f);
        float width = font.method_1727(label);
        Matrix4f matrix = matrices.method_23760().method_23761();
        // A dark copy offset by one unit draws first, giving the label a drop shadow.
        font.method_27521(label, -width / 2f + 1f, 1f, 0xFF1A1A1A, false, matrix, consumers, class_327.class_6415.field_33993, 0, LIGHT);
        font.method_27521(label, -width / 2f, 0f, gold, false, matrix, consumers, class_327.class_6415.field_33993, 0, LIGHT);
        matrices.method_22909();
    }

    /** The player's name in their color over every standing mate. */
    private static void renderMateNames(HordeClientState state, class_310 mc, class_4587 matrices,
                                        class_4597 consumers, class_4184 camera, class_243 cam) {
        if (!state.coop()) return;
        class_327 font = mc.field_1772;
        for (HordeClientState.Mate mate : state.mates()) {
            MateModel mm = MATES.get(mate.index);
            // Only placed mates that are neither out nor down get a name.
            if (mm == null || !mm.placed || mate.out() || mate.down()) continue;
            double dx = mm.x - cam.field_1352, dz = mm.z - cam.field_1350;
            // Names beyond 64 blocks are skipped.
            if (dx * dx + dz * dz > 64.0 * 64.0) continue;
            String name = mate.name;
            int own = 0xFF000000 | mate.color();
            matrices.method_22903();
            // The name floats 0.55 above the mate's drawn height.
            matrices.method_22904(mm.x - cam.field_1352, mm.y + mm.height + 0.55 - cam.field_1351, mm.z - cam.field_1350);
            matrices.method_22907(camera.method_23767());
            matrices.method_22905(0.025f, -0.025f, 0.025f);
            float wd = font.method_1727(name);
            Matrix4f matrix = matrices.method_23760().method_23761();
            // Same dark-shadow-then-colour pair as the price tag, in the font's other text layer
            // mode.
            font.method_27521(name, -wd / 2f + 1, 1, 0xFF1A1A1A, false, matrix, consumers, class_327.class_6415.field_33994, 0, LIGHT);
            font.method_27521(name, -wd / 2f, 0, own, false, matrix, consumers, class_327.class_6415.field_33994, 0, LIGHT);
            matrices.method_22909();
        }
    }

    /** Revive rings under every downed mate and under yourself when down. */
    private static void renderMateRings(HordeClientState state, Matrix4f matrix, class_4588 glow,
                                        class_243 cam, class_243 pp) {
        if (!state.coop()) return;
        // A sine over the tick clock in seconds, wrapping every 100 seconds, at 6 radians per
        // second. It pulses the ring radius between 0.98 and 1.22.
        float porting = (float) Math.sin(clientTicks % 2000 / 20.0f * 6.0f);
        for (HordeClientState.Mate mate : state.mates()) {
            MateModel mm = MATES.get(mate.index);
            if (mm != null && mm.placed && mate.down()) {
                float bx = (float) (mm.x - cam.field_1352), by = (float) (mm.y - cam.field_1351) + 0.04f,
                    bz = (float) (mm.z - cam.field_1350);
                HordeVfx.groundRing(glow, matrix, bx, by, bz, 1.10f + 0.12f * porting, 0.12f, 0xE0FFFFFF);
                // The telegraph fills with the mate's revive progress over the revive radius.
                HordeVfx.telegraph(glow, matrix, bx, by, bz, state.reviveRadius, mate.revive, 0xB08AD22A);
            }
        }
        // Your own downed ring uses the focused position and your own revive progress.
        if (state.down()) {
            float bx = (float) (pp.field_1352 - cam.field_1352), by = (float) (pp.field_1351 - cam.field_1351) + 0.04f,
                bz = (float) (pp.field_1350 - cam.field_1350);
            HordeVfx.groundRing(glow, matrix, bx, by, bz, 1.10f + 0.12f * porting, 0.12f, 0xE0FFFFFF);
            HordeVfx.telegraph(glow, matrix, bx, by, bz, state.reviveRadius, state.reviveProgress, 0xB08AD22A);
        }
    }

    // ---- the evolution dance -------------------------------------------------------------

    /** Cross-fades the old form into the new one; HordeEvolution owns the timing. */
    private static boolean renderEvolution(HordeClientState state, HordeEvolution evo,
                                           HordeRunPayload.Loadout load, class_4587 matrices,
                                           class_4597 consumers, class_243 cam) {
        List<String> loadAspects = load.partnerAspects();
        // Both forms resolve under the partner's owner key. The target form's aspects are derived
        // from the loadout aspects by the evolution.
        Look from = look(evo.from, loadAspects, false, false, "partner|");
        Look to = look(evo.to, evo.toAspects(loadAspects), false, false, "partner|");
        // If one form fails to build the other stands in for it. Only when both fail does the
        // dance draw nothing and return false.
        if (from == null) from = to;
        if (to == null) to = from;
        if (from == null) return false;
        PARTNER.walking = false;
        // Yaw that would face the camera from the partner, handed to the evolution to steer the
        // body's facing.
        float cameraYaw = (float) Math.toDegrees(Math.atan2(-(cam.field_1352 - PARTNER.x), cam.field_1350 - PARTNER.z));
        PARTNER.yaw = evo.yaw(PARTNER.yaw, cameraYaw);
        float yaw = PARTNER.yaw + evo.spin();
        // `p` is the morph progress from 0 to 1, and `shrunk` a shared size factor applied to both
        // forms.
        float p = evo.morph(), shrunk = evo.shrink();
        float sizeFrom = partnerScale(from) * shrunk, sizeTo = partnerScale(to) * shrunk;
        double baseY = PARTNER.y + evo.rise(partnerScale(from));
        boolean drew = false;
        // The old form scales down by 1 − p while the new one scales up by p. At p = 0.25 the old
        // form is at 75% and the new at 25%. Only the new form receives the evolution for its
        // animations.
        if (p < 1) drew = drawPartner(from, matrices, consumers, cam,
                PARTNER.x, baseY, PARTNER.z, yaw, sizeFrom * (1 - p), false, 0f, 0f,
                evo.oldWhite(), null);
        if (p > 0) drew |= drawPartner(to, matrices, consumers, cam,
                PARTNER.x, baseY, PARTNER.z, yaw, sizeTo * p, false, 0f, 0f,
                evo.newWhite(), evo);
        // Width and height blend by the same weights. The glow centres at mid-height and its size
        // is clamped to 0.6–3.0.
        float width = drawnWidth(from, sizeFrom) * (1 - p) + drawnWidth(to, sizeTo) * p;
        float height = drawnHeight(from, sizeFrom) * (1 - p) + drawnHeight(to, sizeTo) * p;
        PARTNER.glowY = (float) baseY + height * 0.5f;
        PARTNER.glowSize = class_3532.method_15363(Math.max(width, height), 0.6f, 3.0f);
        evo.update(state, (float) PARTNER.x, (float) PARTNER.y, (float) PARTNER.z, PARTNER.glowY,
            width, height);
        return drew;
    }

    private static boolean drawPartner(Look look, class_4587 matrices, class_4597 consumers, class_243 cam,
                                    double x, double y, double z, float yaw, float scale, boolean walking,
                                    float swing, float speed, float flash, HordeEvolution evo) {
        // Convenience overload with no motion track: no afterimages, no motion pose override, no
        // measuring, rate 1.
        return drawPartner(look, matrices, consumers, cam, x, y, z, yaw, scale, walking, swing, speed, flash, evo, null);
    }

    private static boolean drawPartner(Look look, class_4587 matrices, class_4597 consumers, class_243 cam,
                                    double x, double y, double z, float yaw, float scale, boolean walking,
                                    float swing, float speed, float flash, HordeEvolution evo, HordeMotion.Track motion) {
        // A scale of 0.01 or below returns true without drawing, so callers count the body as
        // drawn and anything gated on `drawnFrame` still happens.
        if (scale <= 0.01f) return true; // too small to draw, counts as drawn
        VaryingModelRepository repo = VaryingModelRepository.INSTANCE;
        // Partner-style draws always use slot 0 of the look's states, which is why each user needs
        // its own owner key.
        PoseState pstate = look.states[0];
        PosableModel model;
        class_2960 texture;
        try {
            model = repo.getPoser(look.species, pstate);
            texture = repo.getTexture(look.species, pstate);
        } catch (RuntimeException e) {
            warnOnce(look, e);
            return false;
        }
        RenderContext previous = model.context;
        matrices.method_22903();
        try {
            CONTEXT.put(RenderContext.Companion.getSPECIES(), look.species);
            CONTEXT.put(RenderContext.Companion.getASPECTS(), look.aspects);
            CONTEXT.put(RenderContext.Companion.getPOSABLE_STATE(), pstate);
            CONTEXT.put(RenderContext.Companion.getTEXTURE(), texture);
            CONTEXT.put(RenderContext.Companion.getSCALE(), look.baseScale);
            model.setContext(CONTEXT);
            // Advances the state's own wall clock at the track's rate for this model, or at 1
            // without a track.
            double poseTicks = pstate.advance(motion == null ? 1.0 : motion.rate(model));
            float tickTime = (float) poseTicks;
            // Prefers WALK or STAND as asked, falling back to WALK and then the model default.
            String desired = pose(model, pstate, walking ? PoseType.WALK : PoseType.STAND, PoseType.WALK);
            // With a track, `HordeMotion.pose` may replace the chosen pose, given the model's real
            // walk pose or null.
            if (motion != null) desired = HordeMotion.pose(model, look.species.method_12832(), motion, desired,
                    walkPose(model, pstate));
            // `started` means the state is already on this model with a pose. Otherwise the
            // desired pose is set directly with no blend. Once started, a blend begins only when
            // the desired pose differs and no primary animation is running.
            boolean started = pstate.getCurrentModel() == model && pstate.getCurrentPose() != null;
            if (started) {
                // A blend starts only when the poses differ and no primary animation runs.
                if (!desired.equals(pstate.getCurrentPose())
                    && pstate.getPrimaryAnimation() == null) blendTo(model, pstate, desired);
            } else { pstate.setCurrentModel(model); pstate.setPose(desired); }
            // The evolution animates the state before the model applies its animations.
            if (evo != null) evo.animate(model, pstate);
            model.applyAnimations(null, pstate, swing, walking ? Math.max(0.4f, speed) * 0.85f : 0.0f,
                tickTime, 0.0f, 0.0f);
            // Measured once per `Look`, after animations apply so the posed shape is measured, and
            // only on motion-tracked draws (partner and mates). `partnerTop` and `partnerSize`
            // read the result.
            if (motion != null && look.modelTop < 0f) measure(look, model);
            boolean white = flash > 0.01f;
            // Strong flashes draw without the model's extra layers.
            if (flash < 0.6f) model.setLayerContext(consumers, pstate, repo.getLayers(look.species, pstate));
            // Any flash above 0.01 switches to the evolution's overlay and silhouette layer. A
            // flash of 0.6 or more also skips the model's extra layers, since the line above sets
            // the layer context only below that.
            int overlay = white ? HordeEvolution.overlayUv(flash)
                : class_4608.field_21444;
            class_1921 layer = white ? HordeEvolution.silhouette(texture) : class_1921.method_23576(texture);
            // Afterimages draw before the body's own translate, since each ghost applies its own
            // position and yaw. A white flash suppresses them.
            if (motion != null && !white) afterimages(model, motion, texture, matrices, consumers, cam, scale);
            matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180 - yaw));
            // Motion transforms apply after the yaw and before the flip and scale, using the
            // body's drawn height.
            if (motion != null) HordeMotion.apply(matrices, model, motion, drawnHeight(look, scale));
            matrices.method_22905(-1.0f, -1.0f, 1.0f);
            matrices.method_22905(scale, scale, scale);
            matrices.method_22904(0.0, -0.0009999999999998899, 0.0);
            boolean group = IrisEntityGroups.begin(consumers);
            try {
                // Partner draws are never tinted; colour changes come only from the flash overlay
                // and the outline.
                model.render(CONTEXT, matrices, consumers.getBuffer(layer), LIGHT,
                    overlay, 0xFFFFFFFF);
            } finally {
                IrisEntityGroups.end(consumers, group);
            }
            // An outline failure is logged but does not fail the draw.
            if (outlineColor >= 0) {
                try {
                    HordeGuide.outlineModel(model, CONTEXT, matrices, texture, outlineColor);
                } catch (RuntimeException e) { warnOnce(look, e); }
            }
            return true;
        } catch (RuntimeException e) {
            warnOnce(look, e);
            // Dropping the primary animation and model makes the next call re-pose from scratch
            // instead of reusing a broken state.
            pstate.setPrimaryAnimation(null);
            pstate.setCurrentModel(null);
            return false;
        } finally {
            model.resetLayerContext();
            model.setDefault();
            model.context = previous;
            matrices.method_22909();
        }
    }

    /** Measures the posed model's top and horizontal reach from its visible cuboid corners. */
    private static void measure(Look look, PosableModel model) {
        // Only roots of `class_630` can be walked; anything else leaves the look unmeasured.
        if (!(model.getRootPart() instanceof class_630 root)) return;
        float[] top = {0f}, reach = {0f};
        Vector3f v = new Vector3f();
        class_4587 ms = new class_4587();
        // Same flip as drawing but without scale, so results are in the model's unscaled units,
        // which callers multiply by the draw scale.
        ms.method_22905(-1.0f, -1.0f, 1.0f);
        // Visits every cuboid with its accumulated transform and the slash-separated path of its
        // part.
        root.method_35745(ms, (entry, path, index, cuboid) -> {
            if (!shown(root, path)) return;
            // The three low bits of `c` choose min or max on x, y and z, covering all eight
            // corners. Dividing by 16 converts pixel units to blocks.
            for (int c = 0; c < 8; c++) {
                entry.method_23761().transformPosition(
                    ((c & 1) == 0 ? cuboid.field_3645 : cuboid.field_3648) / 16f,
                    ((c & 2) == 0 ? cuboid.field_3644 : cuboid.field_3647) / 16f,
                    ((c & 4) == 0 ? cuboid.field_3643 : cuboid.field_3646) / 16f, v);
                top[0] = Math.max(top[0], v.y);
                // Tracks the highest corner and the largest squared horizontal distance from the
                // model's axis. The square root is taken once at the end. Both start at 0, so
                // neither result is ever negative.
                reach[0] = Math.max(reach[0], v.x * v.x + v.z * v.z);
            }
        });
        look.modelTop = top[0]; look.modelReach = class_3532.method_15355(reach[0]);
    }

    /** Whether the part at {@code path} and all its ancestors are visible and it is not hidden. */
    private static boolean shown(class_630 root, String path) {
        class_630 part = root;
        if (!part.field_3665) return false;
        // Segments that are empty or not children of the current part are skipped, so a path that
        // starts with the root's own name still resolves.
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || !part.method_41919(segment)) continue;
            part = part.method_32086(segment);
            if (!part.field_3665) return false;
        }
        return !part.field_38456;
    }

    /**
     * Moves to the target pose through the model's own transition when the current pose can
     * transition; otherwise switches directly.
     */
    private static void blendTo(PosableModel model, PosableState pstate, String target) {
        Pose targetPose = model.getPose(target);
        if (targetPose == null) return;
        String fromId = pstate.getCurrentPose();
        Pose fromPose = fromId == null ? null : model.getPose(fromId);
        // The model's transition is used only when the target pose declares pose types and the
        // current pose either has transform ticks or lists a transition to the target. Otherwise
        // the pose switches at once.
        if (fromPose != null && !targetPose.getPoseTypes().isEmpty()
            && (fromPose.getTransformTicks() > 0 || fromPose.getTransitions().containsKey(target))) {
            try {
                model.moveToPose(pstate, targetPose);
            } catch (RuntimeException e) {
                pstate.setPrimaryAnimation(null);
                pstate.setPose(target);
            }
            return;
        }
        pstate.setPose(target);
    }

    private static void warnOnce(Look look, RuntimeException error) {
        // `Set.add` returns false for a key already present, so each species-and-aspects pair logs
        // once per session.
        if (WARNED.add(look.species + "" + look.aspects)) {
            LoggerFactory.getLogger(HordeWorldRenderer.class)
                .warn("Horde Pokémon {} {} failed to render", look.species, look.aspects, error);
        }
    }

    /** The model's own walk pose, when it has one. */
    private static String walkPose(PosableModel model, PosableState pstate) {
        Pose walk = model.getFirstSuitablePose(pstate, PoseType.WALK);
        // Returns null when the model's best WALK answer is only a fallback pose without the WALK
        // type.
        return walk != null && walk.getPoseTypes().contains(PoseType.WALK) ? walk.getPoseName() : null;
    }

    /** Translucent copies of the model at recorded past positions, oldest faintest. */
    private static void afterimages(PosableModel model, HordeMotion.Track motion, class_2960 texture,
                                    class_4587 matrices, class_4597 consumers, class_243 cam, float scale) {
        if (motion.ghostCount() == 0) return;
        // All ghosts share one buffer from a separate layer built from the same texture.
        class_4588 buffer = consumers.getBuffer(class_1921.method_23580(texture));
        for (int i = 0; i < motion.ghostCount(); i++) {
            // Alpha comes from the track's ghost fade. Ghosts below 6 out of 255 are skipped as
            // invisible.
            int alpha = (int) (255 * motion.ghostAlpha(i));
            if (alpha < 6) continue;
            matrices.method_22903();
            try {
                matrices.method_22904(motion.ghostX(i) - cam.field_1352, motion.ghostY(i) - cam.field_1351,
                    motion.ghostZ(i) - cam.field_1350);
                // Each ghost uses its own recorded position and yaw with the body's current scale and
                // pose.
                matrices.method_22907(class_7833.field_40716.rotationDegrees(180 - motion.ghostYaw(i)));
                matrices.method_22905(-1.0f, -1.0f, 1.0f);
                matrices.method_22905(scale, scale, scale);
                matrices.method_22904(0.0, -0.0009999999999998899, 0.0);
                // The colour packs the ghost's alpha with one fixed RGB tint for every ghost.
                model.render(CONTEXT, matrices, buffer, LIGHT, class_4608.field_21444, (alpha << 24) | 0xA8D8FF);
            } finally {
                matrices.method_22909();
            }
        }
    }

    // ---- chests and props ----------------------------------------------------------------

    static float chestSize(int chest) {
        // Kind 1 is 1.45, kind 2 is 1.1, and any other value is 1.0.
        return chest == 1 ? 1.45f : chest == 2 ? 1.1f : 1.0f;
    }

    /** One chest drawn as a Gimmighoul model facing the camera. */
    static void drawChest(class_4587 matrices, class_4597 consumers, class_243 cam,
                          double x, double y, double z, int chest, float size) {
        if (size <= 0.02f) return;
        // Merchant chests add the blue gilded aspect and big chests draw shiny. Each kind has its
        // own owner key, so their pose states stay apart.
        Look look = look("cobblemon:gimmighoul", chest == 2 ? List.of("blue-gilded-chest") : List.of(),
            chest == 1, false, "chest" + chest + "|");
        if (look == null) return;
        float drawn = Math.max(look.width, look.height);
        // Yaw that turns the chest toward the camera's horizontal position.
        float yaw = (float) Math.toDegrees(Math.atan2(-(cam.field_1352 - x), cam.field_1350 - z));
        // Scales so the larger hitbox dimension equals `size` (with the divisor floored at 0.2).
        // The return value is ignored.
        drawPartner(look, matrices, consumers, cam, x, y, z, yaw,
            look.baseScale * size / Math.max(0.2f, drawn), false, 0f, 0f, 0f, null);
    }

    /** A standing NPC Pokémon scaled to the given height. */
    static boolean drawNpc(class_4587 matrices, class_4597 consumers, class_243 cam,
                           double x, double y, double z, String species, float yaw, float height) {
        Look look = look(species, List.of(), false, false, "npc|");
        if (look == null) return false;
        // Scales so the hitbox height equals `height`, with the divisor floored at 0.2. Returns
        // false when the look or the model could not be drawn.
        return drawPartner(look, matrices, consumers, cam, x, y, z, yaw,
            look.baseScale * height / Math.max(0.2f, look.height), false, 0f, 0f, 0f, null);
    }

    /** Cached item stack by id, optionally with the enchantment glint; unknown ids fall back to a barrier. */
    static class_1799 stack(String id, boolean glint) {
        String key = id + (glint ? "#" : "");
        class_1799 cached = STACKS.get(key);
        if (cached != null) return cached;
        class_2960 parsed = class_2960.method_12829(id);
        // Looks the id up in the item registry. An unparsable or unregistered id falls back to the
        // barrier item.
        class_1799 stack = parsed != null && class_7923.field_41178.method_10250(parsed)
            ? new class_1799((class_1935) class_7923.field_41178.method_10223(parsed))
            : new class_1799(class_1802.field_17525);
        // The glint flag is set as a data component on the cached stack, so every later use of
        // that key shares it.
        if (glint) stack.method_57379(class_9334.field_49641, true);
        STACKS.put(key, stack);
        return stack;
    }

    private static String candy(int tier) {
        // Tiers 1–4 map to XS through L; every other tier, including 0 and negatives, draws XL.
        switch (tier) {
            case 1: return "cobblemon:exp_candy_xs";
            case 2: return "cobblemon:exp_candy_s";
            case 3: return "cobblemon:exp_candy_m";
            case 4: return "cobblemon:exp_candy_l";
            default: return "cobblemon:exp_candy_xl";
        }
    }

    private static String pickupItem(int kind) {
        // Unlisted kinds, including 0 and 5, draw the plain Poké Ball; kinds 5 and 6 normally go
        // through the chest path instead.
        switch (kind) {
            case 1: return "cobblemon:oran_berry";
            case 2: return "cobblemon:magnet";
            case 3: return "cobblemon:thunder_stone";
            case 4: return "cobblemon:rare_candy";
            case 6: return "cobblemon:ultra_ball";
            default: return "cobblemon:poke_ball";
        }
    }

    // ---- items -----------------------------------------------------------------------

    /** Experience orbs as spinning candies, pickups as floating items, chest pickups as chests. */
    private static void renderItems(HordeClientState state, class_310 mc, class_4587 matrices,
                                    class_4597 consumers, class_4604 frustum, class_243 cam, float partial) {
        class_918 items = mc.method_1480();
        // Tick clock with the partial tick added, so bobbing and spinning stay smooth between
        // ticks.
        float time = clientTicks + partial;
        int drawn = 0;
        int orbCap = HordeQuality.orbCap();
        float orbReach = HordeQuality.orbDistance() + HordeCamera.pulledBack();
        for (HordeClientState.Orb orb : state.orbs.values()) {
            double x = state.cx + orb.x, z = state.cz + orb.z;
            double dx = x - cam.field_1352, dz = z - cam.field_1350;
            // Orbs beyond reach are skipped before counting. The cap counts every orb within
            // reach, including those culled by the frustum just after.
            if (dx * dx + dz * dz > orbReach * orbReach || ++drawn > orbCap) continue;
            // Orbs bob ±0.06 above ground + 0.25. While `collect` runs from 0 to 1 they rise up to
            // 0.9 more.
            double y = state.groundY(x, z) + 0.25 + Math.sin(time * 0.15 + orb.id) * 0.06
                + (orb.collect >= 0f ? orb.collect * 0.9 : 0.0);
            if (frustum != null
                && !frustum.method_23093(new class_238(x - 1.0, y - 1.0, z - 1.0, x + 1.0, y + 1.0, z + 1.0))) continue;
            matrices.method_22903();
            matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(orb.spin + time * 4.0f));
            // Candy size grows 0.06 per tier. Tier 3 is 0.73.
            float s = 0.55f + orb.tier * 0.06f;
            matrices.method_22905(s, s, s);
            items.method_23178(stack(candy(orb.tier), false), class_811.field_4318, LIGHT,
                class_4608.field_21444, matrices, consumers, mc.field_1687, orb.id);
            matrices.method_22909();
        }
        for (HordeClientState.Pickup pickup : state.pickups.values()) {
            double x = state.cx + pickup.x, z = state.cz + pickup.z;
            // Kinds 5 and 6 are chests and draw as chest models; kind 6 is the big chest.
            boolean chest = pickup.kind == 5 || pickup.kind == 6;
            if (chest) {
                double dx = x - cam.field_1352, dz = z - cam.field_1350;
                // Chests have their own fixed 96-block reach, with no quality cap.
                if (dx * dx + dz * dz > 96.0 * 96.0) continue;
                // A chest being collected rises 1.2 and shrinks to nothing as `collect` reaches 1.
                float taken = pickup.collect >= 0f ? Math.min(1f, pickup.collect) : 0f;
                drawChest(matrices, consumers, cam, x, state.groundY(x, z) + taken * 1.2, z, pickup.kind == 6 ? 1 : 0,
                    chestSize(pickup.kind == 6 ? 1 : 0) * (1f - taken));
                // Only an uncollected kind-5 chest shows a price tag.
                if (pickup.kind == 5 && pickup.collect < 0f) chestPrice(state, mc, matrices, consumers, cam, x, z);
                continue;
            }
            // Floating pickups bob ±0.12 above ground + 0.35 and rise up to 1.5 while collected.
            double y = state.groundY(x, z) + 0.35 + Math.sin(time * 0.1 + pickup.id) * 0.12
                + (pickup.collect >= 0f ? pickup.collect * 1.5 : 0.0);
            matrices.method_22903();
            matrices.method_22904(x - cam.field_1352, y - cam.field_1351, z - cam.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(time * 3.0f + pickup.id * 40));
            float s = chest ? pickup.kind == 6 ? 1.9f : 1.5f : 1.1f;
            // Shrinks to nothing as `collect` reaches 1.
            if (pickup.collect >= 0f) s *= 1f - pickup.collect;
            matrices.method_22905(s, s, s);
            items.method_23178(stack(pickupItem(pickup.kind), chest), class_811.field_4318, LIGHT,
                class_4608.field_21444, matrices, consumers, mc.field_1687, pickup.id);
            // Outlines are a quality option and are skipped for pickups being collected.
            if (pickup.collect < 0f && HordeQuality.pickupOutlines()) {
                HordeGuide.outlineItem(items, stack(pickupItem(pickup.kind), chest), matrices, pickup.kind, pickup.id);
            }
            matrices.method_22909();
        }
    }

    /** Glow halos behind orbs and pickups, plus a ground ring under each pickup. */
    private static void renderItemHalos(HordeClientState state, Matrix4f matrix, class_4588 glow, class_243 cam,
                                        Vector3f right, Vector3f up, float partial) {
        float time = clientTicks + partial;
        int drawn = 0;
        for (HordeClientState.Orb orb : state.orbs.values()) {
            float x = (float) (state.cx + orb.x - cam.field_1352);
            float z = (float) (state.cz + orb.z - cam.field_1350);
            // Halos use a fixed 48-block reach and a cap of 320, independent of the quality
            // settings used for the orbs themselves.
            if (x * x + z * z > 48f * 48f || ++drawn > 320) continue;
            // Fades out as `collect` goes from 0 to 1, and is skipped once fully faded.
            float fade = orb.collect >= 0f ? 1f - Math.min(1f, orb.collect) : 1f;
            if (fade <= 0f) continue;
            float s = 0.55f + orb.tier * 0.06f;
            // Repeats the orb's bob and rise from `renderItems`, plus 0.125 × size, so the halo
            // centres on the candy.
            float y = (float) (state.groundY(state.cx + orb.x, state.cz + orb.z) - cam.field_1351 + 0.25
                + Math.sin(time * 0.15 + orb.id) * 0.06 + (orb.collect >= 0f ? orb.collect * 0.9 : 0.0))
                + 0.125f * s;
            // Alpha breathes between 55 and 95 before the fade.
            float alpha = (75f + 20f * (float) Math.sin(time * 0.12 + orb.id)) * fade;
            halo(glow, matrix, x, y, z, 0.62f * s, 0.18f, right, up, HordeColors.orb(orb.tier), alpha);
        }
        for (HordeClientState.Pickup pickup : state.pickups.values()) {
            float x = (float) (state.cx + pickup.x - cam.field_1352);
            float z = (float) (state.cz + pickup.z - cam.field_1350);
            float fade = pickup.collect >= 0f ? 1f - Math.min(1f, pickup.collect) : 1f;
            if (fade <= 0f) continue;
            boolean chest = pickup.kind == 5 || pickup.kind == 6;
            float s = chest ? pickup.kind == 6 ? 1.9f : 1.5f : 1.1f;
            // 0.05 above ground, shared by the chest halo and the ground ring so both sit on the
            // floor.
            float ground = (float) (state.groundY(state.cx + pickup.x, state.cz + pickup.z) - cam.field_1351) + 0.05f;
            float y = ground - 0.05f + (float) (0.35 + Math.sin(time * 0.1 + pickup.id) * 0.12
                + (pickup.collect >= 0f ? pickup.collect * 1.5 : 0.0)) + 0.125f * s;
            float pulse = (float) Math.sin(time * 0.1 + pickup.id);
            int color = HordeColors.pickup(pickup.kind);
            if (chest) {
                float size = chestSize(pickup.kind == 6 ? 1 : 0);
                // Chest halos centre 0.55 × chest size above ground and do not bob.
                halo(glow, matrix, x, ground + 0.55f * size, z, 0.85f * size, 0.6f * size, right, up, color,
                    (60f + 20f * pulse) * fade);
            } else {
                halo(glow, matrix, x, y, z, 0.6f * s, 0.3f * s, right, up, color, (100f + 25f * pulse) * fade);
            }
            // Every pickup, chest or not, gets a ground ring whose radius pulses with the pickup's
            // bob phase.
            HordeVfx.groundRing(glow, matrix, x, ground, z, (0.45f + 0.05f * pulse) * s, 0.07f,
                HordeVfx.rgb(color, (int) (110f * fade)));
        }
    }

    /** A two-disc camera-facing glow, pushed {@code back} away from the camera. */
    private static void halo(class_4588 glow, Matrix4f matrix, float x, float y, float z, float radius, float back,
                             Vector3f right, Vector3f up, int rgb, float alpha) {
        // Coordinates are camera-relative, so scaling the vector moves the halo straight away from
        // the camera. At distance 10 with `back` 0.18 the position scales by 1.018, which keeps
        // the glow behind the item it surrounds.
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length > 0.001f) {
            float k = back / length;
            x += x * k;
            y += y * k;
            z += z * k;
        }
        // The inner disc is 30% stronger, both clamped to 255. Both discs fade to zero alpha at
        // their rims.
        int outer = Math.min(255, Math.round(alpha));
        int inner = Math.min(255, Math.round(alpha * 1.3f));
        HordeVfx.disc(glow, matrix, x, y, z, radius, right, up, HordeVfx.rgb(rgb, outer), HordeVfx.rgb(rgb, 0));
        HordeVfx.disc(glow, matrix, x, y, z, radius * 0.55f, right, up, HordeVfx.rgb(rgb, inner), HordeVfx.rgb(rgb, 0));
    }

    // ---- shadows and ground ------------------------------------------------------------

    /** Flat soft discs under enemies, the partner and the mates. */
    private static void renderShadows(HordeClientState state, Matrix4f matrix, class_4597 consumers,
                                      class_4604 frustum, class_243 cam) {
        class_4588 soft = consumers.getBuffer(HordeVfx.SOFT);
        // A flat horizontal basis, so shadow discs lie on the ground rather than facing the
        // camera.
        Vector3f flatRight = new Vector3f(1, 0, 0);
        Vector3f flatUp = new Vector3f(0, 0, 1);
        int count = 0;
        int shadowCap = HordeQuality.shadowCap();
        float shadowReach = HordeQuality.shadowDistance() + HordeCamera.pulledBack();
        long now = System.currentTimeMillis();
        for (HordeClientState.Enemy e : state.enemies.values()) {
            if (e.type >= state.looks.size()) continue;
            HordeRunPayload.EnemyLook el = state.looks.get(e.type);
            float x = (float) (state.cx + e.rx - cam.field_1352);
            float z = (float) (state.cz + e.rz - cam.field_1350);
            // The boss's shadow follows the same raid offsets its body uses, so it stays
            // underneath.
            boolean raid = e.nid == raidBossDrawn;
            if (raid) {
                x += state.raidBoss.offsetX(now, (float) (state.cx + e.rx));
                z += state.raidBoss.offsetZ(now, (float) (state.cz + e.rz));
            }
            // Shadows beyond reach are skipped before counting. The cap counts every shadow within
            // reach, even those later culled.
            if (x * x + z * z > shadowReach * shadowReach || ++count > shadowCap) continue;
            float y = (float) (state.enemyY(e) - cam.field_1351) + 0.02f;
            boolean elite = (e.flags & 1) != 0;
            // May build the run look if the crowd has not yet. When the look is null the radius
            // falls back to 0.42 × type scale, × 2.4 for bit 4 of the look flags, capped at 3.5.
            Look look = runLook(state, group(e));
            float typeScale = (look != null ? look.crowdScale(el.scale()) : el.scale())
                * (elite ? state.eliteScale : 1f);
            int alpha = 112;
            float r;
            if (look != null) {
                r = look.shadow(typeScale);
                float hover = look.hover(typeScale);
                // Flyers get smaller, fainter shadows. A hover of 1 gives 70% of the radius and
                // alpha 112 × 0.55 = 61.
                r *= 1f - 0.3f * hover;
                alpha = (int) (alpha * (1f - 0.45f * hover));
            } else {
                r = Math.min(3.5f, 0.42f * typeScale * ((el.flags() & 4) != 0 ? 2.4f : 1f));
            }
            // The boss uses the raid's grow timing. Others grow linearly over 300 ms (not eased
            // like their models), so the shadow trails the body at first.
            float grow = raid ? state.raidBoss.grow(now, e.bornAt)
                : class_3532.method_15363((now - e.bornAt) / 300f, 0f, 1f);
            if (frustum != null && !frustum.method_23093(new class_238(x + cam.field_1352 - r,
                    y + cam.field_1351 - 0.5, z + cam.field_1350 - r, x + cam.field_1352 + r,
                    y + cam.field_1351 + 0.5, z + cam.field_1350 + r))) continue;
            // Black with the computed alpha at the centre, fading to fully transparent at the rim.
            HordeVfx.disc(soft, matrix, x, y, z, r * grow, flatRight, flatUp, alpha << 24, 0);
        }
        if (PARTNER.placed && PARTNER.look != null) {
            // The partner shadow scales with the partner's draw scale, never below 0.35. It draws
            // whenever the partner was placed, down or out included.
            float r = Math.max(0.35f, 0.45f * partnerScale(PARTNER.look));
            HordeVfx.disc(soft, matrix, (float) (PARTNER.x - cam.field_1352),
                (float) (PARTNER.y - cam.field_1351) + 0.02f, (float) (PARTNER.z - cam.field_1350), r, flatRight,
                flatUp, 0x78000000, 0);
        }
        for (HordeClientState.Mate mate : state.mates()) {
            MateModel mm = MATES.get(mate.index);
            // Mates get a fixed 0.5 shadow whenever placed and not out.
            if (mm != null && mm.placed && !mate.out()) {
                HordeVfx.disc(soft, matrix, (float) (mm.x - cam.field_1352),
                    (float) (mm.y - cam.field_1351) + 0.02f, (float) (mm.z - cam.field_1350), 0.5f, flatRight,
                    flatUp, 0x78000000, 0);
            }
        }
    }

    /** Rings under raid bosses and elites, the pickup radius ring, and the revive rings. */
    private static void renderGround(HordeClientState state, Matrix4f matrix, class_4588 glow, class_243 cam,
                                     class_243 pp) {
        // Seconds on the tick clock, wrapping every 100 seconds, to drive ring pulses.
        float time = clientTicks % 2000 / 20.0f;
        for (HordeClientState.Enemy e : state.enemies.values()) {
            float x = (float) (state.cx + e.rx - cam.field_1352);
            float z = (float) (state.cz + e.rz - cam.field_1350);
            float y = (float) (state.enemyY(e) - cam.field_1351) + 0.04f;
            // Flag 2 gets a large red pulsing ring and skips the elite ring. Flag 1 alone gets a
            // yellow ring sized by `eliteScale`.
            if ((e.flags & 2) != 0) {
                HordeVfx.groundRing(glow, matrix, x, y, z, 2.6f + 0.2f * (float) Math.sin(time * 4.0f), 0.25f,
                    0xC0FF4040);
                continue;
            }
            if ((e.flags & 1) != 0) {
                HordeVfx.groundRing(glow, matrix, x, y, z,
                    0.9f * state.eliteScale + 0.1f * (float) Math.sin(time * 5.0f), 0.14f, 0xD0FFD629);
            }
        }
        // Stat index 8 is read as a float and used as the radius of the pickup ring around the
        // focused player. Shorter stat lists draw no ring.
        if (state.loadout != null && state.loadout.stats().size() > 8) {
            float pickup = state.loadout.stats().get(8);
            HordeVfx.groundRing(glow, matrix, (float) (pp.field_1352 - cam.field_1352),
                (float) (pp.field_1351 - cam.field_1351) + 0.03f, (float) (pp.field_1350 - cam.field_1350),
                pickup, 0.05f, 0x28FFFFFF);
        }
        renderMateRings(state, matrix, glow, cam, pp);
    }

    private static void renderOrbitAndAura(HordeClientState state, HordeVfx.Canvas canvas, class_243 pp) {
        HordeEffects.orbitAndAura(state, canvas, pp);
    }

    /** Floating damage numbers, newest kept under the quality cap, popping in and fading out. */
    private static void renderNumbers(HordeClientState state, class_310 mc, class_4587 matrices,
                                      class_4597 consumers, class_4184 camera, class_243 cam) {
        class_327 font = mc.field_1772;
        // When there are more numbers than the quality cap, the first `skip` entries in iteration
        // order are left out.
        int skip = state.numbers.size() - HordeQuality.numberCap();
        int index = 0;
        for (HordeClientState.Number number : state.numbers) {
            if (index++ < skip) continue;
            // The number stays fully opaque until age 10.8 (t = 0.6) and fades to zero at age 18.
            // At age 14.4, t = 0.8 and alpha is about 127.
            float t = number.age / 18f;
            // Pops in at 1.6× size at age 0, easing linearly to normal size by age 3.
            float pop = number.age < 3f ? 1f + (3f - number.age) / 3f * 0.6f : 1f;
            int alpha = (int) (255f * class_3532.method_15363(1f - (t - 0.6f) / 0.4f, 0f, 1f));
            // Near-invisible numbers are skipped.
            if (alpha < 8) continue;
            matrices.method_22903();
            matrices.method_22904(number.x - cam.field_1352, number.y - cam.field_1351, number.z - cam.field_1350);
            matrices.method_22907(camera.method_23767());
            float s = 0.028f * number.scale * pop;
            matrices.method_22905(s, -s, s);
            float width = font.method_1727(number.text);
            // The number's own RGB takes the fade alpha. Its shadow, drawn first, uses the same
            // alpha with a dark grey.
            int color = alpha << 24 | number.color & 0xFFFFFF;
            Matrix4f matrix = matrices.method_23760().method_23761();
            font.method_27521(number.text, -width / 2f + 1f, 1f, alpha << 24 | 0x1A1A1A, false, matrix, consumers,
                class_327.class_6415.field_33994, 0, LIGHT);
            font.method_27521(number.text, -width / 2f, 0f, color, false, matrix, consumers,
                class_327.class_6415.field_33994, 0, LIGHT);
            matrices.method_22909();
        }
    }
}
