/*
 * Client-side cache of each player's level, tag and rank tag, keyed by UUID and updated from
 * server payloads. apply merges entries instead of replacing the map: a UUID absent from the
 * payload keeps its old values. An entry with no level and blank tags removes that player. Getters
 * return 0 or an empty string for unknown or null UUIDs.
 */
package fr.ralrovio.mod.client.trainer;

import fr.ralrovio.mod.common.packet.server.TrainerNametagLevelsPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TrainerNametagLevels {
    /**
     * ConcurrentHashMap allows updates and reads from different threads without external locking.
     */
    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    private TrainerNametagLevels() {
    }

    public static void apply(Map<UUID, TrainerNametagLevelsPayload.Entry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, TrainerNametagLevelsPayload.Entry> entry : entries.entrySet()) {
            UUID uuid = entry.getKey();
            if (uuid == null) {
                continue;
            }
            TrainerNametagLevelsPayload.Entry payloadEntry = entry.getValue();
            // A null payload entry is treated like an empty one and therefore removes the player.
            int level = payloadEntry == null ? 0 : payloadEntry.level();
            String tag = payloadEntry == null ? "" : payloadEntry.tag();
            String rankTag = payloadEntry == null ? "" : payloadEntry.rankTag();
            if (level <= 0 && tag.isBlank() && rankTag.isBlank()) {
                ENTRIES.remove(uuid);
            } else {
                ENTRIES.put(uuid, new Entry(level, tag, rankTag));
            }
        }
    }

    public static int get(UUID uuid) {
        if (uuid == null) {
            return 0;
        }
        Entry entry = ENTRIES.get(uuid);
        return entry == null ? 0 : entry.level();
    }

    public static String getTag(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        Entry entry = ENTRIES.get(uuid);
        return entry == null ? "" : entry.tag();
    }

    public static String getRankTag(UUID uuid) {
        if (uuid == null) {
            return "";
        }
        Entry entry = ENTRIES.get(uuid);
        return entry == null ? "" : entry.rankTag();
    }

    public static void clear() {
        ENTRIES.clear();
    }

    private record Entry(int level, String tag, String rankTag) {
        private Entry {
            // Negative levels are stored as 0 and tags are trimmed, so an entry kept only for its
            // tag reports level 0.
            level = Math.max(0, level);
            tag = tag == null ? "" : tag.trim();
            rankTag = rankTag == null ? "" : rankTag.trim();
        }
    }
}
