/*
 * Carries three tick durations (fade-in, hold and fade-out) as a payload whose codec writes them
 * to a buffer and reads them back in the same order.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArceusAltarFadePayload(int fadeInTicks, int holdTicks, int fadeOutTicks) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("arceus_altar_fade");
    public static final class_8710.class_9154<ArceusAltarFadePayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * The encoder and decoder must keep the same field order. All three fields are ints, so a
     * reordered read would swap durations without any error.
     */
    public static final class_9139<class_9129, ArceusAltarFadePayload> CODEC = class_9139.method_56438(
            (value, buffer) -> {
                buffer.method_10804(value.fadeInTicks);
                buffer.method_10804(value.holdTicks);
                buffer.method_10804(value.fadeOutTicks);
            },
            buffer -> new ArceusAltarFadePayload(
                    buffer.method_10816(),
                    buffer.method_10816(),
                    buffer.method_10816()
            )
    );

    /**
     * Negative durations are clamped to zero, so a decoded -5 becomes 0 and consumers never see a
     * negative tick count.
     */
    public ArceusAltarFadePayload {
        fadeInTicks = Math.max(0, fadeInTicks);
        holdTicks = Math.max(0, holdTicks);
        fadeOutTicks = Math.max(0, fadeOutTicks);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
