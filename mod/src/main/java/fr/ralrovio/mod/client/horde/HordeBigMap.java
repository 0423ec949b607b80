/*
 * Draws a full-screen map of the current run over a dimmed screen. prepare turns the state's
 * terrain byte grid into a texture once per state, and again when the map id changes. render then
 * stacks, in order: a dark disc, that texture, a rim, coins, the minimap markers, the player pulse
 * and arrow, fallen-mate labels, compass letters, a title and a counted legend. Every size comes
 * from one canvas factor, the screen measured against a 900x506 base, so the layout scales as one
 * unit. The static fields keep the baked texture and what it was painted for between frames.
 */
package fr.ralrovio.mod.client.horde;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.ralrovio.mod.common.RalrovioCommon;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * The Horde big map, shown while the player-list key is held during a run: a terrain disc baked from
 * the client's terrain grid by {@link HordeMapPaint}, the minimap's markers scaled up over it, the
 * player pulse and arrow, compass letters, a title and a legend panel with counts.
 */
public final class HordeBigMap {

    /**
     * The baked terrain texture lives under this one id; prepare releases the previous texture
     * under it before registering a new one, so only one is held at a time.
     */
    private static final class_2960 TEXTURE_ID = RalrovioCommon.getIdentifier("horde_big_map");
    private static final class_2960 ARROW = RalrovioCommon.getIdentifier("textures/gui/hud/direction_arrow.png");
    /**
     * Both arrow draws centre the sprite by offsetting half of each size, which with integer
     * division is -8 and -10.
     */
    private static final int ARROW_WIDTH = 17;
    private static final int ARROW_HEIGHT = 21;

    /** Pixel radius of the map disc before the viewport scale. */
    private static final float RADIUS = 200f;
    /** Legend column gap to the right of the disc. */
    private static final float LEGEND_GAP = 28f;
    /**
     * Width of the legend rows before scaling; counts are right-aligned to its right edge.
     */
    private static final float LEGEND_WIDTH = 150f;
    /**
     * Height of one legend row before scaling.
     */
    private static final float ROW = 19f;

    /** Blocks trimmed off the arena radius for the area the map shows. */
    private static final float WALL_SHOWN = 5f;

    /** Pixels per marker unit before the viewport scale. */
    private static final float MARKER_UNIT = 1.5f;
    /** Sprite scale inside the legend. */
    private static final float LEGEND_ICON = 0.85f;

    private static final int OUTLINE = 0xFF2F2F2F;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int LIGHT = 0xFFD9D9D9;
    private static final int GREY = 0xFF8A8A8A;
    private static final int GOLD = 0xFFFFB64E;
    private static final int NORTH = 0xFFEB6262;
    private static final int DISC = 0xFF201F33;
    private static final int RIM = 0xFF4A4870;
    private static final int COIN = 0xFFFFD629;
    /** Coins drawn per pass at most. */
    private static final int COIN_CAP = 1200;

    /**
     * Kept so prepare can release the old texture before replacing it.
     */
    private static class_1043 texture;
    /** The state the live texture encodes, and the map it was painted for. */
    private static HordeClientState painted;
    /**
     * Null until a map id is seen for the current state; besides choosing the paint theme, it adds
     * the map's name to the title.
     */
    private static String paintedMap;
    /** Whether the baked texture is registered and usable. */
    private static boolean hasTexture;
    /**
     * Always odd, 2 * half + 1, so the run centre falls on one middle pixel.
     */
    private static int textureSize;

    private HordeBigMap() {
    }

    /** True while the map may replace the vanilla player list on Tab. */
    public static boolean hidesPlayerList() {
        // Broader than showing(): it depends only on a run being active, not on the key or an open
        // screen.
        return HordeClientState.active();
    }

    /** True while the map should be drawn: a run is active, no screen is open and the player-list key is held. */
    public static boolean showing() {
        // Also false while HordeEvolution is playing, so the map is not drawn over it.
        class_310 client = class_310.method_1551();
        return HordeClientState.active()
            && client.field_1755 == null
            && client.field_1724 != null
            && client.field_1690.field_1907.method_1434()
            && !HordeEvolution.playing();
    }

