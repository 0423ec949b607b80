/*
 * Carries one Fusion Lab step: an action, an offer id, an all flag and up to MAX_POKEMON Pokémon
 * UUIDs. Writer and reader agree on field order, with the list length sent just before the UUIDs.
 * There is no compact constructor, so values are stored exactly as passed.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** One client-directed Fusion Lab step. */
public record FusionLabActionPayload(String action, String offerId, boolean all, List<UUID> pokemon)
        implements class_8710 {
    public static final class_8710.class_9154<FusionLabActionPayload> ID = new class_8710.class_9154(RalrovioCommon.getIdentifier("fusion_lab_action"));
    private static final int MAX_POKEMON = 64;
    public static final class_9139<class_9129, FusionLabActionPayload> CODEC =
            class_9139.method_56438((p, b) -> {
                b.method_10788(p.action, 16);
                b.method_10788(p.offerId, 128);
                b.method_52964(p.all);
                // The sender refuses lists longer than MAX_POKEMON, the same limit the reader
                // enforces.
                if (p.pokemon.size() > MAX_POKEMON) {
                    throw new IllegalArgumentException("Too many fusion lab Pokémon");
                }
                b.method_10804(p.pokemon.size());
                for (UUID id : p.pokemon) b.method_10797(id);
            }, b -> {
                String action = b.method_10800(16), offer = b.method_10800(128);
                boolean all = b.readBoolean();
                int size = b.method_10816();
                // Checked before allocation, so a negative or too-large length fails immediately.
                if (size < 0 || size > MAX_POKEMON) throw new IllegalArgumentException("Too many fusion lab Pokémon");
                List<UUID> ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) ids.add(b.method_10790());
                return new FusionLabActionPayload(action, offer, all, List.copyOf(ids));
            });

    /**
     * Builds a step that names only the action, with an empty offer id, all set to false and an
     * empty immutable list.
     */
    public static FusionLabActionPayload of(String action) {
        return new FusionLabActionPayload(action, "", false, List.of());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
