// Stand-in for Minecraft: net.minecraft.class_634.
package net.minecraft;

public class class_634 {

	/** The server's player list, by UUID, in the order the players were added. */
	private final java.util.Map<java.util.UUID, class_640> playerListEntries = new java.util.LinkedHashMap<>();

	/** The player list entries (a host adds the players the server lists). */
	public java.util.Map<java.util.UUID, class_640> playerListEntries() {
		return playerListEntries;
	}

	/** getPlayerListEntry(UUID) */
	public class_640 method_2871(java.util.UUID uuid) {
		return playerListEntries.get(uuid);
	}

	/** getPlayerListEntry(String): by profile name. */
	public class_640 method_2874(String name) {
		for (class_640 entry : playerListEntries.values()) {
			if (entry.method_2966().getName().equals(name)) return entry;
		}
		return null;
	}

	/** getListedPlayerListEntries */
	public java.util.Collection<class_640> method_45732() {
		return java.util.Collections.unmodifiableCollection(playerListEntries.values());
	}

	/** getPlayerList */
	public java.util.Collection<class_640> method_2880() {
		return method_45732();
	}

	/** The packets sent to the server, in order. */
	public final java.util.List<class_2596<?>> sentPackets = new java.util.ArrayList<>();

	/** sendPacket */
	public void method_52787(class_2596<?> packet) { sentPackets.add(packet); }
	/** The chat commands sent, without their slash, in order. */
	public final java.util.List<String> sentCommands = new java.util.ArrayList<>();

	/** sendChatCommand */
	public void method_45730(String command) { sentCommands.add(command); }
}
