/*
 * Defines the client-side contract between the guild user interface and whatever supplies guild
 * data, plus the immutable records that carry that data. A single static Bridge reference starts
 * as a built-in placeholder that reports itself unavailable, returns a fixed empty State, returns
 * an empty journal page and ignores refresh and command calls; register swaps in a real
 * implementation. Screens read the current bridge, call state() for a snapshot and send actions
 * through execute. The many shorter record constructors fill newer fields with zero, empty-string
 * or empty-list defaults, so every overload ends in the full canonical constructor.
 */
package fr.ralrovio.mod.client.guild;

import java.util.List;
import java.util.Objects;

public final class GuildUiIntegration {
    /**
     * Shared empty journal result returned by the placeholder bridge: loading is true, there is no
     * guild id, it is page 0 of 1 and it holds no entries.
     */
    private static final JournalPage EMPTY_JOURNAL = new JournalPage(true, "", 0, 1, 0, List.of());
    /**
     * Built through the 22-argument constructor, so it then chains to the 27-argument one and
     * finally to the canonical one. Loading is true, there is no guild, chat mode is GLOBAL, sound
     * mode is ALL, the free extra-claim limit is 50, permission management is off, and every list,
     * including the journal, is empty.
     */
    private static final State EMPTY_STATE = new State(
            true,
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
            0,
            0,
            0,
            0,
            List.of(),
            null,
            0,
            0,
            50,
            List.of()
    );
    /**
     * Sentinel bridge used until register is called. isRegistered compares against this exact
     * instance, so it must stay a single shared object.
     */
    private static final Bridge UNAVAILABLE = new Bridge() {
        @Override
        public boolean available() {
            return false;
        }

        @Override
        public State state() {
            return EMPTY_STATE;
        }

        @Override
        public void refresh(boolean showLoading) {
        }

        @Override
        public void execute(String command) {
        }

        @Override
        public JournalPage journal() {
            return EMPTY_JOURNAL;
        }
    };

    /**
     * Volatile so a bridge registered on one thread is seen by UI code reading it on another. It
     * starts at UNAVAILABLE, and register rejects null, so it is never null.
     */
    private static volatile Bridge bridge = UNAVAILABLE;

    private GuildUiIntegration() {
    }

    /**
     * Returns the placeholder until a real implementation is registered, so callers can use the
     * result without a null check and can test available() instead.
     */
    public static Bridge bridge() {
        return bridge;
    }

    /**
     * Reference comparison with the sentinel, not a call to available(), so a registered bridge
     * counts as registered even if it reports itself unavailable.
     */
    public static boolean isRegistered() {
        return bridge != UNAVAILABLE;
    }

    /**
     * A later call replaces the earlier bridge; no earlier registration is kept. A null argument
     * throws NullPointerException with the message "implementation" and leaves the current bridge
     * unchanged.
     */
    public static void register(Bridge implementation) {
        bridge = Objects.requireNonNull(implementation, "implementation");
    }

    /**
     * Operations the UI needs from a guild data source. journal and requestJournalPage have
     * defaults, so an implementation only has to supply the first four methods.
     */
    public interface Bridge {
        boolean available();

        State state();

        void refresh(boolean showLoading);

        void execute(String command);

        /**
         * Fallback for bridges without paging: it wraps the whole journal list from the current
         * state as page 0 of 1, with loading false and the entry count equal to the list size. The
         * guild id is empty when the player has no guild.
         */
        default JournalPage journal() {
            State current = state();
            String guildId = current.guild() == null ? "" : current.guild().id();
            return new JournalPage(
                    false,
                    guildId,
                    0,
                    1,
                    current.journal().size(),
                    current.journal()
            );
        }

        /**
         * No-op by default, which matches the single-page fallback above; a paging implementation
         * overrides both methods together.
         */
        default void requestJournalPage(int page) {
        }
    }

