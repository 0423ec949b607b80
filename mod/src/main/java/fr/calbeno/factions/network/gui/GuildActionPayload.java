/*
 * Client-to-server packet carrying one guild command string, with an ID built from "factions" and
 * "guild_gui_action".
 */
package fr.calbeno.factions.network.gui;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildActionPayload(String command) implements class_8710 {
	public static final class_8710.class_9154<GuildActionPayload> ID =
			new class_8710.class_9154(class_2960.method_60655("factions", "guild_gui_action"));
	/**
	 * The same 512 bound is passed to both the write and the read call, so sender and receiver
	 * share one limit.
	 */
	public static final class_9139<class_9129, GuildActionPayload> CODEC = class_9139.method_56438((payload, buffer) -> buffer.method_10788(payload.command, 512), buffer -> new GuildActionPayload(buffer.method_10800(512)));

	public GuildActionPayload {
		// Decoding also builds through this constructor, so a received command is trimmed too, and
		// null becomes an empty string.
		command = command == null ? "" : command.trim();
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
