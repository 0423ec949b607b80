/*
 * Builds a Discord activity about once a second from the cached links and the latest server
 * payload, and hands it to a DiscordPresenceWorker. register() loads the disk cache, starts the
 * worker and hooks the payload receiver, join, disconnect, tick and stopping events. Those
 * handlers share static state (links, server, heardSinceJoin, joinedAt, leftAt). accept stores
 * each payload and rewrites the cache only when the checked links change. tick decides whether the
 * server payload is still current, and activity turns links, payload and world state into the JSON
 * the worker sends. register must run before the first tick, since tick calls the worker.
 */
package fr.ralrovio.mod.client.discord;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.ralrovio.mod.common.packet.server.DiscordPresencePayload;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1074;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a Discord Rich Presence status built from the links the server sends, which are
 * cached on disk so the status can be shown before the next connection.
 */
public final class DiscordPresence {

    private static final Logger LOGGER = LoggerFactory.getLogger("RalroVio/Discord");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Read once by register and rewritten by writeCache, so links from a past session can be shown
     * before any server speaks.
     */
    private static final Path CACHE = FabricLoader.getInstance().getConfigDir().resolve("ralrovio/discord_presence.json");
    private static final class_2960 COBBLEBONK = class_2960.method_60655("ralrovio", "cobblebonk");
    private static final class_2960 BATTLE_TOWER = class_2960.method_60655("ralrovio", "battle_tower");

    /** How long after leaving a server its payload is still shown, while out of any world. */
    private static final long SWITCH_GRACE_MS = 15_000L;
    /** How long after joining a server it may stay silent before its payload is dropped. */
    private static final long FOREIGN_SERVER_MS = 10_000L;

    /**
     * Taken when the class loads and sent as the start timestamp of every activity, so elapsed
     * time never resets on joining or leaving a server.
     */
    private static final long STARTED_AT = System.currentTimeMillis();

    /**
     * Null when neither the cache nor the last payload held a valid application id; while null,
     * tick asks the worker to show nothing.
     */
    private static Links links;
    /**
     * Kept after a disconnect for the grace period and cleared only by tick, so it can outlive the
     * connection it came from.
     */
    private static DiscordPresencePayload server;
    /** Whether the server has sent a payload since we joined it. */
    private static boolean heardSinceJoin;
    private static long joinedAt;
    /** When we last left a server. */
    private static long leftAt;
    private static int ticks;
    private static DiscordPresenceWorker worker;

    private DiscordPresence() {
    }

