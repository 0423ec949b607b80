/*
 * Carries one player's equipped cosmetics as pairs of a slot and a cosmetic id. CODEC pairs write
 * with read, which agree on the order: player id, a count, then each pair's slot and cosmetic id.
 * The constructor and EquippedCosmetic normalize every value. A payload, whether built locally or
 * decoded, therefore holds at most MAX_SLOTS trimmed, lower-cased pairs, none with a blank part.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PlayerCosmeticEquipmentPayload(
        UUID playerId,
        List<EquippedCosmetic> equipped
) implements class_8710 {
    private static final int MAX_SLOTS = 32;

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("player_cosmetic_equipment");
    public static final class_8710.class_9154<PlayerCosmeticEquipmentPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PlayerCosmeticEquipmentPayload> CODEC = class_9139.method_56438(
            PlayerCosmeticEquipmentPayload::write,
            PlayerCosmeticEquipmentPayload::read
    );

    /**
     * A null player id becomes a constant UUID, so write always has one to encode. Null entries
     * and entries with a blank slot or cosmetic id are dropped, and anything past MAX_SLOTS is
     * discarded rather than rejected.
     */
    public PlayerCosmeticEquipmentPayload {
        playerId = playerId == null ? new UUID(0L, 0L) : playerId;
        equipped = List.copyOf(
                (equipped == null ? List.<EquippedCosmetic>of() : equipped).stream()
                        .filter(entry -> entry != null && !entry.slot().isBlank() && !entry.cosmeticId().isBlank())
                        .limit(MAX_SLOTS)
                        .toList()
        );
    }

    private static void write(final PlayerCosmeticEquipmentPayload payload,
                              final class_9129 buffer) {
        buffer.method_10797(payload.playerId);
        buffer.method_10804(payload.equipped.size());
        for (final EquippedCosmetic cosmetic : payload.equipped) {
            buffer.method_10788(cosmetic.slot, 32);
            buffer.method_10788(cosmetic.cosmeticId, 96);
        }
    }

    private static PlayerCosmeticEquipmentPayload read(final class_9129 buffer) {
        final UUID playerId = buffer.method_10790();
        final int size = buffer.method_10816();
        // Decoding, unlike construction, fails outright when the count is negative or above
        // MAX_SLOTS.
        if (size < 0 || size > MAX_SLOTS) {
            throw new IllegalArgumentException("Invalid equipped cosmetic slot count: " + size);
        }

        final List<EquippedCosmetic> equipped = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            equipped.add(new EquippedCosmetic(
                    buffer.method_10800(32),
                    buffer.method_10800(96)
            ));
        }
        // Decoded pairs are filtered again by the constructor, so blank ones are dropped even
        // after a valid count.
        return new PlayerCosmeticEquipmentPayload(playerId, equipped);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record EquippedCosmetic(String slot, String cosmeticId) {
        public EquippedCosmetic {
            slot = normalize(slot);
            cosmeticId = normalize(cosmeticId);
        }

        /**
         * Null becomes empty, and other values are trimmed and lower-cased with the root locale,
         * so " Hat " and "hat" end up equal whatever the default locale.
         */
        private static String normalize(final String value) {
            return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        }
    }
}
