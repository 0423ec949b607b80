/*
 * Carries a client's Wonder Trade action as a record that serializes itself. The codec writes the
 * token, action, Pokémon UUID, two row indices, query, source, browse options and a count-prefixed
 * list of species UUIDs, and the reader takes them back in the same order. The decoder and the
 * compact constructor both cap the species list at 1536 entries. The constructor accepts only
 * "party" or "pc" as the source, so a decoded packet with any other source fails while it is being
 * built.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.wondertrade.WonderTradeBrowseOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WonderTradeActionPayload(UUID token, String action, UUID pokemon, int poolRow, int candidateRow, String query, String candidateSource, WonderTradeBrowseOptions poolOptions, List<UUID> candidateSpecies) implements class_8710 {
    public static final class_8710.class_9154<WonderTradeActionPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("wondertrade_action"));
    /**
     * The order of fields here must match the reader below exactly, and the string caps of 16, 80
     * and 5 must be the same on both sides; both "party" and "pc" fit within 5.
     */
    public static final class_9139<class_9129, WonderTradeActionPayload> CODEC = class_9139.method_56438((v, b) -> {
        b.method_10797(v.token);
        b.method_10788(v.action, 16);
        b.method_10797(v.pokemon);
        b.method_10804(v.poolRow);
        b.method_10804(v.candidateRow);
        b.method_10788(v.query, 80);
        b.method_10788(v.candidateSource, 5);
        WonderTradeBrowseOptions.write(b, v.poolOptions);
        b.method_10804(v.candidateSpecies.size());
        for (var species : v.candidateSpecies) {
            b.method_10797(species);
        }
    }, b -> {
        var token = b.method_10790();
        var action = b.method_10800(16);
        var pokemon = b.method_10790();
        var poolRow = b.method_10816();
        var candidateRow = b.method_10816();
        var query = b.method_10800(80);
        var candidateSource = b.method_10800(5);
        var poolOptions = WonderTradeBrowseOptions.read(b);
        // The count is checked before the ArrayList is sized, so a negative or oversized value is
        // rejected before any allocation or loop.
        var searchSize = b.method_10816();
        if (searchSize < 0 || searchSize > 1536) {
            throw new IllegalArgumentException("Invalid WonderTrade search species");
        }
        var candidateSpecies = new ArrayList<UUID>(searchSize);
        for (var index = 0; index < searchSize; index++) {
            candidateSpecies.add(b.method_10790());
        }
        return new WonderTradeActionPayload(token, action, pokemon, poolRow, candidateRow, query, candidateSource, poolOptions, candidateSpecies);
    });

    /**
     * Used for actions that carry no species list; it passes an empty list.
     */
    public WonderTradeActionPayload(UUID token, String action, UUID pokemon, int poolRow, int candidateRow, String query, String candidateSource, WonderTradeBrowseOptions poolOptions) {
        this(token, action, pokemon, poolRow, candidateRow, query, candidateSource, poolOptions, List.of());
    }

    public WonderTradeActionPayload {
        if (!candidateSource.equals("party") && !candidateSource.equals("pc")) {
            throw new IllegalArgumentException("Invalid candidate source");
        }
        if (candidateSpecies.size() > 1536) {
            throw new IllegalArgumentException("Invalid WonderTrade search species");
        }
        // The record keeps an unmodifiable copy, so later changes to the caller's list do not
        // reach the payload; List.copyOf also throws on a null element.
        candidateSpecies = List.copyOf(candidateSpecies);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
