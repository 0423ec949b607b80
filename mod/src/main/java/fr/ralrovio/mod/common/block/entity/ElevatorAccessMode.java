package fr.ralrovio.mod.common.block.entity;

import java.util.Locale;

/**
 * Who may ride an elevator. The constant name is what is stored in NBT and sent to the client.
 */
public enum ElevatorAccessMode {
	EVERYONE,
	OWNER_ONLY,
	FACTION,
	FACTION_ALLY,
	ALLOW_LIST;

	/**
	 * Matching ignores case and surrounding whitespace. A null, empty or unknown name gives
	 * EVERYONE, the mode a new elevator starts with.
	 */
	public static ElevatorAccessMode fromString(String name) {
		if (name == null)
			return EVERYONE;

		String normalized = name.trim().toUpperCase(Locale.ROOT);
		for (ElevatorAccessMode mode : values()) {
			if (mode.name().equals(normalized))
				return mode;
		}
		return EVERYONE;
	}
}
