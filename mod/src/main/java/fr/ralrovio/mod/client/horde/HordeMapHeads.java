/*
 * Keeps a small cache of round minimap icons: one per enemy look (species plus aspect list, with a
 * separate entry for the raid target) and one per special building. prepare runs each frame. It
 * looks up or creates a Head for every listed enemy and building, and paints at most one portrait
 * per Head into its 64×64 offscreen buffer under a temporary orthographic projection. It then
 * restores the render state and frees heads left unused for KEEP_MS. ready, draw and drawNpc only
 * read afterwards: they find the same Head by the same key and lay its buffer as a textured quad,
 * doing nothing until a paint has succeeded.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_6367;
import net.minecraft.class_757;
import net.minecraft.class_8251;

import org.joml.Matrix4f;

/**
 * The Pok&eacute;mon heads shown on the horde minimap: each species' portrait is rendered once into a
 * small offscreen buffer, cached, and laid as a round icon with a coloured ring and a dark outline.
 *
 * The buffer is masked to a disc: everything outside the outline is erased, so the icon is
 * transparent around it.
 */
final class HordeMapHeads {

    /**
     * Side of the square offscreen buffer in pixels; every radius below is measured from its
     * centre at 32, so OUTER touches the buffer's edges.
     */
    private static final int SIZE = 64;
    /** The outer radius of the outline: everything beyond it is erased. */
    private static final float OUTER = 32f;
    /** The coloured ring lies between these two radii. */
    private static final float RING_OUT = 29.5f;
    private static final float RING_IN = 25f;
    /**
     * The dark ring painted between RING_OUT and OUTER, over the edge of the coloured ring.
     */
    private static final int OUTLINE = 0xFF2F2F2F;

    /** The ring colour of a plain (non-raid) enemy. */
    private static final int BOSS_RING = 0xFFE83C3C;

    /**
     * A head whose usedAt is older than this is freed at the end of prepare; for example, last
     * used at t it is still kept at t + 10000 ms and freed from t + 10001 ms.
     */
    private static final long KEEP_MS = 10_000L;
    /**
     * Cap on cached heads: once HEADS holds eight entries, head returns null for any new key, so
     * further looks get no icon until an unused head is evicted.
     */
    private static final int MAX_HEADS = 8;
    /** How many times a special building's head is painted; after that the cached buffer is kept as is. */
    private static final int NPC_FRAMES = 40;
    /** How far the tutor's model is raised in its portrait. */
    private static final float TUTOR_RAISE = 20f;

    /**
     * Keyed by key or npcKey; several enemies sharing a look share one Head and one buffer.
     */
    private static final Map<String, Head> HEADS = new HashMap<>();
    /**
     * Keys whose setup threw; head never retries them, and release does not clear this set.
     */
    private static final Set<String> FAILED = new HashSet<>();
    /** The render passes done so far &mdash; to draw at most one head per Pok&eacute;mon per frame. */
    private static int frame;

    private HordeMapHeads() {}

    /**
     * One icon's state: the model to render, its offscreen buffer, and bookkeeping for eviction,
     * once-per-frame painting and the outcome of the portrait draw.
     */
    private static final class Head {
        final class_2960 model;
        final float baseScale;
        /** The opaque background disc colour (the form's primary type, darkened). */
        final int background;
        /**
         * The aspects are set once here, and this same state object is passed to every paint of
         * the head.
         */
        final FloatingState state = new FloatingState();
        /**
         * Created on the first render and freed on eviction or release; null until the first
         * paint.
         */
        class_6367 target;
        long usedAt;
        /** The frame this head was already drawn for, if any. */
        int drawnFrame = -1;
        /** How many times it has been drawn &mdash; {@link #NPC_FRAMES} bounds a special building's head. */
        int timesDrawn;
        /** How much the model is raised in the portrait (tutor only), per draw &mdash; set on the fly. */
        float raise;
        /**
         * Set only after the portrait call returned without throwing; lay needs it together with
         * !failed and a buffer.
         */
        boolean ready;
        /**
         * Set when the portrait call threw; prepare never paints this head again and ready reports
         * false, and because usedAt keeps being refreshed it is not evicted while still listed.
         */
        boolean failed;

        Head(final class_2960 model, final float baseScale, final int background, final Set<String> aspects) {
            this.model = model;
            this.baseScale = baseScale;
            this.background = background;
            this.state.setCurrentAspects(aspects);
        }
    }

