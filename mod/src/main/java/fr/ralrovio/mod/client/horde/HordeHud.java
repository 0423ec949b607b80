/*
 * Draws the in-run horde overlay each frame from the shared HordeClientState, keeping only a few
 * static caches of its own: the panel info, the map label, the health trail, the partner model and
 * the last panel width. render is the single entry point. It sets the canvas scale, which also
 * fixes the unit that snap and scaleOf round to, then draws the card, the run panel with the rows
 * under it, the bottom skill and object rows, and the short-lived overlays. Later pieces read
 * positions or widths that earlier ones produced, so the drawing order matters. start must be
 * called when a run begins so the panel info and the health trail belong to that run, and an
 * active evolution cinematic replaces everything else.
 */
package fr.ralrovio.mod.client.horde;

import com.cobblemon.mod.common.api.gui.GuiUtilsKt;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.horde.HordeCatalog;
import fr.ralrovio.mod.common.packet.server.HordeRunPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * The in-run interface: the partner card, the centered run panel, the skill and object rows,
 * toasts, announcements and the co-op roster. Everything is laid out on a scaled canvas and
 * snapped to its pixel grid when the scale is a whole number.
 */
final class HordeHud {
    /**
     * MARGIN is the gap kept from every screen edge. MINIMAP_RESERVE is the width panelCenter
     * keeps free at the top-right, so the run panel never slides into it.
     */
    private static final float MARGIN = 6f, MINIMAP_RESERVE = 104f;
    /** The partner portrait frame, top-left. */
    private static final float FRAME_X = MARGIN, FRAME_Y = MARGIN, FRAME_W = 38f, FRAME_H = 36f;
    /**
     * The card starts at x 42, just inside the portrait frame's right edge (FRAME_X + FRAME_W =
     * 44). Its right edge, CARD_X + CARD_W = 176, also ends the co-op rows and sets the run
     * panel's left limit.
     */
    private static final float CARD_X = 42f, CARD_Y = 8f, CARD_W = 134f, CARD_H = 32f;
    /**
     * The run panel's width is clamped between RUN_MIN_W and RUN_MAX_W. SEASON_H and BOSS_H are
     * the heights of the optional slabs stacked under it.
     */
    private static final float RUN_MIN_W = 200f, RUN_MAX_W = 300f, RUN_H = 36f, SEASON_H = 13f, BOSS_H = 21f;
    /**
     * SLOT is a move cell, GAP the spacing between cells and ITEM a vitamin cell. All are canvas
     * units, which the pose scale set in render turns into pixels.
     */
    private static final float SLOT = 26f, GAP = 2f, ITEM = 22f;
    /** The dedicated ultimate slot beside the move row. */
    private static final float ULT_W = 38f, ULT_H = 36f, ICON = 16f, ITEM_ICON = 14f, ULT_ICON = 24f;
    /**
     * Passive object cells are smaller than move cells, and at most OBJECTS_PER_ROW of them fit in
     * a row before objects stack upward.
     */
    private static final float OBJECT = 20f, OBJECT_ICON = 12f;
    private static final int OBJECTS_PER_ROW = 8;
    private static final float TOAST_H = 20f;
    private static final class_2960 DASH_ICON = class_2960.method_60655("cobblemon",
            "textures/item/feathers/swift_feather.png");

    private static final class_2960 SLAB = HordeGui.texture("pokepass/pokepass_slot_large.png");
    /**
     * Source size of the slab texture in pixels, passed with it to HordeGui.nine.
     */
    private static final int SLAB_W = 372, SLAB_H = 49;

    private static final class_2960 FRAME = HordeGui.texture("talents/category/talent_category_frame_all.png");
    private static final class_2960 FRAME_EMPTY = HordeGui.texture("talents/category/talent_category_frame.png");
    /**
     * Pixel size shared by both frame textures, passed to HordeGui.nine for either one.
     */
    private static final int FRAME_TW = 87, FRAME_TH = 80;
    private static final String KEY = "ranked_recompenses/tooltip_keyboard_small.png";
    private static final String SEPARATOR = "ranked_recompenses/ranked_infos_rank_separation.png";

    /** Slab insets. */
    private static final float INSET = 4f, INSET_BOTTOM = 5f;
    private static final int SLAB_ALPHA = 230;
    /**
     * OUTLINE is the one-unit border of a bar, TROUGH its empty interior, TROUGH_RIM the highlight
     * on the trough's top line, and TRAIL the light section showing health just lost.
     */
    private static final int OUTLINE = 0xFF2F2F2F, TROUGH = 0xFF676767, TROUGH_RIM = 0xFFC6C6C6,
            TRAIL = 0xFFF0E6DA;
    /**
     * Each fill is three RGB shades without alpha. barRects adds full alpha, paints index 2 as the
     * body, index 0 on the top line and index 1 on the second and bottom lines.
     */
    private static final int[] FILL_GREEN = {0xF2FFA7, 0xC5F665, 0x8CD72B};
    private static final int[] FILL_YELLOW = {0xFFF6BE, 0xFFE47A, 0xF2C230};
    private static final int[] FILL_RED = {0xFFC9C9, 0xFF8E8E, 0xE24848};
    private static final int[] FILL_CYAN = {0xDDFCFF, 0xA4F0F8, 0x4CCBDD};

    private static final int FRAME_GOLD = 0xFECB18;
    private static final int KEY_TEXT = 0xFF333333;
    private static final int BOSS_RED = 0xFFFF6666;
    private static final int SHADE = 0x151515;

    // Damage flash: a full-screen tint that fades out.
    private static int flashColor;
    /**
     * Set together by flash. render tints the screen while less than 450 ms have passed since
     * flashAt, so a new flash call restarts the fade with the new color.
     */
    private static long flashAt;

    /**
     * Only records the color and the time; the drawing happens in render, which compares the
     * current time with flashAt every frame.
     */
    static void flash(final int rgb) {
        flashColor = rgb;
        flashAt = System.currentTimeMillis();
    }

    /** Canvas pixels drawn per UI unit this frame. */
    private static float unit = 1f;

    // The run panel's info, only valid for the run it was received for; the start packet seeds it.
    private static int infoRun = -1;
    /**
     * Never null: start replaces a missing hud with HudInfo.NONE, and render also uses NONE
     * whenever state.runId differs from infoRun, so info left from an earlier run is never shown.
     */
    private static HordeRunPayload.HudInfo info = HordeRunPayload.HudInfo.NONE;
    // The map label, resolved once per run, falling back to the generic name.
    private static int mapRun = -1;
    /**
     * Suffix of the map's translation key; it stays null until HordeScenery reports a map for the
     * current run.
     */
    private static String map;
    // Health easing: the trail lags the bar on hits and is snapped up on heals.
    private static float trailFrom = -1f, trailHp = -1f;
    /**
     * trailHp is the last health seen, trailFrom the level the trail eases down from, and trailAt
     * the time of the last drop. A value of -1 means unseeded, and health seeds both on its next
     * call.
     */
    private static long trailAt;

    /**
     * Resetting the trail to -1 makes the first health call of the new run seed it at the current
     * hp, so the bar doesn't animate a drop carried over from the previous run.
     */
    static void start(final int runId, final HordeRunPayload.Start start) {
        infoRun = runId;
        info = start.hud() == null ? HordeRunPayload.HudInfo.NONE : start.hud();
        trailHp = trailFrom = -1f;
    }

    /**
     * Returns without drawing while there is no horde state, client.field_1724 is null or the
     * field_1842 option is set. canvasScale must run before any snap, scaleOf or text call,
     * because it sets unit. runPanel must run before boss and raid, which reuse lastPanelW. skills
     * must run before objects, which stop at its right edge, and objects before toasts, which
     * stack above its top row.
     */
    static void render(final class_332 graphics, final class_9779 counter) {
        final HordeClientState state = HordeClientState.current();
        final class_310 client = class_310.method_1551();
        if (state == null || client.field_1724 == null || client.field_1690.field_1842) return;
        final int sw = graphics.method_51421(), sh = graphics.method_51443();
        final long now = System.currentTimeMillis();
        final HordeEvolution evolution = HordeEvolution.of(state);
        // The evolution cinematic replaces the whole interface for its duration.
        if (evolution != null) {
            evolution(graphics, client, evolution, sw, sh);
            return;
        }
        // The vignette is drawn before the scale push, in raw screen pixels, so it always reaches
        // the screen edges.
        hurt(graphics, state, sw, sh, now);
        // Everything below is laid out on the scaled canvas.
        final float scale = canvasScale(client);
        // The negated comparison also skips the scaled interface for a NaN scale, not only for
        // zero or a negative scale.
        if (!(scale > 0f)) return;
        // w and h are the screen size in canvas units: a 1920-pixel-wide screen at scale 4 gives w
        // = 480.
        final float w = sw / scale, h = sh / scale;
        // The chat box covers the bottom edge: lift the bottom rows above it.
        final float bottom = h - (client.field_1755 instanceof class_408
                ? (float) Math.ceil(16f / scale) : 0f);
        // The panel data is only used for its own run.
        final HordeRunPayload.HudInfo hud = state.runId == infoRun ? info : HordeRunPayload.HudInfo.NONE;
        // Pushed here and popped in finally, so an exception in any panel never leaves the pose
        // scaled for the rest of the frame.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22905(scale, scale, 1f);
        try {
            card(graphics, state, now, counter.method_60636());
            // told is the running bottom edge of the top stack. runPanel returns where the next
            // row may start, and boss and raid return their input unchanged when they draw
            // nothing.
            float told = runPanel(graphics, state, hud, w, now);
            // Boss health sits first under the run panel.
            told = boss(graphics, state, w, told);
            told = raid(graphics, state, w, told, now);
            // Announcements start six units under wherever the top stack ends.
            announcements(graphics, state, w, told + 6f, now);
            // Bottom-center: the skills, with the objects right-aligned beside them. While the
            // level-up screen or the shop's loadout view is open, it owns the bottom rows.
            final boolean ownRow = client.field_1755 instanceof HordeLevelUpScreen
                    || client.field_1755 instanceof HordeShopScreen shop && shop.showsLoadout();
            // With ownRow, both the skills and the objects are skipped, and objectsTop is the
            // bottom margin line, so toasts still sit just above the bottom edge.
            final float skillsRight = ownRow ? w / 2 : skills(graphics, state, hud, w, bottom, now);
            final float objectsTop = ownRow ? bottom - MARGIN
                    : objects(graphics, state, w, bottom, skillsRight, now);
            // Newest first, just above the topmost object row.
            toasts(graphics, state, w, objectsTop - 4f, now);
            // Drawn after the rows, so the countdown number lies on top of them.
            countdown(graphics, state, w, h);
            // The choose prompt shows only for a player who is choosing and not spectating, and
            // only while HordeLevelUpScreen is not the open screen.
            if (state.choosing() && !state.watching()
                    && !(client.field_1755 instanceof HordeLevelUpScreen))
                centerOutline(graphics, HordeGui.t("hud.choose"), w / 2, h * 0.62f, scaleOf(4f / 3f), 0xFFF4EC97);
            // The co-op roster and revive prompts.
            if (state.coop()) team(graphics, state, w, h, now);
            // Spectators see who they watch and how to switch or leave.
            if (state.watching() && !state.ended()) spectating(graphics, state, w, bottom);
        } finally {
            // Pops the scale pushed before the try, whatever happened inside it.
            graphics.method_51448().method_22909();
        }
        // Damage flash: a short full-screen tint fading out over 450 ms.
        if (now - flashAt < 450) {
            // Linear fade from alpha 150 to 0: 225 ms after the flash, alpha = 150 × 0.5 = 75.
            // Only the RGB part of flashColor is kept.
            final int alpha = (int) (150 * (1 - (now - flashAt) / 450f));
            graphics.method_51739(class_1921.method_51785(), 0, 0, sw, sh, (alpha << 24) | (flashColor & 0xFFFFFF));
        }
    }

