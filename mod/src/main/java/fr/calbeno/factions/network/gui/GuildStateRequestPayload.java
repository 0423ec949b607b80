/*
 * Client-to-server request with no fields: the encoder writes nothing and the decoder builds a new
 * empty instance, so the packet is told apart only by its ID, built from "factions" and
 * "guild_gui_state_request".
 */
package fr.calbeno.factions.network.gui;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuildStateRequestPayload() implements class_8710 {
	public static final class_8710.class_9154<GuildStateRequestPayload> ID =
			new class_8710.class_9154(class_2960.method_60655("factions", "guild_gui_state_request"));
	public static final class_9139<class_9129, GuildStateRequestPayload> CODEC = class_9139.method_56438((payload, buffer) -> {
	}, buffer -> new GuildStateRequestPayload());

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
