// Stand-in for Minecraft: net.minecraft.class_631 (ClientChunkManager).
package net.minecraft;

public class class_631 {
	private final class_638 world;

	public class_631(class_638 world) { this.world = world; }

	/** isChunkLoaded */
	public boolean method_12123(int chunkX, int chunkZ) { return world.method_8393(chunkX, chunkZ); }
}
