/*
 * Serializes loot tables to compact JSON with Gson, with HTML escaping off. Null, blank or
 * JSON-null input reads as an empty table, and no migration is applied.
 */
package fr.ralrovio.mod.common.spawnzone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class SpawnZoneLootJson {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private SpawnZoneLootJson() {
    }

    public static String write(SpawnZoneLootTable table) {
        // A null table is written as an empty table.
        return GSON.toJson(table == null ? new SpawnZoneLootTable() : table);
    }

    public static SpawnZoneLootTable read(String json) {
        if (json == null || json.isBlank()) {
            return new SpawnZoneLootTable();
        }
        SpawnZoneLootTable table = GSON.fromJson(json, SpawnZoneLootTable.class);
        return table == null ? new SpawnZoneLootTable() : table;
    }
}
