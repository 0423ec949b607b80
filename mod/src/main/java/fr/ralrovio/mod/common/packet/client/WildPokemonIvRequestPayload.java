/*
 * Sends one entity id under the wild_pokemon_iv_request identifier; the codec writes the int and
 * reads it back with the matching read call.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WildPokemonIvRequestPayload(int entityId) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("wild_pokemon_iv_request");
    public static final class_8710.class_9154<WildPokemonIvRequestPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    /**
     * No compact constructor exists here, so negative or unknown ids pass through unchanged.
     */
    public static final class_9139<class_9129, WildPokemonIvRequestPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> buf.method_10804(payload.entityId()),
            buf -> new WildPokemonIvRequestPayload(buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
