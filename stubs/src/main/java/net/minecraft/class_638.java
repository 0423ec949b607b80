// Stand-in for Minecraft: net.minecraft.class_638.
package net.minecraft;

public class class_638 extends class_1937 {
	/** getEntities */
	public Iterable<class_1297> method_18112() { return java.util.List.copyOf(entitiesById.values()); }
	private final class_631 chunkManager = new class_631(this);
	/** getChunkManager */
	public class_631 method_2935() { return chunkManager; }
	/** getPlayers */
	public java.util.List<class_742> method_18456() { java.util.List<class_742> players = new java.util.ArrayList<>(); for (class_1297 entity : entitiesById.values()) if (entity instanceof class_742 player) players.add(player); return players; }
	/**
	 * Disconnecting only sets this flag; Minecraft closes the server connection.
	 */
	private boolean disconnected;
	/** disconnect: leaves the server this world belongs to */
	public void method_8525() { disconnected = true; }
	public boolean isDisconnected() { return disconnected; }
}
