/*
 * Payload carrying one boolean that says whether the player may use staff chat; GuildChatClient
 * receives it and sets staffAllowed from it. Its codec writes and reads that single boolean under
 * the id factions:guild_chat_access.
 */
package fr.calbeno.factions.network.chat;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildChatAccessPayload(boolean staff) implements class_8710 {
    public static final class_8710.class_9154<GuildChatAccessPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("factions", "guild_chat_access"));

    public static final class_9139<class_9129, GuildChatAccessPayload> CODEC =
            class_9139.method_56438(
                    (payload, buffer) -> buffer.method_52964(payload.staff()),
                    buffer -> new GuildChatAccessPayload(buffer.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
