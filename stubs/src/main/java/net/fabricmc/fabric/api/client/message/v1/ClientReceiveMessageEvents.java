// Stand-in for Fabric API: net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2561;

/**
 * Fabric API's class also has the chat-message events (ALLOW_CHAT, MODIFY_CHAT, CHAT,
 * CHAT_CANCELED); this stub keeps only the game-message ones.
 */
public final class ClientReceiveMessageEvents {
	/** ALLOW_GAME: any listener answering false cancels the game message. */
	public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class, listeners -> (message, overlay) -> {
		for (AllowGame l : listeners) if (!l.allowReceiveGameMessage(message, overlay)) return false;
		return true;
	});
	/** MODIFY_GAME */
	public static final Event<ModifyGame> MODIFY_GAME = EventFactory.createArrayBacked(ModifyGame.class, listeners -> (message, overlay) -> {
		for (ModifyGame l : listeners) message = l.modifyReceivedGameMessage(message, overlay);
		return message;
	});
	/** GAME */
	public static final Event<Game> GAME = EventFactory.createArrayBacked(Game.class, listeners -> (message, overlay) -> {
		for (Game l : listeners) l.onReceiveGameMessage(message, overlay);
	});
	/** GAME_CANCELED */
	public static final Event<GameCanceled> GAME_CANCELED = EventFactory.createArrayBacked(GameCanceled.class, listeners -> (message, overlay) -> {
		for (GameCanceled l : listeners) l.onReceiveGameMessageCanceled(message, overlay);
	});

	private ClientReceiveMessageEvents() {
	}

	/** The host's side: a game message arriving (ALLOW_GAME, then MODIFY_GAME and GAME, or GAME_CANCELED). Answers the message shown, or null. */
	public static class_2561 receiveGameMessage(class_2561 message, boolean overlay) {
		// receiveGameMessage exists only in this stub; in Fabric API these events are fired from
		// within the game's own message handling.
		if (!ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) {
			GAME_CANCELED.invoker().onReceiveGameMessageCanceled(message, overlay);
			return null;
		}
		class_2561 shown = MODIFY_GAME.invoker().modifyReceivedGameMessage(message, overlay);
		GAME.invoker().onReceiveGameMessage(shown, overlay);
		return shown;
	}

	@FunctionalInterface
	public interface AllowGame {
		boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
	}

	@FunctionalInterface
	public interface ModifyGame {
		class_2561 modifyReceivedGameMessage(class_2561 message, boolean overlay);
	}

	@FunctionalInterface
	public interface Game {
		void onReceiveGameMessage(class_2561 message, boolean overlay);
	}

	@FunctionalInterface
	public interface GameCanceled {
		void onReceiveGameMessageCanceled(class_2561 message, boolean overlay);
	}
}
