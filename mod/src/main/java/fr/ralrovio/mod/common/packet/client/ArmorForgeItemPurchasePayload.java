/*
 * Carries an item identifier plus offer and request numbers. The CODEC writes itemId, offerId and
 * requestId in that order. Because arguments are evaluated left to right, the two readLong calls
 * fill offerId and then requestId.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArmorForgeItemPurchasePayload(class_2960 itemId, long offerId, long requestId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("armor_forge_item_purchase");
    public static final class_8710.class_9154<ArmorForgeItemPurchasePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ArmorForgeItemPurchasePayload> CODEC = class_9139.method_56438(
            (ArmorForgeItemPurchasePayload packet, class_9129 buf) -> {
                buf.method_10812(packet.itemId);
                buf.method_52974(packet.offerId);
                buf.method_52974(packet.requestId);
            },
            (class_9129 buf) -> new ArmorForgeItemPurchasePayload(buf.method_10810(), buf.readLong(), buf.readLong())
    );

    public ArmorForgeItemPurchasePayload {
        // A null item id becomes the identifier built from namespace "minecraft" and path "air",
        // so the encoder always has an identifier to write.
        itemId = itemId == null ? class_2960.method_60655("minecraft", "air") : itemId;
        // Only requestId is clamped: -7 becomes 0, while offerId keeps whatever sign it was given.
        requestId = Math.max(0L, requestId);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
