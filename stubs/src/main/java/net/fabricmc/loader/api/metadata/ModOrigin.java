// Stand-in for Fabric Loader: net.fabricmc.loader.api.metadata.ModOrigin.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

/** Where a mod was loaded from: files on disk (PATH), or a jar nested in another mod (NESTED). */
public class ModOrigin {
	public enum Kind {
		PATH, NESTED, UNKNOWN
	}

	private final Kind kind;
	private final List<Path> paths;
	private final String parentModId;
	private final String parentSubLocation;

	private ModOrigin(Kind kind, List<Path> paths, String parentModId, String parentSubLocation) {
		this.kind = kind;
		this.paths = paths;
		this.parentModId = parentModId;
		this.parentSubLocation = parentSubLocation;
	}

	public static ModOrigin path(List<Path> paths) { return new ModOrigin(Kind.PATH, List.copyOf(paths), null, null); }
	public static ModOrigin nested(String parentModId, String parentSubLocation) { return new ModOrigin(Kind.NESTED, null, parentModId, parentSubLocation); }

	public Kind getKind() { return kind; }
	/** PATH only. */
	public List<Path> getPaths() {
		if (kind != Kind.PATH) throw new UnsupportedOperationException("kind " + kind);
		return paths;
	}
	/** NESTED only. */
	public String getParentModId() {
		if (kind != Kind.NESTED) throw new UnsupportedOperationException("kind " + kind);
		return parentModId;
	}
	/** NESTED only. */
	public String getParentSubLocation() {
		if (kind != Kind.NESTED) throw new UnsupportedOperationException("kind " + kind);
		return parentSubLocation;
	}
}
