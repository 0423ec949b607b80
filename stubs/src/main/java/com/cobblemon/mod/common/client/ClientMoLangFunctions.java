// Stand-in for Cobblemon: com.cobblemon.mod.common.client.ClientMoLangFunctions.
package com.cobblemon.mod.common.client;

public class ClientMoLangFunctions {
}
