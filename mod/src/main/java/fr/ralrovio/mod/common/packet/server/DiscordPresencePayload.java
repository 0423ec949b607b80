/*
 * Carries Rich Presence settings to the client: an application id, a large image and its text, two
 * URLs and a network player count. The codec writes the five strings with per-field bounds and
 * then the count. The decoder reads them back in that exact order with the same bounds. No
 * normalization or clamping is applied to any field.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Donnees du statut Rich Presence Discord. */
public record DiscordPresencePayload(String applicationId, String largeImage,
                                     String largeText, String websiteUrl, String discordUrl,
                                     int networkPlayers) implements class_8710 {

    /**
     * Public bounds shared by encoder and decoder; the image field uses MAX_URL, not MAX_TEXT.
     */
    public static final int MAX_ID = 32;
    public static final int MAX_TEXT = 128;
    public static final int MAX_URL = 512;

    public static final class_8710.class_9154<DiscordPresencePayload> ID = new class_8710.class_9154<>(RalrovioCommon.getIdentifier("discord_presence"));

    public static final class_9139<class_9129, DiscordPresencePayload> CODEC =
            class_9139.method_56438(
                    (value, buffer) -> {
                        // This order fixes the wire layout, and the decoder's constructor
                        // arguments are evaluated left to right, so each read lines up with the
                        // write at the same position.
                        buffer.method_10788(value.applicationId, MAX_ID);
                        buffer.method_10788(value.largeImage, MAX_URL);
                        buffer.method_10788(value.largeText, MAX_TEXT);
                        buffer.method_10788(value.websiteUrl, MAX_URL);
                        buffer.method_10788(value.discordUrl, MAX_URL);
                        buffer.method_10804(value.networkPlayers);
                    },
                    buffer -> new DiscordPresencePayload(
                            buffer.method_10800(MAX_ID),
                            buffer.method_10800(MAX_URL),
                            buffer.method_10800(MAX_TEXT),
                            buffer.method_10800(MAX_URL),
                            buffer.method_10800(MAX_URL),
                            buffer.method_10816())
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
