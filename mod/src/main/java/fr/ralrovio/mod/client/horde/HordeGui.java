/*
 * Provides static drawing and layout helpers for the Horde screens: textures stretched, cut,
 * mirrored or 9-sliced, scaled and aligned text, upgrade icons, combo-link panels, the
 * held-loadout row with its tooltips, and reward preview tiles. Texture helpers look up pixel
 * sizes through `size`, which uses the `SIZES` table or measures the image once and caches it in
 * `MEASURED`, so texture scaling never needs the size from callers. Every tinted draw sets the
 * shader color and resets it to 1,1,1,1 afterwards, so one call's tint never carries into the
 * next. Layout helpers such as `linkHeight` and the loadout's shrink-to-fit share their sizing
 * with the matching draw methods, so measured and drawn heights agree. `upgradeIcon`, `hasIcon`
 * and the `ICONS` cache decide whether icon art or a fallback item stack is drawn.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.horde.HordeLook;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;
import fr.ralrovio.mod.common.ranked.RankedMenuState;
import fr.ralrovio.mod.common.reward.VisualRewardStacks;
import fr.ralrovio.mod.common.trainer.TrainerRewardAmounts;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1041;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_757;

import org.joml.Matrix4f;

/**
 * Shared drawing helpers for the Horde screens: GUI textures, text, icons, combo links,
 * loadouts and reward previews.
 *
 * <p>UI textures live in {@code textures/gui/trainer/} with their pixel sizes in
 * {@link #SIZES}; textures without a listed size are measured once on first use.
 */
final class HordeGui {
    /**
     * Opaque ARGB colors shared by the screens; the top byte 0xFF is full alpha, which matters
     * because `sprite` and `nine` draw nothing when the alpha byte is zero.
     */
    static final int WHITE = 0xFFFFFFFF;
    static final int LABEL = 0xFF8A8A8A;
    static final int LIGHT = 0xFFAAAAAA;
    static final int GREEN = 0xFF8AD22A;
    static final int CYAN = 0xFF66DDED;
    static final int GOLD = 0xFFFFB64E;
    static final int YELLOW = 0xFFF4EC97;
    static final int RED = 0xFFEB6262;
    static final int DARK = 0xFF292929;
    static final int DIM_WHITE = 0xFFBFBFBF;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private HordeGui() {}

    /** Intrinsic pixel sizes of the UI textures. */
    private static final Map<String, Size> SIZES = Map.ofEntries(
            Map.entry("ranked/background_menu.png", new Size(1480, 872)),
            Map.entry("ranked/button_ranked_play.png", new Size(604, 101)),
            Map.entry("ranked/button_ranked_play_hover.png", new Size(604, 101)),
            Map.entry("ranked/button_ranked_cancel.png", new Size(604, 101)),
            Map.entry("ranked/button_ranked_cancel_hover.png", new Size(604, 101)),
            Map.entry("ranked/ranked_background_infos.png", new Size(612, 407)),
            Map.entry("ranked/ranked_background_rank.png", new Size(612, 257)),
            Map.entry("ranked/ranked_background_stats.png", new Size(612, 407)),
            Map.entry("ranked/ranked_classement_background_rank.png", new Size(558, 49)),
            Map.entry("ranked/ranked_classement_background_rank_active.png", new Size(566, 57)),
            Map.entry("ranked/ranked_classement_background_rank_big_slot.png", new Size(269, 41)),
            Map.entry("ranked/ranked_classement_background_rank_small_slot.png", new Size(88, 41)),
            Map.entry("ranked/ranked_nav_active.png", new Size(130, 52)),
            Map.entry("ranked/ranked_nav_disabled.png", new Size(130, 52)),
            Map.entry("ranked/ranked_nav__active_hover.png", new Size(138, 60)),
            Map.entry("ranked/ranked_nav_disabled_hover.png", new Size(138, 60)),
            Map.entry("ranked/ranked_slot_big_info.png", new Size(558, 49)),
            Map.entry("ranked/ranked_slot_infos.png", new Size(177, 49)),
            Map.entry("ranked/ranked_slot_infos_stats.png", new Size(542, 44)),
            Map.entry("ranked/xp_bar_default.png", new Size(558, 64)),
            Map.entry("ranked/xp.png", new Size(4, 64)),
            Map.entry("ranked/start_xp.png", new Size(4, 64)),
            Map.entry("ranked/end_xp.png", new Size(4, 64)),
            Map.entry("ranked_classement/ranked_background.png", new Size(1228, 668)),
            Map.entry("ranked_classement/ranked_classement_background_rank_big_slot.png", new Size(269, 41)),
            Map.entry("ranked_classement/ranked_classement_background_rank_small_slot.png", new Size(88, 41)),
            Map.entry("ranked_classement/ranked_nav.png", new Size(130, 52)),
            Map.entry("ranked_classement/ranked_nav_active.png", new Size(130, 52)),
            Map.entry("ranked_classement/ranked_search_button.png", new Size(198, 52)),
            Map.entry("ranked_classement/ranked_search_slot.png", new Size(503, 52)),
            Map.entry("ranked_classement/ranked_shadow.png", new Size(1195, 24)),
            Map.entry("ranked_classement/ranked_slot_background.png", new Size(1155, 49)),
            Map.entry("ranked_classement/ranked_slot_background_1.png", new Size(1155, 49)),
            Map.entry("ranked_classement/ranked_slot_background_2.png", new Size(1155, 49)),
            Map.entry("ranked_classement/ranked_slot_background_3.png", new Size(1155, 49)),
            Map.entry("ranked_recompenses/button_ranked_rewards_hover.png", new Size(827, 101)),
            Map.entry("ranked_recompenses/ranked_background_classement.png", new Size(827, 371)),
            Map.entry("ranked_recompenses/ranked_background_quotidienne.png", new Size(827, 188)),
            Map.entry("ranked_recompenses/ranked_background_rank.png", new Size(397, 668)),
            Map.entry("ranked_recompenses/ranked_classement_background_rank_big_slot.png", new Size(269, 41)),
            Map.entry("ranked_recompenses/ranked_classement_background_rank_medium_slot.png", new Size(142, 41)),
            Map.entry("ranked_recompenses/ranked_classement_background_rank_small_slot.png", new Size(88, 41)),
            Map.entry("ranked_recompenses/ranked_infos_rank_background.png", new Size(348, 49)),
            Map.entry("ranked_recompenses/ranked_infos_rank_background_active.png", new Size(356, 57)),
            Map.entry("ranked_recompenses/ranked_infos_rank_separation.png", new Size(338, 1)),
            Map.entry("ranked_recompenses/ranked_infos_rankslot.png", new Size(168, 41)),
            Map.entry("ranked_recompenses/ranked_quest.png", new Size(789, 110)),
            Map.entry("ranked_recompenses/ranked_quest_loading.png", new Size(4, 4)),
            Map.entry("ranked_recompenses/ranked_slot_background.png", new Size(1155, 49)),
            Map.entry("ranked_recompenses/tooltip_background.png", new Size(384, 190)),
            Map.entry("ranked_recompenses/tooltip_keyboard_medium.png", new Size(37, 18)),
            Map.entry("ranked_recompenses/tooltip_keyboard_small.png", new Size(24, 18)),
            Map.entry("ranked_recompenses/tooltip_slot.png", new Size(48, 48)),
            Map.entry("ranked_recompenses/popup/popup_background.png", new Size(1228, 668)),
            Map.entry("ranked_recompenses/popup/popup_button.png", new Size(198, 52)),
            Map.entry("ranked_recompenses/popup/popup_button_disabled.png", new Size(198, 52)),
            Map.entry("ranked_recompenses/popup/popup_button_hover.png", new Size(206, 61)),
            Map.entry("ranked_recompenses/popup/popup_item_slot.png", new Size(48, 48)),
            Map.entry("ranked_recompenses/popup/popup_rewards_saison.png", new Size(1190, 73)),
            // Size 0: measured from the image on first use.
            Map.entry("pokepass/pagination/button_s_left.png", new Size(0, 0)),
            Map.entry("pokepass/pagination/button_s_right.png", new Size(0, 0)),
            Map.entry("ranked/icons/cobbledollar_icon.png", new Size(13, 13)),
            Map.entry("ranked/icons/moon_icon.png", new Size(14, 14)));

