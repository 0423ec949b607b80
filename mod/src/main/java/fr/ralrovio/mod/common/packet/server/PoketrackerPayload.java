/*
 * Sends the Pokétracker menu contents: a list of entries, each an id with a display name, plus the
 * currently selected id. The codec writes the entry count, then each id and name pair, then the
 * selected id, and the reader consumes them in that order. Both records trim their strings and
 * replace null.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PoketrackerPayload(List<Entry> entries, String selectedPokemonId) implements class_8710 {

    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("poketracker_menu");
    public static final class_8710.class_9154<PoketrackerPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, PoketrackerPayload> CODEC = class_9139.method_56438((payload, buf) -> {
        buf.method_10804(payload.entries.size());
        for (Entry entry : payload.entries) {
            buf.method_10814(entry.id());
            buf.method_10814(entry.displayName());
        }
        buf.method_10814(payload.selectedPokemonId);
    }, buf -> {
        int count = buf.method_10816();
        List<Entry> entries = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            // Within this call the id is read before the display name, because Java evaluates
            // arguments left to right.
            entries.add(new Entry(buf.method_19772(), buf.method_19772()));
        }
        return new PoketrackerPayload(entries, buf.method_19772());
    });

    public PoketrackerPayload {
        entries = List.copyOf(entries == null ? List.of() : entries);
        selectedPokemonId = selectedPokemonId == null ? "" : selectedPokemonId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(String id, String displayName) {
        public Entry {
            id = id == null ? "" : id.trim();
            // id here is already the trimmed value from the line above, so a null or blank display
            // name falls back to it. For example, (" pikachu ", "  ") becomes ("pikachu",
            // "pikachu").
            displayName = displayName == null || displayName.isBlank() ? id : displayName.trim();
        }
    }
}
