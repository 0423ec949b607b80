/*
 * Carries a navigation request as a destination string and a last-position flag. There is no
 * compact constructor, so values pass through unchanged. CODEC writes the destination under a
 * 64-character limit and then the flag, and reads them back in that order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record NavigationActionPayload(String destination, boolean lastPosition) implements class_8710 {
    public static final class_8710.class_9154<NavigationActionPayload> ID = new class_8710.class_9154<>(
        RalrovioCommon.getIdentifier("navigation_action")
    );

    public static final class_9139<class_9129, NavigationActionPayload> CODEC = class_9139.method_56438(
        (value, buf) -> {
            buf.method_10788(value.destination, 64);
            buf.method_52964(value.lastPosition);
        },
        buf -> new NavigationActionPayload(buf.method_10800(64), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
