// Stand-in for Minecraft: net.minecraft.class_8685.
package net.minecraft;

public class class_8685 {

	/** texture */
	private final class_2960 texture;

	public class_8685(class_2960 texture) {
		this.texture = texture;
	}

	/** texture */
	public class_2960 comp_1626() {
		return texture;
	}
}
