/*
 * Sends a kit request made of an action, a kit id and a request number, built through factories
 * for opening, refreshing, previewing and claiming. The compact constructor normalizes the values
 * on both the sending and the decoding side. CODEC writes and reads the three fields in the same
 * order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record KitActionPayload(String action, String kitId, long requestId) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("kit_action");

    public static final class_8710.class_9154<KitActionPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, KitActionPayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> {
                        // Limits 16 and 96 match what safe truncates to in the constructor.
                        buf.method_10788(value.action, 16);
                        buf.method_10788(value.kitId, 96);
                        buf.method_52974(value.requestId);
                    },
                    buf -> new KitActionPayload(buf.method_10800(16), buf.method_10800(96), buf.readLong()));

    public KitActionPayload {
        // The action is truncated to 16 characters and then upper-cased with the root locale, so "
        // claim " becomes "CLAIM" whatever the user's locale. Kit ids are lower-cased the same
        // way.
        action = safe(action, 16).toUpperCase(Locale.ROOT);
        kitId = safe(kitId, 96).toLowerCase(Locale.ROOT);
        // Negative request numbers become 0, the same value the non-claim factories pass.
        requestId = Math.max(0L, requestId);
    }

    public static KitActionPayload open() { return new KitActionPayload("OPEN", "", 0L); }
    public static KitActionPayload refresh() { return new KitActionPayload("REFRESH", "", 0L); }
    public static KitActionPayload preview(String kitId) { return new KitActionPayload("PREVIEW", kitId, 0L); }
    public static KitActionPayload claim(String kitId, long requestId) { return new KitActionPayload("CLAIM", kitId, requestId); }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Null becomes empty; otherwise the value is trimmed and cut to maximum characters.
     */
    private static String safe(String value, int maximum) {
        String normalized = value == null ? "" : value.trim();
        return normalized.length() <= maximum ? normalized : normalized.substring(0, maximum);
    }
}