    public static void register() {
        links = readCache();
        worker = new DiscordPresenceWorker(LOGGER);
        worker.start();

        // execute queues accept on the client, the same place the tick handler runs, so the shared
        // static fields are not guarded by locks.
        ClientPlayNetworking.registerGlobalReceiver(DiscordPresencePayload.ID, (payload, context) ->
                context.client().execute(() -> accept(payload)));
        // The old payload is not cleared here; tick drops it if the new server stays silent too
        // long.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            joinedAt = System.currentTimeMillis();
            heardSinceJoin = false;
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> leftAt = System.currentTimeMillis());
        ClientTickEvents.END_CLIENT_TICK.register(DiscordPresence::tick);
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> worker.stop());
    }

    /**
     * Links.of returns null for an invalid application id; links then becomes null and writeCache
     * deletes the file, turning the status off. The equality check avoids a disk write for every
     * repeated payload.
     */
    private static void accept(DiscordPresencePayload payload) {
        server = payload;
        heardSinceJoin = true;
        var received = Links.of(payload);
        if (!Objects.equals(received, links)) {
            links = received;
            writeCache(received);
        }
    }

    private static void tick(class_310 client) {
        // Runs the rest once every 20 client ticks.
        if (++ticks % 20 != 0) {
            return;
        }
        long now = System.currentTimeMillis();
        boolean inWorld = client.field_1687 != null;
        if (server != null) {
            // In a world, the payload is dropped only if none arrived since joining and 10 s have
            // passed, e.g. joined at 0 and still silent at 10 001. Out of a world, it is kept
            // until 15 s after leaving, e.g. left at 0 and dropped at 15 001.
            if (inWorld ? !heardSinceJoin && now - joinedAt > FOREIGN_SERVER_MS : now - leftAt > SWITCH_GRACE_MS) {
                server = null;
            }
        }

        var current = links;
        // Called every time, but want ignores a Wanted equal to the current one, so unchanged
        // activities cost nothing.
        worker.want(current == null ? null : new DiscordPresenceWorker.Wanted(current.applicationId, activity(client, current, inWorld)));
    }

    private static JsonObject activity(class_310 client, Links links, boolean inWorld) {
        var activity = new JsonObject();
        // Activity type 0: "Playing".
        activity.addProperty("type", 0);

        String state = null;
        String details;
        if (server != null) {
            int players = server.networkPlayers();
            // More than one network player selects the key with the count; 0 or 1 uses the plain
            // playing key.
            details = players > 1 ? class_1074.method_4662("discord.ralrovio.playing_with", players) : class_1074.method_4662("discord.ralrovio.playing");
            if (inWorld) {
                state = doing(client);
            }
        } else {
            // Without a payload the details still tell a world apart from the menus.
            details = class_1074.method_4662(inWorld ? "discord.ralrovio.playing" : "discord.ralrovio.menu");
        }
        activity.addProperty("details", text(details));
        if (state != null) {
            activity.addProperty("state", text(state));
        }

        var timestamps = new JsonObject();
        timestamps.addProperty("start", STARTED_AT);
        activity.add("timestamps", timestamps);

        // No large image means no assets at all; a large text shorter than two characters is
        // dropped rather than padded by text().
        if (!links.largeImage.isEmpty()) {
            var assets = new JsonObject();
            assets.addProperty("large_image", links.largeImage);
            if (links.largeText.length() >= 2) {
                assets.addProperty("large_text", text(links.largeText));
            }
            activity.add("assets", assets);
        }

        var buttons = new JsonArray();
        button(buttons, "discord.ralrovio.button.website", links.websiteUrl);
        button(buttons, "discord.ralrovio.button.discord", links.discordUrl);
        // When both links are empty the buttons key is left out entirely.
        if (!buttons.isEmpty()) {
            activity.add("buttons", buttons);
        }
        return activity;
    }

    private static String doing(class_310 client) {
        // Dimension checks come before the battle check, so a battle inside either dimension still
        // shows the dimension text; null means no state line.
        var dimension = client.field_1687.method_27983().method_29177();
        if (COBBLEBONK.equals(dimension)) {
            return class_1074.method_4662("discord.ralrovio.cobblebonk");
        }
        if (BATTLE_TOWER.equals(dimension)) {
            return class_1074.method_4662("discord.ralrovio.battle_tower");
        }
        if (CobblemonClient.INSTANCE.getBattle() != null) {
            return class_1074.method_4662("discord.ralrovio.battle");
        }
        return null;
    }

    private static void button(JsonArray buttons, String labelKey, String url) {
        if (url.isEmpty()) {
            return;
        }
        var button = new JsonObject();
        // Labels are clipped to 32 characters; the URL is passed as webLink kept it.
        button.addProperty("label", clip(class_1074.method_4662(labelKey), 32));
        button.addProperty("url", url);
        buttons.add(button);
    }

    /** Clips to 128 characters and pads to at least two. */
    private static String text(String value) {
        value = clip(value, 128);
        // For example "A" becomes "A ", and a 130-character string keeps its first 128.
        return value.length() >= 2 ? value : value + " ";
    }

    private static String clip(String value, int length) {
        return value.length() <= length ? value : value.substring(0, length);
    }

    private static Links readCache() {
        if (!Files.exists(CACHE)) {
            return null;
        }
        try (var reader = Files.newBufferedReader(CACHE, StandardCharsets.UTF_8)) {
            var cached = GSON.fromJson(reader, Links.class);
            // checked returns null for a cached application id that fails its check, so such a
            // cache counts as absent.
            return cached == null ? null : cached.checked();
        } catch (IOException | RuntimeException failure) {
            // Runtime failures cover malformed JSON in the cache.
            LOGGER.warn("Unable to read {}: {}", CACHE, failure.toString());
            return null;
        }
    }

    private static void writeCache(Links value) {
        try {
            if (value == null) {
                // Deleting rather than keeping the old file stops invalid links coming back on the
                // next start.
                Files.deleteIfExists(CACHE);
                return;
            }
            // The ralrovio folder may not exist yet on first write.
            Files.createDirectories(CACHE.getParent());
            Files.writeString(CACHE, GSON.toJson(value) + "\n", StandardCharsets.UTF_8);
        } catch (IOException failure) {
            LOGGER.warn("Unable to write {}: {}", CACHE, failure.toString());
        }
    }

    /**
     * Field defaults keep keys missing from the cache JSON as empty strings; an explicit null is
     * turned into "" by checked.
     */
    private static final class Links {

        String applicationId = "";
        String largeImage = "";
        String largeText = "";
        String websiteUrl = "";
        String discordUrl = "";

        static Links of(DiscordPresencePayload payload) {
            var links = new Links();
            links.applicationId = payload.applicationId();
            links.largeImage = payload.largeImage();
            links.largeText = payload.largeText();
            links.websiteUrl = payload.websiteUrl();
            links.discordUrl = payload.discordUrl();
            return links.checked();
        }

        /** Trims the fields; returns null when the application id is not a number of 5 to 30 digits. */
        Links checked() {
            // " 12345 " becomes "12345" and passes; "1234" or "12a45" makes the whole Links null.
            applicationId = Objects.requireNonNullElse(applicationId, "").trim();
            if (!applicationId.matches("\\d{5,30}")) {
                return null;
            }
            largeImage = Objects.requireNonNullElse(largeImage, "").trim();
            largeText = Objects.requireNonNullElse(largeText, "").trim();
            websiteUrl = webLink(websiteUrl);
            discordUrl = webLink(discordUrl);
            return this;
        }

        /** Keeps only http and https links; anything else becomes empty. */
        private static String webLink(String value) {
            value = Objects.requireNonNullElse(value, "").trim();
            var lower = value.toLowerCase(Locale.ROOT);
            return lower.startsWith("https://") || lower.startsWith("http://") ? value : "";
        }

        @Override
        public boolean equals(Object other) {
            // Calls equals on the fields directly, so both instances must have passed checked,
            // which leaves every field non-null.
            return other instanceof Links that && applicationId.equals(that.applicationId)
                    && largeImage.equals(that.largeImage) && largeText.equals(that.largeText)
                    && websiteUrl.equals(that.websiteUrl) && discordUrl.equals(that.discordUrl);
        }

        @Override
        public int hashCode() {
            return Objects.hash(applicationId, largeImage, largeText, websiteUrl, discordUrl);
        }
    }
}