    /**
     * Bake the terrain texture - once per client state, and again when the map id changes.
     */
    private static void prepare(HordeClientState state) {
        class_310 client = class_310.method_1551();
        // The map id is only looked up while both world and player exist; a null id never forces a
        // repaint on its own.
        String map = client.field_1687 != null && client.field_1724 != null ? HordeScenery.mapId(client) : null;
        // Skips work when this state is already painted and the id is unknown or unchanged.
        // Example: same state but the id goes from a to b, so it repaints with b's theme; a new
        // state repaints even with no id.
        if (painted == state && (map == null || map.equals(paintedMap))) return;
        // A new state drops the old id so its theme and title are not carried into a state whose
        // map is not yet known.
        if (painted != state) paintedMap = null;
        painted = state;
        if (map != null) paintedMap = map;
        // Cleared before the grid check, so a state without a terrain grid draws no terrain
        // instead of the last state's texture. Since painted is already set, that empty state is
        // not checked again each frame unless the id changes.
        hasTexture = false;
        byte[] grid = state.terrainGrid();
        if (grid == null) return;
        // Painted only out to the shown radius.
        int half = state.terrainHalf();
        int size = 2 * half + 1;
        // Painted out to half a block inside the shown radius, with a theme picked from the map
        // id, which may be null; the result is row-major, index z * size + x.
        int[] argb = HordeMapPaint.paint(grid, size, half, shown(state) - 0.5f, HordeMapPaint.theme(paintedMap));
        class_1011 image = new class_1011(class_1011.class_1012.field_4997, size, size, false);
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                int c = argb[z * size + x]; // 0xAARRGGBB, swapped to ABGR for the image
                // Keeps alpha and green and swaps the low and high colour bytes: 0x80112233 keeps
                // 0x80002200, 0x33 moves to bits 16-23 and 0x11 to bits 0-7, giving 0x80332211.
                // The mask after the signed shift drops the copied sign bits.
                image.method_4305(x, z, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
        if (texture != null) client.method_1531().method_4615(TEXTURE_ID);
        // Created and registered only after any previous texture under the same id was released.
        texture = new class_1043(image);
        client.method_1531().method_4616(TEXTURE_ID, texture);
        textureSize = size;
        hasTexture = true;
    }

    /** The radius in blocks the map actually shows. */
    private static float shown(HordeClientState state) {
        // Arena radius minus the wall margin, but at least 8 blocks: radius 40 shows 35, while
        // radius 10 would give 5 and is raised to 8.
        return Math.max(8.0f, state.radius - WALL_SHOWN);
    }

    static void render(class_332 c, HordeClientState state, class_310 client, float tickDelta) {
        prepare(state);

        int width = c.method_51421();
        int height = c.method_51443();
        // A 1800x1012 window gives canvas 2; 1800x600 is limited by height to about 1.19, so the
        // layout fits both ways.
        float canvas = Math.min(width / 900.0f, height / 506.0f); // relative to a 900x506 base viewport
        // gui is the factor from GUI units to physical pixels, used only to snap the centre.
        double gui = client.method_22683().method_4495();
        float radius = RADIUS * canvas;
        // Pixel-snap the centre to the physical pixel grid so the rim is drawn evenly.
        float centerX = (float) (Math.round((width / 2.0f) * gui) / gui);
        // Nudged below the exact middle so the disc fits the window with room for the title and
        // the compass letters.
        float centerY = (float) (Math.round((height / 2.0f + 10.0f * canvas) * gui) / gui);

        // The outer translation is popped in the finally block even when drawing throws.
        class_4587 matrices = c.method_51448();
        matrices.method_22903();
        try {
            // Everything below sits at z 500 or more; the nested layers add 1 for the disc, 3 for
            // markers, then 300, 350 and 400 for the player, labels and text.
            matrices.method_46416(0.0f, 0.0f, 500.0f);
            c.method_25294(0, 0, width, height, 0xA0000000); // the dimming wash
            // The wash is flushed before blending is set up for the disc and texture.
            c.method_51452();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            matrices.method_22903();
            matrices.method_46416(0.0f, 0.0f, 1.0f);
            // The dark base disc under the terrain.
            ring(c, centerX, centerY, 0.0f, radius, DISC);

            // The terrain texture, stretched to the whole disc.
            float pixelsPerBlock = radius / shown(state);
            // The texture's middle pixel marks the run centre, so the origin moves back by
            // gridHalf + 0.5 blocks and one texture pixel is scaled to one block. Example: size 81
            // gives gridHalf 40 and a left edge at centerX - 40.5 * pixelsPerBlock.
            if (hasTexture) {
                int gridHalf = (textureSize - 1) / 2;
                matrices.method_22903();
                matrices.method_46416(centerX - (gridHalf + 0.5f) * pixelsPerBlock,
                    centerY - (gridHalf + 0.5f) * pixelsPerBlock, 0.0f);
                matrices.method_22905(pixelsPerBlock, pixelsPerBlock, 1.0f);
                c.method_25290(TEXTURE_ID, 0, 0, 0.0f, 0.0f, textureSize, textureSize, textureSize, textureSize);
                matrices.method_22909();
            }

            // The rim band and the outline ring over the terrain.
            ring(c, centerX, centerY, radius - 2.0f * canvas, radius + 0.5f, RIM);
            ring(c, centerX, centerY, radius + 0.5f, radius + 3.5f * canvas, OUTLINE);
            matrices.method_22909();

            float unit = MARKER_UNIT * canvas;
            // With radius 400 (canvas 2), shown 35 and unit 3, one block is about 11.4 pixels, so
            // k is about 3.8 marker units per block.
            float k = pixelsPerBlock / unit; // blocks to marker units
            // Markers are drawn in marker units around the disc centre; the clip keeps them inside the rim.
            float clip = (radius - 2.0f * canvas) / unit;
            matrices.method_22903();
            matrices.method_46416(centerX, centerY, 3.0f);
            matrices.method_22905(unit, unit, 1.0f);
            // Drawn first at the same depth, so markers and the player land on top of the coins.
            coins(c, state, k);
            // The minimap's markers, scaled up to map size.
            HordeMinimap.markers(c, state, state.cx, state.cz, 1.0f, 0.0f, k, clip, true, false);
            // The player pulse and arrow.
            player(c, state, client, tickDelta, k);
            fallenLabels(c, state, k, clip);
            matrices.method_22909();

            // The four compass points just past the rim.
            float letter = radius + 12.0f * canvas;
            float size = 1.25f * canvas;
            // Keys line up with spots: north up at negative y, east right, south down, west left;
            // index 0 gets the north colour.
            String[] keys = {"north", "east", "south", "west"};
            float[][] spots = {{0, -letter}, {letter, 0}, {0, letter}, {-letter, 0}};
            matrices.method_22903();
            // Lifts the letters, title and legend above every map layer.
            matrices.method_46416(0.0f, 0.0f, 400.0f);
            for (int i = 0; i < 4; i++) {
                class_2561 text = class_2561.method_43471("screen.ralrovio.horde.minimap." + keys[i]);
                HordeGui.centerOutlined(c, text, centerX + spots[i][0], centerY + spots[i][1] - 4.0f * size, size,
                    i == 0 ? NORTH : LIGHT);
            }
            // The title, followed by the map's name when one is known.
            class_2561 title = paintedMap == null
                ? class_2561.method_43471("screen.ralrovio.horde.bigmap.title")
                : class_2561.method_43471("screen.ralrovio.horde.bigmap.title").method_27661()
                    .method_10852(class_2561.method_43470(" \u00b7 "))
                    .method_10852(class_2561.method_43471("screen.ralrovio.horde.map." + paintedMap));
            // The title sits 40 canvas units above the disc top, well clear of the north letter at
            // 12.
            HordeGui.centerOutlined(c, title, centerX, centerY - radius - 40.0f * canvas, 1.6f * canvas, WHITE);
            // The legend begins to the right of the disc, just below the level of its top.
            legend(c, state, centerX + radius + LEGEND_GAP * canvas, centerY - radius + 6.0f * canvas, canvas, unit);
            matrices.method_22909();
        } finally {
            // Matches the outer push made before the try.
            matrices.method_22909();
        }
    }

    /**
     * A solid annulus between {@code inner} and {@code outer} radius, drawn as a quad strip; each quad
     * is emitted in both windings so it shows whichever way round it faces.
     */
    private static void ring(class_332 c, float cx, float cy, float inner, float outer, int color) {
        // Vertices are written with the current pose, so the caller's translation and scale apply
        // to the ring.
        Matrix4f pose = c.method_51448().method_23760().method_23761();
        class_4588 buffer = c.method_51450().getBuffer(class_1921.method_51784());
        // 160 segments of 2.25 degrees each.
        int segments = 160;
        // An inner radius of 0 collapses both inner corners onto the centre, turning each quad
        // into a wedge; that is how the solid base disc is drawn.
        for (int i = 0; i < segments; i++) {
            double a0 = Math.TAU * i / segments;
            double a1 = Math.TAU * (i + 1) / segments;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Quad corners: outer start, inner start, inner end, outer end.
            float[] xs = {cx + c0 * outer, cx + c0 * inner, cx + c1 * inner, cx + c1 * outer};
            float[] ys = {cy + s0 * outer, cy + s0 * inner, cy + s1 * inner, cy + s1 * outer};
            for (int v = 0; v < 4; v++) buffer.method_22918(pose, xs[v], ys[v], 0).method_39415(color);
            // With both windings, each segment costs eight vertices, 1280 per ring.
            for (int v = 3; v >= 0; v--) buffer.method_22918(pose, xs[v], ys[v], 0).method_39415(color);
        }
        // Flushed at the end so the ring is drawn before the layers put over it.
        c.method_51452();
    }

    /** Uncollected coins as outlined dots: an outline pass, then the coin colour. */
    private static void coins(class_332 c, HordeClientState state, float k) {
        Int2ObjectMap<HordeSitesView.Coin> coins = state.sites.coins;
        // Nothing is emitted or flushed when there are no coins.
        if (coins.isEmpty()) return;
        Matrix4f pose = c.method_51448().method_23760().method_23761();
        class_4588 buffer = c.method_51450().getBuffer(class_1921.method_51784());
        // Every outline goes down in pass 0 before any coin-coloured fill in pass 1, so a
        // neighbour's outline never covers a fill.
        for (int pass = 0; pass < 2; pass++) {
            int index = 0;
            for (HordeSitesView.Coin coin : coins.values()) {
                // The cap also counts coins being collected, because index rises before the
                // collect check.
                if (index++ >= COIN_CAP) break;
                if (coin.collect >= 0.0f) continue; // being collected
                // Coin x/z are scaled by k without subtracting the run centre, so they are used as
                // offsets from it, unlike the player's world position.
                float x = coin.x * k;
                float y = coin.z * k;
                HordeMinimap.pixel(buffer, pose, x, y, pass == 0 ? 3 : 1, pass == 0 ? OUTLINE : COIN);
            }
        }
        c.method_51452();
    }

    /** The player's pulse and direction arrow. */
    private static void player(class_332 c, HordeClientState state, class_310 client, float tickDelta, float k) {
        // Uses the camera entity when one is set and falls back to the local player.
        class_1297 viewer = client.method_1560() != null ? client.method_1560() : client.field_1724;
        // Interpolated camera entity position relative to the run centre.
        float x = (float) (class_3532.method_16436(tickDelta, viewer.field_6014, viewer.method_23317()) - state.cx) * k;
        // The previous and current positions are blended by tickDelta, so the marker moves
        // smoothly between ticks.
        float y = (float) (class_3532.method_16436(tickDelta, viewer.field_5969, viewer.method_23321()) - state.cz) * k;
        class_4587 matrices = c.method_51448();
        matrices.method_22903();
        // The pulse and arrow are drawn around this origin, above the markers.
        matrices.method_46416(x, y, 300.0f);
        Matrix4f pose = matrices.method_23760().method_23761();
        class_4588 buffer = c.method_51450().getBuffer(class_1921.method_51784());
        // The white pulse ring, expanding and fading on a 1.4 s loop.
        float phase = (System.currentTimeMillis() % 1400L) / 1400.0f;
        // Example: 700 ms into the loop gives phase 0.5, radius 9.5 marker units and alpha 110;
        // phase 0 gives radius 5 and alpha 220.
        float radius = 5.0f + phase * 9.0f;
        int alpha = (int) (220 * (1.0f - phase));
        // A ring of 40 single dots rather than a filled band, each white with the fading alpha in
        // its top byte.
        for (int i = 0; i < 40; i++) {
            double angle = Math.TAU * i / 40.0;
            HordeMinimap.pixel(buffer, pose, (float) Math.cos(angle) * radius, (float) Math.sin(angle) * radius,
                1, (alpha << 24) | 0x00FFFFFF);
        }
        // The dots are flushed so the arrow sprite draws over them.
        c.method_51452();
        // The direction arrow, turned with the camera.
        matrices.method_22907(class_7833.field_40718.rotationDegrees(client.field_1773.method_19418().method_19330() + 180.0f));
        // The rotation comes before the 0.6 shrink, and the half-size offset below makes the
        // sprite turn about its centre.
        matrices.method_22905(0.6f, 0.6f, 1.0f);
        c.method_25290(ARROW, -ARROW_WIDTH / 2, -ARROW_HEIGHT / 2, 0.0f, 0.0f, ARROW_WIDTH, ARROW_HEIGHT,
            ARROW_WIDTH, ARROW_HEIGHT);
        matrices.method_22909();
    }

    /** Name and down-timer labels for fallen mates, pulled inside the clip radius. */
    private static void fallenLabels(class_332 c, HordeClientState state, float k, float clip) {
        class_4587 matrices = c.method_51448();
        matrices.method_22903();
        // Labels go at z 350, above the player's layer.
        matrices.method_46416(0.0f, 0.0f, 350.0f);
        for (HordeClientState.Mate mate : state.mates()) {
            if (!mate.down()) continue;
            float x = mate.x * k;
            float y = mate.z * k;
            float reach = (float) Math.sqrt(x * x + y * y);
            float edge = clip - 7.0f;
            // A label beyond 7 units inside the clip is pulled straight toward the centre, keeping
            // its direction: with clip 132, a mate at (200, 0) has reach 200 and edge 125, so x
            // becomes 125.
            if (reach > edge) {
                x *= edge / reach;
                y *= edge / reach;
            }
            // The name sits 9 units below the point and the timer 17 below, clear of the mate's
            // marker.
            HordeGui.centerOutlined(c, class_2561.method_43470(mate.name), x, y + 9.0f, 0.8f, WHITE);
            // Ticks over 20 give whole seconds, floored and held at 0: 59 ticks shows 2.
            HordeGui.centerOutlined(c,
                class_2561.method_43469("screen.ralrovio.horde.hud.coop.down", Math.max(0, mate.downTicks / 20)),
                x, y + 17.0f, 0.75f, 0xFFFF7070);
        }
        matrices.method_22909();
    }

    // The legend.

    private enum Icon { ARROW, MATE, FALLEN, CHEST, BIG_CHEST, MERCHANT, SHOP, TUTOR, SHRINE, ALTAR, RAID, ELITE, BOSS, WILD }

    /** @param count the number to the right, negative for none. */
    private record Row(Icon icon, class_2561 label, int count, int color, HordeClientState.Mate mate) {
        /**
         * For rows not tied to a mate; mate is then null, which only the MATE icon reads.
         */
        Row(Icon icon, class_2561 label, int count, int color) {
            this(icon, label, count, color, null);
        }
    }

    private static void legend(class_332 c, HordeClientState state, float x, float y, float canvas, float unit) {
        // Counts from the data the hud already carries - an informational tally, not a control.
        int chests = 0;
        int bigChests = 0;
        int merchants = 0;
        int shops = 0;
        int tutors = 0;
        int shrines = 0;
        int altars = 0;
        int elites = 0;
        int bosses = 0;
        // Pickups still being collected are skipped; kind 5 counts as a chest and kind 6 as a big
        // chest, the same kinds the legend icons draw.
        for (HordeClientState.Pickup pickup : state.pickups.values()) {
            if (pickup.collect >= 0.0f) continue;
            if (pickup.kind == 5) chests++;
            else if (pickup.kind == 6) bigChests++;
        }
        // Merchants count only in state 0, shrines and altars in any state but 2, and shops and
        // tutors in any state. Because of the else-if chain, a merchant in another state counts
        // nowhere.
        for (HordeSitesView.Site site : state.sites.sites.values()) {
            if (site.kind == 2 && site.state == 0) merchants++;
            else if (site.kind == 5) shops++;
            else if (site.kind == 6) tutors++;
            else if (site.kind == 3 && site.state != 2) shrines++;
            else if (site.kind == 4 && site.state != 2) altars++;
        }
        // An enemy with both flags counts only as a boss.
        for (HordeClientState.Enemy enemy : state.enemies.values()) {
            // Flag 2 marks a boss, flag 1 an elite.
            if ((enemy.flags & 2) != 0) bosses++;
            else if ((enemy.flags & 1) != 0) elites++;
        }

        List<Row> rows = new ArrayList<>();
        // Count -1 draws no number; colour -1 is 0xFFFFFFFF as an ARGB int.
        rows.add(new Row(Icon.ARROW, class_2561.method_43471("screen.ralrovio.horde.bigmap.you"), -1, -1));
        for (HordeClientState.Mate mate : state.mates()) {
            // Mates get no count, only their own colour.
            rows.add(new Row(mate.down() ? Icon.FALLEN : Icon.MATE,
                class_2561.method_43470(mate.name), -1, 0xFF000000 | mate.color(), mate));
        }
        // Chests, big chests, merchants, shrines, altars, elites and bosses always get a row,
        // greyed at zero; shops, tutors, the raid and the wild row appear only when present.
        rows.add(new Row(Icon.CHEST, class_2561.method_43471("screen.ralrovio.horde.bigmap.chest"), chests, LIGHT));
        rows.add(new Row(Icon.BIG_CHEST,
            class_2561.method_43471("screen.ralrovio.horde.bigmap.big_chest"), bigChests, LIGHT));
        rows.add(new Row(Icon.MERCHANT, class_2561.method_43471("screen.ralrovio.horde.bigmap.merchant"), merchants, LIGHT));
        // Shops and tutors get their own rows only when the field has them.
        if (shops > 0) rows.add(new Row(Icon.SHOP, class_2561.method_43471("screen.ralrovio.horde.bigmap.shop"), shops, LIGHT));
        if (tutors > 0) rows.add(new Row(Icon.TUTOR, class_2561.method_43471("screen.ralrovio.horde.bigmap.tutor"), tutors, LIGHT));
        rows.add(new Row(Icon.SHRINE, class_2561.method_43471("screen.ralrovio.horde.site.shrine"), shrines, LIGHT));
        rows.add(new Row(Icon.ALTAR, class_2561.method_43471("screen.ralrovio.horde.site.altar"), altars, LIGHT));
        // The raid is a numberless row, highlighted once the raid state leaves 0.
        if (state.raidArena) rows.add(new Row(Icon.RAID, class_2561.method_43471("screen.ralrovio.horde.bigmap.raid"), -1,
            state.raidState == 0 ? LIGHT : 0xFFF27BD0));
        rows.add(new Row(Icon.ELITE, class_2561.method_43471("screen.ralrovio.horde.bigmap.elite"), elites, LIGHT));
        rows.add(new Row(Icon.BOSS, class_2561.method_43471("screen.ralrovio.horde.bigmap.boss"), bosses, LIGHT));
        // Shown only while the guide has a position for it, and never with a count.
        if (HordeGuide.wildPosition(state) != null) {
            rows.add(new Row(Icon.WILD, class_2561.method_43471("screen.ralrovio.horde.bigmap.wild"), -1, LIGHT));
        }

        float row = ROW * canvas;
        float width = LEGEND_WIDTH * canvas;
        float pad = 8.0f * canvas;
        // Rows plus 26 canvas units for the purse, plus padding; the bottom edge takes one pad
        // back off. With 10 rows at canvas 1 the panel spans y - 8 to y + 224, and the rows end at
        // y + 190.
        float panelHeight = rows.size() * row + 26.0f * canvas + pad * 2.0f;
        c.method_25294(Math.round(x - pad), Math.round(y - pad), Math.round(x + width + pad),
            Math.round(y + panelHeight - pad), 0xB0101018);
        // The panel is flushed before the icons and text are drawn over it.
        c.method_51452();

        float text = canvas;
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            float top = y + i * row;
            // mid is the row's middle, raised 2 canvas units; icons centre on it and text starts 4
            // scaled units above it.
            float mid = top + row / 2.0f - 2.0f * canvas;
            icon(c, r, x + 7.0f * canvas, mid, unit);
            // Only an exact zero greys a row; rows with -1 keep their colour and show no number.
            boolean none = r.count() == 0;
            // The label and the right-aligned count are greyed out together when the tally is zero.
            HordeGui.outlined(c, r.label(), x + 20.0f * canvas, mid - 4.0f * text, text, none ? GREY : r.color());
            if (r.count() >= 0) {
                class_2561 count = class_2561.method_43470(Integer.toString(r.count()));
                // The count's width, scaled by text, is taken off the row's right edge to
                // right-align it.
                HordeGui.outlined(c, count, x + width - HordeGui.font().method_27525(count) * text,
                    mid - 4.0f * text, text, none ? GREY : GOLD);
            }
        }
        // The run's money tally beneath the rows.
        HordeSitesView.drawPurse(c, state, x, y + rows.size() * row + 4.0f * canvas, 1.1f * canvas);
    }

