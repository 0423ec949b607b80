/*
 * Draws a level badge icon to the left of a player's nametag, using the level cached in
 * TrainerNametagLevels. Players below level 1 get no badge, and levels above 50 reuse the level-50
 * texture. Nothing is drawn while the option flag that PlayerWarpPreviewCapture sets is on. The
 * matrix is moved to labelPosition, rotated, scaled like text, and a 21x17 quad is emitted just
 * before the nametag's left edge. When method_21751 is false, the icon is drawn twice: once
 * through a see-through layer at alpha 32, then normally at full alpha.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_898;
import net.minecraft.class_9064;

import org.joml.Matrix4f;

public final class TrainerNametagLevelRenderer {
    private static final int MINIMUM_LEVEL = 1;
    private static final int MAX_ICON_LEVEL = 50;
    private static final int ICON_WIDTH = 21;
    private static final int ICON_HEIGHT = 17;
    private static final int ICON_VERTICAL_OFFSET = -4;
    private static final float LABEL_SCALE = 0.025F;
    private static final int BADGE_GAP = 1;
    private static final int SEE_THROUGH_ALPHA = 32;
    private static final int NORMAL_ALPHA = 255;

    private TrainerNametagLevelRenderer() {
    }

    public static void renderBadge(
            class_1657 player,
            class_2561 nametag,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            float tickDelta,
            class_898 dispatcher,
            class_327 textRenderer) {

        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.field_1690.field_1842 || player == null || nametag == null
                || dispatcher == null || textRenderer == null) {
            return;
        }

        int level = TrainerNametagLevels.get(player.method_5667());
        if (level < MINIMUM_LEVEL) {
            return;
        }

        class_243 labelPosition = player.method_56072()
                .method_55675(class_9064.field_47745, 0, player.method_5705(tickDelta));
        if (labelPosition == null) {
            return;
        }

        // The nametag is centered on x=0, and the badge ends one unit before its left edge: a
        // 40-wide tag gives nametagLeft -20 and badgeX -42.
        float nametagLeft = -textRenderer.method_27525(nametag) / 2.0F;
        float badgeX = nametagLeft - ICON_WIDTH - BADGE_GAP;
        // A nametag reading exactly "deadmau5" moves the badge by -10, giving badgeY -14 instead
        // of -4.
        int y = "deadmau5".equals(nametag.getString()) ? -10 : 0;
        float badgeY = y + ICON_VERTICAL_OFFSET;
        boolean seeThrough = !player.method_21751();
        class_2960 icon = getLevelIcon(level);

        // The 0.5 lift, rotation and negative-y scale of 0.025 apply only between this push and
        // the pop below, which must stay paired.
        matrices.method_22903();
        matrices.method_22904(labelPosition.field_1352, labelPosition.field_1351 + 0.5D, labelPosition.field_1350);
        matrices.method_22907(dispatcher.method_24197());
        matrices.method_22905(LABEL_SCALE, -LABEL_SCALE, LABEL_SCALE);

        Matrix4f matrix = matrices.method_23760().method_23761();
        // The faint see-through pass is emitted first, then the full-alpha pass over the same
        // quad.
        if (seeThrough) {
            drawIcon(icon, badgeX, badgeY, matrix, vertexConsumers, true, SEE_THROUGH_ALPHA, light);
        }
        drawIcon(icon, badgeX, badgeY, matrix, vertexConsumers, false, NORMAL_ALPHA, light);

        matrices.method_22909();
    }

    private static class_2960 getLevelIcon(int level) {
        // Clamps into 1..50: level 73 loads 50.png and level 7 loads 7.png.
        int iconLevel = Math.max(MINIMUM_LEVEL, Math.min(level, MAX_ICON_LEVEL));
        return RalrovioCommon.getIdentifier("textures/gui/trainer/level_badges/" + iconLevel + ".png");
    }

    private static void drawIcon(
            class_2960 icon,
            float x,
            float y,
            Matrix4f matrix,
            class_4597 vertexConsumers,
            boolean seeThrough,
            int alpha,
            int light) {

        class_4588 consumer = vertexConsumers.getBuffer(seeThrough
                ? class_1921.method_23030(icon)
                : class_1921.method_23028(icon));

        // Corners at y+17 get v=1 and those at y get v=0, with u running 0 to 1 across the width,
        // so the whole texture covers the quad.
        drawVertex(consumer, matrix, x, y + ICON_HEIGHT, 0.0F, 1.0F, alpha, light);
        drawVertex(consumer, matrix, x + ICON_WIDTH, y + ICON_HEIGHT, 1.0F, 1.0F, alpha, light);
        drawVertex(consumer, matrix, x + ICON_WIDTH, y, 1.0F, 0.0F, alpha, light);
        drawVertex(consumer, matrix, x, y, 0.0F, 0.0F, alpha, light);
    }

    private static void drawVertex(
            class_4588 consumer,
            Matrix4f matrix,
            float x,
            float y,
            float u,
            float v,
            int alpha,
            int light) {

        // Each vertex is white with the given alpha, a fixed overlay value, the caller's light and
        // a normal along +z.
        consumer.method_22918(matrix, x, y, 0.0F)
                .method_1336(255, 255, 255, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_22914(0.0F, 0.0F, 1.0F);
    }
}
