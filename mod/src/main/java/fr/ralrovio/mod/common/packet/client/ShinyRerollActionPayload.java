/*
 * Carries one shiny reroll step from the screen: the state token it answers, an action
 * ("confirm", "refresh", "revealed", "close") and the selected Pokémon UUIDs, which only
 * "confirm" fills. The list length is sent just before the UUIDs, and both sides refuse more
 * than MAX_POKEMON.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;
import fr.ralrovio.mod.common.packet.server.ShinyRerollStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ShinyRerollActionPayload(UUID token, String action, List<UUID> pokemon) implements class_8710 {
    /** A selection is taken from the candidates, so it shares their limit. */
    public static final int MAX_POKEMON = ShinyRerollStatePayload.MAX_CANDIDATES;

    public static final class_8710.class_9154<ShinyRerollActionPayload> ID =
            new class_8710.class_9154<>(RalrovioCommon.getIdentifier("shiny_reroll_action"));
    public static final class_9139<class_9129, ShinyRerollActionPayload> CODEC = class_9139.method_56438(
            (p, b) -> {
                b.method_10797(p.token);
                b.method_10788(p.action, 16);
                if (p.pokemon.size() > MAX_POKEMON) throw new IllegalArgumentException("Too many shiny reroll Pokemon");
                b.method_10804(p.pokemon.size());
                for (UUID id : p.pokemon) b.method_10797(id);
            },
            b -> {
                UUID token = b.method_10790();
                String action = b.method_10800(16);
                int size = b.method_10816();
                // Checked before the list is allocated, so a crafted count fails at once.
                if (size < 0 || size > MAX_POKEMON) throw new IllegalArgumentException("Too many shiny reroll Pokemon");
                List<UUID> ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) ids.add(b.method_10790());
                return new ShinyRerollActionPayload(token, action, List.copyOf(ids));
            });

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
