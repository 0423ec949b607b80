// Stands in for the game's server: fr.ralrovio.mod.server.RalrovioServer (not rebuilt; no server runs here).
package fr.ralrovio.mod.server;

import fr.ralrovio.mod.server.arceuswarp.ArceusWarpService;
import fr.ralrovio.mod.server.halloweencandy.HalloweenCandyService;
import fr.ralrovio.mod.server.playershop.PlayerShopService;
import fr.ralrovio.mod.server.spawnzone.SpawnZoneService;
import fr.ralrovio.mod.server.trainer.TrainerService;

/** The running server and its services; getInstance() answers null while no server runs. */
public class RalrovioServer {
	private static RalrovioServer instance;

	private final TrainerService trainerService = new TrainerService();
	private final ArceusWarpService arceusWarpService = new ArceusWarpService();
	private final PlayerShopService playerShopService = new PlayerShopService();
	private final SpawnZoneService spawnZoneService = new SpawnZoneService();
	private final HalloweenCandyService halloweenCandyService = new HalloweenCandyService();

	/** The running server, or null when none runs (the stand-in host starts none). */
	public static RalrovioServer getInstance() {
		return instance;
	}

	/** Starts a server: getInstance() answers it until stop(). */
	public static RalrovioServer start() {
		instance = new RalrovioServer();
		return instance;
	}

	public static void stop() {
		instance = null;
	}

	public TrainerService getTrainerService() {
		return trainerService;
	}

	public ArceusWarpService getArceusWarpService() {
		return arceusWarpService;
	}

	public PlayerShopService getPlayerShopService() {
		return playerShopService;
	}

	public SpawnZoneService getSpawnZoneService() {
		return spawnZoneService;
	}

	public HalloweenCandyService getHalloweenCandyService() {
		return halloweenCandyService;
	}
}
