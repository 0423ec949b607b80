// Stand-in for Minecraft: net.minecraft.class_309.
package net.minecraft;

public class class_309 {
	private String clipboard = "";

	/** getClipboard */
	public String method_1460() {
		return clipboard;
	}

	/** setClipboard */
	public void method_1455(String clipboard) {
		this.clipboard = clipboard;
	}
}
