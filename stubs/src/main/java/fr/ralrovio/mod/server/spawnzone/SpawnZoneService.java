// Stands in for the game's server: fr.ralrovio.mod.server.spawnzone.SpawnZoneService (not rebuilt).
package fr.ralrovio.mod.server.spawnzone;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

/** The spawn zone wand's selection: two corners per player, and whether the editor is open. */
public class SpawnZoneService {
	private final Map<UUID, class_2338> firstPositions = new HashMap<>();
	private final Map<UUID, class_2338> secondPositions = new HashMap<>();
	private final Set<UUID> editing = new HashSet<>();

	public void selectFirstPosition(class_3222 player, class_2338 pos) {
		firstPositions.put(player.method_5667(), pos.method_10062());
	}

	public void selectSecondPosition(class_3222 player, class_2338 pos) {
		secondPositions.put(player.method_5667(), pos.method_10062());
	}

	public void openEditor(class_3222 player) {
		editing.add(player.method_5667());
	}

	public class_2338 getFirstPosition(class_3222 player) {
		return firstPositions.get(player.method_5667());
	}

	public class_2338 getSecondPosition(class_3222 player) {
		return secondPositions.get(player.method_5667());
	}

	public boolean isEditing(class_3222 player) {
		return editing.contains(player.method_5667());
	}
}
