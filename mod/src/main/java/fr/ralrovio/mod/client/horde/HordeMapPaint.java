/*
 * Turns a square byte grid of the arena into an ARGB pixel array for the minimap. theme picks a
 * palette by map name. paint visits every pixel inside a disc around the centre and decodes the
 * cell and its four neighbours through the clamping helpers cell, height, wet and open. It picks a
 * base colour (blocked, shore, water, or the height ramp with band and ledge shading), tints it by
 * the local slope and fades the rim. Nothing is cached between calls.
 */
package fr.ralrovio.mod.client.horde;

/**
 * Pure rasterisation of the arena's height grid to the ARGB pixels drawn on the minimap: no GL, no
 * Minecraft types &mdash; procedural band/slope/water shading.
 *
 * Cell encoding: bit {@code 7} set = blocked, bit {@code 6} set = water,
 * bits {@code 0..5} = terrain height (offset by 32).
 */
public final class HordeMapPaint {

    /**
     * The palette of a map: a colour ramp by height ({@code heights} and {@code colors} pair up),
     * then the water, shoreline and blocked-cell colours.
     */
    public record Theme(int[] heights, int[] colors, int water, int shore, int blocked) {}

    /** The default palette. */
    private static final Theme DUSK = new Theme(
            new int[] {-4, 0, 3, 8, 14, 24},
            new int[] {0x24233E, 0x37365E, 0x48467A, 0x5D5B90, 0x7774A6, 0x9C9AC8},
            0x2C5A8E, 0x4F86B8, 0x191826);
    private static final Theme MEADOW = new Theme(
            new int[] {-1, 1, 3, 6, 10, 16},
            new int[] {0x2E5A26, 0x3E7A30, 0x55933A, 0x75AD48, 0x9CC65E, 0xC9DE8A},
            0x3B76C4, 0x6CA6DE, 0x1B2D17);
    private static final Theme BEACH = new Theme(
            new int[] {-1, 0, 2, 4, 9, 16},
            new int[] {0xBFA36A, 0xD2BA82, 0xE2CC96, 0xEEDCAC, 0xF5E8C4, 0xFFF4DC},
            0x2A79B8, 0x6FC3D8, 0x4A3B26);
    private static final Theme VOLCANO = new Theme(
            new int[] {0, 2, 4, 8, 14, 24},
            new int[] {0x2A2222, 0x3A2E2C, 0x4E3E38, 0x665048, 0x86675A, 0xB0846E},
            0xE0581E, 0xF5A040, 0x140C0B);
    private static final Theme TUNDRA = new Theme(
            new int[] {0, 1, 3, 6, 9, 14},
            new int[] {0x86B4D6, 0xBCD3E2, 0xD8E3EC, 0xE6EDF3, 0xF1F5F9, 0xFFFFFF},
            0x3E7CB8, 0x8CC0E8, 0x24423C);
    private static final Theme VILLAGE = new Theme(
            new int[] {-1, 1, 3, 6, 10, 16},
            new int[] {0x4A7A34, 0x5E9440, 0x74A84C, 0x8CBC5C, 0xA8CE74, 0xD0E2A0},
            0x4A9BC8, 0x8CC8E0, 0x2C3E20);
    private static final Theme THUNDER = new Theme(
            new int[] {0, 2, 4, 7, 11, 18},
            new int[] {0x2E3242, 0x3A3F54, 0x484E66, 0x585F7C, 0x6E7696, 0x8C94B4},
            0x2C7FB8, 0xF4FBA0, 0x181A24);
    private static final Theme DOJO = new Theme(
            new int[] {0, 2, 4, 7, 10, 16},
            new int[] {0x9A7E56, 0xAC8E64, 0xBC9E72, 0xCCAE84, 0xDCC09A, 0xEED6B8},
            0x3E9CA8, 0xF2A86E, 0x4A3A28);
    private static final Theme SWAMP = new Theme(
            new int[] {-1, 0, 1, 3, 6, 12},
            new int[] {0x2E3A28, 0x3C4A32, 0x4A5A3C, 0x5A6C48, 0x6E8258, 0x8CA070},
            0x7A3AA8, 0xB8DE5E, 0x1E2418);
    private static final Theme CANYON = new Theme(
            new int[] {0, 2, 4, 7, 11, 18},
            new int[] {0xC88A50, 0xD49A5E, 0xE0AA6E, 0xE8BC84, 0xF0CEA0, 0xF8E2C4},
            0x2FA8A0, 0xB4EEDC, 0x7A4628);
    private static final Theme SKY = new Theme(
            new int[] {0, 1, 3, 6, 10, 16},
            new int[] {0xC4D6F0, 0xD6E4F8, 0xE4EEFA, 0xF0F6FE, 0xF8FBFF, 0xFFFFFF},
            0x5CAEF0, 0xE6F6FF, 0x8CA4C4);
    private static final Theme SANCTUM = new Theme(
            new int[] {0, 1, 3, 5, 8, 14},
            new int[] {0x584A7C, 0x6A5A8C, 0x7E6C9E, 0x9480B4, 0xAC98CC, 0xCCBCE6},
            0x9C5AD8, 0xFFC8F4, 0x2C2248);
    private static final Theme HIVE = new Theme(
            new int[] {-1, 1, 3, 6, 10, 16},
            new int[] {0x3A6228, 0x4A7A32, 0x5C8E3C, 0x72A24C, 0x8CB460, 0xB0CC80},
            0xD8901C, 0xFFE48A, 0x2A2418);
    private static final Theme QUARRY = new Theme(
            new int[] {0, 2, 4, 6, 9, 16},
            new int[] {0x8C8880, 0x9C988E, 0xAEA89C, 0xBEB8AA, 0xCEC8BA, 0xE2DCD0},
            0x5CB4B0, 0xD2F2E8, 0x484640);
    private static final Theme LAIR = new Theme(
            new int[] {0, 2, 4, 7, 11, 18},
            new int[] {0x262238, 0x322E48, 0x403A5A, 0x504A6E, 0x665E86, 0x8478A6},
            0x2A82C8, 0xB4F4FF, 0x12101C);
    private static final Theme CITY = new Theme(
            new int[] {0, 1, 2, 4, 8, 14},
            new int[] {0x34343E, 0x7E7E8A, 0x8E8E9A, 0x9E9EAA, 0xAEAEBA, 0xC8C8D2},
            0x44306C, 0x3CE8FF, 0x14141C);
    private static final Theme FOUNDRY = new Theme(
            new int[] {0, 2, 4, 6, 9, 16},
            new int[] {0x484C56, 0x5A5E68, 0x6C707A, 0x7E828C, 0x94989E, 0xB4B8BE},
            0xE0501A, 0xFFE48A, 0x22242C);
    private static final Theme GLADE = new Theme(
            new int[] {-1, 1, 3, 6, 10, 16},
            new int[] {0xD884B4, 0xE494C0, 0xF0A8CC, 0xF4B8D6, 0xF8CCE2, 0xFFE4F0},
            0x8AA8F0, 0xFFE6F4, 0x7A4E68);

