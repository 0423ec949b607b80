/*
 * Registers the guild GUI and chat payload types with Fabric's PayloadTypeRegistry, four
 * client-to-server and four server-to-client, each paired with its own CODEC. Calls are
 * synchronized and only the first one registers anything. GuildChatModePayload is registered in
 * both directions, so it can be sent either way.
 */
package fr.calbeno.factions.network.gui;

import fr.calbeno.factions.network.chat.GuildChatAccessPayload;
import fr.calbeno.factions.network.chat.GuildChatModePayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class GuildGuiNetworking {
	private static boolean registered;

	private GuildGuiNetworking() {
	}

	public static synchronized void registerPayloadTypes() {
		if (registered) {
			return;
		}
		// The flag is set before the register calls, so if one of them throws, later calls return
		// early and do not retry.
		registered = true;
		PayloadTypeRegistry.playC2S().register(GuildStateRequestPayload.ID, GuildStateRequestPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(GuildJournalRequestPayload.ID, GuildJournalRequestPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(GuildActionPayload.ID, GuildActionPayload.CODEC);
		PayloadTypeRegistry.playC2S().register(GuildChatModePayload.ID, GuildChatModePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(GuildStatePayload.ID, GuildStatePayload.CODEC);
		PayloadTypeRegistry.playS2C().register(GuildJournalPayload.ID, GuildJournalPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(GuildChatAccessPayload.ID, GuildChatAccessPayload.CODEC);
		PayloadTypeRegistry.playS2C().register(GuildChatModePayload.ID, GuildChatModePayload.CODEC);
	}
}
