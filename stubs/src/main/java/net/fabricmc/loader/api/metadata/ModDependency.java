// Stand-in for Fabric Loader: net.fabricmc.loader.api.metadata.ModDependency.
package net.fabricmc.loader.api.metadata;

/**
 * Unlike Fabric Loader's, this keeps no version requirement.
 */
public class ModDependency {
	public enum Kind {
		DEPENDS, RECOMMENDS, SUGGESTS, CONFLICTS, BREAKS
	}

	private final Kind kind;
	private final String modId;

	public ModDependency(Kind kind, String modId) {
		this.kind = kind;
		this.modId = modId;
	}

	public Kind getKind() { return kind; }
	public String getModId() { return modId; }
}
