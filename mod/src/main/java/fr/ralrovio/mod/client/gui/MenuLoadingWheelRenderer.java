/*
 * Draws an animated ring of eight square dots around a centre point: the brightest dot steps one
 * position every 90 ms, and the dots behind it fade to darker greys. Both public entry points
 * share one routine and differ only in offset table and dot half-size.
 */
package fr.ralrovio.mod.client.gui;

import net.minecraft.class_332;

public final class MenuLoadingWheelRenderer {
    private static final int[][] STANDARD_OFFSETS = {
            {0, -12}, {8, -8}, {12, 0}, {8, 8}, {0, 12}, {-8, 8}, {-12, 0}, {-8, -8}
    };
    private static final int[][] COMPACT_OFFSETS = {
            {0, -7}, {5, -5}, {7, 0}, {5, 5}, {0, 7}, {-5, 5}, {-7, 0}, {-5, -5}
    };

    private MenuLoadingWheelRenderer() {
    }

    public static void draw(class_332 context, int centerX, int centerY) {
        draw(context, centerX, centerY, STANDARD_OFFSETS, 2);
    }

    public static void drawCompact(class_332 context, int centerX, int centerY) {
        draw(context, centerX, centerY, COMPACT_OFFSETS, 1);
    }

    private static void draw(class_332 context, int centerX, int centerY, int[][] offsets, int dotRadius) {
        // Wall-clock step counter. At 900 ms the index is 10 % 8 = 2, and one full turn takes 8 ×
        // 90 = 720 ms.
        int active = (int) ((System.currentTimeMillis() / 90L) % offsets.length);
        for (int index = 0; index < offsets.length; index++) {
            // This is how many steps the dot trails the active one, with wrap-around. Active 2 and
            // index 5 give (2 - 5 + 8) % 8 = 5, so the shade is 238 - 100 = 138.
            int distance = (active - index + offsets.length) % offsets.length;
            int shade = Math.max(88, 238 - distance * 20);
            int color = 0xFF000000 | (shade << 16) | (shade << 8) | shade;
            int x = centerX + offsets[index][0];
            int y = centerY + offsets[index][1];
            context.method_25294(x - dotRadius, y - dotRadius, x + dotRadius, y + dotRadius, color);
        }
    }
}
