/*
 * Carries navigation state: exactly four active guild ids, two timestamps, an activity day count,
 * the enabled destination ids, and a list of lore text lines per destination id. The writer and
 * reader lambdas in CODEC must agree field by field. The order is four ints with no count prefix,
 * then the scalars, a counted list of destination ids, and a counted map of lore entries, each
 * with a counted list of text lines. Unlike the other payloads here, the constructor never
 * truncates. It throws when the guild list is not exactly four long or a count exceeds its cap,
 * and it stores unmodifiable copies.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record NavigationStatePayload(
        List<Integer> activeGuilds,
        long updatedAt,
        int activityDays,
        long resourceResetAt,
        List<String> enabledDestinations,
        Map<String, List<class_2561>> lores
) implements class_8710 {
    public static final int MAX_DESTINATIONS = 64;
    public static final int MAX_LORE_LINES = 32;

    public static final class_8710.class_9154<NavigationStatePayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("navigation_state_v2")
    );

    public static final class_9139<class_9129, NavigationStatePayload> CODEC =
            class_9139.method_56438(
                    (value, buffer) -> {
                        // No size is written, because the constructor guarantees exactly four
                        // guilds, and the reader loop below reads back exactly four.
                        for (final int guildId : value.activeGuilds) {
                            buffer.method_53002(guildId);
                        }
                        buffer.method_52974(value.updatedAt);
                        buffer.method_10804(value.activityDays);
                        buffer.method_52974(value.resourceResetAt);
                        // Each id is capped at 64 characters, and the reader expects a count
                        // followed by that many ids.
                        buffer.method_34062(value.enabledDestinations, (nestedBuffer, destinationId) -> nestedBuffer.method_10788(destinationId, 64));
                        buffer.method_10804(value.lores.size());
                        value.lores.forEach((destinationId, lines) -> {
                            buffer.method_10788(destinationId, 64);
                            buffer.method_10804(lines.size());
                            for (final class_2561 line : lines) {
                                class_8824.field_49668.encode(buffer, line);
                            }
                        });
                    },
                    buffer -> {
                        final List<Integer> guilds = new ArrayList<>(4);
                        // Fixed at four to mirror the writer, which emits no count.
                        for (int index = 0; index < 4; index++) {
                            guilds.add(buffer.readInt());
                        }

                        final long updatedAt = buffer.readLong();
                        final int activityDays = buffer.method_10816();
                        final long resourceResetAt = buffer.readLong();
                        final int destinationCount = checkedCount(buffer.method_10816(), MAX_DESTINATIONS);
                        final List<String> destinations = new ArrayList<>(destinationCount);
                        for (int index = 0; index < destinationCount; index++) {
                            destinations.add(buffer.method_10800(64));
                        }

                        // Lore entries share the destination cap, so a lore map with more than 64
                        // entries is rejected.
                        final int loreCount = checkedCount(buffer.method_10816(), MAX_DESTINATIONS);
                        final Map<String, List<class_2561>> lores = new LinkedHashMap<>();
                        for (int entry = 0; entry < loreCount; entry++) {
                            final String destinationId = buffer.method_10800(64);
                            final int lineCount = checkedCount(buffer.method_10816(), MAX_LORE_LINES);
                            final List<class_2561> lines = new ArrayList<>(lineCount);
                            for (int line = 0; line < lineCount; line++) {
                                lines.add(class_8824.field_49668.decode(buffer));
                            }
                            // A destination id seen twice replaces its earlier lines, so the map
                            // can end up with fewer entries than loreCount.
                            lores.put(destinationId, List.copyOf(lines));
                        }
                        return new NavigationStatePayload(
                                guilds,
                                updatedAt,
                                activityDays,
                                resourceResetAt,
                                destinations,
                                lores
                        );
                    }
            );

    public NavigationStatePayload {
        if (activeGuilds.size() != 4) {
            throw new IllegalArgumentException("Four construction worlds are required");
        }
        // The copies make the record independent of later changes to the caller's lists and reject
        // null elements.
        activeGuilds = List.copyOf(activeGuilds);
        enabledDestinations = List.copyOf(enabledDestinations);
        checkedCount(enabledDestinations.size(), MAX_DESTINATIONS);
        // Both size checks throw rather than trim, so an oversized input fails at construction
        // instead of at encoding.
        checkedCount(lores.size(), MAX_DESTINATIONS);
        final Map<String, List<class_2561>> copy = new LinkedHashMap<>();
        lores.forEach((destinationId, lines) -> {
            checkedCount(lines.size(), MAX_LORE_LINES);
            copy.put(destinationId, List.copyOf(lines));
        });
        // Map.copyOf does not keep the LinkedHashMap's insertion order, so the writer may emit
        // lore entries in a different order than they were read or inserted.
        lores = Map.copyOf(copy);
    }

    /**
     * Rejects a negative count or one above maximum, and otherwise returns it unchanged.
     */
    private static int checkedCount(final int count, final int maximum) {
        if (count < 0 || count > maximum) {
            throw new IllegalArgumentException("Invalid navigation collection size: " + count);
        }
        return count;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
