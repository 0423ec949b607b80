// Stands in for the game's server: fr.ralrovio.mod.server.trainer.TrainerService (not rebuilt).
package fr.ralrovio.mod.server.trainer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/**
 * Trainer progress as the items ask for it. The stand-in keeps per player a level, the menu last
 * opened and how many daily and weekly quest resets are left; a new player is level 1 with none.
 */
public class TrainerService {
	/** success and the daily resets left after this use. */
	public record DailyTaskResetResult(boolean success, int remainingUses) {
	}

	/** success, whether the feature is locked below requiredLevel, and the weekly resets left. */
	public record WeeklyTaskResetResult(boolean success, boolean locked, int requiredLevel, int remainingUses) {
	}

	/** success, and a message to show when it failed. */
	public record OperationResult(boolean success, String message) {
	}

	/** The trainer level from which weekly quest scrolls can be used. */
	public static final int WEEKLY_SCROLL_LEVEL = 1;

	private final Map<UUID, Integer> levels = new HashMap<>();
	private final Map<UUID, Integer> dailyResetsLeft = new HashMap<>();
	private final Map<UUID, Integer> weeklyResetsLeft = new HashMap<>();
	private final Map<UUID, String> openMenus = new HashMap<>();

	public int getTrainerLevel(class_3222 player) {
		return levels.getOrDefault(player.method_5667(), 1);
	}

	public void setTrainerLevel(class_3222 player, int level) {
		levels.put(player.method_5667(), level);
	}

	public void setResetsLeft(class_3222 player, int daily, int weekly) {
		dailyResetsLeft.put(player.method_5667(), daily);
		weeklyResetsLeft.put(player.method_5667(), weekly);
	}

	/** The menu last opened for the player ("hub:quests", "biome_compass", "poketracker"), or null. */
	public String getOpenMenu(class_3222 player) {
		return openMenus.get(player.method_5667());
	}

	public void openHub(class_3222 player, String page) {
		openMenus.put(player.method_5667(), "hub:" + page);
	}

	public void openBiomeCompassMenu(class_3222 player) {
		openMenus.put(player.method_5667(), "biome_compass");
	}

	public void openPoketrackerMenu(class_3222 player) {
		openMenus.put(player.method_5667(), "poketracker");
	}

	public DailyTaskResetResult useDailyQuestScroll(class_3222 player) {
		int left = dailyResetsLeft.getOrDefault(player.method_5667(), 0);
		if (left <= 0) return new DailyTaskResetResult(false, 0);
		dailyResetsLeft.put(player.method_5667(), left - 1);
		return new DailyTaskResetResult(true, left - 1);
	}

	public WeeklyTaskResetResult useWeeklyQuestScroll(class_3222 player) {
		if (getTrainerLevel(player) < WEEKLY_SCROLL_LEVEL) return new WeeklyTaskResetResult(false, true, WEEKLY_SCROLL_LEVEL, 0);
		int left = weeklyResetsLeft.getOrDefault(player.method_5667(), 0);
		if (left <= 0) return new WeeklyTaskResetResult(false, false, WEEKLY_SCROLL_LEVEL, 0);
		weeklyResetsLeft.put(player.method_5667(), left - 1);
		return new WeeklyTaskResetResult(true, false, WEEKLY_SCROLL_LEVEL, left - 1);
	}

	/** The stand-in keeps no talents, so there is nothing to reset. */
	public OperationResult resetTalents(class_3222 player) {
		return new OperationResult(false, "No talents to reset.");
	}
}
