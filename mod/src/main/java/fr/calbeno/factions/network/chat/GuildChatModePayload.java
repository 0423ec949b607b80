/*
 * Payload carrying a chat mode name under factions:guild_chat_mode; the client sends mode names or
 * REQUEST, and receives the server's current mode. The compact constructor turns null into REQUEST
 * and trims and upper-cases everything else, so " faction" becomes FACTION. The codec writes and
 * reads the name as a string, passing 16 as the limit on both sides.
 */
package fr.calbeno.factions.network.chat;

import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildChatModePayload(String mode) implements class_8710 {
    public static final String REQUEST = "REQUEST";
    public static final class_8710.class_9154<GuildChatModePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("factions", "guild_chat_mode"));

    public static final class_9139<class_9129, GuildChatModePayload> CODEC =
            class_9139.method_56438(
                    (payload, buffer) -> buffer.method_10788(payload.mode(), 16),
                    buffer -> new GuildChatModePayload(buffer.method_10800(16)));

    public GuildChatModePayload {
        mode = mode == null ? REQUEST : mode.trim().toUpperCase(Locale.ROOT);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
