// Stand-in for Minecraft: net.minecraft.class_5944 (ShaderProgram).
package net.minecraft;

public class class_5944 {
	private final String name;

	public class_5944(String name) {
		this.name = name;
	}

	/** getName */
	public String method_35787() {
		return name;
	}
}
