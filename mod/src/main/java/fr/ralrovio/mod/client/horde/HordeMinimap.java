/*
 * Draws the horde map onto the HUD every frame through a registered render callback. render reads
 * HordeClientState and the evolution and big-map flags, then draws nothing, HordeBigMap, or this
 * class's own round plate through fallback; drawOnXaero lets the XaeroHordeMinimap compat path
 * reuse the same content. All paths end in markers, which turns world offsets around the viewer
 * with a camera-driven sin/cos pair and clips each marker to a circle or square of half-size clip,
 * pinning some markers to the rim. Colored quads share one buffer and are flushed with
 * method_51452 before item icons, textures and heads, so the order of flushes and z-translations
 * decides what lies on top. Shared static state is the ring lookup tables, the lazily filled
 * PICKUPS cache and the one-shot failureLogged flag.
 */
package fr.ralrovio.mod.client.horde;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.client.compat.XaeroHordeMinimap;
import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1068;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_7923;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * The horde minimap: draws the arena and its markers on the HUD, either on top
 * of Xaero's minimap or on a round plate of its own in the top-right corner.
 */
public final class HordeMinimap {

    private static final Logger LOGGER = LoggerFactory.getLogger(HordeMinimap.class);

    /**
     * The blit calls below pass the size constants as both the region size and the whole texture
     * size, so those constants must match these images exactly.
     */
    private static final class_2960 FRAME = RalrovioCommon.getIdentifier("textures/horde/hud/minimap_frame.png");
    private static final class_2960 ARROW = RalrovioCommon.getIdentifier("textures/gui/hud/direction_arrow.png");
    private static final class_2960 CROWN = RalrovioCommon.getIdentifier("textures/horde/hud/crown.png");
    private static final class_2960 SKULL = RalrovioCommon.getIdentifier("textures/horde/hud/skull.png");

    /** Texture sizes, in texels. */
    private static final int FRAME_SIZE = 96;
    private static final int ARROW_WIDTH = 17;
    private static final int ARROW_HEIGHT = 21;
    private static final int CROWN_WIDTH = 9;
    private static final int CROWN_HEIGHT = 8;
    private static final int SKULL_WIDTH = 11;
    private static final int SKULL_HEIGHT = 9;

    /** Radius of the map disc inside the frame, and of the ring the cardinal letters stand on. */
    private static final float DISC_RADIUS = 43f;
    /**
     * Both radii are in frame texels before the plate scale, so the letters sit two texels outside
     * the map disc on the frame ring.
     */
    private static final float LETTER_RADIUS = 45f;

    /** Reference canvas the plate is fitted to, in scaled pixels. */
    private static final float CANVAS_WIDTH = 900f;
    private static final float CANVAS_HEIGHT = 506f;
    /** Size of the plate on the reference canvas, and its margin from the top-right corner. */
    private static final float CANVAS_SIZE = 88f;
    private static final float CANVAS_MARGIN = 6f;
    /** How far past the arena radius the plate shows. */
    private static final float VIEW_SCALE = 1.15f;
    /** Extra blocks shown beyond the scaled arena radius. */
    private static final float VIEW_MARGIN = 3f;
    /** Largest view radius, in blocks. */
    private static final float MAX_VIEW = 46f;

    /**
     * Both caps count every entry visited, including entries the loop then skips, which bounds the
     * work per frame on very large horde states.
     */
    private static final int ENEMY_CAP = 1500;
    private static final int ORB_CAP = 1200;

    /** Angular samples around any rim painted into the plate. */
    private static final int RING_POINTS = 256;
    /** The pulse draws every eighth ring point. */
    private static final int PULSE_STEP = 8;

    /** Head sizes on the map, and the badge radius. */
    private static final int HEAD = 15;
    private static final int NPC_HEAD = 13;
    private static final int BADGE_RADIUS = 6;

    /**
     * One shared table of 256 angles serves every ring; stepping through it by 2, 6 or 8 gives the
     * denser or sparser dotted rings seen below.
     */
    private static final float[] RING_COS = new float[RING_POINTS];
    private static final float[] RING_SIN = new float[RING_POINTS];
    static {
        for (int i = 0; i < RING_POINTS; i++) {
            double a = Math.PI * 2 * i / RING_POINTS;
            RING_COS[i] = (float) Math.cos(a);
            RING_SIN[i] = (float) Math.sin(a);
        }
    }

    /* ---------------------------------------------------------------- colors */

    private static final int OUTLINE = 0xFF2F2F2F;
    private static final int ARENA = 0xFF2A2942;
    private static final int EDGE = 0xC8D9D9D9;
    private static final int ENEMY = 0xFFE83C3C;
    private static final int BOSS = 0xFFE83C3C;
    private static final int NORTH = 0xFFEB6262;
    private static final int LETTER = 0xFFD9D9D9;
    private static final int FALLEN_RED = 0xFFE02828;
    private static final int BADGE_MIDDLE = 0xFF201F33;
    private static final int MERCHANT = 0xFFFFD629;
    private static final int SHRINE = 0xFF66DDED;
    private static final int ALTAR = 0xFFFF4040;

    /**
     * The order north, east, south, west matters: fallback places index 0 to 3 at successive
     * quarter turns of the same sin/cos pair.
     */
    private static final class_2561[] CARDINALS = {
        class_2561.method_43471("screen.ralrovio.horde.minimap.north"),
        class_2561.method_43471("screen.ralrovio.horde.minimap.east"),
        class_2561.method_43471("screen.ralrovio.horde.minimap.south"),
        class_2561.method_43471("screen.ralrovio.horde.minimap.west")
    };

    /** Pickup icons, resolved from the registry once per kind. */
    private static final class_1799[] PICKUPS = new class_1799[7];

