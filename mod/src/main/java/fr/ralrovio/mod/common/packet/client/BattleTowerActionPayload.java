/*
 * Carries one battle tower action: a token, action, tower and target strings, up to MAX_POKEMON
 * Pokémon UUIDs and a quantity. The compact constructor empties null strings, copies the list and
 * clamps the quantity, and the reader goes through it, so decoded packets obey the same bounds.
 * The list length precedes the UUIDs and the quantity comes last, in both the writer and the
 * reader.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BattleTowerActionPayload(UUID token, String action, String tower, String target, List<UUID> pokemon,
                                       int quantity) implements class_8710 {
    public static final int MAX_POKEMON = 12;
    public static final int MAX_QUANTITY = 64;

    public static final class_8710.class_9154<BattleTowerActionPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("battle_tower_action"));
    public static final class_9139<class_9129, BattleTowerActionPayload> CODEC = class_9139.method_56438(
            (p, b) -> {
                b.method_10797(p.token);
                b.method_10788(p.action, 16);
                b.method_10788(p.tower, 48);
                b.method_10788(p.target, 64);
                // Refusing more than MAX_POKEMON here keeps the sender from writing a list that
                // the reader would reject.
                if (p.pokemon.size() > MAX_POKEMON) throw new IllegalArgumentException("Too many battle tower Pokemon");
                b.method_10804(p.pokemon.size());
                for (UUID id : p.pokemon) b.method_10797(id);
                b.method_10804(p.quantity);
            },
            b -> {
                UUID token = b.method_10790();
                String action = b.method_10800(16);
                String tower = b.method_10800(48);
                String target = b.method_10800(64);
                int size = b.method_10816();
                // The size is checked before the list is allocated, so a negative or oversized
                // count fails at once instead of driving the loop.
                if (size < 0 || size > MAX_POKEMON) throw new IllegalArgumentException("Too many battle tower Pokemon");
                List<UUID> ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) ids.add(b.method_10790());
                // Java evaluates arguments left to right, so the quantity is read only after all
                // the UUIDs, matching the writer.
                return new BattleTowerActionPayload(token, action, tower, target, List.copyOf(ids), b.method_10816());
            }
    );

    /** Canonical constructor bounds untrusted client values. */
    public BattleTowerActionPayload {
        action = action == null ? "" : action;
        tower = tower == null ? "" : tower;
        target = target == null ? "" : target;
        pokemon = pokemon == null ? List.of() : List.copyOf(pokemon);
        // Clamps to 1..MAX_QUANTITY: 0 becomes 1 and 100 becomes 64.
        quantity = Math.max(1, Math.min(MAX_QUANTITY, quantity));
    }

    /**
     * Shorter form for actions that carry no count; the quantity is fixed at 1.
     */
    public BattleTowerActionPayload(UUID token, String action, String tower, String target, List<UUID> pokemon) {
        this(token, action, tower, target, pokemon, 1);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
