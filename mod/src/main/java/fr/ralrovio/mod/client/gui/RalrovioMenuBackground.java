/*
 * Draws the mod's menu backdrop. drawScreenDim calls method_25294 over the whole given width and
 * height with 0x33000000. draw passes the menu_background texture to method_25293 at the caller's
 * position and size, with a zero origin and with TEXTURE_WIDTH and TEXTURE_HEIGHT each given
 * twice.
 */
package fr.ralrovio.mod.client.gui;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class RalrovioMenuBackground {
    private static final class_2960 TEXTURE = RalrovioCommon.getIdentifier("textures/gui/menu_background.png");
    private static final int TEXTURE_WIDTH = 1380;
    private static final int TEXTURE_HEIGHT = 828;

    private RalrovioMenuBackground() {
    }

    public static void drawScreenDim(class_332 context, int width, int height) {
        context.method_25294(0, 0, width, height, 0x33000000);
    }

    public static void draw(class_332 context, int x, int y, int width, int height) {
        context.method_25293(TEXTURE, x, y, width, height, 0.0F, 0.0F, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
    }
}
