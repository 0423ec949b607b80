/*
 * Carries the HUD state for a biome compass: an active flag, the biome id and display name, and
 * target block coordinates. Each field is written and read back in the same order. The constructor
 * only replaces null strings with empty ones and passes every other value through unchanged.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BiomeCompassHudPayload(
        boolean active,
        String biomeId,
        String biomeName,
        int targetX,
        int targetY,
        int targetZ
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("biome_compass_hud");
    public static final class_8710.class_9154<BiomeCompassHudPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, BiomeCompassHudPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_52964(value.active);
                buf.method_10814(value.biomeId);
                buf.method_10814(value.biomeName);
                // Each coordinate is written with method_10804 and read back with method_10816,
                // and the X, Y, Z order must match the decoder.
                buf.method_10804(value.targetX);
                buf.method_10804(value.targetY);
                buf.method_10804(value.targetZ);
            },
            buf -> new BiomeCompassHudPayload(
                    buf.readBoolean(),
                    buf.method_19772(),
                    buf.method_19772(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816()
            )
    );

    public BiomeCompassHudPayload {
        // Unlike BiomeCompassPayload, these strings are not trimmed, so surrounding whitespace
        // reaches the receiver unchanged.
        biomeId = biomeId == null ? "" : biomeId;
        biomeName = biomeName == null ? "" : biomeName;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
