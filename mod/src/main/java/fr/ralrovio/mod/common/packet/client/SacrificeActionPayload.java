/*
 * Sends a sacrifice action keyed by a UUID token, with an action, a type and up to 10 Pokemon
 * UUIDs. Both the writer and the reader enforce the 10-entry limit. The reader builds an
 * unmodifiable list with List.copyOf. Fields travel in the order token, action, type, count, then
 * the UUIDs.
 */
package fr.ralrovio.mod.common.packet.client;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SacrificeActionPayload(UUID token, String action, String type, List<UUID> pokemon) implements class_8710 {
    public static final class_8710.class_9154<SacrificeActionPayload> ID = new class_8710.class_9154<>(
            RalrovioCommon.getIdentifier("sacrifice_action")
    );
    public static final class_9139<class_9129, SacrificeActionPayload> CODEC = class_9139.method_56438(
            (p, b) -> {
                b.method_10797(p.token());
                b.method_10788(p.action(), 16);
                b.method_10788(p.type(), 32);
                // Checked before the count is written, so an oversized list fails encoding at the
                // sender instead of producing a packet the reader would reject.
                if (p.pokemon().size() > 10) {
                    throw new IllegalArgumentException("Too many sacrifice Pokemon");
                }
                b.method_10804(p.pokemon().size());
                for (UUID id : p.pokemon()) b.method_10797(id);
            },
            b -> {
                UUID token = b.method_10790();
                String action = b.method_10800(16);
                String type = b.method_10800(32);
                int size = b.method_10816();
                // Rejects negative or too-large counts before allocating, matching the writer's
                // limit of 10.
                if (size < 0 || size > 10) {
                    throw new IllegalArgumentException("Too many sacrifice Pokemon");
                }
                List<UUID> ids = new ArrayList<>(size);
                for (int i = 0; i < size; i++) ids.add(b.method_10790());
                return new SacrificeActionPayload(token, action, type, List.copyOf(ids));
            }
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
