/*
 * Keeps a client-side cache of which players the server reports as online or away, refreshed on a
 * 10-second throttle and looked up by id or name. requestRefresh sends a request, the server's
 * reply arrives through accept, which swaps in new immutable maps, and status reads them. clear
 * resets everything, including the throttle, so the next request is sent at once.
 */
package fr.ralrovio.mod.client.guild;

import fr.ralrovio.mod.common.packet.client.GuildMemberPresenceRequestPayload;
import fr.ralrovio.mod.common.packet.server.GuildMemberPresencePayload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

public final class GuildMemberPresence {
    private static final long REFRESH_INTERVAL_MS = 10_000L;

    private static Map<UUID, Status> statusesById = Map.of();
    private static Map<String, Status> statusesByName = Map.of();
    private static long nextRefreshAt;

    private GuildMemberPresence() {
    }

    public static void requestRefresh() {
        long now = System.currentTimeMillis();
        if (now < nextRefreshAt) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.method_1562() == null
                || !ClientPlayNetworking.canSend(GuildMemberPresenceRequestPayload.ID)) {
            return;
        }
        // The deadline moves only once a send is possible, so a call made with no player,
        // connection or channel can retry on the very next call.
        nextRefreshAt = now + REFRESH_INTERVAL_MS;
        ClientPlayNetworking.send(new GuildMemberPresenceRequestPayload());
    }

    public static void accept(GuildMemberPresencePayload payload) {
        Map<UUID, Status> byId = new HashMap<>();
        Map<String, Status> byName = new HashMap<>();
        for (GuildMemberPresencePayload.Entry entry : payload.onlinePlayers()) {
            Status status = entry.afk() ? Status.AFK : Status.ONLINE;
            // Duplicate entries for one player are merged, so a single active entry wins over AFK
            // ones.
            byId.merge(entry.playerId(), status, GuildMemberPresence::preferActive);
            if (!entry.playerName().isBlank()) {
                byName.merge(entry.playerName().toLowerCase(Locale.ROOT), status, GuildMemberPresence::preferActive);
            }
        }
        // The maps are built in locals and assigned only when complete, replacing the previous
        // snapshot whole.
        statusesById = Map.copyOf(byId);
        statusesByName = Map.copyOf(byName);
    }

    public static Status status(String playerId, String playerName) {
        UUID uuid = parseUuid(playerId);
        // An id that is null, blank or not a valid UUID falls through to the name lookup. That
        // lookup ignores case because names are stored lower-cased with the root locale.
        Status byId = uuid == null ? null : statusesById.get(uuid);
        if (byId != null) {
            return byId;
        }
        if (playerName == null || playerName.isBlank()) {
            return Status.OFFLINE;
        }
        return statusesByName.getOrDefault(playerName.toLowerCase(Locale.ROOT), Status.OFFLINE);
    }

    public static void clear() {
        statusesById = Map.of();
        statusesByName = Map.of();
        nextRefreshAt = 0L;
    }

    private static Status preferActive(Status first, Status second) {
        return first == Status.ONLINE || second == Status.ONLINE ? Status.ONLINE : Status.AFK;
    }

    private static UUID parseUuid(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public enum Status {
        OFFLINE,
        ONLINE,
        AFK
    }
}
