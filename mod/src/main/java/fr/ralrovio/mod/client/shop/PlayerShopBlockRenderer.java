/*
 * Renders a player-shop block entity each frame in two passes. First the listed item is drawn at
 * the block centre, turned about the vertical axis toward the camera. Then, for a viewer who
 * passes the method_7337 or canManage check and is within 32 blocks, up to two status icons are
 * chosen from the shop state. These icons are drawn as a camera-facing row of textured quads above
 * the block. The class keeps no per-instance state, and each helper pushes and pops the matrix
 * stack in matched pairs.
 */
package fr.ralrovio.mod.client.shop;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;
import fr.ralrovio.mod.common.block.entity.PlayerShopMode;

import java.math.BigDecimal;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4739;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

import org.joml.Matrix4f;

/**
 * Draws the listing item inside the player-shop block and, for players who can
 * manage the shop (or are in creative), status indicator icons above it.
 */
public class PlayerShopBlockRenderer implements class_827<PlayerShopBlockEntity> {

    /**
     * Icon identifiers are built once, when the class loads.
     */
    private static final class_2960 PROCEEDS_ICON = indicator("proceeds");
    private static final class_2960 ITEMS_RECEIVED_ICON = indicator("items_received");
    private static final class_2960 LOW_STOCK_ICON = indicator("low_stock");
    private static final class_2960 OUT_OF_STOCK_ICON = indicator("out_of_stock");
    private static final class_2960 OUT_OF_FUNDS_ICON = indicator("out_of_funds");
    private static final class_2960 STOCK_FULL_ICON = indicator("stock_full");
    private static final class_2960 SETUP_REQUIRED_ICON = indicator("setup_required");

    /**
     * Icon units are scaled by ICON_SCALE, so a 32-unit icon covers 0.32 block and the 4-unit gap
     * covers 0.04 block.
     */
    private static final int ICON_SIZE = 32;
    private static final int ICON_GAP = 4;
    /**
     * A listing with 1 to 3 available trades counts as low stock.
     */
    private static final int LOW_STOCK_TRADE_THRESHOLD = 3;
    private static final double INDICATOR_HEIGHT = 1.42D;
    /**
     * The limit is kept squared so the distance test needs no square root: 32 blocks gives 1024,
     * and a camera 33 blocks away (1089) gets no icons.
     */
    private static final double MAX_INDICATOR_DISTANCE_SQUARED = 32D * 32D;
    private static final float ICON_SCALE = 0.01F;

    /**
     * The context is not used.
     */
    public PlayerShopBlockRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(PlayerShopBlockEntity shop,
                            float tickDelta,
                            class_4587 matrices,
                            class_4597 vertexConsumers,
                            int light,
                            int overlay) {
        // Without a world nothing is drawn, neither the item nor the icons.
        if (shop.method_10997() == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_1799 listing = shop.getListing();
        // An empty listing skips only the item; the icons are still evaluated.
        if (!listing.method_7960()) {
            renderListing(shop, listing, client, matrices, vertexConsumers, light, overlay);
        }
        renderIndicators(shop, client, matrices, vertexConsumers);
    }

    private static void renderListing(PlayerShopBlockEntity shop,
                                      class_1799 listing,
                                      class_310 client,
                                      class_4587 matrices,
                                      class_4597 vertexConsumers,
                                      int light,
                                      int overlay) {
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        double cameraOffsetX = cameraPos.field_1352 - (shop.method_11016().method_10263() + 0.5D);
        double cameraOffsetZ = cameraPos.field_1350 - (shop.method_11016().method_10260() + 0.5D);
        // Block items whose block is a class_4739 keep a yaw of 0, while every other item gets a
        // 180° turn added.
        float modelFrontCorrection = listing.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_4739
                ? 0.0F : 180.0F;
        // The yaw is atan2(dx, dz) in degrees, using only horizontal offsets. For example, a
        // camera due +Z of the centre gives 0°, plus 180° for a normal item. Camera height never
        // tilts the item.
        float cameraFacingYaw = modelFrontCorrection + (float) Math.toDegrees(Math.atan2(cameraOffsetX, cameraOffsetZ));
        matrices.method_22903();
        // Moves to the block centre, 0.52 up, so the 0.72-scaled item sits in the middle of the
        // block.
        matrices.method_22904(0.5D, 0.52D, 0.5D);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(cameraFacingYaw));
        matrices.method_22905(0.72F, 0.72F, 0.72F);
        client.method_1480().method_23178(
                listing,
                class_811.field_4318,
                light,
                overlay,
                matrices,
                vertexConsumers,
                shop.method_10997(),
                0
        );
        matrices.method_22909();
    }