    /** Readies this frame's heads and paints them into their offscreen buffers. */
    static void prepare(final HordeClientState state, final float frameTicks) {
        // Compared with Head.drawnFrame, so a head shared by several enemies or buildings is
        // painted once per call.
        frame++;
        final long now = System.currentTimeMillis();
        // We switch to an orthographic projection so the model fits the offscreen buffer, then
        // restore everything for the minimap's own drawing.
        boolean matricesSwapped = false;
        // Fetched up front so the finally block can pop the matrix that begin pushed.
        final org.joml.Matrix4fStack modelView = com.mojang.blaze3d.systems.RenderSystem.getModelViewStack();
        try {
            for (final HordeClientState.Enemy enemy : state.enemies.values()) {
                // Enemies without bit 2 in their flags, or whose type does not index state.looks,
                // get no head.
                if ((enemy.flags & 2) == 0 || enemy.type < 0 || enemy.type >= state.looks.size()) {
                    continue;
                }
                final boolean raid = raid(state, enemy);
                final HordeRunPayload.EnemyLook look = state.looks.get(enemy.type);
                // Null when the cache is full, the key failed before, or no model is registered
                // yet; such enemies are skipped this frame.
                final Head head = head(key(look, raid), look.species(), look.aspects());
                if (head == null) {
                    continue;
                }
                // The timestamp is refreshed before the already-drawn and failed checks, so a head
                // still in use is not evicted even when it is not repainted.
                head.usedAt = now;
                if (head.drawnFrame == frame || head.failed) {
                    continue;
                }
                head.drawnFrame = frame;
                // The projection is switched only once a paint is actually needed, and the finally
                // block restores it only if it was.
                if (!matricesSwapped) {
                    matricesSwapped = true;
                    begin(modelView);
                }
                // The ring colour: one for the raid target, one for every other enemy.
                render(head, raid ? 0xFFF27BD0 : 0xFFE83C3C, frameTicks);
            }
            // Buildings use the same cache, keyed by npcKey and built with an empty aspect list.
            for (final fr.ralrovio.mod.client.horde.HordeSitesView.Site site : state.sites.sites.values()) {
                if (!fr.ralrovio.mod.client.horde.HordeSitesView.npc(site)) {
                    continue;
                }
                final Head head = head(npcKey(site.kind), npcSpecies(site.kind), List.of());
                if (head == null) {
                    continue;
                }
                head.usedAt = now;
                // A building head is painted only for its first NPC_FRAMES paints, after which its
                // buffer keeps the last portrait; timesDrawn starts over only when the head is
                // evicted and recreated.
                if (head.drawnFrame == frame || head.failed || head.timesDrawn >= NPC_FRAMES) {
                    continue;
                }
                head.drawnFrame = frame;
                head.timesDrawn++;
                if (!matricesSwapped) {
                    matricesSwapped = true;
                    begin(modelView);
                }
                // Kind 6 (the tutor) is raised in its portrait; kind 5 (the shop) gets its own ring colour.
                head.raise = site.kind == 6 ? TUTOR_RAISE : 0f;
                render(head, site.kind == 5 ? 0xFF8AD22A : 0xFFC890F0, frameTicks);
            }
        } finally {
            // Undoes begin in reverse: pop the model-view matrix, apply it to the shader state,
            // then restore the saved projection.
            if (matricesSwapped) {
                modelView.popMatrix();
                com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
                com.mojang.blaze3d.systems.RenderSystem.restoreProjectionMatrix();
                // Back to the straight-alpha blend state the minimap paints over.
                com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
                // render leaves a head's buffer bound, so the target returned by
                // class_310.method_1551().method_1522() is bound again with the same call render
                // uses to bind a head's buffer.
                class_310.method_1551().method_1522().method_1235(true);
            }
        }
        // Eviction runs on every call, even when nothing was painted; a removed head's buffer is
        // freed first, so a later use of the key rebuilds it from scratch.
        final java.util.Iterator<Head> it = HEADS.values().iterator();
        while (it.hasNext()) {
            final Head head = it.next();
            if (now - head.usedAt > KEEP_MS) {
                if (head.target != null) {
                    head.target.method_1238();
                }
                it.remove();
            }
        }
    }

    /**
     * Saves the projection and sets an orthographic one over the 64×64 buffer with y growing
     * downward. It pushes a model-view that moves everything to z = −11000, midway between the
     * near and far planes at 1000 and 21000, so the portrait's depth range fits on both sides.
     * Must be paired with the pop and restore in prepare's finally block.
     */
    private static void begin(final org.joml.Matrix4fStack modelView) {
        com.mojang.blaze3d.systems.RenderSystem.backupProjectionMatrix();
        com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(
                new org.joml.Matrix4f().setOrtho(0, SIZE, SIZE, 0, 1000, 21000),
                class_8251.field_43361);
        modelView.pushMatrix();
        modelView.translation(0, 0, -11000);
        com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
    }

