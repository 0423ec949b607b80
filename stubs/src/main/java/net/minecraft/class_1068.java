// Stand-in for Minecraft: net.minecraft.class_1068.
package net.minecraft;

public class class_1068 {

	/** The default skins, chosen by the player's UUID. */
	private static final String[] DEFAULT_SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

	/** getSkinTextures: the default skin of the UUID. */
	public static class_8685 method_4648(java.util.UUID uuid) {
		String name = DEFAULT_SKINS[Math.floorMod(uuid.hashCode(), DEFAULT_SKINS.length)];
		return new class_8685(class_2960.method_60656("textures/entity/player/wide/" + name + ".png"));
	}
	/** getTexture: Steve's skin. */
	public static class_2960 method_4649() {
		return class_2960.method_60656("textures/entity/player/wide/steve.png");
	}
}
