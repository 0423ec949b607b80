/*
 * Paints a bevelled text-field box from stacked rectangles and gives the y at which text sits
 * vertically centred in it. Layers go back to front, so each later one covers part of the earlier
 * ones, and focus only swaps colours.
 */
package fr.ralrovio.mod.client.gui;

import java.util.Objects;

import net.minecraft.class_327;
import net.minecraft.class_332;

public final class MenuTextInputRenderer {
    public static final int HORIZONTAL_TEXT_PADDING = 7;

    private static final int SHADOW = 0x990F0F0F;
    private static final int OUTLINE = 0xFF989898;
    private static final int OUTLINE_FOCUSED = 0xFFF2F2F2;
    private static final int FILL = 0xFF414141;
    private static final int FILL_FOCUSED = 0xFF505050;
    private static final int TOP_HIGHLIGHT = 0xFF696969;
    private static final int TOP_HIGHLIGHT_FOCUSED = 0xFF7D7D7D;
    private static final int BOTTOM_SHADOW = 0xFF2C2C2C;

    private MenuTextInputRenderer() {
    }

    public static void draw(class_332 context, int x, int y, int width, int height, boolean focused) {
        // Boxes under 6 px on either side get a single flat rectangle instead. It is at least 1 px
        // each way, even for zero or negative sizes.
        if (width < 6 || height < 6) {
            context.method_25294(x, y, x + Math.max(1, width), y + Math.max(1, height), focused ? FILL_FOCUSED : FILL);
            return;
        }
        drawChamfered(context, x + 1, y + 2, width, height, 2, SHADOW);
        drawChamfered(context, x, y, width, height, 2, focused ? OUTLINE_FOCUSED : OUTLINE);
        drawChamfered(context, x + 1, y + 1, width - 2, height - 2, 1, focused ? FILL_FOCUSED : FILL);
        context.method_25294(x + 3, y + 2, x + width - 3, y + 3, focused ? TOP_HIGHLIGHT_FOCUSED : TOP_HIGHLIGHT);
        context.method_25294(x + 3, y + height - 3, x + width - 3, y + height - 2, BOTTOM_SHADOW);
    }

    public static int textY(class_327 renderer, int y, int height) {
        // Centres a text height of field_2000 in the box, clamped at 0. Height 20 and field_2000 9
        // give y + 11 / 2 = y + 5.
        return y + Math.max(0, (height - Objects.requireNonNull(renderer).field_2000) / 2);
    }

    private static void drawChamfered(class_332 context, int x, int y, int width, int height, int corner, int color) {
        int safeCorner = Math.max(0, Math.min(corner, Math.min((width - 1) / 2, (height - 1) / 2)));
        context.method_25294(x + safeCorner, y, x + width - safeCorner, y + height, color);
        // Each step widens the band by one pixel per side and trims one row top and bottom, which
        // gives stepped corners. Corner 2 on a 20×16 box at 0,0 gives x 2–18 at full height, then
        // x 1–19 on rows 1–15, then x 0–20 on rows 2–14.
        for (int offset = 1; offset <= safeCorner; offset++) {
            context.method_25294(
                    x + safeCorner - offset,
                    y + offset,
                    x + width - safeCorner + offset,
                    y + height - offset,
                    color
            );
        }
    }
}
