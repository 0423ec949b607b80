/*
 * Wraps a single command string; the codec writes it with method_10814 and the decoder reads it
 * with method_19772 into a new instance.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public class CommandServerPayload implements class_8710 {

	public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("command_executor");
	public static final class_8710.class_9154<CommandServerPayload> ID = new class_8710.class_9154<>(PACKET_ID);
	public static final class_9139<class_9129, CommandServerPayload> CODEC = class_9139.method_56438((value, buf) -> {
		buf.method_10814(value.command);
	}, buf -> new CommandServerPayload(buf.method_19772()));

	/**
	 * This is the only argument of the Lombok all-arguments constructor, and the no-arguments
	 * constructor leaves it null.
	 */
	private String command;

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}
}
