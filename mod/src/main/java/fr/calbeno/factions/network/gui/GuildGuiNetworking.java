/*
 * Registers codecs for the guild screen and chat payloads with Fabric's payload registry: four
 * client-to-server types and five server-to-client types. This registration has to happen before
 * any of these payloads is sent or received.
 */
package fr.calbeno.factions.network.gui;

import fr.calbeno.factions.network.chat.GuildChatAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatGuildAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatModePayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class GuildGuiNetworking {
    private static boolean registered;

    private GuildGuiNetworking() {
    }

    public static synchronized void registerPayloadTypes() {
        // Synchronized guard so that repeated calls register each type only once; the flag is set
        // first, so a call that fails partway is not retried.
        if (registered) return;
        registered = true;
        PayloadTypeRegistry.playC2S().register(GuildStateRequestPayload.ID, GuildStateRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuildJournalRequestPayload.ID, GuildJournalRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(GuildActionPayload.ID, GuildActionPayload.CODEC);
        // The chat mode payload is registered in both directions: the client sends selections and
        // REQUEST, and the server pushes the current mode.
        PayloadTypeRegistry.playC2S().register(GuildChatModePayload.ID, GuildChatModePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildStatePayload.ID, GuildStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildJournalPayload.ID, GuildJournalPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildChatAccessPayload.ID, GuildChatAccessPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildChatGuildAccessPayload.ID, GuildChatGuildAccessPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GuildChatModePayload.ID, GuildChatModePayload.CODEC);
    }
}
