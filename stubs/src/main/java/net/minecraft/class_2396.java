// Stand-in for Minecraft: net.minecraft.class_2396 (ParticleType).
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
	private final boolean alwaysShow;

	protected class_2396(boolean alwaysShow) {
		this.alwaysShow = alwaysShow;
	}

	/** shouldAlwaysSpawn */
	public boolean method_10299() { return alwaysShow; }
}
