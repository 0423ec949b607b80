// Stand-in for Minecraft: net.minecraft.class_1146 (WeightedSoundSet): the sounds known under one id.
package net.minecraft;

public class class_1146 {
	private final class_2960 id;

	public class_1146(class_2960 id) {
		this.id = id;
	}

	/** getId */
	public class_2960 method_4882() {
		return id;
	}
}
