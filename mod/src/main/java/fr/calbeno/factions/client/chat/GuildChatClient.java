/*
 * Tracks which chat channel the player writes to on the client and keeps it in step with the
 * server through the mode and access payloads. The server pushes the current mode and says whether
 * the faction and staff channels are open. The local choice falls back to GLOBAL whenever that
 * choice stops being allowed. A key binding lets the player cycle through modes, and select
 * commits a mode only after it has been sent to the server. Joining a server resets this state and
 * asks for the current mode by sending REQUEST; leaving a server clears all access.
 */
package fr.calbeno.factions.client.chat;

import fr.calbeno.factions.network.chat.GuildChatAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatGuildAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatModePayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class GuildChatClient {
    private static final String KEYBIND_CATEGORY = "category.ralrovio";
    /**
     * Written inside client execute callbacks and by select; volatile so that a read on any thread
     * sees the latest write.
     */
    private static volatile Mode mode = Mode.GLOBAL;
    private static volatile boolean guildAllowed;
    private static volatile boolean staffAllowed;
    private static class_304 switchModeKey;

    private GuildChatClient() {
    }

    public static void initialize() {
        // Keyboard key, defaulting to left control (GLFW key code 341)
        switchModeKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.factions.chat.switch_mode",
                class_3675.class_307.field_1668,
                341,
                KEYBIND_CATEGORY
        ));
        // The pushed mode is applied without checking access; parse turns a null or unknown name
        // into GLOBAL.
        ClientPlayNetworking.registerGlobalReceiver(GuildChatModePayload.ID, (payload, context) -> context.client()
                .execute(() -> mode = Mode.parse(payload.mode())));
        ClientPlayNetworking.registerGlobalReceiver(GuildChatAccessPayload.ID, (payload, context) -> context.client()
                .execute(() -> {
                    staffAllowed = payload.staff();
                    // If access is revoked while the player is in an affected channel, the mode
                    // drops back to GLOBAL.
                    if (!isAvailable(mode)) mode = Mode.GLOBAL;
                }));
        ClientPlayNetworking.registerGlobalReceiver(GuildChatGuildAccessPayload.ID, (payload, context) -> context.client()
                .execute(() -> {
                    guildAllowed = payload.guild();
                    if (!isAvailable(mode)) mode = Mode.GLOBAL;
                }));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            mode = Mode.GLOBAL;
            // Faction channels count as allowed until the guild access payload says otherwise,
            // while the staff channel stays closed until it is granted.
            guildAllowed = true;
            staffAllowed = false;
            client.execute(GuildChatClient::request);
        });
        // Unlike on join, guild access is cleared here, so GLOBAL is the only mode that can be
        // selected while disconnected.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            mode = Mode.GLOBAL;
            guildAllowed = false;
            staffAllowed = false;
        });
    }

    public static Mode mode() {
        return mode;
    }

    public static boolean matchesSwitchKey(int keyCode, int scanCode) {
        // Returns false before initialize has registered the binding.
        return switchModeKey != null && switchModeKey.method_1417(keyCode, scanCode);
    }

    public static class_2561 switchKeyText() {
        return switchModeKey == null ? class_2561.method_43471("key.keyboard.left.control") : switchModeKey.method_16007();
    }

    public static void cycle(boolean backwards) {
        select(backwards ? previousMode() : nextMode());
    }

    public static void select(Mode selected) {
        // A null choice means GLOBAL, and a mode that is not open is ignored. The local mode
        // changes only when the payload could be sent, so a failed send keeps the previous mode.
        Mode requested = selected == null ? Mode.GLOBAL : selected;
        if (!isAvailable(requested)) return;
        if (send(requested.name())) mode = requested;
    }

    private static Mode nextMode() {
        return adjacentMode(1);
    }

    private static Mode previousMode() {
        return adjacentMode(-1);
    }

    /**
     * Steps through the constants in declaration order, wrapping with floorMod, until it reaches
     * an open mode; GLOBAL is always open, so the loop ends. Going back from GLOBAL, floorMod(0 -
     * 1, 4) = 3 gives STAFF; if staff is closed, it moves on to ALLY at 2 when guild access is
     * open.
     */
    private static Mode adjacentMode(int direction) {
        Mode[] modes = Mode.values();
        int index = mode.ordinal();
        do {
            index = Math.floorMod(index + direction, modes.length);
        } while (!isAvailable(modes[index]));
        return modes[index];
    }

    private static boolean isAvailable(Mode candidate) {
        return switch (candidate) {
            case GLOBAL -> true;
            case FACTION, ALLY -> guildAllowed;
            case STAFF -> staffAllowed;
        };
    }

    private static void request() {
        send("REQUEST");
    }

    private static boolean send(String value) {
        try {
            // Returns false instead of throwing when the mode channel cannot be used, for example
            // with no connection, so callers keep their current state.
            if (!ClientPlayNetworking.canSend(GuildChatModePayload.ID)) return false;
            ClientPlayNetworking.send(new GuildChatModePayload(value));
            return true;
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Declaration order sets the cycling order used by adjacentMode; each mode carries a
     * translation key and a display color.
     */
    public enum Mode {
        GLOBAL("factions.chat.mode.global", class_124.field_1068),
        FACTION("factions.chat.mode.faction", class_124.field_1077),
        ALLY("factions.chat.mode.ally", class_124.field_1075),
        STAFF("factions.chat.mode.staff", class_124.field_1061);

        private final String translationKey;
        private final class_124 color;

        Mode(String translationKey, class_124 color) {
            this.translationKey = translationKey;
            this.color = color;
        }

        public String translationKey() {
            return translationKey;
        }

        public class_124 color() {
            return color;
        }

        private static Mode parse(String value) {
            // Trims and upper-cases with the root locale, so " ally " maps to ALLY; any other
            // value falls back to GLOBAL.
            if (value == null) return GLOBAL;
            try {
                return Mode.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return GLOBAL;
            }
        }
    }
}