    private HordeMapPaint() {}

    /**
     * A null or unknown map name falls back to DUSK.
     */
    public static Theme theme(final String map) {
        return switch (map == null ? "" : map) {
            case "meadow" -> MEADOW;
            case "beach" -> BEACH;
            case "volcano" -> VOLCANO;
            case "tundra" -> TUNDRA;
            case "village" -> VILLAGE;
            case "thunder" -> THUNDER;
            case "dojo" -> DOJO;
            case "swamp" -> SWAMP;
            case "canyon" -> CANYON;
            case "sky" -> SKY;
            case "sanctum" -> SANCTUM;
            case "hive" -> HIVE;
            case "quarry" -> QUARRY;
            case "lair" -> LAIR;
            case "city" -> CITY;
            case "foundry" -> FOUNDRY;
            case "glade" -> GLADE;
            default -> DUSK;
        };
    }

    /** The default (dusk) palette. */
    public static int[] paint(final byte[] grid, final int size, final int centre, final float radius) {
        return paint(grid, size, centre, radius, DUSK);
    }

    /**
     * Paints the map's {@code size}&times;{@code size} image, centred on the arena centre and masked
     * to its edge (a soft border just outside it). Empty (out-of-radius) pixels stay transparent so
     * the panel shows through.
     */
    public static int[] paint(final byte[] grid, final int size, final int centre, final float radius,
                              final Theme theme) {
        // Pixels never written stay 0, fully transparent, which covers everything beyond fade;
        // grid must hold at least size × size cells.
        final int[] out = new int[size * size];
        // Alpha falls from 255 at radius to 0 at radius + 1: e.g. radius 20 and dist 20.5 give
        // round(255 × 0.5) = 128.
        final float fade = radius + 1f;
        for (int z = 0; z < size; z++) {
            for (int x = 0; x < size; x++) {
                final int idx = z * size + x;
                final float dx = x - centre;
                final float dz = z - centre;
                final float dist = (float) Math.sqrt(dx * dx + dz * dz);
                if (dist > fade) {
                    continue; // transparent outside the disc
                }
                // Neighbour heights are read for every pixel, blocked and water cells included,
                // because the slope tint below applies to all of them.
                final int h = height(grid, size, x, z);
                final int hw = height(grid, size, x - 1, z);
                final int he = height(grid, size, x + 1, z);
                final int hn = height(grid, size, x, z - 1);
                final int hs = height(grid, size, x, z + 1);
                int color;
                // Blocked wins over water, and water over the height ramp.
                if (!open(grid, size, x, z)) {
                    color = theme.blocked();
                } else if (wet(grid, size, x, z)) {
                    // A water cell with any non-water neighbour is shoreline; at the grid edge the
                    // clamped lookup reads the cell itself, so the edge alone does not make a
                    // shore.
                    final boolean shore = !wet(grid, size, x - 1, z) || !wet(grid, size, x + 1, z)
                            || !wet(grid, size, x, z - 1) || !wet(grid, size, x, z + 1);
                    color = shore ? theme.shore() : theme.water();
                } else {
                    color = ramp(theme, h);
                    // floorDiv keeps the stripes regular below zero: heights 2 and 3, and −1 and
                    // −2, are brightened, while 0, 1, −3 and −4 are not.
                    if ((Math.floorDiv(h, 2) & 1) == 1) {
                        color = scale(color, 1.06f); // band check every 2 values (the contours)
                    }
                    final int peak = Math.max(Math.max(hw, he), Math.max(hn, hs));
                    final int valley = Math.min(Math.min(hw, he), Math.min(hn, hs));
                    // Shading takes precedence: a cell with a neighbour two or more higher is
                    // darkened even if another neighbour is two or more lower.
                    if (peak - h >= 2) {
                        color = scale(color, 0.62f); // below a ledge: shaded
                    } else if (h - valley >= 2) {
                        color = scale(color, 1.22f); // above a drop: lit
                    }
                }
                // East minus west plus south minus north, clamped to ±6, so the factor spans 0.79
                // to 1.21; e.g. he = 3, hw = 1, hs = 2, hn = 2 gives slope 2 and factor 1.07.
                final float slope = Math.max(-6, Math.min(6, (he - hw) + (hs - hn)));
                color = scale(color, 1f + slope * 0.035f); // oriented slopes: light from the NW
                final int alpha = dist > radius ? Math.round(255f * (fade - dist)) : 0xFF;
                // scale keeps only 24 colour bits, so OR-ing in the alpha cannot collide with high
                // bits from the palette.
                out[idx] = (alpha << 24) | color;
            }
        }
        return out;
    }

