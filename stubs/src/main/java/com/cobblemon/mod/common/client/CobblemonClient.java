// Stand-in for Cobblemon: com.cobblemon.mod.common.client.CobblemonClient.
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.battle.ClientBattle;

public class CobblemonClient {
	public static final CobblemonClient INSTANCE = new CobblemonClient();

	/** The battle the player is in; null outside battles. */
	private ClientBattle battle;

	public ClientBattle getBattle() { return battle; }
	public void setBattle(ClientBattle battle) { this.battle = battle; }
	private final com.cobblemon.mod.common.client.storage.ClientStorageManager storage = new com.cobblemon.mod.common.client.storage.ClientStorageManager();
	public com.cobblemon.mod.common.client.storage.ClientStorageManager getStorage() { return storage; }
}
