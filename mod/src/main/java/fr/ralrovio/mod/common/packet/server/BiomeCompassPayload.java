/*
 * Lists selectable biomes as id and display-name pairs, plus the currently selected id. The
 * encoder writes the entry count, then each pair, then the selected id. The decoder rebuilds the
 * entries first and reads the selected id last, so that field must stay after the list. The
 * selected id is not checked against the entries, so it may be empty or name a biome absent from
 * the list.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BiomeCompassPayload(List<Entry> entries, String selectedBiomeId) implements class_8710 {
    public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("biome_compass_menu");
    public static final class_8710.class_9154<BiomeCompassPayload> ID = new class_8710.class_9154<>(PACKET_ID);
    public static final class_9139<class_9129, BiomeCompassPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10804(value.entries.size());
                for (Entry entry : value.entries) {
                    buf.method_10814(entry.id());
                    buf.method_10814(entry.displayName());
                }
                buf.method_10814(value.selectedBiomeId);
            },
            buf -> {
                int size = buf.method_10816();
                List<Entry> entries = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    entries.add(new Entry(buf.method_19772(), buf.method_19772()));
                }
                return new BiomeCompassPayload(entries, buf.method_19772());
            }
    );

    public BiomeCompassPayload {
        // The entry list is copied unmodifiable, and the selected id is trimmed the same way Entry
        // trims its ids.
        entries = List.copyOf(entries == null ? List.of() : entries);
        selectedBiomeId = selectedBiomeId == null ? "" : selectedBiomeId.trim();
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public record Entry(String id, String displayName) {
        public Entry {
            id = id == null ? "" : id.trim();
            // A null or blank display name falls back to the already trimmed id. For example, an
            // entry ("  a:b ", " ") becomes id "a:b" with display name "a:b".
            displayName = displayName == null || displayName.isBlank() ? id : displayName.trim();
        }
    }
}
