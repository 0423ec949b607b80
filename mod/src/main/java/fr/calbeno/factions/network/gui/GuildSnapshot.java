/*
 * Plain data shape for the guild interface. One record holds the player's own guild, other guilds,
 * members, relations, claims, permissions, purchase offers and journal, with a nested record for
 * each part. The records only carry fields and add no behaviour, so any null or range handling is
 * left to the code that builds or reads them.
 */
package fr.calbeno.factions.network.gui;

import java.util.List;

/**
 * guild describes the player's own guild, while viewedGuild is a separate, fuller profile.
 * currentChunkX and currentChunkZ sit alongside the claim counts, limits and the three
 * additionalClaims capacity fields.
 */
public record GuildSnapshot(
    String playerName,
    String rank,
    String chatMode,
    String soundMode,
    GuildDetails guild,
    List<GuildSummary> guilds,
    List<Member> members,
    List<String> invites,
    List<Relation> relations,
    List<String> guestPermissions,
    List<String> allyPermissions,
    List<ClaimSummary> nearbyClaims,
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
    List<ClaimSummary> ownedClaims,
    List<JournalEntry> journal,
    BannerOffer bannerOffer
) {
    /**
     * The amount is kept as a string rather than as a number.
     */
    public record CurrencyBalance(String currency, String amountString) {}

    /**
     * The home position is split into server, level and x/y/z alongside homeSet, and both the
     * emblem fields and banner describe the guild's banner look.
     */
    public record GuildDetails(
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
        BannerDesign banner,
        int memberLimit,
        double homeX,
        double homeY,
        double homeZ,
        String descriptionAuthor,
        long descriptionUpdatedAt,
        String motdAuthor,
        long motdUpdatedAt
    ) {
    }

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
        BannerDesign banner,
        int memberLimit,
        int claimCount,
        int claimLimit
    ) {
    }

    public record Member(String id, String name, String rank, long lastOnline, long joinedAt, int claimContribution, List<String> effectivePermissions) {
    }

    /**
     * A base color plus a list of pattern layers, each layer pairing a pattern with its color.
     */
    public record BannerDesign(String baseColor, List<BannerLayer> layers) {
    }

    public record BannerLayer(String pattern, String color) {
    }

    public record Relation(String guildName, String status, List<String> permissions) {
    }

    /**
     * A claim is located by chunk coordinates together with its server and dimension.
     */
    public record ClaimSummary(String id, int chunkX, int chunkZ, String server, String dimension, String guildName, String accessLevel, String claimedBy) {
    }

    /**
     * Besides the name lists for owners, members, allies and enemies, memberDetails holds full
     * Member entries.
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
        BannerDesign banner,
        int memberLimit,
        List<Member> memberDetails,
        String descriptionAuthor,
        long descriptionUpdatedAt,
        String motdAuthor,
        long motdUpdatedAt
    ) {
    }

    /**
     * The price is a whole number in the given currency, with a symbol for display.
     */
    public record ClaimOffer(String id, String counter, int claims, long price, String currency, String currencySymbol) {
    }

    public record RolePermissions(String role, List<String> permissions, boolean manageable) {
    }

    /**
     * Holds an effective permissions list plus separate granted and denied lists, along with a
     * manageable flag.
     */
    public record MemberPermissionOverride(String memberId, List<String> permissions, boolean manageable, List<String> grantedPermissions, List<String> deniedPermissions) {
    }

    /**
     * Each entry stores a timestamp, the actor, the action name and free-text details.
     */
    public record JournalEntry(long timestamp, String actor, String action, String details) {
    }

    /**
     * A banner purchase offer with an enabled flag, a price, a currency and a string revision.
     */
    public record BannerOffer(boolean enabled, long price, String currency, String currencySymbol, String revision) {
    }
}
