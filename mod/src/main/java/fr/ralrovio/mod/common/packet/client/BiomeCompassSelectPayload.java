/*
 * Carries a single biome id string. The CODEC writes and reads it as one string. Decoding runs
 * through the compact constructor, so received ids are normalized the same way as local ones.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BiomeCompassSelectPayload(String biomeId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("biome_compass_select");
    public static final class_8710.class_9154<BiomeCompassSelectPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, BiomeCompassSelectPayload> CODEC = class_9139.method_56438(
        (BiomeCompassSelectPayload packet, class_9129 buf) -> {
            buf.method_10814(packet.biomeId);
        },
        (class_9129 packet) -> {
            return new BiomeCompassSelectPayload(packet.method_19772());
        }
    );

    public BiomeCompassSelectPayload {
        // Null becomes an empty string and surrounding spaces are removed; for example, "
        // minecraft:plains " arrives as "minecraft:plains".
        biomeId = biomeId == null ? "" : biomeId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
