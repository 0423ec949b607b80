// Stand-in for Fabric Loader: net.fabricmc.loader.api.metadata.ModMetadata (a mod's fabric.mod.json).
package net.fabricmc.loader.api.metadata;

import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.api.Version;

public class ModMetadata {
	private final String type;
	private final String id;
	private final Version version;
	private final String name;
	private final String description;
	private final ContactInformation contact;
	private final Collection<ModDependency> dependencies;

	public ModMetadata(String type, String id, String version, String name, String description, ContactInformation contact,
			Collection<ModDependency> dependencies) {
		this.type = type;
		this.id = id;
		this.version = new Version(version);
		this.name = name;
		this.description = description;
		this.contact = contact;
		this.dependencies = List.copyOf(dependencies);
	}

	/** "fabric" for a mod, "builtin" for the game, Java and the loader. */
	public String getType() { return type; }
	public String getId() { return id; }
	public Version getVersion() { return version; }
	/** The name, or the id when the mod gives none. */
	public String getName() { return name == null || name.isEmpty() ? id : name; }
	public String getDescription() { return description == null ? "" : description; }
	public ContactInformation getContact() { return contact; }
	public Collection<ModDependency> getDependencies() { return dependencies; }
}
