/*
 * Turns a hand-written table of sprite rectangles on a 256x256 atlas into per-kind
 * texture-coordinate arrays at class load, and builds the render layers that draw those sprites
 * and a separate flow texture. The static block reads REGIONS row by row, in the order of the kind
 * constants, and fills parallel arrays that callers read by kind index. Each texture gets two
 * layers from layer(): a sorted translucent body layer and an unsorted additive light layer. All
 * state is static and set once when the class initialises.
 */
package fr.ralrovio.mod.client.horde;

import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;
import net.minecraft.class_757;

/** Static UV table for the 256x256 VFX atlas. */
final class HordeAtlas {

    static final class_2960 TEXTURE = class_2960.method_60655("ralrovio", "textures/horde/vfx_atlas.png");
    /**
     * These must match the atlas PNG's pixel size, since every pixel coordinate in REGIONS is
     * divided by them to give 0..1 texture coordinates.
     */
    private static final float WIDTH = 256f, HEIGHT = 256f;

    /** Sprite kinds, used as indices into REGIONS. */
    static final int FLAME = 0, FIREBALL = 1, WISP = 2, SPARKLE = 3, HIT = 4, SMOKE = 5, LEAF = 6, STAR = 7,
            CRESCENT = 8, SNOWFLAKE = 9, ICE = 10, ROCK = 11, EMBER = 12, DROPLET = 13, SPLASH = 14, BUBBLE = 15,
            ORB = 16, SHADOW_ORB = 17, PLUS = 18, STREAK = 19, SOFTDOT = 20, GLOW = 21, RING = 22, CRACK = 23,
            SCORCH = 24, FROST = 25, ARC = 26, JET = 27, WIND = 28, ZAP = 29, MAGIC_LEAF = 30, GOO = 31, BONE = 32,
            EYE = 33, GLINT = 34, BEAM = 35, BEAM_LIGHT = 36, BAND = 37, SURF = 38, SLASH = 39, PUDDLE = 40, COUNT = 41;
    static final int OVER = 256;

    /** {x, y, w, h, frames, additive(1/0)} per kind, in texture pixels. */
    private static final int[][] REGIONS = {
            {0, 96, 16, 16, 8, 0},     // flame
            {0, 112, 16, 16, 8, 0},    // fireball
            {128, 112, 16, 16, 8, 0},  // wisp
            {192, 0, 16, 16, 2, 1},    // sparkle
            {224, 0, 16, 16, 2, 1},    // hit
            {0, 192, 16, 16, 8, 0},    // smoke
            {64, 16, 16, 16, 3, 0},    // leaf
            {112, 16, 16, 16, 1, 0},   // star
            {128, 16, 16, 16, 1, 0},   // crescent
            {144, 16, 16, 16, 1, 0},   // snowflake
            {160, 16, 16, 16, 2, 0},   // ice
            {192, 16, 16, 16, 3, 0},   // rock
            {244, 20, 8, 8, 1, 1},     // ember
            {0, 32, 16, 16, 2, 0},     // droplet
            {32, 32, 16, 16, 3, 0},    // splash
            {80, 32, 16, 16, 1, 0},    // bubble
            {96, 32, 16, 16, 1, 0},    // orb
            {128, 192, 16, 16, 4, 0},  // shadow orb
            {144, 32, 16, 16, 1, 0},   // plus
            {160, 36, 16, 8, 1, 1},    // streak
            {176, 32, 16, 16, 1, 0},   // soft dot
            {192, 48, 64, 64, 1, 1},       // glow
            {32, 48, 32, 32, 1, 1},        // ring
            {64, 48, 32, 32, 2, 0},        // crack
            {128, 48, 32, 32, 1, 0},       // scorch
            {160, 48, 32, 32, 1, 0},       // frost
            {0, 80, 32, 16, 3, 1},     // arc
            {96, 80, 32, 16, 2, 0},    // jet
            {160, 80, 32, 16, 1, 1},   // wind
            {0, 128, 16, 16, 2, 0},    // zap
            {32, 128, 16, 16, 2, 0},   // magic leaf
            {64, 128, 16, 16, 3, 0},   // goo
            {112, 128, 16, 16, 1, 0},  // bone
            {128, 128, 16, 16, 2, 0},  // eye
            {160, 128, 16, 16, 1, 0},  // glint
            {0, 144, 32, 16, 2, 0},    // beam
            {64, 144, 32, 16, 2, 1},   // beam light
            {128, 144, 32, 16, 2, 0},  // band
            {192, 144, 32, 16, 2, 0},  // surf
            {0, 160, 32, 16, 2, 0},    // slash
            {64, 160, 32, 32, 1, 0},   // puddle
    };

