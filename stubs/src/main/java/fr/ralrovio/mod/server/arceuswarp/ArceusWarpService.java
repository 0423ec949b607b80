// Stands in for the game's server: fr.ralrovio.mod.server.arceuswarp.ArceusWarpService (not rebuilt).
package fr.ralrovio.mod.server.arceuswarp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/** The Azure Flute warp: a player starts playing the flute and may stop before it ends. */
public class ArceusWarpService {
	private final Set<UUID> playing = new HashSet<>();

	/** Starts playing; false when the player is already playing. */
	public boolean useAzureFlute(class_3222 player, class_1268 hand, class_1799 stack) {
		return playing.add(player.method_5667());
	}

	public void cancelAzureFlute(class_3222 player) {
		playing.remove(player.method_5667());
	}

	public boolean isPlaying(class_3222 player) {
		return playing.contains(player.method_5667());
	}
}
