/*
 * Sends one listing id together with a full Pokemon object. The id is written as a string of at
 * most 40 characters, and the Pokemon is encoded by Cobblemon's Pokemon.getS2C_CODEC(). The
 * compact constructor normalizes the id and rejects a missing Pokemon, both for senders and for
 * decoded payloads.
 */
package fr.ralrovio.mod.common.packet.server;

import com.cobblemon.mod.common.pokemon.Pokemon;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.Objects;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C payload carrying the Pokemon of a GTS listing.
 */
public record GtsPokemonSummaryPayload(String listingId, Pokemon pokemon) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("gts_pokemon_summary");
    public static final class_8710.class_9154<GtsPokemonSummaryPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, GtsPokemonSummaryPayload> CODEC = class_9139.method_56438(
            (payload, buf) -> {
                buf.method_10788(payload.listingId, 40);
                Pokemon.getS2C_CODEC().encode(buf, payload.pokemon);
            },
            buf -> new GtsPokemonSummaryPayload(
                    buf.method_10800(40),
                    Pokemon.getS2C_CODEC().decode(buf)
            )
    );

    public GtsPokemonSummaryPayload {
        // The id is trimmed first and then cut to 40 characters, which matches the codec bound.
        // For example, "  ab " becomes "ab", and a 45-character id keeps its first 40.
        listingId = listingId == null ? "" : listingId.trim();
        if (listingId.length() > 40) {
            listingId = listingId.substring(0, 40);
        }
        // A null Pokemon throws NullPointerException with the message "pokemon".
        pokemon = Objects.requireNonNull(pokemon, "pokemon");
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
