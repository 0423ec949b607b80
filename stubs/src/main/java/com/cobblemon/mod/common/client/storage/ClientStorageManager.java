// Stand-in for Cobblemon: com.cobblemon.mod.common.client.storage.ClientStorageManager.
package com.cobblemon.mod.common.client.storage;

/** The client's copy of the player's storage. */
public class ClientStorageManager {
	private final ClientParty party = new ClientParty();

	public ClientParty getParty() { return party; }
}
