/*
 * Stores an elevator's access rules: a single owner, an access mode defaulting to EVERYONE, and a
 * map of allowed player ids to display names that keeps insertion order. The owner is set only on
 * the first initializeOwner call, and neither toggleAllowed nor addAllowed ever puts the owner
 * into the allowed map. Mutators call method_5431 after they change state. The write and read
 * methods store all of this as NBT strings, and a null or blank name falls back to the UUID
 * string.
 */
package fr.ralrovio.mod.common.block.entity;

import fr.ralrovio.mod.common.RalrovioBlockEntities;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

public class ElevatorBlockEntity extends class_2586 {

	private UUID ownerUuid;
	private String ownerName = "";
	private ElevatorAccessMode mode = ElevatorAccessMode.EVERYONE;
	private final Map<UUID, String> allowedPlayers = new LinkedHashMap<>();

	public ElevatorBlockEntity(class_2338 pos, class_2680 state) {
		super(RalrovioBlockEntities.ELEVATOR, pos, state);
	}

	public void initializeOwner(class_1657 player) {
		// The owner is set once; later calls, from any player, do nothing.
		if (player == null || ownerUuid != null)
			return;

		ownerUuid = player.method_5667();
		ownerName = player.method_5477().getString();
		method_5431();
	}

	public boolean hasOwner() {
		return ownerUuid != null;
	}

	public boolean isOwner(class_1657 player) {
		return player != null && ownerUuid != null && ownerUuid.equals(player.method_5667());
	}

	public boolean isAllowedListed(class_1657 player) {
		return player != null && allowedPlayers.containsKey(player.method_5667());
	}

	public void setMode(ElevatorAccessMode mode) {
		// Null falls back to EVERYONE, so mode stays non-null for the mode.name() call when
		// writing.
		this.mode = mode == null ? ElevatorAccessMode.EVERYONE : mode;
		method_5431();
	}

	public void toggleAllowed(class_1657 player) {
		// The owner can never be toggled onto the list. A player already listed is removed; anyone
		// else is added under their current name.
		if (player == null || isOwner(player))
			return;

		if (allowedPlayers.remove(player.method_5667()) == null) {
			allowedPlayers.put(player.method_5667(), player.method_5477().getString());
		}
		method_5431();
	}

	public void addAllowed(UUID playerId, String playerName) {
		if (playerId == null || playerId.equals(ownerUuid))
			return;

		// A null or blank name is stored as the UUID string.
		String safeName = playerName == null || playerName.isBlank() ? playerId.toString() : playerName;
		allowedPlayers.put(playerId, safeName);
		method_5431();
	}

	public void removeAllowed(UUID playerId) {
		if (playerId == null)
			return;

		if (allowedPlayers.remove(playerId) != null) {
			method_5431();
		}
	}

	public UUID getOwnerUuid() {
		return ownerUuid;
	}

	public String getOwnerName() {
		if (ownerName == null || ownerName.isBlank()) {
			return ownerUuid == null ? "Unknown" : ownerUuid.toString();
		}
		return ownerName;
	}

	public ElevatorAccessMode getMode() {
		return mode;
	}

	public Map<UUID, String> getAllowedPlayers() {
		// Returns the live map itself, not a copy.
		return allowedPlayers;
	}

	@Override
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registryLookup) {
		super.method_11007(nbt, registryLookup);
		if (ownerUuid != null) {
			nbt.method_10582("OwnerUuid", ownerUuid.toString());
		}
		// Written even with no owner, in which case getOwnerName gives "Unknown" and that text is
		// read back as the name.
		nbt.method_10582("OwnerName", getOwnerName());
		nbt.method_10582("AccessMode", mode.name());

		class_2499 allowedList = new class_2499();
		for (Map.Entry<UUID, String> entry : allowedPlayers.entrySet()) {
			class_2487 allowed = new class_2487();
			allowed.method_10582("Uuid", entry.getKey().toString());
			allowed.method_10582("Name", entry.getValue() == null ? entry.getKey().toString() : entry.getValue());
			allowedList.add(allowed);
		}
		nbt.method_10566("AllowedPlayers", allowedList);
	}

	@Override
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registryLookup) {
		super.method_11014(nbt, registryLookup);
		// Blank or malformed text reads as null, which leaves the elevator without an owner.
		ownerUuid = parseUuid(nbt.method_10558("OwnerUuid"));
		ownerName = nbt.method_10558("OwnerName");
		mode = ElevatorAccessMode.fromString(nbt.method_10558("AccessMode"));
		// Cleared first so that entries held before the load do not survive it.
		allowedPlayers.clear();

		// 10 is the NBT compound tag type
		class_2499 allowedList = nbt.method_10554("AllowedPlayers", 10);
		for (int i = 0; i < allowedList.size(); i++) {
			class_2487 allowed = allowedList.method_10602(i);
			UUID playerId = parseUuid(allowed.method_10558("Uuid"));
			// Entries whose UUID cannot be parsed are dropped rather than stored.
			if (playerId != null) {
				String name = allowed.method_10558("Name");
				allowedPlayers.put(playerId, name == null || name.isBlank() ? playerId.toString() : name);
			}
		}
	}

	/**
	 * Returns null instead of throwing for blank or malformed text.
	 */
	private UUID parseUuid(String value) {
		if (value == null || value.isBlank())
			return null;

		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}
}
