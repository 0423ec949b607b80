// Stand-in for Fabric Loader: net.fabricmc.loader.api.ModContainer.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

/** A loaded mod: its metadata, where it came from and the roots its files are read from. */
public class ModContainer {
	private final ModMetadata metadata;
	private final ModOrigin origin;
	private final List<Path> rootPaths;

	public ModContainer(ModMetadata metadata, ModOrigin origin, List<Path> rootPaths) {
		this.metadata = metadata;
		this.origin = origin;
		this.rootPaths = List.copyOf(rootPaths);
	}

	public ModMetadata getMetadata() { return metadata; }
	public ModOrigin getOrigin() { return origin; }
	public List<Path> getRootPaths() { return rootPaths; }
}
