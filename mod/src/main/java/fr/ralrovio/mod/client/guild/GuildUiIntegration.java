/*
 * Provides one process-wide slot for a guild data Bridge, plus the immutable record types that
 * bridge hands to UI code and the conversions between old emblem color and pattern strings and
 * layered banner designs. Until register is called, bridge() returns a placeholder that reports
 * itself unavailable, ignores refresh and execute, and serves a loading state with empty lists.
 * register swaps in the real implementation through a volatile field, so later reads on any thread
 * see it. Records replace some nulls in their compact constructors, and their shorter constructors
 * chain down to the canonical one, filling in zeros, empty strings and empty lists. Legacy emblem
 * constructors and deprecated accessors go through legacyBanner, toVanillaDye, toLegacyColor and
 * the top-layer helpers at the end of the file.
 */
package fr.ralrovio.mod.client.guild;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class GuildUiIntegration {
    /**
     * Static holder only; the private constructor prevents instances.
     */
    private GuildUiIntegration() {
    }

    /**
     * Placeholder page served by UNAVAILABLE: loading is true, page 0 of 1, with no entries, all
     * of which pass the JournalPage normalization unchanged.
     */
    private static final JournalPage EMPTY_JOURNAL = new JournalPage(true, "", 0, 1, 0, List.of());
    /**
     * Resolves to the 22-argument State constructor, which chains on to the canonical one. It
     * supplies empty ally, directory, role and override lists, canManagePermissions false, empty
     * server and dimension strings, empty balances, suggestions, owned claims and journal, and
     * BannerOffer.DEFAULT. The state starts as loading, with chat mode GLOBAL, sound mode ALL, no
     * guild, no viewed profile and additionalClaimsFreeLimit 50.
     */
    private static final State EMPTY_STATE = new State(true, "", "", "GLOBAL", "ALL", null, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), 0, 0, 0, 0, List.of(), null, 0, 0, 50, List.of());
    /**
     * Default bridge until register runs. It reports unavailable and does nothing on refresh or
     * execute. It overrides journal so the default method never reads EMPTY_STATE, while
     * requestJournalPage keeps the interface no-op.
     */
    private static final Bridge UNAVAILABLE = new Bridge() {
        @Override public boolean available() { return false; }
        @Override public State state() { return EMPTY_STATE; }
        @Override public void refresh(boolean showLoading) { }
        @Override public void execute(String command) { }
        @Override public JournalPage journal() { return EMPTY_JOURNAL; }
    };
    /**
     * Volatile so that a bridge registered on one thread is seen by code reading on another
     * without locking; only register writes it.
     */
    private static volatile Bridge bridge = UNAVAILABLE;

    public static Bridge bridge() {
        return bridge;
    }

    /**
     * Identity check against the placeholder, false until register succeeds. Because register
     * rejects null and nothing here resets the field, it stays true afterwards.
     */
    public static boolean isRegistered() {
        return bridge != UNAVAILABLE;
    }

    /**
     * Replaces any earlier bridge, so the last call wins. A null argument throws
     * NullPointerException with the message implementation and leaves the current bridge in place.
     */
    public static void register(Bridge implementation) {
        bridge = Objects.requireNonNull(implementation, "implementation");
    }

    /**
     * Contract between the UI and whatever supplies guild data: state() gives a snapshot, refresh
     * reloads it with showLoading passed through, and execute takes a command string and returns
     * nothing. journal and requestJournalPage have defaults, so an implementation only needs the
     * first four methods.
     */
    public interface Bridge {
        boolean available();

        State state();

        void refresh(boolean showLoading);

        void execute(String command);

        /**
         * Fallback for bridges without paging: it wraps the whole journal list of the current
         * state as page 0 of exactly 1, with totalEntries equal to the list size and loading
         * false. The guild id is empty when the player is in no guild. state() is read once, so
         * the id and entries come from the same snapshot, and its journal list must be non-null
         * because its size is read. Example: a state with 7 entries gives JournalPage(false, id,
         * 0, 1, 7, those 7 entries).
         */
        default JournalPage journal() {
            State current = state();
            String guildId = current.guild() == null ? "" : current.guild().id();
            return new JournalPage(false, guildId, 0, 1, current.journal().size(), current.journal());
        }

        /**
         * No-op by default, so together with the default journal() every requested page yields the
         * same single full page.
         */
        default void requestJournalPage(int page) {
        }
    }

    /**
     * Snapshot of everything the guild screens read, with 34 components. Each of the three extra
     * constructors fills a tail of later components with defaults and chains to the next larger
     * one, ending here. Only bannerOffer is normalized; list components are stored as passed, so a
     * null list stays null.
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
            List<JournalEntry> journal,
            BannerOffer bannerOffer) {
        /**
         * A null bannerOffer becomes BannerOffer.DEFAULT, so readers can call
         * bannerOffer().enabled() without a null check.
         */
        public State {
            bannerOffer = bannerOffer == null ? BannerOffer.DEFAULT : bannerOffer;
        }

        /**
         * 33-argument form without a banner offer; it passes BannerOffer.DEFAULT.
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
                boolean canManagePermissions,
                String currentServer, String currentDimension, List<CurrencyBalance> currencyBalances, List<String> playerSuggestions, List<Claim> ownedClaims, List<JournalEntry> journal) {
            this(loading, playerName, rank, chatMode, soundMode, guild, guilds, members, invites, relations,
                    guestPermissions, allyPermissions, nearbyClaims, currentChunkX, currentChunkZ, claimCount,
                    claimLimit, capabilities, viewedGuild, additionalClaimsFree, additionalClaimsPaid,
                    additionalClaimsFreeLimit, claimOffers, guildDirectory, rolePermissions,
                    memberPermissionOverrides, canManagePermissions, currentServer, currentDimension,
                    currencyBalances, playerSuggestions, ownedClaims, journal, BannerOffer.DEFAULT);
        }

        /**
         * 27-argument form: server and dimension become empty strings, and balances, suggestions,
         * owned claims and journal become empty lists before the 33-argument form is called.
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
                boolean canManagePermissions) {
            this(loading, playerName, rank, chatMode, soundMode, guild, guilds, members, invites, relations,
                    guestPermissions, allyPermissions, nearbyClaims, currentChunkX, currentChunkZ, claimCount,
                    claimLimit, capabilities, viewedGuild, additionalClaimsFree, additionalClaimsPaid,
                    additionalClaimsFreeLimit, claimOffers, guildDirectory, rolePermissions,
                    memberPermissionOverrides, canManagePermissions, "", "", List.of(), List.of(), List.of(), List.of());
        }

        /**
         * 22-argument form, used by EMPTY_STATE. Its parameters lack allyPermissions, so
         * nearbyClaims comes directly after guestPermissions. It inserts an empty ally list in
         * that slot and adds empty directory, role and override lists with canManagePermissions
         * false.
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
                List<ClaimOffer> claimOffers) {
            this(loading, playerName, rank, chatMode, soundMode, guild, guilds, members, invites, relations,
                    guestPermissions, List.of(), nearbyClaims, currentChunkX, currentChunkZ, claimCount,
                    claimLimit, capabilities, viewedGuild, additionalClaimsFree, additionalClaimsPaid,
                    additionalClaimsFreeLimit, claimOffers, List.of(), List.of(), List.of(), false);
        }

        public boolean inGuild() {
            return guild != null;
        }

        /**
         * Exact, case-sensitive membership test through List.contains, so "a" and "A" count as
         * different capabilities.
         */
        public boolean can(String capability) {
            return capabilities.contains(capability);
        }
    }

    /**
     * Details of the player's own guild. The canonical form carries a BannerDesign. The other
     * constructors either default the later home-position and author fields to 0 and empty
     * strings, or accept the three old emblem strings and convert them with legacyBanner.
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
            BannerDesign banner,
            int memberLimit,
            double homeX,
            double homeY,
            double homeZ,
            String descriptionAuthor,
            long descriptionUpdatedAt,
            String motdAuthor,
            long motdUpdatedAt) {
        /**
         * A null banner becomes BannerDesign.DEFAULT; the deprecated emblem accessors below depend
         * on this because they call banner methods directly.
         */
        public Guild {
            banner = banner == null ? BannerDesign.DEFAULT : banner;
        }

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
                BannerDesign banner,
                int memberLimit) {
            // Home coordinates become 0, author strings become empty and update times become 0.
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    createdAt, banner, memberLimit, 0, 0, 0, "", 0, "", 0);
        }

        /**
         * Full legacy form that turns the three emblem strings into a BannerDesign. Example: base
         * gold, pattern Cross and color dark_red give an orange base with one layer
         * minecraft:cross in red.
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
                int memberLimit,
                double homeX,
                double homeY,
                double homeZ,
                String descriptionAuthor,
                long descriptionUpdatedAt,
                String motdAuthor,
                long motdUpdatedAt) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    createdAt, legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), memberLimit,
                    homeX, homeY, homeZ, descriptionAuthor, descriptionUpdatedAt, motdAuthor, motdUpdatedAt);
        }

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
                int memberLimit) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    createdAt, legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), memberLimit,
                    0, 0, 0, "", 0, "", 0);
        }

        /**
         * Minimal form: createdAt 0, the default white banner and memberLimit 0, then the defaults
         * of the 14-argument form.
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
                String homeLevel) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel, 0,
                    BannerDesign.DEFAULT, 0);
        }

        /**
         * Legacy form without memberLimit, which becomes 0.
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
                String emblemPatternColor) {
            this(id, name, description, motd, color, open, power, maxPower, homeSet, homeServer, homeLevel,
                    createdAt, legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), 0);
        }

        /**
         * Reads the old-style base color back from the banner. The result can differ from what was
         * stored: a legacy dark_blue is kept as blue and comes back as blue, and a pink base comes
         * back as light_purple.
         */
        @Deprecated
        public String emblemBaseColor() {
            return toLegacyColor(banner.baseColor());
        }

        /**
         * Pattern of the last layer without its namespace, or plain when there are no layers.
         */
        @Deprecated
        public String emblemPattern() {
            return GuildUiIntegration.legacyPattern(banner);
        }

        /**
         * Color of the last layer in old naming; with no layers, a contrast color picked from the
         * base, as legacyPatternColor describes.
         */
        @Deprecated
        public String emblemPatternColor() {
            return GuildUiIntegration.legacyPatternColor(banner);
        }
    }

    /**
     * Directory row for a guild, with the same banner defaulting and legacy emblem constructors as
     * Guild. The onlinePlayers list is stored as passed.
     */
    public record GuildSummary(String name, String description, String color, boolean open, boolean invited,
                               int memberCount, int power, String relationship, List<String> onlinePlayers,
                               long createdAt, BannerDesign banner, int memberLimit, int claimCount,
                               int claimLimit) {
        public GuildSummary {
            banner = banner == null ? BannerDesign.DEFAULT : banner;
        }

        /**
         * Legacy form with member and claim limits.
         */
        public GuildSummary(String name, String description, String color, boolean open, boolean invited,
                            int memberCount, int power, String relationship, List<String> onlinePlayers,
                            long createdAt, String emblemBaseColor, String emblemPattern,
                            String emblemPatternColor, int memberLimit, int claimCount, int claimLimit) {
            this(name, description, color, open, invited, memberCount, power, relationship, onlinePlayers,
                    createdAt, legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), memberLimit,
                    claimCount, claimLimit);
        }

        /**
         * Minimal form: createdAt, memberLimit, claimCount and claimLimit become 0, and the banner
         * is the default.
         */
        public GuildSummary(String name, String description, String color, boolean open, boolean invited,
                            int memberCount, int power, String relationship, List<String> onlinePlayers) {
            this(name, description, color, open, invited, memberCount, power, relationship, onlinePlayers,
                    0, BannerDesign.DEFAULT, 0, 0, 0);
        }

        /**
         * Legacy form without limits; memberLimit, claimCount and claimLimit become 0.
         */
        public GuildSummary(String name, String description, String color, boolean open, boolean invited,
                            int memberCount, int power, String relationship, List<String> onlinePlayers,
                            long createdAt, String emblemBaseColor, String emblemPattern,
                            String emblemPatternColor) {
            this(name, description, color, open, invited, memberCount, power, relationship, onlinePlayers,
                    createdAt, legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), 0, 0, 0);
        }

        /**
         * The three deprecated accessors give the same lossy read-backs as those on Guild.
         */
        @Deprecated
        public String emblemBaseColor() {
            return toLegacyColor(banner.baseColor());
        }

        @Deprecated
        public String emblemPattern() {
            return GuildUiIntegration.legacyPattern(banner);
        }

        @Deprecated
        public String emblemPatternColor() {
            return GuildUiIntegration.legacyPatternColor(banner);
        }
    }

    public record Member(
            String id,
            String name,
            String rank,
            long lastOnline,
            long joinedAt,
            int claimContribution,
            List<String> effectivePermissions) {
        /**
         * Short form: joinedAt and claimContribution become 0, with no effective permissions.
         */
        public Member(String id, String name, String rank, long lastOnline) {
            this(id, name, rank, lastOnline, 0, 0, List.of());
        }
    }

    public record RolePermissions(String role, List<String> permissions, boolean manageable) {
    }

    public record MemberPermissionOverride(String memberId, List<String> permissions, boolean manageable,
                                           List<String> grantedPermissions, List<String> deniedPermissions) {
        /**
         * Short form with empty granted and denied lists.
         */
        public MemberPermissionOverride(String memberId, List<String> permissions, boolean manageable) {
            this(memberId, permissions, manageable, List.of(), List.of());
        }
    }

    public record Relation(String guildName, String status, List<String> permissions) {
    }

    public record Claim(String id, int chunkX, int chunkZ, String server, String dimension, String guildName,
                        String accessLevel, String claimedBy) {
    }

    /**
     * Profile carried in State.viewedGuild, holding counts, name lists and optional member
     * details. Banner handling matches Guild.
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
            BannerDesign banner,
            int memberLimit,
            List<Member> memberDetails,
            String descriptionAuthor,
            long descriptionUpdatedAt,
            String motdAuthor,
            long motdUpdatedAt) {
        /**
         * A null banner becomes BannerDesign.DEFAULT, as in Guild.
         */
        public GuildProfile {
            banner = banner == null ? BannerDesign.DEFAULT : banner;
        }

        /**
         * Form with a BannerDesign but no details: memberDetails becomes an empty list, author
         * strings become empty and update times become 0.
         */
        public GuildProfile(String id, String name, String description, String motd, String color,
                            boolean open, int power, int maxPower, int memberCount, int claimCount,
                            int claimLimit, String relationship, List<String> owners, List<String> members,
                            List<String> allies, List<String> enemies, long createdAt,
                            BannerDesign banner, int memberLimit) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount, claimLimit,
                    relationship, owners, members, allies, enemies, createdAt, banner, memberLimit,
                    List.of(), "", 0, "", 0);
        }

        /**
         * Full legacy form; only the emblem strings are converted, and every other value passes
         * through.
         */
        public GuildProfile(String id, String name, String description, String motd, String color,
                            boolean open, int power, int maxPower, int memberCount, int claimCount,
                            int claimLimit, String relationship, List<String> owners, List<String> members,
                            List<String> allies, List<String> enemies, long createdAt,
                            String emblemBaseColor, String emblemPattern, String emblemPatternColor,
                            int memberLimit, List<Member> memberDetails, String descriptionAuthor,
                            long descriptionUpdatedAt, String motdAuthor, long motdUpdatedAt) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount, claimLimit,
                    relationship, owners, members, allies, enemies, createdAt,
                    legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), memberLimit, memberDetails,
                    descriptionAuthor, descriptionUpdatedAt, motdAuthor, motdUpdatedAt);
        }

        /**
         * Legacy form without details, defaulted the same way as the 19-argument form.
         */
        public GuildProfile(String id, String name, String description, String motd, String color,
                            boolean open, int power, int maxPower, int memberCount, int claimCount,
                            int claimLimit, String relationship, List<String> owners, List<String> members,
                            List<String> allies, List<String> enemies, long createdAt,
                            String emblemBaseColor, String emblemPattern, String emblemPatternColor,
                            int memberLimit) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount, claimLimit,
                    relationship, owners, members, allies, enemies, createdAt,
                    legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), memberLimit, List.of(), "", 0, "", 0);
        }

        /**
         * Minimal form: createdAt 0, default banner and memberLimit 0, routed through the
         * 19-argument form.
         */
        public GuildProfile(String id, String name, String description, String motd, String color,
                            boolean open, int power, int maxPower, int memberCount, int claimCount,
                            int claimLimit, String relationship, List<String> owners, List<String> members,
                            List<String> allies, List<String> enemies) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount,
                    claimLimit, relationship, owners, members, allies, enemies, 0, BannerDesign.DEFAULT, 0);
        }

        /**
         * Legacy form without memberLimit; it calls the 19-argument form with the converted banner
         * and 0.
         */
        public GuildProfile(String id, String name, String description, String motd, String color,
                            boolean open, int power, int maxPower, int memberCount, int claimCount,
                            int claimLimit, String relationship, List<String> owners, List<String> members,
                            List<String> allies, List<String> enemies, long createdAt,
                            String emblemBaseColor, String emblemPattern, String emblemPatternColor) {
            this(id, name, description, motd, color, open, power, maxPower, memberCount, claimCount, claimLimit,
                    relationship, owners, members, allies, enemies, createdAt,
                    legacyBanner(emblemBaseColor, emblemPattern, emblemPatternColor), 0);
        }

        /**
         * The three deprecated accessors give the same lossy read-backs as those on Guild.
         */
        @Deprecated
        public String emblemBaseColor() {
            return toLegacyColor(banner.baseColor());
        }

        @Deprecated
        public String emblemPattern() {
            return GuildUiIntegration.legacyPattern(banner);
        }

        @Deprecated
        public String emblemPatternColor() {
            return GuildUiIntegration.legacyPatternColor(banner);
        }
    }

    /**
     * Offer terms carried in State.bannerOffer. DEFAULT is disabled, with price 0 and empty
     * strings.
     */
    public record BannerOffer(boolean enabled, long price, String currency, String currencySymbol,
            String revision) {
        public static final BannerOffer DEFAULT = new BannerOffer(false, 0, "", "", "");

        /**
         * A negative price clamps to 0 and null strings become empty. The revision is trimmed, so
         * " r2 " and "r2" are stored the same.
         */
        public BannerOffer {
            price = Math.max(0, price);
            currency = currency == null ? "" : currency;
            currencySymbol = currencySymbol == null ? "" : currencySymbol;
            revision = revision == null ? "" : revision.trim();
        }

        /**
         * Revision defaults to an empty string.
         */
        public BannerOffer(boolean enabled, long price, String currency, String currencySymbol) {
            this(enabled, price, currency, currencySymbol, "");
        }
    }

    public record ClaimOffer(String id, String counter, int claims, long price, String currency, String currencySymbol) {
        /**
         * currencySymbol defaults to an empty string.
         */
        public ClaimOffer(String id, String counter, int claims, long price, String currency) {
            this(id, counter, claims, price, currency, "");
        }

        /**
         * Case-insensitive match on FREE. A null counter returns false rather than throwing,
         * because the literal is the receiver.
         */
        public boolean freeCounter() {
            return "FREE".equalsIgnoreCase(counter);
        }
    }

    public record CurrencyBalance(String currency, String amount) {
    }

    public record JournalEntry(long timestamp, String actor, String action, String details) {
    }

    public record JournalPage(boolean loading, String guildId, int page, int totalPages, int totalEntries,
                              List<JournalEntry> entries) {
        /**
         * Normalizes every page: a null guildId becomes empty, page is at least 0, totalPages at
         * least 1, totalEntries at least 0, and entries are copied into an unmodifiable list.
         * List.copyOf throws NullPointerException on a null element. page is not capped by
         * totalPages. Example: (false, null, -2, 0, -5, null) becomes (false, "", 0, 1, 0, []).
         */
        public JournalPage {
            guildId = guildId == null ? "" : guildId;
            page = Math.max(0, page);
            totalPages = Math.max(1, totalPages);
            totalEntries = Math.max(0, totalEntries);
            entries = entries == null ? List.of() : List.copyOf(entries);
        }
    }

    public record BannerDesign(String baseColor, List<BannerLayer> layers) {
        /**
         * All-white banner with no layers, used wherever a banner component is null.
         */
        public static final BannerDesign DEFAULT = new BannerDesign("white", List.of());

        /**
         * A null or blank base becomes white. Null layers are dropped while order is kept, so [a,
         * null, b] becomes an unmodifiable [a, b].
         */
        public BannerDesign {
            baseColor = baseColor == null || baseColor.isBlank() ? "white" : baseColor;
            layers = layers == null ? List.of() : layers.stream().filter(Objects::nonNull).toList();
        }

        /**
         * Public entry point to the private legacyBanner conversion.
         */
        public static BannerDesign fromLegacy(String baseColor, String pattern, String patternColor) {
            return legacyBanner(baseColor, pattern, patternColor);
        }
    }

    public record BannerLayer(String pattern, String color) {
        /**
         * A null pattern becomes empty, which legacyPattern reads back as plain. A null or blank
         * color becomes black; legacyBanner never hits that default because toVanillaDye already
         * turns a blank color into white.
         */
        public BannerLayer {
            pattern = pattern == null ? "" : pattern;
            color = color == null || color.isBlank() ? "black" : color;
        }
    }

    /**
     * Builds a banner from the three old emblem strings. The pattern is trimmed and lowercased,
     * and empty, plain or none means a bare base. Otherwise the pattern becomes one layer, and
     * both its color and the base go through toVanillaDye. Example: (dark_aqua, " Cross ", null)
     * gives a cyan base with layer minecraft:cross in white; (null, none, red) gives a white
     * banner with no layers.
     */
    private static BannerDesign legacyBanner(String base, String pattern, String patternColor) {
        String normalizedPattern = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
        if (normalizedPattern.isBlank() || "plain".equalsIgnoreCase(normalizedPattern)
                || "none".equalsIgnoreCase(normalizedPattern)) {
            return new BannerDesign(toVanillaDye(base), List.of());
        }
        // A name that already carries a namespace, such as a:b, is kept as is; only bare names get
        // minecraft: in front.
        if (normalizedPattern.indexOf(':') < 0) {
            normalizedPattern = "minecraft:" + normalizedPattern;
        }
        return new BannerDesign(toVanillaDye(base),
                List.of(new BannerLayer(normalizedPattern, toVanillaDye(patternColor))));
    }

    /**
     * Maps old chat-style color names to dye names after trimming and lowercasing. Names not
     * listed, such as red, blue or yellow, pass through, and null or blank becomes white. The
     * input is always read as an old name, so a value that is already the dye green becomes lime
     * here.
     */
    private static String toVanillaDye(String color) {
        String normalized = color == null ? "" : color.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "dark_red" -> "red";
            case "gold" -> "orange";
            case "dark_green" -> "green";
            case "dark_aqua" -> "cyan";
            case "dark_blue" -> "blue";
            case "dark_purple" -> "purple";
            case "aqua" -> "light_blue";
            case "green" -> "lime";
            case "light_purple" -> "magenta";
            case "gray" -> "light_gray";
            case "dark_gray" -> "gray";
            default -> normalized.isBlank() ? "white" : normalized;
        };
    }

    /**
     * Goes the other way for the deprecated accessors, but is not a true inverse of toVanillaDye.
     * Pink and magenta both give light_purple and brown gives dark_red. Old dark_red and
     * dark_blue, once turned into red and blue, come back as red and blue.
     */
    private static String toLegacyColor(String color) {
        String normalized = color == null ? "" : color.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "orange" -> "gold";
            case "green" -> "dark_green";
            case "cyan" -> "dark_aqua";
            case "purple" -> "dark_purple";
            case "light_blue" -> "aqua";
            case "lime" -> "green";
            case "magenta", "pink" -> "light_purple";
            case "gray" -> "dark_gray";
            case "light_gray" -> "gray";
            case "brown" -> "dark_red";
            default -> normalized.isBlank() ? "white" : normalized;
        };
    }

    /**
     * Last element of the layer list, or null when the banner is null or has no layers.
     */
    private static BannerLayer topLayer(BannerDesign banner) {
        return banner == null || banner.layers().isEmpty() ? null : banner.layers().get(banner.layers().size() - 1);
    }

    /**
     * Example: minecraft:cross gives cross, a layer with an empty pattern gives plain, and a name
     * with no colon is returned whole.
     */
    private static String legacyPattern(BannerDesign banner) {
        BannerLayer layer = topLayer(banner);
        if (layer == null || layer.pattern().isBlank()) {
            return "plain";
        }
        // Only the first colon splits, so a:b:c gives b:c.
        int separator = layer.pattern().indexOf(':');
        return separator < 0 ? layer.pattern() : layer.pattern().substring(separator + 1);
    }

    /**
     * With a layer, returns its color in old naming. Without layers, picks a contrast color from
     * the old form of the base: the dark names and blue give white, and everything else gives
     * black. Example: a purple base maps to dark_purple and so gives white, while the default
     * white base gives black.
     */
    private static String legacyPatternColor(BannerDesign banner) {
        BannerLayer layer = topLayer(banner);
        if (layer != null) {
            return toLegacyColor(layer.color());
        }
        // A null banner is treated as having a white base.
        String base = toLegacyColor(banner == null ? "white" : banner.baseColor());
        return switch (base) {
            case "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "dark_gray", "blue" -> "white";
            default -> "black";
        };
    }
}