    /**
     * The bars and the white flash are drawn in screen pixels. Only the captions use the scaled
     * canvas, and they appear only while the bars have some height.
     */
    private static void evolution(final class_332 graphics, final class_310 client,
                                  final HordeEvolution evolution, final int sw, final int sh) {
        final float t = evolution.time(), bars = evolution.bars();
        // The bar height scales with evolution.bars(): at 1 each bar covers 12% of the screen
        // height, for example round(1080 × 0.12) = 130 pixels.
        final int bar = Math.round(sh * 0.12f * bars);
        if (bar > 0) {
            // Full-width cinematic bars.
            graphics.method_25294(0, 0, sw, bar, 0xFF000000);
            graphics.method_25294(0, sh - bar, sw, sh, 0xFF000000);
        }
        final float scale = canvasScale(client);
        if (scale > 0f && bar > 0) {
            // barH converts the bar height back to canvas units so the captions can be centered
            // inside the bars.
            final float w = sw / scale, h = sh / scale, barH = bar / scale;
            graphics.method_51448().method_22903();
            graphics.method_51448().method_22905(scale, scale, 1f);
            try {
                // The starting line, then, at the same position, the result once it lands.
                final class_2561 line;
                final float alpha;
                // Before 4.5 s the start line shows: it fades in between 0.25 s and 0.55 s and out
                // between 4.25 s and 4.5 s. After a 0.15 s gap the result line fades in, from 4.65
                // s to 4.9 s, in the same place.
                if (t < 4.5f) {
                    line = HordeGui.t(evolution.mega ? "evolution.mega_start" : "evolution.start",
                            HordeGui.species(evolution.from));
                    alpha = HordeEvolution.smooth(0.25f, 0.55f, t) * (1f - HordeEvolution.smooth(4.25f, 4.5f, t));
                } else {
                    line = HordeGui.t(evolution.mega ? "evolution.mega_done" : "evolution.done",
                            HordeGui.species(evolution.from), HordeGui.species(evolution.to));
                    alpha = HordeEvolution.smooth(4.65f, 4.9f, t);
                }
                // The caption keeps 20 units free on each side and shrinks below 5/3 scale when
                // the localized line is too long.
                float tscale = fitScale(line, w - 40f, scaleOf(5f / 3f));
                // The y value centers a 9-unit line inside the bottom bar. The alpha is also
                // multiplied by bars, so the caption fades together with the bars.
                drawFaded(graphics, line, w / 2 - width(line, tscale) / 2,
                        h - barH / 2 - 4.5f * tscale, tscale, 0xFFFFFF, alpha * bars);
                // The skip hint, only once skipping is allowed.
                if (evolution.canSkip()) {
                    // The key name is read from field_1903 every frame, so the hint follows the
                    // current binding.
                    final class_2561 skip = HordeGui.t("evolution.skip",
                            client.field_1690.field_1903.method_16007());
                    final float sscale = scaleOf(1f);
                    // Right-aligned six units from the edge and centered vertically in the top
                    // bar.
                    drawFaded(graphics, skip, w - 6f - width(skip, sscale), barH / 2 - 4.5f * sscale, sscale,
                            0xAAAAAA, HordeEvolution.smooth(0.5f, 0.9f, t) * bars);
                }
            } finally {
                graphics.method_51448().method_22909();
            }
        }
        // A white flash over the whole screen.
        final int flash = evolution.screenFlash();
        // A flash alpha of 2 or less is not drawn.
        if (flash > 2)
            graphics.method_51739(class_1921.method_51785(), 0, 0, sw, sh,
                    (flash << 24) | 0xFFFFFF);
    }

    /** Alpha-only fade of a shared outline label. */
    private static void drawFaded(final class_332 graphics, final class_2561 text, final float x, final float y,
                                  final float scale, final int color, final float alpha) {
        // alpha is clamped to 0..1 first, so out-of-range fades saturate. Below 8 of 255 the label
        // is skipped, rather than drawing four almost invisible shadows.
        final int a = Math.round(255 * class_3532.method_15363(alpha, 0f, 1f));
        if (a < 8) return;
        outline(graphics, text, x, y, scale, (a << 24) | (color & 0xFFFFFF));
    }

    /** Canvas factor this frame; also records the canvas pixels per unit. */
    private static float canvasScale(final class_310 client) {
        // unit keeps the raw canvas pixels per unit for snap and scaleOf. Dividing by
        // client.method_22683().method_4495() gives the factor render applies to the pose.
        final float px = HordeGui.canvasPixels(client);
        unit = px;
        return (float) (px / client.method_22683().method_4495());
    }

    /** True while every drawn unit maps to a whole number of canvas pixels. */
    private static boolean wholePixels() {
        // With a fractional unit such as 2.5, no grid lines up with every canvas pixel, so snap
        // and scaleOf leave values unchanged.
        return unit >= 1f && unit == Math.floor(unit);
    }

    /** One drawn unit, snapped to the canvas grid. */
    private static float snap(final float v) {
        // Rounds to the nearest canvas pixel: with unit = 2, 3.3 becomes round(6.6) / 2 = 3.5.
        return wholePixels() ? Math.round(v * unit) / unit : v;
    }

    /** Width of a label at the given scale. */
    private static float width(final class_2561 text, final float scale) {
        // The font width times the scale, so the result is in canvas units, like every other
        // layout value here.
        return HordeGui.font().method_27525(text) * scale;
    }

    /**
     * Only the position is snapped, not the scale. Returns the x just past the text so callers can
     * place labels one after another.
     */
    private static float text(final class_332 graphics, final class_2561 text, final float x, final float y,
                              final float scale, final int color) {
        HordeGui.label(graphics, text, snap(x), snap(y), scale, color);
        return x + width(text, scale);
    }

    private static void textRight(final class_332 graphics, final class_2561 text, final float right, final float y,
                                  final float scale, final int color) {
        // Aligns by the unsnapped width; text then snaps the resulting left edge.
        text(graphics, text, right - width(text, scale), y, scale, color);
    }

    /** Rounds a text scale to whole canvas pixels on grids of two or more pixels per unit. */
    private static float scaleOf(final float scale) {
        // Keeps font pixels whole. With unit 3, 4/3 becomes round(4) / 3 ≈ 1.333; with unit 2 it
        // becomes round(2.667) / 2 = 1.5. The result is never below two canvas pixels per font
        // unit.
        return wholePixels() && unit >= 2 ? Math.max(2, Math.round(scale * unit)) / unit : scale;
    }

    /** The shared four-direction dark shadow: HUD text stays readable over the world. */
    private static void outline(final class_332 graphics, final class_2561 text, final float x, final float y,
                                final float scale, final int color) {
        // The shadow offset is one unit, or the text scale when that is smaller, so small text
        // never gets a shadow wider than one of its own pixels.
        final float left = snap(x), top = snap(y), o = Math.min(scale, 1f);
        // The shadow takes the main color's alpha, so fading labels fade their shadow as well.
        final int shade = (color & 0xFF000000) | 0x1A1A1A;
        // All five draws share one method_51741 block, the same wrapper bar uses for its
        // rectangles.
        graphics.method_51741(() -> {
            HordeGui.label(graphics, text, left - o, top, scale, shade);
            HordeGui.label(graphics, text, left + o, top, scale, shade);
            HordeGui.label(graphics, text, left, top - o, scale, shade);
            HordeGui.label(graphics, text, left, top + o, scale, shade);
            HordeGui.label(graphics, text, left, top, scale, color);
        });
    }

    private static void centerOutline(final class_332 graphics, final class_2561 text, final float cx,
                                      final float y, final float scale, final int color) {
        // Centered on the unsnapped width; outline snaps the final left edge.
        outline(graphics, text, cx - width(text, scale) / 2, y, scale, color);
    }

    /** Shrinks the scale for long localized labels instead of letting them overlap neighbors. */
    private static float fitScale(final class_2561 text, final float room, final float scale) {
        // Returns the smaller of the requested scale and the room divided by the unscaled width: a
        // 50-unit label in 40 units of room gets 0.8. The max with 1 keeps an empty label from
        // dividing by zero.
        return Math.min(scale, room / Math.max(1, HordeGui.font().method_27525(text)));
    }

    /** A filled rectangle at fractional coordinates: a unit fill scaled into place. */
    private static void rect(final class_332 graphics, final float x, final float y, final float w, final float h,
                             final int argb) {
        // Empty or negative sizes and fully transparent colors draw nothing, so callers can pass
        // computed sizes without checking them first.
        if (w <= 0 || h <= 0 || (argb >>> 24) == 0) return;
        final class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // Translating, then scaling a 1×1 fill, lets the rectangle keep a fractional position and
        // size, which the whole-number fill call alone cannot take.
        pose.method_46416(x, y, 0f);
        pose.method_22905(w, h, 1f);
        graphics.method_25294(0, 0, 1, 1, argb);
        pose.method_22909();
    }

    /** The shared nine-sliced panel backdrop. */
    private static void slab(final class_332 graphics, final float x, final float y, final float w, final float h) {
        // The slab tint has an alpha of 0xE6, so slabs are drawn slightly see-through.
        HordeGui.nine(graphics, SLAB, x, y, w, h, SLAB_W, SLAB_H, 4, 0.25f, 0xE6FFFFFF);
    }

    /** A slot frame; empty slots use the plain, dimmed frame. */
    private static void frame(final class_332 graphics, final float x, final float y, final float w, final float h,
                              final boolean empty) {
        // Empty slots also get alpha 0x90, dimming them next to filled frames.
        HordeGui.nine(graphics, empty ? FRAME_EMPTY : FRAME, x, y, w, h, FRAME_TW, FRAME_TH, 20, 0.25f,
                empty ? 0x90FFFFFF : 0xFFFFFFFF);
    }

