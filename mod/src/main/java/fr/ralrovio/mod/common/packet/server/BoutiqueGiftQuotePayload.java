/*
 * Holds a shop gift price quote: a request id, article and target player fields, prices, an
 * eligibility flag and a blocked reason. The codec writes each field in declaration order with a
 * fixed string cap and reads them back in that order through the canonical constructor. Every
 * payload, whether built locally or decoded, therefore passes the same normalisation. Negative ids
 * become 0, and each string is trimmed, null becomes empty, and values that are too long are cut
 * to the cap the codec uses.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BoutiqueGiftQuotePayload(
        long requestId,
        String articleId,
        String targetPlayerId,
        String targetPlayerName,
        String currentRank,
        String basePrice,
        String finalPrice,
        String basePriceText,
        String finalPriceText,
        boolean eligible,
        String blockedReason
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("boutique_gift_quote");
    public static final class_8710.class_9154<BoutiqueGiftQuotePayload> ID =
            new class_8710.class_9154(PACKET_ID);
    public static final class_9139<class_9129, BoutiqueGiftQuotePayload> CODEC = class_9139.method_56438((payload, buf) -> {
        buf.method_52974(payload.requestId);
        buf.method_10788(payload.articleId, 80);
        buf.method_10788(payload.targetPlayerId, 40);
        buf.method_10788(payload.targetPlayerName, 64);
        buf.method_10788(payload.currentRank, 1024);
        buf.method_10788(payload.basePrice, 80);
        buf.method_10788(payload.finalPrice, 80);
        buf.method_10788(payload.basePriceText, 160);
        buf.method_10788(payload.finalPriceText, 160);
        buf.method_52964(payload.eligible);
        buf.method_10788(payload.blockedReason, 1024);
    }, buf -> new BoutiqueGiftQuotePayload(
            buf.readLong(),
            buf.method_10800(80),
            buf.method_10800(40),
            buf.method_10800(64),
            buf.method_10800(1024),
            buf.method_10800(80),
            buf.method_10800(80),
            buf.method_10800(160),
            buf.method_10800(160),
            buf.readBoolean(),
            buf.method_10800(1024)
    ));

    public BoutiqueGiftQuotePayload {
        // A negative id is clamped, so -5 is stored as 0.
        requestId = Math.max(0L, requestId);
        articleId = safe(articleId, 80);
        targetPlayerId = safe(targetPlayerId, 40);
        targetPlayerName = safe(targetPlayerName, 64);
        currentRank = safe(currentRank, 1024);
        basePrice = safe(basePrice, 80);
        finalPrice = safe(finalPrice, 80);
        basePriceText = safe(basePriceText, 160);
        finalPriceText = safe(finalPriceText, 160);
        blockedReason = safe(blockedReason, 1024);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Trims first and truncates second. For example, " abc " becomes "abc", while a 90-character
     * value with no surrounding spaces keeps its first 80 characters under an 80 cap. Each stored
     * field therefore fits the length the codec writes it with.
     */
    private static String safe(String value, int maximum) {
        var normalized = value == null ? "" : value.trim();
        return normalized.length() <= maximum ? normalized : normalized.substring(0, maximum);
    }
}
