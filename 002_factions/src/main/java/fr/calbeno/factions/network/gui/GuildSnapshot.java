/*
 * Carries the whole guild GUI state as one record, with nested records for guilds, members,
 * relations, claims, offers, balances, permissions and journal entries. No compact constructors
 * are declared, so no component is checked or defaulted and each list is kept as the reference
 * passed in. Several nested types serve more than one component: GuildSummary backs both guilds
 * and guildDirectory, ClaimSummary both nearbyClaims and ownedClaims, and Member both members and
 * GuildProfile.memberDetails.
 */
package fr.calbeno.factions.network.gui;

import java.util.List;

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
		List<JournalEntry> journal) {

	/**
	 * The home position is spread over homeServer, homeLevel and three double coordinates next to
	 * the homeSet flag, and nothing here makes the coordinates depend on that flag.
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
			int memberLimit,
			double homeX,
			double homeY,
			double homeZ,
			String descriptionAuthor,
			long descriptionUpdatedAt,
			String motdAuthor,
			long motdUpdatedAt) {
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
			int memberLimit,
			int claimCount,
			int claimLimit) {
	}

	public record Member(
			String id,
			String name,
			String rank,
			long lastOnline,
			long joinedAt,
			int claimContribution,
			List<String> effectivePermissions) {
	}

	public record Relation(
			String guildName,
			String status,
			List<String> permissions) {
	}

	public record ClaimSummary(
			String id,
			int chunkX,
			int chunkZ,
			String server,
			String dimension,
			String guildName,
			String accessLevel,
			String claimedBy) {
	}

	/**
	 * Repeats most GuildDetails fields and adds counts, a relationship string, name lists for
	 * owners, members, allies and enemies, and full Member entries in memberDetails.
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
			long motdUpdatedAt) {
	}

	/**
	 * The price is a long, paired with both the currency and its currencySymbol.
	 */
	public record ClaimOffer(
			String id,
			String counter,
			int claims,
			long price,
			String currency,
			String currencySymbol) {
	}

	/**
	 * The amount is held as a String, not as a numeric type.
	 */
	public record CurrencyBalance(
			String currency,
			String amountString) {
	}

	/**
	 * GuildJournalPage uses this same type for its entries.
	 */
	public record JournalEntry(
			long timestamp,
			String actor,
			String action,
			String details) {
	}

	public record RolePermissions(
			String role,
			List<String> permissions,
			boolean manageable) {
	}

	/**
	 * Holds one permissions list plus separate granted and denied lists for the member named by
	 * memberId.
	 */
	public record MemberPermissionOverride(
			String memberId,
			List<String> permissions,
			boolean manageable,
			List<String> grantedPermissions,
			List<String> deniedPermissions) {
	}
}