    /**
     * A flat resource bar: outline, trough and a fill on a three-shade vertical ramp. A trail
     * beyond the fill paints a light section between the fill and the trail point.
     */
    private static void bar(final class_332 graphics, final float x, final float y, final float w, final float h,
                            final float frac, final int[] fill, final float trailFrac) {
        // Fill lengths in barRects pass through snap, so the fill's edge lands on a canvas pixel.
        graphics.method_51741(() -> barRects(graphics, x, y, w, h, frac, fill, trailFrac));
    }

    /** The bar's rectangles, drawn inside `bar`'s layer. */
    private static void barRects(final class_332 graphics, final float x, final float y, final float w,
                                 final float h, final float frac, final int[] fill, final float trailFrac) {
        rect(graphics, x, y, w, h, OUTLINE);
        rect(graphics, x + 1, y + 1, w - 2, h - 2, TROUGH);
        rect(graphics, x + 1, y + 1, w - 2, 1, TROUGH_RIM);
        // inner and ih are the interior inside the one-unit outline. frac is clamped, so values
        // above 1 or below 0 still draw inside the trough.
        final float inner = w - 2, ih = h - 2, f = class_3532.method_15363(frac, 0f, 1f);
        // Any non-empty fill shows at least one unit.
        final float filled = f <= 0f ? 0f : Math.max(1f, snap(inner * f));
        // The trail is painted from the fill's edge to the trail point, and only when the trail is
        // ahead of the fill. The fill is then drawn from the left.
        if (trailFrac > f)
            rect(graphics, x + 1 + filled, y + 1, snap(inner * Math.min(1f, trailFrac)) - filled, ih, TRAIL);
        if (filled <= 0f) return;
        // The middle shades only where the bar is tall enough to show them.
        rect(graphics, x + 1, y + 1, filled, ih, 0xFF000000 | fill[2]);
        rect(graphics, x + 1, y + 1, filled, 1, 0xFF000000 | fill[0]);
        // A 2-unit interior gets only the base and the top line, a 3-unit one adds the bottom
        // line, and four or more also get the second line.
        if (ih >= 4) rect(graphics, x + 1, y + 2, filled, 1, 0xFF000000 | fill[1]);
        if (ih >= 3) rect(graphics, x + 1, y + h - 2, filled, 1, 0xFF000000 | fill[1]);
    }

    /** A key glyph centered on `cx`, at most 45 units wide; returns the width used. */
    private static float key(final class_332 graphics, final class_2561 key, final float cx, final float y) {
        // The default cap used by the ultimate slot's key hint.
        return key(graphics, key, cx, y, 45f);
    }

    /** `key` with a custom maximum width; the key name scales down to fit. */
    private static float key(final class_332 graphics, final class_2561 key, final float cx, final float y,
                             final float maxWidth) {
        // The key name may use up to maxWidth minus 5 units, which leaves the cap's padding.
        final float scale = fitScale(key, maxWidth - 5f, 1f);
        // The cap is the text width plus five, rounded, with a 12-unit minimum: a 20-unit name
        // gives a 25-unit key.
        final float kw = Math.max(12f, Math.round(width(key, scale) + 5f));
        // Rounded so the key art sits on whole units; the name is centered inside the cap and
        // nudged right by half its scale.
        final float kx = Math.round(cx - kw / 2);
        HordeGui.art(graphics, KEY, kx, y, kw, 9f, 0xFFBFBFBF);
        text(graphics, key, kx + (kw - width(key, scale)) / 2 + scale / 2, y + 1f, scale, KEY_TEXT);
        return kw;
    }

    /**
     * Co-op rows start at y 56 under the card, and each takes MATE_H plus MATE_GAP, so row n
     * starts at 56 + 23n.
     */
    private static final float MATE_H = 20f, MATE_GAP = 3f, MATE_TOP = 56f;
    /**
     * The spectator panel's top sits this many units above the bottom edge.
     */
    private static final float SPECTATE_RISE = 100f;

    /** The co-op rows under the card, the revive prompt on a downed mate and the self-down callout. */
    private static void team(final class_332 graphics, final HordeClientState state, final float w, final float h,
                             final long now) {
        // Rows run from the screen margin to the card's right edge, x 6 to x 176.
        final float x = MARGIN, right = CARD_X + CARD_W;
        float y = MATE_TOP;
        for (final HordeClientState.Mate mate : state.mates()) {
            slab(graphics, x, y, right - x, MATE_H);
            final float tx = x + 5f, inner = right - 5f;
            // Flips every 400 ms; it alternates the color of a down mate's status.
            final boolean blink = now / 400 % 2 == 0;
            // The status is chosen by priority: away, then out, then down, which shows its seconds
            // left as downTicks / 20 (95 ticks shows 4), and otherwise the level.
            final class_2561 side = mate.away() ? HordeGui.t("hud.coop.away")
                    : mate.out() ? HordeGui.t("hud.coop.out")
                    : mate.down() ? HordeGui.t("hud.coop.down", Math.max(0, mate.downTicks / 20))
                    : HordeGui.t("hud.coop.level", mate.level);
            // Every status is gray except down, which alternates between two reds.
            final int sideColor = mate.out() ? 0xFF8A8A8A : mate.down() ? blink ? 0xFFEB6262 : 0xFFFF9090
                    : 0xFF8A8A8A;
            final float sideX = inner - width(side, 1f);
            final class_2561 name = class_2561.method_43470(mate.name);
            // The name shrinks to fit between the row start and the status, keeping an 8-unit gap.
            text(graphics, name, tx, y + 4f, fitScale(name, sideX - 8f - tx, 1f),
                    mate.out() ? 0xFF8A8A8A : 0xFF000000 | mate.color());
            text(graphics, side, sideX, y + 4f, 1f, sideColor);
            // An out mate gets an empty red bar and a down mate its revive progress in green.
            // Anyone else gets health, green above half, yellow above a quarter and red below
            // that.
            if (mate.out()) {
                bar(graphics, tx, y + 14f, inner - tx, 3f, 0f, FILL_RED, 0f);
            } else if (mate.down()) {
                bar(graphics, tx, y + 14f, inner - tx, 3f, mate.revive, FILL_GREEN, 0f);
            } else {
                // maxHp is floored at 1, so a zero maximum never divides by zero; bar clamps
                // anything above 1.
                final float frac = mate.hp / Math.max(1f, mate.maxHp);
                bar(graphics, tx, y + 14f, inner - tx, 3f, frac,
                        frac > 0.5f ? FILL_GREEN : frac > 0.25f ? FILL_YELLOW : FILL_RED, 0f);
            }
            y += MATE_H + MATE_GAP;
        }
        // HordeClient chooses the mate to prompt for; a null result shows no prompt.
        final HordeClientState.Mate target = HordeClient.reviveTarget(state);
        if (target != null) {
            final float py = h * 0.6f;
            // Progress above 0.005 counts as started and switches to the percentage prompt, so
            // 0.426 shows 43.
            final boolean reviving = target.revive > 0.005f;
            final class_2561 prompt = reviving
                    ? HordeGui.t("hud.coop.reviving", target.name, Math.round(target.revive * 100f))
                    : HordeGui.t("hud.coop.revive", target.name);
            centerOutline(graphics, prompt, w / 2, py + 1f, scaleOf(1f), reviving ? 0xFF8AD22A : 0xFFFFFFFF);
            bar(graphics, w / 2 - 50f, py + 13f, 100f, 5f, target.revive, FILL_GREEN, 0f);
        }
        // Spectators skip the personal down and out callouts below.
        if (state.watching()) return;
        if (state.down()) {
            centerOutline(graphics, HordeGui.t("hud.coop.self_down"), w / 2, h * 0.36f, scaleOf(2f), 0xFFEB6262);
            // Shows the revive percentage once someone is reviving this player, and otherwise the
            // seconds left while down.
            final class_2561 hint = state.reviveProgress > 0f
                    ? HordeGui.t("hud.coop.self_reviving", Math.round(state.reviveProgress * 100f))
                    : HordeGui.t("hud.coop.self_down_hint", Math.max(0, state.downTicks / 20));
            centerOutline(graphics, hint, w / 2, h * 0.36f + 20f, scaleOf(1f),
                    state.reviveProgress > 0f ? 0xFF8AD22A : 0xFFFFFFFF);
            bar(graphics, w / 2 - 70f, h * 0.36f + 32f, 140f, 6f, state.reviveProgress, FILL_GREEN, 0f);
        } else if (state.out() && !state.ended()) {
            // The out callout shows only while the run has not ended.
            centerOutline(graphics, HordeGui.t("hud.coop.self_out"), w / 2, h * 0.3f, scaleOf(4f / 3f), 0xFF8A8A8A);
        }
    }

    /** The spectator caption: who is watched, plus the switch and leave hints when available. */
    private static void spectating(final class_332 graphics, final HordeClientState state, final float w,
                                   final float bottom) {
        final class_2561 name = HordeGui.t("hud.spectate.watching",
                class_2561.method_43470(state.watchedName).method_54663(state.selfColor() & 0xFFFFFF));
        final class_2561 leave = state.watchingAsAdmin ? HordeGui.t("hud.spectate.leave") : null;
        final class_2561 change = state.canSwitchWatched() ? HordeGui.t("hud.spectate.switch") : null;
        // The panel is as wide as its widest line, plus 8 units of padding on each side.
        float inner = width(name, 1f);
        if (leave != null) inner = Math.max(inner, width(leave, 1f));
        if (change != null) inner = Math.max(inner, width(change, 1f));
        final int lines = 1 + (leave != null ? 1 : 0) + (change != null ? 1 : 0);
        // Each line takes 11 units, plus 7 of padding: three lines give a 40-unit panel.
        final float panelW = inner + 16f, panelH = 7 + lines * 11;
        final float x = Math.round(w / 2 - panelW / 2), y = bottom - SPECTATE_RISE;
        slab(graphics, x, y, panelW, panelH);
        // Lines are drawn in the order name, switch, leave, all from the same left edge so they
        // line up.
        float ty = y + 5f;
        text(graphics, name, w / 2 - inner / 2, ty, 1f, 0xFFFFFFFF);
        ty += 11f;
        if (change != null) {
            text(graphics, change, w / 2 - inner / 2, ty, 1f, 0xFF8A8A8A);
            ty += 11f;
        }
        if (leave != null) text(graphics, leave, w / 2 - inner / 2, ty, 1f, 0xFF8A8A8A);
    }

    // ---- The character card (top-left) ------------------------------------------------------