    /** The legend icon, drawn in marker units scaled down for the legend. */
    private static void icon(class_332 c, Row row, float x, float y, float unit) {
        class_4587 matrices = c.method_51448();
        c.method_51452();
        matrices.method_22903();
        matrices.method_46416(x, y, 0.0f);
        // Icons use the marker scale times 0.85, so they look like the map markers, only slightly
        // smaller.
        matrices.method_22905(unit * LEGEND_ICON, unit * LEGEND_ICON, 1.0f);
        switch (row.icon()) {
            case ARROW -> {
                // The same extra 0.6 as the map arrow, but with no rotation.
                matrices.method_22905(0.6f, 0.6f, 1.0f);
                c.method_25290(ARROW, -ARROW_WIDTH / 2, -ARROW_HEIGHT / 2, 0.0f, 0.0f, ARROW_WIDTH, ARROW_HEIGHT,
                    ARROW_WIDTH, ARROW_HEIGHT);
            }
            case MATE -> HordeMinimap.mate(c, row.mate(), 0, 0);
            case FALLEN -> {
                // The plate is written as raw vertices and is flushed straight away, like the
                // other raw-vertex draws here.
                HordeMinimap.fallenPlate(c.method_51450().getBuffer(class_1921.method_51784()),
                    matrices.method_23760().method_23761(), 0, 0, false);
                c.method_51452();
            }
            // Item icons are passed (-4, -4), while the site, raid, elite and boss icons are
            // passed the origin.
            case CHEST -> HordeMinimap.item(c, HordeMinimap.pickup(5), -4, -4);
            case BIG_CHEST -> HordeMinimap.item(c, HordeMinimap.pickup(6), -4, -4);
            case MERCHANT -> HordeMinimap.site(c, 2, 0, 0);
            case SHOP -> HordeMinimap.site(c, 5, 0, 0);
            case TUTOR -> HordeMinimap.site(c, 6, 0, 0);
            case SHRINE -> HordeMinimap.site(c, 3, 0, 0);
            case ALTAR -> HordeMinimap.site(c, 4, 0, 0);
            // Always drawn in the highlight colour here, whatever raid state the label's colour
            // reflects.
            case RAID -> HordeMinimap.raid(c, 0xFFF27BD0, 0, 0);
            case ELITE -> HordeMinimap.elite(c, 0, 0);
            case BOSS -> HordeMinimap.boss(c, 0, 0);
            case WILD -> HordeMinimap.item(c, HordeGuide.wildIcon(), -4, -4);
        }
        matrices.method_22909();
    }

}