    /** Holds whatever {@link #size} measured, one image decode per texture, per run. */
    private static final Map<String, Size> MEASURED = new LinkedHashMap<>();

    /** Canonical shared-canvas size (16:9). The logical canvas is fitted to available space. */
    static final float CANVAS_W = 900, CANVAS_H = 506;

    /**
     * Resolution order: a listed size with positive width wins; a listed 0x0 entry or an unlisted
     * path falls to the `MEASURED` cache, then to decoding the image from the resource manager. A
     * missing or unreadable image yields 16x16, and that fallback is cached too, so a missing
     * asset is looked up only once per run.
     */
    private static Size size(String path) {
        Size known = SIZES.get(path);
        // The `w > 0` test is what sends the 0x0 pagination entries on to measurement instead of
        // returning a zero size that would divide by zero in `art`.
        if (known != null && known.w > 0) return known;
        Size cached = MEASURED.get(path);
        if (cached != null) return cached;
        Size measured = null;
        try {
            class_3298 resource = class_310.method_1551().method_1478()
                    .method_14486(texture(path)).orElse(null);
            // Both the stream and the decoded image are in the try-with-resources, so they are
            // closed even when reading the dimensions throws.
            if (resource != null) try (InputStream stream = resource.method_14482();
                                       class_1011 image = class_1011.method_4309(stream)) {
                measured = new Size(image.method_4307(), image.method_4323());
            }
        } catch (Exception ignored) { /* missing asset → fall back below */ }
        // Any failure, including an absent resource, lands here, so callers always get a non-null
        // size with positive sides.
        if (measured == null) measured = new Size(16, 16);
        MEASURED.put(path, measured);
        return measured;
    }

    /**
     * All trainer GUI art resolves under `textures/gui/trainer/`, so paths in `SIZES` and callers
     * are relative to that folder.
     */
    static class_2960 texture(String path) {
        return RalrovioCommon.getIdentifier("textures/gui/trainer/" + path);
    }

    /**
     * Exposes the resolved size as a two-element `{width, height}` array for callers that lay out
     * from a texture's aspect ratio.
     */
    static int[] textureSize(String path) {
        Size size = size(path);
        return new int[]{size.w, size.h};
    }

    /** Draws one whole texture stretched to the rectangle. */
    static void art(class_332 g, String path, float x, float y, float w, float h) {
        art(g, path, x, y, w, h, 0xFFFFFFFF);
    }