    /** Slightly inset so bilinear never bleeds the neighbouring frame. */
    private static final float INSET = 0.15f;
    /**
     * Parallel per-kind arrays, each COUNT long and indexed by the kind constants, filled once by
     * the static block below.
     */
    static final float[] U0 = new float[COUNT], V0 = new float[COUNT], STEP = new float[COUNT],
            SPAN_U = new float[COUNT], SPAN_V = new float[COUNT], ASPECT = new float[COUNT];
    static final int[] FRAMES = new int[COUNT];
    static final boolean[] ADDITIVE = new boolean[COUNT];

    static {
        // REGIONS must hold exactly COUNT rows in kind-constant order; a short table throws during
        // class initialisation, and a misordered one quietly maps a kind to the wrong rectangle.
        for (int i = 0; i < COUNT; i++) {
            int[] r = REGIONS[i];
            // Worked through for flame {0, 96, 16, 16}: U0 = 0.15/256 ≈ 0.000586, V0 = 96.15/256 ≈
            // 0.3756, STEP = 16/256 = 0.0625, SPAN_U = SPAN_V = 15.7/256 ≈ 0.0613.
            U0[i] = (r[0] + INSET) / WIDTH;
            V0[i] = (r[1] + INSET) / HEIGHT;
            // STEP keeps the whole untrimmed cell width, while the spans lose INSET on both sides,
            // so a span stops 0.15 px short of each cell edge.
            STEP[i] = r[2] / WIDTH;
            SPAN_U[i] = (r[2] - 2f * INSET) / WIDTH;
            SPAN_V[i] = (r[3] - 2f * INSET) / HEIGHT;
            // Height over width, so 1 for square cells and 0.5 for the 16x8 streak or the 32x16
            // arc.
            ASPECT[i] = (float) r[3] / r[2];
            FRAMES[i] = r[4];
            // Column 5 is written as 1 or 0, but any nonzero value counts as additive.
            ADDITIVE[i] = r[5] != 0;
        }
    }

    /** Base body layer with translucent blending. */
    static final class_1921 SPRITES = layer(
            "ralrovio_horde_sprites", TEXTURE, class_4668.field_21370, true);

    /** Additive overlay of the same quads. */
    static final class_1921 LIGHTS = layer(
            "ralrovio_horde_lights", TEXTURE, class_4668.field_21366, false);

    /** Flow-map stream texture, one row per flow kind. */
    static final class_2960 FLOW_TEXTURE = class_2960.method_60655("ralrovio", "textures/horde/vfx_flow.png");

    /** Row indices into the flow texture. */
    static final int FLOW_FIRE = 0, FLOW_WATER = 1, FLOW_ENERGY = 2, FLOW_SHADOW = 3, FLOW_ELECTRIC = 4,
            FLOW_SLUDGE = 5, FLOW_LEAF = 6, FLOW_ICE = 7, FLOW_FOAM = 8, FLOW_SPARK = 9, FLOW_MOON = 10,
            FLOW_BEAM = 11, FLOW_ROWS = 12;

    /** Additive rows: fire (0), energy (2), electric (4), spark (9), moon (10), beam (11). */
    static final boolean[] FLOW_ADDITIVE = {true, false, true, false, true, false, false, false, false,
            true, true, true};

    /** Inset row v0 of the 12-row flow texture and its span. */
    static float flowV0(int row) { return (row + 0.06f) / 12f; }
    /**
     * Equals 0.88/12, so row r covers r+0.06 to r+0.94 in row units, trimming 0.06 from each edge;
     * row 0 starts at 0.06/12 = 0.005.
     */
    static float flowSpanV() { return 0.07333333f; }

    /**
     * Same body and light split as SPRITES and LIGHTS, but on the flow texture; FLOW_ADDITIVE
     * holds one flag per row, FLOW_ROWS entries in all.
     */
    static final class_1921 FLOW_BODY = layer(
            "ralrovio_horde_flow_body", FLOW_TEXTURE, class_4668.field_21370, true);
    static final class_1921 FLOW_LIGHT = layer(
            "ralrovio_horde_flow_light", FLOW_TEXTURE, class_4668.field_21366, false);

    /**
     * Private and empty so the class holds only statics and is never instantiated from outside.
     */
    private HordeAtlas() {
    }

    /**
     * Shared factory for all four layers, where only name, texture, blending and the sorted flag
     * vary; the translucent layers pass sorted true and the additive ones false, with every other
     * setting identical.
     */
    private static class_1921 layer(String name, class_2960 texture, class_4668.class_4685 transparency, boolean sorted) {
        return class_1921.method_24049(name, class_290.field_1575, class_293.class_5596.field_27382, 131072,
                false, sorted, class_1921.class_4688.method_23598()
                        .method_34578(new class_4668.class_5942(class_757::method_34543))
                        .method_34577(new class_4668.class_4683(texture, true, false))
                        .method_23615(transparency)
                        .method_23603(class_4668.field_21345)
                        .method_23616(class_4668.field_21350)
                        .method_23617(false));                  // no entity outline
    }
}
