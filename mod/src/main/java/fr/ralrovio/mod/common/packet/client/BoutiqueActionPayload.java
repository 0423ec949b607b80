/*
 * Carries one shop action from client to server as four strings and a request id. The compact
 * constructor normalizes every instance, whether built by a factory or decoded from the network.
 * Strings are trimmed and cut to the codec's limits, action is upper-cased, article and category
 * ids are lower-cased, and a negative request id becomes 0. The factories fix the action name and
 * leave unused fields empty, passing request id 0 for actions that carry none.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BoutiqueActionPayload(
        String action,
        String articleId,
        String categoryId,
        String targetPlayerId,
        long requestId
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("boutique_action");
    public static final class_9154<BoutiqueActionPayload> ID = new class_9154(PACKET_ID);
    /**
     * Field order and length caps must match between writer and reader. The caps 24, 80, 80 and 40
     * equal those in the constructor, so a normalized payload always fits when written.
     */
    public static final class_9139<class_9129, BoutiqueActionPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10788(payload.action, 24);
                buf.method_10788(payload.articleId, 80);
                buf.method_10788(payload.categoryId, 80);
                buf.method_10788(payload.targetPlayerId, 40);
                buf.method_52974(payload.requestId);
            },
            buf -> new BoutiqueActionPayload(
                    buf.method_10800(24),
                    buf.method_10800(80),
                    buf.method_10800(80),
                    buf.method_10800(40),
                    buf.readLong()
            )
    );

    public BoutiqueActionPayload {
        // Example: " purchase " trims to "purchase" and becomes "PURCHASE", while null becomes an
        // empty string.
        action = safe(action, 24).toUpperCase(java.util.Locale.ROOT);
        articleId = safe(articleId, 80).toLowerCase(java.util.Locale.ROOT);
        categoryId = safe(categoryId, 80).toLowerCase(java.util.Locale.ROOT);
        targetPlayerId = safe(targetPlayerId, 40);
        // Clamping keeps the id non-negative: -5 is stored as 0, the same value the factories
        // without a request id pass.
        requestId = Math.max(0L, requestId);
    }

    public static BoutiqueActionPayload open() {
        return new BoutiqueActionPayload(
                "OPEN",
                "",
                "",
                "",
                0L
        );
    }

    public static BoutiqueActionPayload select(String categoryId) {
        return new BoutiqueActionPayload("SELECT_CATEGORY", "", categoryId, "", 0L);
    }

    public static BoutiqueActionPayload refresh() {
        return new BoutiqueActionPayload("REFRESH", "", "", "", 0L);
    }

    public static BoutiqueActionPayload purchase(String articleId, long requestId) {
        return new BoutiqueActionPayload("PURCHASE", articleId, "", "", requestId);
    }

    public static BoutiqueActionPayload gift(String articleId, String targetPlayerId, long requestId) {
        return new BoutiqueActionPayload("GIFT", articleId, "", targetPlayerId, requestId);
    }

    public static BoutiqueActionPayload giftQuote(String articleId, String targetPlayerId, long requestId) {
        return new BoutiqueActionPayload("QUOTE_GIFT", articleId, "", targetPlayerId, requestId);
    }

    public static BoutiqueActionPayload closeRequest() {
        return new BoutiqueActionPayload("CLOSE", "", "", "", 0L);
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private static String safe(String value, int maxLength) {
        // Trimming happens before truncation, so a 30-character value with limit 24 keeps its
        // first 24 non-blank-led characters.
        String normalized = value == null ? "" : value.trim();
        return normalized.length() <= maxLength ? normalized : normalized.substring(0, maxLength);
    }
}
