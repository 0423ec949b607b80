/*
 * Connects the guild UI to the server on the client: it registers the payload types, receives
 * guild state and journal payloads as JSON, and serves the latest decoded results through a
 * GuildUiIntegration.Bridge. Each payload is decoded with Gson on one daemon thread and mapped
 * into UI records. The result is then published into two volatile fields, state and journal, which
 * the bridge methods read. A session counter goes up on every join and disconnect. Each payload
 * records the counter when it arrives, and its result is stored only if the counter has not
 * changed by the time decoding ends, so data from an earlier connection is dropped. The reset, the
 * decoders and the loading flags take the class lock while they write.
 */
package fr.calbeno.factions.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ralrovio.mod.client.guild.GuildUiIntegration;
import fr.calbeno.factions.client.chat.GuildChatClient;
import fr.calbeno.factions.network.gui.GuildActionPayload;
import fr.calbeno.factions.network.gui.GuildGuiNetworking;
import fr.calbeno.factions.network.gui.GuildJournalPage;
import fr.calbeno.factions.network.gui.GuildJournalPayload;
import fr.calbeno.factions.network.gui.GuildJournalRequestPayload;
import fr.calbeno.factions.network.gui.GuildSnapshot;
import fr.calbeno.factions.network.gui.GuildStatePayload;
import fr.calbeno.factions.network.gui.GuildStateRequestPayload;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class FactionsClientMod implements ClientModInitializer {
    private static final Logger LOGGER = LogManager.getLogger("RalrovioGuildsClient");
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .create();
    /**
     * Connection generation, raised by resetState; decoded results carry the value that was
     * current when their payload arrived.
     */
    private static final AtomicLong SESSION = new AtomicLong();
    /**
     * A single worker runs decode tasks one at a time in submission order, so an older snapshot
     * cannot overwrite a newer one by finishing later. The daemon flag keeps this thread from
     * holding the JVM open on exit.
     */
    private static final ExecutorService STATE_DECODER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "RalrovioGuilds-StateDecoder");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Starts as an empty state with loading set, and stays so until the first snapshot of a
     * connection is stored.
     */
    private static volatile GuildUiIntegration.State state = emptyState(true);
    /**
     * Tied to a guild id, where an empty id means no guild; accept and acceptJournal compare this
     * id with the current state's guild.
     */
    private static volatile GuildUiIntegration.JournalPage journal = emptyJournal("", true);

    @Override
    public void onInitializeClient() {
        GuildGuiNetworking.registerPayloadTypes();
        GuildChatClient.initialize();
        // Both joining and leaving a server reset the data, so a new connection never shows the
        // previous server's guild.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> resetState());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> resetState());
        ClientPlayNetworking.registerGlobalReceiver(GuildStatePayload.ID, (payload, context) -> {
            // The session is read before the task is queued, so a reset that happens while the
            // task waits makes its result stale and it is discarded.
            long session = SESSION.get();
            STATE_DECODER.execute(() -> accept(payload.json(), session));
        });
        ClientPlayNetworking.registerGlobalReceiver(GuildJournalPayload.ID, (payload, context) -> {
            long session = SESSION.get();
            STATE_DECODER.execute(() -> acceptJournal(payload.json(), session));
        });
        GuildUiIntegration.register(new GuildUiIntegration.Bridge() {
            @Override
            public boolean available() {
                // Requires both the state request and the action channels, because the UI uses
                // both.
                return channelAvailable();
            }

            @Override
            public GuildUiIntegration.State state() {
                return state;
            }

            @Override
            public void refresh(boolean showLoading) {
                if (!channelAvailable()) return;
                // Keeps the current data visible but flags it as loading; the next stored snapshot
                // clears the flag because map always builds a State with loading false.
                if (showLoading) {
                    synchronized (FactionsClientMod.class) {
                        state = withLoading(state);
                    }
                }
                ClientPlayNetworking.send(new GuildStateRequestPayload());
            }

            @Override
            public void execute(String command) {
                if (!channelAvailable()) return;
                // Only commands that can change which guild the player is in mark the UI as
                // loading; other commands are sent without touching the state.
                if (changesMembership(command)) {
                    synchronized (FactionsClientMod.class) {
                        state = withLoading(state);
                    }
                }
                ClientPlayNetworking.send(new GuildActionPayload(command));
            }

            @Override
            public GuildUiIntegration.JournalPage journal() {
                // When the server lacks the journal request channel, the entries carried inside
                // the state are shown as one page: page 0 of 1, not loading, with the total equal
                // to the entry count.
                if (!journalChannelAvailable()) {
                    GuildUiIntegration.State current = state;
                    String guildId = current.guild() == null ? "" : current.guild().id();
                    return new GuildUiIntegration.JournalPage(false, guildId, 0, 1, current.journal().size(), current.journal());
                }
                return journal;
            }

            @Override
            public void requestJournalPage(int page) {
                if (!journalChannelAvailable()) return;
                // Shows a loading placeholder at once, clamping negative pages to 0. The page
                // count and entry total carry over only when the previous page belongs to the same
                // guild, and otherwise reset to 1 and 0.
                GuildUiIntegration.State current = state;
                String guildId = current.guild() == null ? "" : current.guild().id();
                GuildUiIntegration.JournalPage previous = journal;
                journal = new GuildUiIntegration.JournalPage(
                        true,
                        guildId,
                        Math.max(0, page),
                        previous.guildId().equals(guildId) ? previous.totalPages() : 1,
                        previous.guildId().equals(guildId) ? previous.totalEntries() : 0,
                        List.of()
                );
                ClientPlayNetworking.send(new GuildJournalRequestPayload(page));
            }
        });
    }

    /**
     * Any IllegalStateException thrown by canSend is treated as the channel being unavailable.
     */
    private static boolean channelAvailable() {
        try {
            return ClientPlayNetworking.canSend(GuildStateRequestPayload.ID)
                    && ClientPlayNetworking.canSend(GuildActionPayload.ID);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    private static boolean journalChannelAvailable() {
        try {
            return ClientPlayNetworking.canSend(GuildJournalRequestPayload.ID);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Decoding and mapping run without the lock, so the UI can keep reading; only the check and
     * swap below are guarded. A null result from Gson is ignored.
     */
    private static void accept(String json, long session) {
        try {
            GuildSnapshot snapshot = GSON.fromJson(json, GuildSnapshot.class);
            if (snapshot == null) return;
            GuildUiIntegration.State decoded = map(snapshot);
            // Ignore snapshots decoded for an earlier connection
            synchronized (FactionsClientMod.class) {
                if (SESSION.get() == session) {
                    // When the guild id changes, for example from no guild ("") to a new guild id,
                    // the journal is reset to an empty loading page for the new guild, so pages
                    // from the old guild are not shown.
                    String previousGuildId = state.guild() == null ? "" : state.guild().id();
                    String decodedGuildId = decoded.guild() == null ? "" : decoded.guild().id();
                    state = decoded;
                    if (!previousGuildId.equals(decodedGuildId)) {
                        journal = emptyJournal(decodedGuildId, true);
                    }
                }
            }
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to read guild GUI state", exception);
        }
    }

    /**
     * Static synchronized locks the class, the same lock used by accept and resetState. Pages are
     * dropped if they arrive after a reset or if they belong to a guild other than the one in the
     * current state, such as a late reply after the player switched guilds.
     */
    private static synchronized void acceptJournal(String json, long session) {
        try {
            GuildJournalPage page = GSON.fromJson(json, GuildJournalPage.class);
            if (page == null || SESSION.get() != session) return;
            String currentGuildId = state.guild() == null ? "" : state.guild().id();
            if (!currentGuildId.equals(page.guildId())) return;
            List<GuildUiIntegration.JournalEntry> entries = safe(page.entries()).stream()
                    .map(entry -> new GuildUiIntegration.JournalEntry(
                            entry.timestamp(),
                            value(entry.actor()),
                            value(entry.action()),
                            value(entry.details())
                    )).toList();
            journal = new GuildUiIntegration.JournalPage(
                    false,
                    page.guildId(),
                    page.page(),
                    page.totalPages(),
                    page.totalEntries(),
                    entries
            );
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to read guild journal page", exception);
        }
    }

    /**
     * The counter is raised under the same lock that accept uses for its check, so a decode
     * already in progress is stored either before the reset, and then cleared, or not at all.
     */
    private static void resetState() {
        synchronized (FactionsClientMod.class) {
            SESSION.incrementAndGet();
            state = emptyState(true);
            journal = emptyJournal("", true);
        }
    }

    /**
     * Builds a UI State with loading false. Null lists become empty lists and null strings become
     * empty strings through safe and value, but some fields are copied as they are.
     */
    private static GuildUiIntegration.State map(GuildSnapshot snapshot) {
        // Stays null when the snapshot has no guild; other code reads that as an empty guild id.
        GuildUiIntegration.Guild guild = snapshot.guild() == null ? null : new GuildUiIntegration.Guild(
                snapshot.guild().id(),
                snapshot.guild().name(),
                snapshot.guild().description(),
                snapshot.guild().motd(),
                snapshot.guild().color(),
                snapshot.guild().open(),
                snapshot.guild().power(),
                snapshot.guild().maxPower(),
                snapshot.guild().homeSet(),
                snapshot.guild().homeServer(),
                snapshot.guild().homeLevel(),
                snapshot.guild().createdAt(),
                mapBanner(snapshot.guild().banner(), snapshot.guild().emblemBaseColor(), snapshot.guild().emblemPattern(), snapshot.guild().emblemPatternColor()),
                snapshot.guild().memberLimit(),
                snapshot.guild().homeX(),
                snapshot.guild().homeY(),
                snapshot.guild().homeZ(),
                value(snapshot.guild().descriptionAuthor()),
                snapshot.guild().descriptionUpdatedAt(),
                value(snapshot.guild().motdAuthor()),
                snapshot.guild().motdUpdatedAt()
        );
        List<GuildUiIntegration.GuildSummary> guilds = safe(snapshot.guilds()).stream()
                .map(FactionsClientMod::mapGuildSummary)
                .toList();
        List<GuildUiIntegration.Member> members = safe(snapshot.members()).stream()
                .map(FactionsClientMod::mapMember)
                .toList();
        List<GuildUiIntegration.Relation> relations = safe(snapshot.relations()).stream()
                .map(value -> new GuildUiIntegration.Relation(value.guildName(), value.status(), safe(value.permissions())))
                .toList();
        List<GuildUiIntegration.Claim> nearbyClaims = safe(snapshot.nearbyClaims()).stream()
                .map(FactionsClientMod::mapClaim)
                .toList();
        GuildUiIntegration.GuildProfile viewedGuild = snapshot.viewedGuild() == null ? null : new GuildUiIntegration.GuildProfile(
                snapshot.viewedGuild().id(),
                snapshot.viewedGuild().name(),
                snapshot.viewedGuild().description(),
                snapshot.viewedGuild().motd(),
                snapshot.viewedGuild().color(),
                snapshot.viewedGuild().open(),
                snapshot.viewedGuild().power(),
                snapshot.viewedGuild().maxPower(),
                snapshot.viewedGuild().memberCount(),
                snapshot.viewedGuild().claimCount(),
                snapshot.viewedGuild().claimLimit(),
                snapshot.viewedGuild().relationship(),
                safe(snapshot.viewedGuild().owners()),
                safe(snapshot.viewedGuild().members()),
                safe(snapshot.viewedGuild().allies()),
                safe(snapshot.viewedGuild().enemies()),
                snapshot.viewedGuild().createdAt(),
                mapBanner(snapshot.viewedGuild().banner(), snapshot.viewedGuild().emblemBaseColor(), snapshot.viewedGuild().emblemPattern(), snapshot.viewedGuild().emblemPatternColor()),
                snapshot.viewedGuild().memberLimit(),
                safe(snapshot.viewedGuild().memberDetails()).stream().map(FactionsClientMod::mapMember).toList(),
                value(snapshot.viewedGuild().descriptionAuthor()),
                snapshot.viewedGuild().descriptionUpdatedAt(),
                value(snapshot.viewedGuild().motdAuthor()),
                snapshot.viewedGuild().motdUpdatedAt()
        );
        List<GuildUiIntegration.ClaimOffer> claimOffers = safe(snapshot.claimOffers()).stream()
                .map(offer -> new GuildUiIntegration.ClaimOffer(offer.id(), offer.counter(), offer.claims(), offer.price(), offer.currency(), value(offer.currencySymbol())))
                .toList();
        List<GuildUiIntegration.GuildSummary> guildDirectory = safe(snapshot.guildDirectory()).stream()
                .map(FactionsClientMod::mapGuildSummary)
                .toList();
        List<GuildUiIntegration.RolePermissions> rolePermissions = safe(snapshot.rolePermissions()).stream()
                .map(value -> new GuildUiIntegration.RolePermissions(value.role(), safe(value.permissions()), value.manageable()))
                .toList();
        List<GuildUiIntegration.MemberPermissionOverride> memberPermissionOverrides = safe(snapshot.memberPermissionOverrides()).stream()
                .map(value -> new GuildUiIntegration.MemberPermissionOverride(
                        value.memberId(),
                        safe(value.permissions()),
                        value.manageable(),
                        safe(value.grantedPermissions()),
                        safe(value.deniedPermissions())
                ))
                .toList();
        List<GuildUiIntegration.CurrencyBalance> currencyBalances = safe(snapshot.currencyBalances()).stream()
                .map(balance -> new GuildUiIntegration.CurrencyBalance(value(balance.currency()), value(balance.amountString())))
                .toList();
        List<GuildUiIntegration.Claim> ownedClaims = safe(snapshot.ownedClaims()).stream()
                .map(FactionsClientMod::mapClaim)
                .toList();
        List<GuildUiIntegration.JournalEntry> journal = safe(snapshot.journal()).stream()
                .map(entry -> new GuildUiIntegration.JournalEntry(
                        entry.timestamp(),
                        value(entry.actor()),
                        value(entry.action()),
                        value(entry.details())
                )).toList();
        // A missing offer becomes BannerOffer.DEFAULT inside mapBannerOffer.
        GuildUiIntegration.BannerOffer bannerOffer = mapBannerOffer(snapshot.bannerOffer());
        // Arguments are positional and must follow the component order of State; the leading false
        // clears any loading flag set by refresh or execute.
        return new GuildUiIntegration.State(
                false,
                value(snapshot.playerName()),
                value(snapshot.rank()),
                value(snapshot.chatMode()),
                value(snapshot.soundMode()),
                guild,
                guilds,
                members,
                safe(snapshot.invites()),
                relations,
                safe(snapshot.guestPermissions()),
                safe(snapshot.allyPermissions()),
                nearbyClaims,
                snapshot.currentChunkX(),
                snapshot.currentChunkZ(),
                snapshot.claimCount(),
                snapshot.claimLimit(),
                safe(snapshot.capabilities()),
                viewedGuild,
                snapshot.additionalClaimsFree(),
                snapshot.additionalClaimsPaid(),
                snapshot.additionalClaimsFreeLimit(),
                claimOffers,
                guildDirectory,
                rolePermissions,
                memberPermissionOverrides,
                snapshot.canManagePermissions(),
                value(snapshot.currentServer()),
                value(snapshot.currentDimension()),
                currencyBalances,
                safe(snapshot.playerSuggestions()),
                ownedClaims,
                journal,
                bannerOffer
        );
    }

    private static GuildUiIntegration.Member mapMember(GuildSnapshot.Member value) {
        return new GuildUiIntegration.Member(value.id(), value.name(), value.rank(), value.lastOnline(), value.joinedAt(), value.claimContribution(), safe(value.effectivePermissions()));
    }

    private static GuildUiIntegration.GuildSummary mapGuildSummary(GuildSnapshot.GuildSummary value) {
        return new GuildUiIntegration.GuildSummary(value.name(), value.description(), value.color(), value.open(), value.invited(), value.memberCount(), value.power(), value.relationship(), safe(value.onlinePlayers()), value.createdAt(), mapBanner(value.banner(), value.emblemBaseColor(), value.emblemPattern(), value.emblemPatternColor()), value.memberLimit(), value.claimCount(), value.claimLimit());
    }

    private static GuildUiIntegration.Claim mapClaim(GuildSnapshot.ClaimSummary value) {
        return new GuildUiIntegration.Claim(value.id(), value.chunkX(), value.chunkZ(), value.server(), value.dimension(), value.guildName(), value.accessLevel(), value.claimedBy());
    }

    /**
     * When the snapshot has no structured banner, the three older emblem fields are passed to
     * BannerDesign.fromLegacy instead; otherwise only the structured design is used.
     */
    private static GuildUiIntegration.BannerDesign mapBanner(GuildSnapshot.BannerDesign value, String legacyBaseColor, String legacyPattern, String legacyPatternColor) {
        if (value == null) {
            return GuildUiIntegration.BannerDesign.fromLegacy(legacyBaseColor, legacyPattern, legacyPatternColor);
        }
        return new GuildUiIntegration.BannerDesign(
                value(value.baseColor()),
                safe(value.layers()).stream()
                        .map(layer -> new GuildUiIntegration.BannerLayer(value(layer.pattern()), value(layer.color())))
                        .toList()
        );
    }

    private static GuildUiIntegration.BannerOffer mapBannerOffer(GuildSnapshot.BannerOffer value) {
        if (value == null) return GuildUiIntegration.BannerOffer.DEFAULT;
        return new GuildUiIntegration.BannerOffer(
                value.enabled(),
                value.price(),
                value(value.currency()),
                value(value.currencySymbol()),
                value(value.revision())
        );
    }

    /**
     * Leading spaces and case are ignored. leave must stand alone, disband may stand alone or take
     * an argument, and join and create need an argument, so "join" alone or "leave now" returns
     * false.
     */
    private static boolean changesMembership(String command) {
        if (command == null) return false;
        String normalized = command.stripLeading().toLowerCase(Locale.ROOT);
        return normalized.equals("leave")
                || normalized.equals("disband")
                || normalized.startsWith("disband ")
                || normalized.startsWith("join ")
                || normalized.startsWith("create ");
    }

    /**
     * Copies every component of the current state and changes only the loading flag; it must list
     * the components in the same order as State.
     */
    private static GuildUiIntegration.State withLoading(GuildUiIntegration.State current) {
        return new GuildUiIntegration.State(
                true, current.playerName(), current.rank(), current.chatMode(), current.soundMode(), current.guild(), current.guilds(),
                current.members(), current.invites(), current.relations(), current.guestPermissions(), current.allyPermissions(),
                current.nearbyClaims(), current.currentChunkX(), current.currentChunkZ(), current.claimCount(), current.claimLimit(),
                current.capabilities(), current.viewedGuild(), current.additionalClaimsFree(), current.additionalClaimsPaid(),
                current.additionalClaimsFreeLimit(), current.claimOffers(), current.guildDirectory(), current.rolePermissions(),
                current.memberPermissionOverrides(), current.canManagePermissions(), current.currentServer(), current.currentDimension(),
                current.currencyBalances(), current.playerSuggestions(), current.ownedClaims(), current.journal(), current.bannerOffer()
        );
    }

    /**
     * Placeholder state used at start and after each reset, with chat mode GLOBAL, sound mode ALL,
     * no guild and empty lists; the 50 fills the additionalClaimsFreeLimit slot.
     */
    private static GuildUiIntegration.State emptyState(boolean loading) {
        return new GuildUiIntegration.State(loading, "", "", "GLOBAL", "ALL", null, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
                List.of(), 0, 0, 0, 0, List.of(), null, 0, 0, 50, List.of(), List.of(), List.of(), List.of(), false, "", "", List.of(), List.of(), List.of(), List.of(), GuildUiIntegration.BannerOffer.DEFAULT);
    }

    /**
     * Page 0 of 1 with no entries; a null guild id is stored as an empty string.
     */
    private static GuildUiIntegration.JournalPage emptyJournal(String guildId, boolean loading) {
        return new GuildUiIntegration.JournalPage(loading, value(guildId), 0, 1, 0, List.of());
    }

    private static String value(String value) { return value == null ? "" : value; }
    /**
     * List.copyOf gives an unmodifiable list, and it throws on a null element; that exception is
     * caught by the decoder, which then discards the whole payload.
     */
    private static <T> List<T> safe(List<T> values) { return values == null ? List.of() : List.copyOf(values); }
}