    /** Frees the buffers. */
    static void release() {
        if (HEADS.isEmpty()) {
            return;
        }
        // Unlike eviction this frees every buffer regardless of usedAt; FAILED is left as it is.
        for (final Head head : HEADS.values()) {
            if (head.target != null) {
                head.target.method_1238();
            }
        }
        HEADS.clear();
    }

    /** Whether this enemy's head is ready to be drawn. */
    static boolean ready(final HordeClientState state, final HordeClientState.Enemy enemy) {
        // Same bounds check as prepare, so an out-of-range type never reaches state.looks.get.
        if (enemy.type < 0 || enemy.type >= state.looks.size()) {
            return false;
        }
        // Rebuilds the key from the same look and raid test that prepare used, so it finds the
        // same entry.
        return ready(HEADS.get(key(state.looks.get(enemy.type), raid(state, enemy))));
    }

    /** Whether a special building's head is ready (the shop's or the tutor's). */
    static boolean npcReady(final int kind) {
        return ready(HEADS.get(npcKey(kind)));
    }

    private static boolean ready(final Head head) {
        // Ready means one successful paint, no failure mark and a live buffer; a null head (not
        // cached or evicted) is simply not ready.
        return head != null && head.ready && !head.failed && head.target != null;
    }

    /**
     * Draws this enemy's head centred on the given point, {@code size}&times;{@code size} pixels.
     */
    static void draw(final Matrix4f pose, final HordeClientState state, final HordeClientState.Enemy enemy,
                     final float cx, final float cy, final float size) {
        if (enemy.type < 0 || enemy.type >= state.looks.size()) {
            return;
        }
        lay(pose, HEADS.get(key(state.looks.get(enemy.type), raid(state, enemy))), cx, cy, size);
    }

    /** The same thing for a special building's head (the shop's or the tutor's). */
    static void drawNpc(final Matrix4f pose, final int kind, final float cx, final float cy, final float size) {
        lay(pose, HEADS.get(npcKey(kind)), cx, cy, size);
    }

    private static void lay(final Matrix4f pose, final Head head, final float cx, final float cy, final float size) {
        if (!ready(head)) {
            return;
        }
        // Left/top rounded: the icon blit stays on whole pixels.
        final float half = size / 2f;
        // Example: cx = 10.3 and size 8 give half 4, x0 = round(6.3) = 6 and x1 = 14.
        final float x0 = Math.round(cx - half);
        final float y0 = Math.round(cy - half);
        final float x1 = x0 + size;
        final float y1 = y0 + size;
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderTexture(0, head.target.method_30277());
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // One textured quad over the icon square; v is 1 at the top edge and 0 at the bottom, so
        // the portrait, painted with y growing downward, shows upright.
        final class_287 buf = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        buf.method_22918(pose, x0, y0, 0).method_22913(0, 1);
        buf.method_22918(pose, x0, y1, 0).method_22913(0, 0);
        buf.method_22918(pose, x1, y1, 0).method_22913(1, 0);
        buf.method_22918(pose, x1, y0, 0).method_22913(1, 1);
        class_286.method_43433(buf.method_60800());
    }