    private static void renderIndicators(PlayerShopBlockEntity shop,
                                          class_310 client,
                                          class_4587 matrices,
                                          class_4597 vertexConsumers) {
        // Icons are skipped when there is no player or when client option field_1842 is set.
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        if (!client.field_1724.method_7337() && !shop.canManage(client.field_1724)) {
            return;
        }
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        double centerX = shop.method_11016().method_10263() + 0.5D;
        double centerY = shop.method_11016().method_10264() + 0.5D;
        double centerZ = shop.method_11016().method_10260() + 0.5D;
        if (cameraPos.method_1028(centerX, centerY, centerZ) > MAX_INDICATOR_DISTANCE_SQUARED) {
            return;
        }
        class_2960 first = null;
        class_2960 second = null;
        // An unconfigured shop shows only the setup icon, whatever its mode.
        if (!shop.isConfigured()) {
            first = SETUP_REQUIRED_ICON;
        } else if (shop.getMode() == PlayerShopMode.SELL) {
            if (shop.getBalance().compareTo(BigDecimal.ZERO) > 0) {
                first = PROCEEDS_ICON;
            }
            int availableTrades = shop.getAvailableTrades();
            class_2960 stockIndicator = availableTrades <= 0
                    ? OUT_OF_STOCK_ICON
                    : availableTrades <= LOW_STOCK_TRADE_THRESHOLD ? LOW_STOCK_ICON : null;
            if (first == null) {
                first = stockIndicator;
            } else {
                second = stockIndicator;
            }
        } else {
            // Every mode other than SELL lands here. The shop counts as full when its capacity
            // cannot hold one listing's count: a count of 16 with capacity 10 is full. An empty
            // listing (count 0) is raised to 1, so it is full only below capacity 1.
            boolean stockFull = shop.getStockCapacity() < Math.max(1, shop.getListing().method_7947());
            if (stockFull) {
                first = STOCK_FULL_ICON;
            } else if (shop.getStockItemCount() > 0) {
                first = ITEMS_RECEIVED_ICON;
            }
            // Out of funds goes after a stock or received icon if one was chosen, so this branch
            // also shows at most two icons.
            if (shop.getAffordableTrades() <= 0) {
                if (first == null) {
                    first = OUT_OF_FUNDS_ICON;
                } else {
                    second = OUT_OF_FUNDS_ICON;
                }
            }
        }
        if (first == null) {
            return;
        }
        // Centres the row on the block: two icons give 32+4+32 = 68 units starting at -34, and one
        // icon gives 32 starting at -16.
        int indicatorCount = second == null ? 1 : 2;
        float rowWidth = indicatorCount * ICON_SIZE + (indicatorCount - 1) * ICON_GAP;
        float startX = -rowWidth / 2.0F;
        matrices.method_22903();
        matrices.method_22904(0.5D, INDICATOR_HEIGHT, 0.5D);
        // Applying the camera orientation from method_1561 makes the quad plane face the viewer
        // from any angle.
        matrices.method_22907(client.method_1561().method_24197());
        // Y is negated so that larger icon y runs downward, matching the texture's v direction,
        // and -16 to 16 centres each icon vertically.
        matrices.method_22905(ICON_SCALE, -ICON_SCALE, ICON_SCALE);
        Matrix4f matrix = matrices.method_23760().method_23761();
        drawIcon(first, matrix, vertexConsumers, startX, -ICON_SIZE / 2.0F);
        if (second != null) {
            drawIcon(second, matrix, vertexConsumers, startX + ICON_SIZE + ICON_GAP, -ICON_SIZE / 2.0F);
        }
        matrices.method_22909();
    }

    private static void drawIcon(class_2960 icon,
                                  Matrix4f matrix,
                                  class_4597 vertexConsumers,
                                  float x,
                                  float y) {
        // Each icon gets its own buffer, keyed by a render layer built from that texture.
        class_4588 consumer = vertexConsumers.getBuffer(class_1921.method_23028(icon));
        // full block and sky light
        int light = 15728880;
        // The four corners map the whole texture, 0 to 1 in u and v. The corner at y+ICON_SIZE
        // takes v=1, so after the flipped Y scale the image is drawn upright.
        drawVertex(consumer, matrix, x, y + ICON_SIZE, 0.0F, 1.0F, light);
        drawVertex(consumer, matrix, x + ICON_SIZE, y + ICON_SIZE, 1.0F, 1.0F, light);
        drawVertex(consumer, matrix, x + ICON_SIZE, y, 1.0F, 0.0F, light);
        drawVertex(consumer, matrix, x, y, 0.0F, 0.0F, light);
    }

    private static void drawVertex(class_4588 consumer,
                                    Matrix4f matrix,
                                    float x,
                                    float y,
                                    float u,
                                    float v,
                                    int light) {
        // Opaque white leaves the texture untinted, field_21444 supplies the overlay value, and
        // the normal points along +Z of the posed matrix.
        consumer.method_22918(matrix, x, y, 0.0F)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_22914(0.0F, 0.0F, 1.0F);
    }

    /**
     * Every indicator texture sits in one folder and is named by its key plus ".png".
     */
    private static class_2960 indicator(String name) {
        return RalrovioCommon.getIdentifier("textures/gui/player_shop/indicators/" + name + ".png");
    }
}
