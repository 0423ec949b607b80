/*
 * Connects the client's guild screens to the server over custom packets and keeps the latest guild
 * state and journal page in memory for them. On start it registers payload types, the guild chat
 * client and connection listeners, then installs a bridge that the UI calls to read state, request
 * refreshes, send commands and page through the journal. Incoming JSON is handed from the network
 * receivers to one background thread, decoded there, mapped into UI records and published to the
 * two shared volatile fields. A session counter, bumped on every join and disconnect, lets results
 * that were decoded for an earlier connection be dropped.
 */
package fr.calbeno.factions.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ralrovio.mod.client.guild.GuildUiIntegration;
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

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /**
     * Connection generation number. Receivers capture its value when a packet arrives, and the
     * decoder publishes only if the value is unchanged by then, so a snapshot from a previous
     * server never lands after a reconnect.
     */
    private static final AtomicLong SESSION = new AtomicLong();
    /**
     * A single worker decodes payloads one after another, so snapshots are applied in the order
     * they were received. The thread is a daemon, so it does not keep the JVM alive on exit.
     */
    private static final ExecutorService STATE_DECODER =
            Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "RalrovioGuilds-StateDecoder");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * Read by the UI without locking, hence volatile. Writers replace the whole record while
     * holding the FactionsClientMod.class monitor, which is the same lock the static synchronized
     * methods use. It starts empty and marked as loading until the first snapshot arrives.
     */
    private static volatile GuildUiIntegration.State state = emptyState(true);
    /**
     * The current journal page, also swapped as a whole record. It is tied to a guild id so that
     * pages for another guild can be told apart.
     */
    private static volatile GuildUiIntegration.JournalPage journal =
            emptyJournal("", true);

    @Override
    public void onInitializeClient() {
        GuildGuiNetworking.registerPayloadTypes();
     fr.calbeno.factions.client.chat.GuildChatClient.initialize();

        // Both joining and leaving a server clear the cached data and advance the session, so
        // nothing from the old connection is shown or accepted afterwards.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> resetState());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> resetState());

        ClientPlayNetworking.registerGlobalReceiver(
                GuildStatePayload.ID,
                (payload, context) -> {
                    // The session is read on the network thread before queuing. If it were read
                    // inside the task, a reset in between would make stale data look current.
                    long session = SESSION.get();
                    STATE_DECODER.execute(() -> accept(payload.json(), session));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                GuildJournalPayload.ID,
                (payload, context) -> {
                    long session = SESSION.get();
                    STATE_DECODER.execute(() -> acceptJournal(payload.json(), session));
                });

        GuildUiIntegration.register(new GuildUiIntegration.Bridge() {
            @Override
            public boolean available() {
                return channelAvailable();
            }

            @Override
            public GuildUiIntegration.State state() {
                return state;
            }

            @Override
            public void refresh(boolean showLoading) {
                // Without the server channel, nothing is sent and the state is left untouched, so
                // the UI keeps what it has.
                if (!channelAvailable()) {
                    return;
                }
                // The loading flag is set on a copy that keeps the old data visible. The next
                // accepted snapshot replaces it, because map always builds a state that is not
                // loading.
                if (showLoading) {
                    synchronized (FactionsClientMod.class) {
                        state = withLoading(state);
                    }
                }
                ClientPlayNetworking.send(new GuildStateRequestPayload());
            }

            @Override
            public void execute(String command) {
                if (!channelAvailable()) {
                    return;
                }
                // Leaving, disbanding, joining or creating a guild changes which guild the state
                // describes. The screen is therefore marked as loading until the server's answer
                // arrives, while other commands are sent without that flag.
                if (changesMembership(command)) {
                    synchronized (FactionsClientMod.class) {
                        state = withLoading(state);
                    }
                }
                ClientPlayNetworking.send(new GuildActionPayload(command));
            }

            @Override
            public GuildUiIntegration.JournalPage journal() {
                // If the server cannot serve journal pages, a single page (page 0 of 1) is built
                // from the journal entries embedded in the state snapshot. Its loading flag is
                // false, and its guild id is "" when the player has no guild.
                if (!journalChannelAvailable()) {
                    GuildUiIntegration.State current = state;
                    String guildId = current.guild() == null
                            ? ""
                            : current.guild().id();
                    return new GuildUiIntegration.JournalPage(
                            false,
                            guildId,
                            0,
                            1,
                            current.journal().size(),
                            current.journal());
                }
                return journal;
            }

            @Override
            public void requestJournalPage(int page) {
                if (!journalChannelAvailable()) {
                    return;
                }
                // A placeholder page marked as loading is published right away. The page number is
                // clamped for display, so a request for -3 shows page 0, yet the request itself
                // carries the raw value.
                GuildUiIntegration.State current = state;
                String guildId = current.guild() == null
                        ? ""
                        : current.guild().id();
                GuildUiIntegration.JournalPage previous = journal;
                journal = new GuildUiIntegration.JournalPage(
                        true,
                        guildId,
                        Math.max(0, page),
                        previous.guildId().equals(guildId)
                                ? previous.totalPages()
                                : 1,
                        previous.guildId().equals(guildId)
                                ? previous.totalEntries()
                                : 0,
                        List.of());
                ClientPlayNetworking.send(
                        new GuildJournalRequestPayload(page));
            }
        });
    }

    /**
     * Both the state request and the action channel must be open. Fabric's canSend can throw an
     * IllegalStateException when there is no active connection, and that is treated as
     * unavailable.
     */
    private static boolean channelAvailable() {
        try {
            return ClientPlayNetworking.canSend(GuildStateRequestPayload.ID)
                    && ClientPlayNetworking.canSend(GuildActionPayload.ID);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Checked separately from channelAvailable, so a server that supports state but not journal
     * paging still works through the fallback in journal().
     */
    private static boolean journalChannelAvailable() {
        try {
            return ClientPlayNetworking.canSend(
                    GuildJournalRequestPayload.ID);
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Runs on the decoder thread. Parsing and mapping happen outside the lock so that UI threads
     * taking the lock are not held up by JSON work. Only the final compare-and-publish is
     * synchronized. A null result, for example from empty input, leaves the state unchanged.
     */
    private static void accept(String json, long session) {
        try {
            GuildSnapshot snapshot = GSON.fromJson(json, GuildSnapshot.class);
            if (snapshot == null) {
                return;
            }
            GuildUiIntegration.State decoded = map(snapshot);
            // Ignore un etat decode pour une connexion precedente.
            synchronized (FactionsClientMod.class) {
                if (SESSION.get() == session) {
                    // A missing guild counts as "" on both sides, so leaving a guild (for example
                    // "g1" to no guild) counts as a change.
                    String previousGuildId =
                            state.guild() == null ? "" : state.guild().id();
                    String decodedGuildId =
                            decoded.guild() == null ? "" : decoded.guild().id();
                    state = decoded;
                    // When the guild changes, the journal is reset to an empty loading page for
                    // the new guild, so entries of the old guild are not shown under the new one.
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
     * Synchronized on the class for the whole method, so the session check, the guild comparison
     * and the publish happen together with respect to accept and resetState.
     */
    private static synchronized void acceptJournal(String json, long session) {
        try {
            GuildJournalPage page =
                    GSON.fromJson(json, GuildJournalPage.class);
            if (page == null || SESSION.get() != session) {
                return;
            }
            String currentGuildId =
                    state.guild() == null ? "" : state.guild().id();
            // A page is accepted only if it matches the guild shown in the current state. A page
            // for "a" that arrives after the state switched to "b" is dropped, and so is a page
            // whose guildId is null, because "".equals(null) is false.
            if (!currentGuildId.equals(page.guildId())) {
                return;
            }
            List<GuildUiIntegration.JournalEntry> entries =
                    safe(page.entries()).stream()
                    .map(entry -> new GuildUiIntegration
                            .JournalEntry(
                            entry.timestamp(),
                            value(entry.actor()),
                            value(entry.action()),
                            value(entry.details())))
                    .toList();
            // Totals and the page number are taken from the server as sent, without clamping.
            // Loading is false because this is a real answer.
            journal = new GuildUiIntegration.JournalPage(
                    false,
                    page.guildId(),
                    page.page(),
                    page.totalPages(),
                    page.totalEntries(),
                    entries);
        } catch (RuntimeException exception) {
            LOGGER.error("Failed to read guild journal page", exception);
        }
    }

    /**
     * The session is advanced before the fields are cleared, so any decode already queued sees a
     * mismatch and discards its result.
     */
    private static synchronized void resetState() {
        SESSION.incrementAndGet();
        state = emptyState(true);
        journal = emptyJournal("", true);
    }

    /**
     * Turns the wire snapshot into the UI's records. Every list goes through safe and most strings
     * through value, so a missing JSON field becomes an empty list or "" rather than null. Nested
     * guild and viewed-guild objects stay null when absent. The result is never marked as loading.
     */
    private static GuildUiIntegration.State map(GuildSnapshot snapshot) {
        var guild = snapshot.guild() == null ? null : new GuildUiIntegration.Guild(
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
                snapshot.guild().emblemBaseColor(),
                snapshot.guild().emblemPattern(),
                snapshot.guild().emblemPatternColor(),
                snapshot.guild().memberLimit(),
                snapshot.guild().homeX(),
                snapshot.guild().homeY(),
                snapshot.guild().homeZ(),
                value(snapshot.guild().descriptionAuthor()),
                snapshot.guild().descriptionUpdatedAt(),
                value(snapshot.guild().motdAuthor()),
                snapshot.guild().motdUpdatedAt());

        var guilds = safe(snapshot.guilds()).stream()
                .map(FactionsClientMod::mapGuildSummary)
                .toList();
        var members = safe(snapshot.members()).stream()
                .map(FactionsClientMod::mapMember)
                .toList();
        var relations = safe(snapshot.relations()).stream()
                .map(value -> new GuildUiIntegration.Relation(
                        value.guildName(),
                        value.status(),
                        safe(value.permissions())))
                .toList();
        var nearbyClaims = safe(snapshot.nearbyClaims()).stream()
                .map(FactionsClientMod::mapClaim)
                .toList();
        // The profile of a guild being looked at, which can differ from the player's own guild.
        // Its member details use the same mapping as the member list.
        var viewedGuild = snapshot.viewedGuild() == null ? null : new GuildUiIntegration.GuildProfile(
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
                snapshot.viewedGuild().emblemBaseColor(),
                snapshot.viewedGuild().emblemPattern(),
                snapshot.viewedGuild().emblemPatternColor(),
                snapshot.viewedGuild().memberLimit(),
                safe(snapshot.viewedGuild().memberDetails()).stream()
                        .map(FactionsClientMod::mapMember)
                        .toList(),
                value(snapshot.viewedGuild().descriptionAuthor()),
                snapshot.viewedGuild().descriptionUpdatedAt(),
                value(snapshot.viewedGuild().motdAuthor()),
                snapshot.viewedGuild().motdUpdatedAt());
        var claimOffers = safe(snapshot.claimOffers()).stream()
                .map(offer -> new GuildUiIntegration.ClaimOffer(
                        offer.id(),
                        offer.counter(),
                        offer.claims(),
                        offer.price(),
                        offer.currency(),
                        value(offer.currencySymbol())))
                .toList();
        var guildDirectory = safe(snapshot.guildDirectory()).stream()
                .map(FactionsClientMod::mapGuildSummary)
                .toList();
        var rolePermissions = safe(snapshot.rolePermissions()).stream()
                .map(value -> new GuildUiIntegration.RolePermissions(
                        value.role(),
                        safe(value.permissions()),
                        value.manageable()))
                .toList();
        var memberPermissionOverrides =
                safe(snapshot.memberPermissionOverrides()).stream()
                .map(value -> new GuildUiIntegration.MemberPermissionOverride(
                        value.memberId(),
                        safe(value.permissions()),
                        value.manageable(),
                        safe(value.grantedPermissions()),
                        safe(value.deniedPermissions())))
                .toList();
        var currencyBalances = safe(snapshot.currencyBalances()).stream()
                .map(balance -> new GuildUiIntegration.CurrencyBalance(
                        value(balance.currency()),
                        value(balance.amountString())))
                .toList();
        var ownedClaims = safe(snapshot.ownedClaims()).stream()
                .map(FactionsClientMod::mapClaim)
                .toList();
        var journal = safe(snapshot.journal()).stream()
                .map(entry -> new GuildUiIntegration.JournalEntry(
                        entry.timestamp(),
                        value(entry.actor()),
                        value(entry.action()),
                        value(entry.details())))
                .toList();

        // The order of the arguments must follow the State constructor exactly, because every
        // record component is positional.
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
                journal);
    }

    /**
     * Shared by the member list and the viewed guild's member details. Only the permission list is
     * null-guarded, and the other fields pass through as decoded.
     */
    private static GuildUiIntegration.Member mapMember(
            GuildSnapshot.Member value) {
        return new GuildUiIntegration.Member(
                value.id(),
                value.name(),
                value.rank(),
                value.lastOnline(),
                value.joinedAt(),
                value.claimContribution(),
                safe(value.effectivePermissions()));
    }

    /**
     * Used for both the guilds list and the guild directory, so both show the same fields.
     */
    private static GuildUiIntegration.GuildSummary mapGuildSummary(
            GuildSnapshot.GuildSummary value) {
        return new GuildUiIntegration.GuildSummary(
                value.name(),
                value.description(),
                value.color(),
                value.open(),
                value.invited(),
                value.memberCount(),
                value.power(),
                value.relationship(),
                safe(value.onlinePlayers()),
                value.createdAt(),
                value.emblemBaseColor(),
                value.emblemPattern(),
                value.emblemPatternColor(),
                value.memberLimit(),
                value.claimCount(),
                value.claimLimit());
    }

    /**
     * Used for both nearby claims and owned claims. The fields are copied unchanged, with no null
     * guarding.
     */
    private static GuildUiIntegration.Claim mapClaim(
            GuildSnapshot.ClaimSummary value) {
        return new GuildUiIntegration.Claim(
                value.id(),
                value.chunkX(),
                value.chunkZ(),
                value.server(),
                value.dimension(),
                value.guildName(),
                value.accessLevel(),
                value.claimedBy());
    }

    /**
     * Leading spaces and case are ignored. For example, "  Disband Foo" becomes "disband foo" and
     * matches. "leave" must be the whole command, while "join" and "create" need a following
     * space, so a bare "join" does not match.
     */
    private static boolean changesMembership(String command) {
        if (command == null) {
            return false;
        }
        String normalized = command.stripLeading().toLowerCase(Locale.ROOT);
        return normalized.equals("leave")
                || normalized.equals("disband") || normalized.startsWith("disband ")
                || normalized.startsWith("join ")
                || normalized.startsWith("create ");
    }

    /**
     * Copies every component of the current state and sets only the loading flag to true, so the
     * UI keeps showing the last data while it waits.
     */
    private static GuildUiIntegration.State withLoading(
            GuildUiIntegration.State current) {
        return new GuildUiIntegration.State(
                true,
                current.playerName(),
                current.rank(),
                current.chatMode(),
                current.soundMode(),
                current.guild(),
                current.guilds(),
                current.members(),
                current.invites(),
                current.relations(),
                current.guestPermissions(),
                current.allyPermissions(),
                current.nearbyClaims(),
                current.currentChunkX(),
                current.currentChunkZ(),
                current.claimCount(),
                current.claimLimit(),
                current.capabilities(),
                current.viewedGuild(), current.additionalClaimsFree(),
                current.additionalClaimsPaid(),
                current.additionalClaimsFreeLimit(),
                current.claimOffers(), current.guildDirectory(),
                current.rolePermissions(),
                current.memberPermissionOverrides(),
                current.canManagePermissions(),
                current.currentServer(),
                current.currentDimension(),
                current.currencyBalances(),
                current.playerSuggestions(),
                current.ownedClaims(),
                current.journal());
    }

    /**
     * The state shown before any snapshot and after each reset. It has no guild, empty lists and
     * zero counters, plus fixed defaults for chat mode, sound mode and one limit.
     */
    private static GuildUiIntegration.State emptyState(boolean loading) {
        return new GuildUiIntegration.State(
                loading,
                "",
                "",
                "GLOBAL",
                "ALL",
                null,
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                List.of(),
                0,
                0,
                0,
        0,
                List.of(),
                null, 0, 0, 50,
                List.of(), List.of(), List.of(), List.of(),
                false);
    }

    /**
     * A journal with one empty page (page 0, 1 total page, 0 entries). A null guild id is stored
     * as "".
     */
    private static GuildUiIntegration.JournalPage emptyJournal(
            String guildId, boolean loading) {
        return new GuildUiIntegration.JournalPage(
                loading, value(guildId), 0, 1, 0, List.of());
    }

    /**
     * Maps null to "", so the UI and the guild-id comparisons never have to handle null strings.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null becomes an empty immutable list. Any other list is copied into an immutable one, so
     * later changes to the decoded object cannot reach the published state.
     */
    private static <T> List<T> safe(List<T> values) {
        return values == null ? List.of() : List.copyOf(values);
    }
}