    /** Paints the head: background disc, the portrait, the ring and the outline, then a mask that
     *  erases everything outside the disc. */
    private static void render(final Head head, final int ring, final float frameTicks) {
        // The offscreen buffer is made once per head, then cleared and rebound before each paint.
        final boolean mac = class_310.field_1703;
        if (head.target == null) {
            // GL_LINEAR filtering lets the icon scale smoothly when laid at other sizes, and the
            // fully transparent clear colour leaves the area around the disc empty.
            head.target = new class_6367(SIZE, SIZE, true, mac);
            head.target.method_58226(org.lwjgl.opengl.GL11.GL_LINEAR);
            head.target.method_1236(0f, 0f, 0f, 0f);
        }
        // Depth writes are enabled before the clear, since an OpenGL depth clear only takes effect
        // while the depth mask is on; the portrait's depth test then starts from an empty depth
        // buffer.
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        head.target.method_1230(mac);
        head.target.method_1235(true);

        // Identity pose: discs and rings are placed directly in the 0..64 pixel space set up by
        // begin.
        final Matrix4f pose = new Matrix4f();
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        // The background disc first, behind the model.
        disc(pose, RING_OUT, head.background);

        // A throw from the portrait call only marks the head failed; the ring, outline and mask
        // below are still painted, so the render state ends the same either way.
        try {
            // The portrait, depth-tested against itself, fitted into a box centred on the buffer.
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
            com.mojang.blaze3d.systems.RenderSystem.depthFunc(org.lwjgl.opengl.GL11.GL_LEQUAL);
            // Worked numbers: scale = 52/21 ≈ 2.476, portraitX = (64 − 52)/2 = 6, portraitY ≈ 6 +
            // 1.238 = 7.238; the later translate (9.5, −12 − raise) is in scaled units, so the
            // tutor's extra 20 lifts it about 49.5 pixels.
            final float spriteSize = 52f;
            final float scale = spriteSize / 21f;
            final float portraitX = (SIZE - spriteSize) / 2f;
            final float portraitY = portraitX + scale * 0.5f;
            final class_4587 matrices = new class_4587();
            matrices.method_46416(portraitX, portraitY, 0);
            matrices.method_22905(scale, scale, scale);
            matrices.method_46416(9.5F, -12f - head.raise, 0);
            com.cobblemon.mod.common.api.gui.GuiUtilsKt.drawPosablePortrait(
                    head.model, matrices, 13f, head.baseScale, false, head.state, frameTicks,
                    0f, 0f, 0f,
                    0f, 0f, false, 1f,
                    1f, 1f, 1f);
            // Only a completed draw makes the head visible to lay; until then draw and drawNpc do
            // nothing for it.
            head.ready = true;
        } catch (final RuntimeException error) {
            // prepare checks failed before painting, so this head is not retried while it stays
            // cached.
            head.failed = true;
            org.slf4j.LoggerFactory.getLogger(HordeMapHeads.class).warn("Cannot draw the minimap head of {}", head.model, error);
        }

        // Straight blend again: the ring, then the outline, then a mask that erases everything
        // outside the disc.
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();
        // The ring in the given colour.
        annulus(pose, RING_IN, RING_OUT, ring);
        // The outline on top.
        annulus(pose, RING_OUT, OUTER, OUTLINE);
        // Opaque source with a zero source factor: the destination is cleared outside the disc.
        com.mojang.blaze3d.systems.RenderSystem.blendFuncSeparate(
                com.mojang.blaze3d.platform.GlStateManager.class_4535.ZERO,
                com.mojang.blaze3d.platform.GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                com.mojang.blaze3d.platform.GlStateManager.class_4535.ZERO,
                com.mojang.blaze3d.platform.GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
        // Result = destination × (1 − source alpha) with source alpha 1, so every pixel from
        // radius 32 out to the corners becomes zero. With outer = SIZE the chords clamp to the
        // buffer width and every row has a hole; row 0 (dy = −31.5) keeps only ±√(1024 − 992.25) ≈
        // ±5.6 pixels around the centre.
        annulus(pose, OUTER, SIZE, 0xFF000000);
        // Restored so later drawing in this frame blends normally.
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        // The caller rebinds its own buffer before drawing.
    }

    /** Fills a disc of the given radius. */
    private static void disc(final Matrix4f pose, final float radius, final int argb) {
        // An inner radius of 0 never makes a hole, because ady < 0 is never true.
        annulus(pose, 0f, radius, argb);
    }

    /** A ring between two radii, drawn row by row: each pixel row gets the chords of the outer
     *  circle that lie outside {@code inner}. */
    private static void annulus(final Matrix4f pose, final float inner, final float outer, final int argb) {
        // Position-and-colour quads, all batched in one builder and drawn once at the end.
        com.mojang.blaze3d.systems.RenderSystem.setShader(class_757::method_34540);
        final class_287 buf = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        final float center = SIZE / 2f;
        boolean any = false;
        for (int y = 0; y < SIZE; y++) {
            // Measured at the row's middle, e.g. row 0 of 64 gives dy = −31.5.
            final float dy = y + 0.5f - center;
            final float ady = Math.abs(dy);
            if (ady >= outer) {
                continue;
            }
            final float outSquared = outer * outer - dy * dy;
            // Clamped to the half-width so chords of a radius larger than the buffer stay inside
            // it.
            final float outHalf = Math.min(center, (float) Math.sqrt(outSquared));
            // The hole: only rows inside the inner radius have one (a chord hole, not a rectangle).
            final float inHalf = ady < inner ? (float) Math.sqrt(inner * inner - dy * dy) : 0f;
            // Rows outside the inner circle get one full chord; rows crossing it get the two
            // pieces left and right of the hole.
            if (inHalf <= 0f) {
                quad(buf, pose, center - outHalf, y, center + outHalf, y + 1, argb);
            } else {
                quad(buf, pose, center - outHalf, y, center - inHalf, y + 1, argb);
                quad(buf, pose, center + inHalf, y, center + outHalf, y + 1, argb);
            }
            any = true;
        }
        // When no row lies within the radius no quads were added, and the builder is closed
        // through method_60794 instead of being drawn.
        if (any) {
            class_286.method_43433(buf.method_60800());
        } else {
            buf.method_60794();
        }
    }

    private static void quad(final class_287 buf, final Matrix4f pose,
                             final float x0, final float y0, final float x1, final float y1, final int argb) {
        // Skips empty or reversed spans, which arise when the hole is at least as wide as the
        // chord.
        if (x1 <= x0) {
            return;
        }
        buf.method_22918(pose, x0, y0, 0).method_39415(argb);
        buf.method_22918(pose, x0, y1, 0).method_39415(argb);
        buf.method_22918(pose, x1, y1, 0).method_39415(argb);
        buf.method_22918(pose, x1, y0, 0).method_39415(argb);
    }

    private static boolean raid(final HordeClientState state, final HordeClientState.Enemy enemy) {
        // Only while raidState is 2 is the enemy whose type equals raidType the raid target; it
        // then gets its own key, cache entry and ring colour.
        return state.raidState == 2 && enemy.type == state.raidType;
    }

    private static String key(final HordeRunPayload.EnemyLook look, final boolean raid) {
        // The aspect list enters the key as its string form, so lists that differ only in order
        // make separate heads.
        return look.species() + '|' + look.aspects() + (raid ? "|raid" : "");
    }

    private static String npcKey(final int kind) {
        // Any other kind gives a null key.
        return kind == 5 ? "npc|shop"
                : kind == 6 ? "npc|tutor" : null;
    }

    /** The species whose portrait stands for a special building: kecleon for the shop, gulpin otherwise. */
    private static String npcSpecies(final int kind) {
        return kind == 5 ? "cobblemon:kecleon" : "cobblemon:gulpin";
    }

    /** The head's entry, or {@code null} if it cannot be (yet) drawn. */
    private static Head head(final String key, final String speciesId, final java.util.List<String> lookAspects) {
        Head head = HEADS.get(key);
        // An existing head is returned even when the cache is full; a new key is refused once
        // there are MAX_HEADS entries, or after it failed once.
        if (head != null || FAILED.contains(key) || HEADS.size() >= MAX_HEADS) {
            return head;
        }
        try {
            final class_2960 id = class_2960.method_12829(speciesId);
            final Species species = id == null ? null : PokemonSpecies.getByIdentifier(id);
            if (species == null) {
                // Thrown so the catch records the key in FAILED: an unparsable or unknown species
                // id is never retried.
                throw new IllegalArgumentException("unknown species " + speciesId);
            }
            // No model registered for this species (yet): nothing to draw.
            if (!VaryingModelRepository.INSTANCE.getVariations().containsKey(species.getResourceIdentifier())) {
                // Returns without touching FAILED, so later calls try again until a model is
                // registered.
                return null;
            }
            // Set.copyOf drops duplicate aspects and throws on a null element, which the catch
            // turns into a FAILED entry.
            final Set<String> aspects = Set.copyOf(lookAspects);
            final FormData form = species.getForm(aspects);
            // The background is the form's primary type colour, darkened.
            final String type = form.getPrimaryType().getName().toLowerCase(java.util.Locale.ROOT);
            // Normal gets its own colour instead of the catalog's.
            final int tint = "normal".equals(type) ? 0xB8B4A4 : fr.ralrovio.mod.common.horde.HordeCatalog.typeColor(type);
            // Full alpha is added after darkening, which works on the low 24 bits only.
            head = new Head(species.getResourceIdentifier(), form.getBaseScale(), 0xFF000000 | darker(tint), aspects);
            HEADS.put(key, head);
            return head;
        } catch (final RuntimeException error) {
            // Any runtime failure during setup, including the type colour lookup, blocks this key
            // for as long as the class is loaded.
            FAILED.add(key);
            org.slf4j.LoggerFactory.getLogger(HordeMapHeads.class).warn("No minimap head for the horde Pokémon {}", speciesId, error);
            return null;
        }
    }

    /** Each channel halved. */
    private static int darker(final int rgb) {
        // Each channel is shifted right one bit and masked to seven bits, so no bit spills into
        // the next channel; e.g. 0xB8B4A4 becomes 0x5C5A52.
        return ((rgb >> 17) & 0x7F) << 16 | ((rgb >> 9) & 0x7F) << 8 | ((rgb >> 1) & 0x7F);
    }
}
