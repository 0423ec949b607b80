/*
 * Draws a shop block's listed item above the block every frame, turned about the vertical axis
 * toward the camera. Nothing is drawn when the listing is empty or the block entity has no world.
 * All transforms are pushed before the item draw and popped after it, so they don't carry over to
 * other renders.
 */
package fr.ralrovio.mod.client.shop;

import fr.ralrovio.mod.common.block.entity.PlayerShopBlockEntity;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4739;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_827;

public class PlayerShopBlockRenderer implements class_827<PlayerShopBlockEntity> {

    public PlayerShopBlockRenderer(class_5614.class_5615 context) {
    }

    @Override
    public void method_3569(PlayerShopBlockEntity shop, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_1799 listing = shop.getListing();
        if (listing.method_7960() || shop.method_10997() == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        // Horizontal offsets from the block's centre (+0.5 on X and Z) to the camera; height is
        // ignored, so only a yaw angle comes out of them.
        double offsetX = cameraPos.field_1352 - (shop.method_11016().method_10263() + 0.5D);
        double offsetZ = cameraPos.field_1350 - (shop.method_11016().method_10260() + 0.5D);

        // L'item suit le joueur sur le plan horizontal du bloc.
        float extraYaw = listing.method_7909() instanceof class_1747 blockItem
                && blockItem.method_7711() instanceof class_4739
                ? 0.0F
                : 180.0F;
        // Camera due +Z of the centre: atan2(0, positive) = 0°, so yaw is 180° for an ordinary
        // item. Camera due +X: atan2(positive, 0) = 90°, giving 270°.
        float yaw = extraYaw + (float) Math.toDegrees(Math.atan2(offsetX, offsetZ));

        matrices.method_22903();
        // The translation comes before the 0.72 scale, so the 0.52 lift stays in block units and
        // is not shrunk with the item.
        matrices.method_22904(0.5D, 0.52D, 0.5D);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));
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
}
