/*
 * Sends a wardrobe action on an outfit slot: an action name, an outfit index, a slot index, a
 * value string and a revision number. The fields are written and read in declaration order. The
 * record has no compact constructor, so the values are sent as given.
 */
package fr.ralrovio.mod.common.packet.client;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Client-to-server wardrobe action on an outfit slot.
 */
public record WardrobeActionPayload(String action, int outfit, int slot, String value, long revision)
        implements class_8710 {
    /**
     * Unlike the other payloads here, the id is built directly with class_2960.method_60655 from
     * the namespace and path strings, not through RalrovioCommon.getIdentifier.
     */
    public static final class_8710.class_9154<WardrobeActionPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("ralrovio", "wardrobe_action_v3"));

    /**
     * action is limited to 16 and value to 96, with the same limits used when reading. The
     * revision is written with method_10791 and read with method_10792.
     */
    public static final class_9139<class_9129, WardrobeActionPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10788(value.action, 16);
                buf.method_10804(value.outfit);
                buf.method_10804(value.slot);
                buf.method_10788(value.value, 96);
                buf.method_10791(value.revision);
            },
            buf -> new WardrobeActionPayload(
                    buf.method_10800(16), buf.method_10816(), buf.method_10816(),
                    buf.method_10800(96), buf.method_10792()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
