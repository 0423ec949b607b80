// Stand-in for Minecraft: net.minecraft.class_642 (ServerInfo).
package net.minecraft;

public class class_642 {
	/** name */
	public String field_3761;
	/** address */
	public String field_3752;

	public class_642(String name, String address) {
		this.field_3761 = name;
		this.field_3752 = address;
	}
}
