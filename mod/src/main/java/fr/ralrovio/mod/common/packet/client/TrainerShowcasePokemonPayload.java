/*
 * Pairs a slot number with a Pokemon UUID kept as text, under the trainer_showcase_pokemon
 * identifier; the codec writes the slot and then the string, and reads them back in that order.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TrainerShowcasePokemonPayload(int slot, String pokemonUuid) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("trainer_showcase_pokemon");
    public static final class_8710.class_9154<TrainerShowcasePokemonPayload> ID = new class_8710.class_9154<>(PACKET_ID);

    public static final class_9139<class_9129, TrainerShowcasePokemonPayload> CODEC = class_9139.method_56438(
            (packet, buf) -> {
                buf.method_10804(packet.slot);
                buf.method_10814(packet.pokemonUuid);
            },
            buf -> new TrainerShowcasePokemonPayload(buf.method_10816(), buf.method_19772())
    );

    /**
     * The clamp runs in the constructor, so values coming from the decoder are limited too: -2
     * becomes 0 and 9 becomes 5.
     */
    public TrainerShowcasePokemonPayload {
        // Slot is clamped to the range 0..5
        slot = Math.max(0, Math.min(5, slot));
        // The UUID is kept as a trimmed string, not parsed, so an empty or malformed value still
        // builds a record.
        pokemonUuid = pokemonUuid == null ? "" : pokemonUuid.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
