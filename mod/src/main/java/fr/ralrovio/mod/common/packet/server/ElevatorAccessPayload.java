/*
 * Describes access to an elevator at one block position: the owner name, an access mode string,
 * player entries with allowed and online flags, and name suggestions. The compact constructor
 * replaces missing values with defaults. The encoder writes fields in a fixed order, and the
 * decoder rebuilds the record by reading them back in exactly that order.
 */
package fr.ralrovio.mod.common.packet.server;

import fr.ralrovio.mod.common.RalrovioCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ElevatorAccessPayload(
	class_2338 pos,
	String ownerName,
	String mode,
	List<ElevatorAccessPayload.PlayerEntry> players,
	List<String> suggestions
) implements class_8710 {
	public static final class_2960 PACKET_ID = RalrovioCommon.getIdentifier("elevator_access");
	public static final class_8710.class_9154<ElevatorAccessPayload> ID = new class_8710.class_9154<>(PACKET_ID);
	public static final class_9139<class_9129, ElevatorAccessPayload> CODEC = class_9139.method_56438((value, buf) -> {
		// The position goes out as the long from method_10063; the decoder reads a plain long and
		// rebuilds it with method_10092.
		buf.method_52974(value.pos.method_10063());
		buf.method_10814(value.ownerName);
		buf.method_10814(value.mode);
		// Each entry is written as uuid, name, allowed, online. The decoder passes its reads
		// straight into the PlayerEntry constructor, and Java evaluates those arguments left to
		// right, so this order must not change.
		buf.method_10804(value.players.size());
		for (PlayerEntry entry : value.players) {
			buf.method_10797(entry.uuid);
			buf.method_10814(entry.name);
			buf.method_52964(entry.allowed);
			buf.method_52964(entry.online);
		}
		buf.method_10804(value.suggestions.size());
		for (String suggestion : value.suggestions) {
			buf.method_10814(suggestion);
		}
	}, buf -> {
		class_2338 pos = class_2338.method_10092(buf.readLong());
		String ownerName = buf.method_19772();
		String mode = buf.method_19772();
		int playerCount = buf.method_10816();
		List<PlayerEntry> players = new ArrayList<>(playerCount);
		for (int i = 0; i < playerCount; i++) {
			players.add(new PlayerEntry(buf.method_10790(), buf.method_19772(), buf.readBoolean(), buf.readBoolean()));
		}
		int suggestionCount = buf.method_10816();
		List<String> suggestions = new ArrayList<>(suggestionCount);
		for (int i = 0; i < suggestionCount; i++) {
			suggestions.add(buf.method_19772());
		}
		return new ElevatorAccessPayload(pos, ownerName, mode, players, suggestions);
	});

	/**
	 * A null or blank owner name becomes "Unknown", a null or blank mode becomes "EVERYONE", and
	 * null lists become empty. List.copyOf returns unmodifiable lists and throws on a null
	 * element, so neither list may hold nulls.
	 */
	public ElevatorAccessPayload {
		pos = pos == null ? class_2338.field_10980 : pos.method_10062();
		ownerName = ownerName == null || ownerName.isBlank() ? "Unknown" : ownerName;
		mode = mode == null || mode.isBlank() ? "EVERYONE" : mode;
		players = List.copyOf(players == null ? List.of() : players);
		suggestions = List.copyOf(suggestions == null ? List.of() : suggestions);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public record PlayerEntry(UUID uuid, String name, boolean allowed, boolean online) {
		public PlayerEntry {
			// A null or blank name falls back to the uuid's text, so the uuid must be present in
			// that case.
			name = name == null || name.isBlank() ? uuid.toString() : name;
		}
	}
}