    /** The card: health, species name and XP bar, the portrait, level, purse, mega timer and familiars. */
    private static void card(final class_332 graphics, final HordeClientState state, final long now,
                             final float frameTicks) {
        // A null loadout leaves the partner null and shows a dash instead of the species name.
        final HordeRunPayload.Loadout loadout = state.loadout;
        final Partner p = loadout == null ? null : partner(loadout.partnerSpecies(), loadout.partnerAspects());
        // hit falls from 1 to 0 over the 300 ms after state.hurtAt. It drives both the shake and
        // the portrait's red overlay.
        final float hit = class_3532.method_15363(1f - (now - state.hurtAt) / 300f, 0f, 1f);
        // The card shakes briefly when the player is hit.
        final float shake = hit > 0f ? Math.round((float) Math.sin(now / 14.0) * 2f * hit) : 0f;
        final class_4587 pose = graphics.method_51448();
        pose.method_22903();
        // The translation applies to every card part until the pop in finally, portrait and
        // familiars included.
        pose.method_46416(shake, 0f, 0f);
        try {
            slab(graphics, CARD_X, CARD_Y, CARD_W, CARD_H);
            final float x = CARD_X + 6f, right = CARD_X + CARD_W - 5f;
            // health draws first and returns where its numbers start, which limits the species
            // name beside them.
            final float numbers = health(graphics, state, x, right, now);
            final class_2561 name = loadout == null ? class_2561.method_43470("\u2014")
                    : HordeGui.species(loadout.partnerSpecies());
            // The name may run up to 10 units before the hp numbers, but always gets at least 24
            // units, even when the numbers are wide.
            text(graphics, name, x, 13f, fitScale(name, Math.max(24f, numbers - 10f - x), 1f), 0xFFFFFFFF);
            // xpNeeded is floored at 1, so a zero requirement clamps the bar to full or empty
            // instead of dividing by zero.
            final float frac = class_3532.method_15363((float) state.xp / Math.max(1, state.xpNeeded), 0f, 1f);
            // For 600 ms after a level-up, the XP bar alternates every 100 ms between plain white
            // and the real cyan fill.
            final boolean flashing = now - state.levelUpAt < 600 && (now - state.levelUpAt) / 100 % 2 == 0;
            bar(graphics, x, 33f, right - x, 4f, flashing ? 1f : frac,
                    flashing ? new int[]{0xFFFFFF, 0xFFFFFF, 0xFFFFFF} : FILL_CYAN, 0f);
            portrait(graphics, p, hit, frameTicks);
            level(graphics, state, now);
            // purse returns its right edge, and the mega timer starts two units past it on the
            // same row.
            mega(graphics, state, purse(graphics, state, now) + 2f, now);
            familiars(graphics, state, now);
        } finally {
            pose.method_22909();
        }
    }

    /** One small row per familiar under the card, flashing when it has just joined. */
    private static void familiars(final class_332 graphics, final HordeClientState state, final long now) {
        // Rows start at y 54, step down 13 units each and start at x 46.
        final List<HordeClientState.Familiar> list = state.ownFamiliars();
        float y = 54f;
        for (final HordeClientState.Familiar familiar : list) {
            final class_2561 name = HordeGui.species(familiar.species());
            final class_2561 bonus = HordeGuide.familiarBonus(familiar.bonus(), familiar.value());
            final float nameW = width(name, 0.85f);
            // Row width is the name, a 6-unit gap and the bonus, with 4 units of padding at each
            // end, rounded.
            final float rowW = Math.round(4f + nameW + 6f + width(bonus, 0.85f) + 4f);
            slab(graphics, 46f, y, rowW, 12f);
            // A joinedAt of 0 counts as infinitely old, so that row never flashes.
            final long age = familiar.joinedAt() == 0L ? Long.MAX_VALUE : now - familiar.joinedAt();
            // A new familiar's name flashes for 1.5 s, toggling every 150 ms.
            final boolean flash = age < 1500 && age / 150 % 2 == 0;
            text(graphics, name, 50f, y + 2.5f, 0.85f, flash ? 0xFFF4EC97 : 0xFFFFFFFF);
            text(graphics, bonus, 50f + nameW + 6f, y + 2.5f, 0.85f, 0xFF8AD22A);
            y += 13f;
        }
    }

    // The card's partner model, resolved from the server snapshot.
    private static final class Partner {
        /**
         * species and aspects are the cache key compared in partner(), exactly as received.
         */
        final String species;
        final List<String> aspects;
        /**
         * Handed to the portrait draw each frame; since it lives in the cached Partner, it
         * persists across frames.
         */
        final FloatingState state = new FloatingState();
        class_2960 model;
        float baseScale = 1f;
        ElementalType type;
        /**
         * Once set, the portrait shows only its backdrop for this partner until the species or the
         * aspects change.
         */
        boolean failed;

        Partner(final String species, final List<String> aspects) {
            this.species = species;
            // List.copyOf stores an unmodifiable list for the equality check in partner().
            this.aspects = List.copyOf(aspects);
        }
    }

    /**
     * Single-entry cache, replaced whenever the species or the aspects change.
     */
    private static Partner partner;

    /** The active partner, resolved once per (species, aspect set). */
    private static Partner partner(final String species, final List<String> aspects) {
        // Matching species and aspects reuse the cached Partner, failed ones included, so a bad
        // species is resolved once and not every frame.
        if (partner != null && partner.species.equals(species) && partner.aspects.equals(aspects))
            return partner;
        final Partner p = new Partner(species, aspects);
        try {
            // Names without a colon are taken in the cobblemon namespace; names with one are
            // parsed whole. A null identifier counts as a failure.
            final class_2960 id = species.contains(":")
                    ? class_2960.method_12829(species)
                    : class_2960.method_60655("cobblemon", species);
            final Species found = id == null ? null : PokemonSpecies.getByIdentifier(id);
            if (found == null) {
                p.failed = true;
            } else {
                // The drawn species may differ from the data species: the model and base scale
                // come from the drawn one, while the backdrop type still comes from found.
                final String shown = HordeGui.drawnSpecies(species, aspects);
                final Species drawn = shown.equals(species) ? found
                        : PokemonSpecies.getByIdentifier(class_2960.method_60654(shown));
                final FormData form = drawn.getForm(Set.copyOf(aspects));
                p.model = drawn.getResourceIdentifier();
                p.baseScale = form.getBaseScale();
                p.type = found.getForm(Set.copyOf(aspects)).getPrimaryType();
                p.state.setCurrentAspects(Set.copyOf(aspects));
            }
        } catch (final RuntimeException failure) {
            // Any runtime failure during resolution, including a drawn species that cannot be
            // found, marks the partner failed.
            p.failed = true;
        }
        // The result is cached even when it failed.
        partner = p;
        return p;
    }

    /** The portrait backdrop color for a type. */
    private static int typeColor(final ElementalType type) {
        // A null type becomes an empty name before the HordeCatalog lookup.
        final String name = type == null ? "" : type.getName().toLowerCase(Locale.ROOT);
        // Normal gets its own tan backdrop.
        if ("normal".equals(name)) return 0xB8B4A4;
        return HordeCatalog.typeColor(name);
    }

