/*
 * Carries a shop position, an action name, slot and amount numbers, and two further strings. The
 * CODEC writes pos, action, slot, amount, value and itemId, and the reader must consume them in
 * exactly that order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerShopActionPayload(class_2338 pos, String action, int slot, int amount, String value, String itemId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_shop_action");
    public static final class_8710.class_9154<PlayerShopActionPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    // slot and amount are sent shifted by one so that -1 encodes as a non-negative var int
    public static final class_9139<class_9129, PlayerShopActionPayload> CODEC = class_9139.method_56438(
            (PlayerShopActionPayload packet, class_9129 buf) -> {
                buf.method_52974(packet.pos.method_10063());
                buf.method_10814(packet.action);
                buf.method_10804(packet.slot + 1);
                buf.method_10804(packet.amount + 1);
                buf.method_10814(packet.value);
                buf.method_10814(packet.itemId);
            },
            (class_9129 buf) -> new PlayerShopActionPayload(class_2338.method_10092(buf.readLong()), buf.method_19772(), buf.method_10816() - 1, buf.method_10816() - 1, buf.method_19772(), buf.method_19772())
    );

    public PlayerShopActionPayload {
        // Only nulls are replaced here. Slot and amount are not clamped, and the strings keep
        // their spacing.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        action = action == null ? "" : action;
        value = value == null ? "" : value;
        itemId = itemId == null ? "" : itemId;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
