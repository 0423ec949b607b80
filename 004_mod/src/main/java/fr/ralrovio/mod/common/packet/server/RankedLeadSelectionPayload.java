/*
 * Carries a ranked match's lead-selection data from server to client: the match id, opponent and
 * format names, a server timestamp with a deadline, and both teams as lists of PokemonEntry. The
 * codec writes the scalar fields first and then each team through writeTeam, and the decoder reads
 * them back in that exact order through readTeam. A new field must therefore go in at the same
 * position on both sides. Both records normalize in their compact constructors, so every instance
 * has no null strings, trimmed text and unmodifiable lists.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RankedLeadSelectionPayload(
        String matchId,
        String opponentName,
        String formatName,
        long serverTimeMs,
        long deadlineMs,
        List<PokemonEntry> ownTeam,
        List<PokemonEntry> opponentTeam
) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_lead_selection");
    public static final class_8710.class_9154<RankedLeadSelectionPayload> ID =
            new class_8710.class_9154<>(PACKET_ID);
    /**
     * Encoder and decoder must stay in step: three strings, two longs, own team, then opponent
     * team. The decoder's constructor arguments are evaluated left to right, which gives that same
     * read order.
     */
    public static final class_9139<class_9129, RankedLeadSelectionPayload> CODEC = class_9139.method_56438((payload, buf) -> {
        buf.method_10814(payload.matchId());
        buf.method_10814(payload.opponentName());
        buf.method_10814(payload.formatName());
        buf.method_52974(payload.serverTimeMs());
        buf.method_52974(payload.deadlineMs());
        writeTeam(buf, payload.ownTeam());
        writeTeam(buf, payload.opponentTeam());
    }, buf -> new RankedLeadSelectionPayload(
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.readLong(),
            buf.readLong(),
            readTeam(buf),
            readTeam(buf)
    ));

    public RankedLeadSelectionPayload {
        matchId = matchId == null ? "" : matchId.trim();
        opponentName = opponentName == null ? "" : opponentName.trim();
        formatName = formatName == null ? "" : formatName.trim();
        // Clamps the deadline so it is never earlier than the server time. For example,
        // serverTimeMs 5000 with deadlineMs 4000 gives a deadline of 5000, so deadlineMs -
        // serverTimeMs is never negative.
        deadlineMs = Math.max(serverTimeMs, deadlineMs);
        ownTeam = List.copyOf(ownTeam == null ? List.of() : ownTeam);
        opponentTeam = List.copyOf(opponentTeam == null ? List.of() : opponentTeam);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Writes the team size, then for each Pokémon its three strings and level, an aspect count
     * followed by each aspect, and finally gender. readTeam depends on exactly this order.
     */
    private static void writeTeam(class_9129 buf, List<PokemonEntry> team) {
        buf.method_10804(team.size());
        for (PokemonEntry pokemon : team) {
            buf.method_10814(pokemon.uuid());
            buf.method_10814(pokemon.speciesId());
            buf.method_10814(pokemon.displayName());
            buf.method_10804(pokemon.level());
            buf.method_10804(pokemon.aspects().size());
            for (String aspect : pokemon.aspects()) {
                buf.method_10814(aspect);
            }
            buf.method_10814(pokemon.gender());
        }
    }

    private static List<PokemonEntry> readTeam(class_9129 buf) {
        int count = buf.method_10816();
        // Rejects a count outside 0 to 6 before allocating, so a corrupt size throws instead of
        // sizing the ArrayList from it.
        if (count < 0 || count > 6) {
            throw new IllegalArgumentException("Ranked lead team size must be between 0 and 6");
        }
        List<PokemonEntry> team = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String uuid = buf.method_19772();
            String speciesId = buf.method_19772();
            String displayName = buf.method_19772();
            int level = buf.method_10816();
            int aspectCount = buf.method_10816();
            // Applies the same kind of guard to aspects, with a limit of 64 per Pokémon.
            if (aspectCount < 0 || aspectCount > 64) {
                throw new IllegalArgumentException("Ranked lead aspect count must be between 0 and 64");
            }
            List<String> aspects = new ArrayList<>(aspectCount);
            for (int aspectIndex = 0; aspectIndex < aspectCount; aspectIndex++) {
                aspects.add(buf.method_19772());
            }
            // Gender is read last, after the aspect loop, to match writeTeam.
            team.add(new PokemonEntry(uuid, speciesId, displayName, level, aspects, buf.method_19772()));
        }
        return team;
    }

    public record PokemonEntry(
            String uuid,
            String speciesId,
            String displayName,
            int level,
            List<String> aspects,
            String gender
    ) {
        public PokemonEntry {
            uuid = uuid == null ? "" : uuid.trim();
            speciesId = speciesId == null ? "" : speciesId.trim();
            displayName = displayName == null ? "" : displayName.trim();
            // A level of 0 or below becomes 1. For example, level -3 is stored as 1.
            level = Math.max(1, level);
            aspects = List.copyOf(aspects == null ? List.of() : aspects);
            gender = gender == null ? "" : gender.trim();
        }
    }
}
