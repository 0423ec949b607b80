/*
 * Server-to-client packet carrying one journal string, with an ID built from "factions" and
 * "guild_gui_journal".
 */
package fr.calbeno.factions.network.gui;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildJournalPayload(String json) implements class_8710 {
	/**
	 * This 65,536 bound is given to both the write and the read call, so both ends enforce the
	 * same limit.
	 */
	private static final int MAX_PAGE_SIZE = 65_536;
	public static final class_8710.class_9154<GuildJournalPayload> ID =
			new class_8710.class_9154(class_2960.method_60655("factions", "guild_gui_journal"));
	public static final class_9139<class_9129, GuildJournalPayload> CODEC = class_9139.method_56438((payload, buffer) -> buffer.method_10788(payload.json, MAX_PAGE_SIZE), buffer -> new GuildJournalPayload(buffer.method_10800(MAX_PAGE_SIZE)));

	public GuildJournalPayload {
		// Decoded values also pass through here, so null on either side becomes "{}".
		json = json == null ? "{}" : json;
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
