// Stand-in for Fabric Loader: net.fabricmc.loader.api.Version (a mod version).
package net.fabricmc.loader.api;

public class Version {
	private final String friendly;

	public Version(String friendly) {
		this.friendly = friendly;
	}

	public String getFriendlyString() { return friendly; }

	@Override
	public String toString() { return friendly; }
}
