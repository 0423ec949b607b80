/*
 * Draws a resizable panel from a framed texture by nine-slicing it: the four 8-pixel texture
 * corners are drawn at a target edge of at most 4 pixels, the four border strips are stretched
 * between them, and the centre is a plain colour fill. The one-argument-shorter overload uses the
 * bundled profile stats frame, and the other accepts any texture with its size.
 */
package fr.ralrovio.mod.client.trainer;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class TrainerMenuPanelRenderer {
    private static final class_2960 FRAME = class_2960.method_60655("ralrovio", "textures/gui/trainer/profile/profil_stats_background.png");
    private static final int TEXTURE_WIDTH = 492;
    private static final int TEXTURE_HEIGHT = 407;

    private TrainerMenuPanelRenderer() {
    }

    public static void draw(class_332 context, int x, int y, int width, int height, int fill) {
        draw(context, FRAME, TEXTURE_WIDTH, TEXTURE_HEIGHT, x, y, width, height, fill);
    }

    public static void draw(class_332 context, class_2960 frame, int textureWidth, int textureHeight,
                            int x, int y, int width, int height, int fill) {
        // The edge shrinks to half the smaller side for small panels, e.g. width 6 and height 20
        // give edge min(4, 3) = 3.
        int edge = Math.min(4, Math.min(width, height) / 2);
        context.method_25294(x + edge, y + edge, x + width - edge, y + height - edge, fill);

        // Both cut lists mark corner, strip and corner boundaries, so column or row i covers index
        // i to i+1 in source and target alike.
        int[] sourceX = {0, 8, textureWidth - 8, textureWidth};
        int[] sourceY = {0, 8, textureHeight - 8, textureHeight};
        int[] targetX = {x, x + edge, x + width - edge, x + width};
        int[] targetY = {y, y + edge, y + height - edge, y + height};

        // Draw the eight border slices; the centre is left to the fill drawn above.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (row == 1 && column == 1) {
                    continue;
                }
                int regionWidth = targetX[column + 1] - targetX[column];
                int regionHeight = targetY[row + 1] - targetY[row];
                // A degenerate slice is skipped, e.g. width 6 with edge 3 makes the middle column
                // x+3 to x+3 zero wide.
                if (regionWidth <= 0 || regionHeight <= 0) {
                    continue;
                }
                context.method_25293(frame, targetX[column], targetY[row], regionWidth, regionHeight,
                        sourceX[column], sourceY[row],
                        sourceX[column + 1] - sourceX[column], sourceY[row + 1] - sourceY[row],
                        textureWidth, textureHeight);
            }
        }
    }
}
