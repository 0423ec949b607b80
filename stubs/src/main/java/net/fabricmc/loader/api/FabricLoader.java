// Stand-in for Fabric Loader: net.fabricmc.loader.api.FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The loader: the mods loaded and the game's folders (the run folder, as the real loader takes it). */
public class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private final List<ModContainer> mods = new ArrayList<>();
	private Path gameDir = Path.of("").toAbsolutePath();

	public static FabricLoader getInstance() { return INSTANCE; }

	/** The mods loaded; a host adds the ones it loads. */
	public Collection<ModContainer> getAllMods() { return mods; }

	public boolean isModLoaded(String id) {
		return mods.stream().anyMatch(mod -> mod.getMetadata().getId().equals(id));
	}

	public Path getGameDir() { return gameDir; }
	public void setGameDir(Path gameDir) { this.gameDir = gameDir; }
	public Path getConfigDir() { return gameDir.resolve("config"); }
	/** getModContainer(id) */
	public java.util.Optional<ModContainer> getModContainer(String id) {
		return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
	}
}
