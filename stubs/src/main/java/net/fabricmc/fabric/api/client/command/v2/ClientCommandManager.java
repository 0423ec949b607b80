// Stand-in for Fabric API: net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_7157;

public final class ClientCommandManager {
	private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;
	/** The feedback and errors the client commands sent, in order (the stand-in's chat). */
	public static final List<class_2561> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

	private ClientCommandManager() {
	}

	/** literal(name) */
	public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	/** argument(name, type) */
	public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** getActiveDispatcher: null until the commands were registered (on joining a world). */
	public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
		return activeDispatcher;
	}

	/** The host's side on joining a world: a new dispatcher, filled by ClientCommandRegistrationCallback. */
	public static CommandDispatcher<FabricClientCommandSource> registerCommands(class_7157 registryAccess) {
		CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess);
		activeDispatcher = dispatcher;
		return dispatcher;
	}

	/** The host's side when the player types a command (without the slash): runs it as a client command. */
	public static int execute(String command) throws CommandSyntaxException {
		if (activeDispatcher == null) registerCommands(null);
		class_310 client = class_310.method_1551();
		return activeDispatcher.execute(command, new FabricClientCommandSource() {
			public void sendFeedback(class_2561 message) {
				FEEDBACK.add(message);
			}

			public void sendError(class_2561 message) {
				FEEDBACK.add(message);
			}

			public class_310 getClient() {
				return client;
			}
		});
	}
}
