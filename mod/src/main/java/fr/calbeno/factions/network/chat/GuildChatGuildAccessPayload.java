/*
 * Server-to-client payload carrying one flag that says whether the player may use the guild chat
 * channels. It is encoded as a single boolean, which the decoder reads back.
 */
package fr.calbeno.factions.network.chat;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildChatGuildAccessPayload(boolean guild) implements class_8710 {
    public static final class_8710.class_9154<GuildChatGuildAccessPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("factions", "guild_chat_guild_access"));
    public static final class_9139<class_9129, GuildChatGuildAccessPayload> CODEC = class_9139.method_56438(
            (GuildChatGuildAccessPayload payload, class_9129 buffer) -> buffer.method_52964(payload.guild),
            (class_9129 buffer) -> new GuildChatGuildAccessPayload(buffer.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