    /**
     * Shared by both try blocks in render and never reset, so at most one warning is logged for
     * all head and map failures together.
     */
    private static boolean failureLogged;

    private HordeMinimap() {}

    /**
     * Call once during client setup; each call adds another listener, and the map would then be
     * drawn again per frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(HordeMinimap::render);
    }

    public static boolean running() {
        return HordeClientState.active();
    }

    /** The radius of the world the plate shows, in blocks. */
    public static float viewRadius() {
        HordeClientState state = HordeClientState.current();

        // Example: arena radius 30 gives 30 * 1.15 + 3 = 37.5 blocks; radius 40 gives 49, capped
        // to MAX_VIEW 46; with no state the method returns 48.
        return state == null ? 48f : Math.min(MAX_VIEW, state.radius * VIEW_SCALE + VIEW_MARGIN);
    }

    /** The plate's margin from the screen edge, in scaled pixels. */
    public static float screenMargin(int scaledWidth, int scaledHeight) {
        // Scaled with the same factor as the plate so other HUD code can line up with it at any
        // window size.
        return CANVAS_MARGIN * canvasScale(scaledWidth, scaledHeight);
    }

    /** Scale of the reference canvas fitted whole into the screen. */
    private static float canvasScale(int scaledWidth, int scaledHeight) {
        // Fits the 900 by 506 canvas whole: a 450 by 253 screen gives min(0.5, 0.5) = 0.5, so the
        // plate is 44 pixels with a 3-pixel margin.
        return Math.min(scaledWidth / CANVAS_WIDTH, scaledHeight / CANVAS_HEIGHT);
    }

    static void render(class_332 graphics, class_9779 counter) {
        class_310 client = class_310.method_1551();
        HordeClientState state = HordeClientState.current();

        // With no horde running or no player, the compat path is told to idle and the cached map
        // heads are released, so nothing stays held between hordes.
        if (state == null || !HordeClientState.active() || client.field_1724 == null) {
            XaeroHordeMinimap.idle();
            HordeMapHeads.release();
            return;
        }

        /* During the evolution the minimap stays hidden. */
        if (HordeEvolution.playing()) {
            // Unlike the inactive case, the heads are kept here, so they are still cached when the
            // evolution ends.
            XaeroHordeMinimap.idle();
            return;
        }

        /* The head skins are prepared whenever a map may be drawn. */
        boolean showing = HordeBigMap.showing();

        // Heads are prepared before the compat call below, so they are ready for whichever map
        // draws this frame, including the drawOnXaero path; nothing is prepared while the client
        // option field_1842 is set and the big map is closed.
        if (showing || !client.field_1690.field_1842) {
            try {
                // Pending draws are flushed first so head preparation starts from an empty batch.
                graphics.method_51452();
                HordeMapHeads.prepare(state, counter.method_60636());
            } catch (RuntimeException failure) {
                if (!failureLogged) {
                    LOGGER.warn("Drawing the horde minimap heads failed", failure);
                }
                failureLogged = true;
            }
        }

        // The compat call runs even while the big map shows; its result only decides whether the
        // own plate is still needed.
        boolean xaero = XaeroHordeMinimap.drewMinimap(graphics, counter);

        try {
            // The big map wins over both minimaps; the plate is drawn only when the compat path
            // drew nothing and field_1842 is clear.
            if (showing) {
                HordeBigMap.render(graphics, state, client, counter.method_60637(true));
            } else if (!xaero && !client.field_1690.field_1842) {
                fallback(graphics, state, client, counter.method_60637(true));
            }
        } catch (RuntimeException failure) {
            // Catching here keeps a drawing failure from breaking the rest of the HUD frame; the
            // matrix pushes inside are popped in finally blocks, so the stack stays balanced.
            if (!failureLogged) {
                LOGGER.warn("Drawing the horde minimap failed", failure);
            }
            failureLogged = true;
        }
    }