    /**
     * The whole texture is drawn at its own pixel size and the transform scales it by `w / size.w`
     * and `h / size.h`, so any rectangle is filled; for a 604x101 button drawn at 151x25.25 both
     * factors are 0.25. A tint of 0x80FFFFFF gives alpha 128/255, about 0.5, with color unchanged.
     */
    static void art(class_332 g, String path, float x, float y, float w, float h, int tint) {
        Size size = size(path);
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The unsigned shift `>>>` on the alpha byte keeps it in 0..255; a signed shift on 0xFF...
        // would give a negative value.
        RenderSystem.setShaderColor(
                ((tint >> 16) & 0xFF) / 255f,
                ((tint >> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f,
                ((tint >>> 24) & 0xFF) / 255f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(w / size.w, h / size.h, 1);
        g.method_25290(texture(path), 0, 0, 0, 0, size.w, size.h, size.w, size.h);
        g.method_51448().method_22909();
        g.method_51452();
        // Reset so later draws in the same frame are not tinted by this one.
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /** A shared Ranked item-slot frame, tinted at three quarters of the given color. */
    static void itemSlot(class_332 g, float x, float y, float w, float h) {
        itemSlot(g, x, y, w, h, 0xFFFFFFFF);
    }

    /**
     * Each color channel is scaled by 3/4 with integer division while alpha is kept, so CYAN
     * 0xFF66DDED becomes red 102→76, green 221→165, blue 237→177 at full alpha; white becomes a
     * light gray frame.
     */
    static void itemSlot(class_332 g, float x, float y, float w, float h, int tint) {
        int red = (tint >> 16 & 255) * 3 / 4;
        int green = (tint >> 8 & 255) * 3 / 4;
        int blue = (tint & 255) * 3 / 4;
        art(g, "ranked_recompenses/popup/popup_item_slot.png", x, y, w, h,
                (tint & 0xFF000000) | (red << 16) | (green << 8) | blue);
    }

    /** Draws one texture flipped horizontally inside the rectangle. */
    static void artMirrored(class_332 g, String path, float x, float y, float w, float h) {
        // Translating to the right edge and scaling x by -1 makes the 0..w draw land from `x + w`
        // back to `x`, mirroring it inside the same rectangle.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x + w, y, 0);
        g.method_51448().method_22905(-1, 1, 1);
        // The negative scale reverses triangle winding, so face culling is turned off for the draw
        // and turned back on afterwards.
        RenderSystem.disableCull();
        art(g, path, 0, 0, w, h);
        RenderSystem.enableCull();
        g.method_51448().method_22909();
    }

    /**
     * Draws only the leading fraction of a horizontal-fill texture. The mapped source
     * rectangle and the drawn width shrink together, so the fill is cut rather than squeezed.
     */
    static void artPart(class_332 g, String path, float x, float y, float w, float h, float fraction, int tint) {
        // A zero or negative fraction draws nothing rather than the minimum one-pixel sliver.
        if (fraction <= 0) return;
        Size size = size(path);
        // The fraction is clamped to 1 and at least one source column is kept: a 558-px bar at
        // fraction 0.5 shows 279 columns, at 1.7 shows all 558, at 0.0001 shows 1.
        int visible = Math.max(1, Math.round(size.w * Math.min(1, fraction)));
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(
                ((tint >> 16) & 0xFF) / 255f,
                ((tint >> 8) & 0xFF) / 255f,
                (tint & 0xFF) / 255f,
                ((tint >>> 24) & 0xFF) / 255f);
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(w / size.w, h / size.h, 1);
        // Only `visible` columns are sampled while the transform still maps the full `size.w` to
        // `w`, so those 279 columns cover exactly half of `w` at unchanged density.
        g.method_25290(texture(path), 0, 0, 0, 0, visible, size.h, size.w, size.h);
        g.method_51448().method_22909();
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /**
     * Draws a texture as a 9-slice panel: the four {@code border}-px corners keep their
     * size (times {@code scale}) while edges and center stretch to the target rectangle.
     */
    static void panel(class_332 g, String path, int x, int y, int w, int h, int border, float scale) {
        // Corners are `border` source pixels drawn as `border * scale` screen units; with border
        // 12 and scale 0.25 they are 3 units wide, and edges and center stretch over what remains.
        Size size = size(path);
        class_2960 id = texture(path);
        int b = border;
        int sb = Math.round(border * scale);
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        int tw = size.w, th = size.h;
        // The four x and four y stops split both target and source into a 3x3 grid; cell (i, j)
        // maps source span `us[i]..us[i+1]` to target span `xs[i]..xs[i+1]`.
        int[] xs = {x, x + sb, x + w - sb, x + w};
        int[] ys = {y, y + sb, y + h - sb, y + h};
        int[] us = {0, b, tw - b, tw};
        int[] vs = {0, b, th - b, th};
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
            int dw = xs[i + 1] - xs[i], dh = ys[j + 1] - ys[j];
            // When the rectangle is narrower than two corners, the middle span becomes zero or
            // negative and that cell is skipped instead of drawn inverted.
            if (dw <= 0 || dh <= 0) continue;
            g.method_25293(id, xs[i], ys[j], dw, dh, us[i], vs[j],
                    us[i + 1] - us[i], vs[j + 1] - vs[j], tw, th);
        }
    }

    // HUD sprites live flat in textures/horde/hud/

    static class_2960 hud(String name) {
        // HUD sprites resolve to `textures/horde/hud/<name>`, with the name including any
        // extension.
        return RalrovioCommon.getIdentifier("textures/horde/hud/" + name);
    }

    /** Binds an ARGB tint as the shader color (flush first; caller resets to 1,1,1,1). */
    private static void tint(int argb) {
        // Splits ARGB into 0..1 shader factors; alpha uses `>>>` so a 0xFF top byte stays 255
        // rather than going negative.
        RenderSystem.setShaderColor(
                ((argb >> 16) & 0xFF) / 255f, ((argb >> 8) & 0xFF) / 255f,
                (argb & 0xFF) / 255f, ((argb >>> 24) & 0xFF) / 255f);
    }

    /**
     * Scales by `w / uw` and `h / vh` so a `uw`x`vh` source region fills a `w`x`h` rectangle; with
     * a 32-px region drawn at 16, both factors are 0.5.
     */
    private static void blit(class_332 g, class_2960 id, float x, float y,
                             float w, float h, int u, int v, int uw, int vh, int tw, int th) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(w / uw, h / vh, 1);
        g.method_25290(id, 0, 0, u, v, uw, vh, tw, th);
        g.method_51448().method_22909();
    }

    /** One sub-region of a uv-mapped sheet, stretched to the rectangle and ARGB-tinted. */
    static void sprite(class_332 g, class_2960 id, float x, float y, float w, float h,
                       int u, int v, int uw, int vh, int tw, int th, int argb) {
        // Empty rectangles and fully transparent tints return before any render state is touched.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) return;
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        tint(argb);
        blit(g, id, x, y, w, h, u, v, uw, vh, tw, th);
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /** A whole uv-mapped sprite at its own size. */
    static void sprite(class_332 g, class_2960 id, float x, float y, int tw, int th, int argb) {
        // Passes the texture's own size as both region and target, so the whole sheet is drawn
        // unscaled.
        sprite(g, id, x, y, tw, th, 0, 0, tw, th, tw, th, argb);
    }

    /** 9-slice a whole uv-mapped sprite: uniform corner border in SOURCE pixels. */
    static void nine(class_332 g, class_2960 id, float x, float y, float w, float h,
                     int tw, int th, int border, float scale, int argb) {
        // Expands a single border into equal left, top, right and bottom insets.
        nine(g, id, x, y, w, h, tw, th, border, border, border, border, scale, argb);
    }

    /** 9-slice with asymmetric corners, each scaled by {@code scale}. */
    static void nine(class_332 g, class_2960 id, float x, float y, float w, float h,
                     int tw, int th, int left, int top, int right, int bottom, float scale, int argb) {
        // A zero-size rectangle or zero alpha skips the draw, matching `sprite`.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) return;
        // Insets are in source pixels and multiplied by `scale` for the target; `navy` uses 12 and
        // 0.25, giving 3-unit corners on a 384x190 sheet.
        float[] xs = {x, x + left * scale, x + w - right * scale, x + w};
        float[] ys = {y, y + top * scale, y + h - bottom * scale, y + h};
        int[] us = {0, left, tw - right, tw};
        int[] vs = {0, top, th - bottom, th};
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        tint(argb);
        regions(g, id, tw, th, us, vs, xs, ys);
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /** One POSITION_TEX quad per non-empty slice cell, uploaded in a single draw. */
    private static void regions(class_332 g, class_2960 id, int tw, int th,
                                int[] us, int[] vs, float[] xs, float[] ys) {
        // The current pose matrix is read once and applied to every vertex, because these quads
        // bypass the texture draw helpers and must carry the transform themselves.
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        class_287 buffer = null;
        for (int i = 0; i < us.length - 1; i++) for (int j = 0; j < vs.length - 1; j++) {
            float x1 = xs[i], x2 = xs[i + 1], y1 = ys[j], y2 = ys[j + 1];
            // Cells with no target area or no source area are skipped, so asymmetric borders of 0
            // drop their row or column instead of adding degenerate quads.
            if (x2 - x1 <= 0 || y2 - y1 <= 0) continue;
            if (us[i + 1] <= us[i] || vs[j + 1] <= vs[j]) continue;
            // The buffer is created only when the first non-empty cell appears, so a call where
            // every cell is empty draws nothing at all.
            if (buffer == null) buffer = class_289.method_1348().method_60827(
                    class_293.class_5596.field_27382, class_290.field_1585);
            // Texture coordinates are normalized by the sheet size: source column 12 on a 384-wide
            // sheet gives u = 0.03125.
            float u1 = (float) us[i] / tw, u2 = (float) us[i + 1] / tw;
            float v1 = (float) vs[j] / th, v2 = (float) vs[j + 1] / th;
            // Corners are emitted top-left, bottom-left, bottom-right, top-right, one quad per
            // cell, all batched into the single upload below.
            buffer.method_22918(matrix, x1, y1, 0).method_22913(u1, v1);
            buffer.method_22918(matrix, x1, y2, 0).method_22913(u1, v2);
            buffer.method_22918(matrix, x2, y2, 0).method_22913(u2, v2);
            buffer.method_22918(matrix, x2, y1, 0).method_22913(u2, v1);
        }
        if (buffer == null) return;
        // Texture and shader are bound only after the vertices are built and just before the
        // upload, so they apply to this one batched draw.
        RenderSystem.setShaderTexture(0, id);
        RenderSystem.setShader(class_757::method_34542);
        class_286.method_43433(buffer.method_60800());
    }

    /** Draws explicit slice regions at absolute coordinates, tinted. */
    static void slices(class_332 g, class_2960 id, int tw, int th,
                       int[] us, int[] vs, float[] xs, float[] ys, int argb) {
        // Same tint and reset as `nine`, but the caller gives the stop arrays directly, so slices
        // need not be a uniform 3x3 split.
        g.method_51452();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        tint(argb);
        regions(g, id, tw, th, us, vs, xs, ys);
        g.method_51452();
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    // CLIP

    /**
     * Clips a CANVAS-space rectangle. The scissor takes SCREEN pixels, so canvas→screen
     * goes through the current transform.
     */
    static void clip(class_332 g, float x, float y, float w, float h) {
        // Only the uniform scale `m00` and translation `m30`, `m31` are read, so the mapping holds
        // for transforms that scale x and y equally without rotation. Example: scale 2, offset
        // (10, 0), x 5, width 20 gives a screen span of 20 to 50.
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        float scale = matrix.m00(), tx = matrix.m30(), ty = matrix.m31();
        g.method_44379(Math.round(tx + x * scale), Math.round(ty + y * scale),
                Math.round(tx + (x + w) * scale), Math.round(ty + (y + h) * scale));
    }

    /** Reusable popup/nav inner — the shared navy dialog frame, 9-sliced. */
    static void navy(class_332 g, float x, float y, float w, float h) {
        // The tooltip sheet is 384x190 with 12-px corners drawn at quarter scale, giving 3-unit
        // corners at full opacity.
        nine(g, texture("ranked_recompenses/tooltip_background.png"), x, y, w, h, 384, 190, 12, 0.25f, 0xFFFFFFFF);
    }

    // CANVAS FIT (dynamic window sizes)

    /**
     * The pixel factor fitting the whole 16:9 canvas in the window.
     *
     * The rounded fit when it is at least 2 and still leaves a 600×330 canvas, else the
     * floor of the fit; below 2 the exact fit is used.
     */
    static float canvasPixels(class_310 mc) {
        // Uses the framebuffer size in pixels, not the GUI-scaled size.
        class_1041 window = mc.method_22683();
        float fw = window.method_4489(), fh = window.method_4506();
        // The factor is the smaller of the two axis fits, so the whole 900x506 canvas is visible.
        float fit = Math.min(fw / CANVAS_W, fh / CANVAS_H);
        float px = Math.round(fit);
        // Example: 1920x1080 gives fit 2.133, rounded to 2, and 960x540 clears 600x330, so 2 is
        // kept; 2560x1440 gives fit 2.844 rounded to 3, and 853x480 still clears the minimum, so 3
        // is kept.
        if (px < 2 || fw / px < 600 || fh / px < 330) px = (float) Math.floor(fit);
        // Example: 1280x720 gives fit 1.422, which rounds to 1 and floors to 1, both under 2, so
        // the exact 1.422 is returned.
        if (px < 2) px = fit; // tiny windows: best-fit wins over pixel-perfection
        return px;
    }

    // TEXT

    static class_327 font() {
        // The shared client font used for every measure and draw here; widths it returns are in
        // unscaled font pixels.
        return class_310.method_1551().field_1772;
    }

    /** Left-aligned label at canvas coordinates with a text scale. */
    static void label(class_332 g, class_2561 text, float x, float y, float scale, int color) {
        // The text is drawn at 0,0 after the translate and scale, so `scale` affects glyph size
        // without moving the anchor at `(x, y)`.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1);
        g.method_51439(font(), text, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /** `label` with a dark 1px outline. */
    static void outlined(class_332 g, class_2561 text, float x, float y, float scale, int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1);
        // The outline keeps the text color's alpha with a fixed dark RGB, so a half-transparent
        // label gets an equally transparent outline.
        int shade = (color & 0xFF000000) | 0x1A1A1A;
        // Four copies offset one font pixel left, right, up and down form the outline, and the
        // real color is drawn last so it sits on top.
        g.method_51439(font(), text, -1, 0, shade, false);
        g.method_51439(font(), text, 1, 0, shade, false);
        g.method_51439(font(), text, 0, -1, shade, false);
        g.method_51439(font(), text, 0, 1, shade, false);
        g.method_51439(font(), text, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /** `label` that never exceeds width (clamps the scale to fit). */
    static void fit(class_332 g, class_2561 text, float x, float y, float width, float scale, int color) {
        // The scale is capped so the drawn width stays within `width`: text 100 px wide in a
        // 60-unit box at scale 1 drops to 0.6. The `max(1, …)` guards against division by zero on
        // empty text.
        label(g, text, x, y, Math.min(scale, width / Math.max(1, font().method_27525(text))), color);
    }

    /** Centered label inside [x, x + width]. */
    static void center(class_332 g, class_2561 text, float x, float y, float width, float scale, int color) {
        // The scale is clamped before the offset is computed, so centering uses the width actually
        // drawn: text 40 px wide at scale 1 in a 100-unit box starts at x + 30.
        int tw = font().method_27525(text);
        scale = Math.min(scale, width / Math.max(1, tw));
        label(g, text, x + (width - tw * scale) / 2f, y, scale, color);
    }

    /** Outlined label centered around a single horizontal anchor. */
    static void centerOutlined(class_332 g, class_2561 text, float cx, float y, float scale, int color) {
        // Unlike `center`, no width limit applies; the text is shifted left by half its scaled
        // width around `cx`.
        int tw = font().method_27525(text);
        outlined(g, text, cx - tw * scale / 2f, y, scale, color);
    }

    /** Right-aligned label ending at {@code right}. */
    static void right(class_332 g, class_2561 text, float right, float y, float scale, int color) {
        // The start is the right edge minus the scaled width, so the text ends exactly at `right`.
        label(g, text, right - font().method_27525(text) * scale, y, scale, color);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not,
     * so adjacent rectangles never both report a hit.
     */
    static boolean inside(double mx, double my, float x, float y, float w, float h) {
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    // ITEM ICONS (16px items scaled to fit the slots)

    /** Draws an item stack inside a square canvas slot. */
    static void item(class_332 g, class_1799 stack, float x, float y, float size) {
        // Item stacks render at 16 px, so the transform scales by `size / 16`; a 14-unit slot
        // gives 0.875.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(size / 16f, size / 16f, 1);
        g.method_51427(stack, 0, 0);
        g.method_51448().method_22909();
    }

    // UPGRADE ICONS (icon art first; the item stack only when no art exists)

    private static final Map<String, Boolean> ICONS = new HashMap<>();

    /**
     * Source grid for move icons: the drawn size is always a whole multiple of 16 screen pixels.
     */
    private static final int MOVE_ICON_GRID = 16;

    static class_2960 iconTexture(String upgradeId) {
        // Upgrade art lives at `textures/horde/icons/<upgradeId>.png`; the same path is used for
        // the stardust reward icon.
        return RalrovioCommon.getIdentifier("textures/horde/icons/" + upgradeId + ".png");
    }

    private static boolean hasIcon(String upgradeId) {
        // Presence is checked once per id and the answer, including absence, is kept in `ICONS`
        // for the rest of the run, so art added later is not picked up without a restart.
        return ICONS.computeIfAbsent(upgradeId,
                id -> class_310.method_1551().method_1478()
                        .method_14486(iconTexture(id)).isPresent());
    }

    /** Draws the upgrade's icon art in a square canvas slot. */
    static void upgradeIcon(class_332 g, String upgradeId, float x, float y, float size) {
        upgradeIcon(g, upgradeId, x, y, size, 0xFFFFFFFF);
    }

    static void upgradeIcon(class_332 g, String upgradeId, float x, float y, float size, int argb) {
        // A null id returns before `hasIcon`, so the cache never holds a null key; `icon` then
        // picks the stack for it.
        if (upgradeId == null || !hasIcon(upgradeId)) {
            item(g, icon(upgradeId), x, y, size);
            return;
        }
        HordeCatalog.Upgrade definition = HordeCatalog.get(upgradeId);
        // Move upgrades go through pixel snapping; other upgrades stretch their 32x32 art directly
        // into the slot.
        if (definition != null && definition.move()) {
            moveIcon(g, upgradeId, x, y, size, argb);
            return;
        }
        sprite(g, iconTexture(upgradeId), x, y, size, size, 0, 0, 32, 32, 32, 32, argb);
    }

    /** Move icons are drawn at a whole multiple of the 16-px grid, snapped to screen pixels. */
    private static void moveIcon(class_332 g, String upgradeId, float x, float y,
                                 float size, int argb) {
        // `units` is canvas units per GUI unit and `gui` is the window's GUI scale, so `pixels` is
        // screen pixels per canvas unit.
        Matrix4f matrix = g.method_51448().method_23760().method_23761();
        float units = matrix.m00(), left = matrix.m30(), top = matrix.m31();
        float gui = (float) class_310.method_1551().method_22683().method_4495();
        float pixels = units * gui;
        // The icon is enlarged by 1/8 and then floored to whole 16-px steps. Example: size 16 at 2
        // pixels per unit gives 16·1.125·2/16 = 2.25, so 2 steps, 32 pixels, 16 units. At 3 pixels
        // per unit a 14-unit slot gives 2.95, so 2 steps and 10.67 units. At least one step is
        // always kept, and the +0.001 stops a product just below a whole number from losing a
        // step.
        float drawn = Math.max(1, (int) (size * 1.125f * pixels / MOVE_ICON_GRID + 0.001f))
                * MOVE_ICON_GRID / pixels;
        // The icon is centered in the slot, converted to screen pixels, rounded to a whole pixel,
        // then converted back to canvas units, so its top-left lands on the pixel grid.
        float dx = (Math.round((left + (x + (size - drawn) / 2f) * units) * gui) / gui - left) / units;
        float dy = (Math.round((top + (y + (size - drawn) / 2f) * units) * gui) / gui - top) / units;
        sprite(g, iconTexture(upgradeId), dx, dy, drawn, drawn,
                0, 0, 32, 32, 32, 32, argb);
    }

    /** The move icon that stands for a type's ultimate. */
    static String ultimateIcon(String type) {
        // A null type is mapped to the empty string so the switch does not throw; it and any
        // unlisted type fall to the default.
        return switch (type == null ? "" : type) {
            case "fire" -> "fire_blast";
            case "water" -> "hydro_pump";
            case "grass" -> "leaf_storm";
            case "bug" -> "megahorn";
            case "flying" -> "hurricane";
            case "fighting" -> "close_combat";
            case "dragon" -> "draco_meteor";
            case "dark" -> "crunch";
            case "electric" -> "thunder";
            case "ghost" -> "shadow_force";
            case "ground" -> "fissure";
            case "ice" -> "blizzard";
            case "poison" -> "sludge_bomb";
            case "rock" -> "rock_slide";
            case "psychic" -> "psychic";
            case "steel" -> "iron_tail";
            case "normal" -> "hyper_beam";
            default -> "moonblast";
        };
    }

    /** The visual tag of a held or offered upgrade; unknown ids still render safely. */
    static class_1799 icon(String upgradeId) {
        // Unknown ids, including null, get a fixed fallback item; known ones are built from the
        // catalog's icon and evolved flag.
        HordeCatalog.Upgrade upgrade = HordeCatalog.get(upgradeId);
        return upgrade == null
                ? new class_1799(class_1802.field_8077)
                : HordeWorldRenderer.stack(upgrade.icon(), upgrade.evolved());
    }

    /** The translated upgrade name, or the raw id when unknown. */
    static class_2561 upgradeName(String upgradeId) {
        HordeCatalog.Upgrade upgrade = HordeCatalog.get(upgradeId);
        return upgrade == null ? class_2561.method_43470(upgradeId) : class_2561.method_43471(upgrade.nameKey());
    }

    // COMBO LINKS

    /** Title 9, slot 16, gap 2; effect rows 7.5 each at 0.75 scale. */
    private static final float LINK_TITLE = 9, LINK_SLOT = 16, LINK_ICON = 14, LINK_GAP = 2,
            LINK_ARROW = 11, LINK_EFFECT_SCALE = 0.75f, LINK_EFFECT_LINE = 7.5f;

    /**
     * Height of one link: title row, then either one slot row for signature combos or the taller
     * of the slot and the effect text, then a gap. Example: a regular combo with 3 effect lines
     * gives 9 + max(16, 9 + 22.5) + 2 = 42.5; a signature combo gives 9 + 16 + 2 = 27. An unknown
     * combo measures 0.
     */
    private static float linkHeight(HordeRunPayload.ComboLink link, float width) {
        HordeCatalog.Combo combo = HordeCatalog.combo(link.combo());
        if (combo == null) return 0;
        float row = combo.signature() ? LINK_SLOT
                : Math.max(LINK_SLOT, LINK_TITLE + effectLines(combo, width).size() * LINK_EFFECT_LINE);
        return LINK_TITLE + row + LINK_GAP;
    }

    private static List<class_5481> effectLines(HordeCatalog.Combo combo, float width) {
        // Small text: wrapped to the width left beside the slot, same as drawLinks
        return font().method_1728(comboEffect(combo),
                (int) ((width - LINK_SLOT - 3) / LINK_EFFECT_SCALE));
    }

    /** A combo's effect text; mastery combos name their type. */
    private static class_2561 comboEffect(HordeCatalog.Combo combo) {
        // Mastery combos pass the translated type name as an argument to their description key;
        // other combos use the key alone.
        return combo.mastery()
                ? class_2561.method_43469(combo.descKey(), class_2561.method_43471(combo.typeKey()))
                : class_2561.method_43471(combo.descKey());
    }

    /** As many leading links as fit {@code room} (their full descriptions included), as a VIEW. */
    static List<HordeRunPayload.ComboLink> linksThatFit(
            List<HordeRunPayload.ComboLink> links, float width, float room) {
        // Heights are summed until the first link that would overflow; later links are not tried
        // even if they are shorter. Example: room 60 and heights 27, 42.5 give 27 then 69.5 > 60,
        // so one link fits.
        int count = 0;
        float height = 0;
        while (count < links.size()) {
            height += linkHeight(links.get(count), width);
            if (height > room) break;
            count++;
        }
        // The result is a `subList` view backed by `links`, so changing the source list
        // structurally invalidates it.
        return links.subList(0, count);
    }

    /** Total canvas height of a list of links wrapped to a width. */
    static float linksHeight(List<HordeRunPayload.ComboLink> links, float width) {
        // Uses the same `linkHeight` as `drawLinks`, so the measured total matches the drawn
        // height.
        float height = 0;
        for (HordeRunPayload.ComboLink link : links) height += linkHeight(link, width);
        return height;
    }

    /**
     * The shared combo-link view: an unlocks-with title and slot, then for signature combos
     * the evolved move and when it unlocks, otherwise the combo name and its wrapped effect.
     */
    static void drawLinks(class_332 g, List<HordeRunPayload.ComboLink> links,
                          float x, float y, float width) {
        for (HordeRunPayload.ComboLink link : links) {
            HordeCatalog.Combo combo = HordeCatalog.combo(link.combo());
            // Unknown combos draw nothing and `linkHeight` gives them 0, keeping measure and draw
            // in step.
            if (combo == null) continue;
            float height = linkHeight(link, width);
            // The partner's name is forced to white inside the gold title line.
            fit(g, t("card.combo_with", upgradeName(link.with()).method_27661().method_54663(0xFFFFFF)),
                    x, y, width, 0.8f, GOLD);
            float row = y + LINK_TITLE;
            linkSlot(g, link.with(), x, row);
            if (combo.signature()) {
                // For signature combos, the arrow sits at x + 18 and the evolved slot at x + 27,
                // so the text column starts at x + 46.
                String evolved = HordeCatalog.get(combo.move()).evolution();
                label(g, class_2561.method_43470("→"), x + LINK_SLOT + LINK_GAP, row + 4,
                        1f, GOLD);
                linkSlot(g, evolved, x + LINK_SLOT + LINK_ARROW, row);
                float tx = x + 2 * LINK_SLOT + LINK_ARROW + 3;
                float tw = x + width - tx;
                fit(g, upgradeName(evolved), tx, row, tw, 0.85f, WHITE);
                // A positive link level shows the level the combo unlocks at; 0 or less shows that
                // it is active now.
                fit(g, link.level() > 0 ? t("card.combo_at", link.level()) : t("card.combo_now"),
                        tx, row + LINK_TITLE, tw, 0.75f, GOLD);
            } else {
                float tx = x + LINK_SLOT + 3, ly = row + LINK_TITLE;
                fit(g, HordeClientState.comboName(combo), tx, row, x + width - tx, 0.85f,
                        0xFF000000 | combo.color());
                // Effect lines drawn one by one at the small scale
                for (class_5481 line : effectLines(combo, width)) {
                    g.method_51448().method_22903();
                    g.method_51448().method_46416(tx, ly, 0);
                    g.method_51448().method_22905(LINK_EFFECT_SCALE, LINK_EFFECT_SCALE, 1);
                    g.method_51430(font(), line, 0, 0, LIGHT, false);
                    g.method_51448().method_22909();
                    ly += LINK_EFFECT_LINE;
                }
            }
            // Advancing by `linkHeight` rather than by what was drawn keeps positions aligned with
            // `linksHeight` and `linksThatFit`.
            y += height;
        }
    }

    /** One link endpoint: the shared slot frame behind the piece icon. */
    private static void linkSlot(class_332 g, String id, float x, float y) {
        // The 14-unit icon is inset by 1 unit inside the 16-unit slot frame.
        art(g, "ranked_recompenses/tooltip_slot.png", x, y, LINK_SLOT, LINK_SLOT);
        upgradeIcon(g, id, x + 1, y + 1, LINK_ICON);
    }

    /** The evolved-tier marker: a star, followed by the level when above 1. */
    static String star(int level) {
        // Level 1 and below show a bare star; level 3 shows "★3".
        return level > 1 ? "★" + level : "★";
    }

    /** The kind label of an upgrade: its move kind, item, vitamin, or nothing. */
    static class_2561 upgradeKind(HordeCatalog.Upgrade upgrade) {
        // Checked in order, so an upgrade flagged as both move and item is labeled by its move
        // kind.
        return upgrade.move() ? HordeHubPage.moveKind(upgrade)
                : upgrade.object() ? t("card.item")
                : upgrade.vitamin() ? t("card.vitamin") : class_2561.method_43473();
    }

    // HELD LOADOUT

    /**
     * Draws the held loadout as a centered slot row at {@code y} with a combo line below it,
     * and returns the tooltip of whatever is hovered (or null).
     */
    static List<class_2561> drawLoadout(class_332 g, HordeRunPayload.Loadout loadout,
                                        float canvasW, float y, float mx, float my) {
        // Slot order is moves, then vitamins, then passives; `moves` and `held` mark where each
        // later group starts so the loop can add a gap there.
        List<HordeRunPayload.Slot> all = new ArrayList<>(loadout.moves());
        all.addAll(loadout.vitamins()); // vitamins follow the moves
        int moves = loadout.moves().size(), held = all.size();
        all.addAll(loadout.passives());
        // Each non-empty later group adds a 10-unit gap before it.
        int groups = (loadout.vitamins().isEmpty() ? 0 : 1)
                + (loadout.passives().isEmpty() ? 0 : 1);
        // Shrink-to-fit: the whole row scales as one unit to stay inside the canvas margins
        float size = 20, gap = 3;
        // Example: 4 moves, 1 vitamin and 2 passives give 7·23 − 3 + 2·10 = 178 units; on a
        // 200-wide canvas `fit` is 160/178 ≈ 0.9, while on a 900-wide canvas it stays 1 because
        // the factor never grows past 1.
        float total = all.size() * (size + gap) - gap + groups * 10;
        float fit = Math.min(1, (canvasW - 40) / Math.max(1, total));
        size *= fit;
        gap *= fit;
        total *= fit;
        // The row is centered with the already scaled total, so group gaps are scaled by `fit` in
        // the loop as well.
        float x = (canvasW - total) / 2;
        List<class_2561> tooltip = null;
        for (int i = 0; i < all.size(); i++) {
            if (i == moves && !loadout.vitamins().isEmpty()) x += 10 * fit;
            if (i == held && !loadout.passives().isEmpty()) x += 10 * fit;
            HordeRunPayload.Slot slot = all.get(i);
            // The hover box extends half a gap on each side, so the pointer always hits a slot
            // between two icons.
            boolean hover = inside(mx, my, x - gap / 2, y, size + gap, size);
            if (hover) tooltip = heldTooltip(slot, loadout);
            // the hovered slot gets the cyan frame
            itemSlot(g, x, y, size, size, hover ? CYAN : WHITE);
            upgradeIcon(g, slot.id(), x + 2 * fit, y + 2 * fit, 16 * fit);
            // Level corner: charms carry none; evolved pieces show a star
            HordeCatalog.Upgrade upgrade = HordeCatalog.get(slot.id());
            // A level corner is drawn for levels above 0 unless the catalog marks the piece as a
            // charm; unknown ids still get a plain number.
            if (slot.level() > 0 && (upgrade == null || !upgrade.charm())) {
                boolean evolved = upgrade != null && upgrade.evolved();
                class_2561 tier = class_2561.method_43470(evolved ? star(slot.level())
                        : Integer.toString(slot.level()));
                g.method_51448().method_22903();
                // The z offset of 200 lifts the level text over the item icon drawn just before.
                g.method_51448().method_46416(0, 0, 200);
                outlined(g, tier, x + size - font().method_27525(tier) * 0.7f - 1, y + size - 7,
                        0.7f, evolved ? GOLD : WHITE);
                g.method_51448().method_22909();
            }
            x += size + gap;
        }
        List<String> combos = loadout.combos();
        if (!combos.isEmpty()) {
            class_5250 line = t("combos").method_27661();
            for (int i = 0; i < combos.size(); i++) {
                HordeCatalog.Combo combo = HordeCatalog.combo(combos.get(i));
                // Unknown combo ids are skipped, yet the separator is chosen by index, so a
                // skipped first entry makes the next one start with " · ".
                if (combo != null) line.method_10852(class_2561.method_43470(i == 0 ? " " : " · "))
                        .method_10852(HordeClientState.comboName(combo).method_27661().method_54663(combo.color()));
            }
            float lineY = y + size + 6;
            // The hover width is the text width at 0.9 scale capped at the available width,
            // matching how `center` clamps the same line.
            float lineW = Math.min(canvasW - 40, font().method_27525(line) * 0.9f);
            center(g, line, 20, lineY, canvasW - 40, 0.9f, LABEL);
            // Hovering the combo line lists every held combo
            if (inside(mx, my, (canvasW - lineW) / 2, lineY - 1, lineW, 10))
                tooltip = combosTooltip(loadout);
        }
        return tooltip;
    }

    /** One held piece's tooltip: name, level and kind, description, strengths, and its combos. */
    static List<class_2561> heldTooltip(HordeRunPayload.Slot slot, HordeRunPayload.Loadout loadout) {
        HordeCatalog.Upgrade upgrade = HordeCatalog.get(slot.id());
        // A piece missing from the catalog shows only its name, as text or translated key, with no
        // detail lines.
        if (upgrade == null) return List.of(upgradeName(slot.id()));
        List<class_2561> lines = new ArrayList<>();
        lines.add(upgradeName(slot.id()).method_27661().method_54663(upgrade.color()));
        class_5250 kind = class_2561.method_43473();
        // The level line reads level, separator, kind, and the whole line is then recolored gray;
        // evolved pieces show the star form of the level.
        if (!upgrade.charm()) // charms have no level to show
            kind.method_10852(t("tutor.level", upgrade.evolved()
                    ? star(slot.level()) : slot.level())).method_27693(" · ");
        kind.method_10852(upgradeKind(upgrade)).method_54663(0xAAAAAA);
        lines.add(kind);
        lines.add(class_2561.method_43471(upgrade.descKey()));
        // What the piece is strong against
        class_2561 strong = upgrade.move() ? HordeHubPage.strongAgainst(upgrade) : null;
        if (strong != null) lines.add(strong);
        // Active combos this piece takes part in
        if (loadout != null) for (String id : loadout.combos()) {
            HordeCatalog.Combo combo = HordeCatalog.combo(id);
            // Only combos that pass `partOf` for this piece's level are listed, each with the rows
            // from `comboLines`.
            if (combo != null && partOf(combo, upgrade, slot.level()))
                comboLines(lines, combo, slot.id(), loadout);
        }
        return lines;
    }

    /** Whether an active combo involves THIS piece (mastery ones only once it is mastered). */
    private static boolean partOf(HordeCatalog.Combo combo, HordeCatalog.Upgrade upgrade, int level) {
        // A direct member always counts; otherwise a signature combo counts when it is this
        // piece's signature, and a mastery combo counts for a move of the same type once
        // `mastered(level)` holds.
        if (combo.members().contains(upgrade.id())) return true;
        if (combo.signature()) return combo.equals(HordeCatalog.signature(upgrade.id()));
        return combo.mastery() && upgrade.move() && upgrade.type().equals(combo.type())
                && upgrade.mastered(level);
    }

    /** Each held combo's rows, lines carrying their own colors. */
    private static List<class_2561> combosTooltip(HordeRunPayload.Loadout loadout) {
        List<class_2561> lines = new ArrayList<>();
        for (String id : loadout.combos()) {
            HordeCatalog.Combo combo = HordeCatalog.combo(id);
            if (combo == null) continue;
            // Signature combos show one line, name then unlocks-with its first member; others get
            // name and effect via `comboLines`.
            if (combo.signature()) {
                lines.add(class_2561.method_43473()
                        .method_10852(HordeClientState.comboName(combo).method_27661().method_54663(combo.color()))
                        .method_27693(" · ").method_10852(comboWith(combo.members().getFirst())));
            } else comboLines(lines, combo, "", loadout);
        }
        return lines;
    }

    /** The unlocks-with line, the piece name in white. */
    private static class_2561 comboWith(String piece) {
        // The piece name is white inside a gold line, the same color as the `GOLD` constant.
        return t("card.combo_with", upgradeName(piece).method_27661().method_54663(0xFFFFFF))
                .method_27661().method_54663(0xFFB64E);
    }

    /**
     * Tooltip rows of one combo: name and effect, or for signature combos the unlocks-with
     * line per matching move and the evolution still ahead of it.
     */
    private static void comboLines(List<class_2561> lines, HordeCatalog.Combo combo,
                                   String held, HordeRunPayload.Loadout loadout) {
        // Regular combos get two lines, name in the combo color and effect in gray, and return
        // before the signature logic.
        if (!combo.signature()) {
            lines.add(HordeClientState.comboName(combo).method_27661().method_54663(combo.color()));
            lines.add(comboEffect(combo).method_27661().method_54663(0xAAAAAA));
            return;
        }
        String object = combo.members().getFirst();
        for (HordeRunPayload.Slot slot : loadout.moves()) {
            if (!combo.equals(HordeCatalog.signature(slot.id()))) continue;
            // When the hovered piece is the combo's object, the line names the matching move
            // instead, so it always points at the other half of the pair.
            lines.add(comboWith(object.equals(held) ? slot.id() : object));
            HordeCatalog.Upgrade move = HordeCatalog.get(slot.id());
            if (move.evolved()) continue; // already evolved: no next step
            // A move still able to evolve shows "now" when `readyToEvolve` holds at its level,
            // else the fixed level 12.
            class_2561 when = move.readyToEvolve(slot.level())
                    ? t("card.combo_now")
                    : t("card.combo_at", 12);
            lines.add(class_2561.method_43470("→ ").method_10852(upgradeName(move.evolution()))
                    .method_27693(" · ").method_10852(when).method_54663(0xFFB64E));
        }
    }

    /** Word-wrapped tooltip, between 80 and 220 wide. */
    static void wrappedTooltip(class_332 g, List<class_2561> lines, int mouseX, int mouseY) {
        // The wrap width is the screen width minus 24, kept between 80 and 220: a 200-wide screen
        // gives 176, a 1000-wide one gives 220, a 90-wide one gives 80.
        int width = Math.max(80, Math.min(220, g.method_51421() - 24));
        List<class_5481> wrapped = new ArrayList<>();
        for (class_2561 line : lines) wrapped.addAll(font().method_1728(line, width));
        g.method_51447(font(), wrapped, mouseX, mouseY);
    }

    /**
     * Localized species name for any Horde/Pokédex surface — never a raw registry id.
     * Null or blank ids show a dash.
     */
    static class_2561 species(String species) {
        // A null id is parsed as empty text; when the text does not parse, the raw string is used
        // as the key part.
        class_2960 id = class_2960.method_12829(species == null ? "" : species);
        String path = id == null ? species : id.method_12832();
        // Null or blank names show a dash; others build `cobblemon.species.<path>.name`, so ids
        // with and without a namespace reach the same key.
        return path == null || path.isBlank() ? class_2561.method_43470("—")
                : class_2561.method_43471("cobblemon.species." + path + ".name");
    }

    /**
     * The species to draw for a look: the shown form when that species exists,
     * otherwise the base species.
     */
    static String drawnSpecies(String species, List<String> aspects) {
        // When the look does not change the species, the input is returned unchanged without a
        // registry lookup.
        String shown = HordeLook.shown(species, aspects);
        if (shown.equals(species)) return species;
        class_2960 id = class_2960.method_12829(shown);
        // A shown form that does not parse or has no registered species falls back to the base
        // species, so the renderer always gets a known species.
        return id != null && PokemonSpecies.getByIdentifier(id) != null ? shown : species;
    }

    /** MM:SS from ticks (the run clock's one formatter). */
    static String time(long ticks) {
        // Twenty ticks per second, negatives clamped to zero: 1830 ticks give 91 s, "01:31".
        // Minutes are not wrapped into hours, so 72000 ticks give "60:00".
        long seconds = Math.max(0, ticks) / 20;
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shorthand into the screen's lang namespace. */
    static class_2561 t(String key, Object... args) {
        // Every key is prefixed with `screen.ralrovio.horde.`, and the arguments are passed as
        // translation arguments.
        return class_2561.method_43469("screen.ralrovio.horde." + key, args);
    }

    // REWARD PREVIEW STRIP

    /** The preview's reward stack through the shared reward-stack mapping. */
    static class_1799 previewStack(RankedMenuState.Preview preview) {
        // Builds the stack from the preview's kind, item and custom model data; an empty result is
        // replaced by a fixed fallback item so the tile is never blank.
        class_1799 stack = VisualRewardStacks.create(
                preview.kind(), preview.item(), preview.customModelData());
        return stack.method_7960() ? new class_1799(class_1802.field_8077) : stack;
    }

    /** Icon path for a currency name (case-insensitive), empty when it has none. */
    static String currencyIcon(String currency) {
        // Lower-cases with the root locale so matching does not depend on the player's language;
        // singular and plural names map to the same icon.
        String name = currency.toLowerCase(Locale.ROOT);
        return switch (name) {
            case "cobbledollar", "cobbledollars" -> "ranked/icons/cobbledollar_icon.png";
            case "lune", "lunes" -> "ranked/icons/moon_icon.png";
            default -> "";
        };
    }

    /**
     * One reward tile: 16px art or item, with a compact count drawn in the bottom-right
     * corner when above 1. Coordinates are canvas units.
     */
    static void preview(class_332 g, RankedMenuState.Preview preview, float x, float y) {
        // Currency previews draw currency art, other previews draw their stack. The exact,
        // case-sensitive "stardust" check comes first and uses the 32x32 upgrade-icon art.
        if (!preview.currency().isEmpty()) {
            String icon = currencyIcon(preview.currency());
            if ("stardust".equals(preview.currency())) {
                sprite(g, iconTexture("stardust"), x, y, 16, 16, 0, 0, 32, 32, 32, 32, 0xFFFFFFFF);
            } else if (!icon.isEmpty()) {
                // Listed currency icons are 12 units wide, inset 2 across and 1 down to sit inside
                // the 16-unit tile.
                art(g, icon, x + 2, y + 1, 12, 12);
            } else {
                // Currencies without art fall back to a plain item.
                item(g, new class_1799(class_1802.field_8397), x, y, 16);
            }
        } else item(g, previewStack(preview), x, y, 16);
        // A count of 1 or less draws no badge.
        if (preview.count() > 1) {
            String amount = TrainerRewardAmounts.compact(preview.count());
            // The badge text shrinks so it is at most 16 units wide: a 24-px string gets scale
            // 0.667.
            float scale = Math.min(1f, 16f / Math.max(1, font().method_1727(amount)));
            g.method_51448().method_22903();
            // The badge is anchored to the tile's bottom-right corner and lifted to z 200 so it
            // draws over the item.
            g.method_51448().method_46416(x + 16 - font().method_1727(amount) * scale,
                    y + 16 - font().field_2000 * scale, 200);
            int stroke = (int) Math.ceil(font().method_1727(amount) * scale) + 1;
            int bar = (int) Math.ceil(font().field_2000 * scale);
            // The dark backdrop is filled before the text scale is applied, so its size comes from
            // the scaled width plus 1 and reaches one unit past the text on each side.
            g.method_25294(-1, -1, stroke, bar, 0xCC20202D);
            g.method_51448().method_22905(scale, scale, 1);
            g.method_51433(font(), amount, 0, 0, 0xFFFFFFFF, false);
            g.method_51448().method_22909();
        }
    }

    /** The display name of a reward preview. */
    static class_2561 previewName(RankedMenuState.Preview preview) {
        // Priority: an explicit translation key wrapping the stack name, then a currency line with
        // the count, then the stack's own name.
        if (!preview.translationKey().isEmpty()) {
            return class_2561.method_43469(preview.translationKey(),
                    previewStack(preview).method_7964());
        }
        if (!preview.currency().isEmpty()) {
            // The currency name is looked up under `screen.ralrovio.ranked.reward.<currency>` in
            // lower case, falling back to the raw currency string.
            return t("currency", preview.count(), class_2561.method_48321(
                    "screen.ralrovio.ranked.reward." + preview.currency().toLowerCase(Locale.ROOT),
                    preview.currency()));
        }
        return previewStack(preview).method_7964();
    }

    /** A row of at most {@code max} previews starting at {@code x}, {@code step} apart. */
    static void previews(class_332 g, List<RankedMenuState.Preview> previews,
                         float x, float y, int max, float step) {
        // Draws no more than `max` previews and never more than the list holds, each `step` units
        // to the right of the last.
        for (int i = 0; i < Math.min(max, previews.size()); i++)
            preview(g, previews.get(i), x + i * step, y);
    }

    /**
     * Pixel width and height of a texture; the 0x0 form in `SIZES` means measure on first use.
     */
    private record Size(int w, int h) {}
}
