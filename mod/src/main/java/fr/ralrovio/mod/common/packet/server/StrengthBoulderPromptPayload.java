/*
 * Pairs a position with a Pokémon name for the strength_boulder_prompt channel, sending the
 * position as a long followed by the name string.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StrengthBoulderPromptPayload(
    class_2338 pos,
    String pokemonName
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("strength_boulder_prompt");
    public static final class_9154<StrengthBoulderPromptPayload> ID = new class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, StrengthBoulderPromptPayload> CODEC = class_9139.method_56438(
        (payload, buffer) -> {
            buffer.method_52974(payload.pos.method_10063());
            buffer.method_10814(payload.pokemonName);
        },
        buffer -> new StrengthBoulderPromptPayload(class_2338.method_10092(buffer.readLong()), buffer.method_19772())
    );

    /**
     * Null inputs are replaced, the position with class_2338.field_10980 and the name with an
     * empty string, so the codec never writes a null.
     */
    public StrengthBoulderPromptPayload {
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        pokemonName = pokemonName == null ? "" : pokemonName;
    }

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