    /**
     * Immutable snapshot of everything the guild screens display. The record does not check
     * components for null, so can() and the journal fallback expect lists rather than null.
     */
    public record State(
            boolean loading,
            String playerName,
            String rank,
            String chatMode,
            String soundMode,
            Guild guild,
            List<GuildSummary> guilds,
            List<Member> members,
            List<String> invites,
            List<Relation> relations,
            List<String> guestPermissions,
            List<String> allyPermissions,
            List<Claim> nearbyClaims,
            int currentChunkX,
            int currentChunkZ,
            int claimCount,
            int claimLimit,
            List<String> capabilities,
            GuildProfile viewedGuild,
            int additionalClaimsFree,
            int additionalClaimsPaid,
            int additionalClaimsFreeLimit,
            List<ClaimOffer> claimOffers,
            List<GuildSummary> guildDirectory,
            List<RolePermissions> rolePermissions,
            List<MemberPermissionOverride> memberPermissionOverrides,
            boolean canManagePermissions,
            String currentServer,
            String currentDimension,
            List<CurrencyBalance> currencyBalances,
            List<String> playerSuggestions,
            List<Claim> ownedClaims,
            List<JournalEntry> journal
    ) {
        /**
         * Older 27-argument form: it chains to the canonical constructor with an empty current
         * server and dimension and with empty currency balances, player suggestions, owned claims
         * and journal lists.
         */
        public State(
                boolean loading,
                String playerName,
                String rank,
                String chatMode,
                String soundMode,
                Guild guild,
                List<GuildSummary> guilds,
                List<Member> members,
                List<String> invites,
                List<Relation> relations,
                List<String> guestPermissions,
                List<String> allyPermissions,
                List<Claim> nearbyClaims,
                int currentChunkX,
                int currentChunkZ,
                int claimCount,
                int claimLimit,
                List<String> capabilities,
                GuildProfile viewedGuild,
                int additionalClaimsFree,
                int additionalClaimsPaid,
                int additionalClaimsFreeLimit,
                List<ClaimOffer> claimOffers,
                List<GuildSummary> guildDirectory,
                List<RolePermissions> rolePermissions,
                List<MemberPermissionOverride> memberPermissionOverrides,
                boolean canManagePermissions
        ) {
            this(loading, playerName, rank, chatMode, soundMode, guild, guilds, members, invites, relations,
                    guestPermissions, allyPermissions, nearbyClaims, currentChunkX, currentChunkZ, claimCount,
                    claimLimit, capabilities, viewedGuild, additionalClaimsFree, additionalClaimsPaid,
                    additionalClaimsFreeLimit, claimOffers, guildDirectory, rolePermissions, memberPermissionOverrides,
                    canManagePermissions, "", "", List.of(), List.of(), List.of(), List.of());
        }

        /**
         * Oldest 22-argument form, which has no ally-permission list. It supplies an empty ally
         * list, empty guild directory, role permissions and member overrides, and false for
         * canManagePermissions, then goes through the 27-argument constructor, so the server,
         * dimension and trailing lists also default.
         */
        public State(
                boolean loading,
                String playerName,
                String rank,
                String chatMode,
                String soundMode,
                Guild guild,
                List<GuildSummary> guilds,
                List<Member> members,
                List<String> invites,
                List<Relation> relations,
                List<String> guestPermissions,
                List<Claim> nearbyClaims,
                int currentChunkX,
                int currentChunkZ,
                int claimCount,
                int claimLimit,
                List<String> capabilities,
                GuildProfile viewedGuild,
                int additionalClaimsFree,
                int additionalClaimsPaid,
                int additionalClaimsFreeLimit,
                List<ClaimOffer> claimOffers
        ) {
            this(loading, playerName, rank, chatMode, soundMode, guild, guilds, members, invites, relations,
                    guestPermissions, List.of(), nearbyClaims, currentChunkX, currentChunkZ, claimCount,
                    claimLimit, capabilities, viewedGuild, additionalClaimsFree, additionalClaimsPaid,
                    additionalClaimsFreeLimit, claimOffers, List.of(), List.of(), List.of(), false);
        }

        /**
         * Membership is judged only by whether a Guild object is present, not by rank or by the
         * member list.
         */
        public boolean inGuild() {
            return guild != null;
        }

        /**
         * Exact, case-sensitive match against the capability strings supplied in the snapshot.
         */
        public boolean can(String capability) {
            return capabilities.contains(capability);
        }
    }

