/*
 * Client-side cache of player settings, filled from server payloads and updated by local changes.
 * accept rebuilds the offered set from a PlayerSettingsPayload and skips unknown ids. isEnabled
 * falls back to each setting's default until a value is stored. set and toggle update the local
 * map first and send an action only when the channel can send, so offline changes stay local.
 * request is throttled to once per second, and onDisconnect resets that throttle.
 */
package fr.ralrovio.mod.client.settings;

import fr.ralrovio.mod.common.packet.client.PlayerSettingsActionPayload;
import fr.ralrovio.mod.common.packet.server.PlayerSettingsPayload;
import fr.ralrovio.mod.common.settings.PlayerSetting;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class PlayerSettingsClient {

    private static final long REQUEST_INTERVAL_MS = 1_000L;
    /**
     * Neither accept nor onDisconnect clears this map, so values from an earlier session remain
     * until they are overwritten.
     */
    private static final Map<PlayerSetting, Boolean> VALUES = new EnumMap<>(PlayerSetting.class);
    private static final Set<PlayerSetting> OFFERED = EnumSet.noneOf(PlayerSetting.class);
    private static boolean received;
    private static long lastRequest;

    private PlayerSettingsClient() {
    }

    /**
     * Settings missing from the payload keep any old value here but stop being offered.
     */
    public static void accept(PlayerSettingsPayload payload) {
        OFFERED.clear();
        for (PlayerSettingsPayload.Entry entry : payload.entries()) {
            PlayerSetting setting = PlayerSetting.byId(entry.id());
            if (setting == null) {
                continue;
            }
            VALUES.put(setting, entry.enabled());
            OFFERED.add(setting);
        }
        received = true;
    }

    public static void onDisconnect() {
        received = false;
        OFFERED.clear();
        // Zero lets the next request pass the throttle at once.
        lastRequest = 0L;
    }

    public static boolean isEnabled(PlayerSetting setting) {
        return VALUES.getOrDefault(setting, setting.defaultValue());
    }

    public static boolean serverBacked() {
        return received;
    }

    public static boolean waitingForServer() {
        // True only before the first payload, and only while a request could actually be sent.
        return !received && ClientPlayNetworking.canSend(PlayerSettingsActionPayload.ID);
    }

    public static boolean offered(PlayerSetting setting) {
        // Before any payload arrives, only settings marked clientSide are listed.
        return received ? OFFERED.contains(setting) : setting.clientSide();
    }

    public static void set(PlayerSetting setting, boolean enabled) {
        VALUES.put(setting, enabled);
        if (ClientPlayNetworking.canSend(PlayerSettingsActionPayload.ID)) {
            ClientPlayNetworking.send(new PlayerSettingsActionPayload(setting.id(), enabled));
        }
    }

    public static boolean toggle(PlayerSetting setting) {
        boolean enabled = !isEnabled(setting);
        set(setting, enabled);
        return enabled;
    }

    public static void request() {
        long now = System.currentTimeMillis();
        // Example: last request at 5000 ms, now 5600 gives 600 < 1000, so it is skipped.
        // lastRequest changes only when a send happens, so a closed channel does not start the
        // interval.
        if (now - lastRequest < REQUEST_INTERVAL_MS || !ClientPlayNetworking.canSend(PlayerSettingsActionPayload.ID)) {
            return;
        }
        lastRequest = now;
        ClientPlayNetworking.send(PlayerSettingsActionPayload.request());
    }
}
