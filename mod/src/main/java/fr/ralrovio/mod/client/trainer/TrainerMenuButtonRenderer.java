/*
 * Draws a button texture as a nine-slice grid so corners keep their shape while the middle
 * stretches. Source columns use fixed 16 pixel edges, drawn at half size.
 */
package fr.ralrovio.mod.client.trainer;

import net.minecraft.class_2960;
import net.minecraft.class_332;

/** Stretches the configured menu texture without turning its borders into long seams. */
public final class TrainerMenuButtonRenderer {
    private TrainerMenuButtonRenderer() {}

    public static void draw(class_332 context, class_2960 texture, int x, int y, int width, int height, int textureWidth, int textureHeight, int vertical, int horizontal) {
        // Example: width 178 and height 22 with bands 20 and 12 give left 8, right 8, top 10,
        // bottom 6 and a 162 by 6 centre.
        int left = Math.min(8, width / 2), right = Math.min(8, width - left), top = Math.min(vertical / 2, height / 2), bottom = Math.min(horizontal / 2, height - top);
        int[] sourceX = {0, 16, textureWidth - 16, textureWidth}; int[] sourceY = {0, vertical, textureHeight - horizontal, textureHeight};
        int[] targetX = {x, x + left, x + width - right, x + width}; int[] targetY = {y, y + top, y + height - bottom, y + height};
        // Cells with no width or height are skipped.
        for (int row = 0; row < 3; row++) for (int column = 0; column < 3; column++) { int w = targetX[column + 1] - targetX[column], h = targetY[row + 1] - targetY[row]; if (w <= 0 || h <= 0) continue; context.method_25293(texture, targetX[column], targetY[row], w, h, sourceX[column], sourceY[row], sourceX[column + 1] - sourceX[column], sourceY[row + 1] - sourceY[row], textureWidth, textureHeight); }
    }
}
