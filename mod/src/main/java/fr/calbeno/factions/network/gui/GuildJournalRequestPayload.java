/*
 * Client-to-server request for one journal page, identified only by its index; it carries no guild
 * id.
 */
package fr.calbeno.factions.network.gui;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildJournalRequestPayload(int page) implements class_8710 {
	private static final int MAX_PAGE = 10_000;
	public static final class_8710.class_9154<GuildJournalRequestPayload> ID =
			new class_8710.class_9154(class_2960.method_60655("factions", "guild_gui_journal_request"));
	public static final class_9139<class_9129, GuildJournalRequestPayload> CODEC = class_9139.method_56438((payload, buffer) -> buffer.method_10804(payload.page), buffer -> new GuildJournalRequestPayload(buffer.method_10816()));

	public GuildJournalRequestPayload {
		// Clamps the index to 0..10,000. Decoding runs through this constructor too, so a received
		// -5 becomes 0 and 20,000 becomes 10,000.
		page = Math.max(0, Math.min(MAX_PAGE, page));
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