    private static int scaled(final int rgb, final float factor) {
        // Each channel is multiplied and clamped to 255: 0x80 × 1.1 = 140.8, truncated to 140. A
        // factor of 0.5 halves the channels, darkening the portrait backdrop.
        final int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * factor));
        final int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * factor));
        final int b = Math.min(255, (int) ((rgb & 0xFF) * factor));
        return (r << 16) | (g << 8) | b;
    }

    /** The health bar with a trailing damage section, and the hp numbers right-aligned above
     *  it. Returns the numbers' left edge. */
    private static float health(final class_332 graphics, final HordeClientState state, final float x,
                                final float right, final long now) {
        // hp is floored at 0 and max at 1, so negative health and a zero maximum still give a
        // usable fraction.
        final float hp = Math.max(0f, state.hp), max = Math.max(1f, state.maxHp);
        // The trail holds on damage, then eases down; heals snap it up.
        if (trailHp < 0 || hp > trailHp) trailFrom = trailHp = hp;
        else if (hp < trailHp) {
            // On a new drop, trailFrom keeps its older, higher value while an earlier drop is
            // still easing (within 700 ms and above the new hp), so quick hits extend one trail.
            // Otherwise the trail restarts from the last health.
            if (trailFrom <= hp || now - trailAt > 700) trailFrom = trailHp;
            trailHp = hp;
            trailAt = now;
        }
        // The trail holds for 350 ms, then slides linearly to hp by 700 ms. A drop from 100 to 80
        // at time 0 shows the trail at 100 until 350 ms, at 90 at 525 ms and at 80 from 700 ms on.
        final float age = now - trailAt, trailT = age < 350 ? trailFrom
                : age < 700 ? trailFrom + (hp - trailFrom) * (age - 350) / 350 : hp;
        final float frac = hp / max;
        // Green above half health, yellow above a quarter, red at or below a quarter.
        final int[] fill = frac > 0.5f ? FILL_GREEN : frac > 0.25f ? FILL_YELLOW : FILL_RED;
        bar(graphics, x, 24f, right - x, 7f, frac, fill, trailT / max);
        final class_2561 pointMax = HordeGui.t("hud.hp_max", Math.round(max)),
                pointCurrent = HordeGui.t("hud.hp", (int) Math.ceil(hp));
        // The current value ends five units left of the max label, which is right-aligned at
        // right.
        final float maxX = right - width(pointMax, 1f), currentX = maxX - 5f - width(pointCurrent, 1f);
        textRight(graphics, pointMax, right, 13f, 1f, 0xFF8A8A8A);
        // Current hp turns red at or below a quarter of max, the same threshold as the red fill.
        text(graphics, pointCurrent, currentX, 13f, 1f, frac > 0.25f ? 0xFFFFFFFF : 0xFFEB6262);
        return currentX;
    }

    /**
     * The portrait: the frame, a backdrop tinted by the partner's type, the partner model and a
     * red flash on hit.
     */
    private static void portrait(final class_332 graphics, final Partner p, final float hit,
                                 final float frameTicks) {
        frame(graphics, FRAME_X, FRAME_Y, FRAME_W, FRAME_H, false);
        // The inner area leaves 4 units on the left, right and top, and 5 at the bottom.
        final float ix = FRAME_X + 4, iy = FRAME_Y + 4;
        final float iw = FRAME_W - 8, ih = FRAME_H - 9;
        // The backdrop is the type color at half brightness, or a fixed dark gray when the type is
        // unknown.
        final int back = p != null && p.type != null ? scaled(typeColor(p.type), 0.5f) : 0x3D3D3D;
        rect(graphics, ix, iy, iw, ih, 0xFF000000 | back);
        if (p != null && !p.failed && p.model != null) portraitModel(graphics, p, ix, iy, iw, ih, frameTicks);
        // The overlay's alpha is 0x82 × hit, so it fades on the same 300 ms curve as the card
        // shake.
        if (hit > 0f) rect(graphics, ix, iy, iw, ih, ((int) (0x82 * hit) << 24) | 0xE02020);
    }

    private static void portraitModel(final class_332 graphics, final Partner p, final float ix,
                                      final float iy, final float iw, final float ih, final float frameTicks) {
        final class_4587 matrices = graphics.method_51448();
        final Matrix4f matrix = matrices.method_23760().method_23761();
        // Reads the pose's x scale and its translation to turn canvas coordinates into screen
        // pixels for the scissor: at scale 4 with no translation, ix 10 maps to pixel 40.
        final float s = matrix.m00(), tx = matrix.m30(), ty = matrix.m31();
        final class_4587.class_4665 entry = matrices.method_23760();
        // graphics.method_51452 runs here, before the scissor is enabled, and again right after
        // the model is drawn.
        graphics.method_51452();
        boolean local = false;
        try {
            // ceil on the top-left and floor on the bottom-right keep the scissor inside the inner
            // area, so the model never covers the frame.
            graphics.method_44379((int) Math.ceil(tx + ix * s), (int) Math.ceil(ty + iy * s),
                    (int) Math.floor(tx + (ix + iw) * s), (int) Math.floor(ty + (iy + ih) * s));
            // local records that the scissor was enabled, so finally disables it only in that
            // case.
            local = true;
            // Clear the depth buffer first so the model doesn't depth-test against what was
            // drawn before it.
            RenderSystem.clear(256, class_310.field_1703);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(515);
            // The model is laid out in a 21-unit square scaled to the larger inner side. With a 30
            // × 27 inner area, k = 30 / 21 ≈ 1.43, and the square is centered and lowered one
            // unit.
            final float size = Math.max(iw, ih), k = size / 21f;
            matrices.method_22903();
            matrices.method_46416(ix + (iw - size) / 2f, iy + (ih - size) / 2f + 1f, 0f);
            matrices.method_22905(k, k, k);
            // These offsets are applied in the model's 21-unit space, after the scale, and place
            // the model inside the square.
            matrices.method_46416(9.5f, -12f, 0f);
            GuiUtilsKt.drawPosablePortrait(p.model, matrices,
                    13f, p.baseScale, false, p.state, frameTicks, 0f, 0f, 0f, 0f, 0f, false,
                    1f, 1f, 1f, 1f);
            graphics.method_51452();
        } catch (final RuntimeException failure) {
            // Cosmetic: the frame without the model beats a crashed HUD. One warning, then the
            // model is no longer drawn.
            p.failed = true;
            LoggerFactory.getLogger(HordeHud.class)
                    .warn("Cannot draw the horde partner portrait {}", p.species, failure);
        } finally {
            while (matrices.method_23760() != entry) matrices.method_22909();
            if (local) graphics.method_44380();
            // The model's scissor and depth state must not leak into what is drawn after.
            RenderSystem.clear(256, class_310.field_1703);
            RenderSystem.depthFunc(515);
            RenderSystem.disableDepthTest();
        }
    }

    // ---- Small panels under the card ---------------------------------------------------------

    private static final int[] FILL_MEGA = {0xFFE0F6, 0xF27BD0, 0xB8409A};

    /**
     * Drawn size of the coin; purse scales the 16-unit item by PURSE_ICON / 16 to reach it.
     */
    private static final float PURSE_ICON = 10f;

    /** The mega evolution timer: the remaining time and a small gauge, blinking in the last
     *  ten seconds. */
    private static void mega(final class_332 graphics, final HordeClientState state, final float x, final long now) {
        // Hidden once no time is left or megaTotal is not positive.
        final float leftS = state.megaSecondsLeft(now);
        if (leftS <= 0 || state.megaTotal <= 0) return;
        final int s = (int) Math.ceil(leftS);
        // Seconds round up and are split into minutes and zero-padded seconds: 75.2 s left gives
        // 76, shown as 1 and 16.
        final class_2561 leftText = HordeGui.t("hud.mega_timer", s / 60, String.format(Locale.ROOT, "%02d", s % 60));
        // Under ten seconds, the text alternates to white every 250 ms.
        final boolean ending = leftS < 10 && (now / 250) % 2 == 0;
        // The panel is the text width plus the 38-unit gauge plus 14 units of padding, rounded.
        final float barW = 38f, panelY = 41f, panelW = Math.round(width(leftText, 1f) + barW + 14f);
        slab(graphics, x, panelY, panelW, 12f);
        text(graphics, leftText, x + 4f, panelY + 2f, 1f, ending ? 0xFFFFFFFF : 0xFFF27BD0);
        // Seconds times 20 are compared with megaTotal: 30 s left of a total of 1200 fills half
        // the gauge.
        final float frac = class_3532.method_15363(leftS * 20f / state.megaTotal, 0f, 1f);
        bar(graphics, x + panelW - barW - 4f, panelY + 4f, barW, 4f, frac, FILL_MEGA, 0f);
    }

    /** The relic-coin purse: a slab, the coin item popping briefly when the count changes, and
     *  the count. Returns the panel's right edge. */
    private static float purse(final class_332 graphics, final HordeClientState state, final long now) {
        final HordeSitesView view = state.sites;
        final class_2561 count = class_2561.method_43470(Integer.toString(view.purse));
        // The panel holds the icon, 6 units of spacing and the count, and starts at x 46 on the
        // row under the card.
        final float x = 46f, panelY = 41f, panelW = Math.round(PURSE_ICON + 6f + width(count, 1f) + 4f);
        slab(graphics, x, panelY, panelW, 12f);
        final long age = now - view.purseAt;
        // For 250 ms after view.purseAt the icon shrinks from 1.3 to 1. A purseAt in the future
        // gives a negative age, which leaves the icon at 1.
        final float pop = age >= 0 && age < 250 ? 1f + 0.3f * (1f - age / 250f) : 1f;
        final float ks = (PURSE_ICON / 16f) * pop;
        final class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        // Translates to the icon's center and scales there, so the item's -8, -8 offset stays
        // centered at any pop size.
        matrices.method_46416(x + 3f + PURSE_ICON / 2f, panelY + 6f, 0f);
        matrices.method_22905(ks, ks, 1f);
        graphics.method_51427(HordeWorldRenderer.stack("cobblemon:relic_coin", false), -8, -8);
        matrices.method_22909();
        text(graphics, count, x + 3f + PURSE_ICON + 3f, panelY + 2f, 1f, 0xFFFFB64E);
        return x + panelW;
    }

    /** The level badge centered under the portrait, blinking after a level-up. */
    private static void level(final class_332 graphics, final HordeClientState state, final long now) {
        final long age = now - state.levelUpAt;
        // For 900 ms after a level-up the badge toggles gold every 120 ms.
        final int color = age < 900 && (age / 120) % 2 == 0 ? 0xFFF4EC97 : 0xFFFFFFFF;
        final class_2561 text = HordeGui.t("hud.level", state.level);
        final float w = Math.round(width(text, 1f) + 8f);
        // Centered under the portrait, with its top 5 units above the frame's bottom edge so the
        // two overlap.
        final float x = Math.round(FRAME_X + FRAME_W / 2 - w / 2);
        final float y = FRAME_Y + FRAME_H - 5f;
        slab(graphics, x, y, w, 12f);
        text(graphics, text, x + 4f, y + 2f, 1f, color);
    }

    // ---- Top run panel: one stable centered slab --------------------------------------------

    /** The centered run block: the clock, kills and boss timer on top, the map and record
     *  below, and the season line under it when there is one. Returns its bottom edge. */
    private static float runPanel(final class_332 graphics, final HordeClientState state, final HordeRunPayload.HudInfo hud,
                                 final float w, final long now) {
        // beaten turns true once this run's ticks pass a positive best. A best of 0 or less shows
        // the no-record line instead.
        final boolean beaten = hud.best() > 0 && state.gameTicks() > hud.best();
        final class_2561 time = class_2561.method_43470(HordeGui.time(state.gameTicks()));
        final class_2561 kills = HordeGui.t("hud.kills",
                        class_2561.method_43470(Integer.toString(state.kills)).method_54663(0xFFFFFF));
        final class_2561 boss = bossLine(state, hud);
        final class_2561 map = mapName(state);
        final class_2561 rail = beaten ? HordeGui.t("hud.record_beaten")
                : hud.best() > 0
                ? HordeGui.t("hud.record",
                        class_2561.method_43470(HordeGui.time(hud.best())).method_54663(0xFFFFFF))
                : HordeGui.t("hud.no_record");

        final float timeW = width(time, 2f);
        // side is the widest of the four side labels; the panel reserves it on both sides of the
        // clock so the clock stays centered.
        final float side = Math.max(Math.max(width(kills, 1f), width(map, 1f)),
                Math.max(boss == null ? 0 : width(boss, 1f), width(rail, 1f)));
        // Side 60 and clock 40 give 60 × 2 + 40 + 34 = 194, which the clamp raises to the 200
        // minimum.
        float rawW = side * 2f + timeW + 14f + 20f; // 20 units of padding
        float slabW = Math.round(class_3532.method_15363(rawW, RUN_MIN_W, RUN_MAX_W));
        // The width only grows within a run, so a growing kill count never shifts the panel.
        if (panelRun == state.runId) slabW = Math.max(slabW, lastPanelW);
        panelRun = state.runId;
        lastPanelW = slabW;
        // On a 480-unit canvas, a 200-unit panel is centered at 280 instead of 240, keeping its
        // left edge at 180, clear of the card.
        final float slabX = Math.round(panelCenter(w, slabW) - slabW / 2);
        final float slabY = MARGIN;
        final float cx = slabX + slabW / 2;
        final float leftX = slabX + 7f, rightX = slabX + slabW - 7f;
        // Room left of the clock for the kills label, and on the right for the boss label: half of
        // what the clock leaves, minus the 7-unit inset and a 10-unit gap.
        final float expandLeft = (slabW - timeW) / 2 - 7f - 10f;
        slab(graphics, slabX, slabY, slabW, RUN_H);
        text(graphics, time, cx - timeW / 2, slabY + 4f, 2f,
                state.paused() ? 0xFF8A8A8A : beaten ? 0xFF8AD22A : 0xFFFFFFFF);
        text(graphics, kills, leftX, slabY + 8f, fitScale(kills, expandLeft, 1f), 0xFF8A8A8A);
        if (boss != null) {
            final float bossScale = fitScale(boss, expandLeft, 1f);
            // Red while bossNid is non-zero (a fight is on), gray for the countdown to the next
            // boss.
            textRight(graphics, boss, rightX, slabY + 8f, bossScale, state.bossNid != 0 ? BOSS_RED : 0xFF8A8A8A);
        }
        HordeGui.art(graphics, SEPARATOR, slabX + 6f, slabY + 22f, slabW - 12f, 1f);
        // Each bottom cell may use half the panel minus its insets, so the map and the record
        // never cross the middle.
        final float cellLeft = slabX + 7f, cellRight = slabX + slabW - 7f, cellExpand = slabW / 2 - 7f - 4f;
        text(graphics, map, cellLeft, slabY + 25f, fitScale(map, cellExpand, 1f), 0xFF8A8A8A);
        textRight(graphics, rail, cellRight, slabY + 25f, fitScale(rail, cellExpand, 1f), beaten ? 0xFF8AD22A : 0xFF8A8A8A);
        float y = slabY + RUN_H;
        final class_2561 season = seasonLine(state, hud);
        if (season != null) {
            final float seasonW = Math.round(width(season, 1f) + 10f);
            final float x = Math.round(cx - seasonW / 2);
            slab(graphics, x, y + 2f, seasonW, SEASON_H);
            // The season line turns orange once this run's ticks pass the season top.
            text(graphics, season, x + 5f, y + 5f, 1f, state.gameTicks() > hud.top() ? 0xFFFFB64E : 0xFF8A8A8A);
            y += SEASON_H + 2f;
        }
        // Returned so that boss and raid stack under the season line when it is shown.
        return y;
    }

    /** Last drawn panel width and its run (see runPanel: the width only grows within a run). */
    private static float lastPanelW = RUN_MIN_W;
    /**
     * Starts at -1, so the first run never inherits a width from the initial value.
     */
    private static int panelRun = -1;

    /** The panel's center: the screen center, kept clear of the card on the left and the
     *  minimap on the right. */
    private static float panelCenter(final float w, final float panelW) {
        // Keeps the panel right of the card edge plus 4, and left of MINIMAP_RESERVE plus 4;
        // otherwise it sits at the screen center. When a narrow canvas makes both limits conflict,
        // the card side wins because max is applied last.
        return Math.max(CARD_X + CARD_W + 4f + panelW / 2,
                Math.min(w / 2, w - MINIMAP_RESERVE - 4f - panelW / 2));
    }

    /** The current map's label, resolved once per run. Falls back to the generic name. */
    private static class_2561 mapName(final HordeClientState state) {
        // Asks HordeScenery every frame until it reports a map for this run. A null answer changes
        // nothing, and mapRun only moves on a success.
        if (mapRun != state.runId || map == null) {
            final String found = HordeScenery.mapId(class_310.method_1551());
            if (found != null) {
                map = found;
                mapRun = state.runId;
            }
        }
        // Until the map is resolved for this run, the generic title is shown.
        if (mapRun != state.runId || map == null) return HordeGui.t("title");
        return class_2561.method_43471("screen.ralrovio.horde.map." + map);
    }

    /** The boss line: "boss now" during a boss fight, otherwise the time to the next boss,
     *  blinking in its last ten seconds. Null when no boss is coming. */
    private static class_2561 bossLine(final HordeClientState state, final HordeRunPayload.HudInfo hud) {
        // A non-zero bossNid means a boss fight is on, which takes priority over the countdown.
        if (state.bossNid != 0) return HordeGui.t("hud.boss_now");
        final long next = nextBoss(hud, state.gameTicks());
        if (next < 0) return null;
        final long left = Math.max(0, next - state.gameTicks());
        // In the last 200 ticks (ten seconds at the 20 ticks per second used by shortTime), the
        // time alternates red every 250 ms.
        final int color = left <= 200 && System.currentTimeMillis() / 250 % 2 == 0 ? 0xFF6666 : 0xFFFFFF;
        return HordeGui.t("hud.boss_in", class_2561.method_43470(shortTime(left)).method_54663(color));
    }

    /** Next boss tick from the boss minute list, its cycle period and the late boss interval;
     *  -1 when none is coming. */
    static long nextBoss(final HordeRunPayload.HudInfo hud, final int ticks) {
        // Works in minutes and converts to ticks at 1200 per minute.
        final List<Float> minutes = hud.bossMinutes();
        if (minutes.isEmpty()) return -1;
        final double now = ticks / 1200.0;
        final double period = Math.max(0f, hud.bossCycle());
        double best = Double.MAX_VALUE;
        final boolean late = hud.lateBossMinutes() > 0;
        final double lateFrom = late ? hud.lateBossFrom() : Double.MAX_VALUE, every = hud.lateBossMinutes();
        // Only the previous, current and next cycles are scanned. With no period only cycle 0 is
        // scanned, so each listed minute fires once.
        final int first = period > 0 ? Math.max(0, (int) Math.floor(now / period) - 1) : 0;
        final int last = period > 0 ? first + 2 : 0;
        for (int cycle = first; cycle <= last; cycle++) {
            for (final float minute : minutes) {
                final double at = minute + cycle * period;
                // A candidate must be strictly after now, at or before lateFrom, and earlier than
                // the best found so far.
                if (at * 1200.0 > ticks && at <= lateFrom && at < best) best = at;
            }
        }
        // From lateFrom on, a boss comes every `every` minutes. The formula takes the next
        // multiple after now, or lateFrom + every while now is still before lateFrom.
        if (late) best = Math.min(best, lateFrom + (Math.max(0.0, Math.floor((now - lateFrom) / every)) + 1.0) * every);
        // For minutes [5, 10], period 15 and 7200 ticks (minute 6), cycle 0 yields 10, so the
        // result is 12000 ticks. With a late interval of 3 from minute 30 the late candidate is
        // 33, and 10 still wins.
        return best == Double.MAX_VALUE ? -1 : (long) Math.ceil(best * 1200.0);
    }

    private static class_2561 seasonLine(final HordeClientState state, final HordeRunPayload.HudInfo hud) {
        // There is no season line unless the season top is positive.
        if (hud.top() <= 0) return null;
        if (state.gameTicks() > hud.top())
            return HordeGui.t("hud.season_beaten");
        // The holder reads "you" in cyan when it is this player, and otherwise shows the holder's
        // name in orange.
        final class_2561 holder = hud.topSelf()
                ? class_2561.method_43471("screen.ralrovio.horde.hud.you").method_54663(0x66DDED)
                : class_2561.method_43470(hud.topName()).method_54663(0xFFB64E);
        return HordeGui.t("hud.season_top",
                class_2561.method_43470(HordeGui.time(hud.top())).method_54663(0xFFFFFF), holder);
    }

    private static String shortTime(final long ticks) {
        // Adding 19 before dividing rounds up to whole seconds: 0 ticks shows 0:00 and 1201 ticks
        // shows 1:01.
        final long sec = (Math.max(0, ticks) + 19) / 20;
        return String.format(Locale.ROOT, "%d:%02d", sec / 60, sec % 60);
    }

    private static float boss(final class_332 graphics, final HordeClientState state, final float w, final float y) {
        // Drawn only with both a boss id and a known type; otherwise y passes through unchanged.
        if (state.bossNid == 0 || state.bossType < 0) return y;
        // Reuses the width runPanel stored this frame, so the boss slab lines up under the run
        // panel.
        final float slabW = lastPanelW;
        final float slabX = Math.round(panelCenter(w, slabW) - slabW / 2);
        slab(graphics, slabX, y + 3f, slabW, BOSS_H);
        final float frac = class_3532.method_15363(state.bossHp / state.bossMax, 0f, 1f);
        // The percentage rounds up, so 0.3% of health left reads 1.
        final class_2561 pct = HordeGui.t("hud.boss_hp", (int) Math.ceil(frac * 100));
        final class_2561 name = state.enemyName(state.bossType);
        text(graphics, name, slabX + 6f, y + 7f,
                fitScale(name, slabW - 12f - width(pct, 1f) - 6f, 1f), 0xFFFFFFFF);
        textRight(graphics, pct, slabX + slabW - 6f, y + 7f, 1f, 0xFF8A8A8A);
        bar(graphics, slabX + 6f, y + 17f, slabW - 12f, 4f, frac, FILL_RED, 0f);
        return y + BOSS_H + 3f;
    }

    /**
     * The raid row under the run panel: the altar's charge while idle, the phase and the
     * countdown (blinking in its last seconds) during the fight. Shown only while raiding.
     */
    private static float raid(final class_332 graphics, final HordeClientState state, final float w, final float y,
                              final long now) {
        // A raidState of 0 hides the row. 2 selects the fight layout, and every other value the
        // altar layout.
        if (state.raidState == 0) return y;
        final float slabW = lastPanelW, h = 13f, slabY = y + 2f;
        final float slabX = Math.round(panelCenter(w, slabW) - slabW / 2);
        slab(graphics, slabX, slabY, slabW, h);
        // raidSeconds is split into m:ss, so 125 reads 2:05.
        final String clock = String.format(Locale.ROOT, "%d:%02d",
                state.raidSeconds / 60, state.raidSeconds % 60);
        final int accent = 0xFFF27BD0;
        if (state.raidState == 2) {
            final class_2561 title = HordeGui.t("hud.raid.fight", state.raidPhase);
            text(graphics, title, slabX + 6f, slabY + 3f, fitScale(title, slabW - 50f, 1f), accent);
            // At 20 seconds or less, the clock alternates red every 300 ms.
            final boolean urgent = state.raidSeconds <= 20 && (now / 300) % 2 == 0;
            textRight(graphics, class_2561.method_43470(clock), slabX + slabW - 6f, slabY + 3f, 1f,
                    urgent ? 0xFFEB6262 : 0xFFFFFFFF);
        } else {
            final class_2561 title = HordeGui.t("hud.raid.altar");
            text(graphics, title, slabX + 6f, slabY + 3f, fitScale(title, slabW - 50f, 1f), accent);
            textRight(graphics, class_2561.method_43470(clock), slabX + slabW - 6f, slabY + 3f, 1f, 0xFF8A8A8A);
            // The charge bar shows only above 1% charge, as a 2-unit line along the slab's bottom.
            if (state.raidCharge > 0.01f)
                bar(graphics, slabX + 6f, slabY + h - 3f, slabW - 12f, 2f, state.raidCharge, FILL_CYAN, 0f);
        }
        return slabY + h;
    }

    // ---- The bottom skill row ---------------------------------------------------------------

    /**
     * The bottom-center row: the moves, the dash and the ultimate, with the vitamins in a row
     * above. Returns the right edge the objects must not cross.
     */
    private static float skills(final class_332 graphics, final HordeClientState state, final HordeRunPayload.HudInfo hud,
                                final float w, final float bottom, final long now) {
        final HordeRunPayload.Loadout loadout = state.loadout;
        final List<HordeRunPayload.Slot> moves = loadout == null ? List.of() : loadout.moves();
        final List<HordeRunPayload.Slot> vitamins = loadout == null ? List.of() : loadout.vitamins();
        // There is always at least one move slot, and more when the loadout holds more moves than
        // hud.maxMoves.
        final int cap = Math.max(moves.size(), Math.max(1, hud.maxMoves()));
        // The vitamin row shows the larger of owned vitamins and the loadout's slot count, and
        // nothing without a loadout.
        final int vitaminSlots = loadout == null ? 0 : Math.max(vitamins.size(), loadout.vitaminSlots());
        final boolean dash = state.dashEnabled();
        float baseline = bottom - MARGIN;
        // The move row and the taller ultimate share one bottom line, 2 × GAP above the baseline.
        final float moveRowY = baseline - 2 * GAP - SLOT, ultY = baseline - 2 * GAP - ULT_H;
        final float centerX = w / 2;
        // Total row width: 4 moves and a dash give 4 × 28 − 2 + 30 + 4 + 38 = 182 units, centered
        // on the screen.
        final float row = cap * (SLOT + GAP) - GAP + (dash ? SLOT + 2 * GAP : 0f) + 2 * GAP + ULT_W;
        // Whole-pixel slot grid: every move icon and frame lands on the canvas grid.
        float x = snap(centerX - row / 2);
        for (int i = 0; i < cap; i++, x += SLOT + GAP) {
            if (i < moves.size()) {
                move(graphics, state, moves.get(i), i, x, moveRowY);
                // A move whose signature combo is collected gets the combo's pulsing outline.
                final HordeCatalog.Combo sig = HordeCatalog.signature(moves.get(i).id());
                // loadout cannot be null here, because moves is empty without a loadout and the
                // branch needs a move.
                if (sig != null && loadout.combos().contains(sig.id()))
                    comboOutline(graphics, x, moveRowY, SLOT, sig.color(), now);
            } else frame(graphics, x, moveRowY, SLOT, SLOT, true);
        }
        // The loop leaves x one GAP past the last cell; subtracting it gives that cell's right
        // edge.
        x -= GAP;
        if (dash) {
            dash(graphics, state, x + 2 * GAP, moveRowY, baseline, now);
            // x becomes the dash's right edge, and the ultimate starts 2 × GAP beyond it.
            x += SLOT + 2 * GAP;
        }
        final float ultLeft = x + 2 * GAP;
        ultimate(graphics, state, ultLeft, ultY, baseline, now);
        float right = ultLeft + ULT_W;
        final float top = Math.min(moveRowY, ultY);
        // One row of vitamin cells above the tallest slot.
        if (vitaminSlots > 0) {
            // The vitamin row sits one GAP above the top of the tallest slot.
            final float vy = top - GAP - ITEM;
            // The vitamin row is centered on its own and may be wider than the moves, so right
            // widens to cover it and objects stay clear of both.
            final float baseX = snap(centerX - (vitaminSlots * (ITEM + GAP) - GAP) / 2);
            for (int i = 0; i < vitaminSlots; i++) {
                final float vx = baseX + i * (ITEM + GAP);
                if (i < vitamins.size()) vitamin(graphics, vitamins.get(i), vx, vy);
                else frame(graphics, vx, vy, ITEM, ITEM, true);
            }
            right = Math.max(right, baseX + vitaminSlots * (ITEM + GAP) - GAP);
        }
        return right;
    }

    private static void vitamin(final class_332 graphics, final HordeRunPayload.Slot slot, final float x, final float y) {
        frame(graphics, x, y, ITEM, ITEM, false);
        final float ix = x + 4f, iy = y + 4f, iw = ITEM - 8f, ih = ITEM - 9f;
        HordeGui.upgradeIcon(graphics, slot.id(), snap(ix + (iw - ITEM_ICON) / 2), snap(iy + (ih - ITEM_ICON) / 2), ITEM_ICON);
        // The level mark turns cyan once slot.level() reaches slot.cooldown().
        corner(graphics, class_2561.method_43470(Integer.toString(slot.level())), x + ITEM, y + ITEM,
                slot.level() >= slot.cooldown() ? 0xFF66DDED : 0xFFFFFFFF);
    }

    /** The passive objects, right-aligned at the bottom edge, filling rows from the right and
     *  stacking upward. Returns the top of the topmost row. */
    private static float objects(final class_332 graphics, final HordeClientState state,
                                 final float w, final float bottom, final float skillsRight,
                                 final long now) {
        final HordeRunPayload.Loadout loadout = state.loadout;
        final List<HordeRunPayload.Slot> objects = loadout == null ? List.of() : loadout.passives();
        final float rightEnd = w - MARGIN, baseline = bottom - MARGIN;
        // With no objects, the baseline is returned, so toasts sit just above the bottom margin.
        if (objects.isEmpty()) return baseline;
        // With rightEnd 474 and skillsRight 300, (474 − 300 − 12 + 2) / 22 = 7.45 gives 7 per row.
        // The count is capped at 8 and never drops below 1, so a crowded screen still gets one
        // column.
        final int perRow = Math.max(1, Math.min(OBJECTS_PER_ROW, (int) (((rightEnd - skillsRight - 12f) + GAP) / (OBJECT + GAP))));
        final Map<String, Integer> linked = comboColors(loadout);
        for (int i = 0; i < objects.size(); i++) {
            final int column = i % perRow, row = i / perRow;
            // Column 0 is the rightmost cell, and rows fill right to left. Row 0 sits on the
            // baseline and later rows stack upward.
            final float slotX = rightEnd - (column + 1) * (OBJECT + GAP) + GAP;
            final float slotY = baseline - (row + 1) * (OBJECT + GAP) + GAP;
            final HordeRunPayload.Slot slot = objects.get(i);
            final HordeCatalog.Upgrade upgrade = HordeCatalog.get(slot.id());
            frame(graphics, slotX, slotY, OBJECT, OBJECT, false);
            final float ix = slotX + 3f, iy = slotY + 3f, iw = OBJECT - 6f, ih = OBJECT - 7f;
            HordeGui.upgradeIcon(graphics, slot.id(), snap(ix + (iw - OBJECT_ICON) / 2),
                    snap(iy + (ih - OBJECT_ICON) / 2), OBJECT_ICON);
            // Charms have no level readout.
            if (upgrade == null || !upgrade.charm())
                corner(graphics, class_2561.method_43470(Integer.toString(slot.level())),
                        slotX + OBJECT, slotY + OBJECT,
                        upgrade != null && slot.level() >= upgrade.maxLevel() ? 0xFF66DDED : 0xFFFFFFFF);
            final Integer combo = linked.get(slot.id());
            if (combo != null) comboOutline(graphics, slotX, slotY, OBJECT, combo, now);
        }
        // Rounds the row count up: 9 objects at 7 per row take 2 rows.
        final int rows = (objects.size() + perRow - 1) / perRow;
        return baseline - rows * (OBJECT + GAP) + GAP;
    }

    /** Member id -> its combo's color for every member of a collected combo. */
    private static Map<String, Integer> comboColors(final HordeRunPayload.Loadout loadout) {
        final Map<String, Integer> result = new HashMap<>();
        if (loadout == null) return result;
        // Unknown combo ids are skipped. A member of two collected combos keeps the color of the
        // later one in loadout order.
        for (final String id : loadout.combos()) {
            final HordeCatalog.Combo combo = HordeCatalog.combo(id);
            if (combo == null) continue;
            for (final String member : combo.members()) result.put(member, combo.color());
        }
        return result;
    }

    /** The collected-combo ring: a color-tinted outline pulsing just outside the cell. */
    private static void comboOutline(final class_332 graphics, final float x, final float y, final float size,
                                     final int color, final long now) {
        // Alpha swings between 85 and 255, one cycle about every 1.6 s (2π × 260 ms).
        final int alpha = (int) (170 + 85 * Math.sin(now / 260.0));
        final int argb = (alpha << 24) | (color & 0xFFFFFF);
        // Four one-unit strips just outside the cell, so the ring never covers the frame.
        rect(graphics, x - 1, y - 1, size + 2, 1, argb);
        rect(graphics, x - 1, y + size, size + 2, 1, argb);
        rect(graphics, x - 1, y, 1, size, argb);
        rect(graphics, x + size, y, 1, size, argb);
    }

    private static void move(final class_332 graphics, final HordeClientState state, final HordeRunPayload.Slot slot, final int idx,
                             final float x, final float y) {
        final HordeCatalog.Upgrade upgrade = HordeCatalog.get(slot.id());
        frame(graphics, x, y, SLOT, SLOT, false);
        final float ix = x + 4f, iy = y + 4f, iw = SLOT - 8f, ih = SLOT - 9f;
        HordeGui.upgradeIcon(graphics, slot.id(), snap(ix + (iw - ICON) / 2), snap(iy + (ih - ICON) / 2), ICON);
        // 255 means ready, and a slot index past the end of state.cooldowns is also treated as
        // ready.
        final int cd = idx < state.cooldowns.length ? state.cooldowns[idx] : 255;
        if (cd < 255) {
            // frac is the share still to wait, shaded from the top: cd 51 gives frac 0.8, and with
            // a 100-tick cooldown the readout shows 4 seconds.
            final float frac = 1f - cd / 255f;
            rect(graphics, ix, iy, iw, snap(ih * frac), 0xAA151515);
            final float secs = frac * slot.cooldown() / 20f;
            // Under one second only the shade shows, without a number.
            if (secs >= 1f) {
                final class_2561 rem = class_2561.method_43470(Integer.toString((int) Math.ceil(secs)));
                outline(graphics, rem, x + (SLOT - width(rem, 1f)) / 2 + 0.5f, iy + (ih - 7) / 2, 1f, 0xFFFFFFFF);
            }
        }
        // Evolved moves show a star instead of the plain level number.
        final boolean evolved = upgrade != null && upgrade.evolved();
        // An evolved move at level 1 shows a star alone; at higher levels the star is followed by
        // the level.
        final class_2561 level = class_2561.method_43470(evolved
                ? slot.level() > 1 ? "\u2605" + slot.level() : "\u2605" : Integer.toString(slot.level()));
        // Gold for evolved moves, cyan once the catalog's max level is reached, white otherwise.
        final int color = evolved ? 0xFFFFB64E : upgrade != null && slot.level() >= upgrade.maxLevel() ? 0xFF66DDED : 0xFFFFFFFF;
        corner(graphics, level, x + SLOT, y + SLOT, color);
    }

    /**
     * Same layout as vitamin, but the level turns cyan at the catalog max level, and charms show
     * no level.
     */
    private static void item(final class_332 graphics, final HordeRunPayload.Slot slot, final float x, final float y) {
        final HordeCatalog.Upgrade upgrade = HordeCatalog.get(slot.id());
        frame(graphics, x, y, ITEM, ITEM, false);
        final float ix = x + 4f, iy = y + 4f, iw = ITEM - 8f, ih = ITEM - 9f;
        HordeGui.upgradeIcon(graphics, slot.id(), snap(ix + (iw - ITEM_ICON) / 2), snap(iy + (ih - ITEM_ICON) / 2), ITEM_ICON);
        if (upgrade == null || !upgrade.charm())
            corner(graphics, class_2561.method_43470(Integer.toString(slot.level())), x + ITEM, y + ITEM,
                    upgrade != null && slot.level() >= upgrade.maxLevel() ? 0xFF66DDED : 0xFFFFFFFF);
    }

    /** Bottom-right level mark with the dark shadow, drawn above the icon like a stack count. */
    private static void corner(final class_332 graphics, final class_2561 text, final float right,
                               final float bottom, final int color) {
        final class_4587 pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0f, 0f, 200f);
        // Right-aligned 4 units inside the cell's right edge, with the top 10 units above its
        // bottom.
        outline(graphics, text, right - 4 - width(text, 1f), bottom - 10, 1f, color);
        pose.method_22909();
    }

    private static void ultimate(final class_332 graphics, final HordeClientState state, final float x, final float y,
                                 final float baseline, final long now) {
        final boolean ready = state.ultimateReady();
        // phase cycles between 0 and 1, giving the ready ring an alpha from 150 to 255.
        final float phase = 0.5f + 0.5f * (float) Math.sin(now / 160.0);
        if (ready)
            rect(graphics, x - 1, y - 1, ULT_W + 2, ULT_H + 2, ((int) (150 + 105 * phase) << 24) | 0xFECB18);
        frame(graphics, x, y, ULT_W, ULT_H, false);
        final float ix = x + 4f, iy = y + 4f, iw = ULT_W - 8f, ih = ULT_H - 9f;
        HordeGui.upgradeIcon(graphics, HordeGui.ultimateIcon(state.partnerType),
                snap(ix + (iw - ULT_ICON) / 2), snap(iy + (ih - ULT_ICON) / 2),
                ULT_ICON, ready ? 0xFFFFFFFF : 0xFF7A7A8A);
        if (!ready) {
            // The shade shrinks from the bottom up as the gauge fills, with a type-colored edge.
            final float frac = class_3532.method_15363(state.ultimate, 0f, 1f), rise = frac;
            final float dark = snap(ih * (1f - rise));
            rect(graphics, ix, iy, iw, dark, 0x99151515);
            if (rise > 0f)
                rect(graphics, ix, iy + dark, iw, 1f, 0xFF000000 | scaled(HordeCatalog.typeColor(state.partnerType), 1.1f));
        }
        // The key hint is centered under the slot, from baseline − 9 down to the baseline.
        key(graphics, HordeClient.ultimateKeyName(), x + ULT_W / 2, baseline - 9f);
    }

    /** The dash slot: swift-feather icon, cooldown wipe and countdown, its key hint, and a
     *  brief white flash when it becomes ready. */
    private static void dash(final class_332 graphics, final HordeClientState state, final float x, final float y,
                             final float baseline, final long now) {
        frame(graphics, x, y, SLOT, SLOT, false);
        final float ix = x + 4f, iy = y + 4f, iw = SLOT - 8f, ih = SLOT - 9f;
        HordeGui.sprite(graphics, DASH_ICON, snap(ix + (iw - ICON) / 2), snap(iy + (ih - ICON) / 2),
                ICON, ICON, 0, 0, 16, 16, 16, 16, 0xFFFFFFFF);
        // dashFraction is clamped to 0..1, where 1 means ready.
        final float charge = class_3532.method_15363(state.dashFraction(now), 0f, 1f);
        if (charge < 1f) {
            final float frac = 1f - charge;
            rect(graphics, ix, iy, iw, snap(ih * frac), 0xAA151515);
            // Remaining seconds = remaining share × dashCooldown / 20; below one second only the
            // shade shows.
            final float secs = frac * state.dashCooldown / 20f;
            if (secs >= 1f) {
                final class_2561 rem = class_2561.method_43470(Integer.toString((int) Math.ceil(secs)));
                outline(graphics, rem, x + (SLOT - width(rem, 1f)) / 2 + 0.5f, iy + (ih - 7) / 2, 1f, 0xFFFFFFFF);
            }
        } else {
            // Once ready, a white overlay fades from alpha 110 over the 300 ms after dashReadyAt.
            final float flash = 1f - (now - state.dashReadyAt) / 300f;
            if (flash > 0f) rect(graphics, ix, iy, iw, ih, ((int) (110 * flash) << 24) | 0xFFFFFF);
        }
        // A 30-unit cap keeps the key inside the narrower dash slot.
        key(graphics, HordeClient.dashKeyName(), x + SLOT / 2, baseline - 9f, 30f);
    }

    // ---- Announcements, toasts, countdown, hurt ---------------------------------------------

    private static void announcements(final class_332 graphics, final HordeClientState state, final float w,
                                      final float y, final long now) {
        float row = y;
        // Newest first, downward.
        for (int i = state.announcements.size() - 1; i >= 0; i--) {
            final HordeClientState.Announcement a = state.announcements.get(i);
            // t is the elapsed share of the announcement's life.
            final float t = (float) (now - a.start()) / a.duration();
            // Fades in over the first 8% and out over the last 20%: with a 2000 ms duration, at
            // 100 ms t = 0.05 and alpha = 0.625.
            final float alpha = t < 0.08f ? t / 0.08f : t > 0.8f ? (1f - t) / 0.2f : 1f;
            // Skipped entries take no row, so the remaining lines move up to close the gap.
            if (alpha <= 0.02f) continue;
            final float scale = a.big() ? 2f : scaleOf(4f / 3f);
            // A short pop: the text starts larger and settles.
            final float pop = t < 0.08f ? 1.25f - (t / 0.08f) * 0.25f : 1f;
            final int color = (int) (255 * alpha) << 24 | (a.color() & 0xFFFFFF);
            centerOutline(graphics, a.text(), w / 2, row, scale * pop, color);
            // Big lines advance 22 units and others 14.
            row += a.big() ? 22f : 14f;
        }
    }

    /** The upgrade toasts at the right edge, newest at the bottom, sliding in and out. */
    private static void toasts(final class_332 graphics, final HordeClientState state, final float w,
                               final float y, final long now) {
        // The y passed in is already objectsTop − 4, so the bottom toast ends 8 units above the
        // objects; older ones stack upward.
        float row = y - 4f - TOAST_H;
        final float startRight = w - MARGIN;
        for (int i = state.toasts.size() - 1; i >= 0; i--) {
            final HordeClientState.Toast toast = state.toasts.get(i);
            // Every toast lives a fixed 3200 ms.
            final float life = (now - toast.start()) / 3200f;
            // The box is the title width plus 30, at most 200; longer titles shrink through
            // fitScale.
            final float boxW = Math.round(Math.min(200f, width(toast.title(), 1f) + 30f));
            // slide goes from 1 to 0 over the first 320 ms and from 0 to 1 after 2720 ms. At 1 the
            // box is pushed right by its width plus MARGIN plus 4, past the screen edge.
            final float slide = life < 0.1f ? 1f - life / 0.1f : life > 0.85f ? (life - 0.85f) / 0.15f : 0f;
            final float boxX = snap(startRight - boxW + slide * (boxW + MARGIN + 4f));
            slab(graphics, boxX, row, boxW, TOAST_H);
            HordeGui.upgradeIcon(graphics, toast.icon(), boxX + 4f, row + 2f, ITEM_ICON + 2f);
            text(graphics, toast.title(), boxX + 24f, row + 6f,
                    fitScale(toast.title(), boxW - 28f, 1f), toast.glint() ? 0xFFFFB64E : 0xFFFFFFFF);
            row -= TOAST_H + 3f;
        }
    }

    private static void countdown(final class_332 graphics, final HordeClientState state, final float w, final float h) {
        if (state.countdown <= 0 || state.ended()) return;
        // Ticks round up to seconds: 45 ticks shows 3, and 40 ticks shows 2.
        final int sec = (int) Math.ceil(state.countdown / 20.0);
        // The number grows over each second.
        final float span = (state.countdown % 20) / 20f;
        final class_2561 number = class_2561.method_43470(Integer.toString(sec));
        final float y = snap(h * 0.34f);
        final float scale = scaleOf(4f + span * 1.5f);
        // Centered on y, since 7 × scale / 2 is half the drawn digit height.
        centerOutline(graphics, number, w / 2, y - 7 * scale / 2, scale, 0xFFF4EC97);
        final class_2561 ready = HordeGui.t("hud.get_ready");
        // The box sits 24 units below y, under the number, and is sized to its label plus 7 units
        // of padding per side.
        final float boxW = Math.round(width(ready, 1f) + 14f), boxX = Math.round(w / 2 - boxW / 2), boxY = Math.round(y + 24f);
        slab(graphics, boxX, boxY, boxW, 15f);
        text(graphics, ready, boxX + 7f, boxY + 4f, 1f, 0xFFFFFFFF);
    }

    /** Red vignette: a hit edge flash plus the low-HP pulse while health is under 30%. */
    private static void hurt(final class_332 graphics, final HordeClientState state, final int sw, final int sh, final long now) {
        // The edge flash lasts 450 ms after state.hurtAt, longer than the card's 300 ms shake.
        final float hit = class_3532.method_15363(1f - (now - state.hurtAt) / 450f, 0f, 1f);
        // Under 30% health the pulse swings between 0.1 and 0.6 intensity.
        final float lowHp = state.hp / state.maxHp < 0.3f ? 0.35f + 0.25f * (float) Math.sin(now / 200.0) : 0f;
        // The stronger effect wins: a fresh hit gives 0.8, or alpha 136.
        float intensity = Math.max(hit * 0.8f, lowHp);
        if (intensity <= 0.01f) return;
        final int alpha = (int) (170 * intensity);
        final int color = (alpha << 24) | 0xC01818;
        // Red-to-transparent gradients along each edge.
        final int clear = 0x00C01818;
        // The top and bottom bands are a fifth of the screen height; the side bands are a seventh
        // of its width.
        final int band = sh / 5;
        final class_1921 flash = class_1921.method_51785();
        graphics.method_51740(flash, 0, 0, sw, band, color, clear, 0);
        graphics.method_51740(flash, 0, sh - band, sw, sh, clear, color, 0);
        final int side = sw / 7;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0f, sh, 0f);
        // A quarter turn lets the same vertical gradient call, sh long and side wide, run along
        // the left edge. The translation first moves the origin to the corner the rotation swings
        // from.
        graphics.method_51448().method_22907(class_7833.field_40717.rotationDegrees(90f));
        graphics.method_51740(flash, 0, 0, sh, side, color, clear, 0);
        graphics.method_51448().method_22909();
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(sw, 0f, 0f);
        // The right edge uses the opposite rotation, anchored at the top-right corner.
        graphics.method_51448().method_22907(class_7833.field_40718.rotationDegrees(90f));
        graphics.method_51740(flash, 0, 0, sh, side, color, clear, 0);
        graphics.method_51448().method_22909();
    }
}
