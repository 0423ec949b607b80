/*
 * Sends a position and a Pokemon name as one payload. CODEC writes the position through
 * method_10063 as a long and then the name as a string, and it reads them back in that order into
 * the constructor.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record CutTreePromptPayload(class_2338 pos, String pokemonName) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("cut_tree_prompt");
    public static final class_8710.class_9154<CutTreePromptPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, CutTreePromptPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_52974(payload.pos.method_10063());
                buf.method_10814(payload.pokemonName);
            },
            buf -> new CutTreePromptPayload(class_2338.method_10092(buf.readLong()), buf.method_19772())
    );

    public CutTreePromptPayload {
        pos = pos == null ? class_2338.field_10980 : pos.method_10062();
        // A null name becomes an empty string, so the string write in CODEC never receives null.
        pokemonName = pokemonName == null ? "" : pokemonName;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
