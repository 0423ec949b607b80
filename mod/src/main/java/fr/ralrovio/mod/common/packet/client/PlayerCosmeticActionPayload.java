/*
 * Sends a cosmetic action such as purchase, equip or favorite, together with a cosmetic id and an
 * optional offer number. The string constants name the actions. Because the constructor trims and
 * lower-cases, callers may pass mixed case and still match them. The codec's reader goes through
 * the same constructor, so decoded values are normalized too.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerCosmeticActionPayload(String action, String cosmeticId, long offerId) implements class_8710 {
    public static final String REQUEST_MENU = "request_menu";
    public static final String OPEN_GIFT = "open_gift";
    public static final String PURCHASE = "purchase";
    public static final String EQUIP = "equip";
    public static final String UNEQUIP = "unequip";
    public static final String FAVORITE = "favorite";
    public static final String UNFAVORITE = "unfavorite";

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_cosmetic_action");

    public static final class_8710.class_9154<PlayerCosmeticActionPayload> ID = new class_8710.class_9154<>(
            PACKET_ID);

    public static final class_9139<class_9129, PlayerCosmeticActionPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10788(value.action, 32);
                buf.method_10788(value.cosmeticId, 96);
                buf.method_10791(value.offerId);
            },
            buf -> new PlayerCosmeticActionPayload(buf.method_10800(32), buf.method_10800(96), buf.method_10792()));

    /**
     * Two-argument form for actions without an offer; offerId defaults to 0.
     */
    public PlayerCosmeticActionPayload(String action, String cosmeticId) {
        this(action, cosmeticId, 0L);
    }

    public PlayerCosmeticActionPayload {
        action = normalize(action);
        cosmeticId = normalize(cosmeticId);
        // Negative offer numbers are clamped, so -3 becomes 0, the same value the two-argument
        // constructor uses.
        offerId = Math.max(0L, offerId);
    }

    /**
     * Null becomes empty; trimming and root-locale lower-casing make " Equip " equal to EQUIP's
     * value "equip".
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
