/*
 * Carries one class_2338 position. The CODEC sends it as a single long produced by method_10063
 * and rebuilds it with method_10092, and the compact constructor then normalizes it.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ArceusAltarSummonPayload(class_2338 pos) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("arceus_altar_summon");
    public static final class_8710.class_9154<ArceusAltarSummonPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, ArceusAltarSummonPayload> CODEC = class_9139.method_56438(
        (ArceusAltarSummonPayload packet, class_9129 buf) -> {
            buf.method_52974(packet.pos.method_10063());
        },
        (class_9129 packet) -> {
            return new ArceusAltarSummonPayload(class_2338.method_10092(packet.readLong()));
        }
    );

    public ArceusAltarSummonPayload {
        // A null pos is replaced by class_2338.field_10980, so the encoder, which calls
        // method_10063 on pos, is never handed null. Any other value goes through method_10062.
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