    /**
     * The plate drawing, used ONLY when Xaero did not paint the disc.
     */
    private static void fallback(class_332 graphics, HordeClientState state, class_310 client,
            float tickDelta) {
        int width = graphics.method_51421();
        int height = graphics.method_51443();
        float fit = canvasScale(width, height);
        // Example: with fit 0.5 the 96-texel frame is drawn at 88 * 0.5 / 96 ≈ 0.458, and its
        // center sits 48 * 0.458 ≈ 22 pixels from the plate edge.
        float scale = CANVAS_SIZE * fit / FRAME_SIZE;
        float center = FRAME_SIZE / 2f * scale;

        /* Margin from the top-right corner. */
        float shift = CANVAS_MARGIN * fit;

        /* The center lives on whole physical pixels. */
        double guiScale = client.method_22683().method_4495();
        // The center is rounded to whole physical pixels and divided back into GUI units: width
        // 450, shift 3, center 22 and GUI scale 2 give round(850) / 2 = 425, which keeps the
        // one-pixel dots crisp.
        float guiX = (float) (Math.round((width - shift - center) * guiScale) / guiScale);
        float guiY = (float) (Math.round((shift + center) * guiScale) / guiScale);

        /* Viewer position and camera turn. */
        class_1297 camera = client.method_1560() != null ? client.method_1560() : client.field_1724;
        double cx = class_3532.method_16436(tickDelta, camera.field_6014, camera.method_23317());
        double cz = class_3532.method_16436(tickDelta, camera.field_5969, camera.method_23321());
        // Example: if method_19330 returns 0, rotation is -π/2 and the angle used is 3π/2, so sin
        // = -1 and cos = 0; mapX then gives -dx * k and mapY gives -dz * k.
        double rotation = Math.toRadians(-90 - client.field_1773.method_19418().method_19330());
        float sin = (float) Math.sin(Math.PI - rotation);
        float cos = (float) Math.cos(Math.PI - rotation);

        class_4587 matrices = graphics.method_51448();
        // The pop in finally keeps the stack balanced even when markers throws into render's
        // catch.
        matrices.method_22903();
        try {
            matrices.method_46416(guiX, guiY, 0);
            matrices.method_22905(scale, scale, 1f);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // The origin is now the plate center, so the frame is drawn at minus half its size.
            graphics.method_25290(FRAME, -FRAME_SIZE / 2, -FRAME_SIZE / 2, 0, 0,
                FRAME_SIZE, FRAME_SIZE, FRAME_SIZE, FRAME_SIZE);

            // Pixels per block in frame texels: a view radius of 37.5 gives 43 / 37.5 ≈ 1.15. The
            // clip of 42 keeps markers one texel inside the disc, with round clipping and arena
            // shading on.
            float k = DISC_RADIUS / viewRadius();
            markers(graphics, state, cx, cz, sin, cos, k, 42f, true, true);

            /* The direction arrow at half size, above the markers. */
            matrices.method_22903();
            // The arrow is never rotated; the map turns around it, so it always points up the
            // plate.
            matrices.method_46416(0f, 0f, 300f);
            matrices.method_22905(0.5f, 0.5f, 1f);
            graphics.method_25290(ARROW, -ARROW_WIDTH / 2, -ARROW_HEIGHT / 2, 0, 0,
                ARROW_WIDTH, ARROW_HEIGHT, ARROW_WIDTH, ARROW_HEIGHT);
            matrices.method_22909();

            // Each letter is the previous position turned a quarter turn with the same sin/cos, so
            // with sin = -1 and cos = 0 north lands at (0, 45) and east at (-45, 0).
            letter(graphics, CARDINALS[0], cos * LETTER_RADIUS, -sin * LETTER_RADIUS, NORTH);
            letter(graphics, CARDINALS[1], sin * LETTER_RADIUS, cos * LETTER_RADIUS, LETTER);
            letter(graphics, CARDINALS[2], -cos * LETTER_RADIUS, sin * LETTER_RADIUS, LETTER);
            letter(graphics, CARDINALS[3], -sin * LETTER_RADIUS, -cos * LETTER_RADIUS, LETTER);
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Draws a centered label with a one-pixel outline: four copies offset by one pixel in OUTLINE,
     * then the fill on top, all at 0.75 scale and z 300.
     */
    private static void letter(class_332 graphics, class_2561 text, float dx, float dy, int color) {
        class_327 font = class_310.method_1551().field_1772;
        class_4587 matrices = graphics.method_51448();

        matrices.method_22903();
        matrices.method_46416(dx, dy, 300f);
        matrices.method_22905(0.75f, 0.75f, 1f);

        // The offsets are taken after the 0.75 scale, so centering uses the font's unscaled width.
        int x = -font.method_27525(text) / 2;
        int y = -4;

        graphics.method_51439(font, text, x - 1, y, OUTLINE, false);
        graphics.method_51439(font, text, x + 1, y, OUTLINE, false);
        graphics.method_51439(font, text, x, y - 1, OUTLINE, false);
        graphics.method_51439(font, text, x, y + 1, OUTLINE, false);
        graphics.method_51439(font, text, x, y, color, false);
        matrices.method_22909();
    }

    /**
     * Draws the horde markers on top of Xaero's minimap, in Xaero's own frame:
     * the canvas is scaled by {@code unit}, and markers are clipped to
     * {@code halfView}.
     */
    public static void drawOnXaero(class_332 c, double viewerX, double viewerZ, double ps, double pc,
            double pixelsPerBlock, int halfView, float unit, boolean circle) {
        HordeClientState state = HordeClientState.current();

        // A zero or negative unit or halfView would give a division by zero or a negative clip, so
        // nothing is drawn.
        if (state == null || unit <= 0f || halfView <= 0) {
            return;
        }

        class_4587 matrices = c.method_51448();
        matrices.method_22903();
        try {
            matrices.method_22905(unit, unit, 1f);

            // The shader color is reset to opaque white so the quads and icons keep their own
            // colors.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            // fillArena is false here, so the host minimap's terrain shows through under the rim
            // and markers.
            markers(c, state, viewerX, viewerZ, (float) ps, (float) pc, (float) (pixelsPerBlock / unit),
                halfView / unit - 1f, circle, false);
        } finally {
            matrices.method_22909();
        }
    }

    /* ----------------------------------------------------------- the content */

    /**
     * The horde's whole content - arena, rings, markers - against any canvas
     * centered on the viewer, so the plate, Xaero's minimap and the big map draw
     * the same map.
     *
     * @param viewerX        the reference position the canvas is centered on
     * @param pixelsPerBlock canvas pixels per world block
     * @param clip           how far from the center markers may stand
     * @param round          clip to a circle instead of a square
     * @param fillArena      whether the arena ground is shaded too
     */
    static void markers(class_332 graphics, HordeClientState state, double viewerX, double viewerZ,
            float sin, float cos, float pixelsPerBlock, float clip, boolean round, boolean fillArena) {
        // Entity, orb, pickup, site and mate positions are added to ox and oz below, so they are
        // taken as offsets from the arena center; ox and oz turn them into offsets from the
        // viewer.
        class_4587 matrices = graphics.method_51448();

        float ox = (float) (state.cx - viewerX);
        float oz = (float) (state.cz - viewerZ);

        float arenaX = mapX(ox, oz, sin, cos, pixelsPerBlock);
        float arenaY = mapY(ox, oz, sin, cos, pixelsPerBlock);
        float arenaRadius = state.radius * pixelsPerBlock;

        /* One buffer for the quads that follow. */
        Matrix4f matrix = matrices.method_23760().method_23761();
        // Every dot and quad up to the next flush goes into this one buffer, as four vertices
        // each.
        class_4588 lines = graphics.method_51450().getBuffer(class_1921.method_51784());

        /* The arena ground first, when asked. */
        if (fillArena) {
            // The shading is clipped one unit wider than the markers so it reaches under the rim
            // dots at the clip edge.
            arena(lines, matrix, state, ox, oz, sin, cos, pixelsPerBlock, arenaX, arenaY, arenaRadius,
                clip + 1f, round);
        }

        /* The arena rim, as an outline. */
        for (int i = 0; i < RING_POINTS; i++) {
            float px = arenaX + RING_COS[i] * arenaRadius;
            float py = arenaY + RING_SIN[i] * arenaRadius;

            if (inside(px, py, clip - 0.5f, round)) {
                pixel(lines, matrix, px, py, 1, EDGE);
            }
        }

        /* The raid site and its dotted ring while the raid is in state 0. */
        if (state.raidArena && state.raidState == 0) {
            float qx = ox + (float) (state.raidX - state.cx);
            float qz = oz + (float) (state.raidZ - state.cz);
            float rx = mapX(qx, qz, sin, cos, pixelsPerBlock);
            float ry = mapY(qx, qz, sin, cos, pixelsPerBlock);
            float radius = state.raidRing * pixelsPerBlock;

            for (int i = 0; i < RING_POINTS; i += 6) {
                float px = rx + RING_COS[i] * radius;
                float py = ry + RING_SIN[i] * radius;

                if (inside(px, py, clip - 0.5f, round)) {
                    pixel(lines, matrix, px, py, 1, 0xB0F27BD0);
                }
            }

            // clip - 2 keeps the whole 4-pixel center dot inside.
            if (inside(rx, ry, clip - 2f, round)) {
                pixel(lines, matrix, rx, ry, 4, OUTLINE);
                pixel(lines, matrix, rx, ry, 2, 0xD0F27BD0);
            }
        }

        /* Orbs, up to a cap. */
        int drawn = 0;

        for (HordeClientState.Orb orb : state.orbs.values()) {
            if (drawn++ >= ORB_CAP) {
                break;
            }

            // Entries whose collect is zero or more are skipped, for orbs here and for pickups
            // below.
            if (orb.collect >= 0) {
                continue;
            }

            float px = ox + orb.x;
            float py = oz + orb.z;
            float mx = mapX(px, py, sin, cos, pixelsPerBlock);
            float my = mapY(px, py, sin, cos, pixelsPerBlock);

            if (inside(mx, my, clip - 0.5f, round)) {
                // The tier color gets alpha 0xC0 ORed over it, so orb dots are slightly
                // translucent.
                pixel(lines, matrix, mx, my, 1, 0xC0000000 | HordeColors.orb(orb.tier));
            }
        }

        /* Common enemies (flags 1 and 2 clear): an outline pass, then a fill. */
        for (int pass = 0; pass < 2; pass++) {
            drawn = 0;

            for (HordeClientState.Enemy enemy : state.enemies.values()) {
                if (drawn++ >= ENEMY_CAP) {
                    break;
                }

                // Entries with flag 1 or 2 are elites and bosses, drawn later on a higher layer.
                if ((enemy.flags & 3) != 0) {
                    continue;
                }

                float px = ox + enemy.rx;
                float py = oz + enemy.rz;
                float mx = mapX(px, py, sin, cos, pixelsPerBlock);
                float my = mapY(px, py, sin, cos, pixelsPerBlock);

                // clip - 1.5 keeps most of the 4-pixel outline square inside the view.
                if (!inside(mx, my, clip - 1.5f, round)) {
                    continue;
                }

                if (pass == 0) {
                    pixel(lines, matrix, mx, my, 4, OUTLINE);
                } else {
                    pixel(lines, matrix, mx, my, 2, ENEMY);
                }
            }
        }

        /* Flush the quads before the item icons. */
        graphics.method_51452();

        /* Pickups show as their item; kinds 5 and 6 stay pinned to the rim. */
        for (HordeClientState.Pickup pickup : state.pickups.values()) {
            // Item icons need the quads flushed first, which is why pickups come after all the
            // dots.
            if (pickup.collect >= 0) {
                continue;
            }

            float px = ox + pickup.x;
            float py = oz + pickup.z;
            float mx = mapX(px, py, sin, cos, pixelsPerBlock);
            float my = mapY(px, py, sin, cos, pixelsPerBlock);
            float clamp = clip - 4f;

            // Out-of-view pickups of kinds 5 and 6 are moved onto the rim with pin; all other
            // kinds are dropped.
            if (!inside(mx, my, clamp, round)) {
                if (pickup.kind != 5 && pickup.kind != 6) {
                    continue;
                }

                float factor = pin(mx, my, clamp, round);
                mx *= factor;
                my *= factor;
            }

            class_1799 stack = pickup(pickup.kind);
            // The icon is 16 pixels drawn at half size, so subtracting 4 centers the 8-pixel
            // result on the point.
            item(graphics, stack, Math.round(mx) - 4, Math.round(my) - 4);
        }

        /* The wild-route guide, pinned to the rim when out of view. */
        float[] wild = HordeGuide.wildPosition(state);

        // wildPosition may return null, and then no guide is drawn; when present it is always kept
        // in view by pinning.
        if (wild != null) {
            float px = ox + wild[0];
            float py = oz + wild[1];
            float mx = mapX(px, py, sin, cos, pixelsPerBlock);
            float my = mapY(px, py, sin, cos, pixelsPerBlock);
            float clamp = clip - 4f;

            if (!inside(mx, my, clamp, round)) {
                float factor = pin(mx, my, clamp, round);
                mx *= factor;
                my *= factor;
            }

            item(graphics, HordeGuide.wildIcon(), Math.round(mx) - 4, Math.round(my) - 4);
        }

        /* Sites, except those in state 2. */
        for (HordeSitesView.Site site : state.sites.sites.values()) {
            // Sites in state 2 never show; kind 2 shows only in state 0, and every other kind
            // shows in states other than 2.
            if (site.state == 2) {
                continue;
            }

            /* Kind 2 sites only show while in state 0. */
            if (site.kind == 2 && site.state != 0) {
                continue;
            }

            float px = ox + site.x;
            float py = oz + site.z;
            float mx = mapX(px, py, sin, cos, pixelsPerBlock);
            float my = mapY(px, py, sin, cos, pixelsPerBlock);

            // The 7.5-unit margin keeps the 6-pixel-radius badge inside the view.
            if (!inside(mx, my, clip - 6.5f - 1f, round)) {
                continue;
            }

            site(graphics, site.kind, Math.round(mx), Math.round(my));
        }

        // This flush ends the lower layer before the translation, so the z 200 content is batched
        // separately.
        graphics.method_51452();

        matrices.method_22903();
        try {
            // Elites, bosses, the raid badge and mates are lifted 200 units so they lie above the
            // dots and icons drawn so far.
            matrices.method_46416(0f, 0f, 200f);

            // The matrix and buffer are fetched again because the translation changed the pose and
            // the flush above ended the previous batch.
            matrix = matrices.method_23760().method_23761();
            lines = graphics.method_51450().getBuffer(class_1921.method_51784());

            // Pulses and blinking run on wall-clock time, so they keep moving at the same speed
            // however fast the game ticks.
            long now = System.currentTimeMillis();

            /* Elites and bosses: bosses pulse and pin to the rim; their icons
               draw after the flush below. */
            List<HordeClientState.Enemy> commanders = null;
            // The two lists are parallel: the position at each index belongs to the enemy at the
            // same index. They are allocated only when an elite or boss is in view.
            List<int[]> commandersAt = null;

            for (HordeClientState.Enemy enemy : state.enemies.values()) {
                if ((enemy.flags & 3) == 0) {
                    continue;
                }

                float px = ox + enemy.rx;
                float py = oz + enemy.rz;
                float mx = mapX(px, py, sin, cos, pixelsPerBlock);
                float my = mapY(px, py, sin, cos, pixelsPerBlock);

                // Bosses are always kept in view by pinning. A ready head needs a wider margin
                // (8.5) and a larger pulse base (7.5) than the skull (6.5 and 5.5).
                if ((enemy.flags & 2) != 0) {
                    boolean face = HordeMapHeads.ready(state, enemy);
                    float clamp = clip - (face ? 8.5f : 6.5f);

                    if (!inside(mx, my, clamp, round)) {
                        float shrink = pin(mx, my, clamp, round);
                        mx *= shrink;
                        my *= shrink;
                    }

                    // The boss matching the raid type while the raid is in state 2 pulses in the
                    // raid color instead of BOSS.
                    boolean called = state.raidState == 2 && enemy.type == state.raidType;

                    pulse(lines, matrix, Math.round(mx), Math.round(my), face ? 7.5f : 5.5f, now,
                        called ? 0xFFF27BD0 : BOSS);
                } else if (!inside(mx, my, clip - 4.5f - 1f, round)) {
                    continue;
                }

                if (commanders == null) {
                    commanders = new ArrayList<>(4);
                    commandersAt = new ArrayList<>(4);
                }

                commanders.add(enemy);
                commandersAt.add(new int[] {Math.round(mx), Math.round(my)});
            }

            /* The raid marker: its ring in state 2, a blinking pinned badge in state 1. */
            if (state.raidState == 1 || state.raidState == 2) {
                float qx = ox + (float) (state.raidX - state.cx);
                float qz = oz + (float) (state.raidZ - state.cz);
                float rx = mapX(qx, qz, sin, cos, pixelsPerBlock);
                float ry = mapY(qx, qz, sin, cos, pixelsPerBlock);

                if (state.raidState == 2) {
                    float radius = state.raidRing * pixelsPerBlock;

                    // In state 2 the ring uses every second sample, 128 dots, which reads as
                    // nearly solid.
                    for (int i = 0; i < RING_POINTS; i += 2) {
                        float px = rx + RING_COS[i] * radius;
                        float py = ry + RING_SIN[i] * radius;

                        if (inside(px, py, clip - 0.5f, round)) {
                            pixel(lines, matrix, px, py, 1, 0xFFF27BD0);
                        }
                    }
                } else {
                    // In state 1 the badge is pinned 7 units inside the clip, enough for its
                    // 6-pixel radius.
                    float clamp = clip - 6f - 1f;

                    if (!inside(rx, ry, clamp, round)) {
                        float shrink = pin(rx, ry, clamp, round);
                        rx *= shrink;
                        ry *= shrink;
                    }

                    // now / 400 % 2 flips every 400 ms, so the badge alternates between the two
                    // colors.
                    raid(graphics, now / 400 % 2 == 0 ? 0xFFFFFFFF : 0xFFF27BD0, Math.round(rx), Math.round(ry));
                }
            }

            // The pulses and the raid ring are flushed so the crown, skull and head textures draw
            // over them.
            graphics.method_51452();

            if (commanders != null) {
                for (int i = 0; i < commanders.size(); i++) {
                    HordeClientState.Enemy enemy = commanders.get(i);
                    int[] at = commandersAt.get(i);

                    // Flag 1 alone gives a crown; a boss gets its cached head when ready, else a
                    // skull.
                    if ((enemy.flags & 2) == 0) {
                        elite(graphics, at[0], at[1]);
                    } else if (HordeMapHeads.ready(state, enemy)) {
                        HordeMapHeads.draw(matrix, state, enemy, at[0], at[1], HEAD);
                    } else {
                        boss(graphics, at[0], at[1]);
                    }
                }
            }

            /* Teammates last: the living first, the fallen on top. */
            matrices.method_46416(0f, 0f, 160f);

            for (int pass = 0; pass < 2; pass++) {
                for (HordeClientState.Mate mate : state.mates()) {
                    // Skipped mates are those marked out; pass 0 takes the living and pass 1 the
                    // downed, so downed markers are drawn last and land on top.
                    if (mate.out() || mate.down() != (pass == 1)) {
                        continue;
                    }

                    float px = ox + mate.x;
                    float py = oz + mate.z;
                    float mx = mapX(px, py, sin, cos, pixelsPerBlock);
                    float my = mapY(px, py, sin, cos, pixelsPerBlock);

                    // Living mates keep 8 units from the edge for their 12-pixel square, downed
                    // mates keep 7.
                    float clamp = clip - (pass == 1 ? 7 : 8);

                    if (!inside(mx, my, clamp, round)) {
                        float shrink = pin(mx, my, clamp, round);
                        mx *= shrink;
                        my *= shrink;
                    }

                    if (pass == 1) {
                        // The buffer is fetched again here because mate flushes the batch for each
                        // head it draws.
                        fallen(graphics.method_51450().getBuffer(class_1921.method_51784()),
                            matrix, Math.round(mx), Math.round(my), now);

                        continue;
                    }

                    mate(graphics, mate, Math.round(mx), Math.round(my));
                }
            }

            graphics.method_51452();
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Shades the ground inside the arena circle, row by row, within the disc
     * (or square) of half-size {@code clip}.
     */
    private static void arena(class_4588 lines, Matrix4f matrix, HordeClientState state, float ox, float oz,
            float sin, float cos, float pixelsPerBlock, float centerX, float centerY, float radius, float clip,
            boolean round) {
        // Rows span the overlap of the arena's vertical extent and the clip: clip 43 with the
        // arena at y 10 and radius 40 gives rows -30 to 42.
        int fromZ = (int) Math.floor(Math.max(-clip, centerY - radius));
        int toZ = (int) Math.ceil(Math.min(clip, centerY + radius));

        for (int z = fromZ; z < toZ; z++) {
            // Each row is sampled at its pixel center.
            float y = z + 0.5f;
            float dy = y - centerY;

            float span = radius * radius - dy * dy;
            // For a round clip this is the squared half-width of the clip disc on this row; a
            // square clip uses 1 so the test below passes.
            float rimX = round ? clip * clip - y * y : 1f;

            if (span <= 0f || rimX <= 0f) {
                continue;
            }

            float chord = (float) Math.sqrt(span);

            /* The row is limited by both the arena circle and the clip shape. */
            float chordX = round ? (float) Math.sqrt(rimX) : clip;

            // The row runs from the larger left edge to the smaller right edge of the arena chord
            // and the clip chord.
            int left = Math.round(Math.max(centerX - chord, -chordX));
            int right = Math.round(Math.min(centerX + chord, chordX));

            /* Runs of one color leave as ONE quad. */
            int runFrom = left;
            int runColor = 0;

            // Colors are run-length merged: a quad is sent only when the color changes or the row
            // ends. For example, shades A, A, B become one 2-pixel quad of A and one of B. x ==
            // right is never shaded; it only forces the final run out.
            for (int x = left; x <= right; x++) {
                int color = 0;

                if (x < right) {
                    float px = x + 0.5f;
                    // This inverts mapX and mapY (the transpose of the turn), divides out
                    // pixelsPerBlock and subtracts the viewer offset, giving a position relative
                    // to the arena center for shade.
                    float wx = (sin * px + cos * y) / pixelsPerBlock - ox;
                    float wz = (-cos * px + sin * y) / pixelsPerBlock - oz;

                    color = shade(state, wx, wz);
                }

                if (color != runColor || x == right) {
                    if (runColor != 0 && x > runFrom) {
                        quad(lines, matrix, runFrom, z, x, z + 1, runColor);
                    }

                    runFrom = x;
                    runColor = color;
                }
            }
        }
    }

    /**
     * Ground that is not open gets one fixed dark color. Open ground blends by height from ARENA's
     * base color toward a lighter tone, or darkens below zero.
     */
    private static int shade(HordeClientState state, float rx, float rz) {
        if (!state.open(rx, rz)) {
            return 0xFF1E1D30;
        }

        float height = state.ground(rx, rz);
        // Example: height 7 gives t = 0.5 and color (74, 73, 103), and the odd band adds (6, 6,
        // 8). Height -7 is clamped to t = -0.3 and gives (29, 29, 56), with blue darkened half as
        // much.
        float t = Math.max(-0.3f, Math.min(1f, height / 14f));
        int r = 0x2A;
        int g = 0x29;
        int b = 0x42;

        if (t >= 0f) {
            r += Math.round((0x6A - r) * t);
            g += Math.round((0x68 - g) * t);
            b += Math.round((0x8C - b) * t);
        } else {
            r = Math.round(r * (1f + t));
            g = Math.round(g * (1f + t));
            b = Math.round(b * (1f + t * 0.5f));
        }

        /* Alternating bands every two blocks of height. */
        if (((int) Math.floor(height / 2f) & 1) == 1) {
            r += 6;
            g += 6;
            b += 8;
        }

        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Blits the crown centered on the point; integer halving puts odd-sized textures one pixel
     * right and up of center.
     */
    static void elite(class_332 graphics, int cx, int cy) {
        RenderSystem.enableBlend();
        graphics.method_25290(CROWN, cx - CROWN_WIDTH / 2, cy - CROWN_HEIGHT / 2,
            0, 0, CROWN_WIDTH, CROWN_HEIGHT, CROWN_WIDTH, CROWN_HEIGHT);
    }

    static void boss(class_332 graphics, int cx, int cy) {
        RenderSystem.enableBlend();
        graphics.method_25290(SKULL, cx - SKULL_WIDTH / 2, cy - SKULL_HEIGHT / 2,
            0, 0, SKULL_WIDTH, SKULL_HEIGHT, SKULL_WIDTH, SKULL_HEIGHT);
    }

    /**
     * A site marker: the NPC head when it is ready, otherwise a colored badge
     * with an item icon.
     */
    static void site(class_332 graphics, int kind, int cx, int cy) {
        // A ready NPC head replaces the badge; pending quads are flushed first so the head lands
        // over them.
        Matrix4f matrix = graphics.method_51448().method_23760().method_23761();

        if (HordeMapHeads.npcReady(kind)) {
            graphics.method_51452();
            HordeMapHeads.drawNpc(matrix, kind, cx, cy, NPC_HEAD);

            return;
        }

        // Kinds 2, 3, 5 and 6 have their own badge colors and items; every other kind falls back
        // to the ALTAR color and blaze powder.
        int disc = switch (kind) {
            case 2 -> MERCHANT;
            case 3 -> SHRINE;
            case 5 -> 0xFF8AD22A;
            case 6 -> 0xFFC890F0;
            default -> ALTAR;
        };

        badge(graphics, matrix, cx, cy, disc);

        String item = switch (kind) {
            case 2 -> "cobblemon:relic_coin";
            case 3 -> "cobblemon:ice_gem";
            case 5 -> "minecraft:emerald";
            case 6 -> "minecraft:book";
            default -> "minecraft:blaze_powder";
        };

        item(graphics, HordeWorldRenderer.stack(item, false), cx - 4, cy - 4);
    }

    /** The raid badge: its ring color and a nether star. */
    static void raid(class_332 graphics, int ring, int cx, int cy) {
        // Same badge as a site but colored by the caller, which lets the blinking raid state swap
        // colors each 400 ms.
        Matrix4f matrix = graphics.method_51448().method_23760().method_23761();
        badge(graphics, matrix, cx, cy, ring);

        item(graphics, HordeWorldRenderer.stack("minecraft:nether_star", false), cx - 4, cy - 4);
    }

    /**
     * A teammate: an outlined square in the mate's color, with the player's
     * head on top.
     */
    static void mate(class_332 graphics, HordeClientState.Mate mate, int cx, int cy) {
        // A 12-pixel OUTLINE square, then a 10-pixel square in the mate's color with alpha forced
        // opaque, then an 8-pixel head at offset 2, leaving a one-pixel colored border.
        Matrix4f matrix = graphics.method_51448().method_23760().method_23761();
        class_4588 lines = graphics.method_51450().getBuffer(class_1921.method_51784());
        int half = 6;

        quad(lines, matrix, cx - half, cy - half, cx + half, cy + half, OUTLINE);
        quad(lines, matrix, cx - half + 1, cy - half + 1, cx + half - 1, cy + half - 1,
            0xFF << 24 | mate.color());

        /* Flush the square before the head is drawn over it. */
        graphics.method_51452();
        RenderSystem.enableBlend();

        class_7532.method_52722(graphics, skin(mate), cx - half + 2, cy - half + 2, 2 * half - 4);
    }

    private static class_8685 skin(HordeClientState.Mate mate) {
        // The player list entry's skin is used when present; with no network handler or no entry,
        // the skin comes from class_1068.method_4648 keyed by the mate's id.
        class_634 handler = class_310.method_1551().method_1562();
        class_640 entry = handler == null ? null : handler.method_2871(mate.id);

        return entry != null ? entry.method_52810() : class_1068.method_4648(mate.id);
    }

    /** A round backdrop for a marker that has no face of its own. */
    private static void badge(class_332 graphics, Matrix4f matrix, int cx, int cy, int color) {
        // Three nested discs of radius 6, 5 and 4 give a one-pixel outline, a one-pixel colored
        // ring and a dark middle.
        class_4588 lines = graphics.method_51450().getBuffer(class_1921.method_51784());

        disc(lines, matrix, cx, cy, BADGE_RADIUS, OUTLINE);
        disc(lines, matrix, cx, cy, BADGE_RADIUS - 1, color);
        disc(lines, matrix, cx, cy, BADGE_RADIUS - 2, BADGE_MIDDLE);
    }

    /** A filled circle built from horizontal slices. */
    private static void disc(class_4588 lines, Matrix4f matrix, int cx, int cy, int radius, int color) {
        // Each row is one quad whose rounded half-width comes from radius² minus the row center's
        // offset squared, so rows run from -radius to radius - 1.
        for (int row = -radius; row < radius; row++) {
            float dy = row + 0.5f;
            int span = Math.round(class_3532.method_15355(radius * radius - dy * dy));

            quad(lines, matrix, cx - span, cy + row, cx + span, cy + row + 1, color);
        }
    }

    /** A fallen teammate: a pulsing ring and a plate that blinks every 400 ms. */
    static void fallen(class_4588 lines, Matrix4f matrix, int cx, int cy, long now) {
        // The ring pulses from radius 8, and the plate swaps its red and white every 400 ms.
        pulse(lines, matrix, cx, cy, 8f, now, 0xFFFFFFFF);
        fallenPlate(lines, matrix, cx, cy, now / 400 % 2 == 0);
    }

    /**
     * The gravestone: an outlined slab with a cross, red on white or white on
     * red depending on {@code red}.
     */
    static void fallenPlate(class_4588 lines, Matrix4f matrix, int cx, int cy, boolean red) {
        // The two outline rectangles (13 by 11 and 11 by 13) overlap into a slab with cut corners;
        // the fills do the same one pixel inside, and two crossing bars form the cross.
        int fill = red ? FALLEN_RED : 0xFFFFFFFF;
        int cross = red ? 0xFFFFFFFF : FALLEN_RED;

        quad(lines, matrix, cx - 6, cy - 5, cx + 7, cy + 6, OUTLINE);
        quad(lines, matrix, cx - 5, cy - 6, cx + 6, cy + 7, OUTLINE);
        quad(lines, matrix, cx - 5, cy - 4, cx + 6, cy + 5, fill);
        quad(lines, matrix, cx - 4, cy - 5, cx + 5, cy + 6, fill);

        quad(lines, matrix, cx - 1, cy - 3, cx + 2, cy + 4, cross);
        quad(lines, matrix, cx - 3, cy - 1, cx + 4, cy + 2, cross);
    }

    /** An expanding, fading ring. */
    private static void pulse(class_4588 lines, Matrix4f matrix, int cx, int cy, float base, long now, int color) {
        // phase runs 0 to 1 every 1200 ms: at 600 ms the radius is base + 2 and alpha 100. Every
        // eighth sample gives 32 dots, and the color's own alpha is replaced.
        float phase = now % 1200 / 1200f;
        float radius = base + phase * 4f;
        int alpha = (int) (200 * (1f - phase));
        int tint = alpha << 24 | color & 0xFFFFFF;

        for (int i = 0; i < RING_POINTS; i += PULSE_STEP) {
            float px = cx + RING_COS[i] * radius;
            float py = cy + RING_SIN[i] * radius;

            pixel(lines, matrix, px, py, 1, tint);
        }
    }

    /** An item icon at half size. */
    static void item(class_332 graphics, class_1799 stack, int x, int y) {
        // Translating before scaling keeps x and y in the caller's units while the item is drawn
        // at half size.
        class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 0);
        matrices.method_22905(0.5f, 0.5f, 1f);

        graphics.method_51427(stack, 0, 0);
        matrices.method_22909();
    }

    static class_1799 pickup(int kind) {
        // Kinds outside 1 to 6 map to index 0; index 0 and kind 5 share the default chest item.
        int index = kind > 0 && kind < PICKUPS.length ? kind : 0;

        class_1799 stack = PICKUPS[index];

        if (stack == null) {
            String item = switch (index) {
                case 1 -> "oran_berry";
                case 2 -> "magnet";
                case 3 -> "thunder_stone";
                case 4 -> "rare_candy";
                case 6 -> "yellow_gilded_chest";
                default -> "gilded_chest";
            };

            // Each index is looked up in the registry once and then cached; a missing item is
            // replaced by class_1802.field_8106 and cached as well.
            class_2960 id = class_2960.method_60655("cobblemon", item);
            stack = class_7923.field_41178.method_10250(id)
                ? new class_1799(class_7923.field_41178.method_10223(id))
                : new class_1799(class_1802.field_8106);
            PICKUPS[index] = stack;
        }

        return stack;
    }

    /** World offset to map coordinates, turned with the camera. */
    private static float mapX(float dx, float dz, float sin, float cos, float pixelsPerBlock) {
        // mapX and mapY turn an offset by the camera angle and scale it: with sin = 1 and cos = 0,
        // (dx, dz) becomes (dx, dz) * pixelsPerBlock; with sin = 0 and cos = 1 it becomes (-dz,
        // dx).
        return (sin * dx - cos * dz) * pixelsPerBlock;
    }

    private static float mapY(float dx, float dz, float sin, float cos, float pixelsPerBlock) {
        return (cos * dx + sin * dz) * pixelsPerBlock;
    }

    /**
     * Round clips compare squared lengths to avoid a square root; square clips test each axis.
     * Both include the boundary.
     */
    private static boolean inside(float x, float y, float clip, boolean round) {
        if (round) {
            return x * x + y * y <= clip * clip;
        }

        return Math.abs(x) <= clip && Math.abs(y) <= clip;
    }

    /** The factor that walks a pin to the plate's rim along its own ray. */
    private static float pin(float x, float y, float clip, boolean round) {
        // Round example: clamp 38 and point (60, 80) give length 100 and factor 0.38, so (22.8,
        // 30.4). A square clip uses the larger axis, 80, and gives (28.5, 38). A point at the
        // center is left alone.
        float length = round ? (float) Math.sqrt(x * x + y * y) : Math.max(Math.abs(x), Math.abs(y));

        return length > 0f ? clip / length : 1f;
    }

    /** A square dot, centered on its snapped pixel. */
    static void pixel(class_4588 lines, Matrix4f matrix, float x, float y, int size, int color) {
        // The top-left corner snaps to a whole pixel: size 4 at x 10 covers 8 to 12, and size 1 at
        // x 3.7 covers 3 to 4.
        float left = Math.round(x - size / 2f);
        float top = Math.round(y - size / 2f);

        quad(lines, matrix, left, top, left + size, top + size, color);
    }

    /**
     * Writes the corners in the order (x1,y1), (x1,y2), (x2,y2), (x2,y1) at z 0; any depth comes
     * from the matrix translation.
     */
    private static void quad(class_4588 lines, Matrix4f matrix, float x1, float y1, float x2, float y2, int color) {
        lines.method_22918(matrix, x1, y1, 0).method_39415(color);
        lines.method_22918(matrix, x1, y2, 0).method_39415(color);
        lines.method_22918(matrix, x2, y2, 0).method_39415(color);
        lines.method_22918(matrix, x2, y1, 0).method_39415(color);
    }
}
