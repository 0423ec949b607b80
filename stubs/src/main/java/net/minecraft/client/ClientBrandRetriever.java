// Stand-in for Minecraft: net.minecraft.client.ClientBrandRetriever.
package net.minecraft.client;

public class ClientBrandRetriever {
	/** The client's brand: "fabric" in a Fabric client ("vanilla" in an unmodded one). */
	public static String getClientModName() {
		return "fabric";
	}
}
