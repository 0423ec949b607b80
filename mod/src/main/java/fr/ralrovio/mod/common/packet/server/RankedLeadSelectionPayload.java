/*
 * Carries a ranked match's lead-selection prompt: match, opponent and format labels, a server
 * clock reading, a deadline, how many leads to pick, and both teams. The codec writes the scalar
 * fields and then each team through writeTeam, and decodes them in the same order through
 * readTeam. Any field added to one side must go in at the same place on the other. Both record
 * constructors normalise their inputs, so decoded values and locally built ones follow the same
 * rules.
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
    int requiredLeadCount,
    List<PokemonEntry> ownTeam,
    List<PokemonEntry> opponentTeam
) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("ranked_lead_selection");
    public static final class_8710.class_9154<RankedLeadSelectionPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    /**
     * Writer and reader are purely positional. The three strings, two longs and one int read below
     * mirror the writes field for field, and there are no tags to recover from a mismatch.
     */
    public static final class_9139<class_9129, RankedLeadSelectionPayload> CODEC = class_9139.method_56438(
        (payload, buffer) -> {
            buffer.method_10814(payload.matchId);
            buffer.method_10814(payload.opponentName);
            buffer.method_10814(payload.formatName);
            buffer.method_52974(payload.serverTimeMs);
            buffer.method_52974(payload.deadlineMs);
            buffer.method_10804(payload.requiredLeadCount);
            writeTeam(buffer, payload.ownTeam);
            writeTeam(buffer, payload.opponentTeam);
        },
        buffer -> new RankedLeadSelectionPayload(
            buffer.method_19772(),
            buffer.method_19772(),
            buffer.method_19772(),
            buffer.readLong(),
            buffer.readLong(),
            buffer.method_10816(),
            readTeam(buffer),
            readTeam(buffer)
        )
    );

    /**
     * Normalises every field so later code never sees null. Strings become trimmed or empty, and
     * lists are copied with List.copyOf into unmodifiable lists, so later edits to the caller's
     * list do not reach the record.
     */
    public RankedLeadSelectionPayload {
        matchId = matchId == null ? "" : matchId.trim();
        opponentName = opponentName == null ? "" : opponentName.trim();
        formatName = formatName == null ? "" : formatName.trim();
        // The deadline is never earlier than serverTimeMs. For example, serverTimeMs 1000 with
        // deadlineMs 500 yields deadlineMs 1000, a zero-length window.
        deadlineMs = Math.max(serverTimeMs, deadlineMs);
        // Clamps the count to 1..6, so 0 becomes 1 and 9 becomes 6.
        requiredLeadCount = Math.max(1, Math.min(6, requiredLeadCount));
        ownTeam = List.copyOf(ownTeam == null ? List.of() : ownTeam);
        opponentTeam = List.copyOf(opponentTeam == null ? List.of() : opponentTeam);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Writes the team size, then for each entry its three strings, the level, the aspect count
     * followed by each aspect, and finally the gender. readTeam consumes exactly this layout.
     */
    private static void writeTeam(class_9129 buffer, List<PokemonEntry> team) {
        buffer.method_10804(team.size());
        for (PokemonEntry pokemon : team) {
            buffer.method_10814(pokemon.uuid());
            buffer.method_10814(pokemon.speciesId());
            buffer.method_10814(pokemon.displayName());
            buffer.method_10804(pokemon.level());
            buffer.method_10804(pokemon.aspects().size());
            for (String aspect : pokemon.aspects()) {
                buffer.method_10814(aspect);
            }
            buffer.method_10814(pokemon.gender());
        }
    }

    private static List<PokemonEntry> readTeam(class_9129 buffer) {
        int count = buffer.method_10816();
        // Rejects counts outside 0..6 before allocating anything, so a corrupt count stops
        // decoding with an exception instead of sizing the list from it.
        if (count < 0 || count > 6) {
            throw new IllegalArgumentException("Ranked lead team size must be between 0 and 6");
        }

        List<PokemonEntry> team = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            String uuid = buffer.method_19772();
            String speciesId = buffer.method_19772();
            String displayName = buffer.method_19772();
            int level = buffer.method_10816();
            int aspectCount = buffer.method_10816();
            // The same guard applies per entry to the aspect list, capped at 64 aspects.
            if (aspectCount < 0 || aspectCount > 64) {
                throw new IllegalArgumentException("Ranked lead aspect count must be between 0 and 64");
            }
            List<String> aspects = new ArrayList<>(aspectCount);
            for (int aspectIndex = 0; aspectIndex < aspectCount; aspectIndex++) {
                aspects.add(buffer.method_19772());
            }
            String gender = buffer.method_19772();
            // The PokemonEntry constructor reapplies its rules here, so a level of 0 read from the
            // buffer becomes 1 and the strings arrive trimmed.
            team.add(new PokemonEntry(uuid, speciesId, displayName, level, aspects, gender));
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
        /**
         * Uses the same null-to-empty and trimming rules as the outer record. A level below 1 is
         * raised to 1, and aspects are copied into an unmodifiable list.
         */
        public PokemonEntry {
            uuid = uuid == null ? "" : uuid.trim();
            speciesId = speciesId == null ? "" : speciesId.trim();
            displayName = displayName == null ? "" : displayName.trim();
            level = Math.max(1, level);
            aspects = List.copyOf(aspects == null ? List.of() : aspects);
            gender = gender == null ? "" : gender.trim();
        }
    }
}
