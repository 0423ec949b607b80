/*
 * Reads and writes spawn zone documents as pretty-printed JSON through a shared Gson instance.
 * Documents older than format 2 are upgraded on read by turning raw spawn weights into
 * percentages. A null document on write, and null, blank or JSON-null input on read, all give an
 * empty document. Malformed JSON surfaces Gson's exception.
 */
package fr.ralrovio.mod.common.spawnzone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;

public final class SpawnZoneJson {
    /**
     * HTML escaping is off, so characters such as < and = stay literal in the written file.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    private SpawnZoneJson() {
    }

    public static String write(SpawnZoneDocument document) {
        return GSON.toJson(document == null ? new SpawnZoneDocument() : document);
    }

    public static SpawnZoneDocument read(String json) {
        if (json == null || json.isBlank()) {
            return new SpawnZoneDocument();
        }
        SpawnZoneDocument document = GSON.fromJson(json, SpawnZoneDocument.class);
        if (document == null) {
            return new SpawnZoneDocument();
        }
        migrateLegacyWeights(document);
        return document;
    }

    private static void migrateLegacyWeights(SpawnZoneDocument document) {
        // Documents at version 2 or later are returned unchanged.
        if (document.getFormatVersion() >= 2) {
            return;
        }
        for (SpawnZone zone : document.getZones()) {
            if (zone == null) {
                continue;
            }
            double totalWeight = zone.getPokemon().stream()
                    .filter(Objects::nonNull)
                    .mapToDouble(pokemonEntry -> finitePositive(pokemonEntry.getSpawnChance()))
                    .sum();
            double enabledWeight = zone.getPokemon().stream()
                    .filter(Objects::nonNull)
                    .filter(SpawnZonePokemonEntry::isEnabled)
                    .mapToDouble(pokemonEntry -> finitePositive(pokemonEntry.getSpawnChance()))
                    .sum();
            for (SpawnZonePokemonEntry entry : zone.getPokemon()) {
                if (entry == null) {
                    continue;
                }
                double legacyWeight = finitePositive(entry.getSpawnChance());
                // An enabled entry is divided by the enabled total, a disabled one by the overall
                // total, and the result is scaled to 100. With enabled A=3 and B=1 and disabled
                // C=4, A becomes 75, B becomes 25 and C becomes 50. If the enabled total is zero,
                // an enabled entry falls back to the overall total; if that is zero too, every
                // chance becomes 0.
                double denominator = entry.isEnabled() && enabledWeight > 0.0 ? enabledWeight : totalWeight;
                entry.setSpawnChance(denominator <= 0.0 ? 0.0 : (legacyWeight / denominator) * 100.0);
            }
        }
        // Sets version 4 directly, so a document that is read again is not migrated a second time.
        document.setFormatVersion(4);
    }

    /**
     * NaN, infinities, zero and negative values all count as a weight of 0.
     */
    private static double finitePositive(double value) {
        return Double.isFinite(value) && value > 0.0 ? value : 0.0;
    }
}
