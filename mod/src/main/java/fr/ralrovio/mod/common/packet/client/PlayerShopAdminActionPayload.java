/*
 * Carries an admin action, a page number and a shop id. ID is built directly from the
 * "player_shop_admin_action" identifier, with no separate PACKET_ID field. The CODEC writes
 * action, page and shopId in that order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerShopAdminActionPayload(String action, int page, String shopId) implements class_8710 {
    public static final class_8710.class_9154<PlayerShopAdminActionPayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("player_shop_admin_action"));
    public static final class_9139<class_9129, PlayerShopAdminActionPayload> CODEC = class_9139.method_56438(
            (PlayerShopAdminActionPayload packet, class_9129 buf) -> {
                buf.method_10814(packet.action());
                buf.method_10804(packet.page());
                buf.method_10814(packet.shopId());
            },
            (class_9129 buf) -> new PlayerShopAdminActionPayload(buf.method_19772(), buf.method_10816(), buf.method_19772())
    );

    public PlayerShopAdminActionPayload {
        action = action == null ? "" : action;
        // Negative pages become 0; for example, -3 gives 0. Decoding also passes through here, so
        // a page read from the buffer is never below 0.
        page = Math.max(0, page);
        shopId = shopId == null ? "" : shopId;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
