/*
 * Holds one page of journal entries and forces every field into a usable range, e.g. page -2
 * becomes 0 and totalPages 0 becomes 1, so an empty journal still reports one page. Entries are
 * copied into an immutable list.
 */
package fr.calbeno.factions.network.gui;

import java.util.List;

public record GuildJournalPage(
		String guildId,
		int page,
		int pageSize,
		int totalEntries,
		int totalPages,
		List<GuildSnapshot.JournalEntry> entries) {
	public GuildJournalPage {
		guildId = guildId == null ? "" : guildId;
		page = Math.max(0, page);
		pageSize = Math.max(1, pageSize);
		totalEntries = Math.max(0, totalEntries);
		totalPages = Math.max(1, totalPages);
		entries = entries == null ? List.of() : List.copyOf(entries);
	}
}