    /**
     * Coordinates are clamped into the grid, so a neighbour past the border reads the edge cell's
     * own value.
     */
    private static int cell(final byte[] grid, final int size, int x, int z) {
        x = Math.max(0, Math.min(size - 1, x));
        z = Math.max(0, Math.min(size - 1, z));
        // The byte is sign-extended, so a blocked cell (bit 7) gives a negative int; the masks in
        // the readers below still pick out the right bits.
        return grid[z * size + x];
    }

    private static int height(final byte[] grid, final int size, final int x, final int z) {
        // Six bits minus 32 give heights from −32 to 31.
        return (cell(grid, size, x, z) & 0x3F) - 32;
    }

    private static boolean wet(final byte[] grid, final int size, final int x, final int z) {
        return (cell(grid, size, x, z) & 0x40) != 0;
    }

    private static boolean open(final byte[] grid, final int size, final int x, final int z) {
        return (cell(grid, size, x, z) & 0x80) == 0;
    }

    private static int ramp(final Theme theme, final int h) {
        final int[] in = theme.heights();
        final int[] out = theme.colors();
        // At or below the first stop the first colour is used, above the last stop the last;
        // between stops the colour is interpolated linearly. This relies on ascending heights
        // paired one to one with colors: e.g. in DUSK, h = 5 lies between stops 3 and 8 at t =
        // 0.4.
        if (h <= in[0]) {
            return out[0];
        }
        for (int k = 1; k < in.length; k++) {
            if (h <= in[k]) {
                return mix(out[k - 1], out[k], (float) (h - in[k - 1]) / (in[k] - in[k - 1]));
            }
        }
        return out[out.length - 1];
    }

    /**
     * Per-channel linear blend with rounding; the result carries no alpha.
     */
    private static int mix(final int a, final int b, final float t) {
        final int r = Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        final int g = Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        final int bl = Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /**
     * Channels are capped at 255, so brightening saturates instead of carrying into the next
     * channel; alpha is dropped.
     */
    private static int scale(final int c, final float s) {
        final int r = Math.min(255, Math.round(((c >> 16) & 0xFF) * s));
        final int g = Math.min(255, Math.round(((c >> 8) & 0xFF) * s));
        final int b = Math.min(255, Math.round((c & 0xFF) * s));
        return (r << 16) | (g << 8) | b;
    }
}
