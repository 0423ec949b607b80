/*
 * Keeps the client's current chat channel (global, faction, ally or staff) and whether staff chat
 * is permitted, and keeps both in step with the server. initialize registers the switch key
 * binding and two payload receivers: the server's mode payload overwrites the mode, and its access
 * payload sets the staff flag, dropping out of STAFF when access is removed. Each join resets to
 * GLOBAL without staff and asks the server for its mode with a REQUEST payload, and each
 * disconnect resets again. Changes made locally through cycle or select send the new mode name
 * first and adopt it only if that send went out.
 */
package fr.calbeno.factions.client.chat;

import fr.calbeno.factions.network.chat.GuildChatAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatModePayload;

import java.util.Locale;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class GuildChatClient {
    private static final String KEYBIND_CATEGORY = "category.ralrovio";

    /**
     * Volatile because it is written from payload receivers, connection callbacks and input code,
     * and read by the chat screen.
     */
    private static volatile Mode mode = Mode.GLOBAL;
    /**
     * False until an access payload says otherwise; it blocks selecting STAFF and decides whether
     * cycling ever reaches STAFF.
     */
    private static volatile boolean staffAllowed;
    /**
     * Null until initialize runs; matchesSwitchKey and switchKeyText both check for that case.
     */
    private static class_304 switchModeKey;

    private GuildChatClient() {
    }

    public static void initialize() {
        // Defaults to left control, the same key that switchKeyText's fallback text names before
        // registration.
        switchModeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.factions.chat.switch_mode",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_LEFT_CONTROL,
                KEYBIND_CATEGORY));
        ClientPlayNetworking.registerGlobalReceiver(GuildChatModePayload.ID, (payload, context) ->
                context.client().execute(() -> mode = Mode.parse(payload.mode())));
        ClientPlayNetworking.registerGlobalReceiver(GuildChatAccessPayload.ID, (payload, context) ->
                context.client().execute(() -> {
                    staffAllowed = payload.staff();
                    // Losing staff access while in STAFF forces the local mode back to GLOBAL, and
                    // no payload is sent for that change.
                    if (!staffAllowed && mode == Mode.STAFF) {
                        mode = Mode.GLOBAL;
                    }
                }));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            mode = Mode.GLOBAL;
            staffAllowed = false;
            // The request is queued on the client thread; if the server has not registered the
            // mode channel, send returns false and nothing happens.
            client.execute(GuildChatClient::request);
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            mode = Mode.GLOBAL;
            staffAllowed = false;
        });
    }

    public static Mode mode() {
        return mode;
    }

    public static boolean matchesSwitchKey(int keyCode, int scanCode) {
        return switchModeKey != null && switchModeKey.method_1417(keyCode, scanCode);
    }

    public static class_2561 switchKeyText() {
        return switchModeKey == null
                ? class_2561.method_43471("key.keyboard.left.control")
                : switchModeKey.method_16007();
    }

    /**
     * Backwards picks the previous mode; for example, from GLOBAL it goes to ALLY without staff
     * access and to STAFF with it.
     */
    public static void cycle(boolean backwards) {
        select(backwards ? previousMode() : nextMode());
    }

    public static void select(Mode selected) {
        // A null choice counts as GLOBAL.
        Mode requested = selected == null ? Mode.GLOBAL : selected;
        if (requested == Mode.STAFF && !staffAllowed) {
            return;
        }
        // The mode changes only if the packet was handed off, so the client never shows a channel
        // the server was not told about.
        if (send(requested.name())) {
            mode = requested;
        }
    }

    private static Mode nextMode() {
        return switch (mode) {
            case GLOBAL -> Mode.FACTION;
            case FACTION -> Mode.ALLY;
            // Forward order is GLOBAL, FACTION, ALLY, then STAFF only when allowed, wrapping back
            // to GLOBAL.
            case ALLY -> staffAllowed ? Mode.STAFF : Mode.GLOBAL;
            case STAFF -> Mode.GLOBAL;
        };
    }

    private static Mode previousMode() {
        return switch (mode) {
            case GLOBAL -> staffAllowed ? Mode.STAFF : Mode.ALLY;
            case FACTION -> Mode.GLOBAL;
            case ALLY -> Mode.FACTION;
            case STAFF -> Mode.ALLY;
        };
    }

    private static void request() {
        send(GuildChatModePayload.REQUEST);
    }

    /**
     * Returns whether the packet was handed off: false when the server cannot receive this channel
     * or when a networking call throws IllegalStateException.
     */
    private static boolean send(String value) {
        try {
            if (!ClientPlayNetworking.canSend(GuildChatModePayload.ID)) {
                return false;
            }
            ClientPlayNetworking.send(new GuildChatModePayload(value));
            return true;
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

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

        /**
         * Trims and upper-cases with the root locale, so " ally " becomes ALLY; null or any name
         * that is not a constant gives GLOBAL.
         */
        private static Mode parse(String value) {
            if (value == null) {
                return GLOBAL;
            }
            try {
                return Mode.valueOf(value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                return GLOBAL;
            }
        }
    }
}
