/*
 * Carries one pokemonId string. The CODEC writes and reads it as a single string, and decoding
 * goes through the compact constructor, so received ids are normalized the same way as local ones.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PoketrackerSelectPayload(String pokemonId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("poketracker_select");
    public static final class_8710.class_9154<PoketrackerSelectPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PoketrackerSelectPayload> CODEC = class_9139.method_56438(
        (PoketrackerSelectPayload packet, class_9129 buf) -> {
            buf.method_10814(packet.pokemonId);
        },
        (class_9129 packet) -> {
            return new PoketrackerSelectPayload(packet.method_19772());
        }
    );

    public PoketrackerSelectPayload {
        // Null becomes an empty string and surrounding whitespace is trimmed, so two ids never
        // differ only by outer spaces; an all-space id such as "   " ends up as "".
        pokemonId = pokemonId == null ? "" : pokemonId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
