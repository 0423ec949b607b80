/*
 * Answers an armor forge purchase request. It echoes the request id, says whether the menu should
 * be refreshed, and embeds a full ArmorForgePayload encoded with that type's own codec.
 * acknowledgement builds a reply with no refresh and an empty menu.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArmorForgePurchaseResultPayload(long requestId, boolean refreshMenu, ArmorForgePayload menu) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("armor_forge_purchase_result");
    public static final class_8710.class_9154<ArmorForgePurchaseResultPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, ArmorForgePurchaseResultPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_52974(value.requestId);
                buf.method_52964(value.refreshMenu);
                // The menu must remain the last field, because ArmorForgePayload's decoder rejects
                // any bytes left after it.
                ArmorForgePayload.CODEC.encode(buf, value.menu);
            },
            buf -> new ArmorForgePurchaseResultPayload(
                    buf.readLong(),
                    buf.readBoolean(),
                    ArmorForgePayload.CODEC.decode(buf)
            )
    );

    public ArmorForgePurchaseResultPayload {
        // Negative request ids become 0 and a null menu becomes an empty one, so the encoder never
        // meets a null menu.
        requestId = Math.max(0L, requestId);
        menu = menu == null ? new ArmorForgePayload(List.of()) : menu;
    }

    public static ArmorForgePurchaseResultPayload acknowledgement(long requestId) {
        return new ArmorForgePurchaseResultPayload(requestId, false, new ArmorForgePayload(List.of()));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
