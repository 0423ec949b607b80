// Stand-in for Fabric Loader: net.fabricmc.loader.api.metadata.ContactInformation (a mod's contact links).
package net.fabricmc.loader.api.metadata;

import java.util.Map;

public class ContactInformation {
	private final Map<String, String> contacts;

	public ContactInformation(Map<String, String> contacts) {
		this.contacts = Map.copyOf(contacts);
	}

	public Map<String, String> asMap() { return contacts; }
}