    /**
     * The player's own guild. The home coordinates and the description and motd authorship fields
     * were added last, so the shorter constructors default them to 0.0, "" and 0L.
     */
    public record Guild(
            String id,
            String name,
            String description,
            String motd,
            String color,
            boolean open,
            int power,
            int maxPower,
            boolean homeSet,
            String homeServer,
            String homeLevel,
            long createdAt,
            String emblemBaseColor,
            String emblemPattern,
            String emblemPatternColor,
            int memberLimit,
            double homeX,
            double homeY,
            double homeZ,
            String descriptionAuthor,
            long descriptionUpdatedAt,
            String motdAuthor,
            long motdUpdatedAt
    ) {
        /**
         * Chains straight to the canonical constructor with the home position at 0.0, 0.0, 0.0,
         * empty authors and zero update timestamps.
         */
        public Guild(
                String id,
                String name,
                String description,
                String motd,
                String color,
                boolean open,
                int power,
                int maxPower,
                boolean homeSet,
                String homeServer,
                String homeLevel,
                long createdAt,
                String emblemBaseColor,
                String emblemPattern,
                String emblemPatternColor,
                int memberLimit
        ) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    createdAt, emblemBaseColor, emblemPattern, emblemPatternColor, memberLimit, 0.0, 0.0, 0.0,
                    "", 0L, "", 0L);
        }

        /**
         * Shortest form. It passes createdAt 0, empty emblem strings and memberLimit 0 to the
         * 16-argument constructor, which then fills the remaining defaults.
         */
        public Guild(
                String id,
                String name,
                String description,
                String motd,
                String color,
                boolean open,
                int power,
                int maxPower,
                boolean homeSet,
                String homeServer,
                String homeLevel
        ) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    0L, "", "", "", 0);
        }

        /**
         * The same as the 16-argument form with memberLimit 0.
         */
        public Guild(
                String id,
                String name,
                String description,
                String motd,
                String color,
                boolean open,
                int power,
                int maxPower,
                boolean homeSet,
                String homeServer,
                String homeLevel,
                long createdAt,
                String emblemBaseColor,
                String emblemPattern,
                String emblemPatternColor
        ) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    createdAt, emblemBaseColor, emblemPattern, emblemPatternColor, 0);
        }
    }

    /**
     * Entry used both for the player's guild list and for the guild directory in State.
     */
    public record GuildSummary(
            String name,
            String description,
            String color,
            boolean open,
            boolean invited,
            int memberCount,
            int power,
            String relationship,
            List<String> onlinePlayers,
            long createdAt,
            String emblemBaseColor,
            String emblemPattern,
            String emblemPatternColor,
            int memberLimit,
            int claimCount,
            int claimLimit
    ) {
        /**
         * Defaults createdAt to 0, the three emblem strings to "", and memberLimit, claimCount and
         * claimLimit to 0.
         */
        public GuildSummary(
                String name,
                String description,
                String color,
                boolean open,
                boolean invited,
                int memberCount,
                int power,
                String relationship,
                List<String> onlinePlayers
        ) {
            this(name, description, color, open, invited, memberCount, power, relationship, onlinePlayers,
                    0L, "", "", "", 0, 0, 0);
        }

        /**
         * Keeps the creation time and emblem data, but member and claim limits and the claim count
         * still default to 0.
         */
        public GuildSummary(
                String name,
                String description,
                String color,
                boolean open,
                boolean invited,
                int memberCount,
                int power,
                String relationship,
                List<String> onlinePlayers,
                long createdAt,
                String emblemBaseColor,
                String emblemPattern,
                String emblemPatternColor
        ) {
            this(name, description, color, open, invited, memberCount, power, relationship, onlinePlayers,
                    createdAt, emblemBaseColor, emblemPattern, emblemPatternColor, 0, 0, 0);
        }
    }

    public record Member(
            String id,
            String name,
            String rank,
            long lastOnline,
            long joinedAt,
            int claimContribution,
            List<String> effectivePermissions
    ) {
        /**
         * Short form with joinedAt 0, claimContribution 0 and no effective permissions.
         */
        public Member(String id, String name, String rank, long lastOnline) {
            this(id, name, rank, lastOnline, 0L, 0, List.of());
        }
    }

    public record RolePermissions(
            String role,
            List<String> permissions,
            boolean manageable
    ) {
    }

    public record MemberPermissionOverride(
            String memberId,
            List<String> permissions,
            boolean manageable,
            List<String> grantedPermissions,
            List<String> deniedPermissions
    ) {
        /**
         * Short form with empty granted and denied lists. The permissions list passed in is kept
         * as given.
         */
        public MemberPermissionOverride(
                String memberId,
                List<String> permissions,
                boolean manageable
        ) {
            this(memberId, permissions, manageable, List.of(), List.of());
        }
    }

    public record Relation(String guildName, String status, List<String> permissions) {
    }

    public record Claim(
            String id,
            int chunkX,
            int chunkZ,
            String server,
            String dimension,
            String guildName,
            String accessLevel,
            String claimedBy
    ) {
    }

    /**
     * Profile of a guild being viewed, held in State.viewedGuild; it carries member and relation
     * name lists as well as full Member details.
     */
    public record GuildProfile(
            String id,
            String name,
            String description,
            String motd,
            String color,
            boolean open,
            int power,
            int maxPower,
            int memberCount,
            int claimCount,
            int claimLimit,
            String relationship,
            List<String> owners,
            List<String> members,
            List<String> allies,
            List<String> enemies,
            long createdAt,
            String emblemBaseColor,
            String emblemPattern,
            String emblemPatternColor,
            int memberLimit,
            List<Member> memberDetails,
            String descriptionAuthor,
            long descriptionUpdatedAt,
            String motdAuthor,
            long motdUpdatedAt
    ) {
        /**
         * Chains to the canonical constructor with no member details, empty authors and zero
         * update timestamps.
         */
        public GuildProfile(
                String id,
                String name,
                String description,
                String motd,
                String color,
                boolean open,
                int power,
                int maxPower,
                int memberCount,
                int claimCount,
                int claimLimit,
                String relationship,
                List<String> owners,
                List<String> members,
                List<String> allies,
                List<String> enemies,
                long createdAt,
                String emblemBaseColor,
                String emblemPattern,
                String emblemPatternColor,
                int memberLimit
        ) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount,
                    claimLimit, relationship, owners, members, allies, enemies, createdAt, emblemBaseColor,
                    emblemPattern, emblemPatternColor, memberLimit, List.of(), "", 0L, "", 0L);
        }

        /**
         * Passes createdAt 0, empty emblem strings and memberLimit 0 to the 21-argument form.
         */
        public GuildProfile(
                String id,
                String name,
                String description,
                String motd,
                String color,
                boolean open,
                int power,
                int maxPower,
                int memberCount,
                int claimCount,
                int claimLimit,
                String relationship,
                List<String> owners,
                List<String> members,
                List<String> allies,
                List<String> enemies
        ) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount,
                    claimLimit, relationship, owners, members, allies, enemies, 0L, "", "", "", 0);
        }

        /**
         * The same as the 21-argument form with memberLimit 0.
         */
        public GuildProfile(
                String id,
                String name,
                String description,
                String motd,
                String color,
                boolean open,
                int power,
                int maxPower,
                int memberCount,
                int claimCount,
                int claimLimit,
                String relationship,
                List<String> owners,
                List<String> members,
                List<String> allies,
                List<String> enemies,
                long createdAt,
                String emblemBaseColor,
                String emblemPattern,
                String emblemPatternColor
        ) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount,
                    claimLimit, relationship, owners, members, allies, enemies, createdAt, emblemBaseColor,
                    emblemPattern, emblemPatternColor, 0);
        }
    }

    public record ClaimOffer(
            String id, String counter, int claims, long price, String currency, String currencySymbol
    ) {
        /**
         * Offer without a display symbol; currencySymbol becomes "".
         */
        public ClaimOffer(String id, String counter, int claims, long price, String currency) {
            this(id, counter, claims, price, currency, "");
        }

        /**
         * equalsIgnoreCase returns false for null, so a missing counter counts as not free, while
         * "free" and "Free" both count as free.
         */
        public boolean freeCounter() {
            return "FREE".equalsIgnoreCase(counter);
        }
    }

    /**
     * The amount is kept as a string, so the record does no arithmetic or formatting on it.
     */
    public record CurrencyBalance(String currency, String amount) {
    }

    public record JournalEntry(long timestamp, String actor, String action, String details) {
    }

    public record JournalPage(
            boolean loading,
            String guildId,
            int page,
            int totalPages,
            int totalEntries,
            List<JournalEntry> entries
    ) {
        /**
         * Normalizes bridge input so screens never see null or negative paging values. For
         * example, guildId null, page -3, totalPages 0 and totalEntries -1 become "", 0, 1 and 0.
         * List.copyOf makes an unmodifiable copy and throws if any entry is null.
         */
        public JournalPage {
            guildId = guildId == null ? "" : guildId;
            page = Math.max(0, page);
            totalPages = Math.max(1, totalPages);
            totalEntries = Math.max(0, totalEntries);
            entries = entries == null ? List.of() : List.copyOf(entries);
        }
    }
}
